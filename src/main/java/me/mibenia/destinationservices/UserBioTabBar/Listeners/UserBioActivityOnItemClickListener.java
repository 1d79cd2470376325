/*
 * Callback for a tap on one activity feed entry, given that entry and its view.
 */
package me.mibenia.destinationservices.UserBioTabBar.Listeners;

import android.view.View;

import me.mibenia.destinationservices.UserBioTabBar.Model.UserBioActivityFeedItem;

public interface UserBioActivityOnItemClickListener {
    void onItemClick(UserBioActivityFeedItem item, View view);
}
