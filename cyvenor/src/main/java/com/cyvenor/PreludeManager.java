/*
 * Keeps, for each view type, the list of prelude overlays that have registered, fills them with
 * icons from impressions, and runs a refresh timer for each type. The overlay's own addToWindow
 * and removeFromWindow call register and unregister, so each list tracks the overlays that were
 * shown and not yet removed. show and removePrelude act only on the full-screen overlay of the
 * dialog view type, and they do it on a new thread. When an impression is being prepared,
 * updateImpression hides the overlays and loads icons. onImpressionReady then pushes the apps into
 * each overlay, enqueues the impression if one is visible and restarts the timer. The timer's task
 * checks visibility and asks ExViewManager to prepare again.
 */
package com.cyvenor;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Static registry of prelude overlays grouped by view type, plus one refresh timer per view type.
 * preludesByViewType guards the overlay lists and timerLock guards the timers; the map lock is
 * always taken before timerLock (register, unregister and startRefreshTimer), so new code must not
 * take them in the reverse order.
 */
final class PreludeManager {

    /**
     * The map object is also the monitor that every method here synchronizes on, so reassigning
     * the field would break mutual exclusion between threads.
     */
    private static Map<Integer, List<PreludeOverlay>> preludesByViewType = new HashMap<Integer, List<PreludeOverlay>>();

    /**
     * Holds at most one Timer per view type, because startRefreshTimer cancels the old entry
     * before putting a new one.
     */
    private static Map<Integer, Timer> refreshTimers = new HashMap<Integer, Timer>();

    /**
     * Holds the last value read from settings, used as both delay and period for
     * Timer.scheduleAtFixedRate; zero or less means no timer is started.
     */
    private static long refreshInterval = 0;

    private static Object timerLock = new Object();

    /**
     * Show the {@link PreludeOverlay} on display
     *
     * @param activity
     * @param viewType
     * @param listener
     */
    protected static void show(final Activity activity, final int viewType, final ExchangerListener listener, final ExchangerPreludeConfig config) {
        // The caller never blocks on the map lock because the work runs on a new thread; the
        // overlay switches to the UI thread itself inside PreludeOverlay.show.
        new Thread() {
            public void run() {
                Logger.debug("[ShowPrelude] synchronization with other processes");
                synchronized (preludesByViewType) {
                    switch (viewType) {
                        // Only the dialog type is handled, so any other viewType falls through the
                        // switch and nothing is shown.
                        case ExViewManager.TYPE_DIALOG:
                            // A registered full-screen overlay is reused, so a repeat call updates
                            // its config and listener instead of creating another window. Overlays
                            // register only after addToWindow, so a new one is built the first
                            // time and after each removal.
                            PreludeOverlay preparedFullScreenPrelude = getFullScreenPrelude(viewType);
                            if (preparedFullScreenPrelude == null) {
                                Logger.debug(ExViewManager.class.toString(), "preparedFullScreenPrelude was not yet initialized : we initialize it");
                                // Passing true makes addToWindow place the overlay in the
                                // WindowManager and register it here.
                                preparedFullScreenPrelude = new PreludeOverlay(activity, viewType, config, listener, true);
                            } else {
                                preparedFullScreenPrelude.setConfig(config);
                                preparedFullScreenPrelude.setListener(listener);
                            }
                            preparedFullScreenPrelude.show(activity);
                            break;
                    }
                }
            }
        }.start();
    }

    /**
     * Remove the {@link PreludeOverlay} from display
     *
     * @param viewType
     */
    protected static void removePrelude(final int viewType) {
        new Thread() {
            public void run() {
                Logger.debug("[RemovePrelude] synchronization with other processes");
                synchronized (preludesByViewType) {
                    switch (viewType) {
                        case ExViewManager.TYPE_DIALOG:
                            // This finds only an overlay that is still registered. dismiss removes
                            // it from its window, and removeFromWindow then unregisters it, which
                            // stops the timer once the list is empty.
                            PreludeOverlay preparedFullScreenPrelude = getFullScreenPrelude(viewType);
                            if (preparedFullScreenPrelude != null) {
                                preparedFullScreenPrelude.dismiss();
                                Logger.debug(ExViewManager.class.toString(), "Prelude overlay has been removed from UI");
                            } else {
                                Logger.debug(ExViewManager.class.toString(), "No Prelude overlay to remove for this type of ExView");
                            }
                            break;
                    }
                }
            }
        }.start();
    }

