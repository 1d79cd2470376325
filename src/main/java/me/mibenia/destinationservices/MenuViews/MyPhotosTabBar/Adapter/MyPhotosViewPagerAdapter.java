/*
 * Supplies the five My Photos tabs to a ViewPager and remembers, for each tab, the fragment
 * instance the pager last made primary. getItem builds a new fragment for a position and passes
 * the same index as its argument, and FragmentPagerAdapter may reuse an already attached fragment
 * instead of calling it. setPrimaryItem stores the displayed fragment in the field for its
 * position. The public getters return those fields, so callers reach the live instance rather than
 * a new one.
 */
package me.mibenia.destinationservices.MenuViews.MyPhotosTabBar.Adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import me.mibenia.destinationservices.MenuViews.MyPhotosTabBar.MyPhotosEventsFragment;
import me.mibenia.destinationservices.MenuViews.MyPhotosTabBar.MyPhotosMainFragment;
import me.mibenia.destinationservices.MenuViews.MyPhotosTabBar.MyPhotosPlacesFragment;
import me.mibenia.destinationservices.MenuViews.MyPhotosTabBar.MyPhotosResortsFragment;
import me.mibenia.destinationservices.MenuViews.MyPhotosTabBar.MyPhotosTripsFragment;

public class MyPhotosViewPagerAdapter extends FragmentPagerAdapter {

    private MyPhotosMainFragment currentFragmentMyPhotos;
    private MyPhotosResortsFragment currentFragmentResorts;
    private MyPhotosEventsFragment currentFragmentEvents;
    private MyPhotosPlacesFragment currentFragmentPlaces;
    private MyPhotosTripsFragment currentFragmentTrips;

    public MyPhotosViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 1 to 4 map to their own tabs; 0 and any other value fall through to the main
        // tab.
        switch (position) {
            case 1:
                return MyPhotosResortsFragment.newInstance(1);
            case 2:
                return MyPhotosEventsFragment.newInstance(2);
            case 3:
                return MyPhotosPlacesFragment.newInstance(3);
            case 4:
                return MyPhotosTripsFragment.newInstance(4);
            default:
                return MyPhotosMainFragment.newInstance(0);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls this each time the current page settles, often repeatedly for the same
        // page, and the identity check skips rewriting an unchanged reference. Each cast relies on
        // getItem's mapping, so the class built at a position must match the case here. Positions
        // outside 0 to 4 change nothing.
        switch (position) {
            case 0:
                if (getCurrentFragmentMyPhotos() != object) {
                    currentFragmentMyPhotos = (MyPhotosMainFragment) object;
                }
                break;
            case 1:
                if (getCurrentFragmentResorts() != object) {
                    currentFragmentResorts = (MyPhotosResortsFragment) object;
                }
                break;
            case 2:
                if (getCurrentFragmentEvents() != object) {
                    currentFragmentEvents = (MyPhotosEventsFragment) object;
                }
                break;
            case 3:
                if (getCurrentFragmentPlaces() != object) {
                    currentFragmentPlaces = (MyPhotosPlacesFragment) object;
                }
                break;
            case 4:
                if (getCurrentFragmentTrips() != object) {
                    currentFragmentTrips = (MyPhotosTripsFragment) object;
                }
                break;
        }

        super.setPrimaryItem(container, position, object);
    }

    /**
     * Null until the main tab has been made primary at least once; each of the other getters
     * behaves the same for its own tab.
     */
    public MyPhotosMainFragment getCurrentFragmentMyPhotos() {
        return currentFragmentMyPhotos;
    }

    public MyPhotosResortsFragment getCurrentFragmentResorts() {
        return currentFragmentResorts;
    }

    public MyPhotosEventsFragment getCurrentFragmentEvents() {
        return currentFragmentEvents;
    }

    public MyPhotosPlacesFragment getCurrentFragmentPlaces() {
        return currentFragmentPlaces;
    }

    public MyPhotosTripsFragment getCurrentFragmentTrips() {
        return currentFragmentTrips;
    }

    @Override
    public int getCount() {
        // Must stay in step with the cases in getItem and setPrimaryItem.
        return 5;
    }
}
