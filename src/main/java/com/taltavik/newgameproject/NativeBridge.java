package com.taltavik.newgameproject;

import app.bullet.BaseBullet;
import app.bullet.TrailSettings;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.platform.Bitmap;
import playerbullets.RocketBullet;

/**
 * The quick shop's free-item icon, and the rocket spawn of the player's vehicles.
 */
public class NativeBridge {

    public static Bitmap freeIcon;

    public static void loadShopAssets() {
        if (freeIcon == null) {
            freeIcon = new Bitmap("Images/GUI/quickShop/free.png");
        }
    }

    /**
     * Takes a rocket from its pool and sets it up from the record as the other pooled bullets do:
     * speed/startX the position, widthStart the facing it flies level in (widthEnd is the launch
     * drop of a missile's record, as AircraftMissile reads it, which a rocket has not), spreadY
     * the HP, endSpeed the damage. Returns null when the pool is empty.
     */
    public static RocketBullet spawn(TrailSettings data) {
        // Runs on every spawn, so the pool exists before the first obtain.
        BaseBullet.createRocketPool();
        RocketBullet bullet = (RocketBullet) RocketBullet.pool.obtain(RocketBullet.class);
        if (bullet == null) {
            BaseBullet.logBulletPoolEmpty("RocketBullet");
            return null;
        }
        bullet.initialize();
        // Setup pose first, so a reused rocket starts from the skeleton's rest pose and not its
        // last flight's.
        bullet.animation.renderer.skeleton.setToSetupPose();
        bullet.copyFromConfig(data);
        // No vertical speed: the rocket flies level.
        bullet.velocity.y = 0;
        // The speed comes from the rocket's own bullet config, not from the record.
        bullet.movementSpeed = RocketBullet.bulletConfig.speed;
        // spreadY sets both values, so a new rocket starts at full HP.
        bullet.currentHP = bullet.maxHP = data.spreadY;
        bullet.animation.renderer.skeleton.getRootBone().setScale(bullet.getScaleX(), bullet.getScaleY());
        bullet.animation.updatePosition();
        // A reused rocket starts with no hits recorded and can hit again what its last flight hit.
        bullet.hitRecords.clear();
        bullet.updateObjectBounds();
        bullet.initializeAppearance(data);
        LevelObjectLoader.registerEntityAndGameObject(LevelManager.getInstance(), bullet, null);
        return bullet;
    }
}
