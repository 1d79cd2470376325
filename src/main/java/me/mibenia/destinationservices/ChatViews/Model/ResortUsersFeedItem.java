/*
 * Plain holder filled by ResortToOneChat from one getResortChatUsers/ entry, with each missing key
 * set to an empty string there; the mention filter reads user_name and user_id.
 */
package me.mibenia.destinationservices.ChatViews.Model;

/**
 * One user offered for an @-mention in the group chat.
 */
public class ResortUsersFeedItem {

    /**
     * The id a mention span carries, also used to leave members already mentioned out of the offer
     * list.
     */
    private String user_id;
    private String user_name;
    private String user_first_name;
    private String user_last_name;
    private String user_photo;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_first_name(String user_first_name) {
        this.user_first_name = user_first_name;
    }

    public void setUser_last_name(String user_last_name) {
        this.user_last_name = user_last_name;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }

    public String getUser_photo() {
        return user_photo;
    }

}
