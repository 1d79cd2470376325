/*
 * Plain holder for one trip entry: title, subtitle, description, a resort image string, a trip ID
 * and a video flag. Each field has a setter and getter that store and return it unchanged, with
 * nothing validated or derived.
 */
package me.mibenia.destinationservices.UserTabBar.Model;

public class UserTabBarTripsFeedItem {

    private String titleString;
    private String subtitleString;
    private String descString;
    private String resortImageString;
    private String tripID;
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

    public String getTripID() {
        return tripID;
    }

    public void setTripID(String tripID) {
        this.tripID = tripID;
    }

    public void setHasVideo(boolean hasVideo) {this.hasVideo = hasVideo;}

    public boolean getHasVideo() {return hasVideo;}
}
