/*
 * Shop entries for guns. They map weapon ids to gun classes and bullet pools, and derive a rating
 * from the current stats. initWeapons resets each gun class's static configuration. findWeapon
 * builds a gun for a known id, ignoring case, or returns null. playFireEffect creates the bullet
 * pool that id fires. populate, when config is loaded, folds the build cost into its middle
 * component. It also reads an optional fireRate multiplier and recomputes the rating, which
 * upgrade refreshes too. itemType 8 switches to a different stat layout in the rating, caps, buy
 * rules and defaults.
 */
package app.shop;

import com.badlogic.gdx.utils.JsonValue;
import app.bullet.BaseBullet;
import app.core.ObjectList;
import app.weapons.BaseGun;
import app.weapons.FireGun;
import app.weapons.Gun;
import app.weapons.HammerGun;
import app.weapons.Type7Gun;
import app.weapons.LaserGun;
import app.weapons.MachineGun;
import app.weapons.NuclearBlaster;
import app.weapons.PlasmaGun;
import app.weapons.Type8Gun;
import app.weapons.Type12Gun;
import app.weapons.Type27Gun;
import app.weapons.Type6Gun;
import app.weapons.Type31Gun;
import app.weapons.WideGun;
import com.taltavik.newgameproject.GameConfigManager;

public class WeaponItem extends ItemUpgrade {
    public float fireRateMultiplier;

    public WeaponItem(String s, int sec) {
        super(s, sec);
    }

    public static void initWeapons() {
        FireGun.resetStaticConfig();
        BaseGun.resetStaticConfig();
        Gun.resetStaticConfig();
        HammerGun.resetStaticConfig();
        Type7Gun.resetStaticConfig();
        LaserGun.resetStaticConfig();
        Type6Gun.resetStaticConfig();
        MachineGun.resetStaticConfig();
        PlasmaGun.resetStaticConfig();
        NuclearBlaster.resetStaticConfig();
        Type8Gun.resetStaticConfig();
        Type12Gun.resetStaticConfig();
        Type27Gun.resetStaticConfig();
        Type31Gun.resetStaticConfig();
        WideGun.resetStaticConfig();
    }

    /**
     * Unknown ids return null; "grenadeLauncher" also returns null here even though playFireEffect
     * has a pool for it.
     */
    public static Gun findWeapon(String s) {
        if (s.equalsIgnoreCase("fireGun")) {
            return FireGun.createGun(null);
        }
        if (s.equalsIgnoreCase("hammerGun")) {
            return HammerGun.createGun(null);
        }
        if (s.equalsIgnoreCase("homingGun")) {
            return Type7Gun.createGun(null);
        }
        if (s.equalsIgnoreCase("laserGun")) {
            return LaserGun.createGun(null);
        }
        if (s.equalsIgnoreCase("thunderGun")) {
            return Type6Gun.createGun(null);
        }
        if (s.equalsIgnoreCase("machineGun5")) {
            return MachineGun.createGun(null);
        }
        if (s.equalsIgnoreCase("rocketLauncher1")) {
            return Type8Gun.createGun(null);
        }
        if (s.equalsIgnoreCase("shotGun5")) {
            return Type12Gun.createGun(null);
        }
        if (s.equalsIgnoreCase("smg4")) {
            return Type27Gun.createGun(null);
        }
        if (s.equalsIgnoreCase("weaponX")) {
            return Type31Gun.createGun(null);
        }
        if (s.equalsIgnoreCase("wideGun")) {
            return WideGun.createGun(null);
        }
        if (s.equalsIgnoreCase("plasmaGun")) {
            return PlasmaGun.createGun(null);
        }
        if (s.equalsIgnoreCase("nuclearBlaster")) {
            return NuclearBlaster.createGun(null);
        }
        return null;
    }

    /**
     * Some ids share a pool: smg4 with machineGun5, and thunderGun with laserGun. Unknown ids
     * create nothing.
     */
    public static void playFireEffect(String s) {
        if (s.equalsIgnoreCase("fireGun")) {
            BaseBullet.createFireBallPool();
        } else if (s.equalsIgnoreCase("grenadeLauncher")) {
            BaseBullet.createPlayerGrenadePool();
        } else if (s.equalsIgnoreCase("hammerGun")) {
            BaseBullet.createHammerBulletPool();
        } else if (s.equalsIgnoreCase("homingGun")) {
            BaseBullet.createHomingBulletPool();
        } else if (s.equalsIgnoreCase("machineGun5")) {
            BaseBullet.createPlayerMachineGunPool();
        } else if (s.equalsIgnoreCase("rocketLauncher1")) {
            BaseBullet.createRocketPool();
        } else if (s.equalsIgnoreCase("shotGun5")) {
            BaseBullet.createShotGunPool();
        } else if (s.equalsIgnoreCase("smg4")) {
            BaseBullet.createPlayerMachineGunPool();
        } else if (s.equalsIgnoreCase("weaponX")) {
            BaseBullet.createWeaponXBulletPool();
        } else if (s.equalsIgnoreCase("wideGun")) {
            BaseBullet.createWideGunPool();
        } else if (s.equalsIgnoreCase("plasmaGun")) {
            BaseBullet.createPlasmaGunPool();
        } else if (s.equalsIgnoreCase("laserGun")) {
            BaseBullet.createLaserPool();
        } else if (s.equalsIgnoreCase("thunderGun")) {
            BaseBullet.createLaserPool();
        } else if (s.equalsIgnoreCase("nuclearBlaster")) {
            BaseBullet.createNuclearBlasterBulletPool();
        }
    }

