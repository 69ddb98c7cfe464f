/*
 * Uses Robolectric to check the Android services that sit beside the game: server notifications
 * turned into dialogs, an ad that gets no fill, Google sign-in without an account, remote config
 * reaching the booster settings, and the alarm behind a local notification. Before every test,
 * setUp puts a fresh Activity into the static AdContext fields, which most of the code under test
 * reads. The notification tests drive PushNotificationHandler with JSON from notice and send. They
 * read the result from the dialogs Robolectric records and from the copy kept in Storage.
 */
package com.taltavik.riextensions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import adevents.AdEventListener;
import app.cloud.LoginCallback;
import app.data.PropertyBag;
import com.badlogic.gdx.graphics.Texture;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import dialog.DialogManager;
import plugins.PluginState;
import pushnotify.PushNotificationHandler;
import utils.Storage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The services beside the game on Android: server notifications and dialogs (field checks, expiry,
 * launch limits, then the dialog shown), ads that find no fill, sign-in with no account.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformServicesTest {
    /**
     * Records listener callbacks in the order they arrive, so a test can compare the whole
     * sequence as one string.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() runs the Activity through create, start and resume, so dialogs and system
        // services can use it as a real window and context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdContext.activity = activity;
        AdContext.context = activity;
        // AdContext is static, so orders set by one test would otherwise still be there in the
        // next.
        AdContext.adOrders = null;
    }

    /**
     * Builds a STICKY notification with one "Go" button that has no actions; expireOn is an
     * absolute time in epoch milliseconds, as the callers build it from
     * System.currentTimeMillis().
     */
    private static JSONObject notice(String signature, int launches, long expireOn) throws Exception {
        return new JSONObject().put("signature", signature).put("maximum_launch_count", launches)
                .put("expire_on_time", expireOn).put("notification_type", "STICKY")
                .put("title", "Sale").put("body", "Half price")
                .put("buttons", new org.json.JSONArray("[{\"text\":\"Go\",\"actions\":[]}]"));
    }

    private static boolean send(JSONObject notification) throws Exception {
        // The copy is made before simplified_promo is added, so the nested dialogbox does not
        // contain itself.
        JSONObject dialogAction = new JSONObject().put("type", "dialogbox")
                .put("dialogbox", new JSONObject(notification.toString()));
        notification.put("simplified_promo", dialogAction);
        return PushNotificationHandler.handleNotification(new JSONObject().put("notification", notification));
    }

    private static int shown() {
        return ShadowDialog.getShownDialogs().size();
    }

    @Test
    public void fetchedOrdersShowTheirDialogAfterItsDelay() throws Exception {
        AdContext.adOrders = new JSONObject().put("dialog",
                notice("d1", 2, System.currentTimeMillis() + 60000).put("delay", "10"));
        PushNotificationHandler.fetchNotificationFromServer();
        // The dialog is raised from DialogManager's own thread; the join waits for it for at most
        // 5 s, and idle then runs what it posted to the main looper.
        DialogManager.dialogThread.join(5000);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sale", shadowOf(dialog).getTitle().toString());
        assertEquals("Half price", shadowOf(dialog).getMessage().toString());
        assertEquals("Go", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The stored copy started at 2 allowed launches; showing the dialog once leaves 1.
        assertEquals(1, new JSONObject(Storage.get("dialog", null)).getInt("maximum_launch_count"));
    }

    @Test
    public void launchLimitHoldsAcrossResendsUntilTheSignatureChanges() throws Exception {
        long later = System.currentTimeMillis() + 60000;
        assertTrue(send(notice("s1", 1, later)));
        assertEquals(1, shown());

        // The server sends the same notification again: the stored copy's used-up count applies.
        assertTrue(send(notice("S1", 1, later)));
        // "S1" differs from "s1" only in letter case, and the test expects it to count as the same
        // notification.
        assertEquals(1, shown());

        // A new signature starts a fresh count, so this one is shown and the total reaches 2.
        assertTrue(send(notice("s2", 1, later)));
        assertEquals(2, shown());
    }

    @Test
    public void incompleteOrExpiredNotificationsShowNothing() throws Exception {
        JSONObject noType = notice("s3", 5, System.currentTimeMillis() + 60000);
        noType.remove("notification_type");
        // Without notification_type the handler rejects the notification and returns false.
        assertFalse(send(noType));

        JSONObject noExpiry = notice("s4", 5, 0);
        noExpiry.remove("expire_on_time");
        assertFalse(send(noExpiry));

        // An expired notification is still accepted (true), but no dialog is shown, so the count
        // stays 0 across all three cases.
        assertTrue(send(notice("s5", 5, System.currentTimeMillis() - 1000)));
        assertEquals(0, shown());
    }

    /** Lets the main looper run what worker threads post to it, until the condition clears. */
    private static void idleWhile(java.util.function.BooleanSupplier busy) throws InterruptedException {
        // Caps the wait at 200 rounds of 50 ms, about 10 s, so a condition that never clears does
        // not hang the test.
        for (int i = 0; i < 200 && busy.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void adWithNoFillIsReportedFailedAndTheGameResumesAtOnce() throws Exception {
        AdContext.props = new PropertyBag();
        // The key is "admob_" plus the ad's name, and its value is the ad unit that
        // loadAd("start") requests.
        AdContext.props.put("admob_start", "unit-start");
        AdManager.setAdListener(new AdEventListener() {
            public void onAdDownloadEvent(String key) { heard.add("loaded " + key); }
            public void onAdDownloadFailed(String key) { heard.add("failed " + key); }
            public void onAdShown(String key) { heard.add("shown " + key); }
            public void onAdClicked() { heard.add("clicked"); }
            public void onRewardedVideoComplete() { heard.add("rewarded"); }
            public void onUserSkippedVideo() { heard.add("skipped"); }
            public void onReturnFromAdEvent() { heard.add("returned"); }
        });
        AdManager.loadAd("start");
        // Loading finishes on another thread, and its result reaches the main looper only while
        // idleWhile runs it.
        idleWhile(() -> AdManager.isAdLoading("start"));
        assertFalse(AdManager.isAdReady("start"));

        AdManager.playVideoAd("start");
        // The check runs right after playVideoAd with no idling, so both callbacks come at once:
        // first the failure, then the return to the game.
        assertEquals("[failed start, returned]", heard.toString());
        assertFalse(AdManager.isAdShowing());
    }

    @Test
    public void googleLoginAnswersNotSignedIn() throws Exception {
        PluginState.loginGoogle(new LoginCallback() {
            public void onLoaded(HashMap data, Texture picture) { heard.add("loaded"); }
            public void onUpdate(float progress) { }
            public void onResult(boolean isLoggedIn, boolean isInternetGood) { heard.add("in=" + isLoggedIn); }
        });
        // Waits until any callback has arrived; the only one expected is onResult, and onLoaded
        // must never be called.
        idleWhile(heard::isEmpty);
        assertEquals("[in=false]", heard.toString());
        assertEquals(null, PluginState.getGoogleId());
    }

    @Test
    public void backendConfigReachesTheBoosterSettings() throws Exception {
        AdContext.response = new JSONObject().put("config", new JSONObject().put("showShipSelect", true)
                .put("playerBoosters", new org.json.JSONArray("[{\"id\":\"shield\"}]")));
        // Runs refresh, setListener, fetch and then RemoteConfig.load in this order, so the
        // fetched config reaches GameConfigManager before the booster settings are read.
        RemoteConfigManager.refresh();
        RemoteConfigManager.setListener(new GameConfigManager());
        RemoteConfigManager.fetch();
        soldabex.RemoteConfig.load();
        assertTrue(soldabex.RemoteConfig.enabled);
        assertEquals("shield", soldabex.RemoteConfig.boosterConfig.get(0).getString("id"));
        // The config gives no skin entry, so skinConfig stays null.
        assertNull(soldabex.RemoteConfig.skinConfig);
    }

    @Test
    public void buildNotificationAlarmReachesAReceiverThatOutlivesTheGame() throws Exception {
        // Notification id 7 is also the PendingIntent's request code, so the alarm and the
        // notification it shows share that number.
        app.ads.AdManager2.scheduleNotification(7, 60000, "Build", "Your shield is ready");
        Activity activity = (Activity) AdContext.activity;
        android.app.AlarmManager alarms = (android.app.AlarmManager) activity.getSystemService(android.content.Context.ALARM_SERVICE);
        android.app.PendingIntent operation = shadowOf(alarms).getNextScheduledAlarm().operation;
        // Only a receiver the manifest declares is started for the alarm once the game's process is gone.
        assertEquals(1, activity.getPackageManager().queryBroadcastReceivers(shadowOf(operation).getSavedIntent(), 0).size());
        // Sends the alarm's broadcast now rather than waiting the 60 s; idle then delivers it to
        // NotificationReceiver.
        operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.NotificationManager notifications = (android.app.NotificationManager) activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The receiver posts under the id extra, 7, and shows the message extra as the
        // notification's text.
        assertEquals("Your shield is ready", shadowOf(notifications).getNotification(7).extras.getString(android.app.Notification.EXTRA_TEXT));
    }
}
