package app.gameobjects;

import app.core.GamePrefs;
import app.core.ObjectMap;

/**
 * Counts of the consumable items the player owns (airstrikes, adrenaline, ...), one count per item
 * and variant index, kept in GamePrefs. Screens that show a count re-read it when needsRefresh is
 * set.
 */
public final class Inventory {

    public static boolean needsRefresh;
    private static ObjectMap counts = new ObjectMap();

    private Inventory() {
    }

    private static String key(String itemId, int index) {
        // For example, item "airstrike" at index 0 gives "airstrike_inventory_0". Changing this
        // format leaves earlier stored counts unread.
        return itemId + "_inventory_" + index;
    }

    public static int getItemCount(String itemId, int index) {
        String key = key(itemId, index);
        Integer count = (Integer) counts.get(key);
        if (count == null) {
            // On the first read the count comes from GamePrefs, with "0" when nothing is stored,
            // and is then cached. A stored value that is not a number makes parseInt throw
            // NumberFormatException.
            count = Integer.parseInt(GamePrefs.getString(key, "0"));
            counts.put(key, count);
        }
        return count;
    }

    /** The count of the base item for the player's world. */
    public static int getCount(String itemId, PlayerCharacter player) {
        // The player is not read, so every player shares the index 0 count.
        return getItemCount(itemId, 0);
    }

    public static void addItem(String itemId, int index) {
        int count = getItemCount(itemId, index) + 1;
        counts.put(key(itemId, index), count);
        // Written through at once, so the cache and GamePrefs hold the same value.
        GamePrefs.putString(key(itemId, index), Integer.toString(count));
        needsRefresh = true;
    }

    /** Drops the cached counts so the next read comes from the stored values. */
    public static void refresh() {
        counts.clear();
    }

    public static void reset() {
        // Only the cache is dropped; stored counts remain and are reloaded on the next read.
        counts.clear();
        needsRefresh = false;
    }
}
