package app.shop;

import app.core.ObjectList;

/**
 * The main menu buttons that exist now; each MainMenuButton adds itself when built, so one tap can
 * hide them all.
 */
public final class MainMenuRegistry {
    public static ObjectList menuButtons = new ObjectList();

    private MainMenuRegistry() {
    }

    public static void clearItems() {
        // Forgets the buttons only; none of them is hidden or disposed here.
        menuButtons.clear();
    }
}
