/*
 * Declares a single callback that receives a ChatTabBarFriendsFeedItem together with the View that
 * was clicked.
 */
package me.mibenia.destinationservices.MenuViews.ChatTabBar.Listeners;

import android.view.View;

import me.mibenia.destinationservices.MenuViews.ChatTabBar.Model.ChatTabBarFriendsFeedItem;

public interface ChatTabBarFriendsOnItemClickListener {

    void onItemClick(ChatTabBarFriendsFeedItem item, View view);

}
