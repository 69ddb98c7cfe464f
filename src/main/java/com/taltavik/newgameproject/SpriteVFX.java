/*
 * Spawns and runs short-lived sprite-frame effects from a fixed pool, with static tables keyed by
 * the hash of a normalized sprite path. initVFXPool must run first: it fills the pool with 250
 * instances and builds the per-type animation time, rotation and scale tables. loadSpriteFrame
 * caches a type's frames under the same hash, and a type with no cached frames gets no animation.
 * Every createVFX overload ends in one of the two full overloads, which take an instance from the
 * pool, initialize it and add it to LevelManager. Each frame the effect follows its bone, moves
 * and is painted; when its animation completes it notifies its caller and is flagged for removal,
 * and onDestroy returns it to the pool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SpriteAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;
import app.bullet.BaseBullet;
import app.core.ObjectMap;
import app.core.ObjectList;
import app.core.SpriteFrame;
import app.debug.DebugManager;

import java.io.IOException;
import app.core.PlatformService;

/**
 * Effect instance that is reused through the pool, so initialize must reset every per-spawn field.
 */
public class SpriteVFX extends AnimatedGameObject {
    public static ObjectMap animTime;
    public static ObjectPool pool;
    public static ObjectMap regularRotation;
    public static ObjectMap scaleTable;
    public static ObjectMap spriteFramesLoaded;
    /**
     * Extra position offsets per type hash, created eagerly, unlike the other tables; a missing
     * entry means an offset of 0.
     */
    private static ObjectMap offsetArrY = new ObjectMap();
    private static ObjectMap offsetArrX = new ObjectMap();
    public boolean isImpVFX = false;
    private Bone bone;
    private float offset;
    private float offsetX;
    private float offsetY;
    private boolean moveWithBone;
    private boolean flipX;
    public int loopCount;
    private GameEntity caller;
    /**
     * Re-entry guard for _deallocateClass while it cascades into the caller.
     */
    boolean blockDeallocation = false;

    public SpriteVFX() {
        super(433);
        initialize();
        // Setting this makes shouldUpdateGridCell return false, so effects are kept out of grid
        // updates.
        ignoreGridOperations = true;
    }

    /**
     * Tears down every pooled effect, including ones still in play, then clears the frame cache
     * and drops the pool, so a later initVFXPool builds a new one.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] socketArr = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList li = ((ObjectList) socketArr[i]);
                for (int j = 0; j < li.size(); j++) {
                    if (li.get(j) != null) {
                        ((SpriteVFX) li.get(j))._deallocateClass();
                    }
                }
                // Each list is emptied after its members are deallocated, so the disposed pool
                // holds no stale effects.
                li.clear();
            }
            pool.dispose();
        }

        if (spriteFramesLoaded != null) {
            spriteFramesLoaded.clear();
        }
        pool = null;
    }

    /**
     * Takes the draw order from caller, or keeps the instance's current draw order when caller is
     * null. Returns null when the pool has nothing left, so callers must
     * handle a null result.
     */
    public static SpriteVFX createVFX(int type, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX, float red, float green, float blue, float alpha, Bone bone, GameEntity caller, int animationTime) {
        SpriteVFX vfx = (SpriteVFX) pool.obtain(SpriteVFX.class);
        if (vfx == null) {
            DebugManager.log("Sprite Pool Empty");
            return null;
        }
        vfx.initialize(type, x, y, moveWithBone, loopCount, rotation, scale, flipX, red, green, blue, alpha, bone, caller, animationTime, caller != null ? caller.drawOrder : vfx.drawOrder);
        vfx.gameObject = null;
        LevelManager.getInstance().addEntity(vfx);
        return vfx;
    }

    /**
     * Hands the pool over to BaseBullet.registerPool and forgets it here; createVFX cannot be used
     * again until initVFXPool rebuilds the pool.
     */
    public static void deallocateVFXPool() {
        BaseBullet.registerPool(pool, SpriteVFX.class);
        pool = null;
    }

