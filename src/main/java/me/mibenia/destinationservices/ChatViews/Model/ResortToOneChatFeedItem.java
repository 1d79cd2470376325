package me.mibenia.destinationservices.ChatViews.Model;

/**
 * One message of a group or resort chat, as GroupChat parses it and ResortToOneChatAdapter shows it.
 * direction is "left" for other people's messages and "right" for the user's own; type is text, image,
 * video or file, and for media the message holds the link.
 */
public class ResortToOneChatFeedItem {

    private String chatID;
    private String chatroomID;
    private String userID;
    private String userName;
    private String userPhoto;
    private String message;
    private String thumb;
    private String type;
    private String direction;
    private String timeAgo;
    private String created;
    /**
     * True when the sender owns the group; false unless set.
     */
    private boolean is_owner;

    public void setChatID(String chatID) {
        this.chatID = chatID;
    }

    public String getChatID() {
        return chatID;
    }

    public void setChatroomID(String chatroomID) {
        this.chatroomID = chatroomID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getThumb() {
        return thumb;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getDirection() {
        return direction;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setIs_owner(boolean is_owner) {
        this.is_owner = is_owner;
    }

    public boolean getIs_owner() {
        return is_owner;
    }

}
