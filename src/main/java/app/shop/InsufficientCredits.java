/*
 * Runs the purchase flow when a player may lack currency. confirmPurchase and confirmPurchaseCash
 * price an item through ShopManager, check the Wallet, and then show either a Yes/No confirmation
 * or the shortfall dialogs from showInsufficient. showAddCredits offers the pack that CashPack
 * finds for a needed amount and records an analytics impression, whose place later clicks reuse.
 * resolveAmount, resolveCost and grant pass purchase and build requests to ShopManager, and
 * openPurchase routes a purchase command to the current view or to a purchase screen.
 */
package app.shop;

import app.base.Analytics;
import app.core.PlatformService;
import app.debug.DebugManager;
import app.dialog.DialogAssets;
import app.gameobjects.PlayerProgress;
import app.gameobjects.Wallet;
import app.mission.GameScreen;
import app.data.PropertyBag;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.GameEvents;
import app.store.ButtonEntity;

public abstract class InsufficientCredits {
    public static int count;
    public static String packId;
    public static MessageCallback callback;

    /**
     * Set by logImpression and read by logClick, so a click reports the place of the latest
     * impression. It holds "NA" until the first impression.
     */
    public static String place = "NA";

    public static void openPurchase(int i, String[] strArr) {
        GameView gameView = GameManager.currentCanvas;
        // Outside a GameScreen, the command goes unchanged to the current view with 0 as the
        // second argument.
        if (!(gameView instanceof GameScreen)) {
            gameView.onCommand(i, 0, strArr);
            return;
        }

        // strArr[0] must name a ButtonEntity registered in LevelManager.namedEntities, and
        // strArr[1] must exist. A value containing "PC" opens the gold purchase view and anything
        // else opens the cash one, by running the first parsed action on that entity.
        String str = strArr[0];
        ButtonEntity entity = (ButtonEntity) LevelManager.namedEntities.get(str);
        entity.onUpdateHook();
        (strArr[1].contains("PC") ? GeometryUtils.parseItemList("exitCurrentViewAndSetView>goldPurchase", entity) : GeometryUtils.parseItemList("exitCurrentViewAndSetView>cashPurchase", entity))[0].execute(LevelManager.getInstance(), entity);
    }

    public static int resolveAmount(String str, int i, int i2) {
        // Cash-only mode forces currency 1, which also makes the last argument below 1. Otherwise,
        // with i2 at 2, the call is purchaseItem(str, i, 2, 3).
        if (GameConfigManager.cashOnlyMode) {
            i2 = 1;
        }

        return ShopManager.purchaseItem(str, i, i2, i2 == 2 ? 3 : 1);
    }

    public static int resolveCost(String str, int i, int i2) {
        // Items whose formatted build time is "0" or "Instant" go through resolveAmount. Timed
        // items pass 0 instead of 1 for currencies other than 2, and cash-only mode is not applied
        // here.
        if (ShopManager.getFormattedTime(str, i, i2).equals("0") || ShopManager.getFormattedTime(str, i, i2).equals("Instant")) {
            return resolveAmount(str, i, i2);
        }

        return ShopManager.purchaseItem(str, i, i2, i2 == 2 ? 3 : 0);
    }

    public static void grant(String str, int i, int i2) {
        ShopManager.queueBuilding(str, i, i2, 2);
    }

    public static void reset() {
        count = 0;
        packId = null;
        setCallback(null);
    }

    public static void setCallback(MessageCallback bVar) {
        callback = bVar;
    }

