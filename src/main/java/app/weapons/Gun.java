package app.weapons;

import app.audio.ParticleManager;
import app.bullet.TrailSettings;
import app.config.MissionConfig;
import app.core.ObjectMap;
import app.core.OnSoundFinished;
import app.core.PlatformService;
import app.core.SoundPlayer;
import app.core.TextResourceLoader;
import app.debug.DebugManager;
import app.gameobjects.Engine;
import app.gameobjects.PlayerCharacter;
import app.shop.ShopManager;
import com.taltavik.gamemanager.RgbaColor;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.VFXData;

/**
 Base class for all weapon objects.

 This class stores shared runtime state such as ammunition, cooldown,
 damage values, effect references, and configuration loading. Concrete
 gun types extend this class and implement their own behavior.
 */
public abstract class Gun implements OnSoundFinished {

    // Level value that concrete guns pass to the base constructor.
    public static int defaultLevel = 1;
    /**
     * Level value reset to 2 by resetStaticConfig; no class shown here passes it to the
     * constructor.
     */
    public static int secondaryLevel = 2;

    // Shared configuration lookup table for weapon stats.
    public static ObjectMap gunConfig;

    // General data and animation resources
    public String muzzleEffect;
    public String shellEffect;
    public TrailSettings effects;
    public VFXData vfx;
    public VFXData criticalVfx;
    public VFXData chargingVfx;

    // Colors used when the bullet is normal or critical
    public RgbaColor bulletColor;
    public RgbaColor criticalColor;

    // Core weapon data
    public int gunId;
    public String configName;
    public int level;
    public int maxAmmo;
    public int ammo;
    public boolean locked;
    public boolean dead;

    /**
     * Damage, ammo, cooldown and range are overwritten by loadWeaponStats, so constructor values
     * for them do not last once a subclass calls it.
     */
    public float damage;
    public float criticalDamage;
    public String weaponName;
    public float cooldown;
    public long trackId;
    public int gunType;
    public float range;
    public SoundPlayer soundLoop;
    /**
     * Zero means no loop start was recorded, and updateSound then does nothing.
     */
    public long startTime;
    /**
     * Defaults to 1.0 until loadWeaponStats reads stat index 3.
     */
    public float speedMultiplier = 1.0f;
    public boolean disposing = false;

    /**
     * Order matters: loadConfig must run first because every lookup below reads the shared
     * gunConfig table.
     */
    public Gun(int gunId, String configName, int defaultAmmo, String muzzleEffect, String shellEffect, int level) {
        loadConfig();

        this.gunId = gunId;
        this.configName = configName;
        // The ammo key is the lower-cased config name, while the effect keys below use the name as
        // given. A stored value that is not an integer string throws NumberFormatException;
        // defaultAmmo is used only when the key is absent.
        this.maxAmmo = Integer.parseInt((String) gunConfig.getOrDefault(configName.toLowerCase(), defaultAmmo + ""));
        this.muzzleEffect = muzzleEffect;
        this.shellEffect = shellEffect;

        this.effects = new TrailSettings();

        this.vfx = VFXData.parseSpec((String) gunConfig.get(configName + "VFX"));
        this.criticalVfx = VFXData.parseSpec((String) gunConfig.get(configName + "CriticalVFX"));
        // Hashes of the bullet animation names are stored in the colorR and colorG fields of the
        // trail settings.
        this.effects.colorR = PlatformService.hashString((String) gunConfig.get(configName + "BulletAnim"));
        this.effects.colorG = PlatformService.hashString((String) gunConfig.get(configName + "BulletCriticalAnim"));

        // Charging effect is optional, so it may not exist for some weapons
        String chargingVfxRaw = (String) gunConfig.get(configName + "ChargingVFX");
        // Only this effect is null-checked before parsing; the other VFX lookups pass whatever the
        // table returns straight to parseSpec.
        if (chargingVfxRaw != null)
            this.chargingVfx = VFXData.parseSpec(chargingVfxRaw);

        // Trail and impact effects by material type
        this.effects.nameA = (String) gunConfig.get(configName + "Trail");
        // Each trail name is preloaded as soon as it is read; a null name is skipped inside
        // preloadEffect.
        preloadEffect(this.effects.nameA);

        this.effects.nameB = (String) gunConfig.get(configName + "CriticalTrail");
        preloadEffect(this.effects.nameB);

        this.effects.nameC = (String) gunConfig.get(configName + "WaterTrail");
        preloadEffect(this.effects.nameC);

        this.effects.nameD = (String) gunConfig.get(configName + "CriticalWaterTrail");
        preloadEffect(this.effects.nameD);

        this.effects.materialA = VFXData.parseSpec((String) gunConfig.get(configName + "ImpactVFX"));
        this.effects.materialB = VFXData.parseSpec((String) gunConfig.get(configName + "CriticalImpactVFX"));
        this.effects.materialC = VFXData.parseSpec((String) gunConfig.get(configName + "WaterImpactVFX"));
        this.effects.materialD = VFXData.parseSpec((String) gunConfig.get(configName + "WaterCriticalImpactVFX"));

        // The level is assigned last, so it is still 0 while the constructor's lookups run.
        this.level = level;
    }

    /**
     Releases the shared gun config cache.
     */
    public static void releaseConfig() {
        // The next Gun construction reloads the table from disk through loadConfig.
        gunConfig = null;
    }

    /**
     * Restores the static levels to 1 and 2 and drops the cached table.
     */
    public static void resetStaticConfig() {
        defaultLevel = 1;
        secondaryLevel = 2;
        gunConfig = null;
    }

