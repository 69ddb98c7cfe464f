/*
 * Wraps Firebase Analytics and Firebase Cloud Messaging in static calls. initAnalytics must run
 * first, because getAppInstanceId, logEvent, setUserProperty and setAnalyticsEnabled all use the
 * analytics instance it stores. The messaging calls fetch their own instance each time and do not
 * depend on it. Results of the asynchronous token and app instance id requests come back only
 * through the listeners passed in.
 */
package firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseHelper {

    /**
     * Null until initAnalytics runs; shared by every analytics method here.
     */
    public static FirebaseAnalytics analytics;

    public static void getToken(OnCompleteListener onCompleteListener) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(onCompleteListener);
    }

    public static void getAppInstanceId(OnSuccessListener onSuccessListener, OnFailureListener onFailureListener) {
        analytics.getAppInstanceId().addOnSuccessListener(onSuccessListener).addOnFailureListener(onFailureListener);
    }

    public static void initAnalytics(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logEvent(String event, Bundle bundle) {
        analytics.logEvent(event, bundle);
    }

    public static void setUserProperty(String value, String data) {
        analytics.setUserProperty(value, data);
    }

    /**
     * Applies the collection flag and returns the same value it was given.
     */
    public static boolean setAnalyticsEnabled(boolean isEnabled) {
        if (isEnabled) {
            analytics.setAnalyticsCollectionEnabled(true);
            return true;
        } else {
            analytics.setAnalyticsCollectionEnabled(false);
            return false;
        }
    }

    public static void setAutoInitEnabled(boolean isEnabled) {
        // Exceptions from getting the messaging instance or changing auto-init are printed and
        // swallowed, so callers get no error back.
        try {
            FirebaseMessaging.getInstance();
            FirebaseMessaging.getInstance().setAutoInitEnabled(isEnabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
