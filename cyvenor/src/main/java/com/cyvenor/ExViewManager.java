/*
 * Prepares and shows ad views on worker threads around static shared state. prepare starts a
 * thread that, holding prepareLock, loads an ad through AdLoader, refreshes the cached UI settings
 * and builds an ExDialogView into the dialogView slot. show starts a thread that, holding
 * showLock, rejects a type already marked displayed, waits for a running prepare, shows and
 * consumes the prepared view, then calls prepare again for the next request. ExView writes the
 * displayed flags through setDisplayed and reads the settings through the synchronized getters.
 */
package com.cyvenor;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/** Final class which manages initialization and display of Ad views */
final class ExViewManager {

    /**
     * View type codes, also used as ExView slot keys in displayedMap; show only handles
     * TYPE_DIALOG.
     */
    protected final static int TYPE_DIALOG = 1;
    protected final static int TYPE_FULLSCREEN = 2;
    protected final static int TYPE_PRELUDE = 3;
    /**
     * Prepared dialog view waiting to be shown; guarded by viewLock, set by createView and cleared
     * by show.
     */
    private static ExDialogView dialogView = null;
    private static EdgeView fullscreenView = null;
    private static Object viewLock = new Object(); // used for synchronization on view objects
    /**
     * Held by a prepare thread for its whole run, which is what waitForPrepare blocks on.
     */
    private static Object prepareLock = new Object();
    /**
     * Serializes show threads, so two shows never run at the same time, whatever their types.
     */
    private static Object showLock = new Object();
    /**
     * Per type, whether a view is on screen; synchronized on the map itself, and a missing entry
     * counts as not displayed.
     */
    private static Map<Integer, Boolean> displayedMap = new HashMap<Integer, Boolean>();
    private static Object settingsLock = new Object(); // used for synchronization on settings values
    /**
     * Copied from SdkSettings by loadSettings on each prepare that finds an impression; 0 until
     * then.
     */
    private static int closeButtonDensity;
    private static int animationTimeOut;
    private static int fullscreenMargin;
    /**
     * Percent of the smaller screen side keyed by orientation; loadSettings replaces the whole map
     * rather than editing it.
     */
    private static Map<Integer, Integer> fullscreenPercents = new HashMap<Integer, Integer>();
    private static int fullscreenRadius;
    private static int fullscreenOutsideAlpha;
    private static int preludeIconMargin;

    /**
     * Returns at once and prepares on a new thread. Each thread takes prepareLock for its whole
     * run, so prepares run one at a time.
     */
    protected static void prepare(final Activity activity, final int viewType) {
        Logger.trace("[Prepare] prepare process started");
        Logger.debug(ExViewManager.class.toString(), "->Prepare create thread");
        synchronized (prepareLock) {
            Thread prepare = new Thread() {
                @Override
                public void run() {
                    synchronized (prepareLock) {
                        Logger.trace("[Prepare] synchronization with other processes");
                        setPriority(Thread.NORM_PRIORITY + 2);
                        // initialize the displayed flag for this type
                        synchronized (displayedMap) {
                            // Creates a false flag only on the first prepare of a type, so a view
                            // being shown keeps its true flag.
                            if (displayedMap.get(viewType) == null) {
                                displayedMap.put(viewType, false);
                            }
                        }
                        // load a new ad
                        Logger.trace("[Prepare] preload content");
                        AdLoader.load();
                        // get new Ad and check for failed preparation
                        Logger.trace("[Prepare] get preloaded content");
                        Impression content = AdLoader.getImpression(viewType);
                        // With no impression the thread ends without touching dialogView, so an
                        // earlier prepared view stays available.
                        if (null == content) {
                            Logger.trace("[Prepare] failed to get content to show");
                            Logger.debug(ExViewManager.class.toString(), "-->Prepare finish thread without displaying : nothing to show");
                            return;
                        }

                        Logger.trace("[Prepare] fetch UI settings");
                        // Settings must be current before createView, because ExDialogView reads
                        // size, radius, margin and alpha while it is constructed.
                        loadSettings();

                        Logger.trace("[Prepare] check for bitmap");

                        Map<Integer, Bitmap> bitmaps = AdLoader.getBitmaps(viewType);
                        Logger.trace("[Prepare] instantiate desired view and manage prelude");
                        // Blocks this thread while the view builds and loads its page, up to the
                        // animation timeout.
                        createView(viewType, activity, content, bitmaps);
                        Logger.debug(ExViewManager.class.toString(), "-->Prepare finish thread");
                        Logger.trace("[Prepare] Prepare process finished");
                    }
                }
            };
            prepare.start();
        }
    }

