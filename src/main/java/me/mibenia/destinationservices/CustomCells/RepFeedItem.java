/*
 * Holds one agent's data for a RepAdapter row as mutable fields, each with a plain getter and
 * setter and no validation. Every field starts null, and the adapter reads null as absent: no
 * status dot, no schedule button, no flags, no contact icon.
 */
package me.mibenia.destinationservices.CustomCells;

import org.json.JSONArray;

public class RepFeedItem {

    /**
     * Not read by RepAdapter.
     */
    private String agent_id;
    private String agent_name;
    /**
     * Each of the six contact fields below gets an icon in the row whenever it is non-null, even
     * if empty.
     */
    private String agent_email;
    private String agent_phone;
    private String agent_facebook;
    private String agent_twitter;
    private String agent_instagram;
    private String agent_website;
    private String agent_photo;
    /**
     * The adapter shows red only for exactly "offline"; any other non-null value shows green.
     */
    private String agent_availability;
    /**
     * Elements are expected to be JSON objects whose "flag_url" string is loaded as a flag image;
     * the array's length decides how many slots show.
     */
    private JSONArray spoken_languages;
    /**
     * Only whether this is null matters to the adapter, which shows the schedule button when it is
     * set.
     */
    private JSONArray agent_schedule;

    public String getAgent_id() {
        return agent_id;
    }

    public void setAgent_id(String agent_id) {
        this.agent_id = agent_id;
    }

    public String getAgent_name() {
        return agent_name;
    }

    public void setAgent_name(String agent_name) {
        this.agent_name = agent_name;
    }

    public String getAgent_photo() {
        return agent_photo;
    }

    public void setAgent_photo(String agent_photo) {
        this.agent_photo = agent_photo;
    }

    public String getAgent_email() { return agent_email; }

    public void setAgent_email(String agent_email) { this.agent_email = agent_email; }

    public JSONArray getAgent_schedule() {
        return agent_schedule;
    }

    public void setAgent_schedule(JSONArray agent_schedule) {
        this.agent_schedule = agent_schedule;
    }

    public String getAgent_phone() {
        return agent_phone;
    }

    public void setAgent_phone(String agent_phone) {
        this.agent_phone = agent_phone;
    }

    public String getAgent_facebook() {
        return agent_facebook;
    }

    public void setAgent_facebook(String agent_facebook) {
        this.agent_facebook = agent_facebook;
    }

    public String getAgent_twitter() {
        return agent_twitter;
    }

    public void setAgent_twitter(String agent_twitter) {
        this.agent_twitter = agent_twitter;
    }

    public String getAgent_instagram() {
        return agent_instagram;
    }

    public void setAgent_instagram(String agent_instagram) {
        this.agent_instagram = agent_instagram;
    }

    public String getAgent_website() {
        return agent_website;
    }

    public void setAgent_website(String agent_website) {
        this.agent_website = agent_website;
    }

    public String getAgent_availability() {
        return agent_availability;
    }

    public void setAgent_availability(String agent_availability) {
        this.agent_availability = agent_availability;
    }

    /**
     * Stores the array reference as given, so later changes to it appear on the next bind.
     */
    public void setSpoken_languages(JSONArray langs) { this.spoken_languages = langs; }

    public JSONArray getSpoken_languages() { return spoken_languages; }
}
