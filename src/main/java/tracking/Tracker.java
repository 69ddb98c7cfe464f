package tracking;

import app.base.Analytics;
import app.data.PropertyBag;
import app.debug.DebugManager;
import app.menu.GameplayView;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.LevelManager;

/**
 * Tracks how the player leaves a level: quitting it from the pause menu, or going on to the next
 * level from the level clear screen. Each is sent to analytics with the level properties that the
 * Level_Start, Level_Fail and Level_Clear events carry.
 */
public class Tracker {
    public static Tracker instance;

    /**
     * The tracker is created on the first call and reused after that.
     */
    public static Tracker getInstance() {
        if (instance == null) {
            instance = new Tracker();
        }
        return instance;
    }

    public void onLevelExit() {
        send("Level_Exit");
    }

    public void onNextLevel() {
        send("Level_Next");
    }

    public void send(String eventName) {
        // As the other level events, a missing level cannot stop the screen that sends it.
        try {
            PropertyBag properties = new PropertyBag();
            // Coins and level are sent as text, while unlockedLevel and attempt are sent as
            // numbers.
            properties.put("currency", "" + GameProgress.getCoins());
            // If getCurrentLevel returns null this throws, the catch below takes it, and no event
            // is sent.
            properties.put("level", "" + LevelManager.getCurrentLevel().getIndex());
            // Sent one higher than getLastUnlocked, so 4 is sent as 5.
            properties.put("unlockedLevel", LevelManager.getLastUnlocked() + 1);
            properties.put("attempt", GameplayView.restartCount);
            Analytics.sendEvent(eventName, properties, false);
        } catch (Exception e) {
            DebugManager.log("Error While Creating Analytics " + eventName + " Event");
        }
    }
}
