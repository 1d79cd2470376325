/*
 * Robolectric tests that open the resort tab activity against a stub back end and drive its pages
 * by tapping views. The pages covered are home, activity feed, who's going, chat groups, trips,
 * events, places, offers and transfers. Each test first seeds or edits the back end's JSON state,
 * then opens UserTabBar or a detail activity from an intent, and polls through settle until the
 * asynchronous loads have landed. It then checks two things: the intents that clicks started,
 * taken one at a time from the application's or the activity's shadow queue, and the records the
 * back end now holds. Shared helpers build the launch intents, find rows and buttons, and
 * translate tab and list positions into clicks.
 */
package me.mibenia.destinationservices.UserTabBar;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.mibenia.destinationservices.ChatViews.NewChatItem;
import me.mibenia.destinationservices.ChatViews.UserToOneChat;
import me.mibenia.destinationservices.DetailPages.CorePlaces;
import me.mibenia.destinationservices.DetailPages.EventsDetails;
import me.mibenia.destinationservices.DetailPages.OfferDetails;
import me.mibenia.destinationservices.DetailPages.PlaceDetails;
import me.mibenia.destinationservices.DetailPages.TripsDetails;
import me.mibenia.destinationservices.FWLAlert.MibeniaCustomCounter;
import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.Login.LoginScreen;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.GroupChat;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserBioTabBar.UserBioTabBar;
import me.mibenia.destinationservices.Viewers.BrowserView;
import me.mibenia.destinationservices.Viewers.FullScreenGallery;
import me.mibenia.destinationservices.Viewers.MapView;
import me.mibenia.destinationservices.Viewers.MemberCardViewer;
import me.mibenia.destinationservices.Viewers.PDFViewer;

