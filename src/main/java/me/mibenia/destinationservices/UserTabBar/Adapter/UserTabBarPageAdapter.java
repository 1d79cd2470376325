/*
 * Supplies ten fixed tab pages to a fragment pager, creating each page's fragment from its
 * position and passing that position to the fragment's factory. When the pager makes a page
 * primary, setPrimaryItem stores that fragment in the field for its position. The getters
 * therefore return the most recent fragment shown at each tab, or null until that tab has been
 * primary at least once. The cast in each setPrimaryItem case relies on getItem creating the same
 * fragment type for that position.
 */
package me.mibenia.destinationservices.UserTabBar.Adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import me.mibenia.destinationservices.UserTabBar.UserCorePlacesCategories;
import me.mibenia.destinationservices.UserTabBar.UserTabBarActivity;
import me.mibenia.destinationservices.UserTabBar.UserTabBarChat;
import me.mibenia.destinationservices.UserTabBar.UserTabBarEvents;
import me.mibenia.destinationservices.UserTabBar.UserTabBarHome;
import me.mibenia.destinationservices.UserTabBar.UserTabBarMore;
import me.mibenia.destinationservices.UserTabBar.UserTabBarOffers;
import me.mibenia.destinationservices.UserTabBar.UserTabBarTransfers;
import me.mibenia.destinationservices.UserTabBar.UserTabBarTrips;
import me.mibenia.destinationservices.UserTabBar.UserTabBarWho;

public class UserTabBarPageAdapter extends FragmentPagerAdapter {
    private UserTabBarHome currentFragmentHome;
    private UserTabBarActivity currentFragmentActivity;
    private UserTabBarWho currentFragmentWho;
    private UserTabBarChat currentFragmentChat;
    private UserTabBarMore currentFragmentMore;
    private UserTabBarTrips currentFragmentTrips;
    private UserTabBarEvents currentFragmentEvents;
    private UserCorePlacesCategories currentFragmentPlaces;
    private UserTabBarOffers currentFragmentOffers;
    private UserTabBarTransfers currentFragmentTransfers;

    public UserTabBarPageAdapter(FragmentManager fragmentManager)
    {
        super(fragmentManager);
    }

    /**
     * FragmentPagerAdapter calls this only when the fragment manager does not already hold a
     * fragment for the position, so a new instance here never replaces a live one.
     */
    @Override
    public Fragment getItem(int index) {
        switch (index) {
            case 0:
                return UserTabBarHome.newInstance(0);
            case 1:
                return UserTabBarActivity.newInstance(1);
            case 2:
                return UserTabBarWho.newInstance(2);
            case 3:
                return UserTabBarChat.newInstance(3);
            case 4:
                return UserTabBarMore.newInstance(4);
            case 5:
                return UserTabBarTrips.newInstance(5);
            case 6:
                return UserTabBarEvents.newInstance(6);
            case 7:
                return UserCorePlacesCategories.newInstance(7);
            case 8:
                return UserTabBarOffers.newInstance(8);
            case 9:
                return UserTabBarTransfers.newInstance(9);
        }

        // Positions outside 0 to 9 fall back to a new home page.
        return UserTabBarHome.newInstance(0);
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem and setPrimaryItem; positions at or beyond this count
        // are never requested.
        return 10;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Each case stores the object only when it differs from the one already held, so the field
        // tracks whatever fragment the pager shows at that position, including one the fragment
        // manager recreated.
        switch (position) {
            case 0: { if (getCurrentFragmentHome() != object) { currentFragmentHome = ((UserTabBarHome) object); } break; }
            case 1: { if (getCurrentFragmentActivity() != object) { currentFragmentActivity = ((UserTabBarActivity) object); } break; }
            case 2: { if (getCurrentFragmentWho() != object) { currentFragmentWho = ((UserTabBarWho) object); } break; }
            case 3: { if (getCurrentFragmentChat() != object) { currentFragmentChat = ((UserTabBarChat) object); } break; }
            case 4: { if (getCurrentFragmentMore() != object) { currentFragmentMore = ((UserTabBarMore) object); } break; }
            case 5: { if (getCurrentFragmentTrips() != object) { currentFragmentTrips = ((UserTabBarTrips) object); } break; }
            case 6: { if (getCurrentFragmentEvents() != object) { currentFragmentEvents = ((UserTabBarEvents) object); } break; }
            case 7: { if (getCurrentFragmentPlaces() != object) { currentFragmentPlaces = ((UserCorePlacesCategories) object); } break; }
            case 8: { if (getCurrentFragmentOffers() != object) { currentFragmentOffers = ((UserTabBarOffers) object); } break; }
            case 9: { if (getCurrentFragmentTransfers() != object) { currentFragmentTransfers = ((UserTabBarTransfers) object); } break; }
        }
        // Lets the base class update its own primary-item state after the reference is recorded.
        super.setPrimaryItem(container, position, object);
    }

    /**
     * Null until the home tab has been primary; afterwards, the last fragment shown there.
     */
    public UserTabBarHome getCurrentFragmentHome() {
        return currentFragmentHome;
    }

    public UserTabBarActivity getCurrentFragmentActivity() {
        return currentFragmentActivity;
    }

    public UserTabBarWho getCurrentFragmentWho() {
        return currentFragmentWho;
    }

    public UserTabBarChat getCurrentFragmentChat() {
        return currentFragmentChat;
    }

    public UserTabBarMore getCurrentFragmentMore() {
        return currentFragmentMore;
    }

    public UserTabBarTrips getCurrentFragmentTrips() {
        return currentFragmentTrips;
    }

    public UserTabBarEvents getCurrentFragmentEvents() {
        return currentFragmentEvents;
    }
    /**
     * Holds the places category fragment shown at position 7.
     */
    public UserCorePlacesCategories getCurrentFragmentPlaces(){
        return currentFragmentPlaces;
    }

    public UserTabBarOffers getCurrentFragmentOffers() {
        return currentFragmentOffers;
    }

    public UserTabBarTransfers getCurrentFragmentTransfers() {
        return currentFragmentTransfers;
    }
}
