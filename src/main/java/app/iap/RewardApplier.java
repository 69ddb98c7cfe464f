/*
 * Applies a reward bag key by key. "coins" adds the parsed amount, "remove_ads" turns ads off, and
 * any other key unlocks an item of that name, either on the current SoldaBexScreen or as a stored
 * preference flag.
 */
package app.iap;

import soldabex.SoldaBexScreen;

import app.core.GamePrefs;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameProgress;

import app.data.PropertyBag;

/**
 * Grants item rewards: from IAP purchases.
 */
public class RewardApplier {
    public static void grantRewards(PropertyBag rewards){
        // Every key and value must be a String; a non-String fails the cast and stops the
        // remaining rewards.
        Object[] boughtKeys = rewards.keys().toArray();
        String[] items = new String[boughtKeys.length];

        for (int i = 0; i < items.length; i++) {
            items[i] = (String) boughtKeys[i];
        }

        int nItems = items.length;
        for (int i = 0; i < nItems; i++) {
            String value = (String) rewards.get(items[i]);

            //reward is a coin pack
            if (items[i].equals("coins")) {
                // A non-numeric value throws here and skips the rest of the bag.
                GameProgress.addCoins(Integer.parseInt(value));
            } else if(items[i].equals("remove_ads")){
                //remove ads configuration
                GameConfigManager.removeAds();
            } else { // reward is an item
                if(GameManager.currentCanvas instanceof SoldaBexScreen) {
                    ((SoldaBexScreen) GameManager.currentCanvas).unlockItem(items[i]);
                } else {
                    // For example, key "hat" stores "hat_unlocked" = "true".
                    GamePrefs.putString(items[i] + "_unlocked", "true");
                }
            }
        }
    }
}
