/*
 * Base class for level-placed enemies: map attributes are read in the constructor and in
 * loadEntityConfig, onCreatedAllObjects caches skeleton bones, slots and named switches once every
 * level object exists, and update() drives each frame. State changes go through changeState, which
 * only validates and queues an id; applyPendingState swaps EnemyState objects at the start of the
 * next update, so exit and enter happen at one fixed point per frame. Damage enters through
 * takeDamage, which uses applyDamage and handleDamage for the reaction, does the kill bookkeeping
 * at zero HP and fires HP-threshold switches. Parachute riders, carrier children and jump or roll
 * entrances each take their own update path, and Spine animation events and completions feed back
 * through animationEvent and animationStateComplete.
 */
package app.enemies;

import camera.CameraController;

import app.menu.GameplayView;

import app.core.ObjectIterator;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.PlatformService;

import app.bullet.BaseBullet;
import app.bullet.TrailSettings;
import app.config.MissionConfig;
import app.controls.InputManager;
import app.debris.DebrisManager;
import app.debug.DebugManager;
import app.debug.DebugOverlay;
import app.debug.GameLog;
import app.enemy.CustomBullet;
import app.gameobjects.PlayerCharacter;


import collision.Collider2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BaseAnimator;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.ShuffleBag;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.permanence.BloodSplatterParticle;
import com.taltavik.newgameproject.AirStrikeActivator;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.BoneExplosionEffect;
import com.taltavik.newgameproject.Bullet;
import com.taltavik.newgameproject.CameraFollowFormation;
import com.taltavik.newgameproject.CoinPickup;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.FormationSkeleton;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.LevelObjectLoader;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.PowerUp;
import com.taltavik.newgameproject.Prefs;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.newgameproject.StageConfig;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.ObjectTypes;
import com.taltavik.platform.SpineSkeleton;

/**
 * Subclasses must supply updateMovement (the ordinary per-frame motion path of update), paintBody
 * (used by paint and by the death flicker) and onPlayerCollision (called at the end of every
 * onCollision); most other hooks have empty or overridable defaults.
 */
public abstract class EnemyBase extends AnimatedGameObject {

    /**
     * Used only as the radius of detectRange, which gives that sector a reach of two screen widths
     * from the enemy.
     */
    public static final float SHAKE_AMPLITUDE = GameManager.screenWidth * 2;
    /**
     * Set into tintColor by onHitFlash for enemies without slot-impact bones; updateFlashTimers
     * sets tintColor back to white when hitFlashTimer runs out.
     */
    public static final Color HIT_TINT = new Color(0.7f, 0.0f, 0.0f, 1.0f);
    /** Tint of a player's ride while it is being lost (blinks against white). */
    public static final Color hurtTint = new Color(Color.SCARLET);
    /**
     * Sentinel for pendingState meaning no change is queued; state ids passed to changeState must
     * differ from it.
     */
    public static final int PENDING_STATE_NONE = -999;

    /**
     * Shared by all enemies through setFxEnabled. When false, onOutOfHealthRemove removes a dead
     * enemy at once instead of running its death timer and flicker.
     */
    public static boolean fxEnabled = true;
    public EnemyState currentState, previousState;
    /**
     * EnemyState objects keyed by integer state id. changeState rejects ids missing here with a
     * RuntimeException, so switchToState can look states up without a null check.
     */
    public ObjectMap stateMap;
    /**
     * Overwritten at the start of every update and in onCreatedAllObjects with the world's first
     * player for this position; the code reaches it as enemy.player.
     */
    public PlayerCharacter player;
    /**
     * When this enemy is destroyed it decrements linkedEnemy.linkedCount, and when linkedEnemy
     * fires animation event 50 after dying, this enemy receives event 618 and takes 9999 damage.
     */
    public EnemyBase linkedEnemy;
    public int linkedCount;
    /**
     * Full opening angle of the sight sector in degrees. loadEntityConfig reads the "rangeAngle"
     * attribute as a half angle and doubles it, so the default 90 (read back as "45.0") stays 90
     * and gives a sector from +45 to -45.
     */
    public float rangeAngle = 90;
    public ShootRange shootRange;
    /**
     * updateStopSlide eases velocity.x toward zero by decelerateRate while this is set, and clears
     * it once velocity.x is exactly 0.
     */
    public boolean isDecelerating = false;
    public float decelerateRate = 0.0f;
    /**
     * When set, onOutOfHealthRemove removes the enemy immediately, skipping the death timer
     * regardless of fxEnabled.
     */
    public boolean removeOnDeath;
    public String damageText;
    /**
     * damageText, damageTextValue and damageTextScale hold the floating bonus-time label set by
     * takeDamage and drawn by paintDamageText; headAngleSpeed is the lerp fraction aimHeadBone
     * uses each frame, headAngleOffset caches the head's current normalized angle, and
     * targetFacingAngle is where the head is turned to.
     */
    public float damageTextValue, damageTextScale, lowHealthDamage, headAngleSpeed = 0.8f, headAngleOffset, targetFacingAngle;
    public Vector22 flashTextPos;
    /**
     * While set, removeIfOffScreen never removes the enemy; onDestroy marks this VFX for removal.
     */
    public VFX ownedVfx;
    /**
     * Set by a carrier in handleFirstUpdate for each child in the air; updateCinematicParented
     * breaks the child off when it elapses.
     */
    public CountdownTimer cinematicDelay;
    public Color debugColor;
    /**
     * Sector of radius SHAKE_AMPLITUDE spanning +90 to -90 degrees, built in the constructor;
     * shootRange is the one built from map attributes in loadEntityConfig.
     */
    public ShootRange detectRange;

    /**
     * When headBone is set, aimHeadBone turns it toward targetFacingAngle every update;
     * _deallocateClass clears both references.
     */
    public Bone headBone, secondaryBone;
    public Bone launcherBone;
    public Bone unusedBoneA, unusedBoneB;
    /** The bone a health bar attaches to when the skeleton has no "hpBarBone". */
    public Bone healthBarBone;

    /**
     * sizeClass is -1 until initNameFlags finds "fat" (1), "big" (2) or "small" (3) in the name;
     * it picks the blood effect in getVfxByType and the sound set in playSoundByType, which plays
     * nothing for -1. stunAnim is played by playHurtAnim, and its completion queues defaultState.
     */
    public int stunAnim, sizeClass = -1;
    /**
     * -1 means a random side chosen by applySpawnPosition, 0 keeps the placed position, 1 puts the
     * enemy just off the camera's left edge and 2 just off its right edge.
     */
    public byte spawnSide;
    /**
     * dying makes applyDamage call die() directly when HP reaches zero, bypassing handleDamage; it
     * is cleared when hurtAnimN completes. moveInScreen is read with the power-up settings and
     * passed on to each spawned power-up.
     */
    public boolean dying, isHuman, moveInScreen, directPlayerRide;
    public boolean playerDanceOnDie;
    /**
     * Multiplied by maxHP in powerUpFlyChance to get the bonus time for this kill; read from the
     * "timeConversionMultiplier" attribute, default 0.
     */
    public float timeConversionMultiplier;
    public boolean keepRunning;
    /**
     * The shake bone moved by the last hit; savedBoneX and savedBoneY keep its position so it can
     * be put back when the hit animation completes or a new hit picks another bone.
     */
    public Bone hitBone;
    public ShuffleBag itemBag;
    /**
     * State queued after the stun animation completes and when the enemy drops off its parachute.
     */
    public int defaultState;
    /**
     * isAttackingState returns true at once when this equals 18.
     */
    public int stateKey;
    public TrailSettings trailSettings;

    public int idleAnim, runAnim, spawnAnim;
    public int attackStartAnim, attackLoopAnim, attackEndAnim, hitState;
    public Slot jetpackSlot, jetMuzzleSlot, jetpack2Slot, jetMuzzle2Slot, helmetSlot, shadowSlot;
    public Attachment jetpackAttachment, jetpack2Attachment, jetMuzzleAttachment, jetMuzzle2Attachment, helmetAttachment, shadowAttachment;
    public BoneExplosionEffect explosionEffect;

    /**
     * Created by readPowerUpConfig only when "powerUpList" is present; powerUpBag and powerUpTimer
     * are created together, so a non-null powerUpTimer implies a powerUpBag.
     */
    public ShuffleBag powerUpBag;
    /**
     * deathTimer drives the death flicker and removal; hitFlashTimer times the red tint and
     * hitFlashRecoverTimer the pause after it, during which new flashes are ignored; powerUpTimer
     * spaces power-up spawns.
     */
    public CountdownTimer deathTimer, hitFlashTimer, hitFlashRecoverTimer, powerUpTimer;
    /**
     * A knockable human hit by lethal damage or by a dash goes to state 6 or 132 instead of the
     * general hit reaction.
     */
    public boolean isKnockable;
    /**
     * hurtAnimS through hurtAnimV are the animation ids isHurtState checks; while any of them
     * plays, handleDamage and the dash reaction in onCollision do nothing.
     */
    public int hurtAnimS;
    public int hurtAnimU;
    public int hurtAnimO;
    public int hurtAnimR;
    public int hurtAnimP;
    public int hurtAnimQ;
    public int hurtAnimB;
    public int hurtAnimT;
    public int hurtAnimN;
    public int hurtAnimA;
    public int hurtAnimM;
    public int hurtAnimV;
    public float unusedSpeed = 2;
    public boolean isLocked;
    public int entryState;
    public int playerRideType;
    public Bone scaledBone;

    /**
     * Read from the "applyRotation" attribute (default false); when set, followPath tilts the
     * enemy toward its velocity.
     */
    public boolean applyRotation;
    public FormationSkeleton formation;
    /**
     * One-frame timer: after hitBoneSlots shows an impact attachment, updateSlotFlash clears the
     * impact slots when it elapses.
     */
    public CountdownTimer slotClearTimer;

    /**
     * Read from the "removeFromWaveOnDie" attribute, default true; when true, a lethal takeDamage
     * releases the enemy from its wave right away.
     */
    public boolean removeFromWaveOnDie;

    /**
     * Set in onCreatedAllObjects from the animation's state at that moment; savedVelocity refers
     * to the same object as velocity, not a copy.
     */
    public int savedAnimId;
    public int savedFrame;
    public Vector22 savedVelocity;
    /**
     * Played by playLandAnim when jumpAnim completes; set together with jumpAnim and fallAnim by
     * loadRollAnims or loadRollStartAnims.
     */
    public int landAnim;
    /**
     * knockBack keeps its magnitude but rewrites the sign of x in place so that it points away
     * from the player.
     */
    public Vector22 knockbackVelocity;

    /**
     * Created in initExplosionEffect for non-human enemies only; onCollision activates it and the
     * removal paths deactivate it.
     */
    public Prefs effectController;
    public VFXData waterExplosionFx;
    /**
     * Set by playHitAnim to the hitting bullet's rotation plus 180, or to 0 for any other hitter.
     */
    public float hitRotation;
    /**
     * Set when lethal damage knocks a human off its parachute in handleDamage.
     */
    public boolean diedFromParent;

    /**
     * Both start true and are set again by onWaveSpawn; applySpawnPosition and handleFirstUpdate
     * each do their work once and then clear their flag.
     */
    public boolean needsSpawnPlacement, needsInit;
    public boolean boneSaved;
    /**
     * offScreenTimer (3 s) counts in removeIfOffScreen while the enemy is outside the paint area;
     * damageTextTimer (1 s) bounds how long the bonus label is drawn.
     */
    public CountdownTimer offScreenTimer, unusedTimer, damageTextTimer;
    public float savedBoneX, savedBoneY;
    public float speedMultiplier;
    public boolean immuneToSpecialHit;
    /** Hit sounds of bouncing bullets are skipped for a silent enemy; nothing in the tree sets it, so every enemy is heard. */
    public boolean silent;
    /**
     * Set if the "shakeCamera" attribute exists at all; its value is not read, so "false" also
     * sets it.
     */
    public boolean shakeCamera;
    public Bullet shotBullet;
    /**
     * powerUpRangeX holds two fractions of the camera width for power-ups that drop in;
     * powerUpRangeY holds fractions of the camera height for flying ones.
     */
    public float[] powerUpRangeX, powerUpRangeY;
    public float powerUpFlySpeed;

    public int pistolAnim;
    public int knifeAnim;
    /**
     * Set when the player leaves the sight sector; the next playIdleOrRun consumes it and calls
     * playMoveAnim(true) instead of the looping variant.
     */
    public boolean loopStopPending;
    public int shieldAnim;
    public int bazookaAnim;
    public int chaserAnim;
    public int heavyAnim;
    public int knifeShieldAnim;

    public int standAnim;
    /**
     * State id queued by changeState and applied by applyPendingState at the start of the next
     * update.
     */
    public int pendingState = PENDING_STATE_NONE;
    public int fallAnim;
    public int fallAnimA;
    public int fallAnimB;
    public int fallAnimC;
    public int jumpAnim;

