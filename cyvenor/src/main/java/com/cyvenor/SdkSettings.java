package com.cyvenor;

import android.content.SharedPreferences;
import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for managing configuration parameters of SDK.
 * These parameters are defined either locally or provided by
 * bootstrap API.
 */
final class SdkSettings {

    /** PRODUCTION environment. */
    protected static final int ENV_PRODUCTION = 0;
    /** STAGING environment. */
    protected static final int ENV_STAGING = 1;
    /** DEVELOPMENT environment. */
    protected static final int ENV_DEVELOPMENT = 2;

    /** SDK version. */
    protected static final String sdkVersion = "1.0.5";

    /** Active environment. */
    private static int currentEnv = ENV_PRODUCTION;

    /** Active SdkSetting instance.*/
    private static SdkSettings instance = null;

    /** Test mode flag: in test mode the environment check is skipped. */
    private static boolean testMode = true;

    /** Tag used in LOG feature. */
    protected static final String logTag = "ExchangerJS";
    /** Name of preference for SDK shared data. */
    protected static final String sdkPrefsName = "EXCHANGER_SDK";
    /** Key to store features list in shared prefs. */
    protected static final String notifsListKey = "notifs_list";
    /** Key to store checked version time in shared prefs. */
    protected static final String checkedVersionTimeKey = "checked_version_time";
    /** Key to store user id in shared prefs. */
    protected static final String userIdKey = "user_id";
    /** Label for SDK version. */
    protected static final String sdkVersionLabel = "ExchangerSDK ver";
    /** Default maximum retry count for HTTP communications. */
    protected static final int defaultRetryCount = 1;
    /** Default batch size for HTTP communications. */
    protected static final int defaultBatchSize = 5;
    /** Default list size limit. */
    protected static final int defaultListLimit = 50;
    /** Default size for data buffers. */
    protected static final int defaultBufferSize = 124;
    /** Default timer interval for version check in milliseconds. */
    protected static final int defaultVersionCheckMillis = 60000;
    /** Default margin around icons. */
    protected static final int defaultIconMargin = 8;
    /** Default duration before starting feature polling. */
    protected static final int defaultPollSeconds = 7;
    /** Default duration before starting view animation. */
    protected static final int defaultAnimSeconds = 7;
    /** Default duration of a fadeIn/fadeOut animation. */
    protected static final int defaultFadeSeconds = 4;
    /** Default duration before removing the view after the animation is played. */
    protected static final int defaultPaddingSeconds = 4;

    /** Bootstrap URLs by environments. */
    protected static final Map<Integer, String> bootstrapUrls = new HashMap<Integer, String>() {
        // The anonymous HashMap subclass is serializable, so it declares its own serialVersionUID.
        private static final long serialVersionUID = 1L;
        {
            put(ENV_PRODUCTION, "https://api.sdkvendor.example/bootstrap");
            put(ENV_STAGING, "https://api-stg.sdkvendor.example/bootstrap");
            put(ENV_DEVELOPMENT, "https://api-dev.sdkvendor.example/bootstrap");
        }
    };

    /** constant value related to {@link #expireTime} instance. See the decoding process of JSON message. */
    private static final String expireKey = "expire";
    /** constant value related to URLs instance. See the decoding process of JSON message. */
    private static final String urlsKey = "urls";
    /** constant value related to param instance. See the decoding process of JSON message. */
    private static final String settingsKey = "settings";
    /** constant value related to checklist instance. See the decoding process of JSON message. */
    private static final String checklistKey = "checklist";
    /** constant value related to latestVersion instance. See the decoding process of JSON message. */
    private static final String latestVersionKey = "latestVersion";
    /** constant value related to process name instance. See the decoding process of JSON message. */
    private static final String processesKey = "processes";
    /** constant value related to executable name instance. See the decoding process of JSON message. */
    private static final String executablesKey = "executables";
    /** constant value related to file path instance. See the decoding process of JSON message. */
    private static final String filesKey = "files";
    /** constant value related to package name instance. See the decoding process of JSON message. */
    private static final String packageNamesKey = "packageNames";

