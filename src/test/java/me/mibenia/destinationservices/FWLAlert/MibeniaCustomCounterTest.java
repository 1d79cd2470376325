/*
 * Tests the holiday countdown screen under Robolectric against the local test back end. Each test
 * builds the screen with the extras the check-in flow passes, reads the countdown labels, presses
 * the share button and feeds a result back as the system chooser would. setUp starts the back end
 * and signs a user in before every test. The first test follows a share that succeeds, after which
 * the screen starts the holidays list and finishes. The second follows a cancelled share on a
 * holiday already under way, which shows a snackbar and leaves the screen open.
 */
package me.mibenia.destinationservices.FWLAlert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import me.mibenia.destinationservices.MenuViews.MyHolidays;
import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MibeniaCustomCounterTest {

    /**
     * Application context from Robolectric, used to build the start intents and handed to the
     * back-end helpers.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
        signIn(context, "carla@example.com");
    }

    @Test
    public void countdownShowsTheTimeLeftAndSharesTheHoliday() throws Exception {
        // Carla's holiday 84 in Costa Azul starts in 20 days; the counter opens as the check-in opens it
        JSONObject holiday = backend().find("holidays", "84");
        // The holiday's "from" value gets a midnight time appended, so the counter runs to the
        // start of that day; from_date, resort_name and holiday_id feed the labels and the share,
        // and from_check_in is passed on to the next screen, as the end of the test asserts.
        Intent intent = new Intent(context, MibeniaCustomCounter.class).putExtra("from_date", holiday.getString("from") + " 00:00:00")
                .putExtra("resort_name", "Costa Azul").putExtra("holiday_id", "84").putExtra("from_check_in", true);
        MibeniaCustomCounter screen = Robolectric.buildActivity(MibeniaCustomCounter.class, intent).setup().get();
        TextView days = screen.findViewById(R.id.daysCount);
        // The day label is read only after it has text, since the countdown is filled in after
        // setup.
        settle(() -> days.getText().length() > 0);
        // Worked number: midnight twenty days ahead, minus the part of today already gone, leaves
        // 19 whole days plus some hours, so the label reads 19 while the share subject still says
        // 20 days.
        assertEquals("19", days.getText().toString());
        assertEquals("Costa Azul", ((TextView) screen.findViewById(R.id.resortName)).getText().toString());

        screen.findViewById(R.id.facebookButton).performClick();
        // A one-element array lets the lambda given to settle store the intent it finds, because a
        // lambda can only capture effectively final locals.
        ShadowActivity.IntentForResult[] share = new ShadowActivity.IntentForResult[1];
        settle(() -> (share[0] = shadowOf(screen).getNextStartedActivityForResult()) != null);
        // The share is a chooser wrapping an ACTION_SEND intent; the wrapped intent carries the
        // text and subject checked next.
        assertEquals(Intent.ACTION_CHOOSER, share[0].intent.getAction());
        Intent send = share[0].intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the path is checked, since the host of the link comes from the test back end's
        // address.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/share/holiday/84"));
        assertEquals("Only 20 days until my holiday in Costa Azul!", send.getStringExtra(Intent.EXTRA_SUBJECT));

        // the device's share sheet reports the post; the counter goes on to the holidays
        shadowOf(screen).clearNextStartedActivities();
        // Clearing the started activities first means the intent read next was started in answer
        // to this OK result, not left over from the chooser.
        shadowOf(screen).receiveResult(share[0].intent, Activity.RESULT_OK, new Intent());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyHolidays.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("from_check_in", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aStartedHolidayCountsZeroAndACancelledShareStaysOnTheCounter() throws Exception {
        // Anna's holiday 81 began two days ago
        signIn(context, "anna@example.com");
        JSONObject holiday = backend().find("holidays", "81");
        Intent intent = new Intent(context, MibeniaCustomCounter.class).putExtra("from_date", holiday.getString("from") + " 00:00:00")
                .putExtra("resort_name", "Playa Dorada").putExtra("holiday_id", "81").putExtra("from_check_in", true);
        MibeniaCustomCounter screen = Robolectric.buildActivity(MibeniaCustomCounter.class, intent).setup().get();
        // For a holiday that has already begun every field is clamped to "00" instead of going
        // negative, and these are read straight after setup without waiting.
        assertEquals("00", ((TextView) screen.findViewById(R.id.daysCount)).getText().toString());
        assertEquals("00", ((TextView) screen.findViewById(R.id.hoursCount)).getText().toString());
        assertEquals("00", ((TextView) screen.findViewById(R.id.minutesCount)).getText().toString());

        screen.findViewById(R.id.facebookButton).performClick();
        ShadowActivity.IntentForResult[] share = new ShadowActivity.IntentForResult[1];
        settle(() -> (share[0] = shadowOf(screen).getNextStartedActivityForResult()) != null);
        assertEquals("I am on holiday in Playa Dorada!", ((Intent) share[0].intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
        shadowOf(screen).clearNextStartedActivities();
        // A cancel result with no data intent, as a dismissed share sheet gives.
        shadowOf(screen).receiveResult(share[0].intent, Activity.RESULT_CANCELED, null);
        settle(() -> screen.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        // The snackbar text ends in a newline, and the assertion matches it exactly.
        assertEquals("Holiday sharing got cancelled\n", ((TextView) screen.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertEquals(false, screen.isFinishing());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
