/*
 * Sends Products through PurchaseDispatcher.purchase with callbacks that put each result code into
 * a blocking queue, so the tests wait for an answer that may come from another thread. Gold starts
 * at 100, and the platform bridge is a proxy whose methods all return null.
 */
package app.shop;

import app.billing.PurchaseService;
import app.core.GamePrefs;
import app.core.HeadlessGame;
import app.core.IapManager;
import app.core.PlatformBridge;
import app.gameobjects.Wallet;
import com.taltavik.platform.GameGDX;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Buying a product: in-game currency is spent only when affordable; a store pack stays unpaid. */
public class PurchaseDispatcherTest {
    private final BlockingQueue<Integer> results = new ArrayBlockingQueue<>(4);

    @Before
    public void setUp() throws Exception {
        HeadlessGame.start();
        // The launcher's platform is not there yet: this one does nothing (void members only are called).
        new GameGDX((PlatformBridge) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{PlatformBridge.class}, (proxy, method, args) -> null));
        IapManager.initIapMappings();
        Wallet.gold = 100;
        Wallet.goldSpent = 0;
    }

    private Product product(String name, int cost, float price) {
        Product p = new Product(1);
        // Cost 0 with price 30 is paid from gold, while cost 2 with price 0.99 goes unpaid; the
        // callback records only the result code.
        p.set(name, 0, 0, cost, (product, code) -> results.add(code), price);
        return p;
    }

    @Test
    public void goldIsSpentOnlyWhenAffordable() throws Exception {
        // Price 30 against 100 gold answers 101, leaving 70 saved as PC and 30 saved as SPEND_PC;
        // price 80 against the remaining 70 answers 105 and spends nothing.
        PurchaseDispatcher.purchase(product("doubleJump", 0, 30));
        assertEquals(101, (int) results.take());
        assertEquals(70f, Wallet.gold, 0f);
        assertEquals("70.0", GamePrefs.getString("PC", null));
        assertEquals("30.0", GamePrefs.getString("SPEND_PC", null));

        PurchaseDispatcher.purchase(product("doubleJump", 0, 80));
        assertEquals(105, (int) results.take());
        assertEquals(70f, Wallet.gold, 0f);
    }

    @Test
    public void storePackIsAnsweredUnpaid() throws Exception {
        Product pack = product("GoldPack1", 2, 0.99f);
        PurchaseDispatcher.purchase(pack);
        // poll waits at most ten seconds, so a missing answer fails the test with a null code
        // instead of hanging; the answer is BILLING_UNAVAILABLE, no icon is set and gold stays
        // 100.
        Integer code = results.poll(10, TimeUnit.SECONDS);
        assertEquals(Integer.valueOf(PurchaseService.BILLING_UNAVAILABLE), code);
        assertNull(pack.icon);
        assertEquals(100f, Wallet.gold, 0f);
    }
}
