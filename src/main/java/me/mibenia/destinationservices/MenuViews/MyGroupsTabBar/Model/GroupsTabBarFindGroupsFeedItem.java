/*
 * Mutable holder for one group entry in a search list: chatroom and group identifiers, name,
 * photo, privacy, invite code, share text and member count. Fields are filled one by one through
 * setters after the implicit constructor, so unset Strings read as null and is_group_owner as
 * false.
 */
package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Model;

public class GroupsTabBarFindGroupsFeedItem {

    private String chatroom_id;
    private String chatroom_name;
    private String group_id;
    private String group_name;
    private String group_photo;
    private String privacy;
    private boolean is_group_owner;
    private String invite_code;
    private String share_text;
    /**
     * Kept as a String, so any numeric comparison or arithmetic needs the caller to parse it and
     * to handle a null or non-numeric value there.
     */
    private String count_users;


    public String getChatroom_id() {
        return chatroom_id;
    }

    public void setChatroom_id(String chatroom_id) {
        this.chatroom_id = chatroom_id;
    }

    String getChatroom_name() {
        return chatroom_name;
    }

    public void setChatroom_name(String chatroom_name) {
        this.chatroom_name = chatroom_name;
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

    /**
     * Package-private, as is getChatroom_name, so callers outside the Model package can set these
     * values but cannot read them back.
     */
    boolean getIs_group_owner (){return is_group_owner;}

    public void setIs_group_owner (boolean is_group_owner){this.is_group_owner = is_group_owner;}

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





}
