/*
 * Lists the distinct place_type values from a JSON array passed in the jsonArray extra and returns
 * the tapped one to the caller. onCreate takes the header color from stored RGB preferences, then
 * parses the extra. It fills values in first-seen order and hands that list to a
 * FilterListAdapter. Tapping a row sets RESULT_OK with the choice under filterResult and finishes.
 * The close button finishes without setting a result, so the caller receives RESULT_CANCELED.
 */
package me.mibenia.destinationservices.DetailPages;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.R;

import org.json.JSONArray;
import org.json.JSONException;

public class FiltersList extends AppCompatActivity {

    /**
     * Name of the SharedPreferences file that holds the primary_r, primary_g and primary_b ints
     * read by createPrimaryColor.
     */
    private static final String FWL_COLORS = "colors";

    /**
     * Distinct place_type strings in first-seen order; the adapter displays this same list.
     */
    private ArrayList<String> values = new ArrayList<>();
    private int primary_color;

    /**
     * Parsed form of the extra; it stays null when there are no extras or parsing fails.
     */
    public JSONArray filterArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.filters_list);

        // Has to run before the header is colored further down, because it fills primary_color.
        createPrimaryColor();

        // Devices without the isTablet flag are locked to portrait, except on API level 26, where
        // the orientation is left unspecified.
        if(!getResources().getBoolean(R.bool.isTablet))
        {
            this.setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String jsonArrayString = extras.getString("jsonArray");
            // A parse failure is only logged, which leaves values empty and the list blank.
            try {
                filterArray = new JSONArray(jsonArrayString);
                if (filterArray.length() > 0) {
                    // The inner catch ends the loop at the first element that is not an object or
                    // has no place_type, keeping the types collected before it.
                    try {
                        for (int i=0; i < filterArray.length(); i++) {
                            String place_type = filterArray.getJSONObject(i).getString("place_type");
                            // Skips repeats while keeping order; for example, entries typed hotel,
                            // museum, hotel give [hotel, museum].
                            if (!values.contains(place_type)) {
                                values.add(place_type);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Typeface SLEEKL = Typeface.createFromAsset(this.getAssets(), "fonts/weblysleekuisl.ttf");
        String topTitle = Localize.translate(this , "DetailPages", "PlacesFilters", "topTitle");
        // A null translation falls back to the string resource; the title is upper-cased either
        // way.
        if (topTitle == null) {
            topTitle =  getString(R.string.user_tab_bar_places_filter_placeholder);
        }

        TextView filterTextView = findViewById(R.id.filterTextView);
        filterTextView.setTypeface(SLEEKL);
        filterTextView.setText(topTitle.toUpperCase());
        filterTextView.setTextSize(18);

        // MARK: - Setting Primary Color

        LinearLayout headerLayout = findViewById(R.id.header);
        headerLayout.setBackgroundColor(primary_color);

        // MARK: - Closing list

        ImageButton closeFiltersButton = findViewById(R.id.closeFiltersButton) ;
        closeFiltersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Runs after finish() so the close uses these animations instead of the default
                // transition.
                overridePendingTransition(R.anim.nothing, R.anim.slide_up_in);
            }
        });

        // MARK: - Defining the ListView

        ListView listView = findViewById(R.id.filterList);

        FilterListAdapter adapter = new FilterListAdapter(this, values);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,final View currentView, int position, long id) {
                // FilterListAdapter returns entries of the names list, so the instanceof check
                // passes for its rows.
                final Object objectItem = parent.getAdapter().getItem(position);

                if (objectItem instanceof String) {
                    String selected = (String) objectItem;
                    Intent intent = new Intent();
                    // The caller reads the chosen place type from the filterResult extra.
                    intent.putExtra("filterResult", selected);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.nothing, R.anim.slide_up_in);
                }

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Missing color keys default to 0, so with nothing stored the header is opaque black; alpha is
     * fixed at 255.
     */
    private void createPrimaryColor() {
        SharedPreferences prefs = getSharedPreferences(FWL_COLORS, MODE_PRIVATE);

        int red_primary = prefs.getInt("primary_r", 0);
        int green_primary = prefs.getInt("primary_g", 0);
        int blue_primary = prefs.getInt("primary_b", 0);

        primary_color = Color.argb(255, red_primary, green_primary, blue_primary);

    }

}
