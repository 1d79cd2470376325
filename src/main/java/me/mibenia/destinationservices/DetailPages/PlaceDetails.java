/*
 * Shows the details of one place given by the place_id and resort_id extras, and lets the user
 * check in, review, upload photos and contact the place's agents. onCreate binds and styles every
 * view, then starts three independent loads: GetPlace fetches the place, ParseCustomWrapper turns
 * the response into a CustomWrapper off the main thread, and its onPostExecute fills the gallery,
 * agent cards, about, hours and map sections. GetReviews and GetTravelersPhotos each feed a parse
 * task that fills its own section and toggles that section's spinner and its "yes" or "no"
 * container. The colours are read from preferences before anything is tinted, and the views must
 * be bound before any task reports back. A side drawer, rebuilt by addDrawerItems and sized for
 * tablets, routes to the app's other screens, while BadgeTask reports menu badges back through
 * onBadgeTaskComplete.
 */
package me.mibenia.destinationservices.DetailPages;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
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
import android.view.Display;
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
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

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
import me.mibenia.destinationservices.Operators.Operators;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.Reviews.Adapter.ReviewsAdapter;
import me.mibenia.destinationservices.Reviews.AddReview;
import me.mibenia.destinationservices.Reviews.Listeners.ReviewsOnItemClickListener;
import me.mibenia.destinationservices.Reviews.Model.ReviewsFeedItem;
import me.mibenia.destinationservices.Reviews.ReviewsSeeAll;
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
 * Extends ActivityManagePermission so setupGallery can call isPermissionsGranted and
 * askCompactPermissions. Implements BadgeTaskCompleted so the BadgeTask started in onResume can
 * hand its result to onBadgeTaskComplete.
 */
public class PlaceDetails extends ActivityManagePermission implements BadgeTaskCompleted {

    /**
     * Read once from the isTablet boolean resource in onCreate. It decides the horizontal button
     * rows in onCreate, the early return in setupTabletDrawer and the taller first drawer row in
     * addDrawerItems.
     */
    public boolean isTablet = false;

    private Button chatWithPlace;
    private Button resort_map_button;
    /**
     * Bound in onCreate. resortNameTV, imageCount, aboutCardViewTitle and locationCardViewDesc get
     * their text only when ParseCustomWrapper finishes, so until then they show whatever the
     * layout holds.
     */
    private TextView resortNameTV, imageCount, aboutCardViewTitle, locationCardViewDesc,
            openingTitle, openingSubtitle, agentCardViewTitle, checkedLabel;
    /**
     * Light typeface loaded in onCreate before initReviews, initTravelersPhotos and
     * showTravelersActionView use it, so those calls must stay after the assignment or they would
     * apply a null typeface.
     */
    private Typeface SLEEKL;
    /**
     * Holds the agent cards and is hidden together with agentCardViewTitle when the response sets
     * show_agents to false.
     */
    private RelativeLayout rep_container;
    /**
     * The root drawer layout. Drawer item handlers and Logout add one-shot listeners to it so that
     * a screen opens only after the drawer has closed.
     */
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    /**
     * swipe_image is the hint beside the agent list that startSwipeAnimation moves and fades while
     * can_show_swipe is true.
     */
    private ImageView locationImage, swipe_image;
    /**
     * The check-in button and its spinner swap places: a tap hides the button and shows the
     * spinner, and CheckInPlace.onPostExecute hides the spinner and shows either checkedLabel or
     * this button again.
     */
    private Button checkPlaceButton;
    private CircularProgressView checkInPlaceProgress;

    private Toolbar toolbar;
    /**
     * Scrolled to the bottom by the chatWithPlace listener, and made fully opaque once the place
     * data is on screen.
     */
    private ScrollView scrollView;
    /**
     * hasStarted is set when the user starts dragging the gallery and cleared when the drag
     * settles, so the counter only updates after a real drag. can_show_swipe gates the looping
     * swipe hint and is cleared by the first scroll state change of the agent list.
     */
    private boolean hasStarted, can_show_swipe;
    /**
     * Opening-hours card, hidden when the response carries no usable place_time.
     */
    private CardView openingContainer;

    /**
     * Replaced by a new instance on each showHUD. hideHUD reads its dialog directly, so every
     * hideHUD here follows a showHUD.
     */
    private MibeniaHUD hud;
    /**
     * Picasso holds its targets weakly, so this field keeps the avatar listener reachable until
     * the bitmap arrives and can be set as the menu icon.
     */
    private Target profileTarget;
    /**
     * Toolbar subtitle that receives the place name; the map tap handler passes its current text
     * to MapView as the subtitle.
     */
    private TextView navigationSubtitle;

    /**
     * placeID and resortID come from the launching intent and are sent in every request; placeName
     * stays null until ParseCustomWrapper succeeds, so the review screens opened before that
     * receive a null name.
     */
    private String placeID, placeName, resortID;
    /**
     * Fully opaque colours built by createPrimaryColor and createSecondaryColor. The primary one
     * tints the status bar, toolbar and map button, and the secondary one tints the other buttons
     * and spinners.
     */
    private int primary_color, secondary_color;
    /**
     * Zero, the same value as Context.MODE_PRIVATE, so both spellings used in this class open the
     * preferences in private mode.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;
    /**
     * Name of the preferences file whose link and key entries build every request URL. It is
     * static so the static task classes can use it without an activity field.
     */
    private static final String API_DATA = "API";
    /**
     * Name of the preferences file holding the primary_r/g/b and secondary_r/g/b channel values.
     */
    private static final String FWL_COLORS = "colors";

    // gallery
    private List<GalleryFeedItem> galleryFeedsList = new ArrayList<>();
    /**
     * Horizontal photo and video pager whose items come from galleryFeedsList; the arrows, the
     * scroll listener and onActivityResult all move it and refresh imageCount.
     */
    private RecyclerView galleryRecyclerView;
    /**
     * Receives the place description as text when the place data arrives.
     */
    private MibeniaReadMore aboutCardViewDesc;
    /**
     * Its public player field is the single video player that the pause, video, overlay and expand
     * buttons and the full-screen result all drive; every use checks it for null first.
     */
    private VideoGalleryAdapter adapter;
    /**
     * Starts false and is passed to the adapter when it is built in onCreate; setupGallery sets it
     * to true once storage permissions are held.
     */
    private boolean video_permission = false;

    // reviews
    private TextView reviews_no_container_title;
    /**
     * The "no" container shows the placeholder or server error text, the "yes" container shows the
     * list; reloadReviews hides both before asking again.
     */
    private RelativeLayout reviews_no_container, reviews_yes_container;
    private Button reviews_see_all_button;
    /**
     * Started by tryGetReviews and stopped by ParseReviewsObject.onPostExecute, or at once when
     * the device is offline.
     */
    private CircularProgressView reviews_spinner;

