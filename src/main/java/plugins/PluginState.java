package plugins;

import app.cloud.LoginCallback;
import app.cloud.SignOutCallback;
import googlesignin.GoogleSignInHelper;

import java.util.concurrent.ExecutorService;

/**
 * State of the sign-in plugins: the login and logout that the save-progress popup asks for, the
 * ids of the signed-in accounts, and the callback of the sign-in under way, which gives up after
 * TIMEOUT_MS.
 */
public class PluginState {
    /**
     * 30000 ms is 30 seconds, counted from startTimeoutTimer.
     */
    public static final long TIMEOUT_MS = 30000;

    public static boolean enabled = true;
    public static ResultCallback resultCallback;
    public static ExecutorService executor;
    public static String serverResponse = "";

    /**
     * Zero until startTimeoutTimer runs, so hasTimedOut is already true before any timer is
     * started.
     */
    private static long timeoutStart;
    private static GoogleSignInHelper googleSignIn;
    private static String googleId;
    private static String facebookId;
    private static int cloudSyncId;

    public static void startTimeoutTimer() {
        timeoutStart = System.currentTimeMillis();
    }

    /** True once the sign-in under way took longer than TIMEOUT_MS; stage names where. */
    public static boolean hasTimedOut(String stage) {
        // The test is strictly greater, so exactly 30000 ms elapsed is not yet a timeout. It uses
        // the wall clock, so a clock change moves the deadline.
        boolean timedOut = System.currentTimeMillis() - timeoutStart > TIMEOUT_MS;
        if (timedOut) Logger.log("timed out at " + stage, PluginState.class);
        return timedOut;
    }

    private static GoogleSignInHelper google() {
        // Created and initialized on first use, then reused for every sign-in and sign-out.
        if (googleSignIn == null) {
            googleSignIn = new GoogleSignInHelper();
            googleSignIn.initialize();
        }
        return googleSignIn;
    }

    public static void loginGoogle(final LoginCallback callback) {
        google().signIn(new ResultCallback() {
            @Override
            public void onResult(String id, String data, String error) {
                // Success needs both an id and no error. An id that comes with an error is still a
                // failure.
                if (error == null && id != null) {
                    googleId = id;
                    serverResponse = data;
                    callback.onResult(true, false);
                } else {
                    // serverResponse holds the profile text on success and the error text on
                    // failure. Either may be null.
                    serverResponse = error;
                    callback.onResult(false, false);
                }
            }
        });
    }

    /** No Facebook login is built in: the answer is not signed in. */
    public static void loginFacebook(LoginCallback callback) {
        callback.onResult(false, false);
    }

    public static void logoutGoogle(SignOutCallback callback) {
        google().signOut();
        // The id is cleared whatever signOut does, and the callback always gets false.
        googleId = null;
        callback.onResult(false);
    }

    /**
     * Only the stored id is cleared. No Facebook sign-out is called.
     */
    public static void logoutFacebook(SignOutCallback callback) {
        facebookId = null;
        callback.onResult(false);
    }

    public static String getGoogleId() {
        return googleId;
    }

    public static String getFacebookId() {
        return facebookId;
    }

    /**
     * Never assigned in this class, so it is always 0.
     */
    public static int getCloudSyncId() {
        return cloudSyncId;
    }

    /** Login providers turned on at run time besides Google and Facebook: none. */
    public static String getExtraLoginProviders() {
        return "";
    }

    public static void handleMessage(String message) {
        Logger.log("message: " + message, PluginState.class);
    }
}
