/*
 * Shows the places of one resort and category fetched from a server, with live search, paging on
 * scroll and a mode in which the user picks several places and sends them one group message.
 * onCreate loads theme colors and intent extras, wires the floating button, list, search watcher
 * and scroll listener, then starts GetLocations. GetLocations posts the request and passes a
 * status-200 reply to ParseResultObject, which builds feed items off the UI thread and appends
 * them to feedsList, the list the adapter was given. The shared counter searchGeneration is bumped
 * by each search and captured by every task, so replies for an older query are dropped. The
 * button's tag drives selection, and showSendModal starts SendGroupMessage, which on success puts
 * the button back to idle.
 */
package me.mibenia.destinationservices.DetailPages;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.michael.easydialog.EasyDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.mibenia.destinationservices.DetailPages.Adapter.CorePlacesAdapter;
import me.mibenia.destinationservices.DetailPages.Listeners.CorePlacesClickListener;
import me.mibenia.destinationservices.DetailPages.Model.CorePlacesFeedItem;
import me.mibenia.destinationservices.Helpers.CustomTextWatcher;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.Helpers.VerticalSpaceItemDecoration;
import me.mibenia.destinationservices.MyProfile.MyAccount;
import me.mibenia.destinationservices.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Activity whose fields are shared by its three nested tasks; each task reaches them through a
 * weak reference and checks it is still set before touching any view.
 */
public class CorePlaces extends AppCompatActivity {

    /**
     * Names of the preference files read here: theme colors come from one, the API base link and
     * key from the other.
     */
    private static final String FWL_COLORS = "colors";
    private static final String API_DATA = "API";
    /**
     * Same value as Context.MODE_PRIVATE, so both spellings used below open the same private
     * preference file.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;

    private ImageView fab_icon;
    private ScrollViewListener main_scroll_container;
    private String resort_id;
    private String resort_name;
    private String category_id;
    private String category_name;
    private CircularProgressView spinner;
    private CircularProgressView searchProgressView;
    private EditText searchField;
    private RecyclerView results_view;
    private List<CorePlacesFeedItem> feedsList;
    private CorePlacesAdapter adapter;
    /**
     * Opaque colors built from stored RGB parts in onCreate; they must exist before the status
     * bar, spinner and toolbar are tinted.
     */
    private int primary_color, secondary_color;
    /**
     * Public flag read by the row click listener to choose between opening a place and toggling
     * its selection; SendGroupMessage also resets it after a successful send.
     */
    public Boolean isEditing = false;
    private RelativeLayout fab_button;
    private Typeface SLEEKL;
    private Typeface SLEEKB;
    /**
     * Latch for paging: set on the first bottom-reached callback so that repeated callbacks start
     * no more requests, and cleared only by the layout listener that runs after a load finishes.
     */
    private boolean reached = false;
    /**
     * Next-page address taken from the last parsed reply; while it is null, reaching the bottom
     * starts no request.
     */
    private String pagination_url = null;
    /**
     * Set to true by the first search and never set back to false in this class; it picks the
     * small search spinner for paging and keeps the search field enabled when a search finds
     * nothing.
     */
    private Boolean from_search = false;
    /**
     * Incremented on every search; tasks copy it when built and drop their result if it has
     * changed by the time they finish.
     */
    private int searchGeneration = 0;
    private Target profileTarget;

