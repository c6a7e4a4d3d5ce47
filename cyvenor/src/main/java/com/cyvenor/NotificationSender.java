/*
 * Keeps pending notifications in shared preferences as a JSON array and posts them from a
 * background thread. enqueue replaces a queued item the new one reports as the same, saves the
 * queue and starts the sender. Each sender loop posts every stored item, saves back only the
 * failures, sleeps for the configured interval and stops once the stored queue is empty.
 * storageLock guards queue reads and writes, while lock serializes enqueueing, each send pass and
 * the stop decision.
 */
package com.cyvenor;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Internal class not to use by inheritance or composition
 */
final class NotificationSender {

    /**
     * startSender replaces this only when it is null or no longer alive, so no more than one
     * sender is started through it.
     */
    private Thread senderThread = null;
    private Object lock = new Object();
    private Object storageLock = new Object();

    /**
     * Starts the sender only when none is alive and the stored queue is not empty, for example
     * when items were left in storage by an earlier run.
     */
    protected synchronized void ensureSenderRunning() {
        synchronized (this.lock) {
            if ((this.senderThread == null || !this.senderThread.isAlive()) && this.hasPending()) {
                this.startSender();
            }
        }
    }

    private boolean hasPending() {
        synchronized (this.lock) {
            return !loadQueue().isEmpty();
        }
    }

    /**
     * Holds lock for the whole read, change and save, so it cannot interleave with a send pass
     * that rewrites the stored queue. Only the first matching entry is replaced, and
     * Impression.isSameAs always returns false, so impressions are never replaced.
     */
    protected void enqueue(Notification notif) {
        synchronized (lock) {
            List<Notification> queue = loadQueue();
            for (int i = 0; i < queue.size(); ++i) {
                if (notif.isSameAs(queue.get(i))) {
                    Logger.debug(NotificationSender.class.toString(), "This notification is already in notifications list so we remove the old one to add the new one");
                    queue.remove(i);
                    break;
                }
            }
            queue.add(notif);
            saveQueue(queue);
            this.startSender();
        }
    }

    private void startSender() {
        if (this.senderThread == null || !this.senderThread.isAlive()) {
            this.senderThread = new SenderThread();
            this.senderThread.start();
        }
    }

    private List<Notification> loadQueue() {
        synchronized (storageLock) {
            // Get current pending notifs
            List<Notification> queue = new ArrayList<Notification>();
            String jsonString = Exchanger.getInstance().getPreferences()
                    .getString(SdkSettings.notifsListKey, "");
            // An empty or missing stored string gives an empty queue.
            if (jsonString.length() > 0) {
                try {
                    JSONArray jsonArray = new JSONArray(jsonString);
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        // Each entry is offered to AppAd first and to Impression only if AppAd
                        // returns null; entries neither accepts are dropped.
                        Notification notif = AppAd.fromStoredJson(jsonArray.getJSONObject(i));
                        if (notif == null) {
                            notif = Impression.restoreFromJson(jsonArray.getJSONObject(i));
                        }
                        if (notif != null) {
                            queue.add(notif);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed array stops decoding; entries decoded before the error are still
                    // returned.
                    Logger.debug(NotificationSender.class.toString(), "Failed to decode stored JSON Object", e);
                }
            }
            return queue;
        }
    }

    private void saveQueue(List<Notification> queue) {
        synchronized (storageLock) {
            // Convert to JSON Array
            JSONArray jsonArray = new JSONArray();
            if (null != queue) {
                for (Notification entry : queue) {
                    jsonArray.put(entry.toJson());
                }
            }
            // Store pending notifications
            SharedPreferences.Editor editor = Exchanger.getInstance()
                    .getPreferences().edit();
            editor.putString(SdkSettings.notifsListKey, jsonArray.toString());
            // commit writes synchronously, so storage is updated before storageLock is released.
            editor.commit();
        }
    }

    private boolean isExpired(Notification notif) {
        if (notif.canExpire()) {
            long now = System.currentTimeMillis();
            long notifTimestamp = notif.getTimestamp();
            final long expirationDuration = SdkSettings.getLongSetting(SdkSettings.installCheckPeriodKey);

            // Only items that can expire are checked, and only when the period is positive.
            // Example: a period of 60000 ms and an item 70000 ms old give 60000 - 70000 = -10000,
            // so it is expired.
            if (expirationDuration > 0) {
                final long availableDuration = expirationDuration - (now - notifTimestamp);
                if (availableDuration <= 0) {
                    Logger.debug(NotificationSender.class.toString(), "This notification " + notif.describe() + " is too old");
                    return true;
                }
            }
        }
        return false;
    }

    private boolean sendNotification(Notification notif) {
        List<NameValuePair> params = notif.getParams();
        try {
            HttpClient2.getInstance().request(
                    SdkSettings.getUrl(notif.getApiName()), params);
            // Any request that does not throw counts as success; the response is not inspected.
            notif.markNotified();
            return true;
        } catch (ServerException e) {
            Logger.debug(NotificationSender.class.toString(), "", e);
            return false;
        }
    }

    private void sendAll() {
        List<Notification> queue = loadQueue();
        List<Notification> failedQueue = new ArrayList<Notification>();
        if (null != queue && !queue.isEmpty()) {
            Logger.debug(NotificationSender.class.toString(), "********* There are " + queue.size() + " notifications to send *********");
            for (Notification notif : queue) {
                Logger.debug(NotificationSender.class.toString(), "---> Try to notify : " + notif.describe());
                // Expired items are neither sent nor added to failedQueue, so the save below drops
                // them.
                if (isExpired(notif)) {
                    continue;
                }
                boolean next = true;
                // A failed send ends the loop at once; after a successful send it repeats only
                // while canRetry still returns true.
                while (next && notif.canRetry()) {
                    // will not retry if status is not retryable or send operation succeed
                    next = sendNotification(notif);
                }
                if (notif.isFailed()) {
                    failedQueue.add(notif);
                    Logger.debug(NotificationSender.class.toString(), "-x- Notification failed : " + notif.describe());
                } else {
                    Logger.debug(NotificationSender.class.toString(), "-o- Notification succeed : " + notif.describe());
                }
            }
            // Replaces everything stored with the failed items only; this runs under lock, so no
            // enqueue happens in between.
            saveQueue(failedQueue);
        }
    }

    final class SenderThread extends Thread {

        public void run() {
            setPriority(Thread.NORM_PRIORITY - 1);
            long sleepTime = SdkSettings.getLongSetting(SdkSettings.checkLoopIntervalKey);

            // A zero interval ends the thread before any send; the field still points to it, but
            // since it is no longer alive the next enqueue starts a new one.
            if (0 == sleepTime) {
                Logger.error("No network");
                Logger.error(NotificationSender.class.toString(), "Notification thread can't be started because sleep time is set to 0");
                return;
            }

            boolean next = true;

            while (next) {
                synchronized (lock) {
                    sendAll();
                }
                try {
                    Logger.debug(NotificationSender.class.toString(), "********* Sleeping " + sleepTime + " ms *********");
                    // An interrupted sleep is logged and the loop goes straight on to the pending
                    // check.
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    Logger.debug(NotificationSender.class.toString(), "Exception in notification thread why waiting for next loop", e);
                }
                synchronized (lock) {
                    // Wait for new updates
                    next = hasPending();
                    if (next) {
                        Logger.debug(NotificationSender.class.toString(), "Will continue : Still to notify");
                    } else {
                        Logger.debug(NotificationSender.class.toString(), "Will finish : No more to notify");
                        senderThread = null; // a notification enqueued from now on starts a new sender
                    }
                }
            }
        }
    }

}
