/*
 * Runs a companion drone that appears beside the player and then eases toward a side-specific
 * offset: left offsets for ID 505050, right offsets for 606060. It carries a BulletSpawner,
 * created during initialize, that fires player bullets. When droneTimer expires or dismiss is
 * called, the spawner is removed, an exit animation plays, following stops, and the drone removes
 * itself once that animation completes. Numeric parameters come from map attributes, falling back
 * to AnimationIds.boosterConfig.
 */
package com.taltavik.newgameproject;

import collision.BoundedCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.SpineSkeleton;
import app.core.ObjectMap;
import app.gameobjects.PlayerCharacter;
import app.core.PlatformService;
import app.menu.GameplayView;

public class DroneObject extends SimpleGameObject
{
    /**
     * Offsets from the player's position; ID 505050 uses the left pair and 606060 the right pair.
     */
    public float leftOffsetX, rightOffsetX, leftOffsetY, rightOffsetY;
    public BulletSpawner bulletSpawner;
    public boolean exiting;
    public EnemyConfig config;
    public CountdownTimer droneTimer;
    /**
     * Per-axis lerp factors: 0 leaves the drone still and 1 snaps it to the target each frame.
     */
    public float movementLerpX, movementLerpY;

    public DroneObject(int id, MapObjectData entityMapInfo) {
        super(id, entityMapInfo);
        this.entityMapInfo = entityMapInfo;
        this.initialize();
    }

    @Override
    public void delayedUpdate()
    {

    }

    @Override
    public void resetGameObject()
    {
        
    }

    public void initialize()
    {
        // Must be assigned before getFloatParam, which falls back to this config.
        config = AnimationIds.boosterConfig;
        
        this.animation = new SpineAnimation(this, AnimationIds.droneAnim);
        ((SpineAnimation) this.animation).renderer.setAnimationByNameLooped("idle", true);

        this.collision = new BoundedCollider(this);
        this.collision.setAnimationName("playerLayer");
        ((BoundedCollider) this.collision).boundedCollider.offsetX = 0 ;
        ((BoundedCollider) this.collision).boundedCollider.offsetY = 0;

        leftOffsetX = getFloatParam("LeftOffsetX");
        rightOffsetX = getFloatParam("RightOffsetX");
        leftOffsetY = getFloatParam("LeftOffsetY");
        rightOffsetY = getFloatParam("RightOffsetY");

        movementLerpX = getFloatParam("MovementLerpX");
        movementLerpY = getFloatParam("MovementLerpY");
        
        float droneTime=getFloatParam("DroneTimer");
        droneTimer = new CountdownTimer(droneTime);
        // Starts the lifetime countdown immediately on creation.
        droneTimer.restart();


        PlayerCharacter character = GameplayView.gameWorld.getPlayer();
            // Starts diagonally offset from the player by the player collider's width and height;
            // spawnDroneBullets then adds the side offset to this position.
            this.position.x=character.position.x+ character.collision.getWidth();
            this.position.y=character.position.y+ character.collision.getHeight();
            spawnDroneBullets();
    }
    
    // Map attributes override the drone's config defaults
    private float getFloatParam(String key)
    {
        // A map attribute overrides the config value; for example, MovementLerpX "0.2" replaces
        // the config default.
        return Float.parseFloat((String) entityMapInfo.attributes.getOrDefault(key, config.config.get(key)));
    }

    @Override
    public void update()
    {
        this.animation.updatePosition();
        this.collision.updateBounds();
        if (!exiting)
        {
            GameEntity char1 = GameplayView.gameWorld.getPlayer();
            // Drones with any other ID do not follow the player but still run the timer logic
            // below.
            switch (ID)
            {
                case 505050:
                {
                    this.position.x = MathUtils.lerp(this.position.x, char1.position.x + leftOffsetX, movementLerpX);
                    this.position.y = MathUtils.lerp(this.position.y, char1.position.y + leftOffsetY, movementLerpY);
                    // The spawner lerps from the drone's already-moved position, so it lands a
                    // step further along. For example, position 0, target 100 and factor 0.5 put
                    // the drone at 50 and the spawner at 75.
                    bulletSpawner.position.x = MathUtils.lerp(this.position.x, char1.position.x + leftOffsetX, movementLerpX);
                    bulletSpawner.position.y = MathUtils.lerp(this.position.y, char1.position.y + leftOffsetY, movementLerpY);
                }
                break;
                case 606060:
                {
                    this.position.x = MathUtils.lerp(this.position.x, char1.position.x + rightOffsetX, movementLerpX);
                    this.position.y = MathUtils.lerp(this.position.y, char1.position.y + rightOffsetY, movementLerpY);
                    bulletSpawner.position.x = MathUtils.lerp(this.position.x, char1.position.x + rightOffsetX, movementLerpX);
                    bulletSpawner.position.y = MathUtils.lerp(this.position.y, char1.position.y + rightOffsetY, movementLerpY);
                }
                break;
            }
        }
        // On the frame tick reports expiry, the timer stops, the spawner is flagged for removal
        // and the exit starts.
        if (this.droneTimer.isRunning() && this.droneTimer.tick())
        {
            this.droneTimer.stop();
            this.bulletSpawner.setRemove(true);
            switch (ID)
            {
                case 505050:
                    ((SpineAnimation) this.animation).renderer.setAnimationByNameLooped("exit_right", false);
                    break;
                case 606060:
                    ((SpineAnimation) this.animation).renderer.setAnimationByNameLooped("exit_left", false);
                    break;
            }
            exiting = true;
        }
        else if(!this.droneTimer.isRunning())
        {
            this.bulletSpawner.setRemove(true);
            GameplayView.getInstance().resetAnimationTime();
        }
        
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector2)
    {
        ((SpineAnimation) this.animation).renderer.skeleton.getRootBone().setRotation(-90.0f);
        SpineSkeleton.drawWithLayer(polygonSpriteBatch, ((SpineAnimation) this.animation).renderer.skeleton, vector2);
        this.collision.draw(polygonSpriteBatch, vector2);
    }

