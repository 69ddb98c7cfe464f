package app.buttons;

/**
 * Told by a MultiStateButton when its state changes and around each refresh of its state.
 */
public interface ButtonListener {
    void onStateChanged(String stateName);

    /**
     * Paired with onRefreshEnd around each refresh.
     */
    void onRefreshStart();

    void onRefreshEnd();

    void onRefreshRequested();

    void dispose();
}
