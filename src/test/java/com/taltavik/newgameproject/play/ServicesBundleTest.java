/*
 * Drives the app frame by frame under Robolectric. It points the backend and bundle URLs at a
 * server started in the test, leaves the running level for level select with scripted taps, and
 * presses the boss rush button. It then steps single frames until the bundle's map is reported
 * preloaded and checks that gameplay runs from the extracted map file. Taps are queued by absolute
 * frame number, so they fire only when runFrames reaches that frame.
 */
package com.taltavik.newgameproject.play;

import app.menu.GameplayView;
import app.menu.LevelSelectScreen;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.AssetBundleCache;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.ViewDownloader;
import com.taltavik.newgameproject.android.AndroidStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Boss rush needs a map that no asset holds: its bundle is downloaded from the stand-in server
 * while the downloader view shows, checked against its MD5, unzipped, and the level plays from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class ServicesBundleTest {

    void tap(AndroidStart start, int after, int x, int y) {
        // Keys the event to the frame `after` frames ahead, for example frame 300 with after 10
        // gives key 310 and entry {"310","tap",x,y}; computeIfAbsent lets several events share one
        // frame.
        start.events.computeIfAbsent(start.frame + after, k -> new ArrayList<>()).add(new String[]{"" + (start.frame + after), "tap", "" + x, "" + y});
    }

    @Test
    public void bossRushPlaysFromItsDownloadedBundle() throws Exception {
        String server = StandInServer.start(0);
        System.setProperty("backend.url", server + StandInServer.BACKEND_PATH);
        System.setProperty("bundle.url", server + StandInServer.BUNDLE_PATH);
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(600);
        // pause, exit, yes: level select, where the stand-in's boss rush cap (0) shows its button
        tap(start, 10, 684, 36);
        tap(start, 60, 325, 640);
        tap(start, 120, 245, 732);
        start.runFrames(200);
        assertTrue(GameManager.currentCanvas instanceof LevelSelectScreen);
        tap(start, 1, 80, 1252);
        boolean downloaderShown = false;
        // Ends once the map is preloaded, or after 600 frames; ORing each frame counts a
        // downloader view that shows only briefly.
        for (int i = 0; i < 600 && !AssetBundleCache.isPreloadedNoInit("maps_bossRush_bossFight01"); i++) {
            start.runFrames(1);
            downloaderShown |= GameManager.currentCanvas instanceof ViewDownloader;
        }
        assertTrue(downloaderShown);
        start.runFrames(10);
        start.runUntilPlay(400);
        assertTrue(GameManager.currentCanvas instanceof GameplayView);
        assertNull(GameplayView.currentScreen);
        assertEquals("maps/bossRush/bossFight01/bossFight01.map", LevelManager.getCurrentLevel().getTitle());
        assertTrue(Gdx.files.local("assets_bundles_extracted/maps/bossRush/bossFight01/bossFight01.map").exists());
    }
}
