/*
 * Holds one operator entry as plain get/set properties: an id, a name, a description, three image
 * strings (logo, banner, thumbnail), the red, green and blue parts of a primary and a secondary
 * color, and a selection flag. No setter validates or converts its input, so a value goes out
 * exactly as it came in.
 */
package me.mibenia.destinationservices.Operators.Model;

public class OperatorsFeedItem {


    private String operator_id;
    private String name;
    private String description;
    private String logo;
    private String banner;
    private String thumbnail;
    /**
     * The six color fields hold separate integer channels. The setters do not check them against
     * 0–255, so any range rule belongs to whatever code combines them into a color.
     */
    private int primary_r;
    private int primary_g;
    private int primary_b;
    private int secondary_r;
    private int secondary_g;
    private int secondary_b;
    /**
     * Starts false and changes only through setSelected; the getter is named getSelected rather
     * than isSelected.
     */
    private boolean selected;



    public void setOperator_id(String operator_id) {
        this.operator_id = operator_id;
    }

    public String getOperator_id() {
        return operator_id;
    }



    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }



    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }



    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogo() {
        return logo;
    }



    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getBanner() {
        return banner;
    }



    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnail() {
        return thumbnail;
    }



    public void setPrimary_r(int primary_r) {
        this.primary_r = primary_r;
    }

    public int getPrimary_r() {
        return primary_r;
    }



    public void setPrimary_g(int primary_g) {
        this.primary_g = primary_g;
    }

    public int getPrimary_g() {
        return primary_g;
    }



    public void setPrimary_b(int primary_b) {
        this.primary_b = primary_b;
    }

    public int getPrimary_b() {
        return primary_b;
    }



    public void setSecondary_r(int secondary_r) {
        this.secondary_r = secondary_r;
    }

    public int getSecondary_r() {
        return secondary_r;
    }



    public void setSecondary_g(int secondary_g) {
        this.secondary_g = secondary_g;
    }

    public int getSecondary_g() {
        return secondary_g;
    }



    public void setSecondary_b(int secondary_b) {
        this.secondary_b = secondary_b;
    }

    public int getSecondary_b() {
        return secondary_b;
    }



    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelected() {
        return selected;
    }

}
