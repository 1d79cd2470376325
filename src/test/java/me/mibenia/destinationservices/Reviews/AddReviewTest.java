/*
 * Robolectric tests for AddReview as it is opened from a PlaceDetails page. The place's add button
 * starts the form for result, and a submission is checked in the back end's reviews array. The
 * result is then fed back to the place with receiveResult, after which the place's See all count
 * and the ReviewsSeeAll list must include the new review. A submission the server refuses must
 * leave the form open, showing the server's text. reviewForm returns the form, so it hands the
 * IntentForResult back through a one-element array.
 */
package me.mibenia.destinationservices.Reviews;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import me.mibenia.destinationservices.DetailPages.PlaceDetails;
import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static me.mibenia.destinationservices.AppTestSupport.startedForResult;
import static me.mibenia.destinationservices.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddReviewTest {

    /**
     * Application context; setUp starts the back end and signs the user in before each test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        startBackend(app);
        signIn(app, "anna@example.com");
    }

    /** Sunset Bar's page as a CorePlaces row opens it, with its reviews loaded. */
    private static PlaceDetails sunsetBar() {
        // Only place_id "31" is passed, as a CorePlaces row does; both the reviews and travellers
        // containers must be visible so both loads have finished before any count is read.
        PlaceDetails place = Robolectric.buildActivity(PlaceDetails.class,
                new Intent(RuntimeEnvironment.getApplication(), PlaceDetails.class).putExtra("place_id", "31")).setup().get();
        settle(() -> place.findViewById(R.id.reviews_yes_container).getVisibility() == View.VISIBLE
                && place.findViewById(R.id.travelers_yes_container).getVisibility() == View.VISIBLE);
        return place;
    }

    /** Opens the place's review form with its add button. */
    private static AddReview reviewForm(PlaceDetails place, ShadowActivity.IntentForResult[] asked) {
        place.findViewById(R.id.reviews_add_review_button).performClick();
        // The form is built from the intent the place started for result, and that intent is kept
        // for the later receiveResult call.
        asked[0] = startedForResult(place);
        return Robolectric.buildActivity(AddReview.class, asked[0].intent).setup().get();
    }

    @Test
    public void aReviewIsSavedThePlaceReloadsItsReviewsAndSeeAllListsThem() throws Exception {
        PlaceDetails place = sunsetBar();
        Button seeAll = place.findViewById(R.id.reviews_see_all_button);
        // The label shows the review count before submission; after one more review it must read
        // "See all (3)".
        assertEquals("See all (2)", seeAll.getText().toString());

        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        AddReview form = reviewForm(place, asked);
        // button4 sets the rating that is stored as 4, as the assertion on the saved review
        // checks.
        form.findViewById(R.id.button4).performClick();
        ((EditText) form.findViewById(R.id.reviewField)).setText("Lovely mojitos at sunset.");
        form.findViewById(R.id.addReviewButton).performClick();
        // isFinishing turning true marks that the form got the server's reply and closed itself.
        settle(form::isFinishing);
        JSONObject review = mine();
        assertEquals(4, review.getInt("rating"));
        assertEquals("Lovely mojitos at sunset.", review.getString("text"));

        // Robolectric does not hand a finished activity's result to its caller, so the form's
        // result code and intent are passed back by hand; this is what makes the place reload its
        // reviews.
        shadowOf(place).receiveResult(asked[0].intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // isShown as well as the text guards against reading a button that is still hidden while
        // the place reloads.
        settle(() -> seeAll.getText().toString().equals("See all (3)") && seeAll.isShown());
        seeAll.performClick();
        ReviewsSeeAll all = Robolectric.buildActivity(ReviewsSeeAll.class, startedForResult(place).intent).setup().get();
        RecyclerView list = all.findViewById(R.id.recycler_reviews);
        // A bound holder at position 0 means the rows are drawn, so texts can find the review text
        // in them.
        settle(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(true, texts(list).contains("Lovely mojitos at sunset."));
    }

    @Test
    public void aReviewWithoutWordsShowsTheServersReasonAndStays() throws Exception {
        AddReview form = reviewForm(sunsetBar(), new ShadowActivity.IntentForResult[1]);
        form.findViewById(R.id.button2).performClick();
        form.findViewById(R.id.addReviewButton).performClick();
        // The expected alert text is the server's refusal, matched word for word.
        settle(() -> alertText().equals("Please write a few words about this place."));
        assertEquals(false, form.isFinishing());
        assertEquals(View.VISIBLE, form.findViewById(R.id.addReviewButton).getVisibility());
        // null from mine means no review by user 1 for place 31 was stored.
        assertEquals(null, mine());
    }

    private static String alertText() {
        Dialog alert = ShadowDialog.getLatestDialog();
        // No dialog yet, or a dialog without alert_text, yields "", so the settle condition can
        // poll safely before the alert appears.
        TextView text = alert == null ? null : alert.findViewById(R.id.alert_text);
        return text == null ? "" : text.getText().toString();
    }

    /** Anna's review of Sunset Bar in the back end, or null. */
    private static JSONObject mine() {
        // Returns the first review whose user_id is "1" and whose place_id is "31", or null when
        // none matches.
        JSONArray reviews = backend().state().optJSONArray("reviews");
        for (int i = 0; i < reviews.length(); i++) {
            JSONObject r = reviews.optJSONObject(i);
            if (r.optString("user_id").equals("1") && r.optString("place_id").equals("31")) return r;
        }
        return null;
    }
}
