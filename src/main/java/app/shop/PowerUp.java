/*
 * Consumable shop items whose id names an effect and may carry a quantity after an "X". populate
 * and upgrade use the part before "X", so quantity variants share the base item's data. save
 * applies the effect by testing the id against keys in a fixed order. On platform type 500 it also
 * counts the upgrade, except in mode 1001 or unlimited modes, and equips the matching boost or
 * drone. isBuildable and getStatus decide whether another purchase is allowed and which status
 * code the shop shows.
 */
package app.shop;

import com.badlogic.gdx.utils.JsonValue;
import app.shop.ConfigStore.PrefKeyNames;
import app.gameobjects.DroneSpawner;
import app.gameobjects.PlayerProgress;
import app.gameobjects.Wallet;
import app.menu.GameplayView;
import app.screens.GameOverScreen;
import app.screens.PauseScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.LevelManager;

public class PowerUp extends ItemUpgrade {
    public PowerUp(String usr, int sec) {
        super(usr, sec);
        markPurchased();
    }

    @Override
    public void populate(JsonValue x, int l, JsonValue info) {
        // Example: "airstrikeX3" splits into ["airstrike", "3"], so the base data comes from the
        // sibling node "airstrike" under x's parent, while ItemInfo is still read from x.
        String[] tmp = GeometryUtils.splitByRegex(this.itemId, "X");
        if (tmp.length > 1) {
            super.populate(x.parent.get(tmp[0]), l, x.get("ItemInfo"));
        } else {
            super.populate(x, l, x.get("ItemInfo"));
        }
    }

