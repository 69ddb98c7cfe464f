/*
 * Straight-flying plasma bullet drawn with a Spine skeleton and collided through a skeleton-based
 * collider. It also looks up a bloodBone on the skeleton. Its config loads once into a shared
 * static field, and instances are recycled through a static pool. Hit, collision and destruction
 * callbacks add nothing.
 */
package playerbullets;

import app.bullet.BaseBullet;
import app.bullet.BulletSteering;
import app.core.ObjectList;
import collision.CompositeCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.platform.SpineSkeleton;

public class PlasmaGunBullet extends BaseBullet {

    /**
     * Shared by every instance; loadConfig fills it on first construction, _initStatic and
     * _deallocateStatic reset it.
     */
    public static EnemyConfig plasmaConfig;

    //pool
    public static ObjectPool pool;
    public boolean isDeallocating = false;

    public PlasmaGunBullet() {
        super(119, 1);
        loadConfig();
        this.animation = new SpineAnimation(this, AnimationIds.playerBulletAnim);
        // bloodBone is looked up only when the animation has a renderer.
        if (this.animation.renderer != null) {
            bloodBone = animation.renderer.skeleton.findBone("bloodBone");
        }
        // Collider shapes come from the skeleton.
        this.collision = new CompositeCollider(this.animation.renderer.skeleton, this);
        this.impactSoundId = 17;
    }


    //############## DALLOC STATIC ###################
    public static void _deallocateStatic() {
        // Disposes the config, deallocates each pooled instance, clears the lists, then disposes
        // the pool.
        if (plasmaConfig != null) plasmaConfig.dispose();
        plasmaConfig = null;
        if (pool != null) {
            Object[] pooledObjects = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList objArray = (ObjectList) pooledObjects[i];
                for (int j = 0; j < objArray.size(); j++) {
                    if (objArray.get(j) != null)((PlasmaGunBullet) objArray.get(j))._deallocateClass();
                }
                objArray.clear();
            }
            pool.dispose();
        }
        pool = null;

    }

    //############## INIT STATIC ###################
    public static void _initStatic() {
        plasmaConfig = null; pool = null;
    }


   //############## INSTANCE METHODS ###################

    @Override
    public void updateBullet() {
        // Moves along its current velocity each update.
        BulletSteering.moveForward(this);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch spriteBatch, Vector22 cameraDrawOffset) {
        SpineSkeleton.drawWithLayer(spriteBatch, this.animation.renderer.skeleton, cameraDrawOffset);
    }

    @Override
    public void onHit(AnimatedGameObject gameObject) {

    }

    @Override
    public void onCollided(AnimatedGameObject go1) {

    }

    @Override
    public void onDestroyed() {
        
    }

    /**
     * Creates the config only once, when the static field is still null.
     */
    public void loadConfig() {
        if (plasmaConfig == null) plasmaConfig = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/PlasmaGunBullet.csv");
    }

    @Override public void animationEvent(int trackIndex, float deltaTime, String event)
    {

    }

    @Override public void animationStateComplete(int trackIndex)
    {

    }

    @Override
    public void _deallocateClass() {
        // Guard so that a nested call during super._deallocateClass does not deallocate twice.
        if (this.isDeallocating) return;
        this.isDeallocating = true;
        super._deallocateClass();
        this.isDeallocating = false;
    }

    @Override
    public void onDestroy() {
        // Returns this instance to the shared pool.
        pool.release(this);
    }
}
