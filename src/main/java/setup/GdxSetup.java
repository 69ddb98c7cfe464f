package setup;

import app.io.FileAccess;

/**
 * Platform pieces that the launcher hands to the game before it starts.
 */
public class GdxSetup {
    /**
     * Null until the launcher calls setFiles.
     */
    public static FileAccess files;

    public static void setFiles(FileAccess fileAccess) {
        files = fileAccess;
    }
}
