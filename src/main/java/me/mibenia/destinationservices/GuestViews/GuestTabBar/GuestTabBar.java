/*
 * Runs the guest view of one resort: a toolbar, a bottom bar of five tabs that drives a pager of
 * ten fragment pages, and a side drawer menu whose account actions ask the guest to log in. The
 * resort id, name and country come from the launching intent. Brand colours are read from the
 * "colors" preferences before any view is tinted. Four AsyncTask subclasses post to an API whose
 * base link and key are read from the "API" preferences. They hand the JSON results to the cached
 * home or activity fragment, or show a retry alert. Tab changes go through setSelectedItem, which
 * hides every cached fragment, shows the chosen one and retitles the toolbar.
 */
package me.mibenia.destinationservices.GuestViews.GuestTabBar;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import me.mibenia.destinationservices.CustomCells.WeatherActivityCell;
import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.FWLAlert.MibeniaAlertViewDouble;
import me.mibenia.destinationservices.FWLAlert.MibeniaHUD;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Login.Language;
import me.mibenia.destinationservices.Login.LoginScreen;
import me.mibenia.destinationservices.Menu.DrawerMenuAdapter;
import me.mibenia.destinationservices.Operators.Operators;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.Travellers.TravelersPhotosAdapter;
import me.mibenia.destinationservices.Viewers.BrowserView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;
import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

public class GuestTabBar extends ActivityManagePermission {

    /**
     * Same numeric value as Context.MODE_PRIVATE; the static tasks use it when they read the API
     * preferences.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;
    /**
     * Preferences file holding the primary_r/g/b and secondary_r/g/b integers that
     * createPrimaryColor and createSecondaryColor turn into opaque colours.
     */
    private static final String FWL_COLORS = "colors";
    /**
     * Preferences file holding "link", the base URL prefix, and "key", the query parameter that
     * every background request appends to its endpoint path.
     */
    private static final String API_DATA = "API";
    private GuestViewPagerAdapter adapter;
    private AHBottomNavigationViewPager viewPager;
    /**
     * Controls whether onCreateOptionsMenu shows the login item. Every write is followed by
     * invalidateOptionsMenu so the toolbar rebuilds with the new value.
     */
    private boolean showRightItem = true;
    /**
     * Holds the five bar items in tab order: home, activity, who, chat, more. Their index is the
     * position passed to setSelectedItem, so reordering them changes which page each tab opens.
     */
    private ArrayList<AHBottomNavigationItem> bottomNavigationItems = new ArrayList<>();
    /**
     * True until the first GetActivity result arrives. While it is true, tryGetActivity shows the
     * HUD and opening tab 1 triggers a fetch. After that result, the activity tab no longer
     * fetches on display.
     */
    private boolean activityFirstInit = true;
    /**
     * Replaced on every showHUD call, so hideHUD only ever dismisses the most recent dialog.
     */
    private MibeniaHUD hud;
    /**
     * Fragment references are cached lazily from the adapter and may be null until first looked
     * up. The two public ones are also read and filled by the nested tasks and by
     * onConfigurationChanged.
     */
    public GuestTabBarHomeFragment currentFragmentHome;
    public GuestTabBarActivityFragment currentFragmentActivity;
    private GuestTabBarWhoFragment currentFragmentWho;
    private GuestTabBarChatFragment currentFragmentChat;
    private GuestTabBarMoreFragment currentFragmentMore;
    private GuestTabBarTripsFragment currentFragmentTrips;
    private GuestTabBarEventsFragment currentFragmentEvents;
    private GuestTabBarPlacesFragment currentFragmentPlaces;
    private GuestTabBarOffersFragment currentFragmentOffers;
    private GuestTabBarTransfersFragment currentFragmentTransfers;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;

    /**
     * Sent as the "page" parameter by GetActivity. Nothing in this class changes it from 1.
     */
    public int currentPageActivity = 1;

    /**
     * Both colours are opaque ARGB ints built in onCreate, before the window, toolbar and bottom
     * bar read them.
     */
    public int primary_color;
    public int secondary_color;

    /**
     * Read from the isTablet boolean resource. It decides the orientation lock, whether the drawer
     * docks beside the content, the height of drawer row 0, and the photo request limit of 8
     * versus 6.
     */
    public boolean isTablet = false;

    public String transfer_section_link = null;
    public String transfer_section_name = null;
    public String emergency_section_link = null;
    public String emergency_section_name = null;

    public AHBottomNavigation bottomNavigation;
    Toolbar toolbar;
    TextView navigationTitle;
    TextView navigationSubtitle;

    /**
     * Typefaces loaded from assets in onCreate and used for the toolbar title, subtitle and bottom
     * bar titles. They stay null until onCreate has loaded them.
     */
    public Typeface SLEEKL;
    public Typeface SLEEKB;

    /**
     * Filled from the intent extras "resort_id", "resort_name" and "country_name". The id is
     * posted with every resort request, and the name is uppercased for the toolbar title.
     */
    String resortID;
    String resortName;
    String resortCountry;

    /**
     * Builds the screen in a fixed order: colours, window bars, orientation, fonts, intent extras,
     * bottom bar (which also starts the resort and weather requests), toolbar, the storage
     * permission prompt, then the drawer. Moving the colour or font steps later would tint or
     * style views with unset values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_tab_bar);

        // These must run first: the window bars, toolbar and bottom bar all read primary_color,
        // and the chevron reads secondary_color. With no saved preferences every component
        // defaults to 0, giving opaque black.
        createPrimaryColor();
        createSecondaryColor();

        Window window = this.getWindow();
        if (window != null) {
            // The window must draw its own system bar backgrounds, and the translucent status flag
            // must be cleared, for setStatusBarColor and setNavigationBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(primary_color);
            // Null transitions turn off the window enter and exit animations, leaving only the
            // overridePendingTransition slides used throughout this class.
            window.setEnterTransition(null);
            window.setExitTransition(null);
        }

        // Tablets keep any orientation the system gives them. Phones are locked to portrait,
        // except on API 26 (O), where the orientation is left unspecified.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if(!isTablet) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        //Fonts
        SLEEKL = Typeface.createFromAsset(getAssets(),"fonts/weblysleekuisl.ttf");
        // The fonts must be loaded before the bottom bar is built, because createBottomBar hands
        // SLEEKB to the bar for its titles.
        SLEEKB = Typeface.createFromAsset(getAssets(),"fonts/weblysleekuisb.ttf");

        //Get bundle data from previous Activities
        Bundle bundle = getIntent().getExtras();
        // Without extras, the id, name and country stay null.
        if(bundle!=null) {
            resortID = bundle.getString("resort_id");
            resortName = bundle.getString("resort_name");
            resortCountry = bundle.getString("country_name");
        }

        //Bottom Navigation ViewPager
        createBottomBar();

        // Set up the toolbar.
        toolbar = findViewById(R.id.toolbar);
        // The bottom bar has already been built and its requests started. The toolbar is set up
        // afterwards, and the title display is turned off because the layout's own TextViews show
        // the title and subtitle.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Enabling home-as-up makes taps on the navigation icon arrive in onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        navigationTitle = toolbar.findViewById(R.id.toolbar_title);
        navigationTitle.setTypeface(SLEEKL);
        // The title shows the resort name in upper case. The same conversion is repeated by
        // setSelectedItem for tabs 0 and 1.
        navigationTitle.setText(resortName.toUpperCase());
        navigationTitle.setTextSize(16);

        navigationSubtitle = toolbar.findViewById(R.id.toolbar_subtitle);
        navigationSubtitle.setTypeface(SLEEKB);
        navigationSubtitle.setAlpha(0.6f);
        navigationSubtitle.setText(resortCountry);
        navigationSubtitle.setTextSize(12);

        toolbar.setNavigationIcon(R.drawable.gobackicon);
        toolbar.setBackgroundColor(primary_color);

        //Request permission if not exists
        if(!isPermissionsGranted(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            // The prompt is shown only when either storage permission is missing. A grant does
            // nothing further, and both kinds of denial show the same long toast at the bottom
            // centre.
            askCompactPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResult() {
                @Override
                public void permissionGranted() {
                }

                @Override
                public void permissionDenied() {
                    Toast toast = Toast.makeText(getApplicationContext(), "Videos cannot be played, permission needed.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                }

                @Override
                public void permissionForeverDenied() {
                    Toast toast = Toast.makeText(getApplicationContext(), "Videos cannot be played, permission needed.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                }
            });
        }

        // The drawer list and its DrawerLayout are looked up here. The drawer shadow is drawn on
        // the start edge, where both menu callbacks open and close the drawer.
        mDrawerList = (ListView) findViewById(R.id.navList);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.activity_guest_tab_bar);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        mDrawerLayout.requestDisallowInterceptTouchEvent(false);

        // The adapter and click handling are installed first; setupTabletDrawer then sizes the
        // list and may open the drawer for docked tablet use.
        addDrawerItems();
        setupTabletDrawer();
    }

    /**
     * Does nothing on phones. In tablet landscape it docks the drawer as a permanent side panel:
     * 30% of the screen width wide, content pushed aside by the same margin, no scrim, and forced
     * open. In tablet portrait the drawer becomes an overlay 30% of the screen height wide, with
     * no content margin, a dim scrim, and closed if open.
     */
    private void setupTabletDrawer() {
        if(!isTablet) { return; }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        RelativeLayout mainLayout = findViewById(R.id.masterLayout);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The multiplication happens before the division so integer maths keeps precision. For
            // example, 1366 px × 30 / 100 = 409 px (409.8 truncated).
            int drawerWidth = displayMetrics.widthPixels * 30 / 100; //30%_WIDTH

            DrawerLayout.LayoutParams lpDrawer = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            lpDrawer.width = drawerWidth;
            mDrawerList.setLayoutParams(lpDrawer);

            //Update shrink margin
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) mainLayout.getLayoutParams();
            // The margin matches the drawer width exactly, so the docked drawer sits beside the
            // content instead of covering it.
            lp.setMarginStart(drawerWidth);
            mainLayout.setLayoutParams(lp);

