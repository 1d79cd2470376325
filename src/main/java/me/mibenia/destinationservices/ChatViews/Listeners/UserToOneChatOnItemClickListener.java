package me.mibenia.destinationservices.ChatViews.Listeners;

import android.view.View;

import me.mibenia.destinationservices.ChatViews.Model.UserToOneChatFeedItem;

/**
 * Package-private; implementations must live in this listeners package.
 */
interface UserToOneChatOnItemClickListener {
    //interface for detecting when a chat bubble is clicked
    void onItemClick(UserToOneChatFeedItem item, View v);
}
