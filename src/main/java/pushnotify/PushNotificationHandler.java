/*
 * Reads a notification payload from the server's ad-orders response, checks it, matches it against
 * the copy saved under the "notification" key, and runs its promo action while it is neither
 * expired nor out of launches. startFetchThread runs fetchNotificationFromServer off the calling
 * thread, which then calls handleNotification, onNewNotification, processNotification and
 * performAction in that order. The saved copy carries state between runs: it is replaced only when
 * the signature changes, and each processing pass saves it back with the launch count lowered by
 * one. The remaining methods register, upload or disable the Firebase messaging token.
 */
package pushnotify;

import android.app.Activity;
import android.content.Context;

import plugins.ResultCallback;

import com.taltavik.riextensions.AdContext;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimManager;

import app.config.RemoteConfig;

import dialog.DialogManager;

import app.data.PropertyBag;

import debug.Debug;
import utils.Storage;
import com.taltavik.gamemanager.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushNotificationHandler {

    /**
     * Holds the most recent fetch thread so that a later call to startFetchThread can interrupt it
     * before replacing it.
     */
    public static Thread fetchThread;

    public static void startFetchThread() {
        try {
            // An earlier fetch that is still running is interrupted before the field is
            // overwritten, so the field refers only to the newest thread.
            if (fetchThread != null && fetchThread.isAlive()) fetchThread.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fetch runs on its own thread because fetchNotificationFromServer can sleep for up to
        // 30 seconds while it waits for ad orders, and exceptions are caught so they stay inside
        // run.
        fetchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchNotificationFromServer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        fetchThread.start();
    }

    /**
     * Returns true only when the response holds a "notification" object that passes
     * isValidNotification, after passing it to onNewNotification. A "notification_ERROR" of
     * exactly "Notification already exists" sets PromoAnimManager.isNewNotification to false. Any
     * other error, or a parse failure, leaves notification null, so the method returns false.
     */
    public static boolean handleNotification(JSONObject serverResponse) {
        try {
            JSONObject notification = null;
            // Set only after the object has parsed. It later decides whether promo actions are
            // shown.
            boolean hasNotificationObjectName = false;

            if (serverResponse.has("notification")) {
                try {
                    notification = serverResponse.getJSONObject("notification");
                    hasNotificationObjectName = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (serverResponse.has("notification_ERROR")) {
                try {
                    if (serverResponse.getString("notification_ERROR").equals("Notification already exists")) {
                        PromoAnimManager.isNewNotification = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // isValidNotification returns false for null, so the error branch and a failed parse
            // both fall through to the false result.
            if (isValidNotification(notification)) {
                log("Received notification via SERVER");
                onNewNotification(notification, hasNotificationObjectName);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Removes the key through Utility; any failure is printed and ignored.
     */
    public static void clearStoredNotification(String key) {
        try {
            Utility.removeKey(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only NoClassDefFoundError is caught, so a build without the Firebase classes logs a message
     * and carries on; other exceptions still propagate to the caller.
     */
    public static void registerFcm() {
        try {
            Debug.log("Connecting to FCM");
            registerFirebaseToken();
        } catch (NoClassDefFoundError error) {
            Debug.log("Firebase is not implemented for this project");
            error.printStackTrace();
        }
    }

    public static void log(String msg) {
        Debug.log("PushMessageManager >>> " + msg);
    }

    /**
     * Dispatches on the action's "type" string, which defaults to "Unknown" when it is missing and
     * then reaches the unknown-type log. "thread":"ui" only affects the url type: exit is always
     * posted to the UI thread, and dialogbox and promo always run on the caller's thread.
     */
    public static void performAction(final JSONObject action, boolean hasNotificationObjectName) {
        log("doAction(" + action + ")");

        String actionType = "Unknown";
        try {
            actionType = action.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean runOnUIThread = false;
        try {
            if (action.has("thread")) {
                runOnUIThread = action.getString("thread").equals("ui");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (actionType.equals("dialogbox")) {
            try {
                DialogManager.showDialogFromJson(action.getJSONObject("dialogbox"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (actionType.equals("url")) {
            // The "url" value is read inside the runnable, so a missing key is caught on whichever
            // thread the runnable runs.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        openUrl(action.getString("url"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            if (runOnUIThread) {
                Utility.runOnUiThread(runnable);
            } else {
                runnable.run();
            }
        } else if (actionType.equals("exit")) {
            log("inside exit");
            // The cast to Activity happens on the UI thread inside the try, so a context that is
            // not an Activity is caught and printed there.
            Utility.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        log("ExitListener NULL");
                        ((Activity)AdContext.context).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else if (actionType.equals("promo")) {
            // A promo runs only when the caller passes true, which handleNotification does only
            // for payloads found under the "notification" key.
            if (hasNotificationObjectName) {
                try {
                    PromoAnimManager.showPromo(action);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            log("Unknown action type : " + actionType);
        }
    }

    /**
     * Elements run in array order; an element that is not a JSON object is printed and skipped
     * without stopping the loop.
     */
    public static void performActions(JSONArray actions, boolean hasNotificationObjectName) {
        log("doActions(" + actions + ")");
        for (int i = 0; i < actions.length(); i++) {
            try {
                performAction(actions.getJSONObject(i), hasNotificationObjectName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when nothing is saved; getSignature turns that into the string "null".
     */
    public static String getStoredNotification() {
        return Utility.loadString("notification", null);
    }

    /**
     * Parses the given JSON, or the saved notification when the argument is null, and returns its
     * "signature". It returns the literal string "null" when notifications are disabled, nothing
     * is saved, parsing fails or the key is missing, so callers compare against that string and
     * not against a null reference.
     */
    public static String getSignature(String nullableSource) {
        try {
            if(AdContext.notificationsDisabled) return "null";
            JSONObject notification = null;
            if (nullableSource == null) {
                String rawNotification = getStoredNotification();
                if (rawNotification == null) return "null";
                notification = new JSONObject(rawNotification);
            } else {
                notification = new JSONObject(nullableSource);
            }
            return notification.getString("signature");

        } catch (Exception e) {
            e.printStackTrace();

        }

        return "null";
    }

    public static void fetchNotificationFromServer() {
        // The loop counts down by the sleep length in milliseconds, so the wait lasts up to 30
        // seconds.
        long timeout = 30000L;
        while (AdContext.adOrders == null && timeout > 0) {
            timeout -= 1000;
            Utility.sleep(1000);
        }
        // Tracking starts after the polling loop, so the time spent waiting for ad orders is not
        // included in it.
        InitTracker.start("getNotifFromServer");

        if (AdContext.adOrders == null) {
            PushNotificationHandler.log("Failed to get ad orders from server");
        }

        // The "dialog" object must pass the same key check as a notification before DialogManager
        // receives it.
        if (AdContext.adOrders != null) {
            handleNotification(AdContext.adOrders);

            try {
                JSONObject dialogJson = null;
                if (AdContext.adOrders.has("dialog")) {
                    dialogJson = AdContext.adOrders.getJSONObject("dialog");
                }

                if (dialogJson != null && isValidNotification(dialogJson)) {
                    log("Has Dialog to process");
                    DialogManager.handleNewDialog(dialogJson);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This runs even when ad orders never arrived, so the tracker is always finished with
        // either success or failed.
        try {
            PromoAnimManager.onNotificationsFetched();
            InitTracker.finish("getNotifFromServer",InitTracker.status.success);
        } catch (Exception e) {
            InitTracker.finish("getNotifFromServer",InitTracker.status.failed);
            e.printStackTrace();
        }
    }

    public static void onManagerReady(NotificationListener listener) {
    }
    public static void onFormationEnded(NotificationPayload payload) {
    }

    /**
     * The token is handed to AdContext as soon as fetchToken succeeds. Saving it to storage and
     * uploading it happen on a new thread so the callback returns straight away.
     */
    public static void registerFirebaseToken() {
        AdContext.firebase.fetchToken(new ResultCallback() {
            @Override
            public void onSuccess(final String... values) {
                final String token = values[0];
                AdContext.setFcmToken(token);
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Storage.save("last_fetched_firebase_token", token);
                        Debug.log("Token Obtained");

                        try {
                            // The upload happens only when privacy settings are not restricted and
                            // remote config enables uploadFcmToken; otherwise the token is only
                            // saved locally.
                            if (!AdContext.privacySettings.isRestricted() && RemoteConfig.getInstance().uploadFcmToken) {
                                AdContext.tokenUploader.uploadToken((Context) AdContext.context, token);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                t.start();
            }

            @Override
            public void onFailure(String... error) {
            }
        });
    }

    /**
     * The count is read before it is lowered. For example, a saved "1" returns false and saves 0,
     * and the next call reads 0 and returns true. A missing or non-integer count leaves the
     * default of true, which blocks the launch.
     */
    public static boolean checkLaunchLimit(JSONObject notification, String memoryTag, boolean decrement) {
        boolean hasReachedExptr = true;

        try {
            int timesToLaunch = Integer.parseInt(notification.getString("maximum_launch_count"));

            if (decrement) {
                notification.put("maximum_launch_count", (timesToLaunch - 1));
                // The lowered copy is saved under memoryTag even when the count was already zero,
                // so later calls keep lowering it below zero.
                Utility.saveString(memoryTag, notification.toString());
            }

            hasReachedExptr = !(timesToLaunch > 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasReachedExptr;
    }

    /**
     * Treats "expire_on_time" as epoch milliseconds: with expire 1000 and now 1001 the
     * notification is expired. A missing or unparsable value counts as expired, and the key is
     * cleared whatever the clear flag says.
     */
    public static boolean checkExpired(JSONObject notification, String memoryTag, boolean clear) {
        boolean isExpired = false;
        try {
            long expireTime = Long.parseLong(notification.getString("expire_on_time"));
            isExpired = System.currentTimeMillis() > expireTime;

            if (clear && isExpired) {
                clearStoredNotification(memoryTag);
            }
        } catch (Exception e) {
            e.printStackTrace();
            clearStoredNotification(memoryTag);
            isExpired = true;
        }

        return isExpired;
    }//is expired then clear the known memory

    public static void onReady(PropertyBag ready) {

    }

    /**
     * Both checks run before the test, so every call lowers the saved launch count even when the
     * notification has already expired. Only the "simplified_promo" object is run, as a single
     * action.
     */
    public static void processNotification(JSONObject notification, boolean hasNotificationObjectName) {
        boolean isExpired = checkExpired(notification, "notification", true);
        boolean reachedLaunchLimit = checkLaunchLimit(notification, "notification", true);

        if (!isExpired && !reachedLaunchLimit) {
            try {
                performAction(notification.getJSONObject("simplified_promo"), hasNotificationObjectName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A saved notification with the same signature (ignoring case) is kept, so its lowered launch
     * count carries over. A different signature replaces it with the new payload and marks it as
     * new. When nothing was saved, the new payload is saved and isNewNotification is not changed.
     */
    public static void onNewNotification(JSONObject notification, boolean hasNotificationObjectName) {
        log("receivedNewNotification(" + notification + ")");

        try {
            log("isAppInForeground : " + AdContext.isAppInForeground);

            JSONObject storedNotification = null;
            try {
                if (Storage.get("notification", null) != null) {
                    storedNotification = new JSONObject(Storage.get("notification", null));
                    // If the saved copy parses but has no "signature", the exception is caught
                    // with storedNotification still set, so that saved copy is the one processed.
                    if (!storedNotification.getString("signature").equalsIgnoreCase(notification.getString("signature"))) {
                        // signature is different. We should show this data
                        PromoAnimManager.isNewNotification = true;
                        clearStoredNotification("notification");
                        storedNotification = null;
                    } else {
                        PromoAnimManager.isNewNotification = false;
                    }

                }
                if (storedNotification == null) {
                    Storage.save("notification", notification.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When the saved copy is kept, expiry and the launch count are read from it and not
            // from the fresh payload.
            processNotification((storedNotification != null ? storedNotification : notification), hasNotificationObjectName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disabling also replaces the token in AdContext with "NA"; enabling registers again through
     * registerFcm.
     */
    public static void setFcmEnabled(boolean value) {
        try {

            AdContext.firebase.setEnabled(value);
            if (value) {
                registerFcm();
            } else {
                AdContext.setFcmToken("NA");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When no browser can be opened, the URL is passed to Utility.sendRequest as a POST request.
     */
    public static void openUrl(final String myURL) {
        log("startURL(" + myURL + ")");
        if (Utility.canOpenBrowser()) {
            Utility.openBrowser(myURL);
        } else {
            Utility.sendRequest(myURL, null, "POST");
        }

    }

    /**
     * Checks only that the keys are present, not their types or values. All problems are collected
     * into one logged message, and the result is true exactly when that message is empty. For
     * example, a payload with signature and expire_on_time but no maximum_launch_count fails.
     */
    public static boolean isValidNotification(JSONObject notification) {
        if (notification == null) {
            return false;
        }

        String message = "";
        try {
            if (!notification.has("signature")) {
                message += "signature key is missing.\n";
            }
            if (!notification.has("maximum_launch_count") || !notification.has("expire_on_time")) {
                message += "maximum_launch_count and/or expire_on_time keys is missing. Provide both.\n";
            }
            if (!notification.has("notification_type")) {
                message += "notification_type key is missing.\n";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (message.length() > 0) {
            message = "******************************Notification has following problems******************************************* : \n" + message;
            log(message);
        }

        return message.equals("");
    }
}
