package com.taltavik.newgameproject;

import app.entities.ContainerEntity;

/**
 * Map object CameraObject: a map panel placed with the camera objects of a level.
 */
public class CameraObject extends ContainerEntity {
    public CameraObject(MapObjectData mapInfo) {
        super(mapInfo);
    }
}
