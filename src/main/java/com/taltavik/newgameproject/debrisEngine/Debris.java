/*
 * Falling debris sprites taken from a shared pool of 100 instances. generate takes an instance,
 * loads its image and sets its motion from a TrailSettings, then registers it with the current
 * level. Each update moves it, snaps it onto the surface beneath, and once it rests on ground
 * starts a removal countdown that flags it for removal. onDestroy returns it to the pool.
 * initDebrisPool must run before generate, and _deallocateStatic releases every pooled instance
 * and clears the pool.
 */
package com.taltavik.newgameproject.debrisEngine;

import app.bullet.TrailSettings;

import app.core.ObjectList;

import app.debug.DebugManager;

import collision.Collider2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.LevelObjectLoader;
import com.taltavik.newgameproject.ObjectUpdater;
import com.taltavik.platform.Bitmap;

public class Debris extends AnimatedGameObject {
    /**
     * Shared by all debris; null until initDebrisPool runs and again after _deallocateStatic.
     */
    public static ObjectPool pool;
    private Bitmap image;
    private CountdownTimer removeTimer;

    public Debris() {
        super(555);
        name = getClass().getSimpleName() + getUID();
        // The 2-second value is replaced by 5 seconds in initialize each time the instance is
        // reused.
        removeTimer = new CountdownTimer(2.0f);
    }

    public static void _deallocateStatic() {
        if (pool != null) {
            // Walks every per-class list in the pool, frees each stored instance, then empties the
            // list before the pool itself is disposed.
            Object[] values = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList objectList = (ObjectList) values[i];
                for (int j = 0; j < objectList.size(); j++) {
                    if (objectList.get(j) != null) {
                        ((Debris) objectList.get(j))._deallocateClass();
                    }
                }
                objectList.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic() {
        pool = null;
    }

    public static Debris generate(String fileName, TrailSettings settings) {
        // pool must already exist, or this dereference throws; obtain yields null when all 100
        // instances are in use.
        Debris debris = (Debris) pool.obtain(Debris.class);
        if (debris == null) {
            // The null is still returned, so callers must check for it.
            DebugManager.logInternal("Debris Pool Empty", (short) 2);
        } else {
            debris.initialize(fileName, settings);
            LevelObjectLoader.addEntityWithGameObject(LevelManager.getInstance(), debris, debris.name, null);
        }
        return debris;
    }

    public static void initDebrisPool() {
        if (pool == null) {
            try {
                // pool is assigned before populate, so if populate throws it keeps whatever was
                // added and the null check stops a second attempt.
                pool = new ObjectPool();
                pool.populate(Debris.class, 100);
            } catch (Exception e) {
                DebugManager.log("Error creating Debris Pool");
                if (GameConfigManager.debugLogging) e.printStackTrace();
            }
        }
    }

    private void readDebrisData(TrailSettings settings) {
        // Set on every reuse, so each instance starts with the same fall limits whatever it did
        // before.
        maxVelocityY = 10.0f;
        gravity = 0.2f;

        // The TrailSettings fields are reused under other names: speed and startX give the
        // position, widthStart and widthEnd the velocity, endX and endY the scale, and startY the
        // rotation.
        position.set(settings.speed, settings.startX);
        velocity.set(settings.widthStart, settings.widthEnd);
        setScale(settings.endX, settings.endY);
        rotation = settings.startY;
    }

    public void initialize() {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int index) {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void onDestroy() {
        // Hands the instance back for a later generate call; initialize resets its state then.
        pool.release(this);
    }

    @Override
    public boolean onCollision(AnimatedGameObject animatedGameObject) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector22 viewport) {
        Bitmap.drawBitmapCentered(polyBatch, image, position.x, position.y, rotation, getScaleX(), getScaleY(), viewport);
    }

    public void setOnGround() {
        float tempX = position.x;
        float tempY = position.y;
        // The probe point is half the image height from the centre along +y, the edge that should
        // touch the surface.
        tempY += image.getHeight() / 2;
        Collider2 surface = LevelManager.getInstance().getTopmostAtPreferred(tempX, tempY, belowCollisionPoly);
        if (surface != null) {
            // Of all the surface's crossings at this x, the one closest to the probe is taken, so
            // a surface crossed twice lands the debris on the nearer edge. Example: height 20,
            // crossing at 103.4 gives 103.4 - 10 = 93.4, rounded up to 94.
            float collisionY = GeometryUtils.nearestValue(surface.getYIntersectionsAtX(tempX), tempY);
            position.y = (float) Math.ceil(collisionY - image.getHeight() / 2);
            isOnGround = true;
            // Remembered so the next lookup prefers the same surface.
            belowCollisionPoly = surface;
        } else {
            isOnGround = false;
        }
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void update() {
        // Motion is applied before the ground check so the snap corrects this frame's move.
        ObjectUpdater.updateVelocity(this);
        ObjectUpdater.updatePosition(this);
        setOnGround();
        if (isOnGround) {
            // Velocity is cleared every frame on ground, so resting debris does not slide or sink.
            velocity.setZero();
            // advance returns true once the countdown runs out; stopping it first keeps removal
            // from firing again.
            if (removeTimer.advance(deltaTime)) {
                removeTimer.stop();
                this.setRemove(true);
            }
        }
    }

    private void initialize(String imageName, TrailSettings settings) {
        // Packing is switched off only for this image load, then restored so other bitmap loads
        // are unaffected.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        image = new Bitmap(imageName);
        Bitmap.resetPacking();
        removeTimer.setDuration(5.0f);
        // Pooled instances keep their old timer, ground and removal flags, so all three are reset
        // before reuse.
        removeTimer.restart();
        isOnGround = false;
        this.setRemove(false);
        readDebrisData(settings);
    }
}
