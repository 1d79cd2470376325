/*
 * Lets the user edit a weekly schedule of seven days, each with an opening time, a closing time
 * and an optional break, and saves it to a remote API. onCreate styles the screen from stored
 * colours, wires each day's views through setupDay and starts GetUserSchedule, whose response is
 * kept in user_schedule and copied into the form by parseUserSchedule and initDay. Tapping a time
 * field opens a TimePickerDialog tagged with a numeric string that onTimeSet maps back to the same
 * field. The save menu item runs doneMethod, which validates with canContinueSubmitting, builds
 * the payload with getValueForDay and sends it through SetUserSchedule. Day ids in the payload
 * come from the fetched schedule, so saving depends on the fetch having finished first.
 */
package me.mibenia.destinationservices.MyProfile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;

import me.mibenia.destinationservices.FWLAlert.MibeniaSwitch;
import me.mibenia.destinationservices.Helpers.FadeRelativeLayout;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.JSONParserSchedule;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as the single checked-change listener for all fourteen switches and as the time-set
 * listener for every picker it opens, telling sources apart by view id or dialog tag.
 */
public class MyAccountSchedule extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, TimePickerDialog.OnTimeSetListener{

    /**
     * Progress indicator shown while either network task runs and hidden again in that task's
     * onPostExecute or on the offline branch.
     */
    private CircularProgressView spinner;
    /**
     * The picker currently on screen, or null; it is cleared when the picker is cancelled and
     * after a time is set, so a new tap always builds a fresh dialog.
     */
    private TimePickerDialog tpd;
    /**
     * The dayN_toggle switches mark a day as open; each dayN_break_toggle is enabled only while
     * its day toggle is checked and turns on the break rows for that day.
     */
    private MibeniaSwitch day1_toggle,day2_toggle,day3_toggle,day4_toggle,day5_toggle,day6_toggle,day7_toggle,day1_break_toggle,day2_break_toggle,day3_break_toggle,day4_break_toggle,day5_break_toggle,day6_break_toggle,day7_break_toggle;
    private TextView day1_start,day1_end,day1_break_start,day1_break_end;
    private TextView day2_start,day2_end,day2_break_start,day2_break_end;
    private TextView day3_start,day3_end,day3_break_start,day3_break_end;
    private TextView day4_start,day4_end,day4_break_start,day4_break_end;
    private TextView day5_start,day5_end,day5_break_start,day5_break_end;
    private TextView day6_start,day6_end,day6_break_start,day6_break_end;
    private TextView day7_start,day7_end,day7_break_start,day7_break_end;
    private TextView day1_title,day2_title,day3_title,day4_title,day5_title,day6_title,day7_title;
    /**
     * Sections holding the break start and end fields; onCheckedChanged shows one when its break
     * switch turns on and hides it when the switch turns off.
     */
    private FadeRelativeLayout day1_bottom,day2_bottom,day3_bottom,day4_bottom,day5_bottom,day6_bottom,day7_bottom;
    /**
     * Scrollable container of the whole form, faded together with topView by showScrollView.
     */
    private ScrollViewListener main_scroll_container;
    /**
     * Opaque colours built from RGB values in the "colors" preferences; both must be set before
     * onCreate tints the window, toolbar and pickers.
     */
    private int primary_color;
    private int secondary_color;
    private RelativeLayout topView;
    /**
     * Names of the preference files read here: colour components in one, API link and key in the
     * other.
     */
    private static final String FWL_COLORS = "colors";
    private static final String API_DATA = "API";
    /**
     * Zero is the value of Context.MODE_PRIVATE, so these preference files are opened in private
     * mode just as with MODE_PRIVATE in the colour helpers.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;
    /**
     * Whole JSON response of the schedule fetch, set in GetUserSchedule.onPostExecute;
     * parseUserSchedule reads data.ParsedSchedule from it and getIDForDay reads data.Schedule. It
     * stays null until a response parses as a JSON object.
     */
    private JSONObject user_schedule = null;
    /**
     * Taken from data.User.user_has_schedule in the fetched response; while false, getIDForDay
     * returns an empty id for every day, so every saved day object carries an empty id.
     */
    private boolean user_has_schedule = false;
    /**
     * Bold and light typefaces loaded from assets once in onCreate and applied to titles, labels
     * and time fields.
     */
    private Typeface SLEEKB,SLEEKL;
    /**
     * "Add break" icons, one per day; by the rules in onCheckedChanged an icon is visible only
     * while its day is open and its break is off.
     */
    private ImageView add1,add2,add3,add4,add5,add6,add7;


