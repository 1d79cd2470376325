/*
 * Robolectric tests cover the two-step password reset in ForgotPassword. sendCode submits an
 * e-mail and waits for progress_view to go away. changePassword submits a code and a new password
 * and waits for progress_view_code to go away. Valid codes come from the backend through
 * resetCode. Where LoginScreen starts the reset, it asks for a result with request code 100, and
 * the tests hand that result back by hand to see what the login screen does next.
 */
package me.mibenia.destinationservices.Login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import me.mibenia.destinationservices.MenuViews.MyHolidays;
import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.row;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.startedForResult;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
    }

    /**
     * Fills a text field by its id; the field must be an EditText.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static ForgotPassword open(Intent intent) {
        return Robolectric.buildActivity(ForgotPassword.class, intent).setup().get();
    }

    private static void sendCode(ForgotPassword forgot, String email) {
        type(forgot, R.id.emailField, email);
        forgot.findViewById(R.id.sendCodeButton).performClick();
        // progress_view turning GONE marks the end of the send-code request, whether it succeeded
        // or failed.
        settle(() -> forgot.findViewById(R.id.progress_view).getVisibility() == View.GONE);
    }

    private static void changePassword(ForgotPassword forgot, String code, String password) {
        type(forgot, R.id.validationCodeField, code);
        type(forgot, R.id.newPasswordField, password);
        forgot.findViewById(R.id.changePasswordButton).performClick();
        // The change step has its own spinner, progress_view_code, so the wait does not end on the
        // first step's spinner.
        settle(() -> forgot.findViewById(R.id.progress_view_code).getVisibility() == View.GONE);
    }

    @Test
    public void resetPasswordThenTheLoginScreenLogsIn() throws Exception {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        // Clicks are only made once main_scroll has faded fully in, at alpha 1.
        settle(() -> login.findViewById(R.id.main_scroll).getAlpha() == 1);
        login.findViewById(R.id.forgotButton).performClick();
        ShadowActivity.IntentForResult asked = startedForResult(login);
        assertEquals(100, asked.requestCode);

        ForgotPassword forgot = open(asked.intent);
        sendCode(forgot, "anna@example.com");
        settle(() -> forgot.findViewById(R.id.codeView).getVisibility() == View.VISIBLE);
        // The code is read from the backend, so the test never needs to know how codes are made.
        changePassword(forgot, backend().resetCode("anna@example.com"), "newsecret1");
        assertEquals(true, forgot.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(forgot).getResultCode());
        // User 1 is the anna account, and the new password is now stored there.
        assertEquals("newsecret1", backend().find("users", "1").getString("password"));

        // ForgotPassword's own result intent is passed into the login screen. With it, the login
        // screen logs in and opens MyHolidays.
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(forgot).getResultIntent());
        settle(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MyHolidays.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A successful login leaves the e-mail in the mainDelegate preferences.
        assertEquals("anna@example.com", context.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE).getString("email", null));
    }

    @Test
    public void chosenLanguageIsSaved() throws Exception {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        settle(() -> login.findViewById(R.id.main_scroll).getAlpha() == 1);
        login.findViewById(R.id.forgotButton).performClick();
        ForgotPassword forgot = open(startedForResult(login).intent);
        forgot.findViewById(R.id.languageView).performClick();
        ShadowActivity.IntentForResult asked = startedForResult(forgot);
        Language language = Robolectric.buildActivity(Language.class, asked.intent).setup().get();
        row(language.findViewById(R.id.results_view), 1).performClick(); // Deutsch
        language.findViewById(R.id.continue_button).performClick();
        // The language screen's code and intent are forwarded unchanged, so ForgotPassword decides
        // what to keep.
        shadowOf(forgot).receiveResult(asked.intent, shadowOf(language).getResultCode(), shadowOf(language).getResultIntent());
        assertEquals("de", context.getSharedPreferences("lang", Context.MODE_PRIVATE).getString("lang", null));
    }

    @Test
    public void resetErrorsShowTheServersMessage() throws Exception {
        ForgotPassword forgot = open(new Intent(context, ForgotPassword.class));
        sendCode(forgot, "nobody@example.com");
        assertEquals("There is no account with this e-mail.", ShadowToast.getTextOfLatestToast());
        // After an unknown address, the code step stays hidden.
        assertEquals(View.GONE, forgot.findViewById(R.id.codeView).getVisibility());

        sendCode(forgot, "carla@example.com");
        settle(() -> forgot.findViewById(R.id.codeView).getVisibility() == View.VISIBLE);
        // Picks a code that cannot match: "111111" if the real code is "000000", otherwise
        // "000000".
        String wrongCode = "000000".equals(backend().resetCode("carla@example.com")) ? "111111" : "000000";
        changePassword(forgot, wrongCode, "newsecret3");
        assertEquals("The code is not valid.", ShadowToast.getTextOfLatestToast());
        assertFalse(forgot.isFinishing());
        // A rejected code leaves the stored password as it was.
        assertEquals("secret3", backend().find("users", "3").getString("password"));

        // no reply at all: the user is asked to retry
        context.getSharedPreferences("API", Context.MODE_PRIVATE).edit().putString("link", "http://127.0.0.1:1/api/").commit();
        // This time the code is valid, so only the unreachable API link can make the request fail.
        changePassword(forgot, backend().resetCode("carla@example.com"), "newsecret3");
        assertEquals("Retry", ShadowToast.getTextOfLatestToast());
        assertFalse(forgot.isFinishing());
    }
}
