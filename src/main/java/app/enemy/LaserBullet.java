/*
 * Pooled laser bullet created through spawn, which takes an instance from the static pool,
 * configures it from a TrailSettings and registers it with the level. initFromConfig resets the
 * skeleton and flags, then chooses animation, trail, HP, speed, destroyability and collision
 * animation from the settings. Wherever a settings value is zero, it falls back to the static
 * EnemyConfig. Each frame the bullet only advances along its velocity.
 */
package app.enemy;

import app.bullet.BaseBullet;
import app.bullet.TrailSettings;
import collision.BoundedCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.LevelObjectLoader;
import com.taltavik.newgameproject.GameConstants.GameDefines;
import com.taltavik.platform.SpineSkeleton;
import app.bullet.BulletSteering;
import app.core.ObjectList;
import com.taltavik.gamemanager.AnimatedGameObject;

/**
 * Pooled laser bullet, initialised from a TrailSettings instance when spawned.
 */
public class LaserBullet extends BaseBullet {
    public boolean destroyable;
    public boolean deallocating = false;

    public LaserBullet() {
        super(605, 2);
        ensureConfigLoaded();
        setTrailVfxId(config);
        animation = new SpineAnimation(this, AnimationIds.enemyBulletAnim, true);
        if (animation.renderer != null) bloodBone = animation.renderer.skeleton.findBone("bloodBone");
        collision = new BoundedCollider(this, 0, 0);
    }

    @Override public void updateBullet() {
        BulletSteering.advanceBy(bullet, 1);
    }

    @Override public void onCollided(AnimatedGameObject entity) { }
    @Override public void onHit(AnimatedGameObject hit) { }

    @Override public void onDestroyed() { removed = true; }
    @Override public void onDestroy() { pool.release(this); }

    @Override public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        SpineSkeleton.drawWithLayer(polygonSpriteBatch, animation.renderer.skeleton, point);
    }

    @Override public void animationEvent(int i, float v, String s) { }
    @Override public void animationStateComplete(int id) { }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    // Pooling

    public static LaserBullet spawn(TrailSettings config) {
        // An empty pool is logged and yields null, so callers of spawn must handle a null result.
        LaserBullet b = (LaserBullet) pool.obtain(LaserBullet.class);
        if (b == null) {
            logBulletPoolEmpty("LaserBullet");
            return null;
        }
        b.initFromConfig(config);
        LevelObjectLoader.registerEntityAndGameObject(LevelManager.getInstance(), b, null);
        return b;
    }

    public void initFromConfig(TrailSettings config) {
        // Reset and copy run before any step below reads position, scale or velocity.
        initialize();
        copyFromConfig(config);

        // The setup pose clears bone state left from this pooled instance's previous use. A colorR
        // of 0 selects the default animation; any other value is used as the animation id.
        animation.renderer.skeleton.setToSetupPose();
        if (config.colorR == 0)
            animation.setAnimation(GameDefines.defaultAnim, true, -1);
        else
            animation.setAnimation(config.colorR, true, -1);

        // A nonzero colorB overrides the trail VFX id set in the constructor.
        if (config.colorB != 0) trailVfxId = config.colorB;

        // Position is refreshed from the animation before y is shifted by half its height.
        animation.updatePosition();
        position.y += animation.getHeight() / 2;

        animation.renderer.skeleton.getRootBone().setScaleX(getScaleX());
        animation.renderer.skeleton.getRootBone().setScaleY(getScaleY());

        // The parameter config shadows the static field, so this.config reaches the EnemyConfig,
        // whose hp and speed stand in for zero spreadY or spreadX. Velocity is then scaled by that
        // speed: (1, 0) with speed 300 becomes (300, 0).
        maxHP = currentHP = (config.spreadY == 0.0F) ? this.config.hp : config.spreadY;
        movementSpeed = (config.spreadX == 0.0f) ? this.config.speed : config.spreadX;
        velocity.x *= movementSpeed;
        velocity.y *= movementSpeed;

        // Clears removal state and hit records carried over from the instance's previous life,
        // then recomputes the bounds.
        setRemove(false);
        removed = false;
        hitRecords.clear();
        updateObjectBounds();

        // delay 1 forces destroyable, delay 0 defers to the static config, and any other value
        // makes the bullet non-destroyable.
        destroyable = (config.delay == 1) || (config.delay == 0 && this.config.isDestroyable);

        // type defaults to 2. paused switches to type 1 with the player-bullet collision animation
        // and takes precedence over the destroyable choice.
        type = 2;
        if (config.paused) {
            collision.setAnimationName("playerBullet");
            type = 1;
        }
        else if (destroyable) collision.setAnimationName("enemyBulletDestroyable");
        else collision.setAnimationName("enemyBulletNonDestroyable");

        initializeAppearance(config);
    }

    public static ObjectPool pool;
    public static EnemyConfig config;

    public static void ensureConfigLoaded() {
        if (config != null) return;
        config = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/BulletLaser.csv");
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.dispose();
        }
        config = null;

        if (pool != null) {
            Object[] p = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList p1 = (ObjectList) p[i];
                for (int j = 0; j < p1.size(); j++) {
                    if (p1.get(j) != null) ((LaserBullet) p1.get(j))._deallocateClass();
                }
                p1.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic() {
        config = null;
        pool = null;
    }
}
