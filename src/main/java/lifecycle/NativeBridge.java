package lifecycle;

/**
 * What ActivityLifecycleHandler reports: the name of the activity in front and whether the game
 * is paused.
 */
public class NativeBridge {
    /**
     * Plain statics where the last writer wins. paused stays false until onPause runs.
     */
    public static String activityName;
    public static boolean paused;

    public static void setActivityName(String name) {
        activityName = name;
    }

    public static void onResume() {
        paused = false;
    }

    public static void onPause() {
        paused = true;
    }
}
