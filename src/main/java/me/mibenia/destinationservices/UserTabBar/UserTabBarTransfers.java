/*
 * Fragment for the transfers tab. It shows a header built from the hosting activity's intent
 * extras, and a form for a booking reference, a lead name and a date picked from a calendar
 * dialog. The hosting UserTabBar supplies the font, colours and bottom navigation. Once all three
 * fields are filled, the form hands the search to that activity's tryFindTransfers. A JSON result
 * passed to didFinishLoading either opens the detail screen with the first record or shows a
 * not-found snackbar, and willBeDisplayed and willBeHidden fade the scroll container and toggle
 * the bottom navigation.
 */
package me.mibenia.destinationservices.UserTabBar;

import android.animation.ObjectAnimator;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import com.google.android.material.snackbar.Snackbar;

import de.mateware.snacky.Snacky;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTabBarTransfers extends Fragment {

    /**
     * Set in onCreateView from getActivity(), so it is only valid while the fragment is attached
     * to a UserTabBar; every styling and navigation call below goes through it.
     */
    private UserTabBar mainActivity;

    private FrameLayout fragmentContainer;
    private EditText lead_field;
    private EditText choose_field;
    private EditText booking_field;
    /**
     * Holds the date last picked in the dialog; it starts at the current date and setDate formats
     * it into choose_field.
     */
    private Calendar calendar;
    private DatePickerDialog choose_dialog;

    public Button find_button;
    public CircularProgressView spinner;

    /**
     * These header values come from the intent extras. Which of them are filled depends on whether
     * a country_name extra is present.
     */
    private String resortName = null;
    private String resortCountry = null;
    private String resortLocation = null;
    private String remainingTime = null;
    private boolean isFinished = false;
    private boolean onGoing = false;
    private String holidayID = null;

    /**
     * Stores the index in the fragment's arguments bundle rather than a field, because arguments
     * are kept when the system recreates the fragment.
     */
    public static UserTabBarTransfers newInstance(int index) {

        UserTabBarTransfers f = new UserTabBarTransfers();

        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.user_tab_bar_transfers, container, false);

        if (getActivity() != null) {

            mainActivity = ((UserTabBar) getActivity());

            TextView resort_name = (TextView) rootView.findViewById(R.id.resort_name);
            resort_name.setTypeface(mainActivity.SLEEKB);
            resort_name.setTextSize(13);

            LinearLayout bottomTextsLayout = (LinearLayout) rootView.findViewById(R.id.bottomTextsLayout);
            bottomTextsLayout.setBackgroundColor(mainActivity.secondary_color);

            TextView time_left = (TextView) rootView.findViewById(R.id.time_left);
            time_left.setTypeface(mainActivity.SLEEKB);
            time_left.setTextSize(13);

            // A country_name extra marks the resort-only case: only the name and country are read,
            // so holidayID stays null and the holiday layout below is skipped.
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null) {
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

            // Without a holiday there is no countdown, so the header shows name and country
            // through the format resource and hides both the time text and its icon.
            if (holidayID == null) {

                resort_name.setText(getString(R.string.resort_name_concatenation, resortName, resortCountry));
                time_left.setVisibility(View.GONE);

                ImageView timeLeftImage = (ImageView) rootView.findViewById(R.id.timeLeftImage);
                timeLeftImage.setVisibility(View.GONE);

            } else {

                resort_name.setText(resortLocation);
                time_left.setText(remainingTime);

                time_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mainActivity.showCounter();
                    }
                });
                // A finished holiday that is not ongoing loses the click listener just set, so
                // tapping the remaining time no longer opens the counter.
                if (isFinished && !onGoing) {
                    time_left.setOnClickListener(null);
                }
            }

            // The assignment compiles only because ScrollViewListener is a FrameLayout subtype.
            // The field stays null when there was no activity, which is why willBeDisplayed and
            // willBeHidden test it.
            fragmentContainer = (ScrollViewListener) rootView.findViewById(R.id.scrollView);
        }

        setupContentView(rootView);

        return rootView;
    }

    /**
     * Finds the form views, applies the host's font and colours, wires up the date dialog and the
     * find button, and sets localized texts. It relies on mainActivity having been set first.
     */
    private void setupContentView(View rootView) {

        TextView main_label = (TextView) rootView.findViewById(R.id.main_label);
        ImageView main_icon = (ImageView) rootView.findViewById(R.id.main_icon);
        booking_field = (EditText) rootView.findViewById(R.id.booking_field);
        lead_field = (EditText) rootView.findViewById(R.id.lead_field);
        choose_field = (EditText) rootView.findViewById(R.id.choose_field);
        find_button = (Button) rootView.findViewById(R.id.find_button);
        spinner = (CircularProgressView) rootView.findViewById(R.id.spinner);

        // FORMAT

        main_label.setTextColor(mainActivity.primary_color);
        main_label.setTypeface(mainActivity.SLEEKB);
        main_label.setTextSize(20);
        main_icon.setColorFilter(mainActivity.secondary_color);

        booking_field.setTypeface(mainActivity.SLEEKB);
        booking_field.setTextSize(14);
        lead_field.setTypeface(mainActivity.SLEEKB);
        lead_field.setTextSize(14);
        choose_field.setTypeface(mainActivity.SLEEKB);
        choose_field.setTextSize(14);
        find_button.setTypeface(mainActivity.SLEEKB);
        find_button.setTextSize(14);

        // The button background may be one of several drawable kinds, and each exposes its colour
        // differently; any other kind keeps its layout colour.
        Drawable drawable = find_button.getBackground();
        if (drawable instanceof ShapeDrawable) {
            ((ShapeDrawable)drawable).getPaint().setColor(mainActivity.secondary_color);
        } else if (drawable instanceof GradientDrawable) {
            ((GradientDrawable)drawable).setColor(mainActivity.secondary_color);
        } else if (drawable instanceof ColorDrawable) {
            ((ColorDrawable)drawable).setColor(mainActivity.secondary_color);
        }

        // DATE DIALOG

        choose_field.setInputType(InputType.TYPE_NULL);
        // Setting TYPE_NULL on the line before stops the keyboard typing into the date field, so
        // only the dialog below can fill it.
        calendar = Calendar.getInstance();

        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // DatePicker months are zero-based like Calendar.MONTH, so they are copied
                // straight in. For example, monthOfYear 0 becomes January and setDate writes it as
                // 01.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                setDate();
            }
        };
        // The dialog is built once with the current date as its start. It is reused on every tap,
        // so it reopens on the last picked day.
        choose_dialog = new DatePickerDialog(mainActivity, R.style.DatePicker, date, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        choose_field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                choose_dialog.show();
                // The dialog's buttons exist only after show(), so their colours must be set after
                // that call.
                choose_dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mainActivity.secondary_color);
                choose_dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mainActivity.secondary_color);

                // Hides any keyboard left open by another field, using the window token of
                // whichever view holds focus.
                if (mainActivity.getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(mainActivity.getCurrentFocus().getWindowToken(), 0);
                    }
                }
            }
        });

        // FIND BUTTON

        find_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryFindBooking();
            }
        });

        // LOCALIZE

        String main_label_localized = Localize.translate(mainActivity, "UserTabBar", "UserTabBarTransfers", "transfers_your_booking_details");
        // Localize.translate returning null means no translation was found, and the bundled string
        // resource is used instead; the same fallback repeats for each text below.
        String main_label_string = main_label_localized != null
                ? main_label_localized
                : getString(R.string.transfers_your_booking_details);
        main_label.setText(main_label_string);

        String find_localized = Localize.translate(mainActivity, "UserTabBar", "UserTabBarTransfers", "transfers_find_button");
        String find_string = find_localized != null
                ? find_localized
                : getString(R.string.transfers_find_button);
        find_button.setText(find_string);

        String placeholder_localized = Localize.translate(mainActivity, "UserTabBar", "UserTabBarTransfers", "transfers_enter_booking");
        String placeholder_string = placeholder_localized != null
                ? placeholder_localized
                : getString(R.string.transfers_book_id_placeholder);
        booking_field.setHint(placeholder_string);

        String lead_placeholder_localized = Localize.translate(mainActivity, "UserTabBar", "UserTabBarTransfers", "transfers_enter_lead");
        String lead_placeholder_string = lead_placeholder_localized != null
                ? lead_placeholder_localized
                : getString(R.string.transfers_lead_placeholder);
        lead_field.setHint(lead_placeholder_string);

        String date_placeholder_localized = Localize.translate(mainActivity, "UserTabBar", "UserTabBarTransfers", "transfers_choose_date");
        String date_placeholder_string = date_placeholder_localized != null
                ? date_placeholder_localized
                : getString(R.string.transfers_date_placeholder);
        choose_field.setHint(date_placeholder_string);

        booking_field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                String input = editable.toString();
                // Forces the booking reference to upper case, so "ab1" becomes "AB1". setText
                // fires this watcher again, but the second pass already matches its upper-case
                // form, which ends the loop. setSelection puts the cursor back at the end because
                // setText moves it.
                if (!input.equals(input.toUpperCase(Locale.ROOT)))
                {
                    input = input.toUpperCase(Locale.ROOT);
                    booking_field.setText(input);
                    booking_field.setSelection(booking_field.length());
                }
            }
        });
    }

    /**
     * Checks the fields in order: booking, lead, date. Only the first empty one shakes, and
     * nothing is sent. TextUtils.isEmpty tests length only, so a field holding spaces counts as
     * filled.
     */
    private void tryFindBooking() {
        Animation shake;
        shake = AnimationUtils.loadAnimation(mainActivity, R.anim.shake);

        if (TextUtils.isEmpty(booking_field.getText().toString())) {
            booking_field.startAnimation(shake);
        }
        else if (TextUtils.isEmpty(lead_field.getText().toString())) {
            lead_field.startAnimation(shake);
        }
        else if (TextUtils.isEmpty(choose_field.getText().toString())) {
            choose_field.startAnimation(shake);
        }
        else {
            // The date is passed as the yyyy-MM-dd text written by setDate.
            mainActivity.tryFindTransfers(booking_field.getText().toString(), lead_field.getText().toString(), choose_field.getText().toString());
        }
    }

    private void setDate() {
        // Locale.US keeps the digits and format fixed whatever the device language, which keeps
        // the text passed to tryFindTransfers in one form.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        choose_field.setText(dateFormat.format(calendar.getTime()));
    }

    public void refresh() {

        // Animates the container's scrollY property back to the top over 500 milliseconds.
        ObjectAnimator animation = ObjectAnimator.ofInt(fragmentContainer, "scrollY", 0);
        animation.setDuration(500);
        animation.start();
    }

    public void willBeDisplayed() {

        // Animate the currently displayed view here
        if (fragmentContainer != null) {
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_in);
            fragmentContainer.startAnimation(fadeIn);
            // The bottom navigation is hidden while this tab shows and restored in willBeHidden.
            // Both calls are skipped when the view was never set up.
            mainActivity.bottomNavigation.setVisibility(View.GONE);
        }
    }

    public void willBeHidden() {

        // Animate the currently displayed view here
        if (fragmentContainer != null) {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_out);
            fragmentContainer.startAnimation(fadeOut);
            mainActivity.bottomNavigation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the detail screen only when data is a non-empty array whose first element is an
     * object. A null result, a non-array data value, an empty array, or a non-object first element
     * shows the not-found snackbar instead.
     */
    public void didFinishLoading(JSONObject result) {

        JSONObject jsonObject;
        try {
            if (result != null) {
                if (result.has("data")) {

                    Object data = result.get("data");

                    if (data instanceof JSONArray) {
                        JSONArray jsonArray = (JSONArray) data;

                        if (jsonArray.length() < 1) {

                            showNotification();
                        }
                        else {

                            if (jsonArray.get(0) instanceof JSONObject) {

                                jsonObject = (JSONObject)jsonArray.get(0);

                                // Only the first record is passed on, serialized to a string under
                                // the dictionary extra, because an Intent cannot carry a
                                // JSONObject directly.
                                Intent transfersIntent = new Intent(mainActivity, UserTabBarTransfersDetail.class);
                                transfersIntent.putExtra("dictionary", jsonObject.toString());

                                mainActivity.startActivity(transfersIntent);
                                mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                            else {
                                showNotification();
                            }
                        }
                    }
                    else {
                        showNotification();
                    }
                }
            }
            else {
                showNotification();
            }
        }
        catch (JSONException e) {
            // A malformed result is only logged, so the user sees neither the detail screen nor a
            // notification.
            e.printStackTrace();
        }
    }

    private void showNotification() {

        // NOTIFICATION
        String notification_localized = Localize.translate(mainActivity, "UserTabBar", "UserTabBarTransfers", "transfers_not_found");
        // With no translation, the fixed English message is shown, since there is no string
        // resource fallback here.
        String notification_string = notification_localized != null
                ? notification_localized
                : "No data found matching the given filter criteria";

        // The snackbar uses the host's primary colour, has no action button, and stays for
        // Snackbar.LENGTH_LONG.
        Snacky.builder()
                .setActivity(mainActivity)
                .setBackgroundColor(mainActivity.primary_color)
                .setActionText(null)
                .setText(notification_string)
                .setDuration(Snackbar.LENGTH_LONG)
                .build()
                .show();
    }
}
