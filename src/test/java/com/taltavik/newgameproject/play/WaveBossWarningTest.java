package com.taltavik.newgameproject.play;

import android.view.KeyEvent;

import app.menu.GameplayView;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WarningScreen;
import com.taltavik.newgameproject.android.AndroidStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Once the player's fire kills level 0's wave enemy, Wave_Manager.018 ends and activates the
 * switch it belongs to (warningSwitch.001), whose showWarning event to the camera controller shows
 * the boss warning (421); when the warning ends it toggles bossSwitch.001, which starts the boss
 * wave (Wave_Manager.019) and its boss comes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class WaveBossWarningTest {

    @Test
    public void waveEndShowsWarningThenBossComes() throws Exception {
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        assertTrue(WavePlayTest.runUntilWaveEnemy(start, 900));
        // fire until the enemy falls (on a busy machine a frame holds more updates, and the warning could come and go within the presses)
        GameEntity enemy = (GameEntity) LevelManager.namedEntities.get("enemyCustomAnim.001");
        // Each press is 2 frames down and 6 up, at most 15 presses (120 frames); the loop stops as
        // soon as HP reaches 0.
        for (int i = 0; i < 15 && enemy.currentHP > 0; i++) {
            start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X));
            start.runFrames(2);
            start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_X));
            start.runFrames(6);
        }
        // Up to 300 frames for a screen to come, and up to 300 more for it to go.
        for (int i = 0; i < 300 && GameplayView.currentScreen == null; i++) start.runFrames(1);
        assertTrue(GameplayView.currentScreen instanceof WarningScreen);
        assertEquals(421, GameplayView.currentScreen.screenId);
        for (int i = 0; i < 300 && GameplayView.currentScreen != null; i++) start.runFrames(1);
        assertNull(GameplayView.currentScreen);
        // The warning's end has turned bossSwitch.001 on, and Wave.002's manager,
        // Wave_Manager.019, is running.
        assertTrue(((Switch_v2) LevelManager.namedEntities.get("bossSwitch.001")).isActive);
        Wave bossWave = (Wave) LevelManager.waveEntities.get("Wave.002");
        assertEquals("Wave_Manager.019", bossWave.waveManager.name);
        assertTrue(bossWave.waveManager.isActive);
        // 180 frames for the boss wave to spawn its enemy: the map's boss, 9 HP, still alive.
        start.runFrames(180);
        assertSame(LevelManager.namedEntities.get("enemyCustomAnim.boss"), bossWave.waveEntity);
        assertEquals(9f, bossWave.waveEntity.maxHP, 0.01f);
        assertTrue(bossWave.waveEntity.currentHP > 0);
    }
}
