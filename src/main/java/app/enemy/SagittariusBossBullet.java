/*
 * Runs a pooled, additively drawn bullet that moves by one BulletSteering step per update. Its
 * collision uses a HitGrid built from its Spine skeleton. Its settings come from
 * SagittariusBossBullet.csv, loaded lazily into a static shared by every instance. _initStatic
 * drops the statics, and _deallocateStatic disposes the config and every pooled instance.
 */
package app.enemy;

import app.bullet.BaseBullet;
import app.bullet.BulletSteering;
import app.core.ObjectList;
import collision.HitGrid;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.platform.SpineSkeleton;

public class SagittariusBossBullet extends BaseBullet {
    public static EnemyConfig bulletConfig;
    public static ObjectPool pool;

    /**
     * Loads the config before setTrailVfxId reads it.
     */
    public SagittariusBossBullet() {
        super(102, 2);
        loadConfig();
        setTrailVfxId(bulletConfig);
        animation = new SpineAnimation(this, AnimationIds.enemyBulletAnim);
        // bloodBone is looked up only when a renderer exists.
        if(animation.renderer != null)  bloodBone = animation.renderer.skeleton.findBone("bloodBone");
        collision = new HitGrid(animation.renderer.skeleton);
        isAdditiveAnim = true;
    }

    /**
     * Guards _deallocateClass against re-entry while the base teardown runs.
     */
    public boolean deallocating = false;

    /**
     * Only the first call parses the CSV until _deallocateStatic nulls it.
     */
    public static void loadConfig() {
        if (bulletConfig != null) {
            return;
        }
        bulletConfig = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/SagittariusBossBullet.csv");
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
     * Disposes the config, then deallocates each non-null pooled instance, clears every list and
     * disposes the pool.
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
                        ((SagittariusBossBullet) list.get(j))._deallocateClass();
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
