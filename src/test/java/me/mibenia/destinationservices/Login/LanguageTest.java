/*
 * Robolectric tests check when a language picked on the Language screen takes effect. The screen
 * is opened in two ways: from row 13 of the MyHolidays drawer as a plain start, and from the login
 * screen as a start for result. In both, only the continue button makes the choice stick. Leaving
 * by back or up keeps "en" and leaves the lang preference unset. pick finds a row by its shown
 * name, not by its position.
 */
package me.mibenia.destinationservices.Login;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import me.mibenia.destinationservices.MainDelegate.HOOHSingleton;
import me.mibenia.destinationservices.MenuViews.MyHolidays;
import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.logIn;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static me.mibenia.destinationservices.AppTestSupport.startedForResult;
import static me.mibenia.destinationservices.AppTestSupport.tapDrawerRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
    }

    /** Taps the row showing this language's name. */
    private static void pick(Language screen, String name) {
        RecyclerView rows = screen.findViewById(R.id.results_view);
        // A RecyclerView creates no view holders until it is measured and laid out. Without these
        // calls, findViewHolderForAdapterPosition returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(i);
            if (((TextView) row.itemView.findViewById(R.id.language)).getText().toString().equals(name)) {
                row.itemView.performClick();
                return;
            }
        }
        // Fails loudly when no visible row shows the name, for example after a translation
        // changes.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void chooseALanguageFromTheDrawerSavesItAndRewritesTheKey() throws Exception {
        MyHolidays holidays = Robolectric.buildActivity(MyHolidays.class, logIn("anna@example.com", "secret1")).setup().get();
        // Row 13 of the drawer is the entry the next assertion expects to open Language.
        tapDrawerRow(holidays, 13);
        Intent intent = shadowOf(holidays).getNextStartedActivity();
        assertEquals(Language.class.getName(), intent.getComponent().getClassName());

        Language screen = Robolectric.buildActivity(Language.class, intent).setup().get();
        pick(screen, "Deutsch");
        screen.findViewById(R.id.continue_button).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyHolidays.class.getName(), next.getComponent().getClassName());
        assertEquals("de", context.getSharedPreferences("lang", Context.MODE_PRIVATE).getString("lang", null));
        // The application object is the app's HOOHSingleton, and its current language changes
        // along with the preference.
        assertEquals("de", ((HOOHSingleton) context).getLang());
        // The stored API key gets the chosen locale appended, here "&locale=de".
        assertTrue(context.getSharedPreferences("API", Context.MODE_PRIVATE).getString("key", "").endsWith("&locale=de"));
    }

    @Test
    public void languageFromTheLoginScreenIsKeptOnlyWhenContinued() throws Exception {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        settle(() -> login.findViewById(R.id.main_scroll).getAlpha() == 1);
        login.findViewById(R.id.languageView).performClick();
        ShadowActivity.IntentForResult asked = startedForResult(login);

        Language cancelled = Robolectric.buildActivity(Language.class, asked.intent).setup().get();
        pick(cancelled, "Deutsch");
        cancelled.onBackPressed();
        // Picking a row alone does not change the app language; back must leave it at "en".
        assertEquals("en", ((HOOHSingleton) context).getLang());
        shadowOf(login).receiveResult(asked.intent, shadowOf(cancelled).getResultCode(), shadowOf(cancelled).getResultIntent());
        // Even after the cancelled result reaches the login screen, nothing is saved.
        assertEquals(null, context.getSharedPreferences("lang", Context.MODE_PRIVATE).getString("lang", null));

        login.findViewById(R.id.languageView).performClick();
        asked = startedForResult(login);
        Language chosen = Robolectric.buildActivity(Language.class, asked.intent).setup().get();
        pick(chosen, "Deutsch");
        chosen.findViewById(R.id.continue_button).performClick();
        assertTrue(chosen.isFinishing());
        shadowOf(login).receiveResult(asked.intent, shadowOf(chosen).getResultCode(), shadowOf(chosen).getResultIntent());
        assertEquals("de", context.getSharedPreferences("lang", Context.MODE_PRIVATE).getString("lang", null));
        // After continue, the login screen shows its texts in the new language right away.
        assertEquals("Anmelden", ((TextView) login.findViewById(R.id.loginButton)).getText().toString());
    }

    @Test
    public void leavingTheDrawersLanguageScreenWithoutContinueKeepsTheLanguage() throws Exception {
        MyHolidays holidays = Robolectric.buildActivity(MyHolidays.class, logIn("anna@example.com", "secret1")).setup().get();
        tapDrawerRow(holidays, 13);
        Intent intent = shadowOf(holidays).getNextStartedActivity();

        Language back = Robolectric.buildActivity(Language.class, intent).setup().get();
        pick(back, "Deutsch");
        back.onBackPressed();
        assertEquals("en", ((HOOHSingleton) context).getLang());

        Language up = Robolectric.buildActivity(Language.class, intent).setup().get();
        pick(up, "Deutsch");
        // Pressing the toolbar's home (up) button must behave like back: the screen finishes and
        // nothing changes.
        up.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(up.isFinishing());
        assertEquals("en", ((HOOHSingleton) context).getLang());
        assertEquals(null, context.getSharedPreferences("lang", Context.MODE_PRIVATE).getString("lang", null));
    }
}
