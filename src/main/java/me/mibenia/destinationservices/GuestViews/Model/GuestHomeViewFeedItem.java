/*
 * Mutable holder for the text fields of one guest home feed entry, with a plain getter and setter
 * for each. The fields start null and stay null until their setter is called. Setters store the
 * given string unchanged, with no checks or trimming, and getters return exactly what was stored.
 * Nothing in this class ties the fields together, so callers may fill any subset of them in any
 * order.
 */
package me.mibenia.destinationservices.GuestViews.Model;

public class GuestHomeViewFeedItem {
    private String avatarImageString;
    private String titleString;
    private String subtitleString;
    private String descString;
    private String resortImageString;
    private String showButtonString;
    private String locationString;

    public String getAvatarImageString() { return avatarImageString; }
    public void setAvatarImageString(String _avatarImageString) { this.avatarImageString = _avatarImageString;}

    public String getTitleString() { return titleString; }
    public void setTitleString(String _titleString) { this.titleString = _titleString;}

    public String getSubtitleString() { return subtitleString; }
    public void setSubtitleString(String _subtitleString) { this.subtitleString = _subtitleString;}


    public String getDescString() { return descString; }
    public void setDescString(String _descString) { this.descString = _descString;}

    public String getResortImageString() { return resortImageString; }
    public void setResortImageString(String _resortImageString) { this.resortImageString = _resortImageString;}

    public String getShowButtonString() { return showButtonString; }
    public void setShowButtonString(String _showButtonString) { this.showButtonString = _showButtonString;}

    public String getLocationString() { return locationString; }
    public void setLocationString(String _locationString) { this.locationString = _locationString;}


}
