/*
 * Keeps a static list of listeners, and showInterstitialAd calls each one in registration order.
 * The loop runs over a copy, so a listener can register or unregister during the call without
 * breaking it.
 */
package com.renvato.liga1.events;

import java.util.ArrayList;
import java.util.List;

/** Hands app-wide events to the registered screens. */
public class EventBus {
    public interface EventListener {
        void showInterstitialAd();
    }

    private static final List<EventListener> listeners = new ArrayList<>();

    public static void register(EventListener listener) {
        listeners.add(listener);
    }

    public static void unregister(EventListener listener) {
        listeners.remove(listener);
    }

    public static void showInterstitialAd() {
        for (EventListener listener : new ArrayList<>(listeners)) listener.showInterstitialAd();
    }
}
