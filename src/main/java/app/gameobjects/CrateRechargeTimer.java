/*
 * Holds static common-crate recharge state, a start time in milliseconds and a ready flag;
 * checkRecharge recomputes the flag from the player's common crate count and saves the start time
 * to preferences when none remain.
 */
package app.gameobjects;

import app.core.GamePrefs;
import app.core.PlatformService;
import app.shop.TimeFormat;

public class CrateRechargeTimer {

    public static long startTime = 0;
    public boolean active = false;

    public static boolean crateReady = false;


    public static void init() {
    }

    public static void resetTimer() {
        startTime = 0;
        crateReady = false;
    }

    public static long getStartTime() {
        return startTime;
    }

    public static String getRemainingTimeText() {
        return TimeFormat.format(CrateRechargeTimer.getStartTime() - PlatformService.nowMillis());
    }

    public static void checkRecharge() {
        // Cleared first, so after this call the flag is true only if the crate count was below 1.
        crateReady = false;
        if (PlayerProgress.getCommonCrates() < 1) {
            GamePrefs.putString("commonlootCrateRechargeDestTime", "" + startTime);
            crateReady = true;
        }

    }

}
