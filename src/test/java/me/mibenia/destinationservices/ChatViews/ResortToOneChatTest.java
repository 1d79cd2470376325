/*
 * Tests the resort group chat screen against a local test backend, reading rows from the chat list
 * and checking what the backend stored. Before every test the backend is started and a user is
 * signed in. Each test then opens room 501 through open(), which waits for the first load to
 * finish before any assertion runs. The controller field links open() to leave(), which pauses and
 * stops the activity so its polling timer does not outlive the test.
 */
package me.mibenia.destinationservices.ChatViews;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import me.mibenia.destinationservices.UserBioTabBar.UserBioTabBar;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.post;
import static me.mibenia.destinationservices.AppTestSupport.row;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static me.mibenia.destinationservices.AppTestSupport.uploadThroughScreens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResortToOneChatTest {

    /**
     * Set only by open(), so it stays null in a test that never opens the chat; leave() checks for
     * that.
     */
    private ActivityController<ResortToOneChat> controller;

    @Before
    public void setUp() throws Exception {
        // Every test relies on the same seeded data, for example three messages already in room
        // 501.
        startBackend(RuntimeEnvironment.getApplication());
        signIn(RuntimeEnvironment.getApplication(), "anna@example.com");
    }

    @After
    public void leave() {
        // the chat polls on its own timer until it stops
        if (controller != null) controller.pause().stop();
    }

    /** Opens Playa Dorada's chat room as a tapped resort chat notification does. */
    private ResortToOneChat open() {
        // The extras are the keys the chat reads at launch. The avatar link uses the backend's
        // port so the image is fetched from the local test server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResortToOneChat.class)
                .putExtra("chatroom_id", "501").putExtra("subtitle", "Playa Dorada")
                .putExtra("avatar_link", "http://127.0.0.1:" + backend().port() + "/files/resort1.png");
        // setup() drives the activity through create, start and resume in one call.
        controller = Robolectric.buildActivity(ResortToOneChat.class, intent).setup();
        ResortToOneChat chat = controller.get();
        // Waits until the loading spinner is no longer visible, so row counts checked afterwards
        // reflect the finished first load.
        settle(() -> chat.findViewById(R.id.spinner).getVisibility() != View.VISIBLE);
        return chat;
    }

    private static RecyclerView list(ResortToOneChat chat) {
        return chat.findViewById(R.id.chatResultsView);
    }

    /**
     * Reads the message text view of the row at the given adapter position.
     */
    private static String text(ResortToOneChat chat, int position) {
        return ((TextView) row(list(chat), position).findViewById(R.id.text)).getText().toString();
    }

    /**
     * Returns the most recently stored entry of the backend's "messages" array, which the send and
     * upload tests check.
     */
    private static JSONObject lastMessage() {
        JSONArray all = backend().state().optJSONArray("messages");
        return all.optJSONObject(all.length() - 1);
    }

    @Test
    public void readAndSendWithAMention() {
        ResortToOneChat chat = open();
        // Three rows: position 0 plus the two messages checked below.
        assertEquals(3, list(chat).getAdapter().getItemCount());
        assertEquals("Anyone up for volleyball tomorrow?", text(chat, 1));
        assertEquals("Count me in!", text(chat, 2));

        // another member's name opens the bio
        row(list(chat), 1).findViewById(R.id.userTitle).performClick();
        Intent bio = shadowOf(chat).getNextStartedActivity();
        assertEquals(UserBioTabBar.class.getName(), bio.getComponent().getClassName());
        assertEquals("2", bio.getStringExtra("user_id"));

        // "@" offers the room's members, narrowed as the name is typed
        EditText field = chat.findViewById(R.id.sendTextField);
        RecyclerView members = chat.findViewById(R.id.usersResultsView);
        // Waits for the room's three members to load before typing; the member list stays hidden
        // until "@" is typed.
        settle(() -> members.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, members.getVisibility());
        field.setText("See you there @");
        assertEquals(View.VISIBLE, members.getVisibility());
        assertEquals(3, members.getAdapter().getItemCount());
        // Typing after "@" filters the members; "@Ben" leaves a single match.
        field.setText("See you there @Ben");
        assertEquals(1, members.getAdapter().getItemCount());
        row(members, 0).performClick();
        // Picking a member replaces the partial name with the full name and two trailing spaces,
        // then hides the list.
        assertEquals("See you there @Ben Cole  ", field.getText().toString());
        assertEquals(View.GONE, members.getVisibility());

        chat.findViewById(R.id.sendButton).performClick();
        settle(() -> list(chat).getAdapter().getItemCount() == 4);
        // The stored message marks the mention as [[id:name]] with the trailing spaces dropped.
        // The row shown at position 3 turns it back into "@name".
        assertEquals("See you there [[2:Ben Cole]]", lastMessage().optString("message"));
        assertEquals("501", lastMessage().optString("chatroom_id"));
        assertEquals("See you there @Ben Cole", text(chat, 3));
    }

    @Test
    public void aPhotoGoesThroughTheUploadScreens() throws Exception {
        ResortToOneChat chat = open();
        chat.findViewById(R.id.uploadButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
        // The gallery is started for a result, so the test waits until that start request is
        // recorded.
        settle(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);
        Intent gallery = shadowOf(chat).peekNextStartedActivityForResult().intent;
        assertEquals(CustomUploadGallery.class.getName(), gallery.getComponent().getClassName());
        assertEquals("fromResortChat", gallery.getStringExtra("upload_from"));
        assertEquals("501", gallery.getStringExtra("upload_chatroom_id"));
        // Carries photo1.png through the upload screens and back into the chat.
        uploadThroughScreens(chat, "photo1.png");
        settle(() -> list(chat).getAdapter().getItemCount() == 4);
        assertEquals("image", lastMessage().optString("type"));
        // User "1" is the signed-in account that did the upload.
        assertEquals("1", lastMessage().optString("user_id"));
        assertNotNull(row(list(chat), 3).findViewById(R.id.image));
    }

    @Test
    public void aWindowsPathAndBracketsWithoutAMentionShowAsSent() throws Exception {
        // Ben's app sends the texts as typed, the backslashes not escaped
        post("sendResortChat", "user_id", "2", "chatroom_id", "501", "message", "The flyer is in C:\\users\\shared");
        post("sendResortChat", "user_id", "2", "chatroom_id", "501", "message", "Who is in for [[Beach party]]?");
        ResortToOneChat chat = open();
        // Five rows: the three seeded messages plus the two posted above. Positions 3 and 4 show
        // the texts unchanged: the backslashes stay, and "[[Beach party]]" has no "id:" part, so
        // it is not shown as a mention.
        assertEquals(5, list(chat).getAdapter().getItemCount());
        assertEquals("The flyer is in C:\\users\\shared", text(chat, 3));
        assertEquals("Who is in for [[Beach party]]?", text(chat, 4));
    }
}
