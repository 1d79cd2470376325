/*
 * Shows the user's notification settings as a list of toggles, loads them from the server and
 * sends each change back, on a screen that also carries the app's side drawer menu. onCreate
 * applies the saved brand colors, builds the list over feedsList and calls tryGetSettings. Its
 * GetSettings task fetches a JSON array and hands it to ParseResultArray, which appends items to
 * that same list on the main thread. A toggle goes through trySetNotificationSetting to
 * SetNotificationSetting, which updates the item and shows a snackbar on success. Drawer taps
 * register a one-shot close listener and then toggle the drawer, so navigation runs after the
 * drawer closes, and drawer badges refresh on each resume through BadgeTask.
 */
package me.mibenia.destinationservices.MenuViews;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.mateware.snacky.Snacky;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.FWLAlert.MibeniaHUD;
import me.mibenia.destinationservices.Helpers.BadgeTask;
import me.mibenia.destinationservices.Helpers.BadgeTaskCompleted;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.SharedPrefManager;
import me.mibenia.destinationservices.Helpers.VerticalSpaceItemDecoration;
import me.mibenia.destinationservices.Login.Language;
import me.mibenia.destinationservices.Login.LoginScreen;
import me.mibenia.destinationservices.MainDelegate.HOOHSingleton;
import me.mibenia.destinationservices.Menu.DrawerMenuAdapter;
import me.mibenia.destinationservices.MenuViews.Adapter.NotificationCenterDetailsAdapter;
import me.mibenia.destinationservices.MenuViews.ChatTabBar.ChatTabBar;
import me.mibenia.destinationservices.MenuViews.Listeners.NotificationCenterDetailsOnCheckedChanged;
import me.mibenia.destinationservices.MenuViews.Model.NotificationCenterDetailsFeedItem;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.GroupsTabBar;
import me.mibenia.destinationservices.MenuViews.MyPhotosTabBar.MyPhotosTabBar;
import me.mibenia.destinationservices.MyProfile.MyAccount;
import me.mibenia.destinationservices.NormalUser.CheckInView;
import me.mibenia.destinationservices.NormalUser.HomeView;
import me.mibenia.destinationservices.Operators.Operators;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.Viewers.BrowserView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

// =========================================================
// Notification Center Details screen.
// =========================================================

public class NotificationCenterDetails extends AppCompatActivity implements BadgeTaskCompleted {

    // =========================================================
    // USER INTERFACE
    // =========================================================
    private MibeniaHUD hud;
    /**
     * Kept in a field because Picasso holds targets weakly, so a Target referenced only by a local
     * variable could be collected before onBitmapLoaded runs. It is replaced on each
     * onPrepareOptionsMenu call that finds a photo URL.
     */
    private Target avatarTarget;
    /**
     * Read by the drawer click handlers and by the Logout task, which registers its own close
     * listener on it; it is assigned in onCreate.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Its adapter is the DrawerMenuAdapter built in addDrawerItems; onBadgeTaskComplete casts the
     * adapter back to that type, so a different adapter class here would fail that cast.
     */
    private ListView mDrawerList;

    // IF IS TABLET:
    public boolean isTablet = false;

    // HEADER COLORS ANIMATION (SNACKBAR COLOR <-> BOTTOM):
    int color_from = 0;                             // BOTTOM INIT COLOR
    /**
     * Set in showNotification from the status bar color and used both as the animation's end color
     * and as the snackbar background, so the bottom bar takes the snackbar's color.
     */
    private int color_to = 0;                       // SNACKBAR COLOR
    /**
     * 0 means not yet captured; showNotification stores the navigation bar color here on its first
     * call, and the snackbar's onDismissed restores it.
     */
    private int bottom_color_default = 0;           // DEFAULT BOTTOM COLOR

    // =========================================================
    // ADAPTERS:
    // =========================================================
    private NotificationCenterDetailsAdapter adapter;
    /**
     * Shared with adapter: the adapter is built over this exact list object, so ParseResultArray
     * adds to it instead of replacing it, and a new list assigned to this field would not be seen
     * by the adapter.
     */
    private List<NotificationCenterDetailsFeedItem> feedsList;

    // =========================================================
    // PREFS:
    // =========================================================
    private static final String FWL_COLORS = "colors";
    /**
     * Opaque color built by createPrimaryColor; used for the status bar, the toolbar and the text
     * of a toggle in the off state.
     */
    private int primary_color;                      // PRIMARY HEX COLOR
    /**
     * Opaque color from createSecondaryColor; used for the text of a toggle in the on state and
     * for both logout dialog buttons.
     */
    private int secondary_color;                    // SECONDARY HEX COLOR

    // *********************************************************
    // API DATA:
    // *********************************************************
    private static final String API_DATA = "API";

    // SHARED PREFS:
    private static final int PREFERENCE_MODE_PRIVATE = 0;

