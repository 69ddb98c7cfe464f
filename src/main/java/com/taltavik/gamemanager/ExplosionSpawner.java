package com.taltavik.gamemanager;

import app.entities.ContainerEntity;
import com.taltavik.newgameproject.MapObjectData;

/**
 * Map object built for the level's HelpText entries (LevelObjectLoader), named for the explosions it marks.
 */
public class ExplosionSpawner extends ContainerEntity {
    /**
     * Adds nothing to ContainerEntity; all of its state comes from the map data.
     */
    public ExplosionSpawner(MapObjectData mapInfo) {
        super(mapInfo);
    }
}
