/*
 * Holds one places category as three strings (id, name and image) with a getter and setter each;
 * nothing is checked or converted when a value is set.
 */
package me.mibenia.destinationservices.UserTabBar.Model;

/**
 * One places category with its name and image.
 */
public class UserCorePlacesCategoriesFeedItem {

    /**
     * The id is kept as a String, so comparing two ids needs equals rather than numeric
     * comparison.
     */
    private String category_id;
    private String category_name;
    private String category_image;

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_image(String category_image) {
        this.category_image = category_image;
    }

    public String getCategory_image() {
        return category_image;
    }

}
