package com.torsavia.siemsi;

import android.app.Activity;

import com.valvinor.chudlibs.Information;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The start command (see README): launches MainActivity under Robolectric against the stand-in
 * servers, lets the 3 s splash pass and prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		StandInServer.start();
		App.device();
		Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println(App.describe(splash, null));
		App.pass(3000);
		MainHome home = App.follow(splash);
		// the splash banner and the Exchanger SDK work in the background meanwhile
		App.waitFor(() -> Information.getInstanceDialog(home) != null && Information.getInstanceDialog(home).isShowing(), 10000);
		App.waitFor(() -> false, 3000);
		System.out.println(App.describe(home, Information.getInstanceDialog(home)));
		System.out.println("Stand-in server requests:");
		for (String request : StandInServer.requests()) {
			System.out.println("  " + request);
		}
	}
}
