package com.taltavik.gamemanager;

/**
 * Callbacks an animator uses to report events, and the start and end of an animation, for a game
 * object.
 */
public interface AnimationEventListener {
    void onAnimationEvent(int eventId, GameObject gameObject, Object[] entry);

    void onAnimationStart(GameObject gameObject);

    void onAnimationEnd(GameObject gameObject);
}
