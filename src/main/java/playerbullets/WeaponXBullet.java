/*
 * Pooled player bullet that shares the standard player bullet animation. The constructor loads its
 * config once for all instances and attaches a composite collider built from the skeleton. Each
 * frame, updateBullet only steers it forward, with no skeleton scaling or bounds refresh.
 * onDestroy returns it to the static pool. _deallocateStatic disposes the config and every pooled
 * instance, and _initStatic nulls both statics. The hit and animation hooks are empty.
 */
package playerbullets;

import app.bullet.BaseBullet;
import app.bullet.BulletSteering;
import collision.CompositeCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.platform.SpineSkeleton;
import app.core.ObjectList;

public class WeaponXBullet extends BaseBullet {
    public boolean isDeallocating = false;
    /**
     * Null until the first instance is built; the teardown and init methods reset it, which makes
     * the next constructor reload the file.
     */
    public static EnemyConfig bulletConfig;

    public WeaponXBullet() {
        super(103, 1);
        loadConfig();
        // Reads the config, so it must come after loadConfig.
        this.setTrailVfxId(bulletConfig);
        this.animation = new SpineAnimation(this, AnimationIds.playerBulletAnim);
        if (this.animation.renderer != null) {
            bloodBone = this.animation.renderer.skeleton.findBone("bloodBone");
        }

        // The collider is built from the renderer's skeleton.
        this.collision = new CompositeCollider(this.animation.renderer.skeleton, this);
        this.impactSoundId = 7;
    }

    private void loadConfig() {
        if (bulletConfig != null) return;
        bulletConfig = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/WeaponX.csv");
    }

    public static void _deallocateStatic() {
        if (bulletConfig != null) bulletConfig.dispose();
        bulletConfig = null;

        if (pool != null) {
            // Non-null entries in each list are deallocated before that list is cleared, and the
            // pool is disposed last.
            Object[] lists = pool.pools.values();
            for (int listIndex = 0; listIndex < pool.pools.size(); listIndex++) {
                ObjectList list = (ObjectList) lists[listIndex];
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null) {
                        ((WeaponXBullet) list.get(i))._deallocateClass();
                    }
                }
                list.clear();
            }

            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic() {
        bulletConfig = null;
        pool = null;
    }

    /**
     * onDestroy releases into this pool, so it must be assigned before any instance is destroyed.
     */
    public static ObjectPool pool = null;

    @Override
    public void markImpacted() {
        //do nothing
    }

    @Override
    public void onCollided(AnimatedGameObject enemy) {
        //do nothing
    }

    @Override
    public void onHit(AnimatedGameObject enemy) {

    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        SpineSkeleton.drawWithLayer(polygonSpriteBatch, this.animation.renderer.skeleton, point);
    }

    @Override
    public void updateBullet() {
        // Forward steering is the only per-frame work in this method.
        BulletSteering.moveForward(this);
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    @Override
    public void _deallocateClass() {
        // Re-entry guard; it is cleared afterwards so the object can be deallocated again after
        // reuse.
        if (isDeallocating) return;
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void onDestroyed() {

    }
}