    /** Date format for expire date. */
    private static final String expireDateFormat = "yyyy-MM-dd HH:mm:ss";

    /** Features key in URLs map. */
    protected static final String featuresKey = "features";
    /** impression key in URLs map. */
    protected static final String impressionKey = "impression";
    /** Action tap key in URLs map. */
    protected static final String tapKey = "tap";
    /** canceled install action key in URLs map. */
    protected static final String installKey = "install";
    /** view action key in URLs map. */
    protected static final String viewKey = "view";

    /** Connection parameter key in param map. */
    protected static final String connectionTimeOutKey = "connection_time_out";
    /** Write timeout parameter key in param map. */
    protected static final String socketTimeOutKey = "socket_time_out";
    /** Number of retries for HTTP features parameter key in param map. */
    protected static final String featuresMaxRetryKey = "features_max_retry";
    /** Version check interval parameter key in param map. */
    protected static final String versionCheckIntervalKey = "version_check_interval";
    /** Main loop interval parameter key in param map. */
    protected static final String checkLoopIntervalKey = "check_loop_interval";
    /** Installed feature check period parameter key in param map. */
    protected static final String installCheckPeriodKey = "install_check_period";
    /** Period of time between each impression check on AdView. */
    protected static final String timingAnimPetitBannerKey = "timing_anim_petit_banner";
    /** Period of time before refreshing the contents of an AdView. */
    protected static final String timingRefreshPetitBannerKey = "timing_refresh_petit_banner";
    /** Animation duration of Snack Bar. */
    protected static final String animationTimeOutKey = "animation_time_out";
    /** Radius used to draw cirles in full screen dialogs. */
    protected static final String fullscreenRadiusKey = "fullscreen_radius";
    /** Percentage of screen size used for full screen dialogs. */
    protected static final String fullscreenPercentKey = "fullscreen_percent";
    /** Percentage of screen size used for full screen dialogs in portrait mode. */
    protected static final String fullscreenPortraitPercentKey = "fullscreen_portrait_percent";
    /** Percentage of screen size used for full screen dialogs in landscape mode. */
    protected static final String fullscreenLandscapePercentKey = "fullscreen_landscape_percent";
    /** Alpha value used for full screen dialogs. */
    protected static final String fullscreenOutsideAlphaKey = "fullscreen_outside_alpha";
    /** Margin used for full screen dialogs. */
    protected static final String fullscreenMarginKey = "fullscreen_margin";
    /** Reference density for close button scale computation in full screen dialogs. */
    protected static final String closeButtonRefDensityKey = "close_button_ref_density";
    /** Top and right margin used around icons and buttons in full screen dialogs. */
    protected static final String preludeIconMarginKey = "prelude_icon_margin";
    /** Value used to manage advertising timing in full screen. */
    protected static final String preludeRefreshTimingKey = "prelude_refresh_timing";

    /** Mapping of default parameters. */
    protected static final Map<String, String > defaultSettings = new HashMap<String, String>() {
        private static final long serialVersionUID = 1L;
        {
            // Timeouts and intervals here are in milliseconds. 604800000 is seven days and 30000
            // is thirty seconds. Values are strings so they can be merged with the server map and
            // parsed on read.
            put(connectionTimeOutKey, "60000");
            put(socketTimeOutKey, "60000");
            put(featuresMaxRetryKey, "3");
            put(versionCheckIntervalKey, "1000000");
            put(checkLoopIntervalKey, "60000");
            put(installCheckPeriodKey, "604800000");
            put(timingAnimPetitBannerKey, "250");
            put(timingRefreshPetitBannerKey, "30000");
            put(animationTimeOutKey, "3000");
            put(fullscreenRadiusKey, "10");
            put(fullscreenPercentKey, "85");
            put(fullscreenPortraitPercentKey, "90");
            put(fullscreenLandscapePercentKey, "120");
            put(fullscreenOutsideAlphaKey, "100");
            put(fullscreenMarginKey, "5");
            put(closeButtonRefDensityKey, "240");
            put(preludeIconMarginKey, "5");
            put(preludeRefreshTimingKey, "30000");
        }
    };

