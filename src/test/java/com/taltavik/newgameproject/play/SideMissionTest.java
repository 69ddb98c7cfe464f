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
        assertEquals(10, SideMissionManager.sideMissionGroups.size());
        for (int g = 1; g <= 10; g++) {
            SideMissionGroup group = SideMissionManager.getMission(g);
            String[] saved = GamePrefs.getString(g + "_SELECTED_MISSIONS", "").split("_");
            assertEquals(8, saved.length);
            for (int i = 0; i < 2; i++) {
                SideMissionGroup.SideMission m = (SideMissionGroup.SideMission) group.selectedMissions.get(i);
                assertEquals(m.missionId, saved[i * 4]);
                assertEquals("" + m.waveIndex, saved[i * 4 + 1]);
            }
        }
        start.runFrames(50);
        assertEquals(0f, DifficultyManager.difficultyStreak, 0f);
        LevelClearTest.tap(start, 216, 192);
        start.runFrames(20);
        assertEquals(404, GameplayView.currentScreen.screenId);
        assertEquals(1f, DifficultyManager.difficultyStreak, 0f);
    }

    /**
     * A side mission's wave and position saved with saveProgress are read back from
     * N_SELECTED_MISSIONS when the start builds the areas' groups again (SideMissionManager.load),
     * and saved again as they were. Saved preferences are written out at the end of a frame.
     */
    @Test
    public void savedMissionPositionIsKeptWhenGroupsAreBuiltAgain() throws Exception {
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        SideMissionGroup.SideMission m = (SideMissionGroup.SideMission) SideMissionManager.getMission(1).selectedMissions.get(1);
        m.saveProgress(m.waveIndex, 120f, 340f);
        start.runFrames(1); // the frame writes the saved preferences out
        SideMissionManager.load();
        start.runFrames(1);
        SideMissionGroup.SideMission again = (SideMissionGroup.SideMission) SideMissionManager.getMission(1).selectedMissions.get(1);
        assertEquals(m.missionId, again.missionId);
        assertEquals(m.waveIndex, again.waveIndex);
        assertEquals(120f, again.savedPosX, 0f);
        assertEquals(340f, again.savedPosY, 0f);
        String[] saved = GamePrefs.getString("1_SELECTED_MISSIONS", "").split("_");
        assertEquals("120.0", saved[6]);
        assertEquals("340.0", saved[7]);
    }
}
