/*
 * Shows the stops of one transfer as a list. The transfer arrives as JSON text in the "dictionary"
 * extra, which onCreate parses into a JSONObject. parsePickups fills feedsList from its "pickups"
 * array and sorts it by pickup order before the list is handed to the adapter. The toolbar and
 * status bar are coloured from the stored primary colour. Tapping a stop that has coordinates
 * opens MapView for it, and both ways of leaving the screen use the same slide-out animation.
 */
package me.mibenia.destinationservices.UserTabBar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserTabBar.Adapter.UserTabBarTransfersDetailAdapter;
import me.mibenia.destinationservices.UserTabBar.Listeners.UserTabBarTransfersDetailListener;
import me.mibenia.destinationservices.UserTabBar.Model.UserTabBarTransfersDetailItem;
import me.mibenia.destinationservices.Viewers.MapView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The transfer found by UserTabBarTransfers, passed as the JSON text of the "dictionary" extra.
 * Its "pickups" array is shown as the route, in "pickup_order"; a stop with a position opens on
 * the map.
 */
public class UserTabBarTransfersDetail extends AppCompatActivity {

    /**
     * Name of the SharedPreferences file that holds the theme colour components.
     */
    private static final String FWL_COLORS = "colors";

    /**
     * Filled by parsePickups and then passed to the adapter as its data.
     */
    private List<UserTabBarTransfersDetailItem> feedsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_tab_bar_transfers_detail);

        SharedPreferences colors = getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        // Each component defaults to 0, so with nothing stored the colour is opaque black; stored
        // values 33, 150 and 243 give an opaque blue.
        int primary_color = Color.argb(255, colors.getInt("primary_r", 0), colors.getInt("primary_g", 0), colors.getInt("primary_b", 0));

        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
        }

        // Stays null when the extra is missing or is not valid JSON, and in that case the subtitle
        // is left empty and the list has no stops.
        JSONObject dictionary = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("dictionary") != null) {
            try {
                dictionary = new JSONObject(extras.getString("dictionary"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Both typefaces are loaded from the app's assets each time onCreate runs.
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

        // Localize.translate may return null, and then the built-in string resource is used as the
        // title.
        String title = Localize.translate(this, "UserTabBar", "UserTabBarTransfers", "title");
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(SLEEKL);
        toolbarTitle.setTextSize(16);
        toolbarTitle.setText(title == null ? getString(R.string.tab_bar_transfers_text) : title);

        TextView toolbarSubtitle = toolbar.findViewById(R.id.toolbar_subtitle);
        toolbarSubtitle.setTypeface(SLEEKB);
        toolbarSubtitle.setAlpha(0.6f);
        toolbarSubtitle.setTextSize(12);
        // optString returns an empty string when the key is absent, so the subtitle never shows
        // null.
        toolbarSubtitle.setText(dictionary != null ? dictionary.optString("transfer_date") : "");

        if (dictionary != null) {
            // optJSONArray gives null when "pickups" is missing or is not an array, and
            // parsePickups returns at once in that case.
            parsePickups(dictionary.optJSONArray("pickups"));
        }

        RecyclerView recyclerView = findViewById(R.id.transfers_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The stops are parsed and sorted before the adapter is built, so its first layout already
        // shows them in order.
        UserTabBarTransfersDetailAdapter adapter = new UserTabBarTransfersDetailAdapter(this, feedsList);
        adapter.setOnItemClickListener(new UserTabBarTransfersDetailListener() {
            @Override
            public void onItemClick(UserTabBarTransfersDetailItem item, View view) {
                // Only a stop with a position has anything to show on the map.
                if (item.getLat() != null && item.getLng() != null) {
                    Intent intent = new Intent(UserTabBarTransfersDetail.this, MapView.class);
                    // The coordinates are passed to MapView as strings, so that screen must parse
                    // them back.
                    intent.putExtra("lat", String.valueOf(item.getLat()));
                    intent.putExtra("lng", String.valueOf(item.getLng()));
                    intent.putExtra("subtitle", item.getPickup_description());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Each stop needs "pickup_description", "pickup_time" and "pickup_order"; "is_pickup_stop",
     * "icon", "lat" and "lng" are optional. A stop that fails to parse is skipped.
     */
    private void parsePickups(JSONArray pickups) {
        // A missing array leaves feedsList empty, and the sort is skipped.
        if (pickups == null) {
            return;
        }
        for (int i = 0; i < pickups.length(); i++) {
            try {
                // getJSONObject throws when an element is not an object; the catch below then
                // drops only that element and the loop goes on.
                JSONObject stop = pickups.getJSONObject(i);
                UserTabBarTransfersDetailItem item = new UserTabBarTransfersDetailItem();
                item.setPickup_description(stop.getString("pickup_description"));
                item.setPickup_time(stop.getString("pickup_time"));
                // getString and getInt throw JSONException when the key is absent, so a stop
                // lacking any of the three required fields never reaches feedsList.
                item.setPickup_order(stop.getInt("pickup_order"));
                item.setIs_pickup_stop(stop.optBoolean("is_pickup_stop", false));
                item.setIcon(stop.has("icon") ? stop.getString("icon") : null);
                // Coordinates are set only when both keys exist; with only one of them the stop
                // keeps no position and does nothing when tapped.
                if (stop.has("lat") && stop.has("lng")) {
                    item.setLat(stop.getDouble("lat"));
                    item.setLng(stop.getDouble("lng"));
                }
                feedsList.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Collections.sort is stable, so stops are ordered by pickup_order and ties keep their
        // array order; orders 3, 1, 2 become 1, 2, 3.
        Collections.sort(feedsList, new Comparator<UserTabBarTransfersDetailItem>() {
            @Override
            public int compare(UserTabBarTransfersDetailItem a, UserTabBarTransfersDetailItem b) {
                return a.getPickup_order().compareTo(b.getPickup_order());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes the screen with the same animation as the back key.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.nothing, R.anim.slide_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The transition is set after finishing so the screen slides out instead of using the
        // default animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_out);
    }
}
