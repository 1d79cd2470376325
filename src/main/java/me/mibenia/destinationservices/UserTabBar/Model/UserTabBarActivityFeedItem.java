/*
 * Plain holder for one activity feed entry made of seven strings: title, subtitle, description,
 * location, a resort image, an avatar image and a show-button value. Each field has a setter and
 * getter that store and return it unchanged, with nothing validated or derived.
 */
package me.mibenia.destinationservices.UserTabBar.Model;

public class UserTabBarActivityFeedItem {

    private String titleString;
    private String subtitleString;
    private String descString;
    private String locationString;
    private String resortImageString;
    private String avatarImageString;
    /**
     * Kept as a String rather than a boolean, so any reader must interpret its text itself; this
     * class does not.
     */
    private String showButtonString;



    public String getAvatarImageString() {
        return avatarImageString;
    }

    public void setAvatarImageString(String avatarImageString) {
        this.avatarImageString = avatarImageString;
    }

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

    public String getShowButtonString() {
        return showButtonString;
    }

    public void setShowButtonString(String showButtonString) {
        this.showButtonString = showButtonString;
    }

    /**
     * Package-private, unlike every other getter here, so only classes in the Model package can
     * read the location even though any class can set it.
     */
    String getLocationString() {
        return locationString;
    }

    public void setLocationString(String locationString) {
        this.locationString = locationString;
    }
}
