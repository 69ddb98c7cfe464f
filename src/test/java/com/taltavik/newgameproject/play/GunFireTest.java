package com.taltavik.newgameproject.play;

import android.view.KeyEvent;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.ExperienceManager;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.android.AndroidStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The fire button (gamepad X, through AndroidLauncher.dispatchKeyEvent) starts the on-foot player's gun, level 0's BulletSpawner.002, whose bullets kill the wave's enemy (HP 3); the kill counts (GameProgress, ExperienceManager). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class GunFireTest {

    @Test
    public void fireKillsWaveEnemy() throws Exception {
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        // This waits up to 900 frames for the wave's enemy to come in.
        assertTrue(WavePlayTest.runUntilWaveEnemy(start, 900));
        GameEntity enemy = (GameEntity) LevelManager.namedEntities.get("enemyCustomAnim.001");
        // Its HP starts at 3, so the later check at 0 shows the shots did all the damage.
        assertEquals(3f, enemy.currentHP, 0.01f);
        // The button is pressed 15 separate times, each held 2 frames and released for 6, which is
        // 120 frames in all.
        for (int i = 0; i < 15; i++) {
            start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X));
            start.runFrames(2);
            start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_X));
            start.runFrames(6);
        }
        assertEquals(0f, enemy.currentHP, 0.01f);
        // Exactly one kill, whether it counted as standard or elite.
        assertEquals(1, GameProgress.getStandardKills() + GameProgress.getEliteKills());
        // the enemies met are counted and the kill is taken off the live ones (the stars' share)
        assertTrue(GameProgress.getEnemyCount() > 1);
        assertEquals(1f, GameProgress.getRemainingEnemies(), 0.01f);
        assertTrue(ExperienceManager.totalXpInt > 0);
    }
}
