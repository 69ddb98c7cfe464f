package app.gameobjects;

import app.core.ObjectMap;

/**
 * The loadout a player starts with, before the shop's equipped guns replace it.
 */
public class Loadout {
    /** The tree holds no default loadout data: no map (GunSpriteObject then shows the first primary gun). */
    public static ObjectMap getDefaultItem(PlayerCharacter player) {
        // Callers must handle null, since no map is ever returned.
        return null;
    }
}
