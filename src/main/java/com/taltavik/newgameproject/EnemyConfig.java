/*
 * Loads one enemy type's tuning values from a properties resource into public fields that other
 * code reads directly. The constructor asks TextResourceLoader for the key-value map and copies
 * each key it finds. Numbers are parsed with the Java wrapper parsers, and text values are kept as
 * raw strings. A key missing from the file leaves its field at the Java default (0, false or null)
 * or at its initialiser. Keys the constructor does not look for can still be read through the
 * retained config map. A malformed numeric value throws NumberFormatException and aborts
 * construction.
 */
package com.taltavik.newgameproject;

import app.core.ObjectMap;
import app.core.PlatformService;
import app.core.TextResourceLoader;
import com.taltavik.gamemanager.GeometryUtils;

public class EnemyConfig {
    /**
     * Read by dispose: when true, dispose returns at once without touching any field.
     */
    public boolean disposed = false;
    /**
     * The full map as loaded, kept after construction so callers can read keys this class does not
     * copy; dispose sets it to null.
     */
    public ObjectMap config;
    public float hp;
    /**
     * Split into floats by GeometryUtils.parseFloatVector from the hp_multipliers text; stays null
     * when the key is absent, so readers need a null check.
     */
    public float[] hpMultipliers;
    public float attackSpeedTimer;
    public float timeBetweenEnemySpawn;
    public int bombPlantLoop;
    public float shootSpeed;
    public float changeDirectionTimer;
    public float configInitialMoveStraightTime;
    public float damage;
    public float damageMultiplier;
    public float scale;
    public int maxEnemySpawned;
    public float explosionScale;
    /**
     * Parsed with Long.parseLong, so the file value must be a whole number; text such as 1.5
     * throws NumberFormatException.
     */
    public long destroyTime;
    public float speed;
    public float gravity;
    public float maxDownwardVelocity;
    public float range;
    public float rangeY;
    public float dieVelocityX;
    public float dieVelocityY;
    public float dieBlinkTime;
    public boolean facePlayer;
    public float hpShield;
    public float radius;
    public float angularVelocity;
    public float playerChaserAngularVelocity;
    public float criticalAngularVelocity;
    public boolean isLoop;
    public boolean isSequence;
    public boolean isActivatedFromWaveSwitch;
    /**
     * Kept as unparsed text, like the other String fields below, with interpretation left to
     * whoever reads the field; each is null when its key is missing.
     */
    public String intervalBetweenTwoObjects;
    public String intervalBetweenTwoWaves;
    public String powerUpAttachnment;
    public float restTimer;
    public float hurtVelocityX;
    public boolean keepRunning;
    public float immuneTimer;
    public int clipSize;
    public float fireRate;
    public float criticalChance;
    public float criticalDamage;
    public float removeTimer;
    public float breakTimer;
    public int standLoop;
    public int attackLoop;
    public boolean isStationary;
    public String rangeDistance;
    public float timeInterval;
    public int count;
    public float jumpSpeed;
    public float jumpHeight;
    public float botJumpHeight;
    public boolean isRandomSpawn;
    public float acidicBodyDamage;
    public float bulletDamage;
    public float chargedSpeed;
    public boolean isDestroyable;
    public float bulletLifeTimer;
    /**
     * Holds PlatformService.hashString of the bulletImpact text rather than the text itself, and
     * stays 0 when the key is absent.
     */
    public int bulletImpact = 0;
    public String randomBlasts ;
    public String bigBlast ;
    public float dieBlastTime;
    public String grenadePathType;
    public float grenadeSpeed;
    public float grenadeGravity;
    /**
     * Unlike most fields, falls back to 100 rather than 0 when the file has no rangeCenterOffset
     * key.
     */
    public float rangeCenterOffset  = 100;

/**
 * Always assigned by the constructor, even when the file has no bulletSpeed key.
 */
public float bulletSpeed;

