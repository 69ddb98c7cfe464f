/*
 * Timeline that moves an entity's tint color toward each key's RGBA value.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.GameEntity;

public class ColorTimeLine extends CinematicTimeLine {

    public ColorTimeLine() {
        super();
        this.type = TimeLineType.COLOR;
    }
    @Override
    public void applyKey(GameEntity object, int time) {
        // Linear: each channel moves by its remaining distance over the frames left, so red 0.2
        // heading for 1.0 at key time 10 becomes 0.4 at time 6 and reaches the key on time; the
        // current time must differ from the key's time.
        if (interpolation==0){
            float deltaR = 0;
            float deltaG = 0;
            float deltaB = 0;
            float deltaA = 0;
            float a = object.tintColor.r;
            float b = object.tintColor.g;
            float c = object.tintColor.b;
            float d = object.tintColor.a;
            deltaR = (currentKey.red - a) / Math.abs(currentKey.time - time);
            deltaG = (currentKey.green - b) / Math.abs(currentKey.time - time);
            deltaB = (currentKey.blue - c) / Math.abs(currentKey.time - time);
            deltaA = (currentKey.alpha - d) / Math.abs(currentKey.time - time);
            object.tintColor.r += deltaR;
            object.tintColor.g += deltaG;
            object.tintColor.b += deltaB;
            object.tintColor.a += deltaA;
        }else if (interpolation==1){

            // Constant snaps one frame early; other interpolation values leave the tint alone.
            if (time == currentKey.time - 1) {
                object.tintColor.r = currentKey.red;
                object.tintColor.g = currentKey.green;
                object.tintColor.b = currentKey.blue;
                object.tintColor.a = currentKey.alpha;
            }
        }
    }

    @Override
    public void setFirstKey() {
        currentKey = keyFrames[0];
    }

}
