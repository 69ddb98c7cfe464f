package gui;

import app.entities.ContainerEntity;
import com.taltavik.newgameproject.MapObjectData;

/**
 * Map panel for the loot crate shown in the menu (map object menuLootCrateDisplay).
 */
public class LootCrateDisplay extends ContainerEntity {
    /**
     * Adds nothing to ContainerEntity. The map object data sets the panel up.
     */
    public LootCrateDisplay(MapObjectData mapInfo) {
        super(mapInfo);
    }
}
