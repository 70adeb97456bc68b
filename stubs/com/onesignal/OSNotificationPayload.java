// Stand-in for OneSignal's notification payload (the push service can't be had here).
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
}
