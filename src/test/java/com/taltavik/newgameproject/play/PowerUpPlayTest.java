/*
 * Level 0 runs 170 frames after play starts, so that both rescue pickups have reached the player.
 * The test then checks the shield and the airstrike state and taps the airstrike icon's centre
 * through the frame-keyed event queue. It finally runs on until the missiles are gone and the
 * shield has ended.
 */
package com.taltavik.newgameproject.play;

import app.powerups.PowerUpManager;
import com.taltavik.gamemanager.FrameSprite;
import com.taltavik.newgameproject.ShieldObject;
import com.taltavik.newgameproject.SpecialSpawner;
import com.taltavik.newgameproject.android.AndroidStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Level 0's rescue pickups (HumanRescue.001 shield, .002 airstrike) reach the player: the
 * shield comes on and its timer runs out; the airstrike icon shows in the HUD, a tap on it sends
 * the marker missiles and starts its cooldown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class PowerUpPlayTest {

    @Test
    public void shieldRunsOutAndAirstrikeIconFires() throws Exception {
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        // The checks below hold only if both pickups have been collected within these 170 frames.
        start.runFrames(170);
        assertNotNull(ShieldObject.getInstance());
        assertTrue(ShieldObject.shieldTimer.isRunning());
        PowerUpManager.PowerUp airstrike = PowerUpManager.airstrikePowerUp;
        // The counts map holds boxed values, so the cast to Integer unboxes the entry before it is
        // compared with 1.
        assertEquals(1, (int) (Integer) PowerUpManager.getPowerUpCounts().get("airstrike"));
        assertTrue(airstrike.reached);
        FrameSprite icon = PowerUpManager.PowerUp.getSprite(airstrike);
        // The tap lands at the centre of the icon's bounds, the mean of its min and max corners:
        // minX 600 and maxX 680 give x 640.
        int x = (int) ((icon.minX + icon.maxX) / 2), y = (int) ((icon.minY + icon.maxY) / 2);
        // Events are keyed by frame number, so an entry at frame + 1 is replayed on the very next
        // frame that runs.
        int f = start.frame + 1;
        start.events.computeIfAbsent(f, k -> new ArrayList<>()).add(new String[]{"" + f, "tap", "" + x, "" + y});
        start.runFrames(5);
        assertFalse(airstrike.active);
        assertTrue(airstrike.cooldown.isRunning());
        // Right after the tap, the spawner has 12 marker missiles counted.
        assertEquals(12, SpecialSpawner.airstrikeCount);
        // The 570 further frames must cover both the missiles' flight and the shield timer, so
        // that all three end checks hold at the same point.
        start.runFrames(570);
        assertEquals(0, SpecialSpawner.airstrikeCount);
        assertNull(ShieldObject.getInstance());
        assertFalse(ShieldObject.shieldTimer.isRunning());
    }
}
