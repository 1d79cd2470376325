/*
 * Callback that receives a UserTabBarEventsFeedItem together with the View it came from.
 */
package me.mibenia.destinationservices.UserTabBar.Listeners;

import android.view.View;

import me.mibenia.destinationservices.UserTabBar.Model.UserTabBarEventsFeedItem;

public interface UserTabBarEventsOnItemClickListener {

    void onItemClick(UserTabBarEventsFeedItem clickedEventsItem, View view);

}
