/*
 * Pooled enemy machine-gun bullet that advances along its velocity each frame. It builds two Spine
 * animations on the enemy bullet animation id and caches each one's blood bone. The static config
 * is loaded once on first construction and shared by all instances. Removal checks are skipped for
 * a stationary bullet whose owner has ID 48.
 */
package app.enemy;

import app.bullet.BaseBullet;
import app.bullet.BulletSteering;
import app.core.ObjectList;
import collision.BoundedCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.gamemanager.AnimatedGameObject;

public class MachineGunBullet extends BaseBullet {

    public final SpineAnimation bodyAnimation;

    public Bone bodyBloodBone, additiveBloodBone;

    public MachineGunBullet() {
        super(600, 2);
        // The name joins the simple class name with the unique id, so every instance gets a
        // distinct name.
        name = this.getClass().getSimpleName() + getUID();
        ensureConfigLoaded();
        setTrailVfxId(config);

        bodyAnimation = new SpineAnimation(this, AnimationIds.enemyBulletAnim);
        additiveAnimation = new SpineAnimation(this, AnimationIds.enemyBulletAnim);

        // A lookup is skipped when its animation has no renderer, which leaves that bone field
        // null.
        if (bodyAnimation.renderer != null) bodyBloodBone = bodyAnimation.renderer.skeleton.findBone("bloodBone");
        if (additiveAnimation.renderer != null) additiveBloodBone = additiveAnimation.renderer.skeleton.findBone("bloodBone");

        collision = new BoundedCollider(this, 0, 0);
    }

    @Override
    public void updateBullet() {
        BulletSteering.advanceBy(bullet, 1);
    }

    @Override public void onCollided(AnimatedGameObject entity) { }
    @Override public void onHit(AnimatedGameObject hit) { }

    @Override public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        SpineSkeleton.drawWithLayer(polygonSpriteBatch, animation.renderer.skeleton, point);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
    }

    @Override public void onDestroyed() { removed = true; }
    @Override public void onDestroy() {}

    @Override public void animationEvent(int i, float v, String s) { }
    @Override public void animationStateComplete(int id) { }

    // Bullets owned by object ID 48 are kept while they stand still.
    @Override
    public void checkForRemove() {
        // Three cases run the normal check: no owner, an owner with another ID, or a moving bullet
        // of owner 48. Only a zero-velocity bullet of owner 48 skips it.
        if(owner == null) super.checkForRemove();
        else {
            if (owner.ID != 48) super.checkForRemove();
            else {
                if (!velocity.isZero()) super.checkForRemove();
            }
        }
    }

    @Override
    public void _deallocateClass() {
        // Blocks re-entry while the superclass teardown runs; the flag is cleared afterwards so
        // the instance can be torn down again.
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    public static EnemyConfig config;

    public static void ensureConfigLoaded() {
        if (config != null) return;
        config = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/BulletMachineGun.csv");
    }

    public boolean deallocating = false;
    public static ObjectPool pool;

    /**
     * Disposes the shared config, tears down each non-null pooled instance, clears each list, then
     * disposes the pool; both statics end null.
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
                    if (p1.get(j) != null) ((MachineGunBullet) p1.get(j))._deallocateClass();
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
