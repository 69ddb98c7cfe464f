package app.gameobjects;

import app.bullet.TrailSettings;
import app.core.ObjectList;
import app.core.PlatformService;
import app.drone.DroneBase;
import app.menu.GameplayView;
import app.weapons.Gun;
import camera.CameraController;
import collision.Collider2;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.BoneExplosionEffect;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.ObjectUpdater;
import com.taltavik.gamemanager.SlowMotionEntity;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.SpineSkeleton;
import app.controls.InputListener;
import com.taltavik.platform.inputmapping.AG2Action;

/**
 * The player's character. Built from map data it is the character on foot, driven by a
 * PlayerStateMachine; the rides (tank, aircraft, submarine) extend it with their own modes and
 * share its input flags, damage and aiming values, drones and swap hooks.
 */
public class PlayerCharacter extends AnimatedGameObject implements InputListener {

    // Aim angles in degrees, counter-clockwise from the right (screen y grows downward).
    public static final int DIAGONAL_NE = 45;
    public static final int DIAGONAL_NW = 135;
    public static final int DIAGONAL_SW = 225;
    public static final int DIAGONAL_SE = 315;

    public static final int PLAYER_ID = 100;

    /**
     * These are set from the config by every PlayerCharacter(MapObjectData) construction, so the
     * last one built decides them for all instances.
     */
    public static float moveSpeed;
    public static float knockbackSpeed;
    public static float hurtBlinkTime;
    public static float damageBoostMultiplier = 2;
    public static float fixedDeltaTime = 1f;
    public static float cameraScale = 1;

    /** Animation ids of the character on foot, hashed from their skeleton names. */
    public static class AnimIds {
        /**
         * The names must match the skeleton's animation names, or the hashed ids never match the
         * running animation.
         */
        public final int idle = PlatformService.hashString("idle");
        public final int action = PlatformService.hashString("action");
        public final int actionLoop = PlatformService.hashString("actionLoop");
        public final int actionMode2 = PlatformService.hashString("actionMode2");
        public final int actionMode2Loop = PlatformService.hashString("actionMode2Loop");
        public final int dieDefault = PlatformService.hashString("die");
        public final int dieAirA = PlatformService.hashString("dieAirA");
        public final int dieAirB = PlatformService.hashString("dieAirB");
        public final int dieKnockback = PlatformService.hashString("dieKnockback");
        public final int hurtDefault = PlatformService.hashString("hurt");
        public final int hurtVariant = PlatformService.hashString("hurtVariant");
        public final int hurtMode1Air = PlatformService.hashString("hurtMode1Air");
        public final int hurtMode2 = PlatformService.hashString("hurtMode2");
        public final int hurtMode3 = PlatformService.hashString("hurtMode3");
    }

    /** A timed sequence of a ride (the rider getting out, the ride's effects). */
    public static class RideSequence {
        public boolean active;
        public int frames;

        public void begin() {
            active = true;
            frames = 0;
        }

        public void update() {
            // Frames are counted only while active. end and finish keep the count; begin and reset
            // set it back to 0.
            if (active) frames++;
        }

        public void end() {
            active = false;
        }

        public void finish() {
            end();
        }

        public void reset() {
            active = false;
            frames = 0;
        }
    }

    public final AnimIds animIds = new AnimIds();
    public PlayerStateMachine stateMachine;
    public SlowMotionEntity controller;
    public GameEntity visualEntity;
    public TrailSettings bulletData;
    public Gun gun;
    public ObjectList components = new ObjectList();
    public ObjectList contactList = new ObjectList();
    public CountdownTimer cooldown;
    public CountdownTimer flashTimer;
    public CountdownTimer gameOverTimer;
    public BoneExplosionEffect explosionEffect;
    public RideSequence exitHandler;
    public RideSequence rideEffects;
    public VFX activeVfx, currentVfx, effect, laserVfx;
    public GameEntity companion;
    public GameEntity linkedObject;
    public GameEntity physics;
    public AnimatedGameObject rideableVehicle, currentRide;
    public Collider2 groundCollider;

