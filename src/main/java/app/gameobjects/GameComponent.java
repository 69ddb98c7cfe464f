/*
 * Abstract base for a component bound to one PlayerCharacter and its PlayerStateMachine;
 * subclasses supply the message, index and child hooks and createCopy, and the final attach,
 * detach and cloneSelf forward to them.
 */
package app.gameobjects;

public abstract class GameComponent {

    public final PlayerCharacter owner;
    public final PlayerStateMachine context;

    public int pendingTicks;

    public boolean finished = false;

    public GameComponent(PlayerCharacter entity, PlayerStateMachine ps) {
        this.owner   = entity;
        this.context = ps;
    }

    public abstract void onMessage(int msg, float p1, String p2);
    public abstract void onIndexChanged(int newIndex);
    public abstract void onChildAdded(GameComponent child);
    public abstract void onChildRemoved(GameComponent child);

    public void onUpdate() {}

    /**
     * Idempotent: once finished is true, later calls return at once, and nothing here sets it back
     * to false.
     */
    public void finish() {
        if (finished) return;
        finished = true;
    }

    public static void onBoot()     {}
    public static void onShutdown() {}

    public final void attach(GameComponent child)  { onChildAdded(child); }
    public final void detach(GameComponent child)  { onChildRemoved(child); }
    public final GameComponent cloneSelf()         { return createCopy(); }

    public abstract GameComponent createCopy();
}
