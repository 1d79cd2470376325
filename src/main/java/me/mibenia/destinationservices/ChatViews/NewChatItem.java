/*
 * Holds one chat group's data for an item row. The adapter reads the name, photo, privacy, owner
 * flag and member count, and reads none of the other fields. Getters use the field names as they
 * stand, and two of them are package-private.
 */
package me.mibenia.destinationservices.ChatViews;

public class NewChatItem extends NewChatBean {
    private String chatroom_id;
    private String chatroom_name;
    private String group_id;
    /**
     * May contain Java escape sequences; the adapter unescapes it before display.
     */
    private String group_name;
    /**
     * Passed to the image loader as the photo source for the row.
     */
    private String group_photo;
    /**
     * The adapter hides the private indicator only when this equals public exactly, and it must be
     * non-null when the row is bound.
     */
    private String privacy;
    /**
     * When true, the adapter adds a star tinted with the stored primary color to the right of the
     * group name.
     */
    private boolean is_group_owner;
    private String invite_code;
    private String share_text;
    /**
     * Kept as text and shown as given, so any formatting must happen before it is set.
     */
    private String count_users;
    private String resort_id;
    private String resort_name;
    private boolean is_joined;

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

    public boolean getIs_group_owner() {
        return is_group_owner;
    }

    public void setIs_group_owner(boolean is_group_owner) {
        this.is_group_owner = is_group_owner;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public String getShare_text() {
        return share_text;
    }

    public void setShare_text(String share_text) {
        this.share_text = share_text;
    }

    String getCount_users() {
        return count_users;
    }

    public void setCount_users(String count_users) {
        this.count_users = count_users;
    }

    public void setResort_id(String resort_id) {
        this.resort_id = resort_id;
    }

    public String getResort_id() {
        return resort_id;
    }

    public void setResort_name(String resort_name) {
        this.resort_name = resort_name;
    }

    public String getResort_name() {
        return resort_name;
    }

    public boolean getIs_joined() {
        return is_joined;
    }

    public void setIs_joined(boolean is_joined) {
        this.is_joined = is_joined;
    }


}
