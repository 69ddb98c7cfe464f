package com.taltavik.gamemanager;

/**
 * CountdownTimer – a frame based timer.
 *
 * <ul>
 *   <li>Durations are declared in seconds but **stored in frames** at 60 FPS.</li>
 *   <li>Common operations<br>  • <code>start(completed)</code> – start (or restart) the timer<br>  • <code>stop()</code>            – halt the timer and clear progress<br>  • <code>pause()/resume()</code> – temporarily freeze progression<br>  • <code>advance(f)</code> or <code>tick()</code> – advance by <i>f</i> frames or 1 frame and return <code>true</code> when the timer finishes<br>  • <code>rewind(sec)</code>   – step the timer backwards</li>
 *   <li>The class keeps separate getters for both frame‑based and time‑based queries.</li>
 * </ul>
 * All time helpers assume 60 FPS.
 */
public class CountdownTimer {

    /**
     * All conversions between seconds and frames use this fixed rate. For example, 2.5 s is stored
     * as 150 frames.
     */
    private static final int FPS = 60;

    /**
     * Total duration expressed in frames (FPS × seconds).
     */
    public float durationFrames;

    /**
     * Elapsed frame count since the timer was started.
     */
    public float elapsedFrames;

    /**
     * Whether the timer currently counts.
     */
    public boolean running;

    /**
     * When true the elapsed frame counter does not advance.
     */
    public boolean paused;

    /**
     * Nothing in this class sets the flag; clearFlag() is the only method that reads it.
     */
    public boolean flag = false;

    /**
     * @param seconds duration of the cooldown in seconds
     */
    public CountdownTimer(float seconds) {
        // The timer is not running until started.
        setDuration(seconds);
    }

    /**
     * @param seconds    duration of the cooldown in seconds
     * @param startTimer if <code>true</code> the cooldown begins immediately
     */
    public CountdownTimer(float seconds, boolean startTimer) {
        setDuration(seconds);
        // restart skips starting when the duration is -1 s.
        if (startTimer) restart();
    }

    /**
     * @return elapsed time in whole seconds
     */
    public int getWholeSeconds() {
        // Truncates: 119 frames gives 1 second.
        return (int) (elapsedFrames / FPS);
    }

    /**
     * @return elapsed time in seconds (fractional)
     */
    public float getSeconds() {
        return elapsedFrames / FPS;
    }
    /**
     * Example: 90 frames is 1.5 s.
     */
    public static float framesToSeconds(float frames) {
        return frames / FPS;
    }



    public void clearFlag() {
        if (flag) {
            return;
        }
        flag = false;
    }

    /**
     * Sets the cooldown duration.
     *
     * @param seconds new duration in seconds
     * @apiNote Resets current progress.
     */
    public final void setDuration(float seconds) {
        // Seconds need not be whole: 1.01 s is 60.6 frames. A running timer keeps running and
        // counts again from 0.
        this.durationFrames = FPS * seconds;
        resetElapsed();
    }

    /**
     * Same as {@link #setDuration(float)}.
     */
    public void resetDuration(float seconds) {
        setDuration(seconds);
    }

    /**
     * @return {@code true} while the timer is running
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Advances the timer by one frame.
     *
     * @return {@code true} when the timer <b>completes</b> this call
     */
    public boolean tick() {
        return advance(1);
    }

    /**
     * Starts the timer from zero unless the duration is exactly -60 frames.
     */
    public void restart() {
        // A duration of -1 s is stored as -60 frames and counts as "never start".
        if (durationFrames == -FPS) return;
        // -1 s times 60 is exactly -60f, so the equality check above is exact.
        start(false);
    }

    /**
     * Fully stops timer and clears elapsed time.
     */
    public void stop() {
        // paused is left set, so a paused timer that is started again stays frozen until resume.
        running = false;
        resetElapsed();
    }

    /**
     * Pauses progression but keeps current elapsed time.
     */
    public void pause() {
        paused = true;
    }

    /**
     * Resumes progression from where it paused.
     */
    public void resume() {
        paused = false;
    }

    /**
     * Moves the timer **backwards** by <i>seconds</i>.
     */
    public void rewind(float seconds) {
        // The amount is cut to whole frames before it is subtracted. For example, 0.51 s becomes
        // 30 frames, and elapsedFrames may go below zero.
        elapsedFrames -= (int) (seconds * FPS);
    }

    /**
     * @return total duration in frames
     */
    public float getDurationFrames() {
        return durationFrames;
    }
    public float getDurationSeconds() {
        return durationFrames / FPS;
    }

    /**
     * Current elapsed frame counter (rounded toward zero).
     */
    public int getElapsedFrames() {
        // Truncates toward zero: -2.5 gives -2.
        return (int) elapsedFrames;
    }

    /**
     * Nothing is held: the timer is left to the garbage collector.
     */
    public void dispose() {
    }

    /**
     * Resets elapsed frame counter to zero.
     */
    public final void resetElapsed() {
        elapsedFrames = 0;
    }

    /**
     * Starts the timer from zero, or with the whole duration already elapsed when <i>flag</i> is set.
     */
    public void start(boolean flag) {
        // paused is not cleared here.
        running = true;
        resetElapsed();
        if (flag) {
            // Duration is cut to whole frames, so 1.01 s (60.6 frames) starts at 60. The next
            // advance(1) reaches 61 > 60.6 and finishes at once.
            elapsedFrames = (int) durationFrames;
        }
    }

    /**
     * Advances the timer by <i>frames</i>.
     *
     * @param frames amount to add
     * @return {@code true} when the timer finishes <b>this</b> call
     */
    public boolean advance(float frames) {
        // While stopped or paused, nothing changes and false is returned.
        if (!running || paused) return false;
        elapsedFrames += frames;
        // The check is strictly greater, so a 60-frame timer finishes on the 61st tick, and the
        // elapsed count goes back to 0 so the timer loops.
        if (elapsedFrames > durationFrames) {
            // Frames past the end are not carried over: advance(100) on a 60-frame timer finishes
            // once, leaves elapsed at 0, and the timer keeps running.
            resetElapsed();
            return true;
        }
        return false;
    }
}
