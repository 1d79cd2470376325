/*
 * Tests the resort tabs a guest sees. start() opens GuestTabBar for resort "1" with the extras
 * GuestResorts sends, then waits until the home fragment shows the resort title, five weather rows
 * and one traveller photo. Small helpers read views from currentFragmentHome, count RecyclerView
 * items, bind a row by scrolling to it, and take the next started intent. Tests tap gallery items,
 * rep contact buttons, the information book and the map, each expected to start its own screen.
 * Switching the bottom tabs reaches member-only tabs, which answer with login dialogs, and an
 * unknown resort id shows an error dialog.
 */
package me.mibenia.destinationservices.GuestViews.GuestTabBar;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import me.mibenia.destinationservices.Login.LoginScreen;
import me.mibenia.destinationservices.NormalUser.ResortMap;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.Travellers.TravelersPhotosSeeAll;
import me.mibenia.destinationservices.Viewers.BrowserView;
import me.mibenia.destinationservices.Viewers.FullScreenGallery;
import me.mibenia.destinationservices.Viewers.FullScreenVideo;
import me.mibenia.destinationservices.Viewers.PDFViewer;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuestTabBarTest {

    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens the tabs of Playa Dorada as GuestResorts does and waits for the resort, its weather and its photos. */
    private GuestTabBar start() {
        Intent intent = new Intent(context, GuestTabBar.class).putExtra("resort_id", "1")
                .putExtra("resort_name", "Playa Dorada").putExtra("country_name", "Spain");
        GuestTabBar screen = Robolectric.buildActivity(GuestTabBar.class, intent).setup().get();
        // The null checks come first: && stops before home() touches a fragment or view that does
        // not exist yet, and recycler_travelers is checked for null before count casts it and
        // reads its adapter.
        settle(() -> screen.currentFragmentHome != null && screen.currentFragmentHome.getView() != null
                && text(home(screen, R.id.resortName)).equals("Playa Dorada, Spain")
                && count(home(screen, R.id.recycler_weather)) == 5
                && home(screen, R.id.recycler_travelers) != null && count(home(screen, R.id.recycler_travelers)) == 1);
        return screen;
    }

    private static View home(GuestTabBar screen, int id) {
        return screen.currentFragmentHome.getView().findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Returns 0 while no adapter is set, so waits that count rows do not throw before the list is
     * wired.
     */
    private static int count(View recycler) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) recycler).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /**
     * Scrolls first so the RecyclerView binds a holder at that position;
     * findViewHolderForAdapterPosition returns null for rows that are not laid out.
     */
    private static View row(View recycler, int position) {
        RecyclerView list = (RecyclerView) recycler;
        list.scrollToPosition(position);
        settle(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent next(GuestTabBar screen) {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found, as lambdas capture only
        // effectively final locals.
        settle(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void resortTabShowsTheResortItsWeatherPhotosAndFeed() throws Exception {
        GuestTabBar screen = start();
        assertEquals(backend().find("resorts", "1").getString("description"), text(home(screen, R.id.aboutCardViewDesc)));
        assertEquals("Weather in Playa Dorada", text(home(screen, R.id.weatherCardViewTitle)));
        // The count in the button matches the single traveller photo that start() waited for.
        assertEquals("See all (1)", text(home(screen, R.id.travelers_see_all_button)));
        home(screen, R.id.travelers_see_all_button).performClick();
        Intent photos = next(screen);
        assertEquals(TravelersPhotosSeeAll.class.getName(), photos.getComponent().getClassName());
        assertEquals("1", photos.getStringExtra("object_id"));
        assertEquals("resort", photos.getStringExtra("object_type"));

        // Tab 1 is the activity feed; its fragment exposes its RecyclerView directly, and the feed
        // holds two entries for this resort.
        screen.bottomNavigation.setCurrentItem(1);
        RecyclerView feed = screen.currentFragmentActivity.guestTabBarActivityResultsView;
        settle(() -> count(feed) == 2);
        assertEquals("Ben checked in at Sunset Bar", text(row(feed, 0).findViewById(R.id.desc)));
    }

    @Test
    public void galleryOpensThePhotoAndTheVideoFullScreen() {
        GuestTabBar screen = start();
        View gallery = home(screen, R.id.gallery_recycler);
        // Three gallery items: row 0 is opened by a plain click, row 1 has an expand button that
        // opens a video.
        assertEquals(3, count(gallery));
        row(gallery, 0).performClick();
        Intent photo = next(screen);
        assertEquals(FullScreenGallery.class.getName(), photo.getComponent().getClassName());
        // The full-screen gallery gets the tapped position and the whole list of three photos, so
        // it can swipe from that photo.
        assertEquals(0, photo.getIntExtra("position", -1));
        ArrayList<?> photos = photo.getParcelableArrayListExtra("photos");
        assertEquals(3, photos.size());

        row(gallery, 1).findViewById(R.id.expandButton).performClick();
        Intent video = next(screen);
        assertEquals(FullScreenVideo.class.getName(), video.getComponent().getClassName());
        // Only the file path is checked, since the host comes from the test back end.
        assertTrue(video.getStringExtra("url").endsWith("/files/video.mp4"));
    }

    @Test
    public void repsInformationBookAndMapOpenTheirScreens() {
        GuestTabBar screen = start();
        View rep = row(home(screen, R.id.rep_recycler), 0);
        assertEquals("Maria Lopez", text(rep.findViewById(R.id.agent_name)));

        // contact() finds a button by the drawable stored in its tag, not by view id, so the test
        // does not depend on which slot holds which contact.
        contact(rep, R.drawable.reps_email_true).performClick();
        Intent mail = next(screen);
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("maria@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        contact(rep, R.drawable.reps_phone_true).performClick();
        Intent dial = next(screen);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // getSchemeSpecificPart drops the URI scheme and leaves the number as stored.
        assertEquals("+34 600 000 004", dial.getData().getSchemeSpecificPart());

        contact(rep, R.drawable.reps_website_true).performClick();
        Intent site = next(screen);
        assertEquals(BrowserView.class.getName(), site.getComponent().getClassName());
        assertEquals("https://app.example/reps/maria", site.getStringExtra("url"));

        // Chatting with a rep needs a login; button_1 closes the prompt before the next buttons
        // are tested.
        rep.findViewById(R.id.chatWithButton).performClick();
        assertEquals("You have to be logged in to chat with Maria Lopez",
                text(ShadowDialog.getLatestDialog().findViewById(R.id.alert_text)));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_1).performClick();

        home(screen, R.id.informationButton).performClick();
        Intent book = next(screen);
        assertEquals(PDFViewer.class.getName(), book.getComponent().getClassName());
        assertEquals("https://app.example/books/playa-dorada", book.getStringExtra("url"));

        home(screen, R.id.resort_map_button).performClick();
        Intent map = next(screen);
        assertEquals(ResortMap.class.getName(), map.getComponent().getClassName());
        assertEquals("1", map.getStringExtra("resort_id"));
    }

    /**
     * Scans the six contact slots and returns the first whose tag equals the drawable id;
     * Integer.valueOf(...).equals gives false for a null or non-Integer tag, and if no slot
     * matches the AssertionError fails the test.
     */
    private static View contact(View rep, int icon) {
        for (int id : new int[]{R.id.email_button, R.id.phone_button, R.id.facebook_button, R.id.instagram_button, R.id.twitter_button, R.id.website_button}) {
            ImageButton button = rep.findViewById(id);
            if (Integer.valueOf(icon).equals(button.getTag())) return button;
        }
        throw new AssertionError("no such contact button");
    }

    @Test
    public void memberTabsAskTheGuestToLogIn() {
        GuestTabBar screen = start();
        // Tab 2 is member-only; closing its prompt with button_1 puts the selection back on tab 0,
        // as asserted.
        screen.bottomNavigation.setCurrentItem(2);
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog who = ShadowDialog.getLatestDialog();
        assertEquals("You have to be logged in to see who else is going in Playa Dorada", text(who.findViewById(R.id.alert_text)));
        who.findViewById(R.id.button_1).performClick();
        assertEquals(0, screen.bottomNavigation.getCurrentItem());

        screen.bottomNavigation.setCurrentItem(3);
        // The wait asks for a dialog other than who, because getLatestDialog would still return
        // the closed earlier one.
        settle(() -> ShadowDialog.getLatestDialog() != who && ShadowDialog.getLatestDialog().isShowing());
        Dialog chat = ShadowDialog.getLatestDialog();
        assertEquals("You have to be logged in to have access to use the chat from Playa Dorada", text(chat.findViewById(R.id.alert_text)));
        chat.findViewById(R.id.button_1).performClick();

        // Back on tab 0 so the home fragment's upload button can be used.
        screen.bottomNavigation.setCurrentItem(0);
        home(screen, R.id.travelers_upload_photo_button).performClick();
        Dialog upload = ShadowDialog.getLatestDialog();
        assertEquals("You have to be logged in to upload a photo.", text(upload.findViewById(R.id.alert_text)));
        // On the upload prompt button_2 starts LoginScreen.
        upload.findViewById(R.id.button_2).performClick();
        Intent login = next(screen);
        assertEquals(LoginScreen.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void aResortTheServerDoesNotKnowShowsItsMessage() {
        // Resort "9" is not in the back end.
        Intent intent = new Intent(context, GuestTabBar.class).putExtra("resort_id", "9")
                .putExtra("resort_name", "Atlantis").putExtra("country_name", "Nowhere");
        GuestTabBar screen = Robolectric.buildActivity(GuestTabBar.class, intent).setup().get();
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.alert_text) != null
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("This resort could not be found.", text(ShadowDialog.getLatestDialog().findViewById(R.id.alert_text)));
        // The weather list stays empty; count also reports 0 when no adapter was ever set.
        assertEquals(0, count(screen.findViewById(R.id.recycler_weather)));
    }
}