    /**
     * Order matters here: colors are read first because the window, toolbar, spinner and floating
     * button are tinted with them, and the adapter must exist before the first load starts at the
     * end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_core_places);
        createPrimaryColor();
        createSecondaryColor();
        // Font faces kept in fields for the tutorials, the send sheet and its buttons.
        SLEEKL = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
        SLEEKB = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");

        final Window window = getWindow();
        if(window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The status bar color set next only shows when the window draws system bar
            // backgrounds and the translucent status flag is cleared.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(Color.parseColor("#F5F5F5"));
            // Window transitions are turned off; the activity switches use
            // overridePendingTransition slide animations instead.
            window.setEnterTransition(null);
            window.setExitTransition(null);
        }

        // The four extras are optional; without them the fields stay null, and resort_id and
        // category_id go straight into the request URL built by GetLocations.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            category_name = extras.getString("category_name", null);
            category_id = extras.getString("category_id", null);
            resort_name = extras.getString("resort_name", null);
            resort_id = extras.getString("resort_id", null);
        }
        // The same two asset fonts are loaded again as locals for the toolbar title, subtitle and
        // search field.
        final Typeface SLEEKLToolbarTitle = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
        final Typeface SLEEKBToolbarTitle = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(SLEEKLToolbarTitle);
        toolbarTitle.setTextSize(16);
        toolbarTitle.setText(category_name.toUpperCase());

        TextView subTitle = toolbar.findViewById(R.id.toolbar_subtitle);
        subTitle.setTypeface(SLEEKBToolbarTitle);
        subTitle.setAlpha(0.6f);
        subTitle.setTextSize(12);
        subTitle.setText(resort_name);

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.gobackicon));
        toolbar.setBackgroundColor(primary_color);

        searchField = findViewById(R.id.searchField);

        searchProgressView = findViewById(R.id.searchProgressView);
        spinner = findViewById(R.id.progress_view);
        main_scroll_container = findViewById(R.id.main_scroll_container);
        spinner.setColor(primary_color);

        fab_icon = findViewById(R.id.fab_icon);
        fab_button = findViewById(R.id.fab_button);
        // Tag holds the FAB state: 0 = idle, 1 = selecting, 2 = places selected (send)
        fab_button.setTag(0);
        fab_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is only ever set to an Integer 0, 1 or 2 in this class, so the unboxing
                // cast is sound.
                final int status = (int) fab_button.getTag();
                switch (status) {
                    case 0:
                        fab_button.setTag(1);
                        fab_icon.setImageResource(R.drawable.fab_close);
                        isEditing = true;
                        // Each switch of mode calls setEditing and then notifyDataSetChanged so
                        // that every visible row is rebound in the new mode.
                        adapter.setEditing(isEditing);
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        fab_button.setTag(0);
                        fab_icon.setImageResource(R.drawable.fab_select);
                        isEditing = false;
                        adapter.setEditing(isEditing);
                        adapter.notifyDataSetChanged();
                        break;
                    // Tag 2 is set only by the row click listener after at least one place has
                    // been selected, so the send sheet opens with something to send.
                    case 2:
                        showSendModal();
                        break;
                }
            }
        });

        final ImageView fab_circle = findViewById(R.id.fab_circle);
        // Runs after the view is attached so its background exists; the wrapped and mutated copy
        // takes the primary color without changing the drawable state that other views share.
        fab_circle.post(new Runnable() {
            @Override
            public void run() {
                final Drawable drawable = fab_circle.getBackground();
                if(drawable != null) {
                    final Drawable wrap = DrawableCompat.wrap(drawable);
                    DrawableCompat.setTint(wrap.mutate(), primary_color);
                    fab_circle.setBackground(wrap);
                }
            }
        });

        results_view = findViewById(R.id.results_view);
        results_view.setLayoutManager(new LinearLayoutManager(this));
        // The list sits inside main_scroll_container, which does the scrolling and reports
        // reaching the bottom, so the list's own nested scrolling is turned off.
        results_view.setNestedScrollingEnabled(false);
        // Gap between rows: 15 dp converted to pixels for this screen's density.
        results_view.addItemDecoration(new VerticalSpaceItemDecoration((int) MibeniaUtils.DP_PX(15, this)));
        // The same list instance is handed to the adapter; later code mutates feedsList and then
        // notifies the adapter rather than passing it new data.
        feedsList = new ArrayList<>();
        adapter = new CorePlacesAdapter(this, feedsList);
        results_view.setAdapter(adapter);
        adapter.setOnItemClickListener(new CorePlacesClickListener() {
            @Override
            public void onItemClick(CorePlacesFeedItem item, View v, int pos) {
                // Outside selection mode a tap opens the place's detail page by its id; in
                // selection mode it toggles the row instead.
                if(!isEditing) {
                    Intent intent = new Intent(CorePlaces.this, PlaceDetails.class);
                    intent.putExtra("place_id", item.getPlace_id());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                } else {
                    // After toggling, the count is taken over the whole list to pick the button
                    // state: selecting place A gives count 1, so tag 2 and the send icon;
                    // deselecting A again gives count 0, so tag 1 and the close icon.
                    item.setIs_selected(!item.getIs_selected());
                    adapter.notifyItemChanged(pos);
                    if(getSelectedPlacesCount() == 0) {
                        fab_button.setTag(1);
                        fab_icon.setImageResource(R.drawable.fab_close);
                    } else {
                        fab_button.setTag(2);
                        fab_icon.setImageResource(R.drawable.fab_send);
                        // Called on every selection, but it returns at once after the first time
                        // because of its stored flag.
                        showSecondTutorial();
                    }
                }
            }
        });

        searchField.setTypeface(SLEEKLToolbarTitle);
        searchField.setTextSize(15);

        // Localize.translate returns null when it has no text for the key, so each label here
        // falls back to a string resource.
        String placeHolder = Localize.translate(this, "UserTabBar", "UserTabBarPlaces", "searchField");
        if(placeHolder == null) placeHolder = getString(R.string.user_tab_bar_places_placeholder);
        searchField.setHint(placeHolder);
        // Every text change restarts the search; runOnUiThread makes sure the list and adapter
        // changes in tryGetDataFromSearch run on the main thread.
        searchField.addTextChangedListener(new CustomTextWatcher(searchField) {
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
        // The scroll listener is attached before the first load so paging works once rows arrive.
        setScrollViewListener();
        // First load: type 0 uses the full-screen spinner and paginated false builds the URL from
        // stored preferences, using whatever text the search field holds.
        new GetLocations(this, searchField.getText().toString(), 0, false).execute();
    }


    /**
     * Tooltip shown above the floating button once per install; the flag lives in the mainDelegate
     * preferences and is written after the first showing, so later calls return straight away.
     */
    private void showFirstTutorial() {
        SharedPreferences sharedPreferences = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);

        boolean status = sharedPreferences.getBoolean("first_tutorial", false);

        if (status) { return; }

