/*
 * Runs the screen that lists the user's offers as a paged list, together with the app-wide
 * navigation drawer, the menu badge counts and logout. onCreate styles the views, builds the
 * drawer, wires the RecyclerView to feedsList and the scroll container's bottom-reached listener,
 * then calls tryGetMyOffers. That starts a GetMyOffers task, which posts the current page number
 * and hands a JSON array back through myOffersArray to setupRecyclerView. setupRecyclerView
 * appends the items and, after the next layout pass, advances currentPage and clears reached.
 * BadgeTask, started in onResume, returns through onBadgeTaskComplete. Logout runs tryLogout, then
 * the Logout task, then a drawer-close callback that clears the session and opens the login
 * screen.
 */
package me.mibenia.destinationservices.MenuViews;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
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

import me.mibenia.destinationservices.DetailPages.OfferDetails;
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
import me.mibenia.destinationservices.MenuViews.Adapter.MyOffersAdapter;
import me.mibenia.destinationservices.MenuViews.ChatTabBar.ChatTabBar;
import me.mibenia.destinationservices.MenuViews.Listeners.MyOffersOnItemClickListener;
import me.mibenia.destinationservices.MenuViews.Model.MyOffersFeedItem;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.GroupsTabBar;
import me.mibenia.destinationservices.MenuViews.MyPhotosTabBar.MyPhotosTabBar;
import me.mibenia.destinationservices.MyProfile.MyAccount;
import me.mibenia.destinationservices.NormalUser.CheckInView;
import me.mibenia.destinationservices.NormalUser.HomeView;
import me.mibenia.destinationservices.Operators.Operators;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.Viewers.BrowserView;
import me.mibenia.destinationservices.Viewers.MemberCardViewer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implementing BadgeTaskCompleted lets the BadgeTask started in onResume deliver its result to
 * onBadgeTaskComplete on this activity. Most cross-method state lives in the fields below: the
 * paging counters, the first-load flag, and the drawer toggle that the badge code reads back.
 */
public class MyOffers extends AppCompatActivity implements BadgeTaskCompleted {

    /**
     * Both colors come from the "colors" preferences through createPrimaryColor and
     * createSecondaryColor. They stay 0 until onCreate calls those methods, so any use before that
     * point would get a fully transparent color.
     */
    private int secondary_color;
    private int primary_color;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Name of the preferences file holding the primary_* and secondary_* RGB components read by
     * the color builders.
     */
    private static final String FWL_COLORS = "colors";

    private static final int PREFERENCE_MODE_PRIVATE = Context.MODE_PRIVATE;
    private ListView mDrawerList;
    /**
     * Name of the preferences file whose "link" and "key" entries form the base of every API URL
     * built by GetMyOffers and Logout.
     */
    private static final String API_DATA = "API";
    Toolbar toolbar;
    TextView navigationTitle;
    TextView navigationSubtitle;

    /**
     * Created fresh by each showHUD call and dismissed by hideHUD. hideHUD dereferences it
     * directly, so a showHUD must have run first, as happens on the first load and in the logout
     * flow.
     */
    private MibeniaHUD hud;

    /**
     * Page number sent with each request. It starts at 1 and only moves forward in the layout
     * listener added by setupRecyclerView. A failed, empty or unparsable response leaves it
     * unchanged, so a retry asks for the same page again.
     */
    private int currentPage = 1;
    /**
     * True while a page request is in flight or paging has stopped. onBottomReached sets it. It is
     * cleared after a successful page is laid out, or when the response held no JSON array. An
     * empty array leaves it true, so no further pages are requested.
     */
    private boolean reached = false;
    private CircularProgressView spinner;
    /**
     * False until the first response arrives. tryGetMyOffers and onPostExecute use it to choose
     * between the full-screen HUD (first load) and the small spinner (later pages).
     */
    private boolean firstInit = false;
    private RecyclerView myoffersResultsView;
    /**
     * The list handed to MyOffersAdapter in onCreate. setupRecyclerView only appends to it and
     * then calls notifyDataSetChanged on the adapter.
     */
    private List<MyOffersFeedItem> feedsList;
    private MyOffersAdapter adapter;
    /**
     * Holds the last page array received. onPostExecute sets it just before calling
     * setupRecyclerView, which reads it.
     */
    private JSONArray myOffersArray;
    /**
     * Scroll container whose bottom-reached callback drives paging. It stays invisible until the
     * first response arrives.
     */
    ScrollViewListener scrollView;
    // Picasso holds targets weakly, so the profile photo target is kept here until it loads.
    private Target mTarget;

    // TABLET LAYOUT
    private boolean isTablet = false;

