package app.screens;

/**
 * Third game over screen's statics, released between sessions; it holds none, so there is nothing to dispose.
 */
public class GameOverScreen3 {
    /**
     * Empty, so it can be called any number of times.
     */
    public static void disposeStatics() {
    }
}