    public static void logImpression(String place, String packId) {
        // Exceptions from analytics are printed and caught here, so they do not reach the caller.
        try {
            InsufficientCredits.place = place;
            PropertyBag propertyBag = new PropertyBag();
            propertyBag.put("place", place);
            propertyBag.put("pack_id", packId);
            Analytics.logEvent("insufficientCreditsImpression", propertyBag, false);
            DebugManager.log("LogEvent : insufficientCreditsImpression|" + place + "|" + packId);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public static void logClick( String packId,String click) {
        try {
            PropertyBag propertyBag = new PropertyBag();
            propertyBag.put("place", place);
            propertyBag.put("pack_id", packId);
            propertyBag.put("action", click);
            Analytics.logEvent("insufficientCreditsClick", propertyBag, false);
            DebugManager.log("LogEvent : insufficientCreditsClick|" + place + "|" + packId + "|" + click);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public static void confirmPurchase(String itemId, String index) {
        // The currency is 1 in cash-only mode and 0 otherwise, and dialog 2008 carries itemId and
        // index as its payload.
        int useCash = GameConfigManager.cashOnlyMode ? 1 : 0;
        int totalValue = (int) ShopManager.computeTotalValue(itemId, 100, useCash);
        if (Wallet.canAfford((float) totalValue, useCash)) {
            PlatformService.showDialogWithButtons(2008, "Purchase \"" + ShopManager.getFlavorText(itemId) + "\"?", "Do you wish to purchase \"" + ShopManager.getFlavorText(itemId) + "\"?\nCost: " + useCash + totalValue, new String[]{"Yes", "No"}, new String[]{itemId, index});
            return;
        }
        // An unaffordable item goes to showInsufficient with index as the pack argument and the
        // full total as the required amount.
        showInsufficient(useCash, index, (int) ShopManager.computeTotalValue(itemId, 100, useCash));
    }

    public static void confirmPurchaseCash(String itemId, String packId) {
        // Follows the same flow as confirmPurchase, but always in currency 1 and with dialog id
        // 2007.
        int totalValue = (int) ShopManager.computeTotalValue(itemId, 100, 1);
        if (Wallet.canAfford((float) totalValue, 1)) {
            PlatformService.showDialogWithButtons(2007, "Purchase \"" + ShopManager.getFlavorText(itemId) + "\"?", "Do you wish to purchase \"" + ShopManager.getFlavorText(itemId) + "\"?\nCost: ~" + totalValue, new String[]{"Yes", "No"}, new String[]{itemId, packId});
            return;
        }
        showInsufficient(1, packId, (int) ShopManager.computeTotalValue(itemId, 100, 1));
    }

    /**
     * balance is the shortfall, so 300 needed with 120 held gives 180. The dialog's OK carries the
     * pack that CashPack finds for it (GameplayView buys it with command 2013).
     */
    public static void showInsufficient(int i, String str, float f) {
        float balance = f - Wallet.getBalance(i);
        // Cash-only mode, or needsSetup being false, gets a plain message with sound 152.
        // Otherwise i chooses the gold (0) or cash dialog.
        if (GameConfigManager.cashOnlyMode || !PlayerProgress.needsSetup) {
            GameEvents.playSoundSimple(152, false);
            PlatformService.showOkMessage("Insufficient Currency", "You don't have sufficient currency to purchase this product");
        } else if (i == 0) {
            PlatformService.showImageDialog(2013, "You do not have enough gold", "Insufficient Gold", new String[]{"OK"}, new String[]{CashPack.findPack(balance, 0)}, DialogAssets.secondaryImage);
        } else {
            PlatformService.showImageDialog(2013, "You do not have enough Cash", "Insufficient Cash", new String[]{"OK"}, new String[]{CashPack.findPack(balance, 1)}, DialogAssets.tertiaryImage);
        }
    }

    public static void showAddCredits( int i, float f,String place) {
        // f is the amount the pack must cover in currency i. The button label is the pack's price
        // from computeTotalValue with currency 2, followed by its currency symbol.
        String id = CashPack.findPack(f, i);
        String formattedStat = ShopManager.getFormattedStat(0, id, 0);
        float totalValue = ShopManager.computeTotalValue(id, 100, 2);
        String currencySymbol = ShopManager.getCurrencySymbol(id);
        int i2 = GameConstants.insufficientCreditsDialogId;
        String str = "Add " + formattedStat + " Coins?";
        String[] strArr = new String[1];
        StringBuilder sb = new StringBuilder();
        sb.append(GeometryUtils.formatCountTrimmed("" + totalValue));
        sb.append(" ");
        sb.append(currencySymbol);
        strArr[0] = sb.toString();
        // The dialog cannot be dismissed and carries the pack id plus "insufficientFruits". The
        // impression is logged after the dialog is shown.
        PlatformService.showDialogNotDismissable(i2, "Insufficient Credits", str, strArr, new String[]{id,"insufficientFruits"});
        logImpression(place,id);
    }
}
