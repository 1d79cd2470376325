/*
 * Builds a tab that lists trips for the current resort or holiday inside the UserTabBar activity,
 * and lets the user filter them by text and open one in TripsDetails. onCreateView reads the
 * activity's intent extras to choose between a resort layout and a holiday layout, then wires an
 * initially empty list to the adapter. The activity later hands the server response to
 * didFinishLoading. A non-empty array is parsed off the main thread by ParseResultArray, whose
 * results go into the list the adapter already holds. The activity calls willBeDisplayed,
 * willBeHidden and refresh to fade and scroll the scroll container, which is only set once
 * onCreateView has finished.
 */
package me.mibenia.destinationservices.UserTabBar;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UnknownFormatConversionException;

import me.mibenia.destinationservices.DetailPages.TripsDetails;
import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.Helpers.VerticalSpaceItemDecoration;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserTabBar.Adapter.UserTabBarTripsAdapter;
import me.mibenia.destinationservices.UserTabBar.Listeners.UserTabBarTripsOnItemClickListener;
import me.mibenia.destinationservices.UserTabBar.Model.UserTabBarTripsFeedItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The visible state depends on the intent extras. With a holiday_id it shows the location,
 * remaining time and a counter link; otherwise it shows the resort name and country.
 */
public class UserTabBarTrips extends Fragment {

    private UserTabBar mainActivity;
    private FrameLayout fragmentContainer;
    private CardView noResultsContainer,tripsContainer;

    /**
     * These fields are filled only from the intent extras in onCreateView. Which group is set
     * depends on whether country_name is present.
     */
    private String resortName = null;
    private String resortCountry = null;
    private String resortLocation = null;
    private String remainingTime = null;
    private boolean isFinished = false;
    private boolean onGoing = false;
    private String holidayID = null;

    public EditText searchTripField;
    public RecyclerView userTabBarTripsResultsView;
    /**
     * The adapter is built around this exact list instance, so rows change only when this list is
     * mutated and the adapter is notified.
     */
    public List<UserTabBarTripsFeedItem> userTabBarTripsFeedsList;
    public UserTabBarTripsAdapter userTabBarTripsAdapter;

    public static UserTabBarTrips newInstance(int index) {
        UserTabBarTrips f = new UserTabBarTrips();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.user_tab_bar_trips, vg, false);

        // Without a host activity the bare layout is returned and every field stays null, so the
        // later loading and animation methods have nothing to work on.
        if (getActivity() == null){
            return view;
        }

        mainActivity = (UserTabBar) getActivity();
        Typeface weblyFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weblysleekuisb.ttf");
        Typeface weblyLightFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weblysleekuisl.ttf");

        /*** Resort name/user name views ***/
        TextView upperText = view.findViewById(R.id.resort_name);
        upperText.setTypeface(weblyFont);
        upperText.setTextSize(13);

        LinearLayout textsLayout = view.findViewById(R.id.bottomTextsLayout);
        textsLayout.setBackgroundColor(mainActivity.secondary_color);

        TextView lowerText = view.findViewById(R.id.time_left);
        lowerText.setTypeface(weblyFont);
        lowerText.setTextSize(13);

        Bundle extras = getActivity().getIntent().getExtras();
        // A non-null country_name marks the resort case. Otherwise all holiday keys are read, and
        // holidayID stays null if holiday_id is absent, which also selects the resort layout
        // below.
        if (extras != null) {

            String country = extras.getString("country_name");
            if (country != null) {
                this.resortName = extras.getString("resort_name");
                this.resortCountry = extras.getString("country_name");
            }
            else {
                this.resortName = extras.getString("resort_name");
                this.resortLocation = extras.getString("resort_location");
                this.remainingTime = extras.getString("remaining_time");
                this.isFinished = extras.getBoolean("is_finished");
                this.onGoing = extras.getBoolean("on_going");
                this.holidayID = extras.getString("holiday_id");
            }
        }

        /*** No results container Views ***/
        noResultsContainer = view.findViewById(R.id.noResultsContainer);
        TextView noResultsTitleLbl = view.findViewById(R.id.noResultsTitle);
        noResultsTitleLbl.setTypeface(weblyLightFont);
        noResultsTitleLbl.setTextSize(16);
        noResultsTitleLbl.setTextColor(mainActivity.secondary_color);
        // Localize.translate can return null, in which case the bundled string resource is used as
        // the label.
        String noResultsTitleLabel = Localize.translate(mainActivity, "UserTabBar", "UserTabBarTrips", "updatesLabelNoResults");
        noResultsTitleLbl.setText(noResultsTitleLabel != null ? noResultsTitleLabel : getString(R.string.user_tab_bar_no_result_title));

