package app.game;

/**
 * Game clock statics, reset when the game is reset; it holds none, so there is nothing to clear.
 */
public class GameClock {
    /**
     * Any static field added to this class must be cleared here.
     */
    public static void reset() {
    }
}
