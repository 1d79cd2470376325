/*
 * Shows a guest a paged feed of user posts loaded from the server, next to a navigation drawer
 * whose entries mostly ask the guest to log in. onCreate styles the window and views, builds the
 * drawer and adapter, then calls tryGetHolidays, which starts GetHolidays to POST for page
 * currentPage with 20 items. Its onPostExecute keeps a JSON array in convertedArray and starts
 * ParseResultArray, whose items are appended to feedsList before updateFeedsList moves to the next
 * page. The flags reached and firstInit, shared by these steps, stop overlapping page loads and
 * choose between the HUD and the spinner.
 */
package me.mibenia.destinationservices.GuestViews;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.FWLAlert.MibeniaAlertViewDouble;
import me.mibenia.destinationservices.FWLAlert.MibeniaHUD;
import me.mibenia.destinationservices.GuestViews.Adapter.GuestHomeRecyclerViewAdapter;
import me.mibenia.destinationservices.GuestViews.Listeners.GuestHomeItemOnItemClickListener;
import me.mibenia.destinationservices.GuestViews.Model.GuestHomeViewFeedItem;
import me.mibenia.destinationservices.Helpers.BadgeDrawerArrowDrawable;
import me.mibenia.destinationservices.Helpers.BadgeTask;
import me.mibenia.destinationservices.Helpers.BadgeTaskCompleted;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.Helpers.VerticalSpaceItemDecoration;
import me.mibenia.destinationservices.Login.Language;
import me.mibenia.destinationservices.Login.LoginScreen;
import me.mibenia.destinationservices.MainDelegate.HOOHSingleton;
import me.mibenia.destinationservices.Menu.DrawerMenuAdapter;
import me.mibenia.destinationservices.Operators.Operators;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.Viewers.BrowserView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements BadgeTaskCompleted so the BadgeTask started in onResume can be given this activity,
 * and onBadgeTaskComplete receives the badge string.
 */
public class GuestHome extends AppCompatActivity implements BadgeTaskCompleted {

    /**
     * Kept as a field because setupDrawer, setupTabletDrawer and onConfigurationChanged all change
     * its navigation icon and listener after onCreate.
     */
    private Toolbar toolbar;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    
    /* Defining Views */
    private CardView noResultsContainer, card_view;
    /**
     * Shown or hidden together with card_view by GetHolidays.onPostExecute, and filled with text
     * by initTextUI, which reads this field instead of looking the view up.
     */
    private TextView justAhint;

    /* Deifining Activity UI Variables */
    private int primary_color, secondary_color;

    /* Defining ListView Variables */
    private RecyclerView holidaysResultsView;
    /**
     * The single list that ParseResultArray appends each parsed page to; it is also the list given
     * to the adapter at construction, and its emptiness decides whether the no-results card
     * appears.
     */
    private List<GuestHomeViewFeedItem> feedsList;
    private GuestHomeRecyclerViewAdapter adapter;
    /**
     * Written by GetHolidays.onPostExecute on the main thread and read by ParseResultArray on a
     * background thread; it is reset to null before each response is examined, so it only ever
     * holds the latest page.
     */
    private JSONArray convertedArray;

    /* Defining Page Increment Variables */
    private int currentPage = 1;
    /**
     * Its bottom-reached callback is what requests every page after the first.
     */
    private ScrollViewListener scrollView;
    /**
     * True from the moment a bottom-of-scroll load starts until updateFeedsList sees the new rows
     * laid out, so repeated bottom events while a page is loading start no extra requests.
     * currentPage is advanced at the same moment, starting from 1.
     */
    private boolean reached = false;

    /* Defining Loader Variables */
    private MibeniaHUD hud;
    /**
     * False until the first server response arrives; while false, loads show and hide the
     * full-screen HUD, and afterwards only the small spinner under the list is used.
     */
    private boolean firstInit = false;
    private CircularProgressView spinner;

    /**
     * Read from the isTablet boolean resource, so the layout qualifiers decide it; it switches off
     * the portrait lock, enables the pinned drawer and changes the first drawer row height.
     */
    private boolean isTablet = false;

    /* Defining Preferences Keys */
    private static final String API_DATA = "API";

    /* Defining Shared Prefences Variables */
    private static final String FWL_COLORS = "colors";

    /**
     * Setup order matters: the colours must be read before anything is tinted, and justAhint must
     * be assigned before initTextUI runs, because initTextUI writes through that field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_home);

        /* Defining Custom Colors */
        createPrimaryColor();
        createSecondaryColor();

