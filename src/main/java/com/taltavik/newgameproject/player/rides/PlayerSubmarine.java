/*
 * A rideable submarine that stands in for the player while boarded. It swims in four directions
 * with eased speed, aims a turret by the held directions, and fires bullets from Spine animation
 * events. Each update reads input, probes the level collider ahead, runs the current Mode's
 * handler, then poses the body and turret skeletons, rotation, timers and collision. Mode changes
 * go through setMode, which runs the old mode's exit hook before the new mode's start hook; the
 * exit hooks of PLAYER_ENTER and PLAYER_EXIT finish boarding and hand the rider back through a
 * level-loader snapshot. Tuning comes from a CSV into static fields that all instances share.
 */
package com.taltavik.newgameproject.player.rides;

import app.bullet.BaseBullet;
import app.bullet.TrailSettings;
import app.gameobjects.PlayerCharacter;
import app.gameobjects.PlayerStateMachine;
import app.entities.SpineLoader;
import com.esotericsoftware.spine.Skeleton;
import app.gameobjects.VehicleSwapper;
import app.controls.InputManager;
import app.core.PlatformService;
import app.debug.DebugManager;
import app.debug.DebugOverlay;
import app.enemies.EnemyBase;
import camera.CameraController;
import playerbullets.PlayerTankMachineGunBullet;
import app.powerups.PowerUpManager;
import app.config.ValueListener;
import app.menu.GameplayView;
import app.enemy.LaserBullet;
import app.enemy.RoundingBullet;
import app.weapons.Gun;

import collision.Collider2;
import collision.CompositeCollider;
import collision.HitGrid;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.AnimatedGameObject;

public class PlayerSubmarine extends PlayerCharacter implements ValueListener {

    /**
     * Tuning values parsed by loadConfig from the CSV. Being static, every submarine shares them,
     * the most recently constructed one sets them, and _initStatic zeroes them.
     */
    public static float
            machineGunOffset,
            machineGunDamage,
            missileDamage,
            bodyRotLerpSpeed,
            machineGunLerpSpeed,
            originalVelXLerpSpeed,
            swimSpeedHorizontal,
            swimSpeedVertical,
            maxHPSubmarine,
            maxTimeToGetOut,
            maxTimeToTint;
    public static int maxAmmoSubmarine;
    /**
     * Guards _deallocateClass against running a second time while its teardown is in progress.
     */
    public boolean disposed = false;
    /**
     * Fraction used by computeVerticalVelocity to ease velocity.y toward its target each update.
     */
    public float verticalSpeedFactor = 0.1f;
    /**
     * Facing given at spawn. After the enter animation, turn plays unless facingDirection already
     * matches it.
     */
    public int initialFacing;
    public EnemyConfig configFile;
    // Mode
    public Mode mode;
    public SpineAnimation turretAnimation;
    public Bone bodyBone;
    public Bone centerBone;
    public Bone rotationBone;
    public Bone mgBone;
    public Bone missileBone;
    public boolean isFiring;
    /**
     * Read as angles in degrees; fireMachineGuns fires one shot per entry.
     */
    public int[] machineGunSlots;
    public int turnAnimId, fireAnimId, exitAnimId, swimAnimId, deathAnimId, hurtAnimId, enterAnimId, readyAnimId;
    /**
     * Turret angle in degrees. updateGunAngle steps it toward the held direction, applyRotation
     * writes it to the rotation bone, and the machine-gun event aims along it.
     */
    public float targetAngle;
    /**
     * Body tilt in degrees that applyRotation eases rotation toward. updateRotationTarget sets it
     * to 10, -10 or 0, and startDie sets it to 0.
     */
    public float bodyRotTarget;
    /**
     * Playback position reported by onProgress, passed when stopping the looping sound instance.
     */
    public long eventTime;
    /**
     * Speed magnitudes, never negative here; move takes the sign from movingDirection and
     * verticalDirection.
     */
    public float targetVelX;
    public float targetVelY;
    /**
     * -1 while up is held, 1 while down is held. It keeps its last value after release, so the
     * hull coasts the same way while velocity.y eases to rest.
     */
    public float verticalDirection;
    /**
     * Probe point written by canMoveTo.
     */
    public float tmpX, tmpY;
    /**
     * tintTimer paces the hurt-tint blink. exitTimer counts down once destruction starts, and its
     * expiry switches to DIE.
     */
    public CountdownTimer tintTimer, exitTimer;

    /**
     * Copy of originalVelXLerpSpeed taken after loadConfig, used as the horizontal easing
     * fraction.
     */
    public final float horizontalDecelInit;
    /**
     * Fire may loop only while this is not zero; it starts at maxAmmoSubmarine.
     */
    public int ammoLimit;
    /**
     * Distance from the turret's center bone to its barrel bone, measured once at construction.
     * Machine-gun bullets spawn at this radius from the body bone.
     */
    public final float gunRadiusInit;
    /**
     * Angular offset of the barrels from targetAngle. Its sign flips after every machine-gun shot,
     * so shots alternate sides.
     */
    public float gunAngleInit;

