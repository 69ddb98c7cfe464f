package com.taltavik.newgameproject.play;

import android.view.KeyEvent;

import app.gameobjects.PlayerCharacter;
import app.menu.GameplayView;
import com.taltavik.newgameproject.android.AndroidStart;
import com.taltavik.newgameproject.player.rides.PlayerTank;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Level 0's player is dragged right (touch) to the downed enemy whose enemyId is a tank's (enemyCustomAnim.004, playerRide=-1), boards it with the action key (G), and the PlayerTank, past its enter animation, drives right (D held) as the player's ride. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class TankRideTest {

    @Test
    public void boardTheTankAndDriveIt() throws Exception {
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        start.runFrames(30);
        // Queued for the next frame, a drag from x 120 to 205 at y 1000 walks the player to the
        // downed tank, with 40 frames to get there.
        start.events.computeIfAbsent(start.frame + 1, k -> new ArrayList<>()).add(new String[]{"" + (start.frame + 1), "drag", "120", "1000", "205", "1000"});
        start.runFrames(40);
        // G held for 2 frames is the action key that boards the tank.
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_G));
        start.runFrames(2);
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_G));
        start.runFrames(40);
        PlayerCharacter ride = GameplayView.gameWorld.getMainEntity();
        assertTrue(ride instanceof PlayerTank);
        // the enter ends, after its turn to the map's playerRide
        assertTrue(start.runUntil(() -> ((PlayerTank) ride).mode != PlayerTank.Mode.PLAYER_ENTER, 200));
        float x = ride.position.x;
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D));
        // After 20 frames with D held the tank is in MOVE; 20 more carry it past the 20 px the
        // assert wants.
        start.runFrames(20);
        assertSame(PlayerTank.Mode.MOVE, ((PlayerTank) ride).mode);
        start.runFrames(20);
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_D));
        start.runFrames(10);
        assertTrue(ride.position.x > x + 20);
        // The tank is still the main entity: driving did not leave it.
        assertSame(ride, GameplayView.gameWorld.getMainEntity());
    }
}
