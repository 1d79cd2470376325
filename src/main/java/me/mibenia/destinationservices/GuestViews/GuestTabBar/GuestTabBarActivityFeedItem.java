/*
 * Mutable holder for one activity feed entry, filled from JSON by the fragment's background parser
 * and shown row by row by the activity adapter. Every field stays null until its setter is called.
 */
package me.mibenia.destinationservices.GuestViews.GuestTabBar;

class GuestTabBarActivityFeedItem {

    private String avatarImageString;
    private String titleString;
    private String subtitleString;
    private String descString;
    private String resortImageString;
    /**
     * The bare location; the title also contains it, but the login alert needs it on its own.
     */
    private String locationString;
    /**
     * Holds the entry's JSON "type" value. The adapter compares it to decide whether a row shows
     * its button.
     */
    private String showButtonString;

    String getAvatarImageString() {
        return avatarImageString;
    }

    void setAvatarImageString(String avatarImageString) {
        this.avatarImageString = avatarImageString;
    }

    String getTitleString() {
        return titleString;
    }

    void setTitleString(String titleString) {
        this.titleString = titleString;
    }

    String getSubtitleString() {
        return subtitleString;
    }

    void setSubtitleString(String subtitleString) {
        this.subtitleString = subtitleString;
    }

    String getDescString() {
        return descString;
    }

    void setDescString(String descString) {
        this.descString = descString;
    }

    String getResortImageString() {
        return resortImageString;
    }

    void setResortImageString(String resortImageString) {
        this.resortImageString = resortImageString;
    }

    String getShowButtonString() {
        return showButtonString;
    }

    void setShowButtonString(String showButtonString) {
        this.showButtonString = showButtonString;
    }

    String getLocationString() {
        return locationString;
    }

    void setLocationString(String locationString) {
        this.locationString = locationString;
    }
}
