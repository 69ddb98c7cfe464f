/*
 * Provides the shared life cycle for projectile game objects: pool sizes read from a properties
 * file, one ObjectPool builder per bullet class, lookup tables built once from the player bullet
 * skeleton's events and a camera-shake CSV, and per-instance flight, hit and impact handling. A
 * bullet is set up by copyFromConfig and initializeAppearance. Each update then runs the
 * subclass's updateBullet, platform following, a probe-point collision test, animation and
 * collider sync, and an off-screen check. Hits pass through onCollision and resolveHit, which turn
 * the target's lost HP into damage against the bullet. destroyBullet plays the impact effects,
 * releases the trail and flags the object for removal.
 */
package app.bullet;

import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.ObjectIterator;
import app.core.PlatformService;
import app.core.TextResourceLoader;
import app.debug.DebugManager;
import app.enemy.CustomBullet;
import app.enemy.LaserBullet;
import app.enemy.RoundingBullet;
import app.enemy.SniperMarkerMissile;
import app.enemies.EnemyBase;
import app.gameobjects.PlayerCharacter;
import app.menu.GameplayView;
import zenrenor.BulletRing;
import camera.CameraShaker;
import collision.Collider;
import collision.Collider2;
import playerbullets.AircraftMissile;
import playerbullets.AirStrikeBomb;
import playerbullets.FireGunBullet;
import playerbullets.Hammer;
import playerbullets.HomingBullet;
import playerbullets.LaserBeam;
import playerbullets.NuclearBlasterBullet;
import playerbullets.PlasmaGunBullet;
import playerbullets.PlayerCustomBullet;
import playerbullets.PlayerGrenadeBullet;
import playerbullets.PlayerMachineGunBullet;
import playerbullets.PlayerShotBullet;
import playerbullets.PlayerTankMachineGunBullet;
import playerbullets.RocketBullet;
import playerbullets.ShotgunBullet;
import playerbullets.WeaponXBullet;
import playerbullets.WideGunBullet;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Bullet;
import com.taltavik.newgameproject.CameraFollowFormation;
import com.taltavik.newgameproject.DrawOrderObject;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.newgameproject.SpawnerRegistry;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.platform.Bitmap;

import java.util.Iterator;

/**
 * Subclasses supply movement (updateBullet), drawing (paintBullet) and the onHit, onCollided and
 * onDestroyed hooks. The update, collision and destroy paths here call those hooks in a fixed
 * order.
 */
public abstract class BaseBullet extends AnimatedGameObject {
    /**
     * Item counts handed to ObjectPool.populate by the create*Pool methods. loadPoolSizes fills
     * them and _initStatic zeroes them, so a size whose key is absent from the properties file
     * stays 0.
     */
    public static int komodoAirBulletPoolSize;
    public static int komodoMissilePoolSize;
    public static int energyWavePoolSize;
    public static int energyWaveJumBossPoolSize;
    public static int pistolBulletPoolSize;
    public static int hammerBulletPoolSize;
    /**
     * Raw key/value map from the properties file; loadPoolSizes parses each present key into its
     * matching size field.
     */
    public static ObjectMap poolConfig;
    public static int playerTankMachineGunPoolSize;
    public static int wallMachineLaserPoolSize;
    public static int rocketPoolSize;
    public static int gatlingBulletPoolSize;
    public static int wideGunBulletPoolSize;
    public static int magnumPistolBulletPoolSize;
    /**
     * Maps the hash of an animation name to an array of hashed camera-effect names, built once
     * from the camera-shake CSV; loadImpactAnim picks one entry at random.
     */
    public static ObjectMap impactCamShakeMap;
    public static int grenadePoolSize;
    public static int handGrenadePoolSize;
    public static int homingBulletPoolSize;
    public static int shotgunBulletPoolSize;
    public static int cannonBallBulletPoolSize;
    public static int sideCollidingBulletPoolSize;
    public static int bouncyBallBulletPoolSize;
    public static int chainLightningPoolSize;
    public static int bugBossRoofBombPoolSize;
    public static int riflePoolSize;
    public static int machineGunPoolSize;
    public static int grenadeBulletPoolSize;
    public static int helicopterPoolSize;
    public static int chaserPoolSize;
    public static int roundingPoolSize;
    public static int weaponXPoolSize;
    public static int fireGunPoolSize;
    public static int laserPoolSize;
    public static int bazookaPoolSize;
    public static int aircraftMissilePoolSize;
    public static int bouncyBulletPoolSize;
    public static int magneticBulletPoolSize;
    public static int customBulletPoolSize;
    public static int playerCustomBulletPoolSize;
    public static int rainingBulletPoolSize;
    public static int airStrikeBombPoolSize;
    public static int sagittariusBulletPoolSize;
    public static int scorpioLaserPoolSize;
    public static int scorpioBulletPoolSize;
    public static int airMissilePoolSize;
    public static int alienGunBulletPoolSize;
    public static int plasmaGunBulletPoolSize;
    /**
     * Running counter used only by copyFromConfig for type 1 bullets to give each new bullet a
     * distinct fractional draw order; kept in 0..48.
     */
    public static int impactSequence;
    /**
     * Hash sets (the values are always Integer 1) of animation names listed in the skeleton's
     * "missleImpact", "energyBall" and "vibrationList" events. The update*Flag methods look up
     * animation.currentAnimation in them.
     */
    public static ObjectMap missileImpactIds;
    public static ObjectMap energyBallIds;
    public static ObjectMap vibrationIds;
    public static int sniperMarkerMissilePoolSize;
    /**
     * Chaser impact effects; the two-int constructor parses them again on every instance, and
     * getChaserImpactVFX chooses among them.
     */
    public static VFXData airChaserImpactVFX;
    public static VFXData airChaserImpact1VFX;
    
    public static VFXData waterChaserImpactVFX;
    public boolean requiresFlaggedBullet;
    /** The spawner's bullet type (TrailSettings.bulletType), which StageConfig.handleEvent gets on a kill. */
    public int bulletType;
    /**
     * Same value as the literal 0.2 that applyGravity adds per unit of deltaTime; the method does
     * not read this field.
     */
    public final float gravityScale = 0.2f;
    /**
     * Set from trail.fadeOut. It selects altImpactVFX in playImpactVFX and the nameB/nameD trail
     * in initializeAppearance, and isFlaggedBullet tests it on an attacker.
     */
    public boolean flagged;
    /**
     * Set once an impact has been shown or deliberately skipped; destroyBullet plays playImpactVFX
     * only while this is false.
     */
    public boolean impacted;
    /**
     * Set by resolveHit when the target actually lost HP; destroyBullet uses it to record an
     * accuracy hit for type 1 bullets.
     */
    public boolean dealtDamage;
    public boolean hasHitEnemy;
    public boolean hidden;
    /**
     * Number of update calls since initializeAppearance reset it; reflectOffCollision does nothing
     * until it reaches 3.
     */
    public int hitCounter;
    public float spawnDelay;
    /**
     * Keyed by target UID, so onCollision resolves damage only on the first contact with each
     * object.
     */
    public ObjectMap hitRecords = new ObjectMap();
    /**
     * Guards the accuracy record in destroyBullet so one bullet is counted at most once;
     * initialize clears it.
     */
    public boolean skipRemove;
    /**
     * Camera-shake parameters passed to CameraShaker.shake by releaseHitEffect; a type of 0 means
     * no shake.
     */
    public int impactEffectType;
    public int impactEffectX;
    public int impactEffectY;
    public boolean isVibrating;
    /**
     * Camera effect played on impact. It comes from trail.indexMap, or else from impactCamShakeMap
     * in loadImpactAnim; 0 means none.
     */
    public int impactEffectId;
    /**
     * When non-zero and no activeImpactVFX is set, playImpactVFX creates this additive effect
     * instead of a VFXData effect.
     */
    public int additiveVfxId;
    /**
     * Candidate sound ids; playImpactVFX plays one chosen at random.
     */
    public ObjectList impactSoundIds;
    public Bone jetBone;
    public VFXData impactVFX;
    public VFXData hitVFX;
    public VFXData fallbackImpactVFX;
    public boolean isChaser;
    public boolean skipVfx;
    public int impactSoundId;
    public boolean hasPendingVFX;
    /**
     * Effect created at impact. copyFromConfig, updateChaserFlag and playImpactVFX may each
     * overwrite it, so the last writer wins.
     */
    public VFXData activeImpactVFX;
    // Shared by the pooled bullets: the skeleton's impact bone, the shooter, removal flags and
    // the per-bullet motion values that several bullet types keep.
    public Bone bloodBone;
    public GameEntity owner;
    public GameEntity effectOwner;
    public boolean isDestroyed;
    public boolean isDestroyable;
    public boolean removed;
    public boolean removeFlag;
    public boolean isCritical;
    public boolean isOutOfBounds;
    public boolean stopped;
    public int trailVfxId;
    public int state;
    public float angle;
    /** Angle in degrees of a bullet circling a point (BulletSteering.orbitPoint). */
    public float orbitAngle;
    public ObjectList hitList = new ObjectList();
    public VFXData altImpactVFX;
    public boolean isEnergyBall;
    // -999 marks that no reflect angle has been computed
    public float reflectAngle;
    public boolean isAirborne;
    public boolean flagG;
    public Bullet bulletObject;
    public Vector22 collisionStart, collisionEnd, collisionCurrentPoint, collisionPointA, collisionPointB;
    public boolean isStuck;
    public ParticleFX particleEffect;
    /**
     * Endpoints of the hit segment that computeReflectAngle orders so hullLeft has the smaller x
     * (ties broken by the smaller y).
     */
    public Vector22 hullLeft, hullRight;
    /**
     * Reused holder returned by getImpactPosition when an attach bone is set, so callers must copy
     * it rather than keep it.
     */
    public Vector22 absolutePosition;
    public Bone attachBone;
    /**
     * Optional group owner; destroyBullet reports this bullet's slot index to it once and then
     * detaches it.
     */
    public BulletRing bulletRing;
    public int bulletRingIndex;
    public GameEntity linkedEntity;
    public boolean destroyOnShield;
    public PlayerCharacter player;
    public CountdownTimer effectTimer;
    /**
     * Re-entry guard for _deallocateClass while it tears down linked objects.
     */
    public boolean disposing = false;

