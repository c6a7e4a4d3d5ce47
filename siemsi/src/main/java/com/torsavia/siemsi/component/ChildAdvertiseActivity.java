/*
 * Ad-showing activity whose back key opens MainHome and finishes itself rather than popping the
 * back stack.
 */
package com.torsavia.siemsi.component;

import android.content.Intent;

import com.torsavia.siemsi.MainHome;

public class ChildAdvertiseActivity extends AdvertiseActivity {

	/**
	 * To main 
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent( this, MainHome.class);
		startActivity(intent);	
		finish();
	}
}
