/*
 * Robolectric tests of the spoken-languages picker, opened from My Account and run against the
 * local backend as Anna. Rows are toggled by tapping either the name or the toggle image. Saving
 * sends the selected ids, returns RESULT_OK, and the account's flag list then grows. Saving with
 * nothing selected sends nothing, and a language without a flag must show no image even in a
 * recycled row.
 */
package me.mibenia.destinationservices.MyProfile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAccountSelectLangsTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
        signIn(context, "anna@example.com");
    }

    private static View row(RecyclerView list, int position) {
        settle(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Selection is read from the drawable id stored as the toggle image's tag; a null or different
     * tag counts as not selected.
     */
    private static boolean selected(View row) {
        return Integer.valueOf(R.drawable.placetoggleyes).equals(row.findViewById(R.id.toggleImage).getTag());
    }

    @Test
    public void chosenLanguagesAreSavedAndTheAccountShowsThem() throws Exception {
        MyAccount account = Robolectric.buildActivity(MyAccount.class).setup().get();
        RecyclerView flags = account.findViewById(R.id.recycler_langs);
        // Anna's account starts with two languages.
        settle(() -> flags.getAdapter().getItemCount() == 2);

        account.findViewById(R.id.changeLangsButton).performClick();
        ShadowActivity.IntentForResult change = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(MyAccountSelectLangs.class.getName(), change.intent.getComponent().getClassName());
        MyAccountSelectLangs langs = Robolectric.buildActivity(MyAccountSelectLangs.class, change.intent).setup().get();
        RecyclerView list = langs.findViewById(R.id.results_view);
        settle(() -> list.getAdapter().getItemCount() == 4);
        View german = row(list, 1);
        View spanish = row(list, 2);
        assertEquals("German", ((TextView) german.findViewById(R.id.country_name)).getText().toString());
        // Opened from the account, rows 0 and 1 start selected, matching Anna's stored ids "1" and
        // "2".
        assertEquals(true, selected(row(list, 0)));
        assertEquals(true, selected(german));
        assertEquals(false, selected(spanish));

        // Tapping German's name clears it and tapping Spanish's selects it, while tapping row 3's
        // toggle image selects that one. The saved ids are therefore "1", "3" and "4".
        german.findViewById(R.id.country_name).performClick();
        spanish.findViewById(R.id.country_name).performClick();
        row(list, 3).findViewById(R.id.toggleImage).performClick();
        shadowOf(langs).clickMenuItem(R.id.action_name);
        settle(langs::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(langs).getResultCode());
        assertEquals("[\"1\",\"3\",\"4\"]", backend().find("users", "1").getJSONArray("languages").toString());

        shadowOf(account).receiveResult(change.intent, Activity.RESULT_OK, shadowOf(langs).getResultIntent());
        settle(() -> flags.getAdapter().getItemCount() == 3);
        // The adapter count changes before its rows are laid out, so the second wait checks that
        // the three flag views exist.
        settle(() -> flags.getChildCount() == 3);
    }

    @Test
    public void withNoLanguageChosenNothingIsSent() throws Exception {
        // Started without the account's intent, the screen preselects nothing, so saving at once
        // has no language to send.
        Intent intent = new Intent(context, MyAccountSelectLangs.class);
        MyAccountSelectLangs langs = Robolectric.buildActivity(MyAccountSelectLangs.class, intent).setup().get();
        RecyclerView list = langs.findViewById(R.id.results_view);
        settle(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(false, selected(row(list, 0)));

        shadowOf(langs).clickMenuItem(R.id.action_name);
        settle(300);
        assertEquals(false, langs.isFinishing());
        // The refused save leaves Anna's stored languages as "1" and "2".
        assertEquals("[\"1\",\"2\"]", backend().find("users", "1").getJSONArray("languages").toString());
    }

    @Test
    public void aLanguageWithoutAFlagShowsNoOtherLanguagesFlag() throws Exception {
        // Language 3, Spanish, loses its flag in the backend.
        backend().find("spoken_languages", "3").remove("flag");
        Intent intent = new Intent(context, MyAccountSelectLangs.class);
        MyAccountSelectLangs langs = Robolectric.buildActivity(MyAccountSelectLangs.class, intent).setup().get();
        RecyclerView list = langs.findViewById(R.id.results_view);
        settle(() -> list.getAdapter().getItemCount() == 4);
        ImageView english = row(list, 0).findViewById(R.id.flag);
        // English's flag is loaded first, so a reused row view would already hold a drawable.
        settle(() -> english.getDrawable() != null);

        ((EditText) langs.findViewById(R.id.searchField)).setText("Spanish");
        settle(() -> list.getAdapter().getItemCount() == 1);
        View spanish = row(list, 0);
        assertEquals("Spanish", ((TextView) spanish.findViewById(R.id.country_name)).getText().toString());
        // After filtering to Spanish alone, the row shown in position 0 must have no drawable, not
        // the flag it showed before.
        assertNull(((ImageView) spanish.findViewById(R.id.flag)).getDrawable());
    }
}
