/*
 * Holds the side missions of one area group and persists which of them are selected. The
 * constructor turns every JSON child into a SideMission, then restores the selection from
 * preferences or draws a new one. The selection is stored under "<id>_SELECTED_MISSIONS" as one
 * "_"-joined string of four fields per mission: id, wave index, x and y. For that reason no
 * mission id may contain "_". replaceMission and persistMissions rewrite the whole string, while
 * SideMission.saveProgress edits a single mission's fields in place. Throughout, -999 marks a wave
 * index or position that has not been set.
 */
package app.mission;

import app.core.GamePrefs;
import app.core.ObjectList;
import app.core.PlatformService;
import app.shop.TimeFormat;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.ShuffleBag;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.Level;

public class SideMissionGroup {

    public ObjectList levels; // levels that are related to this side mission group
    public int groupId;
    /**
     * Every mission parsed from the JSON, in file order. replaceMission reads indices 0 to 2, so
     * it needs at least three missions.
     */
    public ObjectList allMissions;
    /**
     * The missions currently offered, as references into allMissions, so hasChallenge and
     * saveProgress see the same objects.
     */
    public ObjectList selectedMissions;
    /**
     * Draws indices 0 to 2 into allMissions when no selection has been saved yet.
     */
    public ShuffleBag slotIndices;
    public float defaultTimer = 10;
    public ShuffleBag challengeTypes = new ShuffleBag(new Integer[]{1005, 1007, 1006});
    public String selectedKey; // stores selected side mission ids along with saved waves and positions
    /**
     * Read from preferences under gameOverKey when the group is built; it defaults to 0 when
     * nothing has been saved.
     */
    public int gameOverCount;
    public final String gameOverKey;

    /**
     * One mission's settings, parsed from a JSON child whose name becomes the mission id.
     */
    public class SideMission {
        public String missionId;
        public int challengeType;
        public float[] waves;
        public float[] timers;

        public float hpMultiplier;
        public float xpMultiplier;
        public float cashMultiplier;
        public float cash;
        public float gold;
        public int staminaCost;

        /**
         * -999 means no wave has been chosen and no position has been saved.
         */
        public int waveIndex = -999;
        public float savedPosX = -999;
        public float savedPosY = -999;

        public float riflePower;
        public float pistolPower;
        public float meleePower;

        public String goalTitle;
        public String goalDescription;

        public SideMission(JsonValue sideMissionJson) {
            missionId = sideMissionJson.name;
            // BossChallenge maps to 1005, WaveChallenge to 1006 and TimeChallenge to 1007. Any
            // other name leaves challengeType at 0, and buildGoalText then treats it as a timed
            // goal.
            if (missionId.equals("BossChallenge")) {
                challengeType = 1005;
            } else if (missionId.equals("TimeChallenge")) {
                challengeType = 1007;
            } else if (missionId.equals("WaveChallenge")) {
                challengeType = 1006;
            }
            // "Waves" and "Timer" are comma-separated number lists. For example, "5,10,15" gives
            // {5, 10, 15}.
            waves = parseFloats(sideMissionJson.getString("Waves"));
            timers = parseFloats(sideMissionJson.getString("Timer"));
            // At this point waveIndex still holds its -999 initializer, so a random index below
            // waves.length is drawn right away.
            if(waveIndex == -999){
                if(waves != null){
                    waveIndex = PlatformService.randomIntBelow(waves.length);
                }
            }

            // For wave challenges the timers are replaced by one -999 per wave. This keeps
            // timers.length equal to waves.length, which randomizeWave relies on to draw an index
            // that is valid for waves.
            if (sideMissionJson.name.equals("WaveChallenge")) {
                timers = new float[waves.length];
                for (int i = 0; i < waves.length; i++) {
                    timers[i] = -999;
                }
            }

            // These fields are required. A missing or non-numeric value makes the constructor
            // throw.
            hpMultiplier = Float.parseFloat(sideMissionJson.getString("hpMultiplier"));
            xpMultiplier = Float.parseFloat(sideMissionJson.getString("xpMultiplier"));
            cashMultiplier = Float.parseFloat(sideMissionJson.getString("cashMultiplier"));
            cash = Float.parseFloat(sideMissionJson.getString("cash"));
            gold = Float.parseFloat(sideMissionJson.getString("gold"));
            staminaCost = Integer.parseInt(sideMissionJson.getString("staminaCost"));
            // When GameConfigManager.configLoaded is set, every mission built afterwards costs no
            // stamina.
            if(GameConfigManager.configLoaded){
                staminaCost = 0;
            }
            // The weapon powers are optional. A failure keeps the values parsed before it and
            // leaves the rest at 0.
            try {
                riflePower = Float.parseFloat(sideMissionJson.getString("riflePower"));
                pistolPower = Float.parseFloat(sideMissionJson.getString("pistolPower"));
                meleePower = Float.parseFloat(sideMissionJson.getString("meleePower"));

            } catch (Exception e) {
            }
            buildGoalText();
        }

