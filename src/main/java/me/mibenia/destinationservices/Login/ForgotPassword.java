/*
 * Runs a two-step password reset over a muted, looping background video. The first panel posts the
 * typed email to the forgotPassword endpoint; when the reply has saved true, swapViews fades to
 * the second panel. The second panel posts the email, code and new password to changePasswordCode,
 * and on success finishes with RESULT_OK. The pre_email, pre_code and pre_pass fields carry values
 * between steps: they are filled on the UI thread in onPreExecute (or from launch extras) and read
 * on the worker thread in doInBackground. onResume creates the player, onPause pauses it and
 * onDestroy releases it; text is localized on each onStart and again after a language change.
 */
package me.mibenia.destinationservices.Login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.MainDelegate.HOOHSingleton;
import me.mibenia.destinationservices.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ForgotPassword extends AppCompatActivity {
    /**
     * Container for step one (email field and send button). swapViews hides it by setting alpha to
     * 0; its visibility stays VISIBLE.
     */
    private RelativeLayout emailView;
    /**
     * Container for step two (code and new password). It is made visible either by swapViews or
     * directly in onCreate when the launch intent already carries a code.
     */
    private RelativeLayout codeView;

    private EditText emailField;
    private CircularProgressView progressView;

    private Button sendCodeButton;
    private EditText validationCodeField;
    private EditText newPasswordField;
    private CircularProgressView progressViewCode;
    private Button changePasswordButton;

    /**
     * Email sent with the change-password request. It is set either from the "email" launch extra
     * or by SendEmail.onPreExecute, so it must hold a value before ChangePassword runs.
     */
    private String pre_email;
    private String pre_code;
    private String pre_pass;

    /**
     * Kept as a field because initTextUI reuses it for the motto on every onStart; the bold face
     * is only needed in onCreate and stays local.
     */
    private Typeface SLEEKL;

    /**
     * Stays null until the first onResume calls createPlayer. onDestroy sets it back to null, and
     * the null checks in onPause and onResume depend on that.
     */
    private SimpleExoPlayer player;

    /**
     * Opaque tint for both action buttons. It must be computed before the buttons are tinted,
     * which is why createPrimaryColor runs right after setContentView.
     */
    private int primary_color;

    /**
     * Request code passed to startActivityForResult for the Language screen and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_LANG = 5264;
    private HOOHSingleton singleton;

    /**
     * SharedPreferences file names: colors holds the primary RGB, API holds the "link" and "key"
     * used to build request URLs, and lang stores the chosen language.
     */
    private static final String FWL_COLORS = "colors";
    private static final String API_DATA = "API";
    private static final String LANG = "lang";

    /**
     * Same value as Context.MODE_PRIVATE, used for every getSharedPreferences call here.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        createPrimaryColor();

        Window window = this.getWindow();
        // FLAG_LAYOUT_NO_LIMITS lets the window's content extend past the screen bounds, including
        // under the system bars, so the video background can fill the whole display.
        if (window != null)
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        emailView = findViewById(R.id.emailView);
        codeView = findViewById(R.id.codeView);

        SLEEKL = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
        Typeface SLEEKB = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");

        progressView = findViewById(R.id.progress_view);
        emailField = findViewById(R.id.emailField);
        emailField.setTypeface(SLEEKL);
        emailField.setTextSize(15);

        sendCodeButton = findViewById(R.id.sendCodeButton);
        sendCodeButton.setTypeface(SLEEKB);
        sendCodeButton.setTextSize(15);
        // The background is wrapped and mutated before tinting so that only this button's drawable
        // takes primary_color. Without mutate, the tint could spread to other views sharing the
        // same drawable state.
        Drawable background = sendCodeButton.getBackground();
        if (background != null) {
            Drawable wrapDrawable = DrawableCompat.wrap(background).mutate();
            DrawableCompat.setTint(wrapDrawable, primary_color);
            sendCodeButton.setBackground(wrapDrawable);
        }
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trySendEmail();
            }
        });

        Button cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setTypeface(SLEEKB);
        cancelButton.setTextSize(12);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling returns RESULT_CANCELED with an empty intent.
                // overridePendingTransition is called after finish so the exit plays the slide-out
                // animation.
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_out);
            }
        });

        progressViewCode = findViewById(R.id.progress_view_code);
        validationCodeField = findViewById(R.id.validationCodeField);
        validationCodeField.setTypeface(SLEEKL);
        validationCodeField.setTextSize(15);
        newPasswordField = findViewById(R.id.newPasswordField);
        newPasswordField.setTypeface(SLEEKL);
        newPasswordField.setTextSize(15);

        changePasswordButton = findViewById(R.id.changePasswordButton);
        changePasswordButton.setTypeface(SLEEKB);
        changePasswordButton.setTextSize(15);
        Drawable background2 = changePasswordButton.getBackground();
        if (background2 != null) {
            Drawable wrapDrawable = DrawableCompat.wrap(background2).mutate();
            DrawableCompat.setTint(wrapDrawable, primary_color);
            changePasswordButton.setBackground(wrapDrawable);
        }
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tryChangePassword();
            }
        });

        Button cancelButton2 = findViewById(R.id.cancelButtonCode);
        cancelButton2.setTypeface(SLEEKB);
        cancelButton2.setTextSize(12);
        cancelButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_out);
            }
        });

        Intent intent = getIntent();
        // Deep-entry path: both extras must be present. The panel switches only when "code" is
        // non-null; for example, extras email="a" and code="123" prefill the code field and open
        // step two. pre_email then comes from the extra, because SendEmail never runs.
        if (intent.hasExtra("email") && intent.hasExtra("code")) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                pre_email = extras.getString("email", null);
                pre_code = extras.getString("code", null);
                if (pre_code != null) {
                    validationCodeField.setText(pre_code);
                    emailView.setVisibility( View.GONE);
                    codeView.setVisibility( View.VISIBLE);
                }
            }
        }

        // The singleton supplies the current language and the language table. It is assigned here,
        // before onStart, where initTextUI calls setLanguages and reads it.
        singleton = (HOOHSingleton) getApplicationContext();
        RelativeLayout languageView = findViewById(R.id.languageView);
        languageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ForgotPassword.this, Language.class);
                startActivityForResult(intent, REQUEST_LANG);
                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Running this on every onStart refreshes all labels and the flag whenever the activity
        // becomes visible again.
        initTextUI();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_LANG) {
            // Only a RESULT_OK from Language stores singleton.getLang() in the lang preferences.
            // commit writes synchronously and returns whether it succeeded, and the UI is
            // re-localized only when it returns true.
            if (resultCode == RESULT_OK) {
                SharedPreferences.Editor editor = getSharedPreferences(LANG, PREFERENCE_MODE_PRIVATE).edit();
                editor.putString(LANG, singleton.getLang());
                if(editor.commit()) initTextUI();
            }
        }
    }

    /**
     * Called from onResume whenever no player exists. It builds an adaptive track selector, binds
     * the player to the videoView, and plays the raw login_video muted and looping from the start.
     */
    private void createPlayer() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);

        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        // Create a player instance.
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        // Scaling with cropping, together with RESIZE_MODE_ZOOM below, fills the view while
        // keeping the aspect ratio, so edges are cut instead of letterboxed. The transparent
        // shutter lets the layout show through before the first frame.
        player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

        PlayerView playerView = findViewById(R.id.videoView);
        playerView.setPlayer(player);
        playerView.setKeepScreenOn(true);
        playerView.setResizeMode( AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        playerView.setShutterBackgroundColor(Color.TRANSPARENT);

        // The data source is opened here, before any media source exists, so that getUri() can
        // supply the resource URI, and is closed again before the player's loader reopens it. The
        // factory then hands back this same instance on every call instead of creating a new one.
        DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.login_video));
        final RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(this);
        Uri videoUri = null;
        try {
            rawResourceDataSource.open(dataSpec);
            videoUri = rawResourceDataSource.getUri();
            rawResourceDataSource.close();
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            // If opening the resource throws, the trace is printed and videoUri stays null, which
            // is then passed to createMediaSource.
            e.printStackTrace();
        }
        DataSource.Factory factory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return rawResourceDataSource;
            }
        };

        // This is the MediaSource representing the media to be played.
        ExtractorMediaSource videoSource = new ExtractorMediaSource
                .Factory(factory)
                .createMediaSource(videoUri);

        // The player will be able to loop the media items indefinitely.
        LoopingMediaSource loopingSource = new LoopingMediaSource(videoSource);
        // Prepare the player with the source.
        player.prepare(loopingSource);
        // Volume 0 mutes the background video. seekTo(0) plus setPlayWhenReady(true) starts
        // playback from the beginning as soon as the player is ready.
        player.setVolume(0);
        player.seekTo(0);
        player.setPlayWhenReady(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            // The player is only paused here, not released, so onResume can reuse it.
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            // Returning to the screen restarts the video from its first frame instead of resuming
            // where it was paused.
            player.seekTo(0);
            player.setPlayWhenReady(true);
        } else {
            createPlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // release frees the player's codecs and threads. Setting the field to null keeps later
            // lifecycle calls from touching the released instance.
            player.release();
            player = null;
        }
    }

    /**
     * Fades emailView from 1 to 0 over 500 ms. When that ends, codeView is shown and faded from 0
     * to 1 over another 500 ms, so the swap takes about one second. An AlphaAnimation does not
     * keep its end value by itself, so the listeners pin the final alpha on each view.
     */
    private void swapViews() {
        AlphaAnimation anim1 = new AlphaAnimation(1f, 0f);
        anim1.setDuration(500L);
        final AlphaAnimation anim2 = new AlphaAnimation(0f,1f);
        anim2.setDuration(500L);

        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without this line emailView would snap back to full opacity once its fade-out
                // ended, showing both panels.
                emailView.setAlpha(0f);
                codeView.setAlpha(1f);
                codeView.setVisibility(View.VISIBLE);
                codeView.startAnimation(anim2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        anim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                codeView.setAlpha(1f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        emailView.startAnimation(anim1);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, this does what the cancel buttons do: cancelled result,
        // finish, and the same slide-out transition.
        super.onBackPressed();
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
        overridePendingTransition(R.anim.nothing, R.anim.slide_out);
    }

    public void trySendEmail() {
        // Index 2 of getCompoundDrawables is the right-hand drawable. When the button has one, it
        // is made invisible and the spinner is shown in its place; without one, no spinner appears
        // at all.
        if (sendCodeButton.getCompoundDrawables()[2] != null) {
            sendCodeButton.getCompoundDrawables()[2].setAlpha(0);
            progressView.startAnimation();
            progressView.setVisibility( View.VISIBLE);
        }
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new SendEmail(this).execute();
        } else {
            // With no network, the icon and spinner are restored and nothing else happens; no
            // message is shown.
            if (sendCodeButton.getCompoundDrawables()[2] != null) {
                sendCodeButton.getCompoundDrawables()[2].setAlpha(255);
                progressView.stopAnimation();
                progressView.setVisibility( View.GONE);
            }
        }
    }

    /**
     * Runs the email step off the UI thread. It holds the activity through a WeakReference so a
     * pending request does not keep a finished activity alive, and each stage returns early if the
     * activity has been collected.
     */
    private static class SendEmail extends AsyncTask<String, String, String> {
        private WeakReference<ForgotPassword> activityReference;

        SendEmail(ForgotPassword context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ForgotPassword activity = activityReference.get();
            if (activity == null)
                return;

            // The field is read here, on the UI thread, because views must not be touched from
            // doInBackground. The copy in pre_email is also reused later by ChangePassword.
            activity.pre_email = activity.emailField.getText().toString();
        }

        @Override
        protected String doInBackground(String... args) {
            ForgotPassword activity = activityReference.get();
            if (activity == null)
                return null;

            JSONParser jsonParser = new JSONParser();

            SharedPreferences preferences = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String baseURL = preferences.getString("link", null);
            final String KEY = preferences.getString("key", null);

            // Built from the stored base link and key. For example, link "L/" and key "K" give
            // "L/forgotPassword/?key=K".
            String fullURL = baseURL + "forgotPassword/?key=" + KEY;

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_email", activity.pre_email);

            // Whatever JSONParser returns is handed to onPostExecute, which treats null or empty
            // as a failure.
            return jsonParser.makeHttpRequest(fullURL, "POST", params);
        }

        @Override
        protected void onPostExecute(String response) {
            ForgotPassword activity = activityReference.get();
            if (activity == null)
                return;

            // The button icon and spinner are restored before the response is examined, so the
            // loading state ends on every outcome.
            if (activity.sendCodeButton.getCompoundDrawables()[2] != null) {
                activity.sendCodeButton.getCompoundDrawables()[2].setAlpha(255);
                activity.progressView.stopAnimation();
                activity.progressView.setVisibility( View.GONE);
            }

            // Only a top-level JSON object is used: an array, a primitive or malformed text leaves
            // mainObject null, and nothing is shown. A reply like {"saved":false,"message":"X"}
            // toasts X. A reply with saved true moves to step two.
            if (response != null && response.length() > 0) {
                JSONObject mainObject = null;

                try {
                    Object json = new JSONTokener(response).nextValue();
                    if (json instanceof JSONObject) { // its an object
                        mainObject = new JSONObject(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (mainObject != null && mainObject.has("saved")) {
                        boolean saved = mainObject.getBoolean("saved");
                        // message is read before saved is checked, so a reply that lacks "message"
                        // (or has a non-boolean saved) lands in the catch below. That path shows
                        // the retry toast and does not swap views, even when saved is true.
                        String message = mainObject.getString("message");

                        if (saved) {
                            activity.swapViews();
                        } else {
                            Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    Toast toast = Toast.makeText(activity, activity._retry_button(), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                // A null or empty response shows the localized retry label as a toast.
                Toast toast = Toast.makeText(activity, activity._retry_button(), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    /**
     * Same loading and network-check pattern as trySendEmail, applied to the change-password
     * button and its own spinner.
     */
    public void tryChangePassword() {
        if (changePasswordButton.getCompoundDrawables()[2] != null) {
            changePasswordButton.getCompoundDrawables()[2].setAlpha(0);
            progressViewCode.startAnimation();
            progressViewCode.setVisibility( View.VISIBLE);
        }
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new ChangePassword(this).execute();
        } else {
            if (changePasswordButton.getCompoundDrawables()[2] != null) {
                changePasswordButton.getCompoundDrawables()[2].setAlpha(255);
                progressViewCode.stopAnimation();
                progressViewCode.setVisibility( View.GONE);
            }
        }
    }

    /**
     * Runs the second step with the same WeakReference guard as SendEmail. It uses pre_email
     * together with the code and password captured in onPreExecute.
     */
    private static class ChangePassword extends AsyncTask<String, String, String> {
        private WeakReference<ForgotPassword> activityReference;

        ChangePassword(ForgotPassword context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ForgotPassword activity = activityReference.get();
            if (activity == null)
                return;

            // Both fields are read on the UI thread and stored for doInBackground, which runs on a
            // worker thread.
            activity.pre_code = activity.validationCodeField.getText().toString();
            activity.pre_pass = activity.newPasswordField.getText().toString();
        }

        @Override
        protected String doInBackground(String... args) {
            ForgotPassword activity = activityReference.get();
            if (activity == null)
                return null;

            JSONParser jsonParser = new JSONParser();

            SharedPreferences preferences = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String baseURL = preferences.getString("link", null);
            final String KEY = preferences.getString("key", null);

            String fullURL = baseURL + "changePasswordCode/?key=" + KEY;

            HashMap<String, String> params = new HashMap<String, String>();
            // pre_email comes from the email step or from the launch extra; the code is sent
            // exactly as typed or prefilled.
            params.put("user_email", activity.pre_email);
            params.put("password", activity.pre_pass);
            params.put("code", activity.pre_code);

            return jsonParser.makeHttpRequest(fullURL, "POST", params);
        }

        @Override
        protected void onPostExecute(String response) {
            ForgotPassword activity = activityReference.get();
            if (activity == null)
                return;

            if (activity.changePasswordButton.getCompoundDrawables()[2] != null) {
                activity.changePasswordButton.getCompoundDrawables()[2].setAlpha(255);
                activity.progressViewCode.stopAnimation();
                activity.progressViewCode.setVisibility( View.GONE);
            }

            if (response != null && response.length() > 0) {
                JSONObject mainObject = null;

                try {
                    Object json = new JSONTokener(response).nextValue();

                    if (json instanceof JSONObject) { // its an object
                        mainObject = new JSONObject(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (mainObject != null && mainObject.has("saved")) {
                        boolean saved = mainObject.getBoolean("saved");
                        String message = mainObject.getString("message");

                        // On success the caller receives the email and the new password in the
                        // result intent along with RESULT_OK, and the activity closes with the
                        // slide-out transition.
                        if (saved) {
                            Intent intent = new Intent();
                            intent.putExtra("email", activity.pre_email);
                            intent.putExtra("password", activity.pre_pass);
                            activity.setResult(RESULT_OK, intent);
                            activity.finish();
                            activity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                        } else {
                            Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    Toast toast = Toast.makeText(activity, activity._retry_button(), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(activity, activity._retry_button(), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    /**
     * Missing keys default to 0, so with no stored colors the tint is opaque black. For example,
     * r=255, g=128, b=0 gives 0xFFFF8000.
     */
    private void createPrimaryColor() {
        SharedPreferences sharedPreferences = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        int r = sharedPreferences.getInt("primary_r", 0);
        int g = sharedPreferences.getInt("primary_g", 0);
        int b = sharedPreferences.getInt("primary_b", 0);
        primary_color = Color.argb(255, r, g, b);
    }

    /**
     * Looks up the entry whose key equals the current language. When it is an object with a string
     * flag_img, Picasso loads that image into the flag view asynchronously. If no key matches, or
     * a JSONException occurs (it is swallowed), the flag is left as it was.
     */
    private void setLanguages() {
        if (singleton == null) {
            return;
        }
        JSONObject languages = singleton.getLanguages();
        if (languages == null) {
            return;
        }
        Iterator<?> keys = languages.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            // pick the currently selected language
            if (key.equals(singleton.getLang())) {
                try {
                    Object obj = languages.get(key);
                    if (obj instanceof JSONObject) {
                        JSONObject language = (JSONObject) obj;
                        String img = null;
                        if (language.has("flag_img")) {
                            obj = language.get("flag_img");
                            if (obj instanceof String) {
                                img = (String) obj;
                            }
                        }

                        // Set the flag
                        if (img != null) {
                            CircleImageView flagView = (CircleImageView) findViewById(R.id.flag);
                            Picasso.get()
                                    .load(img)
                                    .into(flagView);
                        }
                    }
                }
                catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Every label is localized with a fallback. The motto falls back to fixed English lines; hints
     * and button texts fall back to whatever the view currently shows. So a translation missing
     * after a language switch keeps the previous text instead of blanking it.
     */
    private void initTextUI() {
        TextView motto = findViewById(R.id.motto);
        motto.setTypeface(SLEEKL);
        // These hold pixel sizes for AbsoluteSizeSpan. The first size is used for line
        // one and the second for lines two to four.
        int span1 = getResources().getDimensionPixelSize(R.dimen.motto_span_1);
        int span2 = getResources().getDimensionPixelSize(R.dimen.motto_span_2);

        String string1 = Localize.translate(this, "Login", "RegisterView", "motto_string_1");
        String string2 = Localize.translate(this, "Login", "RegisterView", "motto_string_2");
        String string3 = Localize.translate(this, "Login", "RegisterView", "motto_string_3");
        String string4 = Localize.translate(this, "Login", "RegisterView", "motto_string_4");

        if (string1 == null) string1 = "Connect with your Resort";
        // A newline is appended to the first three lines so the concatenated motto spans four
        // lines; the last line gets none, which avoids a trailing blank line.
        string1 = string1+"\n";
        if (string2 == null) string2 = "Chat with your Rep Live";
        string2 = string2+"\n";
        if (string3 == null) string3 = "Chat and meet Others";
        string3 = string3+"\n";
        if (string4 == null) string4 = "Find and Book things to do";

        Spannable story1 = new SpannableString(string1);
        story1.setSpan(new AbsoluteSizeSpan(span1), 0, string1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Bold applies to the first line only; lines two to four keep the regular SLEEKL face.
        story1.setSpan(new StyleSpan(Typeface.BOLD), 0, string1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable story2 = new SpannableString(string2);
        story2.setSpan(new AbsoluteSizeSpan(span2), 0, string2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        Spannable story3 = new SpannableString(string3);
        story3.setSpan(new AbsoluteSizeSpan(span2), 0, string3.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        Spannable story4 = new SpannableString(string4);
        story4.setSpan(new AbsoluteSizeSpan(span2), 0, string4.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // TextUtils.concat keeps the spans of each part, so the per-line sizes and the bold style
        // survive in the combined text.
        motto.setText(TextUtils.concat(story1,story2,story3,story4));

        String tmp_forgotEmailFieldText = Localize.translate(this, "Login", "ForgotPassword", "emailViewEmailField");
        if (tmp_forgotEmailFieldText == null) tmp_forgotEmailFieldText = emailField.getHint().toString();
        emailField.setHint(tmp_forgotEmailFieldText);

        String tmp_forgotSendButton = Localize.translate(this, "Login", "ForgotPassword", "emailViewSendButton");
        if (tmp_forgotSendButton == null) tmp_forgotSendButton = sendCodeButton.getText().toString();
        sendCodeButton.setText(tmp_forgotSendButton);

        Button cancelButton = findViewById(R.id.cancelButton);
        String tmp_forgotSendCancelButton = Localize.translate(this, "Login", "ForgotPassword", "emailViewCancelButton");
        if (tmp_forgotSendCancelButton == null) tmp_forgotSendCancelButton = cancelButton.getText().toString();
        cancelButton.setText(tmp_forgotSendCancelButton);

        String tmp_forgotCodeField = Localize.translate(this, "Login", "ForgotPassword", "codeViewCodeField");
        if (tmp_forgotCodeField == null) tmp_forgotCodeField = validationCodeField.getHint().toString();
        validationCodeField.setHint(tmp_forgotCodeField);

        String tmp_forgotPasswordField = Localize.translate(this, "Login", "ForgotPassword", "codeViewPasswordField");
        if (tmp_forgotPasswordField == null) tmp_forgotPasswordField = newPasswordField.getHint().toString();
        newPasswordField.setHint(tmp_forgotPasswordField);

        String tmp_forgotChangePassword = Localize.translate(this, "Login", "ForgotPassword", "codeViewChangeButton");
        if (tmp_forgotChangePassword == null) tmp_forgotChangePassword = changePasswordButton.getText().toString();
        changePasswordButton.setText(tmp_forgotChangePassword);

        Button cancelButton2 = findViewById(R.id.cancelButtonCode);
        String tmp_forgotChangeCancelPassword = Localize.translate(this, "Login", "ForgotPassword", "codeViewCancelButton");
        if (tmp_forgotChangeCancelPassword == null) tmp_forgotChangeCancelPassword = cancelButton2.getText().toString();
        cancelButton2.setText(tmp_forgotChangeCancelPassword);

        // Called last so the language flag is refreshed together with the texts.
        setLanguages();
    }

    /**
     * Localized retry label, or "Retry" when there is no translation. It is the toast text for
     * empty, unusable or failed server replies in both tasks.
     */
    private String _retry_button() {
        String tmp_retryButton = Localize.translate(this, "alert", "alert_button_retry", null);
        if (tmp_retryButton == null) tmp_retryButton = "Retry";
        return tmp_retryButton;
    }
}