    /**
     * Delegates to the two-int constructor, then replaces position with a new vector at (x, y).
     */
    public BaseBullet(int id, int type, float x, float y) {
        this(id, type);
        this.position = new Vector22(x, y);
    }
    
    /**
     * Builds a bullet with its scratch vectors and, for the first instance after the static maps
     * were cleared, the shared lookup tables. The reflect angle starts at the -999 sentinel so the
     * impact rotation falls back to velocity until a reflection is computed.
     */
    public BaseBullet(int id, int type) {
        super(id);
        this.reflectAngle = -999;
        this.type = type;
        this.ID = id;
        this.isBullet = true;
        this.bulletObject = new Bullet();
        this.bullet = this;
        this.hidden = false;
        // These three static effects are reparsed by every construction, not only the first.
        airChaserImpactVFX = VFXData.parseSpec("timelineFX/air/enemyChaserImpact");
        airChaserImpact1VFX = VFXData.parseSpec("timelineFX/air/enemyChaserImpact1");
        waterChaserImpactVFX = VFXData.parseSpec("timelineFX/waterExplosion/water_chaserImpact");


        // Scratch vectors reused by reflectOffCollision and computeReflectAngle so collision tests
        // allocate nothing per frame.
        collisionCurrentPoint = new Vector22();
        collisionPointA = new Vector22();
        collisionPointB = new Vector22();
        collisionStart = new Vector22();
        collisionEnd = new Vector22();

        hullLeft = new Vector22();
        hullRight = new Vector22();

        absolutePosition = new Vector22();

        // Built only while null. For an event string "a,b" the map gets two keys, hashString("a")
        // and hashString("b"), each mapped to 1. Only the first event with the matching name is
        // read, because of the break.
        if (missileImpactIds == null) {
            missileImpactIds = new ObjectMap();
            Iterator iterator = AnimationIds.playerBulletAnim.skeletonData.getEvents().iterator();

            while (iterator.hasNext()) {
                EventData event = (EventData) iterator.next();
                if (event.getName().equals("missleImpact")) {
                    // A value with no comma yields a single id.
                    String[] ids = GeometryUtils.splitByRegex(event.getString(), ",");
                    for (int i = 0; i < ids.length; i++) {
                        DebugManager.log("missile: " + ids[i]);
                        missileImpactIds.put(PlatformService.hashString(ids[i]), Integer.valueOf(1));
                    }
                    break;
                }
            }
        }


        // Same parsing as missileImpactIds, for the "vibrationList" event. _deallocateStatic does
        // not clear this map, so once built it is not rebuilt.
        if (vibrationIds == null) {
            vibrationIds = new ObjectMap();
            Iterator iterator = AnimationIds.playerBulletAnim.skeletonData.getEvents().iterator();

            while (iterator.hasNext()) {
                EventData event = (EventData) iterator.next();
                if (event.getName().equals("vibrationList")) {
                    String[] ids = GeometryUtils.splitByRegex(event.getString(), ",");
                    for (int i = 0; i < ids.length; i++) {
                        DebugManager.log("vibrationList: " + ids[i]);
                        vibrationIds.put(PlatformService.hashString(ids[i]), Integer.valueOf(1));
                    }
                    break;
                }
            }
        }


        // Same parsing for the "energyBall" event; updateAdditiveFlag consults it.
        if (energyBallIds == null) {
            energyBallIds = new ObjectMap();
            Iterator iterator = AnimationIds.playerBulletAnim.skeletonData.getEvents().iterator();

            while (iterator.hasNext()) {
                EventData event = (EventData) iterator.next();
                if (event.getName().equals("energyBall")) {
                    String[] ids = GeometryUtils.splitByRegex(event.getString(), ",");
                    for (int i = 0; i < ids.length; i++) {
                        energyBallIds.put(PlatformService.hashString(ids[i]), Integer.valueOf(1));
                    }
                    break;
                }
            }
        }

        // Each CSV entry becomes one map entry. For a key "k" with value "x,y", the map gets
        // hash(k) -> [hash(x), hash(y)]. _deallocateStatic leaves this map in place.
        if (impactCamShakeMap == null) {
            EnemyConfig config = new EnemyConfig("Configs/GameObjects/BulletImpactCamShake.csv");
            impactCamShakeMap = new ObjectMap();

            ObjectIterator iterator1 = config.config.keyIterator();
            while (iterator1.next()) {
                String key = (String) iterator1.current();
                String value = (String) config.config.get(key);
                int impactIds = PlatformService.hashString(key);

                String[] ids = GeometryUtils.splitByRegex(value, ",");
                Integer[] hashedIds = new Integer[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    hashedIds[i] = PlatformService.hashString(ids[i]);
                }
                impactCamShakeMap.put(impactIds, hashedIds);
            }
        }

    }

    /**
     * Map-placed variant. It allocates no Bullet, scratch vectors or lookup tables and does not
     * reset position; getImpactPosition falls back to position because absolutePosition stays
     * null.
     */
    public BaseBullet(int id, int type, MapObjectData mapData) {
        super(id, mapData);
        this.reflectAngle = -999;
        this.type = type;
        this.ID = id;
        this.isBullet = true;
        this.bullet = this;
        this.hidden = false;
    }