    @Override
    public void populate(JsonValue root, int sec, JsonValue info) {
        super.populate(root, sec, info);
        if (GameConfigManager.configLoaded) {
            // only the middle cost component is kept
            if (this.buildCost.values[1] == 0.0f) {
                this.buildCost.values[1] = this.buildCost.values[0];
            }
            if (this.buildCost.values[1] == 0.0f) {
                this.buildCost.values[1] = this.buildCost.values[2];
            }
            // Examples: a cost of 0,0,250 ends as 0,250,0, and 40,60,250 ends as 0,60,0.
            this.buildCost.values[0] = 0.0f;
            this.buildCost.values[2] = 0.0f;
        }
        // fireRate is an optional string, and the multiplier defaults to 1 when it is absent.
        if (info.has("fireRate")) {
            this.fireRateMultiplier = Float.parseFloat(info.getString("fireRate"));
        } else {
            this.fireRateMultiplier = 1.0f;
        }
        // Called for its side effect of setting offset; the returned rating is not used here.
        getBaseLevel();
    }

    @Override
    public void save() {
        // Parts are filled before the parent save runs, so the saved item is complete.
        this.currentParts = this.maxParts;
        super.save();
    }

    @Override
    public void reset() {
        // Marks the item purchased before saving, so a reset leaves the weapon owned with full
        // parts.
        markPurchased();
        save();
    }

    @Override
    public boolean canBuy(int s) {
        // Type 8 can be bought only with s = 0; other types accept s = 0 or 1.
        if (this.itemType == 8) {
            if (s == 0) {
                return true;
            }
        } else if (s == 0 || s == 1) {
            return true;
        }
        return false;
    }

    @Override
    public void onUnlock() {
        this.isEnabled = false;
    }

    @Override
    public void upgrade(int index, String name) {
        super.upgrade(index, name);
        getBaseLevel();
    }

    @Override
    public int getDefaultValue(int p) {
        // Both branches give 100 for p = 0; every other p gives 1.
        if (this.itemType == 8 && p == 0) {
            return 100;
        }
        if (p == 0) {
            return 100;
        }
        return 1;
    }

    @Override
    public int getBaseLevel() {
        if (this.itemType == 8) {
            // Type 8 rates value 2 × value 0 × 10 × the fire-rate multiplier, while other types
            // use value 4 instead of value 2. Example: value 0 = 2, value 4 = 15, multiplier 1.5
            // gives 2 × 15 × 10 × 1.5 = 450. The cast truncates any fraction.
            this.offset = (Float.parseFloat(getCurrentValue(2)) * Float.parseFloat(getCurrentValue(0))) * 10.0f;
            this.offset *= this.fireRateMultiplier;
        } else {
            this.offset = (Float.parseFloat(getCurrentValue(4)) * Float.parseFloat(getCurrentValue(0))) * 10.0f;
            this.offset *= this.fireRateMultiplier;
        }
        return (int) this.offset;
    }

    @Override
    public void onInit() {
        this.isEnabled = true;
    }

    @Override
    public float getMaxValue(int p) {
        // Type 8 has caps only for p 0 to 2; others have caps for p 0 to 4. Any other p gives 0.
        if (this.itemType == 8) {
            switch (p) {
                case 0:
                    return 20.0f;
                case 1:
                    return 50.0f;
                case 2:
                    return 300.0f;
                default:
                    return 0.0f;
            }
        }
        switch (p) {
            case 0:
                return 20.0f;
            case 1:
                return 400.0f;
            case 2:
                return 1.0f;
            case 3:
                return 50.0f;
            case 4:
                return 300.0f;
        }
        return 0.0f;
    }

    /**
     * Left empty, so the parent's cached-info loading never runs for weapons.
     */
    @Override
    public void loadCachedInfo() {
    }

    @Override
    public ObjectList getDisplayIcon() {
        // Returns the shared completedPurchases list itself, not a per-item list.
        return ShopManager.completedPurchases;
    }

    @Override
    public int getStatus(int sec, int p, int s) {
        // Passes itemType in place of the caller's third argument.
        return super.getStatus(sec, p, this.itemType);
    }
}
