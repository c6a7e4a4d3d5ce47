/*
 * Full-screen, title-less base on BaseActivity that reports start and stop to EasyTracker and,
 * once Initialize has set the layout and fetched a tracker, sends named screen views. Initialize
 * must run before GAsendView, since the tracker stays null until then.
 */
package com.torsavia.siemsi.component;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.valvinor.datahandler.BaseActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class BaseSplashBanner  extends BaseActivity {
	
	private GoogleAnalytics mGaInstance = null;
	private Tracker mGaTracker = null;
	
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The window feature is requested here, before Initialize calls setContentView, as Android
        // requires.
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
	    // This runs the parent's onStart directly, not this class's override, so no EasyTracker
	    // activityStart happens here.
	    super.onStart();
		mGaTracker.sendView(screen_name);
	}
}
