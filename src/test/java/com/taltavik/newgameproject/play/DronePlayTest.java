package com.taltavik.newgameproject.play;

import app.menu.GameplayView;
import app.powerups.PowerUpManager;
import app.screens.DroneOverlay;
import com.taltavik.gamemanager.FrameSprite;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.android.AndroidStart;

import drone.MachineGunDrone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Level 0's rescue pickup HumanRescue.003 gives the machine gun drone icon; a tap on it
 * brings the drone beside the player, and its bullets kill enemyCustomAnim.003 above it. The map
 * trigger TutorialPanel.001 (AirStrikeActivator) opens the air strike scene when the player walks onto it;
 * a tap before the scene's three minimum loops (1 s each) is ignored, a tap after them closes it and play resumes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class DronePlayTest {

    /**
     * Returns the first MachineGunDrone among the level's entities, or null while none is present.
     */
    static MachineGunDrone drone() {
        for (Object o : LevelManager.getInstance().allEntities.items) {
            if (o instanceof MachineGunDrone) return (MachineGunDrone) o;
        }
        return null;
    }

    @Test
    public void droneIconBringsDroneThatShootsEnemy() throws Exception {
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        // 170 frames of play carry the player to the rescue pickup that gives the drone icon.
        start.runFrames(170);
        PowerUpManager.PowerUp icon = (PowerUpManager.PowerUp) PowerUpManager.powerUpsByName.get("machineGunDrone");
        assertTrue(icon.reached);
        // Reaching the icon does not bring the drone by itself; only the tap does.
        assertNull(drone());
        GameEntity enemy = (GameEntity) LevelManager.namedEntities.get("enemyCustomAnim.003");
        assertTrue(enemy.currentHP > 0);
        FrameSprite sprite = PowerUpManager.PowerUp.getSprite(icon);
        // The tap goes to the centre of the icon sprite's bounds. For example, minX 100 and maxX
        // 160 give x 130.
        int x = (int) ((sprite.minX + sprite.maxX) / 2), y = (int) ((sprite.minY + sprite.maxY) / 2);
        int f = start.frame + 1;
        start.events.computeIfAbsent(f, k -> new ArrayList<>()).add(new String[]{"" + f, "tap", "" + x, "" + y});
        start.runFrames(200);
        assertNotNull(drone());
        assertTrue(drone().spawner.active);
        assertTrue(enemy.currentHP <= 0);
        // the player is dragged left onto TutorialPanel.001, which opens the air strike scene
        f = start.frame + 1;
        // The drag from (300, 1000) to (245, 1000) moves the player 55 pixels left, onto the
        // trigger.
        start.events.computeIfAbsent(f, k -> new ArrayList<>()).add(new String[]{"" + f, "drag", "300", "1000", "245", "1000"});
        start.runFrames(60);
        assertSame(GameplayView.shopScreen, GameplayView.currentScreen);
        assertTrue(DroneOverlay.droneSkeleton.active);
        // This tap comes before the three minimum loops have finished, so the scene must stay
        // open.
        tap(start, 360, 640);
        // 200 frames let the minimum loops finish before the second tap.
        start.runFrames(200);
        assertSame(GameplayView.shopScreen, GameplayView.currentScreen);
        tap(start, 360, 640);
        start.runFrames(30);
        // A null current screen means play has resumed.
        assertNull(GameplayView.currentScreen);
        assertFalse(DroneOverlay.droneSkeleton.active);
    }

    static void tap(AndroidStart start, int x, int y) {
        start.events.computeIfAbsent(start.frame + 1, k -> new ArrayList<>()).add(new String[]{"" + (start.frame + 1), "tap", "" + x, "" + y});
    }
}
