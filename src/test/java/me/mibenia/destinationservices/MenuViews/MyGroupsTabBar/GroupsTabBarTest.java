/*
 * Robolectric tests of the groups tab bar against the backend started in setUp: the My Groups tab
 * lists the signed-in user's groups with per-row actions, and the Find Groups tab searches, pages
 * and joins groups. start signs a user in, builds GroupsTabBar and waits for the My Groups
 * fragment to hold the expected rows; tests then reach into the fragments' fields for lists,
 * adapters and the scroll container. action, confirm and tab play the user's taps, and started
 * activities and dialogs are read from Robolectric's shadows.
 */
package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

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

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.ImageUploadClasses.PHAssetsPicker;
import me.mibenia.destinationservices.NormalUser.UserResorts;
import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.appStarted;
import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.cameraApp;
import static me.mibenia.destinationservices.AppTestSupport.post;
import static me.mibenia.destinationservices.AppTestSupport.row;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupsTabBarTest {

    /**
     * The application context, used to sign users in and to reach system services such as the
     * clipboard.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
        appStarted(context);
    }

    /**
     * groups is the number of rows expected; the fragment is checked for null first because the
     * field may still be unset when the condition is first tried.
     */
    private GroupsTabBar start(String email, int groups) throws Exception {
        signIn(context, email);
        GroupsTabBar screen = Robolectric.buildActivity(GroupsTabBar.class).setup().get();
        settle(() -> screen.currentFragmentMyGroups != null && screen.currentFragmentMyGroups.groupsTabBarMyGroupsAdapter.getItemCount() == groups);
        return screen;
    }

    private static RecyclerView myGroups(GroupsTabBar screen) {
        return screen.currentFragmentMyGroups.groupsTabBarMyGroupsResultsView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens a row's actions popover and taps one of them; the popover's actions run after a short delay. */
    private static void action(GroupsTabBar screen, int position, int button) {
        // Each row has its own action button, which opens a popover dialog for that group.
        row(myGroups(screen), position).findViewById(R.id.actionButton).performClick();
        Dialog popover = ShadowDialog.getLatestDialog();
        popover.findViewById(button).performClick();
        // An action either replaces the popover with another dialog or starts an activity, and the
        // popover runs it after a delay, so the condition accepts either outcome.
        settle(() -> ShadowDialog.getLatestDialog() != popover || shadowOf(screen).peekNextStartedActivity() != null);
    }

    private static Intent next(Activity screen) {
        // getNextStartedActivity removes the intent it returns, so successive calls see activities
        // in the order they were started.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Answers a confirmation the way the user does: yes. */
    private static void confirm() {
        // The confirmation appears only after the popover's delayed action, hence the wait for an
        // AlertDialog.
        settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void myGroupsOpenTheChatAndTheGroupScreens() throws Exception {
        // Anna belongs to three groups, and names are shown in capitals.
        GroupsTabBar screen = start("anna@example.com", 3);
        View first = row(myGroups(screen), 0);
        assertEquals("BEACH VOLLEYBALL CREW", text(first, R.id.group_name));

        // Tapping the group's name opens its chat with the ids and invite code the chat needs.
        first.findViewById(R.id.group_name).performClick();
        Intent chat = next(screen);
        assertEquals(GroupChat.class.getName(), chat.getComponent().getClassName());
        assertEquals("311", chat.getStringExtra("group_id"));
        assertEquals("511", chat.getStringExtra("chatroom_id"));
        assertEquals("VOLLEY", chat.getStringExtra("invite_code"));

        action(screen, 0, R.id.inviteFriends);
        Intent invite = next(screen);
        assertEquals(GroupsInviteFriends.class.getName(), invite.getComponent().getClassName());
        assertEquals("311", invite.getStringExtra("group_id"));

        action(screen, 0, R.id.manageUsers);
        Intent manage = next(screen);
        assertEquals(GroupsManageGroupUsers.class.getName(), manage.getComponent().getClassName());
        assertEquals("311", manage.getStringExtra("group_id"));

        // Playa Dorada's resort chat is a group Anna only belongs to
        action(screen, 1, R.id.viewMembers);
        Intent members = next(screen);
        assertEquals(GroupsViewGroupMembers.class.getName(), members.getComponent().getClassName());
        assertEquals("301", members.getStringExtra("group_id"));
    }

    @Test
    public void theInviteCodeIsCopiedAndShared() throws Exception {
        GroupsTabBar screen = start("anna@example.com", 3);
        action(screen, 0, R.id.showInviteCode);
        Dialog popover = ShadowDialog.getLatestDialog();
        // The code is read through the popover's decor view, which holds the whole dialog layout.
        assertEquals("VOLLEY", text(popover.getWindow().getDecorView(), R.id.inviteCodeTextView));
        popover.findViewById(R.id.copyInviteCode).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the code on the clipboard as the first clip item.
        assertEquals("VOLLEY", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        action(screen, 0, R.id.showInviteCode);
        ShadowDialog.getLatestDialog().findViewById(R.id.shareInviteCode).performClick();
        Intent chooser = next(screen);
        // Sharing starts a chooser whose EXTRA_INTENT wraps an ACTION_SEND carrying a text with
        // the code.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("VOLLEY"));
    }

    @Test
    public void theOwnerEditsTheGroupWithACameraPhoto() throws Exception {
        GroupsTabBar screen = start("anna@example.com", 3);
        cameraApp(MediaStore.ACTION_IMAGE_CAPTURE);

        action(screen, 0, R.id.manageGroup);
        Dialog popover = ShadowDialog.getLatestDialog();
        ((EditText) popover.findViewById(R.id.groupField)).setText("Volleyball Crew");
        // One tap on the toggle turns group 311 private, as the backend shows at the end.
        popover.findViewById(R.id.privacyToggleManage).performClick();
        // The image area opens a source dialog whose camera entry starts ACTION_IMAGE_CAPTURE for
        // a result.
        popover.findViewById(R.id.imageTextContainer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        settle(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);

        // the camera takes the shot into the file the app handed it
        ShadowActivity.IntentForResult shot = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // group_photo_string holds the path the fragment handed the camera, so copying a photo
        // there stands in for the shot; the result therefore carries no data.
        Files.copy(Paths.get("stubs", "backend", "files", "photo3.png"), new File(screen.currentFragmentMyGroups.group_photo_string).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_OK, null);

        popover.findViewById(R.id.createGroup).performClick();
        // The backend names the saved photo after the group, starting with group311, and the list
        // reloads with the new name in capitals.
        settle(() -> backend().find("groups", "311").optString("photo").startsWith("group311")
                && screen.currentFragmentMyGroups.groupsTabBarMyGroupsAdapter.getItemCount() == 3
                && text(row(myGroups(screen), 0), R.id.group_name).equals("VOLLEYBALL CREW"));
        assertEquals("Volleyball Crew", backend().find("groups", "311").optString("name"));
        assertEquals("private", backend().find("groups", "311").optString("privacy"));
    }

    @Test
    public void aMemberLeavesAGroup() throws Exception {
        // Ben, a member of Beach Volleyball Crew, leaves it from his own list of three.
        GroupsTabBar screen = start("ben@example.com", 3);
        assertEquals("BEACH VOLLEYBALL CREW", text(row(myGroups(screen), 0), R.id.group_name));
        action(screen, 0, R.id.leaveGroup);
        confirm();
        // The list drops to two, and the group's members no longer include Ben's id 2.
        settle(() -> screen.currentFragmentMyGroups.groupsTabBarMyGroupsAdapter.getItemCount() == 2);
        assertNotEquals("BEACH VOLLEYBALL CREW", text(row(myGroups(screen), 0), R.id.group_name));
        assertTrue(!backend().find("groups", "311").optJSONArray("members").toString().contains("\"2\""));
    }

    @Test
    public void theOwnerDeletesAGroup() throws Exception {
        GroupsTabBar screen = start("anna@example.com", 3);
        // After confirming, the group record is gone and Playa Dorada moves up to row 0.
        action(screen, 0, R.id.deleteGroup);
        confirm();
        settle(() -> screen.currentFragmentMyGroups.groupsTabBarMyGroupsAdapter.getItemCount() == 2);
        assertNull(backend().find("groups", "311"));
        assertEquals("PLAYA DORADA", text(row(myGroups(screen), 0), R.id.group_name));
    }

    /** Taps a tab of the bottom bar. */
    private static void tab(GroupsTabBar screen, int position) {
        ((ViewGroup) screen.bottomNavigation.getChildAt(0)).getChildAt(position).performClick();
    }

    private static GroupsTabBarFindGroupsFragment findGroups(GroupsTabBar screen, int rows) {
        tab(screen, 1);
        // The condition needs the fragment to exist and its adapter to reach the expected row
        // count.
        settle(() -> screen.currentFragmentFindGroups != null && screen.currentFragmentFindGroups.adapter.getItemCount() == rows);
        return screen.currentFragmentFindGroups;
    }

    @Test
    public void findGroupsSearchesAndPages() throws Exception {
        // The 20 groups are named Trip B to Trip U, since 'A' + 1 is 'B' and 'A' + 20 is 'U'.
        for (int i = 1; i <= 20; i++) post("createGroup", "user_id", "2", "group_name", "Trip " + (char) ('A' + i), "privacy", "public");
        // With the five starting groups plus these 20, Find Groups holds 25 for Carla, who is in
        // one group.
        GroupsTabBar screen = start("carla@example.com", 1);
        // The first page shows 20 of them.
        GroupsTabBarFindGroupsFragment find = findGroups(screen, 20);

        // scrolling to the end of the list loads the next page
        ScrollViewListener scroll = find.main_scroll_container;
        // Scrolling can only reach the end once the content is taller than the container and the
        // fragment has not flagged the last page as reached.
        settle(() -> !find.groupsTabBarFindGroupsReached && scroll.getChildAt(0).getBottom() > scroll.getHeight());
        // Scrolling to the child's bottom minus the container's height lands on the last scroll
        // position: a child ending at 3000 in an 800-high container scrolls to 2200.
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
        // The next page adds the remaining 5, ordered so that Alpenblick is first and Trip U last.
        settle(() -> find.adapter.getItemCount() == 25);
        assertEquals("Alpenblick", text(row(find.results_view, 0), R.id.group_name));
        assertEquals("Trip U", text(row(find.results_view, 24), R.id.group_name));

        // The search replaces the list with its matches; group_count shows 2 for Beach Volleyball
        // Crew's two members.
        find.searchField.setText("volley");
        settle(() -> find.adapter.getItemCount() == 1);
        assertEquals("Beach Volleyball Crew", text(row(find.results_view, 0), R.id.group_name));
        assertEquals("2", text(row(find.results_view, 0), R.id.group_count));
    }

    @Test
    public void joiningAPublicGroupOpensItsChat() throws Exception {
        GroupsTabBar screen = start("carla@example.com", 1);
        GroupsTabBarFindGroupsFragment find = findGroups(screen, 5);
        View volley = row(find.results_view, 3);
        assertEquals("Beach Volleyball Crew", text(volley, R.id.group_name));
        // Tapping a public group's name adds Carla, id 3, to its members and opens its chat.
        volley.findViewById(R.id.group_name).performClick();
        settle(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chat = next(screen);
        assertEquals(GroupChat.class.getName(), chat.getComponent().getClassName());
        assertEquals("311", chat.getStringExtra("group_id"));
        assertEquals("511", chat.getStringExtra("chatroom_id"));
        assertTrue(backend().find("groups", "311").optJSONArray("members").toString().contains("\"3\""));
    }

    @Test
    public void joiningWithACodeOpensTheGroupsChat() throws Exception {
        GroupsTabBar screen = start("carla@example.com", 1);
        GroupsTabBarFindGroupsFragment find = findGroups(screen, 5);
        // The join button opens a popover asking for an invite code; COLE42 belongs to Family
        // Cole, group 312.
        screen.findViewById(R.id.joinGroupButton).performClick();
        Dialog popover = ShadowDialog.getLatestDialog();
        ((EditText) popover.findViewById(R.id.inviteCodeField)).setText("COLE42");
        popover.findViewById(R.id.joinGroupButton).performClick();
        settle(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chat = next(screen);
        assertEquals(GroupChat.class.getName(), chat.getComponent().getClassName());
        assertEquals("312", chat.getStringExtra("group_id"));
        assertEquals("Family Cole", chat.getStringExtra("subtitle"));
        // The popover is closed once the chat is started.
        assertEquals(false, popover.isShowing());
        assertTrue(backend().find("groups", "312").optJSONArray("members").toString().contains("\"3\""));
    }

    @Test
    public void aGroupIsCreatedWithAResortAndAPhoto() throws Exception {
        // Storage permissions are granted before the gallery and the resort pick are used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GroupsTabBar screen = start("carla@example.com", 1);
        screen.findViewById(R.id.createGroupButton).performClick();
        Dialog popover = ShadowDialog.getLatestDialog();
        ((EditText) popover.findViewById(R.id.groupField)).setText("Sunset Photographers");
        // On a new group one tap on the toggle leaves the privacy public, as the backend record
        // shows.
        popover.findViewById(R.id.privacyToggle).performClick();
        ((Spinner) popover.findViewById(R.id.spinner_broadcast)).setSelection(2);

        // the resort comes from the resorts list
        popover.findViewById(R.id.resortField).performClick();
        // The resort field starts UserResorts for a result; the test builds that activity from the
        // same intent and plays the user's pick inside it.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        UserResorts resorts = Robolectric.buildActivity(UserResorts.class, pick.intent).setup().get();
        // Setting the calling activity lets UserResorts address its result to GroupsTabBar.
        shadowOf(resorts).setCallingActivity(new ComponentName(context, GroupsTabBar.class));
        ListView list = resorts.findViewById(R.id.resorts_list_view);
        settle(() -> list.getAdapter().getCount() == 3);
        // Position 1 of the three resorts is Costa Azul, stored as resort_id 3.
        list.performItemClick(null, 1, 1);
        settle(resorts::isFinishing);
        // The result code and intent UserResorts set are handed to the screen as if Android had
        // delivered them.
        shadowOf(screen).receiveResult(pick.intent, shadowOf(resorts).getResultCode(), shadowOf(resorts).getResultIntent());
        assertEquals("Costa Azul", ((TextView) popover.findViewById(R.id.resortField)).getText().toString());

        // the photo comes from the device's gallery
        popover.findViewById(R.id.imageTextContainer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.library).performClick();
        settle(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        // The library entry starts the app's own PHAssetsPicker.
        assertEquals(PHAssetsPicker.class.getName(), gallery.intent.getComponent().getClassName());
        File picked = new File(context.getCacheDir(), "photo2.png");
        Files.copy(Paths.get("stubs", "backend", "files", "photo2.png"), picked.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picked.getPath());
        // The picker answers with a list of file paths under selectedIndexes; here it holds the
        // one copied photo.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectedIndexes", paths));

        popover.findViewById(R.id.createGroup).performClick();
        settle(() -> !popover.isShowing() && screen.currentFragmentMyGroups.groupsTabBarMyGroupsAdapter.getItemCount() == 2);
        // The new group is found by name; group stays null if none was stored, and the checks
        // below then fail.
        JSONObject group = null;
        for (int i = 0; i < backend().state().optJSONArray("groups").length(); i++) {
            JSONObject g = backend().state().optJSONArray("groups").optJSONObject(i);
            if (g.optString("name").equals("Sunset Photographers")) group = g;
        }
        assertEquals("3", group.optString("owner_id"));
        assertEquals("public", group.optString("privacy"));
        assertEquals("3", group.optString("resort_id"));
        assertEquals("moderators", group.optString("broadcast"));
        // The photo is saved under a name starting with "group" plus the new group's id.
        assertTrue(group.optString("photo").startsWith("group" + group.optString("id")));
    }

    @Test
    public void aRefusedNewGroupCanBeSentAgain() throws Exception {
        GroupsTabBar screen = start("carla@example.com", 1);
        screen.findViewById(R.id.createGroupButton).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        // An empty name is sent as it is, and the server's refusal comes back as a toast.
        create.findViewById(R.id.createGroup).performClick();
        settle(() -> "Please enter a name for the group.".equals(ShadowToast.getTextOfLatestToast()));
        // the add button is back in place of the spinner
        assertEquals(View.VISIBLE, create.findViewById(R.id.createGroup).getVisibility());
        assertEquals(View.GONE, create.findViewById(R.id.createGroupProgressView).getVisibility());

        ((EditText) create.findViewById(R.id.groupField)).setText("Night Owls");
        create.findViewById(R.id.createGroup).performClick();
        // Resending with a name succeeds: the dialog closes and Carla's list grows to two.
        settle(() -> !create.isShowing() && screen.currentFragmentMyGroups.groupsTabBarMyGroupsAdapter.getItemCount() == 2);
    }

    @Test
    public void groupFormsShowTheServersRefusals() throws Exception {
        GroupsTabBar screen = start("carla@example.com", 1);
        // a group without a name
        screen.findViewById(R.id.createGroupButton).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        create.findViewById(R.id.createGroup).performClick();
        settle(() -> "Please enter a name for the group.".equals(ShadowToast.getTextOfLatestToast()));
        // The form stays open after the refusal.
        assertTrue(create.isShowing());
        create.dismiss();

        // a private group asks for its code, and a wrong code is refused
        GroupsTabBarFindGroupsFragment find = findGroups(screen, 5);
        assertEquals("Family Cole", text(row(find.results_view, 4), R.id.group_name));
        // Family Cole is private, so tapping it asks for a code instead of joining.
        row(find.results_view, 4).findViewById(R.id.group_name).performClick();
        Dialog join = ShadowDialog.getLatestDialog();
        ((EditText) join.findViewById(R.id.inviteCodeField)).setText("WRONG1");
        join.findViewById(R.id.joinGroupButton).performClick();
        settle(() -> "This invite code is not valid.".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code starts no activity and leaves Carla, id 3, out of group 312's members.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(!backend().find("groups", "312").optJSONArray("members").toString().contains("\"3\""));
    }
}