    /**
     Sets the gun's ammo values to -1 and attaches it to the player.
     */
    public static void prepareGun(Gun gun, PlayerCharacter player) {
        // Both counts are set to -1 before attaching, overriding whatever loadWeaponStats set.
        gun.maxAmmo = -1;
        gun.ammo = -1;

        Engine.attachGun(gun, player);
    }

    @Override
    public void onFinished() {
    }

    /**
     * Destroys the gun object and its resources
     */
    public void dispose() {
        // Re-entry guard: a nested dispose call during effects.dispose returns at once. The flag
        // is cleared afterwards, so a later call runs again, finds effects null and does nothing.
        if (disposing) return;
        disposing = true;

        if (effects != null) effects.dispose();
        effects = null;
        disposing = false;
    }

    // Loads the shared weapon stats config once and reuses it for all guns.
    public void loadConfig() {
        // Lazy load: only the first gun after startup or after releaseConfig reads the file.
        if (gunConfig == null) gunConfig = TextResourceLoader.loadProperties("Configs/GameObjects/Player/GunConfig.csv");
    }

    // some effects may not exist which gives error, so need safeguard
    public final void preloadEffect(String particleName) {
        // A null name means the config has no entry for that effect.
        if (particleName == null) return;

        String resourcePath = "Images/GameObjects/particleEffects/" + particleName + "/";

        try {
            // A missing effect folder must not abort gun construction, so the RuntimeException is
            // caught and only logged.
            ParticleManager.getInstance().preloadEffect(resourcePath);
        } catch (RuntimeException e) {
            try {
                // Logging is wrapped too, so a failing logger cannot escape the constructor.
                DebugManager.logInternal("Effect Missing: " + particleName + " From  " + this, (short) 4);
            } catch (Exception ignored) {}
        }
    }
    public void onStop() {

    }
    /**
     * Both branches fill the same fields in the same order. Only the stat source differs:
     * formatted shop stats for a mode that is present, not 1001 and not unlimited; plain stat
     * labels otherwise, including when no mode is set. Stat indices are 0 damage, 1 max ammo, 2
     * range, 3 speed and 4 critical percent.
     */
    public void loadWeaponStats(String weaponName) {
        MissionConfig modeConfig = LevelManager.currentMode;
        if (modeConfig != null && modeConfig.modeId != 1001 && !modeConfig.unlimited) {
            this.weaponName = weaponName;
            this.damage = Float.parseFloat(ShopManager.getFormattedStat(0, weaponName, 0));
            this.maxAmmo = Math.round(Float.parseFloat(ShopManager.getFormattedStat(1, weaponName, 0)));
            // Stat 4 is a percentage of base damage; for example, damage 20 with 150 gives
            // critical damage 30.
            this.criticalDamage = damage * Float.parseFloat(ShopManager.getFormattedStat(4, weaponName, 0)) / 100;
            this.speedMultiplier = Float.parseFloat(ShopManager.getFormattedStat(3, weaponName, 0));
            this.ammo = maxAmmo;
            // computeCooldown reads gunType, so a subclass must set gunType before calling this
            // method.
            this.cooldown = computeCooldown();
            this.range = Float.parseFloat(ShopManager.getFormattedStat(2, weaponName, 0));
        } else {
            this.weaponName = weaponName;
            this.damage = Float.parseFloat(ShopManager.getStatLabel(0, weaponName));
            this.maxAmmo = Math.round(Float.parseFloat(ShopManager.getStatLabel(1, weaponName)));
            this.criticalDamage = damage * Float.parseFloat(ShopManager.getStatLabel(4, weaponName)) / 100;
            this.speedMultiplier = Float.parseFloat(ShopManager.getStatLabel(3, weaponName));
            this.ammo = maxAmmo;
            this.cooldown = computeCooldown();
            this.range = Float.parseFloat(ShopManager.getStatLabel(2, weaponName));
        }
    }

    // Returns the fire interval for the gun based on its category.
    public final float computeCooldown() {
        // Returns the fire interval in the same units as cooldown; unknown types fall back to 0.2.
        if(gunType == 3) return 0.2f; // hammer gun
        if(gunType == 2) return 0.1f; // fire gun, wide gun
        if(gunType == 7) return 0.04f; // rapid guns
        if(gunType == 6) return 0.05f; // laser gun
        if(gunType == 5) return 0.5f; // plasma gun, nuclear blaster
        else return 0.2f;
    }

    public void stopSound()
    {
        if(soundLoop==null)
            return;

        try
        {
            // A failure in stopping is swallowed, and the trace is printed only with debug logging
            // on.
            soundLoop.stopPlayback(trackId);
        }
        catch (Exception e)
        {
            if(GameConfigManager.debugLogging)
                e.printStackTrace();
        }
    }

    /**
     * Checks for sound completion safe-stop
     */
    public void updateSound()
    {
        if (soundLoop != null && startTime != 0)
        {
            long elapsedTime = System.currentTimeMillis() - startTime;
            int totalDuration = soundLoop.getDuration();

            // Stops the loop when it is within about one 16 ms frame of its end. Only sounds of 500
            // or more are stopped this way.
            if ((elapsedTime + 16 >= totalDuration && totalDuration >= 500) && soundLoop.isPlaying(trackId))
            {
                soundLoop.stopPlayback(trackId);
            }
        }
    }

    public abstract void tick();
    public abstract void resetAmmo();
    public abstract void onDetach(Gun gun);
    public abstract void onAttach(Gun gun);
    @Override
    public String toString() {
        return "[" + this.getClass().getSimpleName() + " :: " + this.configName + "]";
    }
}
