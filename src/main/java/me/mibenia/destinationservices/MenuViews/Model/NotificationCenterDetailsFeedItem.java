package me.mibenia.destinationservices.MenuViews.Model;

/**
 * One notification setting: its label and description, the slug sent back to
 * setNotificationSettings, and its value (1 on, 0 off).
 */
public class NotificationCenterDetailsFeedItem {

    private String label;
    private String slug;
    private String description;
    private int value;

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getSlug() {
        return slug;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
