/*
 * Straight-flying player bullet drawn with a Spine skeleton, whose collider is built from that
 * same skeleton. Its config loads once into a shared static field, and instances are recycled
 * through a static pool. It adds no behaviour of its own on hit, collision or destruction.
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

public class NuclearBlasterBullet extends BaseBullet {
    public static EnemyConfig nuclearConfig;

    //pool
    public static ObjectPool pool;
    /**
     * Re-entry guard for _deallocateClass.
     */
    public boolean isDeallocating = false;

    public NuclearBlasterBullet() {
        super(121,  1);
        loadConfig();
        this.animation = new SpineAnimation(this, AnimationIds.playerBulletAnim);
        // The collider reads the skeleton, so the animation must be created first.
        this.collision = new CompositeCollider(this.animation.renderer.skeleton, this);
        this.impactSoundId = 48;
    }

    /**
     * Disposes the shared config, deallocates every pooled instance, clears each list, then
     * disposes the pool.
     */
    public static void _deallocateStatic() {
        if (nuclearConfig != null) nuclearConfig.dispose();
        nuclearConfig = null;
        if (pool != null) {
            Object[] pooledObjects = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList objArray = (ObjectList) pooledObjects[i];
                for (int j = 0; j < objArray.size(); j++) {
                    if (objArray.get(j) != null)((NuclearBlasterBullet) objArray.get(j))._deallocateClass();
                }
                objArray.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic() {
        nuclearConfig = null; pool = null;
    }

    @Override
    public void updateBullet() {
        // Moves along its current velocity each update, with no steering.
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

    @Override
    public void animationEvent(int trackIndex, float deltaTime, String event) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    /**
     * Loads the config only when the static field is empty, so every instance after the first
     * reuses it.
     */
    public void loadConfig() {
        if (nuclearConfig == null) {
            nuclearConfig = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/NuclearBlaster.csv");
        }
    }

    @Override
    public void _deallocateClass() {
        // A nested call during super._deallocateClass returns immediately.
        if (this.isDeallocating) return;
        this.isDeallocating = true;
        super._deallocateClass();
        this.isDeallocating = false;
    }

    @Override
    public void onDestroy() {
        // Returns this instance to the shared pool for reuse.
        pool.release(this);
    }
}
