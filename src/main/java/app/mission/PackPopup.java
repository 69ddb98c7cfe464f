package app.mission;

import app.core.PlatformService;
import app.shop.PackItem;
import app.shop.PackManager;
import app.shop.ShopManager;
import app.ui.ScreenBase;

/**
 * The offer of one pack, shown by PackManager: on entering it asks with dialog 2017 whether to buy
 * the pack, and GameScreen hands the answer back to its controller.
 */
public class PackPopup extends ScreenBase {
    public static final int DIALOG_ID = 2017;

    public PackItem pack;
    /** Handles the answer of the popup's dialog: the popup itself. */
    public PackPopup controller = this;

    public PackPopup(int id, String[] backgroundFiles, GameScreen owner) {
        super(id, backgroundFiles, owner);
    }

    public void setPack(PackItem pack) {
        this.pack = pack;
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // With no pack set before entering, no dialog is shown.
        if (pack != null) {
            // BUY is button 0, the one handleEvent treats as buying.
            PlatformService.showDialogWithCheckboxes(DIALOG_ID, ShopManager.getItemName(pack.itemId),
                    PackManager.getAvailableText(pack.packId), new String[]{"BUY", "CLOSE"},
                    new String[]{pack.itemId}, new boolean[]{true, false});
        }
    }

    /**
     * Button 0 buys the pack's item with real money, as the insufficient credits dialog's buy
     * button does; any answer then leaves the popup for the next pending pack or the game.
     */
    public void handleEvent(int button, int dialogId) {
        // dialogId is not checked, so any button 0 routed here buys the pack.
        if (button == 0 && pack != null) {
            ShopManager.purchaseItem(pack.itemId, 100, 2, 1);
        }
        // Runs on every answer, whether the pack was bought or not.
        GameplayTutorial.resumeGame();
    }
}
