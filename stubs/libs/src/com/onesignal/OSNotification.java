// Stand-in for OneSignal OSNotification: a received push notification.
package com.onesignal;

public class OSNotification {

    public OSNotificationPayload payload;
}