    /**
     * Order matters: the colors are loaded before the window and toolbar are tinted with them, and
     * the adapter is attached before tryGetSettings starts the fetch whose results fill it. Drawer
     * setup comes last because setupTabletDrawer reads mDrawerList and mDrawerLayout.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_center_details);

        createPrimaryColor();
        createSecondaryColor();

        // Status bar colors take effect only while the window draws the system bar backgrounds and
        // is not translucent, so that flag pair is set before setStatusBarColor.
        final Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(ContextCompat.getColor(NotificationCenterDetails.this, R.color.color_white));
        }

        // CHECK IF TABLET / PHONE
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet) {
            // Phones are locked to portrait except on API 26, where the orientation is left
            // unspecified; no orientation is requested for tablets.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Loaded from the app's assets on each onCreate; only the toolbar title uses it.
        Typeface tfreg = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationIcon(R.drawable.gobackicon);
        toolbar.setBackgroundColor(primary_color);

        String page_title;
        // A null result from Localize.translate falls back to the bundled string resource or an
        // English literal; every label in this file follows the same null check.
        String title_label_translated = Localize.translate(NotificationCenterDetails.this, "MenuViews", "NotificationSettings", "title");
        if (title_label_translated != null) page_title = title_label_translated;
        else page_title = getString(R.string.notification_center_details_title);

        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setTypeface(tfreg);
        toolbar_title.setText(page_title);
        toolbar_title.setTextSize(16);

        TextView toolbar_subtitle = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
        toolbar_subtitle.setVisibility(View.GONE);

        // Nested scrolling is turned off for the list, and each row gets the spacing value 10 from
        // VerticalSpaceItemDecoration.
        RecyclerView recycler_view = (RecyclerView) findViewById(R.id.settings_recycler);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        recycler_view.setNestedScrollingEnabled(false);
        recycler_view.addItemDecoration(new VerticalSpaceItemDecoration(10));

        // Starts empty; rows appear only after ParseResultArray appends to this list and notifies
        // adapter.
        feedsList = new ArrayList<NotificationCenterDetailsFeedItem>();
        adapter = new NotificationCenterDetailsAdapter(NotificationCenterDetails.this, feedsList);
        recycler_view.setAdapter(adapter);

        // Get the translation to create the onCheckedMessages right:
        String on_label_translated;
        // Both labels are resolved once here and captured by the listener below, so a language
        // change made later is not seen until the activity is created again.
        String on_label = Localize.translate(NotificationCenterDetails.this, "MenuViews", "NotificationSettings", "toggleTextOn");
        if (on_label != null) on_label_translated = on_label;
        else on_label_translated = getString(R.string.notification_settings_on);

        String off_label_translated;
        String off_label = Localize.translate(NotificationCenterDetails.this, "MenuViews", "NotificationSettings", "toggleTextOff");
        if (off_label != null) off_label_translated = off_label;
        else off_label_translated = getString(R.string.notification_settings_off);

        // The server call is started first and the label and color switch at once, without waiting
        // for the reply; only the success path of SetNotificationSetting writes the new value into
        // item. Example: turning a row on sends value 1 and immediately shows the on label in
        // secondary_color.
        adapter.setOnCheckedChanged(new NotificationCenterDetailsOnCheckedChanged() {
            @Override
            public void onCheckedChanged(NotificationCenterDetailsFeedItem item, CompoundButton buttonView, boolean isChecked, TextView toggleState) {
                trySetNotificationSetting(item, isChecked);
                if (isChecked) {
                    toggleState.setText(on_label_translated);
                    toggleState.setTextColor(secondary_color);
                } else {
                    toggleState.setText(off_label_translated);
                    toggleState.setTextColor(primary_color);
                }
            }
        });

        // Shows the HUD and starts the fetch; the list stays empty until the response has been
        // parsed.
        tryGetSettings();

        // SETUP DRAWER
        mDrawerList = (ListView) findViewById(R.id.navList);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.activity_notification_details);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // Passing false leaves the DrawerLayout free to intercept touches, which it needs for its
        // swipe gestures.
        mDrawerLayout.requestDisallowInterceptTouchEvent(false);

        // Builds the drawer rows and the tap routing before the tablet layout may open the drawer.
        addDrawerItems();

        // AUTO OPEN DRAWER IF IS TABLET AND SET DRAWER WIDTH AND LISTVIEW START MARGIN = THE DRAWER WIDTH:
        setupTabletDrawer();
    }

    /**
     * Sizes the drawer on tablets for the current orientation: in landscape the drawer is pinned
     * open beside the content, and in portrait it floats over the content and starts closed.
     * Phones return at once and keep the layout's defaults.
     */
    private void setupTabletDrawer() {
        if (!isTablet) return;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        RelativeLayout mainContent = (RelativeLayout) findViewById(R.id.masterLayout);

        int currentOrientation = getResources().getConfiguration().orientation;

        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 30% of the screen width, rounded down by integer division; e.g. widthPixels 2560
            // gives 2560 * 30 / 100 = 768 px.
            int width = (metrics.widthPixels * 30) / 100;

            // Set the width of the ListView inside the drawer:
            DrawerLayout.LayoutParams drawerListParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            drawerListParams.width = width;
            mDrawerList.setLayoutParams(drawerListParams);

            // Set the main content start margin equal to the drawer width:
            DrawerLayout.LayoutParams mainContentParams = (DrawerLayout.LayoutParams) mainContent.getLayoutParams();
            // Shifting the content by the drawer width puts the two side by side instead of
            // overlapping.
            mainContentParams.setMarginStart(width);
            mainContent.setLayoutParams(mainContentParams);

            // Make the scrim black and 0 alpha and open the drawer:
            mDrawerLayout.setScrimColor(Color.TRANSPARENT);
            if (!mDrawerLayout.isDrawerOpen(Gravity.START)) mDrawerLayout.openDrawer(Gravity.START);
        } else {
            // Portrait takes 30% of heightPixels as the drawer width; e.g. heightPixels 2560 gives
            // 768 px, the same figure the landscape branch gets from widthPixels on that device.
            int height = (metrics.heightPixels * 30) / 100;

            // Set the width of the ListView inside the drawer from the screen height:
            DrawerLayout.LayoutParams drawerListParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            drawerListParams.width = height;
            mDrawerList.setLayoutParams(drawerListParams);

            // Reset the main content start margin:
            DrawerLayout.LayoutParams mainContentParams = (DrawerLayout.LayoutParams) mainContent.getLayoutParams();
            mainContentParams.setMarginStart(0);
            mainContent.setLayoutParams(mainContentParams);

            // Make the scrim black and designed alpha and close the drawer:
            mDrawerLayout.setScrimColor(0x99000000);       // 60% of the black color
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) mDrawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Builds the drawer list and routes taps by row position. Most rows add a DrawerLayout
     * listener that removes itself on the first onDrawerClosed and then starts the target screen,
     * and then toggle the drawer, so the navigation waits for the close animation to end.
     */
    private void addDrawerItems() {
        SharedPreferences sharedPrefs = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
        // Read once when the drawer is built and captured by the click handler, so row 4 routes on
        // the value stored when onCreate ran, not on the value at tap time.
        final boolean has_holiday = sharedPrefs.getBoolean("has_holiday", false);

        // HERE Lateral menu adapter:
        DrawerMenuAdapter adapter = new DrawerMenuAdapter(this, MibeniaUtils.menuButtonTitles(NotificationCenterDetails.this), MibeniaUtils.menuImagesID(), MibeniaUtils.notificationsArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                if (isTablet) {
                    // Only the header row on tablets is resized, to the theme's action bar height
                    // from getActionBarHeight, so the drawer header lines up with the toolbar.
                    if (position == 0) {
                        // Make the header same height as the action bar:
                        view.requestLayout();
                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        params.height = getActionBarHeight();
                        view.setLayoutParams(params);
                    }
                }
                return view;
            }
        };
        mDrawerList.setAdapter(adapter);

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                // The id of the tapped row's view decides the back-arrow and avatar cases; the
                // position alone decides the switch below.
                long viewId = itemClicked.getId();
                // Tapping the back arrow only toggles the drawer. The position switch below
                // still runs for the same tap.
                if (viewId == R.id.menuBackButton) {
                    if (mDrawerLayout.isDrawerVisible(Gravity.START)) mDrawerLayout.closeDrawer(Gravity.START);
                    else mDrawerLayout.openDrawer(Gravity.START);
                }

