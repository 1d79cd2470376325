/*
 * Callback receiving the clicked MyOffersFeedItem, without the View that was clicked.
 */
package me.mibenia.destinationservices.MenuViews.Listeners;

import me.mibenia.destinationservices.MenuViews.Model.MyOffersFeedItem;

public interface MyOffersOnItemClickListener {

    void onItemClick(MyOffersFeedItem item);

}
