/*
 * Pooled bullet with no movement or collision handling of its own. It plays its skeleton animation
 * and is collided through a CompositeCollider built from that skeleton. It destroys itself when
 * any animation track completes. It loads no config, so its statics hold only the pool.
 */
package app.enemy;

import app.bullet.BaseBullet;
import app.core.ObjectList;
import collision.CompositeCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.gamemanager.AnimatedGameObject;

/**
 * Bullet that plays an additive spine animation and destroys itself when the
 * animation completes; it is returned to the pool on destroy.
 */
public class PooledAnimatedBullet extends BaseBullet {
    public boolean impactVfxPlayed;
    public boolean deallocating = false;

    public PooledAnimatedBullet() {
        super(618, 2);
        animation = new SpineAnimation(this, AnimationIds.enemyBulletAnim);
        if (animation.renderer != null) bloodBone = animation.renderer.skeleton.findBone("bloodBone");
        isAdditiveAnim = true;
        collision = new CompositeCollider(animation.renderer.skeleton, this);
    }

    /**
     * Only records that an impact was requested; no effect is spawned here.
     */
    @Override public void playImpactVFX() { impactVfxPlayed = true; }

    /**
     * The empty update leaves the position fixed, and the empty collision check means this class
     * does no collision processing.
     */
    @Override public void updateBullet() {}
    @Override public void checkCollisions() {}
    @Override public void onCollided(AnimatedGameObject entity) {}
    @Override public void onHit(AnimatedGameObject hit) {}
    @Override public void onShieldHit(VFXData vfxId) {}
    @Override public void onDestroyed() { removed = true; }
    @Override public void onDestroy() { pool.release(this); }
    @Override public void animationEvent(int trackIndex, float time, String eventName) {}

    /**
     * Any track finishing triggers destroyBullet, whatever its index.
     */
    @Override public void animationStateComplete(int trackIndex) { destroyBullet(); }

    @Override public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        SpineSkeleton.drawWithLayer(polygonSpriteBatch, animation.renderer.skeleton, point);
    }

    @Override
    public void updateObjectBounds() {
        // The bounds reach two collider widths and heights past the collider on each side. For
        // example, x 100..150 (width 50) gives left 0 and right 250.
        left   = collision.getMinX() - collision.getWidth() * 2.0f;
        right  = collision.getMaxX() + collision.getWidth() * 2.0f;
        top    = collision.getMinY() - collision.getHeight() * 2.0f;
        bottom = collision.getMaxY() + collision.getHeight() * 2.0f;
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    public static ObjectPool pool;

    public static void _deallocateStatic() {
        // Tears down each non-null pooled instance, clears each list, then disposes the pool and
        // nulls it.
        if (pool != null) {
            Object[] p = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList p1 = (ObjectList) p[i];
                for (int j = 0; j < p1.size(); j++) {
                    if (p1.get(j) != null) ((PooledAnimatedBullet) p1.get(j))._deallocateClass();
                }
                p1.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic() {
        pool = null;
    }
}
