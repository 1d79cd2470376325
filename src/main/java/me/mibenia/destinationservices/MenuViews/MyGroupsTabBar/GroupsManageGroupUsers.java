/*
 * Shows a paged, searchable list of a group's users and lets the user select some of them and
 * block them from the group. onCreate reads the group id and name from the intent, builds the
 * toolbar, search field, list and bottom action bar, then starts the first page load.
 * GetGroupUsers posts the query and page number to the server and hands a JSON array to
 * ParseResultArray, which turns rows into feed items and appends them to feedsList;
 * updateFeedsList then advances currentPage and clears the reached flag once the list has laid
 * out. Selection lives in each item's selected flag, and toggleBootomView slides the bottom bar in
 * or out from the selected count, while BlockUsers sends the selected ids and removes the blocked
 * rows when the server reports success. The three background tasks hold the activity through a
 * weak reference and stop early if it has been collected.
 */
package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.mibenia.destinationservices.Helpers.CustomTextWatcher;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Adapter.GroupsManageGroupUsersAdapter;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Listeners.GroupsManageGroupUsersOnItemClickListener;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Model.GroupsManageGroupUsersFeedItem;
import me.mibenia.destinationservices.MyProfile.MyAccount;
import me.mibenia.destinationservices.R;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds the list state (feedsList, currentPage, reached) that the inner tasks read and change;
 * each task callback returns early once the weak reference to this activity comes back null.
 */
public class GroupsManageGroupUsers extends AppCompatActivity {
    /**
     * Loads one page of the group's users for the current search text; onPostExecute stops the
     * same progress indicator that tryGetGroupUsers started for this type, whatever the outcome.
     */
    private static class GetGroupUsers extends AsyncTask<String, String, String> {
        //region Vars
        private WeakReference<GroupsManageGroupUsers> activityReference;

        /**
         * Search text captured on the UI thread before the request, and compared again on
         * completion so that rows for a search the user has since changed are dropped.
         */
        private String query;

        /**
         * 0 for the first load and paging, 1 for searches; it decides which progress indicator is
         * stopped in onPostExecute.
         */
        private int type;
        //endregion

        GetGroupUsers(GroupsManageGroupUsers context, int search_type) {
            activityReference = new WeakReference<>(context);
            type = search_type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GroupsManageGroupUsers activity = activityReference.get();
            if (activity == null) return;

            // Read here rather than in doInBackground because views must only be touched on the UI
            // thread.
            query = activity.searchField.getText().toString();
        }

