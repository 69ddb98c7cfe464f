/*
 * Pooled enemy bomb whose per-frame step applies gravity and then advances it along its velocity,
 * drawn with the enemy bullet Spine skeleton. Its config is loaded once into a static field shared
 * by every instance. _deallocateStatic releases that config and the pool together, and _initStatic
 * resets both.
 */
package app.enemy;

import app.bullet.BaseBullet;
import app.bullet.BulletSteering;
import app.core.ObjectList;
import collision.BoundedCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.gamemanager.AnimatedGameObject;

/**
 * Bomb that falls under gravity while moving along its velocity.
 */
public class HelicopterBomb extends BaseBullet {
    public boolean deallocating = false;

    public HelicopterBomb() {
        super(603, 2);
        // ensureConfigLoaded must run before setTrailVfxId, which receives the static config;
        // after the first construction it returns at once.
        ensureConfigLoaded();
        setTrailVfxId(config);
        animation = new SpineAnimation(this, AnimationIds.enemyBulletAnim);
        collision = new BoundedCollider(this, 0, 0);
    }

    @Override public void updateBullet() {
        // Gravity is applied before the move, so whatever applyGravity changes is used by this
        // frame's advance.
        applyGravity();
        BulletSteering.advanceBy(this, 1);
    }

    @Override public void onCollided(AnimatedGameObject entity) { }

    @Override public void onHit(AnimatedGameObject hit) { }

    @Override public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        SpineSkeleton.drawWithLayer(polygonSpriteBatch, animation.renderer.skeleton, point);
    }

    @Override public void onDestroyed() { removed = true; }
    @Override public void onDestroy() { pool.release(this); }
    @Override public void animationEvent(int i, float v, String s) { }
    @Override public void animationStateComplete(int id) { }

    @Override
    public void _deallocateClass() {
        // Blocks re-entry if the superclass teardown calls back into this override; the flag is
        // cleared afterwards so a reused instance can be torn down again.
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    public static EnemyConfig config;

    public static void ensureConfigLoaded() {
        if (config != null) return;
        config = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/BulletHelicopterBomb.csv");
    }

    public static ObjectPool pool;

    /**
     * Disposes the shared config, then tears down each non-null pooled instance list by list,
     * clearing each list before disposing the pool. Both statics end null, so the next
     * ensureConfigLoaded reads the file again.
     */
    public static void _deallocateStatic() {
        if (config != null) {
            config.dispose();
        }
        config = null;

        if (pool != null) {
            Object[] p = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList p1 = (ObjectList) p[i];
                for (int j = 0; j < p1.size(); j++) {
                    if (p1.get(j) != null) ((HelicopterBomb) p1.get(j))._deallocateClass();
                }
                p1.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic() {
        config = null;
        pool = null;
    }
}
