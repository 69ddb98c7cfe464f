package com.taltavik.newgameproject.play;

import android.content.Context;

import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.android.AndroidStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** Job 5: level 0's coin, 40 units from where the player starts, is touched, pulled in and collected. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class CoinPlayTest {

    @Test
    public void coinNearStartIsCollected() throws Exception {
        AndroidStart start = new AndroidStart();
        start.launch(false);
        int before = GameProgress.coins;
        start.runUntilPlay(1500);
        start.runFrames(100);
        assertEquals(before + 1, GameProgress.coins);
    }

    /** Issue 27: a later launch starts with the coins the last one saved (CoinsCollected), not 200. */
    @Test
    public void savedCoinsAreReadBackAtLaunch() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.taltavik.RoadMayhem", Context.MODE_PRIVATE).edit().putString("CoinsCollected", "250").commit();
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        assertEquals(250, GameProgress.coins);
    }
}
