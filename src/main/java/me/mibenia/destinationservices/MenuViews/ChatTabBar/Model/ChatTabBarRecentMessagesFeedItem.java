/*
 * Mutable data holder for one recent-messages entry: title, photo, time-ago text, message text,
 * online flag, ID and an unread flag. The fields are independent, and each setter stores its
 * argument as given, so unset String fields read back as null and isUnread starts false.
 */
package me.mibenia.destinationservices.MenuViews.ChatTabBar.Model;

public class ChatTabBarRecentMessagesFeedItem {

    private String recentTitleString;
    private String recentPhotoString;
    /**
     * Holds already-formatted elapsed-time text; the class does no date arithmetic.
     */
    private String recentTimeAgoString;
    private String recentMessageString;
    /**
     * Online state is held as a String with no format enforced here, unlike isUnread, which is a
     * real boolean.
     */
    private String recentIsOnline;
    private String recentIDString;
    private boolean isUnread;


    public String getRecentTitleString() {
        return recentTitleString;
    }

    public void setRecentTitleString(String recentTitleString) {
        this.recentTitleString = recentTitleString;
    }

    public String getRecentPhotoString() {
        return recentPhotoString;
    }

    public void setRecentPhotoString(String recentPhotoString) {
        this.recentPhotoString = recentPhotoString;
    }

    public String getRecentTimeAgoString() {
        return recentTimeAgoString;
    }

    public void setRecentTimeAgoString(String recentTimeAgoString) {
        this.recentTimeAgoString = recentTimeAgoString;
    }

    public String getRecentMessageString() {
        return recentMessageString;
    }

    public void setRecentMessageString(String recentMessageString) {
        this.recentMessageString = recentMessageString;
    }

    public String getRecentIsOnline() {
        return recentIsOnline;
    }

    public void setRecentIsOnline(String recentIsOnline) {
        this.recentIsOnline = recentIsOnline;
    }

    public String getRecentIDString() {
        return recentIDString;
    }

    public void setRecentIDString(String recentIDString) {
        this.recentIDString = recentIDString;
    }

    /**
     * This boolean getter follows the isX form, so the accessor pair is isUnread and setUnread.
     */
    public boolean isUnread() {
        return isUnread;
    }

    public void setUnread(boolean unread) {
        isUnread = unread;
    }

}
