/*
 * Keeps the game's level and mode state in static fields and drives level choice, saved progress
 * and map path lookup. startMode builds the mode list, reads the levels from levelInfo.json, loads
 * saved ranks, stars and unlock progress from GamePrefs, and then builds the bonus-mission pool.
 * After that, startLevelById, the boss-rush methods and startBonusMission set currentLevel.
 * Progress is stored as strings in GamePrefs: a rank string with two digits per level, the last
 * unlocked index, and star counts per level. Map paths come from currentMode and currentLevel, and
 * getMapPath and getMapPathForMode call each other for story mode 1001.
 */
package com.taltavik.newgameproject;

import app.action.ViewAction;
import app.config.MissionConfig;
import app.core.ConcurrentObjectMap;
import app.core.GamePrefs;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.PlatformService;
import app.debug.DebugManager;
import app.debug.GameLog;
import app.menu.SplashScreen;
import com.taltavik.newgameproject.MissionState;
import app.mission.SideMissionManager;
import player.Airstrike;
import app.gameobjects.PlayerProgress;
import app.shop.ConfigStore;
import app.shop.ShopManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.ShuffleBag;

import java.io.File;
import java.net.URISyntaxException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LevelManager {
    /**
     * Set to true by startBossRush and resetToFirstLevel, and cleared by resetStatics.
     */
    public static boolean resetPending = false;
    /**
     * Highest level index the player may enter. isLocked compares against it, and it is mirrored
     * to "lastLevelUnlocked_NEW" in GamePrefs.
     */
    public static int lastUnlockedLevel;
    /**
     * Maps a level index to its star count (1 to 3). loadStarInfo fills it from prefs and
     * saveStarRating updates it.
     */
    public static ObjectMap levelStars = new ObjectMap();
    /**
     * Maps "AREA" + areaId + "_MISSION" + missionId to the level's position in levelList.
     * loadLevelInfo builds it.
     */
    public static ObjectMap levelIndexByName = new ObjectMap();
    public static Level currentLevel;
    public static int lastLevelIndex;
    public static int sessionCounter;
    /**
     * MissionConfig entries built by initModes and looked up by modeId or title.
     */
    public static ObjectList modeList = new ObjectList();
    public static MissionConfig currentMode;
    public static int gameMode;
    public static int currentEpisode;
    /**
     * Level ranks as two decimal digits per entry. loadLevelStars reads it back into each Level's
     * bestScore.
     */
    public static StringBuffer rankString;
    public static ObjectList levelList;

    /**
     * Number of boss rush levels drawn so far. The displayed "Boss Rush N" uses bossRushStage + 1.
     */
    public static int bossRushStage = 0;
    public static int bossRushCount;
    /**
     * Boss rush level drawn one step ahead, so its bundle is preloaded while the current one
     * plays.
     */
    public static Level nextBossRushLevel;
    public static ShuffleBag levelIterator;
    public static boolean bossRushActive;

    /**
     * levelList positions that bonus missions may use, filled by buildBonusRange together with
     * bonusIterator.
     */
    public static Integer[] bonusLevels;
    public static ShuffleBag bonusIterator;

    /**
     * Both maps are filled from JSON keys that may name a range such as "3-5", so every index in
     * the range maps to the same value.
     */
    public static ConcurrentObjectMap levelRankValues = new ConcurrentObjectMap();
    public static ConcurrentObjectMap levelDataValues = new ConcurrentObjectMap();

    public static boolean isMode11() {
        return LevelManager.gameMode == 11;
    }

    public static boolean isMode22() {
        return LevelManager.gameMode == 22;
    }

    public static boolean isMode33() {
        return LevelManager.gameMode == 33;
    }

    /**
     * With lastUnlockedLevel 0, only index 0 is open. Index 1 and above report locked.
     */
    public static boolean isLocked(int levelIndex) {
        return levelIndex > lastUnlockedLevel;
    }

    /**
     * Expands a compact rank string into one two-digit entry per level. The first four characters
     * are skipped. Each later two-digit group belongs to one entry of levelSplit.json
     * ("area-mission"), and that entry is turned into a levelList position through
     * levelIndexByName. The group is repeated (position − previous position) times. Example:
     * positions 3 and 7 with groups "01" and "02" give "010101" followed by "02020202".
     * levelSplit.json must have at least as many entries as there are groups.
     */
    public static String expandRankString(StringBuffer rc) {
        String missionRc = rc.substring(4);
        String expandedString = "";
        int jumpNum = 0;
        int prevJump = 0;
        JsonValue data = new JsonReader().parse(Gdx.files.internal("jsonFiles/levelSplit.json"));
        int diff;
        int index = 0;

        while (index < missionRc.length()) {
            Integer stars = getStarsForArea(Integer.parseInt(GeometryUtils.splitByRegex(data.getString(jumpNum), "-")[0]), Integer.parseInt(GeometryUtils.splitByRegex(data.getString(jumpNum), "-")[1]));
            String starsStr = missionRc.substring(index, index + 2);
            // If a boundary position is not greater than the previous one, diff is zero or
            // negative and the loop adds nothing for that group.
            diff = stars - prevJump;
            for (int i = 0; i < diff; i++)
                expandedString += starsStr;
            jumpNum++;
            prevJump = stars;
            index += 2;
        }
        // The old key is removed and the result is saved under the _NEW key, so on the next run
        // loadLevelStars reads the expanded form and skips this conversion.
        GamePrefs.remove("InGameRankKeyEpisode1");
        GamePrefs.putString("InGameRankKeyEpisode1_NEW", expandedString);
        return expandedString;
    }

    /**
     * Clears per-session gun state and zeroes three shop multipliers. Lives are refilled from
     * config only when they are at 0 or below, so any remaining lives carry over.
     */
    public static void resetSessionData() {
        GunArmory.resetGuns();
        GunArmory.doNothing();
        if(PlayerProgress.getLives()<=0){
            PlayerProgress.resetLivesFromConfig();
        }
        ShopManager.setStatMultiplier("adrenaline", 0f);
        ShopManager.setStatMultiplier(ConfigStore.PrefKeyNames.primaryKey, 0f);
        ShopManager.setStatMultiplier(ConfigStore.PrefKeyNames.secondaryKey, 0f);
    }

    /**
     * Same reset as resetSessionData, and also clears the airstrike target and zeroes the
     * airstrike multiplier.
     */
    public static void resetSessionDataWithAirstrike() {
        GunArmory.resetGuns();
        GunArmory.doNothing();
        if(PlayerProgress.getLives()<=0){
            PlayerProgress.resetLivesFromConfig();
        }
        Airstrike.setTarget(null);
        ShopManager.setStatMultiplier("airstrike", 0f);
        ShopManager.setStatMultiplier("adrenaline", 0f);
        ShopManager.setStatMultiplier(ConfigStore.PrefKeyNames.primaryKey, 0f);
        ShopManager.setStatMultiplier(ConfigStore.PrefKeyNames.secondaryKey, 0f);
    }


    /**
     * Resets the display name of each bonus level, which startBonusMission overwrites. Before
     * buildBonusRange runs, bonusLevels is null and nothing happens.
     */
    public static void updateAllLevels()
    {
        if(bonusLevels == null)
            return;
        for(int i = 0; i < bonusLevels.length; i++)
        {
            Level level = LevelManager.getLevelById(bonusLevels[i]);
            // getLevelById returns null when no level has that index, so such entries are skipped.
            if(level != null)
            {
                level.resetDisplayName();
            }
        }
    }

    public static void clearCurrentLevel() {
        currentLevel = null;
    }

    /**
     * Only bestScore is written here.
     */
    public static void setLevelRank(Level l, int rank) {
        l.bestScore = rank;
    }


    public static void setEpisode(int episode) {
        currentEpisode = episode;
    }

    /**
     * The given Level becomes currentLevel, so the four fields below are written on that shared
     * object. Each field takes a shop item name looked up from the level's maxHeight, maxWidth
     * (used twice) or rank. When the lookup returns null, the level's own musicName, description,
     * iconName or backgroundName is used instead.
     */
    public static void loadLevel(Level level) {
        // Another level starts from its beginning, not from the last level's checkpoint.
        app.menu.GameplayView.levelScripts = null;
        currentLevel = level;
        currentLevel.tilesetName = ShopManager.findPistolItemName(level.maxHeight);
        if (currentLevel.tilesetName == null)
            currentLevel.tilesetName = level.musicName;

        currentLevel.hintText = ShopManager.findRifleItemName(level.maxWidth);
        if (currentLevel.hintText == null)
            currentLevel.hintText = level.description;

        currentLevel.thumbnail = ShopManager.findSecondRifleItemName(level.maxWidth);
        if (currentLevel.thumbnail == null)
            currentLevel.thumbnail = level.iconName;

        currentLevel.palette = ShopManager.findMeleeItemName(level.rank);
        if (currentLevel.palette == null)
            currentLevel.palette = level.backgroundName;
    }

    public static void setModeById(int id) {
        // The loop does not stop at the first match, so if ids repeat, every match gets
        // setupMission and the last one stays current. An unknown id leaves currentMode unchanged.
        for (int i = 0; i < modeList.size(); i++) {
            if (((MissionConfig) modeList.get(i)).modeId == id) {
                currentMode = (MissionConfig) modeList.get(i);
                ((MissionConfig) modeList.get(i)).setupMission();
            }
        }
    }



    /**
     * Like setModeById, but matches by title and also loads the armory for the mode. For any mode
     * other than story mode 1001, it also runs the two parsed "unhide" actions.
     */
    public static void selectModeByName(String mode) {
        for (int i = 0; i < modeList.size(); i++) {
            if (((MissionConfig) modeList.get(i)).title.equals(mode)) {
                currentMode = (MissionConfig) modeList.get(i);
                ((MissionConfig) modeList.get(i)).setupMission();
                GunArmory.loadArmoryForMode(currentMode.modeId);
                if(currentMode.modeId != 1001)
                {
                    ViewAction[] actions = GeometryUtils.parseItemList("unhide>s_GUNS.048,unhide>s_GUNS.043", null);
                    for(int j = 0; j < actions.length; j++)
                    {
                        actions[j].execute(com.taltavik.gamemanager.LevelManager.getInstance(), null);
                    }
                }

            }
        }
    }

    /**
     * Reads the old rank key first and the _NEW key only when the old one is absent. An empty
     * string becomes "00" per level. A string shorter than levelList.size() − 4 is treated as
     * compact and expanded. Digits are then given out two at a time starting at list position 1:
     * with "0102", level 1 gets 1 and level 2 gets 2. The string must hold at least 2 × (size − 1)
     * characters, or charAt throws.
     */
    public static void loadLevelStars() {//Load level stars
        if (GamePrefs.getString("InGameRankKeyEpisode1", null) != null)
            rankString = new StringBuffer(GamePrefs.getString("InGameRankKeyEpisode1", ""));
        else
            rankString = new StringBuffer(GamePrefs.getString("InGameRankKeyEpisode1_NEW", ""));
        if(rankString.toString().equals("")){
            for (int i = 0; i < levelList.size(); i++) {
                rankString.append("00");
            }
        }
        else if(rankString.length() < levelList.size() - 4){
            rankString = new StringBuffer(expandRankString(rankString));
        }
        String rankVal;
        int i = 1;
        int j = 0;

        while (i < levelList.size()) {
            rankVal = "" + rankString.charAt(j) + rankString.charAt(j + 1);
            ((Level) levelList.get(i)).bestScore = Integer.parseInt(rankVal);
            // Any level with a nonzero saved rank is marked completed.
            if(((Level) levelList.get(i)).bestScore>0){
                ((Level) levelList.get(i)).setCompleted(true);
            }
            i++;
            j += 2;
        }
    }

    public static void loadLastUnlocked() {

        // The value is written back right after reading, so the key exists from then on, with "0"
        // on a first run.
        lastUnlockedLevel = Integer.parseInt(GamePrefs.getString("lastLevelUnlocked_NEW", "0"));
        GamePrefs.putString("lastLevelUnlocked_NEW", "" + lastUnlockedLevel);
    }

    /**
     * Writes without comparing to the current value. unlockNextLevel makes the check so that the
     * value only grows.
     */
    public static void saveLastUnlocked(int index) {
        lastUnlockedLevel = index;
        GamePrefs.putString("lastLevelUnlocked_NEW", "" + index);
    }

    /**
     * Does nothing while boss rush is active. On a match it switches to story mode 1001 before
     * loading. An unknown index is only logged, and currentLevel stays as it was.
     */
    public static void startLevelById(int index) {
        if(bossRushActive)
            return;
        for (int i = 0; i < levelList.size(); i++) {
            Level level = (Level) levelList.get(i);
            if (index == level.getIndex()) {
                setModeById(1001);
                loadLevel(level);
                return;
            }
        }

        GameLog.logMessage("Level not found in list: " + index);
    }


    /**
     * Reads the 1-based keys "LevelStarInfo_Level1" to "LevelStarInfo_Level30" into indices 0 to
     * 29, with 0 when a key is missing.
     */
    public static void loadStarInfo() {
        for (int i = 0; i < 30; i++)
            levelStars.put(i, Integer.parseInt(GamePrefs.getString("LevelStarInfo_Level" + (i + 1), "0")));
    }

    /**
     * Increments the stage and draws from the shuffle bag. If the draw equals the current level's
     * index, it draws once more, so the same level does not come up twice in a row from a single
     * repeat. The bundle for the title's folder (the text before the last '/') is then preloaded,
     * so every title must contain a '/'.
     */
    public static Level pickNextBossRushLevel() {
        bossRushStage++;
        int index = LevelManager.getCurrentLevel().getIndex();
        Level nextLevel = (Level) levelIterator.next();
        if(nextLevel.getIndex()==index)
        {
            nextLevel = (Level) levelIterator.next();
        }
        String path = nextLevel.getTitle().substring(0,nextLevel.getTitle().lastIndexOf("/"));
        AssetBundleCache.preloadBundle(AssetBundleCache.bundleForAsset(path), true, true);
        return nextLevel;
    }

    /**
     * Moves the prepared level into play and draws the next one. After initBossRush the stage is
     * 1, so this names the level "Boss Rush 2", and the draw raises the stage to 2.
     */
    public static void startNextBossRush()
    {
        currentLevel = nextBossRushLevel;
        currentLevel.setName("Boss Rush " + (bossRushStage+1));
        nextBossRushLevel = pickNextBossRushLevel();
    }

    /**
     * A key "3-5" with value "1.5" stores 1.5 at indices 3, 4 and 5, and a key "7" stores only
     * index 7. Where ranges overlap, the key iterated later overwrites.
     */
    public static void loadRankValues(JSONObject data) {
        if (data == null) {
            return;
        }
        JSONObject rankJson = data;
        Iterator<String> rankLevels = rankJson.keys();
        while (rankLevels.hasNext()) {
            String key = rankLevels.next();
            String[] rankRangeString = key.split("-");
            int startRank = Integer.parseInt(rankRangeString[0]);
            int endRank = startRank;
            if (rankRangeString.length >= 2) {
                endRank = Integer.parseInt(rankRangeString[1]);
            }
            for (int i = startRank; i <= endRank; i++) {
                try {
                    // A JSONException is caught separately for each index, so one bad value does
                    // not stop the other keys.
                    levelRankValues.put(i, Float.parseFloat(rankJson.getString(key)));
                } catch (JSONException e) {
                    if (GameConfigManager.debugLogging) e.printStackTrace();
                }
            }
        }

        System.out.println("TESt...");
    }

    public static void startBonusMission()
    {
        Object nextLevel = bonusIterator.next();
        DebugManager.log("" + nextLevel);
        // startLevelById changes currentLevel only when it finds the index and boss rush is
        // inactive. The lines below relabel whatever currentLevel holds after the call.
        LevelManager.startLevelById((Integer)bonusIterator.next());
        currentLevel.dirty = true;
        //Bonus Mission X-Y
        currentLevel.setDisplayName("Bonus Mission " + currentLevel.getAreaId() + "-" + currentLevel.getMissionId());
        currentLevel.setName("Bonus Mission");
    }

    /**
     * Uses the same range expansion as loadRankValues, but stores the key's JSON object. Every
     * index in a range shares the same JSONObject instance.
     */
    public static void loadLevelDataJson(JSONObject data) {
        if (data == null) {
            return;
        }
        JSONObject rankJson = data;
        Iterator<String> rankLevels = rankJson.keys();
        while (rankLevels.hasNext()) {
            String key = rankLevels.next();
            String[] rankRangeString = key.split("-");
            int startRank = Integer.parseInt(rankRangeString[0]);
            int endRank = startRank;
            if (rankRangeString.length >= 2) {
                endRank = Integer.parseInt(rankRangeString[1]);
            }
            for (int i = startRank; i <= endRank; i++) {
                try {
                    levelDataValues.put(i, rankJson.getJSONObject(key));
                } catch (JSONException e) {
                    if (GameConfigManager.debugLogging) e.printStackTrace();
                }
            }
        }
        System.out.println("TESt...");
    }


    // unpacked asset bundles
    public static void clearExtractedAssets() {
        deleteExtractedBundles();
    }

    // stars
    public static void saveStarRating(float healthPercentage) {
        if (currentLevel.bossLevel || isBossRush()) {
            levelStars.put(currentLevel.getIndex(), 3);
        } else {
            if (healthPercentage < 40) {
                levelStars.put(currentLevel.getIndex(), 1);
            } else if (healthPercentage < 70) {
                levelStars.put(currentLevel.getIndex(), 2);
            } else {
                levelStars.put(currentLevel.getIndex(), 3);
            }
        }

        // The "LevelStarInfo_LevelCurrent" key always holds this run's result, while the key below
        // keeps the best result.
        GamePrefs.putString("LevelStarInfo_LevelCurrent" + (currentLevel.getIndex() + 1), "" + levelStars.get(currentLevel.getIndex()));
        if (GamePrefs.getString("LevelStarInfo_Level" + (currentLevel.getIndex() + 1), "0") != null) {
            // The stored best is replaced only when it is not higher. A saved 2 with a new 3 is
            // overwritten, but a saved 3 with a new 1 is kept.
            if (Integer.parseInt(GamePrefs.getString("LevelStarInfo_Level" + (currentLevel.getIndex() + 1), "0")) <= (Integer) levelStars.get(currentLevel.getIndex()))
                GamePrefs.putString("LevelStarInfo_Level" + (currentLevel.getIndex() + 1), "" + levelStars.get(currentLevel.getIndex()));
        } else
            GamePrefs.putString("LevelStarInfo_Level" + (currentLevel.getIndex() + 1), "" + levelStars.get(currentLevel.getIndex()));
    }

    /**
     * Not everything is cleared: modeList, levelStars, levelIndexByName, the bonus pool,
     * bossRushStage and nextBossRushLevel keep their values.
     */
    public static void resetStatics() {
        levelRankValues = new ConcurrentObjectMap();
        levelDataValues = new ConcurrentObjectMap();
        levelList = new ObjectList();
        bossRushActive = false;
        levelIterator = null;
        bossRushCount = 0;
        currentMode = null;
        currentEpisode = 0;
        currentLevel = null;
        resetPending = false;
        lastUnlockedLevel = 0;
        sessionCounter = 0;
        gameMode = 0;
        lastLevelIndex = 0;
        rankString = null;
    }

    /**
     * Creates GameConfigManager.bossRushLevels custom levels with ids 990 and up, and queues each
     * one's bundle. Candidates for the first stage are the levels whose bundle is already
     * preloaded, plus the first level every time, so the candidate list is not empty when at least
     * one level is made. The chosen start level stays in the shuffle bag, and
     * pickNextBossRushLevel's re-draw is what keeps it from following itself.
     */
    public static void initBossRush() {
        ObjectList preloadedLevelList = new ObjectList();

        Level[] levels = new Level[GameConfigManager.bossRushLevels];
        for(int i = 0; i < GameConfigManager.bossRushLevels; i++)
        {
            Level bossRushLevel = Level.createCustom(990+i, "Boss Rush " + (i+1), "0", (i+1) + "", "Boss Rush " + (i+1));
            levels[i] = bossRushLevel;
            AssetBundleCache.queueBundle(bossRushLevel.getTitle().substring(0,bossRushLevel.getTitle().lastIndexOf("/")));
            if(AssetBundleCache.isPreloadedNoInit(AssetBundleCache.bundleForAsset(bossRushLevel.getTitle().substring(0,bossRushLevel.getTitle().lastIndexOf("/")))) || i == 0)
            {
                preloadedLevelList.add(bossRushLevel);
            }
        }

        levelIterator = new ShuffleBag(levels);
        if(preloadedLevelList.size() > 0) {
            int randomIndex = 0;
            if(preloadedLevelList.size() > 1) {
                randomIndex = PlatformService.randomIntInRange(0, preloadedLevelList.size()-1);
            }
            currentLevel = (Level) preloadedLevelList.get(randomIndex);
        }
        else {
            currentLevel = (Level) levelIterator.next();
        }

        // The name uses bossRushStage + 1, so startBossRush must zero the stage before calling
        // this. The pick that follows raises it to 1.
        currentLevel.setName("Boss Rush " + (bossRushStage + 1));
        nextBossRushLevel = pickNextBossRushLevel();
    }

    /**
     * Runs clearExtractedAssets on a new thread. The FORCE_CLEAR_STORAGE flag and splashHeld are
     * set even when deletion throws, and deleteMaps then skips deletion on later runs.
     */
    public static void deleteMapsAsync() {
        Thread deleteThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    System.out.println(">>>>>>>>>deleteAllExtractedMaps..... ");
                    System.out.println("deleteAllExtractedMaps");
                    clearExtractedAssets();

                } catch (Exception ex) {
                    if (GameConfigManager.debugLogging) ex.printStackTrace();
                }
                GamePrefs.putString("FORCE_CLEAR_STORAGE", "true");
                System.out.println(">>>>>>>>>deletedOldMaps..... true");
                SplashScreen.splashHeld = true;
            }
        });

        deleteThread.start();
    }

    /**
     * Builds levelList from the first array in levelInfo.json, with position i for each entry, and
     * flags the last entry as final. The list must be complete before loadLevelStars runs, and
     * lastUnlockedLevel must be loaded before the unlock flags below are set from isLocked.
     */
    public static void loadLevelInfo() {
        levelIndexByName = new ObjectMap();
        levelList = new ObjectList();
        JsonValue onlineContent = new JsonReader().parse(Gdx.files.internal("jsonFiles/levelInfo.json"));
        //load data from levelInfo.json
        for (int i = 0; i < onlineContent.get(0).size; i++) {
            Level level = Level.fromJson(i, onlineContent.get(0).get(i));
            level.isFinal = (i == onlineContent.get(0).size - 1);
            levelIndexByName.put("AREA" + level.getAreaId() + "_MISSION" + level.getMissionId(), i);
            levelList.add(level);
        }

        lastLevelIndex = levelList.size() - 1;
        loadLastUnlocked();
        loadLevelStars();//load star rating of all levels
        for (int i = 0; i < levelList.size(); i++) {
            ((Level) levelList.get(i)).setUnlocked(!isLocked(((Level) levelList.get(i)).getIndex()));
        }

        NoOpHelper.noOp();
    }

    public static boolean isEveryFifth(int index) {
        // True for indices 4, 9, 14 and so on, which are the 5th, 10th and 15th levels.
        return (index + 1) % 5 == 0;
    }

    public static boolean isBossRush() {
        return bossRushActive;
    }

    /**
     * The pref holds entries separated by "|", and the first comma field of each entry is a bundle
     * name. For example, "a,x|b,y" deletes bundles a and b. Each deletion failure is caught on its
     * own so the rest go on. The whole extraction folder and the pref key are removed afterwards.
     */
    public static void deleteExtractedBundles() {
        String cachedBundles = GamePrefs.getString("preloaded_assets_bundles", null);
        if (cachedBundles != null && Gdx.files.local("assets_bundles_extracted").exists()) {
            String[] tempList = cachedBundles.split("\\|");
            for (int i = 0; i < tempList.length; i++) {
                String[] tempBundleDetails = tempList[i].split(",");
                String bundleName = tempBundleDetails[0];
                try {
                    AssetBundleCache.deleteBundleFiles(bundleName);
                } catch (Exception ex) {
                    if (GameConfigManager.debugLogging) ex.printStackTrace();
                }
            }
        }

        try {
            FileHandle fileHandle = Gdx.files.local("assets_bundles_extracted");
            if (fileHandle.exists()) {
                fileHandle.deleteDirectory();
            }
            GamePrefs.remove("preloaded_assets_bundles");
            System.out.println(">>>> Deleting ALL FILES...................................");
        } catch (Exception ex) {
            System.out.println(">>>>> ERROR.... Deleting ALL FILES...................................");
            if (GameConfigManager.debugLogging)
                ex.printStackTrace();
        }
    }

    public static void deleteMaps() {
        System.out.println(">>>>>>>deleteMaps..1 " + GamePrefs.getString("FORCE_CLEAR_STORAGE", null));
        // Deletion runs only while the flag is unset. Once deleteMapsAsync has set it, or when
        // shopCoinsPerLevel is -999, this only releases the splash hold.
        if ((GamePrefs.getString("FORCE_CLEAR_STORAGE", null) != null) || (GameConfigManager.shopCoinsPerLevel == -999)) {
            SplashScreen.splashHeld = true;
        } else {
            System.out.println(">>>>>>>FORCE_CLEAR_STORAGE..... ");
            deleteMapsAsync();
        }
    }

    public static void onSurvivalEmpty() {

    }

    public static void showCompletionScreen() {
        // currentMode must be set. Story mode 1001 starts 506 and every other mode starts 500.
        if (currentMode.modeId == 1001) {
            GameConfigManager.startLevel(506);

        } else {
            GameConfigManager.startLevel(500);
        }
    }

    /**
     * Example: with min 5, max 30 and 50 levels, min rises to 10, and positions 10 to 30 give 21
     * entries holding values 9 to 29, each one less than its number. When max < min, the range
     * becomes 10 to size − 1. Max is capped at size, so the largest value is size − 1.
     */
    public static void buildBonusRange(int minLevel, int maxLevel) {
        if(minLevel < 10)
            minLevel = 10;
        if (maxLevel < minLevel) {
            minLevel = 10;
            maxLevel = levelList.size() - 1;
        }
        if(maxLevel > levelList.size())
            maxLevel = levelList.size();
        Integer[] range = new Integer[maxLevel-minLevel+1];

        for (int i = minLevel; i <= maxLevel; i++) {
            range[i-minLevel] = (i-1);
        }

        bonusIterator = new ShuffleBag(range);
        bonusLevels = range;
    }

    public static void unlockFirstLevel() {
        // A level with index 0 must exist, or setUnlocked is called on null.
        Level level = LevelManager.getLevelById(0);
        level.setUnlocked(true);
    }

    /**
     * Looks up the level whose index equals the argument and returns its area id. The level must
     * exist.
     */
    public static String getLevelName(int episode) {
        return LevelManager.findLevel(episode).getAreaId();
    }

    public static void unlockNextLevel() {
        // Uses the current level's index as a position in levelList, so it needs index and
        // position to match and the current level not to be the last one.
        Level nextLevel = (Level) levelList.get(LevelManager.getCurrentLevel().getIndex() + 1);
        // lastUnlockedLevel is saved only when the next level's index is beyond it, so the
        // saved value never goes back.
        if (isLocked(nextLevel.getIndex()))
            saveLastUnlocked(nextLevel.getIndex());
        ((Level) levelList.get(LevelManager.getCurrentLevel().getIndex() + 1)).setUnlocked(true);
        nextLevel.setUnlocked(true);
    }

    public static int getLevelRank(Level l) {
        return l.bestScore;
    }

    public static Level getCurrentLevel() {
        return currentLevel;
    }

    /**
     * Returns null when no mode has that id.
     */
    public static MissionConfig getModeById(int id) {
        for (int i = 0; i < modeList.size(); i++) {
            if (id == ((MissionConfig) modeList.get(i)).modeId) {
                return (MissionConfig) modeList.get(i);
            }
        }
        return null;
    }

    public static int getLastUnlocked() {
        return lastUnlockedLevel;
    }

    public static Level getLevelById(int id) {
        for (int i = 0; i < levelList.size(); i++) {
            Level level = (Level) levelList.get(i);
            if (id == level.getIndex()) {
                return level;
            }
        }
        return null;
    }

    public static Level getLevelByAreaMission(int area, int mission) {
        // The mission is zero-padded, so area 2 mission 3 looks up "AREA2_MISSION03". The key must
        // exist, because unboxing a missing entry throws.
        return (Level) levelList.get((Integer) LevelManager.levelIndexByName.get("AREA" + area + "_MISSION" + padTwoDigits(mission)));
    }

    public static Level findLevel(int episode) {
        for (int i = 0; i < levelList.size(); i++) {
            if (episode == ((Level) levelList.get(i)).getIndex()) {
                return (Level) levelList.get(i);
            }
        }
        return null;
    }

    /**
     * Example: version 1, area 2, mission "05" gives "maps/episode1/area02/mission05". getMapPath
     * then adds "/mission05.map". The "0" before the area is a fixed literal.
     */
    public static String buildMapPath(Level level) {
        return "maps/episode" + level.getVersion() + "/area0" + level.getAreaId() + "/mission" + level.getMissionId();
    }

    /**
     * Returns the levelList position stored in levelIndexByName for that area and mission.
     * expandRankString uses these positions as segment boundaries.
     */
    public static int getStarsForArea(int area, int mission) {
        return (Integer) levelIndexByName.get("AREA" + area + "_MISSION" + LevelManager.padTwoDigits(mission));
    }

    /**
     * For story mode, or when no mode is set, the path is the prologue map or buildMapPath plus
     * "/missionN.map". The dev branch returns testmap/test.map in the folder above the code source
     * location. It splits on '\\', so it expects a backslash path. On a URISyntaxException it
     * falls through to the normal paths.
     */
    public static String getMapPath(Level level) {
        String ret;

        if (!GameConfigManager.useBundledMaps && GameConfigManager.testMapEnabled) {
            try {
                File f = new File(LevelManager.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                String fileStr = f.getPath();
                String dep = fileStr.substring(0, fileStr.lastIndexOf("\\"));
                dep = dep + "\\testmap\\test.map";
                dep = dep.replace("\\", "/");
                return dep;
            } catch (URISyntaxException e) {
                if (GameConfigManager.debugLogging)
                    e.printStackTrace();
            }

        }

        // In boss rush (1008) the map is bossFightN inside the mode's folder. Other modes
        // besides 1001 use the full map path of the mode.
        if (currentMode != null && currentMode.modeId == 1008) {
            return getMapPathForMode() + "bossFight" + level.getMissionId() + "/bossFight" + level.getMissionId() + ".map";
        } else if (currentMode != null && currentMode.modeId != 1001) {
            return getMapPathForMode();
        } else {
            if (level.getName().equalsIgnoreCase("prologue")) {
                return "maps/episode1/prologue/prologue.map";
            }

            ret = buildMapPath(level);


        }
        // Only the story-mode branch gets here, because every other branch has already returned.
        ret += "/mission" + level.getMissionId() + ".map";
        return ret;
    }

    public static int getLevelStars(int index) {
        // Returns 0 when the map is null or has no entry for the index.
        if (levelStars != null && levelStars.get(index) != null)
            return (Integer) levelStars.get(index);
        return 0;
    }

    /**
     * Mode 1001 and a null mode hand off to getMapPath. getMapPath only calls back here for modes
     * other than 1001, and none of those call getMapPath, so the recursion stops. Low-density
     * devices get the _1GB survival maps. Modes 1006 and 1007 read their path from side-mission
     * progress, and ids not in the switch return null.
     */
    public static String getMapPathForMode() {
        String ret = null;
        if (currentMode != null) {
            switch (currentMode.modeId) {
                case 1001:
                    ret = getMapPath(getCurrentLevel());
                    break;
                case 1002:
                    if (PlatformService.isLowDensity()) {
                        ret = "maps/survival/saviour_1GB/saviour.map";
                    } else {
                        ret = "maps/survival/saviour/saviour.map";
                    }
                    break;
                case 1004:
                    if (PlatformService.isLowDensity()) {
                        ret = "maps/survival/mercenary_1GB/mercenary.map";
                    } else {
                        ret = "maps/survival/mercenary/mercenary.map";
                    }
                    break;
                case 1008:
                    ret = "maps/bossRush/";
                    break;
                case 1009: //TIME_TRIAL
                    ret = "maps/survival/timeTrial/timeTrial.map";
                    break;
                case 1005: //BOSS_AREA
                    ret = "maps/survival/bossAreas/bossAreas.map";
                    break;
                case 1007:
                case 1006:
                    ret = ((MissionState) SideMissionManager.progress).mapPath;
                    break;
            }
        } else {
            return getMapPath(getCurrentLevel());
        }

        return ret;
    }

    public static String padTwoDigits(int num) {
        // 3 gives "03", and 12 gives "12".
        if (num < 10)
            return "0" + num;
        return "" + num;
    }

    /**
     * Returns an empty string when no mode has that id.
     */
    public static String getModeName(int modeId) {
        for (int i = 0; i < modeList.size(); i++) {
            if (modeId == ((MissionConfig) modeList.get(i)).modeId) {
                return ((MissionConfig) modeList.get(i)).title;
            }
        }
        return "";
    }

    public static Level getNextLevel() {
        if(bossRushActive)
            return null;
        // If currentLevel is not in the list, indexOf gives -1 and the method returns the level at
        // position 0.
        int currentIndex = levelList.indexOf(currentLevel);
        if (currentIndex == levelList.size() - 1)
            return null;
        return (Level) levelList.get(currentIndex + 1);
    }

    /**
     * Mode 1008 is set before initBossRush so the map paths use the boss-rush folder, and the
     * stage is zeroed before it so the first level is named "Boss Rush 1".
     */
    public static void startBossRush()
    {
        resetPending = true;
        app.menu.GameplayView.levelScripts = null;
        bossRushActive = true;
        bossRushStage = 0;
        setModeById(1008);
        initBossRush();
        bossRushCount = 0;
    }

    public static void initModes() {
        // Rebuilding the list makes new MissionConfig objects. currentMode keeps the old instance
        // until a setMode call runs.
        modeList = new ObjectList();
        modeList.add(new MissionConfig(1001));
        modeList.add(new MissionConfig(1002));
        modeList.add(new MissionConfig(1004));
        modeList.add(new MissionConfig(1005));
        modeList.add(new MissionConfig(1007));
        modeList.add(new MissionConfig(1006));
        modeList.add(new MissionConfig(1008));//BOSS RUSH MODE
        modeList.add(new MissionConfig(1009));//TIME TRIAL MODE
    }

    /**
     * initModes must run before resetToFirstLevel, which needs mode 1001 in the list. The level
     * list must be loaded before buildBonusRange, which uses its size. For episodes other than 1,
     * levelList stays as it was.
     */
    public static void startMode(int episode) {
        initModes();
        LevelManager.setEpisode(episode);
        if (episode == 1) {
            LevelManager.loadLevelInfo();
        } else if (episode == 2) {
            LevelManager.onSurvivalEmpty();
        }
        SideMissionManager.load();
        LevelManager.loadStarInfo();
        resetToFirstLevel();
        buildBonusRange(GameConfigManager.minRandomLevel, GameConfigManager.maxRandomLevel);
    }

    /**
     * Switches to story mode and clears boss rush, but leaves currentLevel unchanged.
     */
    public static void resetToFirstLevel() {
        setModeById(1001);
        resetPending = true;
        bossRushActive = false;
    }
}
