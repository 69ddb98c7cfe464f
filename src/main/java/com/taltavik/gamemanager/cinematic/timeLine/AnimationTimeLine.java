/*
 * Timeline whose keys switch the entity's animation to the key's id, looping flag and index.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.GameEntity;

public class AnimationTimeLine extends CinematicTimeLine {
    public AnimationTimeLine() {
        super();
        this.type = TimeLineType.ANIMATION;
    }
    @Override
    public void applyKey(GameEntity object, int time) {
        // Applied only one frame before the key, e.g. time 9 for a key at 10.
        if (time == currentKey.time-1) object.gameObject.animation.setAnimation(currentKey.animationId, currentKey.looping, currentKey.animationIndex);
    }

    @Override
    public void setFirstKey() {
        currentKey = keyFrames[0];
    }

}
