/*
 * Keeps a static list of ten side mission groups built from jsonFiles/sideMission.json, together
 * with the reward state used for timing and unlock checks. load must run before the lookups, which
 * take a 1-based group id and read index id - 1. After building the groups, load attaches each
 * level to the group that matches its area id.
 */
package app.mission;

import app.core.ObjectList;
import app.rewards.RewardState;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;

public class SideMissionManager {
    public static ObjectList sideMissionGroups;
    public static RewardState progress;

    /**
     * The side mission's goal is reached (GameProgress.tryContinueLevel then shows its screen). The
     * tree keeps no count of the goal's progress during a level, so it never is: false.
     */
    public static boolean isMissionComplete() {
        return false;
    }

    /**
     * The reward is ready only when progress is set, readyTime is neither -1 nor -999, and the
     * game timer has reached readyTime.
     */
    public static boolean isRewardReady() {
        if (progress != null && progress.readyTime != -1 && progress.readyTime != -999) {
            if (GameProgress.getTimerValue() >= progress.readyTime) {
                return true;
            }
        }
        return false;
    }

    /**
     * A set unlockLevel unlocks every value at or above it. For example, with unlockLevel 4,
     * isUnlocked(5) is true and isUnlocked(3) is false.
     */
    public static boolean isUnlocked(int message) {

        if(progress == null){
            return false;
        }

        if (progress.unlockLevel == -999) {
            return false;
        } else {
            if(progress.unlockLevel <= message){
                return true;
            }

            return false;
        }
    }
    /**
     * Ids are 1-based, so id 1 returns the first group.
     */
    public static SideMissionGroup getMission(int messageID) {
        return (SideMissionGroup) sideMissionGroups.get(messageID - 1);
    }

    /**
     * Searches all of the group's missions, not only the selected ones. It returns the cost of the
     * first mission with the given type, or 0 when there is none.
     */
    public static int getStaminaCost(int messageID, int challengeType) {
        SideMissionGroup group = (SideMissionGroup) sideMissionGroups.get(messageID - 1);
        for (int selectedMissionRef = 0; selectedMissionRef < group.allMissions.size(); selectedMissionRef++) {
            if (((SideMissionGroup.SideMission) group.allMissions.get(selectedMissionRef)).challengeType == challengeType) {
                return ((SideMissionGroup.SideMission) group.allMissions.get(selectedMissionRef)).staminaCost;
            }
        }
        return 0;
    }

    /**
     * Clears progress, then builds groups 1 to 10 from the first ten entries under the JSON root's
     * first child. Fewer entries make the loop fail.
     */
    public static void load() {
        progress = null;
        JsonReader reader = new JsonReader();
        JsonValue root = reader.parse(Gdx.files.internal("jsonFiles/sideMission.json"));
        sideMissionGroups = new ObjectList();

        for (int i = 0; i < 10; i++) {
            SideMissionGroup group = new SideMissionGroup(i + 1, root.get(0).get(i));
            sideMissionGroups.add(group);
        }


        ObjectList levelList = LevelManager.levelList;
        // Levels from index 2 on are attached. Each level's area id must parse as an int from 1 to
        // 10.
        for (int i = 2; i < levelList.size(); i++) {
            int id = Integer.parseInt(((Level) levelList.get(i)).getAreaId());
            SideMissionGroup group = (SideMissionGroup) sideMissionGroups.get(id - 1);
            group.attachLevel((Level) levelList.get(i));
        }
    }

}
