/*
 * Configures a category 5 gun from the "nuclearBlaster" stats with red and orange bullet colors,
 * and registers the same two sounds as PlasmaGun. While alive, each tick restores ammo to its
 * maximum; attaching and detaching do nothing, and its static config methods are empty.
 */
package app.weapons;

import app.gameobjects.PlayerCharacter;
import com.taltavik.gamemanager.RgbaColor;
import com.taltavik.newgameproject.Cooldown;
import com.taltavik.newgameproject.GameEvents;

public class NuclearBlaster extends Gun {
    public boolean disposing7 = false;

    public NuclearBlaster(int gunId, String configName, int defaultAmmo, String muzzleEffect, String shellEffect) {
        super(gunId, configName, defaultAmmo, muzzleEffect, shellEffect, defaultLevel);
        // Set before loadWeaponStats so computeCooldown returns 0.5.
        this.gunType = 5;
        loadWeaponStats("nuclearBlaster");

        GameEvents.loadSound(202, "audio/player/guns/alienGuns/plasmaGun.ogg");
        GameEvents.loadSound(2021, "audio/player/guns/alienGuns/plasmaGun_CR.ogg");

        bulletColor = new RgbaColor(255, 0, 0, 255);
        criticalColor = new RgbaColor(255, 155, 0, 255);

    }
    public static void releaseConfig()
    {
    }
    public static void resetStaticConfig()
    {
    }

    public static Gun createGun(PlayerCharacter player) {
        return Cooldown.getGun(player, 48);
    }

    public void dispose()
    {
        // Re-entry guard around super.dispose; cleared afterwards so later calls run again.
        if(disposing7) return;
        disposing7 = true;

        super.dispose();
        disposing7 = false;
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
}
