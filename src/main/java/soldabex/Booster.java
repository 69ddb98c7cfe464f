/*
 * Represents one purchasable booster whose permanent unlock is stored in GamePrefs under id +
 * "_unlocked" and reloaded in the constructor. unlock reports a currency sink event for paid
 * boosters, then either persists the flag or marks a temporary in-memory unlock, and can equip the
 * booster through PlayerProgress, which also answers isEquipped.
 */
package soldabex;

import app.core.GamePrefs;
import app.gameobjects.PlayerProgress;

import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.LevelManager;

public class Booster {

    public final String id;
    public String name;
    public boolean unlocked;
    public boolean tempUnlocked;
    public int cost;
    public float duration;


    public Booster(String id, String name, int cost, float duration) {
        this.id = id;
        this.name = name;
        this.cost = cost;
        this.unlocked = Boolean.parseBoolean(GamePrefs.getString(id + "_unlocked", "false"));
        // A free booster is unlocked permanently on every construction; no sink event is sent
        // because its cost is 0.
        if (cost == 0) unlock(false, true);
        this.duration = duration;
    }

    public int getCost() {
        return cost;
    }

    public float getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isEquipped() {
        if (PlayerProgress.getEquippedBooster() != null)
            return PlayerProgress.getEquippedBooster().equals(getId());
        else
            return false;
    }

    public boolean isTempUnlocked() {
        return tempUnlocked;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void lock() {
        unlocked = false;
        GamePrefs.putString(id + "_unlocked", "false");
    }

    public void unlock(boolean equip, boolean permanent) {
        if (cost > 0)
            GameProgress.sendCurrencySinkEvent(id, cost, LevelManager.getLastUnlocked() + "");

        unlocked = true;

        // A temporary unlock is not written to prefs, so it lasts only as long as this object.
        if (permanent)
            GamePrefs.putString(id + "_unlocked", "true");
        else
            this.tempUnlocked = true;

        if (equip)
            PlayerProgress.setEquippedBooster(this.getId(), true);
    }
}
