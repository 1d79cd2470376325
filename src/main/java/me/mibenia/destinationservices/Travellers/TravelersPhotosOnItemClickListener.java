/*
 * Callback for a tap on a photo item, given the item, view and position.
 */
package me.mibenia.destinationservices.Travellers;

import android.view.View;

public interface TravelersPhotosOnItemClickListener {
    void onItemClick(TravelersPhotosFeedItem item, View view, int position);
}
