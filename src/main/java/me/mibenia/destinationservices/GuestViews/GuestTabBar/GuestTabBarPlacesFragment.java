/*
 * Builds a tab page that shows the resort and its country on a coloured header above a scroll
 * view, and can raise a login-required alert about places. onCreateView takes the resort details
 * from the host activity's intent extras, styles the header and remembers the scroll view. The
 * public methods refresh, willBeDisplayed and willBeHidden animate that remembered view, and
 * showDialog reuses the stored resort name. All of them depend on onCreateView having run while
 * attached to a GuestTabBar, which is cast to that type for its secondary colour and its
 * setSelectedItem call.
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

public class GuestTabBarPlacesFragment extends Fragment {

    /**
     * Holds the ScrollView found in onCreateView; it is null before that or when no activity was
     * attached, and willBeDisplayed and willBeHidden skip their work in that case.
     */
    private FrameLayout fragmentContainer;
    /**
     * Read from the "resort_name" intent extra; it fills the %s placeholder in the alert message.
     */
    private String resortName;
    private String resortCountry;

    /**
     * Puts the position into the arguments bundle under "index"; arguments survive re-creation of
     * the fragment by the framework.
     */
    public static GuestTabBarPlacesFragment newInstance(int position) {
        final GuestTabBarPlacesFragment fragment = new GuestTabBarPlacesFragment();
        final Bundle args = new Bundle();
        args.putInt("index", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passing false for attachToRoot leaves adding the view to the fragment manager, which expects
     * the view to be unattached.
     */
    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        final View view = inflater.inflate(
                R.layout.guest_tab_bar_places,
                container,
                false
        );

        // Skipping this block when detached returns the plain layout and leaves fragmentContainer
        // null, so the fade methods then do nothing.
        if (getActivity() != null) {
            final GuestTabBar guestTabBar = (GuestTabBar) getActivity();

            final Typeface weblySleekSemiBold = Typeface.createFromAsset(
                    getActivity().getAssets(),
                    "fonts/weblysleekuisb.ttf"
            );

            final TextView resortNameTop = (TextView) view.findViewById(R.id.resort_name);
            resortNameTop.setTypeface(weblySleekSemiBold);
            // Sizes in scaled pixels, the unit of the single-argument setTextSize.
            resortNameTop.setTextSize(13);
            resortNameTop.setBackgroundColor(guestTabBar.secondary_color);

            // The host's launch intent supplies the resort and country. If it carries no extras,
            // the fields are not assigned and remain null for a new fragment.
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
     * Gathers four texts, each an English default overridden by a non-null Localize result. It
     * then shows a two-button alert and attaches a handler to each button.
     */
    public void showDialog() {
        String noAccountString = "No account";
        String userAlertLogin = "You have to be logged in to have access to all the latest places in %@";
        String alertButtonCancel = "Cancel";
        String alertButtonTryLogin = "Login";

        // The early return keeps every Localize call and the dialog from running without a
        // context.
        if (getActivity() == null) {
            return;
        }

        final String translatedNoAccount = Localize.translate(
                getActivity(),
                "GuestViews",
                "GuestHome",
                "guestAlertNoAccount"
        );
        if (translatedNoAccount != null) {
            noAccountString = translatedNoAccount;
        }

        final String translatedUserAlert = Localize.translate(
                getActivity(),
                "GuestViews",
                "GuestTabBarPlaces",
                "alert_content"
        );
        if (translatedUserAlert != null) {
            userAlertLogin = translatedUserAlert;
        }
        // Applied after the translation choice, so "%@" becomes "%s" in either source and
        // String.format can fill it. For example, "...latest places in %@" with resortName
        // "Lakeside" gives "...latest places in Lakeside".
        userAlertLogin = userAlertLogin.replace("%@", "%s");

        final String translatedCancel = Localize.translate(
                getActivity(),
                "alert",
                "alert_button_cancel",
                null
        );
        if (translatedCancel != null) {
            alertButtonCancel = translatedCancel;
        }

        final String translatedLogin = Localize.translate(
                getActivity(),
                "alert",
                "alert_button_login",
                null
        );
        if (translatedLogin != null) {
            alertButtonTryLogin = translatedLogin;
        }

        final MibeniaAlertViewDouble alertViewDouble = new MibeniaAlertViewDouble(
                getActivity()
        );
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
        // Dismisses the alert and then asks the host tab bar to select item 4, guarded in case the
        // fragment has been detached meanwhile.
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

                final Intent loginScreen = new Intent(
                        getActivity(),
                        LoginScreen.class
                );
                // With CLEAR_TOP, an existing LoginScreen in the task is reused and everything
                // above it is closed.
                loginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginScreen);

                if (getActivity() != null) {
                    // Overrides the transition of the startActivity just made: nothing for the
                    // incoming screen and slide_out for the outgoing one.
                    getActivity().overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                }
            }
        });
    }

    private void initDemoList(View view) {

        // Casting to ScrollView and storing the result as a FrameLayout works because ScrollView
        // is a FrameLayout subclass.
        fragmentContainer = (ScrollView) view.findViewById(R.id.scrollView);

    }

    /**
     * Scrolls smoothly back to the top over 500 ms. The single target value 0 makes ObjectAnimator
     * take the starting offset from getScrollY. This needs fragmentContainer set by onCreateView.
     */
    public void refresh() {
        ObjectAnimator.ofInt(
               fragmentContainer,
               "scrollY",
               new int[]{0}
        ).setDuration(500).start();
    }

    /**
     * Runs the fade-in view animation on the scroll view and does nothing before the view is
     * created.
     */
    public void willBeDisplayed() {
        if (fragmentContainer != null) {
            final Animation fadeIn = AnimationUtils.loadAnimation(
                    getActivity(),
                    R.anim.mibenia_fade_in
            );

            fragmentContainer.startAnimation(fadeIn);
        }
    }

    /**
     * Runs the fade-out in the same way; the animation resource is loaded anew on each call.
     */
    public void willBeHidden() {
        if (fragmentContainer != null) {
            final Animation fadeOut = AnimationUtils.loadAnimation(
                    getActivity(),
                    R.anim.mibenia_fade_out
            );

            fragmentContainer.startAnimation(fadeOut);
        }
    }
}
