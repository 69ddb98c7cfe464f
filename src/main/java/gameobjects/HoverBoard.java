package gameobjects;

import app.entities.ContainerEntity;
import com.taltavik.newgameproject.MapObjectData;

/**
 * Map object HoverBoard: the hover board decoration of a level.
 */
public class HoverBoard extends ContainerEntity {
    /**
     * Adds nothing to ContainerEntity. Its map object data sets it up.
     */
    public HoverBoard(MapObjectData mapInfo) {
        super(mapInfo);
    }
}
