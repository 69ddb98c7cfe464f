/*
 * Shop packs that add coins when bought and then settle a purchase that was waiting on credits.
 * The constructor marks each pack purchased and files it in one of two static lists: section 2
 * goes to goldPacks and any other section to cashPacks. Ids equal to "smallPack" or containing
 * "WatchAd" are not filed. findPack searches one list for the pack whose first value best covers a
 * requested amount. save credits the coins, then either calls the stored InsufficientCredits
 * callback or buys the stored pack id, removes ads and clears that id.
 */
package app.shop;

import app.core.ObjectList;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameProgress;

public class CashPack extends ItemUpgrade {
    /**
     * Filled only by the constructor, in creation order; findPack reads these lists by index, so
     * the order packs are built in changes its answer.
     */
    public static ObjectList goldPacks;
    public static ObjectList cashPacks;

    static {
        goldPacks = new ObjectList();
        cashPacks = new ObjectList();
    }

    public CashPack(String usr, int sec) {
        super(usr, sec);
        markPurchased();
        if (!usr.equals("smallPack") && !usr.contains("WatchAd")) {
            if (sec == 2) {
                goldPacks.add(this);
            } else {
                cashPacks.add(this);
            }
        }
    }

    /**
     * A sec of 0 searches goldPacks and any other value searches cashPacks. The chosen list needs
     * at least two packs. Example with values [x, 100, 500, 250] and i = 200: the start is 100.
     * 500 replaces it because 100 < 200. Then 250 replaces 500 because it is lower and still above
     * 200, so the id of the 250 pack is returned.
     */
    public static String findPack(float i, int sec) {
        ObjectList p = cashPacks;
        if (sec == 0) {
            p = goldPacks;
        }
        int i2 = 0;
        // candidates start at index 1
        CashPack selected = (CashPack) p.get(0 + 1);
        while (i2 + 2 < p.size()) {
            int val = Integer.parseInt(((CashPack) p.get(i2 + 2)).getValueAt(0, 0));
            // While the current choice is below the target, the next pack replaces it whatever its
            // value.
            if (((float) Integer.parseInt(selected.getValueAt(0, 0))) < i) {
                selected = (CashPack) p.get(i2 + 2);
            }
            // A pack strictly above the target and cheaper than the current choice narrows the
            // result toward the smallest value that exceeds i.
            if (val < Integer.parseInt(selected.getValueAt(0, 0)) && ((float) val) > i) {
                selected = (CashPack) p.get(i2 + 2);
            }
            i2++;
        }
        return selected.itemId;
    }

    @Override
    public void save() {
        // The coins added are stat label 0 of this item, parsed as an int.
        GameProgress.setCoins(GameProgress.getCoins() + Integer.parseInt(ShopManager.getStatLabel(0, this.itemId)));
        if (InsufficientCredits.callback != null) {
            // Coins are deducted and the callback is told only when the balance strictly exceeds
            // the count. The callback is cleared either way, so it fires at most once.
            if (GameProgress.getCoins() > InsufficientCredits.count) {
                GameProgress.setCoins(GameProgress.getCoins() - InsufficientCredits.count);
                InsufficientCredits.callback.onMessage(InsufficientCredits.packId);
            }
            InsufficientCredits.callback = null;
        } else if (InsufficientCredits.packId != null) {
            ShopManager.purchaseItem(InsufficientCredits.packId, 100, 0, 1);
        }
        GameConfigManager.removeAds();
        // Cleared on every path so a later pack purchase does not replay the pending one.
        InsufficientCredits.packId = null;
    }

    @Override
    public void reset() {
    }

    @Override
    public void upgrade(int sec, String usr) {
    }

    @Override
    public String getDisplayName() {
        // Fixed labels chosen by itemType are used only on platform type 500; elsewhere the
        // inherited name is kept.
        if (GameManager.currentCanvas == null || GameManager.currentCanvas.platformType != 500) {
            return super.getDisplayName();
        }
        if (2 == itemType) {
            return "Gold Pack".toString();
        }
        return "Cash Pack".toString();
    }
}
