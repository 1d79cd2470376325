/*
 * Mutable data holder for one friends-feed entry: first and last name, photo, status, online flag,
 * ID and a header flag. Nothing validates or links the fields. Each field is written only by its
 * own setter and read back unchanged by its getter, so a fresh instance returns null from every
 * String getter and false from getIsHeader.
 */
package me.mibenia.destinationservices.MenuViews.ChatTabBar.Model;

public class ChatTabBarFriendsFeedItem {

    private String friendsFirstNameString;
    private String friendsLastNameString;
    private String friendsPhotoString;
    private String friendsStatusString;
    /**
     * Online state is stored as a String rather than a boolean, and the class imposes no format on
     * it.
     */
    private String friendsIsOnline;
    private String friendsID;
    private boolean isHeader;

    public String getFriendsFirstNameString() {
        return friendsFirstNameString;
    }

    public void setFriendsFirstNameString(String friendsFirstNameString) {
        this.friendsFirstNameString = friendsFirstNameString;
    }

    public String getFriendsLastNameString() {
        return friendsLastNameString;
    }

    public void setFriendsLastNameString(String friendsLastNameString) {
        this.friendsLastNameString = friendsLastNameString;
    }

    public String getFriendsPhotoString() {
        return friendsPhotoString;
    }

    public void setFriendsPhotoString(String friendsPhotoString) {
        this.friendsPhotoString = friendsPhotoString;
    }

    public String getFriendsStatusString() {
        return friendsStatusString;
    }

    public void setFriendsStatusString(String friendsStatusString) {
        this.friendsStatusString = friendsStatusString;
    }

    public String getFriendsIsOnline() {
        return friendsIsOnline;
    }

    public void setFriendsIsOnline(String friendsIsOnline) {
        this.friendsIsOnline = friendsIsOnline;
    }

    public String getFriendsID() {
        return friendsID;
    }

    public void setFriendsID(String friendsID) {
        this.friendsID = friendsID;
    }

    /**
     * Named getIsHeader, not isHeader, so callers must use this exact name.
     */
    public boolean getIsHeader() {
        return isHeader;
    }

    public void setIsHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

}
