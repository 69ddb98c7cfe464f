package app.shop;

import app.core.ObjectMap;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GeometryUtils;

/**
 * The store's configuration: the item names of each category (filled by ShopManager from the shop
 * data), the names of the upgrade attributes, and the keys under which items, rewards and social
 * actions are bought or saved.
 */
public final class ConfigStore {

    /**
     * Category id (as a string) or screen name to the String[] of its item names.
     */
    public static ObjectMap categoryItems = new ObjectMap();

    /**
     * "GUN_i", "MELEE_i", "CHARACTER_i" or "<item>_i" to the name of upgrade attribute i, read by
     * load from the shop data: the name of the item's i-th child other than ItemInfo.
     */
    public static ObjectMap attributeNames = new ObjectMap();

    /**
     * The one instance; the private constructor keeps others from being made.
     */
    public static final ConfigStore instance = new ConfigStore();

    /**
     * Reason given to the rewarded ad that refills stamina.
     */
    public String rewardedAdPlacement = "StaminaRefill";

    private ConfigStore() {
    }

    /**
     * An item with its key and its in-game price; load reads the price from the shop data.
     */
    public static final class BoosterKey {
        public final String key;
        /**
         * Stays -999 for a booster that the shop has no item for, since load only sets the price
         * when ShopManager.hasItem finds the key.
         */
        public int price = -999;

        public BoosterKey(String key) {
            this.key = key;
        }
    }

    public static final class PrefKeyNames {
        public static final String LIVES = "life";
        public static final String WEAPON = "bullets";
        public static final String ENERGY = "energyDrink";
        /**
         * life and bullets are aliases of LIVES and WEAPON and hold the same strings.
         */
        public static final String life = LIVES;
        public static final String bullets = WEAPON;
        // Session boosters that are switched off with adrenaline and airstrike at a level's start.
        public static final String primaryKey = "doubleDamage";
        public static final String secondaryKey = "doubleCash";
        public static final BoosterKey Adrenaline = new BoosterKey("adrenaline");
        public static final BoosterKey Airstrike = new BoosterKey("airstrike");
        public static final BoosterKey HeavyDrone = new BoosterKey("heavyDrone");
        public static final BoosterKey ChaserDrone = new BoosterKey("chaserDrone");
        public static final BoosterKey MachineGunDrone = new BoosterKey("machineGunDrone");
    }

    /**
     * The items that the pause screen's purchase dialogs sell in game: lives, which are capped in
     * game, and a bundle that no item of the tree is named as (null).
     */
    public static final class Items {
        public static final String limitedItem = PrefKeyNames.LIVES;
        public static String bundleItem;
    }

    public static final class PurchaseKeys {
        public static final String energyDrink = PrefKeyNames.ENERGY;
    }

    /**
     * Pref keys that record a done social action, named as StoreUtils' conditions.
     */
    public static final class socialKeys {
        public static final String youtube = "youtubeLikeDone";
        public static final String facebook = "facebookLikeDone";
        public static final String twitter = "twitterLikeDone";
    }

    /**
     * No promo codes ship with the game: the codes stay null and match no input.
     */
    public static final class RewardKeys {
        public static String firstPromoCode;
        public static String secondPromoCode;
        public static String thirdPromoCode;
        public static int promoReward;
    }

    /**
     * No gift codes ship with the game: the codes stay null.
     */
    public static final class GiftKeys {
        public static String premiumGiftCode;
        public static String energyGiftCode;
        public static int premiumGiftAmount;
        public static int energyGiftAmount;
    }

    /**
     * Cost of one minute of build time in the given currency.
     */
    public static float getTimeMultiplier(int currency) {
        // Every currency costs 1 per minute; the argument is not read.
        return 1f;
    }

    /**
     * Reads the attribute names from the shop data and the booster prices from the shop; runs
     * after ShopManager.initialize.
     */
    public static void load() {
        // A new map, so names from an earlier load do not survive.
        attributeNames = new ObjectMap();
        JsonValue json = new JsonReader().parse(Gdx.files.internal("jsonFiles/shop.json"));
        for (JsonValue category = json.child; category != null; category = category.next) {
            int categoryId = ShopManager.getCategoryId(category);
            for (JsonValue item = category.child; item != null; item = item.next) {
                // The default prefix is the first piece of the item name split on "X", plus "_".
                // Categories 7 and 1 share "GUN_", 8 uses "MELEE_" and 0 uses "CHARACTER_"
                // instead.
                String prefix = GeometryUtils.splitByRegex(item.name, "X")[0] + "_";
                if (categoryId == 7 || categoryId == 1)
                    prefix = "GUN_";
                else if (categoryId == 8)
                    prefix = "MELEE_";
                else if (categoryId == 0)
                    prefix = "CHARACTER_";
                // Only children other than ItemInfo are counted. For children ItemInfo, damage,
                // range, the entries are damage at _0 and range at _1.
                int index = 0;
                for (JsonValue attribute = item.child; attribute != null; attribute = attribute.next) {
                    if (attribute.name.equalsIgnoreCase("ItemInfo"))
                        continue;
                    // The first item of a category that reaches index i names the shared prefix
                    // key. Later items, and later items with the same name, never overwrite a name
                    // already there.
                    if (!attributeNames.containsKey(prefix + index))
                        attributeNames.put(prefix + index, attribute.name);
                    if (!attributeNames.containsKey(item.name + "_" + index))
                        attributeNames.put(item.name + "_" + index, attribute.name);
                    index++;
                }
            }
        }
        BoosterKey[] boosters = {PrefKeyNames.Adrenaline, PrefKeyNames.Airstrike, PrefKeyNames.HeavyDrone,
                PrefKeyNames.ChaserDrone, PrefKeyNames.MachineGunDrone};
        for (int i = 0; i < boosters.length; i++) {
            // A booster the shop lacks keeps its earlier price: -999, or what a previous load set.
            if (ShopManager.hasItem(boosters[i].key))
                boosters[i].price = (int) ShopManager.computeTotalValue(boosters[i].key, 100, 2);
        }
    }

    /**
     * Booster prices are not reset. categoryItems is refilled by ShopManager and attributeNames by
     * load.
     */
    public static void reset() {
        categoryItems = new ObjectMap();
        attributeNames = new ObjectMap();
    }
}
