/*
 * Holds one traveller photo: eight strings for ids, the uploader, the photo and thumbnail URLs and
 * the like count, plus two int flags, and carries them through a Parcel. writeToParcel writes the
 * strings and then the ints in a fixed order, and the Parcel constructor reads them back in that
 * same order. The two must change together, because Parcel values are matched by position. All
 * getters are package-private and are read by the adapter in the same package, while all setters
 * are public.
 */
package me.mibenia.destinationservices.Travellers;

import android.os.Parcel;
import android.os.Parcelable;

public class TravelersPhotosFeedItem implements Parcelable {

    private String photo_id, album_id, user_id, user_name, user_photo,
    photo_url, thumb_url, likes;
    /**
     * The adapter shows the photo as liked only when user_liked equals 1; user_reported is only
     * carried through the Parcel here.
     */
    private int user_liked, user_reported;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings first, then the two ints; reordering one side without the other shifts every later
     * field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photo_id);
        dest.writeString(album_id);
        dest.writeString(user_id);
        dest.writeString(user_name);
        dest.writeString(user_photo);
        dest.writeString(photo_url);
        dest.writeString(thumb_url);
        dest.writeString(likes);
        dest.writeInt(user_liked);
        dest.writeInt(user_reported);
    }

    /**
     * Lets the platform rebuild single items and arrays from a Parcel.
     */
    public static final Parcelable.Creator<TravelersPhotosFeedItem> CREATOR = new Parcelable.Creator<TravelersPhotosFeedItem>() {
        public TravelersPhotosFeedItem createFromParcel(Parcel in) {
            return new TravelersPhotosFeedItem(in);
        }

        public TravelersPhotosFeedItem[] newArray(int size) {
            return new TravelersPhotosFeedItem[size];
        }
    };

    public TravelersPhotosFeedItem(Parcel in) {
        photo_id = in.readString();
        album_id = in.readString();
        user_id = in.readString();
        user_name = in.readString();
        user_photo = in.readString();
        photo_url = in.readString();
        thumb_url = in.readString();
        likes = in.readString();
        user_liked = in.readInt();
        user_reported = in.readInt();
    }

    String getPhoto_id() {
        return photo_id;
    }

    public void setPhoto_id(String photo_id) {
        this.photo_id = photo_id;
    }

    String getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }

    String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    String getUser_photo() {
        return user_photo;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }

    String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    /**
     * Kept as text; the adapter displays it unchanged.
     */
    String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    int getUser_liked() {
        return user_liked;
    }

    public void setUser_liked(int user_liked) {
        this.user_liked = user_liked;
    }

    int getUser_reported() {
        return user_reported;
    }

    public void setUser_reported(int user_reported) {
        this.user_reported = user_reported;
    }
}
