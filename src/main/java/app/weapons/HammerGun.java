/*
 * Configures a category 3 gun from the "hammerGun" stats, registers four sounds and tracks its
 * Hammer projectiles in a list. While alive, each tick calls resetAmmo, which refills ammo and
 * then marks, destroys and removes every listed projectile. onStop does the same cleanup. onDetach
 * destroys the projectiles but leaves them in the list, and dispose drops the list until onAttach
 * creates a new one.
 */
package app.weapons;

import app.core.ObjectList;
import app.gameobjects.PlayerCharacter;
import com.taltavik.gamemanager.RgbaColor;
import com.taltavik.newgameproject.Cooldown;
import com.taltavik.newgameproject.GameEvents;
import playerbullets.Hammer;

public class HammerGun extends Gun {

    public boolean disposing3 = false;
    public ObjectList projectiles;

    public HammerGun(int gunId, String configName, int defaultAmmo, String muzzleEffect, String shellEffect) {
        super(gunId, configName, defaultAmmo, muzzleEffect, shellEffect, defaultLevel);

        // Set before loadWeaponStats so computeCooldown returns 0.2 for this gun.
        this.gunType = 3;
        this.projectiles = new ObjectList();

        loadWeaponStats("hammerGun");

        // Sounds are registered under fixed ids; 202 and 2021 are registered with the same files
        // by PlasmaGun and NuclearBlaster.
        GameEvents.loadSound(221, "audio/player/guns/alienGuns/hammerGun.ogg");
        GameEvents.loadSound(202, "audio/player/guns/alienGuns/plasmaGun.ogg");
        GameEvents.loadSound(2211, "audio/player/guns/alienGuns/hammerGun_CR.ogg");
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

    public static Gun createGun(PlayerCharacter player)
    {
        return Cooldown.getGun(player,4);
    }
    public void dispose()
    {
        if(disposing3) return;
        disposing3 = true;

        super.dispose();
        // With the list null, onStop, resetAmmo and clearEffects return without work until
        // onAttach makes a new list.
        projectiles = null;
        disposing3 = false;
    }

    @Override
    public void tick() {
        if(!dead) resetAmmo();
    }

    @Override
    public void onStop() {
        if(projectiles==null) return;
        int count = projectiles.size();
        for(int i=0;i<count;i++)
        {
            // Every entry is cast to Hammer, so only Hammer objects may go in this list; null
            // slots are skipped.
            if(projectiles.size() > 0 && projectiles.get(i)!=null) {
                ((Hammer)projectiles.get(i)).setRemove(true);
                ((Hammer)projectiles.get(i)).destroyBullet();
            }
        }
        // Destroyed projectiles are removed only here and in resetAmmo, not in clearEffects.
        projectiles.clear();
    }

    @Override
    public void onAttach(Gun gun) {
        if(projectiles==null) projectiles = new ObjectList();
    }

    @Override
    public void onDetach(Gun gun) {
        // Projectiles are destroyed but kept in the list; the next resetAmmo or onStop empties it.
        clearEffects();
    }

    @Override
    public void resetAmmo() {
        ammo = maxAmmo;
        // Since tick calls this while alive, projectiles are destroyed and the list emptied on
        // each tick call.
        if(projectiles != null) {
            clearEffects();
            projectiles.clear();
        }
    }

    public final void clearEffects()
    {
        if(projectiles==null) return;
        for(int i=0;i< projectiles.size();i++) {
            if(projectiles.size()>0 && projectiles.get(i)!=null) {
                ((Hammer)projectiles.get(i)).setRemove(true);
                ((Hammer)projectiles.get(i)).destroyBullet();
            }
        }
    }
}
