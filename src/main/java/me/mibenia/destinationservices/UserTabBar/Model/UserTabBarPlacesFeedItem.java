/*
 * Plain holder for one place entry: title, subtitle, description, location, a resort image string,
 * a place ID, a place type, availability, rating, and selected and video flags. Each field has a
 * setter and getter that store and return it unchanged; nothing is validated, converted or
 * derived.
 */
package me.mibenia.destinationservices.UserTabBar.Model;

public class UserTabBarPlacesFeedItem {

    private String titleString;
    private String subtitleString;
    private String descString;
    private String locationString;
    private String resortImageString;
    private String placeID;
    private String placeType;
    private String availability;
    /**
     * Stored as text; nothing here parses it, so a value such as "4.5" is only a string until a
     * caller converts it.
     */
    private String rating;
    /**
     * Both flags are primitives, so a new item is unselected and without video until set;
     * setSelected only writes this field and touches no other item.
     */
    private boolean isSelected;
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

    /**
     * Package-private, unlike the other getters, so only classes in the Model package can read the
     * location although any class can set it.
     */
    String getLocationString() {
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

    public String getPlaceID() {
        return placeID;
    }

    public void setPlaceID(String placeID) {
        this.placeID = placeID;
    }

    public String getPlaceType() {
        return placeType;
    }

    public void setPlaceType(String placeType) {
        this.placeType = placeType;
    }

    public String getAvailability() {
        return availability;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public boolean getSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setHasVideo(boolean hasVideo) {this.hasVideo = hasVideo;}

    public boolean getHasVideo() {return hasVideo;}
}