                // Row 0 opens MyAccount only when its avatar view was tapped; any other tap on row
                // 0 reaches the switch, which has no case for it.
                if (position == 0 && viewId == R.id.menuAvatar) {
                    // One-shot listener: it unregisters itself inside onDrawerClosed, so it acts
                    // for this tap only and does not fire again on later closes.
                    mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                        public void onDrawerClosed(View drawerView) {
                            super.onDrawerClosed(drawerView);
                            mDrawerLayout.removeDrawerListener(this);

                            Intent intent = new Intent(NotificationCenterDetails.this, MyAccount.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                    });

                    // Closing a visible drawer is what fires onDrawerClosed above and so starts
                    // the navigation; if the drawer was not visible it opens instead, and the
                    // listener waits for the next close.
                    if (mDrawerLayout.isDrawerVisible(Gravity.START)) mDrawerLayout.closeDrawer(Gravity.START);
                    else mDrawerLayout.openDrawer(Gravity.START);
                }

                // The switch has no case for positions 0 and 1; cases 13 and 16 act at once
                // without a close listener.
                switch (position) {
                    case 2:
                        // MANAGE YOUR BUSINESS:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                // The English fallback is used when no translation exists;
                                // whichever label wins is upper-cased before it goes to
                                // BrowserView.
                                String title_label = "MANAGE YOUR BUSINESS";
                                String title_label_translated = Localize.translate(NotificationCenterDetails.this, "Menu", "HOOHMenu2", "menu_manage_business");
                                if (title_label_translated != null) title_label = title_label_translated;

                                Intent intent = new Intent(NotificationCenterDetails.this, BrowserView.class);
                                SharedPreferences sharedPrefs = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                // The page address comes from the vendor_link preference, and the
                                // subtitle joins the first and last name with a space.
                                intent.putExtra("url", sharedPrefs.getString("vendor_link", null));
                                intent.putExtra("title", title_label.toUpperCase());
                                intent.putExtra("subtitle", sharedPrefs.getString("first_name", null) + " " + sharedPrefs.getString("last_name", null));
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) mDrawerLayout.closeDrawer(Gravity.START);
                        else mDrawerLayout.openDrawer(Gravity.START);
                        break;

                    case 3:
                        // RESORTS:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                // finish runs before startActivity, so this screen leaves the back
                                // stack; the Manage, Bookings, My Account, Operators, Support,
                                // Terms, Promote, Check In and avatar routes leave it underneath
                                // the new screen.
                                finish();

                                Intent intent = new Intent(NotificationCenterDetails.this, HomeView.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) mDrawerLayout.closeDrawer(Gravity.START);
                        else mDrawerLayout.openDrawer(Gravity.START);
                        break;

