package app.shop;

/**
 * A utility item of the shop (category 5); its data and state are ItemUpgrade's.
 */
public class UtilityItem extends ItemUpgrade {
    /**
     * Adds no state: id and type go to ItemUpgrade unchanged.
     */
    public UtilityItem(String id, int type) {
        super(id, type);
    }
}
