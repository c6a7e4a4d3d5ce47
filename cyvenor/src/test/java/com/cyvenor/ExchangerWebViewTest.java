/*
 * Checks the WebView integration without running any page script. startForWebView enables
 * JavaScript and registers an ExchangerJsBridge as "ExchangerJS", and the test calls that bridge
 * and the ExView methods a page would call. It covers a tap that opens the app's page and later
 * reports the install, a browser link, a link that no activity resolves, the prelude, and a plain
 * dismiss.
 */
package com.cyvenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** startForWebView and the JavaScript bridges, doing the page's part by hand. */
@RunWith(RobolectricTestRunner.class)
public class ExchangerWebViewTest {

    @Test
    public void bridgesShowTheScreensAndThePagesCallsTapBrowseAndDismiss() throws Exception {
        final Activity activity = Host.activity();
        WebView web = new WebView(activity);
        Exchanger.startForWebView(activity, web, "KEY1", true);
        assertTrue(Host.waitFor(() -> ExViewManager.hasDialogView(ExViewManager.TYPE_DIALOG), 20000));
        StandInServer.reset();
        assertTrue(web.getSettings().getJavaScriptEnabled());
        ExchangerJsBridge bridge = (ExchangerJsBridge) shadowOf(web).getJavascriptInterface("ExchangerJS");

        bridge.showFullScreenForJS(false);
        assertTrue(Host.waitFor(() -> Host.overlays(activity, ExView.class).size() == 1, 20000));
        ExView view = Host.overlays(activity, ExView.class).get(0);
        // The full screen is HTML content that names the advertised package.
        assertTrue(view.getContent().getHtml().contains("com.example.puzzle"));
        // Does the page's part of a tap, passing the app id, campaign id, package, page URL and
        // three further values; the overlay closes, the page URL is opened, and /tap carries the
        // ids.
        view.tapAppProcess("101", "c101", "com.example.puzzle", "http://www.banner-api.example/banners/page/101", 1, 1, "");
        assertTrue(Host.waitFor(() -> Host.overlays(activity, ExView.class).isEmpty(), 10000));
        assertEquals("http://www.banner-api.example/banners/page/101", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(Host.requested("/tap"));
        assertTrue(StandInServer.requests("/tap").get(0).contains("app_id=101&campaign_id=c101"));
        // once the app is installed, the install is reported
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.puzzle";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        assertTrue(Host.requested("/install"));

        // Each show needs a newly prepared full screen, so the test waits for one first.
        assertTrue(Host.waitFor(() -> ExViewManager.hasDialogView(ExViewManager.TYPE_DIALOG), 20000));
        bridge.showFinishScreenForJS(false);
        assertTrue(Host.waitFor(() -> Host.overlays(activity, ExView.class).size() == 1, 20000));
        // showBrowser closes the finish screen and opens the link with ACTION_VIEW, without
        // finishing the activity.
        Host.overlays(activity, ExView.class).get(0).showBrowser("http://www.banner-api.example/banners/page/7");
        assertTrue(Host.waitFor(() -> Host.overlays(activity, ExView.class).isEmpty(), 10000));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertFalse(activity.isFinishing());
        // a link that no installed app opens: the ad goes all the same
        assertTrue(Host.waitFor(() -> ExViewManager.hasDialogView(ExViewManager.TYPE_DIALOG), 20000));
        bridge.showFullScreenForJS(false);
        assertTrue(Host.waitFor(() -> Host.overlays(activity, ExView.class).size() == 1, 20000));
        shadowOf(activity.getApplication()).checkActivities(true);
        Host.overlays(activity, ExView.class).get(0).showBrowser("nosuchscheme://page/7");
        shadowOf(activity.getApplication()).checkActivities(false);
        assertTrue(Host.waitFor(() -> Host.overlays(activity, ExView.class).isEmpty(), 10000));

        // The prelude config arrives as a JSON string, here asking for one icon.
        bridge.showPreludeForJS("{\"number\":1}");
        assertTrue(Host.waitFor(() -> Host.overlays(activity, PreludeOverlay.class).size() == 1, 20000));

        assertTrue(Host.waitFor(() -> ExViewManager.hasDialogView(ExViewManager.TYPE_DIALOG), 20000));
        bridge.showFullScreenForJS(false);
        assertTrue(Host.waitFor(() -> Host.overlays(activity, ExView.class).size() == 1, 20000));
        Host.overlays(activity, ExView.class).get(0).dismiss();
        assertTrue(Host.waitFor(() -> Host.overlays(activity, ExView.class).isEmpty(), 10000));
    }
}
