/*
 * Shows the signed-in user's holidays as a paged list that can be swiped to delete, on a screen
 * whose drawer menu leads to the app's other sections. onCreate builds the views and drawer, then
 * calls tryGetMyHolidays, which runs GetMyHolidays to post one page of up to 20 rows for
 * currentPage. That task finishes the one-time setup on the first response and passes a non-empty
 * array to ParseResultArray, which appends rows to feedsList and referencesArray and, after the
 * next layout, advances currentPage and clears the reached flag that gates the bottom-reached
 * listener. DeleteHoliday and Logout post to the same API base read from preferences. BadgeTask
 * results come back through onBadgeTaskComplete, which refreshes the toolbar badge and the drawer
 * row badges.
 */
package me.mibenia.destinationservices.MenuViews;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.login.LoginManager;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.mibenia.destinationservices.ChatViews.ResortToOneChat;
import me.mibenia.destinationservices.ChatViews.UserToOneChat;
import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.FWLAlert.MibeniaHUD;
import me.mibenia.destinationservices.Helpers.BadgeDrawerArrowDrawable;
import me.mibenia.destinationservices.Helpers.BadgeTask;
import me.mibenia.destinationservices.Helpers.BadgeTaskCompleted;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.Helpers.SharedPrefManager;
import me.mibenia.destinationservices.Helpers.VerticalSpaceItemDecoration;
import me.mibenia.destinationservices.Login.Language;
import me.mibenia.destinationservices.Login.LoginScreen;
import me.mibenia.destinationservices.MainDelegate.HOOHSingleton;
import me.mibenia.destinationservices.Menu.DrawerMenuAdapter;
import me.mibenia.destinationservices.MenuViews.Adapter.MyHolidaysAdapter;
import me.mibenia.destinationservices.MenuViews.ChatTabBar.ChatTabBar;
import me.mibenia.destinationservices.MenuViews.Listeners.MyHolidaysOnItemClickListener;
import me.mibenia.destinationservices.MenuViews.Model.MyHolidaysFeedItem;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.GroupChat;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.GroupsTabBar;
import me.mibenia.destinationservices.MenuViews.MyPhotosTabBar.MyPhotosTabBar;
import me.mibenia.destinationservices.MyProfile.MyAccount;
import me.mibenia.destinationservices.NormalUser.CheckInView;
import me.mibenia.destinationservices.NormalUser.HomeView;
import me.mibenia.destinationservices.Operators.Operators;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserTabBar.UserTabBar;
import me.mibenia.destinationservices.Viewers.BrowserView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 *  MY HOLIDAYS CLASS
 */
public class MyHolidays extends AppCompatActivity implements BadgeTaskCompleted {

    /**
     *  DECLARE THE TOOLBAR
     */
    Toolbar toolbar;
    /**
     * Text views inside the custom toolbar: the title is set by initTextUI, and the subtitle is
     * hidden and emptied in onCreate.
     */
    TextView navigationTitle, navigationSubtitle;

    /**
     *  DEFINE THE FONTS
     */
    Typeface SLEEKL, SLEEKB;

    /**
     *  RESULTS VIEW
     */

    // 1. add the recyclerview in the UI and link it here
    private RecyclerView myHolidaysResultsView;

    // 2. declare the items
    private List<MyHolidaysFeedItem> feedsList;

    // 3. declare the feedsArray that keeps data all over the class
    private JSONArray referencesArray;

    // 4. declare the adapter:
    private MyHolidaysAdapter adapter;

    /**
     * SCROLL VIEW
     */

    // 1. Link it to the ui:
    ScrollViewListener scrollView;

    // 2. create a spinner
    private CircularProgressView spinner;

    // 3. track the currentPage
    private int currentPage = 1;

    // 4. track whether the scroll view has reached the bottom
    private boolean reached = false;

    // 5. track whether we are retrieving the information for the very first time.
    private boolean firstInit = false;

    // 6. create the holidayID to delete
    private String holidayID = null;

    /**
     * DRAWER
     */
    private ListView mDrawerList;
    /**
     * Created in setupDrawer, synced in onPostCreate and consulted first in onOptionsItemSelected;
     * onBadgeTaskComplete casts its arrow drawable to BadgeDrawerArrowDrawable, which only works
     * because setupDrawer installs one.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Root drawer of the layout; besides the menu clicks, Logout's onPostExecute reaches it
     * through the activity reference so that sign-out waits for the drawer to finish closing.
     */
    private DrawerLayout mDrawerLayout;

    /**
     * LOADING VIEW
     */
    private MibeniaHUD hud;

    /**
     * PROFILE PHOTO TARGET
     */
    private Target profileTarget;

    /**
     * EXCEPTION
     */
    private JSONException exception = null;

    /**
     * MAIN AND SECONDARY COLOR
     */
    private int primary_color;
    /**
     * Accent colour built by createSecondaryColor and used for the header title, the create button
     * tint, the badge text and the logout dialog buttons.
     */
    private int secondary_color;

    /**
     * SHARED PREFERENCE IDS
     */
    private static final String FWL_COLORS = "colors";
    /**
     * Preference file holding "link" and "key", from which every request URL in the nested tasks
     * is built as link + request + "/?key=" + key.
     */
    private static final String API_DATA = "API";
    /**
     * Zero, the same value as Context.MODE_PRIVATE, passed to every getSharedPreferences call in
     * this class.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;

    /**
     * KEY TO TRACK WHETHER WE ARE COMING FROM THE CHECKIN
     */
    private boolean fromCheckin = false;

    /**
     * DEVICE
     */
    public boolean isTablet = false;

