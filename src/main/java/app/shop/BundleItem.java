package app.shop;

import com.badlogic.gdx.utils.JsonValue;

/**
 * A bundle of the shop (categories 6, 13 and 14: packs and offers). Its subtitle, from the item's
 * "ItemInfo", names the family of offers it belongs to; null when it has none.
 */
public class BundleItem extends ItemUpgrade {
    public String subtitle;

    public BundleItem(String id, int type, JsonValue data) {
        super(id, type);
        // A null data, or a missing ItemInfo or subtitle, leaves subtitle null instead of
        // throwing.
        JsonValue itemInfo = data != null ? data.get("ItemInfo") : null;
        subtitle = itemInfo != null ? itemInfo.getString("subtitle", null) : null;
    }
}
