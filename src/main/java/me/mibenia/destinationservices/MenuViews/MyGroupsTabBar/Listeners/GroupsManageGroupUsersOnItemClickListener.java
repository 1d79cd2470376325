/*
 * Single-method callback that hands a GroupsManageGroupUsersFeedItem, its View and its int
 * position to whichever class implements it.
 */
package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Listeners;

import android.view.View;

import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Model.GroupsManageGroupUsersFeedItem;

public interface GroupsManageGroupUsersOnItemClickListener {

    void onItemClick(GroupsManageGroupUsersFeedItem item, View v, int position);

}
