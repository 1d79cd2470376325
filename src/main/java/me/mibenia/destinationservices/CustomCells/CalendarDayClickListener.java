/*
 * Receives the tapped day item and its position in the adapter.
 */
package me.mibenia.destinationservices.CustomCells;

public interface CalendarDayClickListener {
    void onItemClick(CalendarDayFeedItem item, int selectedPos);
}
