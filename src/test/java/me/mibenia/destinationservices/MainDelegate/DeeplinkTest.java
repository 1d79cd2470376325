package me.mibenia.destinationservices.MainDelegate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.GroupsTabBar;

import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeeplinkTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
    }

    /** The device opens the link: the activity its intent filter names. */
    private Deeplink open(String link) {
        // setPackage limits resolution to this app, so no other installed handler can match the
        // link.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(context.getPackageName());
        // resolveActivity asks the package manager, so this checks the declared intent filter and
        // not just the class.
        assertEquals(Deeplink.class.getName(), context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(Deeplink.class, intent).setup().get();
    }

    @Test
    public void groupLinksOpenTheGroupsForASignedInUser() throws Exception {
        // The user must be signed in before the link is opened, because Deeplink decides at
        // creation time.
        signIn(context, "anna@example.com");
        Deeplink groups = open("hooh://groups");
        assertTrue(groups.isFinishing());
        Intent next = shadowOf(groups).getNextStartedActivity();
        assertEquals(GroupsTabBar.class.getName(), next.getComponent().getClassName());
        // "groups" opens GroupsTabBar with no position extra, while "findGroups" opens the same
        // screen with position "1".
        assertNull(next.getStringExtra("position"));

        Deeplink find = open("hooh://findGroups");
        next = shadowOf(find).getNextStartedActivity();
        assertEquals(GroupsTabBar.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("position"));
    }

    @Test
    public void linksOpenNothingWithoutASignedInUser() {
        Deeplink groups = open("hooh://groups");
        assertTrue(groups.isFinishing());
        // With no signed-in user, Deeplink still finishes but starts nothing.
        assertNull(shadowOf(groups).getNextStartedActivity());
    }
}
