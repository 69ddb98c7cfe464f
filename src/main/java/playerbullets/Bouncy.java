/*
 * A bouncing pooled bullet that handles its own terrain contact instead of using checkCollisions.
 * Each frame it moves vertically and then horizontally, probing the level just ahead of the
 * relevant edge. Walls reverse its x velocity, up to a bounce limit. Landing plays landAnim, and
 * landAnim's completion starts bounceAnim. Animation events 1 and 2 freeze the velocity and then
 * relaunch it upward with at least the minimum speeds. Config and pool are static and shared.
 */
package playerbullets;

import app.bullet.BaseBullet;
import app.core.ObjectList;
import collision.BoundedCollider;
import collision.Collider2;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.platform.SpineSkeleton;

public class Bouncy extends BaseBullet {
    public static EnemyConfig bulletData;
    public static ObjectPool pool;
    /**
     * Counts wall reflections; the sixth reflection destroys the bullet.
     */
    public int bounceCount;
    public int landAnim;
    public int bounceAnim;
    /**
     * Holds the velocity while it is zeroed by animation event 1, so that event 2 can restore it.
     */
    public Vector22 savedVelocity;
    public boolean deallocating;

    public Bouncy() {
        super(114, 1);
        this.deallocating = false;
        this.bounceCount = 0;
        loadBulletData();
        setTrailVfxId(bulletData);
        this.animation = new SpineAnimation(this, AnimationIds.playerBulletAnim);
        if (this.animation.renderer != null) {
            this.bloodBone = this.animation.renderer.skeleton.findBone("bloodBone");
        }
        // A bounded collider, unlike the skeleton-based colliders of the other bullets; its width
        // and height drive the edge probes in the move methods.
        this.collision = new BoundedCollider(this, 0, 0);
        this.collision.setAnimationName("playerBullet");
        this.impactSoundId = 15;
        this.savedVelocity = new Vector22();
    }

    public static void _initStatic() {
        bulletData = null;
        pool = null;
    }

