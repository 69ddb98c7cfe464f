/*
 * Coin pickups are scattered around a point, bounce to rest using a simulated height, and fly to
 * the player to be collected. The static spawn helpers create coins, add them to the level's
 * entity list and give each a random upward launch speed. spawnLast instead builds a PickupObject
 * and keeps it in a static slot. Each update handles attraction and collection first, then the
 * bounce, then the magnet and hover drifts. Touching the player only sets hitPlayer in
 * onCollision; the pull and collect() happen on later updates.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.taltavik.platform.Bitmap;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SpriteAnimation;
import com.taltavik.gamemanager.Vector22;
import app.core.PlatformService;
import app.config.PickupObject;
import app.menu.GameplayView;
import collision.BoundedCollider;
import collision.CollisionManager;

public class CoinPickup extends AnimatedGameObject
{
    /**
     * Height of the coin above its ground point, subtracted from y when painting; the bounce step
     * in update mirrors it back whenever it would drop below zero.
     */
    public float verticalSpeed = 0;
    /**
     * Per-update change of verticalSpeed; gravity reduces it only while the coin is above ground.
     */
    public float fallSpeed = 0;
    public boolean hovering = false;
    /**
     * Lerp factor toward the player once attraction starts: 0.08 at first, growing by 0.01 each
     * update, so the pull tightens every frame.
     */
    public float attractStrength;
    public boolean collected;
    public boolean hitPlayer;
    public static int maxLifetime = 300;
    /**
     * Auto-collect countdown, set only by spawnFrozen; while it exists the coin skips registering
     * itself as a static collision object.
     */
    public CountdownTimer tracker;

    public static final int healthId = PlatformService.hashString("health");
    public static final int coinId = PlatformService.hashString("coin");
    public static final int coinBonusId = PlatformService.hashString("coin");

    /**
     * Single shared slot for the object made by spawnLast; each later call overwrites it and
     * clearLast empties it.
     */
    public static PickupObject lastCoin = null;

    public static void spawnBurst(Vector22 position)
    {
        // Between 60 and 70 coins, each offset by up to 250 on both axes from the given point.
        int count = PlatformService.randomIntInRange(60, 70);

        CoinPickup[] pickups = new CoinPickup[count];

        for (int i = 0; i < count; i++)
        {
            pickups[i] = new CoinPickup(position.x + PlatformService.randomIntInRange(-250, 250), position.y + PlatformService.randomIntInRange(-250, 250));
            com.taltavik.gamemanager.LevelManager.getInstance().allEntities.addItem(pickups[i]);
            // Draw order is taken from the player's value plus five.
            pickups[i].drawOrder = GameplayView.gameWorld.getPlayer().drawOrder + 5;
            pickups[i].verticalSpeed = 0;
            // Burst coins launch with fallSpeed 5 to 12, lower than the 10 to 20 used by single
            // spawns.
            pickups[i].fallSpeed = PlatformService.randomIntInRange(5, 12);
        }
    }

    public static CoinPickup spawnAt(float x, float y)
    {
        CoinPickup pickup = new CoinPickup(x, y);
        com.taltavik.gamemanager.LevelManager.getInstance().allEntities.addItem(pickup);
        pickup.verticalSpeed = 0;
        pickup.fallSpeed = PlatformService.randomIntInRange(10, 20);
        return pickup;
    }

    /**
     * The coin ignores collisions, and once timeToAutoCollect runs out it is pulled to the player
     * as if it had been touched.
     */
    public static CoinPickup spawnFrozen(float x, float y, float timeToAutoCollect)
    {
        CoinPickup pickup = new CoinPickup(x, y);
        com.taltavik.gamemanager.LevelManager.getInstance().allEntities.addItem(pickup);
        pickup.verticalSpeed = 0;
        pickup.fallSpeed = PlatformService.randomIntInRange(10, 20);
        pickup.tracker = new CountdownTimer(timeToAutoCollect);
        pickup.tracker.restart();
        pickup.collision.setAnimationName("ignoreCollisions");
        return pickup;
    }

    /**
     * Builds a PickupObject rather than a CoinPickup and records it as lastCoin.
     */
    public static PickupObject spawnLast(float x, float y)
    {
        PickupObject pickup = new PickupObject(x, y);
        com.taltavik.gamemanager.LevelManager.getInstance().allEntities.addItem(pickup);
        pickup.verticalSpeed = 0;
        pickup.fallSpeed = PlatformService.randomIntInRange(10, 20);
        lastCoin = pickup;
        return pickup;
    }

    public static void clearLast()
    {
        lastCoin = null;
    }

    public static PickupObject getLast()
    {
        return lastCoin;
    }

    public CoinPickup(float x, float y)
    {
        super(359);
        position.set(x, y);
        // Small constant drift along y, damped at each landing in update.
        velocity.set(0, 1.5f);
        AnimationIds.loadCoinFrames();
        this.animation = new SpriteAnimation(this);
        this.animation.setFrames(AnimationIds.coinFrames, 1200);
        this.collision = new BoundedCollider(this);
        // Negative padding of maxLifetime grows the bounds by 300 on each axis; changing
        // maxLifetime also resizes the hitbox.
        this.collision.boundedCollider.paddingX = -maxLifetime;
        this.collision.boundedCollider.paddingY = -maxLifetime;
        this.collision.setAnimationName("onlyWithPlayer");
        attractStrength = 0.08f;
        GameEvents.loadSound(111, "audio/player/coinCollected.ogg");
        gravity = 1;
        setOnGround = true;

        // Coins hover on every fifth level (index 4, 9, 14, ...) or when the level sets
        // hoverCoins; hovering adds 3 to y on each update.
        if ((LevelManager.getCurrentLevel().getIndex() + 1) % 5 == 0 || LevelManager.getCurrentLevel().hoverCoins)
        {
            hovering = true;
        }
        else
        {
            hovering = false;
        }
        // Makes both grid hooks below return false, so coins stay out of the spatial grid.
        ignoreGridOperations = true;
    }

    /**
     * Map-placed variant with the same setup, but the position comes from objectData and no
     * starting velocity is set here.
     */
    public CoinPickup(MapObjectData objectData)
    {
        super(359, objectData);
        AnimationIds.loadCoinFrames();
        this.animation = new SpriteAnimation(this);
        this.animation.setFrames(AnimationIds.coinFrames, 1200);
        this.collision = new BoundedCollider(this);
        this.collision.boundedCollider.paddingX = -maxLifetime;
        this.collision.boundedCollider.paddingY = -maxLifetime;
        this.collision.setAnimationName("onlyWithPlayer");
        attractStrength = 0.08f;
        GameEvents.loadSound(111, "audio/player/coinCollected.ogg");
        gravity = 1;
        setOnGround = true;

        if ((LevelManager.getCurrentLevel().getIndex() + 1) % 5 == 0 || LevelManager.getCurrentLevel().hoverCoins)
        {
            hovering = true;
        }
        else
        {
            hovering = false;
        }
        ignoreGridOperations = true;
    }

    /**
     * Marks the coin as taken, stops further collisions, credits progress, plays the sound loaded
     * under 111 and flags the object for removal.
     */
    public void collect()
    {
        collected = true;
        collision.setAnimationName("ignoreCollisions");
        GameProgress.collectCoin();
        GameEvents.playSoundWithVolume(111, 1.0f, false);
        setRemove(true);
    }

    @Override
    public boolean onCollision(AnimatedGameObject other)
    {
        // Touches after collection are ignored; every path returns false.
        if (collected) {return false;}
        // Attraction starts only for an object with ID 100 that the world confirms is the player.
        if (other.ID == 100)
        {
            if (GameplayView.gameWorld.isPlayer(other))
            {
                hitPlayer = true;
            }
        }
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector22 cameraTranslation)
    {
        // The frame is centred on position and raised by the current bounce height.
        Bitmap.drawFrameAtCamera(spriteBatch, animation.frames[animation.currentAnimation][animation.trackIndex], position.x - this.animation.getWidth() / 2, position.y - verticalSpeed - this.animation.getHeight() / 2, cameraTranslation);
        collision.draw(spriteBatch, cameraTranslation);
    }

    @Override
    public void resetGameObject() {}

    @Override
    public void delayedUpdate() {}

    @Override
    public void animationEvent(int trackID, float start, String eventID) {}

    @Override
    public void animationStateComplete(int id) {}

    @Override
    public boolean shouldAddGameObjectToCell() {return !ignoreGridOperations;}

    @Override
    public boolean shouldUpdateGridCell() {return !ignoreGridOperations;}

    @Override
    public void update()
    {
        rotation = 0;
        GameEntity player = GameplayView.gameWorld.getPlayer();

        // Attraction also runs while input is locked, so coins are gathered without any touch
        // during that time.
        if (hitPlayer || GameplayView.inputLocked)
        {
            // Distance is measured before this frame's move, so collect() fires on the update
            // after the coin's start-of-frame distance drops below 400.
            float distance = GeometryUtils.distanceBetween(player.position, position);
            position.x = GeometryUtils.lerp(position.x, player.position.x, attractStrength);
            position.y = GeometryUtils.lerp(position.y, player.position.y, attractStrength);

            attractStrength += 0.01f;

            if (distance < 400)
            {
                collect();
            }
        }
        else
        {
            // A coin without a timer re-registers as a static collision object on every idle
            // update.
            if (tracker == null)
                CollisionManager.addStaticObject(this);
        }

        // When the timer finishes, the coin switches to attraction on the next update.
        if (tracker != null && tracker.tick())
            hitPlayer = true;

        animation.setTrack(0);

        collision.updateBounds();

        position.x += velocity.x * deltaTime;
        position.y += velocity.y * deltaTime;
        // Simple ballistic step: with fallSpeed 10 from height 0, the height becomes 10, then 19,
        // 27, and so on, until gravity turns fallSpeed negative.
        if (verticalSpeed > 0)
            fallSpeed -= gravity;
        verticalSpeed += fallSpeed;
        // Landing: the height is mirrored above ground and each speed becomes x*0.6-0.7. For
        // example, a landing at fallSpeed -10 rebounds at 5.3, and a rebound below 1 stops all
        // motion.
        if (verticalSpeed < 0)
        {
            velocity.x = velocity.x * 0.6f - 0.7f;
            velocity.y = velocity.y * 0.6f - 0.7f;
            verticalSpeed = -verticalSpeed;
            if (fallSpeed < 0)
                fallSpeed = (float) (-fallSpeed * 0.6f - 0.7);
            if (fallSpeed < 1.00f)
            {
                velocity.x = velocity.y = verticalSpeed = fallSpeed = 0;
            }
        }

        // While the magnet timer runs, coins also lerp toward the player by the magnet's own x and
        // y factors.
        if (CoinMagnet.magnetTimer != null && CoinMagnet.magnetTimer.isRunning())
        {
            GameEntity player1 = GameplayView.gameWorld.getPlayer();
            position.x = MathUtils.lerp(position.x, player1.position.x, CoinMagnet.coinLerpX);
            position.y = MathUtils.lerp(position.y, player1.position.y, CoinMagnet.coinLerpY);
        }

        if (hovering)
        {
            position.y += 3;
        }
    }
}
