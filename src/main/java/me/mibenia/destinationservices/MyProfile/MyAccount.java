/*
 * Implements the account screen, where a signed-in user edits name, phone, bio and avatar, changes
 * the password, switches phone, email and profile visibility, and sees their spoken languages and
 * weekly schedule beside the app's navigation drawer. onCreate reads the theme colors and stored
 * profile values from SharedPreferences, builds and localizes the views, and sends one profile
 * request for languages and one for the schedule. Each server action runs in a static AsyncTask
 * that holds the activity only weakly. onPreExecute copies input from the widgets into activity
 * fields, doInBackground posts it with the stored API link and key, and onPostExecute parses the
 * reply, saves accepted values to the "mainDelegate" preferences and shows a snackbar. A missing
 * connection or a reply that fails to parse as expected shows an alert whose button calls the same
 * try method again.
 */
package me.mibenia.destinationservices.MyProfile;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Base64;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.login.LoginManager;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.mateware.snacky.Snacky;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.mibenia.destinationservices.CustomCells.MyAccountLangsAdapter;
import me.mibenia.destinationservices.CustomCells.MyAccountLangsFeedItem;
import me.mibenia.destinationservices.CustomCells.ScheduleAdapter;
import me.mibenia.destinationservices.CustomCells.ScheduleFeedItem;
import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.FWLAlert.MibeniaHUD;
import me.mibenia.destinationservices.FWLAlert.MibeniaSwitch;
import me.mibenia.destinationservices.Helpers.BadgeTask;
import me.mibenia.destinationservices.Helpers.BadgeTaskCompleted;
import me.mibenia.destinationservices.Helpers.CameraUtility;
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
import me.mibenia.destinationservices.NormalUser.CheckInView;
import me.mibenia.destinationservices.NormalUser.HomeView;
import me.mibenia.destinationservices.Operators.Operators;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.Travellers.TravelersPhotosSpacing;
import me.mibenia.destinationservices.Viewers.BrowserView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;
import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

/**
 * Acts as the checked-change listener for the three visibility switches and as the
 * BadgeTaskCompleted receiver that BadgeTask reports to after each resume. The permission-helper
 * base class supplies isPermissionsGranted and askCompactPermissions, which checkCamera uses.
 */
public class MyAccount extends ActivityManagePermission implements CompoundButton.OnCheckedChangeListener, BadgeTaskCompleted {

    /**
     * Request codes for the languages and schedule editor screens. When either editor returns
     * RESULT_OK, onActivityResult reloads the matching list. They differ from REQUEST_CAMERA (0)
     * and SELECT_FILE (1), so all four results can be told apart in one dispatch.
     */
    private static final int MODIFY_LANG = 10;
    private static final int MODIFY_SCHEDULE = 11;

    private ListView mDrawerList;
    private DrawerLayout mDrawerLayout;

    private Typeface SLEEKL;
    private Typeface SLEEKB;

    private EditText firstNameField;
    private EditText lastNameField;
    private TextView phoneTextView;
    private MibeniaSwitch phoneToggle;
    private EditText phoneField;
    private TextView emailContainerInnerTitle;
    private MibeniaSwitch emailToggle;
    private EditText emailField;
    private ImageView avatarImage;
    private Button saveProfileButton;
    private EditText userBioField;

    /**
     * ChangeProfile.onPreExecute copies the form into these fields on the UI thread, and
     * doInBackground reads them later on its worker thread, so the widgets are only touched on the
     * main thread. The same values are written to preferences once the server reports the save.
     */
    private String firstNameToSend;
    private String lastNameToSend;
    private String phoneToSend;
    /**
     * Hold "true" or "false", taken from the matching switch just before a visibility request
     * starts and posted as the "public" parameter.
     */
    private String emailIsChecked;
    private String phoneIsChecked;
    private String bioToSend;

    private Button changePassButton;
    private EditText passField;
    private EditText confirmPassField;

    private TextView privacyTitle;
    private MibeniaSwitch privacy_toggle;
    private String privacyIsChecked;

    /**
     * Base64 PNG of the current avatar bitmap. ChangeProfileImage.onPreExecute fills it, and
     * doInBackground posts it as a data URI.
     */
    private String base64ToSend;
    /**
     * Request codes passed to startActivityForResult for the gallery and camera pickers.
     * onActivityResult routes results back to the matching handler using these codes.
     */
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    /**
     * Remembers which sheet option the user picked: 1 for camera, 2 for gallery, 0 before any
     * choice. onRequestPermissionsResult checks it, so a granted permission opens only the picker
     * the user asked for.
     */
    private int cameraSelection = 0;

    private String passwordToSend, confirmPasswordToSend;
    private CircularProgressView progressViewEmail, progressViewPass;

    /**
     * Set from the isTablet boolean resource in onCreate. It decides portrait locking, button
     * widths, the pinned landscape drawer and the taller first drawer row.
     */
    public boolean isTablet = false;

    /**
     * Created by showHUD and dismissed by hideHUD around the logout request.
     */
    private MibeniaHUD hud;

    /**
     * Strong reference to the Picasso target that loads the menu avatar. Picasso holds targets
     * only weakly, so without this field the pending load could be collected before the icon is
     * set.
     */
    private Target avatarMenuTarget;
    /**
     * Set when a new avatar comes from the camera or gallery, and cleared once the server has
     * stored it. ChangeProfile uploads the image only while this is true.
     */
    private boolean avatarChanged = false;

    /**
     * Navigation bar colors used by showNotification. The animation runs from color_from to
     * color_to. bottom_color_default keeps the first bar color seen so the bar can be restored
     * when the snackbar closes; zero means it has not been captured yet.
     */
    int color_from = 0;
    private int color_to = 0;
    private int bottom_color_default = 0;

    /**
     * Preference files: FWL_COLORS holds the theme's RGB components and API_DATA holds the server
     * base link and key. The user's data lives in the "mainDelegate" file, which is named
     * literally throughout the class.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;
    private static final String FWL_COLORS = "colors";
    private static final String API_DATA = "API";
    /**
     * Opaque colors built from the stored RGB parts. The primary color paints the toolbar and
     * status bar. The secondary color paints section titles, button tints and the logout dialog
     * buttons.
     */
    private int primary_color;
    private int secondary_color;

    /**
     * Backing lists for the languages grid and the schedule list. Before each reload,
     * tryGetUserProfile swaps in a fresh ArrayList. The setup methods then append to whichever
     * list the field holds and pass it to the adapter again.
     */
    private List<MyAccountLangsFeedItem> repLangsFeedsList = new ArrayList<>();
    private MyAccountLangsAdapter langsAdapter;
    private CardView langsContainer;
    private Button changeLangsButton;

    private List<ScheduleFeedItem> repScheduleFeedsList = new ArrayList<>();
    private ScheduleAdapter scheduleAdapter;
    private CardView scheduleContainer;
    private Button changeScheduleButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views are built in this order: colors, window, orientation, fonts, toolbar, the
        // profile and password forms, stored content, localized texts, drawer, then the languages
        // and schedule cards. Later steps read fields assigned by earlier ones.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account);

        // The colors must exist first, because the window bars, toolbar and tinted buttons below
        // read them.
        createPrimaryColor();
        createSecondaryColor();

        Window window = this.getWindow();
        if (window != null) {
            // Drawing system bar backgrounds must be enabled and the translucent status flag
            // cleared for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(ContextCompat.getColor(MyAccount.this, R.color.backgroundColorPrim));

        }

        /*****************************************************************************
         *  If device is not a tablet set portrait orientation (unspecified on Android 8.0)
         ****************************************************************************/
        if (!(isTablet = getResources().getBoolean(R.bool.isTablet))) {

            // The assignment inside the condition stores the tablet flag for the rest of the
            // class. On phones the screen is locked to portrait, except on API 26 exactly, where
            // the orientation is left unspecified.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        } else {
            // On tablets the four action buttons shrink to their content width instead of the
            // width set in the layout. They are looked up here only to change their layout
            // parameters; the same views are assigned again further down.
            changePassButton = (Button) findViewById(R.id.changePassButton);
            saveProfileButton = (Button) findViewById(R.id.saveProfileButton);
            changeLangsButton = (Button) findViewById(R.id.changeLangsButton);
            changeScheduleButton = (Button) findViewById(R.id.changeScheduleButton);

            ViewGroup.LayoutParams params_passButton = changePassButton.getLayoutParams();
            params_passButton.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            changePassButton.setLayoutParams(params_passButton);

            ViewGroup.LayoutParams params_saveButton = saveProfileButton.getLayoutParams();
            params_saveButton.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            saveProfileButton.setLayoutParams(params_saveButton);

            ViewGroup.LayoutParams params_langsButton = changeLangsButton.getLayoutParams();
            params_langsButton.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            changeLangsButton.setLayoutParams(params_langsButton);

            ViewGroup.LayoutParams params_scheduleButton = changeScheduleButton.getLayoutParams();
            params_scheduleButton.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            changeScheduleButton.setLayoutParams(params_scheduleButton);
        }

        // Both fonts are loaded from assets once and reused for every view: SLEEKL for labels and
        // fields, SLEEKB for button captions.
        SLEEKL = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
        SLEEKB = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");

        /*****************************************************************************
         *  Setup en action bar from the support library
         ****************************************************************************/
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The custom toolbar_title view draws the title, so the default action bar title is hidden
        // while the up arrow stays on. Taps on the arrow arrive in onOptionsItemSelected as
        // android.R.id.home.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        toolbar.setNavigationIcon(R.drawable.gobackicon);
        toolbar.setBackgroundColor(primary_color);

        TextView intoTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        intoTitle.setTypeface(SLEEKL);
        intoTitle.setTextSize(16.0f);

        // This screen has no subtitle, so the subtitle view is hidden and emptied.
        TextView subTitle = toolbar.findViewById(R.id.toolbar_subtitle);
        subTitle.setVisibility(View.GONE);
        subTitle.setText("");

        TextView emailContainerTitle = (TextView) findViewById(R.id.emailContainerTitle);
        TextView firstNameTextView = (TextView) findViewById(R.id.firstNameTextView);
        TextView lastNameTextView = (TextView) findViewById(R.id.lastNameTextView);
        firstNameField = (EditText) findViewById(R.id.firstNameField);
        lastNameField = (EditText) findViewById(R.id.lastNameField);
        phoneTextView = (TextView) findViewById(R.id.phoneTextView);

        phoneToggle = (MibeniaSwitch) findViewById(R.id.phoneToggle);

        phoneField = (EditText) findViewById(R.id.phoneField);
        emailContainerInnerTitle = (TextView) findViewById(R.id.emailContainerInnerTitle);

        emailToggle = (MibeniaSwitch) findViewById(R.id.emailToggle);
        emailField = (EditText) findViewById(R.id.emailField);

        avatarImage = (ImageView) findViewById(R.id.avatarImage);

        Button changeImageButton = (Button) findViewById(R.id.changeImageButton);
        saveProfileButton = (Button) findViewById(R.id.saveProfileButton);

        emailContainerTitle.setTypeface(SLEEKL);
        emailContainerTitle.setTextSize(16.0f);
        emailContainerTitle.setTextColor(secondary_color);

        firstNameTextView.setTypeface(SLEEKL);
        firstNameTextView.setTextSize(13.0f);

        lastNameTextView.setTypeface(SLEEKL);
        lastNameTextView.setTextSize(13.0f);

        firstNameField.setTypeface(SLEEKL);
        firstNameField.setTextSize(14.0f);

        lastNameField.setTypeface(SLEEKL);
        lastNameField.setTextSize(14.0f);

        phoneTextView.setTypeface(SLEEKL);
        phoneTextView.setTextSize(13.0f);

        phoneField.setTypeface(SLEEKL);
        phoneField.setTextSize(14.0f);

        emailContainerInnerTitle.setTypeface(SLEEKL);
        emailContainerInnerTitle.setTextSize(13.0f);

        emailField.setTypeface(SLEEKL);
        emailField.setTextSize(14.0f);

        changeImageButton.setTypeface(SLEEKB);
        changeImageButton.setTextSize(13.0f);

        saveProfileButton.setTypeface(SLEEKB);
        saveProfileButton.setTextSize(15.0f);

