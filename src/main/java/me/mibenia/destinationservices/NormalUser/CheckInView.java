/*
 * Runs the screen where a user picks arrival and departure dates and a resort, then posts them to
 * the server's createHoliday endpoint. onCreate styles the views and wires listeners. The resort
 * field starts UserResorts for result code 1, and onActivityResult stores the chosen resort id.
 * The date pickers fill the two calendars and text fields, and the create button checks the form
 * before tryCreateHoliday runs the CreateHoliday task. That task reformats the dates, posts them
 * off the UI thread, and on success sets has_holiday and opens the countdown screen. The same
 * activity also hosts the side menu drawer, badge refresh, chat notification routing and the
 * logout flow.
 */
package me.mibenia.destinationservices.NormalUser;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.login.LoginManager;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import me.mibenia.destinationservices.ChatViews.UserToOneChat;
import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.FWLAlert.MibeniaCustomCounter;
import me.mibenia.destinationservices.FWLAlert.MibeniaHUD;
import me.mibenia.destinationservices.Helpers.BadgeTask;
import me.mibenia.destinationservices.Helpers.BadgeTaskCompleted;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.SharedPrefManager;
import me.mibenia.destinationservices.Login.Language;
import me.mibenia.destinationservices.Login.LoginScreen;
import me.mibenia.destinationservices.MainDelegate.HOOHSingleton;
import me.mibenia.destinationservices.Menu.DrawerMenuAdapter;
import me.mibenia.destinationservices.MenuViews.ChatTabBar.ChatTabBar;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.GroupChat;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.GroupsTabBar;
import me.mibenia.destinationservices.MenuViews.MyHolidays;
import me.mibenia.destinationservices.MenuViews.MyOffers;
import me.mibenia.destinationservices.MenuViews.MyPhotosTabBar.MyPhotosTabBar;
import me.mibenia.destinationservices.MenuViews.NotificationCenter;
import me.mibenia.destinationservices.MyProfile.MyAccount;
import me.mibenia.destinationservices.Operators.Operators;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.Viewers.BrowserView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements BadgeTaskCompleted so the BadgeTask started in onResume can hand its result back
 * through onBadgeTaskComplete, which rewrites the drawer's badge strings.
 */
public class CheckInView extends AppCompatActivity implements BadgeTaskCompleted {

    /**
     * Name of the preferences file whose "link" and "key" entries both background tasks join into
     * request URLs, as link + endpoint + "?key=" + key.
     */
    private static final String API_DATA = "API";
    /**
     * Mode used for the "mainDelegate" preferences reads in the drawer handlers and for the clear
     * done during logout.
     */
    private static final int PREFERENCE_MODE_PRIVATE = Activity.MODE_PRIVATE;

    /******************************************************************************************************************/
    /*  TABLET PROPERTY                                                                                        */
    /******************************************************************************************************************/

    public boolean isTablet = false;

    /******************************************************************************************************************/
    /*  NAVIGATION BAR                                                                                                */
    /******************************************************************************************************************/

    private TextView navigationTitle;
    /**
     * Hidden by onCreate and shown again only when setNavigationTitle receives a non-empty
     * subtitle, which happens after a resort with a country name is picked.
     */
    private TextView navigationSubtitle;

    /******************************************************************************************************************/
    /*  GLOBAL LAYOUT                                                                                                 */
    /******************************************************************************************************************/

    private TextView checkInTitle;

    /**
     * Holds the arrival date as dd/MM/yyyy text written by showDateFrom.
     * CreateHoliday.onPreExecute and showCounter split it on "/" and read indexes 0, 1 and 2, so
     * the display format must stay day/month/year.
     */
    private EditText fromField;
    /**
     * Holds the departure date in the same dd/MM/yyyy form; showDateFrom clears it whenever the
     * arrival date changes, so a departure date is always picked after the current arrival date.
     */
    private EditText toField;
    /**
     * Built once in onCreate. Unlike toDialog, it is never replaced, so its minimum stays at the
     * moment the screen was created.
     */
    private DatePickerDialog fromDialog;
    /**
     * Replaced by showDateFrom after each arrival pick. The toField click listener reads this
     * field at click time, so it always opens the newest dialog.
     */
    private DatePickerDialog toDialog;
    /**
     * Kept as a field rather than a local because showDateFrom needs the same listener when it
     * builds the replacement departure dialog.
     */
    private DatePickerDialog.OnDateSetListener datePickerTo;
    /**
     * Stores the chosen arrival day; its time in milliseconds becomes the departure picker's
     * minimum in showDateFrom.
     */
    private Calendar calendarFrom;
    /**
     * Stores the chosen departure day; only showDateTo reads it, to format the text field.
     */
    private Calendar calendarTo;

    /**
     * Not typed into by the user; a tap opens the resort list, and the returned resort_name is
     * written here in onActivityResult.
     */
    private EditText resortField;
    /**
     * The "change" label stays hidden until onActivityResult makes it visible after the first
     * resort is chosen.
     */
    private TextView changeTextView;

    /**
     * Looked up twice in onCreate: once in the tablet branch to set wrap-content width, and again
     * for styling. Its right-hand compound drawable (index 2) is faded to alpha 0 while a request
     * runs and restored to 255 afterwards.
     */
    private Button createHolidayButton;

    /******************************************************************************************************************/
    /*  NORMAL USER CREATE HOLIDAY                                                                                    */
    /******************************************************************************************************************/

    private String sendResortID = null;
    /**
     * Filled only in CreateHoliday.onPreExecute, converted from dd/MM/yyyy to yyyy-MM-dd, then
     * read by doInBackground as the "from" post field.
     */
    private String sendFromDate = null;
    /**
     * Same conversion as sendFromDate and sent as the "to" post field; the two fields are written
     * on the UI thread before the background step reads them.
     */
    private String sendToDate   = null;

    /******************************************************************************************************************/
    /*  MAIN DRAWER LAYOUT                                                                                            */
    /******************************************************************************************************************/

    private DrawerLayout mDrawerLayout;
    /**
     * Rows of the side menu; setupTabletDrawer and onConfigurationChanged set its width, and
     * onBadgeTaskComplete reaches its adapter to refresh the badges.
     */
    private ListView     mDrawerList;

    /******************************************************************************************************************/
    /*  CUSTOM VIEWS VALUES                                                                                           */
    /******************************************************************************************************************/

    private int primary_color;
    /**
     * Accent color used for the card titles, the "change" label, the create button tint and the
     * dialog button texts.
     */
    private int secondary_color;

    /**
     * Assigned only by showHUD; hideHUD reads hud.dialog directly, so showHUD must have run before
     * hideHUD is called.
     */
    private MibeniaHUD hud;

    /**
     * Keeps the profile photo target reachable while the image loader holds it only weakly.
     */
    private Target profileTarget;

    /******************************************************************************************************************/
    /*  LOADING ANIMATION PROPERTY                                                                                    */
    /******************************************************************************************************************/

    private CircularProgressView progressView;

    /******************************************************************************************************************/
    /*  LIFE STYLE                                                                                                    */
    /******************************************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before any findViewById call below, since every view lookup in
        // onCreate depends on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_view);

        // The colors are read from preferences first because the window bars, the toolbar and
        // several text views below use them.
        createPrimaryColor();
        createSecondaryColor();

        Window window = this.getWindow();

        if (window != null)
        {
            // Drawing the system bar backgrounds and clearing the translucent status flag are both
            // needed for setStatusBarColor to take effect on the status bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.backgroundColorPrim));
        }

        // The tablet flag comes from a boolean resource, so resource qualifiers decide it. It
        // controls the orientation lock here, the slide animation on the resort tap, the pinned
        // drawer and the height of the first drawer row.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        if (!isTablet)
        {
            // On phones, the orientation is left unspecified only on API level O exactly; every
            // other version is locked to portrait.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            else
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        else
        {
            // On tablets, the two stacked cards are laid side by side and the create button
            // shrinks to its content width instead of its layout width.
            LinearLayout stackLayout = findViewById(R.id.stackView);
            stackLayout.setOrientation(LinearLayout.HORIZONTAL);

            createHolidayButton = findViewById(R.id.createHolidayButton);
            ViewGroup.LayoutParams params = createHolidayButton.getLayoutParams();
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            createHolidayButton.setLayoutParams(params);
        }

        // Two faces are loaded from the app's assets: the regular one for body text and the bold
        // one for titles and the button.
        Typeface webyLeesFont     = Typeface.createFromAsset(getAssets(),"fonts/weblysleekuisl.ttf");
        Typeface webyLeesBoldFont = Typeface.createFromAsset(getAssets(),"fonts/weblysleekuisb.ttf");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The built-in action bar title is switched off because the custom toolbar_title and
        // toolbar_subtitle views inside the toolbar carry the text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        navigationTitle = toolbar.findViewById(R.id.toolbar_title);
        navigationTitle.setTypeface(webyLeesFont);
        navigationTitle.setTextSize(16.f);

        navigationSubtitle = toolbar.findViewById(R.id.toolbar_subtitle);
        navigationSubtitle.setTypeface(webyLeesBoldFont);
        navigationSubtitle.setAlpha(0.6f);
        // The subtitle starts empty and hidden; setNavigationTitle fills it with the country after
        // a resort is picked.
        navigationSubtitle.setText("");
        navigationSubtitle.setTextSize(12.f);
        navigationSubtitle.setVisibility(View.GONE);

        toolbar.setNavigationIcon(R.drawable.gobackicon);
        toolbar.setBackgroundColor(primary_color);

        checkInTitle = findViewById(R.id.checkInTitle);
        checkInTitle.setTypeface(webyLeesBoldFont);
        checkInTitle.setTextSize(16.f);
        // This text is provisional; initTextUI overwrites it a few lines later with the localized
        // template filled with an empty string.
        checkInTitle.setText(getString(R.string.check_in_title,""));

        /**************************************************************************************************************/
        /*  WHEN                                                                                               */
        /**************************************************************************************************************/

