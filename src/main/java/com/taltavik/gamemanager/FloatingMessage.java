package com.taltavik.gamemanager;

/**
 * One message of a MessageQueue: its text, colour and scale, where it is and how it moves, and
 * how many milliseconds it has left of its lifetime.
 */
public class FloatingMessage {
    public String text;
    public Vector22 position;
    public Vector22 velocity;
    public int r, g, b;
    public float scale;
    /** The scale a fading message grows toward during its first second. */
    public float targetScale;
    public int lifetime;
    public int remainingTime;

    public FloatingMessage(String text, int duration, Vector22 position, Vector22 velocity, int r, int g, int b, float scale) {
        this.text = text;
        // lifetime keeps the full duration; remainingTime starts equal to it and is the part left.
        this.lifetime = duration;
        this.remainingTime = duration;
        this.position = position;
        this.velocity = velocity;
        this.r = r;
        this.g = g;
        this.b = b;
        this.scale = scale;
        // targetScale starts at the given scale, so there is nothing to grow toward until a caller
        // raises it.
        this.targetScale = scale;
    }

    public void dispose() {
        // Only the references are dropped; the two points themselves are not disposed.
        position = null;
        velocity = null;
    }
}
