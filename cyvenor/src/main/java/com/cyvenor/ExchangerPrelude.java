/*
 * Hosts a prelude overlay inside a FrameLayout, built either by layout XML inflation or from code
 * with a listener and config. Attaching the view to a window shows the overlay on its activity and
 * detaching dismisses it, so the overlay's visibility follows the view's lifetime.
 */
package com.cyvenor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public final class ExchangerPrelude extends FrameLayout {

	private static final String HEX_PREFIX = "0x";

	private Activity activity;
	
	private PreludeOverlay content;
	
	public ExchangerPrelude(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor only a black placeholder is drawn and no overlay is built, so
		// content stays null and the attach and detach hooks do nothing.
		if (!isInEditMode()) {
			ExchangerPreludeConfig config = new ExchangerPreludeConfig();
			
			try {
				// The context must be an Activity; otherwise the cast fails before setupPrelude,
				// content stays null and the view never shows anything.
				activity = (Activity) context;
				String namespace = "http://schemas.android.com/apk/res/android";
				// Reads the raw android:orientation attribute text from the layout, which
				// parseOrientation turns into a LinearLayout constant.
				String orientation = attrs.getAttributeValue(namespace, "orientation");
				if (orientation != null && orientation.length() > 0) config.setOrientation(parseOrientation(orientation));
				setupPrelude(activity, null, config);
			} catch (ClassCastException e) {
				Logger.error(getClass().toString(), "ExchangerPrelude needs an Activity to show a FullScreen when user clicks on an icon");
			}
			
		} else {
			setBackgroundColor(Color.BLACK);
		}
	}
	
	public ExchangerPrelude(Activity activity, ExchangerListener listener, ExchangerPreludeConfig config) {
		super(activity);
		setupPrelude(activity, listener, config);
	}
	
	private void setupPrelude(Activity activity, ExchangerListener listener, ExchangerPreludeConfig config) {
		content = new PreludeOverlay(activity, ExViewManager.TYPE_DIALOG, config, listener, false);
		this.activity = activity;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(content, params);
	}
	
	public void setExchangerPreludeConfig(ExchangerPreludeConfig config) {
		// Does nothing when content was never built, as with a non-Activity context.
		if (content != null) content.setConfig(config);
	}
	
	public void setExchangerListener(ExchangerListener listener) {
		if (content != null) content.setListener(listener);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (content != null) {
			Logger.info(ExchangerPrelude.class.toString(), "ExchangerPrelude is attached");
			content.show(activity);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (content != null) {
			Logger.info(ExchangerPrelude.class.toString(), "ExchangerPrelude is detached");
			content.dismiss();
		}
	}

	/**
	 * Strips 0x and parses the rest as hex: 0x1 gives 1, which is LinearLayout.VERTICAL, while any
	 * other number or non-hex text falls back to HORIZONTAL with an error logged.
	 */
	private int parseOrientation(String orientation) {
		int result = LinearLayout.HORIZONTAL;
		try {
			Logger.info("An orientation for the ExchangerPrelude is set in the layout xml : " + orientation);
			result = Integer.parseInt(orientation.replace(HEX_PREFIX, ""), 16);
			if (result != LinearLayout.HORIZONTAL && result != LinearLayout.VERTICAL) {
				result = LinearLayout.HORIZONTAL;
				Logger.error("The orientation for the ExchangerPrelude in the xml file is not supported. Please use one of the following: horizontal, vertical");
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Logger.error("The orientation for the ExchangerPrelude in the xml file is not supported. Please use one of the following: horizontal, vertical");
		}
		return result;
	}
	
	
}
