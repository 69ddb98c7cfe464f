/*
 * Pooled enemy cannonball that rolls or falls under gravity. Each update applies gravity,
 * refreshes the wall and ground state, and then either moves sideways or is destroyed. Destruction
 * shows a small blast when conditions allow. The config and pool are statics shared by every
 * instance. _deallocateStatic disposes both, while _initStatic only nulls them.
 */
package app.enemy;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.bullet.BaseBullet;
import app.core.ObjectList;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import collision.CompositeCollider;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.ObjectUpdater;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.gamemanager.LevelManager;

public class CannonBallBullet extends BaseBullet {

    /**
     * Config loaded once by the first constructor and reused by later ones.
     */
    public static EnemyConfig bulletConfig;

    /**
     * Pool shared by all instances. onDestroy releases into it, so it must exist before any
     * cannonball is destroyed.
     */
    public static ObjectPool pool;

    public CannonBallBullet() {
        super(606, 2);
        loadConfig();
        setTrailVfxId(bulletConfig);
        animation = new SpineAnimation(this, AnimationIds.enemyBulletAnim);
        if (animation.renderer != null) {
            bloodBone = this.animation.renderer.skeleton.findBone("bloodBone");
        }
        // The collider shapes are taken from the skeleton built just above.
        collision = new CompositeCollider(animation.renderer.skeleton, this);

    }


    @Override
    public void paintBullet(PolygonSpriteBatch spriteBatch, Vector22 cameraOffset) {
        SpineSkeleton.drawWithLayer(spriteBatch, this.animation.renderer.skeleton, cameraOffset);
    }

    @Override
    public void onDestroyed() {
        isDestroyed = true;
        // The small blast appears only in state 0, with no impact VFX already active, and while
        // the cannonball overlaps the level's remove rectangle.
        if (state == 0) {
            if (activeImpactVFX == null) {
                if (GeometryUtils.rectOverlaps(this, LevelManager.objectRemoveRect)) {
                    VFX.createVFX(VFX.SMALL_BLAST, position.x, position.y, 1, this);
                }
            }
        }
    }

    @Override
    public void updateBullet() {
        // Wall and ground state are refreshed after gravity and before canMoveForward is read.
        ObjectUpdater.applyGravity(this);
        ObjectUpdater.updateWallState(this);
        ObjectUpdater.updateGroundState(this);

        if (this.canMoveForward) {
            // Only x is changed here, by speed times direction times deltaTime. For example, a
            // speed of 5, a direction of -1 and a deltaTime of 1 move it 5 units left.
            this.position.x = this.position.x + movementSpeed * this.velocity.x * deltaTime;
            // Facing follows the sign of velocity.x, flipping the skeleton when it moves right.
            SpineSkeleton.setFlipX(animation.renderer.skeleton, velocity.x > 0);
        } else {
            // The first update in which canMoveForward is false destroys the cannonball, with no
            // check against the view.
            destroyBullet();
        }
    }

    public static void loadConfig() {
        if (bulletConfig != null) return;
        bulletConfig = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/BulletCannonBall.csv");
    }

    public static void _deallocateStatic() {
        if (bulletConfig != null) bulletConfig.dispose();
        bulletConfig = null;
        if (pool != null) {
            Object[] poolsNode = pool.pools.values();
            int length = pool.pools.size();
            // Each pool list has its non-null entries deallocated and is then cleared. The pool is
            // disposed after all lists are handled.
            for (int i = 0; i < length; i++) {
                ObjectList obj = (ObjectList) poolsNode[i];
                for (int j = 0; j < obj.size(); j++) {
                    if (obj.get(j) != null) {
                        ((CannonBallBullet) obj.get(j))._deallocateClass();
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
        // Sends the instance back to the shared pool for reuse.
        pool.release(this);
    }

    public boolean isDeallocating = false;

    @Override
    public void _deallocateClass() {
        // Stops nested re-entry while the superclass tears down.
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
}
