package app.items;

import app.store.MultiStateButton;
import com.taltavik.newgameproject.MapObjectData;

/**
 * The equip button of a weapon slot (ID 1008): itemId is the slot's number and dataName the gun
 * it equips there (EquipAction).
 */
public class ItemButton extends MultiStateButton {
    /** The slot number, as text. */
    public String itemId;
    /** The slot widget that shows this button; cleared while the slot is hidden. */
    public Object owner;

    public ItemButton(MapObjectData mapInfo, int layerId, int categoryId) {
        super(mapInfo, layerId, categoryId);
    }

    /** Shows the gun and re-reads its state for it. */
    public void setLabel(String gunName) {
        // dataName is set first, so updateState reads the state for the new gun. countdown and
        // accessLevel pass through unchanged.
        dataName = gunName;
        updateState(dataName, countdown, accessLevel, false);
    }
}
