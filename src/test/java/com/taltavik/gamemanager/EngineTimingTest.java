/*
 * Checks frame-counted timing by calling each object's update by hand, once per frame.
 * CountdownTimer is run through start, pause, resume, rewind and finish. Two gamepad rumbles go
 * through PlatformService into a SlotPool set as GameGDX.stateManager. A ColorTimeLine blends an
 * entity's tint toward a single key frame. Each test builds its own objects, and the rumble test
 * replaces the static stateManager.
 */
package com.taltavik.gamemanager;

import app.core.PlatformService;
import app.core.SlotPool;
import cinematic.CinematicKeyFrame;
import com.taltavik.gamemanager.cinematic.timeLine.ColorTimeLine;
import com.taltavik.platform.GameGDX;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Frame-counted timing in the engine: cooldowns (60 frames a second), gamepad rumbles that pause
 * one another in GameGDX's slot pool, and a cinematic's colour track.
 */
public class EngineTimingTest {
    /**
     * Returns the 1-based tick on which tick() first reports done, or -1 if that never happens
     * within limit ticks.
     */
    private static int ticksUntilDone(CountdownTimer timer, int limit) {
        for (int i = 1; i <= limit; i++) {
            if (timer.tick()) return i;
        }
        return -1;
    }

    @Test
    public void cooldownFinishesAfterItsFramesAndStartsOver() {
        // Without the start flag the timer stays idle until restart. After finishing, its elapsed
        // count is back to 0 and it runs the same 31 ticks again.
        CountdownTimer timer = new CountdownTimer(0.5f);
        assertEquals("not started, it never finishes", -1, ticksUntilDone(timer, 100));
        timer.restart();
        // 0.5 s is 30 frames; the check is strictly past them.
        assertEquals(31, ticksUntilDone(timer, 100));
        assertEquals(0, timer.getElapsedFrames());
        assertEquals(31, ticksUntilDone(timer, 100));
    }

    @Test
    public void pausedRewoundOrNeverStartingTimers() {
        // A negative duration with the start flag still leaves the timer not running.
        CountdownTimer never = new CountdownTimer(-1f, true);
        assertFalse(never.isRunning());
        assertEquals(-1, ticksUntilDone(never, 200));

        // Started at once, it gets through 20 ticks, and 100 paused ticks add nothing. Rewinding
        // 0.51 s at 60 frames a second removes 30 frames, taking 20 to -10. Finishing then takes
        // 10 frames back to 0, plus 30, plus one past, for 41 ticks.
        CountdownTimer timer = new CountdownTimer(0.5f, true);
        assertEquals(-1, ticksUntilDone(timer, 20));
        timer.pause();
        assertEquals(-1, ticksUntilDone(timer, 100));
        assertEquals(20, timer.getElapsedFrames());
        timer.resume();
        timer.rewind(0.51f);
        assertEquals(-10, timer.getElapsedFrames());
        assertEquals(41, ticksUntilDone(timer, 100));

        timer.start(true);
        assertTrue("started as finished, it fires on the next frame", timer.tick());
    }

    @Test
    public void newerRumblePausesTheOlderWhichThenRunsItsRemainingTime() {
        // In these slots 3 reads as paused, 2 as playing and 1 as free. The newer rumble pauses
        // the older and the third slot stays unused. The newer rumble's 1000 ms is 60 frames, so
        // it ends on the 61st update, which resumes the older one at its first strength of 0.8.
        SlotPool pool = new SlotPool();
        GameGDX.stateManager = pool;
        PlatformService.vibrateGamepad(0.8f, 0.8f, 2000);
        PlatformService.vibrateGamepad(0.3f, 0.3f, 1000);
        SlotPool.Slot2 older = pool.slots[0], newer = pool.slots[1];
        assertEquals(3, older.state);
        assertEquals(2, newer.state);
        assertEquals(1, pool.slots[2].state);
        for (int i = 0; i < 60; i++) pool.updateAll();
        assertEquals(3, older.state);
        pool.updateAll();
        assertEquals(1, newer.state);
        assertEquals(2, older.state);
        assertEquals(0.8f, older.posX, 0);
        // 2000 ms in all: 61 frames went by, so 983 ms (59 frames) are left.
        for (int i = 0; i < 58; i++) pool.updateAll();
        assertEquals(2, older.state);
        pool.updateAll();
        assertEquals(1, older.state);
    }

    @Test
    public void colourTrackReachesItsKeyColour() {
        // In the default mode, at t=0 of a key at frame 4 the tint moves a quarter of the way. r
        // goes from 0.2 to 0.4 and g from 1 to 0.75. By t=3 the tint equals the key's colour.
        GameEntity e = new NullEntity();
        e.tintColor.set(0.2f, 1f, 0f, 1f);
        CinematicKeyFrame key = new CinematicKeyFrame(4);
        key.red = 1f;
        key.green = 0f;
        key.blue = 0.5f;
        key.alpha = 0f;
        ColorTimeLine track = new ColorTimeLine();
        track.keyFrames = new CinematicKeyFrame[]{key};
        track.setFirstKey();
        track.applyKey(e, 0);
        assertEquals(0.4f, e.tintColor.r, 1e-5);
        assertEquals(0.75f, e.tintColor.g, 1e-5);
        for (int t = 1; t < 4; t++) track.applyKey(e, t);
        assertEquals(1f, e.tintColor.r, 1e-5);
        assertEquals(0f, e.tintColor.g, 1e-5);
        assertEquals(0.5f, e.tintColor.b, 1e-5);
        assertEquals(0f, e.tintColor.a, 1e-5);

        // The tint is reset first so the jump is visible. At t=2, r is still 0, and at t=3 it is
        // the key's full 1 with no blend in between.
        e.tintColor.set(0f, 0f, 0f, 1f);
        track.interpolation = 1;
        track.applyKey(e, 2);
        assertEquals("constant mode waits for the frame before the key", 0f, e.tintColor.r, 0);
        track.applyKey(e, 3);
        assertEquals(1f, e.tintColor.r, 0);
        assertEquals(0.5f, e.tintColor.b, 0);
    }
}
