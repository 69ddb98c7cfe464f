/*
 * A SpineEntity2 with a fixed ID whose update check also looks at its wave, parent, path and
 * timeline.
 */
package app.entities;

import com.taltavik.gamemanager.Rect;
import com.taltavik.newgameproject.MapObjectData;

public class WaveSpineEntity extends SpineEntity2 {

    public WaveSpineEntity(MapObjectData mapObjectData) {
        super(mapObjectData);
        ID = 99915;
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraBounds) {
        // A non-null parentWave forces updates. Otherwise the parent check (when parent.ID is not
        // -1), path, timeline definition and own bounds are ORed, and the timeline check always
        // runs when a manager exists.
        boolean returnVal = false;
        if(parentWave != null)
            return true;
        if (parent.ID != -1)
            returnVal = parent.shouldUpdateObject(cameraBounds);
        if (!returnVal)
        {
            if(pathWay != null)
                returnVal = isPathInMap(cameraBounds);
        }

        if (currentEntityTimeLineManager != null){
            returnVal = currentEntityTimeLineManager.definition.shouldUpdateObject(cameraBounds) || returnVal;
        }

        returnVal = returnVal || areObjectBoundsInsideRect(cameraBounds);

        return returnVal;
    }
}