        View popupLayout = View.inflate(this, R.layout.popover_tutorial, null);
        String title = Localize.translate(this, "UserTabBar", "UserTabBarPlaces", "sendMessageTooltipRight");
        if(title == null) title = getString(R.string.right_tooltip_text);
        final TextView titleView = popupLayout.findViewById(R.id.tutorial_title);
        titleView.setTextSize(15);
        titleView.setTypeface(SLEEKL);
        titleView.setText(title);
        // Tooltip anchored above fab_button, fading in and out over 100 ms, dismissed by touching
        // outside and drawn on the secondary color.
        EasyDialog dialog = new EasyDialog(this)
                .setLayout(popupLayout)
                .setBackgroundColor(secondary_color)
                .setLocationByAttachedView(fab_button)
                .setGravity(EasyDialog.GRAVITY_TOP)
                .setAnimationAlphaShow(100, 0.0f, 1.0f)
                .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight(20, 20)
                .setOutsideColor(getResources().getColor(R.color.outside_color_trans));
        dialog.show();

        // The dialog has its own window, so its status and navigation bars are given the overlay
        // color to blend with the dimmed outside area.
        Window dialogWindow = dialog.getDialog().getWindow();
        if(dialogWindow != null) {
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialogWindow.setStatusBarColor(getResources().getColor(R.color.outside_color_trans));
            dialogWindow.setNavigationBarColor(getResources().getColor(R.color.outside_color_trans));
        }
        // The flag is written with apply, which saves in the background; the tooltip is already
        // showing by then.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("first_tutorial", true);
        editor.apply();
    }

    /**
     * Same tooltip as the first one with a different text and flag; shown the first time any place
     * is selected in selection mode.
     */
    private void showSecondTutorial() {
        SharedPreferences sharedPreferences = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);

        boolean status = sharedPreferences.getBoolean("second_tutorial", false);

        if (status) { return; }

        View popupLayout = View.inflate(this, R.layout.popover_tutorial, null);
        String title = Localize.translate(this, "UserTabBar", "UserTabBarPlaces", "sendMessageTooltipLeft");
        if(title == null) title = getString(R.string.left_tooltip_text);
        final TextView titleView = popupLayout.findViewById(R.id.tutorial_title);
        titleView.setTextSize(15);
        titleView.setTypeface(SLEEKL);
        titleView.setText(title);
        EasyDialog dialog = new EasyDialog(this)
                .setLayout(popupLayout)
                .setBackgroundColor(secondary_color)
                .setLocationByAttachedView(fab_button)
                .setGravity(EasyDialog.GRAVITY_TOP)
                .setAnimationAlphaShow(100, 0.0f, 1.0f)
                .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight(20, 20)
                .setOutsideColor(getResources().getColor(R.color.outside_color_trans));
        dialog.show();

        Window dialogWindow = dialog.getDialog().getWindow();
        if(dialogWindow != null) {
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialogWindow.setStatusBarColor(getResources().getColor(R.color.outside_color_trans));
            dialogWindow.setNavigationBarColor(getResources().getColor(R.color.outside_color_trans));
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("second_tutorial", true);
        editor.apply();
    }

    /**
     * Unlike the tutorials, this tooltip has no stored flag and appears every time a load ends
     * with no places. It disables the FAB, and the search field unless the load came from a search.
     */
    private void noPlacesTooltip() {
        // When the first unfiltered load finds nothing the search field is dimmed and disabled
        // too, since there is nothing to search; after a search the field stays usable so the user
        // can change the query.
        if(!from_search) {
            searchField.setEnabled(false);
            searchField.setAlpha(0.3f);
        }

        // The button stays disabled until a later load brings at least one place, when
        // ParseResultObject enables it again.
        fab_button.setEnabled(false);
        fab_button.setAlpha(0.3f);
        View popupLayout = View.inflate(this, R.layout.popover_tutorial, null);

        String content_title = Localize.translate(this, "UserTabBar", "UserTabBarPlaces", "updatesLabelNoResults");
        if(content_title == null) content_title = getString(R.string.user_tab_bar_no_result_title);

        String content_description = Localize.translate(this, "UserTabBar", "UserTabBarOffers", "youWantToLabelNoResults");
        if(content_description == null) content_description = getString(R.string.user_tab_bar_home_no_results_desc_holiday);

        final TextView titleView = popupLayout.findViewById(R.id.tutorial_title);
        titleView.setTextSize(15);
        titleView.setTypeface(SLEEKL);
        // Title and description are shown in one text view, joined by a line break.
        titleView.setText(content_title + "\n" + content_description);
        EasyDialog dialog = new EasyDialog(this)
                .setLayout(popupLayout)
                .setBackgroundColor(secondary_color)
                .setLocationByAttachedView(fab_button)
                .setGravity(EasyDialog.GRAVITY_TOP)
                .setAnimationAlphaShow(100, 0.0f, 1.0f)
                .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight(20, 20)
                .setOutsideColor(getResources().getColor(R.color.outside_color_trans));
        dialog.show();
        Window dialogWindow = dialog.getDialog().getWindow();
        if(dialogWindow != null) {
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialogWindow.setStatusBarColor(getResources().getColor(R.color.outside_color_trans));
            dialogWindow.setNavigationBarColor(getResources().getColor(R.color.outside_color_trans));
        }
    }

    /**
     * Builds the bottom sheet where the user types the message for the selected places; each view
     * is null-checked because it is looked up inside the dialog's layout.
     */
    private void showSendModal() {
        View sheetView = View.inflate(this, R.layout.user_core_places_popover, null);
        final BottomSheetDialog popover_dialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        popover_dialog.setContentView(sheetView);
        // Once shown, the sheet is forced fully open; design_bottom_sheet is the container id used
        // by the material bottom sheet dialog.
        popover_dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;

                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        final Window dialogWindow = popover_dialog.getWindow();
        if(dialogWindow != null) {
            dialogWindow.setNavigationBarColor(Color.parseColor("#FFFFFF"));
            // Resize mode moves the sheet above the keyboard; the hidden state keeps the keyboard
            // closed when the sheet first opens.
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        popover_dialog.setCancelable(true);
        final TextView titleView = popover_dialog.findViewById(R.id.card_view_title);
        final EditText message_field = popover_dialog.findViewById(R.id.message_field);
        final Button button = popover_dialog.findViewById(R.id.cancel_button);
        final Button send_button = popover_dialog.findViewById(R.id.send_button);

        if(titleView != null) {
            titleView.setTypeface(SLEEKB);
            titleView.setTextSize(13);
            String translate = Localize.translate(CorePlaces.this, "UserTabBar", "UserTabBarPlaces", "sendMessageTitleLabel");
            titleView.setText(translate == null ? getString(R.string.group_chat_title) : translate);
        }

        if(message_field != null) {
            message_field.setTypeface(SLEEKL);
            message_field.setTextSize(13);
        }

        if(button != null) {
            button.setTypeface(SLEEKB);
            button.setTextSize(15);
            String translate = Localize.translate(CorePlaces.this, "UserTabBar", "UserTabBarPlaces", "sendMessageCancelButton");
            button.setText(translate == null ? getString(R.string.group_chat_cancel_button) : translate);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popover_dialog.dismiss();
                }
            });
        }

        if(send_button != null) {
            send_button.setTypeface(SLEEKB);
            send_button.setTextSize(15);

            // The button background is mutated before tinting so the secondary color does not
            // spread to other views that share the same drawable.
            final Drawable drawable = send_button.getBackground();
            if(drawable != null) {
                final Drawable wrap = DrawableCompat.wrap(drawable).mutate();
                DrawableCompat.setTint(wrap, secondary_color);
                send_button.setBackground(wrap);
            }

            String translate = Localize.translate(CorePlaces.this, "UserTabBar", "UserTabBarPlaces", "sendMessageButton");
            send_button.setText(translate == null ? getString(R.string.group_chat_send_button) : translate);
            send_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(message_field != null) {
                        // An empty message only shows a toast; no request is made.
                        if(TextUtils.isEmpty(message_field.getText().toString())) {
                            String text = Localize.translate(CorePlaces.this, "UserTabBar", "UserTabBarPlaces", "sendMessageEmpty");
                            if(text == null) text = "No message to send!";
                            showToastWithMessage(text, Toast.LENGTH_SHORT);
                        } else {
                            // The send button is disabled to block double sends; SendGroupMessage
                            // enables it again when the reply arrives, and the else branch below
                            // does so when nothing is selected.
                            send_button.setEnabled(false);
                            showToastWithMessage("Sending...", Toast.LENGTH_LONG);
                            final List selected = getSelectedPlaces();
                            if(selected != null && !selected.isEmpty()) {
                                // Selected ids are comma-joined for the to_id field: places "12"
                                // and "40" become "12,40".
                                String ids = TextUtils.join(",", selected);
                                new SendGroupMessage(CorePlaces.this, popover_dialog, message_field.getText().toString(), ids).execute();
                            } else {
                                // getSelectedPlaces returns null for an empty list and an empty
                                // list when nothing is selected; both lead here without sending.
                                send_button.setEnabled(true);
                            }
                        }
                    }
                }
            });
        }

        popover_dialog.show();
    }

    /**
     * Toast placed at the top, 25 px down; SRC_IN keeps the shape of the default background but
     * fills it with the secondary color, and the text is set white to stay readable.
     */
    private void showToastWithMessage(String message, int duration) {
        final Toast toast = Toast.makeText(CorePlaces.this, message, duration);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 25);
        final View toastView = toast.getView();
        toastView.getBackground().setColorFilter(secondary_color, PorterDuff.Mode.SRC_IN);
        TextView toastMessage = toastView.findViewById(android.R.id.message);
        toastMessage.setTextColor(getResources().getColor(R.color.color_white));
        toast.show();
    }

    /**
     * Collects the ids of selected items and returns how many there are; returns 0 when the list
     * is null or empty.
     */
    private Integer getSelectedPlacesCount() {
        Integer count = 0;
        if(feedsList != null && !feedsList.isEmpty()) {
            final List items = new ArrayList();
            for(CorePlacesFeedItem item : feedsList) {
                if(item.getIs_selected()) {
                    items.add(item.getPlace_id());
                }
            }
            count = items.size();
        }
        return count;
    }

    /**
     * Gives the place ids of all selected items in list order; null when the list is null or
     * empty, otherwise a list that may be empty.
     */
    private List<String> getSelectedPlaces() {
        List<String> items = null;
        if(feedsList != null && !feedsList.isEmpty()) {
            items = new ArrayList<>();
            for(CorePlacesFeedItem item : feedsList) {
                if(item.getIs_selected()) {
                    items.add(item.getPlace_id());
                }
            }
        }
        return items;
    }

    /**
     * Each call bumps searchGeneration so replies for the previous query are ignored, empties the
     * list, resets the paging latch and starts a fresh first-page request with the small search
     * spinner (type 1).
     */
    private void tryGetDataFromSearch() {
        from_search = true;
        searchGeneration++;
        if(feedsList != null && feedsList.size() > 0) {
            for(int i = 0; i < feedsList.size(); i++) {
                feedsList.get(i).setIs_selected(false);
            }
            adapter.notifyDataSetChanged();
        }
        if(feedsList != null) {
            feedsList.clear();
        }
        adapter.clearData();
        adapter.notifyDataSetChanged();
        // Cleared so that the first bottom reach on the new results can request a page.
        reached = false;
        new GetLocations(CorePlaces.this, searchField.getText().toString(), 1, false).execute();
    }

    /**
     * Fetches one page of places; the weak reference lets the activity be collected while a
     * request runs, and each callback stops at once if it is gone.
     */
    @SuppressLint("StaticFieldLeak")
    private static class GetLocations extends AsyncTask<String, String, String> {

        private WeakReference<CorePlaces> activityReference;
        private String query;
        /**
         * 0 means the first load with the full-screen spinner; any other value means the small
         * spinner in the search field.
         */
        private Integer type;
        private Boolean paginated;
        private int generation;

        GetLocations(CorePlaces activity, String query, Integer type, Boolean paginated){
            this.activityReference = new WeakReference<>(activity);
            this.query = query;
            this.type = type;
            this.paginated = paginated;
            // Snapshot of the search counter at creation, compared with the live value when the
            // reply arrives.
            this.generation = activity.searchGeneration;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            final CorePlaces activity = activityReference.get();
            if(activity == null) return;
            // Type 0 starts the main spinner; otherwise the search field's left icon is hidden
            // with alpha 0 and the small spinner appears in its place, and both are restored when
            // the task ends.
            if(type == 0) {
                activity.spinner.startAnimation();
                activity.spinner.setVisibility(View.VISIBLE);
            } else {
                if(activity.searchField.getCompoundDrawables()[0] != null) {
                    activity.searchField.getCompoundDrawables()[0].setAlpha(0);
                }
                activity.searchProgressView.startAnimation();
                activity.searchProgressView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... voids) {
            final CorePlaces activity = activityReference.get();
            if(activity == null) return null;
            final JSONParser jsonParser = new JSONParser();
            String mURL = null;
            // A first page is built from the stored base link and key plus resort, category, query
            // and a limit of 5 rows; the query is URL-encoded, so "ski shop" is sent as
            // "ski+shop".
            if(!paginated) {
                SharedPreferences sharedPreferences_link = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
                String link = sharedPreferences_link.getString("link", null);
                String key = sharedPreferences_link.getString("key", null);
                String encodedQuery = query;
                // UTF-8 is always supported by Java, so the catch leaves the raw query in place
                // only in theory.
                try {
                    encodedQuery = URLEncoder.encode(query, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                mURL = link + "getLocations.json?key=" + key + "&resort_id=" + activity.resort_id + "&category_id=" + activity.category_id + "&q=" + encodedQuery + "&limit=5";
            } else {
                // A next page uses the stored address exactly as the server sent it; the query
                // passed in is not used on this path.
                mURL = activity.pagination_url;
            }
            final HashMap<String, String> postData = new HashMap<>();
            postData.put("", "");
            // Posts to the chosen URL through JSONParser and hands the reply text, or null, to
            // onPostExecute.
            return jsonParser.makeHttpRequest(mURL, "POST", postData);
        }

        @Override
        protected void onPostExecute(String json) {
            final CorePlaces activity = activityReference.get();
            if(activity == null) return;
            JSONObject jsonObject = null;
            // JSONTokener peeks at the top-level value so that only a JSON object is parsed; an
            // array, a bare value or malformed text leaves jsonObject null and falls through to
            // hiding the spinner.
            if(json != null) {
                try {
                    Object object = new JSONTokener(json).nextValue();
                    if(object instanceof JSONObject) {
                        jsonObject = new JSONObject(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(jsonObject != null) {
                try {
                    if(jsonObject.has("status")) {
                        Object obj_status = jsonObject.get("status");
                        // status must be a JSON integer; any other type stays 0 and counts as
                        // failure.
                        int status = 0;
                        if(obj_status instanceof Integer) {
                            status = (int) obj_status;
                        }
                        // Parsing continues only for status 200 and an unchanged search counter:
                        // if "a" started generation 1 and "ab" then made it 2, a late reply for
                        // "a" carries 1, fails here and is dropped.
                        if(status == 200 && generation == activity.searchGeneration) {
                            // The same type is passed on so the parser hides the same spinner this
                            // task showed.
                            new ParseResultObject(activity, type).execute(jsonObject);
                        } else {
                            if(type == 0) {
                                activity.spinner.stopAnimation();
                                activity.spinner.setVisibility(View.GONE);
                            } else {
                                if(activity.searchField.getCompoundDrawables()[0] != null) {
                                    activity.searchField.getCompoundDrawables()[0].setAlpha(255);
                                }
                                activity.searchProgressView.stopAnimation();
                                activity.searchProgressView.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null or non-object reply only hides the spinner; no message is shown.
                if(type == 0) {
                    activity.spinner.stopAnimation();
                    activity.spinner.setVisibility(View.GONE);
                } else {
                    if(activity.searchField.getCompoundDrawables()[0] != null) {
                        activity.searchField.getCompoundDrawables()[0].setAlpha(255);
                    }
                    activity.searchProgressView.stopAnimation();
                    activity.searchProgressView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Turns a successful reply into feed items on a background thread, then on the UI thread
     * appends them, stores the next-page address and shows the matching tooltip.
     */
    @SuppressLint("StaticFieldLeak")
    private static class ParseResultObject extends AsyncTask<JSONObject, Void, List<CorePlacesFeedItem>> {

        private WeakReference<CorePlaces> activityReference;
        /**
         * Background work cannot show UI, so a parse error is kept here and reported in
         * onPostExecute.
         */
        private JSONException exception = null;
        private Integer type;
        private int generation;
        /**
         * Computed in the background and applied to pagination_url only on the UI thread, after
         * the counter check.
         */
        private boolean hasNext = false;
        private String nextUrl = null;

        ParseResultObject(CorePlaces activity, Integer mType) {
            this.activityReference = new WeakReference<>(activity);
            this.type = mType;
            // Captured again here, so a search typed while this task parses also makes its result
            // stale.
            this.generation = activity.searchGeneration;
        }

        @Override
        protected List<CorePlacesFeedItem> doInBackground(JSONObject... objects) {
            final CorePlaces activity = activityReference.get();
            if(activity == null) return null;
            final List<CorePlacesFeedItem> parsed = new ArrayList<>();
            try{
                JSONArray jsonArray_Feed = null;
                // Each element of data with an object Place becomes one item; elements without one
                // are skipped, and Rating and Category are optional.
                if(objects[0].has("data")) {
                    Object obj_Array = objects[0].get("data");
                    if(obj_Array instanceof JSONArray) {
                        jsonArray_Feed = (JSONArray) obj_Array;
                    }

                    if(jsonArray_Feed != null && jsonArray_Feed.length() > 0) {
                        for(int i = 0; i < jsonArray_Feed.length(); i++) {
                            JSONObject jsonObject_Data = jsonArray_Feed.getJSONObject(i);
                            JSONObject jsonObject_Place = null;
                            JSONObject jsonObject_Rating = null;
                            JSONArray jsonArray_Category = null;
                            if(jsonObject_Data.has("Place")) {
                                Object obj_place = jsonObject_Data.get("Place");
                                if(obj_place instanceof JSONObject) {
                                    jsonObject_Place = (JSONObject) obj_place;
                                }
                            }
                            if(jsonObject_Data.has("Rating")) {
                                Object obj_rating = jsonObject_Data.get("Rating");
                                if(obj_rating instanceof JSONObject) {
                                    jsonObject_Rating = (JSONObject) obj_rating;
                                }
                            }
                            if(jsonObject_Data.has("Category")) {
                                Object obj_category = jsonObject_Data.get("Category");
                                if(obj_category instanceof JSONArray) {
                                    jsonArray_Category = (JSONArray) obj_category;
                                }
                            }
                            // Every field is taken only when it has the expected JSON type;
                            // otherwise it stays null, or false for the video flag, so a numeric
                            // id would leave place_id null.
                            if(jsonObject_Place != null) {
                                String place_id = null;
                                String place_title = null;
                                String place_desc = null;
                                String place_image = null;
                                Boolean place_video = false;
                                String place_availability = null;
                                if(jsonObject_Place.has("id")) {
                                    Object obj_id = jsonObject_Place.get("id");
                                    if(obj_id instanceof String) {
                                        place_id = (String) obj_id;
                                    }
                                }
                                if(jsonObject_Place.has("name")) {
                                    Object obj_title = jsonObject_Place.get("name");
                                    if(obj_title instanceof String) {
                                        place_title = (String) obj_title;
                                    }
                                }
                                if(jsonObject_Place.has("description")) {
                                    Object obj_desc = jsonObject_Place.get("description");
                                    if(obj_desc instanceof String) {
                                        place_desc = (String) obj_desc;
                                    }
                                }
                                if(jsonObject_Place.has("thumb")) {
                                    Object obj_image = jsonObject_Place.get("thumb");
                                    if(obj_image instanceof String) {
                                        place_image = (String) obj_image;
                                    }
                                }
                                if(jsonObject_Place.has("has_video")) {
                                    Object obj_video = jsonObject_Place.get("has_video");
                                    if(obj_video instanceof Boolean) {
                                        place_video = (Boolean) obj_video;
                                    }
                                }
                                if(jsonObject_Place.has("vendor_availability")) {
                                    Object obj_avail = jsonObject_Place.get("vendor_availability");
                                    if(obj_avail instanceof String) {
                                        place_availability = (String) obj_avail;
                                    }
                                }
                                String rating_text = null;
                                // The rating is read only as a string; a numeric rating leaves the
                                // text null.
                                if(jsonObject_Rating != null && jsonObject_Rating.has("rating")) {
                                    Object obj_rating = jsonObject_Rating.get("rating");
                                    if(obj_rating instanceof String) {
                                        rating_text = (String) obj_rating;
                                    }
                                }
                                // Category names are joined with a bullet: ["Bar", "Restaurant"]
                                // gives "Bar • Restaurant"; no names gives a null type.
                                List<String> categories = new ArrayList<>();
                                if(jsonArray_Category != null && jsonArray_Category.length() > 0) {
                                    for(int c = 0; c < jsonArray_Category.length(); c++) {
                                        JSONObject jsonObject_Category = jsonArray_Category.getJSONObject(c);
                                        if(jsonObject_Category.has("name")) {
                                            Object obj_category = jsonObject_Category.get("name");
                                            if(obj_category instanceof String) {
                                                categories.add((String) obj_category);
                                            }
                                        }
                                    }
                                }
                                String place_type = null;
                                if(!categories.isEmpty()) {
                                    place_type = TextUtils.join(" \u2022 ", categories);
                                }
                                CorePlacesFeedItem obj = new CorePlacesFeedItem();
                                obj.setPlace_id(place_id);
                                obj.setPlace_title(place_title);
                                obj.setPlace_type(place_type);
                                obj.setPlace_desc(place_desc);
                                obj.setPlace_image(place_image);
                                obj.setPlace_rating(rating_text);
                                obj.setPlace_has_video(place_video);
                                obj.setPlace_availability(place_availability);
                                // New rows always start unselected.
                                obj.setIs_selected(false);
                                // Rows are collected here and appended to the list the adapter
                                // shows in onPostExecute, which then calls notifyDataSetChanged.
                                parsed.add(obj);
                            }
                        }
                    }
                }
                JSONObject pagination = null;
                if(objects[0].has("pagination")) {
                    Object obj_object = objects[0].get("pagination");
                    if(obj_object instanceof JSONObject) {
                        pagination = (JSONObject) obj_object;
                    }
                }
                // The key alone sets hasNext: a JSON null next_url is not a String, so nextUrl
                // stays null, pagination_url is set to null and paging stops; with no pagination
                // key at all, pagination_url keeps its previous value.
                if(pagination != null && pagination.has("next_url")) {
                    String next_url = null;
                    Object obj_next = pagination.get("next_url");
                    if(obj_next instanceof String) {
                        next_url = (String) obj_next;
                    }
                    hasNext = true;
                    nextUrl = next_url;
                }
            } catch (JSONException e) {
                exception = e;
            }
            // Returns only the entries parsed from this response; onPostExecute appends them to
            // feedsList. After a JSONException, rows parsed before the failing element are kept.
            return parsed;
        }

        @Override
        protected void onPostExecute(List<CorePlacesFeedItem> items) {
            final CorePlaces activity = activityReference.get();
            if(activity == null) return;
            // The spinner is hidden before the counter check, so it goes away even when this
            // result is dropped.
            if(type == 0) {
                activity.spinner.stopAnimation();
                activity.spinner.setVisibility(View.GONE);
            } else {
                if(activity.searchField.getCompoundDrawables()[0] != null) {
                    activity.searchField.getCompoundDrawables()[0].setAlpha(255);
                }
                activity.searchProgressView.stopAnimation();
                activity.searchProgressView.setVisibility(View.GONE);
            }
            // A response for an older search is dropped once its indicator is hidden.
            if(generation != activity.searchGeneration) return;
            // Rows are appended, not swapped in, so each page extends the list the adapter shows.
            activity.feedsList.addAll(items);
            if(hasNext) activity.pagination_url = nextUrl;
            // On a parse error the generic alert is shown instead of the refresh and tooltip steps
            // below.
            if(exception != null) {
                activity.showAlert();
            } else {
                // The scroll container is made visible only while it is still fully transparent.
                if(activity.main_scroll_container.getAlpha() == 0) {
                    activity.main_scroll_container.setAlpha(1);
                }
                activity.adapter.notifyDataSetChanged();
                // One-shot listener: once the list has laid out the new rows it removes itself and
                // clears reached, so the next bottom reach can load another page and not the one
                // still loading.
                activity.results_view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        activity.results_view.removeOnLayoutChangeListener(this);
                        activity.reached = false;
                    }
                });
                // feedsList is the whole list for the current search, so the empty-result tooltip
                // appears only when nothing at all has loaded.
                if(!activity.feedsList.isEmpty()) {
                    // Undoes the disabling done by noPlacesTooltip once the list has rows.
                    activity.fab_button.setEnabled(true);
                    activity.fab_button.setAlpha(1f);
                    activity.showFirstTutorial();
                } else {
                    activity.noPlacesTooltip();
                }
            }
        }
    }

    /**
     * Attaches the bottom-reached handler that loads the next page for whatever list is showing.
     */
    public void setScrollViewListener() {
        main_scroll_container.setOnBottomReachedListener(new ScrollViewListener.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {
                if (!reached) {
                    // reached is set before the null check, so with no next page further callbacks
                    // do nothing until a later load's layout clears it.
                    reached = true;
                    if (pagination_url == null) {
                        return ;
                    }
                    // The spinner type follows from_search so paging uses the same indicator as
                    // the list's own load; paginated true makes GetLocations use pagination_url as
                    // is.
                    new GetLocations(CorePlaces.this, searchField.getText().toString(), from_search ? 1 : 0, true).execute();
                }
            }
        });
    }

    /**
     * Posts the typed message to the chosen places; it holds the sheet only weakly, so it may
     * already be gone when the reply arrives.
     */
    @SuppressLint("StaticFieldLeak")
    private static class SendGroupMessage extends AsyncTask<String, String, String> {

        private WeakReference<CorePlaces> activityReference;
        private WeakReference<BottomSheetDialog> dialogReference;
        private String message;
        private String ids;

        SendGroupMessage(CorePlaces activity, BottomSheetDialog dialog, String message, String ids) {
            this.activityReference = new WeakReference<>(activity);
            this.dialogReference = new WeakReference<>(dialog);
            this.message = message;
            this.ids = ids;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... voids) {
            final CorePlaces activity = activityReference.get();
            if(activity == null) return null;
            String user_id;
            final JSONParser jsonParser = new JSONParser();
            SharedPreferences sharedPreferences_link = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String link = sharedPreferences_link.getString("link", null);
            String key = sharedPreferences_link.getString("key", null);
            // The endpoint comes from the same stored link and key as the place list; the user id
            // is read from the mainDelegate preferences, and to_id carries the comma-joined place
            // ids.
            String mURL = link + "sendGroupChat/?key=" + key;
            SharedPreferences sharedPreferences = activity.getSharedPreferences("mainDelegate", MODE_PRIVATE);
            user_id = sharedPreferences.getString("user_id", null);
            final HashMap<String, String> postData = new HashMap<String, String>();
            postData.put("user_id", user_id);
            postData.put("message", message);
            postData.put("to_id", ids);
            return jsonParser.makeHttpRequest(mURL, "POST", postData);
        }

        @Override
        protected void onPostExecute(String json) {
            final CorePlaces activity = activityReference.get();
            if(activity == null) return;
            // The send button is enabled again first, whatever the reply, so the user can retry
            // after a failure.
            final BottomSheetDialog dialog = dialogReference.get();
            if(dialog != null) {
                final View send_button = dialog.findViewById(R.id.send_button);
                if(send_button != null) send_button.setEnabled(true);
            }
            // An empty or null reply shows nothing; an object is checked for saved and an optional
            // message, and getBoolean or getString on a wrong type throws and is only logged.
            if(json != null && json.length() > 0) {
                JSONObject jsonObject = null;
                try {
                    Object object = new JSONTokener(json).nextValue();
                    if(object instanceof JSONObject) {
                        jsonObject = new JSONObject(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(jsonObject != null) {
                    try {
                        boolean saved = false;
                        if(jsonObject.has("saved")) {
                            saved = jsonObject.getBoolean("saved");
                        }
                        String message = null;
                        if(jsonObject.has("message")) {
                            message = jsonObject.getString("message");
                        }
                        // On success the toast is shown, and when the sheet still exists it is
                        // closed and the floating button goes back to idle with selection mode
                        // turned off.
                        if(saved) {
                            String text = Localize.translate(activity, "UserTabBar", "UserTabBarPlaces", "sendMessageSentAlert");
                            if(text == null) text = "Your message has been sent!";
                            activity.showToastWithMessage(text, Toast.LENGTH_LONG);
                            if(dialog != null) {
                                dialog.dismiss();
                                activity.fab_button.setTag(0);
                                activity.fab_icon.setImageResource(R.drawable.fab_select);
                                activity.isEditing = false;
                                activity.adapter.setEditing(activity.isEditing);
                                activity.adapter.notifyDataSetChanged();
                            }
                        } else {
                            // On failure the server's message is shown only when it sent one.
                            if(message != null) {
                                activity.showToastWithMessage(message, Toast.LENGTH_SHORT);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Runs whenever the menu is prepared: with a stored photo URL the profile item's icon is
     * loaded in the background by Picasso; without one a fixed login icon is used.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem settingsItem = menu.findItem(R.id.action_name);
        final SharedPreferences sharedPreferences = getSharedPreferences("mainDelegate", MODE_PRIVATE);
        final String photo = sharedPreferences.getString("photo", null);
        if(photo != null) {
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    final BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                    settingsItem.setIcon(drawable);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            // Picasso holds a Target only weakly, so this field keeps the target alive until the
            // bitmap is delivered.
            profileTarget = target;
            Picasso.get().load(photo).into(target);
        } else {
            settingsItem.setIcon(R.drawable.logintopicon);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Inflates the menu and makes the profile item visible; its icon is set later in
     * onPrepareOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        MenuItem settingsItem = menu.findItem(R.id.action_name);
        settingsItem.setVisible(true);
        return true;
    }

    /**
     * Up closes the screen with a slide-out; the profile item opens the account screen with a
     * slide-in.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                return true;
            case R.id.action_name:
                Intent i = new Intent(CorePlaces.this, MyAccount.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds an opaque color from three stored parts, each expected in 0 to 255: red 0, green 120,
     * blue 215 gives 0xFF0078D7; missing keys default to 0, which gives opaque black.
     */
    private void createPrimaryColor() {
        SharedPreferences sharedPreferences = getSharedPreferences(FWL_COLORS, MODE_PRIVATE);
        int red = sharedPreferences.getInt("primary_r", 0);
        int green = sharedPreferences.getInt("primary_g", 0);
        int blue = sharedPreferences.getInt("primary_b", 0);
        primary_color = Color.argb(255, red, green, blue);
    }

    /**
     * Same scheme as the primary color; this color fills the tooltips, the toast and the send
     * button.
     */
    private void createSecondaryColor() {
        SharedPreferences sharedPreferences = getSharedPreferences(FWL_COLORS, MODE_PRIVATE);
        int red = sharedPreferences.getInt("secondary_r", 0);
        int green = sharedPreferences.getInt("secondary_g", 0);
        int blue = sharedPreferences.getInt("secondary_b", 0);
        secondary_color = Color.argb(255, red, green, blue);
    }

    /**
     * Generic alert shown at the bottom when a place reply cannot be parsed; the stored
     * translation is used when present, otherwise a fixed English text.
     */
    private void showAlert() {
        String text = Localize.translate(this, "alert", "alert_content", null);
        if(text == null) text = "Check your internet connection";
        final Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 20);
        toast.show();
    }

}
