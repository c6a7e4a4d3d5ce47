/*
 * Extends the splash base with a banner: Initialize sets the layout and tracker, then adds and
 * loads an AdView in mainlayout, and onDestroy frees it.
 */
package com.torsavia.siemsi.component;

import android.annotation.SuppressLint;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.Log;
import com.torsavia.siemsi.R;
import com.torsavia.siemsi.org.MyDataStorage;

public class BaseSplashBannerAd extends BaseSplashBanner {
	
	public AdView mAdView = null;
	
	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	private void setAdmob()
	{
		try
		{
			mAdView = new AdView(this, MyDataStorage.BANNER_SIZE, "YOUR_ADMOB_PUBLISHER_ID");
			LinearLayout yourLayout = (LinearLayout) findViewById(R.id.mainlayout);
			yourLayout.addView(mAdView);
			AdRequest adReq = new AdRequest();
			mAdView.loadAd(adReq);
		} catch(Exception e){
			// Errors are only logged, and the splash still shows without an ad.
			Log.e("The admob is error");
		}
	}
	
	/** Global initialize */
	@Override
	protected void Initialize(int layoutResID) {
				super.Initialize(layoutResID);
				setAdmob();
	}
	@Override
	public void onDestroy() {
		// Null only when AdView construction threw or Initialize never ran.
		if (mAdView != null) {
		  mAdView.destroy();
		}
		super.onDestroy();
	}

}
