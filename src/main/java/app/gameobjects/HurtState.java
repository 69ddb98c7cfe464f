package app.gameobjects;

import app.debug.DebugManager;
import camera.CameraController;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.newgameproject.feedback.FeedbackPresets;

/**
 * HurtState represents the state of the player when they are hit by an enemy, projectile, or hazard.
 * It plays different hurt animations based on the player's mode and context.
 */
public class HurtState extends GameComponent{

    /** Reference to the attacker entity. */
    public GameEntity attacker;

    /** Guards finish() against re-entrant calls. */
    public boolean updating = false;

    /** Set once this state may hand over to the move state. */
    public boolean wasHit;

    /** State ID of the state that was active before this one. */
    public int hitStateId;

    /** Hurt variant; 2 selects the alternate hurt animation. */
    public int hurtKind;

    /**
     * Creates a new HurtState.
     *
     */
    public HurtState(PlayerCharacter owner, PlayerStateMachine machine) {
        super(owner, machine);
        // Registered under id 15 in the state machine.
        this.pendingTicks = 15;
    }

    @Override
    public void finish() {
        if (updating) return;
        // Set before releasing the attacker so that a re-entrant finish() does not release it
        // twice.
        updating = true;

        if (attacker != null) attacker._deallocateClass();
        attacker = null;

        super.finish();
        updating = false;
    }
    /**
     * Called when this state is entered.
     *
     */
    @Override
    public void onChildAdded(GameComponent previousState){
        // Records the previous state's id; the previous state must be non-null, since it is
        // dereferenced here.
        hitStateId = previousState.pendingTicks;
        playHurtAnimation();  // Play correct animation for current context
        // Cleared after the animation starts, so only a later onIndexChanged() call lets the state
        // leave.
        wasHit = false;       // Reset hit flag when entering this state
    }

    /**
     * Marks player as 'hit'.
     *
     */
    @Override
    public void onIndexChanged(int i) {
        wasHit = true;
    }

    /**
     * This state has no associated message behavior.
     *
     */
    @Override
    public void onMessage(int flag, float i1, String str) {

    }

    /**
     * When removed as a child state, clear the attacker reference.
     *
     */
    @Override
    public void onChildRemoved(GameComponent nextState) {
        attacker = null;
    }

    /**
     * Determines the next state in the hurt sequence.
     * If hit has occurred, transition to the move state.
     *
     */
    public GameComponent getNextState(){
        // Once the hit is marked, control returns to the ground move state (id 121).
        if (wasHit) return context.getState(121);
        return null;
    }

    /**
     * Called during update; keeps the linked object updated.
     *
     */
    @Override
    public GameComponent createCopy(){
        if (owner.linkedObject != null) owner.updateLinkedObject();
        return getNextState();
    }

    /**
     * Plays the appropriate hurt animation based on player mode and physics state.
     * Also triggers the hurt feedback and plays the hurt sound.
     */
    public void playHurtAnimation(){
        // Variant 2 overrides all mode-specific choices. Otherwise, mode 1 uses the air animation
        // only while off the ground.
        if (hurtKind == 2){
            owner.animation.setAnimation(owner.animIds.hurtVariant, false, 1);
        } else {
            if (owner.playerMode == 3) owner.animation.setAnimation(owner.animIds.hurtMode3, false, 1);
            else if (owner.playerMode == 2) owner.animation.setAnimation(owner.animIds.hurtMode2, false, 1);
            else if (owner.playerMode == 1 && !owner.isOnGround) owner.animation.setAnimation(owner.animIds.hurtMode1Air, false, 1);
            else owner.animation.setAnimation(owner.animIds.hurtDefault, false, 1);
        }
        // The shake gets a track name only when top-level debugging is on; otherwise null is
        // passed.
        String trackName = DebugManager.topLevelDebug ? "Player Hurt" : null;
        CameraController.addSpineEffect(FeedbackPresets.standard, 1, trackName);

        GameEvents.playSoundSimple(363, false);
    }
}
