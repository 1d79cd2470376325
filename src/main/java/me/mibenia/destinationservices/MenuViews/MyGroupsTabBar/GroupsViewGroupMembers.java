/*
 * Shows the members of a group or a resort chat, named by the intent extras, as a paged list with
 * a search box. onCreate sets up the toolbar, the list and the search field, then asks for the
 * first page. GetGroupUsers posts the query, the page and the id to the API, and an array reply
 * goes through didFinishLoading to ParseResultArray, which appends rows to feedsList for the
 * adapter. Scrolling to the bottom asks for the next page, and the reached flag blocks repeat
 * requests until that page has been laid out. Each search resets the page, the list and the flag
 * and raises searchCount, which both tasks check so that replies to older searches are dropped.
 */
package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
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
import java.util.HashMap;
import java.util.List;

import me.mibenia.destinationservices.Helpers.CustomTextWatcher;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Adapter.GroupsViewGroupMembersAdapter;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Listeners.GroupsViewGroupMembersOnItemClickListener;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Model.GroupsViewGroupMembersFeedItem;
import me.mibenia.destinationservices.MyProfile.MyAccount;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserBioTabBar.UserBioTabBar;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GroupsViewGroupMembers extends AppCompatActivity {
    /**
     * Preference file holding the "link" and "key" values that GetGroupUsers builds its request
     * URL from.
     */
    private static final String API_DATA        = "API";
    /**
     * Preference file holding the primary_r, primary_g and primary_b channels read by
     * createPrimaryColor.
     */
    private static final String FWL_COLORS      = "colors";
    /**
     * Same value as Context.MODE_PRIVATE.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;

    /**
     * Id from the extras, sent as resort_id when from_resort_chat is set and as group_id
     * otherwise.
     */
    private String group_id 		        = null;
    private int primary_color;
    private CircularProgressView spinner;
    private CircularProgressView searchProgressView;
    private ScrollViewListener main_scroll_container;
    private RecyclerView results_view;
    /**
     * Guards paging: set when the bottom is reached and cleared only after a page is laid out or a
     * search resets it. While it is true, reaching the bottom starts no further request.
     */
    private boolean reached                 = false;
    /**
     * One-based page number sent with each request; a search resets it to 1.
     */
    private int currentPage                 = 1;
    /**
     * Counts the searches. A request or parse started before the latest search drops its rows.
     */
    private int searchCount                 = 0;

    private GroupsViewGroupMembersAdapter adapter;
    private List<GroupsViewGroupMembersFeedItem> feedsList;
    /**
     * Kept in a field because Picasso holds Targets only weakly, so a local Target could be
     * collected before the bitmap arrives.
     */
    private Target photoTarget;
    /**
     * Picks the resort-chat endpoint, id parameter and toolbar title instead of the group ones.
     */
    private boolean from_resort_chat        = false;


    private EditText searchField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.groups_view_group_members);

        createPrimaryColor();

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect, and
        // the translucent status flag is cleared so the color shows.
        Window window = this.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.color_white));
        }

        // Without extras, or without group_id or group_name, there is nothing to load, so the
        // screen closes with the same slide-out used for back.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            group_id                    = extras.getString("group_id", null);
            String group_name 	        = extras.getString("group_name", null);
            from_resort_chat            = extras.getBoolean("from_resort_chat", false);

            if (group_id == null || group_name == null) {
                this.finish();
                this.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                return;
            }

            group_name                  = StringEscapeUtils.unescapeJava(group_name);

            searchField                 = findViewById(R.id.searchField);
            searchProgressView          = findViewById(R.id.searchProgressView);

            spinner                     = findViewById(R.id.progress_view);
            main_scroll_container       = findViewById(R.id.main_scroll_container);
            results_view                = findViewById(R.id.results_view);


            Typeface font               = Typeface.createFromAsset(getAssets(),  "fonts/weblysleekuisl.ttf");
            Typeface font_bold          = Typeface.createFromAsset(getAssets(),  "fonts/weblysleekuisb.ttf");

            Toolbar myToolbar           = findViewById(R.id.toolbar);
            setSupportActionBar(myToolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }

            myToolbar.setNavigationIcon(R.drawable.gobackicon);
            myToolbar.setBackgroundColor(primary_color);
            
            // When Localize.translate yields null, the string resources supply the fallback
            // titles.
            String group_title          = Localize.translate(this, "MenuViews", "ViewGroupMembers", "title");
            if (group_title == null) {
                group_title             = getString(R.string.groups_view_members_main_title);
            }

            String resort_chat_title    = Localize.translate(this, "MenuViews", "ViewGroupMembers", "title_resort");
            if (resort_chat_title == null) {
                resort_chat_title       = getString(R.string.resort_chat_view_members_main_title);
            }
            
            TextView toolbar_title      = myToolbar.findViewById(R.id.toolbar_title);
            toolbar_title.setTypeface(font);

            if (from_resort_chat) {
                toolbar_title.setText(resort_chat_title);
            } else {
                toolbar_title.setText(group_title);
            }
            toolbar_title.setTextSize(16);

            TextView toolbar_subtitle   = myToolbar.findViewById(R.id.toolbar_subtitle);
            toolbar_subtitle.setTypeface(font_bold);
            toolbar_subtitle.setAlpha(0.6f);
            toolbar_subtitle.setTextSize(12);

            toolbar_subtitle.setText(group_name);


            searchField.setTypeface(font);
            searchField.setTextSize(15);
            // Every text change starts a fresh search. runOnUiThread makes sure the list reset and
            // the request start on the main thread, which the view and adapter changes need.
            searchField.addTextChangedListener(new CustomTextWatcher(searchField) {
                @Override
                public void textWasChanged() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            tryGetDataFromSearch();
                        }
                    });
                }
            });

            results_view.setLayoutManager(new LinearLayoutManager(GroupsViewGroupMembers.this));
            // The outer container does the scrolling and detects the bottom that drives paging, so
            // the list does not scroll on its own.
            results_view.setNestedScrollingEnabled(false);
            // feedsList is the list ParseResultArray appends to. It is given to the adapter here,
            // and the adapter is notified after each change.
            feedsList               = new ArrayList<>();
            adapter                 = new GroupsViewGroupMembersAdapter(GroupsViewGroupMembers.this, feedsList);
            results_view.setAdapter(adapter);

            adapter.setOnItemClickListener(new GroupsViewGroupMembersOnItemClickListener() {
                @Override
                public void onItemClick(GroupsViewGroupMembersFeedItem item, View view, int position) {

                    // Opens the member's profile, passing the id and both name parts from the
                    // tapped row.
                    Intent intent = new Intent(GroupsViewGroupMembers.this, UserBioTabBar.class);
                    intent.putExtra("user_id", item.getUser_id());
                    intent.putExtra("user_first_name", item.getUser_first_name());
                    intent.putExtra("user_last_name", item.getUser_last_name());

                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                }
            });

            // The listener has to be in place before the first load so that later pages can be
            // requested.
            setScrollViewListener();

            // Type 0 uses the main spinner; only searches use type 1 and the search field's
            // indicator.
            tryGetGroupUsers(0);

        } else {

            this.finish();
            this.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
        }
    }

    public void setScrollViewListener() {
        main_scroll_container.setOnBottomReachedListener(new ScrollViewListener.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {
                // With reached already true, a page is still loading or the last reply was empty,
                // so no request is sent.
                if (!reached) {
                    reached = true;
                    tryGetGroupUsers(0);
                }
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        final MenuItem settingsItem = menu.findItem(R.id.action_name);

        // The user's photo is read from the same "mainDelegate" file that GetGroupUsers reads
        // user_id from.
        SharedPreferences pref      = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
        String user_image           = pref.getString("photo", null);

        if (user_image != null) {

            // When the bitmap arrives, it replaces the icon of the account menu item; load
            // failures leave the icon unchanged.
            photoTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                    Drawable d = new BitmapDrawable(getResources(), bitmap);
                    settingsItem.setIcon(d);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

            Picasso.get().load(user_image).into(photoTarget);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case android.R.id.home:

                finish();
                this.overridePendingTransition(R.anim.nothing, R.anim.slide_out);

                return true;

            case R.id.action_name:

                // The account menu item opens MyAccount over this screen rather than closing it.
                Intent intent           = new Intent(this, MyAccount.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed()
    {
        // finish after super.onBackPressed only pairs the close with the slide-out animation used
        // elsewhere on this screen.
        super.onBackPressed();
        finish();
        this.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
    }

    /**
     * Long toast placed near the bottom center, 20 pixels up; used for server errors and
     * connection alerts.
     */
    private void showAlert(String content){

        Toast toast                 = Toast.makeText(this, content, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 20);
        toast.show();
    }

    public void tryGetGroupUsers(int type) {

        // Type 0 is the first load and paging, shown with the main spinner. Any other type is a
        // search, shown by the indicator in the search field.
        if (type == 0) {

            spinner.startAnimation();
            spinner.setVisibility(View.VISIBLE);

        } else {

            // Index 2 of getCompoundDrawables is the right-hand drawable. It is hidden with alpha
            // 0 while the search indicator spins, and onPostExecute sets it back to 255.
            if (searchField.getCompoundDrawables()[2] != null) {
                searchField.getCompoundDrawables()[2].setAlpha(0);
            }

            searchProgressView.startAnimation();
            searchProgressView.setVisibility(View.VISIBLE);
        }

        // Without a network no task starts, so only the alert is shown.
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new GetGroupUsers(this, type).execute();

        } else {
            showAlert(getConnectionAlertText());
        }
    }

    /**
     * Holds the activity through a WeakReference so a running request does not keep a closed
     * screen alive; each callback returns early once the activity is gone.
     */
    private static class GetGroupUsers extends  AsyncTask<String, String, String> {

        private WeakReference<GroupsViewGroupMembers> activityReference;
        private String query;
        private int type;
        private int search;

        GetGroupUsers(GroupsViewGroupMembers context, int query_type) {

            activityReference       = new WeakReference<>(context);

            type                    = query_type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            GroupsViewGroupMembers activity = activityReference.get();
            if (activity == null) return;

            // The query text and searchCount are read on the main thread before the request, so
            // the reply can be matched to the search that started it.
            query                   = activity.searchField.getText().toString();
            search                  = activity.searchCount;
        }

        protected String doInBackground(String... args) {

            GroupsViewGroupMembers activity = activityReference.get();
            if (activity == null) return null;

            JSONParser jsonParser       = new JSONParser();
            // The URL is the saved base link plus the endpoint name, with the API key as a query
            // parameter.
            SharedPreferences pref      = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String link                 = pref.getString("link", null);
            String apikey               = pref.getString("key", null);
            String url_link;
            if (activity.from_resort_chat) {
                url_link = link + "getResortChatUsersList/?key=" + apikey;
            } else {
                url_link = link + "getGroupChatUsers/?key=" + apikey;
            }

            // The member list is requested on behalf of the signed-in user, whose id comes from
            // the "mainDelegate" preferences.
            pref                        = activity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
            String user_id              = pref.getString("user_id", null);

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            if (activity.from_resort_chat) {
                params.put("resort_id", activity.group_id);
            } else {
                params.put("group_id", activity.group_id);
            }
            params.put("query", query);
            // Pages hold up to 20 rows; page 3 asks the server for rows 41 to 60.
            params.put("limit", "20");
            params.put("page", String.valueOf(activity.currentPage));

            return jsonParser.makeHttpRequest(url_link, "POST", params);

        }

        @Override
        protected void onPostExecute(String json) {

            GroupsViewGroupMembers activity = activityReference.get();
            if (activity == null) return;

            // Stops whichever indicator tryGetGroupUsers started for this type before any reply is
            // handled.
            if (type == 0) {
                activity.spinner.stopAnimation();
                activity.spinner.setVisibility(View.GONE);

            } else {

                if (activity.searchField.getCompoundDrawables()[2] != null) {
                    activity.searchField.getCompoundDrawables()[2].setAlpha(255);
                }

                activity.searchProgressView.stopAnimation();
                activity.searchProgressView.setVisibility(View.GONE);
            }

            JSONObject jsonObj = null;
            JSONArray result_array = null;

            if (json != null) {
                try {
                    // nextValue only peeks at the reply's top-level type, and the matching
                    // JSONObject or JSONArray is then built from the full text. Malformed text
                    // leaves both null, so nothing is shown.
                    Object mainObject           = new JSONTokener(json).nextValue();
                    jsonObj                     = mainObject instanceof JSONObject ? new JSONObject(json) : null;
                    result_array                = mainObject instanceof JSONArray  ? new JSONArray(json)  : null;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {

                // An object carrying a true "error" shows the server's message and ends here. An
                // object without it, or with a false one, loads nothing, because only an array
                // reaches didFinishLoading.
                if (jsonObj != null && jsonObj.has("error")) {
                    if (jsonObj.getBoolean("error")) {
                        String message = MibeniaUtils.getJSONString(jsonObj,"message");
                        activity.showAlert(message);
                        return;
                    }

                }

            }  catch (JSONException e) {
                e.printStackTrace();
            }


            // Example: typing "an" sets searchCount to 1 and starts request A; typing "ann" raises
            // it to 2. When A returns, its snapshot 1 no longer matches, so its rows are dropped.
            if (result_array != null && search == activity.searchCount) {
                activity.didFinishLoading(result_array);
            }
        }
    }

    private void didFinishLoading(JSONArray array) {

        // An empty page returns here without clearing reached, so scrolling to the bottom asks for
        // nothing more until a search resets the flag.
        if (array == null || array.length() <= 0) return;

        ParseResultArray task = new ParseResultArray(this);
        task.execute(array);
    }

    /**
     * This converts the JSON rows into feed items off the main thread. onPostExecute appends them
     * to the activity's feedsList on the main thread.
     */
    private static class ParseResultArray extends AsyncTask<JSONArray , Void, List<GroupsViewGroupMembersFeedItem>> {

        private WeakReference<GroupsViewGroupMembers> activityReference;
        private JSONException exception                 = null;
        private int search;

        ParseResultArray(GroupsViewGroupMembers context){
            activityReference                           = new WeakReference<>(context);
            // Snapshot of searchCount taken on the main thread; a search started while rows are
            // parsed makes onPostExecute drop them.
            search                                      = context.searchCount;
        }

        @Override
        protected List<GroupsViewGroupMembersFeedItem> doInBackground(JSONArray... params) {

            GroupsViewGroupMembers activity = activityReference.get();
            if (activity == null) return null;

            List<GroupsViewGroupMembersFeedItem> items = new ArrayList<>();
            try {

                // params[0] is the single array passed by didFinishLoading; rows are read in
                // server order.
                for(int i = 0; i < params[0].length(); i++){

                    JSONObject obj                          = params[0].getJSONObject(i);

                    GroupsViewGroupMembersFeedItem item     = new GroupsViewGroupMembersFeedItem();
                    item.setUser_id(MibeniaUtils.getJSONString(obj, "user_id"));
                    item.setUser_name(MibeniaUtils.getJSONString(obj, "user_name"));
                    item.setUser_first_name(MibeniaUtils.getJSONString(obj, "user_first_name"));
                    item.setUser_last_name(MibeniaUtils.getJSONString(obj, "user_last_name"));
                    item.setUser_photo(MibeniaUtils.getJSONString(obj, "user_photo"));
                    item.setAvailability(MibeniaUtils.getJSONString(obj, "availability"));

                    items.add(item);
                }

            } catch (JSONException ex) {
                // None of this page's rows are added. onPostExecute then shows the connection
                // alert and skips the refresh and the page advance.
                exception = ex;
            }

            // Only this page's rows are returned; onPostExecute appends them to feedsList.
            return items;
        }

        @Override
        protected void onPostExecute(final List<GroupsViewGroupMembersFeedItem> result)  {

            GroupsViewGroupMembers activity     = activityReference.get();
            if (activity == null) return;

            // The failure check comes before the stale-search check, so a parse failure shows the
            // alert whichever search it belongs to.
            if (exception != null) {
                activity.showAlert(activity.getConnectionAlertText());
                return;
            }
            if (search != activity.searchCount) return;

            // Rows are appended, not replaced, so the list grows page by page until a search
            // clears it.
            activity.feedsList.addAll(result);
            activity.adapter.notifyDataSetChanged();

            // Advance the page only once the new rows have been laid out
            activity.results_view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removed at once so the page advances a single time per loaded page, not on
                    // every later layout pass.
                    activity.results_view.removeOnLayoutChangeListener(this);

                    // Example: after page 1 is laid out, currentPage becomes 2 and reached is
                    // cleared, so the next time the bottom is reached page 2 is requested.
                    activity.currentPage++;
                    activity.reached = false;
                }
            });
        }
    }

    private void tryGetDataFromSearch() {

        currentPage                         = 1;
        // Raising searchCount makes both tasks drop rows from any request or parse that is still
        // running for an older query.
        searchCount++;

        // The activity's list and the adapter's data are both cleared and the adapter is notified,
        // so old rows vanish before the first page of the new search arrives.
        feedsList.clear();
        adapter.clearData();
        adapter.notifyDataSetChanged();

        // Cleared so that paging works again for the new query even if the previous one had run
        // out of rows.
        reached                             = false;

        tryGetGroupUsers(1);
    }

    private void createPrimaryColor() {

        SharedPreferences pref              = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        // Alpha is always 255, so the color is opaque; with no saved values every channel defaults
        // to 0 and the color is black.
        primary_color                       = Color.argb(255, pref.getInt("primary_r", 0), pref.getInt("primary_g", 0), pref.getInt("primary_b", 0));
    }

    private String getConnectionAlertText() {

        // The English text is used when no translation is found.
        String alert_content            = Localize.translate(this, "alert","alert_content", null);
        if (alert_content == null) alert_content = "Check your internet connection";

        return alert_content;
    }
}