    public PlayerSubmarine(int id, int spawnFacing, TrailSettings s) {
        super(id, s, null);
        // The ride's kind (51 or 52) is what fireFromEvent, the ride icon and the snapshot read.
        type = id;
        // The body (placeholder art Images/GameObjects/Player/Submarine) and the machine-gun turret (turretAnimation, SubmarineTurret) are two skeletons.
        animation = new SpineAnimation(this, new SpineLoader("Images/GameObjects/Player/Submarine/", 1));
        turretAnimation = new SpineAnimation(this, new SpineLoader("Images/GameObjects/Player/SubmarineTurret/", 1));
        Skeleton body = animation.renderer.skeleton, turret = turretAnimation.renderer.skeleton;
        // These names must exist in the skeletons: Spine's findBone returns null otherwise, and
        // the world-coordinate reads in update, firing and the handover would throw.
        rootBone = body.getRootBone(); bodyBone = body.findBone("body"); vfxBone = body.findBone("vfx"); missileBone = body.findBone("missile");
        centerBone = turret.findBone("center"); rotationBone = turret.findBone("rotation"); barrelBone = turret.findBone("barrel"); mgBone = turret.findBone("mg");
        // Animation ids are hashes of the animation names; animationStateComplete compares them
        // against trackIndex.
        turnAnimId = PlatformService.hashString("turn"); fireAnimId = PlatformService.hashString("fire"); exitAnimId = PlatformService.hashString("exit"); swimAnimId = PlatformService.hashString("swim");
        deathAnimId = PlatformService.hashString("die"); hurtAnimId = PlatformService.hashString("hurt"); enterAnimId = PlatformService.hashString("enter"); readyAnimId = PlatformService.hashString("ready");
        createCollision();
        // Ridden, the submarine is the player for collisions (switches, pickups, enemy bullets).
        collision.setAnimationName("playerLayer");
        // The world's player is read through its state machine (StateTrigger), whichever body it has.
        stateMachine = new PlayerStateMachine(this);

        // Boarding starts here, before the CSV is read, so startEnter must not depend on the
        // tuning fields.
        initState();

        // Must run before the timers, HP, ammo and easing copies below, which read the static
        // values it parses.
        loadConfig();

        tintColor = new Color(Color.WHITE);
        tintColor.set(1f, 1f, 1f, 1f);
        tintTimer = new CountdownTimer(maxTimeToTint);
        exitTimer = new CountdownTimer(maxTimeToGetOut);

        horizontalDecelInit = originalVelXLerpSpeed;

        currentHP = maxHP = maxHPSubmarine;
        ammoLimit = maxAmmoSubmarine;

        initialFacing = spawnFacing;
        damage = machineGunDamage;
        // The LaserBullet and RoundingBullet it fires are the player's only when their settings are paused.
        bulletData.paused = true;

        initFromConfig(configFile);

        // Places the turret at the entity's position and rotation, so the bone world coordinates
        // read next are current.
        turretAnimation.applyRoot(position.x, position.y, rotation);

        gunRadiusInit = GeometryUtils.distance(centerBone.getWorldX(), centerBone.getWorldY(), barrelBone.getWorldX(), barrelBone.getWorldY());
        gunAngleInit = machineGunOffset;
        // The machine guns of fire's event (fireMachineGuns) shoot along these angles: one, straight ahead.
        machineGunSlots = new int[]{0};

        // Pools for the three kinds this ride can fire: laser bullets (fireMachineGunSlot),
        // rounding bullets (fireMissile) and the machine-gun bullets spawned on animation events.
        BaseBullet.createLaserBulletPool();
        BaseBullet.createRoundingBulletPool();
        BaseBullet.createPlayerMachineGunPool();
    }

    /**
     * Plays hurt once and drops the ride effect and sound. When hurt completes,
     * animationStateComplete returns to SWIM.
     */
    private void startHurt() {
        animation.setAnimation(hurtAnimId, false, 1);
        removeEffect();
        stopSound();
    }

    /**
     * Marks the submarine as ridden and plays enter. On completion it turns or goes to SWIM, and
     * leaving PLAYER_ENTER runs onEnterStart.
     */
    private void startEnter() {
        InputManager.focusAll();
        hasRider = true;
        removeRideObject();
        animation.setAnimation(enterAnimId, false, 1);
        animation.updatePosition();
    }

    /**
     * Plays exit and returns the turret to idle. When exit completes, the next mode depends on the
     * remaining HP.
     */
    private void startExit() {
        animation.setAnimation(exitAnimId, false, 1);
        turretAnimation.setAnimation(GameConstants.OverlayAnim.IDLE, false, -1);
    }

    /**
     * The PLAYER_IN effect is only created when no destruction countdown runs. The ready animation
     * plays while the empty submarine waits for onCollision to offer it to the player.
     */
    private void startReadyForEnter() {
        if (!isExiting()) {
            activeVfx = VFX.createVFX(VFX.PLAYER_IN, vfxBone.getWorldX(), vfxBone.getWorldY(), true, -1, 0, 2f, false, 1, 1, 1, 1, vfxBone, this, false, false);
        }
        animation.setAnimation(readyAnimId, false, -1);
    }

    private void onDestructing() {
        removeRideObject();
    }

    private void onDie() {

    }

    private void onHurt() {

    }

    /**
     * Runs when PLAYER_ENTER is left: the turret points to 180 degrees and the ride icon for this
     * type is shown.
     */
    private void onEnterStart() {
        targetAngle = 180;
        PowerUpManager.showRideIcon(type);
    }

    /**
     * Runs when PLAYER_EXIT is left. It returns input to the default handler and clears hasRider.
     * It then fills the level loader's shared snapshot with this ride, its type and the missile
     * bone's world position as offset, attaches this ride and releases the rider. savedFlag is
     * false here, unlike the handover in animationEvent.
     */
    private void onExitStart() {

        InputManager.focusAll();
        InputManager.pushDefaultInput();

        hasRider = false;
        Vector22 offset = new Vector22(missileBone.getWorldX(), missileBone.getWorldY());
        VehicleSwapper.EntitySnapshot snapshot = GameplayView.levelLoader.getSnapshot();
        snapshot.source = this;
        snapshot.savedIndex = type;
        snapshot.savedFlag = false;
        snapshot.savedExtraFlag = false;
        snapshot.positionOffset = offset;
        // The character on foot is built from the ride's map data, as the tank hands over its own.
        snapshot.mapInfo = entityMapInfo;
        PowerUpManager.clearRideState();
        GameplayView.levelLoader.attach(this);
        releaseRider();
    }

