package com.taltavik.newgameproject;

/**
 * Callbacks of AdManager's checks.
 */
public class AdCallbacks {
    /** Told the outcome of AdManager.checkAdBlocker: true when the ad domains are blocked. */
    public interface ResultListener {
        void onResult(boolean result);
    }
}