    /**
     * Light and bold fonts loaded from assets in onCreate and applied to the titles, descriptions
     * and buttons.
     */
    Typeface SLEEKL;
    Typeface SLEEKB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_offers);
        // The colors must be built before the status bar, text and tint calls below, because those
        // read primary_color and secondary_color directly.
        createPrimaryColor();
        createSecondaryColor();
        final Window window = getWindow();
        if (window != null) {
            // Drawing the system bar backgrounds and clearing translucency is what lets
            // setStatusBarColor take effect. The status bar then uses the stored primary color,
            // and the navigation bar uses a fixed resource color.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.backgroundColorPrim));
        }
        // Both buttons are looked up here because the tablet branch below changes their widths
        // before they are styled further down.
        Button seeMemberCardButton = findViewById(R.id.seeMemberCardButton);
        Button noOffersButton = findViewById(R.id.noOffersButton);
        // IS TABLET ?
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if(!isTablet){
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                // ONLY ANDROID 8.0 - UNSPECIFIED - ROTATABLE
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                // ANDROID < 8.0 OR ANDROID > 8.0 - ONLY PORTRAIT
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            // TABS - ROTATABLE
            ViewGroup.LayoutParams seeMemberCardButtonLayoutParams = seeMemberCardButton.getLayoutParams();
            // On tablets both buttons size to their text instead of the width given in the layout.
            seeMemberCardButtonLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            seeMemberCardButton.setLayoutParams(seeMemberCardButtonLayoutParams);

            ViewGroup.LayoutParams noOffersButtonLayoutParams = noOffersButton.getLayoutParams();
            noOffersButtonLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            noOffersButton.setLayoutParams(noOffersButtonLayoutParams);
        }
        mDrawerList = findViewById(R.id.navList);
        mDrawerLayout = findViewById(R.id.my_offers_view);
        // Shadow drawn beside the start-edge drawer when it slides over the content.
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // to enable touch event also on child views of drawer
        mDrawerLayout.requestDisallowInterceptTouchEvent(false);
        // initializing fonts of the application
        SLEEKL = Typeface.createFromAsset(getAssets(),"fonts/weblysleekuisl.ttf");
        SLEEKB = Typeface.createFromAsset(getAssets(),"fonts/weblysleekuisb.ttf");

        TextView offersTitle = findViewById(R.id.offersTitle);
        TextView offersDesc = findViewById(R.id.offersDesc);

        offersTitle.setTypeface(SLEEKL);
        // setTextSize with a single float argument uses scaled pixels, so these sizes follow the
        // user's font scale.
        offersTitle.setTextSize(16);
        offersTitle.setTextColor(secondary_color);

        offersDesc.setTypeface(SLEEKL);
        offersDesc.setTextSize(13);

        // member card detail set up
        TextView memberCardRedeemedOffers = findViewById(R.id.memberCardContainerTitle);
        TextView memberCardRedeemedOffersDesc = findViewById(R.id.memberCardContainerDesc);

        memberCardRedeemedOffers.setTypeface(SLEEKL);
        memberCardRedeemedOffers.setTextSize(16);
        memberCardRedeemedOffers.setTextColor(secondary_color);

        memberCardRedeemedOffersDesc.setTypeface(SLEEKL);
        memberCardRedeemedOffersDesc.setTextSize(13);

        seeMemberCardButton.setTypeface(SLEEKB);
        seeMemberCardButton.setTextSize(15);
        // change button border
        Drawable seeMemberCardDrawable = seeMemberCardButton.getBackground();
        if(seeMemberCardDrawable != null) {
            // Wrapping and mutating gives this button its own drawable state, so the tint does not
            // spread to other views sharing the same background resource.
            seeMemberCardDrawable = DrawableCompat.wrap(seeMemberCardDrawable).mutate();
            DrawableCompat.setTint(seeMemberCardDrawable, secondary_color);
            seeMemberCardButton.setBackground(seeMemberCardDrawable);
        }

        seeMemberCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the member card screen on top of this one with a fade. This activity stays
                // in the back stack.
                Intent intent = new Intent(MyOffers.this, MemberCardViewer.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });

        // no offers container detail setup

        TextView noOffersMain = findViewById(R.id.noOffersTitle);

        noOffersMain.setTypeface(SLEEKL);
        noOffersMain.setTextSize(16);

        noOffersButton.setTypeface(SLEEKB);
        noOffersButton.setTextSize(15);
        // change button border
        Drawable noOffersDrawable = noOffersButton.getBackground();
        if(noOffersDrawable != null) {
            noOffersDrawable = DrawableCompat.wrap(noOffersDrawable).mutate();
            DrawableCompat.setTint(noOffersDrawable, secondary_color);
            noOffersButton.setBackground(noOffersDrawable);
        }

        noOffersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() runs first so this screen is removed from the back stack, and HomeView
                // replaces it instead of stacking on it.
                finish();
                Intent intent = new Intent(MyOffers.this, HomeView.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            }
        });

        // initialize toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null after setSupportActionBar. The built-in title is hidden
        // because the toolbar carries its own title and subtitle TextViews, which are set up
        // below.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Menu icon used as the drawer button. setupTabletDrawer removes it again when a tablet is
        // in landscape.
        toolbar.setNavigationIcon(R.drawable.menuicon);
        toolbar.setBackgroundColor(primary_color);

        navigationTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        navigationTitle.setTypeface(SLEEKL);
        navigationTitle.setTextSize(16);

        navigationSubtitle = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
        // The subtitle is unused on this screen, so it is hidden and emptied.
        navigationSubtitle.setVisibility(View.GONE);
        navigationSubtitle.setText("");

        // add list items and setup drawer layout
        addDrawerItems();
        setupDrawer();
        // if is tablet and device landscape
        setupTabletDrawer();

        // SCROLL VIEW - RecyclerView
        myoffersResultsView = findViewById(R.id.my_offers_results_view);
        // Nested scrolling is turned off so the outer scroll container does all the scrolling, and
        // its bottom-reached callback sees the end of the list.
        myoffersResultsView.setLayoutManager(new LinearLayoutManager(myoffersResultsView.getContext()));
        myoffersResultsView.setNestedScrollingEnabled(false);
        // Adds vertical spacing between rows through the helper decoration.
        myoffersResultsView.addItemDecoration(new VerticalSpaceItemDecoration(10));

        feedsList = new ArrayList<>();
        // The adapter shares feedsList. Pages are added to that list later and announced with
        // notifyDataSetChanged rather than by creating a new adapter.
        adapter = new MyOffersAdapter(MyOffers.this, feedsList);
        myoffersResultsView.setAdapter(adapter);

        adapter.setOnItemClickListener(new MyOffersOnItemClickListener() {
            @Override
            public void onItemClick(MyOffersFeedItem myOffersFeedItem) {
                // go to My offers detail page
                Intent intent = new Intent(MyOffers.this, OfferDetails.class);
                // OfferDetails receives the ids, the name and the redeemed flag of the tapped item
                // as intent extras under these keys.
                intent.putExtra("offer_id",myOffersFeedItem.getOfferIDString());
                intent.putExtra("resort_id",myOffersFeedItem.getResortIDString());
                intent.putExtra("offer_name",myOffersFeedItem.getNameString());
                intent.putExtra("is_redeemed",myOffersFeedItem.getIsRedeemed());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            }
        });

        // spinner set up
        spinner = findViewById(R.id.progress_view);

        // setup main scroll view
        scrollView = findViewById(R.id.main_scroll_container);
        // Kept hidden until onPostExecute handles the first response, so the user sees the HUD
        // rather than an empty layout.
        scrollView.setVisibility(View.INVISIBLE);

        scrollView.setOnBottomReachedListener(
                new ScrollViewListener.OnBottomReachedListener() {

                    @Override
                    public void onBottomReached() {
                        // reached is the only gate for paging. It is set here before the request
                        // and cleared by the layout listener in setupRecyclerView or after a failed
                        // response, so
                        // repeated bottom-reached events during one load start no second request.
                        if (!reached) {
                            reached = true;

                            // Only later pages use the inline spinner. The first load is covered
                            // by the HUD that tryGetMyOffers shows while firstInit is false.
                            spinner.startAnimation();
                            spinner.setVisibility(View.VISIBLE);

                            tryGetMyOffers();
                        }
                    }
                });
        // set up text UI
        initTextUI();
        // try to get the my offers
        tryGetMyOffers();
    }

    /**
     * Fills each static label with Localize.translate(this, "MenuViews", "MyOffers", key). When
     * that returns null, a bundled string resource is used instead, so every label gets text even
     * when no translation is stored.
     */
    private void initTextUI(){

        // navigation title
        String myOffersTTL = Localize.translate(this,"MenuViews","MyOffers","title");
        if(myOffersTTL == null){
            myOffersTTL = getString(R.string.my_offers_title);
        }
        navigationTitle.setText(myOffersTTL);
        // my offers title
        TextView myOffersLabel = findViewById(R.id.offersTitle);
        String myOffersLow = Localize.translate(this,"MenuViews","MyOffers","myOffersLabel");
        if(myOffersLow == null){
            myOffersLow = getString(R.string.redeemed_offers_title);
        }
        myOffersLabel.setText(myOffersLow);
        // my offers desc
        TextView myOffersDescLabel = findViewById(R.id.offersDesc);
        String myOffersDescLow = Localize.translate(this,"MenuViews","MyOffers","myOffersDescLabel");
        if(myOffersDescLow == null){
            myOffersDescLow = getString(R.string.redeemed_offers_desc);
        }
        myOffersDescLabel.setText(myOffersDescLow);
        // member card title
        TextView memberCardLabel = findViewById(R.id.memberCardContainerTitle);
        String memberCardLow = Localize.translate(this,"MenuViews","MyOffers","memberCardLabel");
        if(memberCardLow == null){
            memberCardLow = getString(R.string.member_card_title);
        }
        memberCardLabel.setText(memberCardLow);
        // member card desc
        TextView memberCardDescLabel = findViewById(R.id.memberCardContainerDesc);
        String memberCardDescLow = Localize.translate(this,"MenuViews","MyOffers","memberCardDescLabel");
        if(memberCardDescLow == null){
            memberCardDescLow = getString(R.string.member_card_desc);
        }
        memberCardDescLabel.setText(memberCardDescLow);
        // member card button
        Button memberCardButton = findViewById(R.id.seeMemberCardButton);
        String memberCardButLow = Localize.translate(this,"MenuViews","MyOffers","memberCardButton");
        if(memberCardButLow == null){
            memberCardButLow = getString(R.string.see_member_card_button);
        }
        memberCardButton.setText(memberCardButLow);
        // no offers container title
        TextView noOffersContainerLabel = findViewById(R.id.noOffersTitle);
        String noOffersLabel = Localize.translate(this,"MenuViews","MyOffers","noOffersLabel");
        if(noOffersLabel == null){
            noOffersLabel = getString(R.string.no_offers_container_title);
        }
        noOffersContainerLabel.setText(noOffersLabel);
        // no offers button
        Button noOffersLabelButton = findViewById(R.id.noOffersButton);
        String noOffersLabButt = Localize.translate(this,"MenuViews","MyOffers","chooseResortButton");
        if(noOffersLabButt == null){
            noOffersLabButt = getString(R.string.no_offers_container_button);
        }
        noOffersLabelButton.setText(noOffersLabButt);
    }

    /**
     * Lays out the drawer for the current orientation on tablets. In landscape the drawer is
     * pinned: it takes 30% of the screen width, the content is shifted right by the same amount,
     * dimming is off and the drawer is forced open. In portrait it reverts to an overlay. Phones
     * return at once.
     */
    private void setupTabletDrawer() {
        if(!isTablet) {
            //do nothing on phones
            return;
        }

        //get metrics
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        RelativeLayout frameLayout = findViewById(R.id.masterLayout);

        //if landscape
        if(resources.getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
            toolbar.setNavigationIcon(null);
            //make drawer visible and make it take 30% of screen space
            final int width = metrics.widthPixels*30/100;
            DrawerLayout.LayoutParams drawerParames = (DrawerLayout.LayoutParams)mDrawerList.getLayoutParams();
            drawerParames.width = width;
            mDrawerList.setLayoutParams(drawerParames);
            // move content over to the right
            DrawerLayout.LayoutParams frameParams = (DrawerLayout.LayoutParams)frameLayout.getLayoutParams();
            frameParams.setMarginStart(width);
            frameLayout.setLayoutParams(frameParams);

            // disable dim (drawer shadow)
            mDrawerLayout.setScrimColor(Color.TRANSPARENT);
            //force open
            if(!mDrawerLayout.isDrawerOpen(GravityCompat.START)){
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        }else{
            toolbar.setNavigationIcon(R.drawable.menuicon);
            //make drawer take 30% of screen space
            final int width = metrics.heightPixels*30/100;
            DrawerLayout.LayoutParams drawerParames = (DrawerLayout.LayoutParams)mDrawerList.getLayoutParams();
            drawerParames.width = width;
            mDrawerList.setLayoutParams(drawerParames);
            // reset the content margin
            DrawerLayout.LayoutParams frameParams = (DrawerLayout.LayoutParams)frameLayout.getLayoutParams();
            frameParams.setMarginStart(0);
            frameLayout.setLayoutParams(frameParams);

            //enable dimming if portrait
            mDrawerLayout.setScrimColor(0x99000000);
            //force close
            if(mDrawerLayout.isDrawerOpen(GravityCompat.START)){
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        }
    }

    /**
     * Builds the drawer menu from the titles, icons and badge slots given by MibeniaUtils, and
     * routes each row tap by position. Most rows first register a one-shot drawer listener and
     * then toggle the drawer, so the next screen only starts once the drawer has finished closing.
     */
    private void addDrawerItems() {

        // init the menu settings
        final SharedPreferences mainDelegate = getSharedPreferences("mainDelegate",PREFERENCE_MODE_PRIVATE);
        // Read once, when the menu is built. Case 4 below therefore uses the value as it was at
        // that moment, not the value at tap time.
        final boolean hasHoliday = mainDelegate.getBoolean("has_holiday",false);

        ArrayList<String> mMenuTitles = MibeniaUtils.menuButtonTitles(this);
        Integer[] mMenuImages = MibeniaUtils.menuImagesID();
        // The adapter receives this list as its badge slots. onBadgeTaskComplete later fetches it
        // back with getNotificationsArray and overwrites slots 3 to 11.
        ArrayList<String> notificationArray = MibeniaUtils.notificationsArray();

        DrawerMenuAdapter mAdapter = new DrawerMenuAdapter(this,mMenuTitles,mMenuImages,notificationArray){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                //TABLET SET UP
                if(isTablet && position==0) {
                    view.requestLayout();
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.height = getActionBarHeight();
                    view.setLayoutParams(layoutParams);
                }
                return view;
            }
        };

        mDrawerList.setAdapter(mAdapter);

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row view's id lets the same position be handled differently by its
                // inner views, here the back button and the avatar.
                long viewId = view.getId();

                // The drawer's own back button just toggles the drawer.
                if (viewId == R.id.menuBackButton) {
                    if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    }
                }

                if (position == 0 && viewId == R.id.menuAvatar) {
                    // Pattern used by most rows below. The listener removes itself on the first
                    // onDrawerClosed, so the target screen opens once. Without the removal, every
                    // later close would launch it again. If the drawer was not visible, the toggle
                    // opens it instead, and the action waits until the user closes it.
                    mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                        public void onDrawerClosed(View view) {
                            super.onDrawerClosed(view);
                            mDrawerLayout.removeDrawerListener(this);
                            //start MyAccount activity
                            Intent dest = new Intent(MyOffers.this, MyAccount.class);
                            startActivity(dest);
                            overridePendingTransition(R.anim.slide_in ,R.anim.nothing);
                        }
                    });
                    if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    }
                }

                // Positions follow the rows built from MibeniaUtils.menuButtonTitles. Reordering
                // those rows means changing these cases and the badge indexes in
                // onBadgeTaskComplete together.
                switch (position) {
                    // Opens the stored vendor_link in BrowserView. The title is the translated
                    // label, or the English fallback, in upper case. The subtitle joins the stored
                    // first and last name with a space. This activity stays in the back stack.
                    case 2:

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {

                            public void onDrawerClosed(View view) {
                                super.onDrawerClosed(view);
                                mDrawerLayout.removeDrawerListener(this);

                                String manage_business = Localize.translate(MyOffers.this,"Menu","HOOHMenu2","menu_manage_business");
                                if(manage_business == null){
                                    manage_business = "MANAGE YOUR BUSINESS";
                                }

                                //start BrowserView activity
                                Intent intent = new Intent(MyOffers.this, BrowserView.class);
                                final SharedPreferences mainDelegate = getSharedPreferences("mainDelegate",PREFERENCE_MODE_PRIVATE);
                                intent.putExtra("url",mainDelegate.getString("vendor_link",null));
                                intent.putExtra("title",manage_business.toUpperCase());
                                intent.putExtra("subtitle",mainDelegate.getString("first_name",null)+" "+mainDelegate.getString("last_name",null));
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in ,R.anim.nothing);
                            }
                        });

                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        else
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        break;

                    // Like most rows that open another menu section, this one calls finish()
                    // inside the close callback, so sections replace one another rather than
                    // stacking.
                    case 3:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            public void onDrawerClosed(View view) {
                                super.onDrawerClosed(view);
                                mDrawerLayout.removeDrawerListener(this);
                                //start HomeView activity
                                finish();

                                Intent intent = new Intent(MyOffers.this, HomeView.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                            }
                        });

                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        else
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        break;

                    case 4:
                        // With a holiday flag set, the row finishes this screen and opens
                        // MyHolidays. Without it, CheckInView opens on top, and this screen is
                        // kept.
                        if(hasHoliday){
                            mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {

                                public void onDrawerClosed(View view) {
                                    super.onDrawerClosed(view);
                                    mDrawerLayout.removeDrawerListener(this);
                                    // close activity
                                    finish();
                                    //start MyHolidays activity
                                    Intent intent = new Intent(MyOffers.this, MyHolidays.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                                }

                            });

                            if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
                                mDrawerLayout.closeDrawer(GravityCompat.START);
                            else
                                mDrawerLayout.openDrawer(GravityCompat.START);
                        } else {

                            mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {

                                public void onDrawerClosed(View view) {
                                    super.onDrawerClosed(view);
                                    mDrawerLayout.removeDrawerListener(this);
                                    Intent intent = new Intent(MyOffers.this, CheckInView.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                                }

                            });

                            if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
                                mDrawerLayout.closeDrawer(GravityCompat.START);
                            else
                                mDrawerLayout.openDrawer(GravityCompat.START);
                        }

                        break;

                    case 5:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {

                            public void onDrawerClosed(View view) {
                                super.onDrawerClosed(view);
                                mDrawerLayout.removeDrawerListener(this);

                                // The title falls back to English when no translation exists. The
                                // URL comes from the stored bookings_url.
                                String my_bookings = Localize.translate(MyOffers.this,"Menu","HOOHMenu2","menu_cell_my_bookings");
                                if(my_bookings == null){
                                    my_bookings = "My Bookings";
                                }

                                Intent intent = new Intent(MyOffers.this, BrowserView.class);
                                final SharedPreferences mainDelegate = getSharedPreferences("mainDelegate",PREFERENCE_MODE_PRIVATE);
                                intent.putExtra("url",mainDelegate.getString("bookings_url",null));
                                intent.putExtra("title",my_bookings.toUpperCase());
                                intent.putExtra("subtitle",mainDelegate.getString("first_name",null)+" "+mainDelegate.getString("last_name",null));
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in , R.anim.nothing);

                            }

                        });

                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        else
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        break;

                    case 6:

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            public void onDrawerClosed(View view) {
                                super.onDrawerClosed(view);
                                mDrawerLayout.removeDrawerListener(this);
                                // close activity
                                finish();
                                //start MyPhotosTabBar activity
                                Intent intent = new Intent(MyOffers.this, MyPhotosTabBar.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in ,R.anim.nothing);
                            }
                        });

                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        else
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        break;

                    // This row leads to no other screen: it only toggles the drawer, and does
                    // nothing while the drawer is pinned on a landscape tablet.
                    case 7:
                        if(!isTablet || getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
                            if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
                                mDrawerLayout.closeDrawer(GravityCompat.START);
                            else
                                mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;

                    case 8:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {

                            public void onDrawerClosed(View view) {
                                super.onDrawerClosed(view);
                                mDrawerLayout.removeDrawerListener(this);
                                // close activity
                                finish();
                                //start chat list activity
                                Intent intent = new Intent(MyOffers.this, ChatTabBar.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                            }

                        });

                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        else
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        break;

                    case 9:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            public void onDrawerClosed(View view) {
                                super.onDrawerClosed(view);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                //start GroupsTabBar activity
                                Intent intent = new Intent(MyOffers.this, GroupsTabBar.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in ,R.anim.nothing);
                            }

                        });

                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        else
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        break;

                    case 10:

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {

                            public void onDrawerClosed(View view) {
                                super.onDrawerClosed(view);
                                mDrawerLayout.removeDrawerListener(this);
                                //start MyAccount activity
                                Intent intent = new Intent(MyOffers.this, MyAccount.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }

                        });

                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        else
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        break;

                    case 11:

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            public void onDrawerClosed(View view) {
                                super.onDrawerClosed(view);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                //start NotificationCenter activity
                                Intent intent = new Intent(MyOffers.this, NotificationCenter.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                            }
                        });

                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        else
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        break;
                    case 12:

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            public void onDrawerClosed(View view) {
                                super.onDrawerClosed(view);
                                mDrawerLayout.removeDrawerListener(this);
                                // start operators
                                Intent intent = new Intent(MyOffers.this, Operators.class);
                                // from_guest is the inverse of MibeniaUtils.isRegistered.
                                // forward_type is "userHoliday" or "user" depending on
                                // MibeniaUtils.hasHoliday, and both are evaluated when the drawer
                                // closes, not when the menu is built.
                                intent.putExtra("from_menu",true);
                                intent.putExtra("from_guest",!MibeniaUtils.isRegistered(MyOffers.this));
                                String forward_type = MibeniaUtils.hasHoliday(MyOffers.this) ? "userHoliday" : "user";
                                intent.putExtra("forward_type",forward_type);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                            }
                        });

                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        else
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        break;
                    // Language starts immediately, without waiting for the drawer to close, and
                    // this activity is kept.
                    case 13: {

                        Intent intent = new Intent(MyOffers.this, Language.class);
                        intent.putExtra("from_menu", true);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                        break;
                    }

                    case 14:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            public void onDrawerClosed(View view) {
                                super.onDrawerClosed(view);
                                mDrawerLayout.removeDrawerListener(this);

                                String support_btn = Localize.translate(MyOffers.this, "Menu", "HOOHMenu2", "menu_cell_support");
                                if (support_btn == null) {
                                    support_btn = "Support";
                                }

                                final SharedPreferences mainDelegate = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                String support_url = mainDelegate.getString("support_url", null);
                                // Without a stored support URL the drawer still closes, but no
                                // screen opens.
                                if (support_url == null) {
                                    return;
                                }

                                Intent intent = new Intent(MyOffers.this, BrowserView.class);
                                intent.putExtra("url", support_url);
                                intent.putExtra("title", support_btn.toUpperCase());
                                intent.putExtra("subtitle", "");
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                            }

                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        else
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        break;

                    case 15:

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            public void onDrawerClosed(View view) {
                                super.onDrawerClosed(view);
                                mDrawerLayout.removeDrawerListener(this);

                                String tos_btn = Localize.translate(MyOffers.this, "Menu", "HOOHMenu2", "menu_cell_tos");
                                if (tos_btn == null) {
                                    tos_btn = "Terms of use & Privacy Policy";
                                }

                                final SharedPreferences mainDelegate = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                String terms_url = mainDelegate.getString("terms_url", null);
                                // As with support, a missing terms_url ends the action after the
                                // drawer has closed.
                                if (terms_url == null) {
                                    return;
                                }

                                Intent intent = new Intent(MyOffers.this, BrowserView.class);
                                intent.putExtra("url", terms_url);
                                intent.putExtra("title", tos_btn.toUpperCase());
                                intent.putExtra("subtitle", "");
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                            }

                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        else
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        break;

                    case 16:
                        // Logout only asks for confirmation here. The drawer is closed later, by
                        // Logout's result handler, once the server has answered.
                        tryLogout();
                        break;

                    case 17:

                        // Same target as position 2, the stored vendor_link in BrowserView, with a
                        // different label and fallback text.
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {

                            public void onDrawerClosed(View view) {
                                super.onDrawerClosed(view);
                                mDrawerLayout.removeDrawerListener(this);

                                String promote_btn = Localize.translate(MyOffers.this,"Menu","HOOHMenu2","menu_promote_business");
                                if(promote_btn == null){
                                    promote_btn = "Promote your business";
                                }

                                //start BrowserView activity
                                Intent intent = new Intent(MyOffers.this, BrowserView.class);
                                final SharedPreferences mainDelegate = getSharedPreferences("mainDelegate",PREFERENCE_MODE_PRIVATE);
                                intent.putExtra("url",mainDelegate.getString("vendor_link",null));
                                intent.putExtra("title",promote_btn.toUpperCase());
                                intent.putExtra("subtitle",mainDelegate.getString("first_name",null)+" "+mainDelegate.getString("last_name",null));
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }

                        });

                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        else
                            mDrawerLayout.openDrawer(GravityCompat.START);

                        break;
                }
            }

        });
    }

    /**
     * Creates the toggle that animates the toolbar icon with the drawer. It also sets an explicit
     * navigation click that opens or closes the start drawer. The toggle's icon is replaced with a
     * badge-capable drawable that stays disabled until onBadgeTaskComplete finds a total count.
     */
    private void setupDrawer() {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            // Both overrides only call the parent. All navigation after a close goes through the
            // one-shot listeners added in addDrawerItems.
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // The toggle must be registered as a drawer listener so its icon animation tracks the
        // drawer's slide and open state.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // This explicit click handler replaces the toggle's default handling of the toolbar
        // navigation button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                else
                    mDrawerLayout.openDrawer(GravityCompat.START);
            }
        });

        BadgeDrawerArrowDrawable drawerArrowDrawable = new BadgeDrawerArrowDrawable(toolbar.getContext());
        drawerArrowDrawable.setTextColor(secondary_color);
        // The badge starts hidden. It becomes visible only when the badge data holds a "total"
        // value.
        drawerArrowDrawable.setEnabled(false);

        mDrawerToggle.setDrawerArrowDrawable(drawerArrowDrawable);

    }

    /**
     * Receives the badge payload from BadgeTask. A non-empty result replaces the badges stored on
     * the application object. An empty or null result keeps the previous ones, so the last known
     * counts are shown again. The total then drives the toolbar badge, and per-row values refill
     * the drawer's badge slots.
     */
    @Override
    public void onBadgeTaskComplete(String result) {

        // Works only if the application class is HOOHSingleton. The badges are kept there, so they
        // survive this activity and are shared across screens.
        HOOHSingleton globalVariables = ((HOOHSingleton) getApplicationContext());
        // global variables

        if (result != null && result.length() > 0) {
            globalVariables.setBadges(result);
        }

        if (MibeniaUtils.parseBadges(globalVariables.getBadges(),"total") != null ) {
            final ActionBarDrawerToggle toggle = mDrawerToggle;
            if(toggle != null) {
                // The cast holds because setupDrawer installed a BadgeDrawerArrowDrawable on this
                // toggle.
                BadgeDrawerArrowDrawable drawable = (BadgeDrawerArrowDrawable) toggle.getDrawerArrowDrawable();
                drawable.setText(MibeniaUtils.parseBadges(globalVariables.getBadges(),"total"));
                if (!drawable.getEnabled()) {
                    drawable.setEnabled(true);
                }
            }
        } else {
            final ActionBarDrawerToggle toggle = mDrawerToggle;
            if(toggle != null) {
                BadgeDrawerArrowDrawable drawable = (BadgeDrawerArrowDrawable) toggle.getDrawerArrowDrawable();
                if (drawable.getEnabled()) {
                    drawable.setEnabled(false);
                }
            }
        }
        // update notification list
        final ListView navList = mDrawerList;
        if(navList != null) {
            final DrawerMenuAdapter mAdapter;
            mAdapter = (DrawerMenuAdapter) navList.getAdapter();
            if (mAdapter != null) {
                ArrayList<String> badgesArray = mAdapter.getNotificationsArray();
                if (badgesArray != null) {
                    // 3 - my stays
                    String myStays = MibeniaUtils.parseBadges(globalVariables.getBadges(),"menu-resorts") != null ? MibeniaUtils.parseBadges(globalVariables.getBadges(), "menu-resorts") : "";
                    // Indexes 3 to 11 must match the row positions in addDrawerItems. A key
                    // missing from the badge data yields an empty string, which clears that row's
                    // badge instead of keeping a stale value.
                    badgesArray.set(3,myStays);
                    // 4 - my holidays
                    String myHolidays = MibeniaUtils.parseBadges(globalVariables.getBadges(), "menu-my-holidays") != null ? MibeniaUtils.parseBadges(globalVariables.getBadges(), "menu-my-holidays") : "";
                    badgesArray.set(4, myHolidays);
                    // 5 - my trips
                    String myTrips = MibeniaUtils.parseBadges(globalVariables.getBadges(), "menu-my-trips") != null ? MibeniaUtils.parseBadges(globalVariables.getBadges(), "menu-my-trips") : "";
                    badgesArray.set(5, myTrips);
                    // 6 - my photos
                    String myPhotos = MibeniaUtils.parseBadges(globalVariables.getBadges(), "menu-my-photos") != null ? MibeniaUtils.parseBadges(globalVariables.getBadges(), "menu-my-photos") : "";
                    badgesArray.set(6, myPhotos);
                    // 7 - my offers
                    String myOffers = MibeniaUtils.parseBadges(globalVariables.getBadges(), "menu-offers-vouchers") != null ? MibeniaUtils.parseBadges(globalVariables.getBadges(), "menu-offers-vouchers") : "";
                    badgesArray.set(7, myOffers);
                    // 8 - live chat
                    String liveChat = MibeniaUtils.parseBadges(globalVariables.getBadges(), "menu-live-chat") != null ? MibeniaUtils.parseBadges(globalVariables.getBadges(), "menu-live-chat") : "";
                    badgesArray.set(8, liveChat);
                    // 9 - groups
                    String groups = MibeniaUtils.parseBadges(globalVariables.getBadges(), "menu-groups") != null ? MibeniaUtils.parseBadges(globalVariables.getBadges(), "menu-groups") : "";
                    badgesArray.set(9, groups);
                    // 10 - my account
                    String myAccount = MibeniaUtils.parseBadges(globalVariables.getBadges(), "menu-my-account") != null ? MibeniaUtils.parseBadges(globalVariables.getBadges(), "menu-my-account") : "";
                    badgesArray.set(10, myAccount);
                    // 11 - notification center
                    String notificationCenter = MibeniaUtils.parseBadges(globalVariables.getBadges(), "menu-notification-center") != null ? MibeniaUtils.parseBadges(globalVariables.getBadges(), "menu-notification-center") : "";
                    badgesArray.set(11, notificationCenter);
                }
                // Redraws the rows so the changed badge slots appear. It runs even if the slot
                // list was null.
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the toggle icon to the drawer's real state after onCreate and any restore. It
        // relies on mDrawerToggle having been created in onCreate.
        mDrawerToggle.syncState();
    }


    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle is told first, so its indicator state is refreshed before the layout is
        // reworked.
        mDrawerToggle.onConfigurationChanged(newConfig);
        // tablet setup
        RelativeLayout mRel = findViewById(R.id.masterLayout);
        DisplayMetrics metrics=getResources().getDisplayMetrics();
        if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
            toolbar.setNavigationIcon(null);
            //make drawer visible and make it take 30% of screen space
            final int width = metrics.widthPixels*30/100;
            DrawerLayout.LayoutParams drawerParames =(DrawerLayout.LayoutParams)mDrawerList.getLayoutParams();
            drawerParames.width = width;
            mDrawerList.setLayoutParams(drawerParames);
            // move content over to the right
            DrawerLayout.LayoutParams frameParams = (DrawerLayout.LayoutParams)mRel.getLayoutParams();
            frameParams.setMarginStart(width);
            mRel.setLayoutParams(frameParams);

            // disable dim (drawer shadow)
            mDrawerLayout.setScrimColor(Color.TRANSPARENT);
            //force open
            if(!mDrawerLayout.isDrawerOpen(GravityCompat.START)){
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        }else{
            toolbar.setNavigationIcon(R.drawable.menuicon);
            //make drawer take 30% of screen space
            final int width = metrics.heightPixels*30/100;
            DrawerLayout.LayoutParams drawerParames =(DrawerLayout.LayoutParams)mDrawerList.getLayoutParams();
            drawerParames.width = width;
            mDrawerList.setLayoutParams(drawerParames);
            // reset the content margin
            DrawerLayout.LayoutParams frameParams =(DrawerLayout.LayoutParams)mRel.getLayoutParams();
            frameParams.setMarginStart(0);
            mRel.setLayoutParams(frameParams);

            //enable dimming if portrait
            mDrawerLayout.setScrimColor(0x99000000);
        }
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels, or 0 if the theme lacks it. The
     * TypedArray is recycled because it is a pooled object.
     */
    private int getActionBarHeight() {
        int[] abSzAttr = new int[] { android.R.attr.actionBarSize };
        TypedArray a = this.getTheme().obtainStyledAttributes(abSzAttr);
        int height = (int) a.getDimension(0, 0);
        a.recycle();
        return height;
    }

    /**
     * Runs each time the options menu is prepared, including after the invalidateOptionsMenu call
     * in onResume. The stored profile photo is therefore reloaded on every resume and set as the
     * icon of the action_name item. Without a stored photo URL, the icon inflated from the menu
     * resource stays.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final SharedPreferences mainDelegate = getSharedPreferences("mainDelegate",PREFERENCE_MODE_PRIVATE);

        // user photo
        String photoURL = mainDelegate.getString("photo", null);
        if (photoURL != null) {
            // load the user photo as the action item icon
            final MenuItem settingsItem = menu.findItem(R.id.action_name);
            // The Target is stored in a field so it stays referenced until Picasso delivers the
            // bitmap. A failure or a placeholder leaves the current icon unchanged.
            mTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                    settingsItem.setIcon(drawable);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            // try Picasso
            Picasso.get().load(photoURL).into(mTarget);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present
        getMenuInflater().inflate(R.menu.menu, menu);
        // Returning true makes the menu shown. onPrepareOptionsMenu then swaps in the photo icon.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle gets the first chance at every item, so the home button opens or closes the
        // drawer before any other handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == R.id.action_name) {
            Intent intent = new Intent(MyOffers.this, MyAccount.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out exit animation after the default back behavior finishes this
        // activity.
        overridePendingTransition(R.anim.nothing, R.anim.slide_out);
    }

    /**
     * Loads one page of offers off the main thread. It holds the activity only through a
     * WeakReference, so a destroyed activity can be collected, and both stages simply stop when
     * the reference is gone.
     */
    private static class GetMyOffers extends AsyncTask<String, String, String> {

        private WeakReference<MyOffers> activityReference;

        // only retain a weak reference to the activity
        GetMyOffers(MyOffers context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            MyOffers activity = activityReference.get();
            if (activity == null) {
                return null; }
            JSONParser jParser = new JSONParser();
            // The base URL and API key come from the "API" preferences, and the user id from
            // "mainDelegate". The request is a POST to link + "getOffers/?key=" + key.
            final SharedPreferences urls = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String moduleURL = urls.getString("link", null);
            String apiKey = urls.getString("key", null);

            final SharedPreferences mainDelegate = activity.getSharedPreferences("mainDelegate",PREFERENCE_MODE_PRIVATE);
            String user_id = mainDelegate.getString("user_id", null);

            String url = moduleURL+"getOffers/?key="+apiKey;

            HashMap<String, String> params = new HashMap<>();
            // Pages hold up to 20 offers. The page value is read from the activity's currentPage
            // when the task starts running.
            params.put("limit", "20");
            params.put("page", String.valueOf(activity.currentPage));
            params.put("user_id",user_id);

            // The raw response text, which may be null, is passed unparsed to onPostExecute on the
            // main thread.
            return jParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            // get a reference to the activity if it is still there
            MyOffers activity = activityReference.get();
            if (activity == null) {
                return;
            }
            JSONArray jsonArray = null;
            JSONObject jsonObject = null;
            if(jsonString != null) {
                // CHECK JSON (IS: JSONObject or JSONArray)
                try {
                    // nextValue only classifies the top-level JSON value. The string is then
                    // parsed again as an object or an array. Any other value, or text that fails
                    // to parse, leaves both variables null.
                    Object json = new JSONTokener(jsonString).nextValue();
                    if (json instanceof JSONObject) {
                        jsonObject = new JSONObject(jsonString);
                    }
                    if (json instanceof JSONArray) {
                        jsonArray = new JSONArray(jsonString);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // CHECK ERROR IN OBJECT
            try {
                // An object with "error": true shows the server's "message" in an alert. If
                // "error" is not a boolean, or "message" is missing, the JSONException is caught
                // and no alert appears.
                if (jsonObject != null && jsonObject.has("error") && jsonObject.getBoolean("error")) {

                    if (!activity.isFinishing()) {
                        final MibeniaAlertView alert = new MibeniaAlertView(activity);
                        alert.showDialog(activity, activity.getAlertString("title"),
                                jsonObject.getString("message"), activity.getAlertString("button"));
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

            // The first response of any kind ends the first-load state: the HUD goes away and the
            // list container appears. Later responses only stop the inline spinner.
            if (!activity.firstInit) {
                activity.firstInit = true;
                activity.hideHUD();
                activity.scrollView.setVisibility(View.VISIBLE);
            } else {
                activity.spinner.stopAnimation();
                activity.spinner.setVisibility(View.INVISIBLE);
            }

            // IF JSON IS ARRAY - SETUP RECYCLER VIEW
            if(jsonArray != null && jsonArray.length() > 0) {
                final CardView noOffersContainer = activity.findViewById(R.id.noOffersContainer);
                if(noOffersContainer.getVisibility() != View.GONE) {
                    noOffersContainer.setVisibility(View.GONE);
                }
                activity.myOffersArray = jsonArray;
                activity.setupRecyclerView();
            } else {
                // nothing new to show
                activity.spinner.setVisibility(View.GONE);
                // A failed or unreadable response releases the paging flag so the bottom can retry.
                if (jsonArray == null) {
                    activity.reached = false;
                    // No object and no array means no response, text that did not parse, or a
                    // top-level value that is neither. Only then is the generic connection alert
                    // shown. An object without a true error flag ends silently.
                    if (jsonObject == null && !activity.isFinishing()) {
                        final MibeniaAlertView alert = new MibeniaAlertView(activity);
                        alert.showDialog(activity, activity.getAlertString("title"),
                                activity.getAlertString("content"), activity.getAlertString("button"));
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
    }
    
    /**
     * Starts a page request, or, when offline, shows a connection alert whose button retries. The
     * HUD appears only before the first response. Offline, reached is not cleared, so the retry
     * button is the way to request that page again.
     */
    public void tryGetMyOffers() {
        if(!firstInit){
            showHUD();
        }

        if(MibeniaUtils.isNetworkAvailable(this)){
            GetMyOffers getMyOffers  = new GetMyOffers(MyOffers.this);
            getMyOffers.execute();
        } else {

            if(!firstInit){
                hideHUD();
            }

            if(!isFinishing()) {
                final MibeniaAlertView alert = new MibeniaAlertView(this);
                alert.showDialog(this, getAlertString("title"),
                        getAlertString("content"), getAlertString("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        // The retry calls this method again, which shows the HUD again if the
                        // first page has still not arrived.
                        tryGetMyOffers();
                    }
                });
            }
        }
    }

    /**
     * Turns myOffersArray into feed items and appends them to feedsList. A page is added only if
     * every object in it parses. One missing field or wrong type drops the whole page and shows a
     * retry alert. Because currentPage is not advanced then, the retry requests the same page.
     */
    public void setupRecyclerView() {

        if (myOffersArray != null && myOffersArray.length() > 0) {
            try {
                List<MyOffersFeedItem> pageItems = new ArrayList<>();
                for (int i = 0; i < myOffersArray.length(); i++) {
                    JSONObject c = myOffersArray.getJSONObject(i);

                    MyOffersFeedItem item = new MyOffersFeedItem();

                    // Each of these keys must be present, and is_expired and is_redeemed must be
                    // booleans, or the whole page is rejected.
                    item.setResortIDString(c.getString("resort_id"));
                    item.setOfferIDString(c.getString("offer_id"));
                    item.setTitleString(c.getString("offer_title"));
                    item.setNameString(c.getString("offer_name"));
                    item.setSubtitleString(c.getString("resort_name"));
                    item.setLocationString(c.getString("place_name"));
                    item.setDescString(c.getString("offer_description"));
                    item.setPlacePhotoString(c.getString("place_photo"));
                    item.setIsExpired(c.getBoolean("is_expired"));
                    item.setIsRedeemed(c.getBoolean("is_redeemed"));

                    // Items are appended only once the whole page has parsed, and feedsList is
                    // never cleared, so the list grows with every page this activity loads.
                    pageItems.add(item);
                }
                // Example: page 1 with 20 items leaves feedsList at 20. Page 2 with 20 more brings
                // it to 40, since nothing removes earlier pages.
                feedsList.addAll(pageItems);

                // once the new items are laid out, allow loading the next page
                myoffersResultsView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
                        myoffersResultsView.removeOnLayoutChangeListener(this);
                        currentPage++;
                        reached = false;
                    }
                });
                // Triggers the layout pass the listener above is waiting for.
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();

                if (!isFinishing()) {
                    final MibeniaAlertView alert = new MibeniaAlertView(this);
                    // This alert uses fixed English text, not getAlertString. Its button repeats
                    // the request for the unchanged page.
                    alert.showDialog(this, "Check your connection!", "No internet found. Try again ?","Ok");
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dialog.dismiss();
                            tryGetMyOffers();
                        }
                    });
                }
            }
        }
    }

    // handle exit from application | menu
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press closes a visible drawer, except the pinned tablet drawer in landscape.
        if(mDrawerLayout.isDrawerVisible(GravityCompat.START) && !(isTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)){
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of finishing, so this activity
            // stays alive. Returning true stops the default handling.
            moveTaskToBack(false);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces onPrepareOptionsMenu to run again, so the profile photo icon is refreshed each
        // time the screen returns.
        invalidateOptionsMenu();

        // Each resume fetches fresh badge counts. The result comes back through
        // onBadgeTaskComplete.
        final BadgeTask task = new BadgeTask(this);
        task.execute();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * Skipped while finishing. Otherwise each call replaces hud with a new dialog, so hideHUD only
     * reaches the most recent one.
     */
    public void showHUD() {
        if(!isFinishing()) {
            hud = new MibeniaHUD();
            hud.showDialog(this);
        }
    }

    public void hideHUD() {
        if (hud.dialog.isShowing()){
            hud.dialog.dismiss();
        }
    }

    // LOGOUT TRY AGAIN FUNCTIONS

    public void tryLogout() {

        // Title, question and both button labels use translated text, with English fallbacks when
        // no translation exists.
        String logout = Localize.translate(this,"Menu","HOOHMenu2","menu_cell_logout");
        if(logout == null){
            logout = "Logout";
        }

        String question = Localize.translate(this,"Menu","HOOHMenu2","menu_cell_logout_question");
        if(question == null){
            question = "Are you sure?";
        }

        String yes = Localize.translate(this,"alert","alert_button_yes",null);
        if(yes == null){
            yes = "Yes";
        }

        String no = Localize.translate(this,"alert","alert_button_no",null);
        if(no == null){
            no = "No";
        }

        final AlertDialog alert = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setIcon(null)
                .setTitle(logout)
                .setMessage(question)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes shows the HUD and starts the Logout task. Offline, it hides the HUD
                        // and reopens this same dialog, which repeats until the network returns or
                        // the user picks No.
                        showHUD();
                        if(MibeniaUtils.isNetworkAvailable(MyOffers.this)) {
                            Logout logout = new Logout(MyOffers.this);
                            logout.execute();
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
        // The buttons only exist once the dialog is shown. That is why they are recolored after
        // show(), using the secondary color.
        Button negative = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        negative.setTextColor(secondary_color);
        Button positive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        positive.setTextColor(secondary_color);
    }

    /**
     * Sends the logout request off the main thread, holding the activity weakly in the same way as
     * GetMyOffers.
     */
    private static class Logout extends AsyncTask<String, String, String> {

        private WeakReference<MyOffers> activityReference;

        // only retain a weak reference to the activity
        Logout(MyOffers context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            MyOffers activity = activityReference.get();
            if (activity == null) {
                return null; }

            JSONParser jParser = new JSONParser();

            final SharedPreferences urls = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String moduleURL = urls.getString("link", null);
            String apiKey = urls.getString("key", null);
            // Logout posts to link + "logout/?key=" + key with the user id and the device token,
            // the latter read from SharedPrefManager.
            String url = moduleURL+"logout/?key="+apiKey;

            final SharedPreferences mainDelegate = activity.getSharedPreferences("mainDelegate",PREFERENCE_MODE_PRIVATE);
            String user_id = mainDelegate.getString("user_id", null);
            String udid = SharedPrefManager.getInstance(activity).getDeviceToken();
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id",user_id);
            params.put("udid",udid);
            return jParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(String jsonString) {

            // get a reference to the activity if it is still there
            final MyOffers activity = activityReference.get();
            if (activity == null) {
                return;
            }
            // The HUD is dismissed before the response is checked, so it never stays on screen
            // after a reply, successful or not.
            activity.hideHUD();
            // Any non-empty response counts as success, since its content is not inspected. A null
            // or empty response reopens the confirmation dialog.
            if(jsonString !=null && jsonString .length()>0){

                final SharedPreferences mainDelegate = activity.getSharedPreferences("mainDelegate",PREFERENCE_MODE_PRIVATE);

                // finish the drawer first
                activity.mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                    public void onDrawerClosed(View view) {
                        super.onDrawerClosed(view);
                        activity.mDrawerLayout.removeDrawerListener(this);

                        // Ends the Facebook login session, then the Google session when the
                        // application holds a client.
                        LoginManager.getInstance().logOut();

                        // global variables
                        HOOHSingleton globalVariables = ((HOOHSingleton)activity.getApplicationContext());

                        GoogleSignInClient mGoogleSignInClient = globalVariables.getGoogleClient();
                        if(mGoogleSignInClient != null) {
                            // remove the account of the Google log in
                            mGoogleSignInClient.signOut();
                        }

                        //Clear shared preferences and notify login screen
                        mainDelegate.edit().clear().apply();
                        //Restart login screen as un-authorized user
                        Intent intent = new Intent(activity,LoginScreen.class);
                        // CLEAR_TOP removes any activities above an existing LoginScreen in the
                        // task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                    }
                });

                if (activity.mDrawerLayout.isDrawerVisible(GravityCompat.START))
                    activity.mDrawerLayout.closeDrawer(GravityCompat.START);
                else
                    activity.mDrawerLayout.openDrawer(GravityCompat.START);
            } else {
                // TRY AGAIN THE LOGOUT
                activity.tryLogout();
            }
        }
    }

    // CREATE COLOR METHODS

    private void createPrimaryColor() {
        final SharedPreferences mibeniaColors = getSharedPreferences(FWL_COLORS,PREFERENCE_MODE_PRIVATE);
        primary_color = Color.argb(255,mibeniaColors.getInt("primary_r",0),mibeniaColors.getInt("primary_g",0),mibeniaColors.getInt("primary_b",0));
    }

    /**
     * Same rule with the secondary_* values. This color is used for titles, button tints, dialog
     * buttons and the badge text.
     */
    private void createSecondaryColor() {
        final SharedPreferences mibeniaColors = getSharedPreferences(FWL_COLORS,PREFERENCE_MODE_PRIVATE);
        secondary_color = Color.argb(255,mibeniaColors.getInt("secondary_r",0),mibeniaColors.getInt("secondary_g",0),mibeniaColors.getInt("secondary_b",0));
    }

    // INTERNET AVAILABLE FUNCTIONS
    private String getAlertString(String typeString) {
        final String title = "ERROR";

        final String alert_title = "alert_title";
        String alertTitle = Localize.translate(this,"alert",alert_title,null);
        if(alertTitle == null){
            alertTitle = title;
        }

        final String content = "Check your internet connection";

        final String alert_content = "alert_content";
        String alertContent = Localize.translate(this,"alert",alert_content,null);
        if(alertContent == null){
            alertContent = content;
        }

        final String button = "Ok";

        final String alert_button_ok = "alert_button_ok";
        String alertButton = Localize.translate(this,"alert",alert_button_ok,null);
        if(alertButton == null){
            alertButton = button;
        }

        if(typeString.equals("title")) {
            return alertTitle;
        }
        if(typeString.equals("content")) {
            return alertContent;
        }

        return alertButton;
    }
}
