package callbacks;

/**
 * State of the app as the Android side reports it.
 */
public interface AppCallbacks {
    /**
     * One-way notices: none returns a value to the Android side.
     */
    void onAppReady();

    void onAppStopped();

    /** 1 when the audio may play again. */
    void onStateChanged(int state);
}
