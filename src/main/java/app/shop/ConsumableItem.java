package app.shop;

/**
 * A consumable of the shop (category 4); its data and state are ItemUpgrade's.
 */
public class ConsumableItem extends ItemUpgrade {
    /**
     * Adds no state: id and type go to ItemUpgrade unchanged.
     */
    public ConsumableItem(String id, int type) {
        super(id, type);
    }
}
