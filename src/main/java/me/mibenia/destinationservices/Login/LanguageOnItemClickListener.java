/*
 * Callback the language adapter calls with the tapped item and its position.
 */
package me.mibenia.destinationservices.Login;

import android.view.View;

public interface LanguageOnItemClickListener {
    void onItemClick(LanguageFeedItem item, View view, int position);
}