            // A transparent scrim keeps the content undimmed while the docked drawer is open.
            mDrawerLayout.setScrimColor(Color.TRANSPARENT);

            if(!mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        } else {
            // Portrait uses the height, which is the longer side, so the overlay drawer keeps the
            // same pixel width as in landscape. For example, a 1280 × 800 landscape screen gives
            // 384 px, and in portrait 1280 × 30 / 100 is again 384 px.
            int drawerWidth = displayMetrics.heightPixels * 30 / 100; //30%_HEIGHT

            DrawerLayout.LayoutParams lpDrawer = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            lpDrawer.width = drawerWidth;
            mDrawerList.setLayoutParams(lpDrawer);

            //Reset Shrink margin
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) mainLayout.getLayoutParams();
            lp.setMarginStart(0);
            mainLayout.setLayoutParams(lp);

            // 0x99 is an alpha of 153 of 255 (about 60%) black, dimming the content behind the
            // overlay drawer.
            mDrawerLayout.setScrimColor(0x99000000);

            if(mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
            }
        }
    }

    /**
     * Fills the drawer with titles, icons and notification data from the utility helpers, and
     * routes row taps by position. Rows 2, 4–11 and 17 need an account and show the login prompt.
     * Row 3 finishes at once and row 13 opens Language at once. Rows 12, 14, 15 and 16 wait until
     * the drawer has closed before acting.
     */
    private void addDrawerItems() {
        DrawerMenuAdapter drawerAdapter = new DrawerMenuAdapter(this, MibeniaUtils.menuButtonTitles(this), MibeniaUtils.menuImagesID(), MibeniaUtils.notificationsArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // On tablets the first row is resized to the action bar height, so the top of the
                // docked drawer lines up with the toolbar.
                if(isTablet && position == 0) {
                    view.requestLayout();//Call this method to remeasure the current view.
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    // The height comes from the theme's actionBarSize in pixels, and is 0 if the
                    // theme does not define it.
                    int NEW_HEIGHT      = getActionBarHeight();
                    layoutParams.height = NEW_HEIGHT;
                    view.setLayoutParams(layoutParams);
                }
                return view;
            }
        };
        mDrawerList.setAdapter(drawerAdapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This id check is separate from the position chain that follows, so a tap on the
                // back button row toggles the drawer and is also tested against the positions
                // below.
                if(view.getId() == R.id.menuBackButton) {
                    if(mDrawerLayout.isDrawerVisible(Gravity.START)) {
                        mDrawerLayout.closeDrawer(Gravity.START);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.START);
                    }
                }

                // Each login-only row uses the same pattern: a translation lookup with an English
                // fallback when Localize.translate returns null, then showDoubleAlert with that
                // message.
                if (position == 2) {
                    //Manage your business button

                    String alertText = Localize.translate(GuestTabBar.this, "Menu", "HOOHMenu2", "menu_manage_business_alert");
                    // A null from Localize.translate means no translation is available, so the
                    // built-in English text is used.
                    if(alertText == null) {
                        alertText = "You have to be logged in to manage your business.";
                    }

                    showDoubleAlert(alertText);

                } else if (position == 3) {
                    //Select an operator button
                    GuestTabBar.this.finish();
                    // Row 3 finishes this activity straight away, without waiting for the drawer
                    // to close. The slide-out animation replaces the default exit.
                    GuestTabBar.this.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                } else if (position == 4) {
                    //Auto checkin button

                    String alertText = Localize.translate(GuestTabBar.this, "Menu", "HOOHMenu2", "menu_cell_check_in_alert");
                    if(alertText == null) {
                        alertText = "You have to be logged in to check in to a resort.";
                    }
                    showDoubleAlert(alertText);

                } else if (position == 5) {
                    //My trips button

                    String alertText = Localize.translate(GuestTabBar.this, "Menu", "HOOHMenu2", "menu_cell_my_trips_alert");
                    if(alertText == null) {
                        alertText = "You have to be logged in to view your trips.";
                    }
                    showDoubleAlert(alertText);

                } else if (position == 6) {
                    //My Photos button

                    String alertText = Localize.translate(GuestTabBar.this, "Menu", "HOOHMenu2", "menu_cell_my_photos_alert");
                    if(alertText == null) {
                        alertText = "You have to be logged in to view, add or delete your photos.";
                    }
                    showDoubleAlert(alertText);

                } else if (position == 7) {
                    //My Offers button

                    String alertText = Localize.translate(GuestTabBar.this, "Menu", "HOOHMenu2", "menu_cell_offers_alert");
                    if(alertText == null) {
                        alertText = "You have to be logged in to see your redeemed offers & vouchers.";
                    }
                    showDoubleAlert(alertText);

                } else if (position == 8) {
                    //Live Chat button

                    String alertText = Localize.translate(GuestTabBar.this, "Menu", "HOOHMenu2", "menu_cell_live_chat_alert");
                    if(alertText == null) {
                        alertText = "You have to be logged in to chat with your friends.";
                    }
                    showDoubleAlert(alertText);

                } else if (position == 9) {
                    //Groups button

                    String alertText = Localize.translate(GuestTabBar.this, "Menu", "HOOHMenu2", "menu_cell_groups_alert");
                    if(alertText == null) {
                        alertText = "You have to be logged in to join, create or manage your groups.";
                    }
                    showDoubleAlert(alertText);

                } else if (position == 10) {
                    //My Account / Account settings button

                    String alertText = Localize.translate(GuestTabBar.this, "Menu", "HOOHMenu2", "menu_cell_my_account_alert");
                    if(alertText == null) {
                        alertText = "You have to be logged in to access your account.";
                    }
                    showDoubleAlert(alertText);

                } else if (position == 11) {
                    //Notification Center button

                    String alertText = Localize.translate(GuestTabBar.this, "Menu", "HOOHMenu2", "menu_cell_notification_center_alert");
                    if(alertText == null) {
                        alertText = "You have to be logged in to access your notification center.";
                    }
                    showDoubleAlert(alertText);

                } else if(position == 12) {
                    //Operators button
                    mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                        @Override
                        public void onDrawerClosed(View v) {
                            super.onDrawerClosed(v);
                            // The listener removes itself on its first close callback, so a later,
                            // unrelated drawer close does not launch Operators again.
                            mDrawerLayout.removeDrawerListener(this);

                            Intent intent = new Intent(GuestTabBar.this, Operators.class);
                            intent.putExtra("from_menu", true);
                            // "from_guest" is true exactly when the user is not registered.
                            // "forward_type" below is "userHoliday" when a holiday is stored,
                            // otherwise "user".
                            intent.putExtra("from_guest", !MibeniaUtils.isRegistered(GuestTabBar.this));
                            if(MibeniaUtils.hasHoliday(GuestTabBar.this)) {
                                intent.putExtra("forward_type", "userHoliday");
                            } else {
                                intent.putExtra("forward_type", "user");
                            }
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                    });

                    // Closing a visible drawer fires onDrawerClosed, which runs the listener. If
                    // the drawer was not visible it is opened instead, and the listener waits for
                    // the next close.
                    if(mDrawerLayout.isDrawerVisible(Gravity.START)) {
                        mDrawerLayout.closeDrawer(Gravity.START);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.START);
                    }
                } else if(position == 13) {
                    //Language button
                    Intent intent = new Intent(GuestTabBar.this, Language.class);
                    // Language starts immediately; unlike rows 12, 14, 15 and 16, it does not wait
                    // for the drawer to close.
                    intent.putExtra("from_menu", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                } else if(position == 14) {
                    //Support button
                    mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                        @Override
                        public void onDrawerClosed(View v) {
                            super.onDrawerClosed(v);
                            mDrawerLayout.removeDrawerListener(this);

                            String supportTitle = Localize.translate(GuestTabBar.this, "Menu", "HOOHMenu2", "menu_cell_support");
                            if (supportTitle == null) {
                                supportTitle = "Support";
                            }

                            // The support URL is read from the "mainDelegate" preferences. When it
                            // is absent the method returns and nothing opens, but the listener has
                            // already removed itself.
                            SharedPreferences sharedPref = getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                            String supportUrl = sharedPref.getString("support_url", null);

                            if(supportUrl == null) {
                                return;
                            }

                            Intent intent = new Intent(GuestTabBar.this, BrowserView.class);
                            intent.putExtra("url", supportUrl);
                            // BrowserView gets the uppercased localized title and an empty
                            // subtitle.
                            intent.putExtra("title", supportTitle.toUpperCase());
                            intent.putExtra("subtitle","");
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                    });

                    if(mDrawerLayout.isDrawerVisible(Gravity.START)) {
                        mDrawerLayout.closeDrawer(Gravity.START);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.START);
                    }
                } else if(position == 15) {
                    //T&c button
                    mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                        @Override
                        public void onDrawerClosed(View v) {
                            super.onDrawerClosed(v);
                            mDrawerLayout.removeDrawerListener(this);

                            String tosTitle = Localize.translate(GuestTabBar.this, "Menu", "HOOHMenu2", "menu_cell_tos");
                            if (tosTitle == null) {
                                tosTitle = "Terms of use & Privacy Policy";
                            }

                            SharedPreferences sharedPref = getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                            // Same flow as Support but reads "terms_url"; with no stored URL the
                            // tap does nothing after the drawer closes.
                            String tos_url = sharedPref.getString("terms_url", null);

                            if(tos_url == null) {
                                return;
                            }

                            Intent intent = new Intent(GuestTabBar.this, BrowserView.class);
                            intent.putExtra("url", tos_url);
                            intent.putExtra("title", tosTitle.toUpperCase());
                            intent.putExtra("subtitle","");
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                    });

                    if(mDrawerLayout.isDrawerVisible(Gravity.START)) {
                        mDrawerLayout.closeDrawer(Gravity.START);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.START);
                    }
                } else if(position == 16) {
                    //Switch to guest button
                    mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                        @Override
                        public void onDrawerClosed(View v) {
                            super.onDrawerClosed(v);
                            mDrawerLayout.removeDrawerListener(this);

                            // Row 16 finishes this activity only after the drawer has fully
                            // closed.
                            GuestTabBar.this.finish();
                            GuestTabBar.this.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                        }
                    });

                    if(mDrawerLayout.isDrawerVisible(Gravity.START)) {
                        mDrawerLayout.closeDrawer(Gravity.START);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.START);
                    }
                } else if (position == 17) {
                    //Promote your business button

                    String alertText = Localize.translate(GuestTabBar.this, "Menu", "HOOHMenu2", "menu_promote_business_alert");
                    // Row 17 falls back to the English message when no translation exists, like
                    // the other login-only rows.
                    if(alertText == null) {
                        alertText = "You have to be logged in to promote your business.";
                    }
                    showDoubleAlert(alertText);
                }
            }
        });
    }


    /**
     * Shows a two-button "no account" dialog with the given message. The title and both button
     * labels are localized, with English fallbacks. Cancel only dismisses the dialog. Login
     * dismisses it and finishes this activity, so the previous screen in the back stack returns.
     */
    public void showDoubleAlert(String message) {
        String guestAlertTitle = Localize.translate(this, "GuestViews", "GuestHome", "guestAlertNoAccount");
        if(guestAlertTitle == null) {
            guestAlertTitle = "No account";
        }
        String cancelAlert = Localize.translate(this, "alert", "alert_button_cancel", null);
        if(cancelAlert == null) {
            cancelAlert = "Cancel";
        }
        String loginAlert = Localize.translate(this, "alert", "alert_button_login", null);
        if(loginAlert == null) {
            loginAlert = "Login";
        }

        // A new dialog object is created per call, and its click listeners close over this
        // instance through the final local.
        final MibeniaAlertViewDouble alert = new MibeniaAlertViewDouble(this);
        alert.showDialog(this, guestAlertTitle, message, cancelAlert, loginAlert);
        alert.dialogButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dialog.dismiss();
            }
        });

        alert.dialogButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dialog.dismiss();
                // Finishing, rather than starting a login screen here, hands control back to
                // whichever activity launched this one.
                GuestTabBar.this.finish();
                GuestTabBar.this.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
            }
        });
    }



    /**
     * Re-applies the tablet drawer layout for the new orientation using newConfig, then tells the
     * home fragment's weather and traveller adapters to rebind, so their rows are laid out again
     * for the new size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        RelativeLayout mainLayout = findViewById(R.id.masterLayout);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // Phones skip all drawer changes here.
        if (!isTablet) {
            // Phones keep the overlay drawer in every orientation.
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Same 30%-of-width rule as setupTabletDrawer; the drawer is opened if it is not
            // already open.
            int drawerWidth = displayMetrics.widthPixels * 30 / 100; //30%_WIDTH


            DrawerLayout.LayoutParams lpDrawer = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            lpDrawer.width = drawerWidth;
            mDrawerList.setLayoutParams(lpDrawer);

            //Update shrink margin
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) mainLayout.getLayoutParams();
            lp.setMarginStart(drawerWidth);
            mainLayout.setLayoutParams(lp);

            mDrawerLayout.setScrimColor(Color.TRANSPARENT);

            if(!mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        } else {
            // The portrait branch here resets the width, margin and scrim, and leaves the drawer's
            // open state unchanged.
            int drawerWidth = displayMetrics.heightPixels * 30 / 100; //30%_HEIGHT

            DrawerLayout.LayoutParams lpDrawer = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            lpDrawer.width = drawerWidth;
            mDrawerList.setLayoutParams(lpDrawer);

            //Reset Shrink margin
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) mainLayout.getLayoutParams();
            lp.setMarginStart(0);
            mainLayout.setLayoutParams(lp);

            mDrawerLayout.setScrimColor(0x99000000);
        }


        // Every lookup is null-checked, because the fragment, its recycler views or their adapters
        // may not exist yet.
        if(currentFragmentHome != null) {
            if(currentFragmentHome.recyclerWeather != null) {
                WeatherActivityCell adapter = (WeatherActivityCell) currentFragmentHome.recyclerWeather.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            if(currentFragmentHome.recyclerTravelers != null) {
                TravelersPhotosAdapter adapter = (TravelersPhotosAdapter) currentFragmentHome.recyclerTravelers.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels. It returns 0 when the attribute is
     * missing, because 0 is the default passed to getDimension. The TypedArray is recycled before
     * returning, because it must not be used after recycle.
     */
    private int getActionBarHeight() {
        TypedArray styledAttributes = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        float result = styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        return (int)result;
    }

    /**
     * Builds the five-item bar, styles it with the brand colours and SLEEKB, wires tab taps to
     * setSelectedItem, attaches the pager adapter, starts the resort and weather requests, and
     * marks tab 0. It relies on primary_color, secondary_color and SLEEKB being set already.
     */
    public void createBottomBar() {
        //Bottom Navigation ViewPager
        bottomNavigation = findViewById(R.id.bottom_navigation);
        viewPager = findViewById(R.id.view_pager);

        // Posted so that it runs on a later pass of the main thread, after the bar has been
        // attached. The notification background becomes a chevron tinted with secondary_color, and
        // addChevron uses it as the selected-tab marker.
        bottomNavigation.post(new Runnable() {
            @Override public void run() {
                bottomNavigation.setNotificationMarginLeft(5, 5);

                //Set chevron drawable
                Drawable drawable = ContextCompat.getDrawable(GuestTabBar.this, R.drawable.bottombarchevron);
                // ContextCompat.getDrawable may return null, in which case the bar keeps its
                // default notification background.
                if (drawable != null) {
                    DrawableCompat.setTint(drawable, secondary_color);
                    bottomNavigation.setNotificationBackground(drawable);
                }
            }
        });

        // Each tab title tries a localized string first and falls back to a string resource. The
        // fifth title uses the "moreButton" key, which setNavigationTitle compares against.
        String item0 = Localize.translate(this, "GuestViews", "GuestTabBar", "item0");
        if(item0 == null) {
            item0 = getString(R.string.bottom_resort_text);
        }
        String item1 = Localize.translate(this, "GuestViews", "GuestTabBar", "item1");
        if(item1 == null) {
            item1 = getString(R.string.bottom_activity_text);
        }
        String item2 = Localize.translate(this, "GuestViews", "GuestTabBar", "item2");
        if(item2 == null) {
            item2 = getString(R.string.bottom_who_text);
        }
        String item3 = Localize.translate(this, "GuestViews", "GuestTabBar", "item3");
        if(item3 == null) {
            item3 = getString(R.string.bottom_resort_chat_text);
        }
        String item4 = Localize.translate(this, "GuestViews", "GuestTabBar", "moreButton");
        if(item4 == null) {
            item4 = getString(R.string.bottom_more_text);
        }

        // Create items
        AHBottomNavigationItem homeItem = new AHBottomNavigationItem(item0, R.drawable.bottominfoicon, 0);
        // The third constructor argument, 0, is the item colour. The bar is set to not coloured
        // further down, so the accent and inactive colours apply instead.
        AHBottomNavigationItem ativityItem = new AHBottomNavigationItem(item1, R.drawable.bottomresorticon, 0);
        AHBottomNavigationItem who_Item = new AHBottomNavigationItem(item2, R.drawable.bottomwhoelseicon, 0);
        AHBottomNavigationItem haungoutsItem = new AHBottomNavigationItem(item3, R.drawable.bottomchaticon, 0);
        AHBottomNavigationItem moreItem = new AHBottomNavigationItem(item4, R.drawable.bottommoreicon, 0);

        bottomNavigationItems.add(homeItem);
        bottomNavigationItems.add(ativityItem);
        bottomNavigationItems.add(who_Item);
        bottomNavigationItems.add(haungoutsItem);
        bottomNavigationItems.add(moreItem);

        // Add items
        bottomNavigation.addItems(bottomNavigationItems);

        // The same size for active and inactive titles keeps labels from resizing when the
        // selection changes.
        float normalTextSize = this.getApplicationContext().getResources().getDimension(R.dimen.bottom_navigation_text_size_active);
        bottomNavigation.setTitleTypeface(SLEEKB);
        bottomNavigation.setTitleTextSize(normalTextSize, normalTextSize);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        // Translation behaviour off keeps the bar fixed instead of hiding it on scroll.
        bottomNavigation.setBehaviorTranslationEnabled(false);

        // Set background color
        bottomNavigation.setDefaultBackgroundColor(primary_color);
        bottomNavigation.setBackgroundColor(primary_color);
        // White for the selected tab. Inactive tabs use white with alpha 0x60 (96 of 255, about
        // 38%).
        bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setInactiveColor(Color.parseColor("#60FFFFFF"));

        // Disable the elevation
        bottomNavigation.setUseElevation(false);

        // Not coloured, so the bar background stays primary_color for every tab instead of
        // changing per item colour.
        bottomNavigation.setColored(false);
        bottomNavigation.setForceTint(false);
        // Set listeners
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            // Returning true accepts the selection. wasSelected is true when the tapped tab was
            // already current, which setSelectedItem treats as a refresh.
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                setSelectedItem(position, wasSelected);
                return true;
            }
        });
        // Set up the ViewPager with the sections adapter.
        viewPager.setOffscreenPageLimit(9);
        // An offscreen limit of 9 keeps all ten pages (0–9) alive from any position. The cached
        // fragment references therefore stay valid across tab switches.
        adapter = new GuestViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // This early lookup may return null; later code re-fetches from the adapter when the
        // reference is still null.
        currentFragmentHome = adapter.getCurrentFragmentHome();

        // Resort and weather load as soon as the bar exists. The traveller photos and the activity
        // feed are fetched separately, through tryGetTravelersPhotos and tryGetActivity.
        tryGetResort();
        tryGetWeather();

        // Tab 0 is marked here because no selection callback runs for the initial page.
        addChevron(0);
    }

    /**
     * Moves the chevron marker to tab i. It clears the badges on all five bar positions, then sets
     * one whose text is "1" in colour 0x00FF0000. An alpha of 0 makes that text invisible, so only
     * the tinted chevron background shows. i must be 0–4; positions 5–9 have no bar item.
     */
    public void addChevron(int i) {
        bottomNavigation.setNotification((AHNotification) null, 0);
        bottomNavigation.setNotification((AHNotification) null, 1);
        bottomNavigation.setNotification((AHNotification) null, 2);
        bottomNavigation.setNotification((AHNotification) null, 3);
        bottomNavigation.setNotification((AHNotification) null, 4);

        // A notification with non-empty text is used because only a set notification draws its
        // background; the fully transparent text colour hides the "1" itself.
        AHNotification notification = new AHNotification.Builder().setText("1").setTextColor(Color.parseColor("#00FF0000")).build();
        bottomNavigation.setNotification(notification, i);
    }

    /**
     * Switches to page position, or refreshes it when reselected. Positions 0–4 come from bar
     * taps. Positions 5–9 have no bar item, so they arrive only through direct calls. On a new
     * selection every cached fragment gets willBeHidden, then the target gets willBeDisplayed, a
     * toolbar title and, for tabs 0–4, the chevron. Tabs 2, 3 and 5–9 also call showDialog on
     * their fragment 200 ms later through a main-thread Handler.
     */
    public void setSelectedItem(final int position, boolean reselected) {
        // Each reference is filled from the adapter only when it is null, so the hide loop below
        // reaches every fragment the adapter can already supply.
        if(currentFragmentHome == null) {
            currentFragmentHome = adapter.getCurrentFragmentHome();
        }
        if(currentFragmentActivity == null){
            currentFragmentActivity = adapter.getCurrentFragmentActivity();
        }
        if(currentFragmentWho == null){
            currentFragmentWho = adapter.getCurrentFragmentWho();
        }
        if(currentFragmentChat == null){
            currentFragmentChat = adapter.getCurrentFragmentChat();
        }
        if(currentFragmentMore == null){
            currentFragmentMore = adapter.getCurrentFragmentMore();
        }
        if(currentFragmentTrips == null) {
            currentFragmentTrips = adapter.getCurrentFragmentTrips();
        }
        if(currentFragmentEvents == null) {
            currentFragmentEvents = adapter.getCurrentFragmentEvents();
        }
        if(currentFragmentPlaces == null) {
            currentFragmentPlaces = adapter.getCurrentFragmentPlaces();
        }
        if(currentFragmentOffers == null) {
            currentFragmentOffers = adapter.getCurrentFragmentOffers();
        }
        if(currentFragmentTransfers == null) {
            currentFragmentTransfers = adapter.getCurrentFragmentTransfers();
        }

        // Every cached fragment is told it will be hidden, not only the previous one, so exactly
        // one page ends up displayed however the current page was reached.
        if (!reselected) {

            if(currentFragmentHome != null){
                currentFragmentHome.willBeHidden();
            }
            if(currentFragmentActivity != null){
                currentFragmentActivity.willBeHidden();
            }
            if(currentFragmentWho != null){
                currentFragmentWho.willBeHidden();
            }
            if(currentFragmentChat != null){
                currentFragmentChat.willBeHidden();
            }
            if(currentFragmentMore != null){
                currentFragmentMore.willBeHidden();
            }
            if(currentFragmentTrips != null) {
                currentFragmentTrips.willBeHidden();
            }
            if(currentFragmentEvents != null) {
                currentFragmentEvents.willBeHidden();
            }
            if(currentFragmentPlaces != null) {
                currentFragmentPlaces.willBeHidden();
            }
            if(currentFragmentOffers != null) {
                currentFragmentOffers.willBeHidden();
            }
            if(currentFragmentTransfers != null) {
                currentFragmentTransfers.willBeHidden();
            }

            // Pages 5–9 do not call addChevron, so the marker stays on the last bar tab that was
            // selected.
            switch (position) {
                case 0:
                    // Only the home tab passes a non-empty subtitle, so only it shows the country
                    // line. The other cases pass "", which hides the subtitle.
                    setNavigationTitle(resortName.toUpperCase(), resortCountry, true, R.drawable.gobackicon);
                    viewPager.setCurrentItem(position, false);

                    currentFragmentHome = adapter.getCurrentFragmentHome();
                    currentFragmentHome.willBeDisplayed();

                    addChevron(0);
                    break;
                case 1:
                    setNavigationTitle(resortName.toUpperCase(), "", true, R.drawable.gobackicon);
                    viewPager.setCurrentItem(position, false);

                    currentFragmentActivity = adapter.getCurrentFragmentActivity();
                    currentFragmentActivity.willBeDisplayed();

                    // The first visit to tab 1 starts the feed request. Once GetActivity clears
                    // activityFirstInit, later visits only redisplay the fragment.
                    if(activityFirstInit) {
                        tryGetActivity();
                    }

                    addChevron(1);
                    break;
                case 2:
                    String who_is_where_title = Localize.translate(this, "GuestViews", "GuestTabBarWhosGoing", "title");
                    if(who_is_where_title == null) {
                        who_is_where_title = getString(R.string.tab_bar_who_text);
                    }

                    setNavigationTitle(who_is_where_title, "", true, R.drawable.gobackicon);
                    viewPager.setCurrentItem(position, false);

                    currentFragmentWho = adapter.getCurrentFragmentWho();
                    currentFragmentWho.willBeDisplayed();

                    addChevron(2);
                    // showDialog runs 200 ms after the page switch on the main thread. It reads
                    // the field, so it uses whatever fragment is cached when the delay ends.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //Do something after 200ms
                            currentFragmentWho.showDialog();
                        }
                    }, 200);
                    break;
                case 3:
                    String chatTitle = Localize.translate(this, "GuestViews", "GuestTabBarChat", "title");
                    if(chatTitle == null) {
                        chatTitle = getString(R.string.tab_bar_chat_text);
                    }

                    setNavigationTitle(chatTitle, "", true, R.drawable.gobackicon);
                    viewPager.setCurrentItem(position, false);

                    currentFragmentChat = adapter.getCurrentFragmentChat();
                    currentFragmentChat.willBeDisplayed();

                    addChevron(3);
                    final Handler handler2 = new Handler();
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //Do something after 200ms
                            currentFragmentChat.showDialog();
                        }
                    }, 200);
                    break;
                case 4:
                    String more_title = Localize.translate(this, "GuestViews", "GuestTabBar", "moreButton");
                    if(more_title == null) {
                        more_title = getString(R.string.tab_bar_more_text);
                    }

                    // hasRightItem false hides the login action. setNavigationTitle also removes
                    // the navigation icon, because this title equals the localized "moreButton"
                    // text.
                    setNavigationTitle(more_title, "", false, R.drawable.gobackicon);
                    viewPager.setCurrentItem(position, false);

                    currentFragmentMore = adapter.getCurrentFragmentMore();
                    currentFragmentMore.willBeDisplayed();

                    addChevron(4);
                    break;
                case 5:
                    String myTripsTitle = Localize.translate(this, "GuestViews", "GuestTabBarTrips", "title");
                    if(myTripsTitle == null) {
                        myTripsTitle = getString(R.string.tab_bar_trips_text);
                    }

                    setNavigationTitle(myTripsTitle, "", true, R.drawable.gobackicon);
                    viewPager.setCurrentItem(position, false);

                    currentFragmentTrips = adapter.getCurrentFragmentTrips();
                    currentFragmentTrips.willBeDisplayed();

                    final Handler handlerTrips = new Handler();
                    handlerTrips.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //Do something after 200ms
                            currentFragmentTrips.showDialog();
                        }
                    }, 200);
                    break;
                case 6:
                    String eventsTitle = Localize.translate(this, "GuestViews", "GuestTabBarEvents", "title");
                    if(eventsTitle == null) {
                        eventsTitle = getString(R.string.tab_bar_events_text);
                    }

                    setNavigationTitle(eventsTitle, "", true, R.drawable.gobackicon);
                    viewPager.setCurrentItem(position, false);

                    currentFragmentEvents = adapter.getCurrentFragmentEvents();
                    currentFragmentEvents.willBeDisplayed();

                    final Handler handlerEvents = new Handler();
                    handlerEvents.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //Do something after 200ms
                            currentFragmentEvents.showDialog();
                        }
                    }, 200);
                    break;
                case 7:
                    String placesTitle = Localize.translate(this, "GuestViews", "GuestTabBarPlaces", "title");
                    if(placesTitle == null) {
                        placesTitle = getString(R.string.tab_bar_places_text);
                    }

                    setNavigationTitle(placesTitle, "", true, R.drawable.gobackicon);
                    viewPager.setCurrentItem(position, false);

                    currentFragmentPlaces = adapter.getCurrentFragmentPlaces();
                    currentFragmentPlaces.willBeDisplayed();

                    final Handler placesEvents = new Handler();
                    placesEvents.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //Do something after 200ms
                            currentFragmentPlaces.showDialog();
                        }
                    }, 200);
                    break;
                case 8:
                    String offersTitle = Localize.translate(this, "GuestViews", "GuestTabBarOffers", "title");
                    if(offersTitle == null) {
                        offersTitle = getString(R.string.tab_bar_offers_text);
                    }

                    setNavigationTitle(offersTitle, "", true, R.drawable.gobackicon);
                    viewPager.setCurrentItem(position, false);

                    currentFragmentOffers = adapter.getCurrentFragmentOffers();
                    currentFragmentOffers.willBeDisplayed();

                    final Handler offersEvents = new Handler();
                    offersEvents.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //Do something after 200ms
                            currentFragmentOffers.showDialog();
                        }
                    }, 200);
                    break;
                case 9:
                    // The transfers title comes from the "UserTabBar" / "item8" keys instead of a
                    // "GuestViews" key, with its own string resource fallback.
                    String transfersTitle = Localize.translate(this, "UserTabBar", "UserTabBar", "item8");
                    if(transfersTitle == null) {
                        transfersTitle = getString(R.string.tab_bar_transfers_text);
                    }

                    setNavigationTitle(transfersTitle, "", true, R.drawable.gobackicon);
                    viewPager.setCurrentItem(position, false);

                    currentFragmentTransfers = adapter.getCurrentFragmentTransfers();
                    currentFragmentTransfers.willBeDisplayed();

                    final Handler transferEvents = new Handler();
                    transferEvents.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //Do something after 200ms
                            currentFragmentTransfers.showDialog();
                        }
                    }, 200);
                    break;
            }
        } else {
            // Reselecting any tab except More asks the cached fragment to refresh. These calls
            // assume the fragment was cached by an earlier selection or lookup.
            if(position != 4) {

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
                //More ( also reset )
                viewPager.setCurrentItem(position, false);

                // Reselecting More resets it. The pager is put back on page 4, the More fragment
                // is redisplayed, the toolbar shows the More title, and both the login item and
                // the navigation icon are removed.
                currentFragmentMore = adapter.getCurrentFragmentMore();
                currentFragmentMore.willBeDisplayed();

                String more_title = Localize.translate(this, "GuestViews", "GuestTabBar", "moreButton");
                if(more_title == null) {
                    more_title = getString(R.string.tab_bar_more_text);
                }

                navigationTitle.setText(more_title);
                showRightItem = false;
                invalidateOptionsMenu();
                // This clears the navigation icon directly, giving the same toolbar state that
                // setNavigationTitle produces for the More title.
                toolbar.setNavigationIcon(null);
            }
        }
    }

    /**
     * Sets the toolbar title, whether the login item shows, the navigation icon and the subtitle.
     * The icon is removed whenever atitle equals the localized More title, so this match is by
     * text, not by tab. Any non-empty asubtitle shows resortCountry rather than asubtitle's own
     * text. For example, passing ("RESORT", "x", true, icon) shows the country as the subtitle.
     */
    public void setNavigationTitle(String atitle, String asubtitle, boolean hasRightItem, int resId) {
        navigationTitle.setText(atitle);
        showRightItem = hasRightItem;
        // Rebuilds the options menu so onCreateOptionsMenu reads the new showRightItem.
        invalidateOptionsMenu();

        String more_title = Localize.translate(this, "GuestViews", "GuestTabBar", "moreButton");
        if(more_title == null) {
            more_title = getString(R.string.tab_bar_more_text);
        }

        if(atitle.equals(more_title)) {
            toolbar.setNavigationIcon(null);
        } else {
            toolbar.setNavigationIcon(resId);
        }

        // An empty subtitle hides the view with GONE, so it takes up no space and the title is
        // laid out without it.
        if(asubtitle.equals("")) {
            navigationSubtitle.setVisibility(View.GONE);
            navigationSubtitle.setText("");
        } else {
            navigationSubtitle.setText(resortCountry);
            navigationSubtitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the toolbar menu and shows or hides the login action from showRightItem. It runs
     * again after each invalidateOptionsMenu call.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);

        if(showRightItem) {
            menu.findItem(R.id.action_name).setVisible(true);
        } else {
            menu.findItem(R.id.action_name).setVisible(false);
        }
        return true;
    }

    /**
     * The navigation icon on the More tab re-selects tab 4. That goes through the tab listener as
     * a reselection, which resets the More page. On any other tab it finishes this activity with
     * the slide-out. The login action opens LoginScreen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                if(bottomNavigation.getCurrentItem() == 4) {
                    bottomNavigation.setCurrentItem(4);
                } else {
                    GuestTabBar.this.finish();
                    GuestTabBar.this.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                }
                return true;
            case R.id.action_name:
                //Login button
                Intent activityIntent = new Intent(GuestTabBar.this, LoginScreen.class);
                // CLEAR_TOP with SINGLE_TOP: if a LoginScreen is already in the task, the
                // activities above it, including this one, are removed and the existing instance
                // is reused.
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(activityIntent);
                overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Let the system handle the back button
        super.onBackPressed();
        // The slide-out runs after the default back handling, matching the other exit paths.
        overridePendingTransition(R.anim.nothing, R.anim.slide_out);
    }

    /**
     * Creates a new HUD dialog each call, except while the activity is finishing, when a dialog
     * could not be shown.
     */
    public void showHUD() {
        if (!this.isFinishing()){
            hud = new MibeniaHUD();
            hud.showDialog(GuestTabBar.this);
        }
    }

    public void hideHUD() {
        // Reads the dialog from the latest showHUD call, so it expects showHUD to have run at
        // least once before.
        if(hud.dialog.isShowing()) {
            hud.dialog.dismiss();
        }
    }

    /**
     * Shows the HUD and starts GetResort when a network is available. Offline, it hides the HUD
     * and shows a generic alert whose button dismisses it and calls this method again, retrying
     * until a request can start.
     */
    public void tryGetResort() {
        showHUD();
        if (MibeniaUtils.isNetworkAvailable(GuestTabBar.this)) {
            new GetResort(this).execute();
        } else {
            hideHUD();
            final MibeniaAlertView alert = new MibeniaAlertView(this);
            alert.showDialog(GuestTabBar.this, getAlertText("title"), getAlertText("content"), getAlertText("button"));
            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dialog.dismiss();
                    tryGetResort();
                }
            });
        }
    }

    public void tryGetWeather() {
        // Weather is optional: with no network nothing is requested, and no alert or retry is
        // offered.
        if (MibeniaUtils.isNetworkAvailable(GuestTabBar.this)) {
            new GetWeather(this).execute();
        }
    }

    /**
     * Shows the home fragment's spinner, then starts GetTravelersPhotos, which stops the spinner
     * when it finishes. Offline, the spinner is stopped straight away and no request or alert
     * follows.
     */
    public void tryGetTravelersPhotos() {
        if(currentFragmentHome == null) {
            currentFragmentHome = adapter.getCurrentFragmentHome();
            currentFragmentHome.spinner.startAnimation();
            currentFragmentHome.spinner.setVisibility(View.VISIBLE);
        } else {
            currentFragmentHome.spinner.startAnimation();
            currentFragmentHome.spinner.setVisibility(View.VISIBLE);
        }

        if (MibeniaUtils.isNetworkAvailable(GuestTabBar.this)) {
            new GetTravelersPhotos(this).execute();
        } else {
            if(currentFragmentHome == null) {
                currentFragmentHome = adapter.getCurrentFragmentHome();
                currentFragmentHome.spinner.stopAnimation();
                currentFragmentHome.spinner.setVisibility(View.GONE);
            } else {
                currentFragmentHome.spinner.stopAnimation();
                currentFragmentHome.spinner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles two request codes. Code 1 scrolls the home gallery to the returned position and
     * updates its counter. Code 10 seeks the home fragment's player to the returned "seek_to"
     * value and resumes playback. Results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // The position arrives as a string and is parsed with Integer.valueOf. For
                // example, "2" in a 10-item gallery scrolls to index 2 and formats the counter
                // from "3" and "10".
                String _position = data.getStringExtra("gallery_position");
                currentFragmentHome.galleryRecyclerView.scrollToPosition(Integer.valueOf(_position));
                currentFragmentHome.imageCount.setText(getString(R.string.gallery_count_concatenation, String.valueOf(Integer.valueOf(_position) + 1), String.valueOf(currentFragmentHome.galleryFeedsList.size())));
            }
        } else if (requestCode == 10) {
            if (resultCode == RESULT_OK) {

                if(currentFragmentHome == null) {
                    currentFragmentHome = adapter.getCurrentFragmentHome();
                }

                //Seek video after back to page
                long resumePosition = data.getLongExtra("seek_to", 0);
                // Seeking happens only if the adapter still holds a player, so a released player
                // leaves the page paused.
                if (currentFragmentHome.adapter.player != null) {
                    currentFragmentHome.adapter.player.seekTo(resumePosition);
                    currentFragmentHome.adapter.player.setPlayWhenReady(true);
                }

            }
        }
    }

    /**
     * Shows the HUD only for the first load, then starts GetActivity. Offline, it shows the
     * generic alert with a retry that calls this method again; the HUD is hidden first only during
     * the first load.
     */
    public void tryGetActivity() {
        if(activityFirstInit) {
            showHUD();
        }

        if (MibeniaUtils.isNetworkAvailable(GuestTabBar.this)) {
            new GetActivity(this).execute();
        } else {
            if(activityFirstInit) {
                hideHUD();
            }
            final MibeniaAlertView alert = new MibeniaAlertView(this);
            alert.showDialog(GuestTabBar.this, getAlertText("title"), getAlertText("content"), getAlertText("button"));
            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dialog.dismiss();
                    tryGetActivity();
                }
            });
        }
    }

    /**
     * Fetches the resort record. Like every task here, it holds the activity through a
     * WeakReference, so a pending request does not keep a destroyed activity in memory, and both
     * phases return early once it is gone.
     */
    private static class GetResort extends AsyncTask<String, String, String> {

        private WeakReference<GuestTabBar> activityReference;

        // only retain a weak reference to the activity
        GetResort(GuestTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Builds the URL as the stored link + "getResort/?key=" + key, so link must already end
         * where the endpoint path starts. It POSTs resort_id and returns the raw response, or null
         * as passed back by the parser.
         */
        @Override
        protected String doInBackground(String... aurl) {
            // get a reference to the activity if it is still there
            GuestTabBar activity = activityReference.get();
            if (activity == null) {
                return null;
            }
            JSONParser jParser = new JSONParser();
            SharedPreferences sharedPref = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String key = sharedPref.getString("key", null);
            String link = sharedPref.getString("link", null);
            String url = link + "getResort/?key=" + key;

            HashMap<String, String> params = new HashMap<>();
            params.put("resort_id", activity.resortID);

            return jParser.makeHttpRequest(url, "POST", params);
        }

        protected void onPostExecute(String json) {
            // get a reference to the activity if it is still there
            GuestTabBar activity = activityReference.get();
            // Hiding the HUD comes before parsing, so every outcome below clears the loading
            // dialog.
            if (activity == null) {
                return;
            }
            activity.hideHUD();
            // Check for success tag
            JSONObject jsonObject = null;
            if(json!=null) {
                Object jsonCheck;
                try {
                    // Only a top-level JSON object is accepted. An array, invalid text or a null
                    // response all leave jsonObject null and lead to the generic retry alert.
                    jsonCheck = new JSONTokener(json).nextValue();
                    if (jsonCheck instanceof JSONObject) {
                        jsonObject = new JSONObject(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if(jsonObject!=null) {
                try {
                    // Any response with an "error" key is kept from the fragment. An alert showing
                    // the server's "message" and a retry appears only when that key is true.
                    if (jsonObject.has("error")) {
                        if (jsonObject.getBoolean("error")) {
                            final MibeniaAlertView alert = new MibeniaAlertView(activity);
                            alert.showDialog(activity, activity.getAlertText("title"), jsonObject.getString("message"), activity.getAlertText("button"));
                            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dialog.dismiss();
                                    activity.tryGetResort();
                                }
                            });
                        }
                    } else if(activity.currentFragmentHome == null) {
                        // The home fragment is looked up here if it is still uncached, then given
                        // the resort object to display.
                        activity.currentFragmentHome = activity.adapter.getCurrentFragmentHome();
                        activity.currentFragmentHome.didFinishLoading(jsonObject);
                    } else {
                        activity.currentFragmentHome.didFinishLoading(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Covers a null, non-object or unparsable response. The alert's button dismisses
                // it and retries through tryGetResort, which shows the HUD again.
                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                alert.showDialog(activity, activity.getAlertText("title"), activity.getAlertText("content"), activity.getAlertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        activity.tryGetResort();
                    }
                });
            }
        }
    }

    /**
     * Fetches the resort weather in the background. It only updates the UI: there is no HUD and no
     * alert on failure.
     */
    private static class GetWeather extends AsyncTask<String, String, String> {

        private WeakReference<GuestTabBar> activityReference;

        // only retain a weak reference to the activity
        GetWeather(GuestTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            // get a reference to the activity if it is still there
            GuestTabBar activity = activityReference.get();
            if (activity == null) {
                return null;
            }
            JSONParser jParser = new JSONParser();
            SharedPreferences sharedPref = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String key = sharedPref.getString("key", null);
            String link = sharedPref.getString("link", null);
            // The URL follows the same pattern as GetResort, with the "getResortWeather/" endpoint
            // and only resort_id posted.
            String url = link + "getResortWeather/?key=" + key;

            HashMap<String, String> params = new HashMap<>();
            params.put("resort_id", activity.resortID);

            return jParser.makeHttpRequest(url, "POST", params);
        }

        /**
         * Only a top-level JSON array is passed to the home fragment. Objects, invalid text and
         * null responses are dropped without notice.
         */
        protected void onPostExecute(String json) {

            GuestTabBar activity = activityReference.get();
            if (activity == null) {
                return;
            }

            // Check for success tag
            JSONArray jsonArray = null;
            if(json!=null) {
                Object jsonCheck;
                try {
                    jsonCheck = new JSONTokener(json).nextValue();
                    if (jsonCheck instanceof JSONArray) {
                        jsonArray = new JSONArray(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(jsonArray!=null) {

                    if(activity.currentFragmentHome == null) {
                        activity.currentFragmentHome = activity.adapter.getCurrentFragmentHome();
                        activity.currentFragmentHome.didFinishLoadingWeather(jsonArray);
                    } else {
                        activity.currentFragmentHome.didFinishLoadingWeather(jsonArray);
                    }
                }
            }
        }
    }

    /**
     * Fetches the first page of traveller photos for this resort. It stops the home spinner
     * whatever the outcome and passes only a JSON object result on to the fragment.
     */
    private static class GetTravelersPhotos extends AsyncTask<String, String, String> {

        private WeakReference<GuestTabBar> activityReference;

        // only retain a weak reference to the activity
        GetTravelersPhotos(GuestTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {

            // get a reference to the activity if it is still there
            GuestTabBar activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            JSONParser jParser = new JSONParser();
            SharedPreferences sharedPref = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String key = sharedPref.getString("key", null);
            String link = sharedPref.getString("link", null);

            SharedPreferences sharedPreferences = activity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
            // user_id comes from the "mainDelegate" preferences and is posted as null when none is
            // stored.
            String user_id = sharedPreferences.getString("user_id", null);

            String url = link + "getTravelersPhotos/?key=" + key;

            // Tablets ask for 8 photos and phones for 6. The page is always 1, with this resort as
            // the object of type "resort".
            String limit = activity.isTablet ? "8" : "6";

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("limit", limit);
            params.put("page", "1");
            params.put("object_id", activity.resortID);
            params.put("object_type", "resort");

            return jParser.makeHttpRequest(url, "POST", params);
        }

        protected void onPostExecute(String json) {

            GuestTabBar activity = activityReference.get();
            if (activity == null) {
                return;
            }

            //Hide animations
            if(activity.currentFragmentHome == null) {
                activity.currentFragmentHome = activity.adapter.getCurrentFragmentHome();
                activity.currentFragmentHome.spinner.stopAnimation();
                activity.currentFragmentHome.spinner.setVisibility(View.GONE);
            } else {
                activity.currentFragmentHome.spinner.stopAnimation();
                activity.currentFragmentHome.spinner.setVisibility(View.GONE);
            }

            // The spinner is stopped before parsing, so failures and non-object responses also
            // clear it, with no alert.
            JSONObject jsonObject = null;

            if(json != null) {
                Object jsonCheck;
                try {
                    jsonCheck = new JSONTokener(json).nextValue();
                    if (jsonCheck instanceof JSONObject) {
                        jsonObject = new JSONObject(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if(jsonObject != null) {
                if(activity.currentFragmentHome == null) {
                    activity.currentFragmentHome = activity.adapter.getCurrentFragmentHome();
                    activity.currentFragmentHome.didFinishLoadingTravelerPhotos(jsonObject);
                } else {
                    activity.currentFragmentHome.didFinishLoadingTravelerPhotos(jsonObject);
                }
            }
        }
    }

    /**
     * Fetches page currentPageActivity of the activity feed, 20 entries per page, for this resort.
     * It ends the first-load state and always hands the parsed array, possibly null, to the
     * activity fragment.
     */
    private static class GetActivity extends AsyncTask<String, String, String> {

        private WeakReference<GuestTabBar> activityReference;

        // only retain a weak reference to the activity
        GetActivity(GuestTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            // get a reference to the activity if it is still there
            GuestTabBar activity = activityReference.get();
            if (activity == null) {
                return null;
            }
            JSONParser jParser = new JSONParser();
            SharedPreferences sharedPref = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String key = sharedPref.getString("key", null);
            String link = sharedPref.getString("link", null);
            // The URL follows the same pattern as the other tasks, with the "getHangouts/"
            // endpoint.
            String url = link + "getHangouts/?key=" + key;

            HashMap<String, String> params = new HashMap<>();
            params.put("limit", "20");
            params.put("page", String.valueOf(activity.currentPageActivity));
            params.put("resort_id", activity.resortID);

            return jParser.makeHttpRequest(url, "POST", params);
        }

        protected void onPostExecute(String json) {

            GuestTabBar activity = activityReference.get();
            if (activity == null) {
                return;
            }
            // The first result hides the HUD and clears activityFirstInit, even when the request
            // failed. Later visits to tab 1 therefore no longer fetch automatically.
            if(activity.activityFirstInit) {
                activity.hideHUD();
                activity.activityFirstInit = false;
            }

            // Check for success tag
            JSONObject jsonObject = null;
            JSONArray jsonArray = null;
            if(json!=null) {
                Object jsonCheck;
                try {
                    // A response is either an object or an array. An object is only checked for an
                    // error; an array is the feed itself.
                    jsonCheck = new JSONTokener(json).nextValue();
                    if (jsonCheck instanceof JSONObject) {
                        jsonObject = new JSONObject(json);
                    }
                    if (jsonCheck instanceof JSONArray) {
                        jsonArray = new JSONArray(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                if(jsonObject!=null) {
                    // As in GetResort, the alert and retry appear only when "error" is true. An
                    // object with no error still leaves jsonArray null.
                    if (jsonObject.has("error")) {
                        if (jsonObject.getBoolean("error")) {
                            final MibeniaAlertView alert = new MibeniaAlertView(activity);
                            alert.showDialog(activity, activity.getAlertText("title"), jsonObject.getString("message"), activity.getAlertText("button"));
                            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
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
            // This always runs. It passes null for error objects, invalid text or no response, so
            // the fragment has to handle null.
            activity.currentFragmentActivity.didFinishLoading(jsonArray);
        }
    }

    /**
     * Builds an opaque colour from three stored ints, with 0 for any missing component. For
     * example, 200, 30, 30 gives 0xFFC81E1E. The ints are not clamped, so the stored values are
     * expected to be 0–255.
     */
    private void createPrimaryColor() {
        SharedPreferences sharedPref = getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        int a = 255;
        int r = sharedPref.getInt("primary_r", 0);
        int g = sharedPref.getInt("primary_g", 0);
        int b = sharedPref.getInt("primary_b", 0);
        this.primary_color = Color.argb(a , r, g, b);
    }

    /**
     * Same construction as createPrimaryColor, using the secondary_r, secondary_g and secondary_b
     * keys.
     */
    private void createSecondaryColor() {
        SharedPreferences sharedPref = getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        int a = 255;
        int r = sharedPref.getInt("secondary_r", 0);
        int g = sharedPref.getInt("secondary_g", 0);
        int b = sharedPref.getInt("secondary_b", 0);
        this.secondary_color = Color.argb(a, r, g, b);
    }

    /**
     * Returns the localized alert title for "title", the content for "content", and the OK button
     * text for any other value, each with an English fallback. All three are looked up on every
     * call, whichever one is returned.
     */
    public String getAlertText(String value) {

        String title = Localize.translate(GuestTabBar.this, "alert", "alert_title", null);
        if(title == null) {
            title = "ERROR";
        }
        String content = Localize.translate(GuestTabBar.this, "alert", "alert_content", null);
        if(content == null) {
            content = "Check your internet connection";
        }
        String button = Localize.translate(GuestTabBar.this, "alert", "alert_button_ok", null);
        if(button == null) {
            button = "Ok";
        }

        if(value.equals("title")) {
            return title;
        }
        if(value.equals("content")) {
            return content;
        }

        return button;
    }

}
