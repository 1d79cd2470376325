/*
 * Robolectric tests of the My holidays list, run against a fresh backend with anna signed in.
 * start() waits for a row count and a bound first row, swipeLeft() sends one synthetic leftward
 * gesture across a row, and next() waits for and consumes the next activity the screen starts. The
 * tests cover paging on scroll, a row opening its resort tabs, the create button opening check-in,
 * swipe deletion (after which the screen restarts itself without the extras it was opened with),
 * and the server's message when the holiday is already gone.
 */
package me.mibenia.destinationservices.MenuViews;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.NormalUser.CheckInView;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserTabBar.UserTabBar;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyHolidaysTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
        signIn(context, "anna@example.com");
    }

    private MyHolidays start(int rows) {
        MyHolidays screen = Robolectric.buildActivity(MyHolidays.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.my_holidays_results_view);
        // The test also waits for a holder at position 0 because a correct count does not yet mean
        // the first row is laid out, and the tests touch that row's view.
        settle(() -> list.getAdapter().getItemCount() == rows && list.findViewHolderForAdapterPosition(0) != null);
        return screen;
    }

    /** A finger drawn leftwards across most of the row. */
    private static void swipeLeft(RecyclerView list, View row) {
        // Every event shares this down time, so the list sees them as one gesture.
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() * 0.95f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Each of the ten moves is 16 ms apart and goes a further 9% of the width, so the finger
        // goes from 0.95w to 0.05w, and UP lands at that point at t+176.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x - row.getWidth() * 0.09f * i, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x - row.getWidth() * 0.9f, y, 0));
    }

    private static Intent next(MyHolidays screen) {
        // A lambda cannot assign a local variable, and getNextStartedActivity consumes the intent,
        // so the one-slot array keeps the intent it returned.
        Intent[] next = new Intent[1];
        settle(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void holidaysPageOnScrollAndARowOpensItsResort() throws Exception {
        JSONArray holidays = backend().state().getJSONArray("holidays");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Adds 21 holidays for user 1 at resort 3 with ids "850" to "8520", starting 30 to 50 days
        // from today and lasting 7 days each.
        for (int i = 0; i < 21; i++) {
            Calendar from = Calendar.getInstance();
            from.add(Calendar.DAY_OF_YEAR, 30 + i);
            Calendar to = (Calendar) from.clone();
            to.add(Calendar.DAY_OF_YEAR, 7);
            holidays.put(new JSONObject().put("id", "85" + i).put("user_id", "1").put("resort_id", "3")
                    .put("from", day.format(from.getTime())).put("to", day.format(to.getTime())));
        }
        // Together with anna's 2 existing holidays the backend holds 23, and the first page shows
        // 20 of them.
        MyHolidays screen = start(20);
        RecyclerView list = screen.findViewById(R.id.my_holidays_results_view);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // The first row is the ongoing holiday, so it shows the enjoy message rather than a
        // countdown.
        assertEquals("Playa Dorada", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("Enjoy your holiday!", ((TextView) first.findViewById(R.id.timeLeftText)).getText().toString());

        ScrollViewListener scroll = screen.findViewById(R.id.main_scroll_container);
        // The content must be taller than the scroll view before there is room to scroll to its
        // bottom.
        settle(() -> scroll.getChildAt(0).getBottom() > scroll.getHeight());
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
        // Reaching the bottom loads the next page: 20 + the remaining 3 = 23 rows.
        settle(() -> list.getAdapter().getItemCount() == 23);

        // The first row still opens holiday 81 at resort 1 with chatroom 501, marked as ongoing.
        first.performClick();
        Intent tabs = next(screen);
        assertEquals(UserTabBar.class.getName(), tabs.getComponent().getClassName());
        assertEquals("1", tabs.getStringExtra("resort_id"));
        assertEquals("81", tabs.getStringExtra("holiday_id"));
        assertEquals("501", tabs.getStringExtra("chatroom_id"));
        assertTrue(tabs.getBooleanExtra("on_going", false));

        screen.findViewById(R.id.createHolidayButton).performClick();
        assertEquals(CheckInView.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void swipeLeftDeletesTheHoliday() throws Exception {
        MyHolidays screen = start(2);
        RecyclerView list = screen.findViewById(R.id.my_holidays_results_view);
        swipeLeft(list, list.findViewHolderForAdapterPosition(0).itemView);

        // the screen reloads itself once the holiday is gone
        Intent again = next(screen);
        assertEquals(MyHolidays.class.getName(), again.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertNull(backend().find("holidays", "81"));
        // The backend list is one entry shorter after holiday 81 is removed.
        assertEquals(3, backend().state().getJSONArray("holidays").length());
    }

    @Test
    public void afterADeleteTheReloadDoesNotReplayTheCheckInOrTheNotification() throws Exception {
        // The extras make the screen act as if it came from a check-in and from an opened chat
        // push.
        Intent opened = new Intent(context, MyHolidays.class).putExtra("from_check_in", true)
                .putExtra("notification_type", "chat").putExtra("notification_from_id", "2")
                .putExtra("notification_from_name", "Ben Cole").putExtra("notification_from_photo", "ben.png");
        MyHolidays screen = Robolectric.buildActivity(MyHolidays.class, opened).setup().get();
        RecyclerView list = screen.findViewById(R.id.my_holidays_results_view);
        settle(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null);
        // the check-in opens the newest holiday once; the user comes back and deletes one
        assertEquals(UserTabBar.class.getName(), next(screen).getComponent().getClassName());
        // Drains everything else the screen started on arrival, so next() below sees only the
        // reload.
        while (shadowOf(screen).getNextStartedActivity() != null) { }
        swipeLeft(list, list.findViewHolderForAdapterPosition(0).itemView);

        Intent again = next(screen);
        assertEquals(MyHolidays.class.getName(), again.getComponent().getClassName());
        // The reload intent must carry neither extra, or the new screen would open the check-in
        // target or the chat again.
        assertTrue(!again.hasExtra("from_check_in") && !again.hasExtra("notification_type"));
    }

    @Test
    public void deletingAHolidayAlreadyGoneShowsTheServersMessage() throws Exception {
        MyHolidays screen = start(2);
        // the holiday was removed meanwhile (from another device)
        JSONArray holidays = backend().state().getJSONArray("holidays");
        // Removes holiday 81 from the backend while the screen still shows it, so the delete
        // request finds nothing.
        for (int i = 0; i < holidays.length(); i++) {
            if (holidays.getJSONObject(i).getString("id").equals("81")) holidays.remove(i);
        }
        RecyclerView list = screen.findViewById(R.id.my_holidays_results_view);
        swipeLeft(list, list.findViewHolderForAdapterPosition(0).itemView);
        // The check waits until the dialog is showing and its alert_text view exists, because the
        // message text is read from that view.
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_text) != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("This holiday could not be found.", ((TextView) alert.findViewById(R.id.alert_text)).getText().toString());
        // A failed delete keeps the screen open and starts no reload.
        assertEquals(false, screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
