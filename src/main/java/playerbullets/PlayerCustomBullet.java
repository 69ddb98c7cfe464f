/*
 * Pooled projectile configured per shot from a TrailSettings record; FireGunBullet uses it for its
 * flame shots. spawn takes an instance from the pool, resets it through initFromData and registers
 * it with the level, or logs and returns null when the pool is empty. Two Spine animations are
 * built once per instance, and initFromData picks the additive or normal one for each shot. On
 * destruction it drops its collider, and under some conditions plays a small blast at its blood
 * bone.
 */
package playerbullets;

import app.bullet.BaseBullet;
import app.bullet.BulletSteering;
import app.bullet.TrailSettings;
import app.core.ObjectList;
import collision.BoundedCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BaseAnimator;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.LevelObjectLoader;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.SpineSkeleton;

public class PlayerCustomBullet extends BaseBullet {

    /**
     * Holds the normal animation, since the animation field is switched between it and
     * additiveAnimation on every spawn.
     */
    public BaseAnimator normalAnimation;
    /**
     * Set from the spawn data; when true the bullet falls under gravity.
     */
    public boolean explodeOnEnd = false;

    public boolean isDeallocating = false;

    public PlayerCustomBullet() {
        super(117, 1);
        this.additiveAnimation = new SpineAnimation(this, AnimationIds.playerBulletAnim);
        // The normal animation starts as the active one.
        this.normalAnimation = this.animation = new SpineAnimation(this, AnimationIds.playerBulletAnim);
        if (animation.renderer != null) bloodBone = animation.renderer.skeleton.findBone("bloodBone");
    }

    public static ObjectPool pool;
    public static PlayerCustomBullet spawn(TrailSettings d) {
        // May return null when no instance is free; callers must handle that result.
        PlayerCustomBullet bullet = (PlayerCustomBullet) pool.obtain(PlayerCustomBullet.class);
        if(bullet == null) {
            logBulletPoolEmpty("PlayerCustomBullet");
            return null;
        }
        bullet.initFromData(d);
        // Registers the bullet only after initialisation, so the level never sees a
        // half-configured bullet.
        LevelObjectLoader.registerEntityAndGameObject(LevelManager.getInstance(), bullet, null);
        return bullet;
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] pooledObjects = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList objArray = (ObjectList) pooledObjects[i];
                for (int j = 0; j < objArray.size(); j++) {
                    if (objArray.get(j) != null) ((PlayerCustomBullet) objArray.get(j))._deallocateClass();
                }
                objArray.clear();
            }
            pool.dispose();
        }
        pool = null;
    }
    public static void _initStatic() {
        pool = null;
    }

    @Override public void animationEvent(int trackIndex, float deltaTime, String event)
    {

    }

    @Override public void animationStateComplete(int trackIndex)
    {

    }

    @Override
    public void updateBullet() {
        // Gravity is applied only to explode-on-end bullets, before the move, so it affects this
        // update's motion.
        if (this.explodeOnEnd) this.applyGravity();
        BulletSteering.moveForward(this);


    }

    @Override
    public void paintBullet(PolygonSpriteBatch spriteBatch, Vector22 cameraDrawOffset) {
        SpineSkeleton.drawWithLayer(spriteBatch, this.animation.renderer.skeleton, cameraDrawOffset);
    }

    @Override
    public void onHit(AnimatedGameObject gameObject) { }

    @Override
    public void onCollided(AnimatedGameObject gameObject) { }

    @Override
    public void onDestroyed() {
        // Dropping the collider stops further hits; initFromData builds a new one on the next
        // spawn.
        this.collision = null;
        this.isDestroyed = true;
        // The blast plays only if no impact VFX is active, the bullet is not out of bounds, it has
        // no trail VFX id, and it still overlaps objectRemoveRect.
        if (this.activeImpactVFX == null && !this.isOutOfBounds && this.trailVfxId == 0) {
            if(GeometryUtils.rectOverlaps(this, LevelManager.objectRemoveRect))
                VFX.createVFX(VFX.SMALL_BLAST, this.bloodBone.getWorldX(), this.bloodBone.getWorldY(), 1,this);
        }
    }

    @Override
    public void _deallocateClass() {
        if (this.isDeallocating) return;
        this.isDeallocating = true;
        // Disposes the normal animation; the rest is torn down by super._deallocateClass.
        if (this.normalAnimation != null) this.normalAnimation.dispose();
        this.normalAnimation = null;
        super._deallocateClass();
        this.isDeallocating = false;
    }

    public void initFromData(TrailSettings customBulletData) {
        // Base state is reset first, so the values below overwrite it rather than being
        // overwritten by it.
        this.initialize();
        if (customBulletData.additive) {
            this.animation = this.additiveAnimation;
            this.isAdditiveAnim = true;
        } else {
            this.animation = this.normalAnimation;
            this.isAdditiveAnim = false;
        }

        // Resets the skeleton pose left over from the instance's previous use.
        this.animation.renderer.skeleton.setToSetupPose();
        this.copyFromConfig(customBulletData);

        // The direction is packed into widthStart/widthEnd; from FireGunBullet, aim 0 gives (1,
        // 0).
        velocity.set(customBulletData.widthStart, customBulletData.widthEnd);

        movementSpeed = customBulletData.spreadX;

        // HP comes from spreadY and starts full.
        currentHP = maxHP = customBulletData.spreadY;

        explodeOnEnd = customBulletData.explodeOnEnd;

        trailVfxId = customBulletData.trailVfxId;

        // colorR is passed as the animation to play.
        this.animation.setAnimation(customBulletData.colorR, false, -1);
        this.animation.renderer.skeleton.getRootBone().setScaleX(this.getScaleX());
        this.animation.renderer.skeleton.getRootBone().setScaleY(this.getScaleY());
        this.animation.updatePosition();

        this.maxVelocityY = 10f;

        // Clears hit records from the previous use of this pooled instance.
        this.hitRecords.clear();

        // Bounds are updated from the new position before the collider is built on them.
        this.updateObjectBounds();

        // A new collider each spawn replaces the one nulled in onDestroyed.
        this.collision = new BoundedCollider(this, 0, 0);
        this.collision.setAnimationName("playerBullet");

        // Clears the destroyed and remove flags so the recycled bullet is live again.
        this.isDestroyed = false;
        this.setRemove(false);

        this.initializeAppearance(customBulletData);
    }
}