    /**
     * Each key is optional: a missing key leaves its size unchanged (0 after _initStatic). A
     * present but non-numeric value makes Integer.parseInt throw NumberFormatException, which is
     * not caught here.
     */
    public static void loadPoolSizes(String filePath) {
        poolConfig = TextResourceLoader.loadProperties(filePath);

        if (poolConfig.containsKey("pistolBulletsPool")) {
            pistolBulletPoolSize = Integer.parseInt((String) poolConfig.get("pistolBulletsPool"));
        }
        if (poolConfig.containsKey("hammerBulletPool")) {
            hammerBulletPoolSize = Integer.parseInt((String) poolConfig.get("hammerBulletPool"));
        }
        if (poolConfig.containsKey("playerTankMachineGunBulletPool")) {
            playerTankMachineGunPoolSize = Integer.parseInt((String) poolConfig.get("playerTankMachineGunBulletPool"));
        }
        if (poolConfig.containsKey("rocketPool")) {
            rocketPoolSize = Integer.parseInt((String) poolConfig.get("rocketPool"));
        }
        if (poolConfig.containsKey("gatlingBulletPool")) {
            gatlingBulletPoolSize = Integer.parseInt((String) poolConfig.get("gatlingBulletPool"));
        }
        if (poolConfig.containsKey("wideGunBulletPool")) {
            wideGunBulletPoolSize = Integer.parseInt((String) poolConfig.get("wideGunBulletPool"));
        }
        if (poolConfig.containsKey("magnumPistolBulletPool")) {
            magnumPistolBulletPoolSize = Integer.parseInt((String) poolConfig.get("magnumPistolBulletPool"));
        }
        if (poolConfig.containsKey("grenadePool")) {
            grenadePoolSize = Integer.parseInt((String) poolConfig.get("grenadePool"));
        }
        if (poolConfig.containsKey("handGrenadePool")) {
            handGrenadePoolSize = Integer.parseInt((String) poolConfig.get("handGrenadePool"));
        }
        if (poolConfig.containsKey("homingBulletPool")) {
            homingBulletPoolSize = Integer.parseInt((String) poolConfig.get("homingBulletPool"));
        }
        if (poolConfig.containsKey("shotgunBulletPool")) {
            shotgunBulletPoolSize = Integer.parseInt((String) poolConfig.get("shotgunBulletPool"));
        }
        if (poolConfig.containsKey("cannonBallBulletPool")) {
            cannonBallBulletPoolSize = Integer.parseInt((String) poolConfig.get("cannonBallBulletPool"));
        }
        if (poolConfig.containsKey("sideCollidingBulletPool")) {
            sideCollidingBulletPoolSize = Integer.parseInt((String) poolConfig.get("sideCollidingBulletPool"));
        }
        if (poolConfig.containsKey("bouncyBallBulletPool")) {
            bouncyBallBulletPoolSize = Integer.parseInt((String) poolConfig.get("bouncyBallBulletPool"));
        }
        if (poolConfig.containsKey("chainLightningPool")) {
            chainLightningPoolSize = Integer.parseInt((String) poolConfig.get("chainLightningPool"));
        }
        if (poolConfig.containsKey("bugBossRoofBombPool")) {
            bugBossRoofBombPoolSize = Integer.parseInt((String) poolConfig.get("bugBossRoofBombPool"));
        }
        if (poolConfig.containsKey("rifleBulletPool")) {
            riflePoolSize = Integer.parseInt((String) poolConfig.get("rifleBulletPool"));
        }
        if (poolConfig.containsKey("grenadeBulletPool")) {
            grenadeBulletPoolSize = Integer.parseInt((String) poolConfig.get("grenadeBulletPool"));
        }
        if (poolConfig.containsKey("helicopterBulletPool")) {
            helicopterPoolSize = Integer.parseInt((String) poolConfig.get("helicopterBulletPool"));
        }
        if (poolConfig.containsKey("chaserBulletPool")) {
            chaserPoolSize = Integer.parseInt((String) poolConfig.get("chaserBulletPool"));
        }
        if (poolConfig.containsKey("roundingBulletPool")) {
            roundingPoolSize = Integer.parseInt((String) poolConfig.get("roundingBulletPool"));
        }
        if (poolConfig.containsKey("weaponXBulletPool")) {
            weaponXPoolSize = Integer.parseInt((String) poolConfig.get("weaponXBulletPool"));
        }
        if (poolConfig.containsKey("fireGunBulletPool")) {
            fireGunPoolSize = Integer.parseInt((String) poolConfig.get("fireGunBulletPool"));
        }
        if (poolConfig.containsKey("aircraftMissilePool")) {
            aircraftMissilePoolSize = Integer.parseInt((String) poolConfig.get("aircraftMissilePool"));
        }
        if (poolConfig.containsKey("bouncyBulletPool")) {
            bouncyBulletPoolSize = Integer.parseInt((String) poolConfig.get("bouncyBulletPool"));
        }
        if (poolConfig.containsKey("airStrikeBombPool")) {
            airStrikeBombPoolSize = Integer.parseInt((String) poolConfig.get("airStrikeBombPool"));
        }
        if (poolConfig.containsKey("sniperMarkerMissilePool")) {
            sniperMarkerMissilePoolSize = Integer.parseInt((String) poolConfig.get("sniperMarkerMissilePool"));
        }
        if (poolConfig.containsKey("machineGunBulletPool")) {
            machineGunPoolSize = Integer.parseInt((String) poolConfig.get("machineGunBulletPool"));
        }
        if (poolConfig.containsKey("laserBulletPool")) {
            laserPoolSize = Integer.parseInt((String) poolConfig.get("laserBulletPool"));
        }
        if (poolConfig.containsKey("bazookaBulletPool")) {
            bazookaPoolSize = Integer.parseInt((String) poolConfig.get("bazookaBulletPool"));
        }
        if (poolConfig.containsKey("magneticBulletPool")) {
            magneticBulletPoolSize = Integer.parseInt((String) poolConfig.get("magneticBulletPool"));
        }
        if (poolConfig.containsKey("customBulletPool")) {
            customBulletPoolSize = Integer.parseInt((String) poolConfig.get("customBulletPool"));
        }
        if (poolConfig.containsKey("playerCustomBulletPool")) {
            playerCustomBulletPoolSize = Integer.parseInt((String) poolConfig.get("playerCustomBulletPool"));
        }
        if (poolConfig.containsKey("rainingBulletPool")) {
            rainingBulletPoolSize = Integer.parseInt((String) poolConfig.get("rainingBulletPool"));
        }
        if (poolConfig.containsKey("airMissilePool")) {
            airMissilePoolSize = Integer.parseInt((String) poolConfig.get("airMissilePool"));
        }
        // These three keys lack the "Pool" suffix that the others carry, so the properties file
        // must use exactly these names.
        if (poolConfig.containsKey("alienGunBullet")) {
            alienGunBulletPoolSize = Integer.parseInt((String) poolConfig.get("alienGunBullet"));
        }
        if (poolConfig.containsKey("plasmaGunBullet")) {
            plasmaGunBulletPoolSize = Integer.parseInt((String) poolConfig.get("plasmaGunBullet"));
        }
        if (poolConfig.containsKey("sagittariusBossBullet")) {
            sagittariusBulletPoolSize = Integer.parseInt((String) poolConfig.get("sagittariusBossBullet"));
        }
        if (poolConfig.containsKey("scorpioLaserPool")) {
            scorpioLaserPoolSize = Integer.parseInt((String) poolConfig.get("scorpioLaserPool"));
        }
        if (poolConfig.containsKey("scorpioBulletPool")) {
            scorpioBulletPoolSize = Integer.parseInt((String) poolConfig.get("scorpioBulletPool"));
        }
        if (poolConfig.containsKey("komodoAirBulletPool")) {
            komodoAirBulletPoolSize = Integer.parseInt((String) poolConfig.get("komodoAirBulletPool"));
        }
        if (poolConfig.containsKey("komodoMissilePool")) {
            komodoMissilePoolSize = Integer.parseInt((String) poolConfig.get("komodoMissilePool"));
        }
        if (poolConfig.containsKey("energyWavePool")) {
            energyWavePoolSize = Integer.parseInt((String) poolConfig.get("energyWavePool"));
        }
        if (poolConfig.containsKey("energyWaveJumBossPool")) {
            energyWaveJumBossPoolSize = Integer.parseInt((String) poolConfig.get("energyWaveJumBossPool"));
        }
        if (poolConfig.containsKey("wallMachineLaserPool")) {
            wallMachineLaserPoolSize = Integer.parseInt((String) poolConfig.get("wallMachineLaserPool"));
        }

    }

    /**
     * Logs at level 2 through the internal logger, prefixed so pool exhaustion can be told apart
     * from other messages.
     */
    public static void logBulletPoolEmpty(String message) {
        DebugManager.logInternal("bulletPoolEmpty: " + message, (short) 2);
    }

    /**
     * Drops the chaser effects, the pool config and two of the lookup maps. The next two-int
     * construction rebuilds those maps because their null checks pass again; vibrationIds and
     * impactCamShakeMap are kept.
     */
    public static void _deallocateStatic() {
        airChaserImpact1VFX = null;
        airChaserImpactVFX = null;
        waterChaserImpactVFX = null;
        poolConfig = null;
        missileImpactIds = null;
        energyBallIds = null;
    }

