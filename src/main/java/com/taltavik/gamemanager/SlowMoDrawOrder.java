package com.taltavik.gamemanager;

import com.taltavik.newgameproject.DrawOrderObject;
import com.taltavik.newgameproject.MapObjectData;

/**
 * Draw-order slot of the slow-motion visuals (map object slowMoDrawOrder).
 */
public class SlowMoDrawOrder extends DrawOrderObject {
    /**
     * Passes the map object's data to DrawOrderObject; the type alone marks the slot.
     */
    public SlowMoDrawOrder(MapObjectData mapData) {
        super(mapData);
    }
}
