/*
 * Stand-in for Google Play services' analytics Tracker (Play services are absent under the
 * Robolectric host): each hit is logged with android.util.Log. Called members only.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "Analytics";

    private final String name;

    Tracker(String name) {
        this.name = name;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, name + " " + hit);
    }
}
