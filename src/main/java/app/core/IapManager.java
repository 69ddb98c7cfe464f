/*
 * Holds the static tables that tie shop products to store purchase ids, and starts purchase
 * requests and verifications on background threads. initIapMappings must run first, because it
 * creates both maps and getIapIds and purchaseItem read goldPacks without checking it. A purchase
 * goes from purchaseItem, which looks up the product's store id, to a worker thread that calls
 * PurchaseService.verifyPurchase and hands the response code to PurchaseDispatcher. Listener and
 * dispatcher callbacks therefore run on those worker threads, not on the thread that made the
 * request.
 */
package app.core;

import app.debug.DebugManager;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameConfigManager;
import app.config.MessageListener;
import app.billing.PurchaseResponse;
import billing.Purchase;
import app.billing.PurchaseService;
import app.shop.Product;
import app.shop.PurchaseDispatcher;

public class IapManager {
    /**
     * Maps product names used by the game, such as GoldPack3, to their store ids, such as
     * goldpack3.
     */
    public static ObjectMap goldPacks;
    /**
     * Maps store ids to the game's internal product names; filled by initIapMappings.
     */
    public static ObjectMap iapProducts;

    /**
     * Returns every goldPacks value as a string, one per entry, which after initIapMappings is the
     * five goldpackN ids. Each id is also written to the debug log.
     */
    public static String[] getIapIds() {
        final Object[] packKeys = IapManager.goldPacks.values();
        final String[] items = new String[packKeys.length];
        for (int i = 0; i < packKeys.length; ++i) {
            items[i] = (String)packKeys[i];
            DebugManager.log("IAP=> getIapIds " + items[i]);
        }
        return items;
    }

    public static void initIapMappings() {
        IapManager.goldPacks = new ObjectMap();
        IapManager.iapProducts = new ObjectMap();
        IapManager.goldPacks.put("GoldPack1", "goldpack1");
        IapManager.goldPacks.put("GoldPack2", "goldpack2");
        IapManager.goldPacks.put("GoldPack3", "goldpack3");
        IapManager.goldPacks.put("GoldPack4", "goldpack4");
        IapManager.goldPacks.put("GoldPack5", "goldpack5");
        // adsShowing picks which of two id sets the first six products use. Both sets map to the
        // same internal names, so later code sees CashPack1 either way.
        if (GameConfigManager.adsShowing) {
            IapManager.iapProducts.put("cash_pack_1_india", "CashPack1");
            IapManager.iapProducts.put("cash_pack_2_india", "CashPack2");
            IapManager.iapProducts.put("gold_pack_1_india", "GoldPack1");
            IapManager.iapProducts.put("gold_pack_2_india", "GoldPack2");
            IapManager.iapProducts.put("dailypackcash1_india", "dailyPackCash1");
            IapManager.iapProducts.put("dailypackgold1_india", "dailyPackGold1");
        }
        else {
            IapManager.iapProducts.put("cash_pack_1", "CashPack1");
            IapManager.iapProducts.put("cash_pack_2", "CashPack2");
            IapManager.iapProducts.put("goldpack1", "GoldPack1");
            IapManager.iapProducts.put("goldpack2", "GoldPack2");
            IapManager.iapProducts.put("dailypackcash1", "dailyPackCash1");
            IapManager.iapProducts.put("dailypackgold1", "dailyPackGold1");
        }
        IapManager.iapProducts.put("supplypack", "supplyPack");
        IapManager.iapProducts.put("cash_pack_3", "CashPack3");
        IapManager.iapProducts.put("cash_pack_4", "CashPack4");
        IapManager.iapProducts.put("cash_pack_5", "CashPack5");
        IapManager.iapProducts.put("cash_pack_7", "CashPack7");
        IapManager.iapProducts.put("goldpack3", "GoldPack3");
        IapManager.iapProducts.put("goldpack4", "GoldPack4");
        IapManager.iapProducts.put("goldpack5", "GoldPack5");
        IapManager.iapProducts.put("gold_pack_7", "GoldPack7");
        IapManager.iapProducts.put("double_jump", "doubleJump");
        IapManager.iapProducts.put("ninja_jump", "ninjaJump");
        IapManager.iapProducts.put("double_cash", "doubleCash");
        IapManager.iapProducts.put("double_damage", "doubleDamage");
        IapManager.iapProducts.put("remove_ads", "removeAds");
        IapManager.iapProducts.put("firegun", "fireGun");
        IapManager.iapProducts.put("grenadelauncher", "grenadeLauncher");
        IapManager.iapProducts.put("hammergun", "hammerGun");
        IapManager.iapProducts.put("hominggun", "homingGun");
        IapManager.iapProducts.put("lasergun", "laserGun");
        IapManager.iapProducts.put("machinegun5", "machineGun5");
        IapManager.iapProducts.put("rocketlauncher1", "rocketLauncher1");
        IapManager.iapProducts.put("shotgun5", "shotGun5");
        IapManager.iapProducts.put("weaponx", "weaponX");
        IapManager.iapProducts.put("widegun", "wideGun");
        IapManager.iapProducts.put("smg4", "smg4");
        IapManager.iapProducts.put("plasmagun", "plasmaGun");
        IapManager.iapProducts.put("bat", "bat");
        IapManager.iapProducts.put("crowbar", "crowbar");
        IapManager.iapProducts.put("karambit", "karambit");
        IapManager.iapProducts.put("machete", "machete");
        IapManager.iapProducts.put("sword", "sword");
        IapManager.iapProducts.put("starterpack70", "pack70PercentOff");
        IapManager.iapProducts.put("starterpack70india", "pack70PercentOffIndia");
        IapManager.iapProducts.put("cashsupplypack", "cashComboPack");
        IapManager.iapProducts.put("goldsupplypack", "goldComboPack");
        IapManager.iapProducts.put("ultrapack", "ultraPackSticker");
        IapManager.iapProducts.put("killerpack", "killerPackSticker");
        IapManager.iapProducts.put("destructionpack", "destructionPack");
        IapManager.iapProducts.put("hunterpack", "hunterPack");
        // A later put with the same key replaces the earlier one, so smallcashpack ends up mapped
        // to smallPack and smallgoldpack to smallPackGold.
        IapManager.iapProducts.put("smallcashpack", "smallPack");
        IapManager.iapProducts.put("smallgoldpack", "smallPack");
        IapManager.iapProducts.put("smallcashpack", "smallPack");
        IapManager.iapProducts.put("smallgoldpack", "smallPackGold");
        IapManager.iapProducts.put("supersaver", "superSaverPack");
        IapManager.iapProducts.put("supersaverindia", "superSaverPackIndia");
        IapManager.iapProducts.put("championspacks", "championsPacks");
        IapManager.iapProducts.put("hunterpackindia", "hunterPackIndia");
        IapManager.iapProducts.put("bigsaverpack", "bigSaverPack");
        IapManager.iapProducts.put("survivalpack", "survivalPack");
        IapManager.iapProducts.put("hammerpack", "hammerPack");
        IapManager.iapProducts.put("utility", "utility");
        IapManager.iapProducts.put("alien", "alien");
        IapManager.iapProducts.put("cashsupply", "cashSupply");
        IapManager.iapProducts.put("goldsupply", "goldSupply");
        IapManager.iapProducts.put("golddailydeals1", "goldDailyDeal1");
        IapManager.iapProducts.put("golddailydeals2", "goldDailyDeal2");
        IapManager.iapProducts.put("goldcashdailydeal", "goldCashDailyDeal1");
        IapManager.iapProducts.put("cashdailydeals1", "cashDailyDeal1");
        IapManager.iapProducts.put("cashdailydeals2", "cashDailyDeal2");
        IapManager.iapProducts.put("utilitydailydeal", "utilityDailyDeal1");
        IapManager.iapProducts.put("goldweeklydeals1", "weekGoldDeal");
        IapManager.iapProducts.put("goldcashweeklydeal", "weekGoldCashDeal");
        IapManager.iapProducts.put("cashweeklydeals1", "weekCashDeal");
        IapManager.iapProducts.put("utilityweeklydeal", "weekgoldUtilityDeal");
    }

