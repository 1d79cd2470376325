/*
 * Opens PDFViewer with a resort's information book link. It checks that the web view loads the
 * link through the Google Drive embedded viewer, with the link URL-encoded as the url parameter,
 * that a dialog is showing right after setup, and that the close button finishes the screen.
 */
package me.mibenia.destinationservices.Viewers;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PDFViewerTest {

    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
    }

    @Test
    public void theInformationBookOpensInTheEmbeddedViewer() throws Exception {
        // the resort page's information book button passes its link
        String book = backend().find("resorts", "1").getString("information_book_link");
        // The link comes from resort 1 in the backend data, so the expected URL follows the seed
        // data instead of a fixed string.
        PDFViewer viewer = Robolectric.buildActivity(PDFViewer.class, new Intent(context, PDFViewer.class).putExtra("url", book)).setup().get();

        WebView web = viewer.findViewById(R.id.webView);
        // Uri.encode escapes the link's own characters such as ? and &, so they cannot be read as
        // parameters of the viewer URL.
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(book), shadowOf(web).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        viewer.findViewById(R.id.closeViewer).performClick();
        assertTrue(viewer.isFinishing());
    }
}
