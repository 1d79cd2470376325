/*
 * Robolectric tests for the home screen HomeView and its navigation drawer. They cover the
 * top-resort grid opening the resort tabs, each drawer row opening its screen with the expected
 * extras, and the drawer icon's badge counting unread notifications until they are read. Some
 * tests call signIn directly. Others go through logIn, which returns the intent the login screen
 * starts and so leaves the drawer's data stored as a real login does. next and drawerRow consume
 * started intents one at a time, so each assertion sees only the screen its own action opened.
 */
package me.mibenia.destinationservices.NormalUser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import me.mibenia.destinationservices.Helpers.BadgeDrawerArrowDrawable;
import me.mibenia.destinationservices.Login.Language;
import me.mibenia.destinationservices.MenuViews.ChatTabBar.ChatTabBar;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.GroupsTabBar;
import me.mibenia.destinationservices.MenuViews.MyOffers;
import me.mibenia.destinationservices.MenuViews.MyPhotosTabBar.MyPhotosTabBar;
import me.mibenia.destinationservices.MenuViews.NotificationCenter;
import me.mibenia.destinationservices.MyProfile.MyAccount;
import me.mibenia.destinationservices.Operators.Operators;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserTabBar.UserTabBar;
import me.mibenia.destinationservices.Viewers.BrowserView;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.logIn;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.settleDrawer;
import static me.mibenia.destinationservices.AppTestSupport.tapDrawerRow;
import static me.mibenia.destinationservices.AppTestSupport.tapDrawerArrowThenAvatar;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeViewTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Each test signs in a user of its own, so setUp only starts the backend.
        startBackend(context);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static Intent next(android.app.Activity screen) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so later calls see only newer
        // screens.
        settle(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void topResortTileOpensTheResortTabs() throws Exception {
        signIn(context, "anna@example.com");
        HomeView screen = Robolectric.buildActivity(HomeView.class).setup().get();
        GridView grid = screen.findViewById(R.id.gridView);
        // The adapter appears once the resorts have loaded, and all three must be present before
        // the first tile is read.
        settle(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // the most booked resort comes first
        View tile = grid.getAdapter().getView(0, null, grid);
        assertEquals("Playa Dorada", text(tile.findViewById(R.id.textView)));

        // Clicking tile 0 opens the resort tabs with that resort's ids, names and chat room.
        grid.performItemClick(tile, 0, 0);
        Intent tabs = next(screen);
        assertEquals(UserTabBar.class.getName(), tabs.getComponent().getClassName());
        assertEquals("1", tabs.getStringExtra("resort_id"));
        assertEquals("Playa Dorada", tabs.getStringExtra("resort_name"));
        assertEquals("Spain", tabs.getStringExtra("country_name"));
        assertEquals("501", tabs.getStringExtra("chatroom_id"));
    }

    /** Logs in through the login screen, so the drawer's links are stored as a login leaves them. */
    private HomeView logInAsVendor() {
        Intent home = logIn("marco@example.com", "secret5");
        // A successful login is expected to start HomeView, which is then built from that same
        // intent.
        assertEquals(HomeView.class.getName(), home.getComponent().getClassName());
        HomeView screen = Robolectric.buildActivity(HomeView.class, home).setup().get();
        // without a holiday the home sends the user on to the check-in
        assertEquals(CheckInView.class.getName(), next(screen).getComponent().getClassName());
        return screen;
    }

    /** Opens the drawer, taps a row and returns the screen it opens (most open once the drawer has slid shut). */
    private static Intent drawerRow(HomeView screen, int position) {
        tapDrawerRow(screen, position);
        // peekNextStartedActivity only looks at the queue, so the intent stays there for
        // getNextStartedActivity to take and return.
        settleDrawer(screen, () -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String badge(HomeView screen) {
        // The toolbar's navigation icon must be the badge drawable, and a disabled badge is
        // reported as null.
        Drawable icon = ((Toolbar) screen.findViewById(R.id.toolbar)).getNavigationIcon();
        assertTrue(icon instanceof BadgeDrawerArrowDrawable);
        if (!((BadgeDrawerArrowDrawable) icon).getEnabled()) return null;
        // Drawing onto a 100 x 100 canvas lets the shadow canvas record the text drawn, and the
        // first text recorded is read as the badge number.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        icon.setBounds(0, 0, 100, 100);
        icon.draw(canvas);
        return shadowOf(canvas).getDrawnTextEvent(0).text;
    }

    @Test
    public void drawerShowsTheBadgesAndEachRowOpensItsScreen() {
        HomeView screen = logInAsVendor();
        // the welcome notice is Marco's one unread item
        settle(() -> "1".equals(badge(screen)));
        ListView rows = screen.findViewById(R.id.navList);
        // Row 11, which opens the notification centre below, shows the same count, while row 9's
        // counter stays hidden.
        assertEquals("1", text(rows.getAdapter().getView(11, null, rows).findViewById(R.id.notification)));
        assertEquals(View.GONE, rows.getAdapter().getView(9, null, rows).findViewById(R.id.notification).getVisibility());

        Intent vendor = drawerRow(screen, 2);
        assertEquals(BrowserView.class.getName(), vendor.getComponent().getClassName());
        assertEquals("https://app.example/vendors/marco", vendor.getStringExtra("url"));
        assertEquals(CheckInView.class.getName(), drawerRow(screen, 4).getComponent().getClassName());
        Intent bookings = drawerRow(screen, 5);
        assertEquals("https://app.example/bookings/5", bookings.getStringExtra("url"));
        assertEquals("Marco Rossi", bookings.getStringExtra("subtitle"));
        assertEquals(MyPhotosTabBar.class.getName(), drawerRow(screen, 6).getComponent().getClassName());
        assertEquals(MyOffers.class.getName(), drawerRow(screen, 7).getComponent().getClassName());
        assertEquals(ChatTabBar.class.getName(), drawerRow(screen, 8).getComponent().getClassName());
        assertEquals(GroupsTabBar.class.getName(), drawerRow(screen, 9).getComponent().getClassName());
        assertEquals(MyAccount.class.getName(), drawerRow(screen, 10).getComponent().getClassName());
        assertEquals(NotificationCenter.class.getName(), drawerRow(screen, 11).getComponent().getClassName());
        Intent operators = drawerRow(screen, 12);
        assertEquals(Operators.class.getName(), operators.getComponent().getClassName());
        // The default of true means this check passes only if the row sets from_guest to false
        // explicitly.
        assertEquals(false, operators.getBooleanExtra("from_guest", true));
        assertEquals(Language.class.getName(), drawerRow(screen, 13).getComponent().getClassName());
        assertEquals("https://app.example/support", drawerRow(screen, 14).getStringExtra("url"));
        Intent terms = drawerRow(screen, 15);
        assertEquals(BrowserView.class.getName(), terms.getComponent().getClassName());
        assertEquals("https://app.example/terms", terms.getStringExtra("url"));
    }

    @Test
    public void drawerArrowClosesTheDrawerAndTheAvatarOpensMyAccount() {
        HomeView screen = logInAsVendor();
        assertEquals(MyAccount.class.getName(), tapDrawerArrowThenAvatar(screen).getComponent().getClassName());
    }

    @Test
    public void readingTheNotificationsClearsTheBadgeOnReturn() throws Exception {
        signIn(context, "marco@example.com");
        // The controller is kept so the home screen can be paused and resumed later, as when
        // returning to it.
        ActivityController<HomeView> home = Robolectric.buildActivity(HomeView.class).setup();
        HomeView screen = home.get();
        settle(() -> "1".equals(badge(screen)));

        Intent notices = drawerRow(screen, 11);
        // NotificationCenter is built from the intent the drawer row started.
        NotificationCenter center = Robolectric.buildActivity(NotificationCenter.class, notices).setup().get();
        // Opening the centre marks the notice as read, which shows up as one entry in its read_by
        // list.
        settle(() -> backend().find("notifications", "91").optJSONArray("read_by").length() == 1);
        center.finish();

        // The pause and resume stand in for coming back to the home screen, which must then
        // disable the badge and hide row 11's counter.
        home.pause().resume();
        settle(() -> badge(screen) == null);
        ListView rows = screen.findViewById(R.id.navList);
        assertEquals(View.GONE, rows.getAdapter().getView(11, null, rows).findViewById(R.id.notification).getVisibility());
    }
}
