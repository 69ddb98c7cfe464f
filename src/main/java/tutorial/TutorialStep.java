package tutorial;

/**
 * Tutorial step statics, released between sessions; it holds none, so there is nothing to dispose.
 */
public class TutorialStep {
    /**
     * Holds no state, so calling it any number of times does nothing.
     */
    public static void disposeStatics() {
    }
}
