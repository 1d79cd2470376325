/*
 * Callback for reacting when a guest home feed item is clicked.
 */
package me.mibenia.destinationservices.GuestViews.Listeners;

import me.mibenia.destinationservices.GuestViews.Model.GuestHomeViewFeedItem;

public interface GuestHomeItemOnItemClickListener {
    void onItemClick(GuestHomeViewFeedItem item);
}
