/*
 * Configures a category 6 gun from the "laserGun" stats, registers its critical sound and sets
 * blue bullet colors. While alive, each tick restores ammo to its maximum. Attaching does nothing.
 */
package app.weapons;

import app.gameobjects.PlayerCharacter;
import com.taltavik.gamemanager.RgbaColor;
import com.taltavik.newgameproject.Cooldown;
import com.taltavik.newgameproject.GameEvents;
import playerbullets.LaserBeam;

// Laser gun that plays its beam's end animation when detached.
public class LaserGun extends Gun {
    public boolean disposing4 = false;
    public LaserBeam beam;

    public LaserGun(int gunId, String configName, int defaultAmmo, String muzzleEffect, String shellEffect) {
        super(gunId, configName, defaultAmmo, muzzleEffect, shellEffect, defaultLevel);

        // Assigned before loadWeaponStats so that computeCooldown yields 0.05 for this gun.
        this.gunType = 6;
        loadWeaponStats("laserGun");

        GameEvents.loadSound(2011,"audio/player/guns/alienGuns/laserGun_CR.ogg");
        bulletColor = new RgbaColor(0, 176, 255, 255);
        criticalColor = new RgbaColor(0, 10,255, 255);
    }
    public static void releaseConfig()
    {
    }
    public static void resetStaticConfig()
    {
    }

    public static Gun createGun(PlayerCharacter player)
    {
        return Cooldown.getGun(player,5);
    }
    public void dispose()
    {
        // Guards against re-entry during super.dispose and is cleared afterwards so the gun can be
        // disposed again.
        if(disposing4) return;
        disposing4 = true;

        super.dispose();
        disposing4 = false;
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
        // With no beam set, detaching has no effect.
        if (beam != null) beam.playEndAnimation();
    }
}
