package com.taltavik.newgameproject.android;

import app.menu.GameplayView;
import app.screens.LoadingScreen2;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.LevelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The program's start: a fresh install boots through AndroidLauncher and plays level 0. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class StartTest {

    /**
     * A fresh install is the default here, since this test writes no saved preferences before
     * launch.
     */
    @Test
    public void freshInstallBootsIntoTheFirstLevel() throws Exception {
        AndroidStart start = new AndroidStart();
        start.launch(false);
        // the splash waits on the wall clock, and the loading thread runs on it
        assertTrue(start.runUntil(() -> GameManager.currentCanvas instanceof GameplayView, 300));
        assertEquals(500, GameManager.currentCanvas.platformType);
        assertTrue(GameplayView.currentScreen instanceof LoadingScreen2);
        // LoadingScreen2 loads level 0 on the loading thread, then play begins
        start.runUntilPlay(1500);
        assertTrue(GameManager.currentCanvas instanceof GameplayView);
        // No current screen means nothing overlays play, and the canvas is still the GameplayView.
        assertNull(GameplayView.currentScreen);
        assertEquals(0, LevelManager.getCurrentLevel().getIndex());
    }
}
