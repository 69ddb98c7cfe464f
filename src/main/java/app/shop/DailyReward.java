/*
 * Pays a fixed amount of one currency for each elapsed day, for a limited number of days. Progress
 * is kept in GamePrefs under "Record_" plus the item id. The constructor reads days, daily amount
 * and currency from the JSON itemInfo, and loadCachedInfo then overrides them from any saved
 * record. save starts a period by writing a record dated with the yesterday key and showing the
 * received popup. collect pays for the days since the record's date, capped at daysLeft, then
 * rewrites or deletes the record; getRewardText computes the same amount for display.
 */
package app.shop;

import com.badlogic.gdx.utils.JsonValue;
import app.core.GamePrefs;
import app.core.PlatformService;
import app.gameobjects.Wallet;
import app.mission.GameScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SpriteFont;

public class DailyReward extends ItemUpgrade {
    public boolean claimable;
    public int amountPerDay;
    public boolean ready;
    public boolean hasRecord;
    public int daysLeft;
    public int currency;
    public long lastClaimTime;

    public DailyReward(String usr, int sec, JsonValue val) {
        super(usr, sec);
        this.ready = false;
        markPurchased();
        JsonValue itemInfo = val.get("itemInfo");
        // These JSON values are strings and are parsed here; a non-numeric value throws
        // NumberFormatException.
        this.daysLeft = Integer.parseInt(itemInfo.getString("days"));
        this.amountPerDay = Integer.parseInt(itemInfo.getString("amountToGiveEachDay"));
        this.currency = Wallet.getCurrencyType(itemInfo.getString("currency"));
    }

    @Override
    public void save() {
        // Writes the record before the popup is shown, so the reward is already claimable when it
        // appears.
        beginPeriod();
        ((GameScreen) GameManager.currentCanvas).levelLoader.showReceivedPopup(this.itemId);
    }

    @Override
    public void reset() {
    }

    public void collect() {
        this.claimable = false;
        // Assumes a record exists; field 3 holds the date of the last payout.
        String[] temp = GeometryUtils.splitByRegex(GamePrefs.getString("Record_" + this.itemId, null), "\\|");
        int timeElapsed = (int) PlatformService.daysBetween(temp[3], PlatformService.getCurrentDateKey());
        // Cap example: with daysLeft 2 and 5 days elapsed, only 2 × amountPerDay is paid, daysLeft
        // drops to 0, and saveRecord deletes the record.
        if (timeElapsed > this.daysLeft) {
            timeElapsed = this.daysLeft;
        }
        Wallet.addCurrency(this.amountPerDay * timeElapsed, this.currency);
        this.daysLeft -= timeElapsed;
        // Rewrites the date to the current key so the days just paid are not counted again.
        saveRecord();
    }

    public String getRewardText() {
        String[] temp = GeometryUtils.splitByRegex(GamePrefs.getString("Record_" + this.itemId, null), "\\|");
        int timeElapsed = (int) PlatformService.daysBetween(temp[3], PlatformService.getCurrentDateKey());
        if (timeElapsed > this.daysLeft) {
            timeElapsed = this.daysLeft;
        }
        // Currency 0 is prefixed with SpriteFont.separator; other currencies only get a space.
        if (this.currency == 0) {
            return SpriteFont.separator + " " + (this.amountPerDay * timeElapsed);
        }
        return " " + (this.amountPerDay * timeElapsed);
    }

    // record format: daysLeft|currency|amountPerDay|date
    public final void loadRecord() {
        String rec = GamePrefs.getString("Record_" + this.itemId, null);
        if (rec != null) {
            this.hasRecord = true;
            String[] data = GeometryUtils.splitByRegex(rec, "\\|");
            this.daysLeft = Integer.parseInt(data[0]);
            this.currency = Integer.parseInt(data[1]);
            this.amountPerDay = Integer.parseInt(data[2]);
            // claimable is set only when at least one day has passed since the stored date; this
            // method never clears it.
            if (((int) PlatformService.daysBetween(data[3], PlatformService.getCurrentDateKey())) > 0) {
                this.claimable = true;
            }
            this.lastClaimTime = PlatformService.hoursBetween(PlatformService.getTodayKey(), PlatformService.getCurrentDateKey());
        }
    }

    public final void saveRecord() {
        GeometryUtils.splitByRegex(GamePrefs.getString("Record_" + this.itemId, null), "\\|");
        // A positive daysLeft rewrites the record dated now; zero or less clears hasRecord and
        // removes the key.
        if (this.daysLeft > 0) {
            GamePrefs.putString("Record_" + this.itemId, new StringBuilder("" + this.daysLeft + "|" + this.currency + "|" + this.amountPerDay + "|" + PlatformService.getCurrentDateKey()).toString());
            return;
        }
        this.hasRecord = false;
        GamePrefs.remove("Record_" + this.itemId);
    }

    public void beginPeriod() {
        this.hasRecord = true;
        this.claimable = true;
        this.lastClaimTime = PlatformService.hoursBetween(PlatformService.getTodayKey(), PlatformService.getCurrentDateKey());
        // Same field order as saveRecord, but dated with the yesterday key rather than the current
        // one.
        GamePrefs.putString("Record_" + this.itemId, new StringBuilder("" + this.daysLeft + "|" + this.currency + "|" + this.amountPerDay + "|" + PlatformService.getYesterdayKey()).toString());
    }

    @Override
    public void loadCachedInfo() {
        super.loadCachedInfo();
        // Runs after the parent load so the saved record's values override those loaded before it.
        loadRecord();
    }
}
