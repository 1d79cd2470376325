/*
 * Mutable data holder for one resort-chat entry. It combines the latest message (title, photo,
 * time-ago text, body, sender ID, unread flag) with the resort's photo, title and ID and the
 * chatroom's group ID, privacy, invite code and share text. Every field is set and read on its own
 * with no checks, so unset String fields read back as null and isUnread starts false.
 */
package me.mibenia.destinationservices.MenuViews.ChatTabBar.Model;

public class ChatTabBarResortChatFeedItem {

    private String recentTitleString;
    private String recentPhotoString;
    private String recentTimeAgoString;
    private String recentMessageString;
    /**
     * Resort photo and title are kept apart from recentPhotoString and recentTitleString, so one
     * entry carries two image strings and two titles.
     */
    private String recentResortPhotoString;
    private String recentResortTitleString;
    /**
     * Chatroom and user IDs are plain Strings; nothing here parses or compares them.
     */
    private String recentChatroomID;
    private String recentUserID;
    private boolean isUnread;
    /**
     * The last four fields use snake_case names, and their accessors keep those names, such as
     * getGroup_id and setInvite_code.
     */
    private String group_id;
    /**
     * privacy is free-form text here; the class defines no allowed values.
     */
    private String privacy;
    private String invite_code;
    private String share_text;
    private String resortIDString;

    public String getResortIDString() {
        return resortIDString;
    }

    public void setResortIDString(String resortIDString) {
        this.resortIDString = resortIDString;
    }

    public String getRecentTitleString() {
        return recentTitleString;
    }

    public void setRecentTitleString(String recentTitleString) {
        this.recentTitleString = recentTitleString;
    }

    /**
     * This getter has no public modifier, so only classes in the same package can read the message
     * photo, even though its setter is public.
     */
    String getRecentPhotoString() {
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

    public String getRecentResortPhotoString() {
        return recentResortPhotoString;
    }

    public void setRecentResortPhotoString(String recentResortPhotoString) {
        this.recentResortPhotoString = recentResortPhotoString;
    }

    public String getRecentResortTitleString() {
        return recentResortTitleString;
    }

    public void setRecentResortTitleString(String recentResortTitleString) {
        this.recentResortTitleString = recentResortTitleString;
    }

    public String getRecentChatroomID() {
        return recentChatroomID;
    }

    public void setRecentChatroomID(String recentChatroomID) {
        this.recentChatroomID = recentChatroomID;
    }

    public String getRecentUserID() {
        return recentUserID;
    }

    public void setRecentUserID(String recentUserID) {
        this.recentUserID = recentUserID;
    }

    public boolean isUnread() {
        return isUnread;
    }

    public void setUnread(boolean unread) {
        isUnread = unread;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public void setShare_text(String share_text) {
        this.share_text = share_text;
    }

    public String getShare_text() {
        return share_text;
    }
}
