/*
 * Robolectric tests for the traveller-photo screens of event 51. EventsDetails leads to
 * TravelersPhotosSeeAll, and a tapped picture leads to TravelersPhotosGallery, whose like and flag
 * buttons change a photo's likes and reports arrays in the back end. Each screen is built from the
 * intent its predecessor started, taken with startedForResult, so extras pass along as in the app.
 * One test adds a second photo through post before any screen opens, to check that a like reply
 * arriving after a swipe changes only the liked photo. Another clears the mainDelegate preferences
 * so that it runs as a guest.
 */
package me.mibenia.destinationservices.Travellers;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import me.mibenia.destinationservices.DetailPages.EventsDetails;
import me.mibenia.destinationservices.ImageUploadClasses.CustomUploadGallery;
import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.post;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static me.mibenia.destinationservices.AppTestSupport.startedForResult;
import static me.mibenia.destinationservices.AppTestSupport.texts;
import static me.mibenia.destinationservices.AppTestSupport.uploadThroughScreens;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TravelersPhotosGalleryTest {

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

    /** The Beach Party page as the events list opens it, with its traveller photos loaded. */
    private EventsDetails beachParty() {
        // event_id and resort_id are the extras the events list passes; a visible
        // travelers_yes_container shows the photo section has loaded.
        EventsDetails event = Robolectric.buildActivity(EventsDetails.class, new Intent(app, EventsDetails.class)
                .putExtra("event_id", "51").putExtra("resort_id", "1")).setup().get();
        settle(() -> event.findViewById(R.id.travelers_yes_container).getVisibility() == View.VISIBLE);
        return event;
    }

    @Test
    public void allPhotosOfAPageAndOneInTheGalleryLikedAndReported() throws Exception {
        EventsDetails event = beachParty();
        event.findViewById(R.id.travelers_see_all_button).performClick();
        TravelersPhotosSeeAll all = Robolectric.buildActivity(TravelersPhotosSeeAll.class, startedForResult(event).intent).setup().get();
        RecyclerView photos = all.findViewById(R.id.recycler_travelers);
        // The event starts with exactly one traveller photo, and its holder must be bound before
        // its picture can be tapped.
        settle(() -> photos.getAdapter().getItemCount() == 1 && photos.findViewHolderForAdapterPosition(0) != null);
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.picture).performClick();

        TravelersPhotosGallery gallery = Robolectric.buildActivity(TravelersPhotosGallery.class, startedForResult(all).intent).setup().get();
        TextView likes = gallery.findViewById(R.id.likes_count);
        // Photo 97 starts with one like; liking adds the signed-in user, so the count goes from 1
        // to 2.
        assertEquals("1", likes.getText().toString());
        gallery.findViewById(R.id.likes_button).performClick();
        settle(() -> likes.getText().toString().equals("2"));
        gallery.findViewById(R.id.flag_button).performClick();
        settle(() -> photo("97").optJSONArray("reports").length() == 1);
        // Likes are kept in the order they were added: the existing "2", then the signed-in "1".
        assertEquals("[\"2\",\"1\"]", photo("97").optJSONArray("likes").toString());
        assertEquals("[\"1\"]", photo("97").optJSONArray("reports").toString());
    }

    @Test
    public void aLikeAnsweredAfterASwipeChangesOnlyTheLikedPhoto() throws Exception {
        // meanwhile Ben adds a photo of the party and Anna likes it
        String png = Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("stubs", "backend", "files", "photo2.png")));
        // post returns the back end's JSON reply, whose photo_id names the new photo for the like
        // below.
        String bens = new JSONObject(post("uploadPhotos", "user_id", "2", "object_type", "event", "object_id", "51",
                "photo", "data:image/png;base64," + png)).getString("photo_id");
        // User 1 likes the new photo before any screen opens, so that page later shows 1 like and
        // the red button.
        post("likeTravelerPhoto", "user_id", "1", "photo_id", bens);
        EventsDetails event = beachParty();
        event.findViewById(R.id.travelers_see_all_button).performClick();
        TravelersPhotosSeeAll all = Robolectric.buildActivity(TravelersPhotosSeeAll.class, startedForResult(event).intent).setup().get();
        RecyclerView photos = all.findViewById(R.id.recycler_travelers);
        // With two photos, position 1 is photo 97, which the gallery opens on, and position 0 is
        // the newly posted one.
        settle(() -> photos.getAdapter().getItemCount() == 2 && photos.findViewHolderForAdapterPosition(1) != null);
        photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.picture).performClick();
        TravelersPhotosGallery gallery = Robolectric.buildActivity(TravelersPhotosGallery.class, startedForResult(all).intent).setup().get();
        ViewPager pager = gallery.findViewById(R.id.view_pager);
        TextView likes = gallery.findViewById(R.id.likes_count);
        View like = gallery.findViewById(R.id.likes_button);

        // Anna likes photo 97 and swipes to Ben's photo before the reply comes
        like.performClick();
        // With smoothScroll false the page switches at once, before the reply to the like on photo
        // 97 is handled.
        pager.setCurrentItem(0, false);
        // The confirmation text can appear anywhere in the window, so the whole decor view is
        // searched to see that the reply was handled.
        settle(() -> texts(gallery.getWindow().getDecorView()).contains("You like this photo."));
        // Still on the new photo, its own count of 1 and red tag must be unchanged by the reply
        // for photo 97.
        assertEquals("1", likes.getText().toString());
        assertEquals((Object) R.drawable.likebuttonred, like.getTag());
        pager.setCurrentItem(1, false);
        // Back on photo 97 the count from the reply, 2, shows, so the reply changed the liked
        // photo and not the page on screen when it came.
        assertEquals("2", likes.getText().toString());
        assertEquals((Object) R.drawable.likebuttonred, like.getTag());
    }

    @Test
    public void aPhotoUploadedThroughTheUploadScreensAndThePageReloads() throws Exception {
        EventsDetails event = beachParty();
        Button seeAll = event.findViewById(R.id.travelers_see_all_button);
        assertEquals("See all (1)", seeAll.getText().toString());
        event.findViewById(R.id.travelers_upload_photo_button).performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.library).performClick();
        settle(() -> shadowOf(event).peekNextStartedActivityForResult() != null);
        assertEquals(CustomUploadGallery.class.getName(), shadowOf(event).peekNextStartedActivityForResult().intent.getComponent().getClassName());

        // uploadThroughScreens is given photo2.png; the label moving from "See all (1)" to "See
        // all (2)" and eventPhotos returning 2 show the photo was stored and the page reloaded.
        uploadThroughScreens(event, "photo2.png");
        settle(() -> seeAll.getText().toString().equals("See all (2)") && seeAll.isShown());
        assertEquals(2, eventPhotos());
    }

    @Test
    public void aGuestIsAskedToLogInToLikeOrReport() {
        // Clearing the mainDelegate preferences is what makes this test run as a guest, as the
        // login alerts below confirm.
        app.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE).edit().clear().commit();
        // as the event page's See all opens it
        TravelersPhotosSeeAll all = Robolectric.buildActivity(TravelersPhotosSeeAll.class, new Intent(app, TravelersPhotosSeeAll.class)
                .putExtra("object_id", "51").putExtra("resort_name", "Beach Party").putExtra("object_type", "event")).setup().get();
        RecyclerView photos = all.findViewById(R.id.recycler_travelers);
        settle(() -> photos.getAdapter().getItemCount() == 1 && photos.findViewHolderForAdapterPosition(0) != null);
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.picture).performClick();
        TravelersPhotosGallery gallery = Robolectric.buildActivity(TravelersPhotosGallery.class, startedForResult(all).intent).setup().get();

        gallery.findViewById(R.id.likes_button).performClick();
        assertEquals("You have to be logged in to like a photo.", alertText());
        gallery.findViewById(R.id.flag_button).performClick();
        assertEquals("You have to be logged in to report a photo.", alertText());
        // settle(300) gives any stray request time to land before checking that photo 97 still has
        // only the like "2" and no reports.
        settle(300);
        assertEquals("[\"2\"]", photo("97").optJSONArray("likes").toString());
        assertEquals(0, photo("97").optJSONArray("reports").length());
    }

    private static String alertText() {
        // There are no null checks here: it is only called right after a click that shows the
        // alert.
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.alert_text);
        return text.getText().toString();
    }

    private static JSONObject photo(String id) {
        return backend().find("photos", id);
    }

    private static int eventPhotos() {
        // Counts back-end photos whose object_type is "event" and whose object_id is "51".
        JSONArray photos = backend().state().optJSONArray("photos");
        int n = 0;
        for (int i = 0; i < photos.length(); i++) {
            if (photos.optJSONObject(i).optString("object_type").equals("event") && photos.optJSONObject(i).optString("object_id").equals("51")) n++;
        }
        return n;
    }
}
