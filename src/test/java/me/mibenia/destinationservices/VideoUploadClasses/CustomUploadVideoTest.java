package me.mibenia.destinationservices.VideoUploadClasses;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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

import java.nio.file.Files;
import java.nio.file.Paths;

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
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        putDeviceMedia(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video.mp4");
    }

    @Test
    public void aVideoFromTheLibraryIsSentInAOneToOneChat() throws Exception {
        Intent start = new Intent(context, UserToOneChat.class).putExtra("user_id", "2").putExtra("subtitle", "Ben Cole")
                .putExtra("avatar_link", "http://127.0.0.1:" + backend().port() + "/files/ben.png");
        UserToOneChat chat = Robolectric.buildActivity(UserToOneChat.class, start).setup().get();
        RecyclerView list = chat.findViewById(R.id.chatResultsView);
        settle(() -> list.getAdapter().getItemCount() == 1);
        chat.findViewById(R.id.uploadButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.video).performClick();
        settle(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);

        CustomUploadVideo upload = startNextForResult(chat, CustomUploadVideo.class);
        PHVideosPicker picker = startNextForResult(upload, PHVideosPicker.class);
        GridView grid = picker.findViewById(R.id.gridView);
        settle(() -> grid.getChildCount() > 0 && picker.findViewById(R.id.uploadTextView) != null);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        picker.findViewById(R.id.uploadTextView).performClick();
        deliverResult(picker, upload);
        settle(100);

        upload.findViewById(R.id.uploadButton).performClick();
        CustomUploadVideoController controller = startNextForResult(upload, CustomUploadVideoController.class);
        settle(controller::isFinishing);
        deliverResult(controller, upload);
        assertTrue(upload.isFinishing());
        deliverResult(upload, chat);

        settle(() -> list.getAdapter().getItemCount() == 2);
        JSONObject message = backend().find("direct_messages", String.valueOf(backend().state().getInt("seq")));
        assertEquals("video", message.getString("type"));
        assertEquals("2", message.getString("to"));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs", "backend", "files", "video.mp4")), backend().upload(message.getString("message")));
    }
}
