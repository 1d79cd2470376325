/*
 * Shows every review of one place as a vertical list that grows one page at a time while the user
 * scrolls. onCreate styles the screen and starts the first load. tryGetReviews then runs a
 * GetReviews task, which POSTs the page request and hands the parsed reply to didFinishLoading, or
 * brings up showRetryAlert when the reply is missing or not a JSON object. feedsList, currentPage,
 * reviewsCount and loading are shared by the scroll listener, the task and the reload path, and
 * loading keeps two page requests from running at once. A successful AddReview result clears the
 * list, loads page 1 again and flags that closeScreen should return RESULT_OK.
 */
package me.mibenia.destinationservices.Reviews;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.Reviews.Adapter.ReviewsAdapter;
import me.mibenia.destinationservices.Reviews.Listeners.ReviewsOnItemClickListener;
import me.mibenia.destinationservices.Reviews.Model.ReviewsFeedItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Every review of the place in the "place_id" extra, 20 a page through getPlaceReviews/, with a
 * button that opens AddReview. The screen closes with RESULT_OK when a review was added here.
 */
public class ReviewsSeeAll extends AppCompatActivity {

    /**
     * Preferences file whose "link" and "key" entries build the request URL in GetReviews.
     */
    private static final String API_DATA = "API";
    /**
     * Preferences file holding the primary_ and secondary_ r, g, b integers read by
     * createPrimaryColor and createSecondaryColor.
     */
    private static final String FWL_COLORS = "colors";
    /**
     * 0 equals Context.MODE_PRIVATE.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;

    /**
     * Both stay null when the extras are missing; placeID goes into every request and, with
     * placeName, is passed on to AddReview.
     */
    private String placeID, placeName;
    /**
     * Both colors are fully opaque; when the preference keys are missing every channel defaults to
     * 0, which gives black.
     */
    private int primary_color;
    private int secondary_color;

    /**
     * The adapter is given this same list instance, so every change to it must be followed by a
     * notify call on the adapter.
     */
    private List<ReviewsFeedItem> feedsList = new ArrayList<>();
    private ReviewsAdapter adapter;
    private CircularProgressView spinner;
    private TextView noReviewsTitle;

