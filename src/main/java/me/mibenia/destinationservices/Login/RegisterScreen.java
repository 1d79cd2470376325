/*
 * Runs the sign-up screen. It collects email, first and last name, gender and password, requires
 * the terms to be accepted, and posts the form to the server's register endpoint. It also offers
 * Facebook and Google sign-in, which post a provider token to their own login endpoints. Each
 * network path is a chain of AsyncTasks held through weak references: one task sends the request
 * and checks the JSON "error" flag, then a second task copies the returned profile and operator
 * branding into SharedPreferences and opens either the holidays list or the home view, chosen by
 * "has_holiday". The "API" preferences supply the base link and key that every request URL is
 * built from, and a successful parse can rewrite that key with the returned operator id.
 */
package me.mibenia.destinationservices.Login;

import android.accounts.Account;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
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
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.shobhitpuri.custombuttons.GoogleSignInButton;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.SharedPrefManager;
import me.mibenia.destinationservices.Helpers.SwipeEvents;
import me.mibenia.destinationservices.MainDelegate.HOOHSingleton;
import me.mibenia.destinationservices.MenuViews.MyHolidays;
import me.mibenia.destinationservices.NormalUser.HomeView;
import me.mibenia.destinationservices.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RegisterScreen extends AppCompatActivity {

    /**
     * Request code for the language picker; onActivityResult matches it to save the chosen
     * language and localize the texts again.
     */
    private static final int REQUEST_LANG = 5264;
    /**
     * Request code for TermsActivity; its result code decides whether the terms checkmark is set
     * or cleared.
     */
    private static final int REQUEST_TERMS = 100;
    /**
     * Used both as the name of the preferences file for operator branding (logo, banner, id) and
     * as the JSON key of the operator object in every login response.
     */
    private static final String FWL_OPERATOR = "operator";
    /**
     * Used both as the name of the preferences file that stores the primary and secondary RGB
     * components and as the JSON key of the colors object inside the operator object.
     */
    private static final String FWL_COLORS = "colors";
    /**
     * Name of the preferences file and the key inside it where onActivityResult stores the current
     * language code.
     */
    private static final String LANG = "lang";
    /**
     * Light and bold fonts, loaded from assets in onCreate. onStart calls initTextUI, which runs
     * after onCreate, so the light font is always loaded before initTextUI sets it.
     * showActionSheet uses the bold font to mark the gender already chosen.
     */
    private Typeface SLEEKL;
    private Typeface SLEEKB;
    /**
     * Opaque color built by createPrimaryColor from the stored primary RGB and used to tint the
     * register button. Missing components read as 0, so with nothing stored this is
     * Color.argb(255, 0, 0, 0), black.
     */
    private int primary_color;
    /**
     * Preferences file holding "link" and "key". Every request URL is link + endpoint + "?key=" +
     * key, for example link + "register/?key=" + key.
     */
    private static final String API_DATA = "API";
    /**
     * Preferences file holding the logged-in user's profile flags and, after an email
     * registration, the email and password.
     */
    private static final String MAIN_DELEGATE = "mainDelegate";
    /**
     * Background video player. onResume creates it lazily, onPause pauses it, and onDestroy
     * releases it and sets it back to null so that the next onResume builds a fresh one.
     */
    private SimpleExoPlayer player;
    private EditText emailField, chooseGenderField, firstNameField, lastNameField, passwordField;
    private Button loginButton;
    /**
     * Spinner shown over the register button while a registration request runs; it is hidden again
     * by RegisterAction.onPostExecute or by the offline branch of tryRegister.
     */
    private CircularProgressView progressView;
    /**
     * The tag holds the Integer 0 (not accepted) or 1 (accepted). The register click casts it to
     * int, so onCreate sets it to 0 before any click can arrive, and only onActivityResult flips
     * it.
     */
    private ImageView terms_checkmark;
    /**
     * Snapshot of the form. RegisterAction copies email, password and names here on the main
     * thread so that the background thread never reads views. pre_gender is set only by the gender
     * sheet and stays null until the user picks one.
     */
    private String pre_email, pre_pass, pre_first_name, pre_last_name, pre_gender;
    /**
     * Static and recreated on every Facebook button press. onActivityResult forwards every request
     * code it does not recognise to this manager so that the Facebook SDK can finish its login.
     */
    public static CallbackManager callbackmanager;
    /**
     * The application object, cast from getApplicationContext. It supplies the current language,
     * the language list and the Google sign-in client, and it records that the user is logged in.
     */
    private HOOHSingleton singleton;
    /**
     * Request code for the Google sign-in intent; its result is turned into an account and then
     * into an OAuth token.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Passed wherever the Context.MODE_PRIVATE constant would be; 0 is the value of that constant.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;

    /**
     * Builds the whole screen. The order of steps matters: createPrimaryColor must run before the
     * register button is tinted, and the fonts must be loaded before the first field is styled.
     * After a delay, an automatic tap scrolls the form into view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On Lollipop and newer the layout is drawn under the status bar. The translucent-status
        // flag is cleared so that setStatusBarColor takes effect, and the bar is made fully
        // transparent over the background video.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            MibeniaUtils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.activity_register_screen);

        // Cast to the app's Application subclass; the click handlers below read the language from
        // it.
        singleton = (HOOHSingleton) getApplicationContext();
        // Fills primary_color from the stored colors. It must come before the tint step further
        // down, or the button would be tinted with the field's default of 0.
        createPrimaryColor();
        setupGoogleLogin();
        setupScrollView();

        progressView = findViewById(R.id.progress_view);

        SLEEKL = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
        SLEEKB = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");

        emailField = findViewById(R.id.emailField);
        emailField.setTypeface(SLEEKL);
        emailField.setTextSize(15);

        firstNameField = findViewById(R.id.firstNameField);
        firstNameField.setTypeface(SLEEKL);
        firstNameField.setTextSize(15);

        lastNameField = findViewById(R.id.lastNameField);
        lastNameField.setTypeface(SLEEKL);
        lastNameField.setTextSize(15);

        chooseGenderField = findViewById(R.id.chooseGenderField);
        chooseGenderField.setTypeface(SLEEKL);
        chooseGenderField.setTextSize(15);
        chooseGenderField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionSheet(v);
            }
        });

        passwordField = findViewById(R.id.passwordField);
        passwordField.setTypeface(SLEEKL);
        passwordField.setTextSize(15);

        loginButton = findViewById(R.id.loginButton);
        loginButton.setTypeface(SLEEKB);
        loginButton.setTextSize(15);

        // The background is wrapped and mutated before tinting so that the tint applies only to
        // this button's copy of the drawable, not to other views that share the same drawable
        // state. If the button has no background, it is left untinted.
        final Drawable drawable = loginButton.getBackground();
        if (drawable != null) {
            Drawable wrapDrawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(wrapDrawable, primary_color);
            loginButton.setBackground(wrapDrawable);
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration is blocked until the terms tag is 1. The toast text comes from a
                // string resource chosen by language: exactly "en" picks the English string, and
                // any other language code picks the Spanish one.
                if ((int)terms_checkmark.getTag() == 0) {
                    String text;
                    if (singleton.getLang().equals("en")) {
                        text = getString(R.string.terms_error_text_en);
                    } else {
                        text = getString(R.string.terms_error_text_es);
                    }
                    Toast toast = Toast.makeText(RegisterScreen.this, text, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0);
                    toast.show();
                } else if (loginButton.getCompoundDrawables()[2] != null) {
                    loginButton.getCompoundDrawables()[2].setAlpha(0);
                    progressView.startAnimation();
                    progressView.setVisibility(View.VISIBLE);
                    tryRegister();
                }
            }
        });

        // Returns to the previous screen by finishing this activity, with the same exit animation
        // that onBackPressed uses.
        Button loginToAccount = findViewById(R.id.loginToAccount);
        loginToAccount.setTypeface(SLEEKB);
        loginToAccount.setTextSize(12);
        loginToAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_out);
            }
        });

        TextView alreadyAMember = findViewById(R.id.alreadyAMember);
        alreadyAMember.setTypeface(SLEEKL);
        alreadyAMember.setTextSize(12);

        TextView text = findViewById(R.id.terms_text);
        text.setTypeface(SLEEKL);
        text.setTextSize(13);

        terms_checkmark = findViewById(R.id.terms_checkmark);
        // Starts as not accepted; only a RESULT_OK from TermsActivity sets the tag to 1.
        terms_checkmark.setTag(0);

        Button terms_button = findViewById(R.id.terms_button);
        terms_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterScreen.this, TermsActivity.class);
                // The terms screen answers through onActivityResult with REQUEST_TERMS, where the
                // checkmark image and tag are updated together.
                startActivityForResult(intent, REQUEST_TERMS);
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }
        });

        Button facebookButton = findViewById(R.id.facebookButton);
        facebookButton.setTypeface(SLEEKB);
        facebookButton.setTextSize(15);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press starts a fresh Facebook login; a successful result continues in
                // tryAutoLoginFB.
                facebookLoginManager();
            }
        });

        RelativeLayout languageView = findViewById(R.id.languageView);
        languageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterScreen.this, Language.class);
                // The language picker answers with REQUEST_LANG; on RESULT_OK the language is
                // persisted and the texts are localized again.
                startActivityForResult(intent, REQUEST_LANG);
                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            }
        });

        // 1500 ms after creation this simulates a tap on the down arrow. That runs the click
        // handler installed by setupScrollView, which was called earlier in onCreate, so the form
        // scrolls fully down without user input.
        Handler auto_scroll_handler = new Handler();
        auto_scroll_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout down_layout = findViewById(R.id.down_layout);
                down_layout.performClick();
            }
        }, 1500);

    }

    /**
     * Wires the Google button. The sign-in client comes from the application object on each tap,
     * and a null client makes the tap do nothing. The sign-in result returns to onActivityResult
     * under RC_SIGN_IN.
     */
    private void setupGoogleLogin() {
        GoogleSignInButton google_sign_in_button = findViewById(R.id.sign_in_button);
        google_sign_in_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HOOHSingleton singleton = (HOOHSingleton) getApplicationContext();
                GoogleSignInClient mGoogleSignInClient = singleton.getGoogleClient();
                if (mGoogleSignInClient != null) {
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            }
        });
    }

    /**
     * Sets up the two-page scroll layout. The down and up arrows bounce 20 px in opposite
     * directions on an endless 800 ms linear loop. Tapping an arrow jumps to the bottom or top of
     * the scroll view, and vertical swipes scroll smoothly the same way. The top and bottom
     * sections are sized to the scroll view's height.
     */
    private void setupScrollView() {
        final RelativeLayout down_layout = findViewById(R.id.down_layout);
        // Each cycle animates translationY through 0, +20 and back to 0, so every 800 ms the arrow
        // dips and returns to rest. INFINITE repeats keep it running for the life of the view.
        ObjectAnimator animation = ObjectAnimator.ofFloat(down_layout, "translationY", 0f, +20f, 0f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(ObjectAnimator.INFINITE);
        animation.setDuration(800);
        animation.start();

        final RelativeLayout up_layout = findViewById(R.id.up_layout);
        ObjectAnimator animation_up = ObjectAnimator.ofFloat(up_layout, "translationY", 0f, -20f, 0f);
        animation_up.setInterpolator(new LinearInterpolator());
        animation_up.setRepeatCount(ObjectAnimator.INFINITE);
        animation_up.setDuration(800);
        animation_up.start();

        final RelativeLayout top_layout = findViewById(R.id.top_layout);
        final RelativeLayout bottom_layout = findViewById(R.id.bottom_layout);

        final ScrollView main_scroll = findViewById(R.id.main_scroll);

        down_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                // Posting defers fullScroll until the view's pending layout has run, so the scroll
                // target is measured against final child sizes.
                main_scroll.post(new Runnable() {
                    public void run() {
                        main_scroll.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        });

        up_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                main_scroll.post(new Runnable() {
                    public void run() {
                        main_scroll.fullScroll(ScrollView.FOCUS_UP);
                    }
                });
            }
        });

        // Runs after the first layout pass, when getHeight returns the measured height instead of
        // 0. Giving both the top and bottom sections that height makes each one fill exactly one
        // viewport, so a scroll to the top or bottom shows one whole section.
        main_scroll.post(new Runnable() {
            @Override
            public void run() {
                int height = main_scroll.getHeight();

                ViewGroup.LayoutParams params_top = top_layout.getLayoutParams();
                params_top.height = height;
                top_layout.requestLayout();

                ViewGroup.LayoutParams params_down = bottom_layout.getLayoutParams();
                params_down.height = height;
                bottom_layout.requestLayout();
            }
        });

        // Only vertical swipes act: a swipe toward the top scrolls down to the scroll view's
        // bottom coordinate, and a swipe toward the bottom scrolls back to 0. Left and right
        // swipes are ignored.
        SwipeEvents.detect(main_scroll, new SwipeEvents.SwipeCallback() {
            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeTop() {
                main_scroll.post(new Runnable() {
                    public void run() {
                        main_scroll.smoothScrollTo(0, main_scroll.getBottom());
                    }
                });
            }

            @Override
            public void onSwipeRight() {
            }

            @Override
            public void onSwipeBottom() {
                main_scroll.post(new Runnable() {
                    public void run() {
                        main_scroll.smoothScrollTo(0, 0);
                    }
                });
            }
        });
    }

    /**
     * Texts are localized again on every start, not only in onCreate, so returning from another
     * screen picks up the current language.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initTextUI();
    }

    /**
     * Builds the muted, looping background video. A SimpleExoPlayer with adaptive track selection
     * is attached to the PlayerView in zoom mode with a transparent shutter, so the video crops to
     * fill the screen and nothing opaque shows before the first frame. The source is a raw
     * resource played through a looping media source.
     */
    private void createPlayer() {
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

        PlayerView playerView = findViewById(R.id.videoView);
        playerView.setPlayer(player);
        playerView.setKeepScreenOn(true);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        playerView.setShutterBackgroundColor(0x00000000);

        // The raw resource is opened and closed once up front; an open failure is only logged, and
        // setup continues.
        DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.login_video));
        final RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(this);
        try {
            rawResourceDataSource.open(dataSpec);
            rawResourceDataSource.close();
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            e.printStackTrace();
        }

        // The factory always hands out the same RawResourceDataSource instance, so every read the
        // extractor performs goes through that one object.
        DataSource.Factory factory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return rawResourceDataSource;
            }
        };
        MediaSource videoSource = new ExtractorMediaSource.Factory(factory).createMediaSource(dataSpec.uri);
        // LoopingMediaSource without a count repeats the clip without end. Volume 0 mutes it, and
        // playback starts from position 0 as soon as the player is ready.
        LoopingMediaSource loopingSource = new LoopingMediaSource(videoSource);
        player.prepare(loopingSource);
        player.setVolume(0);
        player.seekTo(0);
        player.setPlayWhenReady(true);
    }

    /**
     * Creates a new CallbackManager on every call and starts a login that asks for the
     * public_profile and email read permissions. The callback registered afterwards receives the
     * result once onActivityResult forwards it to callbackmanager. Only success leads anywhere, to
     * tryAutoLoginFB; cancel and error are ignored.
     */
    public void facebookLoginManager() {
        callbackmanager = CallbackManager.Factory.create();
        LoginManager.getInstance().logInWithReadPermissions(this,
                Arrays.asList("public_profile", "email"));
        LoginManager.getInstance().registerCallback(callbackmanager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        tryAutoLoginFB();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {

                    }
                });
    }

    /**
     * Shows a bottom-anchored sheet with male and female buttons. The current choice in pre_gender
     * is set in bold, and the labels are localized with English fallbacks. A tap waits 500 ms,
     * then stores "male" or "female" in pre_gender, writes the label into the gender field and
     * dismisses the sheet. That stored value is what RegisterAction sends as "gender".
     */
    public void showActionSheet(View v) {
        final Dialog dialog = new Dialog(this, R.style.MibeniaSheet);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            // Clearing FLAG_DIM_BEHIND keeps the screen behind the sheet at full brightness.
            params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }

        dialog.setContentView(R.layout.sheet_register_screen_male_female);
        final Button male = (Button) dialog.findViewById(R.id.male);
        final Button female = (Button) dialog.findViewById(R.id.female);

        male.setTypeface(this.SLEEKL);
        female.setTypeface(this.SLEEKL);

        // When no gender has been chosen, both buttons keep the light font.
        if (pre_gender != null) {
            if (pre_gender.equals("male")) male.setTypeface(this.SLEEKB);
        }

        if (pre_gender != null) {
            if (pre_gender.equals("female")) female.setTypeface(this.SLEEKB);
        }

        String genderFieldMale_text = Localize.translate(this, "Login", "RegisterView", "genderFieldMale");
        if (genderFieldMale_text == null) genderFieldMale_text = "Male";

        String genderFieldFemale_text = Localize.translate(this, "Login", "RegisterView", "genderFieldFemale");
        if (genderFieldFemale_text == null) genderFieldFemale_text = "Female";

        male.setText(genderFieldMale_text);
        female.setText(genderFieldFemale_text);

        // The local strings are copied into finals so that the delayed runnables can capture them;
        // the label shown in the field is the same text as on the button.
        final String finalGenderFieldMale_text = genderFieldMale_text;
        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pre_gender = "male";
                        chooseGenderField.setText(finalGenderFieldMale_text);
                        dialog.dismiss();
                    }
                }, 500);
            }
        });

        final String finalGenderFieldFemale_text = genderFieldFemale_text;
        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pre_gender = "female";
                        chooseGenderField.setText(finalGenderFieldFemale_text);
                        dialog.dismiss();
                    }
                }, 500);
            }
        });
        dialog.show();
    }

    /**
     * First step of email registration. It snapshots the form, posts it to the register endpoint,
     * and interprets the JSON reply. The activity is held through a WeakReference, and each
     * callback returns early once the activity has been collected, so a finished screen is never
     * touched.
     */
    private static class RegisterAction extends AsyncTask<String, String, String> {
        private WeakReference<RegisterScreen> activityReference;

        RegisterAction(RegisterScreen context) {
            activityReference = new WeakReference<>(context);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // These view reads run in onPreExecute, which is on the main thread; doInBackground
            // then uses only the copied strings.
            RegisterScreen activity = activityReference.get();
            if (activity == null) return;

            activity.pre_email = activity.emailField.getText().toString();
            activity.pre_pass = activity.passwordField.getText().toString();
            activity.pre_first_name = activity.firstNameField.getText().toString();
            activity.pre_last_name = activity.lastNameField.getText().toString();
        }

        @Override
        protected String doInBackground(String... args) {
            RegisterScreen activity = activityReference.get();
            if (activity == null) return null;

            JSONParser jParser = new JSONParser();

            // The base link and key come from the "API" preferences. setOperatorID may have
            // rewritten the key with extra query parameters, and those ride along after "key=".
            SharedPreferences settings = activity.getSharedPreferences(API_DATA, Context.MODE_PRIVATE);
            String link = settings.getString("link", null);
            String key = settings.getString("key", null);
            String url =  link + "register/?key=" + key;

            // The form is sent as POST parameters. gender is null when the sheet was never used,
            // udid is always the literal "android", and device is the text built by getDeviceName.
            HashMap<String, String> params = new HashMap<>();
            params.put("email", activity.pre_email);
            params.put("password", activity.pre_pass);
            params.put("first_name", activity.pre_first_name);
            params.put("last_name", activity.pre_last_name);
            params.put("gender", activity.pre_gender);
            params.put("udid", "android");
            String deviceToken = SharedPrefManager.getInstance(activity).getDeviceToken();
            params.put("device_token", deviceToken);
            params.put("device", activity.getDeviceName());

            // The raw response text becomes the argument of onPostExecute, where a null value is
            // treated like any unreadable reply.
            return jParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(String object) {
            RegisterScreen activity = activityReference.get();
            if (activity == null) return;

            // The button icon and spinner are restored before the reply is examined, so every
            // outcome below leaves the button ready for another try.
            if (activity.loginButton.getCompoundDrawables()[2] != null) {
                activity.loginButton.getCompoundDrawables()[2].setAlpha(255);
            }
            activity.progressView.stopAnimation();
            activity.progressView.setVisibility(View.INVISIBLE);

            JSONObject objectJson = null;

            // Only a top-level JSON object is accepted. A null body, an array, a bare value or
            // unparsable text leaves objectJson null, which shows the generic alert whose button
            // only dismisses it.
            if (object != null) {
                try {
                    Object json = new JSONTokener(object).nextValue();
                    if (json instanceof JSONObject)
                        objectJson = new JSONObject(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (objectJson == null) {
                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                    }
                });
                return;
            }

            try {
                if (objectJson != null) {
                    // A reply without an "error" key leads to no further action. An "error" value
                    // that is not a Boolean counts as false, so it goes down the success path.
                    if (objectJson.has("error")) {
                        boolean error;
                        Object obj = objectJson.get("error");
                        if (obj instanceof Boolean)
                            error = (boolean) obj;
                        else
                            error = false;

                        // On a server-reported error the alert shows the server's "message", which
                        // is null when that key is missing or not a string. If an email is already
                        // stored, the stored email and password are cleared first, and the alert
                        // appears only when that commit succeeds.
                        if (error) {
                            SharedPreferences settings = activity.getSharedPreferences(MAIN_DELEGATE, Context.MODE_PRIVATE);
                            String email;
                            email = settings.getString("email", null);

                            String message;
                            if (objectJson.has("message") && (obj = objectJson.get("message")) instanceof String)
                                message = (String) obj;
                            else
                                message = null;

                            if (email == null) {
                                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                                alert.showDialog(activity, activity.alertText("title"), message, activity.alertText("button"));
                                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dialog.dismiss();
                                    }
                                });
                            } else {
                                SharedPreferences.Editor editor = activity.getSharedPreferences(MAIN_DELEGATE, Context.MODE_PRIVATE).edit();
                                editor.putString("email", null);
                                editor.putString("password", null);
                                if (editor.commit()) {
                                    final MibeniaAlertView alert = new MibeniaAlertView(activity);
                                    alert.showDialog(activity, activity.alertText("title"), message, activity.alertText("button"));
                                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alert.dialog.dismiss();
                                        }
                                    });
                                }
                            }
                        } else {
                            // Success hands the whole reply to ParseRegisterTarget, which stores
                            // the profile and navigates.
                            new ParseRegisterTarget(activity, objectJson).execute();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        activity.tryRegister();
                    }
                });
            }
        }
    }

    /**
     * Second step of email registration. doInBackground copies the reply's profile fields into the
     * mainDelegate preferences and any operator branding into its own files. It returns the
     * JSONException instead of throwing, so onPostExecute on the main thread can choose between a
     * retry alert and navigation. has_holiday is a field because it is set in the background and
     * read afterwards; AsyncTask makes background results visible to onPostExecute.
     */
    private static class ParseRegisterTarget extends AsyncTask<Void, Void, JSONException> {
        private WeakReference<RegisterScreen> activityReference;
        private JSONObject registerObject;
        private boolean has_holiday = false;

        ParseRegisterTarget(RegisterScreen context, JSONObject object) {
            activityReference = new WeakReference<>(context);
            registerObject = object;
        }

        @Override
        protected JSONException doInBackground(Void... params) {
            RegisterScreen activity = activityReference.get();
            if (activity == null) return null;

            JSONException exception = null;

            try {
                Object obj;
                String user_id;
                // Each field below is kept only when its JSON type matches: strings fall back to
                // null and booleans to false, so a wrong type behaves like a missing key.
                if (registerObject.has("user_id") && (obj = registerObject.get("user_id")) instanceof String)
                    user_id = (String) obj;
                else
                    user_id = null;

                String first_name;
                if (registerObject.has("first_name") && (obj = registerObject.get("first_name")) instanceof String)
                    first_name = (String) obj;
                else
                    first_name = null;

                String last_name;
                if (registerObject.has("last_name") && (obj = registerObject.get("last_name")) instanceof String)
                    last_name = (String) obj;
                else
                    last_name = null;

                // has_holiday stays false unless the reply carries a real Boolean; it later picks
                // the holidays screen over the home screen.
                if (registerObject.has("has_holiday")) {
                    obj = registerObject.get("has_holiday");
                    if (obj instanceof Boolean)
                        has_holiday = (boolean) obj;
                }

                boolean email_public;
                if (registerObject.has("email_public") && (obj = registerObject.get("email_public")) instanceof Boolean)
                    email_public = (boolean) obj;
                else
                    email_public = false;

                boolean phone_public;
                if (registerObject.has("phone_public") && (obj = registerObject.get("phone_public")) instanceof Boolean)
                    phone_public = (boolean) obj;
                else
                    phone_public = false;

                boolean is_public;
                if (registerObject.has("is_public") && (obj = registerObject.get("is_public")) instanceof Boolean)
                    is_public = (boolean) obj;
                else
                    is_public = false;

                String phone;
                if (registerObject.has("phone") && (obj = registerObject.get("phone")) instanceof String)
                    phone = (String) obj;
                else
                    phone = null;

                String user_bio;
                if (registerObject.has("user_bio") && (obj = registerObject.get("user_bio")) instanceof String)
                    user_bio = (String) obj;
                else
                    user_bio = null;

                // The suffix starts with "&", so it extends a query string already present in the
                // photo URL: a value ending in ?w=200 is stored ending in
                // ?w=200&mask=ellipse&fm=png.
                String photo;
                if (registerObject.has("photo") && (obj = registerObject.get("photo")) instanceof String)
                    photo = (String) obj + "&mask=ellipse&fm=png";
                else
                    photo = null;

                // MODE_PRIVATE resolves to the inherited Context constant because this nested
                // class sits inside an Activity subclass.
                SharedPreferences sharedPrefs = activity.getSharedPreferences(MAIN_DELEGATE, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // Passing null to putString removes the key, so profile strings missing from the
                // reply erase any earlier stored value.
                editor.putString("user_id", user_id);
                editor.putString("first_name", first_name);
                editor.putString("last_name", last_name);

                editor.putBoolean("has_holiday", has_holiday);
                editor.putBoolean("email_public", email_public);
                editor.putBoolean("phone_public", phone_public);
                editor.putBoolean("is_public", is_public);

                editor.putString("phone", phone);
                editor.putString("user_bio", user_bio);
                editor.putString("photo", photo);

                // is_vendor must arrive as a JSON integer: 1 stores true, any other integer stores
                // false, and a missing or differently typed value removes any earlier entry.
                Integer is_vendor;
                if (registerObject.has("is_vendor") &&
                        (obj = registerObject.get("is_vendor")) instanceof Integer)
                    is_vendor = (Integer) obj;
                else
                    is_vendor = null;

                if (is_vendor != null)
                    editor.putBoolean("is_vendor", is_vendor == 1);
                else if (sharedPrefs.contains("is_vendor"))
                    editor.remove("is_vendor");

                String vendor_link;
                if (registerObject.has("vendor_link") &&
                        (obj = registerObject.get("vendor_link")) instanceof String)
                    vendor_link = (String) obj;
                else
                    vendor_link = null;

                // Unlike the profile strings, vendor_link and bookings_url are written only when
                // present, so a reply without them leaves older stored values in place.
                if (vendor_link != null)
                    editor.putString("vendor_link", vendor_link);

                String bookings_url;
                if (registerObject.has("bookings_url") &&
                        (obj = registerObject.get("bookings_url")) instanceof String)
                    bookings_url = (String) obj;
                else
                    bookings_url = null;

                if (bookings_url != null)
                    editor.putString("bookings_url", bookings_url);

                JSONObject operator_object;
                if (registerObject.has(FWL_OPERATOR) &&
                        (obj = registerObject.get(FWL_OPERATOR)) instanceof JSONObject)
                    operator_object = (JSONObject) obj;
                else
                    operator_object = null;

                // Default branding colors, used for any component the reply lacks. They are only
                // saved if the operator object carries a string id.
                String operator_id = null;
                String operator_banner = null;
                String main_logo = null;
                int primary_r = 132, primary_g = 189, primary_b = 0;
                int secondary_r = 203, secondary_g = 96, secondary_b = 21;

                if (operator_object != null) {
                    if (operator_object.has("id") &&
                            (obj = operator_object.get("id")) instanceof String)
                        operator_id = (String) obj;
                    if (operator_object.has("banner") &&
                            (obj = operator_object.get("banner")) instanceof String)
                        operator_banner = (String) obj;
                    if (operator_object.has("logo") &&
                            (obj = operator_object.get("logo")) instanceof String)
                        main_logo = (String) obj;

                    JSONObject colors;
                    if (operator_object.has(FWL_COLORS) &&
                            (obj = operator_object.get(FWL_COLORS)) instanceof JSONObject)
                        colors = (JSONObject) obj;
                    else
                        colors = null;

                    JSONObject primary;
                    JSONObject secondary;
                    if (colors != null) {
                        if (colors.has("primary") &&
                                (obj = colors.get("primary")) instanceof JSONObject)
                            primary = (JSONObject) obj;
                        else
                            primary = null;

                        if (colors.has("secondary") &&
                                (obj = colors.get("secondary")) instanceof JSONObject)
                            secondary = (JSONObject) obj;
                        else
                            secondary = null;
                    } else {
                        primary = null;
                        secondary = null;
                    }

                    // Components fall back one by one, so a primary object holding only "r" still
                    // gets the default g and b.
                    if (primary != null) {
                        if (primary.has("r") && (obj = primary.get("r")) instanceof Integer)
                            primary_r = (int) obj;
                        else
                            primary_r = 132;

                        if (primary.has("g") && (obj = primary.get("g")) instanceof Integer)
                            primary_g = (int) obj;
                        else
                            primary_g = 189;

                        if (primary.has("b") && (obj = primary.get("b")) instanceof Integer)
                            primary_b = (int) obj;
                        else
                            primary_b = 0;
                    }

                    if (secondary != null) {
                        if (secondary.has("r") && (obj = secondary.get("r")) instanceof Integer)
                            secondary_r = (int) obj;
                        else
                            secondary_r = 203;

                        if (secondary.has("g") && (obj = secondary.get("g")) instanceof Integer)
                            secondary_g = (int) obj;
                        else
                            secondary_g = 96;

                        if (secondary.has("b") && (obj = secondary.get("b")) instanceof Integer)
                            secondary_b = (int) obj;
                        else
                            secondary_b = 21;
                    }
                }

                // Branding is saved only when the operator object has a string "id". Without an
                // id, the banner, logo and colors in the reply are ignored even if present. The
                // setters write their own preference files right away, separate from the profile
                // editor.
                if (operator_id != null) {
                    activity.setOperatorID(operator_id);

                    if (operator_banner != null) activity.setOperatorBanner(operator_banner);
                    if (main_logo != null) activity.setMainLogo(main_logo);
                    activity.setPrimaryColor(primary_r, primary_g, primary_b);
                    activity.setSecondaryColor(secondary_r, secondary_g, secondary_b);
                }

                // apply writes the profile asynchronously; readers of the same SharedPreferences
                // instance see the new values in memory at once.
                editor.apply();
            } catch (JSONException e) {
                e.printStackTrace();
                exception = e;
            }

            return exception;
        }

        /**
         * A parse failure shows the generic alert, whose button restarts the whole registration.
         * On success the typed email and password are stored only under keys that are still empty,
         * so existing credentials are never overwritten. The two fields are cleared, and the next
         * screen opens while this one stays in the back stack.
         */
        @Override
        protected void onPostExecute(JSONException exception) {
            final RegisterScreen activity = activityReference.get();
            if (activity == null) return;

            if (exception != null) {
                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        activity.tryRegister();
                    }
                });
            } else {
                // The editor and the reader are obtained separately, but both point at the same
                // mainDelegate preferences file.
                SharedPreferences.Editor editor = activity.getSharedPreferences(MAIN_DELEGATE, MODE_PRIVATE).edit();
                SharedPreferences sharedPrefs = activity.getSharedPreferences(MAIN_DELEGATE, MODE_PRIVATE);

                String email = sharedPrefs.getString("email", null);
                String password = sharedPrefs.getString("password", null);
                if (email == null)
                    editor.putString("email", activity.emailField.getText().toString());
                if (password == null)
                    editor.putString("password", activity.passwordField.getText().toString());
                editor.apply();

                activity.emailField.getText().clear();
                activity.passwordField.getText().clear();

                if (has_holiday)
                    activity.continueAsUserHoliday();
                else
                    activity.continueAsUser();
            }
        }
    }

    /**
     * Starts registration only when the network is available. Offline, it undoes the pressed state
     * (the icon goes back to alpha 255 and the spinner is hidden) and shows the generic alert,
     * whose button calls this method again.
     */
    public void tryRegister() {
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new RegisterAction(this).execute();
        } else {
            if (loginButton.getCompoundDrawables()[2] != null) {
                loginButton.getCompoundDrawables()[2].setAlpha(255);
            }
            progressView.stopAnimation();
            progressView.setVisibility(View.INVISIBLE);

            final MibeniaAlertView alert = new MibeniaAlertView(this);
            alert.showDialog(this, this.alertText("title"), this.alertText("content"), this.alertText("button"));
            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dialog.dismiss();
                    tryRegister();
                }
            });
        }
    }

    /**
     * First step of Facebook login. It posts the SDK's current access token with the device
     * details to the fblogin endpoint and reads the JSON reply the same way registration does. It
     * never touches the spinner, and a null or non-object reply ends silently.
     */
    private static class AutoLoginFB extends AsyncTask<String, String, String> {
        private WeakReference<RegisterScreen> activityReference;

        AutoLoginFB(RegisterScreen context) {
            activityReference = new WeakReference<>(context);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            RegisterScreen activity = activityReference.get();
            if (activity == null) return null;

            JSONParser jParser = new JSONParser();

            SharedPreferences settings = activity.getSharedPreferences(API_DATA, MODE_PRIVATE);
            String link = settings.getString("link", null);
            String key = settings.getString("key", null);
            String url =  link + "fblogin/?key=" + key;

            HashMap<String, String> params = new HashMap<>();
            // The token is read from the SDK's current access token, which the successful login
            // that triggered this task has just set.
            params.put("token", AccessToken.getCurrentAccessToken().getToken());
            params.put("udid", "android");
            String deviceToken = SharedPrefManager.getInstance(activity).getDeviceToken();
            params.put("device_token", deviceToken);
            params.put("device", activity.getDeviceName());

            return jParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(String object) {
            final RegisterScreen activity = activityReference.get();
            if (activity == null) return;

            JSONObject objectJson = null;

            if (object != null) {
                try {
                    Object json = new JSONTokener(object).nextValue();
                    if (json instanceof JSONObject)
                        objectJson = new JSONObject(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                if (objectJson != null) {
                    if (objectJson.has("error")) {
                        boolean error;
                        Object obj = objectJson.get("error");
                        if (obj instanceof Boolean)
                            error = (boolean) obj;
                        else
                            error = false;

                        // A server-reported error shows its "message" in an alert that only
                        // dismisses; nothing is retried and no stored data is cleared.
                        if (error) {
                            String message;
                            if (objectJson.has("message") && (obj = objectJson.get("message")) instanceof String)
                                message = (String) obj;
                            else
                                message = null;

                            final MibeniaAlertView alert = new MibeniaAlertView(activity);
                            alert.showDialog(activity, activity.alertText("title"), message, activity.alertText("button"));
                            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dialog.dismiss();
                                }
                            });
                        } else {
                            // Success passes the reply to ParseFacebookTarget for storage and
                            // navigation.
                            new ParseFacebookTarget(activity, objectJson).execute();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        activity.tryAutoLoginFB();
                    }
                });
            }
        }
    }

    /**
     * Stores a Facebook login reply with the same field rules as ParseRegisterTarget. It differs
     * in two ways: it first clears any stored email and password, and on success it saves no
     * credentials. A parse failure offers a retry that restarts from tryAutoLoginFB.
     */
    private static class ParseFacebookTarget extends AsyncTask<Void, Void, JSONException> {
        private WeakReference<RegisterScreen> activityReference;
        private JSONObject facebookObject;
        private boolean has_holiday = false;

        ParseFacebookTarget(RegisterScreen context, JSONObject object) {
            activityReference = new WeakReference<>(context);
            facebookObject = object;
        }

        @Override
        protected JSONException doInBackground(Void... params) {
            RegisterScreen activity = activityReference.get();
            if (activity == null) return null;

            JSONException exception = null;

            try {
                Object obj;
                String user_id;
                if (facebookObject.has("user_id") && (obj = facebookObject.get("user_id")) instanceof String)
                    user_id = (String) obj;
                else
                    user_id = null;

                String first_name;
                if (facebookObject.has("first_name") && (obj = facebookObject.get("first_name")) instanceof String)
                    first_name = (String) obj;
                else
                    first_name = null;

                String last_name;
                if (facebookObject.has("last_name") && (obj = facebookObject.get("last_name")) instanceof String)
                    last_name = (String) obj;
                else
                    last_name = null;

                if (facebookObject.has("has_holiday")) {
                    obj = facebookObject.get("has_holiday");
                    if (obj instanceof Boolean)
                        has_holiday = (boolean) obj;
                }

                boolean email_public;
                if (facebookObject.has("email_public") && (obj = facebookObject.get("email_public")) instanceof Boolean)
                    email_public = (boolean) obj;
                else
                    email_public = false;

                boolean phone_public;
                if (facebookObject.has("phone_public") && (obj = facebookObject.get("phone_public")) instanceof Boolean)
                    phone_public = (boolean) obj;
                else
                    phone_public = false;

                boolean is_public;
                if (facebookObject.has("is_public") && (obj = facebookObject.get("is_public")) instanceof Boolean)
                    is_public = (boolean) obj;
                else
                    is_public = false;

                String phone;
                if (facebookObject.has("phone") && (obj = facebookObject.get("phone")) instanceof String)
                    phone = (String) obj;
                else
                    phone = null;

                String user_bio;
                if (facebookObject.has("user_bio") && (obj = facebookObject.get("user_bio")) instanceof String)
                    user_bio = (String) obj;
                else
                    user_bio = null;

                String photo;
                if (facebookObject.has("photo") && (obj = facebookObject.get("photo")) instanceof String)
                    photo = (String) obj + "&mask=ellipse&fm=png";
                else
                    photo = null;

                SharedPreferences sharedPrefs = activity.getSharedPreferences(MAIN_DELEGATE, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // Clearing the stored credentials means a social login leaves no stale email and
                // password behind from an earlier email account.
                editor.putString("email", null);
                editor.putString("password", null);
                editor.putString("user_id", user_id);
                editor.putString("first_name", first_name);
                editor.putString("last_name", last_name);

                editor.putBoolean("has_holiday", has_holiday);
                editor.putBoolean("email_public", email_public);
                editor.putBoolean("phone_public", phone_public);
                editor.putBoolean("is_public", is_public);

                editor.putString("phone", phone);
                editor.putString("user_bio", user_bio);
                editor.putString("photo", photo);

                Integer is_vendor;
                if (facebookObject.has("is_vendor") &&
                        (obj = facebookObject.get("is_vendor")) instanceof Integer)
                    is_vendor = (Integer) obj;
                else
                    is_vendor = null;

                if (is_vendor != null)
                    editor.putBoolean("is_vendor", is_vendor == 1);
                else if (sharedPrefs.contains("is_vendor"))
                    editor.remove("is_vendor");

                String vendor_link;
                if (facebookObject.has("vendor_link") &&
                        (obj = facebookObject.get("vendor_link")) instanceof String)
                    vendor_link = (String) obj;
                else
                    vendor_link = null;

                if (vendor_link != null)
                    editor.putString("vendor_link", vendor_link);

                String bookings_url;
                if (facebookObject.has("bookings_url") &&
                        (obj = facebookObject.get("bookings_url")) instanceof String)
                    bookings_url = (String) obj;
                else
                    bookings_url = null;

                if (bookings_url != null)
                    editor.putString("bookings_url", bookings_url);

                JSONObject operator_object;
                if (facebookObject.has(FWL_OPERATOR) &&
                        (obj = facebookObject.get(FWL_OPERATOR)) instanceof JSONObject)
                    operator_object = (JSONObject) obj;
                else
                    operator_object = null;

                String operator_id = null;
                String operator_banner = null;
                String main_logo = null;
                int primary_r = 132, primary_g = 189, primary_b = 0;
                int secondary_r = 203, secondary_g = 96, secondary_b = 21;

                if (operator_object != null) {
                    if (operator_object.has("id") &&
                            (obj = operator_object.get("id")) instanceof String)
                        operator_id = (String) obj;
                    if (operator_object.has("banner") &&
                            (obj = operator_object.get("banner")) instanceof String)
                        operator_banner = (String) obj;
                    if (operator_object.has("logo") &&
                            (obj = operator_object.get("logo")) instanceof String)
                        main_logo = (String) obj;

                    JSONObject colors;
                    if (operator_object.has(FWL_COLORS) &&
                            (obj = operator_object.get(FWL_COLORS)) instanceof JSONObject)
                        colors = (JSONObject) obj;
                    else
                        colors = null;

                    JSONObject primary;
                    JSONObject secondary;
                    if (colors != null) {
                        if (colors.has("primary") &&
                                (obj = colors.get("primary")) instanceof JSONObject)
                            primary = (JSONObject) obj;
                        else
                            primary = null;

                        if (colors.has("secondary") &&
                                (obj = colors.get("secondary")) instanceof JSONObject)
                            secondary = (JSONObject) obj;
                        else
                            secondary = null;
                    } else {
                        primary = null;
                        secondary = null;
                    }

                    if (primary != null) {
                        if (primary.has("r") && (obj = primary.get("r")) instanceof Integer)
                            primary_r = (int) obj;
                        else
                            primary_r = 132;

                        if (primary.has("g") && (obj = primary.get("g")) instanceof Integer)
                            primary_g = (int) obj;
                        else
                            primary_g = 189;

                        if (primary.has("b") && (obj = primary.get("b")) instanceof Integer)
                            primary_b = (int) obj;
                        else
                            primary_b = 0;
                    }

                    if (secondary != null) {
                        if (secondary.has("r") && (obj = secondary.get("r")) instanceof Integer)
                            secondary_r = (int) obj;
                        else
                            secondary_r = 203;

                        if (secondary.has("g") && (obj = secondary.get("g")) instanceof Integer)
                            secondary_g = (int) obj;
                        else
                            secondary_g = 96;

                        if (secondary.has("b") && (obj = secondary.get("b")) instanceof Integer)
                            secondary_b = (int) obj;
                        else
                            secondary_b = 21;
                    }
                }

                if (operator_id != null) {
                    activity.setOperatorID(operator_id);

                    if (operator_banner != null) activity.setOperatorBanner(operator_banner);
                    if (main_logo != null) activity.setMainLogo(main_logo);
                    activity.setPrimaryColor(primary_r, primary_g, primary_b);
                    activity.setSecondaryColor(secondary_r, secondary_g, secondary_b);
                }

                editor.apply();
            } catch (JSONException e) {
                e.printStackTrace();
                exception = e;
            }

            return exception;
        }

        /**
         * On success only the has_holiday flag from the background step decides the next screen:
         * true opens the holidays list, false opens the home view.
         */
        @Override
        protected void onPostExecute(JSONException exception) {
            final RegisterScreen activity = activityReference.get();
            if (activity == null) return;

            if (exception != null) {
                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        activity.tryAutoLoginFB();
                    }
                });
            } else {
                if(has_holiday)
                    activity.continueAsUserHoliday();
                else
                    activity.continueAsUser();
            }
        }
    }

    /**
     * Network-gated start of the Facebook server login. Offline, it shows the generic alert, whose
     * button tries again; the Facebook access token itself is not requested again.
     */
    public void tryAutoLoginFB() {
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new AutoLoginFB(this).execute();
        } else {
            final MibeniaAlertView alert = new MibeniaAlertView(this);
            alert.showDialog(this, this.alertText("title"), this.alertText("content"), this.alertText("button"));
            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dialog.dismiss();
                    tryAutoLoginFB();
                }
            });
        }
    }

    /**
     * Turns a signed-in Google account into an OAuth access token. GoogleAuthUtil.getToken blocks,
     * so it runs in doInBackground. If the account has no Account object or the call throws, the
     * token stays null and onPostExecute does nothing, so the flow stops without a message.
     */
    private static class GetAccessToken extends AsyncTask<String, String, String> {
        private WeakReference<RegisterScreen> activityReference;
        private GoogleSignInAccount account;

        GetAccessToken(RegisterScreen context, GoogleSignInAccount account) {
            activityReference = new WeakReference<>(context);
            this.account = account;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            RegisterScreen activity = activityReference.get();
            if (activity == null) return null;

            Account acct = account.getAccount();
            String token = null;

            if (acct != null) {
                try {
                    // The scope string is "oauth2:" followed by the email and profile scopes
                    // separated by a space; an empty Bundle passes no extra options.
                    token = GoogleAuthUtil.getToken(activity.getApplicationContext(), acct,
                            "oauth2:" + Scopes.EMAIL + " " + Scopes.PROFILE, new Bundle());
                } catch (IOException | GoogleAuthException e) {
                    e.printStackTrace();
                }
            }

            return token;
        }

        @Override
        protected void onPostExecute(String token) {
            RegisterScreen activity = activityReference.get();
            if (activity == null) return;

            if (token != null) {
                activity.tryAutoLoginGoogle(token);
            }
        }
    }

    /**
     * Second step of Google login. It posts the OAuth token to the googlelogin endpoint and
     * interprets the reply like the Facebook flow. The token is kept in a field so that every
     * retry path can resend it without asking Google again.
     */
    private static class LoginGoogle extends AsyncTask<String, String, String> {
        private WeakReference<RegisterScreen> activityReference;
        private String token;

        LoginGoogle(RegisterScreen context, String token) {
            activityReference = new WeakReference<>(context);
            this.token = token;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            RegisterScreen activity = activityReference.get();
            if (activity == null) return null;

            JSONParser jParser = new JSONParser();

            SharedPreferences settings = activity.getSharedPreferences(API_DATA, MODE_PRIVATE);
            String link = settings.getString("link", null);
            String key = settings.getString("key", null);

            String url =  link + "googlelogin/?key=" + key;
            HashMap<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("udid", "android");
            String deviceToken = SharedPrefManager.getInstance(activity).getDeviceToken();
            params.put("device_token", deviceToken);
            params.put("device", activity.getDeviceName());

            return jParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(String object) {
            final RegisterScreen activity = activityReference.get();
            if (activity == null) return;

            JSONObject objectJson = null;

            if (object != null) {
                try {
                    Object json = new JSONTokener(object).nextValue();
                    if (json instanceof JSONObject)
                        objectJson = new JSONObject(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                if (objectJson != null) {
                    if (objectJson.has("error")) {
                        boolean error;
                        Object obj = objectJson.get("error");
                        if (obj instanceof Boolean)
                            error = (boolean) obj;
                        else
                            error = false;

                        if (error) {
                            String message;
                            if (objectJson.has("message") && (obj = objectJson.get("message")) instanceof String)
                                message = (String) obj;
                            else
                                message = null;

                            final MibeniaAlertView alert = new MibeniaAlertView(activity);
                            alert.showDialog(activity, activity.alertText("title"), message, activity.alertText("button"));
                            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dialog.dismiss();
                                }
                            });
                        } else {
                            // The token travels on to ParseGoogleTarget so that its retry alert
                            // can also call tryAutoLoginGoogle with it.
                            new ParseGoogleTarget(activity, objectJson, token).execute();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        activity.tryAutoLoginGoogle(token);
                    }
                });
            }
        }
    }

    /**
     * Stores a Google login reply with the same rules as ParseFacebookTarget: credentials cleared,
     * profile and branding saved, then navigation by has_holiday. A parse failure retries the
     * server login with the same token.
     */
    private static class ParseGoogleTarget extends AsyncTask<Void, Void, JSONException> {
        private WeakReference<RegisterScreen> activityReference;
        private JSONObject googleObject;
        private String token;
        private boolean has_holiday = false;

        ParseGoogleTarget(RegisterScreen context, JSONObject object, String token) {
            activityReference = new WeakReference<>(context);
            googleObject = object;
            this.token = token;
        }

        @Override
        protected JSONException doInBackground(Void... params) {
            RegisterScreen activity = activityReference.get();
            if (activity == null) return null;

            JSONException exception = null;

            try {
                Object obj;
                String user_id;
                if (googleObject.has("user_id") && (obj = googleObject.get("user_id")) instanceof String)
                    user_id = (String) obj;
                else
                    user_id = null;

                String first_name;
                if (googleObject.has("first_name") && (obj = googleObject.get("first_name")) instanceof String)
                    first_name = (String) obj;
                else
                    first_name = null;

                String last_name;
                if (googleObject.has("last_name") && (obj = googleObject.get("last_name")) instanceof String)
                    last_name = (String) obj;
                else
                    last_name = null;

                if (googleObject.has("has_holiday")) {
                    obj = googleObject.get("has_holiday");
                    if (obj instanceof Boolean)
                        has_holiday = (boolean) obj;
                }

                boolean email_public;
                if (googleObject.has("email_public") && (obj = googleObject.get("email_public")) instanceof Boolean)
                    email_public = (boolean) obj;
                else
                    email_public = false;

                boolean phone_public;
                if (googleObject.has("phone_public") && (obj = googleObject.get("phone_public")) instanceof Boolean)
                    phone_public = (boolean) obj;
                else
                    phone_public = false;

                boolean is_public;
                if (googleObject.has("is_public") && (obj = googleObject.get("is_public")) instanceof Boolean)
                    is_public = (boolean) obj;
                else
                    is_public = false;

                String phone;
                if (googleObject.has("phone") && (obj = googleObject.get("phone")) instanceof String)
                    phone = (String) obj;
                else
                    phone = null;

                String user_bio;
                if (googleObject.has("user_bio") && (obj = googleObject.get("user_bio")) instanceof String)
                    user_bio = (String) obj;
                else
                    user_bio = null;

                String photo;
                if (googleObject.has("photo") && (obj = googleObject.get("photo")) instanceof String)
                    photo = (String) obj + "&mask=ellipse&fm=png";
                else
                    photo = null;

                SharedPreferences sharedPrefs = activity.getSharedPreferences(MAIN_DELEGATE, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // As in the Facebook path, the stored email and password are removed so that a
                // later screen cannot mix them with this Google session.
                editor.putString("email", null);
                editor.putString("password", null);
                editor.putString("user_id", user_id);
                editor.putString("first_name", first_name);
                editor.putString("last_name", last_name);

                editor.putBoolean("has_holiday", has_holiday);
                editor.putBoolean("email_public", email_public);
                editor.putBoolean("phone_public", phone_public);
                editor.putBoolean("is_public", is_public);

                editor.putString("phone", phone);
                editor.putString("user_bio", user_bio);
                editor.putString("photo", photo);

                Integer is_vendor;
                if (googleObject.has("is_vendor") &&
                        (obj = googleObject.get("is_vendor")) instanceof Integer)
                    is_vendor = (Integer) obj;
                else
                    is_vendor = null;

                if (is_vendor != null)
                    editor.putBoolean("is_vendor", is_vendor == 1);
                else if (sharedPrefs.contains("is_vendor"))
                    editor.remove("is_vendor");

                String vendor_link;
                if (googleObject.has("vendor_link") &&
                        (obj = googleObject.get("vendor_link")) instanceof String)
                    vendor_link = (String) obj;
                else
                    vendor_link = null;

                if (vendor_link != null)
                    editor.putString("vendor_link", vendor_link);

                String bookings_url;
                if (googleObject.has("bookings_url") &&
                        (obj = googleObject.get("bookings_url")) instanceof String)
                    bookings_url = (String) obj;
                else
                    bookings_url = null;

                if (bookings_url != null)
                    editor.putString("bookings_url", bookings_url);

                JSONObject operator_object;
                if (googleObject.has(FWL_OPERATOR) &&
                        (obj = googleObject.get(FWL_OPERATOR)) instanceof JSONObject)
                    operator_object = (JSONObject) obj;
                else
                    operator_object = null;

                String operator_id = null;
                String operator_banner = null;
                String main_logo = null;
                int primary_r = 132, primary_g = 189, primary_b = 0;
                int secondary_r = 203, secondary_g = 96, secondary_b = 21;

                if (operator_object != null) {
                    if (operator_object.has("id") &&
                            (obj = operator_object.get("id")) instanceof String)
                        operator_id = (String) obj;
                    if (operator_object.has("banner") &&
                            (obj = operator_object.get("banner")) instanceof String)
                        operator_banner = (String) obj;
                    if (operator_object.has("logo") &&
                            (obj = operator_object.get("logo")) instanceof String)
                        main_logo = (String) obj;

                    JSONObject colors;
                    if (operator_object.has(FWL_COLORS) &&
                            (obj = operator_object.get(FWL_COLORS)) instanceof JSONObject)
                        colors = (JSONObject) obj;
                    else
                        colors = null;

                    JSONObject primary;
                    JSONObject secondary;
                    if (colors != null) {
                        if (colors.has("primary") &&
                                (obj = colors.get("primary")) instanceof JSONObject)
                            primary = (JSONObject) obj;
                        else
                            primary = null;

                        if (colors.has("secondary") &&
                                (obj = colors.get("secondary")) instanceof JSONObject)
                            secondary = (JSONObject) obj;
                        else
                            secondary = null;
                    } else {
                        primary = null;
                        secondary = null;
                    }

                    if (primary != null) {
                        if (primary.has("r") && (obj = primary.get("r")) instanceof Integer)
                            primary_r = (int) obj;
                        else
                            primary_r = 132;

                        if (primary.has("g") && (obj = primary.get("g")) instanceof Integer)
                            primary_g = (int) obj;
                        else
                            primary_g = 189;

                        if (primary.has("b") && (obj = primary.get("b")) instanceof Integer)
                            primary_b = (int) obj;
                        else
                            primary_b = 0;
                    }

                    if (secondary != null) {
                        if (secondary.has("r") && (obj = secondary.get("r")) instanceof Integer)
                            secondary_r = (int) obj;
                        else
                            secondary_r = 203;

                        if (secondary.has("g") && (obj = secondary.get("g")) instanceof Integer)
                            secondary_g = (int) obj;
                        else
                            secondary_g = 96;

                        if (secondary.has("b") && (obj = secondary.get("b")) instanceof Integer)
                            secondary_b = (int) obj;
                        else
                            secondary_b = 21;
                    }
                }

                if (operator_id != null) {
                    activity.setOperatorID(operator_id);

                    if (operator_banner != null) activity.setOperatorBanner(operator_banner);
                    if (main_logo != null) activity.setMainLogo(main_logo);
                    activity.setPrimaryColor(primary_r, primary_g, primary_b);
                    activity.setSecondaryColor(secondary_r, secondary_g, secondary_b);
                }


                editor.apply();
            } catch (JSONException e) {
                e.printStackTrace();
                exception = e;
            }

            return exception;
        }

        @Override
        protected void onPostExecute(JSONException exception) {
            final RegisterScreen activity = activityReference.get();
            if (activity == null) return;

            if (exception != null) {
                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        activity.tryAutoLoginGoogle(token);
                    }
                });
            } else {
                if(has_holiday)
                    activity.continueAsUserHoliday();
                else
                    activity.continueAsUser();
            }
        }
    }

    /**
     * Network-gated start of the Google server login. The token is captured as final so that the
     * offline alert's retry button can pass the same value back into this method.
     */
    public void tryAutoLoginGoogle(final String token) {
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new LoginGoogle(this, token).execute();
        } else {
            final MibeniaAlertView alert = new MibeniaAlertView(this);
            alert.showDialog(this, this.alertText("title"), this.alertText("content"), this.alertText("button"));
            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dialog.dismiss();
                    tryAutoLoginGoogle(token);
                }
            });
        }
    }

    /**
     * Marks the user as logged in on the application object and opens HomeView with the "check_in"
     * extra set to true. This activity is not finished, so Back returns to it.
     */
    private void continueAsUser() {
        singleton.setUser_is_logged_in(true);
        Intent intent = new Intent(this, HomeView.class);
        intent.putExtra("check_in", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in, R.anim.nothing);
    }

    /**
     * Same as continueAsUser, but opens MyHolidays and adds no extra; chosen when the reply
     * reports has_holiday.
     */
    private void continueAsUserHoliday() {
        singleton.setUser_is_logged_in(true);
        Intent intent = new Intent(this, MyHolidays.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in, R.anim.nothing);
    }

    /**
     * Dispatches every activity result by request code: terms acceptance, language change, Google
     * sign-in, and otherwise the Facebook SDK. The Facebook branch catches all remaining codes, so
     * it relies on callbackmanager having been created by an earlier Facebook button press.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_TERMS) {
            // RESULT_OK marks the terms accepted. Any other result, including backing out, clears
            // an existing acceptance, so the tag and the image always change together.
            if (resultCode == Activity.RESULT_OK) {
                if((int)terms_checkmark.getTag() == 0) {
                    terms_checkmark.setImageResource(R.drawable.selectall);
                    terms_checkmark.setTag(1);
                }
            } else {
                if((int)terms_checkmark.getTag() == 1) {
                    terms_checkmark.setImageResource(R.drawable.selectnone);
                    terms_checkmark.setTag(0);
                }
            }
        } else if (requestCode == REQUEST_LANG) {
            if (resultCode == Activity.RESULT_OK) {
                // The language already held by the application object is copied into the "lang"
                // preferences, and the texts are localized again only if that synchronous commit
                // reports success.
                SharedPreferences.Editor editor = getSharedPreferences(LANG, PREFERENCE_MODE_PRIVATE).edit();
                editor.putString(LANG, singleton.getLang());
                if(editor.commit()) initTextUI();
            }
        } else if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when sign-in failed or was cancelled; that case is
            // only logged and nothing else happens.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if(account != null) {
                    new GetAccessToken(this, account).execute();
                }
            } catch (ApiException e) {
                e.printStackTrace();
            }
        } else {
            // Forwards the result to the Facebook CallbackManager, which calls the
            // FacebookCallback registered in facebookLoginManager.
            callbackmanager.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_out);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the background video while the screen is hidden, keeping the player for onResume.
        if(player != null)
            player.setPlayWhenReady(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resumed player restarts the video from the beginning. On the first resume, or after
        // onDestroy released it, the player is built from scratch.
        if(player != null) {
            player.seekTo(0);
            player.setPlayWhenReady(true);
        } else {
            createPlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // release frees the player's resources, and resetting the field to null makes any later
        // onResume build a new instance instead of reusing a released one.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Builds the "device" request parameter from Build.MANUFACTURER and Build.MODEL. When the
     * model already begins with the manufacturer text (case-sensitive), only the model is
     * returned, capitalized. For example manufacturer "abc" with model "X1" gives "Abc X1", and
     * with model "abc X1" it gives "Abc X1" as well.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) return capitalize(model);
        else return capitalize(manufacturer) + " " + model;
    }

    /**
     * Uppercases only the first character and leaves the rest alone. null or empty input returns
     * "", and a string that already starts uppercase is returned unchanged.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) return "";
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) return s;
        else return Character.toUpperCase(first) + s.substring(1);
    }

    /**
     * Saves the operator's logo in the operator preferences file under "main_logo".
     */
    private void setMainLogo(String main_logo) {
        SharedPreferences.Editor editor = getSharedPreferences(FWL_OPERATOR, PREFERENCE_MODE_PRIVATE).edit();
        editor.putString("main_logo", main_logo);
        editor.apply();
    }

    /**
     * Stores the primary RGB components in the colors file, then recomputes primary_color from
     * them. The register button was tinted in onCreate and is not tinted again here.
     */
    private void setPrimaryColor(int r, int g, int b) {
        SharedPreferences.Editor editor = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE).edit();
        editor.putInt("primary_r", r);
        editor.putInt("primary_g", g);
        editor.putInt("primary_b", b);
        editor.apply();
        createPrimaryColor();
    }

    /**
     * Stores the secondary RGB components next to the primary ones; nothing on this screen reads
     * them back.
     */
    private void setSecondaryColor(int r, int g, int b) {
        SharedPreferences.Editor editor = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE).edit();
        editor.putInt("secondary_r", r);
        editor.putInt("secondary_g", g);
        editor.putInt("secondary_b", b);
        editor.apply();
    }

    /**
     * Rewrites the API key so that later request URLs carry extra query parameters. For operator
     * "42" and language "en" the stored key is the fixed key prefix followed by
     * &v=3&operator_id=42&locale=en, and a register URL becomes link + "register/?key=" + that
     * whole text. The id is also saved on its own in the operator preferences.
     */
    private void setOperatorID(String operator_id) {
        SharedPreferences.Editor editor = getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE).edit();
        editor.putString("key", "YOUR_API_KEY&v=3&operator_id=" + operator_id +
                "&locale=" + singleton.getLang());
        editor.apply();

        editor = getSharedPreferences(FWL_OPERATOR, PREFERENCE_MODE_PRIVATE).edit();
        editor.putString("operator_id", operator_id);
        editor.apply();
    }

    /**
     * Saves the operator banner in the operator preferences file under "operator_banner".
     */
    private void setOperatorBanner(String operator_banner) {
        SharedPreferences.Editor editor = getSharedPreferences(FWL_OPERATOR, PREFERENCE_MODE_PRIVATE).edit();
        editor.putString("operator_banner", operator_banner);
        editor.apply();
    }

    /**
     * Reads the stored primary components, each defaulting to 0, into an opaque color: stored
     * values 10, 20 and 30 give Color.argb(255, 10, 20, 30).
     */
    private void createPrimaryColor() {
        SharedPreferences colors = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        primary_color = Color.argb(255, colors.getInt("primary_r", 0),
                colors.getInt("primary_g", 0), colors.getInt("primary_b", 0));
    }

    /**
     * Shows the flag of the current language. It walks the application object's language map, and
     * for the entry whose key equals the current language code it loads that entry's string
     * "flag_img" into the round flag view with Picasso. A missing singleton or map, a non-object
     * entry or a missing flag leaves the view unchanged, and JSON errors are ignored.
     */
    private void setLanguages() {
        if (singleton == null) return;

        final JSONObject languages = singleton.getLanguages();
        if (languages == null) return;

        Iterator<?> keys = languages.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            if (key.equals(singleton.getLang())) {
                try {
                    Object obj = languages.get(key);
                    if (obj instanceof JSONObject) {
                        JSONObject language = (JSONObject) obj;
                        String flag;
                        if (language.has("flag_img") && (obj = language.get("flag_img")) instanceof String)
                            flag = (String) obj;
                        else
                            flag = null;

                        if(flag != null) {
                            CircleImageView flag_img = findViewById(R.id.flag);
                            Picasso.get().load(flag).into(flag_img);
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Localizes every label on the screen. Each text comes from Localize under the
     * Login/RegisterView section, and when a translation is missing the view's current text or
     * hint is kept, so running this again never blanks a label. It ends by refreshing the language
     * flag.
     */
    private void initTextUI() {
        TextView motto = findViewById(R.id.motto);
        motto.setTypeface(SLEEKL);

        // Pixel sizes for the motto: the first line uses motto_span_1 and the three later lines
        // use motto_span_2.
        int first = getResources().getDimensionPixelSize(R.dimen.motto_span_1);
        int second = getResources().getDimensionPixelSize(R.dimen.motto_span_2);

        String motto_string_1 = Localize.translate(this, "Login", "RegisterView", "motto_string_1");
        String motto_string_2 = Localize.translate(this, "Login", "RegisterView", "motto_string_2");
        String motto_string_3 = Localize.translate(this, "Login", "RegisterView", "motto_string_3");
        String motto_string_4 = Localize.translate(this, "Login", "RegisterView", "motto_string_4");

        // Each of the first three lines must end in a newline so that the concatenation shows four
        // lines. Translated lines get "\n" appended, while the English fallbacks already include
        // it. The fourth line needs none.
        if (motto_string_1 == null) {
            motto_string_1 = "Connect with your Resort\n";
        } else {
            motto_string_1 += "\n";
        }

        if (motto_string_2 == null) {
            motto_string_2 = "Chat with your Rep Live\n";
        } else {
            motto_string_2 += "\n";
        }

        if (motto_string_3 == null) {
            motto_string_3 = "Chat and meet Others\n";
        } else {
            motto_string_3 += "\n";
        }

        if (motto_string_4 == null) {
            motto_string_4 = "Find and Book things to do";
        }

        // Each span covers its whole string, from 0 to its length. The first line is also bold,
        // and TextUtils.concat keeps all the spans in the combined text.
        SpannableString span1 = new SpannableString(motto_string_1);
        span1.setSpan(new AbsoluteSizeSpan(first), 0, motto_string_1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        span1.setSpan(new StyleSpan(Typeface.BOLD), 0, motto_string_1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString span2 = new SpannableString(motto_string_2);
        span2.setSpan(new AbsoluteSizeSpan(second), 0, motto_string_2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableString span3 = new SpannableString(motto_string_3);
        span3.setSpan(new AbsoluteSizeSpan(second), 0, motto_string_3.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableString span4 = new SpannableString(motto_string_4);
        span4.setSpan(new AbsoluteSizeSpan(second), 0, motto_string_4.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        motto.setText(TextUtils.concat(span1, span2, span3, span4));

        Button button_facebook = findViewById(R.id.facebookButton);
        String facebookButton_text = Localize.translate(this, "Login", "RegisterView", "facebookButton");
        if (facebookButton_text == null) facebookButton_text = button_facebook.getText().toString();
        button_facebook.setText(facebookButton_text);

        String emailField_text = Localize.translate(this, "Login", "RegisterView", "emailField");
        if (emailField_text == null) emailField_text = emailField.getHint().toString();
        emailField.setHint(emailField_text);

        String firstNameField_text = Localize.translate(this, "Login", "RegisterView", "firstnameField");
        if (firstNameField_text == null) firstNameField_text = firstNameField.getHint().toString();
        firstNameField.setHint(firstNameField_text);

        String lastNameField_text = Localize.translate(this, "Login", "RegisterView", "lastnameField");
        if (lastNameField_text == null) lastNameField_text = lastNameField.getHint().toString();
        lastNameField.setHint(lastNameField_text);

        String chooseGenderField_text = Localize.translate(this, "Login", "RegisterView", "genderField");
        if (chooseGenderField_text == null) chooseGenderField_text = chooseGenderField.getHint().toString();
        chooseGenderField.setHint(chooseGenderField_text);

        // A gender already picked in the sheet is shown again in the current language, so
        // switching language also updates the filled-in field.
        if (pre_gender != null) {
            if (pre_gender.equals("male")) {
                String genderFieldMale_text = Localize.translate(this, "Login", "RegisterView", "genderFieldMale");
                if (genderFieldMale_text == null) genderFieldMale_text = "Male";
                chooseGenderField.setText(genderFieldMale_text);
            }
        }

        if (pre_gender != null) {
            if (pre_gender.equals("female")) {
                String genderFieldFemale_text = Localize.translate(this, "Login", "RegisterView", "genderFieldFemale");
                if (genderFieldFemale_text == null) genderFieldFemale_text = "Female";
                chooseGenderField.setText(genderFieldFemale_text);
            }
        }

        String passwordField_text = Localize.translate(this, "Login", "RegisterView", "passwordField");
        if (passwordField_text == null) passwordField_text = passwordField.getHint().toString();
        passwordField.setHint(passwordField_text);

        TextView terms_text = findViewById(R.id.terms_text);
        String termsLabel_text = Localize.translate(this, "Login", "RegisterView", "termsLabel");
        if (termsLabel_text == null) termsLabel_text = terms_text.getText().toString();
        terms_text.setText(termsLabel_text);

        String loginButton_text = Localize.translate(this, "Login", "RegisterView", "loginButton");
        if (loginButton_text == null) loginButton_text = loginButton.getText().toString();
        loginButton.setText(loginButton_text);

        TextView alreadyAMember = findViewById(R.id.alreadyAMember);
        String alreadyAMember_text = Localize.translate(this, "Login", "RegisterView", "alreadyAMember");
        if (alreadyAMember_text == null) alreadyAMember_text = alreadyAMember.getText().toString();
        alreadyAMember.setText(alreadyAMember_text);

        Button loginToAccount = findViewById(R.id.loginToAccount);
        String loginToAccountButton_text = Localize.translate(this, "Login", "RegisterView", "loginToAccountButton");
        if (loginToAccountButton_text == null) loginToAccountButton_text = loginToAccount.getText().toString();
        loginToAccount.setText(loginToAccountButton_text);

        TextView moreText_top = findViewById(R.id.more_text_top);
        TextView moreText_bottom = findViewById(R.id.more_text_bottom);
        moreText_top.setTypeface(SLEEKL);
        moreText_bottom.setTypeface(SLEEKL);
        // The same "more options" label appears on both scroll arrows, with a string resource as
        // the fallback.
        String moreText = Localize.translate(this, "Login", "RegisterView", "moreRegisterOptionsButton");
        if (moreText == null) moreText = getString(R.string.more_register_options);
        moreText_top.setText(moreText);
        moreText_bottom.setText(moreText);

        setLanguages();
    }

    /**
     * Returns one of the three generic alert texts, chosen by action: "title", "content" or
     * "button". All three translations are looked up on every call, with English fallbacks of
     * "ERROR", "Check your internet connection" and "Ok". Any other action string returns the
     * button text.
     */
    private String alertText(String action) {
        String title = Localize.translate(this,"alert", "alert_title", null);
        if (title == null) title = "ERROR";

        String content = Localize.translate(this,"alert", "alert_content", null);
        if (content == null) content = "Check your internet connection";

        String button = Localize.translate(this,"alert", "alert_button_ok", null);
        if (button == null) button = "Ok";

        switch (action) {
            case "title":
                return title;
            case "content":
                return content;
            case "button":
            default:
                return button;
        }
    }
}
