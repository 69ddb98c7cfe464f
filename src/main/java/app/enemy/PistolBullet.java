/*
 * Runs a pooled bullet whose settings come from BulletPistol.csv, loaded lazily into a static
 * shared by every instance. Each update moves it one unscaled step with BulletSteering. It is
 * drawn from its Spine skeleton and collides through a BoundedCollider. _initStatic only drops the
 * static references. _deallocateStatic disposes the config and every pooled instance.
 */
package app.enemy;

import app.bullet.BaseBullet;
import app.bullet.BulletSteering;
import app.core.ObjectList;
import collision.BoundedCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.platform.SpineSkeleton;

/**
 * Minimal basic bullet using BaseBullet + BulletSteering.
 * Uses type=2 (enemy) and config from BulletPistol.csv.
 */
public class PistolBullet extends BaseBullet {

    /**
     * Shared by all instances; it stays null until the first constructor or a direct loadConfig
     * call.
     */
    public static EnemyConfig bulletConfig;
    public static ObjectPool pool;

    public PistolBullet() {
        super(102, 2);
        // Must run before setTrailVfxId, which reads the config.
        loadConfig();
        setTrailVfxId(bulletConfig);
        animation = new SpineAnimation(this, AnimationIds.enemyBulletAnim);
        collision = new BoundedCollider(this, 0, 0);
    }

    /**
     * Guards _deallocateClass against re-entry while the base teardown runs.
     */
    public boolean deallocating = false;

    /**
     * Only the first call creates the config; later calls keep the existing one.
     */
    public static void loadConfig() {
        if (bulletConfig == null) {
            bulletConfig = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/BulletPistol.csv");
        }
    }

    @Override
    public void _deallocateClass() {
        if (deallocating){
            return;
        }
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    /**
     * Disposes the shared config first, then deallocates each non-null pooled instance, clears
     * each list and disposes the pool.
     */
    public static void _deallocateStatic() {
        if (bulletConfig != null) {
            bulletConfig.dispose();
        }

        bulletConfig = null;
        if (pool != null) {
            Object[] pools =  pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList list = (ObjectList) pools[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((PistolBullet) list.get(j))._deallocateClass();
                    }
                }
                list.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    /**
     * Nulls the statics without disposing them; only _deallocateStatic releases them.
     */
    public static void _initStatic() {
        bulletConfig = null;
        pool = null;
    }

    @Override
    public void onDestroy() {
        // Returns this instance to the pool, so pool must be non-null.
        pool.release(this);
    }

    @Override
    public void onDestroyed() {
        removeFlag = true;
    }

    @Override
    public void onHit(AnimatedGameObject target) {
    }

    @Override
    public void onCollided(AnimatedGameObject target) {}

    @Override
    public void paintBullet(PolygonSpriteBatch batch, Vector22 camera) {
        SpineSkeleton.drawWithLayer(batch, animation.renderer.skeleton, camera);
    }

    @Override
    public void updateBullet() {
        // The factor 1f advances the bullet by exactly one steering step per update.
        BulletSteering.advanceBy(bullet, 1f);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName){

    }

    @Override
    public void animationStateComplete(int trackIndex){

    }

}
