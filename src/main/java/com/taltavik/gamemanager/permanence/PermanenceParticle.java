/*
 * Base for short-lived debris that falls, bounces and then lies still on screen, shared by the
 * pooled subclasses. initPool fills one shared ObjectPool with each subclass; a subclass calls
 * initialize to place an instance, and onDestroy resets it and hands it back to pool. Each update
 * runs one of three phases: flying, where the particle follows the collider under it, spins and
 * bounces; resting, where rotation eases toward a flat angle; and sleeping, where it only drifts
 * and checks for removal. Horizontal motion goes through move, which adds the surface's sliding
 * speed.
 */
package com.taltavik.gamemanager.permanence;

import app.core.PlatformService;

import app.debug.DebugManager;

import collision.Collider2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.ObjectUpdater;
import com.taltavik.platform.Bitmap;
import com.taltavik.gamemanager.GameEntity;

// temporary object that remains on screen
// eg: blood splatter, spine fall, bullet shells etc.
public abstract class PermanenceParticle extends AnimatedGameObject {

    /**
     * Bounce speed at or below this ends bouncing and starts the resting phase.
     */
    public static final int THRESHOLD_REST_VELOCITY_Y = 2;
    /**
     * Shared by all subclasses and created once by initPool; initialize in the subclasses and
     * onDestroy need it set.
     */
    public static ObjectPool pool;
    /**
     * Each pool is seeded with one more than its MAX size, and the subclasses recycle their oldest
     * live particle once the count for their class reaches 1.
     */
    public static int MAX_BLOOD_SPLATTER_POOL_SIZE = 15;
    public static int MAX_SHELL_POOL_SIZE = 15;
    public static int MAX_SPINE_PARTICLE_POOL_SIZE = 50;
    public Bitmap bitmap;
    public float angularVel;
    public float restitution;
    public float friction;
    /**
     * Sliding speed of the collider last found under the particle, added to every horizontal step
     * in move.
     */
    private float surfaceVelocity;
    public float restAngleStart;
    public float restAngleEnd;
    public float restSpeed;
    /**
     * Random vertical draw offset in [-20, 20] set by initialize; paint adds it to y and update
     * eases position.z toward it.
     */
    public float offsetZ;
    /**
     * startResting and isSleeping select the update phase; initialize clears both.
     */
    public boolean startResting = false;
    public boolean isSleeping = false;
    public boolean isRegionRotated;

    public PermanenceParticle() {
        super(355);
        bitmap = new Bitmap();
        bitmap.path = "created_by_PermanenceParticle.java";
        bitmap.sprite = new Sprite();
    }

