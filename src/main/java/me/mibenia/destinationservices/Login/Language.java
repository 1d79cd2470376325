/*
 * Lets the user pick the app language from a list built from the singleton's language JSON, and
 * previews each choice by writing it into the shared singleton and re-translating the toolbar
 * title and continue button. onCreate reads the theme colours, sets up the window, toolbar, button
 * and RecyclerView, then fills the list; filling must come after the adapter is created. The
 * language in effect on entry is kept so that deselect, back or up can restore it. Continue either
 * saves the choice and opens a home screen, when the screen was opened from the menu, or returns
 * RESULT_OK to the activity that started it.
 */
package me.mibenia.destinationservices.Login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import me.mibenia.destinationservices.GuestViews.GuestHome;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.MainDelegate.HOOHSingleton;
import me.mibenia.destinationservices.MenuViews.MyHolidays;
import me.mibenia.destinationservices.NormalUser.HomeView;
import me.mibenia.destinationservices.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Language extends AppCompatActivity {

    /**
     * Name of the preferences file holding the theme colour components that createPrimaryColor and
     * createSecondaryColor read.
     */
    private static final String FWL_COLORS = "colors";

    private Button continue_button;
    /**
     * Either "guest" or "user", set in onCreate from the registration check; continueAction uses
     * it to pick which screen to open.
     */
    private String from_type;
    private int primary_color, secondary_color;
    private static final String LANG = "lang";

    private LanguageAdapter adapter;
    /**
     * The adapter displays this same list instance, so items added or sorted here appear after a
     * notify call.
     */
    private List<LanguageFeedItem> feedsList;
    /**
     * Index of the chosen row in feedsList, or -1 when no row is chosen; -1 disables the continue
     * button and makes continueAction return at once.
     */
    private int selected_position = -1;
    private static final String MAIN_DELEGATE = "mainDelegate";
    /**
     * Numeric value of Context.MODE_PRIVATE, used for every preferences file this activity opens.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;
    /**
     * True only when the launching intent carried a true from_menu extra; it decides between
     * navigating home and returning a result.
     */
    private boolean from_menu;

    /**
     * Language in effect when the screen opened; it is written back into the singleton on
     * deselect, back or up, so an unconfirmed preview is undone.
     */
    private String current_lang = "en";

    private HOOHSingleton singleton;

    public Language() {
        feedsList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        // The colours must be read before the window and toolbar below use them.
        createPrimaryColor();
        createSecondaryColor();

        Window window = getWindow();

        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.backgroundColorPrim));
            window.setEnterTransition(null);
            window.setExitTransition(null);
        }

        Intent from_intent = getIntent();
        // The application object is cast to the shared singleton, which holds the live language
        // and the list of languages.
        singleton = (HOOHSingleton)getApplicationContext();

        boolean is_logged_in = MibeniaUtils.isRegistered(this);
        current_lang = singleton.getLang();

        from_type = "guest";
        if (is_logged_in) {
            from_type = "user";
        }

        if (from_intent != null) {
            Bundle extras = from_intent.getExtras();
            // The extra is read only when present; otherwise from_menu keeps its false default.
            if (extras != null && extras.containsKey("from_menu")) {
                from_menu = extras.getBoolean("from_menu", false);
            }
        }

        final Typeface SLEEKL = Typeface.createFromAsset(getAssets(),"fonts/weblysleekuisl.ttf");
        final Typeface SLEEKB = Typeface.createFromAsset(getAssets(),"fonts/weblysleekuisb.ttf");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setTypeface(SLEEKL);
        toolbar_title.setTextSize(16);

        TextView toolbar_subtitle = toolbar.findViewById(R.id.toolbar_subtitle);
        toolbar_subtitle.setVisibility(View.GONE);
        toolbar_subtitle.setText("");

        Drawable backArrow = getResources().getDrawable(R.drawable.gobackicon);
        ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);

        Rect bounds = new Rect(0, 0, backArrow.getMinimumWidth(), backArrow.getMinimumHeight());
        color.setBounds(bounds);

        toolbar.setNavigationIcon(backArrow);
        toolbar.setBackgroundColor(primary_color);

        continue_button = findViewById(R.id.continue_button);
        continue_button.setTypeface(SLEEKB);

        // The button starts with the secondary tint, and toggleContinueButton retints it once the
        // selection state is known.
        Drawable background = continue_button.getBackground();
        if (background != null) {
            // Wrapping and mutating keeps the tint from spreading to other drawables that share
            // the same constant state.
            background = DrawableCompat.wrap(background).mutate();
            DrawableCompat.setTint(background, this.secondary_color);

            continue_button.setBackground(background);
        }

        continue_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueAction();
            }
        });

        RecyclerView results_view = (RecyclerView)findViewById(R.id.results_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        results_view.setLayoutManager(mLayoutManager);
        results_view.setNestedScrollingEnabled(false);

        // The adapter must exist before createLanguageFeedItems runs, because that method calls
        // notifyDataSetChanged on it.
        adapter = new LanguageAdapter(this, feedsList);
        results_view.setAdapter(adapter);

        createLanguageFeedItems();

        /* From adapter */
        adapter.setOnItemClickListener(new LanguageOnItemClickListener() {
            @Override
            public void onItemClick(LanguageFeedItem item, View view, int position) {
                // Tapping the row that is already selected deselects it and restores the opening
                // language, which leaves no selection and a disabled continue button.
                if (item.getSelected()) {
                    item.setSelected(false);
                    adapter.notifyItemChanged(position);

                    selected_position = -1;
                    singleton.setLang(current_lang);
                    toggleContinueButton();

                } else {
                    // Clearing every row first keeps at most one row selected, and the full
                    // refresh redraws the background of the previous selection.
                    Iterator<LanguageFeedItem> iterator = feedsList.iterator();
                    while (iterator.hasNext()) {
                        LanguageFeedItem current_item = iterator.next();
                        current_item.setSelected(false);
                    }
                    adapter.notifyDataSetChanged();

                    item.setSelected(true);
                    adapter.notifyItemChanged(position);

                    selected_position = position;

                    // The singleton takes the row's ISO key right away, so the labels can preview
                    // the new language before the user confirms it.
                    singleton.setLang(item.getIso());
                    toggleContinueButton();
                }

                // The labels are read again after every tap, so they follow the singleton's
                // current language.
                initTextUI();
            }
        });

        /* Default values */
        for (int i = 0; i < feedsList.size(); i++) {
            // Stops at the first row marked selected, which is the row whose key matched the
            // singleton language; if no row matched, selected_position stays -1 and continue stays
            // disabled.
            LanguageFeedItem current_item = feedsList.get(i);
            if (current_item.getSelected()) {
                selected_position = i;
                break;
            }
        }

        initTextUI();
        toggleContinueButton();
    }

    /**
     * Builds one row for each entry of the singleton's language JSON, where each key is the ISO
     * code and each value is an object with name, flag_img and an optional order. Entries that are
     * not objects, or that lack a string name or flag_img, are skipped, and a JSONException on one
     * key skips only that key. The method does nothing when the singleton or its language object
     * is null.
     */
    private void createLanguageFeedItems() {
        if (singleton == null) {
            return;
        }
        JSONObject languages = singleton.getLanguages();
        if (languages == null) {
            return;
        }

        /* Grab languages and data */
        Iterator<String> iterator = languages.keys();
        while (iterator.hasNext()) {
            String current_key = iterator.next();

            try {
                Object current_object = languages.get(current_key);
                if (current_object instanceof JSONObject) {
                    JSONObject current_json_object = (JSONObject)current_object;

                    String name = null;
                    if (current_json_object.has("name")) {
                        Object name_object = current_json_object.get("name");
                        if (name_object instanceof String) {
                            name = (String) name_object;
                        }
                    }

                    String img = null;
                    if (current_json_object.has("flag_img")) {
                        Object img_object = current_json_object.get("flag_img");
                        if (img_object instanceof String) {
                            img = (String) img_object;
                        }
                    }

                    // A missing or non-Integer order, such as a decimal, becomes 0, so that
                    // language sorts ahead of any language with a positive order.
                    Integer order = 0;
                    if (current_json_object.has("order")) {
                        Object order_object = current_json_object.get("order");
                        if (order_object instanceof Integer) {
                            order = (Integer) order_object;
                        }
                    }

                    if (name != null && img != null) {
                        LanguageFeedItem item = new LanguageFeedItem();
                        item.setLanguage(name);
                        item.setFlag(img);
                        item.setIso(current_key);
                        item.setOrder(order);

                        // Marks the row whose key equals the current singleton language, so
                        // reopening the screen shows the active language already selected.
                        if (singleton.getLang().equals(current_key)) {
                            item.setSelected(true);
                        } else {
                            item.setSelected(false);
                        }

                        feedsList.add(item);
                    }
                }

            } catch (JSONException e) {
            }
        }

        /* Order dat bitch */
        Collections.sort(feedsList, new Comparator<LanguageFeedItem>() {
            // Sorts ascending by order: orders 2, 0 and 1 end up as 0, 1, 2. Collections.sort is
            // stable, so rows with equal orders keep the key iteration order of the JSON.
            @Override
            public int compare(LanguageFeedItem lhs, LanguageFeedItem rhs) {
                return lhs.getOrder().compareTo(rhs.getOrder());
            }
        });

        adapter.notifyDataSetChanged();
    }

    /**
     * Sets the toolbar title and the continue button label through Localize, using the
     * Login/Language keys. A missing title falls back to the string resource, while a missing
     * button label keeps whatever text the button shows at that moment.
     */
    private void initTextUI() {

        /* Defaults */
        String translated;

        Toolbar toolbar = findViewById(R.id.toolbar);

        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);

        translated = Localize.translate(this, "Login", "Language", "title");
        if (translated == null) {
            translated = getString(R.string.language_main_title);
        }
        toolbar_title.setText(translated);

        translated = Localize.translate(this, "Login", "Language", "continueButton");
        if (translated == null) {
            translated = continue_button.getText().toString();
        }
        continue_button.setText(translated);
    }

    /**
     * When opened from the menu, saves the singleton language to the lang preferences and, only if
     * that commit succeeds, rebuilds the stored API string and opens the guest home, MyHolidays or
     * HomeView. Otherwise it returns RESULT_OK to the caller and leaves the selected language in
     * the singleton.
     */
    private void continueAction() {

        if (selected_position == -1) {
            return;
        }

        if (from_menu) {
            SharedPreferences preferences = getSharedPreferences(LANG, PREFERENCE_MODE_PRIVATE);
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            preferencesEditor.putString(LANG, singleton.getLang());

            // commit writes synchronously and reports success; if it fails, nothing else happens
            // and the screen stays open.
            if(preferencesEditor.commit()) {
                setOperatorID();

                if (from_type.equals("guest")) {
                    Intent intent = new Intent(this, GuestHome.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                } else if (from_type.equals("user")) {
                    SharedPreferences mainSharedPreferences = getSharedPreferences(MAIN_DELEGATE, PREFERENCE_MODE_PRIVATE);
                    // The has_holiday flag in the mainDelegate preferences sends registered users
                    // to MyHolidays; the flag defaults to false, which opens HomeView.
                    boolean has_holiday = mainSharedPreferences.getBoolean("has_holiday", false);

                    if (has_holiday){
                        Intent intent = new Intent(this, MyHolidays.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                    } else {
                        Intent intent = new Intent(this, HomeView.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                    }
                }
            }

        } else {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.nothing, R.anim.slide_out);
        }

    }

    /**
     * When a row is selected, enables the button and tints it with the primary colour; otherwise
     * disables it and tints it with the secondary colour.
     */
    private void toggleContinueButton() {
        if (selected_position == -1) {
            continue_button.setEnabled(false);

            Drawable background = continue_button.getBackground();
            if (background != null) {
                background = DrawableCompat.wrap(background).mutate();
                DrawableCompat.setTint(background, this.secondary_color);

                continue_button.setBackground(background);
            }

        } else {
            continue_button.setEnabled(true);

            Drawable background = continue_button.getBackground();
            if (background != null) {
                background = DrawableCompat.wrap(background).mutate();
                DrawableCompat.setTint(background, this.primary_color);

                continue_button.setBackground(background);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // The item is made visible but its icon is fully transparent, so it takes up action bar
        // space without being seen.
        menu.findItem(R.id.action_name).setVisible(true);
        menu.findItem(R.id.action_name).getIcon().setAlpha(0);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up restores the opening language in the singleton before finishing; outside the menu
            // flow the caller also receives RESULT_CANCELED.
            if (from_menu) {
                singleton.setLang(current_lang);
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                return true;

            } else {
                setResult(RESULT_CANCELED, new Intent());
                singleton.setLang(current_lang);

                finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // As with up, back undoes the previewed language.
        if (from_menu) {
            singleton.setLang(current_lang);
            overridePendingTransition(R.anim.nothing, R.anim.slide_out);

        } else {
            setResult(RESULT_CANCELED, new Intent());
            singleton.setLang(current_lang);
            overridePendingTransition(R.anim.nothing, R.anim.slide_out);
        }

    }

    private void createPrimaryColor() {
        SharedPreferences preferences = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        // Builds an opaque colour from the stored RGB components, each defaulting to 0: r=255,
        // g=128, b=0 gives 0xFFFF8000, and no stored values give black.
        primary_color = Color.argb(255,
                preferences.getInt("primary_r", 0),
                preferences.getInt("primary_g", 0),
                preferences.getInt("primary_b", 0));
    }

    private void createSecondaryColor() {
        SharedPreferences preferences = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        secondary_color = Color.argb(255,
                preferences.getInt("secondary_r", 0),
                preferences.getInt("secondary_g", 0),
                preferences.getInt("secondary_b", 0));
    }

    /**
     * Rebuilds the query string saved under "key" in the API preferences so that its locale
     * parameter matches the singleton language; apply writes it asynchronously.
     */
    private void setOperatorID() {
        SharedPreferences preferences = getSharedPreferences("API", PREFERENCE_MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String keyFormatted = "API_KEY_PLACEHOLDER" + "&v=3&operator_id=" + "" + "&locale=" + singleton.getLang();
        editor.putString("key", keyFormatted);
        editor.apply();
    }
}
