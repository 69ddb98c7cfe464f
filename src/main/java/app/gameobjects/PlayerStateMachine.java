package app.gameobjects;

import app.data.PropertyBag;
import app.base.Analytics;
import app.core.ObjectIterator;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.PlatformService;
import app.debug.DebugManager;
import app.menu.GameplayView;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.LevelManager;

/**
 * PlayerStateMachine controls the transitions and behavior of the player character
 * based on various actions like movement, hurt, death, and action-specific states.
 */
public class PlayerStateMachine{

    /** Reference to the player character. */
    public PlayerCharacter player;

    /** The currently active state. */
    public GameComponent currentState;

    /** Map of all defined state IDs to their corresponding GameComponent instances. */
    public ObjectMap states;

    /** Lock used to prevent recursive calls to release(). */
    public boolean transitioning = false;

    /**
     * Constructs the PlayerStateMachine and registers all player states.
     *
     * @param owner The player character owning this state machine.
     */
    public PlayerStateMachine(PlayerCharacter owner){
        this.player = owner;
        states = new ObjectMap();
        states.put(8, new DeathState(owner, this));
        states.put(-1, new IdleState(owner, this));
        states.put(121, new GroundMoveState(owner, this));
        states.put(122, new RampJumpState(owner, this));
        states.put(15, new HurtState(owner, this));
        states.put(24, new ActionState(owner, this));
        // States must be registered before initCurrentState(), which looks up ids -1 and 121.
        init();
        initCurrentState();
    }

    /**
     * Does nothing.
     */
    public final void init(){
    }

    /**
     * Returns a reference to a stored state by ID.
     *
     * @param id The state ID.
     * @return The GameComponent registered for that ID.
     */
    public GameComponent getState(int id){
        // Returns null for an id that was never registered; callers cast or dereference it without
        // a check.
        return (GameComponent)states.get(id);
    }

    /** @return Death state instance. */
    public final GameComponent getDeathState(int type){
        // The type argument is ignored, because there is a single shared death state instance.
        return getState(8);
    }

    /** @return Move state instance. */
    public final GameComponent getMoveState(){
        return getState(121);
    }

    /**
     * Finishes and clears the current state.
     * Guarded against re-entry.
     */
    public void release(){
        if (transitioning) return;
        // Set before finish() so a release() reached again from a state's cleanup returns early.
        transitioning = true;
        if (currentState != null){
            currentState.finish();
        }
        currentState = null;
        transitioning = false;
    }

    /**
     * Enters the move state, using the idle state as the previous one if none is set.
     */
    public void initCurrentState(){
        GameComponent lastState = currentState;
        if (currentState == null) currentState = getState(-1);
        if (lastState != null){
            // On a later call, the running state is detached into the move state. On the first
            // call, the idle state acts as the previous state.
            currentState.detach(getMoveState());
        } else {
            lastState = currentState;
        }
        currentState = getMoveState();
        currentState.attach(lastState);
    }

    /**
     * @return always true.
     */
    public boolean isInterruptible(){
        return true;
    }

    /**
     * Properly transitions the state machine to a new state.
     *
     * @param nextState The state to switch to.
     */
    public void changeState(GameComponent nextState){
        GameComponent lastState = currentState;
        currentState = nextState;
        // Detach must run before attach so the old state's exit logic finishes before the new
        // state's entry logic. currentState is assigned first, so code triggered by these hooks
        // already sees the new state.
        lastState.detach(nextState);
        nextState.attach(lastState);
    }

    /**
     * Updates the current state (called every frame).
     */
    public void updateCurrentState(){
        currentState.onUpdate();
    }

    /**
     * @return always false.
     */
    public boolean isPaused(){
        return false;
    }

    /**
     * Does nothing.
     *
     * @param attacker The enemy or hazard that caused damage.
     */
    public void onAttackerHit(GameEntity attacker){
    }

    public void handleDamage(int damage){
        currentState.onIndexChanged(damage);
    }

    public void dispatchAnimationEvent(int flag, float i1, String str){
        currentState.onMessage(flag, i1, str);
    }

    public boolean isDying(){
        // Relies on DeathState using 8 as its pendingTicks value.
        return currentState.pendingTicks == 8;
    }

    public void advanceState(){
        // Null means no transition this frame.
        GameComponent nextState = currentState.cloneSelf();
        if (nextState != null){
            changeState(nextState);
        }
    }

    public void onReset(){

    }

    public void onLoadState(){

    }

    public void onStateEvent(int type, GameEntity source){

    }

    /**
     * Called when the player is killed. Removes the companion, sets up the death state,
     * logs the death, deactivates running bullet spawners and switches to the death state.
     *
     * @param attacker The entity that killed the player.
     * @param deathType Death type passed to the death state.
     * @param cutScene Revive flag passed to the death state.
     */
    public void onPlayerKilled(GameEntity attacker, int deathType, boolean cutScene){
        // No death is taken while the action state (24) is running, and no second death is taken
        // while already dying.
        if (currentState.pendingTicks == 24)
            return;

        if (isDying())
            return;

        if (player.companion != null) player.companion.setRemove(true);

        // Kill info must be stored before changeState(), because DeathState.onChildAdded() reads
        // it.
        GameComponent deathState = getDeathState(deathType);
        ((DeathState)deathState).setKillInfo(attacker, deathType, cutScene);

        GameplayView.gameWorld.getMainEntity().animation.renderer.setAnimationLooped(PlatformService.hashString("die"), false);

        logGameplayDeath();

        ObjectList children = GameplayView.gameWorld.getMainEntity().childrenList;
        if (children != null) {
            ObjectIterator iterator = children.iterator();
            while (iterator.next()) {
                GameEntity child = (GameEntity) iterator.current();
                // ID 353 marks bullet spawners; the cast relies on that. Only spawners whose timer
                // is running are deactivated.
                if (child != null && child.ID == 353) {
                    BulletSpawner spawner = (BulletSpawner) child;
                    if (spawner.spawnTimer.isRunning())
                        spawner.setActive(false);
                }
            }
        }
        // The switch comes last, so the death state is entered with kill info set and spawners
        // already stopped.
        changeState(deathState);
    }

    public final void logGameplayDeath(){
        try {
            PropertyBag propertyBag = new PropertyBag();
            propertyBag.put("lives", "NA");
            propertyBag.put("playerPosition", "(" + player.position.x + " , " + player.position.y + ")");

            propertyBag.put("currency", GameProgress.getCoins() + "");
            // This throws if there is no current level; the catch then drops the whole event.
            propertyBag.put("level", LevelManager.getCurrentLevel().getNumber() + "");
            propertyBag.put("unlockedLevel", LevelManager.getLastUnlocked() + 1);
            Analytics.logEvent("PlayerDie", propertyBag, false);
        } catch (Exception e) {
            DebugManager.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Transitions the player into the ramp jump state if not already in it.
     */
    public void enterRampJump(){
        // The check stops the ramp jump from restarting its own entry (animation and slow motion)
        // while it is already active.
        if (currentState.pendingTicks != 122)
            changeState(getState(122));
    }

    public void onReady(){

    }

    /**
     * Transitions into the action state if not already active.
     */
    public void enterActionState(){
        if (currentState.pendingTicks == 24) return;
        changeState(getState(24));
    }
}