    // travelers
    private TextView travelers_no_container_title;
    /**
     * Same pair of containers as for reviews, toggled by ParseTravelersPhotosObject and reset by
     * reloadTravelerPhotos.
     */
    private RelativeLayout travelers_no_container, travelers_yes_container;
    private Button travelers_see_all_button;
    private CircularProgressView travelers_spinner;
    /**
     * Makes sure the grid layout manager and spacing decoration are added only on the first
     * successful load; a reload builds a new adapter, and adding the decoration again would stack
     * its spacing.
     */
    private boolean travelers_first_init = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before any findViewById below, or every lookup returns null.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.place_details);

        // Both colours are computed first because the window, toolbar and almost every button
        // below are tinted with them.
        createPrimaryColor();
        createSecondaryColor();

        // setStatusBarColor and setNavigationBarColor only take effect when the window draws the
        // system bar backgrounds and the status bar is not translucent, hence the flag changes
        // first.
        Window w = getWindow();
        if (w != null) {
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(primary_color);
            w.setNavigationBarColor(ContextCompat.getColor(this, R.color.backgroundColorPrim));
        }

        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Phones are locked to portrait except on API level 26, where the orientation is left
        // unspecified; tablets keep free rotation and get the wide layout below.
        if (!isTablet) {
            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            // Both values go through MibeniaUtils.DP_PX and Math.round, giving whole pixels for
            // the 20dp margins and the 30dp button height used by every tablet button.
            int dp = Math.round(MibeniaUtils.DP_PX(20, this));
            int btn_height = Math.round(MibeniaUtils.DP_PX(30, this));

            // On tablets each section's row is turned horizontal so the message and its button sit
            // side by side, and every button gets new wrap-content layout params with a fixed
            // height and equal margins.
            LinearLayout reviews_no_stackview = findViewById(R.id.reviews_no_stackview);
            reviews_no_stackview.setOrientation(LinearLayout.HORIZONTAL);
            Button reviews_add_review_button_no = (Button) findViewById(R.id.reviews_add_review_button_no);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, btn_height);
            layoutParams.setMargins(dp, dp, dp, dp);
            reviews_add_review_button_no.setLayoutParams(layoutParams);
            // The background is wrapped and mutated so the tint changes only this button's
            // drawable and not the shared state of other views using the same resource.
            Drawable wrappedDrawable = reviews_add_review_button_no.getBackground();
            if (wrappedDrawable != null) {
                wrappedDrawable = DrawableCompat.wrap(wrappedDrawable).mutate();
                DrawableCompat.setTint(wrappedDrawable, secondary_color);
                reviews_add_review_button_no.setBackground(wrappedDrawable);
            }

            LinearLayout reviews_yes_stackview = findViewById(R.id.reviews_yes_stackview);
            reviews_yes_stackview.setOrientation(LinearLayout.HORIZONTAL);
            // This local shadows the reviews_see_all_button field, which is only assigned later in
            // initReviews.
            Button reviews_see_all_button = (Button) findViewById(R.id.reviews_see_all_button);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, btn_height);
            layoutParams2.setMargins(dp, dp, dp, dp);
            reviews_see_all_button.setLayoutParams(layoutParams2);
            Drawable wrappedDrawable2 = reviews_see_all_button.getBackground();
            if (wrappedDrawable2 != null) {
                wrappedDrawable2 = DrawableCompat.wrap(wrappedDrawable2).mutate();
                DrawableCompat.setTint(wrappedDrawable2, secondary_color);
                reviews_see_all_button.setBackground(wrappedDrawable2);
            }

            Button reviews_add_review_button = (Button) findViewById(R.id.reviews_add_review_button);
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, btn_height);
            layoutParams3.setMargins(dp, dp, dp, dp);
            reviews_add_review_button.setLayoutParams(layoutParams3);
            Drawable wrappedDrawable3 = reviews_add_review_button.getBackground();
            if (wrappedDrawable3 != null) {
                wrappedDrawable3 = DrawableCompat.wrap(wrappedDrawable3).mutate();
                DrawableCompat.setTint(wrappedDrawable3, secondary_color);
                reviews_add_review_button.setBackground(wrappedDrawable3);
            }

            // The spacer is shown only in the tablet layout to pad the horizontal review row.
            Space reviews_tablet_space = (Space) findViewById(R.id.reviews_tablet_space);
            reviews_tablet_space.setVisibility(View.VISIBLE);


            // Same tablet treatment for the traveller photo section: horizontal rows, fixed-height
            // buttons with margins and the secondary tint.
            LinearLayout travelers_no_stackview = findViewById(R.id.travelers_no_stackview);
            travelers_no_stackview.setOrientation(LinearLayout.HORIZONTAL);
            Button travelers_upload_photo_button_no = (Button) findViewById(R.id.travelers_upload_photo_button_no);
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, btn_height);
            layoutParams4.setMargins(dp, dp, dp, dp);
            travelers_upload_photo_button_no.setLayoutParams(layoutParams4);
            Drawable wrappedDrawable4 = travelers_upload_photo_button_no.getBackground();
            if (wrappedDrawable4 != null) {
                wrappedDrawable4 = DrawableCompat.wrap(wrappedDrawable4).mutate();
                DrawableCompat.setTint(wrappedDrawable4, secondary_color);
                travelers_upload_photo_button_no.setBackground(wrappedDrawable4);
            }

            LinearLayout travelers_yes_stackview = findViewById(R.id.travelers_yes_stackview);
            travelers_yes_stackview.setOrientation(LinearLayout.HORIZONTAL);
            Button travelers_see_all_button = (Button) findViewById(R.id.travelers_see_all_button);
            LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, btn_height);
            layoutParams5.setMargins(dp, dp, dp, dp);
            travelers_see_all_button.setLayoutParams(layoutParams5);
            Drawable wrappedDrawable5 = travelers_see_all_button.getBackground();
            if (wrappedDrawable5 != null) {
                wrappedDrawable5 = DrawableCompat.wrap(wrappedDrawable5).mutate();
                DrawableCompat.setTint(wrappedDrawable5, secondary_color);
                travelers_see_all_button.setBackground(wrappedDrawable5);
            }

            Button travelers_upload_photo_button = (Button) findViewById(R.id.travelers_upload_photo_button);
            LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, btn_height);
            layoutParams6.setMargins(dp, dp, dp, dp);
            travelers_upload_photo_button.setLayoutParams(layoutParams6);
            Drawable wrappedDrawable6 = travelers_upload_photo_button.getBackground();
            if (wrappedDrawable6 != null) {
                wrappedDrawable6 = DrawableCompat.wrap(wrappedDrawable6).mutate();
                DrawableCompat.setTint(wrappedDrawable6, secondary_color);
                travelers_upload_photo_button.setBackground(wrappedDrawable6);
            }

            // Tablet-only spacer for the traveller photo row.
            Space travelers_tablet_space = (Space) findViewById(R.id.travelers_tablet_space);
            travelers_tablet_space.setVisibility(View.VISIBLE);
        }

        // Without extras placeID and resortID stay null and are still sent to the server as they
        // are.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            placeID = extras.getString("place_id", null);
            resortID = extras.getString("resort_id", null);
        }

        // SLEEKB stays local: it is only used by the toolbar subtitle and resortNameTV styled
        // below.
        SLEEKL = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
        Typeface SLEEKB = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");

        // The toolbar becomes the action bar so the options menu and home button work, while the
        // built-in title is hidden because the custom toolbar_title view shows it instead.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationIcon(R.drawable.gobackicon);
        toolbar.setBackgroundColor(primary_color);

        // Only styled here; initTextUI sets its localized text.
        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setTypeface(SLEEKL);
        toolbar_title.setTextSize(16f);

        // Rendered at 60% opacity under the title; it stays empty until the place name arrives.
        navigationSubtitle = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
        navigationSubtitle.setTypeface(SLEEKB);
        navigationSubtitle.setAlpha(0.6f);
        navigationSubtitle.setTextSize(12f);

        scrollView = (ScrollView) findViewById(R.id.scrollView);

        resortNameTV = (TextView) findViewById(R.id.resortName);
        resortNameTV.setTypeface(SLEEKB);
        resortNameTV.setTextSize(15f);

        // Declared final so the anonymous arrow listeners below can use them.
        final ImageButton galleryLeft = (ImageButton) findViewById(R.id.galleryLeft);
        final ImageButton galleryRight = (ImageButton) findViewById(R.id.galleryRight);
        imageCount = (TextView) findViewById(R.id.imageCount);
        imageCount.setTypeface(SLEEKL);
        imageCount.setTextSize(13f);

        // checkedLabel is shown only after a check-in the server reports as saved.
        checkedLabel = (TextView) findViewById(R.id.checkedLabel);
        checkPlaceButton = (Button) findViewById(R.id.checkPlaceButton);
        checkInPlaceProgress = findViewById(R.id.checkInPlaceProgress);
        checkInPlaceProgress.setColor(secondary_color);
        checkedLabel.setTypeface(SLEEKL);
        checkedLabel.setTextSize(12f);
        checkPlaceButton.setTypeface(SLEEKL);
        checkPlaceButton.setTextSize(14f);
        Drawable wrappedDrawable = checkPlaceButton.getBackground();
        if (wrappedDrawable != null) {
            wrappedDrawable = DrawableCompat.wrap(wrappedDrawable).mutate();
            DrawableCompat.setTint(wrappedDrawable, secondary_color);
            checkPlaceButton.setBackground(wrappedDrawable);
        }
        // The button is hidden and the spinner started before the request, so the user cannot send
        // a second check-in while one is in flight.
        checkPlaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPlaceButton.setVisibility(View.GONE);
                checkInPlaceProgress.startAnimation();
                checkInPlaceProgress.setVisibility(View.VISIBLE);
                tryCheckInPlace();
            }
        });

        // The about card's title is replaced with the localized "About" text plus the place name
        // after loading.
        aboutCardViewTitle = (TextView) findViewById(R.id.aboutCardViewTitle);
        aboutCardViewDesc = (MibeniaReadMore) findViewById(R.id.aboutCardViewDesc);
        aboutCardViewTitle.setTypeface(SLEEKL);
        aboutCardViewDesc.setTypeface(SLEEKL);
        aboutCardViewTitle.setTextSize(18f);
        aboutCardViewDesc.setTextSize(13f);

        openingContainer = (CardView) findViewById(R.id.openingContainer);
        openingTitle = (TextView) findViewById(R.id.openingTitle);
        openingSubtitle = (TextView) findViewById(R.id.openingSubtitle);
        openingTitle.setTypeface(SLEEKL);
        openingSubtitle.setTypeface(SLEEKL);
        openingTitle.setTextSize(18f);
        openingSubtitle.setTextSize(13f);

        TextView locationCardViewTitle = (TextView) findViewById(R.id.locationCardViewTitle);
        locationCardViewDesc = (TextView) findViewById(R.id.locationCardViewDesc);
        locationImage = (ImageView) findViewById(R.id.locationImage);
        locationCardViewTitle.setTypeface(SLEEKL);
        locationCardViewDesc.setTypeface(SLEEKL);
        locationCardViewTitle.setTextSize(18f);
        locationCardViewDesc.setTextSize(13f);

        // Unlike the other buttons this one is tinted with the primary colour; initTextUI gives it
        // its localized text.
        resort_map_button = (Button) findViewById(R.id.resort_map_button);
        wrappedDrawable = resort_map_button.getBackground();
        if (wrappedDrawable != null) {
            wrappedDrawable = DrawableCompat.wrap(wrappedDrawable).mutate();
            DrawableCompat.setTint(wrappedDrawable, primary_color);
            resort_map_button.setBackground(wrappedDrawable);
        }
        resort_map_button.setTypeface(SLEEKL);
        resort_map_button.setTextSize(14f);

        agentCardViewTitle = (TextView) findViewById(R.id.agentCardViewTitle);
        agentCardViewTitle.setTypeface(SLEEKL);
        agentCardViewTitle.setTextSize(18f);

        rep_container = (RelativeLayout) findViewById(R.id.rep_container);
        // Its click listener is only set after the place loads, where it scrolls the page to the
        // bottom.
        chatWithPlace = (Button) findViewById(R.id.chatWithPlace);
        chatWithPlace.setTypeface(SLEEKL);
        chatWithPlace.setTextSize(14f);
        wrappedDrawable = chatWithPlace.getBackground();
        if (wrappedDrawable != null) {
            wrappedDrawable = DrawableCompat.wrap(wrappedDrawable).mutate();
            DrawableCompat.setTint(wrappedDrawable, secondary_color);
            chatWithPlace.setBackground(wrappedDrawable);
        }
        // The agent list; repRecycler, repAdapter and repFeedsList are declared at the bottom of
        // the class.
        repRecycler = (RecyclerView) findViewById(R.id.rep_recycler);
        repRecycler.setHasFixedSize(true);
        final StartSnapHelper repSnapHelper = new StartSnapHelper();
        repSnapHelper.attachToRecyclerView(repRecycler);
        swipe_image = (ImageView) findViewById(R.id.swipe_image);
        // Agents are laid out in one horizontal row, which is why the swipe hint and the
        // dim-and-shrink effect below exist.
        final LinearLayoutManager repLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        repRecycler.setLayoutManager(repLayoutManager);
        // The adapter shares repFeedsList by reference; ParseCustomWrapper appends to that list
        // and then calls notifyDataSetChanged.
        repAdapter = new RepAdapter(this, repFeedsList);
        repRecycler.setAdapter(repAdapter);
        // Dispatches on the tapped view's class. The order of the checks matters: ImageButton
        // extends ImageView and Button extends TextView, so the subclasses must be tested first or
        // their taps would fall into the wrong branch.
        repAdapter.setOnItemClickListener(new RepClickListener() {
            @Override
            public void onItemClick(RepFeedItem item, View view, int position) {
                if (view instanceof ImageButton) {
                    // The adapter's icon buttons carry a drawable resource id as an Integer tag,
                    // and that id picks the action below; a missing or non-Integer tag leaves -1
                    // and nothing happens.
                    int type = -1;
                    Object tag = ((ImageButton) view).getTag();
                    if (tag instanceof Integer) {
                        type = ((Integer) tag).intValue();
                    }
                    switch (type) {
                        case -1:
                            // not parsable
                            break;
                        // The social and website icons open the in-app browser with the agent's
                        // link, the agent's name as title and the network name as a fixed
                        // subtitle.
                        case R.drawable.reps_facebook_true: {
                            Intent intent = new Intent(PlaceDetails.this, BrowserView.class);
                            intent.putExtra("url", item.getAgent_facebook());
                            intent.putExtra("title", item.getAgent_name());
                            intent.putExtra("subtitle", "FACEBOOK");
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            break;
                        }
                        case R.drawable.reps_twitter_true: {
                            Intent intent = new Intent(PlaceDetails.this, BrowserView.class);
                            intent.putExtra("url", item.getAgent_twitter());
                            intent.putExtra("title", item.getAgent_name());
                            intent.putExtra("subtitle", "TWITTER");
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            break;
                        }
                        case R.drawable.reps_instagram_true: {
                            Intent intent = new Intent(PlaceDetails.this, BrowserView.class);
                            intent.putExtra("url", item.getAgent_instagram());
                            intent.putExtra("title", item.getAgent_name());
                            intent.putExtra("subtitle", "INSTAGRAM");
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            break;
                        }
                        case R.drawable.reps_website_true: {
                            Intent intent = new Intent(PlaceDetails.this, BrowserView.class);
                            intent.putExtra("url", item.getAgent_website());
                            intent.putExtra("title", item.getAgent_name());
                            intent.putExtra("subtitle", "WEBSITE");
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            break;
                        }
                        case R.drawable.reps_email_true: {
                            // A plain-text send intent with the agent's address in EXTRA_EMAIL,
                            // shown through a chooser with an empty title so the user picks the
                            // mail app.
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{item.getAgent_email()});
                            startActivity(Intent.createChooser(intent, ""));
                            break;
                        }
                        case R.drawable.reps_phone_true: {
                            // ACTION_DIAL only opens the dialler with the number filled in, so no
                            // call permission is needed.
                            startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", item.getAgent_phone(), null)));
                            break;
                        }
                        default:
                            break;
                    }
                } else if (view instanceof ImageView) {
                    // Tapping the agent's photo opens their profile, except when the agent has no
                    // id, the agent is the signed-in user, or the agent has no name to split.
                    if (((ImageView) view).getId() == R.id.agent_image) {
                        String user_id = getSharedPreferences("mainDelegate", MODE_PRIVATE).getString("user_id", null);
                        if (item.getAgent_id() == null || item.getAgent_id().equals(user_id)) {
                            return;
                        }
                        if (TextUtils.isEmpty(item.getAgent_name())) {
                            return;
                        }
                        String agent_id = item.getAgent_id();
                        // The name is split on single spaces and only the first two parts are
                        // used: a three-part name such as "Ana Maria Ruiz" gives first "Ana" and
                        // last "Maria", and a one-word name gives an empty last name.
                        String[] name_split = item.getAgent_name().split(" ");
                        String first_name = name_split[0];
                        String last_name = name_split.length > 1 ? name_split[1] : "";
                        Intent intent = new Intent(PlaceDetails.this, UserBioTabBar.class);
                        intent.putExtra("user_id", agent_id);
                        intent.putExtra("user_first_name", first_name);
                        intent.putExtra("user_last_name", last_name);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                    }
                } else if (view instanceof Button) {
                    Button button = ((Button) view);
                    if (button.getId() == R.id.chatWithButton) {
                        // Chat opens only when id, name and photo are all present, since
                        // UserToOneChat is given all three.
                        if (item.getAgent_id() != null && item.getAgent_name() != null
                                && item.getAgent_photo() != null) {
                            Intent intent = new Intent(PlaceDetails.this, UserToOneChat.class);
                            intent.putExtra("user_id", item.getAgent_id());
                            intent.putExtra("subtitle", item.getAgent_name());
                            intent.putExtra("avatar_link", item.getAgent_photo());
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                    } else if (button.getId() == R.id.agent_schedule) {
                        // Agents without a schedule array have nothing to show, so the tap is
                        // ignored.
                        if (item.getAgent_schedule() == null) {
                            return;
                        }
                        showSchedule(item.getAgent_schedule());
                    }
                } else if (view instanceof TextView) {
                    if (((TextView) view).getId() == R.id.more) {
                        // The language popover needs the agent's spoken_languages array; without
                        // one the tap does nothing.
                        if (item.getSpoken_languages() == null) {
                            return;
                        }
                        showFlags(view, item.getSpoken_languages());
                    }
                }
            }
        });

        // Emphasises the agent card that is the last completely visible one and fades and shrinks
        // every other bound card. For example, with cards 0 to 2 bound and card 1 last fully
        // visible, cards 0 and 2 move to alpha 0.5 and scale 0.9 while card 1 returns to 1.0.
        repRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (layoutManager != null) {
                    // Returns NO_POSITION when no card is fully visible, in which case every card
                    // keeps its current look.
                    int centerPosition = layoutManager.findLastCompletelyVisibleItemPosition();

                    if (centerPosition != RecyclerView.NO_POSITION) {

                        // Walks every list position, but findViewHolderForAdapterPosition returns
                        // null for cards that are not currently bound, so only on-screen cards are
                        // animated.
                        for (int y = 0; y < repFeedsList.size(); y++) {

                            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(y);

                            if (holder != null) {

                                final View itemView = holder.itemView;

                                // is not the last fully visible item
                                if (y != centerPosition) {
                                    // Posted so the animation starts on the next pass of the
                                    // message queue rather than during the scroll callback;
                                    // setListener(null) clears any listener left from an earlier
                                    // animation on the same view.
                                    itemView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            itemView.animate().alpha(0.5f).setDuration(50).setListener(null);
                                            itemView.animate().scaleX(0.9f).setDuration(50).setListener(null);
                                            itemView.animate().scaleY(0.9f).setDuration(50).setListener(null);
                                        }
                                    });

                                    // is the last fully visible item
                                } else {
                                    itemView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            itemView.animate().alpha(1.0f).setDuration(50).setListener(null);
                                            itemView.animate().scaleX(1.0f).setDuration(50).setListener(null);
                                            itemView.animate().scaleY(1.0f).setDuration(50).setListener(null);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The first scroll state change hides the hint and clears the flag, which also
                // ends the swipe loop the next time startSwipeAnimation checks it.
                if (can_show_swipe) {
                    can_show_swipe = false;
                    swipe_image.setVisibility(View.INVISIBLE);
                }
            }
        });

        galleryRecyclerView = (RecyclerView) findViewById(R.id.gallery_recycler);
        galleryRecyclerView.setHasFixedSize(true);
        // PagerSnapHelper makes each fling settle on exactly one gallery page, so
        // findFirstVisibleItemPosition below names the page on screen.
        final PagerSnapHelper galleryPagerSnapHelper = new PagerSnapHelper();
        galleryPagerSnapHelper.attachToRecyclerView(galleryRecyclerView);
        final LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        galleryRecyclerView.setLayoutManager(horizontalLayoutManager);
        // The adapter receives video_permission as it is now, which is false at this point.
        adapter = new VideoGalleryAdapter(this, galleryFeedsList, video_permission);
        galleryRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new VideoGalleryClickListener() {
            @Override
            public void onItemClick(GalleryFeedItem item, View view, int position) {
                // Any item whose type is not "video" opens the full-screen viewer with the whole
                // list and the tapped index; it returns the last viewed index under request code
                // 1.
                if (!item.getType().equals("video")) {
                    Intent intent = new Intent(PlaceDetails.this, FullScreenGallery.class);
                    // The field was created as an ArrayList, so the cast holds at run time.
                    intent.putParcelableArrayListExtra("photos", (ArrayList<? extends Parcelable>) galleryFeedsList);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    if (view instanceof AppCompatImageButton) {

                        final AppCompatImageButton button = (AppCompatImageButton) view;

                        // determine which button was pressed via its id
                        switch (button.getId()) {
                            // If playback has ended the video restarts from zero; otherwise the
                            // button toggles between playing and paused, and the icon shows the
                            // action the next tap will perform.
                            case R.id.pauseButton:

                                // if player exists
                                if (adapter.player != null) {

                                    if (adapter.player.getPlaybackState() == Player.STATE_ENDED) {

                                        // set the player position and play when ready
                                        adapter.player.seekTo(0);
                                        adapter.player.setPlayWhenReady(true);

                                        // set graphic
                                        button.setImageResource(R.drawable.videopauseicon);

                                    } else {

                                        // if the player is currently playing
                                        if (adapter.player.getPlayWhenReady()) {

                                            // pause
                                            adapter.player.setPlayWhenReady(false);

                                            // set graphic
                                            button.setImageResource(R.drawable.videoplayicon);

                                        } else {

                                            // play
                                            adapter.player.setPlayWhenReady(true);

                                            // set graphic
                                            button.setImageResource(R.drawable.videopauseicon);
                                        }
                                    }
                                }

                                break;

                            // This button only acts after playback has ended: it restarts from the
                            // start and hides itself while the video plays again.
                            case R.id.videoButton:

                                // if player exists
                                if (adapter.player != null) {

                                    if (adapter.player.getPlaybackState() == Player.STATE_ENDED) {

                                        // set the player position and play when ready
                                        adapter.player.seekTo(0);
                                        adapter.player.setPlayWhenReady(true);

                                        // if the toggle is visible
                                        if (view.getVisibility() == View.VISIBLE) {
                                            // Hidden once the replay starts; the pauseButton
                                            // branch handles playback from here.
                                            view.setVisibility(View.GONE);
                                        }
                                    }
                                }

                                break;

                            // Only a playing video moves to full screen: it is paused here, and
                            // the current position and duration go with it so FullScreenVideo can
                            // carry on from the same point.
                            case R.id.overlayButton: {

                                // if player exists
                                if (adapter.player != null) {

                                    // if the player is playing
                                    if (adapter.player.getPlayWhenReady()) {

                                        // pause the video
                                        adapter.player.setPlayWhenReady(false);

                                        // launch the full screen video player
                                        Intent intent = new Intent(PlaceDetails.this, FullScreenVideo.class);

                                        // add video details
                                        intent.putExtra("seek_to", adapter.player.getCurrentPosition());
                                        intent.putExtra("url", item.getVideo_link());
                                        intent.putExtra("duration", adapter.player.getDuration());
                                        // Request code 10 makes onActivityResult seek this player
                                        // to the position returned by the full-screen player and
                                        // resume.
                                        startActivityForResult(intent, 10);

                                        // transition
                                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                    }
                                }

                                break;
                            }

                            // Same hand-off to full screen as the overlay button, triggered from
                            // the expand icon.
                            case R.id.expandButton: {

                                // if player exists
                                if (adapter.player != null) {

                                    // if the player is playing
                                    if (adapter.player.getPlayWhenReady()) {

                                        // pause the video
                                        adapter.player.setPlayWhenReady(false);

                                        // launch the full screen video player
                                        Intent intent = new Intent(PlaceDetails.this, FullScreenVideo.class);

                                        // add video details
                                        intent.putExtra("seek_to", adapter.player.getCurrentPosition());
                                        intent.putExtra("url", item.getVideo_link());
                                        intent.putExtra("duration", adapter.player.getDuration());
                                        startActivityForResult(intent, 10);

                                        // transition
                                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                    }
                                }

                                break;
                            }
                        }
                    }
                }
            }
        });
        galleryRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // Only a drag arms the counter update, so programmatic scrolls from the arrow
                // buttons or from onActivityResult do not pass through this path.
                if (!hasStarted && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hasStarted = true;
                }

                // When the dragged gallery settles, the counter shows the first visible page as a
                // 1-based number: settling on index 2 of 5 gives the arguments "3" and "5".
                if (hasStarted && newState == RecyclerView.SCROLL_STATE_IDLE) {

                    hasStarted = false;

                    if (galleryFeedsList != null && galleryFeedsList.size() > 0) {
                        int firstPosition = horizontalLayoutManager.findFirstVisibleItemPosition();
                        imageCount.setText(getString(R.string.gallery_count_concatenation, String.valueOf(firstPosition + 1), String.valueOf(galleryFeedsList.size())));
                        // Rebinds the page now on screen so the adapter can refresh it.
                        adapter.notifyItemChanged(horizontalLayoutManager.findFirstVisibleItemPosition());
                    }
                }
            }
        });
        galleryLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (galleryFeedsList != null && galleryFeedsList.size() > 0) {
                    // findFirstVisibleItemPosition is the page on screen; at index 0 the left
                    // arrow does nothing.
                    int index = horizontalLayoutManager.findFirstVisibleItemPosition();
                    if (index > 0) {
                        galleryRecyclerView.scrollToPosition(index - 1);
                        adapter.notifyItemChanged(index - 1);
                        // Moving from index 3 to index 2 shows "3", which is the new index plus
                        // one, so the index before moving is used directly.
                        imageCount.setText(getString(R.string.gallery_count_concatenation, String.valueOf(index), String.valueOf(galleryFeedsList.size())));
                    }
                }
            }
        });
        galleryRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (galleryFeedsList != null && galleryFeedsList.size() > 0) {
                    // findFirstVisibleItemPosition returns -1 when nothing is laid out, which
                    // passes both checks here and scrolls to index 0 with the counter at "1".
                    int index = horizontalLayoutManager.findFirstVisibleItemPosition();
                    if (index < galleryFeedsList.size()) {
                        // The last page has nowhere to go: with 5 items and index 4, index + 1
                        // equals the size and nothing happens; from index 2 it moves to 3 and
                        // shows "4".
                        if (index + 1 != galleryFeedsList.size()) {
                            galleryRecyclerView.scrollToPosition(index + 1);
                            adapter.notifyItemChanged(index + 1);
                            imageCount.setText(getString(R.string.gallery_count_concatenation, String.valueOf(index + 2), String.valueOf(galleryFeedsList.size())));
                        }
                    }
                }
            }
        });

        // The place, reviews and traveller photo requests start here and run independently; each
        // needs placeID from the extras above, and the two init methods bind their own views
        // before sending.
        tryGetPlace();
        initReviews();
        initTravelersPhotos();

        // Drawer views are bound after the requests start; this works because every request
        // returns through onPostExecute on the main thread, after onCreate has finished.
        mDrawerList = (ListView) findViewById(R.id.navList);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.activity_place_details);
        // The shadow drawable is drawn along the start edge where the drawer slides in.
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerLayout.requestDisallowInterceptTouchEvent(false);

        // initTextUI needs the views bound above, and setupTabletDrawer needs the drawer list's
        // layout params, so these three calls run last.
        initTextUI();
        addDrawerItems();
        setupTabletDrawer();
    }

    /**
     * Turns the agent's schedule array into ScheduleFeedItem rows and shows them in a popover
     * under the toolbar. Each entry may carry a week_day_string label and a day_arr list of
     * strings.
     */
    private void showSchedule(JSONArray jsonArray) {

        // populate
        List<ScheduleFeedItem> scheduleFeedItemList = new ArrayList<>();
        // An entry that throws JSONException is printed and skipped, because the item is added
        // only after all of its fields have been read.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject != null) {
                    ScheduleFeedItem scheduleFeedItem = new ScheduleFeedItem();
                    if (jsonObject.has("week_day_string")) {
                        Object object = jsonObject.get("week_day_string");
                        // Only string values are accepted; a label of any other type leaves the
                        // row without one.
                        if (object instanceof String) {
                            scheduleFeedItem.setWeek_day_string((String) object);
                        }
                    }
                    if (jsonObject.has("day_arr")) {
                        Object object = jsonObject.get("day_arr");
                        if (object instanceof JSONArray) {
                            JSONArray day_array = (JSONArray) object;
                            if (day_array.length() > 0) {
                                // The day's strings are joined with newlines and no trailing
                                // newline: ["09:00-12:00", "14:00-18:00"] becomes
                                // "09:00-12:00\n14:00-18:00".
                                StringBuilder stringBuilder = new StringBuilder();
                                for (int y = 0; y < day_array.length(); y++) {
                                    Object day_string_object = day_array.get(y);
                                    if (day_string_object instanceof String) {
                                        String day_string = (String) day_string_object;
                                        if (y == day_array.length() - 1) {
                                            stringBuilder.append(day_string);
                                        } else {
                                            stringBuilder.append(day_string).append("\n");
                                        }
                                    }
                                }
                                scheduleFeedItem.setValue(stringBuilder.toString());
                            } else {
                                // An empty day_arr shows a dash instead of a blank cell.
                                scheduleFeedItem.setValue("-");
                            }
                        }
                    }
                    scheduleFeedItemList.add(scheduleFeedItem);
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }

        View popupView = View.inflate(PlaceDetails.this, R.layout.popover_schedule, null);
        RecyclerView schedule_recycler = (RecyclerView) popupView.findViewById(R.id.schedule_recycler);
        final LinearLayoutManager repLayoutManager = new LinearLayoutManager(PlaceDetails.this, RecyclerView.VERTICAL, false);
        schedule_recycler.setLayoutManager(repLayoutManager);
        // The adapter is built on the full list after parsing, so the popover opens already
        // populated.
        ScheduleAdapter scheduleAdapter = new ScheduleAdapter(PlaceDetails.this, scheduleFeedItemList);
        schedule_recycler.setAdapter(scheduleAdapter);

        // The popover is anchored under the toolbar with 20dp side margins, fades in and out over
        // 100 ms and closes on a touch outside it.
        EasyDialog easyDialog = new EasyDialog(PlaceDetails.this)
                .setLayout(popupView)
                .setBackgroundColor(getResources().getColor(R.color.color_white))
                .setLocationByAttachedView(toolbar)
                .setGravity(EasyDialog.GRAVITY_BOTTOM)
                .setAnimationAlphaShow(100, 0.0f, 1.0f)
                .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight((int) MibeniaUtils.DP_PX(20, PlaceDetails.this), (int) MibeniaUtils.DP_PX(20, PlaceDetails.this))
                .setOutsideColor(getResources().getColor(R.color.outside_color_trans));
        easyDialog.show();
        // The dialog's window exists only after show(), so the system bar colours are set
        // afterwards to match the translucent outside colour.
        Window w = easyDialog.getDialog().getWindow();
        if (w != null) {
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(getResources().getColor(R.color.outside_color_trans));
            w.setNavigationBarColor(getResources().getColor(R.color.outside_color_trans));
        }
    }

    /**
     * Builds a popover of flag images from an agent's spoken_languages array and opens it beside
     * the tapped view. Each entry's flag_url string is loaded with Picasso into a new 25dp square
     * ImageView.
     */
    private void showFlags(View view, JSONArray flags) {

        View popoverView = View.inflate(PlaceDetails.this, R.layout.popover_langs, null);
        LinearLayout linearGroupLayout = (LinearLayout) popoverView.findViewById(R.id.relativeGroupLayout);

        // The loop starts at index 4, so entries 0 to 3 are not added here: a six-entry array adds
        // entries 4 and 5, and four or fewer entries give an empty popover.
        for (int i = 4; i < flags.length(); i++) {

            try {

                // get the object
                JSONObject object = flags.getJSONObject(i);

                // if exists
                if (object != null) {

                    // get the flag url
                    if (object.has("flag_url")) {
                        Object flag_url_object = object.get("flag_url");
                        // Entries without a string flag_url add no image.
                        if (flag_url_object instanceof String) {

                            // create image and params
                            final String flag_url = (String) flag_url_object;
                            final ImageView flag = new ImageView(PlaceDetails.this);
                            // Each flag is a 25dp square with 5dp margins on every side, both
                            // converted to pixels and truncated to int.
                            int px = (int) MibeniaUtils.DP_PX(25, PlaceDetails.this);
                            int margin = (int) MibeniaUtils.DP_PX(5, PlaceDetails.this);
                            LinearLayout.LayoutParams flagLayoutParams = new LinearLayout.LayoutParams(px, px);
                            flagLayoutParams.setMargins(margin, margin, margin, margin);
                            flag.setLayoutParams(flagLayoutParams);

                            // add to layout
                            linearGroupLayout.addView(flag);

                            // load the flag into the image view overriding the default picasso sizing
                            flag.post(new Runnable() {
                                @Override
                                public void run() {
                                    // fit() scales the downloaded image to the ImageView's
                                    // measured size and centerInside keeps its whole shape visible
                                    // inside the square.
                                    Picasso.get()
                                            .load(flag_url)
                                            .fit()
                                            .centerInside()
                                            .into(flag);
                                }
                            });
                        }
                    }
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }

        // show dialog
        EasyDialog easyDialog = new EasyDialog(PlaceDetails.this)
                .setLayout(popoverView)
                .setBackgroundColor(getResources().getColor(R.color.color_white))
                .setLocationByAttachedView(view)
                .setGravity(EasyDialog.GRAVITY_RIGHT)
                .setAnimationAlphaShow(100, 0.0f, 1.0f)
                .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight(10, 10)
                .setMarginTopAndBottom(10, 10)
                .setOutsideColor(getResources().getColor(R.color.outside_color_trans));
        easyDialog.show();
        Window w = easyDialog.getDialog().getWindow();
        if (w != null) {
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(getResources().getColor(R.color.outside_color_trans));
            w.setNavigationBarColor(getResources().getColor(R.color.outside_color_trans));
        }
    }

    /**
     * Loops the swipe hint: the end margin grows from its current value to 180dp over one second,
     * the image fades out over half a second, the margin jumps back to 30dp and the method calls
     * itself again. The loop ends when can_show_swipe is false on entry.
     */
    private void startSwipeAnimation() {

        if (!can_show_swipe) {
            return;
        }

        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) swipe_image.getLayoutParams();

        // The first run starts from the layout's own end margin; later runs start from the 30dp
        // set when the fade ends.
        int initial = layoutParams.getMarginEnd();
        int end = Math.round(MibeniaUtils.DP_PX(180, PlaceDetails.this));

        ValueAnimator valueAnimator = ValueAnimator.ofInt(initial, end);
        valueAnimator.setDuration(1000);

        // Without fillAfter an AlphaAnimation restores full opacity when it ends, so the hint is
        // visible again at its reset position.
        final AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim.setDuration(500);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) swipe_image.getLayoutParams();
                // No requestLayout here; the next run's first update calls it and moves the image
                // to the 30dp start.
                params.setMarginEnd(Math.round(MibeniaUtils.DP_PX(30, PlaceDetails.this)));

                // Recursion through the animation callback, not a direct loop: each pass starts
                // only after the previous fade ends.
                startSwipeAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                // Changing the params object alone does not move the view, so requestLayout
                // follows each update.
                layoutParams.setMarginEnd(animatedValue);
                swipe_image.requestLayout();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The fade starts only once the slide finishes, so the two animations run one
                // after the other.
                swipe_image.startAnimation(alphaAnim);
            }
        });
        valueAnimator.start();
    }

    /**
     * Sets the localized text of the fixed labels. Each string comes from Localize.translate by
     * section, page and key, and a null result falls back to the bundled string resource.
     */
    private void initTextUI() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        String titleString = Localize.translate(PlaceDetails.this, "DetailPages", "PlaceDetails", "title");
        if (titleString == null) {
            titleString = getString(R.string.place_details_main_title);
        }
        toolbar_title.setText(titleString);

        String chatWithPlaceString = Localize.translate(PlaceDetails.this, "DetailPages", "PlaceDetails", "liveChatButton");
        if (chatWithPlaceString == null) {
            chatWithPlaceString = getString(R.string.chat_with_place_string);
        }
        chatWithPlace.setText(chatWithPlaceString);

        String checkInLabelString = Localize.translate(PlaceDetails.this, "DetailPages", "PlaceDetails", "checkedInLabel");
        if (checkInLabelString == null) {
            checkInLabelString = getString(R.string.place_details_checked_label);
        }
        checkedLabel.setText(checkInLabelString);

        String checkInButtonString = Localize.translate(PlaceDetails.this, "DetailPages", "PlaceDetails", "checkInButton");
        if (checkInButtonString == null) {
            checkInButtonString = getString(R.string.place_details_checkin_button);
        }
        checkPlaceButton.setText(checkInButtonString);

        TextView reviews_main_title_tv = (TextView) findViewById(R.id.reviews_main_title);
        String reviewsLabelString = Localize.translate(PlaceDetails.this, "DetailPages", "PlaceDetails", "reviewsLabel");
        if (reviewsLabelString == null) {
            reviewsLabelString = getString(R.string.reviews_main_title);
        }
        reviews_main_title_tv.setText(reviewsLabelString);

        String openHoursLabelString = Localize.translate(PlaceDetails.this, "DetailPages", "PlaceDetails", "openHoursLabel");
        if (openHoursLabelString == null) {
            openHoursLabelString = getString(R.string.place_details_opening_title);
        }
        openingTitle.setText(openHoursLabelString);

        TextView locationCardViewTitle = (TextView) findViewById(R.id.locationCardViewTitle);

        String locationLabelString = Localize.translate(PlaceDetails.this, "DetailPages", "PlaceDetails", "locationLabel");

        if (locationLabelString == null) {
            locationLabelString = getString(R.string.place_details_location_title);
        }
        locationCardViewTitle.setText(locationLabelString);

        // The map button's text is shared with another screen, so it is looked up under the
        // GuestViews section rather than DetailPages.
        String resortMapButtonString = Localize.translate(PlaceDetails.this, "GuestViews", "GuestTabBarHome", "resortMapButton");
        if (resortMapButtonString == null) {
            resortMapButtonString = getString(R.string.full_map_button);
        }
        resort_map_button.setText(resortMapButtonString);

        TextView agentLabel = (TextView) findViewById(R.id.agentCardViewTitle);

        String agentLabelString = Localize.translate(PlaceDetails.this, "DetailPages", "PlaceDetails", "agentLabel");
        if (agentLabelString == null) {
            agentLabelString = getString(R.string.contact_details);
        }
        agentLabel.setText(agentLabelString);
    }

    /**
     * On tablets, sizes the drawer and content for the current orientation. Landscape pins the
     * drawer open beside the content with no dimming; portrait lets it slide over the content with
     * a dark scrim.
     */
    private void setupTabletDrawer() {

        // only update if tablet
        if (!isTablet) {
            return;
        }

        // setup measurements
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // create the layout object
        RelativeLayout masterLayout = (RelativeLayout) findViewById(R.id.masterLayout);

        // get orientation
        int orientation = getResources().getConfiguration().orientation;

        // handle according to landscape or portrait
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // get the new width
            final int drawerWidth = (metrics.widthPixels * 30) / 100;

            // drawer
            DrawerLayout.LayoutParams drawerList = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            // The drawer takes 30% of the screen width, computed in integer arithmetic: a 1366 px
            // width gives 40980 / 100 = 409 px.
            drawerList.width = drawerWidth;
            mDrawerList.setLayoutParams(drawerList);

            // master layout
            DrawerLayout.LayoutParams masterLayoutParams = (DrawerLayout.LayoutParams) masterLayout.getLayoutParams();
            // The content is pushed right by the drawer's width so the open drawer sits beside it
            // instead of on top of it.
            masterLayoutParams.setMarginStart(drawerWidth);
            masterLayout.setLayoutParams(masterLayoutParams);

            // drawer overlay
            mDrawerLayout.setScrimColor(Color.TRANSPARENT);

            // open if not already open
            if (!mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                // In landscape the drawer is opened at start so it is always visible next to the
                // content.
                mDrawerLayout.openDrawer(GravityCompat.START);
            }

        } else {

            // get the new width
            final int drawerWidth = (metrics.heightPixels * 30) / 100;

            // drawer
            DrawerLayout.LayoutParams drawerList = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            // In portrait the height is the long side, so 30% of it gives a drawer about as wide
            // as the landscape one; a 1600 x 2560 screen gives 768 px in both orientations.
            drawerList.width = drawerWidth;
            mDrawerList.setLayoutParams(drawerList);

            // wrapper layout
            DrawerLayout.LayoutParams masterLayoutParams = (DrawerLayout.LayoutParams) masterLayout.getLayoutParams();
            // With no start margin the content fills the screen and the drawer slides over it,
            // dimmed by the 0x99 alpha scrim, about 60% black.
            masterLayoutParams.setMarginStart(0);
            masterLayout.setLayoutParams(masterLayoutParams);

            // drawer overlay
            mDrawerLayout.setScrimColor(0x99000000);

            // close if open
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                // Portrait starts with the drawer closed, so it only appears when the user opens
                // it.
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        }
    }

    private void addDrawerItems() {

        // Read once when the menu is built; the position 4 handler uses this value, so a change
        // made elsewhere is only seen after the menu is rebuilt.
        final boolean hasHoliday = getSharedPreferences("mainDelegate", MODE_PRIVATE).getBoolean("has_holiday", false);

        // create the adapter
        DrawerMenuAdapter menuAdapter = new DrawerMenuAdapter(this, MibeniaUtils.menuButtonTitles(this), MibeniaUtils.menuImagesID(), MibeniaUtils.notificationsArray()) {
            // The titles, icons and badge texts come from MibeniaUtils, and their order defines
            // which row each position in the click handler stands for.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // On tablets the first row is set to the action bar's height so it lines up with
                // the toolbar height.
                View v = super.getView(position, convertView, parent);

                // add height if tablet for offscreen
                if (isTablet && position == 0) {

                    // trigger update layout
                    v.requestLayout();

                    // get the new layout params
                    ViewGroup.LayoutParams layoutParams0 = v.getLayoutParams();

                    // add extra height
                    layoutParams0.height = getActionBarHeight();

                    // update to layout
                    v.setLayoutParams(layoutParams0);
                }

                return v;
            }
        };

        // The adapter's notifications array is the one onBadgeTaskComplete later writes badge
        // texts into.
        mDrawerList.setAdapter(menuAdapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The back arrow toggles the drawer, whatever its position in the list.
                long v_id = view.getId();

                // This check and the avatar check below are separate if statements, so a tap can
                // toggle the drawer here and still reach the switch for its position.
                if (v_id == R.id.menuBackButton) {

                    if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    }
                }

                // Row 0 opens the account screen only when its view is the avatar. Rows 0
                // and 1 have no case in the switch below.
                if (position == 0 && v_id == R.id.menuAvatar) {

                    // The account screen opens from the one-shot listener only after the drawer
                    // has closed.
                    mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                        @Override
                        public void onDrawerClosed(View drawerView) {

                            // Triggered once the drawer closes
                            super.onDrawerClosed(drawerView);

                            // Unregister the listener
                            mDrawerLayout.removeDrawerListener(this);

                            // launch class
                            Intent intent = new Intent(PlaceDetails.this, MyAccount.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                    });

                    // When the drawer is open this closes it and fires the listener at once; when
                    // it is closed it opens, and the listener waits for the next close.
                    if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    }
                }

                // Positions index the rows built from MibeniaUtils.menuButtonTitles, so reordering
                // that list changes which screen each case opens. Most cases register a one-shot
                // listener that removes itself, then toggle the drawer. The screen opens only when
                // the drawer finishes closing, which keeps the close animation from being cut off.
                switch (position) {
                    // Row 2 opens the in-app browser on the stored vendor_link with the
                    // upper-cased localized title and the user's first and last names as subtitle.
                    case 2: {

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {

                                // Triggered once the drawer closes
                                super.onDrawerClosed(drawerView);

                                // Unregister the listener
                                mDrawerLayout.removeDrawerListener(this);

                                // launch class
                                String manageBusinessString = Localize.translate(PlaceDetails.this, "Menu", "HOOHMenu2", "menu_manage_business");
                                if (manageBusinessString == null) {
                                    manageBusinessString = "MANAGE YOUR BUSINESS";
                                }
                                Intent intent = new Intent(PlaceDetails.this, BrowserView.class);
                                SharedPreferences mainDelegate = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                // vendor_link and the names come from the mainDelegate
                                // preferences; the browser receives null when the key is missing.
                                intent.putExtra("url", mainDelegate.getString("vendor_link", null));
                                intent.putExtra("title", manageBusinessString.toUpperCase());

                                String first_name = mainDelegate.getString("first_name", null);
                                String last_name = mainDelegate.getString("last_name", null);
                                String subtitle = first_name + " " + last_name;
                                intent.putExtra("subtitle", subtitle);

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
                    }
                    // Row 3 goes to the home screen.
                    case 3: {

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {

                                // Triggered once the drawer closes
                                super.onDrawerClosed(drawerView);

                                // Unregister the listener
                                mDrawerLayout.removeDrawerListener(this);

                                // finish() runs before startActivity, so this screen leaves the
                                // back stack; the new screen still starts because both calls run
                                // in the same callback.
                                finish();

                                // launch class
                                Intent intent = new Intent(PlaceDetails.this, HomeView.class);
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
                    }
                    // Row 4 depends on the holiday flag: users with a holiday go to MyHolidays and
                    // this screen finishes, and the others go to CheckInView and this screen stays
                    // in the back stack.
                    case 4: {

                        if (hasHoliday) {

                            mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                                @Override
                                public void onDrawerClosed(View drawerView) {

                                    // Triggered once the drawer closes
                                    super.onDrawerClosed(drawerView);

                                    // Unregister the listener
                                    mDrawerLayout.removeDrawerListener(this);
                                    finish();

                                    // launch class
                                    Intent intent = new Intent(PlaceDetails.this, MyHolidays.class);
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
                                public void onDrawerClosed(View drawerView) {

                                    // Triggered once the drawer closes
                                    super.onDrawerClosed(drawerView);

                                    // Unregister the listener
                                    mDrawerLayout.removeDrawerListener(this);

                                    // launch class
                                    Intent intent = new Intent(PlaceDetails.this, CheckInView.class);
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
                    }
                    // Row 5 opens the stored bookings_url in the in-app browser, with the user's
                    // names as subtitle and this screen kept underneath.
                    case 5: {

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {

                                // Triggered once the drawer closes
                                super.onDrawerClosed(drawerView);

                                // Unregister the listener
                                mDrawerLayout.removeDrawerListener(this);

                                // launch class
                                String myBookingsString = Localize.translate(PlaceDetails.this, "Menu", "HOOHMenu2", "menu_cell_my_bookings");
                                if (myBookingsString == null) {
                                    myBookingsString = "My Bookings";
                                }
                                Intent intent = new Intent(PlaceDetails.this, BrowserView.class);
                                SharedPreferences mainDelegate = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                intent.putExtra("url", mainDelegate.getString("bookings_url", null));
                                intent.putExtra("title", myBookingsString.toUpperCase());
                                String first_name = mainDelegate.getString("first_name", null);
                                String last_name = mainDelegate.getString("last_name", null);
                                String subtitle = first_name + " " + last_name;
                                intent.putExtra("subtitle", subtitle);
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
                    }
                    // Row 6 opens the user's photos and finishes this screen.
                    case 6: {

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {

                                // Triggered once the drawer closes
                                super.onDrawerClosed(drawerView);

                                // Unregister the listener
                                mDrawerLayout.removeDrawerListener(this);

                                finish();

                                // launch class
                                Intent intent = new Intent(PlaceDetails.this, MyPhotosTabBar.class);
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
                    }
                    // Row 7 opens offers and finishes this screen.
                    case 7: {

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {

                                // Triggered once the drawer closes
                                super.onDrawerClosed(drawerView);

                                // Unregister the listener
                                mDrawerLayout.removeDrawerListener(this);
                                finish();

                                // launch class
                                Intent intent = new Intent(PlaceDetails.this, MyOffers.class);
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
                    }
                    // Row 8 opens chats and finishes this screen.
                    case 8: {

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {

                                // Triggered once the drawer closes
                                super.onDrawerClosed(drawerView);

                                // Unregister the listener
                                mDrawerLayout.removeDrawerListener(this);
                                finish();

                                // launch class
                                Intent intent = new Intent(PlaceDetails.this, ChatTabBar.class);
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
                    }
                    // Row 9 opens groups and finishes this screen.
                    case 9: {

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {

                                // Triggered once the drawer closes
                                super.onDrawerClosed(drawerView);

                                // Unregister the listener
                                mDrawerLayout.removeDrawerListener(this);
                                finish();

                                // launch class
                                Intent intent = new Intent(PlaceDetails.this, GroupsTabBar.class);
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
                    }
                    // Row 10 opens the account screen and keeps this screen underneath, unlike
                    // rows 6 to 9.
                    case 10: {

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {

                                // Triggered once the drawer closes
                                super.onDrawerClosed(drawerView);

                                // Unregister the listener
                                mDrawerLayout.removeDrawerListener(this);

                                // launch class
                                Intent intent = new Intent(PlaceDetails.this, MyAccount.class);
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
                    }
                    // Row 11 opens the notification centre and finishes this screen.
                    case 11: {

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {

                                // Triggered once the drawer closes
                                super.onDrawerClosed(drawerView);

                                // Unregister the listener
                                mDrawerLayout.removeDrawerListener(this);
                                finish();

                                // launch class
                                Intent intent = new Intent(PlaceDetails.this, NotificationCenter.class);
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
                    }
                    // Row 12 opens the operator list and tells it it came from the menu, whether
                    // the user is a guest and which forward type to use.
                    case 12: {

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {

                                // Triggered once the drawer closes
                                super.onDrawerClosed(drawerView);

                                // Unregister the listener
                                mDrawerLayout.removeDrawerListener(this);

                                // launch class
                                Intent intent = new Intent(PlaceDetails.this, Operators.class);
                                intent.putExtra("from_menu", true);
                                intent.putExtra("from_guest", !MibeniaUtils.isRegistered(PlaceDetails.this));
                                // Users with a holiday are forwarded as "userHoliday", everyone
                                // else as "user".
                                intent.putExtra("forward_type", MibeniaUtils.hasHoliday(PlaceDetails.this) ? "userHoliday" : "user");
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
                    }
                    // Row 13 opens the language picker at once without waiting for the drawer, and
                    // leaves the drawer as it is.
                    case 13: {

                        // language selected
                        Intent intent = new Intent(PlaceDetails.this, Language.class);
                        intent.putExtra("from_menu", true);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        break;
                    }
                    // Row 14 opens the stored support_url in the browser with an empty subtitle.
                    case 14: {

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {

                                // Triggered once the drawer closes
                                super.onDrawerClosed(drawerView);

                                // Unregister the listener
                                mDrawerLayout.removeDrawerListener(this);

                                // launch class
                                String supportString = Localize.translate(PlaceDetails.this, "Menu", "HOOHMenu2", "menu_cell_support");
                                if (supportString == null) {
                                    supportString = "Support";
                                }
                                SharedPreferences mainDelegate = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                String url = mainDelegate.getString("support_url", null);
                                // With no stored URL nothing opens; the listener has already
                                // removed itself, so a later close does not try again.
                                if (url == null) {
                                    return;
                                }
                                Intent intent = new Intent(PlaceDetails.this, BrowserView.class);
                                intent.putExtra("url", url);
                                intent.putExtra("title", supportString.toUpperCase());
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
                    }
                    // Row 15 opens the stored terms_url the same way, with the same early return
                    // when it is missing.
                    case 15: {

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {

                                // Triggered once the drawer closes
                                super.onDrawerClosed(drawerView);

                                // Unregister the listener
                                mDrawerLayout.removeDrawerListener(this);

                                // launch class
                                String tosString = Localize.translate(PlaceDetails.this, "Menu", "HOOHMenu2", "menu_cell_tos");
                                if (tosString == null) {
                                    tosString = "Terms of use & Privacy Policy";
                                }
                                SharedPreferences mainDelegate = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                String url = mainDelegate.getString("terms_url", null);
                                if (url == null) {
                                    return;
                                }
                                Intent intent = new Intent(PlaceDetails.this, BrowserView.class);
                                intent.putExtra("url", url);
                                intent.putExtra("title", tosString.toUpperCase());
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
                    }
                    // Row 16 asks for confirmation first; the actual logout and the drawer close
                    // happen in tryLogout and Logout.
                    case 16: {

                        // log out
                        tryLogout();
                        break;
                    }
                    // Row 17 opens the vendor_link like row 2, titled with the promote-business
                    // string.
                    case 17: {

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {

                                // Triggered once the drawer closes
                                super.onDrawerClosed(drawerView);

                                // Unregister the listener
                                mDrawerLayout.removeDrawerListener(this);

                                // launch class
                                String promoBusinessString = Localize.translate(PlaceDetails.this, "Menu", "HOOHMenu2", "menu_promote_business");
                                if (promoBusinessString == null) {
                                    promoBusinessString = "Promote your business";
                                }
                                Intent intent = new Intent(PlaceDetails.this, BrowserView.class);
                                SharedPreferences mainDelegate = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                intent.putExtra("url", mainDelegate.getString("vendor_link", null));
                                intent.putExtra("title", promoBusinessString.toUpperCase());
                                String first_name = mainDelegate.getString("first_name", null);
                                String last_name = mainDelegate.getString("last_name", null);
                                String subtitle = first_name + " " + last_name;
                                intent.putExtra("subtitle", subtitle);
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
                    }
                }
            }
        });
    }

    // apply badges
    @Override
    public void onBadgeTaskComplete(String jsonString) {

        // get references
        HOOHSingleton singleton = (HOOHSingleton) getApplicationContext();

        // save
        if (jsonString != null && jsonString.length() > 0) {
            // Only a non-empty payload replaces the stored badges; a null or empty result keeps
            // the previous ones, and the menu is still refreshed from them below.
            singleton.setBadges(jsonString);
        }

        // now update the view
        ListView listView = mDrawerList;
        // Any missing link in the chain from list to adapter to array skips the refresh without
        // error.
        if (listView != null) {
            DrawerMenuAdapter adapter = (DrawerMenuAdapter) listView.getAdapter();
            if (adapter != null) {
                ArrayList<String> notificationsArray = adapter.getNotificationsArray();
                // Array indices 3 to 11 must match the drawer rows they badge: resorts, holidays,
                // bookings, photos, offers, chat, groups, account and notifications. A key
                // parseBadges cannot find becomes an empty string, so that row shows no badge, and
                // the array must have at least 12 entries.
                if (notificationsArray != null) {
                    // resorts
                    notificationsArray.set(3, MibeniaUtils.parseBadges(singleton.getBadges(), "menu-resorts") != null ? MibeniaUtils.parseBadges(singleton.getBadges(), "menu-resorts") : "");
                    // holidays
                    notificationsArray.set(4, MibeniaUtils.parseBadges(singleton.getBadges(), "menu-my-holidays") != null ? MibeniaUtils.parseBadges(singleton.getBadges(), "menu-my-holidays") : "");
                    // bookings
                    notificationsArray.set(5, MibeniaUtils.parseBadges(singleton.getBadges(), "menu-my-trips") != null ? MibeniaUtils.parseBadges(singleton.getBadges(), "menu-my-trips") : "");
                    // photos
                    notificationsArray.set(6, MibeniaUtils.parseBadges(singleton.getBadges(), "menu-my-photos") != null ? MibeniaUtils.parseBadges(singleton.getBadges(), "menu-my-photos") : "");
                    // offers
                    notificationsArray.set(7, MibeniaUtils.parseBadges(singleton.getBadges(), "menu-offers-vouchers") != null ? MibeniaUtils.parseBadges(singleton.getBadges(), "menu-offers-vouchers") : "");
                    // chat
                    notificationsArray.set(8, MibeniaUtils.parseBadges(singleton.getBadges(), "menu-live-chat") != null ? MibeniaUtils.parseBadges(singleton.getBadges(), "menu-live-chat") : "");
                    // groups
                    notificationsArray.set(9, MibeniaUtils.parseBadges(singleton.getBadges(), "menu-groups") != null ? MibeniaUtils.parseBadges(singleton.getBadges(), "menu-groups") : "");
                    // profile
                    notificationsArray.set(10, MibeniaUtils.parseBadges(singleton.getBadges(), "menu-my-account") != null ? MibeniaUtils.parseBadges(singleton.getBadges(), "menu-my-account") : "");
                    // notifications
                    notificationsArray.set(11, MibeniaUtils.parseBadges(singleton.getBadges(), "menu-notification-center") != null ? MibeniaUtils.parseBadges(singleton.getBadges(), "menu-notification-center") : "");
                }

                // tell the adapter about the newly added data
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs only when the activity handles a configuration change itself instead of being
     * recreated, so onCreate and setupTabletDrawer do not run again and the drawer is resized
     * here. Unlike setupTabletDrawer it does not test isTablet, and in portrait it leaves an open
     * drawer open.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // newConfig gives the new orientation, and getDisplayMetrics already reflects the rotated
        // size at this point.
        final RelativeLayout masterLayout = (RelativeLayout) findViewById(R.id.masterLayout);

        // setup measurements
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // get orientation
        int orientation = newConfig.orientation;

        // handle according to landscape or portrait
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // get the new width
            int drawerWidth = (metrics.widthPixels * 30) / 100;

            // drawer
            DrawerLayout.LayoutParams drawerList = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            // Same 30%-of-width rule as setupTabletDrawer: 2560 px gives 768 px.
            drawerList.width = drawerWidth;
            mDrawerList.setLayoutParams(drawerList);

            // master layout
            DrawerLayout.LayoutParams masterLayoutParams = (DrawerLayout.LayoutParams) masterLayout.getLayoutParams();
            // The content margin follows the drawer width so the pinned drawer does not cover the
            // content.
            masterLayoutParams.setMarginStart(drawerWidth);
            masterLayout.setLayoutParams(masterLayoutParams);

            // drawer overlay
            mDrawerLayout.setScrimColor(Color.TRANSPARENT);

            // open if not already open
            if (!mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }

        } else {

            // get the new width
            final int drawerWidth = (metrics.heightPixels * 30) / 100;

            // drawer
            DrawerLayout.LayoutParams drawerList = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            // 30% of the height, the long side in portrait, keeps the drawer close to its
            // landscape width.
            drawerList.width = drawerWidth;
            mDrawerList.setLayoutParams(drawerList);

            // wrapper layout
            DrawerLayout.LayoutParams masterLayoutParams = (DrawerLayout.LayoutParams) masterLayout.getLayoutParams();
            // Content fills the screen again and the drawer overlays it with the dark scrim.
            masterLayoutParams.setMarginStart(0);
            masterLayout.setLayoutParams(masterLayoutParams);

            // drawer overlay
            mDrawerLayout.setScrimColor(0x99000000);
        }
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels and returns 0 when the theme does not
     * define it.
     */
    private int getActionBarHeight() {
        TypedArray styledAttributes = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int actionBarHeight = (int) styledAttributes.getDimension(0, 0f);
        // recycle() hands the TypedArray back to the framework; it must come after the value has
        // been read.
        styledAttributes.recycle();
        return actionBarHeight;
    }


    // reviews
    private void initReviews() {

        // Binds the review section fields before tryGetReviews runs, because
        // ParseReviewsObject.onPostExecute reads them directly.
        reviews_spinner = (CircularProgressView) findViewById(R.id.reviews_progress_view);
        reviews_spinner.setColor(secondary_color);

        TextView reviews_main_title = (TextView) findViewById(R.id.reviews_main_title);
        reviews_no_container_title = (TextView) findViewById(R.id.reviews_no_container_title);
        reviews_no_container = (RelativeLayout) findViewById(R.id.reviews_no_container);
        Button reviews_add_review_button_no = (Button) findViewById(R.id.reviews_add_review_button_no);
        reviews_yes_container = (RelativeLayout) findViewById(R.id.reviews_yes_container);
        reviews_see_all_button = (Button) findViewById(R.id.reviews_see_all_button);
        Button reviews_add_review_button = (Button) findViewById(R.id.reviews_add_review_button);

        // Both titles use the light typeface, 18sp for the section title and 14sp for the
        // empty-state message.
        reviews_main_title.setTypeface(SLEEKL);
        reviews_main_title.setTextSize(18f);
        reviews_no_container_title.setTypeface(SLEEKL);
        reviews_no_container_title.setTextSize(14f);

        // design button
        reviews_add_review_button.setTypeface(SLEEKL);
        reviews_add_review_button.setTextSize(13f);
        // Each button's background is wrapped and mutated before tinting so only that button takes
        // the secondary colour.
        Drawable wrappedDrawable = reviews_add_review_button.getBackground();
        if (wrappedDrawable != null) {
            wrappedDrawable = DrawableCompat.wrap(wrappedDrawable).mutate();
            DrawableCompat.setTint(wrappedDrawable, secondary_color);
            reviews_add_review_button.setBackground(wrappedDrawable);
        }

        // design button
        reviews_add_review_button_no.setTypeface(SLEEKL);
        reviews_add_review_button_no.setTextSize(13f);
        Drawable wrappedDrawable2 = reviews_add_review_button_no.getBackground();
        if (wrappedDrawable2 != null) {
            wrappedDrawable2 = DrawableCompat.wrap(wrappedDrawable2).mutate();
            DrawableCompat.setTint(wrappedDrawable2, secondary_color);
            reviews_add_review_button_no.setBackground(wrappedDrawable2);
        }

        // design button
        reviews_see_all_button.setTypeface(SLEEKL);
        reviews_see_all_button.setTextSize(13f);
        Drawable wrappedDrawable3 = reviews_see_all_button.getBackground();
        if (wrappedDrawable3 != null) {
            wrappedDrawable3 = DrawableCompat.wrap(wrappedDrawable3).mutate();
            DrawableCompat.setTint(wrappedDrawable3, secondary_color);
            reviews_see_all_button.setBackground(wrappedDrawable3);
        }

        // setup upload action
        reviews_add_review_button_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add and see-all screens both return under request code 4, and a RESULT_OK
                // there reloads this section.
                Intent intent = new Intent(PlaceDetails.this, AddReview.class);
                intent.putExtra("place_id", placeID);
                intent.putExtra("place_name", placeName);
                startActivityForResult(intent, 4);
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }
        });

        // see all reviews
        reviews_see_all_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PlaceDetails.this, ReviewsSeeAll.class);
                intent.putExtra("place_id", placeID);
                intent.putExtra("place_name", placeName);
                startActivityForResult(intent, 4);
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }
        });

        // setup upload action
        reviews_add_review_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // get places details
                Intent intent = new Intent(PlaceDetails.this, AddReview.class);
                intent.putExtra("place_id", placeID);
                intent.putExtra("place_name", placeName);
                startActivityForResult(intent, 4);
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }
        });

        // The same localized upload label is used on both the empty-state and list-state add
        // buttons.
        String reviewsUploadButtonString = Localize.translate(PlaceDetails.this, "DetailPages", "PlaceDetails", "reviewsUploadButton");
        if (reviewsUploadButtonString == null) {
            reviewsUploadButtonString = getString(R.string.reviews_add_button_title);
        }

        String reviewsErrorTitle = Localize.translate(PlaceDetails.this, "DetailPages", "PlaceDetails", "reviewsErrorLabel");
        if (reviewsErrorTitle == null) {
            reviewsErrorTitle = getString(R.string.reviews_no_reviews);
        }
        // This default message can be replaced by a server error text in
        // ParseReviewsObject.onPostExecute.
        reviews_no_container_title.setText(reviewsErrorTitle);
        reviews_add_review_button_no.setText(reviewsUploadButtonString);
        reviews_add_review_button.setText(reviewsUploadButtonString);

        String seeAllReviewsLabel = Localize.translate(PlaceDetails.this, "DetailPages", "PlaceDetails", "reviewsSeeAllButton");
        if (seeAllReviewsLabel == null) {
            seeAllReviewsLabel = getString(R.string.reviews_see_all_button);
        }
        // The label's %d is turned into %s so one string can be formatted with the int 0 here and
        // the server's count string later; %d with a String argument would throw
        // IllegalFormatConversionException. A label such as "All %d" becomes "All %s" and shows
        // "All 0".
        seeAllReviewsLabel = seeAllReviewsLabel.replace("%d", "%s");
        reviews_see_all_button.setText(String.format(Locale.US, seeAllReviewsLabel, 0));

        // Called last, once every field the result handler touches has been bound.
        tryGetReviews();
    }

    // travelers photos
    private void initTravelersPhotos() {

        // Binds the traveller photo section fields before tryGetTravelersPhotos runs, because the
        // parse task's onPostExecute reads them.
        travelers_spinner = (CircularProgressView) findViewById(R.id.travelers_progress_view);
        travelers_spinner.setColor(secondary_color);

        TextView traveler_photos_main_title = (TextView) findViewById(R.id.traveler_photos_main_title);
        travelers_no_container_title = (TextView) findViewById(R.id.travelers_no_container_title);
        travelers_no_container = (RelativeLayout) findViewById(R.id.travelers_no_container);
        Button travelers_upload_photo_button_no = (Button) findViewById(R.id.travelers_upload_photo_button_no);
        travelers_yes_container = (RelativeLayout) findViewById(R.id.travelers_yes_container);
        travelers_see_all_button = (Button) findViewById(R.id.travelers_see_all_button);
        Button travelers_upload_photo_button = (Button) findViewById(R.id.travelers_upload_photo_button);

        traveler_photos_main_title.setTypeface(SLEEKL);
        traveler_photos_main_title.setTextSize(18f);
        travelers_no_container_title.setTypeface(SLEEKL);
        travelers_no_container_title.setTextSize(14f);

        // design button
        travelers_upload_photo_button.setTypeface(SLEEKL);
        travelers_upload_photo_button.setTextSize(13f);
        // Each background is wrapped and mutated before tinting so the tint stays on this one
        // button.
        Drawable wrappedDrawable = travelers_upload_photo_button.getBackground();
        if (wrappedDrawable != null) {
            wrappedDrawable = DrawableCompat.wrap(wrappedDrawable).mutate();
            DrawableCompat.setTint(wrappedDrawable, secondary_color);
            travelers_upload_photo_button.setBackground(wrappedDrawable);
        }

        // design button
        travelers_upload_photo_button_no.setTypeface(SLEEKL);
        travelers_upload_photo_button_no.setTextSize(13f);
        Drawable wrappedDrawable2 = travelers_upload_photo_button_no.getBackground();
        if (wrappedDrawable2 != null) {
            wrappedDrawable2 = DrawableCompat.wrap(wrappedDrawable2).mutate();
            DrawableCompat.setTint(wrappedDrawable2, secondary_color);
            travelers_upload_photo_button_no.setBackground(wrappedDrawable2);
        }

        // design button
        travelers_see_all_button.setTypeface(SLEEKL);
        travelers_see_all_button.setTextSize(13f);
        Drawable wrappedDrawable3 = travelers_see_all_button.getBackground();
        if (wrappedDrawable3 != null) {
            wrappedDrawable3 = DrawableCompat.wrap(wrappedDrawable3).mutate();
            DrawableCompat.setTint(wrappedDrawable3, secondary_color);
            travelers_see_all_button.setBackground(wrappedDrawable3);
        }
        // setup upload action
        travelers_upload_photo_button_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both upload buttons open the same camera or library sheet.
                showTravelersActionView();
            }
        });

        // see all photos
        travelers_see_all_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // See-all opens the full photo list under request code 2.
                showAllTravelersPhotos();
            }
        });

        // setup upload action
        travelers_upload_photo_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTravelersActionView();
            }
        });

        // Each label falls back to its string resource when no translation exists.
        String travelerPhotoTitle = Localize.translate(PlaceDetails.this, "DetailPages", "PlaceDetails", "travelersLabel");
        if (travelerPhotoTitle == null) {
            travelerPhotoTitle = getString(R.string.travelers_photos_title);
        }

        String travelersUploadButtonString = Localize.translate(PlaceDetails.this, "DetailPages", "PlaceDetails", "travelersUploadButton");
        if (travelersUploadButtonString == null) {
            travelersUploadButtonString = getString(R.string.travelers_upload_button_title);
        }

        String travelersErrorLabelString = Localize.translate(PlaceDetails.this, "DetailPages", "PlaceDetails", "travelersErrorLabel");
        if (travelersErrorLabelString == null) {
            travelersErrorLabelString = getString(R.string.travelers_no_photos);
        }
        travelers_no_container_title.setText(travelersErrorLabelString);
        traveler_photos_main_title.setText(travelerPhotoTitle);
        travelers_upload_photo_button_no.setText(travelersUploadButtonString);
        travelers_upload_photo_button.setText(travelersUploadButtonString);

        String seeAllTravelersLabel = Localize.translate(PlaceDetails.this, "DetailPages", "PlaceDetails", "travelersSeeAllButton");
        if (seeAllTravelersLabel == null) {
            seeAllTravelersLabel = getString(R.string.travelers_see_all_button);
        }
        // %d becomes %s so the placeholder accepts both the 0 here and the count string from the
        // server.
        seeAllTravelersLabel = seeAllTravelersLabel.replace("%d", "%s");
        travelers_see_all_button.setText(String.format(Locale.US, seeAllTravelersLabel, 0));

        // Started after every field it updates has been bound.
        tryGetTravelersPhotos();
    }

    /**
     * Shows a bottom sheet with camera and library buttons for uploading a traveller photo of this
     * place. Both routes need a stored user_id and return under request code 3, which reloads the
     * photo section.
     */
    public void showTravelersActionView() {

        // load dialog
        final Dialog actionSheet = new Dialog(this, R.style.MibeniaSheet);

        // design it
        Window window = actionSheet.getWindow();
        if (window != null) {
            // The sheet sits at the bottom of the screen and the dim flag is cleared from the
            // window attributes, so the page behind it stays undimmed.
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            // The bitwise AND with the complement removes only FLAG_DIM_BEHIND and keeps every
            // other window flag.
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(layoutParams);
        }

        // set its layout
        actionSheet.setContentView(R.layout.sheet_place_details_add_photos);

        // localize buttons
        String linkname = null;
        // Each button's text is the translated MyPhotos string, or the bundled string resource
        // when the translation is null.
        linkname = Localize.translate(PlaceDetails.this, "MenuViews", "MyPhotos", "takePhoto");
        String takePhotoText = linkname != null ? linkname : getString(R.string.my_account_take_photo_text);

        linkname = Localize.translate(PlaceDetails.this, "MenuViews", "MyPhotos", "photoLibrary");
        String librarPhotoText = linkname != null ? linkname : getString(R.string.my_account_photo_library_text);

        // design the button
        Button camera = (Button) actionSheet.findViewById(R.id.camera);
        Button library = (Button) actionSheet.findViewById(R.id.library);

        camera.setTypeface(SLEEKL);
        library.setTypeface(SLEEKL);
        camera.setText(takePhotoText);
        library.setText(librarPhotoText);
        // capture photo
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The no-argument Handler uses the calling thread's looper, here the main thread,
                // and the 500 ms delay lets the tap show before the sheet closes.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        actionSheet.dismiss();

                        // get the user id
                        String user_id = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE).getString("user_id", null);

                        // check its there
                        if (user_id != null) {

                            // CustomUploadPhotos receives the user, the object type "place" and
                            // the place id that the upload is for.
                            Intent intent = new Intent(PlaceDetails.this, CustomUploadPhotos.class);
                            intent.putExtra("upload_from", "fromTravelers");
                            intent.putExtra("upload_user_id", user_id);
                            intent.putExtra("upload_object_type", "place");
                            intent.putExtra("upload_object_id", placeID);
                            startActivityForResult(intent, 3);
                            overridePendingTransition(R.anim.slide_up, R.anim.stay);

                        } else {
                            // Without a stored user_id no upload screen opens and a toast is shown
                            // instead.
                            Toast mToast = Toast.makeText(PlaceDetails.this, "Missing user ID!", Toast.LENGTH_LONG);
                            mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            mToast.show();
                        }
                    }
                }, 500);
            }
        });
        // select image from library
        library.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        actionSheet.dismiss();

                        // get the user id
                        String user_id = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE).getString("user_id", null);

                        // check its there
                        if (user_id != null) {
                            // Same upload parameters as the camera route, but the picker starts
                            // from the photo library.
                            Intent intent = new Intent(PlaceDetails.this, CustomUploadGallery.class);
                            intent.putExtra("upload_from", "fromTravelers");
                            intent.putExtra("upload_user_id", user_id);
                            intent.putExtra("upload_object_type", "place");
                            intent.putExtra("upload_object_id", placeID);
                            startActivityForResult(intent, 3);
                            overridePendingTransition(R.anim.slide_up, R.anim.stay);
                        } else {
                            Toast mToast = Toast.makeText(PlaceDetails.this, "Missing user ID!", Toast.LENGTH_LONG);
                            mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            mToast.show();
                        }
                    }
                }, 500);
            }
        });

        actionSheet.show();
    }

    // show all travelers photos
    private void showAllTravelersPhotos() {
        // Opens the full list of traveller photos for this place; a RESULT_OK under request code 2
        // reloads the preview grid.
        Intent intent = new Intent(PlaceDetails.this, TravelersPhotosSeeAll.class);
        intent.putExtra("object_id", placeID);
        // resortNameTV holds the place name once the place has loaded, so that is the name passed
        // on.
        intent.putExtra("resort_name", resortNameTV.getText().toString());
        intent.putExtra("object_type", "place");
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    // - Menu button
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // add image
        final MenuItem itemLogo = menu.findItem(R.id.action_name);
        // Runs on every invalidateOptionsMenu, including the one in onResume, so a profile photo
        // changed on another screen is reloaded here.
        SharedPreferences mainResortDataSharedPreferences = getSharedPreferences("mainDelegate", MODE_PRIVATE);
        String photo = mainResortDataSharedPreferences.getString("photo", null);
        // Without a stored photo the menu item keeps its default icon.
        if (photo != null) {
            // download photo
            Picasso.get()
                    .load(photo)
                    .into(profileTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // The bitmap is wrapped with the app's resources so it scales for this
                            // screen's density before it becomes the menu icon.
                            BitmapDrawable bit = new BitmapDrawable(getResources(), bitmap);
                            itemLogo.setIcon(bit);
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });
        }

        // return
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

        switch (item.getItemId()) {
            // Home closes this screen with the slide-out transition.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                return true;

            // The avatar item opens the account screen and keeps this screen in the back stack.
            case R.id.action_name:
                Intent intent = new Intent(PlaceDetails.this, MyAccount.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                return true;

            default:

                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide-out exit transition after the default back handling has finished the
        // activity.
        overridePendingTransition(R.anim.nothing, R.anim.slide_out);
    }

    /*
     * Loader
     * */
    public void showHUD() {
        // No HUD is created while the activity is finishing, since a dialog cannot be shown on a
        // closing window.
        if (!isFinishing()) {
            hud = new MibeniaHUD();
            hud.showDialog(PlaceDetails.this);
        }
    }

    public void hideHUD() {
        // Dismisses only a dialog that is actually showing, so calling it twice is harmless.
        if (hud.dialog.isShowing()) {
            hud.dialog.dismiss();
        }
    }

    /*
     * ################################
     * Get Place
     * ################################
     * */

    public void tryGetPlace() {
        // The HUD is shown before the network check and hidden again if the device is offline,
        // where the alert's button hides the alert and calls this method again.
        showHUD();
        if (MibeniaUtils.isNetworkAvailable(PlaceDetails.this)) {
            new GetPlace(this).execute();
        } else {
            hideHUD();
            if (!isFinishing()) {
                final MibeniaAlertView alert = new MibeniaAlertView(PlaceDetails.this);
                alert.showDialog(PlaceDetails.this, alertString("title"), alertString("content"), alertString("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        tryGetPlace();
                    }
                });
            }
        }
    }

    /**
     * Static with a WeakReference so a running request does not keep a closed activity in memory;
     * both callbacks stop when the activity has already been collected.
     */
    private static class GetPlace extends AsyncTask<String, String, String> {

        private WeakReference<PlaceDetails> activityReference;

        // only retain a weak reference to the activity
        GetPlace(PlaceDetails context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            PlaceDetails activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            JSONParser jsonParser = new JSONParser();
            String link;

            // A missing user_id is sent as an empty string here, while the other requests in this
            // class send null.
            String user_id = activity.getSharedPreferences("mainDelegate", MODE_PRIVATE).getString("user_id", "");

            SharedPreferences prefs = activity.getSharedPreferences(API_DATA, MODE_PRIVATE);
            String apiUrl = prefs.getString("link", null);
            String apiKey = prefs.getString("key", null);

            // The stored base URL is joined directly to the endpoint path, so it must already end
            // with a separator; the key goes in the query string.
            link = apiUrl + "getPlace/?key=" + apiKey;
            HashMap<String, String> params2 = new HashMap<>();
            params2.put("place_id", activity.placeID);
            params2.put("resort_id", activity.resortID);
            params2.put("user_id", user_id);

            // Runs on the background thread; the returned string, possibly null or empty, is
            // handled in onPostExecute.
            return jsonParser.makeHttpRequest(link, "POST", params2);
        }

        @Override
        protected void onPostExecute(String file_url) {

            PlaceDetails activity = activityReference.get();
            if (activity == null) {
                return;
            }

            JSONObject jobj = null;
            // The HUD is hidden before the response is examined, so it is gone whether parsing
            // succeeds or an alert follows.
            activity.hideHUD();
            if (file_url != null && file_url.length() > 0) {
                try {
                    // nextValue shows whether the text is a JSON object at all; an array, a bare
                    // value or invalid text leaves jobj null and shows the retry alert.
                    Object json = new JSONTokener(file_url).nextValue();
                    if (json instanceof JSONObject) {
                        jobj = new JSONObject(file_url);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                if (jobj != null) {
                    // run
                    new ParseCustomWrapper(activity).execute(jobj);
                } else {
                    // A finishing activity cannot show dialogs, so the alert is skipped and
                    // nothing more happens.
                    if (!activity.isFinishing()) {
                        final MibeniaAlertView alert = new MibeniaAlertView(activity);
                        alert.showDialog(activity, activity.alertString("title"), activity.alertString("content"), activity.alertString("button"));
                        alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dialog.dismiss();
                                activity.tryGetPlace();
                            }
                        });
                    }
                }
            } else {
                // A null or empty response gets the same retry alert as one that does not parse.
                if (!activity.isFinishing()) {
                    final MibeniaAlertView alert = new MibeniaAlertView(activity);
                    alert.showDialog(activity, activity.alertString("title"), activity.alertString("content"), activity.alertString("button"));
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dialog.dismiss();
                            activity.tryGetPlace();
                        }
                    });
                }
            }
        }
    }

    /**
     * Request codes: 1 gallery, 2 traveler photos list,
     * 3 photo upload, 4 reviews, 10 full-screen video.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code matches a screen started from here; a result other than RESULT_OK
        // leaves this screen unchanged.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The viewer sends back its last viewed index as a string; the gallery jumps there
                // and the counter shows it 1-based, so "2" shows "3".
                String pos = data.getStringExtra("gallery_position");
                if (pos != null) {
                    galleryRecyclerView.scrollToPosition(Integer.parseInt(pos));
                    imageCount.setText(getString(R.string.gallery_count_concatenation, String.valueOf(Integer.parseInt(pos) + 1), String.valueOf(galleryFeedsList.size())));
                }
            }
        } else if (requestCode == 2) {
            // The photo list may have changed, so the preview grid is fetched again.
            if (resultCode == RESULT_OK) {
                // update
                reloadTravelerPhotos();
            }
        } else if (requestCode == 3) {
            // A finished upload reloads the preview grid so the new photo appears.
            if (resultCode == RESULT_OK) {
                // update
                reloadTravelerPhotos();
            }
        } else if (requestCode == 4) {
            // A new or changed review reloads the three-review preview and its count.
            if (resultCode == RESULT_OK) {
                // update
                reloadReviews();
            }
        } else if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                // update
                reloadReviews();
            }
        } else if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                // The full-screen player returns its position; 0 is used if the extra is absent,
                // which restarts the video.
                long seek_to = data.getLongExtra("seek_to", 0L);
                if (adapter.player != null) {
                    adapter.player.seekTo(seek_to);
                    adapter.player.setPlayWhenReady(true);
                }
            }
        }
    }

    /**
     * Called after ParseCustomWrapper fills galleryFeedsList. Only the first item's type decides
     * whether storage permissions are requested; every path refreshes the adapter and resets the
     * counter to page 1.
     */
    private void setupGallery() {
        // verify size
        if (galleryFeedsList != null && galleryFeedsList.size() > 0) {
            // verify type
            String type = galleryFeedsList.get(0).getType();
            if (type != null) {
                if (type.equals("video")) {
                    // check permission
                    String[] perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    // When storage permission is already held, the video path sets the flag at
                    // once without asking.
                    if (!isPermissionsGranted(PlaceDetails.this, perms)) {
                        askCompactPermissions(perms, new PermissionResult() {
                            @Override
                            public void permissionGranted() {
                                // update
                                video_permission = true;
                                // The grant callback sets the flag and refreshes the adapter; a
                                // denial refreshes it without the flag.
                                adapter.notifyDataSetChanged();
                            }

                            // Both denial callbacks show the same toast and still refresh the
                            // gallery.
                            @Override
                            public void permissionDenied() {
                                // not granted
                                Toast mToast = Toast.makeText(PlaceDetails.this, "Videos cannot be cached, streaming online.", Toast.LENGTH_LONG);
                                mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                mToast.show();
                                // update
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void permissionForeverDenied() {
                                // left unchecked
                                Toast mToast = Toast.makeText(PlaceDetails.this, "Videos cannot be cached, streaming online.", Toast.LENGTH_LONG);
                                mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                mToast.show();
                                // update
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // already granted
                        // update
                        video_permission = true;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // update
                    adapter.notifyDataSetChanged();
                }
            } else {
                // update
                adapter.notifyDataSetChanged();
            }

            // After any rebuild the counter shows the first page, for example "1" of "4".
            imageCount.setText(getString(R.string.gallery_count_concatenation, "1", String.valueOf(galleryFeedsList.size())));
        }
    }

    /*
     * ################################
     * check in user
     * ################################
     * */

    public void tryCheckInPlace() {
        // The check-in spinner was already started by the button handler. Offline, the button
        // stays hidden behind the alert, and its button dismisses and retries until a CheckInPlace
        // finishes and restores the button or label.
        if (MibeniaUtils.isNetworkAvailable(PlaceDetails.this)) {
            new CheckInPlace(this).execute();
        } else {
            if (!isFinishing()) {
                final MibeniaAlertView alert = new MibeniaAlertView(PlaceDetails.this);
                alert.showDialog(PlaceDetails.this, alertString("title"), alertString("content"), alertString("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        tryCheckInPlace();
                    }
                });
            }
        }
    }

    /**
     * Posts the user and place ids to the check-in endpoint and shows the result; like the other
     * tasks it holds the activity only weakly.
     */
    private static class CheckInPlace extends AsyncTask<String, String, String> {

        private WeakReference<PlaceDetails> activityReference;

        // only retain a weak reference to the activity
        CheckInPlace(PlaceDetails context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            PlaceDetails activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            JSONParser jsonParser = new JSONParser();

            String link;

            SharedPreferences prefs = activity.getSharedPreferences(API_DATA, MODE_PRIVATE);
            String apiUrl = prefs.getString("link", null);
            String apiKey = prefs.getString("key", null);
            String user_id = activity.getSharedPreferences("mainDelegate", MODE_PRIVATE).getString("user_id", null);

            // Same base-URL-plus-endpoint rule as the other requests, with the stored key in the
            // query string.
            link = apiUrl + "checkInPlace/?key=" + apiKey;
            HashMap<String, String> params2 = new HashMap<>();
            params2.put("user_id", user_id);
            params2.put("place_id", activity.placeID);

            return jsonParser.makeHttpRequest(link, "POST", params2);
        }

        @Override
        protected void onPostExecute(String file_url) {

            PlaceDetails activity = activityReference.get();
            if (activity == null) {
                return;
            }

            // The spinner stops first, so every outcome below ends with it hidden.
            activity.checkInPlaceProgress.stopAnimation();
            activity.checkInPlaceProgress.setVisibility(View.GONE);

            JSONObject jobj = null;
            if (file_url != null) {
                try {
                    Object json = new JSONTokener(file_url).nextValue();
                    if (json instanceof JSONObject) {
                        jobj = new JSONObject(file_url);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                // Only a JSON object with a saved key decides the outcome; an object without that
                // key leaves both the label and the button hidden.
                if (jobj != null) {
                    // run
                    try {
                        if (jobj.has("saved")) {
                            // saved true shows the checked-in label in place of the button; false
                            // puts the button back for another attempt.
                            if (jobj.getBoolean("saved")) {
                                // saved
                                activity.checkedLabel.setVisibility(View.VISIBLE);
                            } else {
                                // did NOT save
                                activity.checkPlaceButton.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException ex) {
                        // A saved value that getBoolean cannot read raises this exception and
                        // shows a retry alert, with the button still hidden.
                        ex.printStackTrace();
                        if (!activity.isFinishing()) {
                            final MibeniaAlertView alert = new MibeniaAlertView(activity);
                            alert.showDialog(activity, activity.alertString("title"), activity.alertString("content"), activity.alertString("button"));
                            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dialog.dismiss();
                                    activity.tryCheckInPlace();
                                }
                            });
                        }
                    }
                } else {
                    // did NOT save
                    activity.checkPlaceButton.setVisibility(View.VISIBLE);
                }
            } else {
                // did NOT save
                activity.checkPlaceButton.setVisibility(View.VISIBLE);
            }
        }
    }

    // process
    private static class ParseCustomWrapper extends AsyncTask<JSONObject, Void, CustomWrapper> {

        /**
         * Records the first JSON failure so onPostExecute can treat the whole load as failed, even
         * though a partial wrapper is returned.
         */
        private JSONException exception = null;
        private WeakReference<PlaceDetails> activityReference;

        // only retain a weak reference to the activity
        ParseCustomWrapper(PlaceDetails context) {
            activityReference = new WeakReference<>(context);
        }

        /**
         * Parses the place response in three steps: gallery items, agent cards, then the place
         * fields. Any JSONException stores the exception and returns at once, so later steps are
         * skipped.
         */
        @Override
        protected CustomWrapper doInBackground(JSONObject... params) {
            PlaceDetails activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            CustomWrapper customWrapper = new CustomWrapper();
            // process gallery
            try {
                // A gallery key holding anything other than an array makes getJSONArray throw and
                // the whole load fail.
                if (params[0].has("gallery")) {
                    JSONArray gArr = params[0].getJSONArray("gallery");
                    if (gArr.length() > 0) {
                        for (int i = 0; i < gArr.length(); i++) {

                            final JSONObject jsonObj = gArr.getJSONObject(i);
                            // Each item is built from a freshly obtained, empty Parcel that goes
                            // back to the pool straight away.
                            Parcel parcel = Parcel.obtain();
                            GalleryFeedItem galleryFeedItem = new GalleryFeedItem(parcel);
                            parcel.recycle();

                            // attempt to parse
                            if (jsonObj != null) {
                                // photo
                                if (jsonObj.has("photo_link")) {
                                    // Missing keys become empty strings, so the adapter never
                                    // receives null for these four fields.
                                    galleryFeedItem.setPhoto_link(jsonObj.getString("photo_link"));
                                } else {
                                    galleryFeedItem.setPhoto_link("");
                                }
                                // video
                                if (jsonObj.has("video_link")) {
                                    galleryFeedItem.setVideo_link(jsonObj.getString("video_link"));
                                } else {
                                    galleryFeedItem.setVideo_link("");
                                }
                                // title
                                if (jsonObj.has("title")) {
                                    galleryFeedItem.setTitle(jsonObj.getString("title"));
                                } else {
                                    galleryFeedItem.setTitle("");
                                }
                                // type
                                if (jsonObj.has("type")) {
                                    // The type string is what onItemClick and setupGallery compare
                                    // against "video".
                                    galleryFeedItem.setType(jsonObj.getString("type"));
                                } else {
                                    galleryFeedItem.setType("");
                                }
                                // resort_name source is shared with galleries
                                if (params[0].has("place_name")) {
                                    // Every item is labelled with the top-level place_name.
                                    galleryFeedItem.setResort_name(params[0].getString("place_name"));
                                } else {
                                    galleryFeedItem.setResort_name("");
                                }
                                // country_name source is shared with galleries
                                // (is empty for this)
                                galleryFeedItem.setCountry_name("");
                            }

                            // Parsed items are collected in the wrapper and appended to the
                            // activity's lists on the main thread in onPostExecute. The adapters
                            // learn of them only through notifyDataSetChanged in onPostExecute and
                            // setupGallery. Nothing clears the lists, so every run of this task
                            // appends to what is already there.
                            customWrapper.gallery.add(galleryFeedItem);
                        }
                    }
                }
            } catch (JSONException ex) {
                // A failure partway through keeps the items parsed so far in the wrapper, but
                // onPostExecute ignores them when exception is set.
                exception = ex;
                return customWrapper;
            }

            // process vendors
            try {
                // Each vendor becomes one agent card; fields of the wrong type are left unset
                // instead of failing the load.
                if (params[0].has("vendors")) {
                    JSONArray vendors = params[0].getJSONArray("vendors");
                    if (vendors.length() > 0) {
                        for (int i = 0; i < vendors.length(); i++) {

                            JSONObject jsonObj = vendors.getJSONObject(i);
                            RepFeedItem repFeedItem = new RepFeedItem();

                            // attempt to parse
                            if (jsonObj != null) {

                                // agent id
                                if (jsonObj.has("vendor_id")) {
                                    Object vendor_id = jsonObj.get("vendor_id");
                                    // The instanceof checks skip values of other types, such as
                                    // numbers or JSON null, without raising an exception.
                                    if (vendor_id instanceof String) {
                                        repFeedItem.setAgent_id((String) vendor_id);
                                    }
                                }
                                // vendor_name
                                if (jsonObj.has("vendor_name")) {
                                    Object vendor_name = jsonObj.get("vendor_name");
                                    if (vendor_name instanceof String) {
                                        repFeedItem.setAgent_name((String) vendor_name);
                                    }
                                }
                                // vendor_photo
                                if (jsonObj.has("vendor_photo")) {
                                    Object vendor_photo = jsonObj.get("vendor_photo");
                                    if (vendor_photo instanceof String) {
                                        repFeedItem.setAgent_photo((String) vendor_photo);
                                    }
                                }
                                // vendor_email
                                if (jsonObj.has("vendor_email")) {
                                    Object vendor_email = jsonObj.get("vendor_email");
                                    if (vendor_email instanceof String) {
                                        repFeedItem.setAgent_email((String) vendor_email);
                                    }
                                }
                                // vendor_phone
                                if (jsonObj.has("vendor_phone")) {
                                    Object vendor_phone = jsonObj.get("vendor_phone");
                                    if (vendor_phone instanceof String) {
                                        repFeedItem.setAgent_phone((String) vendor_phone);
                                    }
                                }
                                // vendor_facebook
                                if (jsonObj.has("vendor_facebook")) {
                                    Object vendor_facebook = jsonObj.get("vendor_facebook");
                                    if (vendor_facebook instanceof String) {
                                        repFeedItem.setAgent_facebook((String) vendor_facebook);
                                    }
                                }
                                // vendor_twitter
                                if (jsonObj.has("vendor_twitter")) {
                                    Object vendor_twitter = jsonObj.get("vendor_twitter");
                                    if (vendor_twitter instanceof String) {
                                        repFeedItem.setAgent_twitter((String) vendor_twitter);
                                    }
                                }
                                // vendor_instagram
                                if (jsonObj.has("vendor_instagram")) {
                                    Object vendor_instagram = jsonObj.get("vendor_instagram");
                                    if (vendor_instagram instanceof String) {
                                        repFeedItem.setAgent_instagram((String) vendor_instagram);
                                    }
                                }
                                // vendor_website
                                if (jsonObj.has("vendor_website")) {
                                    Object vendor_website = jsonObj.get("vendor_website");
                                    if (vendor_website instanceof String) {
                                        repFeedItem.setAgent_website((String) vendor_website);
                                    }
                                }
                                // vendor_availability
                                if (jsonObj.has("vendor_availability")) {
                                    Object vendor_availability = jsonObj.get("vendor_availability");
                                    if (vendor_availability instanceof String) {
                                        repFeedItem.setAgent_availability((String) vendor_availability);
                                    }
                                }

                                // agent_has_schedule
                                if (jsonObj.has("agent_has_schedule")) {
                                    Object has_schedule = jsonObj.get("agent_has_schedule");
                                    // A schedule is stored only when agent_has_schedule is a
                                    // Boolean true and agent_schedule is an array; otherwise the
                                    // card's schedule tap does nothing.
                                    if (has_schedule instanceof Boolean) {
                                        boolean has_schedule_bool = (boolean) has_schedule;
                                        if (has_schedule_bool) {
                                            if (jsonObj.has("agent_schedule")) {
                                                Object schedule = jsonObj.get("agent_schedule");
                                                if (schedule instanceof JSONArray) {
                                                    repFeedItem.setAgent_schedule((JSONArray) schedule);
                                                }
                                            }
                                        }
                                    }
                                }

                                // agent_has_spoken_languages
                                if (jsonObj.has("agent_has_spoken_languages")) {
                                    // Spoken languages follow the same rule: a Boolean true flag
                                    // plus an array, or the "more" tap is ignored.
                                    Object has_spoken_langs = jsonObj.get("agent_has_spoken_languages");
                                    if (has_spoken_langs instanceof Boolean) {
                                        boolean has_spoken_langs_bool = (boolean) has_spoken_langs;
                                        if (has_spoken_langs_bool) {
                                            if (jsonObj.has("agent_spoken_languages")) {
                                                Object spoken_langs = jsonObj.get("agent_spoken_languages");
                                                if (spoken_langs instanceof JSONArray) {
                                                    repFeedItem.setSpoken_languages((JSONArray) spoken_langs);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // The card is added even when none of its fields were set.
                            customWrapper.reps.add(repFeedItem);
                        }
                    }
                }
            } catch (JSONException ex) {
                exception = ex;
                return customWrapper;
            }

            // if exists
            try {
                // These getString calls throw when a key is absent, so a response missing any one
                // of them fails the whole load.
                customWrapper.placeName = params[0].getString("place_name");
                customWrapper.placeDesc = params[0].getString("place_description");
                if (params[0].has("place_time")) {
                    String place_time = params[0].getString("place_time");
                    // Android's getString turns a JSON null into the text "null", so both that and
                    // an empty string are treated as no opening hours and the card is hidden.
                    if (!place_time.equals("") && !place_time.equals("null")) {
                        customWrapper.placeTime = params[0].getString("place_time");
                    }
                }
                customWrapper.placeLocation = params[0].getString("place_location");
                customWrapper.placeLat = params[0].getString("place_lat");
                customWrapper.placeLng = params[0].getString("place_lng");
                customWrapper.vendorPhoto = params[0].getString("vendor_photo");
                customWrapper.vendorName = params[0].getString("vendor_name");
                customWrapper.vendorPhone = params[0].getString("vendor_phone");
                customWrapper.vendorEmail = params[0].getString("vendor_email");
                customWrapper.vendorFacebook = params[0].getString("vendor_facebook");
                customWrapper.vendorTwitter = params[0].getString("vendor_twitter");
                customWrapper.vendorInstagram = params[0].getString("vendor_instagram");
                customWrapper.vendorWebsite = params[0].getString("vendor_website");
                customWrapper.vendorAvailability = params[0].getString("vendor_availability");
                customWrapper.vendorID = params[0].getString("vendor_id");

                // place_thumb
                if (params[0].has("place_thumb")) {
                    // The thumbnail, rating, show_agents flag and map pin are optional and are
                    // only taken when they have the expected type.
                    Object thumb = params[0].get("place_thumb");
                    if (thumb instanceof String) {
                        customWrapper.placeThumb = (String) thumb;
                    }
                }

                // place_rating
                if (params[0].has("place_rating")) {
                    Object rating = params[0].get("place_rating");
                    if (rating instanceof String) {
                        customWrapper.placeRating = (String) rating;
                    }
                }

                // show_agents
                if (params[0].has("show_agents")) {
                    Object show_agents = params[0].get("show_agents");
                    if (show_agents instanceof Boolean) {
                        // When the key is missing the wrapper's default of true stays, so agents
                        // are shown.
                        customWrapper.show_agents = (boolean) show_agents;
                    }
                }

                // map_pin
                if (params[0].has("place_pin")) {
                    Object map_pin = params[0].get("place_pin");
                    if (map_pin instanceof String) {
                        customWrapper.map_pin = (String) map_pin;
                    }
                }

            } catch (JSONException ex) {
                exception = ex;
                return customWrapper;
            }
            // With no exception recorded the wrapper carries everything the UI needs.
            return customWrapper;
        }

        /**
         * Applies the parsed place to the screen on the main thread, or on failure shows an alert
         * whose button only dismisses it.
         */
        @Override
        protected void onPostExecute(final CustomWrapper customWrapper) {
            final PlaceDetails activity = activityReference.get();
            if (activity == null) {
                return;
            }

            if (exception == null) {
                // Appended, not replaced: the adapters already hold these same list objects and
                // are told about the change further down.
                activity.galleryFeedsList.addAll(customWrapper.gallery);
                activity.repFeedsList.addAll(customWrapper.reps);
                activity.navigationSubtitle.setText(customWrapper.placeName);
                // Stored so the review buttons can pass the name to AddReview and ReviewsSeeAll.
                activity.placeName = customWrapper.placeName;
                activity.imageCount.setText(activity.getString(R.string.gallery_count_concatenation, "1", String.valueOf(activity.galleryFeedsList.size())));
                activity.resortNameTV.setText(customWrapper.placeName);
                String aboutCardViewTitleString = Localize.translate(activity, "DetailPages", "PlaceDetails", "aboutPlaceLabel");
                if (aboutCardViewTitleString == null) {
                    aboutCardViewTitleString = "About %@";
                }
                // The translated string uses %@ as its placeholder, so it is switched to %s for
                // String.format; the default "About %@" with a place named "Lake View" gives
                // "About Lake View".
                aboutCardViewTitleString = aboutCardViewTitleString.replace("%@", "%s");
                activity.aboutCardViewTitle.setText(String.format(Locale.US, aboutCardViewTitleString, customWrapper.placeName));
                activity.aboutCardViewDesc.setText(customWrapper.placeDesc);
                if (customWrapper.placeTime != null) {
                    activity.openingSubtitle.setText(customWrapper.placeTime);
                } else {
                    // Both the title and the card are hidden when there are no hours.
                    activity.openingTitle.setVisibility(View.GONE);
                    activity.openingContainer.setVisibility(View.GONE);
                }
                activity.locationCardViewDesc.setText(customWrapper.placeLocation);

                // load maps
                activity.locationImage.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after layout and sizes the static map request to the full display
                        // in pixels: a 1080 x 1920 display asks for a 1080x1920 image at scale 2
                        // and zoom 18, with the place_pin icon as marker.
                        Display display = activity.getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        int width = size.x;
                        int height = size.y;
                        String imgUrl = "http://maps.google.com/maps/api/staticmap?markers=icon:" + customWrapper.map_pin + "|scale:2|" + customWrapper.placeLat + "," + customWrapper.placeLng + "&zoom=18&size=" + width + "x" + height + "&scale=2&key=YOUR_GOOGLE_MAPS_API_KEY";
                        Picasso.get()
                                .load(imgUrl)
                                .into(activity.locationImage);
                    }
                });
                // Tapping the map opens the full map screen with the coordinates, pin, texts,
                // thumbnail and rating of this place.
                activity.locationImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent mapIntent = new Intent(activity, MapView.class);
                        mapIntent.putExtra("lat", customWrapper.placeLat);
                        mapIntent.putExtra("lng", customWrapper.placeLng);
                        mapIntent.putExtra("pin", customWrapper.map_pin);
                        mapIntent.putExtra("subtitle", activity.navigationSubtitle.getText());
                        mapIntent.putExtra("name", customWrapper.placeName);
                        mapIntent.putExtra("description", customWrapper.placeDesc);
                        mapIntent.putExtra("hooh_model_name", "Place");
                        mapIntent.putExtra("has_video", false);
                        mapIntent.putExtra("business_thumb", customWrapper.placeThumb);
                        mapIntent.putExtra("rating", customWrapper.placeRating);
                        activity.startActivity(mapIntent);
                        activity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                    }
                });

                // scroll to the bottom when pressed
                activity.chatWithPlace.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The scroll target is the full height of the scroll view's child;
                        // ScrollView clamps scrollY to its maximum, so the animation stops at the
                        // bottom.
                        int bottom = activity.scrollView.getChildAt(0).getHeight();
                        // scroll until bottom
                        ObjectAnimator scrollAnimation = ObjectAnimator.ofInt(activity.scrollView, "scrollY", bottom);
                        // 500 ms, so the page visibly glides down to the contact section.
                        scrollAnimation.setDuration(500);
                        scrollAnimation.start();
                    }
                });

                // setup vendors
                if (customWrapper.show_agents) {

                    // determine if to hide swipe image
                    if (activity.repFeedsList.size() <= 1) {
                        // With one contact or none there is nothing to swipe to, so the side
                        // padding and the swipe hint are removed.
                        activity.repRecycler.setPadding(0, 0, 0, 0);
                        // With one contact or none there is nothing to swipe to, so the side
                        // padding and the hint are removed.
                        activity.swipe_image.setVisibility(View.INVISIBLE);
                    } else {

                        // Only an INVISIBLE hint is shown again; a hint set to GONE elsewhere
                        // stays GONE.
                        if (activity.swipe_image.getVisibility() == View.INVISIBLE) {
                            activity.swipe_image.setVisibility(View.VISIBLE);
                        }

                        // Two or more contacts show the swipe hint and start its looping
                        // animation.
                        activity.can_show_swipe = true;
                        // The flag must be set before the call, because startSwipeAnimation
                        // returns at once while it is false.
                        activity.startSwipeAnimation();
                    }

                    // update
                    activity.repAdapter.notifyDataSetChanged();

                } else {
                    // When agents are switched off, their title and container are hidden and the
                    // agent list is never notified.
                    activity.agentCardViewTitle.setVisibility(View.GONE);
                    activity.rep_container.setVisibility(View.GONE);
                }
                // update gallery
                activity.setupGallery();

                // Only a successful load makes the scroll view fully opaque.
                activity.scrollView.setAlpha(1);

            } else {
                if (!activity.isFinishing()) {
                    final MibeniaAlertView alert = new MibeniaAlertView(activity);
                    // A fixed English message is used here instead of the localized content text.
                    alert.showDialog(activity, activity.alertString("title"), "Unable to open place details!", activity.alertString("button"));
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // reset and dismiss
                            exception = null;
                            alert.dialog.dismiss();
                        }
                    });
                }
            }
        }
    }

    /**
     * Plain holder carrying the parsed place from the background thread to onPostExecute. Every
     * string starts null, and onPostExecute reads only the fields it puts on screen or passes to
     * MapView.
     */
    private static class CustomWrapper {
        String placeName = null;
        String placeThumb = null;
        String placeRating = null;
        String placeDesc = null;
        String placeTime = null;
        String placeLocation = null;
        String placeLat = null;
        String placeLng = null;
        String vendorPhoto = null;
        String vendorName = null;
        String vendorPhone = null;
        String vendorEmail = null;
        String vendorFacebook = null;
        String vendorTwitter = null;
        String vendorInstagram = null;
        String vendorWebsite = null;
        String vendorAvailability = null;
        String vendorID = null;

        /**
         * Defaults to true, so a response without show_agents still shows the agent section.
         */
        boolean show_agents = true;
        String map_pin = null;
        /**
         * Filled in doInBackground and appended to the activity's own lists on the main thread, so
         * the adapters' lists are only touched from the main thread.
         */
        List<GalleryFeedItem> gallery = new ArrayList<>();
        List<RepFeedItem> reps = new ArrayList<>();
    }

    /*
     * ################################
     * logout
     * ################################
     * */

    public void tryLogout() {

        // Builds a localized yes/no confirmation; Yes starts the Logout request and No only closes
        // the dialog.
        String menuString = Localize.translate(PlaceDetails.this, "Menu", "HOOHMenu2", "menu_cell_logout");
        if (menuString == null) {
            menuString = "Logout";
        }
        String menuString2 = Localize.translate(PlaceDetails.this, "Menu", "HOOHMenu2", "menu_cell_logout_question");
        if (menuString2 == null) {
            menuString2 = "Are you sure?";
        }
        String yesString = Localize.translate(PlaceDetails.this, "alert", "alert_button_yes", null);
        if (yesString == null) {
            yesString = "Yes";
        }
        String noString = Localize.translate(PlaceDetails.this, "alert", "alert_button_no", null);
        if (noString == null) {
            noString = "No";
        }
        AlertDialog alertDialog = new AlertDialog.Builder(PlaceDetails.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setIcon(null)
                .setTitle(menuString)
                .setMessage(menuString2)
                .setPositiveButton(yesString, new DialogInterface.OnClickListener() {
                    // The HUD shows before the network check; offline, it is hidden and the
                    // confirmation appears again.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Action for 'Yes' Button
                        showHUD();
                        if (MibeniaUtils.isNetworkAvailable(PlaceDetails.this)) {
                            // The logout result comes back through Logout.onPostExecute, which
                            // hides the HUD.
                            new Logout(PlaceDetails.this).execute();
                        } else {
                            hideHUD();
                            tryLogout();
                        }
                    }
                })
                .setNegativeButton(noString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Action for 'NO' Button
                    }
                }).show();
        // getButton returns the buttons only once show() has created them, so the colours are
        // applied after show.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(secondary_color);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(secondary_color);
    }

    /**
     * Tells the server this device is logging out and then clears the local session. Any non-empty
     * response counts as success; an empty or null one reopens the confirmation.
     */
    private static class Logout extends AsyncTask<String, String, String> {

        private WeakReference<PlaceDetails> activityReference;

        // only retain a weak reference to the activity
        Logout(PlaceDetails context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            PlaceDetails activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            JSONParser jsonParser = new JSONParser();
            String link;
            SharedPreferences prefs = activity.getSharedPreferences(API_DATA, MODE_PRIVATE);
            String apiUrl = prefs.getString("link", null);
            String apiKey = prefs.getString("key", null);

            // process
            link = apiUrl + "logout/?key=" + apiKey;

            // get the users id
            String user_id = activity.getSharedPreferences("mainDelegate", MODE_PRIVATE).getString("user_id", null);
            HashMap<String, String> params2 = new HashMap<>();
            params2.put("user_id", user_id);
            // The device token is sent as udid so the server can tie the logout to this device.
            params2.put("udid", SharedPrefManager.getInstance(activity).getDeviceToken());
            return jsonParser.makeHttpRequest(link, "POST", params2);
        }

        @Override
        protected void onPostExecute(String file_url) {

            final PlaceDetails activity = activityReference.get();
            if (activity == null) {
                return;
            }

            // The HUD from the confirmation is hidden before either outcome.
            activity.hideHUD();
            if (file_url != null && file_url.length() > 0) {

                // The session is cleared only after the drawer closes, so the close animation
                // finishes before the screen changes.
                activity.mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                    @Override
                    public void onDrawerClosed(View drawerView) {
                        // Triggered once the drawer closes
                        super.onDrawerClosed(drawerView);

                        // Unregister the listener
                        activity.mDrawerLayout.removeDrawerListener(this);

                        // logout from facebook
                        LoginManager.getInstance().logOut();

                        // logout from google
                        GoogleSignInClient mGoogleSignInClient = ((HOOHSingleton) activity.getApplicationContext()).getGoogleClient();
                        // The Google client may be absent, for example for a user who did not sign
                        // in that way.
                        if (mGoogleSignInClient != null) {
                            mGoogleSignInClient.signOut();
                        }

                        // clear preferences
                        SharedPreferences customPreferences = activity.getSharedPreferences("mainDelegate", MODE_PRIVATE);
                        // Only the mainDelegate preferences are cleared; the API and colors files
                        // keep their values for the next login.
                        customPreferences.edit().clear().apply();

                        // clear data and start again
                        Intent intent = new Intent(activity, LoginScreen.class);
                        // CLEAR_TOP removes the activities above an existing login screen, and
                        // finish() closes this one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.finish();
                        activity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                    }
                });
                // Opening the drawer when it is closed means the listener waits for the next close
                // before logging out.
                if (activity.mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                    activity.mDrawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    activity.mDrawerLayout.openDrawer(GravityCompat.START);
                }

            } else {
                // error occurred
                activity.tryLogout();
            }
        }
    }

    /*
     * ################################
     * review section
     * ################################
     * */
    public void tryGetReviews() {
        // The spinner starts before the network check; offline it stops again and neither
        // container is shown.
        reviews_spinner.startAnimation();
        reviews_spinner.setVisibility(View.VISIBLE);
        if (MibeniaUtils.isNetworkAvailable(PlaceDetails.this)) {
            new GetReviews(this).execute();
        } else {
            reviews_spinner.stopAnimation();
            reviews_spinner.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the first page of up to three reviews for this place; only a JSON object response
     * goes on to parsing.
     */
    private static class GetReviews extends AsyncTask<String, String, String> {

        private WeakReference<PlaceDetails> activityReference;

        // only retain a weak reference to the activity
        GetReviews(PlaceDetails context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            PlaceDetails activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            JSONParser jsonParser = new JSONParser();
            String link;
            SharedPreferences prefs = activity.getSharedPreferences(API_DATA, MODE_PRIVATE);
            String apiUrl = prefs.getString("link", null);
            String apiKey = prefs.getString("key", null);
            link = apiUrl + "getPlaceReviews/?key=" + apiKey;
            HashMap<String, String> params2 = new HashMap<>();
            // A limit of 3 on page 1 keeps this a preview; the full list is on ReviewsSeeAll.
            params2.put("limit", "3");
            params2.put("page", "1");
            params2.put("place_id", activity.placeID);
            return jsonParser.makeHttpRequest(link, "POST", params2);
        }

        @Override
        protected void onPostExecute(String file_url) {

            PlaceDetails activity = activityReference.get();
            if (activity == null) {
                return;
            }

            JSONObject jobj = null;
            if (file_url != null) {
                try {
                    // nextValue rejects arrays and bare values before the text is parsed again as
                    // an object.
                    Object json = new JSONTokener(file_url).nextValue();
                    if (json instanceof JSONObject) {
                        jobj = new JSONObject(file_url);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            if (jobj != null) {
                activity.didFinishLoadingReviews(jobj);
            }
        }
    }

    /**
     * Hands a non-null response to a background parse task.
     */
    public void didFinishLoadingReviews(JSONObject jsonObject) {
        if (jsonObject != null) {
            new ParseReviewsObject(this).execute(jsonObject);
        }
    }

    /**
     * Turns the reviews response into ReviewsFeedItems and decides between the list, the server's
     * error text and the empty placeholder.
     */
    private static class ParseReviewsObject extends AsyncTask<JSONObject, Void, List<ReviewsFeedItem>> {

        private JSONException exception = null;
        /**
         * Starts as "0" so the see-all label has a value even if count is never read.
         */
        private String reviews_count = "0";
        /**
         * Set only when the server sends an error key; its text then replaces the empty-state
         * message.
         */
        private String error = null;

        private WeakReference<PlaceDetails> activityReference;

        // only retain a weak reference to the activity
        ParseReviewsObject(PlaceDetails context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected List<ReviewsFeedItem> doInBackground(JSONObject... params) {

            List<ReviewsFeedItem> feedsData = new ArrayList<>();

            // An error key ends parsing at once with an empty list, which onPostExecute shows as
            // the error text.
            if (params[0].has("error")) {
                try {
                    error = params[0].getString("error");
                } catch (JSONException ex) {
                    exception = ex;
                }
                return feedsData;
            }

            try {

                // A missing count throws and skips the reviews array entirely.
                reviews_count = params[0].getString("count");

                JSONArray reviews = null;
                if (params[0] != null) {
                    reviews = params[0].getJSONArray("reviews");
                }
                if (reviews != null) {

                    for (int i = 0; i < reviews.length(); i++) {

                        final JSONObject jsonObj = reviews.getJSONObject(i);
                        Parcel parcel = Parcel.obtain();
                        ReviewsFeedItem item = new ReviewsFeedItem(parcel);
                        parcel.recycle();
                        // Each review needs all ten keys; a missing one stops the loop, keeps the
                        // reviews before it and records the exception.
                        item.setPlace_id(jsonObj.getString("place_id"));
                        item.setPlace_name(jsonObj.getString("place_name"));
                        item.setPlace_thumb(jsonObj.getString("place_thumb"));
                        item.setPlace_photo(jsonObj.getString("place_photo"));
                        item.setRating_value(jsonObj.getString("rating_value"));
                        item.setRating_text(jsonObj.getString("rating_text"));
                        item.setRating_date(jsonObj.getString("rating_date"));
                        item.setUser_id(jsonObj.getString("user_id"));
                        item.setUser_name(jsonObj.getString("user_name"));
                        item.setUser_photo(jsonObj.getString("user_photo"));

                        feedsData.add(item);
                    }
                }

            } catch (JSONException ex) {
                // With an exception set, onPostExecute shows the placeholder even if some reviews
                // were parsed.
                exception = ex;
            }
            return feedsData;
        }

        @Override
        protected void onPostExecute(final List<ReviewsFeedItem> feedsData) {

            PlaceDetails activity = activityReference.get();
            if (activity == null) {
                return;
            }

            // The spinner stops before either outcome is shown.
            activity.reviews_spinner.stopAnimation();
            activity.reviews_spinner.setVisibility(View.GONE);

            // The list is shown only with no exception and at least one review; a count of "0"
            // with an empty array shows the placeholder without a toast.
            if (exception == null && feedsData != null && feedsData.size() > 0) {

                String seeAllReviewsLabel = Localize.translate(activity, "DetailPages", "PlaceDetails", "reviewsSeeAllButton");
                if (seeAllReviewsLabel == null) {
                    seeAllReviewsLabel = activity.getString(R.string.reviews_see_all_button);
                }
                seeAllReviewsLabel = seeAllReviewsLabel.replace("%d", "%s");
                // The server's count string fills the %s, so "All %s" with count "12" becomes "All
                // 12".
                activity.reviews_see_all_button.setText(String.format(Locale.US, seeAllReviewsLabel, reviews_count));

                RecyclerView reviewsRecycler = (RecyclerView) activity.findViewById(R.id.recycler_reviews);
                // Nested scrolling is off so the list scrolls with the outer ScrollView instead of
                // on its own.
                reviewsRecycler.setNestedScrollingEnabled(false);
                reviewsRecycler.setLayoutManager(new LinearLayoutManager(activity));
                // Every load builds a new adapter, so a reload replaces the previous reviews
                // instead of adding to them.
                final ReviewsAdapter reviewsAdapter = new ReviewsAdapter(activity, feedsData);
                reviewsRecycler.setAdapter(reviewsAdapter);
                reviewsAdapter.notifyDataSetChanged();
                reviewsAdapter.setOnItemClickListener(new ReviewsOnItemClickListener() {
                    @Override
                    public void onItemClick(ReviewsFeedItem item, View view, int position) {
                    }
                });

                activity.reviews_yes_container.setVisibility(View.VISIBLE);

            } else {
                // display placeholder
                if (error != null) {
                    // The server's own error text replaces the default empty message.
                    activity.reviews_no_container.setVisibility(View.VISIBLE);
                    // set the error string
                    activity.reviews_no_container_title.setText(error);
                } else {

                    activity.reviews_no_container.setVisibility(View.VISIBLE);

                    // toast the error message if its there for debugging
                    if (exception != null) {
                        // A parse failure is also shown as a toast with the exception's message.
                        Toast mToast = Toast.makeText(activity, exception.getLocalizedMessage(), Toast.LENGTH_LONG);
                        mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        mToast.show();
                    }
                }
            }
        }
    }

    /**
     * Hides both containers first so stale content is not shown while the spinner runs again.
     */
    public void reloadReviews() {
        reviews_yes_container.setVisibility(View.GONE);
        reviews_no_container.setVisibility(View.GONE);
        tryGetReviews();
    }

    /*
     * ################################
     * travelers section
     * ################################
     * */

    public void tryGetTravelersPhotos() {
        // The spinner starts before the network check; offline it stops and neither container is
        // shown.
        travelers_spinner.startAnimation();
        travelers_spinner.setVisibility(View.VISIBLE);
        if (MibeniaUtils.isNetworkAvailable(PlaceDetails.this)) {
            new GetTravelersPhotos(this).execute();
        } else {
            travelers_spinner.stopAnimation();
            travelers_spinner.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches up to six traveller photos of this place; unlike GetReviews, a response that is not
     * a JSON object stops the spinner and shows the placeholder.
     */
    private static class GetTravelersPhotos extends AsyncTask<String, String, String> {

        private WeakReference<PlaceDetails> activityReference;

        // only retain a weak reference to the activity
        GetTravelersPhotos(PlaceDetails context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            PlaceDetails activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            JSONParser jsonParser = new JSONParser();
            String link;
            SharedPreferences prefs = activity.getSharedPreferences(API_DATA, MODE_PRIVATE);
            String apiUrl = prefs.getString("link", null);
            String apiKey = prefs.getString("key", null);
            String user_id = activity.getSharedPreferences("mainDelegate", MODE_PRIVATE).getString("user_id", null);
            link = apiUrl + "getTravelersPhotos/?key=" + apiKey;
            HashMap<String, String> params2 = new HashMap<>();
            params2.put("user_id", user_id);
            // Six photos fill two rows of the three-column grid used below.
            params2.put("limit", "6");
            params2.put("page", "1");
            // object_id and object_type identify this place as the photos' owner.
            params2.put("object_id", activity.placeID);
            params2.put("object_type", "place");
            return jsonParser.makeHttpRequest(link, "POST", params2);
        }

        @Override
        protected void onPostExecute(String file_url) {

            PlaceDetails activity = activityReference.get();
            if (activity == null) {
                return;
            }

            JSONObject jobj = null;
            if (file_url != null) {
                try {
                    Object json = new JSONTokener(file_url).nextValue();
                    if (json instanceof JSONObject) {
                        jobj = new JSONObject(file_url);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            if (jobj != null) {
                activity.didFinishLoadingTravelerPhotos(jobj);
            } else {
                // Without a parsable object the section falls back to its placeholder with the
                // default message.
                activity.travelers_spinner.stopAnimation();
                activity.travelers_spinner.setVisibility(View.GONE);
                activity.travelers_no_container.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hands a non-null response to a background parse task.
     */
    public void didFinishLoadingTravelerPhotos(JSONObject jsonObject) {
        if (jsonObject != null) {
            new ParseTravelersPhotosObject(this).execute(jsonObject);
        }
    }

    /**
     * Turns the photos response into TravelersPhotosFeedItems and chooses between the grid, the
     * server's error text and the placeholder.
     */
    private static class ParseTravelersPhotosObject extends AsyncTask<JSONObject, Void, List<TravelersPhotosFeedItem>> {

        private JSONException exception = null;
        /**
         * Starts as "0" so the see-all label can always be formatted.
         */
        private String photos_count = "0";
        private String error = null;

        private WeakReference<PlaceDetails> activityReference;

        // only retain a weak reference to the activity
        ParseTravelersPhotosObject(PlaceDetails context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected List<TravelersPhotosFeedItem> doInBackground(JSONObject... params) {

            List<TravelersPhotosFeedItem> feedsData = new ArrayList<>();

            // An error key returns an empty list at once, and onPostExecute shows that error text.
            if (params[0].has("error")) {
                try {
                    error = params[0].getString("error");
                } catch (JSONException ex) {
                    exception = ex;
                }
                return feedsData;
            }

            try {

                // A missing count throws before the photos array is read.
                photos_count = params[0].getString("count");

                JSONArray photos = null;
                if (params[0] != null) {
                    photos = params[0].getJSONArray("photos");
                }
                if (photos != null) {

                    for (int i = 0; i < photos.length(); i++) {

                        final JSONObject jsonObj = photos.getJSONObject(i);
                        Parcel parcel = Parcel.obtain();
                        TravelersPhotosFeedItem item = new TravelersPhotosFeedItem(parcel);
                        parcel.recycle();
                        item.setPhoto_id(jsonObj.getString("photo_id"));
                        item.setAlbum_id(jsonObj.getString("album_id"));
                        item.setUser_id(jsonObj.getString("user_id"));
                        item.setUser_name(jsonObj.getString("user_name"));
                        item.setUser_photo(jsonObj.getString("user_photo"));
                        item.setPhoto_url(jsonObj.getString("photo_url"));
                        item.setThumb_url(jsonObj.getString("thumb_url"));
                        item.setLikes(jsonObj.getString("likes"));
                        // user_liked and user_reported are read as ints, so string or missing
                        // values throw and stop the loop.
                        item.setUser_liked(jsonObj.getInt("user_liked"));
                        item.setUser_reported(jsonObj.getInt("user_reported"));

                        feedsData.add(item);
                    }
                }

            } catch (JSONException ex) {
                exception = ex;
            }
            return feedsData;
        }

        @Override
        protected void onPostExecute(final List<TravelersPhotosFeedItem> feedsData) {

            PlaceDetails activity = activityReference.get();
            if (activity == null) {
                return;
            }

            activity.travelers_spinner.stopAnimation();
            activity.travelers_spinner.setVisibility(View.GONE);

            // The grid is shown only with no exception and at least one photo.
            if (exception == null && feedsData != null && feedsData.size() > 0) {

                String seeAllTravelersLabel = Localize.translate(activity, "DetailPages", "PlaceDetails", "travelersSeeAllButton");
                if (seeAllTravelersLabel == null) {
                    seeAllTravelersLabel = activity.getString(R.string.travelers_see_all_button);
                }
                seeAllTravelersLabel = seeAllTravelersLabel.replace("%d", "%s");
                // The count string fills the see-all label's %s placeholder.
                activity.travelers_see_all_button.setText(String.format(Locale.US, seeAllTravelersLabel, photos_count));

                RecyclerView travelersRecycler = (RecyclerView) activity.findViewById(R.id.recycler_travelers);
                // The grid layout and spacing are set once, as described at travelers_first_init;
                // later loads only swap the adapter.
                if (!activity.travelers_first_init) {
                    activity.travelers_first_init = true;
                    travelersRecycler.setNestedScrollingEnabled(false);
                    // Three columns, so the six-photo preview takes two rows.
                    travelersRecycler.setLayoutManager(new GridLayoutManager(activity, 3));
                    travelersRecycler.addItemDecoration(new TravelersPhotosSpacing(10));
                }
                // A new adapter per load replaces the previous grid contents.
                final TravelersPhotosAdapter travelersAdapter = new TravelersPhotosAdapter(activity, feedsData);
                travelersRecycler.setAdapter(travelersAdapter);
                travelersAdapter.notifyDataSetChanged();
                travelersAdapter.setOnItemClickListener(new TravelersPhotosOnItemClickListener() {
                    @Override
                    public void onItemClick(TravelersPhotosFeedItem item, View view, int position) {
                        // Any photo in the preview opens the full list instead of a single photo.
                        activity.showAllTravelersPhotos();
                    }
                });

                activity.travelers_yes_container.setVisibility(View.VISIBLE);

            } else {
                // display placeholder
                if (error != null) {
                    // The server's error text replaces the default empty message.
                    activity.travelers_no_container.setVisibility(View.VISIBLE);
                    // set the error string
                    activity.travelers_no_container_title.setText(error);
                } else {

                    activity.travelers_no_container.setVisibility(View.VISIBLE);

                    // toast the error message if its there for debugging
                    if (exception != null) {
                        Toast mToast = Toast.makeText(activity, exception.getLocalizedMessage(), Toast.LENGTH_LONG);
                        mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        mToast.show();
                    }
                }
            }
        }
    }

    /**
     * Hides both containers first so old content does not show while the spinner runs again.
     */
    public void reloadTravelerPhotos() {
        travelers_yes_container.setVisibility(View.GONE);
        travelers_no_container.setVisibility(View.GONE);
        tryGetTravelersPhotos();
    }

    /*
     * ################################
     * on resume
     * ################################
     * */

    // update badges
    @Override
    public void onResume() {
        // Each resume reloads the menu avatar through invalidateOptionsMenu and starts a BadgeTask
        // whose result arrives in onBadgeTaskComplete; this also runs right after onCreate on
        // first start.
        super.onResume();

        // rebuild menu
        invalidateOptionsMenu();

        // update badges
        new BadgeTask(this).execute();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /*
     * ################################
     * color, alert and data
     * ################################
     * */

    private void createPrimaryColor() {
        // Channels default to 0, so missing preferences give opaque black; with r 0, g 120 and b
        // 200 the result is 0xFF0078C8.
        SharedPreferences fwl_colors = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        int primary_r = fwl_colors.getInt("primary_r", 0);
        int primary_g = fwl_colors.getInt("primary_g", 0);
        int primary_b = fwl_colors.getInt("primary_b", 0);
        // Alpha is fixed at 255 so the colour is always fully opaque.
        primary_color = Color.argb(255, primary_r, primary_g, primary_b);
    }

    /**
     * Same construction for the secondary colour from the secondary_r/g/b keys.
     */
    private void createSecondaryColor() {
        SharedPreferences fwl_colors = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        int secondary_r = fwl_colors.getInt("secondary_r", 0);
        int secondary_g = fwl_colors.getInt("secondary_g", 0);
        int secondary_b = fwl_colors.getInt("secondary_b", 0);
        secondary_color = Color.argb(255, secondary_r, secondary_g, secondary_b);
    }

    /**
     * Returns one of three alert texts: the title for "title", the content for "content" and the
     * button label for anything else. All three are translated on every call, each with an English
     * fallback.
     */
    private String alertString(String type) {
        String alertString = Localize.translate(PlaceDetails.this, "alert", "alert_title", null);
        if (alertString == null) {
            alertString = "ERROR";
        }
        String alertString2 = Localize.translate(PlaceDetails.this, "alert", "alert_content", null);
        if (alertString2 == null) {
            alertString2 = "Check your internet connection";
        }
        String alertButton = Localize.translate(PlaceDetails.this, "alert", "alert_button_ok", null);
        if (alertButton == null) {
            alertButton = "Ok";
        }
        // Any type other than "title" or "content" returns the button text.
        if (type.equals("title")) {
            return alertString;
        } else if (type.equals("content")) {
            return alertString2;
        } else {
            return alertButton;
        }
    }

    /**
     * Built in onCreate on repFeedsList and notified after ParseCustomWrapper appends agents.
     */
    private RepAdapter repAdapter;
    /**
     * Bound in onCreate; its padding is cleared when there is at most one agent.
     */
    private RecyclerView repRecycler;
    /**
     * Shared by reference with repAdapter, appended only in ParseCustomWrapper.onPostExecute on
     * the main thread, and read by the scroll listener to walk card positions.
     */
    private List<RepFeedItem> repFeedsList = new ArrayList<>();
}
