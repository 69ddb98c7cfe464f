/*
 * Startup points at the local server with the rating data, and the HUD tap clears level 0. A
 * three-star pick with resume must then mark the app rated, log the rating event with its value
 * and leave one thank-you entity on the canvas, with no activity started.
 */
package com.taltavik.newgameproject.play;

import app.core.GamePrefs;
import app.menu.GameplayView;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.android.AndroidStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import static com.taltavik.newgameproject.play.LevelClearTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * With rateMeLevel 0 from the stand-in server, three stars at level 0's clear log
 * BadRating, thank the player and open no store page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class RatingBadTest {

    @Test
    public void fewerStarsThankAndLogBadRating() throws Exception {
        // Both properties are set before the AndroidStart is built and launched, so the start-up
        // reads them.
        System.setProperty("start.server", "true");
        System.setProperty("standin.data", "src/test/resources/standin-rating");
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        start.runFrames(50);
        // Confirms that the server's config arrived before the clear, since the prompt at level 0
        // depends on it.
        assertEquals(0, GameConfigManager.rateMeLevel);
        // (216, 192) is the HUD's NEXT button, the same tap LevelClearTest uses to finish the
        // level.
        tap(start, 216, 192);
        start.runFrames(40);
        assertEquals(404, GameplayView.currentScreen.screenId);
        // star 3 (319, 690), then the resume button (358, 816)
        tap(start, 330, 690);
        // Twenty frames let the star pick register before resume is pressed.
        start.runFrames(20);
        tap(start, 358, 816);
        start.runFrames(20);
        assertEquals("rated", GamePrefs.getString("rateApp", ""));
        // ShadowLog keeps Android log output by tag; a match needs a message that starts with the
        // event name and carries the rating of 3.
        assertTrue(ShadowLog.getLogsForTag("FA").stream().anyMatch(l -> l.msg.startsWith("Logging event: BadRating") && l.msg.contains("UserRating=3")));
        // the "Thank you for rating." message
        assertEquals(1, GameManager.currentCanvas.getEntities().size());
        // No started intent means no store page was opened.
        assertNull(shadowOf(start.activity).getNextStartedActivity());
    }
}
