/*
 * Robolectric tests for UserBioTabBar, the profile screen of another user, with its friend button,
 * chat button and bottom-navigation tabs. Each test signs in as one user and opens another's bio
 * through open with the id and names as extras. It then checks either the back end's friendships
 * array, whose entries hold from, to and status, or the Intent a tap starts. The offline helper
 * removes the active network only while one action runs and restores it in finally. It returns the
 * connection alert so the test can press its retry button once back online. Tabs are tapped by
 * index, and each tab's fragment is read from the bio's currentFragment fields.
 */
package me.mibenia.destinationservices.UserBioTabBar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import me.mibenia.destinationservices.ChatViews.UserToOneChat;
import me.mibenia.destinationservices.MenuViews.MyPhotosTabBar.MyPhotosGallery;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserTabBar.UserTabBar;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserBioTabBarTest {

    /**
     * Application context, used for starting the back end, building intents and reaching the
     * connectivity service.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
    }

    /** Opens a bio with the extras Who, reps, vendors and friends pass. */
    private UserBioTabBar open(String id, String first, String last) {
        // The id and first and last name are the only extras; the screen must load everything else
        // itself.
        Intent intent = new Intent(context, UserBioTabBar.class)
                .putExtra("user_id", id).putExtra("user_first_name", first).putExtra("user_last_name", last);
        UserBioTabBar bio = Robolectric.buildActivity(UserBioTabBar.class, intent).setup().get();
        // A non-empty userNameText marks the profile as loaded; for an id the server does not know
        // it may never fill, so that test builds the activity without open.
        settle(() -> ((TextView) bio.findViewById(R.id.userNameText)).getText().length() > 0);
        return bio;
    }

    private static void tapTab(UserBioTabBar bio, int tab) {
        ((ViewGroup) bio.bottomNavigation.getChildAt(0)).getChildAt(tab).performClick();
    }

    private static View row(RecyclerView list, int position) {
        // Waits until the holder at this position is bound, so the returned itemView is an actual
        // drawn row.
        settle(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the status of the first entry from "from" to "to", or null when none exists; null is
     * how a declined request shows as dropped.
     */
    private static String friendship(String from, String to) {
        org.json.JSONArray all = backend().state().optJSONArray("friendships");
        for (int i = 0; i < all.length(); i++) {
            JSONObject f = all.optJSONObject(i);
            if (from.equals(f.optString("from")) && to.equals(f.optString("to"))) return f.optString("status");
        }
        return null;
    }

    @Test
    public void addingAFriendSendsTheRequest() throws Exception {
        signIn(context, "carla@example.com");
        UserBioTabBar bio = open("2", "Ben", "Cole");
        Button add = bio.findViewById(R.id.addFriendButton);
        assertEquals("Ben Cole", ((TextView) bio.findViewById(R.id.userNameText)).getText().toString());
        assertEquals("Add as friend", add.getText().toString());

        add.performClick();
        // The signed-in user is id 3, so the request is stored from 3 to 2 as pending, and the
        // button label changes to "Pending".
        settle(() -> friendship("3", "2") != null);
        assertEquals("pending", friendship("3", "2"));
        assertEquals("Pending", add.getText().toString());
    }

    /** The device is offline while the action runs; @return the connection alert it showed, once back online. */
    private Dialog offline(Runnable action) {
        // The current network info is kept so finally can restore it even if the action or the
        // wait fails; setting it to null makes the device look offline.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            action.run();
            // Only a dialog that has alert_text counts, so a bottom sheet shown before the action
            // is not taken for the alert.
            settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.alert_text) != null);
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(network);
        }
        // The alert is read after the network is back; it is still the latest dialog, and its
        // retry button now runs online.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Check your internet connection", ((TextView) alert.findViewById(R.id.alert_text)).getText().toString());
        return alert;
    }

    @Test
    public void addingAFriendOfflineShowsTheAlertWhoseButtonSendsTheRequest() throws Exception {
        signIn(context, "carla@example.com");
        UserBioTabBar bio = open("2", "Ben", "Cole");
        // The method reference fixes the button now, while the click itself runs inside offline.
        Dialog alert = offline(bio.findViewById(R.id.addFriendButton)::performClick);
        assertEquals(null, friendship("3", "2"));

        // button_1 retries the request now that the network is back; the entry must turn pending
        // and the alert close.
        alert.findViewById(R.id.button_1).performClick();
        settle(() -> friendship("3", "2") != null);
        assertEquals("pending", friendship("3", "2"));
        assertEquals(false, alert.isShowing());
    }

    @Test
    public void confirmingARequestOfflineShowsTheAlertWhoseButtonSendsTheAnswer() throws Exception {
        signIn(context, "anna@example.com");
        // User 3 has a pending request to user 1, so the button opens a sheet with accept and
        // decline instead of sending a request.
        UserBioTabBar bio = open("3", "Carla", "Diaz");
        bio.findViewById(R.id.addFriendButton).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        Dialog alert = offline(sheet.findViewById(R.id.accept)::performClick);
        // An accept made offline leaves the entry from 3 to 1 pending until the alert's button
        // retries it.
        assertEquals("pending", friendship("3", "1"));

        alert.findViewById(R.id.button_1).performClick();
        settle(() -> "accepted".equals(friendship("3", "1")));
    }

    @Test
    public void confirmingARequestMakesFriends() throws Exception {
        signIn(context, "anna@example.com");
        UserBioTabBar bio = open("3", "Carla", "Diaz");
        Button confirm = bio.findViewById(R.id.addFriendButton);
        assertEquals("Confirm friendship", confirm.getText().toString());

        confirm.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.accept).performClick();
        // Accepting turns the entry from 3 to 1 into accepted, relabels the button "Friends" and
        // closes the sheet.
        settle(() -> "accepted".equals(friendship("3", "1")));
        assertEquals("Friends", confirm.getText().toString());
        assertEquals(false, sheet.isShowing());
    }

    @Test
    public void messageOpensTheChatWithThisUser() throws Exception {
        signIn(context, "anna@example.com");
        UserBioTabBar bio = open("2", "Ben", "Cole");
        assertEquals("Friends", ((Button) bio.findViewById(R.id.addFriendButton)).getText().toString());
        assertEquals("Always up for a game.", ((TextView) bio.findViewById(R.id.bioDesc)).getText().toString());
        // For this user the email card is hidden, while the bio text is shown.
        assertEquals(View.GONE, bio.findViewById(R.id.email_card_view).getVisibility());

        Button chat = bio.findViewById(R.id.chatWithButton);
        assertEquals("Chat with Ben", chat.getText().toString());
        chat.performClick();
        Intent next = shadowOf(bio).getNextStartedActivity();
        assertEquals(UserToOneChat.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("user_id"));
        // The chat is opened with the user id and, as subtitle, the full name built from the two
        // name extras.
        assertEquals("Ben Cole", next.getStringExtra("subtitle"));
    }

    @Test
    public void friendsTabListsTheFriendsAndOpensTheirBio() throws Exception {
        signIn(context, "ben@example.com");
        UserBioTabBar bio = open("1", "Anna", "Berg");
        tapTab(bio, 1);
        // After the tap, currentFragmentFriends holds the friends fragment, whose view contains
        // the list.
        RecyclerView list = bio.currentFragmentFriends.getView().findViewById(R.id.friends_results_view);
        // Waiting for position 1 to bind means at least two rows exist before the exact count is
        // asserted.
        View maria = row(list, 1);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView name = maria.findViewById(R.id.friends_title);
        assertEquals(true, name.getText().toString().startsWith("Maria"));

        name.performClick();
        Intent next = shadowOf(bio).getNextStartedActivity();
        assertEquals(UserBioTabBar.class.getName(), next.getComponent().getClassName());
        // Tapping a friend's name opens another bio with the same extras open passes, here user 4.
        assertEquals("4", next.getStringExtra("user_id"));
        assertEquals("Maria", next.getStringExtra("user_first_name"));
    }

    @Test
    public void activityTabListsWhatTheUserDid() throws Exception {
        signIn(context, "anna@example.com");
        UserBioTabBar bio = open("2", "Ben", "Cole");
        tapTab(bio, 2);
        RecyclerView list = bio.currentFragmentActivity.getView().findViewById(R.id.activities_results_view);
        View first = row(list, 0);
        // The activity row's title joins the user's first name, the action and the place name.
        assertEquals("Ben checked in at Sunset Bar", ((TextView) first.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void holidaysTabOpensTheResort() throws Exception {
        signIn(context, "ben@example.com");
        UserBioTabBar bio = open("1", "Anna", "Berg");
        tapTab(bio, 3);
        RecyclerView list = bio.currentFragmentHolidays.getView().findViewById(R.id.my_holidays_results_view);
        TextView title = row(list, 0).findViewById(R.id.title);
        assertEquals("Playa Dorada", title.getText().toString());

        title.performClick();
        Intent next = shadowOf(bio).getNextStartedActivity();
        assertEquals(UserTabBar.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("resort_id"));
        // The holiday row opens UserTabBar with the resort id and its chatroom id.
        assertEquals("501", next.getStringExtra("chatroom_id"));
    }

    @Test
    public void photosTabOpensTheGallery() throws Exception {
        signIn(context, "ben@example.com");
        UserBioTabBar bio = open("1", "Anna", "Berg");
        tapTab(bio, 4);
        GridView grid = bio.currentFragmentPhotos.getView().findViewById(R.id.gridView);
        // getChildCount counts the grid's child views, here the two photos of user 1.
        settle(() -> grid.getChildCount() == 2);

        // The gallery receives the tapped position and the whole list of full-size photo links, so
        // position 1 maps to the second link.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        Intent next = shadowOf(bio).getNextStartedActivity();
        assertEquals(MyPhotosGallery.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("position", -1));
        assertEquals(2, next.getStringArrayListExtra("photos").size());
        assertEquals(true, next.getStringArrayListExtra("photos").get(1).endsWith("/files/photo3.png"));
    }

    @Test
    public void declinedRequestIsDropped() throws Exception {
        signIn(context, "anna@example.com");
        UserBioTabBar bio = open("3", "Carla", "Diaz");
        Button confirm = bio.findViewById(R.id.addFriendButton);
        confirm.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.decline).performClick();
        // Declining deletes the entry instead of marking it, so friendship returns null and the
        // button goes back to "Add as friend".
        settle(() -> friendship("3", "1") == null);
        assertEquals("Add as friend", confirm.getText().toString());
    }

    @Test
    public void userWithoutActivityOrFriendsShowsTheEmptyCards() throws Exception {
        signIn(context, "anna@example.com");
        // User 5 has neither activity nor friends, so each tab shows its no-result card instead of
        // the result card.
        UserBioTabBar bio = open("5", "Marco", "Rossi");
        View profile = bio.currentFragmentProfile.getView();
        settle(() -> profile.findViewById(R.id.no_result_card_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, profile.findViewById(R.id.result_card_view).getVisibility());

        tapTab(bio, 1);
        View friends = bio.currentFragmentFriends.getView();
        settle(() -> friends.findViewById(R.id.no_result_card_view).getVisibility() == View.VISIBLE);
        assertEquals("No friends yet", ((TextView) friends.findViewById(R.id.noResultDesc)).getText().toString());
    }

    @Test
    public void profileTheServerDoesNotKnowShowsTheConnectionAlert() throws Exception {
        signIn(context, "anna@example.com");
        Intent intent = new Intent(context, UserBioTabBar.class)
                .putExtra("user_id", "99").putExtra("user_first_name", "Nobody").putExtra("user_last_name", "Here");
        // The bio is built without open, since for the unknown id 99 the name never fills and only
        // the connection alert appears.
        Robolectric.buildActivity(UserBioTabBar.class, intent).setup();
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.alert_text) != null);
        assertEquals("Check your internet connection",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_text)).getText().toString());
    }

    @Test
    public void photoWithoutFullSizeLinkDoesNotShiftTheGallery() throws Exception {
        signIn(context, "ben@example.com");
        UserBioTabBar bio = open("1", "Anna", "Berg");
        tapTab(bio, 4);
        GridView grid = bio.currentFragmentPhotos.getView().findViewById(R.id.gridView);
        settle(() -> grid.getChildCount() == 2);

        // A further page is fed straight to didFinishLoading: its first photo has only a
        // thumbnail, its second a thumbnail and a full-size link.
        bio.currentFragmentPhotos.didFinishLoading(new JSONObject("{\"photos\":[{\"thumb_url\":\"http://127.0.0.1:1/t9.png\"},"
                + "{\"thumb_url\":\"http://127.0.0.1:1/t10.png\",\"photo_url\":\"http://127.0.0.1:1/p10.png\"}]}"));
        settle(() -> grid.getAdapter().getCount() > 2);
        // If the two loaded photos plus the two added make 4 items, last is 3; the gallery's link
        // at index 3 must belong to that same item, so the photo without a link does not shift
        // later ones.
        int last = grid.getAdapter().getCount() - 1;
        // performItemClick is given no view and the position as id; only the started intent is
        // checked.
        grid.performItemClick(null, last, last);
        Intent next = shadowOf(bio).getNextStartedActivity();
        assertEquals("http://127.0.0.1:1/p10.png", next.getStringArrayListExtra("photos").get(last));
    }
}
