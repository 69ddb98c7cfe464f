package com.taltavik.riextensions.remoteConfig;

import app.config.RemoteConfig;
import app.data.PropertyBag;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Remote config values: the "config" object of the backend's answer (RemoteConfig), each value
 * kept as text (an object or array as its JSON text). BackendClient refreshes them after every
 * answer and then fetches, which tells the listener.
 */
public class RemoteConfigManager {
    public enum RemoteConfigState {
        /** The answer held a config. */
        FETCHED,
        /** No config came (as with no network); the values are unchanged. */
        FAILED
    }

    /**
     * Keys are only added or overwritten, never removed, so a key missing from a later config
     * keeps its last value.
     */
    public static final PropertyBag values = new PropertyBag();
    public static RemoteConfigListener listener;
    public static boolean received;

    public static void setListener(RemoteConfigListener remoteConfigListener) {
        listener = remoteConfigListener;
    }

    /** Reads the values from the backend's last answer. */
    public static void refresh() {
        JSONObject config = RemoteConfig.getInstance().getConfigJson();
        // An empty config counts as not received, so fetch reports FAILED even though an answer
        // came.
        received = config.length() > 0;
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // toString turns a nested object or array into its JSON text and a number into its
            // digits, so 5 is stored as "5".
            values.put(key, config.opt(key).toString());
        }
    }

    /** Tells the listener whether the last answer brought values. */
    public static void fetch() {
        // With no listener the result is dropped. received stays set for a later fetch.
        if (listener != null) {
            listener.onRemoteConfigUpdated(received ? RemoteConfigState.FETCHED : RemoteConfigState.FAILED);
        }
    }

    public static PropertyBag getRemoteConfigValues() {
        return values;
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    /**
     * A stored value is returned as it is. Only an absent key gives defaultValue.
     */
    public static String getString(String key, String defaultValue) {
        Object value = values.get(key);
        return value == null ? defaultValue : value.toString();
    }
}
