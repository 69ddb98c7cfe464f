/*
 * Persists settings in two libGDX Preferences stores, a shared one and a local one, and routes
 * each key by whether localKeys holds it. init must run before any other call, because it creates
 * both stores and an empty key set, so every key goes to the shared store until keys are added.
 * Local writes flush at once. Shared writes flush at once unless ads are shown; in that case they
 * are queued in pendingWrites and GameGDX.flushRequested is raised until flush runs. getString
 * always reads the shared store.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.platform.GameGDX;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class GamePrefs {
    public static Preferences prefs;
    public static Preferences localPrefs;
    public static HashSet localKeys;
    public static HashMap pendingWrites = new HashMap();

    public static void init() {
        localKeys = new HashSet();
        String appName = "RoadMayhem".replace(" ", "_");
        // The local store's name is the shared name plus "_local", which keeps the two files
        // apart.
        prefs = Gdx.app.getPreferences("com.taltavik." + appName);
        localPrefs = Gdx.app.getPreferences("com.taltavik." + appName + "_local");
    }

    /**
     * Returns null when reading the shared store throws; the trace is printed only under debug
     * logging.
     */
    public static Map getAllValues() {
        Map vals = null;
        try {
            vals = prefs.get();
        } catch (Exception ex) {
            if (GameConfigManager.debugLogging) {
                ex.printStackTrace();
            }
        }
        return vals;
    }

    public static String getString(String key, String value) {
        if (pendingWrites.containsValue(key)) pendingWrites.get(key);
        return prefs.getString(key, value);
    }

    public static void remove(String key) {
        if (localKeys.contains(key)) {
            localPrefs.remove(key);
            localPrefs.flush();
        } else {
            prefs.remove(key);
            prefs.flush();
        }
    }

    public static void putString(String key, String value) {
        if (localKeys.contains(key)) {
            localPrefs.putString(key, value);
            localPrefs.flush();
        } else {
            prefs.putString(key, value);
            if (!GameConfigManager.showAds) prefs.flush();
            else {
                pendingWrites.put(key, value);
                GameGDX.flushRequested = true;
            }
        }
    }

    /**
     * Clears the queue even when init has not run, and lowers the request flag only after an
     * actual flush.
     */
    public static void flush() {
        pendingWrites.clear();
        if (prefs != null) {
            prefs.flush();
            GameGDX.flushRequested = false;
        }
    }
}
