/*
 * Callback that hands a tapped activity feed item to its handler.
 */
package me.mibenia.destinationservices.GuestViews.GuestTabBar;

interface GuestTabBarActivityOnItemClickListener {

    void onItemClick(GuestTabBarActivityFeedItem item);
}
