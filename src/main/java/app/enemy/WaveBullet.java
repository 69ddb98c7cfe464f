/*
 * Pooled enemy bullet that sweeps around a stored origin point and is drawn with its Spine
 * skeleton plus a dot at the origin. It skips collision checks and reports itself always updatable
 * and always inside the camera rect. So it keeps running until the sweep limit in updateBullet
 * calls destroyBullet. The static config is loaded once and shared by all instances.
 */
package app.enemy;

import app.bullet.BaseBullet;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import app.core.ObjectList;
import com.taltavik.gamemanager.AnimatedGameObject;

public class WaveBullet extends BaseBullet {

    public Vector22 origin;
    public float amplitude, verticalAmplitude, startAngle;

    public WaveBullet() {
        super(609, 2);
        ensureConfigLoaded();
        setTrailVfxId(config);
        // origin belongs to this instance and is disposed in _deallocateClass.
        origin = new Vector22();

        animation = new SpineAnimation(this, AnimationIds.enemyBulletAnim);
        if (animation.renderer != null) bloodBone = animation.renderer.skeleton.findBone("bloodBone");

        isAdditiveAnim = true;
    }

    @Override
    public void checkCollisions() { }

    @Override
    public boolean shouldUpdateObject(Rect paintRect) {
        // Returning true keeps the bullet updating wherever it is relative to the paint rect.
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect cameraRect) {
        return true;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        // Draws the current angle as text at the bullet position.
        Bitmap.drawTextRelative(polygonSpriteBatch, angle + "", position, point);
    }

    // Moves along an ellipse around the origin whose horizontal radius grows during the first part of the arc.
    @Override
    public void updateBullet() {
        // angle grows by movementSpeed * deltaTime each update.
        angle += movementSpeed * deltaTime;
        position.x = (float) (origin.x + amplitude * GeometryUtils.cosDegrees(angle));
        position.y = (float) (origin.y + verticalAmplitude * GeometryUtils.sinDegrees(angle));

        // The bullet is destroyed once it has swept more than |movementSpeed + 180| degrees from
        // startAngle; at speed 90 that is 270 degrees.
        if (Math.abs(angle - startAngle) > Math.abs(movementSpeed + 180)) {
            destroyBullet();
        }
        // amplitude grows by 6 every update, not scaled by deltaTime, while less than 160 degrees
        // have been swept. At speed 90 with deltaTime 1/60, that takes about 107 updates and adds
        // about 640.
        if (Math.abs(angle - startAngle) < 160 ) amplitude += 6.f;
    }

    @Override
    public void onCollided(AnimatedGameObject entity) { }

    @Override
    public void onHit(AnimatedGameObject hit) { }

    @Override
    public void onDestroyed() { }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        SpineSkeleton.drawWithLayer(polygonSpriteBatch, animation.renderer.skeleton, point);
        Bitmap.drawDotRelative(polygonSpriteBatch, origin, point);
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    @Override
    public void animationEvent(int i, float v, String s) { }

    @Override
    public void animationStateComplete(int id) { }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;

        // origin is disposed and nulled before the superclass teardown; the null check keeps a
        // repeated teardown from touching it.
        if (origin != null) origin.dispose();
        origin = null;

        super._deallocateClass();
        deallocating = false;
    }

    public static EnemyConfig config;

    public static void ensureConfigLoaded() {
        if (config != null) return;
        config = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/BulletMachineGun.csv");
    }

    public boolean deallocating = false;

    public static ObjectPool pool;

    /**
     * Disposes the shared config, tears down each non-null pooled instance, clears each list, then
     * disposes the pool; both statics end null.
     */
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
                    if (p1.get(j) != null) ((WaveBullet) p1.get(j))._deallocateClass();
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
