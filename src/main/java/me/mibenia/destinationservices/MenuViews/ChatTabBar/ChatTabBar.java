/*
 * Hosts three chat lists (recent messages, friends and resort chat) as pages of a view pager,
 * switched by a three-item bottom bar, beside a side drawer menu that opens other screens. Picking
 * a tab runs setSelectedItem, which hides every cached fragment, shows the chosen one and starts
 * that list's load through a tryGet method. Each tryGet method shows a HUD on a first load, checks
 * the network and runs a static AsyncTask that POSTs to an endpoint built from the "API"
 * preferences and passes the parsed JSON to the fragment. The per-list first-init flags and page
 * counters are shared between the activity, its tasks and the reset code in setSelectedItem and
 * onResume. BadgeTask, started on every resume, calls back into onBadgeTaskComplete to refresh the
 * counts on the toolbar icon, the bottom tabs and the drawer rows. On tablets in landscape the
 * drawer is pinned open beside the content, not overlaid on it.
 */
package me.mibenia.destinationservices.MenuViews.ChatTabBar;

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
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.FWLAlert.MibeniaHUD;
import me.mibenia.destinationservices.Helpers.BadgeDrawerArrowDrawable;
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
import me.mibenia.destinationservices.Viewers.BrowserView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements BadgeTaskCompleted so that the BadgeTask started in onResume can hand its result
 * string back to onBadgeTaskComplete on this activity.
 */
public class ChatTabBar extends AppCompatActivity implements BadgeTaskCompleted {

    /**
     * Tab positions 0, 1 and 2 are recent messages, friends and resort chat, in the order the
     * items are added in createBottomBar. The same indices are used by the switch in
     * setSelectedItem and by the notification slots set in onBadgeTaskComplete.
     */
    public AHBottomNavigation bottomNavigation;
    private AHBottomNavigationViewPager viewPager;

    public ChatTabBarViewPager adapter;

    /**
     * Cached fragment references, filled lazily from the pager adapter and fetched again wherever
     * they are still null. They can be null before the pager has created its pages, so each use
     * first falls back to the adapter getter.
     */
    public ChatTabBarRecentMessagesFragment currentFragmentRecentMessages;
    public ChatTabBarFriendsFragment currentFragmentFriends;
    public ChatTabBarResortChatFragment currentFragmentResortChat;

    private ArrayList<AHBottomNavigationItem> bottomNavigationItems = new ArrayList<>();

    /**
     * A flag that is true means the next load of that list is a fresh one: tryGet shows the HUD,
     * and the task's onPostExecute hides it and sets the flag to false. Setting a flag back to
     * true, as the reset code does, forces a full reload from the start with the HUD shown again.
     */
    private boolean recentMessagesFirstInit = true;
    public boolean resortChatFirstInit = true;
    private boolean friendsFirstInit = true;
    /**
     * Page numbers sent as the "page" parameter, with a page size of 20. The background task reads
     * them when the request is built, not when it is queued. Every full reload sets them back to
     * 1.
     */
    public int currentPageRecentMessages = 1;
    public int currentPageResortChat = 1;

    TextView navigationTitle;
    TextView navigationSubtitle;

    Typeface SLEEKL;
    Typeface SLEEKB;

    Toolbar toolbar;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    /**
     * Created anew by each showHUD call. hideHUD reads its dialog, so showHUD must have run at
     * least once before hideHUD is called.
     */
    private MibeniaHUD hud;
    /**
     * Kept in a field so that the Picasso target stays strongly reachable until the avatar bitmap
     * arrives in onPrepareOptionsMenu.
     */
    private Target photoTarget;

    /**
     * Opaque colors built from the "colors" preferences. onCreate computes them first because the
     * window bars, the toolbar, the bottom bar, the badge drawable and the logout dialog buttons
     * all read them.
     */
    public int primary_color;
    public int secondary_color;

    /**
     * Friend id and status to send in an acceptFriend request. SendFriendshipAnswer reads them on
     * its background thread, so they must be set before trySendFriendshipAnswer is called and left
     * unchanged until the request has been built.
     */
    public String myFriendToSendFriendID;
    public String myFriendToSendStatus;

    private static final String API_DATA = "API";

    private static final String FWL_COLORS = "colors";

    public boolean isTablet = false;

    /**
     * Same value as Context.MODE_PRIVATE. It is used for every getSharedPreferences call here,
     * including the static tasks, which have no Context constant in scope.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;


    /**
     * Setup order matters. The colors come first because the window, the toolbar and the bottom
     * bar use them. The fonts load before createBottomBar sets the bar's typeface. The toolbar is
     * installed before setupDrawer binds the drawer toggle to it. setupTabletDrawer runs last
     * because it resizes the drawer list and changes the toolbar icon that the earlier steps set
     * up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_tab_bar);

        createPrimaryColor();
        createSecondaryColor();

        Window window = getWindow();
        if (window != null) {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS has to be set and translucent status cleared, or
            // setStatusBarColor has no visible effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(secondary_color);
        }

        // Read from a boolean resource, so its value follows the resource qualifiers that match
        // the device. It controls the orientation lock, the pinned drawer and the header row
        // height in the drawer list.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        // Phones are locked to portrait, except on API 26 where the orientation is left
        // unspecified. Tablets keep whatever orientation the system gives.
        if (!isTablet) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        mDrawerList = (ListView)findViewById(R.id.navList);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.activity_chat_tab_bar);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerLayout.requestDisallowInterceptTouchEvent(false);

        // SLEEKL is used for the toolbar title and SLEEKB for the bottom bar titles. Both must be
        // loaded before createBottomBar runs.
        SLEEKL = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
        SLEEKB = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in action bar title is hidden because the toolbar layout's own toolbar_title
        // view shows the text. The home button is enabled so the toolbar shows a navigation icon.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbar.setNavigationIcon(R.drawable.menuicon);
        toolbar.setBackgroundColor(primary_color);

        String title = null;

        // Localize.translate is looked up first, and a null result falls back to the bundled
        // string resource. The same lookup-then-fallback pattern is used for every label in this
        // activity.
        title = Localize.translate(this, "MenuViews", "RecentMessages", "title");

        if (title == null) {
            title = getString(R.string.recent_messages_title);
        }

        navigationTitle = toolbar.findViewById(R.id.toolbar_title);
        navigationTitle.setTypeface(SLEEKL);
        navigationTitle.setText(title);
        navigationTitle.setTextSize(16);

        navigationSubtitle = toolbar.findViewById(R.id.toolbar_subtitle);
        // The subtitle view exists in the toolbar layout but is never shown on this screen.
        // setNavigationTitle also keeps it hidden and empty.
        navigationSubtitle.setVisibility(View.GONE);
        navigationSubtitle.setText("");

        createBottomBar();

        addDrawerItems();
        setupDrawer();
        setupTabletDrawer();
    }

    /**
     * On phones this returns at once. In landscape the drawer list is sized to 30% of the screen
     * width and the content is shifted by the same margin, so they sit side by side with a
     * transparent scrim and the drawer open. Worked example: a width of 2560 px gives 2560 * 30 /
     * 100 = 768 px. Multiplying before dividing keeps the integer result exact.
     */
    private void setupTabletDrawer() {

        if (!isTablet) {
            return;
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        RelativeLayout layout = findViewById(R.id.masterLayout);

        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // With the drawer pinned open there is nothing to toggle, so the menu icon is removed.
            toolbar.setNavigationIcon(null);

            int dw = displayMetrics.widthPixels * 30 / 100;

            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            params.width = dw;
            mDrawerList.setLayoutParams(params);

            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.setMarginStart(dw);
            layout.setLayoutParams(layoutParams);
            mDrawerLayout.setScrimColor(Color.TRANSPARENT);
            if (!mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }

        } else {

            toolbar.setNavigationIcon(R.drawable.menuicon);

            // In portrait heightPixels is the long side, so the drawer keeps the same width as in
            // landscape. For example, 2560 px tall gives 768 px, while the content margin goes
            // back to 0.
            int dw = displayMetrics.heightPixels * 30 / 100;

            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            params.width = dw;
            mDrawerList.setLayoutParams(params);

            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.setMarginStart(0);
            layout.setLayoutParams(layoutParams);

            // Restores a visible scrim over the content, because the drawer now overlays it again
            // instead of sitting beside it.
            mDrawerLayout.setScrimColor(0x99000000);

            // An open drawer left over from a pinned state is closed, so portrait starts with the
            // content visible.
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        }
    }

