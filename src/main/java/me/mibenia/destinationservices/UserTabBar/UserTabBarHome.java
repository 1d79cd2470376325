/*
 * Builds a resort or holiday home tab inside the UserTabBar activity. It shows a header, a photo
 * and video gallery, weather, an information book, a resort map, an agent carousel, a "more" menu
 * and travelers' photos. onCreateView finds the views, styles them and attaches click handlers to
 * lists that start empty. The activity later hands JSON to didFinishLoading,
 * didFinishLoadingWeather and didFinishLoadingTravelerPhotos; each parses it in an AsyncTask and,
 * back on the main thread, fills those lists in place and notifies the adapters. The tasks reach
 * the fragment through the activity's currentFragmentHome field, and the weather task's completion
 * is what requests the travelers' photos.
 */
package me.mibenia.destinationservices.UserTabBar;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.exoplayer2.Player;
import com.michael.easydialog.EasyDialog;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.mibenia.destinationservices.ChatViews.UserToOneChat;
import me.mibenia.destinationservices.CustomCells.RepAdapter;
import me.mibenia.destinationservices.CustomCells.RepClickListener;
import me.mibenia.destinationservices.CustomCells.RepFeedItem;
import me.mibenia.destinationservices.CustomCells.ScheduleAdapter;
import me.mibenia.destinationservices.CustomCells.ScheduleFeedItem;
import me.mibenia.destinationservices.CustomCells.WeatherActivityCell;
import me.mibenia.destinationservices.CustomCells.WeatherActivityFeedItem;
import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.Helpers.MibeniaReadMore;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.SmoothLinearLayoutManager;
import me.mibenia.destinationservices.Helpers.StartSnapHelper;
import me.mibenia.destinationservices.ImageUploadClasses.CustomUploadGallery;
import me.mibenia.destinationservices.ImageUploadClasses.CustomUploadPhotos;
import me.mibenia.destinationservices.Menu.NewMoreAdapter;
import me.mibenia.destinationservices.Menu.NewMoreClickListener;
import me.mibenia.destinationservices.NormalUser.ResortMap;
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
import me.mibenia.destinationservices.Viewers.PDFViewer;
import me.mibenia.destinationservices.Viewers.VideoGalleryAdapter;
import me.mibenia.destinationservices.Viewers.VideoGalleryClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

/**
 * Fragment for the home tab; it has to be attached to a UserTabBar because onCreateView casts the
 * host and then reads fonts, colors, ids and flags from it at almost every step.
 */
public class UserTabBarHome extends Fragment {

    /**
     * Host activity, cast from getActivity in onCreateView. Nearly every method reads typefaces
     * (SLEEKB, SLEEKL), colors, resortID, resortName or section links from it, so nothing here
     * works before onCreateView has run.
     */
    private UserTabBar mainActivity;

    /**
     * Holds the page's ScrollView, set in initDemoList. refresh, the agent chat button and the
     * weather task scroll it, willBeDisplayed and willBeHidden animate it, and isViewVisible
     * measures other views against its drawing rect. It stays null until onCreateView finishes,
     * which is why the fade methods and the weather task check it.
     */
    private FrameLayout fragmentContainer;

    private TextView resortNameTV;

    private TextView aboutCardViewTitle;
    private MibeniaReadMore aboutCardViewDesc;

    private CardView weatherCardView;
    private TextView weatherCardViewTitle;
    /**
     * Kept as a field rather than a local so that ParseWeatherResultArray can later smooth-scroll
     * the weather row back to its first item once the card comes into view.
     */
    private SmoothLinearLayoutManager weatherHorizontalLayoutManager;
    private WeatherActivityCell weatherAdapter;

    private CardView information_card_view;
    private TextView informationCardViewTitle;
    private Button informationButton;

    private RelativeLayout rep_container;
    public TextView agentCardViewTitle;
    private RepAdapter repAdapter;
    private RecyclerView repRecycler;
    private ImageView resort_map;
    private TextView resort_map_label;
    private Button resort_map_button;
    private Button chatWithAgent;
    private ImageView swipe_image;
    /**
     * True while the swipe hint may keep looping. ParseCustomWrapper sets it when two or more
     * agents arrive. The first scroll-state change of the agent list clears it, which hides the
     * hint and stops the next round of startSwipeAnimation.
     */
    private boolean can_show_swipe;

    /**
     * Backing list given to VideoGalleryAdapter and passed to FullScreenGallery on tap.
     * ParseCustomWrapper fills it in place with addAll, so the adapter keeps the same object;
     * assigning a new list here would detach it from the adapter.
     */
    List<GalleryFeedItem> galleryFeedsList = new ArrayList<>();
    VideoGalleryAdapter adapter;
    TextView imageCount;
    RecyclerView galleryRecyclerView;
    /**
     * Becomes true once storage permission is granted for video items, in setupGallery or in its
     * permission callback; its value at adapter construction is the initial false.
     */
    private boolean video_permission = false;

    /**
     * Header values taken from the launching intent's extras in onCreateView. holidayID picks the
     * header mode: it stays null in resort mode, which is used when a country_name extra exists,
     * and it is read from holiday_id otherwise.
     */
    private String resortName = null;
    private String resortCountry = null;

    private String resortLocation = null;
    private String remainingTime = null;
    private boolean isFinished = false;
    private boolean onGoing = false;
    private String holidayID = null;

    /**
     * Shared with WeatherActivityCell at construction and filled in place by
     * ParseWeatherResultArray, so it has to remain the same list object for the adapter to see new
     * rows.
     */
    private List<WeatherActivityFeedItem> weatherFeedsList = new ArrayList<>();


    private NewMoreAdapter moreAdapter;
    /**
     * Parallel lists for NewMoreAdapter: the title at index i goes with the icon at index i.
     * setupMoreRecyclerView appends to both in the same order, and the click handler's positions
     * depend on that order.
     */
    private ArrayList<String> moreTitlesArray = new ArrayList<>();
    private ArrayList<Integer> moreImagesArray = new ArrayList<>();


    RecyclerView recyclerTravelers;
    public CircularProgressView travelers_spinner;
    private RelativeLayout travelers_no_container;
    private TextView travelers_no_container_title;
    private RelativeLayout travelers_yes_container;
    private Button travelers_see_all_button;
    /**
     * Guards the one-time setup of the travelers grid (layout manager and spacing decoration).
     * Without it, each reload would add another TravelersPhotosSpacing decoration and widen the
     * gaps again.
     */
    private boolean travelers_first_init = false;


    RecyclerView recyclerWeather;
    /**
     * Agent items shown by RepAdapter, filled in place by ParseCustomWrapper. The scroll listener
     * walks its size to fade and shrink the cards that are not the last fully visible one.
     */
    private List<RepFeedItem> repFeedsList = new ArrayList<>();
    /**
     * Factory that stores the given index in the fragment's argument bundle under "index", so the
     * value survives recreation of the fragment by the framework.
     */
    public static UserTabBarHome newInstance(int index) {
        UserTabBarHome f = new UserTabBarHome();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View v = inflater.inflate(R.layout.user_tab_bar_home, container, false);
        // The host is cast only when present, but the next statement reads mainActivity.isTablet
        // unconditionally, so this method expects to run while attached to a UserTabBar.
        if (getActivity() != null) {
            mainActivity = (UserTabBar) getActivity();
        }

        // Tablet layout: both travelers' button rows turn horizontal, and each of the three
        // buttons gets a fixed height of 30 dp, 20 dp margins on all sides and a secondary-color
        // tint. A spacer that phones keep hidden becomes visible.
        if (mainActivity.isTablet) {
            int paddingPx = Math.round(MibeniaUtils.DP_PX(20, mainActivity));
            int visibleButtonsPaddingTopPx = Math.round(MibeniaUtils.DP_PX(30, mainActivity));


            LinearLayout travelers_no_container = v.findViewById(R.id.travelers_no_stackview);
            travelers_no_container.setOrientation(LinearLayout.HORIZONTAL);
            Button travelers_upload_photo_button_no = v.findViewById(R.id.travelers_upload_photo_button_no);
            // Although the variable is named as padding, the 30 dp value is used as the button
            // height, with WRAP_CONTENT width.
            LinearLayout.LayoutParams no_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, visibleButtonsPaddingTopPx);
            no_params.setMargins(paddingPx,paddingPx,paddingPx,paddingPx);
            travelers_upload_photo_button_no.setLayoutParams(no_params);
            Drawable visibleButtonBackground_no = travelers_upload_photo_button_no.getBackground();
            if (visibleButtonBackground_no != null) {
                // wrap plus mutate gives this button its own drawable state, so the tint does not
                // spill onto other views that share the same background resource.
                visibleButtonBackground_no = DrawableCompat.wrap(visibleButtonBackground_no).mutate();
                DrawableCompat.setTint(visibleButtonBackground_no, mainActivity.secondary_color);
                travelers_upload_photo_button_no.setBackground(visibleButtonBackground_no);
            }

            LinearLayout travelers_yes_container = v.findViewById(R.id.travelers_yes_stackview);
            travelers_yes_container.setOrientation(LinearLayout.HORIZONTAL);
            Button visible_button = v.findViewById(R.id.travelers_see_all_button);
            LinearLayout.LayoutParams visible_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, visibleButtonsPaddingTopPx);
            visible_params.setMargins(paddingPx,paddingPx,paddingPx,paddingPx);
            visible_button.setLayoutParams(visible_params);
            Drawable visibleButtonBackground = visible_button.getBackground();
            if (visibleButtonBackground != null) {
                visibleButtonBackground = DrawableCompat.wrap(visibleButtonBackground).mutate();
                DrawableCompat.setTint(visibleButtonBackground, mainActivity.secondary_color);
                visible_button.setBackground(visibleButtonBackground);
            }

