/*
 * Pooled player hand grenade that arcs under gravity, with damped horizontal speed, and explodes
 * when a point ahead of it meets a blocking collider. On impact, checkCollisions sets isOnGround
 * and calls the overridden destroyBullet, which spawns one blast VFX, stops all motion and starts
 * a die animation. The base destroyBullet runs only from animationStateComplete, once that die
 * animation ends. The first constructor reads the blast animations and scales into statics, and
 * isCritical, isOnGround and isAdditiveAnim choose among them. All instances share the static
 * config and pool, which _deallocateStatic tears down.
 */
package playerbullets;

import app.core.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.platform.SpineSkeleton;
import collision.Collider2;
import collision.HitGrid;

/**
 * Hand grenade: falls under gravity, blasts on contact, then plays its die animation
 * and is released when that animation completes.
 */
public class PlayerHandGrenade extends app.bullet.BaseBullet {
    public static EnemyConfig config;
    public static ObjectPool pool;

    public static VFXData groundBlastLandAnim, groundBlastCriticalLandAnim, airBlastLandAnim, airBlastCriticalLandAnim;
    public static float groundBlastLandScale, groundBlastCriticalLandScale, airBlastLandScale, airBlastCriticalLandScale;
    public static VFXData groundBlastWaterAnim, groundBlastCriticalWaterAnim, airBlastWaterAnim, airBlastCriticalWaterAnim;
    public static float groundBlastWaterScale, groundBlastCriticalWaterScale, airBlastWaterScale, airBlastCriticalWaterScale;

    public static int grenadeAnimId;
    public static int grenadeCriticalAnimId;
    /**
     * Fixed hashes of the die animation names. destroyBullet compares the current animation
     * against these two, and animationStateComplete compares the finished one.
     */
    public static int dieAnimId = PlatformService.hashString("playerGrenadeDie");
    public static int dieCriticalAnimId = PlatformService.hashString("playerGrenadeDie_CR");
    /** Selects the water blast variants. */
    public boolean isCritical;

    public boolean isDeallocating = false;

    /* Pool lifecycle */

    public PlayerHandGrenade() {
        super(619, 1);
        loadConfig();
        setTrailVfxId(config);

        animation = new SpineAnimation(this, AnimationIds.playerBulletAnim);

        if(animation.renderer != null) bloodBone = animation.renderer.skeleton.findBone("bloodBone");

        // The collider here is a HitGrid built from the Spine skeleton rather than a bounded box.
        this.collision = new HitGrid(animation.renderer.skeleton);
        collision.setAnimationName("playerBullet");
        impactSoundId = 11;
    }

    private void loadConfig() {
        // Runs once while config is null. All sixteen blast statics and both grenade animation ids
        // are filled from the same CSV, so they stay in step with config.
        if (config != null) return;
        config = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/PlayerHandGrenade.csv");
        groundBlastLandAnim = VFXData.parseSpec(getString("groundHitBlastLand"));
        groundBlastCriticalLandAnim = VFXData.parseSpec(getString("groundHitBlastCriticalLand"));
        airBlastLandAnim = VFXData.parseSpec(getString("airBlastLand"));
        airBlastCriticalLandAnim = VFXData.parseSpec(getString("airBlastCriticalLand"));

        groundBlastWaterAnim = VFXData.parseSpec(getString("groundHitBlastWater"));
        groundBlastCriticalWaterAnim = VFXData.parseSpec(getString("groundHitBlastCriticalWater"));
        airBlastWaterAnim = VFXData.parseSpec(getString("airBlastWater"));
        airBlastCriticalWaterAnim = VFXData.parseSpec(getString("airBlastCriticalWater"));

        groundBlastLandScale = getFloat("groundHitBlastLandScale");
        groundBlastCriticalLandScale = getFloat("groundHitBlastCriticalLandScale");
        airBlastLandScale = getFloat("airBlastLandScale");
        airBlastCriticalLandScale = getFloat("airBlastCriticalLandScale");

        groundBlastWaterScale = getFloat("groundHitBlastWaterScale");
        groundBlastCriticalWaterScale = getFloat("groundHitBlastCriticalWaterScale");
        airBlastWaterScale = getFloat("airBlastWaterScale");
        airBlastCriticalWaterScale = getFloat("airBlastCriticalWaterScale");

        // Both ids fall back to hashing playerGrenade when their key is absent, so without either
        // key the two ids are equal.
        grenadeAnimId = PlatformService.hashString(getStringOr("grenadeAnimationName", "playerGrenade"));
        grenadeCriticalAnimId = PlatformService.hashString(getStringOr("grenadeCriticalAnimationName", "playerGrenade"));
    }

