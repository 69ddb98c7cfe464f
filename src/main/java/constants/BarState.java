package constants;

import app.core.PlatformService;

/**
 * States of an EnemyHealthBar: the hash of the "showHPBar" name it is made with. An attached bar
 * follows its owner; the two screen bars sit at the right and left screen edge.
 */
public class BarState {
    /**
     * Each hash must equal the hash of the name the bar is made with. Renaming a string changes
     * which bars match.
     */
    public static final int ATTACHED = PlatformService.hashString("attached");
    public static final int SCREEN_RIGHT = PlatformService.hashString("screenRight");
    public static final int SCREEN_LEFT = PlatformService.hashString("screenLeft");
}
