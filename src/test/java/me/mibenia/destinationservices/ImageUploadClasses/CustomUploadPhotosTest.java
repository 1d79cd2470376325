/*
 * Robolectric tests take the camera upload screen from the first shot to the stored photo, using
 * the backend started in setUp. takePhoto plays the camera app: it writes a PNG to the URI the
 * capture intent names and reports RESULT_OK. Each flow then clicks upload and waits for
 * CustomUploadGalleryController to finish. The first test enters from My Photos and hands each
 * result back up the stack by hand. The other two start the upload screen directly, with
 * upload_from and upload_user_id set in the intent.
 */
package me.mibenia.destinationservices.ImageUploadClasses;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import me.mibenia.destinationservices.MenuViews.MyPhotosTabBar.MyPhotosTabBar;
import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.cameraApp;
import static me.mibenia.destinationservices.AppTestSupport.deliverResult;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static me.mibenia.destinationservices.AppTestSupport.startNextForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomUploadPhotosTest {

    /**
     * The application context; takePhoto uses its content resolver to write the fake shot.
     */
    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
        signIn(context, "anna@example.com");
        // The image-capture action given here is the one takePhoto checks each started intent
        // against.
        cameraApp(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    /** Plays the camera app: writes a shot where the intent asks and returns RESULT_OK. */
    private void takePhoto(Activity screen) throws Exception {
        // getNextStartedActivityForResult removes the intent from the queue, so each call serves
        // the next pending shot. Calling it with no shot pending yields null and fails.
        Intent shot = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The result intent is null, so the screen can only find the image at this EXTRA_OUTPUT
        // URI.
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(Paths.get("stubs", "backend", "files", "photo2.png")));
        }
        shadowOf(screen).receiveResult(shot, Activity.RESULT_OK, null);
    }

    @Test
    public void myPhotosAddsAPhotoTakenWithTheCamera() throws Exception {
        MyPhotosTabBar screen = Robolectric.buildActivity(MyPhotosTabBar.class).setup().get();
        // The signed-in account starts with two gallery photos, and the later check for three
        // depends on that count.
        settle(() -> screen.currentFragmentMyPhotos != null && screen.currentFragmentMyPhotos.galleryPhotos.size() == 2);
        screen.findViewById(R.id.addPhotosButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        // peek leaves the intent queued so startNextForResult can take it.
        settle(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);

        CustomUploadPhotos upload = startNextForResult(screen, CustomUploadPhotos.class);
        takePhoto(upload);
        settle(100);
        upload.findViewById(R.id.uploadButton).performClick();
        CustomUploadGalleryController controller = startNextForResult(upload, CustomUploadGalleryController.class);
        settle(controller::isFinishing);
        // Results are handed back by hand, innermost first: from the controller to the upload
        // screen, then from the upload screen to My Photos.
        deliverResult(controller, upload);
        assertTrue(upload.isFinishing());
        deliverResult(upload, screen);

        JSONArray photos = backend().state().getJSONArray("photos");
        // The newest photo is read from the end of the backend's photos array.
        JSONObject photo = photos.getJSONObject(photos.length() - 1);
        // User 1 is the account signed in during setUp.
        assertEquals("1", photo.getString("user_id"));
        assertEquals("user", photo.getString("object_type"));
        // The stored row must point at a file the backend actually received.
        assertNotNull(backend().upload(photo.getString("file")));
        settle(() -> screen.currentFragmentMyPhotos.galleryPhotos.size() == 3);
        // The gallery lists the new photo first, at index 0, and its path ends with the stored
        // file name.
        assertTrue(screen.currentFragmentMyPhotos.galleryPhotos.get(0).endsWith(photo.getString("file")));
    }

    @Test
    public void aCancelledFirstShotClosesTheUpload() throws Exception {
        Intent start = new Intent(context, CustomUploadPhotos.class).putExtra("upload_from", "fromMyPhotos").putExtra("upload_user_id", "1");
        CustomUploadPhotos upload = Robolectric.buildActivity(CustomUploadPhotos.class, start).setup().get();
        Intent shot = shadowOf(upload).getNextStartedActivityForResult().intent;
        // Cancelling the very first shot must close the screen and pass RESULT_CANCELED back to
        // the caller.
        shadowOf(upload).receiveResult(shot, Activity.RESULT_CANCELED, null);
        assertTrue(upload.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(upload).getResultCode());
    }

    @Test
    public void aSecondShotIsUploadedWithTheFirst() throws Exception {
        // Counting first keeps the final check independent of how many photos the backend starts
        // with.
        int before = backend().state().getJSONArray("photos").length();
        Intent start = new Intent(context, CustomUploadPhotos.class).putExtra("upload_from", "fromMyPhotos").putExtra("upload_user_id", "1");
        CustomUploadPhotos upload = Robolectric.buildActivity(CustomUploadPhotos.class, start).setup().get();
        takePhoto(upload);
        settle(100);
        // addButton asks for another shot, which the second takePhoto call serves.
        upload.findViewById(R.id.addButton).performClick();
        takePhoto(upload);
        settle(100);
        // Both shots must be in the grid before upload.
        assertEquals(2, ((GridView) upload.findViewById(R.id.gridView)).getAdapter().getCount());

        upload.findViewById(R.id.uploadButton).performClick();
        CustomUploadGalleryController controller = startNextForResult(upload, CustomUploadGalleryController.class);
        settle(controller::isFinishing);
        // A single upload click stores both shots as separate photos.
        assertEquals(before + 2, backend().state().getJSONArray("photos").length());
    }
}
