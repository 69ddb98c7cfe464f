/*
 * A pooled enemy bullet that probes the ground below itself and lays an additive trail effect on
 * the first surface it finds, then scales itself down horizontally until it removes itself.
 * checkCollisions starts the effect and restarts scaleTimer, and updateBullet reads that timer
 * each frame to begin shrinking and to destroy the bullet once it is nearly flat. The static pool
 * holds the instances, onDestroy returns each one to it, and _deallocateStatic tears down every
 * pooled object.
 */
package app.enemy;

import app.bullet.BaseBullet;
import app.core.ObjectList;
import app.gameobjects.PlayerCharacter;
import collision.Collider2;
import collision.HitGrid;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.platform.SpineSkeleton;

public class GroundEffect extends BaseBullet {
    /**
     * Shared by all instances; _initStatic sets it to null, so it must be assigned before any
     * instance reaches onDestroy.
     */
    public static ObjectPool pool;
    public CountdownTimer scaleTimer;
    public float scaleSpeed;
    /**
     * Multiplies scaleSpeed each frame; the code here sets it to 0 (hold) or -1 (shrink).
     */
    public byte scaleDirection;
    public boolean vfxSpawned;
    public AdditiveVFX vfx;
    public boolean deallocating = false;

    public GroundEffect() {
        super(614, 2);

        animation = new SpineAnimation(this, AnimationIds.enemyBulletAnim);
        if (animation.renderer != null) {
            bloodBone = animation.renderer.skeleton.findBone("bloodBone");
        }
        this.collision = new HitGrid(this.animation.renderer.skeleton);
        this.isAdditiveAnim = true;
    }

    public static void _deallocateStatic() {
        if (pool != null) {
            // Walks each per-class list in the pool, deallocates every non-null entry, empties the
            // list, then disposes the pool.
            Object[] array = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList objectIntList = (ObjectList) array[i];
                for (int j = 0; j < objectIntList.size(); j++) {
                    if (objectIntList.get(j) != null) {
                        ((GroundEffect) objectIntList.get(j))._deallocateClass();
                    }
                }
                objectIntList.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic() {
        pool = null;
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
    public void paintDebug(PolygonSpriteBatch batch, Vector22 cameraOffset) {
        drawString(batch, currentHP + "", 0, cameraOffset);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int stateIndex) {

    }

    @Override
    public void updateBullet() {

        // Shrink once the timer runs out, destroy when fully shrunk
        if (scaleTimer.advance(deltaTime)) {
            scaleDirection = -1;
            scaleTimer.stop();
        } else if (getScaleX() < scaleSpeed) {
            scaleDirection = 0;
            destroyBullet();
        }
        setScale(getScaleX() + scaleSpeed * scaleDirection, getScaleY());
        // The skeleton's root bone mirrors the object scale so the drawn sprite and the HitGrid
        // shrink together.
        animation.renderer.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
    }

    @Override
    public void checkForRemove() {

    }

    @Override
    public boolean onCollision(AnimatedGameObject obj) {
        // ID 100 is treated as the player here, so the cast depends on that ID mapping.
        if (obj.ID == 100) {
            PlayerCharacter player = (PlayerCharacter) obj;
            if (!player.invincible && player.canBeHit()) {
                resolveHit(obj);
                // The result is false whether or not a hit is resolved.
                return false;
            }
        }
        return false;
    }

    /**
     * Holding the scale at 0 and restarting the timer starts a fresh hold phase each time a trail
     * effect is laid.
     */
    private void startVfx(float x, float y) {
        scaleDirection = 0;
        scaleTimer.restart();
        vfxSpawned = true;
        vfx = AdditiveVFX.createAdditiveVFX(trailVfxId, x, y, -1, this);
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX vfx, int index) {
        // Clearing the flag lets the next checkCollisions start a new effect when ground is found
        // again.
        vfxSpawned = false;
    }

    @Override
    public void checkCollisions() {
        float xStart = position.x;
        // Since top is minY and bottom is maxY, y grows downward, and this probe lies 60 units
        // past the bullet's lower edge.
        float yStart = getBottomWithParallax() + 60;
        Collider2 collider = LevelManager.getInstance().getTopmostAt(xStart, yStart);
        if (collider != null && !collider.ignoresBullets) {
            if (!vfxSpawned) {
                // The effect is placed at the collider's minY, which is its top edge, so it sits
                // on the surface.
                startVfx(xStart, collider.getMinY());
            }
        } else if (vfxSpawned) {
            if (vfx != null)
                vfx.animation.setSpeed(1);
        }
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry: a nested call during teardown returns at once rather than
        // tearing down twice.
        if (deallocating) {
            return;
        }
        deallocating = true;
        if (scaleTimer != null) {
            // The timer's flag is cleared before the reference is dropped.
            scaleTimer.clearFlag();
        }
        scaleTimer = null;
        if (vfx != null) {
            vfx._deallocateClass();
        }
        vfx = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void updateObjectBounds() {
        left = collision.getMinX();
        right = collision.getMaxX();
        top = collision.getMinY();
        bottom = collision.getMaxY();
    }
}