    /**
     * 1-based page sent with the next request. It only moves forward after a page is parsed, so a
     * failed request is retried on the same page.
     */
    private int currentPage = 1;
    /**
     * Total reported by the server in "count". It starts at 0, so the scroll listener asks for
     * nothing until the first page has arrived.
     */
    private int reviewsCount = 0;
    /**
     * True from the start of tryGetReviews until onPostExecute or the offline branch clears it, so
     * scrolling can't start a second request.
     */
    private boolean loading = false;
    /**
     * Set when AddReview reports a saved review; the caller then reloads its reviews.
     */
    private boolean reviewAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviews_see_all);
        // The colors must be set before the window, toolbar, spinner and button below use them.
        createPrimaryColor();
        createSecondaryColor();

        Window window = getWindow();
        if (window != null) {
            // setStatusBarColor only takes effect when the window draws the system bar backgrounds
            // and the translucent status flag is cleared.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            placeID = extras.getString("place_id", null);
            placeName = extras.getString("place_name", null);
        }

        Typeface SLEEKL = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
        Typeface SLEEKB = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationIcon(R.drawable.gobackicon);
        toolbar.setBackgroundColor(primary_color);

        // When Localize.translate returns null, the bundled string resource is used instead; every
        // label below follows the same pattern.
        String title = Localize.translate(this, "Reviews", "ReviewsSeeAll", "title");
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(SLEEKL);
        toolbarTitle.setTextSize(16);
        toolbarTitle.setText(title == null ? getString(R.string.reviews_main_title) : title);

        TextView toolbarSubtitle = toolbar.findViewById(R.id.toolbar_subtitle);
        toolbarSubtitle.setTypeface(SLEEKB);
        toolbarSubtitle.setAlpha(0.6f);
        toolbarSubtitle.setTextSize(12);
        toolbarSubtitle.setText(placeName);

        spinner = findViewById(R.id.reviews_progress_view);
        spinner.setColor(secondary_color);

        noReviewsTitle = findViewById(R.id.reviews_no_container_title);
        noReviewsTitle.setTypeface(SLEEKL);
        noReviewsTitle.setTextSize(14);
        String noReviews = Localize.translate(this, "DetailPages", "PlaceDetails", "reviewsErrorLabel");
        noReviewsTitle.setText(noReviews == null ? getString(R.string.reviews_no_reviews) : noReviews);

        Button addReviewButton = findViewById(R.id.reviews_add_review_button);
        addReviewButton.setTypeface(SLEEKL);
        addReviewButton.setTextSize(13);
        String addReviewText = Localize.translate(this, "DetailPages", "PlaceDetails", "reviewsUploadButton");
        addReviewButton.setText(addReviewText == null ? getString(R.string.reviews_add_button_title) : addReviewText);
        Drawable drawable = addReviewButton.getBackground();
        if (drawable != null) {
            // Wrapping and mutating gives this button its own drawable, so the tint doesn't spread
            // to other views that share the same background state.
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable, secondary_color);
            addReviewButton.setBackground(drawable);
        }
        addReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReviewsSeeAll.this, AddReview.class);
                intent.putExtra("place_id", placeID);
                intent.putExtra("place_name", placeName);
                // Request code 1 is the only one that onActivityResult acts on.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recycler_reviews);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReviewsAdapter(this, feedsList);
        adapter.setOnItemClickListener(new ReviewsOnItemClickListener() {
            @Override
            public void onItemClick(ReviewsFeedItem item, View v, int position) {
            }
        });
        recyclerView.setAdapter(adapter);
        // The next page is asked for once the list is scrolled to its end and more reviews exist.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false at the bottom. Example: count 45 gives page 3
                // once 40 rows are shown, then stops at 45.
                if (!recyclerView.canScrollVertically(1) && !loading && feedsList.size() < reviewsCount) {
                    tryGetReviews();
                }
            }
        });

        // The first page goes through GetReviews and then didFinishLoading.
        tryGetReviews();
    }

    /**
     * Sets loading and shows the spinner before the network check; the offline branch undoes both
     * and offers a retry.
     */
    public void tryGetReviews() {
        loading = true;
        spinner.startAnimation();
        spinner.setVisibility(View.VISIBLE);
        if (MibeniaUtils.isNetworkAvailable(this)) {
            // A new task is made each time, since an AsyncTask instance can only be executed once.
            new GetReviews(this).execute();
        } else {
            loading = false;
            spinner.stopAnimation();
            spinner.setVisibility(View.GONE);
            showRetryAlert();
        }
    }

    private void showRetryAlert() {
        // Keeps a dialog from being shown over an activity that is already closing.
        if (isFinishing()) {
            return;
        }
        final MibeniaAlertView alert = new MibeniaAlertView(this);
        alert.showDialog(this, getAlertText("title"), getAlertText("content"), getAlertText("button"));
        alert.dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dialog.dismiss();
                // Retrying asks for the same currentPage again, because it only advances on
                // success.
                tryGetReviews();
            }
        });
    }

    /**
     * Appends one page of reviews. An "error" reply, or an empty first page, shows the no-reviews
     * label (with the error text when there is one).
     */
    private void didFinishLoading(JSONObject jsonObject) {
        // Once rows are shown, an error reply leaves the list, the page number and the count as
        // they were, so scrolling to the end asks for that page again.
        if (jsonObject.has("error")) {
            if (feedsList.isEmpty()) {
                noReviewsTitle.setText(jsonObject.optString("error"));
                noReviewsTitle.setVisibility(View.VISIBLE);
            }
            return;
        }
        try {
            // The count arrives as a string. A non-numeric value throws before anything is added
            // and is caught below.
            reviewsCount = Integer.parseInt(jsonObject.getString("count"));
            JSONArray reviews = jsonObject.getJSONArray("reviews");
            // Example: with 20 rows shown and a 20-row page, the insert is reported at position 20
            // with a count of 20.
            int originalSize = feedsList.size();
            // Items are gathered separately so that a JSONException partway through the page adds
            // none of that page's rows.
            List<ReviewsFeedItem> pageItems = new ArrayList<>();
            for (int i = 0; i < reviews.length(); i++) {
                JSONObject jsonObj = reviews.getJSONObject(i);
                // The item is built from a freshly obtained Parcel, which goes back to the pool
                // right after the constructor; its fields are then filled from the JSON object.
                Parcel parcel = Parcel.obtain();
                ReviewsFeedItem item = new ReviewsFeedItem(parcel);
                parcel.recycle();
                item.setPlace_id(jsonObj.getString("place_id"));
                item.setPlace_name(jsonObj.getString("place_name"));
                item.setPlace_thumb(jsonObj.getString("place_thumb"));
                item.setPlace_photo(jsonObj.getString("place_photo"));
                item.setRating_value(jsonObj.getString("rating_value"));
                item.setRating_text(jsonObj.getString("rating_text"));
                item.setRating_date(jsonObj.getString("rating_date"));
                item.setUser_id(jsonObj.getString("user_id"));
                item.setUser_name(jsonObj.getString("user_name"));
                item.setUser_photo(jsonObj.getString("user_photo"));
                pageItems.add(item);
            }
            feedsList.addAll(pageItems);
            // An empty page means the list is complete, whatever the count said.
            if (reviews.length() == 0) {
                reviewsCount = feedsList.size();
            }
            adapter.notifyItemRangeInserted(originalSize, reviews.length());
            // Only reached when the whole page has been parsed.
            currentPage++;
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        // Also runs after a parse failure, so the label shows whenever nothing has loaded.
        noReviewsTitle.setVisibility(feedsList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears the list and notifies the adapter before resetting the paging state and asking for
     * page 1 again.
     */
    private void reloadReviews() {
        feedsList.clear();
        adapter.notifyDataSetChanged();
        currentPage = 1;
        reviewsCount = 0;
        tryGetReviews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            reviewAdded = true;
            reloadReviews();
        }
    }

    private void closeScreen() {
        // The result code alone tells the caller whether to reload; the returned Intent carries no
        // extras.
        setResult(reviewAdded ? RESULT_OK : RESULT_CANCELED, new Intent());
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeScreen();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back takes the same route as the toolbar arrow, so the result is set either way.
        closeScreen();
    }

    /**
     * Static, and holding the activity only through a WeakReference, so a pending request doesn't
     * keep a closed screen alive. It returns the raw response body.
     */
    private static class GetReviews extends AsyncTask<String, String, String> {

        private WeakReference<ReviewsSeeAll> activityReference;

        GetReviews(ReviewsSeeAll context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(String... params) {
            ReviewsSeeAll activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            JSONParser jsonParser = new JSONParser();
            SharedPreferences prefs = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String link = prefs.getString("link", null) + "getPlaceReviews/?key=" + prefs.getString("key", null);

            HashMap<String, String> params2 = new HashMap<>();
            params2.put("limit", "20");
            // The page is read when the request is built, so it is the page that follows the last
            // one parsed.
            params2.put("page", String.valueOf(activity.currentPage));
            params2.put("place_id", activity.placeID);
            return jsonParser.makeHttpRequest(link, "POST", params2);
        }

        @Override
        protected void onPostExecute(String result) {
            ReviewsSeeAll activity = activityReference.get();
            if (activity == null) {
                return;
            }

            // Cleared before parsing, so a retry or a later scroll can start a new request even
            // when this reply is rejected.
            activity.loading = false;
            activity.spinner.stopAnimation();
            activity.spinner.setVisibility(View.GONE);

            JSONObject jobj = null;
            if (result != null) {
                try {
                    // Only a body that starts as a JSON object is used. An array, a bare value or
                    // a parse error leaves jobj null and leads to the retry alert.
                    if (new JSONTokener(result).nextValue() instanceof JSONObject) {
                        jobj = new JSONObject(result);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            if (jobj != null) {
                activity.didFinishLoading(jobj);
            } else {
                activity.showRetryAlert();
            }
        }
    }

    private void createPrimaryColor() {
        SharedPreferences colors = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        primary_color = Color.argb(255, colors.getInt("primary_r", 0), colors.getInt("primary_g", 0), colors.getInt("primary_b", 0));
    }

    private void createSecondaryColor() {
        SharedPreferences colors = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        secondary_color = Color.argb(255, colors.getInt("secondary_r", 0), colors.getInt("secondary_g", 0), colors.getInt("secondary_b", 0));
    }

    /**
     * All three translations are looked up on each call. Any argument other than "title" or
     * "content" returns the button text, and built-in English text is used when a translation is
     * null.
     */
    private String getAlertText(String variable) {
        String title = Localize.translate(this, "alert", "alert_title", null);
        String content = Localize.translate(this, "alert", "alert_content", null);
        String button = Localize.translate(this, "alert", "alert_button_ok", null);
        if (variable.equals("title")) {
            return title == null ? "ERROR" : title;
        }
        if (variable.equals("content")) {
            return content == null ? "Check your internet connection" : content;
        }
        return button == null ? "Ok" : button;
    }
}
