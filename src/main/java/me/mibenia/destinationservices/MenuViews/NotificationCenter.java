/*
 * Shows a paged list of notifications fetched from a server, inside a screen that also carries the
 * app's navigation drawer, badge counts and logout flow. onCreate builds the themed toolbar,
 * drawer and list and then calls tryGetNotifications, which starts GetNotifications; its
 * onPostExecute hands a JSON array to setupRecyclerView, and reaching the bottom of the scroll
 * container asks for the next page. The fields reached, firstInit and currentPage are shared
 * between the UI callbacks and that task, so a new page is requested only while no
 * bottom-triggered load is pending. Most drawer taps register a one-shot close listener and then
 * toggle the drawer, so the next screen starts only once the drawer has closed. onResume reloads
 * the avatar in the options menu and starts BadgeTask, whose result updates the drawer icon and
 * the per-row badges.
 */
package me.mibenia.destinationservices.MenuViews;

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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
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
import me.mibenia.destinationservices.MenuViews.Adapter.NotificationCenterAdapter;
import me.mibenia.destinationservices.MenuViews.ChatTabBar.ChatTabBar;
import me.mibenia.destinationservices.MenuViews.Listeners.NotificationCenterOnItemClickListener;
import me.mibenia.destinationservices.MenuViews.Model.NotificationCenterFeedItem;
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

/**
 * Implementing BadgeTaskCompleted gives the BadgeTask that onResume builds with this activity the
 * onBadgeTaskComplete callback for delivering badge data.
 */
public class NotificationCenter extends AppCompatActivity implements BadgeTaskCompleted {

    /*** FINALS ***/
    private static final String API_DATA = "API";
    /**
     * Name of the preferences file that holds the primary_r/g/b and secondary_r/g/b channels read
     * by createPrimaryColor and createSecondaryColor.
     */
    private static final String FWL_COLORS = "colors";
    /**
     * Same value as Context.MODE_PRIVATE. Every getSharedPreferences call in this class passes it,
     * so each preferences file opened here is private to the app.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;
    /*** JSON ***/
    private JSONArray notificationsArray;
    /*** VIEWS ***/
    Toolbar toolbar;
    /**
     * Root of the layout. Its close events drive the one-shot navigation listeners that the drawer
     * rows, Logout.onPostExecute and the avatar row register.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Created in setupDrawer. onPostCreate, onConfigurationChanged and onOptionsItemSelected use
     * it without a null check, so setupDrawer must keep running inside onCreate before those
     * callbacks can fire.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Drawer ListView. addDrawerItems fills it, setupTabletDrawer and onConfigurationChanged
     * resize it, and onBadgeTaskComplete rewrites the badge strings of its adapter.
     */
    private ListView mDrawerList;
    TextView navigationTitle;
    TextView navigationSubtitle;
    /**
     * Replaced with a new dialog on every showHUD call. hideHUD reads it, so each hideHUD call
     * here comes after a showHUD call.
     */
    private MibeniaHUD hud;
    /**
     * Inner list of notifications. Its nested scrolling is turned off, so the surrounding scroll
     * container handles the scrolling and the bottom detection.
     */
    private RecyclerView notificationsResultView;
    /**
     * Built once in onCreate around feedsList. setupRecyclerView only appends to that list and
     * calls notifyDataSetChanged; it never replaces the adapter.
     */
    private NotificationCenterAdapter adapter;
    /**
     * The same list instance is handed to the adapter. Items are only ever appended, page by page,
     * so this field must not be reassigned or the adapter would keep showing the old list.
     */
    private List<NotificationCenterFeedItem> feedsList;
    /**
     * Hidden until the first GetNotifications result arrives. Its bottom-reached listener is what
     * requests every page after the first.
     */
    ScrollViewListener scrollView;
    /**
     * Small progress indicator for pages after the first. The bottom-reached listener shows it and
     * GetNotifications.onPostExecute stops it.
     */
    private CircularProgressView spinner;
    /**
     * Held in a field rather than a local so the Picasso target stays strongly reachable while the
     * avatar bitmap loads.
     */
    private Target avatarTarget;
    /*** INTEGERS ***/
    private int currentPage = 1;
    /**
     * Opaque colour built in onCreate before any view uses it. It tints the status bar and the
     * toolbar.
     */
    private int primary_color;
    /**
     * Opaque colour used for the top bar, the chevron tint, the badge text and the text of the
     * logout dialog buttons.
     */
    private int secondary_color;
    /*** BOOLEANS ***/
    private boolean reached = false;
    /**
     * Stays false until the first GetNotifications result. It decides between the full-screen HUD
     * for the first load and the bottom spinner for later pages.
     */
    private boolean firstInit = false;
    /**
     * Read from a boolean resource in onCreate. It switches on the pinned side-panel layout and
     * the taller drawer header row.
     */
    private boolean isTablet = false;
    /*** TYPEFACES ***/
    Typeface SLEEKL;
    Typeface SLEEKB;

