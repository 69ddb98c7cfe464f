package app.enemies;

/**
 * One state of an enemy's state map, keyed by its id. EnemyBase.switchToState exits the current
 * state and enters the next; a state type overrides the hooks it needs.
 */
public class EnemyState {

    public final EnemyBase enemy;
    public final int stateId;

    /**
     * A state belongs to one enemy for life; both fields are final.
     */
    public EnemyState(EnemyBase enemy, int stateId) {
        this.enemy = enemy;
        this.stateId = stateId;
    }

    public void enter() {
    }

    public void exit() {
    }

    public void dispose() {
    }
}
