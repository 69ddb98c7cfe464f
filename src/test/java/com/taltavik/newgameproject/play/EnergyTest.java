package com.taltavik.newgameproject.play;

import app.core.GamePrefs;
import app.gameobjects.PlayerProgress;

import com.taltavik.gamemanager.CanvasObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.RechargePopup;
import com.taltavik.newgameproject.android.AndroidStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * With no energy saved, the launch starts a five-minute recharge window, and level 1 from level
 * select (505) opens "Out of Energy!" (2021); its "Recharge" opens the recharge popup, whose energy
 * button uses the saved energy drink and refills energy; level 1 then starts and takes one energy,
 * and a five-minute recharge window is saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class EnergyTest {

    @Test
    public void noEnergyOpensRechargeAndADrinkRefills() throws Exception {
        // Mode 0 is Context.MODE_PRIVATE, the same preferences file the other tests write.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.taltavik.RoadMayhem", 0).edit()
                .putString("storageStamina", "0").putString("storageEnergyDrink", "1").commit();
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        start.runFrames(50);
        // getDifficulty follows the energy here: 0 as saved, 10 after the drink.
        assertEquals(0, PlayerProgress.getDifficulty());
        // a launch with energy below the maximum starts a five-minute recharge window at once
        long launchWindow = Long.parseLong(GamePrefs.getString("staminaRechargeDestTime", "-1")) - System.currentTimeMillis();
        // The window lies more than 4 and at most 5 minutes ahead, in milliseconds. This leaves up
        // to a minute for the frames run since launch.
        assertTrue(launchWindow > 4 * 60 * 1000 && launchWindow <= 5 * 60 * 1000);
        // pause, exit, "Quit?" yes: level select
        for (String[] xy : new String[][]{{"684", "36"}, {"325", "640"}, {"245", "732"}}) {
            tap(start, xy[0], xy[1]);
            start.runFrames(60);
        }
        assertEquals(505, GameManager.currentCanvas.platformType);
        start.runFrames(30);
        // level 1
        tap(start, "360", "1130");
        start.runFrames(60);
        // The view is still 505: without energy the level does not start, and the 2021 dialog
        // opens over level select.
        assertEquals(505, GameManager.currentCanvas.platformType);
        assertTrue(top() instanceof CanvasObject && ((CanvasObject) top()).platformType == 2021);
        // "Recharge"
        tap(start, "360", "732");
        start.runFrames(60);
        assertTrue(top() instanceof RechargePopup);
        // the popup's energy button (left), in its right part: the button is drawn at 1.5 times its
        // 90x50 image about (288, 768), and a touch anywhere on it reaches it
        tap(start, "345", "768");
        start.runFrames(60);
        // No popup is left on the canvas once the drink is used.
        assertEquals(0, GameManager.currentCanvas.getEntities().size());
        assertEquals(10, PlayerProgress.getDifficulty());
        assertEquals(0, PlayerProgress.getEnergyDrinks());
        tap(start, "360", "1130");
        start.runFrames(60);
        assertEquals(500, GameManager.currentCanvas.platformType);
        // 10 energy minus the one the start takes gives "9".
        assertEquals("9", GamePrefs.getString("storageStamina", ""));
        long window = Long.parseLong(GamePrefs.getString("staminaRechargeDestTime", "-1")) - System.currentTimeMillis();
        // Energy is below the maximum again, so a fresh five-minute window is saved.
        assertTrue(window > 4 * 60 * 1000 && window <= 5 * 60 * 1000);
    }

    static void tap(AndroidStart start, String x, String y) {
        start.events.computeIfAbsent(start.frame + 1, k -> new java.util.ArrayList<>()).add(new String[]{"" + (start.frame + 1), "tap", x, y});
    }

    /**
     * Returns the topmost entity of the current canvas (the last in its list), or null when it has
     * none.
     */
    static Object top() {
        int n = GameManager.currentCanvas.getEntities().size();
        return n == 0 ? null : GameManager.currentCanvas.getEntities().get(n - 1);
    }
}
