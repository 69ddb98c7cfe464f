/*
 * Keeps, in static fields, the state the ad and service layer shares: the activity, properties,
 * backend answers, ad lists, launch counters, consent switches and helpers for push tokens and
 * privacy. initialize (or setActivity) must run first, because several methods cast the stored
 * activity to Context or Activity. initLifecycle registers a lifecycle handler with the
 * application and adds it to the listeners. The launcher's activity callbacks then update
 * isAppInForeground and forward each event to every listener.
 */
package com.taltavik.riextensions;

import adevents.AdEventListener;
import ads.AdBase;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import app.analytics2.AppsFlyerHelper;
import app.base.Analytics;
import app.data.PropertyBag;
import callbacks.AdCallback;
import com.google.firebase.messaging.FirebaseMessaging;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.AdmobAd;
import com.taltavik.riextensions.admanager.implementations.AdmobVideoAd;
import com.taltavik.riextensions.admanager.implementations.AppLovinVideoAd;
import com.taltavik.riextensions.admanager.implementations.FacebookAd;
import com.taltavik.riextensions.admanager.implementations.FacebookVideoAd;
import firebase.FirebaseHelper;
import lifecycle.ActivityLifecycleHandler;
import listeners.ActivityResultListener;
import org.json.JSONObject;
import plugins.ResultCallback;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The state that the ad and service layer shares: the activity, the properties and server
 * answers, the ads in use, and the listeners that get the activity's events. AndroidLauncher hands
 * it the activity's lifecycle.
 */
public class AdContext {
    /** The activity (an android.app.Activity), kept as Object like the rest of this layer does. */
    public static Object activity;
    /**
     * setActivity sets this to the same object as activity.
     */
    public static Object context;
    /**
     * Only initialize sets this.
     */
    public static Object layout;
    public static PropertyBag props;
    public static boolean testMode;

    /** The backend's last answer (BackendClient) and its ad orders and notifications. */
    public static JSONObject response = new JSONObject();
    public static JSONObject adOrders;
    public static ArrayList<Object> dynamicConfigs = new ArrayList<>();

    public static final ArrayList<AdBase> ads = new ArrayList<>();
    public static final ArrayList<AdBase> activeAds = new ArrayList<>();
    /**
     * Every forwarded activity event reaches each entry; initLifecycle adds its handler here.
     */
    public static final ArrayList<ActivityResultListener> listeners = new ArrayList<>();

    /**
     * This is the stored count plus one for the current launch, and initialize sets sessionCount
     * to the same value.
     */
    public static int launchCount;
    public static int sessionCount;
    /**
     * Milliseconds as text. The first launch's value is kept for every later launch.
     */
    public static String installTimestamp;
    /**
     * Taken from the default locale, for example "US" for en_US. It stays empty before initialize
     * or when the locale has no country.
     */
    public static String country = "";
    public static String countryCode = "";
    public static String fcmToken;
    /**
     * Stays "init" until setCampaignReferrer gives a value.
     */
    public static String campaignReferrer = "init";

    public static boolean isTestDevice;
    /**
     * Both switches start on. PrivacySettings and AdSettings read them when called, so later
     * changes apply at once.
     */
    public static boolean consentGiven = true;
    public static boolean personalizedAds = true;
    public static boolean notificationsDisabled;
    /**
     * Set true by attachActivity and onResume, and false by onPause and detachActivity.
     */
    public static boolean isAppInForeground;

    public static final AppsFlyerHelper appsFlyer = new AppsFlyerHelper();
    public static final Firebase firebase = new Firebase();
    public static final TokenUploader tokenUploader = new TokenUploader();
    public static final PrivacySettings privacySettings = new PrivacySettings();
    public static final AdSettings adSettings = new AdSettings();

    /** Push token and messaging switch of Firebase. */
    public static class Firebase {
        /**
         * The call returns at once. The callback runs later with the token, or with the
         * exception's text on failure.
         */
        public void fetchToken(final ResultCallback callback) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(token -> callback.onSuccess(token))
                    .addOnFailureListener(e -> callback.onFailure(e.toString()));
        }

