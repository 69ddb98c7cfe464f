/*
 * Lazily created singleton around a static pool of fifteen MarkerMissle objects. init loads the
 * missile animation and fills the pool, spawn takes one out, places it and adds it to the current
 * level, and recycle hands it back. release disposes the pool and sets it to null, so init must
 * run again before the next spawn.
 */
package com.taltavik.newgameproject;

public class MarkerMissleManager {
    public static com.taltavik.gamemanager.ObjectPool pool;
    public static MarkerMissleManager instance = null;

    public static MarkerMissleManager getInstance() {
        if (instance == null) {
            instance = new MarkerMissleManager();

        }
        return instance;
    }

    public void release() {
        if (pool != null) pool.dispose();
        pool = null;
    }

    public void spawn(float x, float y, boolean facingDir, float scaleY) {
        // An exhausted pool yields null; the spawn is then dropped after logging, and the pool is
        // not grown.
        MarkerMissle missle = (MarkerMissle) pool.obtain(MarkerMissle.class);
        if (missle == null) {
            app.bullet.BaseBullet.logBulletPoolEmpty("MarkerMissle");
            return;
        }
        // The no-argument initialize runs before the position is set and the two-argument one
        // after, so the latter runs with the new x and y already in place.
        missle.initialize();
        missle.position.x = x;
        missle.position.y = y;
        missle.initialize(facingDir, scaleY);
        LevelObjectLoader.addEntityWithGameObject(com.taltavik.gamemanager.LevelManager.getInstance(), missle, null, null);
    }

    public void init() {
        AnimationIds.loadMarkerMissile();

        try {
            pool = new com.taltavik.gamemanager.ObjectPool();
            pool.populate(MarkerMissle.class, 15);
        } catch (Exception e) {
            if (GameConfigManager.debugLogging) {
                e.printStackTrace();
            }
        }
    }

    public void recycle(MarkerMissle missle) {
        pool.release(missle);
    }
}
