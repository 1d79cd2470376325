/*
 * Robolectric tests of the group members screen, which is started with a group_id and group_name
 * (plus from_resort_chat for a resort's chat) against a backend started fresh and signed in as
 * anna before each test. members() builds the screen and waits for an exact row count, and name()
 * reads a row's user_name text. The tests check that tapping a member opens that member's bio,
 * that resort chats list the resort's members, and that an answer to an older search never
 * replaces the rows of a newer one.
 */
package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserBioTabBar.UserBioTabBar;

import static me.mibenia.destinationservices.AppTestSupport.row;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupsViewGroupMembersTest {

    @Before
    public void setUp() throws Exception {
        startBackend(RuntimeEnvironment.getApplication());
        signIn(RuntimeEnvironment.getApplication(), "anna@example.com");
    }

    private static RecyclerView members(Intent intent, int count) {
        GroupsViewGroupMembers screen = Robolectric.buildActivity(GroupsViewGroupMembers.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.results_view);
        // Waiting for the exact count, not just a non-empty list, keeps the callers' row
        // assertions from reading a half-filled list.
        settle(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.user_name)).getText().toString();
    }

    @Test
    public void aGroupsMemberOpensTheBio() {
        RecyclerView list = members(new Intent(RuntimeEnvironment.getApplication(), GroupsViewGroupMembers.class)
                .putExtra("group_id", "311").putExtra("group_name", "Beach Volleyball Crew"), 2);
        assertEquals("Ben Cole", name(list, 1));
        // The click goes to the user_name view inside the row, which is the view that opens the
        // bio.
        row(list, 1).findViewById(R.id.user_name).performClick();
        // The list's context is the screen activity, so its shadow holds the bio intent the click
        // started.
        Intent bio = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(UserBioTabBar.class.getName(), bio.getComponent().getClassName());
        assertEquals("2", bio.getStringExtra("user_id"));
        assertEquals("Ben", bio.getStringExtra("user_first_name"));
        assertEquals("Cole", bio.getStringExtra("user_last_name"));
    }

    @Test
    public void aResortChatsMembersAreListed() {
        // the resort chats list passes the resort's id with from_resort_chat
        RecyclerView list = members(new Intent(RuntimeEnvironment.getApplication(), GroupsViewGroupMembers.class)
                .putExtra("group_id", "1").putExtra("group_name", "Playa Dorada").putExtra("from_resort_chat", true), 3);
        assertEquals("Maria Lopez", name(list, 0));
        assertEquals("Ben Cole", name(list, 2));
    }

    @Test
    public void aSecondSearchWhileTheFirstLoadsListsOnlyItsOwnRows() {
        RecyclerView list = members(new Intent(RuntimeEnvironment.getApplication(), GroupsViewGroupMembers.class)
                .putExtra("group_id", "311").putExtra("group_name", "Beach Volleyball Crew"), 2);
        EditText field = ((Activity) list.getContext()).findViewById(R.id.searchField);
        // a slow network: the search requests are answered only once the second search has started
        // (each search starts when typing has paused for 600 ms)
        List<Runnable> requests = new ArrayList<>();
        // Queuing the AsyncTask runnables instead of running them holds back every search request
        // until both searches have been made.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        field.setText("Be");
        // 1000 ms passes the 600 ms typing pause, so the "Be" search starts and its request is
        // queued.
        settle(1000);
        field.setText("Ber");
        settle(1000);
        // The default executor comes back before the queued requests run, so they really execute.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The requests run in the order they were made, so the "Be" answer arrives first and the
        // "Ber" answer last.
        requests.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);

        settle(() -> list.getAdapter().getItemCount() > 0);
        // The extra 500 ms gives a late stale answer time to replace the list before the single
        // Anna Berg row is asserted.
        settle(500);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Anna Berg", name(list, 0));
    }
}
