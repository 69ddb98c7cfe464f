/*
 * A pooled bomb projectile. spawn takes an instance from the class-wide pool, and activate resets
 * it from a TrailSettings and the shared CSV config. Each frame the bomb moves in a straight line,
 * skips terrain tests until a short fuse runs out, and damages entities it touches. Hits are
 * recorded in AirStrikePlane's static hitObjects map, so an entity already in that map is skipped
 * by every bomb, not just this one. onDestroy hands the bomb back to the pool, and
 * _deallocateStatic tears down the config, every pooled instance and the pool.
 */
package playerbullets;

import app.bullet.BaseBullet;
import app.bullet.TrailSettings;
import app.gameobjects.AirStrikePlane;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.platform.SpineSkeleton;
import collision.Collider2;
import collision.CompositeCollider;
import app.core.ObjectList;

public class AirStrikeBomb extends BaseBullet {
    /**
     * Grace period after each activate: while it runs, checkCollisions ignores terrain entirely.
     */
    public CountdownTimer fuseTimer;
    /**
     * Loaded once from CSV by the first constructed instance and shared by all bombs; activate
     * reads hp, speed, gravity and maxDownwardVelocity from it.
     */
    public static EnemyConfig bulletData;
    /**
     * Must be assigned before spawn is called, since spawn dereferences it without a null check;
     * _initStatic leaves it null.
     */
    public static ObjectPool pool;
    /**
     * Re-entry guard so that a nested call back into _deallocateClass during teardown returns at
     * once instead of repeating it.
     */
    public boolean deallocating = false;

    /**
     * Built once per pooled instance. Per-use state is reset in activate, not here, so values set
     * here survive reuse.
     */
    public AirStrikeBomb() {
        super(115, 1);
        loadBulletData();
        setTrailVfxId(bulletData);
        animation = new SpineAnimation(this, AnimationIds.playerBulletAnim);
        if (animation.renderer != null) {
            bloodBone = animation.renderer.skeleton.findBone("bloodBone");
        }
        // The collider is built from the same skeleton the animation renders, so its bounds follow
        // the playing animation.
        collision = new CompositeCollider(animation.renderer.skeleton, this);
        collision.setAnimationName("playerBullet");
        fuseTimer = new CountdownTimer(0.22f);
        impactSoundId = 312;
    }

    /**
     * Returns null when the pool has nothing to hand out, so callers must check. On success the
     * bomb is activated before it is registered, so the level never sees a half-initialised bomb.
     */
    public static AirStrikeBomb spawn(TrailSettings trailSettings) {
        AirStrikeBomb bullet = (AirStrikeBomb) pool.obtain(AirStrikeBomb.class);
        if (bullet == null) {
            logBulletPoolEmpty("AirStrikeBomb");
            return null;
        }
        bullet.activate(trailSettings);
        // The bomb is added to both the entity list and the game-object list; being in both is
        // what makes it take part in updates and collisions.
        LevelManager.getInstance().allEntities.addItem(bullet);
        LevelManager.getInstance().gameObjects.add(bullet);
        return bullet;
    }

