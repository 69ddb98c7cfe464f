/*
 * Checks StoreUtils.checkCondition against build flags, the common crate count and the last input
 * mapping, then the mission modes LevelManager builds, SideMissionManager's unlock rule and
 * AdConfig's offline level wallet. Every test changes static fields, so setUp clears them and
 * tearDown resets them again, including the mapping type and AdConfig state.
 */
package app.mission;

import app.config.MissionConfig;
import app.core.HeadlessGame;
import app.core.ObjectMap;
import app.gameobjects.PlayerProgress;
import app.input.InputSettings;
import app.rewards.RewardState;
import app.shop.ItemUpgrade;
import app.shop.ShopManager;
import app.core.GamePrefs;
import com.taltavik.newgameproject.AdConfig;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Store button conditions, game mode setup, the side mission's unlock by refill count and the
 * offline level wallet of the remote ad config.
 */
public class MissionRulesTest {

    @Before
    public void setUp() throws Exception {
        HeadlessGame.start();
        GameConfigManager.isPaidBuild = false;
        GameConfigManager.isTestMode = false;
        GameConfigManager.configLoaded = false;
        PlayerProgress.commonCrates = 0;
        ShopManager.itemRegistry = new ObjectMap();
        SideMissionManager.progress = null;
    }

    @After
    public void tearDown() {
        GameConfigManager.isPaidBuild = false;
        GameConfigManager.isTestMode = false;
        PlayerProgress.commonCrates = 0;
        InputSettings.mappingType = InputSettings.TOUCH;
        SideMissionManager.progress = null;
        AdConfig.resetAdState();
        AdConfig.offlineLevelCount = 0;
    }

    @Test
    public void buildAndCrateConditionsDecideButtons() {
        // The first argument is null in every call, so these results depend only on static state.
        assertFalse(StoreUtils.checkCondition(null, "isPaidBuild"));
        assertTrue(StoreUtils.checkCondition(null, "isNotPaidBuild"));
        GameConfigManager.isPaidBuild = true;
        assertTrue(StoreUtils.checkCondition(null, "isPadBuild"));
        assertFalse(StoreUtils.checkCondition(null, "isNotPaidBuild"));

        // With zero common crates both noCommonLootCrates and isNoCrateAvailable hold; two crates
        // turn hasCommonLootCrates on and isNoCrateAvailable off.
        assertTrue(StoreUtils.checkCondition(null, "noCommonLootCrates"));
        assertTrue(StoreUtils.checkCondition(null, "isNoCrateAvailable"));
        PlayerProgress.commonCrates = 2;
        assertTrue(StoreUtils.checkCondition(null, "hasCommonLootCrates"));
        assertFalse(StoreUtils.checkCondition(null, "isNoCrateAvailable"));

        // No condition, or one the store does not know, keeps the default: true.
        assertTrue(StoreUtils.checkCondition(null, null));
        assertTrue(StoreUtils.checkCondition(null, "someNewCondition"));
    }

    @Test
    public void mappingConditionsFollowTheLastInputDevice() {
        // Each mapping type makes exactly one of the controller and keyboard conditions true.
        InputSettings.mappingType = InputSettings.CONTROLLER;
        assertTrue(StoreUtils.checkCondition(null, "mappingTypeController"));
        assertFalse(StoreUtils.checkCondition(null, "mappingTypeKeyboard"));
        InputSettings.mappingType = InputSettings.KEYBOARD;
        assertFalse(StoreUtils.checkCondition(null, "mappingTypeController"));
        assertTrue(StoreUtils.checkCondition(null, "mappingTypeKeyboard"));
    }

    @Test
    public void bossModeTakesItsWeaponsFromTheShopOrItsDefaults() {
        // A saved ak47 in the registry becomes boss mode's weapon, while its secondary and bullet
        // come from the mode's defaults, machineGun5 and bat.
        ItemUpgrade rifle = new ItemUpgrade("ak47", 1);
        rifle.isSaved = true;
        rifle.offset = 8000;
        ShopManager.itemRegistry.put("ak47", rifle);
        // initModes builds the modes, and setModeById then sets LevelManager.currentMode and the
        // static MissionConfig.maxCount.
        LevelManager.initModes();
        LevelManager.setModeById(1005);

        MissionConfig mode = LevelManager.currentMode;
        assertEquals("BOSS FIGHT", mode.title);
        assertTrue(mode.unlimited);
        assertEquals("ak47", mode.resolvedWeapon);
        assertEquals("machineGun5", mode.resolvedSecondary);
        assertEquals("bat", mode.resolvedBullet);
        assertEquals(99999, MissionConfig.maxCount);

        // In test mode, story mode 1001 is limited, has no resolved weapon and sets maxCount to 3.
        GameConfigManager.isTestMode = true;
        LevelManager.setModeById(1001);
        assertEquals("Story", LevelManager.currentMode.title);
        assertFalse(LevelManager.currentMode.unlimited);
        assertNull(LevelManager.currentMode.resolvedWeapon);
        assertEquals(3, MissionConfig.maxCount);
    }

    @Test
    public void sideMissionUnlocksAtItsRefillCount() {
        // A null progress means locked, and a fresh RewardState stays locked for 5; with
        // unlockLevel 3, count 2 is locked and 3 unlocked, so the boundary sits at unlockLevel
        // itself.
        assertFalse(SideMissionManager.isUnlocked(5));
        SideMissionManager.progress = new RewardState();
        assertFalse(SideMissionManager.isUnlocked(5));
        SideMissionManager.progress.unlockLevel = 3;
        assertFalse(SideMissionManager.isUnlocked(2));
        assertTrue(SideMissionManager.isUnlocked(3));
    }

    @Test
    public void offlineLevelsAreEarnedFromTheConfiguredLevelAndCapped() throws Exception {
        AdConfig.resetAdState();
        // The remote config gives its values as quoted strings: a cap of 3, an increment of 2 per
        // online level, and a start at level 5.
        AdConfig.parseRemoteConfig("{enabled:\"true\",maxOfflineLevelCount:\"3\","
                + "OfflineLevelCountIncrementPerOnlinePlayedLevel:\"2\",show_after_level:\"5\"}");
        // At level 3, below show_after_level 5, nothing is earned; at level 5 two increments of 2
        // would make 4, but the count is capped at 3.
        LevelManager.currentLevel = new Level(3);
        AdConfig.addOfflineLevel();
        assertEquals(0, AdConfig.getOfflineLevelCount());

        LevelManager.currentLevel = new Level(5);
        AdConfig.addOfflineLevel();
        AdConfig.addOfflineLevel();
        assertEquals(3, AdConfig.getOfflineLevelCount());
        // Removing one level saves 2 to prefs, and loadOfflineLevelCount reads it back after the
        // in-memory count is zeroed.
        AdConfig.removeOfflineLevel();
        assertEquals("2", GamePrefs.getString("numberOfOfflineLevelsInWallet", null));
        AdConfig.offlineLevelCount = 0;
        AdConfig.loadOfflineLevelCount();
        assertEquals(2, AdConfig.getOfflineLevelCount());
    }
}
