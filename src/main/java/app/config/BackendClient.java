/*
 * Collects app and device identity into request parameters, posts them on a background thread to a
 * backend, and feeds the JSON reply to AdContext, the test-device flag, remote config, asset
 * bundle checks and dynamic configs. loadAppManifestInfo fills the shared static info from
 * AndroidManifest.xml and strings.xml beside the assets folder. buildParams reads info, so fields
 * sent before that load are null, and buildQuery turns them into the text "null".
 * sendBackendRequest chains getParams and buildQuery to build the body, then handles the reply in
 * a fixed order.
 */
package app.config;

import app.cloud.CloudPrefs;
import app.util.PerfTrace;

import com.badlogic.gdx.Gdx;
import com.taltavik.riextensions.AdContext;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import debug.Debug;
import collections.EventTimeline;

import org.json.JSONObject;
import org.w3c.dom.Document;

import app.asset.cache.AssetBundleCache;

public class BackendClient {

    /**
     * loadAppManifestInfo replaces the whole object, but only after the manifest parses; until
     * then every field is null.
     */
    public static AppInfo info = new AppInfo();
    public final boolean enabled = true;

    public BackendClient() {
    }

    /**
     * Each key becomes "&key=value", with both sides URL-encoded as UTF-8, in the order
     * props.keys() returns them. For example, platform=android and appVersion=12 give
     * "&platform=android&appVersion=12", so the result always starts with "&" unless it is empty.
     * A null value is sent as "null". A key that fails to encode is printed and left out, and the
     * loop goes on.
     */
    public static String buildQuery(EventTimeline props) {
        Object[] keys = props.keys();
        String result = "";
        for (int i2 = 0; i2 < keys.length; i2++) {
            try {
                result += ("&" + URLEncoder.encode((String) keys[i2], "UTF-8") + "=" + URLEncoder.encode("" + props.get((String) keys[i2]), "UTF-8"));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return result;
    }

    public static Map getParams() {
        return buildParams(true);
    }

    /**
     * deviceUID is always present, and a null id becomes "null". installation_id is added only
     * when non-null. With additionalParams the extras are merged last, so an extra with the same
     * key overwrites a base entry such as platform.
     */
    public static Map buildParams(boolean additionalParams) {
        Map params = new HashMap();
        params.put("platform", "android");
        params.put("appVersionName", info.versionName);
        params.put("buildType", "android");
        params.put("appVersion", info.versionCode);
        params.put("packageName", info.packageName);
        params.put("appName", info.appName);
        params.put("deviceUID", "" + CloudPrefs.instance.getDeviceUid());
        String installationId = CloudPrefs.instance.getInstallationId();
        if (installationId != null) {
            params.put("installation_id", "" + installationId);
        }
        if (additionalParams) {
            params.putAll(CloudPrefs.instance.getExtras());
        }
        return params;
    }

    /**
     * Returns at once and does all the work on a new thread. Every failure is printed inside the
     * thread, so the caller never sees an error or the reply.
     */
    public static void sendBackendRequest() {

        new Thread(new Runnable() {
            public boolean enabled = true;

            public void run() {
                try {
                    EventTimeline params = new EventTimeline();
                    Map<String, String> allExtras = BackendClient.getParams();
                    allExtras.putAll(CloudPrefs.getHeaders());
                    // Headers were merged after the params, so a header with the same key wins.
                    // Entries with a null key are skipped.
                    for (Map.Entry<String, String> next : allExtras.entrySet()) {
                        if (next == null || next.getKey() == null) {
                            continue;
                        }
                        params.put(next.getKey(), next.getValue());
                    }
                    AssetBundleCache.BundleList assetBundleNames = null;
                    String url = BackendClient.buildQuery(params);
                    // The bundle list and initialize=true are appended only while the cache is
                    // idle. Otherwise assetBundleNames stays null.
                    if (!AssetBundleCache.isBusy()) {
                        assetBundleNames = AssetBundleCache.createBundleList();
                        url += ("&bundleName=" + assetBundleNames.joinedNames);
                        url += ("&initialize=true");
                    }
                    // The setting "backend.url" points the handshake at another server (README).
                    String targetUrl = System.getProperty("backend.url", "https://backend.example/BackendManager/BackendManager.php");
                    // The body is the query string with its leading "&". A null reply leaves
                    // AdContext.response at whatever it held before.
                    String str = (new PerfTrace()).post(targetUrl, url, 15000);
                    if (str != null) {
                        AdContext.response = new JSONObject(str);
                        // The reply carries the ad orders too ("notification", "dialog"), which PushNotificationHandler waits for.
                        AdContext.adOrders = AdContext.response;
                    }
                    try {
                        // This only ever sets the flag to true. A reply without it, or with false,
                        // does not clear an earlier true.
                        if (AdContext.response.has("isTestDevice") && AdContext.response.getBoolean("isTestDevice")) {
                            AdContext.isTestDevice = true;
                            CloudPrefs.instance.setTestDevice(AdContext.isTestDevice);
                        }
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                    try {
                        // Refresh runs before fetch, and a failure in either is printed without
                        // stopping the later steps.
                        RemoteConfigManager.refresh();
                        RemoteConfigManager.fetch();
                    } catch (Exception exc2) {
                        exc2.printStackTrace();
                    }
                    // If the cache was busy, assetBundleNames is null here and remote assets are
                    // not verified; dynamic configs are still loaded.
                    if (assetBundleNames != null && AdContext.response.has("remote_asset")) {
                        try {
                            JSONObject assetJson = AdContext.response.getJSONObject("remote_asset");
                            AssetBundleCache.verifyBundles(assetBundleNames.names, assetJson, false);
                        } catch (Exception exc3) {
                            // The wrapped exception reaches the outer catch, which skips dynamic
                            // config loading and the response log.
                            throw new RuntimeException(exc3);
                        }
                    }
                    try {
                        // The list is reset before each load. Only Errors are caught here;
                        // Exceptions fall through to the outer catch.
                        AdContext.dynamicConfigs = new ArrayList<>();
                        DynamicConfigManager.load(AdContext.response);
                    } catch (Error exc4) {
                        exc4.printStackTrace();
                    }
                    Debug.log("Response " + str);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Both files are found by cutting the local storage path at its last "/assets". For example,
     * "/data/app/assets/" gives "/data/app/AndroidManifest.xml". If the path has no such part,
     * substring throws and the exception is printed, so info is left untouched. A failure while
     * reading strings.xml leaves a new info with version fields but a null appName.
     */
    public static void loadAppManifestInfo() {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
            // The manifest never needs a DOCTYPE; refusing it blocks external entities
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            String oldPath = Gdx.files.getLocalStoragePath();
            oldPath = oldPath.substring(0, oldPath.lastIndexOf(File.separator + "assets")) + File.separator + "AndroidManifest.xml";
            Document dom = db.parse(new File(oldPath));
            dom.getDocumentElement().normalize();
            info = new AppInfo();
            // getAttribute matches the literal qualified name, because the factory is not set to
            // be namespace-aware.
            info.versionCode = dom.getDocumentElement().getAttribute("android:versionCode");
            info.versionName = dom.getDocumentElement().getAttribute("android:versionName");
            info.packageName = dom.getDocumentElement().getAttribute("package");
            String pathOfString = Gdx.files.getLocalStoragePath();
            pathOfString = pathOfString.substring(0, pathOfString.lastIndexOf(File.separator + "assets")) + File.separator + "res" + File.separator + "values" + File.separator + "strings.xml";
            File file = new File(pathOfString);
            BufferedReader br = new BufferedReader(new FileReader(file));
            String st;
            // Every line containing "app_name" overwrites appName, so the last one wins. For
            // example, <string name="app_name">Demo</string> gives "Demo", the text between the
            // last "\">" and the last "</".
            while ((st = br.readLine()) != null) {
                if (st.contains("app_name")) {
                    String part = st.substring(st.lastIndexOf("\">") + 2, st.lastIndexOf("</"));
                    info.appName = part;
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public static class AppInfo {
        public final boolean ready = true;
        public String versionCode;
        public String versionName;
        public String appName;
        public String packageName;
    }
}
