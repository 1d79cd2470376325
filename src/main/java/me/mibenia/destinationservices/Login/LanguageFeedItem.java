/*
 * Holds one language row: its display name, flag image string, selection flag, the ISO key it came
 * from and its sort order.
 */
package me.mibenia.destinationservices.Login;

public class LanguageFeedItem {

    private String flag;
    private String language;
    private boolean selected;

    private String iso;
    /**
     * Boxed so that the activity's comparator can call compareTo on it; a null order would make
     * that comparison throw.
     */
    private Integer order;

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getFlag() {
        return flag;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelected() {
        return selected;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }
}
