package com.taltavik.newgameproject.play;

import app.menu.GameplayView;
import app.screens.LoadingScreen2;

import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.android.AndroidStart;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * On the pause screen (401) the music button stops the level's music and starts it again,
 * and restart asks first (dialog 3, "Restart?"): "Yes" reloads the level in view 500.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class PauseRestartTest {

    /**
     * Launches, waits up to 1500 frames for play, then 50 more so the level's music is playing
     * before the pause.
     */
    @Test
    public void musicToggleStopsMusicAndRestartAsksFirst() throws Exception {
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        start.runFrames(50);
        assertTrue(MusicManager.currentMusic.isPlaying());
        // The tap at the top right must open the pause screen 401; the assert below checks this.
        tap(start, 684, 36);
        start.runFrames(40);
        assertEquals(401, GameplayView.currentScreen.screenId);
        // the skeleton's boxes lie in a row at y 640: restart 255, music 465
        tap(start, 465, 640);
        start.runFrames(40);
        assertFalse(MusicManager.currentMusic.isPlaying());
        // A second tap on the same music box turns the music back on, so the button toggles.
        tap(start, 465, 640);
        start.runFrames(40);
        assertTrue(MusicManager.currentMusic.isPlaying());
        tap(start, 255, 640);
        start.runFrames(60);
        // Still 401: restart only opens its dialog and does not leave the pause screen.
        assertEquals(401, GameplayView.currentScreen.screenId);
        // "Yes" of the in-game dialog
        tap(start, 245, 732);
        start.runFrames(30);
        assertTrue(GameplayView.currentScreen instanceof LoadingScreen2);
    }

    static void tap(AndroidStart start, int x, int y) {
        // Queues the tap under the next frame, so it takes effect during the following runFrames
        // and not at once. computeIfAbsent keeps other events already queued for that frame.
        start.events.computeIfAbsent(start.frame + 1, k -> new ArrayList<>()).add(new String[]{"" + (start.frame + 1), "tap", "" + x, "" + y});
    }
}