    /**
     * Order matters here: colours are built before the window and views use them, navigationTitle
     * must be found before initTextUI sets it, feedsList and adapter must exist before
     * tryGetMyHolidays starts, and the notification extra is handled only after the first page
     * request has been started.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_my_holidays);

        // Both colours are read before any view is styled, because the status bar, toolbar, header
        // title and button tint below all read primary_color or secondary_color.
        createPrimaryColor();
        createSecondaryColor();
        Window window = getWindow();
        if (window != null) {
            /**
             *  SET THE COLOR OF THE STATUS BAR AND THE COLOR OF THE NAVIGATION BAR
             */
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Clearing the translucent flag and setting FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are both
            // needed for setStatusBarColor and setNavigationBarColor to have a visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The status bar takes the same primary colour as the toolbar background set further
            // down.
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.backgroundColorPrim));
        }

        /**
         *  LOCK THE ORIENTATION FOR ALL THE DEVICES UNLESS, THEY ARE TABLETS
         */
        isTablet = getResources().getBoolean(R.bool.isTablet);
        // isTablet comes from a boolean resource, so its value depends on which resource
        // qualifiers match the device; tablets keep free rotation and get the pinned landscape
        // drawer from setupTabletDrawer.
        if (!isTablet) {
            // On API level 26 exactly, phones are left with an unspecified orientation; every
            // other API level locks phones to portrait.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // Starts empty and only ever grows through ParseResultArray, which appends the raw JSON
        // row for each list item so the click handler can read fields the feed item does not hold.
        referencesArray = new JSONArray();

        mDrawerList = (ListView) findViewById(R.id.navList);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.my_holidays_view);
        // Draws the given shadow drawable along the edge of the start-side drawer while it is
        // open.
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // Passing false keeps the drawer layout free to intercept touch events for its own drag
        // gesture.
        mDrawerLayout.requestDisallowInterceptTouchEvent(false);

        // CREATE THE STYLE
        SLEEKL = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
        // SLEEKL styles the light texts (titles, descriptions) and SLEEKB the create-holiday
        // button; both are loaded once here and reused for the whole screen.
        SLEEKB = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");

        TextView myHolidaysTitleTextView = (TextView) findViewById(R.id.myHolidaysTitle);
        TextView myHolidaysDescTextView = (TextView) findViewById(R.id.myHolidaysDesc);
        // The header views are looked up here for styling and again in initTextUI for their texts;
        // both lookups return the same views.
        Button createHolidayButtonTop = (Button) findViewById(R.id.createHolidayButton);

        myHolidaysTitleTextView.setTypeface(SLEEKL);
        myHolidaysTitleTextView.setTextSize(16);
        myHolidaysTitleTextView.setTextColor(secondary_color);
        myHolidaysDescTextView.setTypeface(SLEEKL);
        myHolidaysDescTextView.setTextSize(13);
        createHolidayButtonTop.setTypeface(SLEEKB);
        createHolidayButtonTop.setTextSize(15);

        // The button may have no background drawable, in which case no tint is applied.
        Drawable background = createHolidayButtonTop.getBackground();

        if (background != null) {
            // mutate gives this button its own drawable state, so the tint set next does not
            // spread to other views that share the same background resource.
            background = DrawableCompat.wrap(background).mutate();
            DrawableCompat.setTint(background, secondary_color);
            createHolidayButtonTop.setBackground(background);
        }

        // The create-holiday button opens CheckInView with the slide-in animation and leaves this
        // screen in the back stack.
        createHolidayButtonTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyHolidays.this, CheckInView.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            }
        });

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // After setSupportActionBar the support action bar wraps this toolbar, so the
        // getSupportActionBar calls below do not return null.
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the toolbar layout has its own toolbar_title and
        // toolbar_subtitle views.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // This default menu icon may be replaced right away: setupTabletDrawer removes it on a
        // tablet that starts in landscape.
        toolbar.setNavigationIcon(R.drawable.menuicon);
        toolbar.setBackgroundColor(primary_color);

        navigationTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        navigationTitle.setTypeface(SLEEKL);
        navigationTitle.setTextSize(16);

        navigationSubtitle = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
        navigationSubtitle.setVisibility(View.GONE);
        navigationSubtitle.setText("");

        // initTextUI needs navigationTitle from above, setupDrawer needs the toolbar, and
        // setupTabletDrawer runs last because it may clear the navigation icon and resize the
        // drawer list that addDrawerItems filled.
        initTextUI();
        addDrawerItems();
        setupDrawer();
        setupTabletDrawer();

        myHolidaysResultsView = (RecyclerView) findViewById(R.id.my_holidays_results_view);
        RecyclerView.LayoutManager myHolidaysResultLayoutManager = new LinearLayoutManager(myHolidaysResultsView.getContext());
        myHolidaysResultsView.setLayoutManager(myHolidaysResultLayoutManager);

        // With nested scrolling off, the list scrolls as part of the outer ScrollViewListener
        // container, whose bottom-reached callback is what requests further pages.
        myHolidaysResultsView.setNestedScrollingEnabled(false);

        /**
         *  ADD THE VERTICAL DECORATION
         */
        VerticalSpaceItemDecoration decoration = new VerticalSpaceItemDecoration(10);
        // The decoration adds a vertical gap of 10 between rows; the unit is decided inside
        // VerticalSpaceItemDecoration.
        myHolidaysResultsView.addItemDecoration(decoration);

        feedsList = new ArrayList<MyHolidaysFeedItem>();
        // The adapter is handed feedsList itself, so appending to feedsList and then calling
        // notifyDataSetChanged is enough to show new rows.
        adapter = new MyHolidaysAdapter(this, feedsList);
        myHolidaysResultsView.setAdapter(adapter);

        // A tapped item only carries its holiday ID, so the handler scans referencesArray for the
        // raw row with the same holiday_id and copies that row's fields into the UserTabBar
        // intent.
        adapter.setOnItemClickListener(new MyHolidaysOnItemClickListener() {
            @Override
            public void onItemClick(MyHolidaysFeedItem item) {
                /**
                 *  GET AND PASS ALL THE DATA
                 */
                try {

                    String holidayID = item.getHolidayID();

                    // The scan is linear over every loaded row; with three pages of 20 loaded, at
                    // most 60 rows are compared.
                    for (int i = 0; i < referencesArray.length(); i++) {
                        JSONObject objectAtIndex = referencesArray.getJSONObject(i);
                        if (objectAtIndex.getString("holiday_id").equals(holidayID)) {
                            Intent intent = new Intent(MyHolidays.this, UserTabBar.class);
                            intent.putExtra("resort_id", objectAtIndex.getString("resort_id"));
                            intent.putExtra("resort_name", objectAtIndex.getString("resort_name"));
                            intent.putExtra("resort_photo", objectAtIndex.getString("resort_thumb"));
                            intent.putExtra("chatroom_id", objectAtIndex.getString("chatroom_id"));
                            intent.putExtra("resort_location", objectAtIndex.getString("resort_location"));
                            // The "remaining_time" extra is filled from the row's "message" field,
                            // the same text ParseResultArray shows as the item's time left.
                            intent.putExtra("remaining_time", objectAtIndex.getString("message"));
                            intent.putExtra("holiday_from", objectAtIndex.getString("holiday_from"));
                            // getString and getBoolean throw when a key is missing; the exception
                            // skips startActivity, so a row without any of these ten fields opens
                            // nothing.
                            intent.putExtra("is_finished", objectAtIndex.getBoolean("is_finished"));
                            intent.putExtra("on_going", objectAtIndex.getBoolean("ongoing"));
                            intent.putExtra("holiday_id", objectAtIndex.getString("holiday_id"));
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                    }

                } catch (JSONException e) {
                    // A JSON failure is only logged, and the tap has no visible effect.
                    e.printStackTrace();
                }
            }
        });

        /**
         *  INITIALIZE THE SPINNER, ITS CONTAINER AND ADD THE REACHED LISTENER
         */

        spinner = (CircularProgressView) findViewById(R.id.progress_view);
        // The scroll container stays invisible until GetMyHolidays.onPostExecute shows it on the
        // first response, so an empty list is not shown while the HUD is up.
        scrollView = (ScrollViewListener) findViewById(R.id.main_scroll_container);
        scrollView.setVisibility(View.INVISIBLE);
        // reached blocks repeated page requests while one is in flight; it is reset only in
        // ParseResultArray's layout listener, so once a response brings no rows, later bottom hits
        // request nothing more.
        scrollView.setOnBottomReachedListener(new ScrollViewListener.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {
                if (!reached) {
                    reached = true;
                    // During paging the inline spinner is used instead of the HUD, since firstInit
                    // is already true by the time the bottom can be reached.
                    spinner.startAnimation();
                    spinner.setVisibility(View.VISIBLE);
                    tryGetMyHolidays();
                }
            }
        });

        // The first request runs with firstInit false and currentPage 1, so tryGetMyHolidays shows
        // the full-screen HUD.
        tryGetMyHolidays();

        // Two optional extras are read: "notification", a JSON string handled right away, and
        // "from_check_in", which makes the first page auto-open its first holiday once it is laid
        // out.
        final Intent intent = getIntent();
        String notification = null;
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.containsKey("notification")) {
                    notification = extras.getString("notification", null);
                }
                if (extras.containsKey("from_check_in")) {
                    fromCheckin = extras.getBoolean("from_check_in", false);
                }
            }
        }
        if (notification != null) {
            // This runs while the first page request is still in flight, so a chat opened from the
            // notification appears on top of the loading screen.
            checkForNotification(notification);
        }
    }

    /**
     * Each label first asks Localize.translate for the key under "MenuViews" / "MyHolidays" and
     * falls back to the bundled string resource when no translation comes back.
     */
    private void initTextUI() {
        String title = Localize.translate(this, "MenuViews", "MyHolidays", "title");
        if (title == null) {
            title = getString(R.string.my_holidays_text);
        }
        // navigationTitle must already be found in onCreate, otherwise this call has no view to
        // write to.
        navigationTitle.setText(title);
        TextView myHolidaysTitleTextView = (TextView) findViewById(R.id.myHolidaysTitle);
        String myHolidaysLabel = Localize.translate(this, "MenuViews", "MyHolidays", "myHolidaysLabel");
        if (myHolidaysLabel == null) {
            myHolidaysLabel = getString(R.string.my_holidays_title);
        }
        myHolidaysTitleTextView.setText(myHolidaysLabel);
        TextView myHolidaysDescTextView = (TextView) findViewById(R.id.myHolidaysDesc);
        String myHolidaysDescLabel = Localize.translate(this, "MenuViews", "MyHolidays", "myHolidaysDescLabel");
        if (myHolidaysDescLabel == null) {
            myHolidaysDescLabel = getString(R.string.my_holidays_desc);
        }
        myHolidaysDescTextView.setText(myHolidaysDescLabel);
        Button createHolidayButtonTop = (Button) findViewById(R.id.createHolidayButton);
        String createHolidayButtonTopLabel = Localize.translate(this, "MenuViews", "MyHolidays", "createHolidayButtonTop");
        if (createHolidayButtonTopLabel == null) {
            createHolidayButtonTopLabel = getString(R.string.create_a_new_holiday_button);
        }
        createHolidayButtonTop.setText(createHolidayButtonTopLabel);
    }

    /**
     * Handles a notification payload given as a JSON string, opening a one-to-one chat for type
     * "chat" or a group chat for "groupChat"; any other type, missing field or malformed JSON
     * opens nothing.
     */
    private void checkForNotification(final String notification) {
        JSONObject notificationObj = null;
        if (notification != null) {
            try {
                // Malformed JSON leaves notificationObj null, so the whole method does nothing
                // more.
                notificationObj = new JSONObject(notification);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (notificationObj != null) {
            try {
                String notificationType = null;
                if (notificationObj.has("notification_type")) {
                    // Values are taken only when they are JSON strings; for example
                    // {"notification_type":"chat","from_id":42} leaves fromId null because 42 is
                    // read as a number, and no chat opens.
                    Object o = notificationObj.get("notification_type");
                    if (o instanceof String) {
                        notificationType = (String) o;
                    }
                }
                if (notificationType != null) {
                    if (notificationType.equals("chat")) {
                        String fromId = null;
                        if (notificationObj.has("from_id")) {
                            Object o = notificationObj.get("from_id");
                            if (o instanceof String) {
                                fromId = (String) o;
                            }
                        }
                        String fromName = null;
                        if (notificationObj.has("from_name")) {
                            Object o = notificationObj.get("from_name");
                            if (o instanceof String) {
                                fromName = (String) o;
                            }
                        }
                        String fromPhoto = null;
                        if (notificationObj.has("from_photo")) {
                            Object o = notificationObj.get("from_photo");
                            if (o instanceof String) {
                                fromPhoto = (String) o;
                            }
                        }
                        // All three sender fields are required; if any is absent or not a string,
                        // the chat is not opened.
                        if(fromId != null && fromName != null && fromPhoto != null) {
                            Intent intent = new Intent(MyHolidays.this, UserToOneChat.class);
                            intent.putExtra("user_id", fromId);
                            intent.putExtra("subtitle", fromName);
                            intent.putExtra("avatar_link", fromPhoto);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                    } else if (notificationType.equals("groupChat")) {
                        String groupId = null;
                        if (notificationObj.has("group_id")) {
                            Object o = notificationObj.get("group_id");
                            if (o instanceof String) {
                                groupId = (String) o;
                            }
                        }

                        String chatroomId = null;
                        if (notificationObj.has("chatroom_id")) {
                            Object o = notificationObj.get("chatroom_id");
                            if (o instanceof String) {
                                chatroomId = (String) o;
                            }
                        }

                        String groupName = null;
                        if (notificationObj.has("group_name")) {
                            Object o = notificationObj.get("group_name");
                            if (o instanceof String) {
                                groupName = (String) o;
                            }
                        }

                        String groupPhoto = null;
                        if (notificationObj.has("group_photo")) {
                            Object o = notificationObj.get("group_photo");
                            if (o instanceof String) {
                                groupPhoto = (String) o;
                            }
                        }

                        String privacy = null;
                        if (notificationObj.has("privacy")) {
                            Object o = notificationObj.get("privacy");
                            if (o instanceof String) {
                                privacy = (String) o;
                            }
                        }

                        String inviteCode = null;
                        if (notificationObj.has("invite_code")) {
                            Object o = notificationObj.get("invite_code");
                            if (o instanceof String) {
                                inviteCode = (String) o;
                            }
                        }

                        String shareText = null;
                        if (notificationObj.has("share_text")) {
                            Object o = notificationObj.get("share_text");
                            if (o instanceof String) {
                                shareText = (String) o;
                            }
                        }

                        // A single missing or non-string field among the seven means no group chat
                        // is started.
                        if (groupId != null && chatroomId != null && groupName != null && groupPhoto != null && privacy != null && inviteCode != null && shareText != null) {
                            Intent intent = new Intent(MyHolidays.this, GroupChat.class);
                            intent.putExtra("group_id", groupId);
                            intent.putExtra("chatroom_id", chatroomId);
                            intent.putExtra("subtitle", groupName);
                            intent.putExtra("avatar_link", groupPhoto);
                            intent.putExtra("privacy", privacy);
                            intent.putExtra("invite_code", inviteCode);
                            intent.putExtra("share_text", shareText);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                    }
                }
            } catch (final JSONException e) {
                // Catches a JSONException from get() after has(); in practice get() only throws
                // for a missing key, which has() has ruled out.
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads a notification delivered as flat intent extras with "notification_" prefixed keys; it
     * runs once, from GetMyHolidays.onPostExecute on the first response, not from onCreate.
     */
    private void checkForNotification() {
        if (getIntent().hasExtra("notification_type")) {
            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // A null default means a missing type ends the method without opening anything.
                final String notificationType = extras.getString("notification_type", null);
                if (notificationType != null) {
                    // Type "chat" opens UserToOneChat; every other non-null type falls to the else
                    // branch below and is handled as a resort chat.
                    if (notificationType.equals("chat")) {
                        final String fromId = extras.getString("notification_from_id", null);
                        final String fromName = extras.getString("notification_from_name", null);
                        final String fromPhoto = extras.getString("notification_from_photo", null);
                        if (fromId != null && fromName != null && fromPhoto != null) {
                            final Intent intent = new Intent(MyHolidays.this, UserToOneChat.class);
                            intent.putExtra("user_id", fromId);
                            intent.putExtra("subtitle", fromName);
                            intent.putExtra("avatar_link", fromPhoto);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                    } else {
                        // The resort chat needs chatroom ID, resort name and resort photo; if any
                        // is missing, nothing is started.
                        final String chatroomId = extras.getString("notification_chatroom_id", null);
                        final String resortName = extras.getString("notification_resort_name", null);
                        final String resortPhoto = extras.getString("notification_resort_photo", null);
                        if (chatroomId != null && resortName != null && resortPhoto != null) {
                            final Intent intent = new Intent(MyHolidays.this, ResortToOneChat.class);
                            intent.putExtra("chatroom_id", chatroomId);
                            intent.putExtra("subtitle", resortName);
                            intent.putExtra("avatar_link", resortPhoto);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                    }
                }
            }
        }
    }

    // SETUP THE ROOT LAYOUT AND THE DRAWER FOR LANDSCAPE AND UPDATE THE TOOLBAR NAVIGATION ICON
    private void setupTabletDrawer() {
        // Phones return at once; on tablets the drawer layout is fitted to the orientation at
        // creation, and onConfigurationChanged repeats the same layout on later rotations.
        if (!isTablet) return;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final RelativeLayout root = (RelativeLayout) findViewById(R.id.masterLayout);

        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // REMOVE THE NAV ICON
            toolbar.setNavigationIcon(null);
            // Integer math multiplies before dividing: a 1280 px wide landscape screen gives 30 *
            // 1280 / 100 = 384 px for the panel and for the content margin.
            int widthPixels = 30 * displayMetrics.widthPixels / 100;
            // The cast requires mDrawerList and the masterLayout root to be direct children of the
            // DrawerLayout, whose LayoutParams type is used here.
            DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            layoutParams.width = widthPixels;

            // SET THE LEFT SIDE PANEL'S WIDTH
            mDrawerList.setLayoutParams(layoutParams);

            DrawerLayout.LayoutParams rootLayoutParams = (DrawerLayout.LayoutParams) root.getLayoutParams();
            // Shifting the content by the panel width keeps the pinned drawer from covering it.
            rootLayoutParams.setMarginStart(widthPixels);
            root.setLayoutParams(rootLayoutParams);

            // MAKE THE SCRIM TRANSPARENT
            mDrawerLayout.setScrimColor(Color.TRANSPARENT);
            // In landscape the drawer is opened and left open as a side panel, with no scrim and
            // no navigation icon.
            if (!mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        } else {
            // SET THE NAV ICON
            toolbar.setNavigationIcon(R.drawable.menuicon);
            // In portrait the panel width is 30 percent of the screen height, so a 1280 px tall
            // screen again gives 384 px.
            int heightPixels = 30 * displayMetrics.heightPixels / 100;
            DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            layoutParams.width = heightPixels;

            // SET THE LEFT SIDE PANEL'S WIDTH
            mDrawerList.setLayoutParams(layoutParams);

            DrawerLayout.LayoutParams rootLayoutParams = (DrawerLayout.LayoutParams) root.getLayoutParams();
            // Margin 0 lets the content fill the width, with the drawer sliding over it.
            rootLayoutParams.setMarginStart(0);
            root.setLayoutParams(rootLayoutParams);

            // DIM THE CONTENT BEHIND THE DRAWER
            mDrawerLayout.setScrimColor(0x99000000);
            // Portrait starts with the drawer closed, reachable through the menu icon set above.
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        }
    }

    // ADD DRAWER ITEMS
    private void addDrawerItems() {
        // Badge texts come from MibeniaUtils.notificationsArray(), a list that onBadgeTaskComplete
        // later updates in place.
        DrawerMenuAdapter mAdapter = new DrawerMenuAdapter(this, MibeniaUtils.menuButtonTitles(this), MibeniaUtils.menuImagesID(), MibeniaUtils.notificationsArray()) {
            // On tablets the first row, the account header, is given the action bar height; phones
            // keep the row's own height.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                // GET THE ACTION BAR HEIGHT AND SET THE HEIGHT OF THE ACCOUNT INFORMATION
                if (isTablet) {
                    if (position == 0) {
                        // The row's layout params are changed in place and set back, so the new
                        // height takes effect when the row is laid out.
                        view.requestLayout();
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        layoutParams.height = getActionBarHeight();
                        view.setLayoutParams(layoutParams);
                    }
                }
                return view;
            }
        };
        // The adapter is set before setupDrawer and onBadgeTaskComplete run; onBadgeTaskComplete
        // reads it back from the list to update its badge texts.
        mDrawerList.setAdapter(mAdapter);

        // Most rows register a listener that removes itself in onDrawerClosed and then acts, and
        // then toggle the drawer; since the drawer is open when a row is tapped, the toggle closes
        // it and the action runs after the close animation.
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The row's view id, not its position, picks out the back arrow and the avatar.
                // Both checks run before the position switch.
                final long itemId = view.getId();

                // The back-arrow row only toggles the drawer; it registers no listener and opens
                // nothing.
                if (itemId == R.id.menuBackButton) {
                    if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(Gravity.START);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.START);
                    }
                }

                // The avatar is accepted only at position 0.
                if (i == 0 && itemId == R.id.menuAvatar) {
                    // The avatar opens MyAccount only after the drawer has closed; the
                    // self-removal makes the listener fire a single time.
                    mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener(){
                        @Override
                        public void onDrawerClosed(View drawerView) {
                            super.onDrawerClosed(drawerView);
                            mDrawerLayout.removeDrawerListener(this);
                            Intent intent = new Intent(MyHolidays.this, MyAccount.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                    });
                    if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(Gravity.START);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.START);
                    }
                }

                // Positions must match the rows built from MibeniaUtils.menuButtonTitles and the
                // badge slots set in onBadgeTaskComplete.
                switch(i) {
                    // Rows 0 and 1 have no case here, so apart from the avatar and back-arrow
                    // checks above they do nothing.
                    case 2:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener(){
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                // Each browser row translates its title from the "Menu" /
                                // "HOOHMenu2" section and falls back to an English text when no
                                // translation comes back.
                                String title = Localize.translate(MyHolidays.this, "Menu", "HOOHMenu2", "menu_manage_business");
                                if (title == null) {
                                    title = "MANAGE YOUR BUSINESS";
                                }
                                Intent intent = new Intent(MyHolidays.this, BrowserView.class);
                                // The "mainDelegate" preferences hold the signed-in user's session
                                // data read here: the vendor link and the first and last names
                                // used for the subtitle.
                                SharedPreferences sharedPreferences = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                intent.putExtra("url", sharedPreferences.getString("vendor_link", null));
                                // The title is upper-cased, so a fallback of "MANAGE YOUR
                                // BUSINESS" and a translated title both show in capitals.
                                intent.putExtra("title", title.toUpperCase());
                                intent.putExtra("subtitle", sharedPreferences.getString("first_name", null) + " " + sharedPreferences.getString("last_name", null));
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;

                    // Row 3 goes home: finish is called before startActivity, so this screen is
                    // taken off the back stack and does not come back on back press.
                    case 3:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);

                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(MyHolidays.this, HomeView.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
                            mDrawerLayout.closeDrawer(Gravity.START);
                        else
                            mDrawerLayout.openDrawer(Gravity.START);
                        break;

                    // Row 4 is this screen, so it only toggles the drawer and opens nothing.
                    case 4:
                        /**
                         * MY HOLIDAYS IS ALREADY OPEN: JUST TOGGLE THE DRAWER
                         */
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
                            mDrawerLayout.closeDrawer(Gravity.START);
                        else
                            mDrawerLayout.openDrawer(Gravity.START);
                        break;

                    // Row 5 opens the stored bookings_url in BrowserView with the user's name as
                    // subtitle; unlike rows 14 and 15, it does not check for a missing URL.
                    case 5:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String title = Localize.translate(MyHolidays.this, "Menu", "HOOHMenu2", "menu_cell_my_bookings");
                                if (title == null) {
                                    title = "My Bookings";
                                }
                                Intent intent = new Intent(MyHolidays.this, BrowserView.class);
                                SharedPreferences sharedPreferences = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                intent.putExtra("url", sharedPreferences.getString("bookings_url", null));
                                intent.putExtra("title", title.toUpperCase());
                                intent.putExtra("subtitle", sharedPreferences.getString("first_name", null) + " " + sharedPreferences.getString("last_name", null));
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
                            mDrawerLayout.closeDrawer(Gravity.START);
                        else
                            mDrawerLayout.openDrawer(Gravity.START);
                        break;

                    // Row 6 replaces this screen with MyPhotosTabBar, calling finish before the
                    // next screen starts.
                    case 6:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(MyHolidays.this, MyPhotosTabBar.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
                            mDrawerLayout.closeDrawer(Gravity.START);
                        else
                            mDrawerLayout.openDrawer(Gravity.START);
                        break;

                    // Row 7 replaces this screen with MyOffers in the same finish-then-start
                    // order.
                    case 7:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener(){
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(MyHolidays.this, MyOffers.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
                            mDrawerLayout.closeDrawer(Gravity.START);
                        else
                            mDrawerLayout.openDrawer(Gravity.START);
                        break;

                    // Row 8 replaces this screen with ChatTabBar.
                    case 8:

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener(){
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(MyHolidays.this, ChatTabBar.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
                            mDrawerLayout.closeDrawer(Gravity.START);
                        else
                            mDrawerLayout.openDrawer(Gravity.START);

                        break;

                    // Row 9 replaces this screen with GroupsTabBar.
                    case 9:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(MyHolidays.this, GroupsTabBar.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
                            mDrawerLayout.closeDrawer(Gravity.START);
                        else
                            mDrawerLayout.openDrawer(Gravity.START);

                        break;

                    // Row 10 opens MyAccount without finishing, so back returns here, the same as
                    // the avatar row and the toolbar action item.
                    case 10:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener(){
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                Intent intent = new Intent(MyHolidays.this, MyAccount.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
                            mDrawerLayout.closeDrawer(Gravity.START);
                        else
                            mDrawerLayout.openDrawer(Gravity.START);
                        break;

                    // Row 11 replaces this screen with NotificationCenter.
                    case 11:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener(){
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(MyHolidays.this, NotificationCenter.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
                            mDrawerLayout.closeDrawer(Gravity.START);
                        else
                            mDrawerLayout.openDrawer(Gravity.START);
                        break;

                    // Row 12 opens Operators on top of this screen and passes how the user stands
                    // with the app.
                    case 12:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener(){
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                Intent intent = new Intent(MyHolidays.this, Operators.class);
                                intent.putExtra("from_menu", true);
                                // from_guest is true when MibeniaUtils.isRegistered reports the
                                // user as not registered.
                                intent.putExtra("from_guest", !MibeniaUtils.isRegistered(MyHolidays.this));
                                // forward_type is "userHoliday" when MibeniaUtils.hasHoliday is
                                // true and "user" otherwise.
                                intent.putExtra("forward_type", MibeniaUtils.hasHoliday(MyHolidays.this) ? "userHoliday" : "user");
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
                            mDrawerLayout.closeDrawer(Gravity.START);
                        else
                            mDrawerLayout.openDrawer(Gravity.START);
                        break;

                    // Row 13 starts Language at once, without waiting for the drawer to close, and
                    // leaves the drawer state as it is.
                    case 13:
                        Intent intent = new Intent(MyHolidays.this, Language.class);
                        intent.putExtra("from_menu", true);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        break;

                    // Row 14 opens the stored support_url; when no URL is stored, the listener
                    // still removes itself but opens nothing.
                    case 14:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                // The support and terms pages pass an empty subtitle instead of
                                // the user's name.
                                String title = Localize.translate(MyHolidays.this, "Menu", "HOOHMenu2", "menu_cell_support");
                                if (title == null) {
                                    title = "Support";
                                }
                                SharedPreferences sharedPreferences = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                String url = sharedPreferences.getString("support_url", null);
                                if (url == null) return;
                                Intent intent = new Intent(MyHolidays.this, BrowserView.class);
                                intent.putExtra("url", url);
                                intent.putExtra("title", title.toUpperCase());
                                intent.putExtra("subtitle", "");
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;

                    // Row 15 opens the stored terms_url in the same way, opening nothing when it
                    // is missing.
                    case 15:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String title = Localize.translate(MyHolidays.this, "Menu", "HOOHMenu2", "menu_cell_tos");
                                if (title == null) {
                                    title = "Terms of use & Privacy Policy";
                                }
                                SharedPreferences sharedPreferences = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                String url = sharedPreferences.getString("terms_url", null);
                                if (url == null) return;
                                Intent intent = new Intent(MyHolidays.this, BrowserView.class);
                                intent.putExtra("url", url);
                                intent.putExtra("title", title.toUpperCase());
                                intent.putExtra("subtitle", "");
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
                            mDrawerLayout.closeDrawer(Gravity.START);
                        else
                            mDrawerLayout.openDrawer(Gravity.START);
                        break;

                    // Row 16 only asks for confirmation; the drawer is closed later, by
                    // Logout.onPostExecute, once the server has answered.
                    case 16:
                        tryLogout();
                        break;

                    // Row 17 opens the same vendor_link as row 2 under a different title.
                    case 17:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener(){
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                String title = Localize.translate(MyHolidays.this, "Menu", "HOOHMenu2", "menu_promote_business");
                                if (title == null) {
                                    title = "Promote your business";
                                }

                                Intent intent = new Intent(MyHolidays.this, BrowserView.class);
                                SharedPreferences sharedPreferences = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                intent.putExtra("url", sharedPreferences.getString("vendor_link", null));
                                intent.putExtra("title", title.toUpperCase());
                                intent.putExtra("subtitle", sharedPreferences.getString("first_name", null) + " " + sharedPreferences.getString("last_name", null));
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;
                }
            }
        });
    }

    // SETUP THE DRAWER
    private void setupDrawer() {
        // The two overrides only call super; the toggle is kept for its arrow drawable, its state
        // sync and its option-item handling.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // The toggle must be a drawer listener so its indicator follows the drawer as it opens and
        // closes.
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // This listener takes the navigation click away from the toggle's own handler, and toggles
        // the drawer either way.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
                    mDrawerLayout.closeDrawer(Gravity.START);
                else
                    mDrawerLayout.openDrawer(Gravity.START);
            }
        });

        // The badge drawable starts disabled, which leaves the badge hidden until
        // onBadgeTaskComplete finds a "total" value.
        BadgeDrawerArrowDrawable badgeDrawerArrowDrawable = new BadgeDrawerArrowDrawable(toolbar.getContext());
        badgeDrawerArrowDrawable.setTextColor(secondary_color);
        badgeDrawerArrowDrawable.setEnabled(false);
        mDrawerToggle.setDrawerArrowDrawable(badgeDrawerArrowDrawable);
    }

    /**
     * BadgeTask from onResume reports here; a non-empty result replaces the badges stored on the
     * application object, and null or empty keeps the previous ones, so the menu always shows the
     * last known counts.
     */
    @Override
    public void onBadgeTaskComplete(String badgeResult) {
        // The cast requires the application class to be HOOHSingleton, which holds the badge
        // string between screens.
        HOOHSingleton instance = (HOOHSingleton)getApplicationContext();
        if (badgeResult != null && badgeResult.length() > 0) {
            instance.setBadges(badgeResult);
        }
        // The "total" value drives the toolbar badge: present sets the text and enables it, absent
        // disables it.
        if (MibeniaUtils.parseBadges(instance.getBadges(), "total") != null) {
            if (mDrawerToggle != null) {
                // This cast works because setupDrawer installed a BadgeDrawerArrowDrawable on the
                // toggle.
                BadgeDrawerArrowDrawable badgeDrawerArrowDrawable = (BadgeDrawerArrowDrawable) mDrawerToggle.getDrawerArrowDrawable();
                badgeDrawerArrowDrawable.setText(MibeniaUtils.parseBadges(instance.getBadges(), "total"));
                if (!badgeDrawerArrowDrawable.getEnabled()) {
                    badgeDrawerArrowDrawable.setEnabled(true);
                }
            }
        } else {
            if (mDrawerToggle != null) {
                BadgeDrawerArrowDrawable badgeDrawerArrowDrawable = (BadgeDrawerArrowDrawable) mDrawerToggle.getDrawerArrowDrawable();
                if (badgeDrawerArrowDrawable.getEnabled()) {
                    badgeDrawerArrowDrawable.setEnabled(false);
                }
            }
        }
        if (mDrawerList != null) {
            DrawerMenuAdapter drawerMenuAdapter = (DrawerMenuAdapter) mDrawerList.getAdapter();
            if (drawerMenuAdapter != null) {
                ArrayList<String> notificationsArray = drawerMenuAdapter.getNotificationsArray();
                if (notificationsArray != null) {
                    // Slots 3 to 11 hold badge texts for the rows with the same positions in the
                    // click switch; an absent key writes an empty string, so a row whose count has
                    // gone away loses its old badge.
                    notificationsArray.set(3, MibeniaUtils.parseBadges(instance.getBadges(), "menu-resorts") != null ? MibeniaUtils.parseBadges(instance.getBadges(), "menu-resorts") : "");
                    notificationsArray.set(4, MibeniaUtils.parseBadges(instance.getBadges(), "menu-my-holidays") != null ? MibeniaUtils.parseBadges(instance.getBadges(), "menu-my-holidays") : "");
                    notificationsArray.set(5, MibeniaUtils.parseBadges(instance.getBadges(), "menu-my-trips") != null ? MibeniaUtils.parseBadges(instance.getBadges(), "menu-my-trips") : "");
                    notificationsArray.set(6, MibeniaUtils.parseBadges(instance.getBadges(), "menu-my-photos") != null ? MibeniaUtils.parseBadges(instance.getBadges(), "menu-my-photos") : "");
                    notificationsArray.set(7, MibeniaUtils.parseBadges(instance.getBadges(), "menu-offers-vouchers") != null ? MibeniaUtils.parseBadges(instance.getBadges(), "menu-offers-vouchers") : "");
                    notificationsArray.set(8, MibeniaUtils.parseBadges(instance.getBadges(), "menu-live-chat") != null ? MibeniaUtils.parseBadges(instance.getBadges(), "menu-live-chat") : "");
                    notificationsArray.set(9, MibeniaUtils.parseBadges(instance.getBadges(), "menu-groups") != null ? MibeniaUtils.parseBadges(instance.getBadges(), "menu-groups") : "");
                    notificationsArray.set(10, MibeniaUtils.parseBadges(instance.getBadges(), "menu-my-account") != null ? MibeniaUtils.parseBadges(instance.getBadges(), "menu-my-account") : "");
                    notificationsArray.set(11, MibeniaUtils.parseBadges(instance.getBadges(), "menu-notification-center") != null ? MibeniaUtils.parseBadges(instance.getBadges(), "menu-notification-center") : "");
                }
                // The adapter reads its notifications list when rows are drawn, so this refresh
                // shows the slots updated in place above.
                drawerMenuAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer's state after the activity has been restored;
        // mDrawerToggle must already exist from setupDrawer in onCreate.
        mDrawerToggle.syncState();
    }

    // CHANGE THE SIDE PANEL'S SIZE AND THE ROOT PANEL'S SIZE DEPENDING ON THE DEVICE'S ORIENTATION
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passing the new configuration lets the toggle update its indicator for the new size and
        // orientation.
        mDrawerToggle.onConfigurationChanged(newConfig);

        final RelativeLayout root = (RelativeLayout) findViewById(R.id.masterLayout);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // The platform calls this method only when the activity handles the change itself instead
        // of being recreated. Unlike setupTabletDrawer, it does not check isTablet and does not
        // close an open drawer when turning to portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // REMOVE THE NAV ICON
            toolbar.setNavigationIcon(null);
            // Same split as setupTabletDrawer: a 1920 px wide landscape screen gives a 576 px
            // panel and a 576 px content margin.
            int widthPixels = 30 * displayMetrics.widthPixels / 100;
            DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            layoutParams.width = widthPixels;

            // SET THE LEFT SIDE PANEL'S WIDTH
            mDrawerList.setLayoutParams(layoutParams);

            DrawerLayout.LayoutParams rootLayoutParams = (DrawerLayout.LayoutParams) root.getLayoutParams();
            rootLayoutParams.setMarginStart(widthPixels);
            root.setLayoutParams(rootLayoutParams);

            // MAKE THE SCRIM TRANSPARENT
            mDrawerLayout.setScrimColor(Color.TRANSPARENT);
            if (!mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        } else {
            // SET THE NAV ICON
            toolbar.setNavigationIcon(R.drawable.menuicon);
            // In portrait the panel width comes from the height: a 1920 px tall screen gives 576
            // px.
            int heightPixels = 30 * displayMetrics.heightPixels / 100;
            DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            layoutParams.width = heightPixels;

            // SET THE LEFT SIDE PANEL'S WIDTH
            mDrawerList.setLayoutParams(layoutParams);

            DrawerLayout.LayoutParams rootLayoutParams = (DrawerLayout.LayoutParams) root.getLayoutParams();
            rootLayoutParams.setMarginStart(0);
            root.setLayoutParams(rootLayoutParams);

            // DIM THE CONTENT BEHIND THE DRAWER
            mDrawerLayout.setScrimColor(0x99000000);
        }
    }

    /**
     * Resolves the theme's android:actionBarSize as pixels, with 0 when the attribute is missing,
     * and truncates it to an int; the TypedArray is recycled as the platform requires.
     */
    private int getActionBarHeight() {
        TypedArray actionbarSizeTypedArray = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        float h = actionbarSizeTypedArray.getDimension(0, 0);
        actionbarSizeTypedArray.recycle();
        return (int) h;
    }

    /**
     * Each invalidateOptionsMenu call, as in onResume, runs this again, so the avatar is reloaded
     * from the "photo" preference every time the screen resumes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem settingsItem = menu.findItem(R.id.action_name);
        final SharedPreferences settings = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
        String photo = settings.getString("photo", null);

        if (photo != null) {
            // The Target is kept in a field because Picasso holds targets only weakly; a local
            // Target could be collected before the bitmap arrives.
            profileTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    Drawable d = new BitmapDrawable(getResources(), bitmap);
                    // On a failed load the item keeps the icon it already had, since
                    // onBitmapFailed does nothing.
                    settingsItem.setIcon(d);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

            Picasso.get().load(photo).into(profileTarget);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Inflates R.menu.menu, whose action_name item onPrepareOptionsMenu fills with the avatar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * The drawer toggle gets the item first so the home button works; action_name then opens
     * MyAccount, and anything else goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // 1) PASS THE ACTION TO THE ActionBarDrawerToggle
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // 2) HANDLE ACTION BAR ITEM CLICKS HERE

        int id = item.getItemId();

        if (id == R.id.action_name) {
            // GO TO SETTINGS
            Intent intent = new Intent(MyHolidays.this, MyAccount.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in, R.anim.nothing);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * After the default back handling, the exit plays as slide_out with no enter animation, the
     * reverse of how screens are opened here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_out);
    }

    /**
     * No HUD is created once the activity is finishing. Each call replaces the hud field, so
     * hideHUD only dismisses the most recent one.
     */
    public void showHUD() {
        if (!MyHolidays.this.isFinishing()) {
            hud = new MibeniaHUD();
            hud.showDialog(MyHolidays.this);
        }
    }

    /**
     * Expects an earlier showHUD to have set hud; the isShowing check lets it run after the dialog
     * is already gone.
     */
    public void hideHUD() {
        if (hud.dialog.isShowing()) {
            hud.dialog.dismiss();
        }
    }

    // LOAD THE NEXT PAGE OF HOLIDAYS, OR SHOW A RETRY ALERT WHEN OFFLINE
    public void tryGetMyHolidays() {
        // Only the first load shows the full-screen HUD; later pages rely on the spinner started
        // by the bottom-reached listener.
        if (!firstInit) {
            showHUD();
        }

        // GetMyHolidays reads currentPage when its background work runs, so it fetches whatever
        // page the last completed parse advanced to.
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new GetMyHolidays(this).execute();
        } else {
            if (!firstInit) {
                hideHUD();
            }

            // Offline, an error alert is shown whose button dismisses it and calls this method
            // again, for as long as the network stays down.
            final MibeniaAlertView alert = new MibeniaAlertView(this);
            alert.showDialog(this, alertText("title"), alertText("content"), alertText("button"));

            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dialog.dismiss();
                    tryGetMyHolidays();
                }
            });
        }
    }

    /**
     * Any key closes a visible drawer, except on a landscape tablet where the drawer is a pinned
     * panel.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){

        // 1. HIDE DRAWER IF VISIBLE
        if (mDrawerLayout.isDrawerVisible(GravityCompat.START) && !(isTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            // Any key closes a visible drawer before the key itself is handled, except the pinned
            // landscape tablet panel.
            mDrawerLayout.closeDrawer(Gravity.START);
        }

        // 2. SEND THE TASK TO THE BACKGROUND INSTEAD OF GOING BACK
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back moves the task to the background instead of finishing; with false, the move
            // only happens when this activity is the root of its task, and the key is consumed
            // either way.
            moveTaskToBack(false);
            return true;
        }
        // Keys other than back go on to the default handling, after the drawer check above.
        return super.onKeyDown(keyCode, event);
    }

    /*
     * SWIPE METHOD:
     *
     *  SWIPE A HOLIDAY TO THE LEFT TO DELETE IT
     */

    private void initSwipe() {
        // Zero drag directions and only LEFT swipes; onMove returns false, so rows cannot be
        // reordered by dragging.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // The swiped row stays in feedsList; deletion is only confirmed by the server,
                // after which DeleteHoliday restarts the screen.
                if (i == ItemTouchHelper.LEFT) {
                    int position = viewHolder.getAdapterPosition();
                    // The ID goes into the holidayID field because DeleteHoliday reads it from the
                    // activity in its background work.
                    MyHolidays.this.holidayID = MyHolidays.this.feedsList.get(position).getHolidayID();
                    tryDeleteHoliday();
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
                return false;
            }

            // ALL CALLBACKS BELOW ARE TO ENABLE THE ADVANCED UI SWIPES

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // A null holder marks the end of a selection, when there is no foreground to mark
                // as selected.
                if (viewHolder != null) {
                    final RelativeLayout foreground = ((MyHolidaysAdapter.CustomViewHolder) viewHolder).foreground;
                    getDefaultUIUtil().onSelected(foreground);
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // The cast requires every holder in this list to be a
                // MyHolidaysAdapter.CustomViewHolder with a foreground layout and a background
                // view.
                final RelativeLayout foreground = ((MyHolidaysAdapter.CustomViewHolder) viewHolder).foreground;
                // Only the foreground layout is moved by the default UI helper, so the background
                // behind it shows as the row slides left.
                drawBackground(viewHolder, dX, actionState);
                getDefaultUIUtil().onDraw(c, recyclerView, foreground, dX, dY, actionState, isCurrentlyActive);

            }

            @Override
            public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                final RelativeLayout foreground = ((MyHolidaysAdapter.CustomViewHolder) viewHolder).foreground;
                // The background is stretched again here so it stays full width while the
                // over-draw pass runs.
                drawBackground(viewHolder, dX, actionState);
                getDefaultUIUtil().onDrawOver(c, recyclerView, foreground, dX, dY, actionState, isCurrentlyActive);

            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                View background = ((MyHolidaysAdapter.CustomViewHolder) viewHolder).background;
                RelativeLayout foreground = ((MyHolidaysAdapter.CustomViewHolder) viewHolder).foreground;
                // Collapsing the background to zero width hides it once the swipe ends or the row
                // is redrawn.
                background.setRight(0);
                getDefaultUIUtil().clearView(foreground);
            }

            private void drawBackground(RecyclerView.ViewHolder viewHolder, float dX, int actionState) {
                View background = ((MyHolidaysAdapter.CustomViewHolder) viewHolder).background;
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    // During a swipe the background spans the whole row, for example 1080 px on a
                    // 1080 px wide list.
                    background.setRight(viewHolder.itemView.getWidth());
                }
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        // initSwipe is called only on the first response, so the list gets a single touch helper.
        itemTouchHelper.attachToRecyclerView(myHolidaysResultsView);
    }

    public void tryDeleteHoliday() {
        // The HUD is shown for every delete, unlike list paging, which uses it only for the first
        // page.
        showHUD();
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new DeleteHoliday(this).execute();
        } else {
            hideHUD();
            // Redrawing the list brings the swiped row back into place when the delete cannot be
            // sent.
            adapter.notifyDataSetChanged();
            final MibeniaAlertView alert = new MibeniaAlertView(this);
            alert.showDialog(this, alertText("title"), alertText("content"), alertText("button"));

            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dialog.dismiss();
                    // Retry resends the same holidayID, which stays set until another swipe
                    // replaces it.
                    tryDeleteHoliday();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the options menu, so the avatar is loaded again in onPrepareOptionsMenu.
        invalidateOptionsMenu();
        // BadgeTask reports back through onBadgeTaskComplete, which this activity provides as a
        // BadgeTaskCompleted.
        new BadgeTask(this).execute();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Asks for confirmation; Yes shows the HUD and starts Logout when online, while offline it
     * hides the HUD and asks again, and No only closes the dialog.
     */
    public void tryLogout() {
        String title = Localize.translate(this, "Menu", "HOOHMenu2", "menu_cell_logout");
        if (title == null) {
            title = "Logout";
        }
        String message = Localize.translate(this, "Menu", "HOOHMenu2", "menu_cell_logout_question");
        if (message == null) {
            message = "Are you sure?";
        }
        // The button labels are looked up with a null fourth argument, under keys of the "alert"
        // section.
        String positiveBtn = Localize.translate(this, "alert", "alert_button_yes", null);
        if (positiveBtn == null) {
            positiveBtn = "Yes";
        }
        String negativeBtn = Localize.translate(this, "alert", "alert_button_no", null);
        if (negativeBtn == null) {
            negativeBtn = "No";
        }
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setIcon(null)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showHUD();
                        if (MibeniaUtils.isNetworkAvailable(MyHolidays.this)) {
                            new Logout(MyHolidays.this).execute();
                        } else {
                            hideHUD();
                            tryLogout();
                        }
                    }
                }).setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) { }
                }).show();
        // The buttons are recoloured after show(), since AlertDialog only has its buttons once it
        // has been shown.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(secondary_color);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(secondary_color);
    }

    /**
     * CREATE THE PRIMARY COLOR
     */
    private void createPrimaryColor() {
        // Reads 0 to 255 channel values from the "colors" preferences, with 0 for a missing
        // channel; for example r 0, g 120, b 200 gives the opaque colour 0xFF0078C8.
        final SharedPreferences preferences = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        int red = preferences.getInt("primary_r", 0);
        int green = preferences.getInt("primary_g", 0);
        int blue = preferences.getInt("primary_b", 0);
        primary_color = Color.argb(255, red, green, blue);
    }

    /**
     * CREATE THE SECONDARY COLOR
     */
    private void createSecondaryColor() {
        // Same scheme as the primary colour with the secondary_ keys; with no stored values both
        // colours come out as opaque black.
        final SharedPreferences preferences = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        int red = preferences.getInt("secondary_r", 0);
        int green = preferences.getInt("secondary_g", 0);
        int blue = preferences.getInt("secondary_b", 0);
        secondary_color = Color.argb(255, red, green, blue);
    }

    /**
     * All three texts are looked up on every call, each falling back to English; any type other
     * than "title" or "content" gets the button label, and type must not be null.
     */
    private String alertText(final String type) {
        String sError = Localize.translate(MyHolidays.this, "alert", "alert_title", null);
        if (sError == null) {
            sError = "ERROR";
        }
        String sCheckYourInternetConnection = Localize.translate(MyHolidays.this, "alert", "alert_content", null);
        if (sCheckYourInternetConnection == null) {
            sCheckYourInternetConnection = "Check your internet connection";
        }
        String sOK = Localize.translate(MyHolidays.this, "alert", "alert_button_ok", null);
        if (sOK == null) {
            sOK = "Ok";
        }
        if (type.equals("title")) {
            return sError;
        } else if (type.equals("content")) {
            return sCheckYourInternetConnection;
        } else {
            return sOK;
        }
    }

    /**
     * Posts a logout for the stored user and device token; on any non-empty reply it signs out
     * after the drawer closes, and on an empty reply it asks again.
     */
    private static class Logout extends AsyncTask<String, String, String> {

        /**
         * Only a weak reference is kept, so a running request does not keep a closed activity in
         * memory; each step returns early when it has been collected.
         */
        private WeakReference<MyHolidays> activityReference;

        // only retain a weak reference to the activity
        Logout(MyHolidays activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // Background work reads preferences through the activity, so a collected activity
            // yields a null result.
            MyHolidays activity = activityReference.get();
            if (activity == null) return null;

            // Building Parameters
            JSONParser jsonParser = new JSONParser();
            SharedPreferences api = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String apiLink = api.getString("link", null);
            String key = api.getString("key", null);
            String request = "logout";
            // Nothing is put between link and request, so the stored link must already end with
            // the path separator.
            String url = apiLink + request + "/" + "?key=" + key;
            SharedPreferences mainDelegate = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String userID = mainDelegate.getString("user_id", null);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", userID);
            // udid is the device token held by the SharedPrefManager singleton, sent together with
            // user_id.
            params.put("udid", SharedPrefManager.getInstance(activity).getDeviceToken());
            return jsonParser.makeHttpRequest(url, "POST", params);
        }

        protected void onPostExecute(final String result) {
            final MyHolidays activity = activityReference.get();
            if (activity == null) return;
            // Hides the HUD that the Yes button showed before the request started.
            activity.hideHUD();
            // Any non-empty body counts as success; the reply is not parsed.
            if (result != null && result.length() > 0) {
                activity.mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                    @Override
                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);
                        activity.mDrawerLayout.removeDrawerListener(this);
                        // Sign-out runs in onDrawerClosed: the Facebook login manager first, then
                        // the Google client kept on HOOHSingleton when there is one.
                        LoginManager.getInstance().logOut();
                        HOOHSingleton instance = (HOOHSingleton) activity.getApplicationContext();
                        GoogleSignInClient googleSignInClient = instance.getGoogleClient();
                        if (googleSignInClient != null) {
                            googleSignInClient.signOut();
                        }
                        SharedPreferences settings = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        // Clearing wipes the whole "mainDelegate" file, including user_id, the
                        // names and every stored link read by the drawer rows.
                        editor.clear();
                        editor.apply();
                        Intent intent = new Intent(activity, LoginScreen.class);
                        // With CLEAR_TOP, a LoginScreen already in the task is brought forward and
                        // every activity above it is finished.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                    }
                });
                // Logout is started from the drawer, which is normally open here, so the toggle
                // closes it and the listener above runs the sign-out.
                if (activity.mDrawerLayout.isDrawerVisible(GravityCompat.START))
                    activity.mDrawerLayout.closeDrawer(Gravity.START);
                else
                    activity.mDrawerLayout.openDrawer(Gravity.START);
            } else {
                // An empty or missing reply shows the confirmation again rather than signing out
                // locally.
                activity.tryLogout();
            }
        }
    }

    /**
     * Posts the swiped holidayID for deletion; a confirmed delete restarts this screen, a refused
     * one shows the server's error, and any other reply only redraws the list.
     */
    private static class DeleteHoliday extends AsyncTask<String, String, String> {

        private WeakReference<MyHolidays> activityReference;

        // only retain a weak reference to the activity
        DeleteHoliday(MyHolidays activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            MyHolidays activity = activityReference.get();
            if (activity == null) return null;

            // Building Parameters
            JSONParser jsonParser = new JSONParser();
            SharedPreferences api = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String apiLink = api.getString("link", null);
            String key = api.getString("key", null);
            String request = "deleteHoliday";
            String url = apiLink + request + "/" + "?key=" + key;
            SharedPreferences mainDelegate = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String userID = mainDelegate.getString("user_id", null);
            HashMap<String, String> params = new HashMap<>();
            // A null holidayID leaves out the holiday_id parameter, so only user_id is sent.
            if (activity.holidayID != null) {
                params.put("holiday_id", activity.holidayID);
            }
            params.put("user_id", userID);
            return jsonParser.makeHttpRequest(url, "POST", params);
        }

        protected void onPostExecute(String result) {
            MyHolidays activity = activityReference.get();
            if (activity == null) return;
            activity.hideHUD();
            // Redraws the list first, so the swiped row slides back whatever the server answered.
            activity.adapter.notifyDataSetChanged();
            JSONObject jsonObject = null;
            if (result != null) {
                try {
                    // nextValue only reveals the top-level type; the text is parsed again as a
                    // JSONObject only when that type is an object, so an array or a scalar leaves
                    // jsonObject null.
                    Object jsonResult = new JSONTokener(result).nextValue();
                    if (jsonResult instanceof JSONObject) {
                        jsonObject = new JSONObject(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                // A missing "deleted" key, or a reply that is not an object, ends here with no
                // alert.
                if (jsonObject != null && jsonObject.has("deleted")) {
                    boolean deleted = jsonObject.getBoolean("deleted");
                    if (deleted) {
                        /**
                         * REFRESH THE VIEW
                         */
                        Intent intent = activity.getIntent();
                        // Clearing these extras keeps the restarted screen from reopening a chat
                        // or the first holiday.
                        intent.removeExtra("notification");
                        intent.removeExtra("notification_type");
                        intent.removeExtra("from_check_in");
                        // After a successful delete, the screen restarts with its own intent and
                        // reloads from page 1. The notification and from_check_in extras of that
                        // intent are removed first, so they are not handled again.
                        activity.finish();
                        activity.startActivity(intent);
                    } else {
                        final MibeniaAlertView alert = new MibeniaAlertView(activity);
                        // getString("error") throws when the key is missing; the exception is
                        // caught below and no alert is shown.
                        alert.showDialog(activity, activity.alertText("title"), jsonObject.getString("error"), activity.alertText("button"));

                        alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dialog.dismiss();
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns one page of JSON rows into feed items in the background, then appends them to the
     * activity's lists on the main thread; a parse failure instead offers a retry of the same
     * page.
     */
    private static class ParseResultArray extends AsyncTask<JSONArray, Void, JSONException> {

        private WeakReference<MyHolidays> activityReference;

        // Rows are collected here and appended to the activity's lists on the main thread.
        private final List<MyHolidaysFeedItem> parsedItems = new ArrayList<>();
        /**
         * Raw rows are kept in their own buffer so the click handler can later look them up by
         * holiday_id in referencesArray.
         */
        private final JSONArray parsedReferences = new JSONArray();

        // only retain a weak reference to the activity
        ParseResultArray(MyHolidays activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        protected JSONException doInBackground(JSONArray... args) {
            MyHolidays activity = activityReference.get();
            if (activity == null) return null;

            try {
                // Exactly one JSONArray is passed in, by GetMyHolidays, and only when it is
                // non-empty.
                JSONArray jsonArray = args[0];

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject objectAtIndex = jsonArray.getJSONObject(i);
                    // The raw row is buffered before any field is read. A row that fails parsing
                    // discards the whole page, so neither list receives any of its rows.
                    parsedReferences.put(objectAtIndex);
                    MyHolidaysFeedItem item = new MyHolidaysFeedItem();
                    item.setTitleString(objectAtIndex.getString("resort_name"));
                    // The subtitle joins the two formatted dates with " - ": "A" and "B" give "A -
                    // B".
                    item.setSubtitleString(objectAtIndex.getString("holiday_from_formatted") + " - " + objectAtIndex.getString("holiday_to_formatted"));
                    item.setDescString(objectAtIndex.getString("resort_description"));
                    item.setResortImageString(objectAtIndex.getString("resort_thumb"));
                    item.setTimeLeftString(objectAtIndex.getString("message"));
                    // is_finished decides whether the item shows its label.
                    item.setShowLabel(objectAtIndex.getBoolean("is_finished"));
                    item.setHolidayID(objectAtIndex.getString("holiday_id"));

                    parsedItems.add(item);
                }
            } catch (JSONException e) {
                // Rows parsed before the failing one are discarded with the page. The failure is kept on
                // the activity so onPostExecute can offer a retry.
                activity.exception = e;
            }
            // The result is the activity's exception field, which the catch above sets for this
            // page.
            return activity.exception;
        }

        protected void onPostExecute(JSONException exception) {
            final MyHolidays activity = activityReference.get();
            if (activity == null) return;
            // A failed page shows the connection alert; its button clears the stored exception and
            // calls tryGetMyHolidays, which requests the same page because currentPage has not
            // moved.
            if (exception != null) {
                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));

                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        activity.exception = null;
                        activity.tryGetMyHolidays();
                    }
                });
            } else {

                // The parsed rows are appended here on the main thread, and the adapter holds
                // feedsList itself, so they appear after this notification.
                for (int i = 0; i < parsedReferences.length(); i++) {
                    // opt returns the stored row for each index, so the rows keep their server
                    // order after the rows already loaded.
                    activity.referencesArray.put(parsedReferences.opt(i));
                }
                activity.feedsList.addAll(parsedItems);
                activity.adapter.notifyDataSetChanged();

                // This one-shot listener runs after the next layout of the list, once the new rows
                // are in place, and removes itself at once.
                activity.myHolidaysResultsView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Example: after page 1 has been laid out, currentPage becomes 2 and the
                        // next bottom hit posts page "2".
                        activity.myHolidaysResultsView.removeOnLayoutChangeListener(this);

                        /* INCREASE CURRENT PAGE AND KEEP RUNNING UNTIL NO MORE DATA TO CALL */
                        activity.currentPage += 1;
                        /* ALLOW METHOD TO BE CALLED WHEN REACHED BOTTOM AGAIN */
                        activity.reached = false;

                        // from_check_in is honoured once: the first laid-out row is clicked, which
                        // runs the item click handler and opens that holiday in UserTabBar.
                        if (activity.fromCheckin) {
                            activity.fromCheckin = false;
                            if (activity.myHolidaysResultsView != null) {
                                // The holder is null when row 0 has not been laid out, in which
                                // case nothing is clicked.
                                RecyclerView.ViewHolder viewHolder = activity.myHolidaysResultsView.findViewHolderForAdapterPosition(0);
                                if (viewHolder != null) {
                                    viewHolder.itemView.performClick();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Posts one page request with a limit of 20 for the stored user, then completes first-load
     * setup and hands any returned rows to ParseResultArray.
     */
    private static class GetMyHolidays extends AsyncTask<String, String, String> {

        private WeakReference<MyHolidays> activityReference;

        // only retain a weak reference to the activity
        GetMyHolidays(MyHolidays activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            MyHolidays activity = activityReference.get();
            if (activity == null) return null;

            // Building Parameters
            JSONParser jsonParser = new JSONParser();
            SharedPreferences api = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String apiLink = api.getString("link", null);
            String key = api.getString("key", null);
            String request = "myHolidays";
            String url = apiLink + request + "/" + "?key=" + key;
            SharedPreferences mainDelegate = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String userID = mainDelegate.getString("user_id", null);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("limit", "20");
            // The page number is read as a string at send time; the first request sends "1".
            params.put("page", String.valueOf(activity.currentPage));
            params.put("user_id", userID);
            return jsonParser.makeHttpRequest(url, "POST", params);
        }

        protected void onPostExecute(String result) {
            MyHolidays activity = activityReference.get();
            if (activity == null) return;
            JSONArray jsonArray = null;
            JSONObject jsonObject = null;
            if (result != null) {
                try {
                    // The reply may be an object (usually an error) or an array of rows; text that
                    // is neither leaves both values null.
                    Object jsonResult = new JSONTokener(result).nextValue();
                    if (jsonResult instanceof JSONObject) {
                        jsonObject = new JSONObject(result);
                    }
                    if (jsonResult instanceof JSONArray) {
                        jsonArray = new JSONArray(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                // Only an object whose "error" is true shows an alert, with the server's "message"
                // as its text.
                if (jsonObject != null && jsonObject.has("error") && jsonObject.getBoolean("error")) {
                    final MibeniaAlertView alert = new MibeniaAlertView(activity);
                    alert.showDialog(activity, activity.alertText("title"), jsonObject.getString("message"), activity.alertText("button"));

                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dialog.dismiss();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // firstInit is set on the first response whatever it holds, so the HUD is hidden, the
            // list shown, swipe attached and intent extras checked exactly once, even when the
            // reply is empty or an error.
            if (!activity.firstInit) {
                activity.firstInit = true;
                activity.hideHUD();
                activity.scrollView.setVisibility(View.VISIBLE);
                activity.initSwipe();
                // The flat notification extras are checked only here, after the first page request
                // has come back.
                activity.checkForNotification();
            } else {
                // Later responses stop the paging spinner that the bottom-reached listener
                // started.
                activity.spinner.stopAnimation();
                activity.spinner.setVisibility(View.INVISIBLE);
            }
            // Rows are parsed in the background only when the array is non-empty; otherwise
            // currentPage and reached stay as they are, which ends paging.
            if (jsonArray != null && jsonArray.length() > 0) {
                new ParseResultArray(activity).execute(jsonArray);
            } else {
                // GONE rather than INVISIBLE removes the spinner's space at the end of the list
                // once no more rows arrive.
                activity.spinner.setVisibility(View.GONE);
            }
        }
    }
}
