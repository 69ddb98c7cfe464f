package com.taltavik.newgameproject.android;

import app.core.GamePrefs;
import app.menu.GameplayView;

import com.taltavik.gamemanager.GameManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The HUD pause button opens the pause screen (401); its music, sound and vibration buttons save
 * their settings off, and exit with "Yes" on the "Quit?" dialog leaves for level select (505).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class PauseTest {

    @Test
    public void pauseTogglesSettingsAndQuitsToLevelSelect() throws Exception {
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        start.runFrames(50);
        // The frame field "250" is ignored; the tap hits the HUD's top-right corner.
        start.feed(new String[]{"250", "tap", "684", "36"});
        start.runFrames(40);
        assertEquals(401, GameplayView.currentScreen.screenId);
        // the skeleton's boxes lie in a row at y 640: resume 185, restart 255, exit 325, sound 395, music 465, vibration 535
        for (String x : new String[]{"465", "395", "535"}) {
            start.feed(new String[]{"", "tap", x, "640"});
            start.runFrames(40);
        }
        // Settings are saved as the strings "true" or "false"; the default "" makes a missing key
        // fail the check.
        assertEquals("false", GamePrefs.getString("storageMusic", ""));
        assertEquals("false", GamePrefs.getString("storageSFX", ""));
        assertEquals("false", GamePrefs.getString("storageVibration", ""));
        start.feed(new String[]{"", "tap", "325", "640"});
        start.runFrames(60);
        // "Yes" of the in-game dialog
        start.feed(new String[]{"", "tap", "245", "732"});
        start.runFrames(40);
        assertEquals(505, GameManager.currentCanvas.platformType);
    }
}