    /**
     * The order of steps matters here. The colours come first because the window, the toolbar and
     * the drawer badge read them. The toolbar becomes the action bar before setupDrawer binds the
     * toggle to it. The adapter, the spinner and the scroll container all exist before the closing
     * tryGetNotifications call, because its result touches all three.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_center);

        //Create the colors
        createPrimaryColor();
        createSecondaryColor();

        // Drawing the system bar backgrounds and clearing translucency are both needed for
        // setStatusBarColor to take effect.
        Window window = this.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.color_white));
        }
        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Phones are locked to portrait, except on exactly API 26, where the requested orientation
        // is left unspecified. Tablets are never locked, so they can rotate and reach
        // onConfigurationChanged.
        if(!isTablet) {
            int currentApiVersion = Build.VERSION.SDK_INT;
            if (currentApiVersion == Build.VERSION_CODES.O){
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else  {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        mDrawerList = (ListView)findViewById(R.id.navList);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.activity_notification_center);
        // Shadow drawn at the edge of the start drawer while it overlaps the content.
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerLayout.requestDisallowInterceptTouchEvent(false);

        // Both fonts are loaded from assets once and reused for the header texts and the toolbar
        // title.
        SLEEKL = Typeface.createFromAsset(getAssets(),  "fonts/weblysleekuisl.ttf");
        SLEEKB = Typeface.createFromAsset(getAssets(),  "fonts/weblysleekuisb.ttf");

        TextView notificationsTitle = (TextView) findViewById(R.id.notificationsTitle);
        TextView notificationsDesc = (TextView) findViewById(R.id.notificationsDesc);
        notificationsTitle.setTypeface(SLEEKB);
        notificationsTitle.setTextSize(14);
        notificationsDesc.setTypeface(SLEEKL);
        notificationsDesc.setTextSize(13);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar. Its built-in title is hidden because the
        // custom toolbar_title TextView shows the localized title set in initTextUI.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationIcon(R.drawable.menuicon);
        toolbar.setBackgroundColor(primary_color);
        navigationTitle = toolbar.findViewById(R.id.toolbar_title);
        navigationTitle.setTypeface(SLEEKL);
        navigationTitle.setTextSize(16);
        navigationSubtitle = toolbar.findViewById(R.id.toolbar_subtitle);
        // The subtitle view is not used on this screen, so it is hidden and emptied.
        navigationSubtitle.setVisibility(View.GONE);
        navigationSubtitle.setText("");
        // setupTabletDrawer runs after the menu icon has been set above, so in tablet landscape it
        // can remove that icon again and pin the drawer open.
        addDrawerItems();
        setupDrawer();
        setupTabletDrawer();

        notificationsResultView = (RecyclerView) findViewById(R.id.notifications_results_view);
        notificationsResultView.setLayoutManager(new LinearLayoutManager(notificationsResultView.getContext()));
        // With nested scrolling off, the outer ScrollViewListener scrolls the whole page, and its
        // bottom-reached event is the only trigger for loading more pages.
        notificationsResultView.setNestedScrollingEnabled(false);

        // Adds a vertical gap of 10 between notification cards.
        notificationsResultView.addItemDecoration(
                new VerticalSpaceItemDecoration(10));
        feedsList = new ArrayList<>();
        adapter = new NotificationCenterAdapter(this, feedsList);
        notificationsResultView.setAdapter(adapter);
        adapter.setOnItemClickListener(
                new NotificationCenterOnItemClickListener() {
                    @Override
                    public void onItemClick(NotificationCenterFeedItem item) {
                    }
                }
        );

        spinner = findViewById(R.id.progress_view);

        // The container stays invisible until GetNotifications.onPostExecute reveals it, so the
        // empty list is never shown while the HUD covers the first load.
        scrollView = (ScrollViewListener) findViewById(R.id.main_scroll_container);
        scrollView.setVisibility(View.INVISIBLE);
        scrollView.setOnBottomReachedListener(
                new ScrollViewListener.OnBottomReachedListener() {
                    @Override
                    public void onBottomReached() {
                        // reached works as a lock. It is set here and cleared only after a
                        // non-empty page has been laid out, so repeated bottom events during a
                        // request start no second request, and a bottom-triggered load that brings
                        // no page leaves loading stopped.
                        if (!reached) {
                            reached = true;
                            spinner.startAnimation();
                            spinner.setVisibility(View.VISIBLE);
                            tryGetNotifications();
                        }
                    }
                }
        );

        LinearLayout topBar = (LinearLayout) findViewById(R.id.topBar);
        // The top bar takes the secondary colour, and any tap on it opens
        // NotificationCenterDetails with the slide-in animation.
        topBar.setBackgroundColor(secondary_color);
        topBar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NotificationCenter.this, NotificationCenterDetails.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                    }
                }
        );

        ImageView chevron = (ImageView) findViewById(R.id.bottomChevron);
        Drawable originalDrawable = ContextCompat.getDrawable(this, R.drawable.bottombarchevron);
        if (originalDrawable != null) {
            // mutate gives this drawable its own state, so the tint does not spread to other users
            // of the same resource. A missing drawable falls back to the untinted resource.
            Drawable wrappedDrawable = DrawableCompat.wrap(originalDrawable).mutate();
            DrawableCompat.setTint(wrappedDrawable, secondary_color);
            chevron.setImageDrawable(wrappedDrawable);
        } else {
            chevron.setImageResource(R.drawable.bottombarchevron);
        }

        // Runs after every header and toolbar view has been found, because it writes text into
        // them.
        initTextUI();

        // First load. firstInit is still false, so the HUD is shown and, when the page arrives,
        // the scroll container is revealed.
        tryGetNotifications();

    }

    /**
     * Each label uses the result of Localize.translate and falls back to the bundled string
     * resource when the translation comes back null.
     */
    private void initTextUI() {
        String notification_center_csb_title;
        if((notification_center_csb_title = Localize.translate(this, "MenuViews", "NotificationCenter", "title")) == null) {
            notification_center_csb_title = getString(R.string.notification_center_title);
        }
        navigationTitle.setText(notification_center_csb_title);

        TextView tv_notifications_title = this.findViewById(R.id.notificationsTitle);
        String notifications_topTitle;
        if((notifications_topTitle = Localize.translate(this, "MenuViews", "NotificationCenter", "topTitle")) == null) {
            notifications_topTitle = getString(R.string.notification_center_content_title);
        }
        tv_notifications_title.setText(notifications_topTitle);

        TextView tv_notifications_desc = this.findViewById(R.id.notificationsDesc);
        String notifications_switch_off_label;
        if((notifications_switch_off_label = Localize.translate(this, "MenuViews", "NotificationCenter", "switchOffLabel")) == null) {
            notifications_switch_off_label = getString(R.string.notification_center_content_desc);
        }
        tv_notifications_desc.setText(notifications_switch_off_label);
    }

