/*
 * Tests the one-to-one chat with user 2 against a local test backend. The tests cover opening the
 * chat, which marks the unread message read, and sending, which empties the field. They also check
 * that polling picks up messages posted straight to the backend, that pulling down loads older
 * pages, that photos and videos go through the upload screens, and that an offline send keeps the
 * typed text. Every test starts the backend and signs in first. open() then waits for the first
 * load, and leave() pauses and stops the activity to end its polling.
 */
package me.mibenia.destinationservices.ChatViews;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import me.mibenia.destinationservices.ImageUploadClasses.CustomUploadGallery;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.VideoUploadClasses.CustomUploadVideo;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.post;
import static me.mibenia.destinationservices.AppTestSupport.pullDown;
import static me.mibenia.destinationservices.AppTestSupport.row;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static me.mibenia.destinationservices.AppTestSupport.uploadThroughScreens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserToOneChatTest {

    /**
     * Kept so the offline test can reach the connectivity service.
     */
    private Context context;
    /**
     * Set only by open(), so leave() must allow for null.
     */
    private ActivityController<UserToOneChat> controller;

    @After
    public void leave() {
        // the chat polls on its own timer until it stops
        if (controller != null) controller.pause().stop();
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
        signIn(context, "anna@example.com");
    }

    /** Opens the chat with Ben as the recent messages and friends lists do. */
    private UserToOneChat open() {
        // "user_id" is the other party of the chat, here user 2. The avatar link points at the
        // local backend's port.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserToOneChat.class)
                .putExtra("user_id", "2").putExtra("subtitle", "Ben Cole").putExtra("avatar_link", "http://127.0.0.1:" + backend().port() + "/files/ben.png");
        controller = Robolectric.buildActivity(UserToOneChat.class, intent).setup();
        UserToOneChat chat = controller.get();
        // Waits until the spinner hides so the first page is in the list before any count is
        // checked.
        settle(() -> chat.findViewById(R.id.spinner).getVisibility() != View.VISIBLE);
        return chat;
    }

    private static RecyclerView list(UserToOneChat chat) {
        return chat.findViewById(R.id.chatResultsView);
    }

    private static String text(UserToOneChat chat, int position) {
        return ((TextView) row(list(chat), position).findViewById(R.id.text)).getText().toString();
    }

    /**
     * The backend's store of direct messages; its last entry is the one most recently sent.
     */
    private static JSONArray messages() {
        return backend().state().optJSONArray("direct_messages");
    }

    @Test
    public void readSendAndReceive() throws Exception {
        UserToOneChat chat = open();
        // The seeded conversation holds one message, stored as id 1013, and opening the chat marks
        // it read.
        assertEquals(1, list(chat).getAdapter().getItemCount());
        assertEquals("Did you try Sunset Bar yet?", text(chat, 0));
        assertTrue(backend().find("direct_messages", "1013").optBoolean("read"));
        assertEquals("Ben Cole", ((TextView) chat.findViewById(R.id.toolbar_subtitle)).getText().toString());

        ((EditText) chat.findViewById(R.id.sendTextField)).setText("Not yet, tonight!");
        chat.findViewById(R.id.sendButton).performClick();
        settle(() -> list(chat).getAdapter().getItemCount() == 2);
        assertEquals("Not yet, tonight!", text(chat, 1));
        // "from" is "1", the signed-in account.
        assertEquals("1", messages().optJSONObject(messages().length() - 1).optString("from"));
        // A successful send empties the text field.
        assertEquals("", ((EditText) chat.findViewById(R.id.sendTextField)).getText().toString());

        // Ben answers from his phone; the chat's polling brings it in
        post("sendChat", "user_id", "2", "to_id", "1", "message", "See you at 8");
        // No refresh is triggered here, so the third row can only arrive through the chat's own
        // polling timer.
        settle(() -> list(chat).getAdapter().getItemCount() == 3);
        assertEquals("See you at 8", text(chat, 2));
    }

    @Test
    public void pullingDownLoadsOlderPages() throws Exception {
        // Adds 24 messages to the one seeded message, for 25 in total.
        for (int i = 1; i <= 24; i++) post("sendChat", "user_id", "2", "to_id", "1", "message", "Message " + i);
        UserToOneChat chat = open();
        // The first page holds the newest 20 of the 25 messages, Message 5 to Message 24, so row 0
        // is Message 5.
        assertEquals(20, list(chat).getAdapter().getItemCount());
        assertEquals("Message 5", text(chat, 0));

        SwipeRefreshLayout swipe = chat.findViewById(R.id.swipeRefreshLayout);
        pullDown(swipe, list(chat));
        // The older page adds the remaining five at the top: the seeded message and Messages 1 to
        // 4, for 25 rows.
        settle(() -> list(chat).getAdapter().getItemCount() == 25);
        assertEquals("Did you try Sunset Bar yet?", text(chat, 0));
        assertEquals("Message 4", text(chat, 4));

        pullDown(swipe, list(chat));
        // Nothing older is left, so pulling again disables the swipe and leaves the count at 25.
        settle(() -> !swipe.isEnabled());
        assertEquals(25, list(chat).getAdapter().getItemCount());
    }

    @Test
    public void anOlderPageAfterAPolledMessageRepeatsNothingShown() throws Exception {
        for (int i = 1; i <= 24; i++) post("sendChat", "user_id", "2", "to_id", "1", "message", "Message " + i);
        UserToOneChat chat = open();
        // Ben's new message comes in by polling and shifts the pages by one
        post("sendChat", "user_id", "2", "to_id", "1", "message", "Message 25");
        // The polled Message 25 adds a row, for 21 rows: Message 5 to Message 25.
        settle(() -> list(chat).getAdapter().getItemCount() == 21);

        SwipeRefreshLayout swipe = chat.findViewById(R.id.swipeRefreshLayout);
        pullDown(swipe, list(chat));
        // Waits for the refresh to end and the older rows to arrive.
        settle(() -> !swipe.isRefreshing() && list(chat).getAdapter().getItemCount() > 21);
        // There are 26 messages now, so counting 20 back from the newest would reach Message 5
        // again. Expecting 26 rows in order 4, 5, 6 checks that only the five unseen older
        // messages are added.
        assertEquals(26, list(chat).getAdapter().getItemCount());
        assertEquals("Did you try Sunset Bar yet?", text(chat, 0));
        assertEquals("Message 4", text(chat, 4));
        assertEquals("Message 5", text(chat, 5));
        assertEquals("Message 6", text(chat, 6));
    }

    @Test
    public void photosAndVideosGoThroughTheUploadScreens() throws Exception {
        UserToOneChat chat = open();
        chat.findViewById(R.id.uploadButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
        settle(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);
        Intent gallery = shadowOf(chat).peekNextStartedActivityForResult().intent;
        assertEquals(CustomUploadGallery.class.getName(), gallery.getComponent().getClassName());
        // The gallery is told it was opened from a direct chat and which user the upload goes to.
        assertEquals("fromChat", gallery.getStringExtra("upload_from"));
        assertEquals("2", gallery.getStringExtra("upload_to_id"));
        uploadThroughScreens(chat, "photo1.png");
        settle(() -> list(chat).getAdapter().getItemCount() == 2);
        JSONObject photo = messages().optJSONObject(messages().length() - 1);
        assertEquals("image", photo.optString("type"));
        // The image message is addressed to user 2.
        assertEquals("2", photo.optString("to"));

        chat.findViewById(R.id.uploadButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.video).performClick();
        settle(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);
        // The video option starts the video upload screen instead of the gallery.
        assertEquals(CustomUploadVideo.class.getName(), shadowOf(chat).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        uploadThroughScreens(chat, "video.mp4");
        settle(() -> list(chat).getAdapter().getItemCount() == 3);
        assertEquals("video", messages().optJSONObject(messages().length() - 1).optString("type"));
        assertNotNull(row(list(chat), 1).findViewById(R.id.image));
        // Row 1 is the photo, with an image view, and row 2 is the video, with a play view.
        assertNotNull(row(list(chat), 2).findViewById(R.id.play));
    }

    @Test
    public void aWindowsPathShowsAsSentAndAnOfflineMessageStaysInTheField() throws Exception {
        // Ben's app sends the path as typed, its backslashes not escaped
        post("sendChat", "user_id", "2", "to_id", "1", "message", "The photos are in C:\\users\\ben\\holiday");
        UserToOneChat chat = open();
        // Two rows: the seeded message and the path posted above.
        assertEquals(2, list(chat).getAdapter().getItemCount());
        assertEquals("The photos are in C:\\users\\ben\\holiday", text(chat, 1));

        // without a network the answer is not sent, and the typed text is kept
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the test can restore it later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the chat treats the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        EditText field = chat.findViewById(R.id.sendTextField);
        field.setText("Thanks, got them!");
        chat.findViewById(R.id.sendButton).performClick();
        // The send was not made, so the typed text is still in the field.
        assertEquals("Thanks, got them!", field.getText().toString());

        // back online, one more tap sends it and empties the field
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The same text is sent with a second tap once the network is back.
        chat.findViewById(R.id.sendButton).performClick();
        settle(() -> list(chat).getAdapter().getItemCount() == 3);
        assertEquals("Thanks, got them!", text(chat, 2));
        assertEquals("", field.getText().toString());
    }
}
