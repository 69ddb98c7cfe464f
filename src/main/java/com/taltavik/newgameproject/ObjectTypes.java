package com.taltavik.newgameproject;

import app.gameobjects.PlayerCharacter;

/**
 * Ids of the object types that outlive a wave loop. LevelObjectLoader.createEntity registers
 * these itself and returns no entity for them, so Wave.recreateEntities keeps them as they are.
 */
public class ObjectTypes {
    /**
     * SPAWN_POINT equals the 356 that SpawnPoint passes to its super constructor; change both
     * together.
     */
    public static final int PARACHUTE = 111, OBJECT_SPAWNER = 345, SPAWN_POINT = 356, WAVE_MANAGER = 99998;

    public static boolean isPersistent(int id) {
        return id == PlayerCharacter.PLAYER_ID || id == PARACHUTE || id == OBJECT_SPAWNER
                || id == SPAWN_POINT || id == WAVE_MANAGER;
    }
}
