package app.gameobjects;

import app.data.PropertyBag;
import app.base.Analytics;
import app.core.PlatformService;
import app.debug.DebugManager;
import app.drone.DroneBase;
import app.drone.MachineGunDrone;
import app.fx.DeathEffect;
import app.menu.GameplayView;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.GameEvents;

/**
 * State active when the player's health reaches zero.
 *
 * Handles the death animation, an optional revive request
 * and analytics logging.
 */
public class DeathState extends MovementState {

    /** The entity responsible for killing the player */
    public GameEntity killer;

    /** Death type; selects the death animation */
    public int deathType;

    /** Whether a revive is requested when entering this state */
    public boolean canRevive;

    /** Delay before the post-death handling runs */
    public CountdownTimer deathTimer;

    /** Whether the death sound has already been played */
    public boolean deathTriggered;

    /**
     * Constructor
     */
    public DeathState(PlayerCharacter character, PlayerStateMachine machine){
        // Registered under id 8 in the state machine; isDying() and onPlayerKilled() compare
        // pendingTicks against 8, so both values must change together.
        super(character, machine);
        this.pendingTicks = 8;  // state id for death
        deathTimer = new CountdownTimer(1.2f); // delay before post-death handling
    }

    /**
     * Deallocates resources and resets the state safely.
     */
    @Override
    public void finish(){
        // the re-entry flag is the one inherited from MovementState
        if (updating) return;
        // Set before releasing the killer so that a finish() call reached again during cleanup
        // returns at once instead of releasing twice.
        updating = true;

        // The killer reference is released here and nulled, so a later finish() or
        // onChildRemoved() finds nothing left to release.
        if (killer != null) killer._deallocateClass();
        killer = null;

        super.finish();
        updating = false;
    }

    /**
     * Placeholder for index change hook.
     */
    @Override
    public void onIndexChanged(int prevIndex){

    }

    /**
     * Handles animation event messages — on event 169 plays a random death sound once.
     */
    @Override
    public void onMessage(int eventId, float value, String message){
        if (eventId == 169){
            // The animation may fire event 169 more than once; the flag keeps the death sound to
            // one play per death and is cleared again on entry.
            if (!deathTriggered){
                deathTriggered = true;
                GameEvents.playSoundSimple(
                        PlatformService.randomIntInRange(361, 363),
                        false
                );
            }
        }
    }

    /**
     * Called when entering the death state. Triggers animations, stops movement,
     * releases the linked object and optionally applies a knockback.
     */
    @Override
    public void onChildAdded(GameComponent previousState){
        // Cleared on every entry so a second death can play its sound again.
        deathTriggered = false;
        owner.currentHP = 0;
        // The post-death handling runs once this runs out (createCopy).
        deathTimer.restart();

        // Must run before the knockback check below, which reads the animation chosen here.
        playDeathAnimation();

        // Release the linked object, if any
        if (owner.linkedObject != null){
            owner.releaseLinkedObject();
            owner.linkReleased = true;
        }

        // Stop movement
        targetSpeed = 0f;
        owner.velocity.x = 0f;
        // A short blend time, so the remaining horizontal speed dies out quickly instead of over
        // the default 0.2.
        accelTime = 0.05f;

        // Knockback death: push the player away from the killer
        if (owner.animation.currentAnimation == owner.animIds.dieKnockback){
            // Only knockback deaths move the body; with no killer the push goes away from the
            // current facing direction.
            owner.movingDirection = directionFrom(killer);
            owner.facingDirection = -owner.movingDirection;
            owner.velocity.x = PlayerCharacter.knockbackSpeed;
            targetSpeed = 0f;
        }

        // Request a revive if allowed
        if (canRevive && GameplayView.currentScreen != GameplayView.nextLevelScreen){
            owner.revivePending = true;
            GameplayView.showLevelEnd();
        }

        logDeathEvent();
    }

    /**
     * Called when exiting the death state.
     * Cleans up death-related data.
     */
    @Override
    public void onChildRemoved(GameComponent nextState){
        killer = null;
    }

    /**
     * Update logic called each frame.
     * When the death timer expires, sets the death effect and spawns a drone;
     * returns the next state.
     */
    @Override
    public GameComponent createCopy(){
        // Runs the post-death handling once, after about 1.2 seconds of advanced time; stop()
        // keeps it from firing again.
        if (deathTimer.advance(owner.deltaTime)){
            deathTimer.stop();
            owner.deathHandled = true;
            owner.setDeathEffect(DeathEffect.create(owner));
            DroneBase droneBase = MachineGunDrone.spawn(owner);
            if (droneBase != null) ((MachineGunDrone) droneBase).setAmmo(150);
            owner.animation.updatePosition();
        }
        return getNextState();
    }

