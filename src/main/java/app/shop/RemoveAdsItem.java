/*
 * An ItemUpgrade that marks itself purchased when built and on reset. For the id "removeAds",
 * cash-only mode sets buildCost.values[2] to 0, and saving turns ads off.
 */
package app.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.GameConfigManager;

public class RemoveAdsItem extends ItemUpgrade {
    public RemoveAdsItem(String str, int i) {
        super(str, i);

        markPurchased();
    }

    @Override
    public void populate(JsonValue itemNode, int state, JsonValue node) {
        super.populate(itemNode, state, node);
        if (GameConfigManager.cashOnlyMode && itemId.equalsIgnoreCase("removeAds")) {
            buildCost.values[2] = 0.0f;
        }
    }

    @Override
    public void save() {
        super.save();
        if (itemId.equals("removeAds")) {
            GameConfigManager.adsDisabled = true;
        }
    }

    @Override
    public void reset() {
        // reset then saves, so the removeAds flag is set again.
        markPurchased();
        save();
    }
}
