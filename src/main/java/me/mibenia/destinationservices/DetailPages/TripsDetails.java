/*
 * Shows one trip. onCreate reads the brand colours and the trip_id and resort_id extras, styles
 * and wires every section of the screen, then starts two independent loads. The trip load runs
 * GetTrip, which posts to the API and hands a top-level JSON object to ParseCustomWrapper. That
 * task builds gallery and agent items off the main thread, then on the main thread appends them to
 * galleryFeedsList and repFeedsList, the same list objects the two adapters were created with, and
 * fills the remaining views. The photos load runs GetTravelersPhotos,
 * didFinishLoadingTravelerPhotos and ParseTravelersPhotosObject, and shows either a three-column
 * grid or the empty-state container. Background tasks reach the activity through a WeakReference
 * and stop when it is gone, and screens opened for a result report back to onActivityResult under
 * request codes 1, 2, 3 and 10.
 */
package me.mibenia.destinationservices.DetailPages;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.facebook.login.LoginManager;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.michael.easydialog.EasyDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.mibenia.destinationservices.ChatViews.UserToOneChat;
import me.mibenia.destinationservices.CustomCells.RepAdapter;
import me.mibenia.destinationservices.CustomCells.RepClickListener;
import me.mibenia.destinationservices.CustomCells.RepFeedItem;
import me.mibenia.destinationservices.CustomCells.ScheduleAdapter;
import me.mibenia.destinationservices.CustomCells.ScheduleFeedItem;
import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.FWLAlert.MibeniaHUD;
import me.mibenia.destinationservices.Helpers.BadgeTask;
import me.mibenia.destinationservices.Helpers.BadgeTaskCompleted;
import me.mibenia.destinationservices.Helpers.MibeniaReadMore;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.Helpers.SharedPrefManager;
import me.mibenia.destinationservices.Helpers.StartSnapHelper;
import me.mibenia.destinationservices.ImageUploadClasses.CustomUploadGallery;
import me.mibenia.destinationservices.ImageUploadClasses.CustomUploadPhotos;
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
import me.mibenia.destinationservices.NormalUser.MostPopularGridView;
import me.mibenia.destinationservices.Operators.Operators;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.Travellers.TravelersPhotosAdapter;
import me.mibenia.destinationservices.Travellers.TravelersPhotosFeedItem;
import me.mibenia.destinationservices.Travellers.TravelersPhotosOnItemClickListener;
import me.mibenia.destinationservices.Travellers.TravelersPhotosSeeAll;
import me.mibenia.destinationservices.Travellers.TravelersPhotosSpacing;
import me.mibenia.destinationservices.UserBioTabBar.UserBioTabBar;
import me.mibenia.destinationservices.Viewers.BrowserView;
import me.mibenia.destinationservices.Viewers.FullScreenGallery;
import me.mibenia.destinationservices.Viewers.FullScreenVideo;
import me.mibenia.destinationservices.Viewers.GalleryFeedItem;
import me.mibenia.destinationservices.Viewers.MapView;
import me.mibenia.destinationservices.Viewers.VideoGalleryAdapter;
import me.mibenia.destinationservices.Viewers.VideoGalleryClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;
import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

/**
 * Extends ActivityManagePermission so that setupGallery can call isPermissionsGranted and
 * askCompactPermissions. Implements BadgeTaskCompleted so that the BadgeTask started in onResume
 * can report back through onBadgeTaskComplete, which refreshes the drawer's badge counts.
 */
public class TripsDetails extends ActivityManagePermission implements BadgeTaskCompleted  {

    /**
     * Read from the R.bool.isTablet resource in onCreate. It decides the orientation lock, the
     * horizontal travelers layout, the height of the first drawer row and whether
     * setupTabletDrawer does anything.
     */
    public boolean isTablet = false;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private Toolbar toolbar;
    /**
     * The light typeface loaded in onCreate. initTextUI, initTravelersPhotos and
     * showTravelersActionView apply it, so they must run after it is loaded.
     */
    private Typeface SLEEKL;
    private Button buyNowButton, chatWithPlace;
    private Button seeOnMapButton;
    /**
     * Assigned only in initTravelersPhotos. The tablet block in onCreate declares a local variable
     * with the same name, and that local shadows this field.
     */
    private Button travelers_see_all_button;
    private TextView whenDesc, whereDesc, whereTitle, resortNameTV;
    private TextView checkpointsTitle, agentCardViewTitle, aboutCardViewTitle;
    /**
     * Written by ParseCustomWrapper while it runs in the background and read later on the main
     * thread by its onPostExecute and by setupGridView. It stays null when the response has no
     * trip_checkpoints key, and null hides the checkpoints section.
     */
    private JSONArray checkpointsArray;
    private MostPopularGridView gridView;
    /**
     * The page's scroll container. chatWithPlace animates its scrollY to the height of its first
     * child, and onPostExecute sets its alpha to 1 once the trip data is on screen.
     */
    private ScrollViewListener scrollView;
    private RecyclerView galleryRecyclerView, repRecycler;
    /**
     * Built over galleryFeedsList. Its public player field is read directly by the gallery click
     * handler and by onActivityResult, and each of them checks it for null first.
     */
    private VideoGalleryAdapter adapter;
    private TextView imageCount, navigationSubtitle;
    /**
     * Created anew by each showHUD call, unless the activity is finishing. hideHUD dismisses
     * whatever instance this field holds at that moment.
     */
    private MibeniaHUD hud;
    private RepAdapter repAdapter;
    /**
     * Keeps the avatar Target from onPrepareOptionsMenu reachable. Picasso holds targets only
     * weakly, so a target with no other reference could be collected before the bitmap arrives.
     */
    private Target profileTarget;
    private MibeniaReadMore aboutCardViewDesc;
    /**
     * Opaque colours built from the colors preferences by createPrimaryColor and
     * createSecondaryColor. Both are 0 until those methods run, and every tint and status-bar
     * colour in onCreate depends on them.
     */
    private int primary_color, secondary_color;
    private static final String FWL_COLORS = "colors";
    private static final String API_DATA = "API";
    /**
     * Copied from the launching intent's extras and null when the extras are missing. tripID goes
     * into the trip, photo-list and upload requests, and resortID only into the trip request.
     */
    private String tripID, resortID;
    private RelativeLayout rep_container, travelers_yes_container, travelers_no_container;
    private TextView travelers_no_container_title;
    private ImageView swipe_image;
    /**
     * True only while the looping swipe hint should keep running. startSwipeAnimation returns at
     * once when it is false, and the agent list's first scroll-state change sets it back to false.
     */
    private boolean can_show_swipe;
    /**
     * The same list object is held by the gallery adapter, so it must be changed in place, as the
     * addAll in onPostExecute does, and never reassigned. It is also cast to ArrayList when passed
     * as a Parcelable extra.
     */
    private List<GalleryFeedItem> galleryFeedsList = new ArrayList<>();
    private CircularProgressView travelers_spinner;
    /**
     * Gallery drag flag. A drag sets it and the next idle state clears it, so the counter is
     * updated only when a drag by the user ends. Scrolls started by the arrow buttons go through
     * scrollToPosition without a drag and set the counter themselves.
     */
    private boolean hasStarted;
    /**
     * Handed to the gallery adapter's constructor in onCreate, while it is still false.
     * setupGallery sets it to true once the storage permissions are held.
     */
    private boolean video_permission = false;
    /**
     * Makes sure the travelers grid gets its layout manager and item decoration only once. Reloads
     * replace only the adapter, so the spacing decoration is not added a second time.
     */
    private boolean travelers_first_init = false;
    /**
     * The same list object is held by repAdapter. onPostExecute appends the parsed agents to it,
     * and the carousel scroll listener loops over its size.
     */
    private List<RepFeedItem> repFeedsList = new ArrayList<>();
    private CardView priceContainer, checkpointsContainer;
    private TextView priceTitle, priceSubtitle;

