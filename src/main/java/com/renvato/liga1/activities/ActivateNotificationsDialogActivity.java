/*
 * Shows a single checkbox as the whole screen. It starts checked from the stored "notifications"
 * flag, which defaults to on when it was never written. Toggling it writes the new value back to
 * the preferences and passes the same value to the OneSignal subscription, so the stored flag and
 * the push subscription change together.
 */
package com.renvato.liga1.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.renvato.liga1.data.PrefsManager;
import com.onesignal.OneSignal;

import classic.soccer.league.uefa.champs.R;

/** A dialog that turns pushed notifications on or off. */
public class ActivateNotificationsDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.notifications_title);
        CheckBox enabled = new CheckBox(this);
        enabled.setText(R.string.notifications_enabled);
        enabled.setChecked(PrefsManager.getInstance().prefs.getBoolean("notifications", true));
        enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean on) {
                // commit writes the flag synchronously before the subscription is changed.
                PrefsManager.getInstance().editor.putBoolean("notifications", on).commit();
                OneSignal.setSubscription(on);
            }
        });
        setContentView(enabled);
    }
}
