package com.taltavik.newgameproject;

/**
 * Ids of dialogs whose answer comes back through onCommand. They must differ from the other
 * dialog ids in use (1 to 5 of the pause screen, 2006 to 2022 of the game view and shop).
 */
public class DialogIds {
    /** The "Quit?" prompt shown over gameplay when no screen is open; "Yes" returns to view 517. */
    public static final int QUIT_DIALOG = 2023;
}