    /**
     * Returns every pool size to 0 and poolConfig to an empty map, ready for loadPoolSizes to run.
     */
    public static void _initStatic() {
        poolConfig = null;
        komodoAirBulletPoolSize = 0;
        komodoMissilePoolSize = 0;
        energyWavePoolSize = 0;
        energyWaveJumBossPoolSize = 0;
        wallMachineLaserPoolSize = 0;
        pistolBulletPoolSize = 0;
        hammerBulletPoolSize = 0;
        playerTankMachineGunPoolSize = 0;
        rocketPoolSize = 0;
        gatlingBulletPoolSize = 0;
        wideGunBulletPoolSize = 0;
        magnumPistolBulletPoolSize = 0;
        grenadePoolSize = 0;
        homingBulletPoolSize = 0;
        shotgunBulletPoolSize = 0;
        cannonBallBulletPoolSize = 0;
        sideCollidingBulletPoolSize = 0;
        bouncyBallBulletPoolSize = 0;
        chainLightningPoolSize = 0;
        bugBossRoofBombPoolSize = 0;
        riflePoolSize = 0;
        machineGunPoolSize = 0;
        grenadeBulletPoolSize = 0;
        helicopterPoolSize = 0;
        chaserPoolSize = 0;
        roundingPoolSize = 0;
        weaponXPoolSize = 0;
        fireGunPoolSize = 0;
        laserPoolSize = 0;
        bazookaPoolSize = 0;
        aircraftMissilePoolSize = 0;
        bouncyBulletPoolSize = 0;
        magneticBulletPoolSize = 0;
        customBulletPoolSize = 0;
        playerCustomBulletPoolSize = 0;
        rainingBulletPoolSize = 0;
        airStrikeBombPoolSize = 0;
        sniperMarkerMissilePoolSize = 0;
        airMissilePoolSize = 0;
        alienGunBulletPoolSize = 0;
        plasmaGunBulletPoolSize = 0;
        sagittariusBulletPoolSize = 0;
        scorpioLaserPoolSize = 0;
        scorpioBulletPoolSize = 0;
        poolConfig = new ObjectMap();
        komodoAirBulletPoolSize = 0;
        komodoMissilePoolSize = 0;
        energyWavePoolSize = 0;
        energyWaveJumBossPoolSize = 0;
        wallMachineLaserPoolSize = 0;
        pistolBulletPoolSize = 0;
        hammerBulletPoolSize = 0;
        playerTankMachineGunPoolSize = 0;
        rocketPoolSize = 0;
        gatlingBulletPoolSize = 0;
        wideGunBulletPoolSize = 0;
        magnumPistolBulletPoolSize = 0;
        grenadePoolSize = 0;
        homingBulletPoolSize = 0;
        shotgunBulletPoolSize = 0;
        cannonBallBulletPoolSize = 0;
        sideCollidingBulletPoolSize = 0;
        bouncyBallBulletPoolSize = 0;
        chainLightningPoolSize = 0;
        bugBossRoofBombPoolSize = 0;
        riflePoolSize = 0;
        machineGunPoolSize = 0;
        grenadeBulletPoolSize = 0;
        helicopterPoolSize = 0;
        chaserPoolSize = 0;
        roundingPoolSize = 0;
        weaponXPoolSize = 0;
        fireGunPoolSize = 0;
        laserPoolSize = 0;
        bazookaPoolSize = 0;
        aircraftMissilePoolSize = 0;
        bouncyBulletPoolSize = 0;
        magneticBulletPoolSize = 0;
        customBulletPoolSize = 0;
        playerCustomBulletPoolSize = 0;
        rainingBulletPoolSize = 0;
        airStrikeBombPoolSize = 0;
        sniperMarkerMissilePoolSize = 0;
        airMissilePoolSize = 0;
        alienGunBulletPoolSize = 0;
        plasmaGunBulletPoolSize = 0;
        sagittariusBulletPoolSize = 0;
        scorpioLaserPoolSize = 0;
        scorpioBulletPoolSize = 0;
        poolConfig = new ObjectMap();
        komodoAirBulletPoolSize = 0;
        komodoMissilePoolSize = 0;
        energyWavePoolSize = 0;
        energyWaveJumBossPoolSize = 0;
        wallMachineLaserPoolSize = 0;
        pistolBulletPoolSize = 0;
        hammerBulletPoolSize = 0;
        playerTankMachineGunPoolSize = 0;
        rocketPoolSize = 0;
        gatlingBulletPoolSize = 0;
        wideGunBulletPoolSize = 0;
        magnumPistolBulletPoolSize = 0;
        grenadePoolSize = 0;
        homingBulletPoolSize = 0;
        shotgunBulletPoolSize = 0;
        cannonBallBulletPoolSize = 0;
        sideCollidingBulletPoolSize = 0;
        bouncyBallBulletPoolSize = 0;
        chainLightningPoolSize = 0;
        bugBossRoofBombPoolSize = 0;
        riflePoolSize = 0;
        machineGunPoolSize = 0;
        grenadeBulletPoolSize = 0;
        helicopterPoolSize = 0;
        chaserPoolSize = 0;
        roundingPoolSize = 0;
        weaponXPoolSize = 0;
        fireGunPoolSize = 0;
        laserPoolSize = 0;
        bazookaPoolSize = 0;
        aircraftMissilePoolSize = 0;
        bouncyBulletPoolSize = 0;
        magneticBulletPoolSize = 0;
        customBulletPoolSize = 0;
        playerCustomBulletPoolSize = 0;
        rainingBulletPoolSize = 0;
        airStrikeBombPoolSize = 0;
        sniperMarkerMissilePoolSize = 0;
        airMissilePoolSize = 0;
        alienGunBulletPoolSize = 0;
        plasmaGunBulletPoolSize = 0;
        sagittariusBulletPoolSize = 0;
        scorpioLaserPoolSize = 0;
        scorpioBulletPoolSize = 0;
        poolConfig = new ObjectMap();
        komodoAirBulletPoolSize = 0;
        komodoMissilePoolSize = 0;
        energyWavePoolSize = 0;
        energyWaveJumBossPoolSize = 0;
        wallMachineLaserPoolSize = 0;
    }

    public static void registerPool(ObjectPool pool, Class type) {
    }

    /**
     * @return the water chaser impact in water mode, otherwise one of the two air chaser impacts picked at random
     */
    public static VFXData getChaserImpactVFX() {
        // Water mode reuses one effect, while the air case flips a fair coin between the two
        // variants on each call.
        if (com.taltavik.newgameproject.LevelManager.isMode11()) {
            return waterChaserImpactVFX;
        } else
            return PlatformService.randomBoolean() ? airChaserImpact1VFX : airChaserImpactVFX;
    }