    /**
     * Teardown order matters: the config is disposed first, then each non-null pooled bomb is
     * deallocated, each list is cleared, and finally the pool is disposed and nulled.
     */
    public static void _deallocateStatic() {
        if (bulletData != null) {
            bulletData.dispose();
        }
        bulletData = null;
        if (pool != null) {
            Object[] pools = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList objectList = (ObjectList) pools[i];
                for (int j = 0; j < objectList.size(); j++) {
                    if (objectList.get(j) != null) {
                        ((AirStrikeBomb) objectList.get(j))._deallocateClass();
                    }
                }
                objectList.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    /**
     * Only resets the statics to null; nothing is loaded here. The next constructor call reloads
     * the config, and the pool still has to be assigned before spawn.
     */
    public static void _initStatic() {
        bulletData = null;
        pool = null;
    }

    private void loadBulletData() {
        if (bulletData == null) {
            bulletData = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/AirStrikeBomb.csv");
        }
    }

    /**
     * Marks the bomb for removal; the actual return to the pool happens in onDestroy.
     */
    @Override
    public void onDestroyed() {
        setRemove(true);
    }

    @Override
    public void animationEvent(int trackIndex, float stateTime, String eventName) {}

    @Override
    public void animationStateComplete(int trackIndex) {}

    /**
     * Always reports being inside the rect, so rect-based culling never drops the bomb; removal
     * relies on checkForRemove instead.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void onCollided(AnimatedGameObject otherObject) {}

    @Override
    public void onHit(AnimatedGameObject otherObject) {}

    @Override
    public void paintBullet(PolygonSpriteBatch spriteBatch, Vector22 drawPosition) {
        SpineSkeleton.drawWithLayer(spriteBatch, this.animation.renderer.skeleton, drawPosition);
    }

    /**
     * Straight-line motion scaled by movementSpeed and deltaTime. Velocity itself is not changed
     * here, so the direction set up at activation holds. For example, velocity (0, 2), speed 50
     * and dt 0.02 move it 2 units in y.
     */
    @Override
    public void updateBullet() {
        position.y += velocity.y * movementSpeed * deltaTime;
        position.x += velocity.x * movementSpeed * deltaTime;
    }

    @Override
    public void checkCollisions() {
        // During the fuse the timer is advanced, and stopped on the frame it reports expiry; that
        // frame still returns early, so terrain testing starts on the next one.
        if (fuseTimer.isRunning()) {
            if (fuseTimer.advance(deltaTime)) {
                fuseTimer.stop();
            }
            return;
        }
        // The probe point is one raw velocity step ahead, not scaled by deltaTime or
        // movementSpeed.
        float checkX = position.x + velocity.x;
        float checkY = position.y + velocity.y;
        LevelManager levelManager = LevelManager.getInstance();
        // Death colliders are always included in the query; type 2 bullets also include colliders
        // flagged to ignore enemy bullets.
        int mask = Collider2.FLAG_DEATH;
        if (type == 2) {
            mask |= Collider2.FLAG_IGNORE_ENEMY_BULLETS;
        }
        Collider2 hit = levelManager.getTopmostAtMasked(checkX, checkY, mask);
        // Colliders carrying the ignore-player-bullets bit are passed through unless they
        // explicitly opt in with obstructsAirStrikeBomb.
        if (hit != null && hasBlockingFlag(hit) && !hit.obstructsAirStrikeBomb) {
            hit = null;
        }
        if (hit != null && !hit.ignoresBullets) {
            // A collider marked ignoresRisingBullets stops the bomb only when isBelowStart() is
            // false; any other solid collider stops it at once.
            if (!hit.ignoresRisingBullets || !isBelowStart()) {
                isOnGround = true;
                destroyBullet();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Called on destruction to put this instance back in the shared pool for the next spawn.
        pool.release(this);
    }

    /**
     * Clears the fuse timer before the base teardown. The flag is reset afterwards so a later
     * deallocation is not blocked.
     */
    @Override
    public void _deallocateClass() {
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;
        if (fuseTimer != null) {
            fuseTimer.clearFlag();
        }
        fuseTimer = null;
        super._deallocateClass();
        this.deallocating = false;
    }

    /**
     * True when the collider has the FLAG_IGNORE_PLAYER_BULLETS bit set; checkCollisions uses this
     * to filter hits.
     */
    public final boolean hasBlockingFlag(Collider2 collision) {
        return (collision.collisionFlags & Collider2.FLAG_IGNORE_PLAYER_BULLETS) != 0;
    }

    /**
     * Always updated regardless of the view rect, so the fuse and movement keep running
     * off-screen.
     */
    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    /**
     * Precondition: trailSettings is non-null and the static config is loaded. Everything a pooled
     * bomb carried from its last use (pose, stats, remove flag, hit list, fuse) is reset here, in
     * this order, before initializeAppearance runs last.
     */
    public void activate(TrailSettings trailSettings) {
        initialize();
        copyFromConfig(trailSettings);
        animation.renderer.skeleton.setToSetupPose();
        // The additive variant of the drop animation is chosen when isAdditiveAnim is set; either
        // one is started with the same arguments.
        int animationId = isAdditiveAnim ? GameConstants.BulletAnims.ANIM_DROP_ADDITIVE : GameConstants.BulletAnims.ANIM_DROP;
        animation.setAnimation(animationId, true, -1);
        animation.updatePosition();
        // Places the skeleton root at the trail end point, so the bomb appears where the trail
        // terminates.
        animation.renderer.skeleton.getRootBone().setPosition(trailSettings.endX, trailSettings.endY);
        maxHP = currentHP = bulletData.hp;
        movementSpeed = bulletData.speed;
        gravity = bulletData.gravity;
        maxVelocityY = bulletData.maxDownwardVelocity;
        // Writes back into the caller's settings before initializeAppearance reads them. For
        // example, rotation 90 gives startY 90, and rotation 0 gives 180.
        trailSettings.startY = 180.0f - rotation;
        setRemove(false);
        // A reused bomb must forget the targets of its previous flight.
        hitList.clear();
        updateObjectBounds();
        collision.updateBounds();
        collision.setAnimationName("playerBullet");
        // The duration is set again before the restart, so every reuse gets the full 0.22 s grace
        // period.
        fuseTimer.setDuration(0.22f);
        fuseTimer.restart();
        initializeAppearance(trailSettings);
    }

    /**
     * The base removal check runs only once y has passed the camera's bottom edge plus 300 units;
     * before that the bomb is never removed this way.
     */
    @Override
    public void checkForRemove() {
        if (this.position.y > camera.CameraController.getBottom() + 300.0f) {
            super.checkForRemove();
        }
    }

    /**
     * The hit is recorded in the shared map before damage is resolved, so a second contact with
     * the same UID, from this bomb or another, does nothing.
     */
    @Override
    public boolean onCollision(AnimatedGameObject otherEntity) {
        if (AirStrikePlane.hitObjects.get(otherEntity.getUID()) == null) {
            AirStrikePlane.hitObjects.put(otherEntity.getUID(), otherEntity);
            resolveHit(otherEntity);
        }
        // Always returns false, whether or not damage was applied.
        return false;
    }
}
