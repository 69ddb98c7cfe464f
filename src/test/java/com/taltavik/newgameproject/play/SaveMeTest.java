package com.taltavik.newgameproject.play;

import app.gameobjects.PlayerCharacter;
import app.gameobjects.PlayerProgress;
import app.menu.GameplayView;

import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.android.AndroidStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Save-me (418) opens when the player dies: paying 100 coins revives it with one more life and play
 * goes on; at the next death the countdown runs out to the level-failed screen (405).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class SaveMeTest {

    @Test
    public void payToReviveThenTimerRunsOut() throws Exception {
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        start.runFrames(100);
        PlayerCharacter player = GameplayView.gameWorld.getMainEntity();
        int coins = GameProgress.getCoins(), lives = PlayerProgress.getLives();
        // Damage equal to maxHP kills the player in one hit, with no attacker given.
        player.takeDamage(null, player.maxHP);
        start.runFrames(30);
        assertEquals(418, GameplayView.currentScreen.screenId);
        // the skeleton's boxes lie in a row at y 640: freeAd 290, cost 360, back 430
        AdsNoInternetTest.tap(start, "360", "640");
        // The centre box at x 360 pays 100 coins.
        start.runFrames(60);
        assertNull(GameplayView.currentScreen);
        assertEquals(coins - 100, GameProgress.getCoins());
        assertEquals(lives + 1, PlayerProgress.getLives());
        // The revive restores full HP.
        assertEquals(player.maxHP, player.currentHP, 0);
        // 200 frames with no screen opening show that play goes on after the revive.
        start.runFrames(200);
        assertNull(GameplayView.currentScreen);
        player.takeDamage(null, player.maxHP);
        start.runFrames(30);
        assertEquals(418, GameplayView.currentScreen.screenId);
        // This time nothing is tapped, and within 400 frames the countdown runs out to level
        // failed (405).
        start.runFrames(400);
        assertEquals(405, GameplayView.currentScreen.screenId);
    }
}
