/*
 * Mutable data holder for one offer entry: title, name, subtitle, description, place photo,
 * location, resort and offer IDs, and expired and redeemed flags. The fields are independent, and
 * every setter stores its argument as given, so unset Strings read back as null and both flags
 * start false.
 */
package me.mibenia.destinationservices.MenuViews.Model;

public class MyOffersFeedItem {

    private String titleString;
    private String nameString;
    private String subtitleString;
    private String descString;
    private String placePhotoString;
    private String locationString;
    /**
     * isExpired and isRedeemed are separate booleans, so an instance can hold both true at once;
     * the class does not rule that out.
     */
    private boolean isExpired;
    private boolean isRedeemed;
    /**
     * Both IDs are Strings with no format checks, so an entry identifies its offer and resort only
     * by the text supplied.
     */
    private String resortIDString;
    private String offerIDString;

    public String getResortIDString() {
        return resortIDString;
    }

    public void setResortIDString(String resortIDString) {
        this.resortIDString = resortIDString;
    }

    public String getOfferIDString() {
        return offerIDString;
    }

    public void setOfferIDString(String offerIDString) {
        this.offerIDString = offerIDString;
    }

    public String getTitleString() {
        return titleString;
    }

    public void setTitleString(String titleString) {
        this.titleString = titleString;
    }

    public String getNameString() {
        return nameString;
    }

    public void setNameString(String nameString) {
        this.nameString = nameString;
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

    public String getLocationString() {
        return locationString;
    }

    public void setLocationString(String locationString) {
        this.locationString = locationString;
    }

    public String getPlacePhotoString() {
        return placePhotoString;
    }

    public void setPlacePhotoString(String placePhotoString) {
        this.placePhotoString = placePhotoString;
    }

    /**
     * Boolean getters use the getIs prefix, giving getIsExpired and getIsRedeemed rather than
     * isExpired.
     */
    public boolean getIsExpired() {
        return isExpired;
    }

    public void setIsExpired(boolean isExpired) {
        this.isExpired = isExpired;
    }

    public boolean getIsRedeemed() {
        return isRedeemed;
    }

    public void setIsRedeemed(boolean isRedeemed) {
        this.isRedeemed = isRedeemed;
    }
}
