package app.buttons;

import app.store.MultiStateButton;
import com.taltavik.newgameproject.MapObjectData;

/**
 * A MultiStateButton for an item that is built: it offers canBuild (or the share state) where a
 * plain button offers canPurchase.
 */
public class BuildButton extends MultiStateButton {
    public BuildButton(MapObjectData mapInfo, int layerId, int categoryId) {
        // Same arguments as MultiStateButton; nothing else is set here.
        super(mapInfo, layerId, categoryId);
    }
}