    /**
     * Returns the first full-screen overlay in registration order. It returns null when the type
     * has no list, an empty list or no full-screen entry. The lock is re-entrant, so callers that
     * already hold it do not deadlock.
     */
    private static PreludeOverlay getFullScreenPrelude(final int viewType) {
        synchronized (preludesByViewType) {
            if (preludesByViewType.get(viewType) == null || preludesByViewType.get(viewType).isEmpty()) {
                return null;
            }
            for (PreludeOverlay prelude : preludesByViewType.get(viewType)) {
                if (prelude.isFullScreen()) {
                    return prelude;
                }
            }
            return null;
        }
    }

    /**
     * Register as a potential {@link PreludeOverlay}
     *
     * @param prelude
     */
    protected static void register(final PreludeOverlay prelude) {
        if (prelude != null) {
            // Registration runs on a new thread, so the overlay may not be in the list yet when
            // addToWindow returns.
            new Thread() {
                public void run() {
                    synchronized (preludesByViewType) {
                        final int viewType = prelude.getViewType();
                        if (preludesByViewType.get(viewType) == null) {
                            Logger.debug(ExViewManager.class.toString(), "Add an instance of ExPrelude from the list to notify");
                            preludesByViewType.put(viewType, new ArrayList<PreludeOverlay>());
                        }
                        // ArrayList allows duplicates, so registering the same overlay twice lists
                        // it twice, and each unregister removes one entry.
                        preludesByViewType.get(viewType).add(prelude);

                        // When the view already has content, the new overlay is filled at once
                        // from that content's prelude impression instead of waiting for the next
                        // onImpressionReady.
                        ExView view = ExViewManager.getView(viewType);
                        if (view != null) {
                            Impression impression = view.getContent().getPreludeImpression();
                            AdLoader.loadPreludeIcons(impression, prelude.getIconCount());

                            notifyPrepareFinished(viewType, impression);
                            // isShown stops an impression from being enqueued a second time when
                            // further overlays register, because notifyImpression sets the flag.
                            if (impression != null && !impression.isShown()) {
                                notifyImpression(impression);
                            }
                        }

                        // Prepare auto-refresh
                        startRefreshTimer(prelude.getActivity(), viewType);
                    }
                }
            }.start();
        }
    }

    /**
     * Unregister a potential {@link PreludeOverlay}
     *
     * @param prelude
     */
    protected static void unregister(final PreludeOverlay prelude) {
        if (prelude != null) {
            // Unregistering is synchronous, unlike register, so the list is already updated when
            // removeFromWindow returns.
            synchronized (preludesByViewType) {
                final int viewType = prelude.getViewType();
                if (preludesByViewType.get(viewType) != null) {
                    Logger.debug(ExViewManager.class.toString(), "Remove an instance of ExPrelude from the list to notify");
                    // List.remove takes out the first equal entry; an overlay that is not in the
                    // list leaves the list unchanged.
                    preludesByViewType.get(viewType).remove(prelude);
                } else {
                    Logger.error(ExViewManager.class.toString(),
                            "This ExPrelude instance has not been added correctly to the list of ExPrelude instances to notify");
                }

                // The timer keeps running while any overlay of the type remains registered.
                if (!hasPrelude(viewType)) {
                    stopRefreshTimer(viewType);
                }
            }
        }
    }

    private static void notifyImpression(Impression impression) {
        if (impression != null) {
            Logger.debug(ExViewManager.class.toString(), "This impression is added to notifications list " + impression.getNum());
            // The shown flag is set before enqueuing, which is the flag that register checks.
            impression.setShown(true);
            Exchanger.getInstance().enqueue(impression);
        }
    }

