/*
 * Runs a pooled bullet that moves with BulletSteering and pulls itself down with gravity while
 * stuck is set. Once its vertical velocity turns positive, it cancels horizontal motion, snaps x
 * back to startX and faces 270, so it falls along its launch column. It destroys itself as soon as
 * its bounds stop overlapping LevelManager.updateRect. It loads no config file.
 */
package app.enemy;

import app.bullet.BaseBullet;
import app.bullet.BulletSteering;
import app.core.ObjectList;
import collision.BoundedCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.platform.SpineSkeleton;

/**
 * Bullet using BaseBullet + BulletSteering that turns straight down once it starts falling.
 * Uses type=2 (enemy).
 */
public class ReturningBullet extends BaseBullet {

    /**
     * Column the bullet returns to once it starts falling; nothing in this class sets it.
     */
    public float startX;
    /**
     * While true, gravity is applied every update before the falling check.
     */
    public boolean stuck = false;
    /**
     * Reset to zero on every falling update; nothing in this class reads it.
     */
    public float timer = 0.0F;

    public ReturningBullet() {
        super(610, 2);
        this.isAdditiveAnim = true;
        this.animation = new SpineAnimation(this, AnimationIds.enemyBulletAnim);
        if(animation.renderer != null)  bloodBone = animation.renderer.skeleton.findBone("bloodBone");
        collision = new BoundedCollider(this, 0, 0);

    }

    public static ObjectPool pool;
    public boolean deallocating = false;

    /**
     * Deallocates each non-null pooled instance, clears every list, then disposes and nulls the
     * pool; with no pool it only nulls the field.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] pools =  pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList list = (ObjectList) pools[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((ReturningBullet) list.get(j))._deallocateClass();
                    }
                }
                list.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry while the base teardown runs.
        if (deallocating){
            return;
        }
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    /**
     * Drops the pool reference without disposing it.
     */
    public static void _initStatic() {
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
        // Gravity runs first so the velocity it adds is seen by the falling check in the same
        // update.
        if(stuck){
            applyGravity();
        }
        // Example: velocity (3, 2) becomes (0, 2), x jumps to startX and rotation becomes 270,
        // then steering moves it straight along that column.
        if(velocity.y > 0){
            velocity.x = 0;
            position.x = startX;
            rotation = 270;
            this.timer = 0;
        }
        BulletSteering.advanceBy(bullet, 1f);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName){

    }

    @Override
    public void animationStateComplete(int trackIndex){

    }

    @Override
    public void checkForRemove(){
        // Removal depends only on leaving the update rectangle, not on hitting anything.
        if(!GeometryUtils.rectOverlaps(this, LevelManager.updateRect)){
           destroyBullet();
        }
    }
}