        /**
         * Splits the text on "," and parses each piece as a float; any piece that is not a number
         * throws.
         */
        public float[] parseFloats(String listToRead){
            String[] waveSubArray = GeometryUtils.splitByRegex(listToRead, ",");
            float[] retVal = new float[waveSubArray.length];
            for (int waveRef = 0; waveRef < retVal.length; waveRef++) {
                retVal[waveRef] = Float.parseFloat(waveSubArray[waveRef]);
            }
            return retVal;
        }
        /**
         * Returns null until buildGoalText has run.
         */
        public String getGoalText(){
            return goalDescription;
        }
        /**
         * The wave and timed branches index waves and timers with waveIndex, so it must be a valid
         * index by then. For example, a TimeChallenge with waves {5,10,15}, timers {60,90,120} and
         * waveIndex 1 gives "Complete wave 10 within " plus TimeFormat.format(90).
         */
        public void buildGoalText(){
            if(waveIndex == -999){
                goalTitle = " ";
            }
            if(challengeType == 1005){
                goalTitle = "Defeat the boss";
                goalDescription = "Goal: Defeat the boss";
            } else if (challengeType == 1006) {
                goalTitle = "Complete wave " + (int)waves[waveIndex];
                goalDescription = "Goal: Wave " + (int)waves[waveIndex];
            } else {
                goalTitle = "Complete wave " + (int)waves[waveIndex] + " within " + TimeFormat.format((int)timers[waveIndex]);
                goalDescription = "Goal: Wave  " + (int)waves[waveIndex];
            }
        }

        /**
         * Rewrites the wave index and position of this mission's entry in the saved string,
         * stepping through the entries four fields at a time. The mission's own fields change only
         * when its id is found. Other entries are kept as they are, so "A_1_-999.0_-999.0" becomes
         * "A_2_3.5_4.0" for saveProgress(2, 3.5f, 4f).
         */
        public void saveProgress( int waveIndex, float x, float y) {
            // saved entries are groups of four: id, wave index, x, y
            String[] missionDataFromMemcard = GeometryUtils.splitByRegex(GamePrefs.getString(selectedKey, ""), "_");
            for (int i = 0; i < missionDataFromMemcard.length; i+=4) {
                if (missionDataFromMemcard[i].equals(this.missionId)) {
                    missionDataFromMemcard[i + 1] = waveIndex + "";
                    missionDataFromMemcard[i + 2] = x + "";
                    missionDataFromMemcard[i + 3] = y + "";
                    savedPosX = x;
                    savedPosY = y;
                    this.waveIndex = waveIndex;
                }
            }
            // Joins the fields back with "_" between them and no trailing separator.
            String missionData = "";
            for (int i = 0; i < missionDataFromMemcard.length; i++) {
                missionData += missionDataFromMemcard[i] ;
                if(i != missionDataFromMemcard.length - 1) {
                    missionData += "_";
                }
            }
            GamePrefs.putString(selectedKey, missionData);
        }
        /**
         * The range comes from timers.length. For wave challenges that equals the number of waves;
         * for the other types it is the length of the Timer list.
         */
        public void randomizeWave(){
            waveIndex = PlatformService.randomIntBelow(timers.length);
        }
    }

    /**
     * Called by SideMissionManager.load for each level whose area id matches this group.
     */
    public void attachLevel(Level l) {
        levels.add(l);
    }

