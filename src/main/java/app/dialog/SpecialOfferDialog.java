/*
 * Modal dialog that shows an offer picture, title, body text, buttons and an optional close
 * countdown, all centred on the screen. The first pack name passed in is remembered. Dismissing
 * the dialog on one platform type, while that pack is one of the small gold or cash packs, counts
 * the refusal in saved preferences. On the third refusal it can fire a supply pack event. Disposal
 * releases the offer picture once before the base dialog cleans up.
 */
package app.dialog;

import app.core.GamePrefs;
import app.debug.DebugManager;
import app.mission.RewardPopup;
import app.shop.PackManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.platform.Bitmap;

public class SpecialOfferDialog extends DialogView {

    public boolean isClosing = false;

    public Bitmap image;
    public String packName;

    /**
     * Only the first entry of packNames is kept. With a null or empty array, packName stays null
     * and dismiss skips its counting.
     */
    public SpecialOfferDialog(int index, String title, String message, String[] buttonNames, String[] packNames, boolean[] isDone, Bitmap specialOffer) {
        super(index, title, message, buttonNames, packNames, isDone);
        this.image = specialOffer;
        if (packNames != null && packNames.length > 0) {
            packName = packNames[0];
        }
        // Every button is moved above its target, and the close button is enabled whether or not a
        // close timer exists.
        for (RewardPopup button : buttons) {
            button.moveAboveTarget();
        }

        closeButton.active = true;
    }

    @Override
    public void renderHud(PolygonSpriteBatch g) {


        //bg
        boxDrawable.draw(g, GameManager.screenWidth / 2 - boxWidth / 2, (GameManager.screenHeight / 2) - boxHeight / 2, boxWidth, boxHeight);

        // The title is placed 40 pixels plus half its height below the top edge of the box.
        titleText.draw(g, (GameManager.screenWidth / 2), (GameManager.screenHeight / 2 - boxHeight / 2) + 40 + titleText.height / 2, 1f, 255, 201, 14, 255);
        //buttons
        for (RewardPopup button : buttons) {
            button.draw(g);
        }
        if (DebugManager.collisionsAndPaths) {

            Bitmap.drawRect(g, GameManager.screenWidth / 2 - boxWidth / 2, GameManager.screenHeight / 2 - boxHeight / 2, boxWidth, boxHeight, 195, 0, 195, 150);
            Bitmap.drawTextRed(g, "DialogBoxView", GameManager.screenWidth / 2 - boxWidth / 2, GameManager.screenHeight / 2 - boxHeight / 2);
        }
        if (closeButton != null) {
            closeButton.draw(g);
        }
        if (closeTimer != null) {
            // Remaining seconds are the timer duration minus the whole seconds elapsed, truncated
            // to an int. For example, 10 minus 3 shows "Close in: 7 seconds".
            DialogAssets.owner.drawRounded("Close in: " + (int) (closeTimer.getDurationSeconds() - closeTimer.getWholeSeconds()) + " seconds", g, (float) GameManager.screenWidth * 0.5f - DialogAssets.owner.getTextWidth("Close in: " + (closeTimer.getDurationSeconds() - closeTimer.getWholeSeconds()) + "seconds") / 2, (float) GameManager.screenHeight * 0.5f + boxHeight * 0.38f);
        }
        Bitmap.drawBitmap(g, image, GameManager.screenWidth / 2 - image.getWidth() / 2, GameManager.screenHeight / 2 - image.getHeight() / 2);
        // The body text sits 0.7 picture heights below the screen centre. For a 200-pixel-tall
        // picture that is 140 pixels down, just under the picture's lower edge at 100.
        bodyText.draw(g, GameManager.screenWidth / 2, GameManager.screenHeight / 2 + image.getHeight() * 0.7f, 1f, 255, 255, 255, 255);

    }


    @Override
    public void dismiss() {
        super.dismiss();
        if (packName != null) {
            if (GameManager.currentCanvas != null && GameManager.currentCanvas.platformType == 500) {
                if (packName.equalsIgnoreCase("smallPack") ||
                        packName.equalsIgnoreCase("GoldPack1") ||
                        packName.equalsIgnoreCase("smallPackGold") ||
                        packName.equalsIgnoreCase("smallPack") ||
                        packName.equalsIgnoreCase("smallPack") ||
                        packName.equalsIgnoreCase("CashPack1")) {
                    // The counter is stored as a string, so it is parsed here and written back as
                    // a string. A stored value that is not an integer makes parseInt throw.
                    int cancleCount = Integer.parseInt(GamePrefs.getString("key_cancelled_gold_cash_small_pack", "0"));
                    cancleCount++;
                    GamePrefs.putString("key_cancelled_gold_cash_small_pack", "" + cancleCount);
                    // The event is tied to the count equalling exactly 3, so later refusals push
                    // the counter past 3 without firing again. It fires only while ads are
                    // showing.
                    if (cancleCount == 3) {
                        if (GameConfigManager.adsShowing) {
                            PackManager.triggerEventPack("SUPPLY_PACK");
                        }
                    }
                }
            }

        }
    }

    @Override
    public void dispose() {
        // The isClosing flag blocks re-entry while the picture and base dialog are released, and
        // is cleared afterwards so the object is left in its normal state.
        if (isClosing)
            return;
        isClosing = true;
        if (image != null) {
            image.dispose();
        }
        image = null;
        super.dispose();
        isClosing = false;
    }
}
