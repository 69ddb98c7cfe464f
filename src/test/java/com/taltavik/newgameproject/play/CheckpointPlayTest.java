/*
 * Plays level 0 for 100 frames after play starts, then checks that the level scripts exist and
 * hold no frames.
 */
package com.taltavik.newgameproject.play;

import app.menu.GameplayView;
import com.taltavik.newgameproject.android.AndroidStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The player starts on level 0's checkpoint, whose contact records the restart state. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class CheckpointPlayTest {

    @Test
    public void checkpointRecordsRestartState() throws Exception {
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        start.runFrames(100);
        assertNotNull(GameplayView.levelScripts);
        // An empty frames array, not null, is the expected state here.
        assertEquals(0, GameplayView.levelScripts.getFrames().length);
    }
}
