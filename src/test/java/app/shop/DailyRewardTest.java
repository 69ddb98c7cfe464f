/*
 * Drives a DailyReward pack through ShopManager: each start() reparses the SHOP JSON, which
 * rebuilds the pack from its saved record, and finishConstruction acts as the claim. The tests
 * follow one purchase over repeated starts, and a record dated five days back with two days left.
 */
package app.shop;

import app.core.GamePrefs;
import app.core.HeadlessGame;
import app.core.ObjectMap;
import app.debug.DebugManager;
import app.gameobjects.Wallet;
import com.badlogic.gdx.utils.JsonReader;
import com.taltavik.newgameproject.GameConfigManager;
import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A daily gold pack pays once a day for its days, counting whole days since the last claim. */
public class DailyRewardTest {
    /**
     * dailyGold lasts 3 days and pays 100 of currency PC each day, paid into Wallet.gold.
     */
    private static final String SHOP = "{DailyPacksCash:{},DailyPacksGold:{dailyGold:{ItemInfo:{days:3,amountToGiveEachDay:100,currency:PC,"
            + "unlockCost:\"0,0,1.99\",buildCost:\"0,0,1.99\",purchaseBuildTime:0,unlockBuildTime:0}}}}";

    @Before
    public void setUp() throws Exception {
        HeadlessGame.start();
        DebugManager.getInstance();
        GameConfigManager.debugLogging = false;
        GameConfigManager.configLoaded = false;
        GameConfigManager.useSingleCurrency = false;
        ShopManager.itemRegistry = new ObjectMap();
        ConfigStore.categoryItems = new ObjectMap();
        Wallet.gold = 0;
    }

    /** Loads the shop data as a game start does and returns the daily pack. */
    private static DailyReward start() {
        ShopManager.loadItemsFromJson(new JsonReader().parse(SHOP), true);
        return (DailyReward) ShopManager.getItem("dailyGold");
    }

    private static String daysAgo(int days) {
        // Formats the date that many days before now as yyyy_MM_dd, the form of the record's last
        // field.
        return new SimpleDateFormat("yyyy_MM_dd").format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)));
    }

    @Test
    public void boughtPackPaysAtOnceThenNextDay() {
        DailyReward pack = start();
        assertFalse(pack.hasRecord);
        pack.beginPeriod(); // what buying the pack (save) does

        // After beginPeriod the reparsed pack has a record and is claimable with lastClaimTime 0;
        // one claim pays 100 and leaves 2 of 3 days, and a further reparse the same day is not
        // claimable but the pack is still owned.
        pack = start();
        assertTrue(pack.hasRecord && pack.claimable);
        assertEquals(0, pack.lastClaimTime);
        ShopManager.finishConstruction("dailyGold"); // the claim button
        assertEquals(100f, Wallet.gold, 0f);
        assertEquals(2, pack.daysLeft);

        pack = start();
        assertFalse(pack.claimable);
        assertEquals(2, pack.daysLeft);
        assertEquals(1, ShopManager.getOwnedItemNames().length);
    }

    @Test
    public void missedDaysPayUpToTheDaysLeftAndEndThePack() {
        // The record holds 2 days left, 0, 100 a day and a claim date five days back; the claim
        // pays only the 2 days left, 200 gold, after which the record is removed and the pack is
        // no longer owned.
        GamePrefs.putString("Record_dailyGold", "2|0|100|" + daysAgo(5));
        DailyReward pack = start();
        assertTrue(pack.claimable);
        ShopManager.finishConstruction("dailyGold");
        assertEquals(200f, Wallet.gold, 0f);
        assertFalse(pack.hasRecord);
        assertNull(GamePrefs.getString("Record_dailyGold", null));
        assertEquals(0, ShopManager.getOwnedItemNames().length);
    }
}
