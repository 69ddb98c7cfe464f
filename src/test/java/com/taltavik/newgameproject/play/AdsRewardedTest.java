package com.taltavik.newgameproject.play;

import app.dialog.DialogView;
import app.gameobjects.PlayerCharacter;
import app.menu.GameplayView;

import com.taltavik.gamemanager.CanvasObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.android.AndroidStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Double Coins on the level-failed screen (405) asks for a rewarded video; the ad stand-ins have
 * no fill, so the game's no-video path runs: the "No Video" message shows and no coins are given.
 * On the way, the level's start, its failure and the rewarded ad are logged to analytics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class AdsRewardedTest {

    @Test
    public void doubleCoinsWithNoFillGivesNothing() throws Exception {
        // an ads build (editorMode keeps ads off)
        GameConfigManager.editorMode = false;
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        start.runFrames(100);
        PlayerCharacter player = GameplayView.gameWorld.getMainEntity();
        player.takeDamage(null, player.maxHP);
        start.runFrames(30);
        // save-me (418) comes first: its back box (430 640) goes on to the level-failed screen
        assertEquals(418, GameplayView.currentScreen.screenId);
        AdsNoInternetTest.tap(start, "430", "640");
        start.runFrames(90);
        assertEquals(405, GameplayView.currentScreen.screenId);
        int coins = GameProgress.getCoins();
        // the skeleton's boxes lie in a row at y 640: watchAds 360
        AdsNoInternetTest.tap(start, "360", "640");
        start.runFrames(60);
        assertEquals("DoubleEarnedReward", GameConfigManager.rewardPlacement);
        boolean noVideo = false;
        for (int i = 0; i < GameManager.currentCanvas.getEntities().size(); i++) {
            Object e = GameManager.currentCanvas.getEntities().get(i);
            noVideo |= e instanceof DialogView && ((CanvasObject) e).platformType == 2;
        }
        assertTrue(noVideo);
        assertEquals(coins, GameProgress.getCoins());
        assertEquals(405, GameplayView.currentScreen.screenId);
        // The screens' events reach the analytics stand-in (the device log)
        for (String event : new String[]{"Level_Start", "Level_Fail", "rewarded_ad"})
            assertTrue(event, ShadowLog.getLogsForTag("FA").stream().anyMatch(l -> l.msg.startsWith("Logging event: " + event + " ")));
    }
}
