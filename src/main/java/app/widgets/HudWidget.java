package app.widgets;

/**
 * HUD widget statics, set up again when the game is reset; it holds none, so there is nothing to set.
 */
public class HudWidget {
    /**
     * Calling it any number of times changes nothing.
     */
    public static void _initStatic() {
    }
}