    /**
     * Reports whether a dialog is prepared; every other type reports true.
     */
    protected static boolean hasDialogView(final int viewType) {
        synchronized (viewLock) {
            switch (viewType) {
            case TYPE_DIALOG:
                return dialogView != null;
            default:
                break;
            }
            return true;
        }
    }

    /**
     * Runs on a new thread; the start-waiting callback and the prelude timer stop happen first on
     * the caller's thread.
     */
    protected static void show(final Activity activity, final int viewType, final ExchangerListener listener, final boolean finishOnFail) {
        // notify listener if present
        ExView.notifyStartWaiting(activity, listener);
        // stop prelude refreshing for this type
        PreludeManager.stopRefreshTimer(viewType);

        Thread show = new Thread() {
            @Override
            public void run() {
                Logger.trace("[Show] synchronization with other processes");
                synchronized (showLock) {
                    // raise the current thread priority
                    setPriority(Thread.NORM_PRIORITY + 2);
                    // abort if view is already displayed
                    synchronized (displayedMap) {
                        // A view already on screen rejects the request without finishing the
                        // activity, whatever finishOnFail is.
                        if (Boolean.TRUE.equals(displayedMap.get(viewType))) { // no flag before the first prepare
                            ExView.notifyShowNotPossible(activity, ExchangerListener.SHOW_ERROR_GUI, listener, false);
                            Logger.debug(ExViewManager.class.toString(), "-->show finish thread without displaying :"
                                    + " already displayed and not yet dismissed");
                            return;
                        }
                    }

                    // Wait for eventual prepare to finish
                    waitForPrepare(viewType);
                    Logger.debug(ExViewManager.class.toString(), "[Show] try to show " + viewType);
                    // select effective view
                    synchronized (viewLock) {
                        // get the impression, check for null impression and show the appropriate view

                        switch (viewType) {
                        // The prepared view is consumed: shown, its queued apps flushed, and the
                        // slot cleared, so the next show needs a fresh prepare.
                        case TYPE_DIALOG:
                            if (null != dialogView) {
                                // otherwise show this overlay dialog
                                PreludeManager.notifyPrepareStarted(viewType);
                                dialogView.show(activity, finishOnFail, listener);
                                dialogView.getContent().flushApps();
                                dialogView = null;
                            } else {
                                // The cause passed is AdLoader's load state rather than a GUI
                                // error.
                                ExView.notifyShowNotPossible(activity, AdLoader.getLoadState(), listener, finishOnFail);
                                Logger.debug(ExViewManager.class.toString(), "-->show finish thread without displaying : nothing to display");
                            }
                            break;
                        default:
                            Logger.error(ExViewManager.class.toString(), "This kind of view is not yet implemented " + viewType);
                            break;
                        }
                    }
                    // before end of thread ensure to perform preparation for next call
                    ExViewManager.prepare(activity, viewType);
                }
            }
        };
        show.start();
    }

    /**
     * Blocks only while no dialog is ready and a prepare thread holds prepareLock; taking and
     * releasing the lock with an empty body is the wait.
     */
    private static void waitForPrepare(int viewType) {
        // wait for async prepare if no view is ready to be displayed
        boolean needToWait = false;
        synchronized (viewLock) {
            switch (viewType) {
            case TYPE_DIALOG:
                needToWait = dialogView == null;
                break;
            default:
                break;
            }
        }
        if (needToWait) {
            synchronized (prepareLock) {
                Logger.debug(ExViewManager.class.toString(), "Trick to wait for prepare process to finish");
            }
        }
    }

