package com.taltavik.newgameproject;

/**
 * State of the mission being played: the map of a side mission (newgameproject.LevelManager reads
 * it from SideMissionManager.progress in the survive and time-attack modes) and the mission's
 * level number, which reset clears when the player leaves a level.
 */
public class MissionState {
    public static int levelNumber;

    public String mapPath;

    public static void reset() {
        // Only the static level number is cleared; each instance's mapPath stays as it was.
        levelNumber = 0;
    }
}
