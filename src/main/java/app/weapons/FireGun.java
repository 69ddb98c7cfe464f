/*
 * Defines a category 2 gun whose stats come from the "fireGun" entry and whose bullet colors are
 * red and dark red. While alive, each tick restores ammo to its maximum, and setTarget stores the
 * bullet it is given. A static activeGun slot, separate from BaseGun's, is either disposed and
 * cleared by releaseConfig or only cleared by resetStaticConfig.
 */
package app.weapons;

import app.gameobjects.PlayerCharacter;
import com.taltavik.gamemanager.RgbaColor;
import com.taltavik.newgameproject.Cooldown;
import playerbullets.FireGunBullet;

// Fire gun that keeps a reference to its current bullet.
public class FireGun extends Gun {
    public boolean disposing2 = false;
    public static Gun activeGun;
    public FireGunBullet target;

    public FireGun(int gunId, String configName, int defaultAmmo, String muzzleEffect, String shellEffect) {
        super(gunId, configName, defaultAmmo, muzzleEffect, shellEffect, defaultLevel);

        // Must be set before loadWeaponStats, because computeCooldown reads gunType; with 2 the
        // cooldown becomes 0.1.
        this.gunType = 2;
        loadWeaponStats("fireGun");
        bulletColor = new RgbaColor(255, 0, 0, 255);
        criticalColor = new RgbaColor(97, 0, 0, 255);
    }
    public static void releaseConfig()
    {
        if(activeGun!=null) activeGun.dispose();
        activeGun = null;
    }

    public static void resetStaticConfig()
    {
        activeGun = null;
    }

    public static Gun createGun(PlayerCharacter player) {
        return Cooldown.getGun(player, 13);
    }

    public void dispose()
    {
        // Stops re-entry while super.dispose runs; the flag is reset afterwards, so a later call
        // disposes again.
        if(disposing2) return;
        disposing2 = true;

        super.dispose();
        disposing2 = false;
    }

    @Override
    public void tick() {
        if(!dead) resetAmmo();
    }

    @Override
    public void resetAmmo() {
        ammo = maxAmmo;
    }

    @Override
    public void onAttach(Gun gun) {
    }

    @Override
    public void onDetach(Gun gun) {
    }

    public void setTarget(FireGunBullet bullet) {
        this.target = bullet;
    }
}
