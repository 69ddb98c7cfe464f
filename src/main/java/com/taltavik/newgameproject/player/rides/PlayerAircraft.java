/*
 * Runs a rideable flying vehicle that the player boards. It is built from a body skeleton and a
 * gun overlay skeleton, both driven by a Mode state machine. Construction reads the shared tuning
 * values from a CSV in configure(), then builds timers, HP and ammo from them and enters
 * PLAYER_ENTER through initState(). Each update() probes terrain, runs the handler for the current
 * mode, pins the overlay to the body's root bone, flips and rotates both skeletons and advances
 * the timers. Mode changes go through changeMode, which runs exitMode for the old mode and then
 * enterMode for the new one, while animation completions and animation events drive further
 * transitions and spawn bullets. Leaving the vehicle fills the level loader's VehicleSwapper
 * snapshot and attaches this object so an on-foot character can be built from it.
 */
package com.taltavik.newgameproject.player.rides;

import com.taltavik.platform.SpineSkeleton;
import app.core.PlatformService;
import app.bullet.BaseBullet;
import app.bullet.TrailSettings;
import collision.Collider2;
import collision.HitGrid;
import app.controls.InputManager;
import app.debug.DebugManager;
import app.debug.DebugOverlay;
import app.enemies.EnemyBase;
import app.menu.GameplayView;
import app.config.ValueListener;
import playerbullets.AircraftMissile;
import playerbullets.PlayerTankMachineGunBullet;
import app.gameobjects.PlayerCharacter;
import app.gameobjects.PlayerProgress;
import app.gameobjects.PlayerStateMachine;
import app.gameobjects.VehicleSwapper;
import app.powerups.PowerUpManager;
import app.weapons.Gun;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import app.entities.SpineLoader;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.BoneExplosionEffect;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.platform.inputmapping.AG2Action;
import camera.CameraController;

/**
 * The aircraft's behaviour is split by Mode into enter hooks (enterMode), per-frame hooks
 * (updateByMode) and exit hooks (exitMode). The static fields are shared by every instance and are
 * overwritten by each constructor through configure().
 */
public class PlayerAircraft extends PlayerCharacter implements ValueListener
{
    /**
     * Angle in degrees added to the turret angle when placing a machine-gun bullet. It is copied
     * into gunAngleOffset, whose sign animationEvent flips after every shot.
     */
    public static float machineGunOffset;

    /**
     * Lerp factor applied to the body rotation each frame in applyRotation.
     */
    public static float bodyRotLerpSpeed;
    /**
     * Degrees the turret turns per aimTurret call. It is a fixed step, not a fraction of the
     * remaining angle.
     */
    public static float machineGunLerpSpeed;
    /**
     * Source of the final horizontalLerpSpeed, which is captured in the constructor after
     * configure() has set it.
     */
    public static float originalVelXLerpSpeed;

    public static float machineGunDamage;
    public static float missileDamage;

    public static float flySpeedHorizontal;
    public static float flySpeedVertical;

    public static float maxHPAircraft;
    public static int maxAmmoAircraft;
    public static float maxTimeToGetOut;
    public static float maxTimeToTint;

    /**
     * Zeroes every static tuning value. configure() refills them from the CSV when an aircraft is
     * constructed.
     */
    public static void _initStatic()
    {
        machineGunOffset = 0;

        bodyRotLerpSpeed = 0;
        machineGunLerpSpeed = 0;
        originalVelXLerpSpeed = 0;

        machineGunDamage = 0;
        missileDamage = 0;

        flySpeedHorizontal = 0;
        flySpeedVertical = 0;

        maxHPAircraft = 0;
        maxAmmoAircraft = 0;
        maxTimeToGetOut = 0;
        maxTimeToTint = 0;
    }


    public Mode mode;

    public CountdownTimer tintTimer;
    public CountdownTimer deathTimer;
    public CountdownTimer impactTimer;

    public SpineAnimation overlayAnimation;
    public Bone rootBone;
    public Bone effectBone;
    public Bone gunBone;
    public Bone turretBone;
    public EnemyConfig config;
    public Bone exitBone;
    public float turretAngle;
    /**
     * Fixed per instance at construction. Later edits to the static originalVelXLerpSpeed do not
     * reach an existing aircraft.
     */
    public final float horizontalLerpSpeed;
    public float verticalLerpSpeed = 0.1F;
    public float targetVelX;
    /**
     * Facing taken from the constructor's entityIndex argument. When the enter animation ends, a
     * facing that differs from it sends the aircraft to idle before FLY.
     */
    public int spawnFacing;
    public int ammo;
    /**
     * Sign applied to velocity.y in move: -1 while up was last pressed, 1 for down. targetVelY
     * itself holds only a magnitude.
     */
    public float verticalDirection;
    /**
     * Set from the map attribute trapPlayerInVehicle. While true, updateExitTrigger returns at
     * once, so the player can neither see the exit prompt nor exit.
     */
    public boolean playerTrapped;

    public float respawnMoveSpeed;
    /**
     * True when the constructor was told to start with the player inside. Death then leads to
     * respawn or game over instead of removal, and animation events 60, 65 and 70 are ignored.
     */
    public boolean startedWithPlayer;
    /**
     * Sound instance id received through onProgress. It is passed to stopSoundInstance together
     * with sound 365 in animationEvent.
     */
    public long eventId;
    /**
     * Missile readiness flag. It is set on entering and when impactTimer (1 second) expires, and
     * cleared on each missile shot, giving at most one missile per timer period.
     */
    public boolean impactPending;
    public boolean overlayVisible;

    /**
     * Hashed animation names. animationStateComplete compares its trackIndex argument against
     * these values.
     */
    public int idleAnim, flyAnim, hurtAnim, dieAnim, enterAnim, readyAnim, exitAnim;

    public VFXData bulletImpactVFX;
    /**
     * Gravity held while READY_FOR_ENTER replaces it with 0.05; finishReadyForEnter puts it back.
     */
    public float savedGravity;

    /**
     * Distance from the gun bone to the gunTip bone, measured once at construction. It is the
     * radius used to place machine-gun bullets around the root bone.
     */
    public float gunOffsetDistance;
    public float gunAngleOffset;

    public float targetRotation;
    public float moveScale = 1;
    public float targetVelY;

    /**
     * Builds an aircraft without a rider inside by delegating with startWithRide false.
     */
    public PlayerAircraft(int type, int entityIndex, TrailSettings bullet)
    {
        this(type, entityIndex, bullet, false);
    }

