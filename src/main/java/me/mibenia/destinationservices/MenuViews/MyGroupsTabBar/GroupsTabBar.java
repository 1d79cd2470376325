/*
 * Runs the groups screen: a two-tab bottom bar over a view pager, with My Groups on tab 0 and Find
 * Groups on tab 1, plus a side drawer that routes to the app's other screens. Tab taps, resumes
 * and reloads reset a tab's fragment list, page counter and first-init flag before fetching again.
 * Static AsyncTasks hold the activity weakly, read the API link, key and user id from shared
 * preferences, POST to one endpoint each, and update the cached fragments on the UI thread. Group
 * creation and editing chain a group request, optional image compression and a photo upload, then
 * reload My Groups.
 */
package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.iceteck.silicompressorr.SiliCompressor;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import me.mibenia.destinationservices.FWLAlert.MibeniaHUD;
import me.mibenia.destinationservices.Helpers.BadgeDrawerArrowDrawable;
import me.mibenia.destinationservices.Helpers.BadgeTask;
import me.mibenia.destinationservices.Helpers.BadgeTaskCompleted;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.SharedPrefManager;
import me.mibenia.destinationservices.ImageUploadClasses.CustomUploadParser;
import me.mibenia.destinationservices.Login.Language;
import me.mibenia.destinationservices.Login.LoginScreen;
import me.mibenia.destinationservices.MainDelegate.HOOHSingleton;
import me.mibenia.destinationservices.Menu.DrawerMenuAdapter;
import me.mibenia.destinationservices.MenuViews.ChatTabBar.ChatTabBar;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Adapter.GroupsTabBarFindGroupsAdapter;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Adapter.GroupsTabBarMyGroupsAdapter;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Model.GroupsTabBarFindGroupsFeedItem;
import me.mibenia.destinationservices.MenuViews.MyHolidays;
import me.mibenia.destinationservices.MenuViews.MyOffers;
import me.mibenia.destinationservices.MenuViews.MyPhotosTabBar.MyPhotosTabBar;
import me.mibenia.destinationservices.MenuViews.NotificationCenter;
import me.mibenia.destinationservices.MyProfile.MyAccount;
import me.mibenia.destinationservices.NormalUser.CheckInView;
import me.mibenia.destinationservices.NormalUser.HomeView;
import me.mibenia.destinationservices.Operators.Operators;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.Viewers.BrowserView;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;

/**
 * Extends the permission-helper activity base and implements BadgeTaskCompleted, so this activity
 * can be handed to the badge task started in onResume and receive its badge string in
 * onBadgeTaskComplete. The public try and reload methods are the entry points for every group
 * action; each one checks the network, updates an indicator on a cached fragment, and starts one
 * static task.
 */
public class GroupsTabBar extends ActivityManagePermission implements BadgeTaskCompleted {
    /**
     * Both typefaces are loaded from the font assets in onCreate before the toolbar and bottom bar
     * are built. SLEEKL styles the toolbar title and SLEEKB the bottom bar titles, so
     * createBottomBar must run after both are set or the titles get a null typeface.
     */
    Typeface SLEEKL;
    Typeface SLEEKB;

    /**
     * Opaque color built by createPrimaryColor from the stored primary channels. It paints the
     * status bar and the toolbar background, so onCreate computes it before it touches the window.
     */
    public int primary_color;

    /**
     * Name of the shared preferences file that holds the primary_r, primary_g, primary_b and
     * secondary_r, secondary_g, secondary_b channel integers read by the two color builders at the
     * end of the class.
     */
    private static final String FWL_COLORS = "colors";
    /**
     * Opaque color from the stored secondary channels. It colors the system navigation bar, the
     * bottom bar background and its badge, the drawer badge text and both logout dialog buttons.
     */
    public int secondary_color;

    Toolbar toolbar;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    /**
     * Drives the hamburger indicator and is registered as a drawer listener. Its arrow drawable is
     * replaced in setupDrawer by a BadgeDrawerArrowDrawable, which onBadgeTaskComplete casts back
     * to set a count.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    TextView navigationTitle;
    TextView navigationSubtitle;

    /**
     * Replaced by a new dialog on each showHUD call and dismissed by hideHUD; the logout flow
     * shows it before the request and hides it when the response arrives or the network is
     * missing.
     */
    private MibeniaHUD hud;

    // Picasso holds targets weakly, so the avatar target is kept here until it loads.
    private Target avatarTarget;

    private AHBottomNavigationViewPager viewPager;
    /**
     * Tab 0 is My Groups and tab 1 is Find Groups. The same index is the view pager page index,
     * the value of the "position" intent extra, and the index checked by onResume and drawer row
     * 9.
     */
    public AHBottomNavigation bottomNavigation;
    /**
     * Owns the two tab fragments. Every method that needs a fragment asks this adapter for it
     * whenever the matching cached field is still null.
     */
    private GroupsTabBarViewPager adapter;

    /**
     * Shared preferences file holding the API base link under "link" and the API key under "key".
     * Each request task builds its URL by appending the endpoint name and "/?key=" directly to the
     * link, so the stored link must already end with its path separator.
     */
    private static final String API_DATA = "API";

    // resort picker for a new group
    public final int REQUEST_FETCH_RESORT_ADD = 1;
    // resort picker for an existing group
    public final int REQUEST_FETCH_RESORT_EDIT = 2;

    // photo requests for a new group
    public final int REQUEST_FETCH_PHOTO_GALLERY_ADD = 100;
    public final int REQUEST_FETCH_PHOTO_CAMERA_ADD = 200;

    // photo requests for an existing group
    public final int REQUEST_FETCH_PHOTO_GALLERY_EDIT = 300;
    /**
     * The six request codes are all distinct, so onActivityResult can branch on the code alone.
     * dispatchTakePictureIntent picks the camera code from its type argument, and the resort and
     * gallery codes are supplied by whoever starts those pickers.
     */
    public final int REQUEST_FETCH_PHOTO_CAMERA_EDIT = 400;

    // shared prefs mode
    private static final int PREFERENCE_MODE_PRIVATE = 0;

    // custom fragments variables
    public GroupsTabBarMyGroupsFragment currentFragmentMyGroups;
    /**
     * Cached fragment references. Each method that touches one first re-fetches a null field from
     * adapter, and the static tasks do the same through the activity reference before using it.
     */
    public GroupsTabBarFindGroupsFragment currentFragmentFindGroups;

    // Bottom Navigation Menu Items
    private ArrayList <AHBottomNavigationItem> bottomNavigationItems = new ArrayList <>();

    // First Init
    private boolean myGroupsFirstInit = true;

    /**
     * True until the first response for that tab is handled in its task's onPostExecute, and set
     * back to true before every forced reload. setSelectedItem uses it to tell a first visit from
     * a return to a tab that already has rows, and onResume skips its reload while it is true, so
     * a fetch already in flight is not started twice.
     */
    private boolean findGroupsFirstInit = true;

    // current page, starts from 1
    public int currentPageMyGroups = 1;

    /**
     * One-based page numbers sent as "page" next to a fixed "limit" of 20 by GetGroupMessages and
     * GetGroups. Every reset path in this class puts them back to 1 before fetching.
     */
    public int currentPageFindGroups = 1;

    /**
     * Read from a boolean resource in onCreate. When true, the portrait lock is skipped, the
     * drawer header row is sized to the action bar, and in landscape the drawer is pinned open
     * beside the content.
     */
    public boolean isTablet = false;

    /**
     * Set to false at the end of every onActivityResult so the resume that follows a picker or
     * camera return does not reset the My Groups list. onResume consumes the skip once, and only
     * when it would reload My Groups, then sets the flag back to true.
     */
    public boolean can_reload = true;

    /**
     * Order matters here: the colors are built before the window and toolbar use them, the
     * typefaces are loaded before createBottomBar styles its titles, and the bottom bar exists
     * before the drawer click handler, which switches bottom bar tabs for row 9, can run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups_tab_bar);

        // set primary color
        createPrimaryColor();

        // set secondary color
        createSecondaryColor();

        // update status bar color
        Window window = getWindow();
        // Clearing the translucent status flag and asking to draw system bar backgrounds lets the
        // status and navigation bars take the stored colors set on the next two lines instead of a
        // translucent overlay.
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(secondary_color);
        }

        // init isTablet value
        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Phones are locked to portrait, except on API level 26 where the requested orientation is
        // left unspecified. Tablets are not locked at all and follow the device, which is why
        // onConfigurationChanged resizes the drawer on rotation.
        if (!isTablet) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // init side navigation menu
        mDrawerList = (ListView) findViewById(R.id.navList);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.activity_groups_tab_bar);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerLayout.requestDisallowInterceptTouchEvent(false);

        SLEEKL = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
        SLEEKB = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because a custom TextView inside the toolbar shows it. The
        // home button is enabled here and becomes the drawer toggle once setupDrawer attaches the
        // ActionBarDrawerToggle.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationIcon(R.drawable.menuicon);
        // The navigation icon set here is removed again by setupTabletDrawer on a landscape
        // tablet, where the drawer stays open and needs no toggle button.
        toolbar.setBackgroundColor(primary_color);

        // set language if needed
        String transTitle = Localize.translate(GroupsTabBar.this, "MenuViews", "MyGroups", "title");
        // A null result from Localize.translate means no translation; every lookup in this class
        // follows the same pattern of falling back to a bundled string resource or an English
        // literal.
        if (transTitle == null) {
            transTitle = getString(R.string.groups_my_groups_title);
        }

        // set title font
        navigationTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        navigationTitle.setTypeface(SLEEKL);
        navigationTitle.setText(transTitle);
        navigationTitle.setTextSize(16);

        // make invisible
        navigationSubtitle = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
        // The subtitle row is unused on this screen. It is hidden and emptied here, and
        // setNavigationTitle repeats this on every tab switch so no stale subtitle can reappear.
        navigationSubtitle.setVisibility(View.GONE);
        navigationSubtitle.setText("");

        // These four calls depend on fields set above and on each other: createBottomBar needs
        // SLEEKB and secondary_color, addDrawerItems needs mDrawerList and isTablet, setupDrawer
        // needs toolbar, mDrawerLayout and secondary_color, and setupTabletDrawer resizes the
        // views the earlier calls prepared.
        createBottomBar();

        // buttons
        addDrawerItems();

        setupDrawer();

        // check if tablet and modify
        setupTabletDrawer();
    }

    /**
     * Runs only on tablets. In landscape the drawer is pinned open as a side panel and the content
     * is shifted right by its width; in portrait it becomes an overlay again.
     * onConfigurationChanged repeats the same sizing on later rotations.
     */
    private void setupTabletDrawer(){
        if (!isTablet) return;

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        RelativeLayout masterLayout = (RelativeLayout) findViewById(R.id.masterLayout);

        int orientation = getResources().getConfiguration().orientation;

        // The landscape drawer width is 30 percent of the screen width in integer math: a 1920
        // pixel wide screen gives 1920 * 30 / 100 = 576 pixels. The master layout gets the same
        // value as its start margin so the panel does not cover the content, and the scrim is made
        // transparent because nothing is dimmed behind a pinned panel.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toolbar.setNavigationIcon(null);
            int drawerSize = (displaymetrics.widthPixels * 30) / 100;
            DrawerLayout.LayoutParams drawerParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            drawerParams.width = drawerSize;
            mDrawerList.setLayoutParams(drawerParams);

            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) masterLayout.getLayoutParams();
            params.setMarginStart(drawerSize);
            masterLayout.setLayoutParams(params);

