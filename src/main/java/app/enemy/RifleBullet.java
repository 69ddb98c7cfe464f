/*
 * Runs a pooled bullet with two SpineAnimation instances of the same asset: additiveAnimation, and
 * mainAnimation, which is also stored in animation and used for drawing. A bloodBone is looked up
 * on each skeleton. The bullet moves by one BulletSteering step per update. Its settings come from
 * BulletRifle.csv, loaded lazily into a static shared by all instances. On destruction it drops
 * its collision reference. Teardown disposes mainAnimation before the base class runs.
 */
package app.enemy;

import app.bullet.BaseBullet;
import app.bullet.BulletSteering;
import app.core.ObjectList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BaseAnimator;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.platform.SpineSkeleton;

/**
 * Rifle bullet: main body + additive bloodBone.
 */
public class RifleBullet extends BaseBullet {

    public static EnemyConfig bulletConfig;
    public static ObjectPool pool;

    /**
     * The same object as animation; kept in its own field so _deallocateClass can dispose it.
     */
    public BaseAnimator mainAnimation;
    /**
     * Null when the additive renderer is missing or the skeleton has no bone with that name.
     */
    public Bone additiveBloodBone;
    /**
     * Null when the main renderer is missing or the bone is absent.
     */
    public Bone mainBloodBone;

    public RifleBullet() {
        super(604, 2);
        // Loads the config before setTrailVfxId reads it.
        loadConfig();
        setTrailVfxId(bulletConfig);
        this.additiveAnimation = new SpineAnimation(this, AnimationIds.enemyBulletAnim);
        // One chained assignment makes mainAnimation and animation the same object.
        this.mainAnimation = animation = new SpineAnimation(this, AnimationIds.enemyBulletAnim);
        if (additiveAnimation.renderer != null) {
            additiveBloodBone = additiveAnimation.renderer.skeleton.findBone("bloodBone");
        }
        if (mainAnimation.renderer != null) {
            mainBloodBone = mainAnimation.renderer.skeleton.findBone("bloodBone");
        }
    }

    public boolean deallocating = false;

    /**
     * Returns early once loaded, so the CSV is parsed at most once until _deallocateStatic nulls
     * it.
     */
    public static void loadConfig() {
        if (bulletConfig != null) {
            return;
        }
        bulletConfig = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/BulletRifle.csv");
    }

    @Override
    public void _deallocateClass() {
        if (deallocating){
            return;
        }
        deallocating = true;
        // Disposed and nulled before the base teardown; the guard keeps a re-entrant call from
        // disposing it twice.
        if(mainAnimation != null) {
            mainAnimation.dispose();
        }
        mainAnimation = null;
        super._deallocateClass();
        deallocating = false;
    }

    /**
     * Disposes the shared config first, then deallocates each non-null pooled instance, clears
     * every list and disposes the pool.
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
                        ((RifleBullet) list.get(j))._deallocateClass();
                    }
                }
                list.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    /**
     * Nulls the statics without disposing them.
     */
    public static void _initStatic() {
        bulletConfig = null;
        pool = null;
    }

    @Override
    public void onDestroy() {
        // pool must be set, or this throws.
        pool.release(this);
    }

    @Override
    public void onDestroyed() {
        // Drops the collision reference as well as flagging the bullet for removal.
        collision = null;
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
        // One unscaled steering step per update.
        BulletSteering.advanceBy(bullet, 1f);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName){

    }

    @Override
    public void animationStateComplete(int trackIndex){

    }

}
