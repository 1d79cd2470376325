/*
 * Shows one offer's details and lets the user redeem it, on a screen that also carries the app's
 * side drawer menu. onCreate reads the offer id, resort id, name and redeemed flag from the
 * launching Intent, styles the views with colours kept in preferences, wires the gallery and the
 * drawer, and calls tryGetOffer. GetOffer posts to the getOffer endpoint, ParseCustomWrapper turns
 * the JSON reply into a CustomWrapper in the background, and its onPostExecute fills the texts,
 * the redeem button and the gallery list. A tap on the unredeemed button runs tryRedeemOffer, then
 * RedeemOffer, then didFinishLoadingRedeemOffer, and a saved redeem sets offerGotRedeemed so the
 * Up and Back paths return RESULT_OK. Drawer taps, the badge refresh and logout all work on the
 * shared mDrawerLayout and mDrawerList fields.
 */
package me.mibenia.destinationservices.DetailPages;

import android.Manifest;
import android.app.Activity;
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
import android.os.Parcel;
import android.os.Parcelable;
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.facebook.login.LoginManager;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.FWLAlert.MibeniaHUD;
import me.mibenia.destinationservices.Helpers.BadgeTask;
import me.mibenia.destinationservices.Helpers.BadgeTaskCompleted;
import me.mibenia.destinationservices.Helpers.MibeniaReadMore;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.SharedPrefManager;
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
import me.mibenia.destinationservices.Viewers.BrowserView;
import me.mibenia.destinationservices.Viewers.FullScreenGallery;
import me.mibenia.destinationservices.Viewers.FullScreenVideo;
import me.mibenia.destinationservices.Viewers.GalleryFeedItem;
import me.mibenia.destinationservices.Viewers.VideoGalleryAdapter;
import me.mibenia.destinationservices.Viewers.VideoGalleryClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;
import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

/**
 * Extends the permission helper activity so setupGallery can call isPermissionsGranted and
 * askCompactPermissions. Implements BadgeTaskCompleted so the BadgeTask started in each onResume
 * reports its reply to onBadgeTaskComplete, which rewrites the drawer badges.
 */
public class OfferDetails extends ActivityManagePermission implements BadgeTaskCompleted {

    /**
     * Name of the preferences file holding the separate red, green and blue ints that
     * createPrimaryColor and createSecondaryColor read.
     */
    private static final String FWL_COLORS = "colors";
    /**
     * Name of the preferences file holding the API base link and key. GetOffer, RedeemOffer and
     * Logout each append their endpoint path and the key to that link.
     */
    private static final String API_DATA = "API";

    //FWL COLORS
    private int primary_color;
    /**
     * Both colours are built once at the very start of onCreate, before any view uses them.
     * Primary tints the status bar, toolbar and unredeemed button; secondary tints the progress
     * ring, the about subtitle, the redeemed button and the logout dialog buttons.
     */
    private int secondary_color;

    /**
     * Replaced by a new instance on each showHUD call, and hideHUD dismisses whichever instance
     * was made last, so every hideHUD call must follow at least one showHUD call.
     */
    private MibeniaHUD hud;

    /**
     * Shared by the click listener, ParseCustomWrapper and didFinishLoadingRedeemOffer, which all
     * swap its background between the green and red drawables and set its text.
     */
    private Button redeemOfferButton;

    /**
     * Shows the "n of m" gallery position; the scroll listener, both arrow buttons,
     * onActivityResult and the parse result each rewrite it with a 1-based index.
     */
    private TextView imageCount;
    private ScrollView scrollView;
    private TextView aboutCardViewTitle;
    private TextView aboutCardViewSubtitle;
    private MibeniaReadMore aboutCardViewDesc;

    private RecyclerView galleryRecyclerView;

    /**
     * Set when the user starts dragging the gallery and cleared when the scroll settles, so the
     * counter is updated once per user drag. The arrow buttons call scrollToPosition and set the
     * counter themselves.
     */
    private boolean hasStarted;

    /**
     * Read from the launching Intent and left null when the extra is absent. GetOffer posts the
     * offer and resort ids, and RedeemOffer posts the offer id, in the request values.
     */
    private String offerID;
    private String resortID;
    private String extrasOfferName;
    /**
     * Defaults to true, so a launch without an is_redeemed extra first shows the redeemed state
     * and the button ignores taps. The server value from ParseCustomWrapper overwrites it, and
     * didFinishLoadingRedeemOffer sets it after a redeem call.
     */
    private boolean extrasIsRedeemed = true;
    /**
     * Becomes true only when a redeem call in this session returns saved as true. The Up button
     * and Back key turn it into RESULT_OK for the caller, and into RESULT_CANCELED otherwise.
     */
    private boolean offerGotRedeemed = false;

    /**
     * Taken from the isTablet resource bool in onCreate. It decides the orientation lock, the
     * pinned drawer in setupTabletDrawer and the height of drawer row 0.
     */
    public boolean isTablet = false;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;

    private CircularProgressView redeemProgress;

    /**
     * Given to the adapter when it is built and later filled by ParseCustomWrapper. The click
     * listener also sends this list whole to FullScreenGallery.
     */
    private List<GalleryFeedItem> galleryFeedsList = new ArrayList<>();
    private VideoGalleryAdapter adapter;

    /**
     * Passed to the adapter constructor while still false. setupGallery sets it to true once both
     * storage permissions are held.
     */
    private boolean video_permission = false;

    /**
     * Kept in a field because Picasso holds its Target only weakly, and a target referenced only
     * by the call could be collected before the avatar finishes loading.
     */
    private Target profileTarget;

    // 0 = MODE_PRIVATE;
    private static final int PREFERENCE_MODE_PRIVATE = 0;

