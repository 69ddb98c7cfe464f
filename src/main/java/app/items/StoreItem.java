package app.items;

/**
 * One item of a loadout map: the shop item id whose image StoreUtils.findItemBitmap loads.
 */
public class StoreItem {
    /**
     * Null until set. Set it before the item's image is loaded.
     */
    public String itemId;
}
