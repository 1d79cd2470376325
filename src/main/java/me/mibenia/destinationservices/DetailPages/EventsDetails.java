/*
 * Shows one event's detail page. onCreate styles the views with two brand colors read from
 * preferences and wires the gallery, vendor-contact and drawer listeners. It then starts GetEvent,
 * whose JSON response ParseCustomWrapper turns into a CustomWrapper on a background thread; its
 * onPostExecute fills the cards, appends to the shared gallery and vendor lists and calls
 * setupGallery. A second chain, GetTravelersPhotos then ParseTravelersPhotosObject, fills a
 * three-column grid of travelers' photos and runs again when the upload or see-all screens return
 * RESULT_OK. Every background task holds the activity through a WeakReference and stops once it is
 * gone, and the drawer opens other screens only after it has closed, through one-shot drawer
 * listeners.
 */
package me.mibenia.destinationservices.DetailPages;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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
import android.view.MenuInflater;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.drawerlayout.widget.DrawerLayout.SimpleDrawerListener;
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
 * Activity for a single event. It extends the permission-helper activity so setupGallery can call
 * isPermissionsGranted and askCompactPermissions. It implements BadgeTaskCompleted so onResume can
 * hand itself to BadgeTask as the listener for menu badge counts. The event and resort ids arrive
 * as intent extras and are read by the background requests, so the launching screen has to pass
 * them for the page to load anything.
 */
@SuppressWarnings("deprecation")
public class EventsDetails extends ActivityManagePermission implements BadgeTaskCompleted {
    /**
     * Name of the preferences file holding the API base link under "link" and the key under "key".
     * Each request task builds its URL as link plus endpoint plus "?key=" plus key, so both values
     * must be stored before this page opens.
     */
    private static final String API_DATA = "API";
    /**
     * Preferences file holding the brand color channels primary_r/g/b and secondary_r/g/b, read
     * only by createPrimaryColor and createSecondaryColor.
     */
    private static final String FWL_COLORS = "colors";
    /**
     * Equals Context.MODE_PRIVATE, which is 0. The static task classes use it when opening
     * preferences, including the one that clears mainDelegate on logout.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;
    private TextView navigationSubtitle;
    private Toolbar toolbar;
    private Typeface SLEEKL;
    /**
     * Scroll container for the whole page. chatWithPlace animates its scrollY to the height of its
     * first child to jump to the end, and its alpha is set to 1 only after the event has been
     * parsed successfully.
     */
    private ScrollViewListener scrollView;
    private TextView resortNameTV;
    private RecyclerView galleryRecyclerView;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView imageCount;
    /**
     * Set when a finger drag starts on the gallery and cleared when the gallery comes to rest. A
     * drag followed by a fling goes dragging, settling, idle, and the counter label is rewritten
     * once, at idle.
     */
    private boolean hasStarted;
    private TextView aboutCardViewTitle;
    private TextView aboutCardViewSubtitle;
    private MibeniaReadMore aboutCardViewDesc;
    private Button chatWithPlace;
    private TextView whenTitle;
    private TextView whenSubtitle;
    /**
     * Backing list for the gallery adapter, which receives it in onCreate. ParseCustomWrapper
     * appends to it on the main thread, and it is sent whole to the full-screen gallery. The arrow
     * buttons, the counter label and the adapter all index into this one list.
     */
    private List<GalleryFeedItem> galleryFeedsList = new ArrayList<>();
    private String eventID;
    private String resortID;
    /**
     * Opaque colors built at the start of onCreate. Until createPrimaryColor and
     * createSecondaryColor run they are 0, so every tint and the status bar color must come after
     * those two calls.
     */
    private int primary_color;
    private int secondary_color;
    /**
     * Gallery adapter. Its public player field is the video player that the click handlers and
     * onActivityResult drive; it can be null, and every use checks for that first.
     */
    private VideoGalleryAdapter adapter;
    private MibeniaHUD hud;
    private ImageView placeImage;
    private TextView placeTitle;
    private TextView placeSubtitle;
    private TextView placeLocation;
    private TextView placeDesc;
    private ImageView locationImage;
    /**
     * Passed to the gallery adapter when it is built in onCreate, before any permission check.
     * setupGallery sets it to true once both storage permissions are confirmed.
     */
    private boolean video_permission = false;
    private Button buyNowButton;
    private TextView entranceTitle;
    private CardView entranceContainer;
    private TextView entranceTextView;
    private TextView whenTextView;
    private TextView whereTextView;
    private CardView whereContainer;
    private TextView locationTextView;
    private Button resort_map_button;
    private TextView agentCardViewTitle;
    private RecyclerView repRecycler;
    private RepAdapter repAdapter;
    /**
     * List shared with repAdapter. ParseCustomWrapper appends vendors to it, and the vendor scroll
     * listener walks its size to restyle the rows that are bound.
     */
    private List<RepFeedItem> repFeedsList = new ArrayList<>();
    private TextView travelers_no_container_title;
    private ImageView swipe_image;
    private RelativeLayout rep_container;
    private Button travelers_see_all_button;
    private CircularProgressView travelers_spinner;
    private RelativeLayout travelers_no_container;
    private RelativeLayout travelers_yes_container;
    /**
     * Drawer menu adapter. It is null until addDrawerItems runs, and onBadgeTaskComplete checks
     * for that before writing badge strings into its notifications array.
     */
    private DrawerMenuAdapter adapter2;
    private CircularProgressView attendEventProgress;
    private Button attendEventButton;
    private TextView attendedLabel;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    /**
     * Read from a boolean resource in onCreate. It decides the orientation lock, whether
     * setupTabletDrawer does anything, and whether drawer row 0 is resized to the action bar
     * height.
     */
    public boolean isTablet = false;
    /**
     * True while the swipe hint loop may continue. It is set only when there are two or more
     * vendors and cleared on the first scroll state change of the vendor list; startSwipeAnimation
     * checks it at each restart and stops there.
     */
    private boolean can_show_swipe;
    /**
     * Guards the one-time setup of the travelers grid's layout manager and spacing decoration.
     * Reloads run the parse task again, and each addItemDecoration call would add one more spacing
     * decoration on top of the last.
     */
    private boolean travelers_first_init = false;
    /**
     * Strong reference to the avatar target, since the image loader only holds it weakly.
     */
    private Target avatarTarget;


