/*
 * Callback for a tap on a gallery item, with its view and index.
 */
package me.mibenia.destinationservices.Viewers;

import android.view.View;

public interface VideoGalleryClickListener {
    void onItemClick(GalleryFeedItem item, View view, int index);
}