    private void onReadyForEnter() {
        removeRideObject();
    }

    /**
     * Sets mode and starts it without setMode: mode is still null on first use, and exitMode's
     * switch on a null enum would throw NullPointerException.
     */
    private void enterSubmarine() {
        enterMode(mode = Mode.PLAYER_ENTER);
    }

    /**
     * True while the post-destruction countdown runs. It blocks the entry effect and boarding.
     */
    private boolean isExiting() {
        return exitTimer.isRunning();
    }

    /**
     * Boarding and alighting phases. Damage and the exit prompt are ignored during them.
     */
    private boolean isTransitioning() {
        return mode == Mode.PLAYER_ENTER || mode == Mode.PLAYER_EXIT || mode == Mode.READY_FOR_ENTER;
    }



    public boolean isHurt() {
        return mode == Mode.HURT;
    }

    /**
     * The two type values the firing code handles: 51 fires the machine guns and 52 the missile.
     */
    public static boolean isSubmarineId(int id) {
        return id == 51 || id == 52;
    }



    /**
     * configFile is only created when null, so a config set beforehand is reused. Each key must be
     * present and numeric, or parsing throws.
     */
    private void loadConfig() {
        if (configFile == null) {
            configFile = new EnemyConfig("Configs/GameObjects/Player/PlayerSubmarine.csv");
        }

        swimSpeedHorizontal = Float.parseFloat((String) configFile.config.get("swimSpeedHorizontal"));
        swimSpeedVertical = Float.parseFloat((String) configFile.config.get("swimSpeedVertical"));
        maxHPSubmarine = Float.parseFloat((String) configFile.config.get("maxHPSubmarine"));
        maxAmmoSubmarine = Integer.parseInt((String) configFile.config.get("maxAmmoSubmarine"));
        bodyRotLerpSpeed = Float.parseFloat((String) configFile.config.get("bodyRotLerpSpeed"));
        machineGunLerpSpeed = Float.parseFloat((String) configFile.config.get("machineGunLerpSpeed"));
        maxTimeToGetOut = Float.parseFloat((String) configFile.config.get("maxTimeToGetOut"));
        maxTimeToTint = Float.parseFloat((String) configFile.config.get("maxTimeToTint"));
        originalVelXLerpSpeed = Float.parseFloat((String) configFile.config.get("originalVelXLerpSpeed"));

        machineGunDamage = Float.parseFloat((String) configFile.config.get("machineGunDamage"));
        missileDamage = Float.parseFloat((String) configFile.config.get("missileDamage"));
        // This is a static of PlayerCharacter, not of this class.
        PlayerCharacter.hurtBlinkTime = Float.parseFloat((String) configFile.config.get("hurtBlinkTime"));
        machineGunOffset = Float.parseFloat((String) configFile.config.get("machineGunOffset"));
    }

    /**
     * Targets are cleared first, so a released direction eases speed toward zero rather than
     * keeping the last target.
     */
    private void updateMovement() {

        resetTargets();
        setHorizontalAndVerticalTargets();
        move();
    }

    /**
     * Steps targetAngle by a fixed machineGunLerpSpeed degrees per update toward the angle for the
     * held directions. -999 marks that no direction is held, which leaves the turret where it is.
     */
    private void updateGunAngle() {
        float newTarget = -999;
        if (upPressed && !rightPressed && !leftPressed) {
            newTarget = 90;
        }

        if (downPressed && !rightPressed && !leftPressed) {
            newTarget = 270;
        }

        // Which side is 0 and which is 180 depends on facing: facing 1 maps right to 180 and left
        // to 0, any other facing maps right to 0 and left to 180. Diagonals use PlayerCharacter's
        // angle helpers.
        if (facingDirection == 1) {
            if (rightPressed) {
                if (upPressed) {
                    newTarget = PlayerCharacter.getUpAngle180();
                } else if (downPressed) {
                    newTarget = PlayerCharacter.getDownAngle180();
                } else {
                    newTarget = 180;
                }

            } else if (leftPressed) {
                if (upPressed) {
                    newTarget = PlayerCharacter.getUpAngle0();
                } else if (downPressed) {
                    newTarget = PlayerCharacter.getDownAngle0();
                } else {
                    newTarget = 0;
                }

            }
        } else {
            if (rightPressed) {

                if (upPressed) {
                    newTarget = PlayerCharacter.getUpAngle0();
                } else if (downPressed) {
                    newTarget = PlayerCharacter.getDownAngle0();
                } else {
                    newTarget = 0;
                }
            } else if (leftPressed) {
                if (upPressed) {
                    newTarget = PlayerCharacter.getUpAngle180();
                } else if (downPressed) {
                    newTarget = PlayerCharacter.getDownAngle180();
                } else {
                    newTarget = 180;
                }

            }
        }

        // Example: with machineGunLerpSpeed 10 and targetAngle 180, holding up alone moves the
        // angle 10 degrees per step and snaps it to 90 once the gap is within one step, so it
        // never overshoots. A speed of 0 never moves it.
        if (newTarget != -999) {
            float angleDiff = GeometryUtils.angleDifference(targetAngle, newTarget);
            float angleDelta = GeometryUtils.signOrPositive(angleDiff) * machineGunLerpSpeed;

            targetAngle = GeometryUtils.addAngles(targetAngle, angleDelta);
            angleDiff = GeometryUtils.angleDifference(targetAngle, newTarget);
            if (Math.abs(angleDiff) <= Math.abs(angleDelta)) {
                targetAngle = newTarget;
            }
        }
    }