        TextView checkInCardViewTitle = findViewById(R.id.checkInCardViewTitle);
        checkInCardViewTitle.setTypeface(webyLeesFont);
        checkInCardViewTitle.setTextSize(16.f);
        checkInCardViewTitle.setTextColor(secondary_color);

        TextView checkInCardViewDesc = findViewById(R.id.checkInCardViewDesc);
        checkInCardViewDesc.setTypeface(webyLeesFont);
        checkInCardViewDesc.setTextSize(13.f);

        fromField = findViewById(R.id.fromField);
        fromField.setTypeface(webyLeesFont);
        fromField.setTextSize(15.f);

        toField = findViewById(R.id.toField);
        toField.setTypeface(webyLeesFont);
        toField.setTextSize(15.f);

        /**************************************************************************************************************/
        /*  WHERE                                                                                               */
        /**************************************************************************************************************/

        TextView checkInCardViewMiddleTitle = findViewById(R.id.checkInCardViewMiddleTitle);
        checkInCardViewMiddleTitle.setTypeface(webyLeesFont);
        checkInCardViewMiddleTitle.setTextSize(16.f);
        checkInCardViewMiddleTitle.setTextColor(secondary_color);

        TextView checkInCardViewMiddleDesc = findViewById(R.id.checkInCardViewMiddleDesc);
        checkInCardViewMiddleDesc.setTypeface(webyLeesFont);
        checkInCardViewMiddleDesc.setTextSize(13.f);

