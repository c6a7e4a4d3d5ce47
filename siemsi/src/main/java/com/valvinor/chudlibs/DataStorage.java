package com.valvinor.chudlibs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Int and string values kept in the application's SharedPreferences, so they last across
 * restarts.
 */
public class DataStorage {
	/**
	 * All keys share this one file. Reading a string key with getIntData throws
	 * ClassCastException.
	 */
	private static final String PREFS_NAME = "DataStorage";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static int getIntData(Context context, String key, int defaultValue) {
		return prefs(context).getInt(key, defaultValue);
	}

	public static void setIntData(Context context, String key, int value) {
		// commit writes synchronously and blocks the calling thread until the value is on disk.
		prefs(context).edit().putInt(key, value).commit();
	}

	public static String getStrData(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	public static void setStrData(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/**
	 * getData and setData are the string forms under shorter names.
	 */
	public static String getData(Context context, String key, String defaultValue) {
		return getStrData(context, key, defaultValue);
	}

	public static void setData(Context context, String key, String value) {
		setStrData(context, key, value);
	}
}
