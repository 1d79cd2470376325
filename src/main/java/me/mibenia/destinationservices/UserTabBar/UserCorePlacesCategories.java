/*
 * Shows a resort's place categories in a grid with a search field, appending further pages when
 * the user scrolls to the bottom. onCreateView fills the header from the host activity's intent
 * extras, then wires search, scrolling and the grid in that order; setSearch binds the scroll view
 * that setScrollViewListener then uses. Typing clears the list and asks the host activity for
 * matching categories, and reaching the bottom asks for another page only while a next-page URL is
 * known. Responses arrive through didFinishLoading and are parsed on a background task. That task
 * reaches the fragment through the host's currentFragmentPlaces, appends rows to the shared list
 * and reopens the paging latch.
 */
package me.mibenia.destinationservices.UserTabBar;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.mibenia.destinationservices.DetailPages.CorePlaces;
import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.Helpers.CustomTextWatcher;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserTabBar.Adapter.UserCorePlacesCategoriesAdapter;
import me.mibenia.destinationservices.UserTabBar.Listeners.UserCorePlacesCategoriesClickListener;
import me.mibenia.destinationservices.UserTabBar.Model.UserCorePlacesCategoriesFeedItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCorePlacesCategories extends Fragment {

    /**
     * Host activity, cast in onCreateView; it supplies fonts, colors, the tablet flag, the resort
     * name and ID, and the category request itself.
     */
    private UserTabBar mainActivity;

    /**
     * Header data read once from the activity's intent extras in onCreateView.
     */
    private String resortName = null;
    private String resortCountry = null;
    private String resortLocation = null;
    private String remainingTime = null;
    /**
     * A holiday that is finished but not ongoing leaves the time-left text without a click
     * handler.
     */
    private boolean isFinished = false;
    private boolean onGoing = false;
    /**
     * Non-null only when the extras take the holiday branch; null switches the header to the
     * name-and-country form.
     */
    private String holidayID = null;

    /**
     * Handed to the adapter and to every parse task; emptied on a new search, and appended to by
     * ParseResultArray on the UI thread.
     */
    private List<UserCorePlacesCategoriesFeedItem> feedsList = new ArrayList<>();
    private GridView gridView;
    private UserCorePlacesCategoriesAdapter adapter;

    /**
     * Main loading spinner, stopped when a parse result of type 0 arrives.
     */
    public CircularProgressView spinner;
    public EditText searchField;
    /**
     * Progress indicator for searching, stopped for any non-zero result type.
     */
    public CircularProgressView searchProgressView;
    /**
     * Bound in setSearch, with a fallback lookup in setScrollViewListener; it receives the fade
     * animations, the scroll-to-top animator and the alpha reset.
     */
    private ScrollViewListener scrollView;

    /**
     * Written by the parse task from pagination.next_url and reset by a new search; while it is
     * null, reaching the bottom sends no request.
     */
    String pagination_url = null;
    /**
     * Set by the first search and never cleared in this class, so every later page request uses
     * type 1.
     */
    private Boolean from_search = false;
    /**
     * Latch that lets one bottom-reached event through per load; a new search or the grid layout
     * after a successful parse reopens it.
     */
    private boolean reached = false;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public UserCorePlacesCategories() {

    }

    /**
     * Stores the index under the key index in the arguments bundle; this class builds its content
     * from the activity's intent and does not read that value.
     */
    public static UserCorePlacesCategories newInstance(int index) {
        UserCorePlacesCategories fragment = new UserCorePlacesCategories();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates the layout, styles the header, chooses between a resort header and a holiday
     * header, then wires search, scrolling and the grid.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_core_places_categories, container, false);
        if (getActivity() != null) {
            mainActivity = (UserTabBar) getActivity();
        }

        TextView resortNameTextView = (TextView) view.findViewById(R.id.resort_name);
        resortNameTextView.setTypeface(mainActivity.SLEEKB);
        resortNameTextView.setTextSize(13);

        LinearLayout bottomTextsLayout = (LinearLayout) view.findViewById(R.id.bottomTextsLayout);
        bottomTextsLayout.setBackgroundColor(mainActivity.secondary_color);

        TextView timeLeftTextView = (TextView) view.findViewById(R.id.time_left);
        timeLeftTextView.setTypeface(mainActivity.SLEEKB);
        timeLeftTextView.setTextSize(13);

        // A present country_name selects the resort branch; otherwise every holiday field is read.
        // With no extras at all each field keeps its default, so holidayID stays null.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("country_name") != null) {
                resortName = extras.getString("resort_name");
                resortCountry = extras.getString("country_name");
            } else {
                resortName = extras.getString("resort_name");
                resortLocation = extras.getString("resort_location");
                remainingTime = extras.getString("remaining_time");
                isFinished = extras.getBoolean("is_finished");
                onGoing = extras.getBoolean("on_going");
                holidayID = extras.getString("holiday_id");
            }
        }

        // Example: extras carrying resort_name and country_name produce header text from the
        // resort_name_concatenation format with both values, and the time-left text and its icon
        // are hidden.
        if (holidayID == null) {
            resortNameTextView.setText(getString(R.string.resort_name_concatenation, resortName, resortCountry));
            timeLeftTextView.setVisibility(View.GONE);
            ImageView timeLeftImageView = (ImageView) view.findViewById(R.id.timeLeftImage);
            timeLeftImageView.setVisibility(View.GONE);
        } else {
            resortNameTextView.setText(resortLocation);
            timeLeftTextView.setText(remainingTime);
            timeLeftTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainActivity.showCounter();
                }
            });

            // A finished holiday that is not ongoing loses the counter handler, so its time-left
            // text stays visible but ignores taps; a finished holiday that is still ongoing keeps
            // the handler.
            if (isFinished && !onGoing) {
                timeLeftTextView.setOnClickListener(null);
            }
        }

        setSearch(view);
        setScrollViewListener(view);
        setupGridView(view);

        return view;
    }

    private void setSearch(View view) {
        searchField = (EditText) view.findViewById(R.id.searchField);
        searchProgressView = (CircularProgressView) view.findViewById(R.id.searchProgressView);
        spinner = (CircularProgressView) view.findViewById(R.id.progress_view);
        scrollView = (ScrollViewListener) view.findViewById(R.id.scrollView);
        searchField.setTypeface(mainActivity.SLEEKL);
        searchField.setTextSize(15);

        // Localized hint, falling back to the bundled placeholder string when the lookup returns
        // null.
        String categoryFieldText = Localize.translate(mainActivity, "UserTabBar", "UserTabBarPlaces", "searchFieldCategory");
        if (categoryFieldText == null) {
            categoryFieldText = getString(R.string.user_tab_bar_places_category_placeholder);
        }
        searchField.setHint(categoryFieldText);

        // Each text change is posted to the UI thread and restarts the listing from the first page
        // with the current query.
        searchField.addTextChangedListener(new CustomTextWatcher(searchField) {
            @Override
            public void textWasChanged() {
                mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        tryGetDataFromSearch();
                    }
                });
            }
        });
    }

    /**
     * Resets the listing for a new query: it marks search mode, empties both the list and the
     * adapter data, reopens the paging latch and forgets the next-page URL before requesting with
     * type 1 and false.
     */
    private void tryGetDataFromSearch() {
        from_search = true;

        if (feedsList != null) {
            feedsList.clear();
        }
        adapter.clearData();
        adapter.notifyDataSetChanged();
        reached = false;
        pagination_url = null;

        mainActivity.tryGetPlacesCategories(searchField.getText().toString(), 1, false);
    }

    public void setScrollViewListener(View view) {
        // Falls back to the main_scroll_container view when setSearch found no scrollView.
        if (scrollView == null) {
            scrollView = (ScrollViewListener) view.findViewById(R.id.main_scroll_container);
        }

        scrollView.setOnBottomReachedListener(new ScrollViewListener.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {

                // Only the first bottom event passes until the latch is reopened. With no
                // next-page URL the latch stays closed, so scrolling sends nothing until a search
                // or a completed parse reopens it. Example: with next_url set, one request goes
                // out and later bottom events are ignored until the grid lays out again.
                if (!reached) {
                    reached = true;
                    if (pagination_url == null) return;

                    // Uses type 1 after any search and 0 before, with true as the last argument;
                    // the stored next-page URL is not passed here.
                    mainActivity.tryGetPlacesCategories(searchField.getText().toString(),
                                                        from_search ? 1 : 0, true);
                }
            }
        });
    }

    /**
     * Sets three columns on tablets and otherwise keeps the layout's column count. A tap opens
     * CorePlaces with the category name and ID plus the host's resortName and resortID, not the
     * fragment's header fields.
     */
    private void setupGridView(View view) {
        gridView = (GridView) view.findViewById(R.id.gridView);
        if (mainActivity.isTablet) {
            gridView.setNumColumns(3);
        }

        adapter = new UserCorePlacesCategoriesAdapter(mainActivity, feedsList);
        gridView.setAdapter(adapter);
        adapter.setOnItemClickListener(new UserCorePlacesCategoriesClickListener() {
            @Override
            public void onItemClick(UserCorePlacesCategoriesFeedItem feedItem) {
                Intent intent = new Intent(mainActivity, CorePlaces.class);
                intent.putExtra("category_name", feedItem.getCategory_name());
                intent.putExtra("category_id", feedItem.getCategory_id());
                intent.putExtra("resort_name", mainActivity.resortName);
                intent.putExtra("resort_id", mainActivity.resortID);
                mainActivity.startActivity(intent);
                mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            }
        });
    }

    public void refresh() {
        // Scrolls the container back to the top over 500 ms by animating its scrollY property.
        ObjectAnimator animator = ObjectAnimator.ofInt(scrollView, "scrollY", 0);
        animator.setDuration(500);
        animator.start();
    }

    public void willBeDisplayed() {
        // Animate the main container
        if (scrollView != null) {
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_in);
            scrollView.startAnimation(fadeIn);
        }
    }

    public void willBeHidden() {
        if (scrollView != null) {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_out);
            scrollView.startAnimation(fadeOut);
        }
    }

    /**
     * Parses a non-null response off the UI thread with the given type. The container is made
     * fully opaque either way, and a null response leaves the list, spinners and latch unchanged.
     */
    public void didFinishLoading(JSONObject jsonObject, Integer type) {
        if (jsonObject != null) {
            new ParseResultArray(mainActivity, feedsList, adapter, type).execute(jsonObject);
        }
        scrollView.setAlpha(1f);
    }

    /**
     * The class is static and holds the activity only weakly, so a pending task does not keep the
     * activity reachable; if the activity is gone, the result is dropped. Rows collect in
     * parsedItems and join the shared list only in onPostExecute.
     */
    private static class ParseResultArray extends AsyncTask<JSONObject, Void, List<UserCorePlacesCategoriesFeedItem>> {
        private WeakReference<UserTabBar> activityReference;
        private List<UserCorePlacesCategoriesFeedItem> feedsList;
        private UserCorePlacesCategoriesAdapter adapter;
        private JSONException exception = null;
        private List<UserCorePlacesCategoriesFeedItem> parsedItems = new ArrayList<>();
        private Integer type;

        ParseResultArray(UserTabBar context, List<UserCorePlacesCategoriesFeedItem> feedsList,
                         UserCorePlacesCategoriesAdapter adapter, Integer type) {
            activityReference = new WeakReference<>(context);
            this.feedsList = feedsList;
            this.adapter = adapter;
            this.type = type;
        }

        @Override
        protected List<UserCorePlacesCategoriesFeedItem> doInBackground(JSONObject... jsonObject) {
            final UserTabBar activity = activityReference.get();
            JSONArray data = null;
            if (activity == null) {
                return null;
            }

            try {
                // A numeric status other than 200 ends parsing with nothing added and the
                // next-page URL untouched; a missing or non-numeric status is ignored.
                if (jsonObject[0].has("status")) {
                    Object status_object = jsonObject[0].get("status");
                    if (status_object instanceof Integer) {
                        Integer status = (Integer) status_object;
                        if (status != 200) {
                            return feedsList;
                        }
                    }
                }

                // A string next_url becomes the next-page URL and any other value clears it; a
                // missing pagination object or next_url key keeps the previous URL.
                if (jsonObject[0].has("pagination")) {
                    Object pagination_object = jsonObject[0].get("pagination");
                    if (pagination_object instanceof JSONObject) {
                        JSONObject pagination = (JSONObject) pagination_object;
                        if (pagination.has("next_url")) {
                            Object url_object = pagination.get("next_url");
                            if (url_object instanceof String) {
                                activity.currentFragmentPlaces.pagination_url = (String) url_object;
                            } else {
                                activity.currentFragmentPlaces.pagination_url = null;
                            }
                        }
                    }
                }

                if (jsonObject[0].has("data")) {
                    Object object = jsonObject[0].get("data");
                    if (object instanceof JSONArray) {
                        data = (JSONArray) object;
                    }

                    // Every element yields one item, even without a Category object, and only
                    // string id, name and image values are copied. Example:
                    // [{Category:{id:"4",name:"Beaches"}},{}] gives two items, the second with all
                    // fields null.
                    if (data != null && data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {
                            // A non-object element throws JSONException and ends the loop, but
                            // items parsed before it remain in parsedItems.
                            JSONObject jo_inside = data.getJSONObject(i);

                            UserCorePlacesCategoriesFeedItem feedItem = new UserCorePlacesCategoriesFeedItem();

                            if (jo_inside.has("Category")) {
                                Object category_object = jo_inside.get("Category");
                                if (category_object instanceof JSONObject) {
                                    JSONObject category_jsonobject = (JSONObject) category_object;

                                    if (category_jsonobject.has("id")) {
                                        Object category_id_object = category_jsonobject.get("id");
                                        if (category_id_object instanceof String) {
                                            feedItem.setCategory_id((String) category_id_object);
                                        }
                                    }

                                    if (category_jsonobject.has("name")) {
                                        Object category_name_object = category_jsonobject.get("name");
                                        if (category_name_object instanceof String) {
                                            feedItem.setCategory_name((String) category_name_object);
                                        }
                                    }

                                    if (category_jsonobject.has("image")) {
                                        Object category_image_object = category_jsonobject.get("image");
                                        if (category_image_object instanceof String) {
                                            feedItem.setCategory_image((String) category_image_object);
                                        }
                                    }
                                }
                            }

                            parsedItems.add(feedItem);
                        }
                    }
                }
            } catch (JSONException e) {
                exception = e;
            }

            // onPostExecute does not read this return value; it uses parsedItems.
            return feedsList;
        }

        @Override
        protected void onPostExecute(final List<UserCorePlacesCategoriesFeedItem> result) {
            final UserTabBar activity = activityReference.get();
            if (activity == null) {
                return;
            }
            // Appends on the UI thread, so each page adds to what is already shown; a fresh search
            // depends on the earlier clear.
            feedsList.addAll(parsedItems);

            // Type 0 stops the main spinner; any other type restores full opacity to the search
            // field's left drawable, if one exists, and stops the search progress view.
            if (type == 0) {
                activity.currentFragmentPlaces.spinner.stopAnimation();
                activity.currentFragmentPlaces.spinner.setVisibility(View.GONE);
            } else {
                if (activity.currentFragmentPlaces.searchField.getCompoundDrawables()[0] != null) {
                    activity.currentFragmentPlaces.searchField.getCompoundDrawables()[0].setAlpha(255);
                }
                activity.currentFragmentPlaces.searchProgressView.stopAnimation();
                activity.currentFragmentPlaces.searchProgressView.setVisibility(View.GONE);
            }

            // On a parse error an alert is shown unless the activity is finishing.
            // Rows parsed before the error are still shown and the paging latch is cleared.
            if (exception != null) {
                adapter.notifyDataSetChanged();
                activity.currentFragmentPlaces.reached = false;
                if (!activity.isFinishing()) {
                    final MibeniaAlertView alert = new MibeniaAlertView(activity);
                    alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                    // Tapping the button clears the stored exception and dismisses the dialog.
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exception = null;
                            alert.dialog.dismiss();
                        }
                    });
                }
            } else {
                adapter.notifyDataSetChanged();
                // The latch reopens only on the grid's next layout pass, after the new rows are
                // bound, and the listener removes itself so it runs once per load.
                activity.currentFragmentPlaces.gridView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        activity.currentFragmentPlaces.gridView.removeOnLayoutChangeListener(this);
                        activity.currentFragmentPlaces.reached = false;
                    }
                });
            }
        }
    }
}