    public Vector22 aimPoint = new Vector22();
    public Vector22 anchorPosition = new Vector22();
    public Vector22 dragOffset = new Vector22();
    public Vector22 lastPosition = new Vector22();
    public Vector22 trackedPosition = new Vector22();

    public Bone gunBone, shootBone, weaponBone;
    public Bone bodyBone, leftHandBone, rightHandBone, rootBone, muzzleBone, barrelBone, gunTipBone, primaryBone, vfxBone;

    // The input handler of the player is the one under key 1 (PlayerInputHandler, InputManager.reset),
    // which keys and touches reach; EntityManager takes index 1 as the main entity.
    public int playerIndex = 1;
    public int playerMode;
    public int moveMode;
    public int layer;
    public int zIndex = 1;
    public int controlHandler;

    public float moveAngle;
    public float boostMultiplier = 1;
    public float modeBlend;
    public float gravityFactor = 1;
    public float gravityMultiplier = 1;
    public float groundAngle;
    public float halfHeight;
    public float feetOffset;
    public float blinkTimeLeft;
    public float invulnerableTimeLeft;

    // Input flags; each ride reads the ones its own input handler sets.
    public boolean upPressed, downPressed, leftPressed, rightPressed, shootPressed, jumpPressed, actionPressed;
    public boolean isUpPressed, isDownPressed, isLeftPressed, isRightPressed, isShootHeld, isSpecialPressed;
    public boolean leftInput, rightInput;

    public boolean damageBoostActive, damageBoosted;
    public boolean invincible, invulnerable, isInvulnerable, ignoreDamage, isShielded, isDodging;
    public boolean hidden, isHidden;
    public boolean hasRider, playerInside;
    public boolean submerged;
    public boolean active = true;
    public boolean awake = true;
    public boolean forceStop, movementLocked, positionLocked, skipGroundCheck;
    public boolean laserActive;
    public boolean deathHandled, revivePending, revived, linkReleased, inTutorial;
    public app.fx.DeathEffect deathEffect;

    /**
     * A null mapInfo keeps whatever entityMapInfo the super constructor left. Unlike the map-data
     * constructor, this one builds no controller, state machine or collision.
     */
    public PlayerCharacter(int id, TrailSettings trailSettings, MapObjectData mapInfo) {
        super(id);
        bulletData = trailSettings;
        if (mapInfo != null) {
            entityMapInfo = mapInfo;
        }
    }

    public PlayerCharacter(MapObjectData mapInfo) {
        // mapInfo may be null; callers apply it with applyMapData when it is set. 100 is the
        // player's id, which bullets and hazards check before they hit.
        super(PLAYER_ID);
        entityMapInfo = mapInfo;
        controller = new SlowMotionEntity(this);
        // The controller and the visual entity are the same object.
        visualEntity = controller;
        AnimationIds.loadPlayerSkin(PlayerProgress.getEquippedSkin());
        animation = new SpineAnimation(this, AnimationIds.playerSkeletonAnim);
        // HP and the shared speeds of the character on foot come from its config, as the rides' do.
        EnemyConfig config = new EnemyConfig("Configs/GameObjects/Player/PlayerCharacter.csv");
        // Each key must be present and numeric. A missing key makes parseFloat throw
        // NullPointerException, and a non-numeric one NumberFormatException.
        resetHP(Float.parseFloat((String) config.config.get("maxHP")));
        moveSpeed = Float.parseFloat((String) config.config.get("moveSpeed"));
        knockbackSpeed = Float.parseFloat((String) config.config.get("knockbackSpeed"));
        hurtBlinkTime = Float.parseFloat((String) config.config.get("hurtBlinkTime"));
        stateMachine = new PlayerStateMachine(this);
        createCollision();
        // The body that a ride's swap resets (VehicleSwapper.swapToCopy) is the character itself.
        physics = this;
    }

