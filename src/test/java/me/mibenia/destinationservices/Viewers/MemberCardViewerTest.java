/*
 * Covers the three outcomes of the member card screen. With a signed-in user the card image loads
 * as a bitmap and a tap on it finishes the screen. With a user id the server does not know, the
 * server's message appears in a dialog and no image is set. With an unreachable API link, a
 * connection alert appears, and once the link is restored its first button loads the card.
 */
package me.mibenia.destinationservices.Viewers;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MemberCardViewerTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // Sign-in is left to each test, because the second test needs a user id that matches no
        // account.
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
    }

    @Test
    public void cardImageIsShownAndATapClosesIt() throws Exception {
        signIn(context, "anna@example.com");
        MemberCardViewer viewer = Robolectric.buildActivity(MemberCardViewer.class).setup().get();
        ImageView card = viewer.findViewById(R.id.memberCard);
        settle(() -> card.getDrawable() instanceof BitmapDrawable);

        card.performClick();
        assertEquals(true, viewer.isFinishing());
    }

    @Test
    public void cardTheServerRefusesShowsItsMessage() {
        // The backend's getCard route answers error true with exactly the asserted message when no
        // user has the id; "99" is written straight to preferences on the assumption that no
        // seeded user has it.
        context.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE).edit().putString("user_id", "99").commit();
        MemberCardViewer viewer = Robolectric.buildActivity(MemberCardViewer.class).setup().get();
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.alert_text) != null);
        assertEquals("Please sign in to see your member card.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_text)).getText().toString());
        // A null drawable shows that the screen set no image after the refusal.
        assertEquals(null, ((ImageView) viewer.findViewById(R.id.memberCard)).getDrawable());
    }

    @Test
    public void aLostConnectionShowsTheAlertAndItsButtonLoadsTheCard() throws Exception {
        signIn(context, "anna@example.com");
        // The working link is saved so it can be put back before the retry.
        String link = context.getSharedPreferences("API", Context.MODE_PRIVATE).getString("link", null);
        // This link points where no connection can be made, which must lead to the connection
        // alert asserted below.
        context.getSharedPreferences("API", Context.MODE_PRIVATE).edit().putString("link", "http://127.0.0.1:1/api/").commit();
        MemberCardViewer viewer = Robolectric.buildActivity(MemberCardViewer.class).setup().get();
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.alert_text) != null);
        assertEquals("Check your internet connection",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_text)).getText().toString());

        // The link is restored before the alert's button is tapped; the card can then load only
        // through the working link.
        context.getSharedPreferences("API", Context.MODE_PRIVATE).edit().putString("link", link).commit();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_1).performClick();
        ImageView card = viewer.findViewById(R.id.memberCard);
        // The test's last step is this wait for the card's bitmap after the retry.
        settle(() -> card.getDrawable() instanceof BitmapDrawable);
    }
}
