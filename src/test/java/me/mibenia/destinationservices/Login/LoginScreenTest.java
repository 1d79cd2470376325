/*
 * Robolectric tests cover LoginScreen against the backend started in setUp. They check operator
 * defaults, e-mail login and automatic re-login, Facebook and Google sign-in, a reset link that
 * opens the code step, and a language restored at start. start waits for the screen's fade-in
 * before any click. next returns the next started activity, or null once a dialog appears instead,
 * so one helper serves both success and error paths. signInWith sets a system property that
 * tearDown clears, so each test starts without a chosen sign-in account.
 */
package me.mibenia.destinationservices.Login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import me.mibenia.destinationservices.MenuViews.MyHolidays;
import me.mibenia.destinationservices.NormalUser.HomeView;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.MainDelegate.HOOHSingleton;
import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.startedForResult;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
    }

    @After
    public void tearDown() throws Exception {
        // Clears the sign-in account so it cannot leak into a later test.
        System.clearProperty("stub.signin.email");
    }

    private LoginScreen start() {
        return start(new Intent(context, LoginScreen.class));
    }

    private LoginScreen start(Intent intent) {
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class, intent).setup().get();
        // The screen counts as ready only once main_scroll has faded in to alpha 1.
        settle(() -> screen.findViewById(R.id.main_scroll).getAlpha() == 1);
        return screen;
    }

    private Intent logIn(LoginScreen screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.emailField)).setText(email);
        ((EditText) screen.findViewById(R.id.passwordField)).setText(password);
        screen.findViewById(R.id.loginButton).performClick();
        // Returns null when the login fails with an alert instead of opening a screen.
        return next(screen);
    }

    private static Intent next(Activity screen) {
        // A one-element array lets the polling lambda store the intent it found, because a lambda
        // can only capture effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the value must be kept from the
        // same call that tested it.
        settle(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null || ShadowDialog.getLatestDialog() != null);
        return next[0];
    }

    /** The device's part of a Facebook or Google sign-in: its screen signs in the account this machine holds. */
    private static Intent signInWith(Activity screen, int button, String email, int requestCode) {
        // The property names the account that the device's sign-in step is to return.
        System.setProperty("stub.signin.email", email);
        screen.findViewById(button).performClick();
        ShadowActivity.IntentForResult asked = startedForResult(screen);
        // Each provider is checked against the request code the screen used to start it.
        assertEquals(requestCode, asked.requestCode);
        // The request intent is sent back as the result data, standing for the provider's reply.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, asked.intent);
        return next(screen);
    }

    @Test
    public void startAppliesTheOperatorDefaults() throws Exception {
        LoginScreen screen = start();
        // On start, the operator's settings are written to shared preferences: the terms link into
        // mainDelegate and the logo into operator.
        assertEquals("https://app.example/terms",
                context.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE).getString("terms_url", null));
        assertTrue(context.getSharedPreferences("operator", Context.MODE_PRIVATE).getString("main_logo", "").endsWith("/logo1.png"));
        // texts come from the bundled translations (the layout says "Login")
        assertEquals("Log in", ((TextView) screen.findViewById(R.id.loginButton)).getText().toString());
    }

    @Test
    public void logInOpensTheHolidaysAndTheNextStartLogsInAgain() throws Exception {
        Intent next = logIn(start(), "anna@example.com", "secret1");
        assertEquals(MyHolidays.class.getName(), next.getComponent().getClassName());
        // A successful login saves the user id; user 1 is the anna account.
        assertEquals("1", context.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE).getString("user_id", null));

        // A fresh LoginScreen with the saved user goes straight to MyHolidays, without any typing.
        LoginScreen again = Robolectric.buildActivity(LoginScreen.class).setup().get();
        settle(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MyHolidays.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        Intent next = logIn(start(), "anna@example.com", "wrong");
        Dialog alert = ShadowDialog.getLatestDialog();
        // A failed login starts no screen, so next returns null and the alert is the outcome.
        assertEquals(null, next);
        assertEquals(true, alert.isShowing());
        TextView text = alert.findViewById(R.id.alert_text);
        // The alert shows the server's error text, not a fixed local string.
        assertEquals("Wrong e-mail or password.", text.getText().toString());
    }

    @Test
    public void facebookLogInOpensTheHome() throws Exception {
        Intent next = signInWith(start(), R.id.facebookButton, "maria@example.com", 64206);
        // For this account the Facebook path opens HomeView, with check_in set to true, rather
        // than the holidays.
        assertEquals(HomeView.class.getName(), next.getComponent().getClassName());
        assertEquals(true, next.getBooleanExtra("check_in", false));
        assertEquals("4", context.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE).getString("user_id", null));
        // Signing in also marks the account online on the backend.
        assertEquals(true, backend().find("users", "4").getBoolean("online"));
    }

    @Test
    public void googleLogInOpensTheHolidays() throws Exception {
        Intent next = signInWith(start(), R.id.sign_in_button, "carla@example.com", 9001);
        assertEquals(MyHolidays.class.getName(), next.getComponent().getClassName());
        // User 3 is the carla account.
        assertEquals("3", context.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE).getString("user_id", null));
        assertEquals(true, backend().find("users", "3").getBoolean("online"));
    }

    @Test
    public void socialLogInOfAnUnknownAccountShowsTheServersMessage() throws Exception {
        Intent next = signInWith(start(), R.id.facebookButton, "nobody@example.com", 64206);
        // An unknown social account starts no screen; only the alert appears.
        assertEquals(null, next);
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.alert_text);
        assertEquals("This account is not known. Please register first.", text.getText().toString());
    }

    @Test
    public void resetLinkOpensTheCodeStepAndItsNewPasswordLogsIn() throws Exception {
        // the user asked for a code elsewhere; the e-mailed link carries it
        HashMap<String, String> ask = new HashMap<>();
        ask.put("user_email", "ben@example.com");
        // The forgot-password request is posted straight to the backend's port, with key=test, so
        // the code exists before the link is opened.
        new JSONParser().makeHttpRequest("http://127.0.0.1:" + backend().port() + "/api/forgotPassword/?key=test", "POST", ask);
        String code = backend().resetCode("ben@example.com");

        // The link carries both the e-mail and the code in its query.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("hooh://forgotPassword?email=ben@example.com&code=" + code));
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class, link).setup().get();
        // Opening from the link makes LoginScreen start ForgotPassword for result without any
        // click.
        settle(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult asked = startedForResult(login);
        assertEquals(ForgotPassword.class.getName(), asked.intent.getComponent().getClassName());

        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class, asked.intent).setup().get();
        // Started from the link, ForgotPassword shows the code step at once, with the code already
        // filled in.
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.codeView).getVisibility());
        assertEquals(code, ((EditText) forgot.findViewById(R.id.validationCodeField)).getText().toString());
        ((EditText) forgot.findViewById(R.id.newPasswordField)).setText("newsecret2");
        forgot.findViewById(R.id.changePasswordButton).performClick();
        settle(forgot::isFinishing);

        // Forgot's result is forwarded as is; the login screen then logs ben in with the new
        // password.
        shadowOf(login).receiveResult(asked.intent, shadowOf(forgot).getResultCode(), shadowOf(forgot).getResultIntent());
        Intent next = next(login);
        assertEquals(MyHolidays.class.getName(), next.getComponent().getClassName());
        // User 2 is the ben account.
        assertEquals("newsecret2", backend().find("users", "2").getString("password"));
    }

    @Test
    public void theLanguageChosenBeforeIsKeptAtTheNextStart() throws Exception {
        // a language chosen on an earlier run, as the application restores it at start
        context.getSharedPreferences("lang", Context.MODE_PRIVATE).edit().putString("lang", "de").commit();
        ((HOOHSingleton) context).setLang("de");
        LoginScreen screen = start();
        assertEquals("de", ((HOOHSingleton) context).getLang());
        // The button text must come from the restored German translation, not from the default.
        assertEquals("Anmelden", ((TextView) screen.findViewById(R.id.loginButton)).getText().toString());
    }
}
