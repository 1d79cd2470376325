/*
 * Plain holder for one group member's fields. They are filled through setters and read back
 * through getters with no checks or conversion. Each field is null until its setter is called.
 */
package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Model;

/**
 * One member row of a group's member list.
 */
public class GroupsViewGroupMembersFeedItem {

    private String user_id;
    /**
     * user_name is stored separately from the first and last names; nothing in this class derives
     * one from the others.
     */
    private String user_name;
    private String user_first_name;
    private String user_last_name;
    private String user_photo;
    /**
     * Compared with "offline" by the adapter, so it must be set before the row is bound.
     */
    private String availability;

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

    public String getUser_first_name() {
        return user_first_name;
    }

    public void setUser_last_name(String user_last_name) {
        this.user_last_name = user_last_name;
    }

    public String getUser_last_name() {
        return user_last_name;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }

    public String getUser_photo() {
        return user_photo;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public String getAvailability() {
        return availability;
    }

}
