/*
 * Adds a banner ad on top of the analytics base: after the layout is set, an AdView is appended to
 * the mainlayout LinearLayout and loaded, and it is destroyed with the activity.
 */
package com.torsavia.siemsi.component;

import android.annotation.SuppressLint;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.torsavia.siemsi.R;
import com.torsavia.siemsi.org.MyDataStorage;

public class AdvertiseActivity extends GoogleAnalyticsActivity {
	
protected AdView mAdView = null;
	
	@SuppressLint({ "Recycle", "NewApi" })
	public void setAdmob()
	{
		
		try
		{
			mAdView = new AdView(this, MyDataStorage.BANNER_SIZE, "YOUR_ADMOB_PUBLISHER_ID");
			LinearLayout yourLayout = (LinearLayout) findViewById(R.id.mainlayout);
			yourLayout.addView(mAdView);
			AdRequest adReq = new AdRequest();
			Log.e("chud","tick: ");
			mAdView.loadAd(adReq);
		} catch(Exception e){
			Log.e("chud","The admob is error");
		}
	}
	
	/** Global initialize */
	@Override
	protected void Initialize(int layoutResID) {
				super.Initialize(layoutResID);
				// Create an ad. 
				setAdmob();
	}
	@Override
	public void onDestroy() {
		// mAdView is assigned before addView, so it is destroyed even if adding it failed.
		if (mAdView != null) {
		  mAdView.destroy();

		}
		super.onDestroy();
	}
}
