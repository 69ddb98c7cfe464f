package com.taltavik.newgameproject;

/**
 * Stage data statics, reset when the game is reset; it holds none, so there is nothing to clear.
 */
public class StageData {
    /**
     * Does nothing, so any number of calls leaves all state as it was.
     */
    public static void reset() {
    }
}
