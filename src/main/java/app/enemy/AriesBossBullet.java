/*
 * Enemy bullet that flies straight for a while and then homes in on the player. The constructor
 * loads the shared config, builds the Spine animation and a bounded collider, and parses the
 * impact effect. Each update first destroys the bullet if its owner has no HP left, then calls
 * chasePlayer. chasePlayer moves the bullet along its rotation until the straight-flight counter
 * runs out, and after that turns it toward the player. Hits resolve only against objects whose ID
 * is 100. _deallocateStatic disposes the shared config, while _initStatic only drops the reference
 * to it.
 */
package app.enemy;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.bullet.BaseBullet;
import app.bullet.BulletSteering;
import app.menu.GameplayView;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import collision.BoundedCollider;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.gamemanager.LevelManager;

public class AriesBossBullet extends BaseBullet {
    /**
     * One config is shared by every instance. loadConfig creates it lazily on the first
     * construction and later constructions reuse it.
     */
    public static EnemyConfig bulletConfig;

    /**
     * Limit for bounceCount. With 16 added per straight step, a value of 160 gives ten straight
     * steps before homing can start.
     */
    public float maxBounceTime;
    /**
     * Turn rate passed to BulletSteering.turnTowardPoint once the bullet is homing.
     */
    public float chaseSpeed;
    /**
     * Grows by 16 on every straight-flight update and is never reset in this class.
     */
    public int bounceCount;

    public AriesBossBullet() {
        super(613, 2);
        loadConfig();
        setTrailVfxId(bulletConfig);
        animation = new SpineAnimation(this, AnimationIds.enemyBulletAnim);
        if (animation.renderer != null) {
            bloodBone = this.animation.renderer.skeleton.findBone("bloodBone");
        }

        collision = new BoundedCollider(this, 0, 0);
        impactEffect = VFXData.parseSpec("timelineFX/air/enemyChaserImpact");
    }

    public static void loadConfig() {
        if (bulletConfig == null) {
            bulletConfig = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/AriesBossBullet.csv");
        }
    }

    public static void _deallocateStatic() {
        if (bulletConfig != null) bulletConfig.dispose();
        bulletConfig = null;
    }

    public static void _initStatic() {
        bulletConfig = null;
    }

    @Override
    public void onCollided(AnimatedGameObject obj) {

    }


    @Override
    public void onHit(AnimatedGameObject gameObject) {

    }

    /**
     * Impact effect spec, parsed once per instance in the constructor.
     */
    public final VFXData impactEffect;

    @Override
    public void paintBullet(PolygonSpriteBatch spriteBatch, Vector22 cameraOffset) {
        SpineSkeleton.drawWithLayer(spriteBatch, this.animation.renderer.skeleton, cameraOffset);
    }

    @Override
    public void updateBullet() {
        // chasePlayer still runs in the same update after destroyBullet, so the bullet takes one
        // more movement step.
        if (owner.currentHP <= 0) {
            destroyBullet();
        }
        chasePlayer();
    }

    @Override
    public void checkCollisions() {

    }

    @Override
    public void _deallocateClass() {

        // Re-entry guard: if super._deallocateClass leads back here, the nested call returns at
        // once.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;

        super._deallocateClass();
        // The guard is lowered again, so a later deallocation of the same object is not blocked.
        isDeallocating = false;
    }


    public boolean isDeallocating = false;

    public final void chasePlayer() {
        // Fly straight while the player can't be chased or the bounce time hasn't run out
        if (player.isImmune || player.isHidden || player.isUntargetable() || (bounceCount < maxBounceTime)) {
            // Builds a unit direction from rotation in degrees with x negated. For example,
            // rotation 0 gives (-1, 0) and rotation 90 gives (0, 1).
            velocity.x = -GeometryUtils.cosDegrees(rotation);
            velocity.y = GeometryUtils.sinDegrees(rotation);

            BulletSteering.moveForward(this);

            // Counts straight-flight updates in steps of 16. Even after the count passes
            // maxBounceTime, the bullet keeps flying straight while the player is immune, hidden
            // or untargetable.
            bounceCount += 16;
            return;
        }
        // Reached only when the player can be targeted and the straight-flight time is over.
        BulletSteering.turnTowardPoint(this, player.aimPoint, chaseSpeed);
    }

    @Override
    public boolean onCollision(AnimatedGameObject anotherGameObject) {
        // Only objects with ID 100 are considered. Among those, the world must report the object
        // as not hidden and hittable before resolveHit runs.
        if (anotherGameObject.ID == 100) {
            if (!GameplayView.gameWorld.isHidden(anotherGameObject) && GameplayView.gameWorld.canBeHit(anotherGameObject)) {
                resolveHit(anotherGameObject);
            }
        }
        // Returns false on every path, whether or not a hit was resolved.
        return false;
    }

    @Override
    public void checkForRemove() {

    }

    @Override
    public void onDestroyed() {
        isDestroyed = true;
        // The impact effect plays only in state 0, when no impact VFX is already active, and while
        // the bullet overlaps the level's remove rectangle.
        if (state == 0) {
            if (activeImpactVFX == null) {
                if (GeometryUtils.rectOverlaps(this, LevelManager.objectRemoveRect)) {
                    VFXData.createVFXAt(impactEffect, position, false, 1, 0, 1.0f, false, this, false, null);
                }
            }
        }
    }


    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Vector22 pos) {
        // The debug overlay shows the bullet's current HP as text at the given position.
        drawString(spriteBatch, currentHP + "", 0, pos);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

}
