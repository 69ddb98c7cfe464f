package com.taltavik.newgameproject.android;

import android.view.KeyEvent;

import app.gameobjects.PlayerCharacter;
import app.menu.GameplayView;
import app.screens.LoadingScreen2;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.ShieldObject;
import com.taltavik.newgameproject.player.rides.PlayerAircraft;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Jobs 2 and 7: level 0's player, a step away from a downed rideable enemy, boards nothing with the action key (G); by it, boards it with the action key (G), fires its gun (J) at the wave enemy ahead (whose rounds hurt the aircraft), leaves it (down with G) and boards it again, climbs (W) and comes down (S), climbs to the level's ceiling, flies it right (D) to the finish switch, and the level clears (404); Next (the resume box at 325 640) leaves the level, ride HUD and all, and loads level 1 in view 500. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class RideTest {

    @Test
    public void boardTheRideAndFinishTheLevel() throws Exception {
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        start.runFrames(30);
        // A step out of the downed aircraft's reach (left, short of the air-strike panel), G boards nothing; back by it, G boards it
        PlayerCharacter onFoot = GameplayView.gameWorld.getMainEntity();
        start.feed(new String[]{"" + start.frame, "drag", "360", "1000", "340", "1000"});
        start.runFrames(40);
        start.feed(new String[]{"" + start.frame, "key", "KEYCODE_G"});
        start.runFrames(40);
        assertSame(onFoot, GameplayView.gameWorld.getMainEntity());
        start.feed(new String[]{"" + start.frame, "drag", "340", "1000", "370", "1000"});
        start.runFrames(40);
        start.feed(new String[]{"230", "key", "KEYCODE_G"});
        start.runFrames(40);
        PlayerCharacter ride = GameplayView.gameWorld.getMainEntity();
        assertTrue(ride instanceof PlayerAircraft);
        // The enter turns the aircraft to the map's playerRide, the way the level goes (right)
        assertTrue(start.runUntil(() -> ((PlayerAircraft) ride).mode == PlayerAircraft.Mode.FLY, 200));
        assertEquals(1, ride.facingDirection);
        // The rescue's shield follows the aircraft's body bone and runs out there
        boolean shielded = false;
        for (int i = 0; i < 900 && (ShieldObject.getInstance() != null || !shielded); i++) {
            shielded |= ShieldObject.getInstance() != null;
            start.runFrames(1);
        }
        assertTrue(shielded);
        assertNull(ShieldObject.getInstance());
        // The wave enemy's rounds hit the aircraft, not the rider it hides (the boarding left the rider in the grid's game objects)
        assertTrue(start.runUntil(() -> ride.currentHP < ride.maxHP, 900));
        assertEquals(onFoot.maxHP, onFoot.currentHP, 0);
        // the fire key's shoot fires the gun's rounds; down with G leaves the aircraft, and G by it boards it again
        int shots = GameProgress.accuracy.shots;
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_J));
        start.runUntil(() -> GameProgress.accuracy.shots > shots, 120);
        assertTrue(GameProgress.accuracy.shots > shots);
        // Held, they kill the wave enemy ahead, and the boss warning (421) shows and ends
        assertTrue(start.runUntil(() -> GameplayView.currentScreen != null && GameplayView.currentScreen.screenId == 421, 900));
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_J));
        assertTrue(start.runUntil(() -> GameplayView.currentScreen == null, 300));
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S));
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_G));
        start.runUntil(() -> !(GameplayView.gameWorld.getMainEntity() instanceof PlayerAircraft), 300);
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_G));
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_S));
        assertFalse(GameplayView.gameWorld.getMainEntity() instanceof PlayerAircraft);
        start.runFrames(30);
        start.feed(new String[]{"" + start.frame, "key", "KEYCODE_G"});
        start.runUntil(() -> ((PlayerAircraft) ride).mode == PlayerAircraft.Mode.FLY, 300);
        assertSame(ride, GameplayView.gameWorld.getMainEntity());
        float x = ride.position.x, y = ride.position.y;
        // W held climbs, and the aircraft stays in the air, in the level (its ground and ceiling checks looked below while climbing)
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W));
        start.runFrames(30);
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_W));
        start.runFrames(20);
        assertTrue(ride.position.y < y - 100);
        // S alone held in flight: the aircraft comes down and hovers above the ground, stays in play and flies on
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S));
        start.runFrames(60);
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_S));
        assertEquals(x, ride.position.x, 1);
        assertEquals(y, ride.position.y, 20);
        assertFalse(ride.shouldRemove());
        // W held 240 frames climbs to the level's top and its ceiling holds the aircraft there (it flew out of the grid, which dropped it); let go, it stays, and D flies it to the finish
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W));
        start.runFrames(240);
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_W));
        start.runFrames(60);
        assertTrue(ride.position.y > 0 && ride.position.y < 100);
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D));
        assertTrue(start.runUntil(() -> GameplayView.currentScreen != null && GameplayView.currentScreen.screenId == 404, 180));
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_D));
        assertTrue(ride.position.x > x + 200);
        start.runFrames(60);
        start.feed(new String[]{"" + start.frame, "tap", "325", "640"});
        start.runFrames(40);
        assertEquals(500, GameManager.currentCanvas.platformType);
        assertTrue(GameplayView.currentScreen instanceof LoadingScreen2);
        assertTrue(LevelManager.getMapPath(LevelManager.getCurrentLevel()).endsWith("mission01.map"));
    }
}
