package me.mibenia.destinationservices.ChatViews.Listeners;

import android.view.View;

import me.mibenia.destinationservices.ChatViews.Model.UserToOneChatFeedItem;

/**
 * Package-private; handlers receive the pressed item and the view that was pressed.
 */
interface UserToOneChatOnLongItemClickListener {
    //interface for detecting when a chat bubble is long-clicked
    void onLongClick(UserToOneChatFeedItem item, View v);
}
