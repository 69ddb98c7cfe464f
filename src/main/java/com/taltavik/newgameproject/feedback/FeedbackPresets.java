package com.taltavik.newgameproject.feedback;

/**
 * Camera shake ids (hashed animation names of the camera shake skeleton) of gameplay feedback;
 * HurtState plays standard when the player is hurt.
 */
public class FeedbackPresets {
    /** No shake animation name for it is in the tree: 0, which the shake skeleton logs as not found. */
    public static int standard;
}
