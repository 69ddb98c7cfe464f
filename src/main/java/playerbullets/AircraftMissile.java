/*
 * A pooled missile with two launch modes chosen in activate. A vertical missile flies straight at
 * once with rotation 90. A horizontal one plays a launch and then a turn animation under gravity,
 * then flies along x once the fly animation is active. animationStateComplete chains those
 * animations, and updateBullet selects its motion from the vertical flag and the current
 * animation. On destruction it may spawn an in-air explosion before onDestroy returns it to the
 * static pool, which, like the CSV config, is shared by every instance.
 */
package playerbullets;

import app.bullet.BaseBullet;
import app.bullet.TrailSettings;
import app.core.ObjectList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.SpineSkeleton;
import collision.CompositeCollider;

public class AircraftMissile extends BaseBullet {
    /**
     * Set on destruction and cleared in activate, so it reflects only the current flight.
     */
    public boolean exploded;
    /**
     * When true, onDestroyed skips the explosion effect.
     */
    public boolean noExplosion;
    public static EnemyConfig bulletData;
    public static ObjectPool pool;
    /**
     * Re-entry guard for _deallocateClass.
     */
    public boolean deallocating = false;
    /**
     * Chooses the flight mode for the whole flight; it is set only in activate.
     */
    public boolean vertical;

    public AircraftMissile() {
        super(113, 1);
        loadBulletData();
        animation = new SpineAnimation(this, AnimationIds.playerBulletAnim);
        if (animation.renderer != null) {
            bloodBone = animation.renderer.skeleton.findBone("bloodBone");
        }
        collision = new CompositeCollider(animation.renderer.skeleton, this);
        collision.setAnimationName("playerBullet");
    }

    /**
     * Returns null if the pool has no instance to give. Otherwise the missile is activated with
     * the given mode and then registered with the level.
     */
    public static AircraftMissile spawn(TrailSettings trailSettings, boolean vertical) {
        AircraftMissile bullet = (AircraftMissile) pool.obtain(AircraftMissile.class);
        if (bullet == null) {
            logBulletPoolEmpty("AircraftMissile");
            return null;
        }
        bullet.activate(trailSettings, vertical);
        LevelManager.getInstance().allEntities.addItem(bullet);
        LevelManager.getInstance().gameObjects.add(bullet);
        return bullet;
    }

    /**
     * Disposes the shared config, deallocates and clears every pooled missile in every list, then
     * disposes and nulls the pool.
     */
    public static void _deallocateStatic() {
        if (bulletData != null) {
            bulletData.dispose();
        }
        bulletData = null;
        if (pool != null) {
            Object[] poolObjects = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList objects = (ObjectList) poolObjects[i];
                for (int j = 0; j < objects.size(); j++) {
                    if (objects.get(j) != null) {
                        ((AircraftMissile) objects.get(j))._deallocateClass();
                    }
                }
                objects.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    /**
     * Nulls both statics. The config reloads on the next construction, and the pool must be
     * assigned again before spawn.
     */
    public static void _initStatic() {
        bulletData = null;
        pool = null;
    }

    private void loadBulletData() {
        if (bulletData == null) {
            bulletData = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/AircraftMissile.csv");
        }
    }

    /**
     * Marks the missile exploded in every case, but the explosion VFX appears only when no impact
     * effect is active, noExplosion is false and the missile overlaps the level's object-remove
     * rect. The effect is placed at bloodBone's world position.
     */
    @Override
    public void onDestroyed() {
        exploded = true;
        if (activeImpactVFX == null && !noExplosion && GeometryUtils.rectOverlaps(this, LevelManager.objectRemoveRect)) {
            VFX.createVFX(VFX.IN_AIR_EXPLOSION, bloodBone.getWorldX(), bloodBone.getWorldY(), false, 1, this);
        }
    }

    @Override
    public void animationEvent(int trackIndex, float stateTime, String eventName) {}

    /**
     * Chains launch, then turn, then fly. The turn is started with the same count argument as the
     * launch, and fly with -1, so fly is the last state in the chain.
     */
    @Override
    public void animationStateComplete(int trackIndex) {
        if (trackIndex == GameConstants.BulletAnims.ANIM_LAUNCH) {
            animation.setAnimation(GameConstants.BulletAnims.ANIM_TURN, false, 1);
        } else if (trackIndex == GameConstants.BulletAnims.ANIM_TURN) {
            animation.setAnimation(GameConstants.BulletAnims.ANIM_FLY, false, -1);
        }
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
     * Vertical missiles get gravity and then move in y at half movementSpeed; for example, vy 4,
     * dt 0.02 and speed 10 give 0.4 units. In fly, horizontal missiles move only in x, with no
     * gravity. During launch and turn they fall under gravity, with y movement not scaled by
     * movementSpeed.
     */
    @Override
    public void updateBullet() {
        if (vertical) {
            applyGravity();
            position.y += velocity.y * deltaTime * movementSpeed / 2.0f;
        } else if (animation.currentAnimation == GameConstants.BulletAnims.ANIM_FLY) {
            position.x += velocity.x * movementSpeed * deltaTime;
        } else {
            applyGravity();
            position.y += velocity.y * deltaTime;
        }
    }

    @Override
    public void onDestroy() {
        // Returns the instance to the shared pool.
        pool.release(this);
    }

    @Override
    public void _deallocateClass() {
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;
        // The flag brackets the base teardown so re-entrant calls are ignored and later calls
        // still run.
        super._deallocateClass();
        this.deallocating = false;
    }

    /**
     * Resets all per-flight state on a pooled instance. effectOwner and the flight mode are taken
     * from the arguments before the animation is chosen, because the mode decides both the
     * starting animation and whether rotation is forced to 90.
     */
    public void activate(TrailSettings trailSettings, boolean vertical) {
        initialize();
        copyFromConfig(trailSettings);
        effectOwner = trailSettings.effectOwner;
        this.vertical = vertical;
        this.animation.renderer.skeleton.setToSetupPose();
        if (vertical) {
            this.animation.setAnimation(GameConstants.BulletAnims.ANIM_FLY, false, -1);
            this.rotation = 90.0f;
        } else {
            this.animation.setAnimation(GameConstants.BulletAnims.ANIM_LAUNCH, false, 1);
        }
        animation.renderer.skeleton.getRootBone().setPosition(trailSettings.endX, trailSettings.endY);
        // A non-zero spreadY in the settings overrides the CSV hit points. For example, spreadY 3
        // gives HP 3, and spreadY 0 falls back to bulletData.hp.
        float missileHp = trailSettings.spreadY != 0.0f ? trailSettings.spreadY : bulletData.hp;
        this.currentHP = missileHp;
        this.maxHP = missileHp;
        damage = bulletData.damage;
        movementSpeed = bulletData.speed;
        gravity = bulletData.gravity;
        maxVelocityY = bulletData.maxDownwardVelocity;
        setRemove(false);
        // Cleared so a reused missile does not carry the previous flight's exploded state.
        exploded = false;
        hitList.clear();
        updateObjectBounds();
        collision.updateBounds();
        collision.setAnimationName("playerBullet");
        initializeAppearance(trailSettings);
    }
}