    /**
     * Each create*Pool method follows the same pattern. It returns at once if the class's static
     * pool exists, so repeat calls are harmless. The field is assigned before populate, so if
     * populate throws, the field stays non-null, the error is logged (with a stack trace when
     * debug logging is on) and later calls return early.
     */
    public static void createAircraftMissilePool() {
        if (AircraftMissile.pool != null) return;
        try {
            AircraftMissile.pool = new ObjectPool();
            AircraftMissile.pool.populate(AircraftMissile.class, aircraftMissilePoolSize);

        } catch (Exception e) {
            DebugManager.log("Error creating bulletPool for Aircraft Missile");
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
    }

    public static void createAirStrikeBombPool() {
        if (AirStrikeBomb.pool != null) return;
        try {
            AirStrikeBomb.pool = new ObjectPool();
            AirStrikeBomb.pool.populate(AirStrikeBomb.class, airStrikeBombPoolSize);

        } catch (Exception e) {
            DebugManager.log("Error creating bulletPool for AirStrike bombs");
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
    }

    /**
     * Skipped entirely when the current game manager's first map path contains "playerGuns".
     * initIgnoredIds runs only after a successful populate.
     */
    public static void createCustomBulletPool() {
        LevelManager gm = SpawnerRegistry.gameManager;
        if (gm != null && gm.mapPaths[0].contains("playerGuns")) return;
        if (CustomBullet.pool != null) return;
        try {

            CustomBullet.pool = new ObjectPool();
            CustomBullet.pool.populate(CustomBullet.class, customBulletPoolSize);
            CustomBullet.initIgnoredIds();
        } catch (Exception e) {
            DebugManager.log("Error creating bulletPool for Custom Bullets");
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
    }

    /**
     * Only the tank machine-gun pool and the fire-gun/player-shot pools are created here; the
     * other pools need their own create call.
     */
    public static void createAllPools() {
        createPistolMachineGunPool();
        createFireBallPool();
    }

    public static void createHammerBulletPool() {
        if (Hammer.pool != null) return;
        try {
            Hammer.pool = new ObjectPool();
            Hammer.pool.populate(Hammer.class, hammerBulletPoolSize);

        } catch (Exception e) {
            DebugManager.log("Error creating bulletPool for Hammer bullets");
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
    }

    public static void createHomingBulletPool() {
        if (HomingBullet.pool != null) return;
        try {
            HomingBullet.pool = new ObjectPool();
            HomingBullet.pool.populate(HomingBullet.class, homingBulletPoolSize);

        } catch (Exception e) {
            DebugManager.log("Error creating bulletPool for HomingBullet");
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
    }

    public static void createLaserBulletPool() {
        if (LaserBullet.pool != null) return;
        try {
            LaserBullet.pool = new ObjectPool();
            LaserBullet.pool.populate(LaserBullet.class, laserPoolSize);

        } catch (Exception e) {
            DebugManager.log("Error creating bulletPool for LaserBullet");
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
    }

    /**
     * Fixed at two beams, independent of the properties file.
     */
    public static void createLaserPool() {
        if (LaserBeam.instancePool != null) return;
        try {
            LaserBeam.instancePool = new ObjectPool();
            LaserBeam.instancePool.populate(LaserBeam.class, 2);

        } catch (Exception e) {
            DebugManager.log("Error creating bulletPool for Laser");
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
    }

    /**
     * Sized by plasmaGunBulletPoolSize, the same count createPlasmaGunPool uses.
     */
    public static void createNuclearBlasterBulletPool() {
        if (NuclearBlasterBullet.pool != null) return;
        try {
            NuclearBlasterBullet.pool = new ObjectPool();
            NuclearBlasterBullet.pool.populate(NuclearBlasterBullet.class, plasmaGunBulletPoolSize);

        } catch (Exception e) {
            DebugManager.log("Error creating bulletPool for NuclearBlasterBullet");
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
    }

    public static void createPlasmaGunPool() {
        if (PlasmaGunBullet.pool != null) return;
        try {
            PlasmaGunBullet.pool = new ObjectPool();
            PlasmaGunBullet.pool.populate(PlasmaGunBullet.class, plasmaGunBulletPoolSize);

        } catch (Exception e) {
            DebugManager.log("Error creating bulletPool for Plasma Gun");
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
    }

    public static void createPlayerCustomBulletPool() {
        if (PlayerCustomBullet.pool != null) return;
        try {


            PlayerCustomBullet.pool = new ObjectPool();
            PlayerCustomBullet.pool.populate(PlayerCustomBullet.class, playerCustomBulletPoolSize);

        } catch (Exception e) {
            DebugManager.log("Error creating bulletPool for Player Custom Bullets");
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
    }

    /**
     * PlayerShotBullet.pool is built here as well, with a fixed 10 items, and only when
     * FireGunBullet.pool was still null.
     */
    public static void createFireBallPool() {
        if (FireGunBullet.pool != null) return;
        try {
            FireGunBullet.pool = new ObjectPool();
            FireGunBullet.pool.populate(FireGunBullet.class, fireGunPoolSize);
            PlayerShotBullet.pool = new ObjectPool();
            PlayerShotBullet.pool.populate(PlayerShotBullet.class, 10);

        } catch (Exception e) {
            DebugManager.log("Error creating bulletPool for FireBall");
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
    }

    public static void createPlayerGrenadePool() {
        if (PlayerGrenadeBullet.pool != null) return;
        try {
            PlayerGrenadeBullet.pool = new ObjectPool();
            PlayerGrenadeBullet.pool.populate(PlayerGrenadeBullet.class, grenadePoolSize);

        } catch (Exception e) {
            DebugManager.log("Error creating bulletPool for PlayerGrenadeBullet");
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
    }

    /**
     * Takes its count from playerTankMachineGunPoolSize; machineGunPoolSize is not used by this
     * method.
     */
    public static void createPlayerMachineGunPool() {
        if (PlayerMachineGunBullet.pool != null) return;
        try {
            PlayerMachineGunBullet.pool = new ObjectPool();
            PlayerMachineGunBullet.pool.populate(PlayerMachineGunBullet.class, playerTankMachineGunPoolSize);

        } catch (Exception e) {
            DebugManager.log("Error creating bulletPool for PlayerMachineGun");
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
    }

    /**
     * Fills PlayerTankMachineGunBullet.pool despite the method's name.
     */
    public static void createPistolMachineGunPool() {
        if (PlayerTankMachineGunBullet.pool != null) return;
        try {
            PlayerTankMachineGunBullet.pool = new ObjectPool();
            PlayerTankMachineGunBullet.pool.populate(PlayerTankMachineGunBullet.class, playerTankMachineGunPoolSize);

        } catch (Exception e) {
            DebugManager.log("Error creating machine gun for Pistol");
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
    }

    public static void createRocketPool() {
        if (RocketBullet.pool != null) return;
        try {
            RocketBullet.pool = new ObjectPool();
            RocketBullet.pool.populate(RocketBullet.class, rocketPoolSize);

        } catch (Exception e) {
            DebugManager.log("Error creating bulletPool for Rocket");
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
    }

    public static void createRoundingBulletPool() {
        if (RoundingBullet.pool != null) return;
        try {
            RoundingBullet.pool = new ObjectPool();
            RoundingBullet.pool.populate(RoundingBullet.class, roundingPoolSize);

        } catch (Exception e) {
            DebugManager.log("Error creating bulletPool for RoundingBullet");
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
    }

    public static void createShotGunPool() {
        if (ShotgunBullet.pool != null) return;
        try {
            ShotgunBullet.pool = new ObjectPool();
            ShotgunBullet.pool.populate(ShotgunBullet.class, shotgunBulletPoolSize);

        } catch (Exception e) {
            DebugManager.log("Error creating bulletPool for ShotGun");
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
    }

    public static void createSniperMarkerMissilePool() {
        if (SniperMarkerMissile.pool != null) return;
        try {
            SniperMarkerMissile.pool = new ObjectPool();
            SniperMarkerMissile.pool.populate(SniperMarkerMissile.class, sniperMarkerMissilePoolSize);

        } catch (Exception e) {
            DebugManager.log("Error creating bulletPool for Sniper Marker Missile");
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
    }

    public static void createWeaponXBulletPool() {
        if (WeaponXBullet.pool != null) return;
        try {
            WeaponXBullet.pool = new ObjectPool();
            WeaponXBullet.pool.populate(WeaponXBullet.class, weaponXPoolSize);

        } catch (Exception e) {
            DebugManager.log("Error creating bulletPool for WeaponXBullet");
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
    }

    public static void createWideGunPool() {
        if (WideGunBullet.pool != null) return;
        try {
            WideGunBullet.pool = new ObjectPool();
            WideGunBullet.pool.populate(WideGunBullet.class, wideGunBulletPoolSize);

        } catch (Exception e) {
            DebugManager.log("Error creating bulletPool for WideGun");
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
    }

    @Override
    public void onExternalEvent(int eventCode, GameEntity sender) {
        super.onExternalEvent(eventCode, sender);
        switch (eventCode) {
            case 12:
                if (sender != null && sender.gameObject.collision != null) {
                    bounceOffCollision(sender.gameObject);
                }
                destroyBullet();
                break;
            case 611:
                if (linkedEntity != null) {
                    if (isSpecialTarget() || killsOnDie()) {
                        destroyBullet();
                        break;
                    }
                    break;
                }
                break;
        }
    }

    /**
     * Clears the per-flight flags that destroyBullet, resolveHit and playImpactVFX set, and
     * rewinds the animation to index 0.
     */
    public void initialize() {
        if (this.animation != null) {
            this.animation.currentAnimation = 0;
        }
        setRemove(false);
        this.impacted = false;
        setSkipRemove(false);
        this.dealtDamage = false;
    }

    @Override
    public void resetGameObject() {
    }

    public void setSkipRemove(boolean skipRemove2) {
        this.skipRemove = skipRemove2;
    }

    @Override
    public void delayedUpdate() {
    }

    /**
     * With requiresFlaggedBullet set, only an attacker whose own bullet is flagged can hurt this
     * one; any other attacker is sent event 12 and no HP is lost. Otherwise HP falls by damage and
     * reaching 0 destroys the bullet.
     */
    @Override
    public void takeDamage(GameEntity ge, float damage) {
        if (this.requiresFlaggedBullet && !isFlaggedBullet(ge)) {
            ge.onExternalEvent(12, this);
            return;
        }
        this.currentHP -= damage;
        if (this.currentHP <= 0.0f) {
            destroyBullet();
        }
    }

    /**
     * False for a null entity, an entity with no bullet, or an unflagged bullet.
     */
    public final boolean isFlaggedBullet(GameEntity gameEntity) {
        return (gameEntity == null || gameEntity.bullet == null || !gameEntity.bullet.flagged) ? false : true;
    }

    /**
     * Assumes linkedEntity is non-null; onExternalEvent checks this before calling.
     */
    public boolean isSpecialTarget() {
        return GameConstants.isBossId(this.linkedEntity.ID) || GameConstants.isMiniBossId(this.linkedEntity.ID) || EnemyBase.isSpecialEnemyId(this.linkedEntity.ID);
    }


    /**
     * True when y has dropped since the previous frame or vertical velocity is negative. For
     * example, y going from 10 to 13 with velocity.y 3 gives false. checkCollisions lets colliders
     * marked ignoresRisingBullets stop the bullet only in that false case.
     */
    public boolean isBelowStart() {
        return this.position.y < this.oldY || this.velocity.y < 0.0f;
    }

    /**
     * Type 2 bullets take the frame's delta; every other type steps by
     * PlayerCharacter.fixedDeltaTime.
     */
    @Override
    public void setDeltaTime(float deltaTime) {
        if (this.type == 2) {
            super.setDeltaTime(deltaTime);
        } else {
            super.setDeltaTime(PlayerCharacter.fixedDeltaTime);
        }
    }

    /**
     * Never culled by rectangle here; checkForRemove handles leaving the play area instead.
     */
    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    public void onShieldHit(VFXData impactVFX2) {
        if (this.destroyOnShield) {
            destroyBullet();
        }
    }

    /**
     * Builds a probe point one frame ahead, pushed half the bullet's collider size along the
     * direction of travel, then reflects against the given object's collider. For a 20x10 collider
     * and an angle of 0, the probe is (x + vx + 10, y + vy). Without a collider the probe is just
     * the next position.
     */
    public final void bounceOffCollision(AnimatedGameObject object) {
        float extentY;
        float extentX;
        float negationAngle = (float) GeometryUtils.negatedAngle(this.oldX, this.oldY, this.position.x + this.velocity.x, this.position.y + this.velocity.y);
        if (this.collision != null) {
            extentY = this.collision.getHeight() / 2.0f;
            extentX = this.collision.getWidth() / 2.0f;
        } else {
            extentY = 0.0f;
            extentX = 0.0f;
        }
        float checkX = this.position.x + this.velocity.x + (GeometryUtils.cosDegrees(negationAngle) * extentX);
        float checkY = this.position.y + this.velocity.y + ((-GeometryUtils.sinDegrees(negationAngle)) * extentY);
        reflectOffCollision(object.collision, checkX, checkY);
    }

    public void markImpacted() {
        this.impacted = true;
    }

    public void recordHit(AnimatedGameObject target) {
        this.hitRecords.put(target.getUID(), target);
    }

    /**
     * Adds 0.2 per unit of deltaTime and clamps at maxVelocityY. For example, vy 4.9, dt 1 and max
     * 5 gives 5.1, which is clamped to 5.
     */
    public void applyGravity() {
        this.velocity.y += 0.2f * this.deltaTime;
        if (this.velocity.y > this.maxVelocityY) {
            this.velocity.y = this.maxVelocityY;
        }
    }

    public abstract void updateBullet();

    /**
     * Copies config.bulletImpact into additiveVfxId; a value of 0 leaves the previous id in place.
     */
    public void setTrailVfxId(EnemyConfig config) {
        int ids = config.bulletImpact;
        if (ids != 0) {
            this.additiveVfxId = ids;
        }
    }

    /**
     * Orders the two hit points, takes the normalized angle of the line between them, and uses the
     * sign of a cross product to see which side the start point lies on. For A=(0,0), B=(10,0) and
     * start (5,5), the cross product is 10*5 - 5*0 = 50 > 0, so the result is the line angle plus
     * 180, normalized.
     */
    public final float computeReflectAngle(Vector22 collisionStart2, Vector22 collisionPointA2, Vector22 collisionPointB2) {
        float normalized;
        if (collisionPointA2.x < collisionPointB2.x) {
            this.hullLeft.set(collisionPointA2);
            this.hullRight.set(collisionPointB2);
        } else if (collisionPointA2.x > collisionPointB2.x) {
            this.hullLeft.set(collisionPointB2);
            this.hullRight.set(collisionPointA2);
        } else if (collisionPointA2.y < collisionPointB2.y) {
            this.hullLeft.set(collisionPointA2);
            this.hullRight.set(collisionPointB2);
        } else {
            this.hullLeft.set(collisionPointB2);
            this.hullRight.set(collisionPointA2);
        }
        float angle = (float) GeometryUtils.negatedAngleBetween(this.hullLeft, this.hullRight);
        float normalized2 = GeometryUtils.normalizeAngle(angle);
        Vector22 vector2 = this.hullRight;
        float f = vector2.x;
        Vector22 vector22 = this.hullLeft;
        // flip the angle when the start point lies on the other side of the hull line
        if (((f - vector22.x) * (collisionStart2.y - vector22.y)) - ((collisionStart2.x - vector22.x) * (vector2.y - vector22.y)) > 0.0f) {
            normalized = GeometryUtils.normalizeAngle(normalized2 + 180.0f);
        } else {
            normalized = normalized2;
        }
        return normalized;
    }

    /**
     * Does nothing during the first two updates after initializeAppearance. Afterwards it raycasts
     * from the old position to the probe point. On a hit it snaps the position to the contact
     * point and stores reflectAngle for playImpactVFX; on a miss, reflectAngle keeps its previous
     * value.
     */
    public final void reflectOffCollision(Collider collider, float startX, float startY) {
        if (this.hitCounter < 3) {
            return;
        }
        this.collisionStart.set(this.oldX, this.oldY);
        this.collisionEnd.set(startX, startY);
        if (collider.raycast(this.collisionStart, this.collisionEnd, this.collisionPointA, this.collisionPointB, this.collisionCurrentPoint)) {
            this.position.x = this.collisionCurrentPoint.x;
            this.position.y = this.collisionCurrentPoint.y;

            this.reflectAngle = computeReflectAngle(this.collisionStart, this.collisionPointA, this.collisionPointB);
        }
    }

    /**
     * Immune bullets ignore the call completely. Otherwise HP is set to 0 so resolveHit skips any
     * later contact. The impact plays only if nothing has marked the bullet impacted, the trail is
     * told to stop emitting and finish, the camera shake and the subclass hook run, and the bullet
     * is flagged for removal. Repeat calls skip the accuracy record and VFX, but the shake and
     * onDestroyed run again.
     */
    public void destroyBullet() {

        if (isImmune) {
            return;
        }

        if (this.bulletRing != null) {
            this.bulletRing.onBulletDestroyed(this.bulletRingIndex);
            this.bulletRing = null;
        }

        this.currentHP = 0.0f;

        // A type 1 bullet that dealt damage records one accuracy hit, keyed by impactSoundId,
        // unless its ID is 115. setSkipRemove then blocks a second record.
        if (this.type != 2) {
            if (this.type == 1 && this.dealtDamage) {
                if (!this.skipRemove && this.ID != 115) {
                    GameProgress.accuracy.recordHit(this.impactSoundId);
                    setSkipRemove(true);
                }
                if (this.hasHitEnemy) {
                    this.hasHitEnemy = false;
                }
            }
        }

        if (!this.impacted) {
            playImpactVFX();
        }
        // The trail is released rather than removed at once, so its particles can finish on their
        // own.
        if (this.particleEffect != null) {
            this.particleEffect.stopEmission();
            this.particleEffect.markRemoveOnComplete();
            this.particleEffect = null;
        }
        releaseHitEffect();
        onDestroyed();
        setRemove(true);
    }

    public abstract void onDestroyed();

    /**
     * Only a non-zero impactEffectType triggers the shake.
     */
    public final void releaseHitEffect() {
        if (this.impactEffectType != 0) {
            CameraShaker.shake(this.impactEffectType, this.impactEffectX, this.impactEffectY, false);
        }
    }

    /**
     * The bullet survives only while HP stays above 0.2. For example, 1.0 HP minus 0.85 damage
     * leaves 0.15, so the bullet bounces off the target's collider, placing the impact at the
     * contact point, and is destroyed.
     */
    public void applyDamage(float damage, AnimatedGameObject target) {
        this.currentHP -= damage;
        if (this.currentHP <= 0.2f) {
            if (target.collision != null) {
                bounceOffCollision(target);
            }
            destroyBullet();
        }
    }

    public abstract void onCollided(AnimatedGameObject animatedGameObject);

    /**
     * False when there is no linked entity.
     */
    public boolean killsOnDie() {
        return this.linkedEntity != null && this.linkedEntity.killBulletsOnDie;
    }

    public void updateAnimation() {
        this.animation.updatePosition();

    }

    /**
     * Type 1 bullets are tested against bulletRemoveRect and all others against objectRemoveRect.
     * Marking the bullet impacted first means leaving the area plays no impact effect.
     */
    public void checkForRemove() {
        if (this.type == 1) {
            if (!GeometryUtils.rectOverlaps(this, LevelManager.bulletRemoveRect)) {
                this.impacted = true;
                destroyBullet();
            }
        } else if (!GeometryUtils.rectOverlaps(this, LevelManager.objectRemoveRect)) {
            this.impacted = true;
            destroyBullet();
        }
    }

    /**
     * With an attach bone, returns the bone's world position in the shared absolutePosition
     * vector; otherwise returns position itself.
     */
    public Vector22 getImpactPosition() {
        if (this.absolutePosition != null && this.attachBone != null) {
            this.absolutePosition.x = this.attachBone.getWorldX();
            this.absolutePosition.y = this.attachBone.getWorldY();
            return this.absolutePosition;
        }
        return this.position;
    }

    /**
     * Uses the same probe point as bounceOffCollision and asks the level for the topmost collider
     * there. Death colliders and those set to ignore this bullet's side are skipped by mask, and
     * colliders flagged ignoresBullets are skipped afterwards. A hit reflects and then destroys
     * the bullet. During the first two updates the reflection is skipped, so the impact is rotated
     * by velocity instead.
     */
    public void checkCollisions() {

        float negationAngle = (float) GeometryUtils.negatedAngle(this.oldX, this.oldY, this.position.x + this.velocity.x, this.position.y + this.velocity.y);
        float extentY = 0.0f;
        float extentX = 0.0f;
        if (this.collision != null) {
            extentY = this.collision.getHeight() / 2.0f;
            extentX = this.collision.getWidth() / 2.0f;
        }
        float checkX = this.position.x + this.velocity.x + (GeometryUtils.cosDegrees(negationAngle) * extentX);
        float checkY = this.position.y + this.velocity.y + ((-GeometryUtils.sinDegrees(negationAngle)) * extentY);
        int ignoreMask;
        if (this.type == 2) {
            ignoreMask = Collider2.FLAG_DEATH | Collider2.FLAG_IGNORE_ENEMY_BULLETS;
        } else {
            ignoreMask = Collider2.FLAG_DEATH | Collider2.FLAG_IGNORE_PLAYER_BULLETS;
        }
        Collider2 termHit = LevelManager.getInstance().getTopmostAtMasked(checkX, checkY, ignoreMask);
        if (termHit != null && !termHit.ignoresBullets) {
            if (!termHit.ignoresRisingBullets) {
                reflectOffCollision(termHit, checkX, checkY);
                destroyBullet();
            } else if (!isBelowStart()) {
                reflectOffCollision(termHit, checkX, checkY);
                destroyBullet();
            }
        }
    }

    /**
     * Moves the bullet with the camera formation's velocity each frame, when a formation exists.
     */
    public void followPlatform() {
        if (CameraFollowFormation.getInstance() != null) {
            this.position.x += CameraFollowFormation.getInstance().velocity.x;
            this.position.y += CameraFollowFormation.getInstance().velocity.y;
        }
    }

    /**
     * Chaser type 2 bullets in water mode get 1.5, and ID 108 bullets that are not chaser type 2
     * get 1.4 in water mode. Everything else gets 1.0.
     */
    public final float getImpactScale() {
        if (!this.isChaser || this.type != 2) {
            if (this.ID != 108 || !com.taltavik.newgameproject.LevelManager.isMode11())
                return 1.0f;
            else return 1.4f;
        } else if (com.taltavik.newgameproject.LevelManager.isMode11()) {
            return 1.5f;
        } else {
            return 1.0f;
        }
    }

    /**
     * Type 2 damage is forced to 1.0 before the debug multiplier. The multiplier scales whatever
     * damage holds at the time of the call, so a later copyFromConfig overwrites the result with
     * trail.endSpeed.
     */
    public final void applyDamageScaling() {
        if (this.type == 2) {
            this.damage = 1.0f;
        }
        if (DebugManager.highDamage) {
            this.damage *= 40.0f;
        }
    }

    /**
     * Order matters: hitCounter must rise before checkCollisions consults it. checkCollisions may
     * destroy the bullet, yet the remaining steps still run this frame. The collider is synced
     * after the animation so it follows the new pose.
     */
    @Override
    public void update() {
        this.hitCounter++;
        updateBullet();
        followPlatform();
        checkCollisions();
        updateAnimation();
        resolveCollision();
        checkForRemove();
    }

    /**
     * Chooses the impact effect, with water mode overriding the flagged choice when impactVFX is
     * set. It then builds it either as a VFXData effect or as an additive effect, and plays a
     * random impact sound. An off-screen VFXData impact returns early, so no sound plays and
     * impacted stays false.
     */
    public void playImpactVFX() {


        if (this.flagged) {
            this.activeImpactVFX = this.altImpactVFX;
        }
        if (this.impactEffectId != 0) {
            String name = null;
            if (DebugManager.topLevelDebug) {
                name = this + " impact";
            }
            CameraShaker.playEffect(this.impactEffectId, name);
        }
        if (com.taltavik.newgameproject.LevelManager.isMode11()) {
            if (this.impactVFX != null) {
                this.activeImpactVFX = this.impactVFX;
            }
            if (this.fallbackImpactVFX != null) {
                this.altImpactVFX = this.fallbackImpactVFX;
            }
        }
        // The VFXData path is taken whenever there is no additive id or an active effect is set.
        // If both are unset, nothing is created, but the sound still plays.
        if (this.additiveVfxId == 0 || this.activeImpactVFX != null) {
            if (this.activeImpactVFX != null) {
                if (!GeometryUtils.rectOverlaps(this, LevelManager.bulletRemoveRect)) {
                    return;
                }
                if (this.isVibrating) {
                    GameConfigManager.sendEvent(400, 0.9f);
                }
                // For example, a bone scaleX of 2, an own scaleX of 0.5 and a chaser type 2 bullet
                // in water mode give an effect scale of 2 * 0.5 * 1.5 = 1.5.
                float scaleX = 1.0f;
                if (this.attachBone != null) {
                    scaleX = 1.0f * this.attachBone.getScaleX();
                }
                float rot = this.reflectAngle;
                float rotation2Use = rot;
                // Without a stored reflection, the rotation is derived from velocity, with y
                // negated, plus 90 degrees.
                if (rot == -999.0f) {
                    rotation2Use = GeometryUtils.angleDegrees(this.velocity.x, -this.velocity.y) + 90.0f;
                }
                float scaleBack = scaleX * getScaleX();

                try {
                    GameEntity createdVfx = VFXData.createVFXAt(this.activeImpactVFX, getImpactPosition(), false, 1, rotation2Use, scaleBack * getImpactScale(), false, this, false, null);
                    if (createdVfx instanceof ParticleFX) {
                        ((ParticleFX) createdVfx).setAnimationTime((-rotation2Use));
                    }
                } catch (Exception ex) {
                    if (GameConfigManager.debugLogging) ex.printStackTrace();
                }
            }
        } else {
            // The additive path is created even off-screen, at 0.4 times the bullet's x scale;
            // only the vibration event checks the screen rectangle.
            float rot = this.reflectAngle;
            if (rot == -999.0f) {
                rot = GeometryUtils.angleDegrees(this.velocity.x, -this.velocity.y);
            }
            float extraRot = rot + 90.0f;
            AdditiveVFX.createAdditiveVFX(this.additiveVfxId, getImpactPosition(), false, 1, extraRot, getScaleX() * 0.4f, false, this);
            if (this.isVibrating && GeometryUtils.rectOverlaps(this, LevelManager.bulletRemoveRect)) {
                GameConfigManager.sendEvent(400, 0.9f);
            }
        }
        if (this.impactSoundIds != null) {
            GameEvents.playSoundSimple((Integer) this.impactSoundIds.get(PlatformService.randomIntBelow(this.impactSoundIds.size())), false);
        }
        this.impacted = true;
    }

    /**
     * Additive animations are queued on the behind list at layer 1 instead of being drawn now. The
     * collider outline is drawn even when the bullet is hidden.
     */
    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector22 cameraOffset) {
        if (!this.hidden) {
            if (this.bullet.isAdditiveAnim) {
                DrawOrderObject.addBehind(1, this);
            } else {
                paintBullet(polyBatch, cameraOffset);
            }
        }
        if (this.collision != null) {
            this.collision.draw(polyBatch, cameraOffset);
        }
        if (DebugManager.showEntityNames) {
            Bitmap.drawTextRelativeScaled(polyBatch, toString(), this.position, cameraOffset, 0.5f);
        }
    }

    public abstract void paintBullet(PolygonSpriteBatch polyBatch, Vector22 cameraOffset);

    /**
     * Resets the reflection state and hitCounter, applies damage scaling, and attaches a trail
     * particle to the "jet" bone, or to the root bone when there is none. A flagged bullet without
     * trail.nameB falls through to the nameA trail. Water mode swaps in nameD or nameC. A null
     * trail or disabled impact VFX gives no trail.
     */
    public void initializeAppearance(TrailSettings trail) {
        this.hitCounter = 0;
        this.reflectAngle = -999.0f;
        int ptype = GameManager.currentCanvas.platformType;
        // Only platform types 500 and 524 leave the bullet out of the GUI entity set.
        this.isGUIEntity = (ptype == 500 || ptype == 524) ? false : true;
        applyDamageScaling();

        if (this.flagged && trail != null && trail.nameB != null && GameConfigManager.enableImpactVfx) {
            this.jetBone = this.animation.renderer.skeleton.findBone("jet");
            if (this.jetBone == null) {
                this.jetBone = this.animation.renderer.skeleton.getRootBone();
            }
            this.particleEffect = ParticleFX.create(com.taltavik.newgameproject.LevelManager.isMode11() ? trail.nameD : trail.nameB, this.jetBone.getWorldX(), this.jetBone.getWorldY(), true, -1, 0.0f, this.jetBone.getScaleX() * getScaleX(), false, 255.0f, 255.0f, 255.0f, 255.0f, this.jetBone, this, false, false, true);
            // Drawn just above the bullet by adding 0.001 to its draw order.
            this.particleEffect.drawOrder = this.drawOrder + 0.001f;
        } else if (trail != null && trail.nameA != null && GameConfigManager.enableImpactVfx) {
            this.jetBone = this.animation.renderer.skeleton.findBone("jet");
            if (this.jetBone == null) {
                this.jetBone = this.animation.renderer.skeleton.getRootBone();
            }
            this.particleEffect = ParticleFX.create(com.taltavik.newgameproject.LevelManager.isMode11() ? trail.nameC : trail.nameA, this.jetBone.getWorldX(), this.jetBone.getWorldY(), true, -1, 0.0f, this.jetBone.getScaleX() * getScaleX(), false, 255.0f, 255.0f, 255.0f, 255.0f, this.jetBone, this, false, false, true);
            this.particleEffect.drawOrder = this.drawOrder + 0.001f;
        }
        // These flag updates read animation.currentAnimation, so the animation must already be set
        // when this runs.
        updateChaserFlag();
        updateAdditiveFlag();
        updateVibrationFlag();
        loadImpactAnim();
    }

    /**
     * Only fills impactEffectId when it is still 0, so an id from trail.indexMap, or one left from
     * an earlier use, keeps priority. Picks uniformly among the camera-shake ids listed for the
     * current animation.
     */
    public final void loadImpactAnim() {
        if (this.impactEffectId == 0 && this.animation != null && this.animation.renderer != null && impactCamShakeMap != null) {
            Integer[] availableImpacts = (Integer[]) impactCamShakeMap.get(this.animation.currentAnimation);
            if (availableImpacts != null) {
                this.impactEffectId = availableImpacts[PlatformService.randomIntBelow(availableImpacts.length)].intValue();
            }
        }
    }

    /**
     * Non-additive animations only. A type 2 chaser replaces whatever activeImpactVFX held with
     * the chaser impact.
     */
    public final void updateChaserFlag() {
        if (this.animation != null && this.animation.renderer != null && !this.isAdditiveAnim) {
            this.isChaser = missileImpactIds.get(this.animation.currentAnimation) != null;
            if (this.isChaser && this.type == 2) {
                this.activeImpactVFX = getChaserImpactVFX();
            }
        }
    }

    /**
     * For non-additive animations, isEnergyBall keeps its previous value.
     */
    public final void updateAdditiveFlag() {
        if (this.animation != null && this.animation.renderer != null && this.isAdditiveAnim) {
            this.isEnergyBall = energyBallIds.get(this.animation.currentAnimation) != null;
        }
    }

    public final void updateVibrationFlag() {
        if (this.animation != null && this.animation.renderer != null) {
            this.isVibrating = vibrationIds.get(this.animation.currentAnimation) != null;
        }
    }

    public void resolveCollision() {
        if (this.collision != null) {
            this.collision.updateFromLinkedBody();
        }
    }

    /**
     * Copies a TrailSettings record into this bullet and needs a non-null trail. The linked entity
     * and the impact VFX set are taken as given.
     */
    public void copyFromConfig(TrailSettings trail) {
        this.setOnGround = trail.looping;
        this.player = trail.tween;
        this.destroyOnShield = trail.enabled;
        this.activeImpactVFX = trail.materialA;
        this.altImpactVFX = trail.materialB;
        this.requiresFlaggedBullet = trail.ready;
        this.impactVFX = trail.materialC;
        this.fallbackImpactVFX = trail.materialD;
        this.linkedEntity = trail.effectOwner;
        this.bulletType = trail.bulletType;

        if (this.type == 1) {
            // player bullets get a two-digit fractional draw order so they stack in spawn order
            impactSequence %= 49;
            StringBuilder append = new StringBuilder()
                    .append((impactSequence > 9 ? "" : "0") + impactSequence);
            this.drawOrder = Float.parseFloat(((int) trail.fadeRate) + "." + append);
            int i = impactSequence;
            impactSequence = i + 1;
        } else {
            this.drawOrder = trail.fadeRate;
        }
        // A random entry of indexMap becomes the camera effect id; without one, loadImpactAnim may
        // choose an id later.
        if (trail.indexMap != null) {
            this.impactEffectId = trail.indexMap[PlatformService.randomIntBelow(trail.indexMap.length)];
        }
        this.position.set(trail.speed, trail.startX, trail.fadeRate);
        this.rotation = trail.startY;
        setScale(trail.endX, trail.endY);
        this.damage = trail.endSpeed;
        this.velocity.set(trail.widthStart, trail.widthEnd);
        this.flagged = trail.fadeOut;
        this.impactEffectType = trail.countA;
        this.impactEffectX = trail.countB;
        this.impactEffectY = trail.countC;
        this.hitVFX = trail.materialE;
        this.impactSoundIds = trail.pointList;
    }

    /**
     * The first contact with each UID resolves damage, records the target and calls onHit;
     * onCollided runs on every contact. A dodging or invulnerable player returns before anything
     * is recorded, so a later contact can still hit. The method always returns false.
     */
    @Override
    public boolean onCollision(AnimatedGameObject collidedObject) {
        if (this.hitRecords.get(collidedObject.getUID()) == null) {
            if (collidedObject.ID == PlayerCharacter.PLAYER_ID) {
                PlayerCharacter player2 = (PlayerCharacter) collidedObject;
                if (player2.isDodging || !player2.isVulnerable()) {
                    return false;
                }
            }
            resolveHit(collidedObject);
            recordHit(collidedObject);
            onHit(collidedObject);
        }
        onCollided(collidedObject);
        return false;
    }

    public abstract void onHit(AnimatedGameObject animatedGameObject);

    /** Called when a collision with other ends; bullets do nothing by default. */
    public void onCollisionExit(AnimatedGameObject other) {
    }

    /** Where the bullet is drawn from: its position, unless a bullet draws from elsewhere. */
    public Vector22 getDrawPosition() {
        return position;
    }

    /**
     * Does nothing if either side is already dead. Sends event 10 to the target and measures how
     * much HP it lost, with the target's HP floored at 0. For example, a target at 30 HP driven to
     * -5 counts as 30 damage, and a bullet with 20 HP then falls to -10 and is destroyed.
     */
    public void resolveHit(AnimatedGameObject collidedObject) {
        if (this.currentHP <= 0.0f || collidedObject.currentHP <= 0.0f) {
            return;
        }
        float enemyHealth = collidedObject.currentHP;
        collidedObject.onExternalEvent(10, this);
        float remaining = collidedObject.currentHP;
        if (remaining < 0.0f) {
            remaining = 0.0f;
        }
        float resultingDamage = enemyHealth - remaining;
        // hasHitEnemy is set on contact with any non-immune enemy, even when no damage got
        // through.
        if (collidedObject.isEnemy && !collidedObject.enemy.isImmune) {
            this.hasHitEnemy = true;
        }
        if (resultingDamage > 0.0f) {
            this.dealtDamage = true;
            applyDamage(resultingDamage, collidedObject);
        }
    }


    /**
     * Tears down the effect timer, the linked entity and the Bullet object. The disposing flag
     * stops re-entry while the linked entity deallocates, and it is cleared at the end so a later
     * call can run again.
     */
    @Override
    public void _deallocateClass() {

        if (disposing) {
            return;
        }
        disposing = true;

        if (effectTimer != null) {
            effectTimer.clearFlag();
        }
        this.effectTimer = null;
        if (this.linkedEntity != null) {
            this.linkedEntity._deallocateClass();
        }
        this.linkedEntity = null;
        if (bulletObject != null) {
            bulletObject._deallocateClass();
        }
        this.bulletObject = null;
        this.attachBone = null;

        disposing = false;
    }
}
