/*
 * Exercises reward paths that change static game state and write through GamePrefs: RewardApplier
 * for store packs, PlayerProgress.giveReward for video rewards, coin collection in GameProgress,
 * and the crate recharge timers. setUp zeroes the static counters and config flags the tests read,
 * because they keep their values from one test to the next within the same JVM.
 */
package app.gameobjects;

import app.core.GamePrefs;
import app.core.HeadlessGame;
import app.core.IapManager;
import app.core.ObjectMap;
import app.data.PropertyBag;
import app.iap.RewardApplier;
import app.shop.ShopManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameProgress;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rewards the player receives: store packs, video rewards, energy drinks, coins, crate recharge. */
public class PlayerRewardsTest {

    @Before
    public void setUp() throws Exception {
        HeadlessGame.start();
        GameConfigManager.configLoaded = false;
        GameConfigManager.useSingleCurrency = false;
        GameConfigManager.adsDisabled = false;
        GameManager.currentCanvas = null;
        ShopManager.itemRegistry = new ObjectMap();
        Wallet.gold = 0;
        Wallet.cash = 0;
        GameProgress.setCoins(0);
        PlayerProgress.energyDrinks = 0;
        PlayerProgress.commonCrates = 0;
        PlayerProgress.rareCrates = 0;
    }

    @Test
    public void storePackGrantsCoinsRemovesAdsAndUnlocksItem() {
        PropertyBag rewards = new PropertyBag();
        rewards.put("coins", "500");
        rewards.put("remove_ads", "true");
        rewards.put("P3", "1");
        // One PropertyBag grants three things: 500 coins, ad removal, and the unlock of item P3,
        // saved as P3_unlocked.
        RewardApplier.grantRewards(rewards);

        assertEquals(500, GameProgress.getCoins());
        assertEquals("500", GamePrefs.getString("CoinsCollected", null));
        assertTrue(GameConfigManager.adsDisabled);
        assertTrue(IapManager.isRemoveAdsPurchased()); // what the next start reads
        assertEquals("true", GamePrefs.getString("P3_unlocked", null));
    }

    @Test
    public void videoRewardsAddCurrencyAndDrinksThatDeathUses() {
        PlayerProgress.giveReward("premiumCurrency", "25");
        PlayerProgress.giveReward("RegularCurrency", "40");
        PlayerProgress.giveReward("EnergyDrink", "2");
        assertEquals(25f, Wallet.gold, 0f);
        assertEquals(40f, Wallet.cash, 0f);
        // Gold is a float, so its saved PC string reads 25.0, while energy drinks are saved as an
        // integer string.
        assertEquals("25.0", GamePrefs.getString("PC", null));
        assertEquals(2, PlayerProgress.getEnergyDrinks());
        assertEquals("2", GamePrefs.getString("storageEnergyDrink", null));

        // onPlayerDeath with a null argument spends one of the two drinks and rewrites the stored
        // count to 1.
        PlayerProgress.onPlayerDeath(null); // a held drink is used to go on
        assertEquals(1, PlayerProgress.getEnergyDrinks());
        assertEquals("1", GamePrefs.getString("storageEnergyDrink", null));
    }

    @Test
    public void collectedCoinsAreSavedWithTheLevelEnd() {
        GameProgress.collectCoin();
        GameProgress.collectCoin();
        assertEquals(2, GameProgress.getCoins());
        // clearCoinsCollected saves the collected count of 2 under CoinsCollected, and health
        // reads 0 afterwards.
        GameProgress.clearCoinsCollected();
        assertEquals("2", GamePrefs.getString("CoinsCollected", null));
        assertEquals(0, GameProgress.getHealth());
    }

    @Test
    public void cratesRechargeOnlyWhenNoneAreHeld() {
        // With no crates held, both timers report ready and the common recharge time is stored as
        // 0; after one crate of each kind is added neither is ready, and commonLootCrate stores 1.
        CrateRechargeTimer.checkRecharge();
        RareLootCrateTimer.refresh();
        assertTrue(CrateRechargeTimer.crateReady && RareLootCrateTimer.rechargeReady);
        assertEquals("0", GamePrefs.getString("commonlootCrateRechargeDestTime", null));

        PlayerProgress.addCommonCrates(1);
        PlayerProgress.addRareCrates(1);
        CrateRechargeTimer.checkRecharge();
        RareLootCrateTimer.refresh();
        assertFalse(CrateRechargeTimer.crateReady || RareLootCrateTimer.rechargeReady);
        assertEquals("1", GamePrefs.getString("commonLootCrate", null));
    }
}
