/*
 * Hosts one resort's screens: a toolbar, a side drawer menu and a bottom bar driving a pager of
 * tab fragments, set up from the launch extras and the "colors", "mainDelegate" and "API"
 * preference files. onCreate builds the colours, the bar, the toolbar and the drawer in that
 * order, and setSelectedItem switches pages, titles and first loads. Each network call is a static
 * AsyncTask that holds the activity weakly. It sends to the stored link and key, parses the reply
 * in onPostExecute and hands it to a cached fragment field, which is fetched again from the page
 * adapter when null. Per-tab FirstInit flags and page counters decide when the HUD shows and when
 * a tab loads for the first time.
 */
package me.mibenia.destinationservices.UserTabBar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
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

import me.mibenia.destinationservices.ChatViews.NewChatAdapter;
import me.mibenia.destinationservices.ChatViews.NewChatItem;
import me.mibenia.destinationservices.CustomCells.WeatherActivityCell;
import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.FWLAlert.MibeniaCustomCounter;
import me.mibenia.destinationservices.FWLAlert.MibeniaHUD;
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
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.GroupChat;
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
import me.mibenia.destinationservices.Travellers.TravelersPhotosAdapter;
import me.mibenia.destinationservices.UserTabBar.Adapter.UserTabBarPageAdapter;
import me.mibenia.destinationservices.Viewers.BrowserView;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;

public class UserTabBar extends ActivityManagePermission implements BadgeTaskCompleted {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. That method
     * also matches the literal codes 1, 3, 4, 5, 6 and 10, so any new code here must not reuse
     * those numbers.
     */
    public final int REQUEST_FETCH_PHOTO_GALLERY_ADD = 100;
    public final int REQUEST_FETCH_PHOTO_CAMERA_ADD = 200;
    public final int REQUEST_CHECK_FOR_LEAVE_GROUP = 300;

    /**
     * Read from the isTablet boolean resource in onCreate. It decides whether the phone
     * orientation lock applies, whether the drawer is pinned beside the content, whether drawer
     * row 0 takes the action bar height, and whether traveler photo requests ask for 8 items or 6.
     */
    public boolean isTablet = false;

    /**
     * resortID is sent as resort_id by most requests below and also appears in the events and
     * places URLs. It is set only from the launch extras, so every tab of one activity instance
     * works on the same resort.
     */
    String resortPhoto,resortID;
    String chatroomID;
    String resortName;
    String resortCountry;
    private MibeniaHUD hud;
    public Typeface SLEEKB;
    public Typeface SLEEKL;
    /**
     * shareHolidayID is filled only in the holiday branch of onCreate, from the holiday_id extra,
     * and is passed on by showCounter. It stays null when the launch carried country_name.
     */
    public String shareHolidayID,transfer_section_link,transfer_section_name,emergency_section_link,emergency_section_name;

    public AHBottomNavigation bottomNavigation;
    private AHBottomNavigationViewPager viewPager;
    private UserTabBarPageAdapter adapter;
    public ImageView overlay;

    /**
     * Cached fragment references. Each may be null until the page adapter has created that page,
     * so the code reads it through the adapter getter again whenever it finds null.
     * setSelectedItem also overwrites these fields on every real tab switch.
     */
    public UserTabBarHome currentFragmentHome;
    public UserTabBarActivity currentFragmentActivity;
    public UserTabBarWho currentFragmentWho;
    public UserTabBarChat currentFragmentChat;
    public UserTabBarMore currentFragmentMore;
    public UserTabBarTrips currentFragmentTrips;
    public UserTabBarEvents currentFragmentEvents;
    public UserCorePlacesCategories currentFragmentPlaces;
    public UserTabBarOffers currentFragmentOffers;
    public UserTabBarTransfers currentFragmentTransfers;
    /**
     * Taken from the holiday_from extra in the holiday branch of onCreate. showCounter appends "
     * 00:00:00" to it. If the launch had country_name, it stays null and the counter receives the
     * text "null 00:00:00".
     */
    public String fromDate;
    /**
     * Name of the preference file that holds "link" (the API base) and "key". Every request URL is
     * built as link + endpoint + "?key=" + key. A missing entry turns into the text "null" inside
     * the URL, because the concatenation prints null references.
     */
    private static final String API_DATA = "API";

    TextView navigationTitle,navigationSubtitle;
    /**
     * Read by onCreateOptionsMenu to show or hide the profile item. It only takes effect after
     * invalidateOptionsMenu, which setNavigationTitle and the More branch of setSelectedItem call
     * right after changing it.
     */
    private boolean showRightItem = true;
    /**
     * Kept in a field rather than as a local because Picasso holds Target instances only weakly. A
     * local target could be collected before the avatar bitmap arrives, and then the menu icon
     * would never update.
     */
    private Target photoTarget;
    Toolbar toolbar;
    /**
     * Opaque colours built from the "colors" preferences at the start of onCreate. The window
     * bars, toolbar, bottom bar, chevron tint and logout dialog buttons read them afterwards, so
     * both create*Color calls must run before any of that setup.
     */
    public int primary_color,secondary_color;
    /**
     * Zero equals Context.MODE_PRIVATE, so every preference file opened with it is private to the
     * app.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;
    private static final String FWL_COLORS = "colors";

    ShareDialog shareDialog;
    CallbackManager callbackManager;
    /**
     * Set to true only when the launch extras lack country_name. In that case resortCountry stays
     * null and the home title shows no subtitle.
     */
    public boolean fromHoliday = false;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;

    /**
     * The order of steps matters here. The colours must exist before the window and toolbar use
     * them. createBottomBar must run before the first setNavigationTitle, because that method
     * reads viewPager. mDrawerList and mDrawerLayout must be found before addDrawerItems and
     * setupTabletDrawer use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_tab_bar);

        // SET COLOURS
        createPrimaryColor();
        createSecondaryColor();

        // setStatusBarColor and setNavigationBarColor only take effect when
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and the translucent status flag is cleared, so
        // the flags are changed before the colours are applied. Enter and exit transitions are
        // cleared so that the overridePendingTransition animations used throughout are the only
        // ones played.
        Window window = this.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(primary_color);
            window.setEnterTransition(null);
            window.setExitTransition(null);
        }

        // Phones are locked to portrait, except on API level 26 exactly, where the orientation is
        // left unspecified. Tablets are not locked at all, which is why setupTabletDrawer and
        // onConfigurationChanged must handle both orientations.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // SHARING
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        // CREATE FONTS
        SLEEKL = Typeface.createFromAsset(getAssets(),   "fonts/weblysleekuisl.ttf");
        SLEEKB = Typeface.createFromAsset(getAssets(),   "fonts/weblysleekuisb.ttf");

        // The presence of a country_name extra chooses between the two kinds of launch. With it,
        // the country becomes the home subtitle. Without it, the holiday extras are read and
        // resortCountry stays null. Both branches need resort_name, because onCreate and
        // setSelectedItem call toUpperCase on resortName.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            chatroomID = b.getString("chatroom_id");
            resortPhoto = b.getString("resort_photo");

            if (b.getString("country_name") != null) {
                resortID = b.getString("resort_id");
                resortName = b.getString("resort_name");
                resortCountry = b.getString("country_name");
            } else {
                fromHoliday = true;
                resortID = b.getString("resort_id");
                resortName = b.getString("resort_name");
                fromDate = b.getString("holiday_from");
                shareHolidayID = b.getString("holiday_id");
            }
        }

        // Builds the bar and the pager, and starts the resort and weather requests. It runs before
        // the toolbar is found; that works only because the bar's tab listener, which touches the
        // toolbar, can fire only after onCreate returns.
        createBottomBar();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        navigationTitle = toolbar.findViewById(R.id.toolbar_title);
        navigationTitle.setTypeface(SLEEKL);
        navigationTitle.setTextSize(16);

        navigationSubtitle = toolbar.findViewById(R.id.toolbar_subtitle);
        navigationSubtitle.setTypeface(SLEEKB);
        navigationSubtitle.setAlpha(0.6f);
        navigationSubtitle.setTextSize(12);

        // setNavigationTitle reads viewPager.getCurrentItem(), which is 0 here. With a non-empty
        // country, the subtitle therefore comes out as resortCountry. In a holiday launch
        // resortCountry is null, so the subtitle is hidden.
        setNavigationTitle(resortName.toUpperCase(),resortCountry,true, R.drawable.gobackicon);

        toolbar.setNavigationIcon(R.drawable.gobackicon);

        toolbar.setBackgroundColor(primary_color);

        mDrawerList = findViewById(R.id.navList);
        mDrawerLayout = findViewById(R.id.activity_user_tab_bar);

        // SHADOW //

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        mDrawerLayout.requestDisallowInterceptTouchEvent(false);

        // addDrawerItems fills and wires the list. setupTabletDrawer then sizes it, and on a
        // tablet in landscape may open it straight away.
        addDrawerItems();
        setupTabletDrawer();

    }

    /**
     * Does nothing on phones. On tablets, landscape pins the drawer: its width is 30% of the
     * screen width, the content gets the same start margin, the scrim is clear and the drawer is
     * opened. Portrait dims the content and closes the drawer. Example: on an 800x1280 tablet,
     * landscape gives 30 * 1280 / 100 = 384px of drawer and 384px of margin.
     */
    private void setupTabletDrawer() {

        if (!isTablet) { return; }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        RelativeLayout masterLayout = (RelativeLayout) findViewById(R.id.masterLayout);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // Layout masterlayout

            int width = (30 * displayMetrics.widthPixels / 100);
            // The drawer's layout params must be DrawerLayout.LayoutParams and the master layout's
            // must be CoordinatorLayout.LayoutParams, or these casts throw. The layout file has to
            // keep that nesting.
            DrawerLayout.LayoutParams paramsList = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            paramsList.width = width;
            mDrawerList.setLayoutParams(paramsList);

            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) masterLayout.getLayoutParams();
            params.setMarginStart(width);
            masterLayout.setLayoutParams(params);

            mDrawerLayout.setScrimColor(Color.TRANSPARENT); // clears the background