    /**
     * Horizontal input tilts the body 10 degrees when moving the way it faces and -10 when
     * backing. Up then overrides to -10 and down to 0, so vertical input wins.
     */
    private void updateRotationTarget() {
        bodyRotTarget = 0;

        if (rightPressed || leftPressed) {
            if (facingDirection == movingDirection) {
                bodyRotTarget = 10;
            } else {
                bodyRotTarget = -10;
            }
        }

        if (upPressed) {
            bodyRotTarget = -10;
        } else if (downPressed) {
            bodyRotTarget = 0;
        }
    }

    /**
     * Zeroes the shared tuning; loadConfig refills it on the next construction.
     */
    public static void _initStatic() {
        machineGunOffset = 0.0F;
        machineGunDamage = 0.0F;
        missileDamage = 0.0F;
        bodyRotLerpSpeed = 0.0F;
        machineGunLerpSpeed = 0.0F;
        originalVelXLerpSpeed = 0.0F;
        swimSpeedHorizontal = 0.0F;
        swimSpeedVertical = 0.0F;
        maxHPSubmarine = 0.0F;
        maxAmmoSubmarine = 0;
        maxTimeToGetOut = 0.0F;
        maxTimeToTint = 0.0F;
    }

    private void updateDestructing() {
    }

    private void updateDie() {
        // Full gravity while dying, so the wreck falls instead of swimming.
        gravityFactor = 1;
        applyGravity(deltaTime);
    }

    /**
     * Moves and aims like updateSwim but never starts fire.
     */
    private void updateHurt() {


        if (isOnGround) {
            velocity.y = 0;
        }
        if (!canMoveForward) velocity.x = 0;
        updateMovement();
        // gravityFactor eases toward 0.1 by a factor of 0.1 each update, so gravity fades to a
        // weak pull.
        gravityFactor = GeometryUtils.lerp(gravityFactor, 0.1f, 0.1f);
        updateSwimAnim();
        updateRotationTarget();
    }

    /**
     * The turret overlay shows shoot while SHOOT is held and idle otherwise; aiming is updated in
     * the same pass.
     */
    private void updateSwimAnim() {
        if (shootPressed) {
            turretAnimation.setAnimation(GameConstants.OverlayAnim.SHOOT, false, -1);
        } else {
            turretAnimation.setAnimation(GameConstants.OverlayAnim.IDLE, false, -1);
        }

        updateGunAngle();
    }

    private void updateEnter() {

    }

    private void updateExit() {

    }

    private void updateReadyForEnter() {

    }

    /**
     * Anchors the turret skeleton to the body bone, so it follows the hull's animation, with the
     * entity's rotation.
     */
    private void updateBonePosition() {
        float x = bodyBone.getWorldX();
        float y = bodyBone.getWorldY();

        turretAnimation.applyRoot(x, y, rotation);
    }

    /**
     * Down plus jump starts leaving, while down alone only shows the prompt. The prompt is hidden
     * again once down is released while ridden and alive. Because canLoopFire needs down released,
     * jump with down exits instead of firing.
     */
    private void handleInput() {
        if (downPressed && !isTransitioning()) {

            if (jumpPressed) setMode(Mode.PLAYER_EXIT);
            else
                InputManager.showExitPrompt();
        } else if (isRidden() && !isDying()) {
            InputManager.hideExitPrompt();
        }
    }

    /**
     * The tint blink and the exitTimer countdown both start here. When exitTimer runs out,
     * updateTimers switches to DIE.
     */
    private void startDestructing() {
        currentHP = 0;
        InputManager.unfocus(controlHandler);
        activeVfx = VFX.createVFX(VFX.PLAYER_OUT, vfxBone.getWorldX(), vfxBone.getWorldY(), true, -1, 0, 2f, false, 1, 1, 1, 1, vfxBone, this, false, false);
        if (tintColor != null) tintColor.set(EnemyBase.hurtTint);
        tintTimer.restart();
        exitTimer.restart();

        GameEvents.playSoundAsyncDefault(365, true, this);
    }

    /**
     * Stops both timers and resets the tint, so neither the blink nor the countdown can fire
     * during death. When the death animation completes, the entity is removed.
     */
    private void startDie() {
        currentHP = 0;
        tintColor.set(1f, 1f, 1f, 1);
        tintTimer.stop();
        exitTimer.stop();
        turretAnimation.setAnimation(GameConstants.OverlayAnim.IDLE, false, -1);
        animation.setAnimation(deathAnimId, false, 1);
        bodyRotTarget = 0;
    }

    /**
     * Start hooks, run after mode is set; setMode pairs them with exitMode.
     */
    public void enterMode(Mode mode) {
        switch (mode) {
            case SWIM -> startSwim();
            case DIE -> startDie();
            case HURT -> startHurt();
            case READY_FOR_ENTER -> startReadyForEnter();
            case PLAYER_ENTER -> startEnter();
            case PLAYER_EXIT -> startExit();
            case DESTRUCTING -> startDestructing();
        }
    }

    @Override
    public float getCollisionWidth() {
        return collision.getWidth();
    }

    /**
     * The collider is built from the body skeleton, composite or grid as the global flag selects.
     */
    @Override
    public void createCollision() {
        if (GameConfigManager.useCompositeCollider) {
            collision = new CompositeCollider(animation.renderer.skeleton, this);
        } else {
            collision = new HitGrid(animation.renderer.skeleton);
        }
    }

    /**
     * Entering SWIM turns turret drawing on; paint only draws the turret while isFiring.
     */
    public final void startSwim() {
        animation.setAnimation(swimAnimId, false, -1);
        isFiring = true;
    }

    @Override
    public boolean isShooting() {
        return shootPressed;
    }

    public enum Mode {
        SWIM,
        DIE,
        HURT,
        PLAYER_EXIT,
        READY_FOR_ENTER,
        PLAYER_ENTER,
        DESTRUCTING;

