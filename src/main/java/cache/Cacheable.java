package cache;

/**
 * Marks the game's views (GameView implements it). No member of it is called anywhere, so it has
 * none.
 */
public interface Cacheable {
}
