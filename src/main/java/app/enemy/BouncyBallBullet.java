/*
 * Pooled enemy ball that falls under gravity and hops each time it lands, travelling in its facing
 * direction. spawn takes an instance from the pool, resets it through setup, and registers it with
 * the level. Each update refreshes the ground state and applies gravity. Collisions are resolved
 * only while falling faster than half the cap. While the ball can move forward, it bounces on
 * landing and moves sideways; otherwise it is destroyed once outside the view. A paused flag in
 * the trail settings turns it into a player-typed bullet with an unrandomized speed.
 */
package app.enemy;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.bullet.BaseBullet;
import app.bullet.TrailSettings;
import app.core.ObjectList;
import app.core.PlatformService;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import collision.Collider2;
import collision.CompositeCollider;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.LevelObjectLoader;
import com.taltavik.newgameproject.ObjectUpdater;
import com.taltavik.newgameproject.GameConstants.GameDefines;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.gamemanager.LevelManager;

public class BouncyBallBullet extends BaseBullet {

    /**
     * Shared config read lazily from the bouncy-ball CSV. setup reads its hp, speed, gravity, fall
     * cap and destroyable flag.
     */
    public static EnemyConfig bulletConfig;

    public static ObjectPool pool;
    /**
     * When true, every landing launches the ball at exactly maxVelocityY upward. When false, the
     * launch speed is drawn at random on each landing.
     */
    public boolean isBouncing;

    public BouncyBallBullet() {
        super(606, 2);
        loadConfig();

        setTrailVfxId(bulletConfig);
        animation = new SpineAnimation(this, AnimationIds.enemyBulletAnim);
        if (animation.renderer != null) {
            bloodBone = this.animation.renderer.skeleton.findBone("bloodBone");
        }
        // The collider shapes come from the skeleton, and setup chooses which collision animation
        // name they use.
        collision = new CompositeCollider(animation.renderer.skeleton, this);

    }


    @Override
    public void paintBullet(PolygonSpriteBatch spriteBatch, Vector22 cameraOffset) {
        SpineSkeleton.drawWithLayer(spriteBatch, this.animation.renderer.skeleton, cameraOffset);
    }

    @Override
    public void onDestroyed() {
        isDestroyed = true;
    }

    @Override
    public void updateBullet() {
        // Ground state is refreshed first, so the isOnGround check below sees this update's
        // contact.
        ObjectUpdater.updateGroundState(this);
        ObjectUpdater.applyGravity(this.gameObject);

        // Past half the max fall speed, change which collisions apply
        if (velocity.y > maxVelocityY / 2.0f)
            ObjectUpdater.resolveCollisions(this.gameObject, Collider2.FLAG_IGNORE_BULLETS | Collider2.FLAG_IGNORE_ENEMY_BULLETS);

        // Vertical velocity is positive downward, because maxVelocityY caps falling speed, so the
        // landing branch launches upward by negating it.
        if (this.canMoveForward) {
            if (this.isOnGround) {
                if (isBouncing) {
                    this.velocity.y = -maxVelocityY;
                } else {
                    // The bounds are truncated to int before the draw. For example, a maxVelocityY
                    // of 12.7 gives a draw between 12 and 22, which is then negated.
                    this.velocity.y = -PlatformService.randomIntInRange((int) maxVelocityY, (int) maxVelocityY + 10);
                }
                // Each landing restores the base speed and sets the horizontal direction to
                // facingDirection. This replaces the 1.5x-scaled x velocity that setup gave the
                // first hop.
                this.movementSpeed = movementSpeedBase;
                this.velocity.x = facingDirection;

                // One step of the new upward velocity is applied right away, and isOnGround is
                // cleared here as well.
                this.position.y += this.velocity.y * deltaTime;
                isOnGround = false;
            }

            // Horizontal step is speed times direction times deltaTime. For example, a speed of 4,
            // a direction of -1 and a deltaTime of 1 move the ball 4 units left.
            this.position.x += this.movementSpeed * this.velocity.x * deltaTime;
            // The skeleton is flipped when the ball moves right and unflipped otherwise.
            SpineSkeleton.setFlipX(animation.renderer.skeleton, velocity.x > 0);
        } else if (ObjectUpdater.isOutsideView(this)) {
            destroyBullet();
        }
    }

