/*
 * One Robolectric test logs in as anna, opens My holidays, and logs out through a drawer row and
 * its confirmation dialog. It then checks that the login screen is started, that user_id and email
 * are removed from the mainDelegate preferences, and that the backend marks user 1 offline.
 * Finally it starts that login screen to show that it stays on its menu, and that a chat push
 * opened while signed out leads back to the login screen.
 */
package me.mibenia.destinationservices.MenuViews;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import me.mibenia.destinationservices.Login.LoginScreen;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.logIn;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.settleDrawer;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static me.mibenia.destinationservices.AppTestSupport.tapDrawerRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Log out from the drawer of a signed-in screen (My holidays). */
@RunWith(RobolectricTestRunner.class)
public class MyHolidaysLogoutTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
    }

    @Test
    public void logOutFromTheDrawerClearsTheAccountAndOpensTheLoginScreen() throws Exception {
        MyHolidays holidays = Robolectric.buildActivity(MyHolidays.class, logIn("anna@example.com", "secret1")).setup().get();
        // Checking that the user is online first is what lets the later assertFalse show that
        // logging out changed the flag.
        assertEquals(true, backend().find("users", "1").getBoolean("online"));
        // The drawer row raises a confirmation dialog, which the next lines read as the latest
        // dialog.
        tapDrawerRow(holidays, 16);
        Dialog question = ShadowDialog.getLatestDialog();
        ((AlertDialog) question).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
        // still returns it.
        settleDrawer(holidays, () -> shadowOf(holidays).peekNextStartedActivity() != null);

        Intent next = shadowOf(holidays).getNextStartedActivity();
        assertEquals(LoginScreen.class.getName(), next.getComponent().getClassName());
        // The null default tells a removed key apart from a stored value, and both user_id and
        // email must be gone.
        assertNull(context.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE).getString("user_id", null));
        assertNull(context.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE).getString("email", null));
        assertFalse(backend().find("users", "1").getBoolean("online"));

        // the next start shows the login menu instead of logging in again
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class, next).setup().get();
        // Waiting until main_scroll is fully opaque lets the login menu finish appearing, so any
        // automatic forward would already be recorded before the null check.
        settle(() -> login.findViewById(me.mibenia.destinationservices.R.id.main_scroll).getAlpha() == 1);
        assertNull(shadowOf(login).getNextStartedActivity());

        // a chat push tapped now goes to the login screen, not to a chat of the signed-out device
        OneSignal.deliverOpenedNotification(new JSONObject().put("notification_type", "chat").put("from_id", "2")
                .put("from_name", "Ben Cole").put("from_photo", "ben.png"));
        // The push must make the login screen start a new activity, and that intent must target
        // LoginScreen itself.
        settle(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(LoginScreen.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
