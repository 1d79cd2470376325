/*
 * Plain holder for one transfer stop: an icon string, a pickup description and time, whether it is
 * a pickup stop, its pickup order and a latitude and longitude. Every field has a setter and
 * getter that store and return it unchanged.
 */
package me.mibenia.destinationservices.UserTabBar.Model;

public class UserTabBarTransfersDetailItem {

    private String icon;
    private String pickup_description;
    private Boolean is_pickup_stop;
    private String pickup_time;
    /**
     * All non-string fields are boxed, so each reads null until set; callers that unbox
     * pickup_order, is_pickup_stop, lat or lng need them set first.
     */
    private Integer pickup_order;
    private Double lat;
    private Double lng;



    /**
     * Nothing in this class sorts by pickup_order; it is only stored and returned.
     */
    public Integer getPickup_order() {
        return pickup_order;
    }

    public void setPickup_order(Integer pickup_order) {
        this.pickup_order = pickup_order;
    }

    public String getPickup_description() {
        return pickup_description;
    }

    public void setPickup_description(String pickup_description) {
        this.pickup_description = pickup_description;
    }

    public String getPickup_time() {
        return pickup_time;
    }

    public void setPickup_time(String pickup_time) {
        this.pickup_time = pickup_time;
    }



    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Boolean getIs_pickup_stop() {
        return is_pickup_stop;
    }

    public void setIs_pickup_stop(Boolean is_pickup_stop) {
        this.is_pickup_stop = is_pickup_stop;
    }

    public void setLat(Double lat){
        this.lat = lat;
    }

    public Double getLat() {
        return lat;
    }


    public void setLng(Double lng) {
        this.lng = lng;
    }

    public Double getLng() {
        return lng;
    }
}