        resortField = findViewById(R.id.resortField);
        resortField.setTypeface(webyLeesFont);
        resortField.setTextSize(15.f);
        resortField.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Request code 1 is the value onActivityResult checks to recognize the resort
                // list's result.
                Intent resortsList = new Intent(CheckInView.this, UserResorts.class);
                startActivityForResult(resortsList, 1);
                // The slide-in transition is applied only on phones; tablets use the default
                // animation.
                if (!isTablet)
                {
                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                }
            }
        });

        changeTextView = findViewById(R.id.changeTextView);
        changeTextView.setTypeface(webyLeesBoldFont);
        changeTextView.setTextSize(10.f);
        changeTextView.setTextColor(secondary_color);

        createHolidayButton = findViewById(R.id.createHolidayButton);
        createHolidayButton.setTypeface(webyLeesBoldFont);
        createHolidayButton.setTextSize(15.f);

        Drawable buttonDrawable = createHolidayButton.getBackground();

        if (buttonDrawable != null)
        {
            // Wrapping and then mutating the background gives this button its own drawable state,
            // so the tint does not spread to other views that share the same background resource.
            buttonDrawable = DrawableCompat.wrap(buttonDrawable);
            buttonDrawable = buttonDrawable.mutate();
            DrawableCompat.setTint(buttonDrawable, secondary_color);
            createHolidayButton.setBackground(buttonDrawable);
        }

        progressView = findViewById(R.id.progress_view);
        createHolidayButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The dates are checked by their trimmed text. The resort is checked by
                // sendResortID, which only a successful resort result sets, so text typed into
                // resortField would not count. The dates are not compared here; their order comes
                // from the departure picker's minimum date.
                if (editTextIsEmpty(fromField)
                        || editTextIsEmpty(toField)
                        || sendResortID == null)
                {
                    // No dialog is shown while the activity is finishing, since a dialog cannot
                    // attach to a finishing activity's window.
                    if (!isFinishing()) {
                        final MibeniaAlertView alert = new MibeniaAlertView(CheckInView.this);
                        alert.showDialog(CheckInView.this,"(1) ERROR FROUND","All fields are required.","Ok");
                        alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                alert.dialog.dismiss();
                            }
                        });
                    }
                }
                else
                {
                    // Hides the button's right icon and starts the spinner before the network
                    // check. Both the offline branch of tryCreateHoliday and
                    // CreateHoliday.onPostExecute undo this.
                    createHolidayButton.getCompoundDrawables()[2].setAlpha(0);
                    progressView.startAnimation();
                    progressView.setVisibility(View.VISIBLE);
                    tryCreateHoliday();
                }
            }
        });

        // Both calendars start at the current moment, and that moment also sets the initial day
        // each picker opens on.
        calendarFrom = Calendar.getInstance();
        calendarTo = Calendar.getInstance();

        // DatePicker passes the month as 0 to 11, which matches Calendar.MONTH, so the values are
        // stored without any shift; i is the year and k the day of month.
        DatePickerDialog.OnDateSetListener datePicker = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int j, int k)
            {
                calendarFrom.set(Calendar.YEAR, i);
                calendarFrom.set(Calendar.MONTH, j);
                calendarFrom.set(Calendar.DAY_OF_MONTH, k);
                CheckInView.this.showDateFrom();
            }
        };

        datePickerTo = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int j, int k)
            {
                calendarTo.set(Calendar.YEAR, i);
                calendarTo.set(Calendar.MONTH, j);
                calendarTo.set(Calendar.DAY_OF_MONTH, k);
                CheckInView.this.showDateTo();
            }
        };

        // Opens on the current day; each later pick only updates calendarFrom, which this dialog
        // does not re-read.
        fromDialog = new DatePickerDialog(this, R.style.DatePicker, datePicker, calendarFrom.get(Calendar.YEAR), calendarFrom.get(Calendar.MONTH), calendarFrom.get(Calendar.DAY_OF_MONTH));

        fromField.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog's buttons only exist after show(), so they are recolored right after
                // showing it, on every open.
                fromDialog.show();
                fromDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(secondary_color);
                fromDialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(secondary_color);
            }
        });

        toDialog = new DatePickerDialog(this, R.style.DatePicker, datePickerTo, calendarTo.get(Calendar.YEAR), calendarTo.get(Calendar.MONTH), calendarTo.get(Calendar.DAY_OF_MONTH));

        toField.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shows whichever departure dialog the field currently holds, which after an
                // arrival pick is the one built in showDateFrom with the later minimum.
                toDialog.show();
                toDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(secondary_color);
                toDialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(secondary_color);
            }
        });

        // Both pickers use one second before the current time as the earliest selectable moment,
        // so no past day can be chosen. showDateFrom later raises the departure minimum to the
        // arrival date.
        long minDate = System.currentTimeMillis() - 1000;
        fromDialog.getDatePicker().setMinDate(minDate);
        toDialog.getDatePicker().setMinDate(minDate);

        mDrawerList = findViewById(R.id.navList);
        // The DrawerLayout is the root view with id activity_check_in_view; masterLayout, the
        // content inside it, is what the tablet code shifts with a start margin.
        mDrawerLayout = findViewById(R.id.activity_check_in_view);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        mDrawerLayout.requestDisallowInterceptTouchEvent(false);

        // initTextUI needs the view fields assigned above, and setupTabletDrawer sizes
        // mDrawerList, which addDrawerItems has filled. checkForNotification runs last because it
        // may start another activity on top of this one.
        initTextUI();
        addDrawerItems();
        setupTabletDrawer();
        checkForNotification();
    }

    /******************************************************************************************************************/
    /*  INIT LOCALIZED TEXT                                                                                           */
    /******************************************************************************************************************/

    private void initTextUI()
    {
        // Each label below follows one pattern: Localize.translate with section "NormalUser",
        // screen "CheckInView" and a key, falling back to a string resource when the lookup
        // returns null.
        String title = Localize.translate(this,"NormalUser","CheckInView","title");

        if (title == null)
        {
            title = getString(R.string.check_in_main_title);
        }

        navigationTitle.setText(title);

        TextView checkInCardViewTitle = findViewById(R.id.checkInCardViewTitle);

        String whenTitle = Localize.translate(this,"NormalUser","CheckInView","whenLabel");

        if (whenTitle == null)
        {
            whenTitle = getString(R.string.check_in_cardview_title);
        }

        checkInCardViewTitle.setText(whenTitle);

        TextView checkInCardViewDesc = findViewById(R.id.checkInCardViewDesc);

        String whenDescription = Localize.translate(this,"NormalUser","CheckInView","whenDescLabel");

        if (whenDescription == null)
        {
            whenDescription = getString(R.string.check_in_cardview_desc);
        }

        checkInCardViewDesc.setText(whenDescription);

        // These local names shadow the EditText fields, so the fields are reached through this.
        // when their hints are set.
        String fromField = Localize.translate(this,"NormalUser","CheckInView","fromField");

        if (fromField == null)
        {
            fromField = getString(R.string.check_in_cardview_from_placeholder);
        }

        this.fromField.setHint(fromField);

        String toField = Localize.translate(this,"NormalUser","CheckInView","toField");

        if (toField == null)
        {
            toField = getString(R.string.check_in_cardview_to_placeholder);
        }

        this.toField.setHint(toField);

        TextView checkInCardViewMiddleTitle = findViewById(R.id.checkInCardViewMiddleTitle);

        String whereTitle = Localize.translate(this,"NormalUser","CheckInView","whereLabel");

        if (whereTitle == null)
        {
            whereTitle = getString(R.string.check_in_cardview_middle_title);
        }

        checkInCardViewMiddleTitle.setText(whereTitle);

        TextView checkInCardViewMiddleDesc = findViewById(R.id.checkInCardViewMiddleDesc);

        String whereDescription = Localize.translate(this,"NormalUser","CheckInView","whereDescLabel");

        if (whereDescription == null)
        {
            whereDescription = getString(R.string.check_in_cardview_middle_desc);
        }

        checkInCardViewMiddleDesc.setText(whereDescription);

        String resortField = Localize.translate(this,"NormalUser","CheckInView","selectField");

        if (resortField == null)
        {
            resortField = getString(R.string.check_in_cardview_middle_placeholder);
        }

        this.resortField.setHint(resortField);

        String change = Localize.translate(this,"NormalUser","CheckInView","changeResortButton");

        if (change == null)
        {
            change = getString(R.string.check_in_cardview_middle_change);
        }

        changeTextView.setText(change);

        String createHoliday = Localize.translate(this,"NormalUser","CheckInView","checkInButton");

        if (createHoliday == null)
        {
            createHoliday = getString(R.string.check_in_now);
        }

        createHolidayButton.setText(createHoliday);

        String main_title = Localize.translate(this,"NormalUser","CheckInView","checkInTitle");

        if (main_title == null)
        {
            main_title = getString(R.string.check_in_title);
        }

        // The localized template may use "%@" placeholders, which are turned into "%s" for
        // String.format. Before a resort is known it is filled with "", so "Check in %@" becomes
        // "Check in %s" and then "Check in ".
        main_title = main_title.replace("%@","%s");
        main_title = String.format(Locale.US, main_title,"");

        checkInTitle.setText(main_title);
    }

    /******************************************************************************************************************/
    /*  CHECK FOR NOTIFICATION                                                                                        */
    /******************************************************************************************************************/

    private void checkForNotification()
    {
        // Opening this screen from a push notification passes the payload as a JSON string in the
        // "notification" extra; without it, this method does nothing.
        Intent intent = getIntent();

        String  notificationJSON = null;

        if (intent != null)
        {
            Bundle extras = intent.getExtras();

            if (extras != null)
            {
                if (extras.containsKey("notification"))
                {
                    notificationJSON = extras.getString("notification",  null);
                }
            }
        }

        JSONObject notification = null;

        if (notificationJSON != null)
        {
            try
            {
                // A payload that is not valid JSON is logged and the method ends without routing
                // anywhere.
                notification = new JSONObject(notificationJSON);
            }
            catch (JSONException error)
            {
                error.printStackTrace();
            }
        }

        if (notification != null)
        {
            try
            {
                String notification_type = null;

                // Every field below is accepted only when its JSON value is a string; a numeric
                // id, for example, leaves the variable null and blocks the routing.
                if (notification.has("notification_type"))
                {
                    Object notification_typeObj = notification.get("notification_type");

                    if (notification_typeObj instanceof String)
                    {
                        notification_type = (String) notification_typeObj;
                    }
                }

                if (notification_type != null)
                {
                    // Only the "chat" and "groupChat" types are routed; any other type is ignored
                    // and the user stays on this screen.
                    if (notification_type.equals("chat"))
                    {
                        String fromID = null;
                        String fromName = null;
                        String fromImage = null;

                        if (notification.has("from_id"))
                        {
                            Object from_idObj = notification.get("from_id");

                            if (from_idObj instanceof String)
                            {
                                fromID = (String) from_idObj;
                            }
                        }

                        if (notification.has("from_name"))
                        {
                            Object from_nameObj = notification.get("from_name");

                            if (from_nameObj instanceof String)
                            {
                                fromName = (String) from_nameObj;
                            }
                        }

                        if (notification.has("from_photo"))
                        {
                            Object from_photoObj = notification.get("from_photo");

                            if (from_photoObj instanceof String)
                            {
                                fromImage = (String) from_photoObj;
                            }
                        }

                        // A one-to-one chat opens only when the sender id, name and photo are all
                        // present. The chat screen is started on top of this one, so going back
                        // from it returns here.
                        if (fromID != null && fromName != null && fromImage != null)
                        {
                            Intent userToOneChat = new Intent(this, UserToOneChat.class);
                            userToOneChat.putExtra("user_id", fromID);
                            userToOneChat.putExtra("subtitle", fromName);
                            userToOneChat.putExtra("avatar_link", fromImage);
                            startActivity(userToOneChat);
                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                    }
                    else if (notification_type.equals("groupChat"))
                    {
                        String  groupID = null;
                        String  chatRoomID = null;
                        String  group_name = null;
                        String  group_photo = null;
                        String  privacy = null;
                        String  invite_code = null;
                        String  share_text = null;

                        if (notification.has("group_id"))
                        {
                            Object group_idObj = notification.get("group_id");

                            if (group_idObj instanceof String)
                            {
                                groupID = (String) group_idObj;
                            }
                        }

                        if (notification.has("chatroom_id"))
                        {
                            Object chatroom_idObj = notification.get("chatroom_id");

                            if (chatroom_idObj instanceof String)
                            {
                                chatRoomID = (String) chatroom_idObj;
                            }
                        }

                        if (notification.has("group_name"))
                        {
                            Object group_nameObj = notification.get("group_name");

                            if (group_nameObj instanceof String)
                            {
                                group_name = (String) group_nameObj;
                            }
                        }

                        if (notification.has("group_photo"))
                        {
                            Object group_photoObj = notification.get("group_photo");

                            if (group_photoObj instanceof String)
                            {
                                group_photo = (String) group_photoObj;
                            }
                        }

                        if (notification.has("privacy"))
                        {
                            Object privacyObj = notification.get("privacy");

                            if (privacyObj instanceof String)
                            {
                                privacy = (String) privacyObj;
                            }
                        }

                        if (notification.has("invite_code"))
                        {
                            Object invite_codeObj = notification.get("invite_code");

                            if (invite_codeObj instanceof String)
                            {
                                invite_code = (String) invite_codeObj;
                            }
                        }

                        if (notification.has("share_text"))
                        {
                            Object share_textObj = notification.get("share_text");

                            if (share_textObj instanceof String)
                            {
                                share_text = (String) share_textObj;
                            }
                        }

                        // A group chat opens only when all seven group fields are present as
                        // strings; if any one is missing, nothing is started.
                        if (groupID != null && chatRoomID != null && group_name != null && group_photo != null && privacy != null && invite_code != null && share_text != null)
                        {
                            Intent groupView = new Intent(this, GroupChat.class);
                            groupView.putExtra("group_id", groupID);
                            groupView.putExtra("chatroom_id", chatRoomID);
                            groupView.putExtra("subtitle", group_name);
                            groupView.putExtra("avatar_link", group_photo);
                            groupView.putExtra("privacy", privacy);
                            groupView.putExtra("invite_code", invite_code);
                            groupView.putExtra("share_text", share_text);
                            startActivity(groupView);
                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                    }
                }
            }
            catch (JSONException error)
            {
                // Catches the JSONException declared by get(); has() is checked first, so a
                // present key is expected to read without error.
                error.printStackTrace();
            }
        }
    }

    /******************************************************************************************************************/
    /*  TABLET DRAWER ORIENTATION                                                                                     */
    /******************************************************************************************************************/

    private void setupTabletDrawer()
    {
        // Phones keep the standard drawer that slides over the content; only tablets get the
        // sizing and pinning below.
        if (!isTablet)
        {
            return;
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        RelativeLayout masterLayout = findViewById(R.id.masterLayout);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // In landscape the drawer takes 30 percent of the screen width, for example 30 * 2560
            // / 100 = 768 pixels. The content gets the same start margin so it sits beside the
            // drawer, and the scrim is transparent because the drawer stays open.
            int drawerWidth = 30 * metrics.widthPixels / 100;

            DrawerLayout.LayoutParams drawerViewLayoutParameter = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            drawerViewLayoutParameter.width = drawerWidth;
            mDrawerList.setLayoutParams(drawerViewLayoutParameter);

            DrawerLayout.LayoutParams masterLayoutParameter = (DrawerLayout.LayoutParams) masterLayout.getLayoutParams();
            masterLayoutParameter.setMarginStart(drawerWidth);
            masterLayout.setLayoutParams(masterLayoutParameter);

            mDrawerLayout.setScrimColor(Color.TRANSPARENT);

            if (!mDrawerLayout.isDrawerOpen(Gravity.START))
            {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        }
        else
        {
            // In portrait the height is used so the drawer keeps its landscape width when the
            // display metrics swap; a 1600 by 2560 portrait screen gives 30 * 2560 / 100 = 768
            // pixels.
            int drawerWidth = 30 * metrics.heightPixels / 100;

            DrawerLayout.LayoutParams drawerViewLayoutParameter = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            drawerViewLayoutParameter.width = drawerWidth;
            mDrawerList.setLayoutParams(drawerViewLayoutParameter);

            DrawerLayout.LayoutParams masterLayoutParameter = (DrawerLayout.LayoutParams) masterLayout.getLayoutParams();
            // The margin is reset and the drawer closed, so in portrait it overlays the content
            // with a dimming scrim, as on phones.
            masterLayoutParameter.setMarginStart(0);
            masterLayout.setLayoutParams(masterLayoutParameter);

            mDrawerLayout.setScrimColor(0x99000000);

            if (mDrawerLayout.isDrawerOpen(Gravity.START))
            {
                mDrawerLayout.closeDrawer(Gravity.START);
            }
        }
    }

    /******************************************************************************************************************/
    /*  DRAWER MENU ITEMS LAYOUT                                                                                  */
    /******************************************************************************************************************/

    private void addDrawerItems()
    {
        // The holiday flag is read once, when the adapter is built. If CreateHoliday later sets
        // has_holiday, position 4 keeps the old behavior until addDrawerItems runs again, for
        // example in a new instance of this screen.
        boolean holidayStatus = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE).getBoolean("has_holiday", false);

        // The adapter's notifications list is the same list onBadgeTaskComplete later writes into
        // by index, so the list positions must line up with the menu rows.
        DrawerMenuAdapter adapter = new DrawerMenuAdapter(this, MibeniaUtils.menuButtonTitles(CheckInView.this), MibeniaUtils.menuImagesID(), MibeniaUtils.notificationsArray())
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View v = super.getView(position, convertView, parent);

                if (CheckInView.this.isTablet)
                {
                    // On tablets the header row (position 0) is forced to the action bar's height
                    // so it lines up with the toolbar beside it.
                    if (position == 0)
                    {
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
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The clicked view's id tells the header row's back button and avatar apart from a
                // tap elsewhere in the row; the other rows are handled by position alone.
                long viewID = view.getId();

                // A tap on the back arrow toggles the drawer open or closed.
                if (viewID == R.id.menuBackButton)
                {
                    if (CheckInView.this.mDrawerLayout.isDrawerVisible(Gravity.START))
                    {
                        CheckInView.this.mDrawerLayout.closeDrawer(Gravity.START);
                    }
                    else
                    {
                        CheckInView.this.mDrawerLayout.openDrawer(Gravity.START);
                    }
                }

                // The first row opens My Account only when the avatar is tapped.
                if (position == 0)
                {
                    if (viewID == R.id.menuAvatar)
                    {
                        // Navigation waits for the drawer to finish closing. The listener removes
                        // itself first, so it runs at most once even though the drawer may open
                        // and close again later.
                        DrawerLayout.DrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener()
                        {
                            @Override
                            public void onDrawerClosed(View drawerView)
                            {
                                super.onDrawerClosed(drawerView);
                                CheckInView.this.mDrawerLayout.removeDrawerListener(this);
                                Intent myAccount = new Intent(CheckInView.this, MyAccount.class);
                                startActivity(myAccount);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        };

                        CheckInView.this.mDrawerLayout.addDrawerListener(drawerListener);

                        // Toggling makes the closed state arrive: if the drawer is visible,
                        // closing it fires the listener. If it is not visible, it opens instead,
                        // and the listener then waits for a later close.
                        if (CheckInView.this.mDrawerLayout.isDrawerVisible(Gravity.START))
                        {
                            CheckInView.this.mDrawerLayout.closeDrawer(Gravity.START);
                        }
                        else
                        {
                            CheckInView.this.mDrawerLayout.openDrawer(Gravity.START);
                        }
                    }
                }

                // Positions with no case, such as 1, do nothing here apart from the back-button
                // and avatar checks above.
                switch (position)
                {
                    case 2:
                    {
                        // Every deferred case below uses the same pattern: a one-shot listener
                        // that removes itself in onDrawerClosed and then navigates, followed by
                        // toggling the drawer so that a close eventually happens.
                        DrawerLayout.DrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener()
                        {
                            @Override
                            public void onDrawerClosed(View drawerView)
                            {
                                super.onDrawerClosed(drawerView);
                                CheckInView.this.mDrawerLayout.removeDrawerListener(this);

                                String title = Localize.translate(CheckInView.this,"Menu","HOOHMenu2","menu_manage_business");

                                if (title == null)
                                {
                                    // The fallback title is used when no translation exists;
                                    // either way the title is upper-cased before it goes to the
                                    // browser screen.
                                    title = "MANAGE YOUR BUSINESS";
                                }

                                Intent browserView = new Intent(CheckInView.this, BrowserView.class);

                                SharedPreferences properties = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);

                                String url = properties.getString("vendor_link", null);
                                // The subtitle joins the stored first and last names with a single
                                // space.
                                String subtitle = properties.getString("first_name", null) + " " + properties.getString("last_name", null);

                                browserView.putExtra("url", url);
                                browserView.putExtra("title", title.toUpperCase());
                                browserView.putExtra("subtitle", subtitle);

                                startActivity(browserView);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        };

                        CheckInView.this.mDrawerLayout.addDrawerListener(drawerListener);

                        if (CheckInView.this.mDrawerLayout.isDrawerVisible(Gravity.START))
                        {
                            CheckInView.this.mDrawerLayout.closeDrawer(Gravity.START);
                        }
                        else
                        {
                            CheckInView.this.mDrawerLayout.openDrawer(Gravity.START);
                        }
                    }
                    break;
                    case 3:
                    {
                        DrawerLayout.DrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener()
                        {
                            @Override
                            public void onDrawerClosed(View drawerView)
                            {
                                super.onDrawerClosed(drawerView);
                                CheckInView.this.mDrawerLayout.removeDrawerListener(this);

                                CheckInView.this.finish();
                                // This screen is finished before HomeView starts, so pressing back
                                // from there does not return here.
                                Intent resorView = new Intent(CheckInView.this, HomeView.class);
                                startActivity(resorView);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        };

                        CheckInView.this.mDrawerLayout.addDrawerListener(drawerListener);

                        if (CheckInView.this.mDrawerLayout.isDrawerVisible(Gravity.START))
                        {
                            CheckInView.this.mDrawerLayout.closeDrawer(Gravity.START);
                        }
                        else
                        {
                            CheckInView.this.mDrawerLayout.openDrawer(Gravity.START);
                        }
                    }
                    break;
                    case 4:
                    {
                        // The has_holiday flag captured when the adapter was built picks the
                        // target: with a holiday it goes to MyHolidays and finishes this screen;
                        // without one it opens a fresh CheckInView on top and keeps this one.
                        if (holidayStatus)
                        {
                            DrawerLayout.DrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener()
                            {
                                @Override
                                public void onDrawerClosed(View drawerView)
                                {
                                    super.onDrawerClosed(drawerView);
                                    CheckInView.this.mDrawerLayout.removeDrawerListener(this);

                                    CheckInView.this.finish();
                                    Intent myHolidays = new Intent(CheckInView.this, MyHolidays.class);
                                    startActivity(myHolidays);
                                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                                }
                            };

                            CheckInView.this.mDrawerLayout.addDrawerListener(drawerListener);

                            if (CheckInView.this.mDrawerLayout.isDrawerVisible(Gravity.START))
                            {
                                CheckInView.this.mDrawerLayout.closeDrawer(Gravity.START);
                            }
                            else
                            {
                                CheckInView.this.mDrawerLayout.openDrawer(Gravity.START);
                            }
                        }
                        else
                        {
                            DrawerLayout.DrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener()
                            {
                                @Override
                                public void onDrawerClosed(View drawerView)
                                {
                                    super.onDrawerClosed(drawerView);
                                    CheckInView.this.mDrawerLayout.removeDrawerListener(this);
                                    Intent userCheckIn = new Intent(CheckInView.this, CheckInView.class);
                                    startActivity(userCheckIn);
                                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                                }
                            };

                            CheckInView.this.mDrawerLayout.addDrawerListener(drawerListener);

                            if (CheckInView.this.mDrawerLayout.isDrawerVisible(Gravity.START))
                            {
                                CheckInView.this.mDrawerLayout.closeDrawer(Gravity.START);
                            }
                            else
                            {
                                CheckInView.this.mDrawerLayout.openDrawer(Gravity.START);
                            }
                        }
                    }
                    break;
                    case 5:
                    {
                        DrawerLayout.DrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener()
                        {
                            @Override
                            public void onDrawerClosed(View drawerView)
                            {
                                super.onDrawerClosed(drawerView);
                                CheckInView.this.mDrawerLayout.removeDrawerListener(this);

                                String title = Localize.translate(CheckInView.this,"Menu","HOOHMenu2","menu_cell_my_bookings");

                                if (title == null)
                                {
                                    title = "My Bookings";
                                }

                                Intent browserView = new Intent(CheckInView.this, BrowserView.class);

                                SharedPreferences properties = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);

                                // Same browser pattern as position 2, but it loads the stored
                                // bookings_url and uses the "My Bookings" title.
                                String url = properties.getString("bookings_url", null);
                                String subtitle = properties.getString("first_name", null) + " " + properties.getString("last_name", null);

                                browserView.putExtra("url", url);
                                browserView.putExtra("title", title.toUpperCase());
                                browserView.putExtra("subtitle", subtitle);

                                startActivity(browserView);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        };

                        CheckInView.this.mDrawerLayout.addDrawerListener(drawerListener);

                        if (CheckInView.this.mDrawerLayout.isDrawerVisible(Gravity.START))
                        {
                            CheckInView.this.mDrawerLayout.closeDrawer(Gravity.START);
                        }
                        else
                        {
                            CheckInView.this.mDrawerLayout.openDrawer(Gravity.START);
                        }
                    }
                    break;
                    case 6:
                    {
                        DrawerLayout.DrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener()
                        {
                            @Override
                            public void onDrawerClosed(View drawerView)
                            {
                                super.onDrawerClosed(drawerView);
                                CheckInView.this.mDrawerLayout.removeDrawerListener(this);

                                CheckInView.this.finish();
                                // Photos, offers, chat, groups and the notification center
                                // (positions 6 to 9 and 11) all finish this screen before starting
                                // their target.
                                Intent myPhotos = new Intent(CheckInView.this, MyPhotosTabBar.class);
                                startActivity(myPhotos);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        };

                        CheckInView.this.mDrawerLayout.addDrawerListener(drawerListener);

                        if (CheckInView.this.mDrawerLayout.isDrawerVisible(Gravity.START))
                        {
                            CheckInView.this.mDrawerLayout.closeDrawer(Gravity.START);
                        }
                        else
                        {
                            CheckInView.this.mDrawerLayout.openDrawer(Gravity.START);
                        }
                    }
                    break;
                    case 7:
                    {
                        DrawerLayout.DrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener()
                        {
                            @Override
                            public void onDrawerClosed(View drawerView)
                            {
                                super.onDrawerClosed(drawerView);
                                CheckInView.this.mDrawerLayout.removeDrawerListener(this);

                                CheckInView.this.finish();
                                Intent offersAndVouchers = new Intent(CheckInView.this, MyOffers.class);
                                startActivity(offersAndVouchers);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        };

                        CheckInView.this.mDrawerLayout.addDrawerListener(drawerListener);

                        if (CheckInView.this.mDrawerLayout.isDrawerVisible(Gravity.START))
                        {
                            CheckInView.this.mDrawerLayout.closeDrawer(Gravity.START);
                        }
                        else
                        {
                            CheckInView.this.mDrawerLayout.openDrawer(Gravity.START);
                        }
                    }
                    break;
                    case 8:
                    {
                        DrawerLayout.DrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener()
                        {
                            @Override
                            public void onDrawerClosed(View drawerView)
                            {
                                super.onDrawerClosed(drawerView);
                                CheckInView.this.mDrawerLayout.removeDrawerListener(this);

                                CheckInView.this.finish();
                                Intent liveChat = new Intent(CheckInView.this, ChatTabBar.class);
                                startActivity(liveChat);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        };

                        CheckInView.this.mDrawerLayout.addDrawerListener(drawerListener);

                        if (CheckInView.this.mDrawerLayout.isDrawerVisible(Gravity.START))
                        {
                            CheckInView.this.mDrawerLayout.closeDrawer(Gravity.START);
                        }
                        else
                        {
                            CheckInView.this.mDrawerLayout.openDrawer(Gravity.START);
                        }
                    }
                    break;
                    case 9:
                    {
                        DrawerLayout.DrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener()
                        {
                            @Override
                            public void onDrawerClosed(View drawerView)
                            {
                                super.onDrawerClosed(drawerView);
                                CheckInView.this.mDrawerLayout.removeDrawerListener(this);

                                CheckInView.this.finish();
                                Intent myGroups = new Intent(CheckInView.this, GroupsTabBar.class);
                                startActivity(myGroups);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        };

                        CheckInView.this.mDrawerLayout.addDrawerListener(drawerListener);

                        if (CheckInView.this.mDrawerLayout.isDrawerVisible(Gravity.START))
                        {
                            CheckInView.this.mDrawerLayout.closeDrawer(Gravity.START);
                        }
                        else
                        {
                            CheckInView.this.mDrawerLayout.openDrawer(Gravity.START);
                        }
                    }
                    break;
                    case 10:
                    {
                        DrawerLayout.DrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener()
                        {
                            @Override
                            public void onDrawerClosed(View drawerView)
                            {
                                super.onDrawerClosed(drawerView);
                                CheckInView.this.mDrawerLayout.removeDrawerListener(this);

                                // The account screen is started without finishing this one, so
                                // back returns here, just like the avatar tap in the header.
                                Intent myAccountView = new Intent(CheckInView.this, MyAccount.class);
                                startActivity(myAccountView);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        };

                        CheckInView.this.mDrawerLayout.addDrawerListener(drawerListener);

                        if (CheckInView.this.mDrawerLayout.isDrawerVisible(Gravity.START))
                        {
                            CheckInView.this.mDrawerLayout.closeDrawer(Gravity.START);
                        }
                        else
                        {
                            CheckInView.this.mDrawerLayout.openDrawer(Gravity.START);
                        }
                    }
                    break;
                    case 11:
                    {
                        DrawerLayout.DrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener()
                        {
                            @Override
                            public void onDrawerClosed(View drawerView)
                            {
                                super.onDrawerClosed(drawerView);
                                CheckInView.this.mDrawerLayout.removeDrawerListener(this);

                                CheckInView.this.finish();
                                Intent notificationCenter = new Intent(CheckInView.this, NotificationCenter.class);
                                startActivity(notificationCenter);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        };

                        CheckInView.this.mDrawerLayout.addDrawerListener(drawerListener);

                        if (CheckInView.this.mDrawerLayout.isDrawerVisible(Gravity.START))
                        {
                            CheckInView.this.mDrawerLayout.closeDrawer(Gravity.START);
                        }
                        else
                        {
                            CheckInView.this.mDrawerLayout.openDrawer(Gravity.START);
                        }
                    }
                    break;
                    case 12:
                    {
                        DrawerLayout.DrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView)
                            {
                                super.onDrawerClosed(drawerView);
                                CheckInView.this.mDrawerLayout.removeDrawerListener(this);

                                // Operators gets from_guest as the inverse of the registered flag,
                                // and forward_type is "userHoliday" when a holiday exists,
                                // otherwise "user".
                                boolean isRegistered = MibeniaUtils.isRegistered(CheckInView.this);
                                boolean hasHoliday   = MibeniaUtils.hasHoliday(CheckInView.this);

                                Intent operatorsView = new Intent(CheckInView.this, Operators.class);
                                operatorsView.putExtra("from_menu",true);
                                operatorsView.putExtra("from_guest",!isRegistered);
                                operatorsView.putExtra("forward_type", hasHoliday ? "userHoliday" : "user");

                                CheckInView.this.startActivity(operatorsView);
                                CheckInView.this.overridePendingTransition(R.anim.slide_in,R.anim.nothing);
                            }
                        };

                        CheckInView.this.mDrawerLayout.addDrawerListener(drawerListener);

                        if (CheckInView.this.mDrawerLayout.isDrawerVisible(Gravity.START))
                        {
                            CheckInView.this.mDrawerLayout.closeDrawer(Gravity.START);
                        }
                        else
                        {
                            CheckInView.this.mDrawerLayout.openDrawer(Gravity.START);
                        }
                    }
                    break;
                    case 13:
                    {
                        // The language screen starts at once, without waiting for the drawer to
                        // close, and this screen stays underneath.
                        Intent languagesView = new Intent(CheckInView.this, Language.class);
                        languagesView.putExtra("from_menu", true);
                        startActivity(languagesView);
                        overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                    }
                    break;
                    case 14:
                    {
                        DrawerLayout.DrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener()
                        {
                            @Override
                            public void onDrawerClosed(View drawerView)
                            {
                                super.onDrawerClosed(drawerView);
                                CheckInView.this.mDrawerLayout.removeDrawerListener(this);

                                String title = Localize.translate(CheckInView.this,"Menu","HOOHMenu2","menu_cell_support");

                                if (title == null)
                                {
                                    title = "Support";
                                }

                                SharedPreferences properties = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);

                                // When no support_url is stored, the handler returns after
                                // removing itself, so the tap only closes the drawer.
                                String url = properties.getString("support_url", null);

                                if (url == null)
                                {
                                    return;
                                }

                                Intent browserView = new Intent(CheckInView.this, BrowserView.class);

                                browserView.putExtra("url", url);
                                browserView.putExtra("title", title.toUpperCase());
                                browserView.putExtra("subtitle", "");

                                startActivity(browserView);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        };

                        CheckInView.this.mDrawerLayout.addDrawerListener(drawerListener);

                        if (CheckInView.this.mDrawerLayout.isDrawerVisible(Gravity.START))
                        {
                            CheckInView.this.mDrawerLayout.closeDrawer(Gravity.START);
                        }
                        else
                        {
                            CheckInView.this.mDrawerLayout.openDrawer(Gravity.START);
                        }
                    }
                    break;
                    case 15:
                    {
                        DrawerLayout.DrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener()
                        {
                            @Override
                            public void onDrawerClosed(View drawerView)
                            {
                                super.onDrawerClosed(drawerView);
                                CheckInView.this.mDrawerLayout.removeDrawerListener(this);

                                String title = Localize.translate(CheckInView.this,"Menu","HOOHMenu2","menu_cell_tos");

                                if (title == null)
                                {
                                    title = "Terms of use & Privacy Policy";
                                }

                                SharedPreferences properties = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);

                                // Same rule as the support row: without a stored terms_url,
                                // nothing opens.
                                String url = properties.getString("terms_url", null);

                                if (url == null)
                                {
                                    return;
                                }

                                Intent browserView = new Intent(CheckInView.this, BrowserView.class);

                                browserView.putExtra("url", url);
                                browserView.putExtra("title", title.toUpperCase());
                                browserView.putExtra("subtitle", "");

                                startActivity(browserView);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        };

                        CheckInView.this.mDrawerLayout.addDrawerListener(drawerListener);

                        if (CheckInView.this.mDrawerLayout.isDrawerVisible(Gravity.START))
                        {
                            CheckInView.this.mDrawerLayout.closeDrawer(Gravity.START);
                        }
                        else
                        {
                            CheckInView.this.mDrawerLayout.openDrawer(Gravity.START);
                        }
                    }
                    break;
                    case 16:
                    {
                        // Logout first asks for confirmation; the drawer is closed later by
                        // Logout.onPostExecute, after the server replies.
                        CheckInView.this.tryLogout();
                    }
                    break;
                    case 17:
                    {
                        DrawerLayout.DrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                CheckInView.this.mDrawerLayout.removeDrawerListener(this);

                                String title = Localize.translate(CheckInView.this,"Menu","HOOHMenu2","menu_promote_business");

                                if (title == null)
                                {
                                    title = "Promote your business";
                                }

                                Intent browserView = new Intent(CheckInView.this, BrowserView.class);

                                SharedPreferences properties = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);

                                // Reuses the vendor_link opened by position 2, under a different
                                // title.
                                String url = properties.getString("vendor_link", null);
                                String subtitle = properties.getString("first_name", null) + " " + properties.getString("last_name", null);

                                browserView.putExtra("url", url);
                                browserView.putExtra("title", title.toUpperCase());
                                browserView.putExtra("subtitle", subtitle);

                                startActivity(browserView);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        };

                        CheckInView.this.mDrawerLayout.addDrawerListener(drawerListener);

                        if (CheckInView.this.mDrawerLayout.isDrawerVisible(Gravity.START))
                        {
                            CheckInView.this.mDrawerLayout.closeDrawer(Gravity.START);
                        }
                        else
                        {
                            CheckInView.this.mDrawerLayout.openDrawer(Gravity.START);
                        }
                    }
                    break;
                }
            }
        });
    }

    /******************************************************************************************************************/
    /*  BADGE TASK DELEGATE                                                                                           */
    /******************************************************************************************************************/

    @Override
    public void onBadgeTaskComplete(String badges) {

        // The badge string is cached on the application object, cast to HOOHSingleton, so it
        // outlives this activity.
        HOOHSingleton singleton = (HOOHSingleton) CheckInView.this.getApplicationContext();

        // Only a non-empty result replaces the cache. A null or empty result keeps the previous
        // badges, which are still reapplied below.
        if (badges != null && badges.length() > 0)
        {
            singleton.setBadges(badges);
        }

        if (mDrawerList != null)
        {
            DrawerMenuAdapter drawerMenuAdapter = (DrawerMenuAdapter) mDrawerList.getAdapter();

            if (drawerMenuAdapter != null)
            {
                ArrayList<String> notifications = drawerMenuAdapter.getNotificationsArray();

                if (notifications != null)
                {
                    // List slots 3 to 11 are refreshed from the cached string, one key per slot,
                    // and a missing count becomes "". Each slot matches a drawer position in the
                    // click switch; for example slot 4 reads "menu-my-holidays" for the holidays
                    // row at position 4.
                    notifications.set(3,MibeniaUtils.parseBadges(singleton.getBadges(),"menu-resorts") != null ? MibeniaUtils.parseBadges(singleton.getBadges(),"menu-resorts") : "");
                    notifications.set(4,MibeniaUtils.parseBadges(singleton.getBadges(),"menu-my-holidays") != null ? MibeniaUtils.parseBadges(singleton.getBadges(),"menu-my-holidays") : "");
                    notifications.set(5,MibeniaUtils.parseBadges(singleton.getBadges(),"menu-my-trips") != null ? MibeniaUtils.parseBadges(singleton.getBadges(),"menu-my-trips") : "");
                    notifications.set(6,MibeniaUtils.parseBadges(singleton.getBadges(),"menu-my-photos") != null ? MibeniaUtils.parseBadges(singleton.getBadges(),"menu-my-photos") : "");
                    notifications.set(7,MibeniaUtils.parseBadges(singleton.getBadges(),"menu-offers-vouchers") != null ? MibeniaUtils.parseBadges(singleton.getBadges(),"menu-offers-vouchers") : "");
                    notifications.set(8,MibeniaUtils.parseBadges(singleton.getBadges(),"menu-live-chat") != null ? MibeniaUtils.parseBadges(singleton.getBadges(),"menu-live-chat") : "");
                    notifications.set(9,MibeniaUtils.parseBadges(singleton.getBadges(),"menu-groups") != null ? MibeniaUtils.parseBadges(singleton.getBadges(),"menu-groups") : "");
                    notifications.set(10,MibeniaUtils.parseBadges(singleton.getBadges(),"menu-my-account") != null ? MibeniaUtils.parseBadges(singleton.getBadges(),"menu-my-account") : "");
                    notifications.set(11,MibeniaUtils.parseBadges(singleton.getBadges(),"menu-notification-center") != null ? MibeniaUtils.parseBadges(singleton.getBadges(),"menu-notification-center") : "");
                }

                // Redraws the rows so the rewritten counts appear.
                drawerMenuAdapter.notifyDataSetChanged();
            }
        }
    }

    /******************************************************************************************************************/
    /*  ORIENTATION CHANGE DELEGATE                                                                                   */
    /******************************************************************************************************************/

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Mirrors setupTabletDrawer using the new orientation, but without its isTablet check; the
        // portrait branch resets the margin and scrim and leaves the drawer's open state
        // unchanged.
        super.onConfigurationChanged(newConfig);

        RelativeLayout masterLayout = findViewById(R.id.masterLayout);
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 30 percent of the landscape width, for example 30 * 1920 / 100 = 576 pixels for both
            // the drawer width and the content's start margin.
            int drawerWidth = 30 * metrics.widthPixels / 100;
            DrawerLayout.LayoutParams drawerViewLayoutParameter = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            drawerViewLayoutParameter.width = drawerWidth;
            mDrawerList.setLayoutParams(drawerViewLayoutParameter);

            DrawerLayout.LayoutParams masterLayoutParameter = (DrawerLayout.LayoutParams) masterLayout.getLayoutParams();
            masterLayoutParameter.setMarginStart(drawerWidth);
            masterLayout.setLayoutParams(masterLayoutParameter);

            mDrawerLayout.setScrimColor(Color.TRANSPARENT);

            if (!mDrawerLayout.isDrawerOpen(Gravity.START))
            {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        }
        else
        {
            int drawerWidth = 30 * metrics.heightPixels / 100;
            DrawerLayout.LayoutParams drawerViewLayoutParameter = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            drawerViewLayoutParameter.width = drawerWidth;
            mDrawerList.setLayoutParams(drawerViewLayoutParameter);

            DrawerLayout.LayoutParams masterLayoutParameter = (DrawerLayout.LayoutParams) masterLayout.getLayoutParams();
            masterLayoutParameter.setMarginStart(0);
            masterLayout.setLayoutParams(masterLayoutParameter);

            mDrawerLayout.setScrimColor(0x99000000);
        }
    }

    private int getActionBarHeight()
    {
        // Resolves the theme's actionBarSize attribute to pixels and returns 0 when the theme does
        // not define it. Recycling the TypedArray afterwards is required by the API.
        TypedArray styledAttributes = getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
        int actionBarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        return actionBarHeight;
    }

    /******************************************************************************************************************/
    /*  SETUP LAYOUT                                                                                                  */
    /******************************************************************************************************************/

    private void showDateFrom()
    {
        String myFormat = "dd/MM/yyyy";
        // Locale.US keeps the digits and separators fixed, since the text is split on "/" later.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        fromField.setText(sdf.format(calendarFrom.getTime()));
        // A new departure dialog is built to open on the arrival day, with that day as its
        // minimum, so departure can never come before arrival. The departure text is cleared so an
        // older, possibly earlier, departure date cannot be sent.
        toDialog = new DatePickerDialog(this, R.style.DatePicker, datePickerTo, calendarFrom.get(Calendar.YEAR), calendarFrom.get(Calendar.MONTH), calendarFrom.get(Calendar.DAY_OF_MONTH));
        toDialog.getDatePicker().setMinDate(calendarFrom.getTimeInMillis());
        toField.setText("");
    }

    private void showDateTo()
    {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        // calendarTo was just set by the departure listener; the field gets the same dd/MM/yyyy
        // form that the create task expects.
        toField.setText(sdf.format(calendarTo.getTime()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1, the resort list started from resortField, is handled, and only when
        // it returns RESULT_OK; a cancel keeps any earlier choice.
        if (requestCode == 1)
        {
            if(resultCode == RESULT_OK)
            {
                // This id is what the create button's check and the "resort_id" post field rely
                // on.
                sendResortID = data.getStringExtra("resort_id");

                String resortName = data.getStringExtra("resort_name");
                String countryName = data.getStringExtra("country_name");

                String title = Localize.translate(this,"NormalUser","CheckInView","title");

                if (title == null)
                {
                    title = getString(R.string.check_in_main_title);
                }

                // The toolbar subtitle is set to the country only when the result carries one;
                // otherwise the toolbar keeps its earlier title and subtitle.
                if (countryName != null)
                {
                    setNavigationTitle(title, countryName);
                }

                resortField.setText(resortName);

                String main_title = Localize.translate(this,"NormalUser","CheckInView","checkInTitle");

                if (main_title == null)
                {
                    main_title = getString(R.string.check_in_title);
                }

                main_title = main_title.replace("%@","%s");
                // The same "%@" to "%s" conversion as in initTextUI, this time filled with the
                // chosen country's name.
                main_title = String.format(Locale.US, main_title,countryName);

                checkInTitle.setText(main_title);
                changeTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /******************************************************************************************************************/
    /*  TOOLBAR LAYOUT                                                                                                */
    /******************************************************************************************************************/

    public void setNavigationTitle(String title, String subTitle)
    {
        navigationTitle.setText(title);

        // subTitle must not be null because equals is called on it; an empty string hides the
        // subtitle view, and any other text shows it.
        if (subTitle.equals(""))
        {
            navigationSubtitle.setVisibility(View.GONE);
            navigationSubtitle.setText("");
        }
        else
        {
            navigationSubtitle.setText(subTitle);
            navigationSubtitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Runs again after each invalidateOptionsMenu, which onResume calls, so the profile photo
        // is reloaded each time the screen resumes.
        final MenuItem settingsItem = menu.findItem(R.id.action_name);

        SharedPreferences properties = getSharedPreferences("mainDelegate", Activity.MODE_PRIVATE);
        String imageUrl = properties.getString("photo",  null);

        if (imageUrl != null)
        {
            // The photo loads asynchronously and replaces the menu icon only once the bitmap
            // arrives; on failure or a missing URL the inflated icon stays.
            Picasso.get().load(imageUrl).into(profileTarget = new Target()
            {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                {
                    BitmapDrawable drawable = new BitmapDrawable(getResources(),bitmap);
                    settingsItem.setIcon(drawable);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable)
                {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable)
                {

                }
            });
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflating the menu here is what makes the action_name item exist for
        // onPrepareOptionsMenu to find.
        getMenuInflater().inflate(R.menu.menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                // The toolbar's back arrow closes the screen with the reverse slide, matching
                // onBackPressed.
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_out);
            }
            return true;
            case R.id.action_name:
            {
                Intent myAccountView = new Intent(CheckInView.this, MyAccount.class);
                startActivity(myAccountView);
                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            }
            return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /******************************************************************************************************************/
    /*  BACK PRESSED DELEGATE                                                                                         */
    /******************************************************************************************************************/

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_out);
    }

    /******************************************************************************************************************/
    /*  EDIT TEXT IS EMPTY                                                                                            */
    /******************************************************************************************************************/

    private boolean editTextIsEmpty (EditText etText)
    {
        // Whitespace-only text counts as empty because the text is trimmed before its length is
        // checked.
        return etText.getText().toString().trim().length() == 0;
    }

    /******************************************************************************************************************/
    /*  TRY TO CREATE THE HOLIDAY                                                                                     */
    /******************************************************************************************************************/

    public void tryCreateHoliday()
    {
        // The button is disabled while the request runs, so a second tap cannot start another task
        // until onPostExecute enables it again.
        if (MibeniaUtils.isNetworkAvailable(this))
        {
            createHolidayButton.setEnabled(false);
            new CreateHoliday(this).execute();
        }
        else
        {
            // Offline, the icon and spinner are reset at once. The alert's button calls this
            // method again, which either starts the task or shows the same alert.
            createHolidayButton.getCompoundDrawables()[2].setAlpha(255);
            progressView.stopAnimation();
            progressView.setVisibility(View.INVISIBLE);

            if (!isFinishing())
            {
                final MibeniaAlertView alert = new MibeniaAlertView(this);
                alert.showDialog(CheckInView.this, alertText("title"), alertText("content"), alertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dialog.dismiss();
                        CheckInView.this.tryCreateHoliday();
                    }
                });
            }
        }
    }

    /******************************************************************************************************************/
    /*  GO FOR COUNTER                                                                                                */
    /******************************************************************************************************************/

    private void showCounter(String holidayID)
    {
        // Without an arrival date there is nothing to count down to, so no screen opens.
        if (TextUtils.isEmpty(fromField.getText().toString()))
        {
            return;
        }

        // dd/MM/yyyy is split into day, month and year and rebuilt as "yyyy-MM-dd 00:00:00",
        // midnight of the arrival day.
        String[] separateDate = fromField.getText().toString().split("/");

        String day   = separateDate[0];
        String month = separateDate[1];
        String year  = separateDate[2];

        String fromDate = year + "-" + month + "-" + day + " 00:00:00";
        String resortName = resortField.getText().toString();

        // The countdown screen receives the start time, the resort name from the field, the new
        // holiday id and a from_check_in flag.
        Intent customCounter = new Intent(this, MibeniaCustomCounter.class);
        customCounter.putExtra("from_date", fromDate);
        customCounter.putExtra("resort_name", resortName);
        customCounter.putExtra("holiday_id", holidayID);
        customCounter.putExtra("from_check_in", true);

        startActivity(customCounter);
        overridePendingTransition(R.anim.counter_slide_in_down, R.anim.stay);
    }

    /******************************************************************************************************************/
    /*  INTERNAL CLASS TO CREATE A HOLIDAY                                                                            */
    /******************************************************************************************************************/

    private static class CreateHoliday extends AsyncTask<String, String, String>
    {
        /**
         * Each stage fetches the activity again and stops if it has been collected, so a closed
         * screen leaves no work or UI updates behind.
         */
        private WeakReference<CheckInView> activityReference;

        // only retain a weak reference to the activity
        CreateHoliday(CheckInView context)
        {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // onPreExecute runs on the UI thread, so it reads the text fields here and leaves the
            // converted dates in activity fields for doInBackground.
            CheckInView activity = activityReference.get();

            if (activity == null)
            {
                return;
            }

            activity.sendFromDate = activity.fromField.getText().toString();
            activity.sendToDate   = activity.toField.getText().toString();

            String[] fromDate = activity.sendFromDate.split("/");
            String[] toDate = activity.sendToDate.split("/");

            // The split parts [dd, MM, yyyy] are joined in reverse order, giving the server
            // yyyy-MM-dd.
            activity.sendFromDate = fromDate[2] + "-" + fromDate[1] + "-" + fromDate[0];
            activity.sendToDate   = toDate[2] + "-" + toDate[1] + "-" + toDate[0];
        }

        @Override
        protected String doInBackground(String... params)
        {
            CheckInView activity = activityReference.get();

            if (activity == null)
            {
                return null;
            }

            JSONParser jsonParser = new JSONParser();

            // The endpoint is the stored API link followed by "createHoliday/?key=" and the stored
            // key.
            SharedPreferences api = activity.getSharedPreferences(API_DATA, Activity.MODE_PRIVATE);

            String apiLink = api.getString("link", null);
            String apiKey = api.getString("key",  null);

            SharedPreferences properties = activity.getSharedPreferences("mainDelegate", Activity.MODE_PRIVATE);
            String userID = properties.getString("user_id", null);

            String url = apiLink + "createHoliday/?key=" + apiKey;

            // The POST body carries the resort, the signed-in user's id from "mainDelegate" and
            // the two converted dates.
            HashMap<String, String> postDetails = new HashMap<>();

            postDetails.put("resort_id",activity.sendResortID);
            postDetails.put("user_id",userID);
            postDetails.put("from",activity.sendFromDate);
            postDetails.put("to",activity.sendToDate);

            // The raw response text goes to onPostExecute; the early return above yields null when
            // the activity is gone.
            return jsonParser.makeHttpRequest(url, "POST", postDetails);
        }

        @Override
        protected void onPostExecute(String response)
        {
            CheckInView activity = activityReference.get();

            if (activity == null)
            {
                return;
            }

            // The button and spinner are reset before the response is parsed, so they recover
            // whatever the outcome.
            activity.createHolidayButton.getCompoundDrawables()[2].setAlpha(255);
            activity.createHolidayButton.setEnabled(true);
            activity.progressView.stopAnimation();
            activity.progressView.setVisibility(View.INVISIBLE);

            JSONObject json = null;

            if (response != null)
            {
                try
                {
                    // nextValue reveals the top-level JSON type; only an object is parsed further,
                    // so an array, bare string or unparseable body leaves json null and nothing
                    // more happens.
                    Object json_object = new JSONTokener(response).nextValue();

                    if (json_object instanceof JSONObject)
                    {
                        json = new JSONObject(response);
                    }
                }
                catch (JSONException error)
                {
                    error.printStackTrace();
                }
            }

            try
            {
                if (json != null)
                {
                    // A reply without holiday_id shows nothing; the user stays on the form with
                    // the button enabled again.
                    if (json.has("holiday_id"))
                    {
                        String holidayID = json.getString("holiday_id");

                        // A non-empty id marks has_holiday in preferences and opens the countdown.
                        // An empty id shows the server's "message" text, and a missing message
                        // throws a JSONException that is caught below.
                        if (!holidayID.equals(""))
                        {
                            SharedPreferences properties = activity.getSharedPreferences("mainDelegate", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editProperties = properties.edit();
                            editProperties.putBoolean("has_holiday", true);
                            editProperties.apply();

                            activity.showCounter(holidayID);
                        }
                        else
                        {
                            if (!activity.isFinishing()) {
                                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                                alert.showDialog(activity, activity.alertText("title"), json.getString("message"), activity.alertText("button"));
                                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        alert.dialog.dismiss();
                                    }
                                });
                            }
                        }
                    }
                }
            }
            catch (JSONException error)
            {
                error.printStackTrace();
            }
        }
    }

    /******************************************************************************************************************/
    /*  LIFE STYLE                                                                                                    */
    /******************************************************************************************************************/

    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshes the toolbar photo through onPrepareOptionsMenu and starts a BadgeTask whose
        // result arrives in onBadgeTaskComplete.
        invalidateOptionsMenu();
        BadgeTask task = new BadgeTask(CheckInView.this);
        task.execute();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /******************************************************************************************************************/
    /*  THE HUD                                                                                                       */
    /******************************************************************************************************************/

    public void showHUD()
    {
        // A new HUD replaces any earlier one each call; it is skipped while the activity is
        // finishing.
        if (!isFinishing()) {
            hud = new MibeniaHUD();
            hud.showDialog(CheckInView.this);
        }
    }

    public void hideHUD()
    {
        // Dismisses only a dialog that is still showing, so calling it twice is harmless once
        // showHUD has run.
        if (hud.dialog.isShowing())
        {
            hud.dialog.dismiss();
        }
    }

    /******************************************************************************************************************/
    /*  LOGOUT                                                                                                        */
    /******************************************************************************************************************/

    public void tryLogout()
    {
        // Every text in the confirmation is localized, with a fixed English fallback when the
        // lookup returns null.
        final String quitTitle = Localize.translate(this,"Menu","HOOHMenu2","menu_cell_logout");

        String quit = quitTitle == null ? "Logout" : quitTitle;

        final String question = Localize.translate(this,"Menu","HOOHMenu2","menu_cell_logout_question");

        String message = question == null ? "Are you sure?" : question;

        final String yesTitle = Localize.translate(this,"alert","alert_button_yes", null);

        String yes = yesTitle == null ? "Yes" : yesTitle;

        final String noTitle = Localize.translate(this,"alert","alert_button_no", null);

        String no = noTitle == null ? "No" : noTitle;

        AlertDialog alertDialog = new AlertDialog.Builder(CheckInView.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setIcon(null)
                .setTitle(quit)
                .setMessage(message)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The HUD appears before the network check. When offline, it is hidden
                        // again and the confirmation dialog reopens, so the user can retry or
                        // answer No.
                        CheckInView.this.showHUD();
                        if (MibeniaUtils.isNetworkAvailable(CheckInView.this))
                        {
                            new Logout(CheckInView.this).execute();
                        }
                        else
                        {
                            CheckInView.this.hideHUD();
                            CheckInView.this.tryLogout();
                        }
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                })
                .show();
        // Like the date dialogs, the buttons exist only after show(), so they are colored
        // afterwards.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(secondary_color);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(secondary_color);
    }

    /******************************************************************************************************************/
    /*  ARGB PRIMARY COLOR                                                                                            */
    /******************************************************************************************************************/

    private void createPrimaryColor()
    {
        String FWL_COLORS = "colors";
        SharedPreferences colors = getSharedPreferences(FWL_COLORS, Activity.MODE_PRIVATE);
        // The red, green and blue parts come from the "colors" preferences with full opacity;
        // missing parts default to 0, so with nothing stored the color is opaque black.
        primary_color   = Color.argb(255,colors.getInt("primary_r",0),colors.getInt("primary_g",0),colors.getInt("primary_b",0));
    }

    private void createSecondaryColor()
    {
        String FWL_COLORS = "colors";
        SharedPreferences colors = getSharedPreferences(FWL_COLORS, Activity.MODE_PRIVATE);
        // Built the same way as the primary color, from the secondary_r, secondary_g and
        // secondary_b entries.
        secondary_color   = Color.argb(255,colors.getInt("secondary_r",0),colors.getInt("secondary_g",0),colors.getInt("secondary_b",0));
    }

    /******************************************************************************************************************/
    /*  ALERT TEXT BY LANGUAGE                                                                                        */
    /******************************************************************************************************************/

    private String alertText(String param)
    {
        // All three texts are looked up on every call. "title" and "content" return their own
        // text, and any other value, for example "button", returns the OK label.
        String title = Localize.translate(this,"alert","alert_title", null);

        if (title == null)
        {
            title = "ERROR";
        }

        String content = Localize.translate(this,"alert","alert_content", null);

        if (content == null)
        {
            content = "Check your internet connection";
        }

        String button = Localize.translate(this,"alert","alert_button_ok", null);

        if (button == null)
        {
            button = "Ok";
        }

        if (param.equals("title"))
        {
            return title;
        }
        else if (param.equals("content"))
        {
            return content;
        }
        else
        {
            return button;
        }
    }

    /******************************************************************************************************************/
    /*  LOGOUT TASK                                                                                                   */
    /******************************************************************************************************************/

    private static class Logout extends AsyncTask<String, String, String>
    {
        /**
         * Same weak-reference pattern as CreateHoliday: every stage checks that the activity still
         * exists before using it.
         */
        private WeakReference<CheckInView> activityReference;

        // only retain a weak reference to the activity
        Logout(CheckInView context)
        {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args)
        {
            CheckInView activity = activityReference.get();

            if (activity == null)
            {
                return null;
            }

            JSONParser jsonParser = new JSONParser();

            SharedPreferences api = activity.getSharedPreferences(API_DATA, Activity.MODE_PRIVATE);

            String apiLink = api.getString("link", null);
            String apiKey  = api.getString("key",  null);

            // Same URL scheme as the create call, with the "logout/?key=" endpoint.
            String url = apiLink + "logout/?key=" + apiKey;

            SharedPreferences properties = activity.getSharedPreferences("mainDelegate", Activity.MODE_PRIVATE);
            String userID = properties.getString("user_id", null);

            // Sends the user's id and the device token from SharedPrefManager, so the server can
            // tie the logout to this device.
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id",userID);
            params.put("udid",SharedPrefManager.getInstance(activity).getDeviceToken());

            return jsonParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(String response) {

            final CheckInView activity = activityReference.get();

            if (activity == null)
            {
                return;
            }

            // Closes the HUD that tryLogout showed before starting this task.
            activity.hideHUD();

            // Any non-empty reply counts as a successful logout, since its content is not read; a
            // null or empty reply reopens the confirmation dialog.
            if (response != null && response.length() > 0)
            {
                DrawerLayout.DrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener()
                {
                    @Override
                    public void onDrawerClosed(View drawerView)
                    {
                        super.onDrawerClosed(drawerView);
                        activity.mDrawerLayout.removeDrawerListener(this);

                        // Once the drawer has closed, the Facebook session is logged out, the
                        // Google client signs out if one exists, all "mainDelegate" preferences
                        // are cleared, and the login screen starts with FLAG_ACTIVITY_CLEAR_TOP.
                        LoginManager.getInstance().logOut();
                        GoogleSignInClient googleClient = ((HOOHSingleton)activity.getApplicationContext()).getGoogleClient();
                        if (googleClient != null)
                        {
                            googleClient.signOut();
                        }

                        SharedPreferences mainDelegate = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                        mainDelegate.edit().clear().apply();

                        Intent welcomeView = new Intent(activity, LoginScreen.class);
                        welcomeView.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(welcomeView);
                        activity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                    }
                };

                activity.mDrawerLayout.addDrawerListener(drawerListener);

                // Logout is triggered from the drawer, so it is normally still visible and closing
                // it fires the listener. If it is hidden, it opens first and the cleanup waits for
                // the next close.
                if (activity.mDrawerLayout.isDrawerVisible(Gravity.START))
                {
                    activity.mDrawerLayout.closeDrawer(Gravity.START);
                }
                else
                {
                    activity.mDrawerLayout.openDrawer(Gravity.START);
                }
            }
            else
            {
                activity.tryLogout();
            }
        }
    }
}
