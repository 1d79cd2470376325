/*
 * Plain holder for one offer entry: title, subtitle, description, location, a place photo string,
 * an offer ID, a name and a redeemed flag. Each field has a setter and getter that store and
 * return it unchanged, so the class records state without enforcing any rule on it.
 */
package me.mibenia.destinationservices.UserTabBar.Model;

public class UserTabBarOffersFeedItem {

    private String titleString;
    private String subtitleString;
    private String descString;
    private String locationString;
    private String placePhotoString;
    private String offerIDString;
    private String nameString;
    /**
     * A primitive, so a new item reads as not redeemed until setIsRedeemed(true); nothing here
     * stops it being set back to false.
     */
    private boolean isRedeemed;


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


    public boolean getIsRedeemed() {
        return isRedeemed;
    }

    /**
     * The parameter is named redeemed, so the field is assigned without this and there is no
     * shadowing.
     */
    public void setIsRedeemed(boolean redeemed) {
        isRedeemed = redeemed;
    }
}
