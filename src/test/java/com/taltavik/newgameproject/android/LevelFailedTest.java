/*
 * Boots the app through AndroidStart into play on level 0, kills the player and taps the
 * level-failed screen's boxes, checking where each one leads. The helper die drops the player to 0
 * HP, passes the save-me screen 418 and confirms 405. The test calls it twice: first Retry must
 * reload in view 500 and reach play again, then Level Select must leave for view 505.
 */
package com.taltavik.newgameproject.android;

import app.gameobjects.PlayerCharacter;
import app.menu.GameplayView;
import app.screens.LoadingScreen2;

import com.taltavik.gamemanager.GameManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The level-failed screen (405): Retry reloads level 0 in view 500, Level Select goes to view 505. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class LevelFailedTest {

    @Test
    public void retryReloadsTheLevelAndLevelSelectLeavesIt() throws Exception {
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        start.runFrames(100);
        die(start);
        // the skeleton's boxes lie in a row at y 640: resume (Retry) 220, LevelSelect 290
        start.feed(new String[]{"", "tap", "220", "640"});
        // A tap sends its down at once and its up two frames later through AndroidStart's pending
        // list, so 30 frames cover the up and the response.
        start.runFrames(30);
        assertEquals(500, GameManager.currentCanvas.platformType);
        assertTrue(GameplayView.currentScreen instanceof LoadingScreen2);
        // The reload must reach play again, with no sub-screen, before die can run a second time
        // on the new level's main entity.
        start.runUntilPlay(1500);
        assertNull(GameplayView.currentScreen);
        die(start);
        start.feed(new String[]{"", "tap", "290", "640"});
        start.runFrames(30);
        assertEquals(505, GameManager.currentCanvas.platformType);
    }

    public static void die(AndroidStart start) throws Exception {
        PlayerCharacter player = GameplayView.gameWorld.getMainEntity();
        // Damage equal to maxHP empties the HP in one hit; the source is passed as null.
        player.takeDamage(null, player.maxHP);
        start.runFrames(30);
        // save-me (418) comes first: its back box (430 640) goes on to the level-failed screen
        assertEquals(418, GameplayView.currentScreen.screenId);
        start.feed(new String[]{"", "tap", "430", "640"});
        // The 90 frames let the move from 418 to 405 finish before the check.
        start.runFrames(90);
        assertEquals(405, GameplayView.currentScreen.screenId);
    }
}
