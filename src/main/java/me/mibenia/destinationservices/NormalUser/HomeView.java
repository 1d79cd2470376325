/*
 * Runs a home screen that takes its colours from stored preferences, fetches a list of top resorts
 * from the server and shows them in a grid or an empty-state card, and hosts a side drawer whose
 * rows open the app's other screens. onCreate sets colours, fonts, localized texts and the drawer,
 * then calls tryGetPopularResorts, which shows the HUD and starts GetPopularResorts. That task's
 * onPostExecute hides the HUD, stores the array in topResortsArray, builds the grid and then
 * checks the launch intent for chat notification extras. Badge counts arrive through
 * onBadgeTaskComplete after each onResume. Logout goes through a confirmation dialog, the Logout
 * task and a drawer-close callback that clears the session.
 */
package me.mibenia.destinationservices.NormalUser;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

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
import me.mibenia.destinationservices.NormalUser.Adapter.MostPopularAdapter;
import me.mibenia.destinationservices.Operators.Operators;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserTabBar.UserTabBar;
import me.mibenia.destinationservices.Viewers.BrowserView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements BadgeTaskCompleted so that the BadgeTask started in onResume can hand its badge
 * string back through onBadgeTaskComplete.
 */
public class HomeView extends AppCompatActivity implements BadgeTaskCompleted {

    /**
     * A new HUD is created by each showHUD call, and hideHUD dismisses whichever instance was
     * created last.
     */
    private MibeniaHUD hud;
    /**
     * Each drawer-row handler and the Logout task register one-shot listeners on this layout, so
     * navigation waits for the drawer to finish closing.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Created in setupDrawer; onPostCreate, onConfigurationChanged and onOptionsItemSelected
     * dereference it, so setupDrawer must run in onCreate before any of them.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Row positions in this list are the case numbers of the drawer click switch and the indexes
     * written in onBadgeTaskComplete.
     */
    private ListView mDrawerList;
    private Toolbar toolbar;
    /**
     * Name of the preferences file that holds the separate red, green and blue components for both
     * theme colours.
     */
    private static final String FWL_COLORS = "colors";
    /**
     * Opaque colour built by createPrimaryColor, which must run before any view styling because
     * onCreate uses this value right away for the status bar, toolbar and empty-state title.
     */
    private int primary_color;
    /**
     * Built by createSecondaryColor. It tints the check-in button, the badge text and the logout
     * dialog buttons.
     */
    private int secondary_color;

    /**
     * Shown when the fetch returns a non-empty array and made INVISIBLE otherwise, so it keeps its
     * layout space while hidden.
     */
    private ScrollViewListener main_scroll_container;
    /**
     * Empty-state card whose visibility is always set to the opposite of main_scroll_container in
     * GetPopularResorts.onPostExecute.
     */
    private CardView noResultsContainer;

