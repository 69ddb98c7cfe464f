package gui;

/**
 * The menu flow that the pause screen starts after it sends the player to the armory (view 517) to
 * buy what the game lacked.
 */
public class GuiFlow {
    /** Nothing in the tree says which flow follows; the armory view opens on its own, so nothing more is started. */
    public static void start() {
    }
}
