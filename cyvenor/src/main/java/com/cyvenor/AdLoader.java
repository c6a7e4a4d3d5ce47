/*
 * Fetches ad content in two network phases on one background thread and caches the results per
 * slot for the view classes. load starts the thread, which asks the features endpoint for ad and
 * cross-promotion apps, keeps those whose package is not installed, and passes their ids to the
 * view endpoint. Each returned petit or fullscreen section becomes an Impression stored under slot
 * 2 or 1, and its close, back and finish button bitmaps are fetched once per slot. The getters
 * wait for that thread to end before reading, and loadState records how the last attempt ended.
 * All state is static and shared by every caller.
 */
package com.cyvenor;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal class not to use by inheritance or composition
 */
final class AdLoader {

    /**
     * Keys read from the features response: an "ads" array and a "cross_promotions" object holding
     * "petit" and "fullscreen" arrays, each entry carrying app_id and package_name.
     */
    private static final String adsKey = "ads";
    private static final String crossPromotionsKey = "cross_promotions";

    private static final String appIdKey = "app_id";
    private static final String packageNameKey = "package_name";

    private static final String petitKey = "petit";
    private static final String fullscreenKey = "fullscreen";

    /**
     * Parameter names for the view request; their values are the comma-joined ids built by
     * joinAppIds.
     */
    private static final String adIdsKey = "ad_ids";
    private static final String petitCrossPromotionIdsKey = "petit_cross_promotion_ids";
    private static final String fullscreenCrossPromotionIdsKey = "fullscreen_cross_promotion_ids";

    /**
     * Sent to the features endpoint only when the previous fullscreen impression had a prelude app
     * whose icon was loaded.
     */
    private static final String prevAppIdKey = "prev_app_id";

    /**
     * Impressions of the latest load keyed by slot: 1 for the fullscreen section, 2 for the petit
     * one. Cleared at the start of every load.
     */
    private static Map<Integer, Impression> impressions = new HashMap<Integer, Impression>();
    /**
     * Button bitmaps keyed by slot, then by action (0 close, 1 back, 2 finish, matching
     * Impression's button URL keys). Unlike impressions this map is never cleared, so a slot's
     * bitmaps carry over to later loads.
     */
    private static Map<Integer, Map<Integer, Bitmap>> bitmaps = new HashMap<Integer, Map<Integer, Bitmap>>();
    /**
     * The running or last load thread; load and waitForLoad test isAlive on it, so load never
     * starts a second thread while one runs.
     */
    private static Thread loadThread = null;

    // Default is 0 which means we do not have impression to show
    // 1 when the view API gave an impression, so only the view can fail
    // 2 is also possible when all ad's app have been installed
    private static int loadState = 0;