            Button invisible_button = v.findViewById(R.id.travelers_upload_photo_button);
            LinearLayout.LayoutParams invisible_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, visibleButtonsPaddingTopPx);
            invisible_params.setMargins(paddingPx,paddingPx,paddingPx,paddingPx);
            invisible_button.setLayoutParams(invisible_params);
            Drawable invisibleButtonBackground = invisible_button.getBackground();
            if (invisibleButtonBackground != null) {
                invisibleButtonBackground = DrawableCompat.wrap(invisibleButtonBackground).mutate();
                DrawableCompat.setTint(invisibleButtonBackground, mainActivity.secondary_color);
                invisible_button.setBackground(invisibleButtonBackground);
            }
            // This spacer is only made visible on tablets; on phones it keeps the visibility set
            // in the layout.
            Space tabletSpace = v.findViewById(R.id.travelers_tablet_space);
            tabletSpace.setVisibility(View.VISIBLE);
        }

        // The header title and the remaining-time label share the bold typeface at 13 sp; the
        // strip that holds them takes the secondary color.
        TextView titleText = v.findViewById(R.id.resort_name);
        titleText.setTypeface(mainActivity.SLEEKB);
        titleText.setTextSize(13);
        LinearLayout bottomTextsLayout = v.findViewById(R.id.bottomTextsLayout);
        bottomTextsLayout.setBackgroundColor(mainActivity.secondary_color);

        TextView timeLeftText = v.findViewById(R.id.time_left);
        timeLeftText.setTypeface(mainActivity.SLEEKB);
        timeLeftText.setTextSize(13);

        resortNameTV = v.findViewById(R.id.resortName);
        resortNameTV.setTypeface(mainActivity.SLEEKB);
        resortNameTV.setTextSize(15);

        if (getActivity() != null) {
            // Extras come from the activity's own intent, not from this fragment's arguments.
            // Without extras, every header field stays null and the resort-mode branch below
            // formats nulls into the title.
            Bundle b = getActivity().getIntent().getExtras();
            if (b != null) {
                // The presence of country_name selects resort mode, which reads only the name and
                // country. Otherwise the holiday fields are read, and holiday_id among them
                // decides the header branch below.
                if (b.getString("country_name") != null) {
                    resortName = b.getString("resort_name");
                    resortCountry = b.getString("country_name");
                }
                else {
                    resortName = b.getString("resort_name");
                    resortLocation = b.getString("resort_location");
                    remainingTime = b.getString("remaining_time");
                    isFinished = b.getBoolean("is_finished");
                    onGoing = b.getBoolean("on_going");
                    holidayID = b.getString("holiday_id");
                }
            }
        }

        // Resort mode: the title is formatted from name and country with the
        // resort_name_concatenation string, and both the countdown text and its icon are removed
        // from the layout with GONE.
        if (holidayID == null) {
            titleText.setText(getString(R.string.resort_name_concatenation, resortName, resortCountry));
            timeLeftText.setVisibility(View.GONE);
            ImageView timeLeftIV = v.findViewById(R.id.timeLeftImage);
            timeLeftIV.setVisibility(View.GONE);
        }
        else {
            // Holiday mode: the title shows the location, and tapping the remaining time asks the
            // activity to show its counter.
            titleText.setText(resortLocation);
            timeLeftText.setText(remainingTime);
            timeLeftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainActivity.showCounter();
                }
            });
            // A finished holiday that is not ongoing drops the listener it just received, so the
            // remaining-time text stays visible but does nothing when tapped.
            if (isFinished && !onGoing) {
                timeLeftText.setOnClickListener(null);
            }
        }

        ImageButton leftButton = v.findViewById(R.id.galleryLeft);
        ImageButton rightButton = v.findViewById(R.id.galleryRight);

        imageCount = v.findViewById(R.id.imageCount);
        imageCount.setTypeface(mainActivity.SLEEKL);
        imageCount.setTextSize(13);

        aboutCardViewTitle = v.findViewById(R.id.aboutCardViewTitle);
        aboutCardViewTitle.setTypeface(mainActivity.SLEEKL);
        aboutCardViewTitle.setTextSize(18);
        aboutCardViewDesc = v.findViewById(R.id.aboutCardViewDesc);
        aboutCardViewDesc.setTypeface(mainActivity.SLEEKL);
        aboutCardViewDesc.setTextSize(13);

        weatherCardView = v.findViewById(R.id.weather_card_view);
        weatherCardViewTitle = v.findViewById(R.id.weatherCardViewTitle);
        weatherCardViewTitle.setTypeface(mainActivity.SLEEKL);
        weatherCardViewTitle.setTextSize(18);


        // Weather row uses a horizontal SmoothLinearLayoutManager over weatherFeedsList. The list
        // is empty here and is filled later by ParseWeatherResultArray.
        recyclerWeather = v.findViewById(R.id.recycler_weather);
        weatherHorizontalLayoutManager =
                new SmoothLinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false);
        recyclerWeather.setLayoutManager(weatherHorizontalLayoutManager);
        weatherAdapter = new WeatherActivityCell(mainActivity, weatherFeedsList);
        recyclerWeather.setAdapter(weatherAdapter);

        information_card_view = v.findViewById(R.id.information_card_view);
        informationCardViewTitle = v.findViewById(R.id.informationCardViewTitle);
        informationCardViewTitle.setTypeface(mainActivity.SLEEKL);
        informationCardViewTitle.setTextSize(18);

        informationButton = v.findViewById(R.id.informationButton);
        informationButton.setTypeface(mainActivity.SLEEKL);
        informationButton.setTextSize(14);
        Drawable informationButtonBackground = informationButton.getBackground();
        if (informationButtonBackground != null) {
            informationButtonBackground = DrawableCompat.wrap(informationButtonBackground).mutate();
            DrawableCompat.setTint(informationButtonBackground, mainActivity.secondary_color);
            informationButton.setBackground(informationButtonBackground);
        }

        resort_map = v.findViewById(R.id.resort_map);
        // Runs after layout so the map width is known, and sets the height to half the width.
        // Width 1080 gives 1080 / (1080 / 2) = 2, so the height is 1080 / 2 = 540. An odd width of
        // 1081 also gives 540. A width below 2, e.g. not yet measured, keeps the layout's height.
        resort_map.post(new Runnable() {
            @Override
            public void run() {
                int sizeScaleFactor = 2;
                int customW = UserTabBarHome.this.resort_map.getWidth();
                if (customW < sizeScaleFactor) return;
                int widthMultiplier = customW / (UserTabBarHome.this.resort_map.getWidth()/sizeScaleFactor);
                int customH = customW/widthMultiplier;
                ViewGroup.LayoutParams layoutParams = UserTabBarHome.this.resort_map.getLayoutParams();
                layoutParams.height = customH;
                UserTabBarHome.this.resort_map.setLayoutParams(layoutParams);
            }
        });
        resort_map_button = v.findViewById(R.id.resort_map_button);
        resort_map_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ResortMap with the activity's resort id and name, not the values read from
                // the extras above, and slides it in over this screen.
                Intent intent = new Intent(UserTabBarHome.this.mainActivity, ResortMap.class);
                intent.putExtra("resort_id", UserTabBarHome.this.mainActivity.resortID);
                intent.putExtra("resort_name", UserTabBarHome.this.mainActivity.resortName);
                UserTabBarHome.this.mainActivity.startActivity(intent);
                UserTabBarHome.this.mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            }
        });
        Drawable resort_map_buttonB = resort_map_button.getBackground();
        if (resort_map_buttonB != null) {
            resort_map_buttonB = DrawableCompat.wrap(resort_map_buttonB).mutate();
            // The map button is tinted with the primary color, unlike the other buttons on this
            // page, which use the secondary color.
            DrawableCompat.setTint(resort_map_buttonB, mainActivity.primary_color);
            resort_map_button.setBackground(resort_map_buttonB);
        }
        resort_map_button.setTypeface(mainActivity.SLEEKL);
        resort_map_button.setTextSize(14);
        resort_map_label = v.findViewById(R.id.resort_map_label);
        resort_map_label.setTypeface(mainActivity.SLEEKL);
        resort_map_label.setTextSize(18);

        TextView morecardViewTitle = v.findViewById(R.id.moreCardViewTitle);
        morecardViewTitle.setTypeface(mainActivity.SLEEKL);
        morecardViewTitle.setTextSize(18);

        RecyclerView moreRecycler = v.findViewById(R.id.recycler_more);
        // Nested scrolling is disabled so that the more list scrolls with the page's ScrollView
        // instead of on its own.
        moreRecycler.setNestedScrollingEnabled(false);

        moreRecycler.setLayoutManager(new LinearLayoutManager(mainActivity));
        // The adapter starts with the two empty lists; setupMoreRecyclerView fills them after the
        // main payload has been parsed and then notifies the adapter.
        moreAdapter = new NewMoreAdapter(mainActivity, moreTitlesArray, moreImagesArray);
        moreRecycler.setAdapter(moreAdapter);

        agentCardViewTitle = v.findViewById(R.id.agentCardViewTitle);
        agentCardViewTitle.setTypeface(mainActivity.SLEEKL);
        agentCardViewTitle.setTextSize(18);
        rep_container = v.findViewById(R.id.rep_container);
        chatWithAgent = v.findViewById(R.id.chatWithAgent);
        chatWithAgent.setTypeface(mainActivity.SLEEKL);
        chatWithAgent.setTextSize(14);

        Drawable chatWithAgentButtonD = chatWithAgent.getBackground();
        if (chatWithAgentButtonD != null) {
            chatWithAgentButtonD = DrawableCompat.wrap(chatWithAgentButtonD).mutate();
            DrawableCompat.setTint(chatWithAgentButtonD, mainActivity.secondary_color);
            chatWithAgent.setBackground(chatWithAgentButtonD);
        }


        repRecycler = v.findViewById(R.id.rep_recycler);
        // setHasFixedSize tells RecyclerView that content changes do not alter the recycler's own
        // size, so it skips re-measuring itself on updates.
        repRecycler.setHasFixedSize(true);

        // StartSnapHelper aligns the nearest agent card to the list's start after a fling or drag
        // ends.
        StartSnapHelper startSnapHelper = new StartSnapHelper();
        startSnapHelper.attachToRecyclerView(repRecycler);

        swipe_image = v.findViewById(R.id.swipe_image);

        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false);
        repRecycler.setLayoutManager(horizontalLayoutManagaer);

        // RepAdapter shares repFeedsList. Which child view was tapped decides the action in the
        // listener below.
        repAdapter = new RepAdapter(mainActivity, repFeedsList);
        repRecycler.setAdapter(repAdapter);
        repAdapter.setOnItemClickListener(new RepClickListener() {
            @Override
            public void onItemClick(RepFeedItem item, View v, int position) {

                // The instanceof chain tests subclasses first: ImageButton before ImageView and
                // Button before TextView. Swapping the order would send contact icons to the photo
                // branch and buttons to the languages branch.
                if (v instanceof ImageButton) {
                    // Contact icons carry their drawable resource id as a tag. A missing tag or
                    // one that is not an Integer leaves -1 and the tap is ignored; icons tagged
                    // with other drawables match no case.
                    int imageResource = -1;
                    Object tag = ((ImageButton) v).getTag();
                    if (tag instanceof Integer) {
                        imageResource = (int) tag;
                    }

                    if (imageResource == -1) {
                        return;
                    }

                    // Only the "true" variants of each contact icon are handled, so the action is
                    // chosen by which icon the adapter put on the button.
                    switch (imageResource) {
                        case R.drawable.reps_email_true:

                            // Email goes through ACTION_SEND with a system chooser and only the
                            // recipient set. The chooser title is empty.
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{item.getAgent_email()});
                            startActivity(Intent.createChooser(intent, ""));

                            break;
                        // Website, Facebook, Twitter and Instagram all open BrowserView the same
                        // way: the agent's link as url, the agent's name as title, and a fixed
                        // uppercase label as subtitle.
                        case R.drawable.reps_website_true: {
                            Intent href = new Intent(UserTabBarHome.this.mainActivity, BrowserView.class);
                            href.putExtra("url", item.getAgent_website());
                            href.putExtra("title", item.getAgent_name());
                            href.putExtra("subtitle", "WEBSITE");

                            startActivity(href);
                            UserTabBarHome.this.mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                            break;
                        case R.drawable.reps_facebook_true: {
                            Intent href = new Intent(UserTabBarHome.this.mainActivity, BrowserView.class);
                            href.putExtra("url", item.getAgent_facebook());
                            href.putExtra("title", item.getAgent_name());
                            href.putExtra("subtitle", "FACEBOOK");

                            startActivity(href);
                            UserTabBarHome.this.mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                            break;
                        case R.drawable.reps_twitter_true: {
                            Intent href = new Intent(UserTabBarHome.this.mainActivity, BrowserView.class);
                            href.putExtra("url", item.getAgent_twitter());
                            href.putExtra("title", item.getAgent_name());
                            href.putExtra("subtitle", "TWITTER");

                            startActivity(href);
                            UserTabBarHome.this.mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                            break;
                        case R.drawable.reps_instagram_true: {
                            Intent href = new Intent(UserTabBarHome.this.mainActivity, BrowserView.class);
                            href.putExtra("url", item.getAgent_instagram());
                            href.putExtra("title", item.getAgent_name());
                            href.putExtra("subtitle", "INSTAGRAM");

                            startActivity(href);
                            UserTabBarHome.this.mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                            break;
                        case R.drawable.reps_phone_true:
                            // ACTION_DIAL only fills the dialer with a tel: URI built from the
                            // agent's phone; it does not place the call.
                            startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", item.getAgent_phone(), null)));
                            break;
                    }
                } else if (v instanceof ImageView) {
                    // it's the agent photo
                    ImageView i = (ImageView) v;
                    // The agent photo opens that agent's bio. It is skipped when the agent has no
                    // id, when the id equals the logged-in user's id from the "mainDelegate"
                    // preferences, or when the name is empty.
                    if (i.getId() == R.id.agent_image) {
                        SharedPreferences prefs = mainActivity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                        String currentLoggedID = prefs.getString("user_id", null);

                        // Tapping one's own photo, or one without an agent id, does nothing.
                        if (item.getAgent_id() == null || item.getAgent_id().equals(currentLoggedID)) return;

                        if (TextUtils.isEmpty(item.getAgent_name())) return;
                        String specificID = item.getAgent_id();

                        // The name is split on single spaces: the first word becomes the first
                        // name and only the second word becomes the last name. For example, a
                        // three-word name drops its third word, and a one-word name sends an empty
                        // last name.
                        String[] names = item.getAgent_name().split(" ");
                        String first = names[0];
                        String last = names.length > 1 ? names[1] : "";
                        Intent biosIntent = new Intent(mainActivity, UserBioTabBar.class);
                        biosIntent.putExtra("user_id", specificID);
                        biosIntent.putExtra("user_first_name", first);
                        biosIntent.putExtra("user_last_name", last);

                        mainActivity.startActivity(biosIntent);
                        mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                    }
                } else if (v instanceof Button) {
                    Button tap = (Button) v;
                    if (tap.getId() == R.id.chatWithButton) {
                        // open chat
                        if (item.getAgent_id() == null || item.getAgent_name() == null || item.getAgent_photo() == null) return;

                        // The chat screen receives the agent's id, name and photo link; the check
                        // above makes the tap do nothing unless all three are non-null.
                        Intent conversationIntent = new Intent(mainActivity, UserToOneChat.class);
                        conversationIntent.putExtra("user_id", item.getAgent_id());
                        conversationIntent.putExtra("subtitle", item.getAgent_name());
                        conversationIntent.putExtra("avatar_link", item.getAgent_photo());

                        mainActivity.startActivity(conversationIntent);
                        mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                    } else if (tap.getId() == R.id.agent_schedule) {
                        // Agents without a parsed schedule ignore the tap. ParseCustomWrapper sets
                        // a schedule only when agent_has_schedule is true and agent_schedule is an
                        // array.
                        if (item.getAgent_schedule() == null) return;

                        UserTabBarHome.this.showSchedule(item.getAgent_schedule());
                    }
                } else if (v instanceof TextView) {
                    TextView tap = (TextView) v;
                    if (tap.getId() == R.id.more) {
                        // The languages popover needs the parsed language array, which
                        // ParseCustomWrapper sets only under the same true-flag-plus-array rule as
                        // the schedule.
                        if (item.getSpoken_languages() == null) return;

                        showFlags(v, item.getSpoken_languages());
                    }
                }
            }
        });

        // While the list scrolls, the last fully visible card is brought to full opacity and
        // scale, and every other bound card fades to 0.5 alpha and 0.9 scale over 50 ms.
        repRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;
                // NO_POSITION is returned while no card is fully visible, for example mid-swipe
                // between two wide cards; then no card is restyled.
                final int itemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                if (itemPosition != RecyclerView.NO_POSITION) {
                    // Only positions whose view holder is currently bound are restyled. Off-screen
                    // positions return null and keep whatever state they last had.
                    for (int i = 0; i < repFeedsList.size(); i++) {
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                        if (viewHolder == null) {
                            continue;
                        }

                        final View v = viewHolder.itemView;
                        // With cards at positions 0, 1 and 2 and position 1 fully visible last,
                        // card 1 is highlighted and cards 0 and 2 are dimmed. Each change is
                        // posted so it runs outside the scroll callback.
                        if (i == itemPosition) {
                            v.post(new Runnable() {
                                @Override
                                public void run() {
                                    v.animate().alpha(1.0f).setDuration(50).setListener(null);
                                    v.animate().scaleX(1.0f).setDuration(50).setListener(null);
                                    v.animate().scaleY(1.0f).setDuration(50).setListener(null);
                                }
                            });
                        } else {
                            v.post(new Runnable() {
                                @Override
                                public void run() {
                                    v.animate().alpha(0.5f).setDuration(50).setListener(null);
                                    v.animate().scaleX(0.9f).setDuration(50).setListener(null);
                                    v.animate().scaleY(0.9f).setDuration(50).setListener(null);
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The first scroll-state change of any kind hides the hint and clears
                // can_show_swipe, which ends the hint's animation loop on its next round.
                if (can_show_swipe) {
                    can_show_swipe = false;
                    swipe_image.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Gallery that pages one item at a time: PagerSnapHelper snaps to a single page after each
        // fling, over the shared galleryFeedsList.
        galleryRecyclerView = v.findViewById(R.id.gallery_recycler);
        galleryRecyclerView.setHasFixedSize(true);

        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(galleryRecyclerView);

        final LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false);
        galleryRecyclerView.setLayoutManager(horizontalLayoutManager);

        // The gallery adapter also owns the video player that the click handler below controls
        // through adapter.player.
        adapter = new VideoGalleryAdapter(mainActivity, galleryFeedsList, video_permission);
        galleryRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new VideoGalleryClickListener() {
            @Override
            public void onItemClick(GalleryFeedItem item, View v, int position) {
                // Anything not typed "video", including the empty type set when the key is
                // missing, opens FullScreenGallery with the whole list and the tapped position,
                // using request code 1.
                if (!item.getType().equals("video")) {
                    Intent expandedPhoto = new Intent(UserTabBarHome.this.mainActivity, FullScreenGallery.class);
                    // The list can be put as a Parcelable list extra because it is an ArrayList of
                    // Parcelable GalleryFeedItem objects.
                    expandedPhoto.putParcelableArrayListExtra("photos", (ArrayList<? extends Parcelable>) galleryFeedsList);
                    expandedPhoto.putExtra("position", position);
                    mainActivity.startActivityForResult(expandedPhoto, 1);
                    mainActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else if (v instanceof AppCompatImageButton) {
                    AppCompatImageButton button = (AppCompatImageButton) v;

                    switch (button.getId()) {
                        // Replay button: it acts only once playback has ended. It rewinds to 0,
                        // starts playing and hides itself.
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
                        // Overlay and expand both move playback to FullScreenVideo, but only while
                        // playing. The inline player is paused first, and its position and
                        // duration are passed so fullscreen can resume there (request code 10).
                        case R.id.overlayButton:
                        case R.id.expandButton:
                            if (adapter.player != null) {

                                if (adapter.player.getPlayWhenReady()) {
                                    adapter.player.setPlayWhenReady(false);

                                    Intent expandIntent = new Intent(UserTabBarHome.this.mainActivity, FullScreenVideo.class);
                                    expandIntent.putExtra("seek_to", adapter.player.getCurrentPosition());
                                    expandIntent.putExtra("url", item.getVideo_link());
                                    expandIntent.putExtra("duration", adapter.player.getDuration());
                                    mainActivity.startActivityForResult(expandIntent, 10);
                                    mainActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                }
                            }
                            break;
                        // Pause button: after the end it restarts from 0; otherwise it toggles
                        // play and pause. The icon is set to pause while playing and to play while
                        // paused.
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
                        // Audio toggles between volume 0 and 1, and the icon changes with it. A
                        // volume of exactly 0 is treated as muted, so any other value gets muted
                        // on tap.
                        case R.id.audioButton:
                            if (adapter.player != null) {
                                if (adapter.player.getVolume() == 0.0f) {
                                    adapter.player.setVolume(1.0f);
                                    button.setImageResource(R.drawable.video_audio_off);
                                } else {
                                    adapter.player.setVolume(0.0f);
                                    button.setImageResource(R.drawable.video_audio_on);
                                }
                            }
                            break;
                    }
                }
            }
        });

        // Updates the "n of total" counter only after a user drag settles, not after programmatic
        // scrolls from the arrow buttons, which update the counter themselves.
        galleryRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // hasStarted links the drag start to the following idle state; an idle event
                // without a preceding drag does nothing.
                if (hasStarted == false && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hasStarted = true;
                }
                if (hasStarted == true && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    hasStarted = false;
                    if (galleryFeedsList != null && galleryFeedsList.size() > 0) {
                        // The counter is 1-based: with 5 items and the first visible position at
                        // 2, it reads 3 of 5. The settled item is also rebound.
                        int position = horizontalLayoutManager.findFirstVisibleItemPosition();
                        imageCount.setText(mainActivity.getString(R.string.gallery_count_concatenation, String.valueOf(position+1), String.valueOf(galleryFeedsList.size())));
                        adapter.notifyItemChanged(horizontalLayoutManager.findFirstVisibleItemPosition());
                    }
                }
            }
        });

        // Steps back one page: from position 3 it scrolls to 2 and shows 3, which is the 1-based
        // index of position 2. Nothing happens at position 0.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (galleryFeedsList != null && galleryFeedsList.size() > 0) {
                    int position = horizontalLayoutManager.findFirstVisibleItemPosition();
                    if (position > 0) {
                        galleryRecyclerView.scrollToPosition(position - 1);
                        adapter.notifyItemChanged(position - 1);
                        imageCount.setText(mainActivity.getString(R.string.gallery_count_concatenation, String.valueOf(position), String.valueOf(galleryFeedsList.size())));
                    }
                }
            }
        });

        // Steps forward one page: with 5 items at position 3 it scrolls to 4 and shows 5. At
        // position 4, position+1 equals the size, so it stops at the last item.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (galleryFeedsList != null && galleryFeedsList.size() > 0) {
                    int position = horizontalLayoutManager.findFirstVisibleItemPosition();
                    if (position < galleryFeedsList.size()) {
                        if (position+1 != galleryFeedsList.size()) {
                            galleryRecyclerView.scrollToPosition(position + 1);
                            adapter.notifyItemChanged(position + 1);
                            imageCount.setText(mainActivity.getString(R.string.gallery_count_concatenation, String.valueOf(position+2), String.valueOf(galleryFeedsList.size())));
                        }
                    }
                }
            }
        });


        // Labels are filled after all views above are found, because initTextUI writes into
        // chatWithAgent, informationCardViewTitle, resort_map_button and agentCardViewTitle.
        initTextUI(v);

        initDemoList(v);
        // initDemoList runs before initTravelersPhotos so that fragmentContainer is set once the
        // view is returned; the travelers' buttons get their listeners here.
        initTravelersPhotos(v);

        return v;
    }

    /**
     * Turns an agent's schedule array into rows and shows them in a popover anchored below the
     * activity's toolbar. Each entry yields one row: a weekday label and the day's values.
     */
    private void showSchedule(JSONArray schedule) {
        List<ScheduleFeedItem> items = new ArrayList<>();
        for (int i = 0;i < schedule.length();i++) {
            try {
                JSONObject o = schedule.getJSONObject(i);
                if (o == null) continue;

                ScheduleFeedItem item = new ScheduleFeedItem();
                // Only a string weekday label is copied; other types leave the row without a
                // label.
                if (o.has("week_day_string")) {
                    Object week_day = o.get("week_day_string");
                    if (week_day instanceof String) {
                        item.setWeek_day_string((String) week_day);
                    }
                }

                // day_arr strings are joined with line breaks, for example two entries a and b
                // give "a\nb". Non-string entries are skipped, and a missing or non-array day_arr
                // leaves the value unset.
                if (o.has("day_arr")) {
                    Object day_arr = o.get("day_arr");

                    if (day_arr instanceof JSONArray) {
                        JSONArray arr = (JSONArray) day_arr;
                        if (arr.length() > 0) {
                            StringBuilder builder = new StringBuilder();
                            for (int j=0;j<arr.length();j++) {
                                Object day = arr.get(j);
                                if (day instanceof String) {
                                    // The last entry gets no trailing newline. If the last entry
                                    // is not a string, the text ends with the newline of the entry
                                    // before it.
                                    if (j == arr.length()-1) {
                                        builder.append((String) day);
                                    }
                                    else {
                                        builder.append((String) day).append("\n");
                                    }
                                }
                            }
                            item.setValue(builder.toString());
                        }
                        else {
                            // An empty day array shows "-" instead of a blank value.
                            item.setValue("-");
                        }
                    }
                }
                items.add(item);
            } catch (JSONException e) {
                // A malformed entry is only logged; the loop goes on, so that one row is missing
                // from the popover.
                e.printStackTrace();
            }
        }


        // Inflated without a parent because EasyDialog takes over the view as its own layout.
        View r = View.inflate(mainActivity, R.layout.popover_schedule, null);
        RecyclerView recycler = r.findViewById(R.id.schedule_recycler);
        LinearLayoutManager verticalLayoutManager
                = new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(verticalLayoutManager);
        ScheduleAdapter adapter = new ScheduleAdapter(mainActivity, items);
        recycler.setAdapter(adapter);

        // White popover anchored to the toolbar and opening below it, with 100 ms fades, 20 dp
        // side margins and dismissal on an outside tap.
        EasyDialog dialog = new EasyDialog(mainActivity);
        dialog
                .setLayout(r)
                .setBackgroundColor(getResources().getColor(R.color.color_white))
                .setLocationByAttachedView(mainActivity.toolbar)
                .setGravity(EasyDialog.GRAVITY_BOTTOM)
                .setAnimationAlphaShow(100, 0.0f, 1.0f)
                .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight((int) MibeniaUtils.DP_PX(20,mainActivity), (int) MibeniaUtils.DP_PX(20,mainActivity))
                .setOutsideColor(getResources().getColor(R.color.outside_color_trans))
        .show();

        // After show, the dialog window draws the system bars with the translucent outside color
        // so they match the dimmed area.
        Window window = dialog.getDialog().getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.outside_color_trans));
            window.setNavigationBarColor(getResources().getColor(R.color.outside_color_trans));
        }
    }

    /**
     * Shows the flags of an agent's spoken languages in a popover beside the tapped "more" label.
     */
    private void showFlags(View v, JSONArray languages) {
        View r = View.inflate(mainActivity, R.layout.popover_langs, null);
        LinearLayout groupLayout = r.findViewById(R.id.relativeGroupLayout);

        // The loop starts at index 4, so only entries from the fifth on become flags here. With 6
        // entries, indices 4 and 5 give two flags; with 4 or fewer, the popover is empty.
        for (int i=4;i<languages.length();i++) {
            try {
                JSONObject jsonObject = languages.getJSONObject(i);
                if (jsonObject == null) continue;

                if (jsonObject.has("flag_url")) {
                    Object o = jsonObject.get("flag_url");
                    if (o instanceof String) {
                        final String flag_url = (String) o;

                        // Each flag is a 25 dp square with 5 dp margins on every side. Entries
                        // without a string flag_url add nothing.
                        int w = (int) MibeniaUtils.DP_PX(25, mainActivity);
                        int margin = (int) MibeniaUtils.DP_PX(5, mainActivity);
                        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(w, w);
                        imageViewParams.setMargins(margin, margin, margin, margin);
                        final ImageView flag = new ImageView(mainActivity);
                        flag.setLayoutParams(imageViewParams);
                        groupLayout.addView(flag);

                        // The image load is posted so it runs after the flag view has been added
                        // to its layout.
                        flag.post(new Runnable() {
                            @Override
                            public void run() {
                                // load image
                                Picasso.get().load(flag_url).fit().centerInside().into(flag);
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Opens to the right of the tapped label. The margins here are raw pixels (10), not dp.
        EasyDialog dialog = new EasyDialog(mainActivity);
        dialog
                .setLayout(r)
                .setBackgroundColor(getResources().getColor(R.color.color_white))
                .setLocationByAttachedView(v)
                .setGravity(EasyDialog.GRAVITY_RIGHT)
                .setAnimationAlphaShow(100, 0.0f, 1.0f)
                .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight(10, 10)
                .setMarginTopAndBottom(10, 10)
                .setOutsideColor(getResources().getColor(R.color.outside_color_trans))
                .show();

        Window window = dialog.getDialog().getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.outside_color_trans));
            window.setNavigationBarColor(getResources().getColor(R.color.outside_color_trans));
        }
    }

    /**
     * Loops the swipe hint: it slides the image's end margin to 180 dp over 1 s, fades the image
     * over 0.5 s, resets the margin to 30 dp and calls itself again. It returns at once when
     * can_show_swipe is false, which is how the loop ends.
     */
    private void startSwipeAnimation() {
        if (!can_show_swipe) return;
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) swipe_image.getLayoutParams();
        float endMargin = MibeniaUtils.DP_PX(180, mainActivity);
        // The animation starts from the current end margin, so after each reset it runs from 30 dp
        // up to 180 dp.
        ValueAnimator animator = ValueAnimator.ofInt(params.getMarginEnd(), Math.round(endMargin));
        animator.setDuration(1000L);
        // The fade is a view Animation started only after the margin slide ends. Its end listener
        // schedules the next round.
        final AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim.setDuration(500L);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The margin is reset without requestLayout; the next round's first update calls
                // requestLayout and starts from this value.
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) swipe_image.getLayoutParams();
                p.setMarginEnd(Math.round(MibeniaUtils.DP_PX(30, mainActivity)));
                startSwipeAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the interpolated margin and requests a layout so the image
                // visibly moves.
                Integer value = (Integer) animation.getAnimatedValue();
                params.setMarginEnd(value);
                swipe_image.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                swipe_image.startAnimation(alphaAnim);
            }
        });
        animator.start();
    }

    /**
     * Set when a gallery drag begins and cleared when that drag settles; used only by the gallery
     * scroll listener.
     */
    private boolean hasStarted = false;

    /**
     * Fills the button and card labels. Each label is taken from Localize by group, screen and
     * key, and falls back to a bundled string resource when Localize returns null. Returns at once
     * for a null view.
     */
    private void initTextUI(View v) {
        if (v == null) return;

        String chatWithBut = Localize.translate(mainActivity, "UserTabBar", "UserTabBarHome", "liveChatButton");
        if (chatWithBut == null) {
            chatWithBut = getString(R.string.chat_with_agent_string);
        }
        chatWithAgent.setText(chatWithBut);

        String info_book = Localize.translate(mainActivity, "UserTabBar", "UserTabBarHome", "infoBookButton");
        if (info_book == null) {
            info_book = getString(R.string.information_book);
        }
        informationCardViewTitle.setText(info_book);

        // The map button label comes from the guest screen's keys, not the UserTabBar ones.
        String map_label = Localize.translate(mainActivity, "GuestViews", "GuestTabBarHome", "resortMapButton");
        if (map_label == null) {
            map_label = getString(R.string.full_map_button);
        }
        resort_map_button.setText(map_label);

        TextView moreCardViewTitle = v.findViewById(R.id.moreCardViewTitle);
        String more_title = Localize.translate(mainActivity, "UserTabBar", "UserTabBar", "moreButton");
        if (more_title == null) {
            more_title = getString(R.string.guest_bar_home_more_text);
        }
        // The more title is lowercased and its first letter capitalized, so "MORE" becomes "More".
        more_title = more_title.toUpperCase().toLowerCase();
        more_title = more_title.substring(0, 1).toUpperCase() + more_title.substring(1);
        moreCardViewTitle.setText(more_title);

        String agent_label = Localize.translate(mainActivity, "UserTabBar", "UserTabBarHome", "agentLabel");
        if (agent_label == null) {
            agent_label = getString(R.string.guest_bar_home_agent_container_text);
        }
        agentCardViewTitle.setText(agent_label);
    }

    /**
     * Fills the more menu with five fixed entries and up to two optional link entries, then sets
     * the click handler. It relies on ParseCustomWrapper having already stored the transfer and
     * emergency sections on the activity.
     */
    private void setupMoreRecyclerView() {
        String trips = Localize.translate(mainActivity, "UserTabBar", "UserTabBar", "item4");
        if (trips == null) {
            trips = "TRIPS";
        }
        String events = Localize.translate(mainActivity, "UserTabBar", "UserTabBar", "item5");
        if (events == null) {
            events = "EVENTS";
        }
        String places = Localize.translate(mainActivity, "UserTabBar", "UserTabBar", "item6");
        if (places == null) {
            places = "PLACES";
        }
        String offers = Localize.translate(mainActivity, "UserTabBar", "UserTabBar", "item7");
        if (offers == null) {
            offers = "OFFERS";
        }
        String transfers = Localize.translate(mainActivity, "UserTabBar", "UserTabBar", "item8");
        if (transfers == null) {
            transfers = "TRANSFERS";
        }
        // Order matters: positions 0 to 4 map to fixed menu items in the click handler, so these
        // five have to stay first and in this order.
        moreTitlesArray.add(trips);
        moreTitlesArray.add(events);
        moreTitlesArray.add(places);
        moreTitlesArray.add(offers);
        moreTitlesArray.add(transfers);
        moreImagesArray.add(R.drawable.bottomtripsmoreicon);
        moreImagesArray.add(R.drawable.bottomeventsmoreicon);
        moreImagesArray.add(R.drawable.bottomplacesmoreicon);
        moreImagesArray.add(R.drawable.bottomoffersmoreicon);
        moreImagesArray.add(R.drawable.transfers_main_icon);
        // Optional entries are added only when both name and link are set on the activity. Names
        // are stored uppercase, which the click handler matches case-insensitively.
        if (mainActivity.transfer_section_link != null && mainActivity.transfer_section_name != null) {
            moreTitlesArray.add(mainActivity.transfer_section_name.toUpperCase());
            moreImagesArray.add(R.drawable.bottomtransfermoreicon);
        }
        if (mainActivity.emergency_section_link != null && mainActivity.emergency_section_name != null) {
            moreTitlesArray.add(mainActivity.emergency_section_name.toUpperCase());
            moreImagesArray.add(R.drawable.bottomemergencymoreicon);
        }
        // Fixed entries switch the bottom navigation to tab 4 and select menu item position+5, so
        // position 2 selects item 7. Positions 5 and 6 open a link in BrowserView.
        moreAdapter.setOnItemClickListener(new NewMoreClickListener() {
            @Override
            public void onItemClick(int position) {

                Intent intent = new Intent(mainActivity, BrowserView.class);

                switch (position) {
                    case 0:
                        mainActivity.bottomNavigation.setCurrentItem(4);
                        mainActivity.setSelectedItem(5, false);
                        break;
                    case 1:
                        mainActivity.bottomNavigation.setCurrentItem(4);
                        mainActivity.setSelectedItem(6, false);
                        break;
                    case 2:
                        mainActivity.bottomNavigation.setCurrentItem(4);
                        mainActivity.setSelectedItem(7, false);
                        break;
                    case 3:
                        mainActivity.bottomNavigation.setCurrentItem(4);
                        mainActivity.setSelectedItem(8, false);
                        break;
                    case 4:
                        mainActivity.bottomNavigation.setCurrentItem(4);
                        mainActivity.setSelectedItem(9, false);
                        break;

                    // Position 5 is the transfer section if present; otherwise it is the emergency
                    // section. With only the emergency section set, the list has 6 entries and
                    // position 5 matches the emergency name.
                    case 5:
                    case 6:
                        intent.putExtra("subtitle", mainActivity.resortName);
                        // The entry is identified by comparing titles, not positions. If neither
                        // name matches, BrowserView opens with only a subtitle.
                        if (moreTitlesArray.get(position).equalsIgnoreCase(mainActivity.transfer_section_name)) {
                            intent.putExtra("url", mainActivity.transfer_section_link);
                            intent.putExtra("title", mainActivity.transfer_section_name.toUpperCase());
                        }
                        else if (moreTitlesArray.get(position).equalsIgnoreCase(mainActivity.emergency_section_name)) {
                            intent.putExtra("url", mainActivity.emergency_section_link);
                            intent.putExtra("title", mainActivity.emergency_section_name.toUpperCase());
                        }
                        mainActivity.startActivity(intent);
                        mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        break;
                }
            }
        });

        // The adapter already holds these lists, so one notify shows the added entries.
        moreAdapter.notifyDataSetChanged();
    }


    /**
     * Styles the travelers' section, wires its buttons and sets initial labels. The grid itself is
     * configured later by ParseTravelersPhotosObject once photos arrive.
     */
    private void initTravelersPhotos(View v) {
        travelers_spinner = v.findViewById(R.id.travelers_progress_view);
        TextView travel_title = v.findViewById(R.id.traveler_photos_main_title);
        travelers_no_container_title = v.findViewById(R.id.travelers_no_container_title);
        travelers_no_container = v.findViewById(R.id.travelers_no_container);
        Button travelers_upload_photo_button_no = v.findViewById(R.id.travelers_upload_photo_button_no);
        travelers_yes_container = v.findViewById(R.id.travelers_yes_container);
        travelers_see_all_button = v.findViewById(R.id.travelers_see_all_button);
        Button travelers_upload_photo_button = v.findViewById(R.id.travelers_upload_photo_button);

        travel_title.setTypeface(mainActivity.SLEEKL);
        travel_title.setTextSize(18);
        travelers_no_container_title.setTypeface(mainActivity.SLEEKL);
        travelers_no_container_title.setTextSize(14);
        travelers_upload_photo_button.setTypeface(mainActivity.SLEEKL);
        travelers_upload_photo_button.setTextSize(13);
        Drawable travelers_upload_photo_button1 = travelers_upload_photo_button.getBackground();
        if (travelers_upload_photo_button1 != null) {
            travelers_upload_photo_button1 = DrawableCompat.wrap(travelers_upload_photo_button1).mutate();
            DrawableCompat.setTint(travelers_upload_photo_button1, mainActivity.secondary_color);
            travelers_upload_photo_button.setBackground(travelers_upload_photo_button1);
        }

        travelers_upload_photo_button_no.setTypeface(mainActivity.SLEEKL);
        travelers_upload_photo_button_no.setTextSize(13);
        Drawable travelers_upload_photo_button_no1 = travelers_upload_photo_button_no.getBackground();
        if (travelers_upload_photo_button_no1 != null) {
            travelers_upload_photo_button_no1 = DrawableCompat.wrap(travelers_upload_photo_button_no1).mutate();
            DrawableCompat.setTint(travelers_upload_photo_button_no1, mainActivity.secondary_color);
            travelers_upload_photo_button_no.setBackground(travelers_upload_photo_button_no1);
        }

        travelers_see_all_button.setTypeface(mainActivity.SLEEKL);
        travelers_see_all_button.setTextSize(13);
        Drawable travelers_see_all_button1 = travelers_see_all_button.getBackground();
        if (travelers_see_all_button1 != null) {
            travelers_see_all_button1 = DrawableCompat.wrap(travelers_see_all_button1).mutate();
            DrawableCompat.setTint(travelers_see_all_button1, mainActivity.secondary_color);
            travelers_see_all_button.setBackground(travelers_see_all_button1);
        }



        // Both upload buttons, the one in the empty state and the one next to the grid, open the
        // same camera or library sheet.
        travelers_upload_photo_button_no.setOnClickListener(new View.OnClickListener() {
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

        travelers_upload_photo_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTravelersActionView();
            }
        });



        String traveler_photos = Localize.translate(mainActivity, "UserTabBar", "UserTabBarHome", "travelersLabel");
        if (traveler_photos == null) {
            traveler_photos = getString(R.string.travelers_photos_title);
        }
        String visible_button = Localize.translate(mainActivity, "UserTabBar", "UserTabBarHome", "travelersUploadButton");
        if (visible_button == null) {
            visible_button = getString(R.string.travelers_upload_button_title);
        }
        String visible_title = Localize.translate(mainActivity, "UserTabBar", "UserTabBarHome", "travelersErrorLabel");
        if (visible_title == null) {
            visible_title = getString(R.string.travelers_no_photos);
        }
        travelers_no_container_title.setText(visible_title);
        travel_title.setText(traveler_photos);
        travelers_upload_photo_button_no.setText(visible_button);
        travelers_upload_photo_button.setText(visible_button);

        String visiblebutton_see_all_title = Localize.translate(mainActivity, "UserTabBar", "UserTabBarHome", "travelersSeeAllButton");
        if (visiblebutton_see_all_title == null) {
            visiblebutton_see_all_title = getString(R.string.travelers_see_all_button);
        }
        // The see-all label holds a %d placeholder, replaced by %s so the count can be given as a
        // string; ParseTravelersPhotosObject later passes the server's count string.
        visiblebutton_see_all_title = visiblebutton_see_all_title.replace("%d", "%s");
        // Until photos load, the label shows a count of 0.
        travelers_see_all_button.setText(String.format(Locale.US, visiblebutton_see_all_title, 0));
    }

    /**
     * Bottom sheet with camera and library choices for uploading a photo of the resort. Each
     * choice closes the sheet after a short delay and opens the matching upload screen.
     */
    public void showTravelersActionView() {

        final Dialog actionSheet = new Dialog(mainActivity, R.style.MibeniaSheet);
        Window window = actionSheet.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            // Dimming behind the sheet is turned off by clearing that flag from the window
            // attributes.
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
        }

        actionSheet.setContentView(R.layout.sheet_events_details_add_photos);

        String camera_title = Localize.translate(mainActivity, "MenuViews", "MyPhotos", "takePhoto");
        if (camera_title == null) {
            camera_title = getString(R.string.my_account_take_photo_text);
        }

        String library_title = Localize.translate(mainActivity, "MenuViews", "MyPhotos", "photoLibrary");
        if (library_title == null) {
            library_title = getString(R.string.my_account_photo_library_text);
        }


        Button camera = actionSheet.findViewById(R.id.camera);
        Button library = actionSheet.findViewById(R.id.library);
        camera.setTypeface(mainActivity.SLEEKL);
        library.setTypeface(mainActivity.SLEEKL);
        camera.setText(camera_title);
        library.setText(library_title);

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 500 ms delay lets the button's touch feedback show before the sheet is
                // dismissed and the next screen opens.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actionSheet.dismiss();

                        // Uploads need the logged-in user id from the "mainDelegate" preferences;
                        // without it a toast is shown and nothing opens.
                        SharedPreferences prefs = mainActivity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                        String user_id = prefs.getString("user_id", null);
                        if (user_id != null) {
                            Intent image = new Intent(mainActivity, CustomUploadPhotos.class);
                            image.putExtra("upload_from", "fromTravelers");
                            image.putExtra("upload_user_id", user_id);
                            image.putExtra("upload_object_type", "resort");
                            image.putExtra("upload_object_id", mainActivity.resortID);
                            // Request code 4 is used for both camera and library uploads, so the
                            // activity's result handling does not tell them apart.
                            mainActivity.startActivityForResult(image, 4);
                            mainActivity.overridePendingTransition(R.anim.slide_up, R.anim.stay);
                        } else {
                            Toast toast = Toast.makeText(mainActivity, "Missing user ID!", Toast.LENGTH_LONG);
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

                        SharedPreferences prefs = mainActivity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                        String user_id = prefs.getString("user_id", null);
                        if (user_id != null) {
                            Intent image = new Intent(mainActivity, CustomUploadGallery.class);
                            image.putExtra("upload_from", "fromTravelers");
                            image.putExtra("upload_user_id", user_id);
                            image.putExtra("upload_object_type", "resort");
                            image.putExtra("upload_object_id", mainActivity.resortID);
                            mainActivity.startActivityForResult(image, 4);
                            mainActivity.overridePendingTransition(R.anim.slide_up, R.anim.stay);
                        } else {
                            Toast toast = Toast.makeText(mainActivity, "Missing user ID!", Toast.LENGTH_LONG);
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
     * Opens the full travelers' gallery for this resort with request code 3; the grid's item taps
     * also lead here.
     */
    private void showAllTravelersPhotos() {
        Intent mIntent = new Intent(mainActivity, TravelersPhotosSeeAll.class);
        mIntent.putExtra("object_id", mainActivity.resortID);
        mIntent.putExtra("resort_name", mainActivity.resortName);
        mIntent.putExtra("object_type", "resort");
        mainActivity.startActivityForResult(mIntent, 3);
        mainActivity.overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    /**
     * Stores the page's ScrollView as fragmentContainer; the cast works because ScrollView extends
     * FrameLayout.
     */
    private void initDemoList(View v) {
        fragmentContainer = (ScrollView) v.findViewById(R.id.scrollView);
    }

    /**
     * Scrolls the page back to the top over 500 ms by animating the ScrollView's scrollY property.
     */
    public void refresh() {

        int scrollTo = 0;
        ObjectAnimator.ofInt(fragmentContainer, "scrollY", scrollTo).setDuration(500).start();
    }

    /**
     * Has no effect before onCreateView, because fragmentContainer is still null then.
     */
    public void willBeDisplayed() {
        // Animate the loading of this fragment
        if (fragmentContainer != null) {
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_in);
            fragmentContainer.startAnimation(fadeIn);
        }
    }

    public void willBeHidden() {
        // Animate the hiding of this fragment
        if (fragmentContainer != null) {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_out);
            fragmentContainer.startAnimation(fadeOut);
        }
    }

    /**
     * Entry point for the main resort payload; a null payload is ignored, otherwise parsing runs
     * in the background.
     */
    public void didFinishLoading(JSONObject result) {
        if (result == null) return;
        new ParseCustomWrapper(mainActivity).execute(result);
     }

    /**
     * Result of ParseCustomWrapper.
     * show_agents stays true when the key is missing or not a boolean.
     */
    private static class CustomWrapper {
        String customResortName = null;
        String customCountryName = null;
        String resortDesc = null;
        String resortWeatherIcon = null;
        String resortWeatherDegrees = null;
        String resortWeather = null;
        String agentPhoto = null;
        String agentName = null;
        String agentPhone = null;
        String agentEmail = null;
        String agentFacebook = null;
        String agentTwitter = null;
        String agentInstagram = null;
        String agentWebsite = null;
        String agentAvailability = null;
        String agentID = null;
        String informationBookLink = null;
        String informationBookButton = null;
        String transferSectionLink = null;
        String transferSectionName = null;
        String emergencySectionLink = null;
        String emergencySectionName = null;
        boolean show_agents = true;
        String resort_map_url = null;
        /**
         * Both lists start empty rather than null, so onPostExecute can addAll them even when the
         * payload has no gallery or reps.
         */
        List<GalleryFeedItem> galleryItems = new ArrayList<>();
        List<RepFeedItem> repItems = new ArrayList<>();

        public CustomWrapper() {
        }
    }

    /**
     * Parses the resort payload. Gallery and agent items are collected in the CustomWrapper with the
     * remaining fields and added to the fragment's lists in onPostExecute.
     * Only a weak reference is kept, so a pending task does not hold the activity.
     */
    private static class ParseCustomWrapper extends AsyncTask<JSONObject, Void, CustomWrapper> {

        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask runs onPostExecute after
         * doInBackground returns, so the value is visible on the main thread.
         */
        private JSONException exception = null;
        private WeakReference<UserTabBar> activityReference;

        // only retain a weak reference to the activity
        ParseCustomWrapper(UserTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected CustomWrapper doInBackground(JSONObject... params) {
            // get a reference to the activity if it is still there
            UserTabBar activity = activityReference.get();
            // A null result is returned only when the activity is gone. onPostExecute then finds
            // the same cleared reference and returns before touching the result.
            if (activity == null) return null;

            CustomWrapper returnWrapper = new CustomWrapper();

            try {
                // Gallery entries are read with default empty strings for missing keys, so the
                // click handler's getType().equals check never meets a null type from here.
                if (params[0].has("gallery")) {
                    JSONArray gallery = params[0].getJSONArray("gallery");
                    if (gallery.length() > 0) {
                        for (int i = 0; i < gallery.length(); i++) {
                            JSONObject jsonObject = gallery.getJSONObject(i);
                            // Each item is built through its Parcel constructor from a freshly
                            // obtained parcel, which is recycled right away; the setters below
                            // then fill the fields.
                            Parcel parcel = Parcel.obtain();
                            GalleryFeedItem item = new GalleryFeedItem(parcel);
                            parcel.recycle();
                            if (jsonObject != null) {
                                if (jsonObject.has("photo_link")) {
                                    item.setPhoto_link(jsonObject.getString("photo_link"));
                                } else {
                                    item.setPhoto_link("");
                                }
                                if (jsonObject.has("video_link")) {
                                    item.setVideo_link(jsonObject.getString("video_link"));
                                } else {
                                    item.setVideo_link("");
                                }
                                if (jsonObject.has("title")) {
                                    item.setTitle(jsonObject.getString("title"));
                                } else {
                                    item.setTitle("");
                                }
                                if (jsonObject.has("type")) {
                                    item.setType(jsonObject.getString("type"));
                                } else {
                                    item.setType("");
                                }
                                // Resort and country names come from the top-level payload and are
                                // copied into every gallery item.
                                if (params[0].has("resort_name")) {
                                    item.setResort_name(params[0].getString("resort_name"));
                                } else {
                                    item.setResort_name("");
                                }
                                if (params[0].has("country_name")) {
                                    item.setCountry_name(params[0].getString("country_name"));
                                } else {
                                    item.setCountry_name("");
                                }
                            }
                            returnWrapper.galleryItems.add(item);
                        }
                    }
                }




                if (params[0].has("reps")) {
                    JSONArray reps = params[0].getJSONArray("reps");
                    if (reps.length() > 0) {

                        for (int i=0;i<reps.length();i++) {
                            // Each rep entry yields one RepFeedItem, added even when the entry
                            // carries no usable fields, so the agent list keeps the same count as
                            // the array.
                            JSONObject o = reps.getJSONObject(i);
                            RepFeedItem item = new RepFeedItem();

                            if (o == null) {
                                returnWrapper.repItems.add(item);
                                continue;
                            }

                            // Every agent field is set only when present and a string; anything
                            // else leaves the item's default.
                            if (o.has("agent_id")) {
                                Object agent_id = o.get("agent_id");
                                if (agent_id instanceof String) {
                                    item.setAgent_id((String) agent_id);
                                }
                            }

                            if (o.has("agent_name")) {
                                Object agent_name = o.get("agent_name");
                                if (agent_name instanceof String) {
                                    item.setAgent_name((String) agent_name);
                                }
                            }

                            if (o.has("agent_photo")) {
                                Object agent_photo = o.get("agent_photo");
                                if (agent_photo instanceof String) {
                                    item.setAgent_photo((String) agent_photo);
                                }
                            }

                            if (o.has("agent_email")) {
                                Object agent_email = o.get("agent_email");
                                if (agent_email instanceof String) {
                                    item.setAgent_email((String) agent_email);
                                }
                            }

                            if (o.has("agent_phone")) {
                                Object agent_phone = o.get("agent_phone");
                                if (agent_phone instanceof String) {
                                    item.setAgent_phone((String) agent_phone);
                                }
                            }

                            if (o.has("agent_facebook")) {
                                Object agent_facebook = o.get("agent_facebook");
                                if (agent_facebook instanceof String) {
                                    item.setAgent_facebook((String) agent_facebook);
                                }
                            }

                            if (o.has("agent_twitter")) {
                                Object agent_twitter = o.get("agent_twitter");
                                if (agent_twitter instanceof String) {
                                    item.setAgent_twitter((String) agent_twitter);
                                }
                            }

                            if (o.has("agent_instagram")) {
                                Object agent_instagram = o.get("agent_instagram");
                                if (agent_instagram instanceof String) {
                                    item.setAgent_instagram((String) agent_instagram);
                                }
                            }

                            if (o.has("agent_website")) {
                                Object agent_website = o.get("agent_website");
                                if (agent_website instanceof String) {
                                    item.setAgent_website((String) agent_website);
                                }
                            }

                            if (o.has("agent_availability")) {
                                Object agent_availability = o.get("agent_availability");
                                if (agent_availability instanceof String) {
                                    item.setAgent_availability((String) agent_availability);
                                }
                            }

                            // A schedule is kept only when agent_has_schedule is the boolean true
                            // and agent_schedule is an array. A string "true" or a missing flag
                            // leaves it unset, and the schedule tap then does nothing.
                            if (o.has("agent_has_schedule")) {
                                Object agent_has_schedule = o.get("agent_has_schedule");
                                if (agent_has_schedule instanceof Boolean) {
                                    if ((Boolean) agent_has_schedule) {
                                        if (o.has("agent_schedule")) {
                                            Object agent_schedule = o.get("agent_schedule");
                                            if (agent_schedule instanceof JSONArray) {
                                                item.setAgent_schedule((JSONArray) agent_schedule);
                                            }
                                        }
                                    }
                                }
                            }

                            // Spoken languages follow the same rule: the flag must be the boolean
                            // true and the value an array.
                            if (o.has("agent_has_spoken_languages")) {
                                Object agent_has_spoken_languages = o.get("agent_has_spoken_languages");
                                if (agent_has_spoken_languages instanceof Boolean) {
                                    if ((Boolean) agent_has_spoken_languages) {
                                        if (o.has("agent_spoken_languages")) {
                                            Object agent_spoken_languages = o.get("agent_spoken_languages");
                                            if (agent_spoken_languages instanceof JSONArray) {
                                                item.setSpoken_languages((JSONArray) agent_spoken_languages);
                                            }
                                        }
                                    }
                                }
                            }

                            returnWrapper.repItems.add(item);
                        }


                    }
                }


                // These keys are required. A missing one throws, the catch records the exception,
                // and onPostExecute only shows an alert. Gallery and agent items collected above
                // are then not added to the lists.
                returnWrapper.customResortName = params[0].getString("resort_name");
                returnWrapper.customCountryName = params[0].getString("country_name");
                returnWrapper.resortDesc = params[0].getString("resort_description");
                returnWrapper.resortWeatherIcon = params[0].getString("resort_weather_icon");
                returnWrapper.resortWeatherDegrees = params[0].getString("resort_weather_degrees");
                returnWrapper.resortWeather = params[0].getString("resort_weather");
                returnWrapper.agentPhoto = params[0].getString("agent_photo");
                returnWrapper.agentName = params[0].getString("agent_name");
                returnWrapper.agentPhone = params[0].getString("agent_phone");
                returnWrapper.agentEmail = params[0].getString("agent_email");
                returnWrapper.agentFacebook = params[0].getString("agent_facebook");
                returnWrapper.agentTwitter = params[0].getString("agent_twitter");
                returnWrapper.agentInstagram = params[0].getString("agent_instagram");
                returnWrapper.agentWebsite = params[0].getString("agent_website");
                returnWrapper.agentAvailability = params[0].getString("agent_availability");
                returnWrapper.agentID = params[0].getString("agent_id");

                // The optional fields below are read only when present and strings; a missing or
                // mistyped key leaves them null without raising an exception.
                if (params[0].has("information_book_link")) {
                    Object o = params[0].get("information_book_link");
                    if (o instanceof String) {
                        returnWrapper.informationBookLink = (String) o;
                    }
                }

                if (params[0].has("information_book_button")) {
                    Object o = params[0].get("information_book_button");
                    if (o instanceof String) {
                        returnWrapper.informationBookButton = (String) o;
                    }
                }

                if (params[0].has("transfer_section_link")) {
                    Object o = params[0].get("transfer_section_link");
                    if (o instanceof String) {
                        returnWrapper.transferSectionLink = (String) o;
                    }
                }

                if (params[0].has("transfer_section_name")) {
                    Object o = params[0].get("transfer_section_name");
                    if (o instanceof String) {
                        returnWrapper.transferSectionName = (String) o;
                    }
                }

                if (params[0].has("emergency_section_link")) {
                    Object o = params[0].get("emergency_section_link");
                    if (o instanceof String) {
                        returnWrapper.emergencySectionLink = (String) o;
                    }
                }

                if (params[0].has("emergency_section_name")) {
                    Object o = params[0].get("emergency_section_name");
                    if (o instanceof String) {
                        returnWrapper.emergencySectionName = (String) o;
                    }
                }

                // A non-boolean show_agents keeps the default true.
                if (params[0].has("show_agents")) {
                    Object o = params[0].get("show_agents");
                    if (o instanceof Boolean) {
                        returnWrapper.show_agents = (Boolean) o;
                    }
                }

                // The map URL is taken only when it is a string; without it, no map image is
                // loaded.
                if (params[0].has("resort_map")) {
                    Object resort_map = params[0].get("resort_map");
                    if (resort_map instanceof String) {
                        returnWrapper.resort_map_url = (String) resort_map;
                    }
                }
            } catch (JSONException e) {
                // Any JSON error ends parsing at that point; the partly filled wrapper is still
                // returned, but onPostExecute only shows an alert for it.
                exception = e;
            }
            return returnWrapper;
        }

        @Override
        protected void onPostExecute(CustomWrapper result) {
            // get a reference to the activity if it is still there
            final UserTabBar activity = activityReference.get();
            // Nothing is updated if the activity is gone by the time parsing ends.
            if (activity == null) return;

            // On a parse error a generic alert from the activity's alertText is shown unless the
            // activity is finishing, and no section of the page is filled.
            if (exception != null) {
                if (!activity.isFinishing()) {
                    MibeniaAlertView alert = new MibeniaAlertView(activity);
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

            // Items go into the existing lists of the fragment the activity currently holds, which
            // are the lists the adapters were built with.
            activity.currentFragmentHome.galleryFeedsList.addAll(result.galleryItems);
            activity.currentFragmentHome.repFeedsList.addAll(result.repItems);

            // The card header uses the payload's names, which can differ from the header built
            // from the intent extras.
            activity.currentFragmentHome.resortNameTV.setText(activity.getString(R.string.resort_name_concatenation, result.customResortName, result.customCountryName));

            String about_string = Localize.translate(activity, "UserTabBar", "UserTabBarHome", "aboutResortLabel");
            if (about_string == null) {
                about_string = "About %@";
            }
            // Translations use the %@ placeholder, turned into %s for String.format. The fallback
            // "About %@" becomes "About %s" and then "About" followed by the resort name.
            about_string = about_string.replace("%@", "%s");
            activity.currentFragmentHome.aboutCardViewTitle.setText(String.format(Locale.US, about_string, result.customResortName));
            activity.currentFragmentHome.aboutCardViewDesc.setText(result.resortDesc);

            String weather_string = Localize.translate(activity, "UserTabBar", "UserTabBarHome", "weatherLabel");
            if (weather_string == null) {
                weather_string = "Weather in %@";
            }
            weather_string = weather_string.replace("%@", "%s");
            activity.currentFragmentHome.weatherCardViewTitle.setText(String.format(Locale.US, weather_string, result.customResortName));

            // scroll to the bottom of the page
            activity.currentFragmentHome.chatWithAgent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scroll to
                    int scrollTo = activity.currentFragmentHome.fragmentContainer.getChildAt(0).getHeight();
                    ObjectAnimator.ofInt(activity.currentFragmentHome.fragmentContainer, "scrollY", scrollTo).setDuration(500).start();
                }
            });

            // The information book shows only when both button text and link are non-null,
            // non-empty and not the literal text "null". Otherwise its title and card are hidden.
            if ((result.informationBookButton != null && !result.informationBookButton.equals("") && !result.informationBookButton.equals("null")) &&
                    (result.informationBookLink != null && !result.informationBookLink.equals("") && !result.informationBookLink.equals("null"))) {

                activity.currentFragmentHome.informationButton.setText(result.informationBookButton);
                activity.currentFragmentHome.informationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent findIntent = new Intent(activity.currentFragmentHome.mainActivity, PDFViewer.class);
                        findIntent.putExtra("url", result.informationBookLink);
                        activity.currentFragmentHome.mainActivity.startActivity(findIntent);
                    }
                });
            }
            else {
                activity.currentFragmentHome.informationCardViewTitle.setVisibility(View.GONE);
                activity.currentFragmentHome.information_card_view.setVisibility(View.GONE);
            }

            // Transfer and emergency sections are stored on the activity only under the same
            // non-empty, not-"null" rule; setupMoreRecyclerView reads them from there, so this has
            // to run first.
            if ((result.transferSectionName != null && !result.transferSectionName.equals("") && !result.transferSectionName.equals("null")) &&
                    (result.transferSectionLink != null && !result.transferSectionLink.equals("") && !result.transferSectionLink.equals("null"))) {
                activity.transfer_section_name = result.transferSectionName;
                activity.transfer_section_link = result.transferSectionLink;
            }

            if ((result.emergencySectionName != null && !result.emergencySectionName.equals("") && !result.emergencySectionName.equals("null")) &&
                    (result.emergencySectionLink != null && !result.emergencySectionLink.equals("") && !result.emergencySectionLink.equals("null"))) {
                activity.emergency_section_name = result.emergencySectionName;
                activity.emergency_section_link = result.emergencySectionLink;
            }
            
            // setup agents
            if (result.show_agents) {

                // One agent or none: no padding and no swipe hint. Two or more show the hint and
                // start its loop.
                if (activity.currentFragmentHome.repFeedsList.size() <= 1) {
                    activity.currentFragmentHome.repRecycler.setPadding(0, 0, 0, 0);
                    activity.currentFragmentHome.swipe_image.setVisibility(View.INVISIBLE);
                }
                else {
                    if (activity.currentFragmentHome.swipe_image.getVisibility() == View.INVISIBLE) {
                        activity.currentFragmentHome.swipe_image.setVisibility(View.VISIBLE);
                    }
                    activity.currentFragmentHome.can_show_swipe = true;
                    activity.currentFragmentHome.startSwipeAnimation();
                }

                // Notified after the list and padding changes so the cards bind with the agents
                // just added.
                activity.currentFragmentHome.repAdapter.notifyDataSetChanged();
            }
            else {
                // With show_agents false, the agent title and container are hidden; the parsed
                // agents stay in the list but are not shown.
                activity.currentFragmentHome.agentCardViewTitle.setVisibility(View.GONE);
                activity.currentFragmentHome.rep_container.setVisibility(View.GONE);
            }

            // The map image URL gets the view's current width and height plus a fixed scale of 4.
            // A view that has not been laid out yet gives 0x0.
            if (result.resort_map_url != null) {
                int width = activity.currentFragmentHome.resort_map.getWidth();
                int height = activity.currentFragmentHome.resort_map.getHeight();
                String scale = "4";
                // The parameters are joined with "&", so the base URL is expected to carry a query
                // already. A 1080 by 540 view adds "&size=1080x540&scale=4".
                String url = result.resort_map_url + "&size=" +width+ "x" +height+ "&scale=" +scale;
                Picasso.get().load(url).fit().centerCrop().into(activity.currentFragmentHome.resort_map);
            }

            // The resource fallback is already formatted with the resort name, so the replace and
            // format that follow only change translated text that contains %@.
            String label = Localize.translate(activity, "GuestViews", "GuestTabBarHome", "resortMapLabel");
            if (label == null) {
                label = activity.getString(R.string.resort_map_label, result.customResortName);
            }
            label = label.replace("%@", "%s");
            activity.currentFragmentHome.resort_map_label.setText(String.format(Locale.US, label, result.customResortName));

            // The more menu and the gallery are set up last, after the section links are stored
            // and the gallery list is filled.
            activity.currentFragmentHome.setupMoreRecyclerView();

            activity.currentFragmentHome.setupGallery();

            // after discovering all details lets show the screen
            activity.currentFragmentHome.fragmentContainer.setAlpha(1f);
        }
    }

    /**
     * Prepares the gallery after loading: when the first item is a video, it checks or asks for
     * storage permission before redrawing; otherwise it just redraws. The counter then starts at 1
     * of the total.
     */
    private void setupGallery() {
        if (galleryFeedsList != null && galleryFeedsList.size() > 0) {
            String first_type = galleryFeedsList.get(0).getType();
            if (first_type != null) {
                if (first_type.equals("video")) {
                    // Only the first item's type decides whether permission is requested; videos
                    // later in the list do not trigger the request.
                    boolean has_permission = mainActivity.isPermissionsGranted(mainActivity, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    if (has_permission) {
                        video_permission = true;
                        adapter.notifyDataSetChanged();
                    }
                    else {
                        // Every outcome redraws the gallery. Denial only adds a toast saying
                        // videos will stream instead of being cached.
                        mainActivity.askCompactPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResult() {
                            @Override
                            public void permissionGranted() {
                                // permission granted
                                video_permission = true;
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void permissionDenied() {
                                // permission denied
                                Toast toast = Toast.makeText(mainActivity, "Videos cannot be cached, streaming online.", Toast.LENGTH_LONG);
                                // The toast sits at the bottom center with no offset.
                                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                toast.show();
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void permissionForeverDenied() {
                                // permission denied
                                Toast toast = Toast.makeText(mainActivity, "Videos cannot be cached, streaming online.", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                toast.show();
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
                else {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                adapter.notifyDataSetChanged();
            }
            // After loading, the counter shows the first item, for example 1 of 4.
            imageCount.setText(mainActivity.getString(R.string.gallery_count_concatenation, "1", String.valueOf(galleryFeedsList.size())));
        }
    }

    /**
     * Entry point for the weather forecast array; a null array is ignored.
     */
    public void didFinishLoadingWeather(JSONArray result) {
        if (result == null) return;
        new ParseWeatherResultArray(mainActivity).execute(result);
     }

    /**
     * Each entry needs resort_weather_day, resort_weather_degrees, resort_weather_icon and
     * resort_weather. A missing key stops the loop and sets the exception, and no item is added.
     * The returned items are added to the fragment's weather list in onPostExecute.
     */
    private static class ParseWeatherResultArray extends AsyncTask<JSONArray, Void, List<WeatherActivityFeedItem>> {

        private JSONException exception = null;
        private WeakReference<UserTabBar> activityReference;

        // only retain a weak reference to the activity
        ParseWeatherResultArray(UserTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected List<WeatherActivityFeedItem> doInBackground(JSONArray... params) {
            // get a reference to the activity if it is still there
            UserTabBar activity = activityReference.get();
            // With the activity gone, an empty list is returned; onPostExecute then stops at the
            // same cleared reference.
            if (activity == null) return new ArrayList<>();
            List<WeatherActivityFeedItem> items = new ArrayList<>();

            try {
                // Every entry needs all four keys. The first missing key stops the loop and
                // records the exception, and onPostExecute adds no weather items, including ones
                // parsed before the error.
                for (int i = 0; i < params[0].length(); i++) {
                    JSONObject jsonObject = params[0].getJSONObject(i);
                    WeatherActivityFeedItem item = new WeatherActivityFeedItem();


                    item.setDayText(jsonObject.getString("resort_weather_day"));
                    item.setDegreesText(jsonObject.getString("resort_weather_degrees"));
                    item.setImageURL(jsonObject.getString("resort_weather_icon"));
                    item.setDescText(jsonObject.getString("resort_weather"));

                    items.add(item);
                }
            } catch (JSONException e) {
                exception = e;
            }

            return items;
        }

        @Override
        protected void onPostExecute(List<WeatherActivityFeedItem> result) {
            // get a reference to the activity if it is still there
            final UserTabBar activity = activityReference.get();
            if (activity == null) return;

            // load travelers photos
            activity.tryGetTravelersPhotos();

            // The travelers' request above is made even when weather fails or is empty; only the
            // weather UI updates are skipped here.
            if (exception != null || result == null || result.size() <= 0) return;

            // Items are added before the view check, so the list is filled even if the fragment
            // has no view yet.
            activity.currentFragmentHome.weatherFeedsList.addAll(result);
            if (activity.currentFragmentHome.getView() == null) return;

            // refresh the weather list
            activity.currentFragmentHome.weatherAdapter.notifyDataSetChanged();
            // The row jumps to its last day first; the scroll listener below later slides it back
            // to the first day.
            activity.currentFragmentHome.recyclerWeather.scrollToPosition(activity.currentFragmentHome.weatherFeedsList.size() - 1);

            if (activity.currentFragmentHome.fragmentContainer != null) {

                // show weather widget
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The weather card appears one second after the data is bound.
                        activity.currentFragmentHome.weatherCardView.setVisibility(View.VISIBLE);
                    }
                }, 1000);


                // Waits for a page scroll that brings the visible weather card fully into view,
                // then smooth-scrolls the row to day 0 and removes itself, so this happens once.
                activity.currentFragmentHome.fragmentContainer.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (activity.currentFragmentHome.isViewVisible(activity.currentFragmentHome.weatherCardView) && activity.currentFragmentHome.weatherCardView.getVisibility() == View.VISIBLE) {
                            activity.currentFragmentHome.fragmentContainer.getViewTreeObserver().removeOnScrollChangedListener(this);
                            activity.currentFragmentHome.weatherHorizontalLayoutManager.smoothScrollToPosition(activity.currentFragmentHome.recyclerWeather, null, 0);
                        }
                    }
                });
            }
        }
    }

    /**
     * Reports whether a view lies strictly inside the ScrollView's visible rect, comparing its
     * getY and height with the drawing rect. Returns false before fragmentContainer is set.
     */
    private boolean isViewVisible(View v) {
        if (fragmentContainer == null) return false;
        Rect scrollBounds = new Rect();
        fragmentContainer.getDrawingRect(scrollBounds);

        float top = v.getY();
        float bottom = top + v.getHeight();

        // With a visible rect from 200 to 1400, a view at Y 300 with height 400 (bottom 700)
        // counts as visible, but one whose top is exactly 200 does not, because both comparisons
        // are strict.
        if (scrollBounds.top < top && scrollBounds.bottom > bottom) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Entry point for the travelers' photos payload; a null payload is ignored.
     */
    public void didFinishLoadingTravelerPhotos(JSONObject result) {
        if (result == null) return;
        new ParseTravelersPhotosObject(mainActivity).execute(result);
    }

    /**
     * Parses the travelers' photo payload in the background and shows either the photo grid, the
     * server's error text or the empty state. It keeps its own copy of the count and error between
     * the two phases.
     */
    private static class ParseTravelersPhotosObject extends AsyncTask<JSONObject, Void, List<TravelersPhotosFeedItem>> {

        private JSONException exception = null;
        /**
         * Total count as sent by the server, used as a string in the see-all label; it stays "0"
         * until parsed.
         */
        private String photos_count = "0";
        private String error = null;
        private WeakReference<UserTabBar> activityReference;

        // only retain a weak reference to the activity
        ParseTravelersPhotosObject(UserTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected List<TravelersPhotosFeedItem> doInBackground(JSONObject... params) {
            // An "error" key short-circuits parsing: its text is kept for the empty-state title
            // and an empty list is returned.
            if (params[0].has("error")) {
                try {
                    error = params[0].getString("error");
                } catch (JSONException e) {
                    exception = e;
                }
                return new ArrayList<>();
            }

            List<TravelersPhotosFeedItem> photos = new ArrayList<>();

            try {
                // count and photos are both required; a missing key records the exception and
                // returns the photos parsed so far, which onPostExecute then does not show.
                photos_count = params[0].getString("count");
                JSONArray photosArray = null;

                if (params[0] != null) {
                    photosArray = params[0].getJSONArray("photos");
                }
                if (photosArray != null) {

                    for (int i = 0; i < photosArray.length(); i++) {
                        JSONObject ob = photosArray.getJSONObject(i);
                        Parcel parcel = Parcel.obtain();
                        TravelersPhotosFeedItem item = new TravelersPhotosFeedItem(parcel);
                        parcel.recycle();

                        // Every photo field is read as required, and user_liked and user_reported
                        // as ints, so one incomplete photo ends parsing for the rest of the array.
                        item.setPhoto_id(ob.getString("photo_id"));
                        item.setAlbum_id(ob.getString("album_id"));
                        item.setUser_id(ob.getString("user_id"));
                        item.setUser_name(ob.getString("user_name"));
                        item.setUser_photo(ob.getString("user_photo"));
                        item.setPhoto_url(ob.getString("photo_url"));
                        item.setThumb_url(ob.getString("thumb_url"));
                        item.setLikes(ob.getString("likes"));
                        item.setUser_liked(ob.getInt("user_liked"));
                        item.setUser_reported(ob.getInt("user_reported"));
                        photos.add(item);
                    }
                }

            } catch (JSONException e) {
                exception = e;
            }

            return photos;
        }

        @Override
        protected void onPostExecute(List<TravelersPhotosFeedItem> result) {
            final UserTabBar activity = activityReference.get();
            if (activity == null) return;

            // The grid shows only when parsing raised no exception and at least one photo arrived;
            // the see-all label then shows the server's count string.
            if (exception == null && result != null && result.size() > 0) {
                // show the photos in a grid, 3 per row (4 on tablets)
                String visiblebutton_see_all_title = Localize.translate(activity, "UserTabBar", "UserTabBarHome", "travelersSeeAllButton");
                if (visiblebutton_see_all_title == null) {
                    visiblebutton_see_all_title = activity.getString(R.string.travelers_see_all_button);
                }
                visiblebutton_see_all_title = visiblebutton_see_all_title.replace("%d", "%s");
                activity.currentFragmentHome.travelers_see_all_button.setText(String.format(Locale.US, visiblebutton_see_all_title, photos_count));

                View v = activity.currentFragmentHome.getView();
                if (v != null) {

                    // The recycler is looked up again from the current view rather than kept from
                    // onCreateView.
                    activity.currentFragmentHome.recyclerTravelers = v.findViewById(R.id.recycler_travelers);


                    // Three columns on phones, four on tablets, with a 10-unit spacing decoration;
                    // this runs only on the first successful load.
                    if (!activity.currentFragmentHome.travelers_first_init) {
                        activity.currentFragmentHome.travelers_first_init = true;

                        activity.currentFragmentHome.recyclerTravelers.setNestedScrollingEnabled(false);

                        int columns = 3;
                        if (activity.isTablet) {
                            columns = 4;
                        }

                        activity.currentFragmentHome.recyclerTravelers.setLayoutManager(new GridLayoutManager(activity, columns));
                        activity.currentFragmentHome.recyclerTravelers.addItemDecoration(new TravelersPhotosSpacing(10));
                    }

                    // A new adapter replaces the old one on each load instead of updating a shared
                    // list.
                    TravelersPhotosAdapter adapter = new TravelersPhotosAdapter(activity, result);
                    activity.currentFragmentHome.recyclerTravelers.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    adapter.setOnItemClickListener(new TravelersPhotosOnItemClickListener() {
                        @Override public void onItemClick(TravelersPhotosFeedItem item, View v, int position) {
                            // Tapping any photo opens the full travelers' gallery, not the tapped
                            // photo.
                            activity.currentFragmentHome.showAllTravelersPhotos();
                        }
                    });
                    
                    activity.currentFragmentHome.travelers_yes_container.setVisibility(View.VISIBLE);
                }

            } else if (error != null) {
                // display error on container
                activity.currentFragmentHome.travelers_no_container.setVisibility(View.VISIBLE); 
                // The server's error text replaces the empty-state title and the empty container
                // is shown.
                activity.currentFragmentHome.travelers_no_container_title.setText(error);

            } else {
                // With no error text, the empty state shows its existing title; a parse exception
                // adds a toast with its message.
                activity.currentFragmentHome.travelers_no_container.setVisibility(View.VISIBLE); 
                if (exception != null) {
                    Toast toast = Toast.makeText(activity, exception.getLocalizedMessage(), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                }
            }
        }
    }

    /**
     * Hides both the grid and the empty state, then asks the activity to fetch again; the parse
     * task shows one of them once the response arrives.
     */
    public void reloadTravelerPhotos() {
        travelers_yes_container.setVisibility(View.GONE);
        travelers_no_container.setVisibility(View.GONE);

        mainActivity.tryGetTravelersPhotos();
     }

}
