/*
 * Callback that receives the adapter index of a tapped More row.
 */
package me.mibenia.destinationservices.Menu;

public interface NewMoreClickListener {
    void onItemClick(int index);
}
