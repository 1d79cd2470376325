/*
 * Runs the guest home tab of the resort screen. This is a scrolling page with a media gallery, the
 * resort name and description, a weather strip, an information-book button, a resort map, a menu
 * of further sections, agent cards and travellers' photos. onViewCreated styles the views with the
 * host GuestTabBar's fonts and colors and binds each adapter to a list field that starts empty.
 * The host passes server responses to the three didFinishLoading methods. Each starts an AsyncTask
 * that parses JSON on a background thread and then, on the main thread, fills the lists and labels
 * of the host's currentFragmentHome and notifies the adapters. The weather task also asks the host
 * for the travellers' photos, so that request comes after the weather response.
 */
package me.mibenia.destinationservices.GuestViews.GuestTabBar;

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
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.exoplayer2.Player;
import com.michael.easydialog.EasyDialog;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.mibenia.destinationservices.CustomCells.RepAdapter;
import me.mibenia.destinationservices.CustomCells.RepClickListener;
import me.mibenia.destinationservices.CustomCells.RepFeedItem;
import me.mibenia.destinationservices.CustomCells.ScheduleAdapter;
import me.mibenia.destinationservices.CustomCells.ScheduleFeedItem;
import me.mibenia.destinationservices.CustomCells.WeatherActivityCell;
import me.mibenia.destinationservices.CustomCells.WeatherActivityFeedItem;
import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.FWLAlert.MibeniaAlertViewDouble;
import me.mibenia.destinationservices.Helpers.MibeniaReadMore;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.SmoothLinearLayoutManager;
import me.mibenia.destinationservices.Helpers.StartSnapHelper;
import me.mibenia.destinationservices.Login.LoginScreen;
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
 * The nested parse tasks do not hold a reference to this instance. They reach these fields through
 * the host's currentFragmentHome, so every view they touch must already have been found by
 * onViewCreated on that same fragment.
 */
public class GuestTabBarHomeFragment extends Fragment
{
    /**
     * Grid of travellers' photos. It is assigned only by ParseTravelersPhotosObject once photos
     * arrive, so it stays null until then.
     */
    RecyclerView recyclerTravelers;
    /**
     * Gallery adapter. Its player field is the single video player that the gallery click handler
     * below starts, pauses, mutes and restarts.
     */
    VideoGalleryAdapter adapter;
    RecyclerView galleryRecyclerView;
    TextView imageCount;
    
    public CircularProgressView spinner;
    
    private FrameLayout fragmentContainer;
    private TextView aboutCardViewTitle;
    private MibeniaReadMore aboutCardViewDesc;
    private CardView weatherCardView;
    private TextView weatherCardViewTitle;
    RecyclerView recyclerWeather;
    private CardView information_card_view;
    private TextView informationCardViewTitle;
    private Button informationButton;
    private ImageView resort_map;
    private Button resort_map_button;
    private TextView resort_map_label;
    private NewMoreAdapter moreAdapter;
    public TextView agentCardViewTitle;
    private Button chatWithAgent;
    private RepAdapter repAdapter;
    private RecyclerView repRecycler;
    private ImageView swipe_image;
    
    private TextView travelers_no_container_title;
    private RelativeLayout travelers_no_container;
    private RelativeLayout travelers_yes_container;
    private Button travelers_see_all_button;
    
    /**
     * True while the rep swipe hint may keep looping. ParseCustomWrapper sets it when there are
     * two or more reps. The first scroll-state change of the rep list clears it, and
     * startSwipeAnimation then stops restarting itself.
     */
    private boolean can_show_swipe;
    /**
     * Set when the user starts dragging the gallery and cleared when the gallery settles. This
     * limits the image counter to one update per user swipe.
     */
    private boolean hasStarted;
    private RelativeLayout rep_container;
    private SmoothLinearLayoutManager weatherHorizontalLayoutManager;
    private WeatherActivityCell weatherAdapter;
    /**
     * Set to true in setupGallery once both storage permissions are known to be granted, whether
     * they were already held or granted on request.
     */
    private boolean video_permission = false;
    
    /**
     * Backing list of the gallery adapter. ParseCustomWrapper appends to this same instance, so
     * the adapter and the full-screen gallery intent both see the parsed items. It must remain an
     * ArrayList for the cast in the gallery click handler.
     */
    List<GalleryFeedItem> galleryFeedsList = new ArrayList<>();
    /**
     * Backing list of the weather adapter. ParseWeatherResultArray adds the parsed days to it and
     * then notifies the adapter.
     */
    private List<WeatherActivityFeedItem> weatherFeedsList = new ArrayList<>();
    /**
     * Parallel lists for the more menu: the title at index i goes with the icon at index i. Both
     * are filled together in setupMoreRecyclerView, whose click handler maps positions 0 to 4 to
     * fixed sections.
     */
    private ArrayList<String> moreTitlesArray = new ArrayList<>();
    private ArrayList<Integer> moreImagesArray = new ArrayList<>();
    /**
     * Backing list of the rep adapter. ParseCustomWrapper appends parsed reps to it. Its size
     * decides whether the swipe hint is shown, and the rep scroll listener iterates over it to
     * restyle the cards.
     */
    private List<RepFeedItem> repFeedsList = new ArrayList<>();
    
    /**
     * The host activity, cast in onViewCreated. Fonts, colors, the tablet flag, resort id and
     * name, and the optional section fields are all read from it.
     */
    private GuestTabBar mainActivity;
    
    private TextView resortNameLabel;
    private TextView resortNameTV;
    /**
     * Taken from the launching intent's extras in onViewCreated. They feed the small resort label.
     * resortNameTV shows the names parsed from the response instead.
     */
    private String resortName;
    private String resortCountry;
    
    /**
     * Creates the fragment with its index stored under "index" in the arguments bundle. Fragment
     * arguments are kept when the fragment is recreated.
     */
    public static GuestTabBarHomeFragment newInstance(int index)
    {
        GuestTabBarHomeFragment f = new GuestTabBarHomeFragment();
        
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        
        return f;
    }
    
