package app.gameobjects;

import app.core.ObjectList;

/**
 * The player characters registered for the level's polygon map while LoadingScreen2 loads a
 * level: initialize empties it, then each player of the game world is registered.
 */
public class PolygonMap {
    public static ObjectList entities = new ObjectList();

    public static void initialize() {
        entities.clear();
    }

    /**
     * Registering a player already in the list keeps one entry. Call initialize first, or the
     * previous level's players stay listed.
     */
    public static void registerEntity(PlayerCharacter entity) {
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
    }
}
