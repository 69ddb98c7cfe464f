/*
 * Keeps a static registry that maps asset bundle names to checksums and uses it to decide whether
 * an asset is read from the packaged internal files or from the local assets_bundles_extracted
 * folder. initialize builds all shared state: prefix lists from CloudPrefs.config, default bundles
 * from a list file, saved checksums from preferences, the executors and the buffers; the lookup
 * methods call it lazily while the registry is null. toBundleKey maps a path to a bundle key, and
 * resolveBundleFile uses that key to pick the file. verifyBundles compares the registry with a
 * manifest, evicts mismatches and saves the result. Preferences go to CloudPrefs or a local store,
 * chosen per call by PerfTrace.useCloudPrefs().
 */
package app.asset.cache;

import app.cloud.CloudPrefs;
import util.ListLoader;
import app.util.PerfTrace;
import util.StartupFlags;
import util.StringUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.NetJavaImpl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import utils.AppInfo;

import collections.BundleRegistry;
import collections.EventTimeline;
import app.data.PropertyBag;
import collections.StringSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so every caller shares one cache; methods that touch registry without
 * calling isInitialized first, such as registerBundle, evictBundle, saveRegistry, saveChecksums
 * and cleanupAll, need initialize to have run.
 */
public class AssetBundleCache {

    /**
     * Returns the table of default bundles that initialize added; verifyBundles uses it to keep a
     * default bundle that the manifest reports as not found.
     */
    public static EventTimeline getCacheIndex() {
        return cacheIndex;
    }

