/*
 * Shows the insufficient-credits notice for the clicked button. The amount comes from the build
 * time while the item is in the build queue, and from the shop's truncated total value otherwise.
 */
package app.action;

import app.shop.BuildQueue;
import app.shop.InsufficientCredits;
import app.shop.ShopManager;
import app.store.ButtonEntity;
import com.taltavik.gamemanager.LevelManager;

public class InsufficientCreditsAction extends ViewAction
{
    public InsufficientCreditsAction(String actionArgs)
    {
        // actionArgs are not used.
    }

    @Override
    public void execute(LevelManager level, ButtonEntity source)
    {
        // A countdown of -999 shows nothing.
        if (source.countdown == -999)
        {
            return;
        }

        int total;
        if(BuildQueue.isBuilding(source.dataName, source.countdown))
        {
            total = ShopManager.getBuildTime(source.dataName, source.countdown, source.accessLevel);
        }
        else
        {
            total = (int) ShopManager.computeTotalValue(source.dataName, source.countdown, source.accessLevel);
        }
        InsufficientCredits.showInsufficient(source.accessLevel, source.name, total);
    }

}