    /**
     * The order of steps matters. Bones can only be looked up after the body animation exists,
     * collision needs the skeleton, and configure() must run before the timers, HP, ammo and
     * horizontalLerpSpeed, because those read the statics it fills.
     */
    public PlayerAircraft(int type, int entityIndex, TrailSettings bullet, boolean startWithRide)
    {
        super(type, bullet, null);
        // The ride's skeleton (placeholder art) is Images/GameObjects/Player/Aircraft; the gun overlay (AircraftGun) plays its idle and shoot.
        SpineLoader rideSkeleton = new SpineLoader("Images/GameObjects/Player/Aircraft/", 1);
        animation = new SpineAnimation(this, rideSkeleton);
        overlayAnimation = new SpineAnimation(this, new SpineLoader("Images/GameObjects/Player/AircraftGun/", 1));
        Skeleton body = animation.renderer.skeleton;
        rootBone = body.getRootBone(); gunBone = body.findBone("gun"); gunTipBone = body.findBone("gunTip"); turretBone = body.findBone("turret");
        vfxBone = body.findBone("vfx"); effectBone = body.findBone("missile"); exitBone = body.findBone("exit");
        idleAnim = PlatformService.hashString("idle"); flyAnim = PlatformService.hashString("fly"); hurtAnim = PlatformService.hashString("hurt");
        dieAnim = PlatformService.hashString("die"); enterAnim = PlatformService.hashString("enter"); readyAnim = PlatformService.hashString("ready"); exitAnim = PlatformService.hashString("exit");
        createCollision();
        // Ridden, the aircraft is the player for collisions (switches, pickups, enemy bullets).
        collision.setAnimationName("playerLayer");
        impactTimer = new CountdownTimer(1f);
        // The world's player is read through its state machine (StateTrigger), whichever body it has.
        stateMachine = new PlayerStateMachine(this);

        // Enters PLAYER_ENTER directly. impactTimer was created just above, so the enter hooks can
        // already use it.
        initState();
        configure();
        BaseBullet.createAircraftMissilePool();

        tintTimer = new CountdownTimer(maxTimeToTint);
        deathTimer = new CountdownTimer(maxTimeToGetOut);
        tintColor = new Color(Color.WHITE);
        tintColor.set(1.0f, 1.0f, 1.0f, 1.0f);
        flashTimer = new CountdownTimer(0.032f);
        // Read only now, because configure() has just set originalVelXLerpSpeed.
        horizontalLerpSpeed = originalVelXLerpSpeed;

        currentHP = maxHPAircraft;
        maxHP = maxHPAircraft;
        ammo = maxAmmoAircraft;
        spawnFacing = entityIndex;

        damage = machineGunDamage;

        applyConfig(config);

        gameOverTimer = new CountdownTimer(1f);
        explosionEffect = new BoneExplosionEffect(this, new int[]{VFX.SMALL_BLAST}, VFX.SMALL_BLAST, 0.2f, animation.renderer.skeleton.getBones());

        // A ride that starts occupied marks the player as inside from frame one and takes the
        // respawn or game-over path on death.
        if (startWithRide)
        {
            startedWithPlayer = true;
            playerInside = true;
        }

        overlayAnimation.applyRoot(position.x, position.y, rotation);
        // Measured after the overlay root is placed, from the bones' current world positions. If
        // the gun or gunTip bone were missing from the skeleton, this line would fail.
        gunOffsetDistance = GeometryUtils.distance(gunBone.getWorldX(), gunBone.getWorldY(), gunTipBone.getWorldX(), gunTipBone.getWorldY());
        gunAngleOffset = machineGunOffset;

        BaseBullet.createPlayerMachineGunPool();
    }

    /**
     * Loads the config file only when none is set yet, then parses every key. A missing or
     * non-numeric entry makes the parse throw, which aborts construction. Several values are
     * static, and hurtBlinkTime is written on PlayerCharacter, so they apply to all characters
     * that read them.
     */
    private void configure()
    {
        if (config == null)
        {
            config = new EnemyConfig("Configs/GameObjects/Player/PlayerAircraft.csv");
        }

        flySpeedHorizontal = Float.parseFloat(((String) config.config.get("flySpeedHorizontal")));
        flySpeedVertical = Float.parseFloat(((String) config.config.get("flySpeedVertical")));

        PlayerAircraft.maxHPAircraft = Float.parseFloat(((String) config.config.get("maxHPAircraft")));
        PlayerAircraft.maxAmmoAircraft = Integer.parseInt(((String) config.config.get("maxAmmoAircraft")));

        bodyRotLerpSpeed = Float.parseFloat(((String) config.config.get("bodyRotLerpSpeed")));

        machineGunLerpSpeed = Float.parseFloat(((String) config.config.get("machineGunLerpSpeed")));

        PlayerAircraft.maxTimeToGetOut = Float.parseFloat(((String) config.config.get("maxTimeToGetOut")));
        PlayerAircraft.maxTimeToTint = Float.parseFloat(((String) config.config.get("maxTimeToTint")));

        PlayerAircraft.originalVelXLerpSpeed = Float.parseFloat(((String) config.config.get("originalVelXLerpSpeed")));
        respawnMoveSpeed = Float.parseFloat(((String) config.config.get("respawnMoveSpeed")));

        machineGunDamage = Float.parseFloat(((String) config.config.get("machineGunDamage")));
        missileDamage = Float.parseFloat(((String) config.config.get("missileDamage")));

        PlayerCharacter.hurtBlinkTime = Float.parseFloat(((String) config.config.get("hurtBlinkTime")));
        machineGunOffset = Float.parseFloat(((String) config.config.get("machineGunOffset")));
        // Impact effect that fireMachineGunEffect attaches to each missile.
        bulletImpactVFX = VFXData.parseSpec((String) config.config.get("bulletImpactVFX"));
    }

    /**
     * Besides the base map data, a trapPlayerInVehicle attribute equal to the exact string "true"
     * locks the rider in. A missing attribute defaults to "false".
     */
    @Override
    public void applyMapData(MapObjectData objectData, boolean isShownByType)
    {
        super.applyMapData(objectData, isShownByType);
        if (((String) objectData.attributes.getOrDefault("trapPlayerInVehicle", "false")).equals("true"))
        {
            playerTrapped = true;

            InputManager.focusAll();
            InputManager.hideExitPrompt();

        }
    }

    @Override
    public void onCreatedAllObjects()
    {
        super.onCreatedAllObjects();
        // Shows the ride icon only once all level objects exist, and only for an aircraft that
        // begins with the player aboard.
        if (startedWithPlayer)
        {
            PowerUpManager.showRideIcon(type, false);
        }
    }

    /**
     * Loops the fly animation and shows the gun overlay again, which finishPlayerDeath and some
     * death events hide.
     */
    public final void startFly()
    {
        animation.setAnimation(flyAnim, false, -1);
        overlayVisible = true;

    }

    /**
     * Plays hurt once. Its completion returns the aircraft to FLY in animationStateComplete, and
     * while the mode is HURT, takeDamage ignores further hits.
     */
    public final void startHurt()
    {
        animation.setAnimation(hurtAnim, false, 1);
        startBlink();
        startInvulnerability();

    }


    /**
     * Enter hooks, run by changeMode after mode has been assigned, and by beginEnter.
     */
    public void enterMode(Mode mode)
    {
        switch (mode)
        {
            case FLY:
                startFly();
                break;
            case DIE:
                onDieStart();
                break;
            case PLAYER_EXIT:
                startExit();
                break;
            case READY_FOR_ENTER:
                startReadyForEnter();
                break;
            case PLAYER_ENTER:
                updateEnterStart();
                break;
            case HURT:
                startHurt();
                break;
            case DESTRUCTING:
                onDestructingStart();
                break;
            case RESPAWN:
                startRespawn();
                break;
        }
    }

    @Override
    public float getCollisionWidth()
    {
        return collision.getWidth();
    }

