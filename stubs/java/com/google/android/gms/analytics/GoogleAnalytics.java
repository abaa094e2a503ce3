/*
 * Stand-in for Google Play services' GoogleAnalytics (Play services are absent under the
 * Robolectric host): it makes Trackers that log each hit. Called members only.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics(context.getApplicationContext());
    }

    /**
     * configResId names the tracker's XML configuration, whose name goes into the log lines.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(context.getResources().getResourceEntryName(configResId));
    }
}
