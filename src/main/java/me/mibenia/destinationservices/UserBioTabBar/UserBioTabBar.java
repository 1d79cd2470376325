/*
 * Shows another user's bio on five pages switched by a bottom navigation bar, beside the app's
 * side drawer menu. onCreate takes the user's id and names from the launching Intent, builds the
 * bar and pager, and starts the profile fetch. The friends, activity, holidays and photos fetches
 * start on each tab's first selection. Each request is a static AsyncTask holding this activity
 * weakly; it hands the parsed reply to the matching fragment or shows a retry alert. The
 * friendship field is shared with the fragments: friend actions change it first, redraw their
 * buttons, then resend the POST until the reply is accepted.
 */
package me.mibenia.destinationservices.UserBioTabBar;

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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.FWLAlert.MibeniaHUD;
import me.mibenia.destinationservices.Helpers.BadgeTask;
import me.mibenia.destinationservices.Helpers.BadgeTaskCompleted;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.SharedPrefManager;
import me.mibenia.destinationservices.Login.Language;
import me.mibenia.destinationservices.Login.LoginScreen;
import me.mibenia.destinationservices.MainDelegate.HOOHSingleton;
import me.mibenia.destinationservices.Menu.DrawerMenuAdapter;
import me.mibenia.destinationservices.MenuViews.ChatTabBar.ChatTabBar;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.GroupsTabBar;
import me.mibenia.destinationservices.MenuViews.MyHolidays;
import me.mibenia.destinationservices.MenuViews.MyOffers;
import me.mibenia.destinationservices.MenuViews.MyPhotosTabBar.MyPhotosTabBar;
import me.mibenia.destinationservices.MenuViews.NotificationCenter;
import me.mibenia.destinationservices.MyProfile.MyAccount;
import me.mibenia.destinationservices.NormalUser.CheckInView;
import me.mibenia.destinationservices.NormalUser.HomeView;
import me.mibenia.destinationservices.Operators.Operators;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserBioTabBar.Adapter.UserBioPageAdapter;
import me.mibenia.destinationservices.Viewers.BrowserView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserBioTabBar extends AppCompatActivity implements BadgeTaskCompleted {

    /**
     * Read from the isTablet boolean resource in onCreate. When false, onCreate locks the screen
     * to portrait except on API 26. When true, setupTabletDrawer sizes the drawer, and the drawer
     * adapter sets the first row's height to the action bar's height.
     */
    public boolean isTablet = false;

    /**
     * Installed as the support action bar in onCreate. Its custom title and subtitle views are
     * changed only through setNavigationTitle, and its navigation icon acts as the home button
     * handled in onOptionsItemSelected.
     */
    public Toolbar toolbar;

    /**
     * Root view of the layout. Each drawer action below queues its work in a listener on this
     * layout and runs it when the drawer reports closed.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Side menu list. Its adapter is a DrawerMenuAdapter whose notifications list is rewritten by
     * onBadgeTaskComplete, and its layout params are resized by setupTabletDrawer and
     * onConfigurationChanged.
     */
    private ListView mDrawerList;
    private TextView navigationTitle;
    private TextView navigationSubtitle;
    /**
     * The viewed user's first and last name joined by a space. It is built once in onCreate and
     * shown upper-cased as the toolbar title on every tab, while the subtitle changes per tab.
     */
    private String topTitle;

    /**
     * Both typefaces are loaded from assets in onCreate before createBottomBar runs, because the
     * bar's titles use SLEEKB. SLEEKL styles the toolbar title and SLEEKB the subtitle.
     */
    public Typeface SLEEKB;
    public Typeface SLEEKL;

    public AHBottomNavigation bottomNavigation;
    /**
     * Pager pages are indexed 0 to 4 in the same order as the bottom bar items, so a tab position
     * is passed straight to setCurrentItem without mapping.
     */
    private AHBottomNavigationViewPager viewPager;
    private UserBioPageAdapter adapter;
    /**
     * Filled once by createBottomBar. The add order fixes the tab indices as 0 Profile, 1 Friends,
     * 2 Activity, 3 Holidays, 4 Photos, which both switches in setSelectedItem rely on.
     */
    private ArrayList<AHBottomNavigationItem> bottomNavigationItems = new ArrayList<>();

    /**
     * Replaced by a new MibeniaHUD on each showHUD call, so hideHUD only ever sees the most
     * recently created one.
     */
    private MibeniaHUD hud;
    /**
     * Keeps a strong reference to the Picasso Target built in onPrepareOptionsMenu. Picasso holds
     * targets weakly, so without this field the target could be collected before the avatar bitmap
     * arrives.
     */
    private Target photoTarget;
    /**
     * Opaque color built by createPrimaryColor from the stored RGB channels. It tints the status
     * bar, navigation bar, toolbar and bottom bar, so it must be set before those are styled in
     * onCreate.
     */
    public int primary_color;
    /**
     * Opaque color built by createSecondaryColor. It is used here only for the text of the logout
     * dialog's two buttons.
     */
    public int secondary_color;

    //colors defs
    private static final String FWL_COLORS = "colors";
    //api data
    private static final String API_DATA = "API";

    /**
     * Each FirstInit flag stays true until that tab's first reply comes back. While it is true,
     * the matching try method shows the HUD and setSelectedItem starts the fetch on selection. The
     * task's onPostExecute hides the HUD and clears the flag before it looks at the reply, so an
     * empty reply still clears it.
     */
    private boolean profileFirstInit = true;
    private boolean friendsFirstInit = true;
    private boolean activityFirstInit = true;
    /**
     * Page numbers start at 1. Each is read by its fetch task in doInBackground and sent as the
     * page parameter beside a fixed limit of 20. Nothing in this class advances them.
     */
    public int currentPageActivity = 1;
    private boolean holidaysFirstInit = true;
    public int currentPageHolidays = 1;
    private boolean photosFirstInit = true;
    public int currentPagePhotos = 1;

    /**
     * Status sent to the acceptFriend endpoint. trySendFriendshipAnswer calls equals on it, so it
     * must be set to a non-null value before that method runs.
     */
    public String requestStatus = null;
    /**
     * Starts at 1. tryAddFriend sets it to 3, and trySendFriendshipAnswer sets it to 4 for an
     * "accept" status or to 1 otherwise. After each change every non-null fragment's
     * redrawFriendshipButtons is called.
     */
    public int friendship = 1;
    /**
     * Set by BioProfileImage.onPostExecute to the decoded avatar. It stays null when the download
     * or decode failed.
     */
    public Bitmap profileBitmap = null;
    public boolean profileStatus = false;
    /**
     * True when the launching Intent carries a from_chat extra at all; only the key's presence is
     * checked, not its value.
     */
    public boolean fromChat;

    /**
     * Id of the user whose bio is shown, taken from the user_id extra. It is sent as user_id to
     * the friends, activity, holidays and photos endpoints, as friend_id to the friend endpoints,
     * and as user_profile_id to the profile endpoint.
     */
    public String userID = null;
    public String userFirstName = null;
    public String userLastName = null;
    /**
     * URL passed as the only argument to BioProfileImage by tryGetBioProfileImage. Nothing in this
     * class assigns it.
     */
    public String profileAvatarLink = null;

    /**
     * Cached fragment references. Each use site re-reads a reference from the adapter when it is
     * null, and setSelectedItem re-reads the selected one after switching pages.
     */
    public UserBioProfile currentFragmentProfile;
    public UserBioFriends currentFragmentFriends;
    public UserBioActivity currentFragmentActivity;
    public UserBioHolidays currentFragmentHolidays;
    public UserBioPhotos currentFragmentPhotos;

    private static final int PREFERENCE_MODE_PRIVATE = Context.MODE_PRIVATE;

    /**
     * Order matters here: colors come before the window and bars are tinted, fonts before
     * createBottomBar, extras before topTitle, and the drawer list before setupTabletDrawer reads
     * its layout params.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_bio_tab_bar);
        createPrimaryColor();
        createSecondaryColor();

        Window window = this.getWindow();

        // The status and navigation bar colors only show when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
        // added and FLAG_TRANSLUCENT_STATUS is cleared, so both flags are set before the colors.
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(primary_color);
        }

        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Phones are locked to portrait, except on API 26 exactly, where orientation is left
        // unspecified. Tablets skip this block and follow the device orientation.
        if (!isTablet) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        SLEEKL = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
        SLEEKB = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");

        Bundle extras = getIntent().getExtras();

        // With no extras, userID and both names stay null, and all requests are sent with a null
        // id.
        if (extras != null) {
            userID = extras.getString("user_id");
            userFirstName = extras.getString("user_first_name");
            userLastName = extras.getString("user_last_name");
            fromChat = getIntent().hasExtra("from_chat");
        }

        topTitle = userFirstName + " " + userLastName;

        // createBottomBar also calls tryGetBioProfile, so the HUD and the profile request start
        // here, before the toolbar below is set up.
        this.createBottomBar();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here. The default title is hidden because the custom title views are used instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        navigationTitle = toolbar.findViewById(R.id.toolbar_title);
        navigationTitle.setTypeface(SLEEKL);
        navigationTitle.setTextSize(16);

        navigationSubtitle = toolbar.findViewById(R.id.toolbar_subtitle);
        navigationSubtitle.setTypeface(SLEEKB);
        navigationSubtitle.setAlpha(0.6f);
        navigationSubtitle.setTextSize(12);

        // Localize.translate returns null when no translation is found; this fallback to a bundled
        // string resource repeats for every label in this class.
        String profileTitle = Localize.translate(this, "UserBioTabBar", "UserBioTabBarProfile", "title");
        if (profileTitle == null) {
            profileTitle = getString(R.string.user_bio_profile_top);
        }
        // The first subtitle matches tab 0, the profile, which is also the tab whose data is
        // fetched at startup.
        setNavigationTitle(topTitle.toUpperCase(), profileTitle);

        toolbar.setNavigationIcon(R.drawable.gobackicon);
        toolbar.setBackgroundColor(primary_color);

        mDrawerList = findViewById(R.id.navList);

        // The drawer layout is the root of user_bio_tab_bar, so the content and the drawer list
        // both sit inside it.
        mDrawerLayout = findViewById(R.id.activity_user_bio_tab_bar);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        mDrawerLayout.requestDisallowInterceptTouchEvent(false);

        // addDrawerItems must run first because setupTabletDrawer opens or closes the drawer and
        // resizes mDrawerList's layout params.
        addDrawerItems();
        setupTabletDrawer();
    }

    /**
     * Runs only on tablets. Both branches size the drawer to 30% of the screen's longer side
     * (width in landscape, height in portrait), so it keeps about the same width across rotations.
     * Example: a 2560x1600 screen gives 2560*30/100 = 768 px. In landscape the content is shifted
     * right by that width and the drawer is pinned open; in portrait the shift is removed and the
     * drawer closed.
     */
    private void setupTabletDrawer() {
        if (!isTablet)
            return;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        RelativeLayout masterLayout = findViewById(R.id.masterLayout);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int width = metrics.widthPixels*30/100;
            // The casts assume mDrawerList is a direct child of the DrawerLayout and masterLayout
            // a direct child of a CoordinatorLayout, as the layout resource must provide.
            final DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            params.width = width;
            mDrawerList.setLayoutParams(params);

            final CoordinatorLayout.LayoutParams lparams = (CoordinatorLayout.LayoutParams) masterLayout.getLayoutParams();
            lparams.setMarginStart(width);
            masterLayout.setLayoutParams(lparams);
            // With the drawer pinned open beside shifted content, the scrim color has zero alpha
            // so the content is not dimmed.
            mDrawerLayout.setScrimColor(0x00000000);
            if (!mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        } else {
            int width = metrics.heightPixels*30/100;
            final DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            params.width = width;
            mDrawerList.setLayoutParams(params);

            final CoordinatorLayout.LayoutParams lparams = (CoordinatorLayout.LayoutParams) masterLayout.getLayoutParams();
            lparams.setMarginStart(0);
            masterLayout.setLayoutParams(lparams);
            // In portrait the drawer overlays the content again, so a visible scrim is restored
            // behind it.
            mDrawerLayout.setScrimColor(0x99000000);
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
            }
        }



    }

    /////////////////////////// BEGIN SIDE MENU CONFIG ////////////////////////
    private void addDrawerItems() {
        // Builds the side menu and routes each row click. hasHoliday is read once here and
        // captured, so a change to the stored flag only affects the row-4 choice after this
        // activity is recreated.
        SharedPreferences pref = getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
        final boolean hasHoliday = pref.getBoolean("has_holiday", false);

        // Titles, icons and badge strings come from MibeniaUtils lists in parallel order; the
        // click switch below and onBadgeTaskComplete index into that same order.
        DrawerMenuAdapter mAdapter = new DrawerMenuAdapter(this, MibeniaUtils.menuButtonTitles(this), MibeniaUtils.menuImagesID(), MibeniaUtils.notificationsArray()) {
            // Only on tablets, the first row is forced to the action bar's height, which matches
            // the drawer header to the toolbar beside it.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (isTablet && position == 0) {
                    v.requestLayout();
                    ViewGroup.LayoutParams params = v.getLayoutParams();
                    params.height = getActionBarHeight();
                    v.setLayoutParams(params);
                }
                return v;
            }
        };
        mDrawerList.setAdapter(mAdapter);
        mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are told apart by the id of the clicked row view as well as by position.
                // The back arrow only toggles the drawer. The avatar is acted on only at position
                // 0.
                long i = view.getId();
                // The back-arrow row only toggles the drawer; since the switch below has no case
                // for position 0 or 1, that toggle is its only effect when it sits in one of those
                // rows.
                if (i == R.id.menuBackButton) {
                    if (UserBioTabBar.this.mDrawerLayout.isDrawerVisible(Gravity.START)) {
                        UserBioTabBar.this.mDrawerLayout.closeDrawer(Gravity.START);
                    } else {
                        UserBioTabBar.this.mDrawerLayout.openDrawer(Gravity.START);
                    }
                }
                if (position == 0 && i == R.id.menuAvatar) {
                    // The pattern used by most rows: add a one-shot listener that removes itself
                    // in onDrawerClosed, then toggle the drawer. When the drawer is not visible
                    // the toggle opens it, and the queued navigation waits for the next close.
                    mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                        @Override
                        public void onDrawerClosed(View drawerView) {
                            super.onDrawerClosed(drawerView);
                            mDrawerLayout.removeDrawerListener(this);

                            Intent whatGoTo = new Intent(UserBioTabBar.this, MyAccount.class);
                            startActivity(whatGoTo);
                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                    });
                    if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                        mDrawerLayout.closeDrawer(Gravity.START);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.START);
                    }
                }
                // Positions follow the order of MibeniaUtils.menuButtonTitles. Position 1 has no
                // action, and position 0 is handled only through the avatar above.
                // Reordering the titles means updating these cases and the badge indices in
                // onBadgeTaskComplete together.
                switch (position) {
                    // Opens the stored vendor_link in BrowserView with a translated title and the
                    // stored first and last name as subtitle. This activity stays on the back
                    // stack.
                    case 2:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);

                                mDrawerLayout.removeDrawerListener(this);

                                // The title is looked up when the drawer closes, so it reflects
                                // the language current at that moment.
                                String manageYourBusinessTitle = Localize.translate(UserBioTabBar.this, "Menu", "HOOHMenu2", "menu_manage_business");
                                if (manageYourBusinessTitle == null) {
                                    manageYourBusinessTitle = "MANAGE YOUR BUSINESS";
                                }

                                Intent whatGoTo = new Intent(UserBioTabBar.this, BrowserView.class);
                                SharedPreferences pref = getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                                String managePortal = pref.getString("vendor_link", null);
                                whatGoTo.putExtra("url", managePortal);
                                whatGoTo.putExtra("title", manageYourBusinessTitle.toUpperCase());
                                String subtitle = pref.getString("first_name", null) +  " " +  pref.getString("last_name", null);
                                whatGoTo.putExtra("subtitle", subtitle);
                                startActivity(whatGoTo);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;
                    // Returns to HomeView and finishes this activity.
                    case 3:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                // finish() runs before startActivity so this screen leaves the
                                // back stack. The rows that open MyAccount, BrowserView,
                                // CheckInView, Operators or Language do not finish, so back
                                // returns here.
                                finish();

                                Intent whatGoTo = new Intent(UserBioTabBar.this, HomeView.class);
                                startActivity(whatGoTo);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;
                    case 4:
                        // The captured hasHoliday picks the target: with a holiday it finishes and
                        // opens MyHolidays, without one it opens CheckInView and stays beneath it.
                        if (hasHoliday) {
                            mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                                @Override
                                public void onDrawerClosed(View drawerView) {
                                    super.onDrawerClosed(drawerView);
                                    mDrawerLayout.removeDrawerListener(this);

                                    finish();

                                    Intent whatGoTo = new Intent(UserBioTabBar.this, MyHolidays.class);
                                    startActivity(whatGoTo);
                                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                                }
                            });
                            if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                                mDrawerLayout.closeDrawer(Gravity.START);
                            } else {
                                mDrawerLayout.openDrawer(Gravity.START);
                            }
                        } else {
                            mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                                @Override
                                public void onDrawerClosed(View drawerView) {
                                    super.onDrawerClosed(drawerView);
                                    mDrawerLayout.removeDrawerListener(this);

                                    Intent whatGoTo = new Intent(UserBioTabBar.this, CheckInView.class);
                                    startActivity(whatGoTo);
                                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                                }
                            });
                            if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                                mDrawerLayout.closeDrawer(Gravity.START);
                            } else {
                                mDrawerLayout.openDrawer(Gravity.START);
                            }
                        }
                        break;
                    // Opens the stored bookings_url in BrowserView; like row 2 it keeps this
                    // activity and uses the stored names as subtitle.
                    case 5:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                String myBookingsTitle = Localize.translate(UserBioTabBar.this, "Menu", "HOOHMenu2", "menu_cell_my_bookings");
                                if (myBookingsTitle == null) {
                                    myBookingsTitle = "My Bookings";
                                }

                                Intent whatGoTo = new Intent(UserBioTabBar.this, BrowserView.class);
                                SharedPreferences pref = getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                                String bookings = pref.getString("bookings_url", null);
                                whatGoTo.putExtra("url", bookings);
                                whatGoTo.putExtra("title", myBookingsTitle.toUpperCase());
                                String subtitle = pref.getString("first_name", null) +  " " +  pref.getString("last_name", null);
                                whatGoTo.putExtra("subtitle", subtitle);
                                startActivity(whatGoTo);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;
                    // Rows 6 to 9 and 11 share one shape: wait for the drawer to close, finish
                    // this activity, then start the target screen with the slide-in animation.
                    case 6:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                finish();

                                Intent whatGoTo = new Intent(UserBioTabBar.this, MyPhotosTabBar.class);
                                startActivity(whatGoTo);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;
                    case 7:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                finish();

                                Intent whatGoTo = new Intent(UserBioTabBar.this, MyOffers.class);
                                startActivity(whatGoTo);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;
                    case 8:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                finish();

                                Intent whatGoTo = new Intent(UserBioTabBar.this, ChatTabBar.class);
                                startActivity(whatGoTo);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;
                    case 9:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                finish();

                                Intent whatGoTo = new Intent(UserBioTabBar.this, GroupsTabBar.class);
                                startActivity(whatGoTo);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;
                    // Opens MyAccount without finishing, the same destination as the avatar at
                    // position 0 and the action_name menu item.
                    case 10:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                Intent whatGoTo = new Intent(UserBioTabBar.this, MyAccount.class);
                                startActivity(whatGoTo);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;
                    case 11:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                finish();

                                Intent whatGoTo = new Intent(UserBioTabBar.this, NotificationCenter.class);
                                startActivity(whatGoTo);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;
                    case 12:
                        // Opens Operators with from_menu true. from_guest is the negation of
                        // MibeniaUtils.isRegistered at close time.
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                Intent whatGoTo = new Intent(UserBioTabBar.this, Operators.class);
                                whatGoTo.putExtra("from_menu", true);
                                whatGoTo.putExtra("from_guest", !MibeniaUtils.isRegistered(UserBioTabBar.this));
                                // Unlike position 4, this reads MibeniaUtils.hasHoliday when the
                                // drawer closes, not the value captured when the menu was built.
                                whatGoTo.putExtra("forward_type",MibeniaUtils.hasHoliday(UserBioTabBar.this) ? "userHoliday" : "user");
                                startActivity(whatGoTo);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;
                    case 13:
                        // Unlike the other rows, Language starts at once, without waiting for the
                        // drawer and without toggling it.
                        Intent whatGoTo = new Intent(UserBioTabBar.this, Language.class);
                        whatGoTo.putExtra("from_menu", true);
                        startActivity(whatGoTo);
                        overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        break;
                    case 14:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                String supportTitle = Localize.translate(UserBioTabBar.this, "Menu", "HOOHMenu2", "menu_cell_support");
                                if (supportTitle == null) {
                                    supportTitle = "Support";
                                }

                                SharedPreferences pref = getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                                String support = pref.getString("support_url", null);
                                // Without a stored support_url the listener returns after the
                                // drawer has closed, so the click only closes the drawer.
                                if (support == null) return;

                                Intent whatGoTo = new Intent(UserBioTabBar.this, BrowserView.class);
                                whatGoTo.putExtra("url", support);
                                whatGoTo.putExtra("title", supportTitle.toUpperCase());
                                whatGoTo.putExtra("subtitle", "");
                                startActivity(whatGoTo);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;
                    case 15:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                String termsTitle = Localize.translate(UserBioTabBar.this, "Menu", "HOOHMenu2", "menu_cell_tos");
                                if (termsTitle == null) {
                                    termsTitle = "Terms of use & Privacy Policy";
                                }

                                SharedPreferences pref = getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                                String terms = pref.getString("terms_url", null);
                                // Same rule as the support row: no terms_url means the drawer
                                // closes and nothing opens.
                                if (terms == null) return;

                                Intent whatGoTo = new Intent(UserBioTabBar.this, BrowserView.class);
                                whatGoTo.putExtra("url", terms);
                                whatGoTo.putExtra("title", termsTitle.toUpperCase());
                                whatGoTo.putExtra("subtitle", "");
                                startActivity(whatGoTo);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;
                    case 16:
                        // Logout goes through a confirmation dialog first; the drawer is only
                        // toggled later, by Logout.onPostExecute after the server replies.
                        UserBioTabBar.this.tryLogout();
                        break;
                    case 17:
                        // Opens the same stored vendor_link as row 2, with a different translated
                        // title.
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                String promoteYourBusinessTitle = Localize.translate(UserBioTabBar.this, "Menu", "HOOHMenu2", "menu_promote_business");
                                if (promoteYourBusinessTitle == null) {
                                    promoteYourBusinessTitle = "Promote your business";
                                }

                                Intent whatGoTo = new Intent(UserBioTabBar.this, BrowserView.class);
                                SharedPreferences pref = getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                                String promoteUrl = pref.getString("vendor_link", null);
                                whatGoTo.putExtra("url", promoteUrl);
                                whatGoTo.putExtra("title", promoteYourBusinessTitle.toUpperCase());
                                String subtitle = pref.getString("first_name", null) +  " " +  pref.getString("last_name", null);
                                whatGoTo.putExtra("subtitle", subtitle);
                                startActivity(whatGoTo);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Called when the BadgeTask started in onResume finishes. A non-empty result replaces the
     * badges stored on HOOHSingleton; a null or empty one keeps the old ones. Either way, slots 3
     * to 11 of the adapter's notifications list are rewritten from the stored badges and the list
     * is refreshed. Slots 0 to 2 keep whatever the adapter started with.
     */
    @Override
    public void onBadgeTaskComplete(String result) {
        HOOHSingleton context = (HOOHSingleton) getApplicationContext();
        if (result != null && result.length() > 0) {
            context.setBadges(result);
        }
        // Guards against a callback that arrives when the drawer list or its adapter is absent;
        // the stored badges are still updated above.
        if (mDrawerList == null) { return; }
        DrawerMenuAdapter adapter = (DrawerMenuAdapter) mDrawerList.getAdapter();
        if (adapter == null) { return; }
        ArrayList<String> notifications = adapter.getNotificationsArray();
        if (notifications != null) {
            // Each slot calls parseBadges twice, once to test for null and once for the value, and
            // a null lookup becomes an empty string. set() needs the list to hold at least 12
            // entries. Slot indices must match the drawer row positions used in the click switch.
            notifications.set(3, MibeniaUtils.parseBadges(context.getBadges(), "menu-resorts") != null ? MibeniaUtils.parseBadges(context.getBadges(), "menu-resorts") : "");
            notifications.set(4, MibeniaUtils.parseBadges(context.getBadges(), "menu-my-holidays") != null ? MibeniaUtils.parseBadges(context.getBadges(), "menu-my-holidays") : "");
            notifications.set(5, MibeniaUtils.parseBadges(context.getBadges(), "menu-my-trips") != null ? MibeniaUtils.parseBadges(context.getBadges(), "menu-my-trips") : "");
            notifications.set(6, MibeniaUtils.parseBadges(context.getBadges(), "menu-my-photos") != null ? MibeniaUtils.parseBadges(context.getBadges(), "menu-my-photos") : "");
            notifications.set(7, MibeniaUtils.parseBadges(context.getBadges(), "menu-offers-vouchers") != null ? MibeniaUtils.parseBadges(context.getBadges(), "menu-offers-vouchers") : "");
            notifications.set(8, MibeniaUtils.parseBadges(context.getBadges(), "menu-live-chat") != null ? MibeniaUtils.parseBadges(context.getBadges(), "menu-live-chat") : "");
            notifications.set(9, MibeniaUtils.parseBadges(context.getBadges(), "menu-groups") != null ? MibeniaUtils.parseBadges(context.getBadges(), "menu-groups") : "");
            notifications.set(10, MibeniaUtils.parseBadges(context.getBadges(), "menu-my-account") != null ? MibeniaUtils.parseBadges(context.getBadges(), "menu-my-account") : "");
            notifications.set(11, MibeniaUtils.parseBadges(context.getBadges(), "menu-notification-center") != null ? MibeniaUtils.parseBadges(context.getBadges(), "menu-notification-center") : "");
        }
        // notifyDataSetChanged runs even when the notifications list is null, redrawing rows with
        // their existing badges.
        adapter.notifyDataSetChanged();
    }

    /////////////////////////// END SIDE MENU CONFIG //////////////////////////

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called only for changes this activity is declared to handle itself; otherwise the
        // activity is recreated and setupTabletDrawer applies the layout. Unlike
        // setupTabletDrawer, it has no isTablet check, and its portrait branch does not close the
        // drawer. The widths use the same 30% rule, for example 1600*30/100 = 480 px for a 1600 px
        // dimension.
        super.onConfigurationChanged(newConfig);
        RelativeLayout masterLayout = findViewById(R.id.masterLayout);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int width = metrics.widthPixels*30/100;
            final DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            params.width = width;
            mDrawerList.setLayoutParams(params);

            final CoordinatorLayout.LayoutParams lparams = (CoordinatorLayout.LayoutParams) masterLayout.getLayoutParams();
            lparams.setMarginStart(width);
            masterLayout.setLayoutParams(lparams);
            mDrawerLayout.setScrimColor(0x00000000);
            if (!mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        } else {
            int width = metrics.heightPixels*30/100;
            final DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            params.width = width;
            mDrawerList.setLayoutParams(params);

            final CoordinatorLayout.LayoutParams lparams = (CoordinatorLayout.LayoutParams) masterLayout.getLayoutParams();
            lparams.setMarginStart(0);
            masterLayout.setLayoutParams(lparams);
            mDrawerLayout.setScrimColor(0x99000000);
        }
    }

    /**
     * Resolves the theme's actionBarSize attribute to whole pixels, returning 0 if the theme does
     * not define it. The TypedArray is recycled because obtainStyledAttributes hands out a pooled
     * array.
     */
    private int getActionBarHeight() {
        TypedArray typedArray = getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });

        int actionBarHeight = (int) typedArray.getDimension(0, 0);
        typedArray.recycle();
        return actionBarHeight;
    }

    /**
     * Builds the five tabs and the pager, then starts the profile fetch. Every title is
     * translated, with a string-resource fallback, then passed as the format argument of
     * R.string.bottom_navigation. The add order fixes tab indices 0 to 4, which must match
     * UserBioPageAdapter's page order.
     */
    public void createBottomBar() {
        bottomNavigation = findViewById(R.id.bottom_navigation);
        viewPager = findViewById(R.id.view_pager);

        String profileTitle = Localize.translate(this, "UserBioTabBar", "UserBioTabBar", "item0");
        if (profileTitle == null) {
            profileTitle = getString(R.string.user_bio_profile_bottom);
        }

        String friendsTitle = Localize.translate(this, "UserBioTabBar", "UserBioTabBar", "item1");
        if (friendsTitle == null) {
            friendsTitle = getString(R.string.user_bio_friends_bottom);
        }

        String activityTitle = Localize.translate(this, "UserBioTabBar", "UserBioTabBar", "item2");
        if (activityTitle == null) {
            activityTitle = getString(R.string.user_bio_activity_bottom);
        }

        String holidaysTitle = Localize.translate(this, "UserBioTabBar", "UserBioTabBar", "item3");
        if (holidaysTitle == null) {
            holidaysTitle = getString(R.string.user_bio_holidays_bottom);
        }

        String photosTitle = Localize.translate(this, "UserBioTabBar", "UserBioTabBar", "item4");
        if (photosTitle == null) {
            photosTitle = getString(R.string.user_bio_photos_bottom);
        }

        // Each item's third argument is its color, white for all five; since setColored(false) is
        // set below, the bar uses its own background color rather than per-item colors.
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(getResources().getString(R.string.bottom_navigation, profileTitle), getResources().getDrawable(R.drawable.bioprofilebottomico), ContextCompat.getColor(this, R.color.color_white));
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(getResources().getString(R.string.bottom_navigation, friendsTitle), getResources().getDrawable(R.drawable.biofriendsbottomico), ContextCompat.getColor(this, R.color.color_white));
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(getResources().getString(R.string.bottom_navigation, activityTitle), getResources().getDrawable(R.drawable.bioactivitybottomico), ContextCompat.getColor(this, R.color.color_white));
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(getResources().getString(R.string.bottom_navigation, holidaysTitle), getResources().getDrawable(R.drawable.bioholidaysbottomico), ContextCompat.getColor(this, R.color.color_white));
        AHBottomNavigationItem item5 = new AHBottomNavigationItem(getResources().getString(R.string.bottom_navigation, photosTitle), getResources().getDrawable(R.drawable.biogallerybottomico), ContextCompat.getColor(this, R.color.color_white));

        bottomNavigationItems.add(item1);
        bottomNavigationItems.add(item2);
        bottomNavigationItems.add(item3);
        bottomNavigationItems.add(item4);
        bottomNavigationItems.add(item5);
        bottomNavigation.addItems(bottomNavigationItems);

        // The active text size is used for both active and inactive titles, so the selected tab
        // does not change size.
        float size = getApplicationContext().getResources().getDimension(R.dimen.bottom_navigation_text_size_active);
        bottomNavigation.setTitleTypeface(SLEEKB);
        bottomNavigation.setTitleTextSize(size, size);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        // Disabling the behavior translation keeps the bar from sliding away when content scrolls.
        bottomNavigation.setBehaviorTranslationEnabled(false);
        bottomNavigation.setDefaultBackgroundColor(primary_color);
        bottomNavigation.setBackgroundColor(primary_color);
        bottomNavigation.setNotificationBackgroundColor(primary_color);
        bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setInactiveColor(Color.parseColor("#90FFFFFF"));
        bottomNavigation.setUseElevation(false);
        bottomNavigation.setColored(false);
        bottomNavigation.setForceTint(false);
        // The tab listener is attached before the pager gets its adapter; all selection handling
        // runs through setSelectedItem.
        this.setTabListener();

        // Set up the ViewPager with the sections adapter.
        viewPager.setOffscreenPageLimit(8);
        // The offscreen page limit of 8 set just above exceeds the four neighbours of any page, so
        // all five fragments stay alive and the cached references remain valid across tab
        // switches.
        adapter = new UserBioPageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // The profile fragment reference is read right after setAdapter; wherever it is found null
        // later, it is read again from the adapter before use.
        currentFragmentProfile = adapter.getCurrentFragmentProfile();
        tryGetBioProfile();
    }

    /**
     * Every selection, including a repeat tap on the current tab, is forwarded to setSelectedItem,
     * and returning true lets the bar mark the tab selected.
     */
    public void setTabListener() {
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                UserBioTabBar.this.setSelectedItem(position, wasSelected);
                return true;
            }
        });
    }

    /**
     * Fills each null fragment reference from the adapter first. A repeat tap (wasSelected) only
     * calls refresh on that tab's fragment and returns. Otherwise each non-null fragment gets
     * willBeHidden, then the chosen tab updates the subtitle, switches the pager without animation
     * and calls willBeDisplayed. Example: the first tap on Friends finds friendsFirstInit true, so
     * it assigns the profile image and status, shows the HUD and starts GetBioFriends; later taps
     * only redraw the friendship buttons.
     */
    public void setSelectedItem(int position, boolean wasSelected) {
        String title = null;

        if (currentFragmentProfile == null) {
            currentFragmentProfile = adapter.getCurrentFragmentProfile();
        }
        if (currentFragmentFriends == null) {
            currentFragmentFriends = adapter.getCurrentFragmentFriends();
        }
        if (currentFragmentActivity == null) {
            currentFragmentActivity = adapter.getCurrentFragmentActivity();
        }
        if (currentFragmentHolidays == null) {
            currentFragmentHolidays = adapter.getCurrentFragmentHolidays();
        }
        if (currentFragmentPhotos == null) {
            currentFragmentPhotos = adapter.getCurrentFragmentPhotos();
        }

        if (wasSelected) {
            // Reselecting never fetches first-time data; the refresh call is left to the fragment.
            switch (position) {
                case 0:
                    // Profile
                    currentFragmentProfile.refresh();
                    break;
                case 1:
                    // Friends
                    currentFragmentFriends.refresh();
                    break;
                case 2:
                    // Activity
                    currentFragmentActivity.refresh();
                    break;
                case 3:
                    // Holidays
                    currentFragmentHolidays.refresh();
                    break;
                case 4:
                    // Photos
                    currentFragmentPhotos.refresh();
                    break;
                default:
                    break;
            }
            return;
        }

        // All non-null fragments are told they will be hidden, including the one about to be
        // shown, which then gets willBeDisplayed below.
        if (currentFragmentProfile != null) { currentFragmentProfile.willBeHidden(); }
        if (currentFragmentFriends != null) { currentFragmentFriends.willBeHidden(); }
        if (currentFragmentActivity != null) { currentFragmentActivity.willBeHidden(); }
        if (currentFragmentHolidays != null) { currentFragmentHolidays.willBeHidden(); }
        if (currentFragmentPhotos != null) { currentFragmentPhotos.willBeHidden(); }

        switch (position) {
            case 0:
                // Profile
                title = Localize.translate(this, "UserBioTabBar", "UserBioTabBarProfile", "title");
                // The profile tab has no first-load branch because its data is fetched from
                // createBottomBar at startup.
                if (title == null) {
                    title = getString(R.string.user_bio_profile_top);
                }
                setNavigationTitle(topTitle.toUpperCase(), title);
                // Page indices equal tab indices, and false switches the page without a scroll
                // animation.
                viewPager.setCurrentItem(position, false);
                currentFragmentProfile = adapter.getCurrentFragmentProfile();
                currentFragmentProfile.willBeDisplayed();
                break;
            case 1:
                // Friends
                title = Localize.translate(this, "UserBioTabBar", "UserBioTabBarFriends", "title");
                if (title == null) {
                    title = getString(R.string.user_bio_friends_top);
                }
                setNavigationTitle(topTitle.toUpperCase(), title);
                viewPager.setCurrentItem(position, false);
                currentFragmentFriends = adapter.getCurrentFragmentFriends();
                currentFragmentFriends.willBeDisplayed();

                // friendsFirstInit is cleared in GetBioFriends.onPostExecute, not here, so coming
                // back to this tab before the first reply starts another fetch.
                if (friendsFirstInit) {
                    currentFragmentFriends.assignProfileImageAndStatus();
                    tryGetBioFriends();
                }
                currentFragmentFriends.redrawFriendshipButtons();
                break;
            case 2:
                // Activity
                title = Localize.translate(this, "UserBioTabBar", "UserBioTabBarActivity", "title");
                if (title == null) {
                    title = getString(R.string.user_bio_activity_top);
                }
                setNavigationTitle(topTitle.toUpperCase(), title);
                viewPager.setCurrentItem(position, false);
                currentFragmentActivity = adapter.getCurrentFragmentActivity();
                currentFragmentActivity.willBeDisplayed();

                if (activityFirstInit) {
                    currentFragmentActivity.assignProfileImageAndStatus();
                    tryGetBioActivity();
                }
                currentFragmentActivity.redrawFriendshipButtons();
                break;
            case 3:
                // Holidays
                title = Localize.translate(this, "UserBioTabBar", "UserBioTabBarHolidays", "title");
                if (title == null) {
                    title = getString(R.string.user_bio_holidays_top);
                }
                setNavigationTitle(topTitle.toUpperCase(), title);
                viewPager.setCurrentItem(position, false);
                currentFragmentHolidays = adapter.getCurrentFragmentHolidays();
                currentFragmentHolidays.willBeDisplayed();

                if (holidaysFirstInit) {
                    currentFragmentHolidays.assignProfileImageAndStatus();
                    tryGetBioHolidays();
                }
                currentFragmentHolidays.redrawFriendshipButtons();
                break;
            case 4:
                // Photos
                title = Localize.translate(this, "UserBioTabBar", "UserBioTabBarGallery", "title");
                if (title == null) {
                    title = getString(R.string.user_bio_photos_top);
                }
                setNavigationTitle(topTitle.toUpperCase(), title);
                viewPager.setCurrentItem(position, false);
                currentFragmentPhotos = adapter.getCurrentFragmentPhotos();
                currentFragmentPhotos.willBeDisplayed();

                if (photosFirstInit) {
                    currentFragmentPhotos.assignProfileImageAndStatus();
                    tryGetBioPhotos();
                }
                currentFragmentPhotos.redrawFriendshipButtons();
                break;
            default:
                break;
        }
    }

    /**
     * A null subtitle hides the subtitle view and clears its text; any other value, including an
     * empty string, shows it.
     */
    public void setNavigationTitle(String title, String subtitle) {
        navigationTitle.setText(title);
        if (subtitle != null) {
            navigationSubtitle.setText(subtitle);
            navigationSubtitle.setVisibility(View.VISIBLE);
        } else {
            navigationSubtitle.setVisibility(View.GONE);
            navigationSubtitle.setText("");
        }
    }

    // Downloads the profile image, reporting progress to the profile fragment
    private static class BioProfileImage extends AsyncTask<String, String, Bitmap> {

        /**
         * The task holds the activity only weakly so it does not keep a closed activity alive;
         * each callback returns early once the reference has been cleared. The other tasks below
         * follow the same pattern.
         */
        private WeakReference<UserBioTabBar> activityReference;

        BioProfileImage(UserBioTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns null when the URL is malformed or any read fails; onPostExecute then sets a null
         * bitmap on the photo view.
         */
        @SuppressWarnings("TryFinallyCanBeTryWithResources")
        @Override
        protected Bitmap doInBackground(String... f_urls) {
            // Two streams are opened on the same URL: input_buffer is read to the end only to
            // count bytes for progress percentages, and input_image is what BitmapFactory decodes.
            int count;
            Bitmap image = null;
            InputStream input_buffer = null;
            InputStream input_image = null;

            try {
                URL url = new URL(f_urls[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // getContentLength gives the length from the response headers and -1 when the
                // header is missing.
                int lenghtOfFile = connection.getContentLength();
                input_buffer = new BufferedInputStream(url.openStream());
                input_image = new BufferedInputStream(url.openStream());

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input_buffer.read(data)) != -1) {
                    total += count;
                    // total is a long, so total*100 cannot overflow for large files. Example: with
                    // a length of 4096, after the first 1024-byte read the published progress is
                    // 1024*100/4096 = 25.
                    publishProgress(""+(int)((total*100)/lenghtOfFile));
                }
                image = BitmapFactory.decodeStream(input_image);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed even after a failure, and errors while closing are
                // ignored so they cannot replace the returned image.
                try {
                    if (input_buffer != null) input_buffer.close();
                    if (input_image != null) input_image.close();
                } catch (IOException ignored) {
                }
            }
            return image;
        }
        /**
         * Runs on the main thread; the percentage travels as a string and is parsed back to an int
         * for the profile fragment's progress bar.
         */
        protected void onProgressUpdate(String... progress) {
            UserBioTabBar activity = activityReference.get();
            if (activity == null) { return; }

            if (activity.currentFragmentProfile == null) {
                activity.currentFragmentProfile = activity.adapter.getCurrentFragmentProfile();
            }
            activity.currentFragmentProfile.progressBar.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * Hides the progress bar and shows the result even when it is null, then keeps the bitmap
         * in profileBitmap for other code to reuse.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            UserBioTabBar activity = activityReference.get();
            if (activity == null) { return; }

            if (activity.currentFragmentProfile == null) {
                activity.currentFragmentProfile = activity.adapter.getCurrentFragmentProfile();
            }
            activity.currentFragmentProfile.progressBar.setVisibility(View.GONE);
            activity.currentFragmentProfile.userPhoto.setImageBitmap(result);
            activity.profileBitmap = result;
        }
    }

    /**
     * When MibeniaUtils.isNetworkAvailable reports false, the download is skipped without any
     * alert or retry, unlike the data fetches.
     */
    public void tryGetBioProfileImage() {
        if (MibeniaUtils.isNetworkAvailable(this)) {
            BioProfileImage bioProfileImage = new BioProfileImage(this);
            bioProfileImage.execute(profileAvatarLink);
        }
    }

    /**
     * POSTs the answer to a pending friend request. A null or empty reply retries at once through
     * trySendFriendshipAnswer; a non-empty one is checked by didFinishLoadingFriendship.
     */
    private static class SendFriendshipAnswer extends AsyncTask<String, String, String> {
        private WeakReference<UserBioTabBar> activityReference;

        SendFriendshipAnswer(UserBioTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            UserBioTabBar activity = activityReference.get();
            if (activity == null) { return null; }

            JSONParser jsonParser = new JSONParser();

            SharedPreferences apidata = activity.getSharedPreferences(API_DATA, Context.MODE_PRIVATE);
            // Every endpoint URL in this class is the stored API link, the endpoint path, and the
            // stored key as a query parameter, all read from the API preferences.
            String url_bio_friendship_answer = apidata.getString("link", null) + "acceptFriend/?key=" + apidata.getString("key", null);

            SharedPreferences pref = activity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
            // The session user's id comes from the mainDelegate preferences, while the other
            // user's id is the userID field.
            String user_id_session = pref.getString("user_id", null);

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id_session);
            params.put("friend_id", activity.userID);
            params.put("status", activity.requestStatus);

            return jsonParser.makeHttpRequest(url_bio_friendship_answer, "POST", params);
        }

        @Override
        protected void onPostExecute(String result) {
            UserBioTabBar activity = activityReference.get();
            if (activity == null) { return; }

            if (result != null && result.length() > 0) {
                JSONObject json_bio_friendship_answer = null;
                Object json = null;
                try {
                    // The reply is only accepted as a JSON object; an array, a bare value or
                    // unparseable text leaves the object null, which didFinishLoadingFriendship
                    // treats as a failure.
                    json = new JSONTokener(result).nextValue();
                    if (json instanceof JSONObject) {
                        json_bio_friendship_answer = new JSONObject(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                activity.didFinishLoadingFriendship(json_bio_friendship_answer);
            } else {
                // An empty reply goes straight back to trySendFriendshipAnswer, which sets
                // friendship and redraws the buttons again before resending.
                activity.trySendFriendshipAnswer();

            }
        }
    }

    /**
     * Updates friendship before the server confirms: "accept" gives 4, any other status gives 1,
     * and all non-null fragments redraw their buttons. Without a network, an alert is shown whose
     * button dismisses it and calls this method again, repeating the update.
     */
    public void trySendFriendshipAnswer() {
        if (requestStatus.equals("accept")) {
            friendship = 4;
        } else {
            friendship = 1;
        }

        if (currentFragmentProfile != null) { currentFragmentProfile.redrawFriendshipButtons(); }
        if (currentFragmentFriends != null) { currentFragmentFriends.redrawFriendshipButtons(); }
        if (currentFragmentActivity != null) { currentFragmentActivity.redrawFriendshipButtons(); }
        if (currentFragmentHolidays != null) { currentFragmentHolidays.redrawFriendshipButtons(); }
        if (currentFragmentPhotos != null) { currentFragmentPhotos.redrawFriendshipButtons(); }

        if (MibeniaUtils.isNetworkAvailable(this)) {
            SendFriendshipAnswer sendFriendshipAnswer = new SendFriendshipAnswer(this);
            sendFriendshipAnswer.execute();
        } else {
            final MibeniaAlertView alert = new MibeniaAlertView(this);
            alert.showDialog(this, this.getAlertText("title"), this.getAlertText("content"), this.getAlertText("button"));
            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dialog.dismiss();
                    UserBioTabBar.this.trySendFriendshipAnswer();
                }
            });
        }
    }

    /**
     * Resends when the reply is null, when it has a saved key set to false, or when saved is not a
     * boolean and getBoolean throws. A reply without a saved key counts as done. Examples: saved
     * true stops, saved false resends, an empty object stops.
     */
    public void didFinishLoadingFriendship(JSONObject json) {
        if (json != null) {
            try {
                if (json.has("saved") && !json.getBoolean("saved")) {
                    this.trySendFriendshipAnswer();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                this.trySendFriendshipAnswer();
            }
        } else {
            this.trySendFriendshipAnswer();
        }
    }

    /**
     * POSTs a friend request from the session user to the viewed user; the reply is handled like
     * SendFriendshipAnswer's, through didFinishLoadingAddFriend or a direct retry.
     */
    private static class AddFriend extends AsyncTask<String, String, String> {

        private WeakReference<UserBioTabBar> activityReference;
        AddFriend(UserBioTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            UserBioTabBar activity = activityReference.get();
            if (activity == null) { return null; }

            JSONParser jsonParser = new JSONParser();
            SharedPreferences apidata = activity.getSharedPreferences(API_DATA, Context.MODE_PRIVATE);
            String url_bio_add_friend = apidata.getString("link", null) + "sendRequest/?key=" + apidata.getString("key", null);

            SharedPreferences pref = activity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
            String user_id_session = pref.getString("user_id", null);

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id_session);
            params.put("friend_id", activity.userID);

            return jsonParser.makeHttpRequest(url_bio_add_friend, "POST", params);
        }

        @Override
        protected void onPostExecute(String result) {
            UserBioTabBar activity = activityReference.get();
            if (activity == null) { return; }

            JSONObject json_bio_add_friend;
            if (result != null && result.length() > 0) {
                json_bio_add_friend = null;
                Object json = null;
                try {
                    json = new JSONTokener(result).nextValue();
                    if (json instanceof JSONObject) {
                        json_bio_add_friend = new JSONObject(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                activity.didFinishLoadingAddFriend(json_bio_add_friend);
            } else {
                activity.tryAddFriend();
            }
        }
    }

    /**
     * Sets friendship to 3 and redraws every non-null fragment's buttons before the request is
     * sent. The offline alert's button calls this method again.
     */
    public void tryAddFriend() {
        friendship = 3;

        if (currentFragmentProfile != null) { currentFragmentProfile.redrawFriendshipButtons(); }
        if (currentFragmentFriends != null) { currentFragmentFriends.redrawFriendshipButtons(); }
        if (currentFragmentActivity != null) { currentFragmentActivity.redrawFriendshipButtons(); }
        if (currentFragmentHolidays != null) { currentFragmentHolidays.redrawFriendshipButtons(); }
        if (currentFragmentPhotos != null) { currentFragmentPhotos.redrawFriendshipButtons(); }

        if (MibeniaUtils.isNetworkAvailable(this)) {
            AddFriend addFriend = new AddFriend(this);
            addFriend.execute();
        } else {
            final MibeniaAlertView alert = new MibeniaAlertView(this);
            alert.showDialog(this, this.getAlertText("title"), this.getAlertText("content"), this.getAlertText("button"));
            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dialog.dismiss();
                    UserBioTabBar.this.tryAddFriend();
                }
            });
        }
    }

    /**
     * Same acceptance rule as didFinishLoadingFriendship: null, saved false, or a non-boolean
     * saved leads to tryAddFriend again, and a missing saved key ends the exchange.
     */
    private void didFinishLoadingAddFriend(JSONObject json) {
        if (json != null) {
            try {
                if (json.has("saved") && !json.getBoolean("saved")) {
                    this.tryAddFriend();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                this.tryAddFriend();
            }
        } else {
            this.tryAddFriend();
        }
    }

    /**
     * Fetches the viewed user's friends. Only user_id is sent, with no session id or paging
     * parameters.
     */
    private static class GetBioFriends extends AsyncTask<String, String, String> {

        private WeakReference<UserBioTabBar> activityReference;

        GetBioFriends(UserBioTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            UserBioTabBar activity = activityReference.get();
            if (activity == null) { return null; }

            JSONParser jsonParser = new JSONParser();
            SharedPreferences apidata = activity.getSharedPreferences(API_DATA, Context.MODE_PRIVATE);
            String url_get_bio_friends = apidata.getString("link", null) + "getUserFriends/?key=" + apidata.getString("key", null);
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", activity.userID);
            return jsonParser.makeHttpRequest(url_get_bio_friends, "POST", params);
        }

        @Override
        protected void onPostExecute(String result) {
            UserBioTabBar activity = activityReference.get();
            if (activity == null) { return; }

            // The HUD is hidden and the flag cleared before the reply is checked, so a failed
            // first load does not show the HUD again when retried.
            if (activity.friendsFirstInit) {
                activity.hideHUD();
                activity.friendsFirstInit = false;
            }

            // A non-empty reply is passed on as a JSONArray, or as null when it is not an array or
            // fails to parse, and the fragment's didFinishLoading receives either.
            if (result != null && result.length() > 0) {
                JSONArray json_get_bio_friends = null;
                Object json = null;
                try {
                    json = new JSONTokener(result).nextValue();
                    if (json instanceof JSONArray) {
                        json_get_bio_friends = new JSONArray(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                if (activity.currentFragmentFriends == null) {
                    activity.currentFragmentFriends = activity.adapter.getCurrentFragmentFriends();
                }
                activity.currentFragmentFriends.didFinishLoading(json_get_bio_friends);
            } else {
                // An empty reply shows the connection alert; its button dismisses it and calls
                // tryGetBioFriends again on the same activity.
                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                alert.showDialog(activity, activity.getAlertText("title"), activity.getAlertText("content"), activity.getAlertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        activity.tryGetBioFriends();
                    }
                });
            }
        }
    }

    /**
     * The HUD shows only while friendsFirstInit is true. When no network is reported the HUD is
     * hidden at once and the retry alert shown; the flag stays true, so a later retry shows the
     * HUD again.
     */
    public void tryGetBioFriends() {
        if (friendsFirstInit) {
            this.showHUD();
        }

        if (MibeniaUtils.isNetworkAvailable(this)) {
            GetBioFriends getBioFriends = new GetBioFriends(this);
            getBioFriends.execute();
        } else {
            if (friendsFirstInit) { this.hideHUD(); }
            final MibeniaAlertView alert = new MibeniaAlertView(this);
            alert.showDialog(this, this.getAlertText("title"), this.getAlertText("content"), this.getAlertText("button"));
            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dialog.dismiss();
                    UserBioTabBar.this.tryGetBioFriends();
                }
            });
        }
    }

    /**
     * Fetches one page of the viewed user's activity, using the same flow as GetBioFriends with an
     * added limit of 20 and the page number from currentPageActivity.
     */
    private static class GetBioActivity extends AsyncTask<String, String, String> {

        private WeakReference<UserBioTabBar> activityReference;

        GetBioActivity(UserBioTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            UserBioTabBar activity = activityReference.get();
            if (activity == null) { return null; }

            JSONParser jsonParser = new JSONParser();
            SharedPreferences apidata = activity.getSharedPreferences(API_DATA, Context.MODE_PRIVATE);
            String url_get_bio_activity = apidata.getString("link", null) + "getUserActivity/?key=" + apidata.getString("key", null);
            HashMap<String, String> params = new HashMap<>();
            params.put("limit", "20");
            // The page number is read on the background thread when the task runs, not when it is
            // created.
            params.put("page", String.valueOf(activity.currentPageActivity));
            params.put("user_id", activity.userID);
            return jsonParser.makeHttpRequest(url_get_bio_activity, "POST", params);
        }

        /**
         * The reply must be a JSON array; anything else reaches the activity fragment as null.
         */
        @SuppressWarnings("ConstantConditions")
        @Override
        protected void onPostExecute(String result) {
            UserBioTabBar activity = activityReference.get();
            if (activity == null) { return; }

            if (activity.activityFirstInit) {
                activity.hideHUD();
                activity.activityFirstInit = false;
            }

            if (result != null && result.length() > 0) {
                JSONArray json_get_bio_activity = null;
                Object json = null;
                try {
                    json = new JSONTokener(result).nextValue();
                    if (json instanceof JSONArray) {
                        json_get_bio_activity = new JSONArray(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (activity.currentFragmentActivity == null) {
                    activity.currentFragmentActivity = activity.adapter.getCurrentFragmentActivity();
                }
                activity.currentFragmentActivity.didFinishLoading(json_get_bio_activity);
            } else {
                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                alert.showDialog(activity, activity.getAlertText("title"), activity.getAlertText("content"), activity.getAlertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        activity.tryGetBioActivity();
                    }
                });
            }
        }
    }

    /**
     * Same shape as tryGetBioFriends, with activityFirstInit deciding whether the HUD is shown and
     * hidden.
     */
    public void tryGetBioActivity() {
        if (activityFirstInit) {
            this.showHUD();
        }

        if (MibeniaUtils.isNetworkAvailable(this)) {
            GetBioActivity getBioActivity = new GetBioActivity(this);
            getBioActivity.execute();
        } else {
            if (activityFirstInit) { this.hideHUD(); }
            final MibeniaAlertView alert = new MibeniaAlertView(this);
            alert.showDialog(this, this.getAlertText("title"), this.getAlertText("content"), this.getAlertText("button"));
            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dialog.dismiss();
                    UserBioTabBar.this.tryGetBioActivity();
                }
            });
        }
    }

    /**
     * Fetches one page of the viewed user's holidays with a limit of 20 and the page from
     * currentPageHolidays, handled like GetBioActivity.
     */
    private static class GetBioHolidays extends AsyncTask<String, String, String> {

        private WeakReference<UserBioTabBar> activityReference;
        GetBioHolidays(UserBioTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            UserBioTabBar activity = activityReference.get();
            if (activity == null) { return null; }

            JSONParser jsonParser = new JSONParser();
            SharedPreferences apidata = activity.getSharedPreferences(API_DATA, Context.MODE_PRIVATE);
            String url_get_bio_holidays = apidata.getString("link", null) + "getUserHolidays/?key=" + apidata.getString("key", null);
            HashMap<String, String> params = new HashMap<>();
            params.put("limit", "20");
            params.put("page", String.valueOf(activity.currentPageHolidays));
            params.put("user_id", activity.userID);
            return jsonParser.makeHttpRequest(url_get_bio_holidays, "POST", params);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        protected void onPostExecute(String result) {
            UserBioTabBar activity = activityReference.get();
            if (activity == null) { return; }

            // As in the other fetches, the first-load flag is cleared here whatever the reply, so
            // setSelectedItem stops starting this fetch after the first reply.
            if (activity.holidaysFirstInit) {
                activity.hideHUD();
                activity.holidaysFirstInit = false;
            }

            if (result != null && result.length() > 0) {
                JSONArray json_get_bio_holidays = null;
                Object json = null;
                try {
                    json = new JSONTokener(result).nextValue();
                    if (json instanceof JSONArray) {
                        json_get_bio_holidays = new JSONArray(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                if (activity.currentFragmentHolidays == null) {
                    activity.currentFragmentHolidays = activity.adapter.getCurrentFragmentHolidays();
                }
                activity.currentFragmentHolidays.didFinishLoading(json_get_bio_holidays);
            } else {
                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                alert.showDialog(activity, activity.getAlertText("title"), activity.getAlertText("content"), activity.getAlertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        activity.tryGetBioHolidays();
                    }
                });
            }
        }
    }

    /**
     * Same shape as tryGetBioFriends, with holidaysFirstInit deciding whether the HUD is shown and
     * hidden.
     */
    public void tryGetBioHolidays() {
        if (holidaysFirstInit) {
            this.showHUD();
        }

        if (MibeniaUtils.isNetworkAvailable(this)) {
            GetBioHolidays getBioHolidays = new GetBioHolidays(this);
            getBioHolidays.execute();
        } else {
            if (holidaysFirstInit) { this.hideHUD(); }
            final MibeniaAlertView alert = new MibeniaAlertView(this);
            alert.showDialog(this, this.getAlertText("title"), this.getAlertText("content"), this.getAlertText("button"));
            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dialog.dismiss();
                    UserBioTabBar.this.tryGetBioHolidays();
                }
            });
        }
    }

    /**
     * Fetches one page of the viewed user's gallery with a limit of 20 and the page from
     * currentPagePhotos.
     */
    private static class GetBioPhotos extends AsyncTask<String, String, String> {
        private WeakReference<UserBioTabBar> activityReference;

        GetBioPhotos(UserBioTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            UserBioTabBar activity = activityReference.get();
            if (activity == null) { return null; }

            JSONParser jsonParser = new JSONParser();

            // Building Parameters
            SharedPreferences apidata = activity.getSharedPreferences(API_DATA, Context.MODE_PRIVATE);
            String url_get_bio_photos = apidata.getString("link", null) + "getUserGallery/?key=" + apidata.getString("key", null);
            HashMap<String, String> params = new HashMap<>();
            params.put("limit", "20");
            params.put("page", String.valueOf(activity.currentPagePhotos));
            params.put("user_id", activity.userID);
            return jsonParser.makeHttpRequest(url_get_bio_photos, "POST", params);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        protected void onPostExecute(String result) {
            UserBioTabBar activity = activityReference.get();
            if (activity == null) { return; }

            if (activity.photosFirstInit) {
                activity.hideHUD();
                activity.photosFirstInit = false;
            }

            if (result != null && result.length() > 0) {
                JSONObject json_get_bio_photos = null;
                Object json = null;
                try {
                    json = new JSONTokener(result).nextValue();
                    // Unlike the friends, activity and holidays replies, the gallery reply is
                    // expected to be a JSON object, and an array here reaches the fragment as
                    // null.
                    if (json instanceof JSONObject) {
                        json_get_bio_photos = new JSONObject(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (activity.currentFragmentPhotos == null) {
                    activity.currentFragmentPhotos = activity.adapter.getCurrentFragmentPhotos();
                }
                activity.currentFragmentPhotos.didFinishLoading(json_get_bio_photos);
            } else {
                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                alert.showDialog(activity, activity.getAlertText("title"), activity.getAlertText("content"), activity.getAlertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        activity.tryGetBioPhotos();
                    }
                });
            }
        }
    }

    /**
     * Same shape as tryGetBioFriends, with photosFirstInit deciding whether the HUD is shown and
     * hidden.
     */
    public void tryGetBioPhotos() {
        if (photosFirstInit) {
            this.showHUD();
        }

        if (MibeniaUtils.isNetworkAvailable(this)) {
            GetBioPhotos getBioPhotos = new GetBioPhotos(this);
            getBioPhotos.execute();
        } else {
            if (photosFirstInit) { this.hideHUD(); }
            final MibeniaAlertView alert = new MibeniaAlertView(this);
            alert.showDialog(this, this.getAlertText("title"), this.getAlertText("content"), this.getAlertText("button"));
            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dialog.dismiss();
                    UserBioTabBar.this.tryGetBioPhotos();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Runs after each invalidateOptionsMenu, including the one in onResume. When a photo URL is
     * stored, Picasso loads it and the action_name item's icon is replaced with the bitmap; a
     * failed load or a missing URL leaves the icon from the menu resource.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem settingsItem = menu.findItem(R.id.action_name);

        SharedPreferences pref = getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
        String url = pref.getString("photo", null);
        if (url != null) {
            Picasso.get().load(url).into(photoTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
                    settingsItem.setIcon(d);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * action_name opens MyAccount above this screen. android.R.id.home comes from the toolbar's
     * back icon and finishes this screen with the slide-out animation, matching onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_name:
                Intent whatGoTo = new Intent(this, MyAccount.class);
                startActivity(whatGoTo);
                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                return true;
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The transition is overridden after the default back handling, so this screen slides out over
     * the previous one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_out);
    }

    /**
     * Nothing is shown while the activity is finishing. Each call creates a new HUD and overwrites
     * the reference, so two calls before a hide leave only the second one reachable.
     */
    public void showHUD() {
        if (!this.isFinishing()) {
            hud = new MibeniaHUD();
            hud.showDialog(this);
        }
    }

    /**
     * Relies on showHUD having created hud at least once; it dismisses only when the dialog is
     * currently showing, so extra calls are harmless.
     */
    public void hideHUD() {
        if (hud.dialog.isShowing()) {
            hud.dialog.dismiss();
        }
    }

    /**
     * Fetches the viewed user's profile on behalf of the session user; the reply is handled like
     * the other fetches but must be a JSON object.
     */
    private static class GetBioProfile extends AsyncTask<String, String, String> {
        private WeakReference<UserBioTabBar> activityReference;

        GetBioProfile(UserBioTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            UserBioTabBar activity = activityReference.get();
            if (activity == null) { return null; }

            JSONParser jsonParser = new JSONParser();
            SharedPreferences apidata = activity.getSharedPreferences(API_DATA, Context.MODE_PRIVATE);
            String url_get_bio_profile = apidata.getString("link", null) + "getUserProfile/?key=" + apidata.getString("key", null);

            SharedPreferences pref = activity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
            String user_id_session = pref.getString("user_id", null);

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id_session);
            params.put("user_profile_id", activity.userID);

            return jsonParser.makeHttpRequest(url_get_bio_profile, "POST", params);
        }

        @SuppressWarnings("unused")
        @Override
        protected void onPostExecute(String result) {
            UserBioTabBar activity = activityReference.get();
            if (activity == null) { return; }

            JSONObject json_get_bio_profile;
            // profileFirstInit is cleared on the first reply, so later calls to tryGetBioProfile
            // run without the HUD.
            if (activity.profileFirstInit) {
                activity.hideHUD();
                activity.profileFirstInit = false;
            }

            if (result != null && result.length() > 0) {
                json_get_bio_profile = null;
                Object json = null;
                try {
                    json = new JSONTokener(result).nextValue();
                    if (json instanceof JSONObject) {
                        json_get_bio_profile = new JSONObject(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (activity.currentFragmentProfile == null) {
                    activity.currentFragmentProfile = activity.adapter.getCurrentFragmentProfile();
                }
                activity.currentFragmentProfile.didFinishLoading(json_get_bio_profile);
            } else {
                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                alert.showDialog(activity, activity.getAlertText("title"), activity.getAlertText("content"), activity.getAlertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        activity.tryGetBioProfile();
                    }
                });
            }
        }
    }

    /**
     * Called once from createBottomBar at startup and again from the retry alerts; the HUD appears
     * only while profileFirstInit is true.
     */
    public void tryGetBioProfile() {
        if (profileFirstInit) {
            this.showHUD();
        }

        if (MibeniaUtils.isNetworkAvailable(this)) {
            GetBioProfile getBioProfile = new GetBioProfile(this);
            getBioProfile.execute();
        } else {
            if (profileFirstInit) { this.hideHUD(); }
            final MibeniaAlertView alert = new MibeniaAlertView(this);
            alert.showDialog(this, this.getAlertText("title"), this.getAlertText("content"), this.getAlertText("button"));
            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dialog.dismiss();
                    UserBioTabBar.this.tryGetBioProfile();
                }
            });
        }
    }

    /**
     * Each resume refreshes the action bar avatar through invalidateOptionsMenu and starts a
     * BadgeTask whose result arrives in onBadgeTaskComplete.
     */
    @Override
    public void onResume() {
        super.onResume();
        invalidateOptionsMenu();
        BadgeTask task = new BadgeTask(this);
        task.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Sends the logout request for the session user together with the device token from
     * SharedPrefManager.
     */
    private static class Logout extends AsyncTask<String, String, String> {

        private WeakReference<UserBioTabBar> activityReference;

        Logout(UserBioTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            final UserBioTabBar activity = activityReference.get();
            if (activity == null) { return null; }

            JSONParser jsonParser = new JSONParser();

            SharedPreferences apidata = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String url_logout = apidata.getString("link", null) + "logout/?key=" + apidata.getString("key", null);

            SharedPreferences pref = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = pref.getString("user_id", null);

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("udid", SharedPrefManager.getInstance(activity).getDeviceToken());

            return jsonParser.makeHttpRequest(url_logout, "POST", params);
        }

        @Override
        protected void onPostExecute(String result) {
            final UserBioTabBar activity = activityReference.get();
            if (activity == null) { return; }

            // The HUD shown by the confirmation dialog's Yes button is hidden before the reply is
            // checked.
            activity.hideHUD();
            if (result != null && result.length() > 0) {
                // Local sign-out waits for the drawer to close, using the same one-shot listener
                // and toggle as the drawer rows.
                activity.mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                    @Override
                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);
                        activity.mDrawerLayout.removeDrawerListener(this);

                        // Signs out of Facebook and, when HOOHSingleton holds a client, Google,
                        // then clears the mainDelegate preferences. The API and colors preferences
                        // are kept.
                        LoginManager.getInstance().logOut();
                        GoogleSignInClient mGoogleSignInClient = ((HOOHSingleton) activity.getApplicationContext()).getGoogleClient();
                        if (mGoogleSignInClient != null) {
                            mGoogleSignInClient.signOut();
                        }

                        SharedPreferences pref = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                        pref.edit().clear().apply();

                        Intent whatGoTo = new Intent(activity, LoginScreen.class);
                        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
                        // LoginScreen in this task instead of stacking a second one.
                        whatGoTo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(whatGoTo);
                        activity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                    }
                });
                if (activity.mDrawerLayout.isDrawerVisible(Gravity.START)) {
                    activity.mDrawerLayout.closeDrawer(Gravity.START);
                } else {
                    activity.mDrawerLayout.openDrawer(Gravity.START);
                }
            } else {
                // An empty reply shows the confirmation dialog again rather than an error alert.
                activity.tryLogout();
            }
        }
    }

    /**
     * Asks for confirmation with translated texts and English fallbacks. Yes shows the HUD and
     * runs Logout when a network is reported, or hides the HUD and shows this dialog again when
     * none is; No only dismisses.
     */
    public void tryLogout() {
        String logoutTitle = Localize.translate(this, "Menu", "HOOHMenu2", "menu_cell_logout");
        if (logoutTitle == null) {
            logoutTitle = "Logout";
        }

        String logoutQuestion = Localize.translate(this, "Menu", "HOOHMenu2", "menu_cell_logout_question");
        if (logoutQuestion == null) {
            logoutQuestion = "Are you sure?";
        }

        String logoutYes = Localize.translate(this, "alert", "alert_button_yes", null);
        if (logoutYes == null) {
            logoutYes = "Yes";
        }

        String logoutNo = Localize.translate(this, "alert", "alert_button_no", null);
        if (logoutNo == null) {
            logoutNo = "No";
        }

        AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                // set dialog icon
                .setIcon(null)
                // set dialog title
                .setTitle(logoutTitle)
                // set dialog message
                .setMessage(logoutQuestion)
                // positive button
                .setPositiveButton(logoutYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        UserBioTabBar.this.showHUD();
                        if (MibeniaUtils.isNetworkAvailable(UserBioTabBar.this)) {
                            Logout logout = new Logout(UserBioTabBar.this);
                            logout.execute();
                        } else {
                            UserBioTabBar.this.hideHUD();
                            tryLogout();
                        }
                    }
                })
                // negative button
                .setNegativeButton(logoutNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).show();
        // The buttons are looked up after show() because an AlertDialog creates them only when it
        // is shown.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(secondary_color);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(secondary_color);
    }

    /**
     * Missing channels default to 0 and alpha is fixed at 255. Example: stored values r=20, g=120,
     * b=200 give the opaque color 0xFF1478C8.
     */
    private void createPrimaryColor() {
        SharedPreferences pref = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        int redValuePrimary = pref.getInt("primary_r", 0);
        int greenValuePrimary = pref.getInt("primary_g", 0);
        int blueValuePrimary = pref.getInt("primary_b", 0);
        primary_color = Color.argb(255, redValuePrimary, greenValuePrimary, blueValuePrimary);
    }

    /**
     * Built the same way as the primary color, from the secondary_r, secondary_g and secondary_b
     * keys.
     */
    private void createSecondaryColor() {
        SharedPreferences pref = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        int redValueSecondary = pref.getInt("secondary_r", 0);
        int greenValueSecondary = pref.getInt("secondary_g", 0);
        int blueValueSecondary = pref.getInt("secondary_b", 0);
        secondary_color = Color.argb(255, redValueSecondary, greenValueSecondary, blueValueSecondary);
    }

    /**
     * All three alert strings are translated on every call and only the requested one is returned;
     * any type other than "title" or "content" returns the button text. Callers ask three times
     * per alert, so one alert makes nine translate calls.
     */
    public String getAlertText(String type) {
        String title, content, button;
        title = Localize.translate(this, "alert", "alert_title", null);
        if (title == null) {
            title = "ERROR";
        }
        content = Localize.translate(this, "alert", "alert_content", null);
        if (content == null) {
            content = "Check your internet connection";
        }
        button = Localize.translate(this, "alert", "alert_button_ok", null);
        if (button == null) {
            button = "Ok";
        }
        if (type.equals("title")) {
            return title;
        } else if (type.equals("content")) {
            return content;
        } else {
            return button;
        }
    }

}
