/*
 * Callback the reviews adapter invokes with the tapped item, its row view and its adapter
 * position.
 */
package me.mibenia.destinationservices.Reviews.Listeners;

import android.view.View;

import me.mibenia.destinationservices.Reviews.Model.ReviewsFeedItem;

public interface ReviewsOnItemClickListener {
    void onItemClick(ReviewsFeedItem item, View v, int position);
}
