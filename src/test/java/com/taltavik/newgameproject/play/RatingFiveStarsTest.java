/*
 * Uses the same server-config start and level-0 clear as the bad-rating case, but here five stars
 * are picked. The test then reads the intent the activity started and checks that it is a view
 * action aimed at this package's store listing. Both the saved rated flag and the intent must
 * appear within the 20 frames after resume.
 */
package com.taltavik.newgameproject.play;

import android.content.Intent;

import app.core.GamePrefs;
import app.menu.GameplayView;

import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.android.AndroidStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.taltavik.newgameproject.play.LevelClearTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in server's config (src/test/resources/standin-rating: rateMeLevel 0) lets the
 * rating prompt show when level 0 is cleared (404); five stars and the resume button open the
 * game's store page through PlatformBridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class RatingFiveStarsTest {

    @Test
    public void fiveStarsOpenStorePage() throws Exception {
        // The properties go in before launch so the start-up picks up the server and its data
        // folder.
        System.setProperty("start.server", "true");
        System.setProperty("standin.data", "src/test/resources/standin-rating");
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        start.runFrames(50);
        // Checks the config's rateMeLevel first, since the prompt at level 0 depends on it.
        assertEquals(0, GameConfigManager.rateMeLevel);
        tap(start, 216, 192);
        start.runFrames(40);
        assertEquals(404, GameplayView.currentScreen.screenId);
        // The cast relies on screen 404 being a LevelClearScreen; the flag proves the prompt is up
        // before the star tap.
        assertTrue(((app.screens.LevelClearScreen) GameplayView.currentScreen).isRatingShown);
        // star 5 (467, 690), then the resume button (358, 816)
        tap(start, 480, 690);
        // Waits for the star pick before the resume tap, which acts on the chosen rating.
        start.runFrames(20);
        tap(start, 358, 816);
        start.runFrames(20);
        assertEquals("rated", GamePrefs.getString("rateApp", ""));
        // The shadow returns the intent the activity started, or null if none was started.
        Intent intent = shadowOf(start.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The data must name this activity's own package, so the check holds whatever the
        // application id is.
        assertEquals("market://details?id=" + start.activity.getPackageName(), intent.getDataString());
    }
}
