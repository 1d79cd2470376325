/*
 * Robolectric tests for the check-in screen CheckInView, where a signed-in user picks a resort
 * through UserResorts, picks arrival and departure dates in date dialogs, and creates a holiday.
 * pickDate clicks a field and confirms its dialog with a date counted from today. The tests check
 * the intent for the screen that follows, the holiday record the backend stores, and the shared
 * preferences. They also cover the required-fields alert, a refusal from the backend after the
 * chosen resort is removed, and a double tap on the create button.
 */
package me.mibenia.destinationservices.NormalUser;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import me.mibenia.destinationservices.FWLAlert.MibeniaCustomCounter;
import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckInViewTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
        // Unlike the profile tests, no extra preferences are written after sign-in.
        signIn(context, "maria@example.com");
    }

    /** Picks the date in the date dialog the field opens, as the user does. */
    private static void pickDate(CheckInView screen, int field, Calendar day) {
        screen.findViewById(field).performClick();
        // The field's click is expected to open a DatePickerDialog, which is the latest dialog
        // shown.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as updateDate expects, so the value passes through
        // unchanged.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Waiting for the dialog to close ensures its date has been written into the field before
        // the caller reads it.
        settle(() -> !dialog.isShowing());
    }

    /**
     * Dates are counted from the current day, so they stay in the future whenever the tests run.
     */
    private static Calendar inDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        return c;
    }

    private static String format(Calendar day, String pattern) {
        // Locale.US fixes the digits and separators, so expected strings match the screen's
        // output.
        return new SimpleDateFormat(pattern, Locale.US).format(day.getTime());
    }

    @Test
    public void checkInPicksTheResortAndDatesAndCreatesTheHoliday() throws Exception {
        CheckInView screen = Robolectric.buildActivity(CheckInView.class).setup().get();
        screen.findViewById(R.id.resortField).performClick();
        // Clicking the resort field starts UserResorts for a result.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(UserResorts.class.getName(), pick.intent.getComponent().getClassName());
        // Clearing the queue leaves only intents started after this point for
        // getNextStartedActivity to return later.
        shadowOf(screen).clearNextStartedActivities();

        ActivityController<UserResorts> controller = Robolectric.buildActivity(UserResorts.class, pick.intent);
        UserResorts resorts = controller.get();
        // The calling activity is set before setup, so the picker has it throughout its lifecycle
        // when it sets its result.
        shadowOf(resorts).setCallingActivity(new ComponentName(context, CheckInView.class));
        controller.setup();
        ListView list = resorts.findViewById(R.id.resorts_list_view);
        // All three resorts load before the search; the lower-case query "costa" leaves one row,
        // so the filter ignores case.
        settle(() -> list.getAdapter().getCount() == 3);
        ((EditText) resorts.findViewById(R.id.searchResortField)).setText("costa");
        settle(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The picker sets its result and finishes; the test waits for finishing before reading the
        // result code.
        settle(resorts::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(resorts).getResultCode());
        // Robolectric does not pass results between activities, so the picker's result intent is
        // handed to the check-in screen by hand.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(resorts).getResultIntent());
        assertEquals("Costa Azul", ((TextView) screen.findViewById(R.id.resortField)).getText().toString());

        Calendar from = inDays(3), to = inDays(10);
        pickDate(screen, R.id.fromField, from);
        pickDate(screen, R.id.toField, to);
        // The field shows the date as dd/MM/yyyy, while the extra below carries yyyy-MM-dd with a
        // midnight time.
        assertEquals(format(from, "dd/MM/yyyy"), ((TextView) screen.findViewById(R.id.fromField)).getText().toString());

        screen.findViewById(R.id.createHolidayButton).performClick();
        Intent[] next = new Intent[1];
        settle(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(MibeniaCustomCounter.class.getName(), next[0].getComponent().getClassName());
        assertEquals(format(from, "yyyy-MM-dd") + " 00:00:00", next[0].getStringExtra("from_date"));
        assertEquals("Costa Azul", next[0].getStringExtra("resort_name"));
        assertTrue(next[0].getBooleanExtra("from_check_in", false));

        // The holiday_id extra names the new holiday record, which must link the signed-in user,
        // resort 3 and both chosen dates.
        JSONObject holiday = backend().find("holidays", next[0].getStringExtra("holiday_id"));
        assertEquals("4", holiday.getString("user_id"));
        assertEquals("3", holiday.getString("resort_id"));
        assertEquals(format(from, "yyyy-MM-dd"), holiday.getString("from"));
        assertEquals(format(to, "yyyy-MM-dd"), holiday.getString("to"));
        // Creating the holiday also stores has_holiday in the preferences.
        assertTrue(context.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE).getBoolean("has_holiday", false));
    }

    @Test
    public void checkInAsksForEveryFieldAndShowsTheServersRefusal() throws Exception {
        CheckInView screen = Robolectric.buildActivity(CheckInView.class).setup().get();
        // An empty form shows the required-fields alert, and button_1 dismisses it.
        screen.findViewById(R.id.createHolidayButton).performClick();
        assertEquals("All fields are required.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_text)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_1).performClick();

        // the resort list hands back a resort; picking a new arrival date empties the departure date again
        Intent picked = new Intent().putExtra("resort_id", "3").putExtra("resort_name", "Costa Azul").putExtra("country_name", "Portugal");
        screen.findViewById(R.id.resortField).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        pickDate(screen, R.id.fromField, inDays(3));
        pickDate(screen, R.id.toField, inDays(10));
        // Picking a new arrival date after a departure date has been set empties the departure
        // field, so the form is incomplete again.
        pickDate(screen, R.id.fromField, inDays(4));
        assertEquals("", ((TextView) screen.findViewById(R.id.toField)).getText().toString());
        screen.findViewById(R.id.createHolidayButton).performClick();
        assertEquals("All fields are required.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_text)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_1).performClick();

        // the operator has meanwhile dropped the resort: the server refuses and says why
        int before = backend().state().getJSONArray("holidays").length();
        // The resort with id 3 is removed straight from the backend's state while the screen still
        // holds it as the chosen resort.
        JSONArray resortsNow = backend().state().getJSONArray("resorts");
        for (int i = 0; i < resortsNow.length(); i++) {
            if (resortsNow.getJSONObject(i).getString("id").equals("3")) resortsNow.remove(i);
        }
        // The departure date is picked again so the form is complete and the request reaches the
        // backend.
        pickDate(screen, R.id.toField, inDays(10));
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(R.id.createHolidayButton).performClick();
        // The wait ends only when the alert shows the message the backend returned for the missing
        // resort.
        settle(() -> ShadowDialog.getLatestDialog().isShowing()
                && "Please choose a resort.".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_text)).getText().toString()));
        // A refused request must open no next screen and add no holiday.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        assertEquals(before, backend().state().getJSONArray("holidays").length());
    }

    /** A finger's tap on the view (a disabled view takes none). */
    private static void tap(View view) {
        // Both events use the view's centre, which needs the layout done by setup, and the UP
        // comes 50 ms after the DOWN.
        long t = SystemClock.uptimeMillis();
        int x = view.getWidth() / 2, y = view.getHeight() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper runs the click the UP event posts, so each tap finishes before
        // the next begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSecondTapWhileTheHolidayIsCreatedMakesNoSecondHoliday() throws Exception {
        CheckInView screen = Robolectric.buildActivity(CheckInView.class).setup().get();
        Intent picked = new Intent().putExtra("resort_id", "3").putExtra("resort_name", "Costa Azul").putExtra("country_name", "Portugal");
        screen.findViewById(R.id.resortField).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        pickDate(screen, R.id.fromField, inDays(3));
        pickDate(screen, R.id.toField, inDays(10));
        shadowOf(screen).clearNextStartedActivities();
        int before = backend().state().getJSONArray("holidays").length();

        View create = screen.findViewById(R.id.createHolidayButton);
        // Two real taps in a row, so a button that is disabled after the first tap ignores the
        // second.
        tap(create);
        tap(create);
        settle(() -> shadowOf(screen).getNextStartedActivity() != null);
        // The extra second gives any second create request time to land before the holiday count
        // is checked.
        settle(1000);
        // Exactly one holiday must be added.
        assertEquals(before + 1, backend().state().getJSONArray("holidays").length());
    }
}
