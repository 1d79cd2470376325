package me.mibenia.destinationservices.Login;

import android.accounts.Account;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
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
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.shobhitpuri.custombuttons.GoogleSignInButton;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;

import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.GuestViews.GuestHome;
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

/**
 * Owns every login route. The nested static tasks reach back into its private fields and helpers
 * through a WeakReference, so once the activity has been collected, each task callback returns
 * early instead of keeping the activity alive.
 */
public class LoginScreen extends AppCompatActivity {
    // request code
    private static final int REQUEST_LANG = 5264;

    // instance class values
    private static final int PREFERENCE_MODE_PRIVATE = 0;
    /**
     * Names of the shared preference files. API_DATA holds the base link and key, MAIN_DELEGATE
     * holds the user's profile, credentials and links, FWL_COLORS and FWL_OPERATOR hold the
     * branding, and LANG holds the chosen language and the first_init flag. All of them are opened
     * with mode 0, which is the value of Context.MODE_PRIVATE.
     */
    private static final String API_DATA = "API";
    private static final String MAIN_DELEGATE = "mainDelegate";
    private static final String FWL_COLORS = "colors";
    private static final String FWL_OPERATOR = "operator";
    private static final String LANG = "lang";

    // instance class fields
    private int operators_total = 0;

    /**
     * Opened in onCreate before tryGetLang runs. Other code reads it to learn whether the user has
     * picked a language (the LANG key) and whether this is the first start with network
     * (first_init).
     */
    private SharedPreferences langPrefs;

    /**
     * Opaque ARGB color that createPrimaryColor builds from the stored primary_r, primary_g and
     * primary_b values; the fallback channels 132, 189, 0 give 0xFF84BD00. It tints the login
     * button in onCreate and again after ParseDefaults finishes.
     */
    private int primary_color;

    /**
     * Spinner drawn on the login button while a login request runs. It takes the place of the
     * button's right-hand drawable, whose alpha is 0 while the spinner shows and 255 again once
     * the request ends.
     */
    private CircularProgressView progressView;
    /**
     * Spinner shown while translations and defaults load. tryGetLang starts it when network is
     * available, and errorParsingLogin stops it once no automatic login takes over.
     */
    private CircularProgressView defaults_spinner;
    private ScrollView main_scroll;
    /**
     * Created lazily in onResume, paused in onPause, and released and set back to null in
     * onDestroy. A null value makes the next onResume build a new player.
     */
    private SimpleExoPlayer player;

    private EditText emailField;
    private EditText passwordField;
    private Button loginButton;

    /**
     * Credentials picked by LoginAction.onPreExecute on the main thread and read by its
     * doInBackground. AsyncTask runs those two steps in that order, so the worker sees the values
     * chosen for its own run.
     */
    private String pre_email;
    private String pre_pass;

    // fonts
    private Typeface SLEEKL;

    // HOOHSingleton object
    private HOOHSingleton singleton;

    // FB Callback manager
    public static CallbackManager callbackmanager;

    // Google login
    private GoogleSignInClient mGoogleSignInClient;

    // code to initiate google+ login request
    private static final int RC_SIGN_IN = 9001;


    // initialize activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the steps below matters. The singleton must be read before setupGoogleLogin
        // and setOperatorID use it, the API link must be stored before any request task reads it,
        // primary_color must be built before the login button is tinted, and langPrefs must be
        // opened before tryGetLang runs at the end.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_screen);

        // From Lollipop on, content is laid out under the status bar, so the full-screen layout
        // and its video show behind it. setStatusBarColor only takes effect when the window is not
        // translucent-status, which is why the helper is called with false for that flag before
        // the transparent color is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            MibeniaUtils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // get HOOHSingleton instance
        singleton = (HOOHSingleton) getApplicationContext();
        // every log-out opens a new login screen: signed out until a log-in here or a registration
        singleton.setUser_is_logged_in(false);

        // set up scrollview
        setupScrollView();

        // init google login button
        setupGoogleLogin();

        // defaults spinner
        defaults_spinner = findViewById(R.id.defaults_spinner);

