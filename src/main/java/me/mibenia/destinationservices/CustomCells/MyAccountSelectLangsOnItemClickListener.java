/*
 * Callback receiving a tapped MyAccountSelectLangsFeedItem, the view that was tapped and its
 * position.
 */
package me.mibenia.destinationservices.CustomCells;

import android.view.View;

public interface MyAccountSelectLangsOnItemClickListener {
    void onItemClick(MyAccountSelectLangsFeedItem feedListRowBinding, View view, int layoutPosition);
}
