/*
 * Drives one user session through the app and prints what it sees instead of asserting. It reaches
 * MainHome and dismisses its first dialog. Before each ad step it waits on Prepared.fullScreen;
 * then a resume, each of the first two buttons in the main layout, and the back key each open an
 * overlay window, which close taps shut. Overlays are read from the windows that Robolectric's
 * ShadowWindowManagerImpl holds for the activity's window manager. The run ends by listing the
 * requests StandInServer has recorded.
 */
package com.torsavia.siemsi;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.cyvenor.Prepared;
import com.valvinor.chudlibs.Information;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.StandInServer;

/**
 * The start command (see README): launches MainActivity under Robolectric against the stand-in
 * servers, lets the 3 s splash pass and prints each screen it reaches; then uses the home
 * screen's ad calls as a user would: the prelude on resume, the two full-screen buttons and back.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		// Started before any activity is built, so requests made during setup find the server;
		// start returns at once if the server already runs in this JVM.
		StandInServer.start();
		App.device();
		// setup() drives the activity through create, start, postCreate, resume and visible.
		Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println(App.describe(splash, null));
		App.pass(3000);
		// The controller is kept, not just the activity, because the pause and resume below go
		// through it.
		ActivityController<MainHome> controller = App.start(splash);
		MainHome home = controller.get();
		// the splash banner and the Exchanger SDK work in the background meanwhile
		App.waitFor(() -> Information.getInstanceDialog(home) != null && Information.getInstanceDialog(home).isShowing(), 10000);
		System.out.println(App.describe(home, Information.getInstanceDialog(home)));
		Information.close_dialog();
		SensorManager sm = (SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
		// Nothing reports sensor accuracy under Robolectric, so MainHome's callback is called
		// directly with the accelerometer and high accuracy.
		home.onAccuracyChanged(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_STATUS_ACCURACY_HIGH);

		// Each ad step first waits, up to 20 s, until Prepared.fullScreen reports true.
		App.waitFor(Prepared::fullScreen, 20000);
		// Pausing and resuming through the controller fires onPause and onResume on MainHome.
		controller.pause().resume();
		App.waitFor(() -> overlays(home).contains("PreludeOverlay"), 10000);
		System.out.println("After a pause and resume: " + overlays(home));
		// Runs for i = 0 and 1, the first and second Button in the order App.find returns them.
		for (int i = 0; i < 2; i++) {
			App.waitFor(Prepared::fullScreen, 20000);
			List<View> buttons = App.find(home.findViewById(R.id.mainlayout), Button.class);
			// The cast is needed because App.find returns a List of View.
			System.out.println("Click \"" + ((Button) buttons.get(i)).getText() + "\"");
			buttons.get(i).performClick();
			// The wait allows for the overlay window being added after performClick returns.
			App.waitFor(() -> overlays(home).contains("ExDialogView"), 10000);
			System.out.println("  " + overlays(home));
			// close returns only after the overlay has left its parent, so the next pass starts
			// with no ExDialogView open.
			close(home, 0);
		}
		App.waitFor(Prepared::fullScreen, 20000);
		System.out.println("Back");
		home.onBackPressed();
		App.waitFor(() -> overlays(home).contains("ExDialogView"), 10000);
		System.out.println("  " + overlays(home));
		close(home, 0);
		// Reports whether tapping the first image of the overlay opened by back ended MainHome.
		System.out.println("  finish button: MainHome finishing " + home.isFinishing());
		System.out.println("Stand-in server requests:");
		// Launch never calls reset, so this lists every request recorded in this JVM.
		for (String request : StandInServer.requests()) {
			System.out.println("  " + request);
		}
	}

	/**
	 * For one ExDialogView window holding three ImageViews, this yields "ExDialogView with 3
	 * images; ", which the waits match with contains.
	 */
	private static String overlays(Activity activity) {
		ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
		StringBuilder out = new StringBuilder();
		for (View view : wm.getViews()) {
			out.append(view.getClass().getSimpleName()).append(" with ")
					.append(App.find(view, ImageView.class).size()).append(" images; ");
		}
		// The summary is rebuilt on every call, so each waitFor poll sees the current windows.
		return out.toString();
	}

	/** Clicks the overlay's first image button. */
	private static void close(Activity activity, int index) {
		ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
		for (View view : wm.getViews()) {
			// Only ExDialogView windows are clicked: with none open the method does nothing, and
			// with several, each gets its image at index tapped.
			if (view.getClass().getSimpleName().equals("ExDialogView")) {
				// get throws IndexOutOfBoundsException if the overlay holds fewer than index + 1
				// ImageViews.
				App.find(view, ImageView.class).get(index).performClick();
				// A window's root view has no parent once it is removed, so this waits up to 10 s
				// for the overlay to close.
				App.waitFor(() -> view.getParent() == null, 10000);
			}
		}
	}
}