    /**
     * Runs on entering PLAYER_ENTER despite its name. It marks the rider inside and removes any
     * player-in effect left from READY_FOR_ENTER.
     */
    public final void updateEnterStart()
    {
        InputManager.focusAll();
        playerInside = true;
        removeEffect();
        animation.setAnimation(enterAnim, false, 1);
        animation.updatePosition();
    }

    /**
     * When exitAnim completes, animationStateComplete picks READY_FOR_ENTER if HP remains, or DIE
     * if not.
     */
    public final void startExit()
    {
        animation.setAnimation(exitAnim, false, 1);
        overlayAnimation.setAnimation(GameConstants.OverlayAnim.IDLE, false, -1);
    }

    @Override
    public void createCollision()
    {
        collision = new HitGrid(animation.renderer.skeleton);
    }

    /**
     * Shows the player-in effect only while the death countdown is not running. Gravity is saved
     * before it is replaced with a weak 0.05, so the empty aircraft sinks slowly until boarded;
     * this order is required or finishReadyForEnter would restore 0.05.
     */
    public final void startReadyForEnter()
    {
        if (!isDeathTimerDone())
        {
            effect = VFX.createVFX(VFX.PLAYER_IN, vfxBone.getWorldX(), vfxBone.getWorldY(), true, -1, 0, 2f, false, 1, 1, 1, 1, vfxBone, this, false, false);
        }
        animation.setAnimation(readyAnim, false, -1);
        savedGravity = gravity;
        gravity = 0.05f;
    }

    @Override
    public boolean isShooting()
    {
        return shootPressed;
    }

    /**
     * Places the aircraft one body width left of the camera's left edge at the camera's vertical
     * centre. For example, a camera left of 1000 and a width of 200 give x 800. updateRespawn then
     * flies it in.
     */
    public final void startRespawn()
    {
        position.x = CameraController.getLeft() - animation.getWidth();
        position.y = CameraController.getCenterY();
        currentHP = maxHP;
        overlayVisible = true;
        isHidden = false;
        updateHP(99.0f);
        animation.setAnimation(flyAnim, false, -1);
    }

    /**
     * Starts the empty-wreck countdown. Input is released, the hurt tint starts, tintTimer toggles
     * the tint and deathTimer forces DIE in updateTimers when it runs out.
     */
    public final void onDestructingStart()
    {
        currentHP = 0;
        InputManager.unfocus(controlHandler);
        effect = VFX.createVFX(VFX.PLAYER_OUT, vfxBone.getWorldX(), vfxBone.getWorldY(), true, -1, 0, 2f, false, 1, 1, 1, 1, vfxBone, this, false, false);
        if (tintColor != null)
        {
            tintColor.set(EnemyBase.hurtTint);
        }
        tintTimer.restart();
        deathTimer.restart();
        GameEvents.playSoundAsyncDefault(365, true, this);
    }

    /**
     * Clears the tint and both countdowns so updateTimers cannot re-trigger DIE. A ride that
     * started with the player finishes death at once, while other aircraft wait for dieAnim to
     * complete and remove themselves.
     */
    public final void onDieStart()
    {
        currentHP = 0;
        tintColor.set(1.f, 1.f, 1.f, 1.f);
        tintTimer.stop();
        deathTimer.stop();
        overlayAnimation.setAnimation(GameConstants.OverlayAnim.IDLE, false, -1);
        animation.setAnimation(dieAnim, false, 1);
        if (startedWithPlayer)
        {
            finishPlayerDeath();
        }
    }

    public final void finishImpact()
    {
        removeEffect();
    }

    public final void startDestructingEmpty()
    {
    }

    public final void noOpFly()
    {
    }

    /**
     * Distance from the collision box's minimum Y up to position. checkCeiling adds it to place
     * the aircraft just clear of a ceiling.
     */
    @Override
    public float getTopOffset()
    {
        float ph = collision.getMinY();
        return position.y - ph;
    }

    @Override
    public void updateCollisions()
    {
        return;
    }

    public final void noOpHurt()
    {
    }

    /**
     * Exit hooks, run by changeMode for the mode being left.
     */
    public void exitMode(Mode mode)
    {
        switch (mode)
        {
            case FLY:
                noOpFly();
                break;
            case DIE:
                startDestructingEmpty();
                break;
            case PLAYER_EXIT:
                exitPlayerVehicle();
                break;
            case READY_FOR_ENTER:
                finishReadyForEnter();
                break;
            case PLAYER_ENTER:
                enterPlayerVehicle();
                break;
            case HURT:
                noOpHurt();
                break;
            case DESTRUCTING:
                finishImpact();
                break;
            case RESPAWN:
                finishRespawn();
                break;
        }
    }

    /**
     * Shows the ride icon once the enter sequence is over.
     */
    public final void enterPlayerVehicle()
    {
        PowerUpManager.showRideIcon(type);
    }

    @Override
    public void onRideFinished()
    {
        InputManager.focusHandler(controlHandler);
        GameplayView.getInstance().onLevelComplete();
    }

    @Override
    public void onDestroy()
    {
    }

    /**
     * Runs on leaving PLAYER_EXIT. It fills the loader's shared snapshot, with the exit bone's
     * world position as the drop point or null when the skeleton has no exit bone, so the on-foot
     * character can be rebuilt from this ride's map data.
     */
    public final void exitPlayerVehicle()
    {
        InputManager.focusAll();
        InputManager.pushDefaultInput();

        playerInside = false;

        VehicleSwapper.EntitySnapshot rideInfo = GameplayView.levelLoader.getSnapshot();
        if (exitBone != null)
        {
            rideInfo.positionOffset = new Vector22(exitBone.getWorldX(), exitBone.getWorldY());
        }
        else
        {
            rideInfo.positionOffset = null;
        }
        rideInfo.source = this;
        rideInfo.savedIndex = type;
        rideInfo.savedFlag = false;
        rideInfo.savedExtraFlag = false;
        // The character on foot is built from the ride's map data, as the tank and the submarine hand over theirs.
        rideInfo.mapInfo = entityMapInfo;
        PowerUpManager.clearRideState();
        GameplayView.levelLoader.attach(this);
        detachPlayer();
    }

    /**
     * Pairs with startReadyForEnter: removes its effect and restores the saved gravity.
     */
    public final void finishReadyForEnter()
    {
        removeEffect();
        gravity = savedGravity;
    }

    public final void finishRespawn()
    {
        startInvulnerability();
    }

    /**
     * velocity.x holds only a speed; move applies movingDirection. With no target, the speed
     * decays through the dead-zone lerp; otherwise it eases toward the target by
     * horizontalLerpSpeed.
     */
    public float lerpVelocityX(float targetVelX)
    {
        if (targetVelX == 0)
        {
            return GeometryUtils.lerpWithDeadZone(velocity.x, horizontalLerpSpeed);
        }

        return GeometryUtils.lerp(velocity.x, targetVelX, horizontalLerpSpeed);
    }

    /**
     * Same scheme as the horizontal case, using the fixed verticalLerpSpeed of 0.1.
     */
    public float lerpVelocityY(float targetVelY)
    {
        if (targetVelY == 0)
        {
            return GeometryUtils.lerpWithDeadZone(velocity.y, verticalLerpSpeed);
        }

        return GeometryUtils.lerp(velocity.y, targetVelY, verticalLerpSpeed);
    }