    /**
     * Inflates the layout without attaching it to the container. The fragment manager adds the
     * returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.guest_tab_bar_home, container, false);
    }
    
    /**
     * Finds and styles every section, wires the click and scroll listeners, and binds the adapters
     * to the still-empty list fields, so the parse tasks only need to append and notify. This must
     * run before any parse task reaches onPostExecute, because those tasks write into the views
     * found here. The host must be a GuestTabBar.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        weatherCardView = view.findViewById(R.id.weather_card_view);

        if (getActivity() != null)
        {
            mainActivity = (GuestTabBar) getActivity();
        }
       
        // On tablets the travellers' photo controls sit in a row instead of a column. Each of the
        // three buttons gets a fixed height from DP_PX(30), equal margins from DP_PX(20) and the
        // secondary color as tint, and an extra spacer is made visible.
        if (mainActivity.isTablet)
        {
            int margin = Math.round(MibeniaUtils.DP_PX(20f, mainActivity));
            int height = Math.round(MibeniaUtils.DP_PX(30f, mainActivity));
            
            LinearLayout travelers_no_stackview = view.findViewById(R.id.travelers_no_stackview);
            travelers_no_stackview.setOrientation(LinearLayout.HORIZONTAL);
            Button travelers_upload_photo_button_no = view.findViewById(R.id.travelers_upload_photo_button_no);
            
            LinearLayout.LayoutParams firstLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
            firstLayoutParams.setMargins(margin, margin, margin, margin);
            travelers_upload_photo_button_no.setLayoutParams(firstLayoutParams);
            Drawable firstBackground = travelers_upload_photo_button_no.getBackground();
            if (firstBackground != null)
            {
                // mutate gives this button its own copy of the drawable state, so the tint does
                // not spread to other views that share the same background resource. wrap lets
                // DrawableCompat apply the tint across platform versions. The same wrap, mutate
                // and tint steps are used for every tinted button below.
                firstBackground = DrawableCompat.wrap(firstBackground);
                firstBackground = firstBackground.mutate();
                DrawableCompat.setTint(firstBackground, mainActivity.secondary_color);
                travelers_upload_photo_button_no.setBackground(firstBackground);
            }
            
            LinearLayout travelers_yes_stackview = view.findViewById(R.id.travelers_yes_stackview);
            travelers_yes_stackview.setOrientation(LinearLayout.HORIZONTAL);
            // This local variable shadows the field of the same name, and only its layout is
            // changed here. The field itself is assigned in initTravelersPhotos.
            Button travelers_see_all_button = view.findViewById(R.id.travelers_see_all_button);
            
            LinearLayout.LayoutParams secondLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
            secondLayoutParams.setMargins(margin, margin, margin, margin);
            travelers_see_all_button.setLayoutParams(secondLayoutParams);
            Drawable secondBackground = travelers_see_all_button.getBackground();
            if (secondBackground != null)
            {
                secondBackground = DrawableCompat.wrap(secondBackground);
                secondBackground = secondBackground.mutate();
                DrawableCompat.setTint(secondBackground, mainActivity.secondary_color);
                travelers_see_all_button.setBackground(secondBackground);
            }
    
            Button travelers_upload_photo_button = view.findViewById(R.id.travelers_upload_photo_button);
    
            LinearLayout.LayoutParams thirdLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
            thirdLayoutParams.setMargins(margin, margin, margin, margin);
            travelers_upload_photo_button.setLayoutParams(thirdLayoutParams);
            Drawable thirdBackground = travelers_upload_photo_button.getBackground();
            if (thirdBackground != null)
            {
                thirdBackground = DrawableCompat.wrap(thirdBackground);
                thirdBackground = thirdBackground.mutate();
                DrawableCompat.setTint(thirdBackground, mainActivity.secondary_color);
                travelers_upload_photo_button.setBackground(thirdBackground);
            }
            
            Space travelers_tablet_space = view.findViewById(R.id.travelers_tablet_space);
            travelers_tablet_space.setVisibility(View.VISIBLE);
        }
        
        ImageButton galleryLeft = view.findViewById(R.id.galleryLeft);
        
        ImageButton galleryRight = view.findViewById(R.id.galleryRight);
        
        imageCount = view.findViewById(R.id.imageCount);
        imageCount.setTypeface(mainActivity.SLEEKL);
        imageCount.setTextSize(13f);
        
        resortNameLabel = view.findViewById(R.id.resort_name);
        resortNameLabel.setTypeface(mainActivity.SLEEKB);
        resortNameLabel.setTextSize(13f);
        resortNameLabel.setBackgroundColor(mainActivity.secondary_color);
        // The resort and country for the small label come from the launching intent. Without
        // extras both stay null and are formatted as they are in ParseCustomWrapper.
        if (getActivity() != null)
        {
            Bundle bundle = getActivity().getIntent().getExtras();
            if (bundle != null)
            {
                resortName = bundle.getString("resort_name");
                resortCountry = bundle.getString("country_name");
            }
        }
        
        resortNameTV = view.findViewById(R.id.resortName);
        resortNameTV.setTypeface(mainActivity.SLEEKB);
        resortNameTV.setTextSize(15f);
        
        aboutCardViewTitle = view.findViewById(R.id.aboutCardViewTitle);
        aboutCardViewTitle.setTypeface(mainActivity.SLEEKL);
        aboutCardViewTitle.setTextSize(18f);
        
        aboutCardViewDesc = view.findViewById(R.id.aboutCardViewDesc);
        aboutCardViewDesc.setTypeface(mainActivity.SLEEKL);
        aboutCardViewDesc.setTextSize(13f);
        
        weatherCardView = view.findViewById(R.id.weather_card_view);
        
        weatherCardViewTitle = view.findViewById(R.id.weatherCardViewTitle);
        weatherCardViewTitle.setTypeface(mainActivity.SLEEKL);
        weatherCardViewTitle.setTextSize(18f);
        
        recyclerWeather = view.findViewById(R.id.recycler_weather);
        weatherHorizontalLayoutManager = new SmoothLinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false);
        recyclerWeather.setLayoutManager(weatherHorizontalLayoutManager);
        // The adapter holds the weatherFeedsList field itself, so items added to that list later
        // appear after notifyDataSetChanged. No new adapter is needed.
        weatherAdapter = new WeatherActivityCell(mainActivity, weatherFeedsList);
        recyclerWeather.setAdapter(weatherAdapter);
        
        information_card_view = view.findViewById(R.id.information_card_view);
        
        informationCardViewTitle = view.findViewById(R.id.informationCardViewTitle);
        informationCardViewTitle.setTypeface(mainActivity.SLEEKL);
        informationCardViewTitle.setTextSize(18f);
        
        informationButton = view.findViewById(R.id.informationButton);
        informationButton.setTypeface(mainActivity.SLEEKL);
        informationButton.setTextSize(14f);
        Drawable infoBackground = informationButton.getBackground();
        if (infoBackground != null)
        {
            infoBackground = DrawableCompat.wrap(infoBackground);
            infoBackground = infoBackground.mutate();
            DrawableCompat.setTint(infoBackground, mainActivity.secondary_color);
            informationButton.setBackground(infoBackground);
        }
        
        resort_map = view.findViewById(R.id.resort_map);
        // Posted so that it runs after layout, when getWidth returns the measured width instead of
        // 0.
        resort_map.post(new Runnable()
        {
            @Override
            public void run()
            {
                // set the ImageView's height to about half of its width
                int width = resort_map.getWidth();
                // For any width of 4 or more, width / (width / 2) is 2, for odd widths too. For
                // example 401 / 200 gives 2, so a map 401 pixels wide gets a height of 200.
                int numColumns = width / (width / 2);
                int finalHeight = width / numColumns;
                
                ViewGroup.LayoutParams params = resort_map.getLayoutParams();
                params.height = finalHeight;
                resort_map.setLayoutParams(params);
            }
        });
        
        resort_map_button = view.findViewById(R.id.resort_map_button);
        // Opens the full resort map for the host's current resort id and name, sliding the new
        // screen in over this one.
        resort_map_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mainActivity, ResortMap.class);
                intent.putExtra("resort_id", mainActivity.resortID);
                intent.putExtra("resort_name", mainActivity.resortName);
                mainActivity.startActivity(intent);
                mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            }
        });
        // The map button is tinted with the primary color. The other buttons on this page use the
        // secondary color.
        Drawable mapBackground = resort_map_button.getBackground();
        if (mapBackground != null)
        {
            mapBackground = DrawableCompat.wrap(mapBackground);
            mapBackground = mapBackground.mutate();
            DrawableCompat.setTint(mapBackground, mainActivity.primary_color);
            resort_map_button.setBackground(mapBackground);
        }
        
        resort_map_button.setTypeface(mainActivity.SLEEKL);
        resort_map_button.setTextSize(14f);
        
        resort_map_label = view.findViewById(R.id.resort_map_label);
        resort_map_label.setTypeface(mainActivity.SLEEKL);
        resort_map_label.setTextSize(18f);
        
        TextView moreCardViewTitle = view.findViewById(R.id.moreCardViewTitle);
        moreCardViewTitle.setTypeface(mainActivity.SLEEKL);
        moreCardViewTitle.setTextSize(18f);
        
        RecyclerView recyclerMore = view.findViewById(R.id.recycler_more);
        // Nested scrolling is off, so this list does not scroll by itself and the page's scroll
        // container handles the gestures.
        recyclerMore.setNestedScrollingEnabled(false);
        recyclerMore.setLayoutManager(new LinearLayoutManager(mainActivity));
        // The adapter starts with empty title and icon lists. setupMoreRecyclerView fills them and
        // notifies the adapter after the main response is parsed.
        moreAdapter = new NewMoreAdapter(mainActivity, moreTitlesArray, moreImagesArray);
        recyclerMore.setAdapter(moreAdapter);
        
        agentCardViewTitle = view.findViewById(R.id.agentCardViewTitle);
        agentCardViewTitle.setTypeface(mainActivity.SLEEKL);
        agentCardViewTitle.setTextSize(18f);
        
        rep_container = view.findViewById(R.id.rep_container);
        
        chatWithAgent = view.findViewById(R.id.chatWithAgent);
        chatWithAgent.setTypeface(mainActivity.SLEEKL);
        chatWithAgent.setTextSize(14f);
        Drawable chatBackground = chatWithAgent.getBackground();
        if (chatBackground != null)
        {
            chatBackground = DrawableCompat.wrap(chatBackground);
            chatBackground = chatBackground.mutate();
            DrawableCompat.setTint(chatBackground, mainActivity.secondary_color);
            chatWithAgent.setBackground(chatBackground);
        }
        
        repRecycler = view.findViewById(R.id.rep_recycler);
        // Tells the RecyclerView that item changes do not change its own size, so it can skip
        // relaying out itself when cards change.
        repRecycler.setHasFixedSize(true);
        
        // rep snap
        SnapHelper snapHelper = new StartSnapHelper();
        snapHelper.attachToRecyclerView(repRecycler);
        
        swipe_image = view.findViewById(R.id.swipe_image);
        
        LinearLayoutManager horizontalLayoutManager2 = new LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false);
        repRecycler.setLayoutManager(horizontalLayoutManager2);
        repAdapter = new RepAdapter(mainActivity, repFeedsList);
        repRecycler.setAdapter(repAdapter);
        // One listener serves every control in a rep card and tells them apart by the clicked
        // view's class. The order of the checks matters: ImageButton extends ImageView and Button
        // extends TextView, so the subclass must be tested before its parent class, or the parent
        // branch would catch it.
        repAdapter.setOnItemClickListener(new RepClickListener()
        {
            @Override
            public void onItemClick(RepFeedItem item, View view, int position)
            {
                if (view instanceof ImageButton)
                {
                    // The contact buttons carry the drawable id of their icon as their tag, and
                    // that id picks the action. A missing or non-Integer tag leaves code at -1,
                    // and the tap is ignored.
                    Object obj = view.getTag();
                    
                    int code = -1;
                    if (obj instanceof Integer)
                    {
                        code = (int) obj;
                    }
                    
                    if (code == -1)
                    {
                        return;
                    }
                    
                    Intent intent;
                    
                    // Only the icon ids ending in "_true" have a case. A button tagged with any
                    // other drawable id falls through the switch and does nothing.
                    switch (code)
                    {
                        case R.drawable.reps_facebook_true:
                            
                            // Social and website links open in the in-app BrowserView. The agent's
                            // name is the title and the network name is the subtitle.
                            intent = new Intent(mainActivity, BrowserView.class);
                            intent.putExtra("url", item.getAgent_facebook());
                            intent.putExtra("title", item.getAgent_name());
                            intent.putExtra("subtitle", "FACEBOOK");
                            startActivity(intent);
                            
                            mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            
                            break;
                        
                        case R.drawable.reps_twitter_true:
                            
                            intent = new Intent(mainActivity, BrowserView.class);
                            intent.putExtra("url", item.getAgent_twitter());
                            intent.putExtra("title", item.getAgent_name());
                            intent.putExtra("subtitle", "TWITTER");
                            startActivity(intent);
                            
                            mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            
                            break;
                        
                        case R.drawable.reps_instagram_true:
                            
                            intent = new Intent(mainActivity, BrowserView.class);
                            intent.putExtra("url", item.getAgent_instagram());
                            intent.putExtra("title", item.getAgent_name());
                            intent.putExtra("subtitle", "INSTAGRAM");
                            startActivity(intent);
                            
                            mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            
                            break;
                        
                        case R.drawable.reps_website_true:
                            
                            intent = new Intent(mainActivity, BrowserView.class);
                            intent.putExtra("url", item.getAgent_website());
                            intent.putExtra("title", item.getAgent_name());
                            intent.putExtra("subtitle", "WEBSITE");
                            startActivity(intent);
                            
                            mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            
                            break;
                        
                        case R.drawable.reps_phone_true:
                            
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call, so no call permission is needed.
                            Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", item.getAgent_phone(), null));
                            startActivity(intent2);
                            break;
                        
                        case R.drawable.reps_email_true:
                            
                            // ACTION_SEND with text/plain and the address in EXTRA_EMAIL lets the
                            // user pick a mail app from the chooser. EXTRA_EMAIL must be a String
                            // array, hence the one-element array. The chooser title is empty.
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.setType("text/plain");
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{item.getAgent_email()});
                            startActivity(Intent.createChooser(emailIntent, ""));
                            
                            break;
                    }
                }
                else if (view instanceof ImageView)
                {
                    if (((ImageView) view).getId() == R.id.agent_image)
                    {
                        // Tapping your own photo, or one without an agent id, does nothing.
                        SharedPreferences mainSharedPrefs = mainActivity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                        // user_id is null when none is stored. equals(null) is then false, so any
                        // agent that has an id can be opened.
                        String user_id = mainSharedPrefs.getString("user_id", null);
                        if (item.getAgent_id() == null || item.getAgent_id().equals(user_id))
                        {
                            return;
                        }
                        
                        if (TextUtils.isEmpty(item.getAgent_name()))
                        {
                            return;
                        }
                        
                        // The name is split on single spaces. A name "A B C" gives first name "A"
                        // and last name "B", and later parts are dropped. A one-word name gives an
                        // empty last name.
                        String separated[] = item.getAgent_name().split(" ");
                        String agent_id = item.getAgent_id();
                        String agent_first_name = separated[0]; // this will contain first name
                        String agent_last_name = separated.length > 1 ? separated[1] : ""; // this will contain last name
                        
                        Intent intent = new Intent(mainActivity, UserBioTabBar.class);
                        intent.putExtra("user_id", agent_id);
                        intent.putExtra("user_first_name", agent_first_name);
                        intent.putExtra("user_last_name", agent_last_name);
                        mainActivity.startActivity(intent);
                        
                        mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                    }
                }
                else if (view instanceof Button)
                {
                    // Guests cannot chat. This explains that, offers Cancel to close the prompt,
                    // and offers Login to open the login screen.
                    if (((Button) view).getId() == R.id.chatWithButton)
                    {
                        String alert_title = Localize.translate(mainActivity, "GuestViews", "GuestHome", "guestAlertNoAccount");
                        if (alert_title == null)
                        {
                            alert_title = "No account";
                        }
                        
                        String alert_close = Localize.translate(mainActivity, "alert", "alert_button_cancel", null);
                        if (alert_close == null)
                        {
                            alert_close = "Cancel";
                        }
    
                        String alert_login = Localize.translate(mainActivity, "alert", "alert_button_login", null);
                        if (alert_login == null)
                        {
                            alert_login = "Login";
                        }
                        
                        String alert_content = Localize.translate(mainActivity, "GuestViews", "GuestTabBarHome", "chatWithAgentGuestAlert");
                        if (alert_content == null)
                        {
                            alert_content = "You have to be logged in to chat with %@";
                        }

                        // The translated text marks its slot as %@, which String.format does not
                        // recognize, so it is rewritten to %s before formatting.
                        alert_content = alert_content.replace("%@", "%s");

                        final MibeniaAlertViewDouble alertDouble = new MibeniaAlertViewDouble(mainActivity);
                        // Locale.US keeps the formatting the same on every device locale. If the
                        // translated text has no placeholder, String.format ignores the extra
                        // agent-name argument.
                        alertDouble.showDialog(mainActivity, alert_title, String.format(Locale.US, alert_content, item.getAgent_name()), alert_close, alert_login);
                        
                        alertDouble.dialogButton1.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                alertDouble.dialog.dismiss();
                            }
                        });
                        
                        alertDouble.dialogButton2.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                alertDouble.dialog.dismiss();
                                
                                Intent intent = new Intent(mainActivity, LoginScreen.class);
                                // With CLEAR_TOP, if a LoginScreen already exists in the task, the
                                // activities above it are finished. This avoids stacking a second
                                // copy on top.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                mainActivity.startActivity(intent);
                                mainActivity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                            }
                        });
                    }
                    else if (((Button) view).getId() == R.id.agent_schedule)
                    {
                        // The schedule is set only when the rep had agent_has_schedule true and an
                        // array under agent_schedule, so other reps stop here.
                        if (item.getAgent_schedule() == null)
                        {
                            return;
                        }
                        
                        showSchedule(item.getAgent_schedule());
                    }
                }
                else if (view instanceof TextView)
                {
                    if (((TextView) view).getId() == R.id.more)
                    {
                        // Spoken languages are set only when agent_has_spoken_languages was true
                        // and an array came with it. Without them the "more" label does nothing.
                        if (item.getSpoken_languages() == null)
                        {
                            return;
                        }

                        showFlags(view, item.getSpoken_languages());
                    }
                }
            }
        });
        repRecycler.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                
                // Any scroll-state change, even a drag that barely moves, hides the swipe hint for
                // good. Clearing can_show_swipe also ends the hint's animation loop.
                if (can_show_swipe)
                {
                    can_show_swipe = false;
                    swipe_image.setVisibility(View.INVISIBLE);
                }
            }
            
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null)
                {
                    return;
                }
                // Shows the last fully visible card at full size and opacity, and dims the other
                // cards to 0.5 alpha and 0.9 scale. Only cards with a bound view holder are
                // touched. When no card is fully visible, pos is NO_POSITION and the previous
                // styling stays.
                int pos = layoutManager.findLastCompletelyVisibleItemPosition();
                if (pos != RecyclerView.NO_POSITION)
                {
                    
                    for (int i = 0; i < repFeedsList.size(); i++)
                    {
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                        if (holder != null)
                        {
                            final View view = holder.itemView;
                            if (i == pos)
                            {
                                // View.animate returns the same ViewPropertyAnimator for a view,
                                // so the three calls combine into one 50 ms animation of alpha and
                                // both scales.
                                view.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Show the view
                                        view.animate().alpha(1f).setDuration(50).setListener(null);
                                        view.animate().scaleX(1f).setDuration(50).setListener(null);
                                        view.animate().scaleY(1f).setDuration(50).setListener(null);
                                    }
                                });
                            }
                            else
                            {
                                view.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Hide the view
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
        
        galleryRecyclerView = view.findViewById(R.id.gallery_recycler);
        galleryRecyclerView.setHasFixedSize(true);
        
        // gallery snap
        SnapHelper snapHelper2 = new PagerSnapHelper();
        // PagerSnapHelper settles on exactly one gallery item per fling, so
        // findFirstVisibleItemPosition in the listeners below names the item the user is looking
        // at.
        snapHelper2.attachToRecyclerView(galleryRecyclerView);
        
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false);
        galleryRecyclerView.setLayoutManager(horizontalLayoutManager);
        // The adapter receives video_permission's value at this moment, which is false here. Later
        // assignments to the field are not passed through this argument, so the adapter also
        // checks the storage permission itself when it prepares a video.
        adapter = new VideoGalleryAdapter(mainActivity, galleryFeedsList, video_permission);
        galleryRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new VideoGalleryClickListener()
        {
            @Override
            public void onItemClick(GalleryFeedItem item, View view, int position)
            {
                // Any item whose type is not "video" opens the full-screen gallery at its position
                // with the whole list. This includes the empty type that the parser sets when the
                // key is missing.
                if (!item.getType().equals("video"))
                {
                    // show fullScreenGallery
                    Intent intent = new Intent(mainActivity, FullScreenGallery.class);
                    intent.putParcelableArrayListExtra("photos", (ArrayList<? extends Parcelable>) galleryFeedsList);
                    intent.putExtra("position", position);
                    // The activity starts this, with request code 1, so the result reaches the
                    // host's onActivityResult and not this fragment.
                    mainActivity.startActivityForResult(intent, 1);
                    mainActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                else
                {
                    // Video controls are AppCompatImageButtons. Any other tap on a video item is
                    // ignored here.
                    if (view instanceof AppCompatImageButton)
                    {
                        AppCompatImageButton imageButton = ((AppCompatImageButton) view);
                        
                        switch (imageButton.getId())
                        {
                            case R.id.pauseButton:

                                // The adapter owns one shared player. Until it exists, every video
                                // control below does nothing.
                                if (adapter.player == null)
                                {
                                    break;
                                }
                                
                                // A video that has ended restarts from 0 instead of toggling, and
                                // the button shows the pause icon again.
                                if (adapter.player.getPlaybackState() == Player.STATE_ENDED)
                                {
                                    adapter.player.seekTo(0);
                                    adapter.player.setPlayWhenReady(true);
                                    imageButton.setImageResource(R.drawable.videopauseicon);

                                    return;
                                }
                                
                                // playWhenReady is the play/pause state. The icon is set to the
                                // action the next tap will perform.
                                if (adapter.player.getPlayWhenReady())
                                {
                                    adapter.player.setPlayWhenReady(false);
                                    imageButton.setImageResource(R.drawable.videoplayicon);
                                }
                                else
                                {
                                    adapter.player.setPlayWhenReady(true);
                                    imageButton.setImageResource(R.drawable.videopauseicon);
                                }
                                
                                break;

                            case R.id.expandButton:
                            case R.id.overlayButton:

                                if (adapter.player == null)
                                {
                                    break;
                                }
                                
                                // Full screen opens only while the video is playing. The inline
                                // player is paused first, and FullScreenVideo receives the current
                                // position, the URL and the duration with request code 10, so its
                                // result returns to the host.
                                if (adapter.player.getPlayWhenReady())
                                {
                                    adapter.player.setPlayWhenReady(false);
                                    
                                    Intent intent = new Intent(mainActivity, FullScreenVideo.class);
                                    intent.putExtra("seek_to", adapter.player.getCurrentPosition());
                                    intent.putExtra("url", item.getVideo_link());
                                    intent.putExtra("duration", adapter.player.getDuration());
                                    mainActivity.startActivityForResult(intent, 10);
                                    mainActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                }

                                break;
                            
                            case R.id.audioButton:

                                if (adapter.player == null)
                                {
                                    break;
                                }
                                
                                // A volume of 0 means muted. The toggle switches between 0 and 1
                                // and swaps the icon each time.
                                if (adapter.player.getVolume() == 0)
                                {
                                    adapter.player.setVolume(1f);
                                    imageButton.setImageResource(R.drawable.video_audio_off);
                                }
                                else
                                {
                                    adapter.player.setVolume(0f);
                                    imageButton.setImageResource(R.drawable.video_audio_on);
                                }
                                
                                break;
                            
                            case R.id.videoButton:

                                if (adapter.player == null)
                                {
                                    break;
                                }
                                
                                // The video button acts only after playback has ended. It restarts
                                // the video from 0 and hides itself while the video plays.
                                if (adapter.player.getPlaybackState() == Player.STATE_ENDED)
                                {
                                    adapter.player.seekTo(0);
                                    adapter.player.setPlayWhenReady(true);
    
                                    if (view.getVisibility() == View.VISIBLE)
                                    {
                                        view.setVisibility(View.GONE);
                                    }
                                }
                                
                                break;
                        }
                    }
                }
            }
        });
        galleryRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                // The counter updates only once a user drag has settled, not after the
                // programmatic scrolls done by the arrow buttons.
                if (!hasStarted && newState == RecyclerView.SCROLL_STATE_DRAGGING)
                {
                    hasStarted = true;
                }
                // The counter number is findFirstVisibleItemPosition + 1. Settling on the third of
                // five items gives index 2 and shows 3 of 5. The newly shown item is also rebound
                // through notifyItemChanged.
                if (hasStarted && newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    hasStarted = false;
                    
                    //Do stuff on ending scroll.
                    if (galleryFeedsList != null)
                    {
                        if (galleryFeedsList.size() > 0)
                        {
                            int index = horizontalLayoutManager.findFirstVisibleItemPosition();
                            imageCount.setText(mainActivity.getString(R.string.gallery_count_concatenation, String.valueOf(index + 1), String.valueOf(galleryFeedsList.size())));
                            adapter.notifyItemChanged(horizontalLayoutManager.findFirstVisibleItemPosition());
                        }
                    }
                }
            }
        });
        // Moves back one item. From index 2 it scrolls to index 1 and shows 2, because the
        // target's 1-based number equals the old index. At index 0 nothing happens.
        galleryLeft.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                if (galleryFeedsList != null)
                {
                    if (galleryFeedsList.size() > 0)
                    {
                        int index = horizontalLayoutManager.findFirstVisibleItemPosition();
                        if (index > 0)
                        {
                            galleryRecyclerView.scrollToPosition(index - 1);
                            adapter.notifyItemChanged(index - 1);
                            imageCount.setText(mainActivity.getString(R.string.gallery_count_concatenation, String.valueOf(index), String.valueOf(galleryFeedsList.size())));
                        }
                    }
                }
            }
        });
        // Moves forward one item. With 5 items at index 3 it scrolls to index 4 and shows 5 (index
        // + 2). At index 4 the index + 1 check stops it, so the last item stays put.
        galleryRight.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                if (galleryFeedsList != null)
                {
                    if (galleryFeedsList.size() > 0)
                    {
                        int index = horizontalLayoutManager.findFirstVisibleItemPosition();
                        if (index < galleryFeedsList.size())
                        {
                            if (index + 1 != galleryFeedsList.size())
                            {
                                galleryRecyclerView.scrollToPosition(index + 1);
                                adapter.notifyItemChanged(index + 1);
                                imageCount.setText(mainActivity.getString(R.string.gallery_count_concatenation, String.valueOf(index + 2), String.valueOf(galleryFeedsList.size())));
                            }
                        }
                    }
                }
            }
        });

        // set default texts like labels
        initTextUI(view);
        // find the scroll container
        initDemoList(view);
        // initialize travelers photos view
        initTravelersPhotos(view);
    }
    
    /**
     * Turns an agent's schedule array into one row per entry and shows the rows in a popover below
     * the host toolbar. Each entry's week_day_string is the row label. Its day_arr strings are
     * joined one per line with no trailing newline, so ["09:00-12:00", "14:00-18:00"] gives two
     * lines. An empty day_arr shows "-". Entries that are not objects are skipped. Fields of the
     * wrong type stay unset without stopping the loop.
     */
    private void showSchedule(JSONArray arr)
    {
        List<ScheduleFeedItem> array = new ArrayList<>();
        
        for (int i = 0; i < arr.length(); i++)
        {
            JSONObject jsonObj = null;
            try
            {
                jsonObj = arr.getJSONObject(i);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                continue;
            }
            
            if (jsonObj == null)
            {
                continue;
            }
    
            ScheduleFeedItem item = new ScheduleFeedItem();
            
            if (jsonObj.has("week_day_string"))
            {
                Object obj = null;
                try
                {
                    obj = jsonObj.get("week_day_string");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                
                if (obj instanceof String)
                {
                    String value = (String) obj;
                    item.setWeek_day_string(value);
                }
            }
            
            if (jsonObj.has("day_arr"))
            {
                Object obj = null;

                try
                {
                    obj = jsonObj.get("day_arr");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                
                if (obj instanceof JSONArray)
                {
                    JSONArray day_arr = (JSONArray) obj;
                    if (day_arr.length() > 0)
                    {
                        StringBuilder sb = new StringBuilder();
                        
                        for (int k = 0; k < day_arr.length(); k++)
                        {
                            Object obj2 = null;
                            try
                            {
                                obj2 = day_arr.get(k);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            
                            if (obj2 instanceof String)
                            {
                                String value = (String) obj2;
                                
                                if (k == day_arr.length() - 1)
                                {
                                    sb.append(value);
                                }
                                else
                                {
                                    sb.append(value).append("\n");
                                }
                            }
                        }
                        
                        String value = sb.toString();
                        item.setValue(value);
                    }
                    else
                    {
                        item.setValue("-");
                    }
                }
            }
            
            array.add(item);
        }
    
        // show the schedule in an EasyDialog popover
        View layout = View.inflate(mainActivity, R.layout.popover_schedule, null);
        
        RecyclerView scheduleRecycler = layout.findViewById(R.id.schedule_recycler);
        scheduleRecycler.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false));
        ScheduleAdapter scheduleAdapter = new ScheduleAdapter(mainActivity, array);
        scheduleRecycler.setAdapter(scheduleAdapter);
    
        // The popover is built, shown and then asked for its Dialog so its window can be styled.
        // It fades in and out over 100 ms, a touch outside closes it, and DP_PX(20) is kept free
        // on each side.
        Dialog dialog = new EasyDialog(mainActivity)
                .setLayout(layout)
                .setBackgroundColor(getResources().getColor(R.color.color_white))
                .setLocationByAttachedView(mainActivity.toolbar)//attach view
                .setGravity(EasyDialog.GRAVITY_BOTTOM)
                .setAnimationAlphaShow(100, 0.0f, 1.0f)
                .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                .setOutsideColor(mainActivity.getResources().getColor(R.color.outside_color_trans))
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight((int) MibeniaUtils.DP_PX(20f, mainActivity), (int) MibeniaUtils.DP_PX(20f, mainActivity))
                .show()
                .getDialog();
    
        Window window = dialog.getWindow();
        if (window != null)
        {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor and
            // setNavigationBarColor to take effect. The bars get the same color as the area
            // outside the popover.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mainActivity.getResources().getColor(R.color.outside_color_trans));
            window.setNavigationBarColor(mainActivity.getResources().getColor(R.color.outside_color_trans));
        }
    }
    
    /**
     * Shows an agent's spoken-language flags in a popover to the right of the tapped "more" label.
     * Only entries from index 4 on get a flag. With six entries, indices 4 and 5 give two flags,
     * and with four or fewer the popover has no flags. An entry without a string flag_url is
     * skipped.
     */
    private void showFlags(View view, JSONArray flags)
    {
        View layout = View.inflate(mainActivity, R.layout.popover_langs, null);
        
        LinearLayout relativeGroupLayout = layout.findViewById(R.id.relativeGroupLayout);
        
        for (int i = 4; i < flags.length(); i++)
        {
            JSONObject jsonObj = null;
            try
            {
                jsonObj = flags.getJSONObject(i);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                continue;
            }
            
            if (jsonObj == null)
            {
                continue;
            }
            
            String flag_url = null;
            
            if (jsonObj.has("flag_url"))
            {
                Object obj = null;
                try
                {
                    obj = jsonObj.get("flag_url");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                
                if (obj instanceof String)
                {
                    flag_url = (String) obj;
    
                    // create flag
                    ImageView flag = new ImageView(mainActivity);
                    // Each flag is a square of DP_PX(25) with DP_PX(5) margins on every side, laid
                    // out in the popover's LinearLayout.
                    int w = (int) MibeniaUtils.DP_PX(25f, mainActivity);
                    int h = (int) MibeniaUtils.DP_PX(25f, mainActivity);
                    
                    int m = (int) MibeniaUtils.DP_PX(5f, mainActivity);
                    
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(w, h);
                    linearLayoutParams.setMargins(m, m, m, m);
                    flag.setLayoutParams(linearLayoutParams);
                    
                    
                    relativeGroupLayout.addView(flag);
    
                    final String flag_url2 = flag_url;
    
                    // The load is posted so it starts after the view has been added. fit() waits
                    // for the ImageView's measured size and scales the image to it, and
                    // centerInside keeps the whole flag visible inside that square.
                    flag.post(new Runnable()
                    {
                        
                        @Override
                        public void run()
                        {
                            // set the image
                            Picasso.get().load(flag_url2).fit().centerInside().into(flag);
                        }
                    });
                }
            }
        }
    
        Dialog dialog = new EasyDialog(mainActivity)
                .setLayout(layout)
                .setBackgroundColor(getResources().getColor(R.color.color_white))
                .setLocationByAttachedView(view)//attach view
                .setGravity(EasyDialog.GRAVITY_RIGHT)
                .setAnimationAlphaShow(100, 0.0f, 1.0f)
                .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                .setOutsideColor(mainActivity.getResources().getColor(R.color.outside_color_trans))
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight(10, 10)
                .setMarginTopAndBottom(10, 10)
                .show()
                .getDialog();
    
        Window window = dialog.getWindow();
        if (window != null)
        {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mainActivity.getResources().getColor(R.color.outside_color_trans));
            window.setNavigationBarColor(mainActivity.getResources().getColor(R.color.outside_color_trans));
        }
    }
    
    /**
     * Loops the rep swipe hint. The image slides from its current end margin to DP_PX(180) over
     * 1000 ms and then fades out over 500 ms. When the fade ends, its margin is reset to DP_PX(30)
     * and this method calls itself again. The loop ends at the first call that finds
     * can_show_swipe false.
     */
    private void startSwipeAnimation()
    {
        if (!can_show_swipe)
        {
            return;
        }
        
        // current margin end of the swipe image
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) swipe_image.getLayoutParams();
        
        // target margin end of the swipe image
        float margin_end = MibeniaUtils.DP_PX(180f, mainActivity);
        
        // animating the image from its current margin end to the target one
        ValueAnimator animator = ValueAnimator.ofInt(layoutParams.getMarginEnd(), Math.round(margin_end));
        
        // No fillAfter is set, so after the fade the image is drawn at full opacity again, now at
        // the reset margin, before the next slide starts.
        final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(500);
        fadeOut.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            
            }
            
