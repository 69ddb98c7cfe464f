/*
 * Everything here is static: the booster map, the remote booster JSON, the equipped booster and
 * GamePrefs. setUp and tearDown reset it so the tests hold in any order. Each test builds boosters
 * with loadBoosters and reads them through boosterMap; a second load shows what GamePrefs kept.
 * The last test completes a server offer's purchase through DynamicConfigManager's listener.
 */
package soldabex;

import app.core.GamePrefs;
import app.core.HeadlessGame;
import app.gameobjects.PlayerProgress;
import app.core.PlatformBridge;
import app.iap.IapConfigManager;
import app.iap.ProductPopup;
import com.badlogic.gdx.utils.JsonReader;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Boosters from the remote config: their durations in play, unlocks that last across loads, and a
 * booster sold in a server offer on the screen whose spot the offer names.
 */
public class BoosterUnlockTest {
    /**
     * This is lenient libGDX JSON with unquoted keys: shield costs 300 with duration 12.5, magnet
     * costs 2 with no duration, and laser costs 90 with duration 8.
     */
    private static final String CONFIG = "{shield:{name:Shield,cost:\"300\",duration:\"12.5\"},"
            + "magnet:{name:Magnet,cost:\"2\"},laser:{name:Laser,cost:\"90\",duration:\"8\"}}";

    @Before
    public void setUp() throws Exception {
        HeadlessGame.start();
        PlayerProgress.setEquippedBooster(null, false);
        BoosterManager.boosterMap = null;
        RemoteConfig.boosterConfig = new JsonReader().parse(CONFIG);
    }

    @After
    public void tearDown() {
        RemoteConfig.boosterConfig = null;
        BoosterManager.boosterMap = null;
        PlayerProgress.setEquippedBooster(null, false);
    }

    private static Booster booster(String id) {
        return (Booster) BoosterManager.boosterMap.get(id);
    }

    @Test
    public void remoteBoostersGiveTheirDurationsAndCosts() {
        // Before loadBoosters, with boosterMap null, the given default 25 comes back even for a
        // configured id.
        assertEquals(25f, BoosterManager.getBoosterValue("shield", 25f), 0f);
        BoosterManager.loadBoosters();
        assertEquals(3, BoosterManager.boosterList.size());
        assertEquals(12.5f, BoosterManager.getBoosterValue("shield", 25f), 0f);
        // Magnet has no duration and gives -1, not the default; chaserDrone is absent from the
        // config and gives the default.
        assertEquals(-1f, BoosterManager.getBoosterValue("magnet", 25f), 0f);
        assertEquals(25f, BoosterManager.getBoosterValue("chaserDrone", 25f), 0f);
        // The configured cost of 300 reads as 100, just as magnet's 2 gives 0 below.
        assertEquals(100, booster("shield").getCost());
        assertFalse(booster("shield").isUnlocked());
        // 2 / 3 is 0: a free booster is unlocked for good.
        assertTrue(booster("magnet").isUnlocked());
        assertEquals("true", GamePrefs.getString("magnet_unlocked", null));
    }

    @Test
    public void boughtBoosterStaysUnlockedAndEquippedAfterReload() {
        BoosterManager.loadBoosters();
        booster("shield").unlock(true, true);
        assertTrue(booster("shield").isEquipped());
        assertEquals("shield", GamePrefs.getString("EquippedBooster", null));
        BoosterManager.loadBoosters();
        assertTrue(booster("shield").isUnlocked());
        assertTrue(booster("shield").isEquipped());
        assertFalse(booster("laser").isEquipped());
    }

    @Test
    public void temporaryOrUsedUpBoosterIsLockedAfterReload() {
        BoosterManager.loadBoosters();
        // Unlocked with (false, false), the laser is unlocked now but locked after the reload,
        // unlike the shield above unlocked with (true, true).
        booster("laser").unlock(false, false);
        assertTrue(booster("laser").isUnlocked());
        booster("shield").unlock(false, true);
        // A single-use booster is locked again once the power-up has used it.
        BoosterManager.lockBooster("shield");
        // The id is in no map; the test only needs the call not to throw.
        BoosterManager.lockBooster("unknown");
        BoosterManager.loadBoosters();
        assertFalse(booster("laser").isUnlocked());
        assertFalse(booster("shield").isUnlocked());
    }

    /**
     * For example, offer("shieldPack", "shop", "shield") parses
     * {productId:shieldPack,spot:[shop],rewards:{shield:1}}.
     */
    private static DynamicIAPProduct offer(String id, String spot, String reward) throws Exception {
        return new DynamicIAPProduct(new JSONObject("{productId:" + id + ",spot:[" + spot + "],rewards:{"
                + reward + ":1}}"));
    }

    @Test
    public void offerOnTheScreensSpotSellsABooster() throws Exception {
        // The launcher's platform is not there yet: this one does nothing (void members only are called).
        new GameGDX((PlatformBridge) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{PlatformBridge.class}, (proxy, method, args) -> null));
        IapConfigManager.reset();
        DynamicIAPProduct shieldOffer = offer("shieldPack", "shop", "shield");
        // Spot 7 is "shop" and 8 is "map"; the test expects a single active popup, the shield
        // offer, whose spot matches 7.
        DynamicConfigManager.spots = new JSONObject("{\"7\":shop,\"8\":map}");
        DynamicConfigManager.products = new ArrayList<>();
        DynamicConfigManager.products.add(shieldOffer);
        DynamicConfigManager.products.add(offer("laserPack", "map", "laser"));

        assertEquals("shop", DynamicConfigManager.getSpot(7));
        assertEquals(1, IapConfigManager.activeViews.size());
        assertEquals(shieldOffer, ((ProductPopup) IapConfigManager.activeViews.get(0)).product);

        // Completing the purchase through the listener unlocks the shield, while the laser, whose
        // offer was not bought, stays locked after the reload.
        DynamicConfigManager.listener.onPurchaseCompleted(shieldOffer, "shieldPack");
        BoosterManager.loadBoosters();
        assertTrue(booster("shield").isUnlocked());
        assertFalse(booster("laser").isUnlocked());
    }
}
