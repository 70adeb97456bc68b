/*
 * Callbacks for an interstitial ad being closed, shown or failed; the last two carry the ad client
 * id.
 */
package com.renvato.liga1.advertising;

/** What happens to an interstitial ad of a given ad client. */
public interface InterstitialListener {
    void onClosed();

    void onShown(String clientId);

    void onFailed(String clientId);
}
