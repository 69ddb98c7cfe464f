package app.gameobjects;

/**
 * IdleState represents the state of the player when no active movement or action is occurring.
 * It serves as a default state and plays the idle animation.
 */
public class IdleState extends GameComponent {

    /**
     * Constructor for IdleState.
     *
     */
    public IdleState(PlayerCharacter character, PlayerStateMachine machine) {
        super(character, machine);
        // Registered under id -1; initCurrentState() uses it as the previous state on the first
        // entry.
        this.pendingTicks = -1; // idle state id
    }

    // Prevents re-entrance into finish() method
    public boolean exiting = false;

    /**
     * Called when this state is finished.
     * Uses the exiting flag to avoid recursive calls.
     */
    @Override
    public void finish() {
        if (exiting) return;
        // Guards against finish() being reached again from super.finish() while exit is still in
        // progress.
        exiting = true;

        super.finish();

        exiting = false;
    }

    /**
     * Empty override for handling index changes if needed in derived classes.
     */
    @Override
    public void onIndexChanged(int frameIndex) {
    }

    /**
     * Static hook; does nothing.
     */
    public static void resetStatics() {
    }

    /**
     * Called when the state has been added.
     * Sets the idle animation on the owner.
     */
    @Override
    public void onChildAdded(GameComponent prevState) {
        // -1 is passed as the loop count here, as elsewhere for repeating animations, unlike the
        // single plays that use 1.
        owner.animation.setAnimation(owner.animIds.idle, false, -1);
    }

    /**
     * Called when the state is removed.
     * No specific action needed here.
     */
    @Override
    public void onChildRemoved(GameComponent nextState) {
    }

    /**
     * Main update method for the state, called every frame.
     * Currently does not modify behavior and just returns the next state.
     */
    @Override
    public GameComponent createCopy() {
        // Always null, so the idle state never leaves on its own; only outside changeState() calls
        // move on from it.
        return this.getNextState();
    }

    /**
     * Returns the next state the player should transition to.
     * Currently returns null, meaning no transition is defined yet.
     */
    public GameComponent getNextState() {
        return null;
    }

    /**
     * Empty override for handling messages from the animation system.
     */
    @Override
    public void onMessage(int eventId, float value, String message) {
    }
}
