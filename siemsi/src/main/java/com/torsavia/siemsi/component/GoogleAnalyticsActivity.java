/*
 * Base for the app's screens: makes the window full-screen without a title, reports start and stop
 * to EasyTracker, and after Initialize sets the layout and fetches a tracker, sends named screen
 * views. Initialize must come before GAsendView, since the tracker is null until then.
 */
package com.torsavia.siemsi.component;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class GoogleAnalyticsActivity extends Activity {
	
	private GoogleAnalytics mGaInstance = null;
	private Tracker mGaTracker = null;
	
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before Initialize calls setContentView, as Android requires for window
        // features.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
       		  	WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	/** Global initialize */
	protected void Initialize(int layoutResID){
		 super.setContentView(layoutResID);
		 mGaInstance = GoogleAnalytics.getInstance(this); 
		 mGaTracker = mGaInstance.getTracker("UA-00000000-0"); 
	}
	
	public void GAsendView(String screen_name)
	{
	    // Calls Activity.onStart directly, bypassing this class's onStart and its EasyTracker
	    // call.
	    super.onStart();
		mGaTracker.sendView(screen_name);
	}

}
