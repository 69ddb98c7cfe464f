/*
 * Tracks downloadable zip asset bundles: which are unpacked on disk (preloadedBundles), which are
 * being fetched (preloadingBundles), which screen or view waits for each, and which later bundles
 * are linked to each one. initialize() rebuilds the preloaded map from the "bundle,checksum|..."
 * string saved in GamePrefs. preloadBundle tries a zip shipped in internal storage, then one left
 * in local storage, and only then downloadBundle, which asks a server for a URL, checksum and
 * size, downloads with FileDownloader, checks the MD5, unzips into assets_bundles_extracted and
 * records the result. ensureAssetAvailable maps an asset path to its bundle through
 * bundleForAsset, starts loading it and its linked bundles, and switches screens while the caller
 * waits. All state is static and shared by worker threads and the render thread, which receives
 * screen changes and some map updates through Gdx.app.postRunnable.
 */
package com.taltavik.newgameproject;

import app.base.Analytics;
import app.data.PropertyBag;
import app.debug.DebugManager;
import app.core.ObjectMap;
import app.core.ObjectList;
import utils.AppInfo;
import app.menu.GameplayView;
import app.screens.LoadingScreen2;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.RenderState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import app.core.PlatformService;
import app.core.GamePrefs;

/**
 * Every member is static. The state maps stay null until initialize() runs; isPreloaded,
 * isPreloading, preloadBundle, resolveAssetFile and ensureAssetAvailable call it lazily when
 * preloadedBundles is null, while preloadAll and isPreloadedNoInit return early instead.
 */
public class AssetBundleCache {

    /** Number of following bundles linked as dependencies of each bundle. */
    public static int maxBatch = 10;
    /** Counter used to age cached bundles. */
    public static long cacheCounter;
    /** Bundle state maps, created by initialize(). */
    public static ObjectMap preloadedBundles, preloadingBundles, pendingBundles, activeBundles, bundleLoaders, bundleFiles;
    /**
     * Both maps are keyed by the underscore form of a bundle name. viewIds holds the screen id to
     * create once that bundle is unzipped, and gameViews holds the view to resume before that
     * switch.
     */
    public static ObjectMap viewIds = new ObjectMap(), gameViews = new ObjectMap();
    /**
     * Extra name prefixes that bundleForAsset searches after bundleNames, filled by queueBundle.
     */
    public static ObjectList bundleQueue = new ObjectList();
    /**
     * Bundle path prefixes such as "levels/world1"; their position in the array decides which
     * bundles linkBundleDependencies links to each one.
     */
    public static String[] bundleNames = new String[0];
    public static String[] bundleNamesToPreload = new String[0];
    public static String[] extraBundleNames = new String[0];
    /**
     * Lets returnToMenuOnFailure post only one switch to the menu at a time; it is cleared before
     * posting and set back to true by the posted runnable.
     */
    public static boolean menuViewPending = true;
    public static ObjectList spareBundleQueue = new ObjectList();

    /**
     * Keys are the underscore form of the bundle name, so a name that still contains "/" is never
     * found here.
     */
    public static boolean isPreloaded(String bundleName) {
        if(preloadedBundles == null) initialize();
        return preloadedBundles.containsKey(bundleName);//bundles that are downloaded and unzipped are kept in preloaded bundles
    }

    //returns false while the bundle maps are not initialized yet
    public static boolean isPreloadedNoInit(String bundleName) {
        if (preloadedBundles == null) return false;
        return preloadedBundles.containsKey(bundleName);//bundles that are downloaded and unzipped are kept in preloaded bundles
    }

    /**
     * Checks preloadedBundles for null but reads preloadingBundles; initialize() creates both
     * together, so either one shows whether it has run.
     */
    public static boolean isPreloading(String bundleName) {
        if(preloadedBundles==null) initialize();
        return preloadingBundles.containsKey(bundleName);
    }

    /**
     * Needs bundleFiles, so initialize() must have run first. Example with maxBatch 10 and
     * bundleNames {"a/b","c","d"}: i=0 stores {"c.zip","d.zip"} under "a_b.zip", i=1 stores
     * {"d.zip"} under "c.zip", and i=2 stores an empty array under "d.zip". Both keys and values
     * carry ".zip", which is why ensureAssetAvailable and bundleListContains append ".zip" before
     * looking up.
     */
    public static void linkBundleDependencies() {
        int bundleLinkCount;
        for (int i = 0; i < bundleNames.length ; i++) {
            String bundleName = bundleNames[i].replace("/", "_");
            // The array length is the smaller of maxBatch and the number of names after i, so the
            // inner loop, which breaks once i+j passes the end, fills every slot and never writes
            // past the end.
            bundleLinkCount = maxBatch > bundleNames.length - i - 1? bundleNames.length - i - 1: maxBatch;
            String[] bundleLinks = new String[bundleLinkCount];
            for (int j = 1; j <= maxBatch; j++) {
                if((i + j) < bundleNames.length){
                    try{
                        String linkedName = bundleNames[i + j].replace("/", "_") + ".zip";
                        bundleLinks[j-1] = linkedName ;
                    }
                    catch (Exception e) {
                        if(GameConfigManager.debugLogging)
                            e.printStackTrace();
                    }
                }
                else break;
            }
            bundleFiles.put(bundleName + ".zip", bundleLinks);
        }
    }

