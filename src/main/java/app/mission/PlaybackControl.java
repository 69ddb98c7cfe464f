/*
 * Declares queries and controls for a playable item: progress, state, looping, restart, time,
 * volume, speed and release.
 */
package app.mission;

public interface PlaybackControl {
    float getProgress();
    boolean isPaused();
    boolean isComplete();
    void setLooping(boolean state);
    void restart();
    boolean isPlaying();
    float getVolume();
    float getDuration();
    float getSpeed();
    float getTime();
    void setTime(float time);
    void release();
}
