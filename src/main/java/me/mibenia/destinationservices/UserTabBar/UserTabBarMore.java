/*
 * A fragment for the "more" tab, listing section titles with icons. The titles are built from
 * translations with English fallbacks. titlesArray and imagesArray are parallel lists: the same
 * index gives the title and icon that MoreTabBarAdapter shows, so every add must go to both.
 * Tapping one of the first five rows switches the host to sections 5 to 9. Each time
 * willBeDisplayed runs, it may append transfer and emergency rows from the host's data. A tap on
 * one of those rows opens BrowserView with the matching link. willBeDisplayed also clears the host
 * toolbar's subtitle and navigation icon.
 */
package me.mibenia.destinationservices.UserTabBar;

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

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import me.mibenia.destinationservices.FWLAlert.MibeniaAlertViewDouble;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Menu.MoreTabBarAdapter;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.Viewers.BrowserView;

public class UserTabBarMore extends Fragment {

    private UserTabBar mainActivity;
    private FrameLayout fragmentContainer;
    private MoreTabBarAdapter listViewAdapter;

    /**
     * Each row is one entry in each list at the same index. The adapter is built from both lists.
     */
    private ArrayList<String> titlesArray = new ArrayList<String>();
    private ArrayList<Integer> imagesArray = new ArrayList<Integer>();

