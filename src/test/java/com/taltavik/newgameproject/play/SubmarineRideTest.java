package com.taltavik.newgameproject.play;

import android.content.Context;
import android.view.KeyEvent;

import app.gameobjects.PlayerCharacter;
import app.menu.GameplayView;
import app.screens.LoadingScreen;
import com.taltavik.newgameproject.android.AndroidStart;
import com.taltavik.newgameproject.player.rides.PlayerSubmarine;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Issue 15 job 2: level 1's player is dragged left (touch) to the downed enemy whose enemyId is a submarine's (enemyCustomAnim.003, enemyId=51), boards it with the action key (G), and the PlayerSubmarine, past its enter animation, swims right (D held) as the player's ride. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class SubmarineRideTest {

    @Test
    public void boardTheSubmarineAndSwimIt() throws Exception {
        // a later launch whose last unlocked level is level 1
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.taltavik.RoadMayhem", Context.MODE_PRIVATE).edit().putString("lastLevelUnlocked_NEW", "1").putString("launchCount", "1").commit();
        AndroidStart start = new AndroidStart();
        start.launch(false);
        // the level's intro cinematic (413) is skipped with a touch
        for (int i = 0; i < 1500 && !(GameplayView.currentScreen instanceof LoadingScreen); i++) start.runFrames(1);
        start.events.computeIfAbsent(start.frame + 1, k -> new ArrayList<>()).add(new String[]{"" + (start.frame + 1), "tap", "360", "640"});
        start.runUntilPlay(100);
        start.runFrames(30);
        start.events.computeIfAbsent(start.frame + 1, k -> new ArrayList<>()).add(new String[]{"" + (start.frame + 1), "drag", "600", "1000", "530", "1000"});
        start.runFrames(40);
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_G));
        start.runFrames(2);
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_G));
        start.runFrames(60);
        PlayerCharacter ride = GameplayView.gameWorld.getMainEntity();
        assertTrue(ride instanceof PlayerSubmarine);
        assertSame(PlayerSubmarine.Mode.SWIM, ((PlayerSubmarine) ride).mode);
        float x = ride.position.x;
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D));
        start.runFrames(40);
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_D));
        start.runFrames(5);
        assertTrue(ride.position.x > x + 20);
        assertSame(PlayerSubmarine.Mode.SWIM, ((PlayerSubmarine) ride).mode);
        assertSame(ride, GameplayView.gameWorld.getMainEntity());
    }
}
