/*
 * Callback that receives a CoreEventsFeedItem, the View it came from and an int i.
 */
package me.mibenia.destinationservices.UserTabBar.Listeners;

import android.view.View;

import me.mibenia.destinationservices.UserTabBar.Model.CoreEventsFeedItem;

public interface CoreEventsClickListener {
    void onItemClick(CoreEventsFeedItem clickedEventsItem, View view, int i);
}