    /**
     * Builds the three tabs, styles the bar, wires tab taps to setSelectedItem, attaches the pager
     * adapter and then, once the bar is laid out, restyles the library's child views and picks the
     * first tab to load.
     */
    public void createBottomBar() {

        String item0 = null;

        bottomNavigation = findViewById(R.id.bottom_navigation);
        viewPager = findViewById(R.id.view_pager);

        // Note the offset in the keys: translation key item0 labels the first item (item1), item1
        // labels the second and item2 labels the third.
        item0 = Localize.translate(this, "MenuViews", "ChatTabBar", "item0");
        if (item0 == null) {
            item0 = getString(R.string.recent_messages_title_small);
        }

        // Create items
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(getResources().getString(R.string.bottom_navigation, item0), getResources().getDrawable(R.drawable.bottombarchevron), 0);

        String item1Title = null;
        item1Title = Localize.translate(this, "MenuViews", "ChatTabBar", "item1");
        if (item1Title == null) {
            item1Title = getString(R.string.friends_title_small);
        }

        AHBottomNavigationItem item2 = new AHBottomNavigationItem(getResources().getString(R.string.bottom_navigation, item1Title), getResources().getDrawable(R.drawable.bottomresorticon), 0);

        String item2Title = null;

        item2Title = Localize.translate(this, "MenuViews", "ChatTabBar", "item2");
        if (item2Title == null) {
            item2Title = getString(R.string.resort_chat_title_small);
        }

        AHBottomNavigationItem item3 = new AHBottomNavigationItem(getResources().getString(R.string.bottom_navigation, item2Title), getResources().getDrawable(R.drawable.bottomwhoelseicon), 0);

        // Add items
        bottomNavigationItems.add(item1);
        bottomNavigationItems.add(item2);
        bottomNavigationItems.add(item3);
        // The insertion order here defines the tab positions that setSelectedItem and
        // onBadgeTaskComplete rely on.
        bottomNavigation.addItems(bottomNavigationItems);

        // The same dimension is passed for the active and inactive sizes, so selecting a tab does
        // not change its label size.
        float textSize = getApplicationContext().getResources().getDimension(R.dimen.bottom_navigation_text_size_active2);
        bottomNavigation.setTitleTypeface(SLEEKB);
        bottomNavigation.setTitleTextSize(textSize,textSize);

        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        // With translation behavior off, the bar stays fixed and does not slide away when the
        // pager content scrolls.
        bottomNavigation.setBehaviorTranslationEnabled(false);
        bottomNavigation.setDefaultBackgroundColor(secondary_color);
        bottomNavigation.setBackgroundColor(secondary_color);
        bottomNavigation.setNotificationBackgroundColor(primary_color);

        // Colors
        bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setInactiveColor(Color.parseColor("#60FFFFFF"));

        bottomNavigation.setUseElevation(false);

        bottomNavigation.setColored(false);
        bottomNavigation.setForceTint(false);

        // Returning true accepts every selection. All loading and title work is delegated to
        // setSelectedItem, which also receives wasSelected for re-taps on the current tab.
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                setSelectedItem(position, wasSelected);
                return true;
            }
        });

        // A limit of 3 keeps all three pages alive while the user switches tabs, so the cached
        // fragment references keep pointing at live pages.
        viewPager.setOffscreenPageLimit(3);

        adapter = new ChatTabBarViewPager(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // This may still be null, because the pager has not necessarily created its pages yet.
        // Later callers fetch it again when they find null.
        currentFragmentRecentMessages = adapter.getCurrentFragmentRecentMessages();

        // Posted so that it runs after the bar has built and laid out its item views. The item
        // container is child 0 or child 1 of the bar depending on its internal layout. Icons are
        // hidden, titles get a 20dp bottom margin, and the notification badge gets a 3dp top
        // margin and a 16dp height.
        bottomNavigation.post(new Runnable() {
            @Override
            public void run() {

                LinearLayout bottomNavigationContainer;

                if (bottomNavigation.getChildAt(0) instanceof LinearLayout) {
                    bottomNavigationContainer = (LinearLayout)bottomNavigation.getChildAt(0);
                } else {
                    bottomNavigationContainer = (LinearLayout)bottomNavigation.getChildAt(1);
                }

                int childCount = bottomNavigationContainer.getChildCount();

                for (int i = 0; i < childCount; ++i) {

                    View activeView = bottomNavigationContainer.getChildAt(i);

                    if (activeView instanceof FrameLayout) {

                        FrameLayout buttonContainer = (FrameLayout) activeView;
                        int buttonContainerChildCount = buttonContainer.getChildCount();

                        for (int j = 0; j < buttonContainerChildCount; ++j) {

                            View buttonContainerActiveView = buttonContainer.getChildAt(j);

                            if (buttonContainerActiveView instanceof AppCompatImageView) {

                                ((AppCompatImageView) buttonContainerActiveView).setVisibility(View.GONE);
                            }

                            if (buttonContainerActiveView instanceof AppCompatTextView) {

                                if (((AppCompatTextView) buttonContainerActiveView).getId() == R.id.bottom_navigation_item_title) {
                                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ((AppCompatTextView) buttonContainerActiveView).getLayoutParams();
                                    // applyDimension converts dp to pixels for the current
                                    // density. For example, 20dp at density 3.0 becomes 60 px,
                                    // truncated by the int cast.
                                    lp.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                                }

                                if (((AppCompatTextView) buttonContainerActiveView).getId() == R.id.bottom_navigation_notification) {
                                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ((AppCompatTextView) buttonContainerActiveView).getLayoutParams();
                                    lp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
                                    lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
                                }
                            }
                        }
                    }
                }

                // A "position" extra, sent as a String, opens the activity on that tab through
                // setCurrentItem. The extra is then removed so that later passes do not jump to
                // that tab again. With no extra, tab 0 is already selected, so recent messages are
                // loaded directly.
                Bundle extras = getIntent().getExtras();

                if (extras != null) {
                    String pos = extras.getString("position");
                    if (pos != null) {
                        // Integer.valueOf throws NumberFormatException if the extra is not a
                        // decimal number.
                        int position = Integer.valueOf(pos);
                        bottomNavigation.setCurrentItem(position);
                        getIntent().removeExtra("position");
                    } else {
                        tryGetRecentMessages();
                    }
                } else {
                    tryGetRecentMessages();
                }
            }
        });

        // Applies the same child-view styling again on every layout change of the bar, so the
        // hidden icons and adjusted margins hold whenever the bar lays out its items again, for
        // example after a badge update or a rotation.
        bottomNavigation.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v,
                                       int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {

                LinearLayout bottomNavigationContainer;

                if (bottomNavigation.getChildAt(0) instanceof LinearLayout) {
                    bottomNavigationContainer = (LinearLayout)bottomNavigation.getChildAt(0);
                } else {
                    bottomNavigationContainer = (LinearLayout)bottomNavigation.getChildAt(1);
                }

                int childCount = bottomNavigationContainer.getChildCount();

                for (int i = 0; i < childCount; ++i) {

                    View activeView = bottomNavigationContainer.getChildAt(i);

                    if (activeView instanceof FrameLayout) {

                        FrameLayout buttonContainer = (FrameLayout) activeView;
                        int buttonContainerChildCount = buttonContainer.getChildCount();

                        for (int j = 0; j < buttonContainerChildCount; ++j) {

                            View buttonContainerActiveView = buttonContainer.getChildAt(j);

                            if (buttonContainerActiveView instanceof AppCompatImageView) {

                                ((AppCompatImageView) buttonContainerActiveView).setVisibility(View.GONE);
                            }

                            if (buttonContainerActiveView instanceof AppCompatTextView) {

                                if (((AppCompatTextView) buttonContainerActiveView).getId() == R.id.bottom_navigation_item_title) {
                                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ((AppCompatTextView) buttonContainerActiveView).getLayoutParams();
                                    lp.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                                }

                                if (((AppCompatTextView) buttonContainerActiveView).getId() == R.id.bottom_navigation_notification) {
                                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ((AppCompatTextView) buttonContainerActiveView).getLayoutParams();
                                    lp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
                                    lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * A re-tap on the current tab only asks that fragment to refresh. A real switch tells all
     * three fragments they will be hidden, sets the title, jumps the pager without animation,
     * shows the new fragment and loads its list. If the list has loaded before, its data is
     * cleared and the list is reset so the load starts over from page 1 with the HUD.
     */
    public void setSelectedItem(int position, boolean wasSelected) {

        // The fragments are fetched here, before either branch uses them, because they may not
        // have existed when createBottomBar ran.
        if (currentFragmentRecentMessages == null) {
            currentFragmentRecentMessages = adapter.getCurrentFragmentRecentMessages();
        }

        if (currentFragmentFriends == null) {
            currentFragmentFriends = adapter.getCurrentFragmentFriends();
        }

        if (currentFragmentResortChat == null) {
            currentFragmentResortChat = adapter.getCurrentFragmentResortChat();
        }

        // wasSelected is true only when the tapped tab was already current. These early returns
        // skip the hide/show and reload path entirely.
        if (position == 0 && wasSelected) {

            currentFragmentRecentMessages.refresh();

            return;
        }

        if (position == 1 && wasSelected) {

            currentFragmentFriends.refresh();

            return;
        }

        if (position == 2 && wasSelected) {

            currentFragmentResortChat.refresh();

            return;
        }

        // Each non-null fragment gets willBeHidden, including the one about to be shown, which
        // then gets willBeDisplayed below.
        if (currentFragmentRecentMessages != null) {
            currentFragmentRecentMessages.willBeHidden();
        }

        if (currentFragmentFriends != null) {
            currentFragmentFriends.willBeHidden();
        }

        if (currentFragmentResortChat != null) {
            currentFragmentResortChat.willBeHidden();
        }

        String title = null;

        switch (position) {

            case 0:

                title = Localize.translate(this, "MenuViews", "RecentMessages", "title");

                if (title == null) {
                    title = getString(R.string.recent_messages_title);
                }

                setNavigationTitle(title.toUpperCase());

                // The false argument switches pages without the smooth scroll animation, to match
                // the instant tab change.
                viewPager.setCurrentItem(position, false);

                currentFragmentRecentMessages = adapter.getCurrentFragmentRecentMessages();
                currentFragmentRecentMessages.willBeDisplayed();

                // Worked trace: on the first visit the flag is still true, so the list loads with
                // the HUD. On a later visit the flag is false, so the list, the adapter data and
                // the page counter are reset, the flag is set to true again, and the same load
                // runs from page 1 with the HUD.
                if (recentMessagesFirstInit) {

                    tryGetRecentMessages();

                } else {

                    currentFragmentRecentMessages.chatTabBarRecentMessagesFeedsList.clear();
                    currentFragmentRecentMessages.chatTabBarRecentMessagesAdapter.clearData();
                    currentFragmentRecentMessages.chatTabBarRecentMessagesAdapter.notifyDataSetChanged();
                    // The list is made invisible while the new data loads, so rows from the
                    // previous load are not seen during the reload.
                    currentFragmentRecentMessages.scrollView.setAlpha(0.0f);
                    currentFragmentRecentMessages.chatTabBarRecentMessagesReached = true;
                    currentPageRecentMessages = 1;
                    recentMessagesFirstInit = true;

                    tryGetRecentMessages();
                }

                break;

            case 1:

                title = Localize.translate(this, "MenuViews", "MyFriends", "title");

                if (title == null) {
                    title = getString(R.string.friends_title);
                }

                setNavigationTitle(title.toUpperCase());

                viewPager.setCurrentItem(position, false);

                currentFragmentFriends = adapter.getCurrentFragmentFriends();
                currentFragmentFriends.willBeDisplayed();

                if (friendsFirstInit) {

                    tryGetFriends();

                } else {

                    // Unlike the other two lists, friends have no page counter or reached flag,
                    // because GetFriends sends no paging parameters. Only the list, the adapter
                    // and the container alpha are reset.
                    currentFragmentFriends.chatTabBarFriendsFeedsList.clear();
                    currentFragmentFriends.chatTabBarFriendsAdapter.clearData();
                    currentFragmentFriends.chatTabBarFriendsAdapter.notifyDataSetChanged();
                    currentFragmentFriends.fragmentContainer.setAlpha(0.0f);
                    friendsFirstInit = true;

                    tryGetFriends();
                }

                break;

            case 2:

                title = Localize.translate(this, "MenuViews", "RecentMessagesResort", "title");

                if (title == null) {
                    title = getString(R.string.resort_chat_title);
                }

                setNavigationTitle(title.toUpperCase());

                viewPager.setCurrentItem(position, false);

                currentFragmentResortChat = adapter.getCurrentFragmentResortChat();

                currentFragmentResortChat.willBeDisplayed();

                if (resortChatFirstInit) {

                    tryGetResortChat();

                } else {

                    currentFragmentResortChat.chatTabBarResortChatFeedsList.clear();
                    currentFragmentResortChat.chatTabBarResortChatAdapter.clearData();
                    currentFragmentResortChat.chatTabBarResortChatAdapter.notifyDataSetChanged();
                    currentFragmentResortChat.scrollView.setAlpha(0.0f);
                    currentFragmentResortChat.chatTabBarResortChatReached = true;
                    currentPageResortChat = 1;
                    resortChatFirstInit = true;

                    tryGetResortChat();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Performs the same friends reset as case 1 of setSelectedItem but without changing tabs. It
     * uses currentFragmentFriends directly, so that reference must already be set.
     */
    public void reloadMyFriends() {

        currentFragmentFriends.chatTabBarFriendsFeedsList.clear();
        currentFragmentFriends.chatTabBarFriendsAdapter.clearData();
        currentFragmentFriends.chatTabBarFriendsAdapter.notifyDataSetChanged();
        currentFragmentFriends.fragmentContainer.setAlpha(0.0f);
        friendsFirstInit = true;

        tryGetFriends();
    }

    /**
     * Setting a title always hides and empties the subtitle as well, so no subtitle text from
     * before is left showing under a new title.
     */
    public void setNavigationTitle(String s) {
        navigationTitle.setText(s);
        navigationSubtitle.setVisibility(View.GONE);
        navigationSubtitle.setText("");
    }

    // ------
    // Menu
    // ------

    private void addDrawerItems() {

        // The holiday flag is read once, when the menu is built, and captured as a final value by
        // the click listener. Row 4 therefore routes on the value from creation time until the
        // activity is recreated.
        SharedPreferences mainDelegate = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
        final boolean isHoliday = mainDelegate.getBoolean("has_holiday", false);

        // Row titles, icon ids and badge strings all come from MibeniaUtils. onBadgeTaskComplete
        // later writes into this adapter's notifications list by index.
        DrawerMenuAdapter adapter = new DrawerMenuAdapter(this, MibeniaUtils.menuButtonTitles(this), MibeniaUtils.menuImagesID(), MibeniaUtils.notificationsArray()){

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                // On tablets the header row is set to the theme's action bar height, so its bottom
                // edge lines up with the toolbar next to the pinned drawer.
                if (isTablet) {
                    if (position == 0) {
                        view.requestLayout();
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        layoutParams.height = getActionBarHeight();
                        view.setLayoutParams(layoutParams);
                    }
                }

                return view;
            }
        };

        mDrawerList.setAdapter(adapter);

        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Each row position maps to a fixed action, so this switch must follow the order of
            // MibeniaUtils.menuButtonTitles. Most cases register a one-shot listener that removes
            // itself, then toggle the drawer. The action runs only once the drawer has finished
            // closing. Cases that call finish() replace this screen; the others leave it on the
            // back stack.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A row with this view id only toggles the drawer
                if (view.getId() == R.id.menuBackButton) {
                    if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    }
                }

                // Only a tap on the avatar in row 0 opens the account screen.
                if (position == 0 && view.getId() == R.id.menuAvatar) {
                    mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                        @Override
                        public void onDrawerClosed (View drawerView){
                            super.onDrawerClosed(drawerView);
                            mDrawerLayout.removeDrawerListener(this);

                            Intent intent = new Intent(ChatTabBar.this, MyAccount.class);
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

                // The row positions map to actions as follows: row 0 acts only through the avatar
                // check above, and row 1 has no case here. Rows whose handler calls finish()
                // replace this screen, while the others stack the new screen on top of it.
                switch (position) {

                    case 2:

                        // Opens the stored vendor_link in BrowserView, titled with the upper-cased
                        // translated label and subtitled with the stored first and last name. All
                        // three values are read only when the drawer has closed, not when the row
                        // is tapped.
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed (View drawerView){
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                String manageYourBusiness = null;

                                manageYourBusiness = Localize.translate(ChatTabBar.this, "Menu", "HOOHMenu2", "menu_manage_business");

                                if (manageYourBusiness == null) {
                                    manageYourBusiness = "MANAGE YOUR BUSINESS";
                                }



                                Intent intent = new Intent(ChatTabBar.this, BrowserView.class);

                                SharedPreferences sp = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                String vendorUrl = sp.getString("vendor_link", null);
                                String firstName = sp.getString("first_name", null);
                                String lastName = sp.getString("last_name", null);

                                intent.putExtra("url", vendorUrl);

                                intent.putExtra("title", manageYourBusiness.toUpperCase());
                                intent.putExtra("subtitle", firstName + " " + lastName);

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

                    case 3:

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed (View drawerView){
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                // finish() is called before starting HomeView, so this chat screen
                                // leaves the back stack and is replaced by the new one.
                                finish();

                                Intent intent = new Intent(ChatTabBar.this, HomeView.class);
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

                    case 4:

                        // Users with a holiday (the has_holiday preference as read when the menu
                        // was built) go to MyHolidays and this screen finishes. Others go to
                        // CheckInView, which is stacked on top and leaves this screen in place.
                        if (isHoliday) {

                            mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                                @Override
                                public void onDrawerClosed (View drawerView){
                                    super.onDrawerClosed(drawerView);
                                    mDrawerLayout.removeDrawerListener(this);

                                    finish();

                                    Intent intent = new Intent(ChatTabBar.this, MyHolidays.class);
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
                                public void onDrawerClosed (View drawerView){
                                    super.onDrawerClosed(drawerView);
                                    mDrawerLayout.removeDrawerListener(this);

                                    Intent intent = new Intent(ChatTabBar.this, CheckInView.class);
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

                        break;

                    case 5:

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed (View drawerView){
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                String myBookings = null;

                                myBookings = Localize.translate(ChatTabBar.this, "Menu", "HOOHMenu2", "menu_cell_my_bookings");

                                if(myBookings == null) {
                                    myBookings = "My Bookings";
                                }

                                Intent intent = new Intent(ChatTabBar.this, BrowserView.class);

                                SharedPreferences sp = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                String bookingsUrl = sp.getString("bookings_url", null);
                                String firstName = sp.getString("first_name", null);
                                String lastName = sp.getString("last_name", null);

                                intent.putExtra("url", bookingsUrl);

                                intent.putExtra("title", myBookings.toUpperCase());
                                intent.putExtra("subtitle", firstName + " " + lastName);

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

                    case 6:

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed (View drawerView){
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                finish();

                                Intent intent = new Intent(ChatTabBar.this, MyPhotosTabBar.class);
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

                    case 7:

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed (View drawerView){
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                finish();

                                Intent intent = new Intent(ChatTabBar.this, MyOffers.class);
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

                    case 8:

                        // A pinned landscape tablet drawer never closes, so an onDrawerClosed
                        // listener would not fire there. In that case the code switches straight
                        // to the friends tab, index 1. The tab is set only when it is not already
                        // current, so a tap does not count as a re-tap refresh.
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && isTablet) {

                            if(bottomNavigation.getCurrentItem() != 1) {
                                bottomNavigation.setCurrentItem(1);
                            }

                        } else {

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

                    case 9:

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed (View drawerView){
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                finish();

                                Intent intent = new Intent(ChatTabBar.this, GroupsTabBar.class);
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

                    case 10:

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed (View drawerView){
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                Intent intent = new Intent(ChatTabBar.this, MyAccount.class);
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

                    case 11:

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed (View drawerView){
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                finish();

                                Intent intent = new Intent(ChatTabBar.this, NotificationCenter.class);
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

                    case 12:

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed (View drawerView){
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);


                                Intent intent = new Intent(ChatTabBar.this, Operators.class);
                                // Operators gets three extras: from_menu, a guest flag that is the
                                // inverse of the registered state, and a forward_type of
                                // "userHoliday" or "user" depending on whether the user has a
                                // holiday.
                                intent.putExtra("from_menu", true);
                                intent.putExtra("from_guest", !MibeniaUtils.isRegistered(ChatTabBar.this));
                                intent.putExtra("forward_type", MibeniaUtils.hasHoliday(ChatTabBar.this) ? "userHoliday" : "user");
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

                    case 13:

                        // Language is started at once, without waiting for the drawer to close,
                        // and this screen is not finished. The drawer keeps its state while
                        // Language is on top.
                        Intent intent = new Intent(ChatTabBar.this, Language.class);
                        intent.putExtra("from_menu", true);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                        break;

                    case 14:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed (View drawerView){
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                String support = null;

                                support = Localize.translate(ChatTabBar.this, "Menu", "HOOHMenu2", "menu_cell_support");

                                if (support == null) {
                                    support = "Support";
                                }

                                SharedPreferences sp = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                String supportUrl = sp.getString("support_url", null);

                                // Without a stored support_url nothing opens. The drawer has
                                // already closed by this point and the listener has been removed,
                                // so the tap has no further effect.
                                if(supportUrl == null) {
                                    return;
                                }

                                Intent intent = new Intent(ChatTabBar.this, BrowserView.class);

                                intent.putExtra("url", supportUrl);

                                intent.putExtra("title", support.toUpperCase());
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

                    case 15:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed (View drawerView){
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                String tos = null;

                                tos = Localize.translate(ChatTabBar.this, "Menu", "HOOHMenu2", "menu_cell_tos");

                                if (tos == null) {
                                    tos = "Terms of use & Privacy Policy";
                                }

                                SharedPreferences sp = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                String tosUrl = sp.getString("terms_url", null);

                                if(tosUrl == null) {
                                    return;
                                }

                                Intent intent = new Intent(ChatTabBar.this, BrowserView.class);

                                intent.putExtra("url", tosUrl);

                                intent.putExtra("title", tos.toUpperCase());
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

                    case 16:

                        // Logout only asks for confirmation here. The drawer is closed later, in
                        // Logout.onPostExecute, and the sign-out steps run only after the server
                        // replies.
                        tryLogout();

                        break;

                    case 17:

                        // Uses the same vendor_link URL as row 2 but with the promote-business
                        // label as the title.
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed (View drawerView){
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                String partnerProgram = null;

                                partnerProgram = Localize.translate(ChatTabBar.this, "Menu", "HOOHMenu2", "menu_promote_business");

                                if (partnerProgram == null) {
                                    partnerProgram = "Promote your business";
                                }

                                Intent intent = new Intent(ChatTabBar.this, BrowserView.class);

                                SharedPreferences sp = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                String vendorUrl = sp.getString("vendor_link", null);
                                String firstName = sp.getString("first_name", null);
                                String lastName = sp.getString("last_name", null);

                                intent.putExtra("url", vendorUrl);

                                intent.putExtra("title", partnerProgram.toUpperCase());
                                intent.putExtra("subtitle", firstName + " " + lastName);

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

                    default:
                        break;
                }
            }

        });

    }

    /**
     * A local toggle is built and then copied into the field. onPostCreate, onConfigurationChanged
     * and onOptionsItemSelected use the field without a null check, so this method must run during
     * onCreate.
     */
    private void setupDrawer() {

        final ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // This listener replaces the toolbar navigation handler the toggle installed. The icon
        // toggles the drawer based on whether it is visible, which also covers a drawer that is
        // only partly open.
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

        this.mDrawerToggle = mDrawerToggle;

        // The badge drawable starts disabled and carries no count. onBadgeTaskComplete enables it
        // once a "total" badge value exists and fills in the text.
        BadgeDrawerArrowDrawable mBadgeDrawerArrowDrawable = new BadgeDrawerArrowDrawable(toolbar.getContext());

        mBadgeDrawerArrowDrawable.setTextColor(secondary_color);
        mBadgeDrawerArrowDrawable.setEnabled(false);

        mDrawerToggle.setDrawerArrowDrawable(mBadgeDrawerArrowDrawable);
    }

    /**
     * A non-empty result is stored in the application singleton. A null or empty result keeps the
     * badges stored earlier, and every display below is built from that stored value. The toolbar
     * badge shows "total". Tabs 0, 1 and 2 show chat-recent, chat-friends and chat-resort, and an
     * empty string clears a tab's badge. Drawer rows 3 to 11 show their own keys.
     */
    @Override
    public void onBadgeTaskComplete(String string) {

        final HOOHSingleton userSingleton = (HOOHSingleton)getApplicationContext();

        if (string != null) {
            if (string.length() > 0) {
                userSingleton.setBadges(string);
            }
        }

        if (MibeniaUtils.parseBadges(userSingleton.getBadges(), "total") != null) {
            if (mDrawerToggle != null) {
                // The cast holds only because setupDrawer installed a BadgeDrawerArrowDrawable on
                // this toggle.
                BadgeDrawerArrowDrawable mBadgeDrawerArrowDrawable = (BadgeDrawerArrowDrawable) mDrawerToggle.getDrawerArrowDrawable();
                mBadgeDrawerArrowDrawable.setText(MibeniaUtils.parseBadges(userSingleton.getBadges(), "total"));
                if (!mBadgeDrawerArrowDrawable.getEnabled()) {
                    mBadgeDrawerArrowDrawable.setEnabled(true);
                }
            }
        } else {
            if (mDrawerToggle != null) {
                BadgeDrawerArrowDrawable mBadgeDrawerArrowDrawable = (BadgeDrawerArrowDrawable) mDrawerToggle.getDrawerArrowDrawable();
                if (mBadgeDrawerArrowDrawable.getEnabled()) {
                    mBadgeDrawerArrowDrawable.setEnabled(false);
                }
            }
        }

        // Update home bottom bar

        if (bottomNavigation != null) {

            // Worked example: if parseBadges returns "4" for "chat-recent", tab 0 shows 4. If it
            // returns null, setNotification gets "" and any old badge on that tab disappears.
            if (MibeniaUtils.parseBadges(userSingleton.getBadges(), "chat-recent") != null) {
                bottomNavigation.setNotification(MibeniaUtils.parseBadges(userSingleton.getBadges(), "chat-recent"), 0);
            } else {
                bottomNavigation.setNotification("", 0);
            }

            if (MibeniaUtils.parseBadges(userSingleton.getBadges(), "chat-friends") != null) {
                bottomNavigation.setNotification(MibeniaUtils.parseBadges(userSingleton.getBadges(), "chat-friends"), 1);
            } else {
                bottomNavigation.setNotification("", 1);
            }

            if (MibeniaUtils.parseBadges(userSingleton.getBadges(), "chat-resort") != null) {
                bottomNavigation.setNotification(MibeniaUtils.parseBadges(userSingleton.getBadges(), "chat-resort"), 2);
            } else {
                bottomNavigation.setNotification("", 2);
            }
        }

        // Update menu

        if (mDrawerList != null) {

            DrawerMenuAdapter adapter = (DrawerMenuAdapter) mDrawerList.getAdapter();
            if (adapter != null) {

                // Indices 3 to 11 must match the drawer rows handled in onItemClick: resorts,
                // holidays, trips, photos, offers, live chat, groups, account, notification
                // center. Slots 0 to 2 and 12 upward are left as they were. A list with fewer than
                // 12 entries makes set throw IndexOutOfBoundsException.
                ArrayList<String> notificationsArray = adapter.getNotificationsArray();
                if (notificationsArray != null) {
                    notificationsArray.set(3, MibeniaUtils.parseBadges(userSingleton.getBadges(), "menu-resorts") != null ? MibeniaUtils.parseBadges(userSingleton.getBadges(), "menu-resorts") : "");
                    notificationsArray.set(4, MibeniaUtils.parseBadges(userSingleton.getBadges(), "menu-my-holidays") != null ? MibeniaUtils.parseBadges(userSingleton.getBadges(), "menu-my-holidays") : "");
                    notificationsArray.set(5, MibeniaUtils.parseBadges(userSingleton.getBadges(), "menu-my-trips") != null ? MibeniaUtils.parseBadges(userSingleton.getBadges(), "menu-my-trips") : "");
                    notificationsArray.set(6, MibeniaUtils.parseBadges(userSingleton.getBadges(), "menu-my-photos") != null ? MibeniaUtils.parseBadges(userSingleton.getBadges(), "menu-my-photos") : "");
                    notificationsArray.set(7, MibeniaUtils.parseBadges(userSingleton.getBadges(), "menu-offers-vouchers") != null ? MibeniaUtils.parseBadges(userSingleton.getBadges(), "menu-offers-vouchers") : "");
                    notificationsArray.set(8, MibeniaUtils.parseBadges(userSingleton.getBadges(), "menu-live-chat") != null ? MibeniaUtils.parseBadges(userSingleton.getBadges(), "menu-live-chat") : "");
                    notificationsArray.set(9, MibeniaUtils.parseBadges(userSingleton.getBadges(), "menu-groups") != null ? MibeniaUtils.parseBadges(userSingleton.getBadges(), "menu-groups") : "");
                    notificationsArray.set(10, MibeniaUtils.parseBadges(userSingleton.getBadges(), "menu-my-account") != null ? MibeniaUtils.parseBadges(userSingleton.getBadges(), "menu-my-account") : "");
                    notificationsArray.set(11, MibeniaUtils.parseBadges(userSingleton.getBadges(), "menu-notification-center") != null ? MibeniaUtils.parseBadges(userSingleton.getBadges(), "menu-notification-center") : "");
                }

                // Changing the notifications list alone does not redraw the rows. This call makes
                // the list view rebind its visible rows with the new badge values.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * syncState runs after the activity has restored its state, so the toggle's indicator matches
     * whether the drawer is open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    /**
     * Runs when the activity handles a configuration change itself instead of being recreated. It
     * applies the same pinned-or-overlay drawer layout as setupTabletDrawer, using the orientation
     * from newConfig.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        mDrawerToggle.onConfigurationChanged(newConfig);

        RelativeLayout layout = findViewById(R.id.masterLayout);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            toolbar.setNavigationIcon(null);

            // The display metrics already reflect the new orientation here, so in landscape
            // widthPixels is the long side and the drawer gets 30% of it.
            int dw = displayMetrics.widthPixels * 30 / 100;

            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            params.width = dw;
            mDrawerList.setLayoutParams(params);

            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.setMarginStart(dw);
            layout.setLayoutParams(layoutParams);
            mDrawerLayout.setScrimColor(Color.TRANSPARENT);
            if (!mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }

        } else {

            toolbar.setNavigationIcon(R.drawable.menuicon);

            int dw = displayMetrics.heightPixels * 30 / 100;

            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            params.width = dw;
            mDrawerList.setLayoutParams(params);

            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.setMarginStart(0);
            layout.setLayoutParams(layoutParams);

            mDrawerLayout.setScrimColor(0x99000000);
        }


    }

    /**
     * Resolves the theme's actionBarSize attribute in pixels and returns 0 if the theme does not
     * define it. recycle is called once the value has been read, as TypedArray requires.
     */
    private int getActionBarHeight() {

        int actionBarHeight = 0;

        TypedArray styledAttributes = ChatTabBar.this.getTheme().obtainStyledAttributes(
            new int[] { android.R.attr.actionBarSize });
        actionBarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        return actionBarHeight;
    }

    /**
     * Called again after each invalidateOptionsMenu from onResume, so the avatar is reloaded on
     * every resume. When the stored photo URL is present, Picasso loads it into the menu icon. A
     * failed load leaves the icon that R.menu.menu defines.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        final MenuItem settingsItem = menu.findItem(R.id.action_name);

        final SharedPreferences mainDelegate = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);

        String photo = mainDelegate.getString("photo", null);

        if (photo != null) {

            photoTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                    settingsItem.setIcon(bitmapDrawable);
                }
                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) { }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) { }
            };

            Picasso.get().load(photo).into(photoTarget);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true shows the inflated menu. Its action_name item is the one
        // onPrepareOptionsMenu replaces with the avatar.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The drawer toggle gets the first chance at every item, so a home or up press is consumed
        // there before the account item is checked.
        if (mDrawerToggle.onOptionsItemSelected(item)) { return true; }

        if (item.getItemId() == R.id.action_name) {

            Intent intent = new Intent(ChatTabBar.this, MyAccount.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in, R.anim.nothing);

            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Any key press first closes an open drawer, except the pinned landscape tablet panel.
        if (mDrawerLayout.isDrawerVisible(GravityCompat.START) && !(isTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }

        // Back does not finish this activity. moveTaskToBack(false) sends the task to the
        // background only if this activity is its root, and the key is consumed either way. Other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    // ------
    // HUD
    // ------

    public void showHUD() {

        // No dialog is created while the activity is finishing, because showing a dialog on a
        // finishing activity can fail.
        if (!isFinishing()) {
            hud = new MibeniaHUD();
            hud.showDialog(this);
        }
    }

    public void hideHUD() {

        // Only a dialog that is showing is dismissed. hideHUD depends on hud having been set by an
        // earlier showHUD.
        if(hud.dialog.isShowing()) {
            hud.dialog.dismiss();
        }
    }

    // -----
    // API
    // -----

    private static class GetRecentMessages extends AsyncTask<String, String, String> {

        /**
         * The task is a static nested class holding only a WeakReference, so a running request
         * does not keep a destroyed activity alive. Each callback reads the reference again and
         * stops if the activity has been collected.
         */
        private WeakReference<ChatTabBar> activityReference;

        GetRecentMessages(ChatTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread. The URL is the stored API link followed by
         * "getRecentMessages/?key=" and the stored key, so the link must end where an endpoint
         * name can be appended. The POST body sends limit 20, the current page and the user_id
         * from mainDelegate.
         */
        protected String doInBackground(String... args) {

            ChatTabBar activity = activityReference.get();

            if(activity == null) {
                return null;
            }

            JSONParser jsonParser = new JSONParser();

            SharedPreferences sp = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String APIString = sp.getString("link", null);
            String key = sp.getString("key", null);

            String url = APIString + "getRecentMessages/" + "?key=" + key;

            SharedPreferences mainDelegate = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = mainDelegate.getString("user_id", null);

            HashMap<String, String> params = new HashMap<>();
            params.put("limit", "20");
            params.put("page", String.valueOf(activity.currentPageRecentMessages));
            params.put("user_id", user_id);

            // Getting JSON from URL
            return jsonParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(String json) {

            ChatTabBar activity = activityReference.get();

            if(activity == null) {
                return;
            }

            // The HUD is hidden and the flag cleared before the response is parsed, so even a
            // failed or error response ends the first-load state. A retry after that runs without
            // the HUD.
            if (activity.recentMessagesFirstInit) {
                activity.hideHUD();
                activity.recentMessagesFirstInit = false;
            }

            JSONObject responseErrorObj = null;
            JSONArray responseArray = null;

            try {
                if (json != null) {
                    // nextValue reads the type of the top-level value. An object is treated as an
                    // error reply and an array as the list data. Any other value, or a malformed
                    // body that throws, leaves both as null.
                    Object json2 = new JSONTokener(json).nextValue();
                    if (json2 instanceof JSONObject) {
                        responseErrorObj = new JSONObject(json);
                    }
                    if (json2 instanceof JSONArray) {
                        responseArray = new JSONArray(json);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (responseErrorObj != null) {
                    // When the server sends "error": true, an alert shows the server's message,
                    // with a button that dismisses it and calls tryGetRecentMessages again. The
                    // return keeps the fragment from being updated with this response.
                    if (responseErrorObj.has("error") && responseErrorObj.getBoolean("error")) {
                        if (!activity.isFinishing()) {

                            final MibeniaAlertView alert = new MibeniaAlertView(activity);
                            alert.showDialog(activity, activity.getAlertText("title"), responseErrorObj.getString("message"), activity.getAlertText("button"));
                            alert.dialogButton.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    alert.dialog.dismiss();
                                    activity.tryGetRecentMessages();
                                }
                            });
                        }
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (activity.currentFragmentRecentMessages == null) {
                activity.currentFragmentRecentMessages = activity.adapter.getCurrentFragmentRecentMessages();
            }

            // Only an array reaches the fragment. A null or unparsed body leaves the list as it
            // was.
            if (responseArray != null) {
                activity.currentFragmentRecentMessages.didFinishLoading(responseArray);
            }
        }
    }

    /**
     * The HUD is shown only for a first load. Offline, the first-load HUD is hidden again and an
     * alert offers a retry, and each retry tap calls this method again with a fresh network check.
     */
    public void tryGetRecentMessages() {

        if (recentMessagesFirstInit) {
            showHUD();
        }

        if (MibeniaUtils.isNetworkAvailable(this)) {
            new GetRecentMessages(this).execute();

        } else {

            if (recentMessagesFirstInit) {
                hideHUD();
            }

            if (!isFinishing()) {

                final MibeniaAlertView alert = new MibeniaAlertView(this);
                alert.showDialog(this, getAlertText("title"), getAlertText("content"), getAlertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        tryGetRecentMessages();
                    }
                });
            }
        }
    }

    private static class GetResortChat extends AsyncTask<String, String, String> {

        private WeakReference<ChatTabBar> activityReference;

        GetResortChat(ChatTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {

            ChatTabBar activity = activityReference.get();

            if(activity == null) {
                return null;
            }

            JSONParser jsonParser = new JSONParser();

            SharedPreferences sp = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String APIString = sp.getString("link", null);
            String key = sp.getString("key", null);

            // Same request shape as GetRecentMessages, sent to the getResortsMessages endpoint
            // with the resort chat page counter.
            String url = APIString + "getResortsMessages/" + "?key=" + key;

            SharedPreferences mainDelegate = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = mainDelegate.getString("user_id", null);

            HashMap<String, String> params = new HashMap<>();
            params.put("limit", "20");
            params.put("page", String.valueOf(activity.currentPageResortChat));
            params.put("user_id", user_id);

            // Getting JSON from URL
            return jsonParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(String json) {

            ChatTabBar activity = activityReference.get();

            if(activity == null) {
                return;
            }

            if (activity.resortChatFirstInit) {
                activity.hideHUD();
                activity.resortChatFirstInit = false;
            }

            JSONObject responseErrorObj = null;
            JSONArray responseArray = null;

            try {
                if (json != null) {
                    Object json2 = new JSONTokener(json).nextValue();
                    if (json2 instanceof JSONObject) {
                        responseErrorObj = new JSONObject(json);
                    }
                    if (json2 instanceof JSONArray) {
                        responseArray = new JSONArray(json);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Unlike GetRecentMessages, there is no return after the error alert. Control falls
            // through to didFinishLoading, which receives null as the array whenever the reply was
            // an object, a malformed body or null.
            try {
                if (responseErrorObj != null) {
                    if (responseErrorObj.has("error") && responseErrorObj.getBoolean("error")) {
                        if (!activity.isFinishing()) {

                            final MibeniaAlertView alert = new MibeniaAlertView(activity);
                            alert.showDialog(activity, activity.getAlertText("title"), responseErrorObj.getString("message"), activity.getAlertText("button"));
                            alert.dialogButton.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    alert.dialog.dismiss();
                                    activity.tryGetResortChat();
                                }
                            });
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (activity.currentFragmentResortChat == null) {
                activity.currentFragmentResortChat = activity.adapter.getCurrentFragmentResortChat();
            }

            activity.currentFragmentResortChat.didFinishLoading(responseArray);
        }
    }

    /**
     * Mirrors tryGetRecentMessages for the resort list, using resortChatFirstInit for the HUD and
     * GetResortChat for the request.
     */
    public void tryGetResortChat() {

        if (resortChatFirstInit) {
            showHUD();
        }

        if (MibeniaUtils.isNetworkAvailable(this)) {
            new GetResortChat(this).execute();

        } else {

            if (resortChatFirstInit) {
                hideHUD();
            }

            if (!isFinishing()) {

                final MibeniaAlertView alert = new MibeniaAlertView(this);
                alert.showDialog(this, getAlertText("title"), getAlertText("content"), getAlertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        tryGetResortChat();
                    }
                });
            }
        }
    }

    private static class GetFriends extends AsyncTask<String, String, String> {

        private WeakReference<ChatTabBar> activityReference;

        GetFriends(ChatTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {

            ChatTabBar activity = activityReference.get();

            if(activity == null) {
                return null;
            }

            JSONParser jsonParser = new JSONParser();

            SharedPreferences sp = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String APIString = sp.getString("link", null);
            String key = sp.getString("key", null);

            // The friends request carries only user_id, with no page or limit, so the whole list
            // comes back in one reply.
            String url = APIString + "myFriends/" + "?key=" + key;

            SharedPreferences mainDelegate = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = mainDelegate.getString("user_id", null);

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);

            // Getting JSON from URL
            return jsonParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(String json) {

            ChatTabBar activity = activityReference.get();

            if(activity == null) {
                return;
            }

            if (activity.friendsFirstInit) {
                activity.hideHUD();
                activity.friendsFirstInit = false;
            }

            JSONObject responseErrorObj = null;
            JSONArray responseArray = null;

            try {
                if (json != null) {
                    Object json2 = new JSONTokener(json).nextValue();
                    if (json2 instanceof JSONObject) {
                        responseErrorObj = new JSONObject(json);
                    }
                    if (json2 instanceof JSONArray) {
                        responseArray = new JSONArray(json);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (responseErrorObj != null) {
                    if (responseErrorObj.has("error") && responseErrorObj.getBoolean("error")) {
                        if (!activity.isFinishing()) {

                            final MibeniaAlertView alert = new MibeniaAlertView(activity);
                            alert.showDialog(activity, activity.getAlertText("title"), responseErrorObj.getString("message"), activity.getAlertText("button"));
                            alert.dialogButton.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    alert.dialog.dismiss();
                                    activity.tryGetFriends();
                                }
                            });
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (activity.currentFragmentFriends == null) {
                activity.currentFragmentFriends = activity.adapter.getCurrentFragmentFriends();
            }

            // didFinishLoading is called whatever the outcome. responseArray is null for error
            // replies, failed parses and a null body.
            activity.currentFragmentFriends.didFinishLoading(responseArray);
        }
    }

    /**
     * Mirrors the other tryGet methods, using friendsFirstInit for the HUD and GetFriends for the
     * request.
     */
    public void tryGetFriends() {

        if (friendsFirstInit) {
            showHUD();
        }

        if (MibeniaUtils.isNetworkAvailable(this)) {
            new GetFriends(this).execute();

        } else {

            if (friendsFirstInit) {
                hideHUD();
            }

            if (!isFinishing()) {

                final MibeniaAlertView alert = new MibeniaAlertView(this);
                alert.showDialog(this, getAlertText("title"), getAlertText("content"), getAlertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        tryGetFriends();
                    }
                });
            }
        }
    }

    private static class SendFriendshipAnswer extends AsyncTask<String, String, String> {

        private WeakReference<ChatTabBar> activityReference;

        SendFriendshipAnswer(ChatTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {

            ChatTabBar activity = activityReference.get();

            if(activity == null) {
                return null;
            }

            JSONParser jsonParser = new JSONParser();

            SharedPreferences sp = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String APIString = sp.getString("link", null);
            String key = sp.getString("key", null);

            String url = APIString + "acceptFriend/" + "?key=" + key;

            SharedPreferences mainDelegate = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = mainDelegate.getString("user_id", null);

            // Sends user_id, friend_id and status to acceptFriend, taking the last two from the
            // public fields on the activity.
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("friend_id", activity.myFriendToSendFriendID);
            params.put("status", activity.myFriendToSendStatus);

            // Getting JSON from URL
            return jsonParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(String json) {

            ChatTabBar activity = activityReference.get();

            if(activity == null) {
                return;
            }

            JSONObject response = null;

            try {
                if (json != null) {
                    Object json2 = new JSONTokener(json).nextValue();
                    if (json2 instanceof JSONObject) {
                        response = new JSONObject(json);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only a JSON object reply reaches the friends fragment. A top-level array, a
            // malformed body or no body is dropped and the fragment is not notified.
            if (response != null) {
                if (activity.currentFragmentFriends == null) {
                    activity.currentFragmentFriends = activity.adapter.getCurrentFragmentFriends();
                }

                activity.currentFragmentFriends.didFinishLoadingFriendship(response);
            }
        }
    }

    /**
     * No HUD and no first-init flag are involved. Offline, the same retry alert is shown, and each
     * retry calls this method again.
     */
    public void trySendFriendshipAnswer() {

        if (MibeniaUtils.isNetworkAvailable(this)) {
            new SendFriendshipAnswer(this).execute();

        } else {

            if (!isFinishing()) {

                final MibeniaAlertView alert = new MibeniaAlertView(this);
                alert.showDialog(this, getAlertText("title"), getAlertText("content"), getAlertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        trySendFriendshipAnswer();
                    }
                });
            }
        }
    }

    /**
     * Each resume refocuses the drawer, rebuilds the options menu so the avatar reloads, and
     * starts BadgeTask. Then the visible list is reloaded from page 1, but only if it has finished
     * a first load. On the first resume after onCreate both flags are still true, so no second
     * load starts. Only tabs 0 and 2 are reloaded here, never the friends tab.
     */
    @Override
    public void onResume() {
        super.onResume();

        mDrawerLayout.requestFocus();

        this.invalidateOptionsMenu();

        new BadgeTask(this).execute();

        // REDRAW

        if (!recentMessagesFirstInit) {
            if (bottomNavigation.getCurrentItem() == 0) {

                if (currentFragmentRecentMessages == null) {
                    currentFragmentRecentMessages = adapter.getCurrentFragmentRecentMessages();
                }

                currentFragmentRecentMessages.chatTabBarRecentMessagesFeedsList.clear();
                currentFragmentRecentMessages.chatTabBarRecentMessagesAdapter.clearData();
                currentFragmentRecentMessages.chatTabBarRecentMessagesAdapter.notifyDataSetChanged();
                currentFragmentRecentMessages.scrollView.setAlpha(0.0f);
                currentFragmentRecentMessages.chatTabBarRecentMessagesReached = true;
                currentPageRecentMessages = 1;
                recentMessagesFirstInit = true;

                tryGetRecentMessages();
            }
        }

        if (!resortChatFirstInit) {
            if (bottomNavigation.getCurrentItem() == 2) {

                if (currentFragmentResortChat == null) {
                    currentFragmentResortChat = adapter.getCurrentFragmentResortChat();
                }

                currentFragmentResortChat.chatTabBarResortChatFeedsList.clear();
                currentFragmentResortChat.chatTabBarResortChatAdapter.clearData();
                currentFragmentResortChat.chatTabBarResortChatAdapter.notifyDataSetChanged();
                currentFragmentResortChat.scrollView.setAlpha(0.0f);
                currentFragmentResortChat.chatTabBarResortChatReached = true;
                currentPageResortChat = 1;
                resortChatFirstInit = true;

                tryGetResortChat();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Builds a yes/no dialog from translated labels, with English fallbacks. Yes shows the HUD and
     * starts Logout when the network is available. Offline, it hides the HUD and opens this dialog
     * again. No only dismisses the dialog.
     */
    public void tryLogout() {

        String logoutTitle = null;

        logoutTitle = Localize.translate(this, "Menu", "HOOHMenu2", "menu_cell_logout");

        if (logoutTitle == null) {
            logoutTitle = "Logout";
        }

        String logoutQuestion = null;

        logoutQuestion = Localize.translate(this, "Menu", "HOOHMenu2", "menu_cell_logout_question");

        if (logoutQuestion == null) {
            logoutQuestion = "Are you sure?";
        }

        String yesText = null;

        yesText = Localize.translate(this, "alert", "alert_button_yes", null);

        if (yesText == null) {
            yesText = "Yes";
        }

        String noText = null;

        noText = Localize.translate(this, "alert", "alert_button_no", null);

        if (noText == null) {
            noText = "No";
        }

        AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setIcon(null)
                .setTitle(logoutTitle)
                .setMessage(logoutQuestion)
                .setPositiveButton(yesText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        showHUD();

                        if (MibeniaUtils.isNetworkAvailable(ChatTabBar.this)) {
                            new Logout(ChatTabBar.this).execute();

                        } else {
                            hideHUD();
                            tryLogout();
                        }
                    }
                })
                .setNegativeButton(noText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();

        // The button colors are set after show() because AlertDialog.getButton returns null until
        // the dialog has been shown.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(secondary_color);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(secondary_color);
    }

    private static class Logout extends AsyncTask<String, String, String> {

        private WeakReference<ChatTabBar> activityReference;

        Logout(ChatTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {

            ChatTabBar activity = activityReference.get();

            if(activity == null) {
                return null;
            }

            JSONParser jsonParser = new JSONParser();

            SharedPreferences sp = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String APIString = sp.getString("link", null);
            String key = sp.getString("key", null);

            String url = APIString + "logout/" + "?key=" + key;

            SharedPreferences mainDelegate = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = mainDelegate.getString("user_id", null);

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            // Besides user_id, the logout request sends the device token from SharedPrefManager as
            // "udid".
            params.put("udid", SharedPrefManager.getInstance(activity).getDeviceToken());

            // Getting JSON from URL
            return jsonParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(String json) {

            ChatTabBar activity = activityReference.get();

            if(activity == null) {
                return;
            }

            activity.hideHUD();

            // Any non-empty reply counts as a successful logout, and its content is not parsed.
            // The sign-out steps wait in an onDrawerClosed listener. The tap came from the drawer,
            // so it is normally visible and the closeDrawer branch triggers them.
            if (json != null) {
                if (json.length() > 0) {
                    activity.mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                        @Override
                        public void onDrawerClosed (View drawerView){
                            super.onDrawerClosed(drawerView);
                            activity.mDrawerLayout.removeDrawerListener(this);

                            // Signs out of Facebook login and, when the singleton holds a client,
                            // Google sign-in. It then clears every key in mainDelegate, including
                            // user_id and the URLs, and opens LoginScreen with
                            // FLAG_ACTIVITY_CLEAR_TOP.
                            LoginManager.getInstance().logOut();

                            HOOHSingleton userSingleton = ((HOOHSingleton) activity.getApplicationContext());
                            GoogleSignInClient googleSignInClient = userSingleton.getGoogleClient();
                            if (googleSignInClient != null) {
                                googleSignInClient.signOut();
                            }

                            SharedPreferences mainDelegate = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                            mainDelegate.edit().clear().apply();

                            Intent intent = new Intent(activity, LoginScreen.class);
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
                    return;
                }
            }

            // A null or empty reply shows the logout confirmation again, so the user can retry or
            // cancel.
            activity.tryLogout();
        }
    }

    /**
     * Missing preference keys default each channel to 0, so with no stored colors the result is
     * opaque black (alpha 255, r = g = b = 0).
     */
    private void createPrimaryColor() {

        SharedPreferences colorsData = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);

        int r = colorsData.getInt("primary_r", 0);
        int g = colorsData.getInt("primary_g", 0);
        int b = colorsData.getInt("primary_b", 0);

        primary_color = Color.argb(255, r, g, b);
    }

    /**
     * Built the same way as the primary color, but from the secondary_r, secondary_g and
     * secondary_b keys.
     */
    private void createSecondaryColor() {

        SharedPreferences colorsData = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);

        int r = colorsData.getInt("secondary_r", 0);
        int g = colorsData.getInt("secondary_g", 0);
        int b = colorsData.getInt("secondary_b", 0);

        secondary_color = Color.argb(255, r, g, b);
    }

    /**
     * All three labels are looked up on every call, each with an English fallback. "title" returns
     * the title and "content" the connection message. Any other argument, such as "button",
     * returns the button text. A null argument throws NullPointerException at the equals call.
     */
    public String getAlertText(String string) {

        String titleAlert = null;
        titleAlert = Localize.translate(this, "alert", "alert_title", null);
        if (titleAlert == null) {
            titleAlert = "ERROR";
        }

        String contentText = null;
        contentText = Localize.translate(this, "alert", "alert_content", null);
        if (contentText == null) {
            contentText = "Check your internet connection";
        }

        String buttonText = null;
        buttonText = Localize.translate(this, "alert", "alert_button_ok", null);
        if (buttonText == null) {
            buttonText = "Ok";
        }

        if (string.equals("title")) { return titleAlert; }
        if (string.equals("content")) { return contentText; }

        return buttonText;
    }

}
