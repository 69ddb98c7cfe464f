/*
 * Runs a rideable tank for the player as a state machine over Mode. setMode runs exitMode for the
 * old mode, stores the new one, then runs enterMode. Each frame, update handles ground, ceiling
 * and forward collision, then timers, the per-mode updateMode and exit input, and finally places
 * the gun skeleton on the hull bone and aims it. Hull and gun are separate Spine skeletons: hull
 * animation completions move between modes, and animation events fire shots, either machine-gun
 * bullets (event 100) or a type-chosen shot through spawnBullet (event 10). Damage leads to HURT
 * or, when fatal, DESTRUCTING, whose deathTimer ends in DIE and removal once the die animation
 * completes. Tuning values are static floats shared by every tank, read from a CSV config with map
 * attributes overriding each key.
 */
package com.taltavik.newgameproject.player.rides;

import app.bullet.BaseBullet;
import app.bullet.TrailSettings;
import camera.CameraController;
import collision.Collider2;
import collision.CompositeCollider;
import app.controls.InputManager;
import app.debug.DebugManager;
import app.debug.DebugOverlay;
import app.enemies.EnemyBase;
import app.gameobjects.PlayerCharacter;
import app.gameobjects.PlayerStateMachine;
import app.entities.SpineLoader;
import com.esotericsoftware.spine.Skeleton;
import app.gameobjects.VehicleSwapper;
import app.powerups.PowerUpManager;
import app.config.ValueListener;
import playerbullets.PlayerCustomBullet;
import playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.NativeBridge;
import app.core.PlatformService;
import app.menu.GameplayView;
import app.weapons.Gun;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.RgbaColor;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

/**
 * A player body the rider drives; ValueListener is met by onProgress, which keeps the elapsed time
 * used to stop the destruct sound.
 */
public class PlayerTank extends PlayerCharacter implements ValueListener {
    /**
     * Slope in degrees, set by landOn after it is negated and multiplied by movingDirection, and
     * passed as the rotation to the forward-collision probe.
     */
    public float slopeAngle;

    /**
     * Last timeElapsed reported to onProgress; handed to stopSoundInstance(365, ...) when the
     * destruct sequence ends the sound.
     */
    public long progressTime;
    /**
     * Parsed from the "bouncyBallImpactVFX" key and attached to missiles only for the duration of
     * one spawn.
     */
    public VFXData impactVfx;

    /**
     * Speed the velocity eases toward this frame; reset to zero at the start of each movement
     * update and raised only while left or right is held.
     */
    public float targetVelocityX;
    /**
     * Loaded once by loadConfig when still null; supplies the fallback value for every key that
     * getFloat and getString read.
     */
    public EnemyConfig configFile;


    /**
     * Current state; change it through setMode so the exit and entry hooks both run. Only
     * startEnter assigns it directly, because no previous mode exists yet.
     */
    public Mode mode;

    /**
     * Hashes of the hull animation names; animationStateComplete compares its trackIndex against
     * these values to know which animation ended.
     */
    public int standAnim;
    public int moveForwardAnim;
    public int moveBackwardAnim;
    public int dieAnim;
    public int hurtAnim;
    public int shootAnim;
    public int enterAnim;
    public int readyAnim;
    public int enterIdleAnim;
    public int exitAnim;

    /**
     * Gun-skeleton bone where missiles, bouncy balls and custom machine-gun bullets start.
     */
    public Bone gunBone;


    /**
     * Gun skeleton; its root is moved onto hullBone every frame and it is drawn only once entered
     * is true.
     */
    public SpineAnimation bodyAnim;

    /**
     * hullBone lives in the hull skeleton and anchors both the gun root and the machine-gun
     * origin; turretBone and aimBone are in the gun skeleton, and aimBone is rotated to gunAngle
     * each frame.
     */
    public Bone hullBone;
    public Bone turretBone;
    public Bone aimBone;

    /**
     * Gun direction in degrees: 180 is the way the tank faces, 0 is behind, 90 is up and 270 is
     * down, as chosen in updateGunAngle.
     */
    public float gunAngle;
    /**
     * Captured only while rotation is exactly zero, so a tilted tank keeps its level height; half
     * of it becomes halfHeight through getFeetOffset.
     */
    public float collisionHeight;

    /**
     * Re-entry guard for _deallocateClass.
     */
    public boolean disposing = false;

    /**
     * Blink timer for the hurt tint, started on destruct; updateTimers swaps in a 0.13-second
     * timer at frame 120 of the death timer.
     */
    public CountdownTimer hurtTimer;
    /**
     * Runs from onDestruct until it expires, which sets DIE. While it is running, hasEnterVfx
     * reports true.
     */
    public CountdownTimer deathTimer;
    /**
     * Copied from the static at construction, so later config loads do not change an existing
     * tank's easing.
     */
    public final float velocityLerpSpeed;

    /**
     * Starts at maxAmmoTank; STAND and MOVE enter SHOOT only when it is non-zero.
     */
    public float ammo;
    /**
     * Facing the tank should end its enter animation with; when the two differ, enterIdle plays
     * before STAND.
     */
    public int spawnFacing;
    /**
     * Gates drawing of the gun skeleton; set when PLAYER_ENTER is left and cleared by animation
     * event 70.
     */
    public boolean entered;
    /**
     * Turret-to-muzzle distance in the construction pose, used as the radius for the machine-gun
     * bullet origin.
     */
    public final float boneOffset;
    /**
     * Starts at machineGunOffset and is negated after every machine-gun shot, so successive
     * bullets alternate between two origins.
     */
    public float angleOffset;
    /**
     * One reused settings object, refilled by setMotion before every machine-gun bullet spawn.
     */
    public TrailSettings trail;

    //Static Constants
    public static float runSpeedTank ;
    /**
     * Statics are overwritten by loadStats in every constructor, so all tanks use the values of
     * the most recently built one; _initStatic zeroes them.
     */
    public static float maxHPTank ;
    public static float maxAmmoTank;

    /**
     * Degrees the gun turns per update toward its goal angle.
     */
    public static float machineGunLerpSpeed;
    /**
     * Duration of the death timer between destruct and DIE; maxTimeToTint is the blink interval of
     * the hurt timer.
     */
    public static float maxTimeToGetOut ;
    public static float maxTimeToTint;
    public static float originalVelXLerpSpeed ;
    public static float machineGunDamage;
    public static float missileDamage;

    /**
     * Initial angle offset for the machine-gun origin around the hull bone.
     */
    public static float machineGunOffset ;


    /**
     * True exactly for the four type ids that spawnBullet handles.
     */
    public static boolean isTankKey(int id) {
        return id == 21 || id == 19 || id == 85 || id == 22;
    }

