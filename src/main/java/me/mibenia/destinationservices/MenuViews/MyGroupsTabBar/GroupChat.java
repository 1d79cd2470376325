/*
 * Runs one group's chat. onCreate wires the input, the message list and the drawer, then
 * GetChatMessages loads page 1 of 20 messages and didFinishLoading fills feedsList oldest first,
 * starts the 5-second poll and asks GetTopMessage for the pinned message. That pin reply sets
 * received_is_owner, received_is_primary and broadcast, which pick the long-press items, the
 * actions popover, the owner hint and whether setupBroadcast locks the input. Polls append only
 * chat ids above the last one shown, and pull-to-refresh puts older pages in front using
 * currentPage. Mentions are MibeniaMentionSpan objects in the field and [[id:name]] tokens on the
 * wire.
 */
package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.login.LoginManager;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.iceteck.silicompressorr.SiliCompressor;
import com.michael.easydialog.EasyDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.mibenia.destinationservices.ChatViews.Adapter.ResortToOneChatAdapter;
import me.mibenia.destinationservices.ChatViews.Adapter.ResortUsersAdapter;
import me.mibenia.destinationservices.ChatViews.Listeners.ResortUsersOnItemClickListener;
import me.mibenia.destinationservices.ChatViews.Model.ResortToOneChatFeedItem;
import me.mibenia.destinationservices.ChatViews.Model.ResortUsersFeedItem;
import me.mibenia.destinationservices.ChatViews.UserToOneChat;
import me.mibenia.destinationservices.FWLAlert.MibeniaEditText;
import me.mibenia.destinationservices.FWLAlert.MibeniaEditTextListener;
import me.mibenia.destinationservices.FWLAlert.MibeniaHUD;
import me.mibenia.destinationservices.FWLAlert.MibeniaMentionSpan;
import me.mibenia.destinationservices.Helpers.BadgeTask;
import me.mibenia.destinationservices.Helpers.BadgeTaskCompleted;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.PopupList;
import me.mibenia.destinationservices.Helpers.SharedPrefManager;
import me.mibenia.destinationservices.ImageUploadClasses.CustomUploadGallery;
import me.mibenia.destinationservices.ImageUploadClasses.CustomUploadParser;
import me.mibenia.destinationservices.ImageUploadClasses.CustomUploadPhotos;
import me.mibenia.destinationservices.ImageUploadClasses.PHAssetsPicker;
import me.mibenia.destinationservices.Login.Language;
import me.mibenia.destinationservices.Login.LoginScreen;
import me.mibenia.destinationservices.MainDelegate.HOOHSingleton;
import me.mibenia.destinationservices.Menu.DrawerMenuAdapter;
import me.mibenia.destinationservices.MenuViews.ChatTabBar.ChatTabBar;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Adapter.ModeratorsAdapter;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Listeners.ModeratorsOnItemClickListener;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Model.ModeratorsFeedItem;
import me.mibenia.destinationservices.MenuViews.MyHolidays;
import me.mibenia.destinationservices.MenuViews.MyOffers;
import me.mibenia.destinationservices.MenuViews.MyPhotosTabBar.MyPhotosTabBar;
import me.mibenia.destinationservices.MenuViews.NotificationCenter;
import me.mibenia.destinationservices.MyProfile.MyAccount;
import me.mibenia.destinationservices.NormalUser.CheckInView;
import me.mibenia.destinationservices.NormalUser.HomeView;
import me.mibenia.destinationservices.NormalUser.UserResorts;
import me.mibenia.destinationservices.Operators.Operators;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserBioTabBar.UserBioTabBar;
import me.mibenia.destinationservices.VideoUploadClasses.CustomUploadRecord;
import me.mibenia.destinationservices.VideoUploadClasses.CustomUploadVideo;
import me.mibenia.destinationservices.Viewers.BrowserView;
import me.mibenia.destinationservices.Viewers.SingleImagePreview;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;
import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

/**
 * The activity is its own OnCheckedChangeListener, so switches can register it directly.
 *
 * Group chat screen with a message list, long-press menus, a pinned top message, a side drawer and
 * @-mentions kept as MibeniaMentionSpan in the input. Owner-only actions depend on
 * received_is_owner.
 *
 * Activity whose side drawer maps list positions to other screens. Positions 0 and 1 have no case
 * in the switch; position 0 acts only through its view id.
 *
 * Group chat screen. It loads the message history, polls every 5 s for new messages, pages in
 * older ones and shows a one-time hint to the group owner. It also lays out the side drawer
 * according to orientation and refreshes its badges.
 *
 * Group chat screen for chatroomID. It keeps the messages in feedsList behind adapter and drives
 * sending, deleting, sharing, logout and the upload pickers.
 *
 * Group chat screen. showActions builds the role-dependent actions popover. groupID and
 * subtitleString are what every launched screen and confirmation alert receive.
 *
 * Group chat screen. It also hosts the invite-code and manage-group popovers, and it handles the
 * manage popover's privacy toggle through onCheckedChanged.
 *
 * This screen runs its group requests on AsyncTasks. Each task holds the activity only through a
 * WeakReference and skips its work once the activity is gone.
 *
 * Group chat screen. Each nested task holds the activity only weakly, re-reads it in every
 * callback and returns early once it has been collected. View updates happen in onPostExecute on
 * the main thread.
 */
public class GroupChat extends ActivityManagePermission implements BadgeTaskCompleted, CompoundButton.OnCheckedChangeListener {

    /**
     * Action bar of the screen. The owner hint and the manage-group popover hang under it, so it
     * must be set up before either can open.
     */
    private Toolbar toolbar;
    /**
     * List of chat bubbles backed by feedsList. It scrolls to the end after the first load and
     * while typing, and after a poll only when its last row was fully visible.
     */
    private RecyclerView chatResultsView;
    /**
     * Row with the text field, send and upload buttons. setupBroadcast uses its alpha as a state
     * flag, 1 for shown and 0 for hidden, and swaps it against broadcastLayout.
     */
    private RelativeLayout typeLayout;
    /**
     * Group photo in the header, loaded from avatarLink. After a photo upload that the server
     * reports as saved, it takes the drawable shown in the manage popover.
     */
    private CircleImageView avatar;
    /**
     * Toolbar subtitle. It shows the localized connecting text until a response arrives, and every
     * message response puts subtitleString back.
     */
    private TextView navigationSubtitle;
    /**
     * subtitleString is the group name, Java-unescaped once in onCreate. chatroomID identifies the
     * chat for message, upload and send requests, while group-level requests send groupID instead.
     */
    private String subtitleString,
            chatroomID;
    /**
     * Messages in display order, index 0 the oldest and the last one the newest. Polling compares
     * with the last chat_id, paging compares with the first, and DeleteMessage removes rows by
     * index.
     */
    private List<ResortToOneChatFeedItem> feedsList;
    private ResortToOneChatAdapter adapter;
    /**
     * Progress dialog created by showHUD. hideHUD reads it, so hideHUD may only run after showHUD
     * has made one.
     */
    private MibeniaHUD hud;
	/** The text field in which the local user writes a message. */
    private MibeniaEditText sendTextField;
    /**
     * Spinner shown in place of actionButton during the first load and while leaving or deleting
     * the group.
     */
    private CircularProgressView spinner;
    /**
     * Holds the Picasso Target for the menu avatar in a field. Picasso keeps targets only weakly,
     * so a Target held nowhere else could be collected before the image arrives.
     */
    private Target photoTarget;


    /**
     * Bold typeface loaded from assets in onCreate, before any view is styled with it.
     */
    private Typeface SLEEKB;
	/** Default font-style to update Text. */
    private Typeface SLEEKL;

	/** The drawer layout of the screen. */
    @SuppressWarnings("FieldCanBeLocal")
    private DrawerLayout mDrawerLayout;
	/** The {@link ListView} shown in the side drawer. */
    @SuppressWarnings("FieldCanBeLocal")
    private ListView mDrawerList;
    /**
     * Pull-to-refresh around the chat list. A pull loads the next older page, and it is disabled
     * once a page comes back with nothing usable.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Layout manager of chatResultsView, kept so didFinishLoadingNew can ask whether the newest
     * message is fully on screen before appending.
     */
    private LinearLayoutManager linearLayoutManager;


    private static final int PREFERENCE_MODE_PRIVATE = 0;

    /**
     * Task that posts each poll to the main thread. A TimerTask can be scheduled only once, so
     * startGetNewChatMessages builds a fresh one on every call.
     */
    private TimerTask timerTask;
    /**
     * Non-null only while polling runs. startTimer ignores calls while it is set, and stopTimer
     * cancels and clears it.
     */
    private Timer timer;

	/** The list of users in the resort and the part of it that is displayed. */
    private List<ResortUsersFeedItem> usersFeedsList;
    /**
     * Users shown in the mention list: a filtered copy of usersFeedsList without users already
     * tagged in the field. It starts with one placeholder row until the users arrive.
     */
    private List<ResortUsersFeedItem> usersFeedsListDisplay;
	/** The Adapter which handles the Mention users lists. */
    private ResortUsersAdapter usersAdapter;
	/** A list of matching users shown when a Mention is brought up. */
    private RecyclerView usersResultsView;
    /**
     * sendButton is enabled while the field has text or when setupBroadcast unlocks the input.
     * actionButton opens the role-dependent actions popover.
     */
    private ImageButton sendButton,actionButton;
    /**
     * Progress ring shown in place of sendButton while SendMessage runs.
     */
    private CircularProgressView sendProgress;

    /**
     * Request codes for the upload screens. RESULT_OK for any of the first four triggers an
     * immediate poll, so the uploaded item shows without waiting for the timer.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_RECORD_VIDEO = 2;
    private static final int REQUEST_TAKE_PHOTO_LIBRARY = 3;
    private static final int REQUEST_TAKE_VIDEO_LIBRARY = 4;
    /**
     * Request code for the system file picker. Its result goes through the size check and the send
     * confirmation in onActivityResult.
     */
    private static final int REQUEST_EXTRAS = 5;

    /**
     * Request codes for the manage-group popover: picking a resort, choosing a group photo from
     * the gallery, and taking one with the camera.
     */
    private final int REQUEST_FETCH_RESORT_EDIT = 6;
    private final int REQUEST_FETCH_PHOTO_GALLERY_EDIT = 300;
    private final int REQUEST_FETCH_PHOTO_CAMERA_EDIT = 400;


    /**
     * Manage-group popover, created by manageGroupAction. ManageGroup, UploadPhotosEdit or
     * sendImageFunctionEdit dismiss it once the edit is applied.
     */
    public EasyDialog manage_group_dialog;
    /**
     * Privacy switch of the manage popover. Checked means public and unchecked means private, both
     * when the popover fills it and when tryManageGroup reads it.
     */
    public SwitchCompat privacy_toggle_manage_group;
    public Button create_group_manage_group;
    /**
     * Resort and group-name fields of the manage popover. The resort field is filled again from
     * the UserResorts result.
     */
    public EditText resort_field_manage_group,group_field_manage_group;
    /**
     * Spinner that replaces create_group_manage_group while the edit or the photo upload runs.
     */
    public CircularProgressView spinner_manage_group;


	/** Indicates whether the device is a tablet. */
    public boolean isTablet = false;

    /**
     * Next older page to request. Page 1 is what the first load and every poll fetch, so paging
     * starts at 2 and rises by one after each page is parsed.
     */
    public int currentPage = 2;

    /**
     * groupID identifies the group in group requests. resort_id and resort_name become empty
     * strings when the extras lack them. group_photo_string is the local path of a newly picked
     * photo; null means the edit sends no photo.
     */
    public String groupID,
            resort_id = null,
            resort_name = null,
            group_photo_string = null;

    /**
     * Values from the launching intent: header photo link, invite code and its share text, and the
     * group's privacy. Privacy is compared with "private" to pick popover layouts and the switch
     * state.
     */
    private String avatarLink,
            invite_code,
            share_text,
            privacy;

    /**
     * Set once the first load returns. onResume restarts polling only after that, so at launch
     * polling begins from the load's result and not from onResume.
     */
    private boolean firstInit = false;
    /**
     * Set by onTextChanged when a change removed more characters than it added. afterTextChanged
     * then checks whether a whole mention should be removed.
     */
    private boolean userIsDeleting = false;
    /**
     * Adds the owner-only popup items and sends pin removal through tryGetTopMessage.
     *
     * Together with privacy, these two flags decide which of the five popover layouts showActions
     * inflates.
     *
     * received_is_owner and received_is_primary come from the pin "get" response and are read by
     * verifyTopMessageHint.
     */
    private boolean received_is_owner = false;
    /**
     * Cleared when a non-owner hides the pinned banner.
     *
     * True while pinContainer shows a pin. It is set by a shown "get" pin or a successful "set",
     * and cleared only by a successful "delete".
     */
    private boolean has_top_message = false;
    /**
     * True for a primary group according to the pin reply. It locks the resort field and privacy
     * switch in the manage popover and selects the primary popover layouts.
     */
    private boolean received_is_primary = false;

    /**
     * Broadcast choice in the manage popover, filled with the labels from the application's
     * broadcast JSON object.
     */
    private Spinner spinner_broadcast_manage;
	/** The broadcast Layout which shows moderators for groups. */
    private RelativeLayout broadcastLayout,pinContainer;
    /**
     * Text of the pinned banner. It is always set from createSpannableText, so mentions, links and
     * phone numbers in a pinned message can be tapped.
     */
    private TextView pinMessage;
    /**
     * Current broadcast key. It starts empty so the first key from the server counts as a change
     * and runs setupBroadcast. For non-owners, the key "moderators" locks the input.
     */
    private String broadcast = "";
    /**
     * Photo preview in the manage popover. Picked photos are loaded into it at 200 by 200 with a
     * center crop.
     */
    private CircleImageView group_photo;
    /**
     * Label next to the privacy switch, switched between the private and public texts by
     * onCheckedChanged.
     */
    private TextView privacy_text_view_manage_group;

	/** The Adapter which handles the broadcast resort moderators list. */
    private ModeratorsAdapter moderatorsAdapter;
	/** The list of moderators shown in the broadcast dialog. */
    private List<ModeratorsFeedItem> moderatorsFeedsList = new ArrayList<>();

    private static final String FWL_COLORS = "colors";
    private static final String API_DATA = "API";

    /**
     * Theme color from the "colors" preferences, used for the status bar, the toolbar and the
     * change-photo label.
     */
    private int primary_color;
	/** Indicate secondary color of the current Theme. */
    private int secondary_color;

    /**
     * Tap and long-press callbacks for chat rows. RecyclerTouchListener calls them with the row
     * view and its adapter position.
     */
    public interface ClickListener {
        public void onClick(View view, int position);

        public void onLongClick(View view, int position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat);


        // Colors are read first because the window bars, the toolbar and the tinted icons below
        // all use them.
        createPrimaryColor();
        createSecondaryColor();

        Window window = GroupChat.this.getWindow();
        if (window != null) {
            // The window draws its own bar backgrounds, which lets the status bar take the primary
            // color.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.backgroundColorPrim));
        }

        // Phones are fixed to portrait, except on API 26 where the orientation stays unspecified.
        // Tablets keep rotating and get the drawer layout from setupTabletDrawer.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        SLEEKL = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
        SLEEKB = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");

        // The extras may be absent. In that case every value below keeps its field default, which
        // is null.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            groupID = extras.getString("group_id");
            chatroomID = extras.getString("chatroom_id");
            subtitleString = extras.getString("subtitle");
            avatarLink = extras.getString("avatar_link");
            privacy = extras.getString("privacy");
            invite_code = extras.getString("invite_code");
            share_text = extras.getString("share_text");
            // The two-argument getString returns the default when the key is missing, so these are
            // empty strings rather than null.
            resort_id = extras.getString("resort_id", "");
            resort_name = extras.getString("resort_name", "");
        }

        // The name arrives Java-escaped. tryManageGroup escapes an edited name the same way before
        // sending it.
        subtitleString = StringEscapeUtils.unescapeJava(subtitleString);

