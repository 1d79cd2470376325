package me.mibenia.destinationservices.ImageUploadClasses;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import me.mibenia.destinationservices.MenuViews.MyPhotosTabBar.MyPhotosTabBar;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.Travellers.TravelersPhotosSeeAll;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.deliverResult;
import static me.mibenia.destinationservices.AppTestSupport.putDeviceMedia;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static me.mibenia.destinationservices.AppTestSupport.startNextForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomUploadGalleryTest {

    private Application context;
    private File deviceImage;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
        signIn(context, "anna@example.com");
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        deviceImage = putDeviceMedia(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "photo1.png");
    }

    /** Taps a button of the bottom sheet the screen shows; the sheet acts half a second later. */
    private void tapSheet(Activity screen, int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        settle(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
    }

    /** The gallery upload the caller started: pick the device's image, upload it, back to the caller. */
    private CustomUploadGalleryController uploadThroughTheGallery(Activity caller) {
        CustomUploadGallery gallery = startNextForResult(caller, CustomUploadGallery.class);
        PHAssetsPicker picker = startNextForResult(gallery, PHAssetsPicker.class);
        GridView grid = picker.findViewById(R.id.gridView);
        settle(() -> grid.getChildCount() > 0 && picker.findViewById(R.id.uploadTextView) != null);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        picker.findViewById(R.id.uploadTextView).performClick();
        deliverResult(picker, gallery);
        settle(100);

        gallery.findViewById(R.id.uploadButton).performClick();
        CustomUploadGalleryController controller = startNextForResult(gallery, CustomUploadGalleryController.class);
        settle(controller::isFinishing);
        deliverResult(controller, gallery);
        assertTrue(gallery.isFinishing());
        deliverResult(gallery, caller);
        return controller;
    }

    /** The newest photo record of the back end. */
    private JSONObject newestPhoto() throws Exception {
        return backend().state().getJSONArray("photos").getJSONObject(backend().state().getJSONArray("photos").length() - 1);
    }

    @Test
    public void myPhotosAddsAPhotoFromTheLibrary() throws Exception {
        MyPhotosTabBar screen = Robolectric.buildActivity(MyPhotosTabBar.class).setup().get();
        settle(() -> screen.currentFragmentMyPhotos != null && screen.currentFragmentMyPhotos.galleryPhotos.size() == 2);
        screen.findViewById(R.id.addPhotosButton).performClick();
        tapSheet(screen, R.id.library);
        Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals("fromMyPhotos", request.getStringExtra("upload_from"));

        uploadThroughTheGallery(screen);

        JSONObject photo = newestPhoto();
        assertEquals("1", photo.getString("user_id"));
        assertEquals("user", photo.getString("object_type"));
        assertNotNull(backend().upload(photo.getString("file")));
        settle(() -> screen.currentFragmentMyPhotos.galleryPhotos.size() == 3);
        assertTrue(screen.currentFragmentMyPhotos.galleryPhotos.get(0).endsWith(photo.getString("file")));
    }

    @Test
    public void travellersPhotosOfAPlaceGetTheNewPhoto() throws Exception {
        Intent start = new Intent(context, TravelersPhotosSeeAll.class)
                .putExtra("object_id", "31").putExtra("object_type", "place").putExtra("resort_name", "Playa Dorada");
        TravelersPhotosSeeAll screen = Robolectric.buildActivity(TravelersPhotosSeeAll.class, start).setup().get();
        RecyclerView photos = screen.findViewById(R.id.recycler_travelers);
        settle(() -> photos.getAdapter().getItemCount() == 1);
        screen.findViewById(R.id.travelers_upload_photo_button).performClick();
        tapSheet(screen, R.id.library);

        uploadThroughTheGallery(screen);

        JSONObject photo = newestPhoto();
        assertEquals("place", photo.getString("object_type"));
        assertEquals("31", photo.getString("object_id"));
        settle(() -> photos.getAdapter().getItemCount() == 2);
    }
}
