package app.shop;

/**
 * A playable character of the shop (category 0); its data and state are ItemUpgrade's.
 */
public class CharacterItem extends ItemUpgrade {
    /**
     * Adds no state: id and type go to ItemUpgrade unchanged.
     */
    public CharacterItem(String id, int type) {
        super(id, type);
    }
}
