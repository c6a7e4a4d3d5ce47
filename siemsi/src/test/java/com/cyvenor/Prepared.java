package com.cyvenor;

/** Lets the app's tests see when the Exchanger SDK has a full screen ready. */
public final class Prepared {
    private Prepared() {
    }

    public static boolean fullScreen() {
        // Tests poll this through App.waitFor until the SDK has a dialog view of TYPE_DIALOG
        // ready.
        return ExViewManager.hasDialogView(ExViewManager.TYPE_DIALOG);
    }
}
