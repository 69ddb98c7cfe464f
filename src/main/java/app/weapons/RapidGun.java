/*
 * Abstract base for category 7 guns: the constructor fixes gunType to 7, so a subclass that later
 * calls loadWeaponStats gets a 0.04 cooldown. While alive, each tick refills ammo to its maximum.
 */
package app.weapons;

public abstract class RapidGun extends Gun {
    public boolean disposing5 = false;
    public int burstCount = 1;
    public RapidGun(int gunId, String configName, int defaultAmmo, String muzzleEffect, String shellEffect, int level) {
        super(gunId, configName, defaultAmmo, muzzleEffect, shellEffect, level);
        this.gunType = 7;
    }

    public void dispose()
    {
        if(disposing5) return;
        disposing5 = true;

        super.dispose();
        disposing5 = false;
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