        pinContainer = (RelativeLayout) findViewById(R.id.pinContainer);
        pinMessage = (TextView) findViewById(R.id.pinMessage);
        // Non-owners only hide the banner on this device; the pin stays on the server and comes
        // back with the next pin request. Owners ask the server to remove it, and the banner hides
        // only after the reply confirms.
        ImageButton removePinButton = (ImageButton) findViewById(R.id.removePinButton);
        removePinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!received_is_owner) {
                    pinContainer.setVisibility(View.GONE);
                    pinMessage.setText("");
                    has_top_message = false;
                } else {
                    tryGetTopMessage("delete", null, null);
                }
            }
        });

        // Pin text is small and light so the banner stays one compact strip above the chat.
        pinMessage.setTextSize(13);
        pinMessage.setTypeface(SLEEKL);

        spinner = (CircularProgressView) findViewById(R.id.spinner);

        actionButton = (ImageButton) findViewById(R.id.actionButton);
        // The popover layout depends on received_is_owner and received_is_primary. Both stay false
        // until the pin reply arrives, so an early tap gets a non-owner layout.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActions();
            }
        });

        // Navigation Bar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar. Its own title and subtitle views replace the default
        // title, and the up arrow maps to android.R.id.home in onOptionsItemSelected.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Localize.translate returns null when no translation exists, and the string resource is
        // then the fallback. Every label in this class follows this pattern.
        String mainTitle = Localize.translate(this, "MenuViews", "GroupChatView", "title");
        if (mainTitle == null) {
            mainTitle = getString(R.string.group_chat_main_title);
        }

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(SLEEKL);
        toolbarTitle.setText(mainTitle);
        toolbarTitle.setTextSize(16);

        // The subtitle starts with the connecting text and is replaced by the group name when the
        // first response arrives.
        String subtitle = Localize.translate(this, "MenuViews", "GroupChatView", "title_connecting");
        if (subtitle == null) {
            subtitle = getString(R.string.one_to_one_connecting);
        }

        navigationSubtitle = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
        navigationSubtitle.setTypeface(SLEEKB);
        // The subtitle is drawn at 60 percent opacity under the title.
        navigationSubtitle.setAlpha((float) 0.6);
        navigationSubtitle.setTextSize(12);
        navigationSubtitle.setText(subtitle);

        toolbar.setNavigationIcon(R.drawable.gobackicon);
        toolbar.setBackgroundColor(primary_color);

        avatar = (CircleImageView) findViewById(R.id.avatar);
        // Loads the group photo into the header, scaled to fit the view.
        Picasso.get().load(avatarLink).fit().into(avatar);

        TextView userTitle = (TextView) findViewById(R.id.userTitle);
        userTitle.setTypeface(SLEEKL);
        userTitle.setTextSize(20);
        userTitle.setText(subtitleString);

        String placeholder = Localize.translate(this, "MenuViews", "GroupChatView", "sendField");
        if (placeholder == null) {
            placeholder = getString(R.string.one_to_one_placeholder);
        }

        // The send field is a MibeniaEditText, so a paste can be caught through addListener and
        // mention tokens rebuilt.
        sendTextField = (MibeniaEditText) findViewById(R.id.sendTextField);
        sendTextField.setTypeface(SLEEKL);
        sendTextField.setTextSize(15);
        sendTextField.setHint(placeholder);

        sendProgress = (CircularProgressView) findViewById(R.id.sendProgress);
        sendProgress.setColor(secondary_color);

        sendButton = (ImageButton) findViewById(R.id.sendButton);
        // Send starts disabled. afterTextChanged enables it once the field holds text.
        sendButton.setEnabled(false);

        sendTextField.addListener(new MibeniaEditTextListener() {
            @Override
            public void onPaste() {
                // After a paste, each [[id:name]] token becomes a mention span showing @name.
                // Matches are counted first, then the search restarts from the beginning for each
                // replacement, because replacing changes the text and shifts later offsets. For
                // "[[12:anna]] hi [[7:bob]]" the count is 2; the first pass leaves "@anna hi
                // [[7:bob]]" and the second finds the bob token.
                SpannableStringBuilder ssb = new SpannableStringBuilder(sendTextField.getText());
                // The reluctant .*? stops at the first closing pair, so "[[1:a]] x [[2:b]]" gives
                // two tokens, not one that spans both.
                Pattern pattern = Pattern.compile("\\[{2}.*?]{2}");
                Matcher m = pattern.matcher(ssb.toString());
                int count = 0;
                while (m.find()) {
                    count++;
                }
                if (count > 0) {
                    for (int i = 0; i <count; i++) {
                        Matcher m2 = pattern.matcher(ssb.toString());
                        while (m2.find()) {
                            int start = m2.start();
                            int end = m2.end();
                            String result = ssb.toString().subSequence(start, end).toString();
                            // The span covers the whole token, and the token is then replaced by
                            // @name. getUserInfo splits "[[12:anna]]" into the name anna and the
                            // id 12.
                            ssb.setSpan(new MibeniaMentionSpan(getUserInfo("username", result), getUserInfo("user_id", result)), start, end, 0);
                            ssb.replace(start, end, "@" + getUserInfo("username", result));
                            break;
                        }
                    }
                }
                // The rebuilt text replaces the field, one space is added, and the cursor moves to
                // the end so typing continues after the mention.
                sendTextField.setText(ssb);
                sendTextField.append(" ");
                if (sendTextField.getText() != null) {
                    int position = sendTextField.getText().length();
                    sendTextField.setSelection(position);
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A send turns the field's spans back into wire tokens before posting. A null
                // Editable sends nothing.
                Editable mMessage = sendTextField.getText();
                if (mMessage == null) {
                    return;
                }
                // Offline, the typed text stays in the field and only the toast is shown.
                if (!MibeniaUtils.isNetworkAvailable(GroupChat.this)) {
                    showAlert(alertText("content"));
                    return;
                }

                // Each mention span is replaced by a [[id:name]] token, with any @ removed from
                // the span's URL. Each span's position is read after the earlier replacements, so
                // positions stay current as the text grows. A span with id 12 whose URL is @anna
                // becomes [[12:anna]].
                for (MibeniaMentionSpan span : mMessage.getSpans(0, mMessage.length(), MibeniaMentionSpan.class)) {
                    mMessage.replace(
                            mMessage.getSpanStart(span),
                            mMessage.getSpanEnd(span),
                            String.format("[[%s:%s]]", span.getID(),span.getURL().replace("@", ""))
                    );
                }

                // The converted text is sent. Clearing the field then fires the TextWatcher, which
                // greys out and disables the send button.
                trySendMessage(mMessage.toString());
                mMessage.clear();
                sendTextField.getText().clear();
            }
        });

        ImageButton uploadButton = (ImageButton) findViewById(R.id.uploadButton);
        // The upload icon is tinted with the secondary color on a mutated copy, so other users of
        // the same drawable keep their look. Without a drawable the plain resource is used.
        Drawable uploadDrawable = ContextCompat.getDrawable(this, R.drawable.chat_upload_icon);
        if (uploadDrawable != null) {
            uploadDrawable = DrawableCompat.wrap(uploadDrawable).mutate();
            DrawableCompat.setTint(uploadDrawable, secondary_color);
        }
        if (uploadDrawable != null) {
            uploadButton.setImageDrawable(uploadDrawable);
        } else {
            uploadButton.setImageResource(R.drawable.chat_upload_icon);
        }

        // Opens the upload sheet. Its choices come back through chatActionSheetTouched.
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadActionSheet();
            }
        });

        sendTextField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A change that removes more characters than it inserts counts as deleting. A
                // backspace has before 1 and count 0.
                userIsDeleting = before > count;

                // Nothing is suggested once the number of mention spans equals the number of
                // loaded users.
                if (usersFeedsList != null && getTagsArray().size() == usersFeedsList.size()) {
                    return;
                }

                String text = s.toString();
                String mentionString = null;
                String last;
                // Finds the mention query at the end of the text. A trailing @ gives an empty
                // query that lists every untagged user. An @ as second-to-last character gives a
                // one-letter query. Otherwise the last match of @word or @word word at the end is
                // used: "hi @a" gives a, "hi @an" gives an, and "hi @ann lee" gives ann lee.
                if (text.length() > 0) {
                    last = text.substring(text.length() - 1);

                    if (last.equals("@")) {
                        mentionString = "";
                    } else if (text.length() > 1) {
                        String secondLast = text.substring(text.length() - 2, text.length() - 1);

                        if (secondLast.equals("@")) {
                            mentionString = text.substring(text.length() - 1);
                        } else {
                            // Two word groups with an optional single space between them, then
                            // optional whitespace and the end of the text. So the query must reach
                            // the end of what was typed.
                            Pattern pattern = Pattern.compile("@([A-Za-z0-9_-]+[ ]?([A-Za-z0-9_-]+))(\\s)?$");
                            Matcher m = pattern.matcher(text);

                            while (m.find()) {
                                mentionString = m.group(1);
                            }
                        }
                    }

                    // The list is shown when a query exists. showResortUsers may still keep it
                    // hidden when the @ directly follows a non-space character.
                    if (mentionString != null || last.equals("@")) {
                        showResortUsers(true);
                    } else {
                        showResortUsers(false);
                    }

                    // filterUsersArrayBy ignores a null query, so the displayed list keeps its
                    // previous contents when no mention is being typed.
                    filterUsersArrayBy(mentionString);
                } else {
                    showResortUsers(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With text, send gets the tinted enabled icon and the chat jumps to the newest
                // message. An empty field gets the disabled icon and turns send off.
                if (s.length() > 0) {
                    Drawable sendDrawable = ContextCompat.getDrawable(GroupChat.this, R.drawable.new_chat_send_enabled);
                    if (sendDrawable != null) {
                        sendDrawable = DrawableCompat.wrap(sendDrawable).mutate();
                        DrawableCompat.setTint(sendDrawable, secondary_color);
                    }
                    if (sendDrawable != null) {
                        sendButton.setImageDrawable(sendDrawable);
                    } else {
                        sendButton.setImageResource(R.drawable.new_chat_send_enabled);
                    }

                    sendButton.setEnabled(true);
                    // Scrolling on every edit keeps the newest messages visible above the keyboard
                    // while typing.
                    chatResultsView.smoothScrollToPosition(adapter.getItemCount());
                } else {
                    sendButton.setImageResource(R.drawable.new_chat_send_disabled);
                    sendButton.setEnabled(false);
                }

                // Only the last mention span is checked. When the cursor sits one character past
                // its end, the whole @name is removed at once. After choosing anna the field holds
                // "@anna" plus two spaces with the span on 0..5. Deleting one space leaves the
                // cursor at 6, which equals 5 + 1, so @anna is cleared and the suggestions are
                // rebuilt without tagged users.
                if (userIsDeleting) {
                    MibeniaMentionSpan[] spans = s.getSpans(0, s.length(), MibeniaMentionSpan.class);
                    int position = 0;
                    for (MibeniaMentionSpan span : spans) {
                        position += 1;

                        // Only the last mention is removed when deleting right after it
                        if (position == spans.length) {
                            int mentionStart = s.getSpanStart(span);
                            int mentionEnd = s.getSpanEnd(span);

                            if (sendTextField.getSelectionEnd() == mentionEnd + 1) {
                                s.removeSpan(span);
                                // Replacing inside afterTextChanged changes the Editable again, so
                                // the TextWatcher runs once more for this edit.
                                s.replace(mentionStart, mentionEnd, "");

                                showResortUsers(false);
                                // The display list is rebuilt from all loaded users minus those
                                // still tagged, so the removed user can be chosen again.
                                usersFeedsListDisplay.clear();

                                if (usersFeedsList != null) {
                                    for (ResortUsersFeedItem user : usersFeedsList) {
                                        if (!getTagsArray().contains(user.getUser_id())) {
                                            usersFeedsListDisplay.add(user);
                                        }
                                    }
                                }

                                usersAdapter.notifyDataSetChanged();
                                resizeUsersRecyclerView();
                            }
                        }
                    }
                }
            }
        });

        // Users mention list
        usersResultsView = (RecyclerView) findViewById(R.id.usersResultsView);
        // Mention list setup. A placeholder row with id 0 is shown until
        // didFinishLoadingResortUsers replaces it.
        LinearLayoutManager userLinearLayoutManager = new LinearLayoutManager(this);
        usersResultsView.setLayoutManager(userLinearLayoutManager);
        usersFeedsListDisplay = new ArrayList<ResortUsersFeedItem>();
        ResortUsersFeedItem firstUserItem = new ResortUsersFeedItem();
        firstUserItem.setUser_photo(null);
        firstUserItem.setUser_name("Please wait...");
        firstUserItem.setUser_first_name("Please");
        firstUserItem.setUser_last_name("wait...");
        firstUserItem.setUser_id("0");
        usersFeedsListDisplay.add(firstUserItem);
        usersAdapter = new ResortUsersAdapter(this, usersFeedsListDisplay);
        usersResultsView.setAdapter(usersAdapter);
        usersAdapter.setOnItemClickListener(new ResortUsersOnItemClickListener() {
            @Override
            public void onItemClick(ResortUsersFeedItem item, View v) {
                // Choosing a user replaces the current query with @name and a mention span. An
                // empty or null field does nothing.
                if (sendTextField.getText() == null) return;

                if (sendTextField.getText().toString().length() == 0) return;

                showResortUsers(false);
                String text = sendTextField.getText().toString();
                String mentionString = null;
                int start = 0;
                int end = 0;
                // The range to replace is either a lone trailing @, or the last match of @
                // followed by letters, digits, spaces, _ or -. That match can run to the end of
                // the text. For "hi @an" the range is 3..6, and it becomes "hi @anna" with the
                // span on 3..8.
                if (text.length() > 0) {
                    String last = text.substring(text.length() - 1);
                    if (last.equals("@")) {
                        start = text.length() - 1;
                        end = text.length();
                        mentionString = last;
                    } else {
                        // Unlike the typing pattern, spaces are allowed throughout, so the match
                        // takes everything after the last @ that uses these characters.
                        Pattern pattern = Pattern.compile("@([A-Za-z0-9_ -]+)");
                        Matcher m = pattern.matcher(text);

                        while (m.find()) {
                            start = m.start();
                            end = m.end();
                            mentionString = m.group(1);
                        }
                    }
                }

                if (mentionString != null) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder(sendTextField.getText());
                    ssb.replace(start, end, "@" + item.getUser_name());
                    // The span covers the @ plus the user name, so its end is start + name length
                    // + 1.
                    ssb.setSpan(new MibeniaMentionSpan(item.getUser_name(), item.getUser_id()), start, start + item.getUser_name().length() + 1, 0);
                    sendTextField.setText(ssb);
                    // Two spaces follow the mention. Deleting one leaves the cursor one past the
                    // span, which is the case afterTextChanged treats as removing the whole
                    // mention.
                    sendTextField.append("  ");

                    int position = sendTextField.getText().length();
                    sendTextField.setSelection(position);
                }

                // The suggestion list is rebuilt from all loaded users minus those now tagged.
                usersFeedsListDisplay.clear();

                if (usersFeedsList != null) {
                    for (ResortUsersFeedItem user : usersFeedsList) {
                        if (!getTagsArray().contains(user.getUser_id())) {
                            usersFeedsListDisplay.add(user);
                        }
                    }
                }

                usersAdapter.notifyDataSetChanged();
                resizeUsersRecyclerView();
            }
        });

        // Chat message list
        chatResultsView = (RecyclerView) findViewById(R.id.chatResultsView);
        linearLayoutManager = new LinearLayoutManager(this);
        chatResultsView.setLayoutManager(linearLayoutManager);
        feedsList = new ArrayList<>();
        adapter = new ResortToOneChatAdapter(this, feedsList);
        chatResultsView.setAdapter(adapter);
        // Taps and long presses on chat rows arrive through RecyclerTouchListener with the row's
        // adapter position.
        chatResultsView.addOnItemTouchListener(new RecyclerTouchListener(this, chatResultsView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                if (feedsList == null || feedsList.size() < 1) {
                    return;
                }

                // The position indexes feedsList directly, since the adapter shows that list in
                // the same order.
                final ResortToOneChatFeedItem item = feedsList.get(position);

                // For received text messages, the sender's photo and name in the tapped row get
                // listeners that open that user's bio through goToUserBio.
                if (item.getDirection().equals("left") && item.getType().equals("text")) {
                    CircleImageView userPhoto = (CircleImageView) view.findViewById(R.id.userPhoto);
                    TextView userTitle = (TextView) view.findViewById(R.id.userTitle);
                    userPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            goToUserBio(item);
                        }
                    });
                    userTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            goToUserBio(item);
                        }
                    });
                }

                // Media rows open by type. An image opens the in-app preview; a video or file
                // opens whatever app handles its URL, which is the message text. Other types do
                // nothing here.
                switch (item.getType()) {
                    case "image":
                        // The preview gets the sender's name and photo for its header and the
                        // image URL from the message field.
                        Intent mediaIntent = new Intent(GroupChat.this, SingleImagePreview.class);
                        mediaIntent.putExtra("user_name", item.getUserName());
                        mediaIntent.putExtra("user_photo", item.getUserPhoto());
                        mediaIntent.putExtra("image", item.getMessage());
                        startActivity(mediaIntent);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        break;
                    case "video":
                        Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                        // Videos are offered to the system as mp4 by URL, so a player app can
                        // stream them.
                        videoIntent.setDataAndType(Uri.parse(item.getMessage()), "video/mp4");
                        startActivity(videoIntent);
                        break;
                    case "file":
                        Intent fileNewIntent = new Intent(Intent.ACTION_VIEW);
                        fileNewIntent.setDataAndType(Uri.parse(item.getMessage()), "*/*");
                        startActivity(fileNewIntent);
                        break;
                }
            }

            @Override
            public void onLongClick(View view, final int position) {
                if (feedsList == null || feedsList.size() < 1) {
                    return;
                }

                // The long-press menu depends on direction and type. Owner items are added last,
                // so indexes stay fixed: for text, 0 copies, 1 deletes and 2 pins; for media, 0
                // shares and 1 deletes. A non-owner's menu on someone else's message simply lacks
                // the higher indexes.
                final ResortToOneChatFeedItem item = feedsList.get(position);
                List<String> popupCells = new ArrayList<String>();

                // "left" marks messages from others. The else branch handles the local user's own
                // messages, which always offer Delete.
                if (item.getDirection().equals("left")) {
                    if (item.getType().equals("text")) {
                        String copyText = "Copy";

                        popupCells.add(copyText);

                        if (received_is_owner) {
                            String deleteText = "Delete";
                            String deleteTerm = Localize.translate(GroupChat.this, "MenuViews", "GroupChatView", "deleteMenuItem");
                            if (deleteTerm != null) {
                                deleteText = deleteTerm;
                            }

                            String pinText  = "Pin to top";
                            String pinTerm = Localize.translate(GroupChat.this, "MenuViews", "GroupChatView", "pinMenuItem");
                            if (pinTerm != null) {
                                pinText = pinTerm;
                            }

                            popupCells.add(deleteText);
                            popupCells.add(pinText);
                        }

                        new PopupList(GroupChat.this).bind(view, popupCells, new PopupList.PopupListListener() {
                            @Override
                            public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                                return true;
                            }

                            @Override
                            public void onPopupListClick(View contextView, int contextPosition, int index) {
                                if (index == 0) {
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    if (clipboard != null) {
                                        // The text is unescaped first, so the clipboard gets the
                                        // readable message rather than its escaped wire form.
                                        ClipData clip = ClipData.newPlainText("chat label", MibeniaUtils.unescapeMessage(item.getMessage()));
                                        clipboard.setPrimaryClip(clip);

                                        String copyAlert = "Text copied to clipboard!";
                                        String alertTerm = Localize.translate(GroupChat.this, "MenuViews", "GroupChatView", "pasteboard_true");
                                        if (alertTerm != null) {
                                            copyAlert = alertTerm;
                                        }

                                        Toast toast = Toast.makeText(getApplicationContext(), copyAlert, Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                        toast.show();
                                    }
                                } else if (index == 1) {
                                    tryDeleteMessage(position, item.getChatID());
                                } else {
                                    // Pinning passes the chat id and the message text. The banner
                                    // shows the text only after the server confirms.
                                    tryGetTopMessage("set", item.getChatID(), item.getMessage());
                                }
                            }
                        });

                    } else {
                        String shareText = "Share";
                        String shareTerm = Localize.translate(GroupChat.this, "MenuViews", "GroupChatView", "shareMenuItem");
                        if (shareTerm != null) {
                            shareText = shareTerm;
                        }

                        popupCells.add(shareText);

                        if (received_is_owner) {
                            String deleteText = "Delete";
                            String deleteTerm = Localize.translate(GroupChat.this, "MenuViews", "GroupChatView", "deleteMenuItem");
                            if (deleteTerm != null) {
                                deleteText = deleteTerm;
                            }

                            popupCells.add(deleteText);
                        }

                        new PopupList(GroupChat.this).bind(view, popupCells, new PopupList.PopupListListener() {
                            @Override
                            public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                                return true;
                            }

                            @Override
                            public void onPopupListClick(View contextView, int contextPosition, int index) {
                                if (index == 0) {
                                    // Sharing first downloads the file to external storage, so
                                    // storage permissions are requested when missing. A refusal
                                    // shows the alert title and refreshes the list.
                                    if (!isPermissionsGranted(GroupChat.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                                        askCompactPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResult() {
                                            @Override
                                            public void permissionGranted() {
                                                tryDownloadFileToShare(position, item.getMessage());
                                            }

                                            @Override
                                            public void permissionDenied() {
                                                Toast toast = Toast.makeText(GroupChat.this, alertText("title"), Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                                toast.show();
                                                adapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void permissionForeverDenied() {
                                                Toast toast = Toast.makeText(GroupChat.this, alertText("title"), Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                                toast.show();
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    } else {
                                        tryDownloadFileToShare(position, item.getMessage());
                                    }
                                } else {
                                    tryDeleteMessage(position, item.getChatID());
                                }

                            }
                        });
                    }
                } else {
                    // Own messages: text offers Copy and Delete with Pin for owners, and media
                    // offers Share and Delete.
                    if (item.getType().equals("text")) {
                        String deleteText = "Delete";
                        String deleteTerm = Localize.translate(GroupChat.this, "MenuViews", "GroupChatView", "deleteMenuItem");
                        if (deleteTerm != null) {
                            deleteText = deleteTerm;
                        }

                        popupCells.add("Copy");
                        popupCells.add(deleteText);

                        if (received_is_owner) {
                            String pinText  = "Pin to top";
                            String pinTerm = Localize.translate(GroupChat.this, "MenuViews", "GroupChatView", "pinMenuItem");
                            if (pinTerm != null) {
                                pinText = pinTerm;
                            }

                            popupCells.add(pinText);
                        }

                        new PopupList(GroupChat.this).bind(view, popupCells, new PopupList.PopupListListener() {
                            @Override
                            public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                                return true;
                            }

                            @Override
                            public void onPopupListClick(View contextView, int contextPosition, int index) {
                                if (index == 0) {
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    if (clipboard != null) {
                                        ClipData clip = ClipData.newPlainText("chat label", MibeniaUtils.unescapeMessage(item.getMessage()));
                                        clipboard.setPrimaryClip(clip);

                                        String copyAlert = "Text copied to clipboard!";
                                        String alertTerm = Localize.translate(GroupChat.this, "MenuViews", "GroupChatView", "pasteboard_true");
                                        if (alertTerm != null) {
                                            copyAlert = alertTerm;
                                        }

                                        Toast toast = Toast.makeText(getApplicationContext(), copyAlert, Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                        toast.show();
                                    }
                                } else if (index == 1) {
                                    tryDeleteMessage(position, item.getChatID());
                                } else {
                                    tryGetTopMessage("set", item.getChatID(), item.getMessage());
                                }
                            }
                        });
                    } else {
                        String shareText = "Share";
                        String shareTerm = Localize.translate(GroupChat.this, "MenuViews", "GroupChatView", "shareMenuItem");
                        if (shareTerm != null) {
                            shareText = shareTerm;
                        }

                        String deleteText = "Delete";
                        String deleteTerm = Localize.translate(GroupChat.this, "MenuViews", "GroupChatView", "deleteMenuItem");
                        if (deleteTerm != null) {
                            deleteText = deleteTerm;
                        }

                        popupCells.add(shareText);
                        popupCells.add(deleteText);

                        new PopupList(GroupChat.this).bind(view, popupCells, new PopupList.PopupListListener() {
                            @Override
                            public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                                return true;
                            }

                            @Override
                            public void onPopupListClick(View contextView, int contextPosition, int index) {
                                if (index == 0) {
                                    if (!isPermissionsGranted(GroupChat.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                                        askCompactPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResult() {
                                            @Override
                                            public void permissionGranted() {
                                                tryDownloadFileToShare(position, item.getMessage());
                                            }

                                            @Override
                                            public void permissionDenied() {
                                                Toast toast = Toast.makeText(GroupChat.this, alertText("title"), Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                                toast.show();
                                                adapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void permissionForeverDenied() {
                                                Toast toast = Toast.makeText(GroupChat.this, alertText("title"), Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                                toast.show();
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    } else {
                                        tryDownloadFileToShare(position, item.getMessage());
                                    }
                                } else {
                                    tryDeleteMessage(position, item.getChatID());
                                }
                            }
                        });
                    }
                }
            }
        }));

        // Pulling down loads the next older page through tryGetMoreMessages.
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                tryGetMoreMessages();
            }
        });

        // initBroadcast looks up typeLayout and broadcastLayout, which must happen before any
        // response can call setupBroadcast.
        initBroadcast();
        // Start getting messages
        tryGetChatMessages();

        // Sliding Navigation Drawer
        mDrawerList = (ListView) findViewById(R.id.navList);
        // The DrawerLayout is the activity's root, found by its layout id.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.resort_to_one_chat);
        // Shadow drawn at the start edge when the drawer slides over the content.
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        mDrawerLayout.requestDisallowInterceptTouchEvent(false);

        // The drawer list must be filled before setupTabletDrawer sizes it. The mention users load
        // last.
        addDrawerItems();
        setupTabletDrawer();
        tryGetResortUsers();
    }

	/**
	 * Prepares the bar shown to non-owners when only moderators may post: two labels and a button
	 * that opens the moderators sheet.
	 */
	private void initBroadcast(){
		typeLayout = (RelativeLayout) findViewById(R.id.typeLayout);
		broadcastLayout = (RelativeLayout) findViewById(R.id.broadcastLayout);
		TextView label_1 =  findViewById(R.id.broadcast_moderators_label_1);
		TextView moderators_button = findViewById(R.id.broadcast_moderators_button);
		TextView label_2 =  findViewById(R.id.broadcast_moderators_label_2);

		label_1.setTypeface(SLEEKL);
		label_2.setTypeface(SLEEKL);
		moderators_button.setTypeface(SLEEKL);

		String label_string = Localize.translate(this, "MenuViews", "GroupChatView", "broadcast_label_1");
		label_1.setText(label_string == null ? getString(R.string.broadcast_label_1) : label_string);

		String label_string2 = Localize.translate(this, "MenuViews", "GroupChatView", "broadcast_label_2");
		label_2.setText(label_string2 == null ? getString(R.string.broadcast_label_2) : label_string2);

		String button_string = Localize.translate(this, "MenuViews", "GroupChatView", "broadcast_button");
		moderators_button.setText(button_string == null ? getString(R.string.broadcast_button) : button_string);

		// The button uses the secondary color. setupBroadcast makes it clickable only while the
		// bar is shown.
		moderators_button.setTextColor(secondary_color);
		moderators_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showModeratorsDialog();
			}
		});

	}

	/**
	 * Shows the moderators in a bottom sheet. The fetch starts every time the sheet is shown, and
	 * dismissing clears the list and the adapter, so reopening fetches again without duplicates.
	 */
	private void showModeratorsDialog(){
		View sheetView = getLayoutInflater().inflate(R.layout.moderators_bottom_dialog, null);
		final BottomSheetDialog moderators_dialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
		moderators_dialog.setContentView(sheetView);

		// On show the sheet is fully expanded and GetModerators runs. ParseModeratorsArray later
		// fills moderatorsFeedsList and notifies moderatorsAdapter.
		moderators_dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				BottomSheetDialog d = (BottomSheetDialog)dialogInterface;

				View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
				if (bottomSheet != null){
					BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
					behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
				}

				new GetModerators(GroupChat.this, moderators_dialog).execute();
			}
		});
		moderators_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The list and the adapter are both cleared on dismiss, so the next open starts
				// empty.
				moderatorsFeedsList.clear();
				moderatorsAdapter.clearData();
				moderatorsAdapter.notifyDataSetChanged();
			}
		});

		Window window = moderators_dialog.getWindow();
		if (window != null){
			// The sheet's own navigation bar is white to match its background.
			window.setNavigationBarColor(ContextCompat.getColor(GroupChat.this, R.color.color_white));
		}

		moderators_dialog.setCancelable(true);

		// Without the recycler the sheet is never shown.
		RecyclerView moderatorsRecycler = moderators_dialog.findViewById(R.id.moderators_recycler);
		if (moderatorsRecycler == null){
			return;
		}

		RecyclerView.LayoutManager sLayoutManager = new LinearLayoutManager(GroupChat.this);
		moderatorsRecycler.setLayoutManager(sLayoutManager);

		// The adapter is created before show(), so it exists by the time the fetch completes and
		// appends rows.
		moderatorsAdapter = new ModeratorsAdapter(GroupChat.this, moderatorsFeedsList);
		moderatorsRecycler.setAdapter(moderatorsAdapter);
		moderatorsAdapter.setOnItemClickListener(new ModeratorsOnItemClickListener() {
			@Override
			public void onItemClick(ModeratorsFeedItem item, View v) {
				SharedPreferences sharedPreferences = getSharedPreferences("mainDelegate", MODE_PRIVATE);

				final String user_id = sharedPreferences.getString("user_id", null);

				// Tapping your own entry does nothing. Anyone else opens a one-to-one chat with
				// that moderator and closes the sheet.
				if (item.getUser_id().equals(user_id)){
					return;
				}

				// Perform action on click
				Intent intent = new Intent(GroupChat.this, UserToOneChat.class);
				intent.putExtra("user_id", item.getUser_id());
				intent.putExtra("subtitle", item.getUser_name());
				intent.putExtra("avatar_link", item.getUser_photo());

				startActivity(intent);
				overridePendingTransition(R.anim.slide_in, R.anim.nothing);

				moderators_dialog.dismiss();
			}
		});


		moderators_dialog.show();
	}

	/**
	 * Hands a non-empty array to ParseModeratorsArray. A null or empty array leaves the sheet
	 * empty.
	 */
	private void didGetModerators(JSONArray result){
		if (result != null){
			if (result.length() > 0){
				new ParseModeratorsArray(GroupChat.this).execute(result);
			}
		}
	}

	/**
	 * Reads one part of a mention token. All brackets are removed and the rest is split on colons:
	 * "username" returns the second part, any other variable the first. "[[12:anna]]" gives anna
	 * for username and 12 for user_id; "[[12]]" gives null for username; "[[12:a:b]]" gives a,
	 * since later parts are dropped. A null map or variable gives null.
	 */
	private String getUserInfo(String variable, String map){
		String value = null;
		if (map != null && variable != null) {
			String bracketRemoved = map.replace("[", "").replace("]", "");
			String[] positionals = bracketRemoved.split(":");
			String second;

			if (positionals.length >= 1){
				value = positionals[0];
				second = positionals.length > 1 ? positionals[1] : null;
			} else {
				second = null;
			}

			// The user name is the second part of the entry
			if (variable.equals("username")){
				value = second;
			}
		}
		return value;
	}

	/**
	 * Collects the IDs of the {@link MibeniaMentionSpan}s in the message field.
	 */
	private ArrayList<String> getTagsArray() {
		// Ids come in span order and may repeat if a user is tagged twice. Spans without an id are
		// skipped. Callers use it to hide tagged users and to check whether everyone is tagged.
		ArrayList<String> stringArrayList = new ArrayList<>();
		Editable editable = sendTextField.getText();
		if (editable != null){
			if (editable.length() > 0){
				MibeniaMentionSpan[] mentions = editable.getSpans(0, editable.length(), MibeniaMentionSpan.class);
				for (MibeniaMentionSpan obj: mentions){
					String tag = obj.getID();
					if (tag != null){
						stringArrayList.add(tag);
					}
				}
			}
		}
		return stringArrayList;
	}

	/**
	 * Rebuilds the display list for a query. A null query, a single space, or users not loaded yet
	 * change nothing. An empty query lists every untagged user; otherwise a literal,
	 * case-insensitive substring match on the user name is used, so "an" keeps Anna and Dan, and
	 * characters such as . or * match only themselves.
	 */
	private void filterUsersArrayBy(String nameStr) {
		if (nameStr != null && !nameStr.equals(" ") && usersFeedsList != null){
			// Show all users if the query is empty
			if (nameStr.length() == 0){
				usersFeedsListDisplay.clear();
				for (ResortUsersFeedItem obj: usersFeedsList) {
					// Don't show the person who is already tagged.
					if (!getTagsArray().contains(obj.getUser_id())) {
						usersFeedsListDisplay.add(obj);
					}
				}
			}
			// filter
			else{
				usersFeedsListDisplay.clear();
				for (ResortUsersFeedItem obj : usersFeedsList) {
					String mUserName = obj.getUser_name();
					String mUserId = obj.getUser_id();
					String RegularExpression = nameStr.toLowerCase();
					if (Pattern.compile(RegularExpression, Pattern.CASE_INSENSITIVE | Pattern.LITERAL)
							.matcher(mUserName.toLowerCase()).find()) {

						// Don't show the person who is already tagged.
						if (!getTagsArray().contains(mUserId)) {
							usersFeedsListDisplay.add(obj);
						}
					}
				}
			}

			// An empty result hides the list instead of showing an empty box.
			if (usersFeedsListDisplay.size() < 1) {
				showResortUsers(false);
			}
			usersAdapter.notifyDataSetChanged();
			resizeUsersRecyclerView();
		}
	}

	/**
	 * Caps the mention list at a third of the screen height. The estimate counts one row fewer
	 * than shown, each 36 dp through MibeniaUtils.DP_PX. If 36 dp is 108 px, 11 users give 10 ×
	 * 108 = 1080 px; on a 2400 px tall screen the cap is 800, so the height is 800. Three users
	 * give 216 px, which is under the cap, so the list wraps its content.
	 */
	private void resizeUsersRecyclerView() {
		if (usersFeedsListDisplay != null) {
			if (usersFeedsListDisplay.size() > 0) {
				int x = usersFeedsListDisplay.size() - 1;
				int defaultHeight = x * (int) MibeniaUtils.DP_PX(36, this);

				// Get dimensions of resolution
				DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
				int screenHeight = displayMetrics.heightPixels;
				RelativeLayout.LayoutParams listViewParams = (RelativeLayout.LayoutParams) usersResultsView.getLayoutParams();
				// If the list is taller than a third of the screen

				if (defaultHeight > (screenHeight / 3)) {
					listViewParams.height = (screenHeight / 3);
					usersResultsView.setLayoutParams(listViewParams);
				} else {
					listViewParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					usersResultsView.setLayoutParams(listViewParams);
				}
			}
		}
		// Clearing the recycled views and setting a fresh layout manager makes the list lay out
		// its rows again at the new size.
		usersResultsView.getRecycledViewPool().clear();
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
		usersResultsView.setLayoutManager(layoutManager);
	}

	/**
	 * Opens a sender's bio, except for the local user's own messages. The name is split on spaces
	 * and only two words pass on: "Anna Maria Lee" sends Anna and Maria, and "Anna" sends an empty
	 * last name.
	 */
	private void goToUserBio(ResortToOneChatFeedItem item){
		SharedPreferences pref = getSharedPreferences("mainDelegate", MODE_PRIVATE);
		final String user_id = pref.getString("user_id", null);

		if (item.getUserID().equals(user_id)){
			return;
		}

		final String sUserId = item.getUserID();
		final String[] nameParts = item.getUserName().split(" ");
		final String sFirstName = nameParts[0];
		final String sLastName = nameParts.length > 1 ? nameParts[1] : "";

		Intent i = new Intent(GroupChat.this, UserBioTabBar.class);
		i.putExtra("user_id", sUserId);
		i.putExtra("user_first_name", sFirstName);
		i.putExtra("user_last_name", sLastName);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in, R.anim.nothing);
	}

	/**
	 * On tablets, landscape pins the drawer: it takes 30 percent of the width, the content shifts
	 * by the same margin, the scrim is transparent, and the drawer is opened. Portrait turns it
	 * into an overlay 30 percent of the height wide, with no margin, a scrim, and the drawer
	 * closed. A 2560 px wide landscape screen gives a 768 px drawer.
	 */
	private void setupTabletDrawer(){
		if (!isTablet){
			return;
		}

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Reference Master Layout
		RelativeLayout masterLayout = (RelativeLayout) findViewById(R.id.masterLayout);

		// Orientation is LANDSCAPE
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			// Set the width of the side navigation
			int drawerWidth = (displayMetrics.widthPixels * 30) / 100;

			// Set width of drawer
			DrawerLayout.LayoutParams drawerParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
			drawerParams.width = drawerWidth;
			mDrawerList.setLayoutParams(drawerParams);

			// Set start margin for master layout
			DrawerLayout.LayoutParams masterLayoutParams = (DrawerLayout.LayoutParams) masterLayout.getLayoutParams();
			masterLayoutParams.setMarginStart(drawerWidth);
			masterLayout.setLayoutParams(masterLayoutParams);

			// Get rid of scrim
			mDrawerLayout.setScrimColor(Color.TRANSPARENT);
			// Drawer controls
			// Open the drawer here
			if (!mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
				mDrawerLayout.openDrawer(GravityCompat.START);
			}
		}
		// Orientation is PORTRAIT
		else {
			// Set the width of the side navigation from the screen height
			int drawerWidth = (displayMetrics.heightPixels * 30) / 100;

			// Set width of drawer
			DrawerLayout.LayoutParams drawerParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
			drawerParams.width = drawerWidth;
			mDrawerList.setLayoutParams(drawerParams);

			// Set start margin for master layout
			DrawerLayout.LayoutParams masterLayoutParams = (DrawerLayout.LayoutParams) masterLayout.getLayoutParams();
			masterLayoutParams.setMarginStart(0);
			masterLayout.setLayoutParams(masterLayoutParams);

			// Set scrim
			mDrawerLayout.setScrimColor(0x99000000);
			// Drawer controls
			// Close the drawer here
			if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
				mDrawerLayout.closeDrawer(GravityCompat.START);
			}
		}
	}


	// Sets up the navigation drawer: the adapter sizes the first row to the action bar height on
	// tablets, and a click closes the drawer and then opens the chosen screen.
	private void addDrawerItems() {
		// has_holiday is read once here, so case 4 uses the value from when the drawer was built.
		SharedPreferences preferences = getSharedPreferences("mainDelegate", MODE_PRIVATE);
		boolean hasHoliday = preferences.getBoolean("has_holiday",false);

		// On tablets the first row is sized to the action bar height so it lines up with the
		// toolbar.
		final DrawerMenuAdapter adapter = new DrawerMenuAdapter(this, MibeniaUtils.menuButtonTitles(GroupChat.this), MibeniaUtils.menuImagesID(), MibeniaUtils.notificationsArray()){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				if(GroupChat.this.isTablet && position == 0){
					view.requestLayout();
					ViewGroup.LayoutParams params = view.getLayoutParams();
					params.height = GroupChat.this.getActionBarHeight();
					view.setLayoutParams(params);
				}
				return view;
			}
		};
		mDrawerList.setAdapter(adapter);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The row's view id, not its position, decides the close and account actions.
				// These checks run apart from the switch below, so a click is handled by every
				// block that matches.
				long id = view.getId();
				if(id == R.id.menuBackButton){
					if (mDrawerLayout.isDrawerVisible(Gravity.START))
						mDrawerLayout.closeDrawer(Gravity.START);
					else
						mDrawerLayout.openDrawer(Gravity.START);
				}

				// My Account opens only when the avatar in the first row is clicked.
				if(i == 0 && id == R.id.menuAvatar){
					mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
						@Override
						public void onDrawerClosed(View drawerView) {
							super.onDrawerClosed(drawerView);
							mDrawerLayout.removeDrawerListener(this);
							Intent intent = new Intent(GroupChat.this, MyAccount.class);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in, R.anim.nothing);
						}
					});

					if (mDrawerLayout.isDrawerVisible(Gravity.START))
						mDrawerLayout.closeDrawer(Gravity.START);
					else
						mDrawerLayout.openDrawer(Gravity.START);
				}

				// Most cases follow one pattern: a one-shot listener that removes itself when the
				// drawer closes and then navigates, followed by a drawer toggle. Navigation waits
				// for the close animation; if the drawer was not visible, the toggle opens it and
				// the listener waits for a later close. Cases that call finish() first replace
				// this chat, and the others open on top of it.
				switch (i) {
					// Opens the vendor link from preferences in the in-app browser, with an
					// upper-case title and the user's first and last name as subtitle.
					case 2:
						// vendor provided url
						mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
							@Override
							public void onDrawerClosed(View drawerView) {
								super.onDrawerClosed(drawerView);
								mDrawerLayout.removeDrawerListener(this);

								String title = Localize.translate(GroupChat.this, "Menu", "HOOHMenu2", "menu_manage_business");

								// The English fallback is used when no translation exists. The
								// browser receives it in upper case.
								if (title == null) title = "MANAGE YOUR BUSINESS";

								Intent intent = new Intent(GroupChat.this, BrowserView.class);
								SharedPreferences preferences = getSharedPreferences("mainDelegate",MODE_PRIVATE);
								intent.putExtra("url", preferences.getString("vendor_link", null));
								intent.putExtra("title", title.toUpperCase());

								String username = preferences.getString("first_name", null) + " " + preferences.getString("last_name", null);
								intent.putExtra("subtitle", username);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in, R.anim.nothing);
							}
						});

						if (mDrawerLayout.isDrawerVisible(Gravity.START))
							mDrawerLayout.closeDrawer(Gravity.START);
						else
							mDrawerLayout.openDrawer(Gravity.START);
						break;
					// Closes this chat and goes to the home screen.
					case 3:
						// destination activity
						mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
							@Override
							public void onDrawerClosed(View drawerView) {
								super.onDrawerClosed(drawerView);
								mDrawerLayout.removeDrawerListener(this);
								// finish() runs before startActivity, so this chat leaves the back
								// stack and Back from the new screen does not return here.
								finish();
								Intent intent = new Intent(GroupChat.this, HomeView.class);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in, R.anim.nothing);
							}
						});

						if (mDrawerLayout.isDrawerVisible(Gravity.START))
							mDrawerLayout.closeDrawer(Gravity.START);
						else
							mDrawerLayout.openDrawer(Gravity.START);
						break;
					case 4:
						// Users with a holiday go to MyHolidays, which replaces this chat. Others
						// open CheckInView on top of it.
						if (hasHoliday) {
							// destination activity
							mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
								@Override
								public void onDrawerClosed(View drawerView) {
									super.onDrawerClosed(drawerView);
									mDrawerLayout.removeDrawerListener(this);
									finish();
									Intent intent = new Intent(GroupChat.this, MyHolidays.class);
									startActivity(intent);
									overridePendingTransition(R.anim.slide_in, R.anim.nothing);
								}
							});

							if (mDrawerLayout.isDrawerVisible(Gravity.START))
								mDrawerLayout.closeDrawer(Gravity.START);
							else
								mDrawerLayout.openDrawer(Gravity.START);
						} else {

							mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
								@Override
								public void onDrawerClosed(View drawerView) {
									super.onDrawerClosed(drawerView);
									mDrawerLayout.removeDrawerListener(this);

									Intent intent = new Intent(GroupChat.this, CheckInView.class);
									startActivity(intent);
									overridePendingTransition(R.anim.slide_in, R.anim.nothing);
								}
							});

							if (mDrawerLayout.isDrawerVisible(Gravity.START))
								mDrawerLayout.closeDrawer(Gravity.START);
							else
								mDrawerLayout.openDrawer(Gravity.START);
						}
						break;
					// Opens the bookings link from preferences in the browser, titled from the
					// translation or My Bookings.
					case 5:
						mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
							@Override
							public void onDrawerClosed(View drawerView) {
								super.onDrawerClosed(drawerView);
								mDrawerLayout.removeDrawerListener(this);

								String title = Localize.translate(GroupChat.this, "Menu", "HOOHMenu2", "menu_cell_my_bookings");

								if (title == null) title = "My Bookings";

								Intent intent = new Intent(GroupChat.this, BrowserView.class);
								SharedPreferences preferences = getSharedPreferences("mainDelegate",MODE_PRIVATE);
								intent.putExtra("url", preferences.getString("bookings_url", null));
								intent.putExtra("title", title.toUpperCase());
								String username = preferences.getString("first_name", null) + " " + preferences.getString("last_name", null);
								intent.putExtra("subtitle", username);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in, R.anim.nothing);
							}
						});

						if (mDrawerLayout.isDrawerVisible(Gravity.START))
							mDrawerLayout.closeDrawer(Gravity.START);
						else
							mDrawerLayout.openDrawer(Gravity.START);
						break;
					case 6:
						// destination activity
						mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
							@Override
							public void onDrawerClosed(View drawerView) {
								super.onDrawerClosed(drawerView);
								mDrawerLayout.removeDrawerListener(this);
								finish();
								Intent intent = new Intent(GroupChat.this, MyPhotosTabBar.class);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in, R.anim.nothing);
							}
						});

						if (mDrawerLayout.isDrawerVisible(Gravity.START))
							mDrawerLayout.closeDrawer(Gravity.START);
						else
							mDrawerLayout.openDrawer(Gravity.START);
						break;
					// Cases 6 to 9 and 11 all finish this chat before opening their target, as
					// case 3 does.
					case 7:
						// destination activity
						mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
							@Override
							public void onDrawerClosed(View drawerView) {
								super.onDrawerClosed(drawerView);
								mDrawerLayout.removeDrawerListener(this);
								finish();
								Intent intent = new Intent(GroupChat.this, MyOffers.class);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in, R.anim.nothing);
							}
						});

						if (mDrawerLayout.isDrawerVisible(Gravity.START))
							mDrawerLayout.closeDrawer(Gravity.START);
						else
							mDrawerLayout.openDrawer(Gravity.START);
						break;
					case 8:
						// destination activity
						mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
							@Override
							public void onDrawerClosed(View drawerView) {
								super.onDrawerClosed(drawerView);
								mDrawerLayout.removeDrawerListener(this);
								finish();
								Intent intent = new Intent(GroupChat.this, ChatTabBar.class);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in, R.anim.nothing);
							}
						});

						if (mDrawerLayout.isDrawerVisible(Gravity.START))
							mDrawerLayout.closeDrawer(Gravity.START);
						else
							mDrawerLayout.openDrawer(Gravity.START);
						break;
					case 9:
						// destination activity
						mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
							@Override
							public void onDrawerClosed(View drawerView) {
								super.onDrawerClosed(drawerView);
								mDrawerLayout.removeDrawerListener(this);
								finish();
								Intent intent = new Intent(GroupChat.this, GroupsTabBar.class);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in, R.anim.nothing);
							}
						});

						if (mDrawerLayout.isDrawerVisible(Gravity.START))
							mDrawerLayout.closeDrawer(Gravity.START);
						else
							mDrawerLayout.openDrawer(Gravity.START);
						break;
					// My Account opens on top without finishing the chat.
					case 10:
						// destination activity
						mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
							@Override
							public void onDrawerClosed(View drawerView) {
								super.onDrawerClosed(drawerView);
								mDrawerLayout.removeDrawerListener(this);
								Intent intent = new Intent(GroupChat.this, MyAccount.class);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in, R.anim.nothing);
							}
						});

						if (mDrawerLayout.isDrawerVisible(Gravity.START))
							mDrawerLayout.closeDrawer(Gravity.START);
						else
							mDrawerLayout.openDrawer(Gravity.START);
						break;
					case 11:
						// destination activity
						mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
							@Override
							public void onDrawerClosed(View drawerView) {
								super.onDrawerClosed(drawerView);
								mDrawerLayout.removeDrawerListener(this);
								finish();
								Intent intent = new Intent(GroupChat.this, NotificationCenter.class);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in, R.anim.nothing);
							}
						});

						if (mDrawerLayout.isDrawerVisible(Gravity.START))
							mDrawerLayout.closeDrawer(Gravity.START);
						else
							mDrawerLayout.openDrawer(Gravity.START);
						break;
					// Operators is told it came from the menu, whether the user is a guest, and
					// whether a holiday exists, which picks userHoliday or user as the forward
					// type.
					case 12:
						// destination activity (operators)

						mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
							@Override
							public void onDrawerClosed(View drawerView) {
								super.onDrawerClosed(drawerView);
								mDrawerLayout.removeDrawerListener(this);

								Intent intent = new Intent(GroupChat.this, Operators.class);
								intent.putExtra("from_menu", true);
								intent.putExtra("from_guest", !MibeniaUtils.isRegistered(GroupChat.this));
								intent.putExtra("forward_type", MibeniaUtils.hasHoliday(GroupChat.this) ? "userHoliday" : "user");
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in, R.anim.nothing);
							}
						});

						if (mDrawerLayout.isDrawerVisible(Gravity.START))
							mDrawerLayout.closeDrawer(Gravity.START);
						else
							mDrawerLayout.openDrawer(Gravity.START);
						break;
					// Language opens at once, without waiting for the drawer to close.
					case 13:
						// Language
						Intent intent = new Intent(GroupChat.this, Language.class);
						intent.putExtra("from_menu", true);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in, R.anim.nothing);
						break;
					// Support opens only when a support URL is stored; otherwise the drawer just
					// closes.
					case 14:
						mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
							@Override
							public void onDrawerClosed(View drawerView) {
								super.onDrawerClosed(drawerView);
								mDrawerLayout.removeDrawerListener(this);

								String title = Localize.translate(GroupChat.this, "Menu", "HOOHMenu2", "menu_cell_support");

								if (title == null) title = "Support";
								SharedPreferences preferences = getSharedPreferences("mainDelegate", MODE_PRIVATE);
								String url = preferences.getString("support_url", null);

								// A missing URL returns after the listener has removed itself, so
								// nothing is left waiting for a later close.
								if (url == null) return;

								// destination activity
								Intent intent = new Intent(GroupChat.this, BrowserView.class);
								intent.putExtra("url", url);
								intent.putExtra("title", title.toUpperCase());
								intent.putExtra("subtitle", "");
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in, R.anim.nothing);
							}
						});

						if (mDrawerLayout.isDrawerVisible(Gravity.START))
							mDrawerLayout.closeDrawer(Gravity.START);
						else
							mDrawerLayout.openDrawer(Gravity.START);
						break;
					// Same as the support case, with the terms URL and title.
					case 15:
						mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
							@Override
							public void onDrawerClosed(View drawerView) {
								super.onDrawerClosed(drawerView);
								mDrawerLayout.removeDrawerListener(this);

								String title = Localize.translate(GroupChat.this, "Menu", "HOOHMenu2", "menu_cell_tos");

								if (title == null) title = "Terms of use & Privacy Policy";
								SharedPreferences preferences = getSharedPreferences("mainDelegate", MODE_PRIVATE);
								String url = preferences.getString("terms_url", null);

								if (url == null) return;

								// destination activity
								Intent intent = new Intent(GroupChat.this, BrowserView.class);
								intent.putExtra("url", url);
								intent.putExtra("title", title.toUpperCase());
								intent.putExtra("subtitle", "");
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in, R.anim.nothing);
							}
						});

						if (mDrawerLayout.isDrawerVisible(Gravity.START))
							mDrawerLayout.closeDrawer(Gravity.START);
						else
							mDrawerLayout.openDrawer(Gravity.START);
						break;
					// Logout asks for confirmation through tryLogout. The drawer stays as it is
					// until the logout request returns.
					case 16:
						tryLogout();
						break;
					// Same target as case 2, the vendor link, with the promote title.
					case 17:
						// vendor provided url
						mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
							@Override
							public void onDrawerClosed(View drawerView) {
								super.onDrawerClosed(drawerView);
								mDrawerLayout.removeDrawerListener(this);

								String title = Localize.translate(GroupChat.this, "Menu", "HOOHMenu2", "menu_promote_business");

								if (title == null) title = "Promote your business";

								Intent intent = new Intent(GroupChat.this, BrowserView.class);
								SharedPreferences preferences = getSharedPreferences("mainDelegate",MODE_PRIVATE);
								intent.putExtra("url", preferences.getString("vendor_link", null));
								intent.putExtra("title", title.toUpperCase());
								String username = preferences.getString("first_name", null) + " " + preferences.getString("last_name", null);
								intent.putExtra("subtitle", username);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in, R.anim.nothing);
							}
						});

						if (mDrawerLayout.isDrawerVisible(Gravity.START))
							mDrawerLayout.closeDrawer(Gravity.START);
						else
							mDrawerLayout.openDrawer(Gravity.START);
						break;
				}
			}
		});
	}

    /**
     * Receives BadgeTask's result. A non-empty string replaces the application's stored badges,
     * then slots 3 to 11 of the drawer's notification array get the count for their row, matching
     * the switch in addDrawerItems: 3 home, 4 holidays, 5 bookings, 6 photos, 7 offers, 8 chat, 9
     * groups, 10 account, 11 notifications. A missing count becomes an empty string.
     */
    @Override
    public void onBadgeTaskComplete(String output) {
        HOOHSingleton application = (HOOHSingleton)getApplicationContext();
        if (output!= null && output.length() > 0) {
            application.setBadges(output);
        }
        if (mDrawerList != null) {
            DrawerMenuAdapter adapter = (DrawerMenuAdapter)mDrawerList.getAdapter();
            if (adapter != null) {
                ArrayList<String> array = adapter.getNotificationsArray();
                if (array != null) {
                    // parseBadges is called twice per slot, once to test for null and once for the
                    // value. Both calls read the same stored string.
                    array.set(3, (MibeniaUtils.parseBadges(application.getBadges(), "menu-resorts") != null) ? MibeniaUtils.parseBadges(application.getBadges(), "menu-resorts") : "");
                    array.set(4, (MibeniaUtils.parseBadges(application.getBadges(), "menu-my-holidays") != null) ? MibeniaUtils.parseBadges(application.getBadges(), "menu-my-holidays") : "");
                    array.set(5, (MibeniaUtils.parseBadges(application.getBadges(), "menu-my-trips") != null) ? MibeniaUtils.parseBadges(application.getBadges(), "menu-my-trips") : "");
                    array.set(6, (MibeniaUtils.parseBadges(application.getBadges(), "menu-my-photos") != null) ? MibeniaUtils.parseBadges(application.getBadges(), "menu-my-photos") : "");
                    array.set(7, (MibeniaUtils.parseBadges(application.getBadges(), "menu-offers-vouchers") != null) ? MibeniaUtils.parseBadges(application.getBadges(), "menu-offers-vouchers") : "");
                    array.set(8, (MibeniaUtils.parseBadges(application.getBadges(), "menu-live-chat") != null) ? MibeniaUtils.parseBadges(application.getBadges(), "menu-live-chat") : "");
                    array.set(9, (MibeniaUtils.parseBadges(application.getBadges(), "menu-groups") != null) ? MibeniaUtils.parseBadges(application.getBadges(), "menu-groups") : "");
                    array.set(10, (MibeniaUtils.parseBadges(application.getBadges(), "menu-my-account") != null) ? MibeniaUtils.parseBadges(application.getBadges(), "menu-my-account") : "");
                    array.set(11, (MibeniaUtils.parseBadges(application.getBadges(), "menu-notification-center") != null) ? MibeniaUtils.parseBadges(application.getBadges(), "menu-notification-center") : "");
                }
                // notifyDataSetChanged redraws the drawer rows with the new slot values.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Called when the activity handles a rotation itself instead of being recreated. It repeats
     * setupTabletDrawer's width and margin rules for the new orientation, without the tablet
     * check, and in portrait it leaves the drawer's open state as it is.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Get references to views
        RelativeLayout mainLayout = (RelativeLayout) findViewById (R.id.masterLayout);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        DrawerLayout.LayoutParams drawerLayoutParams;

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape uses 30 percent of the width and portrait 30 percent of the height, the
            // same sizes as setupTabletDrawer.
            int drawerWidth = (displayMetrics.widthPixels * 30) / 100;
            drawerLayoutParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            drawerLayoutParams.width = drawerWidth;
            mDrawerList.setLayoutParams(drawerLayoutParams);
            drawerLayoutParams = (DrawerLayout.LayoutParams) mainLayout.getLayoutParams();
            drawerLayoutParams.setMarginStart(drawerWidth);
            mainLayout.setLayoutParams(drawerLayoutParams);
            mDrawerLayout.setScrimColor(Color.TRANSPARENT);
            if (!mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        } else {
            int drawerWidth = (displayMetrics.heightPixels * 30) / 100;
            drawerLayoutParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            drawerLayoutParams.width = drawerWidth;
            mDrawerList.setLayoutParams(drawerLayoutParams);
            drawerLayoutParams = (DrawerLayout.LayoutParams) mainLayout.getLayoutParams();
            drawerLayoutParams.setMarginStart(0);
            mainLayout.setLayoutParams(drawerLayoutParams);
            mDrawerLayout.setScrimColor(0x99000000);
        }
    }

    /**
     * Reads the theme's actionBarSize in pixels, or 0 when the theme lacks it. The TypedArray is
     * recycled after use, as the platform requires.
     */
    private int getActionBarHeight() {
        TypedArray typedArray = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int actionBarHeight = (int) typedArray.getDimension(0, 0f);
        typedArray.recycle();
        return actionBarHeight;
    }

    /**
     * Polling stops whenever the screen is no longer visible. onResume restarts it once the first
     * load has happened.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        stopTimer();
    }

    /**
     * The first tick comes 5000 ms after the start and then every 5000 ms. A second call while
     * running does nothing.
     */
    private void startTimer() {
        if (timer != null)
            return;
        timer = new Timer();
        timer.scheduleAtFixedRate(timerTask, 5000, 5000);
    }

    /**
     * A cancelled Timer cannot be reused, so it is dropped and the next start creates a new one.
     */
    void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Each call makes a new TimerTask. If a timer is already running, the new task is never
     * scheduled and the old one keeps polling.
     */
    private void startGetNewChatMessages() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer callbacks run on a background thread, so the poll is posted to the main
                // thread, where views are touched and AsyncTasks are started.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tryGetNewChatMessages();
                    }
                });
            }
        };

        startTimer();
    }

    /**
     * Each time the menu is prepared, the stored profile photo is loaded and set as the account
     * item's icon. With no stored photo the item keeps its icon. onResume invalidates the menu, so
     * the icon is refreshed on every return.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem settingsItem = menu.findItem(R.id.action_name);
        // set your drawable here
        SharedPreferences settings = getSharedPreferences("mainDelegate", MODE_PRIVATE);
        String photoURL = settings.getString("photo",null);

        if (photoURL != null) {
            Picasso.get()
                    .load(photoURL)
                    .into(photoTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

                            // The icon is swapped only when the bitmap arrives. A failed load
                            // leaves the item's existing icon.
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Home closes the chat with the slide-out animation. The account item opens MyAccount.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                this.finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                return true;
            case R.id.action_name:
                Intent intent = new Intent(GroupChat.this, MyAccount.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Back uses the same slide-out animation as the home button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
    }

    /**
     * Long toast at the bottom, 20 px up. Used for network errors and server messages.
     */
    private void showAlert(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 20);
        toast.show();
    }

    /**
     * Starts the first load, with the spinner in place of the actions button. Offline it restores
     * the button and shows the connection alert. Nothing retries, and polling is not started.
     */
    public void tryGetChatMessages() {
        actionButton.setVisibility(View.INVISIBLE);
        spinner.startAnimation();
        spinner.setVisibility(View.VISIBLE);
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new GetChatMessages(this).execute();
        } else {
            actionButton.setVisibility(View.VISIBLE);
            spinner.stopAnimation();
            spinner.setVisibility(View.GONE);
            showAlert(alertText("content"));
        }
    }

    /**
     * Turns the first page into feed items in the order received. A missing field becomes an empty
     * string, and is_owner is set only when it is an integer, with 1 meaning true. After notifying
     * the adapter it scrolls to the end and starts polling. A JSONException also starts polling,
     * keeping the items parsed so far without notifying the adapter. The pin request always
     * follows.
     */
    private void didFinishLoading(JSONArray array) {
        // Replaces the connecting text with the group name once a response has arrived.
        navigationSubtitle.setText(subtitleString);
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                ResortToOneChatFeedItem item = new ResortToOneChatFeedItem();
                if (jsonObject.has("chatroom_id")) {
                    item.setChatroomID(jsonObject.getString("chatroom_id"));
                } else {
                    item.setChatroomID("");
                }
                if (jsonObject.has("chat_id")) {
                    item.setChatID(jsonObject.getString("chat_id"));
                } else {
                    item.setChatID("");
                }
                if (jsonObject.has("message")) {
                    item.setMessage(jsonObject.getString("message"));
                } else {
                    item.setMessage("");
                }
                if (jsonObject.has("thumb")) {
                    item.setThumb(jsonObject.getString("thumb"));
                } else {
                    item.setThumb("");
                }
                if (jsonObject.has("type")) {
                    item.setType(jsonObject.getString("type"));
                } else {
                    item.setType("");
                }
                if (jsonObject.has("created")) {
                    item.setCreated(jsonObject.getString("created"));
                } else {
                    item.setCreated("");
                }
                if (jsonObject.has("time_ago")) {
                    item.setTimeAgo(jsonObject.getString("time_ago"));
                } else {
                    item.setTimeAgo("");
                }
                if (jsonObject.has("direction")) {
                    item.setDirection(jsonObject.getString("direction"));
                } else {
                    item.setDirection("");
                }
                if (jsonObject.has("user_id")) {
                    item.setUserID(jsonObject.getString("user_id"));
                } else {
                    item.setUserID("");
                }
                if (jsonObject.has("user_name")) {
                    item.setUserName(jsonObject.getString("user_name"));
                } else {
                    item.setUserName("");
                }
                if (jsonObject.has("user_photo")) {
                    item.setUserPhoto(jsonObject.getString("user_photo"));
                } else {
                    item.setUserPhoto("");
                }
                if (jsonObject.has("is_owner")) {
                    Object isOwner = jsonObject.get("is_owner");
                    if (isOwner instanceof Integer) {
                        item.setIs_owner((Integer) isOwner == 1);
                    }
                }
                // Items are appended, so any rows already present stay above the loaded page.
                feedsList.add(item);
            }
            adapter.notifyDataSetChanged();
            // Scrolling to the item count lands on the newest message at the bottom.
            chatResultsView.smoothScrollToPosition(adapter.getItemCount());
            startGetNewChatMessages();
        } catch (JSONException e) {
            e.printStackTrace();
            startGetNewChatMessages();
        }
        // The pin reply also brings the owner and primary flags, so menus and popovers get their
        // role only after this call returns.
        tryGetTopMessage("get", null, null);
    }

    /**
     * Runs GetTopMessage with action get, set or delete. For set, param1 is the chat id sent and
     * param2 the text shown in the banner on success; the other actions pass nulls. Offline it
     * shows the connection alert.
     */
    public void tryGetTopMessage(String action, String param1, String param2) {
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new GetTopMessage(this, action, param1, param2).execute();
        } else {
            showAlert(alertText("content"));
        }
    }

    /**
     * Owners see the pin hint until they tap its button. Dismissing it by touching outside stores
     * no flag, so the hint comes back with the next pin reply.
     */
    private void verifyTopMessageHint() {
        if (!received_is_owner) {
            return;
        }
        // The hint is shown only once
        if (getSharedPreferences("mainDelegate", MODE_PRIVATE).getBoolean("top_message_group_hint", false)) {
            return;
        }
        showChatHint();
    }

    /**
     * Builds the hint popover under the toolbar, 150 px narrower than the screen. It is skipped
     * while the activity is finishing.
     */
    private void showChatHint() {
        View view = View.inflate(this, R.layout.groups_chat_hint_popover, null);

        String display_text = Localize.translate(this, "MenuViews", "ShowTopMessageHint", "topMessage");

        if (display_text == null) {
            display_text = getString(R.string.groups_chat_hint_message);
        }

        TextView message = (TextView)view.findViewById(R.id.hintText);

        message.setTextSize(15f);
        message.setTypeface(SLEEKL);
        message.setText(display_text);

        // View's button
        String button_text = Localize.translate(this, "MenuViews", "ShowTopMessageHint", "gotItButton");

        if (button_text == null) {
            button_text = getString(R.string.groups_chat_hint_button);
        }

        Button actionButton = (Button)view.findViewById(R.id.gotItButton);
        actionButton.setTextSize(13f);
        actionButton.setTypeface(SLEEKL);
        actionButton.setText(button_text);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.relativeGroupLayout);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(displayMetrics.widthPixels - 150, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);

        // Showing a dialog for a finishing activity can fail, hence the check.
        if (!isFinishing()) {
            final EasyDialog hint_dialog = new EasyDialog(this)
                    .setLayout(view)
                    .setBackgroundColor(getResources().getColor(R.color.color_white))
                    .setLocationByAttachedView(toolbar)
                    .setGravity(EasyDialog.GRAVITY_BOTTOM)
                    .setAnimationAlphaShow(100, 0f, 1.0f)
                    .setAnimationAlphaDismiss(100, 1.0f, 0f)
                    .setTouchOutsideDismiss(true)
                    .setMatchParent(false)
                    .setMarginLeftAndRight(0, 0)
                    .setOutsideColor(getResources().getColor(R.color.outside_color_trans))
                    .show();

            // The popover's window bars take the translucent outside color so the whole screen
            // looks dimmed behind it.
            Window window = hint_dialog.getDialog().getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.outside_color_trans));
                window.setNavigationBarColor(getResources().getColor(R.color.outside_color_trans));
            }

            // Only the button stores the flag that verifyTopMessageHint checks.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hint_dialog.dismiss();
                    SharedPreferences.Editor settings = getSharedPreferences("mainDelegate", MODE_PRIVATE).edit();
                    settings.putBoolean("top_message_group_hint",true);
                    settings.apply();
                }
            });
        }
    }

    /**
     * Loads page currentPage of older messages. Offline it stops the refresh spinner and sets the
     * subtitle straight from the string resource.
     */
    public void tryGetMoreMessages() {
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new GetMoreMessages(this).execute();
        } else {
            navigationSubtitle.setText(R.string.one_to_one_connecting);
            swipeRefreshLayout.setRefreshing(false);
            showAlert(alertText("content"));
        }
    }

    private void didFinishLoadingMore(JSONArray array) {
        try {
            // Messages that came in since the first load shift the pages, so the newest ones of
            // this page can be shown already: only chat ids below the oldest shown one are taken.
            int oldestShown = feedsList.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(feedsList.get(0).getChatID());
            // Older messages go in front: reverse the list, append the page backwards, reverse again
            Collections.reverse(feedsList);
            // Tracing the reversal: feedsList [41, 42] reversed is [42, 41]; a page [39, 40]
            // walked backwards gives [42, 41, 40, 39]; the final reverse restores [39, 40, 41,
            // 42]. With oldestShown 41, a shifted page [40, 41] adds only 40.
            JSONArray reversed = new JSONArray();
            for (int i = array.length() - 1; i >= 0; i--) {
                reversed.put(array.get(i));
            }
            for (int i = 0; i < reversed.length(); i++) {
                JSONObject jsonObject = reversed.getJSONObject(i);
                // Entries with a chat_id at or above oldestShown are skipped. An entry without
                // chat_id is not compared and is kept.
                if (jsonObject.has("chat_id") && Integer.parseInt(jsonObject.getString("chat_id")) >= oldestShown) {
                    continue;
                }
                ResortToOneChatFeedItem item = new ResortToOneChatFeedItem();
                if (jsonObject.has("chatroom_id")) {
                    item.setChatroomID(jsonObject.getString("chatroom_id"));
                } else {
                    item.setChatroomID("");
                }
                if (jsonObject.has("chat_id")) {
                    item.setChatID(jsonObject.getString("chat_id"));
                } else {
                    item.setChatID("");
                }
                if (jsonObject.has("message")) {
                    item.setMessage(jsonObject.getString("message"));
                } else {
                    item.setMessage("");
                }
                if (jsonObject.has("thumb")) {
                    item.setThumb(jsonObject.getString("thumb"));
                } else {
                    item.setThumb("");
                }
                if (jsonObject.has("type")) {
                    item.setType(jsonObject.getString("type"));
                } else {
                    item.setType("");
                }
                if (jsonObject.has("created")) {
                    item.setCreated(jsonObject.getString("created"));
                } else {
                    item.setCreated("");
                }
                if (jsonObject.has("time_ago")) {
                    item.setTimeAgo(jsonObject.getString("time_ago"));
                } else {
                    item.setTimeAgo("");
                }
                if (jsonObject.has("direction")) {
                    item.setDirection(jsonObject.getString("direction"));
                } else {
                    item.setDirection("");
                }
                if (jsonObject.has("user_id")) {
                    item.setUserID(jsonObject.getString("user_id"));
                } else {
                    item.setUserID("");
                }
                if (jsonObject.has("user_name")) {
                    item.setUserName(jsonObject.getString("user_name"));
                } else {
                    item.setUserName("");
                }
                if (jsonObject.has("user_photo")) {
                    item.setUserPhoto(jsonObject.getString("user_photo"));
                } else {
                    item.setUserPhoto("");
                }
                if (jsonObject.has("is_owner")) {
                    Object isOwner = jsonObject.get("is_owner");
                    if (isOwner instanceof Integer) {
                        item.setIs_owner((Integer) isOwner == 1);
                    }
                }
                feedsList.add(item);
            }
            // The second reverse puts the list back in oldest-first order, which polling and
            // paging expect.
            Collections.reverse(feedsList);
            adapter.notifyDataSetChanged();
            // The whole list is redrawn, and currentPage moves on even when every entry of the
            // page was skipped.
            currentPage++;
        } catch (JSONException e) {
            // On a JSONException the subtitle shows the connecting text and the same page is
            // requested again.
            e.printStackTrace();
            String connecting_text = Localize.translate(this, "MenuViews", "GroupChatView", "title_connecting");
            if (connecting_text == null) {
                connecting_text = getString(R.string.one_to_one_connecting);
            }
            navigationSubtitle.setText(connecting_text);
            tryGetMoreMessages();
        }
    }

    /**
     * One poll. Offline it only sets the connecting subtitle.
     */
    public void tryGetNewChatMessages() {
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new GetNewChatMessages(this).execute();
        } else {
            String connecting_text = Localize.translate(this, "MenuViews", "GroupChatView", "title_connecting");
            if (connecting_text == null) {
                connecting_text = getString(R.string.one_to_one_connecting);
            }
            // The subtitle is set only when it differs, so offline ticks every 5 seconds don't
            // keep resetting the same text.
            if (!navigationSubtitle.getText().toString().equals(connecting_text)) {
                navigationSubtitle.setText(connecting_text);
            }
        }
    }


    /**
     * Appends polled messages. scrollToBottom is taken before adding: it is true only when the
     * newest row is fully visible, so a reader scrolled up is not pulled down. With an empty list
     * both positions are -1, so it scrolls.
     */
    private void didFinishLoadingNew(JSONArray chatMessages) {
        boolean scrollToBottom = false;
        try {
            int lastVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            int last = feedsList.size() - 1;
            scrollToBottom = lastVisibleItemPosition == last;

            // An empty list takes every polled message, parsed like the first load including
            // is_owner. The broadcast key is not read on this path.
            if (feedsList.size() < 1) {
                int originalListSize = feedsList.size();
                int completeListAdditions = 0;

                for (int i = 0; i < chatMessages.length(); i++) {
                    JSONObject item = chatMessages.getJSONObject(i);
                    ResortToOneChatFeedItem feedItem = new ResortToOneChatFeedItem();

                    if (item.has("chatroom_id")) {
                        feedItem.setChatroomID(item.getString("chatroom_id"));
                    } else {
                        feedItem.setChatroomID("");
                    }
                    if (item.has("chat_id")) {
                        feedItem.setChatID(item.getString("chat_id"));
                    } else {
                        feedItem.setChatID("");
                    }
                    if (item.has("message")) {
                        feedItem.setMessage(item.getString("message"));
                    } else {
                        feedItem.setMessage("");
                    }
                    if (item.has("thumb")) {
                        feedItem.setThumb(item.getString("thumb"));
                    } else {
                        feedItem.setThumb("");
                    }
                    if (item.has("type")) {
                        feedItem.setType(item.getString("type"));
                    } else {
                        feedItem.setType("");
                    }
                    if (item.has("created")) {
                        feedItem.setCreated(item.getString("created"));
                    } else {
                        feedItem.setCreated("");
                    }
                    if (item.has("time_ago")) {
                        feedItem.setTimeAgo(item.getString("time_ago"));
                    } else {
                        feedItem.setTimeAgo("");
                    }
                    if (item.has("direction")) {
                        feedItem.setDirection(item.getString("direction"));
                    } else {
                        feedItem.setDirection("");
                    }
                    if (item.has("user_id")) {
                        feedItem.setUserID(item.getString("user_id"));
                    } else {
                        feedItem.setUserID("");
                    }
                    if (item.has("user_name")) {
                        feedItem.setUserName(item.getString("user_name"));
                    } else {
                        feedItem.setUserName("");
                    }
                    if (item.has("user_photo")) {
                        feedItem.setUserPhoto(item.getString("user_photo"));
                    } else {
                        feedItem.setUserPhoto("");
                    }
                    if (item.has("is_owner")) {
                        Object isOwner = item.get("is_owner");
                        if (isOwner instanceof Integer) {
                            feedItem.setIs_owner(((int) isOwner) == 1);
                        }
                    }
                    feedsList.add(feedItem);
                    completeListAdditions++;
                }
                // Only the new range is announced, so existing rows are not rebound.
                if (originalListSize != feedsList.size()) {
                    adapter.notifyItemRangeInserted(originalListSize, completeListAdditions);
                }

                if (scrollToBottom) {
                    chatResultsView.smoothScrollToPosition(adapter.getItemCount());
                }
                return;
            }

            int originalListSize = feedsList.size();
            int newListAdditions = 0;
            String newBroadcast = null;

            // Each incoming chat_id is compared with the current last item, which is read again on
            // every iteration, so only ids above everything shown are added. With 60 as the last
            // shown and a poll returning 41 to 62, ids 41 to 60 are skipped and 61 and 62 are
            // appended as one inserted range.
            for (int i = 0; i < chatMessages.length(); i++) {
                JSONObject item = chatMessages.getJSONObject(i);
                ResortToOneChatFeedItem lastFeedItem = feedsList.get(feedsList.size() - 1);

                // chat_id is parsed as an integer on both sides, so the comparison is numeric: 100
                // counts as newer than 99.
                int incomingLast = Integer.parseInt(item.getString("chat_id"));
                int lastIndex = Integer.parseInt(lastFeedItem.getChatID());
                int maxIndexCheck = chatMessages.length() - 1;
                // Only the last element of the response is read for the broadcast key.
                if (i == maxIndexCheck && item.has("broadcast")) {
                    Object broadcastItem = item.get("broadcast");
                    if (broadcastItem instanceof String) {
                        newBroadcast = (String) broadcastItem;
                    }
                }
                if (incomingLast > lastIndex) {
                    ResortToOneChatFeedItem feedItem = new ResortToOneChatFeedItem();

                    if (item.has("chatroom_id")) {
                        feedItem.setChatroomID(item.getString("chatroom_id"));
                    } else {
                        feedItem.setChatroomID("");
                    }
                    if (item.has("chat_id")) {
                        feedItem.setChatID(item.getString("chat_id"));
                    } else {
                        feedItem.setChatID("");
                    }
                    if (item.has("message")) {
                        feedItem.setMessage(item.getString("message"));
                    } else {
                        feedItem.setMessage("");
                    }
                    if (item.has("thumb")) {
                        feedItem.setThumb(item.getString("thumb"));
                    } else {
                        feedItem.setThumb("");
                    }
                    if (item.has("type")) {
                        feedItem.setType(item.getString("type"));
                    } else {
                        feedItem.setType("");
                    }
                    if (item.has("created")) {
                        feedItem.setCreated(item.getString("created"));
                    } else {
                        feedItem.setCreated("");
                    }
                    if (item.has("time_ago")) {
                        feedItem.setTimeAgo(item.getString("time_ago"));
                    } else {
                        feedItem.setTimeAgo("");
                    }
                    if (item.has("direction")) {
                        feedItem.setDirection(item.getString("direction"));
                    } else {
                        feedItem.setDirection("");
                    }
                    if (item.has("user_id")) {
                        feedItem.setUserID(item.getString("user_id"));
                    } else {
                        feedItem.setUserID("");
                    }
                    if (item.has("user_name")) {
                        feedItem.setUserName(item.getString("user_name"));
                    } else {
                        feedItem.setUserName("");
                    }
                    if (item.has("user_photo")) {
                        feedItem.setUserPhoto(item.getString("user_photo"));
                    } else {
                        feedItem.setUserPhoto("");
                    }
                    // Items added on this path carry no is_owner value.
                    feedsList.add(feedItem);
                    newListAdditions++;
                }
            }
            if (originalListSize != feedsList.size()) {
                adapter.notifyItemRangeInserted(originalListSize, newListAdditions);
            }
            // A changed broadcast key reruns setupBroadcast, which may lock or unlock the input
            // for non-owners.
            if (newBroadcast != null) {
                if (!broadcast.equals(newBroadcast)) {
                    //SET BROADCAST
                    broadcast = newBroadcast;
                    setupBroadcast();
                }
            }
            if (scrollToBottom) {
                chatResultsView.smoothScrollToPosition(adapter.getItemCount());
            }
        } catch (JSONException e) {
            // On a JSONException the subtitle shows the connecting text and another poll runs at
            // once.
            e.printStackTrace();
            String title_connecting = Localize.translate(this, "MenuViews", "GroupChatView", "title_connecting");
            if (title_connecting == null) {
                title_connecting = getString(R.string.one_to_one_connecting);
            }
            navigationSubtitle.setText(title_connecting);
            tryGetNewChatMessages();
        }
    }

    /**
     * Swaps send for a progress ring and disables it for the request. SendMessage restores the
     * visibility when the reply comes.
     */
    public void trySendMessage(String text) {
        sendButton.setVisibility(View.INVISIBLE);
        sendProgress.startAnimation();
        sendProgress.setVisibility(View.VISIBLE);
        // The button is switched off here so a second tap cannot send the same text twice while
        // the request runs.
        if (sendButton.isEnabled()) {
            sendButton.setImageResource(R.drawable.new_chat_send_disabled);
            sendButton.setEnabled(false);
        }
        // Offline it restores and re-enables the button with the tinted icon.
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new SendMessage(this, text).execute();
        } else {
            sendButton.setVisibility(View.VISIBLE);
            sendProgress.stopAnimation();
            sendProgress.setVisibility(View.GONE);
            if (!sendButton.isEnabled()) {
                Drawable chatSendDrawable = ContextCompat.getDrawable(this, R.drawable.new_chat_send_enabled);
                if (chatSendDrawable != null) {
                    chatSendDrawable = DrawableCompat.wrap(chatSendDrawable).mutate();
                    DrawableCompat.setTint(chatSendDrawable, secondary_color);
                }
                if (chatSendDrawable != null) {
                    sendButton.setImageDrawable(chatSendDrawable);
                } else {
                    sendButton.setImageResource(R.drawable.new_chat_send_enabled);
                }
                sendButton.setEnabled(true);
            }
        }
    }

    /**
     * position is the row index at long-press time. DeleteMessage removes that index after the
     * server confirms.
     */
    private void tryDeleteMessage(int position, String chat_id) {
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new DeleteMessage(this, position, chat_id).execute();
        } else {
            Toast netToast = Toast.makeText(getApplicationContext(), this.alertText("content"), Toast.LENGTH_LONG);
            netToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            netToast.show();
        }
    }

    /**
     * Downloads a media message's file for sharing. Offline it shows the connection toast.
     */
    private void tryDownloadFileToShare(int position, String url) {
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new DownloadFileToShare(this, position, url).execute();
        } else {
            Toast netToast = Toast.makeText(getApplicationContext(), this.alertText("content"), Toast.LENGTH_LONG);
            netToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            netToast.show();
        }
    }

    /**
     * A new HUD is made on every call and shown only while the activity is not finishing.
     */
    public void showHUD() {
        if (!this.isFinishing()) {
            hud = new MibeniaHUD();
            hud.showDialog(this);
        }
    }

    /**
     * Dismisses the most recent HUD if it is still showing.
     */
    public void hideHUD() {
        if (hud.dialog.isShowing()) {
            hud.dialog.dismiss();
        }
    }

    /**
     * Asks for logout confirmation. Yes shows the HUD and runs Logout; offline it hides the HUD
     * and asks again, so the dialog returns until the user says no or is online.
     */
    public void tryLogout() {
        String title = Localize.translate(this, "Menu", "HOOHMenu2", "menu_cell_logout");
        if (title == null) {
            title = "Logout";
        }
        String message = Localize.translate(this, "Menu", "HOOHMenu2", "menu_cell_logout_question");
        if (message == null) {
            message = "Are you sure?";
        }
        String yesButtonString = Localize.translate(this, "alert", "alert_button_yes", null);
        if (yesButtonString == null) {
            yesButtonString = "Yes";
        }
        String noButtonString = Localize.translate(this, "alert", "alert_button_no", null);
        if (noButtonString == null) {
            noButtonString = "No";
        }

        final AlertDialog alert = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setIcon(null)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yesButtonString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showHUD();
                        if (MibeniaUtils.isNetworkAvailable(GroupChat.this)) {
                            new Logout(GroupChat.this).execute();
                        } else {
                            // Asking again instead of failing gives the user the choice to retry
                            // once connected.
                            hideHUD();
                            tryLogout();
                        }
                    }
                }).setNegativeButton(noButtonString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // User cancelled the dialog
                    }
                }).show();
        // The buttons exist only after show(), so they are recolored afterwards.
        Button alert_no_button = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        alert_no_button.setTextColor(secondary_color);
        Button alert_yes_button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        alert_yes_button.setTextColor(secondary_color);
    }

    /**
     * invalidateOptionsMenu reloads the avatar icon. Polling restarts only after the first load
     * has set firstInit. BadgeTask refreshes the drawer counts through onBadgeTaskComplete.
     */
    @Override
    public void onResume() {
        super.onResume();
        invalidateOptionsMenu();

        // After onStop the timer is gone, so this restarts polling. After a resume without a stop,
        // startTimer finds the timer still running and ignores the new task.
        if (firstInit) {
            startGetNewChatMessages();
        }

        new BadgeTask(this).execute();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Bottom sheet of upload choices, shown without dimming the chat. Each button waits 500 ms,
     * then dismisses the sheet and passes its key to chatActionSheetTouched.
     */
    public void uploadActionSheet() {
        final Dialog actionSheet = new Dialog(this, R.style.MibeniaSheet);
        Window sheetWindow = actionSheet.getWindow();
        if (sheetWindow != null) {
            WindowManager.LayoutParams sheetLayoutParams = sheetWindow.getAttributes();

            sheetLayoutParams.gravity = Gravity.BOTTOM;
            // Clearing FLAG_DIM_BEHIND keeps the chat undimmed behind the sheet.
            sheetLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            sheetWindow.setAttributes(sheetLayoutParams);
        }

        String cameraLabel = Localize.translate(this, "chat_action_sheet", "cameraLabel", null);
        if (cameraLabel == null) {
            cameraLabel = getString(R.string.chat_actionsheet_new_photo_and_video);
        }
        String cameraLibrariesLabel = Localize.translate(this, "chat_action_sheet", "librariesLabel", null);
        if (cameraLibrariesLabel == null) {
            cameraLibrariesLabel = getString(R.string.chat_actionsheet_new_photo_and_video_library);
        }
        String extrasLabel = Localize.translate(this, "chat_action_sheet", "extrasLabel", null);
        if (extrasLabel == null) {
            extrasLabel = getString(R.string.chat_actionsheet_extras);
        }

        String cameraButton = Localize.translate(this, "chat_action_sheet", "cameraButton", null);
        if (cameraButton == null) {
            cameraButton = getString(R.string.chat_actionsheet_camera);
        }
        String recordButton = Localize.translate(this, "chat_action_sheet", "recordButton", null);
        if (recordButton == null) {
            recordButton = getString(R.string.chat_actionsheet_record);
        }
        String photosButton = Localize.translate(this, "chat_action_sheet", "photosButton", null);
        if (photosButton == null) {
            photosButton = getString(R.string.chat_actionsheet_photos);
        }
        String videosButton = Localize.translate(this, "chat_action_sheet", "videosButton", null);
        if (videosButton == null) {
            videosButton = getString(R.string.chat_actionsheet_videos);
        }
        String documentsButton = Localize.translate(this, "chat_action_sheet", "documentsButton", null);
        if (documentsButton == null) {
            documentsButton = getString(R.string.chat_actionsheet_documents);
        }

        // The views are looked up only after setContentView, because they exist only once the
        // layout is set.
        actionSheet.setContentView(R.layout.sheet_chat_upload);

        TextView photoAndVideoTextView = (TextView) actionSheet.findViewById(R.id.photoAndVideo);
        TextView photoAndVideoLibraryTextView = (TextView) actionSheet.findViewById(R.id.photoAndVideoLibrary);
        TextView extrasTextView = (TextView) actionSheet.findViewById(R.id.extrasTextView);

        photoAndVideoTextView.setTypeface(SLEEKL);
        photoAndVideoLibraryTextView.setTypeface(SLEEKL);
        extrasTextView.setTypeface(SLEEKL);

        photoAndVideoTextView.setText(cameraLabel);//Photo and Video
        photoAndVideoLibraryTextView.setText(cameraLibrariesLabel);//Photo and Video Library
        extrasTextView.setText(extrasLabel);//Extras

        Button camera = (Button) actionSheet.findViewById(R.id.camera);
        Button record = (Button) actionSheet.findViewById(R.id.record);
        Button photo = (Button) actionSheet.findViewById(R.id.photo);
        Button video = (Button) actionSheet.findViewById(R.id.video);
        Button extraButton = (Button) actionSheet.findViewById(R.id.extras);

        camera.setTypeface(SLEEKL);
        record.setTypeface(SLEEKL);
        photo.setTypeface(SLEEKL);
        video.setTypeface(SLEEKL);
        extraButton.setTypeface(SLEEKL);
        camera.setText(cameraButton);//Camera
        record.setText(recordButton);//Record
        photo.setText(photosButton);//Photo
        video.setText(videosButton);//Video
        extraButton.setText(documentsButton);//Documents

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler posts to the main thread, so the delayed dismiss and the launch run
                // there 500 ms after the tap.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        actionSheet.dismiss();
                        chatActionSheetTouched("camera");
                    }
                }, 500);
            }
        });
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        actionSheet.dismiss();
                        chatActionSheetTouched("record");
                    }
                }, 500);
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        actionSheet.dismiss();
                        chatActionSheetTouched("photos");
                    }
                }, 500);
            }
        });
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        actionSheet.dismiss();
                        chatActionSheetTouched("videos");
                    }
                }, 500);
            }
        });
        extraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        actionSheet.dismiss();
                        chatActionSheetTouched("extras");
                    }
                }, 500);
            }
        });

        actionSheet.show();
    }

    /**
     * Starts the chosen upload screen with the chatroom id, the upload type and the user id.
     * onActivityResult polls when such a screen returns RESULT_OK. Without a stored user id the
     * alert title is shown instead. "extras" opens the system picker for any openable file.
     */
    private void chatActionSheetTouched(String selection) {
        String user_id = getSharedPreferences("mainDelegate", MODE_PRIVATE).getString("user_id", null);
        switch (selection) {
            case "camera":
                if (user_id != null) {
                    Intent uploadPhotosIntent = new Intent(this, CustomUploadPhotos.class);
                    uploadPhotosIntent.putExtra("upload_from", "fromGroupChat");
                    uploadPhotosIntent.putExtra("upload_type", "image");
                    uploadPhotosIntent.putExtra("upload_user_id", user_id);
                    uploadPhotosIntent.putExtra("upload_chatroom_id", chatroomID);
                    // The request code tells onActivityResult which screen returned.
                    startActivityForResult(uploadPhotosIntent, REQUEST_TAKE_PHOTO);
                    overridePendingTransition(R.anim.slide_up, R.anim.stay);
                } else {
                    Toast tipToast = Toast.makeText(this, alertText("title"), Toast.LENGTH_LONG);
                    tipToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL , 0, 0);
                    tipToast.show();
                }
                break;
            case "record":
                if (user_id != null) {
                    Intent uploadRecordIntent = new Intent(this, CustomUploadRecord.class);
                    uploadRecordIntent.putExtra("upload_from", "fromGroupChat");
                    uploadRecordIntent.putExtra("upload_type", "video");
                    uploadRecordIntent.putExtra("upload_user_id", user_id);
                    uploadRecordIntent.putExtra("upload_chatroom_id", chatroomID);
                    startActivityForResult(uploadRecordIntent, REQUEST_RECORD_VIDEO);
                    overridePendingTransition(R.anim.slide_up, R.anim.stay);
                } else {
                    Toast tipToast = Toast.makeText(this, alertText("title"), Toast.LENGTH_LONG);
                    tipToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL , 0, 0);
                    tipToast.show();
                }
                break;
            case "photos":
                if (user_id != null) {
                    Intent uploadLibraryIntent = new Intent(this, CustomUploadGallery.class);
                    uploadLibraryIntent.putExtra("upload_from", "fromGroupChat");
                    uploadLibraryIntent.putExtra("upload_type", "image");
                    uploadLibraryIntent.putExtra("upload_user_id", user_id);
                    uploadLibraryIntent.putExtra("upload_chatroom_id", chatroomID);
                    startActivityForResult(uploadLibraryIntent, REQUEST_TAKE_PHOTO_LIBRARY);
                    overridePendingTransition(R.anim.slide_up, R.anim.stay);
                } else {
                    Toast tipToast = Toast.makeText(this, alertText("title"), Toast.LENGTH_LONG);
                    tipToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL , 0, 0);
                    tipToast.show();
                }
                break;
            case "videos":
                if (user_id != null) {
                    Intent uploadVideoIntent = new Intent(this, CustomUploadVideo.class);
                    uploadVideoIntent.putExtra("upload_from", "fromGroupChat");
                    uploadVideoIntent.putExtra("upload_type", "video");
                    uploadVideoIntent.putExtra("upload_user_id", user_id);
                    uploadVideoIntent.putExtra("upload_chatroom_id", chatroomID);
                    startActivityForResult(uploadVideoIntent, REQUEST_TAKE_VIDEO_LIBRARY);
                    overridePendingTransition(R.anim.slide_up, R.anim.stay);
                } else {
                    Toast tipToast = Toast.makeText(this, alertText("title"), Toast.LENGTH_LONG);
                    tipToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL , 0, 0);
                    tipToast.show();
                }
                break;
            case "extras":
                // Any openable file type can be picked. A chooser titled Select wraps the picker,
                // and a failure to start is only logged.
                Intent extraIntent = new Intent(Intent.ACTION_GET_CONTENT);
                extraIntent.setType("*/*");
                extraIntent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    // Start the Intent
                    startActivityForResult(Intent.createChooser(extraIntent, "Select"), REQUEST_EXTRAS);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }

    }



	/**
	 * Dispatches returns by request code. Upload screens trigger a poll on success; the file
	 * picker leads to the size check and confirmation; the manage-popover codes update the resort
	 * field or the photo preview. A cancelled photo request clears group_photo_string, so
	 * tryManageGroup sends no photo.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_TAKE_PHOTO) {
			if(resultCode == RESULT_OK) {
				tryGetNewChatMessages();
			}
		} else if(requestCode == REQUEST_RECORD_VIDEO) {
			if(resultCode == RESULT_OK) {
				tryGetNewChatMessages();
			}
		} else if(requestCode == REQUEST_TAKE_PHOTO_LIBRARY) {
			if(resultCode == RESULT_OK) {
				tryGetNewChatMessages();
			}
		} else if(requestCode == REQUEST_TAKE_VIDEO_LIBRARY) {
			if(resultCode == RESULT_OK) {
				tryGetNewChatMessages();
			}
		} else if(requestCode == REQUEST_EXTRAS) {
			if(resultCode == RESULT_OK && data != null) {
				final Uri uri = data.getData();
				// An empty cursor gives a null size: the provider has no row for the pick, and
				// nothing is offered.
				String fileSize = uri != null ? getSharableFileMeta(uri, "size") : null;
				if(fileSize != null) {
					// The size is in bytes and is cut down to whole megabytes by integer division,
					// so 5,500,000 bytes gives 5 MB before it is compared with the free space. A
					// size the provider does not report ("na") counts as 0.
					long fileSizeInMegabyte = !fileSize.equals("na") ? Long.parseLong(fileSize) / 1024 / 1024 : 0;
					if(fileSizeInMegabyte > MibeniaUtils.getAvailableMegabytes()) {
						Toast toast = Toast.makeText(getApplicationContext(), "Insufficient storage available! \nSelect a different file!", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						toast.show();
					} else {
						// Confirming copies the picked file to local storage through
						// DownloadDocumentFileToShare, which then hands the copy to SendDocument.
						AlertDialog dialog = new AlertDialog.Builder(this)
								.setTitle(null)
								.setMessage("Send " + getSharableFileMeta(uri, "name") + " to " + subtitleString + "?")
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										tryDownloadDocumentFileToShare(uri, getSharableFileMeta(uri, "name"));
									}
								})
								.setNegativeButton(android.R.string.no, null).show();
						// The dialog's buttons exist only after show(), so they are colored
						// afterwards.
						dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(secondary_color);
						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(secondary_color);
					}
				}
			}
		} else if(requestCode == REQUEST_FETCH_RESORT_EDIT) {
			if(resultCode == RESULT_OK) {
				// UserResorts returns the chosen resort, which tryManageGroup later sends as
				// resort_id.
				resort_id = data.getStringExtra("resort_id");
				resort_name = data.getStringExtra("resort_name");
				resort_field_manage_group.setText(resort_name);
			}
		} else if(requestCode == REQUEST_FETCH_PHOTO_CAMERA_EDIT) {
			if (resultCode == RESULT_OK) {
				// createImageFile set group_photo_string to the camera's target file before
				// launching, so the new photo is loaded from that path.
				if(group_photo_string != null) {
					Uri uri = Uri.parse(group_photo_string);
					if(uri != null && uri.getPath() != null) {
						File selectedImage = new File(uri.getPath());
						if(selectedImage.exists()) {
							Picasso.get().load(selectedImage).resize(200, 200).centerCrop().into(group_photo);
						}
					}
				}
			} else {
				group_photo_string = null;
			}
		} else if(requestCode == REQUEST_FETCH_PHOTO_GALLERY_EDIT) {
			if(resultCode == RESULT_OK) {
				// Only the first selected entry becomes the group photo, and its path is what
				// tryManageGroup will upload.
				ArrayList<String> array = data.getStringArrayListExtra("selectedIndexes");
				if(array != null) {
					ArrayList<String> returnValue = data.getStringArrayListExtra("selectedIndexes");
					if (returnValue != null && returnValue.size() > 0) {
						group_photo_string = returnValue.get(0);
						Uri uri = Uri.parse(returnValue.get(0));
						if (uri != null && uri.getPath() != null) {
							File selectedImage = new File(uri.getPath());
							if (selectedImage.exists()) {
								Picasso.get().load(selectedImage).resize(200, 200).centerCrop().into(group_photo);
							}
						}
					}
				}
			} else {
				group_photo_string = null;
			}
		}
	}

	/**
	 * Asks the provider about a picked file. "name" returns the display name; any other type
	 * returns the size as a string, or "na" when the size column is null. With no row the result
	 * is null. The cursor is closed in finally on every path.
	 */
	public String getSharableFileMeta(Uri uri, String type) {
		String result = null;
		Cursor cursor = getContentResolver().query(uri, null, null, null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				if(type.equals("name")) {
					result = displayName;
				} else {
					int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
					result = !cursor.isNull(sizeIndex) ? cursor.getString(sizeIndex) : "na";
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * First step of sending a picked document: it is copied into the local cache folder, and
	 * trySendDocument uploads the copy.
	 */
	public void tryDownloadDocumentFileToShare(Uri uri, String fileName) {
		if(MibeniaUtils.isNetworkAvailable(GroupChat.this)) {
			new DownloadDocumentFileToShare(GroupChat.this, uri, fileName).execute();
		} else {
			Toast toast = Toast.makeText(getApplicationContext(), alertText("content"), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}
	}

	/**
	 * Uploads a local file as a file message. On success SendDocument polls so the new message
	 * appears.
	 */
	public void trySendDocument(String fileName) {
		if(MibeniaUtils.isNetworkAvailable(GroupChat.this)) {
			new SendDocument(GroupChat.this, fileName).execute();
		} else {
			Toast toast = Toast.makeText(getApplicationContext(), alertText("content"), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}
	}

	/**
	 * Loads the users that can be mentioned. Offline it does nothing, and GetResortUsers calls it
	 * again after an empty reply, so retries continue only while online.
	 */
	public void tryGetResortUsers() {
		if(MibeniaUtils.isNetworkAvailable(GroupChat.this)) {
			new GetResortUsers(GroupChat.this).execute();
		}
	}

	/**
	 * usersFeedsList is replaced before parsing, so after a JSONException it keeps the users
	 * parsed so far while the display list keeps its earlier contents. A non-empty result replaces
	 * the placeholder row with every user.
	 */
	private void didFinishLoadingResortUsers(JSONArray jsonArray){
		JSONObject jsonObject;
		usersFeedsList = new ArrayList<>();
		try {
			for(int length = 0; length < jsonArray.length(); length++) {
				jsonObject = jsonArray.getJSONObject(length);
				ResortUsersFeedItem item = new ResortUsersFeedItem();
				if(jsonObject.has("user_id")) {
					item.setUser_id(jsonObject.getString("user_id"));
				} else {
					item.setUser_id("");
				}
				if(jsonObject.has("user_name")) {
					item.setUser_name(jsonObject.getString("user_name"));
				} else {
					item.setUser_name("");
				}
				if(jsonObject.has("user_first_name")) {
					item.setUser_first_name(jsonObject.getString("user_first_name"));
				} else {
					item.setUser_first_name("");
				}
				if(jsonObject.has("user_last_name")) {
					item.setUser_last_name(jsonObject.getString("user_last_name"));
				} else {
					item.setUser_last_name("");
				}
				if(jsonObject.has("user_photo")) {
					item.setUser_photo(jsonObject.getString("user_photo"));
				} else {
					item.setUser_photo("");
				}
				usersFeedsList.add(item);
			}

			if(usersFeedsList != null && usersFeedsList.size() > 0) {
				usersFeedsListDisplay.clear();
				usersFeedsListDisplay.addAll(usersFeedsList);
				usersAdapter.notifyDataSetChanged();
				resizeUsersRecyclerView();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows or hides the mention list. An @ directly after a non-whitespace character keeps it
	 * hidden: "mail@" does not open it, "hi @" does, and a lone "@" does too because nothing comes
	 * before it.
	 */
	private void showResortUsers(boolean condition) {
		if(condition) {
			if(sendTextField.getText() == null) {
				return;
			}
			String inputString = sendTextField.getText().toString();
			char slideCharacter = 0;
			boolean shouldShowPrompt = true;
			// Only a text ending in @ is checked; when a query is being typed after the @, the
			// list may show.
			if(inputString.length() > 1) {
				slideCharacter = inputString.charAt(inputString.length() - 2);
				// An "@" directly after a non-whitespace character does not open the prompt
				if (inputString.substring(inputString.length() - 1).equals("@")) {
					shouldShowPrompt = Character.isWhitespace(slideCharacter);
				}
			}
			if(shouldShowPrompt) {
				if(usersResultsView.getVisibility() != View.VISIBLE) {
					usersResultsView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if(usersResultsView.getVisibility() != View.GONE) {
				usersResultsView.setVisibility(View.GONE);
			}
		}
	}




    /**
     * Builds the actions popover beside actionButton from one of five layouts: owner of a primary
     * group, owner, primary non-owner, non-owner of a private group, and non-owner of a public
     * one. Each button dismisses the popover and acts 200 ms later. The local invite_code holds
     * the translated button label and hides the field of the same name in this method.
     */
    @SuppressLint({"InflateParams"})
    private void showActions(){

        final String view_members               = Localize.translate(this,"MenuViews", "MyGroupsPopover", "view_members"                          );
        final String invite_friends             = Localize.translate(this,"MenuViews", "MyGroupsPopover", "invite_friends"                        );
        final String leave_group                = Localize.translate(this,"MenuViews", "MyGroupsPopover", "leave_group"                           );
        final String invite_code                = Localize.translate(this,"MenuViews", "MyGroupsPopover", "share"                            );
        final String manage_users               = Localize.translate(this,"MenuViews", "MyGroupsPopover", "manage_users"                          );
        final String manage_group               = Localize.translate(this,"MenuViews", "MyGroupsPopover", "manage_group"                          );
        final String delete_group               = Localize.translate(this,"MenuViews", "MyGroupsPopover", "delete_group"                          );

        String viewMembers = (view_members == null) ? getString(R.string.groups_nonowner_public_popover_view_members) : view_members;
        String inviteFriends = (invite_friends == null) ? getString(R.string.groups_nonowner_public_popover_invite_friends) : invite_friends;
        String leaveGroup = (leave_group == null) ? getString(R.string.groups_nonowner_private_popover_leave_group) : leave_group;


        String inviteCode = (invite_code == null) ? getString(R.string.groups_owner_popover_invite_code) : invite_code;
        String manageUsers = (manage_users == null) ? getString(R.string.groups_owner_popover_manage_users) : manage_users;
        String manageGroup = (manage_group == null) ? getString(R.string.groups_owner_popover_manage_group) : manage_group;
        String deleteGroup = (delete_group == null) ? getString(R.string.groups_owner_popover_delete_group) : delete_group;

        // Assigned once in whichever branch runs, so the click handlers of that layout can dismiss
        // it.
        final EasyDialog actions_dialog;
        if (received_is_owner){
             // OWNER
            if ( received_is_primary ){
                // Primary owner: view members, invite friends, invite code, manage users and
                // manage group, with no delete.
                @SuppressLint("InflateParams") final View contentView = View.inflate(GroupChat.this, R.layout.popover_primary_view_owner, null);
                final Button view_members_button = (Button) contentView.findViewById(R.id.viewMembers);
                view_members_button.setTypeface(SLEEKL);

                final Button invite_friends_button = (Button) contentView.findViewById(R.id.inviteFriends);
                invite_friends_button.setTypeface(SLEEKL);

                final Button invite_code_button = (Button) contentView.findViewById(R.id.showInviteCode);
                invite_code_button.setTypeface(SLEEKL);

                final Button manage_users_button = (Button) contentView.findViewById(R.id.manageUsers);
                manage_users_button.setTypeface(SLEEKL);

                final Button manage_group_button = (Button) contentView.findViewById(R.id.manageGroup);
                manage_group_button.setTypeface(SLEEKL);
                
                
                view_members_button.setText(viewMembers);
                invite_friends_button.setText(inviteFriends);
                invite_code_button.setText(inviteCode);
                manage_users_button.setText(manageUsers);
                manage_group_button.setText(manageGroup);


                Paint paint = new Paint();
                paint.setTextSize(14);
                paint.setTypeface(SLEEKL);
                paint.setColor(Color.parseColor("#555555"));
                paint.setStyle(Paint.Style.FILL);

                Rect bounds = new Rect();
                paint.getTextBounds(inviteCode, 0, inviteCode.length(), bounds);

                int realwidth = bounds.width();


                // Popover width is the measured label width plus 40, passed through
                // MibeniaUtils.DP_PX. Example: a label measuring 60 gives DP_PX(100), and that
                // result is cast to int for the layout params. An empty label measures 0, so the
                // width becomes DP_PX(40). Only this one label is measured; the other buttons'
                // labels do not affect the width.
                int scalewidth = (int) MibeniaUtils.DP_PX(realwidth + 40,GroupChat.this);


                RelativeLayout rl = (RelativeLayout) contentView.findViewById(R.id.relativeGroupLayout);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scalewidth,ViewGroup.LayoutParams.WRAP_CONTENT);

                rl.setLayoutParams(params);

                // The popover sits left of actionButton with 100 ms fades, and a touch outside
                // closes it.
                actions_dialog = new EasyDialog(GroupChat.this)
                        .setLayout(contentView)
                        .setBackgroundColor(getResources().getColor(R.color.color_white))
                        .setLocationByAttachedView(actionButton)
                        .setGravity(EasyDialog.GRAVITY_LEFT)
                        .setAnimationAlphaShow(100, 0.0f, 1.0f)
                        .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                        .setTouchOutsideDismiss(true)
                        .setMatchParent(false)
                        .setMarginLeftAndRight(0, 0)
                        .setOutsideColor(getResources().getColor(R.color.outside_color_trans))
                        .show();
                
                
                // The window bars take the translucent outside color so the whole screen looks
                // dimmed around the popover.
                Window window = actions_dialog.getDialog().getWindow();
                if (window != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);


                    window.setStatusBarColor(getResources().getColor(R.color.outside_color_trans));

                    window.setNavigationBarColor(getResources().getColor(R.color.outside_color_trans));
                }




                view_members_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions_dialog.dismiss();
                        // Actions wait 200 ms after the dismiss, so the popover's fade-out runs
                        // before the next screen or popover appears.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Member, invite and manage screens all get the group id and the
                                // current name.
                                Intent intent = new Intent(GroupChat.this, GroupsViewGroupMembers.class);
                                intent.putExtra("group_id", GroupChat.this.groupID);
                                intent.putExtra("group_name", subtitleString);
                                startActivity(intent);

                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                            }
                        }, 200);
                    }
                });


                invite_friends_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions_dialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(GroupChat.this, GroupsInviteFriends.class);
                                intent.putExtra("group_id", GroupChat.this.groupID);
                                intent.putExtra("group_name", subtitleString);
                                startActivity(intent);

                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                            }
                        }, 200);
                    }
                });


                // Shows the invite code in its own popover after this one has faded.
                invite_code_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions_dialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showInviteCode();
                            }
                        }, 200);
                    }
                });


                manage_users_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions_dialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(GroupChat.this,GroupsManageGroupUsers.class);
                                intent.putExtra("group_id", GroupChat.this.groupID);
                                intent.putExtra("group_name", subtitleString);
                                startActivity(intent);

                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);


                            }
                        }, 200);
                    }
                });


                // Opens the edit popover through manageGroupAction.
                manage_group_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions_dialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                               manageGroupAction();
                            }
                        }, 200);
                    }
                });

                
            } else {
                // Owner of a non-primary group: no view-members button, but a delete button in the
                // bold typeface.
                @SuppressLint("InflateParams") final View contentView = View.inflate(GroupChat.this, R.layout.popover_owner_view, null);

                final Button invite_friends_button = (Button) contentView.findViewById(R.id.inviteFriends);
                invite_friends_button.setTypeface(SLEEKL);

                final Button invite_code_button = (Button) contentView.findViewById(R.id.showInviteCode);
                invite_code_button.setTypeface(SLEEKL);

                final Button manage_users_button = (Button) contentView.findViewById(R.id.manageUsers);
                manage_users_button.setTypeface(SLEEKL);

                final Button manage_group_button = (Button) contentView.findViewById(R.id.manageGroup);
                manage_group_button.setTypeface(SLEEKL);

                final Button delete_group_button = (Button) contentView.findViewById(R.id.deleteGroup);
                delete_group_button.setTypeface(SLEEKB);



                invite_friends_button.setText(inviteFriends);
                invite_code_button.setText(inviteCode);
                manage_users_button.setText(manageUsers);
                manage_group_button.setText(manageGroup);
                delete_group_button.setText(deleteGroup);


                Paint paint = new Paint();
                paint.setTextSize(14);
                paint.setTypeface(SLEEKL);
                paint.setColor(Color.parseColor("#555555"));
                paint.setStyle(Paint.Style.FILL);

                Rect bounds = new Rect();
                paint.getTextBounds(inviteCode, 0, inviteCode.length(), bounds);

                int realwidth = bounds.width();


                // Same width rule as the primary owner popover, measured from the invite-code
                // label.
                int scalewidth = (int) MibeniaUtils.DP_PX(realwidth + 40,GroupChat.this);


                RelativeLayout rl = (RelativeLayout) contentView.findViewById(R.id.relativeGroupLayout);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scalewidth,ViewGroup.LayoutParams.WRAP_CONTENT);

                rl.setLayoutParams(params);

                actions_dialog = new EasyDialog(GroupChat.this)
                        .setLayout(contentView)
                        .setBackgroundColor(getResources().getColor(R.color.color_white))
                        .setLocationByAttachedView(actionButton)
                        .setGravity(EasyDialog.GRAVITY_LEFT)
                        .setAnimationAlphaShow(100, 0.0f, 1.0f)
                        .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                        .setTouchOutsideDismiss(true)
                        .setMatchParent(false)
                        .setMarginLeftAndRight(0, 0)
                        .setOutsideColor(getResources().getColor(R.color.outside_color_trans))
                        .show();
                
                
                Window window = actions_dialog.getDialog().getWindow();
                if (window != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                    window.setStatusBarColor(getResources().getColor(R.color.outside_color_trans));

                    window.setNavigationBarColor(getResources().getColor(R.color.outside_color_trans));
                }





                invite_friends_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions_dialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(GroupChat.this, GroupsInviteFriends.class);
                                intent.putExtra("group_id", GroupChat.this.groupID);
                                intent.putExtra("group_name", subtitleString);
                                startActivity(intent);

                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                            }
                        }, 200);
                    }
                });


                invite_code_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions_dialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showInviteCode();
                            }
                        }, 200);
                    }
                });

                manage_users_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions_dialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(GroupChat.this,GroupsManageGroupUsers.class);
                                intent.putExtra("group_id", GroupChat.this.groupID);
                                intent.putExtra("group_name", subtitleString);
                                startActivity(intent);

                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);


                            }
                        }, 200);
                    }
                });

                manage_group_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions_dialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                manageGroupAction();
                            }
                        }, 200);
                    }
                });

                // Texts for the delete confirmation, looked up once when the popover is built.
                final String alert_title_delete_group_raw               = Localize.translate(this,"alert", "alert_title_delete_group"               , null);
                final String alert_title_delete_group_content           = Localize.translate(this,"alert", "alert_title_delete_group_content"               , null);
                final String alert_button_yes                           = Localize.translate(this,"alert", "alert_button_yes"                       , null);
                final String alert_button_no                            = Localize.translate(this,"alert", "alert_button_no"                        , null);
        
        
                String alert_title_delete_group_content_mirror = (alert_title_delete_group_content == null) ? "Are you sure?\nThis action cannot be undone!" : alert_title_delete_group_content;
        
        
                // The translation uses %@ placeholders, which become %s for String.format. "Delete
                // '%@'" with the group Hikers gives "Delete 'Hikers'".
                String alert_title_delete_group = (alert_title_delete_group_raw == null) ? "Delete '%@'" : alert_title_delete_group_raw;
                alert_title_delete_group = alert_title_delete_group.replace("%@", "%s");
                
                
                final String alert_title_delete_group_final = alert_title_delete_group;
        
        
        
        
        
                String alert_button_yes_mirror = (alert_button_yes == null) ? "Yes" : alert_button_yes;
                final String alert_button_yes_mirror_final = alert_button_yes_mirror;
        
        
                String alert_button_no_mirror = (alert_button_no == null) ? "No" : alert_button_no;
                final String alert_button_no_mirror_final = alert_button_no_mirror;
                
                
                
                delete_group_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions_dialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The confirmation opens after the popover's 200 ms delay. Yes
                                // runs tryDeleteGroup, and the buttons take the secondary color
                                // after show().
                                AlertDialog delete_alert = new AlertDialog.Builder(GroupChat.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                                        .setIcon(null)
                                        .setTitle(String.format(Locale.US, alert_title_delete_group_final, subtitleString))
                                        .setMessage(alert_title_delete_group_content_mirror)
                                        .setPositiveButton(alert_button_yes_mirror_final, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                tryDeleteGroup();
                                            }
                                        })
                                        .setNegativeButton(alert_button_no_mirror_final, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                //do nothing
                                            }
                                        })
                                        .show();
                                delete_alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(secondary_color);
                                delete_alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(secondary_color);
                            }
                        }, 200);
                    }
                });
            }
            
            
            
        }
        else {
            if ( received_is_primary ){



                // Primary non-owner: members, invite friends and invite code, with no leave
                // option.
                @SuppressLint("InflateParams") final View contentView = View.inflate(GroupChat.this, R.layout.popover_primary_view, null);
                final Button view_members_button = (Button) contentView.findViewById(R.id.viewMembers);
                view_members_button.setTypeface(SLEEKL);

                final Button invite_friends_button = (Button) contentView.findViewById(R.id.inviteFriends);
                invite_friends_button.setTypeface(SLEEKL);

                final Button invite_code_button = (Button) contentView.findViewById(R.id.showInviteCode);
                invite_code_button.setTypeface(SLEEKL);


                view_members_button.setText(viewMembers);
                invite_friends_button.setText(inviteFriends);
                invite_code_button.setText(inviteCode);


                Paint paint = new Paint();
                paint.setTextSize(14);
                paint.setTypeface(SLEEKL);
                paint.setColor(Color.parseColor("#555555"));
                paint.setStyle(Paint.Style.FILL);

                Rect bounds = new Rect();
                paint.getTextBounds(inviteCode, 0, inviteCode.length(), bounds);

                int realwidth = bounds.width();


                int scalewidth = (int) MibeniaUtils.DP_PX(realwidth + 40,GroupChat.this);


                RelativeLayout rl = (RelativeLayout) contentView.findViewById(R.id.relativeGroupLayout);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scalewidth,ViewGroup.LayoutParams.WRAP_CONTENT);

                rl.setLayoutParams(params);

                actions_dialog = new EasyDialog(GroupChat.this)
                        .setLayout(contentView)
                        .setBackgroundColor(getResources().getColor(R.color.color_white))
                        .setLocationByAttachedView(actionButton)
                        .setGravity(EasyDialog.GRAVITY_LEFT)
                        .setAnimationAlphaShow(100, 0.0f, 1.0f)
                        .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                        .setTouchOutsideDismiss(true)
                        .setMatchParent(false)
                        .setMarginLeftAndRight(0, 0)
                        .setOutsideColor(getResources().getColor(R.color.outside_color_trans))
                        .show();


                Window window = actions_dialog.getDialog().getWindow();
                if (window != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                    window.setStatusBarColor(getResources().getColor(R.color.outside_color_trans));

                    window.setNavigationBarColor(getResources().getColor(R.color.outside_color_trans));
                }






                view_members_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions_dialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(GroupChat.this, GroupsViewGroupMembers.class);
                                intent.putExtra("group_id", GroupChat.this.groupID);
                                intent.putExtra("group_name", subtitleString);
                                startActivity(intent);

                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                            }
                        }, 200);
                    }
                });


                invite_friends_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions_dialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(GroupChat.this, GroupsInviteFriends.class);
                                intent.putExtra("group_id", GroupChat.this.groupID);
                                intent.putExtra("group_name", subtitleString);
                                startActivity(intent);

                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                            }
                        }, 200);
                    }
                });


                invite_code_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions_dialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showInviteCode();
                            }
                        }, 200);
                    }
                });

            } else {
                // Other non-owners get either the private layout, with members and leave, or the
                // public one, which also offers invite friends.
                if (privacy.equals("private")){
                    @SuppressLint("InflateParams") final View contentView = View.inflate(GroupChat.this, R.layout.popover_non_owner_private, null);
                    final Button view_members_button = (Button) contentView.findViewById(R.id.viewMembers);
                    view_members_button.setTypeface(SLEEKL);


                    final Button leave_group_button = (Button) contentView.findViewById(R.id.leaveGroup);
                    leave_group_button.setTypeface(SLEEKB);


                    view_members_button.setText(viewMembers);
                    leave_group_button.setText(leaveGroup);


                    Paint paint = new Paint();
                    paint.setTextSize(14);
                    paint.setTypeface(SLEEKL);
                    paint.setColor(Color.parseColor("#555555"));
                    paint.setStyle(Paint.Style.FILL);

                    Rect bounds = new Rect();
                    // These layouts size themselves from the view-members label instead of the
                    // invite-code label.
                    paint.getTextBounds(viewMembers, 0, viewMembers.length(), bounds);

                    int realwidth = bounds.width();


                    int scalewidth = (int) MibeniaUtils.DP_PX(realwidth + 40,GroupChat.this);


                    RelativeLayout rl = (RelativeLayout) contentView.findViewById(R.id.relativeGroupLayout);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scalewidth,ViewGroup.LayoutParams.WRAP_CONTENT);

                    rl.setLayoutParams(params);

                    actions_dialog = new EasyDialog(GroupChat.this)
                            .setLayout(contentView)
                            .setBackgroundColor(getResources().getColor(R.color.color_white))
                            .setLocationByAttachedView(actionButton)
                            .setGravity(EasyDialog.GRAVITY_LEFT)
                            .setAnimationAlphaShow(100, 0.0f, 1.0f)
                            .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                            .setTouchOutsideDismiss(true)
                            .setMatchParent(false)
                            .setMarginLeftAndRight(0, 0)
                            .setOutsideColor(getResources().getColor(R.color.outside_color_trans))
                            .show();


                    Window window = actions_dialog.getDialog().getWindow();
                    if (window != null) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                        window.setStatusBarColor(getResources().getColor(R.color.outside_color_trans));

                        window.setNavigationBarColor(getResources().getColor(R.color.outside_color_trans));
                    }









                    view_members_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actions_dialog.dismiss();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(GroupChat.this, GroupsViewGroupMembers.class);
                                    intent.putExtra("group_id", GroupChat.this.groupID);
                                    intent.putExtra("group_name", subtitleString);
                                    startActivity(intent);

                                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                                }
                            }, 200);
                        }
                    });

                    // These look up the leave-group texts. A null title falls back to
                    // "Leaving '%@'?", which goes through the same %@ to %s replacement.
                    final String alert_title_leaving_raw                    = Localize.translate(this,"alert", "alert_title_leaving"               , null);
                    final String alert_title_leaving_content                = Localize.translate(this,"alert", "alert_title_leaving_content"               , null);
                    final String alert_button_yes                           = Localize.translate(this,"alert", "alert_button_yes"                       , null);
                    final String alert_button_no                            = Localize.translate(this,"alert", "alert_button_no"                        , null);


                    String alert_title_leaving_content_mirror = (alert_title_leaving_content == null) ? "Are you sure?" : alert_title_leaving_content;


                    String alert_title_leaving = (alert_title_leaving_raw == null) ? "Leaving '%@'?" : alert_title_leaving_raw;
                    alert_title_leaving = alert_title_leaving.replace("%@", "%s");




                    final String alert_title_leaving_final = alert_title_leaving;




                    String alert_button_yes_mirror = (alert_button_yes == null) ? "Yes" : alert_button_yes;
                    final String alert_button_yes_mirror_final = alert_button_yes_mirror;


                    String alert_button_no_mirror = (alert_button_no == null) ? "No" : alert_button_no;
                    final String alert_button_no_mirror_final = alert_button_no_mirror;




                    leave_group_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actions_dialog.dismiss();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Yes runs tryLeaveGroup, which closes the chat once the
                                    // server confirms.
                                    AlertDialog leaving_alert = new AlertDialog.Builder(GroupChat.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                                            .setIcon(null)
                                            .setTitle(String.format(Locale.US, alert_title_leaving_final, subtitleString))
                                            .setMessage(alert_title_leaving_content_mirror)
                                            .setPositiveButton(alert_button_yes_mirror_final, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    tryLeaveGroup();
                                                }
                                            })
                                            .setNegativeButton(alert_button_no_mirror_final, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    //do nothing
                                                }
                                            })
                                            .show();
                                    leaving_alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(secondary_color);
                                    leaving_alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(secondary_color);
                                }
                            }, 200);
                        }
                    });

                } else {
                    // Public non-owner: members, invite friends, and leave in the bold typeface.
                    @SuppressLint("InflateParams") final View contentView = View.inflate(GroupChat.this, R.layout.popover_non_owner_public, null);
                    final Button view_members_button = (Button) contentView.findViewById(R.id.viewMembers);
                    view_members_button.setTypeface(SLEEKL);

                    final Button invite_friends_button = (Button) contentView.findViewById(R.id.inviteFriends);
                    invite_friends_button.setTypeface(SLEEKL);

                    final Button leave_group_button = (Button) contentView.findViewById(R.id.leaveGroup);
                    leave_group_button.setTypeface(SLEEKB);


                    view_members_button.setText(viewMembers);
                    invite_friends_button.setText(inviteFriends);
                    leave_group_button.setText(leaveGroup);


                    Paint paint = new Paint();
                    paint.setTextSize(14);
                    paint.setTypeface(SLEEKL);
                    paint.setColor(Color.parseColor("#555555"));
                    paint.setStyle(Paint.Style.FILL);

                    Rect bounds = new Rect();
                    paint.getTextBounds(viewMembers, 0, viewMembers.length(), bounds);

                    int realwidth = bounds.width();


                    int scalewidth = (int) MibeniaUtils.DP_PX(realwidth + 40,GroupChat.this);


                    RelativeLayout rl = (RelativeLayout) contentView.findViewById(R.id.relativeGroupLayout);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scalewidth,ViewGroup.LayoutParams.WRAP_CONTENT);

                    rl.setLayoutParams(params);

                    actions_dialog = new EasyDialog(GroupChat.this)
                            .setLayout(contentView)
                            .setBackgroundColor(getResources().getColor(R.color.color_white))
                            .setLocationByAttachedView(actionButton)
                            .setGravity(EasyDialog.GRAVITY_LEFT)
                            .setAnimationAlphaShow(100, 0.0f, 1.0f)
                            .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                            .setTouchOutsideDismiss(true)
                            .setMatchParent(false)
                            .setMarginLeftAndRight(0, 0)
                            .setOutsideColor(getResources().getColor(R.color.outside_color_trans))
                            .show();


                    Window window = actions_dialog.getDialog().getWindow();
                    if (window != null) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                        window.setStatusBarColor(getResources().getColor(R.color.outside_color_trans));

                        window.setNavigationBarColor(getResources().getColor(R.color.outside_color_trans));
                    }






                    view_members_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actions_dialog.dismiss();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(GroupChat.this, GroupsViewGroupMembers.class);
                                    intent.putExtra("group_id", GroupChat.this.groupID);
                                    intent.putExtra("group_name", subtitleString);
                                    startActivity(intent);

                                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                                }
                            }, 200);
                        }
                    });


                    invite_friends_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actions_dialog.dismiss();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(GroupChat.this, GroupsInviteFriends.class);
                                    intent.putExtra("group_id", GroupChat.this.groupID);
                                    intent.putExtra("group_name", subtitleString);
                                    startActivity(intent);

                                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                                }
                            }, 200);
                        }
                    });

                    final String alert_title_leaving_raw                    = Localize.translate(this,"alert", "alert_title_leaving"               , null);
                    final String alert_title_leaving_content                = Localize.translate(this,"alert", "alert_title_leaving_content"               , null);
                    final String alert_button_yes                           = Localize.translate(this,"alert", "alert_button_yes"                       , null);
                    final String alert_button_no                            = Localize.translate(this,"alert", "alert_button_no"                        , null);


                    String alert_title_leaving_content_mirror = (alert_title_leaving_content == null) ? "Are you sure?" : alert_title_leaving_content;


                    String alert_title_leaving = (alert_title_leaving_raw == null) ? "Leaving '%@'?" : alert_title_leaving_raw;
                    alert_title_leaving = alert_title_leaving.replace("%@", "%s");




                    final String alert_title_leaving_final = alert_title_leaving;




                    String alert_button_yes_mirror = (alert_button_yes == null) ? "Yes" : alert_button_yes;
                    final String alert_button_yes_mirror_final = alert_button_yes_mirror;


                    String alert_button_no_mirror = (alert_button_no == null) ? "No" : alert_button_no;
                    final String alert_button_no_mirror_final = alert_button_no_mirror;

                    // Same confirmation flow as the private layout.
                    leave_group_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actions_dialog.dismiss();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog leaving_alert = new AlertDialog.Builder(GroupChat.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                                            .setIcon(null)
                                            .setTitle(String.format(Locale.US, alert_title_leaving_final, subtitleString))
                                            .setMessage(alert_title_leaving_content_mirror)
                                            .setPositiveButton(alert_button_yes_mirror_final, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    tryLeaveGroup();
                                                }
                                            })
                                            .setNegativeButton(alert_button_no_mirror_final, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    //do nothing
                                                }
                                            })
                                            .show();
                                    leaving_alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(secondary_color);
                                    leaving_alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(secondary_color);
                                }
                            }, 200);
                        }
                    });

                }


            }
        }

    }



    /**
     * Shows the invite code with copy and share buttons next to actionButton. Without a code it
     * does nothing.
     */
    private void showInviteCode() {
        if(invite_code == null){
            return;
        }
        String invite_code_copy_button = Localize.translate(this, "MenuViews", "ShowGroupCode", "codeCopyButton");
        if(invite_code_copy_button == null){
            invite_code_copy_button = getString(R.string.groups_copy_invite_code_button);
        }
        String invite_code_share_button = Localize.translate(this, "MenuViews", "ShowGroupCode", "codeShareButton");
        if(invite_code_share_button == null){
            invite_code_share_button = getString(R.string.groups_share_invite_code_button);
        }
        View codeLayoutView = View.inflate(this, R.layout.groups_show_invite_code_popover,null);
        Button copyButton = codeLayoutView.findViewById(R.id.copyInviteCode);
        copyButton.setTextSize(13);
        copyButton.setTypeface(SLEEKL);
        copyButton.setText(invite_code_copy_button);
        Button shareButton = codeLayoutView.findViewById(R.id.shareInviteCode);
        shareButton.setTextSize(13);
        shareButton.setTypeface(SLEEKL);
        shareButton.setText(invite_code_share_button);
        TextView inviteCodeLabel = codeLayoutView.findViewById(R.id.inviteCodeTextView);
        // The code is shown large and bold, and the popover width below is measured with the same
        // size and typeface.
        inviteCodeLabel.setTextSize(30);
        inviteCodeLabel.setTypeface(SLEEKB);
        inviteCodeLabel.setText(invite_code);

        // Measures the code at size 30 in SLEEKB to size the popover to the code. For example, a
        // code 120 wide plus the 100 margin gives 220, which is then passed through
        // MibeniaUtils.DP_PX.
        Paint mTextPaint = new Paint();
        mTextPaint.setTextSize(30);
        mTextPaint.setTypeface(SLEEKB);
        mTextPaint.setColor(Color.parseColor("#000000"));
        mTextPaint.setStyle(Paint.Style.FILL);
        Rect bounds = new Rect();
        mTextPaint.getTextBounds(invite_code, 0, invite_code.length(), bounds);
        int textWidth = bounds.width();
        int marginCalc = 100;
        int totalCalc = textWidth + marginCalc;
        int px_width = (int) MibeniaUtils.DP_PX(totalCalc,this);

        RelativeLayout inviteRelative = codeLayoutView.findViewById(R.id.relativeGroupLayout);
        RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(px_width,ViewGroup.LayoutParams.WRAP_CONTENT);
        inviteRelative.setLayoutParams(layParam);

        // Same placement and fades as the actions popover it replaces.
        final EasyDialog show_invite_code_dialog = new EasyDialog(this).setLayout(codeLayoutView)
                .setBackgroundColor(getResources().getColor(R.color.color_white))
                .setLocationByAttachedView(actionButton)
                .setGravity(EasyDialog.GRAVITY_LEFT)
                .setAnimationAlphaShow(100, 0.0f, 1.0f)
                .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight(0, 0)
                .setOutsideColor(getResources().getColor(R.color.outside_color_trans))
                .show();

        Window window = show_invite_code_dialog.getDialog().getWindow();
        if(window != null){
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.outside_color_trans));
            window.setNavigationBarColor(getResources().getColor(R.color.outside_color_trans));
        }
        String has_copied_default = "Invite code copied to clipboard";
        String clipboard_text = Localize.translate(this, "MenuViews", "ShowGroupCode", "clipboard_text");
        if (clipboard_text == null){
            clipboard_text = has_copied_default;
        }
        final String finalClipboard_text = clipboard_text;
        // Copy closes the popover, puts the code on the clipboard, and confirms with a toast.
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_invite_code_dialog.dismiss();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText("invite code", invite_code);
                    clipboard.setPrimaryClip(clip);
                    showAlert(finalClipboard_text);
                }
            }
        });

        // Share sends share_text, not the bare code, through the system chooser.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_invite_code_dialog.dismiss();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                sendIntent.putExtra(Intent.EXTRA_TEXT, share_text);
                startActivity(Intent.createChooser(sendIntent, "Share"));
            }
        });


    }


    /**
     * Opens the edit popover. group_photo_string is cleared first, so only a photo picked during
     * this edit gets uploaded.
     */
    private void manageGroupAction() {
        group_photo_string = null;
        View myView = View.inflate(this, R.layout.groups_manage_group_popover,null);
        String default_group_name = getString(R.string.groups_add_group_name);
        String group_name_label = Localize.translate(this, "MenuViews", "AddGroupPopover", "groupNameLabel");
        if(group_name_label == null){
            group_name_label = default_group_name;
        }
        TextView groupNameLabel = myView.findViewById(R.id.groupNameLabel);
        groupNameLabel.setTypeface(SLEEKL);
        groupNameLabel.setText(group_name_label);

        String default_start_typing = getString(R.string.groups_start_typing);
        String group_field = Localize.translate(this, "MenuViews", "AddGroupPopover", "groupNameField");
        if(group_field == null){
            group_field = default_start_typing;
        }
        group_field_manage_group = myView.findViewById(R.id.groupField);
        group_field_manage_group.setTypeface(SLEEKL);
        // The field starts with the current name, with the cursor at its end.
        group_field_manage_group.setText(subtitleString);
        group_field_manage_group.setHint(group_field);
        group_field_manage_group.setSelection(group_field_manage_group.getText().length());

        String default_group_resort_name = getString(R.string.groups_add_resort_name);
        String add_resort_name_label = Localize.translate(this, "MenuViews", "AddGroupPopover", "resortNameLabel");
        if(add_resort_name_label == null){
            add_resort_name_label = default_group_resort_name;
        }
        TextView addResortLabel = myView.findViewById(R.id.resortNameLabel);
        addResortLabel.setTypeface(SLEEKL);
        addResortLabel.setText(add_resort_name_label);

        String default_add_resort_name_placeholder = getString(R.string.groups_add_resort_name_placeholder);
        String resort_field = Localize.translate(this, "MenuViews", "AddGroupPopover", "resortNameField");
        if(resort_field == null){
            resort_field = default_add_resort_name_placeholder;
        }

        resort_field_manage_group = myView.findViewById(R.id.resortField);
        resort_field_manage_group.setTypeface(SLEEKL);
        resort_field_manage_group.setHint(resort_field);
        // The resort name shows only when both the id and the name are known.
        if(resort_id != null && resort_name != null) {
            resort_field_manage_group.setText(resort_name);
        }
        // In primary groups the resort field is greyed and tapping it does nothing.
        if(this.received_is_primary) {
            resort_field_manage_group.setBackgroundResource(R.drawable.round_gray_border_gray);
        }
        resort_field_manage_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show my resorts
                if(!received_is_primary) {
                    Intent userResortIntent = new Intent(GroupChat.this, UserResorts.class);
                    startActivityForResult(userResortIntent, REQUEST_FETCH_RESORT_EDIT);
                    if (!isTablet) {
                        GroupChat.this.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                    }
                }
            }
        });

        String default_broadcast = getString(R.string.broadcast_label);
        String broadcast_label = Localize.translate(this, "MenuViews", "AddGroupPopover", "broadcast_label");
        if(broadcast_label == null){
            broadcast_label = default_broadcast;
        }
        TextView broadcastLabel = myView.findViewById(R.id.broadcastLabel);
        broadcastLabel.setTypeface(SLEEKL);
        broadcastLabel.setText(broadcast_label);
        // The broadcast choices come from the application's JSON object. Every string value
        // becomes a spinner label, and the label whose key equals the current broadcast is
        // preselected. tryManageGroup maps the chosen label back to its key.
        HOOHSingleton singleton = (HOOHSingleton) getApplicationContext();
        if(singleton != null){
            if(singleton.getBroadcast() != null) {
                List<String> broadcastList = new ArrayList<>();
                String selectedBroadcast = null;
                JSONObject allBroadcasts = singleton.getBroadcast();
                try {
                    Iterator<String> iter = allBroadcasts.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        Object value = allBroadcasts.get(key);
                        if(value instanceof String) {
                            String s_value = (String) value;
                            broadcastList.add(s_value);
                            // The key, not the label, is compared with broadcast, since broadcast
                            // holds the server's key.
                            if(key.equals(broadcast)){
                                selectedBroadcast = s_value;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                spinner_broadcast_manage = myView.findViewById(R.id.spinner_broadcast_manage);
                ArrayAdapter<String> broadcastAdapter = new ArrayAdapter<>(this,
                        R.layout.spinner_item, broadcastList);
                spinner_broadcast_manage.setAdapter(broadcastAdapter);
                if(selectedBroadcast != null) {
                    int spinnerPosition = broadcastAdapter.getPosition(selectedBroadcast);
                    spinner_broadcast_manage.setSelection(spinnerPosition);
                }
            }
        }

        String default_group_photo = getString(R.string.groups_group_image_name);
        String group_photo_label = Localize.translate(this, "MenuViews", "AddGroupPopover", "groupPhotoLabel");
        if(group_photo_label == null){
            group_photo_label = default_group_photo;
        }
        TextView photoTextView = myView.findViewById(R.id.imageTextView);
        photoTextView.setTypeface(SLEEKL);
        photoTextView.setText(group_photo_label);

        RelativeLayout changeRelative = myView.findViewById(R.id.imageTextContainer);
        changeRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPhotosActionSheet();
            }
        });
        group_photo = myView.findViewById(R.id.group_photo);
        String default_change_get_group_image = getString(R.string.check_in_cardview_middle_change);
        String change_get_group_image = Localize.translate(this, "MenuViews", "AddGroupPopover", "groupChangeLabel");
        if(change_get_group_image == null){
            change_get_group_image = default_change_get_group_image;
        }
        TextView changeTextView = myView.findViewById(R.id.changeTextView);
        changeTextView.setTextColor(primary_color);
        changeTextView.setText(change_get_group_image);

        // The preview starts from the current group photo until a new one is picked.
        if(avatarLink != null){
            Picasso.get().load(avatarLink).fit().into(group_photo);
        }
        privacy_text_view_manage_group = myView.findViewById(R.id.privacyTextView);
        privacy_text_view_manage_group.setTypeface(SLEEKL);
        privacy_toggle_manage_group = myView.findViewById(R.id.privacyToggleManage);
        String privateDefault = getString(R.string.groups_group_privacy_private);
        String privateString = Localize.translate(this, "MenuViews", "AddGroupPopover", "groupPrivacyLabelPrivate");
        if(privateString == null){
            privateString = privateDefault;
        }
        String publicDefault = getString(R.string.groups_group_privacy_public);
        String publicString = Localize.translate(this, "MenuViews", "AddGroupPopover", "groupPrivacyLabelPublic");
        if(publicString == null){
            publicString = publicDefault;
        }
        // Checked means public. Any privacy other than "private" counts as public here.
        boolean yesOrNo = false;
        if(privacy.equals("private")){
            privacy_text_view_manage_group.setText(privateString);
        }else {
            privacy_text_view_manage_group.setText(publicString);
            yesOrNo = true;
        }
        privacy_toggle_manage_group.setChecked(yesOrNo);
        // The activity itself relabels the switch through onCheckedChanged.
        privacy_toggle_manage_group.setOnCheckedChangeListener(this);

        // Primary groups cannot change their privacy.
        if(received_is_primary){
            privacy_toggle_manage_group.setEnabled(false);
        }

        String default_create_btn_message = getString(R.string.groups_manage_group_button);
        String create_btn_message = Localize.translate(this, "MenuViews", "AddGroupPopover", "editButton");
        if(create_btn_message == null){
            create_btn_message = default_create_btn_message;
        }
        create_group_manage_group = myView.findViewById(R.id.createGroup);
        create_group_manage_group.setTypeface(SLEEKB);
        create_group_manage_group.setText(create_btn_message);
        spinner_manage_group = myView.findViewById(R.id.createGroupProgressView);
        create_group_manage_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryManageGroup();
            }
        });

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        RelativeLayout layout = myView.findViewById(R.id.relativeGroupLayout);
        // The popover is 150 px narrower than the screen and hangs under the toolbar.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width - 150,ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(lp);
        manage_group_dialog = new EasyDialog(this).setLayout(myView)
                .setBackgroundColor(getResources().getColor(R.color.color_white))
                .setLocationByAttachedView(toolbar)
                .setGravity(EasyDialog.GRAVITY_BOTTOM)
                .setAnimationAlphaShow(100, 0.0f, 1.0f)
                .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight(0, 0)
                .setOutsideColor(getResources().getColor(R.color.outside_color_trans))
                .show();

        Window window = manage_group_dialog.getDialog().getWindow();
        if(window != null){
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.outside_color_trans));
            window.setNavigationBarColor(getResources().getColor(R.color.outside_color_trans));
        }


    }

    /**
     * Sheet for choosing the group photo. Camera asks for storage permissions first, since the
     * photo is written to public storage; library opens PHAssetsPicker. Both wait 500 ms before
     * acting, and the results arrive through request codes 400 and 300.
     */
    private void addPhotosActionSheet() {
        final Dialog actionSheet = new Dialog(this, R.style.MibeniaSheet);
        Window dialogWindow = actionSheet.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            dialogWindow.setAttributes(lp);
        }
        actionSheet.setContentView(R.layout.sheet_my_photos_main_fragment_add_photos);
        String default_take_pic = getString(R.string.my_account_take_photo_text);
        String take_pic = Localize.translate(this, "MenuViews", "MyPhotos", "takePhoto");
        if(take_pic == null) {
            take_pic = default_take_pic;
        }
        String default_library = getString(R.string.my_account_photo_library_text);
        String library = Localize.translate(this, "MenuViews", "MyPhotos", "photoLibrary");
        if(library == null) {
            library = default_library;
        }

        Button camera = (Button) actionSheet.findViewById(R.id.camera);
        Button library_btn = (Button) actionSheet.findViewById(R.id.library);
        camera.setTypeface(SLEEKL);
        library_btn.setTypeface(SLEEKL);
        camera.setText(take_pic);
        library_btn.setText(library);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actionSheet.dismiss();

                        if(isPermissionsGranted(GroupChat.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})){
                            cameraAction();
                        }else {
                            askCompactPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResult() {
                                @Override
                                public void permissionGranted() {
                                    cameraAction();
                                }

                                @Override
                                public void permissionDenied() {
                                    //permission denied
                                    showAlert("PERMISSION DENIED!");
                                }

                                @Override
                                public void permissionForeverDenied() {
                                    //user has denied the permission forever
                                    showAlert("PERMISSION FOREVER DENIED");
                                }
                            });

                        }
                    }
                }, 500);
            }
        });
        library_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actionSheet.dismiss();
                        Intent intent = new Intent(GroupChat.this, PHAssetsPicker.class);
                        // for_add_group tells PHAssetsPicker it was opened from the group popover.
                        intent.putExtra("for_add_group",true);
                        // The picker returns its choice as selectedIndexes, read in
                        // onActivityResult.
                        startActivityForResult(intent,REQUEST_FETCH_PHOTO_GALLERY_EDIT);
                        GroupChat.this.overridePendingTransition(R.anim.slide_up, R.anim.stay);
                    }
                }, 500);
            }
        });
        actionSheet.show();
    }

    /**
     * Relabels the privacy text when the manage popover's switch changes: checked shows the public
     * text, unchecked the private one. Other buttons are ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String privateDefault = getString(R.string.groups_group_privacy_private);
        String privateString = Localize.translate(this, "MenuViews", "AddGroupPopover", "groupPrivacyLabelPrivate");
        if(privateString == null){
            privateString = privateDefault;
        }
        String publicDefault = getString(R.string.groups_group_privacy_public);
        String publicString = Localize.translate(this, "MenuViews", "AddGroupPopover", "groupPrivacyLabelPublic");
        if(publicString == null){
            publicString = publicDefault;
        }
        if(buttonView.getId() == R.id.privacyToggleManage){
            if(isChecked){
                privacy_text_view_manage_group.setText(publicString);
            }else {
                privacy_text_view_manage_group.setText(privateString);

            }
        }
    }

    /**
     * Shows the spinner and runs LeaveGroup. Offline it restores the button and shows the
     * connection alert.
     */
    public void tryLeaveGroup() {
        actionButton.setVisibility(View.INVISIBLE);
        spinner.startAnimation();
        spinner.setVisibility(View.VISIBLE);

        boolean isConnected = MibeniaUtils.isNetworkAvailable(this);
        if(isConnected){
            if(groupID == null){
                return;
            }
            new LeaveGroup(this).execute();
        }else {
            actionButton.setVisibility(View.VISIBLE);
            spinner.stopAnimation();
            spinner.setVisibility(View.GONE);
            String alert_message = alertText("content");
            showAlert(alert_message);
        }
    }

    /**
     * Shows the spinner and runs DeleteGroup. Offline it restores the button and shows the
     * connection alert.
     */
    public void tryDeleteGroup() {
        actionButton.setVisibility(View.INVISIBLE);
        spinner.startAnimation();
        spinner.setVisibility(View.VISIBLE);

        boolean isConnected = MibeniaUtils.isNetworkAvailable(this);
        if(isConnected){
            if(groupID == null){
                return;
            }
            new DeleteGroup(this).execute();
        }else {
            actionButton.setVisibility(View.VISIBLE);
            spinner.stopAnimation();
            spinner.setVisibility(View.GONE);
            String alert_message = alertText("content");
            showAlert(alert_message);
        }
    }

    /**
     * Sends the popover's edits. The keyboard is hidden first, then the button becomes a spinner.
     * The name is Java-escaped the way it arrived, privacy comes from the switch, and the
     * broadcast label is mapped back to its key, with "all" when no value matches. ManageGroup
     * posts it and, when a photo was picked, starts the photo upload after the update.
     */
    public void tryManageGroup() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        boolean isConnected = MibeniaUtils.isNetworkAvailable(this);
        if(isConnected){
            create_group_manage_group.setVisibility(View.INVISIBLE);
            spinner_manage_group.setVisibility(View.VISIBLE);
            spinner_manage_group.startAnimation();
            String group_name = this.group_field_manage_group.getText().toString();
            String group_privacy = privacy_toggle_manage_group.isChecked() ? "public" : "private";
            if(this.groupID == null){
                return;
            }
            group_name = StringEscapeUtils.escapeJava(group_name);
            // The selected label is mapped back to its key by the first string value equal to it.
            String spinner_broadcast_val = spinner_broadcast_manage.getSelectedItem().toString();
            String broadcastID = "all";
            HOOHSingleton singleton = (HOOHSingleton) getApplicationContext();
            if(singleton != null){
                if(singleton.getBroadcast() != null) {
                    JSONObject allBroadcasts = singleton.getBroadcast();
                    try {
                        Iterator<String> iter = allBroadcasts.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            Object value = allBroadcasts.get(key);
                            if(value instanceof String) {
                                String s_value = (String) value;
                                if(s_value.equals(spinner_broadcast_val)){
                                    broadcastID = key;
                                    break;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // group_photo_string decides whether ManageGroup goes on to upload a photo.
            new ManageGroup(this, group_name, group_privacy, this.groupID, this.resort_id, this.group_photo_string, broadcastID).execute();
        }else {
            String alert_message = alertText("content");
            showAlert(alert_message);
        }
    }

    /**
     * ManageGroup calls this with the group id, which PhotoCompressAsyncTaskEdit passes on to the
     * upload. Without a picked photo it applies the edits to the screen and closes the popover.
     */
    private void sendImageFunctionEdit(String path) {
        if(group_photo_string != null) {
            new PhotoCompressAsyncTaskEdit(this,path).execute("" + group_photo_string);
        }else {
            create_group_manage_group.setVisibility(View.VISIBLE);
            spinner_manage_group.setVisibility(View.GONE);
            spinner_manage_group.stopAnimation();
            privacy = privacy_toggle_manage_group.isChecked() ? "public" : "private";
            subtitleString = group_field_manage_group.getText().toString();
            navigationSubtitle.setText(subtitleString);
            TextView title = findViewById(R.id.userTitle);
            title.setText(group_field_manage_group.getText().toString());
            manage_group_dialog.dismiss();
        }
    }

    /**
     * Switches between the input row and the broadcast bar by alpha, with 300 ms fades. Owners
     * always get the input. For others, the key "moderators" fades out the input and fades in the
     * bar 300 ms later, disables send, field and upload, and makes the moderators button
     * clickable; any other key does the reverse. setAlpha changes the state at once, and the
     * animation only shows the fade.
     */
    private void setupBroadcast(){
        TextView broadcast_moderators_button = findViewById(R.id.broadcast_moderators_button);
        ImageButton uploadButton = findViewById(R.id.uploadButton);
        // Owners can always post, whatever the broadcast key.
        if(received_is_owner){
            if(broadcastLayout.getAlpha() == 1.0f){
                AlphaAnimation showType = new AlphaAnimation(1, 0);
                showType.setDuration(300);
                broadcastLayout.setAlpha(0);
                broadcastLayout.startAnimation(showType);
            }
            if(typeLayout.getAlpha() == 0.0f){
                AlphaAnimation hideType = new AlphaAnimation(0, 1);
                hideType.setDuration(300);
                typeLayout.setAlpha(1);
                typeLayout.startAnimation(hideType);
            }
            broadcast_moderators_button.setClickable(false);
            sendButton.setEnabled(true);
            sendTextField.setEnabled(true);
            uploadButton.setEnabled(true);
        }else{
            if(broadcast.equals("moderators")){
                if(typeLayout.getAlpha() == 1){
                    AlphaAnimation hideType = new AlphaAnimation(1, 0);
                    hideType.setDuration(300);
                    hideType.setFillAfter(true);
                    typeLayout.setAlpha(0);
                    typeLayout.startAnimation(hideType);
                    if(broadcastLayout.getAlpha() == 0){
                        AlphaAnimation showBroadcast = new AlphaAnimation(0, 1);
                        showBroadcast.setDuration(300);
                        showBroadcast.setFillAfter(true);
                        // The bar starts after the input's 300 ms fade ends, so the two don't
                        // overlap.
                        showBroadcast.setStartOffset(300);
                        broadcastLayout.setAlpha(1);
                        broadcastLayout.startAnimation(showBroadcast);
                    }
                }else{
                    // With both hidden, the bar fades in without waiting.
                    if(typeLayout.getAlpha() == 0 && broadcastLayout.getAlpha() == 0){
                        AlphaAnimation showBroadcast = new AlphaAnimation(0, 1);
                        showBroadcast.setDuration(300);
                        showBroadcast.setFillAfter(true);
                        broadcastLayout.setAlpha(1);
                        broadcastLayout.startAnimation(showBroadcast);
                    }
                }
                broadcast_moderators_button.setClickable(true);
                sendButton.setEnabled(false);
                sendTextField.setEnabled(false);
                uploadButton.setEnabled(false);
            }else{
                if(broadcastLayout.getAlpha() == 1){
                    AlphaAnimation hideBroadcast = new AlphaAnimation(1, 0);
                    hideBroadcast.setDuration(300);
                    hideBroadcast.setFillAfter(true);
                    broadcastLayout.setAlpha(0);
                    broadcastLayout.startAnimation(hideBroadcast);
                    if(typeLayout.getAlpha() == 0){
                        AlphaAnimation showType = new AlphaAnimation(0, 1);
                        showType.setDuration(300);
                        showType.setFillAfter(true);
                        showType.setStartOffset(300);
                        typeLayout.setAlpha(1);
                        typeLayout.startAnimation(showType);
                    }
                }else{
                    if(typeLayout.getAlpha() == 0){
                        AlphaAnimation showType = new AlphaAnimation(0, 1);
                        showType.setDuration(300);
                        showType.setFillAfter(true);
                        typeLayout.setAlpha(1);
                        typeLayout.startAnimation(showType);
                    }
                }
                broadcast_moderators_button.setClickable(false);
                sendButton.setEnabled(true);
                sendTextField.setEnabled(true);
                uploadButton.setEnabled(true);
            }
        }
    }

    private SpannableStringBuilder createSpannableText(String message){
        SpannableStringBuilder phrase = new SpannableStringBuilder(message);
        //Mentions
        String MENTIONS_PATTERN = "\\[{2}.*?]{2}";
        Pattern mentionsPattern = Pattern.compile(MENTIONS_PATTERN);
        //Identify text we are matching

        Matcher matcher = mentionsPattern.matcher(phrase.toString());
        //Get count of mentions
        int i = 0;
        while (matcher.find()) {
            i++;
        }

        if(i > 0) {
            // Each pass rescans from the start, because replacing a token with @name shifts later
            // offsets.
            for (int x = 0; x < i; x++) {
                // The text changes after each replacement, so match again from the start
                matcher = mentionsPattern.matcher(phrase.toString());
                if(matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    String line = phrase.toString().subSequence(start, end).toString();
                    // The mention span carries the name and id taken from the token, so tapping it
                    // opens that user's bio.
                    ClickableURLSpan clickableURL = new ClickableURLSpan(line, "mentions", "left", getUserInfo("username", line), getUserInfo("user_id", line));
                    phrase.setSpan(clickableURL, start, end, 0);
                    phrase.replace(start, end, "@" + getUserInfo("username", line));
                }
            }
        }
        //Emails
        matcher = Patterns.EMAIL_ADDRESS.matcher(phrase.toString());
        // E-mail matches are found on the text after mention replacement, so offsets match the
        // final text.
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String line = phrase.toString().subSequence(start, end).toString();
            ClickableURLSpan clickableURL = new ClickableURLSpan(line, "email", "left", null, null);
            phrase.setSpan(clickableURL, start, end, 0);
        }
        //URLs
        matcher = Patterns.WEB_URL.matcher(phrase.toString());
        // Web addresses get url spans. ClickableURLSpan adds a scheme when one is missing.
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String line = phrase.toString().subSequence(start, end).toString();
            ClickableURLSpan clickableURL = new ClickableURLSpan(line, "url", "left", null, null);
            phrase.setSpan(clickableURL, start, end, 0);
        }
        //Phones
        matcher = Patterns.PHONE.matcher(phrase.toString());
        // Phone numbers get phone spans that open the dialer.
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String line = phrase.toString().subSequence(start, end).toString();
            ClickableURLSpan clickableURL = new ClickableURLSpan(line, "phone", "left", null, null);
            phrase.setSpan(clickableURL, start, end, 0);
        }
        return phrase;
    }

    /**
     * Starts the camera for the group photo. A file error shows a toast.
     */
    private void cameraAction(){
        try {
            dispatchTakePictureIntent();
        } catch (IOException e) {
            Toast toast= Toast.makeText(getApplicationContext(),"CANNOT START CAMERA", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Creates an empty JPEG in DCIM/Camera, named JPEG_ plus a yyyyMMdd_HHmmss stamp, an
     * underscore and a random part that createTempFile adds. Its path is stored in
     * group_photo_string before the camera runs, so onActivityResult knows where the photo went.
     * Locale.UK keeps the stamp in ASCII digits whatever the device language.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.UK).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),"Camera");
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        group_photo_string = image.getAbsolutePath();
        return image;
    }

    /**
     * Launches a camera app only if one resolves the capture intent. The camera writes to a
     * FileProvider URI for the new file, and the result arrives as
     * REQUEST_FETCH_PHOTO_CAMERA_EDIT.
     */
    private void dispatchTakePictureIntent() throws IOException {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // A FileProvider URI lets the camera app write the file without a raw file path.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "me.mibenia.destinationservices.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_FETCH_PHOTO_CAMERA_EDIT);
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }
        }
    }

    /**
     * Builds an opaque color from the r, g and b values in the "colors" preferences, each 0 when
     * missing.
     */
    private void createPrimaryColor(){
        SharedPreferences colors = getSharedPreferences("colors", MODE_PRIVATE);
        primary_color = Color.argb(255, colors.getInt("primary_r", 0),
                colors.getInt("primary_g", 0),
                colors.getInt("primary_b", 0));
    }

    private void createSecondaryColor(){
        SharedPreferences colors = getSharedPreferences("colors", MODE_PRIVATE);
        secondary_color = Color.argb(255, colors.getInt("secondary_r", 0),
                colors.getInt("secondary_g", 0),
                colors.getInt("secondary_b", 0));
    }

    /**
     * Link span whose type picks the tap action and whose direction picks the text color. Mention
     * spans also carry the user's name and id.
     */
    private class ClickableURLSpan extends URLSpan {

        private String type;
        private String direction;
        private String username;
        private String user_id;

        ClickableURLSpan(String url, String type, String direction, String username, String user_id){
            super(url);
            this.type = type;
            this.direction = direction;
            this.username = username;
            this.user_id = user_id;
        }

        public void onClick(View view) {
            String url = this.getURL();
            switch(type) {
                case "mentions":
                    {
                        if(username != null && user_id != null){
                            SharedPreferences defaults = getSharedPreferences("mainDelegate", MODE_PRIVATE);
                            String received_user_id = defaults.getString("user_id", null);
                            // Tapping your own mention does nothing.
                            if(user_id.equals(received_user_id)){
                                break;
                            }
                            // Only the first two words are passed on. A one-word name gives an
                            // empty last name.
                            String[] names = username.split(" ");
                            String user_first_name = names[0];
                            String user_last_name = names.length > 1 ? names[1] : "";
                            Intent UserBioTabBar = new Intent(GroupChat.this, UserBioTabBar.class);
                            UserBioTabBar.putExtra("user_id", user_id);
                            UserBioTabBar.putExtra("user_first_name", user_first_name);
                            UserBioTabBar.putExtra("user_last_name", user_last_name);
                            startActivity(UserBioTabBar);
                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                    }
                    break;
                case "phone":
                    {
                        String number = url;
                        Intent call = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
                        startActivity(call);
                    }
                    break;
                case "url":
                    {
                        try {
                            if(!(url.startsWith("http://") || url.startsWith("https://"))){
                                url = "http://" + url;
                            }
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "email":
                    {
                        // The chooser opens a new mail to the tapped address with an empty subject
                        // and body.
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        String aEmailList[] = {url};
                        intent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
                        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                        intent.putExtra(android.content.Intent.EXTRA_CC, "");
                        intent.setType("text/html");
                        startActivity(Intent.createChooser(intent, "Send email"));
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Text is black for direction "left" and white otherwise, and always underlined. This
         * class only passes "left".
         */
        public void updateDrawState(TextPaint textPaint) {
            textPaint.setColor(direction.equals("left") ? Color.BLACK: Color.WHITE);
            textPaint.setUnderlineText(true);
        }
    }

    /**
     * Returns a localized alert string: "title" gives the error title, "content" the connection
     * message, anything else the OK label, each with an English fallback.
     */
    private String alertText(String type){
        String alert_title = Localize.translate(this, "alert", "alert_title", null);
        if(alert_title == null){
            alert_title = "ERROR";
        }
        String alert_content = Localize.translate(this, "alert", "alert_content", null);
        if(alert_content == null){
            alert_content = "Check your internet connection";
        }
        String alert_button_ok = Localize.translate(this, "alert", "alert_button_ok", null);
        if(alert_button_ok == null){
            alert_button_ok = "Ok";
        }
        switch (type) {
            case "title":{
                return alert_title;
            }
            case "content":{
                return alert_content;
            }
            default:{
                return alert_button_ok;
            }
        }
    }

    /**
     * Uploads the compressed group photo as a base64 data URI to uploadPhotos, with the group as
     * the object. Whatever the reply, it restores the button, applies the edited privacy and name
     * to the screen, and closes the popover. Only a reply with saved true also puts the new photo
     * in the header avatar.
     */
    private static class UploadPhotosEdit extends AsyncTask<Object, String, String> {

        private WeakReference<GroupChat> activityReference;
        private String group_id;

        UploadPhotosEdit(GroupChat context, String group_id) {
            activityReference = new WeakReference<>(context);
            this.group_id = group_id;
        }

        @Override
        protected String doInBackground(Object... strings) {
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return null;
            }
            String response;
            CustomUploadParser jsonUploadParser = new CustomUploadParser();
            SharedPreferences api = activity.getSharedPreferences("API", MODE_PRIVATE);
            String endpoint = api.getString("link", null);
            String key = api.getString("key", null);
            SharedPreferences defaults = activity.getSharedPreferences("mainDelegate", MODE_PRIVATE);
            String user_id = defaults.getString("user_id", null);
            String urlAdress = endpoint + "uploadPhotos/?key=" + key + "&user_id=" + user_id + "&object_type=group&object_id=" + group_id;
            HashMap<String, String> params = new HashMap<>();
            //Get target photo url
            File targetfile = null;
            // Only a File argument is read. A file that does not decode to a bitmap leaves the
            // photo out of the request.
            if (strings[0] != null && (strings[0] instanceof File)){
                targetfile = (File) strings[0];
                String filePath = targetfile.getAbsolutePath();
                Bitmap myBitmap = BitmapFactory.decodeFile(filePath);
                if(myBitmap != null){
                    String photo = MibeniaUtils.getBase64(myBitmap);
                    // The base64 text is prefixed with a data URI header that declares a JPEG.
                    photo = "data:image/jpg;base64," + photo;
                    params.put("", photo);
                }
            }
            response = jsonUploadParser.makeHttpRequest(urlAdress, params);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return;
            }
            // The button and spinner are restored before the reply is inspected, so every outcome
            // ends the busy state.
            activity.create_group_manage_group.setVisibility(View.VISIBLE);
            activity.spinner_manage_group.setVisibility(View.GONE);
            activity.spinner_manage_group.stopAnimation();
            JSONObject json = null;
            try {
                if(response != null){
                    Object jsonType = new JSONTokener(response).nextValue();
                    if (jsonType instanceof JSONObject){
                        json = new JSONObject(response);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(json != null){
                if(json.has("saved")){
                    try {
                        Boolean result = json.getBoolean("saved");
                        if (result) {
                            activity.privacy = activity.privacy_toggle_manage_group.isChecked() ? "public" : "private";
                            activity.subtitleString = activity.group_field_manage_group.getText().toString();
                            activity.navigationSubtitle.setText(activity.subtitleString);
                            TextView UserTitle = activity.findViewById(R.id.userTitle);
                            UserTitle.setText(activity.group_field_manage_group.getText().toString());
                            // The header takes the preview's drawable, so the new photo shows
                            // without another download.
                            activity.avatar.setImageDrawable(activity.group_photo.getDrawable());
                            if(activity.manage_group_dialog != null){
                                activity.manage_group_dialog.dismiss();
                            }
                        } else {
                            activity.privacy = activity.privacy_toggle_manage_group.isChecked() ? "public" : "private";
                            activity.subtitleString = activity.group_field_manage_group.getText().toString();
                            activity.navigationSubtitle.setText(activity.subtitleString);
                            TextView UserTitle = activity.findViewById(R.id.userTitle);
                            UserTitle.setText(activity.group_field_manage_group.getText().toString());
                            if(activity.manage_group_dialog != null){
                                activity.manage_group_dialog.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    activity.privacy = activity.privacy_toggle_manage_group.isChecked() ? "public" : "private";
                    activity.subtitleString = activity.group_field_manage_group.getText().toString();
                    activity.navigationSubtitle.setText(activity.subtitleString);
                    TextView UserTitle = activity.findViewById(R.id.userTitle);
                    UserTitle.setText(activity.group_field_manage_group.getText().toString());
                    if(activity.manage_group_dialog != null){
                        activity.manage_group_dialog.dismiss();
                    }
                }
            }else{
                // With no usable reply the edits are still applied to the screen and the popover
                // closes.
                activity.privacy = activity.privacy_toggle_manage_group.isChecked() ? "public" : "private";
                activity.subtitleString = activity.group_field_manage_group.getText().toString();
                activity.navigationSubtitle.setText(activity.subtitleString);
                TextView UserTitle = activity.findViewById(R.id.userTitle);
                UserTitle.setText(activity.group_field_manage_group.getText().toString());
                if(activity.manage_group_dialog != null){
                    activity.manage_group_dialog.dismiss();
                }
            }
        }
    }

    /**
     * Compresses the picked photo into DCIM/Camera with SiliCompressor in the background, then
     * hands the compressed file to UploadPhotosEdit. A null path ends the chain.
     */
    private static class PhotoCompressAsyncTaskEdit extends AsyncTask<String, String, String> {

        private WeakReference<GroupChat> activityReference;
        private String group_id;

        PhotoCompressAsyncTaskEdit(GroupChat context, String group_id){
            activityReference = new WeakReference<>(context);
            this.group_id = group_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return null;
            }
            File dest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),"Camera");
            return SiliCompressor.with(activity).compress(strings[0], dest);
        }

        @Override
        protected void onPostExecute(String uri) {
            super.onPostExecute(uri);
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return;
            }
            if (uri != null) {
                File location = new File(uri);
                new UploadPhotosEdit(activity, group_id).execute(location);
            }
        }
    }

    //--------------
    // Manage group
    //--------------
    private static class ManageGroup extends AsyncTask<String, String, String> {
        /**
         * ManageGroup posts the edited name, privacy, group, resort and broadcast key to
         * changeGroup. group_photo decides what follows: without it the button is restored at
         * once; with it the restore waits for the photo upload.
         */
        private WeakReference<GroupChat> activityReference;
        private String group_name;
        private String privacy;
        private String group_photo;
        private String group_id;
        private String resort_id;
        private String broadcast_to_send;

        ManageGroup(GroupChat context,String group_name, String privacy, String group_id, String resort_id, String group_photo, String broadcast_to_send) {
            activityReference = new WeakReference<>(context);
            this.group_name = group_name;
            this.privacy = privacy;
            this.group_id = group_id;
            this.resort_id = resort_id;
            this.group_photo = group_photo;
            this.broadcast_to_send = broadcast_to_send;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
            GroupChat activity = activityReference.get();
            if (activity == null) return null;
            JSONParser jParser = new JSONParser();
            // load API parameters
            SharedPreferences CookiePrefs = activity.getSharedPreferences("API", MODE_PRIVATE);
            String apiLink = CookiePrefs.getString("link", null);
            String apiKey = CookiePrefs.getString("key", null);

            // get user_id
            CookiePrefs = activity.getSharedPreferences("mainDelegate", MODE_PRIVATE);
            String user_id = CookiePrefs.getString("user_id", null);

            String url = apiLink + "changeGroup/?key=" + apiKey;
            // Building Parameters
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("privacy", privacy);
            params.put("group_name", group_name);
            params.put("group_id", group_id);
            params.put("resort_id", resort_id);
            params.put("broadcast", broadcast_to_send);

            // Getting JSON from URL
            return jParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(String data) {
            GroupChat activity = activityReference.get();
            if (activity == null) return;

            // With a photo the spinner keeps running, since the upload that follows will restore
            // the button.
            if (group_photo == null || group_photo.equals("")) {
                // revert sending button
                activity.create_group_manage_group.setVisibility(View.VISIBLE);
                // stop spinner
                activity.spinner_manage_group.setVisibility(View.GONE);
                activity.spinner_manage_group.stopAnimation();
            }

            JSONObject jObject = null;
            try {
                if (data != null) {
                    if (new JSONTokener(data).nextValue() instanceof JSONObject) {
                        jObject = new JSONObject(data);
                    }
                    else {
                        jObject = null;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // did receive data?
            if (jObject != null) {

                try {
                    Object objUpdated;
                    // Both keys must be present. get throws when one is missing, and that
                    // exception is only logged.
                    objUpdated = jObject.get("updated");
                    Object objError;
                    objError = jObject.get("error");

                    boolean updated = false;
                    String error = null;

                    if (objUpdated instanceof Boolean) {
                        updated = (Boolean) objUpdated;
                    }
                    if (objError instanceof String) {
                        error = (String) objError;
                    }

                    // The branch is taken when updated is true and error is a string. A picked
                    // photo then goes through sendImageFunctionEdit; otherwise the new privacy and
                    // name are applied and the popover closes. An error string without updated is
                    // shown as it is; anything else shows the alert title.
                    if (updated && error != null) {
                        // upload photo to the above record if present
                        if (this.group_photo != null && !this.group_photo.equals(""))
                            activity.sendImageFunctionEdit(group_id);
                        else {
                            // refresh values
                            if (activity.privacy_toggle_manage_group.isChecked())
                                activity.privacy = "public";
                            else
                                activity.privacy = "private";
                            activity.subtitleString = activity.group_field_manage_group.getText().toString();
                            activity.navigationSubtitle.setText(activity.subtitleString);
                            TextView title = activity.findViewById(R.id.userTitle);
                            title.setText(activity.group_field_manage_group.getText().toString());
                            // close dialog
                            activity.manage_group_dialog.dismiss();
                        }
                    } else if (error != null) {
                        activity.showAlert(error);
                    } else {
                        activity.showAlert(activity.alertText("title"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // A null or non-object reply shows the connection message.
                activity.showAlert(activity.alertText("content"));
            }
        }

    }

    //--------------
    // Delete group
    //--------------
    private static class DeleteGroup extends AsyncTask<String, String, String> {
        /**
         * DeleteGroup posts deleteGroup for groupID with the user id. When deleted is true and
         * error is a string, the chat closes; an error string alone is shown.
         */
        private WeakReference<GroupChat> activityReference;

        DeleteGroup(GroupChat context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
            GroupChat activity = activityReference.get();
            if (activity == null) return null;
            JSONParser jParser = new JSONParser();
            // load API parameters
            SharedPreferences CookiePrefs = activity.getSharedPreferences("API", MODE_PRIVATE);
            String apiLink = CookiePrefs.getString("link", null);
            String apiKey = CookiePrefs.getString("key", null);

            // get user_id
            CookiePrefs = activity.getSharedPreferences("mainDelegate", MODE_PRIVATE);
            String user_id = CookiePrefs.getString("user_id", null);

            String url = apiLink + "deleteGroup/?key=" + apiKey;
            // Building Parameters
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("group_id", activity.groupID);

            // Getting JSON from URL
            return jParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(String data) {
            GroupChat activity = activityReference.get();
            if (activity == null) return;

            // revert message button
            activity.actionButton.setVisibility(View.VISIBLE);
            // stop spinner
            activity.spinner.stopAnimation();
            // The spinner is stopped before the reply is checked, so the actions button returns in
            // every case.
            activity.spinner.setVisibility(View.GONE);

            JSONObject jObject = null;
            try {
                if (data != null) {
                    if (new JSONTokener(data).nextValue() instanceof JSONObject) {
                        jObject = new JSONObject(data);
                    }
                    else {
                        jObject = null;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // did receive data?
            if (jObject != null) {

                try {
                    Object objDeleted;
                    objDeleted = jObject.get("deleted");
                    Object objError;
                    objError = jObject.get("error");

                    boolean deleted = false;
                    String error = null;

                    if (objDeleted instanceof Boolean) {
                        deleted = (Boolean) objDeleted;
                    }
                    if (objError instanceof String) {
                        error = (String) objError;
                    }

                    if (deleted && error != null) {
                        activity.finish();
                        activity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                    } else if (error != null) {
                        activity.showAlert(error);
                    } else {
                        activity.showAlert(activity.alertText("title"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                activity.showAlert(activity.alertText("content"));
            }
        }

    }

    //--------------
    // Leave group
    //--------------
    private static class LeaveGroup extends AsyncTask<String, String, String> {
        /**
         * LeaveGroup posts leaveGroup for the user. When left is true it finishes the chat, first
         * setting RESULT_OK if the chat was started for a result.
         */
        private WeakReference<GroupChat> activityReference;

        LeaveGroup(GroupChat context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
            GroupChat activity = activityReference.get();
            if (activity == null) return null;
            JSONParser jParser = new JSONParser();

            // load API parameters
            SharedPreferences CookiePrefs = activity.getSharedPreferences("API", MODE_PRIVATE);
            String apiLink = CookiePrefs.getString("link", null);
            String apiKey = CookiePrefs.getString("key", null);

            // get user_id
            CookiePrefs = activity.getSharedPreferences("mainDelegate", MODE_PRIVATE);
            String user_id = CookiePrefs.getString("user_id", null);

            String url = apiLink + "leaveGroup/?key=" + apiKey;
            // Building Parameters
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("group_id", activity.groupID);

            // Getting JSON from URL
            return jParser.makeHttpRequest(url, "POST", params);

        }

        @Override
        protected void onPostExecute(String data) {

            GroupChat activity = activityReference.get();
            if (activity == null) return;

            // revert message button
            activity.actionButton.setVisibility(View.VISIBLE);
            // stop spinner
            activity.spinner.stopAnimation();
            activity.spinner.setVisibility(View.GONE);

            JSONObject jObject = null;
            try {
                if (data != null) {
                    if (new JSONTokener(data).nextValue() instanceof JSONObject) {
                        jObject = new JSONObject(data);
                    }
                    else {
                        jObject = null;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // did receive data?
            if (jObject != null) {

                try {
                    Object objLeft;
                    objLeft = jObject.get("left");
                    Object objError;
                    objError = jObject.get("error");

                    boolean left = false;
                    String error = null;

                    if (objLeft instanceof Boolean) {
                        left = (Boolean) objLeft;
                    }
                    if (objError instanceof String) {
                        error = (String) objError;
                    }

                    if (left) {
                        // report the result to the calling activity if there is one
                        if (activity.getCallingActivity() != null) {
                            Intent returnIntent = new Intent();
                            activity.setResult(Activity.RESULT_OK,returnIntent);
                            activity.finish();
                            activity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                        } else {
                            activity.finish();
                            activity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                        }
                    } else if (error != null) {
                        activity.showAlert(error);
                    } else {
                        activity.showAlert(activity.alertText("title"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                activity.showAlert(activity.alertText("content"));
            }

        }

    }

    //----------------------
    // loading resort users
    //----------------------
    private static class GetResortUsers extends AsyncTask<String, String, String> {
        /**
         * GetResortUsers fetches the group's chat users for mentions. A null, non-array or empty
         * reply calls tryGetResortUsers again at once, so it keeps asking until users arrive or
         * the device goes offline.
         */
        private WeakReference<GroupChat> activityReference;

        GetResortUsers(GroupChat context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
            GroupChat activity = activityReference.get();
            if (activity == null) return null;
            JSONParser jParser = new JSONParser();
            // load API parameters
            SharedPreferences CookiePrefs = activity.getSharedPreferences("API", MODE_PRIVATE);
            String apiLink = CookiePrefs.getString("link", null);
            String apiKey = CookiePrefs.getString("key", null);

            String url = apiLink + "getGroupChatUsers/?key=" + apiKey;

            // get user_id
            CookiePrefs = activity.getSharedPreferences("mainDelegate", MODE_PRIVATE);
            String user_id = CookiePrefs.getString("user_id", null);

            // Building Parameters
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("group_id", activity.groupID);

            // Getting JSON from URL
            return jParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(String data) {
            GroupChat activity = activityReference.get();
            if (activity == null) return;

            JSONArray jArray = null;
            try {
                if (data != null) {
                    if (new JSONTokener(data).nextValue() instanceof JSONArray) {
                        jArray = new JSONArray(data);
                    }
                    else {
                        jArray = null;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // did receive data?
            if (jArray != null && jArray.length() > 0) {
                // refresh
                activity.didFinishLoadingResortUsers(jArray);
            }
            else {
                // try again
                activity.tryGetResortUsers();
            }

        }

    }

    private static class SendDocument extends AsyncTask<String, Integer, String> {

        /**
         * Uploads a local file as a multipart POST to sendGroupUserChat with type file, showing
         * cancellable progress. The reply is read only on HTTP 200; any other code or a failure
         * yields null and a toast.
         */
        private WeakReference<GroupChat> activityReference;

        /**
         * The dialog is created in onPreExecute and updated and dismissed on the main thread.
         */
        private ProgressDialog mProgressDialog;
        /**
         * Keeps the open connection so the response body can be read after the upload try block.
         */
        private HttpURLConnection conn;

        private String path;

        SendDocument(GroupChat context,String path) {
            activityReference = new WeakReference<>(context);
            this.path = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            GroupChat activity = activityReference.get();
            if (activity == null) return;

            String msg = Localize.translate(activity,"MenuViews", "GroupChatView", "document_uploading");
            if (msg == null) msg = "Uploading...";

            // Progress starts indeterminate and becomes a percentage once the first chunk is
            // written.
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setMessage(msg);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(true);

            // cancel the upload when the dialog is cancelled
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog cancels the task. The copy loop checks isCancelled and
                    // stops, and AsyncTask then calls onCancelled instead of onPostExecute.
                    cancel(true);
                }
            });

            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            GroupChat activity = activityReference.get();
            if (activity == null) return null;

            String lineEnd = "\r\n";
            String twoHyphens = "--";
            // The boundary marks where the multipart body starts and ends; the same value is
            // declared in the Content-Type header.
            String boundary = "*****";
            int bytesRead;
            int responseCode = 0;
            StringBuilder sb = new StringBuilder();
            int bytesAvailable;
            byte[] buffer;
            int maxBufferSize = 4096;
            HttpURLConnection connection;
            DataOutputStream outputStream;

            // load API parameters
            SharedPreferences CookiePrefs = activity.getSharedPreferences("API", MODE_PRIVATE);
            String apiLink = CookiePrefs.getString("link", null);
            String apiKey = CookiePrefs.getString("key", null);

            // get user_id
            CookiePrefs = activity.getSharedPreferences("mainDelegate", MODE_PRIVATE);
            String user_id = CookiePrefs.getString("user_id", null);

            String url = apiLink+"sendGroupUserChat/?key="+apiKey+"&user_id="+user_id+"&chatroom_id="+activity.chatroomID+"&type=file";

            // A missing file returns null, which onPostExecute turns into the alert toast.
            File sourceFile = new File(path);

            if (!sourceFile.exists()) {
                return null;
            }
            else {

                // The form's file name is the part after the last slash of the path.
                String filename = path.substring(path.lastIndexOf("/") + 1);

                FileInputStream fileInputStream = null;
                try {

                    fileInputStream = new FileInputStream(sourceFile);

                    URL requestURL = null;
                    requestURL = new URL(url);

                    // Open a HTTP  connection to  the URL
                    connection = (HttpURLConnection) requestURL.openConnection();
                    conn = connection;
                    connection.setDoInput(true); // Allow Inputs
                    connection.setDoOutput(true); // Allow Outputs
                    connection.setUseCaches(false); // Don't use a Cached Copy
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                    connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                    connection.setRequestProperty("myFile", path);

                    outputStream = new DataOutputStream(connection.getOutputStream());
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\"" + filename + "\"" + lineEnd);

                    outputStream.writeBytes(lineEnd);

                    // available() at the start is the size used for percentages: after 4096 of
                    // 8192 bytes the dialog shows 50.
                    bytesAvailable = fileInputStream.available();

                    buffer = new byte[maxBufferSize];

                    // read file and write it into form...
                    long total = 0;

                    while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                        if (isCancelled()) {
                            fileInputStream.close();
                            return "-4";
                        }

                        total += bytesRead;

                        if (bytesAvailable > 0) {
                            publishProgress((int) ((total * 100) / bytesAvailable));
                        }

                        outputStream.write(buffer, 0, bytesRead);
                    }

                    // send multipart form data necessary after file data...
                    outputStream.writeBytes(lineEnd);
                    // The closing boundary ends the multipart body after the file bytes.
                    outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                    // Responses from the server (code and message)
                    responseCode = connection.getResponseCode();

                    fileInputStream.close();
                    outputStream.flush();
                    outputStream.close();
                } catch (Exception ex) {
                    //Exception handling
                    ex.printStackTrace();
                } finally {
                    try {
                        if (fileInputStream != null) fileInputStream.close();
                    } catch (Exception ignored) {
                    }
                }

                // Only HTTP 200 reads the body. Any other code, including the 0 left by an
                // exception, returns null.
                if(responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedInputStream buf;
                    try {
                        buf = new BufferedInputStream(conn.getInputStream());
                        BufferedReader bufReader = new BufferedReader(new InputStreamReader(buf));
                        while( (line = bufReader.readLine()) != null) {
                            sb.append(line);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    conn.disconnect();

                    return sb.toString();
                }
                else {
                    return null;
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // if we get here, length is known, now set indeterminate to false and set progress to current
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }

        /**
         * The progress dialog is dismissed before the activity check. saved true triggers a poll
         * so the file message appears.
         */
        @Override
        protected void onPostExecute(String result) {
            // dismiss the dialog after the file was uploaded
            this.mProgressDialog.dismiss();

            GroupChat activity = activityReference.get();
            if (activity == null) return;

            JSONObject jComment = null;

            try {
                if (result != null) {
                    if (new JSONTokener(result).nextValue() instanceof JSONObject) {
                        jComment = new JSONObject(result);
                    }
                    else {
                        jComment = null;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                jComment = null;
            }

            // did receive data?
            if (jComment != null) {

                // here is response from server
                if (jComment.has("saved")) {

                    try {
                        boolean saved = jComment.getBoolean("saved");

                        if (saved) {
                            activity.tryGetNewChatMessages();
                        } else {
                            Toast toast = Toast.makeText(activity, activity.alertText("title"), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            else {
                Toast toast = Toast.makeText(activity, activity.alertText("title"), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    private static class DownloadDocumentFileToShare extends AsyncTask<String, Integer, String> {

        /**
         * Copies a picked document from its content URI into chat_download_cache on external
         * storage, so SendDocument can read it by path.
         */
        private ProgressDialog mProgressDialog;
        private WeakReference<GroupChat> activityReference;
        private Uri file_uri;
        private String file_name;

        DownloadDocumentFileToShare(GroupChat context, Uri uri, String fileName) {
            activityReference = new WeakReference<>(context);
            file_uri = uri;
            file_name = fileName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GroupChat activity = activityReference.get();
            if (activity == null)
                return;

            String translation = Localize.translate(activity, "MenuViews", "GroupChatView", "document_downloading");
            if (translation == null)
                translation = "Downloading...";
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setMessage(translation);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... f_name) {
            InputStream input = null;
            OutputStream output = null;
            String pdfPath = null;
            GroupChat activity = activityReference.get();
            // The result is either the copied path or a code string: -1 activity gone, -2 no URI,
            // -3 folder not created, -4 cancelled, -5 a copy error or a name that leads outside
            // the folder.
            if (activity == null)
                return "-1";

            if (file_uri == null)
                return "-2";

            File externalStorageDir = Environment.getExternalStorageDirectory();
            File myDir = new File(externalStorageDir.getAbsolutePath() + "/chat_download_cache/");
            // The cache folder is emptied first, stopping at the first file that cannot be
            // deleted.
            if (!myDir.exists()) {
                if (!myDir.mkdirs()) {
                    return "-3";
                }
            } else if (myDir.isDirectory()) {
                // clear previously cached files
                String[] children = myDir.list();
                if (children != null) {
                    for (String aChildren : children) {
                        File temp = new File(myDir, aChildren);
                        if (!temp.delete()) {
                            break;
                        }
                    }
                }
            }

            // Only the last path part of the display name is used, and the canonical check refuses
            // a name whose file would land outside the cache folder.
            File pdfFile = new File(myDir, new File(file_name).getName());
            pdfPath = pdfFile.getPath();
            try {
                File parentDir = pdfFile.getCanonicalFile().getParentFile();
                if (parentDir == null || !parentDir.equals(myDir.getCanonicalFile()))
                    return "-5";
                input = activity.getContentResolver().openInputStream(file_uri);
                if (input != null) {
                    // available() gives the length used for progress. When it is 0, no percentage
                    // is published and the dialog stays indeterminate.
                    int lenghtOfFile = input.available();
                    output = new FileOutputStream(pdfFile);
                    byte[] buffer = new byte[4096];
                    long total = 0;
                    int count;
                    while (true) {
                        try {
                            if (!((count = input.read(buffer)) != -1)) break;
                            if (isCancelled()) {
                                input.close();
                                return "-4";
                            }

                            total += count;
                            // publishing the progress....
                            if (lenghtOfFile > 0)
                                publishProgress((int) ((total * 100) / lenghtOfFile));
                            output.write(buffer, 0, count);
                        } catch (Exception e) {
                            return "-5";
                        }
                    }

                }
            } catch (Exception e) {
                return "-5";
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }
            }

            return pdfPath;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // if we get here, length is known, now set indeterminate to false
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(final String pdf_path) {
            mProgressDialog.dismiss();

            GroupChat activity = activityReference.get();
            if (activity == null)
                return;

            // A non-null result is handed to trySendDocument, which starts the upload.
            if (pdf_path != null) {
                activity.trySendDocument(pdf_path);
            }
        }

    }

    /**
     * Posts logout with the user id and the device token. A non-empty reply toggles the drawer;
     * once it closes, the social sign-ins are signed out, the mainDelegate preferences are
     * cleared, and the login screen starts with CLEAR_TOP. An empty reply asks again through
     * tryLogout.
     */
    private static class Logout extends AsyncTask<String, String, String> {

        private WeakReference<GroupChat> activityReference;

        Logout(GroupChat context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            GroupChat activity = activityReference.get();
            if (activity == null)
                return null;

            JSONParser jsonParser = new JSONParser();

            SharedPreferences sharedPref = activity.getSharedPreferences("API", Activity.MODE_PRIVATE);
            String api_call = sharedPref.getString("link", null);
            String key = sharedPref.getString("key", null);
            String url = api_call + "logout/?key=" + key;

            SharedPreferences mainDelegatePref = activity.getSharedPreferences("mainDelegate", Activity.MODE_PRIVATE);
            String user_id = mainDelegatePref.getString("user_id", null);

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("udid", SharedPrefManager.getInstance(activity).getDeviceToken());

            return jsonParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(final String result) {
            GroupChat activity = activityReference.get();
            if (activity == null)
                return;

            // hideHUD relies on the HUD created when the confirm button was tapped.
            activity.hideHUD();
            if (result != null && result.length() > 0) {

                activity.mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                    @Override
                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);
                        activity.mDrawerLayout.removeDrawerListener(this);

                        Intent intent = new Intent(activity, LoginScreen.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        LoginManager.getInstance().logOut();
                        GoogleSignInClient googleApiClient = ((HOOHSingleton) activity.getApplicationContext()).getGoogleClient();
                        if (googleApiClient != null)
                            googleApiClient.signOut();
                        // Clearing mainDelegate removes the stored user id and links, so later
                        // screens treat the user as signed out.
                        activity.getSharedPreferences("mainDelegate", Activity.MODE_PRIVATE)
                                .edit()
                                .clear()
                                .apply();
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                    }
                });

                if (activity.mDrawerLayout.isDrawerVisible(Gravity.START)) {
                    activity.mDrawerLayout.closeDrawer(Gravity.START);
                } else {
                    activity.mDrawerLayout.openDrawer(Gravity.START);
                }
            }
            else {
                activity.tryLogout();
            }

        }
    }

    //-------- FILE SHARING ----------

    private static class DownloadFileToShare extends AsyncTask<String, Integer, String> {

        /**
         * Downloads a media message's file into chat_download_cache and shares it. Results: null
         * for success, -2 for the row at position 0, -3 for a non-200 status, -4 when the folder
         * cannot be made, -5 when cancelled, -6 for any exception, -7 when the activity is gone.
         */
        private ProgressDialog mProgressDialog;
        private WeakReference<GroupChat> activityReference;
        private int position;
        private String file_link;

        DownloadFileToShare(GroupChat activity, int position, String link) {
            activityReference = new WeakReference<>(activity);
            this.position = position;
            file_link = link;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            GroupChat activity = activityReference.get();
            if (activity == null)
                return;

            String translation = Localize.translate(activity, "MenuViews", "GroupChatView","document_downloading");
            if (translation == null)
                translation = "Downloading...";
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setMessage(translation);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            GroupChat activity = activityReference.get();
            if (activity == null)
                return "-7";

            // A message at list position 0 is refused before any request is made.
            if (position == 0)
                return "-2";

            HttpURLConnection connection = null;
            InputStream input = null;
            OutputStream output = null;

            try {
                URL url = new URL(file_link);
                // The connection is opened before the folder is prepared, so a failed request
                // leaves cached files untouched.
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so an error response is not saved
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "-3";
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int lenghtOfFile = connection.getContentLength();

                // download the file
                input = connection.getInputStream();

                File externalStorageDir = Environment.getExternalStorageDirectory();

                File myDir = new File(externalStorageDir.getAbsolutePath() + "/chat_download_cache/");
                // The cache folder is emptied before the download, stopping at the first file that
                // cannot be deleted.
                if (!myDir.exists()) {
                    if (!myDir.mkdirs()) {
                        return "-4";
                    }
                } else if (myDir.isDirectory()) {
                    // clear previously cached files
                    String[] children = myDir.list();
                    if (children != null) {
                        for (String aChildren : children) {
                            File temp = new File(myDir, aChildren);
                            if (!temp.delete()) {
                                break;
                            }
                        }
                    }
                }

                // The saved name is the last path part of the link, so files/a.pdf is saved as
                // a.pdf. onPostExecute rebuilds the same path to share it.
                String fileName = file_link.substring(file_link.lastIndexOf('/') + 1);
                File rsFile = new File(myDir, fileName);
                output = new FileOutputStream(rsFile);

                byte[] data = new byte[4096];
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    // allow canceling with back button
                    if (isCancelled()) {
                        input.close();
                        return "-5";
                    }
                    total += count;
                    // publishing the progress....
                    if (lenghtOfFile > 0)
                        publishProgress((int) (total * 100 / lenghtOfFile));
                    // getContentLength may be -1, so percentages are sent only for a known
                    // positive length: after 2048 of 8192 bytes the dialog shows 25.
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                return "-6";
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                // The connection is closed in finally on every path, after the streams.
                if (connection != null)
                    connection.disconnect();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // if we get here, length is known, now set indeterminate to false
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(final String error) {

            GroupChat activity = activityReference.get();
            if (activity == null)
                return;

            mProgressDialog.dismiss();
            if (error == null) {

                String fileName = file_link.substring(file_link.lastIndexOf('/') + 1);

                final String share_file_path = Environment.getExternalStorageDirectory() + "/chat_download_cache/" + fileName;

                try {
                    // The file is scanned first and shared from the scan callback through a
                    // FileProvider URI. A missing file shows the alert title.
                    MediaScannerConnection.scanFile(activity, new String[]{share_file_path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                            File shareFile = new File(share_file_path);
                            if (!shareFile.exists()) {
                                Toast toast = Toast.makeText(activity, activity.alertText("title"), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                toast.show();
                            }

                            else {
                                Uri uriFile = FileProvider.getUriForFile(activity, "me.mibenia.destinationservices.provider", shareFile);
                                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("*/*");
                                intent.putExtra(Intent.EXTRA_STREAM, uriFile);

                                activity.startActivity(Intent.createChooser(intent, "Share File"));
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (error.equals("-1") || error.equals("-2") || error.equals("-3") || error.equals("-4") || error.equals("-5") || error.equals("-6")) {
                Toast toast = Toast.makeText(activity, activity.alertText("title"), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0);
                toast.show();
            }

        }

    }

    private static class DeleteMessage extends AsyncTask<String, String, String> {

        /**
         * Posts deleteChat for one group message. When deleted is true, the row at the saved
         * position is removed with an item animation; otherwise the server's message or the alert
         * title is shown.
         */
        private WeakReference<GroupChat> activityReference;
        private int position;
        private String chat_id;

        DeleteMessage(GroupChat context, int position, String chat_id) {
            activityReference = new WeakReference<>(context);
            this.position = position;
            this.chat_id = chat_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            GroupChat activity = activityReference.get();
            if (activity == null)
                return null;

            JSONParser jsonParser = new JSONParser();

            SharedPreferences sharedPref = activity.getSharedPreferences("API", Activity.MODE_PRIVATE);
            String api_call = sharedPref.getString("link", null);
            String key = sharedPref.getString("key", null);
            String url = api_call + "deleteChat/?key=" + key;

            SharedPreferences mainDelegatePref = activity.getSharedPreferences("mainDelegate", Activity.MODE_PRIVATE);
            String user_id = mainDelegatePref.getString("user_id", null);

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("chat_id", chat_id);
            // chat_type tells the endpoint this id belongs to a group chat.
            params.put("chat_type", "groupChat");

            return jsonParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(final String result) {
            GroupChat activity = activityReference.get();
            if (activity == null)
                return;

            if (result != null && result.length() > 0) {
                JSONObject json_response = null;
                try {
                    Object json = new JSONTokener(result).nextValue();
                    if (json instanceof JSONObject)
                        json_response = new JSONObject(result);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                try {
                    if (json_response != null) {
                        if (json_response.has("deleted")) {
                            boolean done = json_response.getBoolean("deleted");
                            if (done) {
                                activity.feedsList.remove(position);
                                activity.adapter.notifyItemRemoved(position);
                            }
                            else {
                                if (json_response.has("message")) {
                                    String error_message = json_response.getString("message");
                                    Toast toast = Toast.makeText(activity, error_message, Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0);
                                    toast.show();
                                } else {
                                    Toast toast = Toast.makeText(activity, activity.alertText("title"), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0);
                                    toast.show();
                                }
                            }
                        }
                    }
                }
                catch (JSONException e) {
                    Toast toast = Toast.makeText(activity, activity.alertText("title"), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(activity, activity.alertText("title"), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0);
                toast.show();
            }

        }
    }

    //--------- SEND MESSAGE -----------

    private static class SendMessage extends AsyncTask<String, String, String> {

        /**
         * Posts a text message to sendGroupUserChat. The text is escaped with escapeJava in
         * onPreExecute, on the main thread before the background step, so a line break is sent as
         * a backslash followed by n. After any reply the send button is restored and a poll runs;
         * only saved false shows a toast.
         */
        private WeakReference<GroupChat> activityReference;
        private String message;

        SendMessage(GroupChat chat, String message) {
            activityReference = new WeakReference<>(chat);
            this.message = message;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            message = StringEscapeUtils.escapeJava(message);
        }

        @Override
        protected String doInBackground(String... param) {
            GroupChat activity = activityReference.get();
            if (activity == null)
                return null;

            JSONParser jsonParser = new JSONParser();

            SharedPreferences sharedPref = activity.getSharedPreferences("API", Activity.MODE_PRIVATE);
            String api_call = sharedPref.getString("link", null);
            String key = sharedPref.getString("key", null);
            String url = api_call + "sendGroupUserChat/?key=" + key;

            SharedPreferences mainDelegatePref = activity.getSharedPreferences("mainDelegate", Activity.MODE_PRIVATE);
            String user_id = mainDelegatePref.getString("user_id", null);

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("chatroom_id", activity.chatroomID);
            params.put("message", message);

            return jsonParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(final String result) {
            GroupChat activity = activityReference.get();
            if (activity == null)
                return;

            activity.sendButton.setVisibility(View.VISIBLE);
            activity.sendProgress.stopAnimation();
            activity.sendProgress.setVisibility(View.GONE);

            // The poll runs even on failure, so a saved message appears without waiting for the
            // timer.
            activity.tryGetNewChatMessages();

            if (result != null && result.length() > 0) {
                JSONObject json_response = null;
                try {
                    Object json = new JSONTokener(result).nextValue();
                    if (json instanceof JSONObject)
                        json_response = new JSONObject(result);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                try {
                    if (json_response != null) {
                        if (json_response.has("saved")) {
                            boolean done = json_response.getBoolean("saved");
                            if (!done) {
                                Toast toast = Toast.makeText(activity, activity.alertText("title"), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0);
                                toast.show();
                            }
                        }
                    }

                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /* ====================================================================================================================================== */
    // #pragma mark: - Moderators from Current Group ( call Async class - GetModerators )
    private static class GetModerators extends AsyncTask<String, String, String> {
        // Weakreferences
        private WeakReference<GroupChat> activityReference;
        /**
         * The sheet is held weakly like the activity, so a dismissed and collected sheet just
         * skips the spinner work.
         */
        private WeakReference<BottomSheetDialog> dialogReference;
        // only retain a weak reference to the activity
        GetModerators(GroupChat context, BottomSheetDialog dialog) {
            activityReference = new WeakReference<>(context);
            dialogReference = new WeakReference<>(dialog);
        }
        @Override
        protected void onPreExecute()  {
            super.onPreExecute();
            BottomSheetDialog dialog = dialogReference.get();
            if (dialog == null) {
                return;
            } else {
                // The spinner is found in the sheet's content view and runs during the request.
                View bottomSheet = dialog.findViewById(android.R.id.content);
                if (bottomSheet != null) {
                    // Spinner View
                    CircularProgressView spinner = bottomSheet.findViewById(R.id.spinner);
                    spinner.startAnimation();
                    spinner.setVisibility(View.VISIBLE);
                }
            }
        }
        @Override
        protected String doInBackground(String... args) {
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return null;
            }
            JSONParser jsonParser = new JSONParser();
            SharedPreferences apiPreferences = activity.getSharedPreferences("API", MODE_PRIVATE);
            String link = apiPreferences.getString("link", null);
            String key = apiPreferences.getString("key", null);
            String feedURL = link + "getGroupModerators?key=" + key;
            // Receive stored data for authentication
            SharedPreferences mainDelegatePreferences = activity.getSharedPreferences("mainDelegate", MODE_PRIVATE);
            String user_id = mainDelegatePreferences.getString("user_id", null);
            // Building Parameters
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("group_id", activity.groupID);
            // Getting JSON from URL
            return jsonParser.makeHttpRequest(feedURL, "POST", params);
        }
        @Override
        protected void onPostExecute(String rawJSON) {
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return;
            }
            BottomSheetDialog dialog = dialogReference.get();
            if (dialog == null) {
                return;
            } else {
                View bottomSheet = dialog.findViewById(android.R.id.content);
                if (bottomSheet != null) {
                    // Spinner View
                    CircularProgressView spinner = bottomSheet.findViewById(R.id.spinner);
                    spinner.stopAnimation();
                    spinner.setVisibility(View.GONE);
                }
            }
            // we might need to jsonarray or jsonobject
            JSONObject jsonObject = null;
            String jsonString;
            JSONArray jsonArray = null;
            // The reply is either an object, checked for an error string that is shown as an
            // alert, or an array of moderators passed to didGetModerators.
            if (rawJSON != null){
                try {
                    Object json = new JSONTokener(rawJSON).nextValue();
                    if (json instanceof JSONObject) {
                        jsonObject = new JSONObject(rawJSON);
                    } else if (json instanceof JSONArray) {
                        jsonArray = new JSONArray(rawJSON);
                    }
                } catch (JSONException ex) {
                    // Storing JSON not aJSONArray or aJSONObject!?
                    ex.printStackTrace();
                }
            }
            // check for errors
            if (jsonObject != null) {
                try {
                    if (jsonObject.has("error")) {
                        Object jsonContent = jsonObject.get("error");
                        if (jsonContent instanceof String) {
                            jsonString = (String) jsonContent;
                            // Error pop up
                            activity.showAlert(jsonString);
                            return;
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            if (jsonArray != null) {
                activity.didGetModerators(jsonArray);
            }
        }
    }

    // #pragma mark - Async Parse Moderators Array
    private static class ParseModeratorsArray extends AsyncTask<JSONArray, Void, List<ModeratorsFeedItem> > {
        /**
         * Builds moderator items off the main thread. Only string fields are copied. A user id
         * other than the local one gets a chat button, and the last item has no separator.
         */
        private WeakReference<GroupChat> activityReference;
        /**
         * Set when parsing fails. onPostExecute reads it on the main thread after doInBackground
         * has finished.
         */
        private JSONException exception=null;
        // only retain a weak reference to the activity
        ParseModeratorsArray(GroupChat context) {
            activityReference = new WeakReference<>(context);
        }
        @Override
        protected List<ModeratorsFeedItem> doInBackground(JSONArray... jsonObjects) {
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return null;
            }
            String jsonString;
            // get current user id
            SharedPreferences preferences = activity.getSharedPreferences("mainDelegate", MODE_PRIVATE);
            String current_user_id = preferences.getString("user_id", null);
            List<ModeratorsFeedItem> items = new ArrayList<>();
            try {
                //Iterate the jsonArray and print the info of JSONObjects
                for(int i = 0; i < jsonObjects[0].length(); i++){
                    String user_id = null;
                    JSONObject jsonObject = jsonObjects[0].getJSONObject(i);
                    ModeratorsFeedItem moderatorsFeedItem = new ModeratorsFeedItem();
                    if (jsonObject.has("user_id")) {
                        Object jsonContent = jsonObject.get("user_id");
                        if (jsonContent instanceof String) {
                            jsonString = (String) jsonContent;
                            moderatorsFeedItem.setUser_id(jsonString);
                            user_id = jsonString;
                        }
                    }
                    if (jsonObject.has("user_name")) {
                        Object jsonContent = jsonObject.get("user_name");
                        if (jsonContent instanceof String) {
                            jsonString = (String) jsonContent;
                            moderatorsFeedItem.setUser_name(jsonString);
                        }
                    }
                    if (jsonObject.has("user_photo")) {
                        Object jsonContent = jsonObject.get("user_photo");
                        if (jsonContent instanceof String) {
                            jsonString = (String) jsonContent;
                            moderatorsFeedItem.setUser_photo(jsonString);
                        }
                    }
                    if (jsonObject.has("availability")) {
                        Object availabilityObject = jsonObject.get("availability");
                        if (availabilityObject instanceof String) {
                            jsonString = (String) availabilityObject;
                            moderatorsFeedItem.setAvailability(jsonString);
                        }
                    }
                    // to have a chat button we need to have a user_id and the user_ids must differ
                    if (user_id != null) {
                        // Your own entry shows no chat button, matching the dialog's click
                        // handler, which ignores your own id.
                        boolean setShowChatButton;
                        setShowChatButton = !user_id.equals(current_user_id);
                        moderatorsFeedItem.setShow_chat_button(setShowChatButton);
                    }
                    // last item - hide the separator
                    if (i == jsonObjects[0].length() - 1) {
                        // With one moderator, that item is also the last and shows no separator.
                        moderatorsFeedItem.setShow_separator(false);
                    } else {
                        moderatorsFeedItem.setShow_separator(true);
                    }
                    // Items are collected here and appended to the activity's list in
                    // onPostExecute. On a JSONException, none of them are added.
                    items.add(moderatorsFeedItem);
                }
            }
            catch(JSONException e){
                exception=e;
            }
            // The list is still returned after a JSONException, but onPostExecute then shows the
            // alert instead of using it.
            return items;
        }
        @Override
        protected void onPostExecute(List<ModeratorsFeedItem> feedItems) {
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return;
            }
            // On a JSONException the list is left as it is and the adapter is not notified.
            if (exception != null) {
                // Error pop up
                activity.showAlert(activity.alertText("content"));
            } else {
                // Items are appended to the list the adapter already holds, so notifying is enough
                // to show them.
                activity.moderatorsFeedsList.addAll(feedItems);
                activity.moderatorsAdapter.notifyDataSetChanged();
            }
        }
    }
    /* ====================================================================================================================================== */
    // #pragma mark: - Get/ Receive new messages ( call Async class - GetChatMessages )
    private static class GetChatMessages extends AsyncTask<String, String, String> {
        // Weakreferences
        private WeakReference<GroupChat> activityReference;
        // only retain a weak reference to the activity
        GetChatMessages(GroupChat context) {
            activityReference = new WeakReference<>(context);
        }
        @Override
        protected void onPreExecute()  {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... args) {
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return null;
            }
            JSONParser jsonParser = new JSONParser();
            SharedPreferences apiPreferences = activity.getSharedPreferences("API", MODE_PRIVATE);
            String link = apiPreferences.getString("link", null);
            String key = apiPreferences.getString("key", null);
            // First load: page 1 of 20 messages for chatroomID.
            String feedURL = link + "getGroupChat/?key=" + key;
            // Receive stored data for authentication
            SharedPreferences mainDelegatePreferences = activity.getSharedPreferences("mainDelegate", MODE_PRIVATE);
            String user_id = mainDelegatePreferences.getString("user_id", null);
            // Building Parameters
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("chatroom_id", activity.chatroomID);
            // messages per page
            params.put("limit", "20");
            params.put("page", "1");
            // Getting JSON from URL
            return jsonParser.makeHttpRequest(feedURL, "POST", params);
        }
        @Override
        protected void onPostExecute(String rawJSON) {
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return;
            }
            // firstInit is set on any reply, so from now on onResume restarts polling, even after
            // a failed load.
            activity.firstInit = true;
            // layouts enabling
            activity.actionButton.setVisibility(View.VISIBLE);
            // stop Animation of CPV
            activity.spinner.stopAnimation();
            activity.spinner.setVisibility(View.GONE);
            JSONArray jsonArray = null;
            if (rawJSON != null) {
                try {
                    Object json = new JSONTokener(rawJSON).nextValue();
                    if (json instanceof JSONArray) {
                        jsonArray = new JSONArray(rawJSON);
                    }
                } catch (JSONException ex) {
                    // Storing JSON not aJSONArray or aJSONObject
                    ex.printStackTrace();
                }
            }
            // An empty or unreadable reply still shows the name, starts polling and fetches the
            // pin, so the owner flags arrive either way.
            if (jsonArray != null && jsonArray.length() > 0) {
                // items available
                activity.didFinishLoading(jsonArray);
            } else {
                // show undertitle
                activity.navigationSubtitle.setText(activity.subtitleString);
                // no items available - start receiving new items
                activity.startGetNewChatMessages();
                // get pinned message if available
                activity.tryGetTopMessage("get", null, null);
            }
        }
    }
    /* ====================================================================================================================================== */
    // #pragma mark: - Pull down to get previous messages ( call Async class - GetMoreMessages )
    private static class GetMoreMessages extends AsyncTask<String, String, String> {
        // Weakreferences
        private WeakReference<GroupChat> activityReference;
        // only retain a weak reference to the activity
        GetMoreMessages(GroupChat context) {
            activityReference = new WeakReference<>(context);
        }
        @Override
        protected void onPreExecute()  {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... args) {
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return null;
            }
            JSONParser jsonParser = new JSONParser();
            SharedPreferences apiPreferences = activity.getSharedPreferences("API", MODE_PRIVATE);
            String link = apiPreferences.getString("link", null);
            String key = apiPreferences.getString("key", null);
            String feedURL = link + "getGroupChat/?key=" + key;
            // Receive stored data for authentication
            SharedPreferences mainDelegatePreferences = activity.getSharedPreferences("mainDelegate", MODE_PRIVATE);
            String user_id = mainDelegatePreferences.getString("user_id", null);
            // Building Parameters
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("chatroom_id", activity.chatroomID);
            // messages per page
            params.put("limit", "20");
            // currentPage selects the older page. It rises only in didFinishLoadingMore.
            params.put("page", String.valueOf(activity.currentPage) );
            // Getting JSON from URL
            return jsonParser.makeHttpRequest(feedURL, "POST", params);
        }
        @Override
        protected void onPostExecute(String rawJSON) {
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return;
            }
            // show undertitle
            activity.navigationSubtitle.setText(activity.subtitleString);
            // stop refreshing
            activity.swipeRefreshLayout.setRefreshing(false);
            JSONArray jsonArray = null;
            if (rawJSON != null) {
                try {
                    Object json = new JSONTokener(rawJSON).nextValue();
                    if (json instanceof JSONArray) {
                        jsonArray = new JSONArray(rawJSON);
                    }
                } catch (JSONException ex) {
                    // Storing JSON not aJSONArray or aJSONObject!?
                    ex.printStackTrace();
                }
            }
            // A null or empty reply retries at once. A non-empty reply that is not a non-empty
            // array disables pull-to-refresh, as if no older messages were left.
            if (rawJSON != null && rawJSON.length() > 0) {
                if (jsonArray != null && jsonArray.length() > 0) {
                    // items available
                    activity.didFinishLoadingMore(jsonArray);
                } else {
                    // no more messages available
                    activity.swipeRefreshLayout.setEnabled(false);
                }
            } else {
                activity.tryGetMoreMessages();
            }
        }
    }
    /* ====================================================================================================================================== */
    // #pragma mark: - Get/ Receive top message pinned by moderator ( call Async class - GetTopMessage )
    private static class GetTopMessage extends AsyncTask<String, String, String> {
        // Weakreferences
        private WeakReference<GroupChat> activityReference;
        // data from tryGetTopMessage function
        private String type;
        /**
         * type chooses the endpoint: get reads the pin along with the role flags, set pins
         * chat_id, and delete removes the pin. An unknown type sends nothing.
         */
        private String chat_id;
        private String message;

        // only retain a weak reference to the activity
        GetTopMessage(GroupChat context, String type, String chat_id, String message) {
            activityReference = new WeakReference<>(context);
            this.type = type;
            this.chat_id = chat_id;
            this.message = message;
        }
        @Override
        protected void onPreExecute()  {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... args) {
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return null;
            }
            JSONParser jsonParser = new JSONParser();
            SharedPreferences apiPreferences = activity.getSharedPreferences("API", MODE_PRIVATE);
            String link = apiPreferences.getString("link", null);
            String key = apiPreferences.getString("key", null);
            String feedURL = null;
            // Receive stored data for authentication
            SharedPreferences mainDelegatePreferences = activity.getSharedPreferences("mainDelegate", MODE_PRIVATE);
            String user_id = mainDelegatePreferences.getString("user_id", null);
            // Building Parameters
            HashMap<String, String> params = new HashMap<>();
            switch (type) {
                case "get":
                    feedURL = link + "getPinToTopChat/?key=" + key;
                    params.put("user_id", user_id);
                    params.put("group_id", activity.groupID);
                    break;
                case "set":
                    feedURL = link + "setPinToTopChat/?key=" + key;
                    params.put("user_id", user_id);
                    params.put("group_id", activity.groupID);
                    params.put("chat_id", chat_id);
                    break;
                case "delete":
                    feedURL = link + "removePinToTopChat/?key=" + key;
                    params.put("user_id", user_id);
                    params.put("group_id", activity.groupID);
                    break;
            }
            if (feedURL == null) {
                return null;
            }
            // Getting JSON from URL
            return jsonParser.makeHttpRequest(feedURL, "POST", params);
        }
        @Override
        protected void onPostExecute(String rawJSON) {
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return;
            }
            String chat_id;
            String message;
            String isOwner;
            JSONObject jsonObject = null;
            // Replies that are empty or not a JSON object change nothing, so the banner and flags
            // keep their state.
            if (rawJSON != null && rawJSON.length() > 0) {
                try {
                    Object json = new JSONTokener(rawJSON).nextValue();
                    if (json instanceof JSONObject) {
                        jsonObject = new JSONObject(rawJSON);
                    }
                } catch (JSONException ex) {
                    // Storing JSON not aJSONArray or aJSONObject
                    ex.printStackTrace();
                }
                if (jsonObject != null) {
                    switch (type) {
                        // received_is_primary is overwritten on every get, false when missing,
                        // while received_is_owner changes only when is_owner is present. The hint
                        // check and the broadcast setup then run with the new flags. The banner
                        // shows only when both chat_id and message exist.
                        case "get":
                            // get message part
                            // is owner we have to check that
                            chat_id = MibeniaUtils.getJSONString(jsonObject, "chat_id");
                            message = MibeniaUtils.getJSONString(jsonObject, "message");
                            isOwner = MibeniaUtils.getJSONString(jsonObject, "is_owner");
                            boolean isPrimary = false;
                            // broadcast part
                            String broadcast = null;
                            try {
                                if (jsonObject.has("primary")) {
                                    Object jsonContent = jsonObject.get("primary");
                                    if (jsonContent instanceof Boolean) {
                                        isPrimary = (Boolean) jsonContent;
                                    }
                                }
                                if (jsonObject.has("broadcast")) {
                                    Object jsonContent = jsonObject.get("broadcast");
                                    if (jsonContent instanceof String) {
                                        broadcast = (String) jsonContent;
                                    }
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                            activity.received_is_primary = isPrimary;
                            if (isOwner != null) {
                                activity.received_is_owner = MibeniaUtils.stringToBool(isOwner);
                            }
                            // subtitle depends on owner / primary state
                            activity.verifyTopMessageHint();
                            // broadcast
                            if (broadcast != null) {
                                if (!activity.broadcast.equals(broadcast)) {
                                    activity.broadcast = broadcast;
                                    activity.setupBroadcast();
                                }
                            }
                            if (chat_id == null || message == null) {
                                // no pinned messages available
                            } else {
                                // show pinned messages msgs
                                message = MibeniaUtils.unescapeMessage(message);
                                // The pinned text is unescaped and made tappable, the same way a
                                // chat message is rendered.
                                SpannableStringBuilder outputString = activity.createSpannableText(message);
                                // output
                                activity.pinMessage.setText(outputString);
                                activity.pinContainer.setVisibility(View.VISIBLE);
                                activity.has_top_message = true;
                            }
                            break;
                        case "set":
                            // check if successful
                            String pinned;
                            boolean pinnedBool = false;
                            pinned = MibeniaUtils.getJSONString(jsonObject, "pinned");
                            if (pinned != null) {
                                pinnedBool = MibeniaUtils.stringToBool(pinned);
                            }
                            // On a confirmed pin the banner shows the message passed in. An
                            // existing banner is hidden and shown again with the new text.
                            if (pinnedBool) {
                                // disable first
                                if (activity.has_top_message) {
                                    // disable pinned message
                                    activity.pinContainer.setVisibility(View.GONE);
                                    // refill
                                    if (this.message == null) {
                                        activity.pinMessage.setText("");
                                    } else {
                                        this.message = MibeniaUtils.unescapeMessage(this.message);
                                        SpannableStringBuilder outputString = activity.createSpannableText(this.message);
                                        // output
                                        activity.pinMessage.setText(outputString);
                                    }
                                    activity.pinContainer.setVisibility(View.VISIBLE);
                                } else {
                                    if (this.message == null) {
                                        activity.pinMessage.setText("");
                                    } else {
                                        this.message = MibeniaUtils.unescapeMessage(this.message);
                                        SpannableStringBuilder outputString = activity.createSpannableText(this.message);
                                        // output
                                        activity.pinMessage.setText(outputString);
                                    }
                                    activity.pinContainer.setVisibility(View.VISIBLE);
                                    activity.has_top_message = true;
                                }
                            }
                            break;
                        case "delete":
                            // check if successful
                            String removed;
                            boolean removedBool = false;
                            removed = MibeniaUtils.getJSONString(jsonObject, "removed");
                            if (removed != null) {
                                removedBool = MibeniaUtils.stringToBool(removed);
                            }
                            // The banner hides only when the server confirms the removal.
                            if (removedBool) {
                                // disable pinned message
                                activity.pinContainer.setVisibility(View.GONE);
                                activity.has_top_message = false;
                                // remove content
                                activity.pinMessage.setText("");
                            }
                            break;
                    }
                }
            }
        }
    }
    /* ====================================================================================================================================== */
    // #pragma mark: - Get/ Receive chat messages ( call Async class - GetNewChatMessages )
    private static class GetNewChatMessages extends AsyncTask<String, String, String> {
        // Weakreferences
        private WeakReference<GroupChat> activityReference;
        // only retain a weak reference to the activity
        GetNewChatMessages(GroupChat context) {
            activityReference = new WeakReference<>(context);
        }
        @Override
        protected void onPreExecute()  {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... args) {
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return null;
            }
            JSONParser jsonParser = new JSONParser();
            SharedPreferences apiPreferences = activity.getSharedPreferences("API", MODE_PRIVATE);
            String link = apiPreferences.getString("link", null);
            String key = apiPreferences.getString("key", null);
            // Each poll sends the same request as the first load: page 1 of 20.
            // didFinishLoadingNew keeps only the newer messages.
            String feedURL = link + "getGroupChat/?key=" + key;
            // Receive stored data for authentication
            SharedPreferences mainDelegatePreferences = activity.getSharedPreferences("mainDelegate", MODE_PRIVATE);
            String user_id = mainDelegatePreferences.getString("user_id", null);
            // Building Parameters
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("chatroom_id", activity.chatroomID);
            // messages per page
            params.put("limit", "20");
            params.put("page", "1");
            // Getting JSON from URL
            return jsonParser.makeHttpRequest(feedURL, "POST", params);
        }
        @Override
        protected void onPostExecute(String rawJSON) {
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return;
            }
            // show undertitle
            activity.navigationSubtitle.setText(activity.subtitleString);
            // Every reply, even an unusable one, restores the group name in place of the
            // connecting text.
            JSONArray jsonArray = null;
            if (rawJSON != null) {
                try {
                    Object json = new JSONTokener(rawJSON).nextValue();
                    if (json instanceof JSONArray) {
                        jsonArray = new JSONArray(rawJSON);
                    }
                } catch (JSONException ex) {
                    // Storing JSON not aJSONArray or aJSONObject
                    ex.printStackTrace();
                }
            }
            // An empty or non-array response waits for the timer's next tick, as in ToOneChat, so
            // polling stops with the timer when the screen stops.
            if (jsonArray != null && jsonArray.length() > 0) {
                // items available
                activity.didFinishLoadingNew(jsonArray);
            }
        }
    }
    /* ====================================================================================================================================== */

    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener{
        /**
         * Turns raw touches on the chat list into tap and long-press callbacks with a
         * GestureDetector.
         */
        private GestureDetector gestureDetector;
        private ClickListener clicklistener;
        public RecyclerTouchListener(Context context, final RecyclerView recycleView, final ClickListener clicklistener){
            this.clicklistener = clicklistener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true marks a completed single tap, which onInterceptTouchEvent
                    // turns into onClick.
                    return true;
                }
                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press finds the row under the touch and reports its adapter position.
                    View child = recycleView.findChildViewUnder(e.getX(),e.getY());
                    if(child!=null && clicklistener!=null){
                        clicklistener.onLongClick(child,recycleView.getChildAdapterPosition(child));
                    }
                }
            });
        }
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(),e.getY());
            if(child!=null && clicklistener!=null && gestureDetector.onTouchEvent(e)){
                clicklistener.onClick(child,rv.getChildAdapterPosition(child));
            }
            // It always returns false, so the rows still receive the touch events themselves.
            return false;
        }
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }


}