    @Override
    public void checkCollisions() {}

    public static void loadConfig() {
        if (bulletConfig != null) return;
        bulletConfig = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/BulletBouncyBall.csv");
    }

    public static void _deallocateStatic() {
        if (bulletConfig != null) bulletConfig.dispose();
        bulletConfig = null;
        if (pool != null) {
            Object[] poolsNode = pool.pools.values();
            int length = pool.pools.size();
            for (int i = 0; i < length; i++) {
                ObjectList obj = (ObjectList) poolsNode[i];
                for (int j = 0; j < obj.size(); j++) {
                    if (obj.get(j) != null) {
                        ((BouncyBallBullet) obj.get(j))._deallocateClass();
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
    public void onHit(AnimatedGameObject gameObject) {}

    @Override
    public void onCollided(AnimatedGameObject obj) {

    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    public boolean isDeallocating = false;

    @Override
    public void _deallocateClass() {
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

    /**
     * Speed restored on every landing. setup fixes it once per spawn, either equal to
     * movementSpeed or a random fraction of it.
     */
    public float movementSpeedBase;

    public static BouncyBallBullet spawn(TrailSettings config) {
        // spawn returns null when the pool yields nothing, after logging the empty pool.
        final BouncyBallBullet newBullet = (BouncyBallBullet) pool.obtain(BouncyBallBullet.class);

        if (newBullet != null) {
            newBullet.setup(config);
            LevelObjectLoader.registerEntityAndGameObject(LevelManager.getInstance(), newBullet, null);
        } else logBulletPoolEmpty("BouncyBallBullet");

        return newBullet;
    }

    public void setup(TrailSettings config) {
        // initialize and copyFromConfig run first, so the velocity and scale they set are in place
        // before the reads below.
        initialize();
        copyFromConfig(config);

        animation.renderer.skeleton.setToSetupPose();
        animation.setAnimation(GameDefines.bulletAnim, false, -1);
        animation.updatePosition();
        animation.renderer.skeleton.getRootBone().setScale(getScaleX(), getScaleY());

        // A nonzero spreadY overrides HP and a nonzero spreadX overrides speed. A zero value falls
        // back to the CSV, so spreadY 0 with a config hp of 3 gives 3 HP.
        float hp = config.spreadY != 0 ? config.spreadY : bulletConfig.hp;
        currentHP = maxHP = hp;
        movementSpeed = config.spreadX != 0 ? config.spreadX : bulletConfig.speed;

        gravity = bulletConfig.gravity;
        maxVelocityY = bulletConfig.maxDownwardVelocity;

        float direction = velocity.x;
        // The int cast truncates: -1.0 gives -1, but 0.7 gives 0, which later makes the landing x
        // velocity zero.
        facingDirection = (int) direction;

        // A fresh vector starts the ball with y velocity -6, which is upward. Its x is scaled by
        // 1.5 for the first hop.
        velocity = new Vector22(velocity.x, -6);
        velocity.x *= 1.5f;

        // Paused settings keep the full speed with no random factor.
        if (config.paused) {
            movementSpeedBase = movementSpeed;
        } else {
            // Random 0.5x to 1x of the movement speed
            movementSpeedBase = movementSpeed * PlatformService.randomIntInRange(5, 10) * 0.1f;
        }

        // Pooled instances keep old flags and hit records, so each spawn clears them.
        setRemove(false);
        hitRecords.clear();
        updateObjectBounds();
        this.isDestroyed = false;

        isDestroyable = bulletConfig.isDestroyable;
        // The default type is 2. Paused settings switch it to 1 and use the player-bullet
        // collision animation. Otherwise the collision animation follows the config's destroyable
        // flag.
        this.type = 2;

        if (config.paused) {
            this.type = 1;
            this.collision.setAnimationName("playerBullet");
        } else if (isDestroyable) {
            this.collision.setAnimationName("enemyBulletDestroyable");
        } else {
            this.collision.setAnimationName("enemyBulletNonDestroyable");
        }

        initializeAppearance(config);
    }

}