            if (!mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.openDrawer(Gravity.START);
            }

        } else {

            // Layout masterlayout

            int width = (30 * displayMetrics.heightPixels / 100);
            // In portrait the width is taken from heightPixels. On the 800x1280 example that is
            // again 384px, so the drawer keeps the same width when the tablet turns, while the
            // content margin drops to 0 and the drawer slides over the content.
            DrawerLayout.LayoutParams paramsList = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            paramsList.width = width;
            mDrawerList.setLayoutParams(paramsList);

            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) masterLayout.getLayoutParams();
            params.setMarginStart(0);
            masterLayout.setLayoutParams(params);

            // setScrimColor takes an ARGB int. This value is black with alpha 0x99, so the content
            // is dimmed while the drawer overlaps it. Landscape uses a transparent scrim instead,
            // because the drawer sits beside the content there.
            mDrawerLayout.setScrimColor(0x99000000); // sets the background
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
            }
        }
    }

    /**
     * Builds the drawer list and its click routing. The positions in the switch must follow the
     * order of MibeniaUtils.menuButtonTitles. has_holiday is read once here, so the My Holidays row
     * uses the value from when the list was built.
     */
    private void addDrawerItems() {

        // Read once when the list is built. Case 4 captures this local, so a change to has_holiday
        // shows only after the list is built again.
        SharedPreferences settings = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
        boolean has_holiday = settings.getBoolean("has_holiday", false);

        /** MENU BUTTONS AND IMAGES SETUP */
        DrawerMenuAdapter drawerAdapter = new DrawerMenuAdapter(this, MibeniaUtils.menuButtonTitles(this), MibeniaUtils.menuImagesID(), MibeniaUtils.notificationsArray()) {
            // Rebuilds each row through the adapter's own getView, then changes only the layout
            // height of row 0 on tablets. That keeps the header row level with the toolbar when
            // the drawer is pinned beside the content.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                // On tablets the header row takes the action bar height
                if (isTablet && position == 0) {
                    v.requestLayout();
                    ViewGroup.LayoutParams params = v.getLayoutParams();
                    params.height = getActionBarHeight();
                    v.setLayoutParams(params);
                }

                return v;
            }
        };
        // The adapter receives three parallel lists: titles, image ids and notification texts.
        // onBadgeTaskComplete later writes into the same notification list, by indexes 3 to 11,
        // and calls notifyDataSetChanged on this adapter.
        mDrawerList.setAdapter(drawerAdapter);

        // Most rows follow one pattern. A one-shot SimpleDrawerListener is added, which removes
        // itself in onDrawerClosed and only then starts the target screen, and the drawer is
        // toggled. Navigation therefore waits for a close to finish. If the drawer was shut, it
        // opens first and the action runs on the user's next close. Several clicks before a close
        // stack several listeners, and all of them fire on that close.
        mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A click on the back arrow inside a row only toggles the drawer, and the
                // position switch below still runs for that same click.
                long view_id = view.getId();
                // view here is the row view that the ListView passes, so this matches only when a
                // row's own root carries that id. Toggling the drawer does not return, so the
                // position switch below still handles the same click.
                if (view_id == R.id.menuBackButton) {
                    if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                        mDrawerLayout.closeDrawer(Gravity.START);
                    }
                    else
                        {
                        mDrawerLayout.openDrawer(Gravity.START);
                        }

                }

                // Row 0 opens MyAccount only when the clicked view's id is menuAvatar. It uses the
                // same close-then-navigate listener as the switch below and keeps this activity on
                // the back stack.
                if ((position == 0) && (view_id == R.id.menuAvatar)) {

                    // The listener removes itself before starting MyAccount, so the next drawer
                    // close does not open the account screen again.
                    mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                        @Override
                        public void onDrawerClosed(View drawerView) {
                            super.onDrawerClosed(drawerView);
                            mDrawerLayout.removeDrawerListener(this);
                            Intent myIntent = new Intent(UserTabBar.this, MyAccount.class);
                            startActivity(myIntent);
                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                    });
                    if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                        mDrawerLayout.closeDrawer(Gravity.START);
                    }
                    else {
                        mDrawerLayout.openDrawer(Gravity.START);
                    }
                }

                // DRAWER BUTTON ACTIONS
                switch (position) {

                    // Some cases call finish() before starting their target: 3, 4 with a holiday,
                    // 6, 7, 8, 9 and 11. Those replace this screen in the back stack. The others
                    // leave it under the new screen, so pressing back from the target returns
                    // here.
                    case 2: // MANAGE YOUR BUSINESS

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String manage_business = Localize.translate(UserTabBar.this, "Menu", "HOOHMenu2", "menu_manage_business");
                                // Localize.translate returns null when no text exists for the key,
                                // so each drawer action falls back to a fixed English label. The
                                // label is upper-cased before it reaches the browser title.
                                if (manage_business == null) { manage_business = "MANAGE YOUR BUSINESS"; }
                                Intent manageBusiness = new Intent(UserTabBar.this, BrowserView.class);
                                SharedPreferences settings = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                manageBusiness.putExtra("url", settings.getString("vendor_link", null));
                                manageBusiness.putExtra("title", manage_business.toUpperCase());
                                String firstname = settings.getString("first_name", null);
                                String lastname = settings.getString("last_name", null);
                                // The subtitle joins the two stored names with a space. If either
                                // preference is absent, Java string concatenation inserts the text
                                // "null" for it, for example "Anna null".
                                manageBusiness.putExtra("subtitle", firstname + " " + lastname);
                                startActivity(manageBusiness);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        }
                        else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;

                    case 3: // EXPLORE RESORTS

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent myIntent = new Intent(UserTabBar.this, HomeView.class);
                                startActivity(myIntent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        }
                        else {
                        mDrawerLayout.openDrawer(Gravity.START);
                         }
                        break;

                    case 4: // MY HOLIDAYS/CHECK IN

                        // Uses the has_holiday value captured when the list was built. With a
                        // holiday this finishes the screen and opens MyHolidays. Without one it
                        // opens CheckInView on top and keeps this screen.
                        if (has_holiday) {

                            mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                                @Override
                                public void onDrawerClosed(View drawerView) {
                                    super.onDrawerClosed(drawerView);
                                    mDrawerLayout.removeDrawerListener(this);
                                    finish();
                                    Intent myIntent = new Intent(UserTabBar.this, MyHolidays.class);
                                    startActivity(myIntent);
                                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                                }
                            });
                            if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                                mDrawerLayout.closeDrawer(Gravity.START);
                            }
                            else {
                                mDrawerLayout.openDrawer(Gravity.START);
                            }
                        } else {

                            mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                                @Override
                                public void onDrawerClosed(View drawerView) {
                                    super.onDrawerClosed(drawerView);
                                    mDrawerLayout.removeDrawerListener(this);
                                    Intent myIntent = new Intent(UserTabBar.this, CheckInView.class);
                                    startActivity(myIntent);
                                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                                }
                            });
                            if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                                mDrawerLayout.closeDrawer(Gravity.START);
                            }
                            else {
                                mDrawerLayout.openDrawer(Gravity.START);
                            }
                        }
                        break;

                    case 5: // MY BOOKINGS

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String my_bookings = Localize.translate(UserTabBar.this, "Menu", "HOOHMenu2", "menu_cell_my_bookings");
                                if (my_bookings == null) { my_bookings = "My Bookings"; }
                                Intent myBookings = new Intent(UserTabBar.this, BrowserView.class);
                                SharedPreferences settings = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                myBookings.putExtra("url", settings.getString("bookings_url", null));
                                myBookings.putExtra("title", my_bookings.toUpperCase());
                                String firstname = settings.getString("first_name", null);
                                String lastname = settings.getString("last_name", null);
                                myBookings.putExtra("subtitle", firstname + " " + lastname);
                                startActivity(myBookings);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        }
                        else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;


                    case 6: // MY PHOTOS

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent myIntent = new Intent(UserTabBar.this, MyPhotosTabBar.class);
                                startActivity(myIntent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        }
                        else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;

                    case 7: // MY OFFERS

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent myIntent = new Intent(UserTabBar.this, MyOffers.class);
                                startActivity(myIntent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        }
                        else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;

                    case 8: // GLOBAL CHAT

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent myIntent = new Intent(UserTabBar.this, ChatTabBar.class);
                                startActivity(myIntent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        }
                        else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;

                    case 9: // GROUPS

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent myIntent = new Intent(UserTabBar.this, GroupsTabBar.class);
                                startActivity(myIntent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        }
                        else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;

                    case 10: // MY ACCOUNT

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                Intent intent = new Intent(UserTabBar.this, MyAccount.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                     if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        }
                        else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;

                    case 11: // NOTIFICATION CENTER

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent myIntent = new Intent(UserTabBar.this, NotificationCenter.class);
                                startActivity(myIntent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        }
                        else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;

                    case 12: // OPERATORS

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                Intent myIntent = new Intent(UserTabBar.this, Operators.class);
                                myIntent.putExtra("from_menu", true);
                                // from_guest is the inverse of MibeniaUtils.isRegistered.
                                // forward_type is decided at close time from
                                // MibeniaUtils.hasHoliday, so this row reads the current state,
                                // unlike case 4, which uses the has_holiday local.
                                myIntent.putExtra("from_guest", !MibeniaUtils.isRegistered(UserTabBar.this));
                                String forward_type = MibeniaUtils.hasHoliday(UserTabBar.this) ? "userHoliday" : "user";
                                myIntent.putExtra("forward_type", forward_type);
                                startActivity(myIntent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        }
                        else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;

                    case 13: // LANGUAGE

                        // Language opens at once, without the close-then-navigate listener, and
                        // the drawer state is left as it was.
                        Intent language = new Intent(UserTabBar.this, Language.class);
                        language.putExtra("from_menu", true);
                        startActivity(language);
                        overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        break;

                    case 14: // SUPPORT

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String support = Localize.translate(UserTabBar.this, "Menu", "HOOHMenu2", "menu_cell_support");
                                if (support == null) { support = "Support"; }
                                Intent myIntent = new Intent(UserTabBar.this, BrowserView.class);
                                SharedPreferences settings = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                String url = settings.getString("support_url", null);
                                // Without a stored support_url the listener has already removed
                                // itself, so it just returns and nothing opens. The same rule
                                // applies to terms_url in case 15.
                                if (url == null) { return; }
                                myIntent.putExtra("url", url);
                                myIntent.putExtra("title", support.toUpperCase());
                                myIntent.putExtra("subtitle", "");
                                startActivity(myIntent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        }
                        else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;

                    case 15: // TERMS OF USE

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String tos = Localize.translate(UserTabBar.this, "Menu", "HOOHMenu2", "menu_cell_tos");
                                if (tos == null) { tos = "Terms of use & Privacy Policy"; }
                                Intent myIntent = new Intent(UserTabBar.this, BrowserView.class);
                                SharedPreferences settings = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                String url = settings.getString("terms_url", null);
                                if (url == null) { return; }
                                myIntent.putExtra("url", url);
                                myIntent.putExtra("title", tos.toUpperCase());
                                myIntent.putExtra("subtitle", "");
                                startActivity(myIntent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        }
                        else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;

                    case 16: // LOGOUT

                        // Only shows the confirmation dialog. The drawer toggling, sign-out and
                        // preference clearing follow later, in Logout.onPostExecute, once the
                        // server has answered.
                        tryLogout();
                        break;

                    // Opens the same vendor_link as case 2 and differs only in the title text and
                    // its fallback.
                    case 17: // PROMOTE YOUR BUSINESS

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String promote_business = Localize.translate(UserTabBar.this, "Menu", "HOOHMenu2", "menu_promote_business");
                                if (promote_business == null) { promote_business = "Promote your business"; }
                                Intent promoteYourBusiness = new Intent(UserTabBar.this, BrowserView.class);
                                SharedPreferences settings = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                promoteYourBusiness.putExtra("url", settings.getString("vendor_link", null));
                                promoteYourBusiness.putExtra("title", promote_business.toUpperCase());
                                String firstname = settings.getString("first_name", null);
                                String lastname = settings.getString("last_name", null);
                                promoteYourBusiness.putExtra("subtitle", firstname + " " + lastname);
                                startActivity(promoteYourBusiness);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        }
                        else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Callback for the BadgeTask started in onResume. A non-empty string replaces the badges
     * stored in the application object. Null or empty input keeps the old value, but the menu is
     * still rebuilt from it. Each drawer slot from 3 to 11 gets its parsed count, or "" when
     * parseBadges returns null.
     */
    @Override
    public void onBadgeTaskComplete(String badges) {

        // The application object must be a HOOHSingleton, because the cast throws otherwise. It
        // keeps the badge string across activities, so later screens see the same counts.
        final HOOHSingleton appState = ((HOOHSingleton) getApplicationContext());

        // SET BADGES GLOBALLY
        if (badges != null && badges.length() > 0) {
            appState.setBadges(badges);
        }

        // The list or its adapter can still be missing when the callback arrives, so each level is
        // checked before the notification slots are written.
        if (mDrawerList != null) {
            DrawerMenuAdapter menuAdapter = (DrawerMenuAdapter) mDrawerList.getAdapter();
            if (menuAdapter != null) {
                ArrayList<String> notifications = menuAdapter.getNotificationsArray();
                if (notifications != null) {
                    // Slot n matches drawer position n in addDrawerItems, for example 3 is Explore
                    // Resorts and 8 is Global Chat. The notification list must have at least 12
                    // entries, or set(11, ...) throws IndexOutOfBoundsException. parseBadges runs
                    // twice per slot, once for the null test and once for the value.
                    notifications.set(3, MibeniaUtils.parseBadges(appState.getBadges(), "menu-resorts") != null ? MibeniaUtils.parseBadges(appState.getBadges(), "menu-resorts") : "");
                    notifications.set(4, MibeniaUtils.parseBadges(appState.getBadges(), "menu-my-holidays") != null ? MibeniaUtils.parseBadges(appState.getBadges(), "menu-my-holidays") : "");
                    notifications.set(5, MibeniaUtils.parseBadges(appState.getBadges(), "menu-my-trips") != null ? MibeniaUtils.parseBadges(appState.getBadges(), "menu-my-trips") : "");
                    notifications.set(6, MibeniaUtils.parseBadges(appState.getBadges(), "menu-my-photos") != null ? MibeniaUtils.parseBadges(appState.getBadges(), "menu-my-photos") : "");
                    notifications.set(7, MibeniaUtils.parseBadges(appState.getBadges(), "menu-offers-vouchers") != null ? MibeniaUtils.parseBadges(appState.getBadges(), "menu-offers-vouchers") : "");
                    notifications.set(8, MibeniaUtils.parseBadges(appState.getBadges(), "menu-live-chat") != null ? MibeniaUtils.parseBadges(appState.getBadges(), "menu-live-chat") : "");
                    notifications.set(9, MibeniaUtils.parseBadges(appState.getBadges(), "menu-groups") != null ? MibeniaUtils.parseBadges(appState.getBadges(), "menu-groups") : "");
                    notifications.set(10, MibeniaUtils.parseBadges(appState.getBadges(), "menu-my-account") != null ? MibeniaUtils.parseBadges(appState.getBadges(), "menu-my-account") : "");
                    notifications.set(11, MibeniaUtils.parseBadges(appState.getBadges(), "menu-notification-center") != null ? MibeniaUtils.parseBadges(appState.getBadges(), "menu-notification-center") : "");
                }
                // Redraws every row so the new counts appear without rebuilding the adapter.
                menuAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Repeats the drawer sizing of setupTabletDrawer for the new orientation. Unlike that method,
     * it has no isTablet check and does not close an open drawer in portrait. It then notifies the
     * home fragment's weather and traveler adapters so that their rows are bound again at the new
     * size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        RelativeLayout masterLayout = (RelativeLayout) findViewById(R.id.masterLayout);
        // Read after the change, so widthPixels and heightPixels already describe the new
        // orientation when the 30% widths are computed.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // Layout masterlayout

            int width = (30 * displayMetrics.widthPixels / 100);
            DrawerLayout.LayoutParams paramsList = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            paramsList.width = width;
            mDrawerList.setLayoutParams(paramsList);

            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) masterLayout.getLayoutParams();
            params.setMarginStart(width);
            masterLayout.setLayoutParams(params);

            mDrawerLayout.setScrimColor(Color.TRANSPARENT); // clears the background

            if (!mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.openDrawer(Gravity.START);
            }

        } else {

            // Layout masterlayout

            int width = (30 * displayMetrics.heightPixels / 100);
            DrawerLayout.LayoutParams paramsList = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            paramsList.width = width;
            mDrawerList.setLayoutParams(paramsList);

            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) masterLayout.getLayoutParams();
            params.setMarginStart(0);
            masterLayout.setLayoutParams(params);

            mDrawerLayout.setScrimColor(0x99000000); // sets the background
        }

        // Home Fragment
        if (currentFragmentHome != null) {
            // Each adapter is cast to its concrete class, so these recyclers must keep using
            // WeatherActivityCell and TravelersPhotosAdapter. A null recycler or adapter is
            // skipped.
            if (currentFragmentHome.recyclerWeather != null) {
                WeatherActivityCell adapter = (WeatherActivityCell) currentFragmentHome.recyclerWeather.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            if (currentFragmentHome.recyclerTravelers != null) {
                TravelersPhotosAdapter adapter = (TravelersPhotosAdapter) currentFragmentHome.recyclerTravelers.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Resolves the theme's actionBarSize to pixels and returns 0 when the theme does not define
     * it. The TypedArray is recycled before returning, because obtainStyledAttributes hands out
     * pooled arrays.
     */
    private int getActionBarHeight() {
        int height = 0;
        TypedArray styledAttributes = getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
        height = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        return height;
    }

    /**
     * Builds five bar items whose order gives tab positions 0 to 4, styles them, and connects tab
     * selection to setSelectedItem. It then attaches the pager adapter and starts the first home
     * requests. setSelectedItem also handles positions 5 to 9, but those have no bar item here, so
     * the bar's listener never sends them.
     */
    public void createBottomBar() { //bottom navigation bar

        bottomNavigation = findViewById(R.id.bottom_navigation);
        viewPager = findViewById(R.id.view_pager);

        // Runs after the view is attached, on a later pass of the main thread queue. The chevron
        // drawable, tinted with the secondary colour, becomes the notification background, so the
        // badge that addChevron places under a tab shows as that chevron.
        bottomNavigation.post(new Runnable() {
            @Override
            public void run() {

                bottomNavigation.setNotificationMarginLeft(5,5);
                Drawable drawable = ContextCompat.getDrawable(UserTabBar.this,R.drawable.bottombarchevron);
                if (drawable != null) {
                    DrawableCompat.setTint(drawable, secondary_color);
                    bottomNavigation.setNotificationBackground(drawable);
                }
            }
        });

        // Each tab title comes from the translation table, with a string resource as fallback. It
        // is then passed through the bottom_navigation format string before it becomes the item
        // label.
        String title0 = Localize.translate(this, "UserTabBar", "UserTabBar", "item0");
        if (title0 == null) title0 = getString(R.string.bottom_resort_text);

        String title1 = Localize.translate(this, "UserTabBar", "UserTabBar", "item1");
        if (title1 == null) title1 = getString(R.string.bottom_activity_text);

        String title2 = Localize.translate(this, "UserTabBar", "UserTabBar", "item2");
        if (title2 == null) title2 = getString(R.string.bottom_who_text);

        String title3 = Localize.translate(this, "UserTabBar", "UserTabBar", "item3");
        if (title3 == null) title3 = getString(R.string.bottom_resort_chat_text);

        String moreButton = Localize.translate(this, "UserTabBar", "UserTabBar", "moreButton");
        if (moreButton == null) moreButton = getString(R.string.bottom_more_text);

        AHBottomNavigationItem item = new AHBottomNavigationItem(getResources().getString(R.string.bottom_navigation, title0), getResources().getDrawable(R.drawable.bottominfoicon),0);
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(getResources().getString(R.string.bottom_navigation, title1), getResources().getDrawable(R.drawable.bottomresorticon),0);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(getResources().getString(R.string.bottom_navigation, title2), getResources().getDrawable(R.drawable.bottomwhoelseicon),0);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(getResources().getString(R.string.bottom_navigation, title3), getResources().getDrawable(R.drawable.bottomchaticon),0);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(getResources().getString(R.string.bottom_navigation, moreButton), getResources().getDrawable(R.drawable.bottommoreicon),0);

        bottomNavigationItems.add(item);
        bottomNavigationItems.add(item1);
        bottomNavigationItems.add(item2);
        bottomNavigationItems.add(item3);
        bottomNavigationItems.add(item4);

        // All five items are added in one call. Calling createBottomBar a second time would append
        // another five, because bottomNavigationItems is never cleared.
        bottomNavigation.addItems(bottomNavigationItems);

        Resources r = getApplicationContext().getResources();
        // The same dimension is used for the active and the inactive size, so labels do not change
        // size when a tab is selected. ALWAYS_SHOW keeps all five labels visible.
        float px = r.getDimension(R.dimen.bottom_navigation_text_size_active);
        bottomNavigation.setTitleTypeface(SLEEKB);
        bottomNavigation.setTitleTextSize(px, px);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        // Change colors
        bottomNavigation.setBehaviorTranslationEnabled(false);
        // Translation on scroll is turned off, so the bar stays fixed. Both background setters use
        // the primary colour, so the flat bar matches the toolbar.
        bottomNavigation.setDefaultBackgroundColor(primary_color);
        bottomNavigation.setBackgroundColor(primary_color); // normal flat design
        bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        // The selected tab is opaque white. Inactive tabs use white with alpha 0x60, which leaves
        // them partly see-through against the primary colour.
        bottomNavigation.setInactiveColor(Color.parseColor("#60FFFFFF"));

        bottomNavigation.setUseElevation(false);

        bottomNavigation.setColored(false);
        bottomNavigation.setForceTint(false);

        // Always returns true, so the bar accepts every selection. A tap on the tab that is
        // already selected arrives with wasSelected true, which makes setSelectedItem refresh that
        // page instead of switching.
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {

                setSelectedItem(position,wasSelected);

                return true;
            }
        });

        // Viewpager setup
        viewPager.setOffscreenPageLimit(9);
        // The offscreen limit set just above, 9, keeps up to nine pages on each side alive. With
        // pages 0 to 9 in use, every page stays attached once created, so the cached fragment
        // fields do not point at destroyed fragments while the user switches tabs.
        adapter = new UserTabBarPageAdapter(getSupportFragmentManager()); //pageadapter

        viewPager.setAdapter(adapter);

        overlay = findViewById(R.id.sheetOverlay);

        // Read right after setAdapter, when the home fragment may not exist yet. GetResort and
        // GetWeather therefore look it up again when their results arrive.
        currentFragmentHome = adapter.getCurrentFragmentHome();
        tryGetResort();
        tryGetWeather();

        // Marks tab 0 as selected at start, since no tab listener has fired yet.
        addChevron(0);

    }

    public void addChevron(int index) {

        // DELETE EXISTING
        bottomNavigation.setNotification((AHNotification) null,0);
        // All five slots are cleared first, so at most one chevron is visible at a time. Only
        // indexes 0 to 4 exist, so index must stay in that range.
        bottomNavigation.setNotification((AHNotification) null,1);
        bottomNavigation.setNotification((AHNotification) null,2);
        bottomNavigation.setNotification((AHNotification) null,3);
        bottomNavigation.setNotification((AHNotification) null,4);

        // The text "1" is needed for the notification to be drawn at all. Its colour has alpha 00,
        // so the digit is invisible and only the chevron background from createBottomBar shows.
        AHNotification chevron = new AHNotification.Builder()
                .setText("1")
                .setTextColor(Color.parseColor("#00FF0000"))
                .build();
        bottomNavigation.setNotification(chevron, index);

    }

    /**
     * An instance field initialiser runs when the object is constructed, before onCreate. The list
     * is therefore non-null by the time createBottomBar fills it, even though it is declared below
     * that method.
     */
    private ArrayList<AHBottomNavigationItem> bottomNavigationItems = new ArrayList<>();

    /**
     * Before branching, every null cached fragment is fetched from the adapter. wasSelected true
     * refreshes the page at position. Position 4 also redisplays More and resets the toolbar.
     * wasSelected false tells every cached fragment willBeHidden, then switches the page, sets the
     * title and marks the chevron. It also starts the page's first load while its FirstInit flag
     * is true.
     */
    public void setSelectedItem(int position, boolean wasSelected) {

        // Fragments
        if (currentFragmentHome == null) { currentFragmentHome = adapter.getCurrentFragmentHome(); }
        if (currentFragmentActivity == null) { currentFragmentActivity = adapter.getCurrentFragmentActivity(); }
        if (currentFragmentWho == null) { currentFragmentWho = adapter.getCurrentFragmentWho(); }
        if (currentFragmentChat == null) { currentFragmentChat = adapter.getCurrentFragmentChat(); }
        if (currentFragmentMore == null) { currentFragmentMore = adapter.getCurrentFragmentMore(); }
        if (currentFragmentTrips == null) { currentFragmentTrips = adapter.getCurrentFragmentTrips(); }
        if (currentFragmentEvents == null) { currentFragmentEvents = adapter.getCurrentFragmentEvents(); }
        if (currentFragmentPlaces == null) { currentFragmentPlaces = adapter.getCurrentFragmentPlaces(); }
        if (currentFragmentOffers == null) { currentFragmentOffers = adapter.getCurrentFragmentOffers(); }
        if (currentFragmentTransfers == null) { currentFragmentTransfers = adapter.getCurrentFragmentTransfers(); }

        // The refresh calls dereference the fields without a null check, so each fragment must
        // have been created by the adapter before its tab is reselected.
        if (wasSelected) {

           switch (position) {
               case 0:
                   currentFragmentHome.refresh();
                   break;

               case 1:
                   currentFragmentActivity.refresh();
                   break;

               case 2:
                   currentFragmentWho.refresh();
                   break;

               case 3:
                   currentFragmentChat.refresh();
                   break;

               // Reselecting More does more than refresh: it moves the pager back to page 4,
               // redisplays the fragment, resets the title, hides the profile item and removes the
               // navigation icon.
               case 4:
                   viewPager.setCurrentItem(position, false);
                   currentFragmentMore = adapter.getCurrentFragmentMore();
                   currentFragmentMore.willBeDisplayed();
                   String more_title = Localize.translate(this, "UserTabBar", "UserTabBar", "moreButton");
                   if (more_title == null) { more_title = getString(R.string.tab_bar_more_text); }
                   navigationTitle.setText(more_title);
                   showRightItem = false;
                   invalidateOptionsMenu();
                   toolbar.setNavigationIcon(null);
                   break;

               case 5:
                   currentFragmentTrips.refresh();
                   break;

               case 6:
                   currentFragmentEvents.refresh();
                   break;

               case 7:
                   currentFragmentPlaces.refresh();
                   break;

               case 8:
                   currentFragmentOffers.refresh();
                   break;

               case 9:
                   currentFragmentTransfers.refresh();
                   break;
           }

        } else {

        // Every cached fragment is told it is being hidden, not only the previous page. Fragments
        // that are still null are skipped.
        if (currentFragmentHome != null) {
            currentFragmentHome.willBeHidden();
        }
        if (currentFragmentActivity != null) {
            currentFragmentActivity.willBeHidden();
        }
        if (currentFragmentWho != null) {
            currentFragmentWho.willBeHidden();
        }
        if (currentFragmentChat != null) {
            currentFragmentChat.willBeHidden();
        }
        if (currentFragmentMore != null) {
            currentFragmentMore.willBeHidden();
        }
        if (currentFragmentTrips != null) {
            currentFragmentTrips.willBeHidden();
        }
        if (currentFragmentEvents != null) {
            currentFragmentEvents.willBeHidden();
        }
        if (currentFragmentPlaces != null) {
            currentFragmentPlaces.willBeHidden();
        }
        if (currentFragmentOffers != null) {
            currentFragmentOffers.willBeHidden();
        }
        if (currentFragmentTransfers != null) {
            currentFragmentTransfers.willBeHidden();
        }

            switch (position) {
                // The pager moves before setNavigationTitle here, so getCurrentItem is 0 when the
                // subtitle is chosen, and resortCountry is shown. A null resortCountry hides the
                // subtitle instead.
                case 0:

                    viewPager.setCurrentItem(position, false);
                    setNavigationTitle(resortName.toUpperCase(),resortCountry,true, R.drawable.gobackicon);
                    currentFragmentHome = adapter.getCurrentFragmentHome();
                    currentFragmentHome.willBeDisplayed();
                    addChevron(0);
                    break;

                case 1:

                    setNavigationTitle(resortName.toUpperCase(),"",true, R.drawable.gobackicon);
                    viewPager.setCurrentItem(position, false);
                    currentFragmentActivity = adapter.getCurrentFragmentActivity();
                    currentFragmentActivity.willBeDisplayed();
                    addChevron(1);
                    // The first visit loads page one. Later visits only call willBeDisplayed,
                    // because GetActivity clears activityFirstInit when its result arrives.
                    if (activityFirstInit) {
                        tryGetActivity();
                    }
                    break;

                case 2:

                    String whos_going_on = Localize.translate(this, "UserTabBar", "UserTabBarWhosGoing", "title");
                    if (whos_going_on == null) { whos_going_on = getString(R.string.tab_bar_who_text); }
                    setNavigationTitle(whos_going_on,"",true, R.drawable.gobackicon);
                    viewPager.setCurrentItem(position, false);
                    currentFragmentWho = adapter.getCurrentFragmentWho();
                    currentFragmentWho.willBeDisplayed();
                    addChevron(2);
                    if (whoFirstInit) {
                        tryGetWho();
                    }
                    break;

                // The chat tab reloads on every switch to it. The first time it only loads. Later
                // it clears the list, resets the two header flags and page 1, and sets
                // chatFirstInit back to true before loading.
                case 3:

                    viewPager.setCurrentItem(position, false);
                    currentFragmentChat = adapter.getCurrentFragmentChat();
                    currentFragmentChat.willBeDisplayed();
                    String chat = Localize.translate(this, "UserTabBar", "UserTabBarChat", "title");
                    if (chat == null) { chat = getString(R.string.tab_bar_chat_text); }
                    setNavigationTitle(chat,resortName,true, R.drawable.gobackicon);
                    addChevron(3);
                    if (chatFirstInit) {
                        tryGetChat(0);
                    } else {

                        // CLEAR EXISTING & RELOAD USERS

                        currentFragmentChat.feedsList.clear();
                        // The list, the adapter data and the header flags are all reset, so the
                        // reload starts from an empty screen and both headers are added again.
                        // tryGetChat(0) uses the main spinner, not the search indicator.
                        currentFragmentChat.adapter.clearData();
                        currentFragmentChat.adapter.notifyDataSetChanged();

                        currentFragmentChat.chatReached = true;
                        currentFragmentChat.resort_chat_header_added = false;
                        currentFragmentChat.chat_groups_header_added = false;
                        currentPageChat = 1;
                        chatFirstInit = true;

                        tryGetChat(0);

                    }
                    break;

                // The subtitle is "", and rightItem is false, so the profile item is hidden. The
                // title equals the More text, so setNavigationIcon(null) removes the back arrow.
                case 4:

                    String more_title = Localize.translate(this, "UserTabBar", "UserTabBar", "moreButton");
                    if (more_title == null) { more_title = getString(R.string.tab_bar_more_text); }
                    setNavigationTitle(more_title,"",false, R.drawable.gobackicon);
                    viewPager.setCurrentItem(position, false);
                    currentFragmentMore = adapter.getCurrentFragmentMore();
                    currentFragmentMore.willBeDisplayed();
                    addChevron(4);
                    break;

                // Tabs 5 to 9 do not call addChevron, so the chevron stays under the last bar tab
                // from 0 to 4 that was chosen.
                case 5:

                    String trips = Localize.translate(this, "UserTabBar", "UserTabBarTrips", "title");
                    if (trips == null) { trips = getString(R.string.tab_bar_trips_text); }
                    setNavigationTitle(trips,"",true, R.drawable.gobackicon);
                    viewPager.setCurrentItem(position, false);
                    currentFragmentTrips = adapter.getCurrentFragmentTrips();
                    currentFragmentTrips.willBeDisplayed();
                    if (tripsFirstInit) {
                        tryGetTrips();
                    }
                    break;

                case 6:

                    String events = Localize.translate(this, "UserTabBar", "UserTabBarEvents", "title");
                    if (events == null) { events = getString(R.string.tab_bar_events_text); }
                    setNavigationTitle(events,"",true, R.drawable.gobackicon);
                    viewPager.setCurrentItem(position, false);
                    currentFragmentEvents = adapter.getCurrentFragmentEvents();
                    currentFragmentEvents.willBeDisplayed();
                    // The progress indicator is started on every visit. It is stopped by
                    // GetEventCategories when its result arrives, or by GetCalendarDates when the
                    // calendar request fails.
                    currentFragmentEvents.top_menu_progress.startAnimation();
                    currentFragmentEvents.top_menu_progress.setVisibility(View.VISIBLE);
                    if (eventsFirstInit) {
                        getCalendarDates();
                    }
                    break;

                case 7:

                    String places = Localize.translate(this, "UserTabBar", "UserTabBarPlaces", "title");
                    if (places == null) { places = getString(R.string.tab_bar_places_text); }
                    setNavigationTitle(places,"",true, R.drawable.gobackicon);
                    viewPager.setCurrentItem(position, false);
                    currentFragmentPlaces = adapter.getCurrentFragmentPlaces();
                    currentFragmentPlaces.willBeDisplayed();
                    // The first places load uses an empty query, type 0 (main spinner) and
                    // paginated false, so GetPlacesCategories builds the first-page URL itself.
                    if (placesFirstInit) {
                        tryGetPlacesCategories("",0,false);
                    }
                    break;

                case 8:

                    String offers = Localize.translate(this, "UserTabBar", "UserTabBarOffers", "title");
                    if (offers == null) { offers = getString(R.string.tab_bar_offers_text); }
                    setNavigationTitle(offers,"",true, R.drawable.gobackicon);
                    viewPager.setCurrentItem(position, false);
                    currentFragmentOffers = adapter.getCurrentFragmentOffers();
                    currentFragmentOffers.willBeDisplayed();
                    if (offersFirstInit) {
                        tryGetOffers();
                    }
                    break;

                case 9:

                    String transfers = Localize.translate(this, "UserTabBar", "UserTabBar", "item8");
                    if (transfers == null) { transfers = getString(R.string.tab_bar_transfers_text); }
                    String booking_details = Localize.translate(this, "UserTabBar", "UserTabBarTransfers", "transfers_booking_details");
                    if (booking_details == null) { booking_details = "Booking details"; }
                    viewPager.setCurrentItem(position, false);
                    // The pager moves to page 9 before setNavigationTitle, so the subtitle branch
                    // for page 9 applies and shows booking_details. With the opposite order, the
                    // previous page would decide the subtitle.
                    setNavigationTitle(transfers.toUpperCase(),booking_details,true, R.drawable.gobackicon);
                    currentFragmentTransfers = adapter.getCurrentFragmentTransfers();
                    currentFragmentTransfers.willBeDisplayed();
                    break;

            }
        }
    }

    /**
     * Sets the title, records rightItem and rebuilds the menu. The back icon is removed only when
     * title equals the More text. A null or empty subtitle hides the subtitle view. For other
     * text, the current pager page decides what appears: page 3 shows resortName, pages 6 and 9
     * show the given subtitle, and every other page shows resortCountry.
     */
    public void setNavigationTitle(String title, String subtitle, boolean rightItem, int image) {

        navigationTitle.setText(title);
        showRightItem = rightItem;
        invalidateOptionsMenu();

        // The More text is looked up the same way as in createBottomBar and setSelectedItem, so
        // the equals test matches only when all three use the same translation key and fallback.
        // title must not be null.
        String moreText = Localize.translate(this, "UserTabBar", "UserTabBar", "moreButton");
        if (moreText == null) { moreText = getString(R.string.tab_bar_more_text); }
        boolean isMore = title.equals(moreText);
        if (isMore) {
            toolbar.setNavigationIcon(null);
        } else {
            toolbar.setNavigationIcon(image);
        }

        if (subtitle != null) {
            if (subtitle.equals("")) {
                navigationSubtitle.setVisibility(View.GONE);
                navigationSubtitle.setText("");
            } else {
                // Example: case 3 passes resortName on page 3, and resortName is shown. onCreate
                // passes resortCountry on page 0, and the else branch shows resortCountry. Any
                // text passed for pages other than 3, 6 and 9 is ignored as long as it is
                // non-empty.
                int current_page = viewPager.getCurrentItem();
                if (current_page == 3) {
                    navigationSubtitle.setText(resortName);
                } else if ((current_page == 6) || (current_page == 9)) {
                    navigationSubtitle.setText(subtitle);
                } else {
                    navigationSubtitle.setText(resortCountry);
                }
                navigationSubtitle.setVisibility(View.VISIBLE);
            }
        } else {
            navigationSubtitle.setVisibility(View.GONE);
            navigationSubtitle.setText("");
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        final MenuItem menuItem = menu.findItem(R.id.action_name);
        SharedPreferences settings = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
        String photo = settings.getString("photo", null);
        if (photo != null) {
            // Each menu preparation starts a new Picasso load of the stored avatar URL, and when
            // the bitmap arrives it replaces the profile item's icon. A failed load keeps whatever
            // icon the menu resource gave.
            photoTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                BitmapDrawable ob = new BitmapDrawable(getResources(), bitmap);
                menuItem.setIcon(ob);
            }
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {}
            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {}
            };
            // Assigning the new target to the field drops the previous one. A load still in flight
            // for the old target can then be collected and never reach the menu.
            Picasso.get().load(photo).into(photoTarget);

        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called again after each invalidateOptionsMenu. The profile item follows showRightItem, and
     * the toggle item from the shared menu resource is always hidden on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu, menu);
        MenuItem profile = menu.findItem(R.id.action_name);
        profile.setVisible(showRightItem);
        MenuItem toggle = menu.findItem(R.id.toggle);
        toggle.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:

                // When the bar's current tab is More, home runs the More selection again. That
                // hides every page and redisplays More, instead of closing the activity. On any
                // other tab, home finishes the activity with the slide-out animation.
                if (bottomNavigation.getCurrentItem() == 4) {
                    setSelectedItem(4,false);
                } else {
                    finish();
                    overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                }
                return true;

            case R.id.action_name: {
                startActivity(new Intent(UserTabBar.this,MyAccount.class));
                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Plays the slide-out exit animation after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_out);
    }

    /**
     * Each call creates a new HUD and replaces the field, so hideHUD dismisses only the most
     * recent one. Nothing is created while the activity is finishing.
     */
    public void showHUD() {

        if (!isFinishing()) {
            hud = new MibeniaHUD();
            hud.showDialog(UserTabBar.this);
        }
    }

    /**
     * hud is dereferenced without a null check, so showHUD must have created a HUD at least once
     * before this is called.
     */
    public void hideHUD() {

        if (hud.dialog.isShowing()) {
            hud.dialog.dismiss();
        }
    }

    /**
     * Shows the HUD, then either starts GetResort or, when offline, hides the HUD and shows an
     * alert. The alert's button calls this method again, so the user can retry as often as needed.
     */
    public void tryGetResort() {

        showHUD();

        if (MibeniaUtils.isNetworkAvailable(UserTabBar.this)) {
            new GetResort(UserTabBar.this).execute();
        } else {
            hideHUD();
            if (!isFinishing()) {
                final MibeniaAlertView alert = new MibeniaAlertView(UserTabBar.this);
                alert.showDialog(UserTabBar.this, alertText("title") , alertText("content"), alertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dialog.dismiss();
                        tryGetResort();
                    }
                });
            }
        }
    }

    /**
     * Loads the resort details for resortID. A JSON object without an "error" key goes to the home
     * fragment's didFinishLoading. An object whose "error" is Boolean true shows the server's
     * message with a retry button. An empty reply, a non-object or a parse failure shows the
     * generic connection alert with retry.
     */
    private static class GetResort extends AsyncTask<String, String, String> {

        private WeakReference<UserTabBar> activityReference;

        // only retain a weak reference to the activity
        GetResort(UserTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread and uses the activity only to read preferences and resortID. If
         * the activity has been collected, it returns null, and onPostExecute returns before
         * touching the UI.
         */
        @Override
        protected String doInBackground(String... args) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return null;

            JSONParser jParser = new JSONParser();
            String link = "";

            SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            // The base link and key come from the "API" preferences. The endpoint is appended and
            // the key goes in the query string. resort_id is sent as a POST form field.
            link = (settings.getString("link",null) + "getResort/?key=" + settings.getString("key",null) );

            // Building Parameters
            HashMap<String, String> formData = new HashMap<String, String>();
            formData.put("resort_id", activity.resortID);

            // getting JSON string from URL
            return jParser.makeHttpRequest(link, "POST", formData);
        }

        @Override
        protected void onPostExecute(String json) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return;

            // Hide model view
            activity.hideHUD();

            // A null or empty reply skips parsing and goes straight to the generic alert.
            if ((json != null) && (json.length() > 0)) {

                JSONObject response = null;
                try {
                    // nextValue only checks the top-level JSON type. A top-level array or scalar
                    // leaves response null, which leads to the generic alert and not to the
                    // fragment.
                    Object object = new JSONTokener(json).nextValue();
                    if (object instanceof JSONObject) {
                        response = new JSONObject(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (response != null) {

                    try {

                        // The mere presence of "error" keeps the reply away from the home
                        // fragment. If its value is false or not a Boolean, neither an alert nor
                        // the fragment gets anything.
                        if (response.has("error")) {
                            Object isError = response.get("error");
                            if (isError instanceof Boolean) {
                                if ((boolean) isError) {
                                    if (!activity.isFinishing()) {
                                        final MibeniaAlertView alert = new MibeniaAlertView(activity);
                                        alert.showDialog(activity, activity.alertText("title"), response.getString("message"), activity.alertText("button"));
                                        alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                alert.dialog.dismiss();
                                                activity.tryGetResort();
                                            }
                                        });
                                    }
                                }
                            }
                        } else {

                            // The fragment may still be null after the lookup, if the adapter has
                            // not created it yet. In that case the resort data is dropped without
                            // notice.
                            if (activity.currentFragmentHome == null) {
                                activity.currentFragmentHome = activity.adapter.getCurrentFragmentHome();
                            }
                            if (activity.currentFragmentHome != null) {
                                activity.currentFragmentHome.didFinishLoading(response);
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!activity.isFinishing()) {
                        final MibeniaAlertView alert = new MibeniaAlertView(activity);
                        alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                        alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dialog.dismiss();
                                activity.tryGetResort();
                            }
                        });
                    }
                }

            } else {
                if (!activity.isFinishing()) {
                    final MibeniaAlertView alert = new MibeniaAlertView(activity);
                    alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dialog.dismiss();
                            activity.tryGetResort();
                        }
                    });
                }
            }
        }
    }

    /**
     * Unlike the other loaders, it shows no HUD and no offline alert, so a failed or skipped
     * weather request leaves the weather area as it was.
     */
    public void tryGetWeather() {

        if (MibeniaUtils.isNetworkAvailable(UserTabBar.this)) {
            new GetWeather(UserTabBar.this).execute();
        }
    }

    private static class GetWeather extends AsyncTask<String, String, String> {

        private WeakReference<UserTabBar> activityReference;

        // only retain a weak reference to the activity
        GetWeather(UserTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return null;

            JSONParser jParser = new JSONParser();
            String link = "";

            SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            link = (settings.getString("link",null) + "getResortWeather/?key=" + settings.getString("key",null) );

            // Building Parameters
            HashMap<String, String> formData = new HashMap<String, String>();
            formData.put("resort_id", activity.resortID);

            // getting JSON string from URL
            return jParser.makeHttpRequest(link, "POST", formData);
        }

        /**
         * Only a top-level JSON array reaches didFinishLoadingWeather. Objects, such as an error
         * reply, and malformed text are dropped.
         */
        @Override
        protected void onPostExecute(String json) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return;

            if (json != null) {

                JSONArray weatherArray = null;
                try {
                    Object object = new JSONTokener(json).nextValue();
                    if (object instanceof JSONArray) {
                        weatherArray = new JSONArray(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The fragment is looked up only when the field is null, and the result is
                // delivered only if the lookup succeeded.
                if (weatherArray != null) {
                    if (activity.currentFragmentHome == null) {
                        activity.currentFragmentHome = activity.adapter.getCurrentFragmentHome();
                        if (activity.currentFragmentHome != null) {
                            activity.currentFragmentHome.didFinishLoadingWeather(weatherArray);
                        }
                    } else {
                        activity.currentFragmentHome.didFinishLoadingWeather(weatherArray);
                    }
                }

            }
        }
    }

    /**
     * Starts the home fragment's traveler spinner before the network check. GetTravelersPhotos
     * stops it in onPostExecute, and this method stops it when offline. The adapter must already
     * have created the home fragment, because the lookup result is dereferenced at once.
     */
    public void tryGetTravelersPhotos() {

        if (currentFragmentHome == null) {
            currentFragmentHome = adapter.getCurrentFragmentHome();
            currentFragmentHome.travelers_spinner.startAnimation();
            currentFragmentHome.travelers_spinner.setVisibility(View.VISIBLE);
        } else {
            currentFragmentHome.travelers_spinner.startAnimation();
            currentFragmentHome.travelers_spinner.setVisibility(View.VISIBLE);
        }

        if (MibeniaUtils.isNetworkAvailable(UserTabBar.this)) {
            new GetTravelersPhotos(UserTabBar.this).execute();
        } else {

            if (currentFragmentHome == null) {
                currentFragmentHome = adapter.getCurrentFragmentHome();
                currentFragmentHome.travelers_spinner.stopAnimation();
                currentFragmentHome.travelers_spinner.setVisibility(View.GONE);
            } else {
                currentFragmentHome.travelers_spinner.stopAnimation();
                currentFragmentHome.travelers_spinner.setVisibility(View.GONE);
            }
        }
    }

    private static class GetTravelersPhotos extends AsyncTask<String, String, String> {

        private WeakReference<UserTabBar> activityReference;

        // only retain a weak reference to the activity
        GetTravelersPhotos(UserTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return null;

            JSONParser jParser = new JSONParser();
            String link = "";

            SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            link = (settings.getString("link",null) + "getTravelersPhotos/?key=" + settings.getString("key",null) );

            SharedPreferences settingsUser = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = settingsUser.getString("user_id",null);

            // Tablets ask for 8 photos and phones for 6. page is fixed to "1", so this task loads
            // only the first page, for object_type "resort" and object_id resortID.
            String limit = activity.isTablet ? "8" : "6";

            // Building Parameters
            HashMap<String, String> formData = new HashMap<String, String>();
            formData.put("user_id", user_id);
            formData.put("limit", limit);
            formData.put("page", "1");
            formData.put("object_id", activity.resortID);
            formData.put("object_type", "resort");

            // getting JSON string from URL
            return jParser.makeHttpRequest(link, "POST", formData);
        }

        @Override
        protected void onPostExecute(String json) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return;

            // The spinner is stopped before parsing and again after delivery. The second stop
            // keeps it hidden after didFinishLoadingTravelerPhotos has run, whatever that method
            // does with the views.
            if (activity.currentFragmentHome == null) {
                activity.currentFragmentHome = activity.adapter.getCurrentFragmentHome();
                activity.currentFragmentHome.travelers_spinner.stopAnimation();
                activity.currentFragmentHome.travelers_spinner.setVisibility(View.GONE);
            } else {
                activity.currentFragmentHome.travelers_spinner.stopAnimation();
                activity.currentFragmentHome.travelers_spinner.setVisibility(View.GONE);
            }

            JSONObject response = null;
            try {
                if (json != null) {
                    Object object = new JSONTokener(json).nextValue();
                    if (object instanceof JSONObject) {
                        response = new JSONObject(json);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (response != null) {

                if (activity.currentFragmentHome == null) {

                    activity.currentFragmentHome = activity.adapter.getCurrentFragmentHome();
                    activity.currentFragmentHome.didFinishLoadingTravelerPhotos(response);
                }
                else {

                    activity.currentFragmentHome.didFinishLoadingTravelerPhotos(response);
                }

            }

            if (activity.currentFragmentHome == null) {
                activity.currentFragmentHome = activity.adapter.getCurrentFragmentHome();
            }
            activity.currentFragmentHome.travelers_spinner.stopAnimation();
            activity.currentFragmentHome.travelers_spinner.setVisibility(View.GONE);

        }
    }


    /**
     * Routes results by request code. 1 scrolls the gallery. 3 and 4 reload traveler photos. 5
     * does nothing. 6 reloads offers. 10 resumes video. 100 and 200 set the new-group photo from
     * the gallery or the camera. 300 reloads the chat list whatever the result code is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {

            if (resultCode == RESULT_OK)  {

                // On RESULT_OK, data must be non-null. The position arrives as a decimal string
                // and must parse as an int.
                String updatedPosition = data.getStringExtra("gallery_position");
                if (updatedPosition == null) return;

                currentFragmentHome.galleryRecyclerView.scrollToPosition(Integer.parseInt(updatedPosition));

                // The counter shows a one-based index. For example, position "2" in a gallery of
                // 10 items gives current "3" and total "10", formatted by
                // gallery_count_concatenation.
                String current = String.valueOf(Integer.parseInt(updatedPosition) + 1);
                String total = String.valueOf(currentFragmentHome.galleryFeedsList.size());

                currentFragmentHome.imageCount.setText(getString(R.string.gallery_count_concatenation,current,total));
            }

        } else if (requestCode == 3) { // RELOAD TRAVELER PHOTOS

            // Codes 3 and 4 do the same thing: on RESULT_OK the home fragment reloads its traveler
            // photos.
            if (resultCode == RESULT_OK)  {

                if (currentFragmentHome == null) {
                    currentFragmentHome = adapter.getCurrentFragmentHome();
                }

                currentFragmentHome.reloadTravelerPhotos();

            }

        } else if (requestCode == 4) { // RELOAD TRAVELER PHOTOS

            if (resultCode == RESULT_OK)  {

                if (currentFragmentHome == null) {
                    currentFragmentHome = adapter.getCurrentFragmentHome();
                }

                currentFragmentHome.reloadTravelerPhotos();
            }

        } else if (requestCode == 5) { // COUNTER

            // Code 5 comes from showCounter. A successful result is received but changes nothing
            // here.
            if (resultCode == RESULT_OK)  {

            }

        } else if (requestCode == 6) { //OFFERS

            if (resultCode == RESULT_OK)  {

                if (currentFragmentOffers == null) {
                    currentFragmentOffers = adapter.getCurrentFragmentOffers();
                }

                currentFragmentOffers.reloadOffers();
            }

        } else if (requestCode == 10) { // RESUME VIDEO PLAYBACK

            if (resultCode == RESULT_OK)  {

                if (currentFragmentHome == null) {
                    currentFragmentHome = adapter.getCurrentFragmentHome();
                }

                // seek_to defaults to 0, so a result without it restarts the video from the
                // beginning. Nothing happens if the home adapter has no player.
                long seek_to = data.getLongExtra("seek_to", 0);

                if (currentFragmentHome.adapter.player != null) {
                    currentFragmentHome.adapter.player.seekTo(seek_to);
                    currentFragmentHome.adapter.player.setPlayWhenReady(true);
                }
            }

        } else if (requestCode == REQUEST_FETCH_PHOTO_GALLERY_ADD) { // PICKED FROM GALLERY

            // Gallery pick for the new-group photo. The first selected path is stored as
            // group_photo_string and previewed at 200x200, centre-cropped. A cancelled pick clears
            // the path, so sendImageFunction then uploads without an image.
            if (resultCode == RESULT_OK) {

                if (currentFragmentChat == null) { currentFragmentChat = adapter.getCurrentFragmentChat(); }

                if (data.getStringArrayListExtra("selectedIndexes") != null) {

                    // Get the selected indexes from the arrayList
                    ArrayList<String> selectedIndexes = data.getStringArrayListExtra("selectedIndexes");
                    if (selectedIndexes == null) return;

                    if (selectedIndexes.size() > 0) {

                        currentFragmentChat.group_photo_string = selectedIndexes.get(0);
                        // selectedIndexes holds absolute paths. Uri.parse of a path without a
                        // scheme gives a Uri whose getPath returns that same path, so File can
                        // open it.
                        Uri imageUri = Uri.parse(selectedIndexes.get(0)); // absolute path
                        if ((imageUri != null) && (imageUri.getPath() != null)) {
                            File imgFile = new File(imageUri.getPath());
                            if (imgFile.exists()) {

                                Picasso.get()
                                        .load(imgFile)
                                        .resize(200,200)
                                        .centerCrop()
                                        .into(currentFragmentChat.group_photo);
                            }
                        }
                    }
                }
            } else {
                if (currentFragmentChat == null) { currentFragmentChat = adapter.getCurrentFragmentChat(); }
                currentFragmentChat.group_photo_string = null;
            }
        } else if (requestCode == REQUEST_FETCH_PHOTO_CAMERA_ADD) { // PICKED FROM CAMERA

            // The file path was stored by createImageFile before the camera started, because the
            // camera writes to EXTRA_OUTPUT and its result carries no path. A cancelled capture
            // clears the path.
            if (currentFragmentChat == null) { currentFragmentChat = adapter.getCurrentFragmentChat(); }

            if (resultCode == RESULT_OK) {

                if (currentFragmentChat.group_photo_string != null) {
                    Uri imageUri = Uri.parse(currentFragmentChat.group_photo_string); // absolute path
                    if ((imageUri != null) && (imageUri.getPath() != null)) {
                        File imgFile = new File(imageUri.getPath());
                        if (imgFile.exists()) {

                            Picasso.get()
                                    .load(imgFile)
                                    .resize(200,200)
                                    .centerCrop()
                                    .into(currentFragmentChat.group_photo);
                        }
                    }
                }

            } else {
                currentFragmentChat.group_photo_string = null;
            }

        } else if (requestCode == REQUEST_CHECK_FOR_LEAVE_GROUP) { // LEFT GROUP

            // Runs for every result code, including a plain back from GroupChat. The chat list is
            // rebuilt from page 1 using the main spinner.
            if (currentFragmentChat == null) { currentFragmentChat = adapter.getCurrentFragmentChat(); }

                currentFragmentChat.feedsList.clear();
                currentFragmentChat.adapter.clearData();
                currentFragmentChat.adapter.notifyDataSetChanged();

                currentFragmentChat.chatReached = true;
                currentFragmentChat.resort_chat_header_added = false;
                currentFragmentChat.chat_groups_header_added = false;
                currentPageChat = 1;
                chatFirstInit = true;

                tryGetChat(0);
        }

    }

    /**
     * The HUD appears only for the first load. Later calls, from the fragment or a retry after
     * chatFirstInit was cleared, run without blocking the screen. When offline, the alert's button
     * calls this method again.
     */
    public void tryGetActivity() {

        if (activityFirstInit) {
            showHUD();
        }

        if (MibeniaUtils.isNetworkAvailable(UserTabBar.this)) {
            new GetActivity(UserTabBar.this).execute();
        } else {
            if (activityFirstInit) {
                hideHUD();
            }
            if (!isFinishing()) {
                final MibeniaAlertView alert = new MibeniaAlertView(UserTabBar.this);
                alert.showDialog(UserTabBar.this, alertText("title"), alertText("content"), alertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dialog.dismiss();
                        tryGetActivity();
                    }
                });
            }
        }
    }

    /**
     * Fetches one page of 20 hangouts for the resort. The page number is read from
     * currentPageActivity when the request is built, so it must be advanced before calling
     * tryGetActivity for the next page.
     */
    private static class GetActivity extends AsyncTask<String, String, String> {

        private WeakReference<UserTabBar> activityReference;

        // only retain a weak reference to the activity
        GetActivity(UserTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return null;

            JSONParser jParser = new JSONParser();
            String link = "";

            SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            link = (settings.getString("link",null) + "getHangouts/?key=" + settings.getString("key",null) );

            // Building Parameters
            HashMap<String, String> formData = new HashMap<String, String>();
            formData.put("limit", "20");
            formData.put("page", String.valueOf(activity.currentPageActivity));
            formData.put("resort_id", activity.resortID);

            // getting JSON string from URL
            return jParser.makeHttpRequest(link, "POST", formData);
        }

        /**
         * The HUD is hidden and activityFirstInit cleared on the first result of any kind, success
         * or failure, so setSelectedItem will not start the first load again.
         */
        @Override
        protected void onPostExecute(String json) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return;

            if (activity.activityFirstInit) {
                activity.hideHUD();
                activity.activityFirstInit = false;
            }

            if ((json != null) && (json.length() > 0)) {

                JSONArray response = null;
                JSONObject errorObj = null;
                try {
                    // A top-level object is treated as a possible error and a top-level array as
                    // results. Only one of the two can be non-null.
                    Object object = new JSONTokener(json).nextValue();

                    if (object instanceof JSONObject) {
                        errorObj = new JSONObject(json); // POSSIBLE RESORT API ERROR
                    }

                    if (object instanceof JSONArray) {
                        response = new JSONArray(json); // LOAD RESULTS
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                try {
                    // The error alert is shown, but the fragment is still called. It receives a
                    // null response for an error object, a non-array or malformed JSON, and must
                    // handle null.
                    if (errorObj != null && errorObj.has("error")) {
                        if (errorObj.getBoolean("error")) {
                            if (!activity.isFinishing()) {
                                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                                alert.showDialog(activity, activity.alertText("title"), errorObj.getString("message"), activity.alertText("button"));
                                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alert.dialog.dismiss();
                                        activity.tryGetActivity();
                                    }
                                });
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                if (activity.currentFragmentActivity == null) { activity.currentFragmentActivity = activity.adapter.getCurrentFragmentActivity(); }
                activity.currentFragmentActivity.didFinishLoading(response);

            } else {
                if (!activity.isFinishing()) {
                    final MibeniaAlertView alert = new MibeniaAlertView(activity);
                    alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dialog.dismiss();
                            activity.tryGetActivity();
                        }
                    });
                }
            }
        }
    }

    /**
     * Same HUD, offline alert and retry pattern as tryGetActivity, driven by whoFirstInit.
     */
    public void tryGetWho() {

        if (whoFirstInit) {
            showHUD();
        }
        
        if (MibeniaUtils.isNetworkAvailable(UserTabBar.this)) {
            new GetWho(UserTabBar.this).execute();
        } else {
            if (whoFirstInit) {
                hideHUD();
            }
            if (!isFinishing()) {
                final MibeniaAlertView alert = new MibeniaAlertView(UserTabBar.this);
                alert.showDialog(UserTabBar.this, alertText("title"), alertText("content"), alertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dialog.dismiss();
                        tryGetWho();
                    }
                });
            }
        }
    }

    /**
     * Fetches one page of 20 "who is going" entries for the resort, with the page taken from
     * currentPageWho. Only a top-level JSON object reaches the fragment. Anything else arrives as
     * null, and an empty reply shows the retry alert.
     */
    private static class GetWho extends AsyncTask<String, String, String> {

        private WeakReference<UserTabBar> activityReference;

        // only retain a weak reference to the activity
        GetWho(UserTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return null;

            JSONParser jParser = new JSONParser();
            String link = "";

            SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            link = (settings.getString("link",null) + "whoIsGoing/?key=" + settings.getString("key",null) );

            // Building Parameters
            HashMap<String, String> formData = new HashMap<String, String>();
            formData.put("limit", "20");
            formData.put("page", String.valueOf(activity.currentPageWho));
            formData.put("resort_id", activity.resortID);

            // getting JSON string from URL
            return jParser.makeHttpRequest(link, "POST", formData);
        }

        @Override
        protected void onPostExecute(String json) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return;

            if (activity.whoFirstInit) {
                activity.hideHUD();
                activity.whoFirstInit = false;
            }

            if ((json != null) && (json.length() > 0)) {

                JSONObject response = null;
                try {
                    Object object = new JSONTokener(json).nextValue();
                    if (object instanceof JSONObject) {
                        response = new JSONObject(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The fragment is called even when parsing produced null, so its didFinishLoading
                // must accept null.
                if (activity.currentFragmentWho == null) { activity.currentFragmentWho = activity.adapter.getCurrentFragmentWho(); }
                activity.currentFragmentWho.didFinishLoading(response);

            } else {
                if (!activity.isFinishing()) {
                    final MibeniaAlertView alert = new MibeniaAlertView(activity);
                    alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dialog.dismiss();
                            activity.tryGetWho();
                        }
                    });
                }
            }
        }
    }

    /**
     * Each FirstInit flag starts true and is cleared by the matching task's onPostExecute. While
     * it is true, setSelectedItem starts a load on tab entry and the loaders show the HUD.
     */
    private boolean activityFirstInit = true;
    /**
     * Page counters start at 1 and are read each time a request is built. They are public so that
     * code outside this class can change them between requests.
     */
    public int currentPageActivity = 1;

    private boolean whoFirstInit = true;
    public int currentPageWho = 1;

    public boolean offersFirstInit = true;
    public int currentPageOffers = 1;

    private boolean eventsFirstInit = true;
    private boolean placesFirstInit = true;
    private boolean tripsFirstInit = true;

    /**
     * Set back to true whenever the chat list is cleared and reloaded, and set to false when
     * GetChat returns.
     */
    private boolean chatFirstInit = true;
    public int currentPageChat = 1;

    /**
     * Rebuilds the chat list from scratch: it resets both header flags, the feed list, the adapter
     * data, page 1 and chatFirstInit. It then loads with refresh 1, which uses the search progress
     * indicator instead of the main spinner.
     */
    public void reloadChat() {

        if (currentFragmentChat == null) { currentFragmentChat = adapter.getCurrentFragmentChat(); }
        if (currentFragmentChat != null) {

            currentFragmentChat.resort_chat_header_added = false;
            currentFragmentChat.chat_groups_header_added = false;

            currentFragmentChat.feedsList.clear();
            currentFragmentChat.adapter.clearData();
            currentFragmentChat.adapter.notifyDataSetChanged();
            currentPageChat = 1;
            chatFirstInit   = true;
            tryGetChat(1);
        }
    }

    /**
     * A long toast near the bottom centre, lifted 20px. Used for chat, group and transfer messages
     * where a dialog would block the screen.
     */
    public void showAlert(String text) {
        Toast alert = Toast.makeText(UserTabBar.this, text, Toast.LENGTH_LONG);
        alert.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 20);
        alert.show();
    }

    /**
     * refresh 0 uses the main spinner. Any other value uses the search progress indicator and
     * hides the search field's right-hand drawable while it runs. When offline, the indicator is
     * undone at once and a toast is shown. GetChat restores it in onPostExecute.
     */
    public void tryGetChat(int refresh) {

        if (currentFragmentChat == null) { currentFragmentChat = adapter.getCurrentFragmentChat(); }

        if (refresh == 0) {
            currentFragmentChat.spinner.startAnimation();
            currentFragmentChat.spinner.setVisibility(View.VISIBLE);
        } else {

            // getCompoundDrawables returns left, top, right and bottom, so index 2 is the drawable
            // on the right. Setting its alpha to 0 hides it while the progress view spins in its
            // place, and 255 shows it again.
            if (currentFragmentChat.searchField.getCompoundDrawables()[2] != null) {
                currentFragmentChat.searchField.getCompoundDrawables()[2].setAlpha(0);
            }

            currentFragmentChat.searchProgressView.startAnimation();
            currentFragmentChat.searchProgressView.setVisibility(View.VISIBLE);
        }

        if (MibeniaUtils.isNetworkAvailable(UserTabBar.this)) {
            new GetChat(UserTabBar.this,refresh).execute();
        } else {

            if (refresh == 0) {
                currentFragmentChat.spinner.stopAnimation();
                currentFragmentChat.spinner.setVisibility(View.GONE);
            } else {

                if (currentFragmentChat.searchField.getCompoundDrawables()[2] != null) {
                    currentFragmentChat.searchField.getCompoundDrawables()[2].setAlpha(255);
                }

                currentFragmentChat.searchProgressView.stopAnimation();
                currentFragmentChat.searchProgressView.setVisibility(View.GONE);
            }

            showAlert(alertText("content"));
        }
    }

    /**
     * Fetches 20 groups per page for the resort and user, filtered by the text in the chat search
     * field. A top-level array is passed to the fragment. An object with "error" true shows its
     * message as a toast, and the fragment then receives null.
     */
    private static class GetChat extends AsyncTask<String, String, String> {

        private String query;
        private WeakReference<UserTabBar> activityReference;
        private int refresh;

        // only retain a weak reference to the activity
        GetChat(UserTabBar context, int refresh) {
            activityReference = new WeakReference<>(context);
            this.refresh = refresh;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            UserTabBar activity = activityReference.get();
            if (activity == null) return;

            // The search text is read here, on the main thread, because doInBackground runs on a
            // worker thread and must not touch the EditText.
            query = activity.currentFragmentChat.searchField.getText().toString();
        }

        @Override
        protected String doInBackground(String... args) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return null;

            JSONParser jParser = new JSONParser();
            String link = "";

            SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            link = (settings.getString("link",null) + "getGroups?key=" + settings.getString("key",null) );

            SharedPreferences userSettings = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = userSettings.getString("user_id",null);

            // Building Parameters
            HashMap<String, String> formData = new HashMap<String, String>();
            formData.put("user_id", user_id);
            formData.put("query", query);
            formData.put("limit", "20");
            formData.put("page", String.valueOf(activity.currentPageChat));
            formData.put("resort_id", activity.resortID);

            // getting JSON string from URL
            return jParser.makeHttpRequest(link, "POST", formData);
        }

        /**
         * The indicator that tryGetChat started is stopped here, chosen by the same refresh value,
         * before parsing begins.
         */
        @Override
        protected void onPostExecute(String json) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return;

            if (activity.currentFragmentChat == null) { activity.currentFragmentChat = activity.adapter.getCurrentFragmentChat(); }

            if (activity.chatFirstInit) {
                activity.chatFirstInit = false;
            }

            if (refresh == 0) {
                activity.currentFragmentChat.spinner.stopAnimation();
                activity.currentFragmentChat.spinner.setVisibility(View.GONE);
            } else {

                if (activity.currentFragmentChat.searchField.getCompoundDrawables()[2] != null) {
                    activity.currentFragmentChat.searchField.getCompoundDrawables()[2].setAlpha(255);
                }

                activity.currentFragmentChat.searchProgressView.stopAnimation();
                activity.currentFragmentChat.searchProgressView.setVisibility(View.GONE);
            }

            JSONArray response = null;
            JSONObject error = null;

            try {
                if (json != null) {
                    Object object = new JSONTokener(json).nextValue();
                    if (object instanceof JSONObject) {
                        error = new JSONObject(json); // POSSIBLE RESORT API ERROR
                    }
                    if (object instanceof JSONArray) {
                        response = new JSONArray(json); // LOAD RESULTS
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (error != null) {
                    if (error.has("error") && error.getBoolean("error")) {
                        activity.showAlert(error.getString("message"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Called in every case, with null for errors, non-arrays or no reply, so the
            // fragment's didFinishLoading must accept null.
            activity.currentFragmentChat.didFinishLoading(response);
        }
    }

    /**
     * Fetches 20 offers per page for the resort and user, with the page from currentPageOffers.
     * Only a top-level array reaches the fragment, and anything else arrives as null. An empty
     * reply shows the retry alert, which calls tryGetOffers.
     */
    private static class GetOffers extends AsyncTask<String, String, String> {

        private WeakReference<UserTabBar> activityReference;

        // only retain a weak reference to the activity
        GetOffers(UserTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return null;

            JSONParser jParser = new JSONParser();
            String link = "";

            SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            link = (settings.getString("link",null) + "getOffers/?key=" + settings.getString("key",null) );

            SharedPreferences settingsUser = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = settingsUser.getString("user_id",null);

            // Building Parameters
            HashMap<String, String> formData = new HashMap<String, String>();
            formData.put("limit", "20");
            formData.put("page", String.valueOf(activity.currentPageOffers));
            formData.put("resort_id", activity.resortID);
            formData.put("user_id", user_id);

            // getting JSON string from URL
            return jParser.makeHttpRequest(link, "POST", formData);
        }

        @Override
        protected void onPostExecute(String json) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return;

            // The first result, of any kind, hides the HUD and clears offersFirstInit, so later
            // loads run without the HUD.
            if (activity.offersFirstInit) {
                activity.hideHUD();
                activity.offersFirstInit = false;
            }

            if ((json != null) && (json.length() > 0)) {

                JSONArray response = null;
                try {
                    Object object = new JSONTokener(json).nextValue();
                    if (object instanceof JSONArray) {
                        response = new JSONArray(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (activity.currentFragmentOffers == null) { activity.currentFragmentOffers = activity.adapter.getCurrentFragmentOffers(); }
                activity.currentFragmentOffers.didFinishLoading(response);

            } else {
                if (!activity.isFinishing()) {
                    final MibeniaAlertView alert = new MibeniaAlertView(activity);
                    alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dialog.dismiss();
                            activity.tryGetOffers();
                        }
                    });
                }
            }
        }
    }

    /**
     * Same HUD and offline retry pattern as tryGetActivity, driven by offersFirstInit.
     */
    public void tryGetOffers() {

        if (offersFirstInit) {
            showHUD();
        }

        if (MibeniaUtils.isNetworkAvailable(UserTabBar.this)) {
            new GetOffers(UserTabBar.this).execute();
        } else {
            if (offersFirstInit) {
                hideHUD();
            }
            if (!isFinishing()) {
                final MibeniaAlertView alert = new MibeniaAlertView(UserTabBar.this);
                alert.showDialog(UserTabBar.this, alertText("title"), alertText("content"), alertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dialog.dismiss();
                        tryGetOffers();
                    }
                });
            }
        }
    }

    /**
     * Loads place categories. type 0 uses the fragment's main spinner. Any other type uses the
     * search progress view, with the left-hand drawable of the search field hidden. paginated
     * false builds the first-page URL from the query. paginated true follows the fragment's
     * pagination_url.
     */
    private static class GetPlacesCategories extends AsyncTask<String, String, String> {

        private WeakReference<UserTabBar> activityReference;
        private String query;
        private Integer type;
        private Boolean paginated;

        // only retain a weak reference to the activity
        GetPlacesCategories(UserTabBar context, String query, Integer type, Boolean paginated) {
            activityReference = new WeakReference<>(context);
            this.query = query;
            this.type = type;
            this.paginated = paginated;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            UserTabBar activity = activityReference.get();
            if (activity == null) return;

            // type and paginated are boxed. Comparing them to a literal unboxes them, so both must
            // be non-null or the task throws.
            if (type == 0) {
                activity.currentFragmentPlaces.spinner.startAnimation();
                activity.currentFragmentPlaces.spinner.setVisibility(View.VISIBLE);
            } else {

                // getCompoundDrawables index 0 is the drawable on the left. It is hidden while the
                // search progress view runs and restored with alpha 255 when the result or failure
                // arrives.
                if (activity.currentFragmentPlaces.searchField.getCompoundDrawables()[0] != null) {
                    activity.currentFragmentPlaces.searchField.getCompoundDrawables()[0].setAlpha(0);
                }

                activity.currentFragmentPlaces.searchProgressView.startAnimation();
                activity.currentFragmentPlaces.searchProgressView.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected String doInBackground(String... args) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return null;

            JSONParser jParser = new JSONParser();
            String link = "";

            // A null query becomes "", so the URL always has a q parameter. Uri.encode escapes it,
            // for example "beach bar" becomes "beach%20bar". The limit is 10 per page.
            if (paginated == false) {

                if (query == null) {
                    query = "";
                }

                SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
                link = (settings.getString("link", null) + "getCategories/2.json?key=" + settings.getString("key", null) + "&q=" + Uri.encode(query) + "&limit=10" + "&resort_id=" + activity.resortID);
            } else {

                link = activity.currentFragmentPlaces.pagination_url;
            }

            HashMap<String, String> formData = new HashMap<String, String>();
            // The request goes out as a POST, with everything in the URL and one placeholder form
            // entry.
            formData.put("", "");

            // getting JSON string from URL
            return jParser.makeHttpRequest(link, "POST", formData);
        }

        @Override
        protected void onPostExecute(String json) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return;

            if (activity.placesFirstInit) {
                activity.placesFirstInit = false;
            }

            JSONObject response = null;

            try {
                if (json != null) {

                    Object object = new JSONTokener(json).nextValue();
                    if (object instanceof JSONObject) {
                        response = new JSONObject(json); // LOAD RESULTS
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (response != null) {

                    if (response.has("status")) {

                        Object status = response.get("status");
                        // Only an Integer status of 200 reaches didFinishLoading with the type. A
                        // status given as a string, such as "200", converts to 0 and only stops
                        // the indicators. Stopping the indicators on success is left to the
                        // fragment.
                        int convertStatus = (status instanceof Integer) ? (int) status : 0;

                        if (convertStatus == 200) {

                            activity.currentFragmentPlaces.didFinishLoading(response, type);
                        } else {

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
                        }
                    }
                } else {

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
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * When offline, the alert's button retries with the same query, type and paginated values,
     * which the anonymous listener captures.
     */
    public void tryGetPlacesCategories(String query, Integer type, Boolean paginated) {

        if (MibeniaUtils.isNetworkAvailable(UserTabBar.this)) {
            new GetPlacesCategories(UserTabBar.this, query, type, paginated).execute();
        } else {

            if (!isFinishing()) {
                final MibeniaAlertView alert = new MibeniaAlertView(UserTabBar.this);
                alert.showDialog(UserTabBar.this, alertText("title"), alertText("content"), alertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dialog.dismiss();
                        tryGetPlacesCategories(query, type, paginated);
                    }
                });
            }
        }
    }

    /**
     * Same HUD and offline retry pattern as tryGetActivity, driven by tripsFirstInit.
     */
    public void tryGetTrips() {

        if (tripsFirstInit) {
            showHUD();
        }

        if (MibeniaUtils.isNetworkAvailable(UserTabBar.this)) {
            new GetTrips(UserTabBar.this).execute();
        } else {
            if (tripsFirstInit) {
                hideHUD();
            }
            if (!isFinishing()) {
                final MibeniaAlertView alert = new MibeniaAlertView(UserTabBar.this);
                alert.showDialog(UserTabBar.this, alertText("title"), alertText("content"), alertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dialog.dismiss();
                        tryGetTrips();
                    }
                });
            }
        }
    }

    /**
     * Fetches the trips for resortID. Only a top-level array reaches the fragment, and anything
     * else arrives as null. An empty reply shows the retry alert, and the first result of any kind
     * clears tripsFirstInit and hides the HUD.
     */
    private static class GetTrips extends AsyncTask<String, String, String> {

        private WeakReference<UserTabBar> activityReference;

        // only retain a weak reference to the activity
        GetTrips(UserTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return null;

            JSONParser jParser = new JSONParser();
            String link = "";

            SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            link = (settings.getString("link",null) + "getTrips/?key=" + settings.getString("key",null) );

            // Building Parameters
            HashMap<String, String> formData = new HashMap<String, String>();
            formData.put("resort_id", activity.resortID);

            // getting JSON string from URL
            return jParser.makeHttpRequest(link, "POST", formData);
        }

        @Override
        protected void onPostExecute(String json) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return;

            if (activity.tripsFirstInit) {
                activity.hideHUD();
                activity.tripsFirstInit = false;
            }

            if ((json != null) && (json.length() > 0)) {

                JSONArray response = null;
                try {
                    Object object = new JSONTokener(json).nextValue();
                    if (object instanceof JSONArray) {
                        response = new JSONArray(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (activity.currentFragmentTrips == null) { activity.currentFragmentTrips = activity.adapter.getCurrentFragmentTrips(); }
                activity.currentFragmentTrips.didFinishLoading(response);

            } else {
                if (!activity.isFinishing()) {
                    final MibeniaAlertView alert = new MibeniaAlertView(activity);
                    alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dialog.dismiss();
                            activity.tryGetTrips();
                        }
                    });
                }
            }
        }
    }

    public void showCounter() {
        Intent counterView = new Intent(UserTabBar.this, MibeniaCustomCounter.class);
        // The counter screen receives the holiday start as fromDate with a midnight time appended.
        // It therefore expects fromDate to hold the date part only.
        String startDate = fromDate + " 00:00:00";
        counterView.putExtra("from_date", startDate);
        counterView.putExtra("resort_name", resortName);
        counterView.putExtra("holiday_id", shareHolidayID);
        // Request code 5 is received in onActivityResult but changes nothing there.
        startActivityForResult(counterView, 5);
        overridePendingTransition(R.anim.counter_slide_in_down, R.anim.stay);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Every resume rebuilds the options menu, which reloads the avatar, and starts a new
     * BadgeTask, whose result arrives in onBadgeTaskComplete. Counts therefore refresh after
     * returning from any screen opened by the drawer.
     */
    @Override
    public void onResume() {
        super.onResume();

        invalidateOptionsMenu();

        BadgeTask badgeTask = new BadgeTask(UserTabBar.this);
        badgeTask.execute();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Asks for confirmation with localised texts and English fallbacks. Yes shows the HUD and
     * starts Logout. When offline it hides the HUD and opens the same dialog again. No does
     * nothing.
     */
    public void tryLogout() {

        String log_out = Localize.translate(UserTabBar.this, "Menu", "HOOHMenu2", "menu_cell_logout");
        if (log_out == null) { log_out = "Logout"; }
        String are_you_sure = Localize.translate(UserTabBar.this, "Menu", "HOOHMenu2", "menu_cell_logout_question");
        if (are_you_sure == null) { are_you_sure = "Are you sure?"; }
        String yes = Localize.translate(UserTabBar.this, "alert", "alert_button_yes", null);
        if (yes == null) { yes = "Yes"; }
        String no = Localize.translate(UserTabBar.this, "alert", "alert_button_no", null);
        if (no == null) { no = "No"; }

        final AlertDialog alert = new AlertDialog.Builder(UserTabBar.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setIcon(null)
                .setTitle(log_out)
                .setMessage(are_you_sure)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showHUD();
                        if (MibeniaUtils.isNetworkAvailable(UserTabBar.this)) {
                            new Logout(UserTabBar.this).execute();
                        } else {
                            hideHUD();
                            tryLogout();
                        }
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
        // AlertDialog.getButton returns null until the dialog is shown, so the colours are applied
        // after show(). Applied earlier, the calls would throw.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(secondary_color);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(secondary_color);

    }

    /**
     * Sends user_id and the device token as udid to the logout endpoint. Any non-empty reply is
     * taken as success without being parsed. Sign-out, clearing the "mainDelegate" preferences and
     * opening the login screen then happen when the drawer next closes. A null or empty reply
     * reopens the confirmation dialog.
     */
    private static class Logout extends AsyncTask<String, String, String> {

        private WeakReference<UserTabBar> activityReference;

        // only retain a weak reference to the activity
        Logout(UserTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return null;

            JSONParser jParser = new JSONParser();
            String link = "";

            SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            link = (settings.getString("link",null) + "logout/?key=" + settings.getString("key",null) );

            SharedPreferences userSettings = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = userSettings.getString("user_id",null);

            // Building Parameters
            HashMap<String, String> formData = new HashMap<String, String>();
            formData.put("user_id", user_id);
            formData.put("udid", SharedPrefManager.getInstance(activity).getDeviceToken());

            // getting JSON string from URL
            return jParser.makeHttpRequest(link, "POST", formData);
        }

        @Override
        protected void onPostExecute(String json) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return;

            activity.hideHUD();

            if ((json != null) && (json.length() > 0)) {

                // Uses the same close-then-act listener as the drawer rows. If the drawer is shut
                // at this point, toggling opens it, and the sign-out waits until it is closed
                // again.
                activity.mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                    @Override
                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);
                        activity.mDrawerLayout.removeDrawerListener(this);
                        // LOGOUT FROM FACEBOOK
                        LoginManager.getInstance().logOut();
                        // LOGOUT GOOGLE
                        HOOHSingleton appState = ((HOOHSingleton)activity.getApplicationContext());
                        GoogleSignInClient client = appState.getGoogleClient();
                        if (client != null) {
                            client.signOut();
                        }
                        // DELETE SAVED DATA
                        SharedPreferences settings_main_delegate = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings_main_delegate.edit();
                        editor.clear();
                        editor.apply();

                        // REDIRECT NAV
                        Intent intent = new Intent(activity , LoginScreen.class);
                        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
                        // LoginScreen in the task. When there is none, a new LoginScreen is simply
                        // started on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                    }
                });
                if (activity.mDrawerLayout.isDrawerVisible(Gravity.START)) {
                    activity.mDrawerLayout.closeDrawer(Gravity.START);
                }
                else {
                    activity.mDrawerLayout.openDrawer(Gravity.START);
                }

            } else {
                activity.tryLogout();
            }
        }
    }

    /**
     * Replaces the join button with a spinner until JoinGroup finishes. When offline it restores
     * both at once and shows a toast. JoinGroup reads the invite code from the fragment's field
     * when it starts.
     */
    public void tryJoinGroup() {

        if (currentFragmentChat == null) { currentFragmentChat = adapter.getCurrentFragmentChat(); }

        currentFragmentChat.spinner_join_group.startAnimation();
        currentFragmentChat.spinner_join_group.setVisibility(View.VISIBLE);
        currentFragmentChat.join_button.setVisibility(View.INVISIBLE);

        if (MibeniaUtils.isNetworkAvailable(UserTabBar.this)) {
            new JoinGroup(UserTabBar.this).execute();
        } else {
            currentFragmentChat.spinner_join_group.stopAnimation();
            currentFragmentChat.spinner_join_group.setVisibility(View.GONE);
            currentFragmentChat.join_button.setVisibility(View.VISIBLE);
            showAlert(alertText("content"));
        }
    }

    /**
     * Dims the row at position to 30% opacity while the request runs. JoinGroupPublic looks the
     * row up again by position to restore full opacity. If the row is not bound at that moment,
     * findViewHolderForAdapterPosition returns null and the alpha change is skipped.
     */
    public void tryJoinGroupPublic(NewChatItem item, int position) {

        if (currentFragmentChat == null) { currentFragmentChat = adapter.getCurrentFragmentChat(); }

        // Dim the row while joining
        View rowView = null;
        NewChatAdapter.CustomViewHolderItem holder = (NewChatAdapter.CustomViewHolderItem) currentFragmentChat.results_view.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            rowView = holder.itemView;
        }
        if (rowView != null) {
            rowView.setAlpha(0.3f);
        }

        if (MibeniaUtils.isNetworkAvailable(UserTabBar.this)) {
            new JoinGroupPublic(UserTabBar.this, item, position).execute();
        } else {
            if (rowView != null) {
                rowView.setAlpha(1.0f);
            }
            showAlert(alertText("content"));
        }
    }

    public void tryCreateGroup() {

        // Hides the soft keyboard, if any view has focus, before the group is created. The same
        // step appears in tryFindTransfers.
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) UserTabBar.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(UserTabBar.this.getCurrentFocus().getWindowToken(), 0);
            }
        }

        if (MibeniaUtils.isNetworkAvailable(UserTabBar.this)) {

            if (currentFragmentChat == null) { currentFragmentChat = adapter.getCurrentFragmentChat(); }

            currentFragmentChat.create_group_add_group.setVisibility(View.INVISIBLE);
            currentFragmentChat.spinner_add_group.setVisibility(View.VISIBLE);
            currentFragmentChat.spinner_add_group.startAnimation();

            String group_name = currentFragmentChat.group_field_add_group.getText().toString();
            // A checked toggle means "public" and an unchecked one "private".
            String privacy = currentFragmentChat.privacy_toggle_add_group.isChecked() ? "public" : "private";
            String escaped_name = StringEscapeUtils.escapeJava(group_name);
            String selected_broadcast = currentFragmentChat.spinner_broadcast.getSelectedItem().toString();

            // Find the broadcast key whose label matches the selection
            String broadcast = "all";
            // Maps the spinner's label back to a broadcast key in the application's broadcast
            // object. The first key whose String value equals the label wins. The default "all" is
            // used when the object is missing or no value matches.
            HOOHSingleton appState = ((HOOHSingleton) getApplicationContext());
            if (appState != null && appState.getBroadcast() != null) {
                JSONObject broadcastList = appState.getBroadcast();
                try {
                    Iterator<String> keys = broadcastList.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = broadcastList.get(key);
                        if (value instanceof String && value.equals(selected_broadcast)) {
                            broadcast = key;
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Flow for a new group: CreateGroup, then on success sendImageFunction. That either
            // compresses the chosen photo and uploads it, or uploads without one. UploadPhotos
            // then closes the dialog and reloads the chat list.
            new CreateGroup(UserTabBar.this, escaped_name, privacy, resortID, broadcast).execute();
        } else {
            showAlert(alertText("content"));
        }
    }

    /**
     * With a photo path chosen, the file is compressed first and then uploaded. With none,
     * UploadPhotos is started with "". That is not a File, so the upload is sent with an empty
     * form, and the same dialog close and chat reload still follow.
     */
    private void sendImageFunction(String group_id) {

        if (currentFragmentChat == null) { currentFragmentChat = adapter.getCurrentFragmentChat(); }

        if (currentFragmentChat.group_photo_string != null) {
            new PhotoCompressAsyncTask(UserTabBar.this, group_id).execute(currentFragmentChat.group_photo_string);
        } else {
            new UploadPhotos(UserTabBar.this, group_id).execute("");
        }
    }

    /**
     * createImageFile failures are handled inside dispatchTakePictureIntent, which then skips the
     * camera launch. The toast here covers IOExceptions that reach this method.
     */
    public void cameraAction() {
        try {
            dispatchTakePictureIntent();
        } catch (IOException e) {
            Toast toast = Toast.makeText(getApplicationContext(), "CANNOT START CAMERA", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        }
    }

    /**
     * Creates an empty JPEG file in the public DCIM/Camera folder. Its name is "JPEG_" followed by
     * eight date digits, an underscore, six time digits and an underscore, and createTempFile then
     * adds random digits and ".jpg". Locale.UK keeps the digits ASCII whatever the device locale
     * is.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.UK).format(new Date());
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File image = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);

        if (currentFragmentChat == null) { currentFragmentChat = adapter.getCurrentFragmentChat(); }
        // The path is stored before the camera opens, because the request 200 result handler reads
        // it back from the fragment to show the preview.
        currentFragmentChat.group_photo_string = image.getAbsolutePath();
        return image;
    }

    /**
     * Does nothing when no app can handle image capture, or when the file could not be created.
     */
    private void dispatchTakePictureIntent() throws IOException {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "me.mibenia.destinationservices.provider", photoFile));
                startActivityForResult(takePictureIntent, REQUEST_FETCH_PHOTO_CAMERA_ADD);
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }
        }
    }

    /**
     * Uploads the new group's photo. The API key, user_id, object_type group and object_id
     * group_id go in the URL. The image, if present, goes in the body as a base64 JPEG data URI.
     * Any outcome closes the add-group dialog and reloads the chat list, including a saved value
     * of false, a missing key or an unparsable reply.
     */
    private static class UploadPhotos extends AsyncTask<Object, String, String> {

        private WeakReference<UserTabBar> activityReference;
        private String group_id;

        // only retain a weak reference to the activity
        UploadPhotos(UserTabBar context, String group_id) {
            activityReference = new WeakReference<>(context);
            this.group_id = group_id;
        }

        @Override
        protected String doInBackground(Object... args) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return null;

            CustomUploadParser uploadParser = new CustomUploadParser();

            SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            SharedPreferences settingsUser = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String link = (settings.getString("link",null) + "uploadPhotos/?key=" + settings.getString("key",null) + "&user_id=" + settingsUser.getString("user_id",null) + "&object_type=group&object_id=" + group_id);

            // Building Parameters
            HashMap<String, String> formData = new HashMap<String, String>();
            // args[0] is a File only when the call came from PhotoCompressAsyncTask. A file that
            // BitmapFactory cannot decode is left out, and the form is sent empty.
            if (args[0] != null && args[0] instanceof File) {
                Bitmap bitmap = BitmapFactory.decodeFile(((File) args[0]).getAbsolutePath());
                if (bitmap != null) {
                    formData.put("", "data:image/jpg;base64," + MibeniaUtils.getBase64(bitmap));
                }
            }

            return uploadParser.makeHttpRequest(link, formData);
        }

        @Override
        protected void onPostExecute(String json) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return;

            // The create button comes back and the spinner stops before parsing, so the dialog is
            // usable again even if the reply is unreadable.
            activity.currentFragmentChat.create_group_add_group.setVisibility(View.VISIBLE);
            activity.currentFragmentChat.spinner_add_group.setVisibility(View.GONE);
            activity.currentFragmentChat.spinner_add_group.stopAnimation();

            JSONObject response = null;
            if (json != null) {
                try {
                    Object object = new JSONTokener(json).nextValue();
                    if (object instanceof JSONObject) {
                        response = new JSONObject(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (response != null) {
                if (response.has("saved")) {
                    try {
                        if (response.getBoolean("saved")) {
                            if (activity.currentFragmentChat.add_group_dialog != null) {
                                activity.currentFragmentChat.add_group_dialog.dismiss();
                            }
                            activity.reloadChat();
                        } else {
                            if (activity.currentFragmentChat.add_group_dialog != null) {
                                activity.currentFragmentChat.add_group_dialog.dismiss();
                            }
                            activity.reloadChat();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (activity.currentFragmentChat.add_group_dialog != null) {
                        activity.currentFragmentChat.add_group_dialog.dismiss();
                    }
                    activity.reloadChat();
                }
            } else {
                if (activity.currentFragmentChat.add_group_dialog != null) {
                    activity.currentFragmentChat.add_group_dialog.dismiss();
                }
                activity.reloadChat();
            }
        }
    }

    /**
     * Compresses the chosen image into DCIM/Camera with SiliCompressor on a worker thread and
     * returns the new file's path. If the activity is gone or the path is null, no upload is
     * started.
     */
    private static class PhotoCompressAsyncTask extends AsyncTask<String, String, String> {

        private WeakReference<UserTabBar> activityReference;
        private String group_id;

        // only retain a weak reference to the activity
        PhotoCompressAsyncTask(UserTabBar context, String group_id) {
            activityReference = new WeakReference<>(context);
            this.group_id = group_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... paths) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return null;

            File destination = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            return SiliCompressor.with(activity).compress(paths[0], destination);
        }

        @Override
        protected void onPostExecute(String compressedPath) {
            super.onPostExecute(compressedPath);

            UserTabBar activity = activityReference.get();
            if (activity == null) return;

            // Only a non-null path leads to UploadPhotos. Otherwise the add-group spinner set by
            // tryCreateGroup keeps running.
            if (compressedPath != null) {
                File imageFile = new File(compressedPath);
                new UploadPhotos(activity, group_id).execute(imageFile);
            }
        }
    }

    /**
     * Posts the user, privacy, escaped group name, resort and broadcast key to createGroup. A
     * String "error" is shown as a toast. A non-empty String group_id moves on to the photo
     * upload. Any other reply gives a toast and restores the create button.
     */
    private static class CreateGroup extends AsyncTask<String, String, String> {

        private WeakReference<UserTabBar> activityReference;
        private String group_name;
        private String privacy;
        private String resort_id;
        private String broadcast;

        // only retain a weak reference to the activity
        CreateGroup(UserTabBar context, String group_name, String privacy, String resort_id, String broadcast) {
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

        @Override
        protected String doInBackground(String... args) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return null;

            JSONParser jParser = new JSONParser();

            SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            SharedPreferences userSettings = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = userSettings.getString("user_id",null);
            String link = (settings.getString("link",null) + "createGroup/?key=" + settings.getString("key",null) );

            // Building Parameters
            HashMap<String, String> formData = new HashMap<String, String>();
            formData.put("user_id", user_id);
            formData.put("privacy", privacy);
            formData.put("group_name", group_name);
            formData.put("resort_id", resort_id);
            formData.put("broadcast", broadcast);

            // getting JSON string from URL
            return jParser.makeHttpRequest(link, "POST", formData);
        }

        @Override
        protected void onPostExecute(String json) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return;

            if (activity.currentFragmentChat == null) { activity.currentFragmentChat = activity.adapter.getCurrentFragmentChat(); }

            JSONObject response = null;
            if (json != null) {
                try {
                    Object object = new JSONTokener(json).nextValue();
                    if (object instanceof JSONObject) {
                        response = new JSONObject(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (response != null) {

                String error = null;
                // Only a String value counts as an error here. A Boolean "error", as other
                // endpoints send it, is ignored, and the reply is then checked for group_id.
                if (response.has("error") && response.opt("error") instanceof String) {
                    error = (String) response.opt("error");
                }

                if (error != null) {
                    activity.showAlert(error);
                } else {

                    String group_id = null;
                    try {
                        if (response.has("group_id")) {
                            Object groupObject = response.get("group_id");
                            // group_id must arrive as a JSON string. A numeric value such as
                            // {"group_id": 42} is read as an Integer, fails this check and leads
                            // to the "Group id returned null" toast.
                            if (groupObject instanceof String) {
                                group_id = (String) groupObject;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (group_id != null && !group_id.equals("")) {
                        activity.sendImageFunction(group_id);
                    } else {
                        activity.showAlert("Group id returned null");
                        activity.currentFragmentChat.create_group_add_group.setVisibility(View.VISIBLE);
                        activity.currentFragmentChat.spinner_add_group.setVisibility(View.GONE);
                        activity.currentFragmentChat.spinner_add_group.stopAnimation();
                    }
                }

            } else {
                activity.showAlert(activity.alertText("content"));
            }
        }
    }

    /**
     * Adds the user to a public group and, on success, opens GroupChat from the row's item data.
     * The result code REQUEST_CHECK_FOR_LEAVE_GROUP makes onActivityResult reload the chat list
     * when the user comes back. A String "error" is shown as a toast, and any other failure shows
     * the alert title text.
     */
    private static class JoinGroupPublic extends AsyncTask<String, String, String> {

        private WeakReference<UserTabBar> activityReference;
        private NewChatItem item;
        private int position;

        // only retain a weak reference to the activity
        JoinGroupPublic(UserTabBar context, NewChatItem item, int position) {
            activityReference = new WeakReference<>(context);
            this.item = item;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return null;

            // Without a group id, no request is sent. onPostExecute then gets null, restores the
            // row and shows the connection toast.
            if (item.getGroup_id() == null) return null;

            JSONParser jParser = new JSONParser();

            SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            SharedPreferences userSettings = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = userSettings.getString("user_id",null);
            String link = (settings.getString("link",null) + "addUserGroup/?key=" + settings.getString("key",null) );

            // Building Parameters
            HashMap<String, String> formData = new HashMap<String, String>();
            formData.put("user_id", user_id);
            formData.put("group_id", item.getGroup_id());
            // to_id is the user's own id, so the user adds themselves to the group.
            formData.put("to_id", user_id);

            // getting JSON string from URL
            return jParser.makeHttpRequest(link, "POST", formData);
        }

        @Override
        protected void onPostExecute(String json) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return;

            if (activity.currentFragmentChat == null) { activity.currentFragmentChat = activity.adapter.getCurrentFragmentChat(); }

            // The row is looked up again by position, because the holder found in
            // tryJoinGroupPublic may have been recycled since then.
            NewChatAdapter.CustomViewHolderItem holder = (NewChatAdapter.CustomViewHolderItem) activity.currentFragmentChat.results_view.findViewHolderForAdapterPosition(position);
            View rowView = null;
            if (holder != null) {
                rowView = holder.itemView;
            }
            if (rowView != null) {
                rowView.setAlpha(1.0f);
            }

            JSONObject response = null;
            try {
                if (json != null && new JSONTokener(json).nextValue() instanceof JSONObject) {
                    response = new JSONObject(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (response != null) {

                boolean invited = false;
                String error = null;
                try {
                    // JSONObject.get throws when a key is missing, so both "invited" and "error"
                    // must be present. Otherwise the catch below swallows the exception and no
                    // message is shown.
                    Object invitedObject = response.get("invited");
                    Object errorObject = response.get("error");
                    if (invitedObject instanceof Boolean) {
                        invited = (Boolean) invitedObject;
                    }
                    if (errorObject instanceof String) {
                        error = (String) errorObject;
                    }

                    if (invited) {

                        String chatroom_id = item.getChatroom_id();
                        String group_name = item.getGroup_name();
                        String group_photo = item.getGroup_photo();
                        String group_id = item.getGroup_id();
                        String privacy = item.getPrivacy();
                        String invite_code = item.getInvite_code();
                        String share_text = item.getShare_text();
                        String resort_id = item.getResort_id();
                        String resort_name = item.getResort_name();

                        // All seven listed fields must be non-empty for GroupChat to open.
                        // resort_id and resort_name are passed on without a check.
                        if (!TextUtils.isEmpty(chatroom_id) && !TextUtils.isEmpty(group_name)
                                && !TextUtils.isEmpty(group_photo) && !TextUtils.isEmpty(group_id)
                                && !TextUtils.isEmpty(privacy) && !TextUtils.isEmpty(invite_code)
                                && !TextUtils.isEmpty(share_text)) {

                            Intent groupChat = new Intent(activity, GroupChat.class);
                            groupChat.putExtra("group_id", group_id);
                            groupChat.putExtra("chatroom_id", chatroom_id);
                            groupChat.putExtra("subtitle", group_name);
                            groupChat.putExtra("avatar_link", group_photo);
                            groupChat.putExtra("privacy", privacy);
                            groupChat.putExtra("invite_code", invite_code);
                            groupChat.putExtra("share_text", share_text);
                            groupChat.putExtra("resort_id", resort_id);
                            groupChat.putExtra("resort_name", resort_name);
                            activity.startActivityForResult(groupChat, activity.REQUEST_CHECK_FOR_LEAVE_GROUP);
                            activity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        } else {
                            activity.showAlert("Missing data to join group.");
                        }

                    } else if (error != null) {
                        activity.showAlert(error);
                    } else {
                        activity.showAlert(activity.alertText("title"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                activity.showAlert(activity.alertText("content"));
            }
        }
    }

    private static class JoinGroup extends AsyncTask<String, String, String> {

        private String invite_code;
        private WeakReference<UserTabBar> activityReference;

        // only retain a weak reference to the activity
        JoinGroup(UserTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        /**
         * The invite code is read from the fragment's text field on the main thread, before
         * doInBackground runs on a worker thread.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            UserTabBar activity = activityReference.get();
            if (activity == null) return;

            invite_code = activity.currentFragmentChat.code_edit_text.getText().toString();
        }

        @Override
        protected String doInBackground(String... args) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return null;

            JSONParser jParser = new JSONParser();

            SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            SharedPreferences userSettings = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = userSettings.getString("user_id",null);
            String link = (settings.getString("link",null) + "joinWithCodeGroup/?key=" + settings.getString("key",null) );

            // Building Parameters
            HashMap<String, String> formData = new HashMap<String, String>();
            formData.put("user_id", user_id);
            formData.put("invite_code", invite_code);

            // getting JSON string from URL
            return jParser.makeHttpRequest(link, "POST", formData);
        }

        @Override
        protected void onPostExecute(String json) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return;

            if (activity.currentFragmentChat == null) { activity.currentFragmentChat = activity.adapter.getCurrentFragmentChat(); }

            activity.currentFragmentChat.spinner_join_group.stopAnimation();
            activity.currentFragmentChat.spinner_join_group.setVisibility(View.GONE);
            activity.currentFragmentChat.join_button.setVisibility(View.VISIBLE);

            JSONObject response = null;
            if (json != null) {
                try {
                    Object object = new JSONTokener(json).nextValue();
                    if (object instanceof JSONObject) {
                        response = new JSONObject(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (response != null) {

                boolean joined = false;
                String error = null;
                try {
                    // Both "joined" and "error" must be present, because get throws otherwise and
                    // the catch shows nothing. joined must be a Boolean true to count. A String
                    // error is shown as a toast.
                    Object joinedObject = response.get("joined");
                    Object errorObject = response.get("error");
                    if (joinedObject instanceof Boolean) {
                        joined = (Boolean) joinedObject;
                    }
                    if (errorObject instanceof String) {
                        error = (String) errorObject;
                    }

                    if (joined) {

                        // The join dialog closes on success before the fields are checked. If a
                        // field is missing, the user sees the toast with the dialog already gone.
                        activity.currentFragmentChat.join_group_dialog.dismiss();

                        // The group fields are read from the server reply here, whereas
                        // JoinGroupPublic reads them from the list item. The same seven fields
                        // must be non-empty before GroupChat opens with request code 300.
                        String chatroom_id = MibeniaUtils.getJSONString(response, "chatroom_id");
                        String group_name = MibeniaUtils.getJSONString(response, "group_name");
                        String group_photo = MibeniaUtils.getJSONString(response, "group_photo");
                        String group_id = MibeniaUtils.getJSONString(response, "group_id");
                        String privacy = MibeniaUtils.getJSONString(response, "privacy");
                        String code = MibeniaUtils.getJSONString(response, "invite_code");
                        String share_text = MibeniaUtils.getJSONString(response, "share_text");
                        String resort_id = MibeniaUtils.getJSONString(response, "resort_id");
                        String resort_name = MibeniaUtils.getJSONString(response, "resort_name");

                        if (!TextUtils.isEmpty(chatroom_id) && !TextUtils.isEmpty(group_name)
                                && !TextUtils.isEmpty(group_photo) && !TextUtils.isEmpty(group_id)
                                && !TextUtils.isEmpty(privacy) && !TextUtils.isEmpty(code)
                                && !TextUtils.isEmpty(share_text)) {

                            Intent groupChat = new Intent(activity, GroupChat.class);
                            groupChat.putExtra("group_id", group_id);
                            groupChat.putExtra("chatroom_id", chatroom_id);
                            groupChat.putExtra("subtitle", group_name);
                            groupChat.putExtra("avatar_link", group_photo);
                            groupChat.putExtra("privacy", privacy);
                            groupChat.putExtra("invite_code", code);
                            groupChat.putExtra("share_text", share_text);
                            groupChat.putExtra("resort_id", resort_id);
                            groupChat.putExtra("resort_name", resort_name);
                            activity.startActivityForResult(groupChat, activity.REQUEST_CHECK_FOR_LEAVE_GROUP);
                            activity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        } else {
                            activity.showAlert("Missing data to join group.");
                        }

                    } else if (error != null) {
                        activity.showAlert(error);
                    } else {
                        activity.showAlert(activity.alertText("title"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                activity.showAlert(activity.alertText("content"));
            }
        }
    }

    /**
     * Builds the primary colour from three 0 to 255 components in the "colors" file. Missing
     * components default to 0, so an empty file gives opaque black. Alpha is fixed at 255, so the
     * status bar and toolbar colour is always opaque.
     */
    private void createPrimaryColor() {
        SharedPreferences settings = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        int r = settings.getInt("primary_r",0);
        int g = settings.getInt("primary_g",0);
        int b = settings.getInt("primary_b",0);
        primary_color = Color.argb(255,r,g,b);
    }

    /**
     * Same as createPrimaryColor, but reads the secondary_* keys. The result tints the tab chevron
     * and the logout dialog buttons.
     */
    private void createSecondaryColor() {
        SharedPreferences settings = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        int r = settings.getInt("secondary_r",0);
        int g = settings.getInt("secondary_g",0);
        int b = settings.getInt("secondary_b",0);
        secondary_color = Color.argb(255,r,g,b);
    }

    /**
     * Translates all four alert texts on every call and returns the one asked for, with English
     * fallbacks. "button" and any unknown key both return the OK text, for example
     * alertText("retry") gives "Ok".
     */
    public String alertText(String whichType) {

        String title = Localize.translate(this, "alert", "alert_title" , null);
        if (title == null) { title = "ERROR"; }
        String content = Localize.translate(this, "alert", "alert_content" , null);
        if (content == null) { content = "Check your internet connection"; }
        String cancel = Localize.translate(this, "alert", "alert_button_cancel" , null);
        if (cancel == null) { cancel = "Cancel"; }
        String ok = Localize.translate(this, "alert", "alert_button_ok" , null);
        if (ok == null) { ok = "Ok"; }

        String returnText;
        switch (whichType) {
            case "title":
                returnText = title;
                break;
            case "content":
                returnText = content;
                break;
            case "cancel":
                returnText = cancel;
                break;
            case "button":
                returnText = ok;
                break;
            default:
                returnText = ok;
                break;
        }

        return returnText;
    }

    /**
     * Starts the event calendar chain without a network check or HUD. Its result always triggers
     * getEventCategories, whether it succeeded or failed, so the categories are requested even
     * when the calendar alert is shown.
     */
    public void getCalendarDates() {
        new GetCalendarDates(UserTabBar.this).execute();
    }

    private static class GetCalendarDates extends AsyncTask<String, String, String> {

        private WeakReference<UserTabBar> activityReference;

        // only retain a weak reference to the activity
        GetCalendarDates(UserTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return null;

            JSONParser jParser = new JSONParser();
            String link = "";

            SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            // A GET with no form data. The key travels only in the query string.
            link = (settings.getString("link",null) + "getCalendarDates.json?key=" + settings.getString("key",null) );

            // getting JSON string from URL
            return jParser.makeHttpRequest(link, "GET", null);
        }

        @Override
        protected void onPostExecute(String json) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return;

            if (activity.currentFragmentEvents == null) { activity.currentFragmentEvents = activity.adapter.getCurrentFragmentEvents(); }

            if (activity.eventsFirstInit) {
                activity.eventsFirstInit = false;
            }

            // Categories are requested before the calendar reply is parsed, so the two requests
            // can finish in either order.
            activity.getEventCategories();

            JSONObject response = null;
            if ((json != null) && (json.length() > 0)) {
                try {
                    Object object = new JSONTokener(json).nextValue();
                    if (object instanceof JSONObject) {
                        response = new JSONObject(json); // LOAD RESULTS
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                // parseCalendar gets null when the reply is not a top-level object or fails to
                // parse, and must handle that.
                activity.currentFragmentEvents.parseCalendar(response);
                
            } else {
                
                if (!activity.isFinishing()) {

                    // On an empty reply the events progress indicator is stopped here, since the
                    // categories request started above may not finish.
                    activity.currentFragmentEvents.top_menu_progress.stopAnimation();
                    activity.currentFragmentEvents.top_menu_progress.setVisibility(View.GONE);

                    final MibeniaAlertView alert = new MibeniaAlertView(activity);
                    alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dialog.dismiss();
                            activity.getCalendarDates();
                        }
                    });
                }
            }
        }
    }

    /**
     * Sends a POST with mode "all" to the resort's event categories endpoint and hands the parsed
     * object to parseCategories. It also stops the events progress indicator that setSelectedItem
     * started.
     */
    public void getEventCategories() {
        new GetEventCategories(UserTabBar.this).execute();
    }

    private static class GetEventCategories extends AsyncTask<String, String, String> {

        private WeakReference<UserTabBar> activityReference;

        // only retain a weak reference to the activity
        GetEventCategories(UserTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return null;

            JSONParser jParser = new JSONParser();
            String link = "";

            SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            link = (settings.getString("link",null) + "getCategories/5.json?key=" + settings.getString("key",null) + "&resort_id=" + activity.resortID );

            // Building Parameters
            HashMap<String, String> formData = new HashMap<String, String>();
            formData.put("mode","all");

            // getting JSON string from URL
            return jParser.makeHttpRequest(link, "POST", formData);
        }

        @Override
        protected void onPostExecute(String json) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return;

            if (activity.currentFragmentEvents == null) { activity.currentFragmentEvents = activity.adapter.getCurrentFragmentEvents(); }

            // The indicator stops before parsing, so it ends even when the reply is empty and the
            // retry alert appears.
            activity.currentFragmentEvents.top_menu_progress.stopAnimation();
            activity.currentFragmentEvents.top_menu_progress.setVisibility(View.GONE);

            JSONObject response = null;
            if ((json != null) && (json.length() > 0)) {

                try {
                    Object object = new JSONTokener(json).nextValue();
                    if (object instanceof JSONObject) {
                        response = new JSONObject(json); // LOAD RESULTS
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                activity.currentFragmentEvents.parseCategories(response);

            } else {

                if (!activity.isFinishing()) {

                    final MibeniaAlertView alert = new MibeniaAlertView(activity);
                    alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dialog.dismiss();
                            activity.getEventCategories();
                        }
                    });
                }
            }
        }
    }

    /**
     * A non-null pagination URL is used as it is. Otherwise the URL is built from resortID, a
     * limit of 4, the category ids and the two dates. The retry alert calls this method again with
     * the same four values.
     */
    public void getEvents(String start_date, String final_date, String ids, String pagination) {
        new GetEvents(UserTabBar.this,start_date,final_date,ids,pagination).execute();
    }

    private static class GetEvents extends AsyncTask<String, String, String> {

        private WeakReference<UserTabBar> activityReference;
        private String start_date;
        private String end_date;
        private String categories;
        private String pagination_url;

        // only retain a weak reference to the activity
        GetEvents(UserTabBar context, String start_date, String end_date, String categories, String pagination_url) {
            activityReference = new WeakReference<>(context);
            this.start_date = start_date;
            this.end_date = end_date;
            this.categories = categories;
            this.pagination_url = pagination_url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return null;

            JSONParser jParser = new JSONParser();
            String link = "";

            SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            if (pagination_url != null) {
                link = pagination_url;
            } else {
                if (categories == null) {
                    categories = "";
                }
                // categories, start_date and end_date go into the query string unencoded, so they
                // must contain no characters that URLs reserve. A null category list becomes an
                // empty category_id.
                link = (settings.getString("link",null) + "getEvents.json?key=" + settings.getString("key",null) + "&resort_id=" + activity.resortID + "&limit=4" + "&category_id=" + categories + "&date_start=" + start_date + "&date_end=" + end_date );
            }

            // getting JSON string from URL
            return jParser.makeHttpRequest(link, "GET", null);
        }

        /**
         * parseEvents receives the parsed object, or null when the reply was not a top-level
         * object. An empty reply shows the retry alert instead.
         */
        @Override
        protected void onPostExecute(String json) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return;

            if (activity.currentFragmentEvents == null) { activity.currentFragmentEvents = activity.adapter.getCurrentFragmentEvents(); }

            JSONObject response = null;
            if ((json != null) && (json.length() > 0)) {

                try {
                    Object object = new JSONTokener(json).nextValue();
                    if (object instanceof JSONObject) {
                        response = new JSONObject(json); // LOAD RESULTS
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                activity.currentFragmentEvents.parseEvents(response);

            } else {

                if (!activity.isFinishing()) {

                    final MibeniaAlertView alert = new MibeniaAlertView(activity);
                    alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dialog.dismiss();
                            activity.getEvents(start_date, end_date, categories, pagination_url);
                        }
                    });
                }
            }
        }
    }

    /**
     * Hides the keyboard, then either starts FindTransfers with the booking id, lead passenger
     * name and date, or shows the connection toast when offline.
     */
    public void tryFindTransfers(String booking_id,String lead,String date) {

        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) UserTabBar.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow( UserTabBar.this.getCurrentFocus().getWindowToken(), 0);
            }
        }

        if (MibeniaUtils.isNetworkAvailable(UserTabBar.this)) {
            new FindTransfers(UserTabBar.this,booking_id,lead,date).execute();
        } else {
            showAlert(alertText("content"));
        }
    }

    private static class FindTransfers extends AsyncTask<String, String, String> {

        private WeakReference<UserTabBar> activityReference;
        private String booking_id;
        private String lead;
        private String date;

        // only retain a weak reference to the activity
        FindTransfers(UserTabBar context, String booking_id, String lead, String date) {
            activityReference = new WeakReference<>(context);
            this.booking_id = booking_id;
            this.lead = lead;
            this.date = date;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            UserTabBar activity = activityReference.get();
            if (activity == null) return;

            // onPreExecute uses currentFragmentTransfers without a null check. setSelectedItem
            // case 9 must have run first, so that the field is set before a search starts.
            if (activity.currentFragmentTransfers.find_button.getCompoundDrawables()[0] != null) {
                activity.currentFragmentTransfers.find_button.getCompoundDrawables()[0].setAlpha(0);
            }

            activity.currentFragmentTransfers.spinner.startAnimation();
            activity.currentFragmentTransfers.spinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return null;

            JSONParser jParser = new JSONParser();

            SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            SharedPreferences settingsUser = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            // Unlike the other tasks, a missing user_id defaults to "0" here, so the transfer
            // search can run for a user who is not logged in.
            String user_id = settingsUser.getString("user_id","0");
            String link = (settings.getString("link",null) + "tuiTransferInfo.json?key=" + settings.getString("key",null) );

            // Building Parameters
            HashMap<String, String> formData = new HashMap<String, String>();
            formData.put("booking_id", booking_id);
            formData.put("lead_pax_name", lead);
            formData.put("transfer_date", date);
            formData.put("user_id", user_id);

            // getting JSON string from URL
            return jParser.makeHttpRequest(link, "POST", formData);
        }

        @Override
        protected void onPostExecute(String json) {

            UserTabBar activity = activityReference.get();
            if (activity == null) return;

            if (activity.currentFragmentTransfers == null) { activity.currentFragmentTransfers = activity.adapter.getCurrentFragmentTransfers(); }

            if (activity.currentFragmentTransfers.find_button.getCompoundDrawables()[0] != null) {
                activity.currentFragmentTransfers.find_button.getCompoundDrawables()[0].setAlpha(255);
            }

            activity.currentFragmentTransfers.spinner.stopAnimation();
            activity.currentFragmentTransfers.spinner.setVisibility(View.GONE);

            JSONObject response = null;
            if (json != null) {

                try {
                    Object object = new JSONTokener(json).nextValue();
                    if (object instanceof JSONObject) {
                        response = new JSONObject(json); // LOAD RESULTS
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // The find button's drawable and the spinner are restored before this call.
            // didFinishLoading then receives the parsed object, or null when the reply was
            // missing, not an object or malformed.
            activity.currentFragmentTransfers.didFinishLoading(response);
        }
    }
}