    /**
     * Read from a boolean resource in onCreate. It stays false until then, and both the background
     * task and the drawer adapter read it later.
     */
    private boolean isTablet = false;
    /**
     * Equal to Context.MODE_PRIVATE, so every preferences file opened here is private to the app.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;
    /**
     * Preferences file holding the API base link and the request key that both background tasks
     * append to their endpoint paths.
     */
    private static final String API_DATA = "API";
    /**
     * Null until a fetch returns a non-empty JSON array. setupGridView and its click listener both
     * read it, so neither may run before a successful fetch.
     */
    private JSONArray topResortsArray;
    // Picasso holds targets weakly, so the account photo target is kept here.
    private Target accountPhotoTarget;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before every findViewById below, or each lookup returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_view);

        // Colours are built first because the window and views styled next read primary_color and
        // secondary_color.
        createPrimaryColor();
        createSecondaryColor();

        Window window = this.getWindow();
        if (window != null) {
            // The status bar colour only takes effect when the window draws the system bar
            // backgrounds and translucent status is cleared, so the two flags are set before the
            // colour.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.backgroundColorPrim));
        }

        // maybe empty state bottom button
        Button createHolidayButton = (Button) this.findViewById(R.id.createHolidayButton);

        // The tablet flag is read before the orientation choice and before any of the
        // tablet-specific layout code below that depends on it.
        isTablet = this.getResources().getBoolean(R.bool.isTablet);

        if (!isTablet) {
            // Phones running exactly API level 26 keep an unspecified orientation, while phones on
            // every other level are locked to portrait; tablets are never locked here.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            // On tablets the check-in button wraps its text instead of keeping the width given in
            // the layout.
            ViewGroup.LayoutParams layoutParams = createHolidayButton.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            createHolidayButton.setLayoutParams(layoutParams);
        }


        mDrawerList = (ListView) findViewById(R.id.navList);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.home_view);
        // Sets the shadow drawn on the start edge, the side from which the drawer opens.
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerLayout.requestDisallowInterceptTouchEvent(false);

        // Fonts created
        Typeface weblysleekuisl = Typeface.createFromAsset(getAssets(),"fonts/weblysleekuisl.ttf");
        Typeface weblysleekuisb = Typeface.createFromAsset(getAssets(),"fonts/weblysleekuisb.ttf");

        // Kept in fields because GetPopularResorts toggles the visibility of both containers after
        // the fetch.
        main_scroll_container = (ScrollViewListener) findViewById(R.id.main_scroll_container);
        noResultsContainer = (CardView) this.findViewById(R.id.noResultsContainer);

        // empty state
        TextView noResultsTitle = (TextView) this.findViewById(R.id.noResultsTitle);
        // Title of the empty state takes the primary colour; its description keeps the colour from
        // the layout.
        noResultsTitle.setTypeface(weblysleekuisl);
        noResultsTitle.setTextSize(16);
        noResultsTitle.setTextColor(primary_color);

        TextView noResultsDesc = (TextView) this.findViewById(R.id.noResultsDesc);
        noResultsDesc.setTypeface(weblysleekuisl);
        noResultsDesc.setTextSize(13);

        // maybe empty state bottom
        TextView newHolidayTitle = (TextView) this.findViewById(R.id.newHolidayTitle);
        TextView newHolidayDesc = (TextView) this.findViewById(R.id.newHolidayDesc);

        // resort field search
        final EditText searchResortField = (EditText) this.findViewById(R.id.searchResortField);
        // popular resorts title
        final TextView mostPopular = (TextView) this.findViewById(R.id.mostPopular);

        // apply styles for maybe empty state bottom
        newHolidayTitle.setTypeface(weblysleekuisl);
        newHolidayTitle.setTextSize(16);
        // The check-in prompt title uses the secondary colour so that it matches the tinted button
        // below it.
        newHolidayTitle.setTextColor(secondary_color);
        newHolidayDesc.setTypeface(weblysleekuisl);
        newHolidayDesc.setTextSize(13);

        createHolidayButton.setTypeface(weblysleekuisb);
        createHolidayButton.setTextSize(15);

        // The background may be null, in which case the button is left untinted.
        Drawable unwrappedDrawable = createHolidayButton.getBackground();
        if (unwrappedDrawable != null) {
            // wrap plus mutate gives this button its own copy of the drawable state, so the tint
            // does not spread to other views that load the same background resource.
            Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable).mutate();
            DrawableCompat.setTint(wrappedDrawable, secondary_color);
            createHolidayButton.setBackground(wrappedDrawable);}

        // Tapping check-in opens CheckInView on top of this screen without finishing it.
        createHolidayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent go = new Intent(HomeView.this, CheckInView.class);
                startActivity(go);
                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            }
        });

        searchResortField.setTypeface(weblysleekuisl);
        searchResortField.setTextSize(15);

        // The search field acts as a button: a tap opens UserResorts. Only phones get the slide-in
        // animation; tablets use the default transition.
        searchResortField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent go = new Intent(HomeView.this, UserResorts.class);
                startActivity(go);
                if (!isTablet) { overridePendingTransition(R.anim.slide_in, R.anim.nothing); }
            }
        });

        mostPopular.setTypeface(weblysleekuisl);
        mostPopular.setTextSize(18);

        // init toolbar and style
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        // The toolbar must be installed as the action bar before the three getSupportActionBar
        // calls below, which rely on it.
        this.setSupportActionBar(toolbar);

        // The built-in title is hidden because the layout's own toolbar_title view shows the
        // localized title.
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);

        // set menu icon
        toolbar.setNavigationIcon(R.drawable.menuicon);

        // set background primary
        toolbar.setBackgroundColor(primary_color);

        // toolbar text
        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setTypeface(weblysleekuisl);
        toolbar_title.setTextSize(16);

        // The subtitle view is emptied and removed from layout, since this screen shows only a
        // title.
        TextView toolbarSubtitle = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
        toolbarSubtitle.setVisibility(View.GONE);
        toolbarSubtitle.setText("");

        // localize texts
        this.initTextUI();

        //init drawer
        this.addDrawerItems();
        this.setupDrawer();

        // Runs after the toolbar and drawer list are ready because it changes the navigation icon
        // and the list width.
        this.setupTabletDrawer();

        // try to get popular resorts
        this.tryGetPopularResorts();

        // Launch extras may carry a check_in flag and a notification JSON string. Each is read
        // only when its key is present.
        Intent intent = this.getIntent();
        String message = null;
        boolean need_redirect = false;

        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("check_in")) { need_redirect = bundle.getBoolean("check_in", false); }
                if (bundle.containsKey("notification")) { message = bundle.getString("notification", null); }
            }
        }

        // When check-in is requested, the notification is forwarded unparsed to CheckInView; for
        // example, check_in true with a notification string starts CheckInView carrying that
        // string, and this screen never opens a chat for it.
        if (need_redirect) {
            Intent checkIn = new Intent(this, CheckInView.class);
            // pass the notification on to the check-in screen
            if (message != null) {
                checkIn.putExtra("notification", message);
            }
            this.startActivity(checkIn);
            this.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
        } else {
            // Without a redirect, the notification JSON is parsed here and may open a chat screen
            // straight away, before the resort fetch finishes.
            if (message != null) {
                this.checkForNotification(message);
            }
        }
    }

    /**
     * Looks up each label with Localize.translate under section NormalUser and screen HomeView,
     * using a string resource whenever translate returns null. It finds each view again by id, so
     * it relies on setContentView having run.
     */
    private void initTextUI() {
        // toolbar
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        String toolbar_title = Localize.translate(this, "NormalUser", "HomeView", "title");
        // valuate data
        toolbarTitle.setText((toolbar_title != null) ? toolbar_title : this.getString(R.string.home_view_title));

        // empty state
        TextView newHolidayTitle = (TextView) this.findViewById(R.id.newHolidayTitle);
        String newHolidayTitle_s = Localize.translate(this, "NormalUser", "HomeView", "noHolidayLabelFromMenu");
        newHolidayTitle.setText((newHolidayTitle_s != null) ? newHolidayTitle_s : this.getString(R.string.create_a_new_holiday));

        TextView newHolidayDesc = (TextView) this.findViewById(R.id.newHolidayDesc);
        String newHolidayDesc_s = Localize.translate(this, "NormalUser", "HomeView", "youHaveNoLabelFromMenu");
        newHolidayDesc.setText((newHolidayDesc_s != null) ? newHolidayDesc_s : this.getString(R.string.create_a_new_holiday_desc));

        Button createHolidayButton = (Button) this.findViewById(R.id.createHolidayButton);
        String createHolidayButton_s = Localize.translate(this, "NormalUser", "HomeView", "checkInButton");
        createHolidayButton.setText((createHolidayButton_s != null) ? createHolidayButton_s : this.getString(R.string.check_in_now));

        EditText searchResortField = (EditText) this.findViewById(R.id.searchResortField);
        String searchResortField_s = Localize.translate(this, "NormalUser", "HomeView", "searchTextField");
        searchResortField.setHint((searchResortField_s != null) ? searchResortField_s : this.getString(R.string.guest_search_for_resort_text));

        TextView mostPopular = (TextView) this.findViewById(R.id.mostPopular);
        String mostPopular_s = Localize.translate(this, "NormalUser", "HomeView", "topResortsLabel");
        mostPopular.setText((mostPopular_s != null) ? mostPopular_s : this.getString(R.string.most_popular_resorts));

        TextView noResultsTitle = (TextView) this.findViewById(R.id.noResultsTitle);
        String noResultsTitle_s = Localize.translate(this, "NormalUser", "HomeView", "noResortsTitle");
        noResultsTitle.setText((noResultsTitle_s != null) ? noResultsTitle_s : this.getString(R.string.user_tab_bar_no_resorts_title));

        TextView noResultsDesc = (TextView) this.findViewById(R.id.noResultsDesc);
        String noResultsDesc_s = Localize.translate(this, "NormalUser", "HomeView", "noResortsDesc");
        noResultsDesc.setText((noResultsDesc_s != null) ? noResultsDesc_s : this.getString(R.string.user_tab_bar_no_result));
    }

    /**
     * Handles a notification given as a JSON string. Only notification types chat and groupChat
     * lead anywhere, and every field must be a JSON string. For example,
     * {"notification_type":"chat","from_id":"42","from_name":"N","from_photo":"P"} opens
     * UserToOneChat with user_id 42, subtitle N and avatar_link P. If from_id were the number 42
     * instead, the instanceof check fails, from_id stays null and nothing opens.
     */
    private void checkForNotification(String message) {
        JSONObject notification = null;

        if (message != null) {
            try {
                // Malformed JSON is printed and leaves notification null, so the method ends
                // without opening anything.
                notification = new JSONObject(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (notification != null) {
            try {
                String key = "notification_type";

                Object object;
                String notification_type = null;

                // Each key is guarded by has(), and a JSON null value comes back as
                // JSONObject.NULL. That is not a String, so it is treated the same as a missing
                // key.
                if (notification.has(key)) {
                    object = notification.get(key);
                    if (object instanceof String) {
                        notification_type = (String) object;
                    }
                }

                // we have chat?
                if (notification_type != null) {
                    // redirect to Chat UI
                    // prepare data
                    if (notification_type.equals("chat")) {
                        // prepare json data

                        String from_id = null;
                        String from_name = null;
                        String from_photo = null;

                        key = "from_id";
                        if (notification.has(key)) {
                            object = notification.get(key);
                            if (object instanceof String) {
                                from_id = (String) object;
                            }
                        }

                        key = "from_name";
                        if (notification.has(key)) {
                            object = notification.get(key);
                            if (object instanceof String) {
                                from_name = (String) object;
                            }
                        }

                        key = "from_photo";
                        if (notification.has(key)) {
                            object = notification.get(key);
                            if (object instanceof String) {
                                from_photo = (String) object;
                            }
                        }

                        // All three sender fields are required; if any is absent or not a string,
                        // no screen opens.
                        if (from_id != null && from_name != null && from_photo != null) {
                            Intent intent = new Intent(this, UserToOneChat.class);
                            intent.putExtra("user_id", from_id);
                            intent.putExtra("subtitle", from_name);
                            intent.putExtra("avatar_link", from_photo);
                            this.startActivity(intent);
                            this.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }

                    } else if (notification_type.equals("groupChat")) {
                        String group_id = null;
                        String chatroom_id = null;
                        String group_name = null;
                        String group_photo = null;
                        String privacy = null;
                        String invite_code = null;
                        String share_text = null;

                        key = "group_id";
                        if (notification.has(key)) {
                            object = notification.get(key);
                            if (object instanceof String) {
                                group_id = (String) object;
                            }
                        }

                        key = "chatroom_id";
                        if (notification.has(key)) {
                            object = notification.get(key);
                            if (object instanceof String) {
                                chatroom_id = (String) object;
                            }
                        }

                        key = "group_name";
                        if (notification.has(key)) {
                            object = notification.get(key);
                            if (object instanceof String) {
                                group_name = (String) object;
                            }
                        }

                        key = "group_photo";
                        if (notification.has(key)) {
                            object = notification.get(key);
                            if (object instanceof String) {
                                group_photo = (String) object;
                            }
                        }

                        key = "privacy";
                        if (notification.has(key)) {
                            object = notification.get(key);
                            if (object instanceof String) {
                                privacy = (String) object;
                            }
                        }

                        key = "invite_code";
                        if (notification.has(key)) {
                            object = notification.get(key);
                            if (object instanceof String) {
                                invite_code = (String) object;
                            }
                        }

                        key = "share_text";
                        if (notification.has(key)) {
                            object = notification.get(key);
                            if (object instanceof String) {
                                share_text = (String) object;
                            }
                        }



                        // A single missing or non-string field, for example share_text, means
                        // GroupChat is not started.
                        if (group_id != null && chatroom_id != null && group_name != null && group_photo != null && privacy != null && invite_code != null && share_text != null) {
                            Intent intent = new Intent(this, GroupChat.class);
                            intent.putExtra("group_id", group_id);
                            intent.putExtra("chatroom_id", chatroom_id);
                            intent.putExtra("subtitle", group_name);
                            intent.putExtra("avatar_link", group_photo);
                            intent.putExtra("privacy", privacy);
                            intent.putExtra("invite_code", invite_code);
                            intent.putExtra("share_text", share_text);
                            this.startActivity(intent);
                            this.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing on phones. On tablets in landscape, the drawer becomes a pinned side panel 30
     * percent of the screen width and the content is shifted right by the same amount. In
     * portrait, the drawer is an overlay 30 percent of heightPixels wide. For a 1280 by 800
     * landscape screen the width is 384; rotated to portrait, heightPixels is 1280, so the drawer
     * keeps the same 384 pixels.
     */
    private void setupTabletDrawer() {
        if (isTablet) {
            DisplayMetrics metrics = this.getResources().getDisplayMetrics();
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.masterLayout);

            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The menu icon is removed because the panel stays open in this orientation.
                toolbar.setNavigationIcon(null);

                // Multiplying before dividing keeps integer precision; for example, 1279 * 30 /
                // 100 = 38370 / 100 = 383, with the fraction dropped.
                int width = (metrics.widthPixels * 30) / 100;
                DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
                layoutParams.width = width;
                mDrawerList.setLayoutParams(layoutParams);
                // apply margin to ListView master_layout
                DrawerLayout.LayoutParams rParams = (DrawerLayout.LayoutParams) relativeLayout.getLayoutParams();
                // The content margin equals the drawer width, so the pinned panel and the content
                // sit side by side instead of overlapping.
                rParams.setMarginStart(width); // offset maybe nav list width
                relativeLayout.setLayoutParams(rParams);
                // A transparent scrim leaves the content undimmed while the pinned panel is open.
                mDrawerLayout.setScrimColor(Color.TRANSPARENT);
                // Opening only when closed avoids replaying the open on an already open drawer.
                if (!mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
            } else {
                // Portrait brings back the menu icon, since the drawer is a normal overlay again.
                toolbar.setNavigationIcon(R.drawable.menuicon);

                int width = (metrics.heightPixels * 30) / 100;
                DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
                layoutParams.width = width;
                mDrawerList.setLayoutParams(layoutParams);
                // apply margin to ListView master_layout
                DrawerLayout.LayoutParams rParams = (DrawerLayout.LayoutParams) relativeLayout.getLayoutParams();
                // With no margin, the content fills the width under the overlay drawer.
                rParams.setMarginStart(0); // offset maybe nav list width
                relativeLayout.setLayoutParams(rParams);
                // Restores the scrim colour used while the drawer slides over the content.
                mDrawerLayout.setScrimColor(0x99000000);
                // Any drawer left open from landscape is closed, so portrait starts with the
                // content visible.
                if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                }
            }
        }
    }

    /**
     * Handles notification data passed as flat intent extras rather than JSON.
     * GetPopularResorts.onPostExecute calls it at the end of each completed fetch, so it reads the
     * same launch intent every time. A type of chat opens UserToOneChat; any other non-null type
     * is treated as a resort chat and opens ResortToOneChat.
     */
    private void checkForNotification() {
        String notification_type;

        Intent intent = this.getIntent();
        // The intent must carry a notification_type extra before the bundle is read at all.
        if (intent.hasExtra("notification_type")) {
            Bundle data = intent.getExtras();
            if (data != null) {
                notification_type = data.getString("notification_type", null);
                if (notification_type != null) {
                    if (notification_type.equals("chat")) {
                        String from_id = data.getString("notification_from_id", null);
                        String from_name = data.getString("notification_from_name", null);
                        String from_photo = data.getString("notification_from_photo", null);

                        if (from_id != null && from_name != null && from_photo != null) {
                            Intent i = new Intent(this, UserToOneChat.class);
                            i.putExtra("user_id", from_id);
                            i.putExtra("subtitle", from_name);
                            i.putExtra("avatar_link", from_photo);
                            this.startActivity(i);
                            this.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                    } else { // resort chat
                        String chatroom_id = data.getString("notification_chatroom_id", null);
                        String resort_name = data.getString("notification_resort_name", null);
                        String resort_photo = data.getString("notification_resort_photo", null);

                        // Chatroom id, resort name and resort photo must all be present, or no
                        // chat screen is started.
                        if (chatroom_id != null && resort_name != null && resort_photo != null) {
                            Intent i = new Intent(this, ResortToOneChat.class);
                            i.putExtra("chatroom_id", chatroom_id);
                            i.putExtra("subtitle", resort_name);
                            i.putExtra("avatar_link", resort_photo);
                            this.startActivity(i);
                            this.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the top-resort list off the main thread. The class is static and keeps only a weak
     * reference, so if the activity has been collected both callbacks return without doing
     * anything. doInBackground returns the raw response, and onPostExecute decides between an
     * error alert, the grid and the empty state.
     */
    private static class GetPopularResorts extends AsyncTask<String,String,String> {

        private  WeakReference<HomeView> activityReference;

        // only retain a weak reference to the activity
        GetPopularResorts(HomeView context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            HomeView activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            JSONParser mibeniaAPI = new JSONParser();
            SharedPreferences sharedPreferences = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String URL = sharedPreferences.getString("link", null);
            String key = sharedPreferences.getString("key", null);
            // The endpoint is the stored link with getTopResorts/?key= and the stored key
            // appended. For a link B and key K the request goes to B + "getTopResorts/?key=" + K,
            // so B must already end with a path separator.
            URL += "getTopResorts/?key=" + key;

            // Tablets ask for 12 resorts, which fill four full rows of the three-column tablet
            // grid; phones ask for 10. Only the first page is ever requested.
            String limit = (activity.isTablet) ? "12" : "10";

            HashMap<String,String> params = new HashMap<>();
            params.put("limit", limit);
            params.put("page", "1");

            return mibeniaAPI.makeHttpRequest(URL, "POST", params);
        }

        @Override
        protected void onPostExecute(String resultFromAPI) {
            HomeView activity = activityReference.get();
            if (activity == null) {
                return;
            }

            activity.hideHUD();

            JSONArray resultJsonArray = null;
            JSONObject resultJson = null;

            if (resultFromAPI != null) {
                try {
                    // nextValue reads only the first JSON value to learn its type, and the full
                    // string is then parsed again as that type.
                    Object json = new JSONTokener(resultFromAPI).nextValue();
                    if (json instanceof JSONObject) {
                        resultJson = new JSONObject(resultFromAPI);
                    }
                    if (json instanceof JSONArray) {
                        resultJsonArray = new JSONArray(resultFromAPI);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // check for error
            try {
                if (resultJson != null) {
                    if (resultJson.has("error")) {

                        // A false error value skips the alert. If message is missing, getString
                        // throws before showDialog runs, the exception is caught below and no
                        // alert appears.
                        Boolean error = resultJson.getBoolean("error");

                        // A dialog shown over a finishing activity can fail, so the alert is only
                        // created while the activity is still active.
                        if (error && !activity.isFinishing()) {
                            final MibeniaAlertView alert = new MibeniaAlertView(activity);
                            alert.showDialog(activity, activity.alertText("title"), resultJson.getString("message"), activity.alertText("button"));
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
            }

            // Only a non-empty array replaces topResortsArray. An object response or an empty
            // array leaves any earlier list in the field untouched.
            if (resultJsonArray != null && resultJsonArray.length() > 0) {
                activity.topResortsArray = resultJsonArray;

                activity.noResultsContainer.setVisibility(View.GONE);
                activity.main_scroll_container.setVisibility(View.VISIBLE);

                // The grid is rebuilt only after the field is assigned, because setupGridView
                // reads topResortsArray directly.
                activity.setupGridView();
            } else {
                activity.noResultsContainer.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the scroll container's space in the layout
                // while the empty card shows.
                activity.main_scroll_container.setVisibility(View.INVISIBLE);
            }

            // The notification check runs on both the success and the empty path, after the
            // screen's content has been decided.
            activity.checkForNotification();
        }
    }

    /**
     * Turns topResortsArray into three parallel lists (names, countries, photos) built in array
     * order, and hands them to MostPopularAdapter. Tablets get three columns; phones keep the
     * column count from the layout. Because setAdapter comes after the loop, any entry missing
     * resort_name, country_name or resort_photo aborts the whole build and shows a retry alert
     * instead of a partial grid.
     */
    public void setupGridView() {
        GridView gridView = (GridView) findViewById(R.id.gridView);

        if (isTablet) {
            gridView.setNumColumns(3);
        }

        ArrayList<String> resorts_name = new ArrayList<>();
        ArrayList<String> resorts_country = new ArrayList<>();
        ArrayList<String> resorts_photo = new ArrayList<>();

        JSONObject resort_obj = null;
        try {
            // Index i of each list refers to element i of topResortsArray, which keeps grid
            // positions and array indexes aligned for the click handler.
            for (int i = 0; i < topResortsArray.length(); i++) {
                resort_obj = topResortsArray.getJSONObject(i);
                resorts_name.add(resort_obj.getString("resort_name"));
                resorts_country.add(resort_obj.getString("country_name"));
                resorts_photo.add(resort_obj.getString("resort_photo"));
            }

            gridView.setAdapter(new MostPopularAdapter(this, resorts_name, resorts_country, resorts_photo));

            // The tapped position is matched to the same index in topResortsArray, and that
            // entry's resort_id, resort_name, resort_photo, country_name and chatroom_id are
            // passed to UserTabBar. If chatroom_id or resort_id is missing, getString throws
            // before startActivity, so nothing opens.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    try {
                        for (int x = 0; x < topResortsArray.length(); x++) {
                            if (x == position) { // intent to Tab Bar User?
                                JSONObject object = topResortsArray.getJSONObject(x);
                                Intent intent = new Intent(HomeView.this, UserTabBar.class);
                                intent.putExtra("resort_id", object.getString("resort_id"));
                                intent.putExtra("resort_name", object.getString("resort_name"));
                                intent.putExtra("resort_photo", object.getString("resort_photo"));
                                intent.putExtra("country_name", object.getString("country_name"));
                                intent.putExtra("chatroom_id", object.getString("chatroom_id"));
                                HomeView.this.startActivity(intent);
                                HomeView.this.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // alertError in Gridview...
            if (!this.isFinishing()) {
                final MibeniaAlertView alert = new MibeniaAlertView(this);
                alert.showDialog(this, this.alertText("title"), this.alertText("content"), this.alertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        HomeView.this.tryGetPopularResorts();
                    }
                });
            }
        }
    }

    /**
     * Builds the drawer adapter from three parallel arrays (titles, icon ids and badge texts) and
     * installs one click handler for all rows. The has_holiday flag is read once here and
     * captured, so a change to it in preferences only affects drawer row 4 after this method runs
     * again.
     */
    private void addDrawerItems() {
        SharedPreferences mainDelegate = this.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
        final boolean hasHoliday = mainDelegate.getBoolean("has_holiday", false);

        DrawerMenuAdapter mAdapter = new DrawerMenuAdapter(this, MibeniaUtils.menuButtonTitles(this), MibeniaUtils.menuImagesID(), MibeniaUtils.notificationsArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position,convertView,parent);
                // On tablets the header row is set to the theme's action bar height so that it
                // lines up with the toolbar beside it.
                if (isTablet && position == 0) {
                    view.requestLayout();
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.height = getActionBarHeight();
                    view.setLayoutParams(layoutParams);
                }
                return view;
            }
        };
        mDrawerList.setAdapter(mAdapter);

        // Most rows follow one pattern: add a listener that removes itself in onDrawerClosed and
        // then navigates, then toggle the drawer. When the drawer is open, the close starts the
        // navigation after the close animation. When it is closed, the toggle opens it instead,
        // and the navigation waits until the user closes it.
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This is the row view's own id. Tapping the back element of the header toggles
                // the drawer. Only the avatar at position 0 opens MyAccount.
                long val_id = view.getId();
                // close if TOP CELL is clicked but go to right section only if AVATAR is clicked
                if (val_id == R.id.menuBackButton) {
                    if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    }
                }
                // The avatar in the header opens MyAccount only after the drawer has closed; the
                // listener removes itself, so one tap triggers one navigation.
                if (position == 0 && val_id == R.id.menuAvatar) {// going to My Account? close
                    mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                        @Override
                        public void onDrawerClosed(View drawerView) {
                            super.onDrawerClosed(drawerView);
                            mDrawerLayout.removeDrawerListener(this);
                            Intent intent = new Intent(HomeView.this, MyAccount.class);
                            HomeView.this.startActivity(intent);
                            HomeView.this.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                    });
                    if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    }
                }

                // Each case number is a row position in the list built from
                // MibeniaUtils.menuButtonTitles, so the two orders must stay in step. Position 1 has
                // no case and does nothing. Position 3 only toggles the drawer. Position 13 starts
                // Language at once without touching the drawer. Position 16 asks before logging
                // out.
                switch (position) {
                    // Opens the vendor_link page in BrowserView, with the localized title in upper
                    // case and the stored first and last name, joined by a space, as the subtitle.
                    case 2:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String webTitle = Localize.translate(HomeView.this, "Menu", "HOOHMenu2", "menu_manage_business");
                                webTitle = (webTitle != null) ? webTitle : "MANAGE YOUR BUSINESS";
                                Intent web = new Intent(HomeView.this, BrowserView.class);
                                SharedPreferences mainDelegate = HomeView.this.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                web.putExtra("url", mainDelegate.getString("vendor_link",null));
                                web.putExtra("title", webTitle.toUpperCase());
                                web.putExtra("subtitle", mainDelegate.getString("first_name",null) + " " + mainDelegate.getString("last_name",null));

                                HomeView.this.startActivity(web);
                                HomeView.this.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    // In tablet landscape the drawer is a pinned panel, so this row leaves it
                    // alone; everywhere else the row only toggles the drawer.
                    case 3:
                        if (!(isTablet && HomeView.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) { // nothing on Tablet Landscape
                            if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                                mDrawerLayout.closeDrawer(GravityCompat.START);
                            } else {
                                mDrawerLayout.openDrawer(GravityCompat.START);
                            }
                        }
                        break;
                    // Users with a holiday go to MyHolidays and this screen is finished; users
                    // without one go to CheckInView and this screen stays on the back stack.
                    case 4:
                        if (hasHoliday) {
                            mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                                @Override
                                public void onDrawerClosed(View drawerView) {
                                    super.onDrawerClosed(drawerView);
                                    mDrawerLayout.removeDrawerListener(this);
                                    // finish only marks this activity to close, so the
                                    // startActivity call just after it still runs. Rows 6, 7, 8, 9
                                    // and 11, and row 4 when a holiday exists, finish this screen
                                    // this way; the other rows keep it underneath.
                                    finish();
                                    Intent intent = new Intent(HomeView.this, MyHolidays.class);
                                    HomeView.this.startActivity(intent);
                                    HomeView.this.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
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
                                    Intent intent = new Intent(HomeView.this,CheckInView.class);
                                    HomeView.this.startActivity(intent);
                                    HomeView.this.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                                }
                            });
                            if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                                mDrawerLayout.closeDrawer(GravityCompat.START);
                            } else {
                                mDrawerLayout.openDrawer(GravityCompat.START);
                            }
                        }
                        break;
                    // Same browser pattern as row 2, but with the bookings_url page and the My
                    // Bookings title.
                    case 5:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String webTitle = Localize.translate(HomeView.this, "Menu", "HOOHMenu2", "menu_cell_my_bookings");
                                webTitle = (webTitle != null) ? webTitle : "My Bookings";
                                Intent web = new Intent(HomeView.this, BrowserView.class);
                                SharedPreferences mainDelegate = HomeView.this.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                web.putExtra("url", mainDelegate.getString("bookings_url",null));
                                web.putExtra("title", webTitle.toUpperCase());
                                web.putExtra("subtitle", mainDelegate.getString("first_name",null) + " " + mainDelegate.getString("last_name",null));
                                HomeView.this.startActivity(web);
                                HomeView.this.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    case 6:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(HomeView.this, MyPhotosTabBar.class);
                                HomeView.this.startActivity(intent);
                                HomeView.this.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    case 7:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(HomeView.this, MyOffers.class);
                                HomeView.this.startActivity(intent);
                                HomeView.this.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    case 8:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(HomeView.this, ChatTabBar.class);
                                HomeView.this.startActivity(intent);
                                HomeView.this.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    case 9:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(HomeView.this, GroupsTabBar.class);
                                HomeView.this.startActivity(intent);
                                HomeView.this.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    // Opens MyAccount, the same screen as the header avatar, without finishing
                    // this activity.
                    case 10:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                Intent intent = new Intent(HomeView.this, MyAccount.class);
                                HomeView.this.startActivity(intent);
                                HomeView.this.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    case 11:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(HomeView.this, NotificationCenter.class);
                                HomeView.this.startActivity(intent);
                                HomeView.this.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    // Operators receives from_guest set to true when the user is not registered,
                    // and a forward_type of userHoliday or user, depending on whether a holiday
                    // exists.
                    case 12:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                Intent intent = new Intent(HomeView.this, Operators.class);
                                intent.putExtra("from_menu", true);
                                intent.putExtra("from_guest", !MibeniaUtils.isRegistered(HomeView.this));
                                intent.putExtra("forward_type", (MibeniaUtils.hasHoliday(HomeView.this)) ? "userHoliday" : "user");
                                HomeView.this.startActivity(intent);
                                HomeView.this.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    // The language screen is flagged with from_menu, and this screen stays on the
                    // back stack beneath it.
                    case 13:
                        Intent language_intent = new Intent(HomeView.this, Language.class);
                        language_intent.putExtra("from_menu", true);
                        HomeView.this.startActivity(language_intent);
                        HomeView.this.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        break;
                    // If no support_url is stored, the listener has already removed itself and
                    // simply returns, so the drawer closes and nothing opens.
                    case 14:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String webTitle = Localize.translate(HomeView.this, "Menu", "HOOHMenu2", "menu_cell_support");
                                webTitle = (webTitle != null) ? webTitle : "Support";
                                Intent web = new Intent(HomeView.this, BrowserView.class);
                                SharedPreferences mainDelegate = HomeView.this.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                String support_url = mainDelegate.getString("support_url", null);
                                if (support_url == null) {return;}
                                web.putExtra("url", support_url);
                                web.putExtra("title", webTitle.toUpperCase());
                                // Support and terms pages get an empty subtitle, unlike the pages
                                // in rows 2, 5 and 17, which show the user's name.
                                web.putExtra("subtitle", "");
                                HomeView.this.startActivity(web);
                                HomeView.this.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    case 15:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String webTitle = Localize.translate(HomeView.this, "Menu", "HOOHMenu2", "menu_cell_tos");
                                webTitle = (webTitle != null) ? webTitle : "Terms of use & Privacy Policy";
                                Intent web = new Intent(HomeView.this, BrowserView.class);
                                SharedPreferences mainDelegate = HomeView.this.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                // The terms page follows the same rule as support: with no stored
                                // terms_url, nothing opens after the drawer closes.
                                String terms_url = mainDelegate.getString("terms_url", null);
                                if (terms_url == null) {return;}
                                web.putExtra("url", terms_url);
                                web.putExtra("title", webTitle.toUpperCase());
                                web.putExtra("subtitle", "");
                                HomeView.this.startActivity(web);
                                HomeView.this.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    case 16:
                        HomeView.this.tryLogout();
                        break;
                    // Opens the same vendor_link page as row 2, under the localized
                    // promote-business title instead.
                    case 17:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String webTitle = Localize.translate(HomeView.this, "Menu", "HOOHMenu2", "menu_promote_business");
                                webTitle = (webTitle != null) ? webTitle : "Promote your business";
                                Intent web = new Intent(HomeView.this, BrowserView.class);
                                SharedPreferences mainDelegate = HomeView.this.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                web.putExtra("url", mainDelegate.getString("vendor_link",null));
                                web.putExtra("title", webTitle.toUpperCase());
                                web.putExtra("subtitle", mainDelegate.getString("first_name",null) + " " + mainDelegate.getString("last_name",null));
                                HomeView.this.startActivity(web);
                                HomeView.this.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Creates the drawer toggle, registers it as a drawer listener so its indicator follows the
     * drawer's slide, sets up the toolbar's navigation click, and installs a badge-capable arrow
     * drawable. The two overrides only call super.
     */
    private void setupDrawer() {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Set after the toggle is constructed, so this handler is the one the toolbar keeps. A tap
        // closes a visible drawer and opens a hidden one.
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

        // The badge drawable starts disabled; onBadgeTaskComplete enables it once a total count
        // exists and disables it again when none does.
        BadgeDrawerArrowDrawable drawerArrowDrawable = new BadgeDrawerArrowDrawable(toolbar.getContext());
        drawerArrowDrawable.setTextColor(secondary_color);
        drawerArrowDrawable.setEnabled(false);
        mDrawerToggle.setDrawerArrowDrawable(drawerArrowDrawable);
    }

    @Override
    public void onBadgeTaskComplete(String badges) {
        HOOHSingleton pushSingleton = (HOOHSingleton) this.getApplicationContext();

        if (badges != null && badges.length() > 0) {
            pushSingleton.setBadges(badges);
        }

        // parseBadges parses the stored string again on every call, and the same string is read
        // for the total and for each drawer row.
        if (MibeniaUtils.parseBadges(pushSingleton.getBadges(), "total") != null) {
            if (this.mDrawerToggle != null) {
                BadgeDrawerArrowDrawable drawerArrow = (BadgeDrawerArrowDrawable) mDrawerToggle.getDrawerArrowDrawable();
                drawerArrow.setText(MibeniaUtils.parseBadges(pushSingleton.getBadges(), "total"));
                if (!drawerArrow.getEnabled()) {
                    drawerArrow.setEnabled(true);
                }
            }
        } else {
            if (this.mDrawerToggle != null) {
                BadgeDrawerArrowDrawable drawerArrow = (BadgeDrawerArrowDrawable) mDrawerToggle.getDrawerArrowDrawable();
                if (drawerArrow.getEnabled()) {
                    drawerArrow.setEnabled(false);
                }
            }
        }
        // update drawer badges
        if (mDrawerList != null) {
            DrawerMenuAdapter adapter = (DrawerMenuAdapter)mDrawerList.getAdapter();
            if (adapter != null) {
                ArrayList<String> notifications = adapter.getNotificationsArray();
                if (notifications != null) {
                    // Indexes 3 to 11 are drawer row positions, so the notifications list must
                    // hold at least 12 entries or set throws. For example, a menu-live-chat count
                    // of 2 puts "2" at index 8, the chat row.
                    notifications.set(3, (MibeniaUtils.parseBadges(pushSingleton.getBadges(), "menu-resorts") != null) ? MibeniaUtils.parseBadges(pushSingleton.getBadges(), "menu-resorts") : "");
                    notifications.set(4, (MibeniaUtils.parseBadges(pushSingleton.getBadges(), "menu-my-holidays") != null) ? MibeniaUtils.parseBadges(pushSingleton.getBadges(), "menu-my-holidays") : "");
                    notifications.set(5, (MibeniaUtils.parseBadges(pushSingleton.getBadges(), "menu-my-trips") != null) ? MibeniaUtils.parseBadges(pushSingleton.getBadges(), "menu-my-trips") : "");
                    notifications.set(6, (MibeniaUtils.parseBadges(pushSingleton.getBadges(), "menu-my-photos") != null) ? MibeniaUtils.parseBadges(pushSingleton.getBadges(), "menu-my-photos") : "");
                    notifications.set(7, (MibeniaUtils.parseBadges(pushSingleton.getBadges(), "menu-offers-vouchers") != null) ? MibeniaUtils.parseBadges(pushSingleton.getBadges(), "menu-offers-vouchers") : "");
                    notifications.set(8, (MibeniaUtils.parseBadges(pushSingleton.getBadges(), "menu-live-chat") != null) ? MibeniaUtils.parseBadges(pushSingleton.getBadges(), "menu-live-chat") : "");
                    notifications.set(9, (MibeniaUtils.parseBadges(pushSingleton.getBadges(), "menu-groups") != null) ? MibeniaUtils.parseBadges(pushSingleton.getBadges(), "menu-groups") : "");
                    notifications.set(10, (MibeniaUtils.parseBadges(pushSingleton.getBadges(), "menu-my-account") != null) ? MibeniaUtils.parseBadges(pushSingleton.getBadges(), "menu-my-account") : "");
                    notifications.set(11, (MibeniaUtils.parseBadges(pushSingleton.getBadges(), "menu-notification-center") != null) ? MibeniaUtils.parseBadges(pushSingleton.getBadges(), "menu-notification-center") : "");
                }
                // Redraws the drawer rows so that the new badge texts appear straight away.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle's indicator with the drawer's real open state after the activity's
        // state has been restored.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The toggle is told about the new configuration first so that its indicator matches the
        // new layout.
        mDrawerToggle.onConfigurationChanged(configuration);

        RelativeLayout relativeLayout = (RelativeLayout) this.findViewById(R.id.masterLayout);

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toolbar.setNavigationIcon(null);

            // Same 30 percent rule as setupTabletDrawer: in landscape it uses widthPixels, in
            // portrait heightPixels, so both orientations get 30 percent of the long side.
            int width = (metrics.widthPixels * 30) / 100;
            DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            layoutParams.width = width;
            mDrawerList.setLayoutParams(layoutParams);
            DrawerLayout.LayoutParams rParams = (DrawerLayout.LayoutParams) relativeLayout.getLayoutParams();
            rParams.setMarginStart(width);
            relativeLayout.setLayoutParams(rParams);
            mDrawerLayout.setScrimColor(Color.TRANSPARENT);
            if (!mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        } else {
            toolbar.setNavigationIcon(R.drawable.menuicon);

            int width = (metrics.heightPixels * 30) / 100;
            DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            layoutParams.width = width;
            mDrawerList.setLayoutParams(layoutParams);
            DrawerLayout.LayoutParams rParams = (DrawerLayout.LayoutParams) relativeLayout.getLayoutParams();
            rParams.setMarginStart(0); // offset maybe nav list width
            relativeLayout.setLayoutParams(rParams);
            mDrawerLayout.setScrimColor(0x99000000);
        }
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels, giving 0 when the theme does not
     * define it. recycle returns the typed array to the system once the value is read.
     */
    private int getActionBarHeight() {
        TypedArray ta = this.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int height = (int) ta.getDimension(0, 0);
        ta.recycle();
        return height;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Runs each time the menu is prepared, including after the invalidateOptionsMenu call in
        // onResume. When a photo URL is stored, Picasso loads it and the bitmap replaces the
        // account item's icon; a failed load leaves the icon from the menu resource.
        final MenuItem settingsItem = menu.findItem(R.id.action_name);
        SharedPreferences mainDelegate = this.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
        String photoUrl = mainDelegate.getString("photo", null);

        if (photoUrl != null) {
            // Each call replaces the previous target, so only the latest load is held in the
            // field.
            accountPhotoTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    Drawable photo_drawable = new BitmapDrawable(getResources(), bitmap);
                    settingsItem.setIcon(photo_drawable);
                }
                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {}

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {}
            };
            Picasso.get().load(photoUrl).into(accountPhotoTarget);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // Returning true displays the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance at the item, so the home button toggles the
        // drawer before the account item is checked.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.action_name) {
            Intent intent = new Intent(this, MyAccount.class);
            this.startActivity(intent);
            this.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The screen's reverse transition is applied after the default back handling.
        super.onBackPressed();
        this.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
    }

    /**
     * Creates a fresh HUD on every call. While finishing, it shows nothing and the field keeps any
     * earlier instance.
     */
    public void showHUD() {
        if (!this.isFinishing()) {
            hud = new MibeniaHUD();
            hud.showDialog(this);
        }
    }

    /**
     * Expects showHUD to have created hud at least once. Checking isShowing makes a second hide
     * call a no-op.
     */
    public void hideHUD() {
        if (hud.dialog.isShowing()) {
            hud.dialog.dismiss();
        }
    }

    /**
     * The HUD goes up before the network check. When online, the task's onPostExecute hides it.
     * When offline, it is hidden here and an alert offers a retry that calls this method again, so
     * the cycle repeats until a connection exists or the user leaves.
     */
    public void tryGetPopularResorts() {
        showHUD();

        if (MibeniaUtils.isNetworkAvailable(this)) {
            new GetPopularResorts(this).execute();
        } else {
            hideHUD();
            if (!this.isFinishing()) {
                final MibeniaAlertView alert = new MibeniaAlertView(this);
                alert.showDialog(this, this.alertText("title"), this.alertText("content"), this.alertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        HomeView.this.tryGetPopularResorts();
                    }
                });
            }
        }
    }

    /**
     * Back never finishes this screen: it moves the whole task to the background. The false
     * argument means the move only happens when this activity is the root of its task. Returning
     * true consumes the key, while other keys still reach the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press first closes an open drawer, except the pinned landscape tablet panel.
        if (mDrawerLayout.isDrawerVisible(GravityCompat.START) && !(isTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        // Refreshes the toolbar photo through onPrepareOptionsMenu and requests fresh badge
        // counts, which come back through onBadgeTaskComplete.
        super.onResume();
        this.invalidateOptionsMenu();
        new BadgeTask(this).execute();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shows a localized yes/no dialog. Yes shows the HUD and starts Logout when online; offline,
     * it hides the HUD and shows this dialog again. No just lets the dialog close. Every text has
     * an English fallback when no translation exists.
     */
    public void tryLogout() {
        String title = Localize.translate(this, "Menu", "HOOHMenu2", "menu_cell_logout");
        title = (title != null) ? title : "Logout";
        String message = Localize.translate(this, "Menu", "HOOHMenu2", "menu_cell_logout_question");
        message = (message != null) ? message : "Are you sure?";
        String positive_button = Localize.translate(this, "alert", "alert_button_yes", null);
        positive_button = (positive_button != null) ? positive_button : "Yes";
        String negative_button = Localize.translate(this, "alert", "alert_button_no", null);
        negative_button = (negative_button != null) ? negative_button : "No";

        AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setIcon(null)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HomeView.this.showHUD();
                        if (MibeniaUtils.isNetworkAvailable(HomeView.this)) {
                            new Logout(HomeView.this).execute();
                        } else {
                            HomeView.this.hideHUD();
                            HomeView.this.tryLogout();
                        }
                    }
                })
                .setNegativeButton(negative_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();

        // Buttons exist only after show, so their text colours are set last, both with the
        // secondary colour.
        Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negative.setTextColor(secondary_color);
        Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positive.setTextColor(secondary_color);
    }

    /**
     * Sends the logout request off the main thread, holding the activity only weakly like
     * GetPopularResorts. Its result decides whether the session is cleared or the confirmation
     * dialog comes back.
     */
    private static class Logout extends AsyncTask<String,String,String> {

        private  WeakReference<HomeView> activityReference;

        // only retain a weak reference to the activity
        Logout(HomeView context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            final HomeView activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            JSONParser mibeniaAPI = new JSONParser();
            SharedPreferences sharedPreferences = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String URL = sharedPreferences.getString("link", null);
            String key = sharedPreferences.getString("key", null);
            // Built like the resort request: the stored link followed by logout/?key= and the
            // stored key.
            URL += "logout/?key=" + key;

            SharedPreferences mainDelegate = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = mainDelegate.getString("user_id", null);
            // The device token is sent with the user id, both as POST fields.
            String udid = SharedPrefManager.getInstance(activity).getDeviceToken();

            HashMap<String,String> postDetails = new HashMap<>();
            postDetails.put("user_id", user_id);
            postDetails.put("udid", udid);

            return mibeniaAPI.makeHttpRequest(URL, "POST", postDetails);
        }

        @Override
        protected void onPostExecute(String result) {
            final HomeView activity = activityReference.get();
            if (activity == null) {
                return;
            }
            activity.hideHUD();

            if (result != null && result.length() > 0) { // logged out!

                // Session cleanup runs in a drawer-close callback. If the drawer is open it closes
                // and cleanup follows; if it is closed it opens first, and cleanup waits until the
                // user closes it.
                activity.mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                    @Override
                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);
                        activity.mDrawerLayout.removeDrawerListener(this);
                        // facebook logout
                        LoginManager facebookManager = LoginManager.getInstance();
                        // Signs out of Facebook and, when the application object holds a Google
                        // client, out of Google as well, before the local data is cleared.
                        facebookManager.logOut();
                        // google logout
                        HOOHSingleton singleton = (HOOHSingleton) activity.getApplicationContext();
                        GoogleSignInClient googleClient = singleton.getGoogleClient();
                        if (googleClient != null) { googleClient.signOut(); }

                        SharedPreferences mainDelegate = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);

                        // clear shared preferences
                        mainDelegate.edit().clear().apply();
                        // new intent to landing page...aka: LoginScreen
                        Intent loginScreen = new Intent(activity, LoginScreen.class);
                        // CLEAR_TOP finishes any activities above an existing LoginScreen instance
                        // in the task, so back does not return to the signed-in screens.
                        loginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(loginScreen);
                        activity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                    }
                });
                if (activity.mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                    activity.mDrawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    activity.mDrawerLayout.openDrawer(GravityCompat.START);
                }
            } else { // try logout again
                activity.tryLogout();
            }
        }
    }

    /**
     * Missing components default to 0, so an empty colours file gives opaque black. For example,
     * stored values 0, 120 and 215 give argb(255, 0, 120, 215), which is 0xFF0078D7.
     */
    private void createPrimaryColor() {
        SharedPreferences colorsPreferences = this.getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        int r = colorsPreferences.getInt("primary_r", 0);
        int g = colorsPreferences.getInt("primary_g", 0);
        int b = colorsPreferences.getInt("primary_b", 0);
        primary_color = Color.argb(255, r, g, b);
    }

    /**
     * Same construction as the primary colour, using the secondary_r, secondary_g and secondary_b
     * keys.
     */
    private void createSecondaryColor() {
        SharedPreferences colorsPreferences = this.getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        int r = colorsPreferences.getInt("secondary_r", 0);
        int g = colorsPreferences.getInt("secondary_g", 0);
        int b = colorsPreferences.getInt("secondary_b", 0);
        secondary_color = Color.argb(255, r, g, b);
    }

    /**
     * Returns one localized alert string: "title" gives the title, "content" the message, and any
     * other value, for example "button", gives the OK label. All three are looked up on every
     * call, with English fallbacks.
     */
    private String alertText(String type) {
        String title = Localize.translate(this, "alert", "alert_title", null);
        title = (title != null) ? title : "ERROR";
        String content = Localize.translate(this, "alert", "alert_content", null);
        content = (content != null) ? content : "Check your internet connection";
        String ok = Localize.translate(this, "alert", "alert_button_ok", null);
        ok = (ok != null) ? ok : "Ok";

        String ret_type;
        if (type.equals("title")) {
            ret_type = title;
        } else {
            if (type.equals("content")) {
                ret_type = content;
            } else {
                ret_type = ok;
            }
        }
        return ret_type;
    }
}
