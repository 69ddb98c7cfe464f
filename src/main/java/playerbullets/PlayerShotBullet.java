/*
 * Pooled player shot with no skeleton. Each frame it moves by a fixed movementSpeed of 17 through
 * BulletSteering.advanceBy, and it is drawn as its collider and bounds. spawn pulls an instance
 * from the static pool, records its UID, resets it from TrailSettings and registers it with
 * LevelManager. reset2 derives travelAngle from the velocity and restarts two timers: lifeTimer
 * marks the shot for removal when it runs out, and cooldownTimer clears hitList so targets can be
 * hit again. resolveCollision resizes the box collider to follow travelAngle.
 */
package playerbullets;

import app.bullet.BaseBullet;
import app.bullet.BulletSteering;
import collision.BoundedCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vector22;

public class PlayerShotBullet extends BaseBullet {
    public float travelAngle;
    public static ObjectPool pool;
    /** UID of the most recently spawned shot. */
    public static int lastSpawnedUid;

    public CountdownTimer lifeTimer;
    public CountdownTimer cooldownTimer;

    public PlayerShotBullet() {
        super(123, 1);
        this.collision = new BoundedCollider(this);
        collision.setAnimationName("playerBullet");
        impactSoundId = 13;

        lifeTimer = new CountdownTimer(0.9f);
        cooldownTimer = new CountdownTimer(0.5f);
        this.movementSpeed = 17f;
    }

    public static PlayerShotBullet spawn(app.bullet.TrailSettings s) {
        PlayerShotBullet b = (PlayerShotBullet) pool.obtain(PlayerShotBullet.class);
        lastSpawnedUid = b.UID;
        b.reset2(s);
        LevelManager.getInstance().addEntity(b);
        LevelManager.getInstance().gameObjects.add(b);
        return b;
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Vector22 position) {
        // The shot has no sprite; its collider and bounds are what gets drawn.
        collision.draw(polygonSpriteBatch, position);
        drawBounds(polygonSpriteBatch, position);
    }

    /**
     * Empty because the shot has no animation to advance.
     */
    @Override
    public void updateAnimation() {

    }

    @Override
    public void updateBullet() {
        // On expiry the timer is stopped and the shot is only marked for removal; the pool release
        // happens in onDestroy.
        if (lifeTimer.advance(deltaTime)) {
            lifeTimer.stop();
            setRemove(true);
        }
        // Whenever cooldownTimer reports done, hitList is emptied, so a target still inside the
        // shot can be hit again.
        if (cooldownTimer.advance(deltaTime)) {
            hitList.clear();
        }
        BulletSteering.advanceBy(this, movementSpeed);
    }

    @Override
    public void onCollided(AnimatedGameObject a) { }

    @Override
    public void onHit(AnimatedGameObject a) { }

    @Override
    public void onDestroyed() { }

    @Override
    public void resolveCollision() {
        /* Collider size follows the travel angle: 200 x 100 along the axis of travel. */
        float a = travelAngle;
        // At 90 degrees, cos is 0 and sin is 1, giving 100 by 200. At 45 degrees both are about
        // 0.707, giving about 212 by 212.
        float hx = Math.abs(GeometryUtils.cosDegrees(a)) * 200f + Math.abs(GeometryUtils.sinDegrees(a)) * 100f;
        float hy = Math.abs(GeometryUtils.cosDegrees(a)) * 100f + Math.abs(GeometryUtils.sinDegrees(a)) * 200f;
        collision.boundedCollider.setSize(Math.abs(hx), Math.abs(hy));
    }

    public void reset2(app.bullet.TrailSettings s) {
        initialize();
        copyFromConfig(s);
        // The spreadY field of the settings serves as the shot's HP.
        maxHP = s.spreadY;
        currentHP = maxHP;
        setRemove(false);

        // These are provisional 200 by 200 bounds centred on the spawn point, used until
        // updateObjectBounds reads the collider.
        left = position.x - 100f;
        right = position.x + 100f;
        top = position.y - 100f;
        bottom = position.y + 100f;

        float velY = velocity.y;
        // Horizontal shots get 0 when moving right and 180 otherwise, including when velocity.x is
        // also 0. Any other shot takes angleDegrees with y negated.
        if (velY == 0) {
            travelAngle = velocity.x > 0 ? 0f : 180f;
        } else {
            travelAngle = GeometryUtils.angleDegrees(velocity.x, -velY);
        }
        hitList.clear();
        // The collider starts at 100 by 100 on each reuse; resolveCollision later enlarges it
        // along travelAngle.
        collision.boundedCollider.setSize(100f, 100f);
        updateObjectBounds();
        lifeTimer.restart();
        cooldownTimer.restart();
        initializeAppearance(s);
    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void animationStateComplete(int i) {

    }

    @Override
    public void onDestroy() {
        // A lifeTimer that is still running is stopped before the shot goes back to the pool.
        if (lifeTimer.isRunning()) {
            lifeTimer.stop();
        }
        pool.release(this);
    }

    @Override
    public void updateObjectBounds() {
        // Bounds come from the collider's extents, so they follow the angle-dependent size set in
        // resolveCollision.
        left = collision.getMinX();
        right = collision.getMaxX();
        top = collision.getMinY();
        bottom = collision.getMaxY();
    }

}
