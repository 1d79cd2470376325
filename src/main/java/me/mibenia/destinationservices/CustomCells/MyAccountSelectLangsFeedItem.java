/*
 * Holds one selectable language: flag id, flag image URL, country name and whether it is selected.
 * The adapter shows the name and filters by it, and picks the toggle image from the selected flag.
 */
package me.mibenia.destinationservices.CustomCells;

public class MyAccountSelectLangsFeedItem {

    private String flag_id;
    private String flag_url;
    private String flag_name;
    private boolean isSelected;

    public void setFlag_id(String flag_id){
        this.flag_id = flag_id;
    }

    public String getFlag_id(){
        return this.flag_id;
    }

    public void setFlag_url(String flag_url){
        this.flag_url = flag_url;
    }

    public String getFlag_url(){
        return this.flag_url;
    }

    public void setFlag_name(String flag_name){
        this.flag_name = flag_name;
    }

    public String getFlag_name(){
        return this.flag_name;
    }

    public boolean getSelected(){
        return this.isSelected;
    }

    public void setSelected(boolean _isSelected){
        this.isSelected = _isSelected;
    }

}
