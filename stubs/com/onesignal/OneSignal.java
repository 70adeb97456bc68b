// Stand-in for the OneSignal push service, which can't be had here: it keeps the opened-handler,
// logs the subscription, and openNotification delivers an opened notification to the handler.
package com.onesignal;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class OneSignal {
    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    private static NotificationOpenedHandler openedHandler;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void setSubscription(boolean enable) {
        Log.i("OneSignal", "subscription " + enable);
    }

    /** What the service does when the user opens a pushed notification with this data. */
    public static void openNotification(JSONObject additionalData) {
        // openedHandler is null until Builder.init runs, so a call before that throws
        // NullPointerException.
        openedHandler.notificationOpened(new OSNotificationOpenResult(additionalData));
    }

    public static class Builder {
        private NotificationOpenedHandler handler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            openedHandler = handler;
        }
    }
}
