/*
 * Sends the back key to a new MainHome screen and finishes this one instead of returning to the
 * previous activity.
 */
package com.torsavia.siemsi.component;

import android.content.Intent;

import com.torsavia.siemsi.MainHome;

public class ChildActivity extends GoogleAnalyticsActivity {

	@Override
	public void onBackPressed() {
		Intent intent = new Intent( this, MainHome.class);
		startActivity(intent);	
		finish();
	}
}
