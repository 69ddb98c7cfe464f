package com.taltavik.newgameproject.play;

import app.action.ViewAction;
import app.dialog.DialogView;
import app.dialog.SpecialOfferDialog;
import app.gameobjects.Wallet;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.android.AndroidStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * With no cash, a crate button's paid open is refused: the "Insufficient Credits" pack
 * offer (2015) and the "Insufficient Cash" dialog (2013, the cash picture and a pack on its OK)
 * show over play; OK buys that pack through the billing stand-in (GameplayView command 2013),
 * which answers unpaid, so nothing is given and play goes on. The offer left over play closes
 * from the keyboard: the arrows move the focus to its close button and Enter presses it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class InsufficientCreditsTest {

    /**
     * Returns the first SpecialOfferDialog on the current canvas, or null when there is none.
     */
    static SpecialOfferDialog shown() {
        for (int i = 0; i < GameManager.currentCanvas.getEntities().size(); i++) {
            if (GameManager.currentCanvas.getEntities().get(i) instanceof SpecialOfferDialog) {
                return (SpecialOfferDialog) GameManager.currentCanvas.getEntities().get(i);
            }
        }
        return null;
    }

    @Test
    public void shortCashShowsTheOfferAndOkStaysUnpaid() throws Exception {
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        float cash = Wallet.getBalance(1);
        // A 100 RC price for a common crate, run with no cash added to the wallet, so the paid
        // open is refused.
        ViewAction.create("openCrate", "commonCrate|100|RC", null).execute(LevelManager.getInstance(), null);
        start.runFrames(30);
        SpecialOfferDialog dialog = shown();
        assertNotNull(dialog);
        assertEquals(2013, dialog.platformType);
        assertNotNull(dialog.packName);
        // The pack offer (2015) is first on the canvas, under the 2013 dialog.
        assertEquals(2015, ((DialogView) GameManager.currentCanvas.getEntities().get(0)).platformType);
        // OK, under the picture
        int x = (int) dialog.buttons[0].target.getX(), y = (int) dialog.buttons[0].target.getY();
        start.events.computeIfAbsent(start.frame + 1, k -> new java.util.ArrayList<>()).add(new String[]{"" + (start.frame + 1), "tap", "" + x, "" + y});
        start.runFrames(40);
        assertFalse(GameManager.currentCanvas.getEntities().contains(dialog));
        // View 500 means play goes on after the unpaid answer.
        assertEquals(500, GameManager.currentCanvas.platformType);
        // The balance is unchanged because the unpaid answer gives nothing.
        assertEquals(cash, Wallet.getBalance(1), 0.01f);
        // the offer (2015) is left: the arrows (right) move the focus to its close button, and Enter closes it
        DialogView offer = (DialogView) GameManager.currentCanvas.getEntities().get(0);
        // At most four right presses are sent, and the loop stops as soon as the close button has
        // focus.
        for (int i = 0; i < 4 && offer.actor.getFocused() != offer.closeButton; i++) {
            key(start, "KEYCODE_DPAD_RIGHT");
        }
        key(start, "KEYCODE_ENTER");
        assertFalse(GameManager.currentCanvas.getEntities().contains(offer));
    }

    /**
     * Queues the named key for the next frame and runs 10 frames, so the key has taken effect when
     * this returns.
     */
    static void key(AndroidStart start, String name) throws InterruptedException {
        start.events.computeIfAbsent(start.frame + 1, k -> new java.util.ArrayList<>()).add(new String[]{"" + (start.frame + 1), "key", name});
        start.runFrames(10);
    }
}
