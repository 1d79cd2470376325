/*
 * Tests how a video's playback position passes between the inline player of a place's gallery
 * strip and FullScreenVideo. The first test starts the inline video and expands it. It checks the
 * seek_to and url extras, lets playback run, closes, and checks that the position handed back has
 * grown and that the inline player resumes from at least there. The second test starts the
 * full-screen player with seek_to equal to the duration and expects a position below that duration
 * back.
 */
package me.mibenia.destinationservices.Viewers;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.mibenia.destinationservices.DetailPages.PlaceDetails;
import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.deliverResult;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static me.mibenia.destinationservices.AppTestSupport.startNextForResult;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoTest {

    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
        signIn(context, "anna@example.com");
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void theVideoGoesOnFullScreenAndHandsItsPositionBack() {
        Intent start = new Intent(context, PlaceDetails.class).putExtra("place_id", "31").putExtra("resort_id", "1");
        PlaceDetails place = Robolectric.buildActivity(PlaceDetails.class, start).setup().get();
        RecyclerView strip = place.findViewById(R.id.gallery_recycler);
        settle(() -> strip.findViewHolderForAdapterPosition(0) != null);
        // The right arrow moves the strip to its second item, which must be the video, since
        // holder 1 is the one with the expand button.
        place.findViewById(R.id.galleryRight).performClick();
        // The strip's adapter is cast to VideoGalleryAdapter so its player field can be read
        // directly for the inline playback state.
        VideoGalleryAdapter inline = (VideoGalleryAdapter) strip.getAdapter();
        // Waits until holder 1 exists and the inline player exists and is set to play, so there is
        // a running position to hand over.
        settle(() -> strip.findViewHolderForAdapterPosition(1) != null && inline.player != null && inline.player.getPlayWhenReady());
        // The extra half second lets the inline position move past zero, which the from > 0 check
        // needs.
        settle(500);

        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.expandButton).performClick();
        FullScreenVideo video = startNextForResult(place, FullScreenVideo.class);
        // The default of -1 makes a missing seek_to extra fail the check below.
        long from = video.getIntent().getLongExtra("seek_to", -1);
        assertTrue(from > 0);
        // Only the path suffix is compared, since the host part of the URL carries the test
        // backend's address and port.
        assertTrue(video.getIntent().getStringExtra("url").endsWith("/files/video.mp4"));
        // Lets the full-screen player run so that the position it hands back can exceed the one it
        // was given.
        settle(500);

        video.findViewById(R.id.closeVideo).performClick();
        long reached = shadowOf(video).getResultIntent().getLongExtra("seek_to", -1);
        // The returned position must lie beyond the one handed in; a missing extra gives -1 and
        // fails here.
        assertTrue(reached > from);
        deliverResult(video, place);
        assertTrue(inline.player.getPlayWhenReady());
        // The check is >= because the inline player may already have moved past the returned
        // position after seeking to it.
        assertTrue(inline.player.getCurrentPosition() >= reached);
    }

    @Test
    public void aVideoPlayedToItsEndStartsOver() {
        Intent ended = new Intent(context, FullScreenVideo.class).putExtra("url", "http://127.0.0.1:1/files/video.mp4")
                .putExtra("seek_to", 5000L).putExtra("duration", 5000L);
        // seek_to and duration are both 5000 ms, so the video starts at its very end.
        FullScreenVideo video = Robolectric.buildActivity(FullScreenVideo.class, ended).setup().get();
        settle(100);
        video.findViewById(R.id.closeVideo).performClick();
        // A video closed at its end must hand back a position below the duration, so the caller
        // does not resume at the end.
        assertTrue(shadowOf(video).getResultIntent().getLongExtra("seek_to", -1) < 5000);
    }
}
