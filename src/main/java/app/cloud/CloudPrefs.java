package app.cloud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.util.HashMap;
import java.util.Map;

import services.PlatformServices;
import utils.AppInfo;

/**
 * Preferences kept by the platform services (the cloud store), and what the services tell the
 * game: screen size, ids and extras for the backend, and the asset bundle lists. It has no overlay
 * of its own, so it never blocks the game nor consumes its input.
 */
public class CloudPrefs {
    /**
     * Must be set before get, put, remove or the screen size calls, which throw while it is null.
     * getHeaders and getDeviceUid allow null.
     */
    public static PlatformServices services;
    public static CloudPrefs instance;
    public static Config config;
    public static long renderThreadId;

    /**
     * getExtras returns this map itself, not a copy, so changes reach every request that reads it.
     */
    public final Map extras = new HashMap();

    /** Asset bundle lists that AssetBundleCache reads, as the services give them. */
    public static class Config {
        /**
         * The lists are read from services on each call, so they follow its current answer.
         */
        public String[] getPrimaryPrefixes() {
            return services.getRequiredKeys();
        }

        public String[] getSecondaryPrefixes() {
            return services.getOptionalKeys();
        }

        /** Bundle names (such as "maps_episode1_area01_mission36"), as AssetBundleCache names bundles. */
        public String[] getNoCachePaths() {
            return services.getLockedLevels();
        }

        public String[] getPreloadPaths() {
            return services.getDisabledLiveOps();
        }
    }

    public static void initialize() {
        instance = new CloudPrefs();
        // Replaces both objects, dropping extras set on an earlier instance.
        config = new Config();
    }

    public static void setRenderThread(long threadId) {
        renderThreadId = threadId;
    }

    public static String get(String key, String defaultValue) {
        return services.getString(key, defaultValue);
    }

    public static void put(String key, String value) {
        services.putString(key, value);
    }

    public static void remove(String key) {
        services.removeKey(key);
    }

    public static int getScreenWidth() {
        return services.getScreenWidth();
    }

    public static int getScreenHeight() {
        return services.getScreenHeight();
    }

    public static boolean isBlocking() {
        return false;
    }

    public static void paint(PolygonSpriteBatch g) {
    }

    public static boolean onKeyPressed(int key) {
        return false;
    }

    public static boolean onKeyReleased(int key) {
        return false;
    }

    public static boolean onPointerPressed(int x, int y, int pointer) {
        return false;
    }

    public static boolean onPointerReleased(int x, int y, int pointer) {
        return false;
    }

    /** Sent with every backend request. */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (services != null) {
            // Without services the headers are empty. A null app id is stored as a null value.
            headers.put("appId", services.getAppId());
        }
        return headers;
    }

    /** The services' user id, or else this installation's id. */
    public String getDeviceUid() {
        String userId = services == null ? null : services.getUserId();
        return userId != null ? userId : AppInfo.getInstallationId();
    }

    public String getInstallationId() {
        return AppInfo.getInstallationId();
    }

    public Map getExtras() {
        return extras;
    }

    /** Once the backend names this a test device, later requests say so. */
    public void setTestDevice(boolean testDevice) {
        // Stored as the text "true" or "false".
        extras.put("isTestDevice", "" + testDevice);
    }
}
