/*
 * Callback that receives a UserTabBarTripsFeedItem together with the View it came from.
 */
package me.mibenia.destinationservices.UserTabBar.Listeners;

import android.view.View;

import me.mibenia.destinationservices.UserTabBar.Model.UserTabBarTripsFeedItem;

public interface UserTabBarTripsOnItemClickListener {

    void onItemClick(UserTabBarTripsFeedItem clickedTripItem, View view);

}