        /**
         * Returns a new array on each call, in declaration order.
         */
        public static Mode[] all() {
            return new Mode[]{SWIM, DIE, HURT, PLAYER_EXIT, READY_FOR_ENTER, PLAYER_ENTER, DESTRUCTING};
        }
    }

    /**
     * Exit hooks for the mode being left. For PLAYER_ENTER and PLAYER_EXIT these finish boarding
     * and hand the rider back.
     */
    public void exitMode(Mode mode) {
        switch (mode) {
            case SWIM -> onSwimExit();
            case DIE -> onDie();
            case HURT -> onHurt();
            case READY_FOR_ENTER -> onReadyForEnter();
            case PLAYER_ENTER -> onEnterStart();
            case PLAYER_EXIT -> onExitStart();
            case DESTRUCTING -> onDestructing();
        }
    }

    /**
     * Distance from the collider's top (its minimum Y) to position. Y grows downward here, since
     * moving up lowers position.y.
     */
    @Override
    public float getTopOffset() {
        float localY = collision.getMinY();
        return position.y - localY;
    }

    @Override
    public void onRideFinished() {
        InputManager.focusHandler(controlHandler);
        GameplayView.getInstance().onLevelComplete();
    }

    public final void onSwimExit() {

    }

    /**
     * A zero target decays speed with a dead zone instead of a plain lerp, so it can settle at
     * rest. Otherwise speed eases toward the target by horizontalDecelInit.
     */
    public float computeHorizontalVelocity(float targetVelocity) {
        if (targetVelocity == 0) return GeometryUtils.lerpWithDeadZone(velocity.x, horizontalDecelInit);
        return GeometryUtils.lerp(velocity.x, targetVelocity, horizontalDecelInit);
    }

    public float computeVerticalVelocity(float targetVelocity) {
        if (targetVelocity == 0) return GeometryUtils.lerpWithDeadZone(velocity.y, verticalSpeedFactor);
        return GeometryUtils.lerp(velocity.y, targetVelocity, verticalSpeedFactor);
    }

    /**
     * Sends event 603 to the switch. The other object must be a Switch_v2 or the cast throws;
     * onCollision only calls this for ID 9992.
     */
    @Override
    public void activateSwitch(AnimatedGameObject other) {
        if (canInteract())
            ((Switch_v2) other).onExternalEvent(603, this);
    }

    /**
     * Blocked hits (immune, friendly, already hurt, dying or mid-transition) still send event 12
     * to a bullet. A landed non-fatal hit reduces HP, sends event 11 and enters HURT. A fatal hit
     * goes through die into DESTRUCTING.
     */
    @Override
    public void takeDamage(GameEntity obj, float damage, int type) {
        if (isImmune || isInvulnerable || isFriendly(obj) || isHurt() || isDying() || isTransitioning() || isInvulnerable) {
            if (obj != null && obj.isBullet) {
                obj.onExternalEvent(12, this);
            }
            return;
        }

        if (isFatalDamage(damage)) {
            die(obj, type, false, false);
        } else {
            applyDamage(damage);
            if (obj != null) {
                obj.onExternalEvent(11, this);
            }
            setMode(Mode.HURT);
        }
    }

    /**
     * Takes the camera only from the on-foot player, never from any other target.
     */
    @Override
    public void focusCamera() {
        if (CameraController.getTarget().ID == PlayerCharacter.PLAYER_ID) {
            CameraController.setTarget(this);
        }
    }

    /**
     * The snapshot is not read; only the collision layer switches back to the rideable-vehicle
     * one.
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
     * Flags the current effect, if any, for removal; activeVfx still holds its reference
     * afterward.
     */
    public void removeRideObject() {
        if (activeVfx != null) {
            activeVfx.setRemove(true);
        }
    }

    /**
     * Notifies the bullet component, not the entity, with event 12.
     */
    @Override
    public void rejectBullet(GameEntity b) {
        if (b != null && b.isBullet) {
            b.bullet.onExternalEvent(12, this);
        }
    }

    /**
     * Copied from position each update, after rotation is applied.
     */
    @Override
    public void savePosition() {
        anchorPosition.x = position.x;
        anchorPosition.y = position.y;
    }

    /**
     * disposed blocks re-entry during teardown and is cleared at the end, so a later call tears
     * down again. This class's fields are released before the superclass teardown runs.
     */
    @Override
    public void _deallocateClass() {
        if (disposed) return;
        disposed = true;

        if (configFile != null) configFile.dispose();
        configFile = null;

        if (tintTimer != null) tintTimer.dispose();
        tintTimer = null;

        if (exitTimer != null) exitTimer.dispose();
        exitTimer = null;

        mode = null;

        if (turretAnimation != null) turretAnimation.clearState();
        turretAnimation = null;

        bodyBone = null;
        centerBone = null;
        rotationBone = null;
        mgBone = null;
        missileBone = null;
        machineGunSlots = null;

        super._deallocateClass();
        disposed = false;
    }

    /**
     * SHOOT is consumed here and not passed on; other actions go to PlayerCharacter.
     */
    @Override
    public void onActionPressed(AG2Action action) {
        switch (action) {
            case SHOOT:
                shootPressed = true;
                return;
        }

        super.onActionPressed(action);
    }

    /**
     * When both directions on an axis are held, the later check wins: right over left, and down
     * over up.
     */
    public void setHorizontalAndVerticalTargets() {
        if (leftPressed) {
            movingDirection = -1;
            setHorizontalTarget();
        }
        if (rightPressed) {
            movingDirection = 1;
            setHorizontalTarget();
        }

        if (upPressed) {
            verticalDirection = -1;
            setVerticalTarget();
        }
        if (downPressed) {
            verticalDirection = 1;
            setVerticalTarget();
        }
    }