import static me.mibenia.destinationservices.AppTestSupport.appStarted;
import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.settleDrawer;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static me.mibenia.destinationservices.AppTestSupport.startedForResult;
import static me.mibenia.destinationservices.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The runner gives every test a fresh application, so the back end and sign-in made in setUp never
 * carry over between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class UserTabBarTest {

    /**
     * The Robolectric application every launch intent is built against; its shadow also holds the
     * queue of started activities that next() reads.
     */
    private Application app;

    /**
     * Runs before each test: the stub back end is started for this application and Anna is signed
     * in. Tests that need another guest call signIn again before opening any page.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        startBackend(app);
        signIn(app, "anna@example.com");
    }

    /** Anna's ongoing holiday 81 in Playa Dorada, with the extras a MyHolidays row passes. */
    private UserTabBar openFromHoliday() throws Exception {
        // These are the extras of an ongoing holiday. holiday_from is read from the back end's
        // holiday 81, so the page and the stub agree on the start date whatever the seed holds.
        Intent intent = new Intent(app, UserTabBar.class)
                .putExtra("resort_id", "1").putExtra("resort_name", "Playa Dorada").putExtra("resort_photo", "resort1.png")
                .putExtra("chatroom_id", "501").putExtra("resort_location", "Playa Dorada, Spain")
                .putExtra("remaining_time", "Enjoy your holiday!")
                .putExtra("holiday_from", backend().find("holidays", "81").getString("from"))
                .putExtra("is_finished", false).putExtra("on_going", true).putExtra("holiday_id", "81");
        // setup() runs the activity through create, start and resume, so its fragments exist and
        // have begun their loads before idling.
        UserTabBar tabs = Robolectric.buildActivity(UserTabBar.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the first layout of the ten pages takes a while
        // Every test using this helper starts from a fully loaded home page, so row lookups on it
        // don't race the network.
        settleHome(tabs);
        return tabs;
    }

    /** Playa Dorada from a HomeView tile, with the extras the tile passes. */
    private UserTabBar openFromTile() {
        // A tile passes country_name but no holiday extras, so the page opens without a holiday
        // id, an ongoing flag or a resort_location.
        Intent intent = new Intent(app, UserTabBar.class)
                .putExtra("resort_id", "1").putExtra("resort_name", "Playa Dorada").putExtra("resort_photo", "resort1.png")
                .putExtra("country_name", "Spain").putExtra("chatroom_id", "501");
        UserTabBar tabs = Robolectric.buildActivity(UserTabBar.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        settleHome(tabs);
        return tabs;
    }

    /** Waits for the resort home's loads: the resort, its weather and its traveller photos. */
    private static void settleHome(UserTabBar tabs) {
        // Home counts as loaded when three things hold: the resort name is non-empty, the weather
        // list has at least one item, and one of the two traveller containers is visible. The last
        // means the photo load ended, whether it found photos or not.
        settle(() -> {
            View home = tabs.currentFragmentHome.getView();
            return text(tabs, R.id.resortName).length() > 0
                    && ((RecyclerView) home.findViewById(R.id.recycler_weather)).getAdapter().getItemCount() > 0
                    && (home.findViewById(R.id.travelers_yes_container).getVisibility() == View.VISIBLE
                    || home.findViewById(R.id.travelers_no_container).getVisibility() == View.VISIBLE);
        });
    }

    /**
     * Reads from the home fragment's view only, so it works just for ids in that page's layout.
     */
    private static String text(UserTabBar tabs, int id) {
        return ((TextView) tabs.currentFragmentHome.getView().findViewById(id)).getText().toString();
    }

    /**
     * findViewHolderForAdapterPosition returns null until the RecyclerView has laid out that
     * position. The helper therefore waits for a bound holder before returning its itemView,
     * instead of failing on a row that is still loading.
     */
    private static View row(RecyclerView list, int position) {
        settle(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Whether a detail page has shown its traveller photos (or that there are none). */
    private static boolean photosLoaded(Activity page) {
        // Either container being visible means the page finished its photo request; both hidden
        // means it is still waiting.
        return page.findViewById(R.id.travelers_yes_container).getVisibility() == View.VISIBLE
                || page.findViewById(R.id.travelers_no_container).getVisibility() == View.VISIBLE;
    }

    /** The rep card's contact button showing this icon. */
    private static View repButton(View rep, int icon) {
        // The six contact buttons are told apart by the drawable id stored in their tag, not by
        // their view id. A card can therefore put any icon on any slot, and the test still finds,
        // for example, the phone icon wherever it sits.
        for (int id : new int[]{R.id.email_button, R.id.phone_button, R.id.facebook_button, R.id.instagram_button, R.id.twitter_button, R.id.website_button}) {
            if (Integer.valueOf(icon).equals(rep.findViewById(id).getTag())) return rep.findViewById(id);
        }
        // No button carrying that icon fails the test with this error instead of a null click.
        throw new AssertionError("no such contact button");
    }

    /** Taps a bottom-bar item. */
    private static void tab(UserTabBar tabs, int item) {
        ((ViewGroup) tabs.bottomNavigation.getChildAt(0)).getChildAt(item).performClick();
    }

    /** Scrolls a page to its end, as a user's swipe does. */
    private static void scrollToEnd(ScrollViewListener scroll) {
        // Waits until the content is taller than the viewport; before that there is nothing to
        // scroll, and the end-of-list load would never be triggered.
        settle(() -> scroll.getChildAt(0).getHeight() > scroll.getHeight());
        // The offset is the content's bottom minus the viewport height. With content ending at
        // 2000 px in an 800 px view, scrollTo(0, 1200) shows the last pixel row, the position a
        // swipe to the end reaches.
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
    }

    /**
     * Each call removes one intent from the application's started-activity queue. Checks must
     * therefore follow their clicks in order, and an empty queue gives null.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Walks every entry point of the home page in one pass. A click and its next() call are always
     * paired, so each intent checked is the one that click started.
     */
    @Test
    public void resortHomeShowsTheResortAndOpensItsGalleryRepCounterBookAndLinks() throws Exception {
        UserTabBar tabs = openFromHoliday();
        View home = tabs.currentFragmentHome.getView();
        assertEquals("Playa Dorada, Spain", text(tabs, R.id.resortName));
        assertEquals("About Playa Dorada", text(tabs, R.id.aboutCardViewTitle));
        // Five weather rows are what the stub serves for this resort.
        assertEquals(5, ((RecyclerView) home.findViewById(R.id.recycler_weather)).getAdapter().getItemCount());

        // The first gallery tile opens the full-screen gallery with the whole list of three
        // photos, not just the tapped one.
        row(home.findViewById(R.id.gallery_recycler), 0).performClick();
        Intent gallery = next();
        assertEquals(FullScreenGallery.class.getName(), gallery.getComponent().getClassName());
        assertEquals(3, gallery.getParcelableArrayListExtra("photos").size());

        // Only the agent photo opens the rep's bio; the user_id "4" passed on is the rep's own id.
        row(home.findViewById(R.id.rep_recycler), 0).findViewById(R.id.agent_image).performClick();
        Intent bio = next();
        assertEquals(UserBioTabBar.class.getName(), bio.getComponent().getClassName());
        assertEquals("4", bio.getStringExtra("user_id"));

        // The row is fetched again so its contact buttons are read from the currently bound
        // holder.
        View rep = row(home.findViewById(R.id.rep_recycler), 0);
        rep.findViewById(R.id.chatWithButton).performClick();
        assertEquals(UserToOneChat.class.getName(), next().getComponent().getClassName());
        repButton(rep, R.drawable.reps_phone_true).performClick();
        // The dial intent carries the number as a tel-style URI, whose scheme-specific part is the
        // bare number.
        assertEquals("+34 600 000 004", next().getData().getSchemeSpecificPart());
        repButton(rep, R.drawable.reps_email_true).performClick();
        Intent mail = next();
        // The mail intent is wrapped in a chooser; the real send intent and its recipient array
        // sit in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals("maria@example.com", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        repButton(rep, R.drawable.reps_website_true).performClick();
        assertEquals("https://app.example/reps/maria", next().getStringExtra("url"));

        // Tapping the remaining-time label opens the counter screen.
        home.findViewById(R.id.time_left).performClick();
        assertEquals(MibeniaCustomCounter.class.getName(), next().getComponent().getClassName());

        // The information button opens the resort's book in the PDF viewer, by URL.
        home.findViewById(R.id.informationButton).performClick();
        Intent book = next();
        assertEquals(PDFViewer.class.getName(), book.getComponent().getClassName());
        assertEquals("https://app.example/books/playa-dorada", book.getStringExtra("url"));

        // Rows 5 and 6 of the more list are identified by the URLs they pass. Row 6 opens the
        // country's emergency page in the in-app browser.
        row(home.findViewById(R.id.recycler_more), 5).performClick();
        assertEquals("https://app.example/transfers/playa-dorada", next().getStringExtra("url"));
        row(home.findViewById(R.id.recycler_more), 6).performClick();
        Intent emergency = next();
        assertEquals(BrowserView.class.getName(), emergency.getComponent().getClassName());
        assertEquals("https://app.example/emergency/es", emergency.getStringExtra("url"));
    }

    /**
     * Storage permission is granted before the page opens, since the video is expected to be
     * cached once storage is allowed.
     */
    @Test
    public void aGalleryVideoFirstIsCachedWhenStorageIsAllowed() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JSONArray gallery = backend().find("resorts", "1").getJSONArray("gallery");
        // Item 0 is held aside because JSONArray.put(index, value) overwrites; the two puts then
        // swap the first two gallery entries.
        Object beach = gallery.get(0);
        gallery.put(0, gallery.get(1)).put(1, beach); // the video "Playa Dorada from the air" comes first
        UserTabBar tabs = openFromHoliday();
        View video = row(tabs.currentFragmentHome.getView().findViewById(R.id.gallery_recycler), 0);
        assertEquals(View.VISIBLE, video.findViewById(R.id.gallery_video).getVisibility());

        // The cache file name is derived from the full video URL. The test has to rebuild that URL
        // with the stub's live port, or the expected name would differ.
        String link = "http://127.0.0.1:" + backend().port() + "/files/video.mp4";
        // The external cache directory is preferred and the internal one used when it is null. The
        // file sits in gallery_videos and is named by the hex of the URL's String.hashCode() plus
        // .mp4, so this must match the app's own naming exactly.
        File dir = app.getExternalCacheDir() != null ? app.getExternalCacheDir() : app.getCacheDir();
        File cached = new File(new File(dir, "gallery_videos"), Integer.toHexString(link.hashCode()) + ".mp4");
        settle(cached::exists);
        // The file counts as fully written only once its length equals that of the stub's served
        // file. The stub's file is read relative to the test's working directory.
        assertEquals(Files.size(Paths.get("stubs", "backend", "files", "video.mp4")), cached.length());
    }

    /**
     * Twenty check-ins are added to the feed before the page opens. Each is one minute older than
     * the previous one, so they sort in index order.
     */
    @Test
    public void activityFeedShowsTheResortsNewsAndLoadsTheNextPageAtTheEnd() throws Exception {
        JSONArray news = backend().state().getJSONArray("activities");
        for (int i = 0; i < 20; i++) {
            news.put(new JSONObject().put("id", "90" + i).put("user_id", "2").put("resort_id", "1").put("type", "checkin")
                    .put("message", "Ben checked in, visit " + i).put("photo", "place.png").put("created", System.currentTimeMillis() - i * 60000L));
        }
        UserTabBar tabs = openFromHoliday();
        tab(tabs, 1);
        UserTabBarActivity feed = tabs.currentFragmentActivity;
        // The first page holds twenty rows, and the page counter must then have moved to 2 for the
        // next request.
        settle(() -> feed.userTabBarActivityAdapter.getItemCount() == 20);
        settle(() -> tabs.currentPageActivity == 2);

        // Reaching the end loads the next page. The count of 22 shows it appended two rows instead
        // of replacing the list, and the last row is one of the stub's own activities, not one
        // added here.
        scrollToEnd(feed.getView().findViewById(R.id.scrollView));
        settle(() -> feed.userTabBarActivityAdapter.getItemCount() == 22);
        View last = row(feed.userTabBarActivityResultsView, 21);
        assertEquals(true, texts(last).contains("Anna is on holiday in Playa Dorada"));
    }

    /**
     * Tab 2 is who's going; row 0 is the signed-in guest, row 1 another guest.
     */
    @Test
    public void whosGoingListsTheResortsGuestsAndOpensTheirBioOrAChat() throws Exception {
        UserTabBar tabs = openFromHoliday();
        tab(tabs, 2);
        UserTabBarWho who = tabs.currentFragmentWho;
        settle(() -> who.userTabBarWhoAdapter.getItemCount() == 2);
        View ben = row(who.userTabBarWhoResultsView, 1);
        assertEquals(true, texts(ben).contains("Ben Cole"));

        // The photo opens the guest's bio with their id, and the chat button opens a one-to-one
        // chat with their name as subtitle.
        ben.findViewById(R.id.friends_photo).performClick();
        Intent bio = next();
        assertEquals(UserBioTabBar.class.getName(), bio.getComponent().getClassName());
        assertEquals("2", bio.getStringExtra("user_id"));

        ben.findViewById(R.id.chatButton).performClick();
        Intent chat = next();
        assertEquals(UserToOneChat.class.getName(), chat.getComponent().getClassName());
        assertEquals("Ben Cole", chat.getStringExtra("subtitle"));
    }

    /** The resort's chat page with its groups loaded. */
    private static UserTabBarChat chatPage(UserTabBar tabs) {
        // Tab 3 is chat. The page counts as ready once group 311 appears in its list, since groups
        // arrive after the page itself.
        tab(tabs, 3);
        UserTabBarChat chat = tabs.currentFragmentChat;
        settle(() -> groupRow(chat, "311") >= 0);
        return chat;
    }

    /**
     * feedsList mixes NewChatItem entries with other rows, so only NewChatItem entries are
     * compared by group id. The result is -1 while the group is absent, which is what callers wait
     * on.
     */
    private static int groupRow(UserTabBarChat chat, String groupId) {
        for (int i = 0; i < chat.feedsList.size(); i++) {
            if (chat.feedsList.get(i) instanceof NewChatItem && groupId.equals(((NewChatItem) chat.feedsList.get(i)).getGroup_id())) return i;
        }
        return -1;
    }

    /**
     * Carla is signed in to replace Anna, and the page is opened from a tile, so she starts
     * outside the groups she is about to join.
     */
    @Test
    public void chatGroupsJoinAPublicGroupAndAPrivateOneByCode() throws Exception {
        signIn(app, "carla@example.com");
        UserTabBar tabs = openFromTile();
        UserTabBarChat chat = chatPage(tabs);

        row(chat.results_view, groupRow(chat, "311")).performClick();
        // peekNextStartedActivityForResult waits without consuming; the get call afterwards takes
        // the intent off the queue.
        settle(() -> shadowOf(tabs).peekNextStartedActivityForResult() != null);
        assertEquals("311", shadowOf(tabs).getNextStartedActivityForResult().intent.getStringExtra("group_id"));
        // Tapping a public group both opens it for result and adds the member "3" on the back end.
        assertEquals(true, members("311").contains("3"));

        // A private group is joined by typing its invite code. The opened chat carries the group's
        // name as subtitle, and the member is added to group 312.
        chat.getView().findViewById(R.id.joinViaCode).performClick();
        chat.code_edit_text.setText("COLE42");
        chat.join_button.performClick();
        settle(() -> shadowOf(tabs).peekNextStartedActivityForResult() != null);
        Intent group = shadowOf(tabs).getNextStartedActivityForResult().intent;
        assertEquals(GroupChat.class.getName(), group.getComponent().getClassName());
        assertEquals("Family Cole", group.getStringExtra("subtitle"));
        assertEquals(true, members("312").contains("3"));
    }

    /**
     * Anna creates a group: she names it, picks a photo from the library through a dialog, and
     * taps create.
     */
    @Test
    public void chatGroupsCreateAGroupWithAPhoto() throws Exception {
        appStarted(app);
        UserTabBar tabs = openFromHoliday();
        UserTabBarChat chat = chatPage(tabs);

        chat.getView().findViewById(R.id.createGroup).performClick();
        chat.group_field_add_group.setText("Sunset Runners");
        chat.group_field_add_group.getRootView().findViewById(R.id.imageTextContainer).performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.library).performClick();
        // The library button starts a picker for result. The test answers it itself with a real
        // PNG copied into the cache directory.
        settle(() -> shadowOf(tabs).peekNextStartedActivityForResult() != null);
        Intent picker = shadowOf(tabs).getNextStartedActivityForResult().intent;
        File picked = new File(app.getCacheDir(), "picked.png");
        Files.copy(Paths.get("stubs/backend/files/photo1.png"), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picked.getAbsolutePath());
        // receiveResult matches the intent recorded by startActivityForResult. The picker intent
        // read above must be passed back, or the result would not reach the page.
        shadowOf(tabs).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectedIndexes", chosen));

        chat.create_group_add_group.performClick();
        // newGroupId returns "" until the back end holds a group with that name, so the wait ends
        // only once the new group is stored and listed.
        settle(() -> groupRow(chat, newGroupId("Sunset Runners")) >= 0);
        JSONObject group = backend().find("groups", newGroupId("Sunset Runners"));
        assertEquals("1", group.getString("owner_id"));
        // The owner is the creator's id "1", and the group's photo field must name a file the stub
        // actually received as an upload.
        assertEquals(true, backend().upload(group.getString("photo")) != null);
    }

    /** Whether the back end holds a record of Anna's with this value in a collection. */
    private static boolean holds(String collection, String key, String value) {
        // Scans a whole collection for any record whose user_id is "1" and whose field equals the
        // value; a single match is enough.
        JSONArray all = backend().state().optJSONArray(collection);
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optString("user_id").equals("1") && all.optJSONObject(i).optString(key).equals(value)) return true;
        }
        return false;
    }

    /**
     * The members array comes back as JSON text, and tests check it with contains.
     */
    private static String members(String groupId) {
        return backend().find("groups", groupId).optJSONArray("members").toString();
    }

    /**
     * Returns the id of the first group with exactly this name, or "" when none exists yet.
     */
    private static String newGroupId(String name) {
        JSONArray groups = backend().state().optJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            if (name.equals(groups.optJSONObject(i).optString("name"))) return groups.optJSONObject(i).optString("id");
        }
        return "";
    }

    /** Opens a page of the More tab's list (0 trips, 1 events, 2 places, 3 offers, 4 transfers). */
    private static void more(UserTabBar tabs, int row) {
        // Tab 4 is More. performItemClick hands the list's click listener a freshly built row
        // view; position and id are both the row number.
        tab(tabs, 4);
        ListView list = tabs.currentFragmentMore.getView().findViewById(R.id.more_list_view);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** Fills in the booking form of the Transfers page, picks the date in the date dialog and taps Find. */
    private static View findTransfer(UserTabBar tabs, String booking, String lead, Calendar date) {
        // Row 4 of More opens the transfers page. The booking and lead are typed, and the date is
        // chosen through the dialog's positive button, because that is how the field receives its
        // text. Find is tapped only after the date field is filled.
        more(tabs, 4);
        View page = tabs.currentFragmentTransfers.getView();
        ((EditText) page.findViewById(R.id.booking_field)).setText(booking);
        ((EditText) page.findViewById(R.id.lead_field)).setText(lead);
        page.findViewById(R.id.choose_field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> ((EditText) page.findViewById(R.id.choose_field)).length() > 0);
        page.findViewById(R.id.find_button).performClick();
        return page;
    }

    /**
     * The booking is typed in lower case on purpose: the field must show it upper-cased, and the
     * search must still match TB1001.
     */
    @Test
    public void transfersFindTheBookingAndShowItsPickUps() throws Exception {
        UserTabBar tabs = openFromHoliday();
        Calendar inFiveDays = Calendar.getInstance();
        inFiveDays.add(Calendar.DAY_OF_MONTH, 5);
        View page = findTransfer(tabs, "tb1001", "Anna Berg", inFiveDays);
        assertEquals("TB1001", ((EditText) page.findViewById(R.id.booking_field)).getText().toString());
        // The details page is started only after the search answers, so the test waits for the
        // intent rather than reading it at once.
        settle(() -> shadowOf(app).peekNextStartedActivity() != null);

        // Robolectric records started activities but doesn't launch them, so the details page is
        // built from the consumed intent by hand.
        UserTabBarTransfersDetail detail = Robolectric.buildActivity(UserTabBarTransfersDetail.class, next()).setup().get();
        RecyclerView stops = detail.findViewById(R.id.transfers_recycler);
        // The booking has three stops, listed from the hotel pick-up to the airport.
        assertEquals(3, stops.getAdapter().getItemCount());
        assertEquals(true, texts(row(stops, 0)).contains("Hotel Sol, main entrance"));
        assertEquals(true, texts(row(stops, 2)).contains("Malaga Airport, Terminal 2"));
    }

    /**
     * The details page is built straight from the stub's first transfer, passed as JSON text in
     * the dictionary extra, as the search would pass it.
     */
    @Test
    public void transferStopsShowTheirOwnMarkerColours() throws Exception {
        JSONObject booking = backend().state().getJSONArray("transfers").getJSONObject(0); // TB1001: a pick-up, a stop, the airport
        UserTabBarTransfersDetail detail = Robolectric.buildActivity(UserTabBarTransfersDetail.class,
                new Intent(app, UserTabBarTransfersDetail.class).putExtra("dictionary", booking.toString())).setup().get();
        RecyclerView stops = detail.findViewById(R.id.transfers_recycler);
        // The middle stop's marker background is 0xFFF1F1F1, while the pick-up's differs, so each
        // stop type keeps its own colour.
        assertEquals(0xFFF1F1F1, ((ColorDrawable) row(stops, 1).findViewById(R.id.background).getBackground()).getColor());
        assertNotEquals(0xFFF1F1F1, ((ColorDrawable) row(stops, 0).findViewById(R.id.background).getBackground()).getColor());
    }

    /**
     * Row 0 of More is trips. The trip page waits for both its checkpoint grid adapter and its
     * photos before anything is read.
     */
    @Test
    public void tripsListTheResortsTripsAndTheTripPageShowsItsCheckpointsBuyLinkAndMap() throws Exception {
        UserTabBar tabs = openFromHoliday();
        more(tabs, 0);
        UserTabBarTrips trips = tabs.currentFragmentTrips;
        settle(() -> trips.userTabBarTripsAdapter.getItemCount() == 1);
        row(trips.userTabBarTripsResultsView, 0).findViewById(R.id.title).performClick();
        Intent open = next();
        assertEquals("71", open.getStringExtra("trip_id"));

        TripsDetails trip = Robolectric.buildActivity(TripsDetails.class, open).setup().get();
        settle(() -> ((GridView) trip.findViewById(R.id.gridView)).getAdapter() != null && photosLoaded(trip));
        assertEquals("Island Boat Tour", ((TextView) trip.findViewById(R.id.resortName)).getText().toString());
        GridView checkpoints = trip.findViewById(R.id.gridView);
        assertEquals(2, checkpoints.getAdapter().getCount());
        // The checkpoint grid has two items; the second is built through its adapter and must name
        // Costa Azul.
        assertEquals(true, texts(checkpoints.getAdapter().getView(1, null, checkpoints)).contains("Costa Azul"));

        trip.findViewById(R.id.buyNowButton).performClick();
        assertEquals("https://app.example/tickets/71", next().getStringExtra("url"));
        trip.findViewById(R.id.seeOnMapButton).performClick();
        Intent map = next();
        assertEquals(MapView.class.getName(), map.getComponent().getClassName());
        // The map intent carries the latitude as a string with four decimals, "36.5050".
        assertEquals("36.5050", map.getStringExtra("lat"));
    }

    /**
     * Event 2 is copied twice as events 55 and 56, five and six days ahead, so the resort has five
     * upcoming events. The first page shows four, and the fifth arrives only after scrolling to
     * the end.
     */
    @Test
    public void eventsPageOnAndFilterByCategoryAndTheEventPageAttendsAndLinksOn() throws Exception {
        JSONArray events = backend().state().getJSONArray("events");
        for (int i = 5; i <= 6; i++) {
            events.put(new JSONObject(events.getJSONObject(2).toString()).put("id", "5" + i).put("name", "Quiz Night " + i)
                    .put("date", LocalDate.now().plusDays(i).toString()));
        }
        UserTabBar tabs = openFromHoliday();
        more(tabs, 1);
        View page = tabs.currentFragmentEvents.getView();
        RecyclerView list = page.findViewById(R.id.results_view);
        settle(() -> list.getAdapter().getItemCount() == 4);
        scrollToEnd(page.findViewById(R.id.main_scroll_container));
        settle(() -> list.getAdapter().getItemCount() == 5);

        // Category row 0 (Music) leaves only Beach Party, event 51. The wait also needs its holder
        // bound before the row is read.
        page.findViewById(R.id.category_field).performClick();
        row(page.findViewById(R.id.category_recycler), 0).performClick(); // Music
        page.findViewById(R.id.apply_filters).performClick();
        settle(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(true, texts(row(list, 0)).contains("Beach Party"));
        row(list, 0).performClick();
        Intent open = next();
        assertEquals("51", open.getStringExtra("event_id"));

        EventsDetails event = Robolectric.buildActivity(EventsDetails.class, open).setup().get();
        settle(() -> ((TextView) event.findViewById(R.id.resortName)).length() > 0 && photosLoaded(event));
        assertEquals("Attend this event", ((TextView) event.findViewById(R.id.attendEventButton)).getText().toString());
        // Attending swaps the button for the attended label, and the back end then holds Anna's
        // attendance for event 51.
        event.findViewById(R.id.attendEventButton).performClick();
        settle(() -> event.findViewById(R.id.attendedLabel).getVisibility() == View.VISIBLE);
        assertEquals(true, holds("attendances", "event_id", "51"));

        event.findViewById(R.id.buyNowButton).performClick();
        assertEquals(BrowserView.class.getName(), next().getComponent().getClassName());
        // The venue row opens place 31, and the location image opens the map.
        event.findViewById(R.id.whereContainer).performClick();
        assertEquals("31", next().getStringExtra("place_id"));
        event.findViewById(R.id.locationImage).performClick();
        assertEquals(MapView.class.getName(), next().getComponent().getClassName());
    }

    /**
     * With the same five events, opening the filter and resetting must reload the first page of
     * four. A Sports filter chosen before any scroll must list just its single match.
     */
    @Test
    public void eventsResetOrAFilterChosenBeforeScrollingStartFromTheFirstPage() throws Exception {
        JSONArray events = backend().state().getJSONArray("events");
        for (int i = 5; i <= 6; i++) {
            events.put(new JSONObject(events.getJSONObject(2).toString()).put("id", "5" + i).put("date", LocalDate.now().plusDays(i).toString()));
        }
        UserTabBar tabs = openFromHoliday();
        more(tabs, 1);
        View page = tabs.currentFragmentEvents.getView();
        RecyclerView list = page.findViewById(R.id.results_view);
        settle(() -> list.getAdapter().getItemCount() == 4);
        page.findViewById(R.id.category_field).performClick();
        page.findViewById(R.id.reset_filters).performClick();
        settle(() -> list.getAdapter().getItemCount() == 4);

        page.findViewById(R.id.category_field).performClick();
        row(page.findViewById(R.id.category_recycler), 1).performClick(); // Sports
        page.findViewById(R.id.apply_filters).performClick();
        settle(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(true, texts(row(list, 0)).contains("Volleyball Tournament"));
    }

    /**
     * Event 52's thumbnail is blanked before the page opens. The wait requires row 0's image to
     * already be a bitmap, so the later check sees an image view that once held one.
     */
    @Test
    public void anEventWithoutAPictureShowsNoneAfterFiltering() throws Exception {
        backend().find("events", "52").put("thumb", "");
        UserTabBar tabs = openFromHoliday();
        more(tabs, 1);
        View page = tabs.currentFragmentEvents.getView();
        RecyclerView list = page.findViewById(R.id.results_view);
        settle(() -> list.getAdapter().getItemCount() == 3
                && ((ImageView) row(list, 0).findViewById(R.id.event_image)).getDrawable() instanceof BitmapDrawable);
        page.findViewById(R.id.category_field).performClick();
        row(page.findViewById(R.id.category_recycler), 1).performClick(); // Sports
        page.findViewById(R.id.apply_filters).performClick();
        settle(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        // A fixed pause lets any late image load land before checking that the filtered row has no
        // drawable at all.
        settle(500);
        assertEquals(null, ((ImageView) row(list, 0).findViewById(R.id.event_image)).getDrawable());
    }

    /**
     * Stub events fall 1, 3 and 10 days ahead. A range of today+2 to today+5 keeps only the one 3
     * days out, Volleyball Tournament.
     */
    @Test
    public void eventsCustomDatesListOnlyTheEventsInTheChosenRange() throws Exception {
        UserTabBar tabs = openFromHoliday();
        more(tabs, 1);
        View page = tabs.currentFragmentEvents.getView();
        RecyclerView list = page.findViewById(R.id.results_view);
        settle(() -> list.getAdapter().getItemCount() == 3); // in 1, 3 and 10 days
        page.findViewById(R.id.calendar_field).performClick();
        // Calendar row 4 is Custom dates, which the from and to fields need.
        row(page.findViewById(R.id.calendar_recycler), 4).performClick(); // Custom dates
        for (int field : new int[]{R.id.custom_from, R.id.custom_to}) {
            Calendar day = Calendar.getInstance();
            // The from field gets today plus 2 days and the to field today plus 5. Each is set
            // through its own date dialog, and the next step waits for the field to be filled.
            day.add(Calendar.DAY_OF_MONTH, field == R.id.custom_from ? 2 : 5);
            page.findViewById(field).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle(() -> ((EditText) page.findViewById(field)).length() > 0);
        }
        page.findViewById(R.id.apply_filters).performClick();
        settle(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(true, texts(row(list, 0)).contains("Volleyball Tournament"));
    }

    /**
     * The device's toasts for an app that targets Q (the manifest's target): Toast.makeText gives the toast the
     * platform's text view, which CorePlaces tints. Robolectric's text toasts carry no view.
     */
    @Implements(Toast.class)
    public static class ToastWithView extends ShadowToast {
        /**
         * Replaces makeText for tests configured with this shadow, so pages that style the toast's
         * message view find one.
         */
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // The stock shadow builds the toast, so ShadowToast still reports its text to
            // getTextOfLatestToast.
            Toast toast = ShadowToast.makeText(context, text, duration);
            // The platform's own toast layout is looked up by name in the system resources. Its
            // message view receives the same text the toast was made with.
            View view = LayoutInflater.from(context).inflate(Resources.getSystem().getIdentifier("transient_notification", "layout", "android"), null);
            ((TextView) view.findViewById(android.R.id.message)).setText(text);
            toast.setView(view);
            return toast;
        }
    }

    /**
     * Place 2 is copied four times as Tapas Bars 41 to 44, all in category 21. Restaurants then
     * has six places: five on the first page and the sixth after scrolling.
     */
    @Test
    @Config(shadows = ToastWithView.class)
    public void placesSearchPageSendToTheirVendorsAndThePlacePageChecksIn() throws Exception {
        JSONArray places = backend().state().getJSONArray("places");
        for (int i = 1; i <= 4; i++) {
            places.put(new JSONObject(places.getJSONObject(2).toString()).put("id", "4" + i).put("name", "Tapas Bar " + i)
                    .put("categories", new JSONArray().put("21")));
        }
        UserTabBar tabs = openFromHoliday();
        more(tabs, 2);
        GridView categories = tabs.currentFragmentPlaces.getView().findViewById(R.id.gridView);
        settle(() -> categories.getAdapter().getCount() == 3);
        // Grid item 0 is Restaurants; its image opens the list with category id "21".
        categories.getAdapter().getView(0, null, categories).findViewById(R.id.category_image).performClick(); // Restaurants
        Intent open = next();
        assertEquals("21", open.getStringExtra("category_id"));

        CorePlaces list = Robolectric.buildActivity(CorePlaces.class, open).setup().get();
        RecyclerView rows = list.findViewById(R.id.results_view);
        settle(() -> rows.getAdapter().getItemCount() == 5);
        scrollToEnd(list.findViewById(R.id.main_scroll_container));
        settle(() -> rows.getAdapter().getItemCount() == 6);

        // The fab, two rows, then the fab again opens the send dialog. The sent message is stored
        // prefixed with the vendor's name, here "El Faro Restaurant: ".
        list.findViewById(R.id.fab_button).performClick();
        row(rows, 0).performClick();
        row(rows, 1).performClick();
        list.findViewById(R.id.fab_button).performClick();
        Dialog send = ShadowDialog.getLatestDialog();
        ((EditText) send.findViewById(R.id.message_field)).setText("Do you have a table for four at eight?");
        send.findViewById(R.id.send_button).performClick();
        // The dialog closes only after sending, so its dismissal marks the message as stored.
        settle(() -> !send.isShowing());
        assertEquals(true, backend().state().getJSONArray("direct_messages").toString().contains("El Faro Restaurant: Do you have a table for four"));

        ((EditText) list.findViewById(R.id.searchField)).setText("faro");
        settle(() -> rows.getAdapter().getItemCount() == 1);
        row(rows, 0).performClick();
        PlaceDetails place = Robolectric.buildActivity(PlaceDetails.class, next()).setup().get();
        settle(() -> ((TextView) place.findViewById(R.id.resortName)).getText().toString().equals("El Faro Restaurant")
                && photosLoaded(place) && (place.findViewById(R.id.reviews_yes_container).getVisibility() == View.VISIBLE
                || place.findViewById(R.id.reviews_no_container).getVisibility() == View.VISIBLE));
        // Checking in shows the checked label and stores a check-in for place 32.
        place.findViewById(R.id.checkPlaceButton).performClick();
        settle(() -> place.findViewById(R.id.checkedLabel).getVisibility() == View.VISIBLE);
        assertEquals(true, holds("checkins", "place_id", "32"));
        place.findViewById(R.id.locationImage).performClick();
        assertEquals(MapView.class.getName(), next().getComponent().getClassName());
    }

    /**
     * The offer is opened for result, so the list learns of the redemption only through the result
     * passed back.
     */
    @Test
    public void offersRedeemOneTheListReloadsAndTheMemberCardOpens() throws Exception {
        UserTabBar tabs = openFromHoliday();
        more(tabs, 3);
        View page = tabs.currentFragmentOffers.getView();
        RecyclerView list = page.findViewById(R.id.my_offers_results_view);
        settle(() -> list.getAdapter().getItemCount() == 3);
        // Before redeeming, row 0's expired label is hidden.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.expiredLabel).getVisibility());
        row(list, 0).findViewById(R.id.title).performClick();
        ShadowActivity.IntentForResult open = startedForResult(tabs);
        assertEquals("61", open.intent.getStringExtra("offer_id"));

        OfferDetails offer = Robolectric.buildActivity(OfferDetails.class, open.intent).setup().get();
        Button redeem = offer.findViewById(R.id.redeemOfferButton);
        // The button is pressed only once it reads Redeem offer, meaning the offer's state has
        // loaded.
        settle(() -> redeem.getText().toString().equals("Redeem offer"));
        redeem.performClick();
        settle(() -> redeem.getVisibility() == View.VISIBLE && redeem.getText().toString().equals("Redeemed"));
        assertEquals(true, holds("redemptions", "offer_id", "61"));
        // Back sets the offer page's result. Robolectric doesn't pass it to the list, so it is fed
        // to the tabs activity by hand with the same code and intent.
        offer.onBackPressed();
        shadowOf(tabs).receiveResult(open.intent, shadowOf(offer).getResultCode(), shadowOf(offer).getResultIntent());
        // The reload keeps all three offers, but row 0 now shows its expired label.
        settle(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.expiredLabel).getVisibility() == View.VISIBLE);

        page.findViewById(R.id.useMemberCardButton).performClick();
        assertEquals(MemberCardViewer.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void anOfferWithoutDescriptionOrPictureShowsNoneAfterTheListReloads() throws Exception {
        UserTabBar tabs = openFromHoliday();
        more(tabs, 3);
        RecyclerView list = tabs.currentFragmentOffers.getView().findViewById(R.id.my_offers_results_view);
        settle(() -> list.getAdapter().getItemCount() == 3
                && ((ImageView) row(list, 0).findViewById(R.id.resortImage)).getDrawable() instanceof BitmapDrawable);
        // The description and place are cleared only after the first load. The reload must
        // therefore clear text and image in a holder that showed them before.
        backend().find("offers", "61").put("description", "").put("place_id", ""); // 2 for 1 cocktails, no longer tied to the bar
        tabs.currentFragmentOffers.reloadOffers(); // as on coming back from an offer's page
        settle(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(0) != null);
        settle(500);
        assertEquals("", ((TextView) row(list, 0).findViewById(R.id.desc)).getText().toString());
        assertEquals(null, ((ImageView) row(list, 0).findViewById(R.id.resortImage)).getDrawable());
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void anUnknownResortShowsTheServersMessage() {
        // Resort 99 is unknown to the stub. The page must show the server's message in its alert
        // dialog instead of loading.
        Intent intent = new Intent(app, UserTabBar.class)
                .putExtra("resort_id", "99").putExtra("resort_name", "Nowhere").putExtra("resort_photo", "")
                .putExtra("country_name", "Atlantis").putExtra("chatroom_id", "");
        Robolectric.buildActivity(UserTabBar.class, intent).setup();
        settle(() -> alertText().equals("This resort could not be found."));
    }

    @Test
    public void transfersAskForEveryFieldAndAnUnknownBookingShowsTheNotFoundMessage() throws Exception {
        UserTabBar tabs = openFromHoliday();
        more(tabs, 4);
        View page = tabs.currentFragmentTransfers.getView();
        ((EditText) page.findViewById(R.id.booking_field)).setText("TB1001");
        // Find with only the booking filled must not start a search, so the spinner stays gone
        // even after a pause.
        page.findViewById(R.id.find_button).performClick(); // no lead name, no date: nothing is asked
        settle(500);
        assertEquals(View.GONE, page.findViewById(R.id.spinner).getVisibility());

        // The right booking with the wrong lead name and today's date gets the not-found text
        // somewhere in the window. No details page is started.
        findTransfer(tabs, "TB1001", "Ben Cole", Calendar.getInstance());
        settle(() -> texts(tabs.getWindow().getDecorView()).contains("No data found matching the given filter criteria"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /**
     * A wrong code and a nameless group each end in a toast. The group count stays as it was, and
     * nothing is opened for result.
     */
    @Test
    public void chatGroupsRefuseAWrongInviteCodeAndANamelessGroup() throws Exception {
        appStarted(app);
        int groups = backend().state().getJSONArray("groups").length();
        UserTabBar tabs = openFromHoliday();
        UserTabBarChat chat = chatPage(tabs);
        chat.getView().findViewById(R.id.joinViaCode).performClick();
        chat.code_edit_text.setText("NOPE99");
        chat.join_button.performClick();
        settle(() -> "This invite code is not valid.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        chat.getView().findViewById(R.id.createGroup).performClick();
        chat.create_group_add_group.performClick();
        settle(() -> "Please enter a name for the group.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(groups, backend().state().getJSONArray("groups").length());
        assertEquals(null, shadowOf(tabs).getNextStartedActivityForResult());
    }

    @Test
    public void whosGoingOpensNothingForYourOwnRow() throws Exception {
        UserTabBar tabs = openFromHoliday();
        tab(tabs, 2);
        UserTabBarWho who = tabs.currentFragmentWho;
        settle(() -> who.userTabBarWhoAdapter.getItemCount() == 2);
        row(who.userTabBarWhoResultsView, 0).findViewById(R.id.friends_photo).performClick(); // Anna herself
        assertEquals(null, next());
    }

    @Test
    @Config(shadows = ToastWithView.class)
    public void placesSendNoEmptyMessage() throws Exception {
        // as the places categories page opens Restaurants
        CorePlaces list = Robolectric.buildActivity(CorePlaces.class, new Intent(app, CorePlaces.class)
                .putExtra("category_name", "Restaurants").putExtra("category_id", "21")
                .putExtra("resort_name", "Playa Dorada").putExtra("resort_id", "1")).setup().get();
        RecyclerView rows = list.findViewById(R.id.results_view);
        settle(() -> rows.getAdapter().getItemCount() == 2);
        list.findViewById(R.id.fab_button).performClick();
        row(rows, 0).performClick();
        list.findViewById(R.id.fab_button).performClick();
        int messages = backend().state().getJSONArray("direct_messages").length();
        // Sending with the message field untouched gives the warning toast at once. After a pause,
        // the message count is unchanged.
        ShadowDialog.getLatestDialog().findViewById(R.id.send_button).performClick();
        assertEquals("No message to send!", ShadowToast.getTextOfLatestToast());
        settle(500);
        assertEquals(messages, backend().state().getJSONArray("direct_messages").length());
    }

    @Test
    public void anOfferAlreadyRedeemedIsNotRedeemedAgain() throws Exception {
        // as the offers list opens Dinner deal, which Anna redeemed
        OfferDetails offer = Robolectric.buildActivity(OfferDetails.class, new Intent(app, OfferDetails.class)
                .putExtra("offer_id", "62").putExtra("resort_id", "1").putExtra("offer_name", "10% off dinner")).setup().get();
        Button redeem = offer.findViewById(R.id.redeemOfferButton);
        settle(() -> offer.findViewById(R.id.scrollView).getAlpha() == 1 && ((TextView) offer.findViewById(R.id.aboutCardViewDesc)).length() > 0);
        redeem.performClick();
        settle(500);
        assertEquals("Redeemed", redeem.getText().toString());
        assertEquals(1, backend().state().getJSONArray("redemptions").length());
    }

    @Test
    public void placesSearchWithNoResultsLetsTheGuestSearchAgain() throws Exception {
        CorePlaces list = Robolectric.buildActivity(CorePlaces.class, new Intent(app, CorePlaces.class)
                .putExtra("category_name", "Restaurants").putExtra("category_id", "21")
                .putExtra("resort_name", "Playa Dorada").putExtra("resort_id", "1")).setup().get();
        RecyclerView rows = list.findViewById(R.id.results_view);
        EditText search = list.findViewById(R.id.searchField);
        View fab = list.findViewById(R.id.fab_button);
        settle(() -> rows.getAdapter().getItemCount() == 2);
        search.setText("nothing like this");
        settle(() -> !fab.isEnabled()); // the no-results tooltip
        assertEquals(true, search.isEnabled());
        search.setText("faro");
        settle(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals(true, fab.isEnabled());
    }

    @Test
    public void theEventPageHidesTheAttendButtonOnceTapped() throws Exception {
        EventsDetails event = Robolectric.buildActivity(EventsDetails.class, new Intent(app, EventsDetails.class)
                .putExtra("event_id", "51").putExtra("resort_id", "1")).setup().get();
        settle(() -> ((TextView) event.findViewById(R.id.resortName)).length() > 0 && photosLoaded(event));
        event.findViewById(R.id.attendEventButton).performClick();
        assertEquals(View.GONE, event.findViewById(R.id.attendEventButton).getVisibility());
        settle(() -> event.findViewById(R.id.attendedLabel).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, event.findViewById(R.id.attendEventButton).getVisibility());
    }

    @Test
    public void loggingOutOnTheOfferPageClosesIt() throws Exception {
        OfferDetails offer = Robolectric.buildActivity(OfferDetails.class, new Intent(app, OfferDetails.class)
                .putExtra("offer_id", "61").putExtra("resort_id", "1").putExtra("offer_name", "2 for 1 cocktails")).setup().get();
        settle(() -> offer.findViewById(R.id.scrollView).getAlpha() == 1);
        DrawerLayout drawer = offer.findViewById(R.id.activity_offer_details);
        drawer.openDrawer(GravityCompat.START); // a phone opens this page's drawer with an edge swipe
        settleDrawer(offer, () -> drawer.isDrawerOpen(GravityCompat.START));
        ListView rows = offer.findViewById(R.id.navList);
        // Row 16 of the drawer list is Logout; it asks for confirmation, which the test accepts
        // with the positive button.
        rows.performItemClick(rows.getAdapter().getView(16, null, rows), 16, 16); // Logout
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settleDrawer(offer, () -> shadowOf(offer).peekNextStartedActivity() != null);
        assertEquals(LoginScreen.class.getName(), next().getComponent().getClassName());
        assertEquals(true, offer.isFinishing());
    }

    /**
     * Returns "" when no dialog exists yet or it lacks an alert_text view, so a settle condition
     * can poll it from the start.
     */
    private static String alertText() {
        Dialog alert = ShadowDialog.getLatestDialog();
        TextView text = alert == null ? null : alert.findViewById(R.id.alert_text);
        return text == null ? "" : text.getText().toString();
    }

    @Test
    public void backFromTheChatTabTheHomeTitleShowsTheResortsCountry() throws Exception {
        UserTabBar tabs = openFromTile();
        tab(tabs, 3);
        tab(tabs, 0);
        assertEquals("Spain", tabs.navigationSubtitle.getText().toString());
    }

    @Test
    public void eventsAFilterAppliedWhileAPageIsParsedListsOnlyItsOwnEvents() throws Exception {
        UserTabBar tabs = openFromHoliday();
        more(tabs, 1);
        View page = tabs.currentFragmentEvents.getView();
        RecyclerView list = page.findViewById(R.id.results_view);
        settle(() -> list.getAdapter().getItemCount() > 0);
        page.findViewById(R.id.category_field).performClick();
        row(page.findViewById(R.id.category_recycler), 1).performClick(); // Sports
        // a page of the earlier choice is still being parsed when Apply is tapped
        tabs.currentFragmentEvents.parseEvents(new JSONObject().put("status", 200)
                .put("data", new JSONArray().put(new JSONObject().put("Event", new JSONObject().put("id", "99").put("name", "Old Page Party").put("has_video", false)))));
        page.findViewById(R.id.apply_filters).performClick();
        // The wait ends when the last row is Volleyball Tournament. The exact count afterwards
        // shows the stale event was not kept in front of it.
        settle(() -> {
            RecyclerView.ViewHolder last = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
            return last != null && texts(last.itemView).contains("Volleyball Tournament");
        });
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
