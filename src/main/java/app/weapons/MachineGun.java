/*
 * Rapid gun loaded from the "machineGun5" stats with red bullet colors; it takes its looping sound
 * from id 210, which Gun's stopSound and updateSound use, and inherits tick and ammo behavior from
 * RapidGun.
 */
package app.weapons;

import app.gameobjects.PlayerCharacter;
import com.taltavik.gamemanager.RgbaColor;
import com.taltavik.newgameproject.Cooldown;
import com.taltavik.newgameproject.GameEvents;

public class MachineGun extends RapidGun {
    public boolean disposing6 = false;
    public MachineGun(int gunId, String configName, int defaultAmmo, String muzzleEffect, String shellEffect) {
        super(gunId, configName, defaultAmmo, muzzleEffect, shellEffect, defaultLevel);

        // RapidGun's constructor has already set gunType to 7, so the cooldown computed here is
        // 0.04.
        loadWeaponStats("machineGun5");
        soundLoop = GameEvents.getSound(210);

        bulletColor = new RgbaColor(255, 0, 0, 255);
        criticalColor = new RgbaColor(97, 0, 0, 255);
    }
    public static void releaseConfig()
    {
    }
    public static void resetStaticConfig()
    {
    }

    public static Gun createGun(PlayerCharacter player)
    {
        return Cooldown.getGun(player,22);
    }
    public void dispose()
    {
        if(disposing6) return;
        disposing6 = true;

        super.dispose();
        disposing6 = false;
    }
}
