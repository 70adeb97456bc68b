/*
 * Wraps one interstitial ad at a time. load builds and requests a fresh ad for the given unit, and
 * its callbacks forward closes and load failures to whichever listener is set at that moment.
 * pause clears the listener and resume sets a new listener and activity. destroy drops the ad, the
 * listener and the activity, so load does nothing after destroy until resume is called. suppress
 * blocks every later load, but it does not drop an ad that is already loaded.
 */
package com.renvato.liga1.advertising;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The screen's interstitial ads. While paused no event reaches the listener; once suppressed no
 * ad is loaded.
 */
public class InterstitialAds {
    private static final String CLIENT_ID = "admob";
    private InterstitialListener listener;
    private Activity activity;
    private InterstitialAd ad;
    private boolean suppressed;

    public InterstitialAds(InterstitialListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    public void load(String adUnitId) {
        if (suppressed || activity == null) return;
        ad = new InterstitialAd(activity);
        ad.setAdUnitId(adUnitId);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (listener != null) listener.onClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Dropping the failed ad makes getAdCount report 0.
                ad = null;
                if (listener != null) listener.onFailed(CLIENT_ID);
            }
        });
        ad.loadAd(new AdRequest.Builder().build());
    }

    /** The number of loaded ads ready to show. */
    public int getAdCount() {
        // At most one ad is held, so the count is always 0 or 1.
        return ad != null && ad.isLoaded() ? 1 : 0;
    }

    public void resume(InterstitialListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    public void pause() {
        listener = null;
    }

    public void destroy() {
        ad = null;
        listener = null;
        activity = null;
    }

    public void suppress(String clientId) {
        suppressed = true;
    }
}