    /** Single SDK CONNECTION PARAM TIMEOUT value. */
    private static final int defaultConnectTimeout = 60000;
    /** Single SDK PARAM SOCKETTIMEOUT value. */
    private static final int defaultSocketTimeout = 60000;

    /** Expire time. */
    private Time expireTime = null;
    /** List of processes. */
    private List<String> processes = new ArrayList<String>();
    /** List of executables. */
    private List<String> executables = new ArrayList<String>();
    /** List of files. */
    private List<String> files = new ArrayList<String>();
    /** List of package names. */
    private List<String> packageNames = new ArrayList<String>();
    /** Mapping of URLs. */
    private Map<String, String> urls = new HashMap<String, String>();
    /** Mapping of parameters. */
    private Map<String, String> settings = new HashMap<String, String>();
    /** Latest SDK version. */
    private String latestVersion = null;

    /** Flag indicating whether environment lookup is available. */
    private static boolean configLookupEnabled = true;
    /** Name of configuration class defined at application level. */
    private static final String configClassName = "com.cyvenor.Config";
    /** getEnv method name. */
    private static final String getEnvMethodName = "getEnv";
    /** Flag indicating whether URL content lookup is available. */
    private static boolean urlContentLookupEnabled = true;
    /** getUrlContent method name. */
    private static final String getUrlContentMethodName = "getUrlContent";

    /**
     * Default constructor.
     */
    private SdkSettings() {
        // Fetching or decoding can fail. In that case expireTime is left null, so isExpired()
        // reports true and the next getInstance() builds a new instance and fetches again. Any
        // fields parsed before the failure stay in this instance until then.
        try {
            Logger.log("[Settings] initialize");
            String url = bootstrapUrls.get(getEnvironment());
            Logger.log("[Settings] fetch");
            // The bootstrap call uses the fixed timeouts, not the server settings, because the
            // settings are not known until this response is parsed.
            JSONObject response = HttpClient2.getInstance().get(url, null, defaultConnectTimeout, defaultSocketTimeout);
            Logger.log("[Settings] decode");
            parseResponse(response);
        } catch (ServerException e) {
            Logger.log("[Settings] failed to fetch");
            expireTime = null;
            Logger.log(this.getClass().toString(), "Exception when contacting settings list API : ", e);
        } catch (JSONException e) {
            Logger.log("[Settings] failed to decode");
            expireTime = null;
            Logger.log(this.getClass().toString(), "Exception when decoding settings list : ", e);
            Logger.warn("Error in content for initialization");
        }
    }

    /**
     * Lookup single instance.
     */
    private static synchronized SdkSettings getInstance() {
        if (instance == null) {
            Logger.log("[Settings] load settings");
            instance = new SdkSettings();
        } else if (instance.isExpired()) {
            Logger.log("[Settings] reload expired settings");
            instance = new SdkSettings();
        }
        return instance;
    }

    /**
     * Check if and only if the current settings have expired.
     */
    private boolean isExpired() {
        if (expireTime == null) {
            Logger.log(SdkSettings.class.toString(), "Settings expire time is null");
            return true;
        }

        // expireTime is also built in UTC, so both values are compared in the same zone.
        Time currentTime = new Time("UTC");
        currentTime.setToNow();
        if (currentTime.after(expireTime)) {
            Logger.log("[Settings] settings expired " + currentTime);
            Logger.log(SdkSettings.class.toString(), "Settings has expired ? validy :" + expireTime + " and now :" + currentTime);
            return true;
        }
        return false;
    }

    /**
     * getInstance() never returns null, even when fetching fails, so this is always true. It also
     * triggers a fetch when the settings are missing or expired.
     */
    protected static boolean isLoaded() {
        return getInstance() != null;
    }

