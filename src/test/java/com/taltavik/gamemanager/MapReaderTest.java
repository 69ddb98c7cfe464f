/*
 * Writes small level files into the headless game's directory and reads them back through
 * LevelManager.readEntityDefinitions, with one path and a true flag. That flag appears as
 * isGUIEntity "true" on each entity. The same MAP text is checked as a plain .map and as a
 * deflated .bin after a 15-byte header. A block with no end marker checks that reading stops
 * without dropping earlier entities.
 */
package com.taltavik.gamemanager;

import app.core.HeadlessGame;
import app.core.ObjectList;
import app.core.ObjectMap;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.DeflaterOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * LevelManager.readEntityDefinitions reads a level's entity blocks from its .map text, or from the
 * deflated .bin beside it (15-byte header) when the .map is missing.
 */
public class MapReaderTest {
    /**
     * Text before the first start marker is skipped. Keys and values are trimmed, so " type :
     * Enemy " gives Enemy. Blank lines inside a block are passed over. The line url:a:b, with more
     * than one colon, does not come through as a key.
     */
    private static final String MAP = "header: ignored\n\n"
            + "=====###=====\n type : Enemy \nx:10\nurl:a:b\n=====***=====\n"
            + "\n=====###=====\ntype:Coin\n\ny:20\n=====***=====\n";
    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = HeadlessGame.start();
    }

    private ObjectList read(String name) {
        String path = dir.getPath() + "/" + name;
        // Only the .map path is passed, also in the compressed test, where the reader uses the
        // level.bin beside it.
        return new LevelManager().readEntityDefinitions(new String[]{path}, new boolean[]{true});
    }

    private static ObjectMap entity(ObjectList list, int i) {
        return (ObjectMap) list.get(i);
    }

    private static void assertTwoEntities(ObjectList list, String path) {
        assertEquals(2, list.size());
        assertEquals("Enemy", entity(list, 0).get("type"));
        assertEquals("10", entity(list, 0).get("x"));
        assertFalse(entity(list, 0).containsKey("url"));
        assertEquals("true", entity(list, 0).get("isGUIEntity"));
        // mapPath holds the requested .map path even when the text came from the .bin.
        assertEquals(path, entity(list, 0).get("mapPath"));
        assertEquals("Coin", entity(list, 1).get("type"));
        assertEquals("20", entity(list, 1).get("y"));
    }

    @Test
    public void plainMapGivesOneEntityPerBlock() throws Exception {
        Files.write(new File(dir, "level.map").toPath(), MAP.getBytes(StandardCharsets.UTF_8));
        assertTwoEntities(read("level.map"), dir.getPath() + "/level.map");
    }

    @Test
    public void compressedMapIsReadWhenThePlainOneIsMissing() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The 15-byte header comes before the deflated text.
        out.write(new byte[15]);
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(out)) {
            deflate.write(MAP.getBytes(StandardCharsets.UTF_8));
        }
        Files.write(new File(dir, "level.bin").toPath(), out.toByteArray());
        assertTwoEntities(read("level.map"), dir.getPath() + "/level.map");
    }

    @Test
    public void blockWithoutEndMarkerStopsReadingButKeepsEarlierEntities() throws Exception {
        // The second block opens with a start marker but never ends.
        Files.write(new File(dir, "broken.map").toPath(),
                "=====###=====\ntype:Enemy\n=====***=====\n=====###=====\ntype:Coin\n".getBytes(StandardCharsets.UTF_8));
        ObjectList list = read("broken.map");
        assertEquals(1, list.size());
        assertEquals("Enemy", entity(list, 0).get("type"));
    }
}
