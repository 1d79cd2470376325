/*
 * Builds the More tab of the GuestTabBar host: a list of localized section titles with icons.
 * Tapping an entry either switches the host to another section or opens a browser screen.
 * titlesArray and imagesArray are parallel lists handed to MoreTabBarAdapter. onCreateView adds
 * five fixed entries, and willBeDisplayed appends transfer and emergency entries once the host
 * holds their names and links. The click handler, showDialog and willBeDisplayed all rely on the
 * host reference cached in onCreateView.
 */
package me.mibenia.destinationservices.GuestViews.GuestTabBar;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import me.mibenia.destinationservices.FWLAlert.MibeniaAlertViewDouble;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Menu.MoreTabBarAdapter;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.Viewers.BrowserView;

public class GuestTabBarMoreFragment extends Fragment
{
    /**
     * Arguments key for the tab position stored by newInstance.
     */
    private static final String ARG_POSITION = "index";

    private FrameLayout fragmentContainer;

    private MoreTabBarAdapter listViewAdapter;

    /**
     * Parallel to imagesArray: the title at index i is shown with the icon at index i, so every
     * append must add to both lists.
     */
    private ArrayList<String> titlesArray = new ArrayList<>();
    private ArrayList<Integer> imagesArray = new ArrayList<>();

    /**
     * Cached host, set in onCreateView; it is null before that or when no activity was attached.
     */
    private GuestTabBar mainActivity;

    /**
     * Wraps the position in an arguments bundle that the framework restores on re-creation.
     */
    public static GuestTabBarMoreFragment newInstance(int position)
    {
        GuestTabBarMoreFragment fragment = new GuestTabBarMoreFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public no-argument constructor the framework needs to re-create the fragment.
     */
    public GuestTabBarMoreFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.tab_bar_more, container, false);

        // The host must be a GuestTabBar; if none is attached, the bare layout is returned and no
        // list is built.
        this.mainActivity = (GuestTabBar) getActivity();

        if(mainActivity == null){return rootView;}

        // Each label uses its translation when present and an English fallback otherwise. item8 is
        // looked up in the UserTabBar table rather than the guest one.
        String item4 = Localize.translate(mainActivity, "GuestViews", "GuestTabBar", "item4");
        if (item4 == null)
            item4 = "TRIPS";

        String item5 = Localize.translate(mainActivity, "GuestViews", "GuestTabBar", "item5");
        if (item5 == null)
            item5 = "EVENTS";

        String item6 = Localize.translate(mainActivity, "GuestViews", "GuestTabBar", "item6");
        if (item6 == null)
            item6 = "PLACES";

        String item7 = Localize.translate(mainActivity, "GuestViews", "GuestTabBar", "item7");
        if (item7 == null)
            item7 = "OFFERS";

        String item8 = Localize.translate(mainActivity, "UserTabBar", "UserTabBar", "item8");
        if (item8 == null)
            item8 = "TRANSFERS";

        // These five fixed entries take positions 0 to 4, which the first cases of the click
        // switch rely on.
        titlesArray.add(item4);
        titlesArray.add(item5);
        titlesArray.add(item6);
        titlesArray.add(item7);
        titlesArray.add(item8);

        // Icons are added in the same order as the titles so each index pairs a title with its
        // icon.
        imagesArray.add(R.drawable.bottomtripsmoreicon);
        imagesArray.add(R.drawable.bottomeventsmoreicon);
        imagesArray.add(R.drawable.bottomplacesmoreicon);
        imagesArray.add(R.drawable.bottomoffersmoreicon);
        imagesArray.add(R.drawable.transfers_main_icon);

        ListView listView = rootView.findViewById(R.id.more_list_view);

