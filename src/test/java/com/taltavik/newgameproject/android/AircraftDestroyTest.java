package com.taltavik.newgameproject.android;

import android.view.KeyEvent;

import app.gameobjects.PlayerCharacter;
import app.menu.GameplayView;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.player.rides.PlayerAircraft;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Level 0's aircraft, worn down by the wave enemy's rounds (its HP set to one round's worth), counts down its 10 s to get out, blinking, then dies: its die's events let the rider out on foot, alive and facing as the aircraft did, the wreck goes, and play goes on: the rider is hit and, J held, its gun (carried through the ride) kills the wave enemy. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class AircraftDestroyTest {

    @Test
    public void destroyedAircraftLetsTheRiderOut() throws Exception {
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        start.runFrames(30);
        start.feed(new String[]{"" + start.frame, "key", "KEYCODE_G"});
        start.runFrames(40);
        PlayerAircraft ride = (PlayerAircraft) GameplayView.gameWorld.getMainEntity();
        assertTrue(start.runUntil(() -> ride.mode == PlayerAircraft.Mode.FLY, 300));
        ride.currentHP = 1;
        assertTrue(start.runUntil(() -> ride.mode == PlayerAircraft.Mode.DESTRUCTING, 1500));
        // its 10 s countdown (600 frames of its own deathTimer, however many a drawn frame runs), its hurt tint toggling every maxTimeToTint (2 s), in the last 2 s every 0.13 s; then its die lets the rider out
        int destructing = start.frame;
        int counted = 0;
        List<Integer> toggles = new ArrayList<>();
        String tint = ride.tintColor.toString();
        while (GameplayView.gameWorld.getMainEntity() instanceof PlayerAircraft && start.frame - destructing < 900) {
            start.runFrames(1);
            if (ride.mode != PlayerAircraft.Mode.DESTRUCTING) continue;
            counted = ride.deathTimer.getElapsedFrames();
            if (!tint.equals(tint = ride.tintColor.toString())) toggles.add(counted);
        }
        assertEquals(600, counted, 4);
        assertEquals(121, toggles.get(1) - toggles.get(0), 4);
        assertEquals(8, toggles.get(toggles.size() - 1) - toggles.get(toggles.size() - 2), 4);
        PlayerCharacter onFoot = GameplayView.gameWorld.getMainEntity();
        assertTrue(onFoot.currentHP > 0);
        assertEquals(ride.facingDirection, onFoot.facingDirection);
        assertTrue(start.runUntil(ride::shouldRemove, 120));
        float x = onFoot.position.x;
        start.feed(new String[]{"" + start.frame, "drag", "360", "1000", "460", "1000"});
        start.runFrames(40);
        assertTrue(onFoot.position.x > x + 30);
        // The rider keeps its gun once the wreck is gone: the wave enemy's rounds hurt it, and J held kills that enemy
        assertTrue(start.runUntil(() -> onFoot.currentHP < onFoot.maxHP, 600));
        GameEntity enemy = (GameEntity) LevelManager.namedEntities.get("enemyCustomAnim.001");
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_J));
        assertTrue(start.runUntil(() -> enemy.currentHP <= 0, 300));
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_J));
    }
}