                    case 4:
                        // MY HOLIDAYS / CHECK IN:
                        if (has_holiday) {
                            mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                                public void onDrawerClosed(View drawerView) {
                                    super.onDrawerClosed(drawerView);
                                    mDrawerLayout.removeDrawerListener(this);
                                    finish();

                                    Intent intent = new Intent(NotificationCenterDetails.this, MyHolidays.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                                }
                            });
                            if (mDrawerLayout.isDrawerVisible(Gravity.START)) mDrawerLayout.closeDrawer(Gravity.START);
                            else mDrawerLayout.openDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                                public void onDrawerClosed(View drawerView) {
                                    super.onDrawerClosed(drawerView);
                                    mDrawerLayout.removeDrawerListener(this);

                                    Intent check_in_intent = new Intent(NotificationCenterDetails.this, CheckInView.class);
                                    startActivity(check_in_intent);
                                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                                }
                            });
                            if (mDrawerLayout.isDrawerVisible(Gravity.START)) mDrawerLayout.closeDrawer(Gravity.START);
                            else mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;

                    case 5:
                        // MY BOOKINGS:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                String title_label = "My Bookings";
                                String title_label_translated = Localize.translate(NotificationCenterDetails.this, "Menu", "HOOHMenu2", "menu_cell_my_bookings");
                                if (title_label_translated != null) title_label = title_label_translated;

                                Intent bookings_intent = new Intent(NotificationCenterDetails.this, BrowserView.class);

                                SharedPreferences sharedPrefs = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                // The address comes from bookings_url in the mainDelegate
                                // preferences; the title falls back to My Bookings and is
                                // upper-cased like the others.
                                bookings_intent.putExtra("url", sharedPrefs.getString("bookings_url", null));
                                bookings_intent.putExtra("title", title_label.toUpperCase());
                                bookings_intent.putExtra("subtitle", sharedPrefs.getString("first_name", null) + " " + sharedPrefs.getString("last_name", null));

                                startActivity(bookings_intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) mDrawerLayout.closeDrawer(Gravity.START);
                        else mDrawerLayout.openDrawer(Gravity.START);
                        break;

                    case 6:
                        // MY PHOTOS:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();

                                Intent intent = new Intent(NotificationCenterDetails.this, MyPhotosTabBar.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) mDrawerLayout.closeDrawer(Gravity.START);
                        else mDrawerLayout.openDrawer(Gravity.START);
                        break;

                    case 7:
                        // MY OFFERS:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();

                                Intent intent = new Intent(NotificationCenterDetails.this, MyOffers.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) mDrawerLayout.closeDrawer(Gravity.START);
                        else mDrawerLayout.openDrawer(Gravity.START);
                        break;

                    case 8:
                        // MY CHATS:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();

                                Intent intent = new Intent(NotificationCenterDetails.this, ChatTabBar.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) mDrawerLayout.closeDrawer(Gravity.START);
                        else mDrawerLayout.openDrawer(Gravity.START);
                        break;

                    case 9:
                        // MY GROUPS:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();

                                Intent intent = new Intent(NotificationCenterDetails.this, GroupsTabBar.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) mDrawerLayout.closeDrawer(Gravity.START);
                        else mDrawerLayout.openDrawer(Gravity.START);
                        break;

                    case 10:
                        // MY ACCOUNT:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                Intent intent = new Intent(NotificationCenterDetails.this, MyAccount.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) mDrawerLayout.closeDrawer(Gravity.START);
                        else mDrawerLayout.openDrawer(Gravity.START);
                        break;

                    case 11:
                        // NOTIFICATION CENTER:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();

                                Intent intent = new Intent(NotificationCenterDetails.this, NotificationCenter.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) mDrawerLayout.closeDrawer(Gravity.START);
                        else mDrawerLayout.openDrawer(Gravity.START);
                        break;

                    case 12:
                        // OPERATORS:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                Intent intent = new Intent(NotificationCenterDetails.this, Operators.class);
                                // from_guest is true when the user is not registered. forward_type
                                // is userHoliday or user, read through MibeniaUtils.hasHoliday at
                                // the moment the drawer closes rather than from the captured
                                // has_holiday.
                                intent.putExtra("from_menu", true);
                                intent.putExtra("from_guest", !MibeniaUtils.isRegistered(NotificationCenterDetails.this));
                                intent.putExtra("forward_type", MibeniaUtils.hasHoliday(NotificationCenterDetails.this) ? "userHoliday" : "user");

                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) mDrawerLayout.closeDrawer(Gravity.START);
                        else mDrawerLayout.openDrawer(Gravity.START);
                        break;

                    case 13:
                        // CHANGE LANGUAGE
                        Intent language_intent = new Intent(NotificationCenterDetails.this, Language.class);
                        language_intent.putExtra("from_menu", true);
                        startActivity(language_intent);
                        overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        break;

                    case 14:
                        // SUPPORT:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                String title_label = "Support";
                                String title_label_translated = Localize.translate(NotificationCenterDetails.this, "Menu", "HOOHMenu2", "menu_cell_support");

                                if (title_label_translated != null) title_label = title_label_translated;

                                SharedPreferences sharedPrefs = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                String support_link = sharedPrefs.getString("support_url", null);
                                // Without a stored support_url the listener returns after it has
                                // already unregistered itself, so the tap only closes the drawer.
                                if (support_link == null) return;

                                Intent support_intent = new Intent(NotificationCenterDetails.this, BrowserView.class);
                                support_intent.putExtra("url", support_link);
                                support_intent.putExtra("title", title_label.toUpperCase());
                                support_intent.putExtra("subtitle", "");
                                startActivity(support_intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) mDrawerLayout.closeDrawer(Gravity.START);
                        else mDrawerLayout.openDrawer(Gravity.START);
                        break;

                    case 15:
                        // TERMS OF USE:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                String title_label = "Terms of use & Privacy Policy";
                                String title_label_translated = Localize.translate(NotificationCenterDetails.this, "Menu", "HOOHMenu2", "menu_cell_tos");

                                if (title_label_translated != null) title_label = title_label_translated;

                                SharedPreferences sharedPrefs = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                // Same rule as Support: when no terms_url is stored, nothing opens
                                // and the drawer just closes.
                                String tos_link = sharedPrefs.getString("terms_url", null);
                                if (tos_link == null) return;

                                Intent tos_intent = new Intent(NotificationCenterDetails.this, BrowserView.class);
                                tos_intent.putExtra("url", tos_link);
                                tos_intent.putExtra("title", title_label.toUpperCase());
                                tos_intent.putExtra("subtitle", "");
                                startActivity(tos_intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) mDrawerLayout.closeDrawer(Gravity.START);
                        else mDrawerLayout.openDrawer(Gravity.START);
                        break;

                    case 16:
                        // LOGOUT:
                        tryLogout();
                        break;

                    case 17:
                        // PROMOTE YOUR BUSINESS:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                String title_label = "Promote your business";
                                String title_label_translated = Localize.translate(NotificationCenterDetails.this, "Menu", "HOOHMenu2", "menu_promote_business");

                                if (title_label_translated != null) title_label = title_label_translated;

                                Intent promote_intent = new Intent(NotificationCenterDetails.this, BrowserView.class);

                                SharedPreferences sharedPrefs = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                // Uses the same vendor_link preference as the Manage row, under
                                // its own title key.
                                promote_intent.putExtra("url", sharedPrefs.getString("vendor_link", null));
                                promote_intent.putExtra("title", title_label.toUpperCase());
                                promote_intent.putExtra("subtitle", sharedPrefs.getString("first_name", null) + " " + sharedPrefs.getString("last_name", null));

                                startActivity(promote_intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) mDrawerLayout.closeDrawer(Gravity.START);
                        else mDrawerLayout.openDrawer(Gravity.START);
                        break;
                }
            }
        });
    }

    // *********************************************************
    // BadgeTask Complete Listener:
    // *********************************************************
    @Override
    public void onBadgeTaskComplete(String result) {
        // A non-empty result replaces the badge JSON stored in the application object; a null or
        // empty result keeps the earlier badges, and the drawer is still refreshed from them.
        HOOHSingleton app = (HOOHSingleton) getApplicationContext();

        if (result != null && result.length() > 0) {
            // SAVE JSON RESPONSE IN GLOBAL VARIABLE:
            app.setBadges(result);
        }

        if (mDrawerList != null) {
            DrawerMenuAdapter adapter = ((DrawerMenuAdapter) mDrawerList.getAdapter());
            if (adapter != null) {
                ArrayList<String> array = adapter.getNotificationsArray();
                if (array != null) {
                    // Each index is the drawer position of the same row, from 3 for Resorts to 11
                    // for Notification Center, so the array must hold at least 12 entries. A key
                    // without a badge makes parseBadges return null, which is stored as an empty
                    // string; each key is parsed twice, once for the null check and once for the
                    // value.
                    array.set(3, MibeniaUtils.parseBadges(app.getBadges(), "menu-resorts") != null ? MibeniaUtils.parseBadges(app.getBadges(), "menu-resorts") : "");   // RESORTS
                    array.set(4, MibeniaUtils.parseBadges(app.getBadges(), "menu-my-holidays") != null ? MibeniaUtils.parseBadges(app.getBadges(), "menu-my-holidays") : "");   // HOLIDAYS
                    array.set(5, MibeniaUtils.parseBadges(app.getBadges(), "menu-my-trips") != null ? MibeniaUtils.parseBadges(app.getBadges(), "menu-my-trips") : "");   // TRIPS
                    array.set(6, MibeniaUtils.parseBadges(app.getBadges(), "menu-my-photos") != null ? MibeniaUtils.parseBadges(app.getBadges(), "menu-my-photos") : "");   // PHOTOS
                    array.set(7, MibeniaUtils.parseBadges(app.getBadges(), "menu-offers-vouchers") != null ? MibeniaUtils.parseBadges(app.getBadges(), "menu-offers-vouchers") : "");   // OFFERS
                    array.set(8, MibeniaUtils.parseBadges(app.getBadges(), "menu-live-chat") != null ? MibeniaUtils.parseBadges(app.getBadges(), "menu-live-chat") : "");   // CHATS
                    array.set(9, MibeniaUtils.parseBadges(app.getBadges(), "menu-groups") != null ? MibeniaUtils.parseBadges(app.getBadges(), "menu-groups") : "");   // GROUPS
                    array.set(10, MibeniaUtils.parseBadges(app.getBadges(), "menu-my-account") != null ? MibeniaUtils.parseBadges(app.getBadges(), "menu-my-account") : "");   // USER
                    array.set(11, MibeniaUtils.parseBadges(app.getBadges(), "menu-notification-center") != null ? MibeniaUtils.parseBadges(app.getBadges(), "menu-notification-center") : "");   // NOTIFICATION CENTER
                }
                // The list was edited in place, so the adapter has to be told to redraw its rows.
                adapter.notifyDataSetChanged();
            }
        }
    }

    // *********************************************************
    // LifeCycle RESUME:
    // *********************************************************
    public void onResume() {
        // A new BadgeTask on every resume refreshes the drawer badges after other screens return
        // here; it is given this activity, which implements BadgeTaskCompleted.
        super.onResume();
        BadgeTask asyncTask = new BadgeTask(NotificationCenterDetails.this);
        asyncTask.execute();
    }

    // *********************************************************
    // New orientation of the device detection:
    // *********************************************************
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only for configuration changes the activity handles itself; otherwise
        // the activity is created again and setupTabletDrawer sizes the drawer in onCreate. It
        // repeats that sizing for the new orientation, but on any device, and the portrait branch
        // leaves the drawer open or closed as it was.
        super.onConfigurationChanged(newConfig);

        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.masterLayout);
        DisplayMetrics metr = getResources().getDisplayMetrics();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Code for Landscape Mode:
            int width = (metr.widthPixels * 30) / 100;

            // Set the width of the ListView inside the drawer:
            DrawerLayout.LayoutParams drawerListParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            drawerListParams.width = width;
            mDrawerList.setLayoutParams(drawerListParams);

            // Set the main content start margin equal to the drawer width:
            DrawerLayout.LayoutParams mainContentParams = (DrawerLayout.LayoutParams) mainLayout.getLayoutParams();
            mainContentParams.setMarginStart(width);
            mainLayout.setLayoutParams(mainContentParams);

            // Make the scrim black and 0 alpha and open the drawer:
            mDrawerLayout.setScrimColor(Color.TRANSPARENT);

            if (!mDrawerLayout.isDrawerOpen(Gravity.START)) mDrawerLayout.openDrawer(Gravity.START);
        } else {
            // Code for portrait mode:
            int height = (metr.heightPixels * 30) / 100;

            // Set the width of the ListView inside the drawer from the screen height:
            DrawerLayout.LayoutParams drawerListParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            drawerListParams.width = height;
            mDrawerList.setLayoutParams(drawerListParams);

            // Reset the main content start margin:
            DrawerLayout.LayoutParams mainContentParams = (DrawerLayout.LayoutParams) mainLayout.getLayoutParams();
            // The reset is needed here because a margin set by an earlier landscape pass stays in
            // these params and would keep the content shifted beside the now floating drawer.
            mainContentParams.setMarginStart(0);
            mainLayout.setLayoutParams(mainContentParams);

            // Make the scrim black and designed alpha:
            mDrawerLayout.setScrimColor(0x99000000);       // 60% of the black color
        }
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels, or 0 when the theme does not define
     * it.
     */
    private int getActionBarHeight() {
        TypedArray typedArray = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int actionBarHeight = (int) typedArray.getDimension(0, 0);
        // recycle hands the TypedArray back to the framework, so the value is read into a local
        // first and the array is not used afterwards.
        typedArray.recycle();
        return actionBarHeight;
    }

    /**
     * Shows the text in a long snackbar and tints the bottom navigation bar with the snackbar's
     * color while it is visible. The bar animates from its current color to the status bar color,
     * and is set straight back to the first saved default when the snackbar is dismissed.
     */
    private void showNotification(String text) {

        final Window window = getWindow();
        if (window != null) {

            // 0 serves as not captured, so the first call records the untinted color; a later call
            // may start while the bar is still tinted and must not overwrite it.
            if (bottom_color_default == 0) {
                // SAVE INIT BOTTOM COLOR ONLY THE FIRST TIME:
                bottom_color_default = window.getNavigationBarColor();
            }

            // Starting from the current bar color means a second snackbar shown during a tint
            // animates from wherever the bar is at that moment.
            color_from = window.getNavigationBarColor();
            color_to = window.getStatusBarColor();

            // ofArgb interpolates each ARGB channel separately, so the colors between two opaque
            // colors stay opaque; it needs API 21.
            ValueAnimator colorAnimation = ValueAnimator.ofArgb(color_from, color_to);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    window.setNavigationBarColor((Integer) animator.getAnimatedValue());
                }
            });
            colorAnimation.start();
        }

        // When window is null, color_to keeps its earlier value, which is 0 until a call has run
        // with a window.
        Snackbar snackbar = Snacky.builder()
                .setActivity(this)
                .setBackgroundColor(color_to)
                .setActionText(null)
                .setText(text)
                .setDuration(Snackbar.LENGTH_LONG)
                .build();
        snackbar.addCallback(new Snackbar.Callback() {

            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                // Restored without animation, straight to the default captured on the first call.
                if (window != null) {
                    window.setNavigationBarColor(bottom_color_default);
                }
            }

            @Override
            public void onShown(Snackbar snackbar) {
                // Do nothing
            }
        });
        snackbar.show();
    }

    // ********************************************************* ////////////////////////////////
    // NAVBAR MENU Images:
    // ********************************************************* ////////////////////////////////
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so the avatar is requested again on each pass;
        // action_name comes from R.menu.menu, inflated in onCreateOptionsMenu.
        final MenuItem settingsItem = menu.findItem(R.id.action_name);

        // LOAD IMAGE FROM URL:
        final SharedPreferences sharedPrefs = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
        // With no stored photo URL the icon from the menu resource stays; a failed load also
        // leaves it unchanged.
        final String photo = sharedPrefs.getString("photo", null);

        if (photo != null) {
            avatarTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // SET THE ACTION BAR NAME MENU IMAGE WITH IMAGE LOADED FROM REMOTE URL:
                    Drawable icon = new BitmapDrawable(getResources(), bitmap);
                    settingsItem.setIcon(icon);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    // Do nothing
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    // Do nothing
                }
            };
            // Picasso delivers the bitmap on the main thread, where setIcon can run directly.
            Picasso.get().load(photo).into(avatarTarget);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow finishes this screen with the slide-out animation, the same
            // pairing used in onBackPressed.
            case android.R.id.home:
                // App icon in action bar clicked; close this activity:
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                return true;
            // The avatar item opens MyAccount on top of this screen without finishing it.
            case R.id.action_name:
                // Intent to the MyAccount activity:
                Intent myAccountIntent = new Intent(NotificationCenterDetails.this, MyAccount.class);
                startActivity(myAccountIntent);
                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super, so it replaces the default exit animation of the finish that super
        // starts.
        overridePendingTransition(R.anim.nothing, R.anim.slide_out);
    }

    // ********************************************************* ////////////////////////////////
    // SHOW and HIDE HUD
    // ********************************************************* ////////////////////////////////
    public void showHUD() {
        // Each call creates a new MibeniaHUD and replaces the field; the HUD is skipped while the
        // activity is finishing.
        if (!isFinishing()) {
            hud = new MibeniaHUD();
            hud.showDialog(NotificationCenterDetails.this);
        }
    }

    /**
     * Expects an earlier showHUD, because it reads hud.dialog with no null check; it dismisses
     * only the most recently created HUD.
     */
    public void hideHUD() {

        if (hud.dialog.isShowing()) {
            hud.dialog.dismiss();
        }
    }

    // *********************************************************
    // GET SETTINGS:
    // *********************************************************
    public void tryGetSettings() {
        // Offline, the HUD is hidden again and an alert offers a retry that simply runs this
        // method again; a reply that yields no items also comes back here through the same alert.
        showHUD();

        if (MibeniaUtils.isNetworkAvailable(NotificationCenterDetails.this)) {
            // The task holds only a weak reference to this activity.
            new GetSettings(NotificationCenterDetails.this).execute();
        } else {
            hideHUD();

            if (!isFinishing()) {
                final MibeniaAlertView alert = new MibeniaAlertView(NotificationCenterDetails.this);
                // alertString is called once for each of the three parts, and each call looks up
                // all three translations.
                alert.showDialog(NotificationCenterDetails.this, alertString("title"), alertString("content"), alertString("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        tryGetSettings();
                    }
                });
            }
        }
    }

    /**
     * Fetches the settings list. In the background it POSTs user_id to the stored API link plus
     * the getNotificationSettings path and key; on the main thread it hides the HUD and passes a
     * non-empty JSON array on to ParseResultArray, or shows the retry alert.
     */
    private static class GetSettings extends AsyncTask<String, String, String> {

        /**
         * A weak reference lets the activity be collected if it is destroyed while the request
         * runs; both callbacks return early when get() yields null.
         */
        private WeakReference<NotificationCenterDetails> activityReference;

        // only retain a weak reference to the activity
        GetSettings(NotificationCenterDetails context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            // Returning null when the activity is gone skips the request; onPostExecute then finds
            // no activity either and returns.
            NotificationCenterDetails activity = activityReference.get();
            if (activity == null) return null;

            // ------*******-------
            JSONParser jParser = new JSONParser();
            // ------*******-------
            String json = null;

            SharedPreferences sharedPrefs = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            // The URL is the stored link with the endpoint path and key appended; user_id travels
            // as a POST parameter, not in the URL.
            String base = sharedPrefs.getString("link", null) + "getNotificationSettings/?key=" + sharedPrefs.getString("key", null);
            SharedPreferences sharedPrefs2 = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = sharedPrefs2.getString("user_id", null);

            // Building Parameters:
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            // Getting JSON from URL:
            json = jParser.makeHttpRequest(base, "POST", params);

            return json;
        }

        @Override
        protected void onPostExecute(String json) {

            NotificationCenterDetails activity = activityReference.get();
            if (activity == null) return;

            // Hidden before branching, so both the success and the error paths leave the HUD down.
            activity.hideHUD();

            if (json != null && json.length() > 0) {

                JSONArray _jsonArray = null;
                try {
                    // nextValue reads the top-level type without throwing for an object, so a JSON
                    // object reply leaves _jsonArray null and goes to the alert. Example: []
                    // parses but has length 0 and also gets the alert; only an array with at least
                    // one element is parsed further.
                    if (new JSONTokener(json).nextValue() instanceof JSONArray) _jsonArray = new JSONArray(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (_jsonArray != null && _jsonArray.length() > 0) {
                    //Do something on success:
                    new ParseResultArray(activity).execute(_jsonArray);
                } else {
                    if (!activity.isFinishing()) {
                        final MibeniaAlertView alert = new MibeniaAlertView(activity);
                        alert.showDialog(activity, activity.alertString("title"), activity.alertString("content"), activity.alertString("button"));
                        alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dialog.dismiss();
                                // Retry goes back through tryGetSettings, which shows the HUD
                                // again and checks the network before it starts a new GetSettings
                                // task, since an AsyncTask instance can run only once.
                                activity.tryGetSettings();
                            }
                        });
                    }
                }
            } else {

                if (!activity.isFinishing()) {
                    final MibeniaAlertView alert = new MibeniaAlertView(activity);
                    alert.showDialog(activity, activity.alertString("title"), activity.alertString("content"), activity.alertString("button"));
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dialog.dismiss();
                            activity.tryGetSettings();
                        }
                    });
                }
            }
        }
    }

    // *********************************************************
    // Represents an asynchronous JSONArray parse (It's used to avoid the Main thread locking):
    // *********************************************************
    private static class ParseResultArray extends AsyncTask<JSONArray, Void, List<NotificationCenterDetailsFeedItem>> {

        /**
         * Kept weak like the other tasks; doInBackground uses it only to stop early when the
         * activity is gone.
         */
        private WeakReference<NotificationCenterDetails> activityReference;
        /**
         * Written on the worker thread and read in onPostExecute; AsyncTask's hand-off between the
         * two threads makes the write visible there.
         */
        private JSONException exception = null;

        // only retain a weak reference to the activity
        ParseResultArray(NotificationCenterDetails context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected List<NotificationCenterDetailsFeedItem> doInBackground(JSONArray... jsonArrays) {

            NotificationCenterDetails activity = activityReference.get();
            if (activity == null) return null;

            List<NotificationCenterDetailsFeedItem> items = new ArrayList<>();
            try {
                // Each element must hold label, slug, description and an int value. The first
                // element that lacks one of these, or has the wrong type, stops the loop with a
                // JSONException. Items read before that element have already been added to
                // a local list, and the list is still returned.
                for (int i = 0; i < jsonArrays[0].length(); i++) {

                    // getJSONObject throws if element i is not an object, which ends the loop just
                    // as a missing field does.
                    JSONObject c = jsonArrays[0].getJSONObject(i);

                    NotificationCenterDetailsFeedItem item = new NotificationCenterDetailsFeedItem();
                    item.setLabel(c.getString("label"));
                    item.setSlug(c.getString("slug"));
                    item.setDescription(c.getString("description"));
                    // getInt also takes a number stored as a string; e.g. "1" is read as 1.
                    item.setValue(c.getInt("value"));

                    items.add(item);
                }
            } catch (JSONException ex) {
                exception = ex;
            }
            // This returns the local list even when parsing stopped part way. onPostExecute checks
            // the stored exception, not this value, to decide between the alert and the refresh.
            return items;
        }

        @Override
        protected void onPostExecute(final List<NotificationCenterDetailsFeedItem> result) {

            final NotificationCenterDetails activity = activityReference.get();
            if (activity == null) return;

            // Any parse error drops the partial list and shows the retry alert instead.
            if (exception != null) {

                if (!activity.isFinishing()) {
                    final MibeniaAlertView alert = new MibeniaAlertView(activity);
                    alert.showDialog(activity, activity.alertString("title"), activity.alertString("content"), activity.alertString("button"));
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dialog.dismiss();
                            exception = null;
                            activity.tryGetSettings();
                        }
                    });
                }
            } else {
                // At this point result is the list that doInBackground returned. Its items are
                // added on the main thread to the same list object that the adapter was built
                // with in onCreate, and notifyDataSetChanged redraws it.
                activity.feedsList.addAll(result);
                activity.adapter.notifyDataSetChanged();
            }
        }
    }

    // *********************************************************
    // SET NOTIFICATION SETTINGS:
    // *********************************************************
    public void trySetNotificationSetting(final NotificationCenterDetailsFeedItem item, final boolean state) {

        // Sends one toggle change; unlike tryGetSettings, no HUD is shown. Offline, the alert's
        // retry resends the same item and state; the row's label already shows the new state
        // either way.
        if (MibeniaUtils.isNetworkAvailable(NotificationCenterDetails.this)) {
            new SetNotificationSetting(NotificationCenterDetails.this, item, state).execute();
        } else {

            if (!isFinishing()) {
                final MibeniaAlertView alert = new MibeniaAlertView(NotificationCenterDetails.this);
                alert.showDialog(NotificationCenterDetails.this, alertString("title"), alertString("content"), alertString("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        trySetNotificationSetting(item, state);
                    }
                });
            }
        }
    }

    /**
     * Sends one setting: it POSTs user_id, the item's slug and value 1 or 0 to the
     * setNotificationSettings endpoint, then on the main thread applies the reply to item and
     * reports it. None of its error alerts retry; their button only closes them.
     */
    private static class SetNotificationSetting extends AsyncTask<String, String, String> {

        private WeakReference<NotificationCenterDetails> activityReference;
        /**
         * The same object the adapter shows, so setValue in onPostExecute changes the list entry
         * directly.
         */
        private NotificationCenterDetailsFeedItem item;
        private boolean state = false;

        // only retain a weak reference to the activity
        SetNotificationSetting(NotificationCenterDetails context, NotificationCenterDetailsFeedItem _item, boolean _state) {
            activityReference = new WeakReference<>(context);
            // item and state are fixed when the task is built, so a retry from
            // trySetNotificationSetting has to create a new task.
            item =_item;
            state = _state;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            NotificationCenterDetails activity = activityReference.get();
            if (activity == null) return null;

            // ------*******-------
            JSONParser jParser = new JSONParser();
            // ------*******-------
            String json = null;

            SharedPreferences sharedPrefs = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            // Same URL scheme as GetSettings, with the setNotificationSettings path.
            String base = sharedPrefs.getString("link", null) + "setNotificationSettings/?key=" + sharedPrefs.getString("key", null);

            SharedPreferences sharedPrefs2 = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = sharedPrefs2.getString("user_id", null);

            // Building Parameters:
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("slug", item.getSlug());
            // The boolean state is sent as text: true becomes "1", false becomes "0".
            params.put("value", state ? "1" : "0");

            // Getting JSON from URL:
            json = jParser.makeHttpRequest(base, "POST", params);

            return json;
        }

        @Override
        protected void onPostExecute(String json) {

            NotificationCenterDetails activity = activityReference.get();
            if (activity == null) return;

            if (json != null && json.length() > 0) {

                JSONObject _jsonObject = null;

                try {
                    // Only a top-level JSON object is accepted; an array or any other value leaves
                    // _jsonObject null and leads to the generic alert.
                    if (new JSONTokener(json).nextValue() instanceof JSONObject) _jsonObject = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (_jsonObject != null) {

                    try {
                        // A reply without a saved key falls through every branch: no value change,
                        // no snackbar and no alert.
                        if (_jsonObject.has("saved")) {

                            // SUCCESSFUL RESPONSE:
                            if (_jsonObject.getBoolean("saved")) {
                                // UPDATE THE LIST:
                                item.setValue(state ? 1 : 0);

                                // getString throws if message is missing; setValue has already run
                                // by then, and the catch below shows the error alert.
                                activity.showNotification(_jsonObject.getString("message"));

                            } else {

                                if (!activity.isFinishing()) {
                                    final MibeniaAlertView alert = new MibeniaAlertView(activity);
                                    // A fixed code string replaces the translated content in this
                                    // alert and in the one in the catch below, so these two
                                    // failures read differently from the connection alert.
                                    alert.showDialog(activity, activity.alertString("title"), "#AP0001", activity.alertString("button"));
                                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alert.dialog.dismiss();
                                        }
                                    });
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        if (!activity.isFinishing()) {
                            final MibeniaAlertView alert = new MibeniaAlertView(activity);
                            alert.showDialog(activity, activity.alertString("title"), "#AP0001", activity.alertString("button"));
                            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dialog.dismiss();
                                }
                            });
                        }
                    }
                } else {

                    if (!activity.isFinishing()) {
                        final MibeniaAlertView alert = new MibeniaAlertView(activity);
                        // A reply that is not a JSON object gets the same connection alert text as
                        // an empty reply.
                        alert.showDialog(activity, activity.alertString("title"), activity.alertString("content"), activity.alertString("button"));
                        alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dialog.dismiss();
                            }
                        });
                    }
                }
            } else {

                if (!activity.isFinishing()) {
                    final MibeniaAlertView alert = new MibeniaAlertView(activity);
                    alert.showDialog(activity, activity.alertString("title"), activity.alertString("content"), activity.alertString("button"));
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dialog.dismiss();
                        }
                    });
                }
            }
        }
    }

    // *********************************************************
    // Logout the user
    // *********************************************************
    public void tryLogout() {

        // Builds the confirmation dialog from translated labels, each falling back to English when
        // Localize returns null. Yes starts the Logout task, or when offline reopens this dialog
        // so the user can try again; No only closes it.
        String logout_label_translated;
        String logout_label = Localize.translate(NotificationCenterDetails.this, "Menu", "HOOHMenu2", "menu_cell_logout");
        if (logout_label != null) logout_label_translated = logout_label;
        else logout_label_translated = "Logout";

        String logout_question_label_translated;
        String logout_question_label = Localize.translate(NotificationCenterDetails.this, "Menu", "HOOHMenu2", "menu_cell_logout_question");
        if (logout_question_label != null) logout_question_label_translated = logout_question_label;
        else logout_question_label_translated = "Are you sure?";

        String yes_label_translated;
        String yes_label = Localize.translate(NotificationCenterDetails.this, "alert", "alert_button_yes", null);
        if (yes_label != null) yes_label_translated = yes_label;
        else yes_label_translated = "Yes";

        String no_label_translated;
        String no_label = Localize.translate(NotificationCenterDetails.this, "alert", "alert_button_no", null);
        if (no_label != null) no_label_translated = no_label;
        else no_label_translated = "No";

        AlertDialog logOutAlert = new AlertDialog.Builder(NotificationCenterDetails.this, R.style.Theme_AppCompat_Light_Dialog_Alert).setIcon(null)
                .setTitle(logout_label_translated)
                .setMessage(logout_question_label_translated)
                .setPositiveButton(yes_label_translated, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The HUD stays up until Logout's onPostExecute hides it.
                        showHUD();

                        if (MibeniaUtils.isNetworkAvailable(NotificationCenterDetails.this)) {
                            new Logout(NotificationCenterDetails.this).execute();
                        } else {
                            hideHUD();
                            // Offline, this same confirmation opens again instead of an error
                            // alert.
                            tryLogout();
                        }
                    }
                })
                .setNegativeButton(no_label_translated, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                }).show();

        // getButton returns the buttons only after show() has created them, so the colors are set
        // after the chained show().
        Button logOutAlertPositive = logOutAlert.getButton(AlertDialog.BUTTON_POSITIVE);
        logOutAlertPositive.setTextColor(secondary_color);
        Button logOutAlertNegative = logOutAlert.getButton(AlertDialog.BUTTON_NEGATIVE);
        logOutAlertNegative.setTextColor(secondary_color);
    }

    /**
     * Logs the user out on the server with user_id and the device token, then, once the drawer
     * closes, clears local sign-in state and starts LoginScreen.
     */
    private static class Logout extends AsyncTask<String, String, String> {

        private WeakReference<NotificationCenterDetails> activityReference;

        // only retain a weak reference to the activity
        Logout(NotificationCenterDetails context) {

            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            NotificationCenterDetails activity = activityReference.get();
            if (activity == null) return null;

            // ------*******-------
            JSONParser jParser = new JSONParser();
            // ------*******-------
            String json = null;

            SharedPreferences sharedPrefs = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            // Same URL scheme as GetSettings, with the logout path.
            String base = sharedPrefs.getString("link", null) + "logout/?key=" + sharedPrefs.getString("key", null);

            SharedPreferences sharedPrefs2 = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = sharedPrefs2.getString("user_id", null);

            // Building Parameters:
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            // udid carries the device token from SharedPrefManager.
            params.put("udid", SharedPrefManager.getInstance(activity).getDeviceToken());
            // Getting JSON from URL:
            json = jParser.makeHttpRequest(base, "POST", params);

            return json;
        }

        @Override
        protected void onPostExecute(final String json) {

            NotificationCenterDetails activity = activityReference.get();
            if (activity == null) return;

            activity.hideHUD();

            // Any non-empty body counts as success and its content is not parsed; a null or empty
            // reply opens the confirmation dialog again through tryLogout.
            if (json != null && json.length() > 0) {

                // FINALLY: WE LOGGED OUT SUCCESSFULLY!
                // CLEAR ALL OUR PREFERENCES
                activity.mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);
                        activity.mDrawerLayout.removeDrawerListener(this);

                        // The Facebook login is cleared first, then Google sign-in when the
                        // application object holds a client, then the mainDelegate preferences;
                        // the API and colors preference files are not touched.
                        LoginManager.getInstance().logOut();
                        GoogleSignInClient google_signin_client = ((HOOHSingleton) activity.getApplicationContext()).getGoogleClient();
                        if (google_signin_client != null) {
                            google_signin_client.signOut();
                        }

                        SharedPreferences preferences = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                        preferences.edit().clear().apply();

                        // CLOSE ALL ACTIVITIES AND GO BACK TO LOGIN:
                        Intent login_intent = new Intent(activity, LoginScreen.class);
                        // CLEAR_TOP finishes the activities above an existing LoginScreen in the
                        // task and brings that one forward; when none is in the task, a new
                        // LoginScreen starts on top.
                        login_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(login_intent);
                        activity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                    }
                });

                // Only closing a visible drawer fires the listener above; from a closed state the
                // drawer opens instead and the sign-out waits for the next close.
                if (activity.mDrawerLayout.isDrawerVisible(Gravity.START)) activity.mDrawerLayout.closeDrawer(Gravity.START);
                else activity.mDrawerLayout.openDrawer(Gravity.START);
            } else {
                activity.tryLogout();
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    // ******************************** ////////////////////////////////////////
    // PRIMARY - SECONDARY COLORS
    // ******************************** ////////////////////////////////////////

    // Get FWL primary color from saved preferences:
    private void createPrimaryColor() {
        // Each channel defaults to 0, so with nothing stored the color is opaque black; e.g.
        // primary_r 0, primary_g 128, primary_b 255 gives 0xFF0080FF.
        SharedPreferences sharedPrefs = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        primary_color = Color.argb(255, sharedPrefs.getInt("primary_r", 0), sharedPrefs.getInt("primary_g", 0), sharedPrefs.getInt("primary_b", 0));
    }

    // Get FWL secondary color from saved preferences:
    private void createSecondaryColor() {
        SharedPreferences sharedPrefs = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        // Same scheme as createPrimaryColor with the secondary_ keys; alpha is fixed at 255.
        secondary_color = Color.argb(255, sharedPrefs.getInt("secondary_r", 0), sharedPrefs.getInt("secondary_g", 0), sharedPrefs.getInt("secondary_b", 0));
    }

    // *********************************************************
    // I18N Translation
    // *********************************************************
    private String alertString(String id) {
        // Returns one of three alert labels: the id title gives the title, content gives the body,
        // and any other id, button included, gives the button label. All three translations are
        // looked up on every call, each with an English default for when Localize returns null.
        String title_label_translated = "ERROR";
        String content_label_translated = "Check your internet connection";
        String button_label_translated = "Ok";

        String title_label = Localize.translate(NotificationCenterDetails.this, "alert", "alert_title", null);
        if (title_label != null) title_label_translated = title_label;

        String content_label = Localize.translate(NotificationCenterDetails.this, "alert", "alert_content", null);
        if (content_label != null) content_label_translated = content_label;

        String button_label = Localize.translate(NotificationCenterDetails.this, "alert", "alert_button_ok", null);
        if (button_label != null) button_label_translated = button_label;

        if (id.equals("title")) return title_label_translated;
        else if (id.equals("content")) return content_label_translated;
        else return button_label_translated;
    }
}
