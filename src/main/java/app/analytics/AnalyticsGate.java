/*
 * Decides whether an analytics event is forwarded to the AppsFlyer SDK held in AdContext. Remote
 * config fills analyticsEnabled and the allow and block lists. logEvent is the outer entry and
 * also needs the tracker's analytics switch and trackingActive. trackEvent then applies
 * analyticsEnabled and the filter before sending a copy of the values.
 */
package app.analytics;

import android.content.Context;

import com.taltavik.riextensions.AdContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsGate {

    public static boolean analyticsEnabled;

    public static ArrayList allowedEvents = new ArrayList();
    public static ArrayList blockedEvents = new ArrayList();

    public static boolean trackingActive = false;

    public static void trackEvent(String eventName, Map eventValues) {
        if (analyticsEnabled) {
            if (isEventFiltered(eventName)) {
                return;
            }
            // Copying into a new HashMap means a null eventValues throws here; when the call comes
            // through logEvent, that exception is swallowed.
            HashMap eventData = new HashMap(eventValues);
            AdContext.appsFlyer.logEvent((Context) AdContext.context, eventName, eventData);
        }
    }

    public static void blockEvent(String eventName) {
        ensureLists();
        if (!blockedEvents.contains(eventName)) {
            blockedEvents.add(eventName);
        }
    }

    public static void allowEvent(String eventName) {
        ensureLists();
        if (!allowedEvents.contains(eventName)) {
            allowedEvents.add(eventName);
        }
    }

    public static void ensureLists() {
        if (allowedEvents == null) {
            allowedEvents = new ArrayList();
        }
        if (blockedEvents == null) {
            blockedEvents = new ArrayList();
        }
    }

    /**
     * Every exception, including one thrown by the SDK call, is swallowed, so a failed log never
     * reaches the caller.
     */
    public static void logEvent(String eventName, Map eventValues) {
        try {
            if (AppsFlyerTracker.getInstance().isAnalyticsEnabled() && trackingActive) {
                trackEvent(eventName, eventValues);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * An empty or null allow list lets every name through, and the block list wins over the allow
     * list. With allowed [a, b] and blocked [b], a passes, b is filtered as blocked and c is
     * filtered as not allowed.
     */
    public static boolean isEventFiltered(String eventName) {
        boolean allowedExists = allowedEvents != null && !allowedEvents.isEmpty();
        boolean blockedExists = blockedEvents != null && !blockedEvents.isEmpty();
        boolean isNotInAllowed = allowedExists && !allowedEvents.contains(eventName);
        boolean isInBlocked = blockedExists && blockedEvents.contains(eventName);
        return isNotInAllowed || isInBlocked;
    }

    /**
     * The lists are only made non-null, not cleared, so earlier filter entries survive a stop.
     */
    public static void stopTracking() {
        trackingActive = false;
        ensureLists();
    }

    public static void startTracking() {
        trackingActive = true;
    }

}
