/*
 * Loads the rank table from a JSON file into a static array, one TableEntry per rank in file
 * order. In each entry, level is the 1-based rank, weight the XP it needs, label its name, icon
 * its rewards and tags the items it unlocks. The getters take that 1-based rank.
 */
package app.gameobjects;

import app.core.ObjectMap;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class ItemTable {

    /**
     * Null until onEntriesLoaded runs and again after clearEntries; each getter then throws
     * NullPointerException.
     */
    public static TableEntry[] entries;

    public static class TableEntry {
        public int level;
        public float weight;
        public String label;
        public ObjectMap icon;
        public String[] tags;

        public TableEntry(int l, float w, String name, ObjectMap ico, String[] t) {
            this.level = l;
            this.weight = w;
            this.label = name;
            this.icon = ico;
            this.tags = t;
        }

        @Override
        public String toString() {
            return "" + this.level + " " + this.label + " " + this.weight;
        }
    }

    public static void clearEntries() {
        entries = null;
    }

    public static int getCount() { return entries.length; }

    /**
     * Rank i reads entries[i - 1], so valid ranks run from 1 to getCount(); rank 0 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getEntryName(int i) { return entries[i - 1].label; }
    public static ObjectMap getEntryIcon(int i) { return entries[i - 1].icon; }
    public static String[] getEntryTags(int i) { return entries[i - 1].tags; }
    public static float getEntryWeight(int i) { return entries[i - 1].weight; }

    /**
     * Reads the rank table, jsonFiles/ranks.json: per rank the XP it needs, its name, its rewards
     * (item name to count, as PlayerProgress.giveReward takes them) and the shop items it unlocks.
     */
    public static void onEntriesLoaded() {
        JsonValue ranks = new JsonReader().parse(Gdx.files.internal("jsonFiles/ranks.json"));
        entries = new TableEntry[ranks.size];
        for (int i = 0; i < ranks.size; i++) {
            JsonValue rank = ranks.get(i);
            // The map's values are kept as strings, keyed by each reward's JSON name.
            ObjectMap rewards = new ObjectMap();
            for (JsonValue reward = rank.get("rewards").child; reward != null; reward = reward.next) {
                rewards.put(reward.name, reward.asString());
            }
            // level is i + 1, so the first rank in the file is rank 1.
            entries[i] = new TableEntry(i + 1, rank.getFloat("xp"), rank.getString("name"), rewards, rank.get("unlocks").asStringArray());
        }
    }
}
