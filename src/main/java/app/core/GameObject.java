package app.core;

import com.taltavik.gamemanager.GameEntity;

/**
 * A group of game objects by their UID, as a cell of the level grid holds them (its game objects,
 * its enemies): getChildren walks the objects themselves.
 */
public class GameObject extends ObjectMap {

    public ObjectIterator getChildren() {
        return new ObjectIterator(map.values().iterator());
    }

    public void removeEntity(GameEntity entity) {
        // Removal goes by UIDInteger alone, whichever object is stored under it.
        remove(entity.UIDInteger);
    }
}
