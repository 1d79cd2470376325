/*
 * Supplies the five pages of the user bio tab bar to a ViewPager: profile, friends, activity,
 * holidays and photos, at positions 0 to 4. FragmentPagerAdapter calls getItem when it needs a new
 * fragment for a position. setPrimaryItem records which fragment becomes current at each position
 * so that callers can reach it through the getters. The position order must agree across getItem,
 * setPrimaryItem and getCount.
 */
package me.mibenia.destinationservices.UserBioTabBar.Adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import me.mibenia.destinationservices.UserBioTabBar.UserBioActivity;
import me.mibenia.destinationservices.UserBioTabBar.UserBioFriends;
import me.mibenia.destinationservices.UserBioTabBar.UserBioHolidays;
import me.mibenia.destinationservices.UserBioTabBar.UserBioPhotos;
import me.mibenia.destinationservices.UserBioTabBar.UserBioProfile;

@SuppressWarnings("FieldCanBeLocal")
public class UserBioPageAdapter extends FragmentPagerAdapter {
    /**
     * Each field holds the last fragment made primary at its position and stays null until that
     * page has been shown as current.
     */
    private UserBioProfile currentFragmentProfile;
    private UserBioFriends currentFragmentFriends;
    private UserBioActivity currentFragmentActivity;
    private UserBioHolidays currentFragmentHolidays;
    private UserBioPhotos currentFragmentPhotos;

    public UserBioPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Each fragment receives its own position through newInstance.
        switch (position) {
            case 0:
                return UserBioProfile.newInstance(0);
            case 1:
                return UserBioFriends.newInstance(1);
            case 2:
                return UserBioActivity.newInstance(2);
            case 3:
                return UserBioHolidays.newInstance(3);
            case 4:
                return UserBioPhotos.newInstance(4);
        }

        // Any position outside 0 to 4 falls back to a profile page, so the method never returns
        // null, as its @NonNull requires.
        return UserBioProfile.newInstance(0);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The casts depend on getItem's order: position 1 must hold a UserBioFriends, position 2 a
        // UserBioActivity, and so on, or the cast throws ClassCastException.
        switch (position) {
            case 0:
                // The reference comparison skips the assignment when the same fragment is made
                // primary again.
                if (getCurrentFragmentProfile() != object) {
                    currentFragmentProfile = ((UserBioProfile) object);
                }
                break;
            case 1:
                if (getCurrentFragmentFriends() != object) {
                    currentFragmentFriends = ((UserBioFriends) object);
                }
                break;
            case 2:
                if (getCurrentFragmentActivity() != object) {
                    currentFragmentActivity = ((UserBioActivity) object);
                }
                break;
            case 3:
                if (getCurrentFragmentHolidays() != object) {
                    currentFragmentHolidays = ((UserBioHolidays) object);
                }
                break;
            case 4:
                if (getCurrentFragmentPhotos() != object) {
                    currentFragmentPhotos = ((UserBioPhotos) object);
                }
                break;
        }

        // The base call still runs after the field update so that FragmentPagerAdapter applies its
        // own primary-item handling.
        super.setPrimaryItem(container, position, object);
    }

    public UserBioProfile getCurrentFragmentProfile() {
        return currentFragmentProfile;
    }

    public UserBioFriends getCurrentFragmentFriends() {
        return currentFragmentFriends;
    }

    public UserBioActivity getCurrentFragmentActivity() {
        return currentFragmentActivity;
    }

    public UserBioHolidays getCurrentFragmentHolidays() {
        return currentFragmentHolidays;
    }

    public UserBioPhotos getCurrentFragmentPhotos() {
        return currentFragmentPhotos;
    }

    @Override
    public int getCount() {
        // Must match the five cases in getItem; a higher count with no added case would show extra
        // profile pages through the fallback.
        return 5;
    }
}
