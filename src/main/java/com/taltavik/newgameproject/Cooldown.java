package com.taltavik.newgameproject;

import app.core.TextResourceLoader;
import app.gameobjects.Engine;
import app.gameobjects.PlayerCharacter;
import app.weapons.FireGun;
import app.weapons.Gun;
import app.weapons.HammerGun;
import app.weapons.LaserGun;
import app.weapons.MachineGun;
import app.weapons.NuclearBlaster;
import app.weapons.PlasmaGun;
import app.weapons.WideGun;

/**
 * The guns of app.weapons by gun id: each gun class's createGun asks here for its id, and the gun
 * is made once and shared until resetAll. Ids of the abstract gun types (Type6Gun, Type7Gun, ...)
 * have no gun: null.
 */
public class Cooldown {

    private static final Gun[] guns = new Gun[64];

    public static Gun getGun(PlayerCharacter player, int gunId) {
        Gun gun = guns[gunId];
        if (gun == null) {
            gun = newGun(gunId);
            guns[gunId] = gun;
        }
        if (gun != null && player != null) Engine.configureGun(gun, player);
        return gun;
    }

    // The config name is the gun's stat key, which is also the prefix of its GunConfig entries.
    private static Gun newGun(int gunId) {
        switch (gunId) {
            case 4: return new HammerGun(gunId, "hammerGun", 0, null, null);
            case 5: return new LaserGun(gunId, "laserGun", 0, null, null);
            case 10: return new WideGun(gunId, "wideGun", 0, null, null);
            case 13: return new FireGun(gunId, "fireGun", 0, null, null);
            case 17: return new PlasmaGun(gunId, "plasmaGun", 0, null, null);
            case 22: return new MachineGun(gunId, "machineGun5", 0, null, null);
            case 48: return new NuclearBlaster(gunId, "nuclearBlaster", 0, null, null);
            default: return null;
        }
    }

    /** Reads the shared gun table before any gun is made. */
    public static void loadConfigFiles() {
        if (Gun.gunConfig == null) Gun.gunConfig = TextResourceLoader.loadProperties("Configs/GameObjects/Player/GunConfig.csv");
    }

    /** The guns made so far fire for this player, each with the fire interval of its type. */
    public static void initCooldowns(PlayerCharacter player) {
        for (Gun gun : guns) {
            if (gun == null) continue;
            gun.cooldown = gun.computeCooldown();
            Engine.configureGun(gun, player);
        }
    }

    /** Drops every gun; the next getGun makes it again. */
    public static void resetAll() {
        for (int i = 0; i < guns.length; i++) {
            if (guns[i] != null) guns[i].dispose();
            guns[i] = null;
        }
    }
}
