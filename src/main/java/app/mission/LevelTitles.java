package app.mission;

/**
 * Titles of levels as the HUD shows them.
 */
public class LevelTitles {
    /** Level numbers are shown 1-based: index 0 is "LEVEL 1". */
    public static String format(int index) {
        // Example: index 4 gives "LEVEL 5", and index -1 gives "LEVEL 0".
        return "LEVEL " + (index + 1);
    }
}
