/*
 * Plain holder for one schedule row: a weekday label and a value string, both null until set,
 * which ScheduleAdapter shows as hidden text.
 */
package me.mibenia.destinationservices.CustomCells;

public class ScheduleFeedItem {

    private String week_day_string = null;
    private String value = null;

    public String getWeek_day_string() {
        return week_day_string;
    }

    public void setWeek_day_string(String week_day_string) {
        this.week_day_string = week_day_string;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
