package com.torsavia.siemsi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/** Plays the device's part for the app under Robolectric, and follows it from screen to screen. */
public final class App {

	private App() {
	}

	/**
	 * Robolectric with Apache HttpClient whole from its own jar: android-all holds a few of its
	 * classes (SSLSocketFactory among them), and HttpConnection can't reach https through the mix.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> test) throws InitializationError {
			super(test);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Leaves org.apache.http classes to the test class path, so the jar's own copies load
			// instead of those in android-all.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.").build();
		}
	}

	/** The sounds the app has loaded. */
	public static final List<Object> sounds = new ArrayList<Object>();

	/** A phone's sounds and accelerometer. */
	public static void device() {
		// Cleared on each call, so each test counts only the sounds it loaded itself.
		sounds.clear();
		// Every data source the app prepares is recorded; each plays for 1000 ms and is ready with
		// no delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			sounds.add(ds);
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Added only when absent, so calling this twice doesn't register a second accelerometer.
		if (sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
			shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
	}

	/** Starts the activity that from asked for, as the system would. */
	public static <T extends Activity> T follow(Activity from) {
		return App.<T>start(from).get();
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> start(Activity from) {
		// This takes the intent off the queue: a second call on the same activity sees the next
		// start, or fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		try {
			// Only explicit intents work, since the class comes from the component's name.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start and resume, and makes it visible.
			return Robolectric.buildActivity(cls, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The resource a view's background, or an ImageView's image, was made from. */
	public static int image(View view, boolean background) {
		Drawable drawable = background ? view.getBackground() : ((ImageView) view).getDrawable();
		// 0 when there is no drawable, or when it wasn't made from a resource.
		return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
	}

	/** Lets the clock run for ms on the main looper. */
	public static void pass(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until the condition holds, while background threads work. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		// 10000 ms is 10,000,000,000 ns.
		long end = System.nanoTime() + timeoutMs * 1000000L;
		while (System.nanoTime() < end) {
			// idle() runs only tasks already due and doesn't move the clock; the sleep below gives
			// background threads real time.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a failure.
				return false;
			}
		}
		// One last check, so a condition met during the final sleep still counts.
		return condition.getAsBoolean();
	}

	/** The visible views of a class in a view tree. */
	public static List<View> find(View view, Class<?> cls) {
		List<View> found = new ArrayList<View>();
		// An invisible group is still searched, so a visible child under it is returned.
		if (view.getVisibility() == View.VISIBLE && cls.isInstance(view)) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) view).getChildAt(i), cls));
			}
		}
		return found;
	}

	/** The screen: the activity, its texts and the names of its images, and an open dialog. */
	public static String describe(Activity activity, Dialog dialog) {
		StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
		describe(activity.getWindow().getDecorView(), out, "  ");
		if (dialog != null && dialog.isShowing()) {
			out.append("  dialog:\n");
			describe(dialog.getWindow().getDecorView(), out, "    ");
		}
		return out.toString();
	}

	private static void describe(View view, StringBuilder out, String indent) {
		// Unlike find, an invisible view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only ids in the app's own package (top byte 0x7f) get a name; framework and generated
		// ids stay unnamed.
		String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
				? view.getResources().getResourceEntryName(view.getId()) : "";
		String images = image(view.getBackground()) + (view instanceof ImageView ? image(((ImageView) view).getDrawable()) : "");
		// && binds first: a line is written for a TextView with text, or for any view with an
		// image.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0 || images.length() > 0) {
			out.append(indent).append(view.getClass().getSimpleName()).append(name.isEmpty() ? "" : " " + name)
					.append(images).append(view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "").append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Children keep the parent's indent, so the listing stays flat.
				describe(((ViewGroup) view).getChildAt(i), out, indent);
			}
		}
	}

	private static String image(Drawable drawable) {
		int id = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
		// A drawable not made from a resource shows its class name; no drawable adds nothing.
		return id > 0 ? " [" + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) + "]"
				: drawable == null ? "" : " [" + drawable.getClass().getSimpleName() + "]";
	}
}
