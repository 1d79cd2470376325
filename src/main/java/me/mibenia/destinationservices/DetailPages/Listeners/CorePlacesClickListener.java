/*
 * Callback receiving the clicked place item, the clicked view and its adapter position.
 */
package me.mibenia.destinationservices.DetailPages.Listeners;

import android.view.View;

import me.mibenia.destinationservices.DetailPages.Model.CorePlacesFeedItem;

public interface CorePlacesClickListener {

    void onItemClick(CorePlacesFeedItem item, View v, int pos);

}
