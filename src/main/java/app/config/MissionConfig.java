/*
 * Holds one mission's settings, chosen by a mode id. The constructor stores the id and calls
 * applyMode, which sets the title, the default weapon and bullet names and, for most modes,
 * budget, rank, slotIndex and unlimited. setupMission then resolves names through the shop for
 * every listed mode except 1001, and sets the static maxCount, which all instances share. An
 * unknown mode id leaves every field at its default, so title and toString give null.
 */
package app.config;

import app.shop.ShopManager;

import com.taltavik.newgameproject.GameConfigManager;

public class MissionConfig {


    public int stage;
    public String title, primaryWeapon, secondaryWeapon,
            defaultBullet, defaultName;
    public int budget, rank, slotIndex;
    public boolean unlimited = false;
    public boolean flagged = false;
    /** The player's action state ends the level through GameplayView.showResultScreen() instead of onLevelComplete(); no mode sets it. */
    public boolean useResultScreen = false;
    /**
     * Static, so the last setupMission call decides the value for all missions: 99999 normally, 3
     * in test mode.
     */
    public static int maxCount;


    public int modeId;
    /**
     * Stay null until resolveNames runs, which setupMission never does for mode 1001.
     */
    public String resolvedWeapon, resolvedSecondary, resolvedName, resolvedBullet;

    public MissionConfig(int i2) {
        modeId = i2;
        applyMode();
    }

    public static void resetStatics() {
    }

    /**
     * Each shop lookup uses a numeric field: rank for the pistol, budget for both rifles,
     * slotIndex for melee, whose result goes into resolvedBullet. A null result falls back to the
     * mode's default name. For mode 1002 the three numbers are never set, so the lookups use 0.
     */
    public void resolveNames() {
        resolvedName = ShopManager.findPistolItemName(rank);
        if (resolvedName == null) resolvedName = defaultName;
        resolvedWeapon = ShopManager.findRifleItemName(budget);
        if (resolvedWeapon == null) resolvedWeapon = primaryWeapon;
        resolvedSecondary = ShopManager.findSecondRifleItemName(budget);
        if (resolvedSecondary == null) resolvedSecondary = secondaryWeapon;
        resolvedBullet = ShopManager.findMeleeItemName(slotIndex);
        if (resolvedBullet == null) resolvedBullet = defaultBullet;
    }

    /**
     * Only 1005, 1006 and 1007 set unlimited to true. 1008 sets it false explicitly, and the other
     * modes keep the initial false.
     */
    public void applyMode() {
        switch (modeId) {
            case 1001:
                title = "Story";
                break;
            case 1004:
                title = "Mercenary";
                this.budget = 7000;
                this.rank = 0;
                this.slotIndex = 0;


                this.defaultBullet = "bat";


                this.primaryWeapon = "wideGun";
                this.secondaryWeapon = "machineGun5";
                break;

            case 1002:
                title = "Saviour";

                this.defaultBullet = "bat";

                this.primaryWeapon = "laserGun";
                this.secondaryWeapon = "plasmaGun";
                break;

            case 1005:
                title = "BOSS FIGHT";
                this.budget = 7000;
                this.rank = 0;
                this.slotIndex = 0;

                this.unlimited = true;
                this.defaultBullet = "bat";

                this.primaryWeapon = "wideGun";
                this.secondaryWeapon = "machineGun5";
                break;
            case 1006:
                title = "SURVIVE WAVE";
                this.budget = 7000;
                this.rank = 0;
                this.slotIndex = 0;

                this.unlimited = true;
                this.defaultBullet = "bat";

                this.primaryWeapon = "wideGun";
                this.secondaryWeapon = "machineGun5";
                break;
            case 1007:
                title = "TIME ATTACK";
                this.budget = 7000;
                this.rank = 0;
                this.slotIndex = 0;

                this.unlimited = true;
                this.defaultBullet = "bat";

                this.primaryWeapon = "wideGun";
                this.secondaryWeapon = "machineGun5";
                break;
            case 1008:
                title = "BossRush";
                this.budget = 7000;
                this.rank = 0;
                this.slotIndex = 0;

                this.unlimited = false;
                this.defaultBullet = "bat";

                this.primaryWeapon = "wideGun";
                this.secondaryWeapon = "machineGun5";
                break;
            case 1009:
                title = "TimeAttack";
                this.budget = 7000;
                this.rank = 0;
                this.slotIndex = 0;

                this.defaultBullet = "bat";

                this.primaryWeapon = "wideGun";
                this.secondaryWeapon = "machineGun5";
                break;
        }
    }


    public void setupMission() {
        switch (modeId) {

            case 1004:
                resolveNames();
                break;
            case 1005:
                resolveNames();
                break;
            case 1006:
                resolveNames();
                break;
            case 1007:
                resolveNames();
                break;
            case 1008:
                resolveNames();
                break;
            case 1009:
                resolveNames();
                break;
            case 1002:
                resolveNames();
                break;
        }
        maxCount = 99999;
        if (GameConfigManager.isTestMode) {
            maxCount = 3;
        }
    }


    @Override
    public String toString() {
        return title;
    }

}
