/*
 * Single-method callback that hands a GroupsInviteFriendsFeedItem, its View and its int position
 * to the implementer.
 */
package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Listeners;

import android.view.View;

import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Model.GroupsInviteFriendsFeedItem;

public interface GroupsInviteFriendsOnItemClickListener {

    void onItemClick(GroupsInviteFriendsFeedItem item, View v, int position);

}
