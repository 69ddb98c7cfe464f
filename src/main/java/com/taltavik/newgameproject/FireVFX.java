/*
 * Keeps a pool of 20 fire effects, each with its own SpineAnimation on the fire VFX skeleton, set
 * as the active animation as soon as it is built. initFireVFXPool must run first and loads that
 * skeleton before populate constructs the instances. Events and completions go to caller when one
 * is set. The first completion flags the effect for removal, with no repeat count, and onDestroy
 * gives the effect back to the pool. _deallocateStatic deallocates every pooled instance and drops
 * the pool.
 */
package com.taltavik.newgameproject;

import app.core.ObjectList;
import app.debug.DebugManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.SpineSkeleton;

/**
 * Pooled effect drawn from the fire VFX skeleton (AnimationIds.fireVfxAnim), the fire
 * counterpart of VFX and AdditiveVFX: the entity that owns it gets onFireVFXEvent and
 * onFireVFXComplete, and the effect removes itself when its animation completes.
 */
public class FireVFX extends AnimatedGameObject {
    /** Shared pool; null until initFireVFXPool runs and again after _deallocateStatic. */
    public static ObjectPool pool;

    /**
     * Created once per instance in initialize and kept across pool cycles.
     */
    private SpineAnimation vfxAnimation;
    private GameEntity caller;
    boolean blockDeallocation = false;

    public static void _initStatic() {
        pool = null;
    }

    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] lists = pool.pools.values();
            for (int i = 0; i < lists.length; i++) {
                ObjectList list = (ObjectList) lists[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) ((FireVFX) list.get(j))._deallocateClass();
                }
                list.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    /**
     * If loadFireVfx throws, no new pool is made and the error is only logged.
     */
    public static void initFireVFXPool() {
        try {
            AnimationIds.loadFireVfx();
            pool = new ObjectPool();
            pool.populate(FireVFX.class, 20);
        } catch (Exception e) {
            DebugManager.log("Error creating FireVFX Pool");
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
    }

    public FireVFX() {
        super(422);
        initialize();
    }

    public void initialize() {
        vfxAnimation = new SpineAnimation(this, AnimationIds.fireVfxAnim);
        animation = vfxAnimation;
    }

    /**
     * Guarded against re-entry from super._deallocateClass. Afterwards the instance has no
     * animation and is only fit for teardown.
     */
    public void _deallocateClass() {
        if (blockDeallocation) return;
        blockDeallocation = true;
        caller = null;
        if (vfxAnimation != null) vfxAnimation.clearState();
        vfxAnimation = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    public void animationEvent(int trackID, float aTimeTh, String event) {
        if (caller != null) caller.onFireVFXEvent(this, trackID, aTimeTh, event);
    }

    /**
     * Removed after each completion, unlike AdditiveVFX, which can replay.
     */
    public void animationStateComplete(int loopCount) {
        if (caller != null) caller.onFireVFXComplete(this, loopCount);
        setRemove(true);
    }

    /** Returns the effect to the pool. */
    public void onDestroy() {
        pool.release(this);
    }

    public void paint(PolygonSpriteBatch spriteBatch, Vector22 point) {
        SpineSkeleton.drawWithLayer(spriteBatch, animation.renderer.skeleton, point);
    }

    public void resetGameObject() {
        velocity.set(0.0f, 0.0f);
    }

    public boolean areObjectBoundsInsideRect(Rect cameraRect) {
        return true;
    }

    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    /**
     * Only syncs the skeleton to position. Nothing here moves the effect by velocity.
     */
    public void update() {
        animation.updatePosition();
    }

    public void delayedUpdate() {
    }

    public boolean onCollision(AnimatedGameObject b) {
        return false;
    }
}
