/*
 * Holds one level's settings and progress flags, filled either from a JSON entry by fromJson or
 * built directly by createCustom. fromJson runs loadFromJson and then sets unlocking and speed.
 * Static helpers read LevelManager's current level and mode: getHudTitle picks the HUD heading,
 * and isAnyGunDepleted compares the guns equipped in GunArmory against stock limits from
 * ShopManager. loadFromJson also copies each gun budget into maxWidth, maxHeight and rank. Outside
 * the special modes, those copies are the thresholds that isAnyGunDepleted uses.
 */
package com.taltavik.newgameproject;

import app.core.ObjectList;
import app.menu.LevelSelectScreen;
import app.shop.ShopManager;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameManager;

public class Level {
	public static int totalLevels = 0;

	public String areaId;
	public int areaNumber;
	public String missionId;
	public String tilesetName;	

	public String name;
	public String displayName;
	public String defaultDisplayName;
	/**
	 * Starts at 1. Neither loadFromJson nor createCustom changes it, and
	 * RechargeScreen.getRechargeCount reads it through getDifficulty.
	 */
	public int difficulty = 1;
	public int bestScore;
	public int index;
	public boolean unlocked;
	public boolean completed;
	/**
	 * When true, setUnlocked ignores every call, so unlocked keeps its current value.
	 */
	public boolean locked;
	public boolean bossLevel;
	/** The last level of levelInfo.json. */
	public boolean isFinal;
	public boolean active;
	/**
	 * Default for every level. fromJson lowers it to 1.5 for area 2 mission 05 and for area 3
	 * mission 01.
	 */
	public float speedMultiplier = 2;
	/**
	 * loadFromJson fills maxWidth, maxHeight and rank with the primary, secondary and melee
	 * budgets, and isAnyGunDepleted reads them as stock thresholds.
	 */
	public int maxWidth;
	public int maxHeight;	
	public int rank;

	public String title;
	public String version;	

	public String backgroundName;
	public String hintText, musicName, iconName;
	public String palette = null;

	public MODE mode;	

	/**
	 * resetDisplayName clears this flag when it restores the default display name.
	 */
	public boolean dirty = false;		
	public int[] gunSlots = new int[4];	
	public String description;
	public String thumbnail;

	public ObjectList stats;
	public String enemyBulletFolder;
	/** Gun budgets of the level's own mode (1001), by gun category, and whether its coins hover. */
	public int meleeBudget, primaryBudget, secondaryBudget;
	public boolean hoverCoins;
	/** Guns the level hands out in its own mode (1001): two primaries, the pistol and the melee weapon. */
	public String primaryGun, secondPrimaryGun, pistolGun, meleeWeapon;
	/** Gold needed for the ranks S+, S, A+ and A, in that order. */
	public int[] goldRanks = new int[4];
	/** Stamina that starting the level takes. */
	public int staminaCost;

	public Level(int index) {
		this.index = index;
	}

