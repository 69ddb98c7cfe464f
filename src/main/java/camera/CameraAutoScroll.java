package camera;

import app.entities.ContainerEntity;
import com.taltavik.newgameproject.MapObjectData;

/**
 * Map object CameraAutoScroll: the marker of a level stretch where the camera scrolls on by itself.
 */
public class CameraAutoScroll extends ContainerEntity {
    /**
     * Adds no behaviour to ContainerEntity; the type alone marks the stretch.
     */
    public CameraAutoScroll(MapObjectData mapInfo) {
        super(mapInfo);
    }
}
