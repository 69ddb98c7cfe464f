package com.taltavik.gamemanager;

/**
 * A mutable point of the engine: x and y in world or screen units, z the draw depth that some
 * callers carry along (a draw order, a reference height).
 */
public class Vector22 {
    /** The origin, passed where a draw takes no offset. Callers must not change it. */
    public static final Vector22 ZERO = new Vector22();

    public float x;
    public float y;
    public float z;

    public Vector22() {
    }

    public Vector22(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector22(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector22(Vector22 other) {
        set(other);
    }

    /** From a map object's position: x, y and, where given, z. */
    public Vector22(float[] values) {
        // A two-value array leaves z at 0.
        this(values[0], values[1], values.length > 2 ? values[2] : 0);
    }

    /**
     * z is left as it is.
     */
    public Vector22 set(float x, float y) {
        this.x = x;
        this.y = y;
        // Returns this so that calls can be chained.
        return this;
    }

    public Vector22 set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Vector22 set(Vector22 other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
        return this;
    }

    public Vector22 setZero() {
        return set(0, 0, 0);
    }

    /**
     * z is ignored, so a point with only a depth counts as zero.
     */
    public boolean isZero() {
        return x == 0 && y == 0;
    }

    /** Nothing is held: the point is left to the garbage collector. */
    public void dispose() {
    }

    @Override
    public String toString() {
        // x and y only; z is left out.
        return x + ", " + y;
    }
}
