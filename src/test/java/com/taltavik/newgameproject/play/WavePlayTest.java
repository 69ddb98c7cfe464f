package com.taltavik.newgameproject.play;

import app.enemies.EnemyBase;
import camera.CameraController;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.android.AndroidStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Level 0's camera node takes the view, and Wave_Manager.018 starts 8 s into play and spawns its enemy at the spawn point with the map's HP and a collision. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class WavePlayTest {

    @Test
    public void waveSpawnsEnemyAtSpawnPointWithMapHp() throws Exception {
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        // Up to 900 frames, well past the some 520 an idle machine needs.
        assertTrue(runUntilWaveEnemy(start, 900));
        // The camera has moved to level 0's camNode.001.
        assertEquals("camNode.001", CameraController.getCurrentNode().id);
        Wave wave = (Wave) LevelManager.waveEntities.get("Wave.001");
        assertNotNull(wave);
        assertTrue(wave.waveManager.isActive);
        GameEntity enemy = wave.waveEntity;
        assertTrue(enemy instanceof EnemyBase);
        // The spawn point's x is 600, within 1 px; the map gives this enemy 3 HP.
        assertEquals(600f, enemy.position.x, 1f);
        assertEquals(3f, enemy.maxHP, 0.01f);
        assertTrue(enemy.currentHP > 0);
        // A spawned enemy has its collision made.
        assertNotNull(((EnemyBase) enemy).collision);
    }

    /** Runs frames until Wave.001 has spawned its enemy, at most max frames: its spawn timer runs on play's clock, which the wall clock drives, so it comes after more or fewer frames (some 520 on an idle machine). */
    static boolean runUntilWaveEnemy(AndroidStart start, int max) throws InterruptedException {
        // The wave's waveEntity stays null until the enemy spawns.
        return start.runUntil(() -> ((Wave) LevelManager.waveEntities.get("Wave.001")).waveEntity != null, max);
    }
}
