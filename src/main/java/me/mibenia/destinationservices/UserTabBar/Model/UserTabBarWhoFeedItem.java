/*
 * Holds one row for UserTabBarWhoAdapter: first and last name, a photo string, an online status
 * string, an ID and two display flags. The adapter joins the two names into the row title, hands
 * the photo string to Picasso to load, compares the status with "offline" to choose the bulb, and
 * uses the flags to show or hide the chat button and separator. The ID is stored here but not read
 * by that adapter.
 */
package me.mibenia.destinationservices.UserTabBar.Model;

public class UserTabBarWhoFeedItem {

    private String friendsFirstNameString;
    private String friendsLastNameString;
    private String friendsPhotoString;
    /**
     * A string, not a boolean: the adapter treats only the exact text "offline" as offline, so any
     * other non-null value, "Offline" included, shows as online.
     */
    private String friendsIsOnline;
    private String friendsID;
    /**
     * Both flags are primitives, so a new item hides the chat button and separator until they are
     * set to true.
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
