package app.core;

/**
 * One user of a MusicTrack, kept in the track's activeHandles; play clears paused.
 */
public class MusicHandle {
    /**
     * Starts false.
     */
    public boolean paused;
}
