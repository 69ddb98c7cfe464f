/*
 * Handles a click on a shop purchase button in one of two ways. When no explicit view name was
 * given and the item is available, it buys at access level 1. Unaffordable items show the
 * insufficient-credits notice, capped items a notice, category 9 items resolve the cost directly,
 * and other items open confirmation dialog 2005. Otherwise, on a game screen, it records the item
 * as selected, sets a view change as the button's cinematic end event, and runs the screen's
 * action groups.
 */
package app.action;

import app.core.PlatformService;
import app.gameobjects.Wallet;
import app.mission.GameScreen;
import app.mission.StoreUtils;
import app.shop.InsufficientCredits;
import app.shop.ShopManager;
import app.store.ButtonEntity;
import app.store.MultiStateButton;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.GameConfigManager;

public class PurchaseButtonClickAction extends ViewAction
{
    public boolean flag = false;
    public String purchaseName;
    public PurchaseButtonClickAction(String name, ButtonEntity button)
    {
        // "buy" leaves purchaseName null, which selects the direct-purchase branch in execute or a
        // category lookup later.
        if(!name.equals("buy"))
            purchaseName = name;
        // At construction, a button with a lock key that is not a multi-state button is hidden,
        // unless the shop has the item and it is either in the shop or available.
        if (button != null && button.checkLockKey != null && !(button instanceof MultiStateButton)) {
            boolean shouldHide = true;
            if (ShopManager.hasItem(button.checkLockKey) && (ShopManager.isItemInShop(button.checkLockKey) || ShopManager.isItemAvailable(button.checkLockKey))) {
                shouldHide = false;
            }
            button.hide = shouldHide;
        }
    }

    @Override
    public void execute(LevelManager level, ButtonEntity source) {
        String dataName = source.dataName;
        // Falls back to the lock key when the button has no data name and the shop knows that key.
        if (dataName == null && ShopManager.hasItem(source.checkLockKey)) {
            dataName = source.checkLockKey;
        }

        if(purchaseName == null && ShopManager.isItemAvailable(dataName))//shown in green directly to buy
        {
            // The access level is overwritten on the button itself, so later actions on the same
            // button see 1.
            source.accessLevel = 1;
            boolean isValid = Wallet.canAfford(ShopManager.computeTotalValue(source.dataName, source.countdown, 1), source.accessLevel);

            if(!isValid)
            {
                int total = (int) ShopManager.computeTotalValue(source.dataName, source.countdown, source.accessLevel);
                InsufficientCredits.showInsufficient(source.accessLevel, source.name, total);
            }
            else
            {
                if(source.countdown == 100 && ShopManager.isItemReadyToUse(source.dataName))
                {
                    PlatformService.showOkMessage("Sorry.", "Maximum " + ShopManager.getItemTier(source.dataName) + " " + ShopManager.getPluralLabel(source.dataName) + " allowed.");
                    return;
                }

                if(ShopManager.getItemCategory(source.dataName) == 9)
                {
                    InsufficientCredits.resolveCost(source.dataName, source.countdown, source.accessLevel);
                }
                else
                {
                    // The second dialog argument, "purchase>normalPurchase", uses the same
                    // name>argument form as the changeView string built below.
                    PlatformService.showDialogWithButtons(2005, "Purchase " + ShopManager.getFlavorText(dataName) + "?", "Do you wish to purchase " + ShopManager.getFlavorText(dataName) + "?",
                            new String[]{"Yes", "No"}, new String[]{source.name, "purchase" + ">" + "normalPurchase"});
                }
            }
        }
        else if(GameManager.currentCanvas instanceof GameScreen)
        {
            if(((GameScreen)GameManager.currentCanvas).actionGroups != null && (purchaseName == null || purchaseName.equalsIgnoreCase("buy")))
            {
                // The chosen name is stored in the field, so later clicks reuse it without another
                // lookup.
                purchaseName = categoryForType(source.dataName);
            }
            String name = ((GameScreen)GameManager.currentCanvas).mapName;
            source.priorityCinematicEnd = name;
            // For example, a category 8 item gives "changeView>melee" as the cinematic end event,
            // with the current map name as its priority.
            source.cinematicEndEvents = GeometryUtils.parseItemList("changeView>" + purchaseName, source);

            StoreUtils.setSelectedId(dataName);

            if(((GameScreen)GameManager.currentCanvas).actionGroups != null)
            {
                GameScreen screen = ((GameScreen)GameManager.currentCanvas);
                for(int i = 0;i<screen.actionGroups.length;i++)
                {
                    screen.actionGroups[i].execute(level,source);
                }
            }
            else
            {
                // Without action groups, only category 0 items lead anywhere, by starting level
                // 509.
                if(ShopManager.getItemCategory(dataName) == 0)
                    GameConfigManager.startLevel(509);
            }
        }
    }

    /**
     * Maps shop categories 7, 1, 8, 9 and 0 to view names; any other category returns "0".
     */
    public String categoryForType(String type) {
        String categoryName = "0";
        int category = ShopManager.getItemCategory(type);

        switch (category) {
            case 7: {
                categoryName = "pistol";
                break;
            }
            case 1: {
                categoryName = "rifle";
                break;
            }
            case 8: {
                categoryName = "melee";
                break;
            }
            case 9: {
                categoryName = "gadgets";
                break;
            }
            case 0: {
                categoryName = "character";
                break;
            }
        }
        return categoryName;
    }

}