    /**
     * The view is built outside viewLock, so show and getView are not held up during the page
     * load; only the swap is locked.
     */
    private static void createView(int viewType, Activity activity, Impression content, Map<Integer, Bitmap> bitmaps) {
        // first update prelude management with the new impression
        PreludeManager.updateImpression(viewType, content.getPreludeImpression());

        // then create the real view
        switch (viewType) {
        case TYPE_DIALOG:
            ExDialogView dialogViewTmp = new ExDialogView(activity, content, bitmaps);
            synchronized (viewLock) {
                if (dialogView != null) {
                    // rarely, when prepare succeed but not displayed (failed or no scheduled) : flush apps
                    dialogView.getContent().flushApps();
                }
                dialogView = dialogViewTmp;
            }
            break;
        default:
            break;
        }

        // then notify prelude management that the impression is ready
        PreludeManager.onImpressionReady(activity, viewType, content.getPreludeImpression());
    }

    /**
     * Returns the current view for a type, or null for an unknown type; a concurrent show may
     * consume the dialog right after.
     */
    protected static ExView getView(int viewType) {
        ExView view = null;
        synchronized (viewLock) {
            switch (viewType) {
            case TYPE_DIALOG:
                view = dialogView;
                break;
            case TYPE_FULLSCREEN:
                view = fullscreenView;
                break;
            }
        }
        return view;
    }

    /**
     * Called by ExView with its slot: true after a show, false on dismissal or failure.
     */
    protected static void setDisplayed(int viewType, boolean displayed) {
        synchronized (displayedMap) {
            displayedMap.put(viewType, displayed);
        }
    }

    /* ===== getter for all shared settings ===== */

    protected static int getCloseButtonDensity() {
        synchronized (settingsLock) {
            return closeButtonDensity;
        }
    }

    protected static int getAnimationTimeOut() {
        synchronized (settingsLock) {
            return animationTimeOut;
        }
    }

    protected static int getFullscreenMargin() {
        synchronized (settingsLock) {
            return fullscreenMargin;
        }
    }

    /**
     * Returns 0 when no percent is stored for the orientation; ExDialogView then falls back to 90.
     */
    protected static int getFullscreenPercent(final int orientation) {
        synchronized (settingsLock) {
            return (fullscreenPercents.get(orientation) != null) ? fullscreenPercents.get(orientation) : 0;
        }
    }

    protected static int getFullscreenRadius() {
        synchronized (settingsLock) {
            return fullscreenRadius;
        }
    }

    protected static int getFullscreenOutsideAlpha() {
        synchronized (settingsLock) {
            return fullscreenOutsideAlpha;
        }
    }

    protected static int getPreludeIconMargin() {
        synchronized (settingsLock) {
            return preludeIconMargin;
        }
    }

    /**
     * Reads every setting first, then publishes them all in one settingsLock block, so getters
     * never see a mix of old and new values.
     */
    private static void loadSettings() {
        int newCloseButtonDensity = SdkSettings.getIntSetting(SdkSettings.closeButtonRefDensityKey);
        int newAnimationTimeOut = SdkSettings.getIntSetting(SdkSettings.animationTimeOutKey);
        Map<Integer, Integer> newFullscreenPercents = new HashMap<Integer, Integer>();
        newFullscreenPercents.put(Exchanger.ORIENTATION_AUTO, SdkSettings.getIntSetting(SdkSettings.fullscreenPercentKey));
        newFullscreenPercents.put(Exchanger.ORIENTATION_PORTRAIT, SdkSettings.getIntSetting(SdkSettings.fullscreenPortraitPercentKey));
        newFullscreenPercents.put(Exchanger.ORIENTATION_LANDSCAPE, SdkSettings.getIntSetting(SdkSettings.fullscreenLandscapePercentKey));
        int newFullscreenRadius = SdkSettings.getIntSetting(SdkSettings.fullscreenRadiusKey);
        int newFullscreenMargin = SdkSettings.getIntSetting(SdkSettings.fullscreenMarginKey);
        int newFullscreenOutsideAlpha = SdkSettings.getIntSetting(SdkSettings.fullscreenOutsideAlphaKey);
        int newPreludeIconMargin = SdkSettings.getIntSetting(SdkSettings.preludeIconMarginKey);
        synchronized (settingsLock) {
            closeButtonDensity = newCloseButtonDensity;
            animationTimeOut = newAnimationTimeOut;
            fullscreenPercents = newFullscreenPercents;
            fullscreenRadius = newFullscreenRadius;
            fullscreenMargin = newFullscreenMargin;
            fullscreenOutsideAlpha = newFullscreenOutsideAlpha;
            preludeIconMargin = newPreludeIconMargin;
        }
    }

}
