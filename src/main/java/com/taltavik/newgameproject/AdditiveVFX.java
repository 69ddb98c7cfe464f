/*
 * Plays one-shot Spine effects from a shared pool of instances, each with its own animation on the
 * additive VFX skeleton. initAdditiveVFXPool must run first: it loads that skeleton before filling
 * the pool, because every constructor builds a SpineAnimation from AnimationIds.additiveVfxAnim.
 * Each createAdditiveVFX overload fills in defaults and ends in the central one, which takes an
 * instance from the pool, resets its pose, position, tint and repeat count, and adds it to the
 * level. Animation events and completions go to the caller. Once the repeats are used up the
 * effect flags itself for removal, and onDestroy hands it back to the pool.
 */
package com.taltavik.newgameproject;

import app.core.ObjectList;
import app.core.PlatformService;
import app.debug.DebugManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.SpineSkeleton;

/**
 * Pooled one-shot effect drawn from the additive VFX skeleton (AnimationIds.additiveVfxAnim),
 * the additive counterpart of VFX: the entity that asked for it gets onAdditiveVFXEvent and
 * onAdditiveVFXComplete, and the effect removes itself when its animation completes.
 */
public class AdditiveVFX extends AnimatedGameObject {
    /**
     * Effect ids passed as type. Each is handed straight to setAnimation, so the hashed name must
     * match an animation in the additive skeleton exactly.
     */
    public static final int RANK_UP_BAR_EFFECT = PlatformService.hashString("rankUpBarEffect");
    public static final int POWER_UP_BREAK = PlatformService.hashString("powerUpBreak");
    public static final int CARD_COMMON = PlatformService.hashString("cardCommon");
    public static final int CARD_RARE = PlatformService.hashString("cardRare");
    public static final int CARD_EPIC = PlatformService.hashString("cardEpic");
    public static final int CARD_LEGENDARY = PlatformService.hashString("cardLegendary");
    public static final int ENERGY_BALL_13 = PlatformService.hashString("energyBall13");

    /** Shared pool; null until initAdditiveVFXPool runs and again after _deallocateStatic. */
    public static ObjectPool pool;

    private SpineAnimation vfxAnimation;
    private Bone bone;
    private GameEntity caller;
    private boolean flipX;
    private boolean moveWithBone;
    /** Times the animation is played again before the effect removes itself. */
    public int repeatCount;
    boolean blockDeallocation = false;