        if(getActivity() != null)
        {
            // The adapter receives both parallel lists and renders one row per title.
            listViewAdapter = new MoreTabBarAdapter(getActivity(), titlesArray, imagesArray);
            listView.setAdapter(listViewAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The Intent is built on every click but started only for positions 5 and 6.
                    Intent intent = new Intent(mainActivity, BrowserView.class);

                    switch(position)
                    {
                        // Positions 0 to 4 select host items 5 to 9; for example, tapping position
                        // 2 (PLACES) selects item 7.
                        case 0:
                            mainActivity.setSelectedItem(5, false);
                            break;
                        case 1:
                            mainActivity.setSelectedItem(6, false);
                            break;
                        case 2:
                            mainActivity.setSelectedItem(7, false);
                            break;
                        case 3:
                            mainActivity.setSelectedItem(8, false);
                            break;
                        case 4:
                            mainActivity.setSelectedItem(9, false);
                            break;
                        // These positions exist only after willBeDisplayed appends rows. Transfer
                        // is appended first, so when both are present it sits at 5 and emergency
                        // at 6, and a lone emergency row sits at 5.
                        case 5:
                        case 6:
                            intent.putExtra("subtitle", mainActivity.resortName);

                            // Row titles were stored upper-cased, so they are compared ignoring
                            // case to pick the link and title. If neither name matches,
                            // BrowserView receives only the subtitle.
                            if(titlesArray.get(position).equalsIgnoreCase(mainActivity.transfer_section_name))
                            {
                                intent.putExtra("url", mainActivity.transfer_section_link);
                                intent.putExtra("title", mainActivity.transfer_section_name.toUpperCase());
                            }
                            else if(titlesArray.get(position).equalsIgnoreCase(mainActivity.emergency_section_name))
                            {
                                intent.putExtra("url", mainActivity.emergency_section_link);
                                intent.putExtra("title", mainActivity.emergency_section_name.toUpperCase());
                            }

                            mainActivity.startActivity(intent);
                            // The new screen slides in while the current one stays put.
                            mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            break;
                    }
                }
            });

            initDemoList(rootView);
        }

        return rootView;
    }

    public void showDialog()
    {
        // The host cached by onCreateView supplies the dialog texts, so nothing is shown without
        // it.
        if(mainActivity == null){return;}

        String alert_button_cancel = Localize.translate(mainActivity, "alert", "alert_button_cancel", null);
        if (alert_button_cancel == null)
            alert_button_cancel = "Ok";

        final MibeniaAlertViewDouble alertDouble = new MibeniaAlertViewDouble(getActivity());
        // Title, content and right-hand button text come from the host's getAlertText. Both buttons only
        // close the dialog.
        alertDouble.showDialog(getActivity(), mainActivity.getAlertText("title"), mainActivity.getAlertText("content"), alert_button_cancel, mainActivity.getAlertText("button"));

        alertDouble.dialogButton1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDouble.dialog.dismiss();
            }
        });

        alertDouble.dialogButton2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDouble.dialog.dismiss();
            }
        });
    }

    private void initDemoList(View rootView)
    {
        fragmentContainer = rootView.findViewById(R.id.scrollView);
    }

    public void refresh()
    {
        // Scrolls the container to the top over 500 ms, which needs fragmentContainer set during
        // onCreateView.
        ObjectAnimator.ofInt(fragmentContainer, "scrollY", 0).setDuration(500).start();
    }

    // visible to user not only on/off screen animations
    public void willBeDisplayed()
    {
        // Skips the fade when the view does not exist yet.
        if(fragmentContainer != null){
            // Fade in
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_in);
            fragmentContainer.startAnimation(fadeIn);
        }

        // listViewAdapter stays null until onCreateView has built the list, so nothing is appended
        // before that.
        if(listViewAdapter != null)
        {
            // A row is added only when the host has both a link and a name. The contains check on
            // the upper-cased name stops repeated displays from appending the same row twice.
            if(mainActivity.transfer_section_link != null && mainActivity.transfer_section_name != null && !titlesArray.contains(mainActivity.transfer_section_name.toUpperCase()))
            {
                titlesArray.add(mainActivity.transfer_section_name.toUpperCase());
                // The icon is appended together with the title to keep the two lists aligned.
                imagesArray.add(R.drawable.bottomtransfermoreicon);
            }

            // Same rule as the transfer row, applied after it, so emergency follows transfer when
            // both exist.
            if(mainActivity.emergency_section_link != null && mainActivity.emergency_section_name != null && !titlesArray.contains(mainActivity.emergency_section_name.toUpperCase()))
            {
                titlesArray.add(mainActivity.emergency_section_name.toUpperCase());
                imagesArray.add(R.drawable.bottomemergencymoreicon);
            }

            // Tells the ListView the data changed so appended rows are drawn.
            listViewAdapter.notifyDataSetChanged();
        }
    }

    public void willBeHidden()
    {
        // Guards the fade-out against a call made before the view exists.
        if(fragmentContainer != null){
            // Fade out
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_out);
            fragmentContainer.startAnimation(fadeOut);
        }
    }
}
