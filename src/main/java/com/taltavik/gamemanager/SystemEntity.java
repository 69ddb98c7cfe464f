package com.taltavik.gamemanager;

/**
 * An entity of the level's systems rather than of its scenery (LevelObjectLoader.onEntityAdded
 * tests for it).
 */
public interface SystemEntity {
}
