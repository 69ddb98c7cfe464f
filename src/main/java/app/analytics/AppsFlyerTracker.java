/*
 * Configures the AppsFlyer SDK from remote config and routes its attribution callbacks into the
 * attribution store, GamePrefs and analytics events. initialize first calls isEnabled, which
 * checks the dev key, the remote switch and the attribution key lists, and also loads
 * AnalyticsGate's event settings. It then either finishes as disabled or registers a listener,
 * initialises the SDK and starts tracking. Whichever attribution outcome arrives first is recorded
 * and ends in onAttributionComplete. That method sets attributionReceived, sends campaign info and
 * may queue referrer work on the static executor that reset creates. reset also replaces the
 * singleton and initialises it again.
 */
package app.analytics;

import android.content.Context;
import android.util.Log;

import app.attribution.AttributionStore;
import app.base.Analytics;
import app.config.RemoteConfig;
import app.data.PropertyBag;
import utils.AppInfo;
import app.core.GamePrefs;
import app.tracking.AttributionListener;

import com.taltavik.riextensions.AdContext;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.R;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppsFlyerTracker {

    /**
     * Lazily created by getInstance; reset sets it to null so the next call builds a fresh
     * tracker.
     */
    public static AppsFlyerTracker instance;
    /**
     * Single-thread executor created by reset. onAttributionComplete queues referrer work on it,
     * so those tasks run one at a time, in order.
     */
    public static ExecutorService executor;
    /**
     * Conversion field names copied into the attribution string; the entry 'all' copies every
     * field. initKeys must create the set before onConversionDataSuccess reads it.
     */
    public static HashSet attributionKeys;
    public final boolean trackingFlag;
    /**
     * Restored from GamePrefs at the start of initialize, then replaced and saved when the SDK
     * returns a uid; initKeys clears it.
     */
    public static String appsFlyerId = "";

    public boolean enabled;
    public boolean analyticsEnabled = false;
    public String campaign = null;
    /**
     * Set once by onAttributionComplete. From then on every listener callback returns early and
     * waitForConversionData stops polling.
     */
    public boolean attributionReceived = false;

    /**
     * Set by startTracking. Logged timings and responseDelay are measured from it, so while it is
     * 0 the delay equals the current epoch milliseconds.
     */
    public long startTime = 0;

    public String attributionData = null;

    public AppsFlyerTracker() {
        trackingFlag = false;
    }

    public static String getAppsFlyerId() {

        return appsFlyerId;
    }

    public static AppsFlyerTracker getInstance() {
        if (instance == null) {
            instance = new AppsFlyerTracker();
        }
        return instance;
    }

    /**
     * shutdownNow interrupts a running referrer task and drops queued ones before a fresh executor
     * replaces it. The old instance is then discarded, AnalyticsGate tracking is stopped, and
     * initialize runs on the calling thread, where it can block for the remote blocking timeout
     * while waiting for attribution. Each half prints its own exceptions, so a failure in the
     * first does not skip the second.
     */
    public static void reset() {

        try {
            if (executor != null) {
                executor.shutdownNow();
            }
            executor = Executors.newSingleThreadExecutor();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            instance = null;
            AnalyticsGate.stopTracking();
            Log.d("AppsFlyerManager", "Called on normal Thread ");
            AppsFlyerTracker.getInstance().initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void initKeys() {
        attributionKeys = new HashSet();
        appsFlyerId = "";
    }

    /**
     * Entries are added one by one; an entry that fails to read is printed and skipped while the
     * rest are still added. keys must be non-null, and initKeys must have run first.
     */
    public static void addAttributionKeys(JSONArray keys) {
        for (int i = 0; i < keys.length(); i++) {
            try {
                attributionKeys.add(keys.getString(i));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when the dev key string equals 'default' in any case, or when reading the
     * config throws. Otherwise the flag starts from enableAppflyer, which counts only when
     * present, non-null and true. When the flag is true and either attribution key list exists,
     * the method blocks until the attribution store is ready or the blocking timeout passes, then
     * applies the lists.
     */
    public final boolean isEnabled() {
        JSONObject configJson;
        boolean flag;
        try {
            if (((Context) AdContext.context).getString(R.string.appsflyer_dev_key)
                    .equalsIgnoreCase("default")) {
                Log.d("AppsFlyerManager", "No dev key ");
                return false;
            }


            configJson = RemoteConfig.getInstance().getConfigJson();
            flag = configJson != null && configJson.has("enableAppflyer") && !configJson.isNull("enableAppflyer") && configJson.getBoolean("enableAppflyer");
        } catch (Exception e) {
            Log.d("AppsFlyerManager", "isEnabled Exception ");
            return false;
        }
        try {
            Log.d("AppsFlyerManager", "Flag status " + flag);
            if (flag) {
                if (configJson.has("attributionKeysToConsiderForAFlyer")
                        || configJson.has("attributionKeysToExcludeForAFlyer")) {

                    InitTracker.start("IR.waitForAttribution");
                    waitForAttributionData();
                    InitTracker.finish("IR.waitForAttribution", InitTracker.status.success);

                    // The consider list resets the flag to false and turns it back on for 'all' or
                    // for the first name found in the store's keys. Example: consider
                    // [utm_source], exclude [organic], store keys holding both. Consider sets the
                    // flag true, then exclude sets it false, so the result is false.
                    if (configJson.has("attributionKeysToConsiderForAFlyer")) {
                        try {
                            JSONArray names = configJson.getJSONArray("attributionKeysToConsiderForAFlyer");
                            flag = false;
                            for (int i = 0; i < names.length(); i++) {
                                if (names.getString(i).equals("all")) {
                                    flag = true;
                                    break;
                                } else if (AttributionStore.getInstance().getKeys().contains(names.getString(i))) {
                                    flag = true;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A single match in the exclude list forces false, even after 'all' matched
                    // above.
                    if (configJson.has("attributionKeysToExcludeForAFlyer")) {
                        try {
                            JSONArray names = configJson.getJSONArray("attributionKeysToExcludeForAFlyer");
                            for (int i = 0; i < names.length(); i++) {
                                if (AttributionStore.getInstance().getKeys().contains(names.getString(i))) {
                                    flag = false;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception in this block, including an interrupted wait, returns the current flag
            // and skips the event settings below.
            Log.d("AppsFlyerManager", "isEnabled Exception ");
            return flag;
        }
        // Event settings are read even when the flag is off
        try {
            // A missing key switches AnalyticsGate off rather than leaving its earlier value.
            if (configJson.has("enableAppsFlyerAnalytics")) {
                AnalyticsGate.analyticsEnabled = configJson.getBoolean("enableAppsFlyerAnalytics");
            } else {
                AnalyticsGate.analyticsEnabled = false;
            }
            //handle filtered events
            if (configJson.has("event_filter") && !configJson.isNull("event_filter")) {
                final JSONObject event_filter = configJson.getJSONObject("event_filter");
                if (event_filter.has("includedEvents") && !event_filter.isNull("includedEvents")) {
                    JSONArray includedEvents = event_filter.getJSONArray("includedEvents");
                    for (int i = 0; i < includedEvents.length(); i++) {
                        AnalyticsGate.allowEvent(includedEvents.getString(i));
                    }
                }
                if (event_filter.has("excludedEvents") && !event_filter.isNull("excludedEvents")) {
                    JSONArray excludedEvents = event_filter.getJSONArray("excludedEvents");
                    for (int i = 0; i < excludedEvents.length(); i++) {
                        AnalyticsGate.blockEvent(excludedEvents.getString(i));
                    }
                }
            }
        } catch (Exception e) {
            Log.d("AppsFlyerManager", "isEnabled Exception ");
        }
        return flag;
    }

    /**
     * Polls the store's ready field every 100 ms and gives up silently once the remote blocking
     * timeout is used up, so the caller cannot tell a timeout from readiness. With a 1050 ms
     * timeout it sleeps at most 11 times: the budget falls to 950, 850, and so on down to 50, and
     * -50 ends the loop. A timeout of 0 or less still sleeps once if the store is not ready.
     */
    public static void waitForAttributionData() throws InterruptedException {
        int iTimeout = RemoteConfig.getInstance().getBlockingTimeoutMs();
        while (!AttributionStore.getInstance().ready) {
            Thread.sleep(100);
            iTimeout = iTimeout - 100;
            if (iTimeout <= 0) {
                break;
            }
        }
    }

    /**
     * The campaign property is whatever the attribution store's getKeys returns, and the install
     * timestamp is added only when known. Failures are printed, not thrown.
     */
    public final void sendCampaignInfo() {
        try {
            //send campaign info
            PropertyBag bag = new PropertyBag();
            bag.put("campaign", AttributionStore.getInstance().getKeys());
            String installTimestamp = AdContext.installTimestamp;
            if (installTimestamp != null) {
                bag.put("install_timestamp", installTimestamp);
            }
            Analytics.sendEvent("campaign_referrer", bag, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When disabled by config or blocked by ad settings, it still waits for the attribution store
     * and runs onAttributionComplete. Campaign info and referrer handling therefore happen either
     * way, and waiters on attributionReceived are released. This second wait returns at once if
     * isEnabled already saw the store ready.
     */
    public final void initialize() {
        Log.d("AppsFlyerManager", "AppsFlyer initialize ");
        try {
            appsFlyerId = GamePrefs.getString("appsFlyerID", GamePrefs.getString("appsFlyerID", ""));

            InitTracker.start("AppsFlyerManager" + ".init");

            if (!isEnabled()) {
                waitForAttributionData();
                InitTracker.finish("AppsFlyerManager" + ".init", InitTracker.status.disabled);

                onAttributionComplete();

                enabled = false;
                return;
            }

            // This check comes after isEnabled, so AnalyticsGate's event settings are already
            // loaded even when ads are blocked.
            if (AdContext.adSettings.isBlocked()) {
                waitForAttributionData();
                InitTracker.finish("AppsFlyerManager" + ".init", InitTracker.status.disabled);
                onAttributionComplete();
                enabled = false;
                return;
            }

            enabled = true;
            Log.d("AppsFlyerManager", "AppsFlyer is Enabled ");

            String AF_DEV_KEY = ((Context) AdContext.context).getString(R.string.appsflyer_dev_key);

            // Each callback calls the superclass first, then returns if attributionReceived is
            // set, so only the first of the four outcomes is processed. Its finally block always
            // runs onAttributionComplete, even when processing throws.
            AttributionListener listener = new AttributionListener() {

                @Override
                public void onAppOpenAttribution(Map<String, String> attributionData) {
                    super.onAppOpenAttribution(attributionData);

                    if (attributionReceived) {
                        return;
                    }

                    try {
                        Log.d("AppsFlyerManager", "onAppOpenAttribution() " + (System.currentTimeMillis() - startTime));

                        String sTemp = null;
                        PropertyBag bag = new PropertyBag();

                        // Every key is taken here, with no attributionKeys filter, and joined in
                        // keySet order. {a=1, b=null} gives 'a=1,b=null', and the bag gets the
                        // text 'null' for b. An empty map leaves sTemp null, which logAttribution
                        // reports as null_attribution.
                        for (String attrName : attributionData.keySet()) {
                            if (sTemp == null) {
                                sTemp = attrName + "=" + attributionData.get(attrName);
                            } else {
                                sTemp = sTemp + "," + attrName + "=" + attributionData.get(attrName);
                            }
                            String value = attributionData.get(attrName) == null ? "null" : "" + attributionData.get(attrName);
                            bag.put(attrName, value);
                            Log.d("AppsFlyerManager", "attribute: " + attrName + " = " + value);
                        }
                        AttributionStore.getInstance().storeAttribution(sTemp, "AF_");
                        logAttribution(0, sTemp, bag);
                        GamePrefs.putString("afly_ri_campaign_attribution", sTemp);
                        InitTracker.finish("AppsFlyerManager" + ".init", InitTracker.status.success);
                    } catch (Exception e) {
                        handleError(e);
                    } finally {
                        onAttributionComplete();
                    }
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    super.onAttributionFailure(errorMessage);
                    if (attributionReceived) {
                        return;
                    }
                    try {
                        Log.d("AppsFlyerManager", "onAttributionFailure() " + (System.currentTimeMillis() - startTime));
                        Log.d("AppsFlyerManager", "error onAttributionFailure : " + errorMessage);
                        // Exceptions in this callback are dropped without a report.
                        logAttribution(1, null, null);
                        InitTracker.finish("AppsFlyerManager" + ".init", InitTracker.status.failed);
                    } catch (Exception e) {
                    } finally {
                        onAttributionComplete();
                    }
                }

                @Override
                public void onConversionDataFail(String errorMessage) {
                    super.onConversionDataFail(errorMessage);
                    if (attributionReceived) {
                        return;
                    }
                    try {
                        Log.d("AppsFlyerManager", "onConversionDataFail() " + (System.currentTimeMillis() - startTime));
                        Log.d("AppsFlyerManager", "error getting conversion data: " + errorMessage);
                        PropertyBag bag = new PropertyBag();
                        if (errorMessage != null) {
                            bag.put("error", errorMessage);
                        } else {
                            bag.put("error", "nullString");
                        }
                        logAttribution(1, null, bag);
                        InitTracker.finish("AppsFlyerManager" + ".init", InitTracker.status.failed);
                    } catch (Exception e) {
                        handleError(e);
                        InitTracker.finish("AppsFlyerManager" + ".init", InitTracker.status.failed);
                    } finally {
                        onAttributionComplete();
                    }
                }

                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionData) {
                    super.onConversionDataSuccess(conversionData);
                    if (attributionReceived) {
                        return;
                    }
                    try {
                        Log.d("AppsFlyerManager", "onConversionDataSuccess() " + (System.currentTimeMillis() - startTime));

                        String sTemp = null;
                        PropertyBag bag = new PropertyBag();

                        // Without af_status nothing is stored or logged as attribution, yet
                        // InitTracker still records success. Example: keys {media_source} and data
                        // {af_status=Non-organic, media_source=x, campaign=c} give
                        // 'media_source=x'. If no key matches, sTemp stays null.
                        if (conversionData.get("af_status") != null) {
                            for (String attrName : conversionData.keySet()) {
                                if (getAttributionKeys().contains(attrName) || getAttributionKeys().contains("all")) {
                                    String value = "" + conversionData.get(attrName);
                                    if (sTemp == null) {
                                        sTemp = attrName + "=" + value;
                                    } else {
                                        sTemp = sTemp + "," + attrName + "=" + value;
                                    }
                                    bag.put(attrName, conversionData.get(attrName) == null ? "null" : "" + conversionData.get(attrName));
                                }
                            }
                            // The campaign kept here is the one handleError later reports along
                            // with a failure.
                            setCampaign(AppsFlyerTracker.getInstance(), sTemp);
                            setAttributionData(AppsFlyerTracker.getInstance(), sTemp);
                            AttributionStore.getInstance().storeAttribution(sTemp, "AF_");
                            logAttribution(0, sTemp, bag);
                            GamePrefs.putString("afly_ri_campaign_attribution", sTemp);
                        }
                        InitTracker.finish("AppsFlyerManager" + ".init", InitTracker.status.success);
                    } catch (Exception e) {
                        handleError(e);
                        InitTracker.finish("AppsFlyerManager" + ".init", InitTracker.status.failed);
                    } finally {
                        onAttributionComplete();
                    }
                }
            };

            AdContext.appsFlyer.init(AF_DEV_KEY, listener, (Context) AdContext.context);
            AdContext.appsFlyer.setCustomerUserId(AppInfo.getUserId());
            // A non-null uid replaces the value restored from GamePrefs and is saved for the next
            // launch.
            String afi = AdContext.appsFlyer.getUid((Context) AdContext.context);
            if (afi != null) {
                appsFlyerId = afi;
                GamePrefs.putString("appsFlyerID", afi);
            }
            // Must come before startTracking, which starts the SDK only when this is true.
            analyticsEnabled = true;
            startTracking();
        } catch (Exception e) {
        }
    }

    public static HashSet getAttributionKeys() {
        return attributionKeys;
    }

    public boolean isInitialized() {
        return enabled;
    }

    public boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    /**
     * Status 0 sends aflyer_attribution_success; any other value sends aflyer_attribution_failed.
     * A null attribution is sent as null_attribution, with bag merged only if present; a non-null
     * attribution needs a non-null bag. Bag entries are merged after attribution, so a bag key
     * named attribution overrides it, while install_timestamp and responseDelay are set last.
     */
    public final void logAttribution(int status, String attribution, PropertyBag bag) {
        Log.d("AppsFlyerManager", "Logging Attribution Event");
        long responseTime = System.currentTimeMillis() - startTime;
        PropertyBag eventBag = new PropertyBag();
        String eventId = status != 0 ? "aflyer_attribution_failed" : "aflyer_attribution_success";
        if (attribution == null) {
            eventBag.put("attribution", "null_attribution");
            if (bag != null) {
                eventBag.putAll(bag);
            }
        } else {
            eventBag.put("attribution", attribution);
            eventBag.putAll(bag);
        }
        String installTimestamp = AdContext.installTimestamp;
        if (installTimestamp != null) {
            eventBag.put("install_timestamp", installTimestamp);
        }
        eventBag.put("responseDelay", responseTime);
        Analytics.sendEvent(eventId, eventBag, false);
    }

    /**
     * Reports a failure event carrying the last campaign (or null_attribution if there is none)
     * and the exception message under error.
     */
    public final void handleError(Exception e) {
        e.printStackTrace();
        PropertyBag bag = new PropertyBag();
        bag.put("error", (e.getMessage()));
        logAttribution(1, campaign, bag);
    }

    /**
     * Nothing referrer-related happens while the referrer state is 'init'. Otherwise, if the state
     * differs from the saved campaignReferrer (default 'NA'), a task on the executor runs. It
     * removes two prefs from '_remote_config_', sets AdContext's referrer to the saved value and
     * sends the delayedAttribution event. The saved campaignReferrer itself is not updated here.
     */
    public void onAttributionComplete() {
        attributionReceived = true;
        sendCampaignInfo();
        try {
            final String referrer = AdContext.getReferrerState();
            if (!referrer.equals("init")) {
                final String oldReferrer = GamePrefs.getString("campaignReferrer", "NA");
                if (!referrer.equals(oldReferrer)) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AppInfo.removePref("_remote_config_", "campaignReferrer_clientsave");
                                AppInfo.removePref("_remote_config_", "afly_ri_campaign_attribution_clientsave");
                                AdContext.setCampaignReferrer(oldReferrer);
                                AdContext.sendDelayedEvent("delayedAttribution");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until initialize has set analyticsEnabled; each start resets startTime.
     */
    public void startTracking() {
        if (analyticsEnabled) {
            startTime = System.currentTimeMillis();
            AdContext.appsFlyer.start((Context) AdContext.context);
            Log.d("AppsFlyerManager", "Start Tracking ");
        }
    }

    /**
     * Uses the same 100 ms polling as waitForAttributionData, but on attributionReceived and with
     * the attribution timeout. An interruption is printed and polling goes on. InitTracker records
     * success even when the wait timed out.
     */
    public void waitForConversionData() {
        InitTracker.start("AF.waitForAttribution");
        int iTimeout = RemoteConfig.getInstance().getAttributionTimeoutMs();
        while (!attributionReceived) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            iTimeout = iTimeout - 100;
            if (iTimeout <= 0) {
                break;
            }
        }
        InitTracker.finish("AF.waitForAttribution", InitTracker.status.success);
    }

    /**
     * These static helpers act on the instance they are given; the setters return the value they
     * assign.
     */
    public static String setCampaign(final AppsFlyerTracker appsFlyerTracker, final String campaign) {
        return appsFlyerTracker.campaign = campaign;
    }

    public static String setAttributionData(final AppsFlyerTracker appsFlyerTracker, final String attributionData) {
        return appsFlyerTracker.attributionData = attributionData;
    }

    public static void reportAttribution(final AppsFlyerTracker appsFlyerTracker, final int n, final String s, final PropertyBag propertyBag) {
        appsFlyerTracker.logAttribution(n, s, propertyBag);
    }

    public static void reportError(final AppsFlyerTracker appsFlyerTracker, final Exception ex) {
        appsFlyerTracker.handleError(ex);
    }

    public static long getStartTime(final AppsFlyerTracker appsFlyerTracker) {
        return appsFlyerTracker.startTime;
    }

    public static boolean isAttributionReceived(final AppsFlyerTracker appsFlyerTracker) {
        return appsFlyerTracker.attributionReceived;
    }
}
