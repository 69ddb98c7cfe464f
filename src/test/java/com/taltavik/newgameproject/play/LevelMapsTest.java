package com.taltavik.newgameproject.play;

import android.content.Context;
import android.view.KeyEvent;

import app.core.GamePrefs;
import app.menu.GameplayView;
import com.badlogic.gdx.Gdx;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.android.AndroidStart;
import com.taltavik.newgameproject.player.rides.PlayerTank;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A later launch whose last unlocked level is 2 (level 1 cleared) starts level 2, which loads and plays; G boards the tank beside
 * the player and D drives it to the finish switch (404), which unlocks level 3. Every level that can be started (those that level clear unlocks,
 * indices up to 29, and the bonus missions that a launch after level 29 picks) has its map in the game's files. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class LevelMapsTest {

    @Test
    public void laterLaunchPlaysAndClearsLevelTwo() throws Exception {
        // launchCount "1" marks a later launch, which starts at the last unlocked level, "2".
        RuntimeEnvironment.getApplication().getSharedPreferences("com.taltavik.RoadMayhem", Context.MODE_PRIVATE).edit().putString("lastLevelUnlocked_NEW", "2").putString("launchCount", "1").commit();
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        assertEquals(2, LevelManager.getCurrentLevel().getIndex());
        // G is pressed and released two frames apart, so it counts as one press.
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_G));
        start.runFrames(2);
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_G));
        assertTrue(start.runUntil(() -> GameplayView.gameWorld.getMainEntity() instanceof PlayerTank && ((PlayerTank) GameplayView.gameWorld.getMainEntity()).mode == PlayerTank.Mode.STAND, 300));
        // D is held and never released, so the tank keeps driving until 404 opens or 400 frames
        // pass.
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D));
        assertTrue(start.runUntil(() -> GameplayView.currentScreen != null && GameplayView.currentScreen.screenId == 404, 400));
        assertEquals("3", GamePrefs.getString("lastLevelUnlocked_NEW", ""));

        // Levels above 29 are checked only when bonusLevels lists them; other indices are never
        // started.
        for (int i = 0; i < LevelManager.levelList.size(); i++) {
            Level level = (Level) LevelManager.levelList.get(i);
            if (i <= 29 || Arrays.asList(LevelManager.bonusLevels).contains(i))
                assertTrue(LevelManager.getMapPath(level), Gdx.files.internal(LevelManager.getMapPath(level)).exists());
        }
    }
}
