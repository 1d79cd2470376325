/*
 * Shows one location on a Google map in an activity whose toolbar and system bars use colors
 * stored in the "colors" preferences. onCreate colors the bars, fills the toolbar from the
 * intent's subtitle and asks for the map. onMapReady then places one marker from the intent's lat
 * and lng extras, stores the business and rating extras on it as a JSON tag and, when a pin URL is
 * given, downloads the marker icon in the background. When the camera animation finishes, or when
 * the marker is tapped, showMapDetails reads that tag back and opens a card below the toolbar. The
 * card's take button passes the coordinates to an external map app.
 */
package me.mibenia.destinationservices.Viewers;

import android.content.ActivityNotFoundException;
import android.content.Context;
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

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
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

import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.MyProfile.MyAccount;
import me.mibenia.destinationservices.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MapView
        extends AppCompatActivity
        implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener
{
    /**
     * Name of the preferences file that holds the red, green and blue parts of the primary and
     * secondary colors.
     */
    private static final String FWL_COLORS = "colors";

    /**
     * Kept as a field because showMapDetails later attaches the details card below it.
     */
    private Toolbar toolbar;
    /**
     * Opaque colors built in onCreate before any view uses them; both are black when the
     * preference keys are missing.
     */
    private int primary_color;
    private int secondary_color;
    /**
     * Read once in onCreate; used as the toolbar subtitle and as the marker title, so it must be
     * set before onMapReady runs.
     */
    private String subtitle;
    /**
     * Picasso keeps only a weak reference to a Target, so the anonymous target is stored here to
     * keep it reachable until the menu icon finishes loading.
     */
    private Target photoTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_view);

        // The colors must exist before the window and toolbar below use them.
        createPrimaryColor();
        createSecondaryColor();

        Window window = this.getWindow();
        if (window != null)
        {
            // Drawing system bar backgrounds and clearing translucency are both needed for
            // setStatusBarColor and setNavigationBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(primary_color);
        }

        // The subtitle extra is optional; without it the field stays null and the subtitle text
        // view shows nothing.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            subtitle = extras.getString("subtitle");
        }

        Typeface weblysleek =
                Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
        Typeface weblysleek_bold =
                Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationIcon(R.drawable.gobackicon);
        toolbar.setBackgroundColor(primary_color);

        // A null translation falls back to the string resource, so the title is never left empty.
        String act_title =
                Localize.translate(this, "Viewers", "HOOHMapView", "title");
        if (act_title == null)
        {
            act_title = getString(R.string.event_details_location_on_map);
        }
        final TextView mTitle =  toolbar.findViewById(R.id.toolbar_title);
        mTitle.setTypeface(weblysleek);
        mTitle.setTextSize(16);
        mTitle.setText(act_title);

        final TextView mSubtitle =  toolbar.findViewById(R.id.toolbar_subtitle);
        mSubtitle.setTypeface(weblysleek_bold);
        mSubtitle.setAlpha((float) 0.6);
        mSubtitle.setTextSize(12);
        mSubtitle.setText(subtitle);

        // getMapAsync calls onMapReady on this activity later, after onCreate returns.
        MapFragment mapFragment = (MapFragment)
                getFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null)
        {
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        // Set before the marker exists so a tap on it goes to onMarkerClick instead of the default
        // info window behavior.
        googleMap.setOnMarkerClickListener(this);

        String lat = null;
        String lng = null;
        String pin = null;
        String name = null;
        String description = null;
        String hooh_model_name = null;
        boolean has_video = false;
        String business_thumb = null;
        String rating = null;

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // lat and lng arrive as strings and must both be present; when either is missing no
            // marker is placed, the camera stays put and no details card can appear.
            lat = extras.getString("lat");
            lng = extras.getString("lng");
            pin = extras.getString("pin");
            name = extras.getString("name", null);
            description = extras.getString("description", null);
            hooh_model_name = extras.getString("hooh_model_name", null);
            has_video = extras.getBoolean("has_video", false);
            business_thumb = extras.getString("business_thumb", null);
            rating = extras.getString("rating", null);
        }

        if (lat != null && lng != null)
        {
            // Each string must parse as a decimal number, for example "48.8584" and "2.2945".
            LatLng latLng = new LatLng(
                    Double.parseDouble(lat), Double.parseDouble(lng));

            // With anchor (0, 1) the bottom-left corner of the icon sits on the coordinates
            // instead of the default bottom-center.
            final Marker marker = googleMap.addMarker(new MarkerOptions()
                .title(subtitle)
                .anchor(0f, 1f)
                .position(latLng));

            try
            {
                // The tag carries the extras to showMapDetails, which may run later from a marker
                // tap; org.json drops keys whose value is null, so extras that were not passed are
                // simply absent from the tag.
                JSONObject marker_tag = new JSONObject();
                JSONObject business = new JSONObject();
                JSONObject ratingObj = new JSONObject();

                business.put("name", name);
                business.put("description", description);
                business.put("hooh_model_name", hooh_model_name);
                // Stored as a Boolean, which is the type showMapDetails checks for when reading it
                // back.
                business.put("has_video", has_video);
                business.put("business_thumb", business_thumb);

                ratingObj.put("rating", rating);

                marker_tag.put("Business", business);
                marker_tag.put("Rating", ratingObj);

                marker.setTag(marker_tag);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // The pin extra is a URL for the icon; while it downloads, and if the download fails,
            // the marker keeps the map's default icon, while without a pin the bundled mappin
            // drawable is used at once.
            if (pin != null)
            {
                (new GetMarkerBitmap(this, pin, marker)).execute();
            }
            else
            {
                marker.setIcon(BitmapDescriptorFactory.
                        fromResource(R.drawable.mappin));
            }

            // Copied to a final local so the anonymous callback can read it.
            final String finalPin = pin;
            // Zooms to level 17 on the marker over 3000 ms; the details card opens only when the
            // animation completes, so an interrupted animation leaves it closed.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    marker.getPosition(), 17), 3000,
                    new GoogleMap.CancelableCallback()
                    {
                        @Override
                        public void onFinish()
                        {
                            if (finalPin != null)
                            {
                                showMapDetails(marker);
                            }
                        }

                        @Override
                        public void onCancel()
                        {

                        }
                    });
        }
    }

    @Override
    public boolean onMarkerClick(final Marker marker)
    {
        // Returning true below consumes the tap, so the map neither opens an info window nor
        // recenters the camera; hiding the window covers one already open.
        marker.hideInfoWindow();

        String pin = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // The pin extra acts as a switch here: without it, taps do nothing and the card never
            // appears.
            pin = extras.getString("pin", null);
        }
        if (pin != null)
        {
            showMapDetails(marker);
        }

        return true;
    }

    /**
     * Static with a weak activity reference, so a pending download does not keep a finished
     * activity in memory.
     */
    private static class GetMarkerBitmap
            extends AsyncTask<Void, Void, Bitmap>
    {
        private WeakReference<MapView> activityReference;
        private String url;
        private Marker marker;

        GetMarkerBitmap(MapView context, String url, Marker marker)
        {
            activityReference = new WeakReference<>(context);
            this.url = url;
            this.marker = marker;
        }

        @Override
        protected Bitmap doInBackground(Void... args)
        {
            // If the activity has already been collected there is no point downloading the icon.
            MapView activity = activityReference.get();
            if (activity == null)
            {
                return null;
            }

            HttpURLConnection conn = null;
            try
            {
                conn = (HttpURLConnection)(new URL(this.url).openConnection());
                // Any status other than 200 yields null, which leaves the marker's current icon in
                // place.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                {
                    return null;
                }

                InputStream inputStream = conn.getInputStream();
                if (inputStream == null)
                {
                    return null;
                }

                // The bitmap is fully decoded before the finally block disconnects the connection,
                // so closing it afterwards is harmless; decodeStream returns null for data it
                // cannot decode.
                return BitmapFactory.decodeStream(inputStream);
            }
            catch(IOException e)
            {
                // An I/O failure is only logged and falls through to return null.
                e.printStackTrace();
            }
            finally
            {
                if (conn != null)
                    conn.disconnect();
            }

            return null;
        }

        /**
         * Runs on the main thread, where the marker icon may be changed; it skips the update if
         * the activity is gone or no bitmap was decoded.
         */
        @Override
        protected void onPostExecute(Bitmap img)
        {
            MapView activity = activityReference.get();
            if (activity == null)
            {
                return;
            }

            if (img == null)
            {
                return;
            }

            this.marker.setIcon(BitmapDescriptorFactory.fromBitmap(img));
        }
    }

    /**
     * Builds and shows the details card for a marker from the JSON tag set in onMapReady; a marker
     * without a JSONObject tag shows nothing.
     */
    private void showMapDetails(Marker marker)
    {
        final JSONObject tag = marker.getTag() instanceof JSONObject ?
                (JSONObject) marker.getTag() : null;

        if (tag == null)
        {
            return;
        }

        Typeface weblysleek =
                Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
        Typeface weblysleek_bold =
                Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");

        // Inflated without a parent because the card becomes the content of an EasyDialog rather
        // than part of the activity layout.
        View detailsPopover = View.inflate(this,
                R.layout.resort_map_details_popover, null);

        ImageView place_image =
                detailsPopover.findViewById(R.id.place_image);
        ImageView playImage =
                detailsPopover.findViewById(R.id.playImage);
        TextView title =
                detailsPopover.findViewById(R.id.title);
        TextView type =
                detailsPopover.findViewById(R.id.type);
        TextView desc =
                detailsPopover.findViewById(R.id.desc);
        Button details_button =
                detailsPopover.findViewById(R.id.details_button);
        Button take_button =
                detailsPopover.findViewById(R.id.take_button);

        RelativeLayout reviewStars =
                detailsPopover.findViewById(R.id.reviewStars);
        final View rating_bar = detailsPopover.findViewById(R.id.rating_bar);
        final ImageView stars =
                detailsPopover.findViewById(R.id.stars);

        title.setTypeface(weblysleek_bold);
        type.setTypeface(weblysleek);
        desc.setTypeface(weblysleek);
        details_button.setTypeface(weblysleek_bold);
        take_button.setTypeface(weblysleek_bold);

        // Button labels fall back to string resources when no translation is returned, the same
        // rule as the toolbar title.
        String tmp_details =
                Localize.translate(
                        this,
                        "NormalUser",
                        "ResortMapDetails",
                        "details_button"
                );

        details_button.setText(tmp_details == null ?
                getString(R.string.map_details_button) : tmp_details);

        tmp_details =
                Localize.translate(
                        this,
                        "NormalUser",
                        "ResortMapDetails",
                        "take_button"
                );

        take_button.setText(tmp_details == null ?
                getString(R.string.map_take_button) : tmp_details);

        Drawable original_drawable = details_button.getBackground();
        if (original_drawable != null)
        {
            // mutate gives this button its own drawable state, so the tint does not spread to
            // other views that share the same background drawable.
            Drawable wrapped_drawable = DrawableCompat.wrap(original_drawable).mutate();
            DrawableCompat.setTint(wrapped_drawable, secondary_color);
            details_button.setBackground(wrapped_drawable);
        }

        original_drawable = take_button.getBackground();
        if (original_drawable != null)
        {
            Drawable wrapped_drawable = DrawableCompat.wrap(original_drawable).mutate();
            DrawableCompat.setTint(wrapped_drawable, primary_color);
            take_button.setBackground(wrapped_drawable);
        }
        // The rating bar is a plain view filled with the secondary color; its width, set further
        // down, shows the rating.
        rating_bar.setBackgroundColor(secondary_color);

        String temp_place_image = null;
        String temp_hooh_model_name = null;
        String temp_desc = null;
        String temp_name = null;
        boolean has_video = false;
        String rating = null;

        // Each value is copied only when its key exists and holds the expected type, so a missing
        // or mistyped entry leaves the default null or false and the matching view keeps its
        // layout text.
        try
        {
            if (tag.has("Business"))
            {
                Object object = tag.get("Business");
                if (object instanceof JSONObject)
                {
                    JSONObject business = (JSONObject) object;
                    if (business.has("name"))
                    {
                        Object type_from_json = business.get("name");
                        if (type_from_json instanceof String)
                        {
                            temp_name = (String) type_from_json;
                        }
                    }
                    if (business.has("description"))
                    {
                        Object desc_from_json = business.get("description");
                        if (desc_from_json instanceof String)
                        {
                            temp_desc = (String) desc_from_json;
                        }
                    }
                    if (business.has("hooh_model_name"))
                    {
                        Object type_from_json = business.get("hooh_model_name");
                        if (type_from_json instanceof String)
                        {
                            temp_hooh_model_name = (String) type_from_json;
                        }
                    }
                    if (business.has("has_video"))
                    {
                        Object has_video_from_json = business.get("has_video");
                        if (has_video_from_json instanceof Boolean)
                        {
                            has_video = (Boolean) has_video_from_json;
                        }
                    }
                    // The thumbnail is a URL string that Picasso loads below.
                    if (business.has("business_thumb"))
                    {
                        Object image_data = business.get("business_thumb");
                        if (image_data instanceof String)
                        {
                            temp_place_image = (String) image_data;
                        }
                    }
                }
            }

            if (tag.has("Rating"))
            {
                Object object = tag.get("Rating");
                if (object instanceof JSONObject)
                {
                    JSONObject rating_json = (JSONObject) object;
                    if (rating_json.has("rating"))
                    {
                        Object rating_data = rating_json.get("rating");
                        if (rating_data instanceof String)
                        {
                            rating = (String) rating_data;
                        }
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // fit() waits until the image view has been measured, then scales and center-crops the
        // picture into it.
        if (temp_place_image != null)
        {
            Picasso.
                    get().
                    load(temp_place_image).
                    fit().centerCrop().
                    into(place_image);
        }

        // The play icon is visible by default and is hidden unless has_video was true.
        if (!has_video)
        {
            playImage.setVisibility(View.GONE);
        }

        if (temp_name != null)
        {
            title.setText(temp_name);
        }

        if (temp_hooh_model_name != null)
        {
            type.setText(temp_hooh_model_name);
        }

        if (temp_desc != null)
        {
            desc.setText(temp_desc);
        }
        // Only entries whose model name is exactly "Place" show stars; every other type, and a
        // missing type, hides the stars block.
        if (temp_hooh_model_name != null && temp_hooh_model_name.equals("Place"))
        {
            if (rating != null)
            {
                final String finalRating = rating;
                // Posting defers the work until the stars view has been laid out, so getWidth
                // returns its real width rather than 0.
                stars.post(new Runnable(){
                    public void run()
                    {
                        double value = 0.0d;
                        try
                        {
                            // A rating that does not parse keeps value at 0, which gives an empty
                            // bar.
                            value = Double.parseDouble(finalRating);
                        }
                        catch (NumberFormatException e)
                        {
                            // ignore
                        }

                        // non-positive ratings show an empty bar
                        int temp_percentage = 0;
                        if (value > 0.0)
                        {
                            // The rating is cut to a whole number, then each star is 20 percent
                            // plus a fixed 10; for example "3.7" becomes 3, giving 3 × 20 + 10 =
                            // 70 percent.
                            temp_percentage = ((int)value)*20 + 10;
                        }

                        int stars_width = stars.getWidth();
                        ViewGroup.LayoutParams params = rating_bar.getLayoutParams();
                        // Continuing the example, stars 200 pixels wide give a bar 200 × 70 / 100
                        // = 140 pixels wide; the multiplication comes first, so integer division
                        // does not lose the percentage.
                        int rating_bar_width = stars_width*temp_percentage/100;
                        params.width = rating_bar_width;
                        rating_bar.setLayoutParams(params);
                    }
                });
            }
        }
        else
        {
            reviewStars.setVisibility(View.GONE);
        }

        // With no stored profile photo both buttons are disabled and dimmed to 0.7 alpha.
        SharedPreferences sharedPref = getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
        String photo = sharedPref.getString("photo", null);
        if (photo == null)
        {
            details_button.setEnabled(false);
            take_button.setEnabled(false);
            details_button.setAlpha((float) 0.7);
            take_button.setAlpha((float) 0.7);
        }

        // The details button is hidden and disabled regardless of the photo check, so only the
        // take button can ever be used.
        details_button.setVisibility(View.INVISIBLE);
        details_button.setEnabled(false);

        // Showing a dialog from an activity that is finishing would fail because its window is
        // going away, so the card is skipped then.
        if(!isFinishing())
        {
            // The card hangs below the toolbar with 40-pixel side margins, fades in and out over
            // 100 ms and closes on an outside tap.
            final EasyDialog hint_dialog = new EasyDialog(this)
                    .setLayout(detailsPopover)
                    .setBackgroundColor(getResources().
                            getColor(R.color.color_white))
                    .setLocationByAttachedView(toolbar)
                    .setGravity(EasyDialog.GRAVITY_BOTTOM)
                    .setAnimationAlphaShow(100, 0.0f, 1.0f)
                    .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                    .setTouchOutsideDismiss(true)
                    .setMatchParent(false)
                    .setMarginLeftAndRight(40, 40)
                    .setOutsideColor(getResources().
                            getColor(R.color.outside_color_trans))
                    .show();

            // The dialog's own window draws the system bars in the translucent outside color, so
            // they match the dimmed area around the card.
            Window window = hint_dialog.getDialog().getWindow();
            if (window != null)
            {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().
                        getColor(R.color.outside_color_trans));
                window.setNavigationBarColor(getResources().
                        getColor(R.color.outside_color_trans));
            }

            // Set only after the dialog exists, because the listener has to dismiss it.
            take_button.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            hint_dialog.dismiss();

                            // The coordinates are read from the intent again instead of from the
                            // marker, so they are the same strings the marker was built from.
                            String lat = null;
                            String lng = null;

                            Bundle extras = getIntent().getExtras();
                            if (extras != null)
                            {
                                lat = extras.getString("lat");
                                lng = extras.getString("lng");
                            }

                            if (lat != null && lng != null)
                            {
                                // Builds a geo URI such as "geo:48.8584,2.2945" that external map
                                // apps can open.
                                Uri mapUri = Uri.parse("geo:" + lat + "," + lng);
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
                                try {
                                    // When no installed app handles geo URIs, the exception is
                                    // logged and nothing else happens.
                                    startActivity(mapIntent);
                                } catch (ActivityNotFoundException anfe) {
                                    anfe.printStackTrace();
                                }
                            }
                        }
                    }
            );
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The profile menu item; its icon is replaced by the stored photo when one exists.
        final MenuItem settings = menu.findItem(R.id.action_name);

        // The "photo" entry in "mainDelegate" is treated as an image URL; without it the item
        // keeps the icon from the menu resource.
        SharedPreferences sharedPref = getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
        final String photo = sharedPref.getString("photo", null);
        if (photo != null)
        {
            // The load is asynchronous, so the icon changes only when onBitmapLoaded runs; a
            // failed load leaves the current icon.
            Picasso.
                    get().
                    load(photo).
                    into(photoTarget = new Target()
                    {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                        {
                            // The bitmap is wrapped with this activity's resources so it scales
                            // for the screen density.
                            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                            settings.setIcon(drawable);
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
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            // The toolbar's back arrow closes the activity with the same slide-out animation as
            // the system back button.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                return true;
            // Opens the account screen; when the user comes back, onResume refreshes the menu so a
            // changed photo appears.
            case R.id.action_name:
                Intent it = new Intent(this, MyAccount.class);
                startActivity(it);
                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Must follow super.onBackPressed, which starts the finish, so this exit animation
        // replaces the default one.
        overridePendingTransition(R.anim.nothing, R.anim.slide_out);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Forces onPrepareOptionsMenu to run again, so the photo icon is reloaded every time the
        // activity comes to the front.
        invalidateOptionsMenu();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Builds the opaque primary color from three stored channels; for example r=33, g=150, b=243
     * gives 0xFF2196F3, and missing keys default to 0, giving black.
     */
    private void createPrimaryColor()
    {
        SharedPreferences sharedPref = getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        int red = sharedPref.getInt("primary_r", 0);
        int green = sharedPref.getInt("primary_g", 0);
        int blue = sharedPref.getInt("primary_b", 0);
        primary_color = Color.argb(255, red, green, blue);
    }

    /**
     * Same as the primary color but with the secondary keys; it tints the details button and fills
     * the rating bar.
     */
    private void createSecondaryColor()
    {
        SharedPreferences sharedPref = getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        int red = sharedPref.getInt("secondary_r", 0);
        int green = sharedPref.getInt("secondary_g", 0);
        int blue = sharedPref.getInt("secondary_b", 0);
        secondary_color = Color.argb(255, red, green, blue);
    }
}