    /**
     * Sets the mode without running exitMode, because the constructor has no previous mode to
     * leave.
     */
    public final void beginEnter()
    {
        enterMode(mode = Mode.PLAYER_ENTER);
    }

    /**
     * Treats top as smaller than bottom, so Y grows downward. With the camera locked, only real
     * overlap counts; otherwise an occupied aircraft counts as inside even when off-screen.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect cameraBound)
    {
        if (CameraController.isLocked())
        {
            return left < cameraBound.right && right > cameraBound.left && top < cameraBound.bottom && bottom > cameraBound.top;
        }
        else if (isPlayerInside() || (left < cameraBound.right && right > cameraBound.left && top < cameraBound.bottom && bottom > cameraBound.top))
            return true;

        return false;
    }


    /**
     * isActive here always returns true, so every switch touched receives event 603 with this
     * aircraft as the source.
     */
    @Override
    public void activateSwitch(AnimatedGameObject other)
    {
        if (isActive())
        {
            ((Switch_v2) other).onExternalEvent(603, this);
        }
    }

    /**
     * Returns whether the death countdown is running. startReadyForEnter and onCollision use it to
     * withhold the enter effect and boarding.
     */
    public final boolean isDeathTimerDone()
    {
        return deathTimer.isRunning();
    }

    /**
     * A blocked hit still notifies a bullet source (event 12) and then stops. A lethal hit goes to
     * die. Any other hit lowers HP, sends event 11 to the source and switches to HURT.
     */
    @Override
    public void takeDamage(GameEntity obj, float damage, int playBloodFX)
    {
        // Hits are refused while immune, friendly, hurt, dying or in any boarding step. HURT
        // therefore acts as a short invulnerability that lasts until the hurt animation ends.
        boolean canTakeExternalDamage = !isImmune && !ignoreDamage && !isFriendly(obj) && !isHurt() && !isDying() && !isEnteringOrExiting();

        if (!canTakeExternalDamage)
        {
            if ((obj != null) && obj.isBullet)
            {
                obj.onExternalEvent(12, this);
            }
            return;
        }

        if (isLethalDamage(damage))
        {
            die(obj, playBloodFX, false, false);
        }
        else
        {
            reduceHP(damage);
            if (obj != null)
            {
                obj.onExternalEvent(11, this);
            }
            changeMode(Mode.HURT);
        }
    }

    public final boolean isEnteringOrExiting()
    {
        return mode == Mode.PLAYER_ENTER || mode == Mode.PLAYER_EXIT || mode == Mode.READY_FOR_ENTER;
    }

    public final boolean isHurt()
    {
        return mode == Mode.HURT;
    }

    @Override
    public boolean isRideable()
    {
        return true;
    }

    /**
     * Takes the camera only from the on-foot player, leaving any other camera target untouched.
     */
    @Override
    public void focusCamera()
    {
        if (CameraController.getTarget().ID == PlayerCharacter.PLAYER_ID)
        {
            CameraController.setTarget(this);
        }
    }

    /**
     * Once restored from a snapshot, the aircraft sits on the rideableVehicle layer instead of the
     * player's layer.
     */
    @Override
    public void restoreFromSnapshot(VehicleSwapper.EntitySnapshot rideInfo)
    {
        collision.setAnimationName("rideableVehicle");
    }

    @Override
    public void onSwapped()
    {
        // Boarded again after it was left: the player's for collisions, and the rider enters.
        collision.setAnimationName("playerLayer");
        changeMode(Mode.PLAYER_ENTER);
    }

    /**
     * Targets are zeroed before input is read, so releasing every direction lets move() decay the
     * speeds toward zero.
     */
    public final void updateGroundMovement()
    {
        stopHorizontal();
        applyMovementInput();
        move();
    }

    /**
     * Sends event 12 to the bullet of a rejected projectile.
     */
    @Override
    public void rejectBullet(GameEntity obj)
    {
        if ((obj != null) && obj.isBullet)
            obj.bullet.onExternalEvent(12, this);
    }

    @Override
    public void savePosition()
    {
        trackedPosition.x = position.x;
        trackedPosition.y = position.y;
    }

    /**
     * Called from inside onDieStart, so its changeMode(RESPAWN) is nested within the change to
     * DIE, and RESPAWN is the mode that remains. With no lives left, the mode stays DIE and
     * updateDying waits on gameOverTimer.
     */
    public final void finishPlayerDeath()
    {
        isHidden = true;
        explosionEffect.spawnExplosionsAtBones();
        overlayVisible = false;

        setEnabled(false);

        if (PlayerProgress.getLives() > 0)
        {
            changeMode(Mode.RESPAWN);

        }
        else
        {
            gameOverTimer.restart();
        }
    }

    /**
     * Only flags the effect for removal; the reference is kept.
     */
    public void removeEffect()
    {
        if (effect != null)
        {
            effect.setRemove(true);
        }
    }

    /**
     * Blocks re-entrant calls made while _deallocateClass runs, for example from the superclass;
     * it is cleared again at the end.
     */
    public boolean deallocated = false;

    /**
     * Releases timers, the overlay animation, bone references and the config before handing over
     * to the superclass.
     */
    @Override
    public void _deallocateClass()
    {
        if (deallocated) return;

        deallocated = true;

        mode = null;

        if (tintTimer != null)
        {
            tintTimer.clearFlag();
        }
        tintTimer = null;

        if (deathTimer != null)
        {
            deathTimer.clearFlag();
        }
        deathTimer = null;

        if (impactTimer != null)
        {
            impactTimer.clearFlag();
        }
        impactTimer = null;

        if (overlayAnimation != null)
        {
            overlayAnimation.clearState();
        }
        overlayAnimation = null;

        rootBone = null;
        gunBone = null;
        turretBone = null;
        effectBone = null;

        if (config != null)
        {
            config.dispose();
        }
        config = null;
        exitBone = null;

        super._deallocateClass();
        deallocated = false;
    }

    public static void _deallocateStatic()
    {
    }

    @Override
    public void deallocate()
    {
    }

    @Override
    public void delayedUpdate()
    {
    }

    @Override
    public void resetGameObject()
    {
    }

    /**
     * Tracks SHOOT as a held state for the overlay; every other action goes to the superclass.
     */
    @Override
    public void onActionPressed(AG2Action keyEvent)
    {
        switch (keyEvent)
        {
            case SHOOT:
                shootPressed = true;
                break;
            default:
                super.onActionPressed(keyEvent);
        }
    }

