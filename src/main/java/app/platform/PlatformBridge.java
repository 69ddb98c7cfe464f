/*
 * Implements the game's platform interface on Android by forwarding calls to the hosting
 * AndroidLauncher activity, which is held in the static activityContext that PromptDialogTask also
 * reads. Work that touches views is posted to the UI thread. onPause loads a sound-duration table
 * on a new thread and then advances the game's initStep, and getSoundDuration reads that table
 * unless debug mode measures the asset files directly. sendEvent, PromptDialogTask and
 * PromptOkListener form a chain: the bridge resets its dialog fields, the task shows a text
 * prompt, and the listener writes the answer back and forwards it to the game. setWindowSize and
 * flushLogs show and remove the spinner built by LoadingSpinner.
 */
package app.platform;

import app.core.GamePrefs;
import app.core.ObjectList;
import app.core.ObjectMap;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.buongiorno.wrapper.StartActivity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.android.AndroidLauncher;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.debug.DebugManager;
import utils.AppInfo;
import debug.Debug;
import firebase.CrashlyticsHelper;

/**
 * Android side of app.core.PlatformBridge. Most methods post work to the UI thread or to a background
 * thread, because they are called from the game loop.
 */
public class PlatformBridge implements app.core.PlatformBridge {
    /**
     * Static, so every new bridge overwrites it. It is cast to Activity and AndroidLauncher
     * throughout, so it must be that activity.
     */
    public static Context activityContext;
    public View gameView;
    /**
     * Set to false by sendEvent and to true by PromptOkListener when Ok is pressed.
     */
    public boolean dialogConfirmed;
    public String inputText = "";
    /**
     * Maps an asset path to its duration as an Integer; filled by onPause and read by
     * getSoundDuration.
     */
    public ObjectMap durationCache = new ObjectMap();
    public int screenWidth;
    public int screenHeight;
    public int frameCounter = 0; // frame counter is used to limit the calls to gameView invalidation to certain number of frames
    //Cached objects that will remain as objects.
    public Vector3 vector3s = new Vector3();

    public PlatformBridge(Context context) {

        activityContext = context;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) activityContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Pixel size of the default display, read once at construction and not refreshed
        // afterwards.
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    @Override
    public void onCreate() {
        // restartApp ends the process, so nothing after this call runs.
        restartApp();
    }

    @Override
    public void reset() {
        // commit writes synchronously, so the preferences are empty on disk when reset returns.
        AppInfo.getPreferences().edit().clear().commit();
    }