    public static EventTimeline preloadedChecksums = new EventTimeline();
    public static EventTimeline extractedChecksums = new EventTimeline();
    public static String preloadedBundlesKey = "preloaded_assets_bundles"; //Prefs key holding the saved bundle checksums.
    public static String backgroundHistoryKey = "background_preloaded_bundles_history"; //Prefs key holding the background bundle history.
    /**
     * Parsed in initialize from the CACHE_COUNTER preference.
     */
    public static long cacheCounter;
    public static StringSet pendingSet = new StringSet();
    public static String lastPath = "";
    public static boolean enabled = true;
    public static boolean initialized = false;
    public static boolean cacheEnabled = true;
    public static String manifestJson;
    public static int maxEntries = 10;
    public static NetJavaImpl netImpl;
    /**
     * Bundle name to checksum; filled by initialize from the default list and saved preferences,
     * trimmed by verifyBundles, and written back as name,checksum pairs.
     */
    public static BundleRegistry registry;
    public static StringSet accessLog;
    public static StringSet deleteQueue;
    public static ExecutorService bundleExecutor;
    public static ExecutorService extractExecutor;
    public static ExecutorService cleanupExecutor;
    /**
     * Names from noCachePaths seen in the registry or in saved history; cleanupBundle adds each
     * one once and cleanupAll saves the set as a comma list.
     */
    public static StringSet backgroundHistory;
    public static int maxConcurrent = 10;
    public static EventTimeline bundleSizes;
    public static EventTimeline bundleTimestamps;
    public static EventTimeline bundleUsage;
    public static StringSet fallbackPaths = new StringSet();
    public static EventTimeline bundleLocks;
    /**
     * Checksums of the bundles from default_assets_bundles_list.txt that initialize added;
     * resolveBundleFile compares registry values with these.
     */
    public static EventTimeline cacheIndex;
    public static PropertyBag fileValidator;
    public static boolean busy = false;
    /**
     * Path fragments checked by toBundleKey: primaries first, then secondaries, then
     * fallbackPaths; initialize loads the prefix arrays from CloudPrefs.config.
     */
    public static String[] primaryPrefixes;
    public static String[] secondaryPrefixes;
    public static String[] noCachePaths;
    public static String[] preloadPaths;
    /**
     * Clears the session state used by the cache.
     */
    public static void reset()
    {
        // Clearing registry makes isInitialized false, so the next resolveBundleFile,
        // createBundleList or isBundleCached call runs initialize again; enabled stays false until
        // verifyBundles sets it.
        fileValidator = null;
        manifestJson = null;
        registry = null;
        enabled = false;
        initialized = false;
    }
    public static void evictBundle(String bundle)
    {
        AssetBundleCache.unregisterBundle(bundle);
    }
    public static void ensureNetImpl()
    {
        // Creates the NetJavaImpl once; later calls, including the one in each initialize, keep
        // the existing instance.
        if (netImpl == null)
        {
            netImpl = new NetJavaImpl(6);
        }
    }
    public static void flushHistory()
    {
        cleanupAll();
    }
    public static void registerBundle(String bundleName, String key)
    {
        AssetBundleCache.registry.put(bundleName, key);
    }
    public static void cleanupBundle(final String bundleName)
    {
        try {
            // Adds bundleName to backgroundHistory only when it appears in noCachePaths and is not
            // there yet, so repeated calls leave a single entry; any exception, such as
            // backgroundHistory still being null before initialize, is printed and ignored.
            boolean shouldCleanup = StringUtils.contains(noCachePaths, bundleName);
            boolean isAlreadyMarked = backgroundHistory.contains(bundleName);
            if(!isAlreadyMarked){
                if(shouldCleanup){
                    backgroundHistory.add(bundleName);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static FileHandle resolveBundleFile(String name)
    {
        // For a path mapped to a cached bundle whose registry checksum differs from its cacheIndex
        // entry, an existing extracted copy wins. Otherwise the internal file is used when
        // fileValidator.getOrDefault, defaulting to file.exists(), reports it. The extracted path
        // is the last resort and is returned even if it does not exist.
        if (!isInitialized()) AssetBundleCache.initialize();
        String bundleKey = toBundleKey(name);
        if (bundleKey != null && isBundleCached(bundleKey))
        {
            try
            {
                String checksum = (String)AssetBundleCache.registry.get(bundleKey);

                // A bundle absent from cacheIndex gives checksum2 null, and equals(null) is false,
                // so its extracted copy is preferred as well.
                String checksum2 = (String)AssetBundleCache.cacheIndex.get(bundleKey);
                if (!checksum.equals(checksum2))
                {
                    FileHandle extracted = Gdx.files.local("assets_bundles_extracted/" + name);
                    if (extracted.exists())
                    {
                        return extracted;
                    }
                }
            }
            catch (Exception e)
            {
                // A failure in the comparison, such as a null registry value, takes the same route
                // to the extracted copy.
                FileHandle extracted = Gdx.files.local("assets_bundles_extracted/" + name);
                if (extracted.exists())
                {
                    return extracted;
                }
            }
        }

        FileHandle file = Gdx.files.internal(name);
        if ((Boolean)fileValidator.getOrDefault(file.path(), file.exists()))
        {
            return file;
        }
        return Gdx.files.local("assets_bundles_extracted/" + name);
    }
    // Maps an asset path to the key of the bundle whose prefix it matches, or null.
    public static String toBundleKey(String name)
    {
        // Backslashes become slashes and one leading and one trailing slash are dropped, so
        // "/ui/a.png/" is matched as "ui/a.png".
        String normalized = name.replace('\\', '/');
        if (normalized.startsWith("/"))
        {
            normalized = normalized.substring("/".length());
        }
        if (normalized.endsWith("/"))
        {
            normalized = normalized.substring(0, normalized.length() - "/".length());
        }
        // Paths already inside assets_bundles_extracted yield null.
        if (!normalized.contains("assets_bundles_extracted"))
        {
            for (int i = 0; i < primaryPrefixes.length; i++)
            {
                // indexOf finds only the first occurrence, so if that one fails the boundary
                // check, the prefix is not tried further along the path; the first prefix that
                // passes wins.
                if (normalized.contains(primaryPrefixes[i]))
                {
                    int end = normalized.indexOf(primaryPrefixes[i]) + primaryPrefixes[i].length();
                    // A prefix only matches at a boundary: the end of the path, a space or a
                    // slash, or when the prefix itself ends in a slash. So "ui" does not match "uix".
                    if (end == normalized.length() || normalized.charAt(end) == ' ' || normalized.charAt(end) == '/' || primaryPrefixes[i].endsWith("/"))
                    {
                        // A prefix ending in a slash keeps the file name: with "sounds/",
                        // "game/sounds/music/a.ogg" becomes "sounds/a.ogg" and then
                        // "sounds_a.ogg".
                        if (primaryPrefixes[i].endsWith("/"))
                        {
                            normalized = primaryPrefixes[i] + normalized.substring(normalized.lastIndexOf("/") + 1);
                            return normalized.replace("/", "_");
                        }
                        // Otherwise the key is the prefix alone with slashes turned into
                        // underscores, so prefix "ui/hud" gives "ui_hud" for every file below it.
                        return primaryPrefixes[i].replace("/", "_");
                    }
                }
            }
            // Secondary prefixes are tried only when no primary prefix matched, with the same
            // boundary and key rules.
            for (int i = 0; i < secondaryPrefixes.length; i++)
            {
                if (normalized.contains(secondaryPrefixes[i]))
                {
                    int end = normalized.indexOf(secondaryPrefixes[i]) + secondaryPrefixes[i].length();
                    if (end == normalized.length() || normalized.charAt(end) == ' ' || normalized.charAt(end) == '/' || secondaryPrefixes[i].endsWith("/"))
                    {
                        if (secondaryPrefixes[i].endsWith("/"))
                        {
                            normalized = secondaryPrefixes[i] + normalized.substring(normalized.lastIndexOf("/") + 1);
                            return normalized.replace("/", "_");
                        }
                        return secondaryPrefixes[i].replace("/", "_");
                    }
                }
            }
            // fallbackPaths entries follow the same rules last; with no match anywhere the path
            // belongs to no bundle.
            for (int i = 0; i < AssetBundleCache.fallbackPaths.size(); i++) {
                String digestedPath = (String)AssetBundleCache.fallbackPaths.get(i);
                if (normalized.contains(digestedPath)) {
                    int digestedPathEndIndex = normalized.indexOf(digestedPath) + digestedPath.length();
                    if (digestedPathEndIndex == normalized.length() || normalized.charAt(digestedPathEndIndex) == ' ' || normalized.charAt(digestedPathEndIndex) == '/' || digestedPath.endsWith("/"))
                    {
                        if (digestedPath.endsWith("/"))
                        {
                            String p = digestedPath + normalized.substring(normalized.lastIndexOf("/") + 1);
                            return p.replace("/", "_");
                        }
                        return digestedPath.replace("/", "_");
                    }
                }
            }
            return null;
        }
        return null;
    }
    /**
     * Pairs the bundle names with one string of the same names, each followed by ".zip" and joined
     * by "|".
     */
    public static class BundleList
    {
        public String[] names;
        public String joinedNames;

        public BundleList(String[] names, String joinedNames)
        {
            this.names = names;
            this.joinedNames = joinedNames;
        }
    }
    public static BundleList createBundleList()
    {
        // Example: registry keys ui and sounds give names {ui, sounds} and joinedNames
        // "ui.zip|sounds.zip"; an empty registry gives an empty array and an empty string. The
        // order is that of registry.keys().
        if (!isInitialized()) AssetBundleCache.initialize();
        Object[] keys = registry.keys();
        String[] objects = new String[keys.length];
        String url = "";
        for (int i = 0; i < keys.length; i++)
        {
            if (i != keys.length - 1)
            {
                url += keys[i] + ".zip|";
            }
            else
            {
                url += keys[i] + ".zip";
            }
            objects[i] = (String) keys[i];
        }
        return new BundleList(objects, url);
    }

    public static void initialize()
    {
        ensureNetImpl();
        fileValidator = new PropertyBag();
        // Asset use stays disabled until verifyBundles has checked the bundles against a manifest.
        enabled = false;
        cacheIndex = new EventTimeline();
        primaryPrefixes = CloudPrefs.config.getPrimaryPrefixes();
        secondaryPrefixes = CloudPrefs.config.getSecondaryPrefixes();
        noCachePaths = CloudPrefs.config.getNoCachePaths();
        preloadPaths = CloudPrefs.config.getPreloadPaths();
        // With cloud prefs off, each listed key still held in CloudPrefs with a non-default value
        // is first moved to the local store, so the getPref calls below find it there.
        if(!PerfTrace.useCloudPrefs()){
            migratePref("CACHE_COUNTER", "0");
            migratePref(preloadedBundlesKey, null);
            migratePref("delete_buffer", "");
            migratePref("access_buffer", "");
            migratePref("bundle_cache_counter", "");
            migratePref(backgroundHistoryKey, "");
        }
        cacheCounter = Integer.parseInt(getPref("CACHE_COUNTER", "0"));
        StartupFlags.bundleFlag = false;

        cacheEnabled = true;
        pendingSet = new StringSet();
        bundleTimestamps = new EventTimeline();
        // registry must be assigned before isBundleCached is called below: isInitialized is true
        // once registry is non-null, which keeps isBundleCached from calling initialize again.
        registry = new BundleRegistry();
        bundleSizes = new EventTimeline();
        bundleUsage = new EventTimeline();
        bundleLocks = new EventTimeline();
        backgroundHistory = new StringSet();
        try {
            // Executors from an earlier initialize are stopped with shutdownNow, which interrupts
            // running tasks and drops queued ones, and each is replaced by a new single-thread
            // executor.
            if(bundleExecutor != null && !bundleExecutor.isShutdown())
                bundleExecutor.shutdownNow();
        }catch (Exception e){
            e.printStackTrace();
        }
        bundleExecutor = Executors.newSingleThreadExecutor();

        if(extractExecutor != null){
            try {
                extractExecutor.shutdownNow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        extractExecutor = Executors.newSingleThreadExecutor();
        if(cleanupExecutor != null)
            cleanupExecutor.shutdownNow();
        cleanupExecutor = Executors.newSingleThreadExecutor();
        // Default bundles are loaded only when secondary prefixes are configured; each one not yet
        // in registry is recorded in both cacheIndex and registry with its listed checksum.
        if (secondaryPrefixes != null && secondaryPrefixes.length > 0 ) {
            EventTimeline defaultBundles = ListLoader.load("default_assets_bundles_list.txt");
            Object[] keys = defaultBundles.keys();
            for (int i = 0; i < keys.length; i++) {
                String key = (String) keys[i];
                boolean isLoaded = isBundleCached(key);
                if (!isLoaded) {
                    cacheIndex.put(key, (String) defaultBundles.get(key));
                    registerBundle(key, (String) defaultBundles.get(key));
                }
            }
        }
        // Saved entries have the form "name,checksum|name,checksum".
        String prefsText = getPref(preloadedBundlesKey, null);
        // Saved checksums are restored only while the extracted folder exists; entries with fewer
        // than two comma parts are skipped, and a saved checksum replaces the default one for the
        // same name.
        if (prefsText != null)
        {
            FileHandle dir = Gdx.files.local("assets_bundles_extracted");
            if (dir.exists())
            {
                String[] entries = StringUtils.split(prefsText, "\\|");
                if (entries.length > 0)
                {

                    for (int i = 0; i < entries.length; i++)
                    {
                        String[] parts = StringUtils.split(entries[i], ",");
                        if (1 < parts.length)
                        {
                            String k = parts[0];
                            String v = parts[1];
                            registerBundle(k, v);
                        }
                    }
                }
            }
        }
        // The three buffers are read after registry is filled. saveRegistry then writes the merged
        // registry back to preferences, and only after that is the cache marked initialized.
        loadDeleteQueue();
        loadAccessLog();
        loadHistory();
        saveRegistry();
        initialized = true;
    }
    public static boolean isInitialized()
    {
        // True after initialize finishes or as soon as registry exists, which includes the middle
        // of initialize; reset clears both.
        return initialized || registry != null;
    }
    public static boolean isBusy()
    {
        return busy;
    }
    public static boolean isBundleCached(String bundle)
    {
        // Initializes on demand, then checks only for the registry key, not whether any file
        // exists.
        if (!isInitialized()) AssetBundleCache.initialize();
        return AssetBundleCache.registry.containsKey(bundle);
    }
    public static void loadAccessLog(){
        // Rebuilds accessLog from the comma list in access_buffer with spaces removed; repeated
        // names are added once, so "a, b,a" gives a and b.
        try {
            accessLog = new StringSet();
            String accessBuffer = getPref("access_buffer", "");
            if(accessBuffer != null){
                accessBuffer = accessBuffer.replace(" ", "");
                String[] entries = accessBuffer.split(",");
                for (int i = 0; i < entries.length; i++)
                {
                    if (!accessLog.contains(entries[i]))
                    {
                        accessLog.add(entries[i]);
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static String getPref(String key, String _default){
        // Reads from CloudPrefs when PerfTrace.useCloudPrefs() is true, otherwise from a fixed
        // local preferences store; setPref writes to the same side, so reads and writes follow the
        // same flag.
        if(PerfTrace.useCloudPrefs()){
            return CloudPrefs.get(key,_default);
        }else {
            return AppInfo.readPref("com.taltavik.non_cloud_prefs", key, _default);
        }
    }
    public static void loadDeleteQueue(){
        // Same parsing as loadAccessLog, reading the delete_buffer preference into deleteQueue.
        try {
            deleteQueue = new StringSet();
            String deleteBuffer = getPref("delete_buffer", "");
            if(deleteBuffer != null){
                deleteBuffer = deleteBuffer.replace(" ", "");
                String[] entries = deleteBuffer.split(",");
                for (int i = 0; i < entries.length; i++)
                {
                    if (!deleteQueue.contains(entries[i]))
                    {
                        deleteQueue.add(entries[i]);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void loadHistory(){
        try {
            // Each saved name goes through cleanupBundle, so only names still listed in
            // noCachePaths return to backgroundHistory; backgroundHistory must already exist, as
            // initialize ensures.
            String history = getPref(backgroundHistoryKey, "");
            if(history != null){
                history = history.replace(" ", "");
                String[] entries = history.split(",");
                for (int i = 0; i < entries.length; i++)
                {
                    cleanupBundle(entries[i]);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void unregisterBundle(String fileName)
    {
        // Removes the registry entry only; the saved preference changes when saveRegistry or
        // saveChecksums runs next.
        AssetBundleCache.registry.remove(fileName);
    }
    public static void saveRegistry()
    {
        // Writes the registry as "name,checksum" pairs joined by "|", the form initialize reads
        // back. Keys and values are paired by index, and a missing value becomes an empty
        // checksum. Example: {ui: a1, fx: b2} builds "ui,a1|fx,b2|" and the trailing bar is cut;
        // an empty registry saves an empty string.
        Object[] keys = AssetBundleCache.registry.keys();
        Object[] values = AssetBundleCache.registry.values();
        String save = "";
        for (int i = 0; i < keys.length; i++)
        {
            String value = i < values.length ? values[i].toString() : "";
            save += keys[i] + "," + value + "|";
        }
        if(save.length() == 0){
            setPref(AssetBundleCache.preloadedBundlesKey, "");
        }else {
            setPref(AssetBundleCache.preloadedBundlesKey, save.substring(0, save.length() - 1));
        }
    }
    public static void setPref(String key, String value){
        if(PerfTrace.useCloudPrefs()){
            CloudPrefs.put(key, value);
        }else {
            AppInfo.writePref("com.taltavik.non_cloud_prefs", key, value);
        }
    }
    public static void cleanupAll() {
        // Runs cleanupBundle over every registry name, then saves backgroundHistory.
        Object[] historyKeys = AssetBundleCache.registry.keys();
        for (int i = 0; i < historyKeys.length; i++) {
            final String latestExtractedBundle = (String) historyKeys[i];
            cleanupBundle(latestExtractedBundle);
        }
        // Brackets and spaces are stripped from the set's text so that the saved value is the
        // plain comma list that loadHistory splits.
        setPref(backgroundHistoryKey, backgroundHistory.toString().replace("[", "").replace("]", "").replace(" ", ""));

    }
    public static void saveChecksums() {
        // Builds the same "name,checksum|name,checksum" form as saveRegistry, taking each checksum
        // by key and adding bars only between entries; an empty registry saves an empty string.
        Object[] _k = registry.keys();
        String save = "";
        for (int i = 0; i < _k.length; i++) {
            save += (String) _k[i] + "," + (String) registry.get((String) _k[i]);
            if (i != _k.length - 1) {
                save += "|";
            }
        }
        setPref(preloadedBundlesKey, save);

    }
    public static void setMaxConcurrent(int maxConcurrent)
    {
        AssetBundleCache.maxConcurrent = maxConcurrent;
    }
    public static void migratePref(String key, String _default){
        // Moves one value from CloudPrefs to the local store and removes it from CloudPrefs; a
        // missing value, or one equal to _default, is left alone. With a null _default, any stored
        // value is moved.
        String cloudValue = CloudPrefs.get(key, _default);
        if(cloudValue == null || cloudValue.equals(_default)){
            return;
        }else {
            AppInfo.writePref("com.taltavik.non_cloud_prefs", key, cloudValue);
            CloudPrefs.remove(key);
        }
    }
    public static void verifyBundles(final String[] bundlesList, final JSONObject json, boolean synchronous)
    {
        try
        {
            // With a null json or an empty list, the method only sets enabled. Otherwise the
            // checks run in a Runnable posted to the libGDX application thread. With synchronous
            // set, the caller polls every 16 ms until that Runnable finishes, so synchronous must
            // not be requested from that same thread, which would then wait on itself.
            if (json != null)
            {
                manifestJson = json.toString();
                if (bundlesList.length > 0)
                {
                    final boolean[] finished = {false};
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            try
                            {
                                for (int i = 0; i < bundlesList.length; i++)
                                {
                                    // Listed bundles that are not in the registry are ignored.
                                    if (registry.containsKey(bundlesList[i]))
                                    {
                                        String value = (String)registry.get(bundlesList[i]);

                                        // A manifest entry is either an object with a checksum field or a plain checksum string.
                                        String checksum;
                                        try
                                        {
                                            // Example: {"ui.zip":{"checksum":"c1"}} and
                                            // {"ui.zip":"c1"} both yield c1; a bundle whose entry
                                            // has neither form is skipped and kept.
                                            checksum = json.getJSONObject(bundlesList[i] + ".zip").getString("checksum");
                                        }
                                        catch (Exception notAnObject)
                                        {
                                            try
                                            {
                                                checksum = json.getString(bundlesList[i] + ".zip");
                                            }
                                            catch (JSONException e)
                                            {
                                                e.printStackTrace();
                                                continue;
                                            }
                                        }
                                        boolean hasBundleNotFound = false;
                                        boolean isPreloaded = false;
                                        try
                                        {
                                            // A default bundle, one present in cacheIndex, whose
                                            // manifest text contains "bundle not found" in any
                                            // letter case is kept unchanged.
                                            isPreloaded = getCacheIndex().containsKey(bundlesList[i]);
                                            hasBundleNotFound = checksum.toLowerCase().contains("bundle not found");
                                        }
                                        catch (Exception e)
                                        {
                                            // Falls through to the checksum comparison.
                                        }

                                        if (isPreloaded && hasBundleNotFound)
                                        {
                                            continue;
                                        }
                                        else
                                        {
                                            value= (String)registry.get(bundlesList[i]);
                                        }
                                        // Any other mismatch removes the bundle from the registry,
                                        // for example registry c0 against manifest c1.
                                        if (!value.equals(checksum))
                                        {
                                            evictBundle(bundlesList[i]);
                                        }
                                    }
                                }

                                // After the loop the trimmed registry is saved, the background
                                // history is written and enabled is set; an exception skips all
                                // three.
                                saveChecksums();
                                flushHistory();
                                enabled = true;
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                            // Set outside the try so that a synchronous caller stops waiting even
                            // after a failure.
                            finished[0] = true;
                        }
                    });
                    if (synchronous)
                    {
                        while (!finished[0])
                        {
                            PerfTrace.sleep(16);
                        }
                    }
                }
                else
                {
                    enabled = true;
                }
            }
            else
            {
                enabled = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

}