    /**
     * Picks a target angle from the held directions, then turns the turret toward it by
     * machineGunLerpSpeed per call. It snaps to the target once the remaining gap is within one
     * step; for example, with a step of 5 and the turret 2 degrees short, the step lands 3 past
     * and the check snaps it to the target.
     */
    public final void aimTurret()
    {
        // -999 marks "no direction pressed", which leaves the turret where it is
        float targetAngle = -999;

        // Pure up or down is set first; any horizontal press below replaces it, so diagonals get
        // the forward or backward up/down angles.
        if (upPressed && !rightPressed && !leftPressed)
        {
            targetAngle = 90;
        }
        if (downPressed && !rightPressed && !leftPressed)
        {
            targetAngle = 270;
        }

        // Pressing the way the aircraft faces aims forward (180), and pressing the other way aims
        // backward (0). The branches mirror each other for the two facings.
        if (facingDirection == 1)
        {
            if (rightPressed)
            {
                if (upPressed)
                {
                    targetAngle = PlayerCharacter.getUpForwardAngle();
                }
                else if (downPressed)
                {
                    targetAngle = PlayerCharacter.getDownForwardAngle();
                }
                else
                {
                    targetAngle = 180;
                }
            }
            else if (leftPressed)
            {
                if (upPressed)
                {
                    targetAngle = PlayerCharacter.getUpBackwardAngle();
                }
                else if (downPressed)
                {
                    targetAngle = PlayerCharacter.getDownBackwardAngle();
                }
                else
                {
                    targetAngle = 0;
                }
            }
        }
        else
        {
            if (rightPressed)
            {
                if (upPressed)
                {
                    targetAngle = PlayerCharacter.getUpBackwardAngle();
                }
                else if (downPressed)
                {
                    targetAngle = PlayerCharacter.getDownBackwardAngle();
                }
                else
                {
                    targetAngle = 0;
                }
            }
            else if (leftPressed)
            {
                if (upPressed)
                {
                    targetAngle = PlayerCharacter.getUpForwardAngle();
                }
                else if (downPressed)
                {
                    targetAngle = PlayerCharacter.getDownForwardAngle();
                }
                else
                {
                    targetAngle = 180;
                }
            }
        }

        if (targetAngle != -999)
        {
            float diff = GeometryUtils.angleDifference(turretAngle, targetAngle);

            float move = GeometryUtils.signOf(diff) * machineGunLerpSpeed;
            turretAngle = GeometryUtils.addAngles(turretAngle, move);

            if (Math.abs(GeometryUtils.angleDifference(turretAngle, targetAngle)) <= Math.abs(move))
            {
                turretAngle = targetAngle;
            }
        }
    }

    /**
     * Dispatches Spine events by track index. 15 flips the facing and 100 fires one machine-gun
     * bullet; 60, 65 and 70 stop sound 365 and run wreck steps only for aircraft that did not
     * start with the player.
     */
    @Override
    public void animationEvent(int trackIndex, float time, String name)
    {
        if (trackIndex == 15)
        {
            facingDirection = -facingDirection;
        }
        else if (trackIndex == 100)
        {
            float renderAngle = turretAngle;
            // The bullet direction is the inverse of the turret vector, mirrored by facing. For
            // example, turret 180 with facing 1 gives vx = -cos(180) * 1 = 1 and vy = -sin(180) =
            // 0, a shot straight to the right.
            float vx = -GeometryUtils.cosDegrees(renderAngle) * facingDirection;
            float vy = -GeometryUtils.sinDegrees(renderAngle);

            float bx = rootBone.getWorldX();
            float by = rootBone.getWorldY();

            // The bullet starts gunOffsetDistance from the root bone along the turret angle plus
            // the barrel offset, so flipping the offset's sign below alternates barrels.
            bx -= gunOffsetDistance * GeometryUtils.cosDegrees(renderAngle + gunAngleOffset);
            by -= gunOffsetDistance * GeometryUtils.sinDegrees(renderAngle + gunAngleOffset);

            // alternate between the two barrels
            gunAngleOffset = -gunAngleOffset;

            // Sprite angle of the bullet. When facing 1 it is mirrored as 180 - turret, so turret
            // 180 draws at 0.
            float angle = (facingDirection == 1) ? (180 - renderAngle) : renderAngle;

            float d = damageBoostActive ? PlayerCharacter.damageBoostMultiplier : 1.f;

            bulletData.setMotion(bx, by, vx, vy, 1, 1, angle, machineGunDamage * d, false, drawOrder + 1);
            PlayerTankMachineGunBullet.spawn(bulletData);
            GameProgress.accuracy.recordShot(ID, null);
        }
        else if (trackIndex == 60 && !startedWithPlayer)
        {
            GameEvents.stopSoundInstance(365, eventId);
            explosionEffect.onFinish();
        }
        else if (trackIndex == 65 && !startedWithPlayer)
        {
            GameEvents.stopSoundInstance(365, eventId);
            if (isPlayerInside())
            {
                InputManager.focusAll();
                InputManager.pushDefaultInput();

                VehicleSwapper.EntitySnapshot snapshot = GameplayView.levelLoader.getSnapshot();


                if (exitBone != null)
                {
                    snapshot.positionOffset = new Vector22(exitBone.getWorldX(), exitBone.getWorldY());
                }
                else
                {
                    snapshot.positionOffset = null;
                }
                snapshot.source = this;
                snapshot.savedIndex = type;
                snapshot.savedFlag = true;
                snapshot.savedExtraFlag = false;
                snapshot.mapInfo = entityMapInfo;

                GameplayView.levelLoader.attach(this);
                PowerUpManager.clearRideState();
            }
        }
        else if (trackIndex == 70 && !startedWithPlayer)
        {
            GameEvents.stopSoundInstance(365, eventId);
            explosionEffect.spawnExplosionsAtBones();
            explosionEffect.onStart();
            overlayVisible = false;
        }
    }

    /**
     * Drives transitions when one-shot animations end; trackIndex is compared against the hashed
     * animation names.
     */
    @Override
    public void animationStateComplete(int trackIndex)
    {
        // A wreck that did not start with the player runs the DIE exit hook and removes itself.
        if (trackIndex == dieAnim)
        {
            if (!startedWithPlayer)
            {
                exitMode(Mode.DIE);
                setRemove(true);
            }
        }
        else if (trackIndex == enterAnim)
        {
            // If the facing changed during entry, idle plays first and its completion moves the
            // aircraft to FLY.
            if (facingDirection != spawnFacing)
            {
                animation.setAnimation(idleAnim, true, 1);
            }
            else
            {
                changeMode(Mode.FLY);
            }
        }
        else if (trackIndex == idleAnim)
        {
            changeMode(Mode.FLY);
        }
        else if (trackIndex == hurtAnim)
        {
            changeMode(Mode.FLY);
        }
        else if (trackIndex == exitAnim)
        {
            // An aircraft left with HP waits to be boarded again; at zero HP the countdown is
            // stopped and it dies.
            if (currentHP > 0)
            {
                changeMode(Mode.READY_FOR_ENTER);

            }
            else
            {
                deathTimer.stop();
                changeMode(Mode.DIE);
            }
        }
    }

    @Override
    public void initState()
    {
        beginEnter();
    }

    /**
     * Moving the way it faces tilts the nose by 10 and moving backward by -10. Up overrides with
     * -10 and down resets to 0, even while moving sideways.
     */
    public final void updateBodyRotation()
    {
        targetRotation = 0;

        if (rightPressed || leftPressed)
        {
            if (facingDirection == movingDirection)
            {
                targetRotation = 10;
            }
            else
            {
                targetRotation = -10;
            }
        }

        if (upPressed)
        {
            targetRotation = -10;
        }
        else if (downPressed)
        {
            targetRotation = 0;
        }
    }

    /**
     * Direction and speed are set separately. With both left and right held, right wins because it
     * is written last, and with up and down held, down wins.
     */
    public void applyMovementInput()
    {
        if (leftPressed)
        {
            movingDirection = -1;
            setHorizontalTarget();

        }

        if (rightPressed)
        {
            movingDirection = 1;
            setHorizontalTarget();
        }

        if (upPressed)
        {
            verticalDirection = -1;
            setVerticalTarget();
        }

        if (downPressed)
        {
            verticalDirection = 1;
            setVerticalTarget();
        }
    }

