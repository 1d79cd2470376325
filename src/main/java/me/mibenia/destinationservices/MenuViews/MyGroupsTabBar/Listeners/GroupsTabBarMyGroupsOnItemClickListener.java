/*
 * Single-method callback that hands a GroupsTabBarMyGroupsFeedItem, its View and its int position
 * to whichever class implements it.
 */
package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Listeners;

import android.view.View;

import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Model.GroupsTabBarMyGroupsFeedItem;

public interface GroupsTabBarMyGroupsOnItemClickListener {

    void onItemClick(GroupsTabBarMyGroupsFeedItem item, View v, int position);

}
