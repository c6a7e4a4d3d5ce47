/*
 * Extends DataStorage with public static final keys, id strings and an ad banner size that other
 * classes read without an instance.
 */
package com.torsavia.siemsi.org;

import com.valvinor.chudlibs.DataStorage;
import com.google.ads.AdSize;

public class MyDataStorage extends DataStorage {
	public static final String KEY_BACKGROUND = "KEY_BACKGROUND";
	public static final String KEY_CARD = "KEY_CARD";
	/**
	 * Unlike the other keys, this value is the lowercase word "language", not the constant's own
	 * name.
	 */
	public static final String KEY_LANGUAGE = "language";
	public static final String KEY_DAILY = "KEY_DAILY";
	
	public static final String TRACKER_ID = "YOUR_TRACKER_ID";
	public static final String BANNER_ID = "YOUR_BANNER_ID";
	public static final AdSize BANNER_SIZE = AdSize.BANNER;
	
}