    /**
     * For type 92, the missile bone's Y marks the bottom; otherwise the collision box's maximum Y
     * does. update stores the result in feetOffset for the next frame's ground check.
     */
    @Override
    public float getFeetOffset()
    {
        float feety = (type == 92) ? effectBone.getWorldY() : collision.getMaxY();
        return (feety - position.y);
    }

    /**
     * The body rotation eases toward targetRotation, while the turret bone is set to turretAngle
     * directly each frame.
     */
    public void applyRotation()
    {
        rotation = GeometryUtils.lerp(rotation, targetRotation, bodyRotLerpSpeed);

        turretBone.setRotation((turretAngle));
    }


    /**
     * movementLocked zeroes the target speed even while a direction is held.
     */
    public void setHorizontalTarget()
    {
        targetVelX = flySpeedHorizontal;
        if (movementLocked)
        {
            targetVelX = 0;
        }

    }

    @Override
    public void equipGun(Gun gun)
    {
    }

    public void stopHorizontal()
    {
        targetVelX = 0;
        targetVelY = 0;
    }

    public void setVerticalTarget()
    {
        targetVelY = flySpeedVertical;

        if (movementLocked)
        {
            targetVelY = 0;
        }
    }


    @Override
    public void updateIdle()
    {
        return;
    }


    @Override
    public boolean isActive()
    {
        return true;
    }

    /**
     * Spawns a missile from the given bone, flying in facingDirection. Its damage is missileDamage
     * times the boost multiplier, stored in both spreadY and endSpeed. The impact VFX is set only
     * for this spawn and cleared right after, so later uses of bulletData, such as the machine-gun
     * shot, do not carry it.
     */
    public final void fireMachineGunEffect(Bone bone)
    {
        float rotation = facingDirection == 1 ? 180 : 0;

        bulletData.spreadY = bulletData.endSpeed = (missileDamage * (damageBoostActive ? PlayerCharacter.damageBoostMultiplier : 1.f));

        bulletData.setMotion(bone.getWorldX(), bone.getWorldY(), facingDirection, 1, this.getScaleX(), this.getScaleY(), rotation, bulletData.endSpeed, false, drawOrder - 1);

        bulletData.materialA = bulletImpactVFX;
        AircraftMissile.spawn(bulletData, !com.taltavik.newgameproject.LevelManager.isMode22());
        bulletData.materialA = null;


    }

    /**
     * Only type 41 fires missiles; other types just consume the pending shot.
     */
    public final void fireGunEffect()
    {
        if (type == 41)
        {

            fireMachineGunEffect(effectBone);
            GameProgress.accuracy.recordShot(ID, null);
        }
    }

    @Override
    public void initialize()
    {
        super.initialize();
    }

    @Override
    public void onProgress(int currentInterval, long eventId, float progressPercentage)
    {
        this.eventId = eventId;
    }

    /**
     * Ignores the supplied delta and always steps with PlayerCharacter.fixedDeltaTime.
     */
    @Override
    public void setDeltaTime(float deltaTime)
    {
        super.setDeltaTime(PlayerCharacter.fixedDeltaTime);
    }

    /**
     * Ground contact cancels vertical speed, and a blocked wall cancels horizontal speed, before
     * input and movement run.
     */
    public final void updateFlying()
    {
        if (isOnGround)
        {
            velocity.y = 0;
        }

        if (!canMoveForward)
        {
            velocity.x = 0;
        }

        updateGroundMovement();
        updateGunAnimation();
        updateBodyRotation();

        // Down is excluded because down together with action is the exit command in
        // updateExitTrigger.
        if (!downPressed && actionPressed && impactPending)
        {
            fireGunEffect();                                                //fire missile
            impactPending = false;
            impactTimer.restart();
        }
    }

    @Override
    public void onActionReleased(AG2Action keyEvent)
    {
        switch (keyEvent)
        {
            case SHOOT:
                shootPressed = false;
                break;
            default:
                super.onActionReleased(keyEvent);
        }
    }

    /**
     * Example: a speed of 100, movingDirection -1 and a step of 1/60 move the aircraft about 1.67
     * units left. Reversing direction flips at once, because only the speed is lerped.
     */
    public void move()
    {
        velocity.x = lerpVelocityX(targetVelX);
        position.x = position.x + velocity.x * movingDirection * deltaTime;
        velocity.y = lerpVelocityY(targetVelY);
        position.y += velocity.y * verticalDirection * deltaTime;
    }

    /**
     * Switches the overlay between shoot and idle while the turret aims. Machine-gun bullets come
     * from animation event 100, not from this method.
     */
    public final void updateGunAnimation()
    {
        aimTurret();
        if (shootPressed)
        {
            overlayAnimation.setAnimation(GameConstants.OverlayAnim.SHOOT, false, -1);
        }
        else
        {
            overlayAnimation.setAnimation(GameConstants.OverlayAnim.IDLE, false, -1);
        }
        if (shootPressed)
        {
            overlayAnimation.setAnimation(GameConstants.OverlayAnim.SHOOT, false, -1);
        }
        else
        {
            overlayAnimation.setAnimation(GameConstants.OverlayAnim.IDLE, false, -1);
        }
    }

    public final void updateDestructing()
    {
    }

    /**
     * An aircraft that started with the player waits on gameOverTimer and then returns to the main
     * menu. A wreck falls under full gravity until its die animation removes it.
     */
    public final void updateDying()
    {
        if (startedWithPlayer)
        {
            if (gameOverTimer.advance(deltaTime))
            {
                GameplayView.setScreen(GameplayView.mainMenuScreen);
                gameOverTimer.stop();
            }
        }
        else
        {
            gravityMultiplier = 1.0f;
            applyGravity(deltaTime);
        }
    }

    public final void updateHurt()
    {
        updateGroundMovement();
        aimTurret();
    }

    /**
     * Flies right at respawnMoveSpeed and switches to FLY once the left edge (x minus half the
     * width) passes the camera's left edge. For example, a width of 200 starting at left minus 200
     * needs 300 units of travel. Missiles can still be fired on the way in.
     */
    public final void updateRespawn()
    {
        updateGunAnimation();
        if (actionPressed && impactPending)
        {
            fireGunEffect();
            impactPending = false;
            impactTimer.restart();
        }
        float x = position.x - animation.getWidth() / 2;
        position.x += respawnMoveSpeed * deltaTime;
        if (x > CameraController.getLeft())
        {
            changeMode(Mode.FLY);
        }
    }

    /**
     * Holds the turret forward and arms a missile for every frame of the enter sequence.
     */
    public final void updateEnter()
    {
        turretAngle = 180;
        impactPending = true;
        impactTimer.stop();

    }

    public void updateByMode()
    {
        switch (mode)
        {
            case FLY:
                updateFlying();
                break;
            case DIE:
                updateDying();
                break;
            case PLAYER_EXIT:
                updateExit();
                break;
            case READY_FOR_ENTER:
                updateReadyForEnter();
                break;
            case PLAYER_ENTER:
                updateEnter();
                break;
            case HURT:
                updateHurt();
                break;
            case DESTRUCTING:
                updateDestructing();
                break;
            case RESPAWN:
                updateRespawn();
                break;
        }

    }

