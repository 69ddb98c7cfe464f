/*
 * Builds a Yes/No purchase prompt from a caret-separated argument and shows it when a button is
 * clicked. The constructor keeps the raw title and message as templates. Each execute first
 * handles category 9 items and capped items. It then refills the templates from shop data for the
 * clicked button. Finally it opens dialog 2005, or, when config is not loaded and the access level
 * is 2, buys at once through PurchaseAction.
 */
package app.action;

import app.core.PlatformService;
import app.gameobjects.Wallet;
import app.mission.GameScreen;
import app.shop.BuildQueue;
import app.shop.ConfigStore;
import app.shop.InsufficientCredits;
import app.shop.ShopManager;
import app.store.ButtonEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.GameConfigManager;

public class AskUserAction extends ViewAction
{
    //frame.level1111.askUser>100^Purchase^Do you wish to purchase 550 rounds of HE Shots?^101656>530
    public boolean confirmed = false;
    public int id = 2005;
    public String title;
    public String message;
    public String baseMessage,baseTitle;
    public String[] args;

    /**
     * Expects at least four '^'-separated fields: field 0 is ignored, 1 is the title, 2 the
     * message and 3 the dialog arguments, where '@' stands for ',' and '#' for '>'. Example:
     * "x^T^M^a@b#c" gives args {null, "a", "b>c"}.
     */
    public AskUserAction(String data)
    {
        title = GeometryUtils.splitByRegex(data,"\\^")[1];
        message = GeometryUtils.splitByRegex(data,"\\^")[2];
        String string = GeometryUtils.splitByRegex(data,"\\^")[3];
        String arg = string.replace("@",",");
        arg = arg.replace("#",">");
        baseMessage = message;
        baseTitle = title;
        String[] subArgs = GeometryUtils.splitByRegex(arg,",");
        // Slot 0 is left empty here and is filled with the clicked button's name on every execute.
        args = new String[subArgs.length+1];
        for(int i = 1;i<=subArgs.length;i++)
        {
            args[i] = subArgs[i-1];
        }
    }
    @Override
    public void execute(LevelManager level, ButtonEntity source) {

        // Category 9 items skip the dialog entirely and go straight to cost resolution.
        if(ShopManager.getItemCategory(source.dataName) == 9)
        {
            InsufficientCredits.resolveCost(source.dataName, source.countdown, source.accessLevel);
            return;
        }

        args[0] = source.name;

        // Must run before the dialog is shown, since it rewrites title and message for this
        // particular source.
        updateMessageTexts(source);

        if (GameScreen.overlayScreen != null)
        {
            GameScreen.overlayScreen.dismiss();
        }

        // A countdown of 100 combined with an item already ready to use only shows the
        // maximum-allowed notice and stops.
        if(source.countdown == 100 && ShopManager.isItemReadyToUse(source.dataName))
        {
            PlatformService.showOkMessage("Sorry.", "Maximum " + ShopManager.getItemTier(source.dataName) + " " + ShopManager.getPluralLabel(source.dataName) + " allowed.");
            return;
        }

        if (GameConfigManager.configLoaded)
        {
            PlatformService.showDialogWithButtons(id, title, message, new String[]{"Yes", "No"}, args);
        }
        else
        {
            // Without loaded config, access level 2 buys directly through the normalPurchase path,
            // which repeats the cap check and then resolves the cost.
            if (source.accessLevel == 2)
            {
                new PurchaseAction("normalPurchase").execute(level, source);
            }
            else
            {
                PlatformService.showDialogWithButtons(id, title, message, new String[]{"Yes", "No"}, args);
            }
        }
    }

    /**
     * Restarts from the stored templates on every call, so placeholders are filled for the current
     * button rather than a previous one. Tokens replaced: itemName, unlockRank, itemCost,
     * speedCost and attributeName.
     */
    public final void updateMessageTexts(ButtonEntity source)
    {
        message = baseMessage;
        title = baseTitle;
        title = title.replace("itemName", ShopManager.getItemName(source.dataName));
        message = message.replace("itemName",ShopManager.getItemName(source.dataName));

        message = message.replace("unlockRank",ShopManager.getMaxLevelCap(source.dataName)+"");

        // Access level 2 uses the shop's own currency symbol with the raw value; other levels use
        // the wallet symbol and truncate the value to an int.
        if(source.accessLevel == 2)
        {
            message = message.replace("itemCost",ShopManager.getCurrencySymbol(source.dataName)+" "+ShopManager.computeTotalValue(source.dataName, source.countdown, source.accessLevel));
        }
        else {
            message = message.replace("itemCost",Wallet.getCurrencySymbol(source.accessLevel)+" "+ (int)ShopManager.computeTotalValue(source.dataName, source.countdown, source.accessLevel));
        }

        // speedCost is filled only while the item is in the build queue; otherwise the token stays
        // in the text.
        if(BuildQueue.isBuilding(source.dataName,source.countdown))
        {
            message = message.replace("speedCost",Wallet.getCurrencySymbol(source.accessLevel)+" "+ShopManager.getBuildTime(source.dataName,source.countdown,source.accessLevel));
        }

        int category = ShopManager.getItemCategory(source.dataName);

        // The attribute key is a prefix plus the countdown; for example, category 8 with countdown
        // 3 looks up "MELEE_3". Categories other than 1, 7 and 8 use the data name as the prefix.
        // The key must be present in attributeNames for the lowercasing to succeed.
        if(source.countdown != -999 && source.countdown != 100 && source.countdown != 101) {
            String type = source.dataName + "_";
            if(category == 7 || category == 1)
            {
                type = "GUN_";
            }
            else if(category == 8)
            {
                type = "MELEE_";
            }

            String attributeName = (String) ConfigStore.attributeNames.get(type + source.countdown);
            message = message.replace("attributeName",attributeName.toLowerCase());
            title = title.replace("attributeName",attributeName.toLowerCase());
        }
    }
}
