/*
 * A pooled hammer projectile with three motion modes. When not swinging, it moves forward. When
 * swinging but not thrown, it orbits an anchor, with its angle growing each frame up to maxAngle.
 * When swinging and thrown, it flies along its angle. Player-owned hammers track the shooter's
 * weapon bone, pause with the shooter, and leave the HammerGun projectile list when destroyed. The
 * config, the parsed chargedAngularVelocity and pendingList are static and shared by every hammer.
 */
package playerbullets;

import app.bullet.BaseBullet;
import app.bullet.BulletSteering;
import app.core.ObjectList;
import app.weapons.HammerGun;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BaseAnimator;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.platform.SpineSkeleton;
import collision.Collider2;

public class Hammer extends BaseBullet {
    /**
     * The owning player. It is read when isPlayerOwned is true, for pausing, anchoring and gun
     * lookup.
     */
    public app.gameobjects.PlayerCharacter shooter;

    public static EnemyConfig bulletData;
    /**
     * Static list that _deallocateStatic clears and nulls, and that _initStatic recreates.
     */
    public static ObjectList pendingList = new ObjectList();
    /**
     * Parsed from the config's chargedAngularVelocity entry when the config is first loaded; it
     * stays in place until the statics are reset.
     */
    public static float chargedAngularVelocity;
    public static ObjectPool pool;
    /**
     * Orbit centre while swinging; a player-owned hammer overwrites it from the shooter's weapon
     * bone every frame.
     */
    public Vector22 anchor;
    public boolean isSwinging;
    public boolean isPlayerOwned;
    public boolean isThrown;
    /**
     * Orbit radius passed to BulletSteering.orbitPoint.
     */
    public float swingRadius;
    /**
     * The same object as animation at construction; _deallocateClass disposes it through this
     * reference.
     */
    public BaseAnimator baseAnimation;
    /**
     * Used as the re-entry guard for _deallocateClass despite its name.
     */
    public boolean hasAttached;
    /**
     * Grows by 12 per frame while orbiting and is clamped to maxAngle.
     */
    public float currentAngle;
    public float maxAngle;
    /**
     * When set, a thrown player hammer no longer has its velocity rewritten each frame, and
     * teardown deallocates this entity too.
     */
    public AnimatedGameObject grabbedEntity;

    /**
     * Two animations are created from the same animation data, one kept as additiveAnimation and
     * one as the main animation.
     */
    public Hammer() {
        super(101, 1);
        this.hasAttached = false;
        this.currentAngle = 0.0f;
        loadHammerData();
        setTrailVfxId(bulletData);
        this.impactSoundId = 4;
        this.additiveAnimation = new SpineAnimation(this, AnimationIds.playerBulletAnim);
        this.animation = new SpineAnimation(this, AnimationIds.playerBulletAnim);
        this.baseAnimation = this.animation;
    }

    /**
     * The config and chargedAngularVelocity are loaded together, only when no config is cached. A
     * missing or non-numeric entry makes parseFloat throw.
     */
    private void loadHammerData() {
        if (bulletData == null) {
            bulletData = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/Hammer.csv");
            chargedAngularVelocity = Float.parseFloat((String) bulletData.config.get("chargedAngularVelocity"));
        }
    }

    /**
     * Besides the config and pool teardown shared with the other bullets, this also clears and
     * nulls pendingList, which _initStatic must recreate before use.
     */
    public static void _deallocateStatic() {
        if (bulletData != null) {
            bulletData.dispose();
        }
        Hammer.bulletData = null;
        if (Hammer.pool != null) {
            final Object[] objects = Hammer.pool.pools.values();
            for (int i = 0; i < Hammer.pool.pools.size(); ++i) {
                final ObjectList list = (ObjectList) objects[i];
                for (int j = 0; j < list.size(); ++j) {
                    if (list.get(j) != null) {
                        ((Hammer) list.get(j))._deallocateClass();
                    }
                }
                list.clear();
            }
            Hammer.pool.dispose();
        }
        pool = null;
        if (Hammer.pendingList != null) {
            Hammer.pendingList.clear();
        }
        Hammer.pendingList = null;
    }

    public static void _initStatic() {
        bulletData = null;
        pool = null;
        Hammer.pendingList = new ObjectList();
    }

    /**
     * Removal is requested only when hit points are exhausted; other destroy paths leave the
     * remove flag as it was.
     */
    @Override
    public void onDestroyed() {
        if (this.currentHP <= 0.0f) {
            setRemove(true);
        }
    }

    @Override
    public void onCollided(final AnimatedGameObject otherObject) {
    }

    @Override
    public void onHit(final AnimatedGameObject otherObject) {
    }

    @Override

    public void paintBullet(final PolygonSpriteBatch spriteBatch, final Vector22 drawPosition) {
        SpineSkeleton.drawWithLayer(spriteBatch, this.animation.renderer.skeleton, drawPosition);
    }

