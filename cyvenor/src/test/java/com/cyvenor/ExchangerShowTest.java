package com.cyvenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The full screen and the finish screen, with their listener, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class ExchangerShowTest {
    private Activity activity;
    private Host host = new Host();

    @Before
    public void start() throws Exception {
        activity = Host.activity();
        Host.started(activity);
        StandInServer.reset();
    }

    /**
     * Asserts that exactly one ExView overlay appears within 20 s and returns it.
     */
    private ExView shown() {
        assertTrue(Host.waitFor(() -> Host.overlays(activity, ExView.class).size() == 1, 20000));
        return Host.overlays(activity, ExView.class).get(0);
    }

    private void gone() {
        assertTrue(Host.waitFor(() -> Host.overlays(activity, ExView.class).isEmpty(), 10000));
    }

    @Test
    public void fullScreenShowsReportsTheImpressionAndDismissesOnCloseAndOutside() {
        Exchanger.showFullScreen(activity, host);
        ExView view = shown();
        assertTrue(Host.waitFor(() -> host.events.contains("show"), 10000));
        // The first listener call is startWaiting.
        assertEquals("startWaiting", host.events.get(0));
        assertTrue(Host.requested("/impression"));
        // The impression id of the full screen starts with "full-".
        assertTrue(StandInServer.requests("/impression").get(0).contains("impression_id=full-"));
        List<ImageView> buttons = Host.buttons(view);
        assertEquals(1, buttons.size());
        buttons.get(0).performClick();
        gone();
        assertTrue(Host.waitFor(() -> host.events.contains("dismiss " + ExchangerListener.DISMISS_CLOSE_BUTTON), 10000));

        // right after a show the next one is still being prepared
        Exchanger.showFullScreen(activity, host, true);
        assertTrue(Host.waitFor(() -> host.events.contains("notPossible " + ExchangerListener.SHOW_NOTICE_NOT_LOADED), 10000));

        // Waits for the next full screen to be prepared before showing again.
        assertTrue(Host.waitFor(() -> ExViewManager.hasDialogView(ExViewManager.TYPE_DIALOG), 20000));
        Exchanger.showFullScreen(activity, host, true);
        view = shown();
        ((android.view.ViewGroup) view.getChildAt(0)).performClick();
        gone();
        assertTrue(Host.waitFor(() -> host.events.contains("dismiss " + ExchangerListener.DISMISS_OUTSIDE), 10000));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void finishScreenDismissedByFinishClosesTheActivity() {
        // Bitmap 2 of the dialog bitmaps is the one the finish button shows; comparing by identity
        // picks that button out of the two.
        Bitmap finish = AdLoader.getBitmaps(ExViewManager.TYPE_DIALOG).get(2);
        Exchanger.showFinishScreen(activity, host);
        ExView view = shown();
        List<ImageView> buttons = Host.buttons(view);
        assertEquals(2, buttons.size());
        for (ImageView button : buttons) {
            if (((BitmapDrawable) button.getDrawable()).getBitmap() == finish) {
                button.performClick();
            }
        }
        assertTrue(Host.waitFor(() -> host.events.contains("dismiss " + ExchangerListener.DISMISS_FINISH_BUTTON), 10000));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishScreenWithNothingLoadedClosesUnlessTheListenerKeepsIt() throws Exception {
        // A show with no listener uses up the prepared full screen, so the finish screen below has
        // nothing loaded.
        Exchanger.showFullScreen(activity, null);
        ExView view = shown();
        view.dismiss();
        gone();
        // onShowNotPossible returns keepActivity: true keeps the activity, and false lets the SDK
        // finish it.
        host.keepActivity = true;
        Exchanger.showFinishScreen(activity, host, true);
        assertTrue(Host.waitFor(() -> host.events.contains("notPossible " + ExchangerListener.SHOW_NOTICE_NOT_LOADED), 10000));
        assertFalse(activity.isFinishing());
        host.keepActivity = false;
        Exchanger.showFinishScreen(activity, host, true);
        assertTrue(Host.waitFor(activity::isFinishing, 10000));
        // Only the two refusals are recorded, each with reason 3, the value of
        // SHOW_NOTICE_NOT_LOADED matched above; the show without a listener adds no event.
        assertEquals(Arrays.asList("notPossible 3", "notPossible 3"), host.events);
    }
}
