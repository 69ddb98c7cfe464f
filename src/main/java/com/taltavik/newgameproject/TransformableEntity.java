package com.taltavik.newgameproject;

/**
 * An entity whose map setup scale and rotation a cinematic keeps: its scale and rotation keys are
 * stored relative to that setup, as a MovingPlatform's are (Cinematic.loadSnippet).
 */
public interface TransformableEntity {
}
