package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

class GroupsTabBarViewPager extends FragmentPagerAdapter {

    private GroupsTabBarMyGroupsFragment currentFragmentMyGroups;
    private GroupsTabBarFindGroupsFragment currentFragmentFindGroups;

    GroupsTabBarViewPager(FragmentManager fm) {
        super(fm);

    }

    @Override
    public Fragment getItem(int pos) {

        /// This function sets up the correct views for every different tab from the viewpager
        /// Tab 1 at position 0
        /// Tab 2 at position 1
        /// And so on

        switch (pos) {

            // The index passed matches the tab position.
            case 1: return GroupsTabBarFindGroupsFragment.newInstance(1);

            case 0:
            default:
                return GroupsTabBarMyGroupsFragment.newInstance(0);

        }
    }

    /**
     * Records the fragment currently shown for positions 0 and 1, so callers get the live
     * instance. When fragments are restored, getItem is not called again, so its return value
     * cannot be kept instead.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {

        switch (position) {

            case 0:

                if (getCurrentFragmentMyGroups() != object) {
                    currentFragmentMyGroups = (GroupsTabBarMyGroupsFragment) object;
                }
                break;

            case 1:

                if (getCurrentFragmentFindGroups() != object) {
                    currentFragmentFindGroups = (GroupsTabBarFindGroupsFragment) object;
                }
                break;
        }

        super.setPrimaryItem(container, position, object);
    }

    GroupsTabBarMyGroupsFragment getCurrentFragmentMyGroups() {
        return currentFragmentMyGroups;
    }

    GroupsTabBarFindGroupsFragment getCurrentFragmentFindGroups() {
        return currentFragmentFindGroups;
    }

    @Override
    public int getCount() {

        // Positions 0 and 1 each have a case in getItem and are recorded by setPrimaryItem.
        return 2;
    }
}