    /**
     * Touching switch ID 9992 fires it. An active on-foot player who is not riding and touches an
     * aircraft waiting in READY_FOR_ENTER, with no death countdown running, gets this aircraft as
     * rideableVehicle and sees the ride controls. Everything else goes to handleCollision, and the
     * method always returns false.
     */
    @Override
    public boolean onCollision(AnimatedGameObject otherEntity)
    {
        if (otherEntity.ID == 9992)
        {
            activateSwitch(otherEntity);
        }
        else if ((otherEntity.ID == PlayerCharacter.PLAYER_ID) && mode == Mode.READY_FOR_ENTER)
        {
            PlayerCharacter player = ((PlayerCharacter) otherEntity);
            if (player.isActive() && !isDeathTimerDone() && !player.isPlayerInside())
            {
                player.rideableVehicle = this;
                InputManager.showRideControls();
            }
        }
        else
            handleCollision(otherEntity);

        return false;
    }

    public final void updateExit()
    {
        return;
    }

    /**
     * In the level mode that isMode22 reports, the waiting aircraft hovers without gravity.
     */
    public final void updateReadyForEnter()
    {

        if (com.taltavik.newgameproject.LevelManager.isMode22())
        {
            return;
        }
        applyGravity(deltaTime);
    }

    @Override
    public boolean isPlayerInside()
    {
        return playerInside;
    }

    /**
     * Each tintTimer expiry toggles between white and the hurt tint, and deathTimer expiry forces
     * DIE. The frame check assumes 60 frames per second; for example, maxTimeToGetOut 5 fires at
     * frame 5 * 60 - 120 = 180.
     */
    @Override
    public void updateTimers()
    {
        if (tintTimer.advance(deltaTime))
        {
            if (tintColor.equals(Color.SCARLET))
            {
                tintColor.set(1.f, 1.f, 1.f, 1.f);
            }
            else
            {
                tintColor.set(EnemyBase.hurtTint);
            }
        }

        if (deathTimer.advance(deltaTime))
        {
            changeMode(Mode.DIE);
        }

        // blink faster during the last two seconds before the aircraft is lost
        if (deathTimer.getElapsedFrames() == maxTimeToGetOut * 60 - 120)
        {
            tintTimer = new CountdownTimer(0.13f);
            tintTimer.restart();
        }

        // End of the missile cooldown.
        if (impactTimer.advance(deltaTime))
        {
            impactPending = true;
        }

        updateBlink();
        updateImmunity();
        updateHurtTimer();
        updateStatusEffects();
    }

    /**
     * Terrain checks and rider updates are skipped during RESPAWN so the aircraft can fly in from
     * beyond the camera's edge. The mode update runs before the overlay sync, flip and rotation,
     * so the skeletons draw this frame's state.
     */
    @Override
    public void update()
    {
        beginUpdate();

        if (primaryBone != null)
        {
            primaryBone.setScaleX(this.getScaleX());
            primaryBone.setScaleY(this.getScaleY());
            gunTipBone.setScaleX(this.getScaleX());
            gunTipBone.setScaleY(this.getScaleY());
        }

        if (mode != Mode.RESPAWN)
        {
            checkGroundCollision();
            checkCeiling();
            checkWallCollision();
            if (isPlayerInside())
            {
                updateRider();
            }
        }

        updateByMode();
        updateExitTrigger();

        syncOverlayToRoot();

        // Both skeletons are flipped together so the gun overlay matches the body.
        SpineSkeleton.setFlipX(animation.renderer.skeleton, facingDirection == 1);
        SpineSkeleton.setFlipX(overlayAnimation.renderer.skeleton, facingDirection == 1);

        applyRotation();
        savePosition();
        updateBounds();

        animation.updatePosition();
        collision.updateBounds();
        updateTimers();
        updateChildren();
        updateHealthBar();

        if (explosionEffect != null)
        {
            explosionEffect.update();
        }

        feetOffset = getFeetOffset();
    }

