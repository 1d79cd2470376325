/*
 * Robolectric tests for the three-tab chat screen. setUp signs in user "1" against the test
 * backend. start() builds ChatTabBar and waits until the recent-messages fragment is loaded, and
 * tab() clicks a bottom-bar item by position (0 recent messages, 1 friends, 2 resort chats). The
 * tests click rows and their sheets, then check started intents, adapter counts and backend state.
 * post() changes backend data behind the screen's back, which lets tests cover the server's
 * refusal messages and lists reloaded after a tab switch. One test simulates no network through
 * the ConnectivityManager shadow and restores it before the retry.
 */
package me.mibenia.destinationservices.MenuViews.ChatTabBar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.mibenia.destinationservices.ChatViews.UserToOneChat;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.GroupChat;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.GroupsViewGroupMembers;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserBioTabBar.UserBioTabBar;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.post;
import static me.mibenia.destinationservices.AppTestSupport.row;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTabBarTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
        // Every test starts signed in as user "1"; the first-friend test signs in a different user
        // over this.
        signIn(context, "anna@example.com");
    }

    private static ChatTabBar start() {
        ChatTabBar screen = Robolectric.buildActivity(ChatTabBar.class).setup().get();
        // The fragment is checked for null before its view is read. A scroll view at alpha 1 marks
        // the list as loaded and shown.
        settle(() -> screen.currentFragmentRecentMessages != null && screen.currentFragmentRecentMessages.scrollView.getAlpha() == 1);
        return screen;
    }

    /** Taps a tab of the bottom bar. */
    private static void tab(ChatTabBar screen, int position) {
        ((ViewGroup) screen.bottomNavigation.getChildAt(0)).getChildAt(position).performClick();
    }

    /**
     * Reads the text of the TextView with this id in one list row.
     */
    private static String title(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void recentMessagesOpenTheChatOrTheBio() {
        ChatTabBar screen = start();
        // The fixture gives the signed-in user two recent conversations.
        settle(() -> screen.currentFragmentRecentMessages.chatTabBarRecentMessagesAdapter.getItemCount() == 2);
        RecyclerView list = screen.currentFragmentRecentMessages.chatTabBarRecentMessagesResultsView;
        View first = row(list, 0);
        assertEquals("Ben Cole", ((TextView) first.findViewById(R.id.recent_title)).getText().toString());
        assertEquals("Did you try Sunset Bar yet?", ((TextView) first.findViewById(R.id.recent_message)).getText().toString());

        // Within one row, the message text opens the chat, while the photo (below) opens the
        // sender's bio.
        first.findViewById(R.id.recent_message).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserToOneChat.class.getName(), chat.getComponent().getClassName());
        assertEquals("2", chat.getStringExtra("user_id"));
        assertEquals("Ben Cole", chat.getStringExtra("subtitle"));

        row(list, 1).findViewById(R.id.recent_photo).performClick();
        Intent bio = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserBioTabBar.class.getName(), bio.getComponent().getClassName());
        assertEquals("4", bio.getStringExtra("user_id"));
        assertEquals("Maria", bio.getStringExtra("user_first_name"));
    }

    @Test
    public void friendsAreSearchedAnsweredAndChattedWith() {
        ChatTabBar screen = start();
        tab(screen, 1);
        // The friends fragment is read only once it exists and shows its three rows.
        settle(() -> screen.currentFragmentFriends != null && screen.currentFragmentFriends.chatTabBarFriendsAdapter.getItemCount() == 3);
        ChatTabBarFriendsFragment friends = screen.currentFragmentFriends;
        RecyclerView list = friends.chatTabBarFriendsResultsView;
        assertEquals("Carla Diaz", title(row(list, 1), R.id.friends_title));
        // Row 1 holds a pending request, so its confirmButton is visible.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.confirmButton).getVisibility());

        // Carla's request is accepted through the sheet
        row(list, 1).findViewById(R.id.confirmButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        // Accepting sets the third friendship's status to "accepted" without changing the row
        // count. The row then shows a chatButton.
        settle(() -> backend().state().optJSONArray("friendships").optJSONObject(2).optString("status").equals("accepted")
                && friends.chatTabBarFriendsAdapter.getItemCount() == 3);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.chatButton).getVisibility());

        // the local search narrows by first name
        friends.searchFriendField.setText("mar");
        // The lower-case query "mar" leaves one row whose name begins "Mar", so the match ignores
        // case.
        settle(() -> friends.chatTabBarFriendsAdapter.getItemCount() == 1);
        assertEquals("Maria Lopez", title(row(list, 0), R.id.friends_title));

        row(list, 0).findViewById(R.id.chatButton).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserToOneChat.class.getName(), chat.getComponent().getClassName());
        // The chat opened from the filtered row targets user "4".
        assertEquals("4", chat.getStringExtra("user_id"));
        assertEquals("Maria Lopez", chat.getStringExtra("subtitle"));
    }

    @Test
    public void aDeclinedRequestLeavesTheList() {
        ChatTabBar screen = start();
        tab(screen, 1);
        settle(() -> screen.currentFragmentFriends != null && screen.currentFragmentFriends.chatTabBarFriendsAdapter.getItemCount() == 3);
        row(screen.currentFragmentFriends.chatTabBarFriendsResultsView, 1).findViewById(R.id.confirmButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.decline).performClick();
        // Declining deletes the friendship on the backend (two remain) and removes its row from
        // the list.
        settle(() -> backend().state().optJSONArray("friendships").length() == 2 && screen.currentFragmentFriends.chatTabBarFriendsAdapter.getItemCount() == 2);
    }

    @Test
    public void resortChatsOpenTheChatAndTheMembers() {
        ChatTabBar screen = start();
        tab(screen, 2);
        // The resort-chat tab lists two chats.
        settle(() -> screen.currentFragmentResortChat != null && screen.currentFragmentResortChat.chatTabBarResortChatAdapter.getItemCount() == 2);
        RecyclerView list = screen.currentFragmentResortChat.chatTabBarResortChatResultsView;
        View first = row(list, 0);
        assertEquals("PLAYA DORADA", title(first, R.id.resort_name));
        assertEquals("Count me in!", title(first, R.id.recent_message));

        // Clicking the resort name opens GroupChat with group 301, chatroom 501 and resort 1.
        first.findViewById(R.id.resort_name).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(GroupChat.class.getName(), chat.getComponent().getClassName());
        assertEquals("301", chat.getStringExtra("group_id"));
        assertEquals("501", chat.getStringExtra("chatroom_id"));
        assertEquals("1", chat.getStringExtra("resort_id"));

        first.findViewById(R.id.actionButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.viewMembers).performClick();
        // The members screen starts after the sheet option is handled, so the test waits for it
        // before popping it.
        settle(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent members = shadowOf(screen).getNextStartedActivity();
        assertEquals(GroupsViewGroupMembers.class.getName(), members.getComponent().getClassName());
        // The members intent carries group_id "1", which matches this row's resort_id, together
        // with the from_resort_chat flag.
        assertEquals("1", members.getStringExtra("group_id"));
        assertTrue(members.getBooleanExtra("from_resort_chat", false));
    }

    @Test
    public void leavingAResortChatDropsIt() {
        ChatTabBar screen = start();
        tab(screen, 2);
        settle(() -> screen.currentFragmentResortChat != null && screen.currentFragmentResortChat.chatTabBarResortChatAdapter.getItemCount() == 2);
        RecyclerView list = screen.currentFragmentResortChat.chatTabBarResortChatResultsView;
        // Leaving takes two steps: the row's sheet offers leaveChat, and then a confirmation
        // AlertDialog must be accepted.
        row(list, 1).findViewById(R.id.actionButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.leaveChat).performClick();
        // Waiting for an AlertDialog tells the confirmation apart from the sheet dialog that came
        // before it.
        settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list reloads to one row and fades back in before it is checked.
        settle(() -> screen.currentFragmentResortChat.chatTabBarResortChatAdapter.getItemCount() == 1
                && screen.currentFragmentResortChat.scrollView.getAlpha() == 1);
        assertEquals("PLAYA DORADA", title(row(list, 0), R.id.resort_name));
        // Group 302's members no longer include the quoted id "1", the signed-in user.
        assertEquals(false, backend().find("groups", "302").optJSONArray("members").toString().contains("\"1\""));
    }

    @Test
    public void withoutANetworkTheListOffersARetry() {
        // The current network is kept so it can be restored; setting it to null makes the device
        // look offline.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Built directly and not through start(), because start()'s loaded-list condition cannot
        // hold while offline.
        ChatTabBar screen = Robolectric.buildActivity(ChatTabBar.class).setup().get();
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.alert_text) != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Check your internet connection", ((TextView) alert.findViewById(R.id.alert_text)).getText().toString());

        // the connection is back; the alert's button tries again
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network restored, button_1 on the alert reloads the list, and the alert closes.
        alert.findViewById(R.id.button_1).performClick();
        settle(() -> screen.currentFragmentRecentMessages != null && screen.currentFragmentRecentMessages.chatTabBarRecentMessagesAdapter.getItemCount() == 2);
        assertTrue(!alert.isShowing());
    }

    @Test
    public void leavingAResortChatLeftElsewhereShowsTheServersMessage() throws Exception {
        ChatTabBar screen = start();
        tab(screen, 2);
        settle(() -> screen.currentFragmentResortChat != null && screen.currentFragmentResortChat.chatTabBarResortChatAdapter.getItemCount() == 2);
        // meanwhile Anna left Alpenblick's chat on another device
        post("leaveResortChat", "user_id", "1", "resort_id", "2");
        // The backend has already dropped the user from resort 2's chat, but the screen still
        // lists it.
        row(screen.currentFragmentResortChat.chatTabBarResortChatResultsView, 1).findViewById(R.id.actionButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.leaveChat).performClick();
        settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's refusal is shown as a toast, and the list keeps both rows.
        settle(() -> "You are not in this resort chat.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, screen.currentFragmentResortChat.chatTabBarResortChatAdapter.getItemCount());
    }

    @Test
    public void aWindowsPathShowsAsSentInRecentMessages() throws Exception {
        // Ben's app sends the path as typed, its backslashes not escaped
        post("sendChat", "user_id", "2", "to_id", "1", "message", "The photos are in C:\\users\\ben");
        // The screen is started after the message was posted, so the first load already includes
        // it.
        ChatTabBar screen = start();
        settle(() -> screen.currentFragmentRecentMessages.chatTabBarRecentMessagesAdapter.getItemCount() == 2);
        View ben = row(screen.currentFragmentRecentMessages.chatTabBarRecentMessagesResultsView, 0);
        assertEquals("Ben Cole", title(ben, R.id.recent_title));
        // The backslashes come through unchanged in the recent-message preview.
        assertEquals("The photos are in C:\\users\\ben", title(ben, R.id.recent_message));
    }

    @Test
    public void aFirstFriendShowsAfterAnEmptyList() throws Exception {
        // This user starts with no friends, which replaces the sign-in made in setUp.
        signIn(context, "marco@example.com");
        ChatTabBar screen = start();
        tab(screen, 1);
        // The empty list shows noFriendsContainer.
        settle(() -> screen.currentFragmentFriends != null && screen.currentFragmentFriends.noFriendsContainer.getVisibility() == View.VISIBLE);
        ChatTabBarFriendsFragment friends = screen.currentFragmentFriends;

        // Ben asks Marco to be friends; back on the tab, the request is listed
        post("sendRequest", "user_id", "2", "friend_id", "5");
        // Switching away and back reloads the friends list from the backend, which picks up the
        // new request.
        tab(screen, 0);
        tab(screen, 1);
        settle(() -> friends.chatTabBarFriendsAdapter.getItemCount() == 1);
        // Once there is a row, the empty-state container is hidden and the list and search field
        // are shown.
        assertEquals(View.GONE, friends.noFriendsContainer.getVisibility());
        assertEquals(View.VISIBLE, friends.chatTabBarFriendsResultsView.getVisibility());
        assertEquals(View.VISIBLE, friends.searchFriendField.getVisibility());
        assertEquals("Ben Cole", title(row(friends.chatTabBarFriendsResultsView, 0), R.id.friends_title));
    }
}
