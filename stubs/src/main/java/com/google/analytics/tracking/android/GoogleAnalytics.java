package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v2's GoogleAnalytics: hands out one Tracker per tracking id.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

    public static GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker getTracker(String trackingId) {
        if (!trackers.containsKey(trackingId)) {
            trackers.put(trackingId, new Tracker(trackingId));
        }
        return trackers.get(trackingId);
    }
}
