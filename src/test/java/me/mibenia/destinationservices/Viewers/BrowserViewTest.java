/*
 * Checks the path from the photos tab screen's drawer to BrowserView. Tapping the bookings row
 * must start an activity, and BrowserView, built from that exact intent, must show the "MY
 * BOOKINGS" title and Anna's full name as subtitle. It must also load the bookings URL that setUp
 * put in the "mainDelegate" preferences and show its spinner right after setup.
 */
package me.mibenia.destinationservices.Viewers;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.mibenia.destinationservices.MenuViews.MyPhotosTabBar.MyPhotosTabBar;
import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.settleDrawer;
import static me.mibenia.destinationservices.AppTestSupport.tapDrawerRow;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserViewTest {

    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
        signIn(context, "anna@example.com");
        // the bookings page a login stores for Anna
        context.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE).edit().putString("bookings_url", "https://app.example/bookings/1").commit();
    }

    @Test
    public void theBookingsRowOfTheDrawerOpensThePageWithItsTitles() {
        MyPhotosTabBar screen = Robolectric.buildActivity(MyPhotosTabBar.class).setup().get();
        settle(100);
        // Row index 5 is taken to be the bookings row; if another row sits at that index, a
        // different screen starts and the title assertion fails.
        tapDrawerRow(screen, 5);
        // peek leaves the started intent in the queue, so the getNextStartedActivity call below
        // can still take it once the drawer has settled.
        settleDrawer(screen, () -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent page = shadowOf(screen).getNextStartedActivity();
        // BrowserView gets the very intent the drawer sent, so the assertions check what the
        // drawer passes, not extras made up in the test.
        BrowserView browser = Robolectric.buildActivity(BrowserView.class, page).setup().get();
        assertEquals("MY BOOKINGS", ((TextView) browser.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Anna Berg", ((TextView) browser.findViewById(R.id.toolbar_subtitle)).getText().toString());
        WebView web = browser.findViewById(R.id.webView);
        assertEquals("https://app.example/bookings/1", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.spinner).getVisibility());
    }
}
