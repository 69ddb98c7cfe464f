package app.powerups;

/**
 * The power-up cache that LoadingScreen2 clears before a level loads.
 */
public class PowerUpCache {
    /** No power-up cache is kept anywhere in the tree, so there is nothing to clear. */
    public static void clear() {
    }
}
