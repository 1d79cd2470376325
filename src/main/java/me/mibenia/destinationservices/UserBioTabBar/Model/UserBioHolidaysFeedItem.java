/*
 * Mutable holder for one holiday row: title, subtitle, description, resort image string, time-left
 * text and holiday ID, plus a label flag. The strings stay null and the flag false until their
 * setters run, with no validation.
 */
package me.mibenia.destinationservices.UserBioTabBar.Model;

public class UserBioHolidaysFeedItem {
    private String titleString, subtitleString, descString, resortImageString, timeLeftString, holidayID;
    private boolean showLabel;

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
     * Package-private, unlike the other accessors, so only classes in this Model package can read
     * the label flag, while any class can set it.
     */
    boolean getShowLabel() { return showLabel; }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

    public String getHolidayID() { return holidayID; }

    public void setHolidayID(String holidayID) {
        this.holidayID = holidayID;
    }
}