            @Override
            public void onAnimationEnd(Animation animation)
            {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) swipe_image.getLayoutParams();
                layoutParams.setMarginEnd(Math.round(MibeniaUtils.DP_PX(30f, mainActivity)));
                startSwipeAnimation();
            }
            
            @Override
            public void onAnimationRepeat(Animation animation)
            {
            
            }
        });
        
        // giving duration for complete your animation.
        animator.setDuration(1000);
        
        // apply the animated margin to the image
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            public void onAnimationUpdate(ValueAnimator animation)
            {
                // Each frame writes the animated margin into the shared layout params and requests
                // a layout. Changing the params object alone does not move the view.
                layoutParams.setMarginEnd((Integer) animator.getAnimatedValue());
                swipe_image.requestLayout();
            }
        });
        
        // fade the image out when the move ends
        animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                swipe_image.startAnimation(fadeOut);
            }
        });
        
        // starting your animation
        animator.start();
    }
    
    /**
     * Sets button and section texts. Each text comes from Localize.translate, with a string
     * resource as the fallback when the translation is null. A null view skips everything.
     */
    private void initTextUI(View view)
    {
        if (view == null)
        {
            return;
        }
        
        String chat_with_agent_string = Localize.translate(mainActivity, "GuestViews", "GuestTabBarHome", "liveChatButton");
        if (chat_with_agent_string == null)
        {
            chat_with_agent_string = getString(R.string.chat_with_agent_string);
        }
        
        chatWithAgent.setText(chat_with_agent_string);
        
        String information_book_string = Localize.translate(mainActivity, "GuestViews", "GuestTabBarHome", "infoBookButton");
        if (information_book_string == null)
        {
            information_book_string = getString(R.string.information_book);
        }
        
        informationCardViewTitle.setText(information_book_string);
        
        String full_map_button_string = Localize.translate(mainActivity, "GuestViews", "GuestTabBarHome", "resortMapButton");
        if (full_map_button_string == null)
        {
            full_map_button_string = getString(R.string.full_map_button);
        }
        
        resort_map_button.setText(full_map_button_string);
        
        TextView moreCardViewTitle = view.findViewById(R.id.moreCardViewTitle);
        String guest_bar_home_more_text = Localize.translate(mainActivity, "GuestViews", "GuestTabBar", "moreButton");
        if (guest_bar_home_more_text == null)
        {
            guest_bar_home_more_text = getString(R.string.guest_bar_home_more_text);
        }
        
        // Upper case followed by lower case leaves the text all lowercase. Only the first letter
        // is then capitalized, so "MORE" and "more" both become "More".
        guest_bar_home_more_text = guest_bar_home_more_text.toUpperCase();
        guest_bar_home_more_text = guest_bar_home_more_text.toLowerCase();
        guest_bar_home_more_text = guest_bar_home_more_text.substring(0, 1).toUpperCase() + guest_bar_home_more_text.substring(1);
        moreCardViewTitle.setText(guest_bar_home_more_text);
        
        String guest_bar_home_agent_container_text = Localize.translate(mainActivity, "GuestViews", "GuestTabBarHome", "agentLabel");
        if (guest_bar_home_agent_container_text == null)
        {
            guest_bar_home_agent_container_text = getString(R.string.guest_bar_home_agent_container_text);
        }
        
        agentCardViewTitle.setText(guest_bar_home_agent_container_text);
    }
    
    /**
     * Fills the more menu with five fixed sections. When the host holds both a name and a link for
     * them, transfer and emergency rows follow. It then attaches the click handler and refreshes
     * the adapter. It appends without clearing, so it expects one call per parsed response, made
     * after ParseCustomWrapper has stored the optional section fields on the host.
     */
    private void setupMoreRecyclerView()
    {
        if (mainActivity == null)
        {
            return;
        }
        
        String trips = Localize.translate(mainActivity, "GuestViews", "GuestTabBar", "item4");
        if (trips == null)
        {
            trips = "TRIPS";
        }
        
        String events = Localize.translate(mainActivity, "GuestViews", "GuestTabBar", "item5");
        if (events == null)
        {
            events = "EVENTS";
        }
        
        String places = Localize.translate(mainActivity, "GuestViews", "GuestTabBar", "item6");
        if (places == null)
        {
            places = "PLACES";
        }
        
        String offers = Localize.translate(mainActivity, "GuestViews", "GuestTabBar", "item7");
        if (offers == null)
        {
            offers = "OFFERS";
        }
        
        // This title comes from the UserTabBar group of translations, unlike the four above it.
        String transfers = Localize.translate(mainActivity, "UserTabBar", "UserTabBar", "item8");
        if (transfers == null)
        {
            transfers = "TRANSFERS";
        }
        
        this.moreTitlesArray.add(trips);
        this.moreTitlesArray.add(events);
        this.moreTitlesArray.add(places);
        this.moreTitlesArray.add(offers);
        this.moreTitlesArray.add(transfers);
        
        this.moreImagesArray.add(R.drawable.bottomtripsmoreicon);
        this.moreImagesArray.add(R.drawable.bottomeventsmoreicon);
        this.moreImagesArray.add(R.drawable.bottomplacesmoreicon);
        this.moreImagesArray.add(R.drawable.bottomoffersmoreicon);
        this.moreImagesArray.add(R.drawable.transfers_main_icon);
        
        if (mainActivity.transfer_section_link != null && mainActivity.transfer_section_name != null)
        {
            this.moreTitlesArray.add(mainActivity.transfer_section_name.toUpperCase());
            this.moreImagesArray.add(R.drawable.bottomtransfermoreicon);
        }
        
        if (mainActivity.emergency_section_link != null && mainActivity.emergency_section_name != null)
        {
            this.moreTitlesArray.add(mainActivity.emergency_section_name.toUpperCase());
            this.moreImagesArray.add(R.drawable.bottomemergencymoreicon);
        }
        
        this.moreAdapter.setOnItemClickListener(new NewMoreClickListener()
        {
            @Override
            public void onItemClick(int position)
            {
                Intent i = new Intent(mainActivity, BrowserView.class);
                
                // Positions 0 to 4 switch the bottom navigation to item 4 and select entry
                // position + 5 in the host: 0 gives 5, and 4 gives 9. The intent created above is
                // used only by the default branch.
                switch (position)
                {
                    case 0:
                        
                        // TRIPS
                        mainActivity.bottomNavigation.setCurrentItem(4);
                        mainActivity.setSelectedItem(5, false);
                        
                        break;
                    
                    case 1:
                        
                        // EVENTS
                        mainActivity.bottomNavigation.setCurrentItem(4);
                        mainActivity.setSelectedItem(6, false);
                        
                        break;
                    
                    case 2:
                        
                        // PLACES
                        mainActivity.bottomNavigation.setCurrentItem(4);
                        mainActivity.setSelectedItem(7, false);
                        
                        break;
                    
                    case 3:
                        
                        // OFFERS
                        mainActivity.bottomNavigation.setCurrentItem(4);
                        mainActivity.setSelectedItem(8, false);
                        
                        break;
                    
                    case 4:
                        
                        // TRANSFERS
                        mainActivity.bottomNavigation.setCurrentItem(4);
                        mainActivity.setSelectedItem(9, false);
                        
                        break;
                    
                    default:
                        
                        // transfer / emergency
                        i = new Intent(mainActivity, BrowserView.class);
                        i.putExtra("subtitle", mainActivity.resortName);
                        
                        // Optional rows are matched by title ignoring case, because the list holds
                        // the upper-cased name. If both optional names are equal ignoring case,
                        // the transfer link is used for both rows.
                        if (moreTitlesArray.get(position).equalsIgnoreCase(mainActivity.transfer_section_name))
                        {
                            i.putExtra("url", mainActivity.transfer_section_link);
                            i.putExtra("title", mainActivity.transfer_section_name.toUpperCase());
                        }
                        else if (moreTitlesArray.get(position).equalsIgnoreCase(mainActivity.emergency_section_name))
                        {
                            i.putExtra("url", mainActivity.emergency_section_link);
                            i.putExtra("title", mainActivity.emergency_section_name.toUpperCase());
                        }
                        
                        mainActivity.startActivity(i);
                        mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        
                        break;
                }
            }
        });
        
        this.moreAdapter.notifyDataSetChanged();
    }

    /**
     * Styles the travellers' photo section and routes its buttons. Both upload buttons show the
     * guest login prompt, and see-all opens the full photo list. The see-all text starts with a
     * count of 0 until ParseTravelersPhotosObject sets the real count.
     */
    private void initTravelersPhotos(View view)
    {
        spinner = view.findViewById(R.id.travelers_spinner);

        TextView traveler_photos_main_title = view.findViewById(R.id.traveler_photos_main_title);

        travelers_no_container_title = view.findViewById(R.id.travelers_no_container_title);
        travelers_no_container = view.findViewById(R.id.travelers_no_container);
        Button travelers_upload_photo_button_no = view.findViewById(R.id.travelers_upload_photo_button_no);
        travelers_yes_container = view.findViewById(R.id.travelers_yes_container);
        travelers_see_all_button = view.findViewById(R.id.travelers_see_all_button);
        Button travelers_upload_photo_button = view.findViewById(R.id.travelers_upload_photo_button);
    
        traveler_photos_main_title.setTypeface(mainActivity.SLEEKL);
        traveler_photos_main_title.setTextSize(18f);
    
        travelers_no_container_title.setTypeface(mainActivity.SLEEKL);
        travelers_no_container_title.setTextSize(14f);
    
        travelers_upload_photo_button.setTypeface(mainActivity.SLEEKL);
        travelers_upload_photo_button.setTextSize(13f);
        Drawable uploadBackground = travelers_upload_photo_button.getBackground();
        if (uploadBackground != null)
        {
            uploadBackground = DrawableCompat.wrap(uploadBackground);
            uploadBackground = uploadBackground.mutate();
            DrawableCompat.setTint(uploadBackground, mainActivity.secondary_color);
            travelers_upload_photo_button.setBackground(uploadBackground);
        }
    
        travelers_upload_photo_button_no.setTypeface(mainActivity.SLEEKL);
        travelers_upload_photo_button_no.setTextSize(13f);
        Drawable uploadBackgroundNo = travelers_upload_photo_button_no.getBackground();
        if (uploadBackgroundNo != null)
        {
            uploadBackgroundNo = DrawableCompat.wrap(uploadBackgroundNo);
            uploadBackgroundNo = uploadBackgroundNo.mutate();
            DrawableCompat.setTint(uploadBackgroundNo, mainActivity.secondary_color);
            travelers_upload_photo_button_no.setBackground(uploadBackgroundNo);
        }
    
        travelers_see_all_button.setTypeface(mainActivity.SLEEKL);
        travelers_see_all_button.setTextSize(13f);
        Drawable seeAllBackground = travelers_see_all_button.getBackground();
        if (seeAllBackground != null)
        {
            seeAllBackground = DrawableCompat.wrap(seeAllBackground);
            seeAllBackground = seeAllBackground.mutate();
            DrawableCompat.setTint(seeAllBackground, mainActivity.secondary_color);
            travelers_see_all_button.setBackground(seeAllBackground);
        }

        travelers_upload_photo_button_no.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showTravelersActionView();
            }
        });

        travelers_see_all_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showAllTravelersPhotos();
            }
        });

        travelers_upload_photo_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showTravelersActionView();
            }
        });
        
        String travelers_photos_title = Localize.translate(mainActivity, "GuestViews", "GuestTabBarHome", "travelersLabel");
        if (travelers_photos_title == null)
        {
            travelers_photos_title = getString(R.string.travelers_photos_title);
        }

        String travelers_upload_button_title = Localize.translate(mainActivity, "GuestViews", "GuestTabBarHome", "travelersUploadButton");
        if (travelers_upload_button_title == null)
        {
            travelers_upload_button_title = getString(R.string.travelers_upload_button_title);
        }
        
        String travelers_no_photos = Localize.translate(mainActivity, "GuestViews", "GuestTabBarHome", "travelersErrorLabel");
        if (travelers_no_photos == null)
        {
            travelers_no_photos = getString(R.string.travelers_no_photos);
        }
        
        travelers_no_container_title.setText(travelers_no_photos);
        traveler_photos_main_title.setText(travelers_photos_title);
        travelers_upload_photo_button_no.setText(travelers_upload_button_title);
        travelers_upload_photo_button.setText(travelers_upload_button_title);
        
        String travelers_see_all_button_string = Localize.translate(mainActivity, "GuestViews", "GuestTabBarHome", "travelersSeeAllButton");
        if (travelers_see_all_button_string == null)
        {
            travelers_see_all_button_string = getString(R.string.travelers_see_all_button);
        }
    
        // %d is swapped for %s because the count set later is a String, and %d with a String
        // argument would throw. Formatting the integer 0 with %s gives "0".
        travelers_see_all_button_string = travelers_see_all_button_string.replace("%d", "%s");
        
        travelers_see_all_button.setText(String.format(Locale.US, travelers_see_all_button_string, 0));
    }

    /**
     * Public so the host can show the same prompt. It uses getActivity rather than mainActivity
     * and returns if the fragment is detached. Cancel closes the dialog. Login closes it and opens
     * LoginScreen with CLEAR_TOP.
     */
    public void showTravelersActionView()
    {
        if (getActivity() == null)
        {
            return;
        }
        
        String alert_title = Localize.translate(getActivity(), "GuestViews", "GuestHome", "guestAlertNoAccount");
        if (alert_title == null)
        {
            alert_title = "No account";
        }
        
        String alert_close = Localize.translate(getActivity(), "alert", "alert_button_cancel", null);
        if (alert_close == null)
        {
            alert_close = "Cancel";
        }
        
        String alert_login = Localize.translate(getActivity(), "alert", "alert_button_login", null);
        if (alert_login == null)
        {
            alert_login = "Login";
        }
        
        String alert_content = Localize.translate(getActivity(), "GuestViews", "GuestHome", "travelersUploadButtonActionGuestAlert");
    
        if (alert_content == null)
        {
            alert_content = "You have to be logged in to upload a photo.";
        }

        final MibeniaAlertViewDouble alertDouble = new MibeniaAlertViewDouble(getActivity());
        alertDouble.showDialog(getActivity(), alert_title, alert_content, alert_close, alert_login);
    
        alertDouble.dialogButton1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDouble.dialog.dismiss();
            }
        });
    
        alertDouble.dialogButton2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDouble.dialog.dismiss();
            
                Intent intent = new Intent(getActivity(), LoginScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            
                if (getActivity() != null)
                {
                    getActivity().overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                }
            }
        });
    }

    /**
     * Opens the full list of this resort's travellers' photos with object_type "resort" and
     * request code 3. The host starts it, so the result goes to the host's onActivityResult.
     */
    private void showAllTravelersPhotos()
    {
        Intent intent = new Intent(mainActivity, TravelersPhotosSeeAll.class);
        intent.putExtra("object_id", mainActivity.resortID);
        intent.putExtra("resort_name", mainActivity.resortName);
        intent.putExtra("object_type", "resort");
        mainActivity.startActivityForResult(intent, 3);
        mainActivity.overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }
    
    /**
     * fragmentContainer is the page's scroll container. refresh, the fade methods, isViewVisible
     * and the parse tasks all use it.
     */
    private void initDemoList(View view)
    {
        fragmentContainer = view.findViewById(R.id.scrollView);
    }
    
    /**
     * Scrolls the page back to the top over 500 ms. ObjectAnimator finds setScrollY on the
     * container by the property name "scrollY".
     */
    public void refresh()
    {
        ObjectAnimator.ofInt(fragmentContainer, "scrollY", 0).setDuration(500).start();
    }
    
    /**
     * Fades the page in when the host shows this tab. Before the view exists, fragmentContainer is
     * null and nothing happens.
     */
    public void willBeDisplayed()
    {
        if (fragmentContainer != null)
        {
            // Animate the loading of our view
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_in);
            fragmentContainer.startAnimation(anim);
        }
    }
    
    public void willBeHidden()
    {
        if (fragmentContainer != null)
        {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_out);
            fragmentContainer.startAnimation(anim);
        }
    }
    
    /**
     * Hands the main resort response to ParseCustomWrapper. If this is called before
     * onViewCreated, mainActivity is still null, so the task's weak reference is empty and the
     * task does nothing.
     */
    public void didFinishLoading(JSONObject response)
    {
        new ParseCustomWrapper(mainActivity).execute(response);
    }
    
    /**
     * Runs after the gallery list is filled. Only the first item's type decides whether storage
     * permission is needed. Whatever the outcome of a permission request, the adapter is
     * refreshed, and a toast appears on denial. An empty list returns without refreshing or
     * touching the counter. Otherwise the counter shows item 1 of the list size.
     */
    private void setupGallery()
    {
        if (galleryFeedsList != null)
        {
            if (galleryFeedsList.size() > 0)
            {
                String itemType = galleryFeedsList.get(0).getType();
                if (itemType != null)
                {
                    if (itemType.equals("video"))
                    {
                        // Both read and write storage permissions must be held. If either is
                        // missing, askCompactPermissions asks for both and reports through one of
                        // the three callbacks below.
                        if (!mainActivity.isPermissionsGranted(mainActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}))
                        {
                            mainActivity.askCompactPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResult()
                            {
                                
                                @Override
                                public void permissionGranted()
                                {
                                    // permission granted
                                    video_permission = true;
                                    adapter.notifyDataSetChanged();
                                }
                                
                                @Override
                                public void permissionDenied()
                                {
                                    Toast toast = Toast.makeText(mainActivity, "Videos cannot be cached, streaming online.", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                    toast.show();
                                    
                                    adapter.notifyDataSetChanged();
                                }
                                
                                @Override
                                public void permissionForeverDenied()
                                {
                                    Toast toast = Toast.makeText(mainActivity, "Videos cannot be cached, streaming online.", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                    toast.show();
                                    
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                        else
                        {
                            video_permission = true;
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    adapter.notifyDataSetChanged();
                }
        
                imageCount.setText(getString(R.string.gallery_count_concatenation, "1", String.valueOf(galleryFeedsList.size())));
            }
        }
    }
    
    /**
     * A null weather response is ignored. No task starts, so the host is not asked for travellers'
     * photos either.
     */
    void didFinishLoadingWeather(JSONArray response)
    {
        if (response != null)
        {
            new ParseWeatherResultArray(mainActivity).execute(response);
        }
    }
    
    /**
     * Returns true only when the view lies wholly inside the visible part of the container.
     * getDrawingRect includes the scroll offset: scrolled by 500 with a height of 1200, the rect
     * spans 500 to 1700. A view at y 800 with height 400 ends at 1200 and counts as visible. A
     * view at y 1500 does not.
     */
    private boolean isViewVisible(View view)
    {
        if (fragmentContainer == null)
        {
            return false;
        }
        
        Rect rect = new Rect();
        fragmentContainer.getDrawingRect(rect);
        float y = view.getY();
        float height = view.getHeight() + y;
        // Both comparisons are strict, so a view touching the top or bottom edge exactly counts as
        // not visible. getY is measured from the view's own parent.
        return rect.top < y && rect.bottom > height;
    }
    
    /**
     * A null response is ignored, so the photo section stays in its initial state.
     */
    public void didFinishLoadingTravelerPhotos(JSONObject response)
    {
        if (response != null)
        {
            new ParseTravelersPhotosObject(mainActivity).execute(response);
        }
    }
    
    // Parsing travelers photos
    private static class ParseTravelersPhotosObject extends AsyncTask<JSONObject, Void, List<TravelersPhotosFeedItem>>
    {
        /**
         * The host is held only weakly, so a closed activity can be freed while parsing runs.
         * onPostExecute then finds it gone and returns without touching any views.
         */
        private WeakReference<GuestTabBar> activityReference;
        private JSONException exception = null;
        /**
         * Count text for the see-all button. It is read with getString, which also turns a numeric
         * JSON value into text.
         */
        private String photos_count = "0";
        private String error = null;
    
        ParseTravelersPhotosObject(GuestTabBar context)
        {
            this.activityReference = new WeakReference<>(context);
        }
    
        @Override
        protected List<TravelersPhotosFeedItem> doInBackground(JSONObject... params)
        {
            // A response with an "error" key gives an empty list plus the error text, which
            // onPostExecute shows in the no-photos container.
            if (params[0].has("error"))
            {
                try
                {
                    error = params[0].getString("error");
                }
                catch (JSONException e)
                {
                    this.exception = e;
                }
                
                return new ArrayList<>();
            }
            
            List<TravelersPhotosFeedItem> photosList = new ArrayList<>();
            
            try
            {
                // count and photos are required. If either is missing, an exception is thrown,
                // parsing ends and the exception is recorded.
                photos_count = params[0].getString("count");
                
                JSONArray photos = null;
                if (params[0] != null)
                {
                    photos = params[0].getJSONArray("photos");
                }
                
                if (photos != null)
                {
                    for (int i = 0; i < photos.length(); i++)
                    {
                        JSONObject obj = photos.getJSONObject(i);
                        
                        // The item is built through its Parcel constructor from a freshly obtained
                        // parcel, which goes back to the pool straight away. Its fields are then
                        // set from the JSON.
                        Parcel parcel = Parcel.obtain();
                        TravelersPhotosFeedItem item = new TravelersPhotosFeedItem(parcel);
                        parcel.recycle();
                        // Every photo field is required. One missing or mistyped field throws, and
                        // the photos parsed before it are dropped, because onPostExecute uses the
                        // list only when exception is null.
                        item.setPhoto_id(obj.getString("photo_id"));
                        item.setAlbum_id(obj.getString("album_id"));
                        item.setUser_id(obj.getString("user_id"));
                        item.setUser_name(obj.getString("user_name"));
                        item.setUser_photo(obj.getString("user_photo"));
                        item.setPhoto_url(obj.getString("photo_url"));
                        item.setThumb_url(obj.getString("thumb_url"));
                        item.setLikes(obj.getString("likes"));
                        item.setUser_liked(obj.getInt("user_liked"));
                        item.setUser_reported(obj.getInt("user_reported"));
                        
                        photosList.add(item);
                    }
                }
            }
            catch (JSONException e)
            {
                this.exception = e;
            }
            
            return photosList;
        }
    
        @Override
        protected void onPostExecute(List<TravelersPhotosFeedItem> photosList)
        {
            GuestTabBar activity = activityReference.get();
            if (activity == null)
            {
                return;
            }
            
            // On success the see-all button shows the server's count, the grid gets its adapter,
            // and the photo container becomes visible. This only happens when the fragment's view
            // still exists.
            if (exception == null && photosList != null && photosList.size() > 0)
            {
                String travelers_see_all_button_string = Localize.translate(activity, "GuestViews", "GuestTabBarHome", "travelersSeeAllButton");
                if (travelers_see_all_button_string == null)
                {
                    travelers_see_all_button_string = activity.getString(R.string.travelers_see_all_button);
                }
                
                travelers_see_all_button_string = travelers_see_all_button_string.replace("%d", "%s");
                
                activity.currentFragmentHome.travelers_see_all_button.setText(String.format(Locale.US, travelers_see_all_button_string, photos_count));
                
                View v = activity.currentFragmentHome.getView();
                if (v != null)
                {
                    activity.currentFragmentHome.recyclerTravelers = v.findViewById(R.id.recycler_travelers);
                    activity.currentFragmentHome.recyclerTravelers.setNestedScrollingEnabled(false);
                    
                    // Four columns on tablets and three otherwise, with TravelersPhotosSpacing(10)
                    // between the cells.
                    int numColumns = activity.isTablet ? 4 : 3;
                    activity.currentFragmentHome.recyclerTravelers.setLayoutManager(new GridLayoutManager(activity, numColumns));
                    activity.currentFragmentHome.recyclerTravelers.addItemDecoration(new TravelersPhotosSpacing(10));
                    
                    TravelersPhotosAdapter photosAdapter = new TravelersPhotosAdapter(activity, photosList);
                    activity.currentFragmentHome.recyclerTravelers.setAdapter(photosAdapter);
                    photosAdapter.notifyDataSetChanged();
                    // Tapping any photo opens the full list, not that single photo.
                    photosAdapter.setOnItemClickListener(new TravelersPhotosOnItemClickListener()
                    {
                        @Override
                        public void onItemClick(TravelersPhotosFeedItem item, View view, int position)
                        {
                            activity.currentFragmentHome.showAllTravelersPhotos();
                        }
                    });
                    
                    activity.currentFragmentHome.travelers_yes_container.setVisibility(View.VISIBLE);
                }
            }
            else if (error != null)
            {
                // A server error shows its message in place of the default no-photos text.
                activity.currentFragmentHome.travelers_no_container.setVisibility(View.VISIBLE);
                activity.currentFragmentHome.travelers_no_container_title.setText(error);
            }
            else
            {
                // An empty list without an error, or a parsing failure, shows the no-photos
                // container. Only a failure also shows its message as a toast.
                activity.currentFragmentHome.travelers_no_container.setVisibility(View.VISIBLE);
                
                if (exception != null)
                {
                    Toast toast = Toast.makeText(activity, exception.getLocalizedMessage(), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                }
            }
        }
    }
    
    // Parsing weather data
    private static class ParseWeatherResultArray extends AsyncTask<JSONArray, Void, List<WeatherActivityFeedItem>>
    {
        /**
         * Held weakly for the same reason as in the photos task. A null result from get() in
         * either step makes that step return early.
         */
        private WeakReference<GuestTabBar> activityReference;
        private JSONException exception = null;
    
        ParseWeatherResultArray(GuestTabBar context)
        {
            this.activityReference = new WeakReference<>(context);
        }
    
        @Override
        protected List<WeatherActivityFeedItem> doInBackground(JSONArray... params)
        {
            // With the host gone there is nothing to update, so an empty list is returned before
            // any parsing starts.
            GuestTabBar activity = activityReference.get();
            if (activity == null)
            {
                return new ArrayList<>();
            }
            List<WeatherActivityFeedItem> items = new ArrayList<>();
        
            try
            {
                for (int i = 0; i < params[0].length(); i++)
                {
                    JSONObject obj = params[0].getJSONObject(i);
                
                    WeatherActivityFeedItem item = new WeatherActivityFeedItem();
                    // Four keys per day are required. If one is missing, the loop ends with
                    // exception set, and onPostExecute then ignores the whole list, including the
                    // days already parsed.
                    item.setDayText(obj.getString("resort_weather_day"));
                    item.setDegreesText(obj.getString("resort_weather_degrees"));
                    item.setImageURL(obj.getString("resort_weather_icon"));
                    item.setDescText(obj.getString("resort_weather"));
                
                    // Items are collected here and added to the adapter's list in onPostExecute.
                    items.add(item);
                }
            }
            catch (JSONException e)
            {
                this.exception = e;
            }
        
            // The parsed items are handed to onPostExecute, which runs on the main thread.
            return items;
        }
    
        @Override
        protected void onPostExecute(List<WeatherActivityFeedItem> weatherFeedsList)
        {
            GuestTabBar activity = activityReference.get();
            if (activity == null)
            {
                return;
            }
        
            // try to get travelers photos
            activity.tryGetTravelersPhotos();
    
            // update 3rd section in time
            if (exception == null && (weatherFeedsList != null && weatherFeedsList.size() > 0))
            {
                // Appends to the list the adapter already holds. Nothing clears it first, so each
                // delivered response adds its days after the earlier ones.
                activity.currentFragmentHome.weatherFeedsList.addAll(weatherFeedsList);
                View v = activity.currentFragmentHome.getView();
                if (v != null)
                {
                    // weather adapter data set change
                    activity.currentFragmentHome.weatherAdapter.notifyDataSetChanged();
                    
                    // The strip first jumps to the last day. The card appears a second later, and
                    // the listener below scrolls it smoothly back to day 0 the first time the card
                    // is fully on screen.
                    activity.currentFragmentHome.recyclerWeather.scrollToPosition(activity.currentFragmentHome.weatherFeedsList.size() - 1);

                    if (activity.currentFragmentHome.fragmentContainer != null)
                    {
                        // new Handler() here uses the main thread's looper, because onPostExecute
                        // runs on the main thread. The card therefore becomes visible on the UI
                        // thread after 1000 ms.
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                activity.currentFragmentHome.weatherCardView.setVisibility(View.VISIBLE);
                            }
                        }, 1000);
    
                        // The check runs only when the page scrolls. If the card is already in
                        // view, the scroll back waits for the next scroll of the page.
                        activity.currentFragmentHome.fragmentContainer.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
                        {
                            @Override
                            public void onScrollChanged()
                            {
                                // The VISIBLE check keeps the listener from firing during the
                                // one-second delay. Once it fires, the listener removes itself, so
                                // the scroll back plays only once.
                                if (activity.currentFragmentHome.isViewVisible(activity.currentFragmentHome.weatherCardView) && activity.currentFragmentHome.weatherCardView.getVisibility() == View.VISIBLE)
                                {
                                    activity.currentFragmentHome.fragmentContainer.getViewTreeObserver().removeOnScrollChangedListener(this);
                                    activity.currentFragmentHome.weatherHorizontalLayoutManager.smoothScrollToPosition(activity.currentFragmentHome.recyclerWeather, null, 0);
                                }
                            }
                        });
                    }
                }
            }
        }
    }
    
    // Parsed resort data
    private static class CustomWrapper
    {
        String customResortName;
        String customCountryName;
        String resortDesc;
        String resortWeatherIcon;
        String resortWeatherDegrees;
        String resortWeather;
        
        String agentPhoto;
        String agentName;
        String agentPhone;
        String agentEmail;
        String agentFacebook;
        String agentTwitter;
        String agentInstagram;
        String agentWebsite;
        String agentAvailability;
        
        String informationBookLink;
        String informationBookButton;
    
        String transferSectionLink;
        String transferSectionName;
    
        String emergencySectionLink;
        String emergencySectionName;
        
        /**
         * Starts true in the constructor, so agents are shown unless the response has show_agents
         * set to the Boolean false.
         */
        boolean show_agents;
        
        String resort_map_url;
        
        List<GalleryFeedItem> galleryItems = new ArrayList<>();
        List<RepFeedItem> repItems = new ArrayList<>();
        
        /**
         * Every string starts null. onPostExecute treats a null optional field as absent, and it
         * skips the map when resort_map_url stays null.
         */
        CustomWrapper()
        {
            customResortName = null;
            customCountryName = null;
            resortDesc = null;
            resortWeatherIcon = null;
            resortWeatherDegrees = null;
            resortWeather = null;
    
            agentPhoto = null;
            agentName = null;
            agentPhone = null;
            agentEmail = null;
            agentFacebook = null;
            agentTwitter = null;
            agentInstagram = null;
            agentWebsite = null;
            agentAvailability = null;
    
            informationBookLink = null;
            informationBookButton = null;
            
            transferSectionLink = null;
            transferSectionName = null;
    
            emergencySectionLink = null;
            emergencySectionName = null;
            
            show_agents = true;
            
            resort_map_url = null;
        }
    }
    
    /**
     * This parses the main resort response: gallery, reps, labels and optional sections. Gallery
     * and rep items are added to the fragment's lists in onPostExecute.
     */
    private static class ParseCustomWrapper extends AsyncTask<JSONObject, Void, CustomWrapper>
    {
        /**
         * Held weakly like the other tasks. If the host is gone in the background step, null is
         * returned, and onPostExecute also returns as soon as it finds no host.
         */
        private WeakReference<GuestTabBar> activityReference;
        private JSONException exception = null;
    
        ParseCustomWrapper(GuestTabBar context)
        {
            this.activityReference = new WeakReference<>(context);
        }
    
        @Override
        protected CustomWrapper doInBackground(JSONObject... params)
        {
            GuestTabBar activity = activityReference.get();
            if (activity == null)
            {
                // Returning null here is paired with the activity check at the start of
                // onPostExecute, which runs before result is read.
                return null;
            }
            
            CustomWrapper wrapper = new CustomWrapper();
            
            try
            {
                if (params[0].has("gallery"))
                {
                    JSONArray arr = params[0].getJSONArray("gallery");
                    if (arr.length() > 0)
                    {
                        for (int i = 0; i < arr.length(); i++)
                        {
                            JSONObject jsonObj = arr.getJSONObject(i);
                            Parcel parcel = Parcel.obtain();
                            GalleryFeedItem item = new GalleryFeedItem(parcel);
                            parcel.recycle();
                            
                            if (jsonObj != null)
                            {
                                // Missing keys default to an empty string, so getType() is not
                                // null for parsed items. An item without a type is treated as a
                                // photo by the gallery click handler.
                                if (jsonObj.has("photo_link"))
                                {
                                    item.setPhoto_link(jsonObj.getString("photo_link"));
                                }
                                else
                                {
                                    item.setPhoto_link("");
                                }
                                
                                if (jsonObj.has("video_link"))
                                {
                                    item.setVideo_link(jsonObj.getString("video_link"));
                                }
                                else
                                {
                                    item.setVideo_link("");
                                }
                                
                                if (jsonObj.has("title"))
                                {
                                    item.setTitle(jsonObj.getString("title"));
                                }
                                else
                                {
                                    item.setTitle("");
                                }
                                
                                if (jsonObj.has("type"))
                                {
                                    item.setType(jsonObj.getString("type"));
                                }
                                else
                                {
                                    item.setType("");
                                }

                                // The top-level resort and country names are copied into every
                                // gallery item, so each item carries them to the full-screen
                                // gallery.
                                if (params[0].has("resort_name"))
                                {
                                    item.setResort_name(params[0].getString("resort_name"));
                                }
                                else
                                {
                                    item.setResort_name("");
                                }

                                if (params[0].has("country_name"))
                                {
                                    item.setCountry_name(params[0].getString("country_name"));
                                }
                                else
                                {
                                    item.setCountry_name("");
                                }
                            }
                            
                            // Gallery items are collected here and appended to the adapter's list
                            // in onPostExecute. The adapter is notified later, in setupGallery.
                            wrapper.galleryItems.add(item);
                        }
                    }
                }
    
                if (params[0].has("reps"))
                {
                
                    JSONArray array = params[0].getJSONArray("reps");
                
                    if (array.length() > 0)
                    {
                    
                        for (int i = 0; i < array.length(); i++)
                        {
                        
                            JSONObject jsonObj = array.getJSONObject(i);
                        
                            RepFeedItem customScrollViewFeedsListItem = new RepFeedItem();
                        
                            if (jsonObj == null)
                            {
                                wrapper.repItems.add(customScrollViewFeedsListItem);
                                continue;
                            }
                        
                            // Each rep field is set only when its value is a string. A JSON null
                            // or a number leaves the field unset without throwing.
                            if (jsonObj.has("agent_id"))
                            {
                                Object obj = jsonObj.get("agent_id");
                                if (obj instanceof String)
                                {
                                    String value = (String) obj;
                                    customScrollViewFeedsListItem.setAgent_id(value);
                                }
                            }
                        
                            if (jsonObj.has("agent_name"))
                            {
                                Object obj = jsonObj.get("agent_name");
                                if (obj instanceof String)
                                {
                                    String value = (String) obj;
                                    customScrollViewFeedsListItem.setAgent_name(value);
                                }
                            }
                        
                            if (jsonObj.has("agent_photo"))
                            {
                                Object obj = jsonObj.get("agent_photo");
                                if (obj instanceof String)
                                {
                                    String value = (String) obj;
                                    customScrollViewFeedsListItem.setAgent_photo(value);
                                }
                            }
                        
                            if (jsonObj.has("agent_email"))
                            {
                                Object obj = jsonObj.get("agent_email");
                                if (obj instanceof String)
                                {
                                    String value = (String) obj;
                                    customScrollViewFeedsListItem.setAgent_email(value);
                                }
                            }
                        
                            if (jsonObj.has("agent_phone"))
                            {
                                Object obj = jsonObj.get("agent_phone");
                                if (obj instanceof String)
                                {
                                    String value = (String) obj;
                                    customScrollViewFeedsListItem.setAgent_phone(value);
                                }
                            }
                        
                            if (jsonObj.has("agent_facebook"))
                            {
                                Object obj = jsonObj.get("agent_facebook");
                                if (obj instanceof String)
                                {
                                    String value = (String) obj;
                                    customScrollViewFeedsListItem.setAgent_facebook(value);
                                }
                            }
                        
                            if (jsonObj.has("agent_twitter"))
                            {
                                Object obj = jsonObj.get("agent_twitter");
                                if (obj instanceof String)
                                {
                                    String value = (String) obj;
                                    customScrollViewFeedsListItem.setAgent_twitter(value);
                                }
                            }
                        
                            if (jsonObj.has("agent_instagram"))
                            {
                                Object obj = jsonObj.get("agent_instagram");
                                if (obj instanceof String)
                                {
                                    String value = (String) obj;
                                    customScrollViewFeedsListItem.setAgent_instagram(value);
                                }
                            }
                        
                            if (jsonObj.has("agent_website"))
                            {
                                Object obj = jsonObj.get("agent_website");
                                if (obj instanceof String)
                                {
                                    String value = (String) obj;
                                    customScrollViewFeedsListItem.setAgent_website(value);
                                }
                            }
                        
                            if (jsonObj.has("agent_availability"))
                            {
                                Object obj = jsonObj.get("agent_availability");
                                if (obj instanceof String)
                                {
                                    String value = (String) obj;
                                    customScrollViewFeedsListItem.setAgent_availability(value);
                                }
                            }
                            
                            // The schedule is kept only when agent_has_schedule is the Boolean
                            // true and agent_schedule is an array. A true flag without the array
                            // leaves it null, and the schedule button then does nothing.
                            if (jsonObj.has("agent_has_schedule"))
                            {
                                Object obj = jsonObj.get("agent_has_schedule");
                                if (obj instanceof Boolean)
                                {
                                    boolean value = (boolean) obj;
                                    if (value)
                                    {
                                        if (jsonObj.has("agent_schedule"))
                                        {
                                            Object obj2 = jsonObj.get("agent_schedule");
                                            if (obj2 instanceof JSONArray)
                                            {
                                                JSONArray value2 = (JSONArray) obj2;
                                                customScrollViewFeedsListItem.setAgent_schedule(value2);
                                            }
                                        }
                                    }
                                }
                            }
                            
                            // The same two-step rule applies to languages. The flag must be the
                            // Boolean true and agent_spoken_languages must be an array, or the
                            // languages stay null.
                            if (jsonObj.has("agent_has_spoken_languages"))
                            {
                                Object obj = jsonObj.get("agent_has_spoken_languages");
                                if (obj instanceof Boolean)
                                {
                                    boolean value = (boolean) obj;
                                    if (value)
                                    {
                                        if (jsonObj.has("agent_spoken_languages"))
                                        {
                                            Object obj2 = jsonObj.get("agent_spoken_languages");
                                            if (obj2 instanceof JSONArray)
                                            {
                                                JSONArray value2 = (JSONArray) obj2;
                                                customScrollViewFeedsListItem.setSpoken_languages(value2);
                                            }
                                        }
                                    }
                                }
                            }
            
                            wrapper.repItems.add(customScrollViewFeedsListItem);
                        }
                    }
                }
            
                // These top-level keys are required. Any one of them missing throws, and
                // onPostExecute then shows the error alert and skips every section update. Gallery
                // and rep items collected above are then not added to the lists.
                wrapper.customResortName = params[0].getString("resort_name");
                wrapper.customCountryName = params[0].getString("country_name");
                wrapper.resortDesc = params[0].getString("resort_description");
            
                wrapper.resortWeatherIcon = params[0].getString("resort_weather_icon");
                wrapper.resortWeatherDegrees = params[0].getString("resort_weather_degrees");
                wrapper.resortWeather = params[0].getString("resort_weather");
            
                wrapper.agentPhoto = params[0].getString("agent_photo");
                wrapper.agentName = params[0].getString("agent_name");
                wrapper.agentPhone = params[0].getString("agent_phone");
                wrapper.agentEmail = params[0].getString("agent_email");
                wrapper.agentFacebook = params[0].getString("agent_facebook");
                wrapper.agentTwitter = params[0].getString("agent_twitter");
                wrapper.agentInstagram = params[0].getString("agent_instagram");
                wrapper.agentWebsite = params[0].getString("agent_website");
                wrapper.agentAvailability = params[0].getString("agent_availability");
            
                // The optional keys below are read only when present and of the expected type, so
                // a missing one never triggers the error alert.
                if (params[0].has("information_book_link"))
                {
                    Object obj = params[0].get("information_book_link");
                    if (obj instanceof String)
                    {
                        String value = (String) obj;
                        wrapper.informationBookLink = value;
                    }
                }
            
                if (params[0].has("information_book_button"))
                {
                    Object obj = params[0].get("information_book_button");
                    if (obj instanceof String)
                    {
                        String value = (String) obj;
                        wrapper.informationBookButton = value;
                    }
                }
                
                if (params[0].has("transfer_section_link"))
                {
                    Object obj = params[0].get("transfer_section_link");
                    if (obj instanceof String)
                    {
                        String value = (String) obj;
                        wrapper.transferSectionLink = value;
                    }
                }
    
                if (params[0].has("transfer_section_name"))
                {
                    Object obj = params[0].get("transfer_section_name");
                    if (obj instanceof String)
                    {
                        String value = (String) obj;
                        wrapper.transferSectionName = value;
                    }
                }
    
                if (params[0].has("emergency_section_link"))
                {
                    Object obj = params[0].get("emergency_section_link");
                    if (obj instanceof String)
                    {
                        String value = (String) obj;
                        wrapper.emergencySectionLink = value;
                    }
                }
    
                if (params[0].has("emergency_section_name"))
                {
                    Object obj = params[0].get("emergency_section_name");
                    if (obj instanceof String)
                    {
                        String value = (String) obj;
                        wrapper.emergencySectionName = value;
                    }
                }
                
                // Only a real Boolean changes the default. A string "false" leaves the agents
                // shown.
                if (params[0].has("show_agents"))
                {
                    Object obj = params[0].get("show_agents");
                    if (obj instanceof Boolean)
                    {
                        boolean value = (Boolean) obj;
                        wrapper.show_agents = value;
                    }
                }
                
                // Any string value is taken as the map URL. onPostExecute adds the size and scale
                // to it.
                if (params[0].has("resort_map"))
                {
                    Object obj = params[0].get("resort_map");
                    if (obj instanceof String)
                    {
                        String value = (String) obj;
                        wrapper.resort_map_url = value;
                    }
                }
            }
            catch (JSONException ex)
            {
                exception = ex;
            }
            
            return wrapper;
        }
        
        @Override
        protected void onPostExecute(CustomWrapper result)
        {
            GuestTabBar activity = activityReference.get();
            if (activity == null)
            {
                return;
            }
            
            // handle exceptions and errors; show them on the main thread !!!
            if (exception != null)
            {
                // The alert is skipped when the host is finishing, because a dialog cannot be
                // shown on a window that is going away.
                if (!activity.isFinishing())
                {
                    final MibeniaAlertView alert = new MibeniaAlertView(activity);
                    alert.showDialog(activity, activity.getAlertText("title"), activity.getAlertText("content"), activity.getAlertText("button"));
                    
                    alert.dialogButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Clearing exception lets the next result from this same task object
                            // be handled normally.
                            exception = null;
                            alert.dialog.dismiss();
                        }
                    });
                }
                
                return;
            }
            
            // Appends to the lists the adapters already hold. The rep adapter is notified further
            // down, and the gallery adapter in setupGallery.
            activity.currentFragmentHome.galleryFeedsList.addAll(result.galleryItems);
            activity.currentFragmentHome.repFeedsList.addAll(result.repItems);
            
            // update 1st section labels
            activity.currentFragmentHome.imageCount.setText(activity.getString(R.string.gallery_count_concatenation, "1", String.valueOf(activity.currentFragmentHome.galleryFeedsList.size())));
            // The large title uses the names parsed from the response. The small label below uses
            // the intent extras read in onViewCreated.
            activity.currentFragmentHome.resortNameTV.setText(activity.getString(R.string.resort_name_concatenation, result.customResortName, result.customCountryName));
            String resort_and_country = activity.getString(R.string.resort_name_concatenation, activity.currentFragmentHome.resortName, activity.currentFragmentHome.resortCountry);
            activity.currentFragmentHome.resortNameLabel.setText(resort_and_country);
    
            // update 2nd section in time
            String about_resort_label = Localize.translate(activity, "GuestViews", "GuestTabBarHome", "aboutResortLabel");
            if (about_resort_label == null)
            {
                about_resort_label = "About %@";
            }
            about_resort_label = about_resort_label.replace("%@", "%s");
            
            activity.currentFragmentHome.aboutCardViewTitle.setText(String.format(Locale.US, about_resort_label, result.customResortName));
            activity.currentFragmentHome.aboutCardViewDesc.setText(result.resortDesc);
    
            // now in 3rd section managed by recyclerAdapter
    
            String weather_in_resort_label = Localize.translate(activity, "GuestViews", "GuestTabBarHome", "weatherLabel");
            if (weather_in_resort_label == null)
            {
                weather_in_resort_label = "Weather in %@";
            }
            
            weather_in_resort_label = weather_in_resort_label.replace("%@", "%s");

            activity.currentFragmentHome.weatherCardViewTitle.setText(String.format(Locale.US, weather_in_resort_label, result.customResortName));
            
            // add on click view to button: scroll to the bottom of the page
            activity.currentFragmentHome.chatWithAgent.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int height = activity.currentFragmentHome.fragmentContainer.getChildAt(0).getHeight();
                    ObjectAnimator.ofInt(activity.currentFragmentHome.fragmentContainer, "scrollY", height).setDuration(500).start();
                }
            });
            
            // 4th section label title and description
            if (result.informationBookButton != null && !result.informationBookButton.equals("") && !result.informationBookButton.equals("null") && result.informationBookLink != null && !result.informationBookLink.equals("") && !result.informationBookLink.equals("null"))
            {
                // Both the button text and the link must be present, non-empty and not the text
                // "null". Otherwise the whole information card and its title are hidden.
                activity.currentFragmentHome.informationButton.setText(result.informationBookButton);
                
                activity.currentFragmentHome.informationButton.setOnClickListener(new View.OnClickListener()
                {
    
                    @Override
                    public void onClick(View v)
                    {
                        // The information book opens in PDFViewer with the parsed link, taken from
                        // the result object this listener captures.
                        Intent intent = new Intent(activity.currentFragmentHome.mainActivity, PDFViewer.class);
                        intent.putExtra("url", result.informationBookLink);
                        activity.currentFragmentHome.mainActivity.startActivity(intent);
                    }
                });
            }
            else
            {
                activity.currentFragmentHome.informationCardViewTitle.setVisibility(View.GONE);
                activity.currentFragmentHome.information_card_view.setVisibility(View.GONE);
            }
    
            // more recycler view setup
            if (result.transferSectionName != null && !result.transferSectionName.equals("") && !result.transferSectionName.equals("null") && result.transferSectionLink != null && !result.transferSectionLink.equals("") && !result.transferSectionLink.equals("null"))
            {
                // Stored on the host, where setupMoreRecyclerView reads them at the end of this
                // method. They must be set before that call for the optional rows to appear.
                activity.transfer_section_name = result.transferSectionName;
                activity.transfer_section_link = result.transferSectionLink;
            }
    
            if (result.emergencySectionName != null && !result.emergencySectionName.equals("") && !result.emergencySectionName.equals("null") && result.emergencySectionLink != null && !result.emergencySectionLink.equals("") && !result.emergencySectionLink.equals("null"))
            {
                activity.emergency_section_name = result.emergencySectionName;
                activity.emergency_section_link = result.emergencySectionLink;
            }
            
            // reps visibility
            if (result.show_agents)
            {
                // check if reps container has only one item; if yes, you must resize it here
                boolean hasOne = false;
                // With one rep or none there is nothing to swipe to, so the padding is removed and
                // no hint is shown. Two or more show the hint and start its animation.
                if (activity.currentFragmentHome.repFeedsList.size() <= 1)
                {
                    hasOne = true;
                }
                
                if (hasOne)
                {
                    activity.currentFragmentHome.repRecycler.setPadding(0, 0, 0, 0);
                    activity.currentFragmentHome.swipe_image.setVisibility(View.INVISIBLE);
                }
                else
                {
                    if (activity.currentFragmentHome.swipe_image.getVisibility() == View.INVISIBLE)
                    {
                        activity.currentFragmentHome.swipe_image.setVisibility(View.VISIBLE);
                    }
                    
                    // can_show_swipe must be true before startSwipeAnimation runs, because the
                    // method returns at once without it.
                    activity.currentFragmentHome.can_show_swipe = true;
                    activity.currentFragmentHome.startSwipeAnimation();
                }
                
                // Refreshes the rep cards from the appended repFeedsList, after the padding and
                // hint have been adjusted for the rep count.
                activity.currentFragmentHome.repAdapter.notifyDataSetChanged();
            }
            else
            {
                // With show_agents false, both the title and the whole rep container are hidden.
                activity.currentFragmentHome.agentCardViewTitle.setVisibility(View.GONE);
                activity.currentFragmentHome.rep_container.setVisibility(View.GONE);
            }
            
            // resort map url
            if (result.resort_map_url != null)
            {
                // The map is requested at the view's current width and height. The height comes
                // from the post in onViewCreated once layout has run. The stored URL must already
                // carry a query string, because size and scale are joined to it with "&".
                int width = activity.currentFragmentHome.resort_map.getWidth();
                int height = activity.currentFragmentHome.resort_map.getHeight();
                
                String urlString = result.resort_map_url + "&size=" + width + "x" + height + "&scale=4";
                
                Picasso.get().load(urlString).fit().centerCrop().into(activity.currentFragmentHome.resort_map);
            }
            
            String resort_map_label = Localize.translate(activity, "GuestViews", "GuestTabBarHome", "resortMapLabel");
            if (resort_map_label == null)
            {
                // The fallback resource is formatted with the resort name here. With no
                // placeholder left in it, the format call below returns it unchanged.
                resort_map_label = activity.getString(R.string.resort_map_label, result.customResortName);
            }
    
            resort_map_label = resort_map_label.replace("%@", "%s");
            
            // Translated text has its %@ turned into %s above. It is formatted with the parsed
            // resort name under Locale.US, as the other labels are.
            activity.currentFragmentHome.resort_map_label.setText(String.format(Locale.US, resort_map_label, result.customResortName));
            
            // more recycler view add items
            activity.currentFragmentHome.setupMoreRecyclerView();
    
            // setup gallery
            activity.currentFragmentHome.setupGallery();
            
            // show the content
            activity.currentFragmentHome.fragmentContainer.setAlpha(1.0f);
        }
    }
}
