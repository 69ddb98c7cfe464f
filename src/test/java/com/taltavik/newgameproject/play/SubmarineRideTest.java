package com.taltavik.newgameproject.play;

import android.content.Context;
import android.view.KeyEvent;

import app.gameobjects.PlayerCharacter;
import app.menu.GameplayView;
import app.screens.LoadingScreen;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.android.AndroidStart;
import com.taltavik.newgameproject.player.rides.PlayerSubmarine;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Level 1's player is dragged left (touch) to the downed enemy whose enemyId is a submarine's (enemyCustomAnim.003, enemyId=51), boards it with the action key (G), and the PlayerSubmarine, past its enter animation, swims right (D held) as the player's ride;
 * the fire key (J) held plays the turret's shoot, whose event fires machine-gun rounds; jump (space) held loops the body's fire, whose event
 * fires its machine guns (LaserBullet, the player's as its settings are paused); both kill the wave's enemies, alive at spawn (map HP), ahead of the submarine,
 * which its machine guns leave unhurt; down with jump (S + space) leaves it, and the character on foot walks while the submarine waits. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class SubmarineRideTest {

    AndroidStart start;

    @Test
    public void boardTheSubmarineAndSwimIt() throws Exception {
        // a later launch whose last unlocked level is level 1
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the values are on disk before AndroidStart reads them.
        // launchCount "1" marks a later launch.
        app.getSharedPreferences("com.taltavik.RoadMayhem", Context.MODE_PRIVATE).edit().putString("lastLevelUnlocked_NEW", "1").putString("launchCount", "1").commit();
        start = new AndroidStart();
        start.launch(false);
        // the level's intro cinematic (413) is skipped with a touch
        for (int i = 0; i < 1500 && !(GameplayView.currentScreen instanceof LoadingScreen); i++) start.runFrames(1);
        // A tap at the centre of the 720 × 1280 screen.
        start.events.computeIfAbsent(start.frame + 1, k -> new ArrayList<>()).add(new String[]{"" + (start.frame + 1), "tap", "360", "640"});
        // Only 100 frames are needed because loading has already been reached.
        start.runUntilPlay(100);
        start.runFrames(30);
        // The drag moves 70 px left (from x 600 to 530 at y 1000), toward the downed submarine
        // enemy.
        start.events.computeIfAbsent(start.frame + 1, k -> new ArrayList<>()).add(new String[]{"" + (start.frame + 1), "drag", "600", "1000", "530", "1000"});
        start.runFrames(40);
        // G is held for 2 frames so the game sees it down for at least one frame before the
        // release.
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_G));
        start.runFrames(2);
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_G));
        // 60 frames let the enter animation finish before the ride is checked.
        start.runFrames(60);
        PlayerCharacter ride = GameplayView.gameWorld.getMainEntity();
        assertTrue(ride instanceof PlayerSubmarine);
        assertSame(PlayerSubmarine.Mode.SWIM, ((PlayerSubmarine) ride).mode);
        float from = ride.position.x;
        // held until it has swum, so that it stays in the camera's update area however long a frame takes
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D));
        // True only if the ride moves more than 20 px right within 60 frames.
        assertTrue(start.runUntil(() -> ride.position.x > from + 20, 60));
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_D));
        start.runFrames(5);
        // After D is released, the ride stays in SWIM and stays the main entity.
        assertSame(PlayerSubmarine.Mode.SWIM, ((PlayerSubmarine) ride).mode);
        assertSame(ride, GameplayView.gameWorld.getMainEntity());

        // the wave's enemies come alive at x 120, the way the level goes, which the submarine faces (its turn's event flipped it to playerRide -1)
        Wave wave = (Wave) LevelManager.waveEntities.get("Wave.001");
        // Waits up to 900 frames for the wave to spawn its first entity.
        assertTrue(start.runUntil(() -> wave.waveEntity != null, 900));
        GameEntity first = wave.waveEntity;
        assertTrue(first.currentHP > 0);
        // facingDirection must equal the sign of the enemy's offset: +1 when the enemy is to the
        // right, -1 when it is to the left.
        assertEquals(Math.signum(first.position.x - ride.position.x), ride.facingDirection, 0);
        // the machine guns kill the first and leave the submarine's HP as it was; the turret kills the second
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        // Jump is held only until the first enemy dies, then released.
        assertTrue(start.runUntil(() -> first.currentHP <= 0, 120));
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE));
        // An exact match (delta 0): the guns take no HP at all from the ride.
        assertEquals(ride.maxHP, ride.currentHP, 0);
        // Waits up to 300 frames for the wave to put its next entity in place.
        assertTrue(start.runUntil(() -> wave.waveEntity != first, 300));
        GameEntity second = wave.waveEntity;
        assertTrue(second.currentHP > 0);
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_J));
        assertTrue(start.runUntil(() -> second.currentHP <= 0, 60));
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_J));
        start.runFrames(40);

        // S is held and space is pressed within it; together they leave the ride. S is released
        // after space.
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S));
        start.runFrames(5);
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        start.runFrames(2);
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE));
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_S));
        // 80 frames let the exit finish before the main entity is checked.
        start.runFrames(80);
        PlayerCharacter onFoot = GameplayView.gameWorld.getMainEntity();
        assertFalse(onFoot instanceof PlayerSubmarine);
        // The submarine stays in the level, ready to be boarded again.
        assertSame(PlayerSubmarine.Mode.READY_FOR_ENTER, ((PlayerSubmarine) ride).mode);
        float x = onFoot.position.x;
        // The drag moves 160 px left; the character must cover more than 20 px of it.
        start.events.computeIfAbsent(start.frame + 1, k -> new ArrayList<>()).add(new String[]{"" + (start.frame + 1), "drag", "360", "1000", "200", "1000"});
        start.runFrames(40);
        assertTrue(onFoot.position.x < x - 20);
    }
}
