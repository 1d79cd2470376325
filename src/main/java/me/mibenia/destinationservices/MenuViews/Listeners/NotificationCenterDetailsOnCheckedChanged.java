/*
 * Callback for a checked-state change that carries the item, the CompoundButton that changed, its
 * new checked state and a header TextView.
 */
package me.mibenia.destinationservices.MenuViews.Listeners;

import android.widget.CompoundButton;
import android.widget.TextView;

import me.mibenia.destinationservices.MenuViews.Model.NotificationCenterDetailsFeedItem;

public interface NotificationCenterDetailsOnCheckedChanged {

    void onCheckedChanged(NotificationCenterDetailsFeedItem item, CompoundButton compoundButton, boolean isChecked, TextView headerTextView);

}