    @Override
    public void onPause() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ((AndroidLauncher) activityContext).initAds();
                if (!DebugManager.topLevelDebug) {
                    try {
                        // open the file for reading
                        InputStream instream = activityContext.getAssets().open("audioDurationMapping.csv");

                        // prepare the file for reading
                        InputStreamReader inputreader = new InputStreamReader(instream);
                        BufferedReader buffreader = new BufferedReader(inputreader);

                        String line;

                        // read every line of the file into the line-variable, one line at a time
                        while ((line = buffreader.readLine()) != null) {
                            // Each non-blank line is "key;value". For example, "sfx/jump.ogg;850"
                            // stores 850 under "sfx/jump.ogg". A line without ';' or with a
                            // non-number throws, and the catch below then stops loading the
                            // remaining lines.
                            if (line.trim().equals("")) continue;
                            String str = line;

                            String[] split = str.split(";");
                            durationCache.put(split[0], Integer.parseInt(split[1]));
                        }

                        // close the file
                        buffreader.close();
                    } catch (Exception e) {
                        if (GameConfigManager.debugLogging) {
                            e.printStackTrace();
                        }
                    }
                }
                ((AndroidLauncher) activityContext).game.initStep++;
            }
        });
        thread.start();
    }

    @Override
    public void quitGame() {
        ((Activity) activityContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Builds the store details link for this app's own package name.
                String market_url = "market://details?id=" + activityContext.getApplicationContext().getPackageName();
                AppInfo.openUrl(market_url);
            }
        });

    }

    @Override
    public float getDensity() {
        return activityContext.getResources().getDisplayMetrics().density;
    }

    @Override
    public float getRamGb() {
        ActivityManager actManager = (ActivityManager) activityContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        // totalMem is in bytes; for example, 4294967296 bytes becomes 4.0.
        return bytesToGb(memInfo.totalMem);
    }



    @Override
    public boolean queueRequest(String filePath, ObjectList result, boolean isRecursively) {

        // A folder extracted into local storage takes priority over the internal asset folder with
        // the same path.
        FileHandle baseFolder = Gdx.files.local("assets_bundles_extracted/" + filePath);

        if (baseFolder.exists()) {
            collectPngs(Gdx.files.local("assets_bundles_extracted/" + filePath), result);
        } else {
            collectPngs(Gdx.files.internal(filePath), result);
        }
        // Always returns false, whatever was collected into result.
        return false;
    }

    @Override
    public void flushLogs() {
        ((Activity) activityContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Assumes LoadingSpinner.createSpinner has already set progressBar.
                AndroidLauncher.progressBar.setVisibility(View.INVISIBLE);
                ((AndroidLauncher) activityContext).layout.removeView(AndroidLauncher.progressBar);
            }
        });
    }

    @Override
    public void saveData() {
        GamePrefs.flush();
    }

    @Override
    public String getAppName() {
        ApplicationInfo applicationInfo = activityContext.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return activityContext.getString(stringId);
    }

    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    public void storeValue(Object processToExecute, String inputObject) {
        Debug.log("sendInputToProcess currently not supported on Android");
    }

    @Override
    public void logException(String str, Throwable throwable) {
        CrashlyticsHelper.logMessage(str);
        CrashlyticsHelper.recordException(throwable);
    }

    // recursively collects all png files below the given folder
    public void collectPngs(FileHandle fileHandle, ObjectList result) {
        FileHandle[] handles = fileHandle.list();
        for (FileHandle handle : handles) {
            if (handle.isDirectory()) {
                collectPngs(handle, result);
            } else {
                // contains matches any extension that includes "png", not only an exact "png".
                if (handle.extension().contains("png")) {
                    result.add(handle);
                }
            }
        }
    }

    @Override
    public void onExit() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@game.example" });
        // getLocale returns the version code, so a subject reads like "Name v42 Android Feedback".
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getAppName() + " v" + getLocale() + " Android Feedback");
        StartActivity.startActivity(activityContext, intent);
    }

    public float bytesToGb(long bytes) {
        // Three divisions by 1024 turn bytes into GiB; for example, 2147483648 becomes 2.0.
        float gb = bytes / 1024f / 1024f / 1024f;

        return gb;
    }

    @Override
    public String getLocale() {
        // Stays -1 if the package lookup throws, so the result is "-1" in that case.
        int version = -1;
        try {
            version = activityContext.getPackageManager().getPackageInfo(activityContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return "" + version;
    }

    @Override
    public Object loadValue(String processToRun) {
        Debug.log("runExternalProcess currently not supported on Android");
        return null;
    }

    @Override
    public void attachView(Object object) {
        gameView = (View) object;
    }

    @Override
    public Array getBuyableItems() {
        return ((AndroidLauncher) activityContext).getRunnables();
    }

    @Override
    public void sendEvent(int nativeMessage, String arg0) {
        // Cleared before the prompt is posted, so the game can poll dialogConfirmed, and inputText
        // stays null until Ok is pressed.
        dialogConfirmed = false;
        inputText = null;
        ((Activity) activityContext).runOnUiThread(new PromptDialogTask(this, arg0, nativeMessage));
    }

    @Override
    public void hideSplash() {
        // Invalidates only on every second call: the counter goes 1, then 2, resets to 0 and
        // posts, so half of the calls post work.
        if (++frameCounter == 2) {
            frameCounter = 0;
            AppInfo.postToUi(new Runnable() {
                @Override
                public void run() {
                    gameView.invalidate();
                }
            });
        }
    }

    @Override
    public void hideBanner() {

    }

    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activityContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        return isConnected;
    }

    @Override
    public void setWindowSize(int width, int height) {
        ((Activity) activityContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A spinner that is already visible keeps its position; the new coordinates are
                // ignored.
                if (AndroidLauncher.progressBar.isShown()) return;

                try {
                    // Scales the game coordinate to layout pixels and centres the spinner on it.
                    // For example, width 500 with virtual width 1000 and screen width 2000 gives
                    // 250, and a 96-pixel-wide spinner then gets margin 202. Before the first
                    // layout pass getWidth returns 0, so no offset is subtracted.
                    LoadingSpinner.layoutParams.leftMargin = (width * AppInfo.getVirtualWidth() / GameManager.screenWidth) - (AndroidLauncher.progressBar.getWidth() / 2);
                    LoadingSpinner.layoutParams.topMargin = (height * AppInfo.getVirtualHeight() / GameManager.screenHeight) - (AndroidLauncher.progressBar.getHeight() / 2);
                    AndroidLauncher.progressBar.setVisibility(View.VISIBLE);

                    // Added only once; adding a view that already has a parent throws
                    // IllegalStateException, which is caught below.
                    if (AndroidLauncher.progressBar.getParent() == null) {
                        ((AndroidLauncher) activityContext).layout.addView(AndroidLauncher.progressBar, LoadingSpinner.layoutParams);
                    }

                } catch (IllegalStateException e) {
                    if (GameConfigManager.debugLogging) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public int getSoundDuration(String identifierString) {
        int _return = 0;
        try {
            if (!DebugManager.topLevelDebug) {
                // Normalises the key to match the CSV: "\sfx\jump.ogg\" becomes "/sfx/jump.ogg/"
                // and then "sfx/jump.ogg".
                String key = identifierString.replace('\\', '/');
                if (key.startsWith("/")) {
                    key = key.substring(1);
                }
                if (key.endsWith("/")) {
                    key = key.substring(0, key.length() - 1);
                }

                // A missing key yields null, and unboxing it throws, so the catch returns -1.
                _return = (Integer) durationCache.get(key);
            } else {
                String key = identifierString;
                if (key.startsWith("/")) {
                    key = key.substring(1);
                }
                // A name without a dot gets ".ogg"; for example, "music/theme" becomes
                // "music/theme.ogg". The leading slash is removed before backslashes are
                // converted, so a leading backslash ends up as a leading "/".
                if (!key.contains(".")) {
                    key = key + ".ogg";
                }

                key = key.replace("\\", "/");
                Debug.log("Loading sound length: " + key);

                // openFd works only on assets stored uncompressed; otherwise it throws, and -1 is
                // returned.
                AssetFileDescriptor fileDescriptor = activityContext.getAssets().openFd(key);

                long start = fileDescriptor.getStartOffset();
                // Despite its name, end is the length of the asset inside the APK, which is what
                // setDataSource expects as its third argument.
                long end = fileDescriptor.getLength();

                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(fileDescriptor.getFileDescriptor(), start, end);
                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                _return = Integer.parseInt(durationStr);
            }

        } catch (Exception e) {
            // -1 means the duration is unknown for any failure: a missing entry, a missing file or
            // unreadable metadata.
            _return = -1;
        }
        return _return;
    }

    public void restartApp() {
        Intent mStartActivity = new Intent(activityContext, AndroidLauncher.class);
        // Launches a fresh launcher in a new task, then finishAffinity closes this task's
        // activities and exit(0) ends the process, so the game restarts in a new process.
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        StartActivity.startActivity(activityContext, mStartActivity);
        ((Activity) activityContext).finishAffinity();
        Runtime.getRuntime().exit(0);
    }
}