    /**
     * Does nothing while a load thread is alive, so repeated calls during a load do not queue
     * another one. Returns at once; callers get the result through getImpression or getBitmaps,
     * which block until the thread ends.
     */
    protected synchronized static void load() {
        Logger.debug("[Load] prepare process");
        Logger.debug(AdLoader.class.toString(), "-> load() is called");
        if (AdLoader.loadThread == null || !AdLoader.loadThread.isAlive()) {
            AdLoader.loadThread = new Thread() {
                @Override
                public void run() {
                    setPriority(Thread.MAX_PRIORITY - 2);
                    Logger.debug("[Load] prepare process started");
                    String prevAppId = null;
                    // Read before the clear below: the id of the fullscreen slot's first prelude
                    // app with a loaded icon becomes prev_app_id for the features request.
                    if (impressions.get(1) != null) {
                        prevAppId = impressions.get(1).findLoadedAppId();
                        Logger.debug(AdLoader.class.toString(), "The last app id we found to send to features API is [" + prevAppId + "]");
                    }
                    impressions.clear();
                    // Each pass costs one features request. With a setting of 3, at most three
                    // passes run; with 0 or less the loop never runs and impressions stay empty.
                    int retryCount = SdkSettings.getIntSetting(SdkSettings.featuresMaxRetryKey);
                    boolean noRetry = false;
                    // Stops on the first pass that stores an impression, when retries run out, or
                    // when the features endpoint listed no app at all. An all-installed answer, an
                    // empty view result or a server or JSON error all lead to another pass while
                    // retries remain.
                    while (impressions.isEmpty() && retryCount > 0 && noRetry == false) {
                        --retryCount;
                        loadState = 0;
                        try {
                            List<NameValuePair> features = fetchFeatureList(prevAppId);
                            if (features == null) {
                                Logger.debug(AdLoader.class.toString(), "No ads and no cross promotions from features API : we don't retry");
                                Logger.debug("[Load] no application to show");
                                loadState = 0;
                                noRetry = true;
                            } else if (features.isEmpty()) {
                                Logger.debug(AdLoader.class.toString(), "Ads and cross promotions from features API have all been installed : " +
                                   ((retryCount > 0) ? "retry features API" : "no retry") + " [retry count=" +
                                   retryCount + "]");
                                Logger.debug("[Load] all received applications are installed");
                                // State 2 survives only if this was the last pass; a later pass
                                // resets it to 0 before trying again.
                                loadState = 2;
                            } else {
                                Logger.debug(AdLoader.class.toString(), "We call view API with non installed ads and/or cross promotions from features API");
                                // Fills impressions and bitmaps for the slots present in the view
                                // response; a missing or rejected section leaves its slot empty.
                                fetchViewContent(features);
                                if (impressions.isEmpty()) {
                                    Logger.debug(AdLoader.class.toString(), "html from view API was empty : " + ((retryCount > 0) ? "retry features API" : "no retry") + " [retry count=" + retryCount + "]");
                                    Logger.debug("[Load] nothing to show");
                                    loadState = 0;
                                } else {
                                    loadState = 1;
                                }
                            }

                        } catch (ServerException e) {
                            // Both failures leave loadState at 0 and go round again while retries
                            // remain; any other exception ends the thread.
                            Logger.error("[Load] Error when retrieving the content of the view");
                            Logger.debug(AdLoader.class.toString(), "Server request error ", e);
                            loadState = 0;
                        } catch (JSONException e) {
                            Logger.error("[Load] Error when retrieving the content of the view");
                            Logger.debug(AdLoader.class.toString(), "Failed to decode json response ", e);
                            loadState = 0;
                        }
                    }
                    Logger.debug(AdLoader.class.toString(), "-> load() process is finished");
                    Logger.debug("[Load] load process finished");
                }
            };
            AdLoader.loadThread.start();
        }
    }

    /**
     * Blocks until a running load finishes while holding the class lock, so a call to load from
     * another thread waits as well. Returns null when the slot got no impression.
     */
    protected synchronized static Impression getImpression(int adSlots) {
        waitForLoad();
        return impressions.get(adSlots);
    }

    protected synchronized static int getLoadState() {
        return loadState;
    }

    /**
     * Returns null until some load has produced an impression for the slot; after that it may be
     * an empty map when no button image loaded.
     */
    protected synchronized static Map<Integer, Bitmap> getBitmaps(int adSlots) {
        waitForLoad();
        return bitmaps.get(adSlots);
    }

    /**
     * Sets the impression's num to quantity, then fetches icons for the first quantity apps that
     * have an icon URL, skipping apps whose icon is already set. An app counts toward quantity
     * even when its fetch fails. Example: quantity 2 with apps A (URL), B (no URL), C (URL), D
     * (URL) handles A and C and stops before D. With quantity 0 or less the counter never equals
     * it, so every app with a URL is tried.
     */
    protected synchronized static void loadPreludeIcons(Impression impression, int quantity) {
        Logger.debug(AdLoader.class.toString(), "Load the prelude icon bitmap");
        if (null == impression) {
            Logger.error(AdLoader.class.toString(), "The Impression instance for the prelude should not be null");
            return;
        }
        if (null != impression && !impression.getApps().isEmpty()) {
            impression.setNum(quantity);
            Logger.debug(AdLoader.class.toString(), "There are icons to load");
            int imageLoadedCount = 0;
            for (AppAd app : impression.getApps()) {
                if (null != app.getIconImageUrl()) {
                    // reuse bitmap already loaded again
                    if (null == app.getIcon()) {
                        try {
                            long startTime = System.currentTimeMillis();
                            app.setIcon(HttpClient2.getInstance().loadBitmap(app.getIconImageUrl()));
                            Logger.logElapsed(AdLoader.class.toString(),
                                    "load prelude bitmap " + app.getIconImageUrl(), startTime);
                        } catch (ServerException e) {
                            Logger.debug(AdLoader.class.toString(), "Error while fetching the icon for the prelude", e);
                        }
                    }
                    ++imageLoadedCount;
                    if (imageLoadedCount == quantity) {
                        break;
                    }
                }
            }
        }
    }

