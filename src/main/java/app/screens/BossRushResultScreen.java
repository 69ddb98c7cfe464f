package app.screens;

/**
 * Boss rush result screen statics, released between sessions; it holds none, so there is nothing to dispose.
 */
public class BossRushResultScreen {
    /**
     * Empty, so it can be called any number of times.
     */
    public static void disposeStatics() {
    }
}
