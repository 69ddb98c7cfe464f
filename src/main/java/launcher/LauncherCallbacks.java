package launcher;

/**
 * Asked of the launcher when a hang is being reported.
 */
public interface LauncherCallbacks {
    /** Collects the stack traces of the threads the crash filter names. */
    void uploadThreadDump(long currTime);
}
