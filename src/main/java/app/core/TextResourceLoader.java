/*
 * Reads text assets as UTF-8 and turns them into key/value maps. loadProperties gets the text from
 * readText, which pulls it from the stream in chunks via readChunk. It keeps each line of the form
 * key;value, ignores lines that start with //, and cuts a trailing // comment off the value. A map
 * already held in cache for the file name is returned instead of reading again.
 */
package app.core;

import app.debug.DebugManager;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.AssetBundleCache;
import com.taltavik.newgameproject.GameConfigManager;

import java.io.IOException;
import java.io.InputStream;

public class TextResourceLoader {
    public static ObjectMap cache;

    public static boolean exists(String filePath) {
        if (filePath.startsWith("/")) {
            filePath = filePath.substring(1);
        }
        return AssetBundleCache.resolveAssetFile(filePath).exists();
    }

    public static ObjectMap loadProperties(final String fileName) {
        if (TextResourceLoader.cache != null && TextResourceLoader.cache.get(fileName) != null) {
            return (ObjectMap) TextResourceLoader.cache.get(fileName);
        }
        final ObjectMap configMap = new ObjectMap();
        // A read that fails with IOException is logged, and parsing goes on with empty text.
        String rawText = "";
        try {
            rawText = readText(fileName);
        } catch (IOException e) {
            DebugManager.log("Crash on searching for " + fileName);
            if (GameConfigManager.debugLogging) {
                e.printStackTrace();
            }
        }
        // Carriage returns are removed so CRLF files split the same as LF ones.
        final String[] lines = GeometryUtils.splitByDelimiter(rawText.replace("\r", "").trim(), "\n");
        for (int i = 0; i < lines.length; ++i) {
            if (!lines[i].startsWith("//")) {
                // Example: "speed; 12 // px" gives key "speed" and value "12". A line with no ';'
                // is skipped, and parts after a second ';' are ignored.
                final String[] keyValue = GeometryUtils.splitByRegex(lines[i], ";");
                if (keyValue.length > 1) {
                    String key = keyValue[0].trim();
                    String value = keyValue[1].trim();
                    if (value.contains("//")) {
                        value = GeometryUtils.splitByRegex(value, "//")[0].trim();
                    }
                    configMap.put(key, value);
                }
            }
        }
        return configMap;
    }

    public static String readText(String path) throws IOException {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        // When ensureAssetAvailable reports true, nothing is read and null is returned.
        if (AssetBundleCache.ensureAssetAvailable(path)) {
            return null;
        }
        final FileHandle fileHandle = AssetBundleCache.resolveAssetFile(path);
        DebugManager.logInternal("Loading..." + path, (short) 64);
        final InputStream in = fileHandle.read();
        try {
            // The bytes are decoded once at the end, so a character split across chunks stays whole.
            final java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
            boolean read = true;
            while (read) {
                final byte[] buffer = readChunk(in);
                if (buffer != null) {
                    data.write(buffer);
                } else {
                    read = false;
                }
            }
            return data.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Returns a copy holding exactly the bytes read, up to 1000, or null when read returns 0 or
     * the stream has ended. readText stops at the first null.
     */
    public static byte[] readChunk(final InputStream in) throws IOException {
        final int chunk = 1000;
        final byte[] buffer = new byte[chunk];
        final int readBytes = in.read(buffer, 0, chunk);
        if (readBytes == 0 || readBytes == -1) {
            return null;
        }
        final byte[] temp = new byte[readBytes];
        System.arraycopy(buffer, 0, temp, 0, readBytes);
        return temp;
    }
}