        /* Initializing StatusBar */
        Window window = getWindow();
        if( window != null)
        {
            // setStatusBarColor only takes effect when the window draws its own system bar
            // backgrounds and the translucent status flag is off, so both flags are set first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // primary_color was already built by createPrimaryColor above, which is why the colour
            // reads come before this block.
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.backgroundColorPrim));
            window.setEnterTransition(null);
            window.setExitTransition(null);
        }

        // Phones are locked to portrait below; tablets keep free rotation so setupTabletDrawer and
        // onConfigurationChanged can switch between the pinned and the sliding drawer.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if(!isTablet)
        {
            /* Check for Android 8.0*/
            if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
            {
                // On Android 8.0 exactly, the orientation is left unspecified instead of being
                // locked to portrait; every other phone version is locked.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        /* Defining Drawer View */
        mDrawerList = findViewById(R.id.navList);

        /* Defiaing Drawer Layout */
        mDrawerLayout = findViewById(R.id.activity_guest_home);
        // The shadow is drawn at the start edge, matching the GravityCompat.START drawer that all
        // open and close calls in this class use.
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerLayout.requestDisallowInterceptTouchEvent(false);

        /* Defining Global Font Typeface */
        Typeface font_typeface_light = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");

        /* Defining Views */
        card_view = findViewById(R.id.card_view);
        // The no-results card stays in the layout and is only made visible by
        // GetHolidays.onPostExecute when a response brings no items and nothing is loaded yet.
        noResultsContainer = findViewById(R.id.noResultsContainer);
        TextView noResultsTitle = findViewById(R.id.noResultsTitle);
        noResultsTitle.setTypeface(font_typeface_light);
        noResultsTitle.setTextSize(16);
        noResultsTitle.setTextColor(primary_color);
        TextView noResultsDesc = findViewById(R.id.noResultsDesc);
        noResultsDesc.setTypeface(font_typeface_light);
        noResultsDesc.setTextSize(13);

        /* Defining Toolbar UI */
        toolbar = findViewById(R.id.toolbar);
        // getSupportActionBar is used right after this call, and it only returns the
        // toolbar-backed bar once the toolbar has been installed here.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        /* Defining ToolbarDrawer Options */
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Together with the previous call this lets the navigation icon act as the drawer button;
        // the actual click handling is set in setupDrawer.
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationIcon(R.drawable.menuicon);

        /* Defining Toolbar Background Color */
        toolbar.setBackgroundColor(primary_color);

        /* Defining Toolbar Texts */
        TextView toolbarText = toolbar.findViewById(R.id.toolbar_title);
        toolbarText.setTypeface(font_typeface_light);
        toolbarText.setTextSize(16);

        TextView toolbarSubtitle = toolbar.findViewById(R.id.toolbar_subtitle);
        // The subtitle is hidden and emptied because this screen shows only a title.
        toolbarSubtitle.setVisibility(View.GONE);
        toolbarSubtitle.setText("");

        /* Defining Menu Drawer Items */
        addDrawerItems();
        // setupDrawer must run before setupTabletDrawer and onPostCreate, since both of those, and
        // onBadgeTaskComplete, work through mDrawerToggle.
        setupDrawer();
        setupTabletDrawer();

        /* Defining Default Views */
        TextView chooseResortTitle = findViewById(R.id.chooseResortTitle);
        TextView chooseResortDesc = findViewById(R.id.chooseResortDesc);

        EditText selectResortField = findViewById(R.id.selectResortField);
        // The field is used as a button rather than for typing: a click opens GuestResorts.
        selectResortField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent guestSearchView = new Intent(GuestHome.this, GuestResorts.class);
                startActivity(guestSearchView);
                /* Check for tablets */
                if(!isTablet)
                {
                    // On phones the next screen slides in while this one stays still; tablets keep
                    // the default transition.
                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                }

            }
        });

        // Assigned here, before initTextUI is called at the end of onCreate, because initTextUI
        // sets its text through this field.
        justAhint = findViewById(R.id.justAhint);

        // Only the section title takes the secondary colour; the other labels keep their layout
        // colours.
        chooseResortTitle.setTextColor(secondary_color);

        /* Defining Default Views Typeface */
        chooseResortTitle.setTypeface(font_typeface_light);
        chooseResortDesc.setTypeface(font_typeface_light);
        selectResortField.setTypeface(font_typeface_light);
        justAhint.setTypeface(font_typeface_light);

        /* Defining Default Views Text Sizes */
        chooseResortTitle.setTextSize(16);
        chooseResortDesc.setTextSize(13);
        selectResortField.setTextSize(15);
        justAhint.setTextSize(18);

        /* Defining Main ListView UI */
        holidaysResultsView = findViewById(R.id.holidays_results_view);
        // The layout manager takes its context from the RecyclerView itself, giving a vertical
        // list.
        holidaysResultsView.setLayoutManager(new LinearLayoutManager(holidaysResultsView.getContext()));
        // With nested scrolling off, scrolling is left to the outer ScrollViewListener container,
        // whose bottom-reached callback drives paging.
        holidaysResultsView.setNestedScrollingEnabled(false);
        holidaysResultsView.addItemDecoration(new VerticalSpaceItemDecoration(10));

        // Starts empty; every page is later appended to this same list object by ParseResultArray.
        feedsList = new ArrayList<GuestHomeViewFeedItem>();
        adapter = new GuestHomeRecyclerViewAdapter(GuestHome.this, feedsList);
        holidaysResultsView.setAdapter(adapter);
        // A tap on any feed row shows a login prompt naming the row's location instead of opening
        // details, since the guest has no account.
        adapter.setOnItemClickListener(new GuestHomeItemOnItemClickListener() {
            @Override
            public void onItemClick(GuestHomeViewFeedItem feed) {

                // Each text is looked up through Localize first and replaced by an English
                // fallback when the lookup returns null.
                String noAccount = Localize.translate(GuestHome.this, "GuestViews", "GuestHome", "guestAlertNoAccount");
                if(noAccount == null){ noAccount = "No account"; }

                String alertCancel = Localize.translate(GuestHome.this, "alert", "alert_button_cancel", null);
                if(alertCancel == null){ alertCancel = "Cancel"; }

                String alertLogin = Localize.translate(GuestHome.this, "alert", "alert_button_login", null);
                if(alertLogin == null){ alertLogin = "Login"; }

                String guestAlertWhoElse = Localize.translate(GuestHome.this, "GuestViews", "GuestHome", "guestAlertWhoElse");
                if(guestAlertWhoElse == null){ guestAlertWhoElse = "You have to be logged in to see who else is going in %@"; }

                // Translated strings use %@ as the placeholder, which String.format does not
                // understand, so it is turned into %s; for example "...going in %@" with location
                // P becomes "...going in P".
                guestAlertWhoElse = guestAlertWhoElse.replace("%@", "%s");

                final MibeniaAlertViewDouble alertDouble = new MibeniaAlertViewDouble(GuestHome.this);
                // Locale.US fixes the formatting rules regardless of the device language; only the
                // single %s argument is filled in.
                alertDouble.showDialog(GuestHome.this, noAccount, String.format(Locale.US, guestAlertWhoElse, feed.getLocationString()), alertCancel, alertLogin);
                alertDouble.dialogButton1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        alertDouble.dialog.dismiss();
                    }
                });

                // The second button is the login choice: it closes the dialog and finishes this
                // activity with a slide-out, leaving whatever screen lies below it in the back
                // stack.
                alertDouble.dialogButton2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        alertDouble.dialog.dismiss();
                        finish();
                        overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                    }
                });

            }
        });

        /* Defining ProgressView UI */
        spinner = findViewById(R.id.progress_view);

        /* Defining ScrollView UI */
        scrollView = findViewById(R.id.main_scroll_container);
        // Each time the scroll container reports its bottom, a new page is requested, unless one
        // is already in flight.
        scrollView.setOnBottomReachedListener(new ScrollViewListener.OnBottomReachedListener()
        {
            @Override
            public void onBottomReached()
            {
                // A second bottom event arriving before updateFeedsList has cleared the flag is
                // ignored, which keeps page numbers from being skipped or fetched twice.
                if(reached)
                {
                    return;
                }

                // The flag is set before the request starts, so any bottom event from here on is
                // dropped until a page with items has been laid out.
                reached = true;
                spinner.startAnimation();
                spinner.setVisibility(View.VISIBLE);

                // With firstInit already true this skips the HUD, so the spinner just started is
                // the only loading sign. The last two lines of onCreate then fill the texts and
                // request the first page.
                tryGetHolidays();
            }
        });

        /* Initializing UI Texts */
        initTextUI();

        /* trying to get Holidays */
        tryGetHolidays();
    }

    /**
     * Each label is looked up through Localize under GuestViews/GuestHome and falls back to a
     * string resource when the lookup returns null, so the screen always has text.
     */
    private void initTextUI() {

        /* Getting Toolbar Object */
        Toolbar toolbar = findViewById(R.id.toolbar);

        /* Loading Toolbar Text */
        TextView toolbarText = toolbar.findViewById(R.id.toolbar_title);
        String tToolbarText = Localize.translate(GuestHome.this, "GuestViews", "GuestHome", "title");
        // Looks the toolbar title up again rather than using the field, but it is the same view
        // onCreate styled.
        toolbarText.setText((tToolbarText != null) ? tToolbarText : getString(R.string.guest_home_title_text));

        /* Loading No Results Title Text */
        TextView noResultsTitle = findViewById(R.id.noResultsTitle);
        String tNoResultsTitle = Localize.translate(GuestHome.this, "GuestViews", "GuestHome", "noResultsTitle");
        noResultsTitle.setText((tNoResultsTitle != null) ? tNoResultsTitle : getString(R.string.user_tab_bar_no_resorts_title));

        /* Loading No Results Description Text */
        TextView noResultsDesc = findViewById(R.id.noResultsDesc);
        String tNoResultsDesc = Localize.translate(GuestHome.this, "GuestViews", "GuestHome", "noResultsDesc");
        noResultsDesc.setText((tNoResultsDesc != null) ? tNoResultsDesc : getString(R.string.user_tab_bar_no_result));

        /* Loading Search View Title Text */
        TextView chooseResortTitle = findViewById(R.id.chooseResortTitle);
        String tChooseResortTitle = Localize.translate(GuestHome.this, "GuestViews", "GuestHome", "chooseResortLabel");
        chooseResortTitle.setText((tChooseResortTitle != null) ? tChooseResortTitle : getString(R.string.guest_home_container_title));

        /* Loading Search View Description Text */
        TextView chooseResortDesc = findViewById(R.id.chooseResortDesc);
        String tChooseResortDesc = Localize.translate(GuestHome.this, "GuestViews", "GuestHome", "doYouWantLabel");
        chooseResortDesc.setText((tChooseResortDesc != null) ? tChooseResortDesc : getString(R.string.guest_home_container_desc));

        /* Loading Just Ahint Text */
        String tJustAhint = Localize.translate(GuestHome.this, "GuestViews", "GuestHome", "justAHintLabel");
        // Unlike the other labels this one goes through the justAhint field, so the field must
        // already be assigned.
        tJustAhint = (tJustAhint != null) ? tJustAhint : getString(R.string.guest_home_container_hint_text);
        justAhint.setText(tJustAhint);

        /* Loading Search View Field Text */
        EditText selectResortField = findViewById(R.id.selectResortField);
        String tSelectResortField = Localize.translate(GuestHome.this, "GuestViews", "GuestHome", "selectAResortLabel");
        // The resort field shows this text as its content, which suits a field that is only
        // clicked and never typed into.
        selectResortField.setText((tSelectResortField != null) ? tSelectResortField : getString(R.string.guest_select_resort_text));
    }

    /**
     * Runs only on tablets and only once from onCreate; onConfigurationChanged repeats the same
     * layout math for later rotations.
     */
    private void setupTabletDrawer()
    {
        if(!isTablet)
        {
            return;
        }

        // Display metrics are read in pixels, so the drawer width below is a pixel value taken
        // directly from the screen size.
        final Resources resources = getResources();
        final DisplayMetrics dm = resources.getDisplayMetrics();
        RelativeLayout masterLayout =  findViewById(R.id.masterLayout);
        // Landscape pins the drawer open beside the content; portrait makes it a normal sliding
        // drawer over the content.
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {

            // The menu icon is removed because the drawer stays open in landscape and there is
            // nothing to toggle.
            toolbar.setNavigationIcon(null);
            // Integer math multiplies before dividing: a 2000-pixel-wide screen gives 2000 * 30 /
            // 100 = 600 pixels.
            final int width = dm.widthPixels * 30/100;

            /* adjust navList Width */
            DrawerLayout.LayoutParams drawerParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            drawerParams.width = width;
            mDrawerList.setLayoutParams(drawerParams);

            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) masterLayout.getLayoutParams();
            // Shifting the content by the drawer width places it beside the open drawer instead of
            // under it.
            params.setMarginStart(width);
            masterLayout.setLayoutParams(params);

            // A transparent scrim keeps the content undimmed while the drawer stays open next to
            // it.
            mDrawerLayout.setScrimColor(Color.TRANSPARENT);

            /* Opening Tablet Drawer */
            if (!(mDrawerLayout.isDrawerOpen(GravityCompat.START))) {
                // Opened only if not already open, so repeated calls do not restart the opening
                // animation.
                mDrawerLayout.openDrawer(GravityCompat.START);
            }

        }else {

            // The menu icon comes back because in portrait the drawer can be opened and closed.
            toolbar.setNavigationIcon(R.drawable.menuicon);
            // Uses the height because in portrait the height is the long side: 1920 * 30 / 100 =
            // 576 pixels, roughly the same as 30% of the width in landscape, so the drawer keeps a
            // similar width in both orientations.
            final int width = dm.heightPixels * 30/100;

            /* adjust navList Width */
            DrawerLayout.LayoutParams drawerParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            drawerParams.width = width;
            mDrawerList.setLayoutParams(drawerParams);

            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) masterLayout.getLayoutParams();
            // Margin zero lets the drawer slide over the content again.
            params.setMarginStart(0);
            masterLayout.setLayoutParams(params);

            // The scrim dims the content behind the sliding drawer with black at 0x99 alpha.
            mDrawerLayout.setScrimColor(Color.parseColor("#99000000"));

            /* closing Tablet Drawer in Portrait mode */
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {

                // A drawer left open from landscape is closed, since in portrait it would cover
                // the content.
                mDrawerLayout.closeDrawer(GravityCompat.START);

            }

        }
    }


    /**
     * Builds the drawer menu. The switch below acts on list positions, so its cases must follow
     * the order of MibeniaUtils.menuButtonTitles. Positions without a case do nothing.
     */
    private void addDrawerItems() {

        // The menu titles, images and notification counts come from MibeniaUtils; getView is
        // overridden only to resize the first row.
        DrawerMenuAdapter drawerMenuAdapter = new DrawerMenuAdapter(GuestHome.this, MibeniaUtils.menuButtonTitles(GuestHome.this), MibeniaUtils.menuImagesID(), MibeniaUtils.notificationsArray())
        {
            // Rows are built by the parent adapter; only position 0 on tablets is altered.
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {

                View view = super.getView(position, convertView, parent);

                /* Matching the first row height to the action bar on tablets */
                if(isTablet && position == 0) {

                    view.requestLayout();

                    // The first row is given the action bar height so it lines up with the toolbar
                    // next to the pinned drawer.
                    int height = getActionBarHeight();
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.height = height;
                    view.setLayoutParams(params);
                }


                return view;
            }
        };

        // Clicks are handled by list position in the switch below, so reordering the menu titles
        // changes which action each row triggers.
        mDrawerList.setAdapter(drawerMenuAdapter);
        // The back-arrow check runs first and the switch still runs afterwards for the same
        // position i.
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                /* Defining Menu Back Arrow Clicked */
                if (view.getId() == R.id.menuBackButton) {

                    /* Close drawer on Menu Item Clicked */
                    if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {

                        // The back arrow toggles the drawer: closes it when it is visible,
                        // otherwise opens it.
                        mDrawerLayout.closeDrawer(GravityCompat.START);

                    } else {

                        mDrawerLayout.openDrawer(GravityCompat.START);

                    }

                }

                // Positions 0 and 1 have no case and do nothing; positions 2, 4 to 11 and 17 need
                // an account and show the login prompt through showDoubleAlert.
                switch (i) {

                    // The message is looked up under Menu/HOOHMenu2 with an English fallback; the
                    // same pattern repeats for every login-prompt case.
                    case 2:
                        String menu_manage_business_alert = Localize.translate(GuestHome.this, "Menu", "HOOHMenu2", "menu_manage_business_alert");
                        menu_manage_business_alert = (menu_manage_business_alert != null) ? menu_manage_business_alert : "You have to be logged in to manage your business.";
                        showDoubleAlert(menu_manage_business_alert);
                        break;

                    case 3:
                        /* Close drawer on Mibenia button clicked */
                        if (isTablet && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {

                            // In tablet landscape the drawer is pinned open, so this item does not
                            // close it.
                            return;

                        }

                        // Outside tablet landscape this item just toggles the drawer.
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {

                            mDrawerLayout.closeDrawer(GravityCompat.START);

                        } else {

                            mDrawerLayout.openDrawer(GravityCompat.START);

                        }
                        break;

                    case 4:
                        String menu_cell_check_in_alert = Localize.translate(GuestHome.this, "Menu", "HOOHMenu2", "menu_cell_check_in_alert");
                        menu_cell_check_in_alert = (menu_cell_check_in_alert != null) ? menu_cell_check_in_alert : "You have to be logged in to check in to a resort.";

                        showDoubleAlert(menu_cell_check_in_alert);
                        break;

                    case 5:
                        String menu_cell_my_trips_alert = Localize.translate(GuestHome.this, "Menu", "HOOHMenu2", "menu_cell_my_trips_alert");
                        menu_cell_my_trips_alert = (menu_cell_my_trips_alert != null) ? menu_cell_my_trips_alert : "You have to be logged in to view your trips.";

                        showDoubleAlert(menu_cell_my_trips_alert);
                        break;

                    case 6:
                        String menu_cell_my_photos_alert = Localize.translate(GuestHome.this, "Menu", "HOOHMenu2", "menu_cell_my_photos_alert");
                        menu_cell_my_photos_alert = (menu_cell_my_photos_alert != null) ? menu_cell_my_photos_alert : "You have to be logged in to view, add or delete your photos.";

                        showDoubleAlert(menu_cell_my_photos_alert);
                        break;

                    case 7:
                        String menu_cell_offers_alert = Localize.translate(GuestHome.this, "Menu", "HOOHMenu2", "menu_cell_offers_alert");
                        menu_cell_offers_alert = (menu_cell_offers_alert != null) ? menu_cell_offers_alert : "You have to be logged in to see your redeemed offers & vouchers.";

                        showDoubleAlert(menu_cell_offers_alert);
                        break;

                    case 8:
                        String menu_cell_live_chat_alert = Localize.translate(GuestHome.this, "Menu", "HOOHMenu2", "menu_cell_live_chat_alert");
                        menu_cell_live_chat_alert = (menu_cell_live_chat_alert != null) ? menu_cell_live_chat_alert : "You have to be logged in to chat with your friends.";

                        showDoubleAlert(menu_cell_live_chat_alert);
                        break;

                    case 9:
                        String menu_cell_groups_alert = Localize.translate(GuestHome.this, "Menu", "HOOHMenu2", "menu_cell_groups_alert");
                        menu_cell_groups_alert = (menu_cell_groups_alert != null) ? menu_cell_groups_alert : "You have to be logged in to join, create or manage your groups.";

                        showDoubleAlert(menu_cell_groups_alert);
                        break;

                    case 10:
                        String menu_cell_my_account_alert = Localize.translate(GuestHome.this, "Menu", "HOOHMenu2", "menu_cell_my_account_alert");
                        menu_cell_my_account_alert = (menu_cell_my_account_alert != null) ? menu_cell_my_account_alert : "You have to be logged in to access your account.";

                        showDoubleAlert(menu_cell_my_account_alert);
                        break;

                    case 11:
                        String menu_cell_notification_center_alert = Localize.translate(GuestHome.this, "Menu", "HOOHMenu2", "menu_cell_notification_center_alert");
                        menu_cell_notification_center_alert = (menu_cell_notification_center_alert != null) ? menu_cell_notification_center_alert : "You have to be logged in to access your notification center.";

                        showDoubleAlert(menu_cell_notification_center_alert);
                        break;

                    /* Operators Windows click listener */
                    case 12:

                        // The screen opens only after the drawer has finished closing, so the new
                        // activity does not start while the drawer animates. The listener removes
                        // itself on its first call, making it one-shot; without that, every later
                        // close would open the screen again.
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {

                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                Intent getOperators = new Intent(GuestHome.this, Operators.class);
                                getOperators.putExtra("from_menu", true);
                                // from_guest is true when MibeniaUtils.isRegistered reports false
                                // for this context.
                                getOperators.putExtra("from_guest", (!MibeniaUtils.isRegistered(GuestHome.this)));
                                // forward_type is "userHoliday" when MibeniaUtils.hasHoliday is
                                // true, otherwise "user".
                                getOperators.putExtra("forward_type", (MibeniaUtils.hasHoliday(GuestHome.this)) ? "userHoliday" : "user");
                                startActivity(getOperators);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                            }

                        });

                        // Closing the drawer is what fires the listener above; if the drawer was
                        // not visible it is opened instead, and the screen then opens on the next
                        // close.
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {

                            mDrawerLayout.closeDrawer(GravityCompat.START);

                        } else {

                            mDrawerLayout.openDrawer(GravityCompat.START);

                        }
                        break;

                    /* Localization Click Listener */
                    case 13:

                        // The language screen opens straight away, without waiting for the drawer
                        // to close.
                        Intent intent = new Intent(GuestHome.this, Language.class);
                        intent.putExtra("from_menu", true);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        break;

                    /* Support Click Listener */
                    case 14:

                        // Same one-shot close listener as the operators case, here opening the
                        // support page once the drawer has closed.
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String support_title = Localize.translate(GuestHome.this, "Menu", "HOOHMenu2", "menu_cell_support");
                                support_title = (support_title != null) ? support_title : "Support";

                                SharedPreferences preferences = getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                                // The support address is read from the mainDelegate preferences
                                // when the drawer closes; if none is stored, nothing opens.
                                String supportUrl = preferences.getString("support_url", null);
                                if(supportUrl == null){  return; }

                                Intent toSupport = new Intent(GuestHome.this, BrowserView.class);
                                toSupport.putExtra("url", supportUrl);
                                // The title is passed upper-cased and the subtitle empty, so
                                // BrowserView shows only the title.
                                toSupport.putExtra("title", support_title.toUpperCase());
                                toSupport.putExtra("subtitle", "");
                                startActivity(toSupport);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {

                            mDrawerLayout.closeDrawer(GravityCompat.START);

                        } else {

                            mDrawerLayout.openDrawer(GravityCompat.START);

                        }
                        break;

                    /* Terms of use & Privacy Policy Click Listener */
                    case 15:

                        // Same one-shot pattern, opening the terms page from the terms_url
                        // preference once the drawer has closed.
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String tos_title = Localize.translate(GuestHome.this, "Menu", "HOOHMenu2", "menu_cell_tos");
                                tos_title = (tos_title != null) ? tos_title : "Terms of use & Privacy Policy";

                                SharedPreferences preferences = getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                                String tos_url = preferences.getString("terms_url", null);
                                // With no stored terms address the close passes without opening
                                // anything.
                                if(tos_url == null){  return; }

                                Intent toTOS = new Intent(GuestHome.this, BrowserView.class);
                                toTOS.putExtra("url", tos_url);
                                toTOS.putExtra("title", tos_title.toUpperCase());
                                toTOS.putExtra("subtitle", "");
                                startActivity(toTOS);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {

                            mDrawerLayout.closeDrawer(GravityCompat.START);

                        } else {

                            mDrawerLayout.openDrawer(GravityCompat.START);

                        }
                        break;

                    /* Login Click Listener */
                    case 16:

                        // The login screen opens after the drawer closes, with CLEAR_TOP so an
                        // existing login screen below this one is brought back instead of stacked
                        // again.
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                Intent getLoginView = new Intent(GuestHome.this, LoginScreen.class);
                                getLoginView.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(getLoginView);
                                overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                            }
                        });

                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {

                            mDrawerLayout.closeDrawer(GravityCompat.START);

                        } else {

                            mDrawerLayout.openDrawer(GravityCompat.START);

                        }
                        break;

                    // Same login prompt as the other account-only items, with the promote-business
                    // message.
                    case 17:
                        String menu_promote_business_alert = Localize.translate(GuestHome.this, "Menu", "HOOHMenu2", "menu_promote_business_alert");
                        menu_promote_business_alert = (menu_promote_business_alert != null) ? menu_promote_business_alert : "You have to be logged in to promote your business.";

                        showDoubleAlert(menu_promote_business_alert);
                        break;
                }

            }
        });

    }

    /* Defining Guest Info Dialog */
    public void showDoubleAlert(String message) {

        // Title and button texts come from Localize with English fallbacks; only the message
        // differs between callers.
        String noAccount = Localize.translate(GuestHome.this, "GuestViews", "GuestHome", "guestAlertNoAccount");
        if(noAccount == null){ noAccount = "No account"; }

        String alertCancel = Localize.translate(GuestHome.this, "alert", "alert_button_cancel", null);
        if(alertCancel == null){ alertCancel = "Cancel"; }

        String alertLogin = Localize.translate(GuestHome.this, "alert", "alert_button_login", null);
        if(alertLogin == null){ alertLogin = "Login"; }

        // A fresh dialog is built on each call and its button listeners are set only after
        // showDialog, which is when dialogButton1 and dialogButton2 are used.
        final MibeniaAlertViewDouble alertDouble = new MibeniaAlertViewDouble(GuestHome.this);
        alertDouble.showDialog(GuestHome.this, noAccount, message, alertCancel, alertLogin);
        alertDouble.dialogButton1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                alertDouble.dialog.dismiss();
            }
        });

        // Login means leaving this guest screen: the dialog is dismissed and the activity finishes
        // with a slide-out.
        alertDouble.dialogButton2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                alertDouble.dialog.dismiss();
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_out);
            }
        });

    }

    /**
     * Builds the drawer toggle and the badge arrow; onBadgeTaskComplete, onPostCreate,
     * onConfigurationChanged and onOptionsItemSelected all work through mDrawerToggle, so this
     * must run in onCreate.
     */
    private void setupDrawer() {
        // Passing the toolbar ties the toggle's indicator to the toolbar navigation button; the
        // string resources are its accessibility descriptions.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            /**
             * Called when a drawer has settled in a completely open state.
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

            }
        };
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // The toggle is registered as a drawer listener so its indicator follows drawer slides.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Set after the toggle is built, so this listener replaces the one the toggle installs on
        // the toolbar; clicks then always toggle the START drawer directly.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {

                    mDrawerLayout.closeDrawer(GravityCompat.START);

                } else {

                    mDrawerLayout.openDrawer(GravityCompat.START);

                }
            }
        });
        // The badge drawable replaces the default arrow and starts disabled, so no count appears
        // until onBadgeTaskComplete has one to show.
        BadgeDrawerArrowDrawable mBadge = new BadgeDrawerArrowDrawable(toolbar.getContext());
        mBadge.setTextColor(secondary_color);
        mBadge.setEnabled(false);
        mDrawerToggle.setDrawerArrowDrawable(mBadge);
    }

    /**
     * Called with a badge string; a null or empty result keeps whatever badges the application
     * object already stores, so the drawer then reflects the last known counts.
     */
    @Override
    public void onBadgeTaskComplete(String result) {

        /* Defining DelegateStorage Property */
        HOOHSingleton property = (HOOHSingleton) getApplicationContext();
        if (result != null && result.length() > 0) {
            // The string is stored in the application object, which this cast assumes is a
            // HOOHSingleton.
            property.setBadges(result);
        }

        // A non-null "total" from the stored badges is shown on the drawer arrow; null hides the
        // badge.
        if(MibeniaUtils.parseBadges(property.getBadges(), "total") != null)
        {
            if (mDrawerToggle != null) {
                // The cast holds because setupDrawer installed a BadgeDrawerArrowDrawable on the
                // toggle.
                BadgeDrawerArrowDrawable drawerArrowDrawable = (BadgeDrawerArrowDrawable) mDrawerToggle.getDrawerArrowDrawable();
                drawerArrowDrawable.setText(MibeniaUtils.parseBadges(property.getBadges(), "total"));
                if(!drawerArrowDrawable.getEnabled()) {
                    drawerArrowDrawable.setEnabled(true);
                }
            }

        }else {

            // The null check covers a callback arriving when no toggle exists; the badge is only
            // disabled if it is currently enabled.
            if (mDrawerToggle != null) {
                BadgeDrawerArrowDrawable drawerArrowDrawable = (BadgeDrawerArrowDrawable) mDrawerToggle.getDrawerArrowDrawable();
                if(drawerArrowDrawable.getEnabled()) {
                    drawerArrowDrawable.setEnabled(false);
                }
            }

        }
    }

    /**
     * Syncing here rather than in onCreate lets the indicator match a drawer state restored from
     * the saved instance.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    /**
     * Repeats the landscape and portrait drawer layout from setupTabletDrawer for rotations that
     * reach this method; unlike setupTabletDrawer it does not check isTablet and does not close
     * the drawer when turning to portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The toggle needs the new configuration so its indicator is redrawn correctly.
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);

        // Resources are read after super has applied the new configuration, so the metrics below
        // describe the rotated screen.
        final Resources resources = getResources();
        RelativeLayout masterLayout =  findViewById(R.id.masterLayout);
        final DisplayMetrics dm = resources.getDisplayMetrics();

        // Decides on the orientation carried in newConfig, not on the one stored in resources.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            toolbar.setNavigationIcon(null);
            // 30% of the landscape width in pixels, the same formula setupTabletDrawer uses.
            final int width = dm.widthPixels * 30/100;

            /* adjust navList Width */
            DrawerLayout.LayoutParams drawerParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            drawerParams.width = width;
            mDrawerList.setLayoutParams(drawerParams);

            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) masterLayout.getLayoutParams();
            params.setMarginStart(width);
            masterLayout.setLayoutParams(params);
            mDrawerLayout.setScrimColor(Color.TRANSPARENT);

            /* Opening Tablet Drawer */
            if (!(mDrawerLayout.isDrawerOpen(GravityCompat.START))) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        }else {
            toolbar.setNavigationIcon(R.drawable.menuicon);
            // Uses the height as in setupTabletDrawer, so the sliding drawer keeps about the width
            // it had when pinned.
            final int width = dm.heightPixels * 30/100;

            /* adjust navList Width */
            DrawerLayout.LayoutParams drawerParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            drawerParams.width = width;
            mDrawerList.setLayoutParams(drawerParams);

            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) masterLayout.getLayoutParams();
            params.setMarginStart(0);
            masterLayout.setLayoutParams(params);
            mDrawerLayout.setScrimColor(Color.parseColor("#99000000"));
        }
    }

    /**
     * Reads the theme's actionBarSize attribute; if the theme does not define it, getDimension
     * returns the default 0.
     */
    private int getActionBarHeight() {
        // The array holds one attribute, so index 0 below is actionBarSize.
        TypedArray styledAttributes = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int actionBarHeight = (int) styledAttributes.getDimension(0, 0);
        // TypedArray objects are pooled by the framework and must be recycled once read.
        styledAttributes.recycle();
        return actionBarHeight;
    }

    /**
     * Runs again after each invalidateOptionsMenu in onResume, so the login button state is
     * reapplied on every resume.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // The login button is forced visible and its icon fully opaque (alpha 255) every time the
        // menu is built.
        MenuItem loginToolbarButton = menu.findItem(R.id.action_name);
        loginToolbarButton.setVisible(true);
        loginToolbarButton.getIcon().setAlpha(255);
        return true;
    }

    /**
     * The drawer toggle gets the first look at every item, so the home button is consumed before
     * the login check.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activate the navigation drawer toggle
        if(mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // The toolbar login button opens LoginScreen in the same way as drawer position 16,
        // without waiting for a drawer.
        if(item.getItemId() == R.id.action_name)
        {
            Intent getLoginView = new Intent(GuestHome.this, LoginScreen.class);
            getLoginView.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(getLoginView);
            overridePendingTransition(R.anim.nothing, R.anim.slide_out);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The slide-out animation is set after super, so it applies to the finishing transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_out);
        return;
    }

    /**
     * Each resume refreshes the options menu and starts a new badge count request.
     */
    @Override
    public void onResume(){
        super.onResume();
        invalidateOptionsMenu();

        // The task is created fresh each time, as an AsyncTask can execute only once.
        new BadgeTask(GuestHome.this).execute();
    }

    /* Showin Loader */
    public void showHUD() {
        // The HUD is not shown on a finishing activity, where showing a dialog would have no
        // window to attach to.
        if (!(this.isFinishing())) {
            hud = new MibeniaHUD();
            hud.showDialog(GuestHome.this);
        }
    }

    /**
     * Expects showHUD to have created hud earlier; it only dismisses a dialog that is still
     * showing.
     */
    public void hideHUD() {
        if (hud.dialog.isShowing()) {
            hud.dialog.dismiss();
        }
    }

    /**
     * Getting Guest Holidays.
    **/
    public void tryGetHolidays() {

        // The HUD covers only the first load; later loads rely on the spinner started by the
        // bottom-reached callback.
        if(!(firstInit))
        {
            showHUD();
        }

        if(MibeniaUtils.isNetworkAvailable(GuestHome.this))
        {
            // The task holds the activity only weakly, so a closed screen does not stay in memory
            // while the request runs.
            new GetHolidays(GuestHome.this).execute();
        }else {

            // Offline on the first load, the HUD is removed before the alert so the alert can be
            // used.
            if(!(firstInit))
            {
                hideHUD();
            }

            // The alert uses the generic error texts from alertText, whose content defaults to a
            // connection message.
            final MibeniaAlertView alert = new MibeniaAlertView(GuestHome.this);
            alert.showDialog(GuestHome.this, alertText("title"), alertText("content"), alertText("button"));
            alert.dialogButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    alert.dialog.dismiss();
                    // Retrying calls this method again, so while firstInit is still false the HUD
                    // reappears and the network check repeats until a connection exists.
                    tryGetHolidays();
                }
            });

        }
    }

    /**
     * ParseResultArray passes feedsList itself, so this assignment keeps the same list object; the
     * real work is the one-shot layout listener and the refresh.
     */
    public void updateFeedsList(List<GuestHomeViewFeedItem> result) {

        feedsList = result;
        // The page number advances only after the RecyclerView has laid out the new rows, so the
        // scroll container cannot report its bottom again before the list has grown.
        holidaysResultsView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                             int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // once the new items are laid out, move on to the next page
                holidaysResultsView.removeOnLayoutChangeListener(this);
                // Example: page 1 has loaded and been laid out, currentPage becomes 2, and the
                // next bottom event asks for page 2.
                currentPage++;
                reached = false;
            }
        });

        // Triggers the relayout that fires the listener registered above.
        adapter.notifyDataSetChanged();
    }

    /**
     * Static nested class holding a WeakReference, so the pending request does not keep a finished
     * activity alive.
     */
    private static class GetHolidays extends AsyncTask<String, String, String> {

        /**
         * Every step reads the activity through this reference and stops when it is gone.
         */
        private WeakReference<GuestHome> activityReference;

        GetHolidays(GuestHome context) {
            activityReference = new WeakReference<>(context);
        }

        /**
         * No work before the request; loading indicators are managed by tryGetHolidays and the
         * scroll callback.
         */
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Getting hangouts from url
         * *
         */
        protected String doInBackground(String... args)
        {

            // If the activity is already gone, no request is made and null is returned.
            final GuestHome activity = activityReference.get();
            if(activity == null)
            {
                return null;
            }

            // Builds the request from the API preferences and sends it with JSONParser, which
            // returns the response body as a string.
            JSONParser jsonParser = new JSONParser();

            /* Get API parameters */
            SharedPreferences apiExtras = activity.getSharedPreferences(API_DATA, Context.MODE_PRIVATE);
            // The base address and API key come from the API preferences; the final link is
            // address + "getHangouts/?key=" + key.
            String addressString = apiExtras.getString("link", null);
            String urlToSearch = "getHangouts/?key=";
            String FINAL_LINK = addressString + urlToSearch + apiExtras.getString("key", null);

            // Building Parameters.
            HashMap<String, String> params = new HashMap<String, String>();
            // Pages are requested 20 items at a time.
            params.put("limit", "20");
            // currentPage is read here on the background thread; it only changes in
            // updateFeedsList after a page has been laid out.
            params.put("page", String.valueOf(activity.currentPage));

            // getting JSON string from URL
            return jsonParser.makeHttpRequest(FINAL_LINK, "POST", params);

        }

        /**
         * After completing background task
         * Dismiss the loader and show the results
         * *
         * * **/
        protected void onPostExecute(String result)
        {

            // Runs on the main thread; with the activity gone, nothing is updated.
            final GuestHome activity = activityReference.get();
            if(activity == null)
            {
                return;
            }

            // The first response ends the HUD phase: firstInit turns true so every later load uses
            // the spinner.
            if(!(activity.firstInit))
            {
                activity.firstInit = true;
                activity.hideHUD();
            }else {

                // Later pages only stop and hide the spinner that the bottom-reached callback
                // started.
                activity.spinner.stopAnimation();
                activity.spinner.setVisibility(View.INVISIBLE);

            }


            JSONObject jsonObject = null;
            // Clearing the shared array first means a missing or failed response can never make
            // ParseResultArray read the previous page again.
            activity.convertedArray = null;

            // A null result, as returned when the activity was gone in doInBackground, leaves both
            // jsonObject and convertedArray null.
            if (result != null) {
                try {
                    // nextValue tells which kind of top-level value the text holds without parsing
                    // it twice; an object is an error or message reply, an array is a page of feed
                    // entries.
                    Object json = new JSONTokener(result).nextValue();
                    if (json instanceof JSONObject) {
                        // you have an object
                        jsonObject = new JSONObject(result);
                    }
                    if (json instanceof JSONArray) {
                        // you have an array
                        activity.convertedArray = new JSONArray(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // getBoolean and getString may throw, so the error check is guarded; a thrown
            // exception is only printed.
            try{

                // The server's message is shown as is. An error object leaves convertedArray null,
                // so the no-results state below is shown as well when no feed is loaded yet.
                if(jsonObject != null && jsonObject.has("error") && jsonObject.getBoolean("error"))
                {

                    final MibeniaAlertView alertView = new MibeniaAlertView(activity);
                    // The title and button come from alertText; the body is the server's message.
                    alertView.showDialog(activity, activity.alertText("title"), jsonObject.getString("message"), activity.alertText("button"));
                    alertView.dialogButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            alertView.dialog.dismiss();
                        }
                    });

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            /* Initialize Feeds List Adapter */
            if(activity.convertedArray != null && activity.convertedArray.length() > 0) {

                // A non-empty page shows the feed card and hint and hides the no-results card
                // before parsing starts.
                activity.noResultsContainer.setVisibility(View.GONE);
                activity.card_view.setVisibility(View.VISIBLE);
                activity.justAhint.setVisibility(View.VISIBLE);

                /* Parsing Array Result */
                new ParseResultArray(activity).execute();

            } else if (activity.feedsList.isEmpty()) {

                // A page with no items switches the screen to the no-results state only while
                // no feed items are loaded.
                activity.spinner.setVisibility(View.GONE);
                // The no-results card replaces the feed card and hint only when nothing is loaded;
                // an empty later page leaves existing items on screen and reached stays true.
                activity.noResultsContainer.setVisibility(View.VISIBLE);
                activity.card_view.setVisibility(View.GONE);
                activity.justAhint.setVisibility(View.GONE);
            }

            // The scroll container is set fully opaque once any response has been handled,
            // whatever alpha the layout gave it.
            activity.scrollView.setAlpha(1.0f);

        }

    }

    /**
     * Turns convertedArray into feed items on a background thread and appends them to feedsList on
     * the main thread, or shows a retry alert when an entry cannot be read.
     */
    private static class ParseResultArray extends AsyncTask<String, Void, List<GuestHomeViewFeedItem>> {

        // only retain a weak reference to the activity
        private WeakReference<GuestHome> activityReference;

        /**
         * Set on the background thread when parsing fails and read in onPostExecute to choose
         * between the alert and the list update.
         */
        private JSONException exception = null;

        /**
         * Holds the activity only weakly, like GetHolidays.
         */
        ParseResultArray(GuestHome context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected List<GuestHomeViewFeedItem> doInBackground(String... params) {

            // Reads convertedArray through the activity, so it parses the array GetHolidays stored
            // just before starting this task.
            GuestHome activity = activityReference.get();
            if(activity == null)
            {
                return null;
            }

            // Items are collected in a local list, so a failure part way through leaves feedsList
            // untouched.
            List<GuestHomeViewFeedItem> parsedItems = new ArrayList<GuestHomeViewFeedItem>();
            try {
                // Every entry must contain all the fields read below. The first missing one raises
                // JSONException and stops the loop, and nothing from this page is added then.
                for (int k = 0; k < activity.convertedArray.length(); k++) {

                    /* Parsing feed values */
                    JSONObject feedObject = activity.convertedArray.getJSONObject(k);
                    // Every field is read with getString, which throws when a key is missing; that
                    // aborts the whole page.
                    GuestHomeViewFeedItem item = new GuestHomeViewFeedItem();
                    item.setAvatarImageString(feedObject.getString("user_photo"));
                    // The title joins name and place: first name F, last name L and location P
                    // give "F L, P".
                    item.setTitleString(feedObject.getString("user_first_name") + " " + feedObject.getString("user_last_name") + ", " + feedObject.getString("location"));
                    item.setSubtitleString(feedObject.getString("time_ago"));
                    item.setDescString(feedObject.getString("message"));
                    item.setResortImageString(feedObject.getString("photo"));
                    item.setShowButtonString(feedObject.getString("type"));
                    // The location is also stored alone for the login prompt shown when a row is
                    // tapped.
                    item.setLocationString(feedObject.getString("location"));

                    /* Adding item to the page list */
                    parsedItems.add(item);

                }

            }catch (JSONException e) {
                // The partly filled list is still returned, but onPostExecute discards it when
                // this field is set.
                exception = e;
            }

            // Returns only this page's items. onPostExecute adds them to the feed list unless a
            // parse error occurred.
            return parsedItems;

        }

        /**
         * After completing background task
         * Show an alert on parse error or update the feed list
         * *
         * * **/
        protected void onPostExecute(List<GuestHomeViewFeedItem> result) {

            // The activity may have been destroyed while parsing ran; then the page is dropped.
            final GuestHome activity = activityReference.get();
            if(activity == null)
            {
                return;
            }

            // A parse failure shows the generic error alert and adds nothing from this page.
            if (exception != null) {

                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        alert.dialog.dismiss();
                        // The field is cleared before retrying, even though the retry runs through
                        // a new GetHolidays and ParseResultArray.
                        exception = null;
                        // The retry requests the same page, because currentPage only advances
                        // after a successful update.
                        activity.tryGetHolidays();
                    }
                });

                return;

            }


            // Appends in place, so earlier pages stay and the new page follows them in server
            // order.
            activity.feedsList.addAll(result);
            // Passes the same list, letting updateFeedsList refresh the adapter and advance the
            // page after layout.
            activity.updateFeedsList(activity.feedsList);
        }
    }


    /**
     * Creating Primary Color.
     **/
    private void createPrimaryColor()
    {
        // Colours are stored as separate 0 to 255 channels in the colors preferences; a missing
        // channel reads as 0, so with nothing stored the colour is opaque black.
        SharedPreferences sPrefs = getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        int passed_red = sPrefs.getInt("primary_r", 0);
        int passed_green = sPrefs.getInt("primary_g", 0);
        int passed_blue = sPrefs.getInt("primary_b", 0);

        // Alpha is fixed at 255: stored channels 255, 0, 0 give opaque red, 0xFFFF0000.
        this.primary_color = Color.argb(255, passed_red, passed_green, passed_blue);
    }

    /**
     * Creating Secondary Color.
     **/
    private void createSecondaryColor()
    {
        // Same scheme as createPrimaryColor, with the secondary_r, secondary_g and secondary_b
        // keys.
        SharedPreferences sPrefs = getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        int passed_red = sPrefs.getInt("secondary_r", 0);
        int passed_green = sPrefs.getInt("secondary_g", 0);
        int passed_blue = sPrefs.getInt("secondary_b", 0);

        // Used for the section title, the badge text and nowhere else on this screen.
        this.secondary_color = Color.argb(255, passed_red, passed_green, passed_blue);
    }

    /* Defining Preferences Value */
    private static final int PREFERENCE_MODE_PRIVATE = 0;

    /* Defining Alert Texts */
    private String alertText(String action) {

        // All three texts are looked up on every call, each falling back to English when Localize
        // returns null.
        String alert_title = Localize.translate(GuestHome.this, "alert", "alert_title", null);
        alert_title = (alert_title != null) ? alert_title : "ERROR";

        String alert_content = Localize.translate(GuestHome.this, "alert", "alert_content", null);
        alert_content = (alert_content != null) ? alert_content : "Check your internet connection";

        String alert_button = Localize.translate(GuestHome.this, "alert", "alert_button_ok", null);
        alert_button = (alert_button != null) ? alert_button : "Ok";

        // Starts from the button text, so "button" or any other action string besides "title" and
        // "content" returns it.
        String result = alert_button;

        // The comparisons are exact and case-sensitive: "Title" would get the button text.
        if(action.equals("title"))
        {
            result = alert_title;
        }

        if(action.equals("content"))
        {
            result = alert_content;
        }

        // Example: alertText("content") returns the translated alert_content, or "Check your
        // internet connection" when none exists.
        return result;
    }

}
