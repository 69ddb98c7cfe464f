/*
 * An enemy homing bullet that first flies straight during a launch window and then steers toward a
 * target entity, with optional timers that redirect it to a screen point and destroy it.
 * updateBullet drives the movement each update, and delayedUpdate picks the target that movement
 * steers toward. All instances share one lazily loaded config and return themselves to a static
 * pool on destroy. _deallocateClass releases one instance's resources, while _deallocateStatic
 * tears down the config and every pooled instance.
 */
package app.enemy;

import app.bullet.BaseBullet;
import app.bullet.BulletSteering;
import app.bullet.TrailSettings;
import app.core.ObjectList;
import app.menu.GameplayView;
import app.gameobjects.PlayerCharacter;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BaseAnimator;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.EntityRegistry;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.platform.SpineSkeleton;

public class ChaserBullet extends BaseBullet {
    public boolean pendingRemoval;
    public int removeReason;
    public boolean damageDisabled;
    public GameEntity initialTarget;
    /**
     * Shared by all instances and loaded at most once by loadConfig, which every constructor
     * calls.
     */
    public static EnemyConfig chaserConfig;
    /**
     * onDestroy releases instances into this pool, and _deallocateStatic empties and disposes it.
     */
    public static ObjectPool chaserPool;

    public float cruiseSpeed = 2.0f;
    public BaseAnimator mainAnimation;
    public VFXData impactFx;
    public String trailEffectPath;

    public float turnRate;
    /**
     * Counts milliseconds by a fixed 16 per update rather than by deltaTime. With offsetY at 500,
     * updates 1 to 31 (16 to 496) stay in the launch phase, and the 32nd update (512) starts
     * homing.
     */
    public int elapsedTime;
    public CountdownTimer launchTimer;
    public CountdownTimer chaseTimer;
    public CountdownTimer impactTimer2;
    public CountdownTimer lifeTimer;
    public Vector22 targetPoint;

    public TrailSettings bulletData;
    public int searchRadius = 300;
    public GameEntity target;
    public int maxTargets = 10;
    public ObjectList targetIds = new ObjectList();
    /**
     * Guards against re-entering _deallocateClass, for example if the superclass teardown calls
     * back into it.
     */
    public boolean isDeallocating = false;

    public static void loadConfig() {
        if (chaserConfig == null) {
            chaserConfig = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/BulletChaser.csv");
        }
    }

    public ChaserBullet() {
        super(601, 2);
        loadConfig();
        setTrailVfxId(chaserConfig);
        this.additiveAnimation = new SpineAnimation(this, AnimationIds.enemyBulletAnim);
        // mainAnimation aliases the active animation so that _deallocateClass can dispose it.
        this.mainAnimation = this.animation = new SpineAnimation(this, AnimationIds.enemyBulletAnim);
        targetable = true;
        this.targetIds = new ObjectList();
        this.impactFx = VFXData.parseSpec("timelineFX/air/enemyChaserImpact");
        trailEffectPath = "timelineFX/waterTrail/enemyChaser";

    }

    private void updateMovement() {
        elapsedTime += 16;
        // Launch phase: fly straight ahead before homing starts
        if (elapsedTime < bulletData.offsetY) {
            // During launch the speed comes from bulletData.scaleX. The heading uses a negated
            // cosine, so at rotation 0 the bullet moves toward negative x, and at rotation 90 y
            // grows.
            movementSpeed = bulletData.scaleX;
            position.x += -movementSpeed * GeometryUtils.cosDegrees(rotation) * deltaTime;
            position.y += movementSpeed * GeometryUtils.sinDegrees(rotation) * deltaTime;
            return;
        }

        movementSpeed = cruiseSpeed;

        // A dead target makes the bullet coast along its current heading. This return also skips
        // the lifeTimer check below, so lifeTimer cannot end the bullet while the target stays
        // dead.
        if (target.currentHP <= 0) {
            velocity.x = -GeometryUtils.cosDegrees(rotation);
            velocity.y = GeometryUtils.sinDegrees(rotation);
            BulletSteering.moveForward(this);
            return;
        }

        // When chaseTimer fires, the bullet fixes a clamped screen point and hands over to
        // impactTimer2, so from the next update it turns toward that point. On the firing update
        // it still steers at the target.
        if (chaseTimer != null && chaseTimer.isRunning()) {
            boolean timerTick = chaseTimer.advance(deltaTime);
            if (timerTick) {
                targetPoint = GeometryUtils.clampedScreenPoint();
                chaseTimer.stop();
                impactTimer2.restart();
            }
            BulletSteering.steerTowardTarget(this, target, turnRate);
        } else if (impactTimer2.isRunning()) {
            boolean timerTick = impactTimer2.advance(deltaTime);
            if (timerTick) {
                impactTimer2.stop();
                destroyBullet();
            }
            BulletSteering.turnTowardPoint(this, targetPoint, turnRate);
        } else {
            BulletSteering.steerTowardTarget(this, target, turnRate);
        }

        // lifeTimer is an independent cap, checked only on homing updates and never during the
        // launch phase.
        if (lifeTimer != null && lifeTimer.advance(deltaTime)) {
            destroyBullet();
        }
    }

