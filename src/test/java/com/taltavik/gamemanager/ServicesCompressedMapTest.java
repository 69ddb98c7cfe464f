/*
 * Checks that the compressed reader still returns the last block when the deflated text ends on
 * the end marker with no trailing newline. The timeout makes the test fail instead of running on
 * if the reader waits for a line end.
 */
package com.taltavik.gamemanager;

import app.core.HeadlessGame;
import app.core.ObjectList;
import app.core.ObjectMap;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.DeflaterOutputStream;

import static org.junit.Assert.assertEquals;

/** A deflated .bin map whose last line has no newline is read to its end (CompressedTextReader). */
public class ServicesCompressedMapTest {

    @Test(timeout = 20000)
    public void lastLineWithoutNewlineEndsTheMap() throws Exception {
        File dir = HeadlessGame.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Header bytes first, then the deflated map text, in the same layout MapReaderTest uses.
        out.write(new byte[15]);
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(out)) {
            deflate.write("=====###=====\ntype:Coin\ny:20\n=====***=====".getBytes(StandardCharsets.UTF_8));
        }
        Files.write(new File(dir, "level.bin").toPath(), out.toByteArray());
        ObjectList list = new LevelManager().readEntityDefinitions(new String[]{dir.getPath() + "/level.map"}, new boolean[]{false});
        assertEquals(1, list.size());
        assertEquals("Coin", ((ObjectMap) list.get(0)).get("type"));
    }
}
