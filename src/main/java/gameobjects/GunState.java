package gameobjects;

import app.core.ObjectMap;

/**
 * The melee weapon each player slot holds (GunArmory equips, releases and clears it), by the
 * slot of GameplayView.gameWorld.getWorldIndex().
 */
public class GunState {
    /**
     * The key is the slot as a boxed Integer, and the value is the weapon id text.
     */
    public static ObjectMap heldWeapons = new ObjectMap();

    /** The id of the weapon the slot holds, or null. */
    public static String getState(int slot) {
        // The cast fails if something other than a String was stored under the slot.
        return (String) heldWeapons.get(slot);
    }

    public static void setState(String weaponId, int slot) {
        heldWeapons.put(slot, weaponId);
    }

    public static void clear(int slot) {
        heldWeapons.remove(slot);
    }
}
