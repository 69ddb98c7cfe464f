/*
 * Runs a scripted Android session frame by frame and checks a tank's destruction by reading fields
 * on the shared GameplayView.gameWorld and LevelManager.namedEntities after each run. Input is
 * queued through start.feed and key events. The order of steps matters: the player must be in the
 * tank before the main entity is cast, and the tank must be destructing before the loop counts
 * timer frames and tint changes.
 */
package com.taltavik.newgameproject.android;

import android.view.KeyEvent;

import app.gameobjects.PlayerCharacter;
import app.menu.GameplayView;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.player.rides.PlayerTank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Level 0's tank, its HP set to one round's worth, counts down its 10 s to get out (its hurt tint blinking every 0.13 s from 2 s in), then dies: the rider is let out on foot, is hit by the wave enemy's rounds, and J held kills that enemy. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class TankDestroyTest {

    @Test
    public void destroyedTankLetsTheRiderOut() throws Exception {
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        start.runFrames(30);
        // Each input line starts with the frame it is due on, which here is the current frame.
        start.feed(new String[]{"" + start.frame, "drag", "120", "1000", "205", "1000"});
        start.runFrames(40);
        start.feed(new String[]{"" + start.frame, "key", "KEYCODE_G"});
        start.runFrames(40);
        // The cast throws unless the steps above have made the tank the main entity.
        PlayerTank ride = (PlayerTank) GameplayView.gameWorld.getMainEntity();
        assertTrue(start.runUntil(() -> ride.mode == PlayerTank.Mode.STAND, 300));
        ride.currentHP = 1;
        assertTrue(start.runUntil(() -> ride.mode == PlayerTank.Mode.DESTRUCTING, 1500));
        int destructing = start.frame;
        int counted = 0;
        String tint = ride.tintColor.toString();
        int toggles = 0;
        // The loop ends once the rider is out and the main entity is no longer a PlayerTank. A
        // 900-frame cap, 300 more than expected, keeps it from running on.
        while (GameplayView.gameWorld.getMainEntity() instanceof PlayerTank && start.frame - destructing < 900) {
            start.runFrames(1);
            // Frames after the mode leaves DESTRUCTING are skipped, so counted keeps the timer's
            // last value.
            if (ride.mode != PlayerTank.Mode.DESTRUCTING) continue;
            counted = ride.deathTimer.getElapsedFrames();
            // The assignment inside equals stores the new tint for the next frame's comparison,
            // and each change counts as one toggle.
            if (!tint.equals(tint = ride.tintColor.toString())) toggles++;
        }
        // 600 frames is 10 s at 60 frames per second, within 4 frames.
        assertEquals(600, counted, 4);
        // A blink every 8 frames after the first 120 (2 s) gives (600 - 120) / 8 = 60 toggles,
        // within 2.
        assertEquals((600 - 120) / 8, toggles, 2);
        PlayerCharacter onFoot = GameplayView.gameWorld.getMainEntity();
        // The HP is taken before waiting, so any later hit shows as a drop.
        float hp = onFoot.currentHP;
        assertTrue(start.runUntil(() -> onFoot.currentHP < hp, 600));
        GameEntity enemy = (GameEntity) LevelManager.namedEntities.get("enemyCustomAnim.001");
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_J));
        assertTrue(start.runUntil(() -> enemy.currentHP <= 0, 300));
        // J stays held from ACTION_DOWN until the enemy is dead, then is released.
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_J));
    }
}
