/*
 * Robolectric tests of the My Offers screen, run against a local backend that each test starts and
 * signs into as a seeded user. They cover four paths: a filled list whose rows open offer details
 * with ids in the extras, the drawer arrow followed by the avatar opening My Account, the member
 * card button, and the empty state for a user with no offers. Each test builds a fresh activity,
 * because its content loads asynchronously. It then settles on a condition that shows loading has
 * finished before it reads views or taps anything.
 */
package me.mibenia.destinationservices.MenuViews;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.mibenia.destinationservices.DetailPages.OfferDetails;
import me.mibenia.destinationservices.MyProfile.MyAccount;
import me.mibenia.destinationservices.NormalUser.HomeView;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.Viewers.MemberCardViewer;

import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static me.mibenia.destinationservices.AppTestSupport.tapDrawerArrowThenAvatar;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyOffersTest {

    private Context context;

    /**
     * Runs before every test, so each one starts with a fresh backend and Anna signed in; a test
     * that needs another user signs in again before building its screen.
     */
    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startBackend(context);
        signIn(context, "anna@example.com");
    }

    /**
     * A row's view holder is null until the RecyclerView has bound and laid out that position, so
     * settling on it first keeps the following line from dereferencing null.
     */
    private static View row(RecyclerView list, int position) {
        settle(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void myOffersOpenTheirDetails() {
        MyOffers offers = Robolectric.buildActivity(MyOffers.class).setup().get();
        RecyclerView list = offers.findViewById(R.id.my_offers_results_view);
        // All four seeded offers must be in the adapter before the empty-state container is
        // checked; otherwise GONE could simply mean nothing has loaded yet.
        settle(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(View.GONE, offers.findViewById(R.id.noOffersContainer).getVisibility());
        View dinner = row(list, 1);
        assertEquals("Dinner deal", ((TextView) dinner.findViewById(R.id.title)).getText().toString());

        // The tap lands on the title inside the row, so the click must reach the row's handler
        // from that child view.
        dinner.findViewById(R.id.title).performClick();
        Intent next = shadowOf(offers).getNextStartedActivity();
        assertEquals(OfferDetails.class.getName(), next.getComponent().getClassName());
        assertEquals("62", next.getStringExtra("offer_id"));
        assertEquals("1", next.getStringExtra("resort_id"));
        // The extra defaults to false when absent, so reading true proves the screen put
        // is_redeemed into the intent for this offer.
        assertEquals(true, next.getBooleanExtra("is_redeemed", false));
    }

    @Test
    public void drawerArrowClosesTheDrawerAndTheAvatarOpensMyAccount() {
        MyOffers offers = Robolectric.buildActivity(MyOffers.class).setup().get();
        assertEquals(MyAccount.class.getName(), tapDrawerArrowThenAvatar(offers).getComponent().getClassName());
    }

    @Test
    public void memberCardButtonOpensTheCard() {
        MyOffers offers = Robolectric.buildActivity(MyOffers.class).setup().get();
        // The button is tapped only after the main container is shown, matching the state a user
        // would see once loading is done.
        settle(() -> offers.findViewById(R.id.main_scroll_container).getVisibility() == View.VISIBLE);
        offers.findViewById(R.id.seeMemberCardButton).performClick();
        assertEquals(MemberCardViewer.class.getName(), shadowOf(offers).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutOffersTheEmptyCardLeadsHome() throws Exception {
        // Overrides Anna from setUp; it must run before the activity is built so the screen loads
        // Carla's empty offer list.
        signIn(context, "carla@example.com");
        MyOffers offers = Robolectric.buildActivity(MyOffers.class).setup().get();
        settle(() -> offers.findViewById(R.id.main_scroll_container).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, offers.findViewById(R.id.noOffersContainer).getVisibility());
        assertEquals(0, ((RecyclerView) offers.findViewById(R.id.my_offers_results_view)).getAdapter().getItemCount());

        offers.findViewById(R.id.noOffersButton).performClick();
        assertEquals(HomeView.class.getName(), shadowOf(offers).getNextStartedActivity().getComponent().getClassName());
        // Going home also closes My Offers, so the empty screen does not stay on the back stack.
        assertEquals(true, offers.isFinishing());
    }
}
