/*
 * Sends one event to each sink: Firebase gets the properties as strings, AnalyticsGate gets the
 * bag as is, and any exception is printed rather than thrown.
 */
package app.base;

import android.os.Bundle;

import app.analytics.AnalyticsGate;
import app.data.PropertyBag;
import firebase.FirebaseHelper;

import java.util.Map;

/**
 * The game's analytics events: each goes to Firebase Analytics and, unless firebaseOnly, through
 * AnalyticsGate to AppsFlyer.
 */
public class Analytics {
    public static void logEvent(String eventName, PropertyBag properties, boolean firebaseOnly) {
        try {
            // Firebase is skipped while its analytics handle is null; the gate still gets the
            // event.
            if (FirebaseHelper.analytics != null) {
                Bundle bundle = new Bundle();
                for (Map.Entry<String, Object> entry : properties.entrySet()) {
                    // Each value is turned into text with String.valueOf, so a number 3 is sent as
                    // "3" and a null value as "null".
                    bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
                }
                FirebaseHelper.logEvent(eventName, bundle);
            }
            if (!firebaseOnly) {
                AnalyticsGate.logEvent(eventName, properties);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendEvent(String eventName, PropertyBag properties, boolean firebaseOnly) {
        logEvent(eventName, properties, firebaseOnly);
    }
}
