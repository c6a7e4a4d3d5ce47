/*
 * Holds one ad view returned by the view endpoint and doubles as a queued notification that
 * reports it. buildFromResponse parses one response section, including an optional nested prelude
 * impression and its app list, and AdLoader stores the result per slot. NotificationSender
 * persists it with toJson, restores it with restoreFromJson and posts getParams to the
 * "impression" endpoint. Only the notification fields survive persistence; html, button URLs,
 * widths, apps and the nested prelude are lost.
 */
package com.cyvenor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal class not to use by inheritance or composition
 *
 */
final class Impression implements Notification {
    // Response keys for Fullscreen and Small box
    private static final String htmlKey = "html";
    /**
     * Keys read from a view response section by buildFromResponse.
     */
    private static final String impressionKey = "impression";
    private static final String closeButtonUrlKey = "close_button_url";
    private static final String backButtonUrlKey = "back_button_url";
    private static final String finishButtonUrlKey = "finish_button_url";
    private static final String widthKey = "width";

    /**
     * Keys written by toJson and required by restoreFromJson.
     */
    private static final String impressionIdKey = "impression_id";
    private static final String viewIdKey = "view_id";
    private static final String creationTimeKey = "creation_time";
    private static final String notifiedKey = "notified";
    private static final String testModeKey = "test_mode";
    private static final String eventIdKey = "event_id";
    private static final String preludeKey = "prelude";
    private static final String appsKey = "apps";
    private static final String numKey = "num";

    // Parameters for Impression Notification API
    private static final String impressionIdParam = "impression_id";
    /**
     * Parameter names for the notification request built in getParams.
     */
    private static final String dataKey = "data";
    private static final String viewIdParam = "view_id";
    private static final String numParam = "num";

    protected static final String verticalKey = "vertical";
    protected static final String horizontalKey = "horizontal";

    protected static final int verticalLayout = 1;
    protected static final int horizontalLayout = 2;

    private String html = null;
    private String impressionId = null;
    private JSONObject impression = null;
    /**
     * Button URLs by action: 0 close, 1 back, 2 finish.
     */
    private HashMap<Integer, String> buttonUrls = new HashMap<>();
    /**
     * Sizes by orientation key, copied from the response's width object; EdgeView treats them as
     * dp.
     */
    private Map<String, Integer> widths = new HashMap<>();
    private int viewId;
    private long creationTime;
    private boolean notified;
    private boolean testMode;
    /**
     * True once the response had an apps array; only then does getParams send num and does
     * flushApps clear this impression's own list.
     */
    private boolean prelude = false;
    /**
     * Nested impression built from the prelude section; null when the section is absent or its own
     * build failed.
     */
    private Impression preludeImpression;
    private List<AppAd> apps = new ArrayList<>();
    private int num;
    private boolean shown = false;