    /**
     * Invalidate existing object.
     */
    protected static void invalidate() {
        // getInstance() may itself rebuild an expired instance first. The instance it returns is
        // then marked expired, so the following access fetches again.
        SdkSettings settings = getInstance();
        if (settings != null) {
            settings.expireTime = null;
        }
    }

    /**
     * Set test mode flag by public API.
     * @param nTestMode New status to apply.
     */
    protected static void setTestMode(final boolean nTestMode) {
        SdkSettings.testMode = nTestMode;
    }

    /**
     * Return current test mode status.
     * @return Status of test mode flag.
     */
    protected static boolean isTestMode() {
        return testMode;
    }

    /**
     * Accessor to process list.
     * @return List of processes
     */
    protected static List<String> getProcesses() {
        // These accessors return the instance's own list, not a copy. Changes made by a caller
        // show up in later reads until the settings are reloaded.
        SdkSettings settings = getInstance();
        if (settings != null) {
            return settings.processes;
        }
        return null;
    }

    /**
     * Accessor to executable list.
     * @return List of executables
     */
    protected static List<String> getExecutables() {
        SdkSettings settings = getInstance();
        if (settings != null) {
            return settings.executables;
        }
        return null;
    }

    /**
     * Accessor to file list.
     * @return List of files
     */
    protected static List<String> getFiles() {
        SdkSettings settings = getInstance();
        if (settings != null) {
            return settings.files;
        }
        return null;
    }

    /**
     * Accessor to package name list.
     * @return List of package names.
     */
    protected static List<String> getPackageNames() {
        SdkSettings settings = getInstance();
        if (settings != null) {
            return settings.packageNames;
        }
        return null;
    }

    /**
     * Accessor to URLs.
     * @param key key
     * @return URL for the key
     */
    protected static String getUrl(final String key) {
        SdkSettings settings = getInstance();
        if (settings != null) {
            return settings.urls.get(key);
        }
        return null;
    }

    /**
     * Accessor to param map.
     * @param key key
     * @return param value
     */
    private static String getSetting(final String key) {
        // Server values override the built-in defaults one key at a time. A key the server leaves
        // out, or sends as null, keeps its default. A key with neither a server value nor a
        // default yields null.
        String value = defaultSettings.get(key);
        SdkSettings settings = getInstance();
        if (settings != null) {
            if (settings.settings.get(key) != null) {
                value = settings.settings.get(key);
            }
        }
        return value;
    }

    /**
     * Accessor to param map with type casting.
     * (In order to avoid raising exception, here exception
     * is catched when casting the value from String to long.
     * @param key key
     * @return param value
     */
    protected static long getLongSetting(final String key) {
        long value = 0;

        try {
            // Non-numeric text falls back to 0. So does a null value, because Long.parseLong(null)
            // also throws NumberFormatException. Callers must treat 0 as "unset or invalid".
            value = Long.parseLong(getSetting(key));
        } catch (NumberFormatException e) {
            // Nothing to do
        }
        return value;
    }

    /**
     * Accessor to param map with type casting.
     * (In order to avoid raising exception, here exception
     * is catched when casting the value from String to int.
     * @param key key
     * @return param value
     */
    protected static int getIntSetting(final String key) {
        int value = 0;

        try {
            // Same fallback as getLongSetting(). Values outside the int range also give 0.
            value = Integer.parseInt(getSetting(key));
        } catch (NumberFormatException e) {
            // Nothing to do
        }
        return value;
    }


