/*
 * Builds the ExchangerPrelude view directly, in two ways. The first uses a listener and a config,
 * and checks the icons and a /view refresh once the window is made visible. The second uses an
 * empty attribute set and checks that the view still loads icons.
 */
package com.cyvenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The ExchangerPrelude view, built with listener and config or from a layout. */
@RunWith(RobolectricTestRunner.class)
public class ExchangerPreludeViewTest {

    @Test
    public void preludeViewShowsIconsAndRefreshesWhileAttached() throws Exception {
        Activity activity = Host.activity();
        Host.started(activity);
        StandInServer.reset();
        ExchangerPreludeConfig config = ExchangerPreludeConfig.buildFromJSONString("{\"orientation\":\"vertical\",\"number\":3}");
        ExchangerPrelude prelude = new ExchangerPrelude(activity, new Host(), config);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(prelude);
        // Three buttons, the number set in the JSON config.
        assertTrue(Host.waitFor(() -> Host.buttons(prelude).size() == 3, 20000));
        // The icon row is the first child of the prelude's first child, and its orientation
        // follows the "vertical" config.
        LinearLayout row = (LinearLayout) ((ViewGroup) prelude.getChildAt(0)).getChildAt(0);
        assertEquals(LinearLayout.VERTICAL, row.getOrientation());
        Host.visible(prelude);
        // prelude_refresh_timing is 2 s on the stand-in server
        assertTrue(Host.waitFor(() -> StandInServer.requests("/view").size() >= 1, 15000));
        content.removeView(prelude);

        // With no attributes given, the view still fills itself with icons.
        ExchangerPrelude fromLayout = new ExchangerPrelude(activity, Robolectric.buildAttributeSet().build());
        content.addView(fromLayout);
        assertTrue(Host.waitFor(() -> Host.buttons(fromLayout).size() > 0, 20000));
    }
}
