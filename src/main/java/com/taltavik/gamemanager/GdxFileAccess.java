/*
 * Implements FileAccess on libGDX. Reads come from internal files, writes go to local storage, and
 * the platform name is the lower-cased libGDX application type. readFile drains the stream through
 * readChunk into a byte buffer and decodes it with the platform default charset.
 */
package com.taltavik.gamemanager;

import app.debug.DebugManager;
import app.io.FileAccess;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GdxFileAccess implements FileAccess {

    // Reads up to 1000 bytes; returns null once nothing more is read
    public static byte[] readChunk(InputStream is) throws IOException {
        byte[] data = new byte[1000];
        int ret = is.read(data, 0, data.length);
        // A read of 0 bytes is treated like end of stream and ends the caller's loop. A short read
        // of, say, 300 bytes yields an exact 300-byte copy.
        if (ret == 0 || ret == -1) {
            return null;
        }
        byte[] newData = new byte[ret];
        System.arraycopy(data, 0, newData, 0, newData.length);
        return newData;
    }

    @Override
    public void writeFile(String resource, String resourceData, boolean override) {
        FileHandle handle = Gdx.files.local(resource);
        // override is passed as writeString's append flag, so true appends and false replaces the
        // file, as overwriteFile does.
        handle.writeString(resourceData, override);
    }

    @Override
    public String readFile(String resource) throws IOException {
        // A leading slash is stripped, so "/data/a.json" is looked up as "data/a.json".
        if (resource.startsWith("/")) resource = resource.substring(1);
        FileHandle handle = Gdx.files.internal(resource);
        DebugManager.log("Loading..." + resource);
        InputStream stream = handle.read();
        byte[] chunk;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        while ((chunk = readChunk(stream)) != null) bytes.write(chunk, 0, chunk.length);
        return new String(bytes.toByteArray());
    }

    @Override
    public boolean fileExists(String path) {
        if (path.startsWith("/")) path = path.substring(1);
        return Gdx.files.internal(path).exists();
    }

    @Override
    public String getPlatformName() {
        return Gdx.app.getType().name().toLowerCase();
    }

    @Override
    public void overwriteFile(String fileName, String data) {
        FileHandle handle = Gdx.files.local(fileName);
        handle.writeString(data, false);
    }
}