    /**
     * Plain effect at a point, with no bone, rotation 0, scale 1, no flip, an opaque white tint,
     * one play and a draw order one above the caller's. caller must not be null, because its draw
     * order is read.
     */
    public static AdditiveVFX createAdditiveVFX(int type, float x, float y, int track, GameEntity caller) {
        return createAdditiveVFX(type, x, y, false, track, 0, 1, false, 1, 1, 1, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int type, Vector22 position, boolean moveWithBone, int track, float rotation, float scaleX, boolean flipY, GameEntity caller) {
        return createAdditiveVFX(type, position.x, position.y, moveWithBone, track, rotation, scaleX, flipY, 1, 1, 1, 1, 1, caller, false, null);
    }

    /** Played on a bone of the owner; moveWithBone makes it follow the bone. */
    public static AdditiveVFX createAdditiveVFX(int type, int track, float scaleX, boolean flipY, GameEntity caller, boolean moveWithBone, Bone bone) {
        // bone must not be null: its world position is read here and again in initialize.
        return createAdditiveVFX(type, bone.getWorldX(), bone.getWorldY(), moveWithBone, track, 0, scaleX, flipY, 1, 1, 1, 1, 1, caller, false, bone);
    }

    public static AdditiveVFX createAdditiveVFX(int type, float x, float y, boolean moveWithBone, int track, float rotation, float scaleX, boolean flipY, float r, float g, float b, float a, int repeatCount, GameEntity caller, boolean autoScaleAnimation, Bone bone) {
        // The draw order defaults to the caller's drawOrder truncated to int plus one, so 4.7
        // gives 5.
        return createAdditiveVFX(type, x, y, moveWithBone, track, rotation, scaleX, flipY, r, g, b, a, repeatCount, caller, autoScaleAnimation, bone, (int) caller.drawOrder + 1);
    }

    /**
     * Central factory: takes an effect from the pool, resets it and adds it to the level. Returns
     * null when the pool has none left.
     */
    public static AdditiveVFX createAdditiveVFX(int type, float x, float y, boolean moveWithBone, int track, float rotation, float scaleX, boolean flipY, float r, float g, float b, float a, int repeatCount, GameEntity caller, boolean autoScaleAnimation, Bone bone, int drawOrder) {
        AdditiveVFX vfx = (AdditiveVFX) pool.obtain(AdditiveVFX.class);
        if (vfx == null) {
            DebugManager.log("AdditiveVFX Pool Empty");
            return null;
        }
        vfx.initialize(type, x, y, moveWithBone, track, rotation, scaleX, flipY, r, g, b, a, repeatCount, caller, bone, drawOrder);
        vfx.gameObject = null;
        // Added only after initialize has set position, bounds and draw order, so the level first
        // sees the effect fully reset.
        LevelManager.getInstance().addEntity(vfx);
        return vfx;
    }

    public static void _initStatic() {
        pool = null;
    }

    /**
     * Runs _deallocateClass on each instance held in the pool's lists, empties each list and
     * disposes the pool. createAdditiveVFX then needs initAdditiveVFXPool again before it can be
     * used.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] arrayCopy = pool.pools.values();
            for (int i = 0; i < arrayCopy.length; i++) {
                ObjectList list = (ObjectList) arrayCopy[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) ((AdditiveVFX) list.get(j))._deallocateClass();
                }
                list.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    /**
     * The skeleton is loaded before populate, since each of the 100 instances it constructs reads
     * AnimationIds.additiveVfxAnim. An exception is only logged, with the stack trace printed only
     * when debugLogging is on.
     */
    public static void initAdditiveVFXPool() {
        try {
            AnimationIds.loadAdditiveVfx(false);
            pool = new ObjectPool();
            pool.populate(AdditiveVFX.class, 100);
        } catch (Exception e) {
            DebugManager.log("Error creating AdditiveVFX Pool");
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
    }

    public AdditiveVFX() {
        super(422);
        initialize();
    }

    public void initialize() {
        vfxAnimation = new SpineAnimation(this, AnimationIds.additiveVfxAnim);
    }

    /**
     * A given bone overrides x and y, so the effect starts at the bone's current world position.
     */
    private void initialize(int type, float x, float y, boolean moveWithBone, int track, float rotation, float scaleX, boolean flipY, float r, float g, float b, float a, int repeatCount, GameEntity caller, Bone bone2, int drawOrder) {
        if (bone2 != null) {
            position.x = bone2.getWorldX();
            position.y = bone2.getWorldY();
        } else {
            position.x = x;
            position.y = y;
        }
        velocity.set(0.0f, 0.0f);
        // Without a bone, moveWithBone is forced off, so update never reads a null bone.
        this.moveWithBone = moveWithBone && bone2 != null;
        bone = bone2;
        this.type = type;
        setScale(scaleX);
        this.rotation = rotation;
        flipX = flipY;
        this.caller = caller;
        this.repeatCount = repeatCount;
        this.drawOrder = drawOrder;

        animation = vfxAnimation;
        // Clears the pose left from the instance's previous use before the new animation starts.
        animation.renderer.skeleton.setToSetupPose();
        animation.setAnimation(type, true, track);
        tintColor.set(r, g, b, a);
        animation.renderer.skeleton.setColor(tintColor);
        updateObjectBounds();
        animation.updatePosition();
        animation.updatePosition();
        // Clears the remove flag set by the previous use, so the reused effect stays in the level.
        setRemove(false);
    }

    public void removeAdditiveVFX() {
        setRemove(true);
    }

    /**
     * If super._deallocateClass calls back into this method, the guard makes the inner call return
     * at once. Afterwards the instance has no animation, so it is only fit for teardown, which is
     * how _deallocateStatic uses it.
     */
    public void _deallocateClass() {
        if (blockDeallocation) return;
        blockDeallocation = true;
        caller = null;
        bone = null;
        if (vfxAnimation != null) vfxAnimation.clearState();
        vfxAnimation = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    public void animationEvent(int trackID, float aTimeTh, String event) {
        if (caller != null) caller.onAdditiveVFXEvent(this, trackID, aTimeTh, event);
    }

    /** Plays the animation again while repeats are left, then removes the effect. */
    public void animationStateComplete(int loopCount) {
        if (caller != null) caller.onAdditiveVFXComplete(this, loopCount);
        // The count is decremented before the test. With repeatCount 1 it drops to 0 and the
        // effect is removed after one play. With 3 the animation plays three times in all. Zero or
        // a negative count also removes the effect after the first play.
        if (--repeatCount > 0) {
            animation.setAnimation(type, true, loopCount);
            return;
        }
        removeAdditiveVFX();
    }

    public void deallocate() {
        caller = null;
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

    public boolean shouldUpdateObject(Rect cameraRect) {
        return true;
    }

    /**
     * Following the bone replaces the position before velocity is added. velocity is zeroed on
     * each initialize, so the effect stays in place unless something else sets it.
     */
    public void update() {
        if (moveWithBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }
        position.x += velocity.x * deltaTime;
        position.y += velocity.y * deltaTime;
        SpineSkeleton.setFlipX(animation.renderer.skeleton, flipX);
        animation.renderer.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.updatePosition();
    }

    public void delayedUpdate() {
    }

    public boolean onCollision(AnimatedGameObject b) {
        return false;
    }

    /**
     * Fixed 20 by 20 box around position: at (100, 50) it gives left 90, right 110, top 40 and
     * bottom 60.
     */
    public void updateObjectBounds() {
        left = position.x - 10.0f;
        right = position.x + 10.0f;
        top = position.y - 10.0f;
        bottom = position.y + 10.0f;
    }
}
