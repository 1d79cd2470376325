/*
 * Robolectric tests of the weekly opening-hours editor, reached from My Account and run against
 * the local backend as Maria. Times are entered through the time picker dialogs the fields open,
 * by typing digits and Enter. Saving through the toolbar item writes the schedule to the backend,
 * returns RESULT_OK, and makes the account's week list show the new hours. A day switched on with
 * an end time missing must not be sent.
 */
package me.mibenia.destinationservices.MyProfile;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import me.mibenia.destinationservices.FWLAlert.MibeniaSwitch;
import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAccountScheduleTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
        signIn(context, "maria@example.com");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps a time field and types the time into the picker it opens, ending with Enter. */
    private static void pickTime(MyAccountSchedule schedule, int field, String digits) {
        schedule.findViewById(field).performClick();
        // The picker is added as a fragment; it is taken as the first fragment, so no other
        // fragment may be attached when a field is tapped.
        settle(() -> !schedule.getSupportFragmentManager().getFragments().isEmpty());
        TimePickerDialog picker = (TimePickerDialog) schedule.getSupportFragmentManager().getFragments().get(0);
        settle(() -> picker.getView() != null);
        View keys = picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker_dialog);
        for (char c : (digits).toCharArray()) {
            // Each digit becomes its key code by offset from KEYCODE_0: "1430" sends the keys 1,
            // 4, 3, 0.
            keys.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0 + (c - '0')));
        }
        keys.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Waiting for the picker to be dismissed keeps the next pickTime from finding this picker
        // still attached.
        settle(() -> schedule.getSupportFragmentManager().getFragments().isEmpty());
    }

    /**
     * Built from the intent My Account started for a result. It settles on day 1 being on, which
     * holds once the stored schedule has loaded.
     */
    private static MyAccountSchedule openSchedule(ShadowActivity.IntentForResult change) {
        MyAccountSchedule schedule = Robolectric.buildActivity(MyAccountSchedule.class, change.intent).setup().get();
        settle(() -> ((MibeniaSwitch) schedule.findViewById(R.id.day1_toggle)).isChecked());
        return schedule;
    }

    @Test
    public void newOpeningHoursAreSavedAndTheAccountShowsThem() throws Exception {
        MyAccount account = Robolectric.buildActivity(MyAccount.class).setup().get();
        RecyclerView week = account.findViewById(R.id.recycler_schedule);
        // One row per weekday.
        settle(() -> week.getAdapter().getItemCount() == 7);

        account.findViewById(R.id.changeScheduleButton).performClick();
        ShadowActivity.IntentForResult change = shadowOf(account).getNextStartedActivityForResult();
        MyAccountSchedule schedule = openSchedule(change);
        assertEquals("09:00", text(schedule, R.id.day1_start));
        assertEquals("12:00", text(schedule, R.id.day1_break_start));
        assertEquals(true, ((MibeniaSwitch) schedule.findViewById(R.id.day1_break_toggle)).isChecked());
        // Day 6 is Saturday and is closed in the seeded schedule, so it is first switched on
        // below.
        assertEquals(false, ((MibeniaSwitch) schedule.findViewById(R.id.day6_toggle)).isChecked());

        // Saturday opens 10:00 to 18:00 with a break from 13:00 to 14:30
        schedule.findViewById(R.id.day6_toggle).performClick();
        pickTime(schedule, R.id.day6_start, "1000");
        pickTime(schedule, R.id.day6_end, "1800");
        // The add button for day 6 adds the break, whose start and end fields are then filled.
        schedule.findViewById(R.id.add6).performClick();
        pickTime(schedule, R.id.day6_break_start, "1300");
        pickTime(schedule, R.id.day6_break_end, "1430");
        assertEquals("10:00", text(schedule, R.id.day6_start));
        // The toolbar item saves; the screen must finish with RESULT_OK once the backend has
        // accepted the schedule.
        shadowOf(schedule).clickMenuItem(R.id.action_name);
        settle(schedule::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(schedule).getResultCode());

        // Days are numbered from 1 in the views but stored from index 0, so Saturday, day 6, is
        // entry 5.
        JSONObject saturday = backend().find("users", "4").getJSONArray("schedule").getJSONObject(5);
        assertEquals(true, saturday.getBoolean("opened"));
        assertEquals("10:00", saturday.getString("open"));
        assertEquals("14:30", saturday.getString("break_end"));
        // Monday keeps its id 401, so saving updates the stored days in place.
        assertEquals("401", backend().find("users", "4").getJSONArray("schedule").getJSONObject(0).getString("id"));

        // Passes the result back the way the system would, so My Account reloads its week list.
        shadowOf(account).receiveResult(change.intent, Activity.RESULT_OK, shadowOf(schedule).getResultIntent());
        settle(() -> week.findViewHolderForAdapterPosition(5) != null
                && ((TextView) week.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.time)).getText().toString().startsWith("10:00"));
        // The break splits Saturday into two ranges: 10:00 to 13:00, then 14:30 to 18:00.
        assertEquals("10:00 - 13:00\n14:30 - 18:00",
                ((TextView) week.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.time)).getText().toString());
    }

    @Test
    public void openDayWithoutTimesIsNotSent() throws Exception {
        MyAccountSchedule schedule = Robolectric.buildActivity(MyAccountSchedule.class).setup().get();
        settle(() -> ((MibeniaSwitch) schedule.findViewById(R.id.day1_toggle)).isChecked());
        // Snapshot of the stored schedule, compared after the refused save to prove nothing was
        // written.
        String before = backend().find("users", "4").getJSONArray("schedule").toString();

        schedule.findViewById(R.id.day7_toggle).performClick();
        pickTime(schedule, R.id.day7_start, "0900");
        shadowOf(schedule).clickMenuItem(R.id.action_name);
        settle(300);
        assertEquals(false, schedule.isFinishing());
        assertEquals("", text(schedule, R.id.day7_end));
        // The missing end time stays empty and its background becomes a TransitionDrawable, while
        // the screen stays open.
        assertEquals(true, schedule.findViewById(R.id.day7_end).getBackground() instanceof TransitionDrawable);
        assertEquals(before, backend().find("users", "4").getJSONArray("schedule").toString());
    }
}
