/*
 * Callback for a tap on one friends feed entry, given that entry and its view.
 */
package me.mibenia.destinationservices.UserBioTabBar.Listeners;

import android.view.View;

import me.mibenia.destinationservices.UserBioTabBar.Model.UserBioFriendsFeedItem;

public interface UserBioFriendsOnItemClickListener {
    void onItemClick(UserBioFriendsFeedItem item, View view);
}
