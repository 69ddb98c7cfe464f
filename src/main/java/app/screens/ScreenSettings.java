package app.screens;

/**
 * Screen-wide display settings.
 */
public class ScreenSettings {
    /** Whether the on-screen controls are shown; SceneEditor.toggleEditor turns them on with the editor. */
    public static boolean showControls;
}