    public static int diagonalNE() { return DIAGONAL_NE; }
    public static int diagonalNW() { return DIAGONAL_NW; }
    public static int diagonalSW() { return DIAGONAL_SW; }
    public static int diagonalSE() { return DIAGONAL_SE; }

    /** Up or down, toward angle 0 or 180. */
    public static int getUpAngle0() { return DIAGONAL_NE; }
    public static int getUpAngle180() { return DIAGONAL_NW; }
    public static int getDownAngle0() { return DIAGONAL_SE; }
    public static int getDownAngle180() { return DIAGONAL_SW; }

    /** Forward is angle 180 for a ride facing 1, backward is angle 0. */
    public static int getUpForwardAngle() { return DIAGONAL_NW; }
    public static int getDownForwardAngle() { return DIAGONAL_SW; }
    public static int getUpBackwardAngle() { return DIAGONAL_NE; }
    public static int getDownBackwardAngle() { return DIAGONAL_SE; }

    /**
     * These are instance forms of the static angles, so a ride can override them for its own
     * facing.
     */
    public int getForwardUpAngle() { return getUpForwardAngle(); }
    public int getForwardDownAngle() { return getDownForwardAngle(); }
    public int getBackwardUpAngle() { return getUpBackwardAngle(); }
    public int getBackwardDownAngle() { return getDownBackwardAngle(); }

    public static void _deallocateStatic() {
    }

    // ── Map data and setup ──────────────────────────────────────────────

    public void applyMapData(MapObjectData mapInfo, boolean reset) {
        entityMapInfo = mapInfo;
        applyAttributes(mapInfo, reset);
    }

    public void applyAttributes(MapObjectData mapInfo, boolean reset) {
        entityMapInfo = mapInfo;
        // Named as every map entity is (GameEntity(MapObjectData)), so map children can name it as their parent.
        name = mapInfo.name;
        if (mapInfo.position != null) {
            position.set(mapInfo.position[0], mapInfo.position[1]);
            // The anchor starts at the map position.
            anchorPosition.set(position.x, position.y);
        }
        if (mapInfo.scale != null) {
            // A negative x scale in the map becomes facing -1 with a positive scale. For example,
            // scale (-1.5, 2) gives facing -1 and scale (1.5, 2).
            facingDirection = mapInfo.scale[0] < 0 ? -1 : 1;
            // The sign of the y scale is dropped without changing facing.
            setScale(Math.abs(mapInfo.scale[0]), Math.abs(mapInfo.scale[1]));
        }
        // HP is refilled only on reset; otherwise it carries over.
        if (reset) {
            currentHP = maxHP;
        }
    }

    public void applyConfig(EnemyConfig config) {
        initFromConfig(config);
    }

    public void initFromConfig(EnemyConfig config) {
        // A null config, or one without a gravity key, keeps the current gravity.
        if (config == null) return;
        if (config.config.get("gravity") != null) {
            gravity = Float.parseFloat((String) config.config.get("gravity"));
        }
    }

