// Stand-in for OneSignal OSNotificationOpenResult: the notification the user tapped.
package com.onesignal;

public class OSNotificationOpenResult {

    public OSNotification notification;
}
