/*
 * Scale track of a cinematic: each frame, applyKey moves the entity's x and y scale toward the
 * current key, by linear steps, a jump at the key, or a cubic Bezier from the previous key.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.GameEntity;

public class ScaleTimeLine extends CinematicTimeLine {
    public ScaleTimeLine() {
        super();
        this.type = TimeLineType.SCALE;
    }

    @Override
    public void applyKey(GameEntity object, int time) {
        float sX = object.getScaleX();
        float sY = object.getScaleY();
        switch (interpolation) {
            case 0: // linear
                // Each frame takes an equal share of the remaining gap, as the location track does.
                sX += (currentKey.posX - sX) / Math.abs(currentKey.time - time);
                // Example: scale 1, key 2 at time 10, now time 6: a gap of 4 frames, so 1 + (2 -
                // 1) / 4 = 1.25.
                sY += (currentKey.posY - sY) / Math.abs(currentKey.time - time);
                object.setScale(sX, sY);
                break;
            case 1: // constant
                // Holds the old scale, then sets the key's value on the frame just before the
                // key's time.
                if (time == currentKey.time - 1) {
                    object.setScale(currentKey.posX, currentKey.posY);
                }
                break;
            case 2: // Bezier
                if (previousKey != null && previousKey.time != currentKey.time) {
                    // Fraction of the way from the previous key to this one, e.g. keys at 0 and 20
                    // with time 5 give 0.25.
                    float t = (float) (time - previousKey.time) / (float) (currentKey.time - previousKey.time);
                    // Handle row 0 belongs to x and row 1 to y; slots 2 and 3 are the previous
                    // key's outgoing handle, 0 and 1 the current key's incoming one.
                    sX = cubicBezier(t, previousKey.time, previousKey.posX, previousKey.bezierHandles[0][2], previousKey.bezierHandles[0][3], currentKey.bezierHandles[0][0], currentKey.bezierHandles[0][1], currentKey.time, currentKey.posX);
                    sY = cubicBezier(t, previousKey.time, previousKey.posY, previousKey.bezierHandles[1][2], previousKey.bezierHandles[1][3], currentKey.bezierHandles[1][0], currentKey.bezierHandles[1][1], currentKey.time, currentKey.posY);
                    object.setScale(sX, sY);
                }
                break;
        }
    }

    @Override
    public void setFirstKey() {
        currentKey = keyFrames[0];
        // With no previous key, Bezier leaves the scale alone until one is set.
        previousKey = null;
    }
}
