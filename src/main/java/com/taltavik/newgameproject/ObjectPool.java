package com.taltavik.newgameproject;

/**
 * The state of the five boosters for the current run: whether each is unlocked or equipped, and
 * how many of each the gameplay view holds between its screens.
 */
public final class ObjectPool {
    public static boolean booster1Unlocked, booster2Unlocked, booster3Unlocked, booster4Unlocked, booster5Unlocked;
    public static boolean booster1Equipped, booster2Equipped, booster3Equipped, booster4Equipped, booster5Equipped;
    public static int booster1Stock, booster2Stock, booster3Stock, booster4Stock, booster5Stock;
    /**
     * Public: setting it back to false makes the next init clear the state again.
     */
    public static boolean initialised;

    private ObjectPool() {
    }

    /**
     * Runs whenever a game screen is built; only the first call clears the state.
     */
    public static void init() {
        // Later game screens keep the booster state; only an explicit reset() clears it after the
        // first call.
        if (initialised)
            return;
        initialised = true;
        reset();
    }

    /**
     * Clears the whole booster state, as on entering level select or leaving a cleared level.
     */
    public static void reset() {
        booster1Unlocked = booster2Unlocked = booster3Unlocked = booster4Unlocked = booster5Unlocked = false;
        booster1Equipped = booster2Equipped = booster3Equipped = booster4Equipped = booster5Equipped = false;
        // Clears the stock too; resetBoosters alone leaves the unlocked and equipped flags as they
        // are.
        resetBoosters();
    }

    /**
     * Empties the stock at the start of gameplay.
     */
    public static void resetBoosters() {
        booster1Stock = booster2Stock = booster3Stock = booster4Stock = booster5Stock = 0;
    }
}
