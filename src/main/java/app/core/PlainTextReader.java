package app.core;

import com.badlogic.gdx.files.FileHandle;
import com.taltavik.newgameproject.AssetBundleCache;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Line reader for uncompressed text assets.
 */
public class PlainTextReader extends TextReader {
    public boolean closed = false;
    public BufferedReader reader;

    /**
     * Creates and initializes a PlainTextReader.
     *
     * @param path - Path to the text file which holds the text we'll be loading.
     */
    public PlainTextReader(String path) {
        // When this returns true, reader stays null and readLine or close will throw.
        if (AssetBundleCache.ensureAssetAvailable(path)) {
            return;
        }

        //The File Handler to read the text file through.
        FileHandle fin = AssetBundleCache.resolveAssetFile(path);

        //The actual BufferedReader. Provides the readLine() method.
        this.reader = new BufferedReader(fin.reader());
    }

    /**
     * Closes the PlainTextReader's BufferedReader.
     */
    @Override
    public void close() throws IOException {
        this.reader.close();
    }


    /**
     * Reads a line from the text file.
     *
     * @return The line of text read from the file, or null for EOF.
     */
    @Override
    public String readLine() throws IOException {
        String line;
        line = this.reader.readLine();

        if (line != null) {
            // The newline is put back so callers see lines like CompressedTextReader's.
            line += "\n";
        }

        return line;
    }
}
