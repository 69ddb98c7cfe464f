/*
 * Launches level 0, waits for play, then checks the player's starting HP and that a touch drag
 * moves it right. It also checks that a gamepad key makes it shoot.
 */
package com.taltavik.newgameproject.android;

import app.menu.GameplayView;

import app.gameobjects.PlayerCharacter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Level 0's player: it starts with the HP of its config, a touch drag moves it, gamepad buttons reach it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class PlayerMoveTest {

    @Test
    public void dragMovesThePlayerAndButtonsReachIt() throws Exception {
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        start.runFrames(100);
        PlayerCharacter player = GameplayView.gameWorld.getMainEntity();
        assertEquals(100, player.currentHP, 0);
        float x = player.position.x;
        // The frame label is only printed. feed splits the 280-pixel drag into four move events
        // and an up five frames later.
        start.feed(new String[]{"300", "drag", "120", "1000", "400", "900"});
        start.runFrames(30);
        assertTrue(player.position.x > x + 200);
        start.feed(new String[]{"330", "key", "KEYCODE_BUTTON_X"});
        // The key's down is dispatched at once, so one frame is enough for isShooting to show it.
        start.runFrames(1);
        assertTrue(player.isShooting());
    }
}
