package me.mibenia.destinationservices.Viewers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a gallery strip: a photo, or a video (type "video") with its link and a photo
 * link. Parcelable, so the whole list travels to the full-screen gallery in an Intent. The
 * parsers build entries with new GalleryFeedItem(Parcel.obtain()), which reads an empty parcel and
 * so leaves every field null until it is set.
 */
public class GalleryFeedItem implements Parcelable {

    private String photo_link;
    private String video_link;
    private String title;
    private String type;
    private String resort_name;
    private String country_name;

    public GalleryFeedItem(Parcel in) {
        photo_link = in.readString();
        video_link = in.readString();
        title = in.readString();
        type = in.readString();
        resort_name = in.readString();
        country_name = in.readString();
    }

    public static final Creator<GalleryFeedItem> CREATOR = new Creator<GalleryFeedItem>() {
        @Override
        public GalleryFeedItem createFromParcel(Parcel in) {
            return new GalleryFeedItem(in);
        }

        @Override
        public GalleryFeedItem[] newArray(int size) {
            return new GalleryFeedItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photo_link);
        dest.writeString(video_link);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(resort_name);
        dest.writeString(country_name);
    }

    public void setPhoto_link(String photo_link) {
        this.photo_link = photo_link;
    }

    public String getPhoto_link() {
        return photo_link;
    }

    public void setVideo_link(String video_link) {
        this.video_link = video_link;
    }

    public String getVideo_link() {
        return video_link;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setResort_name(String resort_name) {
        this.resort_name = resort_name;
    }

    public String getResort_name() {
        return resort_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getCountry_name() {
        return country_name;
    }

}