    @Override
    public void updateObjectBounds()
    {
        // Bounds are centred on position; for example, position (100, 50) with a 40 by 20 collider
        // gives left 80, right 120, top 40, bottom 60.
        this.left = this.position.x - this.collision.getWidth() / 2.0F;
        this.right = this.position.x + this.collision.getWidth() / 2.0F;
        this.top = this.position.y - this.collision.getHeight() / 2.0F;
        this.bottom = this.position.y + this.collision.getHeight() / 2.0F;
    }

    @Override
    public boolean onCollision(AnimatedGameObject collider)
    {
        return false;
    }

    @Override
    public void animationEvent(int eventIndex, float time, String stringValue)
    {

    }

    @Override
    public void dismiss()
    {
        // Uses the same exit sequence as timer expiry, but can be triggered at any time.
        droneTimer.stop();
        bulletSpawner.setRemove(true);
        switch (ID)
        {
            case 505050:
                ((SpineAnimation) animation).renderer.setAnimationByNameLooped("exit_right",false);
                break;
            case 606060:
                ((SpineAnimation) animation).renderer.setAnimationByNameLooped("exit_left",false);
                break;
        }
        exiting=true;
    }

    /**
     * Builds map data for a spawner at the drone's position plus its side offset, with scale 0.3,
     * rotation z 270 and a 25 by 25 box. It then registers the spawner, completes its setup by
     * hand and activates it.
     */
    public final void spawnDroneBullets() {
        MapObjectData data = new MapObjectData();
        Vector22 pos = position;

            float x = pos.x;
            float y = pos.y;

            switch (ID)
            {
                case 505050:
                {
                    x += leftOffsetX;
                    y += leftOffsetY;
                }
                break;
                case 606060:
                {
                    x += rightOffsetX;
                    y += rightOffsetY;
                }
                    break;
            }

            ObjectMap map = new ObjectMap();
            // A random integer suffix keeps spawner names apart when several drones spawn.
            map.put("name", "BulletSpawnerDynamicVariant_Drone" + PlatformService.randomInt());
            map.put("position", "(" + x + ", " + y + " , 9.0)");
            map.put("type", "gameObject");
            map.put("mapPath", MapObjectData.currentMapPath);
            map.put("attributes", "");
            map.put("scale", "("+0.3f+", "+0.3f+", "+0.3f+")");
            map.put("rotation", "(" + 0 + ", " + 0 + ", " + 270 + ")");
            map.put("bounds", "(-12.5, -12.5, " + 12.5 + ", " + 12.5 + ")");


            data.loadProperties(LevelManager.getInstance(), map);

            ObjectMap newMap = new ObjectMap();
            // Parents the spawner to this drone by name, so bullets emit from the drone's "shoot"
            // bone.
            newMap.put("parent", name);
            newMap.put("activate", "true");
            newMap.put("angleRange", "90");
            newMap.put("animation", "playerBullet11");
            newMap.put("bulletDamage", "2");
            newMap.put("bulletSpeedRange", "35");
            newMap.put("isAdditiveAnim", "false");
            newMap.put("parentBone", "shoot");
            newMap.put("playerBullets", "true");
            newMap.put("spawnInterval", "0.1");
            newMap.put("simultaneousBullets", "2");
            newMap.put("offsetXGap", "50");
            newMap.put("offsetXNoOfBullets", "2");

            // Replaces the empty attributes that loadProperties read from the "attributes" entry.
            data.attributes = newMap;

            bulletSpawner = new BulletSpawner(data);

            LevelManager.getInstance().addEntity(bulletSpawner);

            // The spawner is created after level load, so its post-creation hook is called here by
            // hand.
            bulletSpawner.createdAllObjects();
            bulletSpawner.activate();

    }

    @Override
    public void animationStateComplete(int stateIndex) {
        // exit animation over
        String animationName = PlatformService.getCachedString(stateIndex);
        if(animationName.equals("exit_right")) {
            setRemove(true);
        }else if(animationName.equals("exit_left")) {
            setRemove(true);
        }
    }
}