    /* Collision */

    private boolean isIgnoredTarget(Collider2 hit) {
        int ignoredFlag = Collider2.FLAG_IGNORE_PLAYER_BULLETS;
        // True when the hit collider carries the ignore-player-bullets flag bit.
        return (hit.collisionFlags & ignoredFlag) != 0;
    }

    @Override
    public void onCollided(AnimatedGameObject other) {}

    @Override
    public void onDestroyed() {
        GeometryUtils.rectOverlaps(this, LevelManager.objectRemoveRect);
    }

    @Override
    public void markImpacted() {}

    @Override
    public void onHit(AnimatedGameObject other) {}

    /* Per-frame update */

    @Override
    public void updateBullet() {
        updatePhysics();
        resetRotation();
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Vector22 position) {
        SpineSkeleton.drawWithLayer(polygonSpriteBatch, animation.renderer.skeleton, position);
    }

    @Override
    public void animationEvent(int i, float v, String s) {}

    @Override
    public void animationStateComplete(int i) {
        // Only the end of a die animation finishes the grenade. Calling super.destroyBullet skips
        // the override, so no second blast is spawned.
        if (i == dieAnimId || i == dieCriticalAnimId) {
            super.destroyBullet();
        }
    }

    @Override
    public void checkCollisions() {
        // The probe point is one full velocity step ahead, not scaled by deltaTime. For example,
        // at (100, 50) with velocity (4, -2) the tested point is (104, 48).
        float hitX = position.x + velocity.x;
        float hitY = position.y + velocity.y;

        int flags = Collider2.FLAG_DEATH;
        // Type 2 adds FLAG_IGNORE_ENEMY_BULLETS to the mask passed to getTopmostAtMasked.
        if (type == 2) flags |= Collider2.FLAG_IGNORE_ENEMY_BULLETS;

        Collider2 hit = LevelManager.getInstance().getTopmostAtMasked(hitX, hitY, flags);

        // A collider flagged to ignore player bullets still stops the grenade when
        // obstructsPlayerHandGrenade is set; otherwise it counts as no hit.
        if (hit != null && isIgnoredTarget(hit) && !hit.obstructsPlayerHandGrenade) {
            hit = null;
        }

        if (hit == null) return;
        if (hit.ignoresBullets) return;

        // Colliders that ignore rising bullets let the grenade pass while isBelowStart holds.
        if (hit.ignoresRisingBullets) {
            if (isBelowStart()) return;
        }

        // isOnGround must be set before destroyBullet, because selectBlastAnim and
        // selectBlastScale read it to pick the ground variants over the air ones.
        isOnGround = true;
        destroyBullet();
    }

