/*
 * Runs a timed laser attack fired from the player's gun. The constructor builds a looping Laser
 * entity, registers it with LevelManager and calls initialize, which sets a countdown from the
 * "LaserTimer" property, pauses the player's running bullet spawners and marks the laser active.
 * Each update re-aims the Laser from the player's gun bone along this object's rotation and
 * rebuilds its four-vertex collision quad. The attack ends when the timer finishes or the player's
 * health reaches zero, or earlier through dismiss. The static fields are shared, and each new
 * instance overwrites them.
 */
package com.taltavik.newgameproject;

import camera.GameContext;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import laser.Laser;
import app.core.ObjectIterator;
import app.core.ObjectList;
import app.menu.GameplayView;

public class LaserWeapon extends SimpleGameObject {
    /**
     * Set true by initialize, and false by dismiss or when update ends the attack.
     */
    public static boolean laserActive = false;
    /**
     * Created in initialize from the "LaserTimer" value; update and dismiss stop it.
     */
    public static com.taltavik.gamemanager.CountdownTimer laserTimer;
    public static LaserWeapon instance;
    public static Laser laserObject;
    public static int laserLength;
    public static VFXData laserMuzzleAnimation;
    /**
     * Config that getFloatProperty falls back to; initialize sets it before any property is read.
     */
    public EnemyConfig linkedEntity;

    //---------------------------------------------------------------------------------------------

    public LaserWeapon(int __ID, MapObjectData mapInfo) {
        super(__ID, mapInfo);

        instance = this;
        AnimationIds.loadLasers();
        String vfxDataParticleName = "laserMuzzle";
        laserMuzzleAnimation = LaserWeapon.laserMuzzleAnimation = VFXData.parseSpec(vfxDataParticleName);

        // The Laser is created before initialize runs because initialize calls setHit on it and
        // clears its isDisposed flag.
        laserObject = new Laser(77, mapInfo, this.damage, true, "laser4", "ray.png", laserMuzzleAnimation);
        com.taltavik.gamemanager.Vector22 startPoint = new com.taltavik.gamemanager.Vector22(GameplayView.gameWorld.getPlayer().gunBone.getWorldX(), GameplayView.gameWorld.getPlayer().gunBone.getWorldY());
        laserObject.startPoint = startPoint;
        com.taltavik.gamemanager.Vector22 endPoint = new com.taltavik.gamemanager.Vector22(this.position.x, this.position.y);
        laserObject.endPoint = endPoint;
        // Registered with LevelManager as an entity separate from this object, whose paint is
        // empty.
        com.taltavik.gamemanager.LevelManager.getInstance().addEntity(laserObject);
        laserObject.setTargeting(true);
        // Assigned after construction, so the laser holds 5.0 damage whatever this.damage was
        // passed in.
        laserObject.damage = 5.0f;
        // Reach of the ray, used by updateLaserPosition to place the far end.
        laserLength = 1200;
        laserObject.isLooping = true;
        initialize();
        // Placed one draw step above the player, and the Laser gets the same order.
        this.drawOrder = GameplayView.gameWorld.getPlayer().drawOrder + 1.0f;
        laserObject.drawOrder = this.drawOrder;
    }

    @Override
    public void dismiss() {
        // Acts only once a laser has been constructed, since laserTimer and laserObject are
        // created along with instance. Unlike the expiry path in update, this calls the player's
        // onLaserStop and leaves the bullet spawners as they are.
        if (instance != null) {
            laserTimer.stop();

            GameplayView.gameWorld.getPlayer().onLaserStop();
            laserObject.setHit(false);
            laserObject.isDisposed = true;
            setRemove(true);
            this.laserActive = false;
            GameplayView.getInstance().resetAnimationTime();
        }
    }