    /**
     * Returns null for an empty object, for html present but empty, or on any JSON error such as a
     * missing impression_id; the other fields are optional. Apps are built with the slot passed
     * in, so apps inside the nested prelude get TYPE_PRELUDE.
     */
    protected static Impression buildFromResponse(JSONObject impressionJsonObject, int impressionAdSlot, boolean testMode) {
        long startTime = System.currentTimeMillis();
        Impression ret = new Impression();
        try {
            // Creation time is also the notification timestamp.
            ret.creationTime = System.currentTimeMillis();

            if (0 == impressionJsonObject.length()) {
                Logger.debug(Impression.class.toString(), "No content for this type of view");
                return null;
            }

            if (impressionJsonObject.has(htmlKey)) {
                String html = impressionJsonObject.getString(htmlKey);
                if (null == html || 0 == html.length()) {
                    Logger.debug(Impression.class.toString(), "No html for this impression " + impressionJsonObject.getString(impressionIdKey));
                    return null;
                }
                ret.setHtml(html);
            }
            // getString throws when impression_id is missing, which sends the whole build to the
            // catch and returns null.
            ret.setImpressionId(impressionJsonObject.getString(impressionIdKey));

            if (impressionJsonObject.has(impressionKey)) {
                ret.setImpression(impressionJsonObject.getJSONObject(impressionKey));
            }
            if (impressionJsonObject.has(closeButtonUrlKey)) {
                ret.setButtonUrl(0, impressionJsonObject.getString(closeButtonUrlKey));
            }
            if (impressionJsonObject.has(backButtonUrlKey)) {
                ret.setButtonUrl(1, impressionJsonObject.getString(backButtonUrlKey));
            }
            if (impressionJsonObject.has(finishButtonUrlKey)) {
                ret.setButtonUrl(2, impressionJsonObject.getString(finishButtonUrlKey));
            }
            if (impressionJsonObject.has(widthKey)) {
                Iterator<String> iWidth = impressionJsonObject.getJSONObject(widthKey).keys();
                while (iWidth.hasNext()) {
                    String key = iWidth.next();
                    // Each key of the width object is read as an int; a non-numeric value fails
                    // the whole build.
                    ret.getWidths().put(key, impressionJsonObject.getJSONObject(widthKey).getInt(key));
                }
            }
            // the "prelude" part of an Impression is not required
            if (impressionJsonObject.has(preludeKey)) {
                JSONObject impressionPreludeJsonObject = impressionJsonObject.getJSONObject(preludeKey);
                // A failed nested build stores null here instead of failing the outer impression.
                ret.setPreludeImpression(Impression.buildFromResponse(impressionPreludeJsonObject, ExViewManager.TYPE_PRELUDE, testMode));
            }

            // the "apps" part of an Impression is not required
            if (impressionJsonObject.has(appsKey)) {
                // An apps array marks this as a prelude even when it is empty; apps that AppAd
                // rejects are logged and left out.
                ret.setPrelude(true);
                JSONArray appArray = impressionJsonObject.getJSONArray(appsKey);
                for (int i = 0; i < appArray.length(); ++i) {
                    AppAd app = AppAd.fromViewResponse(appArray.getJSONObject(i), ret.getImpressionId(), impressionAdSlot, testMode);
                    if (null != app) {
                        ret.getApps().add(app);
                    } else {
                        Logger.error(Impression.class.toString(), "Error when loading an App for the prelude");
                    }
                }
            }

            // The view id is the slot, which getParams reports as view_id.
            ret.setViewId(impressionAdSlot);

            ret.setTestMode(testMode);

        } catch (JSONException e) {
            Logger.debug(Impression.class.toString(), "Error with the response from view API", e);
            Logger.error("Error in view content");
            return null;
        }

        Logger.logElapsed(Impression.class.toString(), "build impression from JSON", startTime);

        return ret;
    }

    /**
     * Instances come only from buildFromResponse or restoreFromJson.
     */
    private Impression() {
    }

    protected String getHtml() {
        return html;
    }

    protected void setHtml(String html) {
        this.html = html;
    }

    protected String getImpressionId() {
        return impressionId;
    }

    protected void setImpressionId(String impressionId) {
        this.impressionId = impressionId;
    }

    protected JSONObject getImpression() {
        return impression;
    }

    protected void setImpression(JSONObject impression) {
        this.impression = impression;
    }

    protected String getButtonUrl(int action) {
        return buttonUrls.get(action);
    }

    protected void setButtonUrl(int action, String buttonUrl) {
        this.buttonUrls.put(action, buttonUrl);
    }

    protected Map<String, Integer> getWidths() {
        return widths;
    }

    protected void setWidths(Map<String, Integer> widths) {
        this.widths = widths;
    }

    protected boolean hasButtonUrl(int action) {
        return getButtonUrl(action) != null;
    }

    protected void setViewId(int viewId) {
        this.viewId = viewId;
    }

    protected int getViewId() {
        return viewId;
    }

    protected void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    protected void setNotified(boolean notified) {
        this.notified = notified;
    }

    protected boolean isNotified() {
        return this.notified;
    }

    protected void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    protected boolean isTestMode() {
        return testMode;
    }

    protected void setNum(int num) {
        this.num = num;
    }

    protected int getNum() {
        return this.num;
    }

    protected void setPrelude(boolean prelude) {
        this.prelude = prelude;
    }

    protected Impression getPreludeImpression() {
        return this.preludeImpression;
    }

    protected void setPreludeImpression(Impression preludeImpression) {
        this.preludeImpression = preludeImpression;
    }

    @Override
    public List<NameValuePair> getParams() {
        // Sends impression_id, the impression object as a JSON string under data, and the view id;
        // requires the impression object to be set.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(impressionIdParam, getImpressionId()));
        params.add(new BasicNameValuePair(dataKey, getImpression().toString()));
        params.add(new BasicNameValuePair(viewIdParam, String.valueOf(getViewId())));

        // if it's the prelude part of petit view
        if (this.prelude) {
            // num is sent only for preludes and carries the count set by
            // AdLoader.loadPreludeIcons.
            params.add(new BasicNameValuePair(numParam, String.valueOf(getNum())));
        }
        
        // The test flag is added only while the SDK is not in test mode.
        if (testMode && !SdkSettings.isTestMode()) {
            //test mode
            params.add(new BasicNameValuePair("test", String.valueOf(1)));
        }

        return params;
    }