    /**
     * The Thread object is used only as a Runnable: postRunnable calls its run() on the render
     * thread and it is never started. The entry therefore appears only once the render thread gets
     * to it, so isPreloaded can still return false right after this returns.
     */
    public static void recordPreloaded(String bundleName, String checksum) {
        Gdx.app.postRunnable(new Thread(new Runnable() {
            @Override
            public void run() {
                preloadedBundles.put(bundleName, checksum);//if bundle is already downloaded (zip as well as unzipped) then add to preloaded bundles storage;

                // After the put, the whole map is written out again in the same
                // "name,checksum|name,checksum" form that initialize() reads back.
                Object[] dictKeys = preloadedBundles.keys();
                Object[] dictVal = preloadedBundles.values();
                StringBuilder forSaving = new StringBuilder();

                //storing in a format eg: bg1,"checksum1"|images/mybg2,"checksum2"|images/mybg3,"checksum3"|images/mybg4,"checksum4"| --- upto final bundle as key value pairs
                for (int j = 0; j < dictKeys.length; j++) {
                    // Falls back to an empty checksum if values() returns fewer items than keys().
                    String val = j < dictVal.length ? dictVal[j].toString(): "";
                    forSaving.append(dictKeys[j]).append(",").append(val).append("|");
                }
                // The map holds at least the entry just added, so the builder is not empty and
                // dropping its last character removes only the trailing "|".
                GamePrefs.putString("preloaded_assets_bundles", forSaving.substring(0, forSaving.length() - 1));
            }
        }));
    }

