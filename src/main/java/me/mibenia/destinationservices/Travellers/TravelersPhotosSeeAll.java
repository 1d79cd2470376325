/*
 * Shows every traveller photo of one object in a three-column grid that grows one page at a time
 * while the user scrolls. onCreate styles the screen and starts the first load.
 * tryGetTravelersPhotos then runs a GetTravelersPhotos task, which POSTs the user, page and object
 * and hands the reply to didFinishLoading, or to showRetryAlert when no JSON object comes back.
 * Tapping a photo opens the gallery with the whole list, and the upload button opens a sheet whose
 * choice leads through startUpload to an upload screen. Results from either come back in
 * onActivityResult, which replaces or reloads the list and sets changed, and closeScreen then
 * reports that to the caller. feedsList, currentPage, photosCount and loading are shared by the
 * scroll listener, the task and both reload paths.
 */
package me.mibenia.destinationservices.Travellers;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.ImageUploadClasses.CustomUploadGallery;
import me.mibenia.destinationservices.ImageUploadClasses.CustomUploadPhotos;
import me.mibenia.destinationservices.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Every traveller photo of the object in the "object_id" / "object_type" extras, 21 a page through
 * getTravelersPhotos/, in a three-column grid. A photo opens TravelersPhotosGallery (like, report);
 * the upload button adds photos with upload_from "fromTravelers". The screen closes with RESULT_OK
 * when something changed here, so the caller reloads its preview.
 */
public class TravelersPhotosSeeAll extends AppCompatActivity {

    /**
     * Preferences file whose "link" and "key" entries build the request URL in GetTravelersPhotos.
     */
    private static final String API_DATA = "API";
    private static final String FWL_COLORS = "colors";
    /**
     * 0 equals Context.MODE_PRIVATE.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;

    /**
     * Request codes that tell a gallery return (edited list) apart from an upload return (full
     * reload) in onActivityResult.
     */
    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_UPLOAD = 2;

    /**
     * objectID and objectType go into every request and every upload; resortName is only shown as
     * the subtitle. All stay null when the extras are missing.
     */
    private String objectID, objectType, resortName;
    private int primary_color;
    /**
     * Both colors are fully opaque and fall back to black when the preference keys are missing.
     */
    private int secondary_color;
    /**
     * Kept as a field because the action sheet, built later, uses it for its buttons.
     */
    private Typeface SLEEKL;

    private ArrayList<TravelersPhotosFeedItem> feedsList = new ArrayList<>();
    private TravelersPhotosAdapter adapter;
    private CircularProgressView spinner;
    private TextView noPhotosTitle;

