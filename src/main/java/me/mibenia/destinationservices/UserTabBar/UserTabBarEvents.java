/*
 * Shows a resort's or holiday's events in a tab of the host UserTabBar activity, with a drop-down
 * filter menu for a period and for categories. The period list is single-choice, and its last
 * option opens a custom from/to date range. The host hands JSON responses to parseCalendar,
 * parseCategories and parseEvents. Each one starts an AsyncTask that parses off the main thread,
 * fills one of the fragment's shared lists and then updates views on the main thread. Once
 * categories arrive, prepareGetEvents collects the selected filters and passes them to the
 * activity's getEvents. Later pages are requested through pagination_url and the reached flag, and
 * the static tasks write back through the activity's currentFragmentEvents field.
 */
package me.mibenia.destinationservices.UserTabBar;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.michael.easydialog.EasyDialog;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.mibenia.destinationservices.DetailPages.EventsDetails;
import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.Helpers.VerticalSpaceItemDecoration;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserTabBar.Adapter.CoreEventsAdapter;
import me.mibenia.destinationservices.UserTabBar.Adapter.CoreEventsCalendarAdapter;
import me.mibenia.destinationservices.UserTabBar.Adapter.CoreEventsCategoryAdapter;
import me.mibenia.destinationservices.UserTabBar.Listeners.CoreEventsCalendarClickListener;
import me.mibenia.destinationservices.UserTabBar.Listeners.CoreEventsCategoryClickListener;
import me.mibenia.destinationservices.UserTabBar.Listeners.CoreEventsClickListener;
import me.mibenia.destinationservices.UserTabBar.Model.CoreEventsCalendarItem;
import me.mibenia.destinationservices.UserTabBar.Model.CoreEventsCategoryItem;
import me.mibenia.destinationservices.UserTabBar.Model.CoreEventsFeedItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTabBarEvents extends Fragment {
    /**
     * Set in onViewCreated by casting getActivity(), so the host must be a UserTabBar or that cast
     * throws ClassCastException. Colors, fonts, resortID and getEvents are all read from it.
     */
    private UserTabBar mainActivity;
    private TextView period_title;
    private ScrollViewListener main_scroll_container;
    /**
     * These six header fields come from the launching Intent's extras in onViewCreated. Which of
     * them are filled depends on whether a "country_name" extra is present, and holidayID staying
     * null selects the resort-style header.
     */
    private String resortName = null;
    private String resortCountry = null;
    private String resortLocation = null;
    private String remainingTime = null;
    private boolean isFinished = false;
    private boolean onGoing = false;
    private String holidayID = null;

    /**
     * The same feedsList object is handed to the adapter and to every ParseEventsObject, which
     * appends rows to it in onPostExecute. Every query path therefore clears it in place.
     */
    public RecyclerView results_view;
    public List<CoreEventsFeedItem> feedsList = new ArrayList<>();
    public CoreEventsAdapter adapter;
    private CoreEventsCalendarAdapter calendarAdapter;
    private CoreEventsCategoryAdapter categoryAdapter;
    /**
     * Filled by ParseCalendarObject and ParseCategoryObject. The is_selected flags on these items
     * are the whole filter state that prepareGetEvents and the reset button read back.
     */
    private List<CoreEventsCalendarItem> calendarFeedsList = new ArrayList<>();
    private List<CoreEventsCategoryItem> categoryFeedsList = new ArrayList<>();
    private RecyclerView calendar_recycler, category_recycler;
    private LinearLayout topMenu, custom_view;
    private EditText calendar_field, category_field, custom_from, custom_to;
    CircularProgressView top_menu_progress;
    private CircularProgressView progress_view;
    private RelativeLayout calendar_view, category_view;
    /**
     * Both start at the current day. They hold the custom range picked in the two date dialogs,
     * and showDateFrom and showDateTo format them into the from/to fields.
     */
    private Calendar calendarFrom, calendarTo;
    private Button reset_filters, apply_filters;
    private NestedScrollView hidden_menu;
    /**
     * toDialog is rebuilt by showDateFrom after every start-date pick, so datePickerTo is kept as
     * a field to give the new dialog the same listener.
     */
    private DatePickerDialog fromDialog, toDialog;
    private DatePickerDialog.OnDateSetListener datePickerTo;
    /**
     * Id of the calendar option flagged "default", copied in by ParseCalendarObject. The reset
     * button reselects the option with this id, and until the calendar loads the value is 0.
     */
    private Integer default_calendar_id = 0;
    /**
     * URL of the next page from the last events response. A new query sets it to null, and null
     * makes onBottomReached stop before requesting anything.
     */
    private String pagination_url = null;
    /**
     * Guard so that one bottom-of-scroll event starts at most one page request. It is set on the
     * first bottom hit and cleared by a new query or by the layout pass after a page arrives.
     */
    private boolean reached = false;
    // The page being parsed. A new filter or a reset cancels it, so its rows and next URL are
    // dropped.
    private ParseEventsObject eventsParse;

    /**
     * Builds the fragment with sectionNumber stored under the "index" argument key.
     */
    public static UserTabBarEvents newInstance(int sectionNumber) {
        UserTabBarEvents fragment = new UserTabBarEvents();
        Bundle args = new Bundle();
        args.putInt("index", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.user_tab_bar_events, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // Without an activity there are no extras, colors or host to cast, so setup is skipped
        // entirely.
        if (getActivity() == null) {
            return;
        }

        mainActivity = (UserTabBar) getActivity();

        // The bold asset font is loaded once here and applied to the header, the filter fields,
        // the buttons and the custom date fields below.
        Typeface sleek_bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weblysleekuisb.ttf");
        TextView resort_name = rootView.findViewById(R.id.resort_name);
        resort_name.setTypeface(sleek_bold);
        resort_name.setTextSize(13);

        LinearLayout bottomTextsLayout = rootView.findViewById(R.id.bottomTextsLayout);
        bottomTextsLayout.setBackgroundColor(mainActivity.secondary_color);

        TextView time_left = rootView.findViewById(R.id.time_left);
        time_left.setTypeface(sleek_bold);
        time_left.setTextSize(13);

        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            // A "country_name" extra selects the resort branch, which keeps only the name and
            // country. Otherwise the holiday extras are read, and holidayID among them decides the
            // header layout at the check further down.
            if (extras.getString("country_name") != null) {
                resortName = extras.getString("resort_name");
                resortCountry = extras.getString("country_name");
            } else {
                resortName = extras.getString("resort_name");
                resortLocation = extras.getString("resort_location");
                remainingTime = extras.getString("remaining_time");
                isFinished = extras.getBoolean("is_finished");
                onGoing = extras.getBoolean("on_going");
                holidayID = extras.getString("holiday_id");
            }
        }

        results_view = rootView.findViewById(R.id.results_view);
        results_view.setLayoutManager(new LinearLayoutManager(mainActivity));
        // With nested scrolling off, the list scrolls as part of main_scroll_container, whose
        // bottom-reached callback drives paging in setScrollViewListener.
        results_view.setNestedScrollingEnabled(false);
        // Row spacing comes from the DP_PX value for 15 in this activity.
        results_view.addItemDecoration(new VerticalSpaceItemDecoration((int) MibeniaUtils.DP_PX(15, mainActivity)));
        // A fresh list is created before the adapter so that the adapter and later
        // ParseEventsObject tasks share this exact object.
        feedsList = new ArrayList<>();
        adapter = new CoreEventsAdapter(mainActivity, feedsList);
        results_view.setAdapter(adapter);

        adapter.setOnItemClickListener(new CoreEventsClickListener() {
            @Override
            public void onItemClick(CoreEventsFeedItem item, View view, int position) {
                // Opens the detail screen with the tapped row's event id and the host's resortID.
                // The transition override has to follow startActivity to affect that launch.
                Intent eventDetails = new Intent(mainActivity, EventsDetails.class);
                eventDetails.putExtra("event_id", item.getId());
                eventDetails.putExtra("resort_id", mainActivity.resortID);
                startActivity(eventDetails);
                mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            }
        });

        // Resort mode: the header joins name and country through a string resource, and the
        // countdown text and its icon are hidden.
        if (holidayID == null) {
            resort_name.setText(getString(R.string.resort_name_concatenation, resortName, resortCountry));
            time_left.setVisibility(View.GONE);
            ImageView timeLeftIcon = rootView.findViewById(R.id.timeLeftImage);
            timeLeftIcon.setVisibility(View.GONE);
        } else {
            // Holiday mode: tapping the remaining time asks the host to show its counter. A
            // holiday that is finished and not ongoing has the listener removed again, so the tap
            // does nothing.
            resort_name.setText(resortLocation);
            time_left.setText(remainingTime);
            time_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.showCounter();
                }
            });
            if (isFinished && !onGoing) {
                time_left.setOnClickListener(null);
            }
        }

        topMenu = rootView.findViewById(R.id.topMenu);
        hidden_menu = rootView.findViewById(R.id.hidden_menu);
        calendar_field = rootView.findViewById(R.id.calendar_field);
        calendar_field.setTypeface(sleek_bold);
        // TYPE_NULL keeps the soft keyboard from opening. The two top fields act as toggles for
        // the drop-down panels, and both start in the active tint.
        calendar_field.setInputType(InputType.TYPE_NULL);
        changeTopMenuViewTint(calendar_field, true);
        category_field = rootView.findViewById(R.id.category_field);
        category_field.setTypeface(sleek_bold);
        category_field.setInputType(InputType.TYPE_NULL);
        changeTopMenuViewTint(category_field, true);
        top_menu_progress = rootView.findViewById(R.id.top_menu_progress);
        period_title = rootView.findViewById(R.id.period_title);
        period_title.setTypeface(sleek_bold);
        period_title.setTextColor(mainActivity.primary_color);

        reset_filters = rootView.findViewById(R.id.reset_filters);
        reset_filters.setTypeface(sleek_bold);
        // Reset restores the default period, deselects every category, closes any open panel,
        // empties the list and starts a fresh query.
        reset_filters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no option matches default_calendar_id, for example before the calendar has
                // loaded, both dates stay null and the query is sent without a range.
                String date_start = null, date_end = null;
                for (CoreEventsCalendarItem item : calendarFeedsList) {
                    if (item.getId().equals(default_calendar_id)) {
                        item.setIs_selected(true);
                        date_start = item.getDate_start();
                        date_end = item.getDate_end();
                        period_title.setText(item.getTitle());
                    } else {
                        item.setIs_selected(false);
                    }
                }
                calendarAdapter.notifyDataSetChanged();

                for (CoreEventsCategoryItem item : categoryFeedsList) {
                    item.setIs_selected(false);
                }
                categoryAdapter.notifyDataSetChanged();

                // Panel closing mirrors prepareGetEvents: the open field's arrow rotates back, the
                // other field returns to the active tint, and the panel becomes INVISIBLE while
                // hidden_menu goes GONE.
                if (calendar_view.getVisibility() == View.VISIBLE) {
                    rotateDrawable(calendar_field, true);
                    changeTopMenuViewTint(category_field, true);
                    hidden_menu.setVisibility(View.GONE);
                    calendar_view.setVisibility(View.INVISIBLE);
                    // The custom range row belongs to the calendar panel, so it is hidden together
                    // with that panel.
                    if (custom_view.getVisibility() == View.VISIBLE) {
                        custom_view.setVisibility(View.GONE);
                    }
                } else if (category_view.getVisibility() == View.VISIBLE) {
                    rotateDrawable(category_field, true);
                    changeTopMenuViewTint(calendar_field, true);
                    hidden_menu.setVisibility(View.GONE);
                    category_view.setVisibility(View.INVISIBLE);
                }
                // Paging state has to be reset before the request. Otherwise a stale next URL or a
                // set reached flag would carry over into the new result set.
                if (feedsList != null) {
                    feedsList.clear();
                }
                adapter.clearData();
                adapter.notifyDataSetChanged();
                reached = false;
                pagination_url = null;
                // cancel(false) lets a running doInBackground finish, but AsyncTask then calls
                // onCancelled instead of onPostExecute, so the old page is never appended.
                if (eventsParse != null) eventsParse.cancel(false);
                // Categories are passed as null here. The apply path passes a joined string
                // instead, which is "" when nothing is selected.
                mainActivity.getEvents(date_start, date_end, null, pagination_url);
            }
        });

        apply_filters = rootView.findViewById(R.id.apply_filters);
        apply_filters.setTypeface(sleek_bold);
        apply_filters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Apply starts a new query (paginating false) from whatever is currently selected
                // in both panels.
                prepareGetEvents(false);
            }
        });

        Drawable applyBackground = apply_filters.getBackground();
        if (applyBackground != null) {
            // The background is wrapped and mutated before tinting, so the tint stays on this
            // button and does not reach other views that share the same drawable resource.
            Drawable wrappedApplyBackground = DrawableCompat.wrap(applyBackground).mutate();
            DrawableCompat.setTint(wrappedApplyBackground, mainActivity.secondary_color);
            apply_filters.setBackground(wrappedApplyBackground);
        }

        calendar_recycler = rootView.findViewById(R.id.calendar_recycler);
        // The recycler setup only needs its own view. Its click listener reads custom_view at
        // click time, after custom_view has been assigned below.
        setupCalendarRecycler();

        category_recycler = rootView.findViewById(R.id.category_recycler);
        setupCategoryRecycler();

        calendar_view = rootView.findViewById(R.id.calendar_view);
        category_view = rootView.findViewById(R.id.category_view);
        custom_view = rootView.findViewById(R.id.custom_view);
        custom_from = rootView.findViewById(R.id.custom_from);
        custom_from.setTextColor(mainActivity.primary_color);
        custom_from.setTypeface(sleek_bold);
        custom_from.setHintTextColor(mainActivity.primary_color);
        custom_from.setInputType(InputType.TYPE_NULL);
        custom_to = rootView.findViewById(R.id.custom_to);
        custom_to.setTextColor(mainActivity.primary_color);
        custom_to.setTypeface(sleek_bold);
        custom_to.setHintTextColor(mainActivity.primary_color);
        custom_to.setInputType(InputType.TYPE_NULL);

        // Colors the custom date fields' compound drawables, background stroke, text and hint with
        // the primary color, so their background must be a StateListDrawable.
        changeCustomViewTint(custom_from);
        changeCustomViewTint(custom_to);

        calendarFrom = Calendar.getInstance();
        calendarTo = Calendar.getInstance();

        DatePickerDialog.OnDateSetListener datePicker = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Only year, month and day are replaced. The time of day stays as it was when the
                // Calendar was created.
                calendarFrom.set(Calendar.YEAR, year);
                calendarFrom.set(Calendar.MONTH, monthOfYear);
                calendarFrom.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                showDateFrom();
            }
        };

        datePickerTo = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendarTo.set(Calendar.YEAR, year);
                calendarTo.set(Calendar.MONTH, monthOfYear);
                calendarTo.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                showDateTo();
            }
        };

        // Both dialogs open on the current day.
        fromDialog = new DatePickerDialog(mainActivity, R.style.DatePicker, datePicker, calendarFrom
                .get(Calendar.YEAR), calendarFrom.get(Calendar.MONTH),
                calendarFrom.get(Calendar.DAY_OF_MONTH));

        custom_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromDialog.show();
                // Dialog buttons only exist once the dialog is shown, so their colors are set
                // after show(), and again on every show.
                fromDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mainActivity.secondary_color);
                fromDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mainActivity.secondary_color);
            }
        });

        toDialog = new DatePickerDialog(mainActivity, R.style.DatePicker, datePickerTo, calendarTo
                .get(Calendar.YEAR), calendarTo.get(Calendar.MONTH),
                calendarTo.get(Calendar.DAY_OF_MONTH));

        custom_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toDialog.show();
                toDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mainActivity.secondary_color);
                toDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mainActivity.secondary_color);
            }
        });

        // The minimum date is one second before now, which blocks earlier days in both pickers.
        // showDateFrom later raises the end picker's minimum to the chosen start.
        long datePickerLimit = System.currentTimeMillis() - 1000;
        fromDialog.getDatePicker().setMinDate(datePickerLimit);
        toDialog.getDatePicker().setMinDate(datePickerLimit);

        // Three cases. If the menu is closed, it opens on the calendar panel. If the menu is open
        // on categories, it switches to the calendar panel. If the calendar panel is already open,
        // the menu closes.
        calendar_field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped field always takes the active tint. The other field is dimmed while
                // this panel is open and turned back to active when the menu closes.
                changeTopMenuViewTint(calendar_field, true);
                if (hidden_menu.getVisibility() == View.GONE) {
                    rotateDrawable(calendar_field, false);
                    hidden_menu.setVisibility(View.VISIBLE);
                    if (category_view.getVisibility() == View.VISIBLE) {
                        category_view.setVisibility(View.INVISIBLE);
                    }
                    changeTopMenuViewTint(category_field, false);
                    calendar_view.setVisibility(View.VISIBLE);
                } else {
                    if (category_view.getVisibility() == View.VISIBLE) {
                        category_view.setVisibility(View.INVISIBLE);
                        calendar_view.setVisibility(View.VISIBLE);
                        rotateDrawable(category_field, true);
                        rotateDrawable(calendar_field, false);
                        changeTopMenuViewTint(category_field, false);
                        // Switching back from categories hides nothing of the calendar state. If
                        // the last option, the custom range, is still selected, its from/to row is
                        // shown again.
                        for (int i = 0; i < calendarFeedsList.size(); i++) {
                            if (calendarFeedsList.get(i).getIs_selected()) {
                                if (calendarFeedsList.size() - 1 == i) {
                                    if (custom_view.getVisibility() == View.GONE) {
                                        custom_view.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                }
                            }
                        }
                    } else {
                        rotateDrawable(calendar_field, true);
                        changeTopMenuViewTint(category_field, true);
                        hidden_menu.setVisibility(View.GONE);
                        calendar_view.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // Mirrors the calendar handler with the roles swapped. The custom range row is hidden
        // whenever the category panel takes over.
        category_field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTopMenuViewTint(category_field, true);
                if (hidden_menu.getVisibility() == View.GONE) {
                    rotateDrawable(category_field, false);
                    hidden_menu.setVisibility(View.VISIBLE);
                    if (calendar_view.getVisibility() == View.VISIBLE) {
                        calendar_view.setVisibility(View.INVISIBLE);
                    }
                    if (custom_view.getVisibility() == View.VISIBLE) {
                        custom_view.setVisibility(View.GONE);
                    }
                    changeTopMenuViewTint(calendar_field, false);
                    category_view.setVisibility(View.VISIBLE);
                } else {
                    if (calendar_view.getVisibility() == View.VISIBLE) {
                        calendar_view.setVisibility(View.INVISIBLE);
                        category_view.setVisibility(View.VISIBLE);
                        rotateDrawable(calendar_field, true);
                        rotateDrawable(category_field, false);
                        changeTopMenuViewTint(calendar_field, false);
                        if (custom_view.getVisibility() == View.VISIBLE) {
                            custom_view.setVisibility(View.GONE);
                        }
                    } else {
                        rotateDrawable(category_field, true);
                        changeTopMenuViewTint(calendar_field, true);
                        hidden_menu.setVisibility(View.GONE);
                        category_view.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        progress_view = rootView.findViewById(R.id.progress_view);
        main_scroll_container = rootView.findViewById(R.id.main_scroll_container);
        // Main_scroll_container must be assigned before this call, because the listener is
        // attached to it right away.
        setScrollViewListener();
    }

    /**
     * The bottom-reached callback sets reached before checking pagination_url. With no next page,
     * further bottom hits are ignored until a new query or a finished page clears the flag.
     */
    private void setScrollViewListener() {
        main_scroll_container.setOnBottomReachedListener(
                new ScrollViewListener.OnBottomReachedListener() {
                    @Override
                    public void onBottomReached() {
                        if (!reached) {
                            reached = true;
                            if (pagination_url == null) {
                                return;
                            }
                            // The request goes out with paginating true, which keeps the current
                            // rows and the stored next URL.
                            prepareGetEvents(true);
                        }
                    }
                });
    }

    /**
     * Builds one events request from the UI state. A custom range needs both dates. Otherwise the
     * dates come from the selected period option, and when several are selected the last one in
     * the list wins. With paginating false the list and paging state are reset first.
     */
    private void prepareGetEvents(Boolean paginating) {
        String date_start = null, date_end = null;
        if (custom_view.getVisibility() == View.VISIBLE) {
            // Custom range with an empty field: the row shakes and the method returns early, so
            // the menu stays open and no request is made.
            if (TextUtils.isEmpty(custom_from.getText().toString()) || TextUtils.isEmpty(custom_to.getText().toString())) {
                Animation a = AnimationUtils.loadAnimation(mainActivity, R.anim.shake);
                custom_view.startAnimation(a);
                return;
            } else {
                date_start = custom_from.getText().toString();
                date_end = custom_to.getText().toString();
                // The header takes the last option's title, since that option stands for the
                // custom range.
                if (calendarFeedsList != null && calendarFeedsList.size() > 0) {
                    CoreEventsCalendarItem lastItem = calendarFeedsList.get(calendarFeedsList.size() - 1);
                    period_title.setText(lastItem.getTitle());
                }
            }
        } else {
            for (CoreEventsCalendarItem item : calendarFeedsList) {
                if (item.getIs_selected()) {
                    date_start = item.getDate_start();
                    date_end = item.getDate_end();
                    this.period_title.setText(item.getTitle());
                }
            }
        }

        List<Integer> selected_categories = new ArrayList<>();
        for (CoreEventsCategoryItem item : categoryFeedsList) {
            if (item.getIs_selected()) {
                selected_categories.add(item.getId());
            }
        }
        // Selected ids are joined with commas. For example, ids 3 and 7 give "3,7", and no
        // selection gives "".
        String categories = TextUtils.join(",", selected_categories);

        if (calendar_view.getVisibility() == View.VISIBLE) {
            rotateDrawable(calendar_field, true);
            changeTopMenuViewTint(category_field, true);
            hidden_menu.setVisibility(View.GONE);
            calendar_view.setVisibility(View.INVISIBLE);
        } else if (category_view.getVisibility() == View.VISIBLE) {
            rotateDrawable(category_field, true);
            changeTopMenuViewTint(calendar_field, true);
            hidden_menu.setVisibility(View.GONE);
            category_view.setVisibility(View.INVISIBLE);
        }

        // The spinner is stopped in ParseEventsObject.onPostExecute, so it stays visible until an
        // events response has been parsed.
        progress_view.startAnimation();
        progress_view.setVisibility(View.VISIBLE);
        // Only a new query clears rows and paging and cancels the running parse. Paging keeps
        // them, so pagination_url below is the next page's URL.
        if (!paginating) {
            if (feedsList != null) {
                feedsList.clear();
            }
            adapter.clearData();
            adapter.notifyDataSetChanged();
            reached = false;
            pagination_url = null;
            if (eventsParse != null) eventsParse.cancel(false);
        }
        // On a new query pagination_url is null at this point. On paging it holds the next URL
        // from the previous response.
        mainActivity.getEvents(date_start, date_end, categories, pagination_url);
    }

    /**
     * Writes the chosen start in yyyy-MM-dd form; Locale.US keeps the digits ASCII. The end dialog
     * is then rebuilt to open on the start date with that date as its minimum, and the end field
     * is cleared so a stale end before the new start can't be sent.
     */
    private void showDateFrom() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        custom_from.setText(sdf.format(calendarFrom.getTime()));
        toDialog = new DatePickerDialog(mainActivity, R.style.DatePicker, datePickerTo, calendarFrom
                .get(Calendar.YEAR), calendarFrom.get(Calendar.MONTH),
                calendarFrom.get(Calendar.DAY_OF_MONTH));
        toDialog.getDatePicker().setMinDate(calendarFrom.getTimeInMillis());
        custom_to.setText("");
    }

    /**
     * Writes the chosen end date into its field in the same yyyy-MM-dd form.
     */
    private void showDateTo() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        custom_to.setText(sdf.format(calendarTo.getTime()));
    }

    @SuppressLint("ObjectAnimatorBinding")
    private void rotateDrawable(EditText v, Boolean state) {
        Drawable[] drawables = v.getCompoundDrawablesRelative();
        ObjectAnimator animator = null;
        if (drawables[2] != null) {
            if (state) {
                animator = ObjectAnimator.ofInt(drawables[2], "level", 10000, 0);
                animator.setDuration(400);
            } else {
                animator = ObjectAnimator.ofInt(drawables[2], "level", 0, 10000);
                animator.setDuration(400);
            }
        }
        if (animator != null)
            animator.start();
    }

    /**
     * The calendar panel is single-choice. Tapping the selected option does nothing, and any other
     * tap clears all flags and selects the tapped one.
     */
    private void setupCalendarRecycler() {
        calendar_recycler.setLayoutManager(new LinearLayoutManager(mainActivity));
        calendar_recycler.setNestedScrollingEnabled(false);
        calendarAdapter = new CoreEventsCalendarAdapter(mainActivity, calendarFeedsList);
        calendar_recycler.setAdapter(calendarAdapter);
        calendarAdapter.setEditing(true);
        calendarAdapter.notifyDataSetChanged();

        calendarAdapter.setOnItemClickListener(new CoreEventsCalendarClickListener() {
            @Override
            public void onItemClick(CoreEventsCalendarItem item, View view, int position) {
                if (item.getIs_selected()) {
                    return;
                }
                for (CoreEventsCalendarItem model : calendarFeedsList) {
                    model.setIs_selected(false);
                }
                // All rows are refreshed after clearing so the old selection disappears. The new
                // row is then marked and refreshed by position.
                calendarAdapter.notifyDataSetChanged();
                item.setIs_selected(true);
                calendarAdapter.notifyItemChanged(position);
                // The last position is the custom range option. Selecting it shows the from/to
                // row, and any other option hides it.
                custom_view.setVisibility(position == calendarFeedsList.size() - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * The category panel is multi-choice: each tap flips that one item's flag and refreshes only
     * its row.
     */
    private void setupCategoryRecycler() {
        category_recycler.setLayoutManager(new LinearLayoutManager(mainActivity));
        category_recycler.setNestedScrollingEnabled(false);
        categoryAdapter = new CoreEventsCategoryAdapter(mainActivity, categoryFeedsList);
        category_recycler.setAdapter(categoryAdapter);
        categoryAdapter.setEditing(true);
        categoryAdapter.notifyDataSetChanged();

        categoryAdapter.setOnItemClickListener(new CoreEventsCategoryClickListener() {
            @Override
            public void onItemClick(CoreEventsCategoryItem item, View view, int position) {
                item.setIs_selected(!item.getIs_selected());
                categoryAdapter.notifyItemChanged(position);
            }
        });
    }

    @SuppressLint("NewApi")
    private void changeCustomViewTint(EditText v) {
        Drawable[] drawables = v.getCompoundDrawablesRelative();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    drawable.setColorFilter(new BlendModeColorFilter(mainActivity.primary_color, BlendMode.SRC_ATOP));
                } else {
                    drawable.setColorFilter(mainActivity.primary_color, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        StateListDrawable states = (StateListDrawable) v.getBackground().mutate();
        DrawableContainer.DrawableContainerState containerState = (DrawableContainer.DrawableContainerState) states.getConstantState();
        if (containerState != null) {
            Drawable[] children = containerState.getChildren();
            if (children != null) {
                GradientDrawable gradientDrawable = (GradientDrawable) children[0];
                gradientDrawable.setStroke(1, mainActivity.primary_color);
            }
        }
        v.setTextColor(mainActivity.primary_color);
        v.setHintTextColor(mainActivity.primary_color);
    }

    /**
     * state true paints the field in the primary color, and false in the fixed #aaaaaa color.
     * Drawables, background stroke and text are all painted. Each compound drawable is mutated
     * before tinting so the color stays on this field.
     */
    private void changeTopMenuViewTint(EditText v, Boolean state) {
        Drawable[] drawables = v.getCompoundDrawablesRelative();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.mutate().setColorFilter(state ? mainActivity.primary_color : Color.parseColor("#aaaaaa"), PorterDuff.Mode.SRC_ATOP);
            }
        }
        // The same background shape rules apply here as in changeCustomViewTint: a
        // StateListDrawable whose first child is a GradientDrawable.
        StateListDrawable states = (StateListDrawable) v.getBackground().mutate();
        DrawableContainer.DrawableContainerState containerState = (DrawableContainer.DrawableContainerState) states.getConstantState();
        if (containerState != null) {
            Drawable[] children = containerState.getChildren();
            if (children != null) {
                GradientDrawable gradientDrawable = (GradientDrawable) children[0];
                gradientDrawable.setStroke(1, state ? mainActivity.primary_color : Color.parseColor("#aaaaaa"));
            }
        }
        v.setTextColor(state ? mainActivity.primary_color : Color.parseColor("#aaaaaa"));
    }

    /**
     * Scrolls the container back to the top over 500 ms by animating its scrollY property.
     */
    public void refresh() {
        ObjectAnimator animation = ObjectAnimator.ofInt(main_scroll_container, "scrollY", 0);
        animation.setDuration(500);
        animation.start();
    }

    /**
     * The null check covers a call made before onViewCreated has found the scroll container.
     */
    public void willBeDisplayed() {
        if (main_scroll_container != null) {
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_in);
            main_scroll_container.startAnimation(fadeIn);
        }
    }

    public void willBeHidden() {
        if (main_scroll_container != null) {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_out);
            main_scroll_container.startAnimation(fadeOut);
        }
    }

    /**
     * The task is kept in eventsParse so that a reset or a new query can cancel it before its rows
     * are appended. A null response starts no task.
     */
    void parseEvents(JSONObject object) {
        if (object == null) {
            return;
        }
        eventsParse = new ParseEventsObject(mainActivity, object, feedsList, adapter);
        eventsParse.execute();
    }

    /**
     * The task starts from the current default_calendar_id and replaces it only when an option in
     * the response is flagged default. Views are handed over so the task can set their texts after
     * parsing.
     */
    void parseCalendar(JSONObject object) {
        if (object == null) {
            return;
        }
        new ParseCalendarObject(mainActivity, object, calendarFeedsList, calendarAdapter, calendar_field,
                category_field, custom_from, custom_to, reset_filters, apply_filters, calendar_view, category_view,
                default_calendar_id).execute();
    }

    /**
     * On success the task shows topMenu and starts the first events query, so events are first
     * requested only after categories have been parsed.
     */
    void parseCategories(JSONObject object) {
        if (object == null) {
            return;
        }
        new ParseCategoryObject(mainActivity, object, categoryFeedsList, categoryAdapter, topMenu).execute();
    }

    /**
     * The result is the JSONException that ended parsing, or null on success. Rows go into parsed
     * first and are only added to the shared list in onPostExecute, on the main thread.
     */
    private static class ParseEventsObject extends AsyncTask<Void, Void, JSONException> {
        private WeakReference<UserTabBar> activityReference;
        private JSONObject object;
        private List<CoreEventsFeedItem> list;
        private CoreEventsAdapter adapter;
        private List<CoreEventsFeedItem> parsed = new ArrayList<>();
        private boolean hasNextUrl = false;
        private String nextUrl;

        ParseEventsObject(UserTabBar activity, JSONObject object, List<CoreEventsFeedItem> feedsList, CoreEventsAdapter adapter) {
            activityReference = new WeakReference<>(activity);
            this.object = object;
            list = feedsList;
            this.adapter = adapter;
        }

        @Override
        protected JSONException doInBackground(Void... voids) {
            // The activity is held weakly so a running task doesn't keep it alive. If it is gone,
            // parsing is skipped and onPostExecute returns early as well.
            UserTabBar activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            try {
                // A status that is missing or not an Integer counts as 404. Only an Integer 200
                // gets past the check below; anything else returns an error without reading
                // pagination or data.
                Integer status = 404;
                if (object.has("status")) {
                    Object s = object.get("status");
                    if (s instanceof Integer) {
                        status = (Integer) s;
                    }
                }

                if (status != 200) {
                    return new JSONException("status error");
                }

                // hasNextUrl is set only when the "next_url" key exists. That lets onPostExecute
                // tell an explicit end of paging apart from a response that says nothing about it.
                if (object.has("pagination")) {
                    Object pagination = object.get("pagination");
                    if (pagination instanceof JSONObject) {
                        JSONObject paginationObject = (JSONObject) pagination;
                        if (paginationObject.has("next_url")) {
                            Object next_url = paginationObject.get("next_url");
                            if (next_url instanceof String) {
                                // This is kept here and written in onPostExecute into the fragment
                                // the activity holds in currentFragmentEvents. A non-string next_url,
                                // such as JSON null, clears it and stops paging. A response
                                // without a next_url key leaves the previous value in place.
                                nextUrl = (String) next_url;
                            } else {
                                nextUrl = null;
                            }
                            hasNextUrl = true;
                        }
                    }
                }

                if (object.has("data")) {
                    Object data = object.get("data");
                    if (data instanceof JSONArray) {
                        JSONArray dataArray = (JSONArray) data;
                        if (dataArray.length() > 0) {
                            // Every entry makes one row, even when none of its fields match.
                            // Fields that are absent or of the wrong type keep the item's
                            // defaults.
                            for (int x = 0; x < dataArray.length(); x++) {
                                CoreEventsFeedItem feed_item = new CoreEventsFeedItem();
                                // An entry that is not an object makes getJSONObject throw.
                                // Parsing stops there, and rows already in parsed are still
                                // appended before the alert is shown.
                                JSONObject entry = dataArray.getJSONObject(x);
                                if (entry != null) {
                                    if (entry.has("Event")) {
                                        Object event = entry.get("Event");
                                        if (event instanceof JSONObject) {
                                            JSONObject event_object = (JSONObject) event;
                                            if (event_object.has("id")) {
                                                Object event_id = event_object.get("id");
                                                if (event_id instanceof String) {
                                                    feed_item.setId((String) event_id);
                                                }
                                            }

                                            if (event_object.has("thumb")) {
                                                Object thumb = event_object.get("thumb");
                                                if (thumb instanceof String) {
                                                    feed_item.setThumb((String) thumb);
                                                }
                                            }

                                            if (event_object.has("when_description")) {
                                                Object when_description = event_object.get("when_description");
                                                if (when_description instanceof String) {
                                                    feed_item.setWhen_desc((String) when_description);
                                                }
                                            }

                                            if (event_object.has("name")) {
                                                Object name = event_object.get("name");
                                                if (name instanceof String) {
                                                    feed_item.setName((String) name);
                                                }
                                            }

                                            if (event_object.has("has_video")) {
                                                Object has_video = event_object.get("has_video");
                                                if (has_video instanceof Boolean) {
                                                    feed_item.setHas_video((Boolean) has_video);
                                                }
                                            }
                                        }
                                    }

                                    if (entry.has("GeoObject")) {
                                        Object geo = entry.get("GeoObject");
                                        if (geo instanceof JSONObject) {
                                            JSONObject geoObj = (JSONObject) geo;
                                            if (geoObj.has("route")) {
                                                Object route = geoObj.get("route");
                                                if (route instanceof String) {
                                                    feed_item.setRoute((String) route);
                                                }
                                            }
                                        }
                                    }

                                    if (entry.has("Category")) {
                                        Object category = entry.get("Category");
                                        if (category instanceof JSONArray) {
                                            JSONArray categoryArray = (JSONArray) category;
                                            List<String> categories = new ArrayList<>();
                                            if (categoryArray.length() > 0) {
                                                for (int y = 0; y < categoryArray.length(); y++) {
                                                    JSONObject categoryObject = categoryArray.getJSONObject(y);
                                                    if (categoryObject.has("name")) {
                                                        Object categoryName = categoryObject.get("name");
                                                        if (categoryName instanceof String) {
                                                            categories.add((String) categoryName);
                                                        }
                                                    }
                                                }
                                            }
                                            if (!categories.isEmpty()) {
                                                // Category names are joined with a spaced bullet.
                                                // For example, "Music" and "Kids" give "Music •
                                                // Kids", and a row with no names keeps the default
                                                // category.
                                                feed_item.setCategory(TextUtils.join(" \u2022 ", categories));
                                            }
                                        }
                                    }
                                }

                                // Rows are collected here, off the main thread, and join the shared
                                // list in onPostExecute, where the adapter is told about them.
                                parsed.add(feed_item);
                            }
                        }
                    }
                }
            } catch (final JSONException e) {
                e.printStackTrace();
                return e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONException e) {
            final UserTabBar activity = activityReference.get();
            if (activity == null) {
                return;
            }

            // The spinner started in prepareGetEvents is stopped on success and on error alike.
            activity.currentFragmentEvents.progress_view.stopAnimation();
            activity.currentFragmentEvents.progress_view.setVisibility(View.GONE);

            if (hasNextUrl) {
                activity.currentFragmentEvents.pagination_url = nextUrl;
            }
            // Rows are appended, not swapped in, so a page adds to earlier pages. A new query has
            // already emptied the list.
            list.addAll(parsed);
            adapter.notifyDataSetChanged();

            // Parsing or status failures show the host's alert with its "title", "content" and
            // "button" texts. The button only dismisses the alert.
            if (e != null) {
                final MibeniaAlertView mibeniaAlertView = new MibeniaAlertView(activity);
                mibeniaAlertView.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                mibeniaAlertView.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mibeniaAlertView.dialog.dismiss();
                    }
                });
            } else {
                // reached is cleared only after the list has laid out its new rows, so the scroll
                // position reflects the longer list before another bottom hit can request a page.
                // The listener removes itself after running once.
                activity.currentFragmentEvents.results_view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        activity.currentFragmentEvents.results_view.removeOnLayoutChangeListener(this);
                        activity.currentFragmentEvents.reached = false;
                    }
                });

                if (activity.currentFragmentEvents.main_scroll_container.getVisibility() == View.GONE) {
                    activity.currentFragmentEvents.main_scroll_container.setVisibility(View.VISIBLE);
                }

                // An empty list after a successful parse, such as a first query with no matches,
                // shows the no-results tooltip under the filter menu.
                if (list.isEmpty()) {
                    activity.currentFragmentEvents.noEventsTooltip();
                }
            }
        }
    }

    /**
     * Parses the period options and the menu labels. Labels are gathered in the translations map
     * and applied to the weakly held views in onPostExecute.
     */
    private static class ParseCalendarObject extends AsyncTask<Void, Void, JSONException> {
        private HashMap<String, String> translations = new HashMap<>();
        private WeakReference<UserTabBar> activityReference;
        private JSONObject object;
        private List<CoreEventsCalendarItem> list;
        private CoreEventsCalendarAdapter adapter;
        private WeakReference<EditText> calendar_field, category_field, from_field, to_field;
        private WeakReference<Button> reset_filters, apply_filters;
        private WeakReference<RelativeLayout> calendar_view, category_view;
        private Integer default_calendar_id;

        ParseCalendarObject(UserTabBar activity, JSONObject object, List<CoreEventsCalendarItem> feedsList, CoreEventsCalendarAdapter adapter, EditText calendarField, EditText categoryField, EditText fromField, EditText toField, Button resetButton, Button applyButton, RelativeLayout calendarView, RelativeLayout categoryView, Integer default_calendar_id) {
            activityReference = new WeakReference<>(activity);
            this.object = object;
            list = feedsList;
            this.adapter = adapter;
            calendar_field = new WeakReference<>(calendarField);
            category_field = new WeakReference<>(categoryField);
            from_field = new WeakReference<>(fromField);
            to_field = new WeakReference<>(toField);
            reset_filters = new WeakReference<>(resetButton);
            apply_filters = new WeakReference<>(applyButton);
            calendar_view = new WeakReference<>(calendarView);
            category_view = new WeakReference<>(categoryView);
            this.default_calendar_id = default_calendar_id;
        }

        @Override
        protected JSONException doInBackground(Void... voids) {
            UserTabBar activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            try {
                // The same status rule as the events task applies: only an Integer 200 continues,
                // and anything else becomes an error result.
                Integer status = 404;
                if (object.has("status")) {
                    Object s = object.get("status");
                    if (s instanceof Integer) {
                        status = (Integer) s;
                    }
                }

                if (status != 200) {
                    return new JSONException("status error");
                }

                if (object.has("data")) {
                    Object data = object.get("data");
                    if (data instanceof JSONObject) {
                        JSONObject dataObject = (JSONObject) data;

                        // Only five keys are read from translations: title, from, to,
                        // reset_filters and apply. A missing key leaves that view's text
                        // unchanged.
                        if (dataObject.has("translations")) {
                            Object translationsObject = dataObject.get("translations");
                            if (translationsObject instanceof JSONObject) {
                                JSONObject translations = (JSONObject) translationsObject;

                                if (translations.has("title")) {
                                    Object title = translations.get("title");
                                    if (title instanceof String) {
                                        this.translations.put("title", (String) title);
                                    }
                                }

                                if (translations.has("from")) {
                                    Object from = translations.get("from");
                                    if (from instanceof String) {
                                        this.translations.put("from", (String) from);
                                    }
                                }

                                if (translations.has("to")) {
                                    Object to = translations.get("to");
                                    if (to instanceof String) {
                                        this.translations.put("to", (String) to);
                                    }
                                }

                                if (translations.has("reset_filters")) {
                                    Object reset_filters = translations.get("reset_filters");
                                    if (reset_filters instanceof String) {
                                        this.translations.put("reset_filters", (String) reset_filters);
                                    }
                                }

                                if (translations.has("apply")) {
                                    Object apply = translations.get("apply");
                                    if (apply instanceof String) {
                                        this.translations.put("apply", (String) apply);
                                    }
                                }
                            }
                        }

                        if (dataObject.has("options")) {
                            Object options = dataObject.get("options");
                            if (options instanceof JSONArray) {
                                JSONArray optionsArray = (JSONArray) options;
                                if (optionsArray.length() > 0) {
                                    for (int y = 0; y < optionsArray.length(); y++) {
                                        CoreEventsCalendarItem option = new CoreEventsCalendarItem();
                                        // The id defaults to 0 when absent or not an Integer, so
                                        // such an option can match a default_calendar_id of 0.
                                        Integer id = 0;
                                        Boolean is_default_boolean = false;

                                        JSONObject optionObject = optionsArray.getJSONObject(y);
                                        if (optionObject != null) {
                                            if (optionObject.has("id")) {
                                                Object object_id = optionObject.get("id");
                                                if (object_id instanceof Integer) {
                                                    id = (Integer) object_id;
                                                    option.setId(id);
                                                }
                                            }

                                            if (optionObject.has("default")) {
                                                Object is_default = optionObject.get("default");
                                                if (is_default instanceof Boolean) {
                                                    is_default_boolean = (Boolean) is_default;
                                                    option.setIs_default(is_default_boolean);
                                                    // If several options are flagged default, the last
                                                    // one sets the id and the header title, but every
                                                    // flagged option starts out selected.
                                                    if (is_default_boolean) {
                                                        default_calendar_id = id;
                                                    }
                                                }
                                            }

                                            if (optionObject.has("title")) {
                                                Object object_title = optionObject.get("title");
                                                if (object_title instanceof String) {
                                                    String title = (String) object_title;
                                                    option.setTitle(title);
                                                    // Only the default option's title becomes
                                                    // "period_title". The default flag is read before
                                                    // the title, so the order of these checks matters.
                                                    if (is_default_boolean) {
                                                        this.translations.put("period_title", title);
                                                    }
                                                }
                                            }

                                            if (optionObject.has("date_start")) {
                                                Object object_date_start = optionObject.get("date_start");
                                                if (object_date_start instanceof String) {
                                                    option.setDate_start((String) object_date_start);
                                                }
                                            }

                                            if (optionObject.has("date_end")) {
                                                Object object_date_end = optionObject.get("date_end");
                                                if (object_date_end instanceof String) {
                                                    option.setDate_end((String) object_date_end);
                                                }
                                            }
                                        }
                                        // The initial selection follows the default flag, so
                                        // prepareGetEvents has a period to read before the user
                                        // opens the menu.
                                        option.setIs_selected(option.getIs_default());
                                        list.add(option);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (final JSONException e) {
                e.printStackTrace();
                return e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONException e) {
            final UserTabBar activity = activityReference.get();
            if (activity == null) {
                return;
            }

            if (e != null) {
                final MibeniaAlertView mibeniaAlertView = new MibeniaAlertView(activity);
                mibeniaAlertView.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                mibeniaAlertView.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mibeniaAlertView.dialog.dismiss();
                    }
                });
            } else {
                adapter.notifyDataSetChanged();
                // The fragment's reset button reads this value to reselect the default option.
                activity.currentFragmentEvents.default_calendar_id = this.default_calendar_id;

                // HashMap order is unspecified, but each key targets a different view, so the
                // order has no effect. The "period_title" case also makes the header visible if it
                // was GONE.
                for (String key : translations.keySet()) {
                    String value = translations.get(key);
                    switch (key) {
                        case "apply":
                            apply_filters.get().setText(value);
                            break;
                        case "category":
                            category_field.get().setText(value);
                            break;
                        case "from":
                            from_field.get().setHint(value);
                            break;
                        case "to":
                            to_field.get().setHint(value);
                            break;
                        case "title":
                            calendar_field.get().setText(value);
                            break;
                        case "reset_filters":
                            reset_filters.get().setText(value);
                            break;
                        case "period_title":
                            if (activity.currentFragmentEvents.period_title.getVisibility() == View.GONE) {
                                activity.currentFragmentEvents.period_title.setVisibility(View.VISIBLE);
                            }
                            activity.currentFragmentEvents.period_title.setText(value);
                            break;
                        default:
                            break;
                    }
                }

                // Both panels get the DP_PX value for 35 times the number of options. For example,
                // 4 options make each panel four times that value tall, and the category panel
                // uses the period count too.
                int customHeight = (int) MibeniaUtils.DP_PX(35, activity) * list.size();

                RelativeLayout calendar = calendar_view.get();
                RelativeLayout category = category_view.get();

                ViewGroup.LayoutParams calendar_layout_params = calendar.getLayoutParams();
                calendar_layout_params.height = customHeight;
                calendar.requestLayout();

                ViewGroup.LayoutParams category_layout_params = category.getLayoutParams();
                category_layout_params.height = customHeight;
                category.requestLayout();
            }
        }

    }

    /**
     * Parses the category list into unselected items. On success it reveals the filter menu and
     * starts the first events query.
     */
    private static class ParseCategoryObject extends AsyncTask<Void, Void, JSONException> {
        private WeakReference<UserTabBar> activityReference;
        private JSONObject object;
        private List<CoreEventsCategoryItem> list;
        private CoreEventsCategoryAdapter adapter;
        private WeakReference<LinearLayout> topMenu;

        ParseCategoryObject(UserTabBar activity, JSONObject object, List<CoreEventsCategoryItem> feedsList, CoreEventsCategoryAdapter adapter, LinearLayout topMenu) {
            activityReference = new WeakReference<>(activity);
            this.object = object;
            list = feedsList;
            this.adapter = adapter;
            this.topMenu = new WeakReference<>(topMenu);
        }

        @Override
        protected JSONException doInBackground(Void... voids) {
            UserTabBar activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            try {
                // The same status rule applies: a missing or non-Integer status counts as 404 and
                // returns an error.
                Integer status = 404;
                if (object.has("status")) {
                    Object s = object.get("status");
                    if (s instanceof Integer) {
                        status = (Integer) s;
                    }
                }

                if (status != 200) {
                    return new JSONException("status error");
                }

                if (object.has("data")) {
                    Object data = object.get("data");
                    if (data instanceof JSONArray) {
                        JSONArray dataArray = (JSONArray) data;
                        if (dataArray.length() > 0) {
                            for (int x = 0; x < dataArray.length(); x++) {
                                CoreEventsCategoryItem feed_item = new CoreEventsCategoryItem();
                                JSONObject objectX = dataArray.getJSONObject(x);

                                if (objectX != null) {
                                    if (objectX.has("Category")) {
                                        Object category = objectX.get("Category");
                                        if (category instanceof JSONObject) {
                                            JSONObject categoryObject = (JSONObject) category;
                                            if (categoryObject.has("id")) {
                                                Object id = categoryObject.get("id");
                                                // Ids arrive as strings and are stored as Integers,
                                                // so "12" becomes 12. That number is later joined
                                                // into the comma-separated categories string.
                                                if (id instanceof String) {
                                                    feed_item.setId(Integer.valueOf((String) id));
                                                }
                                            }

                                            if (categoryObject.has("name")) {
                                                Object name = categoryObject.get("name");
                                                if (name instanceof String) {
                                                    feed_item.setTitle((String) name);
                                                }
                                            }
                                        }
                                    }
                                }

                                // Every category starts unselected, so the first query carries
                                // categories "" unless the user selects some.
                                feed_item.setIs_selected(false);
                                list.add(feed_item);
                            }
                        }
                    }
                }
            } catch (final JSONException e) {
                e.printStackTrace();
                return e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONException e) {
            final UserTabBar activity = activityReference.get();
            if (activity == null) {
                return;
            }

            if (e != null) {
                final MibeniaAlertView mibeniaAlertView = new MibeniaAlertView(activity);
                mibeniaAlertView.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                mibeniaAlertView.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mibeniaAlertView.dialog.dismiss();
                    }
                });
            } else {
                adapter.notifyDataSetChanged();
                topMenu.get().setVisibility(View.VISIBLE);
                // The first events query runs here with paginating false. If the calendar has not
                // been parsed yet, no option is selected and the dates go out as null.
                activity.currentFragmentEvents.prepareGetEvents(false);
            }
        }
    }

    /**
     * Shows a dismissible popover below topMenu. Its text comes from Localize.translate, with the
     * string resource used when that returns null. The dialog window's status and navigation bar
     * colors are set to the same translucent outside color.
     */
    private void noEventsTooltip() {
        View view = View.inflate(mainActivity, R.layout.popover_tutorial, null);
        String noResultsText = Localize.translate(mainActivity, "UserTabBar", "UserTabBarPlaces", "updatesLabelNoResults");
        if (noResultsText == null) {
            noResultsText = getString(R.string.user_tab_bar_no_result_title);
        }

        TextView titleView = view.findViewById(R.id.tutorial_title);
        titleView.setTextSize(15);
        titleView.setTypeface(mainActivity.SLEEKL);
        titleView.setText(noResultsText);

        EasyDialog tooltip = new EasyDialog(mainActivity)
                .setLayout(view)
                .setBackgroundColor(mainActivity.secondary_color)
                .setLocationByAttachedView(topMenu)
                .setGravity(EasyDialog.GRAVITY_BOTTOM)
                .setAnimationAlphaShow(100, 0.0f, 1.0f)
                .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight(20, 20)
                .setOutsideColor(getResources().getColor(R.color.outside_color_trans));
        tooltip.show();

        Window window = tooltip.getDialog().getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.outside_color_trans));
            window.setNavigationBarColor(getResources().getColor(R.color.outside_color_trans));
        }
    }
}
