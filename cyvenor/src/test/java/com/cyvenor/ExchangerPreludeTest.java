package com.cyvenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The prelude, and the retry of a tap left unsent. */
@RunWith(RobolectricTestRunner.class)
public class ExchangerPreludeTest {
    private Activity activity;
    private final Host host = new Host();

    @Before
    public void start() throws Exception {
        activity = Host.activity();
        Host.started(activity);
        StandInServer.reset();
    }

    @Test
    public void preludeShowsIconsAndAnIconTapIsSentEvenAfterAFailureAndShowsTheFullScreen() {
        ExchangerPreludeConfig config = new ExchangerPreludeConfig();
        config.setIconNumber(2);
        Exchanger.showPrelude(activity, host, config);
        // Waits for one prelude overlay that holds exactly two visible image buttons, the count
        // set above.
        assertTrue(Host.waitFor(() -> Host.overlays(activity, PreludeOverlay.class).size() == 1
                && Host.buttons(Host.overlays(activity, PreludeOverlay.class).get(0)).size() == 2, 20000));
        // Each icon shown is fetched once; the icon for id 201 is not fetched by the prelude.
        assertEquals(1, StandInServer.requests("/img/icon-101.png").size());
        assertEquals(1, StandInServer.requests("/img/icon-102.png").size());
        assertTrue(StandInServer.requests("/img/icon-201.png").isEmpty());
        assertTrue(Host.requested("/impression"));
        // The impression carries view_id=3 and num=2, matching the two icons.
        assertTrue(StandInServer.requests("/impression").get(0).contains("view_id=3&num=2"));

        // With /tap failing, the click below cannot be delivered, so the SDK has to keep the tap
        // for a retry.
        StandInServer.fail("/tap");
        Host.buttons(Host.overlays(activity, PreludeOverlay.class).get(0)).get(0).performClick();
        assertTrue(Host.requested("/tap"));
        SharedPreferences prefs = Exchanger.getInstance().getPreferences();
        assertTrue(Host.waitFor(() -> Host.overlays(activity, ExView.class).size() == 1, 20000));
        assertTrue(Host.waitFor(() -> host.events.contains("show"), 10000));
        // The unsent tap is stored as JSON in the SDK's preferences with app_id 101.
        assertTrue(prefs.getString("notifs_list", "").contains("\"app_id\":\"101\""));
        // the server is back: the sender's next round sends it
        StandInServer.reset();
        assertTrue(Host.requested("/tap"));
        assertTrue(StandInServer.requests("/tap").get(0).contains("app_id=101"));
        // "[]" shows that the stored list was emptied after the resend succeeded.
        assertTrue(Host.waitFor(() -> "[]".equals(prefs.getString("notifs_list", "")), 10000));

        Exchanger.dismissPrelude();
        assertTrue(Host.waitFor(() -> Host.overlays(activity, PreludeOverlay.class).isEmpty(), 10000));
    }

    @Test
    public void configKeepsItsValuesAgainstOutOfRangeSettersAndBadJson() {
        ExchangerPreludeConfig config = ExchangerPreludeConfig.buildFromJSONString(
                "{\"orientation\":\"vertical\",\"position\":\"bottom-left\",\"size\":80,\"number\":3}");
        // "bottom-left" maps to Gravity.BOTTOM | Gravity.LEFT and "vertical" maps to
        // LinearLayout.VERTICAL.
        assertEquals(LinearLayout.VERTICAL, config.getOrientation());
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, config.getPosition());
        assertEquals(80, config.getIconSize());
        assertEquals(3, config.getIconNumber());
        // Size 125, number 6, orientation 7 and CENTER are each rejected, so every getter still
        // returns the value read from the JSON.
        config.setIconSize(125);
        config.setIconNumber(6);
        config.setOrientation(7);
        config.setPosition(Gravity.CENTER);
        assertEquals(80, config.getIconSize());
        assertEquals(3, config.getIconNumber());
        assertEquals(LinearLayout.VERTICAL, config.getOrientation());
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, config.getPosition());
        // Unparseable JSON gives a config with the defaults: size 50 and position top-right.
        config = ExchangerPreludeConfig.buildFromJSONString("{not json");
        assertEquals(50, config.getIconSize());
        assertEquals(Gravity.TOP | Gravity.RIGHT, config.getPosition());
    }
}
