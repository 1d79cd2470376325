/*
 * Callback that receives only a UserCorePlacesCategoriesFeedItem, with no view or index.
 */
package me.mibenia.destinationservices.UserTabBar.Listeners;

import me.mibenia.destinationservices.UserTabBar.Model.UserCorePlacesCategoriesFeedItem;

public interface UserCorePlacesCategoriesClickListener {
    void onItemClick(UserCorePlacesCategoriesFeedItem namePlaceItems);
}
