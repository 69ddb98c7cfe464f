package shop;

import app.store.MultiStateButton;
import com.taltavik.newgameproject.MapObjectData;

/**
 * A MultiStateButton of subType "confirmationButton": the button that confirms the shop action of
 * its item.
 */
public class ConfirmationButton extends MultiStateButton {
    /**
     * Passes everything to MultiStateButton. The subType on the map is what picks this class.
     */
    public ConfirmationButton(MapObjectData mapInfo, int layerId, int categoryId) {
        super(mapInfo, layerId, categoryId);
    }
}
