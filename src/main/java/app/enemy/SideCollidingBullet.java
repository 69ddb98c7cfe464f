/*
 * A pooled enemy bullet that slides horizontally and reverses direction whenever a level wall on
 * its side of travel blocks it, destroying itself after a set number of reversals. Its tuning
 * comes from one CSV config shared by all instances, loaded lazily by the first constructor call
 * and disposed by _deallocateStatic. Each frame updateBullet runs the shared motion and state
 * updaters, shows or hides the shadow attachment, then moves and bounces. Wall tests happen inside
 * updateBullet through isBlockedLeft and isBlockedRight, so checkCollisions is left empty.
 */
package app.enemy;

import app.bullet.BaseBullet;
import app.core.ObjectList;
import collision.Collider2;
import collision.CompositeCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.ObjectUpdater;
import com.taltavik.platform.SpineSkeleton;

public class SideCollidingBullet extends BaseBullet {
    public static EnemyConfig sideBulletData;
    public static ObjectPool pool;

    public final String shadowName;
    public boolean onlyWhenGrounded;
    public int bounceCount;
    public int maxBounces = 4;
    public boolean deallocating = false;
    /**
     * Used as the slot name in setAttachment, not as an animation to play.
     */
    public final String animName;

    public SideCollidingBullet() {
        super(606, 2);
        // Loaded before setTrailVfxId, which reads the shared config.
        loadBulletData();
        setTrailVfxId(sideBulletData);
        animation = new SpineAnimation(this, AnimationIds.enemyBulletAnim);
        if (animation.renderer != null) {
            bloodBone = animation.renderer.skeleton.findBone("bloodBone");
        }
        this.collision = new CompositeCollider(this.animation.renderer.skeleton, this);
        animName = "jet2";
        shadowName = "shadow";
    }

    public static void _deallocateStatic() {
        // Both the config and the pool are static, so this teardown affects every instance.
        if (sideBulletData != null) sideBulletData.dispose();
        sideBulletData = null;

        if (pool != null) {
            Object[] array = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList objectIntList = (ObjectList) array[i];
                for (int j = 0; j < objectIntList.size(); j++) {
                    if (objectIntList.get(j) != null) {
                        ((SideCollidingBullet) objectIntList.get(j))._deallocateClass();
                    }
                }
                objectIntList.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic() {
        sideBulletData = null;
        pool = null;
    }

    public static void loadBulletData() {
        // The null check makes the CSV load once per static lifetime; after _deallocateStatic or
        // _initStatic, the next constructor reloads it.
        if (sideBulletData == null) {
            sideBulletData = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/SideCollidingBullet.csv");
        }
    }

    @Override
    public void onDestroyed() {
        setRemove(true);
    }

    @Override
    public void onCollided(AnimatedGameObject animatedGameObject) {

    }

    @Override
    public void onHit(AnimatedGameObject animatedGameObject) {

    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        SpineSkeleton.drawWithLayer(polygonSpriteBatch, animation.renderer.skeleton, point);
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }


    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int stateIndex) {

    }


    @Override
    public void updateBullet() {
        ObjectUpdater.updateMotion(this);
        ObjectUpdater.updateState(this);
        // A null attachment name hides the shadow while the bullet is airborne.
        animation.renderer.skeleton.setAttachment(animName, isOnGround ? shadowName : null);
        {
            // With onlyWhenGrounded set, an airborne bullet keeps its x and still runs the wall
            // and bounce checks.
            if (!onlyWhenGrounded || isOnGround) {
                position.x += movementSpeed * velocity.x * deltaTime;
            }

            // Reverse direction on hitting a side wall
            if ((isBlockedLeft() && velocity.x < 0) || (isBlockedRight() && velocity.x > 0)) {
                // Both sides are probed at half the collider width from the centre. Only a wall on
                // the side of travel flips direction, so a contact lasting several frames counts
                // one bounce.
                velocity.x = -velocity.x;
                bounceCount++;
            }

            // The check follows the increment, so with maxBounces 4 the fourth reversal destroys
            // the bullet in the same frame.
            if (bounceCount >= maxBounces) {
                destroyBullet();
            }
        }
    }

    @Override
    public void checkCollisions() {

    }


    @Override
    public void _deallocateClass() {
        // Returns at once on a nested call during teardown.
        if (deallocating) {
            return;
        }
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    public boolean isBlockedLeft() {
        // A collider flagged ignoresBullets does not count as a wall.
        Collider2 collider = LevelManager.getInstance().getTopmostAt(
                position.x - collision.getWidth() / 2.0F, position.y);
        return collider != null && !collider.ignoresBullets;
    }

    public boolean isBlockedRight() {
        Collider2 collider = LevelManager.getInstance().getTopmostAt(
                position.x + collision.getWidth() / 2.0F, position.y);
        return collider != null && !collider.ignoresBullets;
    }
}
