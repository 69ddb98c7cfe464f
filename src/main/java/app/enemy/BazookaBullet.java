/*
 * Pooled enemy bullet that moves straight ahead each update with no gravity or steering. Instances
 * come from the static pool, and onDestroy hands each one back to it. When an effect completes,
 * the bullet is marked for removal. On destruction it may show an impact effect. _deallocateStatic
 * disposes the config and pool, and _initStatic only nulls them.
 */
package app.enemy;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.bullet.BaseBullet;
import app.bullet.BulletSteering;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.GeometryUtils;
import app.core.ObjectList;
import collision.BoundedCollider;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.gamemanager.LevelManager;

public class BazookaBullet extends BaseBullet {

    /**
     * Pool shared by all instances. onDestroy calls release on it, so it must be assigned before
     * any bullet is destroyed.
     */
    public static ObjectPool pool;

    /**
     * Config loaded lazily by the first constructor and shared afterwards.
     */
    public static EnemyConfig bulletConfig;

    public BazookaBullet() {
        super(608, 2);
        loadConfig();
        setTrailVfxId(bulletConfig);
        animation = new SpineAnimation(this, AnimationIds.enemyBulletAnim, true);
        if (animation.renderer != null) {
            bloodBone = this.animation.renderer.skeleton.findBone("bloodBone");
        }
        collision = new BoundedCollider(this, 0, 0);
        // Each instance parses its own copy of the impact effect spec.
        impactEffect = VFXData.parseSpec("timelineFX/air/enemyChaserImpact");
    }

    @Override
    public void paintBullet(PolygonSpriteBatch spriteBatch, Vector22 cameraOffset) {
        SpineSkeleton.drawWithLayer(spriteBatch, this.animation.renderer.skeleton, cameraOffset);
    }

    public final VFXData impactEffect;

    @Override
    public void onDestroyed() {
        isDestroyed = true;
        // The impact effect appears only in state 0, with no impact VFX already active, and while
        // the bullet overlaps the level's remove rectangle.
        if (state == 0) {
            if (activeImpactVFX == null) {
                if (GeometryUtils.rectOverlaps(this, LevelManager.objectRemoveRect)) {
                    VFXData.createVFXAt(this.impactEffect, position, false, 1, 0, 1.0f, false, this, false, null);
                }
            }
        }
    }

    @Override
    public void updateBullet() {
        // Moves the object held in the inherited bullet field one step, with a factor of 1.0, on
        // every update.
        BulletSteering.advanceBy(bullet, 1.0f);
    }

    public static void loadConfig() {
        // Later calls return early, so the CSV is read at most once until _deallocateStatic or
        // _initStatic clears the field.
        if (bulletConfig != null) return;
        bulletConfig = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/BulletBazooka.csv");

    }

    public static void _deallocateStatic() {
        if (bulletConfig != null) bulletConfig.dispose();
        bulletConfig = null;
        if (pool != null) {
            // Walks each list held by the pool and deallocates every non-null entry before
            // clearing that list. Only after all lists are handled is the pool itself disposed.
            Object[] poolsNode = pool.pools.values();
            int length = pool.pools.size();
            for (int i = 0; i < length; i++) {
                ObjectList obj = (ObjectList) poolsNode[i];
                for (int j = 0; j < obj.size(); j++) {
                    if (obj.get(j) != null) {
                        ((BazookaBullet) obj.get(j))._deallocateClass();
                    }
                }
                obj.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic() {
        // Resets both statics to null without disposing them, so the next constructor loads the
        // config again.
        bulletConfig = null;

        pool = null;
    }

    @Override
    public void onHit(AnimatedGameObject gameObject) {

    }

    @Override
    public void onCollided(AnimatedGameObject obj) {

    }

    @Override
    public void onDestroy() {
        // Returns this instance to the shared pool instead of discarding it.
        pool.release(this);
    }

    public boolean isDeallocating = false;

    @Override
    public void _deallocateClass() {

        // Re-entry guard, so a nested call made while the superclass is tearing down returns at
        // once.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;


        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void onVFXComplete(VFX vfx, int vfxType) {
        // The bullet is flagged for removal whenever any attached effect reports completion,
        // whatever its type.
        setRemove(true);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }
}
