/*
 * Holds one review as ten strings covering a place, the rating and the reviewing user, and carries
 * them through a Parcel. writeToParcel and the Parcel constructor handle the fields in the same
 * order, because a Parcel matches values by position rather than by name. Adding a field means
 * adding it at the same spot in both. Only the rating value and text and the user's name and photo
 * have public getters, which the reviews adapter in another package reads. The other getters are
 * package-private.
 */
package me.mibenia.destinationservices.Reviews.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class ReviewsFeedItem implements Parcelable {

    private String place_id, place_name, place_thumb, place_photo,
            rating_value, rating_text, rating_date,
            user_id, user_name, user_photo;

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor; a null string is written and
        // read back as null.
        dest.writeString(place_id);
        dest.writeString(place_name);
        dest.writeString(place_thumb);
        dest.writeString(place_photo);
        dest.writeString(rating_value);
        dest.writeString(rating_text);
        dest.writeString(rating_date);
        dest.writeString(user_id);
        dest.writeString(user_name);
        dest.writeString(user_photo);
    }

    /**
     * Used by the platform to rebuild single items and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ReviewsFeedItem> CREATOR = new Parcelable.Creator<ReviewsFeedItem>() {
        public ReviewsFeedItem createFromParcel(Parcel in) {
            return new ReviewsFeedItem(in);
        }

        public ReviewsFeedItem[] newArray(int size) {
            return new ReviewsFeedItem[size];
        }
    };

    public ReviewsFeedItem(Parcel in) {
        place_id = in.readString();
        place_name = in.readString();
        place_thumb = in.readString();
        place_photo = in.readString();
        rating_value = in.readString();
        rating_text = in.readString();
        rating_date = in.readString();
        user_id = in.readString();
        user_name = in.readString();
        user_photo = in.readString();
    }

    String getPlace_id() {
        return place_id;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }

    String getPlace_name() {
        return place_name;
    }

    public void setPlace_name(String place_name) {
        this.place_name = place_name;
    }

    String getPlace_thumb() {
        return place_thumb;
    }

    public void setPlace_thumb(String place_thumb) {
        this.place_thumb = place_thumb;
    }

    String getPlace_photo() {
        return place_photo;
    }

    public void setPlace_photo(String place_photo) {
        this.place_photo = place_photo;
    }

    /**
     * Kept as text; the adapter parses it as a double and treats a null or unparsable value as 0.
     */
    public String getRating_value() {
        return rating_value;
    }

    public void setRating_value(String rating_value) {
        this.rating_value = rating_value;
    }

    public String getRating_text() {
        return rating_text;
    }

    public void setRating_text(String rating_text) {
        this.rating_text = rating_text;
    }

    String getRating_date() {
        return rating_date;
    }

    public void setRating_date(String rating_date) {
        this.rating_date = rating_date;
    }

    String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_photo() {
        return user_photo;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }


}
