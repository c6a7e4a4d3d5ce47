/*
 * Serves as the home screen: it applies the stored background, installs one shake detector per
 * accelerometer axis in Cache.shake, and opens Main once any axis reaches its shake count. The
 * accelerometer listener is registered in onResume and removed in onPause, so shakes count only
 * while the screen is in the foreground. When a network is up it starts the splash banner and
 * Exchanger ads, and Exchanger's callbacks show and hide a shared progress spinner. Language,
 * background and card data come from Shared and Cache, which other screens also read.
 */
package com.torsavia.siemsi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvenor.Exchanger;
import com.cyvenor.ExchangerListener;
import com.torsavia.siemsi.component.BaseSplashBannerAd;
import com.torsavia.siemsi.component.Resource;
import com.torsavia.siemsi.component.Shake;
import com.torsavia.siemsi.org.Cache;
import com.torsavia.siemsi.org.MyDataStorage;
import com.torsavia.siemsi.org.Shared;
import com.torsavia.splashbanner2.SplashBanner;

/*
 * Main Home Activity for First Time
 * Shake for RandomCard
 * 
 * */
@SuppressLint("NewApi")
public class MainHome extends BaseSplashBannerAd implements
        SensorEventListener, ExchangerListener {

    private static final String APPLICATION_CODE = "YOUR_CYVENOR_APPLICATION_CODE";
	private static final int ORIENTATION = Exchanger.ORIENTATION_PORTRAIT;
	private static final boolean TEST_MODE = false;
    /**
     * Static, so it outlives this activity instance; once true, recreating MainHome does not start
     * the splash banner again.
     */
    public static boolean splashBannerStarted = false;
	
	private SensorManager mSensorManager = null;
	private Sensor mAccelerometer = null;
	/**
	 * begin_shake goes unchanged to all three detectors, while the y and z detectors take up_shake
	 * and down_shake with offsets.
	 */
	private final int begin_shake = 3;
	private final int up_shake = 3;
	private final int down_shake = -3;
	/**
	 * Only one spinner is tracked: onStartWaiting creates it, and onShow or onShowNotPossible
	 * dismiss it.
	 */
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.w("siemsi horoscope", "MainHome Activity");
		super.onCreate(savedInstanceState);
		super.Initialize(R.layout.activity_main);
		Resource src = Shared.getResource();

		RelativeLayout Layout = (RelativeLayout) findViewById(R.id.Layout);
		ImageView shakeBox = (ImageView) findViewById(R.id.im_bg);
		ImageView languageButton = (ImageView) findViewById(R.id.btn_languege);

		Cache.background = MyDataStorage.getIntData(getBaseContext(),
				MyDataStorage.KEY_BACKGROUND, 0);
		// Only stored indexes 0 to 9 select an entry of backgroundFulls; any other value keeps the
		// layout's own background.
		if (Cache.background >= 0 && Cache.background <= 9) {
			Layout.setBackgroundResource(src.backgroundFulls[Cache.background]);
		}

		// Sensor management for shake
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Index 0, 1 and 2 match event.values for x, y and z; x gets 3 and -3 as its second and
		// third arguments, y gets 4 and -4, and z gets 2 and -2.
		Cache.shake[0] = new Shake(begin_shake, up_shake, down_shake);
		Cache.shake[1] = new Shake(begin_shake, up_shake + 1, down_shake - 1);
		Cache.shake[2] = new Shake(begin_shake, up_shake - 1, down_shake + 1);

		//Set selected button and background
		languageButton.setBackgroundResource(src.LanguageButtonId);
		shakeBox.setImageResource(src.ShakeBoxId);
		
		// The static flag limits the splash banner to the first online creation, while Exchanger
		// below starts on every online creation.
		if (!splashBannerStarted && checkInternetConnection()) {
			// Splash Ads
			SplashBanner.getInstance("16", "1", false).start(this);
			splashBannerStarted = true;
		}

		if (checkInternetConnection()) {
			//Exchanger Ads
			Exchanger.start(this, APPLICATION_CODE, ORIENTATION, TEST_MODE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Undone in onPause, so each onResume registers the listener again.
		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
		Exchanger.showPrelude(this, null, null);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		for (int i = 0; i < event.values.length; i++) {
			// Truncation toward zero means readings between -1 and 1 become 0. The value 0
			// satisfies both old_shake tests, so it lets the next swing count in either direction.
			int value = (int) event.values[i];
			// A swing counts when the reading passes a threshold coming from the other side or
			// from rest. For example, if up_shake is 3 and the last value was 0, a reading of 3.8
			// truncates to 3 and does not count, while 4.2 becomes 4 and counts.
			if ((Cache.shake[i].old_shake >= 0 && value < Cache.shake[i].down_shake)
					|| (Cache.shake[i].old_shake <= 0 && value > Cache.shake[i].up_shake)) {
				Cache.shake[i].shake_num++;
				Log.w("seemsi",
						"Shake"
								+ (i == 0 ? "x" : (i == 1 ? "y" : "z"))
								+ " step 1 is Count:" + Cache.shake[i].shake_num);
				// Equality, not >=, so the jump to Main fires once when the count reaches
				// max_shake. The break skips saving old_shake for this axis and stops the other
				// axes.
				if (Cache.shake[i].shake_num == Cache.shake[i].max_shake) {
					Log.w("seemsi", "Shake step 1 is Complete.");
					Intent intent = new Intent(getApplicationContext(), Main.class);
					startActivity(intent);
					MainHome.this.finish();
					break;
				} else {
					Log.w("seemsi", "Modified Handler");
				}
			}
			// Stored after every reading, counted or not, so the next reading is tested against
			// the direction of this one.
			Cache.shake[i].old_shake = value;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
	}

	/**
	 * Attaches the option, read and language button handlers each time the accelerometer reports
	 * an accuracy change. Option opens Background and read opens SaveSave, and both finish this
	 * screen; language toggles in place.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		Log.w("seemsi", "Set option button");
		ImageView languageButton = (ImageView) findViewById(R.id.btn_languege);
		ImageView readButton = (ImageView) findViewById(R.id.btn_read);
		ImageView optionButton = (ImageView) findViewById(R.id.btn_save);
		optionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						Background.class);
				startActivity(intent);
				MainHome.this.finish();
			}
		});

		Log.w("seemsi", "Set read button");
		readButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(MainHome.this, SaveSave.class);
				startActivity(intent);
				MainHome.this.finish();
			}
		});

		Log.w("seemsi", "Set language button");
		languageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				ChangeLanguage();
			}
		});
	}

	@Override
	public void onStart() {
		super.GAsendView("Home");
	}

	@Override
	public void onBackPressed() {
		// Online, Exchanger shows its finish screen with this activity as listener; offline, a
		// local confirm dialog asks instead.
		if (checkInternetConnection()) {
			Exchanger.showFinishScreen(this, this, TEST_MODE);
		} else {
			Resource src = Shared.getResource();
			AlertDialog.Builder qDlg = new AlertDialog.Builder(this);
			qDlg.setTitle(src.confirmExitAppText);
			// The negative button carries the Yes text and finishes the activity; the positive No
			// button has no listener, so the dialog just closes.
			qDlg.setNegativeButton(src.YesText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					finish();
				}
			});
			qDlg.setPositiveButton(src.NoText,null);
			qDlg.show();
		}
	}

	/**
	 * Toggles between thai and eng, and any other stored value falls to the default and switches
	 * to thai. The new value is saved to storage, then the language and shake-box images are
	 * reloaded from the new Resource. A null language from Shared.getLanguage() throws at equals
	 * before anything changes, and every exception is only logged.
	 */
	private void ChangeLanguage() {
		try {
			Shared.Language newLanguage = Shared.Language.thai;
			String language = Shared.getLanguage();

			if (language.equals("thai")) {
				newLanguage = Shared.Language.eng;
			}
			if (language.equals("eng")) {
				newLanguage = Shared.Language.thai;
			}

			Log.w("seemsi", "Change Language :" + language);
			Shared.setLanguage(newLanguage);
			MyDataStorage.setStrData(getBaseContext(), MyDataStorage.KEY_LANGUAGE,
					Shared.getLanguage());
			Resource src = Shared.getResource();

			ImageView shakeBox = (ImageView) findViewById(R.id.im_bg);
			ImageView languageButton = (ImageView) findViewById(R.id.btn_languege);

			languageButton.setBackgroundResource(src.LanguageButtonId);
			shakeBox.setImageResource(src.ShakeBoxId);
		} catch (Exception e) {
			Log.e("tt", "Exception IIA");
		}
	}

	/**
	 * Requires an active network that reports both available and connected; with no active network
	 * it returns false without the other checks.
	 */
	private boolean checkInternetConnection() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to the SplashBanner singleton along with its request
		// code.
		SplashBanner.getInstance().onActivityResult(this, requestCode);
	}

	/**
	 * The View parameter fits an android:onClick handler; this variant passes no listener, while
	 * showFullScreenWith passes this activity so its callbacks can drive the spinner.
	 */
	public void showFullScreenWithout(View v) {
		Exchanger.showFullScreen(this, null, TEST_MODE);
	}

	public void showFullScreenWith(View v) {
		Exchanger.showFullScreen(this, this, TEST_MODE);
	}

	/**
	 * Creates a spinner only when none is showing, so repeated waits do not stack dialogs; it is
	 * not cancelable, so the user cannot close it by pressing back.
	 */
	public void onStartWaiting(Activity activity) {
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	public void onDismiss(Activity activity, int cause) {
		switch (cause) {
		default:
			return;
		}
	}

	public void onShow(Activity activity) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Dismisses the spinner as onShow does, so a show that cannot happen does not leave it
	 * spinning.
	 */
	public boolean onShowNotPossible(Activity activity, int cause) {

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		return false;
	}
}
