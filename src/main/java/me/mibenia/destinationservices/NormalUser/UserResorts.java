/*
 * Fetches a list of resorts from a server, lets the user filter and tap one, and then either
 * returns the choice to a calling activity or opens the resort's tab screen. onCreate builds the
 * themed UI and calls tryGetResorts, which checks the network and starts GetResorts. A non-empty
 * JSON array from that request is stored in resortsArray and passed to ParseResultArray, which
 * turns each object into an "id, name, country" row in resortNames, the list behind the adapter. A
 * tap passes the row text to ParseItemClick, which finds the id again in resortsArray.
 */
package me.mibenia.destinationservices.NormalUser;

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

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.FWLAlert.MibeniaHUD;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.MyProfile.MyAccount;
import me.mibenia.destinationservices.NormalUser.Adapter.ResortsListAdapter;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserTabBar.UserTabBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserResorts extends AppCompatActivity {

    /**
     * Same numeric value as Context.MODE_PRIVATE (0), used by the static task that reads the API
     * preferences.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;
    /**
     * Preferences file that holds the server base "link" and the request "key" read by GetResorts.
     */
    private static final String API_DATA = "API";
    /**
     * Preferences file that holds the primary_r, primary_g and primary_b channels read by
     * createPrimaryColor.
     */
    private static final String FWL_COLORS = "colors";

    /**
     * Progress dialog created by showHUD and dismissed by hideHUD; every showHUD call replaces it.
     */
    private MibeniaHUD hud;

    /**
     * Opaque colour built once in onCreate from the stored channels; it tints the status bar, the
     * toolbar and the no-results title.
     */
    private int primary_color;

    private CardView card_view;
    /**
     * Shown in place of card_view and the search field when the fetch does not yield a non-empty
     * array.
     */
    private CardView noResultsContainer;

    /**
     * Raw server array, left package-private so the nested tasks can read it. It stays null until
     * GetResorts receives a non-empty array, and both parsing tasks read it from their background
     * threads.
     */
    JSONArray resortsArray;
    /**
     * Rows in the form "id, name, country". The adapter receives this same list instance, so the
     * tasks change it in place and then call notifyDataSetChanged.
     */
    private ArrayList<String> resortNames;
    private ResortsListAdapter listViewAdapter;
    private EditText searchResortField;
    /**
     * Kept in a field because Picasso holds a Target only weakly; a local variable could be
     * collected before the bitmap arrives.
     */
    private Target photoTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        final boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        // Phones get the no-action-bar theme and a fixed orientation, while tablets keep whatever
        // theme is declared and may rotate. setTheme has to run before super.onCreate and
        // setContentView so the inflated views use it.
        if(!isTablet) {

            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);

            // Only API level 26 itself is left unlocked; every other version, older or newer, is
            // pinned to portrait.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

            } else {

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_resorts);

        // Has to run before the window and toolbar below are coloured, because they read
        // primary_color.
        createPrimaryColor();

        Window window = this.getWindow();
        if (window != null) {
            // draw the system bar backgrounds and clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Drawing system-bar backgrounds must be enabled and translucent status cleared,
            // otherwise setStatusBarColor has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(primary_color);
            //bottom
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.backgroundColorPrim));
            // Null transitions turn off the window's default enter and exit animations, so only
            // the overridePendingTransition calls animate screen changes.
            window.setEnterTransition(null);
            window.setExitTransition(null);
        }

        Typeface SLEEKL = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");

        card_view = (CardView) findViewById(R.id.card_view);

        noResultsContainer = (CardView) findViewById(R.id.noResultsContainer);
        TextView noResultsTitle = (TextView) findViewById(R.id.noResultsTitle);
        noResultsTitle.setTypeface(SLEEKL); noResultsTitle.setTextSize(16); noResultsTitle.setTextColor(primary_color);

        TextView noResultsDesc = (TextView) findViewById(R.id.noResultsDesc);
        noResultsDesc.setTypeface(SLEEKL); noResultsDesc.setTextSize(13);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // On tablets the toolbar is still installed as the action bar, so getSupportActionBar
        // below returns it; it is only hidden from view.
        if (isTablet) { myToolbar.setVisibility(View.GONE); }

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView toolbar_title = (TextView) myToolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setTypeface(SLEEKL); toolbar_title.setTextSize(16);

        TextView toolbar_subtitle = (TextView) myToolbar.findViewById(R.id.toolbar_subtitle);
        toolbar_subtitle.setVisibility(View.GONE);
        toolbar_subtitle.setText("");

        myToolbar.setNavigationIcon(R.drawable.gobackicon);
        myToolbar.setBackgroundColor(primary_color);

        searchResortField = (EditText) findViewById(R.id.searchResortField);
        searchResortField.setTypeface(SLEEKL); searchResortField.setTextSize(15);

        final ListView listView = (ListView) findViewById(R.id.resorts_list_view);

        resortNames = new ArrayList<>();

        // The list and the adapter share resortNames, and the search field below filters through
        // this adapter's Filter.
        listViewAdapter = new ResortsListAdapter(this, resortNames);
        listView.setAdapter(listViewAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The item is the row string actually shown, which may come from a filtered
                // subset, so the string is passed on rather than indexing resortNames by position.
                Object o = parent.getAdapter().getItem(position);
                new ParseItemClick(UserResorts.this).execute(o);
            }
        });

        listView.setTextFilterEnabled(true);

        searchResortField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each change refilters with the whole current text; typing "al" and then "p"
                // filters first with "al" and then with "alp".
                listViewAdapter.getFilter().filter(s);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        initTextUI();

        // The HUD and fetch start only after every view has been found, styled and given its text.
        tryGetResorts();

    }

    /**
     * Each text asks Localize first and falls back to the bundled string resource only when
     * translate returns null; the title, search hint and both no-results texts follow this
     * pattern.
     */
    private void initTextUI() {

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbar_title = (TextView) myToolbar.findViewById(R.id.toolbar_title);
        String normaluser_resorts_list_title_text = Localize.translate(this, "NormalUser", "ResortsListView", "title");
        toolbar_title.setText( normaluser_resorts_list_title_text != null ? normaluser_resorts_list_title_text : getString(R.string.guest_resorts_list_title_text));

        String normaluser_resorts_list_search_for_resort_text = Localize.translate(this, "NormalUser", "ResortsListView", "searchTextField");
        String hint = (normaluser_resorts_list_search_for_resort_text != null) ? normaluser_resorts_list_search_for_resort_text : getString(R.string.guest_search_for_resort_text);
        searchResortField.setHint(hint);

        TextView noResultsTitle = (TextView) findViewById(R.id.noResultsTitle);
        String normaluser_resorts_list_no_results_title_text = Localize.translate(this, "NormalUser", "ResortsListView", "noResortsTitle");
        noResultsTitle.setText( normaluser_resorts_list_no_results_title_text != null ? normaluser_resorts_list_no_results_title_text : getString(R.string.user_tab_bar_no_resorts_title));

        TextView noResultsDesc = (TextView) findViewById(R.id.noResultsDesc);
        String normaluser_resorts_list_no_results_desc_text = Localize.translate(this, "NormalUser", "ResortsListView", "noResortsDesc");
        noResultsDesc.setText( normaluser_resorts_list_no_results_desc_text != null ? normaluser_resorts_list_no_results_desc_text : getString(R.string.user_tab_bar_no_result));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // action_name is the profile item, and its icon is replaced by the user's photo once that
        // photo has loaded.
        final MenuItem settingsItem = menu.findItem(R.id.action_name);

        SharedPreferences settings = getSharedPreferences("mainDelegate", MODE_PRIVATE);

        String photoUrl = settings.getString("photo", null);

        // With no stored photo URL nothing is loaded, and the menu keeps its own icon.
        if(photoUrl != null) {

            // The load is asynchronous, and onBitmapLoaded later sets the icon on the captured
            // MenuItem. Failures and placeholders are ignored, so the existing icon stays.
            Picasso.get().load(photoUrl).into(photoTarget = new Target() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                    BitmapDrawable bitmapDrawable = new BitmapDrawable(UserResorts.this.getResources(), bitmap);
                    settingsItem.setIcon(bitmapDrawable);

                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {}

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {}
            });
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);

        // Returning true shows the inflated menu; onPrepareOptionsMenu then fills in the photo.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Up navigation finishes with the same slide-out animation as the back button.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                return true;

            // Opens the account screen with a slide-in, and this activity stays on the back stack.
            case R.id.action_name:
                Intent intent = new Intent(this, MyAccount.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Comes after super.onBackPressed, which finishes the activity, so the exit animation
        // applies to that finish.
        overridePendingTransition(R.anim.nothing, R.anim.slide_out);
    }

    /**
     * No dialog is created while the activity is finishing; in that case hud keeps whatever it
     * held before.
     */
    public void showHUD() {

        if(!isFinishing()) {

            hud = new MibeniaHUD();
            hud.showDialog(this);
        }

    }

    /**
     * Reads hud.dialog, so showHUD is expected to have run first. The dialog is dismissed only
     * while it is showing.
     */
    public void hideHUD() {

        if(hud.dialog.isShowing()) {

            hud.dialog.dismiss();

        }

    }

    /**
     * The HUD appears before the connectivity check. With a network it stays up until
     * GetResorts.onPostExecute hides it. Offline, it is hidden at once and an alert opens whose
     * button dismisses the alert and calls this method again, so the user can retry until a
     * connection exists.
     */
    public void tryGetResorts() {

        showHUD();

        if(MibeniaUtils.isNetworkAvailable(this)) {

            GetResorts getResorts =  new GetResorts(this);
            getResorts.execute();

        } else {

            hideHUD();

            if(!isFinishing()) {

                final MibeniaAlertView alert = new MibeniaAlertView(this);
                alert.showDialog(this, getAlertText("title"), getAlertText("content"), getAlertText("button"));
                alert.dialogButton.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        alert.dialog.dismiss();
                        tryGetResorts();
                    }
                });
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes onPrepareOptionsMenu run again, so the stored photo URL is read afresh each time
        // the screen resumes, for example after returning from MyAccount.
        invalidateOptionsMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Alpha is fixed at 255, so the colour is always opaque, and missing channels default to 0.
     * For example, r=30, g=144, b=255 gives 0xFF1E90FF, while no stored values give opaque black.
     */
    private void createPrimaryColor() {

        SharedPreferences prefs = getSharedPreferences(FWL_COLORS, MODE_PRIVATE);
        int a = 255;
        int r = prefs.getInt("primary_r", 0);
        int g = prefs.getInt("primary_g", 0);
        int b = prefs.getInt("primary_b", 0);
        primary_color = Color.argb(a,r,g,b);

    }

    /**
     * Every call looks up all three texts, each with an English fallback. The key picks the
     * result: "title" and "content" return those texts, and any other key returns the button
     * label.
     */
    private String getAlertText(String string) {

        String alert_title = Localize.translate(this, "alert", "alert_title", null);
        if(alert_title == null) {

            alert_title = "ERROR";
        }

        String alert_content = Localize.translate(this, "alert", "alert_content", null);
        if(alert_content == null) {

            alert_content = "Check your internet connection";
        }

        String alert_button = Localize.translate(this, "alert", "alert_button_ok", null);
        if(alert_button == null) {

            alert_button = "Ok";
        }

        if(string.equals("title")) {

            return alert_title;
        } else if(string.equals("content")) {

            return alert_content;
        } else {

            return alert_button;
        }

    }

    /**
     * Turns resortsArray into display rows off the UI thread and appends them on the UI thread in
     * onPostExecute. It must start only after resortsArray has been set, as GetResorts does.
     */
    private static class ParseResultArray extends AsyncTask<Void, Void, ArrayList<String>> {
        /**
         * Weak, so a pending task does not keep a closed activity alive; each step returns early
         * once the activity is gone.
         */
        private WeakReference<UserResorts> activityReference;
        private JSONException exception = null;

        ParseResultArray(UserResorts context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected ArrayList<String> doInBackground(Void... voids) {

            UserResorts activity = activityReference.get();
            if (activity == null) return null;

            ArrayList<String> rows = new ArrayList<>();

            try {

                // For example, {"resort_id":"12","resort_name":"Alpine
                // Peak","country_name":"Austria"} becomes "12, Alpine Peak, Austria". A missing
                // key throws and ends the loop, and the rows built so far are kept.
                for(int i = 0; i < activity.resortsArray.length(); i++ ) {

                    JSONObject json = activity.resortsArray.getJSONObject(i);
                    String resort_id = json.getString("resort_id");
                    String resort_name = json.getString("resort_name");
                    String country_name = json.getString("country_name");
                    String fullString = resort_id + ", " + resort_name + ", " + country_name;
                    rows.add(fullString);

                }

            } catch (JSONException e) {

                // The exception is stored rather than thrown, so onPostExecute can show the
                // partial rows and then decide whether to alert.
                exception = e;
            }

            return rows;
        }

        protected void onPostExecute(ArrayList<String> result) {

            final UserResorts activity = activityReference.get();
            if (activity == null) return;

            // The parsed rows, including any added before a JSONException, join the list here.
            activity.resortNames.addAll(result);
            activity.listViewAdapter.notifyDataSetChanged();

            // The alert appears after the partial rows are shown. Its button clears the list
            // before refetching, so the retry does not add duplicate rows.
            if(exception != null) {

                if(!activity.isFinishing()) {

                    final MibeniaAlertView alert = new MibeniaAlertView(activity);
                    alert.showDialog(activity, activity.getAlertText("title"), activity.getAlertText("content"), activity.getAlertText("button"));
                    alert.dialogButton.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            alert.dialog.dismiss();
                            exception = null;
                            activity.resortNames.clear();
                            activity.listViewAdapter.notifyDataSetChanged();
                            activity.tryGetResorts();
                        }
                    });
                }

                return;
            }

        }
    }

    /**
     * Fetches all resorts off the UI thread, then on the UI thread chooses between an error alert,
     * the list and the no-results view.
     */
    private static class GetResorts extends AsyncTask<String, String, String> {

        private WeakReference<UserResorts> activityReference;
        // only retain a weak reference to the activity

        GetResorts(UserResorts context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        protected String doInBackground(String... args) {

            UserResorts activity = activityReference.get();
            if (activity == null) return null;

            JSONParser jsonParser = new JSONParser();

            SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String link = settings.getString("link", null);
            // The endpoint is the stored base link followed by getAllResorts/ with the stored key
            // as a query parameter; for example, link "base/" and key "k" give
            // "base/getAllResorts/?key=k".
            String url = link + "getAllResorts/?key=" + settings.getString("key", null);

            HashMap<String, String> params = new HashMap<>();
            // A single parameter with an empty name and an empty value is passed as the POST
            // parameters.
            params.put("", "");

            String json = jsonParser.makeHttpRequest(url, "POST", params);

            return json;

        }

        protected void onPostExecute(String result) {

            final UserResorts activity = activityReference.get();
            if (activity == null) return;

            // The HUD is hidden first, before any of the branches below, including when the result
            // is null.
            activity.hideHUD();
            JSONArray jsonArray = null;
            JSONObject jsonObject = null;
            if(result != null) {

                try {

                    // The first token decides the type: text starting with { becomes jsonObject
                    // and text starting with [ becomes jsonArray. Malformed text leaves both null.
                    Object json = new JSONTokener(result).nextValue();
                    if (json instanceof JSONObject) jsonObject = new JSONObject(result);
                    if (json instanceof JSONArray) jsonArray = new JSONArray(result);

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }

            try {

                // A server error is an object with "error": true. Its "message" becomes the alert
                // body, and the button retries the whole fetch.
                if(jsonObject != null && jsonObject.has("error") && jsonObject.getBoolean("error")) {

                    if(!activity.isFinishing()) {

                        final MibeniaAlertView alert = new MibeniaAlertView(activity);
                        alert.showDialog(activity, activity.getAlertText("title"), jsonObject.getString("message"), activity.getAlertText("button"));
                        alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                alert.dialog.dismiss();
                                activity.tryGetResorts();

                            }
                        });
                    }

                }

            } catch(JSONException e) {

                e.printStackTrace();
            }

            // Only a non-empty array shows the list. An empty array, an object (an error one
            // included) or no result shows the no-results view instead, and INVISIBLE keeps the
            // hidden views' space in the layout.
            if(jsonArray != null && jsonArray.length() > 0) {

                // Assigned before ParseResultArray starts, because that task reads it.
                activity.resortsArray = jsonArray;
                activity.noResultsContainer.setVisibility(View.GONE);
                activity.card_view.setVisibility(View.VISIBLE);
                activity.searchResortField.setVisibility(View.VISIBLE);

                ParseResultArray parseResultArray = new ParseResultArray(activity);
                parseResultArray.execute();

            } else {

                activity.noResultsContainer.setVisibility(View.VISIBLE);
                activity.card_view.setVisibility(View.INVISIBLE);
                activity.searchResortField.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Carries the matched resort's fields from the background step to onPostExecute. Each field
     * stays null if no object in resortsArray has the tapped id.
     */
    private static class ItemClickWrapper {

        String wrapResortID = null;
        String wrapResortName = null;
        String wrapCountryName = null;
        String wrapResortPhoto = null;
        String wrapChatroomID = null;
    }

    /**
     * Finds the full resort object for a tapped row off the UI thread, then returns the choice to
     * a caller or opens UserTabBar.
     */
    private static class ParseItemClick extends AsyncTask<Object, Void, ItemClickWrapper> {

        private WeakReference<UserResorts> activityReference;
        private JSONException exception = null;

        ParseItemClick(UserResorts context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected ItemClickWrapper doInBackground(Object... o) {

            UserResorts activity = activityReference.get();
            if (activity == null) return null;

            // Splitting on commas makes colsList[0] the id; "12, Alpine Peak, Austria" gives "12".
            // The match is exact, so the id only matches when it contains no comma.
            String[] colsList = o[0].toString().split(",");
            ItemClickWrapper itemClickWrapper = new ItemClickWrapper();

            try {

                // The loop does not stop at a match, so when ids repeat, the last matching object
                // wins.
                for (int i = 0; i < activity.resortsArray.length(); i++) {

                    JSONObject json = activity.resortsArray.getJSONObject(i);

                    if (json.getString("resort_id").equals(colsList[0])) {

                        itemClickWrapper.wrapResortID = json.getString("resort_id");
                        itemClickWrapper.wrapResortName = json.getString("resort_name");
                        itemClickWrapper.wrapCountryName = json.getString("country_name");
                        // resort_photo and chatroom_id are required here even though rows never
                        // show them; if either is missing, the catch ends the scan.
                        itemClickWrapper.wrapResortPhoto = json.getString("resort_photo");
                        itemClickWrapper.wrapChatroomID = json.getString("chatroom_id");

                    }
                }

            } catch (JSONException e) {

                exception = e;
            }

            return itemClickWrapper;
        }

        protected void onPostExecute(ItemClickWrapper result) {

            final UserResorts activity = activityReference.get();
            if (activity == null) return;

            // A parse error shows an alert and stops there, so no result is returned and no screen
            // opens; the button only dismisses the alert.
            if(exception != null) {

                if(!activity.isFinishing()) {

                    final MibeniaAlertView alert = new MibeniaAlertView(activity);
                    alert.showDialog(activity, activity.getAlertText("title"), activity.getAlertText("content"), activity.getAlertText("button"));
                    alert.dialogButton.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            exception = null;
                            alert.dialog.dismiss();
                        }
                    });
                }

                return;
            }

            // When started for a result, the activity returns id, name and country with RESULT_OK
            // and closes. Otherwise it stays open and launches UserTabBar with all five fields.
            if(activity.getCallingActivity() != null) {

                Intent i = new Intent();
                i.putExtra("resort_id", result.wrapResortID);
                i.putExtra("resort_name", result.wrapResortName);
                i.putExtra("country_name", result.wrapCountryName);
                activity.setResult(RESULT_OK, i);
                activity.finish();

                activity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);

            } else {

                activity.searchResortField.clearFocus();

                Intent i = new Intent(activity, UserTabBar.class);
                i.putExtra("resort_id",result.wrapResortID);
                i.putExtra("resort_name", result.wrapResortName);
                i.putExtra("resort_photo", result.wrapResortPhoto);
                i.putExtra("country_name", result.wrapCountryName);
                i.putExtra("chatroom_id", result.wrapChatroomID);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);

            }

        }
    }

}
