package me.mibenia.destinationservices.Login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import me.mibenia.destinationservices.MenuViews.MyHolidays;
import me.mibenia.destinationservices.NormalUser.HomeView;
import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
    }

    private LoginScreen start() {
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class).setup().get();
        settle(() -> screen.findViewById(R.id.main_scroll).getAlpha() == 1);
        return screen;
    }

    private Intent logIn(LoginScreen screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.emailField)).setText(email);
        ((EditText) screen.findViewById(R.id.passwordField)).setText(password);
        screen.findViewById(R.id.loginButton).performClick();
        Intent[] next = new Intent[1];
        settle(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null || ShadowDialog.getLatestDialog() != null);
        return next[0];
    }

    @Test
    public void startAppliesTheOperatorDefaults() {
        start();
        assertEquals("https://app.example/terms",
                context.getSharedPreferences("mainDelegate", 0).getString("terms_url", null));
    }

    @Test
    public void logInOpensTheHolidaysAndTheNextStartLogsInAgain() {
        Intent next = logIn(start(), "anna@example.com", "secret1");
        assertEquals(MyHolidays.class.getName(), next.getComponent().getClassName());
        assertEquals("1", context.getSharedPreferences("mainDelegate", 0).getString("user_id", null));

        LoginScreen again = Robolectric.buildActivity(LoginScreen.class).setup().get();
        settle(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MyHolidays.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        Intent next = logIn(start(), "anna@example.com", "wrong");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(null, next);
        assertEquals(true, alert.isShowing());
        TextView text = alert.findViewById(R.id.alert_text);
        assertEquals("Wrong e-mail or password.", text.getText().toString());
    }
}
