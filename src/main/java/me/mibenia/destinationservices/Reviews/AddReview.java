/*
 * Lets the user give a place a rating of one to five stars plus some text, then posts the review
 * to a server. The place id and name arrive as intent extras. onCreate reads theme colors from the
 * "colors" preferences, styles the toolbar and controls, and calls onClick(button5) so that five
 * stars are preselected. Star taps update starsSelected, which SendReview reads later when it
 * builds the request. trySendReview swaps the button for a spinner and either starts the
 * SendReview AsyncTask or, when offline, shows an alert with a retry button. SendReview's
 * onPostExecute restores the button, then either finishes with RESULT_OK or shows an alert. The
 * back key, the home arrow and missing extras all finish with RESULT_CANCELED and a slide-down
 * transition.
 */
package me.mibenia.destinationservices.Reviews;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.MyProfile.MyAccount;
import me.mibenia.destinationservices.R;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AddReview extends AppCompatActivity implements View.OnClickListener {

    /**
     * Name of the preferences file that holds the server "link" and "key" used to build the
     * request URL in doInBackground.
     */
    private static final String API_DATA = "API";
    /**
     * Same value as Context.MODE_PRIVATE, so the preference files are opened private to the app.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;
    private String placeID, placeName;
    private final static String FWL_COLORS = "colors";
    /**
     * Both colors are opaque ARGB ints built from stored RGB parts. They must be computed before
     * the window, toolbar, button and spinner use them in onCreate.
     */
    private int primary_color;
    private int secondary_color;
    private ImageButton button1, button2, button3, button4, button5;
    private Button addReviewButton;
    private EditText reviewField;
    private CircularProgressView reviewProgress;

    /**
     * Starts at 5 and is kept in step with the star images by onClick. doInBackground reads it off
     * the UI thread when it sends rating_value.
     */
    private int starsSelected = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // On phones this sets the no-action-bar theme and locks orientation to portrait, except on
        // API 26 where the orientation is left unspecified. setTheme runs before super.onCreate
        // and setContentView so the theme applies to the inflated layout.
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (!tabletSize) {
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            //API 26
            if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_review);
        // Colors are built before the window setup just below, because that setup reads
        // primary_color for the status bar.
        createPrimaryColor();
        createSecondaryColor();

        Window window = getWindow();
        if (window != null) {
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Clearing the translucent flag while drawing the system bar backgrounds is what lets
            // setStatusBarColor show primary_color.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(ContextCompat.getColor(AddReview.this, R.color.backgroundColorPrim));
        }

        Bundle extras = getIntent().getExtras();
        // Without extras the activity cancels and closes. finish() only schedules the close, so
        // the setup below still runs.
        if (extras != null) {
            placeID = extras.getString("place_id", null);
            placeName = extras.getString("place_name", null);
        } else {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_down);
        }

        // The activity also cancels if either extra is absent, so both place_id and place_name are
        // required.
        if (placeID == null || placeName == null) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_down);
        }

        final Typeface myTypefaceLight = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
        final Typeface myTypefaceBold = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");

        //Custom toolbar
        Toolbar mainToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mainToolbar);
        // On tablets the toolbar is hidden, but it has already been set as the support action bar,
        // so the getSupportActionBar calls below still find it.
        if (tabletSize) {
            mainToolbar.setVisibility(View.GONE);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mainToolbar.setNavigationIcon(R.drawable.gobackicon);
        mainToolbar.setBackgroundColor(primary_color);

        TextView toolbarTitle = mainToolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(myTypefaceLight);
        toolbarTitle.setTextSize(16);

        TextView toolbarSubtitle = mainToolbar.findViewById(R.id.toolbar_subtitle);
        toolbarSubtitle.setTypeface(myTypefaceBold);
        toolbarSubtitle.setAlpha(0.6f);
        toolbarSubtitle.setTextSize(12);
        toolbarSubtitle.setText(placeName);


        //Main layout
        TextView reviewsMainTitle = (TextView) findViewById(R.id.reviews_main_title);
        reviewsMainTitle.setTypeface(myTypefaceLight);
        reviewsMainTitle.setTextSize(18);


        button1 = findViewById(R.id.button1);
        button2 = findViewById(R.id.button2);
        button3 = findViewById(R.id.button3);
        button4 = findViewById(R.id.button4);
        button5 = findViewById(R.id.button5);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);

        reviewField = findViewById(R.id.reviewField);
        reviewField.setTypeface(myTypefaceLight);
        reviewField.setTextSize(13);

        addReviewButton = findViewById(R.id.addReviewButton);
        addReviewButton.setTypeface(myTypefaceLight);
        addReviewButton.setTextSize(15);
        Drawable drawable = addReviewButton.getBackground();
        if (drawable != null) {
            // The background is wrapped and mutated before tinting so the secondary color changes
            // only this button's drawable and not any shared drawable state.
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable, secondary_color);
            addReviewButton.setBackground(drawable);
        }
        addReviewButton.setOnClickListener(this);

        reviewProgress = findViewById(R.id.reviewProgress);
        reviewProgress.setColor(secondary_color);

        // Simulating a tap on the fifth star lights all five stars in the secondary color and sets
        // starsSelected to 5, so the screen matches the default rating.
        onClick(button5);
        initTextUI();
    }

    /**
     * Each label asks Localize.translate for a key under "Reviews"/"AddReviews" and uses a string
     * resource when the lookup returns null. The main title and the button share the
     * reviews_add_button_title fallback.
     */
    private void initTextUI() {
        Toolbar mainToolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = mainToolbar.findViewById(R.id.toolbar_title);
        String adddTitle = Localize.translate(AddReview.this, "Reviews", "AddReviews", "title");
        toolbarTitle.setText(adddTitle == null ? getString(R.string.reviews_add_page_title) : adddTitle);

        TextView reviewsMainTitle = (TextView) findViewById(R.id.reviews_main_title);
        String reviewsLabel = Localize.translate(AddReview.this, "Reviews", "AddReviews", "reviewsLabel");
        String label = reviewsLabel == null ? getString(R.string.reviews_add_button_title) : reviewsLabel;
        reviewsMainTitle.setText(label);

        String reviewsTextView = Localize.translate(AddReview.this, "Reviews", "AddReviews", "reviewsTextView");
        String reviewText = reviewsTextView == null ? getString(R.string.reviews_add_placeholder) : reviewsTextView;
        reviewField.setHint(reviewText);

        String addReviewButtonString = Localize.translate(AddReview.this, "Reviews", "AddReviews",  "addReviewButton");
        String addReviewButtonText = addReviewButtonString == null ? getString(R.string.reviews_add_button_title) : addReviewButtonString;
        addReviewButton.setText(addReviewButtonText);

    }

    /**
     * Builds one tinted copy of the starred icon for each tap and assigns that same instance to
     * every lit star; unlit stars get the gray resource. For example, tapping button3 lights stars
     * 1–3, grays stars 4–5 and sets starsSelected to 3. A tap on addReviewButton starts the send
     * instead.
     */
    @Override
    public void onClick(View view) {
        Drawable drawable = ContextCompat.getDrawable(AddReview.this, R.drawable.addreviewstarred);
        if (drawable != null) {
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable, secondary_color);
        }
        // If the tinted copy could not be made, the untinted resource is fetched again as a
        // fallback.
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(AddReview.this, R.drawable.addreviewstarred);
        }
        if (view == button1) {
            button1.setImageDrawable(drawable);
            button2.setImageResource(R.drawable.addreviewstargray);
            button3.setImageResource(R.drawable.addreviewstargray);
            button4.setImageResource(R.drawable.addreviewstargray);
            button5.setImageResource(R.drawable.addreviewstargray);
            starsSelected = 1;
        } else if (view == button2) {
            button1.setImageDrawable(drawable);
            button2.setImageDrawable(drawable);
            button3.setImageResource(R.drawable.addreviewstargray);
            button4.setImageResource(R.drawable.addreviewstargray);
            button5.setImageResource(R.drawable.addreviewstargray);
            starsSelected = 2;
        } else if (view == button3) {
            button1.setImageDrawable(drawable);
            button2.setImageDrawable(drawable);
            button3.setImageDrawable(drawable);
            button4.setImageResource(R.drawable.addreviewstargray);
            button5.setImageResource(R.drawable.addreviewstargray);
            starsSelected = 3;
        } else if (view == button4) {
            button1.setImageDrawable(drawable);
            button2.setImageDrawable(drawable);
            button3.setImageDrawable(drawable);
            button4.setImageDrawable(drawable);
            button5.setImageResource(R.drawable.addreviewstargray);
            starsSelected = 4;
        } else if (view == button5) {
            button1.setImageDrawable(drawable);
            button2.setImageDrawable(drawable);
            button3.setImageDrawable(drawable);
            button4.setImageDrawable(drawable);
            button5.setImageDrawable(drawable);
            starsSelected = 5;
        } else if (view == addReviewButton) {
            trySendReview();
        }
    }
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        // If a "photo" URL is stored in mainDelegate, Picasso loads it asynchronously and swaps it
        // in as the icon of the profile menu item when the bitmap arrives. A failed load leaves
        // the existing icon as it is.
        final MenuItem settingsItem = menu.findItem(R.id.action_name);

        SharedPreferences delegate = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
        String p_link = delegate.getString("photo", null);
        if (p_link != null) {
            //set user photo
            Picasso.get().load(p_link).into(new com.squareup.picasso.Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    BitmapDrawable ob = new BitmapDrawable(getResources(), bitmap);

                    settingsItem.setIcon(ob);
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
        // Inflates the menu that holds the action_name profile item; returning true makes the menu
        // visible.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow cancels exactly as the back key does.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_down);
            return true;
        }
        if (item.getItemId() == R.id.action_name) {
            // Opens the account screen on top of this one without finishing it, so a pending
            // review stays on screen.
            startActivity(new Intent(this, MyAccount.class));
            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Ends like the other exits, with RESULT_CANCELED and the slide-down transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, new Intent());
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    /**
     * Hides the button and shows the spinner first, so the review cannot be submitted twice while
     * a request is in flight.
     */
    public void trySendReview() {
        addReviewButton.setVisibility(View.GONE);
        reviewProgress.startAnimation();
        reviewProgress.setVisibility(View.VISIBLE);
        if (MibeniaUtils.isNetworkAvailable(this)) {

            String review_text = reviewField.getText().toString();
            // Java-escapes the text before sending, so a typed newline becomes the two characters
            // backslash and n, and a double quote becomes \".
            review_text = StringEscapeUtils.escapeJava(review_text);

            new SendReview(AddReview.this, review_text).execute();

        } else {
            // Offline path: the button comes back and the alert's button retries by calling
            // trySendReview again. The isFinishing check avoids opening a dialog on a closing
            // activity.
            addReviewButton.setVisibility(View.VISIBLE);
            reviewProgress.stopAnimation();
            reviewProgress.setVisibility(View.GONE);
            if (AddReview.this.isFinishing()){
                return;
            }
            final MibeniaAlertView alert = new MibeniaAlertView(AddReview.this);
            String title = getAlertText("title");
            String content = getAlertText("content");
            String button = getAlertText("button");
            alert.showDialog(AddReview.this, title, content, button);
            alert.dialogButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    alert.dialog.dismiss();
                    trySendReview();
                }
            });


        }
    }

    /**
     * Static and holding only a WeakReference, so the task does not keep a destroyed activity
     * alive. Each step fetches the activity again and stops if it has been collected.
     */
    private static class SendReview extends AsyncTask<String, String, String> {

        /**
         * Already escaped by trySendReview before it reaches this task.
         */
        private String review_text;
        private WeakReference<AddReview> activityReference;

        SendReview(AddReview context, String review_text) {
            activityReference = new WeakReference<>(context);
            this.review_text = review_text;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Posts the review to the server
         */
        protected String doInBackground(String... args) {

            AddReview activity = activityReference.get();
            if (activity == null) return null;

            // Building Parameters
            JSONParser jsonParser = new JSONParser();

            SharedPreferences network = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String network_link = network.getString("link", null);
            String network_key = network.getString("key", null);

            SharedPreferences delegate = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = delegate.getString("user_id", null);

            String reviewPlace_url = network_link + "reviewPlace/?key=" + network_key;

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", user_id);
            params.put("place_id", activity.placeID);
            params.put("rating_value", String.valueOf(activity.starsSelected));
            params.put("rating_text", review_text);

            return jsonParser.makeHttpRequest(reviewPlace_url, "POST", params);

        }

        /**
         * Hides the progress view and closes the page or shows an alert, depending on the response
         */
        protected void onPostExecute(String file_url) {

            AddReview activity = activityReference.get();
            if (activity == null) return;

            activity.addReviewButton.setVisibility(View.VISIBLE);
            activity.reviewProgress.stopAnimation();
            activity.reviewProgress.setVisibility(View.GONE);

            JSONObject jsonResult = null;
            if (file_url != null) {
                try {
                    // Checks the first token so that only a JSON object is parsed into jsonResult.
                    // An array, a bare value or a null response leaves it null, which leads to the
                    // generic alert below.
                    Object json = new JSONTokener(file_url).nextValue();
                    if (json instanceof JSONObject) {
                        jsonResult = new JSONObject(file_url);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (jsonResult != null) {
                try {
                    // Outcomes: "saved" true closes the screen with RESULT_OK. "saved" false with
                    // a "message" shows that message in an alert. "saved" false without a message,
                    // or no "saved" key at all, only restores the button.
                    if (jsonResult.has("saved")) {
                        boolean successBool = jsonResult.getBoolean("saved");
                        String reasonMessage = null;
                        if (jsonResult.has("message")) {
                            reasonMessage = jsonResult.getString("message");
                        }
                        if (successBool) {
                            activity.setResult(RESULT_OK, new Intent());
                            activity.finish();
                            activity.overridePendingTransition(R.anim.stay, R.anim.slide_down);
                        } else {
                            if (reasonMessage != null) {
                                if (activity.isFinishing()){
                                    return;
                                }
                                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                                String title = activity.getAlertText("title");
                                String button = activity.getAlertText("button");
                                alert.showDialog(activity, title, reasonMessage, button);
                                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        alert.dialog.dismiss();
                                    }
                                });
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (activity.isFinishing()){
                        return;
                    }
                    final MibeniaAlertView alert = new MibeniaAlertView(activity);
                    String title = activity.getAlertText("title");
                    String content = activity.getAlertText("content");
                    String button = activity.getAlertText("button");
                    alert.showDialog(activity, title, content, button);
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            alert.dialog.dismiss();
                        }
                    });
                }
            } else {
                // A null or non-object response is reported with the same generic alert text as
                // the offline case.
                if (activity.isFinishing()){
                    return;
                }
                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                String title = activity.getAlertText("title");
                String content = activity.getAlertText("content");
                String button = activity.getAlertText("button");
                alert.showDialog(activity, title, content, button);
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        alert.dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Each channel defaults to 0, so with nothing stored the color is opaque black. For example
     * r=30, g=144, b=255 gives 0xFF1E90FF.
     */
    private void createPrimaryColor() {
        int red;
        int green;
        int blue;
        SharedPreferences colors = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        red = colors.getInt("primary_r", 0);
        green = colors.getInt("primary_g", 0);
        blue = colors.getInt("primary_b", 0);
        primary_color = Color.argb(255, red, green, blue);
    }

    /**
     * Same as the primary color but reads the secondary_r/g/b keys; the result tints the stars,
     * the button and the spinner.
     */
    private void createSecondaryColor() {
        int red;
        int green;
        int blue;
        SharedPreferences colors = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        red = colors.getInt("secondary_r", 0);
        green = colors.getInt("secondary_g", 0);
        blue = colors.getInt("secondary_b", 0);
        secondary_color = Color.argb(255, red, green, blue);
    }

    /**
     * Looks up all three alert strings on every call, falling back to "ERROR", "Check your
     * internet connection" and "Ok". "title" and "content" return their own text; any other
     * argument, not just "button", returns the button text.
     */
    private String getAlertText(String variable) {
        String title = Localize.translate(AddReview.this, "alert", "alert_title", null);
        String alert_title = title == null ? "ERROR" : title;

        String content = Localize.translate(AddReview.this, "alert", "alert_content", null);
        String alert_content = content == null ? "Check your internet connection" : content;

        String button = Localize.translate(AddReview.this, "alert", "alert_button_ok", null);
        String alert_button = button == null ? "Ok" : button;

        if (variable.equals("title")) {
            return alert_title;
        }
        if (variable.equals("content")) {
            return alert_content;
        }
        return alert_button;

    }

}
