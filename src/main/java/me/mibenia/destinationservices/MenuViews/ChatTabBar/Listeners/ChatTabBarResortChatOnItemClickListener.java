/*
 * Declares a single callback that receives a ChatTabBarResortChatFeedItem together with the View
 * that was clicked.
 */
package me.mibenia.destinationservices.MenuViews.ChatTabBar.Listeners;

import android.view.View;

import me.mibenia.destinationservices.MenuViews.ChatTabBar.Model.ChatTabBarResortChatFeedItem;

public interface ChatTabBarResortChatOnItemClickListener {

    void onItemClick(ChatTabBarResortChatFeedItem item, View view);
}