        public void setEnabled(boolean enabled) {
            FirebaseHelper.setAutoInitEnabled(enabled);
        }
    }

    /** Hands the push token to AppsFlyer, which uses it to measure uninstalls. */
    public static class TokenUploader {
        public void uploadToken(Context context, String token) {
            AppsFlyerHelper.updateServerUninstallToken(context, token);
        }
    }

    /** Without consent, the user's data is not shared with services. */
    public static class PrivacySettings {
        public boolean isRestricted() {
            return !consentGiven;
        }
    }

    /** Without personalized ads, attribution tracking is off. */
    public static class AdSettings {
        public boolean isBlocked() {
            return !personalizedAds;
        }
    }

    public static void setTestMode(boolean test) {
        testMode = test;
    }

    /**
     * All three references, including AdManager's, point to the same object.
     */
    public static void setActivity(Object activity) {
        AdContext.activity = activity;
        AdContext.context = activity;
        AdManager.context = activity;
    }

    public static void attachActivity(Object activity) {
        setActivity(activity);
        isAppInForeground = true;
    }

    /**
     * Takes the ad properties and counts this launch: the launch count, session count and install
     * time are kept in the app's preferences.
     */
    public static void initialize(Object activity, PropertyBag props, Object layout) {
        setActivity(activity);
        AdContext.props = props;
        AdContext.layout = layout;
        FirebaseHelper.initAnalytics((Context) activity);
        country = Locale.getDefault().getCountry();
        countryCode = country;
        // Launch counting, for example: a first launch reads 0 and stores 1, and a launch that
        // reads 2 stores 3.
        SharedPreferences prefs = ((Context) activity).getSharedPreferences("AdContext", Context.MODE_PRIVATE);
        launchCount = prefs.getInt("launchCount", 0) + 1;
        sessionCount = launchCount;
        // The current time is used only when no value is stored; writing it back fixes the install
        // time from then on.
        installTimestamp = prefs.getString("installTimestamp", "" + System.currentTimeMillis());
        // apply writes the preferences in the background, so the values in memory are current
        // before the write finishes.
        prefs.edit().putInt("launchCount", launchCount).putString("installTimestamp", installTimestamp).apply();
    }

    /** Resets the ad networks' state before the first loads. */
    public static void loadAdSdk() {
        AdmobAd.resetAds();
        AdmobVideoAd.init();
        FacebookAd.initialize();
        FacebookVideoAd.initialize();
        AppLovinVideoAd.reset();
    }

    public static void initLifecycle(Object activity) {
        // Each call registers another handler for all of the application's activities and adds it
        // to listeners, so it should run once.
        ActivityLifecycleHandler handler = new ActivityLifecycleHandler((Context) activity);
        ((Activity) activity).getApplication().registerActivityLifecycleCallbacks(handler);
        listeners.add(handler);
    }

    public static void setListener(AdEventListener listener) {
        AdManager.setAdListener(listener);
    }

    public static void showRewardedVideo(AdCallback callback) {
        AdManager.showRewardedVideo(callback);
    }

    public static void setFcmToken(String token) {
        fcmToken = token;
    }

    public static void setCampaignReferrer(String referrer) {
        campaignReferrer = referrer;
    }

    /** The campaign referrer, or "init" while attribution has not given one. */
    public static String getReferrerState() {
        return campaignReferrer;
    }

    public static void sendDelayedEvent(String eventName) {
        // The event carries the referrer as it stands when sent, which may still be "init".
        PropertyBag bag = new PropertyBag();
        bag.put("referrer", campaignReferrer);
        Analytics.logEvent(eventName, bag, false);
    }

    /** Takes the audio focus back for the activity, which listens for its changes. */
    public static void resumeAudio(Object activity) {
        AudioManager audioManager = (AudioManager) ((Context) activity).getSystemService(Context.AUDIO_SERVICE);
        // The activity must implement OnAudioFocusChangeListener, or the cast throws
        // ClassCastException.
        audioManager.requestAudioFocus((AudioManager.OnAudioFocusChangeListener) activity, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The loop stops at the shorter array, and requestCode is ignored. Only the notification
        // permission changes state, and a later entry for it wins.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (Manifest.permission.POST_NOTIFICATIONS.equals(permissions[i])) {
                notificationsDisabled = grantResults[i] != PackageManager.PERMISSION_GRANTED;
            }
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Object data) {
        // Iterating a copy lets a listener add or remove listeners during the call without a
        // ConcurrentModificationException.
        for (ActivityResultListener listener : new ArrayList<>(listeners)) listener.onActivityResult(requestCode, resultCode, data);
    }

    /** No listener acts on the back key; the game handles it itself. */
    public static void onBackPressed(Object activity) {
    }

    public static void onNewIntent(Object intent) {
        for (ActivityResultListener listener : new ArrayList<>(listeners)) listener.onNewIntent(intent);
    }

    public static void onPause(Object activity) {
        // The flag changes before the listeners run, so they already see the app as in the
        // background.
        isAppInForeground = false;
        for (ActivityResultListener listener : new ArrayList<>(listeners)) listener.onPause(activity);
    }

    public static void onResume(Object activity) {
        // The flag is set before forwarding, so the listeners see the app in the foreground.
        isAppInForeground = true;
        for (ActivityResultListener listener : new ArrayList<>(listeners)) listener.onResume(activity);
    }

    public static void onStart() {
        for (ActivityResultListener listener : new ArrayList<>(listeners)) listener.onStart();
    }

    public static void onStop() {
        for (ActivityResultListener listener : new ArrayList<>(listeners)) listener.onStop();
    }

    public static void detachActivity(Object activity) {
        isAppInForeground = false;
        // Listeners get onDestroy but stay in the list afterwards.
        for (ActivityResultListener listener : new ArrayList<>(listeners)) listener.onDestroy(activity);
    }
}