    /**
     * Sets up the whole screen in a fixed order: colours first, because the window and button
     * tints read them, then views and listeners, then the two network loads. The drawer comes
     * last, and its handlers run only after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trips_details);
        // Must run before any tinting below. Until these two calls primary_color and
        // secondary_color are 0, which would give fully transparent tints.
        createPrimaryColor();
        createSecondaryColor();

        // Android Status Bar sample style
        Window window = getWindow();
        // getWindow can return null, so the status-bar and navigation-bar colours are set only
        // when a window exists. The translucent flag is cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added, so that the colour set on the status bar is the
        // one drawn.
        if (null != window) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(ContextCompat.getColor(TripsDetails.this, R.color.backgroundColorPrim));
        }

        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet) {
            // Phones are locked to portrait, except on API level 26 exactly, where the orientation
            // is left unspecified. Tablets keep whatever orientation they have, and
            // setupTabletDrawer with onConfigurationChanged adjusts the layout to it.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            // Tablet-only layout: the two travelers stacks are turned horizontal, and their three
            // buttons get a 30dp height with 20dp margins on every side. initTravelersPhotos later
            // sets the typeface, text size and tint of these same buttons once more on every
            // device.
            int dp20 = Math.round(MibeniaUtils.DP_PX(20, this));
            int dp30 = Math.round(MibeniaUtils.DP_PX(30, this));

            /* TRAVELERS PHOTOS SECTION START */
            LinearLayout travelers_no = findViewById(R.id.travelers_no_stackview);
            // On tablets the no-photos message and its upload button sit side by side instead of
            // stacked.
            travelers_no.setOrientation(LinearLayout.HORIZONTAL);
            Button travelers_upload_button_no = findViewById(R.id.travelers_upload_photo_button_no);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp30);
            params.setMargins(dp20, dp20, dp20, dp20);
            travelers_upload_button_no.setLayoutParams(params);
            Drawable btnDraw = travelers_upload_button_no.getBackground();
            if (btnDraw != null) {
                // The background is wrapped and mutated before it is tinted. Drawables from the
                // same resource share their state, so without mutate the tint could also appear on
                // other views that use that drawable.
                btnDraw = DrawableCompat.wrap(btnDraw).mutate();
                DrawableCompat.setTint(btnDraw, secondary_color);
                travelers_upload_button_no.setBackground(btnDraw);
            }

            LinearLayout travelers_yes = findViewById(R.id.travelers_yes_stackview);
            travelers_yes.setOrientation(LinearLayout.HORIZONTAL);
            // A local variable that shadows the field of the same name. It is used only for layout
            // and tint here.
            Button travelers_see_all_button = findViewById(R.id.travelers_see_all_button);
            LinearLayout.LayoutParams params_see_all = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp30);
            params_see_all.setMargins(dp20, dp20, dp20, dp20);
            travelers_see_all_button.setLayoutParams(params_see_all);
            Drawable btnDraw_see_all = travelers_see_all_button.getBackground();
            if (btnDraw_see_all != null) {
                btnDraw_see_all = DrawableCompat.wrap(btnDraw_see_all).mutate();
                DrawableCompat.setTint(btnDraw_see_all, secondary_color);
                travelers_see_all_button.setBackground(btnDraw_see_all);
            }
            Button travelers_upload_button = findViewById(R.id.travelers_upload_photo_button);
            LinearLayout.LayoutParams params_upload = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp30);
            params_upload.setMargins(dp20, dp20, dp20, dp20);
            travelers_upload_button.setLayoutParams(params_upload);
            Drawable btnDraw_upload = travelers_upload_button.getBackground();
            if (btnDraw_upload != null) {
                btnDraw_upload = DrawableCompat.wrap(btnDraw_upload).mutate();
                DrawableCompat.setTint(btnDraw_upload, secondary_color);
                travelers_upload_button.setBackground(btnDraw_upload);
            }

            // The spacer is shown only on tablets. On phones its visibility comes from the layout
            // file.
            Space tablet_space = findViewById(R.id.travelers_tablet_space);
            tablet_space.setVisibility(View.VISIBLE);
        }

        // Retrieve data from last screen
        Bundle data = getIntent().getExtras();
        // Without extras both ids stay null. The requests still go out with null values in their
        // parameter maps.
        if (data != null) {
            tripID = data.getString("trip_id");
            resortID = data.getString("resort_id");
        }
        SLEEKL = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
        Typeface SLEEKB = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");

        /* Navigation Bar */
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title;
        // The toolbar must be installed as the support action bar before getSupportActionBar is
        // called. The default title is hidden because the custom title and subtitle TextViews
        // inside the toolbar carry the text.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationIcon(R.drawable.gobackicon);
        toolbar.setBackgroundColor(primary_color);

        // Only the font and size are set here. initTextUI fills in the text later, from the
        // translation or from the string resource.
        title = toolbar.findViewById(R.id.toolbar_title);
        title.setTypeface(SLEEKL);
        title.setTextSize(16);
        // Stays empty until ParseCustomWrapper sets the trip name. The buy-ticket and map screens
        // later read this text back as their subtitle.
        navigationSubtitle = toolbar.findViewById(R.id.toolbar_subtitle);
        navigationSubtitle.setTypeface(SLEEKB);
        navigationSubtitle.setAlpha(0.6f);
        navigationSubtitle.setTextSize(12);

        /* Scrollview */
        scrollView = findViewById(R.id.scrollView);

        /* Header */
        resortNameTV = findViewById(R.id.resortName);
        resortNameTV.setTypeface(SLEEKB);
        resortNameTV.setTextSize(15);

        /* Gallery */
        ImageButton galleryLeft = findViewById(R.id.galleryLeft);
        ImageButton galleryRight = findViewById(R.id.galleryRight);
        // The gallery counter. It shows the current one-based position and the item count through
        // gallery_count_concatenation, and it is updated by the drag listener, the arrow buttons,
        // onActivityResult and setupGallery.
        imageCount = findViewById(R.id.imageCount);
        imageCount.setTypeface(SLEEKL);
        imageCount.setTextSize(13);

        /* About Section */
        aboutCardViewTitle = findViewById(R.id.aboutCardViewTitle);
        aboutCardViewDesc = findViewById(R.id.aboutCardViewDesc);
        aboutCardViewTitle.setTypeface(SLEEKL);
        aboutCardViewDesc.setTypeface(SLEEKL);
        aboutCardViewTitle.setTextSize(18);
        aboutCardViewDesc.setTextSize(13);

        /* Price Section */
        priceContainer = findViewById(R.id.priceContainer);
        priceTitle = findViewById(R.id.priceTitle);
        priceSubtitle = findViewById(R.id.priceSubtitle);
        // Hidden or shown after parsing: it is visible only when the response holds a usable
        // trip_buy_url, and only then does it get a click listener.
        buyNowButton = findViewById(R.id.buyNowButton);
        priceTitle.setTypeface(SLEEKL);
        priceSubtitle.setTypeface(SLEEKL);
        priceTitle.setTextSize(18);
        priceSubtitle.setTextSize(13);
        buyNowButton.setTypeface(SLEEKL);
        buyNowButton.setTextSize(14);

        Drawable btnDraw = buyNowButton.getBackground();
        if (btnDraw != null) {
            btnDraw = DrawableCompat.wrap(btnDraw).mutate();
            DrawableCompat.setTint(btnDraw, secondary_color);
            buyNowButton.setBackground(btnDraw);
        }

        /* When - Where Section */

        TextView whenTitle = findViewById(R.id.whenTitle);
        whenDesc = findViewById(R.id.whenDesc);
        whereTitle = findViewById(R.id.whereTitle);
        whereDesc = findViewById(R.id.whereDesc);
        // Gets its click listener only when the trip has a location. Otherwise the whole where
        // card is hidden.
        seeOnMapButton = findViewById(R.id.seeOnMapButton);

        Drawable btnDraw_see_on_map = seeOnMapButton.getBackground();
        if (btnDraw_see_on_map != null) {
            btnDraw_see_on_map = DrawableCompat.wrap(btnDraw_see_on_map).mutate();
            DrawableCompat.setTint(btnDraw_see_on_map, secondary_color);
            seeOnMapButton.setBackground(btnDraw_see_on_map);
        }

        whenTitle.setTypeface(SLEEKL);
        whenDesc.setTypeface(SLEEKL);
        whereTitle.setTypeface(SLEEKL);
        whereDesc.setTypeface(SLEEKL);
        whenTitle.setTextSize(18);
        whenDesc.setTextSize(13);
        whereTitle.setTextSize(18);
        whereDesc.setTextSize(13);
        seeOnMapButton.setTypeface(SLEEKL);
        seeOnMapButton.setTextSize(14);

        /* Checkpoints */
        checkpointsContainer = findViewById(R.id.checkpointsContainer);
        checkpointsTitle = findViewById(R.id.checkpointsTitle);
        // Receives its adapter in setupGridView, and only when the response contains a non-empty
        // checkpoint array.
        gridView = findViewById(R.id.gridView);
        checkpointsTitle.setTypeface(SLEEKL);
        checkpointsTitle.setTextSize(18);

        /* Representative of place */
        agentCardViewTitle = findViewById(R.id.agentCardViewTitle);
        agentCardViewTitle.setTypeface(SLEEKL);
        agentCardViewTitle.setTextSize(18);
        // Hidden together with the agent title when the response sets show_agents to false.
        rep_container = findViewById(R.id.rep_container);
        chatWithPlace = findViewById(R.id.chatWithPlace);
        chatWithPlace.setTypeface(SLEEKL);
        chatWithPlace.setTextSize(14);

        Drawable btnDraw_chat_with = chatWithPlace.getBackground();
        if (btnDraw_chat_with != null) {
            btnDraw_chat_with = DrawableCompat.wrap(btnDraw_chat_with).mutate();
            DrawableCompat.setTint(btnDraw_chat_with, secondary_color);
            chatWithPlace.setBackground(btnDraw_chat_with);
        }

        /* Recycler View Reps */
        repRecycler = findViewById(R.id.rep_recycler);
        // The carousel's item count changes only through notifyDataSetChanged, so the RecyclerView
        // size can be treated as fixed.
        repRecycler.setHasFixedSize(true);

        // The snap helper makes a finished scroll or fling settle on an item boundary instead of
        // stopping between cards.
        SnapHelper snapHelperStart = new StartSnapHelper();
        snapHelperStart.attachToRecyclerView(repRecycler);

        swipe_image = findViewById(R.id.swipe_image);

        final LinearLayoutManager cLayoutManager
                = new LinearLayoutManager(TripsDetails.this, LinearLayoutManager.HORIZONTAL, false);
        repRecycler.setLayoutManager(cLayoutManager);
        // The adapter is built over the still-empty repFeedsList. Filling that same list later and
        // calling notifyDataSetChanged makes the cards appear.
        repAdapter = new RepAdapter(TripsDetails.this, repFeedsList);
        repRecycler.setAdapter(repAdapter);

        // One listener handles every tappable part of an agent card and tells them apart by view
        // type and id. ImageButton extends ImageView and Button extends TextView, so the subclass
        // checks must come before their parent classes, or an icon tap would be handled as a photo
        // tap.
        repAdapter.setOnItemClickListener(new RepClickListener() {

            @Override
            public void onItemClick(RepFeedItem item, View v, int position) {

                if (v instanceof ImageButton) {

                    // The adapter stores the icon's drawable resource id as the view tag. Only the
                    // reps_*_true drawables start an action; a missing or non-Integer tag stays -1
                    // and returns, and any other id matches no case.
                    Integer tag = -1;
                    ImageButton imageButton = (ImageButton) v;
                    Object raw_tag = imageButton.getTag();
                    if (raw_tag instanceof  Integer) {
                        tag = (Integer)raw_tag;
                    }
                    if (tag == -1) {
                        return;
                    }
                    switch (tag) {
                        case R.drawable.reps_phone_true:
                            // launch phone call
                            Intent dial = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", item.getAgent_phone(), null));
                            // ACTION_DIAL only opens the dialer with the number filled in, so no
                            // call permission is needed and nothing is dialled until the user
                            // confirms.
                            startActivity(dial);
                            break;
                        case R.drawable.reps_facebook_true:
                            // launch facebook
                            Intent facebookIntent = new Intent(TripsDetails.this, BrowserView.class);
                            // BrowserView receives the url, the agent name as title and the
                            // network name as subtitle. The Twitter, Instagram and website cases
                            // below follow the same pattern.
                            facebookIntent.putExtra("url", item.getAgent_facebook());
                            facebookIntent.putExtra("title", item.getAgent_name());
                            facebookIntent.putExtra("subtitle", "FACEBOOK");
                            startActivity(facebookIntent);
                            overridePendingTransition(R.anim.slide_in,R.anim.nothing);
                            break;
                        case R.drawable.reps_twitter_true:
                            // launch twitter
                            Intent twitterIntent = new Intent(TripsDetails.this, BrowserView.class);
                            twitterIntent.putExtra("url", item.getAgent_twitter());
                            twitterIntent.putExtra("title", item.getAgent_name());
                            twitterIntent.putExtra("subtitle", "TWITTER");
                            startActivity(twitterIntent);
                            overridePendingTransition(R.anim.slide_in,R.anim.nothing);
                            break;
                        case R.drawable.reps_email_true:
                            // launch email
                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            // An ACTION_SEND intent with text/plain type and the agent address as
                            // a one-element EXTRA_EMAIL array. The chooser has an empty title and
                            // lists every app that accepts it.
                            emailIntent.setType("text/plain");
                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{item.getAgent_email()});
                            startActivity(Intent.createChooser(emailIntent, ""));
                            break;
                        case R.drawable.reps_instagram_true:
                            // launch instagram
                            Intent instagramIntent = new Intent(TripsDetails.this, BrowserView.class);
                            instagramIntent.putExtra("url", item.getAgent_instagram());
                            instagramIntent.putExtra("title", item.getAgent_name());
                            instagramIntent.putExtra("subtitle", "INSTAGRAM");
                            startActivity(instagramIntent);
                            overridePendingTransition(R.anim.slide_in,R.anim.nothing);
                            break;
                        case R.drawable.reps_website_true:
                            // launch website
                            Intent websiteIntent = new Intent(TripsDetails.this, BrowserView.class);
                            websiteIntent.putExtra("url", item.getAgent_website());
                            websiteIntent.putExtra("title", item.getAgent_name());
                            websiteIntent.putExtra("subtitle", "WEBSITE");
                            startActivity(websiteIntent);
                            overridePendingTransition(R.anim.slide_in,R.anim.nothing);
                            break;
                    }

                } else if (v instanceof ImageView) {

                    // open agent bio
                    int raw_id =  v.getId();
                    // Only the agent photo opens a bio. Other ImageViews in the card match no case
                    // and do nothing.
                    switch (raw_id) {
                        case R.id.agent_image:

                            // The current user's id comes from the mainDelegate preferences.
                            // Tapping one's own agent card, or a card with no id or an empty name,
                            // opens nothing.
                            SharedPreferences sharedPreferences = getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                            String user_id = sharedPreferences.getString("user_id", null);
                            if (item.getAgent_id() == null || item.getAgent_id().equals(user_id)) {
                                return;
                            }
                            if (TextUtils.isEmpty(item.getAgent_name())) {
                                return;
                            }
                            String a_id = item.getAgent_id();
                            String a_name = item.getAgent_name();
                            // Splits the name on single spaces and keeps the first two parts. "Ana
                            // Maria Pop" gives first name "Ana" and last name "Maria", dropping
                            // "Pop"; a one-word name such as "Cher" gives an empty last name.
                            String[] name_parts = a_name.split(" ");
                            String first_name = name_parts[0];
                            String last_name = name_parts.length > 1 ? name_parts[1] : "";
                            Intent i = new Intent(TripsDetails.this, UserBioTabBar.class);
                            i.putExtra("user_id", a_id);
                            i.putExtra("user_first_name", first_name);
                            i.putExtra("user_last_name", last_name);
                            startActivity(i);
                            overridePendingTransition(R.anim.slide_in,R.anim.nothing);
                            break;
                    }

                } else if (v instanceof Button) {

                    Button button = (Button) v;
                    int b_id = button.getId();
                    if (b_id == R.id.chatWithButton) {

                        // The chat screen needs the agent id, name and photo link, and it is not
                        // opened when any of them is null.
                        if (item.getAgent_id() == null || item.getAgent_name() == null ||
                                item.getAgent_photo() == null) {
                            return;
                        }

                        Intent chat = new Intent(TripsDetails.this, UserToOneChat.class);
                        chat.putExtra("user_id", item.getAgent_id());
                        chat.putExtra("subtitle", item.getAgent_name());
                        chat.putExtra("avatar_link", item.getAgent_photo());
                        startActivity(chat);
                        overridePendingTransition(R.anim.slide_in,R.anim.nothing);
                    } else if (b_id == R.id.agent_schedule) {
                        // The schedule is set on the item only when the response flagged
                        // agent_has_schedule as true and included an agent_schedule array.
                        // Otherwise it stays null and the button does nothing.
                        if (item.getAgent_schedule() == null) {
                            return;
                        }
                        showSchedule(item.getAgent_schedule());
                    }

                } else if (v instanceof  TextView) {
                    int id = v.getId();
                    // The "more" label opens the popover with the rest of the agent's language
                    // flags. Other TextViews in the card match nothing.
                    if (id == R.id.more) {

                        if (item.getSpoken_languages() == null) {
                            return;
                        }
                        showFlags(v, item.getSpoken_languages());
                    }
                }
            }
        });

        repRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change of scroll state, not only the end of a drag, stops the swipe hint.
                // The hint runs once per load and is not shown again after this.
                if (can_show_swipe) {
                    can_show_swipe = false;
                    swipe_image.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The cast assumes the LinearLayoutManager installed in onCreate. A null manager
                // means the list is not set up yet, so nothing is changed.
                LinearLayoutManager layoutManager = ((LinearLayoutManager)
                        recyclerView.getLayoutManager());
                if (layoutManager == null) {
                    return;
                }
                // Highlights only the agent card that is fully visible last. The other bound cards
                // are dimmed to 0.5 alpha and 0.9 scale.
                int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                if (lastVisiblePosition != RecyclerView.NO_POSITION) {
                    for (int i = 0; i < repFeedsList.size(); i++) {
                        // findViewHolderForAdapterPosition returns null for cards that are not
                        // bound, so only cards with a view get a new state. An unbound card takes
                        // its look from the adapter when it is bound again.
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                        if (holder != null) {
                            final View view = holder.itemView;
                            if (i == lastVisiblePosition) {
                                // The changes are posted to each view's queue rather than started
                                // inside the scroll callback. animate() returns the same
                                // ViewPropertyAnimator for a view, so alpha, scaleX and scaleY
                                // move together in one 50 ms animation.
                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.animate().alpha(1.0f).setDuration(50).setListener(null);
                                        view.animate().scaleX(1.0f).setDuration(50).setListener(null);
                                        view.animate().scaleY(1.0f).setDuration(50).setListener(null);
                                    }
                                });
                            } else {
                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.animate().alpha(0.5f).setDuration(50).setListener(null);
                                        view.animate().scaleX(0.9f).setDuration(50).setListener(null);
                                        view.animate().scaleY(0.9f).setDuration(50).setListener(null);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });

        // The second carousel, for gallery photos and videos. PagerSnapHelper lets one fling move
        // by at most one item, so each swipe lands on exactly one entry.
        galleryRecyclerView = findViewById(R.id.gallery_recycler);
        galleryRecyclerView.setHasFixedSize(true);

        SnapHelper snapHelperSingle = new PagerSnapHelper();
        snapHelperSingle.attachToRecyclerView(galleryRecyclerView);

        final LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(TripsDetails.this, LinearLayoutManager.HORIZONTAL, false);
        galleryRecyclerView.setLayoutManager(horizontalLayoutManager);
        // The adapter receives galleryFeedsList while it is still empty, plus the value
        // video_permission has at this moment, which is false.
        adapter = new VideoGalleryAdapter(TripsDetails.this, galleryFeedsList, video_permission);
        galleryRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new VideoGalleryClickListener() {
            @Override
            public void onItemClick(GalleryFeedItem item, View v, int position) {
                // Photos, and any item whose type is not "video", open the full-screen gallery
                // with the whole list and the tapped index. The result comes back with request
                // code 1, and onActivityResult scrolls the inline gallery to the position last
                // viewed.
                if (!item.getType().equals("video")) {
                    // Launch Fullscreen Gallery
                    Intent fullScreen = new Intent(TripsDetails.this, FullScreenGallery.class);
                    // The cast works because the field is an ArrayList. GalleryFeedItem is
                    // Parcelable, so the list can travel in the intent.
                    fullScreen.putParcelableArrayListExtra("photos", (ArrayList<? extends Parcelable>) galleryFeedsList);
                    fullScreen.putExtra("position", position);
                    startActivityForResult(fullScreen, 1);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    // check for click
                    if (v instanceof AppCompatImageButton) {
                        // For video items only the player controls react. A tap on any other part
                        // of a video cell does nothing here.
                        int id = v.getId();
                        AppCompatImageButton button = (AppCompatImageButton) v;
                        switch (id) {
                            // The centre button only acts once playback has ended. It rewinds to
                            // 0, resumes and hides itself; while the video is playing or buffering
                            // it is left alone.
                            case R.id.videoButton:
                                    // user clicked center image
                                    if (adapter.player != null) {
                                        int state = adapter.player.getPlaybackState();
                                        if (state == Player.STATE_ENDED) {
                                            // replay video
                                            adapter.player.seekTo(0);
                                            adapter.player.setPlayWhenReady(true);
                                            if (v.getVisibility() == View.VISIBLE) {
                                                v.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                break;
                            // An ended video is rewound and restarted with the pause icon.
                            // Otherwise playWhenReady is flipped and the icon swapped, showing
                            // pause while playing and play while paused.
                            case R.id.pauseButton:
                                if (adapter.player != null) {
                                    int state = adapter.player.getPlaybackState();
                                    if (state == Player.STATE_ENDED) {
                                        // replay video
                                        adapter.player.seekTo(0);
                                        adapter.player.setPlayWhenReady(true);
                                        button.setImageResource(R.drawable.videopauseicon);
                                        return;
                                    }
                                    boolean playWhenReady = adapter.player.getPlayWhenReady();
                                    if (playWhenReady) {
                                        // do pause
                                        adapter.player.setPlayWhenReady(false);
                                        button.setImageResource(R.drawable.videoplayicon);
                                    } else {
                                        // do play
                                        adapter.player.setPlayWhenReady(true);
                                        button.setImageResource(R.drawable.videopauseicon);
                                    }
                                }
                                break;
                            // Both buttons open full-screen playback, but only while the inline
                            // player is set to play. The inline player is paused, and its position
                            // and duration go along; request code 10 later sends back seek_to.
                            case R.id.expandButton:
                            case R.id.overlayButton:
                                if (adapter.player != null) {
                                    boolean playWhenReady = adapter.player.getPlayWhenReady();
                                    if (playWhenReady) {
                                        // launch fullscreen video
                                        adapter.player.setPlayWhenReady(false);
                                        Intent fullScreenVideo = new Intent(TripsDetails.this, FullScreenVideo.class);
                                        fullScreenVideo.putExtra("seek_to", adapter.player.getCurrentPosition());
                                        fullScreenVideo.putExtra("url", item.getVideo_link());

                                        fullScreenVideo.putExtra("duration", adapter.player.getDuration());
                                        startActivityForResult(fullScreenVideo, 10);
                                        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                                    }
                                }
                                break;
                        }
                    }
                }
            }
        });

        // Updates the counter and rebinds the visible item only after a drag by the user has come
        // to rest. For example, coming to rest on index 2 of 5 items shows "3" and "5" through
        // gallery_count_concatenation.
        galleryRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                if (!hasStarted){
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        hasStarted = true;
                    }
                }

                if (hasStarted){
                    if (newState == RecyclerView.SCROLL_STATE_IDLE){
                        hasStarted = false;
                        /* handle auto playing here..*/
                        if (galleryFeedsList != null && galleryFeedsList.size() > 0) {
                            int position = horizontalLayoutManager.findFirstVisibleItemPosition();
                            imageCount.setText(getString(R.string.gallery_count_concatenation,
                                    String.valueOf(position + 1), String.valueOf(galleryFeedsList.size())));
                            // Rebinding the item that is now first visible gives the adapter a
                            // chance to react to the item now on screen.
                            adapter.notifyItemChanged(horizontalLayoutManager.findFirstVisibleItemPosition());
                        }
                    }
                }
            }
        });

        galleryLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (galleryFeedsList != null && galleryFeedsList.size() > 0) {
                    // The left arrow moves only when the first visible index is above 0. From
                    // index 3 it scrolls to 2 and shows "3" as the one-based position; at index 0,
                    // or with no visible item, nothing happens.
                    int position = horizontalLayoutManager.findFirstVisibleItemPosition();
                    if (position > 0) {
                        galleryRecyclerView.scrollToPosition(position - 1);
                        adapter.notifyItemChanged(position - 1);
                        imageCount.setText(getString(R.string.gallery_count_concatenation,
                                String.valueOf(position), String.valueOf(galleryFeedsList.size())));
                    }
                }
            }
        });

        galleryRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /* handle auto playing here..*/
                if (galleryFeedsList != null && galleryFeedsList.size() > 0) {
                    // The right arrow targets the next index and stops when that would be past the
                    // end. With 5 items, index 4 becomes 5 and returns, while index 1 scrolls to 2
                    // and shows "3".
                    int position = horizontalLayoutManager.findFirstVisibleItemPosition();
                    if (position < galleryFeedsList.size()) {
                        position = position + 1;
                        if (position == galleryFeedsList.size()) {
                            return;
                        }
                        galleryRecyclerView.scrollToPosition(position);
                        adapter.notifyItemChanged(position);
                        imageCount.setText(getString(R.string.gallery_count_concatenation,
                                String.valueOf(position + 1), String.valueOf(galleryFeedsList.size())));
                    }
                }
            }
        });

        // Both requests start before the drawer is built. Their results arrive on the main thread
        // after onCreate has returned, so every view they touch is already assigned by then.
        tryGetTrip();
        initTravelersPhotos();

        /* Hamburger Layout */
        mDrawerList = findViewById(R.id.navList);
        // The DrawerLayout is the root layout of the activity. The shadow is drawn on the start
        // edge, where the menu list slides in.
        mDrawerLayout = findViewById(R.id.activity_trip_details);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        mDrawerLayout.requestDisallowInterceptTouchEvent(false);

        // initTextUI needs the toolbar and the buttons found above. setupTabletDrawer needs
        // mDrawerList and mDrawerLayout, so it must come after them.
        initTextUI();
        addDrawerItems();
        setupTabletDrawer();
    }

    /**
     * Builds schedule rows from the agent's schedule array and shows them in a popover anchored
     * below the toolbar. A row is added for every object, even when it has neither a weekday nor a
     * day_arr key.
     */
    private void showSchedule(JSONArray raw_schedule) {

        List<ScheduleFeedItem> scheduleFeedItemList = new ArrayList<>();
        // The try/catch is inside the loop, so a bad element is logged and skipped while the other
        // days are still shown.
        for (int i = 0; i < raw_schedule.length(); i++) {
            try {
                JSONObject obj = raw_schedule.getJSONObject(i);
                if (obj != null) {
                    ScheduleFeedItem newItem = new ScheduleFeedItem();
                    // The weekday label is used only when it is a JSON string. Otherwise the row
                    // keeps the item's default.
                    if (obj.has("week_day_string")) {
                        Object raw_week_day = obj.get("week_day_string");
                        if (raw_week_day instanceof String) {
                            newItem.setWeek_day_string((String)raw_week_day);
                        }
                    }
                    if (obj.has("day_arr")) {
                        Object raw_day_arr = obj.get("day_arr");
                        if (raw_day_arr instanceof JSONArray) {
                            JSONArray raw_arr = (JSONArray)raw_day_arr;
                            // Joins the string entries of day_arr with newlines and no trailing
                            // newline. ["09:00-12:00","14:00-18:00"] becomes two lines, and an
                            // empty array becomes "-". Entries that are not strings are skipped.
                            if (raw_arr.length() > 0) {
                                StringBuilder builder = new StringBuilder();
                                for (int k = 0; k < raw_arr.length(); k++) {
                                    Object value = raw_arr.get(k);
                                    if (value instanceof String) {
                                        String str = (String)value;
                                        if (k == raw_arr.length() - 1) {
                                            builder.append(str);
                                        } else {
                                            builder.append(str).append("\n");
                                        }
                                    }
                                }
                                newItem.setValue(builder.toString());
                            } else {
                                newItem.setValue("-");
                            }
                        }
                    }
                    scheduleFeedItemList.add(newItem);
                }
            } catch (JSONException jsonE) {
                jsonE.printStackTrace();
            }
        }

        // Inflate the schedule popover
        View layout = View.inflate(TripsDetails.this, R.layout.popover_schedule,null);

        // The schedule list scrolls vertically inside the popover and uses its own ScheduleAdapter
        // over the rows built above.
        RecyclerView recyclerView = layout.findViewById(R.id.schedule_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(TripsDetails.this,
                LinearLayoutManager.VERTICAL,false));
        ScheduleAdapter scheduleAdapter = new ScheduleAdapter(TripsDetails.this, scheduleFeedItemList);
        recyclerView.setAdapter(scheduleAdapter);

        // The popover sits at the bottom of the toolbar, fades in and out over 100 ms, has 20dp
        // side margins and closes on an outside touch.
        EasyDialog easyDialog = new EasyDialog(this)
                .setLayout(layout)
                .setBackgroundColor(getResources().getColor(R.color.color_white))
                .setLocationByAttachedView(toolbar)
                .setGravity(EasyDialog.GRAVITY_BOTTOM)
                .setAnimationAlphaShow(100, 0.0f, 1.0f)
                .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight((int)MibeniaUtils.DP_PX(20, this), (int)MibeniaUtils.DP_PX(20, TripsDetails.this))
                .setOutsideColor(getResources().getColor(R.color.outside_color_trans));
        easyDialog.show();
        // The dialog window only exists after show(). Its status and navigation bars take the
        // outside colour so that they match the dimmed area around the popover.
        Dialog dialog = easyDialog.getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.outside_color_trans));
            window.setNavigationBarColor(this.getResources().getColor(R.color.outside_color_trans));
        }
    }

    /**
     * Shows the agent's extra language flags in a popover to the right of the tapped label. Each
     * flag becomes a 25dp square ImageView with 5dp margins, and Picasso fits the image inside it.
     */
    private void showFlags(View v, JSONArray raw_flags) {
        // Inflate the languages popover
        View layout = View.inflate(TripsDetails.this, R.layout.popover_langs,null);

        LinearLayout relativeGroupLayout = layout.findViewById(R.id.relativeGroupLayout);

        // The loop starts at index 4, so the first four entries never appear here. With six
        // languages, only the entries at indexes 4 and 5 get a flag.
        for (int i = 4; i < raw_flags.length(); i++) {
            try {
                JSONObject obj = raw_flags.getJSONObject(i);
                if (obj == null) {
                    continue;
                }
                if (obj.has("flag_url")) {
                    Object raw_url = obj.get("flag_url");
                    if (raw_url instanceof String) {
                        String flag_url = (String)raw_url;
                        // create new image view and add to main flag layout
                        final ImageView image_view = new ImageView(TripsDetails.this);
                        int w25 = (int)MibeniaUtils.DP_PX(25, TripsDetails.this);
                        int h25 = (int)MibeniaUtils.DP_PX(25, TripsDetails.this);
                        int margin = (int)MibeniaUtils.DP_PX(5, TripsDetails.this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w25, h25);
                        params.setMargins(margin, margin, margin, margin);
                        image_view.setLayoutParams(params);
                        relativeGroupLayout.addView(image_view);

                        // The load is posted to the new view's queue, so it runs after the view
                        // has been added to the layout, and fit() then has a measured size to work
                        // with.
                        image_view.post(new Runnable() {
                            @Override
                            public void run() {
                                Picasso.get().load(flag_url)
                                        .fit().centerInside()
                                        .into(image_view);
                            }
                        });
                    }
                }
            } catch (JSONException jsonE) {
                jsonE.printStackTrace();
            }
        }

        // Margins here are given as plain 10 and 10, unlike the DP_PX values used for the schedule
        // popover.
        EasyDialog easyDialog = new EasyDialog(this)
                .setLayout(layout)
                .setBackgroundColor(getResources().getColor(R.color.color_white))
                .setLocationByAttachedView(v)
                .setGravity(EasyDialog.GRAVITY_RIGHT)
                .setAnimationAlphaShow(100, 0.0f, 1.0f)
                .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight(10, 10)
                .setMarginTopAndBottom(10, 10)
                .setOutsideColor(getResources().getColor(R.color.outside_color_trans));
        easyDialog.show();
        Dialog dialog = easyDialog.getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.outside_color_trans));
            window.setNavigationBarColor(this.getResources().getColor(R.color.outside_color_trans));
        }
    }

    /**
     * Runs the swipe hint as a loop. Each pass slides the hand image's end margin to 180dp over
     * one second, fades it out over 500 ms, resets the margin to 30dp and calls itself again,
     * about 1.5 seconds per pass, until can_show_swipe is false.
     */
    private void startSwipeAnimation() {

        // This check is the loop's only exit. The scroll listener on the agent list clears the
        // flag, so the pass that is running ends and no new one starts.
        if (!can_show_swipe) {
            return;
        }

        final RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams)swipe_image.getLayoutParams();

        // The animation starts from the current end margin, so after the reset it always runs from
        // 30dp to 180dp.
        float dpValue = MibeniaUtils.DP_PX(180, TripsDetails.this);
        ValueAnimator animator =
                ValueAnimator.ofInt(layoutParams.getMarginEnd(), Math.round(dpValue));
        animator.setDuration(1000);

        // The AlphaAnimation does not keep its end state, so after the fade the image is drawn
        // fully opaque again. The next pass therefore starts visible at the reset margin.
        final AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(500);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layoutParams.setMarginEnd(Math.round(MibeniaUtils.DP_PX(30, TripsDetails.this)));
                startSwipeAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The LayoutParams object is changed in place, and changing it alone does not
                // re-run layout. The requestLayout call is what moves the image on every frame.
                layoutParams.setMarginEnd((int) animation.getAnimatedValue());
                swipe_image.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                swipe_image.startAnimation(alpha);
            }
        });
        animator.start();
    }

    /**
     * Every label follows the same rule: Localize.translate returns null when no translation
     * exists, and the string resource is used instead. Note that the agent label is read from the
     * PlaceDetails group, unlike the others, which come from TripDetails.
     */
    private void initTextUI() {
        TextView navTitleTextView = toolbar.findViewById(R.id.toolbar_title);
        String tripDetTitle = Localize.translate(this, "DetailPages","TripDetails", "title");
        if (tripDetTitle == null) {
            tripDetTitle = getString(R.string.trips_details_main_title);
        }
        navTitleTextView.setText(tripDetTitle);

        String liveChatTitle = Localize.translate(this, "DetailPages", "TripDetails", "liveChatButton");
        if (liveChatTitle == null) {
            liveChatTitle = getString(R.string.chat_with_place_string);
        }
        chatWithPlace.setText(liveChatTitle);

        String priceTitleString = Localize.translate(this, "DetailPages", "TripDetails", "priceTitleLabel");
        if (priceTitleString == null) {
            priceTitleString = getString(R.string.trips_details_price_title);
        }
        priceTitle.setText(priceTitleString);
        String buyNow = Localize.translate(this, "DetailPages", "TripDetails", "buyNowButton");
        if (buyNow == null) {
            buyNow = getString(R.string.event_details_buy_button);
        }
        buyNowButton.setText(buyNow);

        TextView whenTitle = findViewById(R.id.whenTitle);
        String whenText = Localize.translate(this, "DetailPages", "TripDetails","whenLabel");
        if (whenText == null) {
            whenText = getString(R.string.trips_details_when_title);
        }
        whenTitle.setText(whenText);

        String whereText = Localize.translate(this, "DetailPages", "TripDetails","whereLabel");
        if (whereText == null) {
            whereText = getString(R.string.trips_details_where_title);
        }
        whereTitle.setText(whereText);

        String see_on_map = Localize.translate(this, "DetailPages", "TripDetails","locationMapButton");
        if (see_on_map == null) {
            see_on_map = getString(R.string.trips_details_see_on_map_button);
        }
        seeOnMapButton.setText(see_on_map);

        String trip_details_checkpoints_title = Localize.translate(this, "DetailPages", "TripDetails", "checkpointsLabel");
        if (trip_details_checkpoints_title == null) {
            trip_details_checkpoints_title = getString(R.string.trips_details_checkpoints_title);
        }
        checkpointsTitle.setText(trip_details_checkpoints_title);

        TextView agent_title =  findViewById(R.id.agentCardViewTitle);
        String agent_label = Localize.translate(this, "DetailPages","PlaceDetails", "agentLabel");
        if (agent_label == null) {
            agent_label = getString(R.string.trips_details_contact_title);
        }
        agent_title.setText(agent_label);
    }

    /**
     * On tablets the drawer width is 30% of a screen dimension. In landscape the drawer is pinned
     * open beside the content; in portrait it overlays the content and is closed.
     */
    private void setupTabletDrawer() {

        if (!isTablet) {
            return;
        }

        final DisplayMetrics metrics = getResources().getDisplayMetrics();

        final RelativeLayout masterLayout = findViewById(R.id.masterLayout);
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // Landscape uses 30% of the width, with integer division. A 2560 px wide screen gives
            // 768 px, and the content layout gets the same start margin so that the two sit side
            // by side.
            int side_width = (metrics.widthPixels*30)/100;

            DrawerLayout.LayoutParams mDrawerParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            mDrawerParams.width = side_width;
            mDrawerList.setLayoutParams(mDrawerParams);

            DrawerLayout.LayoutParams mMasterParams = (DrawerLayout.LayoutParams) masterLayout.getLayoutParams();
            mMasterParams.setMarginStart(side_width);
            masterLayout.setLayoutParams(mMasterParams);

            // A transparent scrim and a forced open drawer make the menu look like a fixed side
            // panel that does not dim the page.
            mDrawerLayout.setScrimColor(Color.TRANSPARENT);
            if (!mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        } else {

            // Portrait uses 30% of heightPixels, which is the longer side in portrait. A 2560 px
            // tall screen gives 768 px, the same width as in landscape.
            int side_width = (metrics.heightPixels*30)/100;

            DrawerLayout.LayoutParams mDrawerParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            mDrawerParams.width = side_width;
            mDrawerList.setLayoutParams(mDrawerParams);

            DrawerLayout.LayoutParams mMasterParams = (DrawerLayout.LayoutParams) masterLayout.getLayoutParams();
            mMasterParams.setMarginStart(0);
            masterLayout.setLayoutParams(mMasterParams);

            // The content margin returns to 0 and a translucent black scrim dims the page behind
            // the drawer while it overlays the content.
            mDrawerLayout.setScrimColor(0x99000000);
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
            }
        }
    }

    /**
     * Builds the menu from the shared titles, icons and badge list, and routes row taps. Most rows
     * register a one-shot DrawerListener that removes itself and opens the target screen in
     * onDrawerClosed, then toggle the drawer, so the screen opens only after the drawer has
     * closed.
     */
    private void addDrawerItems() {

        SharedPreferences sharedPreferences = getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
        // Read once, when the menu is built. The row 4 handler uses this captured value, so a
        // change made elsewhere is seen only when the activity is created again.
        boolean has_holiday = sharedPreferences.getBoolean("has_holiday", false);

        DrawerMenuAdapter adapter = new DrawerMenuAdapter(this, MibeniaUtils.menuButtonTitles(TripsDetails.this),
                MibeniaUtils.menuImagesID(), MibeniaUtils.notificationsArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // on tablets the first row matches the action bar height
                if (isTablet) {
                    // On tablets the first row is made exactly as tall as the action bar, so the
                    // menu header lines up with the toolbar beside it.
                    if (position == 0) {
                        v.requestLayout();
                        ViewGroup.LayoutParams params = v.getLayoutParams();
                        params.height = getActionBarHeight();
                        v.setLayoutParams(params);
                    }
                }
                return v;
            }
        };
        mDrawerList.setAdapter(adapter);

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /* Back Arrow Event Handler */
                if (view.getId() == R.id.menuBackButton) {
                    // The back arrow in the header toggles the drawer. The position switch below
                    // still runs for the same tap.
                    if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                        mDrawerLayout.closeDrawer(Gravity.START);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.START);
                    }
                }
                /* Avatar Method Handler */
                if (position == 0 && view.getId() == R.id.menuAvatar) {
                    // The avatar in row 0 opens MyAccount once the drawer has closed. The same tap
                    // also toggles the drawer right after the listener is registered.
                    mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                        @Override
                        public void onDrawerClosed(View drawerView) {
                            super.onDrawerClosed(drawerView);
                            mDrawerLayout.removeDrawerListener(this);
                            Intent launchMyAccount = new Intent(TripsDetails.this, MyAccount.class);
                            startActivity(launchMyAccount);
                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                    });
                    if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                        mDrawerLayout.closeDrawer(Gravity.START);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.START);
                    }
                }
                // Positions with no case, such as 1, do nothing apart from the header checks
                // above. Rows 13 and 16 act at once; every other handled row waits for the drawer
                // to close.
                switch (position) {

                    // Opens the vendor_link address from mainDelegate in BrowserView. The subtitle
                    // joins the stored first and last names with a space.
                    case 2: //manage your business
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String manage_business = Localize.translate(TripsDetails.this,"Menu", "HOOHMenu2","menu_manage_business");
                                if (manage_business == null) {
                                    manage_business = "MANAGE YOUR BUSINESS";
                                }
                                Intent launchBrowser = new Intent(TripsDetails.this, BrowserView.class);
                                SharedPreferences sharedPreferences = getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                                launchBrowser.putExtra("url", sharedPreferences.getString("vendor_link",null));
                                launchBrowser.putExtra("title", manage_business.toUpperCase());
                                launchBrowser.putExtra("subtitle", sharedPreferences.getString("first_name",null)
                                        + " " + sharedPreferences.getString("last_name",null));
                                startActivity(launchBrowser);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;
                    // Holiday planner finishes this screen before opening HomeView, so Back will
                    // not return to this trip.
                    case 3: //holiday planer
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent launchHomeView = new Intent(TripsDetails.this, HomeView.class);
                                startActivity(launchHomeView);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;
                    case 4: // my holidays
                        // Users with a holiday go to MyHolidays and this screen is finished.
                        // Otherwise CheckInView opens on top and this screen stays on the back
                        // stack.
                        if (has_holiday) {
                            mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                                @Override
                                public void onDrawerClosed(View drawerView) {
                                    super.onDrawerClosed(drawerView);
                                    mDrawerLayout.removeDrawerListener(this);
                                    finish();
                                    Intent launchMyHolidays = new Intent(TripsDetails.this, MyHolidays.class);
                                    startActivity(launchMyHolidays);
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
                                    Intent launchCheckIn = new Intent(TripsDetails.this, CheckInView.class);
                                    startActivity(launchCheckIn);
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
                    // Opens bookings_url from mainDelegate in BrowserView, under the translated
                    // title in upper case.
                    case 5:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String my_bookings = Localize.translate(TripsDetails.this, "Menu", "HOOHMenu2","menu_cell_my_bookings");
                                if (my_bookings == null) {
                                    my_bookings = "My Bookings";
                                }
                                Intent launchBrowser = new Intent(TripsDetails.this, BrowserView.class);
                                SharedPreferences sharedPreferences = getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                                launchBrowser.putExtra("url", sharedPreferences.getString("bookings_url",null));
                                launchBrowser.putExtra("title", my_bookings.toUpperCase());
                                launchBrowser.putExtra("subtitle", sharedPreferences.getString("first_name",null)
                                        + " " + sharedPreferences.getString("last_name",null));
                                startActivity(launchBrowser);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;
                    // Rows 6, 7, 8, 9 and 11 all finish this screen before starting their target.
                    // Rows 2, 5, 10, 12, 14, 15 and 17 keep it on the stack.
                    case 6: // My Photos
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent launchMyPhotos = new Intent(TripsDetails.this, MyPhotosTabBar.class);
                                startActivity(launchMyPhotos);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;
                    case 7: // My Offers
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent launchMyOffers = new Intent(TripsDetails.this, MyOffers.class);
                                startActivity(launchMyOffers);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;
                    case 8: // Live Chat
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent launchLiveChat = new Intent(TripsDetails.this, ChatTabBar.class);
                                startActivity(launchLiveChat);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;
                    case 9: // Groups
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent launchGroups = new Intent(TripsDetails.this, GroupsTabBar.class);
                                startActivity(launchGroups);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;
                    case 10: //my account
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                Intent launchMyAccount = new Intent(TripsDetails.this, MyAccount.class);
                                startActivity(launchMyAccount);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;
                    case 11: //Notification Center
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent launchNotificationCenter = new Intent(TripsDetails.this, NotificationCenter.class);
                                startActivity(launchNotificationCenter);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;
                    // Operators receives from_menu, from_guest when the user is not registered,
                    // and forward_type "userHoliday" or "user", depending on
                    // MibeniaUtils.hasHoliday.
                    case 12: //Operators
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                Intent operators_i = new Intent(TripsDetails.this, Operators.class);
                                operators_i.putExtra("from_menu", true);
                                operators_i.putExtra("from_guest", !MibeniaUtils.isRegistered(TripsDetails.this));
                                operators_i.putExtra("forward_type", MibeniaUtils.hasHoliday(TripsDetails.this) ? "userHoliday" : "user");
                                startActivity(operators_i);
                                overridePendingTransition(R.anim.slide_in,R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;

                    // The language screen opens at once without waiting for the drawer, and this
                    // screen stays open.
                    case 13:
                        Intent language = new Intent(TripsDetails.this, Language.class);
                        language.putExtra("from_menu", true);
                        startActivity(language);
                        overridePendingTransition(R.anim.slide_in,R.anim.nothing);
                        break;

                    case 14: // Support
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String support_title = Localize.translate(TripsDetails.this, "Menu", "HOOHMenu2", "menu_cell_support");
                                if (support_title == null) {
                                    support_title = "Support";
                                }
                                SharedPreferences sharedPreferences = getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                                String url = sharedPreferences.getString("support_url", null);
                                // With no stored support address the drawer still closes, but
                                // nothing opens. The terms row below follows the same rule for
                                // terms_url.
                                if (url == null) {
                                    return;
                                }
                                Intent supportIntent = new Intent(TripsDetails.this, BrowserView.class);
                                supportIntent.putExtra("url", url);
                                supportIntent.putExtra("title", support_title.toUpperCase());
                                supportIntent.putExtra("subtitle", "");
                                startActivity(supportIntent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;

                    case 15: // Terms of Use
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String tos_title = Localize.translate(TripsDetails.this, "Menu", "HOOHMenu2", "menu_cell_tos");
                                if (tos_title == null) {
                                    tos_title = "Terms of use & Privacy Policy";
                                }
                                SharedPreferences sharedPreferences = getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                                String url = sharedPreferences.getString("terms_url", null);
                                if (url == null) {
                                    return;
                                }
                                Intent termsIntent = new Intent(TripsDetails.this, BrowserView.class);
                                termsIntent.putExtra("url", url);
                                termsIntent.putExtra("title", tos_title.toUpperCase());
                                termsIntent.putExtra("subtitle", "");
                                startActivity(termsIntent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                        break;

                    // Logout asks for confirmation first. The drawer is toggled only after the
                    // server has answered, from Logout's onPostExecute.
                    case 16: // Logout
                        tryLogout();
                        break;

                    // Opens the same vendor_link address as row 2, but under the
                    // promote-your-business title.
                    case 17:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String promote_title = Localize.translate(TripsDetails.this, "Menu", "HOOHMenu2", "menu_promote_business");
                                if (promote_title == null) {
                                    promote_title = "Promote your business";
                                }
                                Intent promote = new Intent(TripsDetails.this, BrowserView.class);
                                SharedPreferences sharedPreferences = getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                                promote.putExtra("url", sharedPreferences.getString("vendor_link",null));
                                promote.putExtra("title", promote_title.toUpperCase());
                                promote.putExtra("subtitle", sharedPreferences.getString("first_name",null)
                                        + " " + sharedPreferences.getString("last_name",null));
                                startActivity(promote);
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
     * Saves the badge JSON in the application singleton when it is non-empty, then writes the menu
     * badges from the singleton's stored copy. An empty or null result therefore re-applies the
     * last badges that were saved.
     */
    @Override
    public void onBadgeTaskComplete(String json) {

        /* SAVE BADGES TO SINGLETON */
        HOOHSingleton singleton = ((HOOHSingleton) getApplicationContext());
        if (json != null && json.length() > 0) {
            singleton.setBadges(json);
        }
        /* UPDATE BADGE VALUES IN DRAWER LIST */

        if (mDrawerList == null) {
            return;
        }
        // Get the ListView Adapter
        DrawerMenuAdapter adapter = (DrawerMenuAdapter) mDrawerList.getAdapter();
        // Returns quietly when the list or its adapter has not been set up yet, so a badge result
        // that arrives early changes only the stored JSON.
        if (adapter == null) {
            return;
        }

        // The notifications list must already hold at least 12 entries, because slots 3 through 11
        // are overwritten by index. A missing badge key gives an empty string, so the row shows no
        // count.
        ArrayList<String> notifications = adapter.getNotificationsArray();
        if (notifications != null) {
            notifications.set(3,MibeniaUtils.parseBadges(singleton.getBadges(),"menu-resorts") != null
                    ? MibeniaUtils.parseBadges(singleton.getBadges(),"menu-resorts") : "");
            notifications.set(4,MibeniaUtils.parseBadges(singleton.getBadges(),"menu-my-holidays") != null
                    ? MibeniaUtils.parseBadges(singleton.getBadges(),"menu-my-holidays") : "");
            notifications.set(5,MibeniaUtils.parseBadges(singleton.getBadges(),"menu-my-trips") != null
                    ? MibeniaUtils.parseBadges(singleton.getBadges(),"menu-my-trips") : "");
            notifications.set(6,MibeniaUtils.parseBadges(singleton.getBadges(),"menu-my-photos") != null
                    ? MibeniaUtils.parseBadges(singleton.getBadges(),"menu-my-photos") : "");
            notifications.set(7,MibeniaUtils.parseBadges(singleton.getBadges(),"menu-offers-vouchers") != null
                    ? MibeniaUtils.parseBadges(singleton.getBadges(),"menu-offers-vouchers") : "");
            notifications.set(8,MibeniaUtils.parseBadges(singleton.getBadges(),"menu-live-chat") != null
                    ? MibeniaUtils.parseBadges(singleton.getBadges(),"menu-live-chat") : "");
            notifications.set(9,MibeniaUtils.parseBadges(singleton.getBadges(),"menu-groups") != null
                    ? MibeniaUtils.parseBadges(singleton.getBadges(),"menu-groups") : "");
            notifications.set(10,MibeniaUtils.parseBadges(singleton.getBadges(),"menu-my-account") != null
                    ? MibeniaUtils.parseBadges(singleton.getBadges(),"menu-my-account") : "");
            notifications.set(11,MibeniaUtils.parseBadges(singleton.getBadges(),"menu-notification-center") != null
                    ? MibeniaUtils.parseBadges(singleton.getBadges(),"menu-notification-center") : "");
        }
        // The notification slots are changed in place, so the adapter has to be told before the
        // rows redraw with the new counts.
        adapter.notifyDataSetChanged();
    }

    /**
     * Repeats setupTabletDrawer's sizing for the new orientation, using newConfig instead of the
     * current resources. Unlike setupTabletDrawer it has no isTablet check, and in portrait it
     * leaves the drawer open or closed as it was.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        /* update view here too!! */
        final RelativeLayout masterLayout = findViewById(R.id.masterLayout);
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Landscape pins the drawer at 30% of the width beside the content, with a transparent
        // scrim, and opens it if it is closed.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            int side_width = (metrics.widthPixels*30)/100;

            DrawerLayout.LayoutParams mDrawerParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            mDrawerParams.width = side_width;
            mDrawerList.setLayoutParams(mDrawerParams);

            DrawerLayout.LayoutParams mMasterParams = (DrawerLayout.LayoutParams) masterLayout.getLayoutParams();
            mMasterParams.setMarginStart(side_width);
            masterLayout.setLayoutParams(mMasterParams);

            mDrawerLayout.setScrimColor(Color.TRANSPARENT);
            if (!mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        } else {

            // Portrait sizes the drawer from heightPixels, removes the content margin and restores
            // the dimming scrim.
            int side_width = (metrics.heightPixels*30)/100;

            DrawerLayout.LayoutParams mDrawerParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            mDrawerParams.width = side_width;
            mDrawerList.setLayoutParams(mDrawerParams);

            DrawerLayout.LayoutParams mMasterParams = (DrawerLayout.LayoutParams) masterLayout.getLayoutParams();
            mMasterParams.setMarginStart(0);
            masterLayout.setLayoutParams(mMasterParams);

            mDrawerLayout.setScrimColor(0x99000000);
        }
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels. It returns 0 when the theme does not
     * define the attribute.
     */
    private int getActionBarHeight() {
        // Calculate ActionBar height
        int actionBarHeight = 0;
        TypedArray styledAttributes = getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.actionBarSize });
        actionBarHeight = (int) styledAttributes.getDimension(0, 0);
        // A TypedArray must be recycled after use, so it is released before the value is returned.
        styledAttributes.recycle();
        return actionBarHeight;
    }

    /**
     * Styles the travelers section, sets its labels and starts the first photo request. The
     * see-all label starts with a count of 0 and is replaced with the server's count after a
     * successful load.
     */
    private void initTravelersPhotos() {
        travelers_spinner = findViewById(R.id.travelers_progress_view);
        // The spinner takes the brand secondary colour, so this must run after
        // createSecondaryColor.
        travelers_spinner.setColor(secondary_color);

        TextView main_title = findViewById(R.id.traveler_photos_main_title);
        travelers_no_container_title = findViewById(R.id.travelers_no_container_title);
        travelers_no_container = findViewById(R.id.travelers_no_container);
        Button travelers_upload_button_no = findViewById(R.id.travelers_upload_photo_button_no);
        travelers_yes_container = findViewById(R.id.travelers_yes_container);
        travelers_see_all_button = findViewById(R.id.travelers_see_all_button);
        Button travelers_upload_button = findViewById(R.id.travelers_upload_photo_button);

        main_title.setTypeface(SLEEKL);
        main_title.setTextSize(18);
        travelers_no_container_title.setTypeface(SLEEKL);
        travelers_no_container_title.setTextSize(14);
        travelers_upload_button.setTypeface(SLEEKL);
        travelers_upload_button.setTextSize(13);
        Drawable btnDraw = travelers_upload_button.getBackground();
        if (btnDraw != null) {
            btnDraw = DrawableCompat.wrap(btnDraw).mutate();
            DrawableCompat.setTint(btnDraw, secondary_color);
            travelers_upload_button.setBackground(btnDraw);
        }
        travelers_upload_button_no.setTypeface(SLEEKL);
        travelers_upload_button_no.setTextSize(13);
        Drawable btnDraw1 = travelers_upload_button_no.getBackground();
        if (btnDraw1 != null) {
            btnDraw1 = DrawableCompat.wrap(btnDraw1).mutate();
            DrawableCompat.setTint(btnDraw1, secondary_color);
            travelers_upload_button_no.setBackground(btnDraw1);
        }
        travelers_see_all_button.setTypeface(SLEEKL);
        travelers_see_all_button.setTextSize(13);
        Drawable btnDraw2 = travelers_see_all_button.getBackground();
        if (btnDraw2 != null) {
            btnDraw2 = DrawableCompat.wrap(btnDraw2).mutate();
            DrawableCompat.setTint(btnDraw2, secondary_color);
            travelers_see_all_button.setBackground(btnDraw2);
        }

        // Both upload buttons, the one in the empty state and the one beside the grid, open the
        // same camera-or-library sheet.
        travelers_upload_button_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTravelersActionView();
            }
        });

        travelers_see_all_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAllTravelersPhotos();
            }
        });

        travelers_upload_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTravelersActionView();
            }
        });

        String main_label = Localize.translate(this, "DetailPages", "TripDetails", "travelersLabel");
        if (main_label == null) {
            main_label = getString(R.string.travelers_photos_title);
        }
        String upload_btn_label = Localize.translate(this, "DetailPages", "TripDetails", "travelersUploadButton");
        if (upload_btn_label == null) {
            upload_btn_label = getString(R.string.travelers_upload_button_title);
        }
        String no_data_error = Localize.translate(this, "DetailPages","TripDetails", "travelersErrorLabel");
        if (no_data_error == null) {
            no_data_error = getString(R.string.travelers_no_photos);
        }
        travelers_no_container_title.setText(no_data_error);
        main_title.setText(main_label);
        travelers_upload_button_no.setText(upload_btn_label);
        travelers_upload_button.setText(upload_btn_label);
        String travelers_see_all_string = Localize.translate(this, "DetailPages", "TripDetails", "travelersSeeAllButton");
        if (travelers_see_all_string == null) {
            travelers_see_all_string = getString(R.string.travelers_see_all_button);
        }
        // Translations use %d for the count, but the count is formatted as a string, so %d is
        // turned into %s. "See all %d" becomes "See all %s", which formats 0 as "See all 0".
        travelers_see_all_string = travelers_see_all_string.replace("%d", "%s");
        travelers_see_all_button.setText(String.format(Locale.US, travelers_see_all_string, 0));

        // Runs last, after the container fields above are assigned, because the parse task's
        // onPostExecute shows or hides those containers.
        tryGetTravelersPhotos();
    }

    /**
     * Shows a bottom sheet with camera and library choices. Each choice dismisses the sheet after
     * 500 ms and opens the matching upload screen for this trip with request code 3; on RESULT_OK,
     * onActivityResult reloads the photos.
     */
    public void showTravelersActionView() {
        final Dialog actionSheet = new Dialog(TripsDetails.this, R.style.MibeniaSheet);

        Window window = actionSheet.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            // The sheet sits at the bottom of the window with the dim-behind flag cleared, so the
            // page behind it is not darkened.
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
        }

        actionSheet.setContentView(R.layout.sheet_trips_details_add_photos);
        String take_photo = Localize.translate(this,"MenuViews", "MyPhotos", "takePhoto");
        if (take_photo == null) {
            take_photo = getString(R.string.my_account_take_photo_text);
        }
        String photo_library = Localize.translate(this,"MenuViews", "MyPhotos", "photoLibrary");
        if (photo_library == null) {
            photo_library = getString(R.string.my_account_photo_library_text);
        }
        Button camera_button = actionSheet.findViewById(R.id.camera);
        Button library_button = actionSheet.findViewById(R.id.library);
        camera_button.setTypeface(SLEEKL);
        library_button.setTypeface(SLEEKL);
        camera_button.setText(take_photo);
        library_button.setText(photo_library);
        camera_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // new Handler() binds to the main looper because the click runs on the main
                // thread. The delayed runnable therefore dismisses the sheet and starts the
                // activity on the UI thread.
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    public void run() {
                        actionSheet.dismiss();

                        SharedPreferences sharedPreferences = getSharedPreferences
                                ("mainDelegate", Context.MODE_PRIVATE);
                        // Uploads need the signed-in user's id from mainDelegate. Without it, a
                        // long toast is shown and no screen opens.
                        String user_id = sharedPreferences.getString("user_id", null);
                        if (user_id != null) {
                            Intent upload = new Intent(TripsDetails.this, CustomUploadPhotos.class);
                            upload.putExtra("upload_from", "fromTravelers");
                            upload.putExtra("upload_user_id", user_id);
                            upload.putExtra("upload_object_type", "trip");
                            upload.putExtra("upload_object_id", tripID);
                            startActivityForResult(upload, 3);
                            overridePendingTransition(R.anim.slide_up, R.anim.stay);
                        } else {
                            Toast toast = Toast.makeText(TripsDetails.this, "Missing user ID!", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            toast.show();
                        }
                    }
                };
                handler.postDelayed(runnable, 500);
            }
        });
        library_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    public void run() {
                        actionSheet.dismiss();

                        SharedPreferences sharedPreferences = getSharedPreferences
                                ("mainDelegate", Context.MODE_PRIVATE);
                        String user_id = sharedPreferences.getString("user_id", null);
                        if (user_id != null) {
                            // Same as the camera path, except that CustomUploadGallery is opened
                            // instead of CustomUploadPhotos.
                            Intent upload = new Intent(TripsDetails.this, CustomUploadGallery.class);
                            upload.putExtra("upload_from", "fromTravelers");
                            upload.putExtra("upload_user_id", user_id);
                            upload.putExtra("upload_object_type", "trip");
                            upload.putExtra("upload_object_id", tripID);
                            startActivityForResult(upload, 3);
                            overridePendingTransition(R.anim.slide_up, R.anim.stay);
                        } else {
                            Toast toast = Toast.makeText(TripsDetails.this, "Missing user ID!", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            toast.show();
                        }
                    }
                };
                handler.postDelayed(runnable, 500);
            }
        });

        actionSheet.show();
    }

    /**
     * Opens the full photo list for this trip with request code 2, so onActivityResult reloads the
     * grid when it returns RESULT_OK.
     */
    private void showAllTravelersPhotos() {
        Intent intent = new Intent(TripsDetails.this, TravelersPhotosSeeAll.class);
        intent.putExtra("object_id", tripID);
        // The header text is the trip name only after ParseCustomWrapper has run. Before that, the
        // layout's default text is sent.
        intent.putExtra("resort_name", resortNameTV.getText().toString());
        intent.putExtra("object_type", "trip");
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    /**
     * Loads the stored avatar into the action_name menu icon. onResume calls
     * invalidateOptionsMenu, so this runs again on every resume and picks up a changed photo.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        final MenuItem settingsItem = menu.findItem(R.id.action_name);
        SharedPreferences sharedPreferences = getSharedPreferences
                ("mainDelegate", Context.MODE_PRIVATE);
        String avatar_url = sharedPreferences.getString("photo", null);
        if (avatar_url != null) {
            // Assigning the Target to the profileTarget field keeps it strongly reachable until
            // Picasso delivers the bitmap. A failed load leaves the icon unchanged.
            Picasso.get()
                    .load(avatar_url)
                    .into(profileTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

                            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                            settingsItem.setIcon(drawable);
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Home finishes this screen with the slide-out transition, and the avatar item opens
     * MyAccount. Other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.nothing,R.anim.slide_out);
                return true;
            case R.id.action_name:
                Intent launchMyAccount = new Intent(TripsDetails.this, MyAccount.class);
                startActivity(launchMyAccount);
                overridePendingTransition(R.anim.slide_in,R.anim.nothing);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The slide-out transition has to be set after super.onBackPressed, which finishes the
     * activity, so that it replaces the default exit animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing,R.anim.slide_out);
    }

    /**
     * Skipped when the activity is finishing, so that no dialog is attached to a window that is
     * going away.
     */
    public void showHUD() {
        if (!this.isFinishing()) {
            hud = new MibeniaHUD();
            hud.showDialog(TripsDetails.this);
        }
    }

    /**
     * Expects showHUD to have created hud before this call. It dismisses only a dialog that is
     * still showing.
     */
    public void hideHUD() {
        if (hud.dialog.isShowing()) {
            hud.dialog.dismiss();
        }
    }

    /**
     * Shows the HUD and starts GetTrip. When offline, it hides the HUD and shows an alert whose
     * button calls this method again, so the user can retry until a connection exists.
     */
    public void tryGetTrip() {
        showHUD();

        if (MibeniaUtils.isNetworkAvailable(TripsDetails.this)) {
            new GetTrip(this).execute();
        } else {
            hideHUD();
            if (!this.isFinishing()) {
                final MibeniaAlertView alert = new MibeniaAlertView(this);
                alert.showDialog(this, alertText("title"), alertText("content"), alertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        tryGetTrip();
                    }
                });
            }
        }
    }

    /**
     * Looks up all three alert strings on every call and returns one of them. "title" and
     * "content" pick the first two, and any other value returns the button text.
     */
    private String alertText(String type) {

        String title = Localize.translate(this, "alert","alert_title", null);
        if (title == null) {
            title = "ERROR";
        }
        String message = Localize.translate(this, "alert","alert_content", null);
        if (message == null) {
            message = "Check your internet connection";
        }
        String button = Localize.translate(this, "alert","alert_button_ok", null);
        if (button == null) {
            button = "Ok";
        }

        if (type.equals("title")) {
            return title;
        } else if (type.equals("content")) {
            return message;
        } else {
            return button;
        }
    }

    /**
     * Request codes: 1 is the full-screen gallery, 2 the full photo list, 3 a photo upload, and 10
     * full-screen video. Results other than RESULT_OK are ignored in every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {

                // The position arrives as a string. "3" scrolls the inline gallery to index 3 and
                // shows 4 as the one-based position.
                String index = data.getStringExtra("gallery_position");
                if (index != null) {
                    galleryRecyclerView.scrollToPosition(Integer.parseInt(index));
                    imageCount.setText(getString(R.string.gallery_count_concatenation,
                            String.valueOf(Integer.parseInt(index) + 1), String.valueOf(galleryFeedsList.size())));
                }
            }

        } else if (requestCode == 2) {

            // Returning from the full photo list or from an upload with RESULT_OK refetches the
            // first page of travelers' photos.
            if (resultCode == Activity.RESULT_OK) {
                reloadTravelerPhotos();
            }
        } else if (requestCode == 3) {

            if (resultCode == Activity.RESULT_OK) {
                reloadTravelerPhotos();
            }
        } else if (requestCode == 10) {
            // Full-screen playback returns its last position, and the inline player resumes from
            // there. A missing seek_to falls back to 0, the start.
            if (resultCode == Activity.RESULT_OK) {
                long seek_to = data.getLongExtra("seek_to", 0);
                if (adapter.player != null) {
                    adapter.player.seekTo(seek_to);
                    adapter.player.setPlayWhenReady(true);
                }
            }
        }
    }

    /**
     * Posts the trip, resort and user ids to the getTrip endpoint and returns the raw response
     * text. It returns null when the activity has been collected.
     */
    private static class GetTrip extends AsyncTask<String, String, String> {

        /**
         * A weak reference, so a destroyed activity can be collected while the request is still
         * running.
         */
        private WeakReference<TripsDetails> activityReference;

        GetTrip(TripsDetails context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // request the trip details from the server
        protected String doInBackground(String... args) {

            TripsDetails activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            // Building Parameters
            JSONParser jsonParser = new JSONParser();
            SharedPreferences mainDelegate = activity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
            // The user id falls back to an empty string here, while the photo and logout requests
            // fall back to null.
            String user_id = mainDelegate.getString("user_id","");
            SharedPreferences apiData = activity.getSharedPreferences(API_DATA, Context.MODE_PRIVATE);
            String home_url = apiData.getString("link",null);
            String key_url = apiData.getString("key",null);
            // The address joins the stored base link, the endpoint path and the API key from the
            // API preferences.
            String get_trip_url = home_url + "getTrip/?key=" + key_url;
            HashMap<String, String> map = new HashMap<>();
            map.put("trip_id", activity.tripID);
            map.put("resort_id", activity.resortID);
            map.put("user_id", user_id);
            return jsonParser.makeHttpRequest(get_trip_url, "POST", map);
        }

        /**
         * Runs on the main thread. It hides the HUD, then either parses the response or shows the
         * retry alert.
         */
        @Override
        protected void onPostExecute(String response) {

            TripsDetails activity = activityReference.get();
            if (activity == null) {
                return;
            }

            activity.hideHUD();

            if (response != null && response.length() > 0) {
                // Parsing the response
                JSONObject json = null;

                try {
                    // nextValue checks the type of the top-level value. Only a JSON object is
                    // accepted; an array, a bare value or text that cannot be parsed leaves json
                    // null and leads to the alert.
                    Object json_raw = new JSONTokener(response).nextValue();
                    if (json_raw instanceof JSONObject) {
                        json = new JSONObject(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Parsing JSON
                if (json != null) {
                    // Parsing runs on another background task. The views are filled only in that
                    // task's onPostExecute.
                    new ParseCustomWrapper(activity).execute(json);
                } else {
                    // Both failure alerts, for an unusable body and for an empty response, offer a
                    // retry that calls tryGetTrip again.
                    if (!activity.isFinishing()) {
                        final MibeniaAlertView alert = new MibeniaAlertView(activity);
                        alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                        alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dialog.dismiss();
                                activity.tryGetTrip();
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
                        public void onClick(View v) {
                            alert.dialog.dismiss();
                            activity.tryGetTrip();
                        }
                    });
                }
            }
        }
    }

    /**
     * Turns the trip JSON into a CustomWrapper in the background. The exception field is written
     * in doInBackground and read in onPostExecute; AsyncTask makes the first visible to the
     * second.
     */
    private static class ParseCustomWrapper extends AsyncTask<JSONObject, Void, CustomWrapper> {

        private JSONException exception = null;

        private WeakReference<TripsDetails> activityReference;

        ParseCustomWrapper(TripsDetails context) {
            activityReference = new WeakReference<>(context);
        }
        // begin your async task here
        @Override
        protected CustomWrapper doInBackground(JSONObject... params) {
            // The activity is needed only for the checkpointsArray field, but when it is gone
            // nothing is parsed and null is returned.
            final TripsDetails activity = activityReference.get();
            if (activity == null) {
                return null;
            }
            CustomWrapper wrapper = new CustomWrapper();
            try {
                // Fills the wrapper's lists here. onPostExecute copies them into the activity's
                // lists on the UI thread, and setupGallery then notifies the gallery adapter.
                if (params[0].has("gallery")) {
                    // See if we have images
                    JSONArray imageArray = params[0].getJSONArray("gallery");
                    // Gallery items are added in response order. Missing photo_link, video_link,
                    // title or type keys become empty strings, so the type checks in the click
                    // handler get "" rather than null.
                    if (imageArray.length() > 0) {
                        GalleryFeedItem galleryFeedItem;
                        for (int i = 0; i <  imageArray.length(); i++) {
                            JSONObject image_json = imageArray.getJSONObject(i);
                            // The GalleryFeedItem constructor takes a Parcel. An empty Parcel is
                            // obtained, returned to the pool at once, and the fields are then set
                            // through setters.
                            Parcel parcel = Parcel.obtain();
                            galleryFeedItem = new GalleryFeedItem(parcel);
                            parcel.recycle();
                            if (image_json != null) {
                                if (image_json.has("photo_link")) {
                                    galleryFeedItem.setPhoto_link(image_json.getString("photo_link"));
                                } else {
                                    galleryFeedItem.setPhoto_link("");
                                }
                                if (image_json.has("video_link")) {
                                    galleryFeedItem.setVideo_link(image_json.getString("video_link"));
                                } else {
                                    galleryFeedItem.setVideo_link("");
                                }
                                if (image_json.has("title")) {
                                    galleryFeedItem.setTitle(image_json.getString("title"));
                                } else {
                                    galleryFeedItem.setTitle("");
                                }
                                if (image_json.has("type")) {
                                    galleryFeedItem.setType(image_json.getString("type"));
                                } else {
                                    galleryFeedItem.setType("");
                                }
                                // Every gallery item gets the trip's name as its resort name and
                                // an empty country, for the screens it is passed to.
                                if (params[0].has("trip_name")) {
                                    galleryFeedItem.setResort_name(params[0].getString("trip_name"));
                                } else {
                                    galleryFeedItem.setResort_name("");
                                }
                                galleryFeedItem.setCountry_name("");
                            }
                            wrapper.galleryList.add(galleryFeedItem);
                        }
                    }
                }
                if (params[0].has("vendors")) {

                    // See if we have vendors
                    JSONArray vendorArray = params[0].getJSONArray("vendors");
                    if (vendorArray.length() > 0) {
                        RepFeedItem repFeedItem;
                        for (int i = 0; i < vendorArray.length(); i++) {

                            JSONObject rep_json = vendorArray.getJSONObject(i);
                            // Each vendor field is set only when its value is a JSON string. A
                            // JSON null or a number leaves the field unset, which the click
                            // handler then treats as missing.
                            repFeedItem = new RepFeedItem();
                            if (rep_json != null) {

                                if (rep_json.has("vendor_id")) {
                                    Object vendor_id = rep_json.get("vendor_id");
                                    if (vendor_id instanceof String) {
                                        repFeedItem.setAgent_id((String) vendor_id);
                                    }
                                }

                                if (rep_json.has("vendor_name")) {
                                    Object vendor_name = rep_json.get("vendor_name");
                                    if (vendor_name instanceof String) {
                                        repFeedItem.setAgent_name((String) vendor_name);
                                    }
                                }

                                if (rep_json.has("vendor_photo")) {
                                    Object vendor_photo = rep_json.get("vendor_photo");
                                    if (vendor_photo instanceof  String) {
                                        repFeedItem.setAgent_photo((String) vendor_photo);
                                    }
                                }

                                if (rep_json.has("vendor_email")) {
                                    Object vendor_email = rep_json.get("vendor_email");
                                    if (vendor_email instanceof String) {
                                        repFeedItem.setAgent_email((String) vendor_email);
                                    }
                                }

                                if (rep_json.has("vendor_phone")) {
                                    Object vendor_phone = rep_json.get("vendor_phone");
                                    if (vendor_phone instanceof String) {
                                        repFeedItem.setAgent_phone((String) vendor_phone);
                                    }
                                }

                                if (rep_json.has("vendor_facebook")) {
                                    Object vendor_facebook = rep_json.get("vendor_facebook");
                                    if (vendor_facebook instanceof String) {
                                        repFeedItem.setAgent_facebook((String) vendor_facebook);
                                    }
                                }

                                if (rep_json.has("vendor_twitter")) {
                                    Object vendor_twitter = rep_json.get("vendor_twitter");
                                    if (vendor_twitter instanceof String) {
                                        repFeedItem.setAgent_twitter((String) vendor_twitter);
                                    }
                                }

                                if (rep_json.has("vendor_instagram")) {
                                    Object vendor_instagram = rep_json.get("vendor_instagram");
                                    if (vendor_instagram instanceof String) {
                                        repFeedItem.setAgent_instagram((String) vendor_instagram);
                                    }
                                }

                                if (rep_json.has("vendor_website")) {
                                    Object vendor_website = rep_json.get("vendor_website");
                                    if (vendor_website instanceof String) {
                                        repFeedItem.setAgent_website((String) vendor_website);
                                    }
                                }

                                if (rep_json.has("vendor_availability")) {
                                    Object vendor_availability = rep_json.get("vendor_availability");
                                    if (vendor_availability instanceof String) {
                                        repFeedItem.setAgent_availability((String) vendor_availability);
                                    }
                                }

                                // The schedule is kept only when agent_has_schedule is the boolean
                                // true and agent_schedule is an array. A string "true" does not
                                // count.
                                if (rep_json.has("agent_has_schedule")) {
                                    Object rawHasSchedule = rep_json.get("agent_has_schedule");
                                    if (rawHasSchedule instanceof Boolean) {
                                        boolean has_schedule = (boolean) rawHasSchedule;
                                        if (has_schedule) {
                                            if (rep_json.has("agent_schedule")) {
                                                Object raw_schedule = rep_json.get("agent_schedule");
                                                if (raw_schedule instanceof JSONArray) {
                                                    repFeedItem.setAgent_schedule((JSONArray)raw_schedule);
                                                }
                                            }
                                        }
                                    }
                                }

                                // Spoken languages follow the same rule: a true boolean flag and
                                // an array value are both needed.
                                if (rep_json.has("agent_has_spoken_languages")) {
                                    Object rawHasSLangs = rep_json.get("agent_has_spoken_languages");
                                    if (rawHasSLangs instanceof Boolean) {
                                        boolean has_s_langs = (boolean) rawHasSLangs;
                                        if (has_s_langs) {
                                            if (rep_json.has("agent_spoken_languages")) {
                                                Object raw_langs = rep_json.get("agent_spoken_languages");
                                                if (raw_langs instanceof JSONArray) {
                                                    repFeedItem.setSpoken_languages((JSONArray) raw_langs);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Each vendor adds a card, even when its JSON object provided none of
                            // the fields.
                            wrapper.repList.add(repFeedItem);
                        }
                    }
                }

                // These getString calls throw when the key is missing. That jumps to the catch, so
                // every later field stays null. Gallery and vendor items parsed before that are
                // still handed to the activity lists.
                wrapper.tripName = params[0].getString("trip_name");
                wrapper.tripDesc = params[0].getString("trip_description");
                // On Android, getString of a JSON null returns the text "null". So
                // {"trip_buy_url": null} is skipped like a missing or empty value, and the buy
                // button stays hidden.
                if (params[0].has("trip_buy_url") && !params[0].getString("trip_buy_url").equals("") &&
                        !params[0].getString("trip_buy_url").equals("null")) {
                    wrapper.tripBuyURL = params[0].getString("trip_buy_url");
                }
                if (params[0].has("trip_price") && !params[0].getString("trip_price").equals("") &&
                        !params[0].getString("trip_price").equals("null")) {
                    wrapper.tripPrice = params[0].getString("trip_price");
                }
                /* checkpoints array */

                if (params[0].has("trip_checkpoints")) {
                    // Written from the background thread straight into the activity. onPostExecute
                    // reads it later on the main thread.
                    activity.checkpointsArray = params[0].getJSONArray("trip_checkpoints");
                }

                // Like the name and description above, these keys are required; a missing one
                // jumps to the catch and leaves the fields after it null.
                wrapper.tripTime = params[0].getString("trip_time");
                wrapper.tripLocation = params[0].getString("trip_location");
                wrapper.tripLat = params[0].getString("trip_lat");
                wrapper.tripLng = params[0].getString("trip_lng");
                wrapper.vendorPhoto = params[0].getString("vendor_photo");
                wrapper.vendorName = params[0].getString("vendor_name");
                wrapper.vendorPhone = params[0].getString("vendor_phone");
                wrapper.vendorEmail = params[0].getString("vendor_email");
                wrapper.vendorFacebook = params[0].getString("vendor_facebook");
                wrapper.vendorTwitter = params[0].getString("vendor_twitter");
                wrapper.vendorInstagram = params[0].getString("vendor_instagram");
                wrapper.vendorWebsite = params[0].getString("vendor_website");
                wrapper.vendorID = params[0].getString("vendor_id");

                // show_agents starts as true, so only an explicit boolean false hides the agent
                // section. A missing key or a string value keeps it.
                if (params[0].has("show_agents")) {
                    Object raw_show_agents = params[0].get("show_agents");
                    if (raw_show_agents instanceof Boolean) {
                        wrapper.show_agents = (boolean) raw_show_agents;
                    }
                }

                // The thumbnail and the map pin are optional and are kept only as strings. Both
                // are passed to MapView when the map button is tapped.
                if (params[0].has("trip_thumb")) {
                    Object raw_trip_thumb = params[0].get("trip_thumb");
                    if (raw_trip_thumb instanceof String) {
                        wrapper.tripThumb = (String) raw_trip_thumb;
                    }
                }
                if (params[0].has("trip_pin")) {
                    Object map_pin = params[0].get("trip_pin");
                    if (map_pin instanceof String) {
                        wrapper.map_pin = (String) map_pin;
                    }
                }
            } catch (JSONException e) {
                // The exception is stored rather than rethrown. onPostExecute uses it to show an
                // alert and skip filling the views.
                exception = e;
            }
            return wrapper;
        }
        // display your data here
        @Override
        protected void onPostExecute(CustomWrapper result) {

            // Runs on the main thread. It returns when the activity has been collected, before any
            // view is touched.
            final TripsDetails activity = activityReference.get();
            if (activity == null) {
                return;
            }

            // The new items are appended to the adapters' own lists, not swapped in, so both
            // adapters see them through notifyDataSetChanged.
            if (result != null) {
                activity.galleryFeedsList.addAll(result.galleryList);
                activity.repFeedsList.addAll(result.repList);
                activity.adapter.notifyDataSetChanged();
                activity.repAdapter.notifyDataSetChanged();
            }

            if (exception != null) {
                // handle exception
                if (!activity.isFinishing()) {
                    // The parse-error alert offers no retry. Its button clears the exception and
                    // closes the dialog, and the return below skips the remaining setup.
                    final MibeniaAlertView alert = new MibeniaAlertView(activity);
                    alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exception = null;
                            alert.dialog.dismiss();
                        }
                    });
                }
                return;
            }

            // The trip name fills the toolbar subtitle and the header. The counter starts at "1"
            // of the number of gallery items.
            activity.navigationSubtitle.setText(result.tripName);
            activity.imageCount.setText(activity.getString(R.string.gallery_count_concatenation,
                    "1", String.valueOf(activity.galleryFeedsList.size())));
            activity.resortNameTV.setText(result.tripName);
            String about_place = Localize.translate(activity,"DetailPages", "TripDetails","aboutPlaceLabel");
            if (about_place == null) {
                about_place = "About %@";
            }
            // Translations use the %@ placeholder, which is turned into Java's %s. "About %@" with
            // the trip "Nile Cruise" becomes "About Nile Cruise".
            about_place = about_place.replace("%@", "%s");
            activity.aboutCardViewTitle.setText(String.format(Locale.US, about_place, result.tripName));
            activity.aboutCardViewDesc.setText(result.tripDesc);
            // The buy button is shown only when a usable trip_buy_url was kept. Its BrowserView
            // title falls back to "BUY TICKETS" when no translation exists.
            if (result.tripBuyURL != null) {
                activity.buyNowButton.setVisibility(View.VISIBLE);
                activity.buyNowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String buy_tickets = Localize.translate(activity,"Viewers", "HOOHBrowser","tickets_title");
                        if (buy_tickets == null) {
                            buy_tickets = "BUY TICKETS";
                        }
                        Intent buy_link = new Intent(activity, BrowserView.class);
                        buy_link.putExtra("url", result.tripBuyURL);
                        buy_link.putExtra("title", buy_tickets);
                        buy_link.putExtra("subtitle", activity.navigationSubtitle.getText().toString());
                        activity.startActivity(buy_link);
                        activity.overridePendingTransition(R.anim.slide_in,R.anim.nothing);
                    }
                });
            } else {
                activity.buyNowButton.setVisibility(View.GONE);
            }

            // Without a price, both the title and the whole price card are hidden rather than
            // showing an empty value.
            if (result.tripPrice != null) {
                activity.priceSubtitle.setText(result.tripPrice);
            } else {
                activity.priceTitle.setVisibility(View.GONE);
                activity.priceContainer.setVisibility(View.GONE);
            }

            activity.whenDesc.setText(result.tripTime);

            // A null, empty or "null" location hides the where card and its title, and the map
            // button then keeps no listener.
            if (result.tripLocation == null || result.tripLocation.equals("") || result.tripLocation.equals("null")) {
                CardView whereCardView = activity.findViewById(R.id.where_card_view);
                whereCardView.setVisibility(View.GONE);
                activity.whereTitle.setVisibility(View.GONE);
            } else {
                activity.whereDesc.setText(result.tripLocation);

                activity.seeOnMapButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // MapView gets the coordinates as strings as returned by the server, plus
                        // the pin, the name and the description. The model name is "Trip",
                        // has_video is false and the rating is empty.
                        Intent mapIntent = new Intent(activity, MapView.class);
                        mapIntent.putExtra("lat", result.tripLat);
                        mapIntent.putExtra("lng", result.tripLng);
                        mapIntent.putExtra("pin", result.map_pin);
                        mapIntent.putExtra("subtitle", activity.navigationSubtitle.getText());
                        mapIntent.putExtra("name", result.tripName);
                        mapIntent.putExtra("description", result.tripDesc);
                        mapIntent.putExtra("hooh_model_name", "Trip");
                        mapIntent.putExtra("has_video", false);
                        mapIntent.putExtra("business_thumb", result.tripThumb);
                        mapIntent.putExtra("rating", "");
                        activity.startActivity(mapIntent);
                        activity.overridePendingTransition(R.anim.slide_in,R.anim.nothing);
                    }
                });
            }

            // Setup checkpoints grid
            if (activity.checkpointsArray == null || activity.checkpointsArray.length() <= 0) {
                activity.checkpointsTitle.setVisibility(View.GONE);
                activity.checkpointsContainer.setVisibility(View.GONE);
            } else {
                activity.setupGridView();
            }

            activity.chatWithPlace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button scrolls the page down over 500 ms to the height of the scroll
                    // view's content, the area where the agent cards are.
                    int bottom = activity.scrollView.getChildAt(0).getHeight();
                    ObjectAnimator.ofInt(activity.scrollView, "scrollY", bottom).setDuration(500).start();
                }
            });

            // Agent section layout: zero or one agent gets no side padding and no swipe hint. Two
            // or more start the looping swipe hint, which stops at the first scroll of the agent list.
            if (result.show_agents) {
                // The padding is cleared only in the single-card case. With two or more cards the
                // hand image is made visible again if needed, and the loop starts.
                if (activity.repFeedsList.size() <= 1) {
                    activity.repRecycler.setPadding(0,0,0,0);
                    activity.swipe_image.setVisibility(View.INVISIBLE);
                } else {
                    if (activity.swipe_image.getVisibility() == View.INVISIBLE) {
                        activity.swipe_image.setVisibility(View.VISIBLE);
                    }
                    activity.can_show_swipe = true;
                    activity.startSwipeAnimation();
                }
                activity.repAdapter.notifyDataSetChanged();
            } else {
                activity.agentCardViewTitle.setVisibility(View.GONE);
                activity.rep_container.setVisibility(View.GONE);
            }

            // The gallery is set up last, after the lists are filled, because setupGallery looks
            // at the first item's type and sets the counter.
            activity.setupGallery();
            // The page becomes fully opaque once the trip data has been written to the views.
            activity.scrollView.setAlpha(1);
        }
    }

    /**
     * Holds parsed trip values between the background step and the UI step. Every string starts
     * null, so a field the parser never reached reads as missing.
     */
    private static class CustomWrapper {

        String tripName = null,
                tripThumb = null,
                tripDesc = null,
                tripBuyURL = null,
                tripPrice = null,
                tripTime = null,
                tripLocation = null,
                tripLat = null,
                tripLng = null,
                vendorPhoto = null,
                vendorName = null,
                vendorPhone = null,
                vendorEmail = null,
                vendorFacebook = null,
                vendorTwitter = null,
                vendorInstagram = null,
                vendorWebsite = null,
                vendorID = null,
                map_pin = null;

        /**
         * Starts true, so the agent section stays visible unless the response says false.
         */
        boolean show_agents = true;

        /**
         * Lists filled in the background and handed to the activity's lists on the main thread, so
         * the adapters' lists are never changed off the UI thread.
         */
        List<GalleryFeedItem> galleryList = new ArrayList<>();
        List<RepFeedItem> repList = new ArrayList<>();
    }

    /**
     * Builds an opaque colour from the primary_r, primary_g and primary_b ints in the colors
     * preferences. Missing keys read as 0, giving opaque black; r 200, g 30, b 60 gives
     * 0xFFC81E3C.
     */
    private void createPrimaryColor() {
        SharedPreferences sharedPreferences =  getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        primary_color = Color.argb(255, sharedPreferences.getInt("primary_r", 0),
                sharedPreferences.getInt("primary_g", 0), sharedPreferences.getInt("primary_b", 0));
    }

    /**
     * Same rule with the secondary_r, secondary_g and secondary_b keys. This is the colour used
     * for button tints, the spinner and the logout dialog buttons.
     */
    private void createSecondaryColor() {
        SharedPreferences sharedPreferences =  getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        secondary_color = Color.argb(255, sharedPreferences.getInt("secondary_r", 0),
                sharedPreferences.getInt("secondary_g", 0), sharedPreferences.getInt("secondary_b", 0));
    }

    /**
     * Only the first gallery item decides whether storage permissions are requested. If it is a
     * video and the permissions are missing, they are asked for, and every outcome ends with a
     * refresh of the adapter.
     */
    private void setupGallery() {
        if (galleryFeedsList != null && galleryFeedsList.size() > 0) {
            GalleryFeedItem item = galleryFeedsList.get(0);
            // A null type and a non-video type both just refresh the adapter, without asking for
            // permissions.
            if (item.getType() != null) {
                if (item.getType().equals("video")) {

                    if (!isPermissionsGranted(TripsDetails.this,
                            new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                        askCompactPermissions(
                                new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResult() {
                            @Override
                            public void permissionGranted() {
                                // add permission to adapter
                                video_permission = true;
                                // A grant sets video_permission and refreshes the adapter. A
                                // denial, once or for good, shows a toast and still refreshes, so
                                // the videos load without the permission.
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void permissionDenied() {
                                Toast toast = Toast.makeText(TripsDetails.this,
                                        "Videos cannot be cached, streaming online.", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                toast.show();
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void permissionForeverDenied() {
                                Toast toast = Toast.makeText(TripsDetails.this,
                                        "Videos cannot be cached, streaming online.", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                toast.show();
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        video_permission = true;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                adapter.notifyDataSetChanged();
            }
            // Resets the counter to the first item. With an empty list nothing here runs and the
            // counter keeps its previous text.
            imageCount.setText(getString(R.string.gallery_count_concatenation,
                    "1", String.valueOf(galleryFeedsList.size())));
        }
    }

    /**
     * Builds two parallel lists, checkpoint names and images by index, and gives them to
     * CheckpointsAdapter. A missing resort_name or resort_image in any entry stops the loop, sets
     * no adapter and shows an alert.
     */
    private void setupGridView() {

        final ArrayList<String> checkpoints_name = new ArrayList<>();
        final ArrayList<String> checkpoints_image = new ArrayList<>();

        try {
            for (int i = 0; i < checkpointsArray.length(); i++) {

                JSONObject c = checkpointsArray.getJSONObject(i);
                String checkpointsName = c.getString("resort_name");
                String checkpointsImage = c.getString("resort_image");

                checkpoints_name.add(checkpointsName);
                checkpoints_image.add(checkpointsImage);
            }
            // The adapter is set only after every entry has parsed, so a bad entry means no grid
            // at all rather than a partial one.
            gridView.setAdapter(new CheckpointsAdapter(this, checkpoints_name, checkpoints_image));
        } catch (JSONException e) {
            e.printStackTrace();
            if (!this.isFinishing()) {
                final MibeniaAlertView alert = new MibeniaAlertView(this);
                alert.showDialog(this, alertText("title"), alertText("content"), alertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Shows the spinner and requests the first page of photos. When offline the spinner is hidden
     * again and neither the grid nor the empty state is shown.
     */
    public void tryGetTravelersPhotos() {
        travelers_spinner.startAnimation();
        travelers_spinner.setVisibility(View.VISIBLE);
        if (MibeniaUtils.isNetworkAvailable(TripsDetails.this)) {
            new GetTravelersPhotos(this).execute();
        } else {
            travelers_spinner.stopAnimation();
            travelers_spinner.setVisibility(View.GONE);
        }
    }

    /**
     * Called by GetTravelersPhotos with a parsed object, or with null when the response could not
     * be used. Null shows the empty-state container.
     */
    public void didFinishLoadingTravelerPhotos(JSONObject response) {
        if (response != null) {
            new ParseTravelersPhotosObject(this).execute(response);
        } else {
            travelers_spinner.stopAnimation();
            travelers_spinner.setVisibility(View.GONE);
            travelers_no_container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses the photo list response into feed items. It records the server's error message, the
     * total count and any JSON error for onPostExecute to choose between the grid and the empty
     * state.
     */
    private static class ParseTravelersPhotosObject extends AsyncTask<JSONObject, Void, List<TravelersPhotosFeedItem>> {

        private JSONException exception = null;
        /**
         * The total number of photos reported by the server, used in the see-all label. It stays
         * "0" when the count cannot be read.
         */
        private String photos_count = "0";
        private String error = null;

        private WeakReference<TripsDetails> activityReference;

        ParseTravelersPhotosObject(TripsDetails context) {
            activityReference = new WeakReference<>(context);
        }
        // begin your async task here
        @Override
        protected List<TravelersPhotosFeedItem> doInBackground(JSONObject... params) {

            // A response with an error key is a handled failure: its text is kept for the
            // empty-state title and an empty list is returned, so no photos are parsed.
            if (params[0].has("error")) {
                try {
                    error = params[0].getString("error");
                } catch (JSONException e) {
                    exception = e;
                }
                return new ArrayList<>();
            }

            List<TravelersPhotosFeedItem> tempList = new ArrayList<>();
            try {
                // Every photo key is required. A missing one sets the exception, and onPostExecute
                // then treats the whole load as failed, even though earlier items are in the list.
                photos_count = params[0].getString("count");
                JSONArray photosArray = null;

                if (params[0] != null) {
                    photosArray = params[0].getJSONArray("photos");
                }

                if (photosArray != null) {
                    for (int i = 0; i < photosArray.length(); i++) {
                        JSONObject obj = photosArray.getJSONObject(i);
                        // An empty Parcel satisfies the item's Parcel constructor and is returned
                        // to the pool at once. The fields are filled from the JSON below.
                        Parcel parcel = Parcel.obtain();
                        TravelersPhotosFeedItem item = new TravelersPhotosFeedItem(parcel);
                        parcel.recycle();
                        item.setPhoto_id(obj.getString("photo_id"));
                        item.setAlbum_id(obj.getString("album_id"));
                        item.setUser_id(obj.getString("user_id"));
                        item.setUser_name(obj.getString("user_name"));
                        item.setUser_photo(obj.getString("user_photo"));
                        item.setPhoto_url(obj.getString("photo_url"));
                        item.setThumb_url(obj.getString("thumb_url"));
                        item.setLikes(obj.getString("likes"));
                        // user_liked and user_reported are read as ints, so the server must send
                        // numbers or numeric strings for them.
                        item.setUser_liked(obj.getInt("user_liked"));
                        item.setUser_reported(obj.getInt("user_reported"));
                        tempList.add(item);
                    }
                }
            } catch (JSONException e) {
                exception = e;
            }
            return tempList;
        }
        // display your data here
        @Override
        protected void onPostExecute(List<TravelersPhotosFeedItem> data) {

            final TripsDetails activity = activityReference.get();
            if (activity == null) {
                return;
            }

            // Runs on the main thread. The spinner stops in every outcome.
            activity.travelers_spinner.stopAnimation();
            activity.travelers_spinner.setVisibility(View.GONE);
            // A JSON error, a missing list or an empty list all show the empty state. The server's
            // own error text replaces the title when there is one; otherwise a JSON error is shown
            // as a long toast.
            if (exception != null || data == null || data.size() <= 0) {
                if (error != null) {
                    activity.travelers_no_container.setVisibility(View.VISIBLE);
                    activity.travelers_no_container_title.setText(error);
                } else {
                    activity.travelers_no_container.setVisibility(View.VISIBLE);
                    if (exception != null) {
                        Toast toast = Toast.makeText(activity, exception.getLocalizedMessage(), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    }
                }
            } else {

                String traveler_see_all_string = Localize.translate(activity, "DetailPages", "TripDetails", "travelersSeeAllButton");
                if (traveler_see_all_string == null) {
                    traveler_see_all_string = activity.getString(R.string.travelers_see_all_button);
                }
                // Same %d to %s change as in initTravelersPhotos, now with the server's count. A
                // count of "14" shows 14 in the see-all label.
                traveler_see_all_string = traveler_see_all_string.replace("%d", "%s");
                activity.travelers_see_all_button.setText(String.format(Locale.US, traveler_see_all_string, photos_count));

                RecyclerView recycler_travelers = activity.findViewById(R.id.recycler_travelers);
                // The layout manager and spacing decoration are set on the first successful load
                // only. A second addItemDecoration would add its spacing again.
                if (!activity.travelers_first_init) {
                    activity.travelers_first_init = true;
                    recycler_travelers.setNestedScrollingEnabled(false);
                    // The travelers grid has three columns and does not scroll by itself; it
                    // scrolls with the page.
                    recycler_travelers.setLayoutManager(new GridLayoutManager(activity, 3));
                    recycler_travelers.addItemDecoration(new TravelersPhotosSpacing(10));
                }
                // A new adapter is built on every load, so a reload replaces the grid's contents
                // instead of adding to them.
                final TravelersPhotosAdapter adapter = new TravelersPhotosAdapter(activity, data);
                recycler_travelers.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                // Tapping any photo opens the full list rather than the single photo.
                adapter.setOnItemClickListener(new TravelersPhotosOnItemClickListener() {
                    @Override
                    public void onItemClick(TravelersPhotosFeedItem item, View v, int position) {
                        activity.showAllTravelersPhotos();
                    }
                });

                activity.travelers_yes_container.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posts the user id, the trip id and the type "trip" to the getTravelersPhotos endpoint,
     * asking for page 1 with a limit of 6. It returns the raw response text.
     */
    private static class GetTravelersPhotos extends AsyncTask<String, String, String> {

        private WeakReference<TripsDetails> activityReference;

        GetTravelersPhotos(TripsDetails context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // request the travelers photos from the server
        protected String doInBackground(String... args) {

            // Returns null when the activity is gone. onPostExecute checks the activity again and
            // does nothing in that case.
            TripsDetails activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            // Building Parameters
            JSONParser jsonParser = new JSONParser();
            SharedPreferences apiData = activity.getSharedPreferences(API_DATA, Context.MODE_PRIVATE);
            String home_url = apiData.getString("link",null);
            String key_url = apiData.getString("key",null);
            SharedPreferences sharedPreferences = activity.getSharedPreferences
                    ("mainDelegate", Context.MODE_PRIVATE);
            String user_id = sharedPreferences.getString("user_id", null);
            String traveler_url = home_url + "getTravelersPhotos/?key=" + key_url;
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", user_id);
            map.put("limit", "6");
            map.put("page", "1");
            map.put("object_id", activity.tripID);
            map.put("object_type", "trip");
            return jsonParser.makeHttpRequest(traveler_url, "POST", map);
        }

        @Override
        protected void onPostExecute(String response) {

            TripsDetails activity = activityReference.get();
            if (activity == null) {
                return;
            }

            // Only a top-level JSON object is passed on. A null response, unparsable text or any
            // other JSON type shows the empty state.
            JSONObject json = null;
            if (response != null) {
                try {
                        Object json_raw = new JSONTokener(response).nextValue();
                        if (json_raw instanceof JSONObject) {
                            json = new JSONObject(response);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
            if (json != null) {
                activity.didFinishLoadingTravelerPhotos(json);
            } else {
                activity.travelers_spinner.stopAnimation();
                activity.travelers_spinner.setVisibility(View.GONE);
                activity.travelers_no_container.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides both containers first, so that only the spinner shows while the list is fetched again.
     */
    public void reloadTravelerPhotos() {
        this.travelers_yes_container.setVisibility(View.GONE);
        this.travelers_no_container.setVisibility(View.GONE);
        tryGetTravelersPhotos();
    }

    /**
     * Runs on every return to this screen, including the first start after onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the options menu, which runs onPrepareOptionsMenu again and reloads the avatar
        // icon.
        invalidateOptionsMenu();
        // Refreshes the drawer badge counts. The result arrives through onBadgeTaskComplete.
        new BadgeTask(TripsDetails.this).execute();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Asks for confirmation before logging out. When offline, the Yes button hides the HUD and
     * asks again instead of sending the request.
     */
    public void tryLogout() {

        String menu_cell_logout_title = Localize.translate(TripsDetails.this, "Menu", "HOOHMenu2", "menu_cell_logout");
        if (menu_cell_logout_title == null) {
            menu_cell_logout_title = "Logout";
        }
        String menu_cell_logout_question = Localize.translate(TripsDetails.this, "Menu", "HOOHMenu2", "menu_cell_logout_question");
        if (menu_cell_logout_question == null) {
            menu_cell_logout_question = "Are you sure?";
        }
        String yes = Localize.translate(this, "alert", "alert_button_yes", null);
        if (yes == null) {
            yes = "Yes";
        }
        String no = Localize.translate(this, "alert", "alert_button_no", null);
        if (no == null) {
            no = "No";
        }
        // Cancelling closes the dialog and does nothing else.
        AlertDialog alert = new AlertDialog.Builder(TripsDetails.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setIcon(null)
                .setTitle(menu_cell_logout_title)
                .setMessage(menu_cell_logout_question)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showHUD();
                        if (MibeniaUtils.isNetworkAvailable(TripsDetails.this)) {
                            new Logout(TripsDetails.this).execute();
                        } else {
                            hideHUD();
                            tryLogout();
                        }
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
        // The dialog's buttons exist only after show(), so the secondary colour is applied once
        // the dialog is on screen.
        alert.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(secondary_color);
        alert.getButton(Dialog.BUTTON_POSITIVE).setTextColor(secondary_color);
    }

    /**
     * Tells the server to log the user out, sending the user id and the device token. The local
     * sign-out steps run only after a non-empty reply.
     */
    private static class Logout extends AsyncTask<String, String, String> {

        private WeakReference<TripsDetails> activityReference;

        Logout(TripsDetails context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // send the logout request to the server
        protected String doInBackground(String... args) {

            TripsDetails activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            // Building Parameters
            JSONParser jsonParser = new JSONParser();

            SharedPreferences apiData = activity.getSharedPreferences(API_DATA, Context.MODE_PRIVATE);
            String home_url = apiData.getString("link",null);
            String key = apiData.getString("key",null);
            String logout_url = home_url + "logout/?key=" + key;
            SharedPreferences sharedPreferences = activity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
            String user_id = sharedPreferences.getString("user_id", null);

            HashMap<String, String> map = new HashMap<>();

            map.put("user_id", user_id);
            // The token comes from SharedPrefManager, and it is sent as udid together with the
            // user id.
            map.put("udid", SharedPrefManager.getInstance(activity).getDeviceToken());

            return jsonParser.makeHttpRequest(logout_url, "POST", map);
        }

        @Override
        protected void onPostExecute(String response) {

            final TripsDetails activity = activityReference.get();
            if (activity == null) {
                return;
            }

            // Hides the HUD before acting on the reply.
            activity.hideHUD();

            if (response != null && response.length() > 0) {
                // The sign-out steps wait for the drawer to close. If the drawer is not visible,
                // it is opened instead, and the steps run on the next close.
                activity.mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                    @Override
                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);
                        activity.mDrawerLayout.removeDrawerListener(this);
                        // logout from Facebook
                        LoginManager.getInstance().logOut();
                        // logout from Google
                        GoogleSignInClient mGoogleSignInClient = ((HOOHSingleton) activity.getApplicationContext()).getGoogleClient();
                        if (mGoogleSignInClient != null) {
                            mGoogleSignInClient.signOut();
                        }
                        // remove data from shared
                        SharedPreferences sharedPreferences = activity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                        // Clearing mainDelegate removes the stored user id, photo and links. The
                        // colors and API preference files are separate and are kept.
                        sharedPreferences.edit().clear().apply();
                        // redirect user to login screen
                        Intent logout = new Intent(activity, LoginScreen.class);
                        // FLAG_ACTIVITY_CLEAR_TOP clears screens above an existing LoginScreen in
                        // the task, and this activity is then finished.
                        logout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(logout);
                        activity.finish();
                        activity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                    }
                });

                if (activity.mDrawerLayout.isDrawerVisible(Gravity.START)) {
                    activity.mDrawerLayout.closeDrawer(Gravity.START);
                } else {
                    activity.mDrawerLayout.openDrawer(Gravity.START);
                }
            } else {
                // A null or empty reply shows the confirmation dialog again, so the user can
                // retry.
                activity.tryLogout();
            }
        }
    }
}