    /**
     * Perform JSON message decoding.
     * @param jsonRoot JSONObject instance to decode
     * @throws JSONException exception happen when irregular format detected
     */
    private void parseResponse(final JSONObject jsonRoot) throws JSONException {
        long t = System.currentTimeMillis();

        // Parse expire date
        String date = jsonRoot.getString(expireKey);
        parseExpireDate(date);
        // An expire date already in the past, or one that could not be parsed and left expireTime
        // null, would make every getInstance() call fetch again. Pushing expiry a short time ahead
        // limits that to one fetch per window.
        if (isExpired()) {
            // Extend time period to avoid continuous connections.
            Logger.log("Extension of expire time");
            extendExpireTime();
        }

        // Parse map
        readStringMap(jsonRoot, urlsKey, urls);

        // Parse param
        readStringMap(jsonRoot, settingsKey, settings);

        // Parse checklist
        if (jsonRoot.has(checklistKey)) {
            // A checklist with no processes, executables, files or packageNames leaves those lists
            // empty but not null.
            JSONObject checklist = jsonRoot.getJSONObject(checklistKey);

            // Parse processes
            readStringList(checklist, processesKey, processes);

            // Parse executables
            readStringList(checklist, executablesKey, executables);

            // Parse files
            readStringList(checklist, filesKey, files);

            // Parse package names
            readStringList(checklist, packageNamesKey, packageNames);
        }

        // Parse latest version
        if (jsonRoot.has(latestVersionKey)) {
            // latestVersion stays null when the key is absent, and isNewerVersionAvailable() then
            // reports no update.
            latestVersion = jsonRoot.getString(latestVersionKey);
        }

        Logger.log(SdkSettings.class.toString(), "decode bootstrap response", t);
    }

