/*
 * Plays level 0 until the wave enemy appears and checks that the gun entity's parent is that
 * enemy. It then presses the fire button in timed rounds, runs frames until both entities have
 * left the level's entity list, and watches the player's HP stay fixed.
 */
package com.taltavik.newgameproject.play;

import android.view.KeyEvent;

import app.menu.GameplayView;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.android.AndroidStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Level 0's enemy gun (BulletSpawner.001, parent=enemyCustomAnim.001) is the wave enemy's child; once the player's fire kills the enemy, it blinks and leaves, taking its gun along, and no more enemy bullets come. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class WaveGunTest {

    @Test
    public void gunStopsWithItsEnemy() throws Exception {
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        assertTrue(WavePlayTest.runUntilWaveEnemy(start, 900));
        GameEntity enemy = (GameEntity) LevelManager.namedEntities.get("enemyCustomAnim.001");
        GameEntity gun = (GameEntity) LevelManager.namedEntities.get("BulletSpawner.001");
        assertSame(enemy, gun.parent);
        // There are fifteen rounds of 8 frames (2 held, 6 released), 120 frames in all, with no
        // early exit, so every round runs even after the enemy is dead.
        for (int i = 0; i < 15; i++) {
            start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X));
            start.runFrames(2);
            start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_X));
            start.runFrames(6);
        }
        assertEquals(0f, enemy.currentHP, 0.01f);
        // These 150 frames give the dead enemy time to be removed together with its child gun.
        start.runFrames(150);
        assertFalse(LevelManager.getInstance().allEntities.contains(enemy));
        assertFalse(LevelManager.getInstance().allEntities.contains(gun));
        // The HP is read after the removal; if it is unchanged over 300 more frames, no enemy
        // bullet hit the player, and the delta of 0 requires exact equality.
        float hp = GameplayView.gameWorld.getPlayer().currentHP;
        start.runFrames(300);
        assertEquals(hp, GameplayView.gameWorld.getPlayer().currentHP, 0);
    }
}
