/*
 * Mutable holder for one group-user entry: id, name parts, photo and availability strings, plus a
 * selection flag stored beside them. Only the implicit no-argument constructor exists, so Strings
 * read as null and isSelected as false until the matching setter is called.
 */
package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Model;

public class GroupsManageGroupUsersFeedItem {

    private String user_id;
    private String availability;
    private String user_name;
    private String user_first_name;
    private String user_last_name;
    private String user_photo;
    /**
     * Starts false; getSelected and setSelected are its only accessors.
     */
    private boolean isSelected;


    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    /**
     * Package-private, like getUser_last_name, so code outside the Model package can write these
     * name parts but cannot read them.
     */
    String getUser_first_name() {
        return user_first_name;
    }

    public void setUser_first_name(String user_first_name) {
        this.user_first_name = user_first_name;
    }

    String getUser_last_name() {
        return user_last_name;
    }

    public void setUser_last_name(String user_last_name) {
        this.user_last_name = user_last_name;
    }

    public String getUser_photo() {
        return user_photo;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }

    public String getAvailability() {
        return availability;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public boolean getSelected (){return isSelected; }

    public void setSelected (boolean isSelected){this.isSelected = isSelected;}



}
