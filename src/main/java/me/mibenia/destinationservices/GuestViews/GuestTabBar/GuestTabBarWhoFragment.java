/*
 * Shows the tab with the resort's name and country, read from the host activity's intent extras
 * and styled with an asset font and the host's secondary colour. It must be hosted by GuestTabBar,
 * because it casts the activity to that type. showDialog tells a guest they need an account and
 * offers either to return to the first tab or to open the login screen. refresh, willBeDisplayed
 * and willBeHidden animate the scroll view captured in onCreateView, so they only act after a view
 * has been created.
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

public class GuestTabBarWhoFragment extends Fragment {

    /**
     * Holds the ScrollView found in onCreateView; it stays null if the fragment had no activity
     * then.
     */
    private FrameLayout fragmentContainer;
    /**
     * Filled from the "resort_name" extra and reused by showDialog as the placeholder value.
     */
    private String resortName;
    private String resortCountry;

    /**
     * Stores the tab position under "index" in the arguments; nothing in this class reads it back.
     */
    public static GuestTabBarWhoFragment newInstance(int position) {
        GuestTabBarWhoFragment f = new GuestTabBarWhoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", position);
        f.setArguments(bundle);

        return f;
    }

    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.guest_tab_bar_who, container, false);

        // Without an activity the plain inflated view is returned unstyled and fragmentContainer
        // stays null.
        if (getActivity() != null) {

            GuestTabBar activity = (GuestTabBar) getActivity();

            String fontPath = "fonts/weblysleekuisb.ttf";
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),fontPath);

            TextView resortTitle = (TextView) rootView.findViewById(R.id.resort_name);
            resortTitle.setTypeface(tf);
            resortTitle.setTextSize(13);         resortTitle.setBackgroundColor(activity.secondary_color);
            Bundle extras = getActivity().getIntent().getExtras();
            // With no extras, name and country stay null, and the formatted title prints them as
            // "null".
            if (extras != null) {
                resortName = extras.getString("resort_name");
                resortCountry = extras.getString("country_name");
            }

            resortTitle.setText(getString(R.string.resort_name_concatenation, resortName, resortCountry));

            initDemoList(rootView);
        }
        return rootView;
    }

    public void showDialog(){

        if (getActivity() == null) { return; }

        // Each translation falls back to a built-in English text when the lookup returns null.
        String alert_title = Localize.translate(getActivity(),"GuestViews", "GuestHome", "guestAlertNoAccount");
        if (alert_title == null) { alert_title = "No account";}

        String alert_content = Localize.translate(getActivity(),"GuestViews", "GuestTabBarWhosGoing", "alert_content");
        if (alert_content == null) { alert_content = "You have to be logged in to see who else is going in %@";}
        // Turns the "%@" placeholder into "%s" so String.format can fill it, e.g. "going in %@"
        // becomes "going in %s" and then "going in " plus resortName.
        alert_content = alert_content.replace("%@", "%s");

        String alert_cancel = Localize.translate(getActivity(),"alert", "alert_button_cancel", null);
        if (alert_cancel == null) { alert_cancel = "Cancel";}

        String alert_login = Localize.translate(getActivity(),"alert", "alert_button_login", null);
        if (alert_login == null) { alert_login = "Login";}


        final MibeniaAlertViewDouble alertDouble = new MibeniaAlertViewDouble(getActivity());
        alertDouble.showDialog(getActivity(), alert_title,String.format(Locale.US, alert_content, resortName),alert_cancel,alert_login);

        // The first (cancel) button closes the alert and switches the bottom navigation back to
        // item 0.
        alertDouble.dialogButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDouble.dialog.dismiss();
                if (getActivity() != null) {
                    GuestTabBar guestTabBar = ((GuestTabBar) getActivity());
                    guestTabBar.bottomNavigation.setCurrentItem(0);
                }
            }
        });


        // The second (login) button closes the alert and starts LoginScreen, clearing activities
        // above it in the task.
        alertDouble.dialogButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDouble.dialog.dismiss();
                Intent i = new Intent(getActivity(), LoginScreen.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Clear activities above the login screen
                startActivity(i); // Go to Login Screen
                // The custom exit transition needs the activity, which may already be gone.
                if (getActivity() != null) {
                    getActivity().overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                }
            }
        });



    }

    private void initDemoList(View view) {
        // ScrollView extends FrameLayout, so it fits the field's declared type.
        fragmentContainer = (ScrollView) view.findViewById(R.id.scrollView);
    }

    /**
     * Animates the "scrollY" property from its current value to 0 over 500 ms.
     */
    public void refresh() {
        // Scroll the content back to the top
        ObjectAnimator anim = ObjectAnimator.ofInt(fragmentContainer, "scrollY", 0);
        anim.setDuration(500).start();
    }

    public void willBeDisplayed() {
        // Fade the content in
        if (fragmentContainer != null) {
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_in);
            fragmentContainer.startAnimation(fadeIn);
        }
    }

    /**
     * Fades the content out with the matching animation, doing nothing if the view was never
     * created.
     */
    public void willBeHidden() {
        if (fragmentContainer != null) {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_out);
            fragmentContainer.startAnimation(fadeOut);
        }
    }

}
