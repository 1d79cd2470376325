/*
 * Shows the languages the server offers and lets the user mark which they speak, then saves that
 * choice to the server. onCreate builds the toolbar, search field and list, then tryGetLangs
 * starts GetLangs, which fills feedsList and preselects any language whose id came in the "langs"
 * extra. Tapping a row flips its selected flag, and the toolbar action sends the selected ids
 * through trySetLanguages and SetLanguages. Both tasks hide the search field's end drawable and
 * show the spinner while they run, then restore both on completion. A confirmed save finishes with
 * RESULT_OK.
 */
package me.mibenia.destinationservices.MyProfile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.mibenia.destinationservices.CustomCells.MyAccountLangsFeedItem;
import me.mibenia.destinationservices.CustomCells.MyAccountSelectLangsAdapter;
import me.mibenia.destinationservices.CustomCells.MyAccountSelectLangsFeedItem;
import me.mibenia.destinationservices.CustomCells.MyAccountSelectLangsOnItemClickListener;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyAccountSelectLangs extends AppCompatActivity {

    /**
     * Value 0 is Context.MODE_PRIVATE and is used only for the colors preferences file.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;
    private static final String FWL_COLORS = "colors";
    private static final String API_DATA = "API";

    /**
     * Filled by createPrimaryColor from stored RGB parts and used for the status bar and toolbar
     * background.
     */
    private int primary_color;

    /**
     * Languages the caller already has, taken from the "langs" extra and only used to decide which
     * rows start selected.
     */
    private List<MyAccountLangsFeedItem> defaultFeedsList = new ArrayList<>();
    /**
     * Rows shown in the list. It is handed to the adapter at creation and appended to by GetLangs,
     * so additions need an adapter notification to appear.
     */
    private List<MyAccountSelectLangsFeedItem> feedsList = new ArrayList<>();
    private MyAccountSelectLangsAdapter adapter;
    private EditText searchField;
    private CircularProgressView searchProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account_select_langs);
        // Must run before the window and toolbar are styled, since both read primary_color.
        createPrimaryColor();

        Window window = this.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(ContextCompat.getColor(this,R.color.color_white));
        }

        Intent intent = getIntent();
        if(intent != null && intent.hasExtra("langs")){
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                // getParcelableArrayList may yield null, which is why checkForExistingFlag tests
                // defaultFeedsList for null.
                defaultFeedsList = bundle.getParcelableArrayList("langs");
            }
        }

        this.searchField = (EditText)findViewById(R.id.searchField);
        this.searchProgressView = (CircularProgressView) findViewById(R.id.searchProgressView);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.results_view);

        Typeface typeFaceInput = Typeface.createFromAsset(getAssets(),"fonts/weblysleekuisl.ttf");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // To make back button appear
            getSupportActionBar().setHomeButtonEnabled(true); // To make back button appear
        }
        toolbar.setNavigationIcon(R.drawable.gobackicon);
        toolbar.setBackgroundColor(primary_color);

        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setTypeface(typeFaceInput);
        toolbar_title.setTextSize(16);

        TextView toolbar_subtitle = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
        toolbar_subtitle.setVisibility(View.GONE);
        toolbar_subtitle.setText("");

        searchField.setTypeface(typeFaceInput);
        searchField.setTextSize(15);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit re-filters the adapter with the full current text, so the search
                // narrows rows as the user types.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new MyAccountSelectLangsAdapter(this, feedsList);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new MyAccountSelectLangsOnItemClickListener() {
            @Override
            public void onItemClick(MyAccountSelectLangsFeedItem item, View v, int position) {
                // Only the in-memory flag changes and the row is redrawn. Nothing is sent until
                // the save action runs doneMethod.
                item.setSelected(!item.getSelected());
                adapter.notifyItemChanged(position);
            }
        });

        // Texts are set before the request starts so the placeholder and title show while the
        // spinner runs.
        initTextUI();
        tryGetLangs();
    }

    private void initTextUI(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbar_title = (TextView)toolbar.findViewById(R.id.toolbar_title);
        String toolbar_title_text = Localize.translate(this, "MyProfile", "MyAccountSelectLangs", "title");
        // Localize.translate returns null when no translation exists, so the string resource is
        // used, upper-cased for the title only.
        if (toolbar_title_text == null) { toolbar_title_text = getString(R.string.my_account_langs_container_title).toUpperCase(); }
        toolbar_title.setText(toolbar_title_text);

        String search_field_placeholder_value = Localize.translate(this, "MenuViews", "ManageGroupUsers", "searchField");
        if (search_field_placeholder_value == null) { search_field_placeholder_value = getString(R.string.groups_manage_users_search_field_placeholder); }
        searchField.setHint(search_field_placeholder_value);
    }

    // done button - pressed
    private void doneMethod(){
        // Collects the id of every selected row in list order, e.g. rows with ids "3" and "7"
        // selected give "3,7" after joining.
        ArrayList<String> langs = new ArrayList<>();
        for(MyAccountSelectLangsFeedItem it : feedsList){
            if(it.getSelected()) {
                langs.add(it.getFlag_id());
            }
        }
        // With nothing selected the method returns silently: no request is made and the screen
        // stays open.
        if(langs.size() < 1){
            return;
        }
        this.trySetLanguages(TextUtils.join(",", langs));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared menu resource supplies action_name, whose icon is swapped here to the
        // save-languages image that triggers doneMethod.
        getMenuInflater().inflate(R.menu.menu, menu);
        MenuItem item = menu.findItem (R.id.action_name);
        item.setIcon(R.drawable.save_languages);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.action_name:
                this.doneMethod();
                return true;
            // The toolbar back arrow closes the screen with the same slide-out animation as the
            // system back button.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.nothing, R.anim.slide_out);
    }

    private void showAlert(String message){
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 20);
        toast.show();
    }

    /* get langs request section */
    public void tryGetLangs(){
        // Index 2 of the relative compound drawables is the end drawable; alpha 0 hides it while
        // the spinner takes its place.
        if (searchField.getCompoundDrawablesRelative()[2] != null) {
            searchField.getCompoundDrawablesRelative()[2].setAlpha(0);
        }
        searchProgressView.startAnimation();
        searchProgressView.setVisibility(View.VISIBLE);

        // When offline no task is started, so the drawable and spinner are restored here and a
        // toast is shown instead.
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new GetLangs(this).execute();
        } else {
            if (searchField.getCompoundDrawablesRelative()[2] != null) {
                searchField.getCompoundDrawablesRelative()[2].setAlpha(255);
            }
            searchProgressView.stopAnimation();
            searchProgressView.setVisibility(View.GONE);
            this.showAlert(this.getNoConnectionMessage());
        }
    }

    /**
     * Reports whether flag_id matches the id of any language passed in by the caller. A null id,
     * or a null or empty caller list, gives false.
     */
    private boolean checkForExistingFlag(String flag_id){
        if(flag_id == null){
            return false;
        }
        if(defaultFeedsList != null && defaultFeedsList.size() > 0) {
            for(MyAccountLangsFeedItem it : defaultFeedsList){
                if(it.getFlag_id() != null){
                    if(it.getFlag_id().equals(flag_id)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fetches the language list. It holds the activity through a WeakReference, so the task does
     * not keep a closed screen in memory and does nothing if it is gone.
     */
    private static class GetLangs extends AsyncTask<String, String, String> {

        //region Members

        private WeakReference<MyAccountSelectLangs> activityReference;

        //endregion

        //region Constructors

        GetLangs(MyAccountSelectLangs activity) { activityReference = new WeakReference<MyAccountSelectLangs>(activity); }

        //endregion

        //region Async Task

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... args) {

            // doInBackground runs off the main thread, so it only reads preferences and performs
            // the request. All view changes wait for onPostExecute.
            MyAccountSelectLangs activity = activityReference.get();
            if (activity == null) { return null; }

            JSONParser jsonParser = new JSONParser();
            SharedPreferences sharedPreferences = activity.getSharedPreferences(API_DATA, Context.MODE_PRIVATE);
            String siteLink = sharedPreferences.getString("link", null);
            String siteSecurityKey = sharedPreferences.getString("key", null);
            // The address is the stored site link plus the endpoint, with the stored key as a
            // query parameter.
            String getLangsLink = siteLink + "getLanguages.json?key=" + siteSecurityKey;

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("", "");

            return jsonParser.makeHttpRequest(getLangsLink, "POST", params);
        }
        @Override
        protected void onPostExecute(String result) {

            MyAccountSelectLangs activity = activityReference.get();
            if (activity == null) { return; }

            if (activity.searchField.getCompoundDrawablesRelative()[2] != null) {
                activity.searchField.getCompoundDrawablesRelative()[2].setAlpha(255);
            }

            activity.searchProgressView.stopAnimation();
            activity.searchProgressView.setVisibility(View.GONE);

            // The response is parsed only if its first value is a JSON object; an array, plain
            // text or malformed body leaves json null and the list empty.
            JSONObject json = null;
            if (result != null) {
                try {
                    Object json1 = new JSONTokener(result).nextValue();
                    if (json1 instanceof JSONObject) { json = new JSONObject(result); }
                } catch (JSONException e) { e.printStackTrace(); }
            }

            if (json != null) {

                try {
                    // Defaults to 404 so that a missing or non-integer status aborts. For example,
                    // {"status":"200"} holds a string, status stays 404 and no rows are added.
                    Integer status = 404;
                    if (json.has("status")) {
                        Object status1 = json.get("status");
                        if (status1 instanceof Integer) { status = (Integer)status1; }
                    }
                    if (status != 200) { return; }
                    if (json.has("data")) {
                        Object data = json.get("data");
                        if (data instanceof JSONArray) {

                            // Feed list
                            JSONArray feedsArray = (JSONArray)data;
                            // An empty data array adds nothing and skips the adapter notification.
                            if (feedsArray.length() > 0) {
                                for (int i = 0; i < feedsArray.length(); i++) {

                                    MyAccountSelectLangsFeedItem item = new MyAccountSelectLangsFeedItem();
                                    String flag_id = null;

                                    JSONObject current_object = feedsArray.getJSONObject(i);
                                    // Entries without a Language object, or with fields of the
                                    // wrong type, still produce a row whose missing fields stay
                                    // unset.
                                    if (current_object != null && current_object.has("Language")) {
                                        Object lang_temp = current_object.get("Language");
                                        if (lang_temp instanceof JSONObject) {

                                            JSONObject lang1 = (JSONObject)lang_temp;

                                            if (lang1.has("id")) {
                                                Object flag_id1 = lang1.get("id");
                                                // Only string ids are kept. A numeric id leaves
                                                // flag_id null, so the row can never be preselected.
                                                if (flag_id1 instanceof String) {
                                                    flag_id = (String) flag_id1;
                                                    item.setFlag_id(flag_id);
                                                }
                                            }

                                            if (lang1.has("name")) {
                                                Object flag_name1 = lang1.get("name");
                                                if (flag_name1 instanceof String) { item.setFlag_name((String)flag_name1); }
                                            }

                                            if (lang1.has("flag_url")) {
                                                Object flag_url1 = lang1.get("flag_url");
                                                if (flag_url1 instanceof String) { item.setFlag_url((String)flag_url1); }
                                            }
                                        }
                                    }

                                    // Preselection is by id match against the caller's list. For
                                    // example, the caller passed id "5" and the server returns
                                    // "5", so that row starts selected.
                                    boolean isExist = activity.checkForExistingFlag(flag_id);
                                    item.setSelected(isExist);

                                    // Rows are appended to whatever feedsList already holds.
                                    activity.feedsList.add(item);
                                }

                                // One notification after the loop redraws the list once rather
                                // than per row.
                                activity.adapter.notifyDataSetChanged();
                            }
                        }
                    }

                } catch (JSONException e) { e.printStackTrace(); }
            }
        }

        //endregion
    }

    /* set languages request section */
    public void trySetLanguages(String ids_string){
        // Same spinner and drawable handling as tryGetLangs; SetLanguages restores them when the
        // request completes.
        if (searchField.getCompoundDrawablesRelative()[2] != null) {
            searchField.getCompoundDrawablesRelative()[2].setAlpha(0);
        }
        searchProgressView.startAnimation();
        searchProgressView.setVisibility(View.VISIBLE);

        if (MibeniaUtils.isNetworkAvailable(this)) {
            new SetLanguages(this, ids_string).execute();
        } else {
            if (searchField.getCompoundDrawablesRelative()[2] != null) {
                searchField.getCompoundDrawablesRelative()[2].setAlpha(255);
            }
            searchProgressView.stopAnimation();
            searchProgressView.setVisibility(View.GONE);
            this.showAlert(this.getNoConnectionMessage());
        }
    }

    /**
     * Saves the comma-joined selected ids for the current user, and on confirmation closes the
     * screen with RESULT_OK. Like GetLangs, it holds the activity weakly.
     */
    private static class SetLanguages extends AsyncTask<String, String, String> {

        //region Members

        private WeakReference<MyAccountSelectLangs> activityReference;
        private String ids_string;

        //endregion

        //region Constructors

        SetLanguages(MyAccountSelectLangs activity, String ids_string) {
            // The id string is captured at construction, so later row toggles do not change what
            // this task sends.
            activityReference = new WeakReference<MyAccountSelectLangs>(activity);
            this.ids_string = ids_string;
        }

        //endregion

        //region Async Task

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... args) {

            MyAccountSelectLangs activity = activityReference.get();
            if (activity == null) { return null; }

            JSONParser jsonParser = new JSONParser();
            SharedPreferences apiPrefs = activity.getSharedPreferences(API_DATA, Context.MODE_PRIVATE);
            String siteLink = apiPrefs.getString("link", null);
            String siteSecurityKey = apiPrefs.getString("key", null);
            // The user id comes from a separate "mainDelegate" preferences file, not from the API
            // file.
            SharedPreferences mainDelegatePrefs = activity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
            String user_id = mainDelegatePrefs.getString("user_id", null);
            String postFeedbackLink = siteLink + "saveUserLanguages.json?key=" + siteSecurityKey;

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", user_id);
            // Sent as one comma-separated value, e.g. "3,7", built by doneMethod.
            params.put("languages", ids_string);

            return jsonParser.makeHttpRequest(postFeedbackLink, "POST", params);
        }
        @Override
        protected void onPostExecute(String result) {

            MyAccountSelectLangs activity = activityReference.get();
            if (activity == null) { return; }

            if (activity.searchField.getCompoundDrawablesRelative()[2] != null) {
                activity.searchField.getCompoundDrawablesRelative()[2].setAlpha(255);
            }

            activity.searchProgressView.stopAnimation();
            activity.searchProgressView.setVisibility(View.GONE);

            JSONObject json = null;
            if (result != null) {
                try {
                    Object json1 = new JSONTokener(result).nextValue();
                    if (json1 instanceof JSONObject) { json = new JSONObject(result); }
                } catch (JSONException e) { e.printStackTrace(); }
            }

            if (json != null) {

                try {
                    // A save counts only if "success" is a real JSON boolean true; a missing key
                    // or a value such as "true" or 1 leaves it false.
                    Boolean success = false;
                    if (json.has("success")) {
                        Object success1 = json.get("success");
                        if (success1 instanceof Boolean) { success = (Boolean) success1; }
                    }
                    // On failure the server's "error" string is shown if present, otherwise the
                    // literal "error", and the screen stays open.
                    if (!success) {
                        String errorMessage = "error";
                        if (json.has("error")) {
                            Object error1 = json.get("error");
                            if (error1 instanceof String) { errorMessage = (String)error1; }
                        }
                        activity.showAlert(errorMessage);
                        return;
                    }
                    // Checked after success, so a reply needs both success true and integer status
                    // 200 to finish the screen.
                    Integer status = 404;
                    if (json.has("status")) {
                        Object status1 = json.get("status");
                        if (status1 instanceof Integer) { status = (Integer)status1; }
                    }
                    // General error message
                    if (status != 200) {
                        // The message is built the same way as in the success check.
                        String errorMessage = "error";
                        if (json.has("error")) {
                            Object error1 = json.get("error");
                            if (error1 instanceof String) { errorMessage = (String)error1; }
                        }
                        activity.showAlert(errorMessage);
                        return;
                    }

                    // The caller gets RESULT_OK with an empty intent. The saved ids are not
                    // returned, so the caller has to reload them if it needs them.
                    activity.setResult(Activity.RESULT_OK, new Intent());
                    activity.finish();
                    activity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                } catch (JSONException e) { e.printStackTrace(); }
            }
        }

        //endregion
    }

    /**
     * Reads the stored RGB parts and builds an opaque color. Missing keys default to 0, giving
     * opaque black; r=33, g=150, b=243 gives Color.argb(255, 33, 150, 243).
     */
    private void createPrimaryColor(){
        SharedPreferences colors = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        primary_color = Color.argb(255, colors.getInt("primary_r", 0), colors.getInt("primary_g", 0), colors.getInt("primary_b", 0));
    }
    private String getNoConnectionMessage() {
        // Looks up the localized no-connection text, falling back to a fixed English sentence when
        // no translation exists.
        String no_connection = Localize.translate(this, "alert", "alert_content", null);
        if (no_connection == null) { no_connection = "Check your internet connection"; }
        return no_connection;
    }
}
