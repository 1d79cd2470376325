package me.mibenia.destinationservices.ChatViews.Listeners;

import android.view.View;

import me.mibenia.destinationservices.ChatViews.Model.ResortToOneChatFeedItem;

/**
 * Package-private, so only types in this listeners package can implement it.
 */
interface ResortToOneChatOnItemClickListener {
    //interface for detecting when a chat bubble is clicked
    void onItemClick(ResortToOneChatFeedItem item, View v);
}
