package com.taltavik.newgameproject.android;

import app.menu.GameplayView;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's lifecycle during play: the window's focus pauses and resumes the game; the Activity's
 * pause, and the back key, open the pause view 401.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class LifecycleTest {

    @Test
    public void pauseAndBackDuringPlayOpenThePauseView() throws Exception {
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        start.runFrames(20);
        assertTrue(GameManager.currentCanvas instanceof GameplayView);
        assertNull(GameplayView.currentScreen);

        // the window's focus: lost (a system dialog over the game) counts as paused, regained as running
        start.controller.windowFocusChanged(false);
        assertTrue(GameConfigManager.paused);
        start.controller.windowFocusChanged(true);
        assertFalse(GameConfigManager.paused);

        start.feed(new String[]{"", "pause"});
        start.feed(new String[]{"", "resume"});
        start.runFrames(5);
        assertEquals(401, GameplayView.currentScreen.screenId);

        // back on the pause view hides it, back during play opens it again
        start.feed(new String[]{"", "back"});
        start.runFrames(60);
        assertNull(GameplayView.currentScreen);
        start.feed(new String[]{"", "back"});
        start.runFrames(5);
        assertEquals(401, GameplayView.currentScreen.screenId);
    }
}
