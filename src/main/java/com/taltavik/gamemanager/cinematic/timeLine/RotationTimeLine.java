/*
 * Turns an entity's rotation toward each key's posZ, linearly, by a snap on the frame before the
 * key, or along a cubic Bezier.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.GameEntity;

public class RotationTimeLine extends CinematicTimeLine {
    public RotationTimeLine() {
        super();
        this.type = TimeLineType.ROTATION;
    }

    @Override
    public void applyKey(GameEntity object, int time) {
        float dZ;
        float aZ;
        switch (interpolation) {
            case 0: // linear
                aZ = object.rotation;
                // Remaining angle over frames left: rotation 0 heading for 90 at key time 10
                // becomes 30 at time 7.
                dZ = (currentKey.posZ - aZ) / Math.abs(currentKey.time - time);
                object.rotation += dZ;
                break;
            case 1: // constant
                if (time == currentKey.time - 1) {
                    object.rotation= currentKey.posZ;
                }
                break;
            case 2: // Bezier
                if (previousKey != null) {
                    if (previousKey.time != currentKey.time) {
                        // Fraction between keys, e.g. 0.25 at time 3 between keys at 0 and 12.
                        float furyKey = (float) (time - previousKey.time) / (float) (currentKey.time - previousKey.time);

                        dZ = cubicBezier(furyKey, previousKey.time, previousKey.posZ, previousKey.bezierHandles[0][2], previousKey.bezierHandles[0][3], currentKey.bezierHandles[0][0], currentKey.bezierHandles[0][1], currentKey.time, currentKey.posZ)
                                - object.rotation;
                        object.rotation += dZ;
                    }

                }
                break;
        }

    }

    @Override
    public void setFirstKey() {
        currentKey = keyFrames[0];
        // With previousKey cleared, Bezier keys do nothing until advanceKey sets a previous key.
        previousKey = null;
    }

}