    /**
     * Checks only the selected missions, not allMissions.
     */
    public boolean hasChallenge(int challengeType) {
        for (int i = 0; i < selectedMissions.size(); i++) {
            if (((SideMission) selectedMissions.get(i)).challengeType == challengeType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false as soon as any attached level reports isUnlocked, and true when the list is
     * empty.
     */
    public boolean allLevelsComplete() {
        for (int missionRef = 0; missionRef < levels.size(); missionRef++) {
            if(((Level) levels.get(missionRef)).isUnlocked()){
                return false;
            }
        }
        return true;
    }

    /**
     * The replacement is chosen from the first three missions. If 0 and 1 are selected it is 2; if
     * 1 and 2 are selected it is 0; otherwise it is 1. For example, with {0, 2} selected, mission
     * 1 is added.
     */
    public void replaceMission(SideMission missionToRemove){
        SideMission newMission;
        if((selectedMissions.contains(allMissions.get(0)) && selectedMissions.contains(allMissions.get(1)))){
            newMission = (SideMission) allMissions.get(2);
        } else if((selectedMissions.contains(allMissions.get(2)) && selectedMissions.contains(allMissions.get(1)))){
            newMission = (SideMission) allMissions.get(0);
        } else {
            newMission = (SideMission) allMissions.get(1);
        }

        selectedMissions.remove(missionToRemove);
        // Clearing the removed mission's wave and position means persistMissions draws a fresh
        // wave for it the next time it is selected.
        missionToRemove.waveIndex = -999;
        missionToRemove.savedPosX = missionToRemove.savedPosY = -999;
        selectedMissions.add(newMission);
         persistMissions();
    }

    /**
     * Writes "id_wave_x_y_" for each selected mission, so every group, including the last, ends
     * with "_". An unset wave index is randomized first, and that draw is kept on the mission as
     * well as saved.
     */
    public final void persistMissions(){
        String missionData = "";
        for (int missionRef = 0; missionRef < selectedMissions.size(); missionRef++) {
            missionData += ((SideMission) selectedMissions.get(missionRef)).missionId + "_";
            int waveIndex = ((SideMission) selectedMissions.get(missionRef)).waveIndex;
            if(waveIndex == -999){
                ((SideMission) selectedMissions.get(missionRef)).randomizeWave();
                waveIndex = ((SideMission) selectedMissions.get(missionRef)).waveIndex;
            }
            missionData += waveIndex + "_";
            missionData += ((SideMission) selectedMissions.get(missionRef)).savedPosX + "_";
            missionData += ((SideMission) selectedMissions.get(missionRef)).savedPosY + "_";
        }
        GamePrefs.putString(selectedKey, missionData);
    }

    /**
     * The keys come from the id. For example, id 3 gives "3_SELECTED_MISSIONS" and
     * "3__GAMEOVER_COUNT".
     */
    public SideMissionGroup(int id, JsonValue json) {
        selectedKey = id + "_SELECTED_MISSIONS";
        gameOverKey = id + "__GAMEOVER_COUNT";
        gameOverCount = Integer.parseInt(GamePrefs.getString(gameOverKey,"0"));
        levels = new ObjectList();
        groupId = id;
        allMissions = new ObjectList();
        selectedMissions = new ObjectList();
        for (int missionRef = 0; missionRef < json.size; missionRef++) {
            SideMission mission = new SideMission(json.get(missionRef));
            allMissions.add(mission);
        }

        slotIndices = new ShuffleBag(new Integer[] { 0, 1, 2});

        // With no saved data, two different missions are drawn from the shuffle bag and saved with
        // the random wave each mission drew and unset positions.
        if(GamePrefs.getString(selectedKey,"").equals("")){
            selectedMissions.add(allMissions.get((Integer) slotIndices.next()));
            selectedMissions.add(allMissions.get((Integer) slotIndices.next()));

            String selection = "";
            for (int i = 0; i < selectedMissions.size(); i++) {
                // Each entry takes the form id_wave_-999_-999. Two missions give, for example,
                // "WaveChallenge_1_-999_-999_BossChallenge_0_-999_-999".
                selection += ((SideMission) selectedMissions.get(i)).missionId+"_"+((SideMission) selectedMissions.get(i)).waveIndex+ "_-999_-999";
                if(i != selectedMissions.size() - 1) {
                    selection += "_";
                }
            }
            GamePrefs.putString(selectedKey,selection);
        } else {
            //saved mode
            String[] data = GeometryUtils.splitByRegex(GamePrefs.getString(selectedKey,""),"_");
            // Saved ids not found in allMissions are skipped. The positions read here are saved
            // again with the wave index.
            for (int i = 0; i < data.length; i+=4) {
                // Each saved id selects the first mission with that id. Its fields are then
                // restored from the next three values. saveProgress writes them back, so a wave
                // index drawn in place of a saved -999 replaces the -999 in preferences.
                for (int j = 0; j < allMissions.size(); j++) {
                    if (((SideMission) allMissions.get(j)).missionId.equals(data[i])) {
                        selectedMissions.add(allMissions.get(j));
                        ((SideMission) allMissions.get(j)).waveIndex = Integer.parseInt(data[i+1]);
                        if(((SideMission) allMissions.get(j)).waveIndex == -999){
                            ((SideMission) allMissions.get(j)).randomizeWave();
                        }
                        ((SideMission) allMissions.get(j)).savedPosX = Float.parseFloat(data[i+2]);
                        ((SideMission) allMissions.get(j)).savedPosY = Float.parseFloat(data[i+3]);
                        ((SideMission) allMissions.get(j)).saveProgress(((SideMission) allMissions.get(j)).waveIndex, ((SideMission) allMissions.get(j)).savedPosX, ((SideMission) allMissions.get(j)).savedPosY);
                        // Stops at the first match, so each saved entry adds one mission at most.
                        break;
                    }
                }
            }

        }
    }
}
