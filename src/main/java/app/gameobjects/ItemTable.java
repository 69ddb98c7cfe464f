package app.gameobjects;

import app.core.ObjectMap;

/**
 * Static table addressed with 1-based indexes.
 */
public class ItemTable {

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

    /**
     * Throws if the entries are cleared or were never loaded.
     */
    public static int getCount() { return entries.length; }

    /**
     * i runs from 1 to getCount(). For example, i = 1 reads entries[0].
     */
    public static String getEntryName(int i) { return entries[i - 1].label; }
    public static ObjectMap getEntryIcon(int i) { return entries[i - 1].icon; }
    public static String[] getEntryTags(int i) { return entries[i - 1].tags; }
    public static float getEntryWeight(int i) { return entries[i - 1].weight; }

    public static void onEntriesLoaded() {
    }
}
