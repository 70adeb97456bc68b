// Stand-in for OneSignal's notification (the push service can't be had here).
package com.onesignal;

public class OSNotification {
    public final OSNotificationPayload payload = new OSNotificationPayload();
}
