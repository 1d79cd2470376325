/*
 * Single-method callback that hands a GroupsTabBarFindGroupsFeedItem, its View and its int
 * position to whichever class implements it.
 */
package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Listeners;

import android.view.View;

import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Model.GroupsTabBarFindGroupsFeedItem;

public interface GroupsTabBarFindGroupsOnItemClickListener {

    void onItemClick(GroupsTabBarFindGroupsFeedItem item, View v, int position);

}
