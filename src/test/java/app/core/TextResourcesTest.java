/*
 * Writes files into the temp dir that HeadlessGame.start returns and reads them back through
 * TextResourceLoader and CompressedTextReader. It covers semicolon-separated properties, UTF-8
 * text longer than one read chunk, and deflated text read line by line.
 */
package app.core;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.DeflaterOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Config text as the game reads it: "key;value" properties and long deflated text. */
public class TextResourcesTest {
    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = HeadlessGame.start();
    }

    private String write(String name, byte[] bytes) throws Exception {
        Files.write(new File(dir, name).toPath(), bytes);
        // Returns the relative path dir/name; the properties test adds a leading slash, which
        // loadProperties accepts.
        return dir.getPath() + "/" + name;
    }

    @Test
    public void propertiesGiveTrimmedValuesWithoutComments() throws Exception {
        // Of the five lines only speed and name survive: comment lines, text after //, and lines
        // without a semicolon are dropped, values are trimmed, and a second semicolon ends the
        // value, so name gives Bob.
        String path = write("GunConfig.csv", ("// guns\r\nspeed; 5 // fast\r\n"
                + " name ;Bob;extra\r\nno separator\r\n//hidden;1\r\n").getBytes(StandardCharsets.UTF_8));
        ObjectMap config = TextResourceLoader.loadProperties("/" + path);
        assertEquals("5", config.get("speed"));
        assertEquals("Bob", config.get("name"));
        assertNull(config.get("//hidden"));
        assertEquals(2, config.size());
    }

    @Test
    public void longTextKeepsCharactersThatCrossAReadChunk() throws Exception {
        StringBuilder text = new StringBuilder();
        // 999 one-byte characters place the two-byte é and ü just past byte 999.
        for (int i = 0; i < 999; i++) text.append('a');
        text.append("é;ü\n");
        String path = write("long.csv", text.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(text.toString(), TextResourceLoader.readText(path));
    }

    @Test
    public void compressedTextSpanningManyChunksReadsBackLineByLine() throws Exception {
        Random random = new Random(7);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 400; i++) text.append(Long.toString(random.nextLong(), 36)).append(":").append(i).append('\n');
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Fifteen bytes come before the deflate stream, a header that CompressedTextReader has to
        // skip.
        out.write(new byte[15]);
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(out)) {
            deflate.write(text.toString().getBytes(StandardCharsets.UTF_8));
        }
        String path = write("long.bin", out.toByteArray());

        TextReader reader = new CompressedTextReader(path);
        StringBuilder read = new StringBuilder();
        // Lines are appended with nothing added, so the assert requires readLine to keep each
        // line's trailing newline.
        for (String line = reader.readLine(); line != null; line = reader.readLine()) read.append(line);
        reader.close();
        assertEquals(text.toString(), read.toString());
    }
}
