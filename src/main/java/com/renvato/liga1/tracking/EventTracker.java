/*
 * Sends each UI action as an analytics event in category ui through the application's tracker, and
 * keeps a running count of actions in the singleton.
 */
package com.renvato.liga1.tracking;

import com.google.android.gms.analytics.HitBuilders;
import com.renvato.liga1.Liga1Application;
import com.renvato.liga1.events.EventBus;

/** Sends the UI actions to analytics; every fifth action asks for an interstitial ad. */
public class EventTracker {
    private static EventTracker instance;
    private int actions;

    public static synchronized EventTracker getInstance() {
        if (instance == null) instance = new EventTracker();
        return instance;
    }

    public void trackTabChange() {
        track("tab-change");
    }

    public void trackStageChange() {
        track("stage-change");
    }

    public void trackDrawerSelection() {
        track("drawer-selection");
    }

    private void track(String action) {
        Liga1Application.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("ui").setAction(action).setLabel("284").build());
        // The count spans every kind of action: tab, stage, drawer and stage changes reach 4 with
        // no request, and the fifth action of any kind posts the ad request.
        if (++actions % 5 == 0) EventBus.showInterstitialAd();
    }
}