    public static UserTabBarMore newInstance(int sectionNumber) {
        UserTabBarMore fragment = new UserTabBarMore();
        Bundle args = new Bundle();
        args.putInt("index", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.tab_bar_more, container, false);

        // The cast assumes the host is a UserTabBar. With no host, the bare layout is returned and
        // listViewAdapter stays null.
        this.mainActivity = (UserTabBar) getActivity();

        if (this.mainActivity==null) {
            return rootView;
        }

        // Each label uses its translation when one exists and otherwise falls back to the fixed
        // uppercase English word.
        String trips = Localize.translate(this.mainActivity, "UserTabBar", "UserTabBar", "item4");
        trips = ( trips != null ? trips : "TRIPS" );

        String events = Localize.translate(this.mainActivity, "UserTabBar", "UserTabBar", "item5");
        events = ( events != null ? events : "EVENTS" );

        String places = Localize.translate(this.mainActivity, "UserTabBar", "UserTabBar", "item6");
        places = ( places != null ? places : "PLACES" );

        String offers = Localize.translate(this.mainActivity, "UserTabBar", "UserTabBar", "item7");
        offers = ( offers != null ? offers : "OFFERS" );

        String transfers = Localize.translate(this.mainActivity, "UserTabBar", "UserTabBar", "item8");
        transfers = ( transfers != null ? transfers : "TRANSFERS" );

        // The lists are fields that outlive a recreated view on the same fragment instance.
        // Clearing them first stops the five fixed rows from being added twice.
        this.titlesArray.clear();
        this.imagesArray.clear();
        this.titlesArray.add(trips);
        this.titlesArray.add(events);
        this.titlesArray.add(places);
        this.titlesArray.add(offers);
        this.titlesArray.add(transfers);

        this.imagesArray.add(R.drawable.bottomtripsmoreicon);
        this.imagesArray.add(R.drawable.bottomeventsmoreicon);
        this.imagesArray.add(R.drawable.bottomplacesmoreicon);
        this.imagesArray.add(R.drawable.bottomoffersmoreicon);
        this.imagesArray.add(R.drawable.transfers_main_icon);

        ListView listView = (ListView) rootView.findViewById(R.id.more_list_view);

        if (getActivity() != null) {

            this.listViewAdapter = new MoreTabBarAdapter(getActivity(), this.titlesArray, this.imagesArray);
            listView.setAdapter(this.listViewAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The intent is built on every tap, but it is only started for positions 5 and
                    // 6.
                    Intent intent = new Intent(mainActivity, BrowserView.class);

                    // Rows 0 to 4 map to host items 5 to 9, which is the position plus five. For
                    // example, row 2 (places) selects item 7.
                    switch (position) {
                        case 0:
                            mainActivity.setSelectedItem(5,false);
                            break;
                        case 1:
                            mainActivity.setSelectedItem(6,false);
                            break;
                        case 2:
                            mainActivity.setSelectedItem(7,false);
                            break;
                        case 3:
                            mainActivity.setSelectedItem(8,false);
                            break;
                        case 4:
                            mainActivity.setSelectedItem(9,false);
                            break;
                        // Rows 5 and 6 exist only after willBeDisplayed has appended the transfer
                        // or emergency entries. Which is which depends on which were added, so the
                        // title is matched instead of the position. If only the emergency entry is
                        // present, it sits at position 5.
                        case 5:
                        case 6:
                            intent.putExtra("subtitle", mainActivity.resortName);

                            // Stored titles are uppercased, and the host names may not be.
                            // equalsIgnoreCase lets them match anyway.
                            if (titlesArray.get(position).equalsIgnoreCase(mainActivity.transfer_section_name)) {
                                intent.putExtra("url", mainActivity.transfer_section_link);
                                intent.putExtra("title", mainActivity.transfer_section_name.toUpperCase());
                            }
                            else if (titlesArray.get(position).equalsIgnoreCase(mainActivity.emergency_section_name)) {
                                intent.putExtra("url", mainActivity.emergency_section_link);
                                intent.putExtra("title", mainActivity.emergency_section_name.toUpperCase());
                            }

                            mainActivity.startActivity(intent);
                            mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                            break;
                    }
                }
            });
            initDemoList(rootView);
        }

        return rootView;
    }

    /**
     * Returns without a host. Both dialog buttons only dismiss the dialog, and the texts come from
     * the host's alertText.
     */
    public void showDialog () {

        if (this.mainActivity==null) {
            return;
        }

        final MibeniaAlertViewDouble dialog = new MibeniaAlertViewDouble(getActivity());
        dialog.showDialog( getActivity(), mainActivity.alertText("title"), mainActivity.alertText("content"), mainActivity.alertText("cancel"), mainActivity.alertText("button"));

        dialog.dialogButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dialog.dismiss();
            }
        });
        dialog.dialogButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dialog.dismiss();
            }
        });

    }

    private void initDemoList(View rootView) {

        // The scroll view kept here is used by refresh and the fade methods.
        fragmentContainer = rootView.findViewById(R.id.scrollView);
    }

    /**
     * Scrolls back to the top over 500 ms through the scrollY property.
     */
    public void refresh() {
        ObjectAnimator anim = ObjectAnimator.ofInt(fragmentContainer, "scrollY", 0);
        anim.setDuration(500).start();
    }

    public void willBeDisplayed() {
        // Fade the current view in.
        if (fragmentContainer != null) {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_in);
            fragmentContainer.startAnimation(fadeInAnimation);
        }
        // Runs even when fragmentContainer is null, and it needs mainActivity to be set.
        this.mainActivity.navigationSubtitle.setVisibility(View.GONE);
        this.mainActivity.navigationSubtitle.setText("");
        this.mainActivity.toolbar.setNavigationIcon(null);

        // listViewAdapter is null if onCreateView returned early, and then no rows are appended.
        if (listViewAdapter!=null) {
            // A row is appended only when the host has both a link and a name. The uppercase-title
            // contains check keeps repeated displays from adding the same row again.
            if (this.mainActivity.transfer_section_link!=null && this.mainActivity.transfer_section_name!=null
                    && !this.titlesArray.contains(this.mainActivity.transfer_section_name.toUpperCase())) {

                this.titlesArray.add(this.mainActivity.transfer_section_name.toUpperCase());
                this.imagesArray.add(R.drawable.bottomtransfermoreicon);
            }

            if (this.mainActivity.emergency_section_link!=null && this.mainActivity.emergency_section_name!=null
                    && !this.titlesArray.contains(this.mainActivity.emergency_section_name.toUpperCase())) {

                this.titlesArray.add(this.mainActivity.emergency_section_name.toUpperCase());
                this.imagesArray.add(R.drawable.bottomemergencymoreicon);
            }
            // Redraws the list so any rows appended above appear.
            listViewAdapter.notifyDataSetChanged();
        }
    }

    public void willBeHidden() {
        // Fade the current view out.
        if (fragmentContainer != null) {
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_out);
            fragmentContainer.startAnimation(fadeOutAnimation);
        }
    }

}
