/*
 * Follows the guest's resort choice from the home screen: tapping the resort field starts
 * GuestResorts, whose list is filtered by the typed text, and a tapped row starts GuestTabBar with
 * that resort's id, name and country. The resorts screen is built from the very intent the home
 * screen started, so it gets the same extras.
 */
package me.mibenia.destinationservices.GuestViews;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.mibenia.destinationservices.GuestViews.GuestTabBar.GuestTabBar;
import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuestResortsTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
    }

    @Test
    public void searchFiltersTheResortsAndARowOpensItsTabs() {
        GuestHome home = Robolectric.buildActivity(GuestHome.class).setup().get();
        home.findViewById(R.id.selectResortField).performClick();
        // Robolectric records a started intent instead of launching it, so the next screen is
        // built by hand from that intent.
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(GuestResorts.class.getName(), pick.getComponent().getClassName());

        GuestResorts screen = Robolectric.buildActivity(GuestResorts.class, pick).setup().get();
        ListView list = screen.findViewById(R.id.resorts_list_view);
        // The list is filled from the back end, so the test waits for its three resorts before
        // filtering.
        settle(() -> list.getAdapter().getCount() == 3);

        ((EditText) screen.findViewById(R.id.searchResortField)).setText("alp");
        // The text "alp" leaves one matching resort.
        settle(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent[] next = new Intent[1];
        // The intent is awaited, since the row click may start the next screen only after further
        // work.
        settle(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(GuestTabBar.class.getName(), next[0].getComponent().getClassName());
        assertEquals("2", next[0].getStringExtra("resort_id"));
        assertEquals("Alpenblick", next[0].getStringExtra("resort_name"));
        assertEquals("Austria", next[0].getStringExtra("country_name"));
    }
}
