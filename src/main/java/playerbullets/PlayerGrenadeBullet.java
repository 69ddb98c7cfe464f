/*
 * Pooled player grenade bullet that flies in an arc. Each frame it moves by its velocity, slows
 * its horizontal speed, adds gravity to its vertical speed and turns to face its direction of
 * travel. All instances share one static config and pool: the first constructor loads the config
 * and later ones reuse it. Leaving the update area calls destroyBullet, onDestroy returns the
 * object to the pool, and onDestroyed may spawn a small blast at the bloodBone. _deallocateStatic
 * tears down the shared config and every pooled instance, and _initStatic resets both statics.
 */
package playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.SpineSkeleton;
import collision.BoundedCollider;
import app.core.ObjectList;

public class PlayerGrenadeBullet extends app.bullet.BaseBullet {
    /**
     * When true, onDestroyed spawns no blast for this instance.
     */
    public boolean suppressDestroyEffect;
    public static EnemyConfig config = null;
    public static ObjectPool pool = null;

    /**
     * Re-entry guard for _deallocateClass.
     */
    public boolean isDeallocating = false;

    /* Pool lifecycle */

    public PlayerGrenadeBullet() {
        super(107, 1);
        loadConfig();
        setTrailVfxId(config);

        animation = new SpineAnimation(this, AnimationIds.playerBulletAnim);

        if(animation.renderer != null) bloodBone = animation.renderer.skeleton.findBone("bloodBone");

        collision = new BoundedCollider(this, 0, 0);
        collision.setAnimationName("playerBullet");
        impactSoundId = 11;
    }

    private void loadConfig() {
        // config is static, so only the first constructed instance reads the CSV; later instances
        // reuse it until _deallocateStatic clears it.
        if (config != null) return;
        config = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/PlayerGrenadeBullet.csv");
    }

    /* Collision */

    @Override
    public void onCollided(AnimatedGameObject other) {}

    @Override
    public void onDestroyed() {
        // No blast if an impact VFX is already active or the effect is suppressed, and none if the
        // bullet lies outside objectRemoveRect; otherwise SMALL_BLAST appears at bloodBone's world
        // position.
        if (activeImpactVFX != null || suppressDestroyEffect) return;
        if (!GeometryUtils.rectOverlaps(this, LevelManager.objectRemoveRect)) return;
        VFX.createVFX(VFX.SMALL_BLAST, bloodBone.getWorldX(), bloodBone.getWorldY(), 1, this);
    }

    @Override
    public void onHit(AnimatedGameObject other) {}

    /* Per-frame update */

    @Override
    public void updateBullet() {
        updatePhysics();
        updateRotation();
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Vector22 position) {
        SpineSkeleton.drawWithLayer(polygonSpriteBatch, animation.renderer.skeleton, position);
    }

    @Override
    public void animationEvent(int i, float v, String s) {}

    @Override
    public void animationStateComplete(int i) {}

    @Override
    public void checkForRemove() {
        if (!GeometryUtils.rectOverlaps(this, LevelManager.updateRect)) destroyBullet();
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    /* Movement / rotation helpers */

    private void updateRotation() {
        // The angle comes from the vertical step divided by the horizontal speed. When velocity.x
        // is negative it is mirrored to 180 minus that angle, so a ratio of 1 gives 45 when moving
        // right and 135 when moving left.
        float arctan = GeometryUtils.atanDegrees(velocity.y * deltaTime / Math.abs(velocity.x)) + 0.0f;
        if (velocity.x < 0.0f) arctan = 180.0f - arctan;
        rotation = arctan;
    }

    private void updatePhysics() {
        // Position uses the velocity from before this frame's damping and gravity, so those
        // changes first show in movement on the next frame.
        position.x += velocity.x * deltaTime;
        // Horizontal speed is stepped toward zero through moveTowards with a step of deltaTime *
        // 0.1.
        velocity.x = dampVelocity(velocity.x, deltaTime * 0.1f);

        position.y += velocity.y * deltaTime;
        velocity.y += gravity * deltaTime;
    }

    public final float dampVelocity(float velX, float time) {
        return GeometryUtils.moveTowards(velX, 0.0f, time);
    }

    public static void _deallocateStatic(){
        if (config != null) config.dispose();
        config = null;
        if (pool != null) {
            // Each pool value is an ObjectList of instances. Every non-null entry is deallocated,
            // then the list is cleared before the pool itself is disposed.
            Object[] objects = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList p1 = (ObjectList) objects[i];
                for (int i1 = 0; i1 < p1.size(); i1++) {
                    if (p1.get(i1) != null) {
                        ((PlayerGrenadeBullet) p1.get(i1))._deallocateClass();
                    }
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

    @Override
    public void _deallocateClass() {
        // If super._deallocateClass calls back into this method, the nested call returns at once.
        // The flag is cleared afterwards so a later teardown can run again.
        if(isDeallocating) return;
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

}
