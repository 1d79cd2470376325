/*
 * Mutable holder for one place row's data, filled through setters and read by the adapter when
 * binding.
 */
package me.mibenia.destinationservices.DetailPages.Model;

public class CorePlacesFeedItem {

    private String place_id;
    private String place_title;
    private String place_type;
    private String place_desc;
    /**
     * Passed to Picasso as the image source; null or empty shows no image.
     */
    private String place_image;
    /**
     * Kept as text and parsed to a double by the adapter; null hides the rating bar, and
     * unparsable text gives a zero-width bar.
     */
    private String place_rating;
    private Boolean place_has_video;
    /**
     * Compared with "online" by the adapter; any other value, including null, shows the offline
     * bulb.
     */
    private String place_availability;
    /**
     * Written by the adapter as well as read: binding outside editing mode resets it to false.
     */
    private Boolean is_selected;

    public void setPlace_id(String id) {
        this.place_id = id;
    }
    public String getPlace_id() {
        return place_id;
    }

    public void setPlace_title(String title) {
        this.place_title = title;
    }
    public String getPlace_title() {
        return place_title;
    }

    public void setPlace_type(String type) {
        this.place_type = type;
    }
    public String getPlace_type() {
        return place_type;
    }

    public void setPlace_desc(String desc) {
        this.place_desc = desc;
    }
    public String getPlace_desc() {
        return place_desc;
    }

    public void setPlace_image(String place_image) {
        this.place_image = place_image;
    }
    public String getPlace_image() {
        return place_image;
    }

    public void setPlace_rating(String rating) {
        this.place_rating = rating;
    }
    public String getPlace_rating() {
        return place_rating;
    }

    public void setPlace_has_video(Boolean video) {
        this.place_has_video = video;
    }
    public Boolean getPlace_has_video() {
        return place_has_video;
    }

    public void setPlace_availability(String available) {
        this.place_availability = available;
    }
    public String getPlace_availability() {
        return place_availability;
    }

    public void setIs_selected(Boolean selected) {
        this.is_selected = selected;
    }
    public Boolean getIs_selected() {
        return is_selected;
    }

}
