/*
 * Holds the two strings a day cell shows: the day name and the day number.
 */
package me.mibenia.destinationservices.CustomCells;

public class CalendarDayFeedItem {

    private String dayText;
    private String dayNumber;

    String getDayText() {
        return dayText;
    }

    public void setDayText(String dayText) {
        this.dayText = dayText;
    }

    public String getDayNumber() {
        return dayNumber;
    }

    public void setDayNumber(String dayNumber) {
        this.dayNumber = dayNumber;
    }

}
