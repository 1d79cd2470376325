/*
 * Callback that receives a CoreEventsCalendarItem, the View it came from and an int i.
 */
package me.mibenia.destinationservices.UserTabBar.Listeners;

import android.view.View;

import me.mibenia.destinationservices.UserTabBar.Model.CoreEventsCalendarItem;

public interface CoreEventsCalendarClickListener {
    void onItemClick(CoreEventsCalendarItem clickedCoreEventsCalendarItem, View view, int i);
}