    /**
     * With animationTime -1 the table decides: a sprite under the smallBlast path gives 700, a
     * type found in neither lookup gives 600, and any other value such as 400 is returned
     * unchanged.
     */
    private int getAnimationTime(int type, int animationTime) {
        if(animationTime == -1){
            if (animTime.get(type) != null) {
                return (int) animTime.get(type);
            } else if (animTime.get(PlatformService.hashString("Images/Sprites/" + PlatformService.getCachedString(type)))!=null){
                return (int) animTime.get(PlatformService.hashString("Images/Sprites/" + PlatformService.getCachedString(type)));
            }
            return 600;
        } else{
            return animationTime;
        }
    }

    /**
     * Offsets are stored as ints, so an entry is cast back before use.
     */
    private float getOffsetX(int type) {
        if (offsetArrX != null && offsetArrX.get(type) != null) {
            return (int) offsetArrX.get(type);
        } else {
            return 0;
        }
    }

    /**
     * For fire_smoke this gives -55, so that effect spawns 55 units above or below the given
     * point, depending on the y axis direction.
     */
    private float getOffsetY(int type) {
        if (offsetArrY != null && offsetArrY.get(type) != null) {
            return (int) offsetArrY.get(type);
        } else {
            return 0;
        }
    }

    /**
     * Runs only while pool is null, so a second call leaves the current pool and tables unchanged.
     * Any exception is logged, and the stack trace is printed only in debug logging.
     */
    public static void initVFXPool() {
        try {
            if (pool == null) {
                pool = new ObjectPool();
                // A fixed count of 250: once all are in use, createVFX returns null instead of
                // growing the pool.
                pool.populate(SpriteVFX.class, 250);

                spriteFramesLoaded = new ObjectMap();
                animTime = new ObjectMap();
                regularRotation = new ObjectMap();
                scaleTable = new ObjectMap();

                animTime.put(PlatformService.hashString(GeometryUtils.normalizePath("Images/Sprites/ribbonBlast/ribbonBlast")), 700);
                animTime.put(PlatformService.hashString(GeometryUtils.normalizePath("Images/Sprites/smallBlast/smallBlast")), 700);
                animTime.put(PlatformService.hashString(GeometryUtils.normalizePath("Images/Sprites/smallBlast/smallBlast1")), 700);
                animTime.put(PlatformService.hashString(GeometryUtils.normalizePath("Images/Sprites/smallBlast/smallBlast2")), 700);
                animTime.put(PlatformService.hashString(GeometryUtils.normalizePath("Images/Sprites/smallBlast/smallBlast3")), 700);
                animTime.put(PlatformService.hashString(GeometryUtils.normalizePath("Images/Sprites/medium/medium1")), 700);
                animTime.put(PlatformService.hashString(GeometryUtils.normalizePath("Images/Sprites/medium/medium2")), 700);
                animTime.put(PlatformService.hashString(GeometryUtils.normalizePath("Images/Sprites/medium/medium3")), 700);
                animTime.put(PlatformService.hashString(GeometryUtils.normalizePath("Images/Sprites/big/big1")), 700);
                animTime.put(PlatformService.hashString(GeometryUtils.normalizePath("Images/Sprites/gaint/gaint1")), 700);
                animTime.put(PlatformService.hashString(GeometryUtils.normalizePath("Images/Sprites/fire_smoke/fire_smoke")), 700);
                offsetArrX.put(PlatformService.hashString(GeometryUtils.normalizePath("Images/Sprites/fire_smoke/fire_smoke")), 0);
                offsetArrY.put(PlatformService.hashString(GeometryUtils.normalizePath("Images/Sprites/fire_smoke/fire_smoke")), -55);

                // Types listed here keep the rotation the caller passes; every other type gets a
                // random rotation in initialize.
                regularRotation.put(PlatformService.hashString(GeometryUtils.normalizePath("Images/Sprites/gaint/gaint1")), 1);
                regularRotation.put(PlatformService.hashString(GeometryUtils.normalizePath("Images/Sprites/fire_smoke/fire_smoke")), 1);
                regularRotation.put(PlatformService.hashString(GeometryUtils.normalizePath("Images/Sprites/ribbonBlast/ribbonBlast")), 1);

                // All entries are 1f, so right now these types keep the caller's scale; a missing
                // entry also multiplies by 1.
                scaleTable.put(PlatformService.hashString(GeometryUtils.normalizePath("Images/Sprites/ribbonBlast/ribbonBlast")), 1f);
                scaleTable.put(PlatformService.hashString(GeometryUtils.normalizePath("Images/Sprites/medium/medium1")), 1f);
                scaleTable.put(PlatformService.hashString(GeometryUtils.normalizePath("Images/Sprites/medium/medium2")), 1f);
                scaleTable.put(PlatformService.hashString(GeometryUtils.normalizePath("Images/Sprites/medium/medium3")), 1f);
                scaleTable.put(PlatformService.hashString(GeometryUtils.normalizePath("Images/Sprites/big/big1")), 1f);
                scaleTable.put(PlatformService.hashString(GeometryUtils.normalizePath("Images/Sprites/gaint/gaint1")), 1f);
                scaleTable.put(PlatformService.hashString(GeometryUtils.normalizePath("Images/Sprites/fire_smoke/fire_smoke")), 1f);

                animTime.put(PlatformService.hashString(GeometryUtils.normalizePath("Images/Sprites/smokeSlow1/smokeSlow1")), 600);
                animTime.put(PlatformService.hashString(GeometryUtils.normalizePath("Images/Sprites/smokeSlow2/smokeSlow2")), 600);
                animTime.put(PlatformService.hashString(GeometryUtils.normalizePath("Images/Sprites/smokeSlow3/smokeSlow3")), 600);
                animTime.put(PlatformService.hashString(GeometryUtils.normalizePath("Images/Sprites/smokeSlow4/smokeSlow4")), 600);
                animTime.put(PlatformService.hashString(GeometryUtils.normalizePath("Images/Sprites/smokeSlow5/smokeSlow5")), 600);
            }
        } catch (Exception e) {
            DebugManager.log("Error creating VFX Pool");
            if (GameConfigManager.debugLogging) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing before initVFXPool, because the cache is still null, and does nothing for a
     * path already cached. A failed load is printed only in debug logging and leaves the hash
     * unset, so a later call retries.
     */
    public static void loadSpriteFrame(String filepath) {
        filepath = GeometryUtils.normalizePath(filepath);
        int hash = PlatformService.hashString(filepath);
        if (spriteFramesLoaded != null && spriteFramesLoaded.get(hash) == null) {
            try {
                spriteFramesLoaded.put(hash, SpriteFrame.loadSprites(filepath));
            } catch (IOException e) {
                if (GameConfigManager.debugLogging) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void removeVFX() {
        this.setRemove(true);
    }

    @Override
    public void _deallocateClass() {
        if (blockDeallocation)
            return;
        // A call that comes back in while the caller is being deallocated returns at once instead
        // of looping.
        blockDeallocation = true;
        if (caller != null) {
            // Deallocating an effect also deallocates the entity that spawned it.
            caller._deallocateClass();
        }
        caller = null;
        bone = null;
        if (animation != null) animation.clearState();
        animation = null;
        animation = null;
        super._deallocateClass();
        // Cleared again at the end so the same pooled instance can be deallocated on a later use.
        blockDeallocation = false;
    }

    @Override
    public void animationStateComplete(int index) {
        if (caller != null) {
            caller.onSpriteVFXComplete(this, index);
        }
        this.removeVFX();
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect objectArea) {
        return objectArea.contains(position);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void deallocate() {
        caller = null;
    }

    @Override
    public void animationEvent(int eventIndex, float eventTime, String eventName) {

    }

    public void initialize() {

    }

    @Override
    public boolean onCollision(AnimatedGameObject gameObject) {
        return false;
    }

    @Override
    public void onDestroy() {
        // Returns the instance to the pool so createVFX can hand it out again.
        pool.release(this);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPos) {
        if (animation != null) {

            SpriteFrame frame = animation.frames[animation.currentAnimation][animation.trackIndex];
            // Top-left corner in screen space; for example, x 300, width 100 and camera x 50 give
            // 300 - 50 - 50 = 200.
            float centerX = (position.x - animation.getWidth() / 2 - cameraPos.x);
            float centerY = (position.y - animation.getHeight() / 2 - cameraPos.y);

            // The pivot is half the width and height, so the frame turns about its center.
            // Rotation is negated, and the 0..1 tint channels become 0..255, so 0.5 gives 127.
            Bitmap.drawFrameRotated(polygonSpriteBatch, frame, centerX, centerY, animation.getWidth() / 2, animation.getHeight() / 2, getScaleX(), getScaleY(), -rotation, (int) (tintColor.r * 255), (int) (tintColor.g * 255), (int) (tintColor.b * 255), (int) (tintColor.a * 255));
        }
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean shouldRemove() {
        return super.shouldRemove();
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return !ignoreGridOperations;
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        return true;
    }

    @Override
    public void resetGameObject() {
        velocity.set(0, 0);
    }

    /**
     * Sets velocity of the sprite
     */
    public void setVelocity(float x, float y) {
        this.velocity.x = x;
        this.velocity.y = y;
    }

    @Override
    public void update() {
        // moveWithBone only follows a non-null bone. Overloads that pass a null bone with
        // moveWithBone true keep their position.
        if (moveWithBone && bone != null) {
            this.position.x = (bone.getWorldX());
            this.position.y = (bone.getWorldY());
        }
        position.x += velocity.x * deltaTime;
        position.y += velocity.y * deltaTime;
        if (animation != null) {
            animation.updatePosition();
        }
        if (CameraFollowFormation.getInstance() != null){
        // Subtracts the formation's movement for this frame, moving the effect opposite to it.
        this.position.x -= CameraFollowFormation.getInstance().velocity.x * this.deltaTime;
        this.position.y -= CameraFollowFormation.getInstance().velocity.y * this.deltaTime;
        }
    }

    @Override
    public void updateObjectBounds() {
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }

    /**
     * The bone, when present, replaces x and y as the base position, and the type offsets are
     * added in both cases. Velocity, remove flag and tint are set again because the instance may
     * have been used before.
     */
    private void initialize(int type, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX, float red, float green, float blue, float alpha, Bone bone, GameEntity caller, int animationTime,float drawOrder) {

        if (bone != null) {
            position.x = bone.getWorldX() + getOffsetX(type);
            position.y = bone.getWorldY() + getOffsetY(type);
        } else {
            position.x = getOffsetX(type) + x;
            position.y = getOffsetY(type) + y;
        }
        velocity.set(0, 0);
        this.moveWithBone = moveWithBone;
        this.bone = bone;
        this.type = type;
        if (regularRotation.get(type) != null) {
            this.rotation = rotation;
        } else {
            // Whole degrees taken from PlatformService.randomIntBelow(360).
            this.rotation = PlatformService.randomIntBelow(360);
        }

        Float scaleX = (Float) scaleTable.get(type);
        float scaleToMultiplyX = 1;
        if (scaleX != null) {
            scaleToMultiplyX = scaleX;
        }

        // The table multiplier and the caller's scale combine; scale 2 with an entry of 1f gives
        // 2.
        setScale(scale * scaleToMultiplyX);

        this.flipX = flipX;
        this.caller = caller;
        this.drawOrder = drawOrder;

        SpriteFrame[] spriteFrames = (SpriteFrame[]) spriteFramesLoaded.get(type);
        // When frames were never loaded for this type, the effect only logs and no new animation
        // is created.
        if (spriteFrames == null) {
            DebugManager.log("SPRITE NOT LOADED: " + PlatformService.getCachedString(type));

        } else {
            animation = new SpriteAnimation(this);
            animation.setFrames(spriteFrames, getAnimationTime(type,animationTime));
            animation.setAnimation(0, true, loopCount);
        }
        tintColor.set(red, green, blue, alpha);
        updateObjectBounds();
        setVolume();
        setRemove(false);
        // isGUIEntity is false only for the two platform types checked here, and true for every
        // other one.
        isGUIEntity = !(GameManager.currentCanvas.platformType == 500
                || GameManager.currentCanvas.platformType == 524);
        this.loopCount = loopCount;
    }

    /**
     * Same as the other full overload, except the draw order is given directly instead of taken
     * from caller.
     */
    public static SpriteVFX createVFX(int type, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX, float red, float green, float blue, float alpha, Bone bone, GameEntity caller, int animationTime,float drawOrder) {
        SpriteVFX vfx = (SpriteVFX) pool.obtain(SpriteVFX.class);
        if (vfx == null) {
            DebugManager.log("Sprite Pool Empty");
            return null;
        }
        vfx.initialize(type, x, y, moveWithBone, loopCount, rotation, scale, flipX, red, green, blue, alpha, bone, caller, animationTime,drawOrder);
        vfx.gameObject = null;
        LevelManager.getInstance().addEntity(vfx);
        return vfx;
    }

    public static SpriteVFX createVFX(int type, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX, float red, float green, float blue, float alpha, GameEntity caller) {
        // Passes a null bone, so x and y are used, and -1 so the animation time comes from the
        // tables.
        return createVFX(type, x, y, moveWithBone, loopCount, rotation, scale, flipX, red, green, blue, alpha, null, caller, -1);
    }

    public static SpriteVFX createVFX(int type, float x, float y, int loopCount, GameEntity caller) {
        return createVFX(type, x, y, false, loopCount, 0, 1, false, 1, 1, 1, 1, caller);
    }

    public static SpriteVFX createVFX(int type, float x, float y, int loopCount, float scale, GameEntity caller) {
        return createVFX(type, x, y, false, loopCount, 0, scale, false, 1, 1, 1, 1, caller);
    }

    public static SpriteVFX createVFX(int type, Vector22 pos, boolean moveWithBone, int loopCount, GameEntity caller) {
        return createVFX(type, pos.x, pos.y, moveWithBone, loopCount, 0, 1, false, 1, 1, 1, 1, caller);
    }

    public static SpriteVFX createVFX(int type, Vector22 pos, boolean moveWithBone, int loopCount, float rotation, float scale, GameEntity caller) {
        return createVFX(type, pos.x, pos.y, moveWithBone, loopCount, rotation, scale, false, 1, 1, 1, 1, caller);
    }

    public static SpriteVFX createVFX(int type, Vector22 pos, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX, GameEntity caller) {
        return createVFX(type, pos.x, pos.y, moveWithBone, loopCount, rotation, scale, flipX, 1, 1, 1, 1, caller);
    }

    public static SpriteVFX createVFX(int type, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX, GameEntity caller) {
        return createVFX(type, x, y, moveWithBone, loopCount, rotation, scale, flipX, 1, 1, 1, 1, caller);
    }

    public static SpriteVFX createVFX(int type, float x, float y, boolean moveWithBone, int loopCount, GameEntity caller) {
        return createVFX(type, x, y, moveWithBone, loopCount, 0, 1, false, 1, 1, 1, 1, caller);
    }

    public static SpriteVFX createVFX(int type, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, GameEntity caller) {
        return createVFX(type, x, y, moveWithBone, loopCount, rotation, scale, false, 1, 1, 1, 1, caller);
    }

    public static SpriteVFX createVFX(int type, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, int red, int green, int blue, int alpha, GameEntity caller) {
        // Turns 0..255 channels into 0..1; 255 gives 1.0 and 128 gives about 0.502.
        return createVFX(type, x, y, moveWithBone, loopCount, rotation, scale, false, red / 255f, green / 255f, blue / 255f, alpha / 255f, caller);
    }

    public static SpriteVFX createVFX(int type, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, Color color, GameEntity caller) {
        return createVFX(type, x, y, moveWithBone, loopCount, rotation, scale, false, color.r, color.g, color.b, color.a, caller);
    }

    public static SpriteVFX createVFX(int type, Bone bone, boolean moveWithBone, int loopCount, GameEntity caller) {
        // The 0, 0 position is ignored while bone is non-null, because initialize places the
        // effect at the bone's world position.
        return createVFX(type, 0, 0, moveWithBone, loopCount, 0, 1, false, 1, 1, 1, 1, bone, caller, -1);
    }

    public static SpriteVFX createVFX(int type, Bone bone, boolean moveWithBone, int loopCount, boolean flipX, GameEntity caller) {
        return createVFX(type, 0, 0, moveWithBone, loopCount, 0, 1, flipX, 1, 1, 1, 1, bone, caller, -1);
    }

    public static SpriteVFX createVFX(int type, Bone bone, boolean moveWithBone, int loopCount, float scale, GameEntity caller) {
        return createVFX(type, 0, 0, moveWithBone, loopCount, 0, scale, false, 1, 1, 1, 1, bone, caller, -1);
    }

    /**
     * Only bone overload that can set an animation time directly instead of using the table
     * lookup.
     */
    public static SpriteVFX createVFX(int type, Bone bone, boolean moveWithBone, int loopCount, GameEntity caller, int animationTime) {
        return createVFX(type, 0, 0, moveWithBone, loopCount, 0, 1, false, 1, 1, 1, 1, bone, caller, animationTime);
    }


}
