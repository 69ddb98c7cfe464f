package com.taltavik.newgameproject.play;

import app.menu.GameplayView;

import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.android.AndroidStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Level 0's enemy BulletSpawner.001 (defaults from Configs/GameObjects/BulletSpawner.csv) starts 9 s into play, as the wave brings its enemy in, aims at the player, and its bullets take the player's HP. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class EnemyShootTest {

    @Test
    public void enemyBulletsHitPlayer() throws Exception {
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        float hp = GameplayView.gameWorld.getPlayer().currentHP;
        start.runFrames(100);
        // After 100 frames the spawner has not reached its 9 s start, so HP must be exactly
        // unchanged.
        assertEquals(hp, GameplayView.gameWorld.getPlayer().currentHP, 0);
        // 600 more frames pass the spawner's start and give its bullets time to land.
        start.runFrames(600);
        assertTrue(BulletSpawner.defaultConfig != null);
        assertTrue(GameplayView.gameWorld.getPlayer().currentHP < hp);
    }
}
