/*
 * Supplies the host app's side of the SDK under Robolectric: an activity with the INTERNET
 * permission, a started SDK, and an ExchangerListener that records each call as a string. Tests
 * poll with waitFor, which runs the main looper between checks so that work posted there gets
 * done. They inspect the SDK's overlays and image buttons through the shadow window manager.
 */
package com.cyvenor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** The host application's part for the SDK under Robolectric: an activity, a listener, waits. */
final class Host implements ExchangerListener {
    /**
     * Listener calls in arrival order, as "startWaiting", "show", "dismiss <source>" or
     * "notPossible <reason>".
     */
    final List<String> events = new ArrayList<String>();
    boolean keepActivity = false;

    /** An activity of an application that holds the INTERNET permission. */
    static Activity activity() throws Exception {
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.requestedPermissions = new String[] {Manifest.permission.INTERNET};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        return activity;
    }

    /** Starts the SDK in test mode and waits until a full screen is prepared. */
    static void started(Activity activity) {
        Exchanger.start(activity, "KEY1", true);
        assertTrue(waitFor(() -> ExViewManager.hasDialogView(ExViewManager.TYPE_DIALOG), 20000));
    }

    /**
     * Polls every 20 ms until the condition holds or timeoutMs passes; a timeout of 20000 puts the
     * deadline 20,000,000,000 ns away. Each round idles the main looper so that tasks posted by
     * the SDK run. An interrupt returns false, and the condition is checked once more at the
     * deadline.
     */
    static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.nanoTime() + timeoutMs * 1000000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** The window manager's part: tells the window of an attached view that it is on screen. */
    static void visible(View view) {
        // handleAppVisibility is not a public method of ViewRootImpl, so it is called by
        // reflection.
        ReflectionHelpers.callInstanceMethod(view.getViewRootImpl(), "handleAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }

    static boolean requested(String path) {
        return waitFor(() -> !StandInServer.requests(path).isEmpty(), 20000);
    }

    /** The views the SDK added over the activity's window, of the given class. */
    static <T extends View> List<T> overlays(Activity activity, Class<T> cls) {
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        List<T> found = new ArrayList<T>();
        for (View view : wm.getViews()) {
            if (cls.isInstance(view)) {
                found.add(cls.cast(view));
            }
        }
        return found;
    }

    /** The visible image buttons of a view tree. */
    static List<ImageView> buttons(View view) {
        List<ImageView> found = new ArrayList<ImageView>();
        // Only visible ImageViews are counted and a hidden ImageView is skipped, while every
        // ViewGroup is searched whatever its visibility.
        if (view instanceof ImageView && view.getVisibility() == View.VISIBLE) {
            found.add((ImageView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(buttons(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    public void onStartWaiting(Activity activity) {
        events.add("startWaiting");
    }

    public void onShow(Activity hostActivity) {
        events.add("show");
    }

    /**
     * Returning true asks the SDK to keep the activity open, and false lets it finish, as the show
     * tests check.
     */
    public boolean onShowNotPossible(Activity hostActivity, int reason) {
        events.add("notPossible " + reason);
        return keepActivity;
    }

    public void onDismiss(Activity hostActivity, int source) {
        events.add("dismiss " + source);
    }
}
