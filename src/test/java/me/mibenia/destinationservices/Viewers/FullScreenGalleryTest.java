/*
 * Drives FullScreenGallery from a place's detail page. Tapping the first thumbnail of the gallery
 * strip starts the gallery for a result, moving its pager updates the "n / total" counter and the
 * caption, and closing hands back the current pager index. The place page then applies that index
 * to its own counter. A second test starts the gallery with only a position extra and expects it
 * to finish during setup.
 */
package me.mibenia.destinationservices.Viewers;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FullScreenGalleryTest {

    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
        signIn(context, "anna@example.com");
    }

    @Test
    public void theGallerySwipesAndHandsItsPositionBack() {
        // Place 31 in resort 1 must have exactly two photos, "The terrace" then "Sunset"; the
        // counts and captions asserted below depend on that backend data.
        Intent start = new Intent(context, PlaceDetails.class).putExtra("place_id", "31").putExtra("resort_id", "1");
        PlaceDetails place = Robolectric.buildActivity(PlaceDetails.class, start).setup().get();
        RecyclerView strip = place.findViewById(R.id.gallery_recycler);
        // A RecyclerView has no holder for a position until it has laid out its items, so the
        // click waits for holder 0; performClick on a null holder would throw.
        settle(() -> strip.findViewHolderForAdapterPosition(0) != null);
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();

        FullScreenGallery gallery = startNextForResult(place, FullScreenGallery.class);
        // the page's photo loads (fit() needs the image view to have a size)
        settle(() -> gallery.findViewById(R.id.resortImage) != null && ((ImageView) gallery.findViewById(R.id.resortImage)).getDrawable() instanceof BitmapDrawable);
        TextView count = gallery.findViewById(R.id.imageCount);
        TextView title = gallery.findViewById(R.id.imageTitle);
        // The counter is 1-based: pager index 0 of two photos shows "1 / 2".
        assertEquals("1 / 2", count.getText().toString());
        assertEquals("The terrace", title.getText().toString());
        ((ViewPager) gallery.findViewById(R.id.view_pager)).setCurrentItem(1);
        settle(100);
        assertEquals("2 / 2", count.getText().toString());
        assertEquals("Sunset", title.getText().toString());

        gallery.findViewById(R.id.closeGallery).performClick();
        // The position comes back as the String "1", the 0-based index, not as an int; getIntExtra
        // on this key would return its default instead.
        assertEquals("1", shadowOf(gallery).getResultIntent().getStringExtra("gallery_position"));
        deliverResult(gallery, place);
        // After the result is delivered, the place page's own counter shows index 1 plus one over
        // the total, "2 / 2".
        assertEquals("2 / 2", ((TextView) place.findViewById(R.id.imageCount)).getText().toString());
    }

    @Test
    public void withoutPhotosTheGalleryCloses() {
        // The intent carries a position but no photos, and the screen must call finish() during
        // setup, which isFinishing reports.
        FullScreenGallery gallery = Robolectric.buildActivity(FullScreenGallery.class, new Intent(context, FullScreenGallery.class).putExtra("position", 0)).setup().get();
        assertTrue(gallery.isFinishing());
    }
}