    /**
     * Order matters here. Skeletons load before bones are looked up and before createCollision
     * reads the hull skeleton, the config loads before loadStats reads it, and stats load before
     * the timers and HP that use them.
     */
    public PlayerTank(int playerID, int spawnFacing, TrailSettings trailSettings, MapObjectData passedInfo) {
        super(playerID, trailSettings, null);
        entityMapInfo = passedInfo;
        // The ride's kind (the tank id it was built from) is what spawnBullet, the ride icon and the snapshot read.
        type = playerID;
        // The hull (placeholder art Images/GameObjects/Player/TankHull) and the gun body (bodyAnim, TankGun) are two skeletons, each with its own shoot.
        animation = new SpineAnimation(this, new SpineLoader("Images/GameObjects/Player/TankHull/", 1));
        bodyAnim = new SpineAnimation(this, new SpineLoader("Images/GameObjects/Player/TankGun/", 1));
        // Spine's findBone returns null for a missing name, so each named bone must exist in its
        // skeleton or later world-position reads fail.
        Skeleton hull = animation.renderer.skeleton, gun = bodyAnim.renderer.skeleton;
        rootBone = hull.getRootBone(); hullBone = hull.findBone("hull"); vfxBone = hull.findBone("vfx");
        turretBone = gun.findBone("turret"); aimBone = gun.findBone("aim"); gunBone = gun.findBone("gun"); muzzleBone = gun.findBone("muzzle");
        // Animation ids are hashes so they can be compared against the trackIndex values
        // animationStateComplete receives.
        standAnim = PlatformService.hashString("idle"); moveForwardAnim = PlatformService.hashString("move"); moveBackwardAnim = PlatformService.hashString("moveBack");
        dieAnim = PlatformService.hashString("die"); hurtAnim = PlatformService.hashString("hurt"); shootAnim = PlatformService.hashString("shoot");
        enterAnim = PlatformService.hashString("enter"); readyAnim = PlatformService.hashString("ready"); enterIdleAnim = PlatformService.hashString("enterIdle"); exitAnim = PlatformService.hashString("exit");
        createCollision();
        // Ridden, the tank is the player for collisions (switches, pickups, enemy bullets).
        collision.setAnimationName("playerLayer");
        // The world's player is read through its state machine (StateTrigger), whichever body it has.
        stateMachine = new PlayerStateMachine(this);
        // Enters PLAYER_ENTER right away, which marks the player inside and starts the enter
        // animation before stats are loaded.
        initState();

        loadConfig();
        loadStats();

        tintColor = new Color();
        tintColor.set(1.0F, 1.0F, 1.0F, 1.0F);
        // Built after loadStats so the durations are the loaded values rather than the zeroed
        // statics.
        hurtTimer = new CountdownTimer(maxTimeToTint);
        deathTimer = new CountdownTimer(maxTimeToGetOut);
        exitHandler = new RideSequence();
        velocityLerpSpeed = originalVelXLerpSpeed;

        currentHP = maxHPTank;
        maxHP = currentHP;
        ammo = maxAmmoTank;

        this.spawnFacing = spawnFacing;
        entered = false;
        this.damage = machineGunDamage;

        applyConfig(configFile);
        // The gun root is placed at the tank before the turret and muzzle world positions are read
        // for boneOffset.
        bodyAnim.applyRoot(position.x, position.y, rotation);

        boneOffset = GeometryUtils.distance(turretBone.getWorldX(), turretBone.getWorldY(), muzzleBone.getWorldX(), muzzleBone.getWorldY());
        angleOffset = machineGunOffset;
        trail = new TrailSettings();

        //init pooling for bullets
        BaseBullet.createPlayerMachineGunPool();
        BaseBullet.createPlayerCustomBulletPool();
    }

    /**
     * Every value is handled in enterMode, exitMode and updateMode.
     */
    public enum Mode {
        STAND,
        MOVE,
        DIE,
        SHOOT,
        HURT,
        PLAYER_ENTER,
        READY_FOR_ENTER,
        PLAYER_EXIT,
        DESTRUCTING

    }

    /**
     * Plays hurt once; its completion in animationStateComplete returns the tank to STAND, and
     * takeDamage ignores hits while the mode is HURT.
     */
    private void playHurt() {


        animation.setAnimation(hurtAnim, false, 1);
        startHurtEffect();

        playHurtFeedback();

    }


    /**
     * Runs only the entry hook; callers set mode before calling it.
     */
    public void enterMode(Mode enterMode) {
        switch (enterMode) {
            case MOVE:
                onMoveEnter();
                break;
            case STAND:
                onStandEnter();
                break;
            case DIE:
                onDie();
                break;
            case SHOOT:
                onShootEnter();
                break;
            case PLAYER_ENTER:
                onEnterVehicle();
                break;
            case READY_FOR_ENTER:
                playReady();
                break;
            case PLAYER_EXIT:
                playExit();
                break;
            case DESTRUCTING:
                onDestruct();
                break;
            case HURT:
                playHurt();
                break;
        }
    }

    /**
     * Marks the rider inside, so hasRider becomes true, and points the gun forward at 180 degrees.
     */
    private void onEnterVehicle() {
        InputManager.focusAll();
        playerInside = true;
        removeVfx();
        this.animation.setAnimation(enterAnim, false, 1);
        gunAngle = 180;
    }

    /**
     * When the exit animation completes, the tank goes to READY_FOR_ENTER if HP remain, otherwise
     * it stops the death timer and goes to DIE.
     */
    private void playExit() {
        animation.setAnimation(exitAnim, false, 1);
        bodyAnim.setAnimation(GameConstants.TankGunAnim.idle, false, -1);
    }

    /**
     * The PLAYER_IN effect is skipped while the death timer runs. In this mode onCollision lets a
     * touching player board.
     */
    private void playReady() {
        if (!hasEnterVfx()) {
            currentVfx = VFX.createVFX(VFX.PLAYER_IN, vfxBone.getWorldX(), vfxBone.getWorldY(), true, -1, 0, 2.0f, false, 1, 1, 1, 1, vfxBone, this, false, false);

        }
        animation.setAnimation(readyAnim, false, -1);

    }

    /**
     * Removes the PLAYER_OUT effect that onDestruct created.
     */
    private void onDestructExit() {
        removeVfx();

    }

    private void onDieExit() {

    }

    private void onHurtExit() {

    }

    /**
     * Showing the ride icon and setting entered happen only when PLAYER_ENTER is left.
     */
    private void onEnterExit() {
        entered = true;
        PowerUpManager.showRideIcon(type);
    }

    /**
     * Runs after the exit animation completes, when setMode leaves PLAYER_EXIT. The snapshot
     * carries the tank, its type, both flags false and the map data to the level loader, then the
     * player is detached.
     */
    private void onExitExit() {
        InputManager.focusAll();
        InputManager.pushDefaultInput();
        playerInside = false;
        VehicleSwapper.EntitySnapshot snapshot = GameplayView.levelLoader.getSnapshot();
        snapshot.source = this;
        snapshot.savedIndex = type;
        snapshot.savedFlag = false;
        snapshot.savedExtraFlag = false;
        // The character on foot is built from the ride's map data, as the aircraft hands over its own.
        snapshot.mapInfo = entityMapInfo;
        GameplayView.levelLoader.attach(this);
        PowerUpManager.clearRideState();
        detachPlayer();

    }

