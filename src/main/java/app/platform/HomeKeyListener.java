package app.platform;

/**
 * Told by HomeKeyWatcher when the user presses the home key or the recent-apps key.
 */
public interface HomeKeyListener {
    /**
     * Home and recent-apps presses arrive as separate calls, and each needs its own handling.
     */
    void onHomeKey();

    void onRecentApps();
}
