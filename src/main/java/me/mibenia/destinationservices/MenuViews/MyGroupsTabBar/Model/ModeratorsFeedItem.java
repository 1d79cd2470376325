/*
 * Mutable holder for one moderator entry: user id, name, photo and availability strings plus two
 * display flags, filled through setters after the implicit constructor, so unset values read as
 * null or false.
 */
package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Model;

public class ModeratorsFeedItem {

    private String user_id;
    private String user_name;
    private String user_photo;
    private String availability;
    /**
     * Both flags share one declaration and default to false, so they read false until
     * setShow_chat_button or setShow_separator is called with true.
     */
    private boolean show_chat_button, show_separator;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_id(){
        return user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_name(){
        return user_name;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }

    public String getUser_photo(){
        return user_photo;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public String getAvailability(){
        return availability;
    }

    public void setShow_chat_button(boolean show_chat_button) {
        this.show_chat_button = show_chat_button;
    }

    public boolean getShow_chat_button(){
        return show_chat_button;
    }

    public void setShow_separator(boolean show_separator) {
        this.show_separator = show_separator;
    }

    public boolean getShow_separator(){
        return show_separator;
    }

}