    public static void _deallocateStatic() {
        if (bulletData != null) {
            bulletData.dispose();
        }
        bulletData = null;
        if (pool != null) {
            Object[] objects = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList objectList = (ObjectList) objects[i];
                for (int j = 0; j < objectList.size(); j++) {
                    if (objectList.get(j) != null) {

                        ((Bouncy) objectList.get(j))._deallocateClass();
                    }
                }
                objectList.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    @Override
    public void onDestroyed() {
    }

    @Override
    public void onCollided(AnimatedGameObject otherObject) {
    }

    @Override
    public void onHit(AnimatedGameObject otherObject) {
    }

    /**
     * Replaces the base damage handling with a sound cue: sound 229 plays at this bullet's volume
     * when the target is an enemy that is not silent.
     */
    @Override
    public void applyDamage(float otherTakeDamageValue, AnimatedGameObject otherObject) {
        final boolean b = otherObject.isEnemy && !otherObject.enemy.silent;
        if (b) {
            GameEvents.playSoundWithVolume(229, this.volume, false);
        }
    }

    @Override
    public void paintBullet(PolygonSpriteBatch spriteBatch, Vector22 drawPosition) {
        SpineSkeleton.drawWithLayer(spriteBatch, this.animation.renderer.skeleton, drawPosition);
    }

    /**
     * Adds gravity scaled by deltaTime and clamps only from above. For example, vy 9, gravity 20,
     * dt 0.1 and maxVelocityY 10 give 11, which is clamped to 10.
     */
    @Override
    public void applyGravity() {
        final Vector22 velocity = this.velocity;
        float b = velocity.y + this.gravity * this.deltaTime;
        velocity.y = b;
        if (b > this.maxVelocityY) {
            velocity.y = this.maxVelocityY;
        }
    }

    /**
     * Vertical resolution runs first, so the horizontal probe uses the y position already updated
     * this frame.
     */
    @Override
    public void updateBullet() {
        this.moveVertically();
        this.moveHorizontally();
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    /**
     * Empty on purpose: terrain contact is resolved inside moveVertically and moveHorizontally.
     */
    @Override
    public void checkCollisions() {
    }

    /**
     * The probe sits at the leading side edge plus one frame of travel; zero x velocity counts as
     * direction -1. On a hit, x is not advanced that frame and only the sign of vx flips. When
     * bounceCount goes past 5, the bullet is destroyed and the method returns.
     */
    public final void moveHorizontally() {
        final LevelManager instance = LevelManager.getInstance();
        int direction = (this.velocity.x * this.deltaTime > 0.0f) ? 1 : -1;
        final Collider2 topmostAt = instance.getTopmostAt(this.position.x + this.collision.getWidth() / 2.0f * direction + this.velocity.x * this.deltaTime, this.position.y);
        if (topmostAt != null && !topmostAt.ignoresBullets) {
            final Vector22 velocity = this.velocity;
            velocity.x = -velocity.x;
            if (++this.bounceCount > 5) {
                this.destroyBullet();
                return;
            }
        } else {
            this.position.x += this.velocity.x * this.deltaTime;
        }
    }

    @Override
    public void _deallocateClass() {
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;
        if (this.savedVelocity != null) {
            this.savedVelocity.dispose();
        }
        this.savedVelocity = null;
        super._deallocateClass();
        this.deallocating = false;
    }

    /**
     * Negative y velocity counts as moving up here. The probe is the top edge when moving up and
     * the bottom edge when moving down, plus one frame of travel.
     */
    public final void moveVertically() {
        final LevelManager instance = LevelManager.getInstance();
        final float velocityY = this.velocity.y;
        boolean movingUp = false;
        if (velocityY < 0.0f) {
            movingUp = true;
        }
        final float checkY = (movingUp ? this.top : this.bottom) + velocityY * this.deltaTime;
        final Collider2 topmostAt = instance.getTopmostAt(this.position.x, checkY);
        if (topmostAt != null && !topmostAt.ignoresBullets) {
            // Snaps to the collider's y intersection nearest the probe point.
            final float nearestValue = GeometryUtils.nearestValue(topmostAt.getYIntersectionsAtX(topmostAt.flagW), checkY);
            // The bullet is offset by half its height away from the surface. For example, with the
            // surface at 100 and height 20, falling ends at y 90, and rising ends at y 110.
            this.position.y = nearestValue - this.collision.getHeight() / 2.0f * (movingUp ? -1 : 1);
            if (movingUp) {
                // After hitting a ceiling, vy becomes a small positive value (2 × deltaTime) so
                // the bullet starts falling next frame.
                this.velocity.y = this.deltaTime * 2.0f;
            } else {
                // On landing, no gravity is applied this frame; landAnim plays once, and its
                // completion leads to the bounce.
                this.animation.setAnimation(this.landAnim, false, 1);
            }
        } else {
            this.applyGravity();
            this.position.y += this.velocity.y * this.deltaTime;
        }
    }

    private void loadBulletData() {
        if (bulletData == null) {
            bulletData = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/Bouncy.csv");
        }
    }

    /**
     * Event 1 freezes motion and keeps the old velocity. Event 2 restores it, lifts |vx| to at
     * least movementSpeed (keeping its sign), and relaunches upward at no less than maxVelocityY.
     * For example, with max 10, a saved vy of 6 becomes -10 and 12 becomes -12.
     */
    @Override
    public void animationEvent(int i, float v, String s) {
        if (i == 1) {
            this.savedVelocity.set(this.velocity);
            this.velocity.setZero();
        }
        if (i == 2) {
            this.velocity.set(this.savedVelocity);
            final Vector22 velocity = this.velocity;
            velocity.x = ((Math.abs(velocity.x) < this.movementSpeed) ? (GeometryUtils.signOrPositive(this.velocity.x) * this.movementSpeed) : this.velocity.x);
            final Vector22 velocity2 = this.velocity;
            final float b = velocity2.y;
            final float maxVelocityY = this.maxVelocityY;
            velocity2.y = ((b < maxVelocityY) ? (-maxVelocityY) : (-b));
        }
    }

    /**
     * When the landing animation ends, the bounce animation starts, which is where events 1 and 2
     * are expected to fire.
     */
    @Override
    public void animationStateComplete(int i) {
        if (i == this.landAnim) {
            this.animation.setAnimation(this.bounceAnim, false, -1);
        }
    }
}