    /**
     * Parse expire date.
     * @param date Expire date string
     */
    private void parseExpireDate(final String date) {

        // The pattern needs all six fields, for example "2024-01-31 23:59:00". If parsing fails,
        // expireTime becomes null, and parseResponse then extends it.
        SimpleDateFormat sd = new SimpleDateFormat(expireDateFormat, Locale.ENGLISH);
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(sd.parse(date));
            expireTime = new Time("UTC");
            // Time.set takes seconds first and the year last. Calendar and Time both count months
            // from 0, so the month passes through unchanged. The string is parsed in the default
            // time zone, and its wall-clock fields are copied into a UTC Time, so the received
            // date is in effect read as UTC.
            expireTime.set(
                cal.get(Calendar.SECOND),
                cal.get(Calendar.MINUTE),
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.YEAR)
            );
            Logger.log(SdkSettings.class.toString(), "Expire time : " + expireTime.format2445() + " / received expire date : " + date);
        } catch (ParseException e) {
            Logger.log(SdkSettings.class.toString(), "Error when getting expire date", e);
            expireTime = null;
        }
    }

    /**
     * Extend expire time when the received one has already passed.
     */
    private void extendExpireTime() {

        expireTime = new Time("UTC");
        // The extension reuses the connect timeout as a duration. With 60000 ms, expiry becomes
        // one minute from now.
        expireTime.set(System.currentTimeMillis() + defaultConnectTimeout);
        Logger.log(SdkSettings.class.toString(), "Expire time is extended to " + expireTime);
    }

    /**
     * Read string map from JSON object.
     * @param json JSON object
     * @param key  Key for retrieving list
     * @param map  Target map instance
     * @throws JSONException exception happens when bad format is detected
     */
    private void readStringMap(final JSONObject json, final String key, final Map<String, String> map) throws JSONException {

        if (!json.has(key)) {
            return;
        }
        JSONObject jsonMap = json.getJSONObject(key);
        Iterator<?> mapKeySet = jsonMap.keys();
        while (mapKeySet.hasNext()) {
            String mapKey = (String)mapKeySet.next();
            // Entries are added to the map passed in, so the last value for a repeated key wins.
            // Each instance starts with empty maps, so no values from an earlier fetch remain.
            map.put(mapKey, jsonMap.getString(mapKey));
            Logger.log(this.getClass().toString(), mapKey + " -> " + map.get(mapKey));
        }
    }

    /**
     * Read string list from JSON object.
     * @param json JSON object
     * @param key  Key for retrieving list
     * @param list Target list instance
     * @throws JSONException exception happens when bad format is detected
     */
    private void readStringList(final JSONObject json, final String key, final List<String> list) throws JSONException {

        if (!json.has(key)) {
            return;
        }
        JSONArray arr = json.getJSONArray(key);
        for (int i = 0; i < arr.length(); i++) {
            // The list is filled on a fresh instance, so index i in the JSON array matches index i
            // in the list for the log line.
            list.add(arr.getString(i));
            Logger.log(this.getClass().toString(), i + " -> " + list.get(i));
        }
    }

    /**
     * Return environment identifier provided by the application's Config class.
     */
    protected static int getEnvironment() {
        if (configLookupEnabled) {
            try {
                // Config is looked up by name so an application can choose the environment without
                // a compile-time dependency. Any failure turns the lookup off for the rest of the
                // process: a missing class, a missing method, a non-Integer result, or a null
                // result (which fails on unboxing). After that, the last known environment is
                // kept.
                Integer nEnvironment = (Integer)Class.forName(configClassName).getMethod(getEnvMethodName).invoke(null);
                // Switching environment clears the expire time on the current instance. The next
                // getInstance() then fetches from the new environment's bootstrap URL.
                if (currentEnv != nEnvironment) {
                    currentEnv = nEnvironment;
                    if (instance != null) {
                        instance.expireTime = null; // Force reload
                    }
                }
            } catch (RuntimeException e) {
                configLookupEnabled = false;
            } catch (Exception e) {
                configLookupEnabled = false;
            }
        }
        return currentEnv;
    }

    /**
     * Return a content which has been provided by application.
     */
    protected static String getUrlContent() {
        if (urlContentLookupEnabled) {
            try {
                // Failures disable this lookup permanently, as in getEnvironment(). A null or
                // empty result returns null but leaves the lookup enabled, so it is tried again on
                // the next call.
                String urlContent = (String)Class.forName(configClassName).getMethod(getUrlContentMethodName).invoke(null);
                if (urlContent != null && urlContent.length() > 0) {
                    return urlContent;
                }
            } catch (RuntimeException e) {
                urlContentLookupEnabled = false;
            } catch (Exception e) {
                urlContentLookupEnabled = false;
            }
        }
        return null;
    }

    /**
     * Check for a new version if version check timer has expired.
     * @return true if a new SDK version is available.
     */
    protected static boolean checkForUpdate() {
        Exchanger exchanger = Exchanger.getInstance();
        SharedPreferences preferences = exchanger.getPreferences();
        long lastCheckTime = preferences.getLong(checkedVersionTimeKey, 0);
        long checkInterval = getLongSetting(versionCheckIntervalKey);
        long currentTime = System.currentTimeMillis();
        // With lastCheckTime at 0 (never checked), the first call always checks. With the default
        // interval of 1000000 ms, later checks run at most about every 16.7 minutes. For example,
        // last = 5000000 and now = 5900000 gives 4900000, which is not greater than 5000000, so no
        // check runs.
        if (currentTime - checkInterval > lastCheckTime) {
            SharedPreferences.Editor editor = preferences.edit();
            // The check time is stored before the version is compared. A comparison that fails or
            // reports no update still waits a full interval before the next check.
            editor.putLong(checkedVersionTimeKey, currentTime);
            editor.commit();
            return isNewerVersionAvailable();
        } else {
            return false;
        }
    }

    /**
     * Return flag indicating if latest version is greater than current one.
     */
    private static boolean isNewerVersionAvailable() {
        SdkSettings settings = getInstance();
        if (settings != null && settings.latestVersion != null) {
            // The server version is split on dots and compared part by part against sdkVersion, as
            // far as both have parts; the first part that differs decides. For "1.0.6" against
            // "1.0.5", the third part, 6 > 5, returns true. A non-numeric part stops the
            // comparison with false.
            String[] latestVersionParts = getInstance().latestVersion.split("\\.");
            String[] sdkVersionParts = sdkVersion.split("\\.");
            for (int i = 0; i < sdkVersionParts.length && i < latestVersionParts.length; i++) {
                try {
                    if (Integer.parseInt(latestVersionParts[i]) > Integer.parseInt(sdkVersionParts[i])) {
                        return true;
                    }
                    if (Integer.parseInt(latestVersionParts[i]) < Integer.parseInt(sdkVersionParts[i])) {
                        return false;
                    }
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        }
        return false;
    }
}
