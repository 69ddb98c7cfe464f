package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.PolygonFace;

/**
 * Moves the vertices (x, y of each packed vertex) of the entity's faces to the key's vertex
 * groups, group j to face j.
 */
public class VertexTimeLine extends CinematicTimeLine {
    public VertexTimeLine() {
        super();
        this.type = TimeLineType.VERTEX;
    }

    @Override
    public void applyKey(GameEntity object, int time) {
        applyGroups(object, time, 0, interpolation, currentKey);
    }

    /** Moves slots first and first + 1 of every packed vertex toward the key's values. */
    static void applyGroups(GameEntity object, int time, int first, int interpolation, cinematic.CinematicKeyFrame key) {
        PolygonFace[] faces = object.getFaces();
        if (faces == null || key.vertexGroups == null) return;
        // Frames left until the key. Each call moves a slot by 1/frames of the remaining gap, so
        // it lands on the key value at the key's time. For example, a gap of 10 with 5 frames left
        // moves it by 2.
        int frames = Math.abs(key.time - time);
        for (int j = 0; j < faces.length && j < key.vertexGroups.length; j++) {
            float[] to = key.vertexGroups[j].vertices;
            float[] at = faces[j].vertices;
            // Packed vertices are five floats each; a partial trailing vertex is skipped, and so
            // is any vertex past the shorter of the two arrays.
            for (int k = 0; k + 4 < at.length && k + 4 < to.length; k += 5) {
                for (int s = first; s < first + 2; s++) {
                    if (interpolation == 0) {
                        if (frames != 0) at[k + s] += (to[k + s] - at[k + s]) / frames;
                    } else if (time == key.time - 1) {
                        at[k + s] = to[k + s];
                    }
                }
            }
        }
    }

    @Override
    public void setFirstKey() {
        currentKey = keyFrames[0];
    }
}
