/*
 * Pooled enemy bomb that follows a ballistic arc. Each update sets its rotation from the direction
 * of travel plus a tilt, adds gravity, clamps the fall speed and moves one step. On destruction it
 * may show the chaser impact effect. Config and pool are statics shared by all instances.
 * _deallocateStatic disposes both and deallocates each pooled bomb, while _initStatic only nulls
 * them.
 */
package app.enemy;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.bullet.BaseBullet;
import app.bullet.BulletSteering;
import app.core.ObjectList;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import collision.BoundedCollider;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.gamemanager.LevelManager;

public class WalkingBombBullet extends BaseBullet {
    
    /**
     * Config loaded lazily by the first constructor and reused by later ones.
     */
    public static EnemyConfig bulletConfig;

    public static ObjectPool pool;

    public WalkingBombBullet() {
        super(607, 2);
        loadConfig();
        setTrailVfxId(bulletConfig);
        animation = new SpineAnimation(this, AnimationIds.enemyBulletAnim);
        if (animation.renderer != null) {
            bloodBone = this.animation.renderer.skeleton.findBone("bloodBone");
        }
        collision = new BoundedCollider(this, 0, 0);
        impactEffect = VFXData.parseSpec("timelineFX/air/enemyChaserImpact");
    }

    @Override
    public void paintBullet(PolygonSpriteBatch spriteBatch, Vector22 cameraOffset) {
        SpineSkeleton.drawWithLayer(spriteBatch, this.animation.renderer.skeleton, cameraOffset);
    }

    /**
     * Impact effect spec, parsed once per instance in the constructor.
     */
    public VFXData impactEffect;

    @Override
    public void onDestroyed() {
        isDestroyed = true;
        // The impact effect appears only in state 0, with no impact VFX already active, and while
        // the bomb overlaps the level's remove rectangle.
        if (state == 0) {
            if (activeImpactVFX == null) {
                if (GeometryUtils.rectOverlaps(this, LevelManager.objectRemoveRect)) {
                    VFXData.createVFXAt(impactEffect, position, false, 1, 0, 1.0f, false, this, false, null);
                }
            }
        }
    }

    @Override
    public void updateBullet() {
        // The base rotation is the velocity angle shifted by 180 and negated, so a velocity whose
        // angle is 0 gives -180.
        float angle = -(180 + GeometryUtils.angleDegrees(velocity.x, velocity.y));
        rotation = angle;
        // An extra tilt proportional to velocity.x is applied, 0.3 when facing -1 and 0.1
        // otherwise. For example, a base of -180, a velocity.x of -4 and a facing of -1 give -180
        // + 1.2 = -178.8.
        if (facingDirection == -1) rotation = angle - velocity.x * 0.3f;
        else rotation = angle - velocity.x * 0.1f;
        // Gravity is added once per update without deltaTime, then the fall speed is capped. For
        // example, a cap of 10, a y velocity of 9.5 and gravity of 1 give 10.5, which is clamped
        // to 10.
        velocity.y += gravity;
        if (velocity.y > maxVelocityY) {
            velocity.y = maxVelocityY;
        }
        // Moves the object held in the inherited bullet field one step, with a factor of 1.0,
        // after the velocity change.
        BulletSteering.advanceBy(bullet, 1.0f);
    }

    public static void loadConfig() {
        if (bulletConfig != null) return;
        bulletConfig = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/WalkingBomb.csv");
    }

    public static void _deallocateStatic() {
        if (bulletConfig != null) bulletConfig.dispose();
        bulletConfig = null;
        if (pool != null) {
            Object[] poolsNode = pool.pools.values();
            int length = pool.pools.size();
            // Each pool list has its non-null entries deallocated and is then cleared, before the
            // pool is disposed.
            for (int i = 0; i < length; i++) {
                ObjectList obj = (ObjectList) poolsNode[i];
                for (int j = 0; j < obj.size(); j++) {
                    if (obj.get(j) != null) {
                        ((WalkingBombBullet) obj.get(j))._deallocateClass();
                    }
                }
                obj.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic() {
        bulletConfig = null;
        pool = null;
    }

    @Override
    public void onHit(AnimatedGameObject gameObject) {

    }

    @Override
    public void onCollided(AnimatedGameObject obj) {

    }

    @Override
    public void onDestroy() {
        // Returns the bomb to the shared pool.
        pool.release(this);
    }

    public boolean isDeallocating = false;

    @Override
    public void _deallocateClass() {

        // Re-entry guard, so nested teardown calls return at once.
        if (isDeallocating) {
            return;
        }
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
}
