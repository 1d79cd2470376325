/*
 * Callback that receives a CoreEventsCategoryItem, the View it came from and an int i.
 */
package me.mibenia.destinationservices.UserTabBar.Listeners;

import android.view.View;

import me.mibenia.destinationservices.UserTabBar.Model.CoreEventsCategoryItem;

public interface CoreEventsCategoryClickListener {
    void onItemClick(CoreEventsCategoryItem clickedCoreEventsCategoryItem, View view, int i);
}
