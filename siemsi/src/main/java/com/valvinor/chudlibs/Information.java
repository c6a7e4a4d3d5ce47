package com.valvinor.chudlibs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.Window;

/**
 * Holds one no-title dialog shown over an activity, and the image it may show.
 */
public class Information {
	public static Bitmap IMG = null;
	private static Dialog dialog = null;

	public static void showActivityDialog_notitle(Activity activity, int layoutId) {
		// Only one dialog is tracked, so any dialog still showing is dismissed first.
		close_dialog();
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutId);
		dialog.show();
	}

	/**
	 * The activity argument is ignored. Before the first showActivityDialog_notitle this returns
	 * null.
	 */
	public static Dialog getInstanceDialog(Activity activity) {
		return dialog;
	}

	public static void close_dialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
