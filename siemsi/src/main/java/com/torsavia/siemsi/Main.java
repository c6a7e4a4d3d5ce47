/*
 * Plays a short sound and shows the saved background. After three seconds, not counting time spent
 * paused, it opens RESULT and finishes. onCreate builds the handler and runnable, onResume
 * schedules the runnable, and onPause cancels it and keeps the remaining delay in time. This
 * relies on onResume and onPause alternating, as the activity lifecycle guarantees.
 */
package com.torsavia.siemsi;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;

import com.torsavia.siemsi.component.ChildActivity;
import com.torsavia.siemsi.component.Resource;
import com.torsavia.siemsi.org.Cache;
import com.torsavia.siemsi.org.MyDataStorage;
import com.torsavia.siemsi.org.Shared;

public class Main extends ChildActivity {
	private boolean out = false;
	private Handler handler = null;
	private Runnable runnable = null;
	/**
	 * While paused this holds the delay still left to wait; while resumed it holds the timestamp
	 * of the resume.
	 */
	private Long time = 3000L;
	private Long delay_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.w("siemsi horoscope","Main Activity");
		super.onCreate(savedInstanceState);
		super.Initialize(R.layout.main);

		Resource src = Shared.getResource();
		RelativeLayout Layout  = (RelativeLayout)findViewById(R.id.Layout);

		Cache.background = MyDataStorage.getIntData(this.getBaseContext(), MyDataStorage.KEY_BACKGROUND, 0);
		// An index outside 0 to 9 keeps the layout's own background, which matches the ten rows
		// offered by Background.
		if(Cache.background>=0 && Cache.background<=9){
			Layout.setBackgroundResource(src.backgroundFulls[Cache.background]);
		}

		if(out==false){
			soundEffect();
		}

		handler = new Handler();

		/** destroy activity after 3 seconds */
		runnable = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Main.this,RESULT.class);
				startActivity(intent);
				finish();
			}
		};

	}

	/** call when resume app */
	@Override
	public void onResume(){
		super.onResume();
		delay_time = time;
		handler.postDelayed(runnable, delay_time);
		// This is recorded after posting so that onPause can measure how long the screen stayed
		// resumed.
		time = System.currentTimeMillis();
	}

	/** call when pause activity */
	@Override
	public void onPause(){
		super.onPause();
		// Cancelling first keeps RESULT from opening while the screen is away. For example,
		// pausing 1200 ms after a 3000 ms schedule leaves 1800 ms for the next resume.
		handler.removeCallbacks(runnable);
		// keep the delay that is still left
		time = delay_time - (System.currentTimeMillis() - time);
	}

	@Override
	public void onStart() {
		super.GAsendView("Home");
	}

	private void soundEffect() {
		MediaPlayer soundEFFECT = MediaPlayer.create(getApplicationContext(), R.raw.shake02);
		soundEFFECT.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release(); // a new player each time: let it go once played
			}
		});
		soundEFFECT.start();
	}

}
