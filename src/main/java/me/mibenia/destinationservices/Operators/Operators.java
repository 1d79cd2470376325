/*
 * A screen that lets the user pick a travel operator from a paged, searchable list loaded from the
 * server, then stores the chosen operator's id, colours, banner and logo in SharedPreferences.
 * onCreate reads the saved colours and launch extras, builds the views and requests the first page
 * through GetOperators. A reply with status 200 goes through didFinishLoading to
 * ParseResultObject, whose items are appended and handed to updateFeedsList. Reaching the bottom
 * of the scroll view asks for the next page, and typing in the search field restarts paging from
 * page one. Continue and skip rewrite the stored operator data, then either open GuestHome or run
 * SaveOperator or RemoveOperator, which navigate away only when the server confirms.
 */
package me.mibenia.destinationservices.Operators;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.mibenia.destinationservices.ChatViews.UserToOneChat;
import me.mibenia.destinationservices.GuestViews.GuestHome;
import me.mibenia.destinationservices.Helpers.CustomTextWatcher;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.Login.LoginScreen;
import me.mibenia.destinationservices.MainDelegate.HOOHSingleton;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.GroupChat;
import me.mibenia.destinationservices.MenuViews.MyHolidays;
import me.mibenia.destinationservices.MyProfile.MyAccount;
import me.mibenia.destinationservices.NormalUser.HomeView;
import me.mibenia.destinationservices.Operators.Adapter.OperatorsAdapter;
import me.mibenia.destinationservices.Operators.Listeners.OperatorsOnItemClickListener;
import me.mibenia.destinationservices.Operators.Model.OperatorsFeedItem;
import me.mibenia.destinationservices.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Operators extends AppCompatActivity {

    /**
     * Names of the preference files this screen shares with the rest of the app; "API" holds the
     * base link and the key query string that every request URL here is built from.
     */
    private static final String API_DATA = "API";
    private static final String FWL_OPERATOR = "operator";
    private static final String FWL_COLORS = "colors";
    /**
     * Same value as Context.MODE_PRIVATE, so each file is readable only by this app.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;
    private EditText searchField;
    private CircularProgressView searchProgressView;
    private CircularProgressView spinner;
    private RecyclerView results_view;
    private ScrollViewListener main_scroll_container;
    /**
     * True while a page load started by reaching the bottom is pending; it blocks further bottom
     * events until updateFeedsList's layout listener clears it, so one scroll to the end requests
     * one page.
     */
    private boolean reached = false;
    /**
     * Page number sent to getOperators. It starts at 1, goes up by one after each page is laid
     * out, and goes back to 1 when a new search starts.
     */
    private int currentPage = 1;
    private List<OperatorsFeedItem> feedsList;
    private OperatorsAdapter adapter;
    private int primary_color;
    private int secondary_color;
    private Button continue_button;
    private CircularProgressView continue_spinner;
    private Button skip_button;
    private CircularProgressView skip_spinner;
    /**
     * Index into feedsList of the highlighted operator, or -1 when none is highlighted;
     * continueAction and toggleContinueButton both rely on -1 meaning "no choice".
     */
    private int selected_position = -1;
    /**
     * Launch flags from the intent: from_menu enables leaving the screen with back or up, and
     * from_guest sends the user to GuestHome instead of saving on the server.
     */
    private boolean from_menu = false;
    private boolean from_guest = false;
    /**
     * "user" leads to HomeView after a save or remove; any other value leads to MyHolidays.
     */
    private String forward_type = "user";
    /**
     * Operator id saved by an earlier choice, or null when none is stored; it selects the matching
     * row while parsing and picks the "change" title over the "select" title.
     */
    private String operator_id = "";
    /**
     * Picasso keeps only a weak reference to a Target, so this field holds the avatar target until
     * its bitmap arrives.
     */
    private Target photoTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operators);
        // Both colours must be read before the window and views below use them; with nothing
        // stored, every component falls back to 0 and the colours are opaque black.
        createPrimaryColor();
        createSecondaryColor();

        Window window = getWindow();
        if (window != null) {
            // Drawing the system bar backgrounds and clearing translucency is needed for
            // setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.backgroundColorPrim));
            window.setEnterTransition(null);
            window.setExitTransition(null);
        }

        // Missing extras keep the field defaults: not from the menu, not a guest, forwarding to
        // "user".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.from_menu = extras.getBoolean("from_menu", false);
            this.from_guest = extras.getBoolean("from_guest", false);
            this.forward_type = extras.getString("forward_type", "user");
        }

        SharedPreferences operators = getSharedPreferences(FWL_OPERATOR, PREFERENCE_MODE_PRIVATE);
        this.operator_id = operators.getString("operator_id", null);

        Typeface internal_font = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
        Typeface internal_font_bold = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");

        //Toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setTypeface(internal_font);
        title.setTextSize(16);

        TextView subtitle = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
        subtitle.setVisibility(View.GONE);
        subtitle.setText("");

        // The transparent drawable is given the back icon's minimum size, so the toolbar layout
        // stays the same when no visible up arrow is wanted.
        Drawable backButton = getResources().getDrawable(R.drawable.gobackicon);
        Drawable clearButton = new ColorDrawable(Color.TRANSPARENT);
        clearButton.setBounds(new Rect(0, 0, backButton.getMinimumWidth(), backButton.getMinimumHeight()));

        // In both guest and signed-in cases the icon depends only on from_menu: the real back
        // arrow when opened from the menu, otherwise the invisible one.
        if (this.from_guest) {
            if (!this.from_menu) {
                toolbar.setNavigationIcon(clearButton);
            } else {
                toolbar.setNavigationIcon(backButton);
            }
        } else {
            if (!this.from_menu) {
                toolbar.setNavigationIcon(clearButton);
            } else {
                toolbar.setNavigationIcon(backButton);
            }
        }

        toolbar.setBackgroundColor(primary_color);

        //Content
        TextView select_text = (TextView) findViewById(R.id.select_text);
        select_text.setTypeface(internal_font);

        this.searchField = (EditText) findViewById(R.id.searchField);
        this.searchProgressView = (CircularProgressView) findViewById(R.id.searchProgressView);
        this.spinner = (CircularProgressView) findViewById(R.id.progress_view);
        this.main_scroll_container = (ScrollViewListener) findViewById(R.id.main_scroll_container);
        this.spinner.setColor(primary_color);

        this.results_view = (RecyclerView) findViewById(R.id.results_view);
        this.results_view.setLayoutManager(new LinearLayoutManager(this));
        this.results_view.setNestedScrollingEnabled(false);
        this.feedsList = new ArrayList<>();
        this.adapter = new OperatorsAdapter(this, this.feedsList);
        this.results_view.setAdapter(this.adapter);
        // Keeps a single selection. Tapping the highlighted row clears it and sets
        // selected_position to -1; tapping another row clears every flag first, then marks that
        // row. For example, tapping row 3 gives selected_position 3 and enables continue, and
        // tapping row 3 again returns it to -1 and disables continue.
        this.adapter.setOnItemClickListener(new OperatorsOnItemClickListener() {
            @Override
            public void onItemClick(final OperatorsFeedItem item, final View v, final int position) {
                if (item.getSelected()) {
                    item.setSelected(false);
                    adapter.notifyItemChanged(position);
                    selected_position = -1;
                    toggleContinueButton();
                } else {
                    for (OperatorsFeedItem feed : feedsList) {
                        feed.setSelected(false);
                    }
                    adapter.notifyDataSetChanged();
                    item.setSelected(true);
                    adapter.notifyItemChanged(position);
                    selected_position = position;
                    toggleContinueButton();
                }
            }
        });

        this.searchField.setTypeface(internal_font);
        this.searchField.setTextSize(15);
        // Each reported text change restarts the search from page one through
        // tryGetDataFromSearch; the call is posted with runOnUiThread so the list and views are
        // changed on the main thread.
        this.searchField.addTextChangedListener(new CustomTextWatcher(this.searchField) {
            @Override
            public void textWasChanged() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tryGetDataFromSearch();
                    }
                });
            }
        });

        this.continue_button = (Button) findViewById(R.id.continue_button);
        this.continue_button.setTypeface(internal_font_bold);

        // The background is wrapped and mutated before tinting, so the tint applies only to this
        // button's drawable instance and not to other views sharing the same drawable state.
        Drawable cont_drawable = this.continue_button.getBackground();
        if (cont_drawable != null) {
            Drawable wrapped = DrawableCompat.wrap(cont_drawable);
            wrapped = wrapped.mutate();
            DrawableCompat.setTint(wrapped, secondary_color);
            this.continue_button.setBackground(wrapped);
        }
        this.continue_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                continueAction();
            }
        });
        this.continue_spinner = (CircularProgressView) findViewById(R.id.continue_spinner);

        this.skip_button = (Button) findViewById(R.id.skip_button);
        this.skip_button.setTypeface(internal_font);
        this.skip_button.setTextColor(primary_color);
        this.skip_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipAction();
            }
        });
        this.skip_spinner = (CircularProgressView) findViewById(R.id.skip_spinner);
        this.skip_spinner.setColor(primary_color);

        // selected_position is still -1 here, so the continue button starts disabled and tinted
        // with the secondary colour.
        toggleContinueButton();

        setScrollViewListener();
        // Type 0 is a normal page load that shows the full-screen spinner; type 1 is a search load
        // that shows the small spinner in the search field.
        tryGetOperators(0);

        // A notification extra carries a JSON string; when it is present, the matching chat screen
        // is opened on top of this one.
        String notification = null;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle intentExtras = intent.getExtras();
            if (intentExtras != null && intentExtras.containsKey("notification")) {
                notification = intentExtras.getString("notification", null);
            }
        }
        if (notification != null) {
            checkForNotification(notification);
        }

        // Runs last because it sets text on searchField, skip_button and continue_button, which
        // are only assigned above.
        initTextUI();
    }

    /**
     * Each label comes from Localize.translate and falls back to the string resource when the
     * translation is null.
     */
    private void initTextUI() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        String title_text = Localize.translate(this, "Operators", "Operators", "title_select");
        title_text = (title_text == null) ? getString(R.string.operators_main_title_select) : title_text;
        String change_text = Localize.translate(this, "Operators", "Operators", "title_change");
        change_text = (change_text == null) ? getString(R.string.operators_main_title_change) : change_text;
        // A stored non-empty operator id means the user already has an operator, so the title
        // offers to change it rather than select one.
        if (this.operator_id != null && !this.operator_id.equals("")) {
            title.setText(change_text);
        } else {
            title.setText(title_text);
        }

        TextView select_text = (TextView) findViewById(R.id.select_text);
        String select_text_placeholder = Localize.translate(this, "Operators", "Operators", "topTextLabel");
        select_text_placeholder = (select_text_placeholder == null) ? getString(R.string.operators_select_text) : select_text_placeholder;
        select_text.setText(select_text_placeholder);

        String search_placeholder = Localize.translate(this, "Operators", "Operators", "searchField");
        search_placeholder = (search_placeholder == null) ? getString(R.string.operators_search_placeholder) : search_placeholder;
        this.searchField.setHint(search_placeholder);

        String skip_placeholder = Localize.translate(this, "Operators", "Operators", "skipButton");
        skip_placeholder = (skip_placeholder == null) ? getString(R.string.operators_skip_button) : skip_placeholder;
        this.skip_button.setText(skip_placeholder);

        String continue_placeholder = Localize.translate(this, "Operators", "Operators", "continueButton");
        continue_placeholder = (continue_placeholder == null) ? getString(R.string.operators_continue_button) : continue_placeholder;
        this.continue_button.setText(continue_placeholder);
    }

    /**
     * Parses the notification JSON and opens a one-to-one chat for "chat" or a group chat for
     * "groupChat"; any other type is ignored. A parse error is printed and nothing opens.
     */
    private void checkForNotification(String notification) {
        org.json.JSONObject extras = null;
        if (notification != null) {
            try {
                extras = new org.json.JSONObject(notification);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (extras != null) {
            try {
                String notification_type = null;
                final Object notification_type_object;
                // Each field is taken only when present and a String; a number or object leaves
                // the local null, and that counts as missing below.
                if (extras.has("notification_type") && (notification_type_object = extras.get("notification_type")) instanceof String) {
                    notification_type = (String) notification_type_object;
                }
                if (notification_type != null) {
                    if (notification_type.equals("chat")) {
                        String from_id = null;
                        final Object from_id_object;
                        if (extras.has("from_id") && (from_id_object = extras.get("from_id")) instanceof String) {
                            from_id = (String) from_id_object;
                        }
                        String from_name = null;
                        final Object from_name_object;
                        if (extras.has("from_name") && (from_name_object = extras.get("from_name")) instanceof String) {
                            from_name = (String) from_name_object;
                        }
                        String from_photo = null;
                        final Object from_photo_object;
                        if (extras.has("from_photo") && (from_photo_object = extras.get("from_photo")) instanceof String) {
                            from_photo = (String) from_photo_object;
                        }
                        // All three sender fields are required; if any is missing, no chat screen
                        // is opened.
                        if (from_id == null || from_name == null || from_photo == null) return;
                        Intent mainIntent = new Intent(this, UserToOneChat.class);
                        mainIntent.putExtra("user_id", from_id);
                        mainIntent.putExtra("subtitle", from_name);
                        mainIntent.putExtra("avatar_link", from_photo);
                        startActivity(mainIntent);
                        overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                    } else if (notification_type.equals("groupChat")) {
                        String group_id = null;
                        final Object group_id_object;
                        if (extras.has("group_id") && (group_id_object = extras.get("group_id")) instanceof String) {
                            group_id = (String) group_id_object;
                        }
                        String chatroom_id = null;
                        final Object chatroom_id_object;
                        if (extras.has("chatroom_id") && (chatroom_id_object = extras.get("chatroom_id")) instanceof String) {
                            chatroom_id = (String) chatroom_id_object;
                        }
                        String subtitle = null;
                        final Object subtitle_object;
                        if (extras.has("group_name") && (subtitle_object = extras.get("group_name")) instanceof String) {
                            subtitle = (String) subtitle_object;
                        }
                        String group_photo = null;
                        final Object group_photo_object;
                        if (extras.has("group_photo") && (group_photo_object = extras.get("group_photo")) instanceof String) {
                            group_photo = (String) group_photo_object;
                        }
                        String privacy = null;
                        final Object privacy_object;
                        if (extras.has("privacy") && (privacy_object = extras.get("privacy")) instanceof String) {
                            privacy = (String) privacy_object;
                        }
                        String invite_code = null;
                        final Object invite_code_object;
                        if (extras.has("invite_code") && (invite_code_object = extras.get("invite_code")) instanceof String) {
                            invite_code = (String) invite_code_object;
                        }
                        String share_text = null;
                        final Object share_text_object;
                        if (extras.has("share_text") && (share_text_object = extras.get("share_text")) instanceof String) {
                            share_text = (String) share_text_object;
                        }
                        // A group chat needs all seven fields; one missing value cancels the
                        // navigation.
                        if (group_id == null || chatroom_id == null || subtitle == null || group_photo == null || privacy == null || invite_code == null || share_text == null)
                            return;
                        Intent mainIntent = new Intent(this, GroupChat.class);
                        mainIntent.putExtra("group_id", group_id);
                        mainIntent.putExtra("chatroom_id", chatroom_id);
                        mainIntent.putExtra("subtitle", subtitle);
                        mainIntent.putExtra("avatar_link", group_photo);
                        mainIntent.putExtra("privacy", privacy);
                        mainIntent.putExtra("invite_code", invite_code);
                        mainIntent.putExtra("share_text", share_text);
                        startActivity(mainIntent);
                        overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A guest who did not come from the menu goes straight to GuestHome without any stored data
     * changing. Otherwise the operator id is cleared, the default banner, logo and colours are
     * restored, guests then go to GuestHome, and signed-in users continue to tryRemoveOperator.
     */
    private void skipAction() {
        if (!this.from_menu && this.from_guest) {
            Intent mainIntent = new Intent(this, GuestHome.class);
            startActivity(mainIntent);
            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            return;
        }
        // Writing "" also rebuilds the API key with an empty operator_id, and RemoveOperator later
        // reads this empty id back from the operator preferences.
        setOperatorID("");
        SharedPreferences operators = getSharedPreferences(FWL_OPERATOR, PREFERENCE_MODE_PRIVATE);
        String default_banner = operators.getString("default_operator_banner", null);
        String default_main_logo = operators.getString("default_main_logo", null);
        setOperatorBanner(default_banner);
        setMainLogo(default_main_logo);
        setDefaultColors();
        if (this.from_guest) {
            Intent mainIntent = new Intent(this, GuestHome.class);
            startActivity(mainIntent);
            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            return;
        }
        tryRemoveOperator();
    }

    /**
     * Does nothing until a row is selected. The id is stored only when non-empty, the colours are
     * always stored, and an empty or missing banner or thumbnail falls back to the stored
     * defaults.
     */
    private void continueAction() {
        if (this.selected_position == -1) return;
        OperatorsFeedItem item = feedsList.get(this.selected_position);
        if (item.getOperator_id() != null && !item.getOperator_id().equals("")) setOperatorID(item.getOperator_id());
        setPrimaryColor(item.getPrimary_r(), item.getPrimary_g(), item.getPrimary_b());
        setSecondaryColor(item.getSecondary_r(), item.getSecondary_g(), item.getSecondary_b());

        SharedPreferences operators = getSharedPreferences(FWL_OPERATOR, PREFERENCE_MODE_PRIVATE);
        if (item.getBanner() != null && !item.getBanner().equals("")) {
            // The banner and the thumbnail (stored as main_logo) are kept for other screens to
            // read back from the "operator" preferences.
            setOperatorBanner(item.getBanner());
        } else {
            String default_operator_banner = operators.getString("default_operator_banner", null);
            setOperatorBanner(default_operator_banner);
        }
        if (item.getThumbnail() != null && !item.getThumbnail().equals("")) {
            setMainLogo(item.getThumbnail());
        } else {
            String default_main_logo = operators.getString("default_main_logo", null);
            setMainLogo(default_main_logo);
        }
        // Taken together, these two checks send every guest to GuestHome, so only signed-in users
        // reach trySaveOperator.
        if (!this.from_menu && this.from_guest) {
            Intent mainIntent = new Intent(this, GuestHome.class);
            startActivity(mainIntent);
            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            return;
        }
        if (this.from_guest) {
            Intent mainIntent = new Intent(this, GuestHome.class);
            startActivity(mainIntent);
            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            return;
        }
        // SaveOperator reads the operator id back from SharedPreferences; apply() updates the
        // in-memory preferences at once, so the background read sees the id written above.
        trySaveOperator();
    }

    public void setScrollViewListener() {
        this.main_scroll_container.setOnBottomReachedListener(new ScrollViewListener.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {
                // Only the first bottom event starts a load; later ones are dropped until
                // updateFeedsList's layout listener resets reached.
                if (!reached) {
                    reached = true;
                    tryGetOperators(0);
                }
            }
        });
    }

    /**
     * With no selection the button is disabled and tinted with the secondary colour; with one it
     * is enabled and tinted with the primary colour.
     */
    private void toggleContinueButton() {
        if (this.selected_position == -1) {
            continue_button.setEnabled(false);
            Drawable cont_drawable = this.continue_button.getBackground();
            if (cont_drawable != null) {
                Drawable wrapped = DrawableCompat.wrap(cont_drawable);
                wrapped = wrapped.mutate();
                DrawableCompat.setTint(wrapped, secondary_color);
                this.continue_button.setBackground(wrapped);
            }
        } else {
            continue_button.setEnabled(true);
            Drawable cont_drawable = this.continue_button.getBackground();
            if (cont_drawable != null) {
                Drawable wrapped = DrawableCompat.wrap(cont_drawable);
                wrapped = wrapped.mutate();
                DrawableCompat.setTint(wrapped, primary_color);
                this.continue_button.setBackground(wrapped);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Uses the stored profile photo as the menu icon when there is one, loading it
        // asynchronously with Picasso; with no photo it shows the login icon. A failed load leaves
        // the icon as it was.
        final MenuItem settingsItem = menu.findItem(R.id.action_name);
        SharedPreferences mainDelegate = this.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
        final String photo = mainDelegate.getString("photo", null);
        if (photo != null) Picasso.get().load(photo).into(photoTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                settingsItem.setIcon(new BitmapDrawable(getResources(), bitmap));
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
        else settingsItem.setIcon(R.drawable.logintopicon);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        MenuItem settingsItem = menu.findItem(R.id.action_name);
        settingsItem.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            //Settings Button
            case R.id.action_name:
                // A stored photo is treated as the sign of a signed-in user: without it the login
                // screen opens, with it the account screen opens.
                SharedPreferences mainDelegate = this.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                String photo = mainDelegate.getString("photo", null);

                if (photo == null) {
                    Intent mainIntent = new Intent(this, LoginScreen.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing LoginScreen in the task and
                    // finishes the activities above it instead of stacking a new copy.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(mainIntent);
                    overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                } else {
                    Intent mainIntent = new Intent(this, MyAccount.class);
                    startActivity(mainIntent);
                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                }
                return true;
            case android.R.id.home:
                // The up button closes the screen only when opened from the menu; otherwise the
                // event is consumed and nothing happens.
                if (this.from_menu) {
                    finish();
                    overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored unless the screen was opened from the menu, so the user must continue or
        // skip instead.
        if (this.from_menu) super.onBackPressed();
    }

    private void showAlert() {
        String alert_content = Localize.translate(this, "alert", "alert_content", null);
        // The English text is used when no translation is available; the toast sits at the bottom
        // centre, raised 20 pixels.
        alert_content = (alert_content == null) ? "Check your internet connection" : alert_content;
        Toast toast = Toast.makeText(this, alert_content, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 20);
        toast.show();
    }

    /**
     * Shows the spinner that matches the load type, then starts GetOperators when the network is
     * available; otherwise it undoes the spinner change at once and shows the connection alert.
     */
    private void tryGetOperators(int type) {
        if (type == 0) {
            this.spinner.startAnimation();
            this.spinner.setVisibility(View.VISIBLE);
        } else {
            // getCompoundDrawables returns left, top, right and bottom, so index 2 is the
            // right-hand icon, hidden with alpha 0 while the spinner takes its place and restored
            // to 255 afterwards.
            if (searchField.getCompoundDrawables()[2] != null) searchField.getCompoundDrawables()[2].setAlpha(0);
            this.searchProgressView.startAnimation();
            this.searchProgressView.setVisibility(View.VISIBLE);
        }
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new GetOperators(this, type).execute();
        } else {
            if (type == 0) {
                this.spinner.stopAnimation();
                this.spinner.setVisibility(View.GONE);
            } else {
                if (searchField.getCompoundDrawables()[2] != null) searchField.getCompoundDrawables()[2].setAlpha(255);
                this.searchProgressView.stopAnimation();
                this.searchProgressView.setVisibility(View.GONE);
            }
            showAlert();
        }
    }

    private void didFinishLoading(JSONObject object) {
        // A null or empty response is dropped here, so nothing is parsed and the list stays as it
        // is.
        if (object != null && object.length() > 0) new ParseResultObject(this).execute(object);
    }

    /**
     * The layout listener removes itself on its first call, then raises currentPage and clears
     * reached. For example, after page 1 is shown, currentPage becomes 2, so the next bottom event
     * requests page 2.
     */
    public void updateFeedsList(List<OperatorsFeedItem> items) {
        this.feedsList = items;
        this.adapter.notifyDataSetChanged();
        this.results_view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                results_view.removeOnLayoutChangeListener(this);
                currentPage++;
                reached = false;
            }
        });
        // Takes the index of the selected row, the last one if several are flagged; when none is
        // flagged, selected_position keeps its earlier value.
        for (int i=0;i<items.size();i++) {
            if (items.get(i).getSelected()) this.selected_position = i;
        }
        toggleContinueButton();
    }

    /**
     * Clears every selection flag and the list, resets paging to page 1 with reached false and
     * selected_position -1, then loads with type 1 so the search spinner is shown.
     */
    private void tryGetDataFromSearch() {
        if (this.feedsList != null && this.feedsList.size() > 0) {
            for (int g=0;g<this.feedsList.size();g++) {
                this.feedsList.get(g).setSelected(false);
            }
            this.adapter.notifyDataSetChanged();
        }
        this.currentPage = 1;
        if (this.feedsList != null) this.feedsList.clear();
        this.adapter.clearData();
        this.adapter.notifyDataSetChanged();
        this.reached = false;
        this.selected_position = -1;
        tryGetOperators(1);
    }

    /**
     * The skip button is hidden behind its spinner while RemoveOperator runs; without a network it
     * is shown again straight away along with the alert.
     */
    private void tryRemoveOperator() {
        this.skip_button.setVisibility(View.INVISIBLE);
        this.skip_spinner.startAnimation();
        this.skip_spinner.setVisibility(View.VISIBLE);
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new RemoveOperator(this).execute();
        } else {
            this.skip_spinner.stopAnimation();
            this.skip_spinner.setVisibility(View.GONE);
            this.skip_button.setVisibility(View.VISIBLE);
            showAlert();
        }
    }

    /**
     * The continue button's right-hand icon is hidden while its spinner shows; RemoveOperator and
     * SaveOperator restore their own button when they finish.
     */
    private void trySaveOperator() {
        if (this.continue_button.getCompoundDrawables()[2] != null) this.continue_button.getCompoundDrawables()[2].setAlpha(0);
        this.continue_spinner.startAnimation();
        this.continue_spinner.setVisibility(View.VISIBLE);
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new SaveOperator(this).execute();
        } else {
            if (this.continue_button.getCompoundDrawables()[2] != null) this.continue_button.getCompoundDrawables()[2].setAlpha(255);
            this.continue_spinner.stopAnimation();
            this.continue_spinner.setVisibility(View.GONE);
            showAlert();
        }
    }

    /**
     * Rebuilds the stored key query string with the given operator_id and the app's current
     * language from HOOHSingleton, so later request URLs carry the new operator. The plain id is
     * also kept in the "operator" preferences.
     */
    private void setOperatorID(String operator_id) {
        SharedPreferences api_data = getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
        SharedPreferences.Editor edit = api_data.edit();
        edit.putString("key", "API_KEY_PLACEHOLDER&v=3&operator_id=" + operator_id + "&locale=" + ((HOOHSingleton) getApplicationContext()).getLang());
        edit.apply();

        SharedPreferences operators = getSharedPreferences(FWL_OPERATOR, PREFERENCE_MODE_PRIVATE);
        SharedPreferences.Editor edit2 = operators.edit();
        edit2.putString("operator_id", operator_id);
        edit2.apply();
    }

    /**
     * A null value is written as given, which for SharedPreferences removes the key.
     */
    private void setOperatorBanner(String operator_banner) {
        SharedPreferences operators = getSharedPreferences(FWL_OPERATOR, PREFERENCE_MODE_PRIVATE);
        SharedPreferences.Editor edit = operators.edit();
        edit.putString("operator_banner", operator_banner);
        edit.apply();
    }

    private void setMainLogo(String main_logo) {
        SharedPreferences operators = getSharedPreferences(FWL_OPERATOR, PREFERENCE_MODE_PRIVATE);
        SharedPreferences.Editor edit = operators.edit();
        edit.putString("main_logo", main_logo);
        edit.apply();
    }

    /**
     * Components are stored separately and turned back into a colour by createPrimaryColor the
     * next time this screen is created.
     */
    private void setPrimaryColor(int r, int g, int b) {
        SharedPreferences colors = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        SharedPreferences.Editor editor = colors.edit();
        editor.putInt("primary_r", r);
        editor.putInt("primary_g", g);
        editor.putInt("primary_b", b);
        editor.apply();
    }

    private void setSecondaryColor(int r, int g, int b) {
        SharedPreferences colors = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        SharedPreferences.Editor editor = colors.edit();
        editor.putInt("secondary_r", r);
        editor.putInt("secondary_g", g);
        editor.putInt("secondary_b", b);
        editor.apply();
    }

    /**
     * Copies the default colours into the active colour keys; a missing default becomes 0.
     */
    private void setDefaultColors() {
        SharedPreferences preferences = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        int default_primary_r = preferences.getInt("default_primary_r", 0);
        int default_primary_g = preferences.getInt("default_primary_g", 0);
        int default_primary_b = preferences.getInt("default_primary_b", 0);

        int default_secondary_r = preferences.getInt("default_secondary_r", 0);
        int default_secondary_g = preferences.getInt("default_secondary_g", 0);
        int default_secondary_b = preferences.getInt("default_secondary_b", 0);

        setPrimaryColor(default_primary_r, default_primary_g, default_primary_b);
        setSecondaryColor(default_secondary_r, default_secondary_g, default_secondary_b);
    }

    /**
     * Builds an opaque colour from the stored components; for example, r=204, g=0, b=0 gives
     * 0xFFCC0000.
     */
    private void createPrimaryColor() {
        SharedPreferences preferences = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        int red = preferences.getInt("primary_r", 0);
        int green = preferences.getInt("primary_g", 0);
        int blue = preferences.getInt("primary_b", 0);
        this.primary_color = Color.argb(255, red, green, blue);
    }

    private void createSecondaryColor() {
        SharedPreferences preferences = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        int red = preferences.getInt("secondary_r", 0);
        int green = preferences.getInt("secondary_g", 0);
        int blue = preferences.getInt("secondary_b", 0);
        this.secondary_color = Color.argb(255, red, green, blue);
    }

    /**
     * Only a reply with "saved": true counts; no reply, an error or "saved": false keeps the
     * screen and shows the alert.
     */
    private static boolean isSaved(String result) {
        try {
            return result != null && new JSONObject(result).optBoolean("saved");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Posts the stored operator for the signed-in user, then leaves for the home or holidays
     * screen once the server has saved it.
     */
    private static class SaveOperator extends AsyncTask<String, String, String> {
        /**
         * A weak reference lets a finished activity be collected while the request runs; each
         * stage stops when it has been collected.
         */
        private WeakReference<Operators> activityReference;

        SaveOperator(Operators context) {
            activityReference = new WeakReference<>(context);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
            Operators activity = activityReference.get();
            if (activity == null) return null;
            JSONParser jsonParser = new JSONParser();
            SharedPreferences api_data = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            // The URL is the stored base link, the saveOperator endpoint and the stored key query
            // string, which setOperatorID has just rebuilt.
            String url = api_data.getString("link", null) + "saveOperator?key=" + api_data.getString("key", null);

            SharedPreferences mainDelegate = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = mainDelegate.getString("user_id", null);

            SharedPreferences operators = activity.getSharedPreferences(FWL_OPERATOR, PREFERENCE_MODE_PRIVATE);
            String operator_id = operators.getString("operator_id", null);

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("operator_id", operator_id);
            // "0" marks a save; RemoveOperator posts to the same endpoint with "1".
            params.put("remove", "0");

            return jsonParser.makeHttpRequest(url, "POST",
                    params);
        }

        @Override
        protected void onPostExecute(String result) {
            // The button's right-hand icon and spinner are restored before the result is checked,
            // so a failed save leaves the button usable for another try.
            Operators activity = activityReference.get();
            if (activity == null) return;
            if (activity.continue_button.getCompoundDrawables()[2] != null) activity.continue_button.getCompoundDrawables()[2].setAlpha(255);
            activity.continue_spinner.stopAnimation();
            activity.continue_spinner.setVisibility(View.GONE);
            if (!isSaved(result)) {
                activity.showAlert();
                return;
            }
            // Leaves for HomeView with check_in set, or for MyHolidays when forward_type is not
            // "user"; CLEAR_TOP finishes the activities above the target if it is already in the
            // task.
            if (activity.forward_type.equals("user")) {
                Intent mainIntent = new Intent(activity, HomeView.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainIntent.putExtra("check_in", true);
                activity.startActivity(mainIntent);
                activity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            } else {
                Intent mainIntent = new Intent(activity, MyHolidays.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(mainIntent);
                activity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            }
        }
    }

    /**
     * Posts the same request as SaveOperator with remove set to "1". The operator_id it reads is
     * the empty value skipAction has just stored, and it navigates the same way once the reply
     * reports it saved.
     */
    private static class RemoveOperator extends AsyncTask<String, String, String> {
        private WeakReference<Operators> activityReference;

        RemoveOperator(Operators context) {
            activityReference = new WeakReference<>(context);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
            Operators activity = activityReference.get();
            if (activity == null) return null;
            JSONParser jsonParser = new JSONParser();
            SharedPreferences api_data = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String url = api_data.getString("link", null) + "saveOperator?key=" + api_data.getString("key", null);

            SharedPreferences mainDelegate = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = mainDelegate.getString("user_id", null);

            SharedPreferences operators = activity.getSharedPreferences(FWL_OPERATOR, PREFERENCE_MODE_PRIVATE);
            String operator_id = operators.getString("operator_id", null);

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("operator_id", operator_id);
            params.put("remove", "1");

            return jsonParser.makeHttpRequest(url, "POST",
                    params);
        }

        @Override
        protected void onPostExecute(String result) {
            Operators activity = activityReference.get();
            if (activity == null) return;
            // The skip button is shown again before checking the result, so a failed request can
            // be retried.
            activity.skip_spinner.stopAnimation();
            activity.skip_spinner.setVisibility(View.GONE);
            activity.skip_button.setVisibility(View.VISIBLE);
            if (!isSaved(result)) {
                activity.showAlert();
                return;
            }
            if (activity.forward_type.equals("user")) {
                Intent mainIntent = new Intent(activity, HomeView.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainIntent.putExtra("check_in", true);
                activity.startActivity(mainIntent);
                activity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            } else {
                Intent mainIntent = new Intent(activity, MyHolidays.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(mainIntent);
                activity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            }
        }
    }

    /**
     * Turns a getOperators response into feed items on a worker thread. onPostExecute appends
     * them to the activity's list on the main thread.
     */
    private static class ParseResultObject extends AsyncTask<JSONObject, Void, List<OperatorsFeedItem>> {

        /**
         * An exception raised on the worker thread is kept here and reported on the main thread in
         * onPostExecute, where showing the alert is allowed.
         */
        private JSONException exception = null;
        private WeakReference<Operators> activityReference;

        ParseResultObject(Operators context) {
            activityReference = new WeakReference<>(context);
        }

        protected List<OperatorsFeedItem> doInBackground(JSONObject... args) {
            Operators activity = activityReference.get();
            if (activity == null) return null;

            List<OperatorsFeedItem> items = new ArrayList<>();
            try {
                // Expects "data" to be an array of entries that each hold an "Operator" object; a
                // missing or non-array "data" gives an empty page, and entries without an
                // "Operator" object are skipped.
                if (args[0].has("data")) {
                    final Object data_object;
                    JSONArray data = null;
                    if ((data_object = args[0].get("data")) instanceof JSONArray) {
                        data = (JSONArray) data_object;
                    }
                    if (data != null && data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {
                            final JSONObject cur_data = data.getJSONObject(i);
                            JSONObject individual_data = null;
                            final Object individual_data_object;
                            if (cur_data.has("Operator") && (individual_data_object = cur_data.get("Operator")) instanceof JSONObject) {
                                individual_data = (JSONObject) individual_data_object;
                            }
                            if (individual_data != null) {
                                String operator_id = null;
                                final Object operator_id_object;
                                // Each text field is taken only when it is a String, so a numeric
                                // id or a missing field stays null in the item.
                                if (individual_data.has("id") && (operator_id_object = individual_data.get("id")) instanceof String) {
                                    operator_id = (String) operator_id_object;
                                }
                                String name = null;
                                final Object name_object;
                                if (individual_data.has("name") && (name_object = individual_data.get("name")) instanceof String) {
                                    name = (String) name_object;
                                }
                                String description = null;
                                final Object description_object;
                                if (individual_data.has("description_stripped") && (description_object = individual_data.get("description_stripped")) instanceof String) {
                                    description = (String) description_object;
                                }
                                String logo = null;
                                final Object logo_object;
                                if (individual_data.has("logo_image_full") && (logo_object = individual_data.get("logo_image_full")) instanceof String) {
                                    logo = (String) logo_object;
                                }
                                String banner = null;
                                final Object banner_object;
                                if (individual_data.has("banner_image_full") && (banner_object = individual_data.get("banner_image_full")) instanceof String) {
                                    banner = (String) banner_object;
                                }
                                String thumbnail = null;
                                final Object thumbnail_object;
                                if (individual_data.has("thumbnail_image_full") && (thumbnail_object = individual_data.get("thumbnail_image_full")) instanceof String) {
                                    thumbnail = (String) thumbnail_object;
                                }

                                JSONObject primary_color_rgb = null;
                                final Object primary_color_rgb_object;
                                if (individual_data.has("primary_color_rgb") && (primary_color_rgb_object = individual_data.get("primary_color_rgb")) instanceof JSONObject) {
                                    primary_color_rgb = (JSONObject) primary_color_rgb_object;
                                }

                                JSONObject secondary_color_rgb = null;
                                final Object secondary_color_rgb_object;
                                if (individual_data.has("secondary_color_rgb") && (secondary_color_rgb_object = individual_data.get("secondary_color_rgb")) instanceof JSONObject) {
                                    secondary_color_rgb = (JSONObject) secondary_color_rgb_object;
                                }

                                // Defaults apply per component: r=204, g=0, b=0 for the primary
                                // colour and 29, 170, 163 for the secondary. A component given as
                                // any type other than Integer, such as 12.0, keeps its default.
                                int primary_r = 204;
                                int primary_g = 0;
                                int primary_b = 0;
                                if (primary_color_rgb != null) {
                                    final Object r_object;
                                    if (primary_color_rgb.has("r") && (r_object = primary_color_rgb.get("r")) instanceof Integer) {
                                        primary_r = (Integer) r_object;
                                    }
                                    final Object g_object;
                                    if (primary_color_rgb.has("g") && (g_object = primary_color_rgb.get("g")) instanceof Integer) {
                                        primary_g = (Integer) g_object;
                                    }
                                    final Object b_object;
                                    if (primary_color_rgb.has("b") && (b_object = primary_color_rgb.get("b")) instanceof Integer) {
                                        primary_b = (Integer) b_object;
                                    }
                                }

                                int secondary_r = 29;
                                int secondary_g = 170;
                                int secondary_b = 163;
                                if (secondary_color_rgb != null) {
                                    final Object r_object;
                                    if (secondary_color_rgb.has("r") && (r_object = secondary_color_rgb.get("r")) instanceof Integer) {
                                        secondary_r = (Integer) r_object;
                                    }
                                    final Object g_object;
                                    if (secondary_color_rgb.has("g") && (g_object = secondary_color_rgb.get("g")) instanceof Integer) {
                                        secondary_g = (Integer) g_object;
                                    }
                                    final Object b_object;
                                    if (secondary_color_rgb.has("b") && (b_object = secondary_color_rgb.get("b")) instanceof Integer) {
                                        secondary_b = (Integer) b_object;
                                    }
                                }

                                OperatorsFeedItem item = new OperatorsFeedItem();
                                item.setOperator_id(operator_id);
                                item.setName(name);
                                item.setDescription(description);
                                item.setLogo(logo);
                                item.setBanner(banner);
                                item.setThumbnail(thumbnail);
                                item.setPrimary_r(primary_r);
                                item.setPrimary_g(primary_g);
                                item.setPrimary_b(primary_b);
                                item.setSecondary_r(secondary_r);
                                item.setSecondary_g(secondary_g);
                                item.setSecondary_b(secondary_b);
                                // Marks the row whose id equals the stored operator, so after
                                // loading updateFeedsList picks up its index and the continue
                                // button starts enabled.
                                item.setSelected(activity.operator_id != null && activity.operator_id.equals(operator_id));

                                items.add(item);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                exception = e;
            }

            // Returns only this page's rows. After a JSONException none of them are added.
            return items;
        }

        protected void onPostExecute(List<OperatorsFeedItem> result) {
            Operators activity = activityReference.get();
            if (activity == null) return;
            if (exception != null) {
                activity.showAlert();
            } else {
                // Appends rather than replaces, so pages build up in order until a new search
                // clears the list.
                activity.feedsList.addAll(result);
                activity.updateFeedsList(activity.feedsList);
            }
        }
    }

    /**
     * Requests one page of operators matching the current search text and hands a status-200 JSON
     * reply to didFinishLoading; type only chooses which spinner to stop afterwards.
     */
    private static class GetOperators extends AsyncTask<String, String, String> {

        private WeakReference<Operators> activityReference;
        private String query;
        private int type;

        GetOperators(Operators context, int type) {
            activityReference = new WeakReference<>(context);
            this.type = type;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            Operators activity = activityReference.get();
            if (activity == null) return;
            // The search text is read in onPreExecute on the main thread, because the EditText
            // must not be touched from the worker thread.
            this.query = activity.searchField.getText().toString();
        }

        protected String doInBackground(String... args) {
            Operators activity = activityReference.get();
            if (activity == null) return null;
            JSONParser jsonParser = new JSONParser();
            SharedPreferences api_data = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String url = api_data.getString("link", null) + "getOperators.json?key=" + api_data.getString("key", null);
            HashMap<String, String> params = new HashMap<>();
            params.put("query", query);
            // Twenty rows per page; the page number is read from the activity when the request
            // runs, not when the task was created.
            params.put("limit", "20");
            params.put("page", String.valueOf(activity.currentPage));
            return jsonParser.makeHttpRequest(url, "POST",
                    params);
        }

        @Override
        protected void onPostExecute(String result) {
            Operators activity = activityReference.get();
            if (activity == null) return;
            if (type == 0) {
                activity.spinner.stopAnimation();
                activity.spinner.setVisibility(View.GONE);
            } else {
                if (activity.searchField.getCompoundDrawables()[2] != null) activity.searchField.getCompoundDrawables()[2].setAlpha(255);
                activity.searchProgressView.stopAnimation();
                activity.searchProgressView.setVisibility(View.GONE);
            }
            JSONObject json = null;
            if (result != null) {
                try {
                    // JSONTokener checks that the reply's top level is an object, so an array or
                    // plain text is skipped without an exception reaching the status check.
                    Object json_result = new JSONTokener(result).nextValue();
                    if (json_result instanceof JSONObject) {
                        json = new JSONObject(result);
                    }
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }
            if (json != null) {
                try {
                    final Object status_object;
                    int status = 0;
                    // Only an Integer status of exactly 200 loads data; any other reply is dropped
                    // silently with the spinner already stopped and no alert shown.
                    if (json.has("status") && (status_object = json.get("status")) instanceof Integer) {
                        status = (int) status_object;
                    }
                    if (status == 200) {
                        activity.didFinishLoading(json);
                    }
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
