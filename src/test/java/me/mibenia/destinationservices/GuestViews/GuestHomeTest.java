/*
 * Drives the signed-out home screen: the tests seed the back end's activity list, start GuestHome,
 * then check paging, the empty and offline states and the login prompts behind member-only
 * actions. start() builds the screen and waits until the feed has items and laid-out rows, so
 * later lookups by position find views. A new page is requested by scrolling the
 * ScrollViewListener container to its bottom, and the tests expect pages of 20 rows. Login prompts
 * are the app's alert layout, read through alert_text; button_1 closes a prompt and button_2
 * leaves the screen.
 */
package me.mibenia.destinationservices.GuestViews;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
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

import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuestHomeTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
    }

    /**
     * Waits for both a non-zero item count and laid-out children, because the adapter can hold
     * items before the RecyclerView has bound any row.
     */
    private GuestHome start() {
        GuestHome screen = Robolectric.buildActivity(GuestHome.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.holidays_results_view);
        settle(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return screen;
    }

    /**
     * Returns the message of the app's alert dialog layout.
     */
    private static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alert_text)).getText().toString();
    }

    @Test
    public void feedPagesOnScrollAndARowAsksTheGuestToLogIn() throws Exception {
        JSONArray activities = backend().state().getJSONArray("activities");
        // Adds 22 check-ins by user 2 at resort 2, each one minute older than the last (created
        // goes back 60000 ms per index), so the feed holds more than one page.
        for (int i = 0; i < 22; i++) {
            activities.put(new JSONObject().put("id", "9" + i).put("user_id", "2").put("resort_id", "2").put("type", "checkin")
                    .put("message", "Ben checked in " + i).put("photo", "place.png").put("created", System.currentTimeMillis() - 60000L * i));
        }
        GuestHome screen = start();
        RecyclerView list = screen.findViewById(R.id.holidays_results_view);
        // The first page stops at 20 rows even though more activities exist.
        assertEquals(20, list.getAdapter().getItemCount());
        TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title);
        // Row 0 is the newest added check-in (index 0, created now), titled with user, resort and
        // country.
        assertEquals("Ben Cole, Alpenblick, Austria", title.getText().toString());

        ScrollViewListener scroll = screen.findViewById(R.id.main_scroll_container);
        // The content must be taller than the container before a scroll can move; scrolling to the
        // child's bottom minus the container height puts the view exactly at its end, which asks
        // for the next page.
        settle(() -> scroll.getChildAt(0).getBottom() > scroll.getHeight());
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
        // Page two brings the list to 25 rows, the added check-ins together with the seeded
        // activities.
        settle(() -> list.getAdapter().getItemCount() == 25);

        // the holiday rows (Anna's, Carla's) carry the "who else is going" button
        int anna = 23;
        list.scrollToPosition(anna);
        settle(() -> list.findViewHolderForAdapterPosition(anna) != null);
        list.findViewHolderForAdapterPosition(anna).itemView.findViewById(R.id.whoElseButton).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("You have to be logged in to see who else is going in Playa Dorada, Spain", text(alert));
        alert.findViewById(R.id.button_2).performClick();
        // button_2 of the prompt finishes the guest home screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmptyLaterPageKeepsTheLoadedFeed() throws Exception {
        JSONArray activities = backend().state().getJSONArray("activities");
        // With 17 added rows the first page of 20 is full and page two comes back empty.
        for (int i = 0; i < 17; i++) {
            activities.put(new JSONObject().put("id", "9" + i).put("user_id", "2").put("resort_id", "2").put("type", "checkin")
                    .put("message", "Ben checked in " + i).put("photo", "place.png").put("created", System.currentTimeMillis() - 60000L * i));
        }
        GuestHome screen = start();
        RecyclerView list = screen.findViewById(R.id.holidays_results_view);
        assertEquals(20, list.getAdapter().getItemCount());

        // page 2 is empty: the 20 rows loaded stay on screen
        ScrollViewListener scroll = screen.findViewById(R.id.main_scroll_container);
        View spinner = screen.findViewById(R.id.progress_view);
        settle(() -> scroll.getChildAt(0).getBottom() > scroll.getHeight());
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
        // The spinner shows as soon as the scroll asks for the next page, before the answer
        // arrives.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        settle(() -> spinner.getVisibility() != View.VISIBLE);
        // After the empty page the spinner hides, while the feed card stays visible, the
        // no-results view stays gone and the 20 rows remain.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.card_view).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.noResultsContainer).getVisibility());
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void memberOnlyDrawerRowsAskTheGuestToLogIn() {
        GuestHome screen = start();
        ListView drawer = screen.findViewById(R.id.navList);
        // Drawer rows 6 and 9 are member-only; performItemClick needs a row view, which is taken
        // from the adapter rather than from the laid-out list.
        drawer.performItemClick(drawer.getAdapter().getView(6, null, drawer), 6, 6);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("You have to be logged in to view, add or delete your photos.", text(alert));
        // button_1 only dismisses the prompt.
        alert.findViewById(R.id.button_1).performClick();
        assertEquals(false, alert.isShowing());

        drawer.performItemClick(drawer.getAdapter().getView(9, null, drawer), 9, 9);
        assertEquals("You have to be logged in to join, create or manage your groups.", text(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void offlineAsksToRetryAndAnEmptyFeedSaysSo() throws Exception {
        // An empty activity list makes the reload after reconnecting return nothing, so the empty
        // state shows.
        backend().state().put("activities", new JSONArray());
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline check.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the screen shows the connection alert instead of loading.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        GuestHome screen = Robolectric.buildActivity(GuestHome.class).setup().get();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Check your internet connection", text(alert));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The network is restored before button_1 is pressed, so the retry it triggers reaches the
        // back end.
        alert.findViewById(R.id.button_1).performClick();
        settle(() -> screen.findViewById(R.id.noResultsContainer).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.card_view).getVisibility());
    }
}
