package com.cyvenor;

import android.webkit.JavascriptInterface;

/**
 * The {@link ExchangerJsBridge} provides some javascript interface for html loaded in a WebView.
 *
 */
final class ExchangerJsBridge {

    /**
     * Show full screen from javascript interface.
     */
    @JavascriptInterface
    public void showFullScreenForJS(final boolean showOnlyIfLoaded) {
        // No activity and no listener, so the view opens on the activity given to start().
        Exchanger.showFullScreen(null, null, showOnlyIfLoaded);
    }

    /**
     * Show finish screen from javascript interface.
     */
    @JavascriptInterface
    public void showFinishScreenForJS(final boolean showOnlyIfLoaded) {
        Exchanger.showFinishScreen(null, null, showOnlyIfLoaded);
    }

    /**
     * Show prelude built from the given JSON configuration from javascript interface.
     */
    @JavascriptInterface
    public void showPreludeForJS(final String adplayTag) {
        // The page's string is parsed by ExchangerPreludeConfig. The prelude shows on the activity
        // given to start().
        Exchanger.showPrelude(null, null, ExchangerPreludeConfig.buildFromJSONString(adplayTag));
    }
}
