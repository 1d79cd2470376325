/*
 * Robolectric test of the member management screen for group 311. Anna, its owner, opens it,
 * selects Ben and presses the block button; the test then checks both the list on screen and the
 * group's members and blocked arrays in the backend.
 */
package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.row;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GroupsManageGroupUsersTest {

    @Before
    public void setUp() throws Exception {
        startBackend(RuntimeEnvironment.getApplication());
        signIn(RuntimeEnvironment.getApplication(), "anna@example.com");
    }

    @Test
    public void theOwnerRemovesAMember() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupsManageGroupUsers.class)
                .putExtra("group_id", "311").putExtra("group_name", "Beach Volleyball Crew");
        GroupsManageGroupUsers screen = Robolectric.buildActivity(GroupsManageGroupUsers.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.results_view);
        // Group 311 lists two members, Anna at row 0 and Ben at row 1.
        settle(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Ben Cole", ((TextView) row(list, 1).findViewById(R.id.user_name)).getText().toString());

        // Tapping the name selects Ben; the block button then acts on the selection.
        row(list, 1).findViewById(R.id.user_name).performClick();
        screen.findViewById(R.id.blockButton).performClick();
        settle(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Anna Berg", ((TextView) row(list, 0).findViewById(R.id.user_name)).getText().toString());
        // The members array is compared whole, so only Anna, id 1, may remain, and Ben's id 2 must
        // now be among the blocked.
        assertEquals("[\"1\"]", backend().find("groups", "311").optJSONArray("members").toString());
        assertTrue(backend().find("groups", "311").optJSONArray("blocked").toString().contains("\"2\""));
    }
}