    /**
     * Mirror of enterMode; setMode calls it for the outgoing mode before changing mode.
     */
    public void exitMode(Mode exitMode) {
        switch (exitMode) {
            case MOVE:
                onMoveExit();
                break;
            case STAND:
                onStandExit();
                break;
            case DIE:
                onDieExit();
                break;
            case SHOOT:
                onShootExit();
                break;
            case PLAYER_ENTER:
                onEnterExit();
                break;
            case PLAYER_EXIT:
                onExitExit();
                break;
            case READY_FOR_ENTER:
                onReadyExit();
                break;
            case DESTRUCTING:
                onDestructExit();
                break;
            case HURT:
                onHurtExit();
                break;
        }
    }

    /**
     * Sets mode without an exit hook, since there is no previous mode at construction.
     */
    private void startEnter() {
        enterMode(mode = Mode.PLAYER_ENTER);
    }


    /**
     * True while the death timer runs, from onDestruct until it expires or is stopped.
     */
    private boolean hasEnterVfx() {
        return deathTimer.isRunning();
    }

    /**
     * In these modes damage is refused and the exit input is ignored.
     */
    private boolean isEnteringOrExiting() {
        return mode == Mode.PLAYER_ENTER || mode == Mode.PLAYER_EXIT||mode==Mode.READY_FOR_ENTER;
    }

    public boolean isHurt() {
        return mode == Mode.HURT;
    }

    /**
     * Loads the CSV only when no config is present, so repeated calls reuse it.
     */
    private void loadConfig() {
        if (configFile == null) {
            configFile = new EnemyConfig("Configs/GameObjects/Player/PlayerTank.csv");

        }
    }

    /**
     * Zeroes the shared tuning values; loadStats fills them again when a tank is built.
     */
    public static void _initStatic() {
        runSpeedTank = 0f;
        maxHPTank = 0f;
        maxAmmoTank =  0f;

        machineGunLerpSpeed = 0f;
        maxTimeToGetOut = 0f;
        maxTimeToTint = 0f;
        originalVelXLerpSpeed = 0f;
        machineGunDamage = 0f;
        missileDamage = 0f;

        machineGunOffset = 0f;
    }

    /**
     * The target is reset first and restored only while a direction is held, so releasing both
     * keys lets move ease the speed down.
     */
    private void updateMovement() {
        resetTargetSpeed();
        updateMoveDirection();
        move();
    }

    /**
     * Each key comes from getFloat, map attribute first and config second; Float.parseFloat throws
     * if the value is missing or not a number.
     */
    private void loadStats() {

        runSpeedTank = getFloat("runSpeedTank");
        maxHPTank = getFloat("maxHPTank");
        maxAmmoTank = getFloat("maxAmmoTank");

        machineGunLerpSpeed = getFloat("machineGunLerpSpeed");
        maxTimeToGetOut = getFloat("maxTimeToGetOut");
        maxTimeToTint = getFloat("maxTimeToTint");
        originalVelXLerpSpeed = getFloat("originalVelXLerpSpeed");

        machineGunDamage= getFloat("machineGunDamage");
        missileDamage= getFloat("missileDamage");

        hurtBlinkTime = getFloat("hurtBlinkTime");

        machineGunOffset=getFloat("machineGunOffset");

        impactVfx= VFXData.parseSpec(this.getString("bouncyBallImpactVFX"));
        impactVfx= VFXData.parseSpec(this.getString("bouncyBallImpactVFX"));

    }

    /**
     * Looks the key up in the map attributes first and uses the config value when the map has no
     * such key.
     */
    private String getString(String value) {
        return (String) entityMapInfo.attributes.getOrDefault(value, (String) configFile.config.get(value));
    }

    private float getFloat(String value) {
        return Float.parseFloat((String) entityMapInfo.attributes.getOrDefault(value, (String) configFile.config.get(value)));
    }

    /**
     * Picks a goal angle from the pressed directions, or the sentinel -999 when none applies, so
     * the gun holds still. Up or down alone gives 90 or 270; with left or right held, forward or
     * backward is judged against the facing, and diagonals come from the angle getters.
     */
    private void updateGunAngle() {
        boolean facingRight = facingDirection == 1;
        float goalAngle = -999;


        if (isUpPressed && !isRightPressed && !isLeftPressed) {
            goalAngle = 90;
        }


        if (isDownPressed && !isRightPressed && !isLeftPressed) {
            goalAngle = 270;
        }

        // Facing right, the right key is forward (180) and left is backward (0); the else branch
        // mirrors this for facing left.
        if (facingRight) {


            if (isRightPressed) {
                if (isUpPressed) {
                    goalAngle = getForwardUpAngle();
                } else if (isDownPressed) {
                    goalAngle = getForwardDownAngle();
                } else {
                    goalAngle = 180;
                }
            } else if (isLeftPressed) {
                if (isUpPressed) {
                    goalAngle = getBackwardUpAngle();
                } else if (isDownPressed) {
                    goalAngle = getBackwardDownAngle();
                } else {
                    goalAngle = 0;
                }
            }
        } else {
            if (isRightPressed) {
                if (isUpPressed) {
                    goalAngle = getBackwardUpAngle();
                } else if (isDownPressed) {
                    goalAngle = getBackwardDownAngle();
                } else {
                    goalAngle = 0;
                }
            } else if (isLeftPressed) {
                if (isUpPressed) {
                    goalAngle = getForwardUpAngle();
                } else if (isDownPressed) {
                    goalAngle = getForwardDownAngle();
                } else {
                    goalAngle = 180;
                }
            }
        }
        // The gun moves by machineGunLerpSpeed in the direction of the angle difference's sign and
        // snaps once the remainder is within one step. With a step of 10 and a goal of 90, a gun
        // that reaches 96 is within 10 and is set to 90.
        if (goalAngle != -999) {
            float angRot = GeometryUtils.signOf(GeometryUtils.angleDifference(gunAngle, goalAngle)) * machineGunLerpSpeed;
            gunAngle = GeometryUtils.addAngles(gunAngle, angRot);
            if (Math.abs(GeometryUtils.angleDifference(gunAngle, goalAngle)) <= Math.abs(angRot)) {
                gunAngle = goalAngle;
            }
        }


    }

    private void onDieUpdate() {

    }

    private void onDestructUpdate() {

    }

    /**
     * While hurt the tank does not move; only the gun keeps turning.
     */
    private void updateHurt() {

        updateGunAngle();
    }

    /**
     * Keeps the gun skeleton's root on the hull bone with the tank's rotation; update calls this
     * after the mode logic.
     */
    private void updateHullBone() {
        float handX = hullBone.getWorldX();
        float handY = hullBone.getWorldY();
        bodyAnim.applyRoot(handX, handY, rotation);
    }

