/*
 * Builds shop JSON from the LEVEL and INFO templates, loads it through
 * ShopManager.loadItemsFromJson and buys with gold through purchaseItem and the BuildQueue. setUp
 * replaces the ShopManager instance, the registries and the queue and sets gold to 100, so each
 * test starts empty; loading the same JSON a second time reads item state back from GamePrefs.
 */
package app.shop;

import app.core.GamePrefs;
import app.core.HeadlessGame;
import app.core.ObjectMap;
import app.debug.DebugManager;
import app.gameobjects.PlayerProgress;
import app.gameobjects.Wallet;
import com.badlogic.gdx.utils.JsonReader;
import com.taltavik.newgameproject.GameConfigManager;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Unlocking and upgrading a shop item for gold through the build queue; the remove-ads item. */
public class ShopUpgradeTest {
    /**
     * One upgrade level: its value, zero build time, and a gold upgrade cost in the first of three
     * comma-separated cost fields.
     */
    private static final String LEVEL = "{value:%s,buildTime:0,upgradeCost:\"%s,0,0\",instantBuildCost:\"0,0,0\",speedUPCost:\"0,0,0\"}";
    /**
     * Unlocking costs 30 in the first cost field and every build time is zero, so builds finish at
     * once.
     */
    private static final String INFO = "ItemInfo:{unlockCost:\"30,0,0\",buildCost:\"0,0,0\",purchaseBuildTime:0,unlockBuildTime:0}";

    @Before
    public void setUp() throws Exception {
        HeadlessGame.start();
        DebugManager.getInstance();
        GameConfigManager.debugLogging = false;
        GameConfigManager.isTestMode = false;
        GameConfigManager.configLoaded = false;
        GameConfigManager.useSingleCurrency = false;
        GameConfigManager.adsDisabled = false;
        ShopManager.instance = new ShopManager();
        ShopManager.itemRegistry = new ObjectMap();
        ConfigStore.categoryItems = new ObjectMap();
        BuildQueue.resetQueue();
        Wallet.gold = 100;
        Wallet.goldSpent = 0;
    }

    private static String variant(String name, int... costs) {
        StringBuilder s = new StringBuilder(name + ":[");
        for (int i = 0; i < costs.length; i++) {
            // Level i+1 gets value i+1 and the i-th cost, so variant("power", 0, 40) gives level 1
            // with cost 0 and level 2 with cost 40.
            s.append(i > 0 ? "," : "").append(String.format(LEVEL, i + 1, costs[i]));
        }
        return s.append("]").toString();
    }

    /** Loads the shop data as ShopManager.initialize does, from the given JSON text. */
    private static void loadShop(String json) {
        ShopManager.loadItemsFromJson(new JsonReader().parse(json), true);
    }

    /** Buys with gold and lets the build queue finish the (instant) build, as the game loop does. */
    private static int buyWithGold(String item, int slot) throws InterruptedException {
        int status = ShopManager.purchaseItem(item, slot, 0, 0);
        // The short sleep lets the zero-length build's end time pass before completeFinished
        // collects it.
        Thread.sleep(5);
        BuildQueue.completeFinished();
        return status;
    }

    @Test
    public void unlockThenUpgradeSpendsGoldAndIsRemembered() throws Exception {
        String shop = "{Utilities:{shield:{" + variant("power", 0, 40) + "," + INFO + "}}}";
        loadShop(shop);
        ItemUpgrade shield = ShopManager.getItem("shield");
        // Before purchase the unlock status is 8; unlocking through slot 101 returns 3 and takes
        // the unlock cost, 100 down to 70.
        assertEquals(8, ShopManager.getUnlockStatus("shield", 0, 0, 0));

        assertEquals(3, buyWithGold("shield", 101));
        assertEquals(70f, Wallet.gold, 0f);
        assertTrue(shield.isPurchased);
        assertTrue(ShopManager.isItemInShop("shield"));

        // Slot 0 upgrades the first variant to level 2 for 40 gold, 70 down to 30; its value
        // becomes "2", the status becomes 12 and the saved buildQueue is empty.
        assertEquals(1, buyWithGold("shield", 0));
        assertEquals(30f, Wallet.gold, 0f);
        assertEquals("2", shield.getCurrentValue(0));
        assertEquals(12, ShopManager.getUnlockStatus("shield", 0, 0, 0));
        assertEquals("", GamePrefs.getString("buildQueue", ""));

        // The next start reads the item's state back from prefs.
        loadShop(shop);
        ItemUpgrade again = ShopManager.getItem("shield");
        assertTrue(again.isPurchased && again.isSaved);
        assertEquals(1, again.getLevel(0));
    }

    @Test
    public void itemIsMaxLevelOnlyWhenEveryVariantIs() throws Exception {
        loadShop("{Utilities:{laserGun:{" + variant("damage", 0, 10) + "," + variant("range", 0, 10) + "," + INFO + "}}}");
        ItemUpgrade gun = ShopManager.getItem("laserGun");
        // Upgrading only the range variant through slot 1 is not enough; the item is max level
        // once the damage variant, slot 0, is upgraded too.
        buyWithGold("laserGun", 101);
        buyWithGold("laserGun", 1);
        assertEquals(1, gun.getLevel(1));
        assertFalse(gun.isMaxLevel());
        buyWithGold("laserGun", 0);
        assertTrue(gun.isMaxLevel());
    }

    @Test
    public void removeAdsRewardSwitchesAdsOffForGood() throws Exception {
        String shop = "{nonConsumables:{removeAds:{ItemInfo:{unlockCost:\"0,0,0.99\",buildCost:\"0,0,0.99\",realMoney:true,purchaseBuildTime:0,unlockBuildTime:0}}}}";
        loadShop(shop);
        // A real-money item is not in the shop until it is granted; a removeAds reward of 1 turns
        // ads off, and after a reload the item shows as in the shop.
        assertFalse(ShopManager.isItemInShop("removeAds"));

        // A store restore or gift hands the item over as a reward of one.
        PlayerProgress.giveReward("removeAds", "1");
        assertTrue(GameConfigManager.adsDisabled);

        GameConfigManager.adsDisabled = false;
        loadShop(shop);
        assertTrue(ShopManager.isItemInShop("removeAds"));
    }

    @Test
    public void cachedStorePriceReplacesConfigPriceUnlessUnreadable() throws Exception {
        String shop = "{nonConsumables:{removeAds:{ItemInfo:{unlockCost:\"0,0,0.99\",buildCost:\"0,0,0.99\",realMoney:true,purchaseBuildTime:0,unlockBuildTime:0}}}}";
        // Fields of the cached store entry are separated by @; with five fields, the price text
        // US$ 2.49 yields 2.49 and the last field USD becomes the currency symbol, while a
        // three-field entry keeps the config price 0.99 and the symbol $.
        GamePrefs.putString("cachedInfo_removeAds", "Remove Ads (Game)@remove_ads@id@US$ 2.49@USD");
        loadShop(shop);
        assertEquals("2.49", ShopManager.getItem("removeAds").getNextCost(101, 2));
        assertEquals("USD", ShopManager.getCurrencySymbol("removeAds"));

        GamePrefs.putString("cachedInfo_removeAds", "Remove Ads@remove_ads@id");
        loadShop(shop);
        assertEquals("0.99", ShopManager.getItem("removeAds").getNextCost(101, 2));
        assertEquals("$", ShopManager.getCurrencySymbol("removeAds"));
    }
}