    /**
     * Reads the REMOVE_ADS preference. parseBoolean gives true only for "true" in any letter case,
     * and a missing value defaults to "false".
     */
    public static boolean isRemoveAdsPurchased() {
        return Boolean.parseBoolean(GamePrefs.getString("REMOVE_ADS", "false"));
    }

    /**
     * Checks a purchase for productId and calls iapVerified with productId when the store returns
     * a purchase. On desktop there is no store, so the listener is called at once on the calling
     * thread. Elsewhere the check runs on a new thread, and the callback comes from that thread.
     */
    public static void validatePurchase(final String productId, final MessageListener iapVerified, final boolean isSub) {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            if (iapVerified != null) {
                iapVerified.onMessage(productId);
            }
            return;
        }
        try {
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final PurchaseResponse response = PurchaseService.verifyPurchase(productId, isSub, true);
                        final Purchase purchase = response.purchase;
                        final int pResponseCode = response.responseCode;
                        DebugManager.log(" IAPResponse = " + pResponseCode);
                        // A response without a purchase ends the check silently, and the listener
                        // is not called.
                        if (purchase != null) {
                            // The purchase is consumed before the listener is told only when isSub
                            // is set.
                            if (isSub) {
                                PurchaseService.consume(purchase);
                            }
                            iapVerified.onMessage(productId);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
            thread.start();
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Starts a purchase of product and reports the outcome through PurchaseDispatcher.notify with
     * the store response code.
     */
    public static void purchaseItem(final Product product, final String topSource) {
        // With top-level debugging on, no store call is made and the product is reported straight
        // away with code 101.
        if (DebugManager.topLevelDebug) {
            PurchaseDispatcher.notify(product, 101);
            return;
        }
        // The store id comes from goldPacks by product name; for example, GoldPack3 gives
        // goldpack3.
        final String iapId = (String)IapManager.goldPacks.get(product.name);
        DebugManager.logInternal("IAP request made : " + iapId, (short) 1);
        try {
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final PurchaseResponse pRes = PurchaseService.verifyPurchase(iapId, false, true);
                    // A null response means nothing is dispatched for this product; pending logs
                    // are flushed before returning on both paths.
                    if (pRes == null) {
                        DebugManager.log("iapPurchase null ");
                        PlatformService.flushPendingLogs();
                        return;
                    }
                    final int pResponseCode = pRes.responseCode;
                    PlatformService.flushPendingLogs();
                    DebugManager.log(" IAPResponse = " + pResponseCode);
                    // The product's icon is set from the returned purchase before listeners are
                    // notified with the response code.
                    product.setIcon(pRes.purchase);
                    PurchaseDispatcher.notify(product, pResponseCode);
                }
            });
            thread.start();
            // This runs right after the thread starts, without waiting for the purchase to finish.
            PlatformService.setResolution(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        }
        catch (Exception e) {
            if (GameConfigManager.debugLogging) {
                e.printStackTrace();
            }
        }
        catch (Error e2) {
            e2.printStackTrace();
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
