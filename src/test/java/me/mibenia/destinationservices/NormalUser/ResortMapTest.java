/*
 * Robolectric tests for ResortMap, started for resort "1" with the same extras its caller passes.
 * setUp starts the test back end and signs a user in before any activity is built. Each test then
 * waits until the MapFragment's GoogleMap holds seven markers and taps one marker by title. It
 * then inspects the popover Dialog that the tap shows. The open helper chains the marker tap, the
 * details button and the next started Intent, so each call expects its own popover to be the
 * latest dialog.
 */
package me.mibenia.destinationservices.NormalUser;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import me.mibenia.destinationservices.DetailPages.EventsDetails;
import me.mibenia.destinationservices.DetailPages.PlaceDetails;
import me.mibenia.destinationservices.DetailPages.TripsDetails;
import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResortMapTest {

    /**
     * Application context that setUp fills before each test; the launch intents in the tests are
     * built with it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Order matters here: the back end is started and the user signed in before any test
        // builds an activity against them.
        app = RuntimeEnvironment.getApplication();
        startBackend(app);
        signIn(app, "anna@example.com");
    }

    @Test
    public void theResortsPinsOpenTheirPlaceEventAndTripPages() {
        // as the resort home's "Full map" button opens it
        ResortMap map = Robolectric.buildActivity(ResortMap.class, new Intent(app, ResortMap.class)
                .putExtra("resort_id", "1").putExtra("resort_name", "Playa Dorada")).setup().get();
        // The map is a framework MapFragment looked up through getFragmentManager, not a support
        // fragment manager.
        MapFragment fragment = (MapFragment) map.getFragmentManager().findFragmentById(R.id.map);
        // getMap can still be null before the map is ready, so the condition checks it before
        // counting markers; seven is the number of pins this resort must show.
        settle(() -> fragment.getMap() != null && fragment.getMap().getMarkers().size() == 7);
        GoogleMap pins = fragment.getMap();

        // For the place pin only the target class is checked; the event and trip pins must also
        // carry their own id extra, 51 and 71.
        assertEquals(PlaceDetails.class.getName(), open(map, pins, "Sunset Bar").getComponent().getClassName());
        Intent event = open(map, pins, "Beach Party");
        assertEquals(EventsDetails.class.getName(), event.getComponent().getClassName());
        assertEquals("51", event.getStringExtra("event_id"));
        Intent trip = open(map, pins, "Island Boat Tour");
        assertEquals(TripsDetails.class.getName(), trip.getComponent().getClassName());
        assertEquals("71", trip.getStringExtra("trip_id"));
    }

    /** Taps the pin with this title and the details button of its popover. */
    private static Intent open(ResortMap map, GoogleMap pins, String title) {
        // Every marker whose title matches is clicked; if no title matches, nothing is clicked and
        // the dialog read below would be an earlier popover.
        for (Marker marker : pins.getMarkers()) {
            if (title.equals(marker.getTitle())) pins.clickMarker(marker);
        }
        // The latest dialog is the popover the click opened; getNextStartedActivity takes the
        // started intent off the shadow's queue, so the next call to open sees only the next
        // launch.
        Dialog details = ShadowDialog.getLatestDialog();
        details.findViewById(R.id.details_button).performClick();
        return shadowOf(map).getNextStartedActivity();
    }

    @Test
    public void thePopoverOffersDetailsAndTheWayThere() {
        // Same launch as the caller does it: resort id and name as string extras.
        ResortMap map = Robolectric.buildActivity(ResortMap.class, new Intent(app, ResortMap.class)
                .putExtra("resort_id", "1").putExtra("resort_name", "Playa Dorada")).setup().get();
        MapFragment fragment = (MapFragment) map.getFragmentManager().findFragmentById(R.id.map);
        settle(() -> fragment.getMap() != null && fragment.getMap().getMarkers().size() == 7);
        for (Marker marker : fragment.getMap().getMarkers()) {
            if ("Sunset Bar".equals(marker.getTitle())) fragment.getMap().clickMarker(marker);
        }
        Dialog details = ShadowDialog.getLatestDialog();
        // Both popover buttons are checked by their label text only.
        assertEquals("Details", ((TextView) details.findViewById(R.id.details_button)).getText().toString());
        assertEquals("Take me there", ((TextView) details.findViewById(R.id.take_button)).getText().toString());
    }
}
