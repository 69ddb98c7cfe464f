package app.rewards;

import app.mission.SideMissionGroup;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.MissionState;

/**
 * The side mission being played in an unlimited mode (SideMissionManager.progress): its group, the
 * mission itself (goal, multipliers, power limits, cash and gold reward) and the level it belongs
 * to.
 */
public class RewardState extends MissionState {
    /**
     * All three start null, so a state read before a mission is chosen has no group, mission or
     * level.
     */
    public SideMissionGroup missionList;
    public SideMissionGroup.SideMission currentMission;
    public Level currentLevel;
    /** The missions whose reward the mission clear screens have paid out (recorded only). */
    public app.core.ObjectList rewards = new app.core.ObjectList();
    /** When the reward becomes ready; -999 when no reward timer is set (nothing in the tree sets one). */
    public long readyTime = -999;
    /** The lowest level that unlocks the reward; -999 while locked (nothing in the tree sets one). */
    public int unlockLevel = -999;
}