    /**
     * Builds the screen in a fixed order: colours first because the window and toolbar use them,
     * typefaces before setupDay because it applies them, views bound before initTextUI writes
     * titles into them, and the schedule fetch last once every view it fills exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account_schedule);

        // Both colour helpers read the "colors" preferences; keys that are missing give black.
        createPrimaryColor();
        createSecondaryColor();

        // Drawing the system bar backgrounds and clearing the translucent flag is what lets the
        // status bar take the primary colour set just after.
        Window window = this.getWindow();
        if (window != null) {
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            );
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(ContextCompat.getColor(this,R.color.color_white));
        }

        // Typefaces are loaded here from asset paths; a missing asset would stop onCreate before
        // any day is set up.
        spinner = findViewById(R.id.spinner);
        SLEEKB = Typeface.createFromAsset(this.getAssets(), "fonts/weblysleekuisb.ttf");
        SLEEKL = Typeface.createFromAsset(this.getAssets(), "fonts/weblysleekuisl.ttf");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // The navigation icon is set after setSupportActionBar so it replaces the default up arrow
        // enabled above.
        toolbar.setNavigationIcon(R.drawable.gobackicon);
        toolbar.setBackgroundColor(primary_color);

        TextView titletv = toolbar.findViewById(R.id.toolbar_title);
        titletv.setTypeface(SLEEKL);
        titletv.setTextSize(16);
        // The translated title comes first; the string resource is used only when
        // Localize.translate returns null, and either one is shown in upper case.
        String title = Localize.translate(this,"MyProfile","EditMyProfile","scheduleInfoTitleLabel");
        if(title == null){
            title = getString(R.string.my_account_schedule_container_title);
        }
        titletv.setText(title.toUpperCase());

        // The subtitle slot of the shared toolbar layout is hidden and emptied because this screen
        // uses only the title.
        TextView subtitletv = toolbar.findViewById(R.id.toolbar_subtitle);
        subtitletv.setVisibility(View.GONE);
        subtitletv.setText("");

        // Each of the seven blocks below binds one day's title, times, switches, break section and
        // add/remove icons; the remove icon is local because it is needed only inside setupDay.
        this.topView = findViewById(R.id.topView);
        this.main_scroll_container = findViewById(R.id.main_scroll_container);
        this.day1_title = findViewById(R.id.day1_title);
        this.day1_start = findViewById(R.id.day1_start);
        this.day1_end = findViewById(R.id.day1_end);
        this.day1_break_start = findViewById(R.id.day1_break_start);
        this.day1_break_end = findViewById(R.id.day1_break_end);
        this.day1_toggle = findViewById(R.id.day1_toggle);
        this.day1_break_toggle = findViewById(R.id.day1_break_toggle);
        this.day1_bottom = findViewById(R.id.day1_bottom);
        this.add1 = findViewById(R.id.add1);
        ImageView remove1 = findViewById(R.id.remove1);
        // setupDay wires listeners to the fields just bound; the dayN_bottom and addN fields are
        // kept on the activity because onCheckedChanged toggles them later.
        setupDay(this.day1_title,this.day1_start,this.day1_end,this.day1_break_start,this.day1_break_end,this.day1_toggle,this.day1_break_toggle,add1,remove1);

        this.day2_title = findViewById(R.id.day2_title);
        this.day2_start = findViewById(R.id.day2_start);
        this.day2_end = findViewById(R.id.day2_end);
        this.day2_break_start = findViewById(R.id.day2_break_start);
        this.day2_break_end = findViewById(R.id.day2_break_end);
        this.day2_toggle = findViewById(R.id.day2_toggle);
        this.day2_break_toggle = findViewById(R.id.day2_break_toggle);
        this.day2_bottom = findViewById(R.id.day2_bottom);
        this.add2 = findViewById(R.id.add2);
        ImageView remove2 = findViewById(R.id.remove2);
        setupDay(this.day2_title,this.day2_start,this.day2_end,this.day2_break_start,this.day2_break_end,this.day2_toggle,this.day2_break_toggle,add2,remove2);

        this.day3_title = findViewById(R.id.day3_title);
        this.day3_start = findViewById(R.id.day3_start);
        this.day3_end = findViewById(R.id.day3_end);
        this.day3_break_start = findViewById(R.id.day3_break_start);
        this.day3_break_end = findViewById(R.id.day3_break_end);
        this.day3_toggle = findViewById(R.id.day3_toggle);
        this.day3_break_toggle = findViewById(R.id.day3_break_toggle);
        this.day3_bottom = findViewById(R.id.day3_bottom);
        this.add3 = findViewById(R.id.add3);
        ImageView remove3 = findViewById(R.id.remove3);
        setupDay(this.day3_title,this.day3_start,this.day3_end,this.day3_break_start,this.day3_break_end,this.day3_toggle,this.day3_break_toggle,add3,remove3);

        this.day4_title = findViewById(R.id.day4_title);
        this.day4_start = findViewById(R.id.day4_start);
        this.day4_end = findViewById(R.id.day4_end);
        this.day4_break_start = findViewById(R.id.day4_break_start);
        this.day4_break_end = findViewById(R.id.day4_break_end);
        this.day4_toggle = findViewById(R.id.day4_toggle);
        this.day4_break_toggle = findViewById(R.id.day4_break_toggle);
        this.day4_bottom = findViewById(R.id.day4_bottom);
        this.add4 = findViewById(R.id.add4);
        ImageView remove4 = findViewById(R.id.remove4);
        setupDay(this.day4_title,this.day4_start,this.day4_end,this.day4_break_start,this.day4_break_end,this.day4_toggle,this.day4_break_toggle,add4,remove4);

        this.day5_title = findViewById(R.id.day5_title);
        this.day5_start = findViewById(R.id.day5_start);
        this.day5_end = findViewById(R.id.day5_end);
        this.day5_break_start = findViewById(R.id.day5_break_start);
        this.day5_break_end = findViewById(R.id.day5_break_end);
        this.day5_toggle = findViewById(R.id.day5_toggle);
        this.day5_break_toggle = findViewById(R.id.day5_break_toggle);
        this.day5_bottom = findViewById(R.id.day5_bottom);
        this.add5 = findViewById(R.id.add5);
        ImageView remove5 = findViewById(R.id.remove5);
        setupDay(this.day5_title,this.day5_start,this.day5_end,this.day5_break_start,this.day5_break_end,this.day5_toggle,this.day5_break_toggle,add5,remove5);

        this.day6_title = findViewById(R.id.day6_title);
        this.day6_start = findViewById(R.id.day6_start);
        this.day6_end = findViewById(R.id.day6_end);
        this.day6_break_start = findViewById(R.id.day6_break_start);
        this.day6_break_end = findViewById(R.id.day6_break_end);
        this.day6_toggle = findViewById(R.id.day6_toggle);
        this.day6_break_toggle = findViewById(R.id.day6_break_toggle);
        this.day6_bottom = findViewById(R.id.day6_bottom);
        this.add6 = findViewById(R.id.add6);
        ImageView remove6 = findViewById(R.id.remove6);
        setupDay(this.day6_title,this.day6_start,this.day6_end,this.day6_break_start,this.day6_break_end,this.day6_toggle,this.day6_break_toggle,add6,remove6);

        this.day7_title = findViewById(R.id.day7_title);
        this.day7_start = findViewById(R.id.day7_start);
        this.day7_end = findViewById(R.id.day7_end);
        this.day7_break_start = findViewById(R.id.day7_break_start);
        this.day7_break_end = findViewById(R.id.day7_break_end);
        this.day7_toggle = findViewById(R.id.day7_toggle);
        this.day7_break_toggle = findViewById(R.id.day7_break_toggle);
        this.day7_bottom = findViewById(R.id.day7_bottom);
        this.add7 = findViewById(R.id.add7);
        ImageView remove7 = findViewById(R.id.remove7);
        setupDay(this.day7_title,this.day7_start,this.day7_end,this.day7_break_start,this.day7_break_end,this.day7_toggle,this.day7_break_toggle,add7,remove7);

        // Runs after all seven title views are bound, since it writes each day's name into them.
        initTextUI();

        // Starts the fetch; the form keeps its layout state until parseUserSchedule fades it in.
        tryGetUserSchedule();
    }

    /**
     * Fills the "from"/"to" column headers and the seven day names, taking each from
     * Localize.translate when that returns a value and from string resources otherwise; only the
     * header fallbacks are forced to upper case.
     */
    private void initTextUI(){

        TextView from = findViewById(R.id.top_from);
        TextView to = findViewById(R.id.top_to);

        // Header fallbacks are upper-cased here, while translated text is shown exactly as
        // returned.
        String msg = Localize.translate(this,"NormalUser","CheckInView","fromField");
        if(msg == null){
            msg = getString(R.string.check_in_cardview_from_placeholder).toUpperCase();
        }
        from.setText(msg);

        msg = Localize.translate(this,"NormalUser","CheckInView","toField");
        if(msg == null){
            msg = getString(R.string.check_in_cardview_to_placeholder).toUpperCase();
        }
        to.setText(msg);

        from.setTextSize(15);
        from.setTypeface(SLEEKB);

        to.setTextSize(15);
        to.setTypeface(SLEEKB);

        // The day names follow the dayN order, which also matches week_day "0" to "6" used when
        // loading and saving.
        msg = Localize.translate(this,"MyProfile","EditMyProfile","day_1");
        if(msg == null){
            msg = getString(R.string.schedule_day_1);
        }
        day1_title.setText(msg);

        msg = Localize.translate(this,"MyProfile","EditMyProfile","day_2");
        if(msg == null){
            msg = getString(R.string.schedule_day_2);
        }
        day2_title.setText(msg);

        msg = Localize.translate(this,"MyProfile","EditMyProfile","day_3");
        if(msg == null){
            msg = getString(R.string.schedule_day_3);
        }
        day3_title.setText(msg);

        msg = Localize.translate(this,"MyProfile","EditMyProfile","day_4");
        if(msg == null){
            msg = getString(R.string.schedule_day_4);
        }
        day4_title.setText(msg);

        msg = Localize.translate(this,"MyProfile","EditMyProfile","day_5");
        if(msg == null){
            msg = getString(R.string.schedule_day_5);
        }
        day5_title.setText(msg);

        msg = Localize.translate(this,"MyProfile","EditMyProfile","day_6");
        if(msg == null){
            msg = getString(R.string.schedule_day_6);
        }
        day6_title.setText(msg);

        msg = Localize.translate(this,"MyProfile","EditMyProfile","day_7");
        if(msg == null){
            msg = getString(R.string.schedule_day_7);
        }
        day7_title.setText(msg);
    }

