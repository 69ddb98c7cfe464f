package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.GameEntity;

/**
 * Moves the texture coordinates (u, v of each packed vertex) of the entity's faces to the key's
 * groups, group j to face j.
 */
public class UvTimeLine extends CinematicTimeLine {
    public UvTimeLine() {
        super();
        this.type = TimeLineType.UV;
    }

    @Override
    public void applyKey(GameEntity object, int time) {
        // Slot 3 starts the u, v pair of each five-float packed vertex; the vertex timeline uses
        // slots 0 and 1 for x, y.
        VertexTimeLine.applyGroups(object, time, 3, interpolation, currentKey);
    }

    @Override
    public void setFirstKey() {
        currentKey = keyFrames[0];
    }
}
