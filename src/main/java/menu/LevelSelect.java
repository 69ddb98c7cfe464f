package menu;

/**
 * Level select statics, released between sessions; it holds none, so reset has nothing to clear.
 */
public class LevelSelect {
    /**
     * Has no effect, however often it is called.
     */
    public static void reset() {
    }
}
