/*
 * Supplies the three chat tabs to a ViewPager and remembers which fragment instance has been shown
 * as the current page at each position. getItem creates a new fragment for a page, setPrimaryItem
 * records the instance the pager makes primary, and the getters hand those instances to callers in
 * this package. Each getter returns null until its page has been primary once.
 */
package me.mibenia.destinationservices.MenuViews.ChatTabBar;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

class ChatTabBarViewPager extends FragmentPagerAdapter {

    private ChatTabBarRecentMessagesFragment currentFragmentRecentMessages;
    private ChatTabBarFriendsFragment currentFragmentFriends;
    private ChatTabBarResortChatFragment currentFragmentResortChat;

    ChatTabBarViewPager(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Positions 0 to 2 map to recent messages, friends and resort chat, each given its own index.
     * Any other index falls back to a new recent messages fragment.
     */
    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                return ChatTabBarRecentMessagesFragment.newInstance(0);
            case 1:
                return ChatTabBarFriendsFragment.newInstance(1);
            case 2:
                return ChatTabBarResortChatFragment.newInstance(2);
                default:
                    return ChatTabBarRecentMessagesFragment.newInstance(0);
        }
    }

    @Override
    public int getCount() {
        // Must agree with the cases in getItem and setPrimaryItem.
        return 3;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The casts assume the pager passes the fragment that getItem built for that position.
        switch(position) {
            case 0:
                if(getCurrentFragmentRecentMessages() != object) {
                    currentFragmentRecentMessages = ((ChatTabBarRecentMessagesFragment) object);
                }
                break;
            case 1:
                if(getCurrentFragmentFriends() != object) {
                    currentFragmentFriends = ((ChatTabBarFriendsFragment) object);
                }
                break;
            case 2:
                if(getCurrentFragmentResortChat() != object) {
                    currentFragmentResortChat = ((ChatTabBarResortChatFragment) object);
                }
                break;
        }
        // FragmentPagerAdapter's own handling of the primary fragment still runs after the
        // reference is stored.
        super.setPrimaryItem(container, position, object);
    }

    ChatTabBarRecentMessagesFragment getCurrentFragmentRecentMessages() {
        return currentFragmentRecentMessages;
    }

    ChatTabBarFriendsFragment getCurrentFragmentFriends() {
        return currentFragmentFriends;
    }

    ChatTabBarResortChatFragment getCurrentFragmentResortChat() {
        return currentFragmentResortChat;
    }

}
