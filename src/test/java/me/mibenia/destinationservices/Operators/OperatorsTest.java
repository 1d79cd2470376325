/*
 * Robolectric tests for the Operators screen, reached the way a user reaches it. The user logs in
 * into MyHolidays and taps a drawer row, and Operators is built from the intent that row started.
 * Each test then drives search, row selection, continue, skip or scrolling. It checks the result
 * in the next started activity, in the back end's user record and in the "colors", "operator" and
 * "API" SharedPreferences files. openFromTheDrawer sets up the common state: two rows listed,
 * continue enabled and layout finished. Child-view clicks therefore hit rows that are actually
 * laid out.
 */
package me.mibenia.destinationservices.Operators;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.MenuViews.MyHolidays;
import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.logIn;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.settleDrawer;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static me.mibenia.destinationservices.AppTestSupport.tapDrawerRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OperatorsTest {

    /**
     * Application context, used both for starting the back end and for reading the preference
     * files the screen writes.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
    }

    /** Anna logs in and opens the operators from the drawer of her holidays; the list has loaded. */
    private Operators openFromTheDrawer() {
        // logIn builds the intent MyHolidays is started with; drawer row 12 is the one that must
        // start Operators, as the class-name assertion below checks.
        MyHolidays holidays = Robolectric.buildActivity(MyHolidays.class, logIn("anna@example.com", "secret1")).setup().get();
        tapDrawerRow(holidays, 12);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line can still take it.
        settleDrawer(holidays, () -> shadowOf(holidays).peekNextStartedActivity() != null);
        Intent intent = shadowOf(holidays).getNextStartedActivity();
        assertEquals(Operators.class.getName(), intent.getComponent().getClassName());
        // Building the screen from the very intent MyHolidays started keeps its extras identical
        // to a real launch.
        Operators screen = Robolectric.buildActivity(Operators.class, intent).setup().get();
        // her operator's row comes selected, and the list is laid out
        settle(() -> rows(screen).getChildCount() == 2 && screen.findViewById(R.id.continue_button).isEnabled()
                && !rows(screen).isLayoutRequested());
        return screen;
    }

    /**
     * getChildCount and getChildAt on this RecyclerView see only attached row views, which is why
     * openFromTheDrawer waits for layout before rows are indexed.
     */
    private static RecyclerView rows(Operators screen) {
        return screen.findViewById(R.id.results_view);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.operator_name)).getText().toString();
    }

    @Test
    public void searchAndSaveAnOperatorTakesItsColoursAndLogo() throws Exception {
        Operators screen = openFromTheDrawer();
        assertEquals("Change operator", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Sunway Travel", name(rows(screen).getChildAt(0)));

        ((EditText) screen.findViewById(R.id.searchField)).setText("blue");
        // The typed text must replace the list with a single matching row before that row is
        // clicked, so the click selects the searched operator and not a stale one.
        settle(() -> rows(screen).getChildCount() == 1 && name(rows(screen).getChildAt(0)).equals("Blue Sky Holidays"));
        rows(screen).getChildAt(0).performClick();
        screen.findViewById(R.id.continue_button).performClick();
        settle(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals(MyHolidays.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The back end's user 1 must now hold operator "2", the row chosen by the search.
        assertEquals("2", backend().find("users", "1").getString("operator_id"));
        SharedPreferences colors = context.getSharedPreferences("colors", Context.MODE_PRIVATE);
        // Only some colour channels are sampled; the non-zero expectations matter, since getInt's
        // default 0 would also come back for a missing key.
        assertEquals(30, colors.getInt("primary_r", 0));
        assertEquals(144, colors.getInt("primary_g", 0));
        assertEquals(145, colors.getInt("secondary_b", 0));
        assertTrue(context.getSharedPreferences("operator", Context.MODE_PRIVATE).getString("main_logo", "").endsWith("/logo2.png"));
        // The surrounding ampersands check that operator_id=2 is a whole query parameter, so a
        // value like operator_id=20 would not pass.
        assertTrue(context.getSharedPreferences("API", Context.MODE_PRIVATE).getString("key", "").contains("&operator_id=2&"));
    }

    @Test
    public void aSaveThatDoesNotReachTheServerKeepsTheScreen() throws Exception {
        Operators screen = openFromTheDrawer();
        rows(screen).getChildAt(1).performClick();
        // The back end is stopped only after the row is picked, so the only request that fails is
        // the save.
        backend().stop();
        screen.findViewById(R.id.continue_button).performClick();
        // Either a toast or a started activity ends the first wait; settle(300) then gives a late
        // navigation a chance to show up before asserting that none happened.
        settle(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(screen).peekNextStartedActivity() != null);
        settle(300);
        assertEquals(null, shadowOf(screen).peekNextStartedActivity());
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSearchClearsTheSelectionOfTheListItReplaces() throws Exception {
        Operators screen = openFromTheDrawer();
        rows(screen).getChildAt(1).performClick();
        ((EditText) screen.findViewById(R.id.searchField)).setText("no such operator");
        // A disabled continue button shows that the old selection was dropped; the adapter count
        // of 0 shows that the search matched nothing.
        settle(() -> !screen.findViewById(R.id.continue_button).isEnabled());
        assertEquals(0, rows(screen).getAdapter().getItemCount());
    }

    @Test
    public void skipClearsTheOperatorAndRestoresTheDefaults() throws Exception {
        Operators screen = openFromTheDrawer();
        screen.findViewById(R.id.skip_button).performClick();
        settle(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals(MyHolidays.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // An empty string, not a missing key, is expected: getString with a null default would
        // return null for an absent key, so "" proves skip wrote it.
        assertEquals("", backend().find("users", "1").getString("operator_id"));
        assertEquals("", context.getSharedPreferences("operator", Context.MODE_PRIVATE).getString("operator_id", null));
        SharedPreferences colors = context.getSharedPreferences("colors", Context.MODE_PRIVATE);
        // The two sides use different fallbacks, -1 and -2, so two missing keys cannot compare
        // equal and pass by accident.
        assertEquals(colors.getInt("default_primary_r", -1), colors.getInt("primary_r", -2));
        assertEquals(colors.getInt("default_secondary_g", -1), colors.getInt("secondary_g", -2));
    }

    @Test
    @Config(qualifiers = "h360dp")
    public void scrollingToTheEndAsksTheNextPageAndKeepsTheRows() throws Exception {
        Operators screen = openFromTheDrawer();
        ScrollViewListener scroll = screen.findViewById(R.id.main_scroll_container);
        assertTrue(scroll.canScrollVertically(1));
        // Child height minus viewport height is the bottom scroll offset, for example 900 - 600 =
        // 300, the position at which the next page is requested.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
        View spinner = screen.findViewById(R.id.progress_view);
        // The spinner must be visible straight after the scroll, so the page request starts within
        // scrollTo rather than later.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        settle(() -> spinner.getVisibility() == View.GONE);
        settle(300);
        // the seed holds one page: the second adds nothing and the first is not listed again
        assertEquals(2, rows(screen).getAdapter().getItemCount());
    }
}
