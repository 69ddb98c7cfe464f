/*
 * A pooled missile that flies straight at a SniperMarker and explodes when it gets close enough.
 * spawn takes an instance from the static pool, runs setup to reset it and aim it at the marker,
 * and registers it with the level. Each frame updateBullet moves it forward and, once it is within
 * movementSpeed of the marker, snaps it onto the marker and destroys it. onDestroyed then creates
 * an area explosion at that point and marks the marker for removal. The missile holds the marker
 * as target, so _deallocateClass tears the marker down along with the missile's own explosion
 * helper.
 */
package app.enemy;

import app.bullet.BaseBullet;
import app.bullet.BulletSteering;
import app.bullet.TrailSettings;
import app.core.ObjectList;
import collision.BoundedCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.Vector23;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Bullet;
import com.taltavik.newgameproject.LevelObjectLoader;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.GameConstants.GameDefines;
import com.taltavik.platform.SpineSkeleton;

public class SniperMarkerMissile extends BaseBullet {
    public static ObjectPool pool;
    public boolean deallocating = false;
    public final int explosionWidth;
    public final int explosionHeight;
    public SniperMarker target;
    public VFXData impactEffect;
    public Bullet explosionManager;

    public SniperMarkerMissile() {
        super(612, 2);
        animation = new SpineAnimation(this, AnimationIds.enemyBulletAnim);
        if (animation.renderer != null) {
            bloodBone = animation.renderer.skeleton.findBone("bloodBone");
        }
        this.collision = new BoundedCollider(this, 0, 0);
        // The impact effect spec is parsed once per instance and reused by every explosion that
        // instance creates.
        impactEffect = VFXData.parseSpec("timelineFX/air/enemyChaserImpact");
        explosionWidth = 82;
        explosionHeight = 100;
        // A private Bullet used only through createExplosion.
        explosionManager = new Bullet();
    }

    private void spawnExplosion() {
        // The explosion is an 82 by 100 area at the missile's current position, using its damage
        // and impact effect, and it is credited to the marker's owner.
        explosionManager.createExplosion(position, explosionWidth, explosionHeight, "enemyExplosion", damage, impactEffect, target.owner);
    }

    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] array = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList objectIntList = (ObjectList) array[i];
                for (int j = 0; j < objectIntList.size(); j++) {
                    if (objectIntList.get(j) != null) {
                        ((SniperMarkerMissile) objectIntList.get(j))._deallocateClass();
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

    public static SniperMarkerMissile spawn(TrailSettings bData, SniperMarker target, float movementSpeed, float damage) {
        // Returns null when the pool has nothing to give, so callers must handle a null missile.
        SniperMarkerMissile bullet = (SniperMarkerMissile) pool.obtain(SniperMarkerMissile.class);

        if (bullet == null) {
            logBulletPoolEmpty("SniperMarkerMissile");
            return null;
        }
        // spawn's damage argument is passed as setup's currentHP parameter.
        bullet.setup(bData, target, movementSpeed, damage);
        LevelObjectLoader.registerEntityAndGameObject(LevelManager.getInstance(), bullet, null);

        return bullet;
    }

    @Override
    public void onDestroyed() {
        setRemove(true);
        // Runs after the snap in updateBullet, so the explosion is centred on the marker.
        spawnExplosion();
        target.setRemove(true);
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
        BulletSteering.moveForward(bullet);
        if (isNearTarget()) {
            // Snapping removes the leftover gap: with movementSpeed 12 and a distance of 10, the
            // missile lands exactly on the marker rather than overshooting.
            position.x = target.position.x;
            position.y = target.position.y;
            destroyBullet();
        }
    }

    @Override
    public void checkCollisions() {

    }

    @Override
    public void _deallocateClass() {
        if (deallocating) {
            return;
        }
        deallocating = true;
        // The marker is owned through this reference and is torn down with the missile.
        if (target != null) {
            target._deallocateClass();
        }
        target = null;
        if (explosionManager != null) explosionManager._deallocateClass();
        explosionManager = null;
        super._deallocateClass();
        deallocating = false;
    }

    // Close enough to reach the target within one step
    public boolean isNearTarget() {
        float distance = GeometryUtils.distanceBetween(target.position, position);
        // Both values are compared directly, so movementSpeed must be in the same units as the
        // position distance.
        return distance <= movementSpeed;
    }

    public final void setupAnimation() {
        animation.renderer.skeleton.setToSetupPose();
        animation.setAnimation(GameDefines.MARKER_ANIMATION, false, -1);
        animation.renderer.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.updatePosition();
    }

    public final void aimAtTarget(SniperMarker target) {
        Vector23 direction = new Vector23();
        direction.x = target.position.x - position.x;
        direction.y = target.position.y - position.y;

        // Dividing by the length gives a unit direction, and movementSpeed alone sets the step
        // size.
        velocity.x = direction.x / Vector23.length(direction);
        velocity.y = direction.y / Vector23.length(direction);
        // The angle comes from atan2 of the unit velocity with x passed first, plus 90 degrees.
        rotation = (float) Math.toDegrees(Math.atan2(velocity.x, velocity.y)) + 90;
    }

    public void setup(TrailSettings bData, SniperMarker target, float movementSpeed, float currentHP) {
        // The order matters: the pose and animation are set before updateObjectBounds reads the
        // collider, and aimAtTarget uses the marker argument before this.target is assigned.
        initialize();
        copyFromConfig(bData);
        setupAnimation();
        this.updateObjectBounds();
        this.currentHP = currentHP;
        this.maxHP = currentHP;
        this.movementSpeed = movementSpeed;
        aimAtTarget(target);
        // The collider is switched to the ignoreCollisions animation; hitting the marker is
        // handled by the distance check in updateBullet.
        collision.setAnimationName("ignoreCollisions");
        this.target = target;
        setRemove(false);
        setRemove(false);
        initializeAppearance(bData);
    }
}