        TextView noResultsDescLbl = view.findViewById(R.id.noResultsDesc);
        noResultsDescLbl.setTypeface(weblyLightFont);
        noResultsDescLbl.setTextSize(13);

        Button checkInButton = view.findViewById(R.id.selectResortButton);
        checkInButton.setTypeface(weblyFont);
        checkInButton.setTextSize(15);
        String checkInButtonText = Localize.translate(mainActivity, "UserTabBar", "UserTabBarTrips", "checkInButtonNoResults");
        checkInButton.setText(checkInButtonText != null ? checkInButtonText : getString(R.string.user_tab_bar_home_no_results_button));

        Drawable buttonDrawable = checkInButton.getBackground();
        if (buttonDrawable != null) {
            // Wrapping and mutating gives this button its own drawable state, so the tint does not
            // spread to other views that share the same background resource.
            buttonDrawable = DrawableCompat.wrap(buttonDrawable);
            buttonDrawable = buttonDrawable.mutate();
            DrawableCompat.setTint(buttonDrawable, mainActivity.secondary_color);
            checkInButton.setBackground(buttonDrawable);
        }

        checkInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing the host activity sends the user back to the previous screen. The
                // button is hidden later in the holiday layout, so this only happens in the resort
                // case.
                mainActivity.finish();
                mainActivity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
            }
        });

        /*** Trips container Views ***/
        tripsContainer = view.findViewById(R.id.tripsContainer);
        TextView tripsTitleLbl = view.findViewById(R.id.tripsTitle);
        tripsTitleLbl.setTypeface(weblyLightFont);
        tripsTitleLbl.setTextSize(16);
        String tripsTitleLabel;
        try {
            tripsTitleLabel = Localize.translate(mainActivity, "UserTabBar", "UserTabBarTrips", "searchForTripLabel");
            String labelFormat = tripsTitleLabel != null ? tripsTitleLabel : "Trips in %s";
            // Translations may use the "%@" placeholder, which Java's formatter rejects. With
            // "Trips in %@" and a resortName of "Paris", the result is "Trips in Paris".
            labelFormat = labelFormat.replace("%@","%s");
            // This uses the activity's resortName, not the value read from the extras into this
            // fragment's field.
            tripsTitleLbl.setText(String.format(Locale.US,labelFormat, mainActivity.resortName));
        }
        catch (UnknownFormatConversionException ex) {
            tripsTitleLabel = "Trips in " + mainActivity.resortName;
            tripsTitleLbl.setText(tripsTitleLabel);
        }
        tripsTitleLbl.setTextColor(mainActivity.secondary_color);

        TextView tripsDescLbl = view.findViewById(R.id.tripsDesc);
        tripsDescLbl.setTypeface(weblyLightFont);
        tripsDescLbl.setTextSize(13);

        userTabBarTripsResultsView = view.findViewById(R.id.trips_results_view);
        userTabBarTripsResultsView.setLayoutManager(new LinearLayoutManager(userTabBarTripsResultsView.getContext()));
        userTabBarTripsResultsView.setNestedScrollingEnabled(false);
        // Items are laid out in a vertical list with a spacing of 10 between rows, and nested
        // scrolling is off so the outer scroll container handles all scrolling.
        userTabBarTripsResultsView.addItemDecoration(new VerticalSpaceItemDecoration(10));

        userTabBarTripsFeedsList = new ArrayList<>();
        userTabBarTripsAdapter = new UserTabBarTripsAdapter(mainActivity,userTabBarTripsFeedsList);
        userTabBarTripsResultsView.setAdapter(userTabBarTripsAdapter);

        userTabBarTripsAdapter.setOnItemClickListener(new UserTabBarTripsOnItemClickListener() {
            @Override
            public void onItemClick(UserTabBarTripsFeedItem item, View view) {
                Intent intent = new Intent(mainActivity, TripsDetails.class);
                // The detail screen gets the tapped item's trip ID together with the resort ID
                // held by the activity.
                intent.putExtra("trip_id", item.getTripID());
                intent.putExtra("resort_id", mainActivity.resortID);
                startActivity(intent);
                mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            }
        });

        String placeholderText = Localize.translate(mainActivity, "UserTabBar", "UserTabBarTrips", "searchField");

        if (placeholderText == null) {
            placeholderText = mainActivity.getString(R.string.user_tab_bar_trips_placeholder);
        }

        searchTripField = view.findViewById(R.id.searchTripField);
        searchTripField.setTypeface(weblyLightFont);
        searchTripField.setTextSize(15);
        searchTripField.setHint(placeholderText);
        searchTripField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke passes the whole current text to the adapter's filter, so the
                // visible rows always match the latest field contents.
                userTabBarTripsAdapter.getFilter().filter(s);
            }

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        if (holidayID == null) {
            // The resort/country string resource combines the two extras. If country_name was
            // present but resort_name was not, a null is passed into the format.
            String concatenation = getString(R.string.resort_name_concatenation, resortName, resortCountry);
            upperText.setText(concatenation);
            lowerText.setVisibility(View.GONE);

            ImageView timeLeftImageView = view.findViewById(R.id.timeLeftImage);
            timeLeftImageView.setVisibility(View.GONE);

            String tripsDescLabel = Localize.translate(mainActivity, "UserTabBar", "UserTabBarTrips", "allTripsLabel");
            String labelFormat = tripsDescLabel != null ? tripsDescLabel : "All attractions that take place in %s %s";
            labelFormat = labelFormat.replace("%@","%s");
            // The second argument is empty, so the default "All attractions that take place in %s
            // %s" gives "All attractions that take place in Paris " with a trailing space.
            tripsDescLbl.setText(String.format(Locale.US,labelFormat, mainActivity.resortName, ""));
        } else {
            upperText.setText(this.resortLocation);
            lowerText.setText(this.remainingTime);

            checkInButton.setVisibility(View.GONE);

            // This description label is looked up under the UserTabBarOffers section, not
            // UserTabBarTrips.
            String noResultsDescLabel = Localize.translate(mainActivity, "UserTabBar", "UserTabBarOffers", "youWantToLabelNoResults");
            noResultsDescLbl.setText(noResultsDescLabel != null ? noResultsDescLabel : getString(R.string.user_tab_bar_home_no_results_desc_holiday));

            try {

                String tripsDescLabel = Localize.translate(mainActivity, "UserTabBar", "UserTabBarTrips", "allTripsLabel");
                String labelFormat = tripsDescLabel != null ? tripsDescLabel : "All attractions that take place in %s %s";
                labelFormat = labelFormat.replace("%@","%s");
                // The holiday location fills the first placeholder and the second is left empty,
                // as in the resort case.
                tripsDescLbl.setText(String.format(Locale.US,labelFormat, this.resortLocation, ""));
            }
            catch (UnknownFormatConversionException ex) {
                String tripsDescLabel = "All attractions that take place in " + this.resortLocation;
                tripsDescLbl.setText(tripsDescLabel);
            }

            // Tapping the remaining-time text asks the activity to show its counter.
            lowerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainActivity.showCounter();
                }
            });

            // A finished holiday that is not ongoing removes the listener set just above, so the
            // remaining-time text no longer opens the counter.
            if (isFinished && !onGoing) {
                lowerText.setOnClickListener(null);
            }
        }

        // fragmentContainer is assigned only here, at the end of setup. Before this line runs, the
        // animation methods skip their work.
        initDemoList(view);

        return view;
    }

    private void initDemoList(View view){
        // The view with id scrollView becomes the container that the scroll and fade animations
        // below act on.
        fragmentContainer = (ScrollViewListener) view.findViewById(R.id.scrollView);
    }

    public void refresh(){
        // Animates the container's scrollY property from its current value back to 0 over 500 ms,
        // returning the list to the top.
        ObjectAnimator anim = ObjectAnimator.ofInt(fragmentContainer, "scrollY", 0);
        anim.setDuration(500);
        anim.start();
    }

    public void willBeDisplayed() {
        if(fragmentContainer != null){
            // Both fade methods do nothing until onCreateView has set the container.
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_in);
            fragmentContainer.startAnimation(fadeIn);
        }
    }

    public void willBeHidden() {
        if(fragmentContainer != null){
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_out);
            fragmentContainer.startAnimation(fadeOut);
        }
    }

    /**
     * Expects onCreateView to have run, since it uses the containers directly. A null or empty
     * array switches to the no-results card and hides the list and the trips card.
     */
    public void didFinishLoading(JSONArray response){
        if (response != null && response.length() > 0){
            // Parsing runs in the background and updates the list later in onPostExecute, so the
            // list may still be empty right after this call returns.
            new ParseResultArray(mainActivity).execute(response);
        } else {
            noResultsContainer.setVisibility(View.VISIBLE);
            userTabBarTripsResultsView.setVisibility(View.GONE);
            tripsContainer.setVisibility(View.GONE);
        }
        // Alpha is reset to 1 in both branches, so the container becomes fully visible whether or
        // not there are results.
        fragmentContainer.setAlpha(1);
    }

    public void updateFeedsList(List<UserTabBarTripsFeedItem> feeds){
        // Only reassigns the field; ParseResultArray passes the same list object the adapter was
        // built with.
        userTabBarTripsFeedsList = feeds;
        userTabBarTripsAdapter.notifyDataSetChanged();
    }

    /**
     * The task is static and holds the activity only weakly, so a pending parse does not keep a
     * closed activity alive. Results are delivered to whichever trips fragment the activity holds
     * when the task finishes.
     */
    private static class ParseResultArray extends AsyncTask<JSONArray, Void, List<UserTabBarTripsFeedItem>> {
        /**
         * Set on the background thread and read in onPostExecute. AsyncTask makes the background
         * results visible on the main thread afterwards.
         */
        private JSONException exception = null;

        private WeakReference<UserTabBar> activityReference;

        // only retain a weak reference to the activity
        ParseResultArray(UserTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected List<UserTabBarTripsFeedItem> doInBackground(JSONArray... response) {

            UserTabBar uActivity = activityReference.get();
            // If the activity is already gone, the task returns null, and onPostExecute exits
            // early for the same reason.
            if (uActivity == null)
                return null;

            List<UserTabBarTripsFeedItem> parsedItems = new ArrayList<>();
            try {

                // Only the first varargs element is read, because didFinishLoading passes a single
                // array.
                for (int i = 0; i < response[0].length(); i++) {

                    JSONObject r = response[0].getJSONObject(i);

                    UserTabBarTripsFeedItem feedItem = new UserTabBarTripsFeedItem();
                    feedItem.setTitleString(r.getString("trip_name"));
                    feedItem.setSubtitleString(r.getString("trip_location"));
                    feedItem.setDescString(r.getString("trip_description"));
                    feedItem.setResortImageString(r.getString("trip_thumb"));
                    feedItem.setTripID(r.getString("trip_id"));

                    // has_video is applied only when it is a real JSON boolean. A string such as
                    // "true" or a number leaves the item's default value unchanged.
                    if (r.has("has_video")) {
                        Object hasVideo = r.get("has_video");
                        if (hasVideo instanceof Boolean) {
                            feedItem.setHasVideo((Boolean) hasVideo);
                        }
                    }

                    // Items are collected here and added in onPostExecute to the list created in
                    // onCreateView, so the adapter can show them after notifyDataSetChanged.
                    parsedItems.add(feedItem);
                }

            } catch (JSONException e){
                // A missing key or a non-object entry stops the loop here; entries parsed before
                // it are not shown, and onPostExecute then shows the alert.
                exception = e;
            }

            return parsedItems;
        }

        @Override
        protected void onPostExecute(List<UserTabBarTripsFeedItem> result) {

            UserTabBar activity = activityReference.get();
            if (activity == null)
                return;

            // On a parse error the alert replaces any list update, so no parsed items are added.
            if (exception != null){
                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing the stored exception only affects this task instance; the
                        // dialog is dismissed so the user can continue.
                        exception = null;
                        alert.dialog.dismiss();
                    }
                });
                return;
            }

            // The results are appended rather than replacing the list, so calling didFinishLoading
            // twice with non-empty data shows both batches.
            activity.currentFragmentTrips.userTabBarTripsFeedsList.addAll(result);
            activity.currentFragmentTrips.updateFeedsList(activity.currentFragmentTrips.userTabBarTripsFeedsList);

        }
    }
}
