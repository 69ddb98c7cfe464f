/*
 * Tracks a timed recharge of one energy as an absolute destination time, kept in static state and
 * in GamePrefs under staminaKey, where -1 means no recharge is pending. Each recharge path runs
 * only while PlayerProgress.difficulty is below maxEnergy, and sets the destination to the current
 * time plus 300000. load gives energy back once that time has passed.
 */
package app.gameobjects;

import app.core.GamePrefs;
import app.core.PlatformService;
import app.shop.TimeFormat;

public class StaminaRechargeTimer {
    public static long staminaRechargeDestTime;
    public static boolean recharging;
    public boolean active = false;
    public static String staminaKey = "staminaRechargeDestTime";


    public StaminaRechargeTimer(){
    }

    /**
     * Reads the saved destination time; once it has passed, one energy is given and refresh starts
     * the next window (or marks energy full).
     */
    public static void load() {
        staminaRechargeDestTime = Long.parseLong(GamePrefs.getString(staminaKey, "-1"));
        recharging = staminaRechargeDestTime > 0;
        if (recharging && PlatformService.currentTimeMillis() >= staminaRechargeDestTime) {
            PlayerProgress.onEnergyRestored(1);
            refresh();
        }
    }

    public static void onInit() {
        staminaRechargeDestTime = 0;
        recharging = false;
        staminaKey = "staminaRechargeDestTime";
    }
    public static long getRechargeDestTime(){
        return  staminaRechargeDestTime ;
    }

    public static String getRechargeText(){
        long rechargeTime  = getRechargeDestTime() - PlatformService.nowMillis();
        // The time left is converted to seconds and narrowed to int before formatting.
        return TimeFormat.format((int) TimeFormat.toSeconds(rechargeTime));
    }

    public static boolean isRecharging(){
        return recharging;
    }
    public static void startRecharge(){
        recharging = false;
        if(PlayerProgress.difficulty < PlayerProgress.maxEnergy){
            // An existing destination still in the future is kept, so repeated calls do not push
            // the finish back. A past destination is replaced.
            if(staminaRechargeDestTime <= PlatformService.currentTimeMillis()){
                staminaRechargeDestTime = PlatformService.currentTimeMillis()+  5 * 60 * 1000 ;
            }
            GamePrefs.putString(staminaKey, "" + staminaRechargeDestTime);
            recharging = true;
        }
    }

    public static void refresh(){
        if(PlayerProgress.difficulty < PlayerProgress.maxEnergy){
            scheduleRecharge();
        }else {
            // Saves -1 so the next load sees no recharge pending. The in-memory destination is
            // left unchanged.
            GamePrefs.putString(staminaKey,  "-1");
            recharging = false;
        }
    }
    public static void scheduleRecharge(){
        if(PlayerProgress.difficulty < PlayerProgress.maxEnergy){
            // Unlike startRecharge, this always restarts the window from now.
            staminaRechargeDestTime = PlatformService.currentTimeMillis()+  5 * 60 * 1000 ;
            GamePrefs.putString(staminaKey, "" + staminaRechargeDestTime);
            recharging = true;
        }
    }
}
