/*
 * A 2D float point with a changed flag. length gives its Euclidean length (3, 4 gives 5), and
 * toString prints "x, y".
 */
package com.taltavik.gamemanager;

public class Vector23 {
    public float x;
    public float y;
    public boolean changed = false;

    public static float length(Vector23 vector) {
        return (float) Math.sqrt((vector.x * vector.x) + (vector.y * vector.y));
    }

    @Override
    public String toString() {
        return (x + ", " + y);
    }
}
