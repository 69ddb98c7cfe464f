/*
 * Pooled enemy bullet that, once it passes below the paint rect, is parked at a new x inside the
 * camera view. There it waits out a configured delay and then moves again with a vertical speed of
 * half its movement speed. The delay comes from the waitTime value of a static config shared by
 * all instances. Spawn columns alternate through the static flipSide flag, which every instance
 * shares. An impact effect plays on destroy only under the conditions checked in onDestroyed.
 */
package app.enemy;

import camera.CameraController;

import app.bullet.BaseBullet;
import app.bullet.BulletSteering;
import app.core.ObjectList;
import app.core.PlatformService;
import camera.GameContext;
import collision.BoundedCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.gamemanager.AnimatedGameObject;

public class KomodoAirBullet extends BaseBullet {

    public static boolean flipSide;

    public CountdownTimer waitTimer;
    public VFXData impactEffect;

    public float waitTime;

    public KomodoAirBullet() {
        super(616, 2);
        // loadConfig sets waitTime, so it must run before the CountdownTimer below is built from
        // it.
        loadConfig();
        setTrailVfxId(config);

        waitTimer = new CountdownTimer(waitTime);

        animation = new SpineAnimation(this, AnimationIds.enemyBulletAnim);
        if (animation.renderer != null) bloodBone = animation.renderer.skeleton.findBone("bloodBone");

        collision = new BoundedCollider(this, 0, 0);
        impactEffect = VFXData.parseSpec("timelineFX/air/enemyChaserImpact");
    }

    @Override
    public void updateBullet() {
        // When y falls under paintRect.bottom minus three quarters of the animation height, the
        // last frame's vertical step is undone and the bullet stops. It then jumps to a new column
        // facing 90 degrees and the wait restarts; for example, bottom 0 and height 40 trigger
        // below y = -30.
        if (position.y < LevelManager.paintRect.bottom - animation.getHeight() * 0.75) {
            position.y -= velocity.y * deltaTime;
            velocity.y = velocity.x = 0;
            position.x = randomSpawnX();
            rotation = 90;
            waitTimer.restart();
        }

        // Once advance returns true, the bullet resumes with vertical speed movementSpeed / 2, so
        // 400 gives 200. Stopping the timer keeps this from firing again before the next restart.
        if (waitTimer.advance(deltaTime)) {
            velocity.y = movementSpeed / 2;
            waitTimer.stop();
        }

        BulletSteering.advanceBy(bullet, 1);
    }

    @Override public void onCollided(AnimatedGameObject entity) { }
    @Override public void onHit(AnimatedGameObject hit) { }

    @Override
    public void onDestroyed() {
        // The impact effect plays only when there is no trail VFX id, no impact VFX is already
        // active, and the bounds overlap objectRemoveRect; removed is set in every case.
        if (trailVfxId == 0 && activeImpactVFX == null && GeometryUtils.rectOverlaps(this, LevelManager.objectRemoveRect)) {
            VFXData.createVFXAt(impactEffect, position, false, 1, 0, 1, false, this, false, null);
        }
        removed = true;
    }

    @Override public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        SpineSkeleton.drawWithLayer(polygonSpriteBatch, animation.renderer.skeleton, point);
    }

    @Override public void onDestroy() { pool.release(this); }
    @Override public void animationEvent(int i, float v, String s) { }
    @Override public void animationStateComplete(int id) { }

    public void loadConfig() {
        if  (config == null) config = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/KomodoAirBullet.csv");
        // Parsed on every construction from the shared config; a missing or non-numeric waitTime
        // makes Float.parseFloat throw, which fails the constructor.
        waitTime = Float.parseFloat((String) config.config.get("waitTime"));
    }

    public boolean deallocating = false;
    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;

        // Clears the timer's flag and drops the reference before the superclass teardown runs.
        if (waitTimer != null) waitTimer.clearFlag();
        waitTimer = null;

        super._deallocateClass();

        deallocating = false;
    }

    public static EnemyConfig config;

    // Alternates between the left and the middle part of the view.
    public final float randomSpawnX() {
        // flipSide is static, so the alternation is shared by all instances. With camera left 0
        // and width 1000, one call picks from 50..400 and the next from 400..700, both bounds
        // truncated to int.
        flipSide = !flipSide;
        int low, high;

        if (flipSide) {
            low = (int) (CameraController.getLeft() + CameraController.getWidth() * 5 / 100);
            high = (int) (CameraController.getLeft() + CameraController.getWidth() * 40 / 100);
        }
        else {
            low = (int) (CameraController.getLeft() + CameraController.getWidth() * 40 / 100);
            high = (int) (CameraController.getLeft() + CameraController.getWidth() * 70 / 100);
        }

        return PlatformService.randomIntInRange(low, high);
    }

    public static ObjectPool pool;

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
                    if (p1.get(j) != null) ((KomodoAirBullet) p1.get(j))._deallocateClass();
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
        // With flipSide reset, the first randomSpawnX call after init flips it to true and uses
        // the left band.
        flipSide = false;
    }
}
