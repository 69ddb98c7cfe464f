package com.taltavik.newgameproject.play;

import app.action.ViewAction;
import app.gameobjects.Wallet;
import app.menu.LootCardObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.android.AndroidStart;
import com.taltavik.newgameproject.shop.ShopScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A warehouse button's "openCrate" action pays for a common crate (cash; owned crates
 * count 0 once the config has loaded) and shows it in view 525; a tap opens the crate, its card is
 * dealt and its cash given, a tap on the card reveals it, and the next tap closes the crate (the
 * tap after that goes back to the view it was opened from).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class LootCrateTest {

    /**
     * Queues a tap for the next frame; the caller must run frames for it to land.
     */
    static void tap(AndroidStart start, int x, int y) {
        start.events.computeIfAbsent(start.frame + 1, k -> new java.util.ArrayList<>()).add(new String[]{"" + (start.frame + 1), "tap", "" + x, "" + y});
    }

    @Test
    public void paidCrateOpensRevealsAndGives() throws Exception {
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        // the cash a level clear would have paid
        Wallet.addCurrency(100, 1);
        float cash = Wallet.getBalance(1);
        // the action a warehouse crate button carries (no store view loads its map yet)
        ViewAction.create("openCrate", "commonCrate|100|RC", null).execute(LevelManager.getInstance(), null);
        start.runFrames(40);
        assertEquals(525, GameManager.currentCanvas.platformType);
        float paid = Wallet.getBalance(1);
        // The price is taken at once, before the crate is opened.
        assertTrue(paid < cash);
        ShopScreen view = (ShopScreen) GameManager.currentCanvas;
        // the crate sits at the screen's centre, 50 below
        tap(start, 360, 690);
        start.runFrames(60);
        LootCardObject card = view.crateScreen.cards[0];
        // Opening gives 100 cash on top of the balance left after paying.
        assertEquals(paid + 100, Wallet.getBalance(1), 0.01f);
        // the card at (360, 0.3 of the height)
        tap(start, 360, 384);
        start.runFrames(60);
        assertTrue(card.isRevealed());
        // This tap closes the crate. The tap after it would go back to the earlier view, so none
        // is sent.
        tap(start, 360, 384);
        start.runFrames(40);
        assertTrue(view.crateScreen.opened);
    }
}
