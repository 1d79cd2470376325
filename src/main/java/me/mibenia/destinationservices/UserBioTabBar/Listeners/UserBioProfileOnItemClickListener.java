/*
 * Callback for a tap on one profile feed entry, given that entry and its view.
 */
package me.mibenia.destinationservices.UserBioTabBar.Listeners;

import android.view.View;

import me.mibenia.destinationservices.UserBioTabBar.Model.UserBioProfileFeedItem;

public interface UserBioProfileOnItemClickListener {
    void onItemClick(UserBioProfileFeedItem item, View view);
}
