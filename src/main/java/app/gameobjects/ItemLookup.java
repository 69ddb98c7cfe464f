package app.gameobjects;

import app.core.ObjectMap;
import app.items.StoreItem;

/**
 * Finds a player's item in a loadout map, whose keys are player indexes.
 */
public class ItemLookup {
    /** No player (null) means player 0; null when the map holds no item for the player. */
    public static StoreItem findItem(ObjectMap items, PlayerCharacter player) {
        // Player 0 is used when there is no player. A null items map throws NullPointerException.
        return (StoreItem) items.get(player == null ? 0 : player.playerIndex);
    }
}
