package app.action;

import app.store.ButtonEntity;
import com.taltavik.gamemanager.LevelManager;

public class SplitBuyButtonAction extends ViewAction {
    public boolean flag = false;
    public int accessLevel;

    /**
     * One half of a buy button split by currency: "gold" buys with gold (access level 2), anything
     * else with cash (access level 1).
     */
    public SplitBuyButtonAction(String currency) {
        // A null currency throws. Any other text, such as "cash", gives access level 1.
        accessLevel = currency.equalsIgnoreCase("gold") ? 2 : 1;
    }

    @Override
    public void execute(LevelManager level, ButtonEntity source) {
        // Overwrites the source button's access level before the purchase runs, and it stays set
        // after this click.
        source.accessLevel = accessLevel;
        new PurchaseAction("normalPurchase").execute(level, source);
    }
}
