package me.mibenia.destinationservices.ChatViews.Listeners;

import android.view.View;

import me.mibenia.destinationservices.ChatViews.Model.ResortUsersFeedItem;

/**
 * Handlers receive the tapped users item together with the view that was tapped.
 */
public interface ResortUsersOnItemClickListener {
    void onItemClick(ResortUsersFeedItem item, View v);
}
