/*
 * Receives the tapped month item and its position in the adapter.
 */
package me.mibenia.destinationservices.CustomCells;

public interface CalendarMonthClickListener {
    void onItemClick(CalendarMonthFeedItem item, int selectedPos);
}
