package app.store;

/**
 * A tutorial target that TutorialFinger points at on its own camera position rather than centring
 * the text box on it. Only tested with instanceof; no class of the tree is known to be one.
 */
public interface WorldEntity {
}
