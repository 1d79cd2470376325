/*
 * Walks the photo-upload chain end to end. A caller screen (My Photos, a traveller photo list or a
 * chat) opens its bottom sheet, which starts CustomUploadGallery; the gallery starts
 * PHAssetsPicker on the device images, the picker's choice goes back to the gallery, and its
 * upload button starts CustomUploadGalleryController, which sends to the test back end.
 * Robolectric only records started activities, so the helpers carry each step on with
 * startNextForResult and pass results back with deliverResult: picker to gallery, controller to
 * gallery, gallery to caller. The tests then check back-end records and caller lists, the picker's
 * limit, permission refusal and the retry and remove paths after failures.
 */
package me.mibenia.destinationservices.ImageUploadClasses;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.mibenia.destinationservices.ChatViews.ResortToOneChat;
import me.mibenia.destinationservices.ChatViews.UserToOneChat;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.GroupChat;
import me.mibenia.destinationservices.MenuViews.MyPhotosTabBar.MyPhotosTabBar;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.Travellers.TravelersPhotosGallery;
import me.mibenia.destinationservices.Travellers.TravelersPhotosSeeAll;
import me.mibenia.destinationservices.Viewers.SingleImagePreview;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.deliverResult;
import static me.mibenia.destinationservices.AppTestSupport.putDeviceMedia;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static me.mibenia.destinationservices.AppTestSupport.startNextForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomUploadGalleryTest {

    private Application context;
    /**
     * Set by openPicker, or directly by the permission tests, and read by the later helpers in the
     * same test; null until a gallery has been started.
     */
    private CustomUploadGallery gallery;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
        signIn(context, "anna@example.com");
    }

    /** The device's part: the storage permissions granted and this many photos in its gallery. */
    private void device(int photos) throws Exception {
        // Grants storage access and adds images that alternate between two files, photo1 at even
        // indexes and photo2 at odd ones, so device(7) adds four and three.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int i = 0; i < photos; i++) {
            putDeviceMedia(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i % 2 == 0 ? "photo1.png" : "photo2.png");
        }
    }

    /** Taps a button of the bottom sheet the screen shows; the sheet acts half a second later. */
    private void tapSheet(Activity screen, int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Peeking leaves the started intent in place, so the next helper can still take it and
        // build the screen it names.
        settle(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
    }

    /** My Photos with its "add photos" sheet answered with the library. */
    private MyPhotosTabBar myPhotosLibrary() {
        MyPhotosTabBar screen = Robolectric.buildActivity(MyPhotosTabBar.class).setup().get();
        // My Photos starts with two photos of the signed-in user; the wait covers both the
        // fragment being created and its list loading.
        settle(() -> screen.currentFragmentMyPhotos != null && screen.currentFragmentMyPhotos.galleryPhotos.size() == 2);
        screen.findViewById(R.id.addPhotosButton).performClick();
        tapSheet(screen, R.id.library);
        return screen;
    }

    /** The gallery upload the caller started opens the picker on the device's photos. */
    private PHAssetsPicker openPicker(Activity caller) {
        gallery = startNextForResult(caller, CustomUploadGallery.class);
        // The gallery starts the picker straight away, and the picker's Done text view exists only
        // once its layout is in place.
        PHAssetsPicker picker = startNextForResult(gallery, PHAssetsPicker.class);
        settle(() -> picker.findViewById(R.id.uploadTextView) != null);
        return picker;
    }

    /** Picks the first photos in the picker, returns to the gallery and starts the upload. */
    private CustomUploadGalleryController pickAndUpload(Activity caller, int photos) {
        PHAssetsPicker picker = openPicker(caller);
        GridView grid = picker.findViewById(R.id.gridView);
        // Cells are clicked by child index, so at least that many must be laid out first.
        settle(() -> grid.getChildCount() >= photos);
        for (int i = 0; i < photos; i++) grid.performItemClick(grid.getChildAt(i), i, i);
        picker.findViewById(R.id.uploadTextView).performClick();
        deliverResult(picker, gallery);
        // A short settle lets the gallery take in the picked photos before its upload button is
        // pressed.
        settle(100);
        gallery.findViewById(R.id.uploadButton).performClick();
        return startNextForResult(gallery, CustomUploadGalleryController.class);
    }

    /** Waits for the upload screen to finish and hands the results back to the caller. */
    private void finishUpload(CustomUploadGalleryController controller, Activity caller) {
        // The upload screen finishes by itself once its uploads are done; its result makes the
        // gallery finish at once, and the gallery's result then reaches the caller.
        settle(controller::isFinishing);
        deliverResult(controller, gallery);
        assertTrue(gallery.isFinishing());
        deliverResult(gallery, caller);
    }

    /** The gallery upload the caller started: pick the device's photo, upload it, back to the caller. */
    private void uploadThroughTheGallery(Activity caller) {
        finishUpload(pickAndUpload(caller, 1), caller);
    }

    /** The first (uploading) cell of the upload screen once it shows its retry and remove buttons. */
    private View failedCell(CustomUploadGalleryController controller) {
        GridView grid = controller.findViewById(R.id.gridView);
        // A failed upload shows its buttonsLayout, so the wait is on that view's visibility in
        // cell 0.
        settle(() -> grid.getChildCount() > 0 && grid.getChildAt(0).findViewById(R.id.buttonsLayout).getVisibility() == View.VISIBLE);
        return grid.getChildAt(0);
    }

    /** The newest photo record of the back end. */
    private JSONObject newestPhoto() throws Exception {
        // The newest record is taken as the last one in the back end's "photos" array.
        return backend().state().getJSONArray("photos").getJSONObject(backend().state().getJSONArray("photos").length() - 1);
    }

    @Test
    public void myPhotosAddsAPhotoFromTheLibrary() throws Exception {
        device(1);
        MyPhotosTabBar screen = myPhotosLibrary();
        // Peeked rather than taken, so uploadThroughTheGallery can still start the gallery from
        // it; upload_from tells the gallery which screen it serves.
        Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals("fromMyPhotos", request.getStringExtra("upload_from"));

        uploadThroughTheGallery(screen);

        JSONObject photo = newestPhoto();
        // User "1" is the signed-in account, the photo is stored as a user photo, and a non-null
        // upload means the file itself reached the back end.
        assertEquals("1", photo.getString("user_id"));
        assertEquals("user", photo.getString("object_type"));
        assertNotNull(backend().upload(photo.getString("file")));
        // Two photos become three, and the new one is first in the list.
        settle(() -> screen.currentFragmentMyPhotos.galleryPhotos.size() == 3);
        assertTrue(screen.currentFragmentMyPhotos.galleryPhotos.get(0).endsWith(photo.getString("file")));
    }

    @Test
    public void travellersPhotosOfAPlaceGetTheNewPhotoAndSwipeThroughIt() throws Exception {
        device(1);
        // Place "31" starts with one traveller photo.
        Intent start = new Intent(context, TravelersPhotosSeeAll.class)
                .putExtra("object_id", "31").putExtra("object_type", "place").putExtra("resort_name", "Playa Dorada");
        TravelersPhotosSeeAll screen = Robolectric.buildActivity(TravelersPhotosSeeAll.class, start).setup().get();
        RecyclerView photos = screen.findViewById(R.id.recycler_travelers);
        settle(() -> photos.getAdapter().getItemCount() == 1);
        screen.findViewById(R.id.travelers_upload_photo_button).performClick();
        tapSheet(screen, R.id.library);

        uploadThroughTheGallery(screen);

        JSONObject photo = newestPhoto();
        assertEquals("1", photo.getString("user_id"));
        assertEquals("place", photo.getString("object_type"));
        assertEquals("31", photo.getString("object_id"));
        // One photo becomes two once the upload is back.
        settle(() -> photos.getAdapter().getItemCount() == 2);

        // the new photo opens first in the gallery, which swipes on to Anna's older one
        settle(() -> photos.findViewHolderForAdapterPosition(0) != null);
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.picture).performClick();
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        TravelersPhotosGallery gallery = Robolectric.buildActivity(TravelersPhotosGallery.class, open).setup().get();
        TextView count = gallery.findViewById(R.id.imageCount);
        // The new photo sits at index 0, so the counter reads "1 / 2"; moving the pager to page 1
        // makes it "2 / 2".
        assertEquals("1 / 2", count.getText().toString());
        ((ViewPager) gallery.findViewById(R.id.view_pager)).setCurrentItem(1);
        settle(100);
        assertEquals("2 / 2", count.getText().toString());
        assertEquals("Anna Berg", ((TextView) gallery.findViewById(R.id.user_name)).getText().toString());
    }

    private static String file(String name) {
        // URL of a file served by the local back end on its current port.
        return "http://127.0.0.1:" + backend().port() + "/files/" + name;
    }

    /** A chat screen as its list opens it, with its messages loaded. */
    private <T extends Activity> T openChat(Class<T> type, Intent start, int messages) throws Exception {
        // device(1) is part of opening a chat, so every chat test has one image to pick; the wait
        // is for the chat's existing message count.
        device(1);
        T chat = Robolectric.buildActivity(type, start).setup().get();
        RecyclerView list = chat.findViewById(R.id.chatResultsView);
        settle(() -> list.getAdapter().getItemCount() == messages);
        return chat;
    }

    /** Uploads the device's image through the chat's upload sheet (photos) and waits for it in the chat. */
    private JSONObject uploadIntoChat(Activity chat, int messagesAfter) throws Exception {
        chat.findViewById(R.id.uploadButton).performClick();
        tapSheet(chat, R.id.photo);
        uploadThroughTheGallery(chat);
        RecyclerView list = chat.findViewById(R.id.chatResultsView);
        settle(() -> list.getAdapter().getItemCount() == messagesAfter);
        // The back end's "seq" counter is used as the id of the newest record; the message is
        // looked up in "messages" first and else in "direct_messages", so one helper serves
        // one-to-one, resort and group chats.
        JSONObject message = backend().find("messages", String.valueOf(backend().state().getInt("seq")));
        return message != null ? message : backend().find("direct_messages", String.valueOf(backend().state().getInt("seq")));
    }

    /** A tap on a row of a chat list, as the finger's down and up reach the list. */
    private void tapRow(RecyclerView list, int position) {
        settle(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The row's centre in the list's coordinates, since getLeft and getTop are relative to the
        // list that gets the events.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up follows down by 50 ms, well inside a tap, and the events go through the list's own
        // touch handling rather than a click on the row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aOneToOneChatGetsThePhotoWhichOpensWithItsSender() throws Exception {
        Intent start = new Intent(context, UserToOneChat.class)
                .putExtra("user_id", "2").putExtra("subtitle", "Ben Cole").putExtra("avatar_link", file("ben.png"));
        // The chat opens with one message, and the upload should make it two.
        UserToOneChat chat = openChat(UserToOneChat.class, start, 1);

        JSONObject message = uploadIntoChat(chat, 2);
        assertEquals("image", message.getString("type"));
        assertEquals("1", message.getString("from"));
        assertEquals("2", message.getString("to"));

        // Row 1 is the uploaded image after the one existing message; the preview's image extra
        // ends with the stored file name.
        tapRow(chat.findViewById(R.id.chatResultsView), 1);
        Intent preview = shadowOf(chat).getNextStartedActivity();
        assertTrue(preview.getStringExtra("image").endsWith(message.getString("message")));
        SingleImagePreview screen = Robolectric.buildActivity(SingleImagePreview.class, preview).setup().get();
        assertEquals("Anna Berg", ((TextView) screen.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void aResortChatGetsThePhoto() throws Exception {
        Intent start = new Intent(context, ResortToOneChat.class)
                .putExtra("chatroom_id", "501").putExtra("subtitle", "Playa Dorada").putExtra("avatar_link", file("resort1.png"));
        // This resort chat starts with three messages, four after the upload.
        ResortToOneChat chat = openChat(ResortToOneChat.class, start, 3);

        JSONObject message = uploadIntoChat(chat, 4);
        assertEquals("image", message.getString("type"));
        assertEquals("501", message.getString("chatroom_id"));
        assertEquals("1", message.getString("user_id"));
    }

    @Test
    public void aGroupChatGetsThePhoto() throws Exception {
        Intent start = new Intent(context, GroupChat.class).putExtra("group_id", "311").putExtra("chatroom_id", "511")
                .putExtra("subtitle", "Beach Volleyball Crew").putExtra("avatar_link", file("group.png")).putExtra("privacy", "public");
        // This group chat starts with two messages, three after the upload.
        GroupChat chat = openChat(GroupChat.class, start, 2);

        JSONObject message = uploadIntoChat(chat, 3);
        assertEquals("image", message.getString("type"));
        assertEquals("511", message.getString("chatroom_id"));
    }

    @Test
    public void thePickerTakesAtMostSixPhotosAndTheGalleryShowsThem() throws Exception {
        // Seven device images so one more than the limit of six can be tried.
        device(7);
        PHAssetsPicker picker = openPicker(myPhotosLibrary());
        GridView grid = picker.findViewById(R.id.gridView);
        settle(() -> grid.getChildCount() == 7);
        for (int i = 0; i < 7; i++) grid.performItemClick(grid.getChildAt(i), i, i);
        // the seventh cell only shakes
        assertNotNull(grid.getChildAt(6).getAnimation());
        picker.findViewById(R.id.uploadTextView).performClick();
        // The picker's result lists six indexes, and the gallery grid shows the same six photos.
        assertEquals(6, shadowOf(picker).getResultIntent().getStringArrayListExtra("selectedIndexes").size());

        deliverResult(picker, gallery);
        settle(100);
        assertEquals(6, ((GridView) gallery.findViewById(R.id.gridView)).getAdapter().getCount());
    }

    @Test
    public void withoutPermissionOrPhotosNothingIsUploaded() throws Exception {
        // No device() call here, so storage permission is not granted when the gallery starts.
        MyPhotosTabBar screen = myPhotosLibrary();
        // the user refuses the storage permission
        gallery = startNextForResult(screen, CustomUploadGallery.class);
        // The gallery asks for the permission, which Robolectric records as an activity started
        // for result.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(gallery).getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.PermissionsRequest ask = shadowOf(gallery).getLastRequestedPermission();
        // Both permissions are denied by calling the callback directly; the gallery shows a toast
        // and starts no picker.
        gallery.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("PERMISSION FOREVER DENIED", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).peekNextStartedActivityForResult());

        // with the permission but no photos on the device, the picker says so and Done cancels
        device(0);
        gallery.findViewById(R.id.addButton).performClick();
        PHAssetsPicker picker = startNextForResult(gallery, PHAssetsPicker.class);
        assertEquals("NO IMAGES FOUND", ShadowToast.getTextOfLatestToast());
        settle(() -> picker.findViewById(R.id.uploadTextView) != null);
        picker.findViewById(R.id.uploadTextView).performClick();
        // Done with nothing chosen returns a cancel, and handing it on makes the gallery finish
        // cancelled too.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        deliverResult(picker, gallery);
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());
    }

    @Test
    public void trashWithNothingPickedKeepsTheScreen() throws Exception {
        MyPhotosTabBar screen = myPhotosLibrary();
        // the user refuses the storage permission, so nothing is picked, then taps the trash button
        gallery = startNextForResult(screen, CustomUploadGallery.class);
        ShadowActivity.PermissionsRequest ask = shadowOf(gallery).getLastRequestedPermission();
        gallery.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The trash button with nothing picked leaves the gallery open.
        gallery.findViewById(R.id.trashButton).performClick();
        assertTrue(!gallery.isFinishing());
    }

    @Test
    public void aPhotoRefusedByTheServerWaitsWithRetryAndRemove() throws Exception {
        // only the admins write in the Costa Azul resort chat
        Intent start = new Intent(context, ResortToOneChat.class)
                .putExtra("chatroom_id", "503").putExtra("subtitle", "Costa Azul").putExtra("avatar_link", file("resort3.png"));
        // This chat opens with one message.
        ResortToOneChat chat = openChat(ResortToOneChat.class, start, 1);
        chat.findViewById(R.id.uploadButton).performClick();
        tapSheet(chat, R.id.photo);
        CustomUploadGalleryController controller = pickAndUpload(chat, 1);

        View cell = failedCell(controller);
        // Messages are counted before the retry; the retry fails again, so the count stays the
        // same and the buttons come back.
        int messages = backend().state().getJSONArray("messages").length();
        cell.findViewById(R.id.retryButton).performClick();
        cell = failedCell(controller);
        assertEquals(messages, backend().state().getJSONArray("messages").length());

        // Removing the failed photo leaves nothing to send, the upload screen finishes, and after
        // half a second the chat still holds its one message.
        cell.findViewById(R.id.removeButton).performClick();
        finishUpload(controller, chat);
        settle(500);
        assertEquals(1, ((RecyclerView) chat.findViewById(R.id.chatResultsView)).getAdapter().getItemCount());
    }

    @Test
    public void anUnreachableServerLeavesThePhotoToRetry() throws Exception {
        device(1);
        MyPhotosTabBar screen = myPhotosLibrary();
        SharedPreferences api = context.getSharedPreferences("API", Context.MODE_PRIVATE);
        // The "API" preference "link" holds the back end's base URL; it is saved here so it can be
        // restored.
        String link = api.getString("link", null);
        // the connection is lost while uploading
        api.edit().putString("link", "http://127.0.0.1:1/api/").commit();
        CustomUploadGalleryController controller = pickAndUpload(screen, 1);
        View cell = failedCell(controller);
        assertEquals("ERROR", ShadowToast.getTextOfLatestToast());

        // commit writes synchronously, so the retry already uses the restored address.
        api.edit().putString("link", link).commit();
        cell.findViewById(R.id.retryButton).performClick();
        finishUpload(controller, screen);
        // The retried upload succeeds and My Photos grows from two to three.
        settle(() -> screen.currentFragmentMyPhotos.galleryPhotos.size() == 3);
    }

    @Test
    public void aLongPressedPhotoOpensInThePreview() throws Exception {
        device(1);
        PHAssetsPicker picker = openPicker(myPhotosLibrary());
        GridView grid = picker.findViewById(R.id.gridView);
        settle(() -> grid.getChildCount() == 1);
        // The long-click listener is called directly for cell 0, which starts the preview screen.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);

        Intent open = shadowOf(picker).getNextStartedActivity();
        UploadPreviewGallery preview = Robolectric.buildActivity(UploadPreviewGallery.class, open).setup().get();
        assertEquals("Anna Berg", ((TextView) preview.findViewById(R.id.user_name)).getText().toString());
        ImageView photo = preview.findViewById(R.id.imagePreview);
        // The image is awaited, since the preview loads it after setup.
        settle(() -> photo.getDrawable() != null);
        preview.findViewById(R.id.closeButton).performClick();
        assertTrue(preview.isFinishing());
    }
}
