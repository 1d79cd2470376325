// Stand-in for OneSignal (com.onesignal.OneSignal, 3.x API): startInit(context)...init() keeps the settings and the
// NotificationOpenedHandler the app registers. There is no push service here: deliverOpenedNotification(data)
// plays its part (for a test or the launcher), handing a tapped notification with that additional data to the
// registered handler on the main thread.
package com.onesignal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public final class OneSignal {

    public enum OSInFocusDisplayOption {
        None,
        InAppAlert,
        Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static final class Builder {

        private final Context context;
        private NotificationOpenedHandler openedHandler;
        private OSInFocusDisplayOption inFocusDisplayOption = OSInFocusDisplayOption.InAppAlert;
        private boolean unsubscribeWhenNotificationsAreDisabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            inFocusDisplayOption = displayOption;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            unsubscribeWhenNotificationsAreDisabled = unsubscribe;
            return this;
        }

        public void init() {
            initialized = this;
        }
    }

    private static volatile Builder initialized;

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /**
     * Plays the push service's part: the user tapped a notification carrying additionalData. The registered
     * handler gets it on the main thread (posted). @return false when init() has not registered a handler.
     */
    public static boolean deliverOpenedNotification(JSONObject additionalData) {
        Builder settings = initialized;
        final NotificationOpenedHandler handler = settings != null ? settings.openedHandler : null;
        if (handler == null) return false;
        final OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = additionalData;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.notificationOpened(result);
            }
        });
        return true;
    }
}
