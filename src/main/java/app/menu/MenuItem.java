package app.menu;

/**
 * Menu item statics, set up again when the game is reset; it holds none, so there is nothing to set.
 */
public class MenuItem {
    /**
     * Empty, so calling it at any time, or repeatedly, changes nothing.
     */
    public static void _initStatic() {
    }
}
