package events;

/**
 * The event mode (1009) for GameProgress.tryContinueLevel, which shows the event's result screen
 * once shouldShowResult says so.
 */
public class EventManager {

    /** No end condition of the event is held anywhere in the tree, so no result is due: false. */
    public static boolean shouldShowResult() {
        // Always false, so the event's result screen is never due.
        return false;
    }
}
