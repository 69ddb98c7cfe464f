/*
 * Callbacks an implementer receives for messages, named events, added entities, spawns and state
 * changes, each with the LevelManager concerned and, where given, the attribute map involved.
 */
package com.taltavik.gamemanager;

import collision.Collider2;
import app.core.ObjectMap;

public interface WaveListener {
    void onMessage(Collider2 msg, ObjectMap attr);

    void onEvent(LevelManager spawner, ObjectMap attr, String evt);

    void onEntityAdded(LevelManager spawner, GameEntity entity);

    void onSpawn(LevelManager spawner, ObjectMap attr);

    void onStateChange(LevelManager spawner, ObjectMap attr, String state);
}
