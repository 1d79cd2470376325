/*
 * Callback that receives a UserTabBarTransfersDetailItem together with the View it came from.
 */
package me.mibenia.destinationservices.UserTabBar.Listeners;

import android.view.View;

import me.mibenia.destinationservices.UserTabBar.Model.UserTabBarTransfersDetailItem;

public interface UserTabBarTransfersDetailListener {
    void onItemClick(UserTabBarTransfersDetailItem transfersDetailItem, View view);

}