    /**
     * Spine events are dispatched on trackIndex alone; the event name is not read.
     */
    @Override
    public void animationEvent(int trackIndex, float time, String name) {
        if (trackIndex == 5) {
            facingDirection = -facingDirection;
        } else if (trackIndex == 100) {
            // Example: targetAngle 180, facing 1 and machineGunOffset 15 give direction (1, 0) and
            // sprite angle 180 - 180 = 0. The spawn point is offset from the body bone by
            // gunRadiusInit using 195 degrees, and the next shot uses 165.
            float mgAngle = targetAngle;

            float dirX = -GeometryUtils.cosDegrees(mgAngle) * facingDirection;
            float dirY = -GeometryUtils.sinDegrees(mgAngle);

            float spawnX = bodyBone.getWorldX() - (gunRadiusInit * GeometryUtils.cosDegrees(mgAngle + gunAngleInit));
            float spawnY = bodyBone.getWorldY() - (gunRadiusInit * GeometryUtils.sinDegrees(mgAngle + gunAngleInit));

            // Alternate between the two barrels
            gunAngleInit = -gunAngleInit;

            float angle = mgAngle;
            if (facingDirection == 1) {
                angle = 180 - mgAngle;
            }

            float multiplier = damageBoostActive ? PlayerCharacter.damageBoostMultiplier : 1;

            bulletData.setMotion(spawnX, spawnY, dirX, dirY, 1, 1, angle, machineGunDamage * multiplier, false, drawOrder + 1);

            PlayerTankMachineGunBullet.spawn(bulletData);
            // Each shot is counted for accuracy.
            GameProgress.accuracy.recordShot(ID, null);
        } else if (trackIndex == 10) {
            fireFromEvent();
        } else if (trackIndex == 60) {
            // Starts the ride effects and stops the looping sound at the position onProgress last
            // reported.
            rideEffects.begin();
            GameEvents.stopSoundInstance(365, eventTime);
        } else if (trackIndex == 65) {
            // Same handover as onExitStart, but it only happens if the submarine is still ridden,
            // and savedFlag is set. Here ride state is cleared after attach; in onExitStart it is
            // cleared before.
            if (isRidden()) {
                GameEvents.stopSoundInstance(365, eventTime);
                InputManager.focusAll();
                InputManager.pushDefaultInput();

                hasRider = false;
                Vector22 offset = new Vector22(missileBone.getWorldX(), missileBone.getWorldY());
                VehicleSwapper.EntitySnapshot snapshot = GameplayView.levelLoader.getSnapshot();
                snapshot.source = this;
                snapshot.savedIndex = type;
                snapshot.savedFlag = true;
                snapshot.savedExtraFlag = false;
                snapshot.positionOffset = offset;
                snapshot.mapInfo = entityMapInfo;

                GameplayView.levelLoader.attach(this);
                PowerUpManager.clearRideState();
                releaseRider();
            }

        } else if (trackIndex == 70) {
            // Ends firing: the sound stops, ride effects end and reset, and the turret is no
            // longer drawn.
            GameEvents.stopSoundInstance(365, eventTime);
            rideEffects.end();
            rideEffects.reset();
            isFiring = false;
        }
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // trackIndex is compared with the hashed animation ids, so here it names the animation
        // that finished.
        if (trackIndex == deathAnimId) {
            exitMode(Mode.DIE);
            setRemove(true);
        } else if (trackIndex == fireAnimId) {
            // Fire repeats while jump is held, down is released and ammoLimit is non-zero;
            // otherwise the submarine returns to swim.
            if (canLoopFire()) {
                animation.setAnimation(fireAnimId, true, 1);
            } else {
                animation.setAnimation(swimAnimId, false, -1);
            }
        } else if (trackIndex == enterAnimId) {
            // If facing differs from the spawn facing, turn plays first and its completion enters
            // SWIM.
            if (facingDirection != initialFacing) {
                animation.setAnimation(turnAnimId, true, 1);
            } else {
                setMode(Mode.SWIM);
            }
        } else if (trackIndex == turnAnimId) {
            setMode(Mode.SWIM);
        } else if (trackIndex == hurtAnimId) {
            setMode(Mode.SWIM);
        } else if (trackIndex == exitAnimId) {
            // Exit ends in READY_FOR_ENTER while HP remains. At 0 HP the countdown is stopped
            // first, so its expiry cannot switch to DIE a second time.
            if (currentHP > 0) {
                setMode(Mode.READY_FOR_ENTER);
            } else {
                exitTimer.stop();
                setMode(Mode.DIE);
            }
        }
    }


    @Override
    public void initState() {
        enterSubmarine();
    }

    public void applyRotation() {
        // Body rotation eases toward the tilt target, while the turret bone takes targetAngle
        // directly because updateGunAngle already stepped it.
        rotation = GeometryUtils.lerp(rotation, bodyRotTarget, bodyRotLerpSpeed);
        rotationBone.setRotation(targetAngle);
    }

    /**
     * movementLocked zeroes the target, so the hull slows to rest rather than stopping at once.
     */
    public void setHorizontalTarget() {
        targetVelX = swimSpeedHorizontal;

        if (movementLocked) {
            targetVelX = 0;
        }
    }

    @Override
    public float getFeetOffset() {
        // Distance from position to the collider's bottom (its maximum Y); update stores it in
        // feetOffset at the end.
        return collision.getMaxY() - position.y;
    }

    @Override
    public void onHide() {

    }

    public void resetTargets() {
        targetVelX = 0f;
        targetVelY = 0f;
    }

    @Override
    public void onShow() {

    }

    public void setVerticalTarget() {
        targetVelY = swimSpeedVertical;

        if (movementLocked) {
            targetVelY = 0;
        }
    }

    @Override
    public void equipGun(Gun gun) {

    }