            mDrawerLayout.setScrimColor(Color.TRANSPARENT);
            if (!mDrawerLayout.isDrawerOpen(GravityCompat.START)){
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        } else {
            // Portrait uses 30 percent of the height, which in portrait is the long side, so a
            // 1200 by 1920 tablet gets 1920 * 30 / 100 = 576 pixels, the same width as in
            // landscape. The start margin drops to 0 because the drawer now overlays the content
            // instead of sitting beside it.
            toolbar.setNavigationIcon(R.drawable.menuicon);
            int drawerSize = (displaymetrics.heightPixels * 30) / 100;
            DrawerLayout.LayoutParams drawerParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            drawerParams.width = drawerSize;
            mDrawerList.setLayoutParams(drawerParams);

            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) masterLayout.getLayoutParams();
            params.setMarginStart(0);
            masterLayout.setLayoutParams(params);
            // A dimming scrim is restored for the overlay drawer, and a drawer left open from the
            // landscape layout is closed so the content is visible in portrait.
            mDrawerLayout.setScrimColor(0x99000000);
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)){
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        }
    }

    /**
     * Builds the two tabs, styles the bar, routes tab taps to setSelectedItem and attaches the
     * pager adapter. After the first layout a posted runnable hides the tab icons, adjusts title
     * and badge margins, and then either jumps to a tab requested by the launching intent or
     * starts the first My Groups fetch.
     */
    public void createBottomBar(){
        bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
        viewPager = (AHBottomNavigationViewPager) findViewById(R.id.view_pager);

        // language variables
        String transTitle0 = Localize.translate(GroupsTabBar.this, "MenuViews", "MyGroupsTabBar", "item0");
        if (transTitle0 == null) {
            transTitle0 = getString(R.string.groups_my_groups_title_small);
        }
        String transTitle1 = Localize.translate(GroupsTabBar.this, "MenuViews", "MyGroupsTabBar", "item1");
        if (transTitle1 == null) {
            transTitle1 = getString(R.string.groups_find_groups_title_small);
        }

        // Create items
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(getResources().getString(R.string.bottom_navigation, transTitle0), getResources().getDrawable(R.drawable.bottombarchevron), ContextCompat.getColor(this, R.color.bottom_selected_color));
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(getResources().getString(R.string.bottom_navigation, transTitle1), getResources().getDrawable(R.drawable.bottomresorticon), ContextCompat.getColor(this, R.color.bottom_selected_color));
        // Add items
        bottomNavigationItems.add(item1);
        bottomNavigationItems.add(item2);
        bottomNavigation.addItems(bottomNavigationItems);

        // style the bar
        float bottomNavigationFontScale = getApplicationContext().getResources().getDimension(R.dimen.bottom_navigation_text_size_active2);
        bottomNavigation.setTitleTypeface(SLEEKB);
        bottomNavigation.setTitleTextSize(bottomNavigationFontScale, bottomNavigationFontScale);
        // Titles always show because the icons are hidden below; without visible titles the tabs
        // would be blank.
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.setBehaviorTranslationEnabled(false); // don't hide on scroll
        bottomNavigation.setDefaultBackgroundColor(secondary_color);
        bottomNavigation.setBackgroundColor(secondary_color);
        bottomNavigation.setNotificationBackgroundColor(secondary_color);
        // Selected titles are white and unselected titles use the partly transparent variant, both
        // drawn over the secondary color set just above.
        bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setInactiveColor(Color.parseColor("#60FFFFFF"));
        bottomNavigation.setUseElevation(false);
        bottomNavigation.setColored(false);
        bottomNavigation.setForceTint(false);

        // Set listener AHOnTabSelectedListener
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            // Every tab tap, including a tap on the tab already shown (wasSelected true), is
            // handed to setSelectedItem; returning true tells the bar to accept the selection.
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                setSelectedItem(position, wasSelected);
                return true;
            }
        });

        // With only two pages, a limit of 2 keeps both fragments attached while either is shown,
        // so switching tabs does not destroy the other page.
        viewPager.setOffscreenPageLimit(2);

        // currentFragmentMyGroups is read right after the adapter is attached; the Find Groups
        // reference stays null until setSelectedItem or another method asks the adapter for it.
        adapter = new GroupsTabBarViewPager(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // save current fragment
        currentFragmentMyGroups = adapter.getCurrentFragmentMyGroups();

        // Posted so it runs after the bar has been laid out and its item views exist. The items
        // row is the bar's first child when that child is a LinearLayout, otherwise its second
        // child is taken; each item is a FrameLayout whose image and text children are adjusted
        // below.
        bottomNavigation.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout layout;

                if (bottomNavigation.getChildAt(0) instanceof LinearLayout) {
                    layout = (LinearLayout) bottomNavigation.getChildAt(0);
                } else {
                    layout = (LinearLayout) bottomNavigation.getChildAt(1);
                }
                final int count = layout.getChildCount();
                // Change child elements
                for (int i = 0; i < count; ++i) {
                    View child = layout.getChildAt(i);
                    if (child instanceof FrameLayout) {
                        FrameLayout frameLayout = (FrameLayout) child;
                        final int fCount = frameLayout.getChildCount();
                        for (int j = 0; j < fCount; ++j) {
                            View childChild = frameLayout.getChildAt(j);
                            // remove icons
                            if (childChild instanceof AppCompatImageView) {
                                ((AppCompatImageView) childChild).setVisibility(View.GONE);
                            }
                            // update title and notifications
                            if (childChild instanceof AppCompatTextView){
                                final AppCompatTextView textView = (AppCompatTextView) childChild;
                                if (textView.getId() == R.id.bottom_navigation_item_title){
                                    final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
                                    // Sizes are converted from dp to pixels with the current
                                    // density: at density 2.0 the 20 dp title bottom margin
                                    // becomes 40 pixels, and the badge gets a 3 dp top margin of 6
                                    // pixels and a 16 dp height of 32 pixels.
                                    params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                                }
                                if (textView.getId() == R.id.bottom_navigation_notification){
                                    final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
                                    params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
                                    params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
                                }
                            }
                        }
                    }
                }

                // check for a requested tab
                final Bundle extras = getIntent().getExtras();

                // A "position" string extra selects the starting tab; it is parsed with
                // Integer.parseInt, so "1" opens Find Groups while a non-numeric value throws
                // NumberFormatException. Without the extra, My Groups is already the first pager
                // page, so its first page is fetched directly.
                if (extras != null) {
                    String position = extras.getString("position");
                    if (position != null) {
                        // int index parse
                        int int_pos = Integer.parseInt(position);

                        // Selecting through the bar goes through the tab listener and therefore
                        // through setSelectedItem, which starts that tab's own fetch, so no direct
                        // fetch is made on this path.
                        bottomNavigation.setCurrentItem(int_pos);

                        // The extra is removed once used so the same intent does not request the
                        // tab again later in this activity's life.
                        getIntent().removeExtra("position");
                    } else {
                        // Fetch first page data.
                        tryGetGroupMessages();
                    }
                } else {
                    // Fetch first page data.
                    tryGetGroupMessages();
                }
            }
        });

        // Repeats the icon hiding and margin changes on every layout change of the bar, so the
        // adjustments are reapplied whenever the bar lays its items out again instead of only once
        // after creation.
        bottomNavigation.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                LinearLayout layout;

                if (bottomNavigation.getChildAt(0) instanceof LinearLayout) {
                    layout = (LinearLayout) bottomNavigation.getChildAt(0);
                } else {
                    layout = (LinearLayout) bottomNavigation.getChildAt(1);
                }
                final int count = layout.getChildCount();
                // Change child elements
                for (int i = 0; i < count; ++i) {
                    View child = layout.getChildAt(i);
                    if (child instanceof FrameLayout) {
                        FrameLayout frameLayout = (FrameLayout) child;
                        final int fCount = frameLayout.getChildCount();
                        for (int j = 0; j < fCount; ++j) {
                            View childChild = frameLayout.getChildAt(j);
                            // remove icons
                            if (childChild instanceof AppCompatImageView) {
                                ((AppCompatImageView) childChild).setVisibility(View.GONE);
                            }
                            // update title and notifications
                            if (childChild instanceof AppCompatTextView){
                                final AppCompatTextView textView = (AppCompatTextView) childChild;
                                if (textView.getId() == R.id.bottom_navigation_item_title){
                                    final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
                                    params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                                }
                                if (textView.getId() == R.id.bottom_navigation_notification){
                                    final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
                                    params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
                                    params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Handles a tab tap. Both fragment fields are filled first. A tap on the tab already shown
     * only asks that fragment to refresh. Otherwise both fragments are told they will be hidden,
     * the title and pager page change, the new fragment is told it is displayed, and its list is
     * cleared with its page back at 1 before a fresh first-page fetch.
     */
    public void setSelectedItem(int position, boolean wasSelected) {
        if (currentFragmentMyGroups == null) {
            currentFragmentMyGroups = adapter.getCurrentFragmentMyGroups();
        }

        if (currentFragmentFindGroups == null) {
            currentFragmentFindGroups = adapter.getCurrentFragmentFindGroups();
        }

        // Reselect case: tapping My Groups while it is shown calls its refresh and returns before
        // any title change, list reset or fetch in this method.
        if (position == 0 && wasSelected) {
            currentFragmentMyGroups.refresh();
            return;
        }
        else if (position == 1 && wasSelected) {
            currentFragmentFindGroups.refresh();
            return;
        }

        // notify both fragments before switching
        if (currentFragmentMyGroups != null) {
            // Both fragments get willBeHidden, including the one about to be shown; the chosen one
            // then gets willBeDisplayed after the pager moves.
            currentFragmentMyGroups.willBeHidden();
        }

        if (currentFragmentFindGroups != null) {
            currentFragmentFindGroups.willBeHidden();
        }

        switch (position) {
            case 0:
                String transTitle0 = Localize.translate(GroupsTabBar.this, "MenuViews", "MyGroups", "title");
                if (transTitle0 == null) {
                    transTitle0 = getString(R.string.groups_my_groups_title);
                }

                // change page title
                setNavigationTitle(transTitle0.toUpperCase());

                // false turns off the smooth scroll, so the page changes at once, in step with the
                // tab highlight.
                viewPager.setCurrentItem(position, false);

                // save and update current fragment
                currentFragmentMyGroups = adapter.getCurrentFragmentMyGroups();
                currentFragmentMyGroups.willBeDisplayed();

                // On the first visit the fetch starts directly. On later visits the old rows are
                // dropped, groupsTabBarMyGroupsReached is set true, the page goes back to 1 and
                // the flag back to true, so GetGroupMessages treats the response as a new first
                // load.
                if (myGroupsFirstInit) {
                    // fetch first page data
                    tryGetGroupMessages();
                } else {
                    // clear feedslist
                    currentFragmentMyGroups.groupsTabBarMyGroupsFeedsList.clear();

                    // notify adapter
                    currentFragmentMyGroups.groupsTabBarMyGroupsAdapter.clearData();
                    currentFragmentMyGroups.groupsTabBarMyGroupsAdapter.notifyDataSetChanged();

                    // reset end of results
                    currentFragmentMyGroups.groupsTabBarMyGroupsReached = true;

                    // reset current page
                    currentPageMyGroups = 1;

                    // mark as first load
                    myGroupsFirstInit = true;

                    // fetch first page data
                    tryGetGroupMessages();
                }
                break;
            case 1:
                String transTitle1 = Localize.translate(GroupsTabBar.this, "MenuViews", "FindGroups", "title");
                if (transTitle1 == null) {
                    transTitle1 = getString(R.string.groups_find_groups_title);
                }

                // change page title
                setNavigationTitle(transTitle1.toUpperCase());

                viewPager.setCurrentItem(position, false);

                // save and update current fragment
                currentFragmentFindGroups = adapter.getCurrentFragmentFindGroups();
                currentFragmentFindGroups.willBeDisplayed();

                // Find Groups loads with force 0, which uses the fragment's full spinner rather
                // than the small progress view inside the search field.
                if (findGroupsFirstInit) {
                    tryGetGroups(0);
                } else {
                    // empty feedslist
                    currentFragmentFindGroups.feedsList.clear();

                    // notify adapter
                    currentFragmentFindGroups.adapter.clearData();
                    currentFragmentFindGroups.adapter.notifyDataSetChanged();

                    // reset end of results
                    currentFragmentFindGroups.groupsTabBarFindGroupsReached = true;

                    // reset current page
                    currentPageFindGroups = 1;

                    // mark as first load
                    findGroupsFirstInit = true;

                    // fetch first page data
                    tryGetGroups(0);
                }
                break;
        }
    }

    /**
     * Shows an alert with the message and displays it
     * bottom center.
     *
     * @param text text to be displayed
     */
    public void showAlert(String text) {
        // Long toast at the bottom center, 20 pixels up. Every network failure, server error
        // message and retry hint in this class is shown through it.
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 20);
        toast.show();
    }

    /**
     * Forces My Groups back to page 1 and fetches again; called after a group is created or
     * edited. Unlike setSelectedItem it does not touch groupsTabBarMyGroupsReached, the tab
     * selection or the title.
     */
    public void reloadMyGroups(){
        if (currentFragmentMyGroups == null) {
            currentFragmentMyGroups = adapter.getCurrentFragmentMyGroups();
        }

        // clear feedslist
        currentFragmentMyGroups.groupsTabBarMyGroupsFeedsList.clear();

        // notify adapter
        currentFragmentMyGroups.groupsTabBarMyGroupsAdapter.clearData();
        currentFragmentMyGroups.groupsTabBarMyGroupsAdapter.notifyDataSetChanged();

        // reset current page
        currentPageMyGroups = 1;

        // mark as first load
        myGroupsFirstInit = true;

        // fetch first page data
        tryGetGroupMessages();
    }

    /**
     * Same reset for Find Groups, but it fetches with force 1, so the search field's progress view
     * shows instead of the full spinner. Nothing happens if the adapter still has no Find Groups
     * fragment.
     */
    public void reloadFindGroups(){
        if (currentFragmentFindGroups == null){
            currentFragmentFindGroups = adapter.getCurrentFragmentFindGroups();
        }

        if (currentFragmentFindGroups != null) {
            // empty feedslist
            currentFragmentFindGroups.feedsList.clear();

            // notify adapter
            currentFragmentFindGroups.adapter.clearData();
            currentFragmentFindGroups.adapter.notifyDataSetChanged();

            // reset current page
            currentPageFindGroups = 1;

            // mark as first load
            findGroupsFirstInit = true;

            // fetch first page data
            tryGetGroups(1);
        }
    }

    /**
     * Shows the My Groups spinner and starts GetGroupMessages for currentPageMyGroups. Offline,
     * the spinner is stopped at once, the reached flag is set false and the connection alert
     * shown; myGroupsFirstInit keeps its value, so the next tab switch or reload tries again.
     */
    public void tryGetGroupMessages() {
        if (currentFragmentMyGroups == null) {
            currentFragmentMyGroups = adapter.getCurrentFragmentMyGroups();
        }

        currentFragmentMyGroups.groupsTabBarMyGroupsSpinner.startAnimation();
        currentFragmentMyGroups.groupsTabBarMyGroupsSpinner.setVisibility(View.VISIBLE);

        // check if network available
        if (MibeniaUtils.isNetworkAvailable(GroupsTabBar.this)) {
            // do the request
            new GetGroupMessages(this).execute();
        } else {
            // stop indicators
            currentFragmentMyGroups.groupsTabBarMyGroupsSpinner.stopAnimation();
            currentFragmentMyGroups.groupsTabBarMyGroupsSpinner.setVisibility(View.GONE);
            // Setting reached to false here is the offline marker for the fragment; the network
            // success path leaves the flag as the caller set it.
            currentFragmentMyGroups.groupsTabBarMyGroupsReached = false;

            // show alert
            showAlert(getAlertText("content"));
        }
    }

    /**
     * Sets the navigation title and makes label invisible
     *
     * @param title title to be displayed in navigation bar.
     */
    public void setNavigationTitle(String title) {
        // change page title
        navigationTitle.setText(title);

        // make invisible
        navigationSubtitle.setVisibility(View.GONE);
        navigationSubtitle.setText("");
    }

    /**
     * Fills the drawer list and routes each row tap. Most rows register a one-shot drawer listener
     * whose onDrawerClosed does the navigation and then close the drawer, so the next screen
     * starts only after the drawer has finished closing; each listener removes itself so it runs
     * once.
     */
    private void addDrawerItems() {
        // check if has holiday
        SharedPreferences settings = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
        // Read once while the drawer is built; the click handler captures this value, so row 4
        // keeps choosing between holidays and check-in by the state at the time this activity was
        // created.
        boolean has_holiday = settings.getBoolean("has_holiday", false);

        DrawerMenuAdapter drawerMenuAdapter = new DrawerMenuAdapter(GroupsTabBar.this, MibeniaUtils.menuButtonTitles(GroupsTabBar.this), MibeniaUtils.menuImagesID(),MibeniaUtils.notificationsArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // On tablets the header row at position 0 is forced to the action bar height so it
                // matches the toolbar height; other rows and phones keep the adapter's own sizes.
                View view = super.getView(position, convertView, parent);
                if (isTablet) {
                    if (position == 0) {
                        // set items height
                        view.requestLayout();
                        ViewGroup.LayoutParams vgl = view.getLayoutParams();
                        vgl.height = getActionBarHeight();
                        view.setLayoutParams(vgl);
                    }
                }
                return view;
            }
        };
        mDrawerList.setAdapter(drawerMenuAdapter);
        // Drawer rows by position: 0 account header, 2 vendor page, 3 home, 4 holidays or
        // check-in, 5 bookings, 6 photos, 7 offers, 8 live chat, 9 this screen's Find Groups tab,
        // 10 account, 11 notification center, 12 operators, 13 language, 14 support, 15 terms, 16
        // logout, 17 promote business. Position 1 has no action. These positions must follow the
        // order of MibeniaUtils.menuButtonTitles and the badge indices set in onBadgeTaskComplete.
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap whose row view is the back button toggles the drawer. This check runs
                // before the position switch and does not return, so the row's position case still
                // runs afterward.
                if (view.getId() == R.id.menuBackButton) {
                    if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    }
                }

                // Tapping the avatar header opens the account screen once the drawer closes,
                // without finishing this screen; row 10 does the same through its own case.
                if (i == 0 && view.getId() == R.id.menuAvatar) {
                    mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                        @Override
                        public void onDrawerClosed(View drawerView) {
                            super.onDrawerClosed(drawerView);
                            mDrawerLayout.removeDrawerListener(this);
                            Intent intent = new Intent(GroupsTabBar.this, MyAccount.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                    });
                    if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    }
                }
                switch (i) {
                    case 2: {
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String transTitle = Localize.translate(GroupsTabBar.this, "Menu", "HOOHMenu2", "menu_manage_business");
                                if (transTitle == null) {
                                    transTitle = "MANAGE YOUR BUSINESS";
                                }

                                Intent intent = new Intent(GroupsTabBar.this, BrowserView.class);
                                SharedPreferences settings = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                // link
                                intent.putExtra("url", settings.getString("vendor_link", null));
                                //navigation titles
                                intent.putExtra("title", transTitle.toUpperCase());
                                // The subtitle is the stored first and last name joined by one
                                // space. The URL comes from "vendor_link", which row 17 also opens
                                // under a different title.
                                intent.putExtra("subtitle", settings.getString("first_name", null) + " " + settings.getString("last_name", null));

                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    }
                    case 3: {
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                // finish runs before the new screen starts, so this screen leaves
                                // the back stack. Rows 3, 4 with a holiday, 6, 7, 8 and 11 do
                                // this; the account, browser, operators, language and check-in
                                // screens open on top and return here.
                                finish();
                                Intent intent = new Intent(GroupsTabBar.this, HomeView.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    }
                    case 4: {
                        // With a holiday stored, row 4 replaces this screen with the holidays
                        // list; without one it opens check-in on top of this screen.
                        if (has_holiday) {
                            mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                                @Override
                                public void onDrawerClosed(View drawerView) {
                                    super.onDrawerClosed(drawerView);
                                    mDrawerLayout.removeDrawerListener(this);
                                    finish();
                                    Intent intent = new Intent(GroupsTabBar.this, MyHolidays.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                                }
                            });
                            if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                                mDrawerLayout.closeDrawer(GravityCompat.START);
                            } else {
                                mDrawerLayout.openDrawer(GravityCompat.START);
                            }
                        } else {
                            mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                                @Override
                                public void onDrawerClosed(View drawerView) {
                                    super.onDrawerClosed(drawerView);
                                    mDrawerLayout.removeDrawerListener(this);
                                    startActivity(new Intent(GroupsTabBar.this, CheckInView.class));
                                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                                }
                            });
                            if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                                mDrawerLayout.closeDrawer(GravityCompat.START);
                            } else {
                                mDrawerLayout.openDrawer(GravityCompat.START);
                            }
                        }
                        break;
                    }
                    case 5: {
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String transTitle = Localize.translate(GroupsTabBar.this, "Menu", "HOOHMenu2", "menu_cell_my_bookings");
                                if (transTitle == null) {
                                    transTitle = "My Bookings";
                                }

                                Intent intent = new Intent(GroupsTabBar.this, BrowserView.class);
                                SharedPreferences settings = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                // link
                                intent.putExtra("url", settings.getString("bookings_url", null));
                                //navigation titles
                                intent.putExtra("title", transTitle.toUpperCase());
                                intent.putExtra("subtitle", settings.getString("first_name", null) + " " + settings.getString("last_name", null));

                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    }
                    case 6: {
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(GroupsTabBar.this, MyPhotosTabBar.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    }
                    case 7: {
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(GroupsTabBar.this, MyOffers.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }

                        break;
                    }
                    case 8: {
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(GroupsTabBar.this, ChatTabBar.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }

                        break;
                    }
                    case 9: {
                        // the drawer stays open on tablets in landscape
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && isTablet) {
                            // switch to find groups page
                            if (bottomNavigation.getCurrentItem() != 1) {
                                // On a landscape tablet the drawer is a pinned panel, so the tab
                                // switch happens at once without waiting for a close. It switches
                                // only when Find Groups is not already current, so no reselect
                                // refresh is triggered.
                                bottomNavigation.setCurrentItem(1);
                            }
                        } else {
                            // On phones and in portrait the tab switch waits for the drawer to
                            // close, like the other rows, and stays on this activity instead of
                            // starting a new one.
                            mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                                @Override
                                public void onDrawerClosed(View drawerView) {
                                    super.onDrawerClosed(drawerView);
                                    mDrawerLayout.removeDrawerListener(this);
                                    if (bottomNavigation.getCurrentItem() != 1) {
                                        bottomNavigation.setCurrentItem(1);
                                    }
                                }
                            });
                            if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                                mDrawerLayout.closeDrawer(GravityCompat.START);
                            } else {
                                mDrawerLayout.openDrawer(GravityCompat.START);
                            }
                        }

                        break;
                    }
                    case 10: {
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                Intent intent = new Intent(GroupsTabBar.this, MyAccount.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }

                        break;
                    }
                    case 11: {
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(GroupsTabBar.this, NotificationCenter.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }

                        break;
                    }
                    case 12: {
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                Intent intent = new Intent(GroupsTabBar.this, Operators.class);
                                intent.putExtra("from_menu", true);
                                intent.putExtra("from_guest", !MibeniaUtils.isRegistered(GroupsTabBar.this));
                                intent.putExtra("forward_type", MibeniaUtils.hasHoliday(GroupsTabBar.this) ? "userHoliday" : "user");
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }

                        break;
                    }
                    case 13: {
                        // The language screen starts immediately, without waiting for the drawer
                        // to close, and is flagged with from_menu.
                        Intent intent = new Intent(GroupsTabBar.this, Language.class);
                        intent.putExtra("from_menu", true);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        break;
                    }
                    case 14: {
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String transTitle = Localize.translate(GroupsTabBar.this, "Menu", "HOOHMenu2", "menu_cell_support");
                                if (transTitle == null) {
                                    transTitle = "Support";
                                }
                                String link_string = null;
                                SharedPreferences settings = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                link_string = settings.getString("support_url", null);
                                // With no stored support link the listener returns after removing
                                // itself, so the tap only closes the drawer; row 15 does the same
                                // with "terms_url".
                                if (link_string == null) {
                                    return;
                                }

                                Intent intent = new Intent(GroupsTabBar.this, BrowserView.class);
                                // link
                                intent.putExtra("url", link_string);
                                //navigation titles
                                intent.putExtra("title", transTitle.toUpperCase());
                                intent.putExtra("subtitle", "");

                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }

                        break;
                    }
                    case 15: {
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String transTitle = Localize.translate(GroupsTabBar.this, "Menu", "HOOHMenu2", "menu_cell_tos");
                                if (transTitle == null) {
                                    transTitle = "Terms of use & Privacy Policy";
                                }
                                String link_string = null;
                                SharedPreferences settings = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                link_string = settings.getString("terms_url", null);
                                if (link_string == null) {
                                    return;
                                }

                                Intent intent = new Intent(GroupsTabBar.this, BrowserView.class);
                                // link
                                intent.putExtra("url", link_string);
                                //navigation titles
                                intent.putExtra("title", transTitle.toUpperCase());
                                intent.putExtra("subtitle", "");

                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }

                        break;
                    }
                    case 16: {//logout
                        // Logout asks for confirmation first; the drawer is left as it is until
                        // the server answers.
                        tryLogout();
                        break;
                    }
                    case 17: {
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String transTitle = Localize.translate(GroupsTabBar.this, "Menu", "HOOHMenu2", "menu_promote_business");
                                if (transTitle == null) {
                                    transTitle = "Promote your business";
                                }

                                Intent intent = new Intent(GroupsTabBar.this, BrowserView.class);
                                SharedPreferences settings = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                // link
                                intent.putExtra("url", settings.getString("vendor_link", null));
                                //navigation titles
                                intent.putExtra("title", transTitle.toUpperCase());
                                intent.putExtra("subtitle", settings.getString("first_name", null) + " " + settings.getString("last_name", null));

                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });

    }

    /**
     * The toggle animates the indicator with the drawer, while toolbar taps go to an explicit
     * listener that opens or closes the start drawer. The arrow drawable is replaced by a
     * badge-capable one that starts disabled, so no count shows until onBadgeTaskComplete finds a
     * total.
     */
    private void setupDrawer() {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Taps on the navigation icon toggle the start drawer by its visibility instead of relying
        // on the toggle's own click handling.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });

        // The badge text uses the secondary color; setEnabled(false) hides the badge until a total
        // arrives.
        BadgeDrawerArrowDrawable badgeDrawerArrowDrawable = new BadgeDrawerArrowDrawable(toolbar.getContext());
        badgeDrawerArrowDrawable.setTextColor(secondary_color);
        badgeDrawerArrowDrawable.setEnabled(false);
        mDrawerToggle.setDrawerArrowDrawable(badgeDrawerArrowDrawable);
    }

    /**
     * Receives the badge payload. A non-empty string replaces the badges stored on the application
     * singleton, while null or empty keeps the previous badges, which are rendered again either
     * way: the total on the hamburger, the "groups" count on tab 0, and per-row counts in the
     * drawer.
     */
    @Override
    public void onBadgeTaskComplete(String newBadges) {
        final HOOHSingleton singleton = ((HOOHSingleton)getApplicationContext());

        // A failed badge request that yields null or an empty string therefore leaves the last
        // known badges on screen rather than clearing them.
        if (newBadges != null && newBadges.length() > 0){
            singleton.setBadges(newBadges);
        }

        // A null result from parseBadges for "total" hides the hamburger badge; a value sets its
        // text and enables it. The enabled state is changed only when it differs from the current
        // one.
        if (MibeniaUtils.parseBadges(singleton.getBadges(), "total") != null) {
            if (mDrawerToggle != null) {
                BadgeDrawerArrowDrawable badgeDrawerArrowDrawable = (BadgeDrawerArrowDrawable) mDrawerToggle.getDrawerArrowDrawable();
                badgeDrawerArrowDrawable.setText(MibeniaUtils.parseBadges(singleton.getBadges(), "total"));
                if (!badgeDrawerArrowDrawable.getEnabled()) {
                    badgeDrawerArrowDrawable.setEnabled(true);
                }
            }
        }
        else {
            if (mDrawerToggle != null) {
                BadgeDrawerArrowDrawable badgeDrawerArrowDrawable = (BadgeDrawerArrowDrawable) mDrawerToggle.getDrawerArrowDrawable();
                if (badgeDrawerArrowDrawable.getEnabled()){
                    badgeDrawerArrowDrawable.setEnabled(false);
                }
            }
        }

        // A null "groups" count writes an empty notification to tab 0, which clears any count
        // shown before.
        if (bottomNavigation != null) {
            // set the main bottom bundle menu notifications
            if (MibeniaUtils.parseBadges(singleton.getBadges(), "groups") != null) {
                // set group notifications
                String groupNotifications = MibeniaUtils.parseBadges(singleton.getBadges(), "groups");

                // set the notification on the bottom bundle menu
                bottomNavigation.setNotification(groupNotifications, 0);

            } else {
                // empty during check
                bottomNavigation.setNotification("", 0);
            }
        }

        if (mDrawerList != null) {
            DrawerMenuAdapter adapter = (DrawerMenuAdapter)mDrawerList.getAdapter();
            if (adapter != null){
                ArrayList<String> notificationsArray = adapter.getNotificationsArray();
                if (notificationsArray != null){
                    // Indices 3 to 11 of the adapter's notification list receive the menu counts,
                    // with an empty string where a count is missing. ArrayList.set does not grow
                    // the list, so it must already hold at least 12 entries; notifyDataSetChanged
                    // then redraws the rows.
                    notificationsArray.set(3, MibeniaUtils.parseBadges(singleton.getBadges(), "menu-resorts") != null ? MibeniaUtils.parseBadges(singleton.getBadges(), "menu-resorts") : "");
                    notificationsArray.set(4, MibeniaUtils.parseBadges(singleton.getBadges(), "menu-my-holidays") != null ? MibeniaUtils.parseBadges(singleton.getBadges(), "menu-my-holidays") : "");
                    notificationsArray.set(5, MibeniaUtils.parseBadges(singleton.getBadges(), "menu-my-trips") != null ? MibeniaUtils.parseBadges(singleton.getBadges(), "menu-my-trips") : "");
                    notificationsArray.set(6, MibeniaUtils.parseBadges(singleton.getBadges(), "menu-my-photos") != null ? MibeniaUtils.parseBadges(singleton.getBadges(), "menu-my-photos") : "");
                    notificationsArray.set(7, MibeniaUtils.parseBadges(singleton.getBadges(), "menu-offers-vouchers") != null ? MibeniaUtils.parseBadges(singleton.getBadges(), "menu-offers-vouchers") : "");
                    notificationsArray.set(8, MibeniaUtils.parseBadges(singleton.getBadges(), "menu-live-chat") != null ? MibeniaUtils.parseBadges(singleton.getBadges(), "menu-live-chat") : "");
                    notificationsArray.set(9, MibeniaUtils.parseBadges(singleton.getBadges(), "menu-groups") != null ? MibeniaUtils.parseBadges(singleton.getBadges(), "menu-groups") : "");
                    notificationsArray.set(10, MibeniaUtils.parseBadges(singleton.getBadges(), "menu-my-account") != null ? MibeniaUtils.parseBadges(singleton.getBadges(), "menu-my-account") : "");
                    notificationsArray.set(11, MibeniaUtils.parseBadges(singleton.getBadges(), "menu-notification-center") != null ? MibeniaUtils.parseBadges(singleton.getBadges(), "menu-notification-center") : "");
                }

                // notify changes
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Syncs the indicator with the drawer's open or closed state after onCreate and any state
     * restore have finished.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    /**
     * Resizes the drawer on rotation using newConfig.orientation, with the same 30 percent rule as
     * setupTabletDrawer; unlike that method it does not check isTablet and it does not close an
     * open drawer in portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);

        RelativeLayout masterLayout = (RelativeLayout) findViewById(R.id.masterLayout);
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();

        int orientation = newConfig.orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toolbar.setNavigationIcon(null);
            // The metrics are read after the change, so the landscape width and the portrait
            // height are both the long side: a 1200 by 1920 screen gives 1920 * 30 / 100 = 576
            // pixels in both orientations.
            int drawerSize = (displaymetrics.widthPixels * 30) / 100;
            DrawerLayout.LayoutParams drawerParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            drawerParams.width = drawerSize;
            mDrawerList.setLayoutParams(drawerParams);

            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) masterLayout.getLayoutParams();
            params.setMarginStart(drawerSize);
            masterLayout.setLayoutParams(params);

            mDrawerLayout.setScrimColor(Color.TRANSPARENT);
            if (!mDrawerLayout.isDrawerOpen(GravityCompat.START)){
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        } else {
            toolbar.setNavigationIcon(R.drawable.menuicon);
            int drawerSize = (displaymetrics.heightPixels * 30) / 100;
            DrawerLayout.LayoutParams drawerParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            drawerParams.width = drawerSize;
            mDrawerList.setLayoutParams(drawerParams);

            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) masterLayout.getLayoutParams();
            params.setMarginStart(0);
            masterLayout.setLayoutParams(params);
            mDrawerLayout.setScrimColor(0x99000000);
        }
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels, with 0 if the theme lacks it;
     * recycle returns the TypedArray and must come after the read.
     */
    private int getActionBarHeight(){
        TypedArray typedArray = this.getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
        int actionBarHeight = (int) typedArray.getDimension(0, 0);
        typedArray.recycle();

        return actionBarHeight;
    }

    /**
     * Runs whenever the menu is prepared, including after invalidateOptionsMenu in onResume, and
     * loads the stored "photo" URL into the avatar item's icon. Nothing changes when no photo is
     * stored or the load fails, so the item keeps the icon from the menu resource.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem settingsItem = menu.findItem(R.id.action_name);

        // Getting shared preferences
        SharedPreferences settings = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);

        String photoUrlAvatar = settings.getString("photo", null);

        if (photoUrlAvatar != null) {
            avatarTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // The bitmap is wrapped with the activity's resources so the drawable is
                    // scaled for the screen density before it becomes the item icon.
                    BitmapDrawable background = new BitmapDrawable(getResources(), bitmap);
                    settingsItem.setIcon(background);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            Picasso.get().load(photoUrlAvatar).into(avatarTarget);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Inflates the menu that holds action_name, the avatar item whose icon onPrepareOptionsMenu
     * replaces.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * The drawer toggle gets the first chance at the item, so the home button is consumed there
     * before the avatar check.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // The avatar item opens the account screen on top with a slide-in, without finishing this
        // screen.
        if (item.getItemId() == R.id.action_name) {
            startActivity(new Intent(GroupsTabBar.this, MyAccount.class));
            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // close the drawer; back moves the task to the background
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key first closes a visible drawer, except the pinned landscape tablet panel. Back then
        // sends the whole task to the background instead of finishing this activity, so returning
        // to the app shows this screen as it was.
        if (mDrawerLayout.isDrawerVisible(GravityCompat.START) && !(isTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Skipped while the activity is finishing; otherwise each call creates a new dialog, and
     * hideHUD dismisses the one created last.
     */
    public void showHUD() {
        if(!this.isFinishing()) {
            hud = new MibeniaHUD();
            hud.showDialog(GroupsTabBar.this);
        }
    }

    /**
     * Dismisses only when the dialog is showing, so a second call does nothing.
     */
    public void hideHUD() {
        if (hud.dialog.isShowing()) {
            hud.dialog.dismiss();
        }
    }

    /**
     * On each return the options menu is rebuilt, reloading the avatar, badges are refreshed, and
     * the current tab is reset to page 1 and fetched again unless it is still on its first load.
     * My Groups honours can_reload; Find Groups reloads on every resume while it is current.
     */
    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method first

        mDrawerLayout.requestFocus();


        // update menu
        invalidateOptionsMenu();

        // refresh drawer badge notifications
        BadgeTask task = new BadgeTask(this);
        // The task is given this activity, which implements BadgeTaskCompleted, so the refreshed
        // badges can reach onBadgeTaskComplete.
        task.execute();

        // check if fetching is needed on resume
        if (!myGroupsFirstInit && bottomNavigation.getCurrentItem() == 0){
            // can_reload is false only right after onActivityResult; skipping here keeps the list
            // as it was when returning from a picker or the camera, and the flag is set back so
            // the next resume reloads.
            if (can_reload) {
                if (currentFragmentMyGroups == null) {
                    currentFragmentMyGroups = adapter.getCurrentFragmentMyGroups();
                }

                // clear feedslist
                currentFragmentMyGroups.groupsTabBarMyGroupsFeedsList.clear();

                // notify adapter
                currentFragmentMyGroups.groupsTabBarMyGroupsAdapter.clearData();
                currentFragmentMyGroups.groupsTabBarMyGroupsAdapter.notifyDataSetChanged();

                // reset end of results
                currentFragmentMyGroups.groupsTabBarMyGroupsReached = true;

                // reset current page
                currentPageMyGroups = 1;

                // mark as first load
                myGroupsFirstInit = true;

                // fetch first page data
                tryGetGroupMessages();
            } else {
                can_reload = true;
            }
        }

        // The search field text is not cleared here, so GetGroups sends the same query again with
        // the page back at 1.
        if (!findGroupsFirstInit && bottomNavigation.getCurrentItem() == 1){
            if (currentFragmentFindGroups == null) {
                currentFragmentFindGroups = adapter.getCurrentFragmentFindGroups();
            }

            // empty feedslist
            currentFragmentFindGroups.feedsList.clear();

            // notify adapter
            currentFragmentFindGroups.adapter.clearData();
            currentFragmentFindGroups.adapter.notifyDataSetChanged();

            // reset end of results
            currentFragmentFindGroups.groupsTabBarFindGroupsReached = true;

            // reset current page
            currentPageFindGroups = 1;

            // mark as first load
            findGroupsFirstInit = true;

            // fetch first page data
            tryGetGroups(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();  // Always call the superclass method first
    }

    /**
     * Builds the confirmation dialog with translated or English fallback texts. "Yes" shows the
     * HUD and sends Logout when online; offline it hides the HUD and shows the dialog again, so
     * the user stays in the dialog until they cancel or the network returns.
     */
    public void tryLogout() {
        String title = Localize.translate(GroupsTabBar.this, "Menu", "HOOHMenu2", "menu_cell_logout");
        if (title == null) {
            title = "Logout";
        }
        String message = Localize.translate(GroupsTabBar.this, "Menu", "HOOHMenu2", "menu_cell_logout_question");
        if (message == null) {
            message = "Are you sure?";
        }
        String yesButtonString = Localize.translate(GroupsTabBar.this, "alert", "alert_button_yes", null);
        if (yesButtonString == null) {
            yesButtonString = "Yes";
        }
        String noButtonString = Localize.translate(GroupsTabBar.this, "alert", "alert_button_no", null);
        if (noButtonString == null) {
            noButtonString = "No";
        }

        // The AppCompat light alert theme is set explicitly so the dialog does not take the
        // activity's colors; the button colors are set after show.
        AlertDialog dialog = new AlertDialog.Builder(GroupsTabBar.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
        .setIcon(null)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(yesButtonString,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Show activity indicator
                    showHUD();

                    // internet connectivity
                    if (MibeniaUtils.isNetworkAvailable(GroupsTabBar.this)) {
                        // logout
                        new Logout(GroupsTabBar.this).execute();
                    } else {
                        // hide HUD
                        hideHUD();

                        // Re-opening the dialog is the offline retry; "No" only closes it.
                        tryLogout();
                    }
                }
            })
        .setNegativeButton(noButtonString,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            }).show();

        // getButton returns the buttons only once the dialog has been shown, which is why they are
        // recolored after the builder's show call.
        Button negativeButton = dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(secondary_color);
        Button positiveButton = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(secondary_color);
    }

    /**
     * Posts the logout for the stored user and this device's token. Any non-empty response counts
     * as success, after which social sessions and stored user data are cleared and the login
     * screen opens; a null or empty response reopens the confirmation dialog.
     */
    private static class Logout extends AsyncTask<String, String, String> {
        // weak ref to avoid memory leak
        private WeakReference<GroupsTabBar> activityReference;

        // only retain a weak reference to the activity
        Logout(GroupsTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Logging out
         */
        protected String doInBackground(String... args) {
            // get a reference to the activity if it is still there
            GroupsTabBar activity = activityReference.get();
            // If the activity has been collected no request is made and null is returned;
            // onPostExecute then returns as well, since the same reference is empty.
            if (activity == null) return null;

            // create new JSON Parser
            JSONParser jParser = new JSONParser();

            // The API file supplies the base link and key; the user id comes from the separate
            // mainDelegate file, read in the same background call.
            SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            final String base_url = settings.getString("link", null);
            final String api_key = settings.getString("key", null);

            // url with the post data
            String url = base_url + "logout/?key=" + api_key;

            // get stored user id
            SharedPreferences settings2 = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = settings2.getString("user_id", null);

            // setting params
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            // udid is the device token kept by SharedPrefManager, sent alongside the user id.
            params.put("udid", SharedPrefManager.getInstance(activity).getDeviceToken());

            // return the response body
            return jParser.makeHttpRequest(url, "POST", params);
        }

        /**
         * After completing background task
         * **/
        protected void onPostExecute(String response) {
            // get a reference to the activity if it is still there
            final GroupsTabBar activity = activityReference.get();
            if (activity == null) return;

            // hide HUD
            activity.hideHUD();

            // Only emptiness is checked; the response body is not parsed, so any server reply with
            // content completes the logout.
            if (response != null && response.length() > 0) {
                // The sign-out work waits for the drawer to close. The logout was started from a
                // drawer row, so the drawer is normally visible and closeDrawer triggers the
                // listener.
                activity.mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                    @Override
                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);
                        activity.mDrawerLayout.removeDrawerListener(this);

                        // sign out of social logins
                        LoginManager.getInstance().logOut();
                        // The Facebook login is always logged out; the Google client signs out
                        // only when the application singleton holds one.
                        GoogleSignInClient googleClient = ((HOOHSingleton) activity.getApplicationContext()).getGoogleClient();
                        if (googleClient != null) {
                            googleClient.signOut();
                        }

                        // clear stored user data
                        activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE).edit().clear().apply();

                        Intent intent = new Intent(activity, LoginScreen.class);
                        // The mainDelegate preferences were cleared just before, so user_id, photo
                        // and has_holiday are gone for the next session; CLEAR_TOP removes
                        // activities above an existing LoginScreen instance in the task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                    }
                });
                if (activity.mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                    activity.mDrawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    activity.mDrawerLayout.openDrawer(GravityCompat.START);
                }
            } else {
                // retry
                activity.tryLogout();
            }
        }
    }

    /**
     * Fetches one page of the user's group messages for My Groups. The response may be a JSON
     * array, handed to the fragment as rows, or an object, whose message is shown when its "error"
     * is true; either way didFinishLoading is called, with null when no array arrived.
     */
    private static class GetGroupMessages extends AsyncTask<String, String, String> {
        // weak ref to avoid memory leak
        private WeakReference<GroupsTabBar> activityReference;

        // only retain a weak reference to the activity
        GetGroupMessages(GroupsTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Getting messages
         */
        protected String doInBackground(String... args) {
            // get a reference to the activity if it is still there
            GroupsTabBar activity = activityReference.get();
            if (activity == null) return null;

            // create new JSON Parser
            JSONParser jParser = new JSONParser();

            SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            final String base_url = settings.getString("link", null);
            final String api_key = settings.getString("key", null);

            // url with the post data
            String url = base_url + "getGroupsMessages/?key=" + api_key;

            // get stored user id
            SharedPreferences settings2 = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = settings2.getString("user_id", null);

            // setting params
            HashMap<String, String> params = new HashMap<>();
            // Twenty rows per page; the page is read from currentPageMyGroups when the background
            // thread runs, not when the task was created.
            params.put("limit", "20");
            params.put("page", String.valueOf(activity.currentPageMyGroups));
            params.put("user_id", user_id);

            // return the response body
            return jParser.makeHttpRequest(url, "POST", params);
        }

        /**
         * After completing background task
         * **/
        protected void onPostExecute(String response) {
            // get a reference to the activity if it is still there
            final GroupsTabBar activity = activityReference.get();
            if (activity == null) return;

            // first init done
            if (activity.myGroupsFirstInit) {
                // Cleared on any response, including failures, so onResume and tab switches treat
                // My Groups as loaded from now on.
                activity.myGroupsFirstInit = false;
            }

            // stop indicators
            activity.currentFragmentMyGroups.groupsTabBarMyGroupsSpinner.stopAnimation();
            activity.currentFragmentMyGroups.groupsTabBarMyGroupsSpinner.setVisibility(View.GONE);

            JSONObject jsonObj = null;
            JSONArray jsonArr = null;
            if (response != null){
                try {
                    // The first token decides the shape: an object and an array are parsed
                    // separately, and text that is neither leaves both null. A parse exception is
                    // only logged, leaving both null.
                    Object json = new JSONTokener(response).nextValue();
                    if (json instanceof JSONObject) {
                        jsonObj = new JSONObject(response);
                    }
                    if (json instanceof JSONArray) {
                        jsonArr = new JSONArray(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                if (jsonObj != null){
                    // Only an "error" of true shows the message; getBoolean also accepts the
                    // strings "true" and "false", and any other type throws into the catch, which
                    // only logs.
                    if (jsonObj.has("error")){
                        if (jsonObj.getBoolean("error")){
                            // show alert
                            activity.showAlert(jsonObj.getString("message"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // notify fragment that we finished loading
            if (activity.currentFragmentMyGroups == null) {
                activity.currentFragmentMyGroups = activity.adapter.getCurrentFragmentMyGroups();
            }

            // The fragment is told the load finished even on failure, receiving null when no array
            // was parsed.
            activity.currentFragmentMyGroups.didFinishLoading(jsonArr);
        }
    }

    /**
     * Reads the add-group dialog fields from the My Groups fragment, swaps its create button for a
     * spinner, maps the broadcast label to its key and starts CreateGroup. Offline it only shows
     * the connection alert.
     */
    public void tryCreateGroup() {
        // hide keyboard
        if (GroupsTabBar.this.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) GroupsTabBar.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(GroupsTabBar.this.getCurrentFocus().getWindowToken(), 0);
            }
        }

        // The keyboard is hidden before the network check, so it closes whether or not the request
        // starts.
        if (MibeniaUtils.isNetworkAvailable(GroupsTabBar.this)) {
            if (currentFragmentMyGroups == null) {
                currentFragmentMyGroups = adapter.getCurrentFragmentMyGroups();
            }

            // showing add group indicator
            currentFragmentMyGroups.create_group_add_group.setVisibility(View.INVISIBLE);
            currentFragmentMyGroups.spinner_add_group.setVisibility(View.VISIBLE);
            currentFragmentMyGroups.spinner_add_group.startAnimation();

            // getting group name
            String group_name = currentFragmentMyGroups.group_field_add_group.getText().toString();

            // getting privacy
            String privacy;
            // A checked privacy toggle sends "public", unchecked sends "private".
            if (currentFragmentMyGroups.privacy_toggle_add_group.isChecked()) {
                privacy = "public";
            } else {
                privacy = "private";
            }

            // escaping data
            String escaped_group_name = StringEscapeUtils.escapeJava(group_name);

            // optional resort
            String resort_id = currentFragmentMyGroups.resort_id;

            // BROADCAST
            String broadcast = currentFragmentMyGroups.spinner_broadcast.getSelectedItem().toString();

            // get broadcast value
            String broadcast_value = "all";

            final HOOHSingleton singleton = ((HOOHSingleton)getApplicationContext());
            // The singleton's broadcast object maps keys to display labels, and the key whose
            // label equals the spinner's selected text is sent. With
            // {"all":"Everyone","staff":"Staff"} and "Staff" selected, "staff" is sent; if no
            // label matches, the default "all" stays. Non-string values are skipped.
            if (singleton != null && singleton.getBroadcast() != null){
                JSONObject bcast = singleton.getBroadcast();

                try {
                    Iterator<String> iter = bcast.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        Object value = bcast.get(key);
                        if (value instanceof String){
                            if ( ((String)value).equals(broadcast) ){
                                broadcast_value = key;
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Something went wrong!
                    e.printStackTrace();
                }
            }

            // create group
            new CreateGroup(this, escaped_group_name, privacy, resort_id, broadcast_value).execute();

        } else {
            // show alert
            showAlert(getAlertText("content"));
        }
    }

    /**
     * Posts the new group's name, privacy, optional resort and broadcast key. A string "error"
     * shows the message and restores the button; otherwise a non-empty string "group_id" continues
     * to the photo step through sendImageFunction, and anything else shows the alert title text as
     * a retry hint.
     */
    private static class CreateGroup extends AsyncTask<String, String, String> {
        private String group_name, privacy, resort_id, broadcast;
        // weak ref to avoid memory leak
        private WeakReference<GroupsTabBar> activityReference;

        // only retain a weak reference to the activity
        CreateGroup(GroupsTabBar context, String group_name, String privacy, String resort_id, String broadcast) {
            activityReference = new WeakReference<>(context);
            this.group_name = group_name;
            this.privacy = privacy;
            this.resort_id = resort_id;
            this.broadcast = broadcast;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Creating the group
         */
        protected String doInBackground(String... args) {
            // get a reference to the activity if it is still there
            GroupsTabBar activity = activityReference.get();
            // A collected activity returns null, and onPostExecute returns early for the same
            // reason, so no indicator is touched.
            if (activity == null) return null;

            // create new JSON Parser
            JSONParser jParser = new JSONParser();

            SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            final String base_url = settings.getString("link", null);
            final String api_key = settings.getString("key", null);

            // url with the post data
            String url = base_url + "createGroup/?key=" + api_key;

            // get stored user id
            SharedPreferences settings2 = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = settings2.getString("user_id", null);

            // creating params
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("privacy", privacy);
            params.put("group_name", group_name);

            // resort_id is optional, else send empty
            if (resort_id == null) {
                // The server always receives resort_id, as an empty string when no resort was
                // picked.
                params.put("resort_id", "");
            } else {
                params.put("resort_id", resort_id);
            }

            // broadcast
            params.put("broadcast", broadcast);

            // return the response body
            return jParser.makeHttpRequest(url, "POST", params);
        }

        /**
         * After completing background task
         * **/
        protected void onPostExecute(String response) {
            // get a reference to the activity if it is still there
            final GroupsTabBar activity = activityReference.get();
            if (activity == null) return;

            // The fragment is re-fetched if null because every branch below touches its create
            // button and spinner.
            if (activity.currentFragmentMyGroups == null) {
                activity.currentFragmentMyGroups = activity.adapter.getCurrentFragmentMyGroups();
            }

            JSONObject jsonObject = null;
            if (response != null) {
                try {
                    Object json = new JSONTokener(response).nextValue();
                    if (json instanceof JSONObject) {
                        jsonObject = new JSONObject(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // check if has data
            if (jsonObject != null) {
                String error_message = null;
                // Only a string-valued "error" counts as an error; a boolean or any other type
                // leaves error_message null and the group_id path runs.
                if (jsonObject.has("error")) {
                    Object objData = jsonObject.opt("error");
                    if (objData instanceof String) {
                        error_message = (String) jsonObject.opt("error");
                    }
                }
                if (error_message != null) {
                    // show message
                    activity.showAlert(error_message);

                    // showing add group button
                    activity.currentFragmentMyGroups.create_group_add_group.setVisibility(View.VISIBLE);
                    activity.currentFragmentMyGroups.spinner_add_group.setVisibility(View.GONE);
                    activity.currentFragmentMyGroups.spinner_add_group.stopAnimation();
                } else {
                    // group_id must be a JSON string; a numeric id leaves it null and is handled
                    // as a failed creation with the retry hint.
                    String group_id = null;
                    try {
                        if (jsonObject.has("group_id")){
                            Object groupObj = jsonObject.get("group_id");
                            if (groupObj instanceof String){
                                group_id = (String) groupObj;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // check null
                    if (group_id != null && !group_id.equals("")) {
                        // call method to send image
                        activity.sendImageFunction(group_id);
                    } else {
                        // show retry alert
                        activity.showAlert(activity.getAlertText("title"));

                        // showing add group indicator
                        activity.currentFragmentMyGroups.create_group_add_group.setVisibility(View.VISIBLE);
                        activity.currentFragmentMyGroups.spinner_add_group.setVisibility(View.GONE);
                        activity.currentFragmentMyGroups.spinner_add_group.stopAnimation();
                    }
                }
            } else {
                // show alert
                activity.showAlert(activity.getAlertText("content"));

                // showing add group button
                activity.currentFragmentMyGroups.create_group_add_group.setVisibility(View.VISIBLE);
                activity.currentFragmentMyGroups.spinner_add_group.setVisibility(View.GONE);
                activity.currentFragmentMyGroups.spinner_add_group.stopAnimation();
            }
        }
    }

    /**
     * Second step of creation: with a picked or captured photo path the file is compressed first;
     * otherwise UploadPhotos still runs for the new group with an empty string argument, so the
     * request carries no image and its result handling dismisses the dialog and reloads.
     */
    private void sendImageFunction(String group_id) {
        if (currentFragmentMyGroups == null) {
            currentFragmentMyGroups = adapter.getCurrentFragmentMyGroups();
        }

        if (currentFragmentMyGroups.group_photo_string != null) {
            PhotoCompressAsyncTask compress = new PhotoCompressAsyncTask(this, group_id);
            // Prepending an empty string yields the String argument the compression task expects;
            // the path is already known to be non-null here.
            compress.execute("" + currentFragmentMyGroups.group_photo_string);
        } else {
            // send without image
            new UploadPhotos(this, group_id).execute("");
        }
    }

    /**
     * Compresses the chosen image into the public DCIM/Camera folder with SiliCompressor and
     * passes the resulting file to UploadPhotos. A null result skips the upload, restores the
     * create button, closes the add dialog and reloads the list, so the group stays without a
     * photo.
     */
    private static class PhotoCompressAsyncTask extends AsyncTask<String, String, String> {
        private File myDir;
        // weak ref to avoid memory leak
        private WeakReference<GroupsTabBar> activityReference;
        private String group_id;

        PhotoCompressAsyncTask(GroupsTabBar context, String group_id) {
            activityReference = new WeakReference<>(context);
            this.group_id = group_id;

            // The output folder is fixed when the task is built; the compressed file is written
            // there, next to camera captures from createImageFile.
            myDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM), "Camera");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // get a reference to the activity if it is still there
            GroupsTabBar activity = activityReference.get();
            if (activity == null) return null;

            // params[0] is the source image path; a non-null return is the path of the compressed
            // file.
            return SiliCompressor.with(activity).compress(params[0], myDir);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // get a reference to the activity if it is still there
            GroupsTabBar activity = activityReference.get();
            if (activity == null) return;

            // The returned path is wrapped in a File because UploadPhotos only decodes arguments
            // that are File instances.
            if (response != null) {
                File imageFile = new File(response);

                new UploadPhotos(activity, group_id).execute(imageFile);
            } else {
                // showing add group button
                activity.currentFragmentMyGroups.create_group_add_group.setVisibility(View.VISIBLE);
                activity.currentFragmentMyGroups.spinner_add_group.setVisibility(View.GONE);
                activity.currentFragmentMyGroups.spinner_add_group.stopAnimation();

                if (activity.currentFragmentMyGroups.add_group_dialog != null){
                    activity.currentFragmentMyGroups.add_group_dialog.dismiss();
                }

                // refresh my groups
                activity.reloadMyGroups();
            }
        }
    }

    /**
     * Sends the compressed image for the new group. Every result that does not throw while reading
     * "saved" restores the create button, closes the add dialog and reloads My Groups; "saved"
     * true and false are handled alike.
     */
    private static class UploadPhotos extends AsyncTask<Object, String, String> {

        private String group_id;
        // weak ref to avoid memory leak
        private WeakReference<GroupsTabBar> activityReference;

        UploadPhotos(GroupsTabBar context, String group_id) {
            activityReference = new WeakReference<>(context);
            this.group_id = group_id;
        }

        /**
         * Uploading the group photo in background thread
         */
        protected String doInBackground(Object... params) {
            // get a reference to the activity if it is still there
            GroupsTabBar activity = activityReference.get();
            if (activity == null) return null;

            // create new JSON Parser
            CustomUploadParser jParser = new CustomUploadParser();

            SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            final String base_url = settings.getString("link", null);
            final String api_key = settings.getString("key", null);

            SharedPreferences settings2 = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            final String user_id = settings2.getString("user_id", null);

            // Everything except the image goes in the query string: key, user_id,
            // object_type=group and object_id set to the group's id.
            String url = base_url + "uploadPhotos/?key=" + api_key + "&user_id=" + user_id + "&object_type=group" + "&object_id=" + group_id;

            HashMap<String, String> photos = new HashMap<>();

            Bitmap bitmap = null;
            // A non-File argument, such as the empty string from sendImageFunction, or a file that
            // cannot be decoded leaves the map empty, and the request is still sent.
            if (params[0] != null && params[0] instanceof File) {
                // update file
                bitmap = BitmapFactory.decodeFile(((File) params[0]).getAbsolutePath());

                if (bitmap != null){
                    // The image is sent as a data URI, the prefix "data:image/jpg;base64,"
                    // followed by the base64 text from the shared utils, under an empty field
                    // name.
                    photos.put("", "data:image/jpg;base64," + MibeniaUtils.getBase64(bitmap));
                }
            }

            // return the response body
            return jParser.makeHttpRequest(url, photos);
        }

        /**
         * After completing background task
         * **/
        protected void onPostExecute(String response) {
            // get a reference to the activity if it is still there
            GroupsTabBar activity = activityReference.get();
            if (activity == null) return;

            // showing add group indicator
            activity.currentFragmentMyGroups.create_group_add_group.setVisibility(View.VISIBLE);
            // The button is restored before parsing, so it comes back even when the response is
            // unusable.
            activity.currentFragmentMyGroups.spinner_add_group.setVisibility(View.GONE);
            activity.currentFragmentMyGroups.spinner_add_group.stopAnimation();

            JSONObject jsonObject = null;
            if (response != null) {
                try {
                    Object json = new JSONTokener(response).nextValue();
                    if (json instanceof JSONObject) {
                        jsonObject = new JSONObject(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // check if has data
            if (jsonObject != null) {
                // Every path, saved or not, with a missing key or with no JSON at all, dismisses
                // the dialog and reloads; only a JSONException from getBoolean skips both.
                if (jsonObject.has("saved")) {
                    try {
                        boolean saved = jsonObject.getBoolean("saved");
                        if (saved) {
                            if (activity.currentFragmentMyGroups.add_group_dialog != null){
                                activity.currentFragmentMyGroups.add_group_dialog.dismiss();
                            }

                            // refresh my groups
                            activity.reloadMyGroups();
                        } else {
                            if (activity.currentFragmentMyGroups.add_group_dialog != null){
                                activity.currentFragmentMyGroups.add_group_dialog.dismiss();
                            }

                            // refresh my groups
                            activity.reloadMyGroups();
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                } else {
                    if (activity.currentFragmentMyGroups.add_group_dialog != null){
                        activity.currentFragmentMyGroups.add_group_dialog.dismiss();
                    }

                    // refresh my groups
                    activity.reloadMyGroups();
                }
            } else {
                // notify action -> force dismiss
                if (activity.currentFragmentMyGroups.add_group_dialog != null){
                    activity.currentFragmentMyGroups.add_group_dialog.dismiss();
                }

                // refresh my groups
                activity.reloadMyGroups();
            }
        }
    }

    /**
     * Edit counterpart of tryCreateGroup: reads the manage dialog, whose group_id must be set on
     * the fragment, and starts ManageGroup with the current photo path so the task can decide
     * whether an upload follows.
     */
    public void tryManageGroup() {
        // hide keyboard
        if (GroupsTabBar.this.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) GroupsTabBar.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(GroupsTabBar.this.getCurrentFocus().getWindowToken(), 0);
            }
        }

        if (MibeniaUtils.isNetworkAvailable(GroupsTabBar.this)) {
            if (currentFragmentMyGroups == null) {
                currentFragmentMyGroups = adapter.getCurrentFragmentMyGroups();
            }

            // showing manage group indicator
            currentFragmentMyGroups.create_group_manage_group.setVisibility(View.INVISIBLE);
            currentFragmentMyGroups.spinner_manage_group.setVisibility(View.VISIBLE);
            currentFragmentMyGroups.spinner_manage_group.startAnimation();

            // getting group name
            String group_name = currentFragmentMyGroups.group_field_manage_group.getText().toString();

            // getting privacy
            String privacy;
            if (currentFragmentMyGroups.privacy_toggle_manage_group.isChecked()) {
                privacy = "public";
            } else {
                privacy = "private";
            }

            // getting group id
            String group_id = currentFragmentMyGroups.group_id;

            // escaping data
            String escaped_group_name = StringEscapeUtils.escapeJava(group_name);

            // optional resort
            String resort_id = currentFragmentMyGroups.resort_id;
            // Without a group id nothing is sent.
            if (group_id == null) {
                return;
            }

            // BROADCAST
            String broadcast = currentFragmentMyGroups.spinner_broadcast_manage.getSelectedItem().toString();

            // get broadcast value
            String broadcast_value = "all";

            final HOOHSingleton singleton = ((HOOHSingleton)getApplicationContext());
            if (singleton != null && singleton.getBroadcast() != null){
                JSONObject bcast = singleton.getBroadcast();

                try {
                    Iterator<String> iter = bcast.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        Object value = bcast.get(key);
                        if (value instanceof String){
                            if ( ((String)value).equals(broadcast) ){
                                broadcast_value = key;
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Something went wrong!
                    e.printStackTrace();
                }
            }

            // Changing group
            new ManageGroup(this, escaped_group_name, privacy, group_id, resort_id, currentFragmentMyGroups.group_photo_string, broadcast_value).execute();

        } else {
            // show alert
            showAlert(getAlertText("content"));
        }
    }

    /**
     * Posts the changed name, privacy, resort and broadcast for an existing group. Success is
     * "updated" true together with a string "error"; then a new photo goes on to
     * sendImageFunctionEdit, otherwise the manage dialog closes and the list reloads. A string
     * error alone is shown, and anything else shows the alert title text.
     */
    private static class ManageGroup extends AsyncTask<String, String, String> {
        private String group_name, privacy, group_id, resort_id, group_photo, broadcast;
        // weak ref to avoid memory leak
        private WeakReference<GroupsTabBar> activityReference;

        ManageGroup(GroupsTabBar context, String group_name, String privacy, String group_id, String resort_id, String group_photo, String broadcast) {
            activityReference = new WeakReference<>(context);
            this.group_name = group_name;
            this.privacy = privacy;
            this.group_id = group_id;
            this.resort_id = resort_id;
            this.group_photo = group_photo;
            this.broadcast = broadcast;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Changing the group
         */
        protected String doInBackground(String... args) {
            // get a reference to the activity if it is still there
            GroupsTabBar activity = activityReference.get();
            if (activity == null) return null;

            // create new JSON Parser
            JSONParser jParser = new JSONParser();

            SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            final String base_url = settings.getString("link", null);
            final String api_key = settings.getString("key", null);

            // url with the post data
            String url = base_url + "changeGroup/?key=" + api_key;

            // get stored user id
            SharedPreferences settings2 = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = settings2.getString("user_id", null);

            // creating params
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("privacy", privacy);
            params.put("group_name", group_name);
            params.put("group_id", group_id);
            // Unlike CreateGroup, resort_id is put as given, so with no resort picked a null value
            // goes into the params map.
            params.put("resort_id", resort_id);
            params.put("broadcast", broadcast);

            // return the response body
            return jParser.makeHttpRequest(url, "POST", params);
        }

        /**
         * After completing background task
         * **/
        protected void onPostExecute(String response) {
            // get a reference to the activity if it is still there
            final GroupsTabBar activity = activityReference.get();
            if (activity == null) return;

            // get current fragment if null
            if (activity.currentFragmentMyGroups == null) {
                activity.currentFragmentMyGroups = activity.adapter.getCurrentFragmentMyGroups();
            }

            // if the user has uploaded a new image we do not set visible, else we can go forward right away
            if (group_photo == null || group_photo.equals("")){
                // showing manage group button
                activity.currentFragmentMyGroups.create_group_manage_group.setVisibility(View.VISIBLE);
                // With no new photo the button comes back right away; with a photo it stays hidden
                // because an upload may follow.
                activity.currentFragmentMyGroups.spinner_manage_group.setVisibility(View.GONE);
                activity.currentFragmentMyGroups.spinner_manage_group.stopAnimation();
            }

            // get data
            JSONObject jsonObject = null;
            if (response != null) {
                try {
                    Object json = new JSONTokener(response).nextValue();
                    if (json instanceof JSONObject) {
                        jsonObject = new JSONObject(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // check if has data
            boolean uploading = false;
            // uploading turns true only when the photo step starts, so the block at the end
            // restores the button in every other case, including parse failures and error alerts.
            if (jsonObject != null) {
                try {
                    boolean updated = false;
                    String error_message = null;

                    // get throws when either key is absent, and the catch only logs, so a response
                    // without "updated" or "error" shows no alert.
                    Object objUpdated = jsonObject.get("updated");
                    Object objError = jsonObject.get("error");

                    if (objUpdated instanceof Boolean){
                        updated = (Boolean) objUpdated;
                    }

                    if (objError instanceof String){
                        error_message = (String) objError;
                    }

                    // Success needs both the true flag and a string "error" field, the same rule
                    // used by the leave, delete and join-with-code handlers.
                    if (updated && error_message != null) {
                        if (group_photo != null && !group_photo.equals("")) {
                            // send image only if user uploaded a new image, else just reload data
                            uploading = true;
                            activity.sendImageFunctionEdit(group_id);
                        } else {
                            // close dialog and reload listview
                            activity.currentFragmentMyGroups.manage_group_dialog.dismiss();
                            activity.reloadMyGroups();
                        }
                    } else if (error_message != null) {
                        activity.showAlert(error_message);
                    } else {
                        // show retry alert
                        activity.showAlert(activity.getAlertText("title"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // show alert
                activity.showAlert(activity.getAlertText("content"));
            }

            // restore manage group button when no upload follows
            if (!uploading) {
                activity.currentFragmentMyGroups.create_group_manage_group.setVisibility(View.VISIBLE);
                activity.currentFragmentMyGroups.spinner_manage_group.setVisibility(View.GONE);
                activity.currentFragmentMyGroups.spinner_manage_group.stopAnimation();
            }
        }
    }

    /**
     * With a photo path the edit compression runs; without one the button is restored, the manage
     * dialog dismissed and the list reloaded, the same end as an edit with no new photo in
     * ManageGroup.
     */
    private void sendImageFunctionEdit(String group_id) {
        if (currentFragmentMyGroups == null) {
            currentFragmentMyGroups = adapter.getCurrentFragmentMyGroups();
        }

        if (currentFragmentMyGroups.group_photo_string != null) {
            PhotoCompressAsyncTaskEdit compress = new PhotoCompressAsyncTaskEdit(this, group_id);
            compress.execute("" + currentFragmentMyGroups.group_photo_string);
        } else {
            // restore manage group button
            currentFragmentMyGroups.create_group_manage_group.setVisibility(View.VISIBLE);
            currentFragmentMyGroups.spinner_manage_group.setVisibility(View.GONE);
            currentFragmentMyGroups.spinner_manage_group.stopAnimation();

            // close dialog and reload listview
            currentFragmentMyGroups.manage_group_dialog.dismiss();
            reloadMyGroups();
        }
    }

    /**
     * Mirror of PhotoCompressAsyncTask for an existing group: on success it hands the file to
     * UploadPhotosEdit, on failure it restores the manage button, closes the manage dialog and
     * reloads.
     */
    private static class PhotoCompressAsyncTaskEdit extends AsyncTask<String, String, String> {
        private File myDir;
        // weak ref to avoid memory leak
        private WeakReference<GroupsTabBar> activityReference;
        private String group_id;

        PhotoCompressAsyncTaskEdit(GroupsTabBar context, String group_id) {
            activityReference = new WeakReference<>(context);
            this.group_id = group_id;

            myDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM), "Camera");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // get a reference to the activity if it is still there
            GroupsTabBar activity = activityReference.get();
            if (activity == null) return null;

            return SiliCompressor.with(activity).compress(params[0], myDir);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // get a reference to the activity if it is still there
            GroupsTabBar activity = activityReference.get();
            if (activity == null) return;

            if (response != null) {
                File imageFile = new File(response);

                new UploadPhotosEdit(activity, group_id).execute(imageFile);
            } else {
                // restore manage group button
                activity.currentFragmentMyGroups.create_group_manage_group.setVisibility(View.VISIBLE);
                activity.currentFragmentMyGroups.spinner_manage_group.setVisibility(View.GONE);
                activity.currentFragmentMyGroups.spinner_manage_group.stopAnimation();

                if (activity.currentFragmentMyGroups.manage_group_dialog != null){
                    activity.currentFragmentMyGroups.manage_group_dialog.dismiss();
                }

                // refresh my groups
                activity.reloadMyGroups();
            }
        }
    }

    /**
     * Mirror of UploadPhotos for the edit flow, with the same query-string request and data URI
     * body, but it restores the manage button and dismisses the manage dialog instead of the add
     * ones.
     */
    private static class UploadPhotosEdit extends AsyncTask<Object, String, String> {

        private String group_id;
        // weak ref to avoid memory leak
        private WeakReference<GroupsTabBar> activityReference;

        UploadPhotosEdit(GroupsTabBar context, String group_id) {
            activityReference = new WeakReference<>(context);
            this.group_id = group_id;
        }

        /**
         * Uploading the group photo in background thread
         */
        protected String doInBackground(Object... params) {
            // get a reference to the activity if it is still there
            GroupsTabBar activity = activityReference.get();
            if (activity == null) return null;

            // create new JSON Parser
            CustomUploadParser jParser = new CustomUploadParser();

            SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            final String base_url = settings.getString("link", null);
            final String api_key = settings.getString("key", null);

            SharedPreferences settings2 = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            final String user_id = settings2.getString("user_id", null);

            String url = base_url + "uploadPhotos/?key=" + api_key + "&user_id=" + user_id + "&object_type=group" + "&object_id=" + group_id;

            HashMap<String, String> photos = new HashMap<>();

            Bitmap bitmap = null;
            if (params[0] != null && params[0] instanceof File) {
                // update file
                bitmap = BitmapFactory.decodeFile(((File) params[0]).getAbsolutePath());

                if (bitmap != null){
                    photos.put("", "data:image/jpg;base64," + MibeniaUtils.getBase64(bitmap));
                }
            }

            // return the response body
            return jParser.makeHttpRequest(url, photos);
        }

        /**
         * After completing background task
         * **/
        protected void onPostExecute(String response) {
            // get a reference to the activity if it is still there
            GroupsTabBar activity = activityReference.get();
            if (activity == null) return;

            // restore manage group button
            activity.currentFragmentMyGroups.create_group_manage_group.setVisibility(View.VISIBLE);
            // Restored before parsing, so the manage button returns even when the upload response
            // is unusable.
            activity.currentFragmentMyGroups.spinner_manage_group.setVisibility(View.GONE);
            activity.currentFragmentMyGroups.spinner_manage_group.stopAnimation();

            // get data
            JSONObject jsonObject = null;
            if (response != null) {
                try {
                    Object json = new JSONTokener(response).nextValue();
                    if (json instanceof JSONObject) {
                        jsonObject = new JSONObject(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // check if has data
            if (jsonObject != null) {
                // As in UploadPhotos, every outcome except a JSONException from getBoolean closes
                // the manage dialog and reloads My Groups.
                if (jsonObject.has("saved")) {
                    try {
                        boolean saved = jsonObject.getBoolean("saved");
                        if (saved) {
                            if (activity.currentFragmentMyGroups.manage_group_dialog != null){
                                activity.currentFragmentMyGroups.manage_group_dialog.dismiss();
                            }

                            // refresh my groups
                            activity.reloadMyGroups();
                        } else {
                            if (activity.currentFragmentMyGroups.manage_group_dialog != null){
                                activity.currentFragmentMyGroups.manage_group_dialog.dismiss();
                            }

                            // refresh my groups
                            activity.reloadMyGroups();
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                } else {
                    if (activity.currentFragmentMyGroups.manage_group_dialog != null){
                        activity.currentFragmentMyGroups.manage_group_dialog.dismiss();
                    }

                    // refresh my groups
                    activity.reloadMyGroups();
                }
            } else {
                // notify action -> force dismiss
                if (activity.currentFragmentMyGroups.manage_group_dialog != null){
                    activity.currentFragmentMyGroups.manage_group_dialog.dismiss();
                }

                // refresh my groups
                activity.reloadMyGroups();
            }
        }
    }

    /**
     * Fades the tapped row to 30 percent opacity while the leave request runs and restores it on
     * every exit. The group id comes from the fragment's group_id field, not from the row, so the
     * fragment must hold the id of the group on that row.
     */
    public void tryLeaveGroup(int row_position) {
        if (currentFragmentMyGroups == null){
            currentFragmentMyGroups = adapter.getCurrentFragmentMyGroups();
        }

        // fade the row
        GroupsTabBarMyGroupsAdapter.CustomViewHolder holder = (GroupsTabBarMyGroupsAdapter.CustomViewHolder) currentFragmentMyGroups.groupsTabBarMyGroupsResultsView.findViewHolderForAdapterPosition(row_position);
        View row_view = null;
        if (holder != null) {
            row_view = holder.itemView;
        }

        if (row_view != null) {
            // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
            // fade and the later restore are skipped for off-screen rows.
            row_view.setAlpha((float) 0.3);
        }


        if (MibeniaUtils.isNetworkAvailable(GroupsTabBar.this)) {
            // getting group id
            String group_id = currentFragmentMyGroups.group_id;

            // Without an id the row is restored and nothing is sent.
            if (group_id == null) {
                if (row_view != null) {
                    row_view.setAlpha((float) 1.0);
                }
                return;
            }

            new LeaveGroup(this, group_id, row_position).execute();
        } else {
            if (row_view != null) {
                row_view.setAlpha((float) 1.0);
            }

            // show alert
            showAlert(getAlertText("content"));
        }
    }

    /**
     * Posts the leave for the stored user and group. On "left" true with a string "error", the row
     * at the saved position is removed from the list and the adapter is told with
     * notifyItemRemoved, so only that row animates out.
     */
    private static class LeaveGroup extends AsyncTask<String, String, String> {
        private String group_id;
        private int position;

        // weak ref to avoid memory leak
        private WeakReference<GroupsTabBar> activityReference;

        // only retain a weak reference to the activity
        LeaveGroup(GroupsTabBar context, String group_id, int position) {
            activityReference = new WeakReference<>(context);
            this.group_id = group_id;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Leaving the group
         */
        protected String doInBackground(String... args) {
            // get a reference to the activity if it is still there
            GroupsTabBar activity = activityReference.get();
            if (activity == null) return null;

            // create new JSON Parser
            JSONParser jParser = new JSONParser();

            SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            final String base_url = settings.getString("link", null);
            final String api_key = settings.getString("key", null);

            // url with the post data
            String url = base_url + "leaveGroup/?key=" + api_key;

            // get stored user id
            SharedPreferences settings2 = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = settings2.getString("user_id", null);

            // creating params
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("group_id", group_id);

            // return the response body
            return jParser.makeHttpRequest(url, "POST", params);
        }

        /**
         * After completing background task
         * **/
        protected void onPostExecute(String response) {
            // get a reference to the activity if it is still there
            final GroupsTabBar activity = activityReference.get();
            if (activity == null) return;

            // get current fragment if null
            if (activity.currentFragmentMyGroups == null) {
                activity.currentFragmentMyGroups = activity.adapter.getCurrentFragmentMyGroups();
            }

            // restore the row
            GroupsTabBarMyGroupsAdapter.CustomViewHolder holder = (GroupsTabBarMyGroupsAdapter.CustomViewHolder) activity.currentFragmentMyGroups.groupsTabBarMyGroupsResultsView.findViewHolderForAdapterPosition(position);
            // The row is looked up again by position because the holder used when the request
            // started may have been recycled while it ran.
            View row_view = null;
            if (holder != null) {
                row_view = holder.itemView;
            }

            if (row_view != null) {
                row_view.setAlpha((float) 1.0);
            }

            JSONObject jsonObject = null;
            if (response != null) {
                try {
                    Object json = new JSONTokener(response).nextValue();
                    if (json instanceof JSONObject) {
                        jsonObject = new JSONObject(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // check if has data
            if (jsonObject != null) {
                try {
                    boolean left = false;
                    String error_message = null;
                    Object objLeft = jsonObject.get("left");
                    Object objError = jsonObject.get("error");

                    if (objLeft instanceof Boolean){
                        left = (boolean) objLeft;
                    }
                    if (objError instanceof String){
                        error_message = (String) objError;
                    }

                    // The position captured when the leave began is used as the list index, so the
                    // list must not have been reloaded or reordered while the request ran.
                    if (left && error_message != null) {
                        // remove the row
                        activity.currentFragmentMyGroups.groupsTabBarMyGroupsFeedsList.remove(position);

                        // notify adapter
                        activity.currentFragmentMyGroups.groupsTabBarMyGroupsAdapter.notifyItemRemoved(position);
                    }
                    else if (error_message != null){
                        // show error
                        activity.showAlert(error_message);
                    }
                    else {
                        // something went bad -> show retry alert
                        activity.showAlert(activity.getAlertText("title"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // show alert
                activity.showAlert(activity.getAlertText("content"));
            }
        }
    }


    /**
     * Same flow as tryLeaveGroup but with DeleteGroup: fade the row, take the id from the
     * fragment, and restore the row when offline or when no id is set.
     */
    public void tryDeleteGroup(int row_position) {
        if (currentFragmentMyGroups == null){
            currentFragmentMyGroups = adapter.getCurrentFragmentMyGroups();
        }

        // fade the row
        GroupsTabBarMyGroupsAdapter.CustomViewHolder holder = (GroupsTabBarMyGroupsAdapter.CustomViewHolder) currentFragmentMyGroups.groupsTabBarMyGroupsResultsView.findViewHolderForAdapterPosition(row_position);
        View row_view = null;
        if (holder != null) {
            row_view = holder.itemView;
        }

        if (row_view != null) {
            row_view.setAlpha((float) 0.3);
        }

        if (MibeniaUtils.isNetworkAvailable(GroupsTabBar.this)) {
            // getting group id
            String group_id = currentFragmentMyGroups.group_id;

            if (group_id == null) {
                if (row_view != null) {
                    row_view.setAlpha((float) 1.0);
                }
                return;
            }

            new DeleteGroup(this, group_id, row_position).execute();
        } else {
            if (row_view != null) {
                row_view.setAlpha((float) 1.0);
            }

            // show alert
            showAlert(getAlertText("content"));
        }
    }

    /**
     * Posts the delete. On "deleted" true with a string "error" the row at the saved position is
     * removed and notifyItemRemoved is called; a string error alone is shown, and anything else
     * shows the alert title text.
     */
    private static class DeleteGroup extends AsyncTask<String, String, String> {
        private String group_id;
        private int position;

        // weak ref to avoid memory leak
        private WeakReference<GroupsTabBar> activityReference;

        // only retain a weak reference to the activity
        DeleteGroup(GroupsTabBar context, String group_id, int position) {
            activityReference = new WeakReference<>(context);
            this.group_id = group_id;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Deleting the group
         */
        protected String doInBackground(String... args) {
            // get a reference to the activity if it is still there
            GroupsTabBar activity = activityReference.get();
            if (activity == null) return null;

            // create new JSON Parser
            JSONParser jParser = new JSONParser();

            SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            final String base_url = settings.getString("link", null);
            final String api_key = settings.getString("key", null);

            // url with the post data
            String url = base_url + "deleteGroup/?key=" + api_key;

            // get stored user id
            SharedPreferences settings2 = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = settings2.getString("user_id", null);

            // creating params
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("group_id", group_id);

            // return the response body
            return jParser.makeHttpRequest(url, "POST", params);
        }

        /**
         * After completing background task
         * **/
        protected void onPostExecute(String response) {
            // get a reference to the activity if it is still there
            final GroupsTabBar activity = activityReference.get();
            if (activity == null) return;

            // get current fragment if null
            if (activity.currentFragmentMyGroups == null) {
                activity.currentFragmentMyGroups = activity.adapter.getCurrentFragmentMyGroups();
            }

            // restore the row
            GroupsTabBarMyGroupsAdapter.CustomViewHolder holder = (GroupsTabBarMyGroupsAdapter.CustomViewHolder) activity.currentFragmentMyGroups.groupsTabBarMyGroupsResultsView.findViewHolderForAdapterPosition(position);
            View row_view = null;
            if (holder != null) {
                row_view = holder.itemView;
            }

            if (row_view != null) {
                row_view.setAlpha((float) 1.0);
            }

            JSONObject jsonObject = null;
            if (response != null) {
                try {
                    Object json = new JSONTokener(response).nextValue();
                    if (json instanceof JSONObject) {
                        jsonObject = new JSONObject(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // check if has data
            if (jsonObject != null) {
                try {
                    boolean deleted = false;
                    String error_message = null;
                    // As in LeaveGroup, a missing "deleted" or "error" key throws and is only
                    // logged, so no alert appears.
                    Object objDeleted = jsonObject.get("deleted");
                    Object objError = jsonObject.get("error");

                    if (objDeleted instanceof Boolean){
                        deleted = (boolean) objDeleted;
                    }
                    if (objError instanceof String){
                        error_message = (String) objError;
                    }

                    // Removal uses the position saved at the start, with the same rule as in
                    // LeaveGroup that the list must not change meanwhile.
                    if (deleted && error_message != null) {
                        // remove the row
                        activity.currentFragmentMyGroups.groupsTabBarMyGroupsFeedsList.remove(position);

                        // notify adapter
                        activity.currentFragmentMyGroups.groupsTabBarMyGroupsAdapter.notifyItemRemoved(position);
                    }
                    else if (error_message != null){
                        // show error
                        activity.showAlert(error_message);
                    }
                    else {
                        // something went bad -> show retry alert
                        activity.showAlert(activity.getAlertText("title"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // show alert
                activity.showAlert(activity.getAlertText("content"));
            }
        }
    }

    /**
     * force chooses the indicator: 0, used on tab load and resume, shows the full spinner; any
     * other value, used by reloadFindGroups, hides the search field's end icon and shows the small
     * progress view. The same value goes to GetGroups so the matching indicator is stopped;
     * offline it is stopped at once and the reached flag cleared.
     */
    public void tryGetGroups(int force) {
        if (currentFragmentFindGroups == null) {
            currentFragmentFindGroups = adapter.getCurrentFragmentFindGroups();
        }

        if (force == 0){
            currentFragmentFindGroups.spinner.startAnimation();
            currentFragmentFindGroups.spinner.setVisibility(View.VISIBLE);
        } else {
            // Index 2 of getCompoundDrawables is the right-hand drawable; alpha 0 hides it while
            // the progress view takes its place, and 255 makes it fully opaque again.
            if (currentFragmentFindGroups.searchField.getCompoundDrawables()[2] != null){
                currentFragmentFindGroups.searchField.getCompoundDrawables()[2].setAlpha(0);
            }
            currentFragmentFindGroups.searchProgressView.startAnimation();
            currentFragmentFindGroups.searchProgressView.setVisibility(View.VISIBLE);
        }

        // check if network available
        if (MibeniaUtils.isNetworkAvailable(GroupsTabBar.this)) {
            // get groups and update UI
            new GetGroups(this, force).execute();
        } else {
            // stop indicators
            if (force == 0) {
                currentFragmentFindGroups.spinner.stopAnimation();
                currentFragmentFindGroups.spinner.setVisibility(View.GONE);
            } else {
                if (currentFragmentFindGroups.searchField.getCompoundDrawables()[2] != null){
                    currentFragmentFindGroups.searchField.getCompoundDrawables()[2].setAlpha(255);
                }
                currentFragmentFindGroups.searchProgressView.stopAnimation();
                currentFragmentFindGroups.searchProgressView.setVisibility(View.GONE);
            }
            currentFragmentFindGroups.groupsTabBarFindGroupsReached = false;

            // show alert
            showAlert(getAlertText("content"));
        }
    }

    /**
     * Searches groups for the query typed in the fragment's search field, one page of 20 at
     * currentPageFindGroups. Response handling matches GetGroupMessages and ends in the fragment's
     * didFinishLoading with the array or null.
     */
    private static class GetGroups extends AsyncTask<String, String, String> {
        private int type;
        private String query;

        // weak ref to avoid memory leak
        private WeakReference<GroupsTabBar> activityReference;

        // only retain a weak reference to the activity
        GetGroups(GroupsTabBar context, int type) {
            activityReference = new WeakReference<>(context);
            this.type = type;
        }

        /**
         * Before starting background thread
         * save the search query
         */
        @Override
        protected void onPreExecute() {
            // The query is copied on the UI thread before doInBackground, so the background thread
            // never reads the EditText.
            super.onPreExecute();

            // get a reference to the activity if it is still there
            GroupsTabBar activity = activityReference.get();
            if (activity == null) return;

            // save query
            query = activity.currentFragmentFindGroups.searchField.getText().toString();
        }

        /**
         * Getting groups
         */
        protected String doInBackground(String... args) {
            // get a reference to the activity if it is still there
            GroupsTabBar activity = activityReference.get();
            if (activity == null) return null;

            // create new JSON Parser
            JSONParser jParser = new JSONParser();

            SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            final String base_url = settings.getString("link", null);
            final String api_key = settings.getString("key", null);

            // url with the post data
            String url = base_url + "getGroups/?key=" + api_key;

            // get stored user id
            SharedPreferences settings2 = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = settings2.getString("user_id", null);

            // create params
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("query", query);
            params.put("limit", "20");
            // The page is read from the activity when the background thread runs, after any reset
            // to 1 made before the task started.
            params.put("page", String.valueOf(activity.currentPageFindGroups));

            // return the response body
            return jParser.makeHttpRequest(url, "POST", params);
        }

        /**
         * After completing background task
         * **/
        protected void onPostExecute(String response) {
            // get a reference to the activity if it is still there
            final GroupsTabBar activity = activityReference.get();
            if (activity == null) return;

            if (activity.currentFragmentFindGroups == null) {
                activity.currentFragmentFindGroups = activity.adapter.getCurrentFragmentFindGroups();
            }

            // if first init
            if (activity.findGroupsFirstInit) {
                // Cleared on any response, as in GetGroupMessages, so later resumes and tab
                // switches reload instead of treating this as a first load.
                activity.findGroupsFirstInit = false;
            }

            // stop indicators
            if (type == 0) {
                // type is the force value from tryGetGroups, so the indicator started there is the
                // one stopped here.
                activity.currentFragmentFindGroups.spinner.stopAnimation();
                activity.currentFragmentFindGroups.spinner.setVisibility(View.GONE);
            } else {
                if (activity.currentFragmentFindGroups.searchField.getCompoundDrawables()[2] != null){
                    activity.currentFragmentFindGroups.searchField.getCompoundDrawables()[2].setAlpha(255);
                }
                activity.currentFragmentFindGroups.searchProgressView.stopAnimation();
                activity.currentFragmentFindGroups.searchProgressView.setVisibility(View.GONE);
            }

            JSONObject jsonObj = null;
            JSONArray jsonArr = null;
            if (response != null){
                try {
                    Object json = new JSONTokener(response).nextValue();
                    if (json instanceof JSONObject) {
                        jsonObj = new JSONObject(response);
                    }
                    if (json instanceof JSONArray) {
                        jsonArr = new JSONArray(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // An object whose "error" is true shows its "message"; the fragment is notified
            // afterward in every case.
            try {
                if (jsonObj != null){
                    if (jsonObj.has("error")){
                        if (jsonObj.getBoolean("error")){
                            // show alert
                            activity.showAlert(jsonObj.getString("message"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // notify fragment that we finished loading
            activity.currentFragmentFindGroups.didFinishLoading(jsonArr);
        }
    }

    /**
     * Shows the join spinner in place of the join button and starts JoinGroup with the invite code
     * typed in the fragment; offline the button returns and the connection alert is shown.
     */
    public void tryJoinGroup() {
        if (currentFragmentFindGroups == null) {
            currentFragmentFindGroups = adapter.getCurrentFragmentFindGroups();
        }

        // set status: loading data: start spinner
        currentFragmentFindGroups.spinner_join_group.startAnimation();
        currentFragmentFindGroups.spinner_join_group.setVisibility(View.VISIBLE);
        currentFragmentFindGroups.join_button.setVisibility(View.INVISIBLE);

        // check if network available
        if (MibeniaUtils.isNetworkAvailable(GroupsTabBar.this)) {
            // join with code
            new JoinGroup(this).execute();
        } else {
            // stop indicators
            currentFragmentFindGroups.spinner_join_group.stopAnimation();
            currentFragmentFindGroups.spinner_join_group.setVisibility(View.GONE);
            currentFragmentFindGroups.join_button.setVisibility(View.VISIBLE);

            // show alert
            showAlert(getAlertText("content"));
        }
    }

    /**
     * Joins a group by invite code. On "joined" true with a string "error" the join dialog closes
     * and, when the response carries all seven group fields, GroupChat opens with them as extras;
     * a missing field shows a fixed English message instead.
     */
    private static class JoinGroup extends AsyncTask<String, String, String> {
        private String invite_code;

        // weak ref to avoid memory leak
        private WeakReference<GroupsTabBar> activityReference;

        // only retain a weak reference to the activity
        JoinGroup(GroupsTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        /**
         * Before starting background thread
         * save the invite code
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // get a reference to the activity if it is still there
            GroupsTabBar activity = activityReference.get();
            if (activity == null) return;

            // Copied on the UI thread for the same reason as the search query in GetGroups.
            invite_code = activity.currentFragmentFindGroups.code_edit_text.getText().toString();
        }

        /**
         * Joining with code
         */
        protected String doInBackground(String... args) {
            // get a reference to the activity if it is still there
            GroupsTabBar activity = activityReference.get();
            if (activity == null) return null;

            // create new JSON Parser
            JSONParser jParser = new JSONParser();

            SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            final String base_url = settings.getString("link", null);
            final String api_key = settings.getString("key", null);

            // url with the post data
            String url = base_url + "joinWithCodeGroup/?key=" + api_key;

            // get stored user id
            SharedPreferences settings2 = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = settings2.getString("user_id", null);

            // setting params
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("invite_code", invite_code);

            // return the response body
            return jParser.makeHttpRequest(url, "POST", params);
        }

        /**
         * After completing background task
         * **/
        protected void onPostExecute(String response) {
            // get a reference to the activity if it is still there
            final GroupsTabBar activity = activityReference.get();
            if (activity == null) return;

            if (activity.currentFragmentFindGroups == null) {
                activity.currentFragmentFindGroups = activity.adapter.getCurrentFragmentFindGroups();
            }

            // set status: loading done: stop spinner
            activity.currentFragmentFindGroups.spinner_join_group.stopAnimation();
            activity.currentFragmentFindGroups.spinner_join_group.setVisibility(View.GONE);
            activity.currentFragmentFindGroups.join_button.setVisibility(View.VISIBLE);

            JSONObject jsonObject = null;
            if (response != null) {
                try {
                    Object json = new JSONTokener(response).nextValue();
                    if (json instanceof JSONObject) {
                        jsonObject = new JSONObject(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // check if has data
            if (jsonObject != null) {
                try {
                    boolean joined = false;
                    String error_message = null;
                    Object objJoined = jsonObject.get("joined");
                    Object objError = jsonObject.get("error");

                    if (objJoined instanceof Boolean){
                        joined = (boolean) objJoined;
                    }
                    if (objError instanceof String){
                        error_message = (String) objError;
                    }

                    // The dialog is dismissed only on success; on errors it stays open with the
                    // code still entered.
                    if (joined && error_message != null) {
                        // close the dialog
                        activity.currentFragmentFindGroups.join_group_dialog.dismiss();

                        String chatroom_id = MibeniaUtils.getJSONString(jsonObject, "chatroom_id");
                        String group_name = MibeniaUtils.getJSONString(jsonObject, "group_name");
                        String group_photo = MibeniaUtils.getJSONString(jsonObject, "group_photo");
                        String group_id = MibeniaUtils.getJSONString(jsonObject, "group_id");
                        String privacy = MibeniaUtils.getJSONString(jsonObject, "privacy");

                        String invite_code = MibeniaUtils.getJSONString(jsonObject, "invite_code");
                        String share_text = MibeniaUtils.getJSONString(jsonObject, "share_text");

                        // A null or empty value in any of the seven fields blocks opening the
                        // chat, since TextUtils.isEmpty treats both alike.
                        if (!TextUtils.isEmpty(chatroom_id) && !TextUtils.isEmpty(group_name)
                                && !TextUtils.isEmpty(group_photo) && !TextUtils.isEmpty(group_id)
                                && !TextUtils.isEmpty(privacy) && !TextUtils.isEmpty(invite_code)
                                && !TextUtils.isEmpty(share_text)) {
                            // These extras are what GroupChat receives: group_id, chatroom_id, the
                            // group name as subtitle, the photo as avatar_link, privacy,
                            // invite_code and share_text.
                            Intent chat = new Intent(activity, GroupChat.class);

                            // group_id
                            chat.putExtra("group_id", group_id);

                            // chatroom_id
                            chat.putExtra("chatroom_id", chatroom_id);

                            // title
                            chat.putExtra("subtitle", group_name);

                            // avatar url
                            chat.putExtra("avatar_link", group_photo);

                            // privacy
                            chat.putExtra("privacy", privacy);

                            // invite code
                            chat.putExtra("invite_code", invite_code);
                            chat.putExtra("share_text", share_text);

                            activity.startActivity(chat);
                            activity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        } else {
                            // show message
                            activity.showAlert("Missing data to join group.");
                        }
                    }
                    else if (error_message != null){
                        // show error
                        activity.showAlert(error_message);
                    }
                    else {
                        // something went bad -> show retry alert
                        activity.showAlert(activity.getAlertText("title"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // show alert
                activity.showAlert(activity.getAlertText("content"));
            }
        }
    }

    /**
     * Joins a public group from a Find Groups row: the row fades while JoinGroupPublic runs and is
     * restored afterward, or at once when offline.
     */
    public void tryJoinGroupPublic(GroupsTabBarFindGroupsFeedItem item, int position) {
        if (currentFragmentFindGroups == null) {
            currentFragmentFindGroups = adapter.getCurrentFragmentFindGroups();
        }

        // view faded
        GroupsTabBarFindGroupsAdapter.CustomViewHolder holder = (GroupsTabBarFindGroupsAdapter.CustomViewHolder) currentFragmentFindGroups.results_view.findViewHolderForAdapterPosition(position);
        View row_view = null;
        if (holder != null) {
            row_view = holder.itemView;
        }

        if (row_view != null){
            row_view.setAlpha((float) 0.3);
        }

        if (MibeniaUtils.isNetworkAvailable(GroupsTabBar.this)) {
            new JoinGroupPublic(this, item, position).execute();
        } else {
            // set data view opacity
            if (row_view != null){
                row_view.setAlpha((float) 1.0);
            }

            // show alert
            showAlert(getAlertText("content"));
        }
    }

    /**
     * Adds the current user to the item's group. Unlike the other handlers, "invited" true alone
     * is success, and the chat opens with data from the list item rather than the response, again
     * only when all seven fields are non-empty.
     */
    private static class JoinGroupPublic extends AsyncTask<String, String, String> {
        private GroupsTabBarFindGroupsFeedItem item;
        private int position;

        // weak ref to avoid memory leak
        private WeakReference<GroupsTabBar> activityReference;

        // only retain a weak reference to the activity
        JoinGroupPublic(GroupsTabBar context, GroupsTabBarFindGroupsFeedItem item, int position) {
            activityReference = new WeakReference<>(context);
            this.item = item;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Joining a public group
         */
        protected String doInBackground(String... args) {
            // get a reference to the activity if it is still there
            GroupsTabBar activity = activityReference.get();
            if (activity == null) return null;

            // check if id valid
            if (item.getGroup_id() == null) {
                // A row without a group id sends nothing; the null response then shows the
                // connection alert in onPostExecute.
                return null;
            }

            // create new JSON Parser
            JSONParser jParser = new JSONParser();

            SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            final String base_url = settings.getString("link", null);
            final String api_key = settings.getString("key", null);

            // get stored user id
            SharedPreferences settings2 = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = settings2.getString("user_id", null);

            // url with the post data
            String url = base_url + "addUserGroup/?key=" + api_key;

            // setting params
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("group_id", item.getGroup_id());
            // to_id is the same user id, so the request adds the current user to the group.
            params.put("to_id", user_id);

            // return the response body
            return jParser.makeHttpRequest(url, "POST", params);
        }

        /**
         * After completing background task
         * **/
        protected void onPostExecute(String response) {
            // get a reference to the activity if it is still there
            final GroupsTabBar activity = activityReference.get();
            if (activity == null) return;

            if (activity.currentFragmentFindGroups == null) {
                activity.currentFragmentFindGroups = activity.adapter.getCurrentFragmentFindGroups();
            }

            // restore the row
            GroupsTabBarFindGroupsAdapter.CustomViewHolder holder = (GroupsTabBarFindGroupsAdapter.CustomViewHolder) activity.currentFragmentFindGroups.results_view.findViewHolderForAdapterPosition(position);
            View row_view = null;
            if (holder != null) {
                row_view = holder.itemView;
            }

            if (row_view != null){
                row_view.setAlpha((float) 1.0);
            }

            JSONObject jsonObject = null;
            if (response != null) {
                try {
                    Object json = new JSONTokener(response).nextValue();
                    if (json instanceof JSONObject) {
                        jsonObject = new JSONObject(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // check if has data
            if (jsonObject != null) {
                try {
                    boolean invited = false;
                    String error_message = null;
                    Object objInvited = jsonObject.get("invited");
                    Object objError = jsonObject.get("error");

                    if (objInvited instanceof Boolean){
                        invited = (boolean) objInvited;
                    }
                    if (objError instanceof String){
                        error_message = (String) objError;
                    }

                    // The item passed in at tap time supplies the chat data, so the server
                    // response only needs the "invited" flag.
                    if (invited) {
                        String chatroom_id = item.getChatroom_id();
                        String group_name = item.getGroup_name();
                        String group_photo = item.getGroup_photo();
                        String group_id = item.getGroup_id();
                        String privacy = item.getPrivacy();

                        String invite_code = item.getInvite_code();
                        String share_text = item.getShare_text();

                        if (!TextUtils.isEmpty(chatroom_id) && !TextUtils.isEmpty(group_name)
                                && !TextUtils.isEmpty(group_photo) && !TextUtils.isEmpty(group_id)
                                && !TextUtils.isEmpty(privacy) && !TextUtils.isEmpty(invite_code)
                                && !TextUtils.isEmpty(share_text)) {
                            Intent chat = new Intent(activity, GroupChat.class);

                            // group id
                            chat.putExtra("group_id", group_id);

                            // chatroom_id
                            chat.putExtra("chatroom_id", chatroom_id);

                            // title
                            chat.putExtra("subtitle", group_name);

                            // avatar url
                            chat.putExtra("avatar_link", group_photo);

                            // privacy
                            chat.putExtra("privacy", privacy);

                            // invite code
                            chat.putExtra("invite_code", invite_code);
                            chat.putExtra("share_text", share_text);

                            activity.startActivity(chat);
                            activity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        } else {
                            // show message
                            activity.showAlert("Missing data to join group.");
                        }
                    }
                    else if (error_message != null){
                        // show error
                        activity.showAlert(error_message);
                    }
                    else {
                        // something went bad -> show retry alert
                        activity.showAlert(activity.getAlertText("title"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // show alert
                activity.showAlert(activity.getAlertText("content"));
            }
        }
    }

    // handle resort picker, gallery and camera results
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Resort results store resort_id and resort_name on the fragment and write the name into
        // the add or edit dialog's resort field; a cancelled picker leaves them unchanged. Both
        // dialogs share the same fragment fields.
        if (requestCode == REQUEST_FETCH_RESORT_ADD) {
            if (resultCode == Activity.RESULT_OK) {
                if (currentFragmentMyGroups == null) {
                    currentFragmentMyGroups = adapter.getCurrentFragmentMyGroups();
                }

                // get params
                currentFragmentMyGroups.resort_id = data.getStringExtra("resort_id");
                currentFragmentMyGroups.resort_name = data.getStringExtra("resort_name");

                // change label
                currentFragmentMyGroups.resort_field_add_group.setText(currentFragmentMyGroups.resort_name);
            }
        }
        else if (requestCode == REQUEST_FETCH_RESORT_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                if (currentFragmentMyGroups == null) {
                    currentFragmentMyGroups = adapter.getCurrentFragmentMyGroups();
                }

                // get params
                currentFragmentMyGroups.resort_id = data.getStringExtra("resort_id");
                currentFragmentMyGroups.resort_name = data.getStringExtra("resort_name");

                // change label
                currentFragmentMyGroups.resort_field_manage_group.setText(currentFragmentMyGroups.resort_name);
            }
        }
        else if (requestCode == REQUEST_FETCH_PHOTO_GALLERY_ADD) {
            if (resultCode == Activity.RESULT_OK) {
                if (currentFragmentMyGroups == null) {
                    currentFragmentMyGroups = adapter.getCurrentFragmentMyGroups();
                }

                // Gallery results carry paths in the "selectedIndexes" string list; only the first
                // entry is used, and it becomes the photo path that the create or edit flow later
                // compresses.
                if (data.getStringArrayListExtra("selectedIndexes") != null) {
                    // get params
                    ArrayList <String> photos = data.getStringArrayListExtra("selectedIndexes");
                    if (photos != null && photos.size() > 0) {
                        // set global string
                        currentFragmentMyGroups.group_photo_string = photos.get(0);

                        // get uri
                        Uri uri = Uri.parse(photos.get(0));

                        // The path is parsed as a URI and previewed only when the file exists; a
                        // plain file path parses to a URI whose path is the same string.
                        if (uri != null && uri.getPath() != null) {
                            // load image preview
                            File new_image = new File(uri.getPath());
                            if (new_image.exists()) {
                                // The preview is decoded at 200 by 200 pixels and center-cropped
                                // into the fragment's group_photo view.
                                Picasso.get()
                                        .load(new_image)
                                        .resize(200, 200)
                                        .centerCrop()
                                        .into(currentFragmentMyGroups.group_photo);
                            }
                        }
                    }
                }
            }
        }
        else if (requestCode == REQUEST_FETCH_PHOTO_GALLERY_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                if (currentFragmentMyGroups == null) {
                    currentFragmentMyGroups = adapter.getCurrentFragmentMyGroups();
                }

                if (data.getStringArrayListExtra("selectedIndexes") != null) {
                    // get params
                    ArrayList <String> photos = data.getStringArrayListExtra("selectedIndexes");
                    if (photos != null && photos.size() > 0) {
                        // set global string
                        currentFragmentMyGroups.group_photo_string = photos.get(0);

                        // get uri
                        Uri uri = Uri.parse(photos.get(0));

                        if (uri != null && uri.getPath() != null) {
                            // load image preview
                            File new_image = new File(uri.getPath());
                            if (new_image.exists()) {
                                Picasso.get()
                                        .load(new_image)
                                        .resize(200, 200)
                                        .centerCrop()
                                        .into(currentFragmentMyGroups.group_photo);
                            }
                        }
                    }
                }
            } else {
                // A cancelled gallery pick in the edit flow clears the photo path, so ManageGroup
                // sees no new photo; the add branch keeps whatever path it had.
                currentFragmentMyGroups.group_photo_string = null;
            }
        }
        else if (requestCode == REQUEST_FETCH_PHOTO_CAMERA_ADD){
            if (currentFragmentMyGroups == null) {
                currentFragmentMyGroups = adapter.getCurrentFragmentMyGroups();
            }

            if (resultCode == Activity.RESULT_OK) {
                // The camera writes to the file created in createImageFile, whose path was stored
                // beforehand, so only that stored path is needed here; a cancelled capture clears
                // it so sendImageFunction does not upload the empty file.
                if (currentFragmentMyGroups.group_photo_string != null) {
                    // get uri
                    Uri uri = Uri.parse(currentFragmentMyGroups.group_photo_string);
                    if (uri != null && uri.getPath() != null) {
                        // load image preview
                        File new_image = new File(uri.getPath());
                        if (new_image.exists()) {
                            Picasso.get()
                                    .load(new_image)
                                    .resize(200, 200)
                                    .centerCrop()
                                    .into(currentFragmentMyGroups.group_photo);
                        }
                    }
                }
            } else {
                currentFragmentMyGroups.group_photo_string = null;
            }
        }
        else if (requestCode == REQUEST_FETCH_PHOTO_CAMERA_EDIT){
            if (currentFragmentMyGroups == null) {
                currentFragmentMyGroups = adapter.getCurrentFragmentMyGroups();
            }

            if (resultCode == Activity.RESULT_OK) {
                if (currentFragmentMyGroups.group_photo_string != null) {
                    // get uri
                    Uri uri = Uri.parse(currentFragmentMyGroups.group_photo_string);
                    if (uri != null && uri.getPath() != null) {
                        // load image preview
                        File new_image = new File(uri.getPath());
                        if (new_image.exists()) {
                            Picasso.get()
                                    .load(new_image)
                                    .resize(200, 200)
                                    .centerCrop()
                                    .into(currentFragmentMyGroups.group_photo);
                        }
                    }


                }
            } else {
                currentFragmentMyGroups.group_photo_string = null;
            }
        }

        // disable onResume right away for cancel case
        can_reload = false;
    }

    /**
     * Entry point for the dialogs' camera option: type "add" sends the capture result to the add
     * branch, any other value to the edit branch. File creation errors are caught inside
     * dispatchTakePictureIntent, which then starts nothing.
     */
    public void cameraAction(String type) {
        try {
            // launch camera
            dispatchTakePictureIntent(type);
        } catch (IOException e) {
            // display error state to the user
            Toast toast = Toast.makeText(getApplicationContext(), "CANNOT START CAMERA", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        }
    }

    /**
     * Builds all three localized alert strings, each with an English fallback, and returns one:
     * "title" gives the title, "content" the connection message, and any other key the OK button
     * text. The request handlers use "content" for network failures and "title" as a generic retry
     * hint.
     */
    public String getAlertText(String key) {
        String alert_title = Localize.translate(GroupsTabBar.this, "alert", "alert_title", null);
        if (alert_title == null) {
            alert_title = "ERROR";
        }
        String alert_content = Localize.translate(GroupsTabBar.this, "alert", "alert_content", null);
        if (alert_content == null) {
            alert_content = "Check your internet connection";
        }
        String alert_button_ok = Localize.translate(GroupsTabBar.this, "alert", "alert_button_ok", null);
        if (alert_button_ok == null) {
            alert_button_ok = "Ok";
        }

        if (key.equals("title")) {
            return alert_title;
        }
        else if (key.equals("content")) {
            return alert_content;
        }
        else {
            return alert_button_ok;
        }
    }

    /**
     * Creates an empty .jpg in DCIM/Camera named JPEG_ plus a yyyyMMdd_HHmmss timestamp, an
     * underscore and a random part added by createTempFile, and stores its absolute path on the My
     * Groups fragment before the camera writes to it. The UK locale keeps the timestamp digits
     * ASCII whatever the device language.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.UK).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");

        // createTempFile throws IOException when the folder does not exist or cannot be written,
        // which dispatchTakePictureIntent catches and logs.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // The path is stored on the fragment before the file is returned, so onActivityResult can
        // find the capture through that path alone.
        if (currentFragmentMyGroups == null) {
            currentFragmentMyGroups = adapter.getCurrentFragmentMyGroups();
        }

        // remember the photo path
        currentFragmentMyGroups.group_photo_string = image.getAbsolutePath();

        return image;
    }

    /**
     * Starts the camera only when some app resolves the capture intent and only after the output
     * file exists; the file is shared through the app's FileProvider authority so the camera app
     * can write to it.
     */
    private void dispatchTakePictureIntent(String type) throws IOException {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(GroupsTabBar.this.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // get photo file URI
                Uri photoURI = FileProvider.getUriForFile(GroupsTabBar.this,
                        "me.mibenia.destinationservices.provider",
                        photoFile);

                // add URI to extras
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The request code selects the preview branch in onActivityResult; both camera
                // branches read the same stored path.
                if (type.equals("add")) {
                    startActivityForResult(takePictureIntent, REQUEST_FETCH_PHOTO_CAMERA_ADD);
                } else {
                    startActivityForResult(takePictureIntent, REQUEST_FETCH_PHOTO_CAMERA_EDIT);
                }
                // The camera screen slides up over this one, while this screen holds still
                // underneath.
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }
        }
    }

    /**
     * Each channel is read as an int with 0 as default, and Color.argb packs them with alpha 255,
     * so stored values 33, 150 and 243 give an opaque blue and a missing file gives opaque black.
     */
    private void createPrimaryColor() {
        // get userdefaults
        SharedPreferences settings = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);

        primary_color = Color.argb(255, settings.getInt("primary_r", 0), settings.getInt("primary_g", 0), settings.getInt("primary_b", 0));
    }

    /**
     * Same construction from the secondary_r, secondary_g and secondary_b keys, also fully opaque.
     */
    private void createSecondaryColor() {
        // get userdefaults
        SharedPreferences settings = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);

        secondary_color = Color.argb(255, settings.getInt("secondary_r", 0), settings.getInt("secondary_g", 0), settings.getInt("secondary_b", 0));
    }

}
