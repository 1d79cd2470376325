/*
 * Plain holder for one event feed entry: title, subtitle, description, location, a resort image
 * string, an event hour, an event ID and a video flag. Each field has a setter and getter that
 * store and return it unchanged, and none of the strings is parsed or checked.
 */
package me.mibenia.destinationservices.UserTabBar.Model;

public class UserTabBarEventsFeedItem {

    private String titleString;
    private String subtitleString;
    private String descString;
    private String locationString;
    private String resortImageString;
    /**
     * Held as text; nothing here parses it into a time, so its format is whatever the setter was
     * given.
     */
    private String eventHour;
    private String eventID;
    /**
     * A primitive, so it reads false until setHasVideo(true) is called.
     */
    private boolean hasVideo;

    public String getTitleString() {
        return titleString;
    }

    public void setTitleString(String titleString) {
        this.titleString = titleString;
    }


    public String getEventHour() {
        return eventHour;
    }

    public void setEventHour(String eventHour) {
        this.eventHour = eventHour;
    }


    public String getSubtitleString() {
        return subtitleString;
    }

    public void setSubtitleString(String subtitleString) {
        this.subtitleString = subtitleString;
    }

    public String getLocationString() {
        return locationString;
    }

    public void setLocationString(String locationString) {
        this.locationString = locationString;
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

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public void setHasVideo(boolean hasVideo) {this.hasVideo = hasVideo;}

    public boolean getHasVideo() {return hasVideo;}
}