    @Override
    public JSONObject toJson() {
        try {
            // Writes only the fields restoreFromJson reads back. org.json drops a key whose value
            // is null, so an impression without an impression object is stored without that key
            // and restoreFromJson then returns null for it.
            JSONObject impJsonObject = new JSONObject();
            impJsonObject.put(impressionKey, impression);
            impJsonObject.put(impressionIdKey, impressionId);
            impJsonObject.put(viewIdKey, viewId);
            impJsonObject.put(creationTimeKey, creationTime);
            impJsonObject.put(notifiedKey, notified);
            impJsonObject.put(numKey, num);
            impJsonObject.put(testModeKey, testMode);
            impJsonObject.put(preludeKey, prelude);
            return impJsonObject;
        } catch (JSONException e) {
            Logger.debug(this.getClass().toString(), "Failed to convert to JSON Object", e);
            return null;
        }
    }

    protected static Impression restoreFromJson(JSONObject jsonObject) {
        if (null != jsonObject) {
            try {
                Impression imp = new Impression();
                // Every key written by toJson is required; any missing or mistyped one makes the
                // restore return null.
                imp.setImpression(jsonObject.getJSONObject(impressionKey));
                imp.setImpressionId(jsonObject.getString(impressionIdKey));
                imp.setViewId(jsonObject.getInt(viewIdKey));
                imp.setCreationTime(jsonObject.getLong(creationTimeKey));
                imp.setNotified(jsonObject.getBoolean(notifiedKey));
                imp.setNum(jsonObject.getInt(numKey));
                imp.setTestMode(jsonObject.getBoolean(testModeKey));
                imp.setPrelude(jsonObject.getBoolean(preludeKey));
                return imp;
            } catch (JSONException e) {
                Logger.debug(Impression.class.toString(),
                        "Not possible to instantiate an Impression from this JSONObject instance");
                return null;
            }
        } else {
            Logger.error(AppAd.class.toString(), "JSONObject cannot be null to instantiate an Impression");
            return null;
        }
    }

    @Override
    public long getTimestamp() {
        return this.creationTime;
    }

    @Override
    public String getApiName() {
        return "impression";
    }

    @Override
    public boolean canRetry() {
        // Stays true until markNotified, so NotificationSender's send loop ends after the first
        // successful send and an unsent impression stays failed for the next pass.
        return !notified;
    }

    @Override
    public void markNotified() {
        notified = true;
    }

    @Override
    public boolean canExpire() {
        // Impressions never expire, so NotificationSender's age check never drops them.
        return false;
    }

    @Override
    public boolean isSameAs(Notification other) {
        // always different, then we do not remove same notification in the queue
        return false;
    }

    @Override
    public String describe() {
        return Impression.class.toString() + " impression_id=[" + this.impressionId + "]";
    }

    @Override
    public boolean isFailed() {
        return !notified;
    }

    protected void addEventId(int eventId) {
        if (impression != null) {
            try {
                // The first event id is kept and later calls leave it unchanged; without an
                // impression object nothing is added.
                if (!impression.has(Impression.eventIdKey)) {
                    impression.put(Impression.eventIdKey, eventId);
                } else {
                    Logger.debug(Impression.class.toString(), "Impression object has already an event_id key");
                }
            } catch (JSONException e) {
                Logger.debug(Impression.class.toString(), "Error when adding event_id to impression object", e);
            }
        }
    }

    protected List<AppAd> getApps() {
        // Returns the list itself, so callers that add to or clear it change this impression; the
        // lock covers only reading the reference.
        synchronized (this.apps) {
            return apps;
        }
    }

    protected void flushApps() {
        //we are trying to flush the apps list of the main impression (not the prelude)
        if (!prelude && null != this.preludeImpression) {
            this.preludeImpression.flushApps();
        } else {
            synchronized (this.apps) {
                if (!this.apps.isEmpty()) {
                    for (AppAd app : this.apps) {
                        //trying to make the gc's business easier
                        app.clearIcon();
                    }
                    this.apps.clear();
                }
            }
        }
    }

    protected String findLoadedAppId() {
        // Returns the id of the first prelude app whose icon was loaded, or null; AdLoader sends
        // it as prev_app_id on the next load.
        if (null != this.preludeImpression && !this.preludeImpression.getApps().isEmpty()) {
            for (AppAd app : this.preludeImpression.getApps()) {
                if (null != app.getIcon()) {
                    return app.getAppId();
                }
            }
        }
        return null;
    }

    protected boolean isShown() {
        return shown;
    }

    protected void setShown(boolean shown) {
        this.shown = shown;
    }
}
