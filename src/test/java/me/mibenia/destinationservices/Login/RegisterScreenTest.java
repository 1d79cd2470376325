/*
 * Robolectric tests for the registration screen, reached as a user reaches it: the login screen is
 * built, the intent from its createAccount click is captured, and RegisterScreen is built from
 * that intent. Helpers fill the form, run the terms screen to the end and return its result, and
 * press the register button until either a next activity starts or a dialog shows. The tests check
 * the started intent, the user record in the test backend and the "mainDelegate" shared
 * preferences, and that a chat push tapped afterwards opens a chat. tearDown clears the system
 * property that the social sign-in test sets.
 */
package me.mibenia.destinationservices.Login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.mibenia.destinationservices.ChatViews.UserToOneChat;
import me.mibenia.destinationservices.MenuViews.MyHolidays;
import me.mibenia.destinationservices.NormalUser.HomeView;
import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.startedForResult;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterScreenTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // The application context is the one whose "mainDelegate" preferences the assertions read
        // after the screens have saved the signed-in user.
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
    }

    @After
    public void tearDown() throws Exception {
        // System properties live for the whole JVM, so without this the stub sign-in email would
        // carry into later tests. An @After method also runs when the test fails, so the property
        // is cleared even then.
        System.clearProperty("stub.signin.email");
    }

    /** The register screen as the login screen's createAccount button opens it. */
    private RegisterScreen open() {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked.
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        // The click waits until main_scroll is fully shown (alpha 1).
        settle(() -> login.findViewById(R.id.main_scroll).getAlpha() == 1);
        login.findViewById(R.id.createAccount).performClick();
        // getNextStartedActivity removes the intent it returns, so later checks on this login
        // screen see only activities started after this one.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterScreen.class.getName(), intent.getComponent().getClassName());
        // Building from the captured intent keeps any extras the login screen put on it, as a real
        // navigation would.
        return Robolectric.buildActivity(RegisterScreen.class, intent).setup().get();
    }

    /**
     * setText fills the field directly, without simulated key presses.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * Stands in for the system's activity-for-result round trip. The terms screen is built from
     * the intent the register screen asked for, agree_button is clicked, and its result code and
     * data are handed back through receiveResult, which delivers them to the register screen's
     * onActivityResult.
     */
    private static void acceptTerms(RegisterScreen screen) {
        screen.findViewById(R.id.terms_button).performClick();
        ShadowActivity.IntentForResult asked = startedForResult(screen);
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, asked.intent).setup().get();
        terms.findViewById(R.id.agree_button).performClick();
        // Agreeing must finish the terms screen; an unfinished screen would never return a result
        // on a real device.
        assertEquals(true, terms.isFinishing());
        shadowOf(screen).receiveResult(asked.intent, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
    }

    /**
     * Returns the activity that registering started, or null when a dialog came up first. The
     * one-element array lets the lambda keep the intent it pops, because a lambda cannot assign a
     * local variable and the popped intent cannot be read a second time.
     */
    private static Intent register(RegisterScreen screen) {
        screen.findViewById(R.id.loginButton).performClick();
        Intent[] next = new Intent[1];
        // The wait ends on whichever comes first: a started activity (success) or a showing dialog
        // (a refusal from the server side).
        settle(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return next[0];
    }

    /** A chat push the user taps now opens the chat, as for a signed-in device. */
    private static void chatTapOpensTheChat(Activity screen) throws Exception {
        // Simulates the user tapping a chat push from user "3". The result depends on the
        // signed-in user that registration or sign-in has just saved.
        OneSignal.deliverOpenedNotification(new JSONObject().put("notification_type", "chat").put("from_id", "3")
                .put("from_name", "Carla Diaz").put("from_photo", "carla.png"));
        // peek leaves the intent in the queue so that the next line can pop it and check its
        // target.
        settle(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(UserToOneChat.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerWithTermsAndGenderOpensTheSignedInHome() throws Exception {
        RegisterScreen screen = open();
        type(screen, R.id.emailField, "nina@example.com");
        type(screen, R.id.firstNameField, "Nina");
        type(screen, R.id.lastNameField, "Vogel");
        type(screen, R.id.passwordField, "secret9");
        screen.findViewById(R.id.chooseGenderField).performClick();
        // The latest dialog is the gender sheet that the click on chooseGenderField has just
        // opened.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.female).performClick();
        // Choosing an option closes the sheet. The field then shows "Female", while the backend
        // stores the lower-case "female" (see the gender assertion below).
        settle(() -> !sheet.isShowing());
        assertEquals("Female", ((TextView) screen.findViewById(R.id.chooseGenderField)).getText().toString());
        acceptTerms(screen);

        Intent next = register(screen);
        assertEquals(HomeView.class.getName(), next.getComponent().getClassName());
        // A new account lands on HomeView with check_in set to true.
        assertEquals(true, next.getBooleanExtra("check_in", false));
        JSONObject user = backend().userByEmail("nina@example.com");
        assertEquals("female", user.optString("gender"));
        assertEquals("secret9", user.optString("password"));
        // The saved user_id must equal the id that the backend gave the new user, because that
        // saved id is what marks the device as signed in.
        assertEquals(user.optString("id"), context.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE).getString("user_id", null));
        assertEquals("nina@example.com", context.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE).getString("email", null));
        chatTapOpensTheChat(screen);
    }

    @Test
    public void facebookLogInFromTheRegisterScreen() throws Exception {
        RegisterScreen screen = open();
        // The property is set before the click, and tearDown removes it again.
        System.setProperty("stub.signin.email", "ben@example.com");
        screen.findViewById(R.id.facebookButton).performClick();
        ShadowActivity.IntentForResult asked = startedForResult(screen);
        // The activity must be started for a result with exactly this request code.
        assertEquals(64206, asked.requestCode);
        // The request intent is sent back as the result data with RESULT_OK, as a successful
        // sign-in would return it.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, asked.intent);
        settle(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // Unlike registration, this sign-in opens MyHolidays, and it saves the existing user's id,
        // "2".
        assertEquals(MyHolidays.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", context.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE).getString("user_id", null));
        chatTapOpensTheChat(screen);
    }

    @Test
    public void registerNeedsTheTermsAndAFreeEmail() throws Exception {
        RegisterScreen screen = open();
        type(screen, R.id.emailField, "anna@example.com");
        type(screen, R.id.firstNameField, "Anna");
        type(screen, R.id.lastNameField, "Again");
        type(screen, R.id.passwordField, "secret9");
        // Without the terms accepted, the click only raises a toast: no dialog appears and no
        // activity starts.
        screen.findViewById(R.id.loginButton).performClick();
        assertEquals("Please accept the terms of use and privacy policy.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        acceptTerms(screen);
        // register() returns null here, because a dialog rather than a started activity ended the
        // wait.
        assertNull(register(screen));
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.alert_text);
        assertEquals("An account with this e-mail already exists.", text.getText().toString());
        // The users array still holds five entries, so the rejected e-mail created no account.
        assertEquals(5, backend().state().getJSONArray("users").length());
    }
}
