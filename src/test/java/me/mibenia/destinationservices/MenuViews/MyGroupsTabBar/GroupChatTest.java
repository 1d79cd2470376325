/*
 * Robolectric tests that drive the group chat screen against a backend started in setUp before
 * each test, then compare what the screen shows with the records the backend holds. Each test
 * calls open, which signs a user in, reads the group's record from the backend and builds
 * GroupChat with the extras the group lists pass. The helpers act as a finger would: shown scrolls
 * a row into view, press sends touch events to it, and menu long-presses it and picks an entry of
 * the popup that appears. The activity controller is kept in a field so that leave can pause and
 * stop the chat after every test.
 */
package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import me.mibenia.destinationservices.ChatViews.UserToOneChat;
import me.mibenia.destinationservices.ImageUploadClasses.CustomUploadGallery;
import me.mibenia.destinationservices.UserBioTabBar.UserBioTabBar;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.VideoUploadClasses.CustomUploadVideo;
import me.mibenia.destinationservices.Viewers.SingleImagePreview;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.cameraFolder;
import static me.mibenia.destinationservices.AppTestSupport.post;
import static me.mibenia.destinationservices.AppTestSupport.pullDown;
import static me.mibenia.destinationservices.AppTestSupport.row;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static me.mibenia.destinationservices.AppTestSupport.texts;
import static me.mibenia.destinationservices.AppTestSupport.uploadThroughScreens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner gives each test a simulated Android framework on the JVM, so activities,
 * dialogs, toasts, popups and the clipboard are inspected through their shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    /**
     * The application context, shared by signIn, the backend and the system services the tests
     * read.
     */
    private Context context;
    /**
     * Stays null until open builds an activity, which is why leave checks it before stopping.
     */
    private ActivityController<GroupChat> controller;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The tests rely on the backend's starting data right after this, for example two messages
        // in chatroom 511 of group 311, and Anna sending as user 1.
        startBackend(context);
    }

    /**
     * Pause comes before stop so the activity leaves in the lifecycle order the controller
     * expects.
     */
    @After
    public void leave() {
        // the chat polls on its own timer until it stops
        if (controller != null) controller.pause().stop();
    }

    /** Opens a group's chat as the group lists do, for the signed-in user. */
    private GroupChat open(String email, String groupId) throws Exception {
        // Signing in comes first so the activity is created for that user; tests later read who
        // sent a message from the user_id the backend stores.
        signIn(context, email);
        // The extras below come from this record; optString yields an empty string for any field
        // the record lacks.
        JSONObject g = backend().find("groups", groupId);
        // The avatar link points at the local backend's own port, so an image load reaches the
        // test server.
        Intent intent = new Intent(context, GroupChat.class)
                .putExtra("group_id", groupId).putExtra("chatroom_id", g.optString("chatroom_id"))
                .putExtra("subtitle", g.optString("name")).putExtra("avatar_link", "http://127.0.0.1:" + backend().port() + "/files/group.png")
                .putExtra("privacy", g.optString("privacy")).putExtra("invite_code", g.optString("invite_code"))
                .putExtra("share_text", "Join my group").putExtra("resort_id", g.optString("resort_id")).putExtra("resort_name", "");
        // setup runs the activity through create, start and resume, so the screen is resumed and
        // visible before the test touches it.
        controller = Robolectric.buildActivity(GroupChat.class, intent).setup();
        GroupChat chat = controller.get();
        // A hidden spinner marks the end of the first load, so every test starts from a filled
        // list.
        settle(() -> chat.findViewById(R.id.spinner).getVisibility() != View.VISIBLE);
        return chat;
    }

    private static RecyclerView list(GroupChat chat) {
        return chat.findViewById(R.id.chatResultsView);
    }

    private static String text(GroupChat chat, int position) {
        // row, from the shared support, gives the item view at that position; the message text
        // sits in its R.id.text view.
        return ((TextView) row(list(chat), position).findViewById(R.id.text)).getText().toString();
    }

    private static JSONObject lastMessage() {
        // The newest stored message is the last element of the backend's messages array; with an
        // empty array the index is -1 and optJSONObject returns null.
        JSONArray all = backend().state().optJSONArray("messages");
        return all.optJSONObject(all.length() - 1);
    }

    /** The row as the screen shows it, scrolled into view. */
    private static View shown(RecyclerView list, int position) {
        // Scrolling alone does not lay out the new row, so a layout is requested and the condition
        // below holds only once layout has finished and a view is bound to that position.
        list.scrollToPosition(position);
        list.requestLayout();
        settle(() -> !list.isLayoutRequested() && list.getLayoutManager().findViewByPosition(position) != null);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** A finger on a row: a tap, or held for a long press. */
    private static void press(RecyclerView list, int position, boolean hold) {
        View child = shown(list, position);
        // getLeft and getTop are relative to the list, the same frame the list's touch events use;
        // a row at top 200 with height 100 is touched at y 250.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        // Both events share this down time, so the list treats them as one gesture.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding advances the main looper past the long-press timeout plus the tap timeout, with
        // 50 ms to spare; with timeouts of 400 and 100 ms the clock moves 550 ms, so the
        // long-press callback runs before the finger lifts.
        if (hold) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 50));
        // Without hold no time passes between down and up, which the row treats as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Long-presses a message and picks an entry of the menu that pops up over it. */
    private static void menu(RecyclerView list, int position, String entry) {
        press(list, position, true);
        // The menu is the latest popup window the application shadow recorded; its entries are
        // expected as direct TextView children of the content view.
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The first child whose text equals the entry exactly is clicked, and the search stops
        // there.
        for (int i = 0; i < popup.getChildCount(); i++) {
            if (popup.getChildAt(i) instanceof TextView && ((TextView) popup.getChildAt(i)).getText().toString().equals(entry)) {
                popup.getChildAt(i).performClick();
                return;
            }
        }
        // A missing entry fails the test at once rather than leaving a later assertion to fail for
        // an unclear reason.
        throw new AssertionError("no " + entry + " in the menu");
    }

    /** The owner sees the pinning hint once the chat knows who is looking; the user taps "got it". */
    private static void dismissHint() {
        // The hint appears only after the chat learns who is viewing, so the condition waits for a
        // dialog that contains the got-it button.
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.gotItButton) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.gotItButton).performClick();
    }

    /** The device loses its network (each test's device starts online). */
    private void offline() {
        // With no active network info the app's connectivity check reports the device offline,
        // which the offline tests see as the "Check your internet connection" toast.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void readSendAndReceive() throws Exception {
        GroupChat chat = open("anna@example.com", "311");
        // Group 311's chatroom starts with two messages, oldest first, so position 0 is the
        // earlier one.
        assertEquals(2, list(chat).getAdapter().getItemCount());
        assertEquals("Game at 5pm at Playa Norte.", text(chat, 0));
        assertEquals("Beach Volleyball Crew", ((TextView) chat.findViewById(R.id.toolbar_subtitle)).getText().toString());

        ((EditText) chat.findViewById(R.id.sendTextField)).setText("Bring water");
        chat.findViewById(R.id.sendButton).performClick();
        // One row more than the two loaded means the sent message came back into the list; the
        // backend then shows it stored under user 1 and chatroom 511.
        settle(() -> list(chat).getAdapter().getItemCount() == 3);
        assertEquals("Bring water", text(chat, 2));
        assertEquals("1", lastMessage().optString("user_id"));
        assertEquals("511", lastMessage().optString("chatroom_id"));

        // Ben writes from his phone; the chat's polling brings it in
        post("sendGroupUserChat", "user_id", "2", "chatroom_id", "511", "message", "On my way");
        // Nothing in the test reloads the list here, so the fourth row can only come from the
        // chat's own polling.
        settle(() -> list(chat).getAdapter().getItemCount() == 4);
        assertEquals("On my way", text(chat, 3));
    }

    @Test
    public void pullingDownLoadsOlderPages() throws Exception {
        // With the two starting messages the chatroom holds 26; the first page shows the newest
        // 20, Messages 5 to 24, so position 0 reads "Message 5".
        for (int i = 1; i <= 24; i++) post("sendGroupUserChat", "user_id", "2", "chatroom_id", "511", "message", "Message " + i);
        GroupChat chat = open("anna@example.com", "311");
        assertEquals(20, list(chat).getAdapter().getItemCount());
        assertEquals("Message 5", text(chat, 0));

        pullDown(chat.findViewById(R.id.swipeRefreshLayout), list(chat));
        // The older page adds the remaining 6: the two starting messages at positions 0 and 1,
        // then Messages 1 to 4 at positions 2 to 5.
        settle(() -> list(chat).getAdapter().getItemCount() == 26);
        assertEquals("Game at 5pm at Playa Norte.", text(chat, 0));
        assertEquals("Message 4", text(chat, 5));
    }

    @Test
    public void aMemberIsMentioned() throws Exception {
        GroupChat chat = open("anna@example.com", "311");
        EditText field = chat.findViewById(R.id.sendTextField);
        RecyclerView members = chat.findViewById(R.id.usersResultsView);
        // The members offered for mentions load on their own; group 311 has two.
        settle(() -> members.getAdapter().getItemCount() == 2);
        // A trailing @ opens the member list; adding letters filters it, so "@Ben" leaves one row.
        field.setText("Well played @");
        assertEquals(View.VISIBLE, members.getVisibility());
        field.setText("Well played @Ben");
        assertEquals(1, members.getAdapter().getItemCount());
        row(members, 0).performClick();
        // Picking a member replaces the typed fragment with the full name followed by two spaces.
        assertEquals("Well played @Ben Cole  ", field.getText().toString());

        chat.findViewById(R.id.sendButton).performClick();
        settle(() -> list(chat).getAdapter().getItemCount() == 3);
        // The stored text encodes the mention as [[id:name]] with Ben's id 2 and no trailing
        // spaces, while the row renders it back as @ plus the name.
        assertEquals("Well played [[2:Ben Cole]]", lastMessage().optString("message"));
        assertEquals("Well played @Ben Cole", text(chat, 2));
    }

    @Test
    public void theOwnerPinsUnpinsAndDeletesAMessage() throws Exception {
        GroupChat chat = open("anna@example.com", "311");
        // Anna owns group 311, so the pinning hint shows; dismissing it records the flag in the
        // mainDelegate preferences.
        dismissHint();
        assertTrue(context.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE).getBoolean("top_message_group_hint", false));

        // The first starting message has id 1004, which the group record then stores as
        // pinned_chat_id.
        menu(list(chat), 0, "Pin to top");
        View pin = chat.findViewById(R.id.pinContainer);
        settle(() -> pin.getVisibility() == View.VISIBLE);
        assertEquals("Game at 5pm at Playa Norte.", ((TextView) chat.findViewById(R.id.pinMessage)).getText().toString());
        assertEquals("1004", backend().find("groups", "311").optString("pinned_chat_id"));

        chat.findViewById(R.id.removePinButton).performClick();
        settle(() -> pin.getVisibility() == View.GONE);
        // optString returns an empty string both for an empty value and for a missing key, so this
        // accepts either way the backend clears the pin.
        assertEquals("", backend().find("groups", "311").optString("pinned_chat_id"));

        menu(list(chat), 0, "Delete");
        settle(() -> list(chat).getAdapter().getItemCount() == 1);
        // Deleting leaves the other starting message and removes the stored record itself.
        assertNull(backend().find("messages", "1004"));
    }

    @Test
    public void aPinnedWindowsPathShowsAsSent() throws Exception {
        post("sendGroupUserChat", "user_id", "2", "chatroom_id", "511", "message", "Photos in C:\\users\\ben");
        GroupChat chat = open("anna@example.com", "311");
        dismissHint();
        // Position 2 is the posted message, after the two starting ones.
        menu(list(chat), 2, "Pin to top");
        View pin = chat.findViewById(R.id.pinContainer);
        settle(() -> pin.getVisibility() == View.VISIBLE);
        assertEquals("Photos in C:\\users\\ben", ((TextView) chat.findViewById(R.id.pinMessage)).getText().toString());
    }

    @Test
    public void aMessageIsCopiedViewedAndShared() throws Exception {
        // Sharing writes the photo to external storage, so storage permissions are granted up
        // front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Ben, a member rather than the owner, opens the chat here, and no hint dialog is
        // dismissed before the menu is used.
        GroupChat chat = open("ben@example.com", "311");
        menu(list(chat), 0, "Copy");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Game at 5pm at Playa Norte.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Message 1 is a photo; a plain tap on it starts SingleImagePreview with the sender's name
        // and the image's URL.
        press(list(chat), 1, false);
        Intent preview = shadowOf(chat).getNextStartedActivity();
        assertEquals(SingleImagePreview.class.getName(), preview.getComponent().getClassName());
        assertEquals("Ben Cole", preview.getStringExtra("user_name"));
        assertTrue(preview.getStringExtra("image").endsWith("/files/photo2.png"));

        // sharing downloads the photo and hands it to the media scanner, which then offers it to share
        menu(list(chat), 1, "Share");
        // The file keeps the last segment of the photo's URL and is stored under
        // chat_download_cache on external storage.
        File shared = new File(Environment.getExternalStorageDirectory(), "chat_download_cache/photo2.png");
        settle(() -> ShadowMediaScannerConnection.getSavedPaths().contains(shared.getPath()));
        assertTrue(shared.length() > 0);
    }

    @Test
    public void onlyModeratorsWriteAndTheirListOpensAChat() throws Exception {
        GroupChat chat = open("carla@example.com", "303");
        // Group 303 lets only moderators write and Carla is not listed among them, so the
        // broadcast bar shows at full alpha while the typing bar has alpha 0 and the field is
        // disabled.
        settle(() -> chat.findViewById(R.id.broadcastLayout).getAlpha() == 1);
        assertEquals(0f, chat.findViewById(R.id.typeLayout).getAlpha(), 0);
        assertFalse(chat.findViewById(R.id.sendTextField).isEnabled());

        // The button opens a sheet dialog listing the group's moderators; its chat button starts a
        // one-to-one chat keyed by the moderator's user_id, 4 for Maria.
        chat.findViewById(R.id.broadcast_moderators_button).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView moderators = sheet.findViewById(R.id.moderators_recycler);
        settle(() -> moderators.getAdapter().getItemCount() == 1);
        assertEquals("Maria Lopez", ((TextView) row(moderators, 0).findViewById(R.id.friends_title)).getText().toString());
        row(moderators, 0).findViewById(R.id.chatButton).performClick();
        Intent one = shadowOf(chat).getNextStartedActivity();
        assertEquals(UserToOneChat.class.getName(), one.getComponent().getClassName());
        assertEquals("4", one.getStringExtra("user_id"));
    }

    @Test
    public void aDocumentIsSent() throws Exception {
        GroupChat chat = open("anna@example.com", "311");
        // the device's storage holds the document the user picks
        File pdf = new File(cameraFolder().getParentFile().getParentFile(), "Download/rules.pdf");
        pdf.getParentFile().mkdirs();
        Files.write(pdf.toPath(), "%PDF-1.4 volleyball rules".getBytes());
        // A FileProvider is registered under the app's authority so getUriForFile can map the file
        // to a content URI the screen then resolves.
        ProviderInfo documents = new ProviderInfo();
        documents.authority = "me.mibenia.destinationservices.provider";
        documents.grantUriPermissions = true;
        Robolectric.buildContentProvider(FileProvider.class).create(documents);
        Uri picked = FileProvider.getUriForFile(context, documents.authority, pdf);
        // (read through the resolver's stream: Robolectric's file descriptors can't close on this JDK)
        shadowOf(context.getContentResolver()).registerInputStream(picked, new FileInputStream(pdf));

        // Upload opens a dialog whose extras entry starts a chooser for a result; the test answers
        // that chooser with the picked URI as the user's choice.
        chat.findViewById(R.id.uploadButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.extras).performClick();
        settle(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(chat).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation takes the file name from the URI and the group name from the subtitle
        // extra.
        assertEquals("Send rules.pdf to Beach Volleyball Crew?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> list(chat).getAdapter().getItemCount() == 3);
        assertEquals("file", lastMessage().optString("type"));
        assertEquals("rules.pdf", ((TextView) row(list(chat), 2).findViewById(R.id.fileName)).getText().toString());
        // The message text names the upload the backend stored, so a null lookup would mean the
        // file never arrived.
        assertNotNull(backend().upload(lastMessage().optString("message")));
    }

    @Test
    public void photosAndVideosGoThroughTheUploadScreens() throws Exception {
        GroupChat chat = open("anna@example.com", "311");
        chat.findViewById(R.id.uploadButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
        settle(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);
        // peek leaves the started intent queued instead of consuming it.
        Intent gallery = shadowOf(chat).peekNextStartedActivityForResult().intent;
        assertEquals(CustomUploadGallery.class.getName(), gallery.getComponent().getClassName());
        // These extras tell the upload screens which chat the picked media belongs to.
        assertEquals("fromGroupChat", gallery.getStringExtra("upload_from"));
        assertEquals("511", gallery.getStringExtra("upload_chatroom_id"));
        uploadThroughScreens(chat, "photo1.png");
        settle(() -> list(chat).getAdapter().getItemCount() == 3);
        assertEquals("image", lastMessage().optString("type"));
        // An image message is drawn with an R.id.image view; the video message below has an
        // R.id.play view instead.
        assertNotNull(row(list(chat), 2).findViewById(R.id.image));

        chat.findViewById(R.id.uploadButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.video).performClick();
        settle(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);
        assertEquals(CustomUploadVideo.class.getName(), shadowOf(chat).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        uploadThroughScreens(chat, "video.mp4");
        settle(() -> list(chat).getAdapter().getItemCount() == 4);
        assertEquals("video", lastMessage().optString("type"));
        assertNotNull(row(list(chat), 3).findViewById(R.id.play));
    }

    @Test
    public void whenTheOwnerRestrictsWritingAMembersMessageIsRefused() throws Exception {
        GroupChat chat = open("ben@example.com", "311");
        // Ben starts able to write, so the typing bar is fully shown.
        settle(() -> chat.findViewById(R.id.typeLayout).getAlpha() == 1);
        // meanwhile Anna lets only moderators write
        post("changeGroup", "user_id", "1", "group_id", "311", "group_name", "Beach Volleyball Crew", "privacy", "public", "broadcast", "moderators");

        ((EditText) chat.findViewById(R.id.sendTextField)).setText("Anyone?");
        chat.findViewById(R.id.sendButton).performClick();
        // The backend refuses the message under the new rule and the app shows an "ERROR" toast;
        // the stored messages stay at the 7 held before, across all chatrooms.
        settle(() -> "ERROR".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, backend().state().optJSONArray("messages").length());
        // the chat's next fetch brings the group's new rule: the broadcast bar replaces the typing bar
        settle(() -> chat.findViewById(R.id.broadcastLayout).getAlpha() == 1);
        assertFalse(chat.findViewById(R.id.sendTextField).isEnabled());
    }

    @Test
    public void offlinePullingDownAndPinningShowTheConnectionToast() throws Exception {
        GroupChat chat = open("anna@example.com", "311");
        dismissHint();
        // Going offline after open keeps the loaded list, so only the refresh and the pin run
        // without a network.
        offline();
        SwipeRefreshLayout swipe = chat.findViewById(R.id.swipeRefreshLayout);
        pullDown(swipe, list(chat));
        // The refresh indicator is stopped instead of spinning while nothing can load.
        assertFalse(swipe.isRefreshing());
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());

        // Clearing the toasts makes the next check prove that the pin attempt raised its own
        // toast.
        ShadowToast.reset();
        menu(list(chat), 0, "Pin to top");
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, chat.findViewById(R.id.pinContainer).getVisibility());
        // Nothing reached the backend, so the group still has no pinned message.
        assertEquals("", backend().find("groups", "311").optString("pinned_chat_id"));
    }

    @Test
    public void sendingOfflineKeepsTheTypedText() throws Exception {
        GroupChat chat = open("anna@example.com", "311");
        // Counted before sending so the check below shows nothing was added.
        int sent = backend().state().optJSONArray("messages").length();
        EditText field = chat.findViewById(R.id.sendTextField);
        field.setText("Bring water");
        offline();
        chat.findViewById(R.id.sendButton).performClick();
        settle(200);
        // The field is not cleared when the send cannot go out, so the user can send the same text
        // again.
        assertEquals("Bring water", field.getText().toString());
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, backend().state().optJSONArray("messages").length());
    }

    @Test
    public void thePleaseWaitRowIsTappedBeforeTheMembersLoad() throws Exception {
        // opened offline, the chat has not loaded the group's members for mentions
        offline();
        GroupChat chat = open("anna@example.com", "311");
        RecyclerView members = chat.findViewById(R.id.usersResultsView);
        ((EditText) chat.findViewById(R.id.sendTextField)).setText("Well played @");
        assertEquals(View.VISIBLE, members.getVisibility());
        // texts, from the shared support, gathers the row's strings; a placeholder row stands in
        // for the member list not yet loaded.
        assertTrue(texts(row(members, 0)).contains("Please wait..."));
        // Tapping the placeholder closes the list.
        row(members, 0).performClick();
        assertEquals(View.GONE, members.getVisibility());
    }

    @Test
    public void aOneWordMentionInThePinOpensTheProfile() throws Exception {
        // post returns the backend's JSON reply, whose chat_id Anna, user 1, then pins before Ben
        // opens the chat.
        String chatId = new JSONObject(post("sendGroupUserChat", "user_id", "2", "chatroom_id", "511", "message", "Ask [[1:Anna]]")).getString("chat_id");
        post("setPinToTopChat", "user_id", "1", "group_id", "311", "chat_id", chatId);
        GroupChat chat = open("ben@example.com", "311");
        TextView pin = chat.findViewById(R.id.pinMessage);
        settle(() -> chat.findViewById(R.id.pinContainer).getVisibility() == View.VISIBLE);
        // The stored [[1:Anna]] is rendered in the pin as @Anna, carrying a URLSpan.
        assertEquals("Ask @Anna", pin.getText().toString());

        // the pin's text takes no touches of its own (no link movement), so its mention is clicked directly
        Spanned text = (Spanned) pin.getText();
        // Calling the span's onClick stands in for a tap on the mention.
        text.getSpans(0, text.length(), URLSpan.class)[0].onClick(pin);
        Intent bio = shadowOf(chat).getNextStartedActivity();
        assertEquals(UserBioTabBar.class.getName(), bio.getComponent().getClassName());
        assertEquals("1", bio.getStringExtra("user_id"));
        // A one-word name yields "Anna" as first name and an empty last name.
        assertEquals("Anna", bio.getStringExtra("user_first_name"));
        assertEquals("", bio.getStringExtra("user_last_name"));
    }

    @Test
    public void aDocumentWhoseSizeIsNotReportedIsOffered() throws Exception {
        GroupChat chat = open("anna@example.com", "311");
        // the documents app that hands over the pick knows its name but not its size
        Uri picked = Uri.parse("content://com.example.documents/document/7");
        // The cursor answers the name and size query for this URI with a null SIZE, as a provider
        // that does not know the size would.
        RoboCursor meta = new RoboCursor();
        meta.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE));
        meta.setResults(new Object[][]{{"notes.txt", null}});
        shadowOf(context.getContentResolver()).setCursor(picked, meta);

        chat.findViewById(R.id.uploadButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.extras).performClick();
        settle(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation still appears, built from the display name alone.
        assertEquals("Send notes.txt to Beach Volleyball Crew?", shadowOf(confirm).getMessage().toString());
    }

    @Test
    public void anOlderPageAfterPolledMessagesRepeatsNone() throws Exception {
        for (int i = 1; i <= 24; i++) post("sendGroupUserChat", "user_id", "2", "chatroom_id", "511", "message", "Message " + i);
        GroupChat chat = open("anna@example.com", "311");
        // Posted after open, this message reaches the screen only through polling, giving 21 rows.
        post("sendGroupUserChat", "user_id", "2", "chatroom_id", "511", "message", "Message 25");
        settle(() -> list(chat).getAdapter().getItemCount() == 21);

        // the new message shifts the pages: the older one now starts with "Message 5", already shown
        pullDown(chat.findViewById(R.id.swipeRefreshLayout), list(chat));
        // Waiting for any growth and then checking the exact count catches an older page that adds
        // repeated rows.
        settle(() -> list(chat).getAdapter().getItemCount() > 21);
        // 27 is every message once: the 2 starting ones plus Messages 1 to 25.
        assertEquals(27, list(chat).getAdapter().getItemCount());
        // Positions 0 and 1 hold the starting messages and 2 to 5 hold Messages 1 to 4, so Message
        // 5 at position 6 appears once, followed by Message 6.
        assertEquals("Message 4", text(chat, 5));
        assertEquals("Message 5", text(chat, 6));
        assertEquals("Message 6", text(chat, 7));
    }
}
