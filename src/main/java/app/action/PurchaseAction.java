/*
 * Runs a purchase for the clicked button. "normalPurchase", in any case, checks the item cap and
 * then resolves the cost. "speedBuild" grants the item through the insufficient-credits helper.
 * Any other type does nothing.
 */
package app.action;

import app.core.PlatformService;
import app.shop.InsufficientCredits;
import app.shop.ShopManager;
import app.store.ButtonEntity;
import com.taltavik.gamemanager.LevelManager;

public class PurchaseAction extends ViewAction
{
    public boolean flag = false;
    public String purchaseType;
    public PurchaseAction(String purchaseType)
    {
        this.purchaseType = purchaseType;
    }
    @Override
    public void execute(LevelManager level, ButtonEntity source)
    {
        if(purchaseType.equalsIgnoreCase("normalPurchase"))
        {
            if(source.countdown == 100 && ShopManager.isItemReadyToUse(source.dataName))
            {
                PlatformService.showOkMessage("Sorry.","Maximum "+ShopManager.getItemTier(source.dataName)+" "+ShopManager.getPluralLabel(source.dataName)+" allowed.");
                return;
            }

            // A null data name, or -999 in countdown or access level, stops the purchase before
            // any cost is resolved.
            if(source.dataName == null || source.countdown == -999|| source.accessLevel == -999 )
                return;

            InsufficientCredits.resolveCost(source.dataName, source.countdown, source.accessLevel);

        }
        else if(purchaseType.equals("speedBuild"))
        {
            InsufficientCredits.grant(source.dataName, source.countdown, source.accessLevel);
        }
    }

}