    /**
     * 1-based page for the next request. It only advances after a page is parsed, so a failed
     * request is retried on the same page.
     */
    private int currentPage = 1;
    /**
     * Total from the server's "count". It starts at 0, so no scroll load can happen before the
     * first reply.
     */
    private int photosCount = 0;
    /**
     * True while a request is pending, so scrolling can't start a second one.
     */
    private boolean loading = false;
    /**
     * Set by a gallery return that carries a list, or by any successful upload; closeScreen turns
     * it into RESULT_OK.
     */
    private boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travelers_photos_see_all);
        createPrimaryColor();
        createSecondaryColor();

        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // setStatusBarColor only takes effect when the window draws the system bar backgrounds
            // and the translucent status flag is cleared.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            objectID = extras.getString("object_id", null);
            objectType = extras.getString("object_type", null);
            resortName = extras.getString("resort_name", null);
        }

        SLEEKL = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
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
        // label here follows the same pattern.
        String title = Localize.translate(this, "DetailPages", "PlaceDetails", "travelersLabel");
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(SLEEKL);
        toolbarTitle.setTextSize(16);
        toolbarTitle.setText(title == null ? getString(R.string.travelers_photos_title) : title);

        TextView toolbarSubtitle = toolbar.findViewById(R.id.toolbar_subtitle);
        toolbarSubtitle.setTypeface(SLEEKB);
        toolbarSubtitle.setAlpha(0.6f);
        toolbarSubtitle.setTextSize(12);
        toolbarSubtitle.setText(resortName);

        spinner = findViewById(R.id.travelers_progress_view);
        spinner.setColor(secondary_color);

        noPhotosTitle = findViewById(R.id.travelers_no_container_title);
        noPhotosTitle.setTypeface(SLEEKL);
        noPhotosTitle.setTextSize(14);
        String noPhotos = Localize.translate(this, "DetailPages", "PlaceDetails", "travelersErrorLabel");
        noPhotosTitle.setText(noPhotos == null ? getString(R.string.travelers_no_photos) : noPhotos);

        Button uploadButton = findViewById(R.id.travelers_upload_photo_button);
        uploadButton.setTypeface(SLEEKL);
        uploadButton.setTextSize(13);
        String uploadText = Localize.translate(this, "DetailPages", "PlaceDetails", "travelersUploadButton");
        uploadButton.setText(uploadText == null ? getString(R.string.travelers_upload_button_title) : uploadText);
        Drawable drawable = uploadButton.getBackground();
        if (drawable != null) {
            // Mutating gives this button its own drawable, so the tint stays on this view.
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable, secondary_color);
            uploadButton.setBackground(drawable);
        }
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTravelersActionView();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recycler_travelers);
        // Three columns; the 21-photo page size in GetTravelersPhotos is a multiple of this.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new TravelersPhotosSpacing(10));
        // The adapter shares this list instance, so each change to it needs an adapter notify
        // call.
        adapter = new TravelersPhotosAdapter(this, feedsList);
        adapter.setOnItemClickListener(new TravelersPhotosOnItemClickListener() {
            @Override
            public void onItemClick(TravelersPhotosFeedItem item, View view, int position) {
                Intent intent = new Intent(TravelersPhotosSeeAll.this, TravelersPhotosGallery.class);
                // The whole loaded list goes to the gallery along with the tapped index, and the
                // gallery may send back an edited copy.
                intent.putParcelableArrayListExtra("photos", feedsList);
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_GALLERY);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        recyclerView.setAdapter(adapter);
        // The next page is asked for once the grid is scrolled to its end and more photos exist.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Example with 21 a page and a count of 50: loads run at 21 and 42 photos shown,
                // then stop at 50.
                if (!recyclerView.canScrollVertically(1) && !loading && feedsList.size() < photosCount) {
                    tryGetTravelersPhotos();
                }
            }
        });

        tryGetTravelersPhotos();
    }

    /**
     * Sets loading and shows the spinner first; without a network both are undone and a retry
     * dialog is shown.
     */
    public void tryGetTravelersPhotos() {
        loading = true;
        spinner.startAnimation();
        spinner.setVisibility(View.VISIBLE);
        if (MibeniaUtils.isNetworkAvailable(this)) {
            // A new task each time, since an AsyncTask instance runs only once.
            new GetTravelersPhotos(this).execute();
        } else {
            loading = false;
            spinner.stopAnimation();
            spinner.setVisibility(View.GONE);
            showRetryAlert();
        }
    }

    private void showRetryAlert() {
        // Keeps a dialog from being shown over a closing activity.
        if (isFinishing()) {
            return;
        }
        final MibeniaAlertView alert = new MibeniaAlertView(this);
        alert.showDialog(this, getAlertText("title"), getAlertText("content"), getAlertText("button"));
        alert.dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dialog.dismiss();
                tryGetTravelersPhotos();
            }
        });
    }

    /**
     * Appends one page of photos. An "error" reply, or an empty first page, shows the no-photos
     * label (with the error text when there is one).
     */
    private void didFinishLoading(JSONObject jsonObject) {
        // After rows are shown, an error reply leaves the page number and count unchanged, so
        // scrolling to the end asks for the same page again.
        if (jsonObject.has("error")) {
            if (feedsList.isEmpty()) {
                noPhotosTitle.setText(jsonObject.optString("error"));
                noPhotosTitle.setVisibility(View.VISIBLE);
            }
            return;
        }
        try {
            // A non-numeric count throws before anything is added and is caught below.
            photosCount = Integer.parseInt(jsonObject.getString("count"));
            JSONArray photos = jsonObject.getJSONArray("photos");
            int originalSize = feedsList.size();
            // Collected separately, so a missing key or a non-numeric user_liked or user_reported
            // drops that whole page.
            ArrayList<TravelersPhotosFeedItem> pageItems = new ArrayList<>();
            for (int i = 0; i < photos.length(); i++) {
                JSONObject jsonObj = photos.getJSONObject(i);
                // A freshly obtained Parcel goes to the constructor and back to the pool at once;
                // the fields are then set from the JSON object.
                Parcel parcel = Parcel.obtain();
                TravelersPhotosFeedItem item = new TravelersPhotosFeedItem(parcel);
                parcel.recycle();
                item.setPhoto_id(jsonObj.getString("photo_id"));
                item.setAlbum_id(jsonObj.getString("album_id"));
                item.setUser_id(jsonObj.getString("user_id"));
                item.setUser_name(jsonObj.getString("user_name"));
                item.setUser_photo(jsonObj.getString("user_photo"));
                item.setPhoto_url(jsonObj.getString("photo_url"));
                item.setThumb_url(jsonObj.getString("thumb_url"));
                item.setLikes(jsonObj.getString("likes"));
                // These two are read with getInt, unlike the string fields above.
                item.setUser_liked(jsonObj.getInt("user_liked"));
                item.setUser_reported(jsonObj.getInt("user_reported"));
                pageItems.add(item);
            }
            feedsList.addAll(pageItems);
            // An empty page means the list is complete, whatever the count said.
            if (photos.length() == 0) {
                // Example: a count of 30 but an empty page 2 after 21 photos sets the count to 21,
                // which stops further scroll loads.
                photosCount = feedsList.size();
            }
            // Example: 21 shown and 21 more arrive, so the insert is reported at position 21 with
            // a count of 21.
            adapter.notifyItemRangeInserted(originalSize, photos.length());
            currentPage++;
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        // Also runs after a parse failure, so the label shows whenever nothing has loaded.
        noPhotosTitle.setVisibility(feedsList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears the list and notifies the adapter, then resets the paging state and asks for page 1.
     */
    private void reloadTravelersPhotos() {
        feedsList.clear();
        adapter.notifyDataSetChanged();
        currentPage = 1;
        photosCount = 0;
        tryGetTravelersPhotos();
    }

    /**
     * A bottom sheet offering camera or library upload for this object. Both come back through
     * REQUEST_UPLOAD, which reloads the grid.
     */
    private void showTravelersActionView() {
        // The sheet is placed at the bottom of the screen, and clearing FLAG_DIM_BEHIND leaves the
        // grid behind it undimmed.
        final Dialog actionSheet = new Dialog(this, R.style.MibeniaSheet);
        Window window = actionSheet.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(layoutParams);
        }
        actionSheet.setContentView(R.layout.sheet_place_details_add_photos);

        // A null translation falls back to the bundled strings.
        String takePhoto = Localize.translate(this, "MenuViews", "MyPhotos", "takePhoto");
        String photoLibrary = Localize.translate(this, "MenuViews", "MyPhotos", "photoLibrary");

        Button camera = actionSheet.findViewById(R.id.camera);
        Button library = actionSheet.findViewById(R.id.library);
        camera.setTypeface(SLEEKL);
        library.setTypeface(SLEEKL);
        camera.setText(takePhoto != null ? takePhoto : getString(R.string.my_account_take_photo_text));
        library.setText(photoLibrary != null ? photoLibrary : getString(R.string.my_account_photo_library_text));

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A Handler created on the UI thread runs the task there 500 ms after the tap; the
                // sheet is dismissed and the upload screen started only at that point.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        actionSheet.dismiss();
                        startUpload(CustomUploadPhotos.class);
                    }
                }, 500);
            }
        });
        // Same path as the camera button, but opening the library upload screen.
        library.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        actionSheet.dismiss();
                        startUpload(CustomUploadGallery.class);
                    }
                }, 500);
            }
        });

        actionSheet.show();
    }

    /**
     * Without a stored user_id (a guest) only a toast is shown.
     */
    private void startUpload(Class<?> uploadScreen) {
        // The same "mainDelegate" user_id is sent with each photo request.
        String user_id = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE).getString("user_id", null);
        if (user_id != null) {
            Intent intent = new Intent(this, uploadScreen);
            // "fromTravelers" is passed as the upload_from extra, together with the user and the
            // object the photo belongs to.
            intent.putExtra("upload_from", "fromTravelers");
            intent.putExtra("upload_user_id", user_id);
            intent.putExtra("upload_object_type", objectType);
            intent.putExtra("upload_object_id", objectID);
            // Any RESULT_OK from either upload screen reloads the grid in onActivityResult.
            startActivityForResult(intent, REQUEST_UPLOAD);
            overridePendingTransition(R.anim.slide_up, R.anim.stay);
        } else {
            // The toast text is fixed English and is not passed through Localize.
            Toast mToast = Toast.makeText(this, "Missing user ID!", Toast.LENGTH_LONG);
            mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            mToast.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns from both screens leave the grid and changed untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_GALLERY && data != null) {
            // The gallery hands back the list with the like and report states changed there.
            ArrayList<TravelersPhotosFeedItem> photos = data.getParcelableArrayListExtra("photos");
            if (photos != null) {
                // The list is refilled in place rather than replaced, because the adapter holds
                // this instance.
                feedsList.clear();
                feedsList.addAll(photos);
                adapter.notifyDataSetChanged();
                changed = true;
            }
        } else if (requestCode == REQUEST_UPLOAD) {
            changed = true;
            // A full reload from page 1 is used, so new uploads appear in the server's order.
            reloadTravelersPhotos();
        }
    }

    private void closeScreen() {
        // The result code alone tells the caller whether to reload; the Intent carries no extras.
        setResult(changed ? RESULT_OK : RESULT_CANCELED, new Intent());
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
        // Back takes the same route as the toolbar arrow, so the result is always set before
        // finishing.
        closeScreen();
    }

    /**
     * Static, with only a WeakReference to the activity, so a pending request doesn't keep a
     * closed screen alive. It returns the raw response body.
     */
    private static class GetTravelersPhotos extends AsyncTask<String, String, String> {

        private WeakReference<TravelersPhotosSeeAll> activityReference;

        GetTravelersPhotos(TravelersPhotosSeeAll context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(String... params) {
            TravelersPhotosSeeAll activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            JSONParser jsonParser = new JSONParser();
            SharedPreferences prefs = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String link = prefs.getString("link", null) + "getTravelersPhotos/?key=" + prefs.getString("key", null);
            // Read on each request; it is null when no user is stored and is sent as is.
            String user_id = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE).getString("user_id", null);

            HashMap<String, String> params2 = new HashMap<>();
            params2.put("user_id", user_id);
            // 21 fills seven rows of the three-column grid.
            params2.put("limit", "21");
            // The page is read when the request is built, so it follows the last page parsed.
            params2.put("page", String.valueOf(activity.currentPage));
            params2.put("object_id", activity.objectID);
            params2.put("object_type", activity.objectType);
            return jsonParser.makeHttpRequest(link, "POST", params2);
        }

        @Override
        protected void onPostExecute(String result) {
            TravelersPhotosSeeAll activity = activityReference.get();
            if (activity == null) {
                return;
            }

            // Cleared before parsing, so a retry or a later scroll can start again even when this
            // reply is rejected.
            activity.loading = false;
            activity.spinner.stopAnimation();
            activity.spinner.setVisibility(View.GONE);

            JSONObject jobj = null;
            if (result != null) {
                try {
                    // Only a body that begins as a JSON object goes on. An array, a bare value or
                    // a parse error leaves jobj null and shows the retry alert.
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
        // Alpha is fixed at 255; missing channels default to 0.
        primary_color = Color.argb(255, colors.getInt("primary_r", 0), colors.getInt("primary_g", 0), colors.getInt("primary_b", 0));
    }

    private void createSecondaryColor() {
        SharedPreferences colors = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        secondary_color = Color.argb(255, colors.getInt("secondary_r", 0), colors.getInt("secondary_g", 0), colors.getInt("secondary_b", 0));
    }

    /**
     * All three translations are fetched on each call. Any argument other than "title" or
     * "content" gets the button text, and built-in English text is used when a translation is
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
