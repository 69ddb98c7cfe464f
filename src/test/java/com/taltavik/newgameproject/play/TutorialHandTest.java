package com.taltavik.newgameproject.play;

import app.core.GamePrefs;
import app.powerups.PowerUpManager;
import com.taltavik.newgameproject.android.AndroidStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * On a first launch, level 0 shows PowerUpManager's tutorial hand once (it leaves
 * when its animation ends) and keeps the idle hand for the first power-up while POWERUP_TUT_SHOWN
 * is not saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class TutorialHandTest {

    @Test
    public void firstLaunchShowsTheTutorialHandOnce() throws Exception {
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        // Both hands are up as soon as play starts.
        assertNotNull(PowerUpManager.tutorialHand);
        assertNotNull(PowerUpManager.idleHand);
        assertFalse(PowerUpManager.isTutorialShown());
        // The flag is unsaved or saved as "false"; either reads as "false" here.
        assertEquals("false", GamePrefs.getString("POWERUP_TUT_SHOWN", "false"));
        // 60 frames give the tutorial animation time to end; the idle hand stays.
        start.runFrames(60);
        // the hand's "tutorial" animation has ended: it is gone
        assertNull(PowerUpManager.tutorialHand);
        assertNotNull(PowerUpManager.idleHand);
    }
}
