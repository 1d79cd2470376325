/*
 * Shows a full-screen countdown to a holiday's start over a muted, looping background video, and
 * lets the user share the holiday through the system share sheet. onCreate reads the start date,
 * resort name and holiday id from the launching intent and lays out the labels. onResume starts a
 * one-second Timer that refreshes the day, hour and minute counters and creates or rewinds the
 * ExoPlayer, and onPause stops both. Sharing first posts to a server in a background task, then
 * opens a chooser whose result comes back in onActivityResult. Every exit path either returns
 * RESULT_CANCELED or, when the screen was opened from check-in, jumps to MyHolidays.
 */
package me.mibenia.destinationservices.FWLAlert;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import com.google.android.material.snackbar.Snackbar;

import de.mateware.snacky.Snacky;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.MenuViews.MyHolidays;
import me.mibenia.destinationservices.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MibeniaCustomCounter extends AppCompatActivity {

    /**
     * Name of the preferences file that ShareAndGloat reads the API base link and key from.
     */
    private static final String API_DATA = "API";
    /**
     * Zero is the value of Context.MODE_PRIVATE, so preferences opened with it are private to the
     * app.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;

    private TextView daysCount;
    private TextView hoursCount;
    private TextView minutesCount;
    /**
     * Non-null only while the countdown ticks; startTimer uses it to avoid a second Timer, and
     * stopTimer resets it to null.
     */
    private Timer timer;
    /**
     * Created in the first onResume, reused on later resumes, and released and set to null by
     * destroyPlayer.
     */
    private SimpleExoPlayer player;
    /**
     * Target start time in "yyyy-MM-dd HH:mm:ss" form, taken from the "from_date" extra; without
     * it onCreate finishes the activity.
     */
    private String fromDateString = null;
    /**
     * When true, closing, skipping, going back or a successful share all lead to MyHolidays
     * instead of returning a cancelled result.
     */
    private boolean fromCheckIn = false;
    /**
     * Sent as "holiday_id" in the share request made by ShareAndGloat.
     */
    private String shareHolidayID;
    private Button facebookButton;
    /**
     * Shown in place of facebookButton while a share request runs; both are swapped back on every
     * outcome.
     */
    private CircularProgressView progress_view;

    /**
     * Validates the extras, styles every label, and wires the close, skip and share buttons; the
     * timer and video are started later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mibenia_custom_counter);

        Window window = this.getWindow();
        if (window != null) {
            // FLAG_LAYOUT_NO_LIMITS lets the layout extend under the status and navigation bars,
            // which is why the logo and close button below get the bar heights added to their
            // margins.
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        ViewGroup.MarginLayoutParams logoParams = (ViewGroup.MarginLayoutParams) ((ImageView) findViewById(R.id.logo)).getLayoutParams();
        // Lifts the logo above the navigation bar, plus 10 dp of spacing.
        logoParams.bottomMargin = MibeniaUtils.getNavigationBarHeight(this) + ((int) MibeniaUtils.DP_PX(10.0f, this));

        Intent intent = getIntent();
        String resortName = null;

        if (intent.hasExtra("from_date")) {
            // Get extra
            Bundle extras = getIntent().getExtras();

            if (extras != null) {

                // Each extra is copied only when present, so a missing key leaves its field or
                // local variable null for the check below.
                if (extras.getString("from_date") != null) {
                    fromDateString = extras.getString("from_date", null);
                }
                if (extras.getString("resort_name") != null) {
                    resortName = extras.getString("resort_name", null);
                }
                if (extras.getString("holiday_id") != null) {
                    shareHolidayID = extras.getString("holiday_id", null);
                }

                if (intent.hasExtra("from_check_in")) {
                    fromCheckIn = extras.getBoolean("from_check_in", false);
                }
            } else {
                finish();
                overridePendingTransition(R.anim.stay, R.anim.counter_slide_out_up);
            }

        } else {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.counter_slide_out_up);
        }

        // finish() does not stop onCreate from running, so this check returns before any view is
        // bound; it covers a missing bundle, missing extras and extras without "from_date".
        if (fromDateString == null || resortName == null || shareHolidayID == null) {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.counter_slide_out_up);
            return;
        }

        progress_view = findViewById(R.id.progress_view);

        Typeface blackTypeface = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");
        Typeface regTypeface = Typeface.createFromAsset(getAssets(), "fonts/segoeuii.ttf");
        Typeface countTypeface = Typeface.createFromAsset(getAssets(), "fonts/Fishfingers.ttf");

        TextView firstTitle = findViewById(R.id.firstTitle);
        firstTitle.setTypeface(regTypeface);
        firstTitle.setTextSize(25.0f);

        // Every label first tries a translation from Localize and falls back to a string resource
        // when that returns null.
        String yourHoliday = Localize.translate(this, "FWLAlert", "MibeniaNewCounter", "yourHolidayLabel");
        if (yourHoliday == null) yourHoliday = getString(R.string.counter_first_title);
        firstTitle.setText(yourHoliday);

        TextView resortNameLabel = findViewById(R.id.resortName);
        resortNameLabel.setTypeface(regTypeface);
        resortNameLabel.setTextSize(60.0f);
        resortNameLabel.setText(resortName);

        TextView secondTitle = findViewById(R.id.secondTitle);
        secondTitle.setTypeface(regTypeface);
        secondTitle.setTextSize(25.0f);

        String startsInLabel = Localize.translate(this, "FWLAlert", "MibeniaNewCounter", "startsInLabel");
        if (startsInLabel == null) startsInLabel = getString(R.string.counter_second_title);
        secondTitle.setText(startsInLabel);

        daysCount = findViewById(R.id.daysCount);
        daysCount.setTypeface(countTypeface);
        daysCount.setTextSize(80.0f);

        TextView daysLabel = findViewById(R.id.daysLabel);
        daysLabel.setTypeface(regTypeface);
        daysLabel.setTextSize(16.0f);

        String daysString = Localize.translate(this, "FWLAlert", "MibeniaNewCounter", "daysLabel");
        if (daysString == null) daysString = getString(R.string.days_string);
        daysLabel.setText(daysString);


        hoursCount = findViewById(R.id.hoursCount);
        hoursCount.setTypeface(countTypeface);
        hoursCount.setTextSize(80.0f);

        TextView hoursLabel = findViewById(R.id.hoursLabel);
        hoursLabel.setTypeface(regTypeface);
        hoursLabel.setTextSize(16.0f);

        String hoursString = Localize.translate(this, "FWLAlert", "MibeniaNewCounter", "hoursLabel");
        if (hoursString == null) hoursString = getString(R.string.hours_string);
        hoursLabel.setText(hoursString);


        minutesCount = findViewById(R.id.minutesCount);
        minutesCount.setTypeface(countTypeface);
        minutesCount.setTextSize(80.0f);

        TextView minutesLabel = findViewById(R.id.minutesLabel);
        minutesLabel.setTypeface(regTypeface);
        minutesLabel.setTextSize(16.0f);

        String minutesString = Localize.translate(this, "FWLAlert", "MibeniaNewCounter", "minutesLabel");
        if (minutesString == null) minutesString = getString(R.string.minutes_string);
        minutesLabel.setText(minutesString);


        ImageButton closeCounter = findViewById(R.id.closeCounter);
        ViewGroup.MarginLayoutParams closeCounterParams = (ViewGroup.MarginLayoutParams) closeCounter.getLayoutParams();
        // Pushes the close button below the status bar, plus 10 dp.
        closeCounterParams.topMargin = MibeniaUtils.getStatusBarHeight(this) + ((int) MibeniaUtils.DP_PX(10.0f, this));

        // Releases the player and stops the timer before leaving, so nothing keeps ticking or
        // decoding after the activity goes away.
        closeCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroyPlayer();
                stopTimer();

                // Opened from check-in, the user is taken to MyHolidays; otherwise the caller
                // receives RESULT_CANCELED and the screen slides out upward.
                if (fromCheckIn) {
                    redirectAccordingly();
                } else {
                    Intent returnIntent = new Intent();
                    setResult(Activity.RESULT_CANCELED, returnIntent);
                    finish();
                    overridePendingTransition(R.anim.stay, R.anim.counter_slide_out_up);
                }
            }
        });

        facebookButton = findViewById(R.id.facebookButton);
        facebookButton.setTypeface(blackTypeface);
        facebookButton.setTextSize(15.0f);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryShareAndGloat();
            }
        });

        String shareOnFB = Localize.translate(this, "FWLAlert", "MibeniaNewCounter", "shareButton");
        if (shareOnFB == null) shareOnFB = getString(R.string.share_on_facebook);
        facebookButton.setText(shareOnFB);

        Button skipButton = findViewById(R.id.skipButton);
        skipButton.setTypeface(blackTypeface);
        skipButton.setTextSize(15.0f);

        String skipString = Localize.translate(this, "FWLAlert", "MibeniaNewCounter", "skipButton");
        if (skipString == null) skipString = getString(R.string.counter_skip);
        skipButton.setText(skipString);

        // Behaves exactly like the close button.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroyPlayer();
                stopTimer();

                if (fromCheckIn) {
                    redirectAccordingly();
                } else {
                    Intent returnIntent = new Intent();
                    setResult(Activity.RESULT_CANCELED, returnIntent);
                    finish();
                    overridePendingTransition(R.anim.stay, R.anim.counter_slide_out_up);
                }
            }
        });
    }

    /**
     * Builds an ExoPlayer that plays the raw login_video resource muted and in an endless loop
     * inside the full-screen PlayerView.
     */
    private void createPlayer() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);

        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(videoTrackSelectionFactory));
        // Scaling with cropping, together with RESIZE_MODE_ZOOM below, fills the whole screen with
        // video and cuts off the edges instead of showing letterbox bars.
        player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

        PlayerView videoView = findViewById(R.id.videoView);
        videoView.setPlayer(player);
        // Keeps the screen awake while the video view is showing.
        videoView.setKeepScreenOn(true);
        videoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        // A transparent shutter avoids a dark frame over the layout before the first video frame
        // is drawn.
        videoView.setShutterBackgroundColor(Color.TRANSPARENT);


        DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.login_video));
        final RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(this);
        try {
            // The source is opened up front to check the raw resource, and closed again before the
            // player's loader reopens it.
            rawResourceDataSource.open(dataSpec);
            rawResourceDataSource.close();
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            // A failed probe is only printed; the player is still prepared with the same source.
            e.printStackTrace();
        }
        // The factory hands back the single RawResourceDataSource created above on every request
        // instead of building a new one.
        DataSource.Factory factory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return rawResourceDataSource;
            }
        };
        MediaSource videoSource = new ExtractorMediaSource.Factory(factory).createMediaSource(dataSpec.uri);
        //infinite loop
        MediaSource loopingSource = new LoopingMediaSource(videoSource);

        player.prepare(loopingSource);
        // Volume 0 mutes the background video.
        player.setVolume(0f);
        player.seekTo(0);
        player.setPlayWhenReady(true);
    }

    // updates the counter labels whose value has changed
    private void updateCounters(String forDate) {

        // Each getRemainingTime call reads the clock again and parses both dates, so a unit's
        // comparison and its setText can use times a moment apart; setText runs only when the
        // shown text differs.
        if (!daysCount.getText().toString().equals(getRemainingTime(1, forDate))) {
            daysCount.setText(getRemainingTime(1, forDate));
        }

        if (!hoursCount.getText().toString().equals(getRemainingTime(2, forDate))) {
            hoursCount.setText(getRemainingTime(2, forDate));
        }

        if (!minutesCount.getText().toString().equals(getRemainingTime(3, forDate))) {
            minutesCount.setText(getRemainingTime(3, forDate));
        }
    }

    /**
     * Paints the current remaining time and starts a one-second refresh; onResume calls it, and
     * onPause stops the timer again.
     */
    private void startTimer() {

        // fromDateString must match "yyyy-MM-dd HH:mm:ss". A negative part means the start time
        // has passed, so the counters freeze at 00 and no timer is started.
        if (getRemainingTime(3, fromDateString).contains("-") || getRemainingTime(1, fromDateString).contains("-")
                || getRemainingTime(2, fromDateString).contains("-") || getRemainingTime(4, fromDateString).contains("-")) {

            // Once any part is negative, all three counters show "00" and stay that way, because
            // no timer is running to update them.
            daysCount.setText("00");
            hoursCount.setText("00");
            minutesCount.setText("00");
            return;
        }

        // The first values are written here on the main thread, so the labels are filled before
        // the timer's first tick.
        daysCount.setText(getRemainingTime(1, fromDateString));
        hoursCount.setText(getRemainingTime(2, fromDateString));
        minutesCount.setText(getRemainingTime(3, fromDateString));

        // A timer that is already running is kept, so repeated calls never stack several Timers.
        if (timer != null) return;

        TimerTask myTimerTask = new TimerTask() {

            @Override
            public void run() {
                // TimerTask runs on the Timer's own background thread, and Android views may only
                // be changed on the main thread, so the update is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateCounters(fromDateString);
                    }
                });
            }
        };

        timer = new Timer();
        // The first run has no delay, and later runs follow every 1000 ms at a fixed rate.
        timer.scheduleAtFixedRate(myTimerTask, 0, 1000);
    }

    /**
     * cancel ends the Timer thread, purge drops the cancelled task, and nulling the field lets the
     * next startTimer create a new one.
     */
    void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Return remaining time as a String, with desired time factor
     * <p>
     * 1 -> days
     * 2 -> hours
     * 3 -> minutes
     * 4 -> seconds
     *
     * @param whichUnit 1 -> days
     *                  2 -> hours
     *                  3 -> minutes
     *                  4 -> seconds
     * @return One of the possible String time remaining
     */
    private String getRemainingTime(int whichUnit, String fromDate) {
        // The pattern must match fromDate exactly. Locale.US keeps the digits ASCII, and the
        // device's default time zone is used for both dates.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);


        String days = null, hours = null, minutes = null, seconds = null;
        try {
            // Formatting now and parsing it back drops the milliseconds, so the difference is
            // always a whole number of seconds.
            String date = format.format(Calendar.getInstance().getTime());

            Date d1 = format.parse(fromDate);
            Date d2 = format.parse(date);

            //in milliseconds
            long difference = d1.getTime() - d2.getTime();

            // Each unit is taken off in turn. For example, 93,784,000 ms gives 1 day, leaving
            // 7,384,000; that gives 2 hours, leaving 184,000; that gives 3 minutes, leaving 4,000,
            // which is 4 seconds. The results are "01", "02", "03" and "04".
            long daysL = TimeUnit.MILLISECONDS.toDays(difference);
            difference = difference - TimeUnit.DAYS.toMillis(daysL);

            long hoursL = TimeUnit.MILLISECONDS.toHours(difference);
            difference = difference - TimeUnit.HOURS.toMillis(hoursL);

            long minutesL = TimeUnit.MILLISECONDS.toMinutes(difference);
            difference = difference - TimeUnit.MINUTES.toMillis(minutesL);

            long secondsL = TimeUnit.MILLISECONDS.toSeconds(difference);

            // For a past date the truncation yields negative parts. For example, -90,000 ms gives
            // "00" days, "00" hours, "-1" minutes and "-30" seconds, and startTimer detects these
            // by looking for "-".
            days = String.format(Locale.US, "%02d", daysL);
            hours = String.format(Locale.US, "%02d", hoursL);
            minutes = String.format(Locale.US, "%02d", minutesL);
            seconds = String.format(Locale.US, "%02d", secondsL);

        } catch (ParseException e) {
            // If either date fails to parse, all four units stay null and null is returned for
            // every unit.
            e.printStackTrace();
        }

        switch (whichUnit) {

            case 1:
                return days;
            case 2:
                return hours;
            case 3:
                return minutes;
            case 4:
                return seconds;

            // Any other unit number returns the days value.
            default:
                return days;
        }
    }

    // method to fbook gloat
    public void tryShareAndGloat() {

        // start/show progress spinner //
        facebookButton.setVisibility(View.INVISIBLE);
        // The share button is hidden and the spinner shown for as long as the request runs.
        progress_view.startAnimation();
        progress_view.setVisibility(View.VISIBLE);

        if (MibeniaUtils.isNetworkAvailable(this)) {
            // Sends the share request on a background thread; ShareAndGloat restores the button
            // and spinner when it finishes.
            new ShareAndGloat(this).execute();

        } else {
            // stop/hide progress spinner //
            facebookButton.setVisibility(View.VISIBLE);
            progress_view.stopAnimation();
            progress_view.setVisibility(View.GONE);

            // The alert is skipped while the activity is finishing, since a dialog needs a live
            // window.
            if (!isFinishing()) {
                final MibeniaAlertView alertView = new MibeniaAlertView(this);
                alertView.showDialog(this, alertText("title"), alertText("content"), alertText("button"));
                alertView.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertView.dialog.dismiss();
                        // The alert button runs the whole share attempt again, including the
                        // network check.
                        tryShareAndGloat();
                    }
                });
            }
        }
    }

    /**
     * Opens the system chooser for plain-text sharing, with the title as the subject and the link
     * as the text.
     */
    private void shareContent(String share_link, String share_title) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, share_title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, share_link);

        // Request code 1 is the only code handled in onActivityResult.
        startActivityForResult(Intent.createChooser(sendIntent, "Share"), 1);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The countdown and the video pause whenever the screen is not in the foreground.
        stopTimer();

        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Also runs after onCreate, so the first resume creates the player, and later resumes
        // rewind and replay it.
        startTimer();

        if (player != null) {
            player.seekTo(0);
            player.setPlayWhenReady(true);
        } else {
            createPlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the decoder if neither button has done so already.
        destroyPlayer();
    }

    private void destroyPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the same destinations as the close and skip buttons.
        super.onBackPressed();

        if (fromCheckIn) {
            redirectAccordingly();
        } else {
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_CANCELED, returnIntent);
            finish();
            overridePendingTransition(R.anim.stay, R.anim.counter_slide_out_up);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                // The snackbar takes on the navigation bar's color; if there is no window, it
                // falls back to transparent.
                int color = Color.TRANSPARENT;
                Window window = getWindow();
                if (window != null) {
                    color = window.getNavigationBarColor();
                }


                // On RESULT_OK from the chooser, check-in flows go on to MyHolidays, and other
                // flows show a "shared" message; any other result shows a "cancelled" message.
                if (resultCode == Activity.RESULT_OK) {


                    if (fromCheckIn) {
                        redirectAccordingly();
                    } else {

                        Snacky.builder()
                                .setActivity(this)
                                .setBackgroundColor(color)
                                .setActionText(null)
                                .setText("Holiday shared" + "\n")
                                .setDuration(Snackbar.LENGTH_LONG)
                                .build()
                                .show();
                    }
                } else {

                    Snacky.builder()
                            .setActivity(this)
                            .setBackgroundColor(color)
                            .setActionText(null)
                            .setText("Holiday sharing got cancelled" + "\n")
                            .setDuration(Snackbar.LENGTH_LONG)
                            .build()
                            .show();
                }
                break;
        }
    }

    /**
     * Returns to MyHolidays with "from_check_in" set to true.
     */
    private void redirectAccordingly() {
        Intent intent = new Intent(MibeniaCustomCounter.this, MyHolidays.class);
        // Clear the activities above MyHolidays
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from_check_in", true);

        // The activity can still start MyHolidays after finish(), because it is only torn down
        // once this method returns.
        finish();
        overridePendingTransition(R.anim.stay, R.anim.counter_slide_out_up);

        // Starting MyHolidays Activity
        startActivity(intent);
    }

    // method that returns the alert string of a given key
    private String alertText(String forKey) {
        // Builds all three alert strings on every call, each from Localize with an English
        // fallback, and returns the one the key asks for.
        String alertTitle = "", alertContent = "", alertButton = "";
        alertTitle = Localize.translate(this, "alert", "alert_title", null);
        if (alertTitle == null) {
            alertTitle = "ERROR";
        }
        alertContent = Localize.translate(this, "alert", "alert_content", null);
        if (alertContent == null) {
            alertContent = "Check your internet connection";
        }
        alertButton = Localize.translate(this, "alert", "alert_button_ok", null);
        if (alertButton == null) {
            alertButton = "Ok";
        }

        if (forKey.equals("title")) {
            return alertTitle;

        } else if (forKey.equals("content")) {
            return alertContent;

        } else {
            // Any key other than "title" or "content" gets the button text.
            return alertButton;
        }
    }

    /**
     * Posts the share request off the main thread, then either opens the share sheet with the
     * returned link or offers a retry.
     */
    private static class ShareAndGloat extends AsyncTask<String, String, String> {
        /**
         * A weak reference lets the activity be collected while the request is running, and both
         * callbacks bail out once it is gone.
         */
        private WeakReference<MibeniaCustomCounter> activityReference;

        // only retain a weak reference to the activity
        ShareAndGloat(MibeniaCustomCounter context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        /**
         * Reads the API link and key from the "API" preferences and the user id from
         * "mainDelegate", then returns the raw response body of a POST.
         */
        protected String doInBackground(String... args) {

            MibeniaCustomCounter activity = activityReference.get();
            if (activity == null) return null;

            // Making a request to url and getting response
            JSONParser jsonParser = new JSONParser();

            SharedPreferences prefs = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);

            // The endpoint URL is the stored base link with "shareHoliday/?key=" and the stored
            // key appended.
            String link = prefs.getString("link", null) + "shareHoliday/?key=" + prefs.getString("key", null);

            // get user id from saved preferences
            SharedPreferences preferences = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = preferences.getString("user_id", null);

            HashMap<String, String> hash = new HashMap<>();
            hash.put("user_id", user_id);
            // The holiday id is read from the activity here, on the background thread.
            hash.put("holiday_id", activity.shareHolidayID);

            return jsonParser.makeHttpRequest(link, "POST", hash);
        }

        @Override
        protected void onPostExecute(final String json) {

            // Restores the share button and spinner before looking at the result, so the UI is
            // reset on every outcome.
            MibeniaCustomCounter activity = activityReference.get();
            if (activity == null) return;

            activity.facebookButton.setVisibility(View.VISIBLE);
            activity.progress_view.stopAnimation();
            activity.progress_view.setVisibility(View.GONE);

            // [api returns a json object]
            if (json != null && json.length() > 0) {
                JSONObject object = null;
                try {
                    // A nextValue check means only a top-level JSON object is parsed; arrays and
                    // plain values leave object null.
                    if (new JSONTokener(json).nextValue() instanceof JSONObject) {
                        object = new JSONObject(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String share_link = null, share_title = null;
                if (object != null) {
                    try {
                        // getString throws when either key is missing, so both fields must be
                        // present for the share sheet to open.
                        share_link = object.getString("share_link");
                        share_title = object.getString("share_title");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A parsed object without both fields ends silently, with no alert and no
                    // share sheet.
                    if (share_link != null && share_title != null) {

                        activity.shareContent(share_link, share_title);
                    }
                }
            } else {

                // something went wrong, display alert & retry
                if (!activity.isFinishing()) {

                    // A null or empty response shows the same connection alert as the offline
                    // path, and its button retries the share.
                    final MibeniaAlertView alertView = new MibeniaAlertView(activity);
                    alertView.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                    alertView.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertView.dialog.dismiss();
                            activity.tryShareAndGloat();
                        }
                    });
                }
            }
        }
    }
}
