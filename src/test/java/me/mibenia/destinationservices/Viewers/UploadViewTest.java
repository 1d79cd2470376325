/*
 * Tests UploadView, which starts a picker on launch and uploads the picked images as the user's
 * photos. Type 1 starts the camera and type 2 a chooser around a gallery request. start builds the
 * screen and waits for its picker request, pick answers that request with an image and waits for
 * the slot to show it, and tapUpload presses the upload text and waits for the screen to finish.
 * photosOfAnna reads the results from the backend state. The cases are two gallery photos, a
 * camera shot with and without a returned address, and a failed upload followed by removal and
 * cancel.
 */
package me.mibenia.destinationservices.Viewers;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.putDeviceMedia;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadViewTest {

    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
        signIn(context, "anna@example.com");
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private UploadView start(int type) {
        UploadView screen = Robolectric.buildActivity(UploadView.class, new Intent(context, UploadView.class).putExtra("type", type)).setup().get();
        // start returns only once the screen has asked for an activity result; peek leaves that
        // request queued for pick to take.
        settle(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        return screen;
    }

    /** Plays the picker the screen opened: hands back the picture and waits for its slot to show it. */
    private void pick(UploadView screen, Uri picture, int slot) {
        // get removes the request from the queue, so each pick answers one picker launch; a second
        // pick needs a new request, such as the one from addMoreButton2.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        // With a null picture the result intent carries no data, which the last test relies on.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
        ImageView photo = screen.findViewById(slot);
        settle(() -> photo.getDrawable() != null);
    }

    /**
     * Re-reads the backend's photos array on every call, so it reflects uploads made since the
     * last call; only records with user_id "1" and object_type "user" count.
     */
    private List<JSONObject> photosOfAnna() {
        List<JSONObject> photos = new ArrayList<>();
        for (int i = 0; i < backend().state().optJSONArray("photos").length(); i++) {
            JSONObject p = backend().state().optJSONArray("photos").optJSONObject(i);
            if (p.optString("user_id").equals("1") && p.optString("object_type").equals("user")) photos.add(p);
        }
        return photos;
    }

    private void tapUpload(UploadView screen) {
        settle(() -> screen.findViewById(R.id.uploadTextView) != null);
        screen.findViewById(R.id.uploadTextView).performClick();
        // The upload counts as done once the screen is finishing; a screen that never finishes
        // keeps this wait from returning.
        settle(screen::isFinishing);
    }

    @Test
    public void twoPhotosFromTheGalleryAreUploaded() throws Exception {
        File first = putDeviceMedia(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "photo1.png");
        File second = putDeviceMedia(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "photo2.png");
        // Type 2 must open a chooser that wraps an ACTION_GET_CONTENT intent.
        UploadView screen = start(2);
        Intent chooser = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        pick(screen, Uri.fromFile(first), R.id.photo1);

        // The second slot's add button must start a new picker request, which the next pick
        // answers for photo2.
        screen.findViewById(R.id.addMoreButton2).performClick();
        pick(screen, Uri.fromFile(second), R.id.photo2);
        tapUpload(screen);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Each picked image must become its own photo record, two in all.
        assertEquals(2, photosOfAnna().size());
        // The second record's file name must lead to an upload the backend holds.
        assertNotNull(backend().upload(photosOfAnna().get(1).getString("file")));
    }

    @Test
    public void aPhotoFromTheCameraIsUploaded() throws Exception {
        UploadView screen = start(1);
        // Type 1 must ask for ACTION_IMAGE_CAPTURE straight away, without a chooser.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(screen).peekNextStartedActivityForResult().intent.getAction());
        // the camera app stores its shot in the media store and hands back its address
        File shot = putDeviceMedia(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "photo3.png");
        pick(screen, Uri.fromFile(shot), R.id.photo1);
        tapUpload(screen);

        assertEquals(1, photosOfAnna().size());
        // The stored upload must not be empty.
        assertTrue(backend().upload(photosOfAnna().get(0).getString("file")).length > 0);
    }

    @Test
    public void aFailedUploadGivesThePhotoBackAndCancelLeaves() throws Exception {
        File picture = putDeviceMedia(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "photo1.png");
        UploadView screen = start(2);
        pick(screen, Uri.fromFile(picture), R.id.photo1);
        SharedPreferences api = context.getSharedPreferences("API", Context.MODE_PRIVATE);
        String link = api.getString("link", null);
        // the connection is lost while uploading
        api.edit().putString("link", "http://127.0.0.1:1/api/").commit();
        // The upload runs while the link points where no connection can be made.
        screen.findViewById(R.id.uploadTextView).performClick();
        // After the failure the screen must keep the photo, with its remove button visible, and
        // bring the upload text back to full alpha.
        settle(() -> screen.findViewById(R.id.removeButton1).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.uploadTextView) != null && screen.findViewById(R.id.uploadTextView).getAlpha() == 1f);
        // The failed attempt must leave no photo record behind.
        assertEquals(0, photosOfAnna().size());

        // once removed nothing is left to upload, and the button cancels
        api.edit().putString("link", link).commit();
        // The link was restored first, so only the removal decides what the upload text does next.
        screen.findViewById(R.id.removeButton1).performClick();
        settle(100);
        // With no photo left, the upload text reads "Cancel", and tapping it finishes the screen
        // without uploading anything.
        assertEquals("Cancel", ((TextView) screen.findViewById(R.id.uploadTextView)).getText().toString());
        screen.findViewById(R.id.uploadTextView).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(0, photosOfAnna().size());
    }

    @Test
    public void aCameraShotHandedBackWithoutItsAddressIsShownAndUploaded() throws Exception {
        UploadView screen = start(1);
        // The shot is in the media store before the result comes back with no address, and the
        // screen must still show it in slot 1.
        putDeviceMedia(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "photo3.png");
        // the camera app keeps its shot in the media store and hands back no address
        pick(screen, null, R.id.photo1);
        tapUpload(screen);

        // One record shows that the shot was uploaded even though the result named no address.
        assertEquals(1, photosOfAnna().size());
    }
}
