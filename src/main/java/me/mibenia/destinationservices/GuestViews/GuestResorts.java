/*
 * Screen that fetches every resort from the API stored in preferences, lists them with live text
 * filtering, and opens the resort view for the one tapped. onCreate builds the views and then
 * calls tryGetResorts. That shows a loading dialog and, when online, runs GetResorts, whose result
 * either raises an error alert with a retry or stores the array and starts ParseResultArray.
 * ParseResultArray turns each entry into an "id, name, country" string and appends it to the list
 * behind the adapter. A tap runs ParseItemClick, which takes the id back out of that string, finds
 * the matching entry and starts GuestTabBar with its fields.
 */
package me.mibenia.destinationservices.GuestViews;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.FWLAlert.MibeniaHUD;
import me.mibenia.destinationservices.GuestViews.GuestTabBar.GuestTabBar;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Login.LoginScreen;
import me.mibenia.destinationservices.NormalUser.Adapter.ResortsListAdapter;
import me.mibenia.destinationservices.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GuestResorts extends AppCompatActivity {
    /**
     * Same value as Context.MODE_PRIVATE, used when opening the API preferences.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;
    private static final String FWL_COLORS = "colors";
    private static final String API_DATA = "API";
    private CardView noResultsContainer, card_view;
    /**
     * Set by GetResorts on a non-empty response. The two parsing tasks read it in the background,
     * so it has to be assigned before either of them starts.
     */
    private JSONArray resortsArray;
    /**
     * Backing list given to the adapter; ParseResultArray appends to it on the UI thread.
     */
    private ArrayList<String> resortNames;
    private EditText searchResortField;
    private ResortsListAdapter listViewAdapter;
    private MibeniaHUD hud;
    /**
     * Opaque theme color from the "colors" preferences; black when the keys are missing.
     */
    private int primary_color;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //**** SETUP ORIENTATION
        Boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // The theme must be set before super.onCreate so the views are inflated with it. Tablets
        // keep their default theme and orientation.
        if(!isTablet) {
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            // On API 26 exactly, the orientation is left unspecified; other phone versions are
            // locked to portrait.
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_resorts);
        // Has to run before any use of primary_color below. Until then the field is 0, which would
        // make the status bar and toolbar fully transparent.
        createPrimaryColor();
        Window window = getWindow();

        // So we can set the background to status bar and nav bar
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.backgroundColorPrim));
            // Null transitions turn off the window's enter and exit animations;
            // overridePendingTransition calls elsewhere supply the slide animations.
            window.setEnterTransition(null);
            window.setExitTransition(null);
        }

        Typeface fontType = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf" );

        card_view = findViewById(R.id.card_view);
        noResultsContainer = findViewById(R.id.noResultsContainer);

        //**** Setup Title of No Results
        TextView noResultsTitle = findViewById(R.id.noResultsTitle);
        noResultsTitle.setTypeface(fontType);
        noResultsTitle.setTextSize(16);
        noResultsTitle.setTextColor(primary_color);

        //**** Setup Description of No Results
        TextView noResultsDesc = findViewById(R.id.noResultsDesc);
        noResultsDesc.setTypeface(fontType);
        noResultsDesc.setTextSize(13);

        //**** SETUP TOOLBAR
        Toolbar toolbar = findViewById(R.id.toolbar);
        // setSupportActionBar must come first so getSupportActionBar below returns this toolbar.
        // On tablets the toolbar is hidden but stays the action bar.
        setSupportActionBar(toolbar);
        if(isTablet){
            toolbar.setVisibility(View.GONE);
        }

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //******* SET TITLE
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(fontType);
        toolbarTitle.setTextSize(16);


        TextView toolbarSubtitle = toolbar.findViewById(R.id.toolbar_subtitle);
        toolbarSubtitle.setVisibility(View.GONE);
        // The subtitle is hidden and emptied, so only the title shows.
        toolbarSubtitle.setText("");


        toolbar.setNavigationIcon(R.drawable.gobackicon);
        toolbar.setBackgroundColor(primary_color);

        //**** SEARCH TEXT FIELD
        searchResortField = findViewById(R.id.searchResortField);
        searchResortField.setTypeface(fontType);
        searchResortField.setTextSize(15);

        // ***** RESORTS LIST VIEW
        final ListView resortsListView = findViewById(R.id.resorts_list_view);
        // The list starts empty; rows appear only after ParseResultArray appends to this same
        // instance and notifies the adapter.
        resortNames = new ArrayList<>();
        listViewAdapter = new ResortsListAdapter(this, resortNames);
        resortsListView.setAdapter(listViewAdapter);

        resortsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // The item is taken from the adapter, not from resortNames, so it follows what the
                // adapter reports at that position while a filter is active. Only its toString is
                // used later.
                Object o = l.getAdapter().getItem(position);
                new ParseItemClick(GuestResorts.this).execute(o);

            }
        });

        // Lets the ListView filter its adapter from typed text; the search field below also drives
        // the filter directly.
        resortsListView.setTextFilterEnabled(true);

        //******* Search ListView
        searchResortField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit restarts the adapter's Filter with the whole current text. Android
                // filters run off the UI thread and publish their results later.
                GuestResorts.this.listViewAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        initTextUI();

        // Called last because its result touches the containers, the search field and the adapter
        // list set up above.
        tryGetResorts();

    }

    /**
     * Every string comes from Localize.translate and falls back to a string resource when the
     * translation is null. The no-results texts are read from the GuestHome section.
     */
    private void initTextUI(){
        // ******* SET TOOLBAR TITLE
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        String title_string = Localize.translate(this, "GuestViews", "GuestResorts", "title");
        title.setText(title_string != null ? title_string : getString(R.string.guest_resorts_list_title_text));

        // Setup No results message
        TextView noResultsTitle = findViewById(R.id.noResultsTitle);
        String noResultsTitleStr = Localize.translate(this, "GuestViews", "GuestHome", "noResultsTitle");
        noResultsTitle.setText(noResultsTitleStr != null ? noResultsTitleStr : getString(R.string.user_tab_bar_no_resorts_title));

        // Setup No results Desc
        TextView noResultsDesc = findViewById(R.id.noResultsDesc);
        String noResultsDescStr = Localize.translate(this, "GuestViews", "GuestHome", "noResultsDesc");
        noResultsDesc.setText(noResultsDescStr != null ? noResultsDescStr : getString(R.string.user_tab_bar_no_result));

        // *******   SET PLACE HODLER FOR THE EDIT TEXT SEARCH RESORT
        String searchResortStr = Localize.translate(this, "GuestViews", "GuestResorts", "searchTextField");
        searchResortStr = searchResortStr != null ? searchResortStr : getString(R.string.guest_search_for_resort_text);
        searchResortField.setHint(searchResortStr);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    //## DEFINE TOOLBAR BUTTONS CLICK
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Back from the toolbar closes this screen. The menu action opens LoginScreen: with
        // CLEAR_TOP and SINGLE_TOP, a LoginScreen already in the task is brought forward with the
        // activities above it removed, rather than a new one being created.
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                finish(); //go back
                overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                return true;
            case R.id.action_name:
                Intent i = new Intent(this, LoginScreen.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.nothing, R.anim.slide_out); // Controls Transaction animation
                return true;

            default: return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition must follow finishing so it applies to this exit.
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_out); // Controls Transaction animation
    }

    /**
     * Skipped while finishing, in which case hud is not reassigned.
     */
    public void showHUD(){
        if(!isFinishing()) {
            hud = new MibeniaHUD();
            hud.showDialog(this);
        }
    }

    /**
     * Acts only on the dialog of the last HUD created, and only while it is showing, so a second
     * call does nothing.
     */
    public void hideHUD(){
        if(hud.dialog.isShowing()) hud.dialog.dismiss();
    }

    /**
     * The HUD is shown before the network check. When offline it is hidden again and an alert
     * offers a retry. The retry dismisses the alert and runs this whole method again, so each
     * attempt checks the network afresh.
     */
    public void tryGetResorts() {
        showHUD();
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new GetResorts(this).execute();
        } else {
            hideHUD();
            if (!isFinishing()) {
                final MibeniaAlertView alert = new MibeniaAlertView(GuestResorts.this);
                alert.showDialog(this, alertText("title"), alertText("content"), alertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        tryGetResorts();
                    }
                });
            }
        }
    }

    /**
     * Fetches the raw resort list in the background. The activity is held weakly, so both phases
     * stop when it has been collected.
     */
    private static class GetResorts extends AsyncTask<String, String, String> {
        private WeakReference<GuestResorts> activityReference;

        GetResorts(GuestResorts activity) {
            this.activityReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
            GuestResorts activity = activityReference.get();
            if (activity == null)
                return null;
            JSONParser jParser = new JSONParser(); //create instance of the JSONParse class
            SharedPreferences sharedPreferences = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String link = sharedPreferences.getString("link",null);
            String key = sharedPreferences.getString("key",null);
            // The base link and the key come from the "API" preferences, with the key sent as a
            // query parameter.
            String url = link + "getAllResorts/?key=" + key; //The Url we sent in POST request
            //Values sent in POST request.
            HashMap<String, String> params = new HashMap<>();
            params.put("","");

            // Returns the response body as text; onPostExecute accepts null.
            return jParser.makeHttpRequest(url, "POST", params); //raw text of the http response
        }

        protected void onPostExecute(String result_text) {
            final GuestResorts activity = activityReference.get();
            if (activity == null)
                return;
            // The HUD is hidden before any parsing, so it goes away whatever the outcome.
            activity.hideHUD();
            JSONObject result = null;
            JSONArray resorts = null;
            try {
                if(result_text != null) {
                    // nextValue reads only the first value to find its type. An object goes to
                    // result, an array to resorts, and any other value, or a parse error, leaves
                    // both null, which ends in the no-results view.
                    Object json = new JSONTokener(result_text).nextValue();
                    if (json instanceof JSONObject)
                        result = new JSONObject(result_text);
                    if (json instanceof JSONArray)
                        resorts = new JSONArray(result_text);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // An alert appears only when "error" is present and true, and it shows the
                // server's "message". A missing message makes getString throw, and that is only
                // printed. An error object has no array, so the no-results view is shown as well.
                if(result != null && result.has("error")) {
                    if (result.getBoolean("error")) {
                        if (!activity.isFinishing()) {
                            final MibeniaAlertView alert = new MibeniaAlertView(activity);
                            alert.showDialog(activity, activity.alertText("title"), result.getString("message"), activity.alertText("button"));
                            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dialog.dismiss();
                                    activity.tryGetResorts();
                                }
                            });
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // An empty array counts as no results. INVISIBLE keeps the card's and search field's
            // space in the layout, while GONE removes the no-results card entirely.
            if(resorts != null && resorts.length() > 0) {
                activity.resortsArray = resorts;
                activity.noResultsContainer.setVisibility(View.GONE);
                activity.card_view.setVisibility(View.VISIBLE);
                activity.searchResortField.setVisibility(View.VISIBLE);
                // Started only after resortsArray is assigned, because the task reads that field.
                new ParseResultArray(activity).execute();
            }
            else{
                activity.noResultsContainer.setVisibility(View.VISIBLE);
                activity.card_view.setVisibility(View.INVISIBLE);
                activity.searchResortField.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Turns resortsArray into display strings in the background. Any JSON failure is kept in e and
     * reported in onPostExecute instead of the list being published.
     */
    private static class ParseResultArray extends AsyncTask<Void, Void, ArrayList<String>> {
        private WeakReference<GuestResorts> activityReference;
        private JSONException e = null;

        ParseResultArray(GuestResorts activity){
            this.activityReference = new WeakReference<>(activity);
        }

        @Override
        protected ArrayList<String> doInBackground(Void... args) {
            GuestResorts activity = activityReference.get();
            if (activity == null)
                return null;
            ArrayList<String> parsed = new ArrayList<>();
            try {
                String resort_id, resort_name, country_name;
                    // Each entry becomes "id, name, country". For example, resort_id 12,
                    // resort_name "Sea View" and country_name "Spain" give "12, Sea View, Spain".
                    // getString throws when a key is missing and turns numbers into their text.
                    for (int i = 0; i < activity.resortsArray.length(); i++) {
                        JSONObject jsonObject = activity.resortsArray.getJSONObject(i);

                        resort_id = jsonObject.getString("resort_id");
                        resort_name = jsonObject.getString("resort_name");
                        country_name = jsonObject.getString("country_name");

                        String resort = resort_id + ", " + resort_name + ", " + country_name;

                        parsed.add(resort);
                    }

            } catch (JSONException e) {
                // Entries parsed before the failing one are discarded with this local list.
                this.e = e;
            }

            // Returns a separate list. onPostExecute appends it to the adapter's list on the UI
            // thread.
            return parsed;
        }

        @Override
        protected void onPostExecute(final ArrayList<String> resorts) {
            final GuestResorts activity = activityReference.get();
            if (activity == null)
                return;
            // On failure nothing is added to the list; the alert's retry restarts the whole fetch
            // through tryGetResorts.
            if (e != null) {
                if (!activity.isFinishing()) {
                    final MibeniaAlertView alert = new MibeniaAlertView(activity);
                    alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dialog.dismiss();
                            e = null;
                            activity.tryGetResorts();

                        }
                    });
                }
            }
            else {
                // Appending happens here on the UI thread, and notifyDataSetChanged makes the
                // adapter redraw its rows.
                activity.resortNames.addAll(resorts);
                activity.listViewAdapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * Looks up the full entry behind a tapped row and opens the resort view. A JSON failure shows
     * an alert that only dismisses.
     */
    private static class ParseItemClick extends AsyncTask<Object, Void, ItemClickWrapper> {

        JSONException e = null;
        private WeakReference<GuestResorts> activityReference;

        ParseItemClick(GuestResorts activity){
            this.activityReference = new WeakReference<>(activity);
        }


        protected ItemClickWrapper doInBackground(Object... args) {
            GuestResorts activity = activityReference.get();
            if (activity == null)
                return null;
            String input = args[0].toString();
            // Keeps the text before the first comma, which is the id in the format
            // ParseResultArray builds. For example, "12, Sea View, Spain" gives "12".
            String resortIdFromClick = (input.split(",")[0]);
            // ItemClickWrapper is an inner class, so it is created through the activity instance.
            ItemClickWrapper wrapper = activity.new ItemClickWrapper();
            try {
                // The loop does not stop at a match, so with duplicate ids the last match wins.
                // With no match the wrapper's fields stay null and are sent as null extras.
                for (int i = 0; i < activity.resortsArray.length(); i++) {
                    JSONObject jsonObject = activity.resortsArray.getJSONObject(i);

                    if(jsonObject.getString("resort_id").equals(resortIdFromClick)){
                        wrapper.resort_id = jsonObject.getString("resort_id");
                        wrapper.resort_name = jsonObject.getString("resort_name");
                        wrapper.country_name = jsonObject.getString("country_name");
                    }
                }

            } catch (JSONException e) {
                this.e = e;
            }
            return wrapper;
        }

        protected void onPostExecute(final ItemClickWrapper wrapper) {
            GuestResorts activity = activityReference.get();
            if (activity == null)
                return;
            if (e != null) {
                if (!activity.isFinishing()) {
                    final MibeniaAlertView alert = new MibeniaAlertView(activity);
                    alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            e = null;
                            alert.dialog.dismiss();

                        }
                    });
                }
            }
            else {
                // GuestTabBar receives the id, name and country as string extras under these keys.
                Intent i = new Intent(activity, GuestTabBar.class);
                // Sending Multiple data to another activity
                i.putExtra("resort_id", wrapper.resort_id);
                i.putExtra("resort_name", wrapper.resort_name);
                i.putExtra("country_name", wrapper.country_name);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            }
        }
    }

    /**
     * Plain holder for one resort's three fields, passed from ParseItemClick's background step to
     * its UI step.
     */
    private class ItemClickWrapper {
        String resort_id, resort_name, country_name;
    }

    private void createPrimaryColor(){
        SharedPreferences colorPrefs = getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        // Missing channel keys read as 0 with alpha 255, so the default is opaque black.
        primary_color = Color.argb(255, colorPrefs.getInt("primary_r", 0), colorPrefs.getInt("primary_g", 0), colorPrefs.getInt("primary_b", 0));
    }

    /**
     * All three texts are translated on every call, each with an English fallback. "title" and
     * "content" pick their own text, and any other selector, not only "button", returns the button
     * text.
     */
    private String alertText(String select){
        String title = Localize.translate(this, "alert", "alert_title", null);
        title = title != null ? title : "ERROR";
        String content = Localize.translate(this, "alert", "alert_content", null);
        content = content != null ? content : "Check your internet connection";
        String button = Localize.translate(this, "alert", "alert_button_ok", null);
        button = button != null ? button : "Ok";

        if(select.equals("title"))
            return title;
        else if (select.equals("content"))
            return content;

        return button;
    }
}