        // Create save profile button color
        Drawable profileButton = saveProfileButton.getBackground();
        if (profileButton != null) {
            // Wrapping and mutating gives this button its own drawable state. Tinting it with the
            // secondary color then leaves other views that share the same background resource
            // untouched. The password, languages and schedule buttons repeat this step.
            Drawable wrapProfileButton = DrawableCompat.wrap(profileButton);
            wrapProfileButton = wrapProfileButton.mutate();
            DrawableCompat.setTint(wrapProfileButton, secondary_color);

            saveProfileButton.setBackground(wrapProfileButton);
        }

        progressViewEmail = (CircularProgressView) findViewById(R.id.progress_view_email);

        // Opens the bottom sheet that offers camera or gallery for a new avatar.
        changeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePhotoActionSheet();
            }
        });

        userBioField = (EditText) findViewById(R.id.userBioField);
        userBioField.setTypeface(SLEEKL);
        userBioField.setTextSize(13.0f);

        saveProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the request runs, the right-hand compound drawable (index 2 of left, top,
                // right, bottom) is hidden and the spinner is shown. The button is also disabled
                // so it cannot be submitted twice. tryChangeProfile, or the tasks it starts, put
                // all three back.
                saveProfileButton.getCompoundDrawables()[2].setAlpha(0);
                progressViewEmail.startAnimation();
                progressViewEmail.setVisibility(View.VISIBLE);
                saveProfileButton.setEnabled(false);

                tryChangeProfile();
            }
        });

        TextView passContainerTitle = (TextView) findViewById(R.id.passContainerTitle);
        TextView passContainerInnerTitle = (TextView) findViewById(R.id.passContainerInnerTitle);
        TextView congirmPassContainerInnerTitle = (TextView) findViewById(R.id.congirmPassContainerInnerTitle);

        passField = (EditText) findViewById(R.id.passField);
        confirmPassField = (EditText) findViewById(R.id.confirmPassField);
        changePassButton = (Button) findViewById(R.id.changePassButton);

        progressViewPass = (CircularProgressView) findViewById(R.id.progress_view_pass);

        changePassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same feedback for the password form, except the button stays enabled.
                // tryChangePasword, when offline, or ChangePassword.onPostExecute restore the
                // drawable and hide the spinner.
                changePassButton.getCompoundDrawables()[2].setAlpha(0);
                progressViewPass.startAnimation();
                progressViewPass.setVisibility(View.VISIBLE);

                tryChangePasword();
            }
        });

        passContainerTitle.setTypeface(SLEEKL);
        passContainerTitle.setTextSize(16.0f);
        passContainerTitle.setTextColor(secondary_color);

        passContainerInnerTitle.setTypeface(SLEEKL);
        passContainerInnerTitle.setTextSize(13.0f);

        congirmPassContainerInnerTitle.setTypeface(SLEEKL);
        congirmPassContainerInnerTitle.setTextSize(13.0f);

        passField.setTypeface(SLEEKL);
        passField.setTextSize(14.0f);

        confirmPassField.setTypeface(SLEEKL);
        confirmPassField.setTextSize(14.0f);

        changePassButton.setTypeface(SLEEKB);
        changePassButton.setTextSize(15.0f);

        // Create change password button color
        Drawable passButton = changePassButton.getBackground();
        if (passButton != null) {
            Drawable wrapPassButton = DrawableCompat.wrap(passButton);
            wrapPassButton = wrapPassButton.mutate();
            DrawableCompat.setTint(wrapPassButton, secondary_color);

            changePassButton.setBackground(wrapPassButton);
        }

        privacyTitle = (TextView) findViewById(R.id.privacyTitle);
        TextView privacyDesc = (TextView) findViewById(R.id.privacyDesc);

        privacy_toggle = (MibeniaSwitch) findViewById(R.id.privacy_toggle);

        privacyTitle.setTypeface(SLEEKL);
        privacyTitle.setTextSize(16.0f);
        privacyTitle.setTextColor(secondary_color);

        privacyDesc.setTypeface(SLEEKL);
        privacyDesc.setTextSize(13.0f);

        // setupContent needs the fields, the switches and the privacy title found above. It also
        // attaches the switch listeners as its last step.
        setupContent();

        // The drawer list and layout must be assigned before addDrawerItems and setupTabletDrawer
        // use them.
        mDrawerList = (ListView) findViewById(R.id.navList);
        mDrawerLayout = findViewById(R.id.activity_my_account);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerLayout.requestDisallowInterceptTouchEvent(false);

        // initTextUI writes labels and hints into fields assigned above, so it must come after
        // them.
        initTextUI();
        addDrawerItems();
        setupTabletDrawer();

        // Each of these methods sends its own profile request, so two getUserProfile calls go out
        // when the screen opens. Each reply fills only the list its request asked for.
        initLangs();
        initSchedule();
    }

    /*****************************************************************************
     *  Setup the langs container
     ****************************************************************************/
    private void initLangs() {

        TextView langsContainerTitle = (TextView) findViewById(R.id.langsContainerTitle);

        // Localize.translate returns null when no translation exists, and the label then falls
        // back to a string resource. Every visible text in this class follows this pattern.
        String langsTitle = Localize.translate(this, "MyProfile", "EditMyProfile", "langsInfoTitleLabel");
        String l_title = langsTitle != null ? langsTitle : getString(R.string.my_account_langs_container_title);

        langsContainerTitle.setText(l_title);

        changeLangsButton = findViewById(R.id.changeLangsButton);

        String langsButtonStr = Localize.translate(this, "MyProfile", "EditMyProfile", "changeLangsButton");
        String l_langsButton = langsButtonStr != null ? langsButtonStr : getString(R.string.my_account_langs_container_button);

        changeLangsButton.setText(l_langsButton);

        // Set styles
        langsContainerTitle.setTypeface(SLEEKL);
        langsContainerTitle.setTextSize(16.0f);
        langsContainerTitle.setTextColor(secondary_color);
        changeLangsButton.setTypeface(SLEEKB);
        changeLangsButton.setTextSize(15.0f);

        // Create languages button color
        Drawable langsButton = changeLangsButton.getBackground();
        if (langsButton != null) {
            Drawable wrapLangsButton = DrawableCompat.wrap(langsButton);
            wrapLangsButton = wrapLangsButton.mutate();
            DrawableCompat.setTint(wrapLangsButton, secondary_color);
            changeLangsButton.setBackground(wrapLangsButton);
        }

        changeLangsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current languages are passed to the editor as a parcelable list. The cast
                // holds because this field is only ever assigned an ArrayList. The editor is
                // started for a result so that RESULT_OK triggers a reload in onActivityResult.
                Intent i = new Intent(MyAccount.this, MyAccountSelectLangs.class);
                i.putParcelableArrayListExtra("langs", (ArrayList<? extends Parcelable>) repLangsFeedsList);
                startActivityForResult(i, MODIFY_LANG);
                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            }
        });

        /* Create container cards views */

        RecyclerView langsRecycler = (RecyclerView) findViewById(R.id.recycler_langs);

        // Nested scrolling is turned off for this recycler.
        langsRecycler.setNestedScrollingEnabled(false);
        // Flags are laid out eight to a row, and the spacing decoration is given the value 20.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 8);
        langsRecycler.setLayoutManager(mLayoutManager);
        langsRecycler.addItemDecoration(new TravelersPhotosSpacing(20));
        // The adapter starts with the empty list; setupUserLangs fills it once the server answers.
        langsAdapter = new MyAccountLangsAdapter(MyAccount.this, repLangsFeedsList);
        langsRecycler.setAdapter(langsAdapter);

        // The card stays as the layout defines it until setupUserLangs makes it visible, after a
        // reply that reports language or schedule data.
        langsContainer = findViewById(R.id.langsContainer);

        tryGetUserProfile("languages");
    }

    /*****************************************************************************
     *  Setup the Schedule container
     ****************************************************************************/
    private void initSchedule() {

        TextView scheduleContainerTitle = (TextView) findViewById(R.id.scheduleContainerTitle);

        String scheduleTitle = Localize.translate(this, "MyProfile", "EditMyProfile", "scheduleInfoTitleLabel");
        String sc_title = scheduleTitle != null ? scheduleTitle : getString(R.string.my_account_schedule_container_title);

        scheduleContainerTitle.setText(sc_title);

        changeScheduleButton = findViewById(R.id.changeScheduleButton);

        String scheduleButtonStr = Localize.translate(this, "MyProfile", "EditMyProfile", "changeLangsButton");
        String sc_scheduleButton = scheduleButtonStr != null ? scheduleButtonStr : getString(R.string.my_account_langs_container_button);

        changeScheduleButton.setText(sc_scheduleButton);

        // Set styles
        scheduleContainerTitle.setTypeface(SLEEKL);
        scheduleContainerTitle.setTextSize(16.0f);
        scheduleContainerTitle.setTextColor(secondary_color);
        changeScheduleButton.setTypeface(SLEEKB);
        changeScheduleButton.setTextSize(15.0f);

        // Create schedule button color
        Drawable scheduleButton = changeScheduleButton.getBackground();
        if (scheduleButton != null) {
            Drawable wrapScheduleButton = DrawableCompat.wrap(scheduleButton);
            wrapScheduleButton = wrapScheduleButton.mutate();
            DrawableCompat.setTint(wrapScheduleButton, secondary_color);
            changeScheduleButton.setBackground(wrapScheduleButton);
        }

        changeScheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the languages editor, the schedule editor receives no extras. A RESULT_OK
                // return reloads the schedule list.
                Intent i = new Intent(MyAccount.this, MyAccountSchedule.class);
                startActivityForResult(i, MODIFY_SCHEDULE);
                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            }
        });

        /* Create container cards views */

        RecyclerView scheduleRecycler = (RecyclerView) findViewById(R.id.recycler_schedule);

        scheduleRecycler.setNestedScrollingEnabled(false);
        // Schedule rows are stacked vertically, one row per weekday entry from the server.
        scheduleRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        scheduleAdapter = new ScheduleAdapter(MyAccount.this, repScheduleFeedsList);
        scheduleRecycler.setAdapter(scheduleAdapter);

        // setupUserSchedule makes this card visible once a reply with schedule or language data
        // arrives.
        scheduleContainer = findViewById(R.id.scheduleContainer);

        tryGetUserProfile("schedule");
    }

    /*****************************************************************************
     *  Request the user profile to fill the languages or the schedule
     ****************************************************************************/
    public void tryGetUserProfile(String param) {
        // Without a network nothing happens here: no request is sent, no alert is shown, and the
        // current list stays on screen. param chooses which list is reset and later filled. Any
        // other value still sends the request, but onPostExecute ignores the reply.
        if (MibeniaUtils.isNetworkAvailable(this)) {

            // Clean array and notify change
            if (param.equals("languages")) {
                // A new list replaces the old one instead of clearing it in place, and the adapter
                // receives the new instance so old rows disappear before the reply arrives. An
                // already empty list is left alone.
                if (repLangsFeedsList != null && repLangsFeedsList.size() > 0) {
                    repLangsFeedsList = new ArrayList<>();
                    langsAdapter.updateData(repLangsFeedsList);
                    langsAdapter.notifyDataSetChanged();
                }
            } else if (param.equals("schedule")) {
                if (repScheduleFeedsList != null && repScheduleFeedsList.size() > 0) {
                    repScheduleFeedsList = new ArrayList<>();
                    scheduleAdapter.updateData(repScheduleFeedsList);
                    scheduleAdapter.notifyDataSetChanged();
                }
            }

            // The request type travels with the task, so the shared reply handler knows which list
            // to fill.
            new GetUserProfile(MyAccount.this, param).execute();
        }
    }

    /**
     * Fetches the signed-in user's own profile and passes the parsed reply to setupUserLangs or
     * setupUserSchedule, depending on type. Only a weak reference to the activity is kept, so a
     * finished screen can be collected. Each phase returns early when the activity is gone.
     */
    private static class GetUserProfile extends AsyncTask<String, String, String> {

        String link;
        String key;
        String user_id;
        String type;

        private WeakReference<MyAccount> activityReference;

        // only retain a weak reference to the activity
        GetUserProfile(MyAccount context, String type) {
            activityReference = new WeakReference<>(context);
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            // A null activity means the screen was destroyed; returning null makes onPostExecute
            // stop at its own check.
            MyAccount activity = activityReference.get();
            if (activity == null) return null;

            // Creating service handler class instance
            JSONParser jParser = new JSONParser();

            // API link and key
            SharedPreferences sharedpreferencesAPI = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            link = sharedpreferencesAPI.getString("link", null);
            key = sharedpreferencesAPI.getString("key", null);

            // Get from shared saved credentials
            SharedPreferences prefs = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            user_id = prefs.getString("user_id", null);

            String url = link + "getUserProfile/?key=" + key;

            // Building Parameters
            HashMap<String, String> user = new HashMap<>();
            // The same stored id is sent both as the caller and as the profile to read, so the
            // server returns the user's own profile.
            user.put("user_id", user_id);
            user.put("user_profile_id", user_id);

            // getting JSON string from URL
            return jParser.makeHttpRequest(url, "POST", user);
        }

        @Override
        protected void onPostExecute(String json1) {
            JSONObject json = null;

            MyAccount activity = activityReference.get();
            if (activity == null) return;

            if (json1 != null) {
                try {
                    // Check if the json is an object
                    JSONTokener tokener = new JSONTokener(json1);
                    // Peeking at the first value with JSONTokener means a reply that is an array,
                    // a bare string or a number leaves json null instead of throwing. A malformed
                    // body throws and is only logged. Every onPostExecute in this class opens with
                    // this same check.
                    Object testObject = tokener.nextValue();
                    if (testObject instanceof JSONObject) {
                        json = new JSONObject(json1);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            /*****************************************************************************
             *  Get user schedule and/or spoken languages array
             ****************************************************************************/
            if (json != null) {
                try {
                    boolean hasSchedule = false, hasLanguages = false;

                    // The flags are read only when they are real JSON booleans. A string such as
                    // "true", or a missing key, leaves them false.
                    if (json.has("user_has_schedule")) {
                        Object x = json.get("user_has_schedule");
                        if (x instanceof Boolean) {
                            hasSchedule = (boolean) x;
                        }
                    }

                    if (json.has("user_has_spoken_languages")) {
                        Object x = json.get("user_has_spoken_languages");
                        if (x instanceof Boolean) {
                            hasLanguages = (boolean) x;
                        }
                    }

                    // Either flag being true lets both request types through. For example, a
                    // languages request proceeds when only user_has_schedule is true;
                    // setupUserLangs then shows its card and reads whatever array is there.
                    if (hasSchedule || hasLanguages) {
                        if (type.equals("languages")) {
                            activity.setupUserLangs(json);
                        } else if (type.equals("schedule")) {
                            activity.setupUserSchedule(json);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*****************************************************************************
     *  Setup user langs view
     *
     * @param json - Response in a json object
     ****************************************************************************/
    private void setupUserLangs(JSONObject json) {

        if (json == null) return;

        // The card is shown before parsing, so it stays visible even when the array is missing or
        // empty.
        langsContainer.setVisibility(View.VISIBLE);

        try {
            if (json.has("user_spoken_languages")) {
                Object x = json.get("user_spoken_languages");
                if (x instanceof JSONArray) {
                    JSONArray langsArr = (JSONArray) x;
                    if (langsArr.length() > 0) {
                        for (int i = 0; i < langsArr.length(); i++) {

                            // Each item is created through its Parcel constructor from a freshly
                            // obtained, empty parcel, which is recycled straight away. id and
                            // flag_url are set afterwards, and only when they are strings.
                            Parcel parcel = Parcel.obtain();
                            MyAccountLangsFeedItem lang = new MyAccountLangsFeedItem(parcel);
                            parcel.recycle();

                            JSONObject langObj = langsArr.getJSONObject(i);

                            if (langObj != null) {

                                if (langObj.has("id")) {
                                    Object y = langObj.get("id");
                                    if (y instanceof String) {
                                        String value = (String) y;
                                        lang.setFlag_id(value);
                                    }
                                }

                                if (langObj.has("flag_url")) {
                                    Object y = langObj.get("flag_url");
                                    if (y instanceof String) {
                                        String value = (String) y;
                                        lang.setFlag_url(value);
                                    }
                                }
                            }

                            // The item is appended even when neither field was set, so the grid
                            // gets one cell per array entry.
                            repLangsFeedsList.add(lang);
                        }

                        // The adapter is refreshed once, after the loop. An empty array skips
                        // this, so the list stays as tryGetUserProfile left it.
                        langsAdapter.updateData(repLangsFeedsList);
                        langsAdapter.notifyDataSetChanged();
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*****************************************************************************
     *  Setup user schedule view
     *
     * @param json - Response in a json object
     ****************************************************************************/
    private void setupUserSchedule(JSONObject json) {

        if (json == null) return;

        // As with languages, the card becomes visible before the array is checked.
        scheduleContainer.setVisibility(View.VISIBLE);

        try {
            if (json.has("user_schedule")) {
                Object x = json.get("user_schedule");
                if (x instanceof JSONArray) {
                    JSONArray scheduleArr = (JSONArray) x;
                    if (scheduleArr.length() > 0) {
                        for (int i = 0; i < scheduleArr.length(); i++) {

                            JSONObject scheduleObj = scheduleArr.getJSONObject(i);

                            if (scheduleObj != null) {

                                // Unlike the languages loop, an item is created and added only for
                                // entries that are non-null objects.
                                ScheduleFeedItem schedule = new ScheduleFeedItem();

                                if (scheduleObj.has("week_day_string")) {
                                    Object y = scheduleObj.get("week_day_string");
                                    if (y instanceof String) {
                                        String value = (String) y;
                                        schedule.setWeek_day_string(value);
                                    }
                                }

                                // Obtain days array list and if it is empty, put as value '-'.
                                if (scheduleObj.has("day_arr")) {
                                    // String entries of day_arr are joined with newlines so each
                                    // time range shows on its own line. For example,
                                    // ["09:00-13:00", "16:00-20:00"] becomes
                                    // "09:00-13:00\n16:00-20:00". Non-string entries are skipped.
                                    // An empty array shows "-", and a missing or non-array day_arr
                                    // leaves the value unset.
                                    Object y = scheduleObj.get("day_arr");
                                    if (y instanceof JSONArray) {
                                        JSONArray daysArray = (JSONArray) y;
                                        if (daysArray.length() > 0) {

                                            StringBuilder days = new StringBuilder();

                                            for (int j = 0; j < daysArray.length(); j++) {
                                                Object dayStr = daysArray.get(j);
                                                if (dayStr instanceof String) {
                                                    String h = (String) dayStr;
                                                    if (j == daysArray.length() - 1) {
                                                        days.append(h);
                                                    } else {
                                                        days.append(h).append("\n");
                                                    }
                                                }
                                            }
                                            schedule.setValue(days.toString());
                                        } else {
                                            schedule.setValue("-");
                                        }
                                    }
                                }

                                repScheduleFeedsList.add(schedule);
                            }
                        }

                        // One adapter refresh after all entries are parsed.
                        scheduleAdapter.updateData(repScheduleFeedsList);
                        scheduleAdapter.notifyDataSetChanged();
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the localized title, section labels, hints and button captions, each falling back to a
     * string resource. The phone, email and privacy labels depend on switch state, so setupContent
     * and onCheckedChanged set those instead.
     */
    private void initTextUI() {
        //set toolbar title...
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView intoTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        String titleStr = Localize.translate(this, "MyProfile", "EditMyProfile", "title");
        String l_title = titleStr != null ? titleStr : getString(R.string.my_account_title);

        intoTitle.setText(l_title);

        TextView emailContainerTitle = (TextView) findViewById(R.id.emailContainerTitle);

        String profileInfoStr = Localize.translate(this, "MyProfile", "EditMyProfile", "profileInfoTitleLabel");
        String profileInfoTitleLabel = profileInfoStr != null ? profileInfoStr : getString(R.string.my_account_email_container_title);

        emailContainerTitle.setText(profileInfoTitleLabel);

        TextView firstNameTextView = (TextView) findViewById(R.id.firstNameTextView);

        String profileFirstNStr = Localize.translate(this, "MyProfile", "EditMyProfile", "profileFirstnameLabel");
        String profileFirstNameLabel = profileFirstNStr != null ? profileFirstNStr : getString(R.string.my_account_email_container_firstname);

        firstNameTextView.setText(profileFirstNameLabel);

        TextView lastNameTextView = (TextView) findViewById(R.id.lastNameTextView);

        String profileLastNStr = Localize.translate(this, "MyProfile", "EditMyProfile", "profileLastnameLabel");
        String profileLastNameStrLabel = profileLastNStr != null ? profileLastNStr : getString(R.string.my_account_email_container_lastname);

        lastNameTextView.setText(profileLastNameStrLabel);

        String firstNameFStr = Localize.translate(this, "MyProfile", "EditMyProfile", "firstNameField");
        String firstNameHint = firstNameFStr != null ? firstNameFStr : getString(R.string.my_account_email_container_firstname_placeholder);

        firstNameField.setHint(firstNameHint);

        String lastNameLStr = Localize.translate(this, "MyProfile", "EditMyProfile", "lastNameField");
        String lastNameHint = lastNameLStr != null ? lastNameLStr : getString(R.string.my_account_email_container_lastname_placeholder);

        lastNameField.setHint(lastNameHint);

        String phoneStr = Localize.translate(this, "MyProfile", "EditMyProfile", "phoneField");
        String phoneHint = phoneStr != null ? phoneStr : getString(R.string.my_account_email_container_phone_placeholder);

        phoneField.setHint(phoneHint);

        String emailFStr = Localize.translate(this, "MyProfile", "EditMyProfile", "emailField");
        String emailPlaceholderField = emailFStr != null ? emailFStr : getString(R.string.my_account_email_container_email_placeholder);

        emailField.setHint(emailPlaceholderField);

        Button changeImageButton = (Button) findViewById(R.id.changeImageButton);

        String changeImgStr = Localize.translate(this, "MyProfile", "EditMyProfile", "changeProfileImageButton");
        String changeImageButtonStr = changeImgStr != null ? changeImgStr : getString(R.string.my_account_email_container_change_picture);

        changeImageButton.setText(changeImageButtonStr);

        String saveStr = Localize.translate(this, "MyProfile", "EditMyProfile", "saveProfileButton");
        String saveProfileButtonStr = saveStr != null ? saveStr : getString(R.string.my_account_email_container_save_profile);

        saveProfileButton.setText(saveProfileButtonStr);

        String userBioEditTextStr = Localize.translate(this, "MyProfile", "EditMyProfile", "bioTextView");
        String userBioEditText = userBioEditTextStr != null ? userBioEditTextStr : getString(R.string.my_account_bio_placeholder);

        userBioField.setHint(userBioEditText);

        TextView passContainerTitle = (TextView) findViewById(R.id.passContainerTitle);

        String passTitleStr = Localize.translate(this, "MyProfile", "EditMyProfile", "changeTitleLabel");
        String passContainerTitleStr = passTitleStr != null ? passTitleStr : getString(R.string.my_account_pass_container_title);

        passContainerTitle.setText(passContainerTitleStr);

        TextView passContainerInnerTitle = (TextView) findViewById(R.id.passContainerInnerTitle);

        String newPassStr = Localize.translate(this, "MyProfile", "EditMyProfile", "changePasswordLabel");
        String passContainerInnerTitleStr = newPassStr != null ? newPassStr : getString(R.string.my_account_pass_container_new_password);

        passContainerInnerTitle.setText(passContainerInnerTitleStr);

        TextView confirmPassContainerInnerTitle = (TextView) findViewById(R.id.congirmPassContainerInnerTitle);

        String confirmPassStr = Localize.translate(this, "MyProfile", "EditMyProfile", "changeConfirmPasswordLabel");
        String congirmPassContainerInnerTitleStr = confirmPassStr != null ? confirmPassStr : getString(R.string.my_account_pass_container_confirm_new_password);

        confirmPassContainerInnerTitle.setText(congirmPassContainerInnerTitleStr);

        // SET VALUES
        String changePasswordStr = Localize.translate(this, "MyProfile", "EditMyProfile", "changePasswordButton");
        // The password button falls back to the same resource as the password section title.
        String changePasswordButtonStr = changePasswordStr != null ? changePasswordStr : getString(R.string.my_account_pass_container_title);

        changePassButton.setText(changePasswordButtonStr);

        TextView privacyDesc = (TextView) findViewById(R.id.privacyDesc);
        String profilePrivacyDescStr = Localize.translate(this, "MyProfile", "EditMyProfile", "profilePrivacyDesc");
        String profilePrivacyDesc = profilePrivacyDescStr != null ? profilePrivacyDescStr : getString(R.string.my_account_privacy_container_desc);
        privacyDesc.setText(profilePrivacyDesc);

    }

    /*****************************************************************************
     *  If this is on detected as Tablet, set the drawer depending the orientation
     ****************************************************************************/
    private void setupTabletDrawer() {

        // Phones return at once and keep the drawer as the layout defines it. Tablets size it by
        // orientation here, and onConfigurationChanged repeats the sizing after rotation.
        if (!isTablet)
            return;

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.masterLayout);

        // Depending on the orientation support will use different drawer width
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // In landscape the drawer takes 30% of the screen width. For example, a
            // 1280-pixel-wide screen gives 1280 * 30 / 100 = 384 pixels. The integer division
            // drops any fraction.
            int drawerWidth = metrics.widthPixels * 30 / 100;

            // Set drawer width and not allow to close when touched.
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            params.width = drawerWidth;
            mDrawerList.setLayoutParams(params);

            // Adjust navbar width to fit new margin for the drawer
            DrawerLayout.LayoutParams params2 = (DrawerLayout.LayoutParams) layout.getLayoutParams();
            // Pushing the main layout right by the drawer width keeps both visible side by side,
            // so the open drawer does not cover the content.
            params2.setMarginStart(drawerWidth);
            layout.setLayoutParams(params2);

            // A transparent scrim leaves the content undimmed next to the drawer, which is opened
            // here and stays open.
            mDrawerLayout.setScrimColor(Color.TRANSPARENT);

            if (!mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        } else {

            // Portrait uses heightPixels, the longer side in this orientation. An 800 by 1280
            // screen gives 384 pixels, so the drawer keeps about the width it had in landscape.
            int drawerWidth = metrics.heightPixels * 30 / 100;

            // Set drawer width and allow to close when touched.
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            params.width = drawerWidth;
            mDrawerList.setLayoutParams(params);

            // Adjust navbar width to fit new margin for the drawer
            DrawerLayout.LayoutParams params2 = (DrawerLayout.LayoutParams) layout.getLayoutParams();
            // With no margin, the content spans the full width and the drawer slides over it.
            params2.setMarginStart(0);
            layout.setLayoutParams(params2);

            // The scrim switches away from the transparent landscape setting, and the drawer is
            // closed so the content is fully shown.
            mDrawerLayout.setScrimColor(0x99000000);

            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        }

    }

    private void addDrawerItems() {

        // has_holiday is read once, when the menu is built. Item 4 keeps the target chosen here
        // until the activity is created again.
        SharedPreferences sharedDelegate = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
        boolean has_holiday = sharedDelegate.getBoolean("has_holiday", false);

        // The adapter gets titles, icon ids and badge strings from MibeniaUtils.
        // onBadgeTaskComplete later rewrites the badge list in place.
        final DrawerMenuAdapter adapter = new DrawerMenuAdapter(MyAccount.this, MibeniaUtils.menuButtonTitles(MyAccount.this), MibeniaUtils.menuImagesID(), MibeniaUtils.notificationsArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                // On tablets the first drawer item takes the action bar height
                if (isTablet && position == 0) {
                    view.requestLayout();
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.height = getActionBarHeight();
                    view.setLayoutParams(params);
                }

                return view;
            }
        };

        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View itemView, int position, long id) {

                //the back arrow toggles the drawer
                if (itemView.getId() == R.id.menuBackButton) {

                    // Taps on the back arrow or on the avatar row only toggle the drawer. These
                    // checks run before the switch, and position 0 has no case, so it does nothing
                    // more.
                    if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    }

                }

                //the avatar leads here: toggle the drawer
                if (position == 0 && itemView.getId() == R.id.menuAvatar) {

                    if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    }

                }

                // Most items follow one pattern: add a one-shot listener that removes itself on
                // the first onDrawerClosed and then opens the target, then toggle the drawer. If
                // the drawer is not visible, the toggle opens it, and the listener waits for a
                // later close. Items 3, 4 (with a holiday), 6, 7, 8, 9 and 11 also finish this
                // screen. Items 2, 4 (without a holiday), 5, 12, 14, 15 and 17 leave it on the
                // back stack.
                switch (position) {
                    case 13: {
                        // Item 13 opens the language picker at once, without waiting for the
                        // drawer. The from_menu extra tells the picker where it was opened from.
                        Intent i = new Intent(MyAccount.this, Language.class);
                        i.putExtra("from_menu", true);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        break;
                    }

                    case 3:

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);

                                //Remove customer drawer listener
                                mDrawerLayout.removeDrawerListener(this);
                                // finish runs first, but the new screen still starts from the same
                                // callback, so it replaces this one in the back stack.
                                finish();

                                Intent intent = new Intent(MyAccount.this, HomeView.class);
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

                        // Item 10 leads to this screen. On a landscape tablet the drawer is pinned
                        // open, so the tap does nothing; elsewhere it only toggles the drawer.
                        if (isTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            // DO NOT CLOSE DRAWER
                        } else {
                            if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                                mDrawerLayout.closeDrawer(GravityCompat.START);
                            } else {
                                mDrawerLayout.openDrawer(GravityCompat.START);
                            }
                        }
                        break;

                    case 12:

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);

                                //Remove customer drawer listener
                                mDrawerLayout.removeDrawerListener(this);

                                Intent intent = new Intent(MyAccount.this, Operators.class);
                                intent.putExtra("from_menu", true);

                                // The operators screen is told who opened it: from_guest is the
                                // opposite of isRegistered, and forward_type is "userHoliday" when
                                // a holiday exists, otherwise "user".
                                boolean isRegistered = MibeniaUtils.isRegistered(MyAccount.this);
                                intent.putExtra("from_guest", !isRegistered);

                                String forward_type;
                                if (MibeniaUtils.hasHoliday(MyAccount.this)) {
                                    forward_type = "userHoliday";
                                } else {
                                    forward_type = "user";
                                }

                                intent.putExtra("forward_type", forward_type);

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

                        // With a holiday the item opens MyHolidays and closes this screen. Without
                        // one it opens CheckInView on top of it.
                        if (has_holiday) {

                            mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                                @Override
                                public void onDrawerClosed(View drawerView) {
                                    super.onDrawerClosed(drawerView);

                                    //Remove customer drawer listener
                                    mDrawerLayout.removeDrawerListener(this);
                                    finish();

                                    Intent intent = new Intent(MyAccount.this, MyHolidays.class);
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

                                    //Remove customer drawer listener
                                    mDrawerLayout.removeDrawerListener(this);

                                    Intent intent = new Intent(MyAccount.this, CheckInView.class);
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
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);

                                //Remove customer drawer listener
                                mDrawerLayout.removeDrawerListener(this);

                                // Web items reuse BrowserView. The url comes from preferences, the
                                // title is the localized label uppercased with an English
                                // fallback, and the subtitle is the stored first and last name
                                // joined by a space.
                                String bookingString = Localize.translate(MyAccount.this, "Menu", "HOOHMenu2", "menu_cell_my_bookings");
                                String mBookingTitleLabel = bookingString != null ? bookingString : "My Bookings";

                                Intent intent = new Intent(MyAccount.this, BrowserView.class);

                                SharedPreferences prefs = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                String bookings_url = prefs.getString("bookings_url", null);
                                String full_name = prefs.getString("first_name", null) + " " + prefs.getString("last_name", null);

                                intent.putExtra("url", bookings_url);
                                intent.putExtra("title", mBookingTitleLabel.toUpperCase());
                                intent.putExtra("subtitle", full_name);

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
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);

                                //Remove customer drawer listener
                                mDrawerLayout.removeDrawerListener(this);
                                finish();

                                Intent intent = new Intent(MyAccount.this, MyPhotosTabBar.class);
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
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);

                                //Remove customer drawer listener
                                mDrawerLayout.removeDrawerListener(this);
                                finish();

                                Intent intent = new Intent(MyAccount.this, MyOffers.class);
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

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);

                                //Remove customer drawer listener
                                mDrawerLayout.removeDrawerListener(this);
                                finish();

                                Intent intent = new Intent(MyAccount.this, ChatTabBar.class);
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

                    case 9:

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);

                                //Remove customer drawer listener
                                mDrawerLayout.removeDrawerListener(this);
                                finish();

                                Intent intent = new Intent(MyAccount.this, GroupsTabBar.class);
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
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);

                                //Remove customer drawer listener
                                mDrawerLayout.removeDrawerListener(this);
                                finish();

                                Intent intent = new Intent(MyAccount.this, NotificationCenter.class);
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

                    case 2:

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);

                                //Remove customer drawer listener
                                mDrawerLayout.removeDrawerListener(this);

                                // Items 2 and 17 both open the stored vendor_link and differ only
                                // in the title they pass.
                                String manageBusinessStr = Localize.translate(MyAccount.this, "Menu", "HOOHMenu2", "menu_manage_business");
                                String mManageBusinessTitleLabel = manageBusinessStr != null ? manageBusinessStr : "MANAGE YOUR BUSINESS";

                                Intent intent = new Intent(MyAccount.this, BrowserView.class);

                                SharedPreferences prefs = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                String vendor_link = prefs.getString("vendor_link", null);
                                String full_name = prefs.getString("first_name", null) + " " + prefs.getString("last_name", null);

                                intent.putExtra("url", vendor_link);
                                intent.putExtra("title", mManageBusinessTitleLabel.toUpperCase());
                                intent.putExtra("subtitle", full_name);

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

                    case 17:

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);

                                //Remove customer drawer listener
                                mDrawerLayout.removeDrawerListener(this);

                                String promoteBusinessStr = Localize.translate(MyAccount.this, "Menu", "HOOHMenu2", "menu_promote_business");
                                String mPromoteBusinessTitleLabel = promoteBusinessStr != null ? promoteBusinessStr : "Promote your business";

                                Intent intent = new Intent(MyAccount.this, BrowserView.class);

                                SharedPreferences prefs = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                String vendor_link = prefs.getString("vendor_link", null);
                                String full_name = prefs.getString("first_name", null) + " " + prefs.getString("last_name", null);

                                intent.putExtra("url", vendor_link);
                                intent.putExtra("title", mPromoteBusinessTitleLabel.toUpperCase());
                                intent.putExtra("subtitle", full_name);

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

                    case 14:

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);

                                mDrawerLayout.removeDrawerListener(this);

                                String supportString = Localize.translate(MyAccount.this, "Menu", "HOOHMenu2", "menu_cell_support");
                                String mSupportTitleLabel = supportString != null ? supportString : "Support";

                                SharedPreferences prefs = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                // Support and terms return early when their URL is not stored. The
                                // listener has already removed itself, so the tap just closes the
                                // drawer.
                                String support_url = prefs.getString("support_url", null);
                                if (support_url == null)
                                    return;

                                Intent intent = new Intent(MyAccount.this, BrowserView.class);

                                intent.putExtra("url", support_url);
                                intent.putExtra("title", mSupportTitleLabel.toUpperCase());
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
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);

                                mDrawerLayout.removeDrawerListener(this);

                                String tosStr = Localize.translate(MyAccount.this, "Menu", "HOOHMenu2", "menu_cell_tos");
                                String mTosTitleLabel = tosStr != null ? tosStr : "Terms of use & Privacy Policy";

                                SharedPreferences prefs = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                String terms_url = prefs.getString("terms_url", null);
                                if (terms_url == null)
                                    return;

                                Intent intent = new Intent(MyAccount.this, BrowserView.class);

                                intent.putExtra("url", terms_url);
                                intent.putExtra("title", mTosTitleLabel.toUpperCase());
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

                        // Logout goes through a confirmation dialog first; see tryLogout.
                        tryLogout();

                        break;

                }

            }
        });
    }

    /*****************************************************************************
     *  Callback on result of try to set current user badges
     *
     * @param string - Badges response
     ****************************************************************************/
    @Override
    public void onBadgeTaskComplete(String string) {

        // The badge string is kept on the application object, so it outlives this screen. A null
        // or empty reply keeps the previous string, so the menu still shows something.
        HOOHSingleton currentMainDelegate = (HOOHSingleton) getApplicationContext();

        // If backend service gets empty badges string this will keep the current one to show something to the user.
        if (string != null && string.length() > 0) {
            currentMainDelegate.setBadges(string);
        }

        // Returns early when the drawer list or its adapter is not there yet, since there is
        // nothing to redraw.
        if (mDrawerList == null) return;
        final DrawerMenuAdapter adapter = (DrawerMenuAdapter) mDrawerList.getAdapter();

        if (adapter == null) return;
        ArrayList<String> notificationsList = adapter.getNotificationsArray();

        // Drawer positions 3 to 11 each take the count for one menu key. A key without a count
        // becomes "", which clears any old badge. For example, a count parsed for "menu-live-chat"
        // goes to position 8, the chat item. The adapter's own list is changed in place, so
        // notifyDataSetChanged is enough to redraw.
        if (notificationsList != null) {
            // Set badges for usual notifications
            notificationsList.set(3, MibeniaUtils.parseBadges(currentMainDelegate.getBadges(), "menu-resorts") != null ? MibeniaUtils.parseBadges(currentMainDelegate.getBadges(), "menu-resorts") : "");
            notificationsList.set(4, MibeniaUtils.parseBadges(currentMainDelegate.getBadges(), "menu-my-holidays") != null ? MibeniaUtils.parseBadges(currentMainDelegate.getBadges(), "menu-my-holidays") : "");
            notificationsList.set(5, MibeniaUtils.parseBadges(currentMainDelegate.getBadges(), "menu-my-trips") != null ? MibeniaUtils.parseBadges(currentMainDelegate.getBadges(), "menu-my-trips") : "");
            notificationsList.set(6, MibeniaUtils.parseBadges(currentMainDelegate.getBadges(), "menu-my-photos") != null ? MibeniaUtils.parseBadges(currentMainDelegate.getBadges(), "menu-my-photos") : "");
            notificationsList.set(7, MibeniaUtils.parseBadges(currentMainDelegate.getBadges(), "menu-offers-vouchers") != null ? MibeniaUtils.parseBadges(currentMainDelegate.getBadges(), "menu-offers-vouchers") : "");
            notificationsList.set(8, MibeniaUtils.parseBadges(currentMainDelegate.getBadges(), "menu-live-chat") != null ? MibeniaUtils.parseBadges(currentMainDelegate.getBadges(), "menu-live-chat") : "");
            notificationsList.set(9, MibeniaUtils.parseBadges(currentMainDelegate.getBadges(), "menu-groups") != null ? MibeniaUtils.parseBadges(currentMainDelegate.getBadges(), "menu-groups") : "");
            notificationsList.set(10, MibeniaUtils.parseBadges(currentMainDelegate.getBadges(), "menu-my-account") != null ? MibeniaUtils.parseBadges(currentMainDelegate.getBadges(), "menu-my-account") : "");
            notificationsList.set(11, MibeniaUtils.parseBadges(currentMainDelegate.getBadges(), "menu-notification-center") != null ? MibeniaUtils.parseBadges(currentMainDelegate.getBadges(), "menu-notification-center") : "");
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs when the activity handles a configuration change itself, and repeats the drawer
        // sizing from setupTabletDrawer for the new orientation. In portrait it changes width,
        // margin and scrim but leaves the drawer open or closed as it was.
        super.onConfigurationChanged(newConfig);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.masterLayout);
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // Same 30% rule as setupTabletDrawer: screen width in landscape, height in portrait.
            int drawerWidth = metrics.widthPixels * 30 / 100;

            // Set drawer width and not allow to close when touched.
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            params.width = drawerWidth;
            mDrawerList.setLayoutParams(params);

            // Adjust navbar width to fit new margin for the drawer
            DrawerLayout.LayoutParams params2 = (DrawerLayout.LayoutParams) layout.getLayoutParams();
            params2.setMarginStart(drawerWidth);
            layout.setLayoutParams(params2);

            mDrawerLayout.setScrimColor(Color.TRANSPARENT);

            if (!mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.openDrawer(GravityCompat.START);

            }
        } else {

            int drawerWidth = metrics.heightPixels * 30 / 100;

            // Set drawer width and allow to close when touched.
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            params.width = drawerWidth;
            mDrawerList.setLayoutParams(params);

            // Adjust navbar width to fit new margin for the drawer
            DrawerLayout.LayoutParams params2 = (DrawerLayout.LayoutParams) layout.getLayoutParams();
            params2.setMarginStart(0);
            layout.setLayoutParams(params2);

            mDrawerLayout.setScrimColor(0x99000000);
        }
    }

    private int getActionBarHeight() {
        // Resolves the theme's actionBarSize attribute in pixels, or 0 when the theme does not
        // define it. The TypedArray is recycled before returning, and the int cast drops the
        // fraction. For example, 56dp at density 2.625 gives 147.0, which becomes 147.
        TypedArray actionbarSizeTypedArray = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        float h = actionbarSizeTypedArray.getDimension(0, 0);
        actionbarSizeTypedArray.recycle();
        return (int) h;
    }

    /*****************************************************************************
     *  Setup general content (text values,...)
     ****************************************************************************/
    public void setupContent() {

        // Fills the form from values saved at sign-in or by earlier saves. Missing strings come
        // back as null, which setText shows as empty. Missing flags read as false, which means
        // private.
        SharedPreferences getPreferences = MyAccount.this.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
        String firstNameSaved = getPreferences.getString("first_name", null);
        String lastNameSaved = getPreferences.getString("last_name", null);
        boolean phone_public = getPreferences.getBoolean("phone_public", false);
        boolean email_public = getPreferences.getBoolean("email_public", false);
        String phoneSaved = getPreferences.getString("phone", null);
        String emailSaved = getPreferences.getString("email", null);
        String imageSaved = getPreferences.getString("photo", null);

        boolean is_public = getPreferences.getBoolean("is_public", false);
        String userBio = getPreferences.getString("user_bio", null);

        firstNameField.setText(firstNameSaved);

        lastNameField.setText(lastNameSaved);

        phoneField.setText(phoneSaved);

        // The switches are set before their listener is attached at the end of this method, so
        // restoring the saved state sends no visibility requests.
        phoneToggle.setChecked(phone_public);
        emailToggle.setChecked(email_public);

        privacy_toggle.setChecked(is_public);

        // Each visibility label has a private and a public text, chosen below from the saved
        // flags. onCheckedChanged picks between the same texts later.
        String acOne = Localize.translate(MyAccount.this, "MyProfile", "EditMyProfile", "profilePhoneLabelPrivate");
        String acOnePrivate = acOne != null ? acOne : getString(R.string.my_account_email_container_phone_private);

        String acTwo = Localize.translate(MyAccount.this, "MyProfile", "EditMyProfile", "profilePhoneLabelPublic");
        String acTwoPublic = acTwo != null ? acTwo : getString(R.string.my_account_email_container_phone_public);

        String acThree = Localize.translate(MyAccount.this, "MyProfile", "EditMyProfile", "profileEmailLabelPrivate");
        String acThreePrivate = acThree != null ? acThree : getString(R.string.my_account_email_container_email_private);

        String acFourth = Localize.translate(MyAccount.this, "MyProfile", "EditMyProfile", "profileEmailLabelPublic");
        String acFourthPublic = acFourth != null ? acFourth : getString(R.string.my_account_email_container_email_public);

        String acFifth = Localize.translate(MyAccount.this, "MyProfile", "EditMyProfile", "profilePrivacyTitleLabelPrivate");
        String acFifthPrivate = acFifth != null ? acFifth : "Profile Privacy (private)";

        String acSixth = Localize.translate(MyAccount.this, "MyProfile", "EditMyProfile", "profilePrivacyTitleLabelPublic");
        String acSixthPublic = acSixth != null ? acSixth : "Profile Privacy (public)";

        if (phone_public) {
            phoneTextView.setText(acTwoPublic);
        } else {
            phoneTextView.setText(acOnePrivate);
        }

        if (email_public) {
            emailContainerInnerTitle.setText(acFourthPublic);
        } else {
            emailContainerInnerTitle.setText(acThreePrivate);
        }

        if (is_public) {
            privacyTitle.setText(acSixthPublic);
        } else {
            privacyTitle.setText(acFifthPrivate);
        }

        // A Google sign-in takes priority and shows the Google placeholder even when an email is
        // stored. Otherwise a missing email shows the Facebook placeholder, and a stored email is
        // shown as is.
        if(GoogleSignIn.getLastSignedInAccount(this) != null) {
            String googlePlaceHolderStr = Localize.translate(MyAccount.this, "MyProfile", "EditMyProfile", "emailGooglePlaceholder");
            String googlePlaceHolder = googlePlaceHolderStr != null ? googlePlaceHolderStr : getString(R.string.my_account_email_container_google);

            emailField.setText(googlePlaceHolder);
        } else if (emailSaved == null) {
            String facebookPlaceHolderStr = Localize.translate(MyAccount.this, "MyProfile", "EditMyProfile", "emailFacebookPlaceholder");
            String facebookPlaceHolder = facebookPlaceHolderStr != null ? facebookPlaceHolderStr : getString(R.string.my_account_email_container_facebook);

            emailField.setText(facebookPlaceHolder);
        } else {
            emailField.setText(emailSaved);
        }

        // The literal text "null" is treated like a missing bio, so the hint stays visible.
        if (userBio != null && !userBio.equals("null")) {
            userBioField.setText(userBio);
        }

        // The avatar loads asynchronously. Until it arrives, the image view keeps whatever the
        // layout gives it.
        if (imageSaved != null) {
            Picasso.get()
                    .load(imageSaved)
                    .into(avatarImage);
        }

        // Attached only now, so that from here on each user flip of a switch calls
        // onCheckedChanged.
        phoneToggle.setOnCheckedChangeListener(MyAccount.this);
        emailToggle.setOnCheckedChangeListener(MyAccount.this);
        privacy_toggle.setOnCheckedChangeListener(MyAccount.this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Chooses the branch by switch id. The label changes at once, before the server answers.
        // The stored flag changes only when the server reports saved as true, in the matching
        // task.
        int id = buttonView.getId();
        if (id == R.id.phoneToggle) {

            String phoneOne = Localize.translate(MyAccount.this, "MyProfile", "EditMyProfile", "profilePhoneLabelPrivate");
            String phonePrivate = phoneOne != null ? phoneOne : getString(R.string.my_account_email_container_phone_private);

            String phoneTwo = Localize.translate(MyAccount.this, "MyProfile", "EditMyProfile", "profilePhoneLabelPublic");
            String phonePublic = phoneTwo != null ? phoneTwo : getString(R.string.my_account_email_container_phone_public);

            if (isChecked) {
                phoneTextView.setText(phonePublic);
            } else {
                phoneTextView.setText(phonePrivate);
            }

            trySetPhonePublic();

        } else if (id == R.id.emailToggle) {

            String emailOne = Localize.translate(MyAccount.this, "MyProfile", "EditMyProfile", "profileEmailLabelPrivate");
            String emailPrivate = emailOne != null ? emailOne : getString(R.string.my_account_email_container_email_private);

            String emailTwo = Localize.translate(MyAccount.this, "MyProfile", "EditMyProfile", "profileEmailLabelPublic");
            String emailPublic = emailTwo != null ? emailTwo : getString(R.string.my_account_email_container_email_public);

            if (isChecked) {
                emailContainerInnerTitle.setText(emailPublic);
            } else {
                emailContainerInnerTitle.setText(emailPrivate);
            }

            trySetEmailPublic();

        } else if (id == R.id.privacy_toggle) {

            String privacy_one = Localize.translate(MyAccount.this, "MyProfile", "EditMyProfile", "profilePrivacyTitleLabelPrivate");
            String privacy_private = privacy_one != null ? privacy_one : "Profile Privacy (private)";

            String privacy_two = Localize.translate(MyAccount.this, "MyProfile", "EditMyProfile", "profilePrivacyTitleLabelPublic");
            String privacy_public = privacy_two != null ? privacy_two : "Profile Privacy (public)";

            if (isChecked) {
                privacyTitle.setText(privacy_public);

            } else {
                privacyTitle.setText(privacy_private);
            }

            trySetPrivacyPublic();
        }
    }

    public void changePhotoActionSheet() {

        // The photo choice appears as a dialog pinned to the bottom of the screen, styled by
        // MibeniaSheet.
        final Dialog dialog = new Dialog(MyAccount.this, R.style.MibeniaSheet);
        Window window = dialog.getWindow();

        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.gravity = Gravity.BOTTOM;
            // Clearing FLAG_DIM_BEHIND keeps the screen behind the sheet undimmed.
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
        }

        dialog.setContentView(R.layout.sheet_my_account_add_photos);

        String cameraTitle = Localize.translate(MyAccount.this, "MenuViews", "MyPhotos", "takePhoto");
        String l_cameraTitle = cameraTitle != null ? cameraTitle : getString(R.string.my_account_take_photo_text);

        String browseTitle = Localize.translate(MyAccount.this, "MenuViews", "MyPhotos", "photoLibrary");
        String l_browseTitle = browseTitle != null ? browseTitle : getString(R.string.my_account_photo_library_text);

        Button btnCamera = (Button) dialog.findViewById(R.id.camera);
        Button btnBrowse = (Button) dialog.findViewById(R.id.library);

        btnCamera.setTypeface(SLEEKL);
        btnBrowse.setTypeface(SLEEKL);

        btnCamera.setText(l_cameraTitle);
        btnBrowse.setText(l_browseTitle);

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Each button waits 500 ms before dismissing the sheet and acting. cameraSelection
                // is set before the permission step, so a later permission result knows which
                // picker to open.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        cameraSelection = 1;
                        checkCamera();
                    }
                }, 500);

            }
        });

        btnBrowse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        cameraSelection = 2;
                        // If checkPermissionGallery returns false, no picker opens here. The
                        // gallery opens from onRequestPermissionsResult once the permission is
                        // granted.
                        if (CameraUtility.checkPermissionGallery(MyAccount.this)) {
                            galleryIntent();
                        }
                    }
                }, 500);
            }
        });
        dialog.show();

    }

    private void checkCamera() {
        // Opens the camera directly when the permission is already held. Otherwise the helper asks
        // for it: only a grant continues to the camera, a denial shows a toast, and a permanent
        // denial shows a different toast.
        if (isPermissionsGranted(MyAccount.this, new String[]{Manifest.permission.CAMERA})) {
            cameraIntent();
        } else {
            askCompactPermissions(new String[]{Manifest.permission.CAMERA}, new PermissionResult() {
                @Override
                public void permissionGranted() {
                    //permission granted
                    cameraIntent();
                }

                @Override
                public void permissionDenied() {
                    //permission denied, inform the user
                    Toast toast = Toast.makeText(getApplicationContext(), "CAMERA PERMISSION DENIED", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                }

                @Override
                public void permissionForeverDenied() {
                    // permission denied with checking "Do not ask again"
                    Toast toast = Toast.makeText(getApplicationContext(), "CAMERA PERMISSION FOREVER DENIED", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                }
            });
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Replaces the action_name icon with the stored avatar once Picasso has the bitmap. A
        // failed or still-pending load leaves the current icon. This runs again after
        // invalidateOptionsMenu, for example when ChangeProfileImage stores a new photo URL.
        final MenuItem settingsItem = menu.findItem(R.id.action_name);

        SharedPreferences prefs = MyAccount.this.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
        String nameAvatar = prefs.getString("photo", null);

        if (nameAvatar != null) {
            Picasso.get()
                    .load(nameAvatar)
                    .into(avatarMenuTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            Drawable d = new BitmapDrawable(getResources(), bitmap);
                            settingsItem.setIcon(d);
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
        // Inflates the menu whose action_name item shows the avatar.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The avatar item is consumed without any action. The up arrow closes the screen with the
        // same slide-out animation as the back button.
        if (id == R.id.action_name) {
            return true;
        }

        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.nothing, R.anim.slide_out);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The slide-out animation is applied after the default back handling finishes the
        // activity.
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_out);
    }

    public Bitmap getRoundCornerBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Builds a copy of the image with rounded corners. It draws an opaque rounded rectangle
        // with a 10-pixel corner radius into a transparent ARGB bitmap of the same size, then
        // draws the source over it with SRC_IN. Only pixels inside the rectangle keep the image,
        // and the corners become transparent. For example, a 300 by 300 thumbnail comes back 300
        // by 300 with each corner cut along a 10-pixel arc.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        final float roundPx = 10.0f;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.parseColor("#000000"));
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    public void trySetPhonePublic() {
        // When offline, an alert is shown whose button dismisses it and calls this method again.
        // Each retry checks the network anew and may show another alert.
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new SetPhonePublic(MyAccount.this).execute();
        } else {

            final MibeniaAlertView alert = new MibeniaAlertView(MyAccount.this);

            alert.showDialog(MyAccount.this, getAlertText("title"), getAlertText("content"), getAlertText("button"));

            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dialog.dismiss();
                    trySetPhonePublic();
                }
            });
        }
    }

    /**
     * Sends the phone switch state to updateUserPublicPhone and stores it as "phone_public" when
     * the server accepts it.
     */
    private static class SetPhonePublic extends AsyncTask<String, String, String> {

        String link, key, user_id;

        private WeakReference<MyAccount> activityReference;

        // only retain a weak reference to the activity
        SetPhonePublic(MyAccount context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            MyAccount activity = activityReference.get();
            if (activity == null) return;

            // The switch is read here on the UI thread, and doInBackground posts the captured
            // string.
            activity.phoneIsChecked = String.valueOf(activity.phoneToggle.isChecked());
        }

        @Override
        protected String doInBackground(String... args) {

            MyAccount activity = activityReference.get();
            if (activity == null) return null;

            // Creating service handler class instance
            JSONParser jParser = new JSONParser();

            // API link and key
            SharedPreferences sharedpreferencesAPI = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            link = sharedpreferencesAPI.getString("link", null);
            key = sharedpreferencesAPI.getString("key", null);

            // Get from shared saved credentials
            SharedPreferences prefs = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            user_id = prefs.getString("user_id", null);

            String multiUrl = link + "updateUserPublicPhone/?key=" + key;

            // Building Parameters
            HashMap<String, String> user = new HashMap<>();
            user.put("user_id", user_id);
            user.put("public", activity.phoneIsChecked);

            // getting JSON string from URL
            return jParser.makeHttpRequest(multiUrl, "POST", user);
        }

        @Override
        protected void onPostExecute(String json1) {
            JSONObject json = null;

            MyAccount activity = activityReference.get();
            if (activity == null) return;

            if (json1 != null) {
                try {

                    // Check if the json is an object
                    JSONTokener tokener = new JSONTokener(json1);
                    Object testObject = tokener.nextValue();
                    if (testObject instanceof JSONObject) {
                        json = new JSONObject(json1);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                if (json != null) {
                    if (json.has("saved")) {

                        // The server message is shown whenever a "saved" key exists, whatever its
                        // value. A reply without "message" throws and ends in the retry alert
                        // below.
                        activity.showNotification(json.getString("message"));

                        SharedPreferences.Editor editor = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE).edit();
                        // The flag comes from the switch as it is now, and the edit is applied
                        // only when saved is true. Otherwise the edit is never applied, and
                        // preferences keep the old value.
                        editor.putBoolean("phone_public", activity.phoneToggle.isChecked());
                        if (json.getBoolean("saved")) editor.apply();
                    }
                }
            } catch (JSONException e) {
                // Reaching this point means the reply had a "saved" key but lacked a message or a
                // boolean-compatible saved value. The alert's button resends the request.
                e.printStackTrace();

                final MibeniaAlertView alert = new MibeniaAlertView(activity);

                alert.showDialog(activity, activity.getAlertText("title"), activity.getAlertText("content"), activity.getAlertText("button"));

                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        activity.trySetPhonePublic();
                    }
                });
            }
        }
    }

    public void trySetEmailPublic() {
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new SetEmailPublic(MyAccount.this).execute();
        } else {

            final MibeniaAlertView alert = new MibeniaAlertView(MyAccount.this);

            alert.showDialog(MyAccount.this, getAlertText("title"), getAlertText("content"), getAlertText("button"));

            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dialog.dismiss();
                    trySetEmailPublic();
                }
            });
        }
    }

    /**
     * Same flow as SetPhonePublic for the email switch: posts to updateUserPublicEmail and stores
     * "email_public".
     */
    private static class SetEmailPublic extends AsyncTask<String, String, String> {

        String link, key, user_id;

        private WeakReference<MyAccount> activityReference;

        // only retain a weak reference to the activity
        SetEmailPublic(MyAccount context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            MyAccount activity = activityReference.get();
            if (activity == null) return;

            // Captured on the UI thread before the background post.
            activity.emailIsChecked = String.valueOf(activity.emailToggle.isChecked());
        }

        @Override
        protected String doInBackground(String... args) {

            MyAccount activity = activityReference.get();
            if (activity == null) return null;

            // Creating service handler class instance
            JSONParser jParser = new JSONParser();

            // API link and key
            SharedPreferences sharedpreferencesAPI = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            link = sharedpreferencesAPI.getString("link", null);
            key = sharedpreferencesAPI.getString("key", null);

            // Get from shared saved credentials
            SharedPreferences prefs = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            user_id = prefs.getString("user_id", null);

            String multiUrl = link + "updateUserPublicEmail/?key=" + key;

            // Building Parameters
            HashMap<String, String> user = new HashMap<>();
            user.put("user_id", user_id);
            user.put("public", activity.emailIsChecked);

            // getting JSON string from URL
            return jParser.makeHttpRequest(multiUrl, "POST", user);
        }

        @Override
        protected void onPostExecute(String json1) {
            JSONObject json = null;

            MyAccount activity = activityReference.get();
            if (activity == null) return;

            if (json1 != null) {
                try {

                    // Check if the json is an object
                    JSONTokener tokener = new JSONTokener(json1);
                    Object testObject = tokener.nextValue();
                    if (testObject instanceof JSONObject) {
                        json = new JSONObject(json1);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                if (json != null) {
                    if (json.has("saved")) {

                        activity.showNotification(json.getString("message"));

                        SharedPreferences.Editor editor = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE).edit();
                        // Applied only when the server reports saved as true.
                        editor.putBoolean("email_public", activity.emailToggle.isChecked());
                        if (json.getBoolean("saved")) editor.apply();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

                final MibeniaAlertView alert = new MibeniaAlertView(activity);

                alert.showDialog(activity, activity.getAlertText("title"), activity.getAlertText("content"), activity.getAlertText("button"));

                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        activity.trySetEmailPublic();
                    }
                });
            }
        }
    }

    public void trySetPrivacyPublic() {
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new SetPrivacyPublic(MyAccount.this).execute();
        } else {

            final MibeniaAlertView alert = new MibeniaAlertView(MyAccount.this);

            alert.showDialog(MyAccount.this, getAlertText("title"), getAlertText("content"), getAlertText("button"));

            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dialog.dismiss();
                    trySetPrivacyPublic();
                }
            });
        }
    }

    /**
     * Same flow for the whole-profile switch: posts to updateUserPublicProfile and stores
     * "is_public".
     */
    private static class SetPrivacyPublic extends AsyncTask<String, String, String> {

        String link, key, user_id;

        private WeakReference<MyAccount> activityReference;

        // only retain a weak reference to the activity
        SetPrivacyPublic(MyAccount context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            MyAccount activity = activityReference.get();
            if (activity == null) return;

            // Captured before doInBackground, which sends it as the "public" value.
            activity.privacyIsChecked = String.valueOf(activity.privacy_toggle.isChecked());

        }

        @Override
        protected String doInBackground(String... args) {

            MyAccount activity = activityReference.get();
            if (activity == null) return null;

            // Creating service handler class instance
            JSONParser jParser = new JSONParser();

            // API link and key
            SharedPreferences sharedpreferencesAPI = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            link = sharedpreferencesAPI.getString("link", null);
            key = sharedpreferencesAPI.getString("key", null);

            // Get from shared saved credentials
            SharedPreferences prefs = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            user_id = prefs.getString("user_id", null);

            String multiUrl = link + "updateUserPublicProfile/?key=" + key;

            // Building Parameters
            HashMap<String, String> user = new HashMap<>();
            user.put("user_id", user_id);
            user.put("public", activity.privacyIsChecked);

            // getting JSON string from URL
            return jParser.makeHttpRequest(multiUrl, "POST", user);
        }

        @Override
        protected void onPostExecute(String json1) {
            JSONObject json = null;

            MyAccount activity = activityReference.get();
            if (activity == null) return;

            if (json1 != null) {
                try {

                    // Check if the json is an object
                    JSONTokener tokener = new JSONTokener(json1);
                    Object testObject = tokener.nextValue();
                    if (testObject instanceof JSONObject) {
                        json = new JSONObject(json1);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                if (json != null) {
                    if (json.has("saved")) {

                        activity.showNotification(json.getString("message"));

                        SharedPreferences.Editor editor = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE).edit();
                        // Applied only when saved is true, as in the other visibility tasks.
                        editor.putBoolean("is_public", activity.privacy_toggle.isChecked());
                        if (json.getBoolean("saved")) editor.apply();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();

                final MibeniaAlertView alert = new MibeniaAlertView(activity);

                alert.showDialog(activity, activity.getAlertText("title"), activity.getAlertText("content"), activity.getAlertText("button"));

                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        activity.trySetPrivacyPublic();
                    }
                });
            }
        }
    }

    /**
     * When offline, the drawable and spinner are put back before the alert appears, and the
     * alert's button starts the attempt again.
     */
    public void tryChangePasword() {
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new ChangePassword(MyAccount.this).execute();
        } else {

            changePassButton.getCompoundDrawables()[2].setAlpha(255);
            progressViewPass.stopAnimation();
            progressViewPass.setVisibility(View.INVISIBLE);

            final MibeniaAlertView alert = new MibeniaAlertView(MyAccount.this);

            alert.showDialog(MyAccount.this, getAlertText("title"), getAlertText("content"), getAlertText("button"));

            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dialog.dismiss();
                    tryChangePasword();
                }
            });
        }
    }

    /**
     * Posts the new password and its confirmation, both exactly as typed, to changePassword. The
     * server reply decides whether they are accepted.
     */
    private static class ChangePassword extends AsyncTask<String, String, String> {

        String link, key, user_id;

        private WeakReference<MyAccount> activityReference;

        // only retain a weak reference to the activity
        ChangePassword(MyAccount context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            MyAccount activity = activityReference.get();
            if (activity == null) return;

            // Both fields are read on the UI thread into activity fields for the background post.
            activity.passwordToSend = activity.passField.getText().toString();
            activity.confirmPasswordToSend = activity.confirmPassField.getText().toString();
        }

        @Override
        protected String doInBackground(String... args) {

            MyAccount activity = activityReference.get();
            if (activity == null) return null;

            // Creating service handler class instance
            JSONParser jParser = new JSONParser();

            // API link and key
            SharedPreferences sharedpreferencesAPI = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            link = sharedpreferencesAPI.getString("link", null);
            key = sharedpreferencesAPI.getString("key", null);

            // Get from shared saved credentials
            SharedPreferences prefs = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            user_id = prefs.getString("user_id", null);

            String multiUrl = link + "changePassword/?key=" + key;

            // Building Parameters
            HashMap<String, String> user = new HashMap<>();
            user.put("user_id", user_id);
            user.put("password", activity.passwordToSend);
            user.put("confirm_password", activity.confirmPasswordToSend);

            // getting JSON string from URL
            return jParser.makeHttpRequest(multiUrl, "POST", user);
        }

        @Override
        protected void onPostExecute(String json1) {
            JSONObject json = null;

            MyAccount activity = activityReference.get();
            if (activity == null) return;

            // The button drawable and spinner are restored first, for every reply, including a
            // null one.
            activity.changePassButton.getCompoundDrawables()[2].setAlpha(255);
            activity.progressViewPass.stopAnimation();
            activity.progressViewPass.setVisibility(View.INVISIBLE);

            if (json1 != null) {
                try {

                    // Check if the json is an object
                    JSONTokener tokener = new JSONTokener(json1);
                    Object testObject = tokener.nextValue();
                    if (testObject instanceof JSONObject) {
                        json = new JSONObject(json1);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                if (json != null) {
                    if (json.has("saved")) {

                        activity.showNotification(json.getString("message"));

                        SharedPreferences.Editor editor = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE).edit();
                        // The new password is stored in preferences only when the server reports
                        // saved as true.
                        editor.putString("password", activity.passwordToSend);
                        if (json.getBoolean("saved")) editor.apply();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();

                final MibeniaAlertView alert = new MibeniaAlertView(activity);

                alert.showDialog(activity, activity.getAlertText("title"), activity.getAlertText("content"), activity.getAlertText("button"));

                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        activity.tryChangePasword();
                    }
                });
            }
        }
    }

    /**
     * When offline, all three pieces of in-progress feedback are undone before the alert: the
     * drawable, the spinner and the disabled state.
     */
    public void tryChangeProfile() {
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new ChangeProfile(MyAccount.this).execute();
        } else {

            saveProfileButton.getCompoundDrawables()[2].setAlpha(255);
            progressViewEmail.stopAnimation();
            progressViewEmail.setVisibility(View.INVISIBLE);
            saveProfileButton.setEnabled(true);

            final MibeniaAlertView alert = new MibeniaAlertView(MyAccount.this);

            alert.showDialog(MyAccount.this, getAlertText("title"), getAlertText("content"), getAlertText("button"));

            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dialog.dismiss();
                    tryChangeProfile();
                }
            });
        }
    }

    /**
     * Posts names, phone and bio to updateUser. If the server accepts them and a new avatar was
     * picked, it chains ChangeProfileImage, which keeps the spinner running until the upload
     * finishes.
     */
    private static class ChangeProfile extends AsyncTask<String, String, String> {

        String link, key, user_id;

        private WeakReference<MyAccount> activityReference;

        // only retain a weak reference to the activity
        ChangeProfile(MyAccount context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            MyAccount activity = activityReference.get();
            if (activity == null) return;

            // The form is copied on the UI thread; doInBackground and onPostExecute both reuse
            // these values.
            activity.firstNameToSend = activity.firstNameField.getText().toString();
            activity.lastNameToSend = activity.lastNameField.getText().toString();
            activity.phoneToSend = activity.phoneField.getText().toString();
            activity.bioToSend = activity.userBioField.getText().toString();
        }

        @Override
        protected String doInBackground(String... args) {

            MyAccount activity = activityReference.get();
            if (activity == null) return null;

            // Creating service handler class instance
            JSONParser jParser = new JSONParser();

            // API link and key
            SharedPreferences sharedpreferencesAPI = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            link = sharedpreferencesAPI.getString("link", null);
            key = sharedpreferencesAPI.getString("key", null);

            // Get from shared saved credentials
            SharedPreferences prefs = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            user_id = prefs.getString("user_id", null);

            String multiUrl = link + "updateUser/?key=" + key;

            // Building Parameters
            HashMap<String, String> user = new HashMap<>();
            user.put("user_id", user_id);
            user.put("first_name", activity.firstNameToSend);
            user.put("last_name", activity.lastNameToSend);
            user.put("phone", activity.phoneToSend);
            user.put("bio", activity.bioToSend);

            // getting JSON string from URL
            return jParser.makeHttpRequest(multiUrl, "POST", user);
        }

        @Override
        protected void onPostExecute(String json1) {
            JSONObject json = null;

            MyAccount activity = activityReference.get();
            if (activity == null) return;

            // The button is enabled again first, whatever the reply.
            activity.saveProfileButton.setEnabled(true);

            if (json1 != null) {
                try {

                    // Check if the json is an object
                    JSONTokener tokener = new JSONTokener(json1);
                    Object testObject = tokener.nextValue();
                    if (testObject instanceof JSONObject) {
                        json = new JSONObject(json1);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // With no usable reply, the spinner stops here. Otherwise the branch below decides
            // whether it stops now or after the image upload.
            if (json == null || !json.has("saved")) {
                activity.saveProfileButton.getCompoundDrawables()[2].setAlpha(255);
                activity.progressViewEmail.stopAnimation();
                activity.progressViewEmail.setVisibility(View.INVISIBLE);
            }

            try {
                if (json != null) {
                    if (json.has("saved")) {

                        // The edited values go to preferences only when saved is true, so
                        // setupContent shows them the next time the screen opens.
                        SharedPreferences.Editor editor = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE).edit();
                        editor.putString("first_name", activity.firstNameToSend);
                        editor.putString("last_name", activity.lastNameToSend);
                        editor.putString("phone", activity.phoneToSend);
                        editor.putString("user_bio", activity.bioToSend);
                        if (json.getBoolean("saved")) editor.apply();

                        Bitmap bitmap2 = ((BitmapDrawable) activity.avatarImage.getDrawable()).getBitmap();

                        // Once the profile is saved, upload the profile image when a new avatar was picked
                        if (json.getBoolean("saved") && activity.avatarChanged) {

                            // Only a saved reply with a newly picked avatar starts the upload. The
                            // spinner keeps running and is stopped in
                            // ChangeProfileImage.onPostExecute.
                            activity.tryChangeProfileImage();

                        } else {
                            // A refused save, or a save without a new avatar, shows the server
                            // message and ends the progress feedback here.
                            activity.showNotification(json.getString("message"));

                            activity.saveProfileButton.getCompoundDrawables()[2].setAlpha(255);
                            activity.progressViewEmail.stopAnimation();
                            activity.progressViewEmail.setVisibility(View.INVISIBLE);
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();

                final MibeniaAlertView alert = new MibeniaAlertView(activity);

                alert.showDialog(activity, activity.getAlertText("title"), activity.getAlertText("content"), activity.getAlertText("button"));

                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        activity.tryChangeProfile();
                    }
                });
            }
        }
    }

    /**
     * When offline, the spinner stops. The button was already enabled by ChangeProfile, so only
     * the drawable and spinner need resetting.
     */
    public void tryChangeProfileImage() {
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new ChangeProfileImage(MyAccount.this).execute();
        } else {

            saveProfileButton.getCompoundDrawables()[2].setAlpha(255);
            progressViewEmail.stopAnimation();
            progressViewEmail.setVisibility(View.INVISIBLE);

            final MibeniaAlertView alert = new MibeniaAlertView(MyAccount.this);

            alert.showDialog(MyAccount.this, getAlertText("title"), getAlertText("content"), getAlertText("button"));

            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dialog.dismiss();
                    tryChangeProfileImage();
                }
            });
        }
    }

    /**
     * Uploads the avatar shown on screen to updateUserPhoto as a base64 PNG. It stores the photo
     * URL the server returns, then refreshes the menu avatar.
     */
    private static class ChangeProfileImage extends AsyncTask<String, String, String> {

        String link, key, user_id;

        private WeakReference<MyAccount> activityReference;

        // only retain a weak reference to the activity
        ChangeProfileImage(MyAccount context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            MyAccount activity = activityReference.get();
            if (activity == null) return;

            activity.base64ToSend = null;

            // The bitmap is read from the ImageView on the UI thread and encoded before the
            // background step. After a camera or gallery pick, the view holds the BitmapDrawable
            // created by setImageBitmap.
            activity.base64ToSend = BitMapToString(((BitmapDrawable) activity.avatarImage.getDrawable()).getBitmap());
        }

        @Override
        protected String doInBackground(String... args) {

            MyAccount activity = activityReference.get();
            if (activity == null) return null;

            // Creating service handler class instance
            JSONParser jParser = new JSONParser();

            // API link and key
            SharedPreferences sharedpreferencesAPI = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            link = sharedpreferencesAPI.getString("link", null);
            key = sharedpreferencesAPI.getString("key", null);

            // Get from shared saved credentials
            SharedPreferences prefs = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            user_id = prefs.getString("user_id", null);

            // The user id travels in the query string here, while the image goes in the request
            // body as a PNG data URI.
            String multiUrl = link + "updateUserPhoto/?key=" + key + "&user_id=" + user_id;

            // Building Parameters
            HashMap<String, String> user = new HashMap<>();
            user.put("", "data:image/png;base64," + activity.base64ToSend);

            // getting JSON string from URL
            return jParser.makeHttpRequest(multiUrl, "POST", user);
        }

        @Override
        protected void onPostExecute(String json1) {
            JSONObject json = null;

            MyAccount activity = activityReference.get();
            if (activity == null) return;

            // Progress feedback ends first, whatever the outcome.
            activity.saveProfileButton.getCompoundDrawables()[2].setAlpha(255);
            activity.progressViewEmail.stopAnimation();
            activity.progressViewEmail.setVisibility(View.INVISIBLE);

            if (json1 != null) {
                try {

                    // Check if the json is an object
                    JSONTokener tokener = new JSONTokener(json1);
                    Object testObject = tokener.nextValue();
                    if (testObject instanceof JSONObject) {
                        json = new JSONObject(json1);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                if (json != null) {
                    if (json.has("saved")) {

                        activity.showNotification(json.getString("message"));

                        SharedPreferences.Editor editor = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE).edit();
                        // The server's new photo URL is stored as "photo". A reply without "photo"
                        // throws and shows the retry alert. Unlike the other tasks, this edit is
                        // applied whenever a "saved" key is present.
                        editor.putString("photo", json.getString("photo"));
                        // Clearing the flag keeps a later profile save from uploading the same
                        // image again.
                        activity.avatarChanged = false;

                        editor.apply();

                        // Rebuilding the options menu calls onPrepareOptionsMenu, which loads the
                        // avatar icon from the new URL.
                        activity.invalidateOptionsMenu();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();

                final MibeniaAlertView alert = new MibeniaAlertView(activity);

                alert.showDialog(activity, activity.getAlertText("title"), activity.getAlertText("content"), activity.getAlertText("button"));

                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        activity.tryChangeProfileImage();
                    }
                });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles results of the permission requests made by CameraUtility. An empty results array
        // means the request was cancelled. A grant opens a picker only when it matches the option
        // stored in cameraSelection.
        switch (requestCode) {
            case CameraUtility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && cameraSelection == 2) {
                    galleryIntent();
                }
                break;
            case CameraUtility.MY_PERMISSIONS_REQUEST_CAMERA:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && cameraSelection == 1) {
                    cameraIntent();
                }
                break;
            default:
                break;
        }

    }

    private void galleryIntent() {
        // Asks for any image type with ACTION_GET_CONTENT through a chooser titled "Select". The
        // result arrives in onActivityResult under SELECT_FILE.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(Intent.createChooser(intent, "Select"), SELECT_FILE);
    }

    private void cameraIntent() {
        // No EXTRA_OUTPUT is given, so the camera app returns only a small bitmap in the "data"
        // extra, which onCaptureImageResult reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sends each result to its handler by request code. Cancelled results are ignored, so the
        // avatar or list stays as it was.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELECT_FILE) {
            if (resultCode == RESULT_OK) {
                onSelectFromGalleryResult(data);
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                onCaptureImageResult(data);
            }
        } else if (requestCode == MODIFY_LANG) {
            // Reload the languages list
            if (resultCode == RESULT_OK) {
                // The editor saved changes, so the list is fetched again from the server.
                tryGetUserProfile("languages");
            }
        } else if (requestCode == MODIFY_SCHEDULE) {
            // Reload the schedule list
            if (resultCode == RESULT_OK) {
                tryGetUserProfile("schedule");
            }
        }
    }

    private void onCaptureImageResult(Intent data) {

        // A result without extras carries no bitmap, so nothing changes.
        if (data.getExtras() != null) {

            Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            if (thumbnail != null) {

                thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                // Scales and center-crops to 300 by 300. For a 4:3 image, the shorter side is
                // fitted to 300 and the excess width is trimmed equally from both sides.
                // OPTIONS_RECYCLE_INPUT recycles the camera bitmap when a new one is made.
                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(thumbnail, 300, 300, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

                Bitmap rounded = getRoundCornerBitmap(ThumbImage);
                avatarImage.setImageBitmap(rounded);
                // Marks the avatar for upload the next time the profile is saved.
                avatarChanged = true;
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data) {

        // bm stays null when there is no data or reading the image fails. extractThumbnail then
        // returns null, and the method stops at the check below.
        Bitmap bm = null;
        if (data != null) {
            try {
                bm = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(bm, 300, 300, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        // Nothing to show when the image could not be loaded
        if (ThumbImage == null) return;

        // Gets the same 300 by 300 rounded treatment as camera pictures, then marks the avatar for
        // upload.
        Bitmap rounded = getRoundCornerBitmap(ThumbImage);
        avatarImage.setImageBitmap(rounded);
        avatarChanged = true;

    }

    private boolean compareBitmaps(Bitmap bmp1, Bitmap bmp2) {
        return bmp1.sameAs(bmp2);
    }

    /**
     * Static so the static upload task can call it without an activity instance.
     */
    public static String BitMapToString(Bitmap userImage) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        userImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();

        // Base64.DEFAULT inserts line breaks into the encoded text, and these become part of the
        // data URI the upload sends.
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    @Override
    public void onResume() {
        // Badge counts refresh each time the screen comes to the front. BadgeTask reports back
        // through onBadgeTaskComplete.
        super.onResume();

        //  execute the load badge api
        new BadgeTask(MyAccount.this).execute();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void showHUD() {
        // No HUD is created while the activity is finishing.
        if (!isFinishing()) {
            hud = new MibeniaHUD();
            hud.showDialog(MyAccount.this);
        }
    }

    public void hideHUD() {
        // Relies on showHUD having created hud first, as the logout flow does.
        if (hud.dialog.isShowing()) {
            hud.dialog.dismiss();
        }
    }

    public void tryLogout() {
        // Builds the logout confirmation from localized texts with English fallbacks. Yes shows
        // the HUD and starts Logout; when offline it hides the HUD and asks again. No only closes
        // the dialog.
        String logoutTitleStr = Localize.translate(MyAccount.this, "Menu", "HOOHMenu2", "menu_cell_logout");
        String logoutTitle = logoutTitleStr != null ? logoutTitleStr : "Logout";

        String logoutMessageStr = Localize.translate(MyAccount.this, "Menu", "HOOHMenu2", "menu_cell_logout_question");
        String logoutMessage = logoutMessageStr != null ? logoutMessageStr : "Are you sure?";

        String acPositiveStr = Localize.translate(MyAccount.this, "alert", "alert_button_yes", null);
        String acPositive = acPositiveStr != null ? acPositiveStr : "Yes";

        String acNegativeStr = Localize.translate(MyAccount.this, "alert", "alert_button_no", null);
        String acNegative = acNegativeStr != null ? acNegativeStr : "No";

        AlertDialog alertDialog = new AlertDialog.Builder(MyAccount.this, R.style.Theme_AppCompat_Light_Dialog_Alert)

                .setIcon(null)
                .setTitle(logoutTitle)
                .setMessage(logoutMessage)
                .setPositiveButton(acPositive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Only show the hud once the user confirms its logout
                        showHUD();

                        if (MibeniaUtils.isNetworkAvailable(MyAccount.this)) {
                            new Logout(MyAccount.this).execute();
                        } else {
                            hideHUD();
                            tryLogout();
                        }
                    }
                })
                .setNegativeButton(acNegative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing and close alert
                    }
                })
                .show();

        // Dialog buttons exist only after show(), so their colors are set afterwards.
        Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnNegative.setTextColor(secondary_color);

        Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnPositive.setTextColor(secondary_color);
    }

    private static class Logout extends AsyncTask<String, String, String> {

        /**
         * Tells the server about the logout, sending the user id and the device token, then signs
         * out of the social logins and clears the user's stored data.
         */
        String user_id, link, key, udid;

        private WeakReference<MyAccount> activityReference;

        // only retain a weak reference to the activity
        Logout(MyAccount context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            MyAccount activity = activityReference.get();
            if (activity == null) return null;

            // Creating service handler class instance
            JSONParser jParser = new JSONParser();

            // API link and key
            SharedPreferences sharedpreferencesAPI = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            link = sharedpreferencesAPI.getString("link", null);
            key = sharedpreferencesAPI.getString("key", null);

            SharedPreferences prefs = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            user_id = prefs.getString("user_id", null);

            // The device token comes from SharedPrefManager rather than the "mainDelegate" file.
            udid = SharedPrefManager.getInstance(activity).getDeviceToken();

            String multiUrl = link + "logout/?key=" + key;

            HashMap<String, String> user = new HashMap<>();
            user.put("user_id", user_id);
            user.put("udid", udid);

            // getting JSON string from URL
            return jParser.makeHttpRequest(multiUrl, "POST", user);
        }

        @Override
        protected void onPostExecute(String json1) {
            MyAccount activity = activityReference.get();
            if (activity == null) return;

            // The HUD is hidden before the reply is checked, so it disappears in both outcomes.
            activity.hideHUD();
            // Any non-empty reply counts as success, and its content is not parsed. A null or
            // empty reply shows the confirmation again.
            if (json1 != null && json1.length() > 0) {

                // Uses the same drawer-close pattern as the menu: the sign-outs, the clearing of
                // preferences and the move to the login screen all run once the drawer closes.
                activity.mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                    @Override
                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);

                        // Remove customer drawer listener
                        activity.mDrawerLayout.removeDrawerListener(this);

                        // Log out a user from the facebook session
                        LoginManager.getInstance().logOut();

                        GoogleSignInClient googleSignInClient = ((HOOHSingleton) activity.getApplicationContext()).getGoogleClient();
                        if (googleSignInClient != null) {
                            googleSignInClient.signOut();
                        }

                        // clear shared preferences
                        SharedPreferences.Editor edit = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE).edit();
                        // Removes every entry in "mainDelegate", including the user id, names,
                        // flags, password and URLs. The API and colors files are left as they are.
                        edit.clear();
                        edit.apply();

                        // Go back to the login screen
                        Intent intent = new Intent(activity, LoginScreen.class);
                        // FLAG_ACTIVITY_CLEAR_TOP clears the activities above LoginScreen when it
                        // is already in the task.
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
            } else {

                // The reply was null or empty, so the user is asked to confirm again.
                activity.tryLogout();
            }
        }
    }

    private void showNotification(String text) {

        final Window window = this.getWindow();
        if (window != null) {
            // Captured only on the first call, while still 0. Later snackbars that start from an
            // animated color still restore the original bar color.
            if (bottom_color_default == 0)
                bottom_color_default = window.getNavigationBarColor();

            color_from = window.getNavigationBarColor();
            color_to = window.getStatusBarColor();

            // ofArgb blends each color channel separately. For example, the navigation bar fades
            // from backgroundColorPrim to the primary status bar color set in onCreate.
            ValueAnimator colorAnimation = ValueAnimator.ofArgb(color_from, color_to);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    window.setNavigationBarColor((int) animator.getAnimatedValue());
                }
            });
            colorAnimation.start();
        }

        // The snackbar background uses color_to, the status bar color, so it matches the animated
        // bar. If the window was null, color_to keeps its previous value, which is 0 on the first
        // call.
        Snackbar snackbar = Snacky.builder()
                .setActivity(this)
                .setBackgroundColor(color_to)
                .setActionText(null)
                .setText(text)
                .setDuration(Snackbar.LENGTH_LONG)
                .build();

        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                if (window != null) {
                    // When the snackbar is dismissed, the bar jumps back to the saved default
                    // without animation.
                    window.setNavigationBarColor(bottom_color_default);
                }
            }

            @Override
            public void onShown(Snackbar snackbar) {
            }
        });

        snackbar.show();
    }

    private void createPrimaryColor() {
        SharedPreferences prefs = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);

        // Missing components read as 0, so an unset theme gives opaque black. Alpha is fixed at
        // 255. For example, stored parts 0, 122 and 255 give 0xFF007AFF.
        int r = prefs.getInt("primary_r", 0);
        int g = prefs.getInt("primary_g", 0);
        int b = prefs.getInt("primary_b", 0);

        primary_color = Color.argb(255, r, g, b);
    }

    private void createSecondaryColor() {
        SharedPreferences prefs = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);

        // Same construction as the primary color, using the secondary_* keys.
        int r = prefs.getInt("secondary_r", 0);
        int g = prefs.getInt("secondary_g", 0);
        int b = prefs.getInt("secondary_b", 0);

        secondary_color = Color.argb(255, r, g, b);
    }

    private String getAlertText(String option) {

        // All three texts are looked up on every call, and one is returned. "title" and "content"
        // select those texts, and any other option, such as "button", returns the button text.
        String alertTitle = Localize.translate(MyAccount.this, "alert", "alert_title", null);
        String alertDescription = Localize.translate(MyAccount.this, "alert", "alert_content", null);
        String alertButton = Localize.translate(MyAccount.this, "alert", "alert_button_ok", null);

        String l_titleAlert = alertTitle != null ? alertTitle : "ERROR";
        String l_descriptionAlert = alertDescription != null ? alertDescription : "Check your internet connection";
        String l_buttonAlert = alertButton != null ? alertButton : "Ok";

        if (option.equals("title")) {
            return l_titleAlert;
        } else if (option.equals("content")) {
            return l_descriptionAlert;
        } else {
            return l_buttonAlert;
        }
    }
}
