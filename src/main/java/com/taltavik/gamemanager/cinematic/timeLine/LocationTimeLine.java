/*
 * Moves an entity toward each key's position using the interpolation copied from the previous key
 * in advanceKey: linear steps, a snap on the frame before the key, or a cubic Bezier on x and y.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.GameEntity;

public class LocationTimeLine extends CinematicTimeLine {
    public LocationTimeLine() {
        super();
        this.type = TimeLineType.LOCATION;
    }


    @Override
    public void applyKey(GameEntity object, int time) {
        float dX;
        float dY;
        float dZ;
        switch (interpolation) {
            case 0: // linear
                float aX = object.position.x;
                float aY = object.position.y;
                float aZ = object.position.z;

                // Remaining distance over remaining frames: x 0 heading for 100 at key time 10
                // moves 25 at time 6, landing on the key when time reaches it; z also becomes the
                // draw order.
                dX = (currentKey.posX - aX) / Math.abs(currentKey.time - time);
                dY = (currentKey.posY - aY) / Math.abs(currentKey.time - time);
                dZ = (currentKey.posZ - aZ) / Math.abs(currentKey.time - time);
                object.position.x += dX;
                object.position.y += dY;
                object.drawOrder = object.position.z += dZ;
                break;
            case 1: // constant
                if (time == currentKey.time - 1) {
                    object.position.x = currentKey.posX;
                    object.position.y = currentKey.posY;
                    object.drawOrder = object.position.z = currentKey.posZ;
                }
                break;
            case 2: // Bezier
                if (previousKey != null && previousKey.time != currentKey.time) {
                    // Fraction between keys, e.g. time 5 between keys at 0 and 10 gives 0.5; the
                    // curve uses each key's position and value-side handle entries, and the step
                    // is curve minus position, so x and y land on the curve while z is untouched.
                    float furyKey = (float) (time - previousKey.time) / (float) (currentKey.time - previousKey.time);

                    dX = cubicBezier(furyKey, previousKey.time, previousKey.posX, previousKey.bezierHandles[0][2], previousKey.bezierHandles[0][3], currentKey.bezierHandles[0][0], currentKey.bezierHandles[0][1], currentKey.time, currentKey.posX)
                            - object.position.x;
                    dY = cubicBezier(furyKey, previousKey.time, previousKey.posY, previousKey.bezierHandles[1][2], previousKey.bezierHandles[1][3], currentKey.bezierHandles[1][0], currentKey.bezierHandles[1][1], currentKey.time, currentKey.posY)
                            - object.position.y;
                    object.position.x += dX;
                    object.position.y += dY;
                }
        }

    }


    @Override
    public void setFirstKey() {
        currentKey = keyFrames[0];
    }

}
