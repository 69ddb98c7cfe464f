/*
 * Pooled enemy missile that flies on its initial velocity until it passes the point 60 percent
 * across the camera view. There it stops horizontally and moves vertically toward a height taken
 * from its target player. On reaching that height it flies in the negative x direction at
 * movementSpeed. The static config is loaded once and shared by all instances. The impact effect
 * plays on destroy only when there is no trail VFX id, no active impact VFX, and the bounds
 * overlap objectRemoveRect.
 */
package app.enemy;

import camera.CameraController;

import app.bullet.BaseBullet;
import app.bullet.BulletSteering;
import camera.GameContext;
import collision.BoundedCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.platform.SpineSkeleton;
import app.gameobjects.PlayerCharacter;
import app.core.ObjectList;
import com.taltavik.gamemanager.AnimatedGameObject;

public class KomodoMissile extends BaseBullet {

    public PlayerCharacter target;
    public boolean aimUp;
    public float targetY;
    public VFXData impactEffect;

    public KomodoMissile() {
        super(617, 2);
        loadConfig();
        setTrailVfxId(config);

        animation = new SpineAnimation(this, AnimationIds.enemyBulletAnim);
        if (animation.renderer != null) bloodBone = animation.renderer.skeleton.findBone("bloodBone");

        collision = new BoundedCollider(this, 0, 0);
        impactEffect = VFXData.parseSpec("timelineFX/air/enemyChaserImpact");
    }

    @Override
    public void updateBullet() {
        // The trigger line is the right edge minus 40 percent of the view width; for example,
        // right 1000 and width 1000 give x 600. setTargetY is called every frame past it but only
        // acts once.
        if (position.x < CameraController.getRight() - CameraController.getWidth() * 0.4f) {
            setTargetY();
            // The tolerance equals gravity, the vertical speed set by setTargetY. With targetY
            // 300, gravity 12 and y 290, the gap of 10 ends the vertical move and x velocity
            // becomes -movementSpeed.
            if (Math.abs(position.y - targetY) <= gravity) {
                velocity.y = .0f;
                velocity.x = -movementSpeed;
            }
        }
        BulletSteering.advanceBy(bullet, 1);
    }

    @Override public void onCollided(AnimatedGameObject entity) { }
    @Override public void onHit(AnimatedGameObject hit) { }

    @Override
    public void onDestroyed() {
        // Same impact rule as the class describes; removed is set whether or not the effect plays.
        if (trailVfxId == 0 && activeImpactVFX == null && GeometryUtils.rectOverlaps(this, LevelManager.objectRemoveRect)) {
            VFXData.createVFXAt(impactEffect, position, false, 1, 0, 1, false, this, false, null);
        }
        removed = true;
    }

    @Override public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        SpineSkeleton.drawWithLayer(polygonSpriteBatch, animation.renderer.skeleton, point);
    }

    @Override public void onDestroy() { pool.release(this); }

    @Override public void animationEvent(int i, float v, String s) { }
    @Override public void animationStateComplete(int id) { }

    @Override
    public void _deallocateClass() {
        // Blocks re-entry while the superclass teardown runs; clearing the flag afterwards lets a
        // reused instance be torn down again.
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    public static EnemyConfig config;

    public static void loadConfig() {
        if  (config == null) config = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/KomodoMissile.csv");
    }

    // Picks the target height once and starts moving vertically towards it.
    public final void setTargetY() {
        // A targetY of 0 means no height has been chosen yet, so target must be non-null by the
        // time the trigger line is crossed. aimUp subtracts 30 percent of the target's collider
        // height, otherwise it is added: y 500 with height 100 gives 470 or 530.
        if (targetY == 0) {
            targetY = (aimUp) ? target.position.y - target.collision.getHeight() * 0.3f : target.position.y + target.collision.getHeight() * 0.3f;
            velocity.y = (targetY > position.y) ? gravity : -gravity;
            velocity.x = 0;
        }
    }

    public boolean deallocating = false;
    public static ObjectPool pool;

    /**
     * Disposes the shared config, tears down each non-null pooled instance, clears each list, then
     * disposes the pool; both statics end null.
     */
    public static void _deallocateStatic() {
        if (config != null) {
            config.dispose();
        }
        config = null;

        if (pool != null) {
            Object[] p = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList p1 = (ObjectList) p[i];
                for (int j = 0; j < p1.size(); j++) {
                    if (p1.get(j) != null) ((KomodoMissile) p1.get(j))._deallocateClass();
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
}
