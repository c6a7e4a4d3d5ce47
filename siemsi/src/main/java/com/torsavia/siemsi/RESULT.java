/*
 * Shows a randomly drawn card number from 1 to 28 in Thai digits and keeps it in Cache.card_number
 * for the save screen. ReloadLayout picks one of two layouts, and the overridden Initialize passes
 * it to the base class and then adds an AdMob banner, which onDestroy releases. Tapping the stick
 * or pressing back opens MainHome, and the read button opens ReSultsave; each of these finishes
 * this screen.
 */
package com.torsavia.siemsi;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.torsavia.siemsi.component.GoogleAnalyticsActivity;
import com.torsavia.siemsi.component.PaserNumber;
import com.torsavia.siemsi.component.Resource;
import com.torsavia.siemsi.org.Cache;
import com.torsavia.siemsi.org.MyDataStorage;
import com.torsavia.siemsi.org.Shared;

import java.util.Calendar;

/*
 * Result Activity
 * ยอดทำนาย or อ่านไพ่
 * */
public class RESULT extends GoogleAnalyticsActivity {
	private boolean out = false;
	protected AdView mAdView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.w("siemsi horoscope", "Result Activity");
		super.onCreate(savedInstanceState);
		ReloadLayout();
	}

	private void ReloadLayout() {
		Resource src = Shared.getResource();
		Cache.background = MyDataStorage.getIntData(getBaseContext(),
				MyDataStorage.KEY_BACKGROUND, 0);
		// Calendar.DAY_OF_WEEK runs 1 to 7, so the default -1 never matches: with no stored day
		// and a network, results_no_link is used.
		int old_day = MyDataStorage.getIntData(getBaseContext(), "OLD_DAY2", -1);
		int current_day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

		if (checkInternetConnection() && current_day != old_day) {
			Initialize(R.layout.results_no_link);
			LinearLayout Layout = (LinearLayout) findViewById(R.id.contentlayout);
			// Both branches apply the same 0 to 9 background guard, but to different root views:
			// contentlayout in one layout and Layout in the other.
			if (Cache.background >= 0 && Cache.background <= 9) {
				Layout.setBackgroundResource(src.backgroundFulls[Cache.background]);
			}
		} else {
			Initialize(R.layout.results);
			RelativeLayout Layout = (RelativeLayout) findViewById(R.id.Layout);
			if (Cache.background >= 0 && Cache.background <= 9) {
				Layout.setBackgroundResource(src.backgroundFulls[Cache.background]);
			}
		}
		
		// The btn_save view serves as the read button here, showing ReadButtonId and opening
		// ReSultsave.
		ImageView readButton = (ImageView) findViewById(R.id.btn_save);
		readButton.setBackgroundResource(src.ReadButtonId);
		readButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(RESULT.this, ReSultsave.class);
				startActivity(intent);
				RESULT.this.finish();
			}
		});

		ImageView stick = (ImageView) findViewById(R.id.im_bg);
		stick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RESULT.this.onBackPressed();
			}
		});

		if (!out) {
			soundEffect();
		}

		// Math.random() is in [0,1), so this yields 1 to 28. For example, 0.999 gives 27 + 1 = 28.
		int card_number = (int) (Math.random() * 28) + 1;

		TextView number = (TextView) findViewById(R.id.textView1);
		Log.w("Start doing", "xx");
		
		//แปลงเลขใหเัป็นเลขไทย
		String thai_num = PaserNumber.getInstance().getThaiNumber(card_number);
		number.setText(thai_num);

		if (card_number >= 1 && card_number <= 28) {
			Cache.card_number = card_number;
		}
	}

	private boolean checkInternetConnection() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected();
	}

	/**
	 * The same mainlayout id is cast to LinearLayout for results and to FrameLayout for
	 * results_no_link, and any other layout id adds no banner. Every exception is caught and
	 * dropped, so a failed ad setup leaves the screen shown without a banner.
	 */
	protected void setAdmob(int layoutResID) {

		try {
			mAdView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			switch (layoutResID) {
			case R.layout.results:
				LinearLayout layout = (LinearLayout) findViewById(R.id.mainlayout);
				AdRequest adRequest = new AdRequest();
				mAdView.loadAd(adRequest);
				layout.addView(mAdView);
				break;

			case R.layout.results_no_link:
				FrameLayout layout2 = (FrameLayout) findViewById(R.id.mainlayout);
				AdRequest adRequest2 = new AdRequest();
				mAdView.loadAd(adRequest2);
				layout2.addView(mAdView);
				break;
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void Initialize(int layoutResID) {
		// super.Initialize runs first so that mainlayout exists when setAdmob looks it up.
		super.Initialize(layoutResID);
		setAdmob(layoutResID);
	}

	@Override
	public void onDestroy() {
		// mAdView stays null if the AdView constructor threw, hence the check.
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Opens MainHome and finishes this screen.
		Intent intent = new Intent(this, MainHome.class);
		startActivity(intent);
		RESULT.this.finish();
	}

	@Override
	public void onStart() {
		super.GAsendView("randomnumber");
	}

	/**
	 * Creates a new MediaPlayer for drop01 on each call and starts it at once.
	 */
	private void soundEffect() {

		MediaPlayer soundEFFECT = MediaPlayer.create(this.getApplicationContext(), R.raw.drop01);
		soundEFFECT.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release(); // a new player each time: let it go once played
			}
		});
		soundEFFECT.start();
	}
}
