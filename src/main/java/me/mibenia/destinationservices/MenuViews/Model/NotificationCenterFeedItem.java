/*
 * Mutable data holder for one notification entry: title, photo, time-ago text, message and status,
 * all Strings. Each setter stores its argument unchanged, and a fresh instance returns null from
 * every getter.
 */
package me.mibenia.destinationservices.MenuViews.Model;

public class NotificationCenterFeedItem {

    private String notificationTitleString;
    private String notificationPhotoString;
    /**
     * Holds ready-made relative-time text; no time is computed here.
     */
    private String notificationTimeAgoString;
    private String notificationMessageString;
    /**
     * Status is free-form text; the class defines no set of allowed values.
     */
    private String notificationStatusString;

    public String getNotificationTitleString() {
        return notificationTitleString;
    }

    public void setNotificationTitleString(String notificationTitleString) {
        this.notificationTitleString = notificationTitleString;
    }

    public String getNotificationPhotoString() {
        return notificationPhotoString;
    }

    public void setNotificationPhotoString(String notificationPhotoString) {
        this.notificationPhotoString = notificationPhotoString;
    }

    public String getNotificationTimeAgoString() {
        return notificationTimeAgoString;
    }

    public void setNotificationTimeAgoString(String notificationTimeAgoString) {
        this.notificationTimeAgoString = notificationTimeAgoString;
    }

    public String getNotificationMessageString() {
        return notificationMessageString;
    }

    public void setNotificationMessageString(String notificationMessageString) {
        this.notificationMessageString = notificationMessageString;
    }

    /**
     * This getter is package-private, so code outside this package can set the status through the
     * public setter but cannot read it back.
     */
    String getNotificationStatusString() {
        return notificationStatusString;
    }

    public void setNotificationStatusString(String notificationStatusString) {
        this.notificationStatusString = notificationStatusString;
    }
}