    /**
     * Disables facing updates while dead.
     */
    @Override
    public void updateFacing(){

    }

    /**
     * Prevents movement speed reset during death.
     */
    @Override
    public void resetTargetSpeed(){

    }

    /**
     * Hook for subclasses; returns the next state or null.
     */
    public GameComponent getNextState(){
        // Null means stay in this state; the machine switches only on a non-null result.
        return null;
    }

    /**
     * Logs the player's death event to analytics.
     */
    public final void logDeathEvent(){
        // Analytics failures are caught so that logging can never interrupt the death transition.
        try {
            PropertyBag propertyBag = new PropertyBag();
            propertyBag.put("lives", PlayerProgress.getLives() + "");
            propertyBag.put("currency", GameProgress.getCoins() + "");
            if (LevelManager.getCurrentLevel() != null)
                propertyBag.put("level", LevelManager.getCurrentLevel().getNumber() + "");
            // Stored as a number, one above the last unlocked index, unlike the string values
            // above.
            propertyBag.put("unlockedLevel", LevelManager.getLastUnlocked() + 1);
            propertyBag.put("playerPosition", owner.position);
            Analytics.logEvent("PlayerDie", propertyBag, false);
        } catch (Exception e) {
            try {
                DebugManager.log("Error while logging event");
            } catch (Exception e2) {
                DebugManager.log("Error While Creating Analytics Die Event");
            }
        }
    }

    /**
     * Returns the movement direction derived from the killer.
     * If no killer, returns opposite of current facing direction.
     */
    public final int directionFrom(GameEntity l1){
        // With no killer, push opposite the current facing direction.
        if (l1 == null) return -owner.facingDirection;
        // A bullet's direction comes from the sign of its horizontal velocity. Other killers are
        // cast to AnimatedGameObject, so any non-bullet killer must be one.
        if (l1.isBullet) return GeometryUtils.signOf(l1.velocity.x);
        return ((AnimatedGameObject)l1).movingDirection;
    }

    /**
     * Plays the appropriate death animation based on death type and killer.
     */
    public void playDeathAnimation(){
        boolean reverted = false;
        owner.stopActions();

        if (owner.isTransformed()){
            reverted = true;
            owner.revertTransform();
        }

        // Type 3 always uses the knockback animation, whether or not a killer is set.
        if (deathType == 3){
            owner.animation.setAnimation(owner.animIds.dieKnockback, false, 1);
        } else if (killer != null){
            playDeathAnimationForKiller();
        } else if (deathType == 2){
            if (PlatformService.randomIntBelow(2) == 1) owner.animation.setAnimation(owner.animIds.dieAirA, false, 1);
            else owner.animation.setAnimation(owner.animIds.dieAirB, false, 1);
        } else {
            owner.animation.setAnimation(owner.animIds.dieDefault, false, 1);
        }

        // After reverting a transform, the position is updated twice and collision refreshed so
        // the new shape and pose take effect before the next frame.
        if (reverted){
            owner.animation.updatePosition();
            owner.animation.updatePosition();
            owner.collision.updateBounds();
        }
    }

    /**
     * Random animation selection based on death type when a killer is known.
     */
    public final void playDeathAnimationForKiller(){
        // Coin flip: with a killer, air deaths (type 2) pick A or B; other deaths pick default or
        // knockback.
        if (PlatformService.randomIntBelow(2) == 1){
            if (deathType == 2){
                owner.animation.setAnimation(owner.animIds.dieAirB, false, 1);
            } else {
                owner.animation.setAnimation(owner.animIds.dieDefault, false, 1);
            }
        } else {
            if (deathType == 2){
                owner.animation.setAnimation(owner.animIds.dieAirA, false, 1);
            } else {
                owner.animation.setAnimation(owner.animIds.dieKnockback, false, 1);
            }
        }
    }

    /**
     * Parameterizes the death info from external systems.
     *
     */
    public void setKillInfo(GameEntity l1, int type, boolean revive){
        // Must be called before entering this state, since onChildAdded() reads all three values.
        this.killer = l1;
        this.deathType = type;
        this.canRevive = revive;
    }
}
