package app.io;

import java.io.IOException;

/**
 * How the game reads and writes its text files on the platform it runs on.
 */
public interface FileAccess {
    void writeFile(String resource, String resourceData, boolean override);

    /**
     * Callers must handle IOException; the other methods declare no checked exception.
     */
    String readFile(String resource) throws IOException;

    boolean fileExists(String path);

    String getPlatformName();

    void overwriteFile(String fileName, String data);
}
