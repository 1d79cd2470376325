/*
 * Builds a tab page that shows the resort and its country on a coloured header above a scroll
 * view, and can raise a login-required alert about transfers. onCreateView reads the resort
 * details from the host intent, styles the header and keeps the scroll view. The public methods
 * then scroll or fade that view, and showDialog formats the kept resort name into its message. A
 * GuestTabBar host is required, because it is cast to one for its colour and for tab switching.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Locale;

import me.mibenia.destinationservices.FWLAlert.MibeniaAlertViewDouble;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Login.LoginScreen;
import me.mibenia.destinationservices.R;

public class GuestTabBarTransfersFragment extends Fragment {

    /**
     * The layout's ScrollView, or null until onCreateView runs with an activity; the fade methods
     * test for that.
     */
    private FrameLayout fragmentContainer;
    /**
     * Comes from the "resort_name" extra and is substituted into the alert message by showDialog.
     */
    private String resortName;
    private String resortCountry;

    /**
     * Saves the position as "index" in the arguments bundle, which the framework restores when it
     * re-creates the fragment.
     */
    public static GuestTabBarTransfersFragment newInstance(int position) {
        final GuestTabBarTransfersFragment fragment = new GuestTabBarTransfersFragment();
        final Bundle args = new Bundle();
        args.putInt("index", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The fragment manager attaches the returned view, so inflate must not attach it.
     */
    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        final View view = inflater.inflate(
                R.layout.guest_tab_bar_trips,
                container,
                false
        );

        // When detached, the layout comes back unstyled and the scroll view is not recorded.
        if (getActivity() != null) {
            final GuestTabBar guestTabBar = (GuestTabBar) getActivity();

            final Typeface weblySleekSemiBold = Typeface.createFromAsset(
                    getActivity().getAssets(),
                    "fonts/weblysleekuisb.ttf"
            );

            final TextView resortNameTop = (TextView) view.findViewById(R.id.resort_name);
            resortNameTop.setTypeface(weblySleekSemiBold);
            // The single-argument setter uses scaled pixels, so 13 scales with the system font
            // size.
            resortNameTop.setTextSize(13);
            resortNameTop.setBackgroundColor(guestTabBar.secondary_color);

            // When the launch intent has no extras, both resort fields keep their previous values,
            // which are null on first creation.
            final Bundle resortInformation = getActivity().getIntent().getExtras();
            if (resortInformation != null) {
                resortName = resortInformation.getString("resort_name");
                resortCountry = resortInformation.getString("country_name");
            }

            resortNameTop.setText(
                    getString(R.string.resort_name_concatenation, resortName, resortCountry)
            );

            initDemoList(view);

        }

        return view;
    }

    /**
     * Starts from English defaults and swaps in each Localize result that is non-null, then shows
     * the alert and wires both buttons.
     */
    public void showDialog() {
        String noAccountString = "No account";
        String userAlertLogin = "You have to be logged in to view the transfers in %@";
        String alertButtonCancel = "Cancel";
        String alertButtonTryLogin = "Login";

        // Returns before any lookup, since Localize and the dialog both need the activity.
        if (getActivity() == null) {
            return;
        }

        final String translatedNoAccount = Localize.translate(getActivity(),"GuestViews", "GuestHome", "guestAlertNoAccount");
        if (translatedNoAccount != null) {
            noAccountString = translatedNoAccount;
        }

        final String translatedUserAlert = Localize.translate(getActivity(), "GuestViews", "GuestTabBarTransfers", "alert_content");
        if (translatedUserAlert != null) {
            userAlertLogin = translatedUserAlert;
        }
        // The swap happens after translation so "%@" becomes "%s" in whichever text was chosen.
        // For example, "...view the transfers in %@" with resortName "Lakeside" yields "...view
        // the transfers in Lakeside".
        userAlertLogin = userAlertLogin.replace("%@", "%s");

        final String translatedCancel = Localize.translate(getActivity(), "alert", "alert_button_cancel", null);
        if (translatedCancel != null) {
            alertButtonCancel = translatedCancel;
        }

        final String translatedLogin = Localize.translate(getActivity(), "alert", "alert_button_login", null);
        if (translatedLogin != null) {
            alertButtonTryLogin = translatedLogin;
        }

        final MibeniaAlertViewDouble alertViewDouble = new MibeniaAlertViewDouble(getActivity());
        alertViewDouble.showDialog(
                getActivity(),
                noAccountString,
                String.format(
                        Locale.US,
                        userAlertLogin,
                        resortName
                ),
                alertButtonCancel,
                alertButtonTryLogin
        );
        // Dismisses first, then moves the host tab bar to item 4 if the fragment is still
        // attached.
        alertViewDouble.dialogButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertViewDouble.dialog.dismiss();

                if (getActivity() != null) {
                    ((GuestTabBar) getActivity()).setSelectedItem(4, false);
                }
            }
        });

        alertViewDouble.dialogButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertViewDouble.dialog.dismiss();

                final Intent loginScreen = new Intent(getActivity(), LoginScreen.class);
                // An existing LoginScreen in the task is brought to the front and the activities
                // above it are finished.
                loginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginScreen);

                if (getActivity() != null) {
                    // Must follow startActivity to affect this launch: the login screen enters
                    // with nothing and the current screen leaves with slide_out.
                    getActivity().overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                }
            }
        });
    }

    private void initDemoList(View view) {

        // A ScrollView can be stored in the FrameLayout field because it extends FrameLayout.
        fragmentContainer = (ScrollView) view.findViewById(R.id.scrollView);

    }

    /**
     * Animates scrollY to 0 over 500 ms, with the start value taken from getScrollY because only
     * the end value is given. This requires onCreateView to have set fragmentContainer.
     */
    public void refresh() {
        ObjectAnimator.ofInt(
               fragmentContainer,
               "scrollY",
               new int[]{0}
        ).setDuration(500).start();
    }

    /**
     * Starts a freshly loaded fade-in on the scroll view, or does nothing if the view was never
     * created.
     */
    public void willBeDisplayed() {
        if (fragmentContainer != null) {
            final Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_in);

            fragmentContainer.startAnimation(fadeIn);
        }
    }

    public void willBeHidden() {
        if (fragmentContainer != null) {
            final Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_out);

            fragmentContainer.startAnimation(fadeOut);
        }
    }
}
