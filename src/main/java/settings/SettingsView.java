package settings;

/**
 * Settings view statics, released between sessions; it holds none, so there is nothing to dispose.
 */
public class SettingsView {
    /**
     * Has no effect, however often it is called.
     */
    public static void disposeStatics() {
    }
}
