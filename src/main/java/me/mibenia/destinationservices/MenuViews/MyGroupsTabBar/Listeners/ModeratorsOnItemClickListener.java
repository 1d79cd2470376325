/*
 * Callback that receives a ModeratorsFeedItem and its View; unlike the other item callbacks here,
 * it passes no position.
 */
package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Listeners;

import android.view.View;

import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Model.ModeratorsFeedItem;

public interface ModeratorsOnItemClickListener {
    void onItemClick(ModeratorsFeedItem item, View v);
}
