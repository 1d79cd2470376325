/*
 * Builds a tab page that shows the resort and its country on a coloured header above a scroll
 * view, and can raise a login-required alert about offers. onCreateView reads the resort details
 * from the host activity's launch intent, styles the header and keeps the scroll view in
 * fragmentContainer. refresh, willBeDisplayed and willBeHidden then act on that view, and
 * showDialog puts the stored resort name into its message. The host must be a GuestTabBar, since
 * it is cast to one for its colour and for tab switching.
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

public class GuestTabBarOffersFragment extends Fragment {

    /**
     * Holds the layout's ScrollView; it stays null until onCreateView runs with an activity
     * attached, which the fade methods check for.
     */
    private FrameLayout fragmentContainer;
    /**
     * Set from the host intent's "resort_name" extra in onCreateView and formatted into the alert
     * text by showDialog.
     */
    private String resortName;
    private String resortCountry;

    /**
     * Stores the position under "index" in the fragment arguments, which the framework keeps when
     * it re-creates the fragment.
     */
    public static GuestTabBarOffersFragment newInstance(int position) {
        final GuestTabBarOffersFragment fragment = new GuestTabBarOffersFragment();
        final Bundle args = new Bundle();
        args.putInt("index", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates without attaching, because the fragment manager adds the returned view to the
     * container itself.
     */
    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        final View view = inflater.inflate(
                R.layout.guest_tab_bar_offers,
                container,
                false
        );

        // With no attached activity, the bare layout is returned unstyled and fragmentContainer
        // stays null.
        if (getActivity() != null) {
            final GuestTabBar guestTabBar = (GuestTabBar) getActivity();

            final Typeface weblySleekSemiBold = Typeface.createFromAsset(
                    getActivity().getAssets(),
                    "fonts/weblysleekuisb.ttf"
            );

            final TextView resortNameTop = (TextView) view.findViewById(R.id.resort_name);
            resortNameTop.setTypeface(weblySleekSemiBold);
            // The float overload takes scaled pixels, so 13 follows the user's font size setting.
            resortNameTop.setTextSize(13);
            resortNameTop.setBackgroundColor(guestTabBar.secondary_color);

            // These are the extras of the activity's launch intent. When there are none, both
            // resort fields keep their earlier values, which are null on a fresh fragment.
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
     * Each text starts as an English default and is replaced by its Localize result only when that
     * result is non-null.
     */
    public void showDialog() {
        String noAccountString = "No account";
        String userAlertLogin = "You have to be logged in to have access to all the latest offers in %@";
        String alertButtonCancel = "Cancel";
        String alertButtonTryLogin = "Login";

        // Nothing is shown without an activity, since every lookup and the dialog use it as
        // context.
        if (getActivity() == null) {
            return;
        }

        final String translatedNoAccount = Localize.translate(getActivity(),"GuestViews", "GuestHome", "guestAlertNoAccount");
        if (translatedNoAccount != null) {
            noAccountString = translatedNoAccount;
        }

        final String translatedUserAlert = Localize.translate(getActivity(), "GuestViews", "GuestTabBarOffers", "alert_content");
        if (translatedUserAlert != null) {
            userAlertLogin = translatedUserAlert;
        }
        // This runs after translation so that both the default and a translated text turn "%@"
        // into Java's "%s". For example, "...offers in %@" with resortName "Lakeside" becomes
        // "...offers in Lakeside", while a null resortName prints "null".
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
        // Closes the dialog first, then switches the host GuestTabBar to item 4; the activity
        // check covers a click that arrives after the fragment was detached.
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
                // If a LoginScreen is already in the task, the activities above it are finished
                // and it is brought forward instead of a new one being stacked.
                loginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginScreen);

                if (getActivity() != null) {
                    // Called right after startActivity so it applies to that launch: the login
                    // screen enters with the nothing animation and the current screen leaves with
                    // slide_out.
                    getActivity().overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                }
            }
        });
    }

    private void initDemoList(View view) {

        // The ScrollView fits the FrameLayout field because ScrollView extends FrameLayout.
        fragmentContainer = (ScrollView) view.findViewById(R.id.scrollView);

    }

    /**
     * Animates scrollY from its current value to 0 over 500 ms; given one value, ObjectAnimator
     * reads the start through getScrollY. fragmentContainer must already be set by onCreateView.
     */
    public void refresh() {
        ObjectAnimator.ofInt(
               fragmentContainer,
               "scrollY",
               new int[]{0}
        ).setDuration(500).start();
    }

    /**
     * Loads the fade-in on every call and runs it on the scroll view; before the view exists this
     * does nothing.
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
