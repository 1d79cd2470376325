/*
 * Callback for taps in a RepAdapter row: item, tapped view, position.
 */
package me.mibenia.destinationservices.CustomCells;

import android.view.View;

public interface RepClickListener {
    void onItemClick(RepFeedItem feedListRowBinding, View view, int layoutPosition);
}
