/*
 * Callback that receives only a UserTabBarActivityFeedItem, with no view passed.
 */
package me.mibenia.destinationservices.UserTabBar.Listeners;

import me.mibenia.destinationservices.UserTabBar.Model.UserTabBarActivityFeedItem;

public interface UserTabBarActivityOnItemClickListener {

    void onItemClick(UserTabBarActivityFeedItem clickedItem);

}
