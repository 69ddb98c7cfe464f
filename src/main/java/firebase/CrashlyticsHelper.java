/*
 * Forwards log messages and caught exceptions to Firebase Crashlytics through its shared singleton
 * instance.
 */
package firebase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsHelper {

    public static void logMessage(String st) {
        FirebaseCrashlytics.getInstance().log(st);
    }

    public static void recordException(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

}
