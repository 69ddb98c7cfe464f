/*
 * Keeps the player's equipped weapons in three static lists: primary and pistol guns as slot lists
 * of Gun objects, and melee weapons as a list of ids. It keeps these lists in step with
 * ShopManager and saved preferences. addGun sorts an id by shop category into the primary, pistol
 * or melee path. Slot changes release the replaced gun through ShopManager and can write the new
 * id into a comma-separated preference string. loadArmoryForMode rebuilds the lists from a bundled
 * JSON file for each game mode and applies that mode's price multipliers and lives, while
 * getGunPowerRating and getVeryLowGun compare equipped guns against the current mode's budgets.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.platform.Bitmap;
import app.core.ObjectList;
import app.core.GamePrefs;
import app.shop.ConfigStore;
import app.shop.ShopManager;
import app.shop.WeaponItem;
import app.weapons.Gun;
import app.menu.GameplayView;
import gameobjects.GunState;
import app.gameobjects.PlayerProgress;
import app.mission.SideMissionManager;
import app.mission.StoreUtils;

public class GunArmory {
    /**
     * Slots may hold null for an empty slot; clearSlot empties an entry while keeping the list
     * length.
     */
    public static ObjectList<Gun> primaryGuns;
    public static ObjectList<Gun> pistolGuns;
    /**
     * Melee weapons are stored by id, and index 0 is the equipped one.
     */
    public static ObjectList<String> meleeGuns;

    /**
     * unloadGun and recordGun are thin wrappers: removal goes through ShopManager's safe
     * completion call, and equipping through the plain one.
     */
    public static void unloadGun(String name) {
        ShopManager.completeUpgradeSafely(name);
    }

    public static void initLists(){
        primaryGuns = new ObjectList<>();
        pistolGuns = new ObjectList<>();
        meleeGuns = new ObjectList<>();
    }

    public static void setMeleeGun(String id, boolean save) {
        // Only one melee weapon is kept, because the list is emptied before the new id is added.
        meleeGuns.clear();
        meleeGuns.add(id);
        ShopManager.completeUpgrade(id);
        if (save) {
            GamePrefs.putString("savedMeleeGunList1", id);
        }
    }

    public static void setPistolGun(String id, int slotIndex, boolean save) {
        // The incoming slot is overwritten, so a pistol always goes into slot 0.
        slotIndex = 0;
        setGunInSlot(id, slotIndex, pistolGuns, save);
    }

    public static void setPrimaryGun(String id, int slotIndex, boolean save) {
        setGunInSlot(id, slotIndex, primaryGuns, save);
    }

    public static void setGunInSlot(String id, int slotIndex, ObjectList<Gun> list, boolean save) {
        Gun gunToAdd = WeaponItem.findWeapon(id);
        // Equipping a gun that is already in the list does nothing, so the same gun never fills
        // two slots.
        if (list.contains(gunToAdd)) {
            return;
        }

        // The gun being replaced is emptied out of its slot and released through the shop before
        // the new one goes in.
        if (list.get(slotIndex) != null) { // There is already a gun in this slot
            Gun gunToRemove = list.get(slotIndex);
            clearSlot(list, slotIndex);
            unloadGun(gunToRemove.weaponName);

        }

        clearSlot(list, slotIndex);
        // Writes the gun into the slot and, if save is set, into preferences; recordGun then
        // notifies the shop.
        saveGunToPrefs(slotIndex, list, gunToAdd, save);

        GunArmory.recordGun(id);
    }

    public static void addGun(String id, int slotIndex, boolean save) {
        // Category 1 goes to the primary list, 7 to the pistol list, and any other category is
        // treated as melee.
        int itemCat = ShopManager.getItemCategory(id);
        if (itemCat == 1) {
            setPrimaryGun(id, slotIndex, save);
        } else if (itemCat == 7) {
            setPistolGun(id, slotIndex, save);
        } else {
            // For melee, the gun held in the current world's state and the previously equipped
            // melee weapon are both released before the new one is set.
            ShopManager.completeUpgradeSafely(GunState.getState(GameplayView.gameWorld.getWorldIndex()));
            if (meleeGuns != null && meleeGuns.get(0) != null) {
                ShopManager.completeUpgradeSafely(meleeGuns.get(0));
            }
            setMeleeGun(id, save);
        }
    }

    public static void equipMeleeGun() {
        GunState.setState(meleeGuns.get(0), GameplayView.gameWorld.getWorldIndex());
    }

    public static void saveGunToPrefs(int slotIndex, ObjectList<Gun> list, Gun gunToAdd, boolean save) {
        String key;
        // Category 1 guns are saved under the primary key; every other category uses the pistol
        // key.
        if (ShopManager.getItemCategory(gunToAdd.weaponName) == 1) {
            key = "savedPrimaryGunList1";
        } else {
            key = "savedPistolGun1";
        }
        clearSlot(list, slotIndex);
        // removeAt followed by insert replaces the entry in place without changing the list
        // length.
        list.removeAt(slotIndex);
        list.insert(slotIndex, gunToAdd);

        if (!save) {
            return;
        }
        // The saved value is a comma-separated id list indexed by slot. Only the entry at
        // slotIndex is replaced and the rest are rejoined unchanged, so slotIndex must fall within
        // the split array.
        String ids = GamePrefs.getString(key, " , ");
        String[] idsArray = GeometryUtils.splitByRegex(ids, ",");
        idsArray[slotIndex] = gunToAdd.weaponName;
        ids = "";
        for (int i = 0; i < idsArray.length; i++) {
            ids += idsArray[i];

            if (i != idsArray.length - 1) {
                ids += ",";
            }

        }
        GamePrefs.putString(key, ids);

    }

    /**
     * Rates a gun by comparing its max stock with a budget picked by category and mode. Mode 1001
     * reads the current level, unlimited modes read the current side mission, and other modes read
     * fields of the current mode.
     */
    public static String getGunPowerRating(String gunId) {
        float powerRating = ShopManager.getMaxStock(gunId);
        float rank;
        if (ShopManager.getItemCategory(gunId) == 7) {

            if (1001 == LevelManager.currentMode.modeId) {
                rank = LevelManager.getCurrentLevel().meleeBudget;
            } else if (LevelManager.currentMode.unlimited) {
                rank = SideMissionManager.progress.currentMission.meleePower;
            } else {
                rank = LevelManager.currentMode.rank;
            }
        } else if (ShopManager.getItemCategory(gunId) == 1) {

            if (1001 == LevelManager.currentMode.modeId) {
                rank = LevelManager.getCurrentLevel().primaryBudget;
            } else if (LevelManager.currentMode.unlimited) {
                rank = SideMissionManager.progress.currentMission.riflePower;
            } else {
                rank = LevelManager.currentMode.budget;
            }
        } else {

            if (1001 == LevelManager.currentMode.modeId) {
                rank = LevelManager.getCurrentLevel().secondaryBudget;
            } else if (LevelManager.currentMode.unlimited) {
                rank = SideMissionManager.progress.currentMission.pistolPower;
            } else {
                rank = LevelManager.currentMode.slotIndex;
            }

        }
        // With a budget of 160, a max stock up to 100 is "veryLow", up to about 145.45 is "low",
        // and anything higher is "ok".
        if (powerRating <= rank / 1.6f) {
            return "veryLow";
        }
        if (powerRating <= rank / 1.1) {
            return "low";
        }
        return "ok";
    }

    public static void recordGun(String id) {
        ShopManager.completeUpgrade(id);
    }

    /**
     * An index past the end gives null instead of an exception; an index in range can still return
     * null for an empty slot.
     */
    public static Gun getGunAt(ObjectList<Gun> list, int index) {
        if (list.size() <= index) {
            return null;
        }
        return list.get(index);
    }

    public static Gun getPistolAt(int index) {
        if (pistolGuns.size() <= index) {
            return null;
        }
        return pistolGuns.get(index);
    }

    public static Gun getPrimaryAt(int index) {
        if (primaryGuns.size() <= index) {
            return null;
        }
        return primaryGuns.get(index);
    }

    public static Bitmap getPistolBitmap(int slotIndex) {
        if (pistolGuns.size() <= slotIndex) {
            return null;
        }
        Gun gun = getGunAt(pistolGuns, slotIndex);
        if (gun != null) {
            return StoreUtils.loadImage(gun.weaponName);
        } else {
            return null;
        }
    }

    public static Bitmap getPrimaryBitmap(int slotIndex) {
        if (primaryGuns.size() <= slotIndex) {
            return null;
        }
        Gun gun = getGunAt(primaryGuns, slotIndex);
        if (gun != null) {
            return StoreUtils.loadImage(gun.weaponName);
        } else {
            return null;
        }
    }

    /**
     * Checks primary slots 0 and 1, then pistol slot 0, then the melee weapon, and returns the id
     * of the first one rated "veryLow", or null if none is.
     */
    public static String getVeryLowGun() {
        if (getPrimaryAt(0) != null && getGunPowerRating(getPrimaryAt(0).weaponName).equals("veryLow")) {
            return getPrimaryAt(0).weaponName;
        }
        if (getPrimaryAt(1) != null && getGunPowerRating(getPrimaryAt(1).weaponName).equals("veryLow")) {
            return getPrimaryAt(1).weaponName;
        }
        if (getPistolAt(0) != null && getGunPowerRating(getPistolAt(0).weaponName).equals("veryLow")) {
            return getPistolAt(0).weaponName;
        }
        if (getMeleeGun() != null && getGunPowerRating(getMeleeGun()).equals("veryLow")) {
            return getMeleeGun();
        }

        return null;
    }

    public static String getMeleeGun() {
        return meleeGuns.get(0);
    }

    /**
     * Empty or missing pistol slots give an empty string, whereas getPrimaryName falls back to
     * "Primary Gun".
     */
    public static String getPistolName(int slotIndex) {
        if (pistolGuns.size() <= slotIndex) {
            return "";
        }

        Gun gun = getGunAt(pistolGuns, slotIndex);
        if (gun != null) {
            return ShopManager.getItemName(gun.weaponName);
        } else {
            return "";
        }
    }

    public static String getPrimaryName(int slotIndex) {
        if (primaryGuns.size() <= slotIndex) {
            return "Primary Gun";
        }

        Gun gun = getGunAt(primaryGuns, slotIndex);
        if (gun != null) {
            return ShopManager.getItemName(gun.weaponName);
        } else {

            return "Primary Gun";
        }
    }

    /**
     * Releases every equipped gun, then rebuilds the lists with one empty primary slot, one empty
     * pistol slot and the saved melee weapon, or "knife" if none was saved.
     */
    public static void resetGuns() {

        releaseAllGuns();


        primaryGuns = new ObjectList<>();
        pistolGuns = new ObjectList<>();
        meleeGuns = new ObjectList<>();


        primaryGuns.add(null);
        pistolGuns.add(null);

        meleeGuns.add(GamePrefs.getString("savedMeleeGunList1", "knife"));
    }

    public static void doNothing() {
    }

    public static void removeGun(String id) {
        int category = ShopManager.getItemCategory(id);
        // Primary and pistol guns are cleared from their slot; for any other category only the
        // current world's gun state is released.
        if (category == 1) {
            removeGunFromList(primaryGuns, id);
        } else if (category == 7) {
            removeGunFromList(pistolGuns, id);
        } else {
            ShopManager.completeUpgradeSafely(GunState.getState(GameplayView.gameWorld.getWorldIndex()));
        }
    }

    public static void removeGunFromList(ObjectList<Gun> list, String id) {
        Gun gunToSwap = WeaponItem.findWeapon(id);

        if (gunToSwap != null) {
            int index = list.indexOf(gunToSwap);
            clearSlot(list, index);
            ShopManager.completeUpgradeSafely(id);
        }
    }

    /**
     * Empties a slot without shifting later slots, so slot indexes stay stable.
     */
    public static void clearSlot(ObjectList<Gun> list, int slotIndex) {
        list.removeAt(slotIndex);
        list.insert(slotIndex, null);
    }

    public static void loadArmoryForMode(int selectedMode) {

        // Mode 1001 and unlimited modes take their loadout from session data and skip the JSON
        // entirely.
        if (selectedMode == 1001 || LevelManager.getModeById(selectedMode).unlimited) {
            LevelManager.resetSessionDataWithAirstrike();
            return;
        }

        JsonReader reader = new JsonReader();
        JsonValue obj = reader.parse(Gdx.files.internal("jsonFiles/armoriesInDifferentModes.json"));

        // Each mode has its own section in the JSON, keyed by its mode name.
        obj = obj.get(LevelManager.getModeName(selectedMode));

        JsonValue primaryJsonArray;
        JsonValue pistolJsonArray;
        // Modes 1004, 1008 and 1009 keep their session loadout. Every other mode gets fresh lists
        // filled from the JSON in array order with save off, so preferences are left untouched.
        if (selectedMode == 1004 || selectedMode == 1008 || selectedMode == 1009) {
            LevelManager.resetSessionData();
        } else {

            primaryJsonArray = obj.get("primaryGun");
            pistolJsonArray = obj.get("pistolGun");
            resetGuns();

            for (int i = 0; i < primaryJsonArray.size; i++) {
                int index = i;
                addGun(primaryJsonArray.get(i).name, index, false);
            }

            for (int i = 0; i < pistolJsonArray.size; i++) {
                int index = i;
                addGun(pistolJsonArray.get(i).name, index, false);
            }
        }
        // Every mode that reaches here takes its melee weapon from the first "melee" entry and
        // clears the current world's gun state.
        setMeleeGun(obj.get("melee").get(0).name, false);
        GunState.clear(GameplayView.gameWorld.getWorldIndex());

        // Multipliers are stored as strings in the JSON and parsed to floats, so a non-numeric
        // value makes Float.parseFloat throw NumberFormatException.
        JsonValue stats = obj.get("priceMultipliers");

        ShopManager.setStatMultiplier("airstrike", Float.parseFloat(stats.getString("airstrike")));
        ShopManager.setStatMultiplier("adrenaline", Float.parseFloat(stats.getString("adrenaline")));
        ShopManager.setStatMultiplier(ConfigStore.PrefKeyNames.primaryKey, Float.parseFloat(stats.getString(ConfigStore.PrefKeyNames.primaryKey)));
        ShopManager.setStatMultiplier(ConfigStore.PrefKeyNames.secondaryKey, Float.parseFloat(stats.getString(ConfigStore.PrefKeyNames.secondaryKey)));
        ShopManager.setStatMultiplier("machineGunDrone", Float.parseFloat(stats.getString("machineGunDrone")));
        ShopManager.setStatMultiplier("chaserDrone", Float.parseFloat(stats.getString("chaserDrone")));
        ShopManager.setStatMultiplier("heavyDrone", Float.parseFloat(stats.getString("heavyDrone")));

        // Lives come from the mode's "defaultLives" and are copied into the mode's stage field.
        PlayerProgress.setLives(Integer.parseInt(obj.getString("defaultLives")));
        LevelManager.currentMode.stage = PlayerProgress.getLives();
    }

    public static void releaseAllGuns() {
        // Returns quietly if the lists were never created; otherwise every non-null entry in all
        // three lists is released through the shop.
        if (primaryGuns == null) {
            return;
        }
        for (int i = 0; i < primaryGuns.size(); i++) {
            if (primaryGuns.get(i) != null)
                GunArmory.unloadGun(primaryGuns.get(i).weaponName);
        }
        for (int i = 0; i < pistolGuns.size(); i++) {
            if (pistolGuns.get(i) != null)
                GunArmory.unloadGun(pistolGuns.get(i).weaponName);
        }
        for (int i = 0; i < meleeGuns.size(); i++) {
            if (meleeGuns.get(i) != null)
                GunArmory.unloadGun(meleeGuns.get(i));
        }
    }

}
