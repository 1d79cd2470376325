/*
 * Callback that receives a UserTabBarOffersFeedItem together with the View it came from.
 */
package me.mibenia.destinationservices.UserTabBar.Listeners;

import android.view.View;

import me.mibenia.destinationservices.UserTabBar.Model.UserTabBarOffersFeedItem;

public interface UserTabBarOffersOnItemClickListener {

    void onItemClick(UserTabBarOffersFeedItem clickedOfferItem, View view);

}
