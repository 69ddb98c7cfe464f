package com.taltavik.newgameproject.play;

import app.core.GamePrefs;
import app.menu.GameplayView;
import app.screens.LoadingScreen2;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.android.AndroidStart;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The HUD's NEXT button finishes level 0 (404): its stars are saved and level 1 unlocked;
 * Double Coins asks for a rewarded video (no fill: "No Video", no coins); Next loads level 1 in view 500.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class LevelClearTest {

    @Test
    public void clearSavesStarsUnlocksAndNextLoadsLevelOne() throws Exception {
        // an ads build (editorMode keeps ads off)
        GameConfigManager.editorMode = false;
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        start.runFrames(50);
        // (216, 192) is the HUD's NEXT button.
        tap(start, 216, 192);
        start.runFrames(40);
        assertEquals(404, GameplayView.currentScreen.screenId);
        // no enemy killed: below 40 per cent of those met, one star
        assertEquals("1", GamePrefs.getString("LevelStarInfo_Level1", ""));
        // The last unlocked level is now index 1.
        assertEquals("1", GamePrefs.getString("lastLevelUnlocked_NEW", ""));
        int coins = GameProgress.getCoins();
        // the skeleton's boxes lie in a row at y 640: bossRush 255, resume (Next) 325, watchAds 395, levelSelect 465
        tap(start, 395, 640);
        start.runFrames(60);
        // The placement is recorded even though no video fills.
        assertEquals("DoubleEarnedReward", GameConfigManager.rewardPlacement);
        // No fill means no coins are added.
        assertEquals(coins, GameProgress.getCoins());
        assertEquals(404, GameplayView.currentScreen.screenId);
        // "OK" of the "No Video" message
        assertEquals(1, GameManager.currentCanvas.getEntities().size());
        tap(start, 360, 732);
        start.runFrames(30);
        assertEquals(0, GameManager.currentCanvas.getEntities().size());
        tap(start, 325, 640);
        start.runFrames(40);
        // View 500 is the play view, now loading level 1.
        assertEquals(500, GameManager.currentCanvas.platformType);
        assertTrue(GameplayView.currentScreen instanceof LoadingScreen2);
        // Level index 1 is mission01.map.
        assertTrue(LevelManager.getMapPath(LevelManager.getCurrentLevel()).endsWith("mission01.map"));
        start.runUntilPlay(1500);
        assertNull(GameplayView.currentScreen);
    }

    /**
     * This tap helper is shared by other tests in the package. It only queues the tap for the next
     * frame; the caller must then run frames.
     */
    static void tap(AndroidStart start, int x, int y) {
        start.events.computeIfAbsent(start.frame + 1, k -> new ArrayList<>()).add(new String[]{"" + (start.frame + 1), "tap", "" + x, "" + y});
    }
}
