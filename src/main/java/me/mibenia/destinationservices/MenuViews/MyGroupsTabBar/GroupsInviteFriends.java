/*
 * Lists the users who can be invited to a group, lets the user pick some of them, and sends one
 * invite request for the whole selection. onCreate needs group_id and group_name extras, passes
 * feedsList to the adapter and asks for page 1. GetGroupUsersToInvite posts the request off the UI
 * thread, ParseResultArray turns the JSON array into feed items, and updateFeedsList refreshes the
 * adapter and then advances currentPage. Scrolling to the bottom loads the next page, while any
 * change to the search text drops selections and results and restarts at page 1. Selecting rows
 * slides a bottom bar into view, and InviteUsers removes the invited rows once the server
 * confirms; all three tasks reach the activity only through a WeakReference.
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
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Adapter.GroupsInviteFriendsAdapter;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Listeners.GroupsInviteFriendsOnItemClickListener;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Model.GroupsInviteFriendsFeedItem;
import me.mibenia.destinationservices.MyProfile.MyAccount;
import me.mibenia.destinationservices.R;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GroupsInviteFriends extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the API base link and key used to build both request
     * URLs.
     */
    private static final String API_DATA = "API";
    /**
     * Equals Context.MODE_PRIVATE (0) and is used for every getSharedPreferences call here.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;
    /**
     * Preferences file holding the primary_* and secondary_* RGB components read by
     * createPrimaryColor and createSecondaryColor.
     */
    private static final String FWL_COLORS = "colors";

    /**
     * Its tag holds 0 or 1. A 1 means every loaded row is selected, so the next tap clears them
     * all; a 0 means the next tap selects all.
     */
    private ImageButton selectAll;
    private TextView selectedCount;
    /**
     * Bar holding the selected count and the invite button. It counts as shown when its bottom
     * margin is 0 and as hidden when the margin is minus its height.
     */
    private RelativeLayout bottomLayout;

    private EditText searchField;
    private CircularProgressView searchProgressView;
    private CircularProgressView spinner;
    private ScrollViewListener main_scroll_container;
    private RecyclerView results_view;
    private GroupsInviteFriendsAdapter adapter;
    /**
     * The code treats positions in this list as adapter positions in notifyItemChanged,
     * notifyItemRemoved and the invite flow.
     */
    private List<GroupsInviteFriendsFeedItem> feedsList;

    private int primary_color;
    private int secondary_color;

    /**
     * Read from the intent extras; onCreate closes the screen when it is missing.
     */
    private String group_id = null;
    /**
     * Set when a scroll-triggered page request starts, so repeated bottom-reached events don't
     * stack requests. It is cleared after new rows are laid out, when no network is available, or
     * by a search. An empty or failed page leaves it set.
     */
    private boolean reached = false;
    /**
     * One-based page number sent with each list request. It goes up by one only after a parsed
     * page has been laid out, and a search resets it to 1.
     */
    private int currentPage = 1;

    // Picasso holds targets weakly, so the photo target is kept here until it loads.
    private Target photoTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.groups_invite_friends);

        // The colors are read first because the window, toolbar and bottom bar below all use them.
        createPrimaryColor();
        createSecondaryColor();

        // The status bar takes the primary color. The navigation bar starts white, and
        // toggleBootomView animates it to the secondary color while the bottom bar is shown.
        Window window = getWindow();

        if (window != null){
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(ContextCompat.getColor(GroupsInviteFriends.this, R.color.color_white));
        }

        Bundle bundle = getIntent().getExtras();

        if (bundle != null){

            group_id = bundle.getString("group_id", null);
            String group_name = bundle.getString("group_name", null);

            // Decodes Java-style escape sequences in the name. A null name stays null, so the
            // check below still catches it.
            group_name = StringEscapeUtils.unescapeJava(group_name);

            // Without both extras there is no group to invite into, so the screen closes with the
            // slide-out transition.
            if (group_id == null || group_name == null) {
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                return;
            }

            searchField = (EditText) findViewById(R.id.searchField);
            searchProgressView = (CircularProgressView) findViewById(R.id.searchProgressView);
            spinner = (CircularProgressView) findViewById(R.id.progress_view);
            main_scroll_container = (ScrollViewListener) findViewById(R.id.main_scroll_container);
            results_view = (RecyclerView) findViewById(R.id.results_view);
            selectAll = (ImageButton) findViewById(R.id.selectAll);
            selectedCount = (TextView) findViewById(R.id.selectedCount);
            Button inviteButton = (Button) findViewById(R.id.inviteButton);
            bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
            bottomLayout.setBackgroundColor(secondary_color);

            Typeface light = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
            Typeface bold = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }

            toolbar.setNavigationIcon(R.drawable.gobackicon);
            toolbar.setBackgroundColor(primary_color);

            TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
            toolbar_title.setTypeface(light);
            toolbar_title.setTextSize(16);

            TextView toolbar_subtitle = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
            toolbar_subtitle.setTypeface(bold);
            toolbar_subtitle.setAlpha(0.6f);
            toolbar_subtitle.setTextSize(12);
            toolbar_subtitle.setText(group_name);

            searchField.setTypeface(light);
            searchField.setTextSize(15);
            // Every text change goes to tryGetDataFromSearch, which resets selection, paging and
            // results before searching again.
            searchField.addTextChangedListener(new CustomTextWatcher(searchField) {
                @Override
                public void textWasChanged() {
                    // Runs on the UI thread because the reset updates views and the adapter.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tryGetDataFromSearch();
                        }
                    });
                }
            });

            selectedCount.setTypeface(light);
            selectedCount.setTextSize(15);

            inviteButton.setTypeface(bold);
            inviteButton.setTextSize(15);
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inviteMethod();
                }
            });

            selectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAllMethod();
                }
            });

            // selectAllMethod unboxes this tag with an int cast, so it must be set before the
            // first tap. A 0 means the first tap selects all.
            selectAll.setTag(0);

            results_view.setLayoutManager(new LinearLayoutManager(this));
            results_view.setNestedScrollingEnabled(false);
            // The adapter receives this list, and later code changes feedsList in place and then
            // notifies the adapter instead of handing it a new list.
            feedsList = new ArrayList<>();
            adapter = new GroupsInviteFriendsAdapter(GroupsInviteFriends.this, feedsList);
            results_view.setAdapter(adapter);

            adapter.setOnItemClickListener(new GroupsInviteFriendsOnItemClickListener() {
                @Override
                public void onItemClick(GroupsInviteFriendsFeedItem item, View v, int pos) {
                    // Flips only the tapped row and redraws only its position. toggleBootomView
                    // then recounts the selection to update the label, the bar and the select-all
                    // icon.
                    item.setSelected(!item.getSelected());
                    adapter.notifyItemChanged(pos);
                    toggleBootomView();
                }
            });

            initTextUI();
            setScrollViewListener();
            // The first page load uses type 0, which shows the full-screen spinner rather than the
            // search field's progress view.
            tryGetGroupUsersToInvite(0);

        } else {
            // No extras at all, so the screen closes at once.
            finish();
            overridePendingTransition(R.anim.nothing, R.anim.slide_out);
        }
    }

    /**
     * Each label takes the Localize translation when one exists and otherwise falls back to the
     * bundled string resource.
     */
    private void initTextUI() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);

        String text = Localize.translate(GroupsInviteFriends.this, "MenuViews", "InviteUsersToGroup", "title");

        if (text != null) {
            toolbar_title.setText(text);
        } else {
            toolbar_title.setText(getString(R.string.groups_invite_friends_main_title));
        }

        text = Localize.translate(GroupsInviteFriends.this, "MenuViews", "InviteUsersToGroup", "searchField");

        if (text != null) {
            searchField.setHint(text);
        } else {
            searchField.setHint(getString(R.string.groups_invite_friends_search_field_placeholder));
        }

        Button inviteButton = (Button) findViewById(R.id.inviteButton);

        text = Localize.translate(GroupsInviteFriends.this, "MenuViews", "InviteUsersToGroup", "inviteButton");

        if (text != null) {
            inviteButton.setText(text);
        } else {
            inviteButton.setText(getString(R.string.groups_invite_friends_invite_button));
        }
    }

    /**
     * Collects the selected user ids together with their list positions in ascending order.
     * InviteUsers relies on that order when it reverses the positions for removal.
     */
    private void inviteMethod() {

        ArrayList<String> ids = new ArrayList<>();
        ArrayList<Integer> pos = new ArrayList<>();

        for (int i = 0; i < feedsList.size(); i++) {

            GroupsInviteFriendsFeedItem item = feedsList.get(i);

            if (item.getSelected()) {
                ids.add(item.getUser_id());
                pos.add(i);
            }
        }

        // With nothing selected, no request is sent and no cell is dimmed.
        if (ids.size() < 1) return;

        ArrayList<View> cells_array = new ArrayList<>();

        for (int i = 0; i < pos.size(); i++) {

            Integer index = pos.get(i);
            // findViewHolderForAdapterPosition returns null for rows that are not currently laid
            // out, so only on-screen cells are dimmed. Selected off-screen rows are still invited.
            GroupsInviteFriendsAdapter.CustomViewHolder holder = (GroupsInviteFriendsAdapter.CustomViewHolder) results_view.findViewHolderForAdapterPosition(index);

            if (holder != null) {
                cells_array.add(holder.itemView);
            }
        }

        tryInviteUsers(ids, pos, cells_array);
    }

    public void setScrollViewListener() {
        main_scroll_container.setOnBottomReachedListener(new ScrollViewListener.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {
                // Load-more guard: reached blocks further bottom events until updateFeedsList's
                // layout listener or a failure clears it. The request uses type 0, so the main
                // spinner shows.
                if (!reached) {
                    reached = true;
                    tryGetGroupUsersToInvite(0);
                }
            }
        });
    }

    /**
     * Toggles between selecting and clearing every loaded row. The choice follows the selectAll
     * tag, not a count of the selected rows.
     */
    private void selectAllMethod() {

        int tag = (int) selectAll.getTag();

        if (tag == 0) {

            selectAll.setTag(1);

            if (feedsList != null && feedsList.size() > 0) {

                for (int i = 0; i < feedsList.size(); i++) {
                    feedsList.get(i).setSelected(true);
                }

                // One full refresh after the loop instead of one notification per row.
                adapter.notifyDataSetChanged();
            }

            toggleBootomView();

            selectAll.setImageResource(R.drawable.selectall);

        } else {

            selectAll.setTag(0);

            if (feedsList != null && feedsList.size() > 0) {

                for (int i = 0; i < feedsList.size(); i++) {
                    feedsList.get(i).setSelected(false);
                }

                adapter.notifyDataSetChanged();
            }

            toggleBootomView();

            selectAll.setImageResource(R.drawable.selectnone);
        }
    }

    /**
     * Brings the bottom bar, its count label, the navigation bar color and the select-all icon in
     * line with the current selection count.
     */
    private void toggleBootomView() {

        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams();
        final int bottomMarginStart;
        final int bottomMarginEnd;

        // At least one row is selected: show the count, and slide the bar up if it is hidden.
        if (selectedRows() > 0) {

            String text = Localize.translate(GroupsInviteFriends.this, "MenuViews", "InviteUsersToGroup", "selectedLabel");

            if (text == null) {
                text = getString(R.string.users_selected_concatenation);
            }

            // String.format has no %lu conversion, so that placeholder is rewritten to %s. For
            // example, "%lu selected" with 3 selected rows becomes "3 selected".
            text = text.replace("%lu", "%s");
            selectedCount.setText(String.format(Locale.US, text, String.valueOf(selectedRows())));

            // A nonzero margin means the bar is hidden, so it animates from that margin to 0 over
            // 300 ms. A bar that is already shown stays where it is, and only its label changes.
            if (params.bottomMargin != 0) {

                bottomMarginStart = params.bottomMargin;
                bottomMarginEnd = 0;

                Animation a = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        // Linear interpolation of the margin. With a start of -120 and an end of
                        // 0, an interpolatedTime of 0.5 gives -120 + (120 * 0.5) = -60.
                        params.bottomMargin = bottomMarginStart + (int) ((bottomMarginEnd - bottomMarginStart) * interpolatedTime);
                        bottomLayout.setLayoutParams(params);
                    }
                };

                a.setDuration(300);
                bottomLayout.startAnimation(a);

                Window window = getWindow();

                if (window != null) {
                    // The navigation bar fades from its current color to the secondary color that
                    // onCreate gave the bottom bar.
                    ValueAnimator colorAnimation = ValueAnimator.ofArgb(window.getNavigationBarColor(), secondary_color);
                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            window.setNavigationBarColor((Integer) animator.getAnimatedValue());
                        }
                    });
                    colorAnimation.start();
                }
            }

            // Keeps select-all in step with manual row taps. When every loaded row is selected the
            // next tap clears them all; otherwise the next tap selects all.
            if (selectedRows() == feedsList.size()) {
                selectAll.setTag(1);
                selectAll.setImageResource(R.drawable.selectall);
            } else {
                selectAll.setTag(0);
                selectAll.setImageResource(R.drawable.selectnone);
            }

        } else {

            // No rows are selected. The label text is still refreshed, with the fixed value 1,
            // while the bar slides away.
            String text = Localize.translate(GroupsInviteFriends.this, "MenuViews", "InviteUsersToGroup", "selectedLabel");

            if (text == null) {
                text = getString(R.string.users_selected_concatenation);
            }

            text = text.replace("%lu", "%s");
            selectedCount.setText(String.format(Locale.US, text, "1"));

            // Only a fully shown bar (margin 0) slides down to minus its own height, which moves
            // it below the bottom edge. A bar that is already hidden is not animated again.
            if (params.bottomMargin == 0) {

                bottomMarginStart = params.bottomMargin;
                bottomMarginEnd = -bottomLayout.getHeight();

                Animation a = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        params.bottomMargin = bottomMarginStart + (int) ((bottomMarginEnd - bottomMarginStart) * interpolatedTime);
                        bottomLayout.setLayoutParams(params);
                    }
                };

                a.setDuration(300);
                bottomLayout.startAnimation(a);

                Window window = getWindow();

                if (window != null) {
                    // The navigation bar fades back to the white that onCreate set.
                    ValueAnimator colorAnimation = ValueAnimator.ofArgb(window.getNavigationBarColor(), ContextCompat.getColor(GroupsInviteFriends.this, R.color.color_white));
                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            window.setNavigationBarColor((Integer) animator.getAnimatedValue());
                        }
                    });
                    colorAnimation.start();
                }
            }
        }
    }

    /**
     * Counts the selected rows with a full scan and returns 0 for a null or empty list.
     * toggleBootomView calls it up to three times per update.
     */
    private int selectedRows() {

        int booleanCounter = 0;

        if (feedsList != null && feedsList.size() > 0) {

            for (int i = 0; i < feedsList.size(); i++) {
                if (feedsList.get(i).getSelected()) {
                    booleanCounter++;
                }
            }
        }

        return booleanCounter;
    }

    /**
     * Sets the account menu icon to the stored profile photo each time the menu is prepared.
     * Without a stored photo, the icon from the menu resource stays.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        final MenuItem settingsItem = menu.findItem(R.id.action_name);
        SharedPreferences sharedPreferences = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
        String photo = sharedPreferences.getString("photo", null);

        if (photo != null) {
            photoTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
                            BitmapDrawable background = new BitmapDrawable(GroupsInviteFriends.this.getResources(), bitmap);
                            // The loaded bitmap becomes the icon of the account menu item.
                            settingsItem.setIcon(background);
                        }

                        @Override
                        public void onPrepareLoad(Drawable arg0) {
                        }

                        // A failed load leaves the existing icon in place.
                        @Override
                        public void onBitmapFailed(Exception arg0, Drawable arg1) {
                        }
                    };
            Picasso.get()
                    .load(photo)
                    .into(photoTarget);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes the screen with the same slide-out transition used by back.
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                return true;
            case R.id.action_name:
                // The account item opens MyAccount with a slide-in transition.
                startActivity(new Intent(GroupsInviteFriends.this, MyAccount.class));
                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.nothing, R.anim.slide_out);
    }

    /**
     * Long toast shown at the bottom center, offset 20 px from the edge.
     */
    private void showAlert(String message) {
        Toast toast = Toast.makeText(GroupsInviteFriends.this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 20);
        toast.show();
    }

    /**
     * Type 0 means a page load with the full-screen spinner. Any other value means a search, which
     * hides the field's right-hand drawable and shows the small progress view in its place.
     */
    public void tryGetGroupUsersToInvite(int type) {

        if (type == 0) {
            spinner.startAnimation();
            spinner.setVisibility(View.VISIBLE);
        } else {

            // Index 2 of getCompoundDrawables is the right-hand drawable. Its alpha drops to 0
            // while the search runs and goes back to 255 when the search ends.
            Drawable img = searchField.getCompoundDrawables()[2];

            if (img != null) {
                img.setAlpha(0);
            }

            searchProgressView.startAnimation();
            searchProgressView.setVisibility(View.VISIBLE);
        }

        // When offline, the connection alert shows and the started indicator is undone. For type
        // 0, reached is also cleared so that a later bottom-reached event can try again.
        if (MibeniaUtils.isNetworkAvailable(GroupsInviteFriends.this)) {
            new GetGroupUsersToInvite(GroupsInviteFriends.this, type)
                    .execute();
        } else {
            showAlert(alertText("content"));

            if (type == 0) {
                spinner.stopAnimation();
                spinner.setVisibility(View.GONE);
                reached = false;
            } else {

                Drawable img = searchField.getCompoundDrawables()[2];

                if (img != null) {
                    img.setAlpha(255);
                }

                searchProgressView.stopAnimation();
                searchProgressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches one page of invitable users for the current query and page. Each callback returns
     * early once the weakly held activity is gone.
     */
    private static class GetGroupUsersToInvite extends AsyncTask<String, String, String> {

        private WeakReference<GroupsInviteFriends> activityReference;
        private int type;
        private String query;

        GetGroupUsersToInvite(GroupsInviteFriends context, int param) {
            activityReference = new WeakReference<>(context);
            type = param;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GroupsInviteFriends activity = activityReference.get();
            if (activity == null) return;
            // The query is read here on the UI thread because doInBackground runs on a worker
            // thread and should not touch views.
            query = activity.searchField.getText().toString();
        }

        @Override
        protected String doInBackground(String... params) {

            GroupsInviteFriends activity = activityReference.get();
            if (activity == null) return null;

            JSONParser jsonParser = new JSONParser();
            SharedPreferences sharedPreferences = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String link = sharedPreferences.getString("link", null);
            String api_key = sharedPreferences.getString("key", null);

            // The API key travels in the query string, while the remaining values go in
            // postParams, sent by makeHttpRequest with POST.
            String url = link + "getGroupUsersToInvite/?key=" + api_key;
            sharedPreferences = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = sharedPreferences.getString("user_id", null);
            HashMap<String, String> postParams = new HashMap<>();
            postParams.put("user_id", user_id);
            postParams.put("group_id", activity.group_id);
            postParams.put("query", query);
            // A page holds up to 20 users. currentPage is read at this point, so it must already
            // be advanced before the next request starts.
            postParams.put("limit", "20");
            postParams.put("page", String.valueOf(activity.currentPage));

            // When this returns null, onPostExecute only hides the indicator and shows no alert.
            String json = jsonParser.makeHttpRequest(url, "POST", postParams);
            return json;
        }

        protected void onPostExecute(String json) {

            GroupsInviteFriends activity = activityReference.get();
            if (activity == null) return;

            // Stops whichever indicator tryGetGroupUsersToInvite started for this type.
            if (type == 0) {
                activity.spinner.stopAnimation();
                activity.spinner.setVisibility(View.GONE);
            } else {

                Drawable img = activity.searchField.getCompoundDrawables()[2];

                if (img != null) {
                    img.setAlpha(255);
                }

                activity.searchProgressView.stopAnimation();
                activity.searchProgressView.setVisibility(View.GONE);
            }

            JSONObject jsonObject = null;
            JSONArray jsonArray = null;

            if (json != null) {
                try {
                    // The first token decides the shape: an object can carry an error, and an
                    // array carries the rows.
                    Object json1 = new JSONTokener(json).nextValue();

                    if (json1 instanceof JSONObject) {
                        jsonObject = new JSONObject(json);
                    }

                    if (json1 instanceof JSONArray) {
                        jsonArray = new JSONArray(json);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                // Counts as an error only when the object has error set to true. An object without
                // it produces no alert and no rows.
                if (jsonObject != null && jsonObject.has("error") && jsonObject.getBoolean("error")) {

                    String message = MibeniaUtils.getJSONString(jsonObject, "message");

                    activity.showAlert(message);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only an array goes on to parsing. An empty array is dropped in didFinishLoading, so
            // after a scroll-triggered load reached stays true and no more pages are requested
            // until a search resets it.
            if (jsonArray != null) {
                activity.didFinishLoading(jsonArray);
            }
        }
    }

    /**
     * Parsing runs in a second background task. A null or empty array ends here without touching
     * the list.
     */
    private void didFinishLoading(JSONArray json) {

        if (json != null && json.length() > 0) {

            new ParseResultArray(GroupsInviteFriends.this)
                    .execute(json);
        }
    }

    /**
     * Turns each array entry into an unselected GroupsInviteFriendsFeedItem on a worker thread,
     * then appends the results to feedsList on the UI thread.
     */
    private static class ParseResultArray extends AsyncTask<JSONArray, Void, List<GroupsInviteFriendsFeedItem>> {

        private WeakReference<GroupsInviteFriends> activityReference;
        private JSONException exception = null;

        ParseResultArray(GroupsInviteFriends context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected List<GroupsInviteFriendsFeedItem> doInBackground(JSONArray... params) {

            GroupsInviteFriends activity = activityReference.get();
            if (activity == null) return null;

            List<GroupsInviteFriendsFeedItem> parsedItems = new ArrayList<>();

            try {
                // A JSONException stops the loop at the failing entry. The entries parsed before
                // it are still returned and appended.
                for (int i = 0; i < params[0].length(); i++) {

                    JSONObject obj = params[0].getJSONObject(i);

                    GroupsInviteFriendsFeedItem item = new GroupsInviteFriendsFeedItem();
                    item.setUser_id(MibeniaUtils.getJSONString(obj, "user_id"));
                    item.setUser_name(MibeniaUtils.getJSONString(obj, "user_name"));
                    item.setUser_first_name(MibeniaUtils.getJSONString(obj, "user_first_name"));
                    item.setUser_last_name(MibeniaUtils.getJSONString(obj, "user_last_name"));
                    item.setUser_photo(MibeniaUtils.getJSONString(obj, "user_photo"));
                    item.setAvailability(MibeniaUtils.getJSONString(obj, "availability"));
                    // New rows always start unselected, even right after select-all has been used.
                    item.setSelected(false);
                    parsedItems.add(item);
                }

            } catch (JSONException e) {
                this.exception = e;
            }

            return parsedItems;
        }

        @Override
        protected void onPostExecute(List<GroupsInviteFriendsFeedItem> items) {

            GroupsInviteFriends activity = activityReference.get();
            if (activity == null) return;

            // items is null only when the activity was already gone during doInBackground.
            if (items != null) {
                activity.feedsList.addAll(items);
            }

            // On a parse error the rows are appended but updateFeedsList is not called. The
            // adapter is then not notified, currentPage stays the same and reached is not cleared.
            if (this.exception != null) {
                activity.showAlert(activity.alertText("content"));
            } else {
                activity.updateFeedsList(activity.feedsList);
            }
        }
    }

    /**
     * Notifies the adapter of the new rows and puts off the page advance until the next layout.
     * The only caller passes feedsList itself, so the assignment keeps the same list.
     */
    public void updateFeedsList(List<GroupsInviteFriendsFeedItem> feedItems) {

        feedsList = feedItems;
        adapter.notifyDataSetChanged();
        // The listener runs once, at the first layout after the refresh. It removes itself, moves
        // currentPage on by one and clears reached, so a bottom-reached event fired before the new
        // rows are laid out cannot start another request.
        results_view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                currentPage++;
                reached = false;
            }
        });
    }

    /**
     * Resets everything tied to the old query: selections, the select-all state, the bottom bar,
     * paging and the loaded rows. It then searches with type 1.
     */
    private void tryGetDataFromSearch(){

        selectAll.setTag(0);

        if (feedsList != null && feedsList.size() > 0) {

            for (int i = 0; i < feedsList.size(); i++) {
                feedsList.get(i).setSelected(false);
            }

            adapter.notifyDataSetChanged();
        }

        // With every row cleared, this hides the bottom bar if it is showing.
        toggleBootomView();
        selectAll.setImageResource(R.drawable.selectnone);

        // Page 1 and a cleared reached flag make the new query start from its first page and allow
        // load-more again.
        currentPage = 1;
        feedsList.clear();
        adapter.clearData();
        adapter.notifyDataSetChanged();
        reached = false;
        tryGetGroupUsersToInvite(1);
    }

    /**
     * Dims the given cells and starts InviteUsers. The same lists are handed to the task, which
     * reverses the ids and positions in place.
     */
    public void tryInviteUsers(ArrayList<String> ids, ArrayList<Integer> pos, ArrayList<View> cells_array) {

        // Cells are dimmed while the invite is pending. InviteUsers.onPostExecute restores them,
        // or they are restored at once when there is no network.
        for (View cell : cells_array) {
            cell.setAlpha(0.3f);
        }

        if (MibeniaUtils.isNetworkAvailable(GroupsInviteFriends.this)) {
            new InviteUsers(GroupsInviteFriends.this, group_id, ids, pos, cells_array)
                    .execute();
        } else {
            showAlert(alertText("content"));

            for (View cell : cells_array) {
                cell.setAlpha(1);
            }
        }
    }

    /**
     * Sends one request that invites every selected id to the group. When the response reports
     * success, it removes the invited rows from the list.
     */
    private static class InviteUsers extends AsyncTask<String, String, String> {

        private WeakReference<GroupsInviteFriends> activityReference;
        private String group_id;
        private ArrayList<String> ids_array;
        private ArrayList<Integer> position_array;
        private ArrayList<View> cells_array;

        InviteUsers(GroupsInviteFriends context, String gId, ArrayList<String> ids, ArrayList<Integer> position, ArrayList<View> viewArray) {
            activityReference = new WeakReference<>(context);
            group_id = gId;
            ids_array = ids;
            position_array = position;
            cells_array = viewArray;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            GroupsInviteFriends activity = activityReference.get();
            if (activity == null) return null;

            JSONParser jsonParser = new JSONParser();
            SharedPreferences sharedPreferences = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String link = sharedPreferences.getString("link", null);
            String api_key = sharedPreferences.getString("key", null);
            sharedPreferences = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = sharedPreferences.getString("user_id", null);

            String url = link + "addUserGroup/?key=" + api_key;

            // All selected ids go in one to_id value; for example, ids 7, 12 and 30 become
            // "7,12,30".
            String commaSeparatedIds = TextUtils.join(",", ids_array);

            HashMap<String, String> postParams = new HashMap<>();
            postParams.put("user_id", user_id);
            postParams.put("group_id", group_id);
            postParams.put("to_id", commaSeparatedIds);

            return jsonParser.makeHttpRequest(url, "POST", postParams);
        }

        protected void onPostExecute(String json) {

            GroupsInviteFriends activity = activityReference.get();
            if (activity == null) return;

            // The dimmed cells are restored first, whatever the response.
            for (int i = 0; i < cells_array.size(); i++) {
                cells_array.get(i).setAlpha(1);
            }

            JSONObject jsonObject = null;

            if (json != null) {
                try {
                    Object jsonvalue = new JSONTokener(json).nextValue();

                    if (jsonvalue instanceof JSONObject) {
                        jsonObject = new JSONObject(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (jsonObject != null) {
                try {
                    boolean invited = false;
                    String errorMessage = null;
                    // get throws JSONException when a key is absent, so a response missing invited
                    // or error ends in the catch below with no alert.
                    Object jsonValue_invited = jsonObject.get("invited");
                    Object jsonValue_error = jsonObject.get("error");

                    if (jsonValue_invited instanceof Boolean) {
                        invited = (boolean) jsonValue_invited;
                    }

                    if (jsonValue_error instanceof String) {
                        errorMessage = (String) jsonValue_error;
                    }

                    // Success needs invited to be true and error to be a string. If invited is
                    // true but error is not a string, the code falls through to the generic title
                    // alert.
                    if (invited && errorMessage != null) {

                        // Positions were collected in ascending order, so reversing makes removal
                        // run from the highest index down. Each removal then leaves the lower
                        // indices still to be removed unchanged. Ascending removal would shift
                        // them and drop the wrong rows. This reverses the caller's lists in place.
                        Collections.reverse(position_array);
                        // The ids are reversed too, so ids_array.get(i) still pairs with
                        // position_array.get(i).
                        Collections.reverse(ids_array);

                        for (int i = 0; i < position_array.size(); i++) {

                            int index = position_array.get(i);

                            // A row is removed only if it still sits at its recorded index with
                            // the same user id. Rows moved by a search or a new page while the
                            // request ran are left alone. For example, positions 1, 3 and 4 are
                            // visited as 4, 3 and 1.
                            if (index >= activity.feedsList.size() || !TextUtils.equals(activity.feedsList.get(index).getUser_id(), ids_array.get(i))) {
                                continue;
                            }

                            activity.feedsList.remove(index);
                            activity.adapter.notifyItemRemoved(index);
                        }

                        // The select-all button goes back to its select state.
                        activity.selectAll.setTag(0);
                        activity.selectAll.setImageResource(R.drawable.selectnone);

                        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) activity.bottomLayout.getLayoutParams();
                        final int bottomMarginStart;
                        final int bottomMarginEnd;

                        // If the bar is fully shown, it slides down to minus its height over 300
                        // ms, the same way toggleBootomView hides it.
                        if (params.bottomMargin == 0) {

                            bottomMarginStart = params.bottomMargin;
                            bottomMarginEnd = -activity.bottomLayout.getHeight();

                            Animation a = new Animation() {
                                @Override
                                protected void applyTransformation(float interpolatedTime, Transformation t) {
                                    params.bottomMargin = bottomMarginStart + (int) ((bottomMarginEnd - bottomMarginStart) * interpolatedTime);
                                    activity.bottomLayout.setLayoutParams(params);
                                }
                            };

                            a.setDuration(300);
                            activity.bottomLayout.startAnimation(a);
                        }

                    } else if (errorMessage != null) {

                        // When invited is false and there is an error string, the server's message
                        // is shown.
                        activity.showAlert(errorMessage);

                    } else {
                        // Any other parsed object gets the localized alert title as its message.
                        activity.showAlert(activity.alertText("title"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // No response, or a body that is not an object: the connection alert text is
                // shown.
                activity.showAlert(activity.alertText("content"));
            }
        }
    }

    /**
     * Builds an opaque color from stored 0-255 components. Missing keys default to 0, giving
     * opaque black; for example, r 255, g 0, b 0 gives 0xFFFF0000.
     */
    private void createPrimaryColor() {
        int alpha = 255;
        SharedPreferences sharedPreferences = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        int r = sharedPreferences.getInt("primary_r", 0);
        int g = sharedPreferences.getInt("primary_g", 0);
        int b = sharedPreferences.getInt("primary_b", 0);
        this.primary_color = Color.argb(alpha, r, g, b);
    }

    /**
     * Works like createPrimaryColor but with the secondary_* keys. The result fills the bottom bar
     * and tints the navigation bar while the bar is shown.
     */
    private void createSecondaryColor() {
        int alpha = 255;
        SharedPreferences sharedPreferences = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        int r = sharedPreferences.getInt("secondary_r", 0);
        int g = sharedPreferences.getInt("secondary_g", 0);
        int b = sharedPreferences.getInt("secondary_b", 0);
        this.secondary_color = Color.argb(alpha, r, g, b);
    }

    /**
     * Returns one of three alert strings: the title, the content, or, for any other type, the OK
     * button label. Each falls back to fixed English text when Localize has no translation.
     */
    private String alertText(String type) {

        String alert_title = Localize.translate(GroupsInviteFriends.this, "alert", "alert_title", null);
        String alert_content = Localize.translate(GroupsInviteFriends.this, "alert", "alert_content", null);
        String alert_button_ok = Localize.translate(GroupsInviteFriends.this, "alert", "alert_button_ok", null);

        if (alert_title == null) {
            alert_title = "ERROR";
        }

        if (alert_content == null) {
            alert_content = "Check your internet connection";
        }

        if (alert_button_ok == null) {
            alert_button_ok = "Ok";
        }

        // type must not be null, since equals is called on it.
        if (type.equals("title")) {
            return alert_title;
        } else if (type.equals("content")) {
            return alert_content;
        } else {
            return alert_button_ok;
        }
    }
}
