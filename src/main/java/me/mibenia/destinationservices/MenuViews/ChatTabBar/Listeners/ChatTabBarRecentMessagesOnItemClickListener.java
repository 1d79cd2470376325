/*
 * Declares a single callback that receives a ChatTabBarRecentMessagesFeedItem together with the
 * View that was clicked.
 */
package me.mibenia.destinationservices.MenuViews.ChatTabBar.Listeners;

import android.view.View;

import me.mibenia.destinationservices.MenuViews.ChatTabBar.Model.ChatTabBarRecentMessagesFeedItem;

public interface ChatTabBarRecentMessagesOnItemClickListener {

    void onItemClick(ChatTabBarRecentMessagesFeedItem item, View view);

}
