/*
 * Robolectric test of the screen for inviting friends into a group. setUp starts the backend,
 * signs Anna in and posts an accepted friend request so that Carla is her friend; the test then
 * opens the screen for group 311, selects both listed friends and invites them together, and reads
 * the outcome from group 311's members in the backend.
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
import static me.mibenia.destinationservices.AppTestSupport.post;
import static me.mibenia.destinationservices.AppTestSupport.row;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GroupsInviteFriendsTest {

    @Before
    public void setUp() throws Exception {
        startBackend(RuntimeEnvironment.getApplication());
        signIn(RuntimeEnvironment.getApplication(), "anna@example.com");
        // earlier, Anna accepted Carla's friend request on her phone
        post("acceptFriend", "user_id", "1", "friend_id", "3", "status", "accept");
    }

    @Test
    public void severalFriendsAreInvitedAtOnce() {
        // The screen learns which group to invite into from these extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupsInviteFriends.class)
                .putExtra("group_id", "311").putExtra("group_name", "Beach Volleyball Crew");
        GroupsInviteFriends screen = Robolectric.buildActivity(GroupsInviteFriends.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.results_view);
        // Two friends are listed: Maria and, through the accepted request, Carla.
        settle(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Maria Lopez", ((TextView) row(list, 0).findViewById(R.id.user_name)).getText().toString());
        assertEquals("Carla Diaz", ((TextView) row(list, 1).findViewById(R.id.user_name)).getText().toString());

        // Tapping each name selects that friend; the invite button then sends every selected
        // friend at once.
        row(list, 0).findViewById(R.id.user_name).performClick();
        row(list, 1).findViewById(R.id.user_name).performClick();
        screen.findViewById(R.id.inviteButton).performClick();
        // The test takes the emptied list as the sign the invite went through.
        settle(() -> list.getAdapter().getItemCount() == 0);
        String members = backend().find("groups", "311").optJSONArray("members").toString();
        // Members are stored as string ids, and searching for the quoted forms "3" and "4" keeps
        // an id such as 13 or 34 from matching.
        assertTrue(members.contains("\"3\"") && members.contains("\"4\""));
    }
}
