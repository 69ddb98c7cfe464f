package app.config;

import com.taltavik.riextensions.AdContext;

import org.json.JSONObject;

/**
 * Remote settings, read from the "config" object of the backend's answer (AdContext.response);
 * each has a default while no answer came.
 */
public class RemoteConfig {
    private static final RemoteConfig instance = new RemoteConfig();

    /** Whether the push token may be sent for uninstall measurement. */
    public boolean uploadFcmToken = true;

    public static RemoteConfig getInstance() {
        // Re-read on every call, so a later backend answer takes effect. AdContext.response must
        // not be null here.
        instance.uploadFcmToken = instance.getConfigJson().optBoolean("uploadFcmToken", true);
        return instance;
    }

    public JSONObject getConfigJson() {
        JSONObject config = AdContext.response.optJSONObject("config");
        // An empty object makes every opt call fall back to its default.
        return config != null ? config : new JSONObject();
    }

    /** How long start-up may wait for attribution data. */
    public int getBlockingTimeoutMs() {
        // In milliseconds; a missing key gives 3000, three seconds.
        return getConfigJson().optInt("blockingTimeoutMs", 3000);
    }

    /** How long to wait for AppsFlyer's conversion data. */
    public int getAttributionTimeoutMs() {
        return getConfigJson().optInt("attributionTimeoutMs", 5000);
    }
}