    private static boolean hasPrelude(final int viewType) {
        synchronized (preludesByViewType) {
            return preludesByViewType.get(viewType) != null && !preludesByViewType.get(viewType).isEmpty();
        }
    }

    /**
     * Checks if there is at least one {@link PreludeOverlay} currently visible
     *
     * @param viewType
     * @return
     */
    private static boolean isPreludeVisible(final int viewType) {
        // An overlay counts as visible only when the keyguard is not restricting input, the screen
        // is on and at least one registered overlay passes isWindowVisible. The checks use
        // Exchanger's activity, not the overlay's.
        synchronized (preludesByViewType) {
            Logger.debug(ExViewManager.class.toString(), "Checks if at least one ExPrelude instance is visible");
            KeyguardManager myKM = (KeyguardManager) Exchanger.getInstance().getActivity().getSystemService(Context.KEYGUARD_SERVICE);
            if (myKM.inKeyguardRestrictedInputMode()) {
                Logger.debug(ExViewManager.class.toString(), "Not visible because screen is locked");
                return false;
            }
            PowerManager myPM = (PowerManager) Exchanger.getInstance().getActivity().getSystemService(Context.POWER_SERVICE);
            if (!myPM.isScreenOn()) {
                Logger.debug(ExViewManager.class.toString(), "Not visible because screen is off");
                return false;
            }
            if (hasPrelude(viewType)) {
                for (PreludeOverlay prelude : preludesByViewType.get(viewType)) {
                    // isWindowVisible treats INVISIBLE as visible, so an overlay hidden by
                    // notifyPrepareStarted still counts.
                    if (prelude.isWindowVisible()) {
                        Logger.debug(ExViewManager.class.toString(), "Found one visible instance of ExPrelude");
                        return true;
                    }
                }
            }
            Logger.debug(ExViewManager.class.toString(), "No visible instance of ExPrelude found");
            return false;
        }
    }

    /**
     * Update impressions and {@link PreludeOverlay}
     *
     * @param viewType
     * @param impression
     */
    protected static void updateImpression(final int viewType, final Impression impression) {
        // hasPrelude allows synchronization here
        PreludeOverlay lastPrelude = null;
        synchronized (preludesByViewType) {
            if (hasPrelude(viewType)) {
                // The most recently registered overlay decides how many icons are loaded.
                lastPrelude = preludesByViewType.get(viewType).get(preludesByViewType.get(viewType).size() - 1);
            }
        }
        // The lock is released before icons load, so loading does not hold up other threads; with
        // no overlay, nothing is loaded or hidden.
        if (null != lastPrelude) {
            AdLoader.loadPreludeIcons(impression, lastPrelude.getIconCount());
            // The overlays stay hidden until notifyPrepareFinished calls updateIcons, which makes
            // them visible again.
            notifyPrepareStarted(viewType);
        }
    }

    protected static void onImpressionReady(final Activity activity, final int viewType, final Impression impression) {
        // hasPrelude allows the synchronization here
        if (hasPrelude(viewType)) {
            notifyPrepareFinished(viewType, impression);
            // Unlike register, this path does not check isShown before enqueuing.
            if (isPreludeVisible(viewType)) {
                notifyImpression(impression);
            }
            // Restarts the refresh countdown once fresh icons are shown.
            startRefreshTimer(activity, viewType);
        }
    }

    protected static void notifyPrepareStarted(final int viewType) {
        synchronized (preludesByViewType) {
            if (preludesByViewType.get(viewType) != null && !preludesByViewType.get(viewType).isEmpty()) {
                Logger.debug(ExViewManager.class.toString(), preludesByViewType.get(viewType).size() + " ExPrelude instances for notifyPrepareStarted");
                for (PreludeOverlay prelude : preludesByViewType.get(viewType)) {
                    // hide only posts a visibility change to the UI thread, so holding the map
                    // lock here does not wait for drawing.
                    prelude.hide();
                }
            } else {
                Logger.debug(ExViewManager.class.toString(), "No ExPrelude instance for notifyPrepareStarted");
            }
        }
    }