    // first phase : call to features API
    private static List<NameValuePair> fetchFeatureList(String prevAppId) throws ServerException, JSONException {

        // prev_app_id is added only when non-null and non-empty. A wrongly typed section, or an
        // entry missing app_id or package_name, throws JSONException back to the load loop.
        List<NameValuePair> prepareFeaturesApiParams = new ArrayList<NameValuePair>();
        if (null != prevAppId && prevAppId.length() > 0) {
            prepareFeaturesApiParams.add(new BasicNameValuePair(prevAppIdKey, prevAppId));
        }
        JSONObject jsonResponse = HttpClient2.getInstance().request(
                SdkSettings.getUrl(SdkSettings.featuresKey), prepareFeaturesApiParams);

        String adIds = "";
        String petitCrossPromotionIds = "";
        String fullscreenCrossPromotionIds = "";
        // Set when any of the three arrays has entries, before installed apps are filtered out, so
        // it separates "nothing offered" from "everything installed".
        boolean atLeastSomeOccurrence = false;
        // ads
        if (jsonResponse.has(adsKey)) {
            final JSONArray jsonAdApps = jsonResponse.getJSONArray(adsKey);
            if (jsonAdApps.length() > 0) {
                atLeastSomeOccurrence = true;
            }
            adIds = joinAppIds(jsonAdApps);
        }
        if (jsonResponse.has(crossPromotionsKey)) {
            JSONObject jsonCrossPromotions = jsonResponse.getJSONObject(crossPromotionsKey);
            if (jsonCrossPromotions.has(petitKey)) {
                final JSONArray jsonPetitCrossPromotionApps = jsonCrossPromotions.getJSONArray(petitKey);
                if (jsonPetitCrossPromotionApps.length() > 0) {
                    atLeastSomeOccurrence = true;
                }
                petitCrossPromotionIds = joinAppIds(jsonPetitCrossPromotionApps);
            }
            if (jsonCrossPromotions.has(fullscreenKey)) {
                final JSONArray jsonFullscreenCrossPromotionApps = jsonCrossPromotions.getJSONArray(fullscreenKey);
                if (jsonFullscreenCrossPromotionApps.length() > 0) {
                    atLeastSomeOccurrence = true;
                }
                fullscreenCrossPromotionIds = joinAppIds(jsonFullscreenCrossPromotionApps);
            }

        }
        // null tells the load loop to stop without retrying.
        if (!atLeastSomeOccurrence) {
            return null;
        }

        List<NameValuePair> ret = new ArrayList<NameValuePair>();
        // Petit ids alone do not lead to a view request. Example: two ads both installed, petit
        // [7] not installed and fullscreen empty give adIds "" and fullscreen "", so the list
        // stays empty and the load loop records state 2 and retries.
        if (adIds.length() > 0 || fullscreenCrossPromotionIds.length() > 0) {
            ret.add(new BasicNameValuePair(adIdsKey, adIds));
            ret.add(new BasicNameValuePair(petitCrossPromotionIdsKey, petitCrossPromotionIds));
            ret.add(new BasicNameValuePair(fullscreenCrossPromotionIdsKey, fullscreenCrossPromotionIds));
        }

        //this will be 2nd parameter in view API call
        return ret;
    }