        // get firebase token
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                // The listener fires asynchronously, and the Firebase token is saved as the device
                // token. Every login request sends that value as device_token, so a request
                // started before this listener runs sends whatever SharedPrefManager held before.
                String newToken = instanceIdResult.getToken();
                SharedPrefManager.getInstance(getApplicationContext()).saveDeviceToken(newToken);
            }
        });

        // set API shared preferences
        SharedPreferences apiPrefs = getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
        SharedPreferences.Editor apiEditor = apiPrefs.edit();

        // check if any of these values are null
        String link = apiPrefs.getString("link", null);
        String key = apiPrefs.getString("key", null);
        // The base link is written only when either value is missing, for example on a first
        // start; an existing link is kept. The key is not written here: setOperatorID, which runs
        // just below on every start, overwrites it.
        if (link == null || key == null) {
            // api link
            apiEditor.putString("link", "https://app.example/api/");
            apiEditor.apply();
        }

        // set operator id, primary and secondary color fallback
        setOperatorID("");
        // Each start clears the operator id and resets the current colors to the fallback palette:
        // primary 132, 189, 0 and secondary 203, 96, 21. A later login with an operator, or
        // ParseDefaults, replaces them. setPrimaryColor also rebuilds primary_color, which the
        // login button tint further down reads.
        setPrimaryColor(132, 189, 0);
        setSecondaryColor(203, 96, 21);

        // The default_* color keys get the same fallback. ParseDefaults later overwrites both the
        // current and the default keys with server values, while a login's operator data changes
        // only the current ones.
        setPrimaryDefaultColor(132, 189, 0);
        setSecondaryDefaultColor(203, 96, 21);

        // check for language preference
        langPrefs = getSharedPreferences(LANG, PREFERENCE_MODE_PRIVATE);
        // first_init is written true only when the key is absent, which happens on the first start
        // after install or after the preferences were cleared. tryGetLang sets it to false on the
        // first start that has network, so a first start without network leaves it pending.
        if (!langPrefs.contains("first_init")) {
            SharedPreferences.Editor langEditor = langPrefs.edit();
            langEditor.putBoolean("first_init", true);
            langEditor.apply();
        }

        // initialize progress view
        progressView = findViewById(R.id.progress_view);

        // initialize fonts
        SLEEKL = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
        // The light face is used for text and fields and the bold face for buttons. SLEEKL is kept
        // in a field because initTextUI applies it again on each call.
        Typeface SLEEKB = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");

        // email edit field
        emailField = findViewById(R.id.emailField);
        emailField.setTypeface(SLEEKL);
        emailField.setTextSize(15);

        // password edit field
        passwordField = findViewById(R.id.passwordField);
        passwordField.setTypeface(SLEEKL);
        passwordField.setTextSize(15);

        // login btn
        loginButton = findViewById(R.id.loginButton);
        loginButton.setTypeface(SLEEKB);
        loginButton.setTextSize(15);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 2 of getCompoundDrawables is the right-hand drawable, so a button without
                // one ignores taps. Its alpha drops to 0 so that progressView shows in its place.
                // Either LoginAction.onPostExecute or the offline branch of tryAutoLogin restores
                // it to 255.
                if (loginButton.getCompoundDrawables()[2] != null) {
                    loginButton.getCompoundDrawables()[2].setAlpha(0);
                    progressView.startAnimation();
                    progressView.setVisibility(View.VISIBLE);

                    // try auto login
                    tryAutoLogin();
                }
            }
        });

        // show language view
        RelativeLayout languageView = findViewById(R.id.languageView);
        // Opens the language picker for a result. A RESULT_OK reply is handled under REQUEST_LANG
        // in onActivityResult, which stores the choice and redraws the texts.
        languageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent language = new Intent(LoginScreen.this, Language.class);
                startActivityForResult(language, REQUEST_LANG);
                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            }
        });

        // set login button background color
        Drawable background = loginButton.getBackground();
        // The background is wrapped and then mutated before tinting, so the tint changes only this
        // button's own drawable state and not state shared with other views that use the same
        // background. ParseDefaults repeats this once the server colors are known.
        if (background != null) {
            Drawable wrapDrawable = DrawableCompat.wrap(background).mutate();
            DrawableCompat.setTint(wrapDrawable, primary_color);
            loginButton.setBackground(wrapDrawable);
        }

        // create account btn
        Button createAccountBtn = findViewById(R.id.createAccount);
        createAccountBtn.setTypeface(SLEEKB);
        createAccountBtn.setTextSize(12);

        createAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // start register activity
                Intent createAccount = new Intent(LoginScreen.this, RegisterScreen.class);
                // operators_total starts at 0 and is filled only by ParseDefaults from
                // operator.total. Opening the register screen before defaults arrive, or without
                // network, therefore passes 0.
                createAccount.putExtra("operators_total", operators_total);
                startActivity(createAccount);
                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            }
        });

        // guest btn
        Button guestBtn = findViewById(R.id.continueAsGuest);
        guestBtn.setTypeface(SLEEKB);
        guestBtn.setTextSize(12);

        guestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guest mode opens GuestHome and leaves the singleton's logged-in flag false, as
                // onCreate set it.
                Intent continueAsGuest = new Intent(LoginScreen.this, GuestHome.class);
                startActivity(continueAsGuest);
                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            }
        });

        // forgot password btn
        Button forgotBtn = findViewById(R.id.forgotButton);
        forgotBtn.setTypeface(SLEEKB);
        forgotBtn.setTextSize(12);

        forgotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent forgotPassword = new Intent(LoginScreen.this, ForgotPassword.class);
                // Request code 100 is also used by the deep link in checkAutologinMethod. On
                // RESULT_OK, onActivityResult reads email and password extras from the reply and
                // logs in with them.
                startActivityForResult(forgotPassword, 100);
                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            }
        });

        // not member / register later
        TextView notAMember = findViewById(R.id.notAMemberYet);
        notAMember.setTypeface(SLEEKL);
        notAMember.setTextSize(12);

        TextView registerLater = findViewById(R.id.registerLater);
        registerLater.setTypeface(SLEEKL);
        registerLater.setTextSize(12);

        // facebook login btn
        Button fbLogin = findViewById(R.id.facebookButton);
        fbLogin.setTypeface(SLEEKB);
        fbLogin.setTextSize(15);

        // Starts a Facebook login. Its result comes back through the final else branch of
        // onActivityResult, which hands it to callbackmanager.
        fbLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // initiate facebook login
                facebookLoginManager();
            }
        });

        // Starts the startup chain, which ends either in an automatic login that opens another
        // screen or in errorParsingLogin revealing the form. Everything the chain touches,
        // including fonts, views, langPrefs and the API preferences, has been set up above.
        tryGetLang();
    }

    // setup scrollview
    private void setupScrollView() {
        // anim down img
        RelativeLayout down_layout = findViewById(R.id.down_layout);
        // Bounces the down arrow 20 px down and back every 800 ms, at constant speed and with no
        // end. The up arrow below does the same with -20 px.
        ObjectAnimator moveAnimationDown = ObjectAnimator.ofFloat(down_layout, "translationY", 0.0F, 20.0F, 0.0F);
        moveAnimationDown.setInterpolator(new LinearInterpolator());
        moveAnimationDown.setRepeatCount(ValueAnimator.INFINITE);
        moveAnimationDown.setDuration(800);
        moveAnimationDown.start();

        // anim top img
        RelativeLayout up_layout = findViewById(R.id.up_layout);
        ObjectAnimator moveAnimationTop = ObjectAnimator.ofFloat(up_layout, "translationY", 0.0F, -20.0F, 0.0F);
        moveAnimationTop.setInterpolator(new LinearInterpolator());
        moveAnimationTop.setRepeatCount(ValueAnimator.INFINITE);
        moveAnimationTop.setDuration(800);
        moveAnimationTop.start();

        // layouts sized to the scroll view height
        final RelativeLayout top_layout = findViewById(R.id.top_layout);
        final RelativeLayout bottom_layout = findViewById(R.id.bottom_layout);

        // main_scroll is assigned further down in this method, but the listener reads the field
        // only when clicked, and by then it is set. Posting defers the scroll until after any
        // pending layout, so fullScroll works on measured content; FOCUS_DOWN jumps to the bottom
        // page and FOCUS_UP to the top page.
        down_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                main_scroll.post(new Runnable() {
                    public void run() {
                        main_scroll.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        });
        up_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                main_scroll.post(new Runnable() {
                    public void run() {
                        main_scroll.fullScroll(View.FOCUS_UP);
                    }
                });
            }
        });

        // set scrollview
        main_scroll = findViewById(R.id.main_scroll);

        // Runs after the first layout pass, when the scroll view has a real height. Both page
        // layouts are then sized to exactly one scroll-view height, so the screen shows one whole
        // page at a time. For example, a scroll view 1920 px tall makes both layouts 1920 px tall.
        main_scroll.post(new Runnable() {
            public void run() {
                int sHeight = main_scroll.getHeight();
                top_layout.getLayoutParams().height = sHeight;
                top_layout.requestLayout();
                bottom_layout.getLayoutParams().height = sHeight;
                bottom_layout.requestLayout();
            }
        });

        // Vertical swipes jump between the two pages, and horizontal swipes are received and
        // ignored. onSwipeTop scrolls to the bottom page and onSwipeBottom scrolls back to the
        // top. smoothScrollTo clamps its target to the scroll range, so passing getBottom() lands
        // on the last page.
        SwipeEvents.detect(main_scroll, new SwipeEvents.SwipeCallback() {
            @Override
            public void onSwipeRight() {
                // pass
            }

            @Override
            public void onSwipeLeft() {
                // pass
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
            public void onSwipeBottom() {

                main_scroll.post(new Runnable() {
                    public void run() {
                        main_scroll.smoothScrollTo(0, 0);
                    }
                });
            }
        });
    }

    // setup google login
    private void setupGoogleLogin() {
        // initialize google login button
        GoogleSignInButton googleLoginBtn = findViewById(R.id.sign_in_button);

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.login_with_google_client_id))
                .requestEmail()
                .requestScopes(new Scope("profile"))
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // save to singleton
        singleton.setGoogleClient(mGoogleSignInClient);

        // The sign-in intent's result comes back under RC_SIGN_IN in onActivityResult. There the
        // chosen account is exchanged for an access token before the server login runs.
        googleLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open google sign-in
                Intent googleSignIn = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(googleSignIn, RC_SIGN_IN);
            }
        });
    }

    // check app callback for autologin
    private void checkAutologinMethod() {
        // check if entering app using hooh:// (scheme) intent filter
        if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            Uri intentUri = getIntent().getData();
            if (intentUri != null && intentUri.getScheme() != null) {
                String scheme = intentUri.getScheme();
                if (scheme != null && scheme.equals("hooh")) {
                    String host = intentUri.getHost();
                    if (host != null && host.equals("forgotPassword")) {
                        // getQueryString returns decoded values. When a parameter name repeats,
                        // only its first value is kept.
                        HashMap parms = getQueryString(intentUri.toString());
                        if (parms.containsKey("email") && parms.containsKey("code")) {
                            String email = (String) parms.get("email");
                            String code = (String) parms.get("code");
                            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(code)) {
                                // redirect to forgot password activity
                                Intent forgotPassword = new Intent(LoginScreen.this, ForgotPassword.class);
                                forgotPassword.putExtra("email", email);
                                forgotPassword.putExtra("code", code);
                                startActivityForResult(forgotPassword, 100);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        }
                    } else {
                        // check autologin
                        checkAutoLogin();
                    }
                } else {
                    // check autologin
                    checkAutoLogin();
                }
            } else {
                // check autologin
                checkAutoLogin();
            }
        } else {
            // check autologin
            checkAutoLogin();
        }
    }

    // create player and init video
    private void createPlayer() {
        // 1. Create a default TrackSelector
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Standard ExoPlayer setup with an adaptive track selector driven by a bandwidth meter.
        // The only media played here is the local login_video resource.
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        // 2. ExoPlayer is the core player class
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        // Video scaling crops instead of letterboxing, and RESIZE_MODE_ZOOM fills the view while
        // keeping the aspect ratio. The transparent shutter lets the layout behind show until the
        // first frame is drawn, and keep-screen-on holds the display awake while the view is
        // shown.
        player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        PlayerView exoPlayerView = findViewById(R.id.videoView);
        exoPlayerView.setPlayer(player);
        exoPlayerView.setKeepScreenOn(true);

        exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        exoPlayerView.setShutterBackgroundColor(Color.TRANSPARENT);

        // 3. Define the raw video media source.
        final DataSpec videoSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.login_video));
        final RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(this);

        // Opening and then closing the source once checks that the raw resource resolves. A
        // failure is only logged, and the setup continues.
        try {
            rawResourceDataSource.open(videoSpec);
            rawResourceDataSource.close();
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            e.printStackTrace();
        }

        // The factory returns the same RawResourceDataSource instance on every call instead of
        // creating a new one.
        DataSource.Factory factory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return rawResourceDataSource;
            }
        };
        ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(factory).createMediaSource(videoSpec.uri);
        // A LoopingMediaSource built without a count repeats the clip with no end.
        LoopingMediaSource loopingSource = new LoopingMediaSource(videoSource);

        // 4. Prepare the player with the source.
        player.prepare(loopingSource);
        // The video is muted, rewound and set to play as soon as it is prepared. onResume repeats
        // the rewind and play for a player that already exists.
        player.setVolume(0.0f);
        player.seekTo(0);
        player.setPlayWhenReady(true);
    }

    // get query from uri
    public static HashMap<String, String> getQueryString(String url_str) {
        // Builds a map of the URI's query parameters. getQueryParameterNames works only on
        // hierarchical URIs and throws for opaque ones such as mailto:x. The deep link passed in
        // from checkAutologinMethod has a host, so it is hierarchical.
        Uri uri = Uri.parse(url_str);
        Set<String> parameterNames = uri.getQueryParameterNames();
        HashMap params = new HashMap<String, String>();

        for (String parameterName : parameterNames) {
            if (parameterName != null) {
                // getQueryParameter returns the decoded first value for a name. For example,
                // email=x%2By gives x+y, and a second email pair is ignored.
                String value = uri.getQueryParameter(parameterName);
                if (value != null) {
                    params.put(parameterName, value);
                }
            }
        }

        return params;
    }

    // fb login handler
    public void facebookLoginManager() {
        // initialize callback manager and facebook login
        callbackmanager = CallbackManager.Factory.create();
        // Each tap replaces the static CallbackManager with a new one. The login result arrives
        // later through onActivityResult, which forwards it to callbackmanager, so registering the
        // callback after starting the login still receives the result. The requested read
        // permissions are public_profile and email.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        // On success the server login runs through tryAutoLoginFB, whose task reads the current
        // access token. Cancel and error leave the screen as it is.
        LoginManager.getInstance().registerCallback(callbackmanager,
            new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // login on server with facebook token
                    tryAutoLoginFB();
                }

                @Override
                public void onCancel() {
                    // pass
                }

                @Override
                public void onError(FacebookException exception) {
                    // pass
                }
            }
        );
    }

    // activity becomes visible
    @Override
    protected void onStart() {
        // initTextUI runs on every start, so the texts follow a language change made while another
        // screen was on top.
        super.onStart();

        // init text UI
        initTextUI();
    }

    // check auto login
    public void checkAutoLogin() {
        // check has saved email or not anymore
        SharedPreferences prefs = getSharedPreferences(MAIN_DELEGATE, PREFERENCE_MODE_PRIVATE);
        // Automatic login tries a saved email first, then a current Facebook token, then a silent
        // Google sign-in. Only one route runs per call: a route that fails shows the form and does
        // not fall through to the next.
        String email = prefs.getString("email", null);
        if (email != null) {
            // start auto login
            tryAutoLogin();
        } else {
            // check if user already login with fb before
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null) {
                // start auto login for facebook user
                tryAutoLoginFB();
            } else {
                // check google login
                if (mGoogleSignInClient != null) {
                    // silentSignIn completes without showing any UI. An unsuccessful task or a
                    // null account leads to errorParsingLogin and the form; a successful one
                    // starts GetAccessToken on a worker thread.
                    Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
                    task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(Task<GoogleSignInAccount> task) {
                            if (task.isSuccessful()) {
                                GoogleSignInAccount account = task.getResult();
                                if (account != null) {
                                    // get access token
                                    GetAccessToken getAccessToken = new GetAccessToken(LoginScreen.this, account);
                                    getAccessToken.execute();
                                } else {
                                    errorParsingLogin();
                                }
                            } else {
                                errorParsingLogin();
                            }
                        }
                    });
                } else {
                    // error parsing
                    errorParsingLogin();
                }
            }
        }
    }

    // go as user
    private void continueAsUser() {
        // check for notifications
        String notification = null;
        // A notification extra in the launching intent is passed on to HomeView. When the extra is
        // absent or null, nothing is added.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("notification")) {
                    notification = bundle.getString("notification", null);
                }
            }
        }

        // set user is logged in
        HOOHSingleton singleton = (HOOHSingleton) getApplicationContext();
        // The session is marked logged in before HomeView opens with check_in set to true, an
        // extra the holidays route does not send. LoginScreen is not finished, so it stays on the
        // back stack below.
        singleton.setUser_is_logged_in(true);

        // Create an Intent to start the HomeView
        Intent homeViewIntent = new Intent(this, HomeView.class);
        homeViewIntent.putExtra("check_in", true);

        if (notification != null) {
            homeViewIntent.putExtra("notification", notification);
        }

        startActivity(homeViewIntent);
        overridePendingTransition(R.anim.slide_in, R.anim.nothing);
    }

    // go as a user selected from holiday
    private void continueAsUserHoliday() {
        // check for notifications
        String notification = null;
        // Works like continueAsUser, but it opens MyHolidays and sends no check_in extra. The
        // parse tasks choose this route when the reply's has_holiday is true.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("notification")) {
                    notification = bundle.getString("notification", null);
                }
            }
        }

        // set user is logged in
        HOOHSingleton singleton = (HOOHSingleton) getApplicationContext();
        singleton.setUser_is_logged_in(true);

        // Create an Intent to start the MyHolidays
        Intent holidaysIntent = new Intent(this, MyHolidays.class);

        if (notification != null) {
            holidaysIntent.putExtra("notification", notification);
        }

        startActivity(holidaysIntent);
        overridePendingTransition(R.anim.slide_in, R.anim.nothing);
    }

    // handle results from started activities
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        if (requestCode == 100) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // autologin
                String email = data.getStringExtra("email");
                // data is the reply from ForgotPassword; its email and password become the saved
                // credentials.
                String password = data.getStringExtra("password");

                // store user datas
                SharedPreferences preferences = getSharedPreferences(MAIN_DELEGATE, PREFERENCE_MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("email", email);
                editor.putString("password", password);

                // commit writes synchronously and reports success. checkAutoLogin reads the same
                // file right away and so finds the new email, which sends it down the credential
                // route. If the write fails, nothing further happens.
                if (editor.commit()) {
                    // try to check autologin
                    checkAutoLogin();
                }
            }
        } else if (requestCode == REQUEST_LANG) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // save fallback language
                SharedPreferences.Editor langEditor = langPrefs.edit();
                // Storing the chosen language under LANG marks it as picked by the user. The
                // offline paths check this key and, when it is present, no longer replace the
                // language with the device locale.
                langEditor.putString(LANG, singleton.getLang());
                if (langEditor.commit()) {
                    // init text UI
                    initTextUI();
                }
            }
        } else if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when the user cancels or sign-in fails; the exception
            // is only logged and the screen stays as it is. A null account is also ignored.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);

                // check account
                if (account != null) {

                    // get access token
                    GetAccessToken getAccessToken = new GetAccessToken(LoginScreen.this, account);
                    getAccessToken.execute();
                }
            } catch (ApiException e) {
                e.printStackTrace();
            }
        } else {
            // Any other request code, including the Facebook login's, goes to the static
            // callbackmanager, which facebookLoginManager creates before it starts that login.
            callbackmanager.onActivityResult(requestCode, resultCode, data);
        }
    }

    // activity is sent to the background
    @Override
    public void onPause() {
        super.onPause();

        // Pauses playback without releasing the player. onResume rewinds to 0 in any case.
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    // activity is in the foreground again
    @Override
    public void onResume() {
        super.onResume();

        // An existing player restarts the clip from the beginning. A missing player, as on first
        // start or after onDestroy, is built by createPlayer.
        if (player != null) {
            player.seekTo(0);
            player.setPlayWhenReady(true);
        } else {
            // create player and init video
            createPlayer();
        }
    }

    // use onDestroy to release the player
    @Override
    public void onDestroy() {
        super.onDestroy();

        // release exo player
        if (player != null) {
            // Setting the field to null lets a later onResume build a fresh player instead of
            // touching the released one.
            player.release();
            player = null;
        }
    }

    // get device name
    public String getDeviceName() {
        // Sent as the device parameter of each login. The prefix check is case-sensitive. For
        // example, manufacturer maker with model M1 gives Maker M1, and model maker M1, which
        // starts with maker, gives Maker M1 from the model alone.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    // capitalize name
    private String capitalize(String s) {
        // Uppercases only the first character and returns other strings unchanged; null or empty
        // input gives an empty string. For example, m1 becomes M1 and M1x stays M1x.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    // try to get language and parse
    public void tryGetLang() {
        // check network availability
        if (MibeniaUtils.isNetworkAvailable(this)) {
            // check if already check first init?
            boolean first_init = false;
            // first_init is read and then set to false before GetLang starts, so GetLang's
            // device-locale step runs on only one start with network. The local variable carries
            // the old value into the task.
            if (langPrefs.contains("first_init")) {
                first_init = langPrefs.getBoolean("first_init", false);
                if (first_init) {
                    SharedPreferences.Editor langEditor = langPrefs.edit();
                    langEditor.putBoolean("first_init", false);
                    langEditor.apply();
                }
            }

            // Starts the defaults spinner unless it is already showing. errorParsingLogin hides it
            // again.
            if (defaults_spinner.getVisibility() == View.INVISIBLE || defaults_spinner.getVisibility() == View.GONE) {
                defaults_spinner.startAnimation();
                defaults_spinner.setVisibility(View.VISIBLE);
            }

            // get lang
            GetLang getLang = new GetLang(this, first_init);
            getLang.execute();
        } else {
            // read from raw local lang
            String langInput = readRawResource();
            // Without network, the bundled fallback_lang resource is read in place of the
            // downloaded translation. For an empty resource readRawResource returns an empty
            // string, not null; that string fails to parse and leaves jsonObject null.
            JSONObject jsonObject = null;

            if (langInput != null) {
                try {
                    jsonObject = new JSONObject(langInput);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                // check for language
                if (jsonObject != null && jsonObject.has("Login")) {
                    // Login.LoginView.motto_string_1 maps language codes to texts, and its keys
                    // are used as the list of languages the translation has. A missing level or a
                    // value of the wrong type skips the language check.
                    Object login_object = jsonObject.get("Login");
                    if (login_object instanceof JSONObject) {
                        JSONObject JSONLogin = (JSONObject) login_object;
                        if (JSONLogin.has("LoginView")) {
                            Object login_view_object = JSONLogin.get("LoginView");
                            if (login_view_object instanceof JSONObject) {
                                JSONObject JSONLoginView = (JSONObject) login_view_object;
                                if (JSONLoginView.has("motto_string_1")) {
                                    Object translate_object = JSONLoginView.get("motto_string_1");
                                    if (translate_object instanceof JSONObject) {
                                        JSONObject JSONTranslate = (JSONObject) translate_object;

                                        // get locale app lang
                                        Locale locale = getApplicationContext().getResources().getConfiguration().locale;
                                        String appLang = locale.getLanguage();

                                        // Without network, the device language is adopted only if
                                        // the user never picked one (no LANG key) and the
                                        // translation has it. For example, device language fr, no
                                        // saved choice and an fr key set the language to fr; with
                                        // a saved choice the language stays as it is.
                                        if (!langPrefs.contains(LANG) && JSONTranslate.has(appLang)) {
                                            singleton.setLang(appLang);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // init TextUI
            initTextUI();

            // try to get defaults
            tryGetDefaults();
        }
    }

    // write to file
    private void writeToFile(String data) {
        try {
            // Replaces lang.json in app-private storage with the downloaded translation on each
            // successful fetch. An IO failure is only logged.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput("lang.json", MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    // read raw resource
    private String readRawResource() {
        // Reads the bundled fallback_lang resource into a single string.
        InputStream inputStream = this.getResources().openRawResource(R.raw.fallback_lang);
        return readStream(inputStream);
    }

    // read stream
    private String readStream(InputStream is) {
        // The \\A delimiter matches only at the start of input, so the first token is the whole
        // stream; an empty stream has no token and gives an empty string. Closing the scanner also
        // closes the stream.
        Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        String result = s.hasNext() ? s.next() : "";
        s.close();
        return result;
    }

    // get lang from file
    private String getLang() {
        String ret = null;

        try {
            // When lang.json does not exist, openFileInput throws FileNotFoundException, which is
            // an IOException; it is logged and null is returned. GetLang calls this right after
            // writeToFile.
            InputStream inputStream = openFileInput("lang.json");

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // Lines are joined without their line breaks. JSON allows raw line breaks only
                // between tokens, so parsing the joined text gives the same object.
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    // try to get defaults
    public void tryGetDefaults() {
        // show language view
        showLangView();

        // check internet connection before running updates
        if (MibeniaUtils.isNetworkAvailable(this)) {
            // get defaults from back-end
            GetDefaults getDefaults = new GetDefaults(this);
            // With network, GetDefaults fetches the server defaults. Each of its outcomes, and
            // each outcome of the ParseDefaults it may start, ends in checkAutologinMethod,
            // provided the activity still exists.
            getDefaults.execute();
        } else {
            // Without network, the defaults request is skipped and the autologin check runs at
            // once. showLangView has already revealed the language button and the motto on both
            // paths.
            checkAutologinMethod();
        }
    }

    // setup operator id
    private void setOperatorID(String op_id) {
        // get ApiData prefs
        SharedPreferences apiPrefs = getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);

        // save API key data user
        SharedPreferences.Editor editor = apiPrefs.edit();
        // The stored key is a query-string tail: the base key followed by v=3, the operator id and
        // the current language. Request tasks append it after key=. For example, operator 42 and
        // language de give a key ending in &v=3&operator_id=42&locale=de. The locale is fixed when
        // this runs, so a later language change reaches requests only after this is called again.
        String newKey = "YOUR_API_KEY&v=3&operator_id="+op_id+"&locale="+singleton.getLang();
        editor.putString("key", newKey);
        editor.apply();

        // save to local storage
        SharedPreferences operatorPrefs = getSharedPreferences(FWL_OPERATOR, PREFERENCE_MODE_PRIVATE);

        // save operator id
        SharedPreferences.Editor operatorEditor = operatorPrefs.edit();
        // The bare operator id is also kept in the operator file, next to the banner and logo
        // links.
        operatorEditor.putString("operator_id", op_id);
        operatorEditor.apply();
    }

    // set operator banner
    private void setOperatorBanner(String img_link) {
        // Current banner link. ParseDefaults writes it, and so does any login whose reply names an
        // operator.
        SharedPreferences operatorPrefs = getSharedPreferences(FWL_OPERATOR, PREFERENCE_MODE_PRIVATE);

        // save operator banner
        SharedPreferences.Editor operatorEditor = operatorPrefs.edit();
        operatorEditor.putString("operator_banner", img_link);
        operatorEditor.apply();
    }

    // set default operator banner
    private void setOperatorBannerDefault(String img_link) {
        // Default banner link. Only ParseDefaults writes it, so a login with another operator
        // leaves the server default in place.
        SharedPreferences operatorPrefs = getSharedPreferences(FWL_OPERATOR, PREFERENCE_MODE_PRIVATE);

        // save default operator banner
        SharedPreferences.Editor operatorEditor = operatorPrefs.edit();
        operatorEditor.putString("default_operator_banner", img_link);
        operatorEditor.apply();
    }

    // set main logo
    private void setMainLogo(String logo_link) {
        // Current logo link, written by ParseDefaults and by logins whose reply names an operator.
        SharedPreferences operatorPrefs = getSharedPreferences(FWL_OPERATOR, PREFERENCE_MODE_PRIVATE);

        // save main logo
        SharedPreferences.Editor operatorEditor = operatorPrefs.edit();
        operatorEditor.putString("main_logo", logo_link);
        operatorEditor.apply();
    }

    // set default main logo
    private void setMainLogoDefault(String logo_link) {
        // Default logo link, written only by ParseDefaults.
        SharedPreferences operatorPrefs = getSharedPreferences(FWL_OPERATOR, PREFERENCE_MODE_PRIVATE);

        // save default main logo
        SharedPreferences.Editor operatorEditor = operatorPrefs.edit();
        operatorEditor.putString("default_main_logo", logo_link);
        operatorEditor.apply();
    }

    // set primary color
    private void setPrimaryColor(int r, int g, int b) {
        // save primary colors
        SharedPreferences colorPrefs = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        SharedPreferences.Editor editor = colorPrefs.edit();
        // Writes the three channels with apply and then rebuilds primary_color at once. apply
        // updates the in-memory preferences before it returns, so createPrimaryColor already reads
        // the new values.
        editor.putInt("primary_r", r);
        editor.putInt("primary_g", g);
        editor.putInt("primary_b", b);
        editor.apply();

        // create primary color
        createPrimaryColor();
    }

    // set secondary color
    private void setSecondaryColor(int r, int g, int b) {
        // save secondary colors
        SharedPreferences colorPrefs = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        SharedPreferences.Editor editor = colorPrefs.edit();
        // The secondary color is only stored; this screen neither builds nor draws it.
        editor.putInt("secondary_r", r);
        editor.putInt("secondary_g", g);
        editor.putInt("secondary_b", b);
        editor.apply();
    }

    // set primary default color
    private void setPrimaryDefaultColor(int r, int g, int b) {
        // save default primary colors
        SharedPreferences colorPrefs = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        SharedPreferences.Editor editor = colorPrefs.edit();
        // Default channels, written at startup and by ParseDefaults; the login parse tasks never
        // change them.
        editor.putInt("default_primary_r", r);
        editor.putInt("default_primary_g", g);
        editor.putInt("default_primary_b", b);
        editor.apply();
    }

    // set secondary default color
    private void setSecondaryDefaultColor(int r, int g, int b) {
        // save default secondary colors
        SharedPreferences colorPrefs = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        SharedPreferences.Editor editor = colorPrefs.edit();
        editor.putInt("default_secondary_r", r);
        editor.putInt("default_secondary_g", g);
        editor.putInt("default_secondary_b", b);
        editor.apply();
    }

    // helper create primary color
    private void createPrimaryColor() {
        SharedPreferences colorPrefs = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        // A missing channel reads as 0, and alpha is fixed at 255. For example, 132, 189, 0 give
        // 0xFF84BD00.
        int pr = colorPrefs.getInt("primary_r", 0);
        int pg = colorPrefs.getInt("primary_g", 0);
        int pb = colorPrefs.getInt("primary_b", 0);
        primary_color = Color.argb(255, pr, pg, pb);
    }

    // setup terms url
    private void setTermsURL(String linkTerms) {
        // set user data prefs
        SharedPreferences userPrefs = getSharedPreferences(MAIN_DELEGATE, PREFERENCE_MODE_PRIVATE);

        // save user data
        SharedPreferences.Editor editor = userPrefs.edit();
        // Terms and support links are kept in the user file (MAIN_DELEGATE), not with the operator
        // data. ParseDefaults writes each one only when the server sends it.
        editor.putString("terms_url", linkTerms);
        editor.apply();
    }

    // setup support url
    private void setSupportURL(String linkSupport) {
        // set user data prefs
        SharedPreferences userPrefs = getSharedPreferences(MAIN_DELEGATE, PREFERENCE_MODE_PRIVATE);

        // save user data
        SharedPreferences.Editor editor = userPrefs.edit();
        // Same file and write pattern as setTermsURL, under the support_url key.
        editor.putString("support_url", linkSupport);
        editor.apply();
    }

    // set languages up
    private void setLanguages() {
        // Shows the flag for the current language. Until ParseDefaults has stored a languages
        // object in the singleton, the null checks make this do nothing.
        if (singleton == null) return;

        // parse languages
        JSONObject languages_object = singleton.getLanguages();
        if (languages_object == null) return;

        // looping languages
        for (Iterator<String> iter = languages_object.keys(); iter.hasNext(); ) {

            String lang_id = iter.next();

            // Only the entry whose key equals the current language code is used. A flag_img that
            // is not a string, or a JSON error, leaves the flag unchanged.
            if (lang_id.equals(singleton.getLang())) {
                try {
                    Object value = languages_object.get(lang_id);
                    if (value instanceof JSONObject) {

                        JSONObject lang_object = (JSONObject) value;

                        // flag img
                        String flag_img = null;
                        if (lang_object.has("flag_img")) {
                            Object flag_img_object = lang_object.get("flag_img");
                            if (flag_img_object instanceof String) {
                                flag_img = (String) flag_img_object;
                            }
                        }

                        if (flag_img != null) {
                            // set flag img
                            CircleImageView mainFlag = findViewById(R.id.flag);
                            // Picasso loads the image off the main thread and sets it on the round
                            // flag view when it is ready.
                            Picasso.get()
                                    .load(flag_img)
                                    .into(mainFlag);
                        }
                    }
                } catch (JSONException e) {
                    // pass
                }
            }
        }
    }

    // init text UI
    private void initTextUI() {
        // motto text
        TextView motto_text = findViewById(R.id.motto);
        // Called from onStart, after a translation download or fallback, and after a language
        // change, so each call resets every label from the current translation.
        motto_text.setTypeface(SLEEKL);

        // Two pixel sizes: motto_span_1 for the bold first line and motto_span_2 for the other
        // three lines.
        int span1 = getResources().getDimensionPixelSize(R.dimen.motto_span_1);
        int span2 = getResources().getDimensionPixelSize(R.dimen.motto_span_2);

        String motto_string_1 = Localize.translate(this, "Login", "LoginView", "motto_string_1");
        String motto_string_2 = Localize.translate(this, "Login", "LoginView", "motto_string_2");
        String motto_string_3 = Localize.translate(this, "Login", "LoginView", "motto_string_3");
        String motto_string_4 = Localize.translate(this, "Login", "LoginView", "motto_string_4");

        // Each of the first three parts gets a trailing line break, so the four parts stack as
        // separate lines. A missing translation uses the built-in English text.
        if (motto_string_1 == null) {
            motto_string_1 = "Connect with your Resort"+"\n";
        } else {
            motto_string_1 = motto_string_1+"\n";
        }

        if (motto_string_2 == null) {
            motto_string_2 = "Chat with your Rep Live"+"\n";
        } else {
            motto_string_2 = motto_string_2+"\n";
        }

        if (motto_string_3 == null) {
            motto_string_3 = "Chat and meet Others"+"\n";
        } else {
            motto_string_3 = motto_string_3+"\n";
        }

        // The last part gets no trailing break, so the motto ends without an empty line.
        if (motto_string_4 == null) {
            motto_string_4 = "Find and Book things to do";
        }

        // span text 1 (title)
        SpannableString span_1 = new SpannableString(motto_string_1);
        // Span flags matter only when text is later inserted at a span's edges. This text is set
        // once and not edited.
        span_1.setSpan(new AbsoluteSizeSpan(span1), 0, motto_string_1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        span_1.setSpan(new StyleSpan(Typeface.BOLD), 0, motto_string_1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // span text 2 (subtitle)
        SpannableString span_2 = new SpannableString(motto_string_2);
        span_2.setSpan(new AbsoluteSizeSpan(span2), 0, motto_string_2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // span text 3 (subtitle)
        SpannableString span_3 = new SpannableString(motto_string_3);
        span_3.setSpan(new AbsoluteSizeSpan(span2), 0, motto_string_3.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // span text 4 (subtitle)
        SpannableString span_4 = new SpannableString(motto_string_4);
        span_4.setSpan(new AbsoluteSizeSpan(span2), 0, motto_string_4.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // concat keeps each part's spans, giving one styled four-line text.
        motto_text.setText(TextUtils.concat(span_1, span_2, span_3, span_4));

        // login with facebook
        Button loginWithFacebook = findViewById(R.id.facebookButton);
        String facebookButton = Localize.translate(this, "Login", "LoginView", "facebookButton");
        // A missing translation keeps the view's current text, so the label stays whatever was
        // last shown, from the layout or an earlier call, rather than going back to the layout
        // text. Every label below follows the same rule.
        if (facebookButton == null) {
            // set with default lang
            facebookButton = loginWithFacebook.getText().toString();
        }
        loginWithFacebook.setText(facebookButton);

        // text field email
        String emailField_string = Localize.translate(this, "Login", "LoginView", "emailField");
        if (emailField_string == null) {
            // set with default lang
            emailField_string = this.emailField.getHint().toString();
        }
        this.emailField.setHint(emailField_string);

        // text field password
        String passwordField_string = Localize.translate(this, "Login", "LoginView", "passwordField");
        if (passwordField_string == null) {
            // set with default lang
            passwordField_string = this.passwordField.getHint().toString();
        }
        this.passwordField.setHint(passwordField_string);

        // forgot password button
        Button forgotButton = findViewById(R.id.forgotButton);
        String forgotButton_string = Localize.translate(this, "Login", "LoginView", "forgotButton");
        if (forgotButton_string == null) {
            // set with default lang
            forgotButton_string = forgotButton.getText().toString();
        }
        forgotButton.setText(forgotButton_string);

        // login button
        String loginButton_string = Localize.translate(this, "Login", "LoginView", "loginButton");
        if (loginButton_string == null) {
            // set with default lang
            loginButton_string = this.loginButton.getText().toString();
        }
        this.loginButton.setText(loginButton_string);

        // create account button
        Button createAccountButton = findViewById(R.id.createAccount);
        String createAccountButton_string = Localize.translate(this, "Login", "LoginView", "createAccountButton");
        if (createAccountButton_string == null) {
            // set with default lang
            createAccountButton_string = createAccountButton.getText().toString();
        }
        createAccountButton.setText(createAccountButton_string);

        // not a member yet text
        TextView notAMember = findViewById(R.id.notAMemberYet);
        String notAMembers_string = Localize.translate(this, "Login", "LoginView", "notAMember");
        if (notAMembers_string == null) {
            // set with default lang
            notAMembers_string = notAMember.getText().toString();
        }
        notAMember.setText(notAMembers_string);

        // continue as a guest button
        Button continueAsGuestButton = findViewById(R.id.continueAsGuest);
        String continueAsGuest_string = Localize.translate(this, "Login", "LoginView", "continueAsGuestButton");
        if (continueAsGuest_string == null) {
            // set with default lang
            continueAsGuest_string = continueAsGuestButton.getText().toString();
        }
        continueAsGuestButton.setText(continueAsGuest_string);

        // register later button
        TextView registerLaterText = findViewById(R.id.registerLater);
        String registerLater_string = Localize.translate(this, "Login", "LoginView", "registerLater");
        if (registerLater_string == null) {
            // set with default lang
            registerLater_string = registerLaterText.getText().toString();
        }
        registerLaterText.setText(registerLater_string);

        final TextView more_text_top = findViewById(R.id.more_text_top);
        final TextView more_text_bottom = findViewById(R.id.more_text_bottom);

        more_text_top.setTypeface(SLEEKL);
        more_text_bottom.setTypeface(SLEEKL);

        String moreLoginOptionsButton_string = Localize.translate(this, "Login", "LoginView", "moreLoginOptionsButton");
        // The two more-options labels fall back to a string resource instead of their current
        // text, and both receive the same text.
        if (moreLoginOptionsButton_string == null) {
            // set with default lang
            moreLoginOptionsButton_string = getString(R.string.more_login_options);
        }

        more_text_top.setText(moreLoginOptionsButton_string);
        more_text_bottom.setText(moreLoginOptionsButton_string);

        // set languages
        setLanguages();
    }

    // translate alert
    private String alertText(String menu) {
        // alert
        String alert_title = Localize.translate(this, "alert", "alert_title", null);
        // Alert texts come from the alert section of the translation, and each missing one falls
        // back to English.
        if (alert_title == null) {
            alert_title = "ERROR"; // default
        }
        String alert_content = Localize.translate(this, "alert", "alert_content", null);
        if (alert_content == null) {
            alert_content = "Check your internet connection"; // default
        }
        String alert_button = Localize.translate(this, "alert", "alert_button_ok", null);
        if (alert_button == null) {
            alert_button = "Ok"; // default
        }

        // title and content return those texts; any other value returns the button text, and
        // callers pass button for it.
        if (menu.equals("title")) {
            return alert_title;
        } else if (menu.equals("content")) {
            return alert_content;
        }

        return alert_button;
    }

    // show language view
    private void showLangView() {
        // An AlphaAnimation is applied on top of the view's own alpha property, so the alpha is
        // set to 1 first; otherwise a view whose alpha starts at 0 would fade in invisibly.
        // fillAfter keeps the end state once the 500 ms have passed.
        RelativeLayout langView = findViewById(R.id.languageView);
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        langView.setAlpha(1);
        langView.startAnimation(animation);

        TextView motto_text = findViewById(R.id.motto);
        AlphaAnimation animation_text = new AlphaAnimation(0.0f, 1.0f);
        animation_text.setDuration(500);
        animation_text.setFillAfter(true);
        motto_text.setAlpha(1);
        motto_text.startAnimation(animation_text);
    }

    /**
     * The common end of every route that does not open a logged-in screen, whether the login
     * failed, was rejected or was never possible. It stops the defaults spinner if it is showing
     * and fades in the form.
     */
    private void errorParsingLogin() {
        // stop spinner
        if (defaults_spinner.getVisibility() == View.VISIBLE) {
            defaults_spinner.stopAnimation();
            defaults_spinner.setVisibility(View.GONE);
        }

        // The fade runs only while the form is still hidden at alpha 0, so repeated calls do not
        // restart it. Alpha is set to 1 before the animation for the same reason as in
        // showLangView.
        if (main_scroll.getAlpha() == 0) {
            // show login menu
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(500);
            animation.setFillAfter(true);
            main_scroll.setAlpha(1);
            main_scroll.startAnimation(animation);
        }
    }

    // try to auto login
    public void tryAutoLogin() {
        // With network, LoginAction posts the saved or typed credentials. Without network, the
        // button drawable and spinner are reset, an alert offers a retry that calls this method
        // again, and the form is revealed behind the alert.
        if (MibeniaUtils.isNetworkAvailable(this)) {
            LoginAction loginAction = new LoginAction(this);
            loginAction.execute();
        } else {
            if (loginButton.getCompoundDrawables()[2] != null) {
                loginButton.getCompoundDrawables()[2].setAlpha(255);
            }
            progressView.stopAnimation();
            progressView.setVisibility(View.INVISIBLE);

            final MibeniaAlertView alert = new MibeniaAlertView(this);
            alert.showDialog(this, alertText("title"), alertText("content"), alertText("button"));

            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.dialog.dismiss();
                    tryAutoLogin();
                }
            });

            errorParsingLogin();
        }
    }

    // try to auto login using facebook
    public void tryAutoLoginFB() {
        // Same shape as tryAutoLogin for the Facebook route, without the button and spinner
        // handling. A retry calls this method again and so checks the network again.
        if (MibeniaUtils.isNetworkAvailable(this)) {
            AutoLoginFB autologin = new AutoLoginFB(this);
            autologin.execute();
        } else {
            final MibeniaAlertView alert = new MibeniaAlertView(this);
            alert.showDialog(this, alertText("title"), alertText("content"), alertText("button"));

            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.dialog.dismiss();
                    tryAutoLoginFB();
                }
            });

            errorParsingLogin();
        }
    }

    // try to auto login using google+
    public void tryAutoLoginGoogle(final String token) {
        // The retry listener captures the Google token, so a retry posts that same token again.
        if (MibeniaUtils.isNetworkAvailable(this)) {
            LoginGoogle loginGoogle = new LoginGoogle(this, token);
            loginGoogle.execute();
        } else {
            final MibeniaAlertView alert = new MibeniaAlertView(this);
            alert.showDialog(this, alertText("title"), alertText("content"), alertText("button"));

            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.dialog.dismiss();
                    tryAutoLoginGoogle(token);
                }
            });

            errorParsingLogin();
        }
    }

    // google+ parse target async
    private static class ParseGoogleTarget extends AsyncTask<Void, Void, JSONException> {
        /**
         * Reads the server's reply to a Google login on a worker thread and writes it to the
         * preferences. has_holiday is kept as a field so that onPostExecute can choose the next
         * screen.
         */
        private WeakReference<LoginScreen> activityReference;

        private JSONObject googleObject;
        private String token;

        private boolean has_holiday = false;

        /**
         * token is kept only so that the error alert's retry can send it again.
         */
        ParseGoogleTarget(LoginScreen context, JSONObject googleObject, String token) {
            activityReference = new WeakReference<>(context);
            this.googleObject = googleObject;
            this.token = token;
        }

        @Override
        protected JSONException doInBackground(Void... voids) {
            // get login activity
            LoginScreen activity = activityReference.get();
            // When the activity has been collected, null is returned. onPostExecute then finds the
            // activity gone as well and does nothing.
            if (activity == null) return null;

            JSONException exception = null;

            // Every field is optional. A missing key, or a value of another JSON type, keeps the
            // default (null, false or the fallback color), so a partial reply is still saved.
            try {
                // save user data
                String user_id = null;
                if (googleObject.has("user_id")) {
                    Object user_id_object = googleObject.get("user_id");
                    if (user_id_object instanceof String) {
                        user_id = (String) user_id_object;
                    }
                }

                String first_name = null;
                if (googleObject.has("first_name")) {
                    Object first_name_object = googleObject.get("first_name");
                    if (first_name_object instanceof String) {
                        first_name = (String) first_name_object;
                    }
                }

                String last_name = null;
                if (googleObject.has("last_name")) {
                    Object last_name_object = googleObject.get("last_name");
                    if (last_name_object instanceof String) {
                        last_name = (String) last_name_object;
                    }
                }

                // A flag sent as a number such as 1 is not a Boolean and counts as false. The same
                // holds for email_public, phone_public and is_public.
                boolean has_holiday = false;
                if (googleObject.has("has_holiday")) {
                    Object has_holiday_object = googleObject.get("has_holiday");
                    if (has_holiday_object instanceof Boolean) {
                        has_holiday = (Boolean) has_holiday_object;
                    }
                }

                this.has_holiday = has_holiday;

                boolean email_public = false;
                if (googleObject.has("email_public")) {
                    Object email_public_object = googleObject.get("email_public");
                    if (email_public_object instanceof Boolean) {
                        email_public = (Boolean) email_public_object;
                    }
                }

                boolean phone_public = false;
                if (googleObject.has("phone_public")) {
                    Object phone_public_object = googleObject.get("phone_public");
                    if (phone_public_object instanceof Boolean) {
                        phone_public = (Boolean) phone_public_object;
                    }
                }

                boolean is_public = false;
                if (googleObject.has("is_public")) {
                    Object is_public_object = googleObject.get("is_public");
                    if (is_public_object instanceof Boolean) {
                        is_public = (Boolean) is_public_object;
                    }
                }

                String phone = null;
                if (googleObject.has("phone")) {
                    Object phone_object = googleObject.get("phone");
                    if (phone_object instanceof String) {
                        phone = (String) phone_object;
                    }
                }

                String user_bio = null;
                if (googleObject.has("user_bio")) {
                    Object user_bio_object = googleObject.get("user_bio");
                    if (user_bio_object instanceof String) {
                        user_bio = (String) user_bio_object;
                    }
                }

                String photo = null;
                if (googleObject.has("photo")) {
                    Object photo_object = googleObject.get("photo");
                    // The mask parameters are appended with an ampersand. For example, a link
                    // ending in ?w=200 becomes ?w=200&mask=ellipse&fm=png.
                    if (photo_object instanceof String) {
                        // add mask to photo url
                        photo = (String) photo_object+"&mask=ellipse&fm=png";
                    }
                }

                // set user data prefs
                SharedPreferences userPrefs = activity.getSharedPreferences(MAIN_DELEGATE, PREFERENCE_MODE_PRIVATE);

                // save user data
                SharedPreferences.Editor editor = userPrefs.edit();
                // putString with a null value removes the key, so a Google login deletes any saved
                // email and password. On the next start checkAutoLogin then skips the credential
                // route and checks the Facebook token or the Google account instead.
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

                // check if a vendor
                Integer is_vendor = null;
                // is_vendor must be a JSON integer: 1 stores true and any other integer stores
                // false. A missing or non-integer value removes any stored flag, so the flag of an
                // earlier account does not remain.
                if (googleObject.has("is_vendor")) {
                    Object is_vendor_object = googleObject.get("is_vendor");
                    if (is_vendor_object instanceof Integer) {
                        is_vendor = (Integer) is_vendor_object;
                    }
                }
                if (is_vendor != null) {
                    editor.putBoolean("is_vendor", is_vendor == 1);
                } else {
                    if (userPrefs.contains("is_vendor")) {
                        editor.remove("is_vendor");
                    }
                }

                // save vendor link if not null
                String vendor_link = null;
                if (googleObject.has("vendor_link")) {
                    Object vendor_link_object = googleObject.get("vendor_link");
                    if (vendor_link_object instanceof String) {
                        vendor_link = (String) vendor_link_object;
                    }
                }
                // vendor_link and bookings_url are written only when they are present; otherwise
                // any value stored earlier is kept.
                if (vendor_link != null) {
                    editor.putString("vendor_link", vendor_link);
                }

                // validate bookings url if not null
                String bookings_url = null;
                if (googleObject.has("bookings_url")) {
                    Object bookings_url_object = googleObject.get("bookings_url");
                    if (bookings_url_object instanceof String) {
                        bookings_url = (String) bookings_url_object;
                    }
                }
                if (bookings_url != null) {
                    editor.putString("bookings_url", bookings_url);
                }

                // save operator id
                JSONObject operator_object = null;
                // Operator branding is applied only when the reply carries operator.id as a
                // string. Without it, the operator preferences keep what startup or ParseDefaults
                // set.
                if (googleObject.has("operator")) {
                    Object operator_object_wrapped = googleObject.get("operator");
                    if (operator_object_wrapped instanceof JSONObject) {
                        operator_object = (JSONObject) operator_object_wrapped;
                    }
                }

                String operator_id = null;
                String operator_banner = null;
                String operator_logo = null;
                // Color channels start from the fallback palette, and each one is replaced
                // independently. For example, a primary object of {"r":10} gives 10, 189, 0. A
                // channel sent as a string or as a decimal is not an Integer and is ignored.
                int primary_r = 132;
                int primary_g = 189;
                int primary_b = 0;
                int secondary_r = 203;
                int secondary_g = 96;
                int secondary_b = 21;

                if (operator_object != null) {
                    if (operator_object.has("id")) {
                        Object operator_object_id = operator_object.get("id");
                        if (operator_object_id instanceof String) {
                            operator_id = (String) operator_object_id;
                        }
                    }

                    if (operator_object.has("banner")) {
                        Object operator_object_banner = operator_object.get("banner");
                        if (operator_object_banner instanceof String) {
                            operator_banner = (String) operator_object_banner;
                        }
                    }

                    if (operator_object.has("logo")) {
                        Object operator_object_logo = operator_object.get("logo");
                        if (operator_object_logo instanceof String) {
                            operator_logo = (String) operator_object_logo;
                        }
                    }

                    JSONObject operator_colors = null;
                    if (operator_object.has("colors")) {
                        Object operator_colors_wrapped = operator_object.get("colors");
                        if (operator_colors_wrapped instanceof JSONObject) {
                            operator_colors = (JSONObject) operator_colors_wrapped;
                        }
                    }

                    JSONObject operator_primary = null;
                    JSONObject operator_secondary = null;

                    if (operator_colors != null) {
                        if (operator_colors.has("primary")) {
                            Object operator_primary_wrapped = operator_colors.get("primary");
                            if (operator_primary_wrapped instanceof JSONObject) {
                                operator_primary = (JSONObject) operator_primary_wrapped;
                            }
                        }

                        if (operator_colors.has("secondary")) {
                            Object operator_secondary_wrapped = operator_colors.get("secondary");
                            if (operator_secondary_wrapped instanceof JSONObject) {
                                operator_secondary = (JSONObject) operator_secondary_wrapped;
                            }
                        }
                    }

                    if (operator_primary != null) {
                        if (operator_primary.has("r")) {
                            Object primary_r_object = operator_primary.get("r");
                            if (primary_r_object instanceof Integer) {
                                primary_r = (Integer) primary_r_object;
                            }
                        }

                        if (operator_primary.has("g")) {
                            Object primary_g_object = operator_primary.get("g");
                            if (primary_g_object instanceof Integer) {
                                primary_g = (Integer) primary_g_object;
                            }
                        }

                        if (operator_primary.has("b")) {
                            Object primary_b_object = operator_primary.get("b");
                            if (primary_b_object instanceof Integer) {
                                primary_b = (Integer) primary_b_object;
                            }
                        }
                    }

                    if (operator_secondary != null) {
                        if (operator_secondary.has("r")) {
                            Object secondary_r_object = operator_secondary.get("r");
                            if (secondary_r_object instanceof Integer) {
                                secondary_r = (Integer) secondary_r_object;
                            }
                        }

                        if (operator_secondary.has("g")) {
                            Object secondary_g_object = operator_secondary.get("g");
                            if (secondary_g_object instanceof Integer) {
                                secondary_g = (Integer) secondary_g_object;
                            }
                        }

                        if (operator_secondary.has("b")) {
                            Object secondary_b_object = operator_secondary.get("b");
                            if (secondary_b_object instanceof Integer) {
                                secondary_b = (Integer) secondary_b_object;
                            }
                        }
                    }
                }

                // These setters write their own files with apply. setPrimaryColor also rebuilds
                // primary_color on this worker thread, and the login button tint is not redone
                // here.
                if (operator_id != null) {
                    activity.setOperatorID(operator_id);

                    if (operator_banner != null) {
                        // set operator img banner
                        activity.setOperatorBanner(operator_banner);
                    }

                    if (operator_logo != null) {
                        // set operator logo
                        activity.setMainLogo(operator_logo);
                    }

                    // set primary color
                    activity.setPrimaryColor(primary_r, primary_g, primary_b);

                    // set secondary color
                    activity.setSecondaryColor(secondary_r, secondary_g, secondary_b);
                }

                // The user file is applied last, after the operator and color writes.
                editor.apply();
            } catch (JSONException e) {
                e.printStackTrace();
                exception = e;
            }

            // Returning the exception carries it to the main thread, where onPostExecute shows the
            // alert.
            return exception;
        }

        @Override
        protected void onPostExecute(JSONException exception) {
            // get login activity
            final LoginScreen activity = activityReference.get();
            if (activity == null) return;

            // check for errors exception
            if (exception != null) {
                // run error task
                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));

                // A retry repeats the whole server login with the same Google token.
                // errorParsingLogin reveals the form behind the alert.
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dialog.dismiss();
                        activity.tryAutoLoginGoogle(token);
                    }
                });

                activity.errorParsingLogin();
            } else {
                // check if user has holiday or not
                if (has_holiday) {
                    // has_holiday was set in doInBackground, and AsyncTask finishes that step
                    // before onPostExecute runs.
                    activity.continueAsUserHoliday();
                } else {
                    activity.continueAsUser();
                }
            }
        }
    }

    // google+ login
    private static class LoginGoogle extends AsyncTask<String, String, String> {

        /**
         * Posts a Google access token to the googlelogin endpoint. A reply whose error is false is
         * handed to ParseGoogleTarget.
         */
        private WeakReference<LoginScreen> activityReference;

        private String token;

        // constructor
        LoginGoogle(LoginScreen context, String token) {
            activityReference = new WeakReference<>(context);
            this.token = token;
        }

        // before async task
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // do in background
        @Override
        protected String doInBackground(String... arg0) {
            LoginScreen activity = activityReference.get();
            if (activity == null) return null;

            // get json parser
            JSONParser jsonParser = new JSONParser();

            // get api data prefs
            SharedPreferences prefs = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);

            // set endpoint
            String endpoint = "googlelogin/?key=";

            // set url endpoint
            String api_link = prefs.getString("link", null);
            String api_key = prefs.getString("key", null);
            // The URL is the stored link plus googlelogin/?key= plus the stored key, so the parts
            // of the key separated by ampersands become extra query parameters.
            String endpoint_url = api_link+endpoint+api_key;

            HashMap<String, String> params = new HashMap<>();
            // udid is the literal text android. device_token comes from SharedPrefManager and
            // device comes from getDeviceName.
            params.put("token", token);
            params.put("udid", "android");
            params.put("device_token", SharedPrefManager.getInstance(activity).getDeviceToken());
            params.put("device", activity.getDeviceName());

            // get json object
            return jsonParser.makeHttpRequest(endpoint_url, "POST", params);
        }

        // after async task
        @Override
        protected void onPostExecute(String result) {
            // get login activity
            final LoginScreen activity = activityReference.get();
            if (activity == null) return;

            JSONObject jsonObject = null;

            // A reply that is not a JSON object, such as an array, plain text or null, leaves
            // jsonObject null and reveals the form without an alert.
            if (result != null) {
                try {
                    // nextValue checks the type of the first value, so only objects are parsed a
                    // second time as a JSONObject.
                    Object json = new JSONTokener(result).nextValue();
                    if (json instanceof JSONObject) {
                        jsonObject = new JSONObject(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (jsonObject != null) {
                try {
                    // Only a reply that has an error key is acted on. An error value that is not a
                    // Boolean counts as false, and the reply is then parsed as a successful login.
                    if (jsonObject.has("error")) {
                        Object error_object = jsonObject.get("error");
                        boolean error = false;

                        if (error_object instanceof Boolean) {
                            error = (Boolean) error_object;
                        }
                        
                        // A server error shows the reply's message, which stays null when absent,
                        // with a plain dismiss button, and then reveals the form.
                        if (error) {
                            String message = null;
                            if (jsonObject.has("message")) {
                                Object message_object = jsonObject.get("message");
                                if (message_object instanceof String) {
                                    message = (String) message_object;
                                }
                            }
                            
                            // error
                            final MibeniaAlertView alert = new MibeniaAlertView(activity);
                            alert.showDialog(activity, activity.alertText("title"), message, activity.alertText("button"));

                            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alert.dialog.dismiss();
                                }
                            });

                            activity.errorParsingLogin();
                        } else {
                            new ParseGoogleTarget(activity, jsonObject, token).execute();
                        }
                    }
                } catch (JSONException e) {
                    // A JSON error while reading the reply shows the generic alert, which offers a
                    // retry with the same token.
                    e.printStackTrace();

                    // run error task
                    final MibeniaAlertView alert = new MibeniaAlertView(activity);
                    alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));

                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dialog.dismiss();
                            activity.tryAutoLoginGoogle(token);
                        }
                    });

                    activity.errorParsingLogin();
                }
            } else {
                // A reply that is not a JSON object reveals the form without an alert.
                activity.errorParsingLogin();
            }
        }
    }

    // get google auth token
    private static class GetAccessToken extends AsyncTask<String, String, String> {

        /**
         * Turns a Google account into an OAuth access token on a worker thread, because
         * GoogleAuthUtil.getToken blocks on network access and must not run on the main thread.
         */
        private WeakReference<LoginScreen> activityReference;

        private GoogleSignInAccount account;

        // constructor
        GetAccessToken(LoginScreen context, GoogleSignInAccount account) {
            activityReference = new WeakReference<>(context);
            this.account = account;
        }

        // before async task
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // do in background
        @Override
        protected String doInBackground(String... arg0) {
            LoginScreen activity = activityReference.get();
            if (activity == null) return null;

            // A sign-in account without an Account object yields no token.
            Account recipient = account.getAccount();

            String token = null;

            if (recipient != null) {
                try {
                    // The oauth2: prefix requests an OAuth 2.0 access token for the listed scopes,
                    // here email and profile.
                    String scopes = "oauth2:email profile";
                    // IO and auth failures, including cases that need user consent, are logged and
                    // leave the token null.
                    token = GoogleAuthUtil.getToken(activity.getApplicationContext(), recipient, scopes, new Bundle());
                } catch (IOException | GoogleAuthException e) {
                    e.printStackTrace();
                }
            }

            return token;
        }

        // after async task
        @Override
        protected void onPostExecute(String token) {
            // get login activity
            LoginScreen activity = activityReference.get();
            if (activity == null) return;

            // login to server with user token
            if (token != null) {
                // With a token the server login continues; with null the form is revealed.
                activity.tryAutoLoginGoogle(token);
            } else {
                activity.errorParsingLogin();
            }
        }
    }

    // facebook parse target async
    private static class ParseFacebookTarget extends AsyncTask<Void, Void, JSONException> {
        /**
         * Same parsing and storage as ParseGoogleTarget, applied to a Facebook reply. The only
         * difference is the error retry, which calls tryAutoLoginFB and so reads the current
         * Facebook token again.
         */
        private WeakReference<LoginScreen> activityReference;

        private JSONObject facebookObject;

        private boolean has_holiday = false;

        ParseFacebookTarget(LoginScreen context, JSONObject facebookObject) {
            activityReference = new WeakReference<>(context);
            this.facebookObject = facebookObject;
        }

        @Override
        protected JSONException doInBackground(Void... voids) {
            // get login activity
            LoginScreen activity = activityReference.get();
            if (activity == null) return null;

            JSONException exception = null;

            try {
                // save user data
                String user_id = null;
                if (facebookObject.has("user_id")) {
                    Object user_id_object = facebookObject.get("user_id");
                    if (user_id_object instanceof String) {
                        user_id = (String) user_id_object;
                    }
                }

                String first_name = null;
                if (facebookObject.has("first_name")) {
                    Object first_name_object = facebookObject.get("first_name");
                    if (first_name_object instanceof String) {
                        first_name = (String) first_name_object;
                    }
                }

                String last_name = null;
                if (facebookObject.has("last_name")) {
                    Object last_name_object = facebookObject.get("last_name");
                    if (last_name_object instanceof String) {
                        last_name = (String) last_name_object;
                    }
                }

                boolean has_holiday = false;
                if (facebookObject.has("has_holiday")) {
                    Object has_holiday_object = facebookObject.get("has_holiday");
                    if (has_holiday_object instanceof Boolean) {
                        has_holiday = (Boolean) has_holiday_object;
                    }
                }

                this.has_holiday = has_holiday;

                boolean email_public = false;
                if (facebookObject.has("email_public")) {
                    Object email_public_object = facebookObject.get("email_public");
                    if (email_public_object instanceof Boolean) {
                        email_public = (Boolean) email_public_object;
                    }
                }

                boolean phone_public = false;
                if (facebookObject.has("phone_public")) {
                    Object phone_public_object = facebookObject.get("phone_public");
                    if (phone_public_object instanceof Boolean) {
                        phone_public = (Boolean) phone_public_object;
                    }
                }

                boolean is_public = false;
                if (facebookObject.has("is_public")) {
                    Object is_public_object = facebookObject.get("is_public");
                    if (is_public_object instanceof Boolean) {
                        is_public = (Boolean) is_public_object;
                    }
                }

                String phone = null;
                if (facebookObject.has("phone")) {
                    Object phone_object = facebookObject.get("phone");
                    if (phone_object instanceof String) {
                        phone = (String) phone_object;
                    }
                }

                String user_bio = null;
                if (facebookObject.has("user_bio")) {
                    Object user_bio_object = facebookObject.get("user_bio");
                    if (user_bio_object instanceof String) {
                        user_bio = (String) user_bio_object;
                    }
                }

                String photo = null;
                if (facebookObject.has("photo")) {
                    Object photo_object = facebookObject.get("photo");
                    if (photo_object instanceof String) {
                        // add mask to photo url
                        photo = (String) photo_object+"&mask=ellipse&fm=png";
                    }
                }

                // set user data prefs
                SharedPreferences userPrefs = activity.getSharedPreferences(MAIN_DELEGATE, PREFERENCE_MODE_PRIVATE);

                // save user data
                SharedPreferences.Editor editor = userPrefs.edit();
                // Removing these keys means the next start skips the credential route, as it does
                // after a Google login.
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

                // check if a vendor
                Integer is_vendor = null;
                if (facebookObject.has("is_vendor")) {
                    Object is_vendor_object = facebookObject.get("is_vendor");
                    if (is_vendor_object instanceof Integer) {
                        is_vendor = (Integer) is_vendor_object;
                    }
                }
                if (is_vendor != null) {
                    editor.putBoolean("is_vendor", is_vendor == 1);
                } else {
                    if (userPrefs.contains("is_vendor")) {
                        editor.remove("is_vendor");
                    }
                }

                // save vendor link if not null
                String vendor_link = null;
                if (facebookObject.has("vendor_link")) {
                    Object vendor_link_object = facebookObject.get("vendor_link");
                    if (vendor_link_object instanceof String) {
                        vendor_link = (String) vendor_link_object;
                    }
                }
                if (vendor_link != null) {
                    editor.putString("vendor_link", vendor_link);
                }

                // validate bookings url if not null
                String bookings_url = null;
                if (facebookObject.has("bookings_url")) {
                    Object bookings_url_object = facebookObject.get("bookings_url");
                    if (bookings_url_object instanceof String) {
                        bookings_url = (String) bookings_url_object;
                    }
                }
                if (bookings_url != null) {
                    editor.putString("bookings_url", bookings_url);
                }

                // save operator id
                JSONObject operator_object = null;
                if (facebookObject.has("operator")) {
                    Object operator_object_wrapped = facebookObject.get("operator");
                    if (operator_object_wrapped instanceof JSONObject) {
                        operator_object = (JSONObject) operator_object_wrapped;
                    }
                }

                String operator_id = null;
                String operator_banner = null;
                String operator_logo = null;
                int primary_r = 132;
                int primary_g = 189;
                int primary_b = 0;
                int secondary_r = 203;
                int secondary_g = 96;
                int secondary_b = 21;

                if (operator_object != null) {
                    if (operator_object.has("id")) {
                        Object operator_object_id = operator_object.get("id");
                        if (operator_object_id instanceof String) {
                            operator_id = (String) operator_object_id;
                        }
                    }

                    if (operator_object.has("banner")) {
                        Object operator_object_banner = operator_object.get("banner");
                        if (operator_object_banner instanceof String) {
                            operator_banner = (String) operator_object_banner;
                        }
                    }

                    if (operator_object.has("logo")) {
                        Object operator_object_logo = operator_object.get("logo");
                        if (operator_object_logo instanceof String) {
                            operator_logo = (String) operator_object_logo;
                        }
                    }

                    JSONObject operator_colors = null;
                    if (operator_object.has("colors")) {
                        Object operator_colors_wrapped = operator_object.get("colors");
                        if (operator_colors_wrapped instanceof JSONObject) {
                            operator_colors = (JSONObject) operator_colors_wrapped;
                        }
                    }

                    JSONObject operator_primary = null;
                    JSONObject operator_secondary = null;

                    if (operator_colors != null) {
                        if (operator_colors.has("primary")) {
                            Object operator_primary_wrapped = operator_colors.get("primary");
                            if (operator_primary_wrapped instanceof JSONObject) {
                                operator_primary = (JSONObject) operator_primary_wrapped;
                            }
                        }

                        if (operator_colors.has("secondary")) {
                            Object operator_secondary_wrapped = operator_colors.get("secondary");
                            if (operator_secondary_wrapped instanceof JSONObject) {
                                operator_secondary = (JSONObject) operator_secondary_wrapped;
                            }
                        }
                    }

                    if (operator_primary != null) {
                        if (operator_primary.has("r")) {
                            Object primary_r_object = operator_primary.get("r");
                            if (primary_r_object instanceof Integer) {
                                primary_r = (Integer) primary_r_object;
                            }
                        }

                        if (operator_primary.has("g")) {
                            Object primary_g_object = operator_primary.get("g");
                            if (primary_g_object instanceof Integer) {
                                primary_g = (Integer) primary_g_object;
                            }
                        }

                        if (operator_primary.has("b")) {
                            Object primary_b_object = operator_primary.get("b");
                            if (primary_b_object instanceof Integer) {
                                primary_b = (Integer) primary_b_object;
                            }
                        }
                    }

                    if (operator_secondary != null) {
                        if (operator_secondary.has("r")) {
                            Object secondary_r_object = operator_secondary.get("r");
                            if (secondary_r_object instanceof Integer) {
                                secondary_r = (Integer) secondary_r_object;
                            }
                        }

                        if (operator_secondary.has("g")) {
                            Object secondary_g_object = operator_secondary.get("g");
                            if (secondary_g_object instanceof Integer) {
                                secondary_g = (Integer) secondary_g_object;
                            }
                        }

                        if (operator_secondary.has("b")) {
                            Object secondary_b_object = operator_secondary.get("b");
                            if (secondary_b_object instanceof Integer) {
                                secondary_b = (Integer) secondary_b_object;
                            }
                        }
                    }
                }

                // Same operator rule as the Google parser: branding changes only when operator.id
                // is a string.
                if (operator_id != null) {
                    activity.setOperatorID(operator_id);

                    if (operator_banner != null) {
                        // set operator img banner
                        activity.setOperatorBanner(operator_banner);
                    }

                    if (operator_logo != null) {
                        // set operator logo
                        activity.setMainLogo(operator_logo);
                    }

                    // set primary color
                    activity.setPrimaryColor(primary_r, primary_g, primary_b);

                    // set secondary color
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
            // get login activity
            final LoginScreen activity = activityReference.get();
            if (activity == null) return;

            // check for errors exception
            if (exception != null) {
                // run error task
                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));

                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dialog.dismiss();
                        // The retry sends a new request with the current Facebook token.
                        activity.tryAutoLoginFB();
                    }
                });

                activity.errorParsingLogin();
            } else {
                // check if user has holiday or not
                if (has_holiday) {
                    activity.continueAsUserHoliday();
                } else {
                    activity.continueAsUser();
                }
            }
        }
    }

    // facebook login
    private static class AutoLoginFB extends AsyncTask<String, String, String> {

        /**
         * Posts the current Facebook access token to the fblogin endpoint. A reply whose error is
         * false is handed to ParseFacebookTarget.
         */
        private WeakReference<LoginScreen> activityReference;

        // constructor
        AutoLoginFB(LoginScreen context) {
            activityReference = new WeakReference<>(context);
        }

        // before async task
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // do in background
        @Override
        protected String doInBackground(String... arg0) {
            LoginScreen activity = activityReference.get();
            if (activity == null) return null;

            // get json parser
            JSONParser jsonParser = new JSONParser();

            // get api data prefs
            SharedPreferences prefs = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);

            // set endpoint
            String endpoint = "fblogin/?key=";

            // set url endpoint
            String api_link = prefs.getString("link", null);
            String api_key = prefs.getString("key", null);
            // Same URL pattern as the other login tasks: the stored link, then fblogin/?key=, then
            // the stored key.
            String endpoint_url = api_link+endpoint+api_key;

            HashMap<String, String> params = new HashMap<>();

            // The token is read when the task runs. Callers start this task after a Facebook login
            // succeeds, after checkAutoLogin finds a current token, or from a retry alert.
            String facebookToken = AccessToken.getCurrentAccessToken().getToken();
            params.put("token", facebookToken);
            params.put("udid", "android");
            params.put("device_token", SharedPrefManager.getInstance(activity).getDeviceToken());
            params.put("device", activity.getDeviceName());

            // get json object
            return jsonParser.makeHttpRequest(endpoint_url, "POST", params);
        }

        // after async task
        @Override
        protected void onPostExecute(String result) {
            // get login activity
            final LoginScreen activity = activityReference.get();
            if (activity == null) return;

            JSONObject jsonObject = null;

            if (result != null) {
                try {
                    Object json = new JSONTokener(result).nextValue();
                    if (json instanceof JSONObject) {
                        jsonObject = new JSONObject(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (jsonObject != null) {
                try {
                    // Replies are handled as in LoginGoogle: a server error shows its message, and
                    // a JSON error offers a retry, here through tryAutoLoginFB.
                    if (jsonObject.has("error")) {
                        Object error_object = jsonObject.get("error");
                        boolean error = false;

                        if (error_object instanceof Boolean) {
                            error = (Boolean) error_object;
                        }

                        if (error) {
                            String message = null;
                            if (jsonObject.has("message")) {
                                Object message_object = jsonObject.get("message");
                                if (message_object instanceof String) {
                                    message = (String) message_object;
                                }
                            }

                            // error
                            final MibeniaAlertView alert = new MibeniaAlertView(activity);
                            alert.showDialog(activity, activity.alertText("title"), message, activity.alertText("button"));

                            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alert.dialog.dismiss();
                                }
                            });

                            activity.errorParsingLogin();
                        } else {
                            new ParseFacebookTarget(activity, jsonObject).execute();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    // run error task
                    final MibeniaAlertView alert = new MibeniaAlertView(activity);
                    alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));

                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dialog.dismiss();
                            activity.tryAutoLoginFB();
                        }
                    });

                    activity.errorParsingLogin();
                }
            } else {
                activity.errorParsingLogin();
            }
        }
    }

    // normal parse target async
    private static class ParseNormalTarget extends AsyncTask<Void, Void, JSONException> {
        /**
         * Parses the reply to an email login like the social parsers but leaves email and password
         * in place. After the parse it stores the typed credentials when none are saved.
         */
        private WeakReference<LoginScreen> activityReference;

        private JSONObject normalObject;

        private boolean has_holiday = false;

        ParseNormalTarget(LoginScreen context, JSONObject normalObject) {
            activityReference = new WeakReference<>(context);
            this.normalObject = normalObject;
        }

        @Override
        protected JSONException doInBackground(Void... voids) {
            // get login activity
            LoginScreen activity = activityReference.get();
            if (activity == null) return null;

            JSONException exception = null;

            try {
                // save user data
                String user_id = null;
                if (normalObject.has("user_id")) {
                    Object user_id_object = normalObject.get("user_id");
                    if (user_id_object instanceof String) {
                        user_id = (String) user_id_object;
                    }
                }

                String first_name = null;
                if (normalObject.has("first_name")) {
                    Object first_name_object = normalObject.get("first_name");
                    if (first_name_object instanceof String) {
                        first_name = (String) first_name_object;
                    }
                }

                String last_name = null;
                if (normalObject.has("last_name")) {
                    Object last_name_object = normalObject.get("last_name");
                    if (last_name_object instanceof String) {
                        last_name = (String) last_name_object;
                    }
                }

                boolean has_holiday = false;
                if (normalObject.has("has_holiday")) {
                    Object has_holiday_object = normalObject.get("has_holiday");
                    if (has_holiday_object instanceof Boolean) {
                        has_holiday = (Boolean) has_holiday_object;
                    }
                }

                this.has_holiday = has_holiday;

                boolean email_public = false;
                if (normalObject.has("email_public")) {
                    Object email_public_object = normalObject.get("email_public");
                    if (email_public_object instanceof Boolean) {
                        email_public = (Boolean) email_public_object;
                    }
                }

                boolean phone_public = false;
                if (normalObject.has("phone_public")) {
                    Object phone_public_object = normalObject.get("phone_public");
                    if (phone_public_object instanceof Boolean) {
                        phone_public = (Boolean) phone_public_object;
                    }
                }

                boolean is_public = false;
                if (normalObject.has("is_public")) {
                    Object is_public_object = normalObject.get("is_public");
                    if (is_public_object instanceof Boolean) {
                        is_public = (Boolean) is_public_object;
                    }
                }

                String phone = null;
                if (normalObject.has("phone")) {
                    Object phone_object = normalObject.get("phone");
                    if (phone_object instanceof String) {
                        phone = (String) phone_object;
                    }
                }

                String user_bio = null;
                if (normalObject.has("user_bio")) {
                    Object user_bio_object = normalObject.get("user_bio");
                    if (user_bio_object instanceof String) {
                        user_bio = (String) user_bio_object;
                    }
                }

                String photo = null;
                if (normalObject.has("photo")) {
                    Object photo_object = normalObject.get("photo");
                    if (photo_object instanceof String) {
                        // add mask to photo url
                        photo = (String) photo_object+"&mask=ellipse&fm=png";
                    }
                }

                // set user data prefs
                SharedPreferences userPrefs = activity.getSharedPreferences(MAIN_DELEGATE, PREFERENCE_MODE_PRIVATE);

                // save user data
                SharedPreferences.Editor editor = userPrefs.edit();
                // Unlike the social parsers, email and password are not removed here, so the
                // credential route stays active for the next start.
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

                // check if a vendor
                Integer is_vendor = null;
                if (normalObject.has("is_vendor")) {
                    Object is_vendor_object = normalObject.get("is_vendor");
                    if (is_vendor_object instanceof Integer) {
                        is_vendor = (Integer) is_vendor_object;
                    }
                }
                if (is_vendor != null) {
                    editor.putBoolean("is_vendor", is_vendor == 1);
                } else {
                    if (userPrefs.contains("is_vendor")) {
                        editor.remove("is_vendor");
                    }
                }

                // save vendor link if not null
                String vendor_link = null;
                if (normalObject.has("vendor_link")) {
                    Object vendor_link_object = normalObject.get("vendor_link");
                    if (vendor_link_object instanceof String) {
                        vendor_link = (String) vendor_link_object;
                    }
                }
                if (vendor_link != null) {
                    editor.putString("vendor_link", vendor_link);
                }

                // validate bookings url if not null
                String bookings_url = null;
                if (normalObject.has("bookings_url")) {
                    Object bookings_url_object = normalObject.get("bookings_url");
                    if (bookings_url_object instanceof String) {
                        bookings_url = (String) bookings_url_object;
                    }
                }
                if (bookings_url != null) {
                    editor.putString("bookings_url", bookings_url);
                }

                // save operator id
                JSONObject operator_object = null;
                if (normalObject.has("operator")) {
                    Object operator_object_wrapped = normalObject.get("operator");
                    if (operator_object_wrapped instanceof JSONObject) {
                        operator_object = (JSONObject) operator_object_wrapped;
                    }
                }

                String operator_id = null;
                String operator_banner = null;
                String operator_logo = null;
                int primary_r = 132;
                int primary_g = 189;
                int primary_b = 0;
                int secondary_r = 203;
                int secondary_g = 96;
                int secondary_b = 21;

                if (operator_object != null) {
                    if (operator_object.has("id")) {
                        Object operator_object_id = operator_object.get("id");
                        if (operator_object_id instanceof String) {
                            operator_id = (String) operator_object_id;
                        }
                    }

                    if (operator_object.has("banner")) {
                        Object operator_object_banner = operator_object.get("banner");
                        if (operator_object_banner instanceof String) {
                            operator_banner = (String) operator_object_banner;
                        }
                    }

                    if (operator_object.has("logo")) {
                        Object operator_object_logo = operator_object.get("logo");
                        if (operator_object_logo instanceof String) {
                            operator_logo = (String) operator_object_logo;
                        }
                    }

                    JSONObject operator_colors = null;
                    if (operator_object.has("colors")) {
                        Object operator_colors_wrapped = operator_object.get("colors");
                        if (operator_colors_wrapped instanceof JSONObject) {
                            operator_colors = (JSONObject) operator_colors_wrapped;
                        }
                    }

                    JSONObject operator_primary = null;
                    JSONObject operator_secondary = null;

                    if (operator_colors != null) {
                        if (operator_colors.has("primary")) {
                            Object operator_primary_wrapped = operator_colors.get("primary");
                            if (operator_primary_wrapped instanceof JSONObject) {
                                operator_primary = (JSONObject) operator_primary_wrapped;
                            }
                        }

                        if (operator_colors.has("secondary")) {
                            Object operator_secondary_wrapped = operator_colors.get("secondary");
                            if (operator_secondary_wrapped instanceof JSONObject) {
                                operator_secondary = (JSONObject) operator_secondary_wrapped;
                            }
                        }
                    }

                    if (operator_primary != null) {
                        if (operator_primary.has("r")) {
                            Object primary_r_object = operator_primary.get("r");
                            if (primary_r_object instanceof Integer) {
                                primary_r = (Integer) primary_r_object;
                            }
                        }

                        if (operator_primary.has("g")) {
                            Object primary_g_object = operator_primary.get("g");
                            if (primary_g_object instanceof Integer) {
                                primary_g = (Integer) primary_g_object;
                            }
                        }

                        if (operator_primary.has("b")) {
                            Object primary_b_object = operator_primary.get("b");
                            if (primary_b_object instanceof Integer) {
                                primary_b = (Integer) primary_b_object;
                            }
                        }
                    }

                    if (operator_secondary != null) {
                        if (operator_secondary.has("r")) {
                            Object secondary_r_object = operator_secondary.get("r");
                            if (secondary_r_object instanceof Integer) {
                                secondary_r = (Integer) secondary_r_object;
                            }
                        }

                        if (operator_secondary.has("g")) {
                            Object secondary_g_object = operator_secondary.get("g");
                            if (secondary_g_object instanceof Integer) {
                                secondary_g = (Integer) secondary_g_object;
                            }
                        }

                        if (operator_secondary.has("b")) {
                            Object secondary_b_object = operator_secondary.get("b");
                            if (secondary_b_object instanceof Integer) {
                                secondary_b = (Integer) secondary_b_object;
                            }
                        }
                    }
                }

                // Same operator rule as the social parsers: branding changes only when operator.id
                // is a string.
                if (operator_id != null) {
                    activity.setOperatorID(operator_id);

                    if (operator_banner != null) {
                        // set operator img banner
                        activity.setOperatorBanner(operator_banner);
                    }

                    if (operator_logo != null) {
                        // set operator logo
                        activity.setMainLogo(operator_logo);
                    }

                    // set primary color
                    activity.setPrimaryColor(primary_r, primary_g, primary_b);

                    // set secondary color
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
            // get login activity
            final LoginScreen activity = activityReference.get();
            if (activity == null) return;

            // check for errors exception
            if (exception != null) {
                // run error task
                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));

                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dialog.dismiss();
                        activity.tryAutoLogin();
                    }
                });

                activity.errorParsingLogin();
            } else {
                // load user preferences
                SharedPreferences prefs = activity.getSharedPreferences(MAIN_DELEGATE, PREFERENCE_MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // After a successful login, each typed value is saved only where no value is
                // stored. A login from saved credentials leaves them unchanged. For example, with
                // nothing saved and x typed in the email field, email becomes x.
                String pre_email = prefs.getString("email", null);
                String pre_pass = prefs.getString("password", null);
                if (pre_email == null) {
                    editor.putString("email", activity.emailField.getText().toString());
                }
                if (pre_pass == null) {
                    editor.putString("password", activity.passwordField.getText().toString());
                }
                editor.apply();

                // clear field
                activity.emailField.getText().clear();
                // Clearing the fields removes the typed password from this screen, which stays on
                // the back stack under the next one.
                activity.passwordField.getText().clear();

                // check if user has holiday or not
                if (has_holiday) {
                    activity.continueAsUserHoliday();
                } else {
                    activity.continueAsUser();
                }
            }
        }
    }

    // auto login class
    private static class LoginAction extends AsyncTask<String, String, String> {

        /**
         * Email and password login, used both by the login button and for automatic login with
         * saved credentials.
         */
        private WeakReference<LoginScreen> activityReference;

        // constructor
        LoginAction(LoginScreen context) {
            activityReference = new WeakReference<>(context);
        }

        // before async task
        @Override
        protected void onPreExecute() {
            // Runs on the main thread, where reading the text fields is allowed. A saved email
            // takes priority over the typed text, so the fields are ignored while credentials are
            // stored. A saved email without a saved password leaves pre_pass null.
            LoginScreen activity = activityReference.get();
            if (activity == null) return;

            SharedPreferences prefs = activity.getSharedPreferences(MAIN_DELEGATE, PREFERENCE_MODE_PRIVATE);

            String email = prefs.getString("email", null);
            String password = prefs.getString("password", null);

            if (email != null) {
                // try auto-login with user's data
                activity.pre_email = email;
                activity.pre_pass = password;
            } else {
                // use the text fields
                activity.pre_email = activity.emailField.getText().toString();
                activity.pre_pass = activity.passwordField.getText().toString();
            }
            super.onPreExecute();
        }

        // do in background
        @Override
        protected String doInBackground(String... arg0) {
            LoginScreen activity = activityReference.get();
            if (activity == null) return null;

            // get json parser
            JSONParser jsonParser = new JSONParser();

            // get api data prefs
            SharedPreferences prefs = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);

            // set endpoint
            String endpoint = "login/?key=";

            // set url endpoint
            String api_link = prefs.getString("link", null);
            String api_key = prefs.getString("key", null);
            String endpoint_url = api_link+endpoint+api_key;

            HashMap<String, String> params = new HashMap<>();
            // Same URL pattern as the other tasks: the stored link, then login/?key=, then the
            // stored key.
            params.put("email", activity.pre_email);
            params.put("password", activity.pre_pass);
            params.put("udid", "android");
            params.put("device_token", SharedPrefManager.getInstance(activity).getDeviceToken());
            params.put("device", activity.getDeviceName());

            // get json object
            return jsonParser.makeHttpRequest(endpoint_url, "POST", params);
        }

        // after async task
        @Override
        protected void onPostExecute(String result) {
            // get login activity
            final LoginScreen activity = activityReference.get();
            if (activity == null) return;

            // Any non-null reply, whether it parses or not, restores the button drawable and hides
            // the spinner before the result is examined. The null branch at the end does the same.
            if (result != null) {
                JSONObject jsonObject = null;

                try {
                    Object json = new JSONTokener(result).nextValue();
                    if (json instanceof JSONObject) {
                        jsonObject = new JSONObject(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (activity.loginButton.getCompoundDrawables()[2] != null) {
                    activity.loginButton.getCompoundDrawables()[2].setAlpha(255);
                }
                activity.progressView.stopAnimation();
                activity.progressView.setVisibility(View.INVISIBLE);

                if (jsonObject != null) {
                    try {
                        if (jsonObject.has("error")) {
                            Object error_object = jsonObject.get("error");
                            boolean error = false;

                            if (error_object instanceof Boolean) {
                                error = (Boolean) error_object;
                            }

                            // A rejected login with saved credentials means those credentials
                            // failed, since onPreExecute prefers them. They are removed so the
                            // next attempt uses the typed fields. A rejected typed login just
                            // shows the message.
                            if (error) {
                                SharedPreferences prefs = activity.getSharedPreferences(MAIN_DELEGATE, PREFERENCE_MODE_PRIVATE);
                                String saved_email = prefs.getString("email", null);

                                if (saved_email == null) {
                                    String message = null;
                                    if (jsonObject.has("message")) {
                                        Object message_object = jsonObject.get("message");
                                        if (message_object instanceof String) {
                                            message = (String) message_object;
                                        }
                                    }
                                    // error
                                    final MibeniaAlertView alert = new MibeniaAlertView(activity);
                                    alert.showDialog(activity, activity.alertText("title"), message, activity.alertText("button"));

                                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            alert.dialog.dismiss();
                                        }
                                    });
                                } else {
                                    SharedPreferences.Editor editor = activity.getSharedPreferences(MAIN_DELEGATE, PREFERENCE_MODE_PRIVATE).edit();
                                    editor.putString("email", null);
                                    editor.putString("password", null);

                                    // commit is synchronous, and the alert appears only if the
                                    // removal was written. In either case errorParsingLogin
                                    // reveals the form afterwards.
                                    if (editor.commit()) {
                                        // saved credentials were cleared, show the error
                                        String message = null;
                                        if (jsonObject.has("message")) {
                                            Object message_object = jsonObject.get("message");
                                            if (message_object instanceof String) {
                                                message = (String) message_object;
                                            }
                                        }
                                        final MibeniaAlertView alert = new MibeniaAlertView(activity);
                                        alert.showDialog(activity, activity.alertText("title"), message, activity.alertText("button"));

                                        alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                alert.dialog.dismiss();
                                            }
                                        });
                                    }
                                }

                                activity.errorParsingLogin();
                            } else {
                                new ParseNormalTarget(activity, jsonObject).execute();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        // run error task
                        final MibeniaAlertView alert = new MibeniaAlertView(activity);
                        alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));

                        alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dialog.dismiss();
                                activity.tryAutoLogin();
                            }
                        });

                        activity.errorParsingLogin();
                    }
                } else {
                    activity.errorParsingLogin();
                }
            } else {
                // A null reply gets no alert; the button is restored and the form is revealed.
                if (activity.loginButton.getCompoundDrawables()[2] != null) {
                    activity.loginButton.getCompoundDrawables()[2].setAlpha(255);
                }
                activity.progressView.stopAnimation();
                activity.progressView.setVisibility(View.INVISIBLE);

                // no response from backend
                activity.errorParsingLogin();
            }
        }
    }

    // parse defaults async
    private static class ParseDefaults extends AsyncTask<JSONObject, Void, JSONException> {
        /**
         * Reads the defaults reply on a worker thread and stores operator branding, colors and
         * links. The languages and broadcast objects are held in fields and passed to the
         * singleton on the main thread in onPostExecute.
         */
        private WeakReference<LoginScreen> activityReference;

        private JSONObject languages_object = null;
        private JSONObject broadcast_object = null;

        ParseDefaults(LoginScreen context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected JSONException doInBackground(JSONObject... jsonObjects) {
            // get login activity
            LoginScreen activity = activityReference.get();
            if (activity == null) return null;

            JSONException exception = null;

            try {
                // operator
                JSONObject operator = null;
                // optJSONObject returns null when the value is not an object, so a value of the
                // wrong type is treated like a missing section.
                if (jsonObjects[0].has("operator")) {
                    operator = jsonObjects[0].optJSONObject("operator");
                }

                // general
                JSONObject general = null;
                if (jsonObjects[0].has("general")) {
                    general = jsonObjects[0].optJSONObject("general");
                }

                // broadcast
                if (jsonObjects[0].has("broadcast")) {
                    Object broadcast_object_wrapped = jsonObjects[0].get("broadcast");
                    if (broadcast_object_wrapped instanceof JSONObject) {
                        broadcast_object = (JSONObject) broadcast_object_wrapped;
                    }
                }

                // languages
                if (jsonObjects[0].has("languages")) {
                    languages_object = jsonObjects[0].optJSONObject("languages");
                }

                String operator_banner = null;
                String operator_logo = null;
                JSONObject operator_colors = null;

                if (operator != null) {
                    if (operator.has("logo")) {
                        Object operator_logo_object = operator.get("logo");
                        if (operator_logo_object instanceof String) {
                            operator_logo = (String) operator_logo_object;
                        }
                    }

                    if (operator.has("banner")) {
                        Object operator_banner_object = operator.get("banner");
                        if (operator_banner_object instanceof String) {
                            operator_banner = (String) operator_banner_object;
                        }
                    }

                    // get total
                    if (operator.has("total")) {
                        Object operator_total = operator.get("total");
                        if (operator_total instanceof Integer) {
                            // operators_total is set on the activity from this worker thread. Only
                            // a JSON integer is taken; any other value keeps the old count.
                            activity.operators_total = (int) operator_total;
                        }
                    }

                    // get colors
                    if (operator.has("colors")) {
                        Object operator_colors_object = operator.get("colors");
                        if (operator_colors_object instanceof JSONObject) {
                            operator_colors = (JSONObject) operator_colors_object;
                        }
                    }
                }

                JSONObject operator_primary = null;
                JSONObject operator_secondary = null;

                if (operator_colors != null) {
                    if (operator_colors.has("primary")) {
                        Object operator_primary_object = operator_colors.get("primary");
                        if (operator_primary_object instanceof JSONObject) {
                            operator_primary = (JSONObject) operator_primary_object;
                        }
                    }

                    if (operator_colors.has("secondary")) {
                        Object operator_secondary_object = operator_colors.get("secondary");
                        if (operator_secondary_object instanceof JSONObject) {
                            operator_secondary = (JSONObject) operator_secondary_object;
                        }
                    }
                }

                // Unlike the login parsers, colors are written here whenever parsing reaches that
                // point. A reply without operator colors therefore resets both the current and the
                // default colors to the fallback palette.
                int primary_r = 132;
                int primary_g = 189;
                int primary_b = 0;
                if (operator_primary != null) {
                    if (operator_primary.has("r")) {
                        Object primary_r_object = operator_primary.get("r");
                        if (primary_r_object instanceof Integer) {
                            primary_r = (int) primary_r_object;
                        }
                    }

                    if (operator_primary.has("g")) {
                        Object primary_g_object = operator_primary.get("g");
                        if (primary_g_object instanceof Integer) {
                            primary_g = (int) primary_g_object;
                        }
                    }

                    if (operator_primary.has("b")) {
                        Object primary_b_object = operator_primary.get("b");
                        if (primary_b_object instanceof Integer) {
                            primary_b = (int) primary_b_object;
                        }
                    }
                }

                int secondary_r = 203;
                int secondary_g = 96;
                int secondary_b = 21;
                if (operator_secondary != null) {
                    if (operator_secondary.has("r")) {
                        Object secondary_r_object = operator_secondary.get("r");
                        if (secondary_r_object instanceof Integer) {
                            secondary_r = (int) secondary_r_object;
                        }
                    }
                    if (operator_secondary.has("g")) {
                        Object secondary_g_object = operator_secondary.get("g");
                        if (secondary_g_object instanceof Integer) {
                            secondary_g = (int) secondary_g_object;
                        }
                    }
                    if (operator_secondary.has("b")) {
                        Object secondary_b_object = operator_secondary.get("b");
                        if (secondary_b_object instanceof Integer) {
                            secondary_b = (int) secondary_b_object;
                        }
                    }
                }

                String terms_url = null;
                String support_url = null;

                if (general != null) {
                    if (general.has("terms_url")) {
                        Object general_terms_url = general.get("terms_url");
                        if (general_terms_url instanceof String) {
                            terms_url = (String) general_terms_url;
                        }
                    }

                    if (general.has("support_url")) {
                        Object general_support_url = general.get("support_url");
                        if (general_support_url instanceof String) {
                            support_url = (String) general_support_url;
                        }
                    }
                }

                // set primary color
                activity.setPrimaryColor(primary_r, primary_g, primary_b);

                // set secondary color
                activity.setSecondaryColor(secondary_r, secondary_g, secondary_b);

                // set default primary color
                activity.setPrimaryDefaultColor(primary_r, primary_g, primary_b);

                // set default secondary color
                activity.setSecondaryDefaultColor(secondary_r, secondary_g, secondary_b);

                // Banner and logo update both the current and the default keys. An absent value
                // leaves both as they were.
                if (operator_banner != null) {
                    // set operator img banner
                    activity.setOperatorBanner(operator_banner);
                    activity.setOperatorBannerDefault(operator_banner);
                }

                if (operator_logo != null) {
                    // set operator logo
                    activity.setMainLogo(operator_logo);
                    activity.setMainLogoDefault(operator_logo);
                }

                // set support url
                if (support_url != null) {
                    activity.setSupportURL(support_url);
                }

                // set terms url
                if (terms_url != null) {
                    activity.setTermsURL(terms_url);
                }
            } catch (JSONException e) {
                // The exception is returned without being logged. onPostExecute does not read it
                // and runs the same steps, so a parse error still ends in the autologin check.
                exception = e;
            }

            return exception;
        }

        @Override
        protected void onPostExecute(JSONException exception) {
            // get login activity
            LoginScreen activity = activityReference.get();
            if (activity == null) return;

            // primary_color was rebuilt in doInBackground, so the button can now take the server
            // color. The wrap-and-mutate step is the same as in onCreate.
            if (activity.loginButton.getBackground() != null) {
                Drawable wrappedBackground = DrawableCompat.wrap(activity.loginButton.getBackground()).mutate();
                DrawableCompat.setTint(wrappedBackground, activity.primary_color);
                activity.loginButton.setBackground(wrappedBackground);
            }

            // save languages
            if (languages_object != null) {
                // The languages object is stored in the singleton before setLanguages runs,
                // because setLanguages reads it from there to pick the flag.
                if (activity.singleton != null) {
                    activity.singleton.setLanguages(languages_object);

                    // set languages
                    activity.setLanguages();
                }
            }

            // save broadcast
            if (broadcast_object != null) {
                // The broadcast object is stored in the singleton. The autologin check that
                // follows runs whether or not languages or a broadcast were present.
                if (activity.singleton != null) {
                    activity.singleton.setBroadcast(broadcast_object);
                }
            }

            // check auto login
            activity.checkAutologinMethod();
        }
    }

    // get defaults
    private static class GetDefaults extends AsyncTask<String, String, String> {
        /**
         * Fetches the operator and general defaults with a GET. A good reply goes to
         * ParseDefaults; any other outcome goes straight to the autologin check.
         */
        private WeakReference<LoginScreen> activityReference;

        GetDefaults(LoginScreen context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            LoginScreen activity = activityReference.get();
            if (activity == null) return null;

            // get json parser
            JSONParser jsonParser = new JSONParser();

            // get api data prefs
            SharedPreferences prefs = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);

            // get link and key
            String api_link = prefs.getString("link", null);
            // The URL is the stored link, then getDefault.json?key=, then the stored key. The key
            // carries the operator id, empty from startup, and the current language.
            String api_key = prefs.getString("key", null);

            // set endpoint
            String endpoint = "getDefault.json";

            // set url endpoint
            String endpoint_url = api_link+endpoint+"?key="+api_key;

            // get json object
            return jsonParser.makeHttpRequest(endpoint_url, "GET", null);
        }

        @Override
        protected void onPostExecute(String result) {
            LoginScreen activity = activityReference.get();
            if (activity == null) return;

            // check for result
            if (result != null && result.length() > 0) {
                JSONObject jsonObject = null;

                try {
                    // Only a JSON object is parsed; an array or text leaves jsonObject null and
                    // leads straight to the autologin check.
                    Object json = new JSONTokener(result).nextValue();
                    if (json instanceof JSONObject) {
                        jsonObject = new JSONObject(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonObject != null) {
                    // error starts as true and success as false, so both must be sent as Booleans
                    // for the reply to be parsed. For example, {"success":true} alone keeps error
                    // true and skips parsing, while {"success":true,"error":false} is parsed.
                    boolean error = true;
                    boolean success = false;

                    try {
                        if (jsonObject.has("error")) {
                            Object error_object = jsonObject.get("error");
                            if (error_object instanceof Boolean) {
                                error = (boolean) error_object;
                            }
                        }

                        if (jsonObject.has("success")) {
                            Object success_object = jsonObject.get("success");
                            if (success_object instanceof Boolean) {
                                success = (boolean) success_object;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The parsed object is passed as the task argument, which ParseDefaults reads
                    // as jsonObjects[0].
                    if (success && !error) {
                        ParseDefaults parseDefaults = new ParseDefaults(activity);
                        parseDefaults.execute(jsonObject);
                    } else {
                        activity.checkAutologinMethod();
                    }
                } else {
                    activity.checkAutologinMethod();
                }
            } else {
                activity.checkAutologinMethod();
            }
        }
    }

    // get lang
    private static class GetLang extends AsyncTask<String, String, String> {
        /**
         * Downloads the translation export and caches it in lang.json. On the first start with
         * network it may adopt the device language; it then redraws the texts and moves on to the
         * defaults. Without a reply it follows the same steps as tryGetLang's offline branch.
         */
        private WeakReference<LoginScreen> activityReference;
        /**
         * True only on the one start with network that found first_init set; tryGetLang passes it
         * in.
         */
        private boolean first_init;

        GetLang(LoginScreen context, boolean first_init) {
            activityReference = new WeakReference<>(context);
            this.first_init = first_init;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            LoginScreen activity = activityReference.get();
            // This request goes to a fixed address instead of the stored API link, and it sends no
            // key.
            if (activity == null) return null;

            // get json parser
            JSONParser jsonParser = new JSONParser();

            // set endpoint
            String endpoint_url = "https://app.example/Ajax/exportTranslation";

            // get json object
            return jsonParser.makeHttpRequest(endpoint_url, "GET", null);
        }

        @Override
        protected void onPostExecute(String result) {
            LoginScreen activity = activityReference.get();
            if (activity == null) return;

            JSONObject jsonObject = null;

            // check for result
            if (result != null && result.length() > 0) {

                // write to file
                activity.writeToFile(result);

                // check for first init and set fallback lang
                if (first_init) {
                    // The language check reads back the file that was just written instead of
                    // parsing result directly; the contents are the same.
                    String langData = activity.getLang();
                    if (langData != null) {
                        try {
                            jsonObject = new JSONObject(langData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        // check for language
                        if (jsonObject != null && jsonObject.has("Login")) {
                            Object login_object = jsonObject.get("Login");
                            if (login_object instanceof JSONObject) {
                                JSONObject JSONLogin = (JSONObject) login_object;
                                if (JSONLogin.has("LoginView")) {
                                    Object login_view_object = JSONLogin.get("LoginView");
                                    if (login_view_object instanceof JSONObject) {
                                        JSONObject JSONLoginView = (JSONObject) login_view_object;
                                        if (JSONLoginView.has("motto_string_1")) {
                                            Object translate_object = JSONLoginView.get("motto_string_1");
                                            if (translate_object instanceof JSONObject) {
                                                JSONObject JSONTranslate = (JSONObject) translate_object;

                                                // get locale app lang
                                                Locale locale = activity.getApplicationContext().getResources().getConfiguration().locale;
                                                String appLang = locale.getLanguage();

                                                // On first init the device language is adopted
                                                // whenever the translation has it, even if a LANG
                                                // choice is stored; the offline branch below also
                                                // requires that no choice is stored. For example,
                                                // device language es with an es key sets the
                                                // language to es.
                                                if (JSONTranslate.has(appLang)) {
                                                    activity.singleton.setLang(appLang);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // update text
                activity.initTextUI();

                // get default api
                activity.tryGetDefaults();
            } else {
                // read from raw local lang
                String langInput = activity.readRawResource();
                // An empty or missing reply falls back to the bundled translation, as in
                // tryGetLang's offline branch.
                JSONObject langJSON = null;

                if (langInput != null) {
                    try {
                        langJSON = new JSONObject(langInput);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // check for language
                    if (langJSON != null && langJSON.has("Login")) {
                        Object login_object = langJSON.get("Login");
                        if (login_object instanceof JSONObject) {
                            JSONObject JSONLogin = (JSONObject) login_object;
                            if (JSONLogin.has("LoginView")) {
                                Object login_view_object = JSONLogin.get("LoginView");
                                if (login_view_object instanceof JSONObject) {
                                    JSONObject JSONLoginView = (JSONObject) login_view_object;
                                    if (JSONLoginView.has("motto_string_1")) {
                                        Object translate_object = JSONLoginView.get("motto_string_1");
                                        if (translate_object instanceof JSONObject) {
                                            JSONObject JSONTranslate = (JSONObject) translate_object;

                                            // get locale app lang
                                            Locale locale = activity.getApplicationContext().getResources().getConfiguration().locale;
                                            String appLang = locale.getLanguage();

                                            // Same rule as the offline start: the device language
                                            // is adopted only when no user choice is stored.
                                            if (!activity.langPrefs.contains(LANG) && JSONTranslate.has(appLang)) {
                                                activity.singleton.setLang(appLang);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // init TextUI
                activity.initTextUI();

                // try to get defaults
                activity.tryGetDefaults();
            }
        }
    }
}
