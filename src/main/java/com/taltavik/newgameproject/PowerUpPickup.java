/*
 * A pickup placed from map data that rises at its configured speed and fills a colored ring while
 * the player keeps touching it, then pays out coins or a power-up. The reward settings are read
 * once from the map attributes in the constructor. Each contact, onCollision raises attractAngle
 * to 360. Each update steps angle toward attractAngle, pulls the pickup toward the player and then
 * clears attractAngle, so the ring fills only while contact keeps being reported and drains
 * otherwise. At 360 the pickup flags itself for removal and calls giveReward.
 */
package com.taltavik.newgameproject;

import collision.BoundedCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ShuffleBag;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import app.menu.GameplayView;
import app.powerups.PowerUpManager;
import app.config.ValueListener;
import app.core.PlatformService;

public class PowerUpPickup extends AnimatedGameObject implements ValueListener {
    /**
     * Used negated as the collider padding on both axes, so changing it resizes the contact area
     * of every pickup.
     */
    public static int boundsExtent = 600;
    public Bitmap image;
    /**
     * Ring fill in degrees: 0 is empty and 360 triggers the reward in update. It also drives the
     * tint in setColorFromAngle.
     */
    public float angle;
    public int colorR;
    public int colorG;
    public int colorB;

    public int normalAnimId = PlatformService.hashString("runNormal");
    public int happyAnimId = PlatformService.hashString("runHappy");
    public int angryAnimId = PlatformService.hashString("runAngry");
    /**
     * Sound loop instance reported through onProgress. A value of -1 means no loop is recorded,
     * which keeps update from requesting the sound twice.
     */
    public long loopId;
    public float attractAngle;
    public float baseSpeed;
    /**
     * The constructor overwrites this default with the chanceToSpawnCoin attribute, which itself
     * defaults to 0.
     */
    public float coinChance = 50;
    public int coinReward;
    public String powerUpReward;
    public String defaultPowerUpReward = "airstrike";

    public PowerUpPickup(MapObjectData entityMapInfo) {
        super(361, entityMapInfo);

        AnimationIds.loadHumanRescue();
        animation = new SpineAnimation(this, AnimationIds.humanRescueAnim);
        collision = new BoundedCollider(this);
        collision.boundedCollider.paddingX = -boundsExtent;
        collision.boundedCollider.paddingY = -boundsExtent;
        collision.setAnimationName("onlyWithPlayer");
        
        image = AnimationIds.halfCircleBitmap;
        animation.setAnimation(normalAnimId, false, -1);

        //Coin rewards
        String coinReward = getStringProperty("coinRewards", "1000");
        // A value such as "500-1500" picks a random amount between its two ends. Any other value
        // must parse as a single integer.
        if(coinReward.contains("-")) {
            String[] split = coinReward.split("-");
            this.coinReward = PlatformService.randomIntInRange(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
        } else {
            this.coinReward = Integer.parseInt(coinReward);
        }

        //Power-up Rewards
        String rewards = getStringProperty("powerUpRewards", defaultPowerUpReward);
        // For a list such as "airstrike,shield", one entry is drawn from a shuffle bag here, so
        // each pickup's reward is fixed when it is created.
        if(rewards.contains(",")) {
            Object[] arr = rewards.split(",");
            ShuffleBag bag = new ShuffleBag(arr);
            powerUpReward = (String) bag.next();
        } else {
            powerUpReward = rewards;
        }

        coinChance = Float.parseFloat(getStringProperty("chanceToSpawnCoin", "0"));


        setOnGround = true;
        // Kept as baseSpeed so that update can ease movementSpeed back to it after the contact
        // boost.
        baseSpeed = movementSpeed = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("speed", "0"));
        loopId = -1;

    }

    @Override
    public void resetGameObject() {

    }

    /**
     * Each channel is interpolated between an (angle, value) endpoint pair: 0 gives red (255,0,0),
     * 180 gives yellow (255,255,0) and 360 gives green (0,255,0).
     */
    public final void setColorFromAngle(float angle) {
        if(angle >= 180) {
            colorR = (int) GeometryUtils.interpolateLinear(360, 0, angle, 180, 255);
            colorG = (int) GeometryUtils.interpolateLinear(360, 255, angle, 180, 255);
            colorB = (int) GeometryUtils.interpolateLinear(360, 0, angle, 180, 0);
        } else {
            colorR = (int) GeometryUtils.interpolateLinear(180, 255, angle, 0, 255);
            colorG = (int) GeometryUtils.interpolateLinear(180, 255, angle, 0, 0);
            colorB = (int) GeometryUtils.interpolateLinear(180, 0, angle, 0, 0);
        }
    }

    @Override
    public boolean onCollision(AnimatedGameObject other) {
        // Re-armed on every contact and cleared at the end of each update, so contact must be
        // reported between updates for the ring to keep filling.
        attractAngle = 360f;
        return false;
    }