    /**
     * Builds the page in a fixed order: colors first, because the status bar and every tint read
     * them; then extras, views and listeners; then the event and travelers requests; and last the
     * drawer. onPostExecute of each request runs on the main thread, which is still busy with
     * onCreate, so results are applied only after this method has returned and all fields are
     * bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events_details);
        createPrimaryColor();
        createSecondaryColor();
        //STATUS AND NAVIGATION BAR COLORS
        Window window = getWindow();
        // Drawing the system bar backgrounds with the translucent-status flag cleared is what lets
        // setStatusBarColor take effect. The status bar takes the primary color and the navigation
        // bar a fixed color resource.
        if (window != null){
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.backgroundColorPrim));
        }
        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Phones are locked to portrait, except on API 26, where the orientation is left
        // unspecified. Tablets get no requested orientation here, so they rotate and rely on the
        // drawer layouts in setupTabletDrawer and onConfigurationChanged.
        if (!isTablet) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        Bundle extras = getIntent().getExtras();
        // Without extras both ids stay null and are put into the event, attend and travelers
        // request parameters as null.
        if(extras != null)
        {
            eventID = extras.getString("event_id");
            resortID = extras.getString("resort_id");
        }
        // SLEEKL is kept in a field because initTravelersPhotos and showTravelersActionView use it
        // after onCreate; SLEEKB is only needed inside this method.
        SLEEKL = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
        Typeface SLEEKB = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar's own title is hidden so the custom title and subtitle views inside the
        // toolbar show instead. The up button is handled in onOptionsItemSelected as finish with a
        // slide-out.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationIcon(R.drawable.gobackicon);
        toolbar.setBackgroundColor(primary_color);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setTypeface(SLEEKL);
        toolbar_title.setTextSize(16);
        // Holds the event name once parsed. The buy-tickets browser and the map screen read it
        // back as their subtitle, so before parsing they would get the layout's text.
        navigationSubtitle = toolbar.findViewById(R.id.toolbar_subtitle);
        navigationSubtitle.setTypeface(SLEEKB);
        navigationSubtitle.setAlpha(0.6f);
        navigationSubtitle.setTextSize(12);
        scrollView = findViewById(R.id.main_scroll_container);
        resortNameTV = findViewById(R.id.resortName);
        resortNameTV.setTypeface(SLEEKB);
        resortNameTV.setTextSize(15);
        leftButton = findViewById(R.id.galleryLeft);
        rightButton = findViewById(R.id.galleryRight);
        imageCount = findViewById(R.id.imageCount);
        imageCount.setTypeface(SLEEKL);
        imageCount.setTextSize(13);
        aboutCardViewTitle = findViewById(R.id.aboutCardViewTitle);
        aboutCardViewSubtitle = findViewById(R.id.subtitle);
        aboutCardViewDesc = findViewById(R.id.aboutCardViewDesc);
        aboutCardViewTitle.setTypeface(SLEEKL);
        aboutCardViewSubtitle.setTypeface(SLEEKB);
        aboutCardViewDesc.setTypeface(SLEEKL);
        aboutCardViewTitle.setTextSize(18);
        aboutCardViewSubtitle.setTextSize(13);
        aboutCardViewSubtitle.setTextColor(secondary_color);
        aboutCardViewDesc.setTextSize(13);
        attendEventButton = findViewById(R.id.attendEventButton);
        attendedLabel = findViewById(R.id.attendedLabel);
        attendEventProgress = findViewById(R.id.attendEventProgress);
        attendEventProgress.setColor(secondary_color);
        // Tapping attend goes through tryAttendEvent, which hides the button and shows the
        // spinner. AttendEvent's result then decides whether the attended label or the button
        // comes back.
        attendEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryAttendEvent();
            }
        });
        attendEventButton.setTypeface(SLEEKL);
        attendEventButton.setTextSize(14);
        if(attendEventButton.getBackground() != null){
            // Wrapping and mutating gives this button its own copy of the background drawable. The
            // secondary tint then stays on this button and does not spread to other views that
            // share the same background resource.
            Drawable wrappedDrawable = DrawableCompat.wrap(attendEventButton.getBackground()).mutate();
            DrawableCompat.setTint(wrappedDrawable, secondary_color);
            attendEventButton.setBackground(wrappedDrawable);
        }
        attendedLabel.setTypeface(SLEEKL);
        attendedLabel.setTextSize(12);
        chatWithPlace = findViewById(R.id.chatWithPlace);
        chatWithPlace.setTypeface(SLEEKL);
        chatWithPlace.setTextSize(14);
        if(chatWithPlace.getBackground() != null){
            Drawable wrappedDrawable = DrawableCompat.wrap(chatWithPlace.getBackground()).mutate();
            DrawableCompat.setTint(wrappedDrawable, secondary_color);
            chatWithPlace.setBackground(wrappedDrawable);
        }
        entranceContainer = findViewById(R.id.entranceContainer);
        entranceTextView = findViewById(R.id.entranceTextView);
        entranceTitle = findViewById(R.id.entranceTitle);
        buyNowButton = findViewById(R.id.buyNowButton);
        entranceTextView.setTypeface(SLEEKL);
        entranceTextView.setTextSize(18);
        entranceTitle.setTypeface(SLEEKL);
        entranceTitle.setTextSize(14);
        buyNowButton.setTypeface(SLEEKL);
        buyNowButton.setTextSize(14);
        if(buyNowButton.getBackground() != null){
            Drawable wrappedDrawable = DrawableCompat.wrap(buyNowButton.getBackground()).mutate();
            DrawableCompat.setTint(wrappedDrawable, secondary_color);
            buyNowButton.setBackground(wrappedDrawable);
        }
        whenTextView = findViewById(R.id.whenTextView);
        whenTitle = findViewById(R.id.whenTitle);
        whenSubtitle = findViewById(R.id.whenSubtitle);
        whenTextView.setTypeface(SLEEKL);
        whenTextView.setTextSize(18);
        whenTitle.setTypeface(SLEEKL);
        whenTitle.setTextSize(14);
        whenSubtitle.setTypeface(SLEEKB);
        whenSubtitle.setTextSize(12);
        whenSubtitle.setTextColor(secondary_color);
        whereTextView = findViewById(R.id.whereTextView);
        whereContainer = findViewById(R.id.whereContainer);
        placeImage = findViewById(R.id.placeImage);
        placeTitle = findViewById(R.id.placeTitle);
        placeSubtitle = findViewById(R.id.placeSubtitle);
        placeLocation = findViewById(R.id.placeLocation);
        placeDesc = findViewById(R.id.placeDesc);
        whereTextView.setTypeface(SLEEKL);
        whereTextView.setTextSize(18);
        placeTitle.setTypeface(SLEEKL);
        placeTitle.setTextSize(14);
        placeSubtitle.setTypeface(SLEEKL);
        placeSubtitle.setTextSize(10);
        placeLocation.setTypeface(SLEEKB);
        placeLocation.setTextSize(12);
        placeLocation.setTextColor(secondary_color);
        placeDesc.setTypeface(SLEEKL);
        placeDesc.setTextSize(11);
        locationTextView = findViewById(R.id.locationTextView);
        locationImage = findViewById(R.id.locationImage);
        locationTextView.setTypeface(SLEEKL);
        locationTextView.setTextSize(18);
        resort_map_button = findViewById(R.id.resort_map_button);
        if(resort_map_button.getBackground() != null){
            Drawable wrappedDrawable = DrawableCompat.wrap(resort_map_button.getBackground()).mutate();
            DrawableCompat.setTint(wrappedDrawable, primary_color);
            resort_map_button.setBackground(wrappedDrawable);
        }
        resort_map_button.setTypeface(SLEEKL);
        resort_map_button.setTextSize(14);
        agentCardViewTitle = findViewById(R.id.agentCardViewTitle);
        agentCardViewTitle.setTypeface(SLEEKL);
        agentCardViewTitle.setTextSize(18);
        //REP RECYCLER SETTINGS
        rep_container = findViewById(R.id.rep_container);
        // Vendor cards scroll horizontally with the StartSnapHelper attached. setHasFixedSize
        // tells the recycler that adapter changes do not alter its own size, so it skips a
        // relayout of itself on each change.
        repRecycler = findViewById(R.id.rep_recycler);
        repRecycler.setHasFixedSize(true);
        StartSnapHelper startSnapHelper = new StartSnapHelper();
        startSnapHelper.attachToRecyclerView(repRecycler);
        swipe_image = findViewById(R.id.swipe_image);
        LinearLayoutManager repManager = new LinearLayoutManager(EventsDetails.this, RecyclerView.HORIZONTAL, false);
        repRecycler.setLayoutManager(repManager);
        repAdapter = new RepAdapter(EventsDetails.this, repFeedsList);
        repRecycler.setAdapter(repAdapter);
        // The adapter reports which child was tapped, and this handler dispatches on the view's
        // class. ImageButton is tested before ImageView, and Button before TextView, because each
        // is a subclass of the other; reordering these tests would send social-button taps to the
        // photo branch and button taps to the languages branch.
        repAdapter.setOnItemClickListener(new RepClickListener() {
            @Override
            public void onItemClick(RepFeedItem item, View view, int position) {
                if(view instanceof ImageButton){
                    // Social and contact buttons carry a drawable resource id as an Integer tag. A
                    // missing or non-Integer tag leaves id at -1, and the tap does nothing.
                    // Example: a tag of R.drawable.reps_facebook_true opens the in-app browser on
                    // the vendor's Facebook URL, titled with the vendor name and subtitled
                    // FACEBOOK.
                    int id = -1;
                    Object tag = ((ImageButton) view).getTag();
                    if(tag instanceof Integer){
                        id = (int) tag;
                    }
                    if(id == -1) return;
                    switch (id){
                        case R.drawable.reps_facebook_true:
                            Intent facebookIntent = new Intent(EventsDetails.this, BrowserView.class);
                            facebookIntent.putExtra("url", item.getAgent_facebook());
                            facebookIntent.putExtra("title", item.getAgent_name());
                            facebookIntent.putExtra("subtitle", "FACEBOOK");
                            startActivity(facebookIntent);
                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            break;
                        case R.drawable.reps_website_true:
                            Intent websiteIntent = new Intent(EventsDetails.this, BrowserView.class);
                            websiteIntent.putExtra("url", item.getAgent_website());
                            websiteIntent.putExtra("title", item.getAgent_name());
                            websiteIntent.putExtra("subtitle", "WEBSITE");
                            startActivity(websiteIntent);
                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            break;
                        case R.drawable.reps_twitter_true:
                            Intent twitterIntent = new Intent(EventsDetails.this, BrowserView.class);
                            twitterIntent.putExtra("url", item.getAgent_twitter());
                            twitterIntent.putExtra("title", item.getAgent_name());
                            twitterIntent.putExtra("subtitle", "TWITTER");
                            startActivity(twitterIntent);
                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            break;
                        case R.drawable.reps_instagram_true:
                            Intent instagramIntent = new Intent(EventsDetails.this, BrowserView.class);
                            instagramIntent.putExtra("url", item.getAgent_instagram());
                            instagramIntent.putExtra("title", item.getAgent_name());
                            instagramIntent.putExtra("subtitle", "INSTAGRAM");
                            startActivity(instagramIntent);
                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            break;
                        case R.drawable.reps_phone_true:
                            // Phone and email go to outside apps. ACTION_DIAL only fills in the
                            // dialer from a tel: URI without calling, and ACTION_SEND goes through
                            // a chooser with an empty title and the vendor's address as the only
                            // recipient.
                            Intent phone = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", item.getAgent_phone(), null));
                            startActivity(phone);
                            break;
                        case R.drawable.reps_email_true:
                            Intent email = new Intent(android.content.Intent.ACTION_SEND);
                            email.setType("text/plain");
                            email.putExtra(android.content.Intent.EXTRA_EMAIL,
                                    new String[]{item.getAgent_email()});
                            startActivity(Intent.createChooser(email, ""));
                            break;
                    }
                }else if(view instanceof ImageView){
                    if(((ImageView) view).getId() == R.id.agent_image){
                        // Tapping the agent photo opens that user's bio. It does nothing when the
                        // vendor has no id, when the id equals the signed-in user_id in
                        // mainDelegate, or when the vendor name is empty.
                        SharedPreferences prefs = getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                        String registeredUserID = prefs.getString("user_id", null);
                        if(item.getAgent_id() == null || item.getAgent_id().equals(registeredUserID)){
                            return;
                        }
                        if(TextUtils.isEmpty(item.getAgent_name())) return;
                        String user_id = item.getAgent_id();
                        // The name is split on single spaces into a first and a last name.
                        // Example: "Anna Maria Lopez" gives first "Anna" and last "Maria", and the
                        // third word is dropped; a one-word name gives an empty last name.
                        String[] names = item.getAgent_name().split(" ");
                        String first = names[0];
                        String second = names.length > 1 ? names[1] : "";
                        Intent intent = new Intent(EventsDetails.this, UserBioTabBar.class);
                        intent.putExtra("user_id", user_id);
                        intent.putExtra("user_first_name", first);
                        intent.putExtra("user_last_name", second);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                    }
                }else if(view instanceof Button){
                    Button button = (Button) view;
                    if(button.getId() == R.id.chatWithButton){
                        // Chat opens only when id, name and photo are all present, because all
                        // three go to the one-to-one chat screen as user id, subtitle and avatar
                        // link.
                        if(item.getAgent_id() != null && item.getAgent_name() != null && item.getAgent_photo() != null) {
                            Intent intent = new Intent(EventsDetails.this, UserToOneChat.class);
                            intent.putExtra("user_id", item.getAgent_id());
                            intent.putExtra("subtitle", item.getAgent_name());
                            intent.putExtra("avatar_link", item.getAgent_photo());
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                    }else if(button.getId() == R.id.agent_schedule){
                        // A schedule or language list is stored on the item only when the server
                        // flagged it with a Boolean true, so null here means the vendor has none,
                        // and the tap is ignored.
                        if(item.getAgent_schedule() == null) return;
                        showSchedule(item.getAgent_schedule());
                    }
                }else if(view instanceof TextView){
                    if(((TextView) view).getId() == R.id.more){
                        if(item.getSpoken_languages() == null) return;
                        showFlags(view, item.getSpoken_languages());
                    }
                }
            }
        });
        //REP RECYCLER SCROLL SETTINGS
        repRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state change at all, including the first drag, hides the swipe hint and
                // clears can_show_swipe. That ends the hint loop the next time startSwipeAnimation
                // tries to restart.
                if(can_show_swipe){
                    can_show_swipe = false;
                    swipe_image.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onScrolled(@NonNull final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // On every scroll step this highlights the last completely visible card. It walks
                // every position in the list and, for each one with a bound holder, posts a 50 ms
                // animation: full alpha and scale 1 for that card, alpha 0.5 and scale 0.9 for the
                // others. Positions with no bound holder are skipped and keep their last style
                // until they are bound again.
                LinearLayoutManager layoutManager = ((LinearLayoutManager)recyclerView.getLayoutManager());
                if(layoutManager == null) return;
                int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                // NO_POSITION means that no card is completely visible at this moment; the styles
                // are then left as they were.
                if(lastVisiblePosition == RecyclerView.NO_POSITION) return;
                for (int i = 0; i < repFeedsList.size(); i++) {
                    final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                    if(holder != null) {
                        final View itemView = holder.itemView;
                        if (i == lastVisiblePosition) {
                            itemView.post(new Runnable() {
                                @Override
                                public void run() {
                                    itemView.animate().alpha(1.0f).setDuration(50).setListener(null);
                                    itemView.animate().scaleX(1.0f).setDuration(50).setListener(null);
                                    itemView.animate().scaleY(1.0f).setDuration(50).setListener(null);
                                }
                            });
                        } else {
                            itemView.post(new Runnable() {
                                @Override
                                public void run() {
                                    itemView.animate().alpha(0.5f).setDuration(50).setListener(null);
                                    itemView.animate().scaleX(0.9f).setDuration(50).setListener(null);
                                    itemView.animate().scaleY(0.9f).setDuration(50).setListener(null);
                                }
                            });
                        }
                    }
                }
            }
        });
        //GALLERY RECYCLER SETTINGS
        galleryRecyclerView = findViewById(R.id.gallery_recycler);
        // PagerSnapHelper settles the gallery on one whole page at a time. The first visible
        // position is therefore the page on screen, which the counter and both arrow buttons rely
        // on.
        galleryRecyclerView.setHasFixedSize(true);
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(galleryRecyclerView);
        final LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(EventsDetails.this, RecyclerView.HORIZONTAL, false);
        galleryRecyclerView.setLayoutManager(horizontalLayoutManager);
        // video_permission is still false here, since setupGallery only checks permissions after
        // the event has loaded.
        adapter = new VideoGalleryAdapter(EventsDetails.this, galleryFeedsList, video_permission);
        galleryRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new VideoGalleryClickListener() {
            @Override
            public void onItemClick(GalleryFeedItem item, View view, int position) {
                // Any item whose type is not "video", including an empty type, opens the
                // full-screen gallery with the whole list and the tapped position under request
                // code 1. onActivityResult scrolls back to the position it returns.
                if(!item.getType().equals("video")){
                    Intent intent = new Intent(EventsDetails.this, FullScreenGallery.class);
                    // The cast holds at run time because the field is created as an ArrayList and
                    // is only ever appended to.
                    intent.putParcelableArrayListExtra("photos", (ArrayList<? extends Parcelable>) galleryFeedsList);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }else{
                    if(view instanceof AppCompatImageButton){
                        AppCompatImageButton button = (AppCompatImageButton) view;
                        switch (button.getId()){
                            case R.id.overlayButton:
                            case R.id.expandButton:
                                // Overlay and expand hand playback to the full-screen player only
                                // while the video is playing. The inline player is paused, and its
                                // current position and duration go along under request code 10, so
                                // onActivityResult can resume from where the full-screen player
                                // stopped. Tapping while paused does nothing.
                                if(adapter.player != null) {
                                    if (adapter.player.getPlayWhenReady()) {
                                        adapter.player.setPlayWhenReady(false);
                                        Intent intent = new Intent(EventsDetails.this, FullScreenVideo.class);
                                        long seek_to = adapter.player.getCurrentPosition();
                                        intent.putExtra("seek_to", seek_to);
                                        intent.putExtra("url", item.getVideo_link());
                                        long duration = adapter.player.getDuration();
                                        intent.putExtra("duration", duration);
                                        startActivityForResult(intent, 10);
                                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                    }
                                }
                                break;
                            case R.id.pauseButton:
                                if(adapter.player != null){
                                    // An ended video restarts from 0 and shows the pause icon.
                                    // Otherwise the button toggles playWhenReady and swaps its own
                                    // icon to match: the pause icon while playing, the play icon
                                    // while paused.
                                    if(adapter.player.getPlaybackState() == Player.STATE_ENDED){
                                        adapter.player.seekTo(0);
                                        adapter.player.setPlayWhenReady(true);
                                        button.setImageResource(R.drawable.videopauseicon);
                                    }else{
                                        if(adapter.player.getPlayWhenReady()) {
                                            adapter.player.setPlayWhenReady(false);
                                            button.setImageResource(R.drawable.videoplayicon);
                                        }else{
                                            adapter.player.setPlayWhenReady(true);
                                            button.setImageResource(R.drawable.videopauseicon);
                                        }
                                    }
                                }
                                break;
                            case R.id.videoButton:
                                if(adapter.player != null){
                                    // The large video button only acts after playback has ended.
                                    // It replays from the start and hides itself if it is visible.
                                    if(adapter.player.getPlaybackState() == Player.STATE_ENDED){
                                        adapter.player.seekTo(0);
                                        adapter.player.setPlayWhenReady(true);
                                        if(view.getVisibility() == View.VISIBLE){
                                            view.setVisibility(View.GONE);
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }
            }
        });
        galleryRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The counter is refreshed only when a finger drag comes to rest. scrollToPosition
                // from the arrow buttons does not pass through these states, so the arrow handlers
                // set the label themselves.
                if(!hasStarted && newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    hasStarted = true;
                }
                if(hasStarted && newState == RecyclerView.SCROLL_STATE_IDLE){
                    hasStarted = false;
                    if(galleryFeedsList != null){
                        if(galleryFeedsList.size() > 0){
                            // findFirstVisibleItemPosition is 0-based and the label is 1-based.
                            // Example: resting on position 2 of a 5-item list gives the label
                            // arguments 3 and 5. The adapter is told that this item changed, so
                            // the page now on screen is bound again.
                            int index = horizontalLayoutManager.findFirstVisibleItemPosition();
                            imageCount.setText(getString(R.string.gallery_count_concatenation, String.valueOf(index + 1), String.valueOf(galleryFeedsList.size())));
                            adapter.notifyItemChanged(horizontalLayoutManager.findFirstVisibleItemPosition());
                        }
                    }
                }
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(galleryFeedsList != null){
                    if(galleryFeedsList.size() > 0){
                        // Example for the left arrow: on page 2 of 5 the gallery jumps to 1, that
                        // item is rebound, and the label arguments are 2 and 5, since the new
                        // position 1 is the second item. On page 0 nothing happens, and -1 (no
                        // visible item) also does nothing.
                        int index = horizontalLayoutManager.findFirstVisibleItemPosition();
                        if(index > 0){
                            galleryRecyclerView.scrollToPosition(index - 1);
                            adapter.notifyItemChanged(index - 1);
                            imageCount.setText(getString(R.string.gallery_count_concatenation, String.valueOf(index), String.valueOf(galleryFeedsList.size())));
                        }
                    }
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(galleryFeedsList != null){
                    if(galleryFeedsList.size() > 0){
                        // Example for the right arrow: on page 2 of 5 the gallery jumps to 3 and
                        // the label arguments are 4 and 5. The last page, where index + 1 equals
                        // the size, returns at once. With no visible item the index is -1, which
                        // jumps to 0 and reads 1.
                        int index = horizontalLayoutManager.findFirstVisibleItemPosition();
                        if(index < galleryFeedsList.size()){
                            if(index + 1 == galleryFeedsList.size()){
                                return;
                            }else{
                                galleryRecyclerView.scrollToPosition(index + 1);
                                adapter.notifyItemChanged(index + 1);
                                imageCount.setText(getString(R.string.gallery_count_concatenation, String.valueOf(index + 2), String.valueOf(galleryFeedsList.size())));
                            }

                        }
                    }
                }

            }
        });
        tryGetEvent();
        //TRAVELERS PHOTOS
        initTravelersPhotos();
        //DRAWER
        mDrawerList = findViewById(R.id.navList);
        // mDrawerList is the menu list inside the drawer and mDrawerLayout is this layout's root.
        // addDrawerItems and setupTabletDrawer both depend on these lookups, so they have to run
        // after them.
        mDrawerLayout = findViewById(R.id.activity_event_details);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // Passing false lets the drawer layout keep intercepting touches, so its edge swipe still
        // works.
        mDrawerLayout.requestDisallowInterceptTouchEvent(false);
        //LOCALIZE
        initTextUI();
        //ADD DRAWER ITEMS
        addDrawerItems();
        //IF TABLET
        setupTabletDrawer();
    }
    /**
     * Turns a vendor's schedule array into one row per entry and shows the rows in a popover below
     * the toolbar. Each entry may carry week_day_string and a day_arr of strings. The string
     * entries are joined with newlines, with no trailing newline, and an empty day_arr shows "-".
     * Example: ["09:00-12:00","14:00-18:00"] becomes two lines. An entry whose JSON read fails is
     * skipped; one without day_arr still adds a row, with its value left unset.
     */
    private void showSchedule(JSONArray schedule){
        List<ScheduleFeedItem> feedItems = new ArrayList<>();
        for (int i = 0; i < schedule.length(); i++) {
            try {
                JSONObject object = schedule.getJSONObject(i);
                if(object != null){
                    ScheduleFeedItem item = new ScheduleFeedItem();
                    //WEEKDAY
                    if(object.has("week_day_string")){
                        Object obj = object.get("week_day_string");
                        if(obj instanceof String){
                            String week_day_string = (String) obj;
                            item.setWeek_day_string(week_day_string);
                        }
                    }
                    //DAYS
                    if(object.has("day_arr")){
                        Object obj = object.get("day_arr");
                        if(obj instanceof JSONArray){
                            JSONArray day_arr = (JSONArray) obj;
                            if(day_arr.length() > 0){
                                StringBuilder day = new StringBuilder();
                                for (int j = 0; j < day_arr.length(); j++) {
                                    Object obj2 = day_arr.get(j);
                                    if(obj2 instanceof String){
                                        String day_add = (String) obj2;
                                        if(j == (day_arr.length() - 1)){
                                            day.append(day_add);
                                        }else{
                                            day.append(day_add);
                                            day.append("\n");
                                        }
                                    }
                                }
                                item.setValue(day.toString());
                            }else{
                                item.setValue("-");
                            }
                        }
                    }
                    feedItems.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The popover has 20 dp side margins converted to pixels. It fades in and out over 100 ms,
        // closes on a touch outside it, and tints its window's bars with the same translucent
        // outside color used around it.
        View contentView = View.inflate(this, R.layout.popover_schedule, null);
        RecyclerView recyclerSchedule = contentView.findViewById(R.id.schedule_recycler);
        LinearLayoutManager llm = new LinearLayoutManager(EventsDetails.this, RecyclerView.VERTICAL, false);
        recyclerSchedule.setLayoutManager(llm);
        ScheduleAdapter adapter = new ScheduleAdapter(EventsDetails.this, feedItems);
        recyclerSchedule.setAdapter(adapter);
        Dialog popoverView = new EasyDialog(this)
                .setLayout(contentView)
                .setBackgroundColor(getResources().getColor(R.color.color_white))
                .setLocationByAttachedView(toolbar)
                .setGravity(EasyDialog.GRAVITY_BOTTOM)
                .setAnimationAlphaShow(100, 0.0f, 1.0f)
                .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight((int) MibeniaUtils.DP_PX(20.0f, this), (int) MibeniaUtils.DP_PX(20.0f, this))
                .setOutsideColor(getResources().getColor(R.color.outside_color_trans))
                .show()
                .getDialog();
        Window window = popoverView.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.outside_color_trans));
            window.setNavigationBarColor(getResources().getColor(R.color.outside_color_trans));
        }
    }
    /**
     * Shows a popover to the right of the tapped label, with one 25 dp flag image per spoken
     * language from index 4 on; entries 0 to 3 are not drawn here. Example: six languages give two
     * images, for indices 4 and 5, while four or fewer give an empty popover. Entries without a
     * string flag_url, or whose read fails, are skipped.
     */
    private void showFlags(View anchorView, JSONArray flags){
        View contentView = View.inflate(this, R.layout.popover_langs, null);
        LinearLayout relativeGroupLayout = contentView.findViewById(R.id.relativeGroupLayout);
        //FLAGS FROM THE FIFTH ONE ON
        for (int i = 4; i < flags.length(); i++) {
            try {
                JSONObject object = flags.getJSONObject(i);
                if(object != null){
                    if(object.has("flag_url")){
                        Object obj = object.get("flag_url");
                        if(obj instanceof String){
                            final String res = (String) obj;
                            final ImageView imageView = new ImageView(this);
                            final int px = (int) MibeniaUtils.DP_PX(25.0f, this);
                            final int margin = (int) MibeniaUtils.DP_PX(5.0f, this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px, px);
                            params.setMargins(margin, margin, margin, margin);
                            imageView.setLayoutParams(params);
                            relativeGroupLayout.addView(imageView);
                            // The load is posted to the image view's queue so that it starts after
                            // the view has been added to the popover layout. fit() sizes the
                            // bitmap to the view's own 25 dp box, and centerInside keeps the whole
                            // flag visible.
                            imageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Picasso.get().load(res).fit().centerInside().into(imageView);
                                }
                            });
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The margins here are raw pixels (10), unlike the dp-converted margins of the schedule
        // popover, so their visual size changes with screen density.
        Dialog popoverView = new EasyDialog(this)
                .setLayout(contentView)
                .setBackgroundColor(getResources().getColor(R.color.color_white))
                .setLocationByAttachedView(anchorView)
                .setGravity(EasyDialog.GRAVITY_RIGHT)
                .setAnimationAlphaShow(100, 0.0f, 1.0f)
                .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight(10, 10)
                .setMarginTopAndBottom(10, 10)
                .setOutsideColor(getResources().getColor(R.color.outside_color_trans))
                .show()
                .getDialog();
        Window window = popoverView.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.outside_color_trans));
            window.setNavigationBarColor(getResources().getColor(R.color.outside_color_trans));
        }
    }
    /**
     * Runs one cycle of the swipe hint. The hint's end margin grows from its current value to 180
     * dp over one second, then a 500 ms fade from full to no alpha plays. When the fade ends, the
     * margin is reset to 30 dp and the method calls itself. The loop repeats about every 1.5 s for
     * as long as can_show_swipe stays true.
     */
    private void startSwipeAnimation() {
        if (!can_show_swipe) return;

        // params is the hint's live layout params object. The value animator writes each frame's
        // margin straight into it, and requestLayout makes each change visible.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (swipe_image).getLayoutParams();
        float px180 = MibeniaUtils.DP_PX(180, this);
        // Example at a density of 2: px180 is 360, so after the first cycle the margin animates
        // from the 60 px (30 dp) reset up to 360 px.
        ValueAnimator va = ValueAnimator.ofInt(params.getMarginEnd(), Math.round(px180));
        int mDuration = 1000; //in millis
        va.setDuration(mDuration);
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Resetting to 30 dp puts the hint back before the next cycle. The fade does not
                // keep its end alpha, so the hint is fully visible again when the next slide
                // starts.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (swipe_image).getLayoutParams();
                float px30 = MibeniaUtils.DP_PX(30, EventsDetails.this);
                params.setMarginEnd(Math.round(px30));
                startSwipeAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                params.setMarginEnd((Integer) animation.getAnimatedValue());
                swipe_image.requestLayout();
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                swipe_image.startAnimation(alphaAnimation);
            }
        });
        va.start();
    }

    /**
     * Applies translated texts, mostly from the DetailPages/EventDetails table. For most views a
     * null translation keeps the text already set by the layout; the toolbar title, map button and
     * contact title fall back to string resources instead.
     */
    private void initTextUI(){
        //TOOLBAR TITLE
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        String localeTitle = Localize.translate(EventsDetails.this, "DetailPages", "EventDetails", "title");
        toolbar_title.setText(localeTitle == null ? getString(R.string.event_details_main_title) : localeTitle);
        //ATTEND BUTTON
        String localeAttend = Localize.translate(EventsDetails.this, "DetailPages", "EventDetails", "attendButton");
        String localeAttend2 = localeAttend == null ? attendEventButton.getText().toString() : localeAttend;
        attendEventButton.setText(localeAttend2);
        //ATTEND LABEL
        String localeLabel = Localize.translate(EventsDetails.this, "DetailPages", "EventDetails", "attendLabel");
        String localeLabel2 = localeLabel == null ? attendedLabel.getText().toString() : localeLabel;
        attendedLabel.setText(localeLabel2);
        //CHAT WITH PLACE BUTTON
        String localeButton = Localize.translate(EventsDetails.this, "DetailPages", "EventDetails", "liveChatButton");
        String localeButton2 = localeButton == null ? chatWithPlace.getText().toString() : localeButton;
        chatWithPlace.setText(localeButton2);
        //ENTRANCE LABEL
        String localeEntrance = Localize.translate(EventsDetails.this, "DetailPages", "EventDetails", "entranceLabel");
        String localeEntrance2 = localeEntrance == null ? entranceTextView.getText().toString() : localeEntrance;
        entranceTextView.setText(localeEntrance2);
        //ENTRANCE BUY BUTTON
        String localeBuy = Localize.translate(EventsDetails.this, "DetailPages", "EventDetails", "entranceBuyButton");
        String localeBuy2 = localeBuy == null ? buyNowButton.getText().toString() : localeBuy;
        buyNowButton.setText(localeBuy2);
        //WHEN LABEL
        String localeWhen = Localize.translate(EventsDetails.this, "DetailPages", "EventDetails", "whenLabel");
        String localeWhen2 = localeWhen == null ? whenTextView.getText().toString() : localeWhen;
        whenTextView.setText(localeWhen2);
        //WHERE LABEL
        String localeWhere = Localize.translate(EventsDetails.this, "DetailPages", "EventDetails", "whereLabel");
        String localeWhere2 = localeWhere == null ? whereTextView.getText().toString() : localeWhere;
        whereTextView.setText(localeWhere2);
        //LOCATION LABEL
        String localeLocation = Localize.translate(EventsDetails.this, "DetailPages", "EventDetails", "locationLabel");
        String localeLocation2 = localeLocation == null ? locationTextView.getText().toString() : localeLocation;
        locationTextView.setText(localeLocation2);
        //MAP BUTTON
        String localeMap = Localize.translate(EventsDetails.this, "GuestViews", "GuestTabBarHome", "resortMapButton");
        String localeMap2 = localeMap == null ? getString(R.string.full_map_button) : localeMap;
        resort_map_button.setText(localeMap2);
        //CONTACT DETAILS
        String localeContact = Localize.translate(EventsDetails.this, "DetailPages", "PlaceDetails", "agentLabel");
        String localeContact2 = localeContact == null ? getString(R.string.contact_details) : localeContact;
        agentCardViewTitle.setText(localeContact2);
    }

    /**
     * Stores a non-empty badges string in the application object, then copies one badge per menu
     * key into rows 2 to 10 of the drawer's notifications array and refreshes the list. A null or
     * empty string keeps the stored badges, so the rows are refilled from the last good value. The
     * array needs at least 11 entries, or ArrayList.set throws.
     */
    @Override
    public void onBadgeTaskComplete(String badges) {
        // Reference to the app object to easily manage the shared badges object
        HOOHSingleton app = ((HOOHSingleton) getApplicationContext());

        if(badges != null && badges.length() > 0){
            app.setBadges(badges);
        }
        if (adapter2 != null) {
            //MENU BADGES
            ArrayList<String> notificationsArray = adapter2.getNotificationsArray();
            if(notificationsArray != null){
                // Each key is parsed twice, once to test for null and once for the value, and a
                // missing badge becomes an empty string. The row numbers are fixed; for example,
                // menu-live-chat always goes to row 8 and menu-my-photos to row 5.
                notificationsArray.set(2, MibeniaUtils.parseBadges(app.getBadges(), "menu-my-account") != null ? MibeniaUtils.parseBadges(app.getBadges(), "menu-my-account") : "");
                notificationsArray.set(3, MibeniaUtils.parseBadges(app.getBadges(), "menu-my-holidays") != null ? MibeniaUtils.parseBadges(app.getBadges(), "menu-my-holidays") : "");
                notificationsArray.set(4, MibeniaUtils.parseBadges(app.getBadges(), "menu-my-friends") != null ? MibeniaUtils.parseBadges(app.getBadges(), "menu-my-friends") : "");
                notificationsArray.set(5, MibeniaUtils.parseBadges(app.getBadges(), "menu-my-photos") != null ? MibeniaUtils.parseBadges(app.getBadges(), "menu-my-photos") : "");
                notificationsArray.set(6, MibeniaUtils.parseBadges(app.getBadges(), "menu-groups") != null ? MibeniaUtils.parseBadges(app.getBadges(), "menu-groups") : "");
                notificationsArray.set(7, MibeniaUtils.parseBadges(app.getBadges(), "menu-notification-center") != null ? MibeniaUtils.parseBadges(app.getBadges(), "menu-notification-center") : "");
                notificationsArray.set(8, MibeniaUtils.parseBadges(app.getBadges(), "menu-live-chat") != null ? MibeniaUtils.parseBadges(app.getBadges(), "menu-live-chat") : "");
                notificationsArray.set(9, MibeniaUtils.parseBadges(app.getBadges(), "menu-resorts") != null ? MibeniaUtils.parseBadges(app.getBadges(), "menu-resorts") : "");
                notificationsArray.set(10, MibeniaUtils.parseBadges(app.getBadges(), "menu-offers-vouchers") != null ? MibeniaUtils.parseBadges(app.getBadges(), "menu-offers-vouchers") : "");
            }
            adapter2.notifyDataSetChanged();
        }
    }

    /**
     * On tablets only, sizes the drawer to 30% of a screen dimension. In landscape it takes 30% of
     * the width, shifts the content right by the same amount, removes the scrim and opens the
     * drawer, so menu and page sit side by side. In portrait it puts the content margin back to 0,
     * restores the scrim and closes the drawer. Example: a 2560 px wide landscape screen gives a
     * 768 px drawer and a 768 px content margin.
     */
    private void setupTabletDrawer(){
        if(!isTablet) return;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        RelativeLayout container = findViewById(R.id.masterLayout);
        int orientation = getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            int parcentage = 30;
            int drawerSize = (metrics.widthPixels * parcentage) / 100;
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            params.width = drawerSize;
            mDrawerList.setLayoutParams(params);
            DrawerLayout.LayoutParams params2 = (DrawerLayout.LayoutParams) container.getLayoutParams();
            params2.setMarginStart(drawerSize);
            container.setLayoutParams(params2);
            mDrawerLayout.setScrimColor(Color.TRANSPARENT);
            if(!mDrawerLayout.isDrawerOpen(GravityCompat.START)){
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        }else{
            int parcentage = 30;
            // In portrait heightPixels is normally the long side, so the drawer keeps roughly the
            // landscape width. Integer division truncates; for example, 2000 px gives 600 px and
            // 2001 px gives 600 px.
            int drawerSize = (metrics.heightPixels * parcentage) / 100;
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            params.width = drawerSize;
            mDrawerList.setLayoutParams(params);
            DrawerLayout.LayoutParams params2 = (DrawerLayout.LayoutParams) container.getLayoutParams();
            params2.setMarginStart(0);
            container.setLayoutParams(params2);
            mDrawerLayout.setScrimColor(0x99000000);
            if(mDrawerLayout.isDrawerOpen(GravityCompat.START)){
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        }
    }

    /**
     * Builds the drawer menu and its click routing. Most items follow one pattern. First they add
     * a DrawerListener that removes itself in onDrawerClosed and only then starts the target
     * screen. Then they close the drawer if it is visible, or otherwise open it. So the target
     * screen starts after the close animation, and if the drawer was closed, opening it defers the
     * navigation until the user closes it again.
     */
    private void addDrawerItems(){
        //READ FROM PREFS IF HAS HOLIDAY
        SharedPreferences prefs = getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
        // has_holiday is read once, when the items are added, and captured by the click listener.
        // A later change to that preference is only seen after the activity is recreated.
        final boolean has_holiday = prefs.getBoolean("has_holiday", false);
        //MENU OPTION TITLES
        ArrayList<String> buttonTitles = MibeniaUtils.menuButtonTitles(EventsDetails.this);

        // On tablets row 0 is resized to the theme's action bar height after the base adapter
        // builds it; other rows keep the adapter's own layout.
        adapter2 = new DrawerMenuAdapter(EventsDetails.this, buttonTitles, MibeniaUtils.menuImagesID(), MibeniaUtils.notificationsArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if(isTablet){
                    if(position == 0){
                        v.requestLayout();
                        ViewGroup.LayoutParams params = v.getLayoutParams();
                        params.height = getActionBarHeight();
                        v.setLayoutParams(params);
                    }
                }
                return v;
            }
        };
        //ADD ADAPTER TO DRAWER LIST
        mDrawerList.setAdapter(adapter2);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //MENU ITEM CLICK
                long itemId = view.getId();
                // Rows are told apart both by the clicked view's id (back button, avatar) and by
                // position. The back row toggles the drawer without opening any screen.
                if(itemId == R.id.menuBackButton){
                    if (mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    }else{
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    }
                }
                // Position 0 only navigates when the avatar view itself was tapped; it then opens
                // the account screen once the drawer has closed.
                if(position == 0 && itemId == R.id.menuAvatar){
                    mDrawerLayout.addDrawerListener(new SimpleDrawerListener() {
                        @Override
                        public void onDrawerClosed(View drawerView) {
                            super.onDrawerClosed(drawerView);
                            mDrawerLayout.removeDrawerListener(this);
                            Intent intent = new Intent(EventsDetails.this, MyAccount.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                    });
                    if (mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    }else{
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    }
                }
                // Position 1, and any position above 17, has no case and does nothing.
                switch (position){
                    case 2:
                        mDrawerLayout.addDrawerListener(new SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String localeTitle = Localize.translate(EventsDetails.this, "Menu", "HOOHMenu2", "menu_manage_business");
                                String localeTitle2 = localeTitle == null ? "MANAGE YOUR BUSINESS" : localeTitle;

                                Intent intent = new Intent(EventsDetails.this, BrowserView.class);
                                SharedPreferences prefs = getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                                // The manage-business item here and the promote-business item at
                                // position 17 both open the stored vendor_link. The title is shown
                                // in upper case, and the user's first and last names from
                                // mainDelegate are the subtitle.
                                intent.putExtra("url", prefs.getString("vendor_link", null));
                                intent.putExtra("title", localeTitle2.toUpperCase());
                                intent.putExtra("subtitle", prefs.getString("first_name", null) + " " + prefs.getString("last_name", null));
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        }else{
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    case 3:
                    	mDrawerLayout.addDrawerListener(new SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                // Items that call finish remove this page from the back stack, so
                                // going back from the new screen does not return here. Positions 0
                                // (avatar), 2, 4 without a holiday, 5, 10, 12, 13, 14, 15 and 17
                                // keep this page.
                                finish();
                                Intent intent = new Intent(EventsDetails.this, HomeView.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        }else{
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    case 4:
                        // With a holiday, item 4 opens the holidays list and finishes this page;
                        // without one, it opens check-in and keeps this page underneath.
                        if(has_holiday){
                            mDrawerLayout.addDrawerListener(new SimpleDrawerListener() {
                                @Override
                                public void onDrawerClosed(View drawerView) {
                                    super.onDrawerClosed(drawerView);
                                    mDrawerLayout.removeDrawerListener(this);
                                    finish();
                                    Intent intent = new Intent(EventsDetails.this, MyHolidays.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                                }
                            });
                            if (mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                                mDrawerLayout.closeDrawer(GravityCompat.START);
                            }else{
                                mDrawerLayout.openDrawer(GravityCompat.START);
                            }
                        }else{
                            mDrawerLayout.addDrawerListener(new SimpleDrawerListener() {
                                @Override
                                public void onDrawerClosed(View drawerView) {
                                    super.onDrawerClosed(drawerView);
                                    mDrawerLayout.removeDrawerListener(this);
                                    Intent intent = new Intent(EventsDetails.this, CheckInView.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                                }
                            });
                            if (mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                                mDrawerLayout.closeDrawer(GravityCompat.START);
                            }else{
                                mDrawerLayout.openDrawer(GravityCompat.START);
                            }
                        }
                        break;
                    case 5:
                    	mDrawerLayout.addDrawerListener(new SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String localeTitle = Localize.translate(EventsDetails.this, "Menu", "HOOHMenu2", "menu_cell_my_bookings");
                                String localeTitle2 = localeTitle == null ? "My Bookings" : localeTitle;

                                Intent intent = new Intent(EventsDetails.this, BrowserView.class);
                                SharedPreferences prefs = getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                                // My Bookings opens the stored bookings_url in the in-app browser,
                                // titled in upper case, with the user's first and last names as
                                // subtitle.
                                intent.putExtra("url", prefs.getString("bookings_url", null));
                                intent.putExtra("title", localeTitle2.toUpperCase());
                                intent.putExtra("subtitle", prefs.getString("first_name", null) + " " + prefs.getString("last_name", null));
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        }else{
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                    	break;
                    case 6:
                        mDrawerLayout.addDrawerListener(new SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(EventsDetails.this, MyPhotosTabBar.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        }else{
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    case 7:
                        mDrawerLayout.addDrawerListener(new SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(EventsDetails.this, MyOffers.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        }else{
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    case 8:
                        mDrawerLayout.addDrawerListener(new SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(EventsDetails.this, ChatTabBar.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        }else{
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    case 9:
                        mDrawerLayout.addDrawerListener(new SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(EventsDetails.this, GroupsTabBar.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        }else{
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    case 10:
                        mDrawerLayout.addDrawerListener(new SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                Intent intent = new Intent(EventsDetails.this, MyAccount.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        }else{
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    case 11:
                        mDrawerLayout.addDrawerListener(new SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(EventsDetails.this, NotificationCenter.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        }else{
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    case 12:
                    	mDrawerLayout.addDrawerListener(new SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                Intent intent = new Intent(EventsDetails.this, Operators.class);
                                intent.putExtra("from_menu", true);
                                // from_guest is true when the user is not registered, and
                                // forward_type is "userHoliday" when a holiday is stored and
                                // "user" otherwise.
                                intent.putExtra("from_guest", !MibeniaUtils.isRegistered(EventsDetails.this));
                                intent.putExtra("forward_type", MibeniaUtils.hasHoliday(EventsDetails.this) ? "userHoliday" : "user");
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        }else{
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                    	break;
                    case 13:
                        // Language opens at once without waiting for the drawer, and the drawer is
                        // left as it is.
                        Intent intent = new Intent(EventsDetails.this, Language.class);
                        intent.putExtra("from_menu", true);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        break;
                    case 14:
                        mDrawerLayout.addDrawerListener(new SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String localeTitle = Localize.translate(EventsDetails.this, "Menu", "HOOHMenu2", "menu_cell_support");
                                final String localeTitle2 = localeTitle == null ? "Support" : localeTitle;
                                SharedPreferences prefs = getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                                String supportURL = prefs.getString("support_url", null);
                                // Without a stored support URL, the drawer still closes but no
                                // screen opens; terms of use below follow the same rule with
                                // terms_url.
                                if(supportURL == null) return;
                                Intent intent = new Intent(EventsDetails.this, BrowserView.class);
                                intent.putExtra("url", supportURL);
                                intent.putExtra("title", localeTitle2.toUpperCase());
                                intent.putExtra("subtitle", "");
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        }else{
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    case 15:
                        mDrawerLayout.addDrawerListener(new SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String localeTitle = Localize.translate(EventsDetails.this, "Menu", "HOOHMenu2", "menu_cell_tos");
                                final String localeTitle2 = localeTitle == null ? "Terms of use & Privacy Policy" : localeTitle;
                                SharedPreferences prefs = getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                                String termsURL = prefs.getString("terms_url", null);
                                if(termsURL == null) return;
                                Intent intent = new Intent(EventsDetails.this, BrowserView.class);
                                intent.putExtra("url", termsURL);
                                intent.putExtra("title", localeTitle2.toUpperCase());
                                intent.putExtra("subtitle", "");
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        }else{
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                    case 16:
                        // Logout first asks for confirmation. The drawer is only toggled later, by
                        // the Logout task, once the server has answered.
                        tryLogout();
                        break;
                    case 17:
                        mDrawerLayout.addDrawerListener(new SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String localeTitle = Localize.translate(EventsDetails.this, "Menu", "HOOHMenu2", "menu_promote_business");
                                String localeTitle2 = localeTitle == null ? "Promote your business" : localeTitle;

                                Intent intent = new Intent(EventsDetails.this, BrowserView.class);
                                SharedPreferences prefs = getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                                intent.putExtra("url", prefs.getString("vendor_link", null));
                                intent.putExtra("title", localeTitle2.toUpperCase());
                                intent.putExtra("subtitle", prefs.getString("first_name", null) + " " + prefs.getString("last_name", null));
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        }else{
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        break;
                }
            }
        });
    }
    /**
     * Repeats the drawer sizing for the new orientation. Landscape gives an open drawer 30% of the
     * width beside the content, with no scrim; portrait gives a drawer 30% of the height, with the
     * scrim and no content margin. It has no isTablet test, and in portrait it leaves the drawer
     * open or closed as it was.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        RelativeLayout container = findViewById(R.id.masterLayout);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape
            int parcentage = 30;
            int drawerSize = (metrics.widthPixels * parcentage) / 100;
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            params.width = drawerSize;
            mDrawerList.setLayoutParams(params);
            DrawerLayout.LayoutParams params2 = (DrawerLayout.LayoutParams) container.getLayoutParams();
            params2.setMarginStart(drawerSize);
            container.setLayoutParams(params2);
            mDrawerLayout.setScrimColor(Color.TRANSPARENT);
            if(!mDrawerLayout.isDrawerOpen(GravityCompat.START)){
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        } else {
            // In portrait
            int parcentage = 30;
            int drawerSize = (metrics.heightPixels * parcentage) / 100;
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            params.width = drawerSize;
            mDrawerList.setLayoutParams(params);
            DrawerLayout.LayoutParams params2 = (DrawerLayout.LayoutParams) container.getLayoutParams();
            params2.setMarginStart(0);
            container.setLayoutParams(params2);
            mDrawerLayout.setScrimColor(0x99000000);
        }
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels, or 0 if the theme does not define
     * it. The TypedArray must be recycled because obtainStyledAttributes hands out pooled arrays.
     */
    private int getActionBarHeight() {
        TypedArray styledAttributes = getTheme().obtainStyledAttributes(
                new int[] {android.R.attr.actionBarSize});
        int actionBarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        return actionBarHeight;
    }

    /**
     * Styles the travelers' photos section and wires its three buttons: both upload buttons open
     * the camera and library sheet, and see-all opens the full list. It then sets the translated
     * labels and starts the first photo request. The no-photos and photos containers are shown
     * later by the request and parse tasks, depending on what the server returns.
     */
    private void initTravelersPhotos(){
        travelers_spinner = findViewById(R.id.travelers_progress_view);
        travelers_spinner.setColor(secondary_color);
        TextView main_ll_title = findViewById(R.id.traveler_photos_main_title);
        travelers_no_container_title = findViewById(R.id.travelers_no_container_title);
        travelers_no_container = findViewById(R.id.travelers_no_container);
        Button travelers_upload_button_no = findViewById(R.id.travelers_upload_photo_button_no);
        travelers_yes_container = findViewById(R.id.travelers_yes_container);
        travelers_see_all_button = findViewById(R.id.travelers_see_all_button);
        Button travelers_upload_button = findViewById(R.id.travelers_upload_photo_button);

        main_ll_title.setTypeface(SLEEKL);
        main_ll_title.setTextSize(18);

        travelers_no_container_title.setTypeface(SLEEKL);
        travelers_no_container_title.setTextSize(14);

        travelers_upload_button.setTypeface(SLEEKL);
        travelers_upload_button.setTextSize(13);
        if(travelers_upload_button.getBackground() != null){
            Drawable wrappedDrawable = DrawableCompat.wrap(travelers_upload_button.getBackground()).mutate();
            DrawableCompat.setTint(wrappedDrawable, secondary_color);
            travelers_upload_button.setBackground(wrappedDrawable);
        }
        travelers_upload_button_no.setTypeface(SLEEKL);
        travelers_upload_button_no.setTextSize(13);
        if(travelers_upload_button_no.getBackground() != null){
            Drawable wrappedDrawable = DrawableCompat.wrap(travelers_upload_button_no.getBackground()).mutate();
            DrawableCompat.setTint(wrappedDrawable, secondary_color);
            travelers_upload_button_no.setBackground(wrappedDrawable);
        }

        travelers_see_all_button.setTypeface(SLEEKL);
        travelers_see_all_button.setTextSize(13);
        if(travelers_see_all_button.getBackground() != null){
            Drawable wrappedDrawable = DrawableCompat.wrap(travelers_see_all_button.getBackground()).mutate();
            DrawableCompat.setTint(wrappedDrawable, secondary_color);
            travelers_see_all_button.setBackground(wrappedDrawable);
        }

        travelers_upload_button_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTravelersActionView();
            }
        });
        travelers_see_all_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllTravelersPhotos();
            }
        });
        travelers_upload_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTravelersActionView();
            }
        });

        String localeMain = Localize.translate(EventsDetails.this, "DetailPages", "EventDetails", "travelersLabel");
        localeMain = localeMain == null ? getString(R.string.travelers_photos_title) : localeMain;
        String localeUpload = Localize.translate(EventsDetails.this, "DetailPages", "EventDetails", "travelersUploadButton");
        localeUpload = localeUpload == null ? getString(R.string.travelers_upload_button_title) : localeUpload;
        String localeError = Localize.translate(EventsDetails.this, "DetailPages", "EventDetails", "travelersErrorLabel");
        localeError = localeError == null ? getString(R.string.travelers_no_photos) : localeError;
        travelers_no_container_title.setText(localeError);
        main_ll_title.setText(localeMain);
        travelers_upload_button_no.setText(localeUpload);
        travelers_upload_button.setText(localeUpload);
        String localeSeeAll = Localize.translate(EventsDetails.this, "DetailPages", "EventDetails", "travelersSeeAllButton");
        localeSeeAll = localeSeeAll == null ? getString(R.string.travelers_see_all_button) : localeSeeAll;
        // The translated label carries a %d placeholder, but the server count arrives as a String,
        // so %d is turned into %s before formatting; %s also accepts the 0 used here. Example:
        // "See all (%d)" becomes "See all (%s)" and shows "See all (0)" until the photos have
        // loaded.
        String travelers_see_all_text = localeSeeAll.replace("%d", "%s");
        travelers_see_all_button.setText(String.format(Locale.US, travelers_see_all_text, 0));

        tryGetTravelersPhotos();
    }

    //USER CAN DIRECT UPLOAD PHOTOS OR FROM GALLERY
    public void showTravelersActionView() {
        // Shows a sheet at the bottom of the screen, without background dimming, holding camera
        // and photo library buttons. Either button waits 500 ms, dismisses the sheet and, if a
        // user id is stored, opens the matching upload screen for this event with request code 3,
        // so a successful upload reloads the grid. With no user id it shows a toast with the
        // localized error title instead.
        final Dialog actionSheet = new Dialog(this, R.style.MibeniaSheet);
        Window window = actionSheet.getWindow();
        if(window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            // Clearing FLAG_DIM_BEHIND from the window's flags removes the dimming and leaves all
            // other flags as they were.
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
        }

        actionSheet.setContentView(R.layout.sheet_events_details_add_photos);

        String localeCamera = Localize.translate(EventsDetails.this, "MenuViews", "MyPhotos", "takePhoto");
        final String localeCameraFinal = localeCamera == null ? getString(R.string.my_account_take_photo_text) : localeCamera;
        String localeLibrary = Localize.translate(EventsDetails.this, "MenuViews", "MyPhotos", "photoLibrary");
        final String localeLibraryFinal = localeLibrary == null ? getString(R.string.my_account_photo_library_text) : localeLibrary;

        final Button camera = actionSheet.findViewById(R.id.camera);
        final Button library = actionSheet.findViewById(R.id.library);

        camera.setTypeface(SLEEKL);
        library.setTypeface(SLEEKL);

        camera.setText(localeCameraFinal);
        library.setText(localeLibraryFinal);

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // new Handler() binds to the main looper because this click runs on the main
                // thread, so the delayed dismiss and startActivityForResult also run there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actionSheet.dismiss();
                        SharedPreferences sharedPreferences = getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                        final String user_id = sharedPreferences.getString("user_id", null);

                        if(user_id != null){
                            Intent intent = new Intent(EventsDetails.this, CustomUploadPhotos.class);
                            intent.putExtra("upload_from", "fromTravelers");
                            intent.putExtra("upload_user_id", user_id);
                            intent.putExtra("upload_object_type", "event");
                            intent.putExtra("upload_object_id", eventID);
                            startActivityForResult(intent, 3);
                            overridePendingTransition(R.anim.slide_up, R.anim.stay);
                        }else{
                            Toast toast = Toast.makeText(EventsDetails.this, alertText("title"), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            toast.show();
                        }
                    }
                }, 500);
            }
        });

        library.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actionSheet.dismiss();
                        SharedPreferences sharedPreferences = getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                        final String user_id = sharedPreferences.getString("user_id", null);

                        if(user_id != null){
                            Intent intent = new Intent(EventsDetails.this, CustomUploadGallery.class);
                            intent.putExtra("upload_from", "fromTravelers");
                            intent.putExtra("upload_user_id", user_id);
                            intent.putExtra("upload_object_type", "event");
                            intent.putExtra("upload_object_id", eventID);
                            startActivityForResult(intent, 3);
                            overridePendingTransition(R.anim.slide_up, R.anim.stay);
                        }else{
                            Toast toast = Toast.makeText(EventsDetails.this, alertText("title"), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            toast.show();
                        }
                    }
                }, 500);
            }
        });

        actionSheet.show();
    }

    /**
     * Opens the full travelers' photos list for this event with request code 2, and a RESULT_OK on
     * return reloads the grid. The title comes from resortNameTV, which holds the event name once
     * the event has loaded and the layout's text before that.
     */
    private void showAllTravelersPhotos(){
        Intent intent = new Intent(EventsDetails.this, TravelersPhotosSeeAll.class);
        intent.putExtra("object_id", eventID);
        intent.putExtra("resort_name", resortNameTV.getText().toString());
        intent.putExtra("object_type", "event");
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    /**
     * Loads the signed-in user's photo, stored under photo in mainDelegate, as the account menu
     * icon. onResume invalidates the menu, so this runs again on every return to the page; without
     * a stored photo, the icon from the menu resource stays.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem settingsItem = menu.findItem(R.id.action_name);
        SharedPreferences prefs = getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
        String imageThumb = prefs.getString("photo", null);

        if(imageThumb != null){
            avatarTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    //Set it as the menu icon
                    Drawable d = new BitmapDrawable(getResources(), bitmap);
                    settingsItem.setIcon(d);
                }
                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }
                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            Picasso.get().load(imageThumb).into(avatarTarget);
        }
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater menuInflater = getMenuInflater();

        menuInflater.inflate(R.menu.menu, menu);

        return true;
    }
    /**
     * The avatar item opens the account screen. The toolbar's up arrow finishes this page with the
     * same slide-out transition as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        switch (item.getItemId()){

            case R.id.action_name:
                Intent intent = new Intent(EventsDetails.this, MyAccount.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                return true;
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * overridePendingTransition follows super.onBackPressed so that the slide-out applies to the
     * finish the back key has just started.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_out);
    }
    /**
     * Creates a new progress HUD on each call and keeps only the latest one in hud. Nothing is
     * shown while the activity is finishing.
     */
    public void showHUD(){
        if(!EventsDetails.this.isFinishing()){
            hud = new MibeniaHUD();
            hud.showDialog(EventsDetails.this);
        }

    }
    /**
     * Dismisses the dialog of the most recent HUD. Precondition: showHUD has created hud, since
     * hud.dialog is read directly.
     */
    public void hideHUD(){
        if(hud.dialog.isShowing()){
            hud.dialog.dismiss();
        }
    }

    /**
     * Shows the HUD and starts GetEvent when a network is available; GetEvent's onPostExecute
     * hides it again. Offline, it hides the HUD at once and shows the connection alert, whose
     * button dismisses it and calls this method again, so the user can retry as often as needed.
     */
    public void tryGetEvent(){
        showHUD();
        if (MibeniaUtils.isNetworkAvailable(EventsDetails.this)) {
            new GetEvent(EventsDetails.this).execute();
        } else {
            hideHUD();
            MibeniaAlertView alert = new MibeniaAlertView(EventsDetails.this);
            alert.showDialog(EventsDetails.this, alertText("title"), alertText("content"), alertText("button"));
            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.dialog.dismiss();
                    tryGetEvent();
                }
            });
        }
    }

    /**
     * Routes results by request code: 1 from the full-screen gallery, 2 from the see-all list, 3
     * from either upload screen, and 10 from the full-screen video. Results other than RESULT_OK
     * are ignored for every code.
     */
    @Override
    //Receive Data from Activity
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 1) {

            if(resultCode == RESULT_OK){
                // The full-screen gallery returns its last position as a String extra, and it is
                // parsed and shown 1-based. Example: "3" scrolls to index 3 and the label
                // arguments are 4 and the list size. Integer.parseInt throws on a non-numeric
                // value.
                String gallery_position = intent.getStringExtra("gallery_position");
                if(gallery_position != null){
                    int position = Integer.parseInt(gallery_position);
                    galleryRecyclerView.scrollToPosition(position);
                    imageCount.setText(getString(R.string.gallery_count_concatenation, String.valueOf(position + 1), String.valueOf(galleryFeedsList.size())));
                }
            }

        }else if(requestCode == 2){
            if(resultCode == RESULT_OK){
                reloadTravelerPhotos();
            }
        }else if(requestCode == 3){
            if(resultCode == RESULT_OK){
                reloadTravelerPhotos();
            }
        }else if(requestCode == 10){
            if(resultCode == RESULT_OK){
                // The full-screen player returns where it stopped. The inline player seeks there
                // and resumes, starting from 0 if the extra is missing.
                long seek_to = intent.getLongExtra("seek_to", 0L);
                if(adapter.player != null){
                    adapter.player.seekTo(seek_to);
                    adapter.player.setPlayWhenReady(true);
                }
            }
        }
    }
    /**
     * Runs once the event has been parsed, and only the first gallery item's type decides whether
     * storage permission is asked. If it is a video and the two storage permissions are not both
     * granted, they are requested. A grant sets video_permission, the two other outcomes show a
     * toast, and all three refresh the adapter. In every other case the adapter refreshes at once.
     * Afterwards the counter reads 1 of the list size; a null or empty list changes nothing.
     */
    private void setupGallery(){
        if(galleryFeedsList != null){
            if(galleryFeedsList.size() > 0){
                String type = galleryFeedsList.get(0).getType();
                if(type != null){
                    if(type.equals("video")){
                        // Both read and write storage must be granted. If either one is missing,
                        // both are requested together in a single prompt.
                        if(!isPermissionsGranted(EventsDetails.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})){
                            askCompactPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResult() {
                                @Override
                                public void permissionGranted() {
                                    //permission granted
                                    video_permission = true;
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void permissionDenied() {
                                    //permission denied
                                    Toast toast = Toast.makeText(EventsDetails.this, "Videos cannot be cached, streaming online.", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                    toast.show();
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void permissionForeverDenied() {
                                    // user has checked 'never ask again'
                                    Toast toast = Toast.makeText(EventsDetails.this, "Videos cannot be cached, streaming online.", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                    toast.show();
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }else{
                            video_permission = true;
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    adapter.notifyDataSetChanged();
                }
                imageCount.setText(getString(R.string.gallery_count_concatenation, "1", String.valueOf(galleryFeedsList.size())));
            }
        }
    }

    /**
     * Starts the spinner and the photo request. Offline, it just hides the spinner again, with no
     * alert and neither container shown.
     */
    public void tryGetTravelersPhotos(){
        travelers_spinner.startAnimation();
        travelers_spinner.setVisibility(View.VISIBLE);
        if (MibeniaUtils.isNetworkAvailable(EventsDetails.this)) {
            new GetTravelersPhotos(EventsDetails.this).execute();
        } else {
            travelers_spinner.stopAnimation();
            travelers_spinner.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the first page of travelers' photos for this event. doInBackground runs off the main
     * thread and only reads preferences and activity.eventID. All view work waits for
     * onPostExecute, which passes a JSON object on to didFinishLoadingTravelerPhotos. For a null
     * or non-object response, it hides the spinner and shows the no-photos container.
     */
    private static class GetTravelersPhotos extends AsyncTask<String, String, String> {
        private WeakReference<EventsDetails> activityReference;
        GetTravelersPhotos(EventsDetails context) {
            activityReference = new WeakReference<>(context);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... args) {
            EventsDetails activity = activityReference.get();
            if(activity == null) return null;

            JSONParser jParser = new JSONParser();
            SharedPreferences sharedPreferences = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String API_LINK = sharedPreferences.getString("link", null);
            String API_KEY = sharedPreferences.getString("key", null);
            SharedPreferences prefs = activity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
            String user_id = prefs.getString("user_id", null);

            // The URL is the stored base link plus the endpoint, with the key as a query
            // parameter. The map below holds the fields sent with the POST.
            String url = API_LINK + "getTravelersPhotos/?key=" + API_KEY;
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            // limit 6 and page 1 ask for the first six photos only, which is what the grid shows.
            params.put("limit", "6");
            params.put("page", "1");
            params.put("object_id", activity.eventID);
            params.put("object_type", "event");
            // getting JSON string from URL
            return jParser.makeHttpRequest(url, "POST", params);
        }
        @Override
        protected void onPostExecute(String json) {
            EventsDetails activity = activityReference.get();
            if(activity == null) return;

            JSONObject result = null;
            if(json != null){
                try {
                    // JSONTokener.nextValue checks the top-level value before building an object.
                    // An array or bare string leaves result null, and malformed text throws, is
                    // caught and also leaves it null.
                    if(new JSONTokener(json).nextValue() instanceof JSONObject){
                        result = new JSONObject(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(result != null){
                activity.didFinishLoadingTravelerPhotos(result);
            }else{
                activity.travelers_spinner.stopAnimation();
                activity.travelers_spinner.setVisibility(View.GONE);
                activity.travelers_no_container.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hands the response object to a second background task for parsing; a null argument starts
     * nothing.
     */
    public void didFinishLoadingTravelerPhotos(JSONObject json){
        if(json != null){
            new ParseTravelersPhotosObject(EventsDetails.this).execute(json);
        }
    }
    /**
     * Parses the photos response off the main thread into a list. It records an error message or a
     * JSONException in its own fields, and onPostExecute uses them to pick one of three outcomes:
     * a grid of photos, the no-photos container with the server's error text, or the no-photos
     * container plus a toast with the exception message.
     */
    private static class ParseTravelersPhotosObject extends AsyncTask<JSONObject, Void, List<TravelersPhotosFeedItem>> {
        private WeakReference<EventsDetails> activityReference;
        ParseTravelersPhotosObject(EventsDetails context) {
            activityReference = new WeakReference<>(context);
        }
        private JSONException exception = null;
        /**
         * Total number of photos for this event as sent by the server, kept as a String for the
         * see-all label. It stays "0" if parsing fails before count is read.
         */
        private String photos_count = "0";
        private String error = null;
        @Override
        protected List<TravelersPhotosFeedItem> doInBackground(JSONObject... params) {

            // An "error" key short-circuits parsing. Its message is kept, an empty list is
            // returned, and neither count nor photos is read.
            if(params[0].has("error")){
                try {
                    error = params[0].getString("error");
                } catch (JSONException e) {
                    exception = e;
                }
                List<TravelersPhotosFeedItem> feedsList = new ArrayList<>();
                return feedsList;
            }

            List<TravelersPhotosFeedItem> feedsList = new ArrayList<>();
            JSONArray photosArray = null;
            try {

                // count and photos are required. Each photo also needs all ten fields, so one
                // incomplete photo stops the loop and sets the exception. The photos already
                // parsed are kept in the list, but onPostExecute then shows the no-photos
                // container instead of a partial grid.
                photos_count = params[0].getString("count");

                if(params[0] != null){
                    photosArray = params[0].getJSONArray("photos");
                }

                if(photosArray != null){
                    for (int i = 0; i < photosArray.length(); i++) {
                        JSONObject jObj = photosArray.getJSONObject(i);
                        // Each item is built from a freshly obtained empty Parcel, which is
                        // returned to the pool right away; its fields are then set one by one from
                        // the JSON.
                        Parcel parcel = Parcel.obtain();
                        final TravelersPhotosFeedItem item = new TravelersPhotosFeedItem(parcel);
                        parcel.recycle();

                        item.setPhoto_id(jObj.getString("photo_id"));
                        item.setAlbum_id(jObj.getString("album_id"));
                        item.setUser_id(jObj.getString("user_id"));
                        item.setUser_name(jObj.getString("user_name"));
                        item.setUser_photo(jObj.getString("user_photo"));
                        item.setPhoto_url(jObj.getString("photo_url"));
                        item.setThumb_url(jObj.getString("thumb_url"));
                        item.setLikes(jObj.getString("likes"));
                        // getInt also accepts numeric strings such as "1" and throws on anything
                        // else, which aborts the loop like a missing field.
                        item.setUser_liked(jObj.getInt("user_liked"));
                        item.setUser_reported(jObj.getInt("user_reported"));

                        feedsList.add(item);
                    }
                }
            } catch (JSONException e) {
                exception = e;
            }
            return feedsList;
        }

        @Override
        protected void onPostExecute(List<TravelersPhotosFeedItem> feedsList) {
            EventsDetails activity = activityReference.get();
            if(activity == null) return;
            activity.travelers_spinner.stopAnimation();
            activity.travelers_spinner.setVisibility(View.GONE);
            // The grid is shown only when there is no exception and at least one photo. Example:
            // count "14" with six photos shows six thumbnails and a see-all label built from 14.
            if (exception == null && feedsList != null && feedsList.size() > 0){
                String localeSeeAll = Localize.translate(activity, "DetailPages", "EventDetails", "travelersSeeAllButton");
                localeSeeAll = localeSeeAll == null ? activity.getString(R.string.travelers_see_all_button) : localeSeeAll;
                String travelers_see_all_text = localeSeeAll.replace("%d", "%s");
                activity.travelers_see_all_button.setText(String.format(Locale.US, travelers_see_all_text, photos_count));

                RecyclerView mRecyclerView = activity.findViewById(R.id.recycler_travelers);
                if(!activity.travelers_first_init) {
                    activity.travelers_first_init = true;
                    // Nested scrolling is turned off for the grid inside the page, and the
                    // three-column layout with a spacing of 10 is set up only on the first
                    // successful load.
                    mRecyclerView.setNestedScrollingEnabled(false);
                    mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
                    mRecyclerView.addItemDecoration(new TravelersPhotosSpacing(10));
                }

                // A new adapter is set on each load, so a reload replaces the previous photos
                // rather than adding to them. Tapping any photo opens the full list, not that
                // single photo.
                final TravelersPhotosAdapter adapter = new TravelersPhotosAdapter(activity, feedsList);
                mRecyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                adapter.setOnItemClickListener(new TravelersPhotosOnItemClickListener() {
                    @Override
                    public void onItemClick(TravelersPhotosFeedItem item, View view, int position) {
                        activity.showAllTravelersPhotos();
                    }
                });
                activity.travelers_yes_container.setVisibility(View.VISIBLE);
            }else if(error != null){
                activity.travelers_no_container.setVisibility(View.VISIBLE);
                activity.travelers_no_container_title.setText(error);
            }else{
                // An empty list with no error and no exception also ends here: the no-photos
                // container shows with its default text, and no toast appears.
                activity.travelers_no_container.setVisibility(View.VISIBLE);
                if(exception != null){
                    Toast toast = Toast.makeText(activity, exception.getLocalizedMessage(), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                }
            }
        }
    }

    /**
     * Hides both containers before refetching, so the spinner shows alone until the parse result
     * decides which container comes back.
     */
    public void reloadTravelerPhotos(){
        travelers_yes_container.setVisibility(View.GONE);
        travelers_no_container.setVisibility(View.GONE);
        tryGetTravelersPhotos();
    }

    /**
     * Fetches the event by event id and resort id for the current user. onPostExecute passes a
     * JSON object response to ParseCustomWrapper. A null, malformed or non-object response shows
     * the connection alert, whose button runs the whole request again through tryGetEvent.
     */
    private static class GetEvent extends AsyncTask<String, String, String> {
        private WeakReference<EventsDetails> activityReference;
        GetEvent(EventsDetails context) {
            activityReference = new WeakReference<>(context);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... args) {
            EventsDetails activity = activityReference.get();
            if(activity == null) return null;

            JSONParser jParser = new JSONParser();
            SharedPreferences sharedPreferences = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String API_LINK = sharedPreferences.getString("link", null);
            String API_KEY = sharedPreferences.getString("key", null);
            SharedPreferences prefs = activity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
            // Unlike the other requests on this page, a missing user id is sent as an empty string
            // rather than null.
            String user_id = prefs.getString("user_id", "");

            String url = API_LINK + "getEvent/?key=" + API_KEY;
            HashMap<String, String> params = new HashMap<>();
            params.put("event_id", activity.eventID);
            params.put("resort_id", activity.resortID);
            params.put("user_id", user_id);
            // getting JSON string from URL
            return jParser.makeHttpRequest(url, "POST", params);
        }
        @Override
        protected void onPostExecute(String json) {
            EventsDetails activity = activityReference.get();
            if(activity == null) return;
            // The HUD is hidden before the response is checked, so it closes on success and
            // failure alike; a retry from the alert shows a new one.
            activity.hideHUD();

            JSONObject result = null;
            if(json != null){
                try {
                    if(new JSONTokener(json).nextValue() instanceof JSONObject){
                        result = new JSONObject(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(result != null){
                new ParseCustomWrapper(activity).execute(result);
            }else{
                MibeniaAlertView alert = new MibeniaAlertView(activity);
                alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dialog.dismiss();
                        activity.tryGetEvent();
                    }
                });
            }
        }
    }

    /**
     * Parses the event response. The gallery and vendor items are collected in the CustomWrapper
     * and appended to the activity's galleryFeedsList and repFeedsList on the main thread. All
     * other fields also go into the CustomWrapper.
     */
    private static class ParseCustomWrapper extends AsyncTask<JSONObject, Void, CustomWrapper> {
        private WeakReference<EventsDetails> activityReference;
        ParseCustomWrapper(EventsDetails context) {
            activityReference = new WeakReference<>(context);
        }
        private JSONException exception = null;
        @Override
        protected CustomWrapper doInBackground(JSONObject... jsonObjects) {
            // Only the activity's presence is checked here. doInBackground reads nothing else from
            // it, so parsing never touches views off the main thread.
            EventsDetails activity = activityReference.get();
            if(activity == null) return null;

            CustomWrapper wrapper = new CustomWrapper();

            // Gallery items and vendors are collected in the wrapper's lists first. After that,
            // event_name, event_location, event_description, event_type, event_lat, event_lng,
            // vendor_photo, vendor_name and vendor_id are read with getString, so they are
            // required. Any one of them missing throws, stores the exception, and makes
            // onPostExecute show the error alert instead of filling the page. Every other field is
            // optional and checked with has() or optString.
            try {
                //GALLERY FEED
                if(jsonObjects[0].has("gallery")){
                    // Each gallery entry sets missing photo_link, video_link, title and type to
                    // "". It also copies the top-level event_name into its resort name and leaves
                    // the country name empty. The click handler treats any type other than "video"
                    // as a photo.
                    JSONArray galleryArray = jsonObjects[0].getJSONArray("gallery");
                    if(galleryArray.length() > 0){
                        for (int i = 0; i < galleryArray.length(); i++) {
                            JSONObject obj = galleryArray.getJSONObject(i);
                            Parcel parcel = Parcel.obtain();
                            final GalleryFeedItem item = new GalleryFeedItem(parcel);
                            parcel.recycle();
                            if(obj != null){
                                if(obj.has("photo_link")){
                                    item.setPhoto_link(obj.getString("photo_link"));
                                }else{
                                    item.setPhoto_link("");
                                }
                                if(obj.has("video_link")){
                                    item.setVideo_link(obj.getString("video_link"));
                                }else{
                                    item.setVideo_link("");
                                }
                                if(obj.has("title")){
                                    item.setTitle(obj.getString("title"));
                                }else{
                                    item.setTitle("");
                                }
                                if(obj.has("type")){
                                    item.setType(obj.getString("type"));
                                }else{
                                    item.setType("");
                                }
                                if(jsonObjects[0].has("event_name")){
                                    item.setResort_name((jsonObjects[0].getString("event_name")));
                                }else{
                                    item.setResort_name("");
                                }
                                item.setCountry_name("");
                            }
                            wrapper.galleryItems.add(item);
                        }
                    }
                }

                //VENDOR FEED
                if(jsonObjects[0].has("vendors")){
                    // Vendor fields are copied only when they are present as JSON strings; numbers
                    // or JSON nulls under the same keys leave the item's field unset. An item is
                    // still added even when every field is missing.
                    JSONArray repsArray = jsonObjects[0].getJSONArray("vendors");
                    if(repsArray.length() > 0){
                        for (int i = 0; i < repsArray.length(); i++) {
                            JSONObject obj = repsArray.getJSONObject(i);
                            RepFeedItem feedItem = new RepFeedItem();
                            if(obj != null){
                                //VENDOR ID
                                if(obj.has("vendor_id")){
                                    Object obj2 = obj.get("vendor_id");
                                    if(obj2 instanceof String){
                                        String res = (String) obj2;
                                        feedItem.setAgent_id(res);
                                    }
                                }

                                //VENDOR NAME
                                if(obj.has("vendor_name")){
                                    Object obj2 = obj.get("vendor_name");
                                    if(obj2 instanceof String){
                                        String res = (String) obj2;
                                        feedItem.setAgent_name(res);
                                    }
                                }

                                //VENDOR PHOTO
                                if(obj.has("vendor_photo")){
                                    Object obj2 = obj.get("vendor_photo");
                                    if(obj2 instanceof String){
                                        String res = (String) obj2;
                                        feedItem.setAgent_photo(res);
                                    }
                                }

                                //VENDOR EMAIL
                                if(obj.has("vendor_email")){
                                    Object obj2 = obj.get("vendor_email");
                                    if(obj2 instanceof String){
                                        String res = (String) obj2;
                                        feedItem.setAgent_email(res);
                                    }
                                }

                                //VENDOR PHONE
                                if(obj.has("vendor_phone")){
                                    Object obj2 = obj.get("vendor_phone");
                                    if(obj2 instanceof String){
                                        String res = (String) obj2;
                                        feedItem.setAgent_phone(res);
                                    }
                                }

                                //VENDOR FB
                                if(obj.has("vendor_facebook")){
                                    Object obj2 = obj.get("vendor_facebook");
                                    if(obj2 instanceof String){
                                        String res = (String) obj2;
                                        feedItem.setAgent_facebook(res);
                                    }
                                }

                                //VENDOR TWITTER
                                if(obj.has("vendor_twitter")){
                                    Object obj2 = obj.get("vendor_twitter");
                                    if(obj2 instanceof String){
                                        String res = (String) obj2;
                                        feedItem.setAgent_twitter(res);
                                    }
                                }

                                //VENDOR INSTAGRAM
                                if(obj.has("vendor_instagram")){
                                    Object obj2 = obj.get("vendor_instagram");
                                    if(obj2 instanceof String){
                                        String res = (String) obj2;
                                        feedItem.setAgent_instagram(res);
                                    }
                                }

                                //VENDOR WEBSITE
                                if(obj.has("vendor_website")){
                                    Object obj2 = obj.get("vendor_website");
                                    if(obj2 instanceof String){
                                        String res = (String) obj2;
                                        feedItem.setAgent_website(res);
                                    }
                                }

                                //VENDOR AVAILABILITY
                                if(obj.has("vendor_availability")){
                                    Object obj2 = obj.get("vendor_availability");
                                    if(obj2 instanceof String){
                                        String res = (String) obj2;
                                        feedItem.setAgent_availability(res);
                                    }
                                }
                                //SCHEDULE
                                if(obj.has("agent_has_schedule")){
                                    // The schedule is stored only if agent_has_schedule is a
                                    // Boolean true and agent_schedule is an array; a string "true"
                                    // does not count. Spoken languages below follow the same rule
                                    // with their own keys.
                                    Object obj2 = obj.get("agent_has_schedule");
                                    if(obj2 instanceof Boolean){
                                        boolean has_schedule = (boolean) obj2;
                                        if(has_schedule){
                                            if(obj.has("agent_schedule")){
                                                Object obj3 = obj.get("agent_schedule");
                                                if(obj3 instanceof JSONArray){
                                                    JSONArray schedule_arr = (JSONArray) obj3;
                                                    feedItem.setAgent_schedule(schedule_arr);
                                                }
                                            }
                                        }
                                    }
                                }
                                if(obj.has("agent_has_spoken_languages")){
                                    Object obj2 = obj.get("agent_has_spoken_languages");
                                    if(obj2 instanceof Boolean){
                                        boolean has_languages = (boolean) obj2;
                                        if(has_languages){
                                            if(obj.has("agent_spoken_languages")){
                                                Object obj3 = obj.get("agent_spoken_languages");
                                                if(obj3 instanceof JSONArray){
                                                    JSONArray languages = (JSONArray) obj3;
                                                    feedItem.setSpoken_languages(languages);
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                            wrapper.repItems.add(feedItem);
                        }
                    }
                }

                //NAME
                wrapper.eventName = jsonObjects[0].getString("event_name");
                //SUBTITLE
                wrapper.eventSubtitle = jsonObjects[0].getString("event_location");
                //DESC
                wrapper.eventDesc = jsonObjects[0].getString("event_description");
                //BUY URL
                if(jsonObjects[0].has("event_buy")){
                    // For these optional fields, a missing key, an empty string and the literal
                    // text "null" all count as absent and leave the wrapper field null. Example:
                    // event_price "null" keeps eventPrice null, which hides the entrance section.
                    // getString converts other values to text, so a numeric price 15 becomes "15".
                    if(!jsonObjects[0].getString("event_buy").equals("") && !jsonObjects[0].getString("event_buy").equals("null")) wrapper.eventBuyURL = jsonObjects[0].getString("event_buy");
                }
                //PRICE
                if(jsonObjects[0].has("event_price")){
                    if(!jsonObjects[0].getString("event_price").equals("") && !jsonObjects[0].getString("event_price").equals("null")) wrapper.eventPrice = jsonObjects[0].getString("event_price");
                }
                //PLACE ID
                if(jsonObjects[0].has("place_id")){
                    if(!jsonObjects[0].getString("place_id").equals("") && !jsonObjects[0].getString("place_id").equals("null")) wrapper.placeID = jsonObjects[0].getString("place_id");
                }
                //PLACE PHOTO
                if(jsonObjects[0].has("place_photo")){
                    if(!jsonObjects[0].getString("place_photo").equals("") && !jsonObjects[0].getString("place_photo").equals("null")) wrapper.placePhoto = jsonObjects[0].getString("place_photo");
                }
                //PLACE NAME
                if(jsonObjects[0].has("place_name")){
                    if(!jsonObjects[0].getString("place_name").equals("") && !jsonObjects[0].getString("place_name").equals("null")) wrapper.placeName = jsonObjects[0].getString("place_name");
                }
                //RESORT NAME
                if(jsonObjects[0].has("resort_name")){
                    if(!jsonObjects[0].getString("resort_name").equals("") && !jsonObjects[0].getString("resort_name").equals("null")) wrapper.resortName = jsonObjects[0].getString("resort_name");
                }
                //MAP PIN
                if(jsonObjects[0].has("event_pin")){
                    // map_pin and event_thumb are taken only when they are strings, with no test
                    // for empty or "null" text.
                    Object obj = jsonObjects[0].get("event_pin");
                    if(obj instanceof String){
                        wrapper.map_pin = (String) obj;
                    }
                }
                //EVENT THUMB
                if(jsonObjects[0].has("event_thumb")){
                    Object obj = jsonObjects[0].get("event_thumb");
                    if(obj instanceof String){
                        wrapper.eventThumb = (String) obj;
                    }
                }

                // show_agents starts as true, so the contact section is hidden only when the
                // server sends a Boolean false.
                if(jsonObjects[0].has("show_agents")){
                    Object obj = jsonObjects[0].get("show_agents");
                    if(obj instanceof Boolean){
                        wrapper.show_agents = (Boolean) obj;
                    }
                }

                //WHEN LABEL
                wrapper.eventWhenTitle = jsonObjects[0].optString("event_when_title", "");
                //WHEN SUBTITLE
                wrapper.eventWhenDesc = jsonObjects[0].optString("event_when_description", "");
                //EVENT TYPE
                wrapper.eventType = jsonObjects[0].getString("event_type");
                //LAT
                wrapper.eventLat = jsonObjects[0].getString("event_lat");
                //LNG
                wrapper.eventLng = jsonObjects[0].getString("event_lng");

                //VENDOR PHOTO
                wrapper.vendorPhoto = jsonObjects[0].getString("vendor_photo");
                //VENDOR NAME
                wrapper.vendorName = jsonObjects[0].getString("vendor_name");
                //VENDOR ID
                wrapper.vendorID = jsonObjects[0].getString("vendor_id");
            } catch (JSONException e) {
                exception = e;
            }
            // The wrapper is returned even after an exception. onPostExecute checks exception
            // first and then ignores the wrapper, so no partial data, not even the gallery and
            // vendor items already collected, reaches the page.
            return wrapper;
        }

        /**
         * On success, fills the page from the wrapper on the main thread. It appends the gallery
         * and vendor items to the activity's lists, sets the event texts, wires the chat, buy,
         * place and map actions, sizes the map image and sets up the vendor section. Last, it
         * calls setupGallery and makes the scroll container opaque. On failure, it prints the
         * exception and shows an alert.
         */
        @Override
        protected void onPostExecute(final CustomWrapper wrapper) {
            EventsDetails activity = activityReference.get();
            if(activity == null) return;
            if(exception == null){
                // The items are appended to the lists the adapters already hold. The vendor
                // adapter is refreshed further down, and the gallery adapter inside setupGallery.
                activity.galleryFeedsList.addAll(wrapper.galleryItems);
                activity.repFeedsList.addAll(wrapper.repItems);
                activity.navigationSubtitle.setText(wrapper.eventName);
                activity.imageCount.setText(activity.getString(R.string.gallery_count_concatenation, "1", String.valueOf(activity.galleryFeedsList.size())));
                activity.resortNameTV.setText(wrapper.eventName);
                activity.aboutCardViewTitle.setText(wrapper.eventName);
                activity.aboutCardViewSubtitle.setText(wrapper.eventSubtitle);
                activity.aboutCardViewDesc.setText(wrapper.eventDesc);
                activity.chatWithPlace.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Scrolls toward the end of the page by animating scrollY to the height of
                        // the scroll view's first child over 500 ms.
                        int bottom = activity.scrollView.getChildAt(0).getHeight();
                        ObjectAnimator.ofInt(activity.scrollView, "scrollY", bottom).setDuration(500).start();
                    }
                });
                // The buy button shows only when a usable event_buy URL was parsed; it opens that
                // URL in the in-app browser with the event name as subtitle.
                if(wrapper.eventBuyURL != null){
                    activity.buyNowButton.setVisibility(View.VISIBLE);
                    activity.buyNowButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String localeTitle = Localize.translate(activity, "Viewers", "HOOHBrowser", "tickets_title");
                            String localeTitle2 = localeTitle == null ? "BUY TICKETS" : localeTitle;

                            Intent intent = new Intent(activity, BrowserView.class);
                            intent.putExtra("url", wrapper.eventBuyURL);
                            intent.putExtra("title", localeTitle2);
                            intent.putExtra("subtitle", activity.navigationSubtitle.getText().toString());
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                    });
                }else{
                    activity.buyNowButton.setVisibility(View.GONE);
                }
                // Without a price, both the entrance card and its heading are hidden.
                if(wrapper.eventPrice != null){
                    activity.entranceTitle.setText(wrapper.eventPrice);
                }else{
                    activity.entranceContainer.setVisibility(View.GONE);
                    activity.entranceTextView.setVisibility(View.GONE);
                }
                activity.whenTitle.setText(wrapper.eventWhenTitle);
                activity.whenSubtitle.setText(wrapper.eventWhenDesc);
                // The where card needs both a place id and a place photo; if either is missing,
                // the card and its heading are hidden. The card's subtitle shows the event type,
                // its description repeats the event description, and tapping it opens the place's
                // detail page.
                if(wrapper.placeID != null && wrapper.placePhoto != null){
                    Picasso.get().load(wrapper.placePhoto).fit().into(activity.placeImage);
                    activity.placeTitle.setText(wrapper.placeName);
                    activity.placeSubtitle.setText(wrapper.eventType);
                    activity.placeLocation.setText(wrapper.resortName);
                    activity.placeDesc.setText(wrapper.eventDesc);
                    activity.whereContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, PlaceDetails.class);
                            intent.putExtra("place_id", wrapper.placeID);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                    });
                }else{
                    activity.whereTextView.setVisibility(View.GONE);
                    activity.whereContainer.setVisibility(View.GONE);
                }
                activity.locationImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The map screen receives the coordinates as the strings the server sent,
                        // plus the pin, name, description and thumbnail. For events, rating is
                        // empty and has_video is false.
                        Intent intent = new Intent(activity, MapView.class);
                        intent.putExtra("lat", wrapper.eventLat);
                        intent.putExtra("lng", wrapper.eventLng);
                        intent.putExtra("pin", wrapper.map_pin);
                        intent.putExtra("subtitle", activity.navigationSubtitle.getText());
                        intent.putExtra("name", wrapper.eventName);
                        intent.putExtra("description", wrapper.eventDesc);
                        intent.putExtra("hooh_model_name","Event");
                        intent.putExtra("has_video", false);
                        intent.putExtra("business_thumb", wrapper.eventThumb);
                        intent.putExtra("rating", "");
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                    }
                });
                // Posted so it runs after layout, when locationImage has its measured width. The
                // view is made half as tall as it is wide, while the static map image requested is
                // a third as tall, at scale 2. Example: a 1080 px wide view becomes 540 px tall
                // and asks for a 1080x360 map at zoom 18, with the event pin at its lat and lng.
                activity.locationImage.post(new Runnable() {
                    @Override
                    public void run() {
                        int maxWidth = activity.locationImage.getMeasuredWidth();
                        activity.locationImage.getLayoutParams().height = maxWidth / 2;
                        String MAP_URL = "http://maps.google.com/maps/api/staticmap?markers=icon:" + wrapper.map_pin + "|scale:2|" + wrapper.eventLat + "," + wrapper.eventLng + "&zoom=18&size=" + maxWidth + "x" + (maxWidth / 3) + "&sensor=true&key=YOUR_MAPS_API_KEY";
                        Picasso.get().load(MAP_URL).into(activity.locationImage);
                    }
                });
                // Zero or one vendor drops the recycler's padding and keeps the swipe hint hidden.
                // Two or more show the hint and start its loop. With show_agents false, the whole
                // contact section is hidden.
                if(wrapper.show_agents){
                    //REPS FEED
                    if(activity.repFeedsList.size() <= 1){
                        activity.repRecycler.setPadding(0,0,0,0);
                        activity.swipe_image.setVisibility(View.INVISIBLE);
                    }else{
                        if (activity.swipe_image.getVisibility() == View.INVISIBLE){
                            activity.swipe_image.setVisibility(View.VISIBLE);
                        }
                        // can_show_swipe has to be true before the first startSwipeAnimation call,
                        // which returns at once otherwise.
                        activity.can_show_swipe = true;
                        activity.startSwipeAnimation();
                    }
                    // The list was appended in place, so the adapter has to be told that its data
                    // changed.
                    activity.repAdapter.notifyDataSetChanged();
                }else{
                    activity.agentCardViewTitle.setVisibility(View.GONE);
                    activity.rep_container.setVisibility(View.GONE);
                }

                // setupGallery must come after the gallery list has been appended, because it
                // reads the first item's type and the list size.
                activity.setupGallery();
                activity.scrollView.setAlpha(1f);
            }else{
                exception.printStackTrace();
                MibeniaAlertView alert = new MibeniaAlertView(activity);
                alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button only dismisses the alert; the event is not requested again,
                        // and the page stays unfilled and at its layout alpha.
                        exception = null;
                        alert.dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Posts the user and event ids to mark attendance. tryAttendEvent has already hidden the
     * button and shown the spinner. onPostExecute stops the spinner, then shows the attended label
     * when saved is true, or the button again when saved is false or the response is null,
     * malformed or not an object. A response object without a saved key shows neither, and a
     * non-boolean saved value shows the connection alert with a retry.
     */
    private static class AttendEvent extends AsyncTask<String, String, String> {
        private WeakReference<EventsDetails> activityReference;
        AttendEvent(EventsDetails context) {
            activityReference = new WeakReference<>(context);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... args) {
            EventsDetails activity = activityReference.get();
            if(activity == null) return null;

            JSONParser jParser = new JSONParser();
            SharedPreferences sharedPreferences = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String API_LINK = sharedPreferences.getString("link", null);
            String API_KEY = sharedPreferences.getString("key", null);
            SharedPreferences prefs = activity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
            String user_id = prefs.getString("user_id", null);
            String url = API_LINK + "attendEvent/?key=" + API_KEY;
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("event_id", activity.eventID);
            // getting JSON string from URL
            return jParser.makeHttpRequest(url, "POST", params);
        }
        @Override
        protected void onPostExecute(String json) {
            EventsDetails activity = activityReference.get();
            if(activity == null) return;
            activity.attendEventProgress.stopAnimation();
            activity.attendEventProgress.setVisibility(View.GONE);
            JSONObject result = null;
            if(json != null){
                try {
                    if(new JSONTokener(json).nextValue() instanceof JSONObject){
                        result = new JSONObject(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(result != null){
                try {
                    if(result.has("saved")){
                        if(result.getBoolean("saved")){
                            activity.attendedLabel.setVisibility(View.VISIBLE);
                        }else{
                            activity.attendEventButton.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MibeniaAlertView alert = new MibeniaAlertView(activity);
                    alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dialog.dismiss();
                            activity.tryAttendEvent();
                        }
                    });
                }
            }else{
                activity.attendEventButton.setVisibility(View.VISIBLE);

            }
        }
    }
    /**
     * Offline, the button stays visible and the connection alert offers a retry that calls this
     * method again.
     */
    public void tryAttendEvent(){
        if (MibeniaUtils.isNetworkAvailable(EventsDetails.this)) {
            attendEventButton.setVisibility(View.GONE);
            attendEventProgress.setVisibility(View.VISIBLE);
            attendEventProgress.startAnimation();
            new AttendEvent(EventsDetails.this).execute();
        } else {
            MibeniaAlertView alert = new MibeniaAlertView(EventsDetails.this);
            alert.showDialog(EventsDetails.this, alertText("title"), alertText("content"), alertText("button"));
            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.dialog.dismiss();
                    tryAttendEvent();
                }
            });
        }
    }
    /**
     * Carries the parsed event from ParseCustomWrapper's background step to its onPostExecute.
     * String fields stay null when absent, and the page uses that to hide the buy button, the
     * entrance section and the where section. show_agents starts true, and both item lists start
     * empty.
     */
    private static class CustomWrapper {
        String eventName = null;
        String eventThumb = null;
        String eventSubtitle = null;
        String eventDesc = null;
        String eventBuyURL = null;
        String eventPrice = null;
        String eventWhenTitle = null;
        String eventWhenDesc = null;
        String eventType = null;
        String eventLat = null;
        String eventLng = null;
        String vendorID = null;
        String vendorName = null;
        String vendorPhoto = null;
        String placeID = null;
        String placePhoto = null;
        String placeName = null;
        String resortName = null;
        boolean show_agents = true;
        String map_pin = null;
        List<GalleryFeedItem> galleryItems = new ArrayList<>();
        List<RepFeedItem> repItems = new ArrayList<>();
    }
    /**
     * On each return to the page, the options menu is invalidated, which runs onPrepareOptionsMenu
     * again and reloads the avatar. A new BadgeTask is also started with this activity as its
     * BadgeTaskCompleted listener.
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
     * Sends the logout request with the user id and the device token. On a non-empty response it
     * queues the local sign-out for when the drawer finishes closing: Facebook and Google
     * sign-out, clearing all mainDelegate preferences, then the login screen with CLEAR_TOP while
     * this page finishes. A null or empty response starts the flow again from the confirmation
     * dialog.
     */
    private static class Logout extends AsyncTask<String, String, String> {
        private WeakReference<EventsDetails> activityReference;
        Logout(EventsDetails context) {
            activityReference = new WeakReference<>(context);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            EventsDetails activity = activityReference.get();
            if(activity == null) return null;
            JSONParser jParser = new JSONParser();

            SharedPreferences sharedPreferences = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String API_LINK = sharedPreferences.getString("link", null);
            String API_KEY = sharedPreferences.getString("key", null);

            SharedPreferences prefs = activity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
            String user_id = prefs.getString("user_id", null);

            String url = API_LINK + "logout/?key=" + API_KEY;
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("udid", SharedPrefManager.getInstance(activity).getDeviceToken());
            // getting JSON string from URL
            return jParser.makeHttpRequest(url, "POST", params);
        }
        @Override
        protected void onPostExecute(String json) {
            EventsDetails activity = activityReference.get();
            if(activity == null) return;
            activity.hideHUD();

            if(json != null && json.length() > 0){
                activity.mDrawerLayout.addDrawerListener(new SimpleDrawerListener() {
                    @Override
                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);
                        activity.mDrawerLayout.removeDrawerListener(this);
                        //GO BACK TO LOGIN SCREEN, INVALIDATE CURRENT LOGIN SESSION
                        //REMOVE ALL SHARED PREFERENCES
                        //END FACEBOOK SESSION
                        LoginManager.getInstance().logOut();
                        HOOHSingleton application = ((HOOHSingleton) activity.getApplicationContext());
                        GoogleSignInClient client = application.getGoogleClient();
                        if(client != null){
                            client.signOut();
                        }
                        // Clearing mainDelegate removes user_id, photo, has_holiday and the stored
                        // URLs that the other drawer items read, so it happens only after the
                        // server has answered and the other sign-outs are done.
                        activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE).edit().clear().apply();

                        Intent intent = new Intent(activity, LoginScreen.class);
                        // CLEAR_TOP removes any activities above an existing login screen in the
                        // task, and finish also ends this page, so pressing back does not return
                        // to it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.finish();
                        activity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                    }
                });
                // If the drawer is closed, opening it delays the sign-out until the user closes it
                // again.
                if (activity.mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                    activity.mDrawerLayout.closeDrawer(GravityCompat.START);
                }else{
                    activity.mDrawerLayout.openDrawer(GravityCompat.START);
                }
            }else {
                activity.tryLogout();
            }
        }
    }
    /**
     * Asks for confirmation, with translated texts that fall back to English. Yes shows the HUD
     * and starts Logout when online; offline it hides the HUD and shows this dialog again. No only
     * closes the dialog.
     */
    public void tryLogout(){
        String localeLogout = Localize.translate(EventsDetails.this, "Menu", "HOOHMenu2", "menu_cell_logout");
        String localeLogout2 = localeLogout == null ? "Logout" : localeLogout;
        String localeLogout3 = Localize.translate(EventsDetails.this, "Menu", "HOOHMenu2", "menu_cell_logout_question");
        String localeLogout4 = localeLogout3 == null ? "Are you sure?" : localeLogout3;
        String localeYes = Localize.translate(EventsDetails.this, "alert", "alert_button_yes", null);
        String localeYesF = localeYes == null ? "Yes" : localeYes;
        String localeNo = Localize.translate(EventsDetails.this, "alert", "alert_button_no", null);
        String localeNoF = localeNo == null ? "No" : localeNo;

        AlertDialog dialog = new AlertDialog.Builder(EventsDetails.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setIcon(null)
                .setTitle(localeLogout2)
                .setMessage(localeLogout4)
                .setPositiveButton(localeYesF, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showHUD();
                        if (MibeniaUtils.isNetworkAvailable(EventsDetails.this)) {
                            new Logout(EventsDetails.this).execute();
                        } else {
                            hideHUD();
                            tryLogout();
                        }

                    }
                })
                .setNegativeButton(localeNoF, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
        // AlertDialog only returns its buttons after show, so both are tinted with the secondary
        // color once the dialog is on screen.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(secondary_color);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(secondary_color);
    }
    /**
     * Builds an opaque color from the stored primary_r, primary_g and primary_b channels, each 0
     * when missing. Example: 30, 144 and 255 give Color.argb(255, 30, 144, 255); with nothing
     * stored, the result is opaque black.
     */
    private void createPrimaryColor() {
        SharedPreferences sharedPreferences = getSharedPreferences(FWL_COLORS, MODE_PRIVATE);
        int prim_A = 255;
        int prim_R = sharedPreferences.getInt("primary_r", 0);
        int prim_G = sharedPreferences.getInt("primary_g", 0);
        int prim_B = sharedPreferences.getInt("primary_b", 0);
        primary_color = Color.argb(prim_A, prim_R, prim_G, prim_B);
    }
    /**
     * Same as createPrimaryColor but for the secondary_r/g/b channels. This color tints the
     * buttons, spinners, accent texts and the logout dialog's buttons.
     */
    private void createSecondaryColor() {
        SharedPreferences sharedPreferences = getSharedPreferences(FWL_COLORS, MODE_PRIVATE);
        int sec_A = 255;
        int sec_R = sharedPreferences.getInt("secondary_r", 0);
        int sec_G = sharedPreferences.getInt("secondary_g", 0);
        int sec_B = sharedPreferences.getInt("secondary_b", 0);
        secondary_color = Color.argb(sec_A, sec_R, sec_G, sec_B);
    }
    //LOCALIZED ALERT TEXT: "title", "content", anything else gives the button text
    private String alertText(String type){
        // All three translations are looked up on every call, each falling back to English when
        // null, and only the requested one is returned.
        String localeTitle = Localize.translate(EventsDetails.this, "alert", "alert_title", null);
        if(localeTitle == null){
            localeTitle = "ERROR";
        }
        String localeContent = Localize.translate(EventsDetails.this, "alert", "alert_content", null);
        if(localeContent == null){
            localeContent = "Check your internet connection";
        }
        String localeButton = Localize.translate(EventsDetails.this, "alert", "alert_button_ok", null);
        if(localeButton == null){
            localeButton = "Ok";
        }
        if(type.equals("title")){
            return localeTitle;
        }
        if(type.equals("content")){
            return localeContent;
        }
        return localeButton;
    }

}
