package com.taltavik.newgameproject.play;

import app.core.GamePrefs;
import app.enemies.EnemyBase;
import app.gameobjects.ItemTable;
import app.gameobjects.PlayerProgress;
import app.menu.GameplayView;

import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.android.AndroidStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The wave enemy's kill gives XP, paid when the streak ends (5 s without a kill); the total
 * reaches rank 2 of jsonFiles/ranks.json ("Private"), which is saved and waits in
 * rankRewardsPending for the rank-up screen of the next menu view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class RankUpTest {

    @Test
    public void killXpReachesTheNextRank() throws Exception {
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        // True only if the wave enemy appears within 900 frames.
        assertTrue(WavePlayTest.runUntilWaveEnemy(start, 900));
        // The rank starts at 1, so the rank-up checked below comes from this kill alone.
        assertEquals(1, PlayerProgress.scoreMultiplier);
        EnemyBase enemy = (EnemyBase) ((Wave) LevelManager.waveEntities.get("Wave.001")).waveEntity;
        // the player's own hit (id 100) kills it, as a bullet would
        enemy.takeDamage(GameplayView.gameWorld.getMainEntity(), enemy.maxHP);
        // The XP is paid only once the streak ends, so these frames must cover the 5 s with no
        // kill.
        start.runFrames(330);
        // The XP total held in elapsedTime must reach rank 2's entry weight in ItemTable.
        assertTrue(PlayerProgress.elapsedTime >= ItemTable.getEntryWeight(2));
        assertEquals(2, PlayerProgress.scoreMultiplier);
        assertEquals("Private", ItemTable.getEntryName(PlayerProgress.scoreMultiplier));
        // Rank 2 is both saved as playerRank and held in rankRewardsPending for the next menu
        // view.
        assertEquals("2", GamePrefs.getString("rankRewardsPending", ""));
        assertEquals("2", GamePrefs.getString("playerRank", ""));
    }
}
