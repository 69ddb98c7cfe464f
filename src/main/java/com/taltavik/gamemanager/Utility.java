package com.taltavik.gamemanager;

import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.PlatformService;
import app.debug.DebugManager;
import app.dialog.DialogView;
import app.util.PerfTrace;
import utils.AppInfo;
import utils.Storage;

/**
 * Helpers of the services layer: the dialogs, hashing and random numbers of PlatformService, with
 * stored strings, threads and the browser over AppInfo and Storage.
 */
public class Utility extends PlatformService {

    public static String loadString(String key, String defaultValue) {
        return Storage.get(key, defaultValue);
    }

    public static void saveString(String key, String value) {
        Storage.save(key, value);
    }

    /** Stored as absent: a later loadString gives its default. */
    public static void removeKey(String key) {
        Storage.save(key, null);
    }

    public static void runOnUiThread(Runnable task) {
        AppInfo.runOnUiThread(task);
    }

    public static void sleep(long ms) {
        AppInfo.sleep(ms);
    }

    public static int random(int n) {
        return randomIntBelow(n);
    }

    /**
     * Only tests whether the network is available.
     */
    public static boolean canOpenBrowser() {
        return AppInfo.isNetworkAvailable();
    }

    public static void openBrowser(String url) {
        AppInfo.openUrl(url);
    }

    /** Sends the request on its own thread; the answer is not read. */
    public static void sendRequest(final String url, final String body, String method) {
        // A new thread for each call, so a slow request does not hold up the caller.
        new Thread(new Runnable() {
            public void run() {
                // A null body is sent as an empty string.
                new PerfTrace().post(url, body == null ? "" : body, 15000);
            }
        }).start();
    }

    /** Closes the topmost dialog of the current view. */
    public static void dismissDialog() {
        // No current view, so there is no dialog to close.
        if (GameManager.currentCanvas == null) return;
        ObjectList entities = GameManager.currentCanvas.getEntities();
        // Searched from the end, and only the first dialog found is closed.
        for (int i = entities.size() - 1; i >= 0; i--) {
            if (entities.get(i) instanceof DialogView) {
                ((DialogView) entities.get(i)).dismiss();
                return;
            }
        }
    }

    /**
     * Logs whether the hull ("verts" in walk order, from GeometryUtils.convexHullMesh) turns the
     * same way at every corner.
     */
    public static boolean testConvexity(ObjectMap mesh) {
        float[][] verts = (float[][]) mesh.get("verts");
        int sign = 0;
        boolean convex = true;
        // Stops at the first corner that turns the other way.
        for (int i = 0; i < verts.length && convex; i++) {
            // Wraps around with modulo so the last two corners use the first vertices.
            float[] a = verts[i], b = verts[(i + 1) % verts.length], c = verts[(i + 2) % verts.length];
            // The z of the cross product of edges a to b and b to c; its sign is the turn.
            // Example: (0,0), (1,0), (1,1) gives 1 * 1 - 0 * 0 = 1.
            float cross = (b[0] - a[0]) * (c[1] - b[1]) - (b[1] - a[1]) * (c[0] - b[0]);
            // Collinear corners give 0 and are skipped, so they do not break convexity.
            if (cross != 0) {
                int s = cross > 0 ? 1 : -1;
                if (sign != 0 && s != sign) convex = false;
                sign = s;
            }
        }
        DebugManager.log("TestConvex: " + (convex ? "convex" : "not convex"));
        return convex;
    }
}
