/*
 * A pooled Spine smoke effect that plays one animation at a point or on a bone, then goes back to
 * the pool. initVFXPool fills a shared pool of 20 and has to run before createVFX. createVFX takes
 * an instance, sets it up through the private initialize and adds it to the level. When the
 * animation track completes, the effect flags itself for removal, and onDestroy releases it to the
 * pool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.SpineSkeleton;
import app.bullet.BaseBullet;
import app.debug.DebugManager;
import app.core.ObjectList;
import app.core.PlatformService;

public class SmokeTrailVFX extends AnimatedGameObject {


    public boolean isImpVFX = false;
    /**
     * Shared by all instances. It is null before initVFXPool, after deallocateVFXPool or
     * _deallocateStatic, and stays null if populate throws.
     */
    public static ObjectPool pool;
    private boolean moveWithBone;
    private boolean flipX;
    private Bone bone;
    private GameEntity caller;

    public static final int PLAYER_IN = PlatformService.hashString("in")    ;
    public static final int PLAYER_RUN_1 = PlatformService.hashString("trail1")    ;


    /**
     * Deallocates every instance in each pooled list, clears the lists, disposes the pool and
     * drops the reference.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] poolsArray = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList<SmokeTrailVFX> poolList = (ObjectList<SmokeTrailVFX>) poolsArray[i];
                for (int j = 0; j < poolList.size(); j++) {
                    if (poolList.get(j) != null) {
                        poolList.get(j)._deallocateClass();
                    }
                }
                poolList.clear();
            }
            pool.dispose();
        }
        pool = null;
    }
    /**
     * Guards _deallocateClass against re-entry while the caller chain is being deallocated.
     */
    boolean blockDeallocation = false;
    @Override
    public void _deallocateClass() {
        if(blockDeallocation) return;

        blockDeallocation = true; //prevents calls from the pool's object list from re-entering this method
        if (caller != null) {
            caller._deallocateClass();
        }
        caller = null;
        bone = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    public SmokeTrailVFX() {
        super(434);
        animation = new SpineAnimation(this, AnimationIds.smokeVfxAnim);
        initialize();
    }
    /**
     * Returns null and logs when no instance is free, so callers must check the result. Arguments
     * map by position: tagWithGun becomes moveWithBone, greenTrackIndex becomes the track and
     * isAlreadyRunning becomes the flipX flag.
     */
    public static SmokeTrailVFX createVFX(int typeOfSmokeVfx, float posX, float posY, boolean tagWithGun,
                               int greenTrackIndex, float angle, float scale, boolean isAlreadyRunning,
                               float red, float green, float blue, float alpha, Bone bone, GameEntity caller,
                               boolean isClockWise, boolean isTap) {
        SmokeTrailVFX vfx = ((SmokeTrailVFX) pool.obtain(SmokeTrailVFX.class));
        if (vfx == null) {
            DebugManager.log("SmokeVFX Pool Empty");
            return null;
        }
        vfx.initialize(typeOfSmokeVfx, posX, posY, tagWithGun, greenTrackIndex, angle, scale, isAlreadyRunning, red, green, blue, alpha,bone,caller,isClockWise,isTap);
        vfx.gameObject = null;
        LevelManager.getInstance().addEntity(vfx);
        return vfx;
    }



    public static void deallocateVFXPool() {
        // Hands the pool to BaseBullet's registry under this class and drops the local reference,
        // so createVFX needs initVFXPool to run again.
        BaseBullet.registerPool(pool, SmokeTrailVFX.class);
        pool = null;
    }

    public static void initVFXPool() {
        try {
            pool = new ObjectPool();
            pool.populate(SmokeTrailVFX.class, 20);
        } catch (Exception e) {
            DebugManager.log("Error creating Smoke Pool");
            if (GameConfigManager.debugLogging) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean shouldRemove() {
        return super.shouldRemove();
    }

    public void initialize(){

    }

    @Override
    public void animationEvent(int trackIndex, float loop, String name) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // The end of the track is the only removal trigger here; onDestroy then returns the
        // instance to the pool.
        removeVFX();
    }

    private void removeVFX() {
        setRemove(true);
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Always reported as in view and, with shouldUpdateObject, always updated, so effects keep
        // running off screen until their animation ends.
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect rect) {
        // Sound range is checked against the position point alone.
        return rect.contains(position);
    }

    @Override
    public void deallocate() {
        caller = null;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(AnimatedGameObject go) {
        return false;
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPos) {
        SpineSkeleton.drawWithLayer(polygonSpriteBatch, animation.renderer.skeleton, cameraPos);
    }


    @Override
    public void resetGameObject() {
        velocity.set(0.0f, 0.0f);
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public void update() {
        // When following a bone, the bone overwrites the position each frame before velocity and
        // the camera offset are applied.
        if (moveWithBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }

        position.x += velocity.x * deltaTime;

        SpineSkeleton.setFlipX(this.animation.renderer.skeleton, this.flipX);

        this.animation.renderer.skeleton.getRootBone().setScale(getScaleX(), getScaleY());


        this.animation.updatePosition();
        // Subtracts the formation's speed override, scaled by deltaTime, on both axes, but only
        // when a formation instance exists.
        if(CameraFollowFormation.getInstance() != null) {
            position.x -= CameraFollowFormation.getInstance().speedOverride.x * deltaTime;
            position.y -= CameraFollowFormation.getInstance().speedOverride.y * deltaTime;
        }

    }

    @Override
    public void updateObjectBounds() {
        // Bounds are a fixed 20 by 20 box around the position, whatever the animation's size.
        this.left = this.position.x - 10;
        this.right = this.position.x + 10;
        this.top = this.position.y - 10;
        this.bottom = this.position.y + 10;
    }

    private void initialize(int typeOfShellVFX, float posX, float posY, boolean moveWithBone, int trackIndex, float rotation,
                            float scaleX, boolean flipX, float r, float g, float b, float a, Bone bone, GameEntity caller,
                            boolean isClockWise, boolean isTap) {

        // The bone, when given, supplies the start position; posX and posY apply only when bone is
        // null.
        if (bone != null) {
            this.position.x = bone.getWorldX();
            this.position.y = bone.getWorldY();
        } else {
            this.position.x = posX;
            this.position.y = posY;
        }
        this.velocity.set(0.0f, 0.0f);

        this.moveWithBone = moveWithBone;
        this.bone = bone;
        this.type = typeOfShellVFX;
        this.setScale(scaleX);
        this.rotation = rotation;
        this.flipX = flipX;
        this.caller = caller;
        // caller must be non-null here, and the effect draws one layer above it.
        this.drawOrder = caller.drawOrder + 1;

        // Resetting to the setup pose clears bone state left over from this pooled instance's
        // previous use.
        animation.renderer.skeleton.setToSetupPose();
        animation.setAnimation(typeOfShellVFX, true, trackIndex);

        tintColor.set(r, g, b, a);
        this.animation.renderer.skeleton.setColor(this.tintColor);
        updateObjectBounds();
        setVolume();
        animation.updatePosition();
        animation.updatePosition();
        // Clears the removal flag set in the instance's previous use, so the level keeps it.
        setRemove(false);
        int platform = GameManager.currentCanvas.platformType;
        // Platform types 500 and 524 treat it as a world entity; every other platform marks it as
        // a GUI entity.
        isGUIEntity = (platform == 500 || platform == 524) ? false : true;

    }

    /**
     * Uses origin 0,0 unless the bone supplies a position, with no rotation, scale 1, no flip and
     * an opaque white tint.
     */
    public static SmokeTrailVFX createVFX(int typeOfShellVFX, Bone bone, boolean moveWithBone, int trackIndex, GameEntity caller){
        return createVFX(typeOfShellVFX, 0, 0, moveWithBone, trackIndex, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, bone, caller, true, false);
    }
}
