package com.google.analytics.tracking.android;

/**
 * Stand-in for Google Analytics v2's Log: writes to android.util.Log under the tag "GAV2".
 */
public class Log {
    private static final String TAG = "GAV2";

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }

    static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }
}
