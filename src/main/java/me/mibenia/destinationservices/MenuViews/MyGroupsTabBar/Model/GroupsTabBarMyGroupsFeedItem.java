/*
 * Mutable holder for one group entry that joins the group's own data (ids, name, photo, privacy,
 * owner flag, invite code, share text, member count, resort) with data about a single chat message
 * (chat id, text, thumb, type, timestamps, direction and sender). Instances start with null
 * Strings and false booleans from the implicit constructor and are filled field by field through
 * setters. No getter computes or checks anything; each returns exactly what was last stored.
 */
package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Model;

public class GroupsTabBarMyGroupsFeedItem {

    private String chatroom_id;
    private String chatroom_name;
    private String chat_id;
    private String message;
    private String thumb;
    private String type;
    /**
     * created and time_ago are independent Strings; nothing here derives one from the other, so
     * updating one leaves the other as it was.
     */
    private String created;
    private String time_ago;
    private String user_id;
    private String direction;
    private String user_name;
    private String user_photo;
    private String group_id;
    private String group_name;
    private String group_photo;
    private String privacy;
    /**
     * These three flags default to false, so an item whose flag setters are never called reads as
     * not owner, not unread and not primary.
     */
    private boolean is_group_owner;
    private boolean is_unread;
    private String invite_code;
    private String share_text;
    /**
     * Stored as a String, so numeric use needs parsing by the caller, including handling null or
     * non-numeric text.
     */
    private String count_users;
    private boolean is_primary;
    /**
     * Held as a String rather than a boolean, so any yes or no meaning is left to the code that
     * reads it through getBroadcast.
     */
    private String broadcast;
    private String resort_id;
    private String resort_name;


    public String getChatroom_id() {
        return chatroom_id;
    }

    public void setChatroom_id(String chatroom_id) {
        this.chatroom_id = chatroom_id;
    }

    /**
     * Package-private; getThumb, getType, getCreated, getDirection and getUser_photo are too, so
     * code outside the Model package can write these fields but not read them back.
     */
    String getChatroom_name() {
        return chatroom_name;
    }

    public void setChatroom_name(String chatroom_name) {
        this.chatroom_name = chatroom_name;
    }

    public String getChat_id() {
        return chat_id;
    }

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getTime_ago() {
        return time_ago;
    }

    public void setTime_ago(String time_ago) {
        this.time_ago = time_ago;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    String getUser_photo() {
        return user_photo;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getGroup_photo() {
        return group_photo;
    }

    public void setGroup_photo(String group_photo) {
        this.group_photo = group_photo;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public boolean getIs_group_owner (){return is_group_owner;}

    public void setIs_group_owner (boolean is_group_owner){this.is_group_owner = is_group_owner;}

    public boolean getIs_unread (){return is_unread;}

    public void setIs_unread (boolean is_unread) {this.is_unread = is_unread; }

    public String getInvite_code (){return invite_code;}

    public void setInvite_code (String invite_code){this.invite_code = invite_code;}

    public String getShare_text (){return share_text;}

    public void setShare_text (String share_text){this.share_text = share_text;}

    public String getCount_users() {
        return count_users;
    }

    public void setCount_users(String count_users) {
        this.count_users = count_users;
    }

    public boolean getIs_primary() {
        return is_primary;
    }

    public void setIs_primary(boolean is_primary) {
        this.is_primary = is_primary;
    }


    /**
     * resort_id and resort_name are stored separately; setting one leaves the other unchanged.
     */
    public String getResort_id() {
        return resort_id;
    }

    public void setResort_id(String resort_id) {
        this.resort_id = resort_id;
    }

    public String getResort_name() {
        return resort_name;
    }

    public void setResort_name(String resort_name) {
        this.resort_name = resort_name;
    }


    public void setBroadcast (String broadcast){this.broadcast = broadcast;}

    public String getBroadcast (){return broadcast;}



}
