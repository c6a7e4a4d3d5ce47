package com.google.analytics.tracking.android;

import android.app.Activity;

/**
 * Stand-in for Google Analytics v2's EasyTracker (an analytics service, not served by Maven
 * Central): activity starts and stops are only logged.
 */
public class EasyTracker {
    private static EasyTracker instance;

    public static EasyTracker getInstance() {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        Log.i("activityStart " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        Log.i("activityStop " + activity.getClass().getSimpleName());
    }
}
