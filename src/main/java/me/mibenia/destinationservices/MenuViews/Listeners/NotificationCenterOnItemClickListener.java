/*
 * Callback that receives the NotificationCenterFeedItem whose entry was clicked.
 */
package me.mibenia.destinationservices.MenuViews.Listeners;

import me.mibenia.destinationservices.MenuViews.Model.NotificationCenterFeedItem;

public interface NotificationCenterOnItemClickListener {

    void onItemClick(NotificationCenterFeedItem item);

}