    /**
     * Down plus special starts the exit; down alone only shows the prompt. Both SHOOT checks
     * require down to be released, so the two inputs never compete. Modes from isEnteringOrExiting
     * skip this so the exit cannot restart.
     */
    private void handleInput() {
        if(isDownPressed && !isEnteringOrExiting()) {
            if (isSpecialPressed) {
                setMode(Mode.PLAYER_EXIT);
            } else {
                InputManager.showExitPrompt();
            }
        }
        else if (hasRider() && !isDead()){
            InputManager.hideExitPrompt();
        }
    }

    private void updateEnter() {
        animation.updatePosition();
    }

    private void updateExit() {

    }

    private void updateReady() {

    }

    /**
     * Zeroes HP, takes input from the control handler, shows PLAYER_OUT, starts the hurt tint and
     * blink timer, starts sound 365 and runs the death timer, which leads to DIE when it expires.
     */
    private void onDestruct() {//When player state is Destruct
        currentHP = 0;
        InputManager.unfocus(controlHandler);
        currentVfx = VFX.createVFX(VFX.PLAYER_OUT, vfxBone.getWorldX(), vfxBone.getWorldY(), true, -1, 0, 2.0f, false, 1, 1, 1, 1, vfxBone, this, false, false);
        if (tintColor != null) {
            tintColor.set(EnemyBase.hurtTint);
        }
        hurtTimer.restart();
        GameEvents.playSoundAsyncDefault(365, true, this);
        deathTimer.restart();
        if(showTutorial!=null) showTutorial.hide();
    }

    /**
     * Stops the blink and clears the tint, rests the gun and plays die once; its completion
     * removes the tank.
     */
    private void onDie() {
        currentHP = 0;

        tintColor.set(1.0F, 1.0F, 1.0F, 1.0F);
        hurtTimer.stop();
        bodyAnim.setAnimation(GameConstants.TankGunAnim.idle, false, -1);
        animation.setAnimation(dieAnim, false, 1);

    }


    /**
     * Used for types 22 and 85. Damage is missileDamage times the boost multiplier when active,
     * written into both spreadY and endSpeed. For example, 40 with a multiplier of 2 gives 80. The
     * target is 600 units ahead at the tank's height.
     */
    public void spawnBouncyBallFx() {
        bulletData.spreadY = bulletData.endSpeed = missileDamage * (damageBoostActive ? PlayerCharacter.damageBoostMultiplier : 1.0f);
        bulletData.setMotion(gunBone.getWorldX(), gunBone.getWorldY(), facingDirection, 0, this.getScaleX(), this.getScaleY(), 0, bulletData.endSpeed, false, drawOrder + 1);
        bulletData.targetX = position.x + facingDirection * 600;
        bulletData.targetY = position.y;
        bulletData.speedMultiplier = 2;

        bulletData.homingStrength = 0.3f;
        NativeBridge.spawn(bulletData);
    }

    /**
     * Used for type 21; the impact effect is put on the shared bulletData only for this spawn and
     * cleared afterwards, so later spawns from it do not carry it.
     */
    public void spawnMissileFx() {
        bulletData.spreadY = bulletData.endSpeed = missileDamage * (damageBoostActive ? PlayerCharacter.damageBoostMultiplier : 1.0f);

        bulletData.setMotion(gunBone.getWorldX(), gunBone.getWorldY(), facingDirection, 1, this.getScaleX(), this.getScaleY(), 0, bulletData.endSpeed, false, drawOrder + 1);
        bulletData.materialA = impactVfx;
        NativeBridge.spawn(bulletData);
        bulletData.materialA = null;
    }

    /**
     * Used for type 19. The rotation is 180 facing right and 0 facing left, and the damage is
     * scaled by the boost like the other shots.
     */
    public void spawnMachineGunBullet() {
        float rot = facingDirection == 1 ? 180 : 0;
        bulletData.spreadY = bulletData.endSpeed = machineGunDamage * (damageBoostActive ? PlayerCharacter.damageBoostMultiplier : 1.0f);
        bulletData.materialA = BaseBullet.getChaserImpactVFX();
        bulletData.setMotion(gunBone.getWorldX(), gunBone.getWorldY(), facingDirection, 0, getScaleX(), getScaleY(), rot, bulletData.endSpeed, false, drawOrder + 1);
        PlayerCustomBullet.spawn(bulletData);
    }

    /**
     * Chooses the shot by the tank's type; any other type spawns nothing.
     */
    public final void spawnBullet() {
        switch (type) {
            case 19:
                spawnMachineGunBullet();
                break;
            case 21:
                spawnMissileFx();
                break;
            case 22:
                spawnBouncyBallFx();
                break;
            case 85:
                spawnBouncyBallFx();
                break;
        }
    }

    /**
     * Per-frame work of the current mode; update calls it only when mode is non-null.
     */
    public void updateMode() {
        switch (mode) {

            case MOVE:
                updateMove();
                break;
            case STAND:
                updateStand();
                break;
            case DIE:
                onDieUpdate();
                break;
            case SHOOT:
                updateShoot();
                break;
            case PLAYER_ENTER:
                updateEnter();
                break;
            case READY_FOR_ENTER:
                updateReady();
                break;
            case PLAYER_EXIT:
                updateExit();
                break;
            case DESTRUCTING:
                onDestructUpdate();
                break;
            case HURT:
                updateHurt();
                break;
        }
    }


    /**
     * Plays move forward when the moving and facing directions agree, otherwise move backward.
     * Shooting takes precedence over stopping, and STAND is entered only when velocity.x is
     * exactly zero.
     */
    public final void updateMove() {
        updateMovement();
        if (movingDirection == facingDirection) {
            animation.setAnimation(moveForwardAnim, false, -1);
        } else {
            animation.setAnimation(moveBackwardAnim, false, -1);
        }
        updateGunAngle();
        updateGunSprite();
        if (isSpecialPressed && !isDownPressed && ammo != 0) {
            setMode(Mode.SHOOT);
        } else if (velocity.x == 0) {
            setMode(Mode.STAND);
        }
    }

    /**
     * No movement while shooting; SHOOT ends when shootAnim completes.
     */
    public final void updateShoot() {
        updateGunAngle();
        updateGunSprite();
    }

    /**
     * The gun skeleton follows the held SHOOT action, separately from the hull's special-driven
     * SHOOT mode.
     */
    public final void updateGunSprite() {
        if (isShootHeld) {
            bodyAnim.setAnimation(GameConstants.TankGunAnim.shoot, false, -1);
        } else {
            bodyAnim.setAnimation(GameConstants.TankGunAnim.idle, false, -1);
        }
    }

    /**
     * Same shoot rule as MOVE; holding left or right switches to MOVE, where speed builds up.
     */
    public final void updateStand() {
        updateGunAngle();
        updateGunSprite();

        if (isSpecialPressed && !isDownPressed && ammo != 0) {
            setMode(Mode.SHOOT);
        } else if (isRightPressed || isLeftPressed) {
            setMode(Mode.MOVE);
        }
    }

    public final void onMoveEnter() {

    }

    public final void onStandEnter() {
        animation.setAnimation(standAnim, false, -1);
    }

