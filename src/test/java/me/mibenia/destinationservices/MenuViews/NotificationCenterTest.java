/*
 * Robolectric tests of the notification list, which loads notifications for the signed-in user
 * from the local backend in pages. Scrolling the surrounding NestedScrollView to the bottom must
 * fetch the next page. The tests also check that the top bar opens notification settings and that
 * a refused request shows the server's message. On a landscape tablet the drawer is shown as an
 * open side panel, and a key press must not close it.
 */
package me.mibenia.destinationservices.MenuViews;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.settleDrawer;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
        signIn(context, "anna@example.com");
    }

    /**
     * Settles until the row at the given position is bound, then returns its title text.
     */
    private static String title(RecyclerView list, int position) {
        settle(() -> list.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.notification_title)).getText().toString();
    }

    @Test
    public void notificationsComePageByPageAsTheUserScrollsDown() throws Exception {
        // 22 more notifications for Anna, one a minute, besides the 3 of the seed
        JSONArray notes = backend().state().getJSONArray("notifications");
        for (int i = 1; i <= 22; i++) {
            notes.put(new JSONObject().put("id", String.valueOf(9000 + i)).put("user_id", "1").put("title", "Note " + i)
                    .put("message", "Message " + i).put("photo", "logo1.png").put("created", System.currentTimeMillis() - i * 60000L)
                    .put("read_by", new JSONArray()));
        }
        NotificationCenter center = Robolectric.buildActivity(NotificationCenter.class).setup().get();
        RecyclerView list = center.findViewById(R.id.notifications_results_view);
        // The first page holds 20 of the 25 notifications.
        settle(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("Note 1", title(list, 0));
        assertEquals(View.VISIBLE, center.findViewById(R.id.main_scroll_container).getVisibility());

        NestedScrollView scroll = center.findViewById(R.id.main_scroll_container);
        // Scrolling can reach the end only once the content is taller than the viewport, so the
        // test waits for that before scrolling.
        settle(() -> scroll.getChildAt(0).getBottom() > scroll.getHeight());
        // Scrolling to content bottom minus viewport height puts the view at its lowest position,
        // which must trigger loading the remaining 5.
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
        settle(() -> list.getAdapter().getItemCount() == 25);
        // The last row, at index 24, is the oldest notification, the seeded "Welcome".
        assertEquals("Welcome", title(list, 24));
        // Matching the quoted string "1" inside read_by shows that notification 91 was marked read
        // for user 1 once it was shown.
        assertEquals(true, backend().find("notifications", "91").getJSONArray("read_by").toString().contains("\"1\""));
    }

    @Test
    public void topBarOpensTheSettings() {
        NotificationCenter center = Robolectric.buildActivity(NotificationCenter.class).setup().get();
        settle(() -> center.findViewById(R.id.main_scroll_container).getVisibility() == View.VISIBLE);
        center.findViewById(R.id.topBar).performClick();
        Intent next = shadowOf(center).getNextStartedActivity();
        assertEquals(NotificationCenterDetails.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void refusalShowsTheServersMessage() {
        // An id the backend does not accept makes the notifications request fail with the server's
        // own message.
        context.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE).edit().putString("user_id", "99").commit();
        Robolectric.buildActivity(NotificationCenter.class).setup();
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.alert_text) != null);
        assertEquals("Please sign in to see your notifications.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_text)).getText().toString());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void aKeyPressKeepsTheSidePanelOfALandscapeTablet() {
        NotificationCenter center = Robolectric.buildActivity(NotificationCenter.class).setup().get();
        // The drawer is the parent view of the navigation list.
        DrawerLayout drawer = (DrawerLayout) center.findViewById(R.id.navList).getParent();
        settleDrawer(center, () -> drawer.isDrawerOpen(GravityCompat.START));

        center.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Fifty rounds of computeScroll with settling would let any closing slide run to its end,
        // so a drawer still open afterwards was never closed.
        for (int i = 0; i < 50; i++) {
            drawer.computeScroll();
            settle(20);
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }
}
