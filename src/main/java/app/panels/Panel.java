package app.panels;

/**
 * Panel statics, reset when the game is reset; it holds none, so there is nothing to clear.
 */
public class Panel {
    /**
     * Empty, so calling it at any time changes nothing.
     */
    public static void reset() {
    }
}
