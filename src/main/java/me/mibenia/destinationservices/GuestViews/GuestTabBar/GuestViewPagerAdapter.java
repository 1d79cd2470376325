/*
 * Supplies the ten fixed pages of the guest tab bar, building each page's fragment from its index
 * with that fragment's newInstance. As the pager makes a page primary, setPrimaryItem records the
 * fragment in the field for its type, so the host can reach the fragment now on screen through the
 * getters. Each getter returns null until its page has first been made primary. A getter keeps
 * pointing at the last fragment of its type even after the pager moves to another page.
 */
package me.mibenia.destinationservices.GuestViews.GuestTabBar;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

class GuestViewPagerAdapter extends FragmentPagerAdapter {

    private GuestTabBarHomeFragment currentFragmentHome;
    private GuestTabBarActivityFragment currentFragmentActivity;
    private GuestTabBarWhoFragment currentFragmentWho;
    private GuestTabBarChatFragment currentFragmentChat;
    private GuestTabBarMoreFragment currentFragmentMore;
    private GuestTabBarTripsFragment currentFragmentTrips;
    private GuestTabBarEventsFragment currentFragmentEvents;
    private GuestTabBarPlacesFragment currentFragmentPlaces;
    private GuestTabBarOffersFragment currentFragmentOffers;
    private GuestTabBarTransfersFragment currentFragmentTransfers;

    GuestViewPagerAdapter(FragmentManager fm){
        super(fm);
    }

    @Override
    public int getCount(){
        // Must match the cases in getItem and setPrimaryItem, which cover positions 0 to 9.
        return 10;
    }

    @Override
    public Fragment getItem(int position){

        // Each case passes its own position to newInstance, so the fragment's stored index equals
        // its page position.
        switch(position) {
            case 0:   {return GuestTabBarHomeFragment.newInstance(0);}
            case 1:   {return GuestTabBarActivityFragment.newInstance(1);}
            case 2:   {return GuestTabBarWhoFragment.newInstance(2);}
            case 3:   {return GuestTabBarChatFragment.newInstance(3);}
            case 4:   {return GuestTabBarMoreFragment.newInstance(4);}
            case 5:   {return GuestTabBarTripsFragment.newInstance(5);}
            case 6:   {return GuestTabBarEventsFragment.newInstance(6);}
            case 7:   {return GuestTabBarPlacesFragment.newInstance(7);}
            case 8:   {return GuestTabBarOffersFragment.newInstance(8);}
            case 9:   {return GuestTabBarTransfersFragment.newInstance(9);}
            // Only reached for a position outside 0 to 9; it falls back to a new home fragment.
            default: { return GuestTabBarHomeFragment.newInstance(0);}
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Each cast relies on getItem's mapping, e.g. position 2 always holds a
        // GuestTabBarWhoFragment. If pages are reordered, both switches must change together, or a
        // ClassCastException follows.
        switch(position) {
            // The identity check skips the assignment when the pager reports the same fragment
            // again.
            case 0: {if (getCurrentFragmentHome() != object) { currentFragmentHome = ((GuestTabBarHomeFragment)object);} break;}
            case 1: {if (getCurrentFragmentActivity() != object) { currentFragmentActivity = ((GuestTabBarActivityFragment)object);} break;}
            case 2: {if (getCurrentFragmentWho() != object) { currentFragmentWho = ((GuestTabBarWhoFragment)object);} break;}
            case 3: {if (getCurrentFragmentChat() != object) { currentFragmentChat = ((GuestTabBarChatFragment)object);} break;}
            case 4: {if (getCurrentFragmentMore() != object) { currentFragmentMore = ((GuestTabBarMoreFragment)object);} break;}
            case 5: {if (getCurrentFragmentTrips() != object) { currentFragmentTrips = ((GuestTabBarTripsFragment)object);} break;}
            case 6: {if (getCurrentFragmentEvents() != object) { currentFragmentEvents = ((GuestTabBarEventsFragment)object);} break;}
            case 7: {if (getCurrentFragmentPlaces() != object) { currentFragmentPlaces = ((GuestTabBarPlacesFragment)object);} break;}
            case 8: {if (getCurrentFragmentOffers() != object) { currentFragmentOffers = ((GuestTabBarOffersFragment)object);} break;}
            case 9: {if (getCurrentFragmentTransfers() != object) { currentFragmentTransfers = ((GuestTabBarTransfersFragment)object);} break;}
        }
        // Passes the call on so the base adapter can also update which fragment it treats as
        // primary.
        super.setPrimaryItem(container, position, object);
    }

    GuestTabBarHomeFragment getCurrentFragmentHome() {
        return currentFragmentHome;
    }

    GuestTabBarActivityFragment getCurrentFragmentActivity() {
        return currentFragmentActivity;
    }

    GuestTabBarWhoFragment getCurrentFragmentWho() {
        return currentFragmentWho;
    }

    GuestTabBarChatFragment getCurrentFragmentChat() {
        return currentFragmentChat;
    }

    GuestTabBarMoreFragment getCurrentFragmentMore() {
        return currentFragmentMore;
    }

    GuestTabBarTripsFragment getCurrentFragmentTrips() {
        return currentFragmentTrips;
    }

    GuestTabBarEventsFragment getCurrentFragmentEvents() {
        return currentFragmentEvents;
    }

    GuestTabBarPlacesFragment getCurrentFragmentPlaces() {
        return currentFragmentPlaces;
    }

    GuestTabBarOffersFragment getCurrentFragmentOffers() {
        return currentFragmentOffers;
    }

    GuestTabBarTransfersFragment getCurrentFragmentTransfers() {
        return currentFragmentTransfers;
    }
}