    public ObjectMap hpSwitchMap;
    /**
     * hpThresholds keeps the HP values in the order given in "hpSwitchToActivate"; hpSwitchMap
     * maps each value to the Switch_v2 fired when HP falls to or below it.
     */
    public ObjectList hpThresholds;
    /**
     * Built by initSlotImpacts: slotImpactSlots maps a bone index to the slot of the same name,
     * and slotImpactAttachments maps a slot index to that slot's default-skin attachment.
     */
    public ObjectMap slotImpactSlots, slotImpactAttachments;
    /**
     * shakeBones holds shakeBone, shakeBone2 and so on, in that order; playHitAnim picks the one
     * nearest the hitter.
     */
    public ObjectList shakeBones, slotImpactBones;

    /**
     * Starts empty; animation event 50 on a dead enemy replaces it with the level's particle list,
     * and _deallocateClass releases each entry.
     */
    public ObjectList customBulletHooks;
    /**
     * A separate skeleton for each enemy, used only to play the hit and shock animations;
     * shakeBone is its bone named "shake".
     */
    public SpineSkeleton spine;
    public final Bone shakeBone;
    public final VFXData groundBlastFx;
    public VFXData bloodFatFx;
    public VFXData bloodBigFx;
    public VFXData bloodSmallFx;

    /**
     * Guards _deallocateClass against re-entry, for example when two enemies are linked to each
     * other and each releases its linkedEnemy.
     */
    public boolean deallocated = false;
    /** Kinds that subclasses set (WaterMine, CustomVfxObject, LaserBeam, DamagingObject); nothing reads them. */
    public boolean isHazard, isEffect, hasAnimation, isStaticObject;
    /** isElite: an elite id (GameProgress counts elite kills); canRideVehicle: a ground unit, neither vehicle nor flyer, that a RideableVehicle carries. */
    public boolean isElite, canRideVehicle;
    /** The enemy's own XP source; none is written, so it stays null and ExperienceManager pays every kill. */
    public Object xpComponent;

    public EnemyBase(int id, MapObjectData mapInfo) {
        super(id, mapInfo);
        isEnemy = true;

        // enemy points back at this object, so enemy.player, enemy.headBone and the like, used
        // throughout, read this enemy's own fields.
        enemy = this;

        canPlayerRide = false;
        // isElite and canRideVehicle depend only on the type id and are fixed here.
        isElite = GameConstants.isEliteEnemy(id);
        canRideVehicle = !GameConstants.isVehicle(id) && !GameConstants.isFlyingUnit(id) && !GameConstants.isGroundFixed(id);

        // Attribute parsing runs before the timers and skeletons below are built; loadStateAnims
        // further down relies on entryState, which is read here.
        readConfigs(mapInfo);

        trailSettings = new TrailSettings();

        MissionConfig missionConfig = com.taltavik.newgameproject.LevelManager.currentMode;
        if (missionConfig != null) {
            if (missionConfig.modeId == 1002) {
            }
        }

        // Radius of two screen widths, with the upper edge at +90 and the lower edge at -90
        // degrees: the half of the circle in front of the enemy.
        detectRange = new ShootRange(SHAKE_AMPLITUDE, 90.0f, -90.0f, this);
        // The red tint lasts 0.032 s; hitFlashRecoverTimer (two frames) then blocks a new flash,
        // and slotClearTimer clears impact attachments after one frame.
        hitFlashTimer = new CountdownTimer(0.032f);
        slotClearTimer = new CountdownTimer(CountdownTimer.framesToSeconds(1.0f));
        hitFlashRecoverTimer = new CountdownTimer(CountdownTimer.framesToSeconds(2.0f));
        loadStateAnims();

        debugColor = new Color(0, 0, 1, 1);

        unusedTimer = new CountdownTimer(0.5f);
        offScreenTimer = new CountdownTimer(3.0f);

        speedMultiplier = 1.0f;
        needsSpawnPlacement = true;
        needsInit = true;
        targetable = true;
        customBulletHooks = new ObjectList();
        initNameFlags();
        flashTextPos = new Vector22();
        damageTextTimer = new CountdownTimer(1.0f);
        // The shared shake skeleton data is loaded before each enemy wraps it in its own
        // SpineSkeleton, starts the hit animation on it and finds its "shake" bone.
        AnimationIds.loadShakeSkeleton();
        this.spine = new SpineSkeleton(this, AnimationIds.shakeSkeletonAnim);
        this.spine.setAnimation(GameConstants.HIT_ANIMATION, 1);
        this.shakeBone = spine.skeleton.findBone("shake");

        // The effect specs are parsed once per enemy; getVfxByType chooses among the three blood
        // effects by sizeClass, and die() uses groundBlastFx.
        groundBlastFx = VFXData.parseSpec("timelineFX/blast_ground/small_bot");
        bloodFatFx = VFXData.parseSpec("timelineFX/blood/sideBlood_fatGuy");
        bloodBigFx = VFXData.parseSpec("timelineFX/blood/sideBlood_bigGuy");
        bloodSmallFx = VFXData.parseSpec("timelineFX/blood/sideBlood_smallGuy");
    }

    private void readConfigs(MapObjectData mapInfo) {
        readKillBulletsConfig(mapInfo);
        readPlayerRideConfig(mapInfo);
        readEntryStateConfig(mapInfo);
        readPowerUpConfig(mapInfo);
        readShakeCameraConfig(mapInfo);
        applyRotation = Boolean.parseBoolean((String) mapInfo.attributes.getOrDefault("applyRotation", "false"));
        removeFromWaveOnDie = Boolean.parseBoolean((String) mapInfo.attributes.getOrDefault("removeFromWaveOnDie", "true"));
    }

    /**
     * Builds the death explosion from the enemy config. When "particleEffectBlasts" is "true", the
     * blast names are passed as strings; otherwise each name is hashed, so the default
     * "smallBlast,inAirExplosionBIG" becomes two ids from PlatformService.hashString, and a
     * missing bigBlast falls back to VFX.SMALL_BLAST. A dieBlastTime of 0 means 0.2 s. With a null
     * config no explosionEffect is made, but the effect controller (for non-humans) and the
     * formation are still created.
     */
    private void initExplosionEffect(EnemyConfig config) {
        Array bones = animation.renderer.skeleton.getBones();

        if (config != null) {
            if (config.config.getOrDefault("particleEffectBlasts", "false") != null && config.config.getOrDefault("particleEffectBlasts", "false").equals("true")) {
                String[] blastNames = config.randomBlasts != null ? config.randomBlasts.split(",") : new String[]{"smallBlast", "inAirExplosionBIG"};
                String bigBlastName = config.bigBlast == null ? "" : config.bigBlast;
                float impactTime = config.dieBlastTime != 0 ? config.dieBlastTime : 0.2f;
                explosionEffect = new BoneExplosionEffect(this, new int[]{}, 0, impactTime, bones, blastNames, bigBlastName);
            } else {

                String[] blastNames = config.randomBlasts != null ? config.randomBlasts.split(",") : new String[]{"smallBlast", "inAirExplosionBIG"};
                int[] blastIds = new int[blastNames.length];
                for (int i = 0; i < blastIds.length; i++) {
                    blastIds[i] = PlatformService.hashString(blastNames[i]);
                }
                int bigBlastId = config.bigBlast != null ? PlatformService.hashString(config.bigBlast) : VFX.SMALL_BLAST;
                float impactTime = config.dieBlastTime == 0 ? 0.2f : config.dieBlastTime;

                explosionEffect = new BoneExplosionEffect(this, blastIds, bigBlastId, impactTime, bones);
            }
        }

        // Only non-human enemies get an effect controller; onCollision with object 123 activates
        // it.
        if (!isHuman) {
            effectController = new Prefs(this, bones);
        }

        // Null when the skeleton has no "formation" bone; update and animation event 81 then skip
        // it.
        formation = createFormation();
    }

    public static void setFxEnabled(boolean enabled) {
        fxEnabled = enabled;
    }

    /**
     * entryState 1 ("jump") and 2 ("roll") mean the enemy is still making its entrance. Any other
     * value means no entrance: 3 is set when the landing completes or a hit interrupts
     * updateActiveEnemy, and 0 means no entrance was configured.
     */
    private boolean isJumpOrRollState() {
        return entryState == 1 || entryState == 2;
    }

    public static boolean isSpecialEnemyId(int id) {
        return id == 15 || id == 71 || id == 323
                || id == 17 || id == 18;
    }

