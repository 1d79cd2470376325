/*
 * Holds a flag id and a flag image URL and can be passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * id then URL, or the two values swap on reading.
 */
package me.mibenia.destinationservices.CustomCells;

import android.os.Parcel;
import android.os.Parcelable;

public class MyAccountLangsFeedItem implements Parcelable {

    private String flag_id;
    private String flag_url;

    /**
     * Parcelable needs CREATOR to rebuild single items and arrays of items from a Parcel.
     */
    public static final Creator<MyAccountLangsFeedItem> CREATOR = new Creator<MyAccountLangsFeedItem>() {
        @Override
        public MyAccountLangsFeedItem createFromParcel(Parcel in) {
            return new MyAccountLangsFeedItem(in);
        }

        @Override
        public MyAccountLangsFeedItem[] newArray(int size) {
            return new MyAccountLangsFeedItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.flag_id);
        dest.writeString(this.flag_url);
    }

    /**
     * This is the only declared constructor, so every instance is built from a Parcel.
     */
    public MyAccountLangsFeedItem(Parcel in) {
        this.flag_id = in.readString();
        this.flag_url = in.readString();
    }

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

}