    @Override
    public void checkForRemove() {
        // Leaving updateRect only marks the grenade for removal. It does not go through the
        // overridden destroyBullet, so no blast or die animation plays.
        if (!GeometryUtils.rectOverlaps(this, LevelManager.updateRect)) setRemove(true);
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    /* Movement / rotation helpers */

    private void resetRotation() {
        // The grenade keeps zero rotation every frame instead of turning with its velocity.
        rotation = 0.0f;
    }

    private void updatePhysics() {
        // Position moves with the velocity from before this frame's damping and gravity.
        position.x += velocity.x * deltaTime;
        velocity.x = dampVelocity(velocity.x, deltaTime * 0.1f);

        position.y += velocity.y * deltaTime;
        velocity.y += gravity * deltaTime;
    }

    private float dampVelocity(float velX, float time) {
        return GeometryUtils.moveTowards(velX, 0.0f, time);
    }

    /* Custom destruction */

    @Override
    public void destroyBullet() {
        /* Spawn the blast once, then play the die animation; release happens when it completes. */
        if (animation.currentAnimation != dieAnimId && animation.currentAnimation != dieCriticalAnimId) {
            VFXData blastAnim = selectBlastAnim();
            Vector22 vfxPos = position;
            VFXData.createVFX(blastAnim, vfxPos.x, vfxPos.y, false, -1, 0f, selectBlastScale(), false, this, false, null);
            // isAdditiveAnim picks the critical die animation, the same flag that picks the
            // critical blast variants.
            animation.setAnimation(isAdditiveAnim ? dieCriticalAnimId : dieAnimId, true, 1);
            // Zeroing velocity and gravity holds the grenade where it burst while the die
            // animation plays.
            velocity.x = 0.0f;
            velocity.y = 0.0f;
            gravity = 0.0f;
        }
    }

    public VFXData selectBlastAnim() {
        // isCritical picks water over land, isOnGround picks ground over air, and isAdditiveAnim
        // picks the Critical variant. For example, isCritical false, isOnGround true and
        // isAdditiveAnim false yield groundBlastLandAnim.
        if (isCritical) {
            if (isOnGround) return (isAdditiveAnim) ? groundBlastCriticalWaterAnim : groundBlastWaterAnim;
            return (isAdditiveAnim) ? airBlastCriticalWaterAnim : airBlastWaterAnim;
        } else {
            if (isOnGround) return (isAdditiveAnim) ? groundBlastCriticalLandAnim : groundBlastLandAnim;
            return (isAdditiveAnim) ? airBlastCriticalLandAnim : airBlastLandAnim;
        }
    }

    public float selectBlastScale() {
        // These branches mirror selectBlastAnim exactly, so the scale belongs to the chosen
        // animation; keep the two methods in sync when adding variants.
        if (isCritical) {
            if (isOnGround) return (isAdditiveAnim) ? groundBlastCriticalWaterScale : groundBlastWaterScale;
            return (isAdditiveAnim) ? airBlastCriticalWaterScale : airBlastWaterScale;
        } else {
            if (isOnGround) return (isAdditiveAnim) ? groundBlastCriticalLandScale : groundBlastLandScale;
            return (isAdditiveAnim) ? airBlastCriticalLandScale : airBlastLandScale;
        }
    }

    private static String getString(String key) {
        // Raw cast of the config map value; a value that is not a String throws
        // ClassCastException.
        return (String)config.config.get(key);
    }

    private static String getStringOr(String key, String s) {
        return (String)config.config.getOrDefault(key, s);
    }

    private static float getFloat(String key) {
        // Float.parseFloat throws NumberFormatException on non-numeric text, so each scale key in
        // the CSV must hold a number.
        return Float.parseFloat(getString(key));
    }

    public static void _deallocateStatic(){
        if (config != null) config.dispose();
        config = null;
        if (pool != null) {
            // Every non-null pooled instance is deallocated, then each list is cleared before the
            // pool is disposed.
            Object[] objects = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                app.core.ObjectList p1 = (app.core.ObjectList) objects[i];
                for (int i1 = 0; i1 < p1.size(); i1++) {
                    if (p1.get(i1) != null) {
                        ((PlayerHandGrenade) p1.get(i1))._deallocateClass();
                    }
                }
                p1.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    @Override
    public void _deallocateClass() {
        // Re-entry guard: a nested call made during super._deallocateClass returns at once.
        if(isDeallocating) return;
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

}
