/*
 * Shows one resort's businesses as markers on a Google map, with a popover for each marker.
 * onCreate reads the resort id and name from the launching intent, applies colors stored in
 * preferences to the status bar and toolbar, and asks for the map. onMapReady then starts a chain
 * of tasks. GetResortMap posts the resort id to the API. ParseResult turns the reply into marker
 * entries off the main thread, then adds the markers, each tagged with its raw JSON, and fits the
 * camera to them. GetMarkerBitmap swaps in a custom pin image for each marker that has one. A
 * marker tap builds a popover from that tag; its buttons work only when a "photo" value is stored
 * in the "mainDelegate" preferences. Every task reaches the activity through a WeakReference and
 * stops once the activity has been collected.
 */
package me.mibenia.destinationservices.NormalUser;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.michael.easydialog.EasyDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import me.mibenia.destinationservices.DetailPages.EventsDetails;
import me.mibenia.destinationservices.DetailPages.PlaceDetails;
import me.mibenia.destinationservices.DetailPages.TripsDetails;
import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Login.LoginScreen;
import me.mibenia.destinationservices.MyProfile.MyAccount;
import me.mibenia.destinationservices.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The activity is both the map-ready callback and the marker click listener, so onMapReady can
 * register this same instance for marker clicks.
 */
public class ResortMap extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    private Toolbar toolbar;

    //region FIELDS
    private String resort_id;
    /**
     * Opaque colors built from the "colors" preferences before any view is themed. Primary tints
     * the status bar, the toolbar and the popover's take button; secondary tints the details
     * button and the rating bar.
     */
    private int primary_color, secondary_color;
    /**
     * Null until onMapReady runs. ParseResult checks it before it adds markers or moves the
     * camera.
     */
    private GoogleMap main_map;
    /**
     * Kept in a field so the Target stays strongly reachable while Picasso loads the profile
     * photo, because Picasso holds targets only weakly.
     */
    private Target profile_icon_target;
    //endregion FIELDS


    //region CONSTANTS
    private static final String FWL_COLORS = "colors";
    /**
     * Name of the preferences file that holds the base "link" and the "key" that GetResortMap uses
     * to build the request URL.
     */
    private static final String API_DATA = "API";

    /**
     * Same value as Context.MODE_PRIVATE, so both color readers open the same private "colors"
     * file.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;
    //endregion CONSTANTS


    //region LIFE CYCLE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resort_map);

        // Runs before the window setup below, because setStatusBarColor and the toolbar background
        // read primary_color.
        createPrimaryColor();
        createSecondaryColor();

        toolbar = findViewById(R.id.toolbar);

        Window window = getWindow();
        if (window != null) {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be on and the translucent flag off, or the
            // setStatusBarColor call below has no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.setStatusBarColor(primary_color);
            // FLAG_LAYOUT_NO_LIMITS lets the layout extend under the status bar. The toolbar is
            // then padded by the status bar height so its title is not covered.
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            // Resize toolbar
            int statusBarHeight = MibeniaUtils.getStatusBarHeight(this);
            toolbar.setPadding(0, statusBarHeight, 0, 0);
        }

        Intent intent = getIntent();
        String resort_name = null;
        // Both extras must be present. If either is missing, resort_id and resort_name stay null
        // and the check at the next block finishes the activity.
        if (intent.hasExtra("resort_name") && intent.hasExtra("resort_id")) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.getString("resort_name") != null) {
                    resort_name = extras.getString("resort_name", null);
                }
                if (extras.getString("resort_id") != null) {
                    resort_id = extras.getString("resort_id", null);
                }
            } else {
                finish();
                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            }
        }

        // The screen is set up only when both values were read as non-null strings; otherwise the
        // else branch closes it with the slide animation.
        if (resort_id != null && resort_name != null) {
            Typeface lightFont = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");

            Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");

            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }

            toolbar.setNavigationIcon(R.drawable.gobackicon);
            toolbar.setBackgroundColor(primary_color);

            // Localize.translate returns null when no translation exists for the key, so the
            // bundled string resource is used instead. The same fallback pattern is used for every
            // translated label in this class.
            String translation = Localize.translate(this, "GuestViews", "GuestTabBarHome", "resortMapButton");
            if (translation == null) {
                translation = getString(R.string.full_map_button);
            }

            TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
            toolbarTitle.setTypeface(lightFont);
            toolbarTitle.setTextSize(16);
            toolbarTitle.setText(translation.toUpperCase());

            TextView toolbarSubtitle = toolbar.findViewById(R.id.toolbar_subtitle);
            toolbarSubtitle.setTypeface(boldFont);
            toolbarSubtitle.setAlpha(0.6f);
            toolbarSubtitle.setTextSize(12);
            toolbarSubtitle.setText(resort_name);

            // The map loads asynchronously. Everything that needs the GoogleMap continues in
            // onMapReady, after getMapAsync calls back.
            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            if (mapFragment != null) {
                mapFragment.getMapAsync(ResortMap.this);
            }
        }
        else {
            finish();
            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
        }
    }

    //endregion LIFE CYCLE


    //region GOOGLE MAP
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The fetch starts only here, so the map exists by the time markers come back. The click
        // listener is set before any marker is added.
        this.main_map = googleMap;
        this.main_map.setOnMarkerClickListener(this);

        GetResortMap resortMap = new GetResortMap(this);
        resortMap.execute();
    }


    // On Marker Click
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the click, so the map skips its default behavior of centering on
        // the marker and opening the info window. The popover replaces both.
        marker.hideInfoWindow();
        showMapDetails(marker);
        return true;
    }

    /**
     * Builds and shows the popover for one marker from the JSONObject stored as its tag. Markers
     * without such a tag are ignored. The details button leads to goToActivity; the take button
     * opens an external map at the entry's coordinates.
     */
    private void showMapDetails(Marker marker) {
        final EasyDialog dialog;
        View contentView;
        JSONObject marker_details = null;
        String translation = null;

        Object object = marker.getTag();
        if (object instanceof JSONObject) {
            marker_details = (JSONObject) object;
        }
        if (marker_details == null) {
            return;
        }

        Typeface lightFont = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");

        Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");

        // Inflated with no parent because EasyDialog hosts the view as its own layout.
        contentView = View.inflate(ResortMap.this, R.layout.resort_map_details_popover, null);

        // initializing UI Stuff
        ImageView place_image = contentView.findViewById(R.id.place_image);
        ImageView playImage = contentView.findViewById(R.id.playImage);

        TextView title = contentView.findViewById(R.id.title);
        TextView type = contentView.findViewById(R.id.type);
        TextView desc = contentView.findViewById(R.id.desc);
        Button details_btn = contentView.findViewById(R.id.details_button);
        Button take_btn = contentView.findViewById(R.id.take_button);
        RelativeLayout reviewStars = contentView.findViewById(R.id.reviewStars);
        final View rating_bar = contentView.findViewById(R.id.rating_bar);
        final ImageView stars = contentView.findViewById(R.id.stars);

        title.setTypeface(boldFont);

        type.setTypeface(lightFont);

        desc.setTypeface(lightFont);

        details_btn.setTypeface(boldFont);

        take_btn.setTypeface(boldFont);

        translation = Localize.translate(this, "NormalUser", "ResortMapDetails", "details_button");
        if (translation == null) {
            translation = getString(R.string.map_details_button);
        }

        details_btn.setText(translation);

        translation = Localize.translate(this, "NormalUser", "ResortMapDetails", "take_button");
        if (translation == null) {
            translation = getString(R.string.map_take_button);
        }

        take_btn.setText(translation);

        Drawable details_btn_background = details_btn.getBackground();
        if (details_btn_background != null) {
            // mutate gives this button its own drawable state, so tinting it does not change other
            // views that share the same background resource.
            details_btn_background = DrawableCompat.wrap(details_btn_background).mutate();
            DrawableCompat.setTint(details_btn_background, secondary_color);
            details_btn.setBackground(details_btn_background);
        }

        Drawable take_btn_background = take_btn.getBackground();
        if (take_btn_background != null) {
            take_btn_background = DrawableCompat.wrap(take_btn_background).mutate();
            DrawableCompat.setTint(take_btn_background, primary_color);
            take_btn.setBackground(take_btn_background);
        }

        rating_bar.setBackgroundColor(secondary_color);

        // inflating content
        JSONObject business_object = null;

        String hooh_model_name = null;
        String business_id = null;
        String business_name = null;
        String business_thumb = null;
        String business_description = null;
        String business_rating = null;
        String lat = null;
        String lng = null;
        boolean business_has_video = false;

        // Each value is taken only when its key exists and has the expected JSON type. Anything
        // else leaves the default (null or false), and the matching view keeps its layout text.
        try {
            if (marker_details.has("Business")) {
                Object value = marker_details.get("Business");
                if (value instanceof JSONObject) {
                    business_object = (JSONObject) value;
                }
            }

            if (business_object != null) {
                if (business_object.has("id")) {
                    Object value = business_object.get("id");
                    if (value instanceof String) {
                        business_id = (String) value;
                    }
                }
                if (business_object.has("name")) {
                    Object value = business_object.get("name");
                    if (value instanceof String) {
                        business_name = (String) value;
                    }
                }
                if (business_object.has("description")) {
                    Object value = business_object.get("description");
                    if (value instanceof String) {
                        business_description = (String) value;
                    }
                }
                if (business_object.has("hooh_model_name")) {
                    Object value = business_object.get("hooh_model_name");
                    if (value instanceof String) {
                        hooh_model_name = (String) value;
                    }
                }
                if (business_object.has("has_video")) {
                    Object value = business_object.get("has_video");
                    if (value instanceof Boolean) {
                        business_has_video = (Boolean) value;
                    }
                }
                if (business_object.has("business_thumb")) {
                    Object value = business_object.get("business_thumb");
                    if (value instanceof String) {
                        business_thumb = (String) value;
                    }
                }
            }

            if (marker_details.has("Rating")) {
                Object value = marker_details.get("Rating");
                if (value instanceof JSONObject) {
                    JSONObject business_rating_object = (JSONObject) value;
                    if (business_rating_object.has("rating")) {
                        Object val = business_rating_object.get("rating");
                        if (val instanceof String) {
                            business_rating = (String) val;
                        }
                    }
                }
            }

            if (marker_details.has("GeoObject")) {
                Object value = marker_details.get("GeoObject");
                if (value instanceof JSONObject) {
                    JSONObject geo_object = (JSONObject) value;

                    if (geo_object.has("lat")) {
                        Object val = geo_object.get("lat");
                        if (val instanceof String) {
                            lat = (String) val;
                        }
                    }
                    if (geo_object.has("lng")) {
                        Object val = geo_object.get("lng");
                        if (val instanceof String) {
                            lng = (String) val;
                        }
                    }
                }
            }

        } catch (JSONException je) {
            je.printStackTrace();
        }

        // fit() waits until place_image is measured and then scales the thumbnail to its size;
        // centerCrop fills the view without stretching.
        if (business_thumb != null) {
            Picasso.get().load(business_thumb).fit().centerCrop().into(place_image);
        }

        // The play icon stays visible only when "has_video" is a JSON boolean true; a missing key
        // or any other type hides it.
        if (!business_has_video) {
            playImage.setVisibility(View.GONE);
        }

        if (business_name != null) {
            title.setText(business_name);
        }
        if (hooh_model_name != null) {
            type.setText(hooh_model_name);
        }
        if (business_description != null) {
            desc.setText(business_description);
        }

        // Stars appear only for entries whose model name is "Place". Other entries hide the whole
        // star block. A Place without a string rating keeps the stars as laid out, with the bar
        // unchanged.
        if (hooh_model_name != null && hooh_model_name.equals("Place")) {
            if (business_rating != null) {
                final String finalRating = business_rating;

                // Posted to the stars view so the code runs after layout; stars.getWidth() would
                // still be 0 before the view is measured.
                stars.post(new Runnable() {
                    @Override
                    public void run() {
                        double rating;
                        try {
                            rating = Double.parseDouble(finalRating);
                        } catch (NumberFormatException nfe) {
                            rating = 0.0;
                        }
                        int rating_view_width = 0;
                        if (rating > 0) {
                            // The cast applies to rating before multiplying, so the fraction is
                            // dropped. A rating of "3.7" becomes 3, and 3 * 20 + 10 = 70. A
                            // non-positive or unparsable rating leaves the width at 0.
                            rating_view_width = ((int) rating * 20) + 10;
                            // 10 is offset
                        }

                        int stars_width = stars.getWidth();

                        ViewGroup.LayoutParams params = rating_bar.getLayoutParams();
                        // The bar width is that percentage of the stars image width. With stars
                        // 200 px wide and a value of 70, the bar is 200 * 70 / 100 = 140 px. The
                        // multiplication comes first so integer division does not round the result
                        // down to 0.
                        params.width = stars_width * rating_view_width / 100;
                        rating_bar.setLayoutParams(params);
                    }
                });
            }
        } else {
            reviewStars.setVisibility(View.GONE);
        }

        // checking if the user is logged in
        SharedPreferences prefs = getSharedPreferences("mainDelegate", MODE_PRIVATE);
        String photo = prefs.getString("photo", null);
        if (photo == null) {
            details_btn.setAlpha(0.7f);
            details_btn.setEnabled(false);

            take_btn.setAlpha(0.7f);
            take_btn.setEnabled(false);
        }

        // opening the dialog
        // The dialog is shown only while the activity is not finishing; adding a window to a
        // finishing activity can fail with a bad token error.
        if (!isFinishing()) {
            // Copies into effectively final locals so the anonymous click listeners below can
            // capture the parsed values.
            String finalBusiness_id = business_id;
            String finalHooh_model_name = hooh_model_name;
            String finalLat = lat;
            String finalLng = lng;

            // The popover is anchored below the toolbar with 40 px side margins. Touching outside
            // it dismisses it, and it fades in and out over 100 ms.
            dialog = new EasyDialog(this).setLayout(contentView)
                    .setBackgroundColor(getResources().getColor(R.color.color_white))
                    .setLocationByAttachedView(toolbar)
                    .setGravity(EasyDialog.GRAVITY_BOTTOM)
                    .setAnimationAlphaShow(100, 0.0f, 1.0f)
                    .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                    .setTouchOutsideDismiss(true)
                    .setMatchParent(false)
                    .setMarginLeftAndRight(40, 40)
                    .setOutsideColor(getResources().getColor(R.color.outside_color_trans))
                    .show();

            // The dialog's own window draws the status and navigation bars in the overlay color,
            // so they match the dimmed backdrop behind the popover.
            Window window = dialog.getDialog().getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.outside_color_trans));
                window.setNavigationBarColor(getResources().getColor(R.color.outside_color_trans));
            }

            details_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // Passes the activity's resort_id field along with the entry's id and model
                    // name. Those two were captured when the popover was built.
                    goToActivity(resort_id, finalBusiness_id, finalHooh_model_name);
                }
            });

            take_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // Create a Uri from an intent string. Use the result to create an Intent.
                    Uri gmmIntentUri = Uri.parse("geo:" + finalLat + "," + finalLng);

                    // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // The geo: URI is handled by whatever map app is installed. If none can handle
                    // it, startActivity throws ActivityNotFoundException, which is only logged, so
                    // the tap just closes the popover.
                    try {
                        startActivity(mapIntent);
                    } catch (ActivityNotFoundException anfe) {
                        anfe.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Opens the detail screen that matches the model name. Each screen gets the id under its own
     * extra key (place_id, event_id or trip_id), plus resort_id. A null id or name, or any other
     * model name, does nothing.
     */
    private void goToActivity(String resort_id, String business_id, String hooh_model_name) {
        if (business_id != null && hooh_model_name != null) {
            switch (hooh_model_name) {
                case "Place":
                    Intent intent0 = new Intent(this, PlaceDetails.class);
                    intent0.putExtra("place_id", business_id);
                    intent0.putExtra("resort_id", resort_id);
                    startActivity(intent0);
                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                    break;
                case "Event":
                    Intent intent1 = new Intent(this, EventsDetails.class);
                    intent1.putExtra("event_id", business_id);
                    intent1.putExtra("resort_id", resort_id);
                    startActivity(intent1);
                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                    break;
                case "Trip":
                    Intent intent2 = new Intent(this, TripsDetails.class);
                    intent2.putExtra("trip_id", business_id);
                    intent2.putExtra("resort_id", resort_id);
                    startActivity(intent2);
                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                    break;
                default:
                    break;
            }
        }
    }

    //endregion GOOGLE MAP


    //region MENU
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        // The action_name item is the profile/login button. Its icon is reset each time the menu
        // is prepared.
        final MenuItem settings = menu.findItem(R.id.action_name);

        SharedPreferences prefs = getSharedPreferences("mainDelegate", MODE_PRIVATE);
        String photo = prefs.getString("photo", null);
        // When logged in, the photo URL is loaded asynchronously and set as the icon when it
        // arrives; a failed load leaves the current icon. When not logged in, the login icon is
        // shown.
        if (photo != null) {
            profile_icon_target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    Drawable dw = new BitmapDrawable(getResources(), bitmap);
                    settings.setIcon(dw);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            Picasso.get().load(photo).into(profile_icon_target);
        } else {
            settings.setIcon(R.drawable.logintopicon);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes this screen with the slide-out animation. The profile item checks the stored
        // photo again at tap time, so it follows the current login state.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                return true;
            case R.id.action_name:
                SharedPreferences prefs = getSharedPreferences("mainDelegate", MODE_PRIVATE);
                String photo = prefs.getString("photo", null);
                if (photo == null) {
                    Intent intent = new Intent(this, LoginScreen.class);
                    // With SINGLE_TOP and CLEAR_TOP, an existing LoginScreen in the task is
                    // brought forward, and the activities above it are cleared, instead of
                    // stacking a new instance.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                } else {
                    Intent intent = new Intent(this, MyAccount.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_out);
    }

    //endregion MENU


    //region MISCELLANEOUS
    @Override
    public void onResume() {
        super.onResume();
        // Forces onPrepareOptionsMenu to run again on each resume, so the profile icon reflects a
        // login or logout done on another screen.
        invalidateOptionsMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Missing components default to 0, so with nothing saved the color is opaque black. Saved
     * values 20, 120, 200 give Color.argb(255, 20, 120, 200).
     */
    private void createPrimaryColor() {
        SharedPreferences prefs = this.getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        int r = prefs.getInt("primary_r", 0);
        int g = prefs.getInt("primary_g", 0);
        int b = prefs.getInt("primary_b", 0);

        primary_color = Color.argb(255, r, g, b);
    }

    private void createSecondaryColor() {
        SharedPreferences prefs = this.getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        int r = prefs.getInt("secondary_r", 0);
        int g = prefs.getInt("secondary_g", 0);
        int b = prefs.getInt("secondary_b", 0);


        secondary_color = Color.argb(255, r, g, b);
    }

    // method returns "alert title", "alert content" and "alert button title" strings for our alert window according to needs
    private String alertText(String type) {
        String translation = null;
        String alert_title = null;
        String alert_text = null;
        String alert_button_text = null;


        // All three strings are translated on every call, even though only one is returned. Fixed
        // English text is used when a key has no translation.
        translation = Localize.translate(this, "alert", "alert_title", null);
        if (translation != null) {
            alert_title = translation;
        } else {
            alert_title = "ERROR";
        }

        translation = Localize.translate(this, "alert", "alert_content", null);
        if (translation != null) {
            alert_text = translation;
        } else {
            alert_text = "Check your internet connection";
        }

        translation = Localize.translate(this, "alert", "alert_button_ok", null);
        if (translation != null) {
            alert_button_text = translation;
        } else {
            alert_button_text = "Ok";
        }

        // "title" and "content" select those strings. Any other value, including "button", returns
        // the button text.
        String result = "";
        if (type.equals("title")) {
            result = alert_title;
        } else if (type.equals("content")) {
            result = alert_text;
        } else {
            result = alert_button_text;
        }

        return result;
    }

    //endregion MISCELLANEOUS


    //region NESTED CLASSES
    private static class GetResortMap extends AsyncTask<String, String, String> {

        //region FIELDS

        private WeakReference<ResortMap> activityReference;

        //endregion FIELDS


        //region CONSTRUCTOR
        GetResortMap(ResortMap context) {
            // The activity is held only weakly, so a pending request does not keep a closed
            // activity alive. Each callback first checks that it is still reachable.
            this.activityReference = new WeakReference<>(context);
        }

        //endregion CONSTRUCTOR


        //region LIFE CYCLE

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // Returning null here makes onPostExecute skip all work, because the result is checked
            // for null there.
            ResortMap activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            JSONParser jsonParser = new JSONParser();
            SharedPreferences prefs = activity.getSharedPreferences(API_DATA, MODE_PRIVATE);
            String base_url = prefs.getString("link", (null));
            String key = prefs.getString("key", null);
            String url = "getResortMap.json";
            // The stored link and the endpoint are joined with no separator, so the link must end
            // with a path separator. The key travels as a query parameter, while resort_id goes in
            // the POST body.
            String request = base_url + url + "?key=" + key;

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("resort_id", activity.resort_id);

            // The raw response text, or whatever JSONParser returns on failure, is handed
            // unchanged to onPostExecute on the main thread.
            String json = jsonParser.makeHttpRequest(request, "POST", params);

            return json;
        }

        @Override
        protected void onPostExecute(String result) {

            ResortMap activity = activityReference.get();
            if (activity == null) {
                return;
            }

            JSONObject json = null;
            if (result != null) {
                try {
                    // nextValue peeks at the top-level type. Only an object is parsed into json;
                    // an array, a scalar or malformed text leaves json null, and nothing is shown.
                    Object json_result = new JSONTokener(result).nextValue();
                    if (json_result instanceof JSONObject) {
                        json = new JSONObject(result);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
            if (json != null) {
                try {
                    // A string "error" value means the request failed. The alert shows the reply's
                    // "message" field, and no markers are parsed. If "message" is absent,
                    // getString throws and the catch below logs it. A non-string "error" falls
                    // through to normal parsing.
                    if (json.has("error")) {
                        String error_message = null;
                        if (json.has("error")) {
                            Object value = json.get("error");
                            if (value instanceof String) {
                                error_message = (String) value;
                            }
                        }
                        // error was returned
                        if (error_message != null) {
                            if (!activity.isFinishing()) {
                                final MibeniaAlertView alertView = new MibeniaAlertView(activity);

                                alertView.showDialog(activity, activity.alertText("title"), json.getString("message"), activity.alertText("button"));
                                alertView.dialogButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        alertView.dialog.dismiss();
                                    }
                                });
                            }
                            return;
                        }
                    }

                    // Parsing the marker data moves to a second task so the loop over entries runs
                    // off the main thread.
                    ParseResult parseResult = new ParseResult(activity, json);
                    parseResult.execute();
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }

        //endregion LIFE CYCLE

    }

    /**
     * Turns the API reply into marker entries in the background, then adds them to the map on the
     * main thread. Each entry is a raw HashMap with the keys "title" (String), "coords" (LatLng)
     * and "dictionary" (the whole JSON entry).
     */
    private static class ParseResult extends AsyncTask<Void, Void, ArrayList<HashMap>> {
        //region FIELDS
        private WeakReference<ResortMap> activityReference;
        private JSONObject markers_object;
        /**
         * Carries a JSON failure from doInBackground to onPostExecute, which shows a generic alert
         * instead of drawing markers.
         */
        private JSONException exception = null;
        //endregion FIELDS


        //region CONSTRUCTOR
        ParseResult(ResortMap context, JSONObject object) {
            this.activityReference = new WeakReference<>(context);
            this.markers_object = object;
        }
        //endregion CONSTRUCTOR


        //region LIFE CYCLE

        @Override
        protected ArrayList<HashMap> doInBackground(Void... voids) {
            ResortMap activity = activityReference.get();
            if (activity == null ) {
                return null;
            }

            // These defaults mean a reply without an Integer "status" or a Boolean "success"
            // produces an empty list and no markers.
            int status = 404;
            boolean success = false;
            JSONArray data = null;
            ArrayList<HashMap> resort_map_markes = new ArrayList<>();

            try {
                if (markers_object.has("status")) {
                    Object value = markers_object.get("status");
                    if (value instanceof Integer) {
                        status = (Integer) value;
                    }
                }
                if (markers_object.has("success")) {
                    Object value = markers_object.get("success");
                    if (value instanceof Boolean) {
                        success = (Boolean) value;
                    }
                }
                if (success) {
                    // Entries are read only when success is true, status is exactly 200 and "data"
                    // is a JSONArray.
                    if (status == 200 && markers_object.has("data")) {
                        Object value = markers_object.get("data");
                        if (value instanceof JSONArray) {
                            data = (JSONArray) value;

                            for (int i = 0; i < data.length(); i++) {
                                // getJSONObject throws when an element is not an object. That ends
                                // the loop and sets exception, so no markers are drawn even if
                                // earlier entries were collected.
                                JSONObject business_object = data.getJSONObject(i);

                                if (business_object != null) {
                                    String business_name = null;
                                    String lat = null;
                                    String lng = null;

                                    if (business_object.has("Business")) {
                                        Object business_value = business_object.get("Business");
                                        if (business_value instanceof JSONObject) {
                                            JSONObject business = (JSONObject) business_value;

                                            if (business.has("name")) {
                                                Object name_value = business.get("name");
                                                if (name_value instanceof String) {
                                                    business_name = (String) name_value;
                                                }
                                            }
                                        }
                                    }
                                    if (business_object.has("GeoObject")) {
                                        Object geo_object_value = business_object.get("GeoObject");
                                        if (geo_object_value instanceof JSONObject) {
                                            JSONObject geo_object = (JSONObject) geo_object_value;

                                            if (geo_object.has("lat")) {
                                                Object lat_value = geo_object.get("lat");
                                                if (lat_value instanceof String) {
                                                    lat = (String) lat_value;
                                                }
                                            }

                                            if (geo_object.has("lng")) {
                                                Object lng_value = geo_object.get("lng");
                                                if (lng_value instanceof String) {
                                                    lng = (String) lng_value;
                                                }
                                            }
                                        }
                                    }
                                    // An entry needs a string name and both coordinates as
                                    // strings. Coordinates that fail to parse skip just that
                                    // entry: lat "45.1" with lng "abc" is dropped, and the loop
                                    // goes on.
                                    if (business_name != null && lat != null && lng != null) {
                                        LatLng coordinates;
                                        try {
                                            coordinates = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                                        } catch (NumberFormatException nfe) {
                                            continue;
                                        }
                                        HashMap map_map = new HashMap();
                                        map_map.put("title", business_name);
                                        map_map.put("coords", coordinates);
                                        // The whole entry is kept so the popover can later read
                                        // its Business, Rating and GeoObject sections from the
                                        // marker tag.
                                        map_map.put("dictionary", business_object);

                                        resort_map_markes.add(map_map);
                                    }
                                }

                            }
                        }
                    }
                }
            }
            catch (JSONException je) {
                exception = je;
            }
            return resort_map_markes;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap> map_markers) {
            ResortMap activity = activityReference.get();
            if (activity == null ) {
                return;
            }

            // On a parse failure only the alert is shown, and no markers are added. Closing the
            // alert clears the stored exception.
            if (exception != null) {
                final MibeniaAlertView alertView;
                if (!activity.isFinishing()) {
                    alertView = new MibeniaAlertView(activity);
                    alertView.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                    alertView.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertView.dialog.dismiss();
                            exception = null;
                        }
                    });
                }
                return;
            }

            // An empty list returns early, so the map keeps its initial camera.
            if (map_markers.isEmpty()) {
                return;
            }

            ArrayList<Marker> created_markers = new ArrayList<>();
            for (Object object: map_markers) {
                // The list is typed with a raw HashMap, so each entry and value is checked or cast
                // before use.
                if (!(object instanceof HashMap)) {
                    continue;
                }

                HashMap map_marker_map = (HashMap) object;

                String title = null;
                LatLng coords = null;
                JSONObject marker_details = null;

                if (map_marker_map.containsKey("title")) {
                    title = (String) map_marker_map.get("title");
                }
                if (map_marker_map.containsKey("coords")) {
                    coords = (LatLng) map_marker_map.get("coords");
                }
                if (map_marker_map.containsKey("dictionary")) {
                    marker_details = (JSONObject) map_marker_map.get("dictionary");
                }

                if (title != null && coords != null && marker_details != null) {
                    MarkerOptions marker = new MarkerOptions();
                    marker.title(title);
                    marker.position(coords);

                    if (activity.main_map != null) {
                        Marker created_marker = activity.main_map.addMarker(marker);
                        // The tag links the marker to its JSON entry. showMapDetails reads it back
                        // when the marker is tapped.
                        created_marker.setTag(marker_details);
                        created_markers.add(created_marker);

                        try {
                            if (marker_details.has("GeoObject")) {
                                Object object1 = marker_details.get("GeoObject");
                                if (object1 instanceof JSONObject) {
                                    JSONObject geo_details = (JSONObject) object1;

                                    // An optional "pin" URL starts one download per marker. The
                                    // marker shows the default icon until that download finishes,
                                    // and keeps it if the download fails.
                                    if (geo_details.has("pin")) {
                                        Object object2 = geo_details.get("pin");
                                        if (object2 instanceof String) {
                                            String marker_bitmap_url = (String) object2;
                                            GetMarkerBitmap map_bitmap = new GetMarkerBitmap(activity, marker_bitmap_url, created_marker);
                                            map_bitmap.execute();
                                        }
                                    }
                                }

                            }
                        }
                        catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }
                }
            }

            if (!created_markers.isEmpty()) {
                // work around for zooming the map
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker marker : created_markers) {
                    builder.include(marker.getPosition());
                }
                // The bounds cover every created marker; with a single marker they reduce to one
                // point.
                LatLngBounds bounds = builder.build();
                // set padding for your screen width and height
                int width = activity.getResources().getDisplayMetrics().widthPixels;
                int height = activity.getResources().getDisplayMetrics().heightPixels;
                // The padding is 10% of the screen width on each side; on a 1080 px wide screen
                // that is 108 px. The explicit width and height let the bounds be fitted before
                // the map view has been laid out.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, (int) (width * 0.1));

                if (activity.main_map != null) {
                    activity.main_map.animateCamera(cu);
                }
            }

        }

        //endregion LIFE CYCLE

    }

    /**
     * Downloads one marker's pin image and, on the main thread, sets it as that marker's icon.
     */
    private static class GetMarkerBitmap extends AsyncTask<Void, Void, Bitmap> {
        //region FIELDS
        private WeakReference<ResortMap> activityReference;
        private String url;
        private Marker marker;
        //endregion FIELDS


        //region CONSTRUCTOR
        GetMarkerBitmap(ResortMap context, String url, Marker marker) {
            this.activityReference = new WeakReference<>(context);
            this.url = url;
            this.marker = marker;
        }
        //endregion CONSTRUCTOR


        //region LIFE CYCLE

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // The activity is only checked here to see whether it is still alive; the download
            // itself does not use it.
            ResortMap activity = activityReference.get();
            if (activity == null ) {
                return null;
            }

            Bitmap result = null;
            HttpURLConnection connection = null;

            try {
                URL mapped_url = new URL(url);

                connection = (HttpURLConnection) mapped_url.openConnection();
                int response_code = connection.getResponseCode();

                // Only an HTTP 200 response is decoded. Any other status or an IOException returns
                // null, and the marker keeps its default icon.
                if (response_code == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    if (inputStream != null) {
                        // decodeStream returns null when the bytes are not a decodable image, and
                        // that is handled like a failed download.
                        result = BitmapFactory.decodeStream(inputStream);
                    }
                }
            } catch (IOException ie) {
                ie.printStackTrace();
            } finally {
                if (connection != null) {
                    // Runs on every path, success or exception, so the connection is always
                    // released.
                    connection.disconnect();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Bitmap marker_bitmap) {
            ResortMap activity = activityReference.get();
            if (activity == null ) {
                return;
            }

            if (marker_bitmap == null) {
                return;
            }

            // Runs on the main thread, where the marker can be changed; the activity check above
            // skips this once the screen is gone.
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(marker_bitmap));
        }

        //endregion LIFE CYCLE

    }

    //endregion NESTED CLASSES

}