    public void finishInit() {
        if (controller != null) {
            controller.setTarget(this);
        }
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    // ── State ───────────────────────────────────────────────────────────

    public boolean isDead() {
        // Zero HP counts as dead, and reduceHP never goes below 0.
        return currentHP <= 0;
    }

    public boolean isAlive() {
        return !isDead();
    }

    public boolean isActive() {
        // Both switches must allow it, since setActive and setEnabled are set separately.
        return active && !isDisabled;
    }

    /** Horizontal speed handed down by a CameraFollowFormation's speedX switch; its one caller passes false for the flag, which nothing reads. */
    public void setHorizontalSpeed(float speed, boolean flag) {
        // Only horizontal speed is set; vertical speed and gravity are untouched.
        velocity.x = speed;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setEnabled(boolean enabled) {
        isDisabled = !enabled;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public void setVisible(boolean visible) {
        // Both hidden flags are set together, and isHidden accepts either one.
        isHidden = !visible;
        hidden = !visible;
    }

    public boolean isHidden() {
        return isHidden || hidden;
    }

    public boolean isUntargetable() {
        // The character is also untargetable on the blink frames where updateBlink sets hide.
        return isHidden() || hide;
    }

    public boolean isOnGround() {
        return isOnGround;
    }

    public boolean isGrounded() {
        return isOnGround;
    }

    public void setGrounded(boolean grounded) {
        isOnGround = grounded;
    }

    public boolean isSubmerged() {
        return submerged;
    }

    public void setSubmerged(boolean submerged) {
        this.submerged = submerged;
    }

    public boolean hasRider() {
        // Either flag counts as having a rider, and detachPlayer clears both.
        return hasRider || playerInside;
    }

    public boolean isRidden() {
        return hasRider();
    }

    public boolean isPlayerInside() {
        return hasRider();
    }

    public boolean canInteract() {
        return isActive() && !isDead();
    }

    public boolean isVulnerable() {
        // Any one immunity flag, or death, blocks damage. takeDamage then rejects the sender's
        // bullet instead.
        return !isImmune && !invincible && !invulnerable && !isInvulnerable && !ignoreDamage && !isDead();
    }

    public boolean canBeHit() {
        return isVulnerable();
    }

    public boolean canTakeDamage() {
        return isVulnerable();
    }

    public boolean isHurt() {
        // Without a state machine the character is never hurt.
        return stateMachine != null && stateMachine.currentState instanceof HurtState;
    }

    /** The character on foot has no dash, melee or transformation of its own. */
    public boolean isDashing() {
        return false;
    }

    public boolean isMeleeAttacking() {
        return false;
    }

    public boolean isTransformed() {
        return false;
    }

    public void revertTransform() {
    }

    public boolean usesBoneAim() {
        return bodyBone != null;
    }

    public float getAimAngle() {
        return rotation;
    }

    public Bone getGunBone() {
        // Falls back to the muzzle bone, and is null when neither bone is set.
        return gunBone != null ? gunBone : muzzleBone;
    }

    public Bone getMuzzlePoint() {
        return muzzleBone != null ? muzzleBone : gunTipBone;
    }

    public boolean isFriendly(GameEntity other) {
        // Player characters and drones are friendly; null is not.
        return other != null && (other instanceof PlayerCharacter || other.isDrone);
    }

    // ── Damage ──────────────────────────────────────────────────────────

    public boolean isFatalDamage(float damage) {
        // Damage equal to the remaining HP is fatal. For example, 30 HP and 30 damage leaves 0.
        return currentHP - damage <= 0;
    }

    public boolean isLethalDamage(float damage) {
        return isFatalDamage(damage);
    }

    public void reduceHP(float damage) {
        // HP is clamped at 0. For example, 10 HP minus 25 damage gives 0, not -15.
        currentHP = Math.max(0, currentHP - damage);
    }

    public void applyDamage(float damage) {
        reduceHP(damage);
    }

    public float getHealth() {
        return currentHP;
    }

    public void heal(float amount) {
        // HP is capped at maxHP. For example, 90 of 100 healed by 25 gives 100.
        currentHP = Math.min(maxHP, currentHP + amount);
    }

    public void updateHP(float hp) {
        // Clamps the current HP into 0..maxHP.
        currentHP = Math.min(maxHP, Math.max(currentHP, 0));
    }

    public void startBlink() {
        blinkTimeLeft = hurtBlinkTime;
    }

    public void startInvulnerability() {
        invulnerable = true;
        // Immunity lasts as long as the hurt blink, since both use hurtBlinkTime.
        invulnerableTimeLeft = hurtBlinkTime;
    }

    public void startHurtEffect() {
        startBlink();
    }

    public void playHurtFeedback() {
        startInvulnerability();
    }

    public void updateBlink() {
        if (blinkTimeLeft > 0) {
            // deltaTime is in frames and is converted to seconds to match hurtBlinkTime.
            blinkTimeLeft -= CountdownTimer.framesToSeconds(deltaTime);
            // Visibility flips every 1/20 s. For example, 0.97 s gives 19 (odd, shown) and 0.93 s
            // gives 18 (even, hidden). When the time runs out, hide ends false, so the character
            // is left visible.
            hide = blinkTimeLeft > 0 && ((int) (blinkTimeLeft * 20)) % 2 == 0;
        }
    }

    public void updateImmunity() {
        if (invulnerableTimeLeft > 0) {
            invulnerableTimeLeft -= CountdownTimer.framesToSeconds(deltaTime);
            if (invulnerableTimeLeft <= 0) {
                // Both immunity flags are cleared, whichever one was set.
                invulnerable = false;
                isInvulnerable = false;
            }
        }
    }

    public void updateDamageFlash() {
        updateBlink();
    }

    public void updateHurtTimer() {
        updateImmunity();
    }

    public void updateStatus() {
        updateImmunity();
    }

    public void updateStatusEffects() {
        updateStatus();
    }

    public void updateEffects() {
        if (rideEffects != null) rideEffects.update();
    }

    public void updateBuffs() {
        // damageBoosted lasts only while damageBoostActive is set.
        if (!damageBoostActive) damageBoosted = false;
    }

    public void updateTimers(float deltaTime) {
        // deltaTime is stored first because updateImmunity and updateBlink read the field.
        this.deltaTime = deltaTime;
        updateImmunity();
        updateBlink();
    }

    /** The effect left by the last death (DeathState, once the death sequence is over). */
    public void setDeathEffect(app.fx.DeathEffect effect) {
        deathEffect = effect;
        // The level ends in the game-over screen (405), as a ride's death does (PlayerAircraft.updateDying).
        app.menu.GameplayView.setScreen(app.menu.GameplayView.mainMenuScreen);
    }

    public void revive() {
        // Full HP and a fresh immunity window mean the revived character is not hit again at once.
        currentHP = maxHP;
        revived = true;
        startInvulnerability();
        // Back on its feet: the death state gives way to the move state.
        if (stateMachine != null) stateMachine.initCurrentState();
    }

    // ── Movement ────────────────────────────────────────────────────────

    public void applyGravity(float deltaTime) {
        // Gravity is scaled by both factors and the frame delta. For example, gravity 0.5, factors
        // 1 and 2, and delta 1 add 1 to velocity.y.
        velocity.y += gravity * gravityFactor * gravityMultiplier * deltaTime;
        // The fall speed is capped only when maxVelocityY is positive; 0 or below means no cap.
        if (maxVelocityY > 0 && velocity.y > maxVelocityY) velocity.y = maxVelocityY;
    }

    public void applyGravity() {
        applyGravity(deltaTime);
    }

    public void stopMovement() {
        // Only horizontal motion stops; falling goes on.
        velocity.x = 0;
    }

    public void stopMoving() {
        stopMovement();
    }

    public void onLanded() {
        isOnGround = true;
        // Vertical speed is cleared so the next fall starts from 0.
        velocity.y = 0;
    }

    public void stopActions() {
        shootPressed = jumpPressed = actionPressed = false;
        isShootHeld = isSpecialPressed = false;
    }

    public void performAction() {
    }

    public void onLaserStop() {
        laserActive = false;
        // The effect is flagged for removal and the reference dropped, so a second call does
        // nothing.
        if (laserVfx != null) laserVfx.setRemove(true);
        laserVfx = null;
    }

    /** The character itself keeps no coin count; Currency holds it. */
    public void onCoinCollected() {
    }

    /** A missing switch leaves the character as it is; the caller logs it. */
    public void handleError() {
    }

    // ── Update ──────────────────────────────────────────────────────────

    public void beginUpdate() {
        // Recorded before this frame's movement, so lastPosition is the previous frame's position.
        lastPosition.set(position.x, position.y);
    }

    public void preUpdate() {
        beginUpdate();
    }

    public void updateInput() {
    }

    public void updateRider() {
        if (currentRide != null) {
            // A rider is placed at the ride's position on every call.
            position.set(currentRide.position.x, currentRide.position.y);
        }
    }

    public void updateAttachments() {
        updateChildren();
    }

    public void updateBounds() {
        updateObjectBounds();
        if (collision != null) collision.updateBounds();
    }

    public void postUpdate() {
        updateBounds();
    }

    public void updateLinkedObject() {
        // linkedObject must be set before this is called; a null one throws NullPointerException.
        linkedObject.position.set(position.x, position.y);
    }

    public void releaseLinkedObject() {
        // This also works when no object is linked.
        if (linkedObject != null) linkedObject.parent = null;
        linkedObject = null;
    }

    public boolean isUpdatePaused() {
        return !awake;
    }

    public void start() {
        active = true;
    }

    public void pause() {
        awake = false;
    }

    public void resume() {
        awake = true;
    }

    public void triggerDebugAction() {
        if (stateMachine != null) stateMachine.enterActionState();
    }

    @Override
    public void update() {
        // Immunity (after a revive) and blink run out, as the rides' updateTimers do.
        updateTimers();
        // A ride offers itself again in each collision pass while the player touches it (CollisionManager.checkCollisions runs after this update).
        rideableVehicle = null;
        // A paused character skips only its state logic. Timers, collision bounds and animation
        // position still update below.
        if (stateMachine != null && awake) {
            stateMachine.updateCurrentState();
            stateMachine.advanceState();
        }
        if (collision != null) collision.updateBounds();
        // The skeleton is drawn where its root is: it follows the player, as an enemy's does.
        if (animation != null) animation.updatePosition();
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch g, Vector22 cameraPos) {
        // Nothing is drawn on blink frames (hide), while hidden, or before the animation has a
        // renderer.
        if (hide || isHidden() || animation == null || animation.renderer == null) return;
        SpineSkeleton.drawInternal(g, animation.renderer.skeleton, cameraPos, false);
    }

    @Override
    public void animationEvent(int eventId, float eventValue, String eventName) {
        if (stateMachine != null) stateMachine.dispatchAnimationEvent(eventId, eventValue, eventName);
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public boolean onCollision(AnimatedGameObject obj) {
        handleCollision(obj);
        // The contact is only recorded here. Any reaction is left to whatever reads contactList.
        return false;
    }

    public void handleCollision(AnimatedGameObject obj) {
        // Duplicates are not checked, and prepareRemoval clears the list.
        contactList.add(obj);
    }

    // ── Input ───────────────────────────────────────────────────────────

    public AG2Action[] hintActions;

    @Override
    public void onCancelAll() {
        // Every held direction is dropped so nothing stays pressed after a cancel. stopActions
        // clears the action flags.
        upPressed = downPressed = leftPressed = rightPressed = false;
        isUpPressed = isDownPressed = isLeftPressed = isRightPressed = false;
        leftInput = rightInput = false;
        stopActions();
    }

    @Override
    public void onActionPressed(AG2Action action) {
        setInput(action, true);
        // The action key boards the ride on offer (InputManager.showRideControls), as down plus action leaves it.
        if (action == AG2Action.THROW && rideableVehicle != null) boardRide();
    }

    /** The swap to the ride runs in the next dispatchSwap (GameplayView.levelLoader). */
    public void boardRide() {
        // The snapshot's source is set to the ride on offer before board is called.
        GameplayView.levelLoader.getSnapshot().source = rideableVehicle;
        GameplayView.levelLoader.board(this);
    }

    @Override
    public void onActionReleased(AG2Action action) {
        setInput(action, false);
    }

    /** The input flags that the states and rides read, set while their action is held. */
    public void setInput(AG2Action action, boolean held) {
        switch (action) {
            // Each action sets all of its alias flags together, so every name reads the same.
            case UP: upPressed = isUpPressed = held; break;
            case DOWN: downPressed = isDownPressed = held; break;
            case LEFT: leftPressed = isLeftPressed = leftInput = held; break;
            case RIGHT: rightPressed = isRightPressed = rightInput = held; break;
            case JUMP: jumpPressed = held; break;
            // SHOOT and CHARGE_GUN share the same flags. Releasing either one clears shooting and
            // stops the spawners, even while the other is held.
            case SHOOT: case CHARGE_GUN: shootPressed = isShootHeld = held; fireGuns(held); break;
            case THROW: actionPressed = isSpecialPressed = held; break;
            // Any other action changes no flag.
            default: break;
        }
    }

    /** The guns of the character on foot are its bullet spawners (children with ID 353, as LaserWeapon and PowerUp hand them on): fire starts them, its release stops them. */
    public void fireGuns(boolean held) {
        // A release stops every BulletSpawner through deactivateAll, not only this character's
        // children.
        if (!held) BulletSpawner.deactivateAll();
        else if (childrenList != null) for (int i = 0; i < childrenList.size(); i++)
            if (((GameEntity) childrenList.get(i)).ID == 353) ((BulletSpawner) childrenList.get(i)).activate();
    }

    /** The actions that the controller hint on screen asks for (its actionToForce); null when none. */
    public void setHintActions(AG2Action[] actions) {
        this.hintActions = actions;
    }

    // ── Gun ─────────────────────────────────────────────────────────────

    /** The gun in hand is detached before the new one is attached. */
    public void equipGun(Gun gun) {
        // Each gun is handed the other, so both can react to the swap. Either one may be null:
        // equipping null only detaches.
        Gun previous = this.gun;
        if (previous != null) previous.onDetach(gun);
        this.gun = gun;
        if (gun != null) gun.onAttach(previous);
    }

    // ── Drones ──────────────────────────────────────────────────────────

    public void addComponent(DroneBase drone) {
        // Several drones may share an ID, but findDrone and the type-based methods act on the
        // first one only.
        components.add(drone);
    }

    public boolean hasDrone(int type) {
        return findDrone(type) != null;
    }

    public boolean hasDroneOfType(int type) {
        return hasDrone(type);
    }

    public DroneBase findDrone(int type) {
        for (int i = 0; i < components.size(); i++) {
            DroneBase drone = (DroneBase) components.get(i);
            if (drone.ID == type) return drone;
        }
        return null;
    }

    public void refillDrone(int type) {
        DroneBase drone = findDrone(type);
        if (drone != null) drone.resetHealth();
    }

    public void removeDrone(DroneBase drone) {
        components.remove(drone);
    }

    public void removeDroneOfType(int type) {
        DroneBase drone = findDrone(type);
        if (drone != null) {
            // The drone is flagged for removal from the world as well as dropped from this list.
            drone.setRemove(true);
            removeDrone(drone);
        }
    }

    public void onDroneDestroyed(DroneBase drone) {
        // The drone is only dropped from the list here; it is not flagged for removal.
        removeDrone(drone);
    }

    // ── Vehicle swap ────────────────────────────────────────────────────

    public void prepareForSwap() {
        stopActions();
    }

    public void prepareRemoval() {
        contactList.clear();
    }

    public void restoreFromSnapshot(VehicleSwapper.EntitySnapshot snapshot) {
    }

    public void onSwapped() {
    }

    public void detachPlayer() {
        // Both rider flags are cleared, since hasRider reads either one.
        playerInside = false;
        hasRider = false;
    }

    public void releaseRider() {
        detachPlayer();
    }

    public void respawnPlayer() {
        detachPlayer();
    }

    public void removeEffect() {
        if (activeVfx != null) activeVfx.setRemove(true);
        activeVfx = null;
    }

    public void stopSound() {
    }

    // ── Ride hooks ──────────────────────────────────────────────────────
    // The rides (tank, aircraft, submarine) override these; the character on foot keeps the
    // defaults.

    /** Set-up after construction; the rides do theirs in their constructors. */
    public void initialize() {
    }

    /** The mode the character starts in; the rides enter their PLAYER_ENTER mode. */
    public void initState() {
    }

    public void createCollision() {
        // entityMapInfo must be set before this runs, because the collider is built from its
        // bounds.
        collision = new collision.BoundedCollider(this, entityMapInfo.bounds);
        collision.setAnimationName("playerLayer");
    }

    public boolean isShooting() {
        return shootPressed || isShootHeld;
    }

    public boolean isRideable() {
        return false;
    }

    public boolean isDying() {
        // Without a state machine, dying just means having no HP left.
        return stateMachine != null ? stateMachine.isDying() : isDead();
    }

    public float getCollisionWidth() {
        return collision.getWidth();
    }

    /** Distance from the position up to the top of the collision box. */
    public float getTopOffset() {
        // Screen y grows downward, so the top is minY. For example, position.y 100 and minY 60
        // give 40.
        return position.y - collision.getMinY();
    }

    /** Distance from the position down to the feet (the bottom of the collision box). */
    public float getFeetOffset() {
        // For example, maxY 130 and position.y 100 give 30.
        return collision.getMaxY() - position.y;
    }

    public void savePosition() {
        lastPosition.set(position.x, position.y);
    }

    /** The camera follows this character in place of the player (id 100) it was following. */
    public void focusCamera() {
        GameEntity target = CameraController.getTarget();
        // The camera is taken over only from the player (id 100); a camera on anything else is
        // left as it is.
        if (target != null && target.ID == PLAYER_ID) CameraController.setTarget(this);
    }

    public void updateTimers() {
        updateTimers(deltaTime);
    }

    public void checkGroundCollision() {
        ObjectUpdater.updateGroundState(this);
    }

    public void checkCeiling() {
    }

    /** Stands on the collider with the feet at surface height yPos. */
    public void landOn(Collider2 collider, float yPos) {
        groundCollider = collider;
        // This puts the feet on the surface. For example, yPos 200 and a feet offset of 30 put
        // position.y at 170.
        position.y = yPos - getFeetOffset();
        velocity.y = 0;
        isOnGround = true;
    }

    public void updateHit() {
    }

    public void updateBuriedState() {
    }

    public void updateIdle() {
    }

    public void updateCollisions() {
    }

    public void onHide() {
    }

    public void onShow() {
    }

    /** The level ends while the character is in a ride; input goes back to its handler. */
    public void onRideFinished() {
    }

    /** A map switch acting on the player sends "rideFinished" at the ride's finish line. */
    @Override
    public void onSwitchEvent(Switch_v2 trigger, String command, String value) {
        super.onSwitchEvent(trigger, command, value);
        // command must not be null. Other commands get only the base handling.
        if (command.equals("rideFinished")) onRideFinished();
    }

    /** A switch (id 9992) touched by the character gets event 603. */
    public void activateSwitch(AnimatedGameObject other) {
        // An inactive character does not trigger switches.
        if (isActive()) other.onExternalEvent(603, this);
    }

    /** A bullet that hits without doing damage gets event 12. */
    public void rejectBullet(GameEntity other) {
        // Only bullets are told, and the event goes to the bullet object rather than the sender.
        if (other != null && other.isBullet) other.bullet.onExternalEvent(12, this);
    }

    @Override
    public void takeDamage(GameEntity sender, float damage) {
        // A hit with no type counts as a plain hit.
        takeDamage(sender, damage, 1);
    }

    /** type is 1 for a plain hit and 2 for a shock. */
    public void takeDamage(GameEntity sender, float damage, int type) {
        // An immune character loses no HP, and a bullet sender gets event 12.
        if (!canTakeDamage()) {
            rejectBullet(sender);
            return;
        }
        // A fatal hit goes to die instead of reduceHP. HP is lowered here only when there is no
        // state machine, in die.
        if (isFatalDamage(damage)) {
            die(sender, type, true, false);
        } else {
            reduceHP(damage);
        }
    }

    /** instant skips any death sequence; revive is handed to the death state. */
    public void die(GameEntity killer, int type, boolean revive, boolean instant) {
        if (stateMachine != null) {
            stateMachine.onPlayerKilled(killer, type, revive);
        } else {
            // With no state machine no death sequence runs, and HP is set to 0 so that isDead
            // holds.
            currentHP = 0;
        }
    }
}
