package gui;

import app.entities.ContainerEntity;
import com.taltavik.newgameproject.MapObjectData;

/**
 * Map panel for the skill panel of the menu (map object skillDisplayObject).
 */
public class SkillDisplay extends ContainerEntity {
    /**
     * Adds nothing to ContainerEntity. The panel comes from its map object data.
     */
    public SkillDisplay(MapObjectData mapInfo) {
        super(mapInfo);
    }
}
