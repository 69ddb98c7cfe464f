package com.taltavik.riextensions.admanager.promoanims;

import org.json.JSONObject;

/**
 * The promo that a push notification asks for, kept until the game shows it. isNewNotification
 * tells whether the promo is from a notification not seen before.
 */
public class PromoAnimManager {
    public static boolean isNewNotification;
    /**
     * Volatile so that a flag set on another thread is seen.
     */
    public static volatile boolean notificationsFetched;
    public static JSONObject pendingPromo;

    public static void showPromo(JSONObject action) {
        // Only one promo is kept; a later notification replaces one not yet shown.
        pendingPromo = action;
    }

    public static void onNotificationsFetched() {
        notificationsFetched = true;
    }
}
