package app.player;

import app.core.ObjectList;
import app.gameobjects.PlayerCharacter;

/**
 * Keeps the player characters of a level that GameplayView.exitGameplay takes out of play, until
 * the full reset of GameplayView.onResume drops them.
 */
public class CharacterRecycler {
    public static ObjectList recycled = new ObjectList();

    public static void recycle(PlayerCharacter player) {
        // Nulls and characters already kept are skipped, so recycling one twice stores it once.
        if (player != null && !recycled.contains(player)) {
            recycled.add(player);
        }
    }

    public static void clear() {
        // Drops every kept character at once.
        recycled.clear();
    }
}
