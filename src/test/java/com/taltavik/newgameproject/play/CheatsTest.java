package com.taltavik.newgameproject.play;

import app.core.GamePrefs;

import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.android.AndroidStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * With the debug buttons switched on (GameConfigManager.showDebugButtons, a build switch that
 * nothing sets at run time), tapping "addcoin" in level 0 adds 100 coins and saves the total; with
 * the clear button on (showClearButton), its tap wipes the saved state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class CheatsTest {

    @Test
    public void addCoinButtonAddsHundredCoins() throws Exception {
        // The switches are set before launch, so they are already on when the level's HUD first
        // comes up.
        GameConfigManager.showDebugButtons = true;
        GameConfigManager.showClearButton = true;
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        start.runFrames(20);
        // The baseline is read after 20 frames of play, so coins picked up before the tap are
        // already counted in it.
        int coins = GameProgress.getCoins();
        // addcoin sits at 20% of 720 across and 30% of 1280 down, 100 by 50
        LevelClearTest.tap(start, 144, 384);
        start.runFrames(5);
        assertEquals(coins + 100, GameProgress.getCoins());
        // The saved total is the decimal string of the new count. For example, a baseline of 50 is
        // saved as "150".
        assertEquals("" + (coins + 100), GamePrefs.getString("CoinsCollected", ""));
        // (550, 100) is the clear button. After its tap, the coin total reads back as the empty
        // default.
        LevelClearTest.tap(start, 550, 100);
        start.runFrames(20);
        assertEquals("", GamePrefs.getString("CoinsCollected", ""));
    }
}
