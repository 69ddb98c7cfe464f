package app.scene;

import app.core.GameObject;
import app.core.ObjectList;
import app.core.ObjectMap;
import com.taltavik.gamemanager.GameEntity;

/**
 * One cell of the level's SpatialGrid. Static entities are painted (entities) and updated
 * (updatables) from arrays that prepare fills once the level is built; moving entities, game
 * objects, enemies and colliders are kept in maps by UID (colliders by id) and move between cells
 * as they move.
 */
public class SceneRegistry {
    /** The cell last worked on; forgotten when a new gameplay starts. */
    public static SceneRegistry current;

    /**
     * Empty arrays rather than null, so the counts work before prepare.
     */
    public GameEntity[] entities = new GameEntity[0];
    public GameEntity[] updatables = new GameEntity[0];
    /**
     * dispose sets this to null, so the cell must not take or prepare statics afterwards.
     */
    private ObjectList staticEntities = new ObjectList();
    private final ObjectMap entityMap = new ObjectMap();
    private final GameObject gameObjects = new GameObject();
    private final GameObject enemies = new GameObject();
    private final ObjectMap trackedEntities = new ObjectMap();
    private final ObjectMap colliders = new ObjectMap();

    public void addStatic(GameEntity entity) {
        staticEntities.add(entity);
    }

    /** Turns the static entities added so far into the paint and update arrays. */
    public void prepare() {
        // A second prepare replaces both arrays with only the statics added since the last call.
        int n = staticEntities.size();
        entities = new GameEntity[n];
        updatables = new GameEntity[n];
        for (int i = 0; i < n; i++) {
            // Both arrays hold the same entities in insertion order, so paint and update run in
            // the same order.
            entities[i] = updatables[i] = (GameEntity) staticEntities.get(i);
        }
        // Cleared so that a later prepare does not repeat entities.
        staticEntities.clear();
    }

    public int getPaintableCount() {
        return entities.length;
    }

    public GameEntity getPaintable(int i) {
        return entities[i];
    }

    public int getUpdatableCount() {
        return updatables.length;
    }

    public GameEntity getUpdatable(int i) {
        return updatables[i];
    }

    /** Every moving entity in the cell, by UID. */
    public ObjectMap getEntities() {
        return entityMap;
    }

    /**
     * The same map as getEntities, so changes through one show in the other.
     */
    public ObjectMap getEntityMap() {
        return entityMap;
    }

    /** The game objects in the cell, by UID. */
    public GameObject getGameObjects() {
        return gameObjects;
    }

    /**
     * getGameObjects, getObjects and getGroup all return the one GameObject.
     */
    public GameObject getObjects() {
        return gameObjects;
    }

    public GameObject getGroup() {
        return gameObjects;
    }

    public GameObject getEnemies() {
        return enemies;
    }

    public ObjectMap getTrackedEntities() {
        return trackedEntities;
    }

    /** The colliders in the cell, by collider id. */
    public ObjectMap getColliders() {
        return colliders;
    }

    public void dispose() {
        // After dispose the counts and getters must not be called, since the arrays become null.
        entities = updatables = null;
        staticEntities = null;
        entityMap.clear();
        gameObjects.clear();
        enemies.clear();
        trackedEntities.clear();
        colliders.clear();
        // current is cleared only when it points at this cell, so another cell stays current.
        if (current == this) current = null;
    }
}
