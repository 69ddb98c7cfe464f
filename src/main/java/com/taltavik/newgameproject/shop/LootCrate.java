package com.taltavik.newgameproject.shop;

/**
 * Loot crates: the rarity of a crate, the rarity of the items it holds, and one reward taken from
 * it.
 */
public class LootCrate {

    public CrateRarity rarity;

    /**
     * The crate's rarity only picks the effect that ShopScreen.spawnEffect plays. A null rarity is
     * kept as given and plays the common effect.
     */
    public LootCrate(CrateRarity rarity) {
        this.rarity = rarity;
    }

    public enum CrateRarity {
        Common, Rare, Legendary
    }

    /**
     * Items have one more tier than crates: Epic exists only for items.
     */
    public enum ItemRarity {
        Common, Rare, Epic, Legendary
    }

    /**
     * An item, or "RegularCurrency" / "PremiumCurrency", in the given quantity (parts, hours or
     * coins, as the item counts them).
     */
    public static class Reward {
        public String itemId;
        public int quantity;
        public ItemRarity rarity;
    }
}
