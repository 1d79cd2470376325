/*
 * Callback for a tap on one holidays feed entry, given that entry and its view.
 */
package me.mibenia.destinationservices.UserBioTabBar.Listeners;

import android.view.View;

import me.mibenia.destinationservices.UserBioTabBar.Model.UserBioHolidaysFeedItem;

public interface UserBioHolidaysOnItemClickListener {
    void onItemClick(UserBioHolidaysFeedItem item, View view);
}
