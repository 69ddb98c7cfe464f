package app.pooling;

/**
 * The pools that GameplayView releases when a level is left or the game is reset.
 */
public class PoolManager {
    /** No pool is registered here in the tree (BaseBullet.registerPool keeps none), so there is nothing to release. */
    public static void releaseAll() {
    }
}
