/*
 * Robolectric tests of the My Photos screen, a bottom-tab screen with one photo-grid fragment per
 * tab, run against a local backend as Anna. They check which photos each of the five tabs shows
 * and that tapping a photo opens a swipeable gallery. They also cover deleting a photo from a
 * long-press sheet, the server's message when that photo is already gone, and retrying after a
 * failed connection. A photo whose file address cannot be parsed must stop its spinner. The screen
 * is reached either directly or through the My Holidays drawer, and photo addresses are compared
 * against the backend's file URL.
 */
package me.mibenia.destinationservices.MenuViews.MyPhotosTabBar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import me.mibenia.destinationservices.MenuViews.MyHolidays;
import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.settleDrawer;
import static me.mibenia.destinationservices.AppTestSupport.tapDrawerRow;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyPhotosTabBarTest {

    private Context context;
    private String files;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
        signIn(context, "anna@example.com");
        // Built after startBackend because the port is read from the running backend.
        files = "http://127.0.0.1:" + backend().port() + "/files/";
    }

    /** My Photos as the drawer opens it, with the all-photos tab loaded. */
    private MyPhotosTabBar start() {
        MyPhotosTabBar screen = Robolectric.buildActivity(MyPhotosTabBar.class).setup().get();
        // The fragment field is set only once the first tab exists, and the grid gets children
        // only after Anna's photos arrive, so both must hold before a test uses the grid.
        settle(() -> screen.currentFragmentMyPhotos != null && screen.currentFragmentMyPhotos.gridView.getChildCount() > 0);
        return screen;
    }

    /** My Photos as a signed-in user reaches it: from the drawer of My Holidays. */
    private MyPhotosTabBar fromTheDrawer() {
        MyHolidays holidays = Robolectric.buildActivity(MyHolidays.class).setup().get();
        settle(100);
        // Row 6 of the drawer is the one that leads to My Photos, as the class-name check below
        // confirms.
        tapDrawerRow(holidays, 6);
        // The wait uses peek, which leaves the intent queued so the next line can still take it
        // with getNextStartedActivity.
        settleDrawer(holidays, () -> shadowOf(holidays).peekNextStartedActivity() != null);
        Intent next = shadowOf(holidays).getNextStartedActivity();
        assertEquals(MyPhotosTabBar.class.getName(), next.getComponent().getClassName());

        // Building the screen from the drawer's own intent gives it whatever extras the drawer
        // sends, unlike start().
        MyPhotosTabBar screen = Robolectric.buildActivity(MyPhotosTabBar.class, next).setup().get();
        settle(() -> screen.currentFragmentMyPhotos != null && screen.currentFragmentMyPhotos.gridView.getChildCount() > 0);
        return screen;
    }

    /**
     * The first child of the bottom navigation holds one view per tab in order, so clicking the
     * child at index tab selects that tab.
     */
    private void tapTab(MyPhotosTabBar screen, int tab) {
        ((ViewGroup) screen.bottomNavigation.getChildAt(0)).getChildAt(tab).performClick();
    }

    @Test
    public void theFiveTabsShowTheUsersPhotosOfEachKind() {
        MyPhotosTabBar screen = fromTheDrawer();
        // Anna's photos: 96 of a place (newest) and 98 of a trip
        assertEquals(Arrays.asList(files + "photo2.png", files + "photo3.png"), screen.currentFragmentMyPhotos.galleryPhotos);
        assertEquals("Anna's photos", ((TextView) screen.currentFragmentMyPhotos.getView().findViewById(R.id.addPhotosTitle)).getText().toString());

        tapTab(screen, 1);
        // Resorts and events have no photos, so their grids never get children; the test settles
        // on reached instead.
        settle(() -> screen.currentFragmentResorts.reached);
        assertEquals(0, screen.currentFragmentResorts.galleryPhotos.size());
        // With an empty list the add-photos hint is shown; on the places tab below it is GONE
        // because one photo is there.
        assertEquals(View.VISIBLE, screen.currentFragmentResorts.addPhotosDesc.getVisibility());

        tapTab(screen, 2);
        settle(() -> screen.currentFragmentEvents.reached);
        assertEquals(0, screen.currentFragmentEvents.galleryPhotos.size());

        tapTab(screen, 3);
        settle(() -> screen.currentFragmentPlaces.gridView.getChildCount() > 0);
        assertEquals(Arrays.asList(files + "photo2.png"), screen.currentFragmentPlaces.galleryPhotos);
        assertEquals(View.GONE, screen.currentFragmentPlaces.addPhotosDesc.getVisibility());

        tapTab(screen, 4);
        settle(() -> screen.currentFragmentTrips.gridView.getChildCount() > 0);
        // Trips is checked through the raw server array: its first entry is photo 98.
        assertEquals("98", screen.currentFragmentTrips.myPhotosArray.optJSONObject(0).optString("photo_id"));
        // The pager follows the bottom tab, so after tapping tab 4 it shows page index 4.
        assertEquals(4, ((ViewPager) screen.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void aPhotoOpensTheGalleryWhichSwipesThroughThePhotos() {
        MyPhotosTabBar screen = start();
        GridView grid = screen.currentFragmentMyPhotos.gridView;
        // Clicks the second photo, at position 1, so the gallery should open on that photo rather
        // than the first.
        grid.performItemClick(grid.getChildAt(1), 1, 1);

        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyPhotosGallery.class.getName(), intent.getComponent().getClassName());
        MyPhotosGallery gallery = Robolectric.buildActivity(MyPhotosGallery.class, intent).setup().get();
        settle(100);
        TextView count = gallery.findViewById(R.id.imageCount);
        assertEquals("Anna's photos", ((TextView) gallery.findViewById(R.id.imageTitle)).getText().toString());
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.view_pager)).getCurrentItem());
        // The counter shows the page index plus one over the photo count: page 1 of 2 reads "2 /
        // 2", and after swiping to page 0 it reads "1 / 2".
        assertEquals("2 / 2", count.getText().toString());

        ((ViewPager) gallery.findViewById(R.id.view_pager)).setCurrentItem(0);
        settle(100);
        assertEquals("1 / 2", count.getText().toString());
    }

    @Test
    public void aLongPressedPhotoIsDeleted() {
        MyPhotosTabBar screen = start();
        GridView grid = screen.currentFragmentMyPhotos.gridView;
        // The long-click listener is called directly, which opens the action sheet read back as
        // the latest dialog.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.delete).performClick();

        // Waiting for one remaining photo means the delete request has completed. The backend no
        // longer holds photo 96 and only photo3.png is left, both in the list and in the grid's
        // adapter.
        settle(() -> screen.currentFragmentMyPhotos.galleryPhotos.size() == 1);
        assertNull(backend().find("photos", "96"));
        assertEquals(files + "photo3.png", screen.currentFragmentMyPhotos.galleryPhotos.get(0));
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void aPhotoGoneFromTheServerStaysWithTheServersMessage() throws Exception {
        MyPhotosTabBar screen = start();
        GridView grid = screen.currentFragmentMyPhotos.gridView;
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        // meanwhile the photo was deleted elsewhere
        backend().state().getJSONArray("photos").remove(1);
        // The entry at index 1 of the backend's photos array is removed after the sheet opens but
        // before Delete is tapped, so the server has nothing to delete when the request arrives.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();

        settle(() -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_text) != null);
        assertEquals("This photo could not be found.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_text)).getText().toString());
        // The refused delete leaves both photos in the screen's list.
        assertEquals(2, screen.currentFragmentMyPhotos.galleryPhotos.size());
    }

    @Test
    public void anUnreachableServerOffersToTryAgain() {
        // The current API link is kept so it can be restored before the retry.
        SharedPreferences api = context.getSharedPreferences("API", Context.MODE_PRIVATE);
        String link = api.getString("link", null);
        // Points the app at port 1 on this machine, where no server answers, so the first load
        // fails and the connection alert appears.
        api.edit().putString("link", "http://127.0.0.1:1/api/").commit();
        MyPhotosTabBar screen = Robolectric.buildActivity(MyPhotosTabBar.class).setup().get();
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.alert_text) != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Check your internet connection", ((TextView) alert.findViewById(R.id.alert_text)).getText().toString());

        // The real link goes back in before button_1 is tapped, so the retry reaches the backend
        // and loads Anna's two photos.
        api.edit().putString("link", link).commit();
        alert.findViewById(R.id.button_1).performClick();
        settle(() -> screen.currentFragmentMyPhotos.galleryPhotos.size() == 2);
    }

    @Test
    public void aPhotoWhoseAddressCannotBeReadStopsItsSpinner() throws Exception {
        // a photo file name with a space: its address is not a valid URI
        backend().find("photos", "96").put("file", "photo 2.png");
        MyPhotosTabBar screen = start();
        View cell = screen.currentFragmentMyPhotos.gridView.getChildAt(0);
        // The grid cell is taken first, then the load gets time to fail; its progress view must
        // end up GONE, not spinning.
        settle(300);
        assertEquals(View.GONE, cell.findViewById(R.id.progress_view).getVisibility());
    }
}
