// Stand-in for OneSignal's notification action (the push service can't be had here): a plain tap.
package com.onesignal;

public class OSNotificationAction {
    public enum ActionType {
        Opened
    }

    /**
     * Always Opened; the library also has ActionTaken.
     */
    public final ActionType type = ActionType.Opened;
}