    /**
     * Returns true only when the bundle is already preloaded or a local zip was unpacked during
     * this call; it returns false while the bundle is loading, after a download was started or
     * run, and on any exception. Example: name "images/bg1.zip" gives bundleName "images/bg1",
     * used for file paths and the server request, and finalName "images_bg1", used as the map key.
     */
    public static boolean preloadBundle(final String name, final boolean isOnBg, final boolean preloadIfNeeded) {
        if(preloadedBundles==null) initialize();
        final String bundleName = name.replace(".zip", "");
        final String finalName = bundleName.replace("/", "_");

        try {
            if (isPreloaded(finalName)) {
                System.out.println("Asset Bundle already preloaded:" + finalName);
                return true;
            } else if (preloadingBundles.containsKey(finalName)) {
                if(!isOnBg) {
                    activeBundles.put(bundleName, bundleName);
                    FileDownloader downloader = (FileDownloader) bundleLoaders.get(finalName);
                    if (downloader != null) downloader.resumeDownload(false, finalName);
                    System.out.println("Preloading on foregroud:"+finalName);
                }
                System.out.println("Asset Bundle already preloading:"+finalName);
                return false;
            }
            else
            {
                System.out.println("Preloading Asset bundle:"+finalName);
                // The entry is added on the calling thread before any unzip or download, so later
                // callers see the bundle as loading and take the branch above.
                preloadingBundles.put(finalName, "");
                FileHandle zipFile = Gdx.files.internal("assets_bundles/" + bundleName + ".zip");
                if (zipFile.exists()) {
                    System.out.println("Asset bundle found in internal storage: " + bundleName);
                    // The zip is unpacked when the bundle is not yet listed as preloaded; if the
                    // unpack fails, a zip found here falls through to the local check and the
                    // download.
                    if (!isPreloaded(finalName)) {
                        if (unzipBundle(zipFile, Gdx.files.getLocalStoragePath() + File.separator + "assets_bundles_extracted" + File.separator)) {
                            recordPreloaded(finalName, "");
                            preloadingBundles.remove(finalName);
                            return true;
                        } else System.out.println("Asset bundle unzip failed: " + bundleName);
                    }
                }
                // A local zip left from an earlier download is unpacked and then deleted. If
                // unpacking fails it is deleted anyway, so the download below fetches a fresh
                // copy.
                FileHandle localZipFile = Gdx.files.local("assets_bundles/" + bundleName + ".zip");
                if (localZipFile.exists()) {
                    System.out.println("Asset bundle found in local storage: " + bundleName);
                    if (!isPreloaded(finalName)) {
                        if (unzipBundle(localZipFile, Gdx.files.getLocalStoragePath() + File.separator + "assets_bundles_extracted" + File.separator)) {
                            recordPreloaded(finalName, "");//We dont care about checksum on internal bundles
                            localZipFile.delete();
                            preloadingBundles.remove(finalName);
                            return true;
                        }
                    }
                    System.out.println("Asset bundle unzip failed, deleting...: " + bundleName);
                    localZipFile.delete();
                }
                // With preloadIfNeeded set, the download runs on a new thread, which removes the
                // loading entry once it ends; otherwise downloadBundle blocks the calling thread,
                // as it does for preloadWithRetry.
                if (preloadIfNeeded) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            downloadBundleInBackground(bundleName, finalName, isOnBg);
                            getPreloadingMap().remove(finalName);
                        }
                    }).start();
                } else {
                    downloadBundle(bundleName, finalName, isOnBg);
                }
            }
        } catch (Exception e) {
            if(GameConfigManager.debugLogging)
                e.printStackTrace();
        }
        return false;
    }

    /**
     * Only the first view id and view registered for a bundle are kept, and -1 or a null view is
     * not stored. The preload is then started on its own thread (preloadAll true) in foreground
     * mode (isOnBg false).
     */
    public static void registerBundleView(String bundleName, int viewId, GameView gameView, boolean background) {
        if (viewId != -1 && !viewIds.containsKey(bundleName)) viewIds.put(bundleName, viewId);
        if (gameView != null && !gameViews.containsKey(bundleName)) gameViews.put(bundleName, gameView);
        preloadIfNeeded(bundleName, false, true);
    }

    /**
     * Makes at most three attempts. Each attempt asks the server for url, checksum and filesize,
     * downloads to local assets_bundles/<bundleName>.zip, compares the MD5 and unzips. Failures in
     * the foreground go to returnToMenuOnFailure with reason 3 (no internet), 2 (attempts used up
     * while online), 1 (unzip failed), 99 (exception) or, after the loop, 4.
     */
    public static void downloadBundle(final String bundleName, final String finalName, final boolean isOnBg) {
        int tries = 3;
        boolean unzipSuccessful = false;
        String exitReason="";
        while (tries > 0) {
            try {
                String serverResponse = null;
                // An offline attempt that is not the last one falls through to the countdown
                // below; only the last offline attempt reports a failure.
                if (!ViewDownloader.hasInternetConnection()) {
                    if (tries <= 1) {
                        System.out.println("Max tries over..no internet" + finalName + " is On bg " + isOnBg);
                        if (!isOnBg) returnToMenuOnFailure(finalName, 3, "");
                        exitReason = "noInternet";
                        break;
                    }
                } else {
                    // Desktop builds send fixed package parameters instead of the encoded app
                    // info.
                    String encodedAppInfo = (Gdx.app.getType() != Application.ApplicationType.Desktop ? AppInfo.encodeParams(AppInfo.getPackageInfo()) : "&packageName=com.example.airforce1945_prm" + "&appVersion=86");
                    // The setting "bundle.url" points the request at another server (README).
                    serverResponse = PlatformService.postToServer(System.getProperty("bundle.url", "https://remote-assets.example/RemoteAssets/getAssetBundle.php"), encodedAppInfo + "&" + "bundleName=" + bundleName + ".zip");
                    if (serverResponse != null) {

                        JsonReader jsonReader = new JsonReader();
                        JsonValue jsonData = jsonReader.parse(serverResponse);
                        String downloadURL = jsonData.getString("url");
                        if (downloadURL.contains("http://")) {
                            downloadURL = downloadURL.replace("http://", "https://");
                        }
                        String checksum = jsonData.getString("checksum");
                        long fileSize = jsonData.getLong("filesize");

                        FileDownloader downloader = new FileDownloader(1);
                        if (!isOnBg) downloader.partCount = 3;
                        // Registering the downloader lets preloadBundle resume it and lets
                        // clearLoaders hide its progress.
                        bundleLoaders.put(finalName, downloader);
                        downloader.download(bundleName, downloadURL, Gdx.files.local("assets_bundles/" + bundleName + ".zip"), fileSize, isOnBg);
                        FileHandle zipFile = Gdx.files.local("assets_bundles/" + bundleName + ".zip");
                        boolean checksumMatched=false;

                        try{
                            // A GdxRuntimeException while reading the file leaves checksumMatched
                            // false, so the zip is treated as corrupt.
                            checksumMatched = md5Checksum(zipFile).equals(checksum);
                        }
                        catch (GdxRuntimeException ex){
                            if(GameConfigManager.debugLogging)
                                ex.printStackTrace();
                        }
                        // On a mismatch the zip is deleted on a background thread and the attempt
                        // falls through to the attempt check below.
                        if (!checksumMatched) {
                            System.out.println("Incorrect bundle checksum: " + md5Checksum(zipFile) + " :" + bundleName);
                            deleteFileWithRetries(zipFile);
                        } else {
                            if (zipFile.exists()) {
                                if (checksumMatched) {
                                    System.out.println("Asset bundle found in remote storage: " + bundleName);
                                    if (unzipBundle(zipFile, Gdx.files.getLocalStoragePath() + "assets_bundles_extracted/")) {

                                        recordPreloaded(finalName, checksum);
                                        deleteFileWithRetries(zipFile);

                                        preloadingBundles.remove(finalName);
                                        // With no screen waiting for this bundle, the download
                                        // counts as done and no screen change is posted.
                                        if(viewIds.get(finalName) == null) {
                                            //No view is waiting for this bundle
                                            unzipSuccessful = true;
                                            exitReason = "noViewToSet";
                                            break;
                                        }
                                        final int viewId = (int) (viewIds.get(finalName));
                                        // The screen switch happens only for a foreground load, or
                                        // for a background load that a foreground request marked
                                        // active. The posted runnable resumes the stored view,
                                        // hides loader progress, resets the render state and then
                                        // creates the screen with the registered id.
                                        if (viewId != -1 && (!isOnBg || activeBundles.containsKey(finalName))) {
                                            System.out.println("Setting gameView:"+viewId);
                                            PlatformService.clearGameState();
                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    GameView gameView = (GameView) getViewMap().get(finalName);
                                                    try
                                                    {
                                                        if(gameView != null) gameView.onResume();
                                                        getViewMap().remove(finalName);
                                                        cancelLoading("");
                                                        getLoaderMap().remove(finalName);
                                                    }
                                                    catch (Exception e){
                                                        if(GameConfigManager.debugLogging)
                                                            e.printStackTrace();
                                                    }
                                                    try{
                                                        RenderState.resetState();
                                                    }
                                                    catch (Exception e){
                                                        if(GameConfigManager.debugLogging)
                                                            e.printStackTrace();
                                                    }

                                                    GameConfigManager.createScreen(viewId);

                                                }
                                            });
                                        }
                                        unzipSuccessful = true;
                                        activeBundles.remove(finalName);
                                        viewIds.remove(finalName);
                                        exitReason="unzipSuccess";
                                        break;
                                    } else {
                                        unzipSuccessful = true;
                                        deleteFileWithRetries(zipFile);
                                        preloadingBundles.remove(finalName);
                                        System.out.println("unzip failed.."+finalName + " is On bg " + isOnBg);
                                        if(!isOnBg)
                                            returnToMenuOnFailure(finalName, 1, "");
                                        bundleLoaders.remove(finalName);
                                        exitReason="unzipFailed";
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // The last online attempt that did not end in a break reports reason 2,
                    // together with the raw server response.
                    if (tries <= 1) {
                        System.out.println("Max tries over..but internet is connected" + finalName + " is On bg " + isOnBg);
                        if (!isOnBg)
                            returnToMenuOnFailure(finalName, 2, "serverResponse_" + serverResponse);
                        exitReason="triesOver";
                        break;
                    }
                }
                // Every unfinished attempt reaches this point. Trace: tries 3, then 2 with a 3 s
                // wait, then 1 with a 3 s wait; the third attempt breaks at the tries <= 1 checks,
                // so there are at most three requests and two waits.
                System.out.println("Max tries over.." + finalName + " is On bg " + isOnBg);
                tries--;
                if (tries > 0)PlatformService.sleepThread(3 * 1000);

            } catch (Exception e) {
                if(GameConfigManager.debugLogging)
                    e.printStackTrace();
                if (!isOnBg) {

                    returnToMenuOnFailure(finalName, 99, "");
                }
                break;
            }
        }
        // This runs whatever isOnBg is, so a background download that a foreground request marked
        // active still sends the user back to the menu, with reason 4 and the last exit reason.
        if(activeBundles.containsKey(finalName) && !unzipSuccessful){
            bundleLoaders.remove(finalName);
            activeBundles.remove(finalName);
            returnToMenuOnFailure(finalName, 4, exitReason);
        }

        // The loading entry is cleared on every exit path, so a later call can start the bundle
        // again.
        preloadingBundles.remove(finalName);
    }

    /**
     * Calls preloadBundle in blocking mode up to three times, 3 s apart, while it returns false;
     * tries reaches 0 only when all three calls returned false.
     */
    public static void preloadWithRetry(String bundleName, boolean isOnBg) {
        if (!isPreloaded(bundleName)) {
            int tries = 3;
            while (tries > 0 && !preloadBundle(bundleName, isOnBg, false)) {
                if (--tries > 0) PlatformService.sleepThread(3 * 1000);
            }
            if (tries == 0) {
                System.out.println("Assets bundle preloading failed: " + bundleName);
            }
        }
    }

    /**
     * isPoolingThread is passed on as isOnBg, and preloadAll decides whether the download runs on
     * its own thread.
     */
    public static void preloadIfNeeded(String bundleName, boolean isPoolingThread, boolean preloadAll) {
        if (!isPreloaded(bundleName)) {
            preloadBundle(bundleName, isPoolingThread, preloadAll);
        }
    }

    /**
     * Adds the current counter to the string
     *
     * @param bundle the name of the bundle to validate / update
     * @return the updated bundle cache counter string
     */
    public static String touchBundleCounter(final String bundle) {

        // The counter list is stored as "name|counter,name|counter". Example with counter 7:
        // touching "a" in "a|4,b|6" gives "a|7,b|6" and raises the counter to 8. Touching "b"
        // instead finds 6 = 7 - 1, meaning b was the last bundle touched, so nothing changes and
        // the counter stays put. A new "c" gets ",c|7" appended and the counter is raised. The
        // result is not saved here; evictOldBundles saves it.
        String cache = GamePrefs.getString("bundle_cache_counter", "");
        String[] cacheList = cache.split(",");

        boolean cacheContained = false;
        boolean needToIncrement = true;

        for (int i = 0; i < cacheList.length; i++) {
            String[] row = cacheList[i].split("\\|");
            if (row[0].equals(bundle)) {
                // This parses the second field, so an entry without a "|" throws here and the
                // caller's handler ends the touch.
                if (Integer.parseInt(cacheList[i].split("\\|")[1]) != getCacheCounter() - 1) {
                    cacheList[i] = bundle + "|" + getCacheCounter();
                } else {
                    needToIncrement = false;
                }
                cacheContained = true;
                break;
            }
        }

        String finalCacheWithTouchedBundle = "";

        for (int i = 0; i < cacheList.length; i++) {
            finalCacheWithTouchedBundle += cacheList[i];
            if (i != cacheList.length - 1) finalCacheWithTouchedBundle += ",";
        }

        // With an empty saved string, split gives one empty entry that matches nothing and is
        // copied as "", so the result is just "c|7" with no leading comma.
        if (!cacheContained) {
            if (!cache.equals("")) finalCacheWithTouchedBundle += ",";
            finalCacheWithTouchedBundle += bundle + "|" + getCacheCounter();
        }

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            if(GameConfigManager.debugLogging)
                e.printStackTrace();
        }

        if (needToIncrement)
            incrementCacheCounter();
        return finalCacheWithTouchedBundle;
    }

    /**
     * Writes the same format as recordPreloaded, but on the calling thread and from get() per key;
     * an empty map saves "".
     */
    public static void savePreloadedBundles() {
        /* Save the list of preloaded bundles */
        Object[] dictKeys = preloadedBundles.keys();
        String forSaving = "";

        //storing in a format eg: bg1,"checksum1"|images/mybg2,"checksum2"|images/mybg3,"checksum3"|images/mybg4,"checksum4"| --- upto final bundle as key value pairs
        for (int j = 0; j < dictKeys.length; j++) {
            forSaving = forSaving + (String) dictKeys[j] + "," + (String) preloadedBundles.get((String) dictKeys[j]);
            if (j != dictKeys.length - 1) forSaving = forSaving + "|";
        }
        GamePrefs.putString("preloaded_assets_bundles", forSaving);
    }

    /**
     * Unzips all the files in a ZIP file to a new folder
     *
     * @param fileToUnzip The handle to the ZIP file
     * @param unzipTo     The path of the target directory
     * @return true if at least one file was extracted and no read or write failed.
     */
    public static boolean unzipBundle(final FileHandle fileToUnzip, final String unzipTo) {
        final File file = new File(unzipTo);
        if (!file.exists()) file.mkdirs();
        byte[] buffer = new byte[1024];
        boolean cacheUsed = false;
        try {
            final ZipInputStream zis = new ZipInputStream(fileToUnzip.read());
            ZipEntry ze = zis.getNextEntry();
            while (ze != null) {
                // Backslash separators are turned into "/" so that Windows-made archives unpack
                // into subfolders.
                final String fileName = ze.getName().replace("\\", "/");
                final File newFile = new File(unzipTo, fileName);
                // entries must stay inside the target directory
                if (!newFile.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) return false;
                File parent;
                if (ze.isDirectory()) {
                    parent = newFile;
                } else {
                    parent = newFile.getParentFile();
                }
                // Directory entries only create their folder; file entries create their parent
                // folder first.
                if (!parent.isDirectory()) {
                    if (!parent.mkdirs()) return false;
                }
                if (ze.isDirectory()) {
                    zis.closeEntry();
                    ze = zis.getNextEntry();
                    continue;
                }
                final FileOutputStream fos = new FileOutputStream(newFile);
                int len;
                while ((len = zis.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                fos.close();
                // Set only after a file entry is written, so an archive that holds only folders,
                // or nothing, returns false.
                cacheUsed = true;
                zis.closeEntry();
                ze = zis.getNextEntry();
            }
            zis.closeEntry();
            zis.close();
            fileToUnzip.read().close();
        } catch (IOException e) {
            if(GameConfigManager.debugLogging) e.printStackTrace();
            return false;
        }
        return cacheUsed;
    }

    public static ObjectMap getViewMap() {
        return gameViews;
    }

    public static String[] getBundleNamesToPreload() {
        return bundleNamesToPreload;
    }

    public static ObjectMap getLoaderMap() {
        return bundleLoaders;
    }

    public static ObjectMap getPreloadingMap() {
        return preloadingBundles;
    }

    public static void setMenuViewPending(boolean menuViewPending) {
        AssetBundleCache.menuViewPending = menuViewPending;
    }

    /**
     * Hides the progress of every registered downloader but removes only the one stored under
     * finalName.
     */
    public static void cancelLoading(String finalName) {
       clearLoaders(finalName);
    }

    public static boolean isBundleReady(String bundleName) {
        return isPreloaded(bundleName);
    }

    /**
     * Runs synchronously; it runs in the background only because preloadBundle calls it from a new
     * thread.
     */
    public static void downloadBundleInBackground(String bundleName, String finalName, boolean isOnBg) {
        downloadBundle(bundleName, finalName, isOnBg);
    }

    /**
     * The second argument becomes preloadWithRetry's isOnBg, so preloadAll's call with true runs
     * every load in background mode.
     */
    public static void preloadInBackground(String bundleName, boolean preloadIfNeeded) {
        preloadWithRetry(bundleName, preloadIfNeeded);
    }

    public static String touchBundle(String bundle) {
        return touchBundleCounter(bundle);
    }

    public static void queueBundle(String bundle) {
        bundleQueue.add(bundle);
    }

    /**
     * The bundle's loader is always cleared. When the current canvas has platformType 505 nothing
     * is posted and menuViewPending stays false. Otherwise the posted runnable resumes and drops
     * the current canvas, zeroes the progress, creates screen 505, shows the connection message
     * and logs a "downloadFailed" event carrying the reason code and details.
     */
    public static void returnToMenuOnFailure(final String finalName, final int reason, final String details) {

        cancelLoading(finalName);
        if (menuViewPending) {
            menuViewPending = false;
            System.out.println("Setting gameView:"+"Menu View");
            PlatformService.clearGameState();
            if (GameManager.currentCanvas != null && GameManager.currentCanvas.platformType == 505)
                return;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    GameView gameView = GameManager.currentCanvas;
                    GameManager.currentCanvas = null;
                    if(gameView!=null)
                        gameView.onResume();
                    ViewDownloader.setProgress(0);
                    try{
                        RenderState.resetState();
                    }
                    catch (Exception e){
                        if(GameConfigManager.debugLogging)
                            e.printStackTrace();
                    }

                    GameConfigManager.createScreen(505);
                    setMenuViewPending(true);

                    PlatformService.showOkMessage("No Internet Connection", "Please check your internet connection and try again later. ");
                    PropertyBag p = new PropertyBag();
                    p.put("reason", reason);
                    p.put("bundle", finalName);
                    p.put("details", details);
                    Analytics.logEvent("downloadFailed", p, false);
                }
            });

        }
    }

    /**
     * An internal file is returned if it exists. Otherwise the path under local
     * assets_bundles_extracted is returned, and it is the same path whether or not bundleForAsset
     * finds a bundle.
     */
    public static FileHandle resolveAssetFile(String assetName) {
        if(preloadedBundles==null) initialize();
        /* Resolves the handle of a single file */
        FileHandle assetFile = Gdx.files.internal(assetName);
        if (assetFile.exists()) return assetFile;
        String resolvedName = bundleForAsset(assetName);
        if (resolvedName == null) return Gdx.files.local("assets_bundles_extracted/" + assetName);
        else return Gdx.files.local("assets_bundles_extracted/" + assetName);
    }

    /**
     * Returns true when the caller must wait, meaning the bundle is not preloaded or the asset
     * belongs to no known bundle. It returns false when the asset ships internally or its bundle
     * is already unpacked.
     */
    public static boolean ensureAssetAvailable(String assetName) {
        if(preloadedBundles==null) initialize();
        FileHandle asset = Gdx.files.internal(assetName);
        if (asset.exists()) return false;//asset found in internal storage

        String additionalBundleRequired = bundleForAsset(assetName); //find the bundle that contains this asset

        if (additionalBundleRequired == null) {
            System.out.println("This file is missing from bundles please add it" + assetName);
            return true;  //"This bundle not added in the bundlenames list";
        }
//Check if asset is in the assets_bundles_extracted folder as a back up code
        FileHandle handleToCheckExtractedBundle = Gdx.files.local("assets_bundles_extracted/" + additionalBundleRequired.replace("_", "/").replace("Scene/", "Scene_"));
        if (!handleToCheckExtractedBundle.exists()) {
            // If the folder is gone but the bundle is still listed, it is dropped from the map and
            // from the saved list, so the check below loads it again.
            if (isPreloaded(additionalBundleRequired)) {
                AssetBundleCache.preloadedBundles.remove(additionalBundleRequired);//extracted files are missing, so the bundle is no longer preloaded

                Object[] dictKeys = AssetBundleCache.preloadedBundles.keys();
                Object[] dictVal = AssetBundleCache.preloadedBundles.values();
                StringBuilder forSaving = new StringBuilder();

                //storing in a format eg: bg1,"checksum1"|images/mybg2,"checksum2"|images/mybg3,"checksum3"|images/mybg4,"checksum4"| --- upto final bundle as key value pairs
                for (int j = 0; j < dictKeys.length; j++) {
                    String val = j < dictVal.length ? dictVal[j].toString() : "";
                    forSaving.append(dictKeys[j]).append(",").append(val).append("|");
                }
                GamePrefs.putString("preloaded_assets_bundles", forSaving.length() > 0 ? forSaving.substring(0, forSaving.length() - 1) : "");
            }
        }

//Load the additional asset bundle immediately
        if (!isPreloaded(additionalBundleRequired)) {

            // GameManager.tickCount holds the screen id to show once the bundle is ready, with -1
            // meaning none. It is reset after registering, so only the first waiting request
            // registers a screen.
            int tickCount = GameManager.tickCount;
            if (tickCount != -1) {
                registerBundleView(additionalBundleRequired, tickCount, GameManager.currentCanvas, true);
                GameManager.tickCount = -1;
                GameView gameView = GameManager.currentCanvas;
                if (gameView != null) {
                    // On platform 500 with loading screen 400 showing, the loader is swapped for
                    // the downloader (530) and its progress is kept.
                    if (gameView.platformType == 500) {
                        GameScreen gameScreen = GameplayView.currentScreen;
                        if (gameScreen != null && gameScreen.screenId == 400) {
                            final LoadingScreen2 loadingScreen2 = (LoadingScreen2) gameScreen;

                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    GameView gView = GameManager.currentCanvas;
                                    GameManager.currentCanvas = null;
                                    if (gView != null) gView.onResume();
                                    else System.out.println("WEW");

                                    // Memory is collected before the downloader screen 530 is
                                    // created, and the old loading screen's progress is copied
                                    // into ViewDownloader.
                                    System.gc();
                                    GameConfigManager.createScreen(530);

                                    ViewDownloader.setProgress(LoadingScreen2.progress);
                                }
                            });

                        }
                    }
                } else {
                    // With no current canvas, GameConfigManager.gameView is resumed and screen 530
                    // is created after a render-state reset.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            GameView gameView = GameConfigManager.gameView;
                            if(gameView != null) gameView.onResume();
                            try{
                                RenderState.resetState();
                            }
                            catch (Exception e){
                                if(GameConfigManager.debugLogging)
                                    e.printStackTrace();
                            }
                            GameConfigManager.createScreen(530);
                        }
                    });
                }
            } else {
                // No screen is waiting, so registering only starts the threaded preload of the
                // bundle.
                registerBundleView(additionalBundleRequired, -1, null, true);
            }
            // Linked names carry ".zip", which preloadBundle strips. Links are started in
            // background threads only while the parent bundle itself is not listed as loading.
            String[] intertwinedBundlesOfAssociatedBundle = (String[]) bundleFiles.get(additionalBundleRequired + ".zip");
            if (intertwinedBundlesOfAssociatedBundle != null) {
                for (String interdependentBundleName : intertwinedBundlesOfAssociatedBundle) {
                    if (!isPreloaded(interdependentBundleName) && !isPreloading(additionalBundleRequired)){
                        DebugManager.log("Is Preloaded " + isPreloaded(additionalBundleRequired) + " Is Preloading" + isPreloading(additionalBundleRequired));
                        preloadIfNeeded(interdependentBundleName, true, true);
                    }
                }
            }

            // Either way, the bundle was not yet unpacked when this call began.
            return true;
        } else {
            // The bundle is already unpacked, but its linked bundles are still started in the
            // background so the next ones are ready.
            String[] intertwinedBundlesOfAssociatedBundle = (String[]) bundleFiles.get(additionalBundleRequired + ".zip");//preload the interdependent bundles of the selected bundle
            if (intertwinedBundlesOfAssociatedBundle != null) {
                for (String interdependentBundleName : intertwinedBundlesOfAssociatedBundle) {
                    if (!isPreloaded(interdependentBundleName) && !isPreloading(additionalBundleRequired)){
                        DebugManager.log("Is Preloaded " + isPreloaded(additionalBundleRequired) + " Is Preloading" + isPreloading(additionalBundleRequired));
                        preloadIfNeeded(interdependentBundleName, true, true);
                    }
                }
            }
        }

        return false;
    }

    /**
     * Pre-loads all known bundles by spawning 1 background thread.
     */
    public static void preloadAll() {
        // Does nothing before initialize() has run, since linkBundleDependencies needs
        // bundleFiles.
        if (preloadedBundles == null) return;
        linkBundleDependencies();
            // A single thread walks bundleNamesToPreload in order, and each call to
            // preloadWithRetry blocks until its bundle is done or its three tries fail. An
            // exception ends the whole walk.
            final Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        for (int i = 0; i < getBundleNamesToPreload().length; i++) {
                            String bundleName = getBundleNamesToPreload()[i].replace(".zip", "");
                            if (!isBundleReady(bundleName)) {
                                preloadInBackground(bundleName, true);
                            }
                        }
                    } catch (Exception e) {
                        if(GameConfigManager.debugLogging)
                            e.printStackTrace();
                    }
                }
            });
            thread.start();
    }

    public static void touchAssetBundle(final String bundle) {
        // Runs on a new thread: the asset path is mapped to its bundle, that bundle's counter is
        // touched, and old bundles are evicted using GameConfigManager.shopCoinsPerLevel as the
        // history length.
        final Thread touchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String bundleName = bundleForAsset(bundle);
                    if (bundleName == null) return;
                    String result = touchBundle(bundleName);
                    evictOldBundles(GameConfigManager.shopCoinsPerLevel, bundleName, result);
                }
                catch (Throwable throwable)
                {
                    if(GameConfigManager.debugLogging)
                        throwable.printStackTrace();
                }
            }
        });
        touchThread.start();
    }

    /**
     * The key's underscores become slashes to find the folder. Deletion is tried up to three
     * times, 5 ms apart, and the bundle is then removed from the map and the saved list whether or
     * not the folder is gone.
     */
    public static void deleteBundleFiles(String toDelete) {
        try {
            FileHandle actualBundleToDelete = Gdx.files.local("assets_bundles_extracted/" + toDelete.replace("_", "/"));
            int tries = 0;
            while (actualBundleToDelete.exists() && tries < 3) {
                tries++;
                PlatformService.sleepThread(5);
                System.out.println("Deleting: " + toDelete);
                actualBundleToDelete.deleteDirectory();
            }
            preloadedBundles.remove(toDelete);
            savePreloadedBundles();
        }
        catch (Exception e){
            if(GameConfigManager.debugLogging)
                e.printStackTrace();
        }
    }

    /**
     * Example with counter 20 and history length 5: in "a|12,b|18", a is older than 15, so its
     * files are deleted unless it is linked from bundleName's list, and "b|18" is saved. An empty
     * input saves nothing.
     */
    public static void evictOldBundles(int historyLength, String bundleName, String finalCacheWithTouchedBundle) {
        String updated = "";
        try {
            if (!finalCacheWithTouchedBundle.equals("")) {
                String[] cacheList = finalCacheWithTouchedBundle.split(",");
                for (int i = 0; i < cacheList.length; i++) {
                    // Linked bundles of the bundle just touched are kept even when they are old,
                    // because they are likely to be needed next.
                    if (Integer.parseInt(cacheList[i].split("\\|")[1]) < getCacheCounter() - historyLength && !bundleListContains(bundleName + ".zip", cacheList[i].split("\\|")[0] + ".zip")) {
                        deleteBundleFiles(cacheList[i].split("\\|")[0]);
                        cacheList[i] = null;
                    }
                }
                for (int i = 0; i < cacheList.length; i++) {
                    if (cacheList[i] != null) {
                        updated = updated + cacheList[i];
                        if (cacheList.length - 1 != i) updated = updated + ",";
                    }
                }
                System.out.println("Savimg1:: " + updated);
                GamePrefs.putString("bundle_cache_counter", updated);
            }
        }
        catch (Exception e){
            if(GameConfigManager.debugLogging)
                e.printStackTrace();
        }
    }

    /**
     * Returns at once. The worker waits 3 s before each delete and makes at most ten tries, so the
     * file can still exist right after this call.
     */
    public static void deleteFileWithRetries(final FileHandle fh) {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        int i = 0;
                        while (fh.exists() && i < 10) {
                            i++;
                            PlatformService.sleepThread(3000);
                            fh.delete();
                        }
                        System.out.println("MAX TRIES = " + i + " " + fh.file().getPath());
                    }
                }
        ).start();
    }

    // check if the sub bundle is dependent of its parent
    public static boolean bundleListContains(String toTestIfContains, String testBundle) {
        try {
            String[] testBundleList = (String[]) bundleFiles.get(toTestIfContains);
            if (testBundleList == null) return false;

            for (int i = 0; i < testBundleList.length; i++) {
                if (testBundleList[i].equals(testBundle))
                    return true;
            }
        }
        catch (Exception e){
            if(GameConfigManager.debugLogging)
                e.printStackTrace();
        }
        return false;
    }

    // finds the bundle that contains the given asset path
    public static String bundleForAsset(String path) {
        path = path.replace('\\', '/');

        if (path.startsWith("/")) path = path.substring(1);
        if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        // Paths already under the extracted folder map to no bundle and return null.
        if (!path.contains("assets_bundles_extracted")) {
            for (int i = 0; i < bundleNames.length; i++) {
                if (path.contains(bundleNames[i])) {
                    int pathEnd = path.indexOf(bundleNames[i]) + bundleNames[i].length();
                    if (pathEnd == path.length() || path.charAt(pathEnd) == ' ' || path.charAt(pathEnd) == '/') {
                        String bundleName;
                        if (bundleNames[i].endsWith("/")) {
                            bundleName = bundleNames[i] + (path.substring(path.lastIndexOf("/") + 1));
                        } else bundleName = bundleNames[i];
                        bundleName = bundleName.replace("/", "_");
                        return bundleName;
                    }
                }
            }
            // The queued names are tried only after no entry in bundleNames matched, using the
            // same rule for where a match may end.
            for (int i = 0; i < bundleQueue.size(); i++) {
                String bundleName2;
                String currentBundle = (String) bundleQueue.get(i);
                if (path.contains(currentBundle)) {
                    int pathEnd2 = path.indexOf(currentBundle) + currentBundle.length();
                    if (pathEnd2 == path.length() || path.charAt(pathEnd2) == ' ' || path.charAt(pathEnd2) == '/') {
                        if (currentBundle.endsWith("/")) {
                            bundleName2 = currentBundle + (path.substring(path.lastIndexOf("/") + 1));
                        } else
                            bundleName2 = currentBundle;
                        return bundleName2.replace("/", "_");
                    }
                }
            }
        }
        return null;
    }

    /** @return A snapshot of the global cache counter */
    public static long getCacheCounter() {
        return cacheCounter;
    }

    /**
     * BigInteger drops leading zero digits, so the hex string is padded to 32 characters; a digest
     * starting with byte 0x0a would otherwise give 31. It returns "" on any read error.
     */
    public static String md5Checksum(FileHandle fh) {
        String checksum = "";
        try {
            int i;
            byte[] b = new byte[16 * 1024];
            MessageDigest md = MessageDigest.getInstance("MD5");
            InputStream fis = fh.read();
            while ( (i = fis.read(b)) > 0) {
                md.update(b, 0, i);
            }
            byte[] digest = md.digest();
            BigInteger bigInt = new BigInteger(1,digest);
            checksum = bigInt.toString(16);
            while (checksum.length() < 32) {
                checksum = "0" + checksum;
            }
            fis.close();
        } catch (Exception e) {
            if(GameConfigManager.debugLogging)
                e.printStackTrace();
            return "";
        }
        return checksum;
    }

    /**
     * Every registered downloader has its progress hidden, but only the entry for finalName is
     * removed from the map.
     */
    public static void clearLoaders(final String finalName) {
        final ObjectMap loadersDetails = bundleLoaders;
        if (loadersDetails != null) {
            final Object[] keys = loadersDetails.keys();
            for (Object key : keys) {
                final FileDownloader downloader = (FileDownloader) bundleLoaders.get((String) key);

                if (downloader != null) {
                    downloader.hideProgress(false);
                }
            }
            bundleLoaders.remove(finalName);
        }
    }

    /**
     * The counter is saved as a string under "CACHE_COUNTER" each time, so it survives restarts
     * through initialize().
     */
    public static void incrementCacheCounter() {
        cacheCounter++;
        GamePrefs.putString("CACHE_COUNTER", cacheCounter + "");
    }

    //Initialize preloaded assets bundles dictionary
    public static void initialize() {
        // Writing back the stored value, or "0", makes sure the key exists before it is parsed
        // below.
        GamePrefs.putString("CACHE_COUNTER", "" + GamePrefs.getString("CACHE_COUNTER", "0"));
        cacheCounter = Integer.parseInt(GamePrefs.getString("CACHE_COUNTER", "0"));
        FileDownloader.dialogShown = false;
        menuViewPending = true;
        bundleQueue = new ObjectList();
        activeBundles = new ObjectMap();
        preloadedBundles = new ObjectMap();
        preloadingBundles = new ObjectMap();
        pendingBundles = new ObjectMap();
        bundleLoaders = new ObjectMap();
        bundleFiles = new ObjectMap();
        //Read from preference storage saved list of pre-loaded asset bundles and checksum
        String assetBundleFromPreferences = GamePrefs.getString("preloaded_assets_bundles", null);


        // The saved list is used only when the extracted folder exists, since without it no bundle
        // can really be unpacked.
        if (assetBundleFromPreferences != null && Gdx.files.local("assets_bundles_extracted").exists()) {
            //bundles are separated by | and each checksum follows its bundle after a ,
            String[] assetBundleArray = GeometryUtils.splitByRegex(assetBundleFromPreferences, "\\|");//first seperate bundles by the |
            String[] keyArrayToRegisterAsBundleNames = new String[assetBundleArray.length];
            String toUpdate = "";

            if (assetBundleArray.length > 0) {
                for (int i = 0; i < assetBundleArray.length; i++) {
                    // Each "name,checksum" pair goes into the map; for "bg1,abc|lvl_2,def" the map
                    // becomes {bg1: abc, lvl_2: def}. Pairs that split into fewer than two parts
                    // are skipped.
                    String[] tempArray = GeometryUtils.splitByRegex(assetBundleArray[i], ",");//Then seperate checksum with a , prefix
                    if (1 < tempArray.length) {
                        String s = tempArray[1];
                        preloadedBundles.put(tempArray[0], s);//pair bundle with checksum
                        keyArrayToRegisterAsBundleNames[i] = tempArray[0];
                        if (i != assetBundleArray.length - 1) toUpdate += tempArray[0] + ".zip|";
                        else toUpdate += tempArray[0] + ".zip";
                    }
                }
            }
            String lapObjects = GameConfigManager.lastAdPlacement;
            // A comma list in GameConfigManager.lastAdPlacement is matched by position against the
            // saved bundles: with saved checksums abc and def and a list "abc,xyz", lvl_2 is
            // removed and will be loaded again.
            if (lapObjects != null && !lapObjects.equalsIgnoreCase(("Bundle Name not defined")) && !(lapObjects.equalsIgnoreCase(""))
                    && !lapObjects.equalsIgnoreCase(("null"))) {
                String[] checkSumOfPreloadedBundle = GeometryUtils.splitByRegex(lapObjects, ",");
                for (int i = 0; i < keyArrayToRegisterAsBundleNames.length; i++) {
                    if (preloadedBundles.containsKey(keyArrayToRegisterAsBundleNames[i])) {
                        String comparedChecksum = i < checkSumOfPreloadedBundle.length ? checkSumOfPreloadedBundle[i] : "";
                        if (!((String) preloadedBundles.get(keyArrayToRegisterAsBundleNames[i])).equals(comparedChecksum))
                        {
                            preloadedBundles.remove(keyArrayToRegisterAsBundleNames[i]);//if checksums dont match then remove that bundle from preloaded bundles;
                        }
                    }
                }
            }
        }
    }
}
