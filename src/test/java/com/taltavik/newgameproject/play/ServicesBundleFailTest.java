/*
 * The backend comes from the local server on a free port, while the bundle URL points where
 * nothing listens. Queued taps take play back to level select, and a further tap starts a level
 * that needs a bundle. A frame loop records whether the downloader view ever appeared and waits
 * for level select to return. The bundle must not end up cached.
 */
package com.taltavik.newgameproject.play;

import app.menu.LevelSelectScreen;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.AssetBundleCache;
import com.taltavik.newgameproject.ViewDownloader;
import com.taltavik.newgameproject.android.AndroidStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import standin.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A bundle that cannot be fetched (nothing listens where it is asked for) sends the player back to level select. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class ServicesBundleFailTest {

    /**
     * Unlike the other files' helpers, this one schedules the tap `after` frames ahead, so several
     * taps can be queued in one go.
     */
    void tap(AndroidStart start, int after, int x, int y) {
        start.events.computeIfAbsent(start.frame + after, k -> new ArrayList<>()).add(new String[]{"" + (start.frame + after), "tap", "" + x, "" + y});
    }

    @Test
    public void failedDownloadGoesBackToTheMenu() throws Exception {
        // Port 0 lets the server take any free port; its returned base plus the backend path forms
        // the backend URL.
        System.setProperty("backend.url", StandInServer.start(0) + StandInServer.BACKEND_PATH);
        System.setProperty("bundle.url", "http://127.0.0.1:9/RemoteAssets/getAssetBundle.php");
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(600);
        // Three taps are queued at once, at frames 10, 60 and 120 from now: the pause button, a
        // box on the pause screen, then the in-game dialog's Yes spot.
        tap(start, 10, 684, 36);
        tap(start, 60, 325, 640);
        tap(start, 120, 245, 732);
        // The 200 frames cover all three queued taps and the move that follows them.
        start.runFrames(200);
        assertTrue(GameManager.currentCanvas instanceof LevelSelectScreen);
        // This tap at (80, 1252) near the bottom of level select is what leads to the download
        // attempt below.
        tap(start, 1, 80, 1252);
        boolean downloaderShown = false;
        // The loop ends when the downloader has been seen and level select is current again, or
        // after 700 frames; the |= keeps the flag true once it is set.
        for (int i = 0; i < 700 && !(downloaderShown && GameManager.currentCanvas instanceof LevelSelectScreen); i++) {
            start.runFrames(1);
            downloaderShown |= GameManager.currentCanvas instanceof ViewDownloader;
        }
        assertTrue(downloaderShown);
        assertTrue(GameManager.currentCanvas instanceof LevelSelectScreen);
        // Checks that the bundle the failed download asked for is not recorded as preloaded.
        assertFalse(AssetBundleCache.isPreloadedNoInit("maps_bossRush_bossFight01"));
    }
}
