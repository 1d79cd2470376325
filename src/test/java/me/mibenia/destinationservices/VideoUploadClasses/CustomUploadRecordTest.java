/*
 * Robolectric tests for the video-recording upload screen. They run against a local stub backend,
 * with a signed-in user and a handler for ACTION_VIDEO_CAPTURE set up in setUp. Each test drives
 * the real activities: the record screen fires a capture intent, and the test acts as the camera
 * by writing the seed video.mp4 into the intent's EXTRA_OUTPUT and answering RESULT_OK. The upload
 * button then hands off to CustomUploadVideoController. Results are carried back by hand with
 * startNextForResult and deliverResult, from controller to record screen to chat, and the
 * backend's stored messages and uploads are checked at the end.
 */
package me.mibenia.destinationservices.VideoUploadClasses;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import me.mibenia.destinationservices.ChatViews.ResortToOneChat;
import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.cameraApp;
import static me.mibenia.destinationservices.AppTestSupport.deliverResult;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static me.mibenia.destinationservices.AppTestSupport.startNextForResult;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomUploadRecordTest {

    private Application context;

    /**
     * Runs before each test; cameraApp is registered before any activity starts, so the capture
     * intent the record screen fires can be resolved.
     */
    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
        signIn(context, "anna@example.com");
        cameraApp(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    @Test
    public void aRecordedVideoIsSentInTheResortChat() throws Exception {
        // The avatar link points at the stub backend's own port, so the chat's image load stays on
        // the local server.
        Intent start = new Intent(context, ResortToOneChat.class).putExtra("chatroom_id", "501").putExtra("subtitle", "Playa Dorada")
                .putExtra("avatar_link", "http://127.0.0.1:" + backend().port() + "/files/resort1.png");
        ResortToOneChat chat = Robolectric.buildActivity(ResortToOneChat.class, start).setup().get();
        RecyclerView list = chat.findViewById(R.id.chatResultsView);
        // The chat starts with three seeded messages; waiting for that count first keeps the later
        // check for four meaningful.
        settle(() -> list.getAdapter().getItemCount() == 3);
        chat.findViewById(R.id.uploadButton).performClick();
        // The upload sheet is a dialog, and its record entry asks the chat to start
        // CustomUploadRecord for a result, which the next line waits for.
        ShadowDialog.getLatestDialog().findViewById(R.id.record).performClick();
        settle(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);

        // startNextForResult builds the activity the chat just requested; that screen fires the
        // capture intent read below as soon as it starts.
        CustomUploadRecord record = startNextForResult(chat, CustomUploadRecord.class);
        // the camera app records at most 15 seconds into the file the intent names
        Intent recording = shadowOf(record).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, recording.getAction());
        assertEquals(15, recording.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        Uri output = recording.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(Paths.get("stubs", "backend", "files", "video.mp4")));
        }
        // The result carries a null data intent, so the screen can only find the video through the
        // EXTRA_OUTPUT uri it chose itself.
        shadowOf(record).receiveResult(recording, Activity.RESULT_OK, null);
        settle(100);

        record.findViewById(R.id.uploadButton).performClick();
        // The controller does the upload and finishes; its result is passed back to the record
        // screen, which must then finish too, and the record screen's result goes on to the chat.
        CustomUploadVideoController controller = startNextForResult(record, CustomUploadVideoController.class);
        settle(controller::isFinishing);
        deliverResult(controller, record);
        assertTrue(record.isFinishing());
        deliverResult(record, chat);

        // Four rows means the sent video added exactly one row to the three seeded ones.
        settle(() -> list.getAdapter().getItemCount() == 4);
        // The newest message is looked up by the backend's seq counter; its message field names
        // the stored upload, whose bytes must equal the seed video exactly.
        JSONObject message = backend().find("messages", String.valueOf(backend().state().getInt("seq")));
        assertEquals("video", message.getString("type"));
        assertEquals("501", message.getString("chatroom_id"));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs", "backend", "files", "video.mp4")), backend().upload(message.getString("message")));
    }

    @Test
    public void aSecondRecordingIsSentWithTheFirst() throws Exception {
        // Counting messages up front lets the final check ignore whatever the seed already holds.
        int before = backend().state().getJSONArray("messages").length();
        // Started directly with the extras a resort chat passes, skipping the chat screen.
        Intent start = new Intent(context, CustomUploadRecord.class).putExtra("upload_from", "fromResortChat").putExtra("upload_user_id", "1")
                .putExtra("upload_type", "video").putExtra("upload_chatroom_id", "501");
        CustomUploadRecord record = Robolectric.buildActivity(CustomUploadRecord.class, start).setup().get();
        record(record);
        // addButton fires a fresh capture intent, so the second record call answers a new request
        // and the grid then lists both clips.
        record.findViewById(R.id.addButton).performClick();
        record(record);
        assertEquals(2, ((GridView) record.findViewById(R.id.gridView)).getAdapter().getCount());

        record.findViewById(R.id.uploadButton).performClick();
        CustomUploadVideoController controller = startNextForResult(record, CustomUploadVideoController.class);
        settle(controller::isFinishing);
        // Both clips go out in one controller run, each stored as its own message.
        assertEquals(before + 2, backend().state().getJSONArray("messages").length());
    }

    /** Plays the camera app: writes the seed video into the file the capture intent names. */
    private void record(CustomUploadRecord record) throws Exception {
        // getNext takes the pending request off the queue rather than peeking at it, so each call
        // answers exactly one launch.
        Intent recording = shadowOf(record).getNextStartedActivityForResult().intent;
        Uri output = recording.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(Paths.get("stubs", "backend", "files", "video.mp4")));
        }
        shadowOf(record).receiveResult(recording, Activity.RESULT_OK, null);
        settle(100);
    }

    @Test
    public void withoutACameraFolderTheScreenSaysTheCameraCannotStart() {
        // a device whose shared storage has no DCIM/Camera folder
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get("target", "device-storage-without-folders"));
        Intent start = new Intent(context, CustomUploadRecord.class).putExtra("upload_from", "fromResortChat").putExtra("upload_user_id", "1")
                .putExtra("upload_type", "video").putExtra("upload_chatroom_id", "501");
        Robolectric.buildActivity(CustomUploadRecord.class, start).setup();
        assertEquals("CANNOT START CAMERA", ShadowToast.getTextOfLatestToast());
    }
}