	public String getAreaId() {
		return areaId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getVersion() {
		return version;
	}

	public int getIndex() {
		return index;
	}

	public int getNumber() {
		// One-based number: index 0 gives 1.
		return getIndex() + 1;
	}

	public String getMissionId() {
		return missionId;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public int getStaminaCost() {
		return staminaCost;
	}

	public int getDifficulty() {
		return difficulty;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/** No level data holds a lives reward, so resuming grants none. */
	public int getLivesReward() {
		return 0;
	}

	public boolean isUnlocked() {
		return unlocked;
	}

	public enum MODE {
		NORMAL;

		/**
		 * Builds a fresh array on every call, so a caller can change the array without affecting
		 * another caller.
		 */
		public static MODE[] allModes() {
			return new MODE[] { NORMAL};
		}
	}

	public void resetDisplayName(){
		// defaultDisplayName is the name set by loadFromJson or createCustom, so this undoes any
		// later setDisplayName.
		setDisplayName(defaultDisplayName);
		dirty = false;
	}

	public void setDisplayName(String aName){
		displayName = aName;
	}


	public static String getHudTitle() {
		// On the level select screen, or when no level is current, the heading falls back to LEVEL
		// followed by LevelManager.getLastUnlocked(). For example, it reads LEVEL 7 when that call
		// returns 7.
		if (!(GameManager.currentCanvas instanceof LevelSelectScreen) && LevelManager.getCurrentLevel() != null) {
			return "" + LevelManager.getCurrentLevel().getDisplayName();
		}
		return "LEVEL " + LevelManager.getLastUnlocked();
	}


	public static boolean isAnyGunDepleted() {
		Level currentLevel = LevelManager.getCurrentLevel();
		// An empty first primary slot counts as depleted before any mode is checked.
		if (GunArmory.getPrimaryAt(0) == null) {
			return true;
		}

		// Modes 1004 and 1008 take their thresholds from currentMode: budget for both primaries,
		// rank for the pistol and slotIndex for the melee gun, each divided by 1.6. A budget of 16
		// gives a threshold of 10, so a max stock of 10 or less returns true.
		if (1004 == LevelManager.currentMode.modeId || 1008 == LevelManager.currentMode.modeId) {
			if (ShopManager.getMaxStock(GunArmory.getPrimaryAt(0).weaponName) <= LevelManager.currentMode.budget / 1.6f) {
				return true;
			}

			// The second primary counts only when the shop does not list secondPrimaryGunSlot and
			// slot 1 holds a gun.
			if (!ShopManager.isItemInShop("secondPrimaryGunSlot") && GunArmory.getPrimaryAt(1) != null) {
				if (ShopManager.getMaxStock(GunArmory.getPrimaryAt(1).weaponName) <= LevelManager.currentMode.budget / 1.6f) {
					return true;
				}
			}

			if (ShopManager.getMaxStock(GunArmory.getPistolAt(0).weaponName) <= LevelManager.currentMode.rank / 1.6f) {
				return true;
			}
			if (ShopManager.getMaxStock(GunArmory.getMeleeGun()) <= LevelManager.currentMode.slotIndex / 1.6f) {
				return true;
			}


		} else if (LevelManager.currentMode.unlimited){
			if (!GunArmory.getGunPowerRating(GunArmory.getPrimaryAt(0).weaponName).equals("ok")) {
				return true;
			}

			if (!ShopManager.isItemInShop("secondPrimaryGunSlot") && GunArmory.getPrimaryAt(1) != null) {
				if (!GunArmory.getGunPowerRating(GunArmory.getPrimaryAt(1).weaponName).equals("ok")) {
					return true;
				}
			}

			if (!GunArmory.getGunPowerRating(GunArmory.getPistolAt(0).weaponName).equals("ok")) {
				return true;
			}

			if (!GunArmory.getGunPowerRating(GunArmory.getMeleeGun()).equals("ok")) {
				return true;
			}
		} else {
			// Other modes need a current level, and without one nothing counts as depleted.
			if (currentLevel == null) {
				return false;
			}

			// Thresholds come from the level's budget copies: maxWidth (primary budget) for
			// primaries, maxHeight (secondary budget) for the pistol and rank (melee budget) for
			// the melee gun. A missing budget loads as 0, so only a max stock of 0 or less trips
			// that check.
			if (ShopManager.getMaxStock(GunArmory.getPrimaryAt(0).weaponName) <= currentLevel.maxWidth / 1.6f) {
				return true;
			}

			if (!ShopManager.isItemInShop("secondPrimaryGunSlot") && GunArmory.getPrimaryAt(1) != null) {
				if (ShopManager.getMaxStock(GunArmory.getPrimaryAt(1).weaponName) <= currentLevel.maxWidth / 1.6f) {
					return true;
				}
			}

			if (ShopManager.getMaxStock(GunArmory.getPistolAt(0).weaponName) <= currentLevel.maxHeight / 1.6f) {
				return true;
			}

			if (ShopManager.getMaxStock(GunArmory.getMeleeGun()) <= currentLevel.rank / 1.6f) {
				return true;
			}
		}
		return false;
	}

	public static void loadFromJson(JsonValue data, Level level) {
		level.name = data.getString("name");
		level.displayName = data.getString("displayName");
		// Version is fixed at 1 rather than read from the data, so toString gives 1- followed by
		// the display name.
		level.version = "1";
		level.areaId = data.getString("area");
		// area must be numeric, because Integer.parseInt throws NumberFormatException otherwise.
		// The same holds for Mission in the boss check below.
		level.areaNumber = Integer.parseInt(level.areaId);
		level.missionId = data.getString("Mission");
		level.mode = Level.MODE.NORMAL;

		// Every fifth mission is a boss level: 05, 10 and 15 all parse to multiples of 5.
		level.bossLevel = Integer.parseInt(level.missionId) % 5 == 0;
		// Called only after area and mission are set on the level passed in.
		level.title = LevelManager.getMapPath(level);
		// Kept so that resetDisplayName can restore this name.
		level.defaultDisplayName = level.displayName;
		level.enemyBulletFolder = data.getString("enemyBulletFolder", "enemyBullets");
		// Each chained assignment stores a budget twice, and the copies in rank, maxWidth and
		// maxHeight are what isAnyGunDepleted compares against. Absent keys give 0.
		level.rank = level.meleeBudget = data.getInt("meleeBudget", 0);
		level.maxWidth = level.primaryBudget = data.getInt("primaryBudget", 0);
		level.maxHeight = level.secondaryBudget = data.getInt("secondaryBudget", 0);
		level.hoverCoins = data.getBoolean("hoverCoins", false);
		level.primaryGun = data.getString("primaryGun", null);
		level.secondPrimaryGun = data.getString("secondPrimaryGun", null);
		level.pistolGun = data.getString("pistolGun", null);
		level.meleeWeapon = data.getString("meleeWeapon", null);
		level.staminaCost = data.getInt("staminaCost", 0);
		// Without goldRanks, the four-element zero array from the field stays in place. With it,
		// the array length follows the JSON.
		if (data.has("goldRanks")) {
			level.goldRanks = data.get("goldRanks").asIntArray();
		}

		// Each load starts an empty stats list, replacing any earlier one.
		level.stats = new ObjectList();
	}

	public static Level createCustom(int areaIndex, String name, String area, String mission, String displayName) {
		Level level = new Level(areaIndex);
		level.name = name;
		level.displayName = displayName;
		level.version = "1";
		level.areaId = area;
		level.areaNumber = Integer.parseInt(level.areaId);
		// Integer.parseInt throws NumberFormatException on a non-numeric mission.
		int missionId = Integer.parseInt(mission);
		// Pads single-digit missions, so 5 becomes 05 and 12 stays 12.
		level.missionId = missionId < 10 ? "0"+mission: mission;
		level.mode = Level.MODE.NORMAL;

		// Custom levels are always boss levels and start unlocked, whereas fromJson derives both
		// flags.
		level.bossLevel = true;
		level.title = LevelManager.getMapPath(level);
		level.defaultDisplayName = level.displayName;
		level.unlocked = true;
		return level;
	}

	public void setUnlocked(boolean aIsUnlocked) {
		if (locked) {
			return;
		}
		unlocked = aIsUnlocked;
	}

	public void setCompleted(boolean aIsCompleted) {
		completed = aIsCompleted;
	}

	public void setName(String aName) {
		name = aName;
	}

	@Override
	public String toString() {
		return version + "-" + getDisplayName();
	}

	public static Level fromJson(int index, JsonValue data) {
		Level level = new Level(index);
		loadFromJson(data, level);
		// The unlocked flag is the negation of LevelManager.isLocked for this index. When data
		// has not been loaded yet, the flag is forced to true.
		level.unlocked = !LevelManager.isLocked(level.index);

		if(!GameConfigManager.dataLoaded){
			level.unlocked = true;
		}

		// Mission ids are zero-padded, as in levelInfo.json and createCustom.
		if (level.getAreaId().equalsIgnoreCase("2") && level.getMissionId().equalsIgnoreCase("05")) {
			// Both listed levels run at 1.5 instead of the default 2. On these digit strings,
			// equalsIgnoreCase acts as plain equality.
			level.speedMultiplier = 1.5f;
		} else if (level.getAreaId().equalsIgnoreCase("3") && level.getMissionId().equalsIgnoreCase("01")) {
			level.speedMultiplier = 1.5f;
		}

		return level;
	}

}
