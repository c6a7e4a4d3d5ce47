package com.google.analytics.tracking.android;

/**
 * Stand-in for Google Analytics v2's Tracker: sendView only logs the screen name, no network.
 */
public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void sendView(String screenName) {
        Log.i("sendView " + trackingId + " " + screenName);
    }
}
