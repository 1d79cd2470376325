/*
 * Single-method callback that hands a GroupsViewGroupMembersFeedItem, its View and its int
 * position to whichever class implements it.
 */
package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Listeners;

import android.view.View;

import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Model.GroupsViewGroupMembersFeedItem;

public interface GroupsViewGroupMembersOnItemClickListener {

    void onItemClick(GroupsViewGroupMembersFeedItem item, View v, int position);

}
