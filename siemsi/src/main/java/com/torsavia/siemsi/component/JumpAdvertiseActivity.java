/*
 * Records the current date as yyyy-MM-dd under KEY_DAILY, writing only when it differs from the
 * stored value, so there is at most one write per calendar day.
 */
package com.torsavia.siemsi.component;

import android.annotation.SuppressLint;

import com.torsavia.siemsi.org.MyDataStorage;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class JumpAdvertiseActivity extends ChildAdvertiseActivity {
	
	/** For Jump ad */
	@SuppressLint("SimpleDateFormat")
	public void JumpAd()
	{
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String current = df.format(c.getTime());
		String old = MyDataStorage.getStrData(getBaseContext(), MyDataStorage.KEY_DAILY, "0000-00-00");
		// Dates are compared as strings, and the device's local calendar decides the day.
		if(!current.equals(old)){
		
			MyDataStorage.setStrData(getBaseContext(), MyDataStorage.KEY_DAILY, current);
		}
	}

}
