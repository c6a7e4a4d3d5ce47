package com.cyvenor;

import android.app.Activity;

/**
 * Definition of the listener interface for the Exchanger views.
 * It allows the catch of some actions that occur in the corresponding View (onStartWaiting, onShow, onShowNotPossible and onDismiss)
 */
public interface ExchangerListener {
	
	/**
	 * Codes in the SHOW_, DISMISS_ and ERROR_ groups reuse the same values, and 0 appears in all
	 * three, so a code only has meaning together with the callback that delivered it.
	 */
	public static final int SHOW_ERROR_NO_APPLICATION = 0;
	public static final int SHOW_ERROR_GUI = 1;
	public static final int SHOW_NOTICE_APPLI_ALL_INSTALLED = 2;
	public static final int SHOW_NOTICE_NOT_LOADED = 3;
	
	/**
	 * These are passed as the source of onDismiss. Never compare them against SHOW_ constants,
	 * which overlap numerically.
	 */
	public static final int DISMISS_BACK_BUTTON = 0;
	public static final int DISMISS_CLOSE_BUTTON = 1;
	public static final int DISMISS_FINISH_BUTTON = 2;
	public static final int DISMISS_OUTSIDE = 3;
	public static final int DISMISS_OPEN_URL = 4;
	public static final int DISMISS_DOWNLOAD = 5;
	
	public static final int ERROR_NO_APPLICATION = 0;
	public static final int ERROR_GUI = 1;
	
	public void onStartWaiting(Activity activity);
	
	/**
	 * Method called when the view is ready to be shown. 
	 * 
	 * @param hostActivity	the activity on which it will be shown 
	 */
	public void onShow(Activity hostActivity);
	
	/**
	 * Method called when the view was not possible to be shown. 
	 * 
	 * @param hostActivity	The initial activity when the show was called
	 * @param reason		the reason of the show not possible defined with one of the constants ExchangerListener.SHOW_ERROR_* 
	 * 						or ExchangerListener.SHOW_NOTICE_*
	 */
	public boolean onShowNotPossible(Activity hostActivity, int reason);
	
	/**
	 * Method called to catch the dismiss of the view. 
	 * 
	 * @param hostActivity	The initial activity when the show was called
	 * @param source		the source of the dismiss defined with one of the constants ExchangerListener.DISMISS_*
	 */
	public void onDismiss(Activity hostActivity, int source);

}
