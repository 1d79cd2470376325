package me.mibenia.destinationservices.UserTabBar.Model;

/**
 * One category option of the events filter; the selected ids are sent as a comma list.
 */
public class CoreEventsCategoryItem {

    private Integer id;
    private String title;
    private boolean is_selected;

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }

    public boolean getIs_selected() {
        return is_selected;
    }

}
