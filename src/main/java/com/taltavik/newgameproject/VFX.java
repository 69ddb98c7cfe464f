/*
 * Pooled Spine visual effects. The createVFX overloads fill in default arguments and lead into one
 * factory, which takes a VFX from the shared pool, sets it up at a point or bone with rotation,
 * scale, flip and tint, and adds it to LevelManager. Each pooled instance builds its own
 * SpineAnimation once and reuses it on every use. While alive, update follows its bone if asked,
 * moves by its velocity and moves against the camera formation's speed override. The first
 * animation completion notifies the caller and marks the effect for removal, and onDestroy returns
 * it to the pool.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.SpineSkeleton;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.core.ObjectList;
import app.core.PlatformService;

public class VFX extends com.taltavik.gamemanager.AnimatedGameObject {
    /**
     * Animation ids are hashes of Spine animation names, passed as the type to setAnimation in
     * initialize.
     */
    public static final int BULLET_HEAVY_GUN_1 = PlatformService.hashString("bullet_heavyGun_1");
    public static final int BULLET_HEAVY_GUN_2 = PlatformService.hashString("bullet_heavyGun_2");
    public static final int BULLET_HEAVY_GUN_3 = PlatformService.hashString("bullet_heavyGun_3");
    public static final int BULLET_HEAVY_GUN_4 = PlatformService.hashString("bullet_heavyGun_4");
    public static final int BULLET_MACHINE_GUN_1 = PlatformService.hashString("bullet_machineGun_1");
    public static final int BULLET_MACHINE_GUN_2 = PlatformService.hashString("bullet_machineGun_2");
    public static final int BULLET_MACHINE_GUN_3 = PlatformService.hashString("bullet_machineGun_3");
    public static final int BULLET_MACHINE_GUN_4 = PlatformService.hashString("bullet_machineGun_4");
    public static final int BULLET_PISTOL_GUN_1 = PlatformService.hashString("bullet_pistolGun_1");
    public static final int BULLET_PISTOL_GUN_2 = PlatformService.hashString("bullet_pistolGun_2");
    public static final int BULLET_PISTOL_GUN_3 = PlatformService.hashString("bullet_pistolGun_3");
    public static final int BULLET_PISTOL_GUN_4 = PlatformService.hashString("bullet_pistolGun_4");
    public static final int GRENADE = PlatformService.hashString("grenade");
    public static final int GROUND_EXPLOSION = PlatformService.hashString("groundExplosion");
    public static final int IN_AIR_EXPLOSION = PlatformService.hashString("inAirExplosionBIG");
    public static final int LAUNCHER_EXPLOSION = PlatformService.hashString("launcherExplosion");
    public static final int NORMAL_EXPLOSION_1 = PlatformService.hashString("normalExplosion1");
    public static final int SMALL_BLAST = PlatformService.hashString("smallBlast");
    public static final int SMALL_BLAST_2 = PlatformService.hashString("smallBlast1");
    public static final int SMALL_BLAST_3 = PlatformService.hashString("smallBlast2");
    public static final int SMOKEY = PlatformService.hashString("smokey");
    public static final int GRENADE_2 = PlatformService.hashString("grenade2");
    public static final int PLAYER_JUMP_STAND = PlatformService.hashString("playerJumpStand");
    public static final int PLAYER_JUMP_FORWARD = PlatformService.hashString("playerJumpForward");
    public static final int PLAYER_LAND = PlatformService.hashString("playerLand");
    public static final int POD_LAND = PlatformService.hashString("podLand");
    public static final int PLAYER_RUN_1 = PlatformService.hashString("playerRunParticle1");
    public static final int PLAYER_RUN_2 = PlatformService.hashString("playerRunParticle2");
    public static final int PLAYER_RUN_3 = PlatformService.hashString("playerRunParticle3");
    public static final int PLAYER_RUN_4 = PlatformService.hashString("playerRunParticle4");
    public static final int PLAYER_RUN_5 = PlatformService.hashString("playerRunParticle5");
    public static final int SMASHER_IMPACT = PlatformService.hashString("smasher_Impact");
    public static final int SMOKEY_1 = PlatformService.hashString("smokey1");
    public static final int BLOOD_BIG_GUY = PlatformService.hashString("blood_bigGuy");
    public static final int BLOOD_FAT_GUY = PlatformService.hashString("blood_fatGuy");
    public static final int BLOOD_SMALL_GUY_1 = PlatformService.hashString("blood_smallGuy1");
    public static final int BLOOD_SMALL_GUY_2 = PlatformService.hashString("blood_smallGuy2");
    public static final int PLAYER_IN = PlatformService.hashString("in");
    public static final int PLAYER_OUT = PlatformService.hashString("out");
    public static final int GO = PlatformService.hashString("go");
    /**
     * Filled with 100 instances by initVFXPool; null before that and after either teardown method.
     */
    public static com.taltavik.gamemanager.ObjectPool pool;

    private com.taltavik.gamemanager.SpineAnimation vfxAnimation;

    /**
     * Re-entry guard for _deallocateClass.
     */
    boolean blockDeallocation = false;
    public static final int BLOOD_BIG = PlatformService.hashString("blood_big");
    public static final int BLOOD_SPLASH_BIG = PlatformService.hashString("blood_splash_big");

    /**
     * Assigned in the static block below: SPAWN_EFFECT_X holds the "ray_vertical" hash and
     * SPAWN_EFFECT_Y the "ray_horizontal" hash.
     */
    public static int SPAWN_EFFECT_X;
    public static int SPAWN_EFFECT_Y;
    private com.esotericsoftware.spine.Bone bone;
    private com.taltavik.gamemanager.GameEntity caller;
    /**
     * Receives the flipY argument of createVFX, and update applies it through
     * SpineSkeleton.setFlipX.
     */
    private boolean flipX;
    /**
     * When true, update moves the effect to the bone every frame, so a bone must be supplied.
     */
    private boolean moveWithBone;
    private float offset;
    public boolean isImpVFX = false;

    static {
        int hashString = PlatformService.hashString("ray_vertical");
        SPAWN_EFFECT_X = hashString;
        SPAWN_EFFECT_Y = PlatformService.hashString("ray_horizontal");
    }


    /**
     * Vector overloads copy x and y at call time, so moving the vector later does not move the
     * effect. Arguments left out default to rotation 0, scale 1, no flip and an opaque white tint.
     */
    public static VFX createVFX(int type, com.taltavik.gamemanager.Vector22 position, boolean moveWithBone, int track, com.taltavik.gamemanager.GameEntity caller) {
        return createVFX(type, position.x, position.y, moveWithBone, track, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static VFX createVFX(int type, com.taltavik.gamemanager.Vector22 position, boolean moveWithBone, int track, float rotation, float scaleX, com.taltavik.gamemanager.GameEntity caller) {
        return createVFX(type, position.x, position.y, moveWithBone, track, rotation, scaleX, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static VFX createVFX(int type, com.taltavik.gamemanager.Vector22 position, boolean moveWithBone, int track, float rotation, float scaleX, boolean flipY, com.taltavik.gamemanager.GameEntity caller) {
        return createVFX(type, position.x, position.y, moveWithBone, track, rotation, scaleX, flipY, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static VFX createVFX(int type, float x, float y, boolean moveWithBone, int track, com.taltavik.gamemanager.GameEntity caller) {
        return createVFX(type, x, y, moveWithBone, track, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static VFX createVFX(int type, float x, float y, int track, com.taltavik.gamemanager.GameEntity caller) {
        return createVFX(type, x, y, false, track, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static VFX createVFX(int type, float x, float y, int track, float scaleX, com.taltavik.gamemanager.GameEntity caller) {
        return createVFX(type, x, y, false, track, 0.0f, scaleX, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    /**
     * Byte colour channels are scaled to 0..1: r = 255 gives 1.0 and r = 128 gives about 0.502.
     */
    public static VFX createVFX(int type, float x, float y, boolean moveWithBone, int track, float rotation, float scaleX, int r, int g, int b, int a, com.taltavik.gamemanager.GameEntity caller) {
        return createVFX(type, x, y, moveWithBone, track, rotation, scaleX, false, r / 255.0f, g / 255.0f, b / 255.0f, a / 255.0f, caller);
    }

    /**
     * Every position-based overload ends here, which passes no bone, autoScaleAnimation true and
     * isOnTop false.
     */
    public static VFX createVFX(int type, float x, float y, boolean moveWithBone, int track, float rotation, float scaleX, boolean flipY, float r, float g, float b, float alpha, com.taltavik.gamemanager.GameEntity caller) {
        return createVFX(type, x, y, moveWithBone, track, rotation, scaleX, flipY, r, g, b, alpha, null, caller, true, false);
    }

    public static VFX createVFX(int type, float x, float y, boolean moveWithBone, int track, float rotation, float scaleX, com.badlogic.gdx.graphics.Color color, com.taltavik.gamemanager.GameEntity caller) {
        return createVFX(type, x, y, moveWithBone, track, rotation, scaleX, false, color.r, color.g, color.b, color.a, caller);
    }

    public static VFX createVFX(int type, float x, float y, boolean moveWithBone, int track, float rotation, float scaleX, com.taltavik.gamemanager.GameEntity caller) {
        return createVFX(type, x, y, moveWithBone, track, rotation, scaleX, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static VFX createVFX(int type, float x, float y, boolean moveWithBone, int track, float rotation, float scaleX, boolean flipY, com.taltavik.gamemanager.GameEntity caller) {
        return createVFX(type, x, y, moveWithBone, track, rotation, scaleX, flipY, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    /**
     * Bone overloads pass 0,0 as the position, which initialize replaces with the bone's world
     * position.
     */
    public static VFX createVFX(int type, com.esotericsoftware.spine.Bone bone, boolean moveWithBone, int track, com.taltavik.gamemanager.GameEntity caller) {
        return createVFX(type, 0.0f, 0.0f, moveWithBone, track, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, bone, caller, true, false);
    }

    public static VFX createVFX(int type, com.esotericsoftware.spine.Bone bone, boolean moveWithBone, int track, boolean flipY, com.taltavik.gamemanager.GameEntity caller) {
        return createVFX(type, 0.0f, 0.0f, moveWithBone, track, 0.0f, 1.0f, flipY, 1.0f, 1.0f, 1.0f, 1.0f, bone, caller, true, false);
    }

    public static VFX createVFX(int type, com.esotericsoftware.spine.Bone bone, boolean moveWithBone, int track, float scaleX, com.taltavik.gamemanager.GameEntity caller) {
        return createVFX(type, 0.0f, 0.0f, moveWithBone, track, 0.0f, scaleX, false, 1.0f, 1.0f, 1.0f, 1.0f, bone, caller, true, false);
    }

    public static VFX createVFX(int type, com.esotericsoftware.spine.Bone bone, boolean moveWithBone, int track, com.taltavik.gamemanager.GameEntity caller, boolean autoScaleAnimation) {
        return createVFX(type, 0.0f, 0.0f, moveWithBone, track, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, bone, caller, true, autoScaleAnimation);
    }

    /**
     * Logs and returns null when the pool has no free instance, so callers must check the result.
     * initVFXPool must have run so that pool is set. The instance is set up before it is added to
     * LevelManager, so the returned object is already live.
     */
    public static VFX createVFX(int type, float x, float y, boolean moveWithBone, int track, float rotation, float scaleX, boolean flipY, float r, float g, float b, float a, com.esotericsoftware.spine.Bone bone, com.taltavik.gamemanager.GameEntity caller, boolean autoScaleAnimation, boolean isOnTop) {
        VFX animatedGameObject = (VFX) pool.obtain(VFX.class);
        if (animatedGameObject == null) {
            app.debug.DebugManager.log("VFX Pool Empty");
            return null;
        }

        animatedGameObject.initialize(type, x, y, moveWithBone, track, rotation, scaleX, flipY, r, g, b, a, bone, caller, autoScaleAnimation, isOnTop);
        animatedGameObject.gameObject = null;
        
        com.taltavik.gamemanager.LevelManager.getInstance().addEntity(animatedGameObject);
        return animatedGameObject;
    }

    /**
     * Deallocates each non-null entry of every list in the pool, clears the lists and disposes the
     * pool. Each entry is cast to VFX, so the pool must hold only VFX objects.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] arrayCopy = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList bfgArrayList = (ObjectList) arrayCopy[i];
                for (int j = 0; j < bfgArrayList.size(); j++) {
                    if (bfgArrayList.get(j) != null) ((VFX) bfgArrayList.get(j))._deallocateClass();
                }
                bfgArrayList.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    /**
     * Hands the current pool to BaseBullet.registerPool under VFX.class and drops this class's
     * reference, so createVFX needs initVFXPool again before the next effect.
     */
    public static void deallocateVFXPool() {
        app.bullet.BaseBullet.registerPool(pool, VFX.class);

        pool = null;
    }

    /**
     * Builds the pool and fills it with 100 instances through the no-argument constructor. A
     * failure is logged, and the stack trace is printed only with debug logging. The pool stays
     * assigned even if populate throws partway.
     */
    public static void initVFXPool() {
        try {
            pool = new com.taltavik.gamemanager.ObjectPool();
            pool.populate(VFX.class, 100);
        } catch (Exception e2) {
            app.debug.DebugManager.log("Error creating VFX Pool");
            if (GameConfigManager.debugLogging) e2.printStackTrace();
        }
    }

    /**
     * The pool creates instances through this constructor. It builds the instance's
     * SpineAnimation, so AnimationIds.vfxAnim must be loaded first.
     */
    public VFX() {

        super(422);
        initialize();
    }

    /**
     * Resets a pooled instance for a new use; a bone, when given, overrides x and y.
     */
    private void initialize(int type, float x, float y, boolean moveWithBone, int track, float rotation, float scaleX, boolean flipY, float r, float g, float b, float a, com.esotericsoftware.spine.Bone bone2, com.taltavik.gamemanager.GameEntity caller, boolean autoScaleAnimation, boolean isOnTop) {
        if (bone2 != null) {
            this.position.x = bone2.getWorldX();
            this.position.y = bone2.getWorldY();
        } else {
            this.position.x = x;
            this.position.y = y;
        }

        velocity.set(0.0f, 0.0f);

        this.moveWithBone = moveWithBone;
        bone = bone2;
        this.type = type;
        this.setScale(scaleX);
        this.rotation = rotation;
        flipX = flipY;
        this.caller = caller;
        // caller is dereferenced here, so every createVFX call must pass a non-null caller.
        this.drawOrder = caller.drawOrder + 1.0f;


        animation = vfxAnimation;
        // The setup pose clears the pose left by the previous use before the new animation starts
        // looping on the given track.
        animation.renderer.skeleton.setToSetupPose();
        animation.setAnimation(type, true, track);
        tintColor.set(r, g, b, a);
        animation.renderer.skeleton.setColor(tintColor);

        this.updateObjectBounds();

        setVolume();

        animation.updatePosition();
        animation.updatePosition();

        // Clears a removal flag that a previous use may have left.
        setRemove(false);

        // Platform types 500 and 524 make the effect a world entity; every other platform marks it
        // as a GUI entity.
        switch (com.taltavik.gamemanager.GameManager.currentCanvas.platformType) {
            case 500:
            case 524:
                isGUIEntity = false;

                break;
            default:
                isGUIEntity = true;
                break;
        }

    }

    private void removeVFX() {
        setRemove(true);
    }

    /**
     * The guard blocks a second entry while this one runs, for example when the caller's
     * deallocation leads back here. Deallocation passes on to the caller, then drops the bone and
     * the animation.
     */
    public void _deallocateClass() {
        if (blockDeallocation) return;
        blockDeallocation = true;
        if (caller != null) caller._deallocateClass();
        caller = null;
        bone = null;
        if (vfxAnimation != null) vfxAnimation.clearState();
        vfxAnimation = null;
        super._deallocateClass();

        blockDeallocation = false;
    }

    public void animationEvent(int trackID, float aTimeTh, String Event) {
        if (caller != null) caller.onVFXEvent(this, trackID, aTimeTh, Event);
    }

    /**
     * The caller is told first, then the effect marks itself for removal.
     */
    public void animationStateComplete(int loopCount) {
        if (caller != null) caller.onVFXComplete(this, loopCount);

        removeVFX();
    }

    public void initialize() {
        vfxAnimation = new com.taltavik.gamemanager.SpineAnimation(this, AnimationIds.vfxAnim);
    }

    /**
     * Only the centre point is tested against the camera rectangle.
     */
    public boolean areObjectBoundsInsideRect_forSound(com.taltavik.gamemanager.Rect cameraRect) {
        return cameraRect.contains(position);
    }

    /**
     * Always true, so the effect is never culled by the camera rectangle; shouldUpdateObject
     * likewise keeps it updating off-screen.
     */
    public boolean areObjectBoundsInsideRect(com.taltavik.gamemanager.Rect cameraRect) {
        return true;
    }

    /**
     * Drops only the caller reference; the animation stays for reuse.
     */
    public void deallocate() {
        caller = null;
    }

    /**
     * Returns this instance to the pool, which must still exist at that point.
     */
    public void onDestroy() {
        pool.release(this);
    }

    public void paint(PolygonSpriteBatch spriteBatch, com.taltavik.gamemanager.Vector22 point) {

        com.taltavik.platform.SpineSkeleton.drawWithLayer(spriteBatch, animation.renderer.skeleton, point);
    }

    public void resetGameObject() {
        velocity.set(0.0f, 0.0f);
    }

    public void setVelocity(float vX, float vY) {
        velocity.x = vX;
        velocity.y = vY;
    }

    /**
     * Effects are kept out of spatial cells.
     */
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    public boolean shouldRemove() {
        return super.shouldRemove();
    }

    public boolean shouldUpdateObject(com.taltavik.gamemanager.Rect cameraRect) {
        return true;
    }

    /**
     * When following a bone, the position is reset to the bone each frame before the other moves
     * are applied, so those moves do not build up.
     */
    public void update() {
        if (moveWithBone == true) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }

        position.x += velocity.x * deltaTime;
        SpineSkeleton.setFlipX(animation.renderer.skeleton, flipX);
        animation.renderer.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.updatePosition();

        // Subtracts the camera formation's speed override, scaled by deltaTime.
        if (CameraFollowFormation.getInstance() != null) {
            position.x -= CameraFollowFormation.getInstance().speedOverride.x * deltaTime;
            position.y -= CameraFollowFormation.getInstance().speedOverride.y * deltaTime;
        }

        position.y += velocity.y;
    }

    public boolean onCollision(com.taltavik.gamemanager.AnimatedGameObject b) {
        return false;
    }

    /**
     * A fixed 20 by 20 box around the position: at (300, 200) it gives left 290, right 310, top
     * 190, bottom 210.
     */
    public void updateObjectBounds() {
        float hw = 10.0f;
        float hh = 10.0f;
        left = position.x - hw;
        right = position.x + hw;
        top = position.y - hh;
        bottom = position.y + hh;
    }

    public void delayedUpdate() {
    }
}