    @Override
    public void onDestroyed() {
        this.collision = null;
        pendingRemoval = true;
        // The impact effect spawns only for removeReason 0, when no impact VFX is active yet, and
        // while the bullet overlaps LevelManager.objectRemoveRect.
        if (removeReason == 0 && activeImpactVFX == null && GeometryUtils.rectOverlaps(this, LevelManager.objectRemoveRect))
            VFXData.createVFXAt(impactFx, position, false, 1, 0f, 1f, false, this, false, null);
    }

    @Override
    public void onCollided(AnimatedGameObject go) {
        // A shielding player only reaches this path when damageDisabled is set, because
        // onCollision returns early for a shielding player otherwise.
        if (go.ID == PlayerCharacter.PLAYER_ID && GameplayView.gameWorld.isShielding(go) && GameplayView.gameWorld.isCollidable(go)) {
            destroyBullet();
        }
    }

    @Override
    public void onHit(AnimatedGameObject go) {

    }

    @Override
    public void paintBullet(PolygonSpriteBatch spriteBatch, Vector22 cameraOffset) {
        SpineSkeleton.drawWithLayer(spriteBatch, animation.renderer.skeleton, cameraOffset);

    }

    @Override
    public void updateBullet() {
        updateMovement();
    }

    @Override
    public void checkCollisions() {
        // The same owner ID check in checkForRemove means such bullets bypass both base collision
        // and base removal.
        if (bulletData.effectOwner.ID != 346)
            super.checkCollisions();
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating)
            return;
        isDeallocating = true;
        if (mainAnimation != null)
            mainAnimation.dispose();
        // Each reference is nulled after it is released, so a repeated teardown skips what is
        // already gone.
        mainAnimation = null;
        if (launchTimer != null)
            launchTimer.clearFlag();
        launchTimer = null;
        if (bulletData != null)
            bulletData.dispose();
        bulletData = null;
        // The target belongs to the level, so it is only unreferenced here.
        target = null;
        if (chaseTimer != null)
            chaseTimer.clearFlag();
        chaseTimer = null;
        if (targetIds != null)
            targetIds.clear();
        targetIds = null;
        if (targetPoint != null)
            targetPoint.dispose();
        targetPoint = null;
        if (impactTimer2 != null)
            impactTimer2.clearFlag();
        impactTimer2 = null;
        if (lifeTimer != null)
            lifeTimer.clearFlag();
        lifeTimer = null;
        // The superclass is torn down last, after this class's fields. Clearing the flag
        // afterwards lets a later deallocation run again.
        super._deallocateClass();
        isDeallocating = false;
    }

    /**
     * Has no effect for this bullet.
     */
    @Override
    public void animationEvent(int s1, float n, String s2) {

    }

    @Override
    public void animationStateComplete(int i) {

    }

    @Override
    public void checkForRemove() {
        if (bulletData.effectOwner.ID != 346)
            super.checkForRemove();
    }

    /**
     * Disposes the shared config, then deallocates every ChaserBullet in each list of the pool map
     * before clearing the list and disposing the pool. The cast requires that the pools hold only
     * ChaserBullets.
     */
    public static void _deallocateStatic() {
        if (chaserConfig != null)
            chaserConfig.dispose();
        chaserConfig = null;
        if (chaserPool != null) {
            Object[] k = chaserPool.pools.values();
            for (int i = 0; i < chaserPool.pools.size(); i++) {
                ObjectList pool = (ObjectList) k[i];
                for (int j = 0; j < pool.size(); j++) {
                    if (pool.get(j) != null)
                        ((ChaserBullet) pool.get(j))._deallocateClass();
                }
                pool.clear();
            }
            chaserPool.dispose();
        }
        chaserPool = null;
    }

    public static void _initStatic() {
        // Drops the references without disposing them. The next constructor then reloads the
        // config through loadConfig.
        chaserConfig = null;
        chaserPool = null;
    }

    @Override
    public void delayedUpdate() {
        // While bulletData.paused is set, the current target is kept and replaced only when it
        // dies. Otherwise the target is reset to initialTarget on every call.
        if (bulletData.paused) {
            // Current target died: pick the closest other one
            if (target.currentHP <= 0) {
                // Clearing first makes the dead target the only excluded UID. The search then
                // covers 2000 units around the bullet, and the registry default is used when
                // nothing is found.
                targetIds.clear();
                targetIds.add(target.UID);
                target = LevelManager.getInstance().findClosestTarget(position, 2000, targetIds);
                if (target == null) {
                    target = EntityRegistry.getDefaultTarget();
                }
            }
        } else {
            target = initialTarget;
        }

    }

    @Override
    public boolean onCollision(AnimatedGameObject go) {
        // Damage goes through resolveHit and then onHit unless disabled. A player who is shielding
        // or not collidable returns early, skipping both damage and onCollided. The method always
        // returns false.
        if (!damageDisabled) {
            if (go.ID == PlayerCharacter.PLAYER_ID && (GameplayView.gameWorld.isShielding(go) || !GameplayView.gameWorld.isCollidable(go))) {
                return false;
            }
            resolveHit(go);
            onHit(go);
        }
        onCollided(go);
        return false;
    }

    @Override
    public void onDestroy() {
        // Requires chaserPool to be set, because the instance is handed back to it for reuse.
        chaserPool.release(this);
    }

    @Override
    public void onVFXComplete(VFX vfx, int id) {

    }

    /**
     * Draws nothing, so this bullet shows no debug shapes.
     */
    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraOffset) {

    }

}