    /**
     * Paused shooters freeze player hammers completely, including the animation and collider sync
     * at the end. Every mode that does run ends by syncing the animation position and collider
     * bounds to the new transform.
     */
    @Override
    public void updateBullet() {
        if (this.isGUIEntity) {
            // GUI hammers take half the configured radius as their swing limit, for example radius
            // 180 gives maxAngle 90.
            this.maxAngle = Hammer.bulletData.radius / 2.0f;
        }
        if (this.isPlayerOwned && shooter.isUpdatePaused()) {
            return;
        }
        if (this.isSwinging) {

            if (this.isThrown) {

                if (this.grabbedEntity == null && this.isPlayerOwned) {
                    // Velocity is rebuilt every frame as a length-5 vector along angle; for
                    // example, angle 90 gives (0, 5).
                    this.velocity.y = GeometryUtils.sinDegrees(this.angle) * 5.0f;
                    this.velocity.x = GeometryUtils.cosDegrees(this.angle) * 5.0f;
                }
                BulletSteering.moveForward(this);
            } else {
                // The step is per frame, not scaled by deltaTime. With maxAngle 90 the eighth
                // frame reaches 96 and is clamped back to 90.
                this.currentAngle += 12.0f;
                if (this.isPlayerOwned) {
                    this.anchor.x = shooter.weaponBone.getWorldX();
                    this.anchor.y = shooter.weaponBone.getWorldY();
                }
                if (this.currentAngle > this.maxAngle) {
                    this.currentAngle = this.maxAngle;
                }
                BulletSteering.orbitPoint(this, this.anchor, this.currentAngle, this.swingRadius);
                // Wrapping past 360 degrees clears the hit list, so each turn can hit a target
                // again.
                if (this.angle > 360.0f) {
                    hitList.clear();
                    this.angle -= 360.0f;
                }
            }
        } else {
            BulletSteering.moveForward(this);
        }
        this.animation.updatePosition();
        this.collision.updateBounds();
    }

    /**
     * Non-swinging hammers use the base collision test. Swinging hammers probe one raw velocity
     * step ahead and are destroyed only by colliders that have forceChaserHammerCollision and do
     * not ignore bullets.
     */
    @Override
    public void checkCollisions() {
        if (!this.isSwinging) {
            super.checkCollisions();
            return;
        }
        float n = this.position.x + this.velocity.x;
        float n2 = this.position.y + this.velocity.y;
        LevelManager levelManager = LevelManager.getInstance();
        int flags = Collider2.FLAG_DEATH;
        if (type == 2) {
            flags |= Collider2.FLAG_IGNORE_ENEMY_BULLETS;
        }

        Collider2 hit = levelManager.getTopmostAtMasked(n, n2, flags);

        if (hit != null && !hit.ignoresBullets && hit.forceChaserHammerCollision){
            this.destroyBullet();
        }
    }

    /**
     * Every branch ends by returning the instance to the pool. Player-owned hammers are also
     * removed from the projectiles list of the gun returned by HammerGun.createGun for the
     * shooter.
     */
    @Override
    public void onDestroy() {
        if (this.isPlayerOwned) {
            ((HammerGun) HammerGun.createGun(shooter)).projectiles.remove(this);
            Hammer.pool.release(this);
            return;
        }
        if (this.isThrown) {
            Hammer.pool.release(this);
            return;
        }
        Hammer.pool.release(this);
    }

    /**
     * Damage from entities with a harmless id is ignored. Otherwise HP drops by the amount and the
     * hammer is destroyed at zero or below; for example, HP 5 hit by 3 twice goes to 2 and then
     * -1.
     */
    @Override
    public void takeDamage(final GameEntity entity, float damageAmount) {
        if (entity != null && GameConstants.isHarmlessId(entity.ID)) {
            return;
        }
        if ((this.currentHP -= damageAmount) <= 0.0f) {
            this.destroyBullet();
        }
    }

    /**
     * Disposes the anchor vector, deallocates any grabbed entity, and disposes the base animation
     * before the base teardown. The guard flag blocks re-entrant calls during that sequence.
     */
    @Override
    public void _deallocateClass() {
        if (this.hasAttached) {
            return;
        }
        this.hasAttached = true;
        if (this.anchor != null) {
            this.anchor.dispose();
        }
        this.anchor = null;
        if (this.grabbedEntity != null) {
            this.grabbedEntity._deallocateClass();
        }
        this.grabbedEntity = null;
        if (this.baseAnimation != null) {
            this.baseAnimation.dispose();
        }
        this.baseAnimation = null;
        super._deallocateClass();
        this.hasAttached = false;
    }

    @Override
    public void animationEvent(int i, float v, String s) {
    }

    @Override
    public void animationStateComplete(int i) {
    }

    /**
     * Only player-owned or thrown hammers are subject to the base removal check; an orbiting
     * non-player hammer is never removed this way.
     */
    @Override
    public void checkForRemove() {
        if (this.isPlayerOwned || this.isThrown) {
            super.checkForRemove();
        }
    }
}
