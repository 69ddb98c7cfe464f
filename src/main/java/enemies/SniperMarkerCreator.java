package enemies;

import app.entities.ContainerEntity;
import com.taltavik.newgameproject.MapObjectData;

/**
 * Map object SniperMarkerCreator: marks where a level's sniper markers (app.enemy.SniperMarker) come from.
 */
public class SniperMarkerCreator extends ContainerEntity {
    /**
     * Adds nothing to ContainerEntity. The map object data alone sets it up.
     */
    public SniperMarkerCreator(MapObjectData mapInfo) {
        super(mapInfo);
    }
}
