/*
 * UserTabBarWhoAdapter calls it with a row's item and whichever of four row views was tapped.
 */
package me.mibenia.destinationservices.UserTabBar.Listeners;

import android.view.View;

import me.mibenia.destinationservices.UserTabBar.Model.UserTabBarWhoFeedItem;

public interface UserTabBarWhoOnItemClickListener {

    void onItemClick(UserTabBarWhoFeedItem clickedWhoItem, View view);

}
