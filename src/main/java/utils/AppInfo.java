/*
 * Gathers stateless static helpers that work through AdContext.activity. They run tasks on the UI
 * thread, report the game size in coordinates and the device size in pixels, read and write
 * preferences, check the network and read package data. They also keep a per-install random id and
 * send a one-value analytics event. Preference reads and writes, the network check and the
 * installation id test for the libGDX Desktop type and then use libGDX preferences, GamePrefs or
 * the platform bridge instead of Android.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import app.base.Analytics;
import app.core.GamePrefs;
import app.data.PropertyBag;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.AdContext;

import java.net.URLEncoder;
import java.util.UUID;

/**
 * Facts about the app and the device, and small helpers for the code that runs beside the game:
 * the UI thread, preferences, network state and sizes. They work on AdContext.activity; on Desktop,
 * the members the shared game code calls answer through libGDX and the platform bridge.
 */
public class AppInfo {
    /**
     * When AdContext.activity is null the cast gives null, so each caller that uses the context
     * throws NullPointerException.
     */
    private static Context context() {
        return (Context) AdContext.activity;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /** Runs the task on the Android UI thread (at once when called on it). */
    public static void runOnUiThread(Runnable task) {
        ((Activity) AdContext.activity).runOnUiThread(task);
    }

    /**
     * post, postToUi, runOnUi and runOnMainThread all go to runOnUiThread and behave the same way.
     */
    public static void post(Runnable task) {
        runOnUiThread(task);
    }

    public static void postToUi(Runnable task) {
        runOnUiThread(task);
    }

    public static void runOnUi(Runnable task) {
        runOnUiThread(task);
    }

    public static void runOnMainThread(Runnable task) {
        runOnUiThread(task);
    }

    /** Like runOnMainThread, but a failure of the task is logged instead of thrown. */
    public static void runOnMainThreadSafe(final Runnable task) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Width of the game's own coordinates. */
    public static int getGameWidth() {
        // This is the game's coordinate size, which can differ from the pixel size in
        // getScreenWidth.
        return GameManager.screenWidth;
    }

    public static int getGameHeight() {
        return GameManager.screenHeight;
    }

    /** Width of the screen in pixels. */
    public static int getScreenWidth() {
        return context().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return context().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The virtual size is the physical pixel size.
     */
    public static int getVirtualWidth() {
        return getScreenWidth();
    }

    public static int getVirtualHeight() {
        return getScreenHeight();
    }

    public static SharedPreferences getPreferences() {
        // Uses the packageName plus "_preferences" file, the name Android gives an app's default
        // shared preferences.
        return context().getSharedPreferences(context().getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static String readPref(String file, String key, String defaultValue) {
        // On Desktop, the same file name becomes a libGDX Preferences store.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) return Gdx.app.getPreferences(file).getString(key, defaultValue);
        return context().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void writePref(String file, String key, String value) {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            // On Desktop, flush writes at once; on Android, apply writes to disk in the
            // background.
            Gdx.app.getPreferences(file).putString(key, value).flush();
            return;
        }
        context().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void removePref(String file, String key) {
        context().getSharedPreferences(file, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    public static void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The flag opens the viewer in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context().startActivity(intent);
    }

    public static boolean isNetworkAvailable() {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) return GameGDX.instance.platform.isNetworkAvailable();
        ConnectivityManager connectivityManager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A null active network, meaning none, counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean isOnline() {
        return isNetworkAvailable();
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    public static boolean isOfflineMode() {
        return !isNetworkAvailable();
    }

    public static PackageInfo getPackageInfo() {
        try {
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersion() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    /** The package name and version as query parameters, as the asset server reads them. */
    public static String encodeParams(PackageInfo info) {
        try {
            // For package "a.b" with versionCode 12 this gives "&packageName=a.b&appVersion=12".
            // The leading & assumes a query string already exists. A null info throws inside the
            // try and yields "".
            return "&packageName=" + URLEncoder.encode(info.packageName, "UTF-8") + "&appVersion=" + info.versionCode;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppName() {
        // The label is read as a string resource through labelRes.
        return context().getString(context().getApplicationInfo().labelRes);
    }

    /** A random id made on the first call and kept in the preferences. */
    public static synchronized String getInstallationId() {
        // Being synchronized keeps two first calls from saving two different ids. Desktop keeps
        // the id in GamePrefs, and Android keeps it in the default preferences file.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            String id = GamePrefs.prefs.getString("installation_id", null);
            // The assignment inside the call saves the new id and also keeps it for the return.
            if (id == null) GamePrefs.prefs.putString("installation_id", id = UUID.randomUUID().toString()).flush();
            return id;
        }
        SharedPreferences prefs = getPreferences();
        String id = prefs.getString("installation_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("installation_id", id).apply();
        }
        return id;
    }

    /**
     * The user id and the player id are both the installation id.
     */
    public static String getUserId() {
        return getInstallationId();
    }

    public static String getPlayerId() {
        return getInstallationId();
    }

    public static void logEvent(String eventName, String value) {
        // The event carries a single property named "value".
        PropertyBag bag = new PropertyBag();
        bag.put("value", value);
        Analytics.logEvent(eventName, bag, false);
    }
}
