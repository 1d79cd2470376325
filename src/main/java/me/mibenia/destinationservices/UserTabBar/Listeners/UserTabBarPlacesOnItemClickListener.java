/*
 * Callback that receives a UserTabBarPlacesFeedItem, the View it came from and an int i.
 */
package me.mibenia.destinationservices.UserTabBar.Listeners;

import android.view.View;

import me.mibenia.destinationservices.UserTabBar.Model.UserTabBarPlacesFeedItem;

public interface UserTabBarPlacesOnItemClickListener {

    void onItemClick(UserTabBarPlacesFeedItem placesFeedItem, View view, int i);

}
