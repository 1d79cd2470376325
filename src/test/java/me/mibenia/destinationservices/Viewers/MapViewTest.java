/*
 * Opens MapView with the extras a place page passes to its map. It checks that exactly one marker
 * is placed at the given latitude, that a dialog with the place's name appears, and that the
 * dialog's take button starts an ACTION_VIEW intent with a geo: URI at that latitude.
 */
package me.mibenia.destinationservices.Viewers;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        startBackend(app);
        signIn(app, "anna@example.com");
    }

    @Test
    public void aPlaceOnTheMapShowsItsDetailsAndTakesYouThere() {
        // with the extras the place page's map passes
        MapView view = Robolectric.buildActivity(MapView.class, new Intent(app, MapView.class)
                .putExtra("lat", "36.5110").putExtra("lng", "-4.8810")
                .putExtra("pin", "http://127.0.0.1:" + backend().port() + "/files/pin.png")
                .putExtra("subtitle", "Sunset Bar").putExtra("name", "Sunset Bar")
                .putExtra("description", "Cocktails on the beach with the best sunset view.")
                .putExtra("hooh_model_name", "Place").putExtra("has_video", false)
                .putExtra("business_thumb", "http://127.0.0.1:" + backend().port() + "/files/place.png").putExtra("rating", "4.5")).setup().get();
        // MapView uses the platform fragment manager and MapFragment, not the support versions, so
        // the lookup goes through getFragmentManager.
        MapFragment fragment = (MapFragment) view.getFragmentManager().findFragmentById(R.id.map);
        // Waits until the map exists and holds exactly one marker; more than one marker would keep
        // this wait from ending.
        settle(() -> fragment.getMap() != null && fragment.getMap().getMarkers().size() == 1);
        Marker pin = fragment.getMap().getMarkers().get(0);
        // The latitude extra was the string "36.5110"; the marker must hold it as the double
        // 36.511, compared within 1e-9.
        assertEquals(36.511, pin.getPosition().latitude, 1e-9);

        // The details dialog is awaited separately, so a dialog shown some time after the marker
        // is still found.
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Sunset Bar", ((TextView) details.findViewById(R.id.title)).getText().toString());
        details.findViewById(R.id.take_button).performClick();
        Intent there = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, there.getAction());
        // The URI must start with the latitude as a double prints it, "36.511" with the trailing
        // zero gone, so a change in number formatting breaks this check.
        assertEquals(true, there.getData().toString().startsWith("geo:36.511"));
    }
}