    public static void initPool() {
        // Returning early keeps the existing pool and its instances on repeated calls.
        if (pool != null) {
            return;
        }

        try {

            pool = new ObjectPool();

            // Each class gets MAX + 1 instances, e.g. 51 spine particles.
            pool.populate(SpineParticle.class, MAX_SPINE_PARTICLE_POOL_SIZE + 1);
            pool.populate(ShellParticle.class, MAX_SHELL_POOL_SIZE + 1);
            pool.populate(BloodSplatterParticle.class, MAX_BLOOD_SPLATTER_POOL_SIZE + 1);
        } catch (Exception e) {
            DebugManager.log("Error creating bulletPool for PermanenceParticle");
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
    }

    @Override
    public void animationEvent(int trackIndex, float time, String name) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean onCollision(AnimatedGameObject otherCollider) {
        return false;
    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    public void initialize() {

    }

    public void checkForRemove(){

    }

    @Override
    public void onDestroy() {
        // Reset comes before release so the pooled instance goes back cleared of position,
        // velocity, parent and removal flag.
        this.reset();
        pool.release(this);
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector22 position) {
        // Subtracts the camera position, centers by half the unscaled bitmap size, adds offsetZ to
        // y, and passes that half size before the rotation.
        Bitmap.drawBitmapFloat(polyBatch, bitmap, this.position.x - position.x - bitmap.getWidth() / 2, this.position.y - position.y - bitmap.getHeight() / 2+offsetZ, bitmap.getWidth() / 2, bitmap.getHeight() / 2, rotation, getScaleX(), getScaleY());
    }

    @Override
    public void reset() {
        //add code to bring the game object to the disabled state. i.e. freshly created state
        this.breakFromParent();
        // Resting flags, restitution and friction are not cleared here; initialize sets them when
        // the instance is reused.
        setRemove(false);
        setScale(1);
        bitmap.texture = null;
        position.set(0, 0);
        velocity.y = 0;
        velocity.x = 0;
        gravity = 0;
        maxVelocityY = 0;
        drawOrder = 0;
        angularVel = 0;
        surfaceVelocity = 0;
    }

    @Override
    public void update() {
        // Sleeping: only horizontal drift and the removal check run.
        if (isSleeping) {
            move();
            checkForRemove();
            return;
        }
        if (startResting) {
            move();
            // restSpeed serves as the lerpAngle factor and grows by 0.1 each frame.
            rotation = GeometryUtils.lerpAngle(restAngleStart, restAngleEnd, restSpeed);
            restSpeed += 0.1f;
            // Within 20 degrees of the target the rotation snaps to it and the particle sleeps.
            if (Math.abs(rotation - restAngleEnd) < 20) {
                rotation = restAngleEnd;
                isSleeping = true;
            }
            return;
        }
        ObjectUpdater.beginUpdate(gameObject);
        Collider2 collider = ObjectUpdater.findCollider(gameObject, Collider2.FLAG_IGNORE_BULLETS);

        // Detaching first means the particle is parented each frame only to the body found under
        // it now, if any.
        breakFromParent();
        if (collider != null) {
            surfaceVelocity = collider.playerSlidingSpeed;
            GameEntity bodyGO = collider.attachedBody;
            if (bodyGO != null) {
                bodyGO.addChild(this);
            }
        }
        rotation += angularVel * deltaTime;

        move();

        // Eases position.z a tenth of the way toward offsetZ each frame.
        position.z = GeometryUtils.lerp(position.z, offsetZ, 0.1f);
        if (isOnGround) {
            // Each ground hit reflects vertical speed scaled by restitution; e.g. vy 10 with
            // restitution 0.5 gives -5, above the threshold so it bounces, while vy 3 gives -1.5
            // and starts resting.
            velocity.y = -velocity.y * restitution;
            if (Math.abs(velocity.y) > THRESHOLD_REST_VELOCITY_Y) {
                isOnGround = false;
                // friction is the fraction of horizontal speed lost per bounce: 1 stops it, 0.25
                // keeps three quarters.
                velocity.x -= (velocity.x * friction);
                rotation = GeometryUtils.angleDegrees(velocity.y, velocity.x) + (angularVel * deltaTime);
                return;
            }
            startResting = true;
            velocity.x = 0;

            //get initial angle at sleep
            restAngleStart = GeometryUtils.normalizeAngle(rotation);
            // The starting interpolation factor scales with the spin speed.
            restSpeed = angularVel * 0.01f;

            // settle to the nearest flat orientation
            if (!isRegionRotated) {
                // Settles to whichever of the two flat angles is nearer; e.g. 100 degrees rests at
                // 180 and 300 at 0, and for a rotated region 200 goes to 270.
                if (restAngleStart < 90 || restAngleStart > 270) {
                    restAngleEnd = 0;
                } else {
                    restAngleEnd = 180;
                }
            } else {
                    if (restAngleStart > 0 && restAngleStart < 180) {
                        restAngleEnd = 90;
                    } else
                    {
                        restAngleEnd = 270;
                    }
            }

        }
    }

    @Override
    public void updateObjectBounds() {
        // Bounds use the unscaled bitmap size; e.g. width 40 at x 100 gives left 80 and right 120.
        left = position.x - bitmap.getWidth() / 2;
        right = position.x + bitmap.getWidth() / 2;
        top = position.y - bitmap.getHeight() / 2;
        bottom = position.y + bitmap.getHeight() / 2;
    }

    public void initialize(
            Bitmap bitmap,//basics...
            float rotation, float scaleX, float scaleY,
            float x, float y, //position x and y
            float velx, float vely,//velocity of objects
            float angularVel,    //properties..
            float restitution, float friction,//properties...
            float drawOrder//
    ) {

        this.bitmap = bitmap;
        position.set(x, y, 0);
        velocity.y = vely;
        velocity.x = velx;
        // Gravity and maxVelocityY are set here because reset zeroes them.
        gravity = 1.0f;
        maxVelocityY = 20;
        this.rotation = rotation;
        setScale(scaleX, scaleY);
        this.drawOrder = drawOrder;
        this.angularVel = angularVel;
        this.restitution = restitution;
        this.friction = friction;
        startResting = false;
        isSleeping = false;
        offsetZ = PlatformService.randomFloat(-20, 20);
    }

    private void move() {
        // Only x changes here; e.g. velocity.x 3 on a surface sliding at 2 with deltaTime 1 moves
        // 5 units.
        position.x += (velocity.x + surfaceVelocity) * deltaTime;
    }
}
