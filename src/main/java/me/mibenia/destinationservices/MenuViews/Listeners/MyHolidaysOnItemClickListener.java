/*
 * Callback that hands the clicked MyHolidaysFeedItem to the listener; no View is passed.
 */
package me.mibenia.destinationservices.MenuViews.Listeners;

import me.mibenia.destinationservices.MenuViews.Model.MyHolidaysFeedItem;

public interface MyHolidaysOnItemClickListener {

    void onItemClick(MyHolidaysFeedItem item);

}