    public final void onReadyExit() {
        removeVfx();
    }

    /**
     * Hull shoot plays once; on completion it repeats while special is held, otherwise the tank
     * returns to STAND.
     */
    public final void onShootEnter() {
        animation.setAnimation(shootAnim, false, 1);
    }

    public final void onMoveExit() {

    }

    public final void onStandExit() {

    }

    public final void onShootExit() {

    }

    /**
     * Exit hook, assignment, then entry hook. A switch on a null enum throws, so mode must already
     * be set, as the constructor ensures, and not yet cleared by _deallocateClass.
     */
    public void setMode(Mode mode) {
        exitMode(this.mode);
        this.mode = mode;
        enterMode(mode);
    }

    /**
     * Samples the ground a quarter of the collision width to each side, a tenth of the height
     * below the position (y grows downward), and mirrors the slope for a right-facing tank. The
     * aim bone then takes gunAngle.
     */
    public void updateAim() {

        float pos = position.x - (collision.getWidth() * 0.25f);
        float x2 = position.x + (collision.getWidth() * 0.25f);
        float y2 = position.y + (collision.getHeight() * 0.1f);

        float aimWheelAngle = findSlopeAngle(x2, pos, y2, rotation);
        float angle = facingDirection == 1 ? -aimWheelAngle : aimWheelAngle;
        rotation = angle;

        aimBone.setRotation(gunAngle);

    }

    /**
     * forceStop lasts one call: it is cleared after being honored.
     */
    public void updateForwardState() {

        canMoveForward = checkForwardCollision(movingDirection);
        if (!canMoveForward || forceStop) {
            stopMovement();
        }
        forceStop = false;
    }


    public static void _deallocateStatic() {

    }

    /**
     * Velocity is a magnitude; direction is applied in move. A zero target eases it down through
     * lerpWithDeadZone, and any other target eases toward that speed at velocityLerpSpeed.
     */
    public float computeVelocityX(float maxVelocityX) {
        if (maxVelocityX == 0) {
            return GeometryUtils.lerpWithDeadZone(this.velocity.x, velocityLerpSpeed);
        } else {
            return GeometryUtils.lerp(this.velocity.x, maxVelocityX, velocityLerpSpeed);
        }
    }

    /**
     * For example, a speed of 200, movingDirection -1 and a deltaTime of 1/60 move the tank 3.33
     * units left this frame.
     */
    public void move() {
        this.velocity.x = computeVelocityX(targetVelocityX);
        this.position.x += this.velocity.x * this.movingDirection * deltaTime;
    }

    public void resetTargetSpeed() {
        targetVelocityX = 0.0F;
    }

    /**
     * Speed drops with slope: a run speed of 300 on a 60-degree ground angle targets 150. A locked
     * tank targets zero.
     */
    public void updateTargetSpeed() {
        targetVelocityX = runSpeedTank * GeometryUtils.cosDegrees(groundAngle);
        if (movementLocked) targetVelocityX = 0;
    }

    /**
     * With both keys held, right is checked last and wins.
     */
    public void updateMoveDirection() {
        if (isLeftPressed) {
            movingDirection = -1;
            updateTargetSpeed();
        }
        if (isRightPressed) {
            movingDirection = 1;
            updateTargetSpeed();
        }
    }

    /**
     * Probes the topmost non-player collider half a width plus the velocity ahead. A death
     * collider kills at once and a hurt collider damages; both return true. A solid wall returns
     * false and pulls the tank back. For example, with width 100 facing right at x 500 and a wall
     * edge at 540, the front edge 550 passes 540, so x becomes 490.
     */
    public boolean checkForwardCollision(float direction) {

        float xGap = this.getCollisionWidth();
        float yOffset = this.collision.getMaxY() - this.collision.getHeight() / 2f;
        float height = this.collision.getHeight();

        float currentPosX = this.position.x;
        float currentPosY = this.position.y;
        float targetPosX = this.position.x + xGap / 2f * direction + this.velocity.x * direction;
        float targetPosY = height + yOffset + this.velocity.y;

        float newY = targetPosY - yOffset * .55f;
        GeometryUtils.rotatedX(currentPosX, currentPosY, targetPosX, newY, slopeAngle * direction);
        GeometryUtils.rotatedY(this.position.x, this.position.y, targetPosX, newY, slopeAngle * direction);
        Collider2 collider = LevelManager.getInstance().getTopmostAtMasked(targetPosX, targetPosY, Collider2.FLAG_IGNORE_PLAYER);
        newY = yOffset * .55f + targetPosY;
        GeometryUtils.rotatedX(this.position.x, this.position.y, targetPosX, newY, slopeAngle * direction);
        GeometryUtils.rotatedY(this.position.x, this.position.y, targetPosX, newY, slopeAngle * direction);

        if (collider == null) {
            collider = LevelManager.getInstance().getTopmostAtMasked(targetPosX, targetPosY, Collider2.FLAG_IGNORE_PLAYER);
        }
        if (collider != null) {
            if (!collider.skippable && !collider.hurtNoCollisionCollider
                    && !collider.ignoresTopAndSideCollision) {
                if (collider.deathCollider) {
                    this.die(null, collider.shock ? 2 : 1, false, true);
                    return true;
                } else if (collider.hurtCollider) {
                    this.takeDamage(null, collider.damage, collider.shock ? 2 : 1);
                    return true;
                } else {
                    float roofY = GeometryUtils.nearestValue(collider.getXIntersectionsAtY(collider.flagX), this.position.x);

                    if ((this.position.x + xGap / 2f * direction) * direction > roofY * direction) {
                        this.position.x = roofY - xGap / 2f * direction;
                        if (collider.hurtCollider) {
                            this.takeDamage(null, collider.damage, collider.shock ? 2 : 1);
                        }
                        return false;
                    }
                }
            }
        }

        // Nothing blocking in front, so movement is allowed.
        return true;


    }

    /**
     * Searches downward in 50-unit steps at each x for a collider, giving up with prevAngle when
     * nothing is found within 200 units. It takes the surface y nearest the start y at both
     * points; a higher end point gives a positive angle and a lower one a negative angle.
     */
    public float findSlopeAngle(float boneEndX, float boneStartX, float boneStartY, float prevAngle) {
        Collider2 collider = null;
        Collider2 startCollider = null;
        float posY = boneStartY;

        while (collider == null) {
            posY += 50;
            collider = LevelManager.getInstance().getTopmostAt(boneEndX, posY);
            if (posY - boneStartY > 200) {
                return prevAngle;
            }
        }

        float polyY2 = GeometryUtils.nearestValue(collider.getYIntersectionsAtX(boneEndX), boneStartY);
        posY = boneStartY;
        while (startCollider == null) {
            posY += 50;
            startCollider = LevelManager.getInstance().getTopmostAt(boneStartX, posY);
            if (posY - boneStartY > 200) {
                return prevAngle;
            }
        }

        float polyY1 = GeometryUtils.nearestValue(startCollider.getYIntersectionsAtX(boneStartX), boneStartY);
        float xDiff = (boneEndX - boneStartX);
        if (xDiff != 0) {
            float angle = GeometryUtils.angleDegrees(Math.abs(xDiff), Math.abs(polyY2 - polyY1));
            return -(polyY2 < polyY1 ? -angle : angle);
        }

        // Start and end at the same x give no slope, so the previous angle is kept.
        return prevAngle;
    }