        @Override
        protected String doInBackground(String... args) {
            GroupsManageGroupUsers activity = activityReference.get();
            // If the activity is already gone, no request is sent and onPostExecute receives null.
            if (activity == null) return null;

            JSONParser jsonParser = new JSONParser();

            // The base link and API key come from the API preference file, and the user id from
            // the mainDelegate file.
            SharedPreferences config = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String url_link = config.getString("link", null);
            String apiKey = config.getString("key", null);

            // The endpoint name and key parameter are appended directly to the stored link, so the
            // stored link is expected to end where the endpoint name begins.
            String url = url_link + "getGroupChatUsers/?key=" + apiKey;
            SharedPreferences shared = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = shared.getString("user_id", null);

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("group_id", activity.group_id);
            params.put("query", query);
            // Pages are fixed at 20 rows; page is 1-based, starting from currentPage = 1 and
            // advanced by updateFeedsList after each delivered page.
            params.put("limit", "20");
            params.put("page",String.valueOf(activity.currentPage));

            // The raw response body is returned as is; onPostExecute handles a null result by only
            // stopping the indicator.
            return jsonParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(String result) {
            GroupsManageGroupUsers activity = activityReference.get();
            if (activity == null) return;

            if (type == 0) {
                activity.spinner.stopAnimation();
                activity.spinner.setVisibility(View.GONE);
            } else {
                // Index 2 of getCompoundDrawables is the right-hand drawable; tryGetGroupUsers hid
                // it with alpha 0 during the search and it is restored to full opacity here.
                if (activity.searchField.getCompoundDrawables()[2] != null) {
                    activity.searchField.getCompoundDrawables()[2].setAlpha(255);
                }

                activity.searchProgressView.stopAnimation();
                activity.searchProgressView.setVisibility(View.GONE);
            }

            //NOW WE PARSE DATA TO JSON ARRAY
            JSONArray jsonArray = null;
            JSONObject jsonObject = null;
            if(result != null) {
                try {
                    // nextValue reads the first JSON value so an object (a server error) can be
                    // told from an array (rows) before either is built.
                    Object jsonCheckObject = new JSONTokener(result).nextValue();
                    if (jsonCheckObject instanceof JSONObject) {
                        jsonObject = new JSONObject(result);
                    }
                    if (jsonCheckObject instanceof JSONArray) {
                        jsonArray = new JSONArray(result);
                    }
                } catch (JSONException jSONException) {
                    jSONException.printStackTrace();
                }
            }
            try {
                if(jsonObject != null) {
                    // An object whose error field is true carries a message to show; any other
                    // object, and malformed JSON, ends here silently with no rows added and
                    // reached left as it was.
                    if (jsonObject.has("error") && jsonObject.getBoolean("error")) {
                        String message = MibeniaUtils.getJSONString(jsonObject, "message");
                        activity.showAlert(message);
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Rows are delivered only while the search field still holds the query that was sent;
            // if the user typed further, a newer search is already running and these rows are
            // discarded.
            if (jsonArray != null && activity.searchField.getText().toString().equals(query)) {
                activity.didFinishLoading(jsonArray);
            }
        }
    }

    /**
     * Turns a JSON array of user rows into feed items off the UI thread, then appends them to
     * feedsList and refreshes the list on the UI thread.
     */
    private static class ParseResultArray extends AsyncTask<JSONArray, Void, List<GroupsManageGroupUsersFeedItem>> {
        //REGION VARS
        private WeakReference<GroupsManageGroupUsers> activityReference;

        /**
         * Set when a row fails to parse; the items parsed before the failing row are still
         * returned.
         */
        private JSONException exception = null;
        //ENDREGION

        ParseResultArray(GroupsManageGroupUsers context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected List<GroupsManageGroupUsersFeedItem> doInBackground(JSONArray... args) {
            GroupsManageGroupUsers activity = activityReference.get();
            if (activity == null) return null;

            List<GroupsManageGroupUsersFeedItem> items = new ArrayList<>();
            try {
                // Each element has to be a JSON object; getJSONObject throws for any other
                // element, which ends the loop at that index.
                for ( int i = 0; i < args[0].length(); i++) {
                    JSONObject expData = args[0].getJSONObject(i);

                    //NOW WE PREPARING THE FEED ITEM
                    GroupsManageGroupUsersFeedItem item = new GroupsManageGroupUsersFeedItem();
                    item.setUser_id(MibeniaUtils.getJSONString(expData, "user_id"));
                    item.setUser_name(MibeniaUtils.getJSONString(expData, "user_name"));
                    item.setUser_first_name(MibeniaUtils.getJSONString(expData, "user_first_name"));
                    item.setUser_last_name(MibeniaUtils.getJSONString(expData, "user_last_name"));
                    item.setUser_photo(MibeniaUtils.getJSONString(expData, "user_photo"));
                    item.setAvailability(MibeniaUtils.getJSONString(expData, "availability"));
                    // New rows start unselected, so loading another page never adds to the
                    // selected count.
                    item.setSelected(false);

                    // Rows are collected here and appended to the activity's own list on the UI
                    // thread. Paging therefore accumulates rows across pages until a search
                    // clears the list.
                    items.add(item);
                }
            } catch (JSONException e) {
                exception = e;
            }

            return items;
        }

        @Override
        protected void onPostExecute(List<GroupsManageGroupUsersFeedItem> value) {
            GroupsManageGroupUsers activity = activityReference.get();
            if (activity == null) return;

            // The parsed items are appended before the exception check, so a partly parsed page
            // still lands in feedsList when the alert is shown; updateFeedsList is then skipped,
            // so currentPage and reached stay unchanged.
            activity.feedsList.addAll(value);
            if (exception != null) {
                activity.showAlert(activity.getAlertText("content"));
                return;
            } else {
                // feedsList is passed back to itself, so updateFeedsList mainly notifies the
                // adapter and schedules the page advance.
                activity.updateFeedsList(activity.feedsList);
            }
        }
    }

    /**
     * Sends the selected user ids to the server in one request and, when the server reports them
     * removed, deletes their rows from the list and hides the bottom bar.
     */
    private static class BlockUsers extends AsyncTask<String, String, String> {
        //region Vars
        private WeakReference<GroupsManageGroupUsers> activityReference;

        /**
         * Gathered by blockMethod: ids and positions of the selected rows in ascending list order,
         * and the item views of those rows that had a bound view holder.
         */
        private ArrayList<String> ids_array;
        private ArrayList<Integer> position_array;
        private ArrayList<View> cells_array;

        private String group_id;
        //endregion

        BlockUsers(GroupsManageGroupUsers context, String group_id, ArrayList<String> ids_array, ArrayList<Integer> position_array, ArrayList<View> cells_array) {
            activityReference = new WeakReference<>(context);
            this.group_id = group_id;
            this.ids_array = ids_array;
            this.position_array = position_array;
            this.cells_array = cells_array;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            GroupsManageGroupUsers activity = activityReference.get();
            if (activity == null) return null;

            JSONParser jsonParser = new JSONParser();

            SharedPreferences config = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String url_link = config.getString("link", null);
            String apiKey = config.getString("key", null);

            SharedPreferences shared = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = shared.getString("user_id", null);

            String url = url_link + "blockUserGroup/?key=" + apiKey;
            // All ids go in one comma-separated value, e.g. ids 12, 40 and 7 become "12,40,7".
            String usersToBlockString = TextUtils.join(",", ids_array);

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("group_id", group_id);
            params.put("to_id", usersToBlockString);

            return jsonParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(String result) {
            GroupsManageGroupUsers activity = activityReference.get();
            if (activity == null) return;

            // Every dimmed cell goes back to full opacity first, whatever the response, so rows
            // that stay in the list look normal again.
            for (View view: cells_array) {
                view.setAlpha(1.0f);
            }

            //NOW WE PARSE DATA TO JSON OBJECT
            JSONObject jsonObject = null;
            if(result != null) {
                try {
                    Object jsonCheckObject = new JSONTokener(result).nextValue();
                    if (jsonCheckObject instanceof JSONObject) {
                        jsonObject = new JSONObject(result);
                    }
                } catch (JSONException jSONException) {
                    jSONException.printStackTrace();
                }
            }

            // A missing, non-JSON or array response is treated as a connection problem and shows
            // the content alert text.
            if (jsonObject == null) {
                activity.showAlert(activity.getAlertText("content"));
                return;
            }

            try {
                Boolean removed = false;
                String message = null;

                // org.json's get throws JSONException when a key is absent, so a response lacking
                // either removed or error goes to the catch block and shows no alert.
                Object objRemoved = jsonObject.get("removed");
                Object objError = jsonObject.get("error");
                // removed counts only when it is a real boolean, and error is used as the message
                // only when it is a string; a boolean error field leaves message null.
                if (objRemoved instanceof Boolean) {
                    removed = (Boolean) objRemoved;
                }
                if (objError instanceof String) {
                    message = (String) objError;
                }

                // The removal branch needs removed to be true and error to hold a string; removed
                // true with no string message falls to the last branch and shows the alert title
                // text.
                if (removed && message != null) {
                    // Positions are ascending, so remove from the end to keep the rest valid
                    Collections.reverse(position_array);
                    for (int i=0; i < position_array.size(); i++) {
                        // Example: selected positions [1, 4] are reversed to [4, 1]; removing
                        // index 4 first leaves index 1 still pointing at the same row as before.
                        int row = position_array.get(i);
                        activity.feedsList.remove(row);
                        activity.adapter.notifyItemRemoved(row);
                    }
                    // The removed rows were the selected ones, so select-all goes back to its none
                    // state (tag 0) and icon.
                    activity.selectAll.setTag(0);
                    activity.selectAll.setImageResource(R.drawable.selectnone);

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) activity.bottomLayout.getLayoutParams();
                    // A bottom margin of 0 means the bar is showing; it is slid down by its own
                    // height, the same hide step toggleBootomView uses.
                    if (params.bottomMargin == 0) { //SHOWN, SO HIDE IT
                        final int bottomMarginPrev = params.bottomMargin;
                        final int bottomMarginNext = - activity.bottomLayout.getHeight();

                        Animation a = new Animation() {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                // Linear slide of the margin: with a 120-pixel bar, halfway
                                // through (interpolatedTime 0.5) the margin is 0 + (int)(-120 ×
                                // 0.5) = -60.
                                params.bottomMargin = bottomMarginPrev + (int) ((bottomMarginNext - bottomMarginPrev) * interpolatedTime);
                                activity.bottomLayout.setLayoutParams(params);
                            }
                        };

                        a.setDuration(300); // in ms
                        activity.bottomLayout.startAnimation(a);

                        final Window window = activity.getWindow();
                        if (window != null) {
                            // The navigation bar fades back to white as the bar hides, undoing the
                            // secondary color it took when the bar appeared.
                            ValueAnimator colorAnimation = ValueAnimator.ofArgb(window.getNavigationBarColor(), ContextCompat.getColor(activity, R.color.color_white));
                            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animator) {
                                    window.setNavigationBarColor((int) animator.getAnimatedValue());
                                }
                            });
                            colorAnimation.start();
                        }
                    }
                } else if (message != null) {
                    // The server's error string is shown as is when the rows were not reported as
                    // removed.
                    activity.showAlert(message);
                } else {
                    activity.showAlert(activity.getAlertText("title"));
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //region CONTSTANTS
    private static final String FWL_COLORS = "colors";
    /**
     * Name of the preference file that stores the server base link under "link" and the API key
     * under "key".
     */
    private static final String API_DATA = "API";

    // Shared Preferences
    private static final int PREFERENCE_MODE_PRIVATE = 0;
    //endregion

    //region VARS
    private List<GroupsManageGroupUsersFeedItem> feedsList;

    /**
     * Id of the group being managed; set from the intent extras in onCreate and sent with both the
     * user query and the block request.
     */
    private String group_id = null;

    private CircularProgressView spinner;
    private CircularProgressView searchProgressView;
    private RecyclerView results_view;
    private GroupsManageGroupUsersAdapter adapter;
    private RelativeLayout bottomLayout;

    private TextView selectedCount;
    private EditText searchField;

    /**
     * Its tag stores the select-all state as an Integer: 0 means not every row is selected, 1
     * means all are; selectAllMethod reads it to decide which way to toggle.
     */
    private ImageButton selectAll;

    /**
     * Opaque colors rebuilt from stored RGB components; the primary tints the status bar and
     * toolbar, the secondary the bottom bar and the navigation bar while that bar shows.
     */
    private int primary_color;
    private int secondary_color;

    private ScrollViewListener main_scroll_container;

    /**
     * Guards paging: set when the bottom is reached so repeated bottom events start only one
     * request, and cleared after a page has been laid out, after a network failure, or when a new
     * search starts.
     */
    private boolean reached = false;
    /**
     * 1-based page number sent with each user query; a new search resets it to 1.
     */
    private int currentPage = 1;

    /**
     * Kept in a field because Picasso holds its Target only weakly, so a local variable could be
     * collected before the photo arrives.
     */
    private Target photoTarget;
    //endregion

    //region LIFE CYCLE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groups_manage_group_users); //  SETTING THE MAIN LAYOUT

        // Colors are built first because the window and toolbar setup below uses them.
        createPrimaryColor();
        createSecondaryColor();

        final Window window = getWindow();
        if (window != null) {
            // Drawing system bar backgrounds is what lets the status and navigation bar colors set
            // below take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.color_white));
        }

        // Both group_id and group_name extras are required; with either one missing the screen
        // closes at once with the slide-out animation.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String group_id_ = extras.getString("group_id", null);
            String group_name_ = extras.getString("group_name", null);
            if (group_id_ == null || group_name_ == null) {
                finish();
                overridePendingTransition(R.anim.nothing,R.anim.slide_out);
                return;
            } else {
                group_id = group_id_;
            }

            final String decoded_group_name = StringEscapeUtils.unescapeJava(group_name_);

            searchField = (EditText) findViewById(R.id.searchField);
            searchProgressView = (CircularProgressView) findViewById(R.id.searchProgressView);

            spinner = (CircularProgressView) findViewById(R.id.progress_view);
            main_scroll_container = (ScrollViewListener) findViewById(R.id.main_scroll_container);

            results_view = (RecyclerView) findViewById(R.id.results_view);

            selectAll = (ImageButton) findViewById(R.id.selectAll);
            selectedCount = (TextView) findViewById(R.id.selectedCount);

            // REGION BLOCK
            Button blockButton = (Button) findViewById(R.id.blockButton);

            // BOTTOM VIEW COLOR
            bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
            // The bottom action bar uses the secondary color; its bottom margin is later animated
            // to show or hide it.
            bottomLayout.setBackgroundColor(secondary_color);
            // ENDREGION

            // REGION FONT --------------------------------------------------
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
            Typeface font_semi = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");
            // ENDREGION --------------------------------------------------

            // REGION Toolbar Customization --------------------------------------------------
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
            toolbar.setNavigationIcon(R.drawable.gobackicon);
            toolbar.setBackgroundColor(primary_color);

            // SETTING FONTS ON TITLE AND SUBTITLE
            TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            toolbarTitle.setTypeface(font);
            toolbarTitle.setTextSize(16);

            TextView toolbarSubtitle = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
            toolbarSubtitle.setTypeface(font_semi);
            toolbarSubtitle.setAlpha(0.6f);
            toolbarSubtitle.setTextSize(12);
            toolbarSubtitle.setText(decoded_group_name);
            // ENDREGION Toolbar Customization --------------------------------------------------

            searchField.setTypeface(font);
            searchField.setTextSize(15);
            // Each text change starts a fresh search from page 1 through tryGetDataFromSearch, run
            // on the UI thread because it touches views.
            searchField.addTextChangedListener(new CustomTextWatcher(searchField) {
                @Override
                public void textWasChanged() {
                    // SET NEW QUERY AND RUN TNAT ON UI THREAD
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tryGetDataFromSearch();
                        }
                    });
                }
            });

            selectedCount.setTypeface(font);
            selectedCount.setTextSize(15);

            // REGION BLOCK
            blockButton.setTypeface(font_semi);
            blockButton.setTextSize(15);
            blockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    blockMethod();
                }
            });
            // ENDREGION

            // REGION SELECT ALL BUTTON
            selectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAllMethod();
                }
            });
            // Starts in the none state; the tag has to be set before selectAllMethod casts it to
            // int.
            selectAll.setTag(0);
            // ENDREGION

            // REGION FEEDS LIST
            results_view.setLayoutManager(new LinearLayoutManager(this));
            // Nested scrolling is off so the outer scroll container does the scrolling and reports
            // when its bottom is reached.
            results_view.setNestedScrollingEnabled(false);

            feedsList = new ArrayList<>();
            adapter = new GroupsManageGroupUsersAdapter(this, feedsList);

            results_view.setAdapter(adapter);
            // ENDREGION FEEDS LIST

            // ON ITEM CLICK LISTENER
            adapter.setOnItemClickListener(new GroupsManageGroupUsersOnItemClickListener() {
                @Override
                public void onItemClick(GroupsManageGroupUsersFeedItem item, View v, int position) {
                    // A tap flips only that item's selection, then toggleBootomView recounts every
                    // row to update the label, the bar and the select-all icon.
                    item.setSelected(!item.getSelected());
                    adapter.notifyItemChanged(position);

                    toggleBootomView();
                }
            });
            // ------------------------------------------

            //region LOCALIZATION
            initTextUI();
            //endregion

            // MAIN SCROLL CONTAINER
            setScrollViewListener();

            // FIRST STEP
            tryGetGroupUsers(0);
        } else {
            // No extras at all: the screen closes the same way as when an extra is missing.
            finish();
            overridePendingTransition(R.anim.nothing,R.anim.slide_out);
        }
    }
    //endregion

    // region INIT TEXT UI
    private void initTextUI() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);

        // Each label here is looked up through Localize first and falls back to the bundled string
        // resource when the lookup returns null.
        String managetGroupUsersTitle = Localize.translate(this, "MenuViews", "ManageGroupUsers", "title");
        if (managetGroupUsersTitle == null) {
            managetGroupUsersTitle = getString(R.string.groups_manage_users_main_title);
        }

        toolbarTitle.setText(managetGroupUsersTitle);

        String searchPlaceholderText = Localize.translate(this, "MenuViews", "ManageGroupUsers", "searchField");
        if (searchPlaceholderText == null) {
            searchPlaceholderText = getString(R.string.groups_manage_users_search_field_placeholder);
        }

        searchField.setHint(searchPlaceholderText);

        Button blockButton = findViewById(R.id.blockButton);
        // The block button text is looked up under the InviteUsersToGroup section, unlike the two
        // labels above.
        String blockButtonText = Localize.translate(this, "MenuViews", "InviteUsersToGroup", "blockButton");
        if (blockButtonText == null) {
            blockButtonText = getString(R.string.groups_manage_users_block_button);
        }

        blockButton.setText(blockButtonText);
    }
    //endregion

    private void blockMethod() {
        // Scans the list in order, so positions come out ascending, which BlockUsers relies on
        // when it removes rows from the end.
        ArrayList<String> ids_array = new ArrayList<>();
        ArrayList<Integer> position_array = new ArrayList<>();
        ArrayList<View> cells_array = new ArrayList<>();

        for (int i = 0; i < feedsList.size(); i++) {
            GroupsManageGroupUsersFeedItem item = feedsList.get(i);
            if (item.getSelected()) {
                ids_array.add(item.getUser_id());
                position_array.add(i);

            }
        }

        // With nothing selected no request is sent and nothing is dimmed.
        if (ids_array.size() < 1) {
            return;
        }

        for (int i = 0; i < position_array.size(); i++) {
            Integer row = position_array.get(i);

            // Only rows with a bound view holder have a view to dim; rows out of view return null
            // and are skipped, so cells_array can be shorter than the other two lists.
            GroupsManageGroupUsersAdapter.CustomViewHolder holder = (GroupsManageGroupUsersAdapter.CustomViewHolder) results_view.findViewHolderForAdapterPosition(row);
            if (holder != null) {
                cells_array.add(holder.itemView);
            }
        }

        tryBlockUsers(ids_array, position_array, cells_array);
    }

    public void setScrollViewListener() {
        // The first bottom event sets reached and asks for the next page with the main spinner;
        // later events are ignored until reached is cleared again.
        main_scroll_container.setOnBottomReachedListener(new ScrollViewListener.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {
                if (!reached) {
                    reached = true;
                    tryGetGroupUsers(0);
                }
            }
        });
    }

    private void selectAllMethod() {
        // 0 selects every loaded row and moves the tag to 1; 1 clears every row and moves it back
        // to 0.
        int tag = (int) selectAll.getTag();
        if (tag == 0) {
            selectAll.setTag(1);
            if (feedsList != null && feedsList.size() > 0) {
                for (int i = 0; i < feedsList.size(); i++ ) {
                    feedsList.get(i).setSelected(true);
                }
                adapter.notifyDataSetChanged();
            }
            toggleBootomView();
            selectAll.setImageResource(R.drawable.selectall);
        } else {
            selectAll.setTag(0);
            if (feedsList != null && feedsList.size() > 0) {
                for (int i = 0; i < feedsList.size(); i++ ) {
                    feedsList.get(i).setSelected(false);
                }
                adapter.notifyDataSetChanged();
            }
            toggleBootomView();
            selectAll.setImageResource(R.drawable.selectnone);
        }
    }

    /**
     * Shows or hides the bottom bar from the current selection count, updates the count label and
     * syncs select-all. The bar counts as shown when its bottom margin is 0, and each branch
     * animates only when the bar is in the other state, so repeated calls in the same state start
     * no animation.
     */
    private void toggleBootomView() {
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams();
        if (selectedRows() > 0) {

            String selectedRowsConcatenation = Localize.translate(this, "MenuViews", "InviteUsersToGroup", "selectedLabel");
            if (selectedRowsConcatenation == null) {
                selectedRowsConcatenation = getString(R.string.users_selected_concatenation);
            }
            // Localized strings may carry a C-style %lu placeholder, which Java's formatter has no
            // conversion for; it is swapped for %s and the count passed as a string, e.g. "%lu
            // selected" with 3 rows gives "3 selected".
            String concatenation = selectedRowsConcatenation.replace("%lu", "%s");

            selectedCount.setText(String.format(Locale.US, concatenation, String.valueOf(selectedRows())));
            if (params.bottomMargin != 0) { //HIDDEN, SO SHOW IT
                final int bottomMarginPrev = params.bottomMargin;
                final int bottomMarginNext = 0;

                Animation a = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        // Example of the slide-in: from -120 to 0, at interpolatedTime 0.25 the
                        // margin is -120 + (int)(120 × 0.25) = -90.
                        params.bottomMargin = bottomMarginPrev + (int) ((bottomMarginNext - bottomMarginPrev) * interpolatedTime);
                        bottomLayout.setLayoutParams(params);
                    }
                };

                a.setDuration(300); // in ms
                bottomLayout.startAnimation(a);

                final Window window = getWindow();
                if (window != null) {
                    // The navigation bar fades from its current color to the secondary color so it
                    // blends with the bar.
                    ValueAnimator colorAnimation = ValueAnimator.ofArgb(window.getNavigationBarColor(), secondary_color);
                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            window.setNavigationBarColor((int) animator.getAnimatedValue());
                        }
                    });
                    colorAnimation.start();
                }
            }
            // Select-all follows whether every loaded row is selected, e.g. 20 of 20 sets tag 1,
            // 19 of 20 sets tag 0.
            if (selectedRows() == feedsList.size()) {
                selectAll.setTag(1);
                selectAll.setImageResource(R.drawable.selectall);
            } else {
                selectAll.setTag(0);
                selectAll.setImageResource(R.drawable.selectnone);
            }
        } else {

            String selectedRowsConcatenation = Localize.translate(this, "MenuViews", "InviteUsersToGroup", "selectedLabel");
            if (selectedRowsConcatenation == null) {
                selectedRowsConcatenation = getString(R.string.users_selected_concatenation);
            }
            String concatenation = selectedRowsConcatenation.replace("%lu", "%s");

            selectedCount.setText(String.format(Locale.US, concatenation,"1"));
            if (params.bottomMargin == 0) { //SHOWN, SO HIDE IT
                final int bottomMarginPrev = params.bottomMargin;
                // Hiding moves the bar down by its full measured height.
                final int bottomMarginNext = - bottomLayout.getHeight();

                Animation a = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        params.bottomMargin = bottomMarginPrev + (int) ((bottomMarginNext - bottomMarginPrev) * interpolatedTime);
                        bottomLayout.setLayoutParams(params);
                    }
                };

                a.setDuration(300); // in ms
                bottomLayout.startAnimation(a);

                final Window window = getWindow();
                if (window != null) {
                    // The navigation bar returns to white, the color onCreate gave it.
                    ValueAnimator colorAnimation = ValueAnimator.ofArgb(window.getNavigationBarColor(), ContextCompat.getColor(this, R.color.color_white));
                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            window.setNavigationBarColor((int) animator.getAnimatedValue());
                        }
                    });
                    colorAnimation.start();
                }
            }
        }
    }

    /**
     * Counts selected items across all loaded rows; returns 0 for a null or empty list.
     */
    private int selectedRows() {
        int selected = 0;

        if (feedsList != null && feedsList.size() > 0) {
            for (int i = 0; i < feedsList.size(); i++ ) {
                if (feedsList.get(i).getSelected()) {
                    selected = selected + 1;
                }
            }
        }

        return selected;
    }

    //region BOTTOM NAVIGATION
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The account item shows the user's photo when a photo URL is stored; if loading fails or
        // no URL is stored, the icon from the menu resource stays.
        final MenuItem settingsItem = menu.findItem(R.id.action_name);

        //region PREPARE FOR SETTING USER PHOTO
        SharedPreferences shared = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
        final String user_photo_url = shared.getString("photo", null);

        if (user_photo_url != null) {
            photoTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                    settingsItem.setIcon(drawable);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    //KEEP THE DEFAULT ICON
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    //DOING NOTHING FOR NOW
                }
            };

            Picasso picasso = Picasso.get();
            picasso.load(user_photo_url).into(photoTarget);
        }
        //endregion

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar back arrow closes the screen with the same slide-out transition as the
            // back key.
            case android.R.id.home: {
                finish();
                overridePendingTransition(R.anim.nothing,R.anim.slide_out);
                return true;
            }
            // The account item opens MyAccount, sliding it in over this screen.
            case R.id.action_name: {
                //ME
                Intent acc_page = new Intent(GroupsManageGroupUsers.this, MyAccount.class);
                startActivity(acc_page);
                overridePendingTransition(R.anim.slide_in,R.anim.nothing);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the pending-transition override then
        // swaps the default exit animation for the slide-out.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.nothing,R.anim.slide_out);
    }
    //endregion

    //region ALERT MESSAGE
    private void showAlert(String message) {
        // Errors and server messages all appear as a long toast raised 20 pixels above the bottom
        // edge.
        Toast toast = Toast.makeText(this,message,Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,20);
        toast.show();
    }
    //endregion

    //region PARSE DATA TO LIST
    private void didFinishLoading(JSONArray value) {
        // An empty or null array starts no parsing, so a page with no rows leaves currentPage and
        // reached where they are.
        if (value != null && value.length() > 0) {
            new ParseResultArray(this).execute(value);
        }
    }

    public void updateFeedsList(List<GroupsManageGroupUsersFeedItem> list) {
        // Callers pass feedsList itself, so the list stays the same object; the adapter is told
        // the whole data set changed.
        feedsList = list;
        adapter.notifyDataSetChanged();

        // The listener removes itself on its first layout change, so currentPage advances once per
        // delivered page, e.g. after page 1 lays out the next request asks for page 2; reached is
        // cleared only then, so bottom events before the new rows are laid out stay ignored.
        results_view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                results_view.removeOnLayoutChangeListener(this);
                //THEN WE SET THAT PAGE COUNT FOR REACHED CHECKING
                currentPage = currentPage + 1;
                reached = false;
            }
        });
    }
    //endregion

    //region GET DATA
    public void tryGetGroupUsers(int type) {
        //WILL BE REFRESHING IF TYPE IS ZERO
        //CHECK IF WE SEARCH THAN WE NEED TO HIDE IMAGE ON SEARCH FIELD FROM RIGHT SIDE
        if (type == 0) {
            // Type 0 uses the main spinner; any other type swaps the search field's right drawable
            // for the small progress view until the response arrives.
            spinner.startAnimation();
            spinner.setVisibility(View.VISIBLE);
        } else {
            if (searchField.getCompoundDrawables()[2] != null) {
                searchField.getCompoundDrawables()[2].setAlpha(0);
            }
            searchProgressView.startAnimation();
            searchProgressView.setVisibility(View.VISIBLE);
        }
        //THEN WE CHECK IF WE HAVE ACCESS TO NETWORK AND IF YES START GetGroupUsers
        if (MibeniaUtils.isNetworkAvailable(this)) {
            GetGroupUsers sendGetGroupUsers = new GetGroupUsers(this, type);
            sendGetGroupUsers.execute();
        } else {
            if (type == 0) {
                spinner.stopAnimation();
                spinner.setVisibility(View.GONE);
            } else {
                if (searchField.getCompoundDrawables()[2] != null) {
                    searchField.getCompoundDrawables()[2].setAlpha(255);
                }
                searchProgressView.stopAnimation();
                searchProgressView.setVisibility(View.GONE);
            }
            reached = false;
            showAlert(getAlertText("content"));
        }
    }
    //endregion

    //region SEARCH METHODS
    private void tryGetDataFromSearch() {
        //SELECTION IS CLEARED WHEN THE SEARCH CHANGES
        selectAll.setTag(0);
        if (feedsList != null && feedsList.size() > 0) {
            for (int i = 0; i < feedsList.size(); i++ ) {
                feedsList.get(i).setSelected(false);
            }
            adapter.notifyDataSetChanged();
        }
        // Every selection was just cleared, so this hides the bar if it was showing.
        toggleBootomView();
        selectAll.setImageResource(R.drawable.selectnone);

        // A new search restarts paging: page 1, empty list and adapter, reached cleared, then a
        // request with the search indicator (type 1).
        currentPage = 1;
        feedsList.clear();
        adapter.clearData();
        adapter.notifyDataSetChanged();
        //THEN WE SET REACHED TO FALSE
        reached = false;
        //AND CALL TRY GET DATA
        tryGetGroupUsers(1);
    }
    //endregion

    public void tryBlockUsers(ArrayList<String> ids_array, ArrayList<Integer> position_array, ArrayList<View> cells_array) {
        // Cells are dimmed to 30% opacity while the request runs; BlockUsers sets them back to
        // full opacity when it finishes.
        for (View cell: cells_array) {
            cell.setAlpha(0.3f);
        }

        if (MibeniaUtils.isNetworkAvailable(this)) {
            BlockUsers blockUsers = new BlockUsers(this, group_id, ids_array, position_array, cells_array);
            blockUsers.execute();
        } else {
            showAlert(getAlertText("content"));
        }
    }

    //region COLORS
    private void createPrimaryColor() {
        // A missing component defaults to 0, so with nothing stored the color is opaque black;
        // alpha is fixed at 255.
        SharedPreferences colors = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        int r = colors.getInt("primary_r", 0);
        int g = colors.getInt("primary_g", 0);
        int b = colors.getInt("primary_b", 0);

        primary_color = Color.argb(255, r, g, b);
    }

    private void createSecondaryColor() {
        SharedPreferences colors = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        int r = colors.getInt("secondary_r", 0);
        int g = colors.getInt("secondary_g", 0);
        int b = colors.getInt("secondary_b", 0);

        secondary_color = Color.argb(255, r, g, b);
    }

    /**
     * Returns a localized alert string by key: "title" gives the alert title, "content" the
     * connection message, and any other key the OK button text; each falls back to a built-in
     * English string when Localize returns null.
     */
    private String getAlertText(String key) {
        String alert_title_value = Localize.translate(this, "alert", "alert_title", null);
        String alert_title;
        if (alert_title_value == null) {
            alert_title = "ERROR";
        } else {
            alert_title = alert_title_value;
        }

        String alert_content_value = Localize.translate(this, "alert", "alert_content", null);
        String alert_content;
        if (alert_content_value == null) {
            alert_content = "Check your internet connection";
        } else {
            alert_content = alert_content_value;
        }

        String alert_button_ok_value = Localize.translate(this, "alert", "alert_button_ok", null);
        String alert_button_ok;
        if (alert_button_ok_value == null) {
            alert_button_ok = "Ok";
        } else {
            alert_button_ok = alert_button_ok_value;
        }

        // This starting value is always replaced by one of the three branches below.
        String returnAlert = "Ok";

        if (key.equals("title")) {
            returnAlert = alert_title;
        } else if (key.equals("content")) {
            returnAlert = alert_content;
        } else {
            returnAlert = alert_button_ok;
        }

        return returnAlert;
    }
    //endregion
}
