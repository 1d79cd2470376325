/*
 * A fragment that shows a resort header and a paged feed of other users' activity inside a scroll
 * view. onCreateView reads resort or holiday details from the host activity's intent extras and
 * tints labels and buttons with the host's secondary_color. It then picks one of two layouts,
 * depending on whether a holiday_id was supplied. Reaching the bottom of the scroll view sets
 * userTabBarActivityReached, shows the spinner and calls the host's tryGetActivity.
 * didFinishLoading takes a JSON page and either shows the empty state or parses the page on a
 * background task. Parsed items go through the host's currentFragmentActivity into
 * updateFeedsList. On the next layout pass, updateFeedsList advances the host's page counter and
 * clears the flag, so scrolling can request another page.
 */
package me.mibenia.destinationservices.UserTabBar;

import android.animation.ObjectAnimator;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.Helpers.VerticalSpaceItemDecoration;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserTabBar.Adapter.UserTabBarActivityAdapter;
import me.mibenia.destinationservices.UserTabBar.Listeners.UserTabBarActivityOnItemClickListener;
import me.mibenia.destinationservices.UserTabBar.Model.UserTabBarActivityFeedItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTabBarActivity extends Fragment {

    /**
     * Set from getActivity() in onCreateView. Every later handler and method here dereferences it,
     * so it must be a UserTabBar.
     */
    private UserTabBar mainActivity;
    private FrameLayout fragmentContainer;

    private CardView noResultsContainer;
    private CardView whoElseContainer;
    private TextView justAhint;

    /**
     * Filled from the intent extras in onCreateView. holidayID stays null unless the extras lack
     * country_name, and that decides which header layout is built.
     */
    private String resortName = null;
    private String resortCountry = null;
    private String resortLocation = null;
    private String remainingTime = null;
    private boolean isFinished = false;
    private boolean onGoing = false;
    private  String holidayID = null;

    public List<UserTabBarActivityFeedItem> userTabBarActivityFeedsList;
    public UserTabBarActivityAdapter userTabBarActivityAdapter;
    public RecyclerView userTabBarActivityResultsView;
    public CircularProgressView userTabBarActivitySpinner;

    /**
     * Guards the bottom-of-scroll handler so only one page request is pending at a time. The
     * handler sets it, and only updateFeedsList's layout listener clears it. The empty-result path
     * in didFinishLoading leaves it set.
     */
    public boolean userTabBarActivityReached = false;

    /**
     * Stores the section number under the "index" argument key. The argument bundle outlives view
     * recreation.
     */
    public static UserTabBarActivity newInstance(int sectionNumber) {
        UserTabBarActivity fragment = new UserTabBarActivity();
        Bundle args = new Bundle();
        args.putInt("index", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.user_tab_bar_activity, container, false);

        // With no host activity, the layout is returned unstyled and unwired, and every view field
        // stays null.
        if (getActivity() == null) {
            return rootView;
        }

        // The cast throws ClassCastException if the fragment is hosted by any other activity type.
        this.mainActivity = (UserTabBar) getActivity();

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weblysleekuisb.ttf");
        Typeface fontLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weblysleekuisl.ttf");

        TextView resortNameLabel = (TextView) rootView.findViewById(R.id.resort_name);
        resortNameLabel.setTypeface(font);
        resortNameLabel.setTextSize(13);

        LinearLayout container2 = (LinearLayout) rootView.findViewById(R.id.bottomTextsLayout);
        container2.setBackgroundColor(this.mainActivity.secondary_color);

        TextView timeLeftTextView = (TextView) rootView.findViewById(R.id.time_left);
        timeLeftTextView.setTypeface(font);
        timeLeftTextView.setTextSize(13);

        Bundle bundle = getActivity().getIntent().getExtras();

        // The extras come in two shapes. If country_name is present, only the resort name and
        // country are kept. Otherwise the holiday fields are read, including holiday_id.
        if (bundle != null) {
            String country_name = bundle.getString("country_name");
            if (country_name != null) {
                this.resortName = bundle.getString("resort_name");
                this.resortCountry = bundle.getString("country_name");
            }
            else {
                this.resortName = bundle.getString("resort_name");
                this.resortLocation = bundle.getString("resort_location");
                this.remainingTime = bundle.getString("remaining_time");
                this.isFinished = bundle.getBoolean("is_finished");
                this.onGoing = bundle.getBoolean("on_going");
                this.holidayID = bundle.getString("holiday_id");

            }
        }

        final Button selectResort = (Button) rootView.findViewById(R.id.selectResortButton);
        selectResort.setTypeface(font);
        selectResort.setTextSize(15);
        // Localize.translate may return null. Each null translation here falls back to the bundled
        // string resource.
        String select_button = Localize.translate(mainActivity, "UserTabBar", "UserTabBarResort", "checkInButtonNoResults");
        selectResort.setText( (select_button != null ? select_button : getString(R.string.user_tab_bar_home_no_results_button)) );
        Drawable buttonDrawable = selectResort.getBackground();
        if (buttonDrawable != null) {
            // Wrapping and then mutating gives this button its own drawable state. Without that,
            // the tint could also reach other views that share the same background drawable.
            buttonDrawable = DrawableCompat.wrap(buttonDrawable);
            buttonDrawable = buttonDrawable.mutate();
            DrawableCompat.setTint(buttonDrawable, this.mainActivity.secondary_color);
            selectResort.setBackground(buttonDrawable);
        }
        // Closes the host activity itself and plays the slide_out animation.
        selectResort.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mainActivity.finish();
                mainActivity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
            }
        });

        TextView noResultsTitle = (TextView) rootView.findViewById(R.id.noResultsTitle);
        noResultsTitle.setTypeface(fontLight);
        noResultsTitle.setTextSize(16);
        noResultsTitle.setTextColor(this.mainActivity.secondary_color);
        String updates_label = Localize.translate(mainActivity, "UserTabBar", "UserTabBarResort", "updatesLabelNoResults");
        noResultsTitle.setText( (updates_label != null ? updates_label : getString(R.string.user_tab_bar_home_no_results_title)) );

        TextView noResultsDesc = (TextView) rootView.findViewById(R.id.noResultsDesc);
        noResultsDesc.setTypeface(fontLight);
        noResultsDesc.setTextSize(13);

        TextView whoElseDesc = (TextView) rootView.findViewById(R.id.whoElseDesc);
        whoElseDesc.setTypeface(fontLight);
        whoElseDesc.setTextSize(13);

        final Button seeAll = (Button) rootView.findViewById(R.id.seeAllButton);
        seeAll.setTypeface(font);
        seeAll.setTextSize(15);
        String see_all = Localize.translate(mainActivity, "UserTabBar", "UserTabBarResort", "seeAllButton");
        seeAll.setText( (see_all != null ? see_all : getString(R.string.see_all_button_text)) );
        Drawable buttonDrawable2 = seeAll.getBackground();
        if (buttonDrawable2 != null) {
            buttonDrawable2 = DrawableCompat.wrap(buttonDrawable2);
            buttonDrawable2 = buttonDrawable2.mutate();
            DrawableCompat.setTint(buttonDrawable2, this.mainActivity.secondary_color);
            seeAll.setBackground(buttonDrawable2);
        }

        this.noResultsContainer = (CardView) rootView.findViewById(R.id.noResultsContainer);
        // Switches the host's bottom navigation to item 2. Tapping a feed item does the same.
        seeAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mainActivity.bottomNavigation.setCurrentItem(2);
            }
        });

        TextView whoElseTitle = (TextView) rootView.findViewById(R.id.whoElseTitle);
        whoElseTitle.setTypeface(fontLight);
        whoElseTitle.setTextSize(16);
        whoElseTitle.setTextColor(this.mainActivity.secondary_color);
        String who_else_label = Localize.translate(mainActivity, "UserTabBar", "UserTabBarResort", "whoElseContainerLabel");
        whoElseTitle.setText( (who_else_label != null ? who_else_label : getString(R.string.user_tab_bar_home_who_else_title)) );

        this.whoElseContainer = (CardView) rootView.findViewById(R.id.whoElseContainer);

        this.justAhint = (TextView) rootView.findViewById(R.id.justAhint);
        this.justAhint.setTypeface(fontLight);
        this.justAhint.setTextSize(18);
        String justAhint = Localize.translate(mainActivity, "UserTabBar", "UserTabBarResort", "justAHintLabel");
        justAhint = ( justAhint != null ? justAhint : getString(R.string.guest_home_container_hint_text) );
        this.justAhint.setText(justAhint);

        // Nested scrolling is turned off so the RecyclerView moves with the outer
        // ScrollViewListener. That outer view's bottom-reached callback is what drives paging.
        userTabBarActivityResultsView = (RecyclerView) rootView.findViewById(R.id.activity_results_view);
        userTabBarActivityResultsView.setLayoutManager(new LinearLayoutManager(userTabBarActivityResultsView.getContext()));
        userTabBarActivityResultsView.setNestedScrollingEnabled(false);
        userTabBarActivityResultsView.addItemDecoration(new VerticalSpaceItemDecoration(10));

        // Each append made by the parse task goes into this list object. updateFeedsList keeps the
        // same reference before notifying the adapter.
        userTabBarActivityFeedsList = new ArrayList<>();

        userTabBarActivityAdapter = new UserTabBarActivityAdapter(mainActivity, userTabBarActivityFeedsList);
        userTabBarActivityResultsView.setAdapter(userTabBarActivityAdapter);


        userTabBarActivityAdapter.setOnItemClickListener(new UserTabBarActivityOnItemClickListener() {
            @Override
            public void onItemClick(UserTabBarActivityFeedItem item) {
                mainActivity.bottomNavigation.setCurrentItem(2);
            }
        });


        userTabBarActivitySpinner = (CircularProgressView) rootView.findViewById(R.id.progress_view);
        userTabBarActivitySpinner.setColor(mainActivity.secondary_color);

        ScrollViewListener scrollView = (ScrollViewListener) rootView.findViewById(R.id.scrollView);
        scrollView.setOnBottomReachedListener(new ScrollViewListener.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {
                // Repeated bottom events are ignored while a request is pending. The spinner is
                // started and shown before tryGetActivity, so it stays visible until
                // didFinishLoading hides it.
                if (userTabBarActivityReached == false) {
                    userTabBarActivityReached = true;
                    userTabBarActivitySpinner.startAnimation();
                    userTabBarActivitySpinner.setVisibility(View.VISIBLE);
                    mainActivity.tryGetActivity();
                }
            }
        });

        // No holiday. The header reads as the resort name joined with its country through a format
        // resource, and the time-left text and icon are hidden.
        if (this.holidayID==null) {
            resortNameLabel.setText(getString(R.string.resort_name_concatenation, resortName, resortCountry));
            timeLeftTextView.setVisibility(View.GONE);
            ImageView imageView = (ImageView) rootView.findViewById(R.id.timeLeftImage);
            imageView.setVisibility(View.GONE);
            String you_want_to_no_results = Localize.translate(mainActivity, "UserTabBar", "UserTabBarResort", "youWantToLabelNoResults");
            noResultsDesc.setText( (you_want_to_no_results != null ? you_want_to_no_results : getString(R.string.user_tab_bar_home_no_results_desc_no_holiday)) );
            String who_else_desc = Localize.translate(mainActivity, "UserTabBar", "UserTabBarResort", "whoElseContentLabel");
            whoElseDesc.setText( (who_else_desc != null ? who_else_desc : getString(R.string.user_tab_bar_home_who_else_no_holiday_desc)) );
        }
        else {
            // Holiday case. The header shows the location and the remaining time, and the check-in
            // button is hidden.
            resortNameLabel.setText(this.resortLocation);
            timeLeftTextView.setText(this.remainingTime);
            String you_want_to = Localize.translate(mainActivity, "UserTabBar", "UserTabBarResort", "youWantToLabel");
            // The built-in English fallback already uses %s. A translation may instead contain %@
            // or "% @", and both are turned into %s before String.format. For example, "About %@"
            // becomes "About %s" and is then filled with the host's resortName, not with this
            // fragment's resortName.
            you_want_to = ( you_want_to != null ? you_want_to : "If you want to find more information about %s including offers, events, places and much more, check in now!" );
            you_want_to = you_want_to.replace("%@", "%s").replace("% @", "%s");
            noResultsDesc.setText(String.format(Locale.US, you_want_to, this.mainActivity.resortName));
            selectResort.setVisibility(View.GONE);
            String who_else_desc = Localize.translate(mainActivity, "UserTabBar", "UserTabBarResort", "whoElseContentLabel");
            whoElseDesc.setText( (who_else_desc != null ? who_else_desc : getString(R.string.user_tab_bar_home_who_else_no_holiday_desc)) );

            timeLeftTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mainActivity.showCounter();
                }
            });

            seeAll.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mainActivity.bottomNavigation.setCurrentItem(2);
                }
            });

            // The counter listener set just above is cleared again when the holiday is finished
            // and not ongoing, so tapping the time-left text does nothing. The order matters:
            // setting the listener after this check would re-enable the tap.
            if (this.isFinished && !this.onGoing) {
                timeLeftTextView.setOnClickListener(null);
            }

        }

        // Stores the scroll view in fragmentContainer. refresh, willBeDisplayed, willBeHidden and
        // didFinishLoading all use that field.
        initDemoList(rootView);

        return rootView;
    }

    private void initDemoList(View rootView) {

        // The scroll view is kept typed as a FrameLayout. That is enough for the scrollY
        // animation, the fade animations and the alpha changes.
        fragmentContainer = rootView.findViewById(R.id.scrollView);
    }

    /**
     * Animates the scrollY property back to the top over 500 ms. ObjectAnimator drives it through
     * the view's setScrollY.
     */
    public void refresh() {
        ObjectAnimator anim = ObjectAnimator.ofInt(fragmentContainer, "scrollY", 0);
        anim.setDuration(500).start();
    }

    /**
     * The null check covers calls made before onCreateView has run, or after it returned early
     * without a host activity.
     */
    public void willBeDisplayed() {
        // Fade the current view in.
        if (fragmentContainer != null) {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_in);
            fragmentContainer.startAnimation(fadeInAnimation);
        }
    }

    public void willBeHidden() {
        // Fade the current view out.
        if (fragmentContainer != null) {
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_out);
            fragmentContainer.startAnimation(fadeOutAnimation);
        }
    }


    /* API Call and Results Queue */

    public void didFinishLoading(JSONArray array) {

        // A null or empty page has two outcomes. If nothing has been loaded yet, the no-results
        // card replaces the spinner, the who-else card, the hint and the list. If items are
        // already shown, only the spinner is hidden and the current list stays.
        if (array == null || array.length()<=0) {

            if (this.userTabBarActivityFeedsList.size()<=0) {
                userTabBarActivitySpinner.setVisibility(View.GONE);
                noResultsContainer.setVisibility(View.VISIBLE);
                whoElseContainer.setVisibility(View.GONE);
                justAhint.setVisibility(View.GONE);
                userTabBarActivityResultsView.setVisibility(View.GONE);
            }
            else {
                userTabBarActivitySpinner.setVisibility(View.GONE);
            }

            // Alpha is reset to fully opaque on both paths, so fragmentContainer must already be
            // set.
            fragmentContainer.setAlpha(1.0f);

            return;
        }

        // A non-empty page is parsed off the main thread. The task receives the host activity
        // rather than this fragment, and it later reaches the list through the host's
        // currentFragmentActivity.
        new ParseResultArray(this.mainActivity).execute(array);
        fragmentContainer.setAlpha(1.0f);
    }

    /**
     * Holds only a WeakReference to the host. Both stages return early once that reference has
     * been cleared.
     */
    private static class ParseResultArray extends AsyncTask<JSONArray, Void, List<UserTabBarActivityFeedItem>> {

        private WeakReference<UserTabBar> activityReference;
        /**
         * Set in doInBackground and read in onPostExecute. AsyncTask runs these two stages in
         * order, so the result stage sees the value.
         */
        private JSONException exception = null;

        ParseResultArray(UserTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        /**
         * Only the first varargs array is parsed. For keys user_first_name "first", user_last_name
         * "last" and location "Town", the title becomes "first last, Town".
         */
        protected List<UserTabBarActivityFeedItem> doInBackground(JSONArray... array) {
            UserTabBar activity = activityReference.get();
            if (activity == null) {
                // Returns null only when the host is already gone. onPostExecute then finds the
                // same cleared reference and returns before touching the list.
                return null;
            }
            List<UserTabBarActivityFeedItem> parsedItems = new ArrayList<>();
            try {
                // getString throws JSONException on a missing key. That stops the loop at the
                // first bad entry, and items parsed before it are not shown.
                for (int i = 0; i < array[0].length() ; i++) {
                    JSONObject json_data = array[0].getJSONObject(i);
                    UserTabBarActivityFeedItem item = new UserTabBarActivityFeedItem();
                    item.setAvatarImageString(json_data.getString("user_photo"));
                    String title = json_data.getString("user_first_name") + " " + json_data.getString("user_last_name") + ", " + json_data.getString("location");
                    item.setTitleString(title);
                    item.setSubtitleString(json_data.getString("time_ago"));
                    item.setDescString(json_data.getString("message"));
                    item.setResortImageString(json_data.getString("photo"));
                    item.setShowButtonString(json_data.getString("type"));
                    item.setLocationString(json_data.getString("location"));
                    // Items are collected here and added to the fragment's list in onPostExecute.
                    parsedItems.add(item);
                }
            } catch (JSONException e) {
                exception = e;
            }

            // Returns only this page's items.
            return parsedItems;
        }

        /**
         * Shows an alert when parsing failed. Its button dismisses the dialog and calls
         * tryGetActivity again, and none of the partly parsed items are added. On success, the
         * page is appended and the adapter is refreshed.
         */
        protected void onPostExecute(final List<UserTabBarActivityFeedItem> feed) {
            final UserTabBar activity = activityReference.get();

            if (activity == null ) {
                return;
            }

            if (exception != null) {
                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                alert.showDialog( activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));

                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        exception = null;
                        activity.tryGetActivity();
                    }
                });

                return;
            }

            // The target is whichever fragment the host holds in currentFragmentActivity when the
            // task finishes. That object must be non-null and have its views created.
            activity.currentFragmentActivity.userTabBarActivityFeedsList.addAll(feed);
            activity.currentFragmentActivity.updateFeedsList(activity.currentFragmentActivity.userTabBarActivityFeedsList);
        }
    }

    /**
     * Appends nothing itself. It schedules the page bookkeeping and then notifies the adapter.
     */
    public void updateFeedsList(List<UserTabBarActivityFeedItem> feedsList){
        // The list passed in is the one onPostExecute appended to, so this reference stays the
        // same.
        userTabBarActivityFeedsList = feedsList;

        // The listener is added before notifyDataSetChanged, so it catches the layout pass that
        // the new rows cause. Removing itself on the first call means the page counter goes up by
        // exactly one for each update.
        userTabBarActivityResultsView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                userTabBarActivityResultsView.removeOnLayoutChangeListener(this);
                // Advances the host's page counter. Then it reopens the bottom-of-scroll trigger
                // for the next request.
                mainActivity.currentPageActivity += 1;
                userTabBarActivityReached = false;
            }
        });

        userTabBarActivityAdapter.notifyDataSetChanged();
    }

}
