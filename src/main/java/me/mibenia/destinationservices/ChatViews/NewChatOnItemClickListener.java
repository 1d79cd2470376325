/*
 * Receives the tapped row's item, its view and its adapter position at tap time.
 */
package me.mibenia.destinationservices.ChatViews;

import android.view.View;

public interface NewChatOnItemClickListener {
    public void onItemClick(NewChatItem item, View v, int position);
}
