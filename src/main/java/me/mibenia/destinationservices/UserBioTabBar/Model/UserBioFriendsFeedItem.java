/*
 * Mutable holder for one friend row: first and last name, a photo string, an online value kept as
 * a String, and an ID, plus two display flags. Nothing is validated or defaulted, so every string
 * field stays null until its setter runs.
 */
package me.mibenia.destinationservices.UserBioTabBar.Model;

public class UserBioFriendsFeedItem {
    /**
     * friendsIsOnline is a String rather than a boolean, and nothing here interprets its value.
     */
    private String friendsFirstNameString, friendsLastNameString, friendsPhotoString, friendsIsOnline, friendsID;
    /**
     * Both flags default to false until set, and their getters use the get prefix rather than is.
     */
    private boolean showChatButton;
    private boolean showSeparator;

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

    public boolean getShowChatButton() {
        return showChatButton;
    }

    public void setShowChatButton(boolean showChatButton) {
        this.showChatButton = showChatButton;
    }

    public boolean getShowSeparator() {
        return showSeparator;
    }

    public void setShowSeparator(boolean showSeparator) {
        this.showSeparator = showSeparator;
    }
}
