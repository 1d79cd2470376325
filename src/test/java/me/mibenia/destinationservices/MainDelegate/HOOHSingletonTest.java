/*
 * Tests how the application's OneSignal handler routes notification taps. tap() delivers a
 * payload, waits, and pops the next activity started from the application context, or returns
 * null. Chat and groupChat payloads open UserToOneChat and GroupChat with the payload's ids and
 * names. With no signed-in user, the tap opens LoginScreen carrying the payload as a string, and
 * logging in passes that same string on to MyHolidays. A chat with the sender that is already
 * open, or a payload with a wrongly typed or missing field, starts nothing.
 */
package me.mibenia.destinationservices.MainDelegate;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.mibenia.destinationservices.ChatViews.UserToOneChat;
import me.mibenia.destinationservices.Login.LoginScreen;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.GroupChat;
import me.mibenia.destinationservices.MenuViews.MyHolidays;
import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.logIn;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Taps on push notifications, routed by the application's OneSignal handler. */
@RunWith(RobolectricTestRunner.class)
public class HOOHSingletonTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Starts are read from the application's shadow because the handler opens screens from the
        // application context and not from an activity.
        app = RuntimeEnvironment.getApplication();
        startBackend(app);
    }

    private String files(String name) {
        // Photo URLs point at the local test backend's port, so image loads reach the stub server.
        return "http://127.0.0.1:" + backend().port() + "/files/" + name;
    }

    /** The device's part: the user taps a notification with this payload. @return what it opened, or null */
    private Intent tap(JSONObject payload) {
        // deliverOpenedNotification must return true. Otherwise the payload was not handed to a
        // handler, and a null result below would prove nothing.
        assertTrue(OneSignal.deliverOpenedNotification(payload));
        // A fixed wait and not a condition, because a tap that opens nothing leaves nothing to
        // wait for.
        settle(200);
        // Popping the intent clears it, so each call to tap() sees only what its own tap started.
        return shadowOf(app).getNextStartedActivity();
    }

    private JSONObject chatFromBen() throws Exception {
        return new JSONObject().put("notification_type", "chat").put("from_id", "2")
                .put("from_name", "Ben Cole").put("from_photo", files("ben.png"));
    }

    @Test
    public void chatTapOpensTheChatWithTheSender() throws Exception {
        logIn("anna@example.com", "secret1");
        // A chat payload from user "2" opens UserToOneChat with user_id "2" and the sender's name
        // as the subtitle.
        Intent chat = tap(chatFromBen());
        assertEquals(UserToOneChat.class.getName(), chat.getComponent().getClassName());
        assertEquals("2", chat.getStringExtra("user_id"));
        assertEquals("Ben Cole", chat.getStringExtra("subtitle"));

        // another message from Ben while his chat is open opens nothing new
        UserToOneChat open = Robolectric.buildActivity(UserToOneChat.class, chat).setup().get();
        // The open chat's toID equals the sender's from_id, "2". A second tap from the same sender
        // therefore opens nothing.
        assertEquals("2", open.toID);
        assertNull(tap(chatFromBen()));
    }

    @Test
    public void groupChatTapOpensTheGroupChat() throws Exception {
        logIn("anna@example.com", "secret1");
        Intent chat = tap(new JSONObject().put("notification_type", "groupChat").put("group_id", "311")
                .put("chatroom_id", "511").put("group_name", "Beach Volleyball Crew").put("group_photo", files("group.png"))
                .put("privacy", "public").put("invite_code", "VOLLEY").put("share_text", "Join us"));
        // A groupChat payload is mapped to group_id, chatroom_id and, from group_name, the
        // subtitle.
        assertEquals(GroupChat.class.getName(), chat.getComponent().getClassName());
        assertEquals("311", chat.getStringExtra("group_id"));
        assertEquals("511", chat.getStringExtra("chatroom_id"));
        assertEquals("Beach Volleyball Crew", chat.getStringExtra("subtitle"));
    }

    @Test
    public void withoutASignedInUserTheTapOpensTheLoginScreenWithThePayload() throws Exception {
        Intent login = tap(chatFromBen());
        assertEquals(LoginScreen.class.getName(), login.getComponent().getClassName());
        // The whole payload travels as its JSON string in the "notification" extra.
        assertEquals(chatFromBen().toString(), login.getStringExtra("notification"));

        // logging in there hands the payload on to the signed-in screen
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class, login).setup().get();
        // Login fields are filled only after main_scroll has faded fully in.
        settle(() -> screen.findViewById(R.id.main_scroll).getAlpha() == 1);
        ((EditText) screen.findViewById(R.id.emailField)).setText("anna@example.com");
        ((EditText) screen.findViewById(R.id.passwordField)).setText("secret1");
        screen.findViewById(R.id.loginButton).performClick();
        settle(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyHolidays.class.getName(), next.getComponent().getClassName());
        // After the login, the same payload string reaches MyHolidays, so the signed-in screen can
        // act on the tap.
        assertEquals(chatFromBen().toString(), next.getStringExtra("notification"));
    }

    @Test
    public void tapsWithAMissingFieldOpenNothing() throws Exception {
        logIn("anna@example.com", "secret1");
        // A from_photo set to a number, and a groupChat payload that has only group_id, each open
        // nothing.
        assertNull(tap(chatFromBen().put("from_photo", 7)));
        assertNull(tap(new JSONObject().put("notification_type", "groupChat").put("group_id", "311")));
    }
}