    /**
     * The tint colour is set after the skeletons are drawn, so it takes effect from the next draw.
     */
    @Override
    public void paint(PolygonSpriteBatch batch, Vector22 cameraOffset)
    {
        if (!isHidden)
        {
            SpineSkeleton.drawWithLayer(batch, animation.renderer.skeleton, cameraOffset);
            if (overlayVisible)
            {
                SpineSkeleton.drawWithLayer(batch, overlayAnimation.renderer.skeleton, cameraOffset);
            }
            if (tintColor != null)
            {
                animation.renderer.skeleton.setColor(tintColor);
            }
            if (tintColor != null)
            {
                overlayAnimation.renderer.skeleton.setColor(tintColor);
            }
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch batch, Vector22 cameraOffset)
    {
        if (DebugManager.topLevelDebug)
        {
            DebugOverlay.recordValueA("anim", PlatformService.getCachedString(animation.currentAnimation));
            DebugOverlay.recordValueA("collH", collision.getHeight());
            DebugOverlay.recordValueA("pos: ", position);
            collision.draw(batch, cameraOffset);
        }
    }

    /**
     * Holding down shows the exit prompt, and pressing action at the same time starts PLAYER_EXIT.
     * Otherwise the prompt is hidden while a rider is inside and the aircraft is not dying.
     */
    public final void updateExitTrigger()
    {
        if (playerTrapped) return;

        if (downPressed && !isEnteringOrExiting())
        {
            if (actionPressed)
            {
                changeMode(Mode.PLAYER_EXIT);
            }
            else
            {
                InputManager.showExitPrompt();
            }
        }
        else if (isPlayerInside() && !isDying())
        {
            InputManager.hideExitPrompt();
        }
    }

    @Override
    public boolean isDying()
    {
        return mode == Mode.DIE || mode == Mode.DESTRUCTING;
    }

    /**
     * Keeps the gun overlay pinned to the body's root bone position and the body rotation every
     * frame.
     */
    public final void syncOverlayToRoot()
    {
        float x = rootBone.getWorldX();
        float y = rootBone.getWorldY();
        overlayAnimation.applyRoot(x, y, rotation);
    }

    /**
     * A hook may call changeMode again, as onDieStart does through finishPlayerDeath; the inner
     * call's mode is the one that stays. Changing to the current mode reruns both hooks, which is
     * why die() checks mode != DIE first.
     */
    public void changeMode(Mode newMode)
    {
        exitMode(mode);
        mode = newMode;
        enterMode(mode);

    }

    /**
     * A change event with id normal swaps the aircraft back to the land character. It marks its
     * own map data with playerType land, fills the snapshot, stops all sounds and removes itself.
     */
    @Override
    public void onSwitchEvent(Switch_v2 s, String eventName, String eventId)
    {
        super.onSwitchEvent(s, eventName, eventId);
        if (eventName.equals("change") && eventId.equals("normal"))
        {
            VehicleSwapper.EntitySnapshot rideInfo = GameplayView.levelLoader.getSnapshot();

            if (exitBone != null)
            {
                rideInfo.positionOffset = new Vector22(exitBone.getWorldX(), exitBone.getWorldY());
            }
            else
            {
                rideInfo.positionOffset = null;
            }

            rideInfo.source = this;
            rideInfo.savedIndex = type;
            rideInfo.savedFlag = false;
            rideInfo.savedExtraFlag = false;
            MapObjectData playerData = this.entityMapInfo;
            playerData.attributes.put("playerType", "land");
            rideInfo.mapInfo = playerData;

            GameplayView.levelLoader.attach(this);
            GameEvents.stopAllSounds();
            PowerUpManager.clearRideState();
            setRemove(true);
        }
    }

    /**
     * Probes the box's top edge, shifted by this frame's vertical velocity, at 45% of the
     * half-width ahead in the moving direction, then behind. For example, a width of 100 puts the
     * probes 22.5 units from centre.
     */
    @Override
    public void checkCeiling()
    {
        float centerX = position.x;
        float bottomY = position.y - collision.getHeight() / 2f + velocity.y * verticalDirection;
        float frontX = (movingDirection * (collision.getWidth() / 2.0f * 0.45f)) + centerX;

        Collider2 frontB = LevelManager.getInstance().getTopmostAt(frontX, bottomY);
        if (frontB == null)
        {
            float backX = centerX - (movingDirection * (collision.getWidth() / 2.0f * 0.45f));
            frontB = LevelManager.getInstance().getTopmostAtMasked(backX, bottomY, Collider2.FLAG_IGNORE_PLAYER);
        }

        // Passable or missing colliders leave the aircraft alone; a death collider among them
        // kills it.
        if (frontB == null || frontB.skippable || frontB.ignoresTopCollision || frontB.hurtNoCollisionCollider || frontB.deathCollider || frontB.hurtCollider || frontB.ignoresTopAndSideCollision)
        {
            if (frontB == null || !frontB.deathCollider) return;
            die(null, 1, false, true);
            return;
        }

        float newEdgeY = GeometryUtils.nearestValue(frontB.getYIntersectionsAtX(frontB.flagW), bottomY);

        // Snaps the aircraft just below the nearest surface crossing, 5 units clear.
        position.y = newEdgeY + getTopOffset() + 5;
    }


    /**
     * Skipped while up is held so the aircraft can lift off the ground. It uses feetOffset from
     * the previous frame's update.
     */
    @Override
    public void checkGroundCollision()
    {
        float bounceY = 0;
        isOnGround = false;

        if (upPressed)
        {
            return;
        }

        bounceY = feetOffset;

        float centerX = position.x;
        float topY = position.y + bounceY + velocity.y * verticalDirection;

        float frontX = (movingDirection * (collision.getWidth() / 2.0f * 0.45f)) + centerX;

        Collider2 frontB = LevelManager.getInstance().getTopmostAt(frontX, topY);

        if (frontB == null)
        {
            float backX = centerX - (movingDirection * (collision.getWidth() / 2.0f * 0.45f));
            frontB = LevelManager.getInstance().getTopmostAtMasked(backX, topY, Collider2.FLAG_IGNORE_PLAYER);
        }

        if (frontB == null)
        {
            return;
        }

        // Hurt ground deals its damage (effect type 2 for shock, 1 otherwise) without landing on
        // it; death ground kills.
        if (frontB.hurtCollider)
        {
            int t = 1;
            if (frontB.shock)
            {
                t = 2;
            }
            takeDamage(null, frontB.damage, t);
            return;
        }
        else if (frontB.deathCollider)
        {
            die(null, 1, false, true);
            return;
        }

        // Lands the box 10 units above the surface, and isOnGround makes updateFlying cancel
        // vertical speed.
        float newEdgeY = GeometryUtils.nearestValue(frontB.getYIntersectionsAtX(frontB.flagW), topY);
        position.y = (newEdgeY - (collision.getHeight() / 2.0f)) - 10;
        isOnGround = true;
    }

    /**
     * Immunity blocks all deaths. A ride that started with the player goes straight to DIE. Other
     * aircraft die outright only when ignoreHp is set, as death colliders do; otherwise they enter
     * DESTRUCTING, leaving the rider until deathTimer runs out.
     */
    @Override
    public void die(GameEntity damageSource, int playBloodFx, boolean gradual, boolean ignoreHp)
    {
        if (isImmune || ignoreDamage)
        {
            return;
        }

        if (startedWithPlayer)
        {
            if (mode != Mode.DIE) changeMode(Mode.DIE);
        }
        else
        {
            if (ignoreHp)
            {
                if (mode != Mode.DIE) changeMode(Mode.DIE);
            }
            else
            {
                changeMode(Mode.DESTRUCTING);

            }
        }
    }


    /**
     * forceStop applies to one frame only and is cleared after use. The backward check's result is
     * ignored.
     */
    public void checkWallCollision()
    {
        canMoveForward = isPathClear(movingDirection);
        if (canMoveForward && !forceStop)
        {
        }
        else
        {
            stopMoving();
        }
        forceStop = false;

        // the back side is checked too, which can push the aircraft out or apply damage
        isPathClear(-movingDirection);

    }


    /**
     * Probes the side edge, one frame's velocity ahead, at centre height and 55% of the
     * half-height above and below. Passable colliders pass; hurt colliders damage but do not
     * block. A solid collider the edge already overlaps pushes the aircraft back and returns
     * false.
     */
    public boolean isPathClear(float direction)
    {
        float checkX = (position.x + (collision.getWidth() / 2.0f) * direction) + (velocity.x * direction);
        float checkY = position.y;

        Collider2 hit = LevelManager.getInstance().getTopmostAtMasked(checkX, checkY, Collider2.FLAG_IGNORE_PLAYER);
        if (hit == null) hit = LevelManager.getInstance().getTopmostAtMasked(checkX, checkY - (collision.getHeight() / 2.0f) * 0.55f, Collider2.FLAG_IGNORE_PLAYER);
        if (hit == null) hit = LevelManager.getInstance().getTopmostAtMasked(checkX, checkY + (collision.getHeight() / 2.0f) * 0.55f, Collider2.FLAG_IGNORE_PLAYER);

        if (hit == null || hit.skippable || hit.hurtNoCollisionCollider || hit.ignoresTopAndSideCollision)  return true;

        if (hit.deathCollider || hit.hurtCollider)
        {
            int t = 1;
            if (hit.hurtCollider)
            {
                if (hit.shock)
                    t = 2;
                else
                    t = 1;
                takeDamage(null, hit.damage, t);
            }
            return true;
        }

        float rawStartX = GeometryUtils.nearestValue(hit.getXIntersectionsAtY(hit.flagX), position.x);
        // Multiplying by direction lets one comparison serve both sides. For example, with
        // direction 1, x 500 and width 100, the edge is at 550; a surface at 540 moves x to 490.
        float corrected = (position.x + (collision.getWidth() / 2.0f) * direction) * direction;

        if (corrected > rawStartX * direction)
        {
            position.x = rawStartX - (collision.getWidth() / 2.0f * direction);

            if (hit.hurtCollider)
            {
                int t = 1;
                if (hit.shock)
                    t = 2;
                takeDamage(null, hit.damage, t);
            }
            return false;
        }
        return true;
    }

    /**
     * Each value has an enter hook, a per-frame update and an exit hook in the three switches
     * above.
     */
    public enum Mode
    {
        FLY,
        DIE,
        HURT,
        PLAYER_EXIT,
        READY_FOR_ENTER,
        PLAYER_ENTER,
        DESTRUCTING,
        RESPAWN
    }

}
