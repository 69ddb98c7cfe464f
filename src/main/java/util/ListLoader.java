package util;

import collections.EventTimeline;
import com.badlogic.gdx.Gdx;

/**
 * Reads a list file of the game's assets: one "name,value" entry a line (the value may be left
 * out), blank lines skipped.
 */
public class ListLoader {
    public static EventTimeline load(String file) {
        EventTimeline list = new EventTimeline();
        // Splitting on \r?\n reads files with either line ending.
        for (String line : Gdx.files.internal(file).readString("UTF-8").split("\r?\n")) {
            line = line.trim();
            if (line.isEmpty()) continue;
            // Only the first comma splits: "a,b,c" gives key "a", value "b,c".
            int comma = line.indexOf(',');
            // A line without a comma maps to an empty value; a key keeps spaces written before its
            // comma.
            list.put(comma < 0 ? line : line.substring(0, comma), comma < 0 ? "" : line.substring(comma + 1).trim());
        }
        return list;
    }
}
