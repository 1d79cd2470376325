/*
 * Shows a resort's activity feed to a guest without an account, inside the GuestTabBar host
 * activity, with prompts to create an account or to see who else is going. onViewCreated styles
 * and localizes the views and places the RecyclerView inside an outer scroll container. When that
 * container reaches its bottom, the fragment asks the activity for the next page. didFinishLoading
 * takes a page of JSON and passes non-empty pages to the ParseResultArray background task. That
 * task appends the parsed items to the current fragment's list and calls updateFeedsList, which
 * refreshes the adapter and, after the next layout, advances the page counter and re-arms the
 * bottom-reached latch.
 */
package me.mibenia.destinationservices.GuestViews.GuestTabBar;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.FWLAlert.MibeniaAlertViewDouble;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.Helpers.VerticalSpaceItemDecoration;
import me.mibenia.destinationservices.Login.LoginScreen;
import me.mibenia.destinationservices.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuestTabBarActivityFragment extends Fragment {

    /**
     * Host activity, set in onViewCreated. The fragment reads the secondary color, the tablet flag
     * and the paging state from it and calls it to load pages.
     */
    private GuestTabBar mainActivity;
    public List<GuestTabBarActivityFeedItem> guestTabBarActivityFeedsList;
    public GuestTabBarActivityRecyclerViewAdapter guestTabBarActivityAdapter;
    public RecyclerView guestTabBarActivityResultsView;
    private ScrollViewListener scrollView;
    public CircularProgressView guestTabBarActivitySpinner;
    private FrameLayout fragmentContainer;
    /**
     * Latch that is true while a page request is in flight. The bottom-reached callback sets it,
     * and the one-shot layout listener in updateFeedsList clears it.
     */
    public boolean guestTabBarActivityReached = false;
    /**
     * Read from the activity's intent extras; both stay null when the activity was started without
     * extras.
     */
    private String resortName, resortCountry;
    private CardView whoElseContainer;
    private TextView justAhint;

    /**
     * The index is kept in the fragment arguments, which Android restores when it recreates the
     * fragment.
     */
    public static GuestTabBarActivityFragment newInstance(int index) {
        GuestTabBarActivityFragment f = new GuestTabBarActivityFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guest_tab_bar_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // When the fragment is not attached to an activity, all setup is skipped and the fields
        // stay null.
        if (getActivity() != null) {
            Typeface SLEEKB = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weblysleekuisb.ttf");
            Typeface SLEEKL = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weblysleekuisl.ttf");

            // The host must be a GuestTabBar; any other activity makes this cast throw
            // ClassCastException.
            mainActivity = (GuestTabBar) getActivity();

            TextView noAccountContainerTitle = view.findViewById(R.id.noAccountTitle);
            noAccountContainerTitle.setTypeface(SLEEKL);
            noAccountContainerTitle.setTextSize(16f);
            noAccountContainerTitle.setTextColor(mainActivity.secondary_color);
            TextView noAccountContainerDesc = view.findViewById(R.id.noAccountDesc);
            noAccountContainerDesc.setTypeface(SLEEKL);
            noAccountContainerDesc.setTextSize(13f);
            Button createAccountButton = view.findViewById(R.id.createAccountButton);
            createAccountButton.setTypeface(SLEEKB);
            createAccountButton.setTextSize(15f);
            // A button can have no background, in which case it is left untinted. wrap and mutate
            // make the tint change only this button's drawable, not others that share the same
            // resource state.
            Drawable background = createAccountButton.getBackground();
            if (background != null) {
                Drawable wrapDrawable = DrawableCompat.wrap(background).mutate();
                DrawableCompat.setTint(wrapDrawable, mainActivity.secondary_color);
                createAccountButton.setBackground(wrapDrawable);
            }
            createAccountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        Intent mainIntent = new Intent(getActivity(), LoginScreen.class);
                        // When LoginScreen is already running in the task, the activities above it
                        // are finished instead of a second copy being stacked.
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mainIntent);
                        // Must come right after startActivity so that this custom transition
                        // applies to the launch just made.
                        getActivity().overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                    }
                }
            });
            // Only on tablets is the button's width switched to wrap its text rather than keep the
            // layout's width.
            if (mainActivity.isTablet) {
                ViewGroup.LayoutParams params = createAccountButton.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                createAccountButton.setLayoutParams(params);
            }
            Button seeAllButton = view.findViewById(R.id.seeAllButton);
            seeAllButton.setTypeface(SLEEKB);
            seeAllButton.setTextSize(15f);
            Drawable background2 = seeAllButton.getBackground();
            if (background2 != null) {
                Drawable wrapDrawable = DrawableCompat.wrap(background2).mutate();
                DrawableCompat.setTint(wrapDrawable, mainActivity.secondary_color);
                seeAllButton.setBackground(wrapDrawable);
            }
            seeAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks the host activity to select tab item 2.
                    mainActivity.setSelectedItem(2, false);
                }
            });
            TextView whoElseContainerTitle = view.findViewById(R.id.whoElseTitle);
            whoElseContainerTitle.setTypeface(SLEEKL);
            whoElseContainerTitle.setTextSize(16f);
            whoElseContainerTitle.setTextColor(mainActivity.secondary_color);
            TextView whoElseContainerDesc = view.findViewById(R.id.whoElseDesc);
            whoElseContainerDesc.setTypeface(SLEEKL);
            whoElseContainerDesc.setTextSize(13f);
            whoElseContainer = view.findViewById(R.id.whoElseContainer);
            justAhint = view.findViewById(R.id.justAhint);
            justAhint.setTypeface(SLEEKL);
            justAhint.setTextSize(18f);
            TextView resortNameView = view.findViewById(R.id.resort_name);
            resortNameView.setTypeface(SLEEKB);
            resortNameView.setTextSize(13f);
            resortNameView.setBackgroundColor(mainActivity.secondary_color);
            Bundle extras = getActivity().getIntent().getExtras();
            if(extras != null) {
                resortName = extras.getString("resort_name");
                resortCountry = extras.getString("country_name");
            }
            // The resource formats the resort name and the country together into one label.
            resortNameView.setText(getString(R.string.resort_name_concatenation, resortName, resortCountry));
            guestTabBarActivityResultsView = view.findViewById(R.id.activity_results_view);
            guestTabBarActivityResultsView.setLayoutManager(new LinearLayoutManager(guestTabBarActivityResultsView.getContext()));
            // With nested scrolling off, the list moves with the outer scroll container, so that
            // container's bottom-reached callback is what triggers paging.
            guestTabBarActivityResultsView.setNestedScrollingEnabled(false);
            guestTabBarActivityResultsView.addItemDecoration(new VerticalSpaceItemDecoration(10));
            // ParseResultArray appends into this same list object and passes it on. The reassignment
            // in updateFeedsList therefore keeps the field on the list the adapter was given here.
            guestTabBarActivityFeedsList = new ArrayList<>();
            guestTabBarActivityAdapter = new GuestTabBarActivityRecyclerViewAdapter(mainActivity, guestTabBarActivityFeedsList);
            guestTabBarActivityResultsView.setAdapter(guestTabBarActivityAdapter);
            guestTabBarActivityAdapter.setOnItemClickListener(new GuestTabBarActivityOnItemClickListener() {
                @Override
                public void onItemClick(GuestTabBarActivityFeedItem item) {
                    String noAccountAlertTitle = Localize.translate(mainActivity, "GuestViews", "GuestHome", "guestAlertNoAccount");
                    if (noAccountAlertTitle == null) noAccountAlertTitle = "No account";
                    String alertContent = Localize.translate(mainActivity, "GuestViews", "GuestTabBarWhosGoing", "alert_content");
                    if (alertContent == null) alertContent = "You have to be logged in to see who else is going in %@";
                    // Translations use a "%@" placeholder, which becomes "%s" so String.format can
                    // fill it. For example, "...going in %@" with location "Lech" becomes
                    // "...going in Lech". Locale.US keeps the formatting independent of the device
                    // locale.
                    alertContent = alertContent.replace("%@", "%s");
                    String alertOptionCancel = Localize.translate(mainActivity, "alert", "alert_button_cancel", null);
                    if (alertOptionCancel == null) alertOptionCancel = "Cancel";
                    String alertOptionLogin = Localize.translate(mainActivity, "alert", "alert_button_login", null);
                    if (alertOptionLogin == null) alertOptionLogin = "Login";
                    final MibeniaAlertViewDouble alertView = new MibeniaAlertViewDouble(mainActivity);
                    alertView.showDialog(getActivity(), noAccountAlertTitle, String.format(Locale.US, alertContent, item.getLocationString()), alertOptionCancel, alertOptionLogin);
                    // The first button only closes the dialog; the second closes it and then opens
                    // the login screen the same way the create-account button does.
                    alertView.dialogButton1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertView.dialog.dismiss();
                        }
                    });
                    alertView.dialogButton2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertView.dialog.dismiss();
                            if (getActivity() != null) {
                                Intent mainIntent = new Intent(getActivity(), LoginScreen.class);
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mainIntent);
                                getActivity().overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                            }
                        }
                    });
                }
            });
            guestTabBarActivitySpinner = view.findViewById(R.id.progress_view);
            scrollView = view.findViewById(R.id.main_scroll_container);
            scrollView.setOnBottomReachedListener(new ScrollViewListener.OnBottomReachedListener() {
                @Override
                public void onBottomReached() {
                    // Further bottom-reached callbacks while a page is loading do nothing, so each
                    // bottom reach starts at most one request until updateFeedsList re-arms the
                    // latch.
                    if (!guestTabBarActivityReached) {
                        guestTabBarActivityReached = true;
                        guestTabBarActivitySpinner.startAnimation();
                        guestTabBarActivitySpinner.setVisibility(View.VISIBLE);
                        mainActivity.tryGetActivity();
                    }
                }
            });
            // Must run after justAhint is assigned above, because initTextUI writes into that
            // field.
            initTextUI(view);
            // Sets fragmentContainer, which refresh and the fade methods depend on.
            initDemoList(view);
        }
    }

    /**
     * For each label, the translation is looked up first and the bundled string resource is used
     * when it comes back null. The no-account description gets the same "%@" to "%s" conversion
     * and is filled with resortName, which is null if the intent had no extras.
     */
    private void initTextUI(View v) {
        if (v == null) return;

        TextView noAccountContainerTitle = v.findViewById(R.id.noAccountTitle);
        String noAccountTitle = Localize.translate(mainActivity, "GuestViews", "GuestTabBarResort", "noAccountLabel");
        if (noAccountTitle == null) noAccountTitle = getString(R.string.no_account_container_title);
        noAccountContainerTitle.setText(noAccountTitle);
        TextView noAccountContainerDesc = v.findViewById(R.id.noAccountDesc);
        String noAccountDesc = Localize.translate(mainActivity, "GuestViews", "GuestTabBarResort", "youHaveToBeLabel");
        if (noAccountDesc == null) noAccountDesc = getString(R.string.no_account_container_desc);
        noAccountDesc = noAccountDesc.replace("%@", "%s");
        noAccountContainerDesc.setText(String.format(Locale.US, noAccountDesc, resortName));
        TextView createAccountButton = v.findViewById(R.id.createAccountButton);
        String createAccountButtonText = Localize.translate(mainActivity, "GuestViews", "GuestTabBarResort", "createAccountButton");
        if (createAccountButtonText == null) createAccountButtonText = getString(R.string.create_an_account_button_text);
        createAccountButton.setText(createAccountButtonText);
        TextView whoElseContainerTitle = v.findViewById(R.id.whoElseTitle);
        String whoElseContainerTitleText = Localize.translate(mainActivity, "GuestViews", "GuestTabBarResort", "whoElseContainerLabel");
        if (whoElseContainerTitleText == null) whoElseContainerTitleText = getString(R.string.see_all_container_title);
        whoElseContainerTitle.setText(whoElseContainerTitleText);
        TextView whoElseContainerDesc = v.findViewById(R.id.whoElseDesc);
        String whoElseContainerDescText = Localize.translate(mainActivity, "GuestViews", "GuestTabBarResort", "whoElseContentLabel");
        if (whoElseContainerDescText == null) whoElseContainerDescText = getString(R.string.see_all_container_desc);
        whoElseContainerDesc.setText(whoElseContainerDescText);
        Button seeAllButton = v.findViewById(R.id.seeAllButton);
        String seeAllButtonText = Localize.translate(mainActivity, "GuestViews", "GuestTabBarResort", "seeAllButton");
        if (seeAllButtonText == null) seeAllButtonText = getString(R.string.see_all_button_text);
        seeAllButton.setText(seeAllButtonText);
        String justAhintText = Localize.translate(mainActivity, "GuestViews", "GuestTabBarResort", "justAHintLabel");
        if (justAhintText == null) justAhintText = getString(R.string.guest_home_container_hint_text);
        justAhint.setText(justAhintText);
    }

    /**
     * Stores the same scroll container view as scrollView, kept as a FrameLayout for the scroll
     * and fade animations.
     */
    private void initDemoList(View view) {
        fragmentContainer = view.findViewById(R.id.main_scroll_container);
    }

    public void refresh() {
        // Animates the container's scrollY property from its current value to 0 over 500 ms, a
        // smooth scroll back to the top.
        ObjectAnimator anim = ObjectAnimator.ofInt(fragmentContainer, "scrollY", 0);
        anim.setDuration(500).start();
    }

    /**
     * fragmentContainer is null until onViewCreated has run, so a call made before then does
     * nothing.
     */
    public void willBeDisplayed() {
        // Animate the current view to 100% opacity
        if (fragmentContainer != null) {
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_in);
            fragmentContainer.startAnimation(fadeIn);
        }
    }

    public void willBeHidden() {
        // Animate the current view to 0% opacity
        if (fragmentContainer != null) {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_out);
            fragmentContainer.startAnimation(fadeOut);
        }
    }

    /*
     ***************************************TASKS METHODS***************************************
     */
    public void didFinishLoading(JSONArray response) {
        // A non-empty page is parsed off the main thread; the list is updated later, from
        // onPostExecute.
        if (response != null && response.length() > 0) {
            new ParseResultArray(mainActivity).execute(response);
        } else {
            // An empty page after earlier items means there is nothing more to load, so only the
            // spinner is hidden. An empty first page hides the whole feed section, including the
            // hint and the who-else card.
            if (guestTabBarActivityFeedsList.size() > 0) {
                guestTabBarActivitySpinner.setVisibility(View.GONE);
            } else {
                whoElseContainer.setVisibility(View.GONE);
                justAhint.setVisibility(View.GONE);
                guestTabBarActivityResultsView.setVisibility(View.GONE);
            }
        }
        // The scroll container is made fully opaque whichever branch ran.
        scrollView.setAlpha(1.0f);
    }

    public void updateFeedsList(List<GuestTabBarActivityFeedItem> tmpFeedList) {
        guestTabBarActivityFeedsList = tmpFeedList;
        // The listener is added before notifyDataSetChanged so that the layout that call triggers
        // is caught. It then removes itself, so the page counter rises once per update.
        guestTabBarActivityResultsView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                guestTabBarActivityResultsView.removeOnLayoutChangeListener(this);
                // The page number is advanced and the latch cleared only once the new rows are
                // laid out, so the next bottom-reached event asks for the following page.
                mainActivity.currentPageActivity++;
                guestTabBarActivityReached = false;
            }
        });
        guestTabBarActivityAdapter.notifyDataSetChanged();
    }

    /*
     ***************************************TASKS********************************************
     */
    private static class ParseResultArray extends AsyncTask<JSONArray, Void, List<GuestTabBarActivityFeedItem>> {

        /**
         * Weak, so a pending task does not keep the activity alive. If the activity has been
         * collected, both steps return early and nothing is shown.
         */
        private WeakReference<GuestTabBar> activityReference;
        /**
         * Set on the background thread and read in onPostExecute on the main thread to choose
         * between the error alert and the list update.
         */
        private JSONException exception = null;

        ParseResultArray(GuestTabBar mainActivity) {
            activityReference = new WeakReference<>(mainActivity);
        }

        @Override
        protected List<GuestTabBarActivityFeedItem> doInBackground(JSONArray... params) {

            GuestTabBar mainActivity = activityReference.get();
            if (mainActivity == null) return null;

            List<GuestTabBarActivityFeedItem> parsedItems = new ArrayList<>();
            try {
                // Entries are parsed in array order, so the displayed order follows the server's
                // order.
                for (int i = 0; i < params[0].length(); i++) {
                    JSONObject jsonObject = params[0].getJSONObject(i);

                    // Create a new GuestTabBarActivityFeedItem
                    GuestTabBarActivityFeedItem item = new GuestTabBarActivityFeedItem();

                    // getString throws JSONException on any missing key, which ends the loop.
                    // Items parsed before the failing entry are not shown.
                    String userAvatarString = jsonObject.getString("user_photo");
                    item.setAvatarImageString(userAvatarString);
                    // Joined as "first last, location". For example, "Guest", "One" and "Lech"
                    // give "Guest One, Lech".
                    String title = jsonObject.getString("user_first_name") + " " + jsonObject.getString("user_last_name") + ", " + jsonObject.getString("location");
                    item.setTitleString(title);
                    String subtitle = jsonObject.getString("time_ago");
                    item.setSubtitleString(subtitle);
                    String desc = jsonObject.getString("message");
                    item.setDescString(desc);
                    String resortImageString = jsonObject.getString("photo");
                    item.setResortImageString(resortImageString);
                    String button = jsonObject.getString("type");
                    item.setShowButtonString(button);
                    String location = jsonObject.getString("location");
                    item.setLocationString(location);

                    // Add data to the list
                    parsedItems.add(item);
                }
            } catch (JSONException je) {
                exception = je;
            }
            // The parsed items are returned even after a parse error. onPostExecute ignores them
            // in that case.
            return parsedItems;
        }

        @Override
        protected void onPostExecute(List<GuestTabBarActivityFeedItem> tmpGuestTabBarActivityFeedsList) {
            final GuestTabBar mainActivity = activityReference.get();
            if (mainActivity == null) return;

            // On a parse error, an alert is shown and its button clears the error and requests the
            // same load again. The latch stays set during the retry, so scrolling cannot start a
            // second request meanwhile.
            if (exception != null) {
                final MibeniaAlertView alertView = new MibeniaAlertView(mainActivity);
                alertView.showDialog(mainActivity, mainActivity.getAlertText("title"), mainActivity.getAlertText("content"), mainActivity.getAlertText("button"));
                alertView.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertView.dialog.dismiss();
                        exception = null;
                        mainActivity.tryGetActivity();
                    }
                });
            } else {
                // The items go to whichever fragment the activity holds in
                // currentFragmentActivity, because the task holds only the activity. The same list
                // is then passed to updateFeedsList to refresh the adapter.
                mainActivity.currentFragmentActivity.guestTabBarActivityFeedsList.addAll(tmpGuestTabBarActivityFeedsList);
                mainActivity.currentFragmentActivity.updateFeedsList(mainActivity.currentFragmentActivity.guestTabBarActivityFeedsList);
            }
        }
    }
}
