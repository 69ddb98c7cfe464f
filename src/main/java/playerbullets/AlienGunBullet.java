/*
 * A minimal pooled player bullet. Its motion is delegated each frame to
 * BulletSteering.moveForward, and it renders its Spine skeleton. All instances share one CSV
 * config loaded by the first constructor, and onDestroy returns an instance to the static pool.
 * The callbacks it is required to provide have empty bodies.
 */
package playerbullets;

import app.bullet.BaseBullet;
import app.bullet.BulletSteering;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.platform.SpineSkeleton;
import collision.CompositeCollider;
import app.core.ObjectList;

/**
 * It has no spawn helper or activate method, so setting up each flight falls to whatever takes
 * instances from pool.
 */
public class AlienGunBullet extends BaseBullet {
    public static EnemyConfig bulletData;
    public static ObjectPool pool;
    /**
     * Re-entry guard used by _deallocateClass.
     */
    public boolean deallocating;

    /**
     * The config is loaded before the animation and collider are built. bloodBone is looked up
     * only when the renderer exists.
     */
    public AlienGunBullet() {
        super(118, 1);
        this.deallocating = false;
        loadBulletData();
        this.animation = new SpineAnimation(this, AnimationIds.playerBulletAnim);
        if (this.animation.renderer != null) {
            this.bloodBone = this.animation.renderer.skeleton.findBone("bloodBone");
        }
        this.collision = new CompositeCollider(this.animation.renderer.skeleton, this);
        this.impactSoundId = 16;
    }

    public static void _initStatic() {
        bulletData = null;
        pool = null;
    }

    /**
     * Tears down the config, then every pooled bullet in each pool list, then the pool itself,
     * leaving both statics null.
     */
    public static void _deallocateStatic() {
        if (bulletData != null) {
            bulletData.dispose();
        }
        bulletData = null;
        if (pool != null) {
            Object[] objects = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList objectList = (ObjectList) objects[i];
                for (int j = 0; j < objectList.size(); j++) {
                    if (objectList.get(j) != null) {
                        ((AlienGunBullet) objectList.get(j))._deallocateClass();
                    }
                }
                objectList.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    @Override
    public void onDestroyed() {
    }

    @Override
    public void onCollided(AnimatedGameObject otherObject) {
    }

    @Override
    public void onHit(AnimatedGameObject otherObject) {
    }

    @Override
    public void paintBullet(PolygonSpriteBatch spriteBatch, Vector22 drawPosition) {
        SpineSkeleton.drawWithLayer(spriteBatch, this.animation.renderer.skeleton, drawPosition);
    }

    /**
     * All movement comes from the shared steering helper; this class adds no gravity or terrain
     * handling of its own.
     */
    @Override
    public void updateBullet() {
        BulletSteering.moveForward(this);
    }

    @Override
    public void onDestroy() {
        // Returns this instance to the shared pool for reuse.
        pool.release(this);
    }

    /**
     * Loads the CSV only when no config is cached, so repeated constructor calls share one
     * instance.
     */
    public void loadBulletData() {
        if (bulletData == null) {
            bulletData = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/AlienGunBullet.csv");
        }
    }

    @Override
    public void _deallocateClass() {
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;
        // Base teardown runs with the guard set, and the guard is cleared afterwards.
        super._deallocateClass();
        this.deallocating = false;
    }

    @Override
    public void animationEvent(int i, float v, String s) {
    }

    @Override
    public void animationStateComplete(int i) {
    }
}
