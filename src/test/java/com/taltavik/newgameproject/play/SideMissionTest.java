package com.taltavik.newgameproject.play;

import app.core.GamePrefs;
import app.menu.GameplayView;
import app.mission.SideMissionGroup;
import app.mission.SideMissionManager;

import com.taltavik.newgameproject.DifficultyManager;
import com.taltavik.newgameproject.android.AndroidStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The start selects two side missions per area and saves them (N_SELECTED_MISSIONS) with the
 * wave each mission holds; the HUD's NEXT button clears level 0 (404) and the difficulty streak counts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class SideMissionTest {

    @Test
    public void selectedMissionsSavedWithTheirWaveAndClearCountsStreak() throws Exception {
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        // There are ten groups, one per area, and they are numbered from 1 to 10.
        assertEquals(10, SideMissionManager.sideMissionGroups.size());
        for (int g = 1; g <= 10; g++) {
            SideMissionGroup group = SideMissionManager.getMission(g);
            // The key looks like "3_SELECTED_MISSIONS" and its value is split on "_". There are 8
            // parts: 2 missions with 4 fields each. Mission i's id sits at i*4 and its wave at
            // i*4+1, so mission 1 uses parts 4 and 5.
            String[] saved = GamePrefs.getString(g + "_SELECTED_MISSIONS", "").split("_");
            assertEquals(8, saved.length);
            for (int i = 0; i < 2; i++) {
                SideMissionGroup.SideMission m = (SideMissionGroup.SideMission) group.selectedMissions.get(i);
                assertEquals(m.missionId, saved[i * 4]);
                assertEquals("" + m.waveIndex, saved[i * 4 + 1]);
            }
        }
        start.runFrames(50);
        // The streak is 0 before the clear and 1 after it.
        assertEquals(0f, DifficultyManager.difficultyStreak, 0f);
        // The HUD's NEXT button at (216, 192).
        LevelClearTest.tap(start, 216, 192);
        start.runFrames(20);
        assertEquals(404, GameplayView.currentScreen.screenId);
        assertEquals(1f, DifficultyManager.difficultyStreak, 0f);
    }
}
