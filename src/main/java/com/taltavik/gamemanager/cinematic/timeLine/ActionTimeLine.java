/*
 * Timeline whose keys fire a named cinematic action with its parts on the entity.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.GameEntity;

public class ActionTimeLine extends CinematicTimeLine {
    public ActionTimeLine() {
        super();
        this.type = TimeLineType.ACTION;
    }

    @Override
    public void applyKey(GameEntity object, int time) {
        // Fires once, the frame before the key: time 9 for a key at 10.
        if (time == currentKey.time-1) object.onCinematicAction(currentKey.actionName, currentKey.actionParts);
    }

    @Override
    public void setFirstKey() {
        currentKey = keyFrames[0];
    }

}
