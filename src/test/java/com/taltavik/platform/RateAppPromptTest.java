/*
 * Starts a headless game and calls GameGDX.shouldShowRateApp with the launch count and rate flag
 * written straight into GamePrefs.
 */
package com.taltavik.platform;

import app.core.GamePrefs;
import app.core.HeadlessGame;
import com.taltavik.newgameproject.GameConfigManager;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rate-app prompt rule over the launch counter that GameManager.onLaunch keeps in GamePrefs. */
public class RateAppPromptTest {
    private GameGDX game;

    @Before
    public void setUp() throws Exception {
        HeadlessGame.start();
        game = new GameGDX(null);
    }

    @Test
    public void promptsOnEveryNthLaunchUntilTheAppIsRated() {
        // ratePromptChance is static and shared, so each test sets it. With 3, a count of 6
        // prompts and 7 does not; after "done" is saved, even 9 gives no prompt.
        GameConfigManager.ratePromptChance = 3;
        GamePrefs.putString("launchCount", "6");
        assertTrue(game.shouldShowRateApp());
        GamePrefs.putString("launchCount", "7");
        assertFalse(game.shouldShowRateApp());

        GamePrefs.putString("rateApp", "done");
        GamePrefs.putString("launchCount", "9");
        assertFalse(game.shouldShowRateApp());
    }

    @Test
    public void zeroChanceCountsAsEveryLaunch() {
        GameConfigManager.ratePromptChance = 0;
        GamePrefs.putString("launchCount", "7");
        assertTrue(game.shouldShowRateApp());
        // The check itself turned the zero into 1, so the setting stays changed afterwards.
        assertEquals(1, GameConfigManager.ratePromptChance);
    }
}
