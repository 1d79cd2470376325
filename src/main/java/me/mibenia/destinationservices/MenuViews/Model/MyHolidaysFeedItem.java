/*
 * Mutable data holder for one holiday entry: title, subtitle, description, resort image, time-left
 * text, a label flag and the holiday ID. Each setter stores its argument unchanged, so unset
 * Strings read as null and showLabel starts false.
 */
package me.mibenia.destinationservices.MenuViews.Model;

public class MyHolidaysFeedItem {

    private String titleString;
    private String subtitleString;
    private String descString;
    private String resortImageString;
    /**
     * Stores pre-formatted remaining-time text; no countdown is computed in this class.
     */
    private String timeLeftString;
    private boolean showLabel;
    private String holidayID;

    public String getTitleString() {
        return titleString;
    }

    public void setTitleString(String titleString) {
        this.titleString = titleString;
    }

    public String getSubtitleString() {
        return subtitleString;
    }

    public void setSubtitleString(String subtitleString) {
        this.subtitleString = subtitleString;
    }

    public String getDescString() {
        return descString;
    }

    public void setDescString(String descString) {
        this.descString = descString;
    }

    public String getResortImageString() {
        return resortImageString;
    }

    public void setResortImageString(String resortImageString) {
        this.resortImageString = resortImageString;
    }

    public String getTimeLeftString() {
        return timeLeftString;
    }

    public void setTimeLeftString(String timeLeftString) {
        this.timeLeftString = timeLeftString;
    }

    /**
     * This getter is package-private, so only classes in this package can read showLabel, while
     * the setter is public.
     */
    boolean getShowLabel() {
        return showLabel;
    }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

    public String getHolidayID() {
        return holidayID;
    }

    public void setHolidayID(String holidayID) {
        this.holidayID = holidayID;
    }
}