    /**
     * slot is read as an angle in degrees. Example, slot 0: facing 1 gives direction (1, 0) and
     * sprite angle -180, while facing -1 gives (-1, 0) and angle 0. Damage here is missileDamage
     * with the boost, stored in both spreadY and endSpeed.
     */
    public final void fireMachineGunSlot(int slot) {
        float mgX = mgBone.getWorldX();
        float mgY = mgBone.getWorldY();
        float mgAngle = slot;
        float dirX = GeometryUtils.cosDegrees(mgAngle);
        float dirY = -GeometryUtils.sinDegrees(mgAngle);

        float angle = (facingDirection == -1) ? mgAngle : (slot - 180);

        bulletData.spreadY = bulletData.endSpeed = missileDamage * (damageBoostActive ? PlayerCharacter.damageBoostMultiplier : 1);
        bulletData.setMotion(mgX, mgY, dirX * facingDirection, dirY * facingDirection, getScaleX(), getScaleY(), angle, bulletData.endSpeed, false, drawOrder + 1);

        LaserBullet.spawn(bulletData);
        GameProgress.accuracy.recordShot(ID, null);
    }

    /**
     * Always horizontal: facing -1 uses 0 degrees and fires toward negative X, and facing 1 uses
     * 180 degrees and fires toward positive X.
     */
    public final void fireMissile() {
        float mgX = mgBone.getWorldX();
        float mgY = mgBone.getWorldY();
        float mgAngle = (facingDirection == -1) ? 0 : 180;
        float dirX = -GeometryUtils.cosDegrees(mgAngle);
        float dirY = GeometryUtils.sinDegrees(mgAngle);

        bulletData.spreadY = bulletData.endSpeed = missileDamage * (damageBoostActive ? PlayerCharacter.damageBoostMultiplier : 1);
        bulletData.setMotion(mgX, mgY, dirX, dirY, getScaleX(), getScaleY(), mgAngle, bulletData.endSpeed, false, drawOrder + 1);

        RoundingBullet.create2(bulletData);
        GameProgress.accuracy.recordShot(ID, null);
    }

    @Override
    public boolean canInteract() {
        return true;
    }

    /**
     * Chooses the weapon by type; any other type fires nothing.
     */
    public final void fireFromEvent() {
        if (type == 51) {
            fireMachineGuns();
        } else if (type == 52) {
            fireMissile();
        }
    }

    public final boolean canLoopFire() {
        return jumpPressed && !downPressed && ammoLimit != 0;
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
     * One bullet per entry in machineGunSlots; an empty array fires nothing.
     */
    public final void fireMachineGuns() {
        for (int slot : machineGunSlots) {
            fireMachineGunSlot(slot);
        }
    }

    @Override
    public void onActionReleased(AG2Action action) {

        switch (action) {
            case SHOOT:
                shootPressed = false;
                return;
        }

        super.onActionReleased(action);
    }

    /**
     * Example: movingDirection -1 and velocity.x 120 move position.x by -120 * deltaTime.
     * setDeltaTime fixes deltaTime, so the step per update is constant for a given speed.
     */
    public void move() {
        //Horizontal movement
        velocity.x = computeHorizontalVelocity(targetVelX);
        position.x = position.x + (velocity.x * movingDirection * deltaTime);

        //Vertical movement
        velocity.y = computeVerticalVelocity(targetVelY);
        position.y = position.y + (velocity.y * verticalDirection * deltaTime);
    }

    /**
     * mode must be non-null here. initState sets it at construction, but _deallocateClass nulls
     * it, and a switch on null throws.
     */
    public void updateMode() {
        switch (mode) {
            case SWIM -> updateSwim();
            case DIE -> updateDie();
            case HURT -> updateHurt();
            case READY_FOR_ENTER -> updateReadyForEnter();
            case PLAYER_ENTER -> updateEnter();
            case PLAYER_EXIT -> updateExit();
            case DESTRUCTING -> updateDestructing();
        }
    }

    @Override
    public boolean onCollision(AnimatedGameObject other) {
        // Returns false in every branch. A player touching the empty submarine in READY_FOR_ENTER
        // is offered the ride only if it can interact, is not riding and no countdown runs; any
        // other object goes to handleCollision.
        if (other.ID == 9992) {
            activateSwitch(other);
        } else if (other.ID == PlayerCharacter.PLAYER_ID && mode == Mode.READY_FOR_ENTER) {
            final PlayerCharacter player = (PlayerCharacter) other;
            if (player.canInteract() && !isExiting() && !player.isRidden()) {
                player.rideableVehicle = this;
                InputManager.showRideControls();
            }
        } else {
            handleCollision(other);
        }

        return false;
    }

    @Override
    public boolean isDying() {
        // Both destruction and death count as dying, which blocks damage and keeps the exit prompt
        // from being hidden.
        return mode == Mode.DIE || mode == Mode.DESTRUCTING;
    }

    /**
     * The tint is set after drawing, so a color change shows from the next paint on.
     */
    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector22 cameraPosition) {
        if (hidden) return;

        //Draw submarine body
        SpineSkeleton.drawWithLayer(polyBatch, animation.renderer.skeleton, cameraPosition);

        //Draw machine gun turret
        if (isFiring) {
            SpineSkeleton.drawWithLayer(polyBatch, turretAnimation.renderer.skeleton, cameraPosition);
        }

        if (tintColor != null)
            animation.renderer.skeleton.setColor(tintColor);
        if (tintColor != null)
            turretAnimation.renderer.skeleton.setColor(tintColor);

    }

    @Override
    public void paintDebug(PolygonSpriteBatch polyBatch, Vector22 cameraPosition) {
        if (DebugManager.topLevelDebug) {
            DebugOverlay.recordValueA("anim", PlatformService.getCachedString(animation.currentAnimation));
            DebugOverlay.recordValueA("collH", collision.getHeight());
            DebugOverlay.recordValueA("pos: ", position);
            collision.draw(polyBatch, cameraPosition);
        }
    }