    @Override
    public void save() {
        // Keys are tested with contains and the first match wins, so an id containing two keys
        // only gets the earlier effect.
        if (this.itemId.contains("airstrike")) {
            DroneSpawner.spawnAirstrike(getQuantity(), true, null);
        } else if (this.itemId.contains(PrefKeyNames.LIVES)) {
            PlayerProgress.addLives(getQuantity());
        } else if (this.itemId.contains("adrenaline")) {
            DroneSpawner.spawnAdrenaline(getQuantity(), true, null);
        } else if (this.itemId.contains(PrefKeyNames.WEAPON)) {
            // Ammo is refilled only when a shared asset is waiting, and the reference is cleared
            // so one purchase refills once.
            if (PauseScreen.sharedAsset != null) {
                PauseScreen.sharedAsset.resetAmmo();
                PauseScreen.sharedAsset = null;
            }
        } else if (this.itemId.contains(PrefKeyNames.ENERGY)) {
            // Adds exactly one drink whatever the quantity. On platform 500, screen 405 resumes
            // the game and screen 401 runs the death handler with null.
            PlayerProgress.addEnergyDrinks(1);
            if (GameManager.currentCanvas != null && GameManager.currentCanvas.platformType == 500) {
                if (GameplayView.currentScreen.screenId == 405) {
                    GameOverScreen.resumeGame();
                } else if (GameplayView.currentScreen.screenId == 401) {
                    PlayerProgress.onPlayerDeath(null);
                }
            }
        } else if (this.itemId.contains("chaserDrone")) {
            DroneSpawner.spawnChaserDrone(getQuantity(), true, null);
        } else if (this.itemId.contains("machineGunDrone")) {
            DroneSpawner.spawnMachineGunDrone(getQuantity(), true, null);
        } else if (this.itemId.contains("heavyDrone")) {
            DroneSpawner.spawnHeavyDrone(getQuantity(), true, null);
        }
        if (LevelManager.currentMode != null && GameManager.currentCanvas != null && GameManager.currentCanvas.platformType == 500) {
            // Mode 1001 and unlimited modes do not count toward the upgrade counter.
            if (1001 != LevelManager.currentMode.modeId && !LevelManager.currentMode.unlimited) {
                incrementUpgradeCount();
            }
            // Only these five ids equip something; lives, weapon and energy purchases are counted
            // but equip nothing.
            if (this.itemId.contains("adrenaline")) {
                DroneSpawner.equip(PrefKeyNames.Adrenaline.key, null);
            } else if (this.itemId.contains("airstrike")) {
                DroneSpawner.equip(PrefKeyNames.Airstrike.key, null);
            } else if (this.itemId.contains("heavyDrone")) {
                DroneSpawner.equip(PrefKeyNames.HeavyDrone.key, null);
            } else if (this.itemId.contains("chaserDrone")) {
                DroneSpawner.equip(PrefKeyNames.ChaserDrone.key, null);
            } else if (this.itemId.contains("machineGunDrone")) {
                DroneSpawner.equip(PrefKeyNames.MachineGunDrone.key, null);
            }
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public void upgrade(int sec, String usr) {
        super.upgrade(sec, getBaseName());
    }

    /**
     * Only the literal "life" reads the lives count. isBuildable passes the base name, so that
     * happens only when the base name is "life". Every other name asks DroneSpawner for its count.
     */
    public int getAmount(String u) {
        if (u.equals("life")) {
            return PlayerProgress.getLives();
        }
        return DroneSpawner.getCount(getBaseName(), null);
    }

    public String getBaseName() {
        return GeometryUtils.splitByRegex(this.itemId, "X")[0];
    }

    // item ids may carry a quantity suffix, e.g. "<name>X<count>"
    public int getQuantity() {
        String[] tmp = GeometryUtils.splitByRegex(this.itemId, "X");
        if (tmp.length > 1) {
            // A non-numeric suffix throws NumberFormatException.
            return Integer.parseInt(tmp[1]);
        }
        return 1;
    }

    @Override
    public boolean isBuildable() {
        // Returns true without consulting the parent when the owned amount plus this pack's
        // quantity exceeds maxCountAllowed. Example: max 5, owned 4, quantity 2 gives 5 < 6, so
        // true.
        if (this.maxCountAllowed < getAmount(getBaseName()) + getQuantity()) {
            return true;
        }
        return super.isBuildable();
    }

    @Override
    public float getMaxValue(int p) {
        String s = this.itemId;
        // Compares contents, so an itemId loaded from data matches the literal.
        if ("adrenaline".equals(s)) {
            if (p != 0) {
                return super.getMaxValue(p);
            }
            return 20.0f;
        }
        // Only the exact ids get these caps; quantity variants such as "airstrikeX3" fall through
        // to the parent.
        if ("airstrike".equals(s)) {
            switch (p) {
                case 0:
                    return 20.0f;
                case 1:
                    return 50.0f;
                case 2:
                    return 300.0f;
                default:
                    return super.getMaxValue(p);
            }
        }
        return super.getMaxValue(p);
    }

    @Override
    public int getStatus(int sec, int p, int i) {
        if (BuildQueue.isBuilding(this.itemId, sec)) {
            return 9;
        }
        // Not purchased: any section other than 101 gives 8. In section 101, a free unlock gives
        // 15 and a zero cost in currency p gives 11. Otherwise it is 3 if affordable and 4 if not.
        if (!this.isPurchased) {
            if (sec != 101) {
                return 8;
            }
            if (this.unlockCost.isZero()) {
                return 15;
            }
            if (this.unlockCost.isZeroAt(p)) {
                return 11;
            }
            if (Wallet.canAfford(this.unlockCost.getValue(p), p)) {
                return 3;
            }
            return 4;
        } else if (sec == 101) {
            return 10;
        } else {
            // Purchased: section 100 checks the build cost, giving 2 or 4. Other sections give 12
            // at the last level.
            if (sec == 100) {
                if (Wallet.canAfford(this.buildCost.getValue(p), p)) {
                    return 2;
                }
                return 4;
            } else if (!hasNextLevel(sec)) {
                return 12;
            } else {
                // The next level is levelIndexes[sec] + 1, and hasNextLevel above keeps that index
                // in range. Affordable gives 1, otherwise 4, the same code every branch uses for
                // too little currency.
                if (Wallet.canAfford(this.levels[sec][this.levelIndexes[sec] + 1].getDiscountedValue(p), p)) {
                    return 1;
                }
                return 4;
            }
        }
    }
}
