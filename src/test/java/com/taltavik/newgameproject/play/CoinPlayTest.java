package com.taltavik.newgameproject.play;

import android.content.Context;

import app.core.GamePrefs;
import app.menu.LevelSelectScreen;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.android.AndroidStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Level 0's coin, 40 units from where the player starts, is touched, pulled in and collected;
 * the level cleared and left for level select, the total is saved for the next launch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class CoinPlayTest {

    @Test
    public void coinNearStartIsCollected() throws Exception {
        AndroidStart start = new AndroidStart();
        start.launch(false);
        // The count is taken before play begins, so the coin collected in the first 100 frames
        // makes exactly one more.
        int before = GameProgress.coins;
        start.runUntilPlay(1500);
        start.runFrames(100);
        assertEquals(before + 1, GameProgress.coins);
        // (216, 192) is the HUD's NEXT button, which clears the level.
        LevelClearTest.tap(start, 216, 192);
        start.runFrames(40);
        // (465, 640) is the levelSelect box of the clear screen.
        LevelClearTest.tap(start, 465, 640);
        start.runUntil(() -> GameManager.currentCanvas instanceof LevelSelectScreen, 300);
        // The saved string is checked only once level select is reached. For example, 0 coins
        // before gives "1".
        assertEquals("" + (before + 1), GamePrefs.getString("CoinsCollected", ""));
    }

    /**
     * A later launch starts with the coins the last one saved (CoinsCollected), not 200. Play runs on
     * the wall clock, so the level's start currency (logged as play begins, before the coin near the start can be
     * reached) is checked, not the coins once play has run.
     */
    @Test
    public void savedCoinsAreReadBackAtLaunch() throws Exception {
        // 250 differs from the 200 start, so currency=250 in the log can only come from the saved
        // value.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.taltavik.RoadMayhem", Context.MODE_PRIVATE).edit().putString("CoinsCollected", "250").commit();
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        // The check matches the Level_Start analytics line, which is logged as play begins, so it
        // does not depend on how many wall-clock frames have passed.
        assertTrue(ShadowLog.getLogsForTag("FA").stream().anyMatch(l -> l.msg.startsWith("Logging event: Level_Start ") && l.msg.contains("currency=250")));
    }
}
