package gui;

import app.entities.ContainerEntity;
import com.taltavik.newgameproject.MapObjectData;

/**
 * Map panel for a spot of the level-select map where a side mission is offered (map object sideMissionSpot; kept in GameConstants.sideMissionSpots).
 */
public class SideMissionSpot extends ContainerEntity {
    /**
     * Adds nothing to ContainerEntity. Each spot is set up only by its map object data.
     */
    public SideMissionSpot(MapObjectData mapInfo) {
        super(mapInfo);
    }
}