    /**
     * Comma-joins the app_id of each app whose package is not installed, for example "12,15".
     * Returns "" if every app is installed.
     */
    private static String joinAppIds(final JSONArray jsonApps) throws JSONException {
        String ret = "";
        boolean needComma = false;
        if (null != jsonApps && jsonApps.length() > 0) {
            for (int i = 0; i < jsonApps.length(); ++i) {
                final JSONObject jsonApp = jsonApps.getJSONObject(i);
                // Entries are checked in order, so the joined ids keep the response order.
                if (!Exchanger.getInstance().isPackageInstalled(jsonApp.getString(packageNameKey))) {
                    ret += (needComma ? "," : "") + jsonApp.getString(appIdKey);
                    needComma = true;
                }
            }
        }
        return ret;
    }

    // second phase : call to view API
    private static void fetchViewContent(List<NameValuePair> featureList) throws ServerException, JSONException
    {

        // The feature list built in the first phase is sent as the request parameters.
        JSONObject json = HttpClient2.getInstance().request(
                SdkSettings.getUrl(SdkSettings.viewKey), featureList);

        // A null response stores nothing, so the loop sees no impressions and retries while it
        // can. Otherwise petit goes to slot 2 and fullscreen to slot 1, numbers that also become
        // each Impression's view id.
        if (null != json) {
            // petit view
            loadImpression(json, petitKey, 2);
            // fullscreen view
            loadImpression(json, fullscreenKey, 1);
        }
    }

    private static void loadImpression(JSONObject json, String adType, int adSlots)
        throws ServerException, JSONException  {
        // An absent section is skipped silently; one that buildFromResponse rejects with null is
        // logged and its slot stays empty.
        if (json.has(adType)) {
            JSONObject obj = json.getJSONObject(adType);
            Impression imp = Impression.buildFromResponse(obj, adSlots, SdkSettings.isTestMode());
            if (null != imp) {
                impressions.put(adSlots, imp);

                // Load button bitmaps
                if (bitmaps.get(adSlots) == null || bitmaps.get(adSlots).isEmpty()) {
                    // Created before the fetches because loadButtonBitmap writes into
                    // bitmaps.get(adSlots) and needs it to exist.
                    bitmaps.put(adSlots, new HashMap<Integer, Bitmap>());
                    long startTime = System.currentTimeMillis();
                    loadButtonBitmap(adSlots, 0, imp);
                    loadButtonBitmap(adSlots, 1, imp);
                    loadButtonBitmap(adSlots, 2, imp);
                    Logger.logElapsed(AdLoader.class.toString(), "to preload all bitmaps", startTime);
                }
            } else {
                Logger.error(AdLoader.class.toString(), "Not possible to instantiate an Impression object with API response");
            }
        }
    }

    private static void loadButtonBitmap(int adSlots, int action, Impression imp) {
        // Actions without a URL are skipped; a null bitmap is not stored and a fetch error is only
        // logged, so the map may hold fewer than three entries.
        if (imp.hasButtonUrl(action)) {
            try {
                long startTime = System.currentTimeMillis();
                Bitmap bitmap = HttpClient2.getInstance().loadBitmap(imp.getButtonUrl(action));
                Logger.logElapsed(
                        AdLoader.class.toString(), "loadBitmap " + action, startTime);
                if (bitmap != null) {
                    bitmaps.get(adSlots).put(action, bitmap);
                }
            } catch (ServerException e) {
                Logger.debug(AdLoader.class.toString(), "Error while fetching the image of the button", e);
            }
        }
    }

    /**
     * Runs with the class lock held by the getters. If the wait is interrupted it returns early
     * and the caller reads whatever the thread has stored so far.
     */
    private static void waitForLoad() {
        if (AdLoader.loadThread != null && AdLoader.loadThread.isAlive()) {
            try {
                AdLoader.loadThread.join();
            } catch (InterruptedException e) {
                Logger.debug(AdLoader.class.toString(), "load thread has been interrupted", e);
            }
        }
    }
}
