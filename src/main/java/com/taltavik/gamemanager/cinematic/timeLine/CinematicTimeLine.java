package com.taltavik.gamemanager.cinematic.timeLine;

import cinematic.Cinematic;
import cinematic.CinematicKeyFrame;
import com.taltavik.gamemanager.GameEntity;
import app.debug.GameLog;

/**
 * Base for one property track of a cinematic: keeps the current and previous key and steps through
 * keyFrames by time.
 */
public abstract class CinematicTimeLine {
    /**
     * Current Key being applied
     */
    public CinematicKeyFrame currentKey;
    /**
     * Previous key to compute interpolations
     */
    public CinematicKeyFrame previousKey;
    public int index;
    /**
     * 0 = linear, 1 = constant, 2 = Bezier
     */
    public int interpolation = 0;
    /**
     * The entier set of frames
     */
    public CinematicKeyFrame[] keyFrames;
    public TimeLineType type;
    public boolean disposing = false;

    public void dispose() {
        // The disposing flag blocks re-entry if a key's dispose reaches back into this timeline.
        if (disposing) return;
        disposing = true;
        keyFrames = null;
        if (previousKey != null) {
            previousKey.dispose();
        }
        previousKey = null;
        if (currentKey != null) {
            currentKey.dispose();
        }
        currentKey = null;
        type = null;
        disposing = false;
    }

    /**
     * Returns the value of a cubic Bezier curve at t.
     * Only sY, eX, eZ and endY are used as the four control values.
     *
     * @param t is used to normalize between 0-1 the time between the two keys
     */
    public float cubicBezier(float t, float sX, float sY, float sZ, float eX, float eY, float eZ, float endX, float endY) {
        float invT = 1 - t;
        float invT2 = 3 * invT;
        // Bernstein form with control values sY, eX, eZ and endY; at t = 0 it gives sY and at t =
        // 1 it gives endY.
        return invT * invT * invT * sY +
                invT * invT2 * t * eX +
                +invT2 * t * t * eZ +
                t * t * t * endY;
    }

    public abstract void applyKey(GameEntity object, int frame);

    /**
     * @param time        The ellapsed time
     * @param direction   1 or -1 to check forward or backwards
     * @param cinematic   The cinematic being applied
     * @param gameobject  The object it is applied to
     * @return false if there is no further key in the given direction
     */
    public boolean advanceKey(int time, int direction, Cinematic cinematic, GameEntity gameobject) {
        // Only moves on once time reaches the current key's time; with direction -1 the comparison
        // is reversed, so backward play advances when time is at or below it.
        if (time * direction >= currentKey.time * direction) {
            // At either end of keyFrames it returns false and leaves both keys as they are.
            if ((direction == 1 && currentKey.index == keyFrames.length - 1) ||
                    (direction == -1 && currentKey.index == 0)) {
                return false;
            }
            previousKey = currentKey;
            // Interpolation mode comes from the key being left, not from the key being approached.
            interpolation = previousKey.interpolation;
            currentKey = keyFrames[currentKey.index + direction];

            // Two keys at the same time are only logged, because a zero time gap would divide by
            // zero in interpolation.
            if (currentKey != null && previousKey != null && currentKey.time - previousKey.time == 0) {
                GameLog.logMessage("Key at same Index in cinematic " + cinematic.name + " for " + gameobject.name + " at " + currentKey.time + " : " + getClass().getSimpleName());
            }
        }
        return true;
    }

    public void resetKey(int direction) {
        if (direction == -1) {
            currentKey = keyFrames[keyFrames.length - 1];
        } else {
            setFirstKey();
        }
    }

    public void swapKeys() {
        CinematicKeyFrame temp = this.currentKey;
        this.currentKey = previousKey;
        this.previousKey = temp;
    }

    /**
     * Sort keys from 1 to n frame time
     */
    public void sortKeys() {
        if (keyFrames == null) return;
        for (int i = 0; i < keyFrames.length; i++) {
            for (int j = i + 1; j < keyFrames.length; j++) {
                if (keyFrames[i].time >= keyFrames[j].time) {
                    CinematicKeyFrame temp = keyFrames[i];
                    keyFrames[i] = keyFrames[j];
                    keyFrames[j] = temp;
                    keyFrames[i].index = i;
                    keyFrames[j].index = j;
                }
            }
        }
    }

    public void onSleep(GameEntity object) {
    }

    public abstract void setFirstKey();

    public enum TimeLineType {
        ANIMATION,
        AUDIO,
        ACTION,
        COLOR,
        LOCATION,
        ROTATION,
        SCALE,
        UV,
        VERTEX;

        public static TimeLineType[] all() {
            return new TimeLineType[]{
                    ANIMATION,
                    AUDIO,
                    ACTION,
                    COLOR,
                    LOCATION,
                    ROTATION,
                    SCALE,
                    UV,
                    VERTEX,
            };
        }
    }
}
