package com.taltavik.newgameproject.play;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.core.GamePrefs;
import app.menu.GameplayView;

import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.android.AndroidStart;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * With ads on (the ad config an earlier online launch cached) and the device offline, play is
 * stopped by the no-internet screen (425). Back online, its "No Ads" button asks the store through
 * IapManager and the billing stand-in answers unpaid, so ads stay on; "Try Again" returns to play.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class AdsNoInternetTest {

    @Test
    public void offlineGateShowsAndRemoveAdsStaysUnpaid() throws Exception {
        // The config is written before launch, so the game finds it at start as if an earlier
        // online launch had cached it.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.taltavik.RoadMayhem", Context.MODE_PRIVATE).edit()
                .putString("adConfig", "{\"enabled\":\"true\",\"show_after_level\":\"0\",\"remove_ads_sku\":\"remove_ads\"}").commit();
        // an ads build (editorMode keeps ads off)
        GameConfigManager.editorMode = false;
        AndroidStart start = new AndroidStart();
        start.launch(false);
        // Both the application and the activity context are taken offline, since either one may be
        // asked. The first call keeps the online info so it can be restored.
        NetworkInfo online = network(RuntimeEnvironment.getApplication(), null);
        network(start.activity, null);
        start.runUntilPlay(1500);
        start.runFrames(200);
        // The no-internet screen is up after 200 frames of play.
        assertEquals(425, GameplayView.currentScreen.screenId);
        network(RuntimeEnvironment.getApplication(), online);
        network(start.activity, online);
        // the skeleton's boxes lie in a row at y 640: tryAgain 325, noAd 395
        tap(start, "395", "640");
        start.runFrames(90);
        // A "No Ads" tap leaves the gate in place.
        assertEquals(425, GameplayView.currentScreen.screenId);
        // An unpaid answer leaves REMOVE_ADS at "false".
        assertEquals("false", GamePrefs.getString("REMOVE_ADS", "false"));
        assertFalse(GameConfigManager.adsDisabled);
        tap(start, "325", "640");
        start.runFrames(90);
        assertNull(GameplayView.currentScreen);
    }

    /** Sets the device's active network as the context's ConnectivityManager reports it; returns the one before. */
    static NetworkInfo network(Context context, NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return before;
    }

    /** A tap on the next frame, through the Activity as the start's input file gives it. */
    static void tap(AndroidStart start, String x, String y) {
        // computeIfAbsent keeps any other events already queued for that frame. The line follows
        // the input format: frame, "tap", x, y.
        start.events.computeIfAbsent(start.frame + 1, k -> new ArrayList<>()).add(new String[]{"" + (start.frame + 1), "tap", x, y});
    }
}
