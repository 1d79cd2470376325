package me.mibenia.destinationservices.CustomCells;

/**
 * One month cell; the month is shown as text.
 */
public class CalendarMonthFeedItem {

    private String monthText;

    public void setMonthText(String monthText) {
        this.monthText = monthText;
    }

    public String getMonthText() {
        return monthText;
    }

}
