/*
 * Robolectric tests of the notification settings screen, a four-row list of labelled switches
 * backed by the local backend's per-user settings. Toggling a switch sends the new value, updates
 * the row's On/Off label and shows a snackbar. Reopening the screen must show the stored values
 * again. A user the backend does not accept gets an alert with an error code instead, and nothing
 * is stored.
 */
package me.mibenia.destinationservices.MenuViews;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import me.mibenia.destinationservices.FWLAlert.MibeniaSwitch;
import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterDetailsTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
        signIn(context, "anna@example.com");
    }

    private static View row(RecyclerView list, int position) {
        settle(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Each call builds a new activity, so a second call within a test shows what the screen loads
     * back from the backend rather than its in-memory state.
     */
    private static RecyclerView open() {
        NotificationCenterDetails details = Robolectric.buildActivity(NotificationCenterDetails.class).setup().get();
        RecyclerView list = details.findViewById(R.id.settings_recycler);
        settle(() -> list.getAdapter().getItemCount() == 4);
        return list;
    }

    /** Anna's stored value of a setting, or -1 while none is stored. */
    private static int saved(String slug) {
        // A switched-off setting is stored as 0, so a test can settle on saved(slug) == 0 to wait
        // for the write to land.
        return backend().state().optJSONObject("user_settings").optJSONObject("1").optInt(slug, -1);
    }

    /** The text of the snackbar the screen shows, or null. */
    private static String snackbar(View view) {
        // Depth-first search of the view tree for the Material snackbar's text view; it returns
        // the first match, or null when no snackbar is attached.
        if (view.getId() == com.google.android.material.R.id.snackbar_text) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String found = snackbar(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void eachSwitchIsSavedAndShownAgain() throws Exception {
        RecyclerView list = open();
        View chat = row(list, 1);
        View offers = row(list, 3);
        assertEquals("Chat messages", ((TextView) chat.findViewById(R.id.notification_label)).getText().toString());
        assertEquals("On", ((TextView) chat.findViewById(R.id.notification_toggle_label)).getText().toString());
        assertEquals(true, ((MibeniaSwitch) offers.findViewById(R.id.notifications_toggle)).isChecked());

        chat.findViewById(R.id.notifications_toggle).performClick();
        // Row 1 is the chat-messages switch, which starts on; one tap must store 0 for
        // chat_messages.
        settle(() -> saved("chat_messages") == 0);
        assertEquals("Off", ((TextView) chat.findViewById(R.id.notification_toggle_label)).getText().toString());
        Activity screen = (Activity) list.getContext();
        // Waiting for the confirmation snackbar ensures the first save has finished before the
        // offers switch is tapped.
        settle(() -> "Your settings have been saved.".equals(snackbar(screen.getWindow().getDecorView())));
        offers.findViewById(R.id.notifications_toggle).performClick();
        settle(() -> saved("offers") == 0);

        RecyclerView again = open();
        // Row 0 was never touched and stays on, while rows 1 and 3 come back off, so each switch
        // is stored separately.
        assertEquals(true, ((MibeniaSwitch) row(again, 0).findViewById(R.id.notifications_toggle)).isChecked());
        assertEquals(false, ((MibeniaSwitch) row(again, 1).findViewById(R.id.notifications_toggle)).isChecked());
        assertEquals("Off", ((TextView) row(again, 1).findViewById(R.id.notification_toggle_label)).getText().toString());
        assertEquals(false, ((MibeniaSwitch) row(again, 3).findViewById(R.id.notifications_toggle)).isChecked());
    }

    @Test
    public void refusedSettingShowsTheCodedAlert() {
        // User id 99 in the session preferences is not a user the backend accepts, so toggling a
        // switch is refused.
        context.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE).edit().putString("user_id", "99").commit();
        RecyclerView list = open();
        row(list, 0).findViewById(R.id.notifications_toggle).performClick();
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.alert_text) != null);
        assertEquals("#AP0001", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_text)).getText().toString());
        // No settings object is created for user 99.
        assertEquals(null, backend().state().optJSONObject("user_settings").optJSONObject("99"));
    }
}
