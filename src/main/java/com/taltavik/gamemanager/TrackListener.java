/*
 * Callbacks for track starts and animation mixes; SpineAnimation.setAnimation calls
 * onTrackStarted, passing force as the loop argument.
 */
package com.taltavik.gamemanager;

import com.esotericsoftware.spine.Animation;

public interface TrackListener {
    void onTrackStarted(int anim, boolean loop, int track);

    void onAnimationMixed(Animation from, Animation to, float duration);
}
