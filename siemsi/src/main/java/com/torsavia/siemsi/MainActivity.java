/*
 * Splash screen that first restores the saved language into Shared, falling back to the current
 * one. Only then does it take the splash image from Shared.getResource. Three seconds after
 * creation it opens MainHome and finishes, so Back does not return here.
 */
package com.torsavia.siemsi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import com.torsavia.siemsi.component.GoogleAnalyticsActivity;
import com.torsavia.siemsi.component.Resource;
import com.torsavia.siemsi.org.MyDataStorage;
import com.torsavia.siemsi.org.Shared;

public class MainActivity extends GoogleAnalyticsActivity {
	private Handler myHandler = null;
	private Runnable runnable = null;
	private Long time = 3000L;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.w("siemsi horoscope","MainActivity Activity");
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        super.setContentView(R.layout.mainhome);
        
        //** get saved language **//
        Shared.setLanguage(MyDataStorage.getStrData(this.getBaseContext(), MyDataStorage.KEY_LANGUAGE, Shared.getLanguage()));
        
        //** set splash picture **//
        ImageView img = (ImageView)findViewById(R.id.loading_bg);
        Resource src = Shared.getResource();
        img.setBackgroundResource(src.SplashId);
        
        /** destroy activity after 3 seconds */
        runnable = new Runnable() {
            @Override
            public void run() {
            	// Reset before MainHome opens so that MainHome starts with splashBannerStarted set to false.
            	MainHome.splashBannerStarted = false;
            	Intent intent = new Intent(MainActivity.this, MainHome.class);
            	startActivity(intent);
                finish();
            }
        };
        myHandler = new Handler();
        // The runnable is posted once from onCreate, and since time is not changed afterwards, the
        // delay is 3000 ms.
        myHandler.postDelayed(runnable, time);
        
    }
}