    /**
     * Reads a numeric setting from this object's map properties and falls back to the linked
     * entity's config. The fallback get runs even when the key is present, so linkedEntity must be
     * set. A value missing from both, or not a number, makes Float.parseFloat throw. With remote
     * config on and the flag true, the parsed value passes through the "laser" booster before it
     * is returned.
     */
    public final float getFloatProperty(String key, boolean shouldAdjustForDebug) {
        if (soldabex.RemoteConfig.enabled && shouldAdjustForDebug) {
            return soldabex.BoosterManager.getBoosterValue("laser", Float.parseFloat((String) entityMapInfo.properties.getOrDefault(key, (String) linkedEntity.config.get(key))));
        } else
            return Float.parseFloat((String) entityMapInfo.properties.getOrDefault(key, (String) linkedEntity.config.get(key)));
    }

    /**
     * Runs every update. The far end comes from GeometryUtils.rotatedX and rotatedY, given the
     * player position, the point laserLength units along +x from it, and this.rotation. The near
     * end follows the gun bone.
     */
    public final void updateLaserPosition() {
        this.position.x = GameplayView.gameWorld.getPlayer().position.x;
        this.position.y = GameplayView.gameWorld.getPlayer().position.y;

        float playerX = this.position.x;
        float playerY = this.position.y;

        float gunX = com.taltavik.gamemanager.GeometryUtils.rotatedX(playerX, playerY, LaserWeapon.laserLength + playerX, playerY, this.rotation);
        float gunY = com.taltavik.gamemanager.GeometryUtils.rotatedY(playerX, playerY, LaserWeapon.laserLength + playerX, playerY, this.rotation);

        if (this.parent.ID == 100) {
            // under a parent with ID 100 the ray ends at the top of the camera view
            gunY = camera.CameraController.getTop();

        }
        laserObject.startPoint.x = GameplayView.gameWorld.getPlayer().gunBone.getWorldX();
        laserObject.startPoint.y = GameplayView.gameWorld.getPlayer().gunBone.getWorldY();

        laserObject.endPoint.x = gunX;
        laserObject.endPoint.y = gunY;

        float rayHeight = laserObject.animation.getHeight() * entityMapInfo.scale[1];
        // A quarter of the scaled sprite height, truncated by integer division: a height of 30.6
        // gives (int)30.6 / 4 = 7, so the quad is 14 units thick.
        float halfRayHeight = (int) rayHeight / 4;

        float rayRot = this.position.y - gunY;
        float xRayRot = this.position.x - gunX;
        // The slope angle of the ray gives, through its sine and cosine, an offset across the ray.
        // If these helpers take degrees, a horizontal ray has angle 0, so the offset is (0, 7) in
        // the example above and the quad is a plain rectangle.
        float angleOfRay = com.taltavik.gamemanager.GeometryUtils.atanDegrees(rayRot / xRayRot);

        float horizontalVectorX = com.taltavik.gamemanager.GeometryUtils.sinDegrees(angleOfRay) * halfRayHeight;
        float verticalVectorY = com.taltavik.gamemanager.GeometryUtils.cosDegrees(angleOfRay) * halfRayHeight;

        float gunOffsetX = gunX - this.position.x;
        float gunOffsetY = gunY - this.position.y;

        float rayVXDiff = horizontalVectorX;
        float rayVYDiff = verticalVectorY;
        float X = 0f, Y = 0f;

        // collision quad around the ray, relative to the player position
        float x1 = X - rayVXDiff;
        float y1 = Y + rayVYDiff;

        float x2 = X + rayVXDiff;
        float y2 = Y - rayVYDiff;

        float x3 = gunOffsetX + rayVXDiff;
        float y3 = gunOffsetY - rayVYDiff;

        float x4 = gunOffsetX - rayVXDiff;
        float y4 = gunOffsetY + rayVYDiff;

        // Vertices are overwritten in place, the two corners at the player first and then the two
        // at the far end, going around the quad. The Laser's collider must already hold at least
        // four vertices.
        collision.Collider2 sr = this.laserObject.collision.collider2;
        com.taltavik.gamemanager.Vector22[] vectorSet = sr.vertices;

        vectorSet[0].x = x1;
        vectorSet[0].y = y1;

        vectorSet[1].x = x2;
        vectorSet[1].y = y2;

        vectorSet[2].x = x3;
        vectorSet[2].y = y3;

        vectorSet[3].x = x4;
        vectorSet[3].y = y4;
        // The vertices are relative to the player, and this offset places them at the player's
        // position.
        float[] offset = sr.offset;
        offset[0] = this.position.x;
        offset[1] = this.position.y;

        // Called last so the Laser's bounds use the new vertices and offset.
        this.laserObject.updateObjectBounds();
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public void paint(PolygonSpriteBatch w, com.taltavik.gamemanager.Vector22 cameraPos) {

    }

    @Override
    public void updateObjectBounds() {

    }

    @Override
    public void resetGameObject() {

    }

    public void initialize() {
        // Must come before getFloatProperty, which reads linkedEntity's config.
        linkedEntity = AnimationIds.boosterConfig;


        float laserTime = getFloatProperty("LaserTimer", true);
        laserTimer = new com.taltavik.gamemanager.CountdownTimer(laserTime);
        laserTimer.restart();
        ObjectList arrayList = GameplayView.gameWorld.getPlayer().childrenList;
        if (arrayList != null) {
            ObjectIterator it = arrayList.iterator();
            // Each child with ID 353 is cast to BulletSpawner and switched off if its spawn timer
            // is running. A child with that ID but of another type would throw ClassCastException.
            while (it.next()) {
                com.taltavik.gamemanager.GameEntity childObject = (com.taltavik.gamemanager.GameEntity) it.current();
                if (childObject != null) {
                    if (childObject.ID == 353) {
                        BulletSpawner spawner = (BulletSpawner) childObject;
                        if (spawner.spawnTimer.isRunning()) spawner.setActive(false);
                    }
                }
            }
        }
        this.laserActive = true;
        laserObject.setHit(true);
        laserObject.isDisposed = false;
    }


    @Override
    public void update() {
        // Aim and collision are refreshed before the expiry check, so the quad is also current on
        // the last frame.
        updateLaserPosition();
        // The attack ends when tick returns true. While the timer is not running the flag stays
        // true, so only the player's health can end it.
        boolean shouldDisplay = true;
        if (laserTimer.isRunning()) {
            shouldDisplay = laserTimer.tick() == false;
        }

        if (!shouldDisplay || GameplayView.gameWorld.getPlayer().getHealth() <= 0) {
            laserTimer.stop();
            ObjectList arrayList = GameplayView.gameWorld.getPlayer().childrenList;
            if (arrayList != null) {
                ObjectIterator it = arrayList.iterator();


                while (it.next()) {
                    com.taltavik.gamemanager.GameEntity childObject = (com.taltavik.gamemanager.GameEntity) it.current();
                    if (childObject != null) {
                        if (childObject.ID == 353) {
                            BulletSpawner spawner = (BulletSpawner) childObject;
                            // Restarts spawners, but only those whose timer is stopped and that
                            // still have a parent bone.
                            if (!spawner.spawnTimer.isRunning() && spawner.parentBone != null) {
                                spawner.activate();
                            }
                        }
                    }
                }
            }
            // Marks this object for removal and disposes the Laser in the same frame.
            setRemove(true);

            laserActive = false;
            laserObject.setHit(false);
            laserObject.isDisposed = true;
            GameplayView.getInstance().resetAnimationTime();
        }
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationEvent(int trackID, float aTimeTh, String Event) {
    }

    /**
     * Returns false, so this object never reacts to collisions; the collision quad lives on the
     * Laser.
     */
    @Override
    public boolean onCollision(com.taltavik.gamemanager.AnimatedGameObject b) {
        return false;
    }

    @Override
    public void animationStateComplete(int loopCount) {

    }
}
