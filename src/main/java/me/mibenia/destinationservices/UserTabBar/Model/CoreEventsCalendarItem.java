/*
 * Holds one period option of the events filter: its id, title, start and end date strings, whether
 * the reply marked it as the default, and whether the user has selected it; the class only stores
 * these values and does no checks.
 */
package me.mibenia.destinationservices.UserTabBar.Model;

/**
 * One period option of the events filter with its date range.
 */
public class CoreEventsCalendarItem {

    /**
     * Stays null until setId is called.
     */
    private Integer id;
    private String title;
    private String date_start;
    private String date_end;
    /**
     * False for an option whose reply has no "default" flag.
     */
    private Boolean is_default = false;
    /**
     * A primitive, so it reads false until setIs_selected(true) is called.
     */
    private boolean is_selected;

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDate_start(String date_start) {
        this.date_start = date_start;
    }

    public String getDate_start() {
        return date_start;
    }

    public void setDate_end(String date_end) {
        this.date_end = date_end;
    }

    public String getDate_end() {
        return date_end;
    }

    /**
     * Passing null here replaces the initial false, so getIs_default can return null.
     */
    public void setIs_default(Boolean is_default) {
        this.is_default = is_default;
    }

    public Boolean getIs_default() {
        return is_default;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }

    public boolean getIs_selected() {
        return is_selected;
    }

}