    /**
     * Only acts on tablets. Landscape pins the drawer as a side panel: it is 30% of the screen
     * width, the content is shifted by the same margin, there is no scrim, the drawer is forced
     * open and the navigation icon is removed. Portrait goes back to an overlay drawer with a
     * dimming scrim and closes it. Example: a 2560x1600 landscape screen gives 2560*30/100 = 768
     * px. In portrait, heightPixels is 2560, so the drawer is again 768 px wide across the
     * rotation.
     */
    private void setupTabletDrawer() {
        if(isTablet) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            RelativeLayout masterLayout = (RelativeLayout)findViewById(R.id.masterLayout);
            int currentOrientation = getResources().getConfiguration().orientation;
            if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                toolbar.setNavigationIcon(null);
                // The multiplication comes before the integer division to keep precision. For 1366
                // px, 1366*30/100 gives 409, whereas 1366/100*30 would give 390.
                int width = metrics.widthPixels * 30 / 100;
                DrawerLayout.LayoutParams dParams = (DrawerLayout.LayoutParams)mDrawerList.getLayoutParams();
                dParams.width = width;
                mDrawerList.setLayoutParams(dParams);
                DrawerLayout.LayoutParams mParams = (DrawerLayout.LayoutParams)masterLayout.getLayoutParams();
                mParams.setMarginStart(width);
                masterLayout.setLayoutParams(mParams);
                // A transparent scrim keeps the content beside the pinned panel undimmed. Opening
                // the drawer only when it is closed avoids restarting the animation.
                mDrawerLayout.setScrimColor(Color.TRANSPARENT);
                if(!mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
            } else {
                toolbar.setNavigationIcon(R.drawable.menuicon);
                int width = metrics.heightPixels * 30 / 100;
                DrawerLayout.LayoutParams dParams = (DrawerLayout.LayoutParams)mDrawerList.getLayoutParams();
                dParams.width = width;
                mDrawerList.setLayoutParams(dParams);
                DrawerLayout.LayoutParams mParams = (DrawerLayout.LayoutParams)masterLayout.getLayoutParams();
                mParams.setMarginStart(0);
                masterLayout.setLayoutParams(mParams);
                // This ARGB value is black at alpha 0x99, which is 153 of 255, and it dims the
                // content behind the overlay drawer.
                mDrawerLayout.setScrimColor(0x99000000);
                if(mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                }
            }
        }
    }

    /**
     * Builds the drawer from the titles, images and badge strings that MibeniaUtils supplies, and
     * maps each row position to a destination. has_holiday is read once here and captured by the
     * click listener, so a later change to that preference only takes effect when the activity is
     * created again.
     */
    private void addDrawerItems() {

        boolean has_holiday = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE).getBoolean("has_holiday", false);

        DrawerMenuAdapter adapter = new DrawerMenuAdapter(this, MibeniaUtils.menuButtonTitles(this), MibeniaUtils.menuImagesID(), MibeniaUtils.notificationsArray()){
            @NonNull
            @Override
            public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // On tablets, row 0 gets the action bar height, so the drawer header lines up with
                // the toolbar beside the pinned panel.
                if(isTablet) {
                    if(position == 0) {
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
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                long id_ = view.getId();
                // A tap on the back arrow toggles the drawer before the
                // position-specific handling below runs.
                if(id_ == R.id.menuBackButton) {
                    if(mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    }
                }
                // At position 0 only a tap on the avatar leads to the account screen. Other
                // taps on that row fall through to the switch, which has no case for 0.
                if(position == 0) {
                    if ((id_ != R.id.menuAvatar)) {
                    } else {
                        // The listener removes itself on its first close, so it fires exactly
                        // once. It is registered before the toggle below, so the close started
                        // there triggers it. If the drawer happens to be closed, the toggle opens
                        // it instead, and the navigation waits for the next close.
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                Intent intent = new Intent(NotificationCenter.this, MyAccount.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if(mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                    }
                }

                // Positions follow the order of MibeniaUtils.menuButtonTitles. Cases 1 and 18 do
                // nothing, and there is no case 0, so header taps other than the avatar only run
                // the back-button check above.
                switch(position)
                {
                    case 1:
                        break;
                    // Opens the in-app browser on the stored vendor_link. The title is the
                    // translated label in upper case, and the subtitle is the stored first and
                    // last name joined by a space.
                    case 2: {
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String manage_business_string;
                                // Each drawer label falls back to an English literal when
                                // Localize.translate returns null, so toUpperCase below always has
                                // a string to work on.
                                if((manage_business_string = Localize.translate(NotificationCenter.this, "Menu", "HOOHMenu2", "menu_manage_business")) == null) {
                                    manage_business_string = "MANAGE YOUR BUSINESS";
                                }
                                Intent browser = new Intent(NotificationCenter.this, BrowserView.class);
                                SharedPreferences prefs = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                browser.putExtra("url", prefs.getString("vendor_link", null));
                                browser.putExtra("title", manage_business_string.toUpperCase());
                                browser.putExtra("subtitle", prefs.getString("first_name", null)+" "+prefs.getString("last_name", null));
                                startActivity(browser);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if(mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    }
                    // finish comes before startActivity, so HomeView replaces this screen instead
                    // of stacking on top of it. The entries that do not call finish leave this
                    // screen underneath to return to.
                    case 3: {
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(NotificationCenter.this, HomeView.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if(mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    }
                    case 4: {

                        // The has_holiday value captured when the drawer was built picks the
                        // destination. With a holiday, MyHolidays replaces this screen; without
                        // one, CheckInView opens on top of it.
                        if(has_holiday) {
                            mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                                @Override
                                public void onDrawerClosed(View drawerView) {
                                    super.onDrawerClosed(drawerView);
                                    mDrawerLayout.removeDrawerListener(this);
                                    finish();
                                    Intent intent = new Intent(NotificationCenter.this, MyHolidays.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                                }
                            });

                            if(mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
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

                                    Intent intent = new Intent(NotificationCenter.this, CheckInView.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                                }
                            });

                            if(mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                                mDrawerLayout.closeDrawer(GravityCompat.START);
                            } else {
                                mDrawerLayout.openDrawer(GravityCompat.START);
                            }

                        }
                        break;
                    }
                    // Like case 2, but it opens the stored bookings_url under the translated label
                    // for bookings.
                    case 5:
                    {
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String my_bookings_string;
                                if((my_bookings_string = Localize.translate(NotificationCenter.this, "Menu", "HOOHMenu2", "menu_cell_my_bookings")) == null) {
                                    my_bookings_string = "My Bookings";
                                }
                                Intent browser = new Intent(NotificationCenter.this, BrowserView.class);
                                SharedPreferences prefs = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                browser.putExtra("url", prefs.getString("bookings_url", null));
                                browser.putExtra("title", my_bookings_string.toUpperCase());
                                browser.putExtra("subtitle", prefs.getString("first_name", null)+" "+prefs.getString("last_name", null));
                                startActivity(browser);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if(mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }

                        break;
                    }
                    // Cases 6 to 9 follow the pattern of case 3: once the drawer closes, this
                    // screen finishes and MyPhotosTabBar, MyOffers, ChatTabBar or GroupsTabBar
                    // takes its place.
                    case 6:
                    {
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(NotificationCenter.this, MyPhotosTabBar.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if(mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }

                        break;
                    }
                    case 7:
                    {
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(NotificationCenter.this, MyOffers.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if(mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }

                        break;
                    }
                    case 8:
                    {
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(NotificationCenter.this, ChatTabBar.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if(mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }

                        break;
                    }

                    case 9:
                    {
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(NotificationCenter.this, GroupsTabBar.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if(mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }

                        break;
                    }

                    // Opens MyAccount on top of this screen, the same destination as the avatar
                    // tap in the header row.
                    case 10:
                    {
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                Intent intent = new Intent(NotificationCenter.this, MyAccount.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if(mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }

                        break;
                    }

                    // Row 11 starts no activity; it only toggles the drawer. In tablet landscape,
                    // where the drawer is a pinned panel, it does nothing, and the return there
                    // ends onItemClick just as break would.
                    case 11:
                    {
                        if(isTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            return;
                        } else {
                            if(mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                                mDrawerLayout.closeDrawer(GravityCompat.START);
                            } else {
                                mDrawerLayout.openDrawer(GravityCompat.START);
                            }
                        }
                        break;
                    }

                    // Operators gets three extras: from_menu is always true, from_guest is true
                    // when the user is not registered, and forward_type is "userHoliday" when a
                    // holiday exists and "user" otherwise.
                    case 12:
                    {
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                Intent resorts = new Intent(NotificationCenter.this, Operators.class);
                                resorts.putExtra("from_menu", true);
                                resorts.putExtra("from_guest", !MibeniaUtils.isRegistered(NotificationCenter.this));
                                resorts.putExtra("forward_type", MibeniaUtils.hasHoliday(NotificationCenter.this) ? "userHoliday" : "user");
                                startActivity(resorts);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if(mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    }

                    // This is the only row that navigates at once, without waiting for the drawer
                    // to close. The drawer keeps its state and Language opens above it.
                    case 13:
                    {
                        Intent languages = new Intent(NotificationCenter.this, Language.class);
                        languages.putExtra("from_menu", true);
                        startActivity(languages);
                        overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                        break;
                    }

                    // A missing support_url makes the listener return without starting anything.
                    // It has already removed itself at that point, so nothing stays pending for
                    // later closes.
                    case 14: {
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String menu_cell_support_string;
                                if((menu_cell_support_string = Localize.translate(NotificationCenter.this, "Menu", "HOOHMenu2", "menu_cell_support")) == null) {
                                    menu_cell_support_string = "Support";
                                }
                                SharedPreferences prefs = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                String link;
                                if((link = prefs.getString("support_url", null)) == null) return;
                                Intent browser = new Intent(NotificationCenter.this, BrowserView.class);
                                browser.putExtra("url", link);
                                browser.putExtra("title", menu_cell_support_string.toUpperCase());
                                browser.putExtra("subtitle", "");
                                startActivity(browser);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if(mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    }

                    // Same flow as the support row, using terms_url and the translated terms
                    // label, with an empty subtitle.
                    case 15: {
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String menu_cell_tos_string;
                                if((menu_cell_tos_string = Localize.translate(NotificationCenter.this, "Menu", "HOOHMenu2", "menu_cell_tos")) == null) {
                                    menu_cell_tos_string = "Terms of use & Privacy Policy";
                                }
                                SharedPreferences prefs = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                String link;
                                if((link = prefs.getString("terms_url", null)) == null) return;
                                Intent browser = new Intent(NotificationCenter.this, BrowserView.class);
                                browser.putExtra("url", link);
                                browser.putExtra("title", menu_cell_tos_string.toUpperCase());
                                browser.putExtra("subtitle", "");
                                startActivity(browser);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if(mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    }

                    // Only shows the confirmation dialog. The drawer is toggled later, in
                    // Logout.onPostExecute, after the server has answered.
                    case 16:
                    {
                        tryLogout();
                        break;
                    }

                    // Opens the same vendor_link as case 2, under the translated promote-business
                    // label instead.
                    case 17: {
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String promote_business_string;
                                if((promote_business_string = Localize.translate(NotificationCenter.this, "Menu", "HOOHMenu2", "menu_promote_business")) == null) {
                                    promote_business_string = "Promote your business";
                                }
                                Intent browser = new Intent(NotificationCenter.this, BrowserView.class);
                                SharedPreferences prefs = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                browser.putExtra("url", prefs.getString("vendor_link", null));
                                browser.putExtra("title", promote_business_string.toUpperCase());
                                browser.putExtra("subtitle", prefs.getString("first_name", null)+" "+prefs.getString("last_name", null));
                                startActivity(browser);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if(mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    }

                    case 18:
                        break;
                }
            }
        });
    }

    /**
     * Binds an ActionBarDrawerToggle to the toolbar and registers it as a drawer listener so the
     * indicator follows the drawer. The toggle's drawer-arrow drawable is swapped for a
     * BadgeDrawerArrowDrawable, which starts disabled until onBadgeTaskComplete finds a total
     * count.
     */
    private void setupDrawer() {

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close){
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
            }

            public void onDrawerClosed(View view)
            {
                super.onDrawerClosed(view);
            }

        };

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // This explicit listener makes the toolbar navigation button open or close the start
        // drawer directly, based on whether the drawer is visible.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });

        // onBadgeTaskComplete casts the toggle's arrow drawable back to BadgeDrawerArrowDrawable,
        // so the drawable installed here must stay of that type.
        BadgeDrawerArrowDrawable badgeDrawable = new BadgeDrawerArrowDrawable(toolbar.getContext());
        badgeDrawable.setTextColor(secondary_color);
        badgeDrawable.setEnabled(false);
        mDrawerToggle.setDrawerArrowDrawable(badgeDrawable);
    }

    /**
     * A null or empty result keeps the badges already stored in the application object, and the
     * icon and rows are then redrawn from those last known values. Example: if parseBadges returns
     * "3" for total, the toolbar icon shows 3 and is enabled; if it returns null, the badge is
     * hidden.
     */
    @Override
    public void onBadgeTaskComplete(String result) {
        // The cast needs the application class to be HOOHSingleton, which holds the badge string
        // between screens.
        HOOHSingleton singl = (HOOHSingleton) getApplicationContext();

        if(result != null && result.length() > 0) {
            singl.setBadges(result);
        }

        String total;
        // The total count drives the toolbar icon badge. Both branches check mDrawerToggle because
        // this callback may run at any time after onResume.
        if(MibeniaUtils.parseBadges(singl.getBadges(), "total") != null) {
            total = MibeniaUtils.parseBadges(singl.getBadges(), "total");
            if (mDrawerToggle != null) {
                BadgeDrawerArrowDrawable badge = (BadgeDrawerArrowDrawable) mDrawerToggle.getDrawerArrowDrawable();
                badge.setText(total);

                if (!badge.getEnabled()) {
                    badge.setEnabled(true);
                }
            }
        } else {
            if(mDrawerToggle != null) {
                BadgeDrawerArrowDrawable badge = (BadgeDrawerArrowDrawable)mDrawerToggle.getDrawerArrowDrawable();
                if (badge.getEnabled()) {
                    badge.setEnabled(false);
                }
            }
        }

        if(mDrawerList != null)
        {
            DrawerMenuAdapter adapter = (DrawerMenuAdapter)mDrawerList.getAdapter();
            if(adapter != null)
            {
                // Entries 3 to 11 are overwritten in place, each with the count for its key or
                // with an empty string when the key is missing. ArrayList.set needs the list to
                // hold at least 12 entries. Entries 0 to 2 and any after 11 keep their values.
                ArrayList<String> not = adapter.getNotificationsArray();
                if(not != null)
                {
                    not.set(3, MibeniaUtils.parseBadges(singl.getBadges(), "menu-resorts") != null ? MibeniaUtils.parseBadges(singl.getBadges(), "menu-resorts") : "");
                    not.set(4, MibeniaUtils.parseBadges(singl.getBadges(), "menu-my-holidays") != null ? MibeniaUtils.parseBadges(singl.getBadges(), "menu-my-holidays") : "");
                    not.set(5, MibeniaUtils.parseBadges(singl.getBadges(), "menu-my-trips") != null ? MibeniaUtils.parseBadges(singl.getBadges(), "menu-my-trips") : "");
                    not.set(6, MibeniaUtils.parseBadges(singl.getBadges(), "menu-my-photos") != null ? MibeniaUtils.parseBadges(singl.getBadges(), "menu-my-photos") : "");
                    not.set(7, MibeniaUtils.parseBadges(singl.getBadges(), "menu-offers-vouchers") != null ? MibeniaUtils.parseBadges(singl.getBadges(), "menu-offers-vouchers") : "");
                    not.set(8, MibeniaUtils.parseBadges(singl.getBadges(), "menu-live-chat") != null ? MibeniaUtils.parseBadges(singl.getBadges(), "menu-live-chat") : "");
                    not.set(9, MibeniaUtils.parseBadges(singl.getBadges(), "menu-groups") != null ? MibeniaUtils.parseBadges(singl.getBadges(), "menu-groups") : "");
                    not.set(10, MibeniaUtils.parseBadges(singl.getBadges(), "menu-my-account") != null ? MibeniaUtils.parseBadges(singl.getBadges(), "menu-my-account") : "");
                    not.set(11, MibeniaUtils.parseBadges(singl.getBadges(), "menu-notification-center") != null ? MibeniaUtils.parseBadges(singl.getBadges(), "menu-notification-center") : "");
                }
                // Redraws the drawer rows so the new badge strings appear. It runs even when the
                // badge list is null.
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * syncState runs after state restore, so the toolbar indicator matches whether the drawer was
     * restored open or closed.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    /**
     * Android calls this instead of recreating the activity only for changes the activity declares
     * it handles. The toggle is updated first, then the drawer gets the same sizing as in
     * setupTabletDrawer.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
        RelativeLayout masterLayout = (RelativeLayout)findViewById(R.id.masterLayout);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // This repeats the layout of setupTabletDrawer but has no isTablet check, and unlike that
        // method its portrait branch leaves an open drawer open.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toolbar.setNavigationIcon(null);
            int width = metrics.widthPixels * 30 / 100;
            DrawerLayout.LayoutParams dParams = (DrawerLayout.LayoutParams)mDrawerList.getLayoutParams();
            dParams.width = width;
            mDrawerList.setLayoutParams(dParams);
            DrawerLayout.LayoutParams mParams = (DrawerLayout.LayoutParams)masterLayout.getLayoutParams();
            mParams.setMarginStart(width);
            masterLayout.setLayoutParams(mParams);
            mDrawerLayout.setScrimColor(Color.TRANSPARENT);
            if(!mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        } else {
            toolbar.setNavigationIcon(R.drawable.menuicon);
            int width = metrics.heightPixels * 30 / 100;
            DrawerLayout.LayoutParams dParams = (DrawerLayout.LayoutParams)mDrawerList.getLayoutParams();
            dParams.width = width;
            mDrawerList.setLayoutParams(dParams);
            DrawerLayout.LayoutParams mParams = (DrawerLayout.LayoutParams)masterLayout.getLayoutParams();
            mParams.setMarginStart(0);
            masterLayout.setLayoutParams(mParams);
            mDrawerLayout.setScrimColor(0x99000000);
        }
    }

    /**
     * Resolves the theme's actionBarSize attribute in pixels, truncated to an int, or 0 when the
     * theme does not set it. The TypedArray is recycled only after the value has been read, since
     * it cannot be used after that.
     */
    private int getActionBarHeight() {
        TypedArray styledAttributes = this.getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
        int actionBarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        return actionBarHeight;
    }

    /**
     * When a photo URL is stored, Picasso loads it in the background and onBitmapLoaded swaps the
     * action_name icon for the bitmap. On failure, or with no photo, the icon from the menu
     * resource stays. This runs on every invalidateOptionsMenu, so each onResume reloads the
     * avatar.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem settingsItem = menu.findItem(R.id.action_name);

        SharedPreferences prefs = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
        final String image;
        if((image = prefs.getString("photo", null)) != null) {

            // Picasso keeps only a weak reference to a Target, so a target held only in a local
            // variable could be collected before the bitmap arrives.
            avatarTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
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

            Picasso.get().load(image).into(avatarTarget);
        }

        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Inflates the menu that contains the action_name avatar item, which onPrepareOptionsMenu and
     * onOptionsItemSelected both look up.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }
    /**
     * The toggle gets the item first, so it can handle a home or drawer-indicator press. The
     * avatar item opens MyAccount; anything else goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_name) {
            Intent settings = new Intent(NotificationCenter.this, MyAccount.class);
            startActivity(settings);
            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Plays the slide_out exit animation after the default back handling.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_out);

    }

    /**
     * Skipped while the activity is finishing, so no dialog is attached to a window that is going
     * away.
     */
    public void showHUD() {
        if(!this.isFinishing()) {
            hud = new MibeniaHUD();
            hud.showDialog(this);
        }
    }

    /**
     * Dismisses the HUD only if it is still showing, so a second call after dismissal does
     * nothing.
     */
    public void hideHUD() {
        if(hud.dialog.isShowing()) {
            hud.dialog.dismiss();
        }
    }

    /**
     * The HUD is used only for the first load; later pages rely on the spinner that the
     * bottom-reached listener starts. Without a network, an alert appears whose OK button calls
     * this method again, so retries repeat for as long as the user keeps pressing OK.
     */
    public void tryGetNotifications() {

        if(!firstInit) {
            showHUD();
        }

        if (MibeniaUtils.isNetworkAvailable(this)) {
            // The task keeps only a weak reference to this activity and reads currentPage when it
            // runs, so the request is for whatever page is current at that moment.
            new GetNotifications(this).execute();
        } else {

            if(!firstInit) {
                hideHUD();
            }

            final MibeniaAlertView fwlAlert = new MibeniaAlertView(this);
            fwlAlert.showDialog(this, getAlertText("title"), getAlertText("content"), getAlertText("button"));
            fwlAlert.dialogButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fwlAlert.dialog.dismiss();
                            tryGetNotifications();
                        }
                    }
            );
        }

    }

    /**
     * Turns notificationsArray into feed items. The page is collected in its own list and appended
     * only after every element has parsed. Because getString throws on a missing key, a bad
     * element adds nothing from that page and shows the error alert instead. Example: a page of 20
     * objects appends 20 items, but if the 7th has no time_ago field, none of the 20 is added.
     */
    public void setupRecyclerView() {

        if(notificationsArray != null && notificationsArray.length() > 0) {
            JSONObject feed;
            NotificationCenterFeedItem item;
            List<NotificationCenterFeedItem> page = new ArrayList<>();

            try {
                for(int i = 0; i < notificationsArray.length(); i++) {
                    feed = notificationsArray.getJSONObject(i);

                    item = new NotificationCenterFeedItem();
                    item.setNotificationTitleString(feed.getString("notification_title"));
                    item.setNotificationMessageString(feed.getString("notification_message"));
                    item.setNotificationPhotoString(feed.getString("notification_photo"));
                    item.setNotificationTimeAgoString(feed.getString("time_ago"));
                    item.setNotificationStatusString(feed.getString("notification_public"));

                    page.add(item);
                }
                feedsList.addAll(page);

                // This one-shot layout listener advances currentPage and clears reached only after
                // the list has laid out the new items, so the next bottom-reached event asks for
                // the following page. Example: once page 1 arrives and is laid out, currentPage
                // becomes 2, and the next scroll to the bottom requests page 2.
                notificationsResultView.addOnLayoutChangeListener(
                        new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                notificationsResultView.removeOnLayoutChangeListener(this);
                                currentPage++;
                                reached = false;
                            }
                        }
                );

                // The adapter already holds feedsList, so this notification is all it needs to
                // show the appended items.
                adapter.notifyDataSetChanged();

            } catch (JSONException ex) {
                ex.printStackTrace();

                // OK retries through tryGetNotifications. currentPage was not advanced, so the
                // same page is requested again.
                final MibeniaAlertView fwlAlert = new MibeniaAlertView(this);
                fwlAlert.showDialog(this, getAlertText("title"), getAlertText("content"), getAlertText("button"));
                fwlAlert.dialogButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fwlAlert.dialog.dismiss();
                                tryGetNotifications();
                            }
                        }
                );

            }

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Any key press first closes an open drawer, except the pinned landscape tablet panel.
        if(mDrawerLayout.isDrawerVisible(GravityCompat.START) && !(isTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
        // The back key sends the whole task to the background instead of finishing this activity,
        // and returning true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs each time the screen comes back. invalidateOptionsMenu leads to onPrepareOptionsMenu,
     * which reloads the avatar, and BadgeTask refreshes the badge counts.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.invalidateOptionsMenu();
        new BadgeTask(this).execute();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Asks for confirmation with localized labels that fall back to English literals. Yes shows
     * the HUD and starts Logout when a network is available; otherwise it hides the HUD and shows
     * this dialog again. No only closes the dialog.
     */
    public void tryLogout() {

        String menu_cell_logout_string;
        if((menu_cell_logout_string = Localize.translate(this, "Menu", "HOOHMenu2", "menu_cell_logout")) == null) {
            menu_cell_logout_string = "Logout";
        }

        String menu_cell_logout_question_string;
        if((menu_cell_logout_question_string = Localize.translate(this, "Menu", "HOOHMenu2", "menu_cell_logout_question")) == null) {
            menu_cell_logout_question_string = "Are you sure?";
        }

        String logout_button_yes;
        if((logout_button_yes = Localize.translate(this, "alert", "alert_button_yes", null)) == null) {
            logout_button_yes = "Yes";
        }

        String logout_button_no;
        if((logout_button_no = Localize.translate(this, "alert", "alert_button_no", null)) == null) {
            logout_button_no = "No";
        }

        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setIcon(null)
                .setTitle(menu_cell_logout_string) // Logout
                .setMessage(menu_cell_logout_question_string) // Are you sure?
                .setPositiveButton(logout_button_yes, new DialogInterface.OnClickListener() { // Yes
                    public void onClick(DialogInterface dialog, int which) {
                        showHUD();
                        if (MibeniaUtils.isNetworkAvailable(NotificationCenter.this)) {
                            new Logout(NotificationCenter.this).execute();
                        } else {
                            hideHUD();
                            tryLogout();
                        }
                    }
                })
                .setNegativeButton(logout_button_no, new DialogInterface.OnClickListener() { // No
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
        // getButton returns the buttons only after show, so the tint is applied once the dialog is
        // on screen.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(secondary_color);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(secondary_color);

    }

    /**
     * Channels missing from the preferences default to 0, so without stored colours the result is
     * opaque black. Example: r=0, g=128, b=255 gives 0xFF0080FF.
     */
    private void createPrimaryColor() {
        SharedPreferences colors = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        primary_color = Color.argb(255, colors.getInt("primary_r", 0), colors.getInt("primary_g", 0), colors.getInt("primary_b", 0));
    }

    /**
     * Built like the primary colour from the secondary_r/g/b channels, always with alpha 255.
     */
    private void createSecondaryColor() {
        SharedPreferences colors = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        secondary_color = Color.argb(255, colors.getInt("secondary_r", 0), colors.getInt("secondary_g", 0), colors.getInt("secondary_b", 0));
    }

    /**
     * All three strings are resolved on every call. "title" and "content" pick those texts, and
     * any other value, such as "button", returns the button label.
     */
    private String getAlertText(String option) {

        String title;
        if((title = Localize.translate(this, "alert", "alert_title", null)) == null) {
            title = "ERROR";
        }
        String content;
        if((content = Localize.translate(this, "alert", "alert_content", null)) == null) {
            content = "Check your internet connection";
        }
        String button;
        if((button = Localize.translate(this, "alert", "alert_button_ok", null)) == null) {
            button = "Ok";
        }

        String response = button;

        if(option.equals("title")) {
            response = title;
        } else if(option.equals("content")) {
            response = content;
        }
        return response;
    }

    // AsyncTask to get the notifications
    private static class GetNotifications extends AsyncTask<String, String, String> {

        /**
         * The nested class is static and holds only a weak reference, so a pending request does
         * not keep a destroyed activity alive. Each step returns early once the reference has been
         * cleared.
         */
        private WeakReference<NotificationCenter> activityReference;

        GetNotifications(NotificationCenter context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Builds the URL from the stored link plus "myNotifications/?key=" and the stored key,
         * then posts limit 20, the current page number and the user_id. It returns the raw
         * response text, or null when the activity is gone. Example: on currentPage 3 the body
         * carries limit=20 and page=3.
         */
        protected String doInBackground(String... args) {

            NotificationCenter activity = activityReference.get();

            if(activity == null) {
                return null;
            }

            JSONParser jParser = new JSONParser();
            HashMap<String, String> params;

            SharedPreferences prefs = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String url_link = prefs.getString("link", null);
            String url_key = prefs.getString("key", null);

            SharedPreferences prefs2 = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String url_user_id = prefs2.getString("user_id", null);

            String build_link;

            build_link = url_link+"myNotifications/?key="+url_key;

            params = new HashMap<>();
            params.put("limit", "20");
            params.put("page", String.valueOf(activity.currentPage));
            params.put("user_id", url_user_id);

            return jParser.makeHttpRequest(build_link, "POST", params);

        }

        /**
         * Runs on the main thread. It parses the body, shows any server error, updates the
         * progress indicators and, for a non-empty array, appends the page.
         */
        protected void onPostExecute(String str) {

            NotificationCenter activity = activityReference.get();
            if (activity == null) {
                return;
            }

            JSONArray jsonArray = null;
            JSONObject jsonObject = null;

            Object json;

            if(str != null) {

                try {
                    // nextValue reads the first JSON value to tell whether the body is an object,
                    // which carries the error fields, or an array, which is the page. A body that
                    // does not parse leaves both null and is only logged.
                    json = new JSONTokener(str).nextValue();
                    if (json instanceof JSONObject) {
                        jsonObject = new JSONObject(str);
                    }
                    if(json instanceof JSONArray) {
                        jsonArray = new JSONArray(str);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            try {
                if (jsonObject != null) {
                    // Only an object whose error field is true shows the server message, and its
                    // OK button just closes the alert. A missing message throws a JSONException
                    // that is only logged.
                    if (jsonObject.has("error")) {
                        if (jsonObject.getBoolean("error")) {
                            final MibeniaAlertView fwlAlert = new MibeniaAlertView(activity);
                            fwlAlert.showDialog(activity, activity.getAlertText("title"), jsonObject.getString("message"), activity.getAlertText("button"));
                            fwlAlert.dialogButton.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            fwlAlert.dialog.dismiss();
                                        }
                                    }
                            );
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The first result, whether or not it brings data, hides the HUD and reveals the list
            // container. Later results stop the bottom spinner.
            if(!activity.firstInit) {
                activity.firstInit = true;
                activity.hideHUD();
                activity.scrollView.setVisibility(View.VISIBLE);
            } else {
                activity.spinner.stopAnimation();
                activity.spinner.setVisibility(View.INVISIBLE);
            }

            // A non-empty array becomes the new page. An object, an empty array or a failed
            // request instead hides the spinner; after a bottom-triggered load this leaves reached
            // set, so further bottom events start no request.
            if(jsonArray != null && jsonArray.length() > 0) {
                activity.notificationsArray = jsonArray;
                activity.setupRecyclerView();
            } else {
                activity.spinner.setVisibility(View.GONE);
            }
        }

    }

    // AsyncTask for the user's logout
    private static class Logout extends AsyncTask<String, String, String> {

        /**
         * Same weak-reference arrangement as GetNotifications, so the logout request does not keep
         * the activity alive.
         */
        private WeakReference<NotificationCenter> activityReference;

        Logout(NotificationCenter context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Posts the user_id and the device token from SharedPrefManager as udid to the stored link
         * plus "logout/?key=" and the stored key. It returns the raw response, or null when the
         * activity is gone.
         */
        protected String doInBackground(String... args) {

            NotificationCenter activity = activityReference.get();

            if(activity == null) {
                return null;
            }

            JSONParser jParser = new JSONParser();
            HashMap<String, String> params;

            SharedPreferences prefs = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String url_link = prefs.getString("link", null);
            String url_key = prefs.getString("key", null);

            SharedPreferences prefs2 = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String url_user_id = prefs2.getString("user_id", null);

            String build_link;

            build_link = url_link+"logout/?key="+url_key;

            params = new HashMap<>();
            params.put("user_id", url_user_id);
            params.put("udid", SharedPrefManager.getInstance (activity).getDeviceToken());

            return jParser.makeHttpRequest(build_link, "POST", params);

        }

        /**
         * Any non-empty response counts as success; its content is not inspected. Sign-out and the
         * switch to LoginScreen wait for the drawer to close, which the toggle below starts. A
         * null or empty response shows the confirmation dialog again.
         */
        protected void onPostExecute(String str) {

            final NotificationCenter activity = activityReference.get();
            if (activity == null) {
                return;
            }

            activity.hideHUD();

            if(str != null && str.length() > 0) {
                activity.mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                    @Override
                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);
                        activity.mDrawerLayout.removeDrawerListener(this);
                        // Signs out of the Facebook LoginManager, then out of Google when the
                        // application holds a client. Clearing the mainDelegate preferences
                        // removes user_id, the names and the URLs that the drawer rows read.
                        LoginManager.getInstance().logOut();
                        HOOHSingleton app = (HOOHSingleton)activity.getApplicationContext();
                        GoogleSignInClient google = app.getGoogleClient();
                        if(google != null) google.signOut();
                        SharedPreferences prefs = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                        prefs.edit().clear().apply();
                        Intent intent = new Intent(activity, LoginScreen.class);
                        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
                        // LoginScreen in the task, so that screen is brought back instead of
                        // another copy being stacked.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                    }
                });

                if(activity.mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                    activity.mDrawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    activity.mDrawerLayout.openDrawer(GravityCompat.START);
                }

            } else {
                activity.tryLogout();
            }

        }
    }

}