    /**
     * Notify all the potentials {@link PreludeOverlay} that icons are loaded and ready to be displayed
     *
     * @param viewType   the type of the {@link ExView}
     * @param impression
     */
    private static void notifyPrepareFinished(final int viewType, final Impression impression) {
        synchronized (preludesByViewType) {
            // A null impression skips every overlay; existing icons stay as they are.
            if (preludesByViewType.get(viewType) != null && !preludesByViewType.get(viewType).isEmpty() && impression != null) {
                Logger.debug(ExViewManager.class.toString(), preludesByViewType.get(viewType).size() + " ExPrelude instances for notifyPrepareFinished");
                // The index only numbers the log lines, starting from 1.
                int index = 1;
                for (PreludeOverlay prelude : preludesByViewType.get(viewType)) {
                    Logger.debug(ExViewManager.class.toString(), "ExPrelude instance " + index++ + " : " + prelude + " is displayed:"
                            + prelude.isWindowVisible());
                    // Each overlay builds a new icon row from the same app list on its own UI
                    // thread.
                    prelude.updateIcons(impression.getApps());
                }
            } else {
                Logger.debug(ExViewManager.class.toString(), "No ExPrelude instance for notifyPrepareFinished");
            }
        }
    }

    /**
     * Start the refresh timer for a particular {@link ExView} type
     *
     * @param activity
     * @param viewType
     */
    private static void startRefreshTimer(final Activity activity, final int viewType) {
        synchronized (preludesByViewType) { synchronized (timerLock) {
            Logger.debug(ExViewManager.class.toString(), "Check if refresh timer should start for this type of view");
            // if there is no prelude, no refresh
            if (hasPrelude(viewType)) {
                Logger.debug(ExViewManager.class.toString(), "We have ExPrelude instances to refresh for this type of ExView");
                // The setting is read on every start, so a changed interval takes effect at the
                // next register or onImpressionReady.
                refreshInterval = SdkSettings.getLongSetting(SdkSettings.preludeRefreshTimingKey);
                if (refreshInterval > 0) {
                    // Cancelling first keeps a type from having two timers firing.
                    stopRefreshTimer(viewType);
                    final Timer newRefreshTimer = new Timer();
                    // With an interval of 30000 the task first runs 30 s after this call, then
                    // every 30 s until it is cancelled.
                    newRefreshTimer.scheduleAtFixedRate(createRefreshTask(activity, viewType), refreshInterval, refreshInterval);
                    refreshTimers.put(viewType, newRefreshTimer);
                } else {
                    Logger.debug(ExViewManager.class.toString(), "The refresh timer interval is set to 0 so no refresh timer started");
                }
            }
        } }
    }

    private static TimerTask createRefreshTask(final Activity activity, final int viewType) {
        return new TimerTask() {
            public void run() {
                Logger.debug(ExViewManager.class.toString(), "It is time for a refresh for typeExView " + viewType);
                // As we are in a thread, we are not sure a prelude is still here
                if (isPreludeVisible(viewType)) {
                    Logger.debug(ExViewManager.class.toString(), "There is visible ExPrelude instance so we refresh");
                    // The timer is stopped before prepare, so each timer triggers at most one
                    // refresh. A new timer comes only from a later startRefreshTimer call, such as
                    // from onImpressionReady or register.
                    stopRefreshTimer(viewType);
                    ExViewManager.prepare(activity, viewType);
                } else {
                    // The timer keeps running, so visibility is checked again one interval later.
                    Logger.debug(ExViewManager.class.toString(), "There is no visible ExPrelude instance so we don't refresh");
                }
            }
        };
    }

    protected static void stopRefreshTimer(final int viewType) {
        synchronized (timerLock) {
            // Calling this for a type with no timer does nothing.
            if (refreshTimers.get(viewType) != null) {
                Logger.debug(ExViewManager.class.toString(), "Running timer is canceled");
                refreshTimers.get(viewType).cancel();
                refreshTimers.remove(viewType);
            }
        }
    }

}
