package com.taltavik.newgameproject.android;

import app.menu.GameplayView;

import app.gameobjects.PlayerCharacter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A hit that takes the player's last HP ends level 0 in the game-over screen (405). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class PlayerDeathTest {

    @Test
    public void deathEndsTheLevelInGameOver() throws Exception {
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        start.runFrames(100);
        PlayerCharacter player = GameplayView.gameWorld.getMainEntity();
        player.takeDamage(null, player.maxHP);
        start.runFrames(2);
        assertTrue(player.isDying());
        start.runFrames(200);
        assertEquals(405, GameplayView.currentScreen.screenId);
    }
}
