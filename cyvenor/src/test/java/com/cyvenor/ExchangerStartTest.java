package com.cyvenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Exchanger.start against the stand-in ad server, and the stored notifications it sends. In
 * name order: the refused starts leave no session behind, the last ones run on the started one.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExchangerStartTest {
    private final Host host = new Host();

    /**
     * A start with test mode off must fail: a later show reports SHOW_ERROR_NO_APPLICATION, and no
     * /features request is ever made.
     */
    private void refused(Activity activity) {
        Exchanger.start(activity, "KEY1", false);
        Exchanger.showFullScreen(activity, host);
        assertTrue(Host.waitFor(() -> host.events.contains("notPossible " + ExchangerListener.SHOW_ERROR_NO_APPLICATION), 20000));
        assertTrue(StandInServer.requests("/features").isEmpty());
    }

    @Test
    public void a_blockedPackageRefusesStartOutsideTestMode() throws Exception {
        Activity activity = Host.activity();
        PackageInfo blocked = new PackageInfo();
        blocked.packageName = StandInServer.BLOCKED_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(blocked);
        refused(activity);
        // The refusal still comes after exactly one /bootstrap request.
        assertEquals(1, StandInServer.requests("/bootstrap").size());
    }

    @Test
    public void b_blockedFileRefusesStartOutsideTestMode() throws Exception {
        Activity activity = Host.activity();
        File blocked = new File(StandInServer.BLOCKED_FILE);
        assertTrue(blocked.createNewFile());
        try {
            refused(activity);
        } finally {
            // Deleted in finally so that the blocked file cannot affect later tests, even when an
            // assertion fails.
            blocked.delete();
        }
    }

    /**
     * Builds one tap record in the shape kept under notifs_list; only the app id and the tap time
     * vary between records.
     */
    private static JSONObject storedTap(String appId, long tappedAt) throws Exception {
        return new JSONObject().put("app_id", appId).put("campaign_id", "c" + appId).put("package_name", "com.example.x")
                .put("data", "").put("tapped_at", tappedAt).put("status", AppAd.STATUS_TAPPED).put("impression_id", "i1")
                .put("view_id", 3).put("purpose", 1).put("test_mode", false).put("prelude", true);
    }

    @Test
    public void c_startFetchesSettingsSendsTheKeyPreparesAFullScreenAndSendsStoredTaps() throws Exception {
        Activity activity = Host.activity();
        StandInServer.reset();
        // left by an earlier run of the app: one tap eight days old, one fresh
        long now = System.currentTimeMillis();
        final SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("EXCHANGER_SDK", 0);
        // 8 * 86400000 ms is eight days (691,200,000 ms), so 998 is the old tap and 999 the fresh
        // one.
        prefs.edit().putString("notifs_list", new JSONArray().put(storedTap("998", now - 8 * 86400000L))
                .put(storedTap("999", now)).toString()).commit();
        Host.started(activity);
        assertTrue(Host.waitFor(() -> "A new version of Exchanger SDK is available".equals(ShadowToast.getTextOfLatestToast()), 5000));
        String view = StandInServer.requests("/view").get(0);
        // The ids are joined by commas, encoded as %2C, and app_key comes last because request
        // appends it after the other params.
        assertTrue(view, view.contains("ad_ids=101%2C102&petit_cross_promotion_ids=301&fullscreen_cross_promotion_ids=201&app_key=KEY1"));
        assertTrue(StandInServer.requests("/features").get(0).contains("app_key=KEY1"));
        for (String button : new String[] {"close", "back", "finish"}) {
            // Each button image is downloaded exactly once.
            assertEquals(1, StandInServer.requests("/img/" + button + ".png").size());
        }
        // The list ends empty while only one /tap went out, for 999, so the eight-day-old tap was
        // dropped without being sent.
        assertTrue(Host.waitFor(() -> "[]".equals(prefs.getString("notifs_list", "")), 10000));
        assertEquals(1, StandInServer.requests("/tap").size());
        assertTrue(StandInServer.requests("/tap").get(0).contains("app_id=999"));
    }

    @Test
    public void d_updateIsAnnouncedOnlyForANewerVersionOncePerInterval() throws Exception {
        Host.activity();
        SharedPreferences prefs = Exchanger.getInstance().getPreferences();
        StandInServer.setLatestVersion("1.0.5");
        SdkSettings.invalidate();
        prefs.edit().clear().commit();
        // 1.0.5 is not announced but 1.0.10 is, and a second call straight after returns false
        // because the announcement is made at most once per interval. Each case first calls
        // invalidate and clears the preferences.
        assertFalse(SdkSettings.checkForUpdate());
        StandInServer.setLatestVersion("1.0.10");
        SdkSettings.invalidate();
        prefs.edit().clear().commit();
        assertTrue(SdkSettings.checkForUpdate());
        assertFalse(SdkSettings.checkForUpdate());
    }
}
