package com.taltavik.newgameproject.play;

import app.core.GamePrefs;
import app.dialog.DialogView;
import app.gameobjects.PlayerProgress;
import app.menu.GameplayView;

import app.powerups.PowerUpManager;

import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.taltavik.gamemanager.FrameSprite;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.ShieldObject;
import com.taltavik.newgameproject.android.AndroidStart;
import com.taltavik.newgameproject.android.LevelFailedTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import soldabex.SkinItem;
import soldabex.SoldaBexScreen;

import static com.taltavik.newgameproject.play.EnergyTest.top;
import static com.taltavik.newgameproject.play.LevelClearTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * With showShipSelect from the stand-in server (standin-skins), level 0 from level select
 * opens the skin select (531); coins buy and equip skin P2, too few coins for P3 show a message,
 * coins buy and equip the shield, and Play starts level 0 (500) with P2's skeleton. The
 * shield tapped in the HUD is in the level once; P2 stays on after a level failed, and a trial of P3
 * gives way to P2 at the next level clear.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class SkinSelectTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own start; open() uses it
     * too.
     */
    final AndroidStart start = new AndroidStart();

    @Test
    public void coinsBuyAndEquipThenPlayWearsTheSkin() throws Exception {
        // These properties stay set for later tests in the same JVM, and they must be set before
        // the launch.
        System.setProperty("start.server", "true");
        System.setProperty("standin.data", "src/test/resources/standin-skins");
        start.launch(false);
        start.runUntilPlay(1500);
        // pause, exit, "Quit?" yes: level select; then level 0
        for (int[] xy : new int[][]{{684, 36}, {325, 640}, {245, 732}, {360, 1130}}) {
            tap(start, xy[0], xy[1]);
            start.runFrames(60);
        }
        // True only if the skin select appears within 300 frames.
        assertTrue(start.runUntil(() -> GameManager.currentCanvas instanceof SoldaBexScreen, 300));
        SoldaBexScreen screen = (SoldaBexScreen) GameManager.currentCanvas;
        // The coins add up: 200, minus 100 for P2, leaves 100, then minus 100 for the shield
        // leaves 0. P3 costs 1000 and stays out of reach.
        assertEquals(200, GameProgress.getCoins());
        // plane 2 (100 coins): its card opens, its coin box buys and equips it
        open(screen.planeSlots[1].animator, 380, 540);
        tap(start, 338, 615);
        start.runFrames(10);
        assertEquals(100, GameProgress.getCoins());
        assertEquals("P2", GamePrefs.getString("EquippedSkin", ""));
        assertEquals("true", GamePrefs.getString("P2_unlocked", ""));
        // plane 3 (1000 coins): too few, a message and no sale
        open(screen.planeSlots[2].animator, 560, 540);
        tap(start, 518, 615);
        // The message appears as a DialogView on top of the screen.
        assertTrue(start.runUntil(() -> top() instanceof DialogView, 30));
        assertEquals(100, GameProgress.getCoins());
        // The default "false" lets an absent key pass as not unlocked.
        assertEquals("false", GamePrefs.getString("P3_unlocked", "false"));
        // Closes the message; top() is null once it is gone.
        tap(start, 360, 732);
        assertTrue(start.runUntil(() -> top() == null, 60));
        // the shield (100 coins): its coin box buys and equips it
        open(screen.boosterSlots[1].animator, 380, 890);
        tap(start, 338, 965);
        start.runFrames(10);
        assertEquals(0, GameProgress.getCoins());
        assertEquals("shield", GamePrefs.getString("EquippedBooster", ""));
        // Play: level 0 with P2's skeleton
        tap(start, 360, 1120);
        assertTrue(start.runUntil(() -> GameManager.currentCanvas instanceof GameplayView, 120));
        // The canvas switch comes first, then the wait for play.
        start.runUntilPlay(1500);
        assertEquals("P2", PlayerProgress.getEquippedSkin());
        // The path of the first texture of the player skeleton's atlas, which must lie under P2's
        // folder. The path also serves as the failure message.
        String atlas = ((FileTextureData) AnimationIds.playerSkeletonAnim.atlas.getTextures().first().getTextureData()).getFileHandle().path();
        assertTrue(atlas, atlas.contains("Player/Skin/P2/"));
        // The shield from the HUD is in the level once (not updated and drawn twice)
        FrameSprite icon = PowerUpManager.PowerUp.getSprite((PowerUpManager.PowerUp) PowerUpManager.powerUpsByName.get("shield"));
        tap(start, (int) ((icon.minX + icon.maxX) / 2), (int) ((icon.minY + icon.maxY) / 2));
        assertTrue(start.runUntil(() -> ShieldObject.getInstance() != null, 30));
        // Two frames let the shield join the level. frequency 1 means it is in allEntities once,
        // not added twice.
        start.runFrames(2);
        assertEquals(1, java.util.Collections.frequency(com.taltavik.gamemanager.LevelManager.getInstance().allEntities.items, ShieldObject.getInstance()));
        // a level failed, Level Select: the bought P2 stays on
        LevelFailedTest.die(start);
        // After a level failed, (290, 640) leads to level select 505.
        tap(start, 290, 640);
        assertTrue(start.runUntil(() -> GameManager.currentCanvas.platformType == 505, 120));
        assertEquals("P2", GamePrefs.getString("EquippedSkin", ""));
        // level 0 again, a trial of P3 (what its rewarded video grants) ends at the level's clear
        tap(start, 360, 1130);
        assertTrue(start.runUntil(() -> GameManager.currentCanvas instanceof SoldaBexScreen, 300));
        ((SoldaBexScreen) GameManager.currentCanvas).planeSlots[2].onRewardGranted();
        assertEquals("P3", PlayerProgress.getEquippedSkin());
        tap(start, 360, 1120);
        assertTrue(start.runUntil(() -> GameManager.currentCanvas instanceof GameplayView, 120));
        start.runUntilPlay(1500);
        tap(start, 216, 192);
        assertTrue(start.runUntil(() -> GameplayView.currentScreen != null && GameplayView.currentScreen.screenId == 404, 120));
        // P2 comes back both in memory and in the prefs, and the trial flag is cleared.
        assertEquals("P2", PlayerProgress.getEquippedSkin());
        assertEquals("P2", GamePrefs.getString("EquippedSkin", ""));
        assertEquals("false", GamePrefs.getString("P3_tempUnlocked", ""));
    }

    /** Taps a card and waits until it shows its offer (outIdle). */
    void open(com.taltavik.platform.SpineSkeleton card, int x, int y) throws InterruptedException {
        tap(start, x, y);
        // Waits up to 60 frames for the card's outIdle animation, and fails otherwise.
        assertTrue(start.runUntil(() -> card.animationId == SkinItem.outIdleAnim, 60));
    }
}
