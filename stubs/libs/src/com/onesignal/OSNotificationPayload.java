// Stand-in for OneSignal OSNotificationPayload: the data a push notification carried.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {

    /** The custom key/value data sent with the notification, or null. */
    public JSONObject additionalData;
}
