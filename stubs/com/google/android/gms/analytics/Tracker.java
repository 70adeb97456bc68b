// Stand-in for the Play services analytics tracker (not served): each hit is logged under the
// tag "Tracker" instead of being sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String name;

    Tracker(String name) {
        this.name = name;
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", name + " " + hit);
    }
}