    public void paintRainbow(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPos) {
        setColorFromAngle(angle);

        // Draws the image centered on the pickup, rotated by the current angle and tinted by its color.
        Bitmap.drawRotatedBitmap(polygonSpriteBatch, image, (int) (GeometryUtils.toCameraX(position.x) - image.getWidth() / 2 - cameraPos.x - (60)), (int) (GeometryUtils.toCameraY(position.y - 50) - image.getHeight() / 2 - cameraPos.y), angle, 90.0f, 1.0f, 1.0f, colorR, colorG, colorB, 255);
        // Pairs with addScreenObject in paint, so the pickup is registered again on every paint.
        PowerUpManager.removeScreenObject(this);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPos) {
        PowerUpManager.addScreenObject(this);
        SpineSkeleton.drawWithLayer(polygonSpriteBatch, animation.renderer.skeleton, cameraPos);
        collision.draw(polygonSpriteBatch, cameraPos);
    }

    /**
     * Returns the attribute when it is present and the default otherwise. A non-String attribute
     * would fail the cast.
     */
    public String getStringProperty(String propName, String defaultValue) {
        String value;
        if(entityMapInfo.attributes.get(propName) != null) {
            value = (String) entityMapInfo.attributes.get(propName);
        } else value = defaultValue;

        return value;
    }

    public final void giveReward() {
        // Stops the contact loop so it does not outlive the removed pickup.
        if(loopId != -1) {
            loopId = -1;
            GameEvents.stopSoundInstance(223, -1);
        }
        GameEvents.playSoundWithVolume(222, 1.0f, false);
        // With coinChance 0, a roll from 1 upward never passes, so a power-up is given. With 50,
        // rolls 1 to 50 give coins.
        if(PlatformService.randomIntInRange(1, 100) <= coinChance) {
            if(coinReward > 0) {
                // Coins come as a burst of 8 to 12 frozen coins, scattered up to 150 units each
                // way and drawn above the pickup.
                int noOfCoins = PlatformService.randomIntInRange(8, 12);
                for(int i=0; i<noOfCoins; i++) {
                    float offsetX = PlatformService.randomIntInRange(-150, 150);
                    float offsetY = PlatformService.randomIntInRange(-150, 150);
                    GameEntity coinEntity = CoinPickup.spawnFrozen(position.x + offsetX, position.y + offsetY, 0.4f);
                    if(coinEntity != null) coinEntity.drawOrder = (this.drawOrder + 5);
                }
            }
        } else {
            // These four names are boosters spawned through SpecialSpawner. Any other name goes to
            // PowerUpManager at the pickup's camera position.
            if(powerUpReward.equals("omniGun") || powerUpReward.equals("machineGun") || powerUpReward.equals("magnet") || powerUpReward.equals("shield")) {
                GameEvents.playSoundWithVolume(222, 1.0f, false);
                SpecialSpawner.spawnBooster(powerUpReward);
            } else {
                PowerUpManager.addPowerUp(powerUpReward, GeometryUtils.toCameraX(position.x), GeometryUtils.toCameraY(position.y));
            }
            LevelManager.getInstance().addFloatingText("" + powerUpReward, 2000, new Vector22(GeometryUtils.toCameraX(position.x), GeometryUtils.toCameraY(position.y)), new Vector22(0, -1), 255, 255, 0, 1);



        }
    }

    @Override
    public void update() {
        // While attracted, drift towards the player
        angle = GeometryUtils.moveTowards(angle, attractAngle, 4);
        animation.updatePosition();
        collision.updateBounds();
        // Partly filled without contact means the ring is draining: the loop stops and the angry
        // run plays. At angle 0 the animation is left unchanged.
        if(attractAngle == 0 && angle > 0) {
            if(loopId != -1) {
                loopId = -1;
                GameEvents.stopSoundInstance(223, -1);
            }
            animation.setAnimation(angryAnimId, false, -1);
        } else if(angle > 0){
            if(loopId == -1) GameEvents.playSoundAsyncDefault(223, false, this);
            animation.setAnimation(happyAnimId, false, -1);
        }
        position.y -= movementSpeed; // Move upwards

        // While attracted, the pickup drifts toward the player, faster on y than on x, its rise
        // eases toward 5 and its animation runs at double speed. Otherwise the rise eases back to
        // baseSpeed.
        if(attractAngle != 0) {
            position.x = GeometryUtils.lerp(position.x, GameplayView.gameWorld.getPlayer().position.x, 0.007f);
            position.y = GeometryUtils.lerp(position.y, GameplayView.gameWorld.getPlayer().position.y, 0.015f);
            animation.renderer.setTimeScale(2f);
            movementSpeed = GeometryUtils.lerp(movementSpeed, 5, 0.1f);
        } else {
            animation.renderer.setTimeScale(1f);
            movementSpeed = GeometryUtils.lerp(movementSpeed,  baseSpeed, 0.4f);
        }

        attractAngle = 0;

        if(angle >= 360) {
            setRemove(true);
            giveReward();
        }

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onProgress(int channel, long loopCount, float progress) {
        loopId = loopCount;
    }

    @Override
    public void animationEvent(int trackIndex, float loop, String name) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }
}