    /**
     * False only when stateKey is not 18, defaultState is neither 19 nor 21, and isLowHealth
     * holds; for example, stateKey 5, defaultState 3 and HP at or below maxHP - lowHealthDamage
     * give false. applyDamage uses it to choose between a hit effect and the hurt animation.
     */
    public final boolean isAttackingState() {
        if (stateKey != 18) {
            if (defaultState != 19 && defaultState != 21 && !isNotLowHealth()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Human-only: sets a fixed knock velocity of 5 in the moving direction and -8 vertically, and
     * marks the enemy as airborne.
     */
    public final void knockBackVertical() {
        if (isHuman) {
            velocity.x = movingDirection * 5;
            velocity.y = -8;

            enemy.isOnGround = false;
        }
    }

    public final boolean isInStandAnim() {
        return animation.currentAnimation == attackStartAnim || animation.currentAnimation == attackLoopAnim || animation.currentAnimation == attackEndAnim;
    }

    /**
     * Like knockBackVertical, but the horizontal sign follows the bullet's velocity: positive x
     * gives +5, and zero or negative gives -5.
     */
    public final void knockBackFromBullet(GameEntity bullet) {
        if (isHuman) {
            float dirX = bullet.velocity.x > 0 ? 1.0f : -1.0f;
            velocity.x = dirX * 5.0f;
            velocity.y = -8;

            enemy.isOnGround = false;
        }
    }

    /**
     * Compares against maxHP minus lowHealthDamage: with maxHP 100 and lowHealthDamage 30 it is
     * true from 70 HP down. With lowHealthDamage left at 0 it already holds at full health.
     */
    public boolean isLowHealth() {
        EnemyBase enemy = this.enemy;
        return enemy.currentHP <= enemy.maxHP - enemy.lowHealthDamage;
    }

    public void onStateEventTen() {
    }

    public boolean isKeepRunning() {
        return keepRunning;
    }

    public void onDestroyExtra() {
    }

    public void onDamageTaken(GameEntity shooter) {
        playHitAnim(shooter, GameConstants.HIT_ANIMATION);
    }

    /**
     * After death, the body is drawn only when the death timer's elapsed frame count is a multiple
     * of 4, one frame in four, which gives the flicker; living enemies always draw. paint calls
     * this only while deathTimer exists.
     */
    public final void paintFlickering(PolygonSpriteBatch polyBatch, Vector22 cam) {
        if (currentHP <= 0 && deathTimer.getElapsedFrames() % 4 == 0) {
            paintBody(polyBatch, cam);
        } else if (currentHP > 0) {
            paintBody(polyBatch, cam);
        }
    }

    /**
     * Picks the shake bone nearest the hitter, but first puts the previously hit bone back at its
     * saved position so that an interrupted hit leaves no offset. It then saves the new bone's
     * rest position and restarts the animation on the separate shake skeleton;
     * animationStateComplete restores the bone when it receives the hit or shock completion.
     */
    public void playHitAnim(GameEntity from, int animId) {
        if (from != null && from.isBullet) {
            hitRotation = from.rotation + 180;
        } else {
            hitRotation = 0;
        }

        Bone closestBones = findClosestBone(from, shakeBones);
        if (boneSaved) {
            if (hitBone != null) {
                hitBone.setX(savedBoneX);
                hitBone.setY(savedBoneY);
            }
        }

        hitBone = closestBones;
        savedBoneX = closestBones.getX();
        savedBoneY = closestBones.getY();

        spine.setAnimation(animId, 1);

        boneSaved = true;
    }

    /**
     * State 20 ignores all damage. For humans, hitters 123, 109, 120 and 112 and shock bullets
     * raise the damage to 999; hitter 309 against an immuneToSpecialHit enemy is set to 15. HP
     * then falls by damageTakenMultiplier times damage: 100 HP, a multiplier of 1.5 and damage 10
     * leave 85.
     */
    public void applyDamage(GameEntity collidingEntity, float damage) {
        if (currentState != null && currentState.stateId == 20) {
            return;
        }
        if (isHuman && collidingEntity != null) {
            int hitterId = collidingEntity.ID;
            if (hitterId == 123 || hitterId == 109 || hitterId == 120 || hitterId == 112 || isShockBullet(collidingEntity)) {
                damage = 999;
            }
        }
        if (collidingEntity != null && collidingEntity.ID == 309 && immuneToSpecialHit) {
            damage = 15;
        }
        currentHP -= damageTakenMultiplier * damage;

        // A surviving human gets blood and the hitting bullet removed, except in an attacking
        // state, where that happens only during a player melee attack and a bullet otherwise plays
        // the hurt animation; non-humans flash instead.
        if (currentHP > 0) {
            if (isHuman) {
                if (collidingEntity != null) {
                    if (isAttackingState()) {
                        if (enemy.player.isMeleeAttacking()) {
                            spawnHitEffect(collidingEntity);

                        } else if (collidingEntity.isBullet) {
                            playHurtAnim();
                        }
                    } else {
                        spawnHitEffect(collidingEntity);
                    }
                }
            } else {
                onHitFlash(collidingEntity);
            }
        } else if (currentHP <= 0) {
            // At zero HP a dying enemy is finished with die(). Otherwise humans get a blood effect
            // and handleDamage picks the death reaction, receiving damage already scaled by the
            // multiplier.
            if (dying) {
                die();
            } else {
                if (isHuman && collidingEntity != null) {
                    spawnHitEffect(collidingEntity);
                }
                handleDamage(collidingEntity, damage * damageTakenMultiplier);
            }
        }
    }

    /**
     * Parses "hpSwitchToActivate" as comma-separated value-name pairs such as
     * "50-switchA,20-switchB" and looks each name up among the level's named entities, so it must
     * run after all objects exist. takeDamage stops at the first threshold not yet reached, so
     * values must be listed from highest to lowest: with "20-a,50-b" and HP at 40, neither switch
     * fires until HP reaches 20.
     */
    public final void initHpSwitches() {
        String s = (String) entityMapInfo.attributes.get("hpSwitchToActivate");
        if (s != null) {
            hpThresholds = new ObjectList();
            hpSwitchMap = new ObjectMap();
            String[] switches = s.split(",");
            for (String ss : switches) {
                String[] split = ss.split("-");
                float value = Float.parseFloat(split[0]);
                Switch_v2 switch_v2 = (Switch_v2) LevelManager.namedEntities.get(split[1]);
                hpSwitchMap.put(value, switch_v2);
                hpThresholds.add(value);
            }
        }
    }

    /**
     * Collider damage path for humans; a non-human only gets a log line and still takes damage. In
     * states 13, 11 and 37 the hit is ignored; otherwise collider.damage is applied, and a
     * shocking collider queues state 13.
     */
    public final void takeDamageFromCollider(Collider2 collider, float damage) {
        if (!isHuman) {
            GameLog.logMessage("takeDamageFromCollider should only be called for human Enemies !!!");
        }

        int currentState_ = currentState.stateId;
        if (currentState_ != 13 && currentState_ != 11 && currentState_ != 37) {
            takeDamage(null, collider.damage);
            if (collider.shock) {
                changeState(13);
            }
        }
    }

    /**
     * Collects every bone whose name contains "slotImpact" and, for each one, the slot of the same
     * name and the first attachment that slot has in the default skin, so each such slot needs a
     * default-skin attachment. Bones without a matching slot stay in slotImpactBones but get no
     * map entries. The three collections exist only when at least one such bone is found, which is
     * how onHitFlash chooses slot impacts over tinting.
     */
    public final void initSlotImpacts() {
        Array bones = animation.renderer.skeleton.getBones();
        for (int i = 0; i < bones.size; i++) {
            Bone bone = (Bone) bones.get(i);
            if (bone.getData().getName().contains("slotImpact")) {
                if (slotImpactBones == null) {
                    slotImpactBones = new ObjectList();
                    slotImpactSlots = new ObjectMap();
                    slotImpactAttachments = new ObjectMap();
                }
                slotImpactBones.add(bone);
            }
        }

        if (slotImpactBones != null) {
            ObjectIterator iterator = slotImpactBones.iterator();
            while (iterator.next()) {
                Bone bone = (Bone) iterator.current();
                Slot slot = animation.renderer.skeleton.findSlot(bone.getData().getName());
                if (slot != null) {
                    slotImpactSlots.put(bone.getData().getIndex(), slot);

                    int i = slot.getData().getIndex();
                    Array attachments = new Array<>();
                    animation.renderer.skeleton.getData().getDefaultSkin().getAttachments(i, attachments);
                    Attachment attachment = ((com.esotericsoftware.spine.Skin.SkinEntry) attachments.get(0)).getAttachment();
                    slotImpactAttachments.put(i, attachment);
                }
            }
        }
    }

    /**
     * Looks up "shakeBone", then "shakeBone2", "shakeBone3" and so on until a name is missing;
     * "shakeBone1" is never looked up, and a gap ends the list. shakeBones stays null when
     * "shakeBone" itself is absent, and findClosestBone then returns the root bone.
     */
    public final void initShakeBones() {
        Bone bone = animation.renderer.skeleton.findBone("shakeBone");
        int i = 1;
        while (bone != null) {
            if (shakeBones == null) {
                shakeBones = new ObjectList();
            }
            shakeBones.add(bone);

            i++;
            bone = animation.renderer.skeleton.findBone("shakeBone" + i);
        }
    }

    /**
     * Per-frame path during a jump or roll entrance. In states 12 and 13 and in hitState it only
     * ends the entrance by setting entryState to 3, so the next update takes another path.
     * Otherwise a living enemy plays fallAnim once grounded or falls under gravity, and a dead one
     * that lands or leaves the paint area starts its removal; both then move, flip the skeleton to
     * match facingDirection and refresh their bounds.
     */
    public final void updateActiveEnemy() {
        int stateId = currentState.stateId;
        if (stateId != 12 && stateId != 13 && stateId != hitState) {
            if (currentHP > 0) {
                if (isOnGround) {
                    updateShakeAnim();
                } else {
                    Drawer.applyGravity(this);
                }
                // While y velocity is positive, the enemy takes its wave's draw order.
                if (velocity.y > 0) {
                    if (parentWave != null) {
                        drawOrder = parentWave.drawOrder;
                    }
                }
            } else if (currentHP <= 0 && (isOnGround || !GeometryUtils.rectOverlaps(enemy, LevelManager.paintRect))) {
                onOutOfHealthRemove();
                if (effectController != null && effectController.isActive) {
                    effectController.deactivate();
                }
            }
            Drawer.moveAndCollide(this, false);
            SpineSkeleton.setFlipX(animation.renderer.skeleton, facingDirection == -1);
            animation.updatePosition();
            collision.updateBounds();
            return;
        }
        entryState = 3;
    }

    /**
     * Skipped for hitter 351 and for shock damage. The blood effect appears at the bullet's impact
     * point (or at the hitter's position), is scaled to 0.8 of the enemy's x scale, and is turned
     * 180 degrees only when the hitter's rotation is exactly 0; a hitting bullet is then
     * destroyed.
     */
    public final void spawnHitEffect(GameEntity hitter) {
        if (hitter.ID != 351 && !hitter.doesShockDamage) {
            float rotation = hitter.rotation;
            float angle = 0.0f;
            int flipped = rotation == 0.0f ? 1 : 0;
            Vector22 hitPosition = hitter.position;
            if (hitter.isBullet) {
                hitPosition = hitter.bullet.getImpactPosition();
            }
            GameEntity blood = VFXData.createVFX(getVfxByType(sizeClass), hitPosition.x, hitPosition.y, false, 1, 0.0f, getScaleX() * 0.8f, false, this, false, null);
            if (blood != null) {
                ((ParticleFX) blood).setAngle(flipped != 0 ? 180.0f : angle);
                ((ParticleFX) blood).refreshEmitters();
            }
            if (hitter.isBullet) {
                hitter.bullet.destroyBullet();
            }
        }
    }

    /**
     * Per-frame path while hanging from a parachute: a living enemy faces the player, follows its
     * path and, if human, aims. It leaves the parachute as soon as it or the parent's game object
     * is on the ground; its position then follows the parent.
     */
    public final void updateParentedEnemy() {
        if (currentHP > 0) {
            faceTowardPlayer();
            if (pathWay != null) {
                followPath();
            }
            if (isHuman) {
                updateAimState();
            }
        }

        if (!isOnGround) {
            GameEntity gameObject = parent.gameObject;
            if (gameObject != null && gameObject.isOnGround) {
                dropFromParent();
            }
        } else {
            dropFromParent();
        }

        Drawer.updateWithParent(enemy);
        SpineSkeleton.setFlipX(animation.renderer.skeleton, facingDirection == -1);
        animation.updatePosition();
        collision.updateBounds();
    }

    /**
     * Picks one of three, two or three sound ids at random for sizeClass 1, 2 and 3; any other
     * value plays nothing. animationEvent triggers it for humans on event 44.
     */
    public final void playSoundByType() {
        switch (sizeClass) {
            case 1:
                switch (PlatformService.randomIntBelow(3)) {
                    case 0:
                        GameEvents.playSoundWithVolume(373, 1.0f, false);
                        break;
                    case 1:
                        GameEvents.playSoundWithVolume(374, 1.0f, false);
                        break;
                    case 2:
                        GameEvents.playSoundWithVolume(375, 1.0f, false);
                        break;
                }
                break;
            case 2:
                switch (PlatformService.randomIntBelow(2)) {
                    case 0:
                        GameEvents.playSoundWithVolume(371, 1.0f, false);
                        break;
                    case 1:
                        GameEvents.playSoundWithVolume(372, 1.0f, false);
                        break;
                }
                break;
            case 3:
                switch (PlatformService.randomIntBelow(3)) {
                    case 0:
                        GameEvents.playSoundWithVolume(376, 1.0f, false);
                        break;
                    case 1:
                        GameEvents.playSoundWithVolume(377, 1.0f, false);
                        break;
                    case 2:
                        GameEvents.playSoundWithVolume(378, 1.0f, false);
                        break;
                }
                break;
        }
    }

    /**
     * A child riding a carrier during a jump or roll entrance faces the player each frame, breaks
     * off once cinematicDelay elapses while the game is not paused, and then reloads its
     * animations so that onStateAnimStart starts the jump. cinematicDelay.advance is evaluated
     * before the pause check, so the delay keeps counting while paused.
     */
    public final void updateCinematicParented() {
        if (cinematicDelay.advance(deltaTime) && !com.taltavik.newgameproject.GameConfigManager.paused) {
            breakFromParent();
            reinitAnimations();
        }
        faceTowardPlayer();
        SpineSkeleton.setFlipX(animation.renderer.skeleton, facingDirection == -1);
        animation.updatePosition();
    }

    /**
     * Stops horizontal motion and plays stunAnim; its completion in animationStateComplete queues
     * defaultState.
     */
    public final void playHurtAnim() {
        velocity.x = 0.0f;
        animation.setAnimation(stunAnim, true, 1);
    }

    /**
     * If the player is inside shootRange, starts the attack-start animation (unless an attack
     * animation is already playing) and, when there is a head bone, clamps the angle to the player
     * into the shooting cone as the head target. Otherwise the head returns to straight ahead, and
     * loopStopPending makes the next idle or run transition use the stop variant.
     */
    public final void updateAimState() {
        if (isFacingPlayerSide()) {
            playStandAnim();

            if (enemy.headBone != null) {
                float distToPlayer = enemy.distanceToPlayer();
                enemy.targetFacingAngle = enemy.shootRange.clampShootAngle(distToPlayer);
            }
        } else {
            enemy.resetFacing();
            loopStopPending = true;
        }
    }

    /**
     * Marks the enemy for removal, and shows a ground blast only when it is within the paint area.
     */
    public void die() {
        setRemove(true);

        if (GeometryUtils.rectOverlaps(this, LevelManager.paintRect)) {
            VFXData.createVFX(groundBlastFx, position.x, position.y, false, 1, 0, 1, false, this, false, null);
        }
    }

    /**
     * Each time advance reports that the timer has elapsed, the next name drawn from the shuffle
     * bag is spawned as a power-up.
     */
    public final void updatePowerUpSpawn() {
        if (powerUpTimer != null && powerUpTimer.advance(deltaTime)) {
            String powerUpName = (String) powerUpBag.next();
            spawnPowerUp(powerUpName);
        }
    }

    public final void onCinematicUpdate() {
    }

    /**
     * playerDanceOnDie forces killBulletsOnDie on, whatever the "killBulletsOnDie" attribute says.
     */
    public final void readKillBulletsConfig(MapObjectData mapInfo) {
        killBulletsOnDie = Boolean.parseBoolean((String) mapInfo.attributes.getOrDefault("killBulletsOnDie", "false"));
        playerDanceOnDie = Boolean.parseBoolean((String) mapInfo.attributes.getOrDefault("playerDanceOnDie", "false"));
        if (playerDanceOnDie) {
            killBulletsOnDie = true;
        }
    }

    public void updateSlotFlash() {
        if (slotClearTimer.advance(deltaTime)) {
            clearSlotAttachments();
            slotClearTimer.stop();
        }
    }

    public final void readShakeCameraConfig(MapObjectData mapInfo) {
        if (mapInfo.attributes.get("shakeCamera") != null) {
            shakeCamera = true;
        }
    }

    /**
     * The sequence after onHitFlash tints the body: when hitFlashTimer elapses, the tint returns
     * to white and hitFlashRecoverTimer starts, and onHitFlash ignores new hits until both timers
     * have stopped. The impact-slot clear runs in between.
     */
    public void updateFlashTimers() {
        if (hitFlashTimer.advance(deltaTime)) {
            hitFlashTimer.stop();
            tintColor.set(1, 1, 1, 1);
            hitFlashRecoverTimer.restart();
        }

        updateSlotFlash();
        if (hitFlashRecoverTimer.advance(deltaTime)) {
            hitFlashRecoverTimer.stop();
        }
    }

    /**
     * Runs exit on the old state before enter on the new one. currentState must already be set and
     * the id must be in stateMap; changeState checks the latter before queuing.
     */
    public final void switchToState(int state) {
        previousState = currentState;
        previousState.exit();
        currentState = (EnemyState) stateMap.get(state);
        currentState.enter();
    }

    /**
     * When a CameraFollowFormation exists, the position is moved against its velocity each frame,
     * for dead enemies that are neither vehicles nor flyers and for grounded enemies that are not
     * ground-fixed. A human still moving at exactly 8, the speed handleDamage gives on a parachute
     * kill, is stopped.
     */
    public void moveWithPlatform() {
        if (CameraFollowFormation.getInstance() != null && position != null) {
            if ((!GameConstants.isVehicle(ID) && !GameConstants.isFlyingUnit(ID) && currentHP <= 0) || (!GameConstants.isGroundFixed(ID) && isOnGround)) {
                position.x -= CameraFollowFormation.getInstance().velocity.x * deltaTime;
                position.y -= CameraFollowFormation.getInstance().velocity.y * deltaTime;
                if (isHuman && Math.abs(velocity.x) == 8) {
                    velocity.x = 0;
                }
            }
        }
    }

    /**
     * False only on screen 421. ShootRange.isInside then returns false, so no enemy detects the
     * player on that screen.
     */
    public boolean canSpawnFromNoRevive() {
        GameScreen screen = GameplayView.currentScreen;
        return screen == null || screen.screenId != 421;
    }

    /**
     * Maps "jump" to 1 and "roll" to 2. A missing attribute ("---") leaves entryState at its
     * current value, and any other text gives 3, which isJumpOrRollState treats as no entrance.
     */
    public void readEntryStateConfig(MapObjectData mapInfo) {
        String state = (String) mapInfo.attributes.getOrDefault("entryState", "---");
        switch (state) {
            case "---":
                break;
            case "jump":
                entryState = 1;
                break;
            case "roll":
                entryState = 2;
                break;
            default:
                entryState = 3;
                break;
        }
    }

    /**
     * Turns the body toward the direction of travel, offset by -90 degrees, covering 15% of the
     * remaining angle per call so that the turn eases in over several frames.
     */
    public void tiltToVelocity() {
        float targetAngle = -GeometryUtils.angleDegrees(velocity.x, velocity.y) - 90.0f;
        rotation = GeometryUtils.normalizeAngle(GeometryUtils.lerpAngle(rotation, targetAngle, 0.15f));
    }

    /**
     * playerRide must be an integer string; any other value throws NumberFormatException during
     * construction.
     */
    public void readPlayerRideConfig(MapObjectData mapInfo) {
        if (mapInfo.attributes.get("playerRide") != null) {
            canPlayerRide = true;
            playerRideType = Integer.parseInt(((String) mapInfo.attributes.get("playerRide")).toLowerCase());
        }
        if (mapInfo.attributes.get("directPlayerRide") != null) {
            directPlayerRide = true;
            playerRideType = Integer.parseInt(((String) mapInfo.attributes.get("playerRide")).toLowerCase());
        }
    }

    /**
     * While isDecelerating is set, velocity.x is eased toward zero by decelerateRate; the flag is
     * cleared whenever velocity.x is exactly 0, which can also happen without any deceleration.
     */
    public final void updateStopSlide() {
        if (isDecelerating) {
            velocity.x = GeometryUtils.lerpWithDeadZone(velocity.x, decelerateRate);
        }
        if (velocity.x == 0) {
            isDecelerating = false;
        }
    }

    /**
     * Parachute spawns and enemies that are not random-spawned use a fixed side: spawnLeft gives
     * 1, else spawnRight gives 2, else 0. Only a random-spawned enemy without a parachute gets -1.
     * A missing "isRandomSpawn" attribute falls back to the config, so a config value of true and
     * no attribute give -1.
     */
    public final void readSpawnSideConfig(EnemyConfig config) {
        ObjectMap attributes = entityMapInfo.attributes;
        boolean isRandomSpawn = Boolean.parseBoolean((String) attributes.getOrDefault("isRandomSpawn", "" + config.isRandomSpawn));

        if (Boolean.parseBoolean((String) attributes.getOrDefault("spawnWithParachute", "false")) || !isRandomSpawn) {
            if (Boolean.parseBoolean((String) attributes.getOrDefault("spawnLeft", "false"))) {
                spawnSide = 1;
            } else if (Boolean.parseBoolean((String) attributes.getOrDefault("spawnRight", "false"))) {
                spawnSide = 2;
            } else {
                spawnSide = 0;
            }
        } else {
            spawnSide = -1;
        }
    }

    /**
     * Immune enemies ignore hits. Hitter 109 and shock bullets play the shock animation on the
     * shake skeleton; anything else goes through onDamageTaken, which subclasses may override and
     * which by default plays the normal hit animation.
     */
    public void onHitByEntity(GameEntity gameObject) {
        if (isImmune) {
            return;
        }

        if (gameObject != null && (gameObject.ID == 109 || isShockBullet(gameObject))) {
            playHitAnim(gameObject, GameConstants.SHOCK_HIT_ANIMATION);
        } else {
            onDamageTaken(gameObject);
        }
    }

    /**
     * Reads the power-up schedule: names from "powerUpList" and the interval from
     * "powerUpInterval" (default 15 s), with the timer started at once. A "powerUpRangeX" such as
     * "0.2-0.8" makes power-ups drop from the top between 20% and 80% of the camera width; because
     * the value is split on '-', a negative bound cannot be written. Without it, power-ups fly in
     * at camera top plus 20 to 30% of its height, at "powerUpFlySpeed" (default 5).
     */
    public void readPowerUpConfig(MapObjectData mapInfo) {
        if (mapInfo.attributes.containsKey("powerUpList")) {
            String[] splitByRegex = GeometryUtils.splitByRegex((String) mapInfo.attributes.get("powerUpList"), ",");
            powerUpBag = new ShuffleBag(splitByRegex);
            float interval = Float.parseFloat((String) mapInfo.attributes.getOrDefault("powerUpInterval", "15"));
            powerUpTimer = new CountdownTimer(interval);
            powerUpTimer.restart();

            if (mapInfo.attributes.containsKey("powerUpRangeX")) {
                splitByRegex = ((String) mapInfo.attributes.get("powerUpRangeX")).split("-");
                powerUpRangeX = new float[]{Float.parseFloat(splitByRegex[0]), Float.parseFloat(splitByRegex[1])};
            } else {
                powerUpRangeY = new float[]{0.2f, 0.3f};
                powerUpFlySpeed = Float.parseFloat((String) mapInfo.attributes.getOrDefault("powerUpFlySpeed", "5"));
            }

            moveInScreen = Boolean.parseBoolean((String) mapInfo.attributes.getOrDefault("moveInScreen", "false"));
        }
    }

    /**
     * Applies at most one queued state per call and then clears the queue; it runs first in
     * update, so a state queued during a frame takes effect on the next one.
     */
    public void applyPendingState() {
        if (pendingState != PENDING_STATE_NONE) {
            switchToState(pendingState);
            pendingState = PENDING_STATE_NONE;
        }
    }

    /**
     * The parent must be a Parachute, or the cast throws. Marks the parent's game object as
     * grounded, opens the parachute, breaks away from it, clears its children and queues
     * defaultState.
     */
    public void dropFromParent() {
        if (parent != null && parent.gameObject != null) {
            parent.gameObject.isOnGround = true;
        }
        Parachute parachute = (Parachute) parent;
        parachute.playOpen();
        breakFromParent();
        parent.removeAllChildren();
        changeState(defaultState);
    }

    /**
     * Checks for "small", then "big", then "fat", ignoring case, and the first match wins:
     * "SmallFatGuy" gets 3.
     */
    public final void initNameFlags() {
        if (name != null) {
            if (name.toLowerCase().contains("small")) {
                sizeClass = 3;
            } else if (name.toLowerCase().contains("big")) {
                sizeClass = 2;
            } else if (name.toLowerCase().contains("fat")) {
                sizeClass = 1;
            }
        }
    }

    /**
     * Removes the enemy once deathTimer elapses; in this class deathTimer is started only by
     * onOutOfHealthRemove.
     */
    public void removeIfTimedOut() {
        if (deathTimer != null && deathTimer.advance(deltaTime)) {
            setRemove(true);
        }
    }

    /**
     * Tests the player's position against shootRange, mirrored when facingDirection is anything
     * but 1.
     */
    public boolean isFacingPlayerSide() {
        return shootRange.isInside(enemy.player.position.x, enemy.player.position.y, facingDirection != 1);
    }

    /**
     * Counts only while the enemy is outside the paint area. When offScreenTimer elapses, enemies
     * whose parent has id 8999 or that have an ownedVfx stay; any other enemy gets 0 HP, takes a
     * parachute parent with it and is removed. update skips this whole check while showTutorial is
     * set.
     */
    public void removeIfOffScreen() {
        if (!GeometryUtils.rectOverlaps(enemy, LevelManager.paintRect)) {
            if (offScreenTimer.advance(deltaTime)) {
                if (parent.ID != 8999 && ownedVfx == null) {
                    currentHP = 0;
                    if (parent.ID == ObjectTypes.PARACHUTE) {
                        parent.setRemove(true);
                    }

                    DebugManager.log("Removing Enemy (Out Of Screen): " + name);
                    setRemove(true);
                    if (effectController != null && effectController.isActive) {
                        effectController.deactivate();
                    }
                }
            }
        }
    }

    public final boolean isNotLowHealth() {
        return !isLowHealth();
    }

    /**
     * Reads the head's current world angle (negated to match the sign of targetFacingAngle), lerps
     * it toward the target by headAngleSpeed, and adds the normalized difference to the bone's
     * local rotation, negated on a flipped skeleton. For example, with the head at 10, a target of
     * 30 and a speed of 0.8, if lerpAngle moves that fraction of the way, the new angle is 26 and
     * the bone turns 16 degrees this frame.
     */
    public void aimHeadBone() {
        float rawCurrentAngle = -headBone.getWorldRotationX();
        headAngleOffset = GeometryUtils.normalizeAngle(rawCurrentAngle);
        float newAngle = GeometryUtils.lerpAngle(headAngleOffset, targetFacingAngle, headAngleSpeed);
        float deltaAngle = GeometryUtils.normalizeAngle(newAngle - headAngleOffset) * (SpineSkeleton.isFlipX(animation.renderer.skeleton) ? -1 : 1);
        headBone.setRotation(headBone.getRotation() + deltaAngle);
    }

    /**
     * Releases owned objects and drops references, once per object thanks to the deallocated flag.
     * It cascades to linkedEnemy, ownedVfx, effectController, shotBullet and every custom bullet
     * hook, and disposes every state in stateMap as well as currentState and previousState.
     */
    @Override
    public void _deallocateClass() {
        if (deallocated) {
            return;
        }
        deallocated = true;
        if (null != knockbackVelocity) {
            knockbackVelocity.dispose();
        }
        knockbackVelocity = null;
        if (null != deathTimer) {
            deathTimer.clearFlag();
        }
        deathTimer = null;
        headBone = null;
        secondaryBone = null;
        if (null != ownedVfx) {
            ownedVfx._deallocateClass();
        }
        ownedVfx = null;
        if (null != trailSettings) {
            trailSettings.dispose();
        }
        trailSettings = null;
        if (null != linkedEnemy) {
            linkedEnemy._deallocateClass();
        }
        linkedEnemy = null;
        shootRange = null;
        detectRange = null;
        if (null != hitFlashTimer) {
            hitFlashTimer.clearFlag();
        }
        hitFlashTimer = null;
        debugColor = null;
        if (null != currentState) {
            currentState.dispose();
        }
        currentState = null;
        if (null != previousState) {
            previousState.dispose();
        }
        previousState = null;
        if (null != stateMap) {
            ObjectIterator keyIterator = stateMap.keyIterator();
            while (keyIterator.next()) {
                if (null != stateMap.get((Integer) keyIterator.current())) {
                    ((EnemyState) stateMap.get((Integer) keyIterator.current())).dispose();
                }
            }
            stateMap.clear();
        }

        stateMap = null;
        itemBag = null;
        if (null != unusedTimer) {
            unusedTimer.clearFlag();
        }
        unusedTimer = null;
        unusedBoneA = null;
        unusedBoneB = null;

        if (null != offScreenTimer) {
            offScreenTimer.clearFlag();
        }
        offScreenTimer = null;
        scaledBone = null;
        if (null != effectController) {
            effectController._deallocateClass();
        }
        effectController = null;
        if (null != explosionEffect) {
            explosionEffect.release();
        }
        explosionEffect = null;
        if (null != shotBullet) {
            shotBullet._deallocateClass();
        }
        shotBullet = null;
        if (null != savedVelocity) {
            savedVelocity.dispose();
        }
        savedVelocity = null;
        if (null != cinematicDelay) {
            cinematicDelay.clearFlag();
        }
        cinematicDelay = null;
        if (null != customBulletHooks) {
            for (int i = 0; i < customBulletHooks.size(); i++) {
                if (null != customBulletHooks.get(i)) {
                    ((CustomBullet) customBulletHooks.get(i))._deallocateClass();
                }
            }

            customBulletHooks.clear();
        }

        customBulletHooks = null;
        launcherBone = null;
        deallocated = false;
    }

    /**
     * Notifies the wave with event 607 and clears parentWave, so onDestroy does not send 607 a
     * second time.
     */
    public final void releaseFromWave() {
        Wave parentWave = this.parentWave;
        if (parentWave != null) {
            parentWave.onExternalEvent(607, parentWave);
            this.parentWave = null;
        }
    }

    /**
     * 0 degrees when facing right (1), 180 otherwise; aimHeadBone then turns the head toward it.
     */
    public void resetFacing() {
        targetFacingAngle = (facingDirection == 1) ? 0 : 180;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
        // Event 404 only spawns a coin burst; none of the other handling runs.
        if (trackIndex == 404) {
            CoinPickup.spawnBurst(position);
            return;
        }

        // The events in this block act only once the enemy is dead.
        if (currentHP <= 0) {

            switch (trackIndex) {
                // Event 40: every visible enemy receives event 12, on which an EnemyBase takes
                // 9999 damage.
                case 40:

                    ObjectList enemies = LevelManager.getInstance().getVisibleEnemies();
                    for (int i = 0; i < enemies.size(); i++) {
                        ((AnimatedGameObject) enemies.get(i)).onExternalEvent(12, this);
                    }

                    break;
                // Event 50: the hook list becomes the level's particle list and each entry
                // receives 611; every visible enemy receives 618, which kills those whose
                // linkedEnemy is this one.
                case 50:

                    customBulletHooks.clear();
                    customBulletHooks = LevelManager.getInstance().getParticles();
                    for (int i = 0; i < customBulletHooks.size(); i++) {
                        ((CustomBullet) customBulletHooks.get(i)).onExternalEvent(611, this);
                    }

                    ObjectList enemies_ = LevelManager.getInstance().getVisibleEnemies();
                    for (int i = 0; i < enemies_.size(); i++) {
                        ((AnimatedGameObject) enemies_.get(i)).onExternalEvent(618, this);
                    }

                    break;

                // Events 60 and 70 finish and start the death explosion, and 70 spawns explosions
                // at the bones only while the enemy is on screen; both expect explosionEffect to
                // exist.
                case 60:

                    explosionEffect.onFinish();
                    break;
                case 70:

                    if (GeometryUtils.rectOverlaps(this, LevelManager.paintRect)) {
                        explosionEffect.onStart();
                        explosionEffect.spawnExplosionsAtBones();
                    }

                    break;
                // Event 191 places a blood effect at this x and at the camera's center y plus a
                // random offset below 100, drawn at order 200.
                case 191:
                    GameEntity blood = VFXData.createVFX(VFXData.createFromId(PlatformService.hashString("fatGuyBlood"), 1), this.position.x, CameraController.getCenterY() + PlatformService.randomIntBelow(100), false, 1, 0, 4, false, this, false, null);
                    if (blood != null)
                        blood.drawOrder = 200;
                    break;
                case 222:
                    spawnDebris(eventName);
                    break;
            }
        }

        // These events run whether the enemy is alive or dead: 44 plays a human's size-class
        // sound, 55 makes the player dance once, and 81 sets the formation skin named by the
        // event.
        switch (trackIndex) {
            case 44:
                if (isHuman) {
                    playSoundByType();
                }
                break;
            case 55:
                if (playerDanceOnDie) {
                    enemy.player.onExternalEvent(612, this);
                    playerDanceOnDie = false;
                }
                break;
            case 81:
                if (formation != null) {
                    formation.applySkin(eventName);
                }
        }

        // Parachute riders forward event 10 to onStateEventTen; every event also reaches
        // spawnDebrisOnEvent.
        if (parent.ID == ObjectTypes.PARACHUTE) {
            handleParentEvent(trackIndex);
        }

        spawnDebrisOnEvent(trackIndex, time, eventName);
    }

    /**
     * Parachute riders hand completions to onParentStateComplete. Otherwise, the end of a hit or
     * shock animation puts the hit bone back, the end of jumpAnim plays landAnim, the end of
     * fallAnim goes idle, stops and ends the entrance, and any other id reaches
     * onStateCompleteExtra only outside an entrance. The two checks at the end run for riders as
     * well.
     */
    @Override
    public void animationStateComplete(int animId) {
        if (parent.ID == ObjectTypes.PARACHUTE) {
            onParentStateComplete(animId);
        } else if (animId == GameConstants.HIT_ANIMATION || animId == GameConstants.SHOCK_HIT_ANIMATION) {
            boneSaved = false;
            if (hitBone != null) {
                hitBone.setX(savedBoneX);
                hitBone.setY(savedBoneY);
            }
        } else if (animId == jumpAnim) {
            playLandAnim();
        } else if (animId == fallAnim) {
            animation.setAnimation(idleAnim, false, -1);
            velocity.x = 0;
            entryState = 3;
            enemy.resetFacing();
        } else if (!isJumpOrRollState()) {
            onStateCompleteExtra(animId);
        }

        // A finished hurtAnimN clears the dying flag, so later lethal damage goes through
        // handleDamage again.
        if (animId == hurtAnimN && dying) {
            dying = false;
        }

        if (animId == stunAnim) {
            changeState(defaultState);
        }
    }

    /**
     * A parachute rider reports the parachute's bounds, so rectangle checks follow the parachute.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        GameEntity parent = this.parent;
        if (parent.ID == ObjectTypes.PARACHUTE) {
            return parent.areObjectBoundsInsideRect(rect);
        }
        return super.areObjectBoundsInsideRect(rect);
    }

    /**
     * Drawn only while damageTextTimer runs. Bonuses above 2 are green (red and blue at 0) and
     * grow toward scale 1.8, while smaller ones are white and grow toward 1.5; each frame covers
     * 40% of the gap, starting from the 0 set by takeDamage. The label "+<value>s" rises 0.2 per
     * call and is centered on flashTextPos at the current scale.
     */
    public final void paintDamageText(PolygonSpriteBatch polyBatch, Vector22 cam) {
        if (!damageTextTimer.isRunning()) {
            return;
        }
        int colorValue;
        float targetScale;
        if (damageTextValue > 2.0f) {
            colorValue = 0;
            targetScale = 1.8f;
        } else {
            colorValue = 255;
            targetScale = 1.5f;
        }
        damageTextScale = GeometryUtils.lerp(damageTextScale, targetScale, 0.4f);
        String text = "+" + damageText + "s";
        float textWidth = com.taltavik.newgameproject.GameConfigManager.smallFont.getTextWidth(text);
        float textHeight = com.taltavik.newgameproject.GameConfigManager.smallFont.getLineHeight();
        flashTextPos.y -= 0.2f;
        float textY = flashTextPos.y;
        SpriteFont font = com.taltavik.newgameproject.GameConfigManager.smallFont;
        float textX = flashTextPos.x - cam.x;
        font.drawTinted(text, polyBatch, textX - textWidth * damageTextScale / 2.0f, textY - cam.y - textHeight * damageTextScale / 2.0f,
                colorValue, 255, colorValue, 255, damageTextScale);
    }

    /**
     * Picks the entrance jump animation by keyword in the name, checking bazooka, chaser, heavy,
     * knife, shield and pistol in that order; "knife" combined with "shield" gets the knife-shield
     * animation, so "KnifeShieldGuy" does not fall to the plain shield case. With no keyword,
     * jumpAnim plays.
     */
    public final void playDeathAnimByName() {
        if (name.toLowerCase().contains("bazooka")) {
            animation.setAnimation(bazookaAnim, false, 1);
        } else if (name.toLowerCase().contains("chaser")) {
            animation.setAnimation(chaserAnim, false, 1);
        } else if (name.toLowerCase().contains("heavy")) {
            animation.setAnimation(heavyAnim, false, 1);
        } else if (name.toLowerCase().contains("knife")) {
            if (name.toLowerCase().contains("shield")) {
                animation.setAnimation(knifeShieldAnim, false, 1);
            } else {
                animation.setAnimation(knifeAnim, false, 1);
            }
        } else if (name.toLowerCase().contains("shield")) {
            animation.setAnimation(shieldAnim, false, 1);
        } else if (name.toLowerCase().contains("pistol")) {
            animation.setAnimation(pistolAnim, false, 1);
        } else {
            animation.setAnimation(jumpAnim, false, 1);
        }
    }

    /**
     * Dead riders start removal; living ones chain attack start to loop to end, and then to idle
     * or run. Independently, finishing standAnim restarts the attack-start animation, and ending
     * in one of the falling animations returns to idle or run.
     */
    public final void onParentStateComplete(int animId) {
        if (currentHP <= 0) {
            onOutOfHealthRemove();
        } else if (animId == attackStartAnim) {
            animation.setAnimation(attackLoopAnim, false, attackloop);
        } else if (animId == attackLoopAnim) {
            animation.setAnimation(attackEndAnim, false, 1);
        } else if (animId == attackEndAnim) {
            playIdleOrRun();
        }

        if (animId == standAnim) {
            playStandAnim();
        } else if (isFallingState()) {
            playIdleOrRun();
        }
    }

    public final void loadWeaponJumpAnims() {
        bazookaAnim = GameConstants.EnemyAnim.BAZOOKA_JUMP;
        chaserAnim = GameConstants.EnemyAnim.CHASER_JUMP;
        heavyAnim = GameConstants.EnemyAnim.HEAVY_JUMP;
        pistolAnim = GameConstants.EnemyAnim.PISTOL_JUMP;
        shieldAnim = GameConstants.EnemyAnim.SHIELD_JUMP;
        knifeAnim = GameConstants.EnemyAnim.KNIFE_JUMP;
        knifeShieldAnim = GameConstants.EnemyAnim.KNIFE_SHIELD_JUMP;
    }

    /**
     * After the parachute exists, onStateAnimStart runs again so that its parachute branch sets
     * standAnim.
     */
    @Override
    public void createParachuteObject() {
        super.createParachuteObject();
        onStateAnimStart();
    }

    /**
     * Event 6000 throws five generic debris pieces, except for immuneToSpecialHit enemies, in boss
     * rush, and on levels 20, 40 and 75; the level number is the index plus 1, so index 19 counts
     * as level 20.
     */
    public void spawnDebrisOnEvent(int eventId, float time, String eventName) {
        int levelNumber = com.taltavik.newgameproject.LevelManager.getCurrentLevel().getIndex() + 1;
        int milestoneLevel = levelNumber != 20 && levelNumber != 40 && levelNumber != 75 ? 0 : 1;
        if (eventId == 6000 && !immuneToSpecialHit && !com.taltavik.newgameproject.LevelManager.isBossRush() && milestoneLevel == 0) {
            DebrisManager.spawn(this, "generic", null);
            DebrisManager.spawn(this, "generic", null);
            DebrisManager.spawn(this, "generic", null);
            DebrisManager.spawn(this, "generic", null);
            DebrisManager.spawn(this, "generic", null);
        }
    }

    @Override
    public void delayedUpdate() {
    }

    public final void handleParentEvent(int trackIndex) {
        if (trackIndex == 10) {
            onStateEventTen();
        }
    }

    /**
     * removeOnDeath removes the enemy at once. With effects on, the death timer starts once and
     * later calls do not restart it; paint then flickers and removeIfTimedOut removes the enemy
     * when the timer elapses. With effects off the enemy is removed at once. With effects on and
     * no deathTimer, nothing happens here.
     */
    public void onOutOfHealthRemove() {
        if (removeOnDeath) {
            setRemove(true);
            return;
        }
        if (fxEnabled) {
            if (deathTimer != null && !deathTimer.isRunning()) {
                deathTimer.restart();
            }
        } else {
            setRemove(true);
        }
    }

    public void onStateCompleteExtra(int animId) {
    }

    /**
     * knockbackVelocity must be set. Its x becomes positive and is negated when the player is to
     * the right, so it points away from the player: a player at 300 and an enemy at 200 give a
     * negative x. The state is queued, not entered.
     */
    public void knockBack(int state) {
        Vector22 knockback = knockbackVelocity;
        knockback.x = Math.abs(knockback.x);

        if (enemy.player.position.x > position.x) {
            knockback.x = -knockback.x;
        }

        changeState(state);
    }

    /**
     * A player at the same x counts as being to the left, giving -1. Nothing changes when there is
     * no player or the player is dead.
     */
    public void faceTowardPlayer() {
        if (enemy.player != null && !enemy.player.isDead()) {
            if (enemy.player.position.x > position.x) {
                movingDirection = 1;
                facingDirection = 1;
            } else {
                movingDirection = -1;
                facingDirection = -1;
            }
        }
    }

    /**
     * Without a hitter the enemy goes to state 11 and gets the fixed knock. Shock hitters give
     * state 13; 123, 425, 120 and 112 give 12; 109 gives 37, with a blood splatter for grounded
     * humans; all other hitters give 11 with a knock in the direction the bullet travels.
     */
    public final void applyHitReaction(GameEntity collidingEntity, float damage) {
        if (collidingEntity == null) {
            changeState(11);
            knockBackVertical();
            return;
        }
        if (collidingEntity.doesShockDamage) {
            changeState(13);
        } else {
            switch (collidingEntity.ID) {
                case 123:
                case 425:
                case 120:
                case 112:
                    changeState(12);
                    break;
                case 109:
                    if (isHuman && isOnGround) {
                        BloodSplatterParticle.spawn(position.x, position.y, drawOrder - 2);
                    }
                    changeState(37);
                    break;
                default:
                    changeState(11);
                    knockBackFromBullet(collidingEntity);
                    break;
            }
        }
    }

    /**
     * A separate overridable method with the same rule as faceTowardPlayer.
     */
    public void faceTowardPlayerAgain() {
        if (enemy.player != null && !enemy.player.isDead()) {
            if (enemy.player.position.x > position.x) {
                movingDirection = 1;
                facingDirection = 1;
            } else {
                movingDirection = -1;
                facingDirection = -1;
            }
        }

    }

    /**
     * Reaction to lethal damage, skipped while a hurt animation plays. Non-humans simply enter
     * hitState. A human on a parachute is cut loose (diedFromParent), sent to 13, 12, 11 or
     * hitState depending on the hitter, thrown at -8 times its facing with -10 vertical, and
     * forced to 0 HP. A knockable human (other than id 94) goes to 13 on shock, else to 6 if
     * hitState is 6, else to 132. Any other human gets applyHitReaction.
     */
    public void handleDamage(GameEntity collidingEntity, float damage) {
        if (isHurtState()) {
            return;
        }

        if (!isHuman) {
            changeState(hitState);
            return;
        }

        if (parent.ID == ObjectTypes.PARACHUTE) {
            Parachute parachute = (Parachute) parent;
            parachute.playOpen();
            breakFromParent();
            diedFromParent = true;

            if (collidingEntity != null && collidingEntity.doesShockDamage) {
                changeState(13);
            } else if (collidingEntity != null && (collidingEntity.ID == 123 || collidingEntity.ID == 425)) {
                changeState(12);
            } else if (stateMap.get(hitState) == null) {
                changeState(11);
            } else {
                changeState(hitState);
            }

            velocity.x = facingDirection * -8;
            velocity.y = -10;
            currentHP = 0;
        } else if (isKnockable && ID != 94) {
            if (hitState == 6) {
                if (collidingEntity != null && collidingEntity.doesShockDamage) {
                    changeState(13);
                } else {
                    changeState(6);
                }
            } else if (collidingEntity != null && collidingEntity.doesShockDamage) {
                changeState(13);
            } else {
                changeState(132);
            }
        } else {
            applyHitReaction(collidingEntity, damage);
        }
    }

    /**
     * Scans for the smallest GeometryUtils.distance to the hitter. With no hitter or no bone list
     * it returns the skeleton's root bone instead.
     */
    public final Bone findClosestBone(GameEntity game, ObjectList bones) {
        if (game != null && bones != null) {

            Vector22 position = game.position;
            float objX = position.x;
            float objY = position.y;

            float minDistanceSquared = Integer.MAX_VALUE;
            Bone closestBone = null;

            ObjectIterator iterator = bones.iterator();
            while (iterator.next()) {
                Bone bone = (Bone) iterator.current();
                float distance = GeometryUtils.distance(objX, objY, bone.getWorldX(), bone.getWorldY());
                if (distance < minDistanceSquared) {
                    closestBone = bone;
                    minDistanceSquared = distance;
                }
            }

            return closestBone;
        } else {
            return animation.renderer.skeleton.getRootBone();
        }
    }

    /**
     * A wave has (re)spawned this enemy: the first-update setup and the spawn placement run again,
     * as for a newly built enemy.
     */
    public void onWaveSpawn() {
        needsSpawnPlacement = true;
        needsInit = true;
    }

    /**
     * Reloads the entrance animation ids and then starts the entry or parachute animation.
     */
    public final void reinitAnimations() {
        loadStateAnims();
        onStateAnimStart();
    }

    /**
     * Runs once per spawn. For spawnSide -1 (not a special spawn, not on a parachute) the enemy
     * faces the player and, when randomIntInRange(0, 2) returns 1, moves just beyond the camera
     * edge opposite its current half: x 700 with the center at 500 becomes the left edge minus the
     * animation width. Sides 1 and 2 go just off the left or right edge. Animations restart
     * afterwards.
     */
    public final void applySpawnPosition() {
        if (needsSpawnPlacement) {
            if (spawnSide == -1) {
                if (!enemyNotNormalSpawn && parent.ID != ObjectTypes.PARACHUTE) {
                    faceTowardPlayer();
                    int randomSide = PlatformService.randomIntInRange(0, 2);

                    if (randomSide == 1) {
                        if (position.x > CameraController.getCenterX()) {
                            position.x = CameraController.getLeft() - animation.getWidth();
                        } else {
                            position.x = CameraController.getRight() + animation.getWidth();
                        }
                    }
                }
            } else if (spawnSide == 1) {
                position.x = CameraController.getLeft() - animation.getWidth();
            } else if (spawnSide == 2) {
                position.x = CameraController.getRight() + animation.getWidth();
            }

            reinitAnimations();
            needsSpawnPlacement = false;
        }
    }

    /**
     * On a parachute the enemy holds standAnim (idleAnim if standAnim is unset). During a jump or
     * roll entrance it leaves the ground at (jumpSpeedX, -jumpSpeedY), loads the JUMP_* ids for
     * humans whose skeleton lacks "rollJumpStart", and plays jumpAnim.
     */
    public void onStateAnimStart() {
        if (parent.ID == ObjectTypes.PARACHUTE) {
            if (standAnim == 0) {
                standAnim = idleAnim;
            }
            animation.setAnimation(standAnim, false, -1);
        } else if (isJumpOrRollState()) {
            isOnGround = false;
            velocity.x = jumpSpeedX;
            velocity.y = -jumpSpeedY;
            if (isHuman && animation.renderer.skeleton.getData().findAnimation("rollJumpStart") == null) {
                loadRollAnims();
            }
            playDeathAnimByName();
            animation.updatePosition();

            animation.setAnimation(jumpAnim, false, 1);
        }
    }

    public void handleFirstUpdate() {
        if (needsInit) {
            // Each enemy in play is counted once (GameProgress's enemyCount; its kill takes it off the live ones).
            GameProgress.recordKilledEnemy(name);
            // Wave members start the off-screen timer; otherwise a "spawnWithParachute" enemy gets
            // its parachute now, and one already on a parachute puts the parachute just behind
            // itself (z - 1, draw order - 1).
            if (entityMapInfo.attributes.containsKey("parentWave")) {
                offScreenTimer.restart();
            } else if (Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("spawnWithParachute", "false"))) {
                createParachuteObject();
            } else if (parent.ID == ObjectTypes.PARACHUTE) {
                parent.position.set(position.x, position.y, position.z - 1);
                parent.drawOrder = drawOrder - 1;
            }

            // Each child is put on this carrier's top edge at a random horizontal offset in steps
            // of 10% of the width. With a range of -4..4 that is up to ±40%, assuming the range is
            // inclusive. Each child in the air draws its own cinematicDelay of 1 to 5 seconds.
            if ((GameConstants.isCarrier(ID) || ID == 34) && childrenList != null) {
                for (int i = 0; i < childrenList.size(); i++) {
                    EnemyBase kid = (EnemyBase) childrenList.get(i);
                    kid.position.y = top - kid.collision.getHeight() / 2.0f;
                    kid.position.x = position.x + animation.getWidth() * 0.1f * PlatformService.randomIntInRange(-4, 4);
                    if (isChildInAir(kid)) {
                        kid.animation.setAnimation(kid.idleAnim, false, -1);
                        kid.cinematicDelay = new CountdownTimer(PlatformService.randomFloat(1.0f, 5.0f));
                    }
                }
            }

            faceTowardPlayer();
            needsInit = false;
        }
    }

    public final void loadRollAnims() {
        jumpAnim = GameConstants.EnemyAnim.JUMP_START;
        landAnim = GameConstants.EnemyAnim.JUMP_LOOP;
        fallAnim = GameConstants.EnemyAnim.JUMP_LAND;
    }

    /**
     * The path returns the new velocity, which is then scaled by movementSpeed and the frame time
     * to move the enemy.
     */
    public void followPath() {
        velocity = pathWay.advance(position, velocity, movementSpeed, pathType);
        position.x += velocity.x * movementSpeed * deltaTime;
        position.y += velocity.y * movementSpeed * deltaTime;

        if (applyRotation) {
            tiltToVelocity();
        }
    }

    public final void playLandAnim() {
        animation.setAnimation(landAnim, false, -1);
    }

    public final FormationSkeleton createFormation() {
        Bone bone = animation.renderer.skeleton.findBone("formation");
        if (bone == null) {
            return null;
        }

        return new FormationSkeleton(bone, AnimationIds.enemyFormationAnim, this);
    }

    /**
     * Starts fallAnim only when another animation is playing, so calling it on every grounded
     * frame does not restart it.
     */
    public final void updateShakeAnim() {
        BaseAnimator animation = this.animation;
        if (animation.currentAnimation != fallAnim) {
            animation.setAnimation(fallAnim, false, 1);
        }
    }

    /**
     * Returns Drawer.getAngleToTarget for the head bone, which updateAimState passes to
     * clampShootAngle as an angle.
     */
    public float distanceToPlayer() {
        EnemyBase enemy = this.enemy;
        return Drawer.getAngleToTarget(enemy, enemy.headBone);
    }

    /**
     * Sets 0.2 s crossfades between idle, run, spawn and fall; for humans without a
     * "rollJumpStart" animation, the JUMP_* ids are loaded first so that fallAnim is set.
     */
    public final void setupAnimMixes() {
        if (isHuman && animation.renderer.skeleton.getData().findAnimation("rollJumpStart") == null) {
            loadRollAnims();
        }

        mixAnimations(fallAnim, idleAnim, 0.2f);
        mixAnimations(fallAnim, runAnim, 0.2f);

        mixAnimations(idleAnim, runAnim, 0.2f);
        mixAnimations(runAnim, idleAnim, 0.2f);

        mixAnimations(spawnAnim, runAnim, 0.2f);
        mixAnimations(runAnim, spawnAnim, 0.2f);
    }

    /**
     * sizeClass -1 and any unknown value use the small-guy blood.
     */
    public final VFXData getVfxByType(int type) {
        switch (type) {
            case 1:
                return bloodFatFx;
            case 2:
                return bloodBigFx;
            case 3:
                return bloodSmallFx;
            default:
                return bloodSmallFx;
        }
    }

    /**
     * Only humans mix. An id of 0 means the animation was never set, and it shows an on-screen
     * message (duration 2000) instead of mixing.
     */
    public void mixAnimations(int from, int to, float duration) {
        if (!isHuman) {
            return;
        }

        if (from != 0 && to != 0) {
            animation.renderer.mixAnimations(from, to, duration);
            return;
        }

        DebugOverlay.addOnScreenMessage("Animation state not found for enemy mixing " + name, 2000);
    }

    /**
     * Spawn placement runs when the object wakes.
     */
    @Override
    public void onAwake() {
        applySpawnPosition();
    }

    @Override
    public boolean onCollision(AnimatedGameObject otherGameObject) {
        switch (otherGameObject.ID) {
            // Object 123 starts the effect controller in mode 1 for a living non-human whose
            // controller is idle.
            case 123:
                if (effectController != null && !effectController.isActive &&
                        currentHP > 0 && !isHuman) {
                    effectController.activate(1);
                }
                break;
            // Object 100 is treated as the player. When the player dashes into a human that is not
            // already hurt, knockable humans go to 6 or 132; others leave any parachute, are
            // knocked with state 14, launched at 6 in the player's moving direction and -8
            // vertically, and set to 0 HP.
            case 100:
                PlayerCharacter player = (PlayerCharacter) otherGameObject;
                if (isHuman && player.isDashing() && !isHurtState()) {
                    if (isKnockable) {
                        if (hitState == 6) {
                            changeState(6);
                        } else {
                            changeState(132);
                        }
                    } else {
                        if (parent.ID == ObjectTypes.PARACHUTE) {
                            Parachute parachute = (Parachute) parent;
                            parachute.playOpen();
                            breakFromParent();
                        }

                        knockBack(14);
                        velocity.x = otherGameObject.movingDirection * 6;
                        velocity.y = -8;
                        currentHP = 0;
                    }

                    return false;
                }

                // Pickup-type enemies are collected by a dash: they are removed at once, and event
                // 10 is sent to the player.
                if (GameConstants.isPickupEnemy(ID) && player.isDashing()) {
                    currentHP = 0;
                    setRemove(true);
                    otherGameObject.onExternalEvent(10, this);
                    return false;
                }

                // A dead rideable enemy touched by a living player that is not dashing becomes the
                // player's ride.
                if (currentHP <= 0 && canPlayerRide && player.isAlive() && !player.isDashing()) {
                    player.rideableVehicle = this;
                    InputManager.showRideControls();
                }

                // Acid bodies send event 10 to a living player on every touch.
                if (player.isAlive() && isAcidBody) {
                    otherGameObject.onExternalEvent(10, this);
                }
                break;
        }

        // Both hooks run for every collision, whatever the other object is, and the result is
        // always false.
        onCollisionExtra(otherGameObject);

        onPlayerCollision(otherGameObject);

        return false;
    }

    public void onCollisionExtra(AnimatedGameObject otherGameObject) {
    }

    public abstract void onPlayerCollision(AnimatedGameObject otherGameObject);

    /**
     * Needs every level object to exist, so that named entities (HP switches, the tutorial
     * activator) can be looked up and skeleton bones and slots cached. Humans also cache their
     * shadow and jetpack slots, plus a water explosion effect on mode 11 levels.
     */
    @Override
    public void onCreatedAllObjects() {
        updateTargetPosition();
        initHpSwitches();

        if (entityMapInfo.attributes.containsKey("playerRide")) {
            // For a playerRide enemy, "showTutorial" names an AirStrikeActivator; while it is set,
            // update skips the off-screen removal.
            String s = ((String) entityMapInfo.attributes.getOrDefault("showTutorial", "")).trim();
            showTutorial = (AirStrikeActivator) LevelManager.namedEntities.get(s);
        }

        if (animation != null) {
            savedAnimId = animation.currentAnimation;
            savedFrame = animation.frame;
            savedVelocity = velocity;
            if (animation.renderer != null) {
                initShakeBones();
                initSlotImpacts();
            }
        }

        if (isHuman && animation != null &&
                animation.renderer != null) {
            shadowSlot = animation.renderer.skeleton.findSlot("shadow");
            shadowAttachment = animation.renderer.skeleton.getAttachment("shadow", "shadow");
            initJetpackSlots();

            if (isHuman && com.taltavik.newgameproject.LevelManager.isMode11()) {
                waterExplosionFx = VFXData.parseSpecWithType("waterExplosion/waterExplosion_small", 3);
            }
        }
    }

    /**
     * With a deathTimer the body flickers after death; a nonzero bonus value adds the label;
     * drawBounds is called on every paint.
     */
    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector22 cam) {
        if (deathTimer != null) {
            paintFlickering(polyBatch, cam);
        } else {
            paintBody(polyBatch, cam);
        }

        if (damageTextValue != 0) {
            paintDamageText(polyBatch, cam);
        }

        drawBounds(polyBatch, cam);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polyBatch, Vector22 cam) {
    }

    public abstract void paintBody(PolygonSpriteBatch polyBatch, Vector22 cam);

    /**
     * Sends 607 only if parentWave is still set, for example when removeFromWaveOnDie is false or
     * the enemy was removed without dying. It also unregisters from the sound entities, removes
     * the owned VFX, frees a link slot on linkedEnemy, and gives the player its dance if event 55
     * never fired.
     */
    @Override
    public void onDestroy() {
        if (parentWave != null) {
            onExternalEvent(607, this);
            parentWave = null;
        }

        LevelManager.getInstance().soundEntities.remove(this);
        onDestroyExtra();

        if (ownedVfx != null) {
            ownedVfx.setRemove(true);
        }

        if (linkedEnemy != null) {
            linkedEnemy.linkedCount--;
        }

        if (playerDanceOnDie) {
            enemy.player.onExternalEvent(612, this);
            playerDanceOnDie = false;
        }
    }

    /** Hook for a frame event of the enemy's animation; enemies do nothing by default. */
    public void onFrameEvent(int frame) {
    }

    /**
     * 606 and 607 are forwarded to the wave and expect parentWave to be set; 12, and 618 from the
     * linked enemy, deal 9999 damage; 613 flashes without damage.
     */
    @Override
    public void onExternalEvent(int eventId, GameEntity from) {
        super.onExternalEvent(eventId, from);

        switch (eventId) {
            case 606:
                parentWave.onExternalEvent(606, parentWave);
                break;
            case 607:
                parentWave.onExternalEvent(607, parentWave);
                break;
            case 12:
                takeDamage(null, 9999);
                break;
            case 613:
                onHitFlash(from);
                break;
            case 618:
                if (linkedEnemy != null && from.UID == linkedEnemy.UID) {
                    takeDamage(null, 9999);
                }
                break;
        }
    }

    /**
     * A dead enemy put to sleep before event 55 still gives the player its dance, once.
     */
    @Override
    public void onSleep() {
        super.onSleep();
        if (playerDanceOnDie && currentHP <= 0) {
            enemy.player.onExternalEvent(612, this);
            playerDanceOnDie = false;
        }
    }

    /**
     * Returns bonus seconds for mode 1009: maxHP times timeConversionMultiplier. When the hitter
     * is 337, 115 or 312, this is raised to at least 0.5 for humans, 1 for other non-heavy
     * non-vehicles, or 5 for vehicles and heavy units. For example, maxHP 10 and a multiplier of
     * 0.02 give 0.2, which is lifted to 0.5 for a human hit by 337.
     */
    public final float powerUpFlyChance(GameEntity collidingEntity) {
        float value = maxHP * timeConversionMultiplier;
        if (collidingEntity != null) {
            switch (collidingEntity.ID) {
                case 337:
                case 115:
                case 312:
                    if (!GameConstants.isVehicle(ID) && !GameConstants.isHeavyUnit(ID)) {
                        if (isHuman) {
                            value = value >= 0.5f ? value : 0.5f;
                        } else {
                            value = value >= 1.0f ? value : 1.0f;
                        }
                    } else {
                        value = value >= 5 ? value : 5;
                    }
                    break;
            }
        }

        return value;
    }

    /**
     * Builds a PowerUp from fresh map data; it removes itself on a timer and sits 20 draw levels
     * above the player. With powerUpRangeX it appears at the top of the paint area at a random x
     * within that camera-width band; otherwise it flies in from the left edge for a positive speed
     * or from the right edge for any other speed, at a random height within powerUpRangeY.
     */
    public final void spawnPowerUp(String powerUpName) {
        MapObjectData data = new MapObjectData();
        data.reset();
        data.name = powerUpName;
        data.attributes.put("removeOnTimer", "true");
        data.attributes.put("moveInScreen", "" + moveInScreen);
        if (powerUpRangeX != null) {
            data.position = new float[]{
                    PlatformService.randomFloat(CameraController.getLeft() + powerUpRangeX[0] * CameraController.getWidth(), CameraController.getLeft() + powerUpRangeX[1] * CameraController.getWidth()),
                    LevelManager.paintRect.getTop(),
                    enemy.player.drawOrder + 20.0f};
        } else {
            data.attributes.put("isFlying", "true");
            data.attributes.put("flySpeed", "" + powerUpFlySpeed);
            data.position = new float[]{
                    powerUpFlySpeed > 0.0f ? LevelManager.paintRect.getLeft() : LevelManager.paintRect.getRight(),
                    PlatformService.randomFloat(CameraController.getTop() + powerUpRangeY[0] * CameraController.getHeight(), CameraController.getTop() + powerUpRangeY[1] * CameraController.getHeight()),
                    enemy.player.drawOrder + 20.0f};
        }
        PowerUp powerUp = new PowerUp(data);
        LevelObjectLoader.addEntityToScene(LevelManager.getInstance(), powerUp, data.name, data.attributes);
    }

    public final void loadRollStartAnims() {
        jumpAnim = GameConstants.EnemyAnim.ROLL_START;
        landAnim = GameConstants.EnemyAnim.ROLL_LOOP;
        fallAnim = GameConstants.EnemyAnim.ROLL_LAND;
    }

    /**
     * Humans get the weapon jump ids, then the ROLL_* ids (entryState 2) or the JUMP_* ids
     * (entryState 1) for jumpAnim, landAnim and fallAnim; non-humans keep theirs.
     */
    public final void loadStateAnims() {
        if (isHuman) {
            loadWeaponJumpAnims();
            if (entryState == 2) {
                loadRollStartAnims();
            } else if (entryState == 1) {
                loadRollAnims();
            }
        }
    }

    /**
     * The root bone then receives the entity's scale on every update and before each cinematic
     * timeline update.
     */
    public void cacheScaledBone() {
        if (animation != null && animation.renderer != null) {
            scaledBone = animation.renderer.skeleton.getRootBone();
        }
    }

    @Override
    public void resetGameObject() {
    }

    /**
     * Expects all five slots on the skeleton; a missing one makes getData throw. Attachments are
     * looked up by slot and attachment name, and the second jetpack and muzzle slots reuse the
     * first ones' attachment names.
     */
    public final void initJetpackSlots() {
        jetpackSlot = animation.renderer.skeleton.findSlot("jetpack");
        jetpack2Slot = animation.renderer.skeleton.findSlot("jetpack2");
        jetMuzzleSlot = animation.renderer.skeleton.findSlot("jetMuzzle");
        jetMuzzle2Slot = animation.renderer.skeleton.findSlot("jetMuzzle2");
        jetpackAttachment = animation.renderer.skeleton.getAttachment(jetpackSlot.getData().getIndex(), "jetpack");
        jetpack2Attachment = animation.renderer.skeleton.getAttachment(jetpack2Slot.getData().getIndex(), "jetpack");
        jetMuzzleAttachment = animation.renderer.skeleton.getAttachment(jetMuzzleSlot.getData().getIndex(), "jetMuzzle");
        jetMuzzle2Attachment = animation.renderer.skeleton.getAttachment(jetMuzzle2Slot.getData().getIndex(), "jetMuzzle");
        helmetSlot = animation.renderer.skeleton.findSlot("Helmet");
        helmetAttachment = animation.renderer.skeleton.getAttachment(helmetSlot.getData().getIndex(), "Helmet");
    }

    /**
     * Starts the attack-start animation unless an attack animation is already playing; an id of 0
     * means none is set, and nothing happens.
     */
    public final void playStandAnim() {
        if (!isInStandAnim()) {
            if (attackStartAnim != 0) {
                animation.setAnimation(attackStartAnim, false, 1);
            }
        }
    }

    /**
     * keepAlive defaults to true, and keep-alive enemies are reported to the level manager's
     * recordRemoval.
     */
    @Override
    public void setKeepAlive() {
        keepAlive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if (keepAlive) {
            LevelManager.getInstance().recordRemoval(this);
        }
    }

    /**
     * Builds shootRange from attributes, with config fallbacks. "rangeAngle" is a half angle that
     * gets doubled, so "30" gives 60, a sector from +30 to -30. "rangeShootAngle" is taken as a
     * full angle and halved, falling back to the config and then to rangeAngle.
     * "rangeCenterOffset" moves the sector's centre against the facing direction by that amount.
     */
    public void loadEntityConfig(EnemyConfig config) {
        readSpawnSideConfig(config);

        rangeAngle = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("rangeAngle", "" + (rangeAngle / 2.0f))) * 2.0f;
        float centerOffset = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("rangeCenterOffset", "" + config.rangeCenterOffset));
        float shootRangeAngle = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("rangeShootAngle", (String) config.config.getOrDefault("rangeShootAngle", String.valueOf(rangeAngle))));

        shootRange = new ShootRange(range, rangeAngle / 2.0f, -rangeAngle / 2.0f, this, centerOffset, shootRangeAngle / 2.0f, -shootRangeAngle / 2.0f);
        cacheScaledBone();

        initExplosionEffect(config);

        if (isHuman) {
            spawnAnim = GameConstants.EnemyAnim.SPAWN;
        }

        // Swimming enemies skip the animation mixes.
        if (!enemy.name.toLowerCase().contains("swimming")) {
            setupAnimMixes();
        }

        if (canPlayerRide) {
            launcherBone = animation.renderer.skeleton.findBone("launcherExplosion");
        }

        timeConversionMultiplier = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("timeConversionMultiplier", "0"));

        keepRunning = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepRunning", "false"));
        generateDebris();
    }

    /**
     * Starts the one-frame clear timer and shows the impact attachment on the slot matching the
     * bone nearest the hitter; a root bone (no parent) or a bone without a slot shows nothing.
     */
    public final void hitBoneSlots(GameEntity collidingEntity) {
        if (slotImpactBones == null) {
            return;
        }

        slotClearTimer.restart();
        Bone closestSlots = findClosestBone(collidingEntity, slotImpactBones);
        if (closestSlots.getParent() != null) {
            Slot slot = (Slot) slotImpactSlots.get(closestSlots.getData().getIndex());
            if (slot != null) {
                Attachment slotImpactAttachment = (Attachment) slotImpactAttachments.get(slot.getData().getIndex());
                slot.setAttachment(slotImpactAttachment);
            }
        }
    }

    /**
     * Dead enemies ignore further damage. On a kill: sounds stop, the enemy optionally leaves its
     * wave, non-rideable non-humans stop colliding, bullet and player kills are credited (a player
     * kill also calls StageConfig.onLoad), mode 1009 grants bonus time with a label, and power-up
     * spawning stops. A surviving non-human plays its hit reaction. HP switches are checked after
     * either outcome.
     */
    @Override
    public final void takeDamage(GameEntity collidingEntity, float damage) {
        if (currentHP <= 0) {
            return;
        }
        applyDamage(collidingEntity, damage);
        if (currentHP <= 0) {
            stopSpineSounds();
            if (removeFromWaveOnDie) {
                releaseFromWave();
            }
            if (!canPlayerRide && !isHuman) {
                collision.setAnimationName("ignoreCollisions");
            }

            if (collidingEntity != null && (collidingEntity.isBullet || collidingEntity.ID == PlayerCharacter.PLAYER_ID)) {
                if (collidingEntity.ID == PlayerCharacter.PLAYER_ID) {
                    StageConfig.onLoad();
                }

                GameProgress.onEnemyDestroyed(this, collidingEntity);
            }

            MissionConfig mission = com.taltavik.newgameproject.LevelManager.currentMode;
            if (mission != null) {
                if (mission.modeId == 1009) {
                    float bonusTime = powerUpFlyChance(collidingEntity);
                    GameProgress.advanceTimer(bonusTime);
                    if (bonusTime != 0.0f) {
                        damageTextValue = bonusTime;
                        damageText = String.format("%.1f", bonusTime);
                        flashTextPos.x = position.x;
                        float value = top - 0;
                        flashTextPos.y = value;
                        damageTextScale = 0;
                        damageTextTimer.restart();
                    }
                }
            }

            if (powerUpTimer != null) {
                powerUpTimer.stop();
            }
        } else if (!isHuman) {
            onHitByEntity(collidingEntity);
        }

        // Walks the thresholds in list order, firing and removing each one reached and stopping at
        // the first that is not, so each switch fires only once.
        if (hpThresholds != null) {
            ObjectIterator iterator = hpThresholds.iterator();
            while (iterator.next()) {
                Float t = (Float) iterator.current();

                if (currentHP <= t) {
                    ((Switch_v2) hpSwitchMap.get(t)).activate();
                    iterator.remove();
                } else {
                    return;
                }
            }
        }
    }

    public boolean isHurtState() {
        int animA = animation.currentAnimation;
        return animA == hurtAnimS || animA == hurtAnimU || animA == hurtAnimO || animA == hurtAnimR ||
                animA == hurtAnimP || animA == hurtAnimQ || animA == hurtAnimB || animA == hurtAnimT || animA == hurtAnimN ||
                animA == hurtAnimA || animA == hurtAnimM || animA == hurtAnimV;
    }

    /**
     * Empties every impact slot, not only the one hit last.
     */
    public final void clearSlotAttachments() {
        if (slotImpactSlots != null) {
            ObjectIterator iterator = slotImpactSlots.keyIterator();
            while (iterator.next()) {
                Integer slotImpactBone = (Integer) iterator.current();
                Slot slot = (Slot) slotImpactSlots.get(slotImpactBone);
                if (slot != null) {
                    slot.setAttachment(null);
                }
            }
        }
    }

    /**
     * Frame order: refresh the player, apply the queued state, update the formation, run
     * first-update setup, aim the head (humans skip this during an entrance), do the off-screen
     * check, take one movement path, then handle the shadow, platform drift, sliding, scale,
     * explosion, the death and power-up timers, the flash timers and the label timer.
     */
    @Override
    public final void update() {
        updateTargetPosition();
        applyPendingState();

        if (formation != null) {
            formation.update();
        }

        handleFirstUpdate();

        if (headBone != null && (!isHuman || !isJumpOrRollState())) {
            aimHeadBone();
        }

        if (showTutorial == null) {
            removeIfOffScreen();
        }

        // Movement paths: a human entering from a carrier waits behind it, a parachute rider
        // follows the parachute, an entering enemy falls in, and all others use the subclass's
        // updateMovement.
        if (isHuman && isJumpOrRollState() && GameConstants.isCarrier(parent.ID)) {
            drawOrder = parent.drawOrder - 1;
            updateCinematicParented();
        } else if (parent.ID == ObjectTypes.PARACHUTE) {
            updateParentedEnemy();
        } else if (isJumpOrRollState()) {
            updateActiveEnemy();
        } else {
            updateMovement();
        }

        // The shadow attachment is shown only while the enemy is grounded.
        if (shadowSlot != null) {
            if (!isOnGround) {
                shadowSlot.setAttachment(null);
            } else {
                shadowSlot.setAttachment(shadowAttachment);
            }
        }

        moveWithPlatform();
        updateStopSlide();

        if (scaledBone != null) {
            scaledBone.setScaleX(getScaleX());
            scaledBone.setScaleY(getScaleY());
        }

        if (explosionEffect != null) {
            explosionEffect.update();
        }

        removeIfTimedOut();
        updatePowerUpSpawn();

        updateFlashTimers();
        if (damageTextTimer.advance(deltaTime)) {
            damageTextTimer.stop();
        }

        if (!isCinematicPlaying) {
            onCinematicUpdate();
        }
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        onCinematicUpdate();
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        super.updateBeforeCinematicTimeLineUpdate();
        if (scaledBone != null) {
            scaledBone.setScaleX(getScaleX());
            scaledBone.setScaleY(getScaleY());
        }
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
        if (parent.ID == ObjectTypes.PARACHUTE) {
            top = parent.top;
        }
    }

    public boolean isFallingState() {
        int animId = animation.currentAnimation;
        return animId == fallAnimA || animId == fallAnimB || animId == fallAnimC;
    }

    public final void playIdleOrRun() {
        if (loopStopPending) {
            loopStopPending = false;
            playMoveAnim(true);
        } else {
            playMoveAnim(false);
        }
    }

    /**
     * A bullet counts as shock when its impactSoundId is 5.
     */
    public final boolean isShockBullet(GameEntity entity) {
        boolean shock = false;
        if (entity != null) {
            BaseBullet bullet = entity.bullet;
            if (bullet != null && bullet.impactSoundId == 5) {
                shock = true;
            }
        }
        return shock;
    }

    public final void playMoveAnim(boolean stop) {
        if (stop) {
            animation.setAnimation(standAnim, false, -1);
        } else {
            animation.setAnimation(standAnim, true, standloop);
        }
    }

    /**
     * Only validates and queues; the switch happens in applyPendingState on the next update, and a
     * second call in the same frame replaces the first.
     */
    public void changeState(int state) {
        if (stateMap.get(state) == null) {
            throw new RuntimeException("STATE NOT FOUND FOR: " + this + ", " + state);
        }
        pendingState = state;
    }

    public final boolean isChildInAir(EnemyBase child) {
        return child.entryState == 1 || child.entryState == 2;
    }

    /**
     * Picks the world's first player for this position, every frame.
     */
    public final void updateTargetPosition() {
        player = GameplayView.gameWorld.getFirst(position);
    }

    /**
     * Ignored while either flash timer runs. Enemies with impact slots show an impact attachment
     * instead of tinting; that variant starts no hit-flash timer, so it can repeat on every hit.
     */
    public void onHitFlash(GameEntity collidingEntity) {
        if (!hitFlashTimer.isRunning() && !hitFlashRecoverTimer.isRunning()) {
            if (slotImpactBones != null) {
                clearSlotAttachments();
                hitBoneSlots(collidingEntity);
            } else {
                if (tintColor != null) {
                    tintColor.set(HIT_TINT);
                }
                hitFlashTimer.restart();
            }
        }
    }

    public abstract void updateMovement();

    /**
     * Angular sector in front of an enemy, used to check whether a point lies inside its range
     * and to clamp aiming angles.
     */
    public class ShootRange {
        /**
         * Reach of the sector; the shooting edges use the same radius.
         */
        public float radius;
        /**
         * Sight edges as angles in degrees, with upperAngle above lowerAngle; upperEdge and
         * lowerEdge are those directions scaled to radius, and the flipped edges mirror them to
         * 180 minus the angle for a left-facing owner.
         */
        public float upperAngle;
        public float lowerAngle;
        public Vector22 upperEdge;
        public Vector22 lowerEdge;
        public Vector22 flippedUpperEdge;
        public Vector22 flippedLowerEdge;
        public EnemyBase owner;
        /**
         * Shifts the sector's centre along x against the facing: to the left of the owner when
         * unflipped, to the right when flipped.
         */
        public float centerOffset;
        /**
         * Half angles of the shooting cone, within which clampShootAngle keeps the aim; the edge
         * vectors built from them are stored alongside.
         */
        public float shootUpperAngle;
        public float shootLowerAngle;
        public Vector22 shootUpperEdge;
        public Vector22 shootLowerEdge;
        public Vector22 flippedShootUpperEdge;
        public Vector22 flippedShootLowerEdge;

        /**
         * Builds the sight edges only, leaving the shooting angles at 0 and their edges null;
         * detectRange is built this way.
         */
        public ShootRange(float radius, float upperAngle, float lowerAngle, EnemyBase owner) {
            this.radius = radius;
            this.upperAngle = upperAngle;
            this.lowerAngle = lowerAngle;
            this.upperEdge = new Vector22(GeometryUtils.cosDegrees(upperAngle) * radius, GeometryUtils.sinDegrees(upperAngle) * radius);
            lowerEdge = new Vector22(GeometryUtils.cosDegrees(lowerAngle) * radius, GeometryUtils.sinDegrees(lowerAngle) * radius);
            float flippedUpper = 180.0f - upperAngle;
            flippedUpperEdge = new Vector22(GeometryUtils.cosDegrees(flippedUpper) * radius, GeometryUtils.sinDegrees(flippedUpper) * radius);
            float flippedLower = 180.0f - lowerAngle;
            flippedLowerEdge = new Vector22(GeometryUtils.cosDegrees(flippedLower) * radius, radius * GeometryUtils.sinDegrees(flippedLower));
            this.owner = owner;
        }

        /**
         * Adds the shooting cone, with the same radius, its own edges and mirrored edges.
         */
        public ShootRange(float radius, float upperAngle, float lowerAngle, EnemyBase owner, float centerOffset,
                          float shootUpperAngle, float shootLowerAngle) {
            this(radius, upperAngle, lowerAngle, owner);
            this.centerOffset = centerOffset;
            this.shootUpperAngle = shootUpperAngle;
            this.shootLowerAngle = shootLowerAngle;
            shootUpperEdge = new Vector22(GeometryUtils.cosDegrees(shootUpperAngle) * radius, GeometryUtils.sinDegrees(shootUpperAngle) * radius);
            shootLowerEdge = new Vector22(GeometryUtils.cosDegrees(shootLowerAngle) * radius, GeometryUtils.sinDegrees(shootLowerAngle) * radius);
            float flippedUpper = 180.0f - shootUpperAngle;
            flippedShootUpperEdge = new Vector22(GeometryUtils.cosDegrees(flippedUpper) * radius, GeometryUtils.sinDegrees(flippedUpper) * radius);
            float flippedLower = 180.0f - shootLowerAngle;
            flippedShootLowerEdge = new Vector22(GeometryUtils.cosDegrees(flippedLower) * radius, radius * GeometryUtils.sinDegrees(flippedLower));
        }

        // Sign test of the 2D cross product of the edge (edgeX, edgeY) and the point (px, py).
        public final boolean isCounterClockwise(float edgeX, float edgeY, float px, float py) {
            return -edgeX * py + edgeY * px >= 0.0f;
        }

        /**
         * Keeps an aim angle inside the shooting cone, with normalizeAngle giving 0 to 360.
         * Right-facing angles (up to 90, or from 270) above shootUpperAngle clamp to it, and those
         * below the normalized lower angle clamp to that; left-facing ones are mirrored as 180
         * minus the angle, clamped the same way and mirrored back. With upper 30 and lower -30
         * (330): 50 gives 30, 300 gives 330, 130 gives 150 and 220 gives 210, while 10 and 170
         * pass unchanged.
         */
        public float clampShootAngle(float angle) {
            float normalized = GeometryUtils.normalizeAngle(angle);
            float upper = shootUpperAngle;
            float lower = GeometryUtils.normalizeAngle(shootLowerAngle);
            if (!(normalized <= 90.0f) && !(normalized >= 270.0f)) {
                float mirrored = GeometryUtils.normalizeAngle(180.0f - normalized);
                if (mirrored < 90.0f && mirrored > upper) {
                    return GeometryUtils.normalizeAngle(180.0f - upper);
                }
                if (mirrored > 270.0f && mirrored < lower) {
                    return GeometryUtils.normalizeAngle(180.0f - lower);
                }
            } else {
                if (normalized <= 90.0f && normalized > upper) {
                    return upper;
                }
                if (normalized >= 270.0f && normalized < lower) {
                    return lower;
                }
            }
            return GeometryUtils.normalizeAngle(angle);
        }

        /**
         * Compares squared lengths, so no square root is taken; a point exactly on the rim counts
         * as inside.
         */
        public final boolean isWithinRadius(float dx, float dy) {
            float r = radius;
            return dx * dx + dy * dy <= r * r;
        }

        /**
         * Always false on screen 421. Otherwise the point is measured from the shifted centre and
         * must lie within the radius and between the two edges. Facing right with edges at ±45 and
         * radius 100, a point at (50, 0) from the centre passes both edge tests and one at (-50,
         * 0) fails the upper one. When flipped, the mirrored edges at 135 and 225 degrees are
         * tested with reversed signs, so (-50, 0) is inside.
         */
        public boolean isInside(float x, float y, boolean flipped) {
            boolean allowed = EnemyBase.this.canSpawnFromNoRevive();
            boolean inside = false;
            if (!allowed) {
                return false;
            }
            Vector22 ownerPosition = owner.position;
            float ownerY = ownerPosition.y;
            if (!flipped) {
                float dx = x - (ownerPosition.x - centerOffset);
                float dy = y - ownerY;
                if (isWithinRadius(dx, dy)) {
                    if (isCounterClockwise(upperEdge.x, upperEdge.y, dx, dy)) {
                        if (!isCounterClockwise(lowerEdge.x, lowerEdge.y, dx, dy)) {
                            inside = true;
                        }
                    }
                }
                return inside;
            }
            float dx = x - (ownerPosition.x + centerOffset);
            float dy = y - ownerY;
            if (isWithinRadius(dx, dy)) {
                if (!isCounterClockwise(flippedUpperEdge.x, flippedUpperEdge.y, dx, dy)) {
                    if (isCounterClockwise(flippedLowerEdge.x, flippedLowerEdge.y, dx, dy)) {
                        inside = true;
                    }
                }
            }
            return inside;
        }
    }
}