    @Override
    public boolean isRidden() {
        return hasRider;
    }

    @Override
    public void updateTimers() {
        // Each time tintTimer fires, the tint toggles: scarlet goes to white, and any other color
        // goes to EnemyBase.hurtTint.
        if (tintTimer.advance(deltaTime)) {
            if (tintColor.equals(Color.SCARLET)) {
                tintColor.set(1f, 1f, 1f, 1);
            } else {
                tintColor.set(EnemyBase.hurtTint);
            }
        }

        if (exitTimer.advance(deltaTime)) {
            setMode(Mode.DIE);
        }

        // Restart the tint blinking with a 0.13 interval near the end of the exit time
        if (exitTimer.getElapsedFrames() == maxTimeToGetOut * 60 - 120) {
            tintTimer = new CountdownTimer(0.13f);
            tintTimer.restart();
        }

        updateBlink();
        updateImmunity();
        updateDamageFlash();
        updateStatus();
    }

    @Override
    public void onProgress(int animationID, long position, float lastFrameTime) {
        // Only the playback position is kept; animationEvent uses it to stop the looping sound
        // instance.
        eventTime = position;
    }

    public final void updateSwim() {
        if (isOnGround) {
            velocity.y = 0;
        }
        if (!canMoveForward) velocity.x = 0;

        updateMovement();
        gravityFactor = GeometryUtils.lerp(gravityFactor, 0.1f, 0.1f);
        updateSwimAnim();
        updateRotationTarget();

        if (canLoopFire()) {
            animation.setAnimation(fireAnimId, false, 1);
        }
    }

    @Override
    public void setDeltaTime(float ignored) {
        // The passed frame time is ignored; every update advances by fixedDeltaTime.
        super.setDeltaTime(fixedDeltaTime);
    }

    /**
     * The old mode's exit hook runs before the field changes and the new mode's start hook after
     * it. Setting the same mode again reruns both.
     */
    public void setMode(Mode mode) {
        exitMode(this.mode);
        this.mode = mode;
        enterMode(mode);
    }

    @Override
    public void update() {
        // Keeps the root and barrel bones at the entity's scale before animation and flipping are
        // applied.
        if (rootBone != null) {
            rootBone.setScaleX(getScaleX());
            rootBone.setScaleY(getScaleY());

            barrelBone.setScaleX(getScaleX());
            barrelBone.setScaleY(getScaleY());
        }

        // Input and the ground probe come before the mode handler that moves the hull. The turret
        // is anchored, both skeletons are flipped for facing 1, and rotation is applied only after
        // movement. Timers run after the collision bounds are refreshed.
        preUpdate();
        updateInput();
        checkGround();
        if (isRidden()) updateRider();
        updateMode();

        handleInput();
        updateBonePosition();

        SpineSkeleton.setFlipX(animation.renderer.skeleton, facingDirection == 1);
        SpineSkeleton.setFlipX(turretAnimation.renderer.skeleton, facingDirection == 1);

        applyRotation();

        savePosition();
        animation.updatePosition();
        collision.updateBounds();
        updateTimers();
        updateAttachments();

        updateBounds();
        postUpdate();

        if (rideEffects != null) rideEffects.update();
        feetOffset = getFeetOffset();

    }

    @Override
    public void die(GameEntity obj, int type, boolean ignored1, boolean ignored2) {
        // The two flags are ignored. Unless immune or invulnerable, death always begins with
        // DESTRUCTING rather than DIE.
        if (isImmune || isInvulnerable) return;
        setMode(Mode.DESTRUCTING);
    }

    @Override
    public void delayedUpdate() {

    }

    public void checkGround() {
        // forceStop stops movement for one update only, since it is cleared right after use.
        canMoveForward = canMoveTo(movingDirection);
        if (!canMoveForward || forceStop) {
            stopMovement();
        }
        forceStop = false;
    }

    // Probes the level collider in front of the hull and clamps the position against walls
    public boolean canMoveTo(float dirX) {
        // Probe point: half the hull width ahead in dirX plus one update's horizontal speed, and
        // velocity.y above position.
        float width = getCollisionWidth();
        final float offset = width / 2 * dirX;
        tmpX = position.x + offset + velocity.x * dirX;
        tmpY = position.y - (velocity.y);

        Collider2 current = LevelManager.getInstance().getTopmostAtMasked(tmpX, tmpY, Collider2.FLAG_IGNORE_PLAYER);

        // No collider, or a skippable, no-collision-hurt or top-and-side-ignoring collider, allows
        // the move. A hurt collider deals its damage (type 2 if shock, else 1) and also allows it.
        if (current == null) return true;

        if (current.skippable) return true;
        if (current.hurtNoCollisionCollider) return true;
        if (current.hurtCollider) {
            int collisionType = (current.shock) ? 2 : 1;
            takeDamage(null, current.damage, collisionType);
            return true;
        } else if (current.ignoresTopAndSideCollision) {
            return true;
        }

        // Example: width 100, dirX 1, position.x 400 and nearest wall edge 440. The front edge at
        // 450 passes 440, so position.x is clamped to 390 and the move is refused; with dirX -1
        // the same test runs mirrored by the sign.
        float[] intersections = current.getXIntersectionsAtY(tmpY);
        float x = GeometryUtils.nearestValue(intersections, position.x);

        if (((position.x + offset) * dirX) > (x * dirX)) {
            position.x = x - (offset);

            if (current.hurtCollider) {
                int collisionType = (current.shock) ? 2 : 1;
                takeDamage(null, current.damage, collisionType);
            }

            return false;
        }


        return true;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void resetGameObject() {

    }

    public static void _deallocateStatic() {

    }
}
