/*
 * Defines the state and contract shared by animators attached to a game entity. Subclasses
 * implement animation selection, positioning, speed, size and state clearing, and the optional
 * setters do nothing by default. dispose releases the owner, frame grid, renderer and timeline in
 * that order and nulls each reference.
 */
package com.taltavik.gamemanager;

import app.core.AnimatedModel;
import app.core.SpriteFrame;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public abstract class BaseAnimator {
    public int currentAnimation;
    public SpriteFrame[][] frames;
    public int frame, trackIndex;
    public SpineSkeleton renderer;
    public AnimatedModel timeline;
    public ParticleEffectVFX effects;
    public Rect entity;
    public GameEntity owner;
    /**
     * Reentrancy guard that is set while dispose runs, so a nested call back into dispose returns
     * at once. It is reset to false at the end so a later dispose can run again.
     */
    public boolean disposing = false;

    public abstract void setAnimation(int i, boolean flipX, int track);

    public void setFrames(SpriteFrame[] frames, int track) {
    }

    public void setBitmaps(Bitmap[] bitmaps, int track) {
    }

    public void setTrack(int track) {
    }

    public void setFlip(boolean flipX) {
    }

    public abstract void updatePosition();

    public abstract void setSpeed(int speed);

    public abstract int getHeight();

    public abstract int getWidth();

    public void setOffset(float offX, float offY) {

    }

    public abstract void clearState();

    public void dispose() {
        if (disposing) return;
        disposing = true;
        if (owner != null) owner._deallocateClass();
        owner = null;
        if (frames != null) SpriteFrame.disposeFrameGrid(frames);
        frames = null;
        if (renderer != null) renderer.dispose();
        renderer = null;
        if (timeline != null) timeline.update();
        timeline = null;
        disposing = false;
    }
}
