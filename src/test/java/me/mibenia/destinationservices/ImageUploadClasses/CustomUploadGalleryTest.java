package me.mibenia.destinationservices.ImageUploadClasses;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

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
    public void travellersPhotosOfAPlaceGetTheNewPhotoAndSwipeThroughIt() throws Exception {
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
        settle(() -> photos.getAdapter().getItemCount() == 2);

        // the new photo opens first in the gallery, which swipes on to Anna's older one
        settle(() -> photos.findViewHolderForAdapterPosition(0) != null);
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.picture).performClick();
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        TravelersPhotosGallery gallery = Robolectric.buildActivity(TravelersPhotosGallery.class, open).setup().get();
        TextView count = gallery.findViewById(R.id.imageCount);
        assertEquals("1 / 2", count.getText().toString());
        ((ViewPager) gallery.findViewById(R.id.view_pager)).setCurrentItem(1);
        settle(100);
        assertEquals("2 / 2", count.getText().toString());
        assertEquals("Anna Berg", ((TextView) gallery.findViewById(R.id.user_name)).getText().toString());
    }

    private static String file(String name) {
        return "http://127.0.0.1:" + backend().port() + "/files/" + name;
    }

    /** A chat screen as its list opens it, with its messages loaded. */
    private <T extends Activity> T openChat(Class<T> type, Intent start, int messages) {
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
        JSONObject message = backend().find("messages", String.valueOf(backend().state().getInt("seq")));
        return message != null ? message : backend().find("direct_messages", String.valueOf(backend().state().getInt("seq")));
    }

    /** A tap on a row of a chat list, as the finger's down and up reach the list. */
    private void tapRow(RecyclerView list, int position) {
        settle(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aOneToOneChatGetsThePhotoWhichOpensWithItsSender() throws Exception {
        Intent start = new Intent(context, UserToOneChat.class)
                .putExtra("user_id", "2").putExtra("subtitle", "Ben Cole").putExtra("avatar_link", file("ben.png"));
        UserToOneChat chat = openChat(UserToOneChat.class, start, 1);

        JSONObject message = uploadIntoChat(chat, 2);
        assertEquals("image", message.getString("type"));
        assertEquals("1", message.getString("from"));
        assertEquals("2", message.getString("to"));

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
        GroupChat chat = openChat(GroupChat.class, start, 2);

        JSONObject message = uploadIntoChat(chat, 3);
        assertEquals("image", message.getString("type"));
        assertEquals("511", message.getString("chatroom_id"));
    }
}
