/*
 * Shows the chat tab of the GuestTabBar host: a header bar tinted with the host's secondary color
 * shows the resort name and country above a container view. onCreateView reads both names from the
 * host activity's Intent extras, and showDialog reuses the name, so it needs onCreateView to have
 * run first. The host drives the fragment through refresh, willBeDisplayed and willBeHidden, which
 * work on the container found during view creation. showDialog shows a login prompt whose cancel
 * button returns the bottom navigation to its first item.
 */
package me.mibenia.destinationservices.GuestViews.GuestTabBar;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import me.mibenia.destinationservices.FWLAlert.MibeniaAlertViewDouble;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Login.LoginScreen;
import me.mibenia.destinationservices.R;

public class GuestTabBarChatFragment extends Fragment
{

    /**
     * Arguments key under which newInstance stores the tab position.
     */
    private static final String ARG_POSITION = "index";

    private FrameLayout fragmentContainer;

    private String resortName;
    private String resortCountry;

    /**
     * Stores the position in the arguments bundle, which the framework keeps when it re-creates
     * the fragment.
     */
    public static GuestTabBarChatFragment newInstance(int position)
    {
        GuestTabBarChatFragment fragment = new GuestTabBarChatFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them after
     * configuration or process changes.
     */
    public GuestTabBarChatFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.guest_tab_bar_chat, container, false);

        if(getActivity() != null)
        {
            // The host must be a GuestTabBar, because its secondary_color field tints the header.
            GuestTabBar mainActivity = (GuestTabBar) getActivity();

            // NAV TITLE
            Typeface SEMIBOLD = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weblysleekuisb.ttf");
            TextView resort_name = rootView.findViewById(R.id.resort_name);
            resort_name.setTypeface(SEMIBOLD);
            resort_name.setTextSize(13);
            resort_name.setBackgroundColor(mainActivity.secondary_color);

            // Without extras, both fields stay null and are passed to the format resource as null.
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null)
            {
                resortName = extras.getString("resort_name");
                resortCountry = extras.getString("country_name");
            }

            // The resort name fills the first argument of the resort_name_concatenation format and
            // the country the second.
            resort_name.setText(getString(R.string.resort_name_concatenation, resortName, resortCountry));

            initDemoList(rootView);
        }

        return rootView;
    }

    public void showDialog()
    {
        // Returns without showing anything when detached, since every lookup and the dialog need
        // the activity.
        if(getActivity() == null){return;}

        String title = Localize.translate(getActivity(), "GuestViews", "GuestHome", "guestAlertNoAccount");
        if (title == null)
            title = "No account";

        String content = Localize.translate(getActivity(), "GuestViews", "GuestTabBarChat", "alert_content");
        if (content == null)
            content = "You have to be logged in to have access to use the chat from %@";
        // Localized texts use the %@ placeholder, so converting it to %s lets String.format insert
        // the resort name. For example, "...chat from %@" becomes "...chat from %s".
        content = content.replace("%@", "%s");

        String alert_button_cancel = Localize.translate(getActivity(), "alert", "alert_button_cancel", null);
        if (alert_button_cancel == null)
            alert_button_cancel = "Cancel";

        String alert_button_login = Localize.translate(getActivity(), "alert", "alert_button_login", null);
        if (alert_button_login == null)
            alert_button_login = "Login";

        final MibeniaAlertViewDouble alertDouble = new MibeniaAlertViewDouble(getActivity());
        // Locale.US keeps the formatting independent of the device locale. The cancel text goes on
        // the first button and the login text on the second.
        alertDouble.showDialog(getActivity(), title, String.format(Locale.US, content, this.resortName), alert_button_cancel, alert_button_login);

        alertDouble.dialogButton1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDouble.dialog.dismiss();
                if(getActivity() != null)
                {
                    GuestTabBar mainActivity = (GuestTabBar) getActivity();
                    // Cancelling moves the host's bottom navigation to its first item.
                    mainActivity.bottomNavigation.setCurrentItem(0);
                }
            }
        });

        alertDouble.dialogButton2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDouble.dialog.dismiss();
                Intent intent = new Intent(getActivity(), LoginScreen.class);
                // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing LoginScreen in
                // the task instead of stacking a new one on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                if(getActivity() != null)
                {
                    // Replaces the default transition so the outgoing screen uses the slide_out
                    // animation.
                    getActivity().overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                }
            }
        });

    }

    private void initDemoList(View rootView)
    {
        // The view with id scrollView is held as a FrameLayout, and refresh and the fade methods
        // act on it.
        fragmentContainer = rootView.findViewById(R.id.scrollView);
    }

    public void refresh()
    {
        // Animates the container's scrollY property to 0 over 500 ms, which needs
        // fragmentContainer to have been set during onCreateView.
        ObjectAnimator.ofInt(fragmentContainer, "scrollY", 0).setDuration(500).start();
    }

    // visible to user not only on/off screen animations
    public void willBeDisplayed()
    {
        // The null check skips the fade when the host calls this before the view has been created.
        if(fragmentContainer != null){
            // Fade in
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_in);
            fragmentContainer.startAnimation(fadeIn);
        }
    }

    public void willBeHidden()
    {
        if(fragmentContainer != null){
            // Fade out
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_out);
            fragmentContainer.startAnimation(fadeOut);
        }
    }
}
