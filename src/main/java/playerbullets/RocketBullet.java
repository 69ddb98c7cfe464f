/*
 * Pooled player rocket bullet. The constructor loads a config shared by every instance on first
 * use, then builds a Spine animation and a composite collider from its skeleton. Each frame,
 * updateBullet scales the root bone, moves forward and refreshes the collider bounds. onDestroy
 * returns the instance to the static pool. _deallocateStatic tears down the config and every
 * pooled instance, while _initStatic resets both statics to null. The hit hooks are empty; only
 * applyDamage adds behaviour, a sound while the enemy survives.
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
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.platform.SpineSkeleton;

public class RocketBullet extends BaseBullet {
    /**
     * Re-entry guard for _deallocateClass; it is true only while that call is in progress.
     */
    public boolean isDeallocating = false;
    /**
     * Shared by all instances and null until the first one is built; _deallocateStatic and
     * _initStatic set it back to null, so the next construction reloads the file.
     */
    public static EnemyConfig bulletConfig;

    public RocketBullet() {
        super(104, 1);
        // The config must be loaded before setTrailVfxId reads it on the next line.
        loadConfig();
        this.setTrailVfxId(bulletConfig);
        this.animation = new SpineAnimation(this, AnimationIds.playerBulletAnim);
        // The blood bone is looked up only when the animation produced a renderer.
        if (this.animation.renderer != null) {
            bloodBone = this.animation.renderer.skeleton.findBone("bloodBone");
        }

        this.collision = new CompositeCollider(this.animation.renderer.skeleton, this);
        this.collision.setAnimationName("playerBullet");
        this.impactSoundId = 8;
    }

    private void loadConfig() {
        // Later instances reuse the already loaded config instead of reading the file again.
        if (bulletConfig != null) return;
        bulletConfig = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/Rocket.csv");
    }

    public static void _deallocateStatic() {
        if (bulletConfig != null) bulletConfig.dispose();
        bulletConfig = null;

        if (pool != null) {
            // Each per-key list has its non-null entries deallocated and is then cleared, and only
            // after that is the pool itself disposed.
            Object[] lists = pool.pools.values();
            for (int listIndex = 0; listIndex < pool.pools.size(); listIndex++) {
                ObjectList list = (ObjectList) lists[listIndex];
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null) {
                        ((RocketBullet) list.get(i))._deallocateClass();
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
     * onDestroy releases into this pool, so it must be assigned again after _deallocateStatic or
     * _initStatic before any instance is destroyed.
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
    public void applyDamage(float damage, AnimatedGameObject opponent) {
        super.applyDamage(damage, opponent);
        // The check runs after super.applyDamage, so it sees the enemy's HP as left by that call;
        // sound 229 plays only when that HP is still above zero.
        if (opponent.isEnemy && opponent.enemy.currentHP > 0) {
            GameEvents.playSoundWithVolume(229, volume, false);
        }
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
        // The skeleton is scaled before moving and before the bounds refresh, so the collider
        // built from this skeleton is updated after the new scale is set.
        this.animation.renderer.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        BulletSteering.moveForward(this);
        this.collision.updateBounds();
    }

    @Override
    public void onDestroy() {
        // The instance goes back to the pool for reuse instead of being freed.
        pool.release(this);
    }

    @Override
    public void _deallocateClass() {
        // Stops a nested call from running the teardown twice; the flag is cleared afterwards, so
        // a pooled instance can be deallocated again later.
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
