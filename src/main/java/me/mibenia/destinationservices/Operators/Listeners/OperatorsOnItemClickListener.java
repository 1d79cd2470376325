/*
 * Declares a callback through which a list reports a tap on an operator entry, passing the tapped
 * item, its view and its position.
 */
package me.mibenia.destinationservices.Operators.Listeners;

import android.view.View;

import me.mibenia.destinationservices.Operators.Model.OperatorsFeedItem;

public interface OperatorsOnItemClickListener {

    void onItemClick(OperatorsFeedItem item, View v, int position);

}
