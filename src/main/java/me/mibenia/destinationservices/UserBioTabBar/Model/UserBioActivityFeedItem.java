/*
 * Mutable holder of a message string and a time-ago string for one activity feed entry; neither is
 * validated and both stay null until set.
 */
package me.mibenia.destinationservices.UserBioTabBar.Model;

public class UserBioActivityFeedItem {
    private String messageString;
    private String timeAgoString;

    public String getMessageString() {
        return messageString;
    }

    public void setMessageString(String messageString) {
        this.messageString = messageString;
    }

    public String getTimeAgoString() { return timeAgoString; }

    public void setTimeAgoString(String timeAgoString) {
        this.timeAgoString = timeAgoString;
    }
}
