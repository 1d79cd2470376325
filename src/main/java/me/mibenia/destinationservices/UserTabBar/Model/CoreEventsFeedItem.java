/*
 * Plain holder for one event entry: a name, a when_desc text, a route, an id, a category, a thumb
 * string and a has_video flag, each set and read through its own accessor pair. No field is
 * checked, converted or derived, so every value comes back exactly as it was set.
 */
package me.mibenia.destinationservices.UserTabBar.Model;

public class CoreEventsFeedItem {
    private String name;
    private String when_desc;
    private String route;
    private String id;
    private String category;
    /**
     * Boxed, unlike the primitive video flags in the other feed items, so getHas_video returns
     * null until setHas_video is called; callers that unbox it need it set first.
     */
    private Boolean has_video;
    private String thumb;


    public void setId(String idIn) {
        this.id = idIn;
    }

    public String getId() {
        return id;
    }

    public void setThumb(String thumbIn) {
        this.thumb = thumbIn;
    }

    public String getThumb() {
        return thumb;
    }


    public void setWhen_desc(String when_descIn) {
        this.when_desc = when_descIn;
    }

    public String getWhen_desc() {
        return when_desc;
    }


    public void setName(String nameIn) {
        this.name = nameIn;
    }

    public String getName() {
        return name;
    }

    public void setRoute(String routeIn) {
        this.route = routeIn;
    }

    public String getRoute() {
        return route;
    }

    public void setCategory(String categoryIn) {
        this.category = categoryIn;
    }

    public String getCategory() {
        return category;
    }


    public void setHas_video(Boolean hasVideoIn) {
        this.has_video = hasVideoIn;
    }

    public Boolean getHas_video() {
        return has_video;
    }

}
