package app.buttons;

import app.store.MultiStateButton;
import com.taltavik.newgameproject.MapObjectData;

/**
 * A MultiStateButton that upgrades its item; it hides once the item is fully upgraded.
 */
public class UpgradeButton extends MultiStateButton {
    public UpgradeButton(MapObjectData mapInfo, int layerId, int categoryId) {
        // Same arguments as MultiStateButton; nothing more is set here.
        super(mapInfo, layerId, categoryId);
    }
}
