package me.mibenia.destinationservices.ChatViews.Model;

/**
 * One message of a one-to-one chat, as UserToOneChatAdapter shows it. direction is "left" for the
 * other person's messages and "right" for the user's own; for media the message holds the link.
 */
public class UserToOneChatFeedItem {

    private String message;
    private String thumb;
    private String type;
    private String direction;
    private String timeAgo;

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

}