    /**
     * Each block repeats one pattern: a containsKey guard, a cast of the stored value to String,
     * then a parse into the field. The guard lets a file list only the keys its enemy needs, since
     * parsing a null value would throw. Example: a file holding only HP=120 and scale=1.5 yields
     * hp 120.0, scale 1.5, rangeCenterOffset 100, bulletSpeed 0.0 and every other number 0.
     */
    public EnemyConfig(String fileName) {
        config = TextResourceLoader.loadProperties(fileName);

        if(config.containsKey("HP")){
            this.hp = Float.parseFloat((String) config.get("HP"));
        }
        if(config.containsKey("hp_multipliers")){
            this.hpMultipliers = GeometryUtils.parseFloatVector((String) config.get("hp_multipliers"));
        }
        if(config.containsKey("attackSpeedTimer")){
            this.attackSpeedTimer = Float.parseFloat((String) config.get("attackSpeedTimer"));
        }
        if(config.containsKey("timeBetweenEnemySpawn")){
            this.timeBetweenEnemySpawn = Float.parseFloat((String) config.get("timeBetweenEnemySpawn"));
        }
        // Integer keys such as bombPlantLoop, maxEnemySpawned, clipSize, standLoop, attackLoop and
        // count reject decimal text such as 2.0.
        if(config.containsKey("bombPlantLoop")){
            this.bombPlantLoop = Integer.parseInt((String) config.get("bombPlantLoop"));
        }
        if(config.containsKey("shootSpeed")){
            this.shootSpeed = Float.parseFloat((String) config.get("shootSpeed"));
        }
        if(config.containsKey("changeDirectionTimer")){
            this.changeDirectionTimer = Float.parseFloat((String) config.get("changeDirectionTimer"));
        }
        if(config.containsKey("configInitialMoveStraightTime")){
            this.configInitialMoveStraightTime = Float.parseFloat((String) config.get("configInitialMoveStraightTime"));
        }
        if(config.containsKey("damage")){
            this.damage = Float.parseFloat((String) config.get("damage"));
        }
        if(config.containsKey("damageMultiplier")){
            this.damageMultiplier = Float.parseFloat((String) config.get("damageMultiplier"));
        }
        if(config.containsKey("scale")){
            this.scale = Float.parseFloat((String) config.get("scale"));
        }
        if(config.containsKey("maxEnemySpawned")){
            this.maxEnemySpawned = Integer.parseInt((String) config.get("maxEnemySpawned"));
        }
        if(config.containsKey("explosionScale")){
            this.explosionScale = Float.parseFloat((String) config.get("explosionScale"));
        }
        if(config.containsKey("destroyTime")){
            this.destroyTime = Long.parseLong((String) config.get("destroyTime"));
        }
        if(config.containsKey("speed")){
            this.speed = Float.parseFloat((String) config.get("speed"));
        }
        if(config.containsKey("chargedSpeed")){
            this.chargedSpeed = Float.parseFloat((String) config.get("chargedSpeed"));
        }
        if(config.containsKey("gravity")){
            this.gravity = Float.parseFloat((String) config.get("gravity"));
        }
        if(config.containsKey("maxDownwardVelocity")){
            this.maxDownwardVelocity = Float.parseFloat((String) config.get("maxDownwardVelocity"));
        }
        if(config.containsKey("range")){
            this.range = Float.parseFloat((String) config.get("range"));
        }
        if (config.containsKey("rangeCenterOffset")){
            this.rangeCenterOffset = Float.parseFloat((String) config.get("rangeCenterOffset"));
        }
        if(config.containsKey("rangeY")){
            this.rangeY = Float.parseFloat((String) config.get("rangeY"));
        }
        if(config.containsKey("dieVelocityX")){
            this.dieVelocityX= Float.parseFloat((String) config.get("dieVelocityX"));
        }
        if(config.containsKey("dieVelocityY")){
            this.dieVelocityY = Float.parseFloat((String) config.get("dieVelocityY"));
        }
        if(config.containsKey("dieBlinkTime")){
            this.dieBlinkTime = Float.parseFloat((String) config.get("dieBlinkTime"));
        }
        // Boolean.parseBoolean never throws: only the text true, in any letter case, gives true,
        // and any other text, including yes or 1, gives false.
        if(config.containsKey("facePlayer")){
            this.facePlayer = Boolean.parseBoolean((String) config.get("facePlayer"));
        }
        if(config.containsKey("hpShield")){
            this.hpShield = Float.parseFloat((String) config.get("hpShield"));
        }
        if(config.containsKey("radius")){
            this.radius = Float.parseFloat((String) config.get("radius"));
        }
        if(config.containsKey("angularVelocity")){
            this.angularVelocity = Float.parseFloat((String) config.get("angularVelocity"));
        }
        if(config.containsKey("playerChaserAngularVelocity")){
            this.playerChaserAngularVelocity = Float.parseFloat((String) config.get("playerChaserAngularVelocity"));
        }
        if(config.containsKey("criticalAngularVelocity")){
            this.criticalAngularVelocity = Float.parseFloat((String) config.get("criticalAngularVelocity"));
        }
        if(config.containsKey("isLoop")){
            this.isLoop = Boolean.parseBoolean((String) config.get("isLoop"));
        }
        if(config.containsKey("isSequence")){
            this.isSequence = Boolean.parseBoolean((String) config.get("isSequence"));
        }
        // The key read here is isActivatedFormWaveSwitch, spelt differently from the field, so a
        // config file must use that key spelling for the flag to be set.
        if(config.containsKey("isActivatedFormWaveSwitch")){
            this.isActivatedFromWaveSwitch = Boolean.parseBoolean((String) config.get("isActivatedFormWaveSwitch"));
        }
        if(config.containsKey("intervalBetweenTwoObjects")){
            this.intervalBetweenTwoObjects = (String) config.get("intervalBetweenTwoObjects");
        }
        if(config.containsKey("intervalBetweenTwoWaves")){
            this.intervalBetweenTwoWaves = (String) config.get("intervalBetweenTwoWaves");
        }
        // Key and field share the spelling powerUpAttachnment.
        if(config.containsKey("powerUpAttachnment")){
            this.powerUpAttachnment = (String) config.get("powerUpAttachnment");
        }
        if(config.containsKey("rangeDistance")){
            this.rangeDistance = (String) config.get("rangeDistance");
        }
        if(config.containsKey("restTimer")){
            this.restTimer = Float.parseFloat((String) config.get("restTimer"));
        }
        if(config.containsKey("hurtVelocityX")){
            this.hurtVelocityX = Float.parseFloat((String) config.get("hurtVelocityX"));
        }
        if(config.containsKey("keepRunning")){
            this.keepRunning = Boolean.parseBoolean((String) config.get("keepRunning"));
        }
        if(config.containsKey("immuneTimer")){
            this.immuneTimer = Float.parseFloat((String) config.get("immuneTimer"));
        }
        if(config.containsKey("clipSize")){
            this.clipSize = Integer.parseInt((String) config.get("clipSize"));
        }
        if(config.containsKey("fireRate")){
            // fireRate checks for the fireRate key and takes its value from it, parsed as a
            // float.
            this.fireRate = Float.parseFloat((String) config.get("fireRate"));
        }
        // Parsed as an int and then widened to float, so the file value must be a whole number: 25
        // gives 25.0, while 25.5 throws NumberFormatException.
        if(config.containsKey("criticalChance")){
            this.criticalChance = Integer.parseInt((String) config.get("criticalChance"));
        }
        if(config.containsKey("criticalDamage")){
            this.criticalDamage = Float.parseFloat((String) config.get("criticalDamage"));
        }
        if(config.containsKey("removeTimer")){
            this.removeTimer = Float.parseFloat((String) config.get("removeTimer"));
        }
        if(config.containsKey("breakTimer")){
            this.breakTimer = Float.parseFloat((String) config.get("breakTimer"));
        }
        if(config.containsKey("standLoop")){
            this.standLoop = Integer.parseInt((String) config.get("standLoop"));
        }
        if(config.containsKey("attackLoop")){
            this.attackLoop = Integer.parseInt((String) config.get("attackLoop"));
        }
        if(config.containsKey("timeInterval")){
            this.timeInterval =Float.parseFloat((String) config.get("timeInterval"));
        }
        if(config.containsKey("count")){
            this.count =Integer.parseInt((String) config.get("count"));
        }
        if(config.containsKey("jumpSpeed")){
            this.jumpSpeed =Float.parseFloat((String) config.get("jumpSpeed"));
        }
        if(config.containsKey("jumpHeight")){
            this.jumpHeight = Float.parseFloat((String) config.get("jumpHeight"));
        }
        if(config.containsKey("botJumpHeight")){
            this.botJumpHeight = Float.parseFloat((String) config.get("botJumpHeight"));
        }
        if(config.containsKey("isRandomSpawn")){
            this.isRandomSpawn = Boolean.parseBoolean((String) config.get("isRandomSpawn"));
        }
        if(config.containsKey("acidicBodyDamage")){
            // Same integer-then-float rule as criticalChance; bulletDamage below follows it too.
            this.acidicBodyDamage = Integer.parseInt((String) config.get("acidicBodyDamage"));
        }
        if(config.containsKey("bulletDamage")){
            this.bulletDamage = Integer.parseInt((String) config.get("bulletDamage"));
        }
        if(config.containsKey("isDestroyable")){
            this.isDestroyable = Boolean.parseBoolean((String) config.get("isDestroyable"));
        }
        if(config.containsKey("bulletLifeTimer")){
            this.bulletLifeTimer =  Float.parseFloat( (String)config.get("bulletLifeTimer"));
        }
        if(config.containsKey("bulletImpact")){
            this.bulletImpact = PlatformService.hashString((String) config.get("bulletImpact"));
        }
        if(config.containsKey("randomBlasts")){
            this.randomBlasts= (String) config.get("randomBlasts");
        }
        if(config.containsKey("bigBlast")){
            this.bigBlast= (String) config.get("bigBlast");
        }
        if(config.containsKey("dieBlastTime")){
            this.dieBlastTime=  Float.parseFloat((String) config.get("dieBlastTime"));
        }

        if(config.containsKey("grenadePathType")){
            this.grenadePathType= (String) config.get("grenadePathType");
        }
        if(config.containsKey("grenadeSpeed")){
            this.grenadeSpeed =  Float.parseFloat((String) config.get("grenadeSpeed"));
        }
        if(config.containsKey("grenadeGravity")){
            this.grenadeGravity =  Float.parseFloat((String) config.get("grenadeGravity"));
        }

        // Uses getOrDefault instead of a containsKey guard, so a missing key parses the text 0 and
        // sets bulletSpeed to 0.0 rather than skipping the assignment.
        this.bulletSpeed = Float.parseFloat((String) config.getOrDefault("bulletSpeed", "0"));

    }
    /**
     * Drops the references to the map and the multiplier array. Scalar and string fields keep
     * their values, so hp can still be read afterwards while config and hpMultipliers are null.
     */
    public void dispose() {
        if (disposed) {
            return;
        }
        config = null;
        hpMultipliers = null;
        disposed = false;
    }

}
