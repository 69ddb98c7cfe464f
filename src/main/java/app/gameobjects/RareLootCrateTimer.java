/*
 * Holds the rare loot crate recharge destination time and a ready flag in static state.
 * getRechargeText formats the time from now until that destination. refresh sets ready, and saves
 * the destination to GamePrefs, only when PlayerProgress reports fewer than one rare crate.
 */
package app.gameobjects;

import app.core.GamePrefs;
import app.core.PlatformService;
import app.shop.TimeFormat;

public class RareLootCrateTimer {
    public static long rareLootCrateRechargeDestTime;
    public static boolean rechargeReady;
    public boolean active = false;


    public RareLootCrateTimer(){
    }

    public static void load() {
    }

    public static void onInit() {
        rareLootCrateRechargeDestTime= 0;
        rechargeReady = false;
    }

    public static long getRechargeDestTime(){
        return  rareLootCrateRechargeDestTime ;
    }

    public static String getRechargeText(){
        long rechargeTime  = getRechargeDestTime() - PlatformService.nowMillis();
        return TimeFormat.format(rechargeTime);
    }

    public static void refresh(){
        rechargeReady = false;
        if(PlayerProgress.getRareCrates() < 1){
            GamePrefs.putString("rarelootCrateRechargeDestTime", "" + rareLootCrateRechargeDestTime);
            rechargeReady = true;
        }
    }
}