    @Override
    public void initialize() {
        super.initialize();
    }


    @Override
    public boolean isRideable() {
        return true;
    }

    /**
     * The hull flips when the tank faces right, as the gun skeleton does in update.
     */
    public boolean isFacingRightSprite() {
        if (type == 85) {
            return facingDirection == 1;
        }
        return facingDirection == 1;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    /**
     * SHOOT only sets isShootHeld, which drives the gun animation and isShooting; every other
     * action goes to the base handling.
     */
    @Override
    public void onActionPressed(AG2Action action) {
        switch (action) {

            case SHOOT:
                this.isShootHeld = true;
                break;
            default:
                super.onActionPressed(action);
                break;
        }
    }

    @Override
    public void onActionReleased(AG2Action action) {
        switch (action) {

            case SHOOT:
                this.isShootHeld = false;
                break;
            default:
                super.onActionReleased(action);
                break;
        }
    }

    @Override
    public float getCollisionWidth() {
        return this.collision.getWidth();
    }

    @Override
    public boolean isShooting() {
        return isShootHeld;
    }

    /**
     * Gives input back to the control handler and completes the level.
     */
    @Override
    public void onRideFinished() {
        InputManager.focusHandler(controlHandler);
        GameplayView.getInstance().onLevelComplete();
    }

    /**
     * Immune or invulnerable tanks ignore death. An instant death removes the tank, and a rider is
     * handed back through the snapshot with both flags true before respawnPlayer. Otherwise the
     * tank enters DESTRUCTING and the death timer decides when DIE starts.
     */
    @Override
    public void die(GameEntity gameEntity, int damageType, boolean silent, boolean instant) {
        if (!isImmune && !invulnerable) {
            if (instant) {
                removeVfx();
                setRemove(true);
                if (hasRider()) {
                    InputManager.focusAll();
                    InputManager.pushDefaultInput();
                    playerInside = false;
                    VehicleSwapper.EntitySnapshot snapshot = GameplayView.levelLoader.getSnapshot();
                    snapshot.source = this;
                    snapshot.savedIndex = type;
                    snapshot.savedFlag = true;
                    snapshot.savedExtraFlag = true;
                    GameplayView.levelLoader.attach(this);
                    PowerUpManager.clearRideState();
                    respawnPlayer();
                }
                return;
            }
            setMode(Mode.DESTRUCTING);
        }
    }

    /**
     * Only type 85 uses this ceiling check. It probes above the top offset plus velocity.y, and in
     * moveMode 2 it probes ahead and then behind by 37 percent of half the width, 37 units for a
     * width of 200. Hazards kill or hurt; a solid roof pins the top to the nearest surface and
     * stops upward motion except in moveMode 2.
     */
    @Override
    public void checkCeiling() {
        if (type == 85) {
            float xGap = this.getCollisionWidth();
            float y = this.position.y - getTopOffset() * 0.6f + velocity.y;
            float x = this.position.x;
            float xOffset = xGap / 2f * 0.37f;
            float roofY;
            Collider2 collider = LevelManager.getInstance().getTopmostAt(x, y);
            if (moveMode == 2) {
                collider = LevelManager.getInstance().getTopmostAt(x + movingDirection * xOffset, y);
                if (collider == null) {
                    collider = LevelManager.getInstance().getTopmostAtMasked(x - movingDirection * xOffset, y, Collider2.FLAG_IGNORE_PLAYER);
                }
            }
            if (collider == null || collider.skippable || collider.ignoresTopCollision || collider.ignoresTopAndSideCollision || collider.hurtNoCollisionCollider ||
                    collider.deathCollider || collider.hurtCollider || collider.ignoresTopAndSideCollision) {
                if (collider != null && collider.deathCollider) {
                    this.die(null, collider.shock ? 2 : 1, false, true);
                } else if (collider != null && collider.hurtCollider) {
                    this.takeDamage(null, collider.damage, collider.shock ? 2 : 1);
                }
            } else {
                roofY = GeometryUtils.nearestValue(collider.getYIntersectionsAtX(collider.flagW), y);
                this.position.y = roofY + this.getTopOffset();

                if (moveMode != 2) {
                    velocity.y = 0;
                }
                if (collider.hurtCollider) {
                    this.takeDamage(null, collider.damage, collider.shock ? 2 : 1);
                }
            }
        } else {
            super.checkCeiling();
        }
    }

    /**
     * Empty overrides keep the base behavior of these hooks from running for the tank.
     */
    @Override
    public void updateHit() {
    }

    @Override
    public void updateBuriedState() {
    }

    @Override
    public void equipGun(Gun gun) {
    }

    /**
     * Hits are refused while immune, invulnerable, friendly, already hurt, dead or entering or
     * exiting, and refused bullets receive event 12. A fatal hit goes through die as a non-instant
     * death, so DESTRUCTING follows. Other hits reduce HP, send event 11 to the source and enter
     * HURT.
     */
    @Override
    public void takeDamage(GameEntity gameEntity, float damageAmount, int damageType) {
        if (isImmune || invulnerable || isFriendly(gameEntity) || isHurt()|| isDead()|| isEnteringOrExiting()) {
            if (gameEntity != null && gameEntity.isBullet) {
                gameEntity.onExternalEvent(12, this);
            }
            return;
        }
        if (isFatalDamage(damageAmount)) {
            die(gameEntity, damageType, false, false);
        } else {

            reduceHP(damageAmount);
            if (gameEntity != null) {
                gameEntity.onExternalEvent(11, this);
            }
            setMode(Mode.HURT);
        }

    }

    /**
     * Takes the camera only when it currently follows the player-id entity.
     */
    @Override
    public void focusCamera() {
        if (CameraController.getTarget().ID == PlayerCharacter.PLAYER_ID) CameraController.setTarget(this);
    }

    /**
     * Each time the hurt timer fires, the tint switches: scarlet becomes white, anything else
     * becomes EnemyBase.hurtTint. Death-timer expiry starts DIE.
     */
    @Override
    public void updateTimers() {
        if (hurtTimer.advance(deltaTime)) {
            if (tintColor.equals(Color.SCARLET)) {
                tintColor.set(1.0F, 1.0F, 1.0F, 1.0F);
            } else {
                tintColor.set(EnemyBase.hurtTint);
            }
        }


        if (deathTimer.advance(deltaTime)) {
            setMode(Mode.DIE);
        }

        // Exact frame match, so the 0.13-second blink timer is swapped in only on that one frame.
        if (deathTimer.getElapsedFrames() == 120) {
            hurtTimer = new CountdownTimer(0.13f);
            hurtTimer.restart();
        }

        updateBlink();
        updateEffects();
        updateStatus();
        updateBuffs();
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Left behind as a vehicle, the tank moves to the rideableVehicle layer; onSwapped switches it
     * back.
     */
    @Override
    public void restoreFromSnapshot(VehicleSwapper.EntitySnapshot snapshot) {
        collision.setAnimationName("rideableVehicle");

    }

    @Override
    public void onSwapped() {
        // Boarded again after it was left: the player's for collisions, and the rider enters.
        collision.setAnimationName("playerLayer");
        setMode(Mode.PLAYER_ENTER);
    }

    /**
     * Sends event 12 through the bullet object of a bullet source; non-bullet sources are ignored.
     */
    @Override
    public void rejectBullet(GameEntity gameEntity) {
        if (gameEntity != null) {
            if (gameEntity.isBullet) {
                gameEntity.bullet.onExternalEvent(12, this);
            }
        }
    }

    /**
     * The cast fails for anything that is not a Switch_v2, so onCollision calls this only for id
     * 9992.
     */
    @Override
    public void activateSwitch(AnimatedGameObject gameplayObject) {
        if (isActive()) {
            Switch_v2 gameplayEntity = (Switch_v2) gameplayObject;
            gameplayEntity.onExternalEvent(603, this);
        }
    }

    @Override
    public void savePosition() {
        lastPosition.x = position.x;
        lastPosition.y = position.y;
    }

    /**
     * halfHeight is set from this at the end of update and used to place the feet in ground
     * checks.
     */
    @Override
    public float getFeetOffset() {
        return collisionHeight / 2f;
    }

    /**
     * Ignores the given time and uses the fixed step, so per-frame movement does not depend on the
     * frame's real duration.
     */
    @Override
    public void setDeltaTime(float deltaTime) {
        super.setDeltaTime(PlayerCharacter.fixedDeltaTime);
    }

    /**
     * Order matters: collisions settle position and speed, then timers and mode logic run, then
     * input. Only after that are the gun skeleton, flips, aim, saved position, bounds and exit
     * sequence brought up to date.
     */
    @Override
    public void update() {
        if (rootBone != null) {
            rootBone.setScaleX(getScaleX());
            rootBone.setScaleY(getScaleY());
            muzzleBone.setScaleX(getScaleX());
            muzzleBone.setScaleY(getScaleY());

        }
        if (rotation == 0) {
            collisionHeight = collision.getHeight();
        }
        checkGroundCollision();
        checkCeiling();
        updateForwardState();
        if (hasRider()) updateRider();

        updateTimers(deltaTime);
        if (mode != null) {
            updateMode();
        }

        handleInput();

        updateHullBone();
        SpineSkeleton.setFlipX(animation.renderer.skeleton, isFacingRightSprite());
        SpineSkeleton.setFlipX(bodyAnim.renderer.skeleton, facingDirection == 1);
        updateAim();
        savePosition();
        animation.updatePosition();
        collision.updateBounds();

        updateBounds();
        updateTimers();
        updateChildren();
        updateAttachments();
        if (exitHandler != null) {
            exitHandler.update();
        }
        halfHeight = getFeetOffset();

    }

    /**
     * Distance from the position up to the collision's top edge, with y growing downward.
     */
    @Override
    public float getTopOffset() {
        return this.position.y - this.collision.getMinY();
    }

    /**
     * The intersection array pairs a y with its surface angle, so the value at index is the y and
     * the next one is the angle. Slopes are kept within 180 of rotation by subtracting 360; 90
     * counts as flat. For example, 350 becomes -10, is negated to 10, and moving left gives -10.
     */
    @Override
    public void landOn(Collider2 collider, float yPos) {
        this.slopeAngle = 0;

        float[] bounds = collider.getAngleIntersectionsY(collider.flagW);
        int index = GeometryUtils.indexOfNearest(bounds, yPos);
        yPos = bounds[index];
        this.slopeAngle = bounds[index + 1];

        if (Math.abs(rotation - slopeAngle) > 180) {
            slopeAngle = slopeAngle - 360;
        }

        slopeAngle = -(slopeAngle);
        if (slopeAngle == 90) slopeAngle = 0;
        else {
            slopeAngle *= movingDirection;
        }
        if (Math.abs(rotation - slopeAngle) > 180) {
            slopeAngle = slopeAngle - 360;
        }
        rotation = GeometryUtils.lerp(rotation, slopeAngle, 0.4f);

        // Surfaces steeper than 70 degrees do not count as ground. Otherwise the tank rides the
        // collider, its feet are pinned to the surface, and groundAngle feeds the slope speed.
        if (Math.abs(slopeAngle) > 70) {
            isOnGround = false;
        } else {

            collider.ridingObjects.add(this);
            groundCollider = collider;
            this.position.y = yPos - halfHeight;
            groundAngle = slopeAngle;
        }
    }

    @Override
    public void onProgress(int percentage, long timeElapsed, float timeRemaining) {
        progressTime = timeElapsed;
    }

    /**
     * Only flags the effect for removal; the reference stays, so a repeat call flags the same
     * effect again.
     */
    public void removeVfx() {
        if (currentVfx != null) {
            currentVfx.setRemove(true);

        }
    }

    /**
     * Releases the config, gun skeleton and timers before the base cleanup; the disposing flag
     * makes a nested call return early, and it is cleared once the base cleanup is done.
     */
    @Override
    public void _deallocateClass() {
        if (disposing) return;
        disposing = true;
        if (configFile != null) configFile.dispose();
        configFile = null;

        mode = null;

        gunBone = null;

        if (bodyAnim != null) bodyAnim.dispose();
        bodyAnim = null;

        hullBone = null;
        turretBone = null;
        aimBone = null;

        if (hurtTimer != null) {
            hurtTimer.dispose();
        }
        hurtTimer = null;

        if (deathTimer != null) {
            deathTimer.dispose();
        }
        deathTimer = null;

        super._deallocateClass();
        disposing = false;
    }

    @Override
    public void deallocate() {
    }

    /**
     * Id 9992 activates a switch. A player touching a tank in READY_FOR_ENTER is offered the ride
     * only if active, not riding and with no death timer running. Everything else goes to
     * handleCollision, and false is returned in every case.
     */
    @Override
    public boolean onCollision(AnimatedGameObject gameplayObject) {
        if (gameplayObject.ID == 9992) {
            activateSwitch(gameplayObject);
        } else if (gameplayObject.ID == PlayerCharacter.PLAYER_ID && mode == Mode.READY_FOR_ENTER) {
            PlayerCharacter player = (PlayerCharacter) gameplayObject;
            if (player.isActive() && !hasEnterVfx() && !player.hasRider()) {
                player.rideableVehicle = this;
                InputManager.showRideControls();
            }
        } else {
            handleCollision(gameplayObject);
        }
        return false;
    }

    /**
     * && binds before ||, so a ridden tank counts as inside any rect; otherwise this is a plain
     * bounds overlap.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return hasRider() || left < rect.right && right > rect.left
                && top < rect.bottom
                && bottom > rect.top;
    }

    @Override
    public void initState() {
        startEnter();
    }

    /**
     * Gravity is applied even when the ground check is skipped. Landing happens only while
     * velocity.y is positive (downward) at the feet-plus-velocity probe. Setting velocity.y to 5
     * afterwards keeps the next probe just below the feet, so the tank stays grounded.
     */
    @Override
    public void checkGroundCollision() {
        applyGravity();

        if (skipGroundCheck) {
            return;
        }
        float entityHeight = this.halfHeight;
        float yPos = this.position.y + entityHeight;
        yPos = yPos + this.velocity.y;

        Collider2 collider = LevelManager.getInstance().getTopmostAtMasked(this.position.x, yPos, Collider2.FLAG_IGNORE_PLAYER);
        if (collider == null || (velocity.y) <= 0) {
            isOnGround = false;
        } else {
            if (collider.deathCollider) {
                this.die(null, 1, false, true);
                return;
            } else if (collider.hurtCollider || collider.hurtCollider) {
                this.takeDamage(null, collider.damage, 1);
                return;
            }
            this.landOn(collider, yPos);
            onLanded();
            velocity.y = 5;
            isOnGround = true;
        }

    }

    /**
     * DESTRUCTING counts as dead, so a destructing tank refuses further damage.
     */
    @Override
    public boolean isDead() {
        return mode == Mode.DIE || mode == Mode.DESTRUCTING;
    }

    /**
     * The collider is built from the hull skeleton only.
     */
    @Override
    public void createCollision() {
        this.collision = new CompositeCollider(this.animation.renderer.skeleton, this);
    }

    /**
     * Event 15 flips facing. Event 100 fires a machine-gun bullet along gunAngle: facing right at
     * 180 gives a velocity of (1, 0), and 90 gives (0, -1), upward. Its origin sits boneOffset
     * from the hull bone, on the side set by angleOffset.
     */
    @Override
    public void animationEvent(int eventID, float eventValue, String eventName) {
        if (eventID == 15) {
            facingDirection = -facingDirection;
        } else if (eventID == 100) {
            float angle = gunAngle;
            float velX = -GeometryUtils.cosDegrees(angle) * facingDirection;
            float velY = -GeometryUtils.sinDegrees(angle);
            float originX = hullBone.getWorldX() - boneOffset * GeometryUtils.cosDegrees(angleOffset + angle);
            float originY = hullBone.getWorldY() - boneOffset * GeometryUtils.sinDegrees(angleOffset + angle);
            angleOffset = -angleOffset;

            float rot = facingDirection == 1 ? 180 - angle : angle;
            float harmFactor = damageBoostActive ? PlayerCharacter.damageBoostMultiplier : 1;
            trail.setMotion(originX, originY, velX, velY, 1, 1, rot, machineGunDamage * harmFactor, false, drawOrder + 1);
            PlayerTankMachineGunBullet.spawn(trail);
            GameProgress.accuracy.recordShot(ID, null);
        } else if (eventID == 10) {
            spawnBullet();
            GameProgress.accuracy.recordShot(ID, null);
        } else if (currentHP <= 0) {
            if (eventID == 60) {
                GameEvents.stopSoundInstance(365, progressTime);
                exitHandler.begin();
            }
            if (eventID == 65) {
                GameEvents.stopSoundInstance(365, progressTime);

                if (hasRider()) {
                    InputManager.focusAll();
                    InputManager.pushDefaultInput();
                    VehicleSwapper.EntitySnapshot snapshot = GameplayView.levelLoader.getSnapshot();
                    snapshot.source = this;
                    snapshot.savedIndex = type;
                    snapshot.savedFlag = false;
                    snapshot.savedExtraFlag = false;
                    snapshot.mapInfo = entityMapInfo;
                    GameplayView.levelLoader.attach(this);
                    PowerUpManager.clearRideState();

                }
            }
            if (eventID == 70) {
                GameEvents.stopSoundInstance(365, progressTime);
                exitHandler.finish();
                exitHandler.reset();
                entered = false;
            }

        }


    }





    /**
     * trackIndex is compared with the hashed animation ids stored in the constructor.
     */
    @Override
    public void animationStateComplete(int trackIndex) {
        if (trackIndex == shootAnim) {
            if (isSpecialPressed) {
                animation.setAnimation(shootAnim, true, 1);
            } else {
                setMode(Mode.STAND);
            }

        } else if (trackIndex == dieAnim) {
            // The DIE exit hook runs directly because the mode never changes again before removal.
            exitMode(Mode.DIE);
            setRemove(true);
        } else if (trackIndex == enterAnim) {
            // A tank not yet facing its spawn direction plays enterIdle before STAND.
            if (this.facingDirection != this.spawnFacing) {
                animation.setAnimation(enterIdleAnim, true, 1);
            } else {
                setMode(Mode.STAND);
            }
        } else if (trackIndex == enterIdleAnim) {
            setMode(Mode.STAND);
        } else if (trackIndex == exitAnim) {
            if (currentHP > 0) {
                setMode(Mode.READY_FOR_ENTER);
            } else {
                deathTimer.stop();
                setMode(Mode.DIE);
            }

        } else if (trackIndex == hurtAnim) {
            setMode(Mode.STAND);
        }
    }

    /**
     * The hull is drawn unless hidden, and the gun only once entered. Colors are set after
     * drawing, so a tint change shows from the following paint.
     */
    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector22 point) {
        if (hidden) return;
        SpineSkeleton.drawWithLayer(spriteBatch, animation.renderer.skeleton, point);
        if (entered) {
            SpineSkeleton.drawWithLayer(spriteBatch, bodyAnim.renderer.skeleton, point);
        }
        if (tintColor != null) {
            animation.renderer.skeleton.setColor(tintColor);
        }
        if (tintColor != null) {
            bodyAnim.renderer.skeleton.setColor(tintColor);
        }
    }

    /**
     * Records animation, collision height, mode and position, and with top-level debug marks the
     * gun bone in yellow and the position in red.
     */
    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        DebugOverlay.recordValueA("anim", PlatformService.getCachedString(animation.currentAnimation));
        DebugOverlay.recordValueA("collH", collision.getHeight());
        DebugOverlay.recordValueA("mode", mode);
        DebugOverlay.recordValueA("pos: ", position);

        collision.draw(polygonSpriteBatch, point);

        if (DebugManager.topLevelDebug) {
            Bitmap.drawDotAtCameraColored(polygonSpriteBatch, gunBone.getWorldX(), gunBone.getWorldY(), point, RgbaColor.YELLOW);
            Bitmap.drawDotAtCameraColored(polygonSpriteBatch, position.x, position.y, point, RgbaColor.RED);

        }
    }

    /**
     * Set on entering the tank, cleared when PLAYER_EXIT is left and on an instant death with a
     * rider.
     */
    @Override
    public boolean hasRider() {
        return playerInside;
    }
}
