package com.valvinor.datahandler;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches drawables from URLs, for FetchQueue.
 */
public class DrawableManager {

	/** Blocks on the network; null when the drawable can't be had. */
	public Drawable fetchDrawable(String url) {
		try {
			InputStream is = new URL(url).openStream();
			// createFromStream returns null when the bytes cannot be decoded, and that null is
			// returned as well.
			Drawable drawable = Drawable.createFromStream(is, "src");
			is.close();
			return drawable;
		} catch (Exception e) {
			Log.e("DrawableManager", "fetchDrawable failed for " + url, e);
			return null;
		}
	}
}