    /**
     * Styles one day row and connects it: both switches report to this activity, the four time
     * fields get pickers gated by the matching switch, and the add and remove icons only flip the
     * break switch, leaving the visible changes to onCheckedChanged.
     */
    private void setupDay(TextView title, TextView day_start, TextView day_end, TextView day_break_start, TextView day_break_end, MibeniaSwitch day_toggle, final MibeniaSwitch day_break_toggle, final ImageView add,ImageView remove){

        title.setTextSize(12);
        title.setTypeface(SLEEKB);

        day_start.setTextSize(13);
        day_start.setTypeface(SLEEKL);
        day_end.setTextSize(13);
        day_end.setTypeface(SLEEKL);
        day_break_start.setTextSize(13);
        day_break_start.setTypeface(SLEEKL);
        day_break_end.setTextSize(13);
        day_break_end.setTypeface(SLEEKL);

        // Both switches use the activity as listener, so onCheckedChanged must know every toggle
        // id or the switch would change state with no effect on the layout.
        day_toggle.setOnCheckedChangeListener(this);
        day_break_toggle.setOnCheckedChangeListener(this);
        // The break switch starts disabled and is enabled only when onCheckedChanged or initDay
        // marks the day open.
        day_break_toggle.setEnabled(false);

        // Open and close fields answer taps only while the day switch is on; break fields only
        // while the break switch is on.
        createPicker(day_toggle,day_start);
        createPicker(day_toggle,day_end);
        createPicker(day_break_toggle,day_break_start);
        createPicker(day_break_toggle,day_break_end);

        // Checking the break switch fires onCheckedChanged, which shows the break section and
        // hides this add icon.
        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                day_break_toggle.setChecked(true);
            }
        });

        // Unchecking the break switch hides the break section and brings the add icon back through
        // onCheckedChanged; any break times already entered stay in their fields.
        remove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                day_break_toggle.setChecked(false);
            }
        });
    }

    /**
     * Attaches a tap handler to one time field that opens a 24-hour picker preset from the field's
     * current value and tags the dialog with that field's code for onTimeSet.
     */
    private void createPicker(final MibeniaSwitch toggle, final TextView tv){

        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A field whose switch is off ignores taps, so closed days and days without a
                // break never get a time set here.
                if(!toggle.isChecked()){
                    return;
                }

                // Codes run in groups of four per day, start, end, break start, break end, so day
                // n field k gets (n-1)*4+k; for day 3 break start that is 2*4+3 = 11, the same
                // code onTimeSet maps back to day3_break_start.
                String id = null;
                switch(v.getId()){

                    case R.id.day1_start:
                        id = "1";
                        break;
                    case R.id.day1_end:
                        id = "2";
                        break;
                    case R.id.day1_break_start:
                        id = "3";
                        break;
                    case R.id.day1_break_end:
                        id = "4";
                        break;

                    case R.id.day2_start:
                        id = "5";
                        break;
                    case R.id.day2_end:
                        id = "6";
                        break;
                    case R.id.day2_break_start:
                        id = "7";
                        break;
                    case R.id.day2_break_end:
                        id = "8";
                        break;

                    case R.id.day3_start:
                        id = "9";
                        break;
                    case R.id.day3_end:
                        id = "10";
                        break;
                    case R.id.day3_break_start:
                        id = "11";
                        break;
                    case R.id.day3_break_end:
                        id = "12";
                        break;

                    case R.id.day4_start:
                        id = "13";
                        break;
                    case R.id.day4_end:
                        id = "14";
                        break;
                    case R.id.day4_break_start:
                        id = "15";
                        break;
                    case R.id.day4_break_end:
                        id = "16";
                        break;

                    case R.id.day5_start:
                        id = "17";
                        break;
                    case R.id.day5_end:
                        id = "18";
                        break;
                    case R.id.day5_break_start:
                        id = "19";
                        break;
                    case R.id.day5_break_end:
                        id = "20";
                        break;

                    case R.id.day6_start:
                        id = "21";
                        break;
                    case R.id.day6_end:
                        id = "22";
                        break;
                    case R.id.day6_break_start:
                        id = "23";
                        break;
                    case R.id.day6_break_end:
                        id = "24";
                        break;

                    case R.id.day7_start:
                        id = "25";
                        break;
                    case R.id.day7_end:
                        id = "26";
                        break;
                    case R.id.day7_break_start:
                        id = "27";
                        break;
                    case R.id.day7_break_end:
                        id = "28";
                        break;
                }

                // Current time is read up front but used only when the field is empty.
                Calendar now = Calendar.getInstance();

                int hour;
                int minute;

                // A filled field holds "HH:mm" as written by onTimeSet or parseUserSchedule;
                // "09:30" presets the picker to hour 9 and minute 30.
                if (!TextUtils.isEmpty(tv.getText())) {

                    String[] parts = tv.getText().toString().split(":");
                    hour = Integer.parseInt(parts[0]);
                    minute = Integer.parseInt(parts[1]);
                }
                else{

                    // An empty field presets the picker to the device's current hour (0 to 23) and
                    // minute.
                    hour = now.get(Calendar.HOUR_OF_DAY);
                    minute = now.get(Calendar.MINUTE);
                }

                // The final true selects 24-hour mode, matching the 0 to 23 hours stored in the
                // fields.
                tpd = TimePickerDialog.newInstance(MyAccountSchedule.this,hour,minute,true);
                tpd.setAccentColor(secondary_color);
                tpd.setOkColor(primary_color);
                tpd.setCancelColor(primary_color);
                // Hours can be picked in steps of 1 and minutes in steps of 5, so saved minutes
                // are multiples of 5 unless they came from the server.
                tpd.setTimeInterval(1, 5);

                // Cancelling only drops the reference; the field keeps its previous text.
                tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                        tpd = null;
                    }
                });

                // The code string is passed as the fragment tag, which onTimeSet reads back with
                // getTag to find the field to fill.
                tpd.show(getSupportFragmentManager(),id);
            }
        });
    }

    /**
     * Receives the chosen time from any picker opened by createPicker, zero-pads hour and minute,
     * and writes them into the field named by the dialog tag; the seconds value is ignored.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {

        // Without a dialog or tag there is no way to tell which field was meant, so nothing is
        // written.
        if(view == null){
            return;
        }

        if(view.getTag() == null){
            return;
        }

        // Pads one-digit values, so 7 and 5 become "07" and "05" and every field holds two-digit
        // parts.
        String hourText = (hourOfDay<10?"0":"")+hourOfDay;
        String minuteText = (minute<10?"0":"")+minute;

        // The dialog tag identifies which time field the picker was opened for
        String id = view.getTag();

        // Stays null for a tag outside "1" to "28", in which case no field is changed.
        TextView _tv = null;

        switch(id){

            case "1":
                _tv = day1_start;
                break;
            case "2":
                _tv = day1_end;
                break;
            case "3":
                _tv = day1_break_start;
                break;
            case "4":
                _tv = day1_break_end;
                break;


            case "5":
                _tv = day2_start;
                break;
            case "6":
                _tv = day2_end;
                break;
            case "7":
                _tv = day2_break_start;
                break;
            case "8":
                _tv = day2_break_end;
                break;

            case "9":
                _tv = day3_start;
                break;
            case "10":
                _tv = day3_end;
                break;
            case "11":
                _tv = day3_break_start;
                break;
            case "12":
                _tv = day3_break_end;
                break;

            case "13":
                _tv = day4_start;
                break;
            case "14":
                _tv = day4_end;
                break;
            case "15":
                _tv = day4_break_start;
                break;
            case "16":
                _tv = day4_break_end;
                break;

            case "17":
                _tv = day5_start;
                break;
            case "18":
                _tv = day5_end;
                break;
            case "19":
                _tv = day5_break_start;
                break;
            case "20":
                _tv = day5_break_end;
                break;

            case "21":
                _tv = day6_start;
                break;
            case "22":
                _tv = day6_end;
                break;
            case "23":
                _tv = day6_break_start;
                break;
            case "24":
                _tv = day6_break_end;
                break;

            case "25":
                _tv = day7_start;
                break;
            case "26":
                _tv = day7_end;
                break;
            case "27":
                _tv = day7_break_start;
                break;
            case "28":
                _tv = day7_break_end;
                break;
        }

        // The formatted text must split on ':' into hour and minute, because createPicker and
        // getValueForDay read it back that way.
        if(_tv != null){
            _tv.setText(getResources().getString(R.string.time_concatenation_string,hourText,minuteText));
        }

        // Clearing the reference here matches the cancel path, so no dialog is held after it
        // closes either way.
        this.tpd = null;
    }

    /**
     * Keeps each day row consistent with its two switches: the day switch enables or disables its
     * break switch and add icon, and the break switch shows or hides the break section and swaps
     * the add icon.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch(buttonView.getId()){

            // Turning a day on enables its break switch and shows the add icon; the break section
            // itself stays hidden until the break switch is checked.
            case R.id.day1_toggle:
                if(isChecked){

                    day1_break_toggle.setEnabled(true);
                    add1.setVisibility(View.VISIBLE);
                }
                else{

                    // Unchecking the break switch re-enters this method, hiding the break section
                    // and making the add icon visible; the GONE after it runs last, so a closed
                    // day ends up with no add icon.
                    day1_break_toggle.setEnabled(false);
                    // If the break switch was already off, nothing re-enters, and the line after
                    // it still hides the icon.
                    day1_break_toggle.setChecked(false);
                    add1.setVisibility(View.GONE);
                }
                break;
            case R.id.day2_toggle:
                if(isChecked){

                    day2_break_toggle.setEnabled(true);
                    add2.setVisibility(View.VISIBLE);
                }
                else{

                    day2_break_toggle.setEnabled(false);
                    day2_break_toggle.setChecked(false);
                    add2.setVisibility(View.GONE);
                }
                break;
            case R.id.day3_toggle:
                if(isChecked){

                    day3_break_toggle.setEnabled(true);
                    add3.setVisibility(View.VISIBLE);
                }
                else{

                    day3_break_toggle.setEnabled(false);
                    day3_break_toggle.setChecked(false);
                    add3.setVisibility(View.GONE);
                }
                break;
            case R.id.day4_toggle:
                if(isChecked){

                    day4_break_toggle.setEnabled(true);
                    add4.setVisibility(View.VISIBLE);
                }
                else{

                    day4_break_toggle.setEnabled(false);
                    day4_break_toggle.setChecked(false);
                    add4.setVisibility(View.GONE);
                }
                break;
            case R.id.day5_toggle:
                if(isChecked){

                    day5_break_toggle.setEnabled(true);
                    add5.setVisibility(View.VISIBLE);
                }
                else{

                    day5_break_toggle.setEnabled(false);
                    day5_break_toggle.setChecked(false);
                    add5.setVisibility(View.GONE);
                }
                break;
            case R.id.day6_toggle:
                if(isChecked){

                    day6_break_toggle.setEnabled(true);
                    add6.setVisibility(View.VISIBLE);
                }
                else{

                    day6_break_toggle.setEnabled(false);
                    day6_break_toggle.setChecked(false);
                    add6.setVisibility(View.GONE);
                }
                break;
            case R.id.day7_toggle:
                if(isChecked){

                    day7_break_toggle.setEnabled(true);
                    add7.setVisibility(View.VISIBLE);
                }
                else{

                    day7_break_toggle.setEnabled(false);
                    day7_break_toggle.setChecked(false);
                    add7.setVisibility(View.GONE);
                }
                break;
            // A break turned on shows its section and hides the add icon, since the remove icon in
            // that section takes over; turning it off reverses both.
            case R.id.day1_break_toggle:
                if(isChecked){

                    day1_bottom.show();
                    add1.setVisibility(View.GONE);
                }
                else{

                    day1_bottom.hide();
                    add1.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.day2_break_toggle:
                if(isChecked){

                    day2_bottom.show();
                    add2.setVisibility(View.GONE);
                }
                else{

                    day2_bottom.hide();
                    add2.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.day3_break_toggle:
                if(isChecked){

                    day3_bottom.show();
                    add3.setVisibility(View.GONE);
                }
                else{

                    day3_bottom.hide();
                    add3.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.day4_break_toggle:
                if(isChecked){

                    day4_bottom.show();
                    add4.setVisibility(View.GONE);
                }
                else{

                    day4_bottom.hide();
                    add4.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.day5_break_toggle:
                if(isChecked){

                    day5_bottom.show();
                    add5.setVisibility(View.GONE);
                }
                else{

                    day5_bottom.hide();
                    add5.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.day6_break_toggle:
                if(isChecked){

                    day6_bottom.show();
                    add6.setVisibility(View.GONE);
                }
                else{

                    day6_bottom.hide();
                    add6.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.day7_break_toggle:
                if(isChecked){

                    day7_bottom.show();
                    add7.setVisibility(View.GONE);
                }
                else{

                    day7_bottom.hide();
                    add7.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Returns true when the form may be saved, flashing every empty time field that an active
     * switch requires. All fields are checked before returning so each missing value is flashed at
     * once, not only the first.
     */
    private boolean canContinueSubmitting(){

        boolean day1Start = false;
        boolean day1End = false;
        boolean day1BreakStart = false;
        boolean day1BreakEnd = false;

        boolean day2Start = false;
        boolean day2End = false;
        boolean day2BreakStart = false;
        boolean day2BreakEnd = false;

        boolean day3Start = false;
        boolean day3End = false;
        boolean day3BreakStart = false;
        boolean day3BreakEnd = false;

        boolean day4Start = false;
        boolean day4End = false;
        boolean day4BreakStart = false;
        boolean day4BreakEnd = false;

        boolean day5Start = false;
        boolean day5End = false;
        boolean day5BreakStart = false;
        boolean day5BreakEnd = false;

        boolean day6Start = false;
        boolean day6End = false;
        boolean day6BreakStart = false;
        boolean day6BreakEnd = false;

        boolean day7Start = false;
        boolean day7End = false;
        boolean day7BreakStart = false;
        boolean day7BreakEnd = false;

        // With every day closed there is nothing to fill in, so the form passes straight away and
        // all seven days are saved as closed.
        if(!this.day1_toggle.isChecked() && !this.day2_toggle.isChecked() && !this.day3_toggle.isChecked() && !this.day4_toggle.isChecked() && !this.day5_toggle.isChecked() && !this.day6_toggle.isChecked() && !this.day7_toggle.isChecked()){

            return true;
        }

        // Open and close times are required only for open days; closed days may keep empty fields.
        if(this.day1_toggle.isChecked()){

            if(TextUtils.isEmpty(this.day1_start.getText())){
                day1Start = true;
                animateErrorView(this.day1_start);
            }

            if(TextUtils.isEmpty(this.day1_end.getText())){
                day1End = true;
                animateErrorView(this.day1_end);
            }
        }

        // Break times are checked on their own switch, which onCheckedChanged always unchecks when
        // the day closes, so a closed day never demands break times.
        if(this.day1_break_toggle.isChecked()){

            if(TextUtils.isEmpty(this.day1_break_start.getText())){
                day1BreakStart = true;
                animateErrorView(this.day1_break_start);
            }

            if(TextUtils.isEmpty(this.day1_break_end.getText())){
                day1BreakEnd = true;
                animateErrorView(this.day1_break_end);
            }
        }

        if(this.day2_toggle.isChecked()){

            if(TextUtils.isEmpty(this.day2_start.getText())){
                day2Start = true;
                animateErrorView(this.day2_start);
            }

            if(TextUtils.isEmpty(this.day2_end.getText())){
                day2End = true;
                animateErrorView(this.day2_end);
            }
        }

        if(this.day2_break_toggle.isChecked()){

            if(TextUtils.isEmpty(this.day2_break_start.getText())){
                day2BreakStart = true;
                animateErrorView(this.day2_break_start);
            }

            if(TextUtils.isEmpty(this.day2_break_end.getText())){
                day2BreakEnd = true;
                animateErrorView(this.day2_break_end);
            }
        }

        if(this.day3_toggle.isChecked()){

            if(TextUtils.isEmpty(this.day3_start.getText())){
                day3Start = true;
                animateErrorView(this.day3_start);
            }

            if(TextUtils.isEmpty(this.day3_end.getText())){
                day3End = true;
                animateErrorView(this.day3_end);
            }
        }

        if(this.day3_break_toggle.isChecked()){

            if(TextUtils.isEmpty(this.day3_break_start.getText())){
                day3BreakStart = true;
                animateErrorView(this.day3_break_start);
            }

            if(TextUtils.isEmpty(this.day3_break_end.getText())){
                day3BreakEnd = true;
                animateErrorView(this.day3_break_end);
            }
        }

        if(this.day4_toggle.isChecked()){

            if(TextUtils.isEmpty(this.day4_start.getText())){
                day4Start = true;
                animateErrorView(this.day4_start);
            }

            if(TextUtils.isEmpty(this.day4_end.getText())){
                day4End = true;
                animateErrorView(this.day4_end);
            }
        }

        if(this.day4_break_toggle.isChecked()){

            if(TextUtils.isEmpty(this.day4_break_start.getText())){
                day4BreakStart = true;
                animateErrorView(this.day4_break_start);
            }

            if(TextUtils.isEmpty(this.day4_break_end.getText())){
                day4BreakEnd = true;
                animateErrorView(this.day4_break_end);
            }
        }

        if(this.day5_toggle.isChecked()){

            if(TextUtils.isEmpty(this.day5_start.getText())){
                day5Start = true;
                animateErrorView(this.day5_start);
            }

            if(TextUtils.isEmpty(this.day5_end.getText())){
                day5End = true;
                animateErrorView(this.day5_end);
            }
        }

        if(this.day5_break_toggle.isChecked()){

            if(TextUtils.isEmpty(this.day5_break_start.getText())){
                day5BreakStart = true;
                animateErrorView(this.day5_break_start);
            }

            if(TextUtils.isEmpty(this.day5_break_end.getText())){
                day5BreakEnd = true;
                animateErrorView(this.day5_break_end);
            }
        }

        if(this.day6_toggle.isChecked()){

            if(TextUtils.isEmpty(this.day6_start.getText())){
                day6Start = true;
                animateErrorView(this.day6_start);
            }

            if(TextUtils.isEmpty(this.day6_end.getText())){
                day6End = true;
                animateErrorView(this.day6_end);
            }
        }

        if(this.day6_break_toggle.isChecked()){

            if(TextUtils.isEmpty(this.day6_break_start.getText())){
                day6BreakStart = true;
                animateErrorView(this.day6_break_start);
            }

            if(TextUtils.isEmpty(this.day6_break_end.getText())){
                day6BreakEnd = true;
                animateErrorView(this.day6_break_end);
            }
        }

        if(this.day7_toggle.isChecked()){

            if(TextUtils.isEmpty(this.day7_start.getText())){
                day7Start = true;
                animateErrorView(this.day7_start);
            }

            if(TextUtils.isEmpty(this.day7_end.getText())){
                day7End = true;
                animateErrorView(this.day7_end);
            }
        }

        if(this.day7_break_toggle.isChecked()){

            if(TextUtils.isEmpty(this.day7_break_start.getText())){
                day7BreakStart = true;
                animateErrorView(this.day7_break_start);
            }

            if(TextUtils.isEmpty(this.day7_break_end.getText())){
                day7BreakEnd = true;
                animateErrorView(this.day7_break_end);
            }
        }

        // True only when no flag was set; for example, one open day with an empty close time sets
        // day's End flag and the whole form is refused.
        return !day1Start && !day1End && !day1BreakStart && !day1BreakEnd &&
                    !day2Start && !day2End && !day2BreakStart && !day2BreakEnd &&
                    !day3Start && !day3End && !day3BreakStart && !day3BreakEnd &&
                    !day4Start && !day4End && !day4BreakStart && !day4BreakEnd &&
                    !day5Start && !day5End && !day5BreakStart && !day5BreakEnd &&
                    !day6Start && !day6End && !day6BreakStart && !day6BreakEnd &&
                    !day7Start && !day7End && !day7BreakStart && !day7BreakEnd;
    }

    /**
     * Briefly highlights a field by running its background transition forward and back; the
     * field's background must be a TransitionDrawable or the cast fails.
     */
    private void animateErrorView(final TextView view){

        // The same drawable object is used for both directions, so the reverse undoes exactly the
        // forward step.
        final TransitionDrawable transition = (TransitionDrawable)view.getBackground();

        transition.startTransition(300);

        // The reverse starts 1300 ms after the start, leaving the highlight fully shown for 1000
        // ms once the 300 ms forward run ends.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                transition.reverseTransition(300);
            }
        },1300);
    }

    /**
     * Runs on the save action: stops if validation fails, otherwise builds the full week payload
     * and hands it to trySetUserSchedule; a JSONException only prints its trace and nothing is
     * sent.
     */
    private void doneMethod(){

        // Validation also does the visual error marking, so no further feedback is needed on this
        // return.
        if(!canContinueSubmitting()){
            return;
        }

        // The user id comes from the "mainDelegate" preferences, the same source GetUserSchedule
        // uses when fetching.
        SharedPreferences pref = getSharedPreferences("mainDelegate",PREFERENCE_MODE_PRIVATE);
        String user_id = pref.getString("user_id",null);

        try {

            // Payload shape: {"User": {"id", "non_stop": "0"}, "Schedule": [seven day objects]},
            // all numbers sent as strings.
            JSONObject schedule_obj = new JSONObject();
            JSONObject user_obj = new JSONObject();

            user_obj.put("id",user_id);
            // non_stop is always "0" here, since this screen only edits per-day hours.
            user_obj.put("non_stop","0");

            schedule_obj.put("User",user_obj);

            JSONArray week = new JSONArray();

            // week_day "0" to "6" pairs with day1 to day7, the same mapping parseUserSchedule uses
            // when loading, so a day read back lands on the row it was saved from.
            JSONObject day1 = getValueForDay("0",this.day1_toggle,this.day1_start,this.day1_end,this.day1_break_toggle,this.day1_break_start,this.day1_break_end);
            JSONObject day2 = getValueForDay("1",this.day2_toggle,this.day2_start,this.day2_end,this.day2_break_toggle,this.day2_break_start,this.day2_break_end);
            JSONObject day3 = getValueForDay("2",this.day3_toggle,this.day3_start,this.day3_end,this.day3_break_toggle,this.day3_break_start,this.day3_break_end);
            JSONObject day4 = getValueForDay("3",this.day4_toggle,this.day4_start,this.day4_end,this.day4_break_toggle,this.day4_break_start,this.day4_break_end);
            JSONObject day5 = getValueForDay("4",this.day5_toggle,this.day5_start,this.day5_end,this.day5_break_toggle,this.day5_break_start,this.day5_break_end);
            JSONObject day6 = getValueForDay("5",this.day6_toggle,this.day6_start,this.day6_end,this.day6_break_toggle,this.day6_break_start,this.day6_break_end);
            JSONObject day7 = getValueForDay("6",this.day7_toggle,this.day7_start,this.day7_end,this.day7_break_toggle,this.day7_break_start,this.day7_break_end);

            // Days are appended in order 0 to 6, so the array index equals week_day.
            week.put(day1);
            week.put(day2);
            week.put(day3);
            week.put(day4);
            week.put(day5);
            week.put(day6);
            week.put(day7);

            schedule_obj.put("Schedule",week);

            // Network and spinner handling happen in trySetUserSchedule; success closes the screen
            // through saved.
            this.trySetUserSchedule(schedule_obj);

        }
        catch(JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Reuses the shared menu resource and swaps its single action's icon to the save icon;
     * returning true shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu, menu);
        // R.id.action_name is the item onOptionsItemSelected treats as save.
        menu.findItem(R.id.action_name).setIcon(R.drawable.save_languages);

        return true;
    }

    /**
     * The save item validates and submits; the toolbar up button closes the screen with the
     * slide-out animation and no result set.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_name:
                doneMethod();
                return true;
            // Leaving by the up button does not call setResult, so the caller gets the default
            // canceled result.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back leaves with the same slide-out animation as the up button.
     */
    @Override
    public void onBackPressed(){

        super.onBackPressed();

        finish();
        overridePendingTransition(R.anim.nothing,R.anim.slide_out);
    }

    /**
     * Shows the spinner and starts the fetch when the device reports a connection; offline it
     * shows the offline message and hides the spinner right away.
     */
    public void tryGetUserSchedule(){

        spinner.startAnimation();
        spinner.setVisibility(View.VISIBLE);

        // GetUserSchedule keeps only a weak reference, so a closed screen is not held open by a
        // slow request.
        if(MibeniaUtils.isNetworkAvailable(this)) {

            GetUserSchedule task = new GetUserSchedule(this);
            task.execute();
        }
        else{
            // The offline message is translated when Localize has one, else fixed English text.
            showAlert(getOfflineMessage());

            spinner.stopAnimation();
            spinner.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the spinner, dims the form to 20% opacity and sends data through SetUserSchedule;
     * SetUserSchedule.onPostExecute or the offline branch restores full opacity.
     */
    public void trySetUserSchedule(JSONObject data){

        spinner.startAnimation();
        spinner.setVisibility(View.VISIBLE);

        // Dimming marks the form as busy while the request is in flight; it does not disable the
        // inputs.
        this.showScrollView(1f,0.2f);

        if(MibeniaUtils.isNetworkAvailable(this)) {

            SetUserSchedule task = new SetUserSchedule(this,data);
            task.execute();
        }
        else{
            showAlert(getOfflineMessage());

            spinner.stopAnimation();
            spinner.setVisibility(View.GONE);
            // Offline, the fade back runs at once since no task will do it.
            this.showScrollView(0.2f,1f);
        }
    }

    /**
     * Reports success to the caller with RESULT_OK and an empty intent, then closes with the
     * slide-out animation.
     */
    private void saved(){

        Intent result = new Intent();
        setResult(Activity.RESULT_OK,result);

        finish();
        overridePendingTransition(R.anim.nothing,R.anim.slide_out);
    }

    /**
     * Fades topView and the scroll container from initial to shown alpha over 500 ms; for example
     * (1f, 0.2f) dims the form and (0.2f, 1f) restores it.
     */
    private void showScrollView(float initial, float shown){

        AlphaAnimation ani = new AlphaAnimation(initial,shown);
        ani.setDuration(500);
        ani.setFillAfter(true);
        // The view's alpha is set to the end value as well, so the view keeps that opacity even
        // though the animation is kept only by fillAfter.
        topView.setAlpha(shown);
        topView.startAnimation(ani);

        // Each view gets its own animation object rather than sharing one.
        AlphaAnimation ani2 = new AlphaAnimation(initial,shown);
        ani2.setDuration(500);
        ani2.setFillAfter(true);
        main_scroll_container.setAlpha(shown);
        main_scroll_container.startAnimation(ani2);
    }

    /**
     * Copies a fetched schedule into the form and then fades it in. It reads
     * data.User.user_has_schedule and, if that is true or absent, data.ParsedSchedule, whose
     * entries carry week_day, opened, open, close, has_break, break_start and break_end. Values of
     * the wrong JSON type are ignored and left at their defaults.
     */
    private void parseUserSchedule(){

        if(this.user_schedule == null){
            return;
        }

        try {

            // Each level is checked with has and instanceof, so a missing or differently typed
            // part skips that branch without an exception.
            if(this.user_schedule.has("data")){

                Object o = this.user_schedule.get("data");

                if(o instanceof JSONObject) {

                    JSONObject obj = (JSONObject)o;

                    if(obj.has("User")){

                        o = obj.get("User");

                        if(o instanceof JSONObject) {

                            JSONObject user = (JSONObject)o;

                            // user_has_schedule also feeds getIDForDay, so it must be set before
                            // any save builds day ids.
                            if(user.has("user_has_schedule")){

                                o = user.get("user_has_schedule");

                                if(o instanceof Boolean){

                                    this.user_has_schedule = (Boolean)o;
                                    // With no saved schedule the form is revealed empty and
                                    // ParsedSchedule is not read.
                                    if(!user_has_schedule){
                                        showScrollView(0f,1f);
                                        return;
                                    }
                                }
                            }
                        }
                    }

                    // Reached when user_has_schedule is true, absent or not a Boolean; only then
                    // are days copied in.
                    if(obj.has("ParsedSchedule")) {

                        o = obj.get("ParsedSchedule");

                        if (o instanceof JSONArray) {

                            JSONArray days = (JSONArray) o;

                            if(days.length() > 0){

                                for(int i = 0; i < days.length(); i++){

                                    JSONObject day = days.getJSONObject(i);

                                    // A day without a Boolean "opened" counts as closed, and one
                                    // without a String "week_day" matches no row.
                                    boolean opened = false;
                                    String week_day = "";

                                    if (day.has("opened")) {

                                        o = day.get("opened");

                                        if (o instanceof Boolean){

                                            opened = (Boolean)o;
                                        }
                                    }

                                    if (day.has("week_day")) {

                                        o = day.get("week_day");

                                        if (o instanceof String){

                                            week_day = (String)o;
                                        }
                                    }

                                    // Closed days are skipped entirely, so their rows keep the
                                    // default state: switch off, empty fields.
                                    if(opened){

                                        String open = "";
                                        String close = "";

                                        String break_start = "";
                                        String break_end = "";

                                        boolean has_break = false;

                                        if(day.has("open")) {

                                            o = day.get("open");

                                            if (o instanceof String){

                                                open = (String)o;

                                                // Only the first two parts are kept, so "08:30:00"
                                                // becomes hour "08" and minute "30" and any seconds
                                                // are dropped.
                                                String[] _open = open.split(":");

                                                if(_open.length > 0){

                                                    open = getResources().getString(R.string.time_concatenation_string,_open[0],_open[1]);
                                                }
                                            }

                                        }

                                        if(day.has("close")) {

                                            o = day.get("close");

                                            if (o instanceof String){

                                                close = (String)o;

                                                String[] _close = close.split(":");

                                                if(_close.length > 0){

                                                    close = getResources().getString(R.string.time_concatenation_string,_close[0],_close[1]);
                                                }
                                            }
                                        }

                                        // Break times are read only when has_break is a true
                                        // Boolean; otherwise both stay empty and initDay leaves
                                        // the break switch off.
                                        if(day.has("has_break")) {

                                            o = day.get("has_break");

                                            if (o instanceof Boolean){

                                                has_break = (Boolean)o;
                                            }
                                        }

                                        // Break strings are reformatted the same way as open and
                                        // close, giving the "HH:mm" form the pickers parse.
                                        if(has_break){

                                            if(day.has("break_start")) {

                                                o = day.get("break_start");

                                                if (o instanceof String){

                                                    break_start = (String)o;

                                                    String[] _break_start = break_start.split(":");

                                                    if(_break_start.length > 0){

                                                        break_start = getResources().getString(R.string.time_concatenation_string,_break_start[0],_break_start[1]);
                                                    }
                                                }

                                            }

                                            if(day.has("break_end")) {

                                                o = day.get("break_end");

                                                if (o instanceof String){

                                                    break_end = (String)o;

                                                    String[] _break_end = break_end.split(":");

                                                    if(_break_end.length > 0){

                                                        break_end = getResources().getString(R.string.time_concatenation_string,_break_end[0],_break_end[1]);
                                                    }
                                                }
                                            }
                                        }

                                        // week_day "0" to "6" fills rows day1 to day7; any other
                                        // value is ignored.
                                        switch(week_day){

                                            case "0":
                                                initDay(this.day1_toggle,this.day1_start,this.day1_end,open,close,this.day1_break_toggle,this.day1_break_start,this.day1_break_end,break_start,break_end,has_break);
                                                break;
                                            case "1":
                                                initDay(this.day2_toggle,this.day2_start,this.day2_end,open,close,this.day2_break_toggle,this.day2_break_start,this.day2_break_end,break_start,break_end,has_break);
                                                break;
                                            case "2":
                                                initDay(this.day3_toggle,this.day3_start,this.day3_end,open,close,this.day3_break_toggle,this.day3_break_start,this.day3_break_end,break_start,break_end,has_break);
                                                break;
                                            case "3":
                                                initDay(this.day4_toggle,this.day4_start,this.day4_end,open,close,this.day4_break_toggle,this.day4_break_start,this.day4_break_end,break_start,break_end,has_break);
                                                break;
                                            case "4":
                                                initDay(this.day5_toggle,this.day5_start,this.day5_end,open,close,this.day5_break_toggle,this.day5_break_start,this.day5_break_end,break_start,break_end,has_break);
                                                break;
                                            case "5":
                                                initDay(this.day6_toggle,this.day6_start,this.day6_end,open,close,this.day6_break_toggle,this.day6_break_start,this.day6_break_end,break_start,break_end,has_break);
                                                break;
                                            case "6":
                                                initDay(this.day7_toggle,this.day7_start,this.day7_end,open,close,this.day7_break_toggle,this.day7_break_start,this.day7_break_end,break_start,break_end,has_break);
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(JSONException e){
            e.printStackTrace();
        }

        // Reached after the parse, or after a JSONException partway through; either way the form
        // becomes visible with whatever rows were filled.
        showScrollView(0f,1f);
    }

    /**
     * Builds one day's object for the save payload: id from getIDForDay, week_day, opened,
     * switch_times and, for an open day, open, close and break times as {"hour", "min"} objects of
     * strings.
     */
    private JSONObject getValueForDay(String week_day, MibeniaSwitch open, TextView time_start, TextView time_end, MibeniaSwitch has_break, TextView break_start, TextView break_end){

        JSONObject result = new JSONObject();

        try {

            // The caller validates first, so an open day reaching here has non-empty open and
            // close text.
            if (open.isChecked()) {

                result.put("id", this.getIDForDay(week_day));
                result.put("week_day", week_day);
                result.put("opened","1");
                result.put("switch_times", "1");

                // "09:05" splits into hour "09" and min "05", kept as strings as they appear in
                // the field.
                String[] _time_start = time_start.getText().toString().split(":");

                if (_time_start.length > 0) {

                    JSONObject _time = new JSONObject();
                    _time.put("hour", _time_start[0]);
                    _time.put("min", _time_start[1]);

                    result.put("open", _time);
                }

                String[] _time_end = time_end.getText().toString().split(":");

                if (_time_end.length > 0) {

                    JSONObject _time = new JSONObject();
                    _time.put("hour", _time_end[0]);
                    _time.put("min", _time_end[1]);

                    result.put("close", _time);
                }

                // A day without a break still sends break_start and break_end, each with empty
                // hour and min.
                if (!has_break.isChecked()) {

                    result.put("has_break", "0");

                    JSONObject _break_start = new JSONObject();
                    _break_start.put("hour", "");
                    _break_start.put("min", "");

                    result.put("break_start", _break_start);

                    JSONObject _break_end = new JSONObject();
                    _break_end.put("hour", "");
                    _break_end.put("min", "");

                    result.put("break_end", _break_end);
                }
                else {

                    result.put("has_break", "1");

                    String[] _break_start = break_start.getText().toString().split(":");

                    if (_break_start.length > 0) {

                        JSONObject _break = new JSONObject();
                        _break.put("hour", _break_start[0]);
                        _break.put("min", _break_start[1]);

                        result.put("break_start", _break);
                    }

                    String[] _break_end = break_end.getText().toString().split(":");

                    if (_break_end.length > 0) {

                        JSONObject _break = new JSONObject();
                        _break.put("hour", _break_end[0]);
                        _break.put("min", _break_end[1]);

                        result.put("break_end", _break);
                    }
                }
            }
            else{

                // Closed days send only id, week_day, opened "0" and switch_times "1", with no
                // time objects.
                result.put("id", this.getIDForDay(week_day));
                result.put("week_day", week_day);
                result.put("opened","0");
                result.put("switch_times", "1");
            }
        }
        catch(JSONException e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Finds the server id of a day by scanning data.Schedule of the fetched response for an entry
     * whose week_day string equals day; returns "" when nothing was fetched, the user has no
     * schedule, or no entry matches.
     */
    private String getIDForDay(String day){

        // length() counts top-level keys, so an empty object is treated like no response.
        if(this.user_schedule == null || this.user_schedule.length() < 1){
            return "";
        }

        // user_has_schedule is still false when a fetch failed or reported no schedule, so every
        // day then gets "".
        if(!this.user_has_schedule){
            return "";
        }

        String result = "";

        try {

            if(this.user_schedule.has("data")){

                Object o = this.user_schedule.get("data");

                if(o instanceof JSONObject) {

                    JSONObject obj = (JSONObject)o;

                    // Ids come from the raw Schedule array, not from ParsedSchedule used to fill
                    // the form.
                    if(obj.has("Schedule")) {

                        o = obj.get("Schedule");

                        if (o instanceof JSONArray) {

                            JSONArray days = (JSONArray) o;

                            if(days.length() > 0){

                                for(int i = 0; i < days.length(); i++) {

                                    JSONObject dayObj = days.getJSONObject(i);

                                    String week_day = null;
                                    if (dayObj.has("week_day")) {

                                        o = dayObj.get("week_day");

                                        if (o instanceof String) {
                                            week_day = (String) o;
                                        }
                                    }

                                    if(week_day != null) {

                                        // The loop does not stop on a match, so if two entries
                                        // share a week_day the last one's id wins.
                                        if (week_day.equals(day)) {

                                            if (dayObj.has("id")) {

                                                o = dayObj.get("id");

                                                if (o instanceof String) {

                                                    // Only a String id is taken; a numeric id leaves the
                                                    // result as "".
                                                    result = (String) o;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(JSONException e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Fills one day row from loaded values: marks the day open, sets open and close text, enables
     * the break switch and, when a break exists, fills and checks it.
     */
    private void initDay(MibeniaSwitch open, TextView time_start, TextView time_end, String start, String end, MibeniaSwitch has_break, TextView break_start, TextView break_end, String start_break, String end_break, boolean _has_break){

        // Checking the day switch runs onCheckedChanged, which enables the break switch and shows
        // the add icon.
        open.setChecked(true);
        time_start.setText(start);
        time_end.setText(end);
        // Enabled here as well, which keeps the break switch usable even if the day switch was
        // already checked and no change event fired.
        has_break.setEnabled(true);

        // Break text is set before the switch is checked, so the section is filled by the time
        // onCheckedChanged shows it and hides the add icon.
        if(_has_break){

            break_start.setText(start_break);
            break_end.setText(end_break);
            has_break.setChecked(true);
        }
    }

    /**
     * Background task that posts the save payload and, back on the main thread, restores the form
     * and either closes the screen on success or shows an error toast.
     */
    private static class SetUserSchedule extends AsyncTask<String, String, String> {

        /**
         * A weak reference lets the activity be collected if it is destroyed mid-request; every
         * step checks it and stops when it is gone.
         */
        private WeakReference<MyAccountSchedule> activityReference;

        /**
         * The payload built by doneMethod, sent unchanged as the request body.
         */
        private JSONObject param;

        SetUserSchedule(MyAccountSchedule context, JSONObject schedule) {
            activityReference = new WeakReference<>(context);

            this.param = schedule;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        /**
         * Runs off the main thread and returns the raw response body, or null when the activity is
         * gone.
         */
        protected  String doInBackground(String... args) {

            MyAccountSchedule activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            JSONParserSchedule jParser = new JSONParserSchedule();

            // The API base link and key come from the "API" preferences.
            SharedPreferences pref = activity.getSharedPreferences(API_DATA,PREFERENCE_MODE_PRIVATE);

            // The key is passed as a query parameter next to the endpoint name.
            String url = pref.getString("link",null) + "saveUserSchedule.json?key=" + pref.getString("key",null);

            // JSONParserSchedule takes the JSONObject itself, unlike JSONParser in the fetch task,
            // which takes form parameters.
            String json = jParser.makeHttpRequest(url, "POST", this.param);

            return json;
        }


        /**
         * Restores the form first so it is usable again whatever the outcome, then treats the save
         * as done only when success is true and status is 200.
         */
        protected void onPostExecute(String json) {

            MyAccountSchedule activity = activityReference.get();
            if (activity == null) {
                return;
            }

            // Spinner and fade are undone before any early return, so a null or unreadable body
            // leaves a usable form with no message.
            activity.spinner.stopAnimation();
            activity.spinner.setVisibility(View.GONE);
            activity.showScrollView(0.2f,1f);

            // No response body gives no toast; the user just sees the form again.
            if(json == null){
                return;
            }

            // The tokener only checks that the body is a JSON object; the body is then parsed
            // again in full into response.
            JSONTokener token = new JSONTokener(json);
            Object jSon = null;

            try {

                jSon = token.nextValue();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            if(jSon == null){
                return;
            }

            if (jSon instanceof JSONObject) {

                try {

                    JSONObject response = new JSONObject(json);

                    boolean success = false;

                    if(response.has("success")) {

                        Object o = response.get("success");

                        if (o instanceof Boolean) {

                            success = (Boolean) o;
                        }
                    }

                    // A missing or non-integer status defaults to 404, so a body without a valid
                    // status is always treated as failure.
                    Integer status = 404;

                    if(response.has("status")) {

                        Object o = response.get("status");

                        if (o instanceof Integer) {

                            status = (Integer) o;
                        }
                    }

                    String error = null;

                    if(response.has("error")) {

                        Object o = response.get("error");

                        if (o instanceof String) {

                            error = (String) o;
                        }
                    }

                    // Both conditions are needed: success true with status 500, for example, goes
                    // to the error branch.
                    if(success && status == 200){

                        activity.saved();
                    }
                    else{

                        // The server's error text is shown when given; otherwise the fixed code
                        // "AP0002" is shown as the message.
                        if(error != null){

                            activity.showAlert(error);
                        }
                        else{

                            activity.showAlert("AP0002");
                        }
                    }

                }
                catch(JSONException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Background task that fetches the user's saved schedule, stores the response on the activity
     * and, if the response reports success, has parseUserSchedule fill the form.
     */
    private static class GetUserSchedule extends AsyncTask<String, String, String> {

        private WeakReference<MyAccountSchedule> activityReference;

        GetUserSchedule(MyAccountSchedule context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        /**
         * Runs off the main thread; the request carries the user id and switch_times "1" as form
         * parameters.
         */
        protected  String doInBackground(String... args) {

            MyAccountSchedule activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            JSONParser jParser = new JSONParser();

            SharedPreferences pref = activity.getSharedPreferences(API_DATA,PREFERENCE_MODE_PRIVATE);

            // Same base link and key as the save request, with the getUserSchedule endpoint.
            String url = pref.getString("link",null) + "getUserSchedule.json?key=" + pref.getString("key",null);

            SharedPreferences pref2 = activity.getSharedPreferences("mainDelegate",PREFERENCE_MODE_PRIVATE);
            String user_id = pref2.getString("user_id",null);

            // id may be null when no user id is stored; it is put into the map as is.
            HashMap<String, String> params = new HashMap<>();

            params.put("id",user_id);
            params.put("switch_times","1");

            String json = jParser.makeHttpRequest(url, "POST", params);

            return json;
        }


        /**
         * Hides the spinner, keeps a body that parses as a JSON object in user_schedule, then
         * fills the form or shows an error based on success and status.
         */
        protected void onPostExecute(String json) {

            MyAccountSchedule activity = activityReference.get();
            if (activity == null) {
                return;
            }

            // The spinner is hidden before any check, so it never stays on after the request ends.
            activity.spinner.stopAnimation();
            activity.spinner.setVisibility(View.GONE);

            if(json != null){

                JSONTokener token = new JSONTokener(json);
                Object jSon = null;

                try {

                    jSon = token.nextValue();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                if(jSon != null) {
                    if (jSon instanceof JSONObject) {

                        try {

                            // The response is kept even when it reports failure, but then
                            // user_has_schedule stays false, so getIDForDay still returns "" for
                            // every day.
                            activity.user_schedule = new JSONObject(json);
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Without a parsed object there is nothing to check or show, and the form is left as
            // it is.
            if(activity.user_schedule == null){
                return;
            }

            try {

                boolean success = false;

                if(activity.user_schedule.has("success")) {

                    Object o = activity.user_schedule.get("success");

                    if (o instanceof Boolean) {

                        success = (Boolean) o;
                    }
                }

                // A missing or non-integer status defaults to 404, so only an explicit 200 with
                // success true loads the schedule.
                Integer status = 404;

                if(activity.user_schedule.has("status")) {

                    Object o = activity.user_schedule.get("status");

                    if (o instanceof Integer) {

                        status = (Integer) o;
                    }
                }

                String error = null;

                if(activity.user_schedule.has("error")) {

                    Object o = activity.user_schedule.get("error");

                    if (o instanceof String) {

                        error = (String) o;
                    }
                }

                // Only on success is the form filled and faded in by parseUserSchedule.
                if(success && status == 200){

                    activity.parseUserSchedule();
                }
                else{
                    // Same rule as in the save task: the server's error text when present,
                    // otherwise the fixed code "AP0002".
                    if(error != null){

                        activity.showAlert(error);
                    }
                    else{

                        activity.showAlert("AP0002");
                    }
                }

            }
            catch(JSONException e){
                e.printStackTrace();
            }


        }
    }

    /**
     * Shows result as a long toast centred at the bottom of the screen.
     */
    private void showAlert(String result) {

        Toast toast = Toast.makeText(this, result, Toast.LENGTH_LONG);
        // The y offset of 20 raises the toast slightly above the bottom edge.
        toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 20);
        toast.show();
    }

    /**
     * Builds primary_color from three integers in the "colors" preferences; missing keys read as
     * 0, so no stored colour gives opaque black.
     */
    private void createPrimaryColor(){

        SharedPreferences fwl_colors = getSharedPreferences(FWL_COLORS, MODE_PRIVATE);
        int r,g,b;
        // Each component is used as stored, so values are expected in the range 0 to 255.
        r = fwl_colors.getInt("primary_r",0);
        g = fwl_colors.getInt("primary_g",0);
        b = fwl_colors.getInt("primary_b",0);

        // Alpha is fixed at 255, so r=0, g=120, b=215 gives 0xFF0078D7.
        this.primary_color = Color.argb(255,r,g,b);
    }

    /**
     * Same as createPrimaryColor, for secondary_r, secondary_g and secondary_b; the result tints
     * the picker accent.
     */
    private void createSecondaryColor(){

        SharedPreferences fwl_colors = getSharedPreferences(FWL_COLORS, MODE_PRIVATE);
        int r,g,b;
        r = fwl_colors.getInt("secondary_r",0);
        g = fwl_colors.getInt("secondary_g",0);
        b = fwl_colors.getInt("secondary_b",0);

        this.secondary_color = Color.argb(255,r,g,b);
    }

    /**
     * Returns the translated offline text, or a fixed English sentence when Localize.translate
     * returns null.
     */
    private String getOfflineMessage(){

        String r = Localize.translate(this,"alert","alert_content",null);

        if(r == null){

            // Used when no translation exists, so the message is English regardless of device
            // language.
            r = "Check your internet connection";
        }

        return r;
    }
}
