/*
 * Robolectric tests for picking a video from device storage and uploading it, run against a local
 * stub backend with a signed-in user and storage permissions granted in setUp. openVideoUpload
 * opens a chat's upload sheet and starts CustomUploadVideo. pickAndUpload then selects the first
 * video in PHVideosPicker, returns it, and presses upload to start CustomUploadVideoController.
 * The tests cover a successful one-to-one send, uploads that fail and leave retry and remove
 * buttons on the grid cell (found through failedCell), an empty device library, and the trash
 * button with nothing picked. Results move between screens by hand with startNextForResult and
 * deliverResult.
 */
package me.mibenia.destinationservices.VideoUploadClasses;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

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

import java.nio.file.Files;
import java.nio.file.Paths;

import me.mibenia.destinationservices.ChatViews.ResortToOneChat;
import me.mibenia.destinationservices.ChatViews.UserToOneChat;
import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.deliverResult;
import static me.mibenia.destinationservices.AppTestSupport.putDeviceMedia;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static me.mibenia.destinationservices.AppTestSupport.startNextForResult;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomUploadVideoTest {

    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
        signIn(context, "anna@example.com");
        // Storage access is granted up front so the picker can read media; the trash test revokes
        // it for itself.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens the chat and its video upload from the upload sheet. */
    private CustomUploadVideo openVideoUpload(Activity chat, int messages) {
        RecyclerView list = chat.findViewById(R.id.chatResultsView);
        // messages is the number of rows the chat holds from the seed, so the sheet is opened only
        // after the chat has loaded.
        settle(() -> list.getAdapter().getItemCount() == messages);
        chat.findViewById(R.id.uploadButton).performClick();
        // The sheet's video entry, as opposed to the record entry used in the recording tests.
        ShadowDialog.getLatestDialog().findViewById(R.id.video).performClick();
        settle(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);
        return startNextForResult(chat, CustomUploadVideo.class);
    }

    /** Picks the device's video and starts its upload. */
    private CustomUploadVideoController pickAndUpload(CustomUploadVideo upload) {
        // The upload screen requests the picker itself when it starts; this builds the picker from
        // that pending request.
        PHVideosPicker picker = startNextForResult(upload, PHVideosPicker.class);
        GridView grid = picker.findViewById(R.id.gridView);
        // Waits for rendered cells and the upload text view, since clicking earlier would find no
        // view to click.
        settle(() -> grid.getChildCount() > 0 && picker.findViewById(R.id.uploadTextView) != null);
        // Selects the first cell of the grid, which is the one video the calling tests put on the
        // device.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        picker.findViewById(R.id.uploadTextView).performClick();
        // The picker's result is handed to the upload screen by hand, and settle(100) lets the
        // screen show the pick before upload is pressed.
        deliverResult(picker, upload);
        settle(100);
        upload.findViewById(R.id.uploadButton).performClick();
        return startNextForResult(upload, CustomUploadVideoController.class);
    }

    @Test
    public void aVideoFromTheLibraryIsSentInAOneToOneChat() throws Exception {
        Intent start = new Intent(context, UserToOneChat.class).putExtra("user_id", "2").putExtra("subtitle", "Ben Cole")
                .putExtra("avatar_link", "http://127.0.0.1:" + backend().port() + "/files/ben.png");
        // putDeviceMedia places the seed file in the external video collection, which is what the
        // picker lists.
        putDeviceMedia(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video.mp4");
        UserToOneChat chat = Robolectric.buildActivity(UserToOneChat.class, start).setup().get();
        RecyclerView list = chat.findViewById(R.id.chatResultsView);
        CustomUploadVideo upload = openVideoUpload(chat, 1);
        CustomUploadVideoController controller = pickAndUpload(upload);
        settle(controller::isFinishing);
        deliverResult(controller, upload);
        assertTrue(upload.isFinishing());
        deliverResult(upload, chat);

        settle(() -> list.getAdapter().getItemCount() == 2);
        // Direct messages live in their own backend collection and carry the recipient in to,
        // which must match the user_id extra.
        JSONObject message = backend().find("direct_messages", String.valueOf(backend().state().getInt("seq")));
        assertEquals("video", message.getString("type"));
        assertEquals("2", message.getString("to"));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs", "backend", "files", "video.mp4")), backend().upload(message.getString("message")));
    }

    @Test
    public void aVideoThatFailsWaitsWithRetryAndRemove() throws Exception {
        putDeviceMedia(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video.mp4");
        // only the admins write in the Costa Azul resort chat
        Intent start = new Intent(context, ResortToOneChat.class).putExtra("chatroom_id", "503").putExtra("subtitle", "Costa Azul")
                .putExtra("avatar_link", "http://127.0.0.1:" + backend().port() + "/files/resort3.png");
        ResortToOneChat chat = Robolectric.buildActivity(ResortToOneChat.class, start).setup().get();
        CustomUploadVideo upload = openVideoUpload(chat, 1);
        // The API base link is read from the API shared preferences, and the working value is kept
        // so it can be restored after the failed attempt.
        SharedPreferences api = context.getSharedPreferences("API", Context.MODE_PRIVATE);
        String link = api.getString("link", null);
        // Counted before any attempt, to show that the refused retry added nothing.
        int messages = backend().state().getJSONArray("messages").length();

        // the connection is lost while uploading
        api.edit().putString("link", "http://127.0.0.1:1/api/").commit();
        CustomUploadVideoController controller = pickAndUpload(upload);
        // The first cell showing its buttons is what marks the failure; the toast text is what the
        // screen shows when the link cannot be reached.
        View cell = failedCell(controller);
        assertEquals("Returned object error.", ShadowToast.getTextOfLatestToast());

        // back online, the server refuses it
        api.edit().putString("link", link).commit();
        cell.findViewById(R.id.retryButton).performClick();
        settle(500);
        // The cell is looked up again because the grid may rebuild its child views after the
        // retry.
        cell = failedCell(controller);
        assertEquals(messages, backend().state().getJSONArray("messages").length());

        // Removing the only failed upload leaves nothing to send, and the controller finishes with
        // RESULT_OK rather than an error code.
        cell.findViewById(R.id.removeButton).performClick();
        settle(controller::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(controller).getResultCode());
    }

    @Test
    public void aVideoGoneFromTheDeviceWaitsWithRetryAndRemove() throws Exception {
        // the picked video is deleted before its upload starts
        putDeviceMedia(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video.mp4").delete();
        // The test relies on the picker still listing the entry after its file is deleted, so the
        // failure shows up only once the controller tries the upload.
        Intent start = new Intent(context, UserToOneChat.class).putExtra("user_id", "2").putExtra("subtitle", "Ben Cole")
                .putExtra("avatar_link", "http://127.0.0.1:" + backend().port() + "/files/ben.png");
        UserToOneChat chat = Robolectric.buildActivity(UserToOneChat.class, start).setup().get();
        CustomUploadVideoController controller = pickAndUpload(openVideoUpload(chat, 1));
        failedCell(controller);
    }

    @Test
    public void withoutVideosOnTheDeviceThePickerSaysSo() {
        Intent start = new Intent(context, UserToOneChat.class).putExtra("user_id", "2").putExtra("subtitle", "Ben Cole")
                .putExtra("avatar_link", "http://127.0.0.1:" + backend().port() + "/files/ben.png");
        UserToOneChat chat = Robolectric.buildActivity(UserToOneChat.class, start).setup().get();
        CustomUploadVideo upload = openVideoUpload(chat, 1);
        // No media is put on the device here, so the picker's query comes back empty and it shows
        // the toast at once.
        PHVideosPicker picker = startNextForResult(upload, PHVideosPicker.class);
        assertEquals("No video result from video manager", ShadowToast.getTextOfLatestToast());
        settle(() -> picker.findViewById(R.id.uploadTextView) != null);
        // Confirming with nothing selected returns to the upload screen, which then closes with
        // RESULT_CANCELED.
        picker.findViewById(R.id.uploadTextView).performClick();
        deliverResult(picker, upload);
        assertTrue(upload.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(upload).getResultCode());
    }

    @Test
    public void trashWithNothingPickedKeepsTheScreen() {
        // the user refuses the storage permission, so nothing is picked, then taps the trash button
        shadowOf(context).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent start = new Intent(context, CustomUploadVideo.class).putExtra("upload_from", "fromChat").putExtra("upload_user_id", "1")
                .putExtra("upload_type", "video").putExtra("upload_to_id", "2");
        CustomUploadVideo upload = Robolectric.buildActivity(CustomUploadVideo.class, start).setup().get();
        // The screen asks for storage access when it starts; the test answers that request by hand
        // with a denial for each of the two permissions.
        ShadowActivity.PermissionsRequest ask = shadowOf(upload).getLastRequestedPermission();
        upload.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // With nothing picked, the trash button must leave the screen open rather than finishing
        // it.
        upload.findViewById(R.id.trashButton).performClick();
        assertTrue(!upload.isFinishing());
    }

    /** The first (uploading) cell of the upload screen once it shows its retry and remove buttons. */
    private static View failedCell(CustomUploadVideoController controller) {
        GridView grid = controller.findViewById(R.id.gridView);
        settle(() -> grid.getChildCount() > 0 && grid.getChildAt(0).findViewById(R.id.buttonsLayout).getVisibility() == View.VISIBLE);
        return grid.getChildAt(0);
    }
}
