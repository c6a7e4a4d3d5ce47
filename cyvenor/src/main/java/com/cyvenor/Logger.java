/*
 * Writes the SDK's log lines to android.util.Log under SdkSettings.logTag, at verbose, debug,
 * info, warning or error level. Methods that take a source prefix the message through format, and
 * the log, timing and logElapsed variants all end at debug level.
 */
package com.cyvenor;

import android.util.Log;

/**
 * Internal class not to use by inheritance or composition.
 * Writes the SDK's log lines to android.util.Log under SdkSettings.logTag; the optional first
 * argument names the class that logs.
 */
final class Logger {

    private Logger() {
    }

    /**
     * A null source leaves the message bare, while ("AdLoader", "loaded") gives "AdLoader :
     * loaded".
     */
    private static String format(String source, String message) {
        return source == null ? message : source + " : " + message;
    }

    /**
     * Verbose level, with no source prefix.
     */
    protected static void trace(String message) {
        Log.v(SdkSettings.logTag, message);
    }

    protected static void debug(String message) {
        debug(null, message);
    }

    protected static void debug(String source, String message) {
        Log.d(SdkSettings.logTag, format(source, message));
    }

    protected static void debug(String source, String message, Throwable e) {
        Log.d(SdkSettings.logTag, format(source, message), e);
    }

    protected static void info(String message) {
        info(null, message);
    }

    protected static void info(String source, String message) {
        Log.i(SdkSettings.logTag, format(source, message));
    }

    /**
     * Warning level takes no source, so the message is logged exactly as given.
     */
    protected static void warn(String message) {
        Log.w(SdkSettings.logTag, message);
    }

    protected static void error(String message) {
        error(null, message);
    }

    protected static void error(String source, String message) {
        Log.e(SdkSettings.logTag, format(source, message));
    }

    protected static void exception(String source, String message, Throwable e) {
        Log.e(SdkSettings.logTag, format(source, message), e);
    }

    protected static void log(String message) {
        log(null, message);
    }

    /**
     * The log variants are aliases of debug, so changing the level of debug changes theirs as
     * well.
     */
    protected static void log(String source, String message) {
        debug(source, message);
    }

    protected static void log(String source, String message, Throwable e) {
        debug(source, message, e);
    }

    /** Logs the time elapsed since startTime, in milliseconds. */
    protected static void log(String source, String message, long startTime) {
        debug(source, message + " in " + (System.currentTimeMillis() - startTime) + " ms");
    }

    /**
     * Both timing and logElapsed produce the same line as log with a start time.
     */
    protected static void timing(String source, String message, long startTime) {
        log(source, message, startTime);
    }

    protected static void logElapsed(String source, String message, long startTime) {
        log(source, message, startTime);
    }
}