    /**
     * Order matters: the colours are built first because the window, toolbar and button use them.
     * The views are found before tryGetOffer so its results have somewhere to go, and the drawer
     * list is bound by addDrawerItems before setupTabletDrawer sizes it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offer_details);

        createPrimaryColor();
        createSecondaryColor();

        // setStatusBarColor only takes effect when the window draws the system bar backgrounds and
        // the translucent status flag is cleared, which is why both flags are changed first.
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.backgroundColorPrim));
        }

        isTablet = getResources().getBoolean(R.bool.isTablet);
        // If not a tablet lock the screen to portrait mode
        if (!isTablet) {
            // On API 26 exactly, phones leave the orientation unspecified instead of locking it to
            // portrait; every other phone version is locked. Tablets keep the orientation the
            // system gives.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // Get Bundle
        Bundle extras = getIntent().getExtras();
        // If extras possible values
        if (extras != null) {
            // Each getString falls back to null, so a missing offer_id or resort_id reaches the
            // network request as a null value.
            offerID = extras.getString("offer_id", null);
            resortID = extras.getString("resort_id", null);
            extrasOfferName = extras.getString("offer_name", null);
            // The hasExtra check means the field's default of true is replaced only when the
            // caller actually put an is_redeemed extra.
            if (getIntent().hasExtra("is_redeemed")) {
                extrasIsRedeemed = extras.getBoolean("is_redeemed", false);
            }
        }

        // Thin is used for titles, body text and the button; bold is used for subtitles and the
        // header name. Both are loaded from the app's assets.
        Typeface customFontThin = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
        final Typeface customFontBold = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar set on the line above, which is why it is used
        // without a null check here.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationIcon(R.drawable.gobackicon);
        toolbar.setBackgroundColor(primary_color);

        // Localize.translate gives null when it has no text for the key, and every label in this
        // class then falls back to a bundled string resource or a literal.
        String getTitle = Localize.translate(this, "DetailPages", "OfferDetails", "title");
        if (getTitle == null) {
            getTitle = getString(R.string.offer_details_title);
        }
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(customFontThin);
        toolbarTitle.setText(getTitle);
        toolbarTitle.setTextSize(16);

        TextView toolbarSubtitle = toolbar.findViewById(R.id.toolbar_subtitle);
        toolbarSubtitle.setTypeface(customFontBold);
        toolbarSubtitle.setAlpha(0.6f);
        toolbarSubtitle.setTextSize(12);
        // The header and toolbar subtitle show the offer name from the Intent; the offer_name
        // parsed from the server goes only into the gallery items.
        toolbarSubtitle.setText(extrasOfferName);

        scrollView = findViewById(R.id.scrollView);

        TextView resortNameView = findViewById(R.id.resortName);
        resortNameView.setTypeface(customFontBold);
        resortNameView.setTextSize(15);

        resortNameView.setText(extrasOfferName);

        ImageButton galleryLeft = findViewById(R.id.galleryLeft);
        ImageButton galleryRight = findViewById(R.id.galleryRight);

        imageCount = findViewById(R.id.imageCount);
        imageCount.setTypeface(customFontThin);
        imageCount.setTextSize(13);

        redeemOfferButton = findViewById(R.id.redeemOfferButton);

        redeemProgress = findViewById(R.id.redeemProgress);
        redeemProgress.setColor(secondary_color);

        redeemOfferButton.setTypeface(customFontThin);
        redeemOfferButton.setTextSize(14);

        // Wrapping and mutating gives the button its own drawable state, so the tint does not
        // recolour other views that share the same background resource.
        Drawable unwrappedDrawable = redeemOfferButton.getBackground();
        if (unwrappedDrawable != null) {
            Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
            Drawable mutableDrawable = wrappedDrawable.mutate();
            DrawableCompat.setTint(mutableDrawable, primary_color);
            redeemOfferButton.setBackground(mutableDrawable);
        }

        // Taps do nothing while extrasIsRedeemed is true. The flag is refreshed from the server in
        // ParseCustomWrapper and set in didFinishLoadingRedeemOffer, so the same button can become
        // active or inactive later.
        redeemOfferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (extrasIsRedeemed) {
                    return;

                }
                tryRedeemOffer();
            }
        });

        // First state of the button comes from the Intent flag: green with the redeemed text when
        // true, red with the redeem text when false. The server reply may change it later.
        if (extrasIsRedeemed) {
            String getRedeemText = Localize.translate(OfferDetails.this, "DetailPages", "OfferDetails", "redeemButton_true");
            if (getRedeemText == null) {
                getRedeemText = getString(R.string.offer_redeemed_string);
            }
            redeemOfferButton.setBackgroundResource(R.drawable.round_green_button);
            redeemOfferButton.setText(getRedeemText);
        } else {
            String getRedeemText = Localize.translate(OfferDetails.this, "DetailPages", "OfferDetails", "redeemButton_false");
            if (getRedeemText == null) {
                getRedeemText = getString(R.string.redeem_offer_button);
            }
            redeemOfferButton.setBackgroundResource(R.drawable.round_red_button);
            redeemOfferButton.setText(getRedeemText);
        }

        aboutCardViewTitle = findViewById(R.id.aboutCardViewTitle);
        aboutCardViewSubtitle = findViewById(R.id.aboutCardViewSubtitle);

        // The description view is MibeniaReadMore; it is given the same thin typeface as the other
        // body text.
        aboutCardViewDesc = findViewById(R.id.aboutCardViewDesc);

        aboutCardViewTitle.setTypeface(customFontThin);
        aboutCardViewSubtitle.setTypeface(customFontBold);
        aboutCardViewDesc.setTypeface(customFontThin);

        aboutCardViewSubtitle.setTextColor(secondary_color);

        aboutCardViewTitle.setTextSize(16);
        aboutCardViewSubtitle.setTextSize(12);
        aboutCardViewDesc.setTextSize(13);

        galleryRecyclerView = findViewById(R.id.gallery_recycler);

        // Set fixed size here to help improve performance
        galleryRecyclerView.setHasFixedSize(true);

        // PagerSnapHelper settles the list on one item per swipe, so the horizontal list behaves
        // as a pager and the first visible position is the item on screen, which the counter
        // relies on.
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(galleryRecyclerView);

        final LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        galleryRecyclerView.setLayoutManager(horizontalLayoutManager);

        // The adapter reads galleryFeedsList and exposes a player field that the click listener
        // and onActivityResult drive directly.
        adapter = new VideoGalleryAdapter(this, galleryFeedsList, video_permission);
        galleryRecyclerView.setAdapter(adapter);

        // Items whose type is not video open FullScreenGallery with the whole list and the tapped
        // position under request code 1. For videos, the id of the tapped image button picks a
        // playback action on the adapter's player.
        adapter.setOnItemClickListener(new VideoGalleryClickListener() {
            @Override
            public void onItemClick(GalleryFeedItem item, View v, int pos) {
                // Parsed items with no type carry an empty string, so they take the photo path
                // here.
                if (!item.getType().equals("video")) {
                    Intent intent = new Intent(OfferDetails.this, FullScreenGallery.class);
                    // The list object is the ArrayList created at the field, so the cast holds and
                    // the whole list travels in the Intent.
                    intent.putParcelableArrayListExtra("photos", (ArrayList<? extends Parcelable>) galleryFeedsList);
                    intent.putExtra("position", pos);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    if (v instanceof AppCompatImageButton) {
                        AppCompatImageButton button = (AppCompatImageButton) v;
                        switch (button.getId()) {
                            // Replays only after playback has ended: it rewinds to 0, resumes and
                            // hides this replay button. In any other playback state the tap does
                            // nothing.
                            case R.id.videoButton:
                                if (adapter.player != null) {
                                    if (adapter.player.getPlaybackState() == Player.STATE_ENDED) {
                                        adapter.player.seekTo(0);
                                        adapter.player.setPlayWhenReady(true);
                                        if (v.getVisibility() == View.VISIBLE) {
                                            v.setVisibility(View.GONE);
                                        }
                                    }
                                }
                                break;
                            // After the end it restarts from 0 and shows the pause icon; otherwise
                            // it toggles play and pause and shows the icon for the next action,
                            // play while paused and pause while playing.
                            case R.id.pauseButton:
                                if (adapter.player != null) {
                                    if (adapter.player.getPlaybackState() == Player.STATE_ENDED) {
                                        adapter.player.seekTo(0);
                                        adapter.player.setPlayWhenReady(true);
                                        button.setImageResource(R.drawable.videopauseicon);
                                    } else {
                                        if (adapter.player.getPlayWhenReady()) {
                                            adapter.player.setPlayWhenReady(false);
                                            button.setImageResource(R.drawable.videoplayicon);
                                        } else {
                                            adapter.player.setPlayWhenReady(true);
                                            button.setImageResource(R.drawable.videopauseicon);
                                        }
                                    }
                                }
                                break;
                            // Goes full screen only while the inline player is set to play: it
                            // pauses inline playback and passes the current position, the item's
                            // video link and the duration. FullScreenVideo returns under request
                            // code 10, where onActivityResult seeks back and resumes.
                            case R.id.expandButton:
                            case R.id.overlayButton:
                                if (adapter.player != null) {
                                    if (adapter.player.getPlayWhenReady()) {
                                        adapter.player.setPlayWhenReady(false);

                                        Intent intent = new Intent(OfferDetails.this, FullScreenVideo.class);
                                        intent.putExtra("seek_to", adapter.player.getCurrentPosition());
                                        intent.putExtra("url", item.getVideo_link());
                                        intent.putExtra("duration", adapter.player.getDuration());
                                        startActivityForResult(intent, 10);
                                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });

        // Updates the counter only when a user drag has settled. Example: with 5 items, a drag
        // that stops on the third item gives first visible position 2, so the counter reads 3 of
        // 5.
        galleryRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (!hasStarted && (newState == RecyclerView.SCROLL_STATE_DRAGGING)) {
                    hasStarted = true;
                }

                if (hasStarted && (newState == RecyclerView.SCROLL_STATE_IDLE)) {
                    hasStarted = false;

                    if (galleryFeedsList != null && galleryFeedsList.size() > 0) {
                        int i = horizontalLayoutManager.findFirstVisibleItemPosition();
                        imageCount.setText(getString(R.string.gallery_count_concatenation, String.valueOf(i + 1), String.valueOf(galleryFeedsList.size())));
                        // Rebinds the item that is now on screen.
                        adapter.notifyItemChanged(horizontalLayoutManager.findFirstVisibleItemPosition());
                    }
                }
            }
        });

        // Steps back one item unless already on the first. The counter shows i because the new
        // position is i-1 and the display is 1-based. Example: from position 2 it scrolls to 1 and
        // shows 2.
        galleryLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (galleryFeedsList != null && galleryFeedsList.size() > 0) {
                    int i = horizontalLayoutManager.findFirstVisibleItemPosition();
                    if (i > 0) {
                        galleryRecyclerView.scrollToPosition(i - 1);
                        adapter.notifyItemChanged(i - 1);
                        imageCount.setText(getString(R.string.gallery_count_concatenation, String.valueOf(i), String.valueOf(galleryFeedsList.size())));
                    }
                }
            }
        });

        // Steps forward unless already on the last item. Example with 4 items: at position 1 it
        // scrolls to 2 and shows 3 of 4; at position 3, i+1 equals the size and the tap is
        // ignored.
        galleryRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (galleryFeedsList != null && galleryFeedsList.size() > 0) {
                    int i = horizontalLayoutManager.findFirstVisibleItemPosition();
                    if ((i < galleryFeedsList.size()) && ((i + 1) != galleryFeedsList.size())) {
                        galleryRecyclerView.scrollToPosition(i + 1);
                        adapter.notifyItemChanged(i + 1);
                        imageCount.setText(getString(R.string.gallery_count_concatenation, String.valueOf(i + 2), String.valueOf(galleryFeedsList.size())));
                    }
                }
            }
        });

        // The request runs on a background thread, so the drawer set up below is ready long before
        // the reply comes back to the main thread.
        tryGetOffer();

        mDrawerList = findViewById(R.id.navList);
        mDrawerLayout = findViewById(R.id.activity_offer_details);
        // The shadow drawable is drawn along the start edge where the drawer list slides in.
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        mDrawerLayout.requestDisallowInterceptTouchEvent(false);

        // The list must have its adapter before setupTabletDrawer opens or closes the drawer.
        addDrawerItems();

        setupTabletDrawer();
    }

    /**
     * On tablets the drawer becomes a fixed side panel in landscape: 30 percent of the width, the
     * content shifted by the same margin, no dim scrim and the drawer opened. In portrait the
     * width is 30 percent of the height, the margin is removed, a dimming scrim returns and the
     * drawer is closed. Example: a 2560 by 1600 landscape screen gives 768 pixels, and the same
     * screen in portrait also gives 768, since the height is the long side.
     */
    private void setupTabletDrawer() {
        if (!isTablet) {
            // return if is not tablet
            return;
        }

        Resources resources = this.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        RelativeLayout mRelativeLayout = findViewById(R.id.masterLayout);

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int width = (metrics.widthPixels * 30) / 100;

            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            params.width = width;
            mDrawerList.setLayoutParams(params);

            // Set relative layout margin
            DrawerLayout.LayoutParams params1 = (DrawerLayout.LayoutParams) mRelativeLayout.getLayoutParams();

            params1.setMarginStart(width);

            mRelativeLayout.setLayoutParams(params1);

            mDrawerLayout.setScrimColor(Color.TRANSPARENT);

            if (!mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        } else {
            int width = (metrics.heightPixels * 30) / 100;

            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            params.width = width;
            mDrawerList.setLayoutParams(params);

            // Set relative layout margin
            DrawerLayout.LayoutParams params1 = (DrawerLayout.LayoutParams) mRelativeLayout.getLayoutParams();

            params1.setMarginStart(0);

            mRelativeLayout.setLayoutParams(params1);

            // Semi-transparent black scrim that dims the content while the drawer is open over it
            // in portrait.
            mDrawerLayout.setScrimColor(0x99000000);

            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
            }
        }
    }

    /**
     * Builds the drawer from the menu titles, icon ids and notification texts supplied by
     * MibeniaUtils, then routes taps by row position.
     */
    private void addDrawerItems() {
        SharedPreferences sharedPreferences = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
        // Read once when the drawer is built, so the target of row 4 stays the same until this
        // activity is created again.
        final boolean hasHoliday = sharedPreferences.getBoolean("has_holiday", false);

        // On tablets, row 0 is given the action bar height so it lines up with the toolbar beside
        // the pinned drawer.
        DrawerMenuAdapter mMenuAdapter = new DrawerMenuAdapter(this, MibeniaUtils.menuButtonTitles(this), MibeniaUtils.menuImagesID(), MibeniaUtils.notificationsArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Get the current item from ListView
                View view = super.getView(position, convertView, parent);

                if (isTablet && position == 0) {
                    // Set height of the hamburger button
                    view.requestLayout();
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.height = getActionBarHeight();
                    view.setLayoutParams(layoutParams);
                }
                return view;
            }

        };

        mDrawerList.setAdapter(mMenuAdapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's root id tells which layout the adapter gave row 0: the back-arrow row
                // only toggles the drawer, while the avatar row goes on to My Account.
                long viewId = view.getId();
                if (viewId == R.id.menuBackButton) {
                    if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    }
                }
                // Only position 0 tapped on the avatar leads to My Account. A tap on the back
                // arrow just toggles the drawer.
                if (position == 0 && viewId == R.id.menuAvatar) {
                    // The listener removes itself on its first close, so one tap navigates once
                    // and later drawer closes do nothing.
                    mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                        @Override
                        public void onDrawerClosed(View drawerView) {
                            super.onDrawerClosed(drawerView);
                            mDrawerLayout.removeDrawerListener(this);

                            Intent intent = new Intent(OfferDetails.this, MyAccount.class);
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
                // Positions must match the order of MibeniaUtils.menuButtonTitles. Most entries
                // register a one-shot listener and then toggle the drawer, so navigation happens
                // only once the drawer has closed. If the drawer was closed, the tap opens it and
                // navigation waits until the user closes it again.
                switch (position) {
                    // Opens the stored vendor_link in BrowserView with the upper-cased title and
                    // the stored first and last name as the subtitle.
                    case 2: // Manage your business
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String managedByText = Localize.translate(OfferDetails.this, "Menu", "HOOHMenu2", "menu_manage_business");
                                if (managedByText == null) {
                                    managedByText = "MANAGE YOUR BUSINESS";
                                }

                                Intent intent = new Intent(OfferDetails.this, BrowserView.class);

                                SharedPreferences sharedPreferences = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                intent.putExtra("url", sharedPreferences.getString("vendor_link", null));
                                intent.putExtra("title", managedByText.toUpperCase());
                                intent.putExtra("subtitle", sharedPreferences.getString("first_name", null) + " " + sharedPreferences.getString("last_name", null));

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
                    // Home, My Holidays, My Photos, My Offers, Chat, Groups and Notification
                    // Center finish this screen before starting the next. Manage business, Check
                    // In, My Bookings, My Account, Operators, Language, Support, Terms and Promote
                    // leave it on the back stack.
                    case 3: // Home
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(OfferDetails.this, HomeView.class);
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
                    // Uses hasHoliday as it was when the drawer was built: true opens My Holidays
                    // and finishes this screen, false opens Check In and keeps it.
                    case 4: // My Holidays or Check In
                        if (hasHoliday) {
                            mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                                @Override
                                public void onDrawerClosed(View drawerView) {
                                    super.onDrawerClosed(drawerView);
                                    mDrawerLayout.removeDrawerListener(this);
                                    finish();

                                    Intent intent = new Intent(OfferDetails.this, MyHolidays.class);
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
                                    super.onDrawerClosed(drawerView);
                                    mDrawerLayout.removeDrawerListener(this);

                                    Intent intent = new Intent(OfferDetails.this, CheckInView.class);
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
                    // Opens the stored bookings_url in BrowserView, titled with the upper-cased
                    // localized text.
                    case 5: // My Bookings
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String myBookingsText = Localize.translate(OfferDetails.this, "Menu", "HOOHMenu2", "menu_cell_my_bookings");
                                if (myBookingsText == null) {
                                    myBookingsText = "My Bookings";
                                }

                                Intent intent = new Intent(OfferDetails.this, BrowserView.class);
                                SharedPreferences sharedPreferences = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                intent.putExtra("url", sharedPreferences.getString("bookings_url", null));
                                intent.putExtra("title", myBookingsText.toUpperCase());
                                intent.putExtra("subtitle", sharedPreferences.getString("first_name", null) + " " + sharedPreferences.getString("last_name", null));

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
                    case 6: // My Photos
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(OfferDetails.this, MyPhotosTabBar.class);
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
                    case 7: // My Offers
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(OfferDetails.this, MyOffers.class);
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
                    case 8: // Chat
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(OfferDetails.this, ChatTabBar.class);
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
                    case 9: // Groups
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(OfferDetails.this, GroupsTabBar.class);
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
                    case 10: // My Account
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                Intent intent = new Intent(OfferDetails.this, MyAccount.class);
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
                    case 11: // Notification Center
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(OfferDetails.this, NotificationCenter.class);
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
                    // from_guest is true when MibeniaUtils says the user is not registered, and
                    // forward_type is userHoliday when a holiday exists and user otherwise.
                    case 12: // Operators
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                Intent intent = new Intent(OfferDetails.this, Operators.class);
                                intent.putExtra("from_menu", true);
                                intent.putExtra("from_guest", !MibeniaUtils.isRegistered(OfferDetails.this));
                                intent.putExtra("forward_type", MibeniaUtils.hasHoliday(OfferDetails.this) ? "userHoliday" : "user");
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
                    // Opens Language at once, without waiting for the drawer to close and without
                    // toggling it.
                    case 13: // Language
                        Intent intent = new Intent(OfferDetails.this, Language.class);
                        intent.putExtra("from_menu", true);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        break;
                    // When no support_url is stored, the close ends without opening anything.
                    case 14: // Support
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String supportText = Localize.translate(OfferDetails.this, "Menu", "HOOHMenu2", "menu_cell_support");
                                if (supportText == null) {
                                    supportText = "Support";
                                }
                                SharedPreferences sharedPreferences = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                String url = sharedPreferences.getString("support_url", null);
                                if (url == null) {
                                    return;
                                }
                                Intent intent = new Intent(OfferDetails.this, BrowserView.class);
                                intent.putExtra("url", url);
                                intent.putExtra("title", supportText.toUpperCase());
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
                    // Same flow as Support: it reads terms_url and opens nothing when it is
                    // missing.
                    case 15: // Terms Of Use
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String mTitle = Localize.translate(OfferDetails.this, "Menu", "HOOHMenu2", "menu_cell_tos");
                                if (mTitle == null) {
                                    mTitle = "Terms of use & Privacy Policy";
                                }
                                SharedPreferences sharedPreferences = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                String url = sharedPreferences.getString("terms_url", null);
                                if (url == null) {
                                    return;
                                }
                                Intent intent = new Intent(OfferDetails.this, BrowserView.class);
                                intent.putExtra("url", url);
                                intent.putExtra("title", mTitle.toUpperCase());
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
                    // Shows a confirmation dialog first; the drawer is only toggled after the
                    // server replies to Logout.
                    case 16: // Logout
                        tryLogout();
                        break;
                    // Same URL and subtitle as Manage your business, but the title is passed
                    // without upper-casing.
                    case 17: // Promote your business
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                String promoteBusinessText = Localize.translate(OfferDetails.this, "Menu", "HOOHMenu2", "menu_promote_business");
                                if (promoteBusinessText == null) {
                                    promoteBusinessText = "Promote your business";
                                }
                                Intent intent = new Intent(OfferDetails.this, BrowserView.class);
                                SharedPreferences sharedPreferences = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                intent.putExtra("url", sharedPreferences.getString("vendor_link", null));
                                intent.putExtra("title", promoteBusinessText);
                                intent.putExtra("subtitle", sharedPreferences.getString("first_name", null) + " " + sharedPreferences.getString("last_name", null));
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
        });
    }

    /**
     * Stores a non-empty result on the application object, then rewrites the badge texts at
     * indices 3 to 11 of the adapter's notification list from the stored badges and redraws the
     * list. A null or empty result leaves the stored badges as they were, so the menu shows those
     * again.
     */
    @Override
    public void onBadgeTaskComplete(String result) {
        HOOHSingleton hoohSingleton = ((HOOHSingleton) getApplicationContext());

        if (result != null) {
            if (result.length() > 0) {
                hoohSingleton.setBadges(result);
            }
        }
        if (mDrawerList != null) {
            DrawerMenuAdapter adapter;
            adapter = (DrawerMenuAdapter) mDrawerList.getAdapter();
            if (adapter != null) {
                ArrayList<String> rArray;
                rArray = adapter.getNotificationsArray();
                if (rArray != null) {
                    // Each key whose badge parseBadges cannot find becomes an empty string, which
                    // clears that row's badge text instead of leaving an older value.
                    String menuResorts = MibeniaUtils.parseBadges(hoohSingleton.getBadges(), "menu-resorts") != null ? MibeniaUtils.parseBadges(hoohSingleton.getBadges(), "menu-resorts") : "";
                    String menuHolidays = MibeniaUtils.parseBadges(hoohSingleton.getBadges(), "menu-my-holidays") != null ? MibeniaUtils.parseBadges(hoohSingleton.getBadges(), "menu-my-holidays") : "";
                    String menuTrips = MibeniaUtils.parseBadges(hoohSingleton.getBadges(), "menu-my-trips") != null ? MibeniaUtils.parseBadges(hoohSingleton.getBadges(), "menu-my-trips") : "";
                    String menuPhotos = MibeniaUtils.parseBadges(hoohSingleton.getBadges(), "menu-my-photos") != null ? MibeniaUtils.parseBadges(hoohSingleton.getBadges(), "menu-my-photos") : "";
                    String menuOffers = MibeniaUtils.parseBadges(hoohSingleton.getBadges(), "menu-offers-vouchers") != null ? MibeniaUtils.parseBadges(hoohSingleton.getBadges(), "menu-offers-vouchers") : "";
                    String menuChat = MibeniaUtils.parseBadges(hoohSingleton.getBadges(), "menu-live-chat") != null ? MibeniaUtils.parseBadges(hoohSingleton.getBadges(), "menu-live-chat") : "";
                    String menuGroups = MibeniaUtils.parseBadges(hoohSingleton.getBadges(), "menu-groups") != null ? MibeniaUtils.parseBadges(hoohSingleton.getBadges(), "menu-groups") : "";

                    String menuAccount = MibeniaUtils.parseBadges(hoohSingleton.getBadges(), "menu-my-account") != null ? MibeniaUtils.parseBadges(hoohSingleton.getBadges(), "menu-my-account") : "";
                    String menuNotifications = MibeniaUtils.parseBadges(hoohSingleton.getBadges(), "menu-notification-center") != null ? MibeniaUtils.parseBadges(hoohSingleton.getBadges(), "menu-notification-center") : "";

                    // Indices match drawer positions: 3 Home shows menu-resorts, 4 My Holidays, 5
                    // My Bookings shows menu-my-trips, up to 11 Notification Center. The list must
                    // hold at least 12 entries for these calls to succeed.
                    rArray.set(3, menuResorts);
                    rArray.set(4, menuHolidays);
                    rArray.set(5, menuTrips);
                    rArray.set(6, menuPhotos);
                    rArray.set(7, menuOffers);
                    rArray.set(8, menuChat);
                    rArray.set(9, menuGroups);
                    rArray.set(10, menuAccount);
                    rArray.set(11, menuNotifications);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Repeats the sizing from setupTabletDrawer for the new orientation, reading the metrics after
     * the change. It has no isTablet check, and in portrait it leaves the drawer as it is instead
     * of closing it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        RelativeLayout mRelativeLayout = findViewById(R.id.masterLayout);
        Resources resources = this.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int width = (metrics.widthPixels * 30) / 100;

            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            params.width = width;
            mDrawerList.setLayoutParams(params);

            // Set relative layout margin
            DrawerLayout.LayoutParams params1 = (DrawerLayout.LayoutParams) mRelativeLayout.getLayoutParams();
            params1.setMarginStart(width);
            mRelativeLayout.setLayoutParams(params1);

            mDrawerLayout.setScrimColor(Color.TRANSPARENT);

            if (!mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        } else {
            int width = (metrics.heightPixels * 30) / 100;

            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            params.width = width;
            mDrawerList.setLayoutParams(params);

            // Set relative layout margin
            DrawerLayout.LayoutParams params1 = (DrawerLayout.LayoutParams) mRelativeLayout.getLayoutParams();
            params1.setMarginStart(0);
            mRelativeLayout.setLayoutParams(params1);

            mDrawerLayout.setScrimColor(0x99000000);
        }
    }

    /**
     * Resolves the theme's actionBarSize attribute into pixels, giving 0 when the attribute is
     * absent. The TypedArray is recycled before returning, as the platform requires.
     */
    private int getActionBarHeight() {
        TypedArray sta = this.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int height = (int) sta.getDimension(0, 0);
        sta.recycle();
        return height;
    }

    /**
     * Loads the stored photo into the menu icon each time the menu is prepared. onResume calls
     * invalidateOptionsMenu, so a new photo set in My Account shows on return. On a load failure
     * the icon stays as it was.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem picture = menu.findItem(R.id.action_name);
        SharedPreferences sharedPreferences = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
        String photoLink = sharedPreferences.getString("photo", null);
        if (photoLink != null) {
            Picasso.get()
                    .load(photoLink)
                    .into(profileTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                            picture.setIcon(bd);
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

    /**
     * Returns true so the inflated menu, including the avatar item that onPrepareOptionsMenu
     * fills, is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Up sets the result from offerGotRedeemed before finishing, the same way onBackPressed does.
     * The avatar item opens My Account and keeps this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                Intent intent = new Intent();
                if (offerGotRedeemed) {
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    setResult(Activity.RESULT_CANCELED, intent);
                }
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                return true;
            case R.id.action_name:
                startActivity(new Intent(this, MyAccount.class));
                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The result must be set before super.onBackPressed, because that call finishes the activity
     * and a result set afterwards would not reach the caller.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        if (offerGotRedeemed) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED, intent);
        }
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.nothing, R.anim.slide_out);
    }

    /**
     * Does nothing while the activity is finishing, so no dialog is attached to a window that is
     * going away.
     */
    public void showHUD() {
        if (isFinishing())
            return;

        hud = new MibeniaHUD();
        hud.showDialog(this);
    }

    public void hideHUD() {
        if (hud.dialog.isShowing()) {
            hud.dialog.dismiss();
        }
    }

    /**
     * Shows the HUD and starts GetOffer when online. When offline it hides the HUD and shows an
     * alert whose button runs this method again, showing the HUD anew.
     */
    public void tryGetOffer() {
        showHUD();
        // check if there is internet connection
        boolean hasInternetConnection = MibeniaUtils.isNetworkAvailable(this);
        // if yes start else throw an alert
        if (hasInternetConnection) {
            new GetOffer(this).execute();
        } else {
            hideHUD();
            final MibeniaAlertView alert = new MibeniaAlertView(this);
            alert.showDialog(this, alertText("title"), alertText("content"), alertText("button"));
            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dialog.dismiss();
                    tryGetOffer();
                }
            });
        }
    }

    /**
     * Request 1 returns the gallery position as a string: "3" scrolls to position 3 and shows 4 of
     * n. Request 10 returns the full-screen video position, where the inline player seeks to it
     * and resumes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // See which child activity is calling us back.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    String positionString = data.getStringExtra("gallery_position");
                    if (positionString != null) {
                        galleryRecyclerView.scrollToPosition(Integer.parseInt(positionString));
                        imageCount.setText(getString(R.string.gallery_count_concatenation, String.valueOf(Integer.parseInt(positionString) + 1), String.valueOf(galleryFeedsList.size())));
                    }
                }
                break;
            case 10:
                if (resultCode == Activity.RESULT_OK) {
                    long position = data.getLongExtra("seek_to", 0);
                    if (adapter.player != null) {
                        adapter.player.seekTo(position);
                        adapter.player.setPlayWhenReady(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads the offer in the background. The weak reference lets the activity be collected while
     * the request runs, so both steps check it and stop when it is gone.
     */
    private static class GetOffer extends AsyncTask<String, String, String> {
        private WeakReference<OfferDetails> activityReference;

        // only retain a weak reference to the activity
        GetOffer(OfferDetails context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            OfferDetails activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            // Making a request to url and getting response
            JSONParser sh = new JSONParser();

            // The base link and key come from the API preferences, and the endpoint path plus the
            // key form the request URL.
            SharedPreferences sharedPreferences = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String link = sharedPreferences.getString("link", null);
            String key = sharedPreferences.getString("key", null);
            String url = link + "getOffer/?key=" + key;

            SharedPreferences sharedPreferences1 = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            // Defaults to an empty string when no user id is stored, so the post still goes out
            // with an empty user_id.
            String userID = sharedPreferences1.getString("user_id", "");

            /* Make a posting */
            HashMap<String, String> header = new HashMap<>();
            header.put("offer_id", activity.offerID);
            header.put("resort_id", activity.resortID);
            header.put("user_id", userID);

            // The raw reply string is handed to onPostExecute on the main thread.
            return sh.makeHttpRequest(url, "POST", header);
        }

        @Override
        protected void onPostExecute(String result) {
            OfferDetails activity = activityReference.get();
            if (activity == null) {
                return;
            }

            activity.hideHUD();
            // A null reply, an empty reply and a reply that is not a JSON object all end in the
            // same alert, whose button calls tryGetOffer again. Only a JSON object moves on to
            // ParseCustomWrapper.
            if (result != null) {
                if (result.length() > 0) {
                    JSONObject json = null;
                    try {
                        // nextValue reveals the top-level type, so an array or plain value is
                        // treated as a failure without throwing.
                        Object jsonObject = new JSONTokener(result).nextValue();
                        if (jsonObject instanceof JSONObject) {
                            json = new JSONObject(result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (json != null) {
                        new ParseCustomWrapper(activity).execute(json);
                    } else {
                        final MibeniaAlertView alert = new MibeniaAlertView(activity);
                        alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                        alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dialog.dismiss();
                                activity.tryGetOffer();
                            }
                        });
                    }
                } else {
                    final MibeniaAlertView alert = new MibeniaAlertView(activity);
                    alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dialog.dismiss();
                            activity.tryGetOffer();
                        }
                    });
                }
            } else {
                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        activity.tryGetOffer();
                    }
                });
            }
        }

    }

    /**
     * Turns the offer JSON into a CustomWrapper on a background thread and applies it to the
     * activity's views on the main thread.
     */
    private static class ParseCustomWrapper extends AsyncTask<JSONObject, Void, CustomWrapper> {
        private WeakReference<OfferDetails> activityReference;

        ParseCustomWrapper(OfferDetails context) {
            activityReference = new WeakReference<>(context);
        }

        /**
         * Carries a JSON error from doInBackground to onPostExecute, which shows an alert instead
         * of filling the views.
         */
        private JSONException exception = null;

        @Override
        protected CustomWrapper doInBackground(JSONObject... objects) {
            OfferDetails activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            CustomWrapper wrapper = new CustomWrapper();

            // Getting JSON Array node
            try {
                // The gallery is optional: without a gallery key the list stays empty and parsing
                // goes on to the required fields.
                if (objects[0].has("gallery")) {
                    JSONArray gallery = objects[0].getJSONArray("gallery");

                    if (gallery.length() > 0) {
                        // looping through all gallery items
                        for (int j = 0; j < gallery.length(); j++) {
                            JSONObject photo = gallery.getJSONObject(j);
                            // Each item is built from a fresh, empty Parcel, which is recycled
                            // right after, and every field is then set through its setters.
                            Parcel parcel = Parcel.obtain();
                            GalleryFeedItem galleryFeedItem = new GalleryFeedItem(parcel);
                            parcel.recycle();

                            // Missing keys become empty strings, so later checks such as type
                            // equals video meet an empty value instead of null.
                            if (photo != null) {
                                if (photo.has("photo_link")) {
                                    galleryFeedItem.setPhoto_link(photo.getString("photo_link"));
                                } else {
                                    galleryFeedItem.setPhoto_link("");
                                }
                                if (photo.has("video_link")) {
                                    galleryFeedItem.setVideo_link(photo.getString("video_link"));
                                } else {
                                    galleryFeedItem.setVideo_link("");
                                }
                                if (photo.has("title")) {
                                    galleryFeedItem.setTitle(photo.getString("title"));
                                } else {
                                    galleryFeedItem.setTitle("");
                                }
                                if (photo.has("type")) {
                                    galleryFeedItem.setType(photo.getString("type"));
                                } else {
                                    galleryFeedItem.setType("");
                                }
                                // Every item takes the top-level offer_name as its resort name,
                                // and the country is left blank.
                                if (objects[0].has("offer_name")) {
                                    galleryFeedItem.setResort_name(objects[0].getString("offer_name"));
                                } else {
                                    galleryFeedItem.setResort_name("");
                                }
                                galleryFeedItem.setCountry_name("");
                            }
                            // Adding item to the eligible gallery list
                            wrapper.galleryItems.add(galleryFeedItem);
                        }
                    }
                }
                // Setting other custom variables
                wrapper.offerName = objects[0].getString("offer_name");
                // Unlike the gallery keys, these keys are required: the first one missing throws,
                // leaves that field and those after it at their defaults, and records the
                // exception.
                wrapper.offerTitle = objects[0].getString("offer_title");
                wrapper.offerDesc = objects[0].getString("offer_description");
                wrapper.isRedeemed = objects[0].getBoolean("is_redeemed");
                wrapper.placeName = objects[0].getString("place_name");
                wrapper.resortName = objects[0].getString("resort_name");

            } catch (JSONException e) {
                exception = e;
            }
            // The wrapper is returned even after an exception, so onPostExecute can still append
            // the gallery items parsed before it.
            return wrapper;
        }

        @Override
        protected void onPostExecute(CustomWrapper customWrapper) {
            OfferDetails activity = activityReference.get();
            if (activity == null) {
                return;
            }
            // Items are appended before the error check, so a gallery parsed before a failure
            // still ends up in the list, while setupGallery runs only on the success branch.
            activity.galleryFeedsList.addAll(customWrapper.galleryItems);

            // The error alert only dismisses itself and offers no retry; the content keeps
            // whatever alpha it had.
            if (exception != null) {

                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exception = null;
                        alert.dialog.dismiss();
                    }
                });
            } else {
                // The server value replaces the Intent flag, so it now decides whether button taps
                // are ignored.
                activity.extrasIsRedeemed = customWrapper.isRedeemed;
                // Load the interface
                if (customWrapper.isRedeemed) {
                    activity.redeemOfferButton.setBackgroundResource(R.drawable.round_green_button);
                    Drawable unwrappedDrawable = activity.redeemOfferButton.getBackground();
                    if (unwrappedDrawable != null) {
                        Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                        Drawable mutableDrawable = wrappedDrawable.mutate();
                        DrawableCompat.setTint(mutableDrawable, activity.secondary_color);
                        activity.redeemOfferButton.setBackground(mutableDrawable);
                    }
                    String getRedeemText = Localize.translate(activity, "DetailPages", "OfferDetails", "redeemButton_true");
                    if (getRedeemText == null) {
                        getRedeemText = activity.getString(R.string.offer_redeemed_string);
                    }
                    activity.redeemOfferButton.setText(getRedeemText);
                } else {
                    activity.redeemOfferButton.setBackgroundResource(R.drawable.round_red_button);

                    Drawable unwrappedDrawable = activity.redeemOfferButton.getBackground();
                    if (unwrappedDrawable != null) {
                        Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                        Drawable mutableDrawable = wrappedDrawable.mutate();
                        DrawableCompat.setTint(mutableDrawable, activity.primary_color);
                        activity.redeemOfferButton.setBackground(mutableDrawable);
                    }
                    String getRedeemText = Localize.translate(activity, "DetailPages", "OfferDetails", "redeemButton_false");
                    if (getRedeemText == null) {
                        getRedeemText = activity.getString(R.string.redeem_offer_button);
                    }
                    activity.redeemOfferButton.setText(getRedeemText);
                }

                // Then set gallery images count
                activity.imageCount.setText(activity.getString(R.string.gallery_count_concatenation, "1", String.valueOf(activity.galleryFeedsList.size())));

                activity.aboutCardViewTitle.setText(customWrapper.offerTitle);
                // The subtitle joins the resort name and place name through the
                // gallery_count_concatenation_s format.
                activity.aboutCardViewSubtitle.setText(activity.getString(R.string.gallery_count_concatenation_s, customWrapper.resortName, customWrapper.placeName));

                activity.aboutCardViewDesc.setText(customWrapper.offerDesc);
                // setupGallery notifies the adapter of the appended items and resets the counter
                // to 1.
                activity.setupGallery();

                // The scroll view is raised to full opacity only after a successful parse.
                activity.scrollView.setAlpha(1);
            }
        }

    }

    /**
     * Does nothing for an empty list. Storage permission is asked for only when the first item is
     * a video; later videos do not trigger it. The adapter is notified on every branch, including
     * denial, so the items appended after parsing appear.
     */
    private void setupGallery() {
        if (galleryFeedsList != null) {
            if (galleryFeedsList.size() > 0) {
                // Only the first item's type decides whether storage permission is requested.
                String firstItemType = galleryFeedsList.get(0).getType();
                if (firstItemType != null) {
                    if (firstItemType.equals("video")) {
                        // Both read and write storage must already be granted; otherwise both are
                        // requested together.
                        boolean hasPermission = isPermissionsGranted(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                        if (!hasPermission) {
                            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            askCompactPermissions(perms, new PermissionResult() {
                                @Override
                                public void permissionGranted() {
                                    video_permission = true;
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void permissionDenied() {
                                    Toast mToast = Toast.makeText(OfferDetails.this, "Videos cannot be cached, streaming online.", Toast.LENGTH_LONG);
                                    mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                    mToast.show();
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void permissionForeverDenied() {
                                    Toast mToast = Toast.makeText(OfferDetails.this, "Videos cannot be cached, streaming online.", Toast.LENGTH_LONG);
                                    mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                    mToast.show();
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
                // After the adapter is notified, the counter is reset to the first item, for
                // example 1 of 6.
                imageCount.setText(getString(R.string.gallery_count_concatenation, "1", String.valueOf(galleryFeedsList.size())));
            }
        }
    }

    /**
     * Carries parsed offer data from the background thread to the main thread. Its fields keep
     * their null or false defaults when parsing stops early.
     */
    private static class CustomWrapper {
        String offerName = null;
        String offerTitle = null;
        String offerDesc = null;
        boolean isRedeemed = false;

        String placeName = null;
        String resortName = null;
        List<GalleryFeedItem> galleryItems = new ArrayList<>();
    }

    /**
     * Hides the button and shows the spinning progress while the call runs. When offline it
     * restores the button and shows an alert whose button tries again.
     */
    public void tryRedeemOffer() {

        redeemOfferButton.setVisibility(View.GONE);
        redeemProgress.startAnimation();
        redeemProgress.setVisibility(View.VISIBLE);

        // check if there is internet connection
        boolean hasInternetConnection = MibeniaUtils.isNetworkAvailable(this);
        // if yes start else throw an alert
        if (hasInternetConnection) {
            new RedeemOffer(this).execute();
        } else {
            redeemOfferButton.setVisibility(View.VISIBLE);
            redeemProgress.stopAnimation();
            redeemProgress.setVisibility(View.GONE);
            final MibeniaAlertView alert = new MibeniaAlertView(this);
            alert.showDialog(this, alertText("title"), alertText("content"), alertText("button"));
            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dialog.dismiss();
                    tryRedeemOffer();
                }
            });
        }

    }

    /**
     * Posts the redeem request in the background, sending only offer_id and user_id, and hands a
     * JSON object reply to didFinishLoadingRedeemOffer.
     */
    private static class RedeemOffer extends AsyncTask<String, String, String> {
        private WeakReference<OfferDetails> activityReference;

        // only retain a weak reference to the activity
        RedeemOffer(OfferDetails context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            OfferDetails activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            // Making a request to url and getting response
            JSONParser sh = new JSONParser();

            SharedPreferences sharedPreferences = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String link = sharedPreferences.getString("link", null);
            String key = sharedPreferences.getString("key", null);
            String url = link + "redeemOffer/?key=" + key;

            SharedPreferences sharedPreferences1 = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            // Falls back to null here, where GetOffer falls back to an empty string.
            String userID = sharedPreferences1.getString("user_id", null);

            /* Make a posting */
            HashMap<String, String> header = new HashMap<>();
            header.put("offer_id", activity.offerID);
            header.put("user_id", userID);

            return sh.makeHttpRequest(url, "POST", header);
        }

        @Override
        protected void onPostExecute(String result) {
            OfferDetails activity = activityReference.get();
            if (activity == null) {
                return;
            }

            // A missing, empty or non-object reply shows the retry alert.
            JSONObject json = null;
            // Same parsing rule as GetOffer: only a non-empty reply whose top level is a JSON
            // object reaches didFinishLoadingRedeemOffer.
            if (result != null && result.length() > 0) {
                try {
                    Object jsonObject = new JSONTokener(result).nextValue();
                    if (jsonObject instanceof JSONObject) {
                        json = new JSONObject(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (json != null) {
                activity.didFinishLoadingRedeemOffer(json);
            } else {
                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        activity.tryRedeemOffer();
                    }
                });
            }
        }
    }

    /***
     * Handle redeem offer JSON data
     ***/
    public void didFinishLoadingRedeemOffer(JSONObject data) {
        // The button is restored before the reply is read, so every outcome, including a reply
        // without saved, ends with the button visible and the spinner stopped.
        redeemOfferButton.setVisibility(View.VISIBLE);
        redeemProgress.stopAnimation();
        redeemProgress.setVisibility(View.GONE);
        try {
            if (data != null && data.has("saved")) {
                // Saved as true marks the offer redeemed for this session and turns the button
                // green, tinted with the secondary colour.
                if (data.getBoolean("saved")) {
                    // Perform action if is saved
                    extrasIsRedeemed = true;
                    offerGotRedeemed = true;

                    redeemOfferButton.setBackgroundResource(R.drawable.round_green_button);
                    Drawable unwrappedDrawable = redeemOfferButton.getBackground();
                    if (unwrappedDrawable != null) {
                        Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                        Drawable mutableDrawable = wrappedDrawable.mutate();
                        DrawableCompat.setTint(mutableDrawable, secondary_color);
                        redeemOfferButton.setBackground(mutableDrawable);
                    }

                    String getRedeemText = Localize.translate(OfferDetails.this, "DetailPages", "OfferDetails", "redeemButton_true");
                    if (getRedeemText == null) {
                        getRedeemText = getString(R.string.offer_redeemed_string);
                    }
                    redeemOfferButton.setText(getRedeemText);

                    redeemOfferButton.setVisibility(View.VISIBLE);
                    redeemProgress.stopAnimation();
                    redeemProgress.setVisibility(View.GONE);
                } else {
                    // Saved as false keeps the offer redeemable, tints the button with the primary
                    // colour and shows the server message. If the reply has no message key,
                    // getString throws and the catch shows the generic alert.
                    extrasIsRedeemed = false;

                    redeemOfferButton.setBackgroundResource(R.drawable.round_red_button);
                    Drawable unwrappedDrawable = redeemOfferButton.getBackground();
                    if (unwrappedDrawable != null) {
                        Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                        Drawable mutableDrawable = wrappedDrawable.mutate();
                        DrawableCompat.setTint(mutableDrawable, primary_color);
                        redeemOfferButton.setBackground(mutableDrawable);
                    }

                    String getRedeemText = Localize.translate(OfferDetails.this, "DetailPages", "OfferDetails", "redeemButton_false");
                    if (getRedeemText == null) {
                        getRedeemText = getString(R.string.redeem_offer_button);
                    }
                    redeemOfferButton.setText(getRedeemText);

                    redeemOfferButton.setVisibility(View.VISIBLE);
                    redeemProgress.stopAnimation();
                    redeemProgress.setVisibility(View.GONE);

                    final MibeniaAlertView alert = new MibeniaAlertView(this);
                    alert.showDialog(this, alertText("title"), data.getString("message"), retryButtonText());
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dialog.dismiss();
                        }
                    });
                }
            }
        } catch (JSONException e) {
            // Any JSON error while reading saved or message ends here with the generic alert and a
            // retry label; the button only closes the alert.
            e.printStackTrace();
            final MibeniaAlertView alert = new MibeniaAlertView(this);
            alert.showDialog(this, alertText("title"), alertText("content"), retryButtonText());
            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dialog.dismiss();
                }
            });
        }
    }

    /**
     * Invalidating the menu reloads the avatar in onPrepareOptionsMenu, and BadgeTask reports back
     * through onBadgeTaskComplete to refresh the drawer badges.
     */
    @Override
    public void onResume() {
        super.onResume();
        invalidateOptionsMenu();
        new BadgeTask(OfferDetails.this).execute();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Asks for confirmation with localized texts. Yes while online starts Logout behind the HUD;
     * yes while offline just shows the same question again, with no separate alert. No closes the
     * dialog.
     */
    public void tryLogout() {
        String titleText = Localize.translate(this, "Menu", "HOOHMenu2", "menu_cell_logout");
        if (titleText == null) {
            titleText = "Logout";
        }
        String messageText = Localize.translate(this, "Menu", "HOOHMenu2", "menu_cell_logout_question");
        if (messageText == null) {
            messageText = "Are you sure?";
        }
        String yes = Localize.translate(this, "alert", "alert_button_yes", null);
        if (yes == null) {
            yes = "Yes";
        }
        String no = Localize.translate(this, "alert", "alert_button_no", null);
        if (no == null) {
            no = "No";
        }
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setIcon(null)
                .setTitle(titleText)
                .setMessage(messageText)

                // Set up the buttons
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showHUD();
                        // check if there is internet connection
                        boolean hasInternetConnection = MibeniaUtils.isNetworkAvailable(OfferDetails.this);
                        // if yes
                        if (hasInternetConnection) {
                            new Logout(OfferDetails.this).execute();
                        } else {
                            OfferDetails.this.hideHUD();
                            OfferDetails.this.tryLogout();
                        }
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel and do nothing...
                    }
                })
                .show();
        // The dialog buttons exist only after show(), so their colours are set after the builder
        // has shown the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(secondary_color);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(secondary_color);
    }

    /**
     * Posts the logout request in the background with the user id and the stored device token,
     * then signs the user out locally once the drawer closes.
     */
    private static class Logout extends AsyncTask<String, String, String> {
        private WeakReference<OfferDetails> activityReference;

        // only retain a weak reference to the activity
        Logout(OfferDetails context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            OfferDetails activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            // Making a request to url and getting response
            JSONParser sh = new JSONParser();

            SharedPreferences sharedPreferences = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String link = sharedPreferences.getString("link", null);
            String key = sharedPreferences.getString("key", null);
            String url = link + "logout/?key=" + key;

            SharedPreferences sharedPreferences1 = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String userID = sharedPreferences1.getString("user_id", null);

            /* Make a posting */
            HashMap<String, String> header = new HashMap<>();
            header.put("user_id", userID);
            header.put("udid", SharedPrefManager.getInstance(activity).getDeviceToken());

            return sh.makeHttpRequest(url, "POST", header);
        }

        @Override
        protected void onPostExecute(String result) {
            final OfferDetails activity = activityReference.get();
            if (activity == null) {
                return;
            }

            // Any non-empty reply counts as success and its content is not read. A null or empty
            // reply brings the confirmation dialog back.
            activity.hideHUD();
            if (result != null) {
                if (result.length() > 0) {
                    // Sign-out waits for the drawer's close event. If the drawer was closed, the
                    // toggle below opens it, and logout completes when it is closed again.
                    activity.mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                        @Override
                        public void onDrawerClosed(View drawerView) {
                            super.onDrawerClosed(drawerView);
                            activity.mDrawerLayout.removeDrawerListener(this);

                            // Sign out of Facebook and Google
                            LoginManager.getInstance().logOut();
                            GoogleSignInClient mGoogleSignInClient = ((HOOHSingleton) activity.getApplicationContext()).getGoogleClient();

                            if (mGoogleSignInClient != null) {
                                mGoogleSignInClient.signOut();
                            }

                            // Clear user preferences
                            activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE).edit().clear().apply();

                            // Call Login Screen
                            Intent intent = new Intent(activity, LoginScreen.class);
                            // Clears activities above LoginScreen if it is already on the stack,
                            // and this screen is then finished.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                            activity.finish();
                            activity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                        }
                    });

                    if (activity.mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                        activity.mDrawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        activity.mDrawerLayout.openDrawer(GravityCompat.START);
                    }
                } else {
                    // Shows the confirmation dialog again so the user can retry the logout.
                    activity.tryLogout();
                }
            } else {
                activity.tryLogout();
            }
        }

    }

    /**
     * Builds an opaque colour from three stored components, each falling back to 0. Example: r 0,
     * g 150, b 136 gives argb(255, 0, 150, 136); with nothing stored the colour is opaque black.
     */
    private void createPrimaryColor() {
        SharedPreferences sharedPreferences = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        primary_color = Color.argb(255, sharedPreferences.getInt("primary_r", 0), sharedPreferences.getInt("primary_g", 0), sharedPreferences.getInt("primary_b", 0));
    }

    /**
     * Same rule as the primary colour but with the secondary keys; with nothing stored it is also
     * opaque black.
     */
    private void createSecondaryColor() {
        SharedPreferences sharedPreferences = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        secondary_color = Color.argb(255, sharedPreferences.getInt("secondary_r", 0), sharedPreferences.getInt("secondary_g", 0), sharedPreferences.getInt("secondary_b", 0));
    }

    /**
     * Looks up all three alert texts on every call and returns the one asked for. Title and
     * content pick their own text, and any other type string gets the OK button text.
     */
    private String alertText(String type) {
        String getTitle = Localize.translate(OfferDetails.this, "alert", "alert_title", null);
        if (getTitle == null) {
            getTitle = "ERROR";
        }
        String getContent = Localize.translate(OfferDetails.this, "alert", "alert_content", null);
        if (getContent == null) {
            getContent = "Check your internet connection";
        }
        String getButton = Localize.translate(OfferDetails.this, "alert", "alert_button_ok", null);
        if (getButton == null) {
            getButton = "Ok";
        }

        if (type.equals("title")) {
            return getTitle;
        } else if (type.equals("content")) {
            return getContent;
        } else {
            return getButton;
        }
    }

    /**
     * Localized Retry label for the alerts in didFinishLoadingRedeemOffer, falling back to the
     * literal Retry when no translation exists.
     */
    private String retryButtonText() {
        String getButton = Localize.translate(OfferDetails.this, "alert", "alert_button_retry", null);
        if (getButton == null) {
            getButton = "Retry";
        }
        return getButton;
    }
}
