/*
 * Reads and writes string values in the private Android shared preferences file "Storage", opened
 * through the context held in AdContext on every call; put and save write the same way, and
 * apply() queues the write instead of waiting for it.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltavik.riextensions.AdContext;

/**
 * Text values kept across launches by the services layer.
 */
public class Storage {
    private static SharedPreferences prefs() {
        return ((Context) AdContext.context).getSharedPreferences("Storage", Context.MODE_PRIVATE);
    }

    public static String get(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void save(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void put(String key, String value) {
        save(key, value);
    }
}
