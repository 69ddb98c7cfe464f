/*
 * Callbacks an animation sends about an entity: start, end and numbered events.
 */
package com.taltavik.gamemanager;

public interface AnimationEventListener {
    void onAnimationEvent(int eventId, GameEntity gameObject, Object[] entry);

    void onAnimationStart(GameEntity gameObject);

    void onAnimationEnd(GameEntity gameObject);
}
