/*
 * Configures a category 2 gun from the "wideGun" stats with red and orange bullet colors, and
 * keeps a ShuffleBag of eight fixed values in spreadPattern. While alive, each tick restores ammo
 * to its maximum; attaching and detaching do nothing, and its static config methods are empty.
 */
package app.weapons;

import app.gameobjects.PlayerCharacter;
import com.taltavik.gamemanager.RgbaColor;
import com.taltavik.gamemanager.ShuffleBag;
import com.taltavik.newgameproject.Cooldown;

public class WideGun extends Gun {
    public boolean disposing9 = false;
    public ShuffleBag spreadPattern;

    public WideGun(int gunId, String configName, int defaultAmmo, String muzzleEffect, String shellEffect) {
        super(gunId, configName, defaultAmmo, muzzleEffect, shellEffect, defaultLevel);
        this.spreadPattern = new ShuffleBag(new Integer[]{3,2,3,4,3,4,4,4});
        // Set before loadWeaponStats so computeCooldown returns 0.1, the same as FireGun.
        this.gunType = 2;

        loadWeaponStats("wideGun");
        bulletColor = new RgbaColor(255, 0, 0, 255);
        criticalColor = new RgbaColor(255, 155, 0, 255);
    }

    public static void releaseConfig()
    {
    }

    public static void resetStaticConfig()
    {
    }
    public static Gun createGun(PlayerCharacter player)
    {
        return Cooldown.getGun(player,10);
    }

    public void dispose()
    {
        // Re-entry guard around super.dispose; cleared afterwards so later calls run again.
        if(disposing9) return;
        disposing9 = true;

        super.dispose();
        disposing9 = false;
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
